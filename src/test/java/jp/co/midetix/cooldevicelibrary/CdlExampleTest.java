/*
 * Runs the library's two entry points from a plain caller activity: a live measurement, and a copy
 * of the monitor's stored readings. Each case prepares the monitor object, starts the library, and
 * builds the started screen from the intent the caller fired. It then presses through the screen's
 * views while runUntil waits on a condition. Finally it checks the screen text, the commands the
 * monitor received and the rows in the measurement_result table. The static helpers are also used
 * by the screens test.
 */
package jp.co.midetix.cooldevicelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.data.database.CdlDatabaseOpenHelper;
import jp.co.midetix.cooldevicelibrary.standin.BpMonitorStandIn;

/**
 * Example start of the library against the monitor stand-in: MainActivity.startCdlActivity runs a
 * measurement; startCdlActivityAndReadStoredData copies the monitor's stored readings.
 */
@RunWith(RobolectricTestRunner.class)
public class CdlExampleTest {
    static Activity start(Intent intent) {
        // Builds and sets up MainActivity from the given intent, because Robolectric only records
        // the caller's start and does not launch the activity.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The app's screen that starts the library (an Activity, as DetectedFragment's host). */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static Intent started(Activity caller) {
        // Pops the next recorded start, so each call sees a later one.
        return shadowOf(caller).getNextStartedActivity();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int rows(Activity a) {
        // Counts every row in the library's result table, and try-with-resources closes the
        // cursor.
        try (Cursor c = new CdlDatabaseOpenHelper(a).getReadableDatabase().rawQuery("SELECT * FROM measurement_result", null)) {
            return c.getCount();
        }
    }

    @Test
    public void measure() {
        BpMonitorStandIn.provideBleService();
        BpMonitorStandIn monitor = new BpMonitorStandIn("UA-651BLE", "00:11:22:33:44:55");
        monitor.knowsEveryUser = true;
        monitor.pressures.add(new float[]{120, 0});
        monitor.pressures.add(new float[]{150, 1});
        // This is the reading the monitor reports when a measurement is started.
        monitor.nextMeasurement = new BpMonitorStandIn.Reading(145, 92, 70, Calendar.getInstance());
        Activity caller = caller();
        MainActivity.startCdlActivity(caller, monitor.device, "taro@example.com", "Taro", true);
        Activity activity = start(started(caller));
        // The start area gets its click listener only once the screen is ready, so the test waits
        // for the listener, with 20000 as the limit, before clicking.
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_start_measurement_start_layout).hasOnClickListeners(), 20000);
        activity.findViewById(R.id.cdl_start_measurement_start_layout).performClick();
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_result_systolic_text_view) != null, 5000);
        // The result screen shows the reported 145/92/70.
        assertEquals("145", text(activity, R.id.cdl_result_systolic_text_view));
        assertEquals("92", text(activity, R.id.cdl_result_diastolic_text_view));
        assertEquals("70", text(activity, R.id.cdl_result_pulse_text_view));
        assertTrue(monitor.oledImage.size() > 0);
        ImageView bar = activity.findViewById(R.id.cdl_result_jnc_bar_image_view);
        // A reading of 145/92 selects the red bar image.
        assertEquals(R.drawable.cdl_jnc_bar_red, shadowOf(bar.getDrawable()).getCreatedFromResId());
        bar.performClick();
        BpMonitorStandIn.runUntil(() -> ShadowDialog.getLatestDialog() != null, 2000);
        TextView high = ShadowDialog.getLatestDialog().findViewById(R.id.cdl_jnc_table_dialog_systolic_text_view_hypertension);
        // The table dialog shows ≥ 140 as the systolic hypertension threshold.
        assertEquals("≥ 140", high.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.cdl_jnc_table_dialog_close).performClick();
        // Take again returns to the start area for a second measurement.
        activity.findViewById(R.id.cdl_result_take_again_view).performClick();
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_start_measurement_start_layout) != null
                && activity.findViewById(R.id.cdl_start_measurement_start_layout).hasOnClickListeners(), 5000);
        activity.findViewById(R.id.cdl_start_measurement_start_layout).performClick();
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_result_done_view) != null, 5000);
        activity.findViewById(R.id.cdl_result_done_view).performClick();
        // Pressing Done ends with the screen finishing.
        BpMonitorStandIn.runUntil(activity::isFinishing, 15000);
        // After the two measurement runs, the test expects exactly two commands with 0x02 as their
        // third byte.
        assertEquals(2, monitor.commands.stream().filter(c -> c[2] == 0x02).count());
        // Both results are saved, giving two rows, and the count is polled rather than read once.
        BpMonitorStandIn.runUntil(() -> rows(activity) == 2, 2000);
    }

    @Test
    public void readStoredData() {
        BpMonitorStandIn.provideBleService();
        BpMonitorStandIn monitor = new BpMonitorStandIn("UB-525BLE", "00:11:22:33:44:66");
        monitor.knowsEveryUser = true;
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MARCH, 3, 7, 30, 0);
        // Stores one reading at 2026-03-03 07:30:00 local time.
        monitor.stored.add(new BpMonitorStandIn.Reading(118, 76, 64, time));
        Activity caller = caller();
        MainActivity.startCdlActivityAndReadStoredData(caller, monitor.device, "hanako@example.com");
        Activity activity = start(started(caller));
        // Nothing is pressed; the screen finishes by itself after the copy.
        BpMonitorStandIn.runUntil(activity::isFinishing, 30000);
        try (Cursor c = new CdlDatabaseOpenHelper(activity).getReadableDatabase().rawQuery(
                "SELECT device_name, user_mail_address, measurement_time, sent_flag FROM measurement_result", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals("UB-525BLE", c.getString(0));
            assertEquals("hanako@example.com", c.getString(1));
            // getInstance left the current milliseconds in time, so they are cleared before
            // comparing with the stored value, which is in seconds.
            time.set(Calendar.MILLISECOND, 0);
            assertEquals(time.getTimeInMillis() / 1000, c.getLong(2));
            // The copied row is stored as unsent.
            assertEquals(0, c.getInt(3));
        }
    }
}
