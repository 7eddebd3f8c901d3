/*
 * Runs device set-up against BleConnectService under Robolectric. Each test reaches
 * InstructionActivity from a settings or list screen, reports a device through the scan broadcast,
 * picks it, and checks what the device object received: profile, clock, commands or gravity bytes.
 * One service is created per test and registered as the target of any bind to BleConnectService,
 * so the screens drive that instance. Its static UC421_ADD_USER is reset afterwards because it
 * outlives the instance. Time moves only when run() advances the main looper, so each click or
 * broadcast is followed by a run.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Calendar;
import java.util.UnknownFormatConversionException;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.gatt.ADGattUUID;
import jp.co.midetix.andconnectwi.gatt.BleConnectService;
import standin.ble.GattDeviceStandIn;
import standin.ble.MeasurementDeviceStandIn;
import standin.ble.UC421ScaleStandIn;
import standin.ble.UW302TrackerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/**
 * Device set-up jobs 1-6 from the set-up list through InstructionActivity and BleConnectService to
 * the device stand-in, each as far as the blanked literals of BleConnectService let it run.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupJobsTest {
    /**
     * The application context, through which preferences, broadcasts, binding and DataBase all go.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ServiceController<BleConnectService> service;
    /**
     * Set by setUp or directly by a test; status() reads it, so it must be set first.
     */
    private InstructionActivity setup;

    @Before
    public void bluetoothOnAsGuest() {
        // The shadowed adapter reports Bluetooth as on for the screens that check it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        signIn("Guest");
        // Only created, not started; the mapping below hands its binder to any activity that binds
        // to BleConnectService.
        service = Robolectric.buildService(BleConnectService.class).create();
        shadowOf((Application) ctx).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, BleConnectService.class), service.get().onBind(null));
    }

    @After
    public void stopService() {
        service.destroy();
        // The field is static, so the value job4 leaves would otherwise carry into later tests.
        BleConnectService.UC421_ADD_USER = 0;
    }

    private void signIn(String user) {
        // commit() writes at once, and a later call overwrites both keys, which is how job3
        // switches from Guest to Anna.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", user)
                .putString("login_email", user + "@example.com").commit();
    }

    private static Intent next(Activity a) {
        // Pops the oldest unread intent started from this activity.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Set-up list row → the screen it opens. */
    private Intent row(int row) {
        // Builds a new list screen on each call, so every row click starts from a fresh activity.
        DeviceSetUpActivityListDesign list = Robolectric.buildActivity(DeviceSetUpActivityListDesign.class).setup().get();
        shadowOf((ListView) list.findViewById(R.id.device_list)).performItemClick(row);
        return next(list);
    }

    private void run(long seconds) {
        // Advances the main looper clock in 100 ms steps, seconds×10 of them: run(5) is 50 steps,
        // or 5 s. Delayed work posted during a step runs in a later step when its time comes.
        for (long t = 0; t < seconds * 10; t++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Opens the set-up screen, lists the device as the service's scan report would (the scan itself
     * stops, job 1), picks it and runs the set-up.
     */
    private void setUp(Intent intent, GattDeviceStandIn device) {
        // The given intent selects which set-up job the screen runs.
        setup = Robolectric.buildActivity(InstructionActivity.class, intent).setup().get();
        run(1);
        // Reports the device by address and name, as the service's scan broadcast would, so the
        // screen lists it.
        ctx.sendBroadcast(new Intent(BleConnectService.ACTION_DEVICE_SCAN)
                .putExtra(BleConnectService.KEY_DEVICE_ADDRES, device.device.getAddress())
                .putExtra(BleConnectService.KEY_DEVICE_NAME, device.device.getName()));
        run(1);
        // Row 0 is the single listed device; clicking it starts set-up, and the following 5 s let
        // the exchange with the device run.
        shadowOf((ListView) setup.findViewById(R.id.instruction_device_list)).performItemClick(0);
        run(5);
    }

    private String status() {
        return ((TextView) setup.findViewById(R.id.instruction_status)).getText().toString();
    }

    @Test
    public void job1_scanStopsOnTheBlankedFormatOfTheFirstDeviceSeen() {
        // Row 0's intent opens InstructionActivity for the monitor.
        setup = Robolectric.buildActivity(InstructionActivity.class, row(0)).setup().get();
        run(1);
        // Exactly one scan callback must be registered with the adapter.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().size());
        // onLeScan logs byte2hex(manufacturer data): its format "%0N" + "" (blanked) throws
        assertThrows(UnknownFormatConversionException.class, new UW302TrackerStandIn("00:00:5E:00:53:21")::advertise);
        // a device without manufacturer data is passed over
        new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:24", "UA-651BLE").advertise();
        // Neither advertisement reached the device list.
        assertEquals(0, ((ListView) setup.findViewById(R.id.instruction_device_list)).getCount());
    }

    @Test
    public void job2_trackerGetsTheBlankedProfileAndItsAnswerIsRoutedAway() {
        UW302TrackerStandIn tracker = new UW302TrackerStandIn("00:00:5E:00:53:22");
        setUp(row(5), tracker);
        // The tracker receives an empty profile write.
        assertArrayEquals(new byte[0], tracker.profile);
        assertNull(tracker.clock); // the 0x20 answer never reaches pairUWTracker, so no clock write
        // The status stays at setting up, because the set-up does not reach its end.
        assertEquals(ctx.getString(R.string.instruction_setting_up), status());
    }

    private UC421ScaleStandIn registerOnScale() {
        // Row 2 opens uc421pairing, and adding a new user there starts the set-up screen used
        // below.
        Intent pairing = row(2);
        uc421pairing screen = Robolectric.buildActivity(uc421pairing.class, pairing).setup().get();
        screen.findViewById(R.id.btn_add_new_user).performClick();
        UC421ScaleStandIn scale = new UC421ScaleStandIn("00:00:5E:00:53:23");
        setUp(next(screen), scale);
        return scale;
    }

    @Test
    public void job3_userRegistrationStopsOnTheBlankedRegisterCommand() {
        signIn("Anna");
        UC421ScaleStandIn scale = registerOnScale();
        // The scale gets a 10-byte clock write and then a single command, which is empty. No
        // consent write follows, and no UC421 user number is saved.
        assertEquals(10, scale.clock.length);
        assertEquals(1, scale.commands.size());
        assertArrayEquals(new byte[0], scale.commands.get(0));
        assertNull(scale.consent);
        assertNull(new DataBase(ctx).getuc421UserNumber());
    }

    @Test
    public void job3_guestAuthenticationStopsOnTheBlankedCommand() {
        // Same path as the Anna case but signed in as Guest; after the empty command, no birth
        // data is written.
        UC421ScaleStandIn scale = registerOnScale();
        assertEquals(10, scale.clock.length);
        assertEquals(1, scale.commands.size());
        assertArrayEquals(new byte[0], scale.commands.get(0));
        assertNull(scale.birth);
    }

    @Test
    public void job4_removeUserStopsOnTheBlankedRemoveCommand() {
        // Stores user number 3 as already registered, then opens set-up directly in scan mode 11.
        Lifetrack_infobean slot = new Lifetrack_infobean();
        slot.setUC421_usernumber(3);
        new DataBase(ctx).uc421UserEntry(slot, "");
        UC421ScaleStandIn scale = new UC421ScaleStandIn("00:00:5E:00:53:24");
        setUp(new Intent(ctx, InstructionActivity.class).putExtra(InstructionActivity.EXTRA_SCAN_MODE, 11), scale);
        // The set-up leaves the static UC421_ADD_USER at 1, which stopService resets.
        assertEquals(1, BleConnectService.UC421_ADD_USER);
        assertEquals(1, scale.commands.size());
        assertArrayEquals(new byte[0], scale.commands.get(0));
    }

    @Test
    public void job5_gravityValueIsWrittenAndItsConfirmationRoutedAway() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.ll_set_gravitational_acceleration).performClick();
        SelectAccelerationGravityActivity select = Robolectric.buildActivity(SelectAccelerationGravityActivity.class, next(settings)).setup().get();
        // The selection list is the first child of the content view, and row 56 is picked.
        shadowOf((ListView) ((android.view.ViewGroup) select.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(56);
        UC421ScaleStandIn scale = new UC421ScaleStandIn("00:00:5E:00:53:25");
        setUp(next(select), scale);
        assertEquals(20, scale.gravity.length);
        // The 20-byte write begins 0x03, 0x01, 0x13, followed by the picked row index, 56.
        assertArrayEquals(new byte[]{0x03, 0x01, 0x13, 56}, java.util.Arrays.copyOf(scale.gravity, 4));
        assertEquals(ctx.getString(R.string.instruction_setting_up), status());
    }

    @Test
    public void job6_monitorClockIsSetAndItsConfirmationRoutedAway() {
        MeasurementDeviceStandIn monitor = new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:26", "BP monitor");
        setUp(row(0), monitor);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(7, monitor.clock.length);
        // The first two clock bytes hold the current year, low byte first. Masking with 0xff stops
        // a byte of 0x80 or more from sign-extending to a negative int before the shift.
        assertEquals(year, (monitor.clock[0] & 0xff) | (monitor.clock[1] & 0xff) << 8);
        // The status is still setting up after the clock write.
        assertEquals(ctx.getString(R.string.instruction_setting_up), status());
    }

    /** Past the blanked name test the service would report the clock write; the set-up then ends. */
    @Test
    public void setupEndsOnTheReportedLastStepAndOffersTheScaleColours() {
        MeasurementDeviceStandIn monitor = new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:27", "BP monitor");
        setUp(row(0), monitor);
        // A successful write result for the DateTime UUID moves the status to done and clears the
        // service's set-up device.
        ctx.sendBroadcast(new Intent(BleConnectService.ACTION_WRITE_CHARACTER).putExtra(BleConnectService.KEY_RESULT, true)
                .putExtra(BleConnectService.KEY_UUID_STRING, ADGattUUID.DateTime.toString()));
        run(1);
        assertEquals(ctx.getString(R.string.instruction_done), status());
        assertNull(service.get().getSetupDevice());

        // An LED selection string with two '1' characters yields two colour views, and the second
        // is expected to read 3.
        ctx.sendBroadcast(new Intent(BleConnectService.ACTION_SELECT_LED).putExtra(BleConnectService.KEY_SELECT_LED, "00101"));
        run(1);
        android.view.ViewGroup colours = setup.findViewById(R.id.instruction_led_choice);
        assertEquals(2, colours.getChildCount());
        assertEquals("3", ((TextView) colours.getChildAt(1)).getText().toString());
    }
}
