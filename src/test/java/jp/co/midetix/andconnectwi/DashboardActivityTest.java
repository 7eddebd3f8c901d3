/*
 * Builds DashboardActivity over a local database seeded for the Guest user. The tests check what
 * its panels show, that re-creation keeps a single DetectedFragment, and where the slide menu's
 * rows lead. Before each test, the signed-in name goes into the ANDMEDICAL preferences, one blood
 * pressure reading is stored through DataBase, and a new MeasuDataManager is set on the
 * application global before the activity is built. The thermometer test repeats the last two steps
 * with its own rows and builds a second dashboard, since the first was built before those rows
 * existed.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.view.detected.DetectedFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Built in the setup method after the reading is stored, so every test starts from a dashboard
     * that already has it.
     */
    private DashboardActivity dashboard;

    @Before
    public void signedInAsGuestWithAReading() {
        Context ctx = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the name is in place before the dashboard reads it.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        Lifetrack_infobean bp = new Lifetrack_infobean();
        bp.setDate("2026-12-01");
        bp.setTime("08:30");
        bp.setSystolic("121");
        bp.setDiastolic("79");
        bp.setPulse("64");
        DataBase db = new DataBase(ctx);
        db.bpEntry(Collections.singletonList(bp));
        db.close();
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void showsTheStoredReading() {
        TextView value = dashboard.findViewById(R.id.panel_bp).findViewById(R.id.dash_value);
        // Only the systolic/diastolic prefix is checked, and the shown text doubles as the failure
        // message.
        assertTrue(value.getText().toString(), value.getText().toString().startsWith("121/79"));
    }

    @Test
    public void thermometerPanelShowsTheLatestInTheUsersUnit() {
        Context ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("thermometer_unit", "c").commit();
        // Two readings in different units: the later 99.5 °F one must win over the earlier Celsius
        // one and be shown in the preferred c unit, (99.5 − 32) × 5 / 9 = 37.5.
        Lifetrack_infobean before = new Lifetrack_infobean(), latest = new Lifetrack_infobean();
        before.setDate("2026-11-20");
        before.setTime("07:00");
        before.setThermometerValue("36.6");
        before.setThermometerUnit("c");
        latest.setDate("2026-12-02");
        latest.setTime("07:00");
        latest.setThermometerValue("99.5");
        latest.setThermometerUnit("f");
        DataBase db = new DataBase(ctx);
        db.entryThermometerInfo(Arrays.asList(before, latest));
        db.close();
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        assertEquals("37.5 °C", ((TextView) d.findViewById(R.id.panel_th).findViewById(R.id.dash_value)).getText().toString());
    }

    @Test
    public void recreatedDashboardHasOneDetectedDevicePanel() {
        ActivityController<DashboardActivity> rotated = Robolectric.buildActivity(DashboardActivity.class).setup();
        // recreate() tears the activity down and rebuilds it as a rotation would. A fragment added
        // again on top of the restored one would make the count 2.
        rotated.recreate();
        assertEquals(1, rotated.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DetectedFragment).count());
    }

    @Test
    public void menuRowOpensItsScreen() {
        // Clicking the menu view opens it so its rows can be clicked.
        dashboard.getSlideMenu().performClick();
        assertTrue(dashboard.getSlideMenu().isShown());
        dashboard.findViewById(com.brarivan.R.id.ll_menu_device_setup).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DeviceSetUpActivityListDesign.class.getName(), next.getComponent().getClassName());
        // Opening a menu screen also finishes the dashboard.
        assertTrue(dashboard.isFinishing());
        DeviceSetUpActivityListDesign setUp = Robolectric.buildActivity(DeviceSetUpActivityListDesign.class, next).setup().get();
        // Row 0 of the set-up list must be the blood pressure monitor entry.
        assertEquals("Blood pressure monitor", ((android.widget.ListView) setUp.findViewById(R.id.device_list)).getAdapter().getItem(0));
    }

    @Test
    public void signOutAsksThenReturnsToLoginWithTheTaskCleared() {
        // show() opens the menu directly instead of through a click.
        dashboard.getSlideMenu().show();
        dashboard.findViewById(com.brarivan.R.id.ll_menu_signout).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(dashboard.getString(com.brarivan.R.string.side_menu_message_signout),
                shadowOf(ask).getMessage().toString());
        // Confirming the ask dialog, then idling, lets sign-out complete and start the sign-in
        // screen with the task cleared.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
