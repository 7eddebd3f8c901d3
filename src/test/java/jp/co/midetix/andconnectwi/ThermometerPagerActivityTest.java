/*
 * Drives ThermometerPagerActivity through its whole flow: the latest reading in the user's unit,
 * week pages stepped with the arrows, and a history list that colours fever red, deletes rows,
 * shares a CSV and moves a reading to another group member. open seeds three readings for the
 * Guest user, one stored in °F and two in °C, and then starts the pager from the dashboard panel.
 * Changes made after opening reach the screen only through the application's MeasuDataManager.
 * Server calls are waited out by settle or by a polling loop that idles the main looper between
 * sleeps. The static helpers are also used by other screen tests.
 */
package jp.co.midetix.andconnectwi;

import static jp.co.midetix.andconnectwi.BloodPressurePagerActivityTest.idle;
import static jp.co.midetix.andconnectwi.BloodPressurePagerActivityTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.nio.file.Files;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ThermometerPagerActivityTest {

    /**
     * Builds one reading. The time stamp is the epoch milliseconds of the date and time parsed in
     * the default time zone, and a malformed date throws ParseException.
     */
    static Lifetrack_infobean th(String date, String time, String value, String unit) throws Exception {
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(date);
        b.setTime(time);
        b.setDateTimeStamp(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime()));
        b.setThermometerValue(value);
        b.setThermometerUnit(unit);
        return b;
    }

    ThermometerPagerActivity open(String unit) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the sign-in name is stored before any screen reads it.
        c.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        ADSharedPreferences.putString("thermometer_unit", unit);
        DataBase db = new DataBase(c);
        // The readings go in before the dashboard is built, so both screens find them when they
        // load; the °F reading falls in an earlier week than the two °C ones.
        db.entryThermometerInfo(new ArrayList<>(Arrays.asList(th("2026-12-01", "08:00", "97.5", "f"),
                th("2026-12-08", "07:30", "36.6", "c"), th("2026-12-09", "21:00", "38.0", "c"))));
        db.close();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.panel_th).performClick();
        // The pager is started with the Intent the dashboard's panel fired, so it receives the
        // same extras it would get in the app.
        ThermometerPagerActivity a = Robolectric.buildActivity(ThermometerPagerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    /** Waits for the screen's server calls (each shows a progress dialog until it ends). */
    static void settle() throws InterruptedException {
        // Polls for at most 300 rounds of 10 ms, about three seconds, while the newest dialog is a
        // ProgressDialog that is still showing. It returns silently on timeout, so the assertions
        // after it are what fail.
        for (int i = 0; i < 300 && ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(10);
            // Idling lets the result posted back from the server call run and dismiss its dialog.
            idle();
        }
    }

    /** Ann (signed in) and Bob in one group; Bob also has an account on the server. */
    static void familyWithBob() throws Exception {
        // Registers the second member's account with the server, so signing in as that member
        // during a move succeeds.
        new ConnectionManager().getJSONFromUrl(AndMedicalConstant.CREATE_PROFILE_URL, new JSONObject().put("emailAddress", "bob@b.c").put("password", "pw"));
        ADSharedPreferences.putString("groupName", "family");
        ADSharedPreferences.putString("login_email", "ann@b.c");
        // Group members are stored in the Allaccount.db database, which is separate from the
        // default one that open writes to.
        DataBase accounts = new DataBase(RuntimeEnvironment.getApplication(), "Allaccount.db");
        accounts.GroupEntry("family", "Ann", "A", "ann@b.c", "pw", 160, "cm", "F", 0, "UTC");
        accounts.GroupEntry("family", "Bob", "B", "bob@b.c", "pw", 170, "cm", "M", 0, "UTC");
        accounts.close();
    }

    /** A history row laid out and swiped left, so that its delete and move buttons show. */
    static View swipedRow(ListView list, int position) {
        // A null convertView makes the adapter inflate a fresh row that is detached from the list.
        View row = list.getAdapter().getView(position, null, list);
        // A detached view has zero size until it is measured and laid out. Here the row takes the
        // list's width and its own natural height, so a swipe across it has a distance to travel.
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        swipe(row.findViewById(R.id.ll_History), 0.8f, 0.1f);
        return row;
    }

    /** The group-member list that a move opens. */
    static Dialog membersDialog() {
        Dialog members = null;
        // Keeps the last shown dialog that holds the member list, or null when no such dialog was
        // shown.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.list_users_history) != null) members = d;
        }
        return members;
    }

    static String text(View a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsLatestInTheUsersUnitAndStepsWeeks() throws Exception {
        ThermometerPagerActivity a = open("f");
        View root = a.getWindow().getDecorView();
        // 38.0 °C is the latest reading, and 38.0 × 1.8 + 32 = 100.4 °F.
        assertEquals("100.4", text(root, R.id.tv_thermometer_value));
        assertEquals("°F", text(root, R.id.tv_thermometer_unit));
        a.findViewById(R.id.left_arrow_layout).performClick();
        idle();
        // One week back the only reading is the one stored as 97.5 °F, shown unchanged. The left
        // arrow hides there because no earlier week exists.
        assertEquals("97.5", text(root, R.id.tv_thermometer_value));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.left_arrow_layout).getVisibility());

        DataBase db = new DataBase(a);
        db.entryThermometerInfo(Arrays.asList(th("2026-12-10", "06:00", "37.0", "c")));
        db.close();
        ((AndMedical_App_Global) a.getApplication()).getMeasuDataManager().syncMeasudata(3, true);
        idle();
        // The new 37.0 °C reading becomes the latest: 37.0 × 1.8 + 32 = 98.6.
        assertEquals("98.6", text(root, R.id.tv_thermometer_value));
    }

    @Test
    public void aReadingInANewWeekGetsItsPage() throws Exception {
        ThermometerPagerActivity a = open("c");
        View root = a.getWindow().getDecorView();
        DataBase db = new DataBase(a);
        db.entryThermometerInfo(Arrays.asList(th("2026-12-14", "06:00", "37.2", "c")));
        db.close();
        ((AndMedical_App_Global) a.getApplication()).getMeasuDataManager().syncMeasudata(3, true);
        idle();
        // A reading in a later week adds a page and the screen jumps to it; the arrows then move
        // between that page and the previous week, whose latest reading is 38.0.
        assertEquals("37.2", text(root, R.id.tv_thermometer_value));
        a.findViewById(R.id.left_arrow_layout).performClick();
        idle();
        assertEquals("38.0", text(root, R.id.tv_thermometer_value));
        a.findViewById(R.id.right_arrow_layout).performClick();
        idle();
        assertEquals("37.2", text(root, R.id.tv_thermometer_value));
    }

    @Test
    public void historyMarksFeverAndDeletes() throws Exception {
        WebServiceStandIn server = new WebServiceStandIn().pointConstants();
        ThermometerPagerActivity a = open("c");
        assertEquals("38.0", text(a.getWindow().getDecorView(), R.id.tv_thermometer_value));
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(2);
        idle();
        // Spinner position 2 switches the lower half of the screen to the history list.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_thermometer_history).getVisibility());
        ListView list = a.findViewById(R.id.listview_activity_monitor_history);
        // Rows run newest first: 38.0, then 36.6, then the °F reading.
        assertEquals(3, list.getAdapter().getCount());
        // Row 0, the 38.0 reading, is swiped because its delete button is clicked below; row 1 is
        // only inflated so its colour can be read.
        View fever = swipedRow(list, 0);
        View normal = list.getAdapter().getView(1, null, list);
        // A fever reading is drawn in solid red and a normal one in black.
        assertEquals(a.getResources().getColor(R.color.solid_red), ((TextView) fever.findViewById(R.id.tv_temperature)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.black), ((TextView) normal.findViewById(R.id.tv_temperature)).getCurrentTextColor());
        // The °F reading is converted for a °C user: (97.5 − 32) / 1.8 = 36.39, shown as 36.4.
        assertEquals("36.4", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_temperature)).getText().toString());

        // Delete goes through the server, so settle waits for its progress dialog before the
        // database, the shared manager and the adapter are each expected to count two.
        fever.findViewById(R.id.btn_delete).performClick();
        settle();
        DataBase db = new DataBase(a);
        assertEquals(2, db.getAllThermometerDetails().size());
        db.close();
        assertEquals(2, ((AndMedical_App_Global) a.getApplication()).getMeasuDataManager().getTmDataList().size());
        assertEquals(2, list.getAdapter().getCount());
        server.close();

        // The share writes its file through FileProvider, whose cached roots would otherwise still
        // belong to the first test's folder.
        WeightScalePagerActivityTest.clearFileProviderRoots();
        a.findViewById(R.id.logo).performClick();
        Intent chooser = null;
        // Waits up to 200 rounds of 10 ms for the share to start the chooser; if the chooser is
        // still null after that, the next line throws.
        for (int i = 0; i < 200 && (chooser = shadowOf(a).getNextStartedActivity()) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        String csv = new String(Files.readAllBytes(new File(a.getCacheDir(), ANDMedicalUtilities.getFilesUserName(a) + ".TH.csv").toPath()), "UTF-8");
        // The CSV holds the remaining readings in quoted columns, and the deleted 38.0 must be
        // gone from it.
        assertTrue(csv, csv.contains("\"36.6\",\"°C\"") && !csv.contains("38.0"));
    }

    @Test
    public void historyMarksFeverInFahrenheitAtTheSameTemperature() throws Exception {
        ThermometerPagerActivity a = open("f");
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(2);
        idle();
        ListView list = a.findViewById(R.id.listview_activity_monitor_history);
        TextView fever = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_temperature);
        TextView normal = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_temperature);
        // 36.6 °C shows as 36.6 × 1.8 + 32 = 97.88, rounded to 97.9.
        assertEquals("97.9", normal.getText().toString());
        // Row 0 is the same 38.0 °C reading, now shown as 100.4 °F, and it is still red.
        assertEquals(a.getResources().getColor(R.color.solid_red), fever.getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.black), normal.getCurrentTextColor());
    }

    @Test
    public void movesAReadingToAGroupMember() throws Exception {
        WebServiceStandIn server = new WebServiceStandIn().pointConstants();
        familyWithBob();
        ThermometerPagerActivity a = open("c");
        ((Spinner) a.findViewById(R.id.date_range_change_spinner)).setSelection(2);
        idle();
        ListView list = a.findViewById(R.id.listview_activity_monitor_history);
        // Row 1 is the 36.6 °C reading.
        View move = swipedRow(list, 1).findViewById(R.id.btn_move);
        assertEquals(View.VISIBLE, move.getVisibility());
        move.performClick();
        idle();
        assertEquals(3, list.getAdapter().getCount()); // stays until a member is chosen
        Dialog members = membersDialog();
        ListView users = members.findViewById(R.id.list_users_history);
        // The signed-in member is left out, so only the other member is offered.
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("Bob", users.getAdapter().getItem(0));
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        // signed in as the member, the reading goes up with the member's token and leaves this list
        DataBase db = new DataBase(a);
        // Polls up to 200 rounds of 10 ms until the server holds a reading and the list has lost a
        // row.
        for (int i = 0; i < 200 && (server.readings.isEmpty() || list.getAdapter().getCount() == 3); i++) {
            Thread.sleep(10);
            idle();
        }
        // Choosing a member closes the dialog.
        assertFalse(members.isShowing());
        assertEquals("2026-12-08", db.getUnSyncWeightDetails("no").get(0).getDate());
        assertEquals(1, server.readings.size());
        // Waits out any remaining progress dialog before the final counts are checked.
        settle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, db.getAllThermometerDetails().size());
        db.close();
        server.close();
    }
}
