/*
 * Checks with Robolectric that the SAL blood-pressure and weight services turn a device's reading
 * into a broadcast Intent, and that SampleActivity binds the weight service only while it is
 * resumed. Each test first creates a device object under an address and name. It then has a
 * service connect to that address, either directly or through the screen's scan button. The
 * broadcasts are read back from the shadow application by lastBroadcast, which is the only place
 * the reading tests run the main looper, so any assertion on extras must come after it.
 */
package jp.co.midetix.andconnectwi;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import standin.ble.MeasurementDeviceStandIn;
import standin.ble.SalWeightScaleStandIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.ble.GattDeviceStandIn.concat;
import static standin.ble.GattDeviceStandIn.dateTime;
import static standin.ble.GattDeviceStandIn.u16;

/** The SAL blood-pressure and weight services broadcast the reading of their device. */
@RunWith(RobolectricTestRunner.class)
public class SalServicesTest {
    /**
     * The Robolectric application is shared with the services and activities each test builds, so
     * its shadow records their broadcasts and bindings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the main looper dry first, because broadcasts posted there are recorded only once they
     * run. It then scans newest first, so a repeated action yields its latest Intent. When nothing
     * matches, the test fails with the action's name.
     */
    private Intent lastBroadcast(String action) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) if (action.equals(sent.get(i).getAction())) return sent.get(i);
        throw new AssertionError("no broadcast " + action);
    }

    @Test
    public void bloodPressureServiceBroadcastsTheMonitorsReading() {
        new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:21", "UA-651BLE")
                .reading(false, 131, 86, 101, dateTime(2024, 5, 6, 8, 9, 0), 67);
        // setupService creates and starts the service; connecting to the address given to the
        // monitor above is what makes it deliver that reading.
        SALBLEService43_BPmachine service = Robolectric.setupService(SALBLEService43_BPmachine.class);
        service.connectToDevice("00:00:5E:00:53:21");

        Intent bp = lastBroadcast(SALBLEService43_BPmachine.ACTION_DATA_AVAILABLE_BP);
        // The pressures and pulse come back as String extras rather than ints, and the date comes
        // back as yyyy-MM-dd.
        assertEquals("131", bp.getStringExtra("sys"));
        assertEquals("86", bp.getStringExtra("dia"));
        assertEquals("67", bp.getStringExtra("pul"));
        assertEquals("2024-05-06", bp.getStringExtra("date"));
    }

    @Test
    public void sampleScreenConnectsTheWeightServiceToItsScale() {
        new SalWeightScaleStandIn("00:00:5E:00:53:01", "SAL-WS").reading(true, 7150, 2024, 5, 6, 8, 9);
        SALBLEService43_Weight service = Robolectric.setupService(SALBLEService43_Weight.class);
        // Registers this service's binder for the component, so when SampleActivity calls
        // bindService it is handed this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SALBLEService43_Weight.class), service.onBind(new Intent()));
        SampleActivity screen = Robolectric.buildActivity(SampleActivity.class).setup().get();
        screen.findViewById(R.id.scan).performClick();

        Intent weight = lastBroadcast(SALBLEService43_Weight.ACTION_DATA_AVAILABLE_WEIGHT);
        // Unlike the blood-pressure extras, the weight arrives as an int extra holding the raw
        // 7150 that was passed to the scale.
        assertEquals(7150, weight.getIntExtra("state", 0));
        assertEquals("kg", weight.getStringExtra("units"));
        assertEquals("08:09", weight.getStringExtra("time"));
    }

    @Test
    public void sampleScreenIgnoresTapsUntilBoundAndUnbindsWhilePaused() {
        SALBLEService43_Weight service = Robolectric.setupService(SALBLEService43_Weight.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SALBLEService43_Weight.class), service.onBind(new Intent()));
        ActivityController<SampleActivity> screen = Robolectric.buildActivity(SampleActivity.class).create();
        // Both taps come before start, while the screen is not yet bound, and they must not throw.
        screen.get().findViewById(R.id.scan).performClick();
        screen.get().findViewById(R.id.getData).performClick();
        screen.start().resume().pause();
        // Pausing unbinds the one connection; resuming binds again, so exactly one connection is
        // bound afterwards.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        screen.resume();
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void weightServiceReadsTheUnitBitOfTheFlags() {
        // kg (unit bit 0) with time stamp and user id present: flags 0x06
        new SalWeightScaleStandIn("00:00:5E:00:53:02", "SAL-WS").reading(concat(new byte[]{0x06}, u16(7150), u16(2024), new byte[]{5, 6, 8, 9, 0, 1}));
        // This scale is given raw bytes instead of separate fields, so the service's own flag
        // parsing decides the unit.
        Robolectric.setupService(SALBLEService43_Weight.class).connectToDevice("00:00:5E:00:53:02");

        Intent weight = lastBroadcast(SALBLEService43_Weight.ACTION_DATA_AVAILABLE_WEIGHT);
        assertEquals(7150, weight.getIntExtra("state", 0));
        assertEquals("kg", weight.getStringExtra("units"));
    }
}
