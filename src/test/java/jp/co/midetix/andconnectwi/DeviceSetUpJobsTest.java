package jp.co.midetix.andconnectwi;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UnknownFormatConversionException;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.gatt.BleConnectService;
import standin.ble.MeasurementDeviceStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** Device set-up from the device set-up list, as far as the blanked literals of BleConnectService let it run. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetUpJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void scanStopsInTheScanCallbackAtTheBlankedHexFormat() {
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BleConnectService service = Robolectric.setupService(BleConnectService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(ctx, BleConnectService.class), service.onBind(new Intent()));
        DeviceSetUpActivityListDesign list = Robolectric.buildActivity(DeviceSetUpActivityListDesign.class).setup().get();
        ListView rows = list.findViewById(R.id.device_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        InstructionActivity setup = Robolectric.buildActivity(InstructionActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        MeasurementDeviceStandIn monitor = new MeasurementDeviceStandIn.BloodPressureMonitor("00:00:5E:00:53:41", "UA-651BLE");
        // BleConnectService.java:132 logs byte2hex(manufacturer data); its format string is blanked.
        assertThrows(UnknownFormatConversionException.class, () -> monitor.advertise(new byte[]{3, (byte) 0xFF, 0x01, 0x02}));
        assertEquals("bloodpressure", ctx.getSharedPreferences("ANDMEDICAL", 0).getString("deviceSetupMode", ""));
        assertEquals(0, ((ListView) setup.findViewById(android.R.id.list)).getAdapter().getCount());
    }
}
