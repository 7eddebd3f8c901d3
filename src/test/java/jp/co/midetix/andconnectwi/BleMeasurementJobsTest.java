/*
 * Robolectric tests that take Bluetooth measurement jobs from device objects in the standin.ble
 * package through to rows in the signed-in user's database. signIn writes the user to the
 * "ANDMEDICAL" preferences and rebuilds MeasuDataManager; for a named user it also stores a
 * profile in that user's database. measure() creates BleReceivedService and sets up
 * DashboardActivity. It then has the device advertise, clicks one dashboard button and advances
 * main-looper time in 100 ms steps. Finally it returns the database of whoever is signed in. The
 * tests then check stored rows, dashboard panel text, the manager's lists and the broadcasts the
 * service sent.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.gatt.BleReceivedService;
import standin.ble.GattDeviceStandIn;
import standin.ble.MeasurementDeviceStandIn;
import standin.ble.UC421ScaleStandIn;
import standin.ble.UW302TrackerStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.ble.GattDeviceStandIn.concat;
import static standin.ble.GattDeviceStandIn.dateTime;
import static standin.ble.GattDeviceStandIn.sfloat;

/** The Bluetooth measurements: from the device stand-in's bytes to the stored reading. */
@RunWith(RobolectricTestRunner.class)
public class BleMeasurementJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by measure(); panel() reads from it, so panel() only works after measure() has been
     * called.
     */
    private DashboardActivity dashboard;
    /**
     * Kept so stopService can destroy it; it stays null when a test fails before measure() runs.
     */
    private ServiceController<BleReceivedService> service;

    @Before
    public void signedInAsGuest() {
        // Every test starts as the guest; storedReadingsAreReadIntoTheSignedInUsersDatabase signs
        // in again as a named user.
        signIn("Guest");
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    private void signIn(String user) {
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", user)
                .putString("login_email", user + "@example.com").commit();
        // The guest uses the default DataBase(ctx), so only named users get a profile row in their
        // own database.
        if (!user.equals("Guest")) {
            RegistrationInfoBean profile = new RegistrationInfoBean();
            profile.setUserName(user);
            profile.setUserEmail(user + "@example.com");
            new DataBase(ctx, user).entryRegisterInfo(profile);
        }
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
    }

    /** The dashboard finds the advertising device; a tap on "take measurement" or "read stored data" runs the job. */
    private DataBase measure(GattDeviceStandIn device, int button, long seconds) {
        service = Robolectric.buildService(BleReceivedService.class).create();
        dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        device.advertise();
        dashboard.findViewById(button).performClick();
        // seconds × 10 steps of 100 ms give that many seconds of looper time; a value of 0
        // advances nothing and leaves waiting to the caller.
        for (long t = 0; t < seconds * 10; t++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The user name is read back here, so a sign-in done during the test decides the database.
        // A missing name gives DataBase(ctx, "") rather than the guest database.
        String user = ctx.getSharedPreferences("ANDMEDICAL", 0).getString("login_username", "");
        return user.equals("Guest") ? new DataBase(ctx) : new DataBase(ctx, user);
    }

    private String panel(int id) {
        // Each dashboard panel holds a dash_value text view, which is found inside that panel.
        return ((TextView) dashboard.findViewById(id).findViewById(R.id.dash_value)).getText().toString();
    }

    @Test
    public void bloodPressureReadingIsStoredAndShown() {
        MeasurementDeviceStandIn.BloodPressureMonitor monitor = new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:31", "UA-651BLE");
        // Only systolic, diastolic, pulse and the time are checked afterwards; the third number is
        // not asserted.
        monitor.reading(false, 128, 84, 99, dateTime(2026, 12, 1, 7, 5, 0), 71);
        Lifetrack_infobean r = measure(monitor, R.id.detected_take_measurement_layout, 1).getbpDetails().get(0);
        assertEquals("128/84/71", r.getSystolic() + "/" + r.getDiastolic() + "/" + r.getPulse());
        assertEquals("2026-12-01 07:05", r.getDate() + " " + r.getTime());
        // The job leaves the monitor's clock field set.
        assertNotNull(monitor.clock);
        assertTrue(panel(R.id.panel_bp), panel(R.id.panel_bp).startsWith("128/84"));
        assertEquals(1, ((AndMedical_App_Global) ctx).getMeasuDataManager().getBpDataList().size());
    }

    @Test
    public void weightReadingIsStoredAndShown() {
        MeasurementDeviceStandIn.WeightScale scale = new MeasurementDeviceStandIn.WeightScale("00:00:5E:00:53:32", "UC-352BLE");
        scale.reading(false, 72.4, dateTime(2026, 12, 2, 6, 30, 0));
        Lifetrack_infobean r = measure(scale, R.id.detected_take_measurement_layout, 1).getAllWeightDetails().get(0);
        assertEquals("72.4 kg", r.getWeight() + " " + r.getWeightUnit());
        assertEquals("72.4 kg", panel(R.id.panel_ws));
    }

    @Test
    public void weightReadingWithoutDeviceTimeIsDatedToday() {
        MeasurementDeviceStandIn.WeightScale scale = new MeasurementDeviceStandIn.WeightScale("00:00:5E:00:53:38", "UC-352BLE");
        scale.reading(false, 72.4, null);
        Lifetrack_infobean r = measure(scale, R.id.detected_take_measurement_layout, 1).getAllWeightDetails().get(0);
        // With no time from the device, the stored date is today's date in yyyy-MM-dd form,
        // formatted in the US locale.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), r.getDate());
    }

    @Test
    public void temperatureIsStoredAndShown() {
        MeasurementDeviceStandIn.Thermometer thermometer = new MeasurementDeviceStandIn.Thermometer("00:00:5E:00:53:33", "UT-201BLE");
        thermometer.reading(false, 36.8, dateTime(2026, 12, 3, 21, 0, 0));
        Lifetrack_infobean r = measure(thermometer, R.id.detected_take_measurement_layout, 1).getAllThermometerDetails().get(0);
        assertEquals("36.8", r.getThermometerValue());
        assertEquals("c", r.getThermometerUnit());
        // The panel shows Fahrenheit: 36.8 × 9 / 5 + 32 = 98.24, shown with one decimal.
        assertEquals("98.2 °F", panel(R.id.panel_th));
    }

    @Test
    public void bodyCompositionFromTheUC421AfterConsentAndStepOn() {
        // User slot 2 is registered before the measurement for user 2 arrives.
        Lifetrack_infobean slot = new Lifetrack_infobean();
        slot.setUC421_usernumber(2);
        new DataBase(ctx).uc421UserEntry(slot, "");
        UC421ScaleStandIn scale = new UC421ScaleStandIn("00:00:5E:00:53:34").measurement(dateTime(2026, 12, 4, 7, 0, 0),
                2, 65.0, 22.5, 170, 23.5, 1428, 50.0, 40.0, 500, 2.5, 55.5, 9.5, 40);
        // This job is given six seconds of looper time, while the other jobs get one.
        Lifetrack_infobean r = measure(scale, R.id.detected_take_measurement_layout, 6).getAllWeightDetails().get(0);
        assertArrayEquals(new byte[]{0x02, 0x02, 0x00, 0x00}, scale.consent);
        // The stored values follow the measurement's arguments: 65.0 kg, BMI 22.5, fat 23.5,
        // muscle 50.0, bone 2.5 and body age 40.
        assertEquals("65.0/22.5/23.5/50.0/2.5/40", r.getWeight() + "/" + r.getBmi() + "/" + r.getBody_fat_percentage()
                + "/" + r.getMuscle_mass() + "/" + r.getBone_mass() + "/" + r.getBody_age());
        List<Integer> steps = new ArrayList<>();
        // Collects the status extra of each UC421 status broadcast in the order sent; -1 would
        // mark one without a status.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BleReceivedService.UC421_MEASUREMENT_STATUS.equals(i.getStringExtra(BleReceivedService.EXTRA_TYPE))) {
                steps.add(i.getIntExtra(BleReceivedService.EXTRA_STATUS, -1));
            }
        }
        // Statuses 0, 1, 2 and 4 are sent in order, and status 3 never is.
        assertEquals("[0, 1, 2, 4]", steps.toString());
        assertEquals(1, ((AndMedical_App_Global) ctx).getMeasuDataManager().getBcaDataList().size());
    }

    @Test
    public void storedReadingsAreReadIntoTheSignedInUsersDatabase() {
        // Signs in a named user, so the readings must go to that user's database and not the
        // guest's.
        signIn("Alice");
        MeasurementDeviceStandIn.BloodPressureMonitor monitor = new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:35", "UA-651BLE");
        monitor.reading(false, 118, 76, 90, dateTime(2026, 11, 30, 7, 0, 0), 60)
                .reading(false, 124, 80, 95, dateTime(2026, 12, 1, 7, 0, 0), 62);
        // Uses the read-stored-data button instead of take-measurement.
        List<Lifetrack_infobean> rows = measure(monitor, R.id.detected_read_stored_data_layout, 1).getbpDetails();
        assertEquals(2, rows.size());
        // Rows come back oldest first, so index 1 is the second reading.
        assertEquals("124", rows.get(1).getSystolic());
        // The guest database stays empty.
        assertEquals(0, new DataBase(ctx).getbpDetails().size());
    }

    @Test
    public void storedReadingWithAStatusThenOneWithoutAreBothStored() {
        MeasurementDeviceStandIn.BloodPressureMonitor monitor = new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:37", "UA-651BLE");
        // A record built from raw parts, which carries a status field at the end; the plain
        // reading() form follows it.
        monitor.reading(concat(new byte[]{0x16}, sfloat(140), sfloat(90), sfloat(107), dateTime(2026, 11, 29, 7, 0, 0), sfloat(88), new byte[]{0x04, 0x00}));
        monitor.reading(false, 120, 78, 92, dateTime(2026, 11, 30, 7, 0, 0), 64);
        List<Lifetrack_infobean> rows = measure(monitor, R.id.detected_read_stored_data_layout, 1).getbpDetails();
        assertEquals(2, rows.size());
        // Both records are stored in the order they were sent.
        assertEquals("140/120", rows.get(0).getSystolic() + "/" + rows.get(1).getSystolic());
    }

    @Test
    public void trackerActivityIsDownloadedIntoDays() {
        // Each array holds a time as year, month, day, hour and minute, followed by a step count
        // and one more value. The first two share a day, so that day's steps add up to 120 + 80 =
        // 200.
        UW302TrackerStandIn tracker = new UW302TrackerStandIn("00:00:5E:00:53:36")
                .activity(new int[]{2026, 12, 5, 9, 0, 120, 6}, new int[]{2026, 12, 5, 10, 0, 80, 4}, new int[]{2026, 12, 6, 9, 0, 50, 2});
        // Zero seconds here, so measure() only starts the job; the loop below does the waiting.
        DataBase db = measure(tracker, R.id.detected_take_measurement_layout, 0);
        // The download finishes off the main thread, so this loop sleeps in real time and advances
        // the looper for at most 60 rounds, about six seconds, until rows appear.
        for (int i = 0; i < 60 && db.getAllActivityDetails().isEmpty(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        List<String> progress = new ArrayList<>();
        // Progress is read from the "remainPkt" string in each broadcast's value bundle.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            Bundle b = i.getBundleExtra(BleReceivedService.EXTRA_VALUE);
            if (b != null && b.containsKey("remainPkt")) progress.add(b.getString("remainPkt"));
        }
        assertEquals("[0.00 %, 50.00 %]", progress.toString());
        List<Lifetrack_infobean> days = db.getAllActivityDetails();
        assertEquals(2, days.size());
        assertEquals("2026-12-05 200", days.get(0).getDate() + " " + days.get(0).getSteps());
        assertEquals("2026-12-06 50", days.get(1).getDate() + " " + days.get(1).getSteps());
        // The panel shows the latest day's 50 steps.
        assertEquals("50 " + dashboard.getString(R.string.unit_steps), panel(R.id.panel_am));
    }
}
