/*
 * Runs the glucose screens under Robolectric on stored readings. The dashboard helper signs in as
 * the guest, sets the guest's display unit and writes the readings to the guest database. The open
 * helper then taps the dashboard's glucose panel and builds the pager activity from the intent
 * that tap started. The tests check unit conversion in both directions, stepping through readings
 * on the dashboard, swipe-to-delete in the history list, and the monthly chart's day buckets.
 */
package jp.co.midetix.andconnectwi;

import static jp.co.midetix.andconnectwi.BloodPressurePagerActivityTest.idle;
import static jp.co.midetix.andconnectwi.BloodPressurePagerActivityTest.swipe;
import static jp.co.midetix.andconnectwi.ThermometerPagerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GlucoseMeterPagerActivityTest {

    /**
     * Builds one glucose reading. The timestamp is the date and time parsed as epoch milliseconds
     * in the default time zone, so the readings sort by when they were taken.
     */
    static Lifetrack_infobean gm(String date, String time, String value, String unit, String meal) throws Exception {
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(date);
        b.setTime(time);
        b.setDateTimeStamp(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime()));
        b.setGlucoseValue(value);
        b.setGlucoseUnit(unit);
        b.setGlucoseMealTime(meal);
        return b;
    }

    /** Stores the readings for a guest using userUnit and opens the dashboard. */
    static DashboardActivity dashboard(String userUnit, Lifetrack_infobean... readings) {
        Context c = RuntimeEnvironment.getApplication();
        // commit() writes the guest sign-in at once, so the dashboard built below reads it when it
        // is created.
        c.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        DataBase db = new DataBase(c);
        // Sets the guest's glucose unit to userUnit; readings stored in the other unit are
        // converted to it on screen.
        db.updateGuestInfoWithGlucose(null, userUnit, "yes");
        db.entryGlucoseInfo(new ArrayList<>(Arrays.asList(readings)));
        // The database is closed before the dashboard opens so that the activity's own connection
        // sees the committed rows.
        db.close();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    static GlucoseMeterPagerActivity open(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.panel_gm).performClick();
        // The pager is built from the dashboard's started intent so that any extras the dashboard
        // passed reach it.
        GlucoseMeterPagerActivity a = Robolectric.buildActivity(GlucoseMeterPagerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    @Test
    public void dashboardStepsReadingsAndScreenShowsThemInMmol() throws Exception {
        WebServiceStandIn server = new WebServiceStandIn().pointConstants();
        DashboardActivity dash = dashboard("mmol/L", gm("2026-12-08", "07:00", "108", "mg/dL", "1"),
                gm("2026-12-09", "19:30", "126", "mg/dL", "2"));
        View panel = dash.findViewById(R.id.panel_gm);
        // The panel shows the newest reading, converted from mg/dL to mmol/L. Its meal code "2"
        // displays as AFTER MEAL.
        assertEquals("6.9", text(panel, R.id.disp_data_gm_value_textview));
        assertEquals("AFTER MEAL", text(panel, R.id.disp_data_gm_meal_textview));
        // Since the newest reading is already shown, there is nothing to the right and that arrow
        // is hidden.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.image_right_arrow).getVisibility());
        panel.findViewById(R.id.image_left_arrow).performClick();
        // The left arrow steps back to the older reading, 108 mg/dL, shown as 6.0, and the right
        // arrow comes back.
        assertEquals("6.0", text(panel, R.id.disp_data_gm_value_textview));
        assertEquals(View.VISIBLE, panel.findViewById(R.id.image_right_arrow).getVisibility());

        GlucoseMeterPagerActivity a = open(dash);
        View root = a.getWindow().getDecorView();
        assertEquals("6.9", text(root, R.id.tv_glucose_value));
        assertEquals("mmol/L", text(root, R.id.tv_glucose_unit));
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(2);
        // The spinner position chosen here must cover both readings, since the list below is
        // expected to hold two rows.
        idle();
        ListView list = a.findViewById(R.id.listview_glucose_history);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("6.9", text(row, R.id.tv_value));
        assertEquals("AFTER MEAL", text(row, R.id.tv_meal));
        // The detached row is measured at the list's width and laid out so that the swipe has real
        // coordinates to move across.
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // Swiping from 80% to 10% of the width uncovers the row's delete button.
        swipe(row.findViewById(R.id.ll_History), 0.8f, 0.1f);
        row.findViewById(R.id.btn_delete).performClick();
        ThermometerPagerActivityTest.settle();
        DataBase db = new DataBase(a);
        // The delete must reach both the database and the list adapter, so each is checked for one
        // remaining reading.
        assertEquals(1, db.getAllGlucoseDetails().size());
        db.close();
        assertEquals(1, list.getAdapter().getCount());
        server.close();
    }

    @Test
    public void mmolReadingShowsInMgPerDl() throws Exception {
        GlucoseMeterPagerActivity a = open(dashboard("mg/dL", gm("2026-12-09", "19:30", "7.0", "mmol/L", "0")));
        // When the user unit is mg/dL, 7.0 mmol/L is expected to show as 127.
        assertEquals("127", text(a.getWindow().getDecorView(), R.id.tv_glucose_value));
        assertEquals("mg/dL", text(a.getWindow().getDecorView(), R.id.tv_glucose_unit));
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(1);
        idle();
        // Spinner position 1 switches the graph to a day-labelled axis, and the latest value stays
        // as it was.
        assertEquals(a.getString(R.string.graph_x_value_days), text(a.getWindow().getDecorView(), R.id.tv_graph_type1));
        assertEquals("127", text(a.getWindow().getDecorView(), R.id.tv_glucose_value));
    }

    @Test
    public void monthGraphChartsTheTwentyNinthOfFebruary() throws Exception {
        GlucoseMeterPagerActivity a = open(dashboard("mg/dL", gm("2028-02-10", "08:00", "100", "mg/dL", "0"),
                gm("2028-02-29", "08:00", "140", "mg/dL", "0")));
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(1);
        idle();
        GlucoseMeterShinobiChartMonthly month = (GlucoseMeterShinobiChartMonthly) a.getCurrentFragment();
        // The monthly chart keys values by day of month. Day 29 must hold only the leap-day
        // reading, so it appears on the chart and is not dropped.
        assertEquals(Arrays.asList(140f), month.glucoseAllValues.get(29));
    }
}
