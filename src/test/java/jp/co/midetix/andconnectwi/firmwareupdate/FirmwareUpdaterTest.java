/*
 * Runs FirmwareUpdater end to end against a FirmwareServer and a UC421Device scale, recording
 * every state broadcast and the final callback value. The start helper configures and starts an
 * updater the way the measurement service would. Pump drives the main looper and delivers
 * FirmwareUpdateActivity intents to one screen, while dialog and answer wait for a dialog with
 * buttons and click it until the callback reports. Each test then checks the dialog text, the
 * result state, whether the screen finishes and what reached the scale.
 */
package jp.co.midetix.andconnectwi.firmwareupdate;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.midetix.andconnectwi.DashboardActivity;
import jp.co.midetix.andconnectwi.MeasuDataManager;
import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.gatt.BleReceivedService;
import jp.co.midetix.fwupdater.core.AndFwUpdater;
import jp.co.midetix.fwupdater.core.BluetoothGattCallbackWrapper;
import jp.co.midetix.fwupdater.core.FwVersionChecker;
import jp.co.midetix.fwupdater.standin.FirmwareServer;
import jp.co.midetix.fwupdater.standin.UC421Device;
import standin.ble.GattDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {
    /**
     * Filled from a Random seeded with 7, so every run serves the same 1000 bytes and the flashed
     * copy can be compared byte for byte.
     */
    private final byte[] image = new byte[1000];
    private Application app;
    private FirmwareServer server;
    private UC421Device scale;
    private ActivityController<FirmwareUpdateActivity> screen;
    /**
     * A copy-on-write list, so appends from the receiver and iteration by the test do not
     * conflict.
     */
    private final List<AndFwUpdater.Param> states = new CopyOnWriteArrayList<>();
    /**
     * Last state passed to the updater callback. Zero means none yet, which is what answer polls
     * on.
     */
    private int result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        new Random(7).nextBytes(image);
        server = new FirmwareServer("uc421", "1.10", image);
        // SERVER_URL is static, so every version check made during the test goes to this test's
        // server.
        FwVersionChecker.SERVER_URL = server.url();
        // The scale reports 1.00 while the server offers 1.10, so a new version is found unless a
        // test changes server.version.
        scale = new UC421Device("00:00:5E:00:53:01", "UC-421_1.00");
        // The receiver field is already set here, because field initialisers run when the test
        // object is built, before any @Before method.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter(AndFwUpdater.ACTION_STATE_CHANGED));
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            states.add((AndFwUpdater.Param) intent.getSerializableExtra(AndFwUpdater.NAME_PARAM));
        }
    };

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        server.close();
    }

    /** Does what the measurement service does once it has read the firmware revision. */
    private void start(int intervalDays) {
        BluetoothGattCallbackWrapper wrapper = new BluetoothGattCallbackWrapper();
        // The same wrapper serves as the GATT callback and is handed to the updater, so GATT
        // events reach the updater through it.
        BluetoothGatt gatt = scale.device.connectGatt(app, false, wrapper);
        gatt.discoverServices();
        FirmwareUpdater updater = new FirmwareUpdater(app);
        updater.setDeviceName(AndFwUpdater.DEVICE_NAME_UC421);
        // The current version is given as raw bytes in the same text form the scale reports.
        updater.setCurrentVersion("UC-421_1.00".getBytes());
        // Zero is used where each start must query the server, and one day where a second start
        // must not.
        updater.setCheckingIntervalInDays(intervalDays);
        // Makes the versions-match case end in a dialog as well, which dialog() can wait for.
        updater.setShowDialogIfNoNewVersion(true);
        updater.setBluetoothGatt(gatt);
        updater.setBluetoothDevice(scale.device);
        updater.setBluetoothGattCallbackWrapper(wrapper);
        updater.setCallback((u, state) -> result = state);
        // Reset on every start: answer stops once result is non-zero, pump must build a fresh
        // screen from the new intent, and clearing the dialog record keeps getLatestDialog from
        // returning a dialog from the previous run.
        result = 0;
        screen = null;
        ShadowDialog.reset();
        updater.start();
    }

    /** Runs the main looper and hands the screen each started intent, oldest first, one by one. */
    private void pump() {
        // Advances the main looper by 100 ms of looper time, so posted and delayed work runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Deque<Intent> started = new ArrayDeque<>();
        // getNextStartedActivity hands out the most recent intent first, and pushing each onto the
        // front of the deque restores oldest-first order.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) started.push(next);
        for (Intent next : started) {
            if (!FirmwareUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                continue;
            } else if (screen == null) {
                // The first matching intent creates the screen, and later ones reach that same
                // instance through newIntent.
                screen = Robolectric.buildActivity(FirmwareUpdateActivity.class, next).setup();
            } else {
                screen.newIntent(next);
            }
            // Lets each intent's work finish before the next one is delivered.
            shadowOf(getMainLooper()).idle();
        }
    }

    /** Waits for a dialog with buttons. */
    private AlertDialog dialog() throws InterruptedException {
        // Up to 1000 rounds of pumping with 10 ms real sleeps, about ten seconds, giving work
        // outside the main looper time to progress.
        for (int i = 0; i < 1000; i++) {
            pump();
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing AlertDialog with a visible positive button counts; any other dialog
            // is passed over and polling continues.
            if (d instanceof AlertDialog && d.isShowing()
                    && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                return (AlertDialog) d;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog");
    }

    private void answer(AlertDialog dialog, int button) throws InterruptedException {
        dialog.getButton(button).performClick();
        // Polls at most 100 rounds, roughly a second, stopping once the callback has set result.
        // It returns either way and leaves the check to the test.
        for (int i = 0; i < 100 && result == 0; i++) {
            pump();
            Thread.sleep(10);
        }
    }

    private String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aMeasurementFromTheDashboardLeadsToTheOffer() throws Exception {
        // Logs the app in as Guest and registers UC-421 user slot 2 in the guest database,
        // matching the user number of the measurement the scale sends.
        app.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        ((AndMedical_App_Global) app).setMeasuDataManager(new MeasuDataManager(app));
        Lifetrack_infobean slot = new Lifetrack_infobean();
        slot.setUC421_usernumber(2);
        DataBase db = new DataBase(app);
        db.uc421UserEntry(slot, "");
        db.close();
        scale.measurement(GattDeviceStandIn.dateTime(2026, 12, 4, 7, 0, 0), 2, 65.0, 22.5, 170, 23.5, 1428,
                50.0, 40.0, 500, 2.5, 55.5, 9.5, 40);
        // Created before the dashboard and destroyed in finally, so the service does not outlive
        // this test even when an assertion fails.
        ServiceController<BleReceivedService> service = Robolectric.buildService(BleReceivedService.class).create();
        try {
            Activity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            scale.advertise();
            // Tapping the detected-measurement layout after the advertisement must end in the same
            // update offer that start() produces directly.
            dashboard.findViewById(R.id.detected_take_measurement_layout).performClick();
            AlertDialog offer = dialog();
            assertEquals(app.getString(R.string.fw_update_found_new_version), message(offer));
            answer(offer, DialogInterface.BUTTON_NEGATIVE);
            assertNull(scale.flashed);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void noNewFirmwareWhenVersionsMatch() throws Exception {
        // With the server on 1.00, the version the scale reports, the no-new-version dialog
        // appears, and confirming it counts as a cancel and closes the screen.
        server.version = "1.00";
        start(0);
        AlertDialog d = dialog();
        assertEquals(app.getString(R.string.fw_update_not_new_version), message(d));
        answer(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals(FirmwareUpdater.STATE_ON_CANCEL, result);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void updateWritesTheNewFirmwareWithProgress() throws Exception {
        start(0);
        AlertDialog offer = dialog();
        assertEquals(app.getString(R.string.fw_update_found_new_version), message(offer));
        answer(offer, DialogInterface.BUTTON_POSITIVE);
        AlertDialog done = dialog();
        assertEquals(app.getString(R.string.fw_update_completed), message(done));
        // The scale must hold exactly the served image and must have rebooted afterwards.
        assertArrayEquals(image, scale.flashed);
        assertTrue(scale.rebooted);
        int last = 0;
        // Progress broadcasts must rise strictly and end at 100; states of other kinds are
        // ignored.
        for (AndFwUpdater.Param p : states) {
            if (p.state == AndFwUpdater.State.UPDATE_IN_PROGRESS) {
                assertTrue(p.intParam > last);
                last = p.intParam;
            }
        }
        assertEquals(100, last);
        answer(done, DialogInterface.BUTTON_POSITIVE);
        assertEquals(FirmwareUpdater.STATE_ON_COMPLETE, result);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void cancelAtTheOfferWritesNothing() throws Exception {
        start(0);
        answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(FirmwareUpdater.STATE_ON_CANCEL, result);
        assertTrue(screen.get().isFinishing());
        assertNull(scale.flashed);
    }

    @Test
    public void refusedDownloadShowsTheFailure() throws Exception {
        // The server refuses to send the image, so after the user accepts, the download fails and
        // nothing is flashed.
        server.refuseImage = true;
        start(0);
        answer(dialog(), DialogInterface.BUTTON_POSITIVE);
        AlertDialog failed = dialog();
        assertEquals(app.getString(R.string.fw_update_failed), message(failed));
        assertEquals(AndFwUpdater.State.ERR_DOWNLOAD_FAIL, states.get(states.size() - 1).state);
        answer(failed, DialogInterface.BUTTON_POSITIVE);
        assertEquals(FirmwareUpdater.STATE_ON_FAIL, result);
        assertNull(scale.flashed);
    }

    @Test
    public void serverIsAskedOnlyOncePerInterval() throws Exception {
        // Both runs use a one-day interval. The second run builds a new FirmwareUpdater, does not
        // ask the server again and reports no new version, so the timing of the last check lives
        // outside the updater instance; versionRequests counts one request in total.
        start(1);
        answer(dialog(), DialogInterface.BUTTON_NEGATIVE);
        start(1);
        AlertDialog d = dialog();
        assertEquals(app.getString(R.string.fw_update_not_new_version), message(d));
        assertEquals(1, server.versionRequests.get());
        answer(d, DialogInterface.BUTTON_POSITIVE);
    }
}
