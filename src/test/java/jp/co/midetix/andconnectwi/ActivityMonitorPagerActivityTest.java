/*
 * Robolectric tests of the activity monitor screen, opened as a guest from the dashboard's panel.
 * They cover day totals and the goal ring for steps and distance, the date range spinner, deleting
 * and moving a day from the history list, the week and month charts, and the case with no
 * readings. Readings are stored through DataBase before the dashboard is built, and the tests let
 * the main looper run after clicks before reading views.
 */
package jp.co.midetix.andconnectwi;

import static jp.co.midetix.andconnectwi.BloodPressurePagerActivityTest.idle;
import static jp.co.midetix.andconnectwi.ThermometerPagerActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Goal_value_infobean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;
import jp.co.midetix.andconnectwi.wheel.CircularProgressBar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ActivityMonitorPagerActivityTest {

    /**
     * The timestamp is parsed in the default time zone; distance, sleep, heart rate and device ID
     * are the same for every reading, so a period's distance depends only on how many readings it
     * has.
     */
    static Lifetrack_infobean am(String date, String time, String steps, String cal) throws Exception {
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(date);
        b.setTime(time);
        b.setDateTimeStamp(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime()));
        b.setSteps(steps);
        b.setDistance("1.5");
        b.setCal(cal);
        b.setSleep("0");
        b.setHeartRate("70");
        b.setDeviceId("UW-302");
        return b;
    }

    @Test
    public void showsDayTotalsGoalRingAndDeletesADay() throws Exception {
        WebServiceStandIn server = new WebServiceStandIn().pointConstants();
        Context c = RuntimeEnvironment.getApplication();
        // Signs in as Guest through the ANDMEDICAL preferences before any screen is built.
        c.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        DataBase db = new DataBase(c);
        RegistrationInfoBean guest = db.getGuestInfo();
        guest.setUserHeightUnit("cm");
        db.entryRegisterInfo(guest);
        Goal_value_infobean goal = new Goal_value_infobean();
        goal.setGoalSteps("8000");
        goal.setGoalDistance("6");
        goal.setGoalHeightScaleUnit("cm");
        db.entryGoalValues(goal, "Guest");
        // The older day holds 3000 + 2000 steps and the newer day holds 4000; the screen opens on
        // the newer one.
        db.lifetrackentry(new ArrayList<>(Arrays.asList(am("2026-12-08", "09:00", "3000", "1500"),
                am("2026-12-08", "18:00", "2000", "1000"), am("2026-12-09", "20:00", "4000", "1200"))));
        db.close();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.panel_am).performClick();
        ActivityMonitorPagerActivity a = Robolectric.buildActivity(ActivityMonitorPagerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = a.getWindow().getDecorView();
        // 4000 of the 8000-step goal gives the 50% ring title.
        assertEquals("4000", text(root, R.id.tv_total_step));
        CircularProgressBar ring = a.findViewById(R.id.circularprogressbarSteps);
        // The ring's title is private, so it is read by reflection.
        Field title = CircularProgressBar.class.getDeclaredField("mTitle");
        title.setAccessible(true);
        assertEquals("50%", title.get(ring));

        a.findViewById(R.id.ll_total_distance_unit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The newer day has one reading of 1.5, which is 25% of the goal of 6.
        assertEquals("25%", title.get(ring));
        assertEquals(a.getString(R.string.activitymonitor_title_distance), text(root, R.id.graph_type_title));
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(1);
        idle();
        // Selection 1 is the month range, as the month chart test shows; the step total still
        // shows the newer day's 4000.
        assertEquals(a.getString(R.string.graph_x_value_days), text(root, R.id.tv_graph_type));
        assertEquals("4000", text(root, R.id.tv_total_step));

        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(2);
        // Selection 2 shows the history list, one row per day.
        idle();
        ListView list = a.findViewById(R.id.listview_activity_monitor_history);
        assertEquals(2, list.getAdapter().getCount());
        // Rows are newest first, so row 1 is the older day: 3000 + 2000 = 5000 steps, and calories
        // of 1500 + 1000 show as 250.
        View day = ThermometerPagerActivityTest.swipedRow(list, 1);
        assertEquals("5000", text(day, R.id.tv_steps));
        assertEquals("250", text(day, R.id.tv_cal));
        day.findViewById(R.id.btn_delete).performClick();
        ThermometerPagerActivityTest.settle();
        db = new DataBase(a);
        // Deleting the day removes both of its readings, leaving only the newer day's one.
        assertEquals(1, db.getAllActivityDetails().size());
        db.close();
        server.close();
    }

    @Test
    public void moveLeavesTheDayUntilAGroupMemberSignsIn() throws Exception {
        WebServiceStandIn server = new WebServiceStandIn().pointConstants();
        // Group setup shared with ThermometerPagerActivityTest, used by the member dialog below.
        ThermometerPagerActivityTest.familyWithBob();
        ActivityMonitorPagerActivity a = openWith(am("2026-12-08", "09:00", "3000", "1500"),
                am("2026-12-08", "18:00", "2000", "1000"), am("2026-12-09", "20:00", "4000", "1200"));
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(2);
        idle();
        ListView list = a.findViewById(R.id.listview_activity_monitor_history);
        ThermometerPagerActivityTest.swipedRow(list, 1).findViewById(R.id.btn_move).performClick();
        idle();
        // Tapping move only opens the member dialog; both days stay listed until a member is
        // chosen.
        assertEquals(2, list.getAdapter().getCount());
        ListView users = ThermometerPagerActivityTest.membersDialog().findViewById(R.id.list_users_history);
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        // The move finishes asynchronously, so this polls up to 200 times at 10 ms (about 2 s)
        // until the web service has a reading and the list has shrunk; if neither happens, the
        // asserts below fail instead of hanging.
        for (int i = 0; i < 200 && (server.readings.isEmpty() || list.getAdapter().getCount() == 2); i++) {
            Thread.sleep(10);
            idle();
        }
        ThermometerPagerActivityTest.settle();
        // The moved day leaves both the list and the database, so one day and one reading remain.
        assertEquals(1, list.getAdapter().getCount());
        DataBase db = new DataBase(a);
        assertEquals(1, db.getAllActivityDetails().size());
        assertEquals(1, server.readings.size()); // sent with the member's token
        db.close();
        server.close();
    }

    /** A guest with a 6 km goal (no height unit) and readings in two weeks, on the dashboard. */
    private static DashboardActivity guestDashboardWithADistanceGoal() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        DataBase db = new DataBase(c);
        Goal_value_infobean goal = new Goal_value_infobean();
        goal.setGoalDistance("6");
        goal.setGoalHeightScaleUnit("cm");
        db.entryGoalValues(goal, "Guest");
        // Two readings weeks apart; no height unit is set on the guest, unlike in the first test.
        db.lifetrackentry(new ArrayList<>(Arrays.asList(am("2026-11-20", "09:00", "3000", "1500"), am("2026-12-09", "20:00", "4000", "1200"))));
        db.close();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void distanceRingForAGuestWithoutHeightUnit() throws Exception {
        ActivityMonitorPagerActivity a = openOnDistance(guestDashboardWithADistanceGoal());
        // 1.5 of the goal of 6 on the newer day.
        assertEquals("25%", ringTitle(a));
        // The left arrow goes back to the period holding the older reading with 3000 steps, whose
        // distance of 1.5 again gives 25%.
        a.findViewById(R.id.left_arrow_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3000", text(a.getWindow().getDecorView(), R.id.tv_total_step));
        assertEquals("25%", ringTitle(a));
    }

    @Test
    public void distanceRingInACommaLocale() throws Exception {
        DashboardActivity dashboard = guestDashboardWithADistanceGoal();
        Locale before = Locale.getDefault();
        // A locale with a decimal comma: the distance shows as "1,5", and the ring is still
        // expected to read it as 1.5 of 6.
        Locale.setDefault(Locale.GERMANY);
        try {
            ActivityMonitorPagerActivity a = openOnDistance(dashboard);
            a.findViewById(R.id.left_arrow_layout).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals("3000", text(a.getWindow().getDecorView(), R.id.tv_total_step));
            assertEquals("1,5", text(a.getWindow().getDecorView(), R.id.tv_total_distance));
            assertEquals("25%", ringTitle(a));
        } finally {
            // Restores the locale so later tests run with the one they started with.
            Locale.setDefault(before);
        }
    }

    /** Opens the screen from the dashboard and turns its ring to distance. */
    private static ActivityMonitorPagerActivity openOnDistance(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.panel_am).performClick();
        // The intent that the panel click started is handed to the new activity, as a real launch
        // would.
        ActivityMonitorPagerActivity a = Robolectric.buildActivity(ActivityMonitorPagerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();
        a.findViewById(R.id.ll_total_distance_unit).performClick();
        // Lets 2 s of looper time pass so delayed work after the unit switch has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return a;
    }

    /** The percentage that the goal ring shows. */
    private static Object ringTitle(ActivityMonitorPagerActivity a) throws Exception {
        Field title = CircularProgressBar.class.getDeclaredField("mTitle");
        title.setAccessible(true);
        return title.get(a.findViewById(R.id.circularprogressbarSteps));
    }

    /** Opens the screen for a guest with these readings; the chart page shown is the latest period. */
    private static ActivityMonitorPagerActivity openWith(Lifetrack_infobean... readings) {
        // No goal is stored here, so callers check totals and charts only.
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        DataBase db = new DataBase(c);
        db.lifetrackentry(new ArrayList<>(Arrays.asList(readings)));
        db.close();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.panel_am).performClick();
        ActivityMonitorPagerActivity a = Robolectric.buildActivity(ActivityMonitorPagerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    private static Object shownPage(ActivityMonitorPagerActivity a) {
        ViewPager vp = a.findViewById(R.id.viewPager);
        // The adapter gives the page object at the current position; callers cast it to the chart
        // type for the selected range.
        return ((ActivityMonitorPagerAdapter) vp.getAdapter()).getItem(vp.getCurrentItem());
    }

    @Test
    public void weekChartPlotsDayTotalsInCalendarOrder() throws Exception {
        // Sunday 29 November to Saturday 5 December: one reading a day, two on Tuesday.
        ActivityMonitorPagerActivity a = openWith(am("2026-11-29", "09:00", "1000", "100"), am("2026-11-30", "09:00", "2000", "100"),
                am("2026-12-01", "09:00", "1000", "100"), am("2026-12-01", "18:00", "2000", "100"),
                am("2026-12-02", "09:00", "4000", "100"), am("2026-12-03", "09:00", "5000", "100"),
                am("2026-12-04", "09:00", "6000", "100"), am("2026-12-05", "09:00", "7000", "100"));
        // The week opens on the latest page; Tuesday's 1000 + 2000 makes 3000, so steps rise by
        // 1000 a day from Sunday.
        ActivityMonitorShinobiChartWeekly week = (ActivityMonitorShinobiChartWeekly) shownPage(a);
        List<Float> steps = new ArrayList<>();
        // activityValue holds one map per day; only "Step" is read here.
        for (HashMap<String, Float> day : week.activityValue) {
            steps.add(day.get("Step"));
        }
        assertEquals(Arrays.asList(1000f, 2000f, 3000f, 4000f, 5000f, 6000f, 7000f), steps);
        assertEquals(Arrays.asList("Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat"), week.daysOfWeek);
    }

    @Test
    public void monthChartPlotsDayTotalsAndLeapDay() throws Exception {
        // A January reading as well, so February opens as the latest of two month pages.
        ActivityMonitorPagerActivity a = openWith(am("2028-01-20", "09:00", "500", "50"), am("2028-02-08", "09:00", "3000", "1500"),
                am("2028-02-08", "18:00", "2000", "1000"), am("2028-02-29", "10:00", "1234", "100"));
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(1);
        idle();
        // With selection 1, the page shown is the latest month, February.
        ActivityMonitorShinobiChartMonthly month = (ActivityMonitorShinobiChartMonthly) shownPage(a);
        // Index 7 is the 8th: 3000 + 2000 = 5000 steps, and calories of 1500 + 1000 read back as
        // 250.
        assertEquals(5000f, month.activityValue.get(7).get("Step"), 0f);
        assertEquals(250f, month.activityValue.get(7).get("Calorie"), 0f);
        // It is a leap year, so February has 29 entries and index 28 is the leap day.
        assertEquals(29, month.daysOfMonth.size());
        assertEquals(1234f, month.activityValue.get(28).get("Step"), 0f);
    }

    @Test
    public void opensWithoutReadingsForAGuestWithoutHeightUnit() {
        RuntimeEnvironment.getApplication().getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.panel_am).performClick();
        ActivityMonitorPagerActivity a = Robolectric.buildActivity(ActivityMonitorPagerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();
        // With no readings, the step total shows the value_error string instead of a number.
        assertEquals(a.getString(R.string.value_error), text(a.getWindow().getDecorView(), R.id.tv_total_step));
    }
}
