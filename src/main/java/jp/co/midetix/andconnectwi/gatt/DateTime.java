package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Calendar;

import jp.co.midetix.andconnectwi.base.ADGattService;

/**
 * Builds the value written to a device clock.
 */
public class DateTime extends ADGattService {
    /** Date Time (0x2A08): little-endian year, month, day, hour, minute, second. */
    public static BluetoothGattCharacteristic writeCharacteristic(BluetoothGattCharacteristic characteristic, Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        characteristic.setValue(new byte[]{(byte) (year & 0xff), (byte) (year >> 8),
                (byte) (calendar.get(Calendar.MONTH) + 1), (byte) calendar.get(Calendar.DAY_OF_MONTH),
                (byte) calendar.get(Calendar.HOUR_OF_DAY), (byte) calendar.get(Calendar.MINUTE),
                (byte) calendar.get(Calendar.SECOND)});
        return characteristic;
    }

    /** Current Time (0x2A2B) for the UC-421: the 10-byte layout with the day of the week. */
    public static BluetoothGattCharacteristic writeCharacteristic421(BluetoothGattCharacteristic characteristic, Calendar calendar) {
        return CurrentTimeService.writeCharacteristic(characteristic, calendar);
    }
}
