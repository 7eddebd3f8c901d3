/*
 * Exercises WeightScalePagerActivity against a seeded database and the local web service. It
 * covers opening from the dashboard, stepping through readings, picking points on the week chart,
 * deleting and moving history rows, sharing, live refresh and pound conversion. setUp fixes the
 * locale, points the app's URLs at the server, runs AsyncTasks inline and clears the FileProvider
 * cache, and tearDown closes the server. seed writes the sign-in preferences, height, goal and two
 * readings, then installs a new MeasuDataManager so they are loaded, which means open must come
 * after seed. The screen field holds the activity opened last, and text and chart read from it.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.ShinobiChart;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Goal_value_infobean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class WeightScalePagerActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private WebServiceStandIn server;
    private WeightScalePagerActivity screen;

    @Before
    public void setUp() throws Exception {
        // A US default locale keeps the decimal point in formatted values such as 71.5, which the
        // assertions compare as text.
        Locale.setDefault(Locale.US);
        server = new WebServiceStandIn().pointConstants();
        // With the executor set to run each task at once, AsyncTask work finishes on the calling
        // thread before execute returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clearFileProviderRoots();
    }

    /** FileProvider keeps the roots of the first test's data folder in a static cache; each test has its own folder. */
    static void clearFileProviderRoots() throws Exception {
        // Reads the private static field by its name through reflection; get(null) works because
        // the field is static.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Signs in user (or "Guest") with two weights in kg, height 170 cm and a 65 kg goal. */
    private DataBase seed(String user, String unit) throws Exception {
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", user)
                .putString("login_email", user + "@example.com").putString("Weight_scale_unit", unit).commit();
        // Guest data lives in the default database and a named user's data in a database of that
        // name. The returned database stays open so the test can query it.
        DataBase db = user.equals("Guest") ? new DataBase(ctx) : new DataBase(ctx, user);
        // The guest's existing row is updated, while a named user gets a new registration.
        RegistrationInfoBean me = user.equals("Guest") ? db.getGuestInfo() : new RegistrationInfoBean();
        me.setUserEmail(user.equals("Guest") ? DataBase.GUEST_EMAIL : user + "@example.com");
        me.setUserHeight("170");
        me.setUserHeightUnit("cm");
        db.entryRegisterInfo(me);
        Goal_value_infobean goal = new Goal_value_infobean();
        goal.setGoalWeight("65");
        goal.setGoalWeightScaleUnit("kg");
        // The goal is stored against the user name.
        db.entryGoalValues(goal, user);
        db.weighttrackentry(Arrays.asList(weight("2026-12-01", "70.0"), weight("2026-12-03", "71.5")));
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
        return db;
    }

    static Lifetrack_infobean weight(String date, String kg) throws Exception {
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(date);
        b.setTime("07:30");
        // The time stamp is the epoch milliseconds of the date at the fixed 07:30, in the default
        // time zone.
        b.setDateTimeStamp(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date + " 07:30").getTime()));
        b.setWeight(kg);
        b.setWeightUnit("kg");
        b.setDeviceId("WS-1");
        return b;
    }

    private WeightScalePagerActivity open(Intent intent) {
        screen = Robolectric.buildActivity(WeightScalePagerActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for up to 250 rounds of 20 ms, about five seconds, idling the main looper between
     * checks. If the condition never holds, it fails with no message.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private ShinobiChart chart(int id) {
        return ((ChartView) screen.findViewById(id)).getShinobiChart();
    }

    @Test
    public void dashboardPanelOpensTheLatestWeightWithBmiGoalAndGoalLine() throws Exception {
        seed("Guest", "kg");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.panel_ws).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(WeightScalePagerActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        // 71.5 is the later of the two readings.
        assertEquals("71.5", text(R.id.tv_weight));
        // BMI = 71.5 / 1.70² = 71.5 / 2.89 = 24.74, shown as 24.7.
        assertEquals("24.7", text(R.id.tv_bmi));
        assertEquals("65.0", text(R.id.weight_scale_goale_value));
        // The distance to the goal is 71.5 − 65.0 = 6.5.
        assertEquals("6.5", text(R.id.tv_difference));
        assertEquals(2, chart(R.id.daily_chart).getSeries().size()); // reading and goal line
    }

    @Test
    public void swipeAndArrowsStepDaysTheWeekGraphPicksAPoint() throws Exception {
        seed("Guest", "kg");
        open(new Intent(ctx, WeightScalePagerActivity.class));
        // A rightward swipe over the date area moves back to the earlier reading, and the left
        // arrow then hides because nothing is older.
        BloodPressurePagerActivityTest.swipe(screen.findViewById(R.id.display_datetime_area), 0.2f, 0.7f);
        assertEquals("70.0", text(R.id.tv_weight));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.left_arrow_layout).getVisibility());
        screen.findViewById(R.id.right_arrow_layout).performClick();
        assertEquals("71.5", text(R.id.tv_weight));
        ((Spinner) screen.findViewById(R.id.date_range_change_spinner)).setSelection(1);
        idle();
        // Spinner position 1 is the week view.
        assertEquals(screen.getString(R.string.graph_x_value_weeks), text(R.id.tv_graph_type1));
        // Both readings fall in one week, so the week chart's first series has two points.
        assertEquals(2, chart(R.id.weekly_chart).getSeries().get(0).getDataAdapter().size());
        BloodPressurePagerActivityTest.tap(screen.findViewById(R.id.weekly_chart), 0.3f); // Tuesday's point
        assertEquals("70.0", text(R.id.tv_weight));
    }

    private View historyRow(int position) {
        ((Spinner) screen.findViewById(R.id.date_range_change_spinner)).setSelection(3);
        idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_weight_history).getVisibility());
        ListView list = screen.findViewById(R.id.listview_weight_scale_history);
        // Returns a freshly inflated row, with the newest reading at position 0.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void historyDeleteRemovesTheReadingEverywhere() throws Exception {
        DataBase db = seed("Guest", "kg");
        open(new Intent(ctx, WeightScalePagerActivity.class));
        View row = historyRow(0);
        // Each row shows the weight with its unit in brackets.
        assertEquals("71.5(kg)", ((TextView) row.findViewById(R.id.tv_weight)).getText().toString());
        row.findViewById(R.id.btn_delete).performClick();
        // No waiting is used here, so the deletion must be complete in both stores by the time
        // performClick returns.
        assertEquals(1, db.getAllWeightDetails().size());
        assertEquals(1, ((AndMedical_App_Global) ctx).getMeasuDataManager().getWsDataList().size());
    }

    /** bob moves his latest reading (history row 0) to Ann of his group. */
    private DataBase moveLatestReadingToAnn() throws Exception {
        // The group name, together with the member stored under it in Allaccount.db, makes up the
        // list the move offers.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("groupName", "family").commit();
        DataBase db = seed("bob", "kg");
        new DataBase(ctx, "Allaccount.db").GroupEntry("family", "Ann", "Lee", "ann@example.com", "Secret1", 160, "cm", "F", 0, "UTC");
        // The server account gives the member a userId, and the moved reading is filed under that
        // key on the server.
        server.accounts.put("ann@example.com", new JSONObject().put("userId", "U9").put("password", "Secret1").put("firstName", "Ann"));
        open(new Intent(ctx, WeightScalePagerActivity.class));
        historyRow(0).findViewById(R.id.btn_move).performClick();
        ListView users = screen.dialog.findViewById(R.id.list_users_history);
        assertEquals("Ann", users.getAdapter().getItem(0));
        // The item click passes no view; only position 0 selects the member.
        users.performItemClick(null, 0, 0);
        // The upload goes to the server, so this polls until the member's id has a reading there.
        await(() -> server.readings.containsKey("U9"));
        return db;
    }

    @Test
    public void moveSendsTheReadingToTheChosenGroupMember() throws Exception {
        DataBase db = moveLatestReadingToAnn();
        JSONObject moved = server.readings.get("U9").get(0);
        assertEquals("U9", moved.getString("userId"));
        // The moved reading keeps its 71.5 value, and only the older 70.0 reading stays in the
        // local database.
        assertEquals("71.5", moved.getJSONArray("measurements").getJSONObject(0).getString("value"));
        assertEquals(1, db.getAllWeightDetails().size());
    }

    @Test
    public void movedReadingLeavesTheGraphAndTheDashboard() throws Exception {
        moveLatestReadingToAnn();
        // With the latest reading gone, the screen and its daily chart fall back to 70.0.
        assertEquals("70.0", text(R.id.tv_weight));
        assertEquals(70f, (Float) chart(R.id.daily_chart).getSeries().get(0).getDataAdapter().get(0).getY(), 0.001f);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // A dashboard built afterwards shows the remaining 70.0 kg.
        assertEquals("70.0 kg", ((TextView) dashboard.findViewById(R.id.panel_ws).findViewById(R.id.dash_value)).getText().toString());
    }

    @Test
    public void shareSendsTheGraphPictureOrTheHistoryCsv() throws Exception {
        seed("Guest", "kg");
        open(new Intent(ctx, WeightScalePagerActivity.class));
        screen.findViewById(R.id.logo).performClick();
        idle();
        // While the graph is showing, the share starts a chooser whose wrapped Intent carries the
        // chart as a PNG.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", mail.getType());
        assertTrue(mail.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".WS.png"));
        // Switching to the history view makes the next share send a CSV instead.
        historyRow(0);
        screen.findViewById(R.id.logo).performClick();
        // Polls until the chooser has been started; peek leaves it queued.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        File csv = new File(screen.getCacheDir(), "Guest.WS.csv");
        String lines = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // The CSV row holds weight, unit and BMI in quoted columns, so 71.5 kg gives 24.7.
        assertTrue(lines, lines.contains("\"71.5\",\"kg\",\"24.7\""));
    }

    @Test
    public void newReadingRefreshesTheOpenScreen() throws Exception {
        DataBase db = seed("Guest", "kg");
        // Clearing the registration table removes the height, so no BMI can be worked out.
        db.getWritableDatabase().delete("registration", null, null); // a guest who gave no height
        open(new Intent(ctx, WeightScalePagerActivity.class));
        db.weighttrackentry(Arrays.asList(weight("2026-12-04", "69.25")));
        ((AndMedical_App_Global) ctx).getMeasuDataManager().syncMeasudata(2, true);
        idle();
        // Both decimals of 69.25 are kept, and the BMI falls back to 0.
        assertEquals("69.25", text(R.id.tv_weight));
        assertEquals("0", text(R.id.tv_bmi));
    }

    @Test
    public void poundsSettingConvertsReadingsAndTheGoalLine() throws Exception {
        seed("Guest", "lbs");
        open(new Intent(ctx, WeightScalePagerActivity.class));
        assertEquals("157.63", text(R.id.tv_weight)); // 71.5 / 0.45359
        assertEquals("24.7", text(R.id.tv_bmi));
        // The goal is converted too: 65 / 0.45359 = 143.30, shown as 143.3, while BMI is the same
        // 24.7 in either unit.
        assertEquals("143.3", text(R.id.weight_scale_goale_value));
        // Series 1 is the goal line, drawn at the converted value.
        assertEquals(143.3f, (Float) chart(R.id.daily_chart).getSeries().get(1).getDataAdapter().get(0).getY(), 0.01f);
        // A comma decimal is accepted and kilograms are converted, so 70.0 / 0.45359 = 154.32; a
        // value already in lbs comes back unchanged.
        assertEquals(154.32, screen.fixWeightScaleValue("70,0", "kg"), 0.01);
        assertEquals(150.0, screen.fixWeightScaleValue("150", "lbs"), 0.001);
    }

    @Test
    public void signedInUsersGoalLineIsDrawn() throws Exception {
        seed("bob", "kg");
        open(new Intent(ctx, WeightScalePagerActivity.class));
        assertEquals("65.0", text(R.id.weight_scale_goale_value));
        assertEquals(2, chart(R.id.daily_chart).getSeries().size()); // reading and goal line
        // For a named user the goal line is series 1, drawn at 65 kg.
        assertEquals(65f, (Float) chart(R.id.daily_chart).getSeries().get(1).getDataAdapter().get(0).getY(), 0.01f);
    }

    @Test
    public void cancellingTheMoveKeepsTheReading() throws Exception {
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("groupName", "family").commit();
        DataBase db = seed("bob", "kg");
        new DataBase(ctx, "Allaccount.db").GroupEntry("family", "Ann", "Lee", "ann@example.com", "Secret1", 160, "cm", "F", 0, "UTC");
        open(new Intent(ctx, WeightScalePagerActivity.class));
        historyRow(0).findViewById(R.id.btn_move).performClick();
        // ll_cancel closes the member dialog without choosing anyone.
        screen.dialog.findViewById(R.id.ll_cancel).performClick();
        idle();
        // Both the database and the shared manager still hold the two readings.
        assertEquals(2, db.getAllWeightDetails().size());
        assertEquals(2, ((AndMedical_App_Global) ctx).getMeasuDataManager().getWsDataList().size());
    }
}
