/*
 * Checks that ViewPagerStyle1Activity, when opened for steps on a given date, shows a week page
 * first and a month page second. Two days of steps are written both to the user's own database and
 * to the default one. The activity is then started with a date extra and a from extra naming the
 * measure. Page changes take effect only after the main looper is idled, so each header check
 * follows an idle.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

@RunWith(RobolectricTestRunner.class)
public class ViewPagerStyle1ActivityTest {

    /**
     * Builds a step reading at 23:00 with no time stamp set; the steps are passed as a String, as
     * the bean stores them.
     */
    private static Lifetrack_infobean day(String date, String steps) {
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(date);
        b.setTime("23:00");
        b.setSteps(steps);
        return b;
    }

    @Test
    public void weekPageShowsStepsAndMonthPageItsMonth() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "alice").commit();
        List<Lifetrack_infobean> days = new ArrayList<>();
        days.add(day("2026-03-04", "500"));
        days.add(day("2026-03-10", "1200"));
        // Each database is closed after its write, so the activity opens its own connections.
        for (DataBase db : new DataBase[] { new DataBase(ctx, "alice"), new DataBase(ctx) }) {
            db.lifetrackentry(days);
            db.close();
        }
        Intent start = new Intent(ctx, ViewPagerStyle1Activity.class).putExtra("date", "2026-03-10").putExtra("from", "steps");
        ViewPagerStyle1Activity act = Robolectric.buildActivity(ViewPagerStyle1Activity.class, start).setup().get();
        // Runs the loads and layouts posted during setup before the header is read.
        shadowOf(Looper.getMainLooper()).idle();
        // page 0: the seven days ending on the date; the header shows the first (oldest) day's steps
        assertEquals("Mar 04- 10", ((TextView) act.findViewById(R.id.dates)).getText().toString());
        assertEquals("500 steps", ((TextView) act.findViewById(R.id.tv_value)).getText().toString());
        ((ViewPager) act.findViewById(R.id.viewPager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // On the monthly page the header switches to the month and year of the given date.
        assertEquals("Mar 2026", ((TextView) act.findViewById(R.id.dates)).getText().toString());
        assertEquals("Monthly", ((TextView) act.findViewById(R.id.tv_graph_type1)).getText().toString());
    }
}
