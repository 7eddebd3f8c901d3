/*
 * Decodes one thermometer reading into a Bundle. A flag byte at offset 0 is walked from bit 0
 * upward: bit 0 picks the unit and is followed by the temperature, bit 1 by a time stamp, and bit
 * 2 by a temperature type, each read at a running offset. The device address and name from the
 * connection are added last.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADGattService;

public class ThermometerMeasurement extends ADGattService{
    /**
     * Returns a new Bundle on each call. Trace for flags 0x06: Celsius, the temperature at offsets
     * 1 to 4, the time stamp at 5 to 11, and the type at 12.
     */
    public static Bundle readCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, BleReceivedService.Value v) {
        Bundle bundle = new Bundle();
        int offset = 0;
        float tempValue = 0;

        // toBinaryString drops leading zeros, so index flags.length() is bit 0 and each index to
        // the left is the next higher bit. A marker bit above the flag byte keeps all eight flag
        // bits visited, so the time keys are set even with flags 0 or 1.
        String flags = Integer.toBinaryString(v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset) | 0x100);

        // The string has nine digits; only indexes 9, 8 and 7, that is bits 0 to 2, have branches,
        // so bits 3 to 7 and the marker bit change nothing.
        for (int i = flags.length(); i > 0; i--) {
            String flag = flags.substring(i - 1, i);

            // The temperature is read whatever the unit bit is, so it always starts at offset 1.
            if (i == flags.length()) {
                //[Unit flag] 0 = c 1 = f
                if (flag.equals("0")) {
                    bundle.putString("temperatureUnit", "c");
                    Log.d("SN", "U :c");
                } else {
                    bundle.putString("temperatureUnit", "f");
                    Log.d("SN", "U :f");
                }
                offset = offset + 1;

                // FORMAT_FLOAT decodes four bytes as a 32-bit medical float with a 24-bit mantissa
                // and an 8-bit exponent, hence the offset step of 4.
                tempValue = v.getFloatValue(BluetoothGattCharacteristic.FORMAT_FLOAT, offset);
                Log.d("SN", "V :" + tempValue);
                bundle.putFloat("temperatureValue", tempValue);
                offset = offset + 4;
            } else if (i == flags.length() - 1) {
                // Bit 1 set means a 7-byte time stamp follows: a 2-byte year, then one byte each
                // for month, day, hour, minute and second.
                if (flag.equals("1")) {
                    //Year
                    String strYear = String.format("%04d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    Log.d("SN", "Y :" + strYear);
                    bundle.putInt("year", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    offset = offset + 2;

                    //Month
                    String strMonth = String.format("%02d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "M :" + strMonth);
                    bundle.putInt("month", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Day
                    String strDay = String.format("%02d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "D :" + strDay);
                    bundle.putInt("day", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Hours
                    String strHour = String.format("%02d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "H :" + strHour);
                    bundle.putInt("hours", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Minutes
                    String strMin = String.format("%02d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "M :" + strMin);
                    bundle.putInt("minutes", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Seconds
                    String strSec = String.format("%02d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "S :" + strSec);
                    bundle.putInt("seconds", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                } else {

                    // Without a device time stamp the phone's current local time is used;
                    // Calendar.MONTH counts from 0, so 1 is added to match the month read from the
                    // device.
                    Calendar mcurrentDateTime = Calendar.getInstance(Locale.getDefault());
                    bundle.putInt("year", mcurrentDateTime.get(Calendar.YEAR));
                    bundle.putInt("month",mcurrentDateTime.get(Calendar.MONTH) + 1);
                    bundle.putInt("day",mcurrentDateTime.get(Calendar.DAY_OF_MONTH));
                    bundle.putInt("hours",mcurrentDateTime.get(Calendar.HOUR_OF_DAY));
                    bundle.putInt("minutes",mcurrentDateTime.get(Calendar.MINUTE));
                    bundle.putInt("seconds",mcurrentDateTime.get(Calendar.SECOND));
                }
            }
            else if (i == flags.length() - 2) //Type = Temperature
            {
                // Bit 2 adds a 1-byte temperature type stored as an int; when the bit is clear, no
                // temperatureType key is set.
                if (flag.equals("1")) {
                    //Temperature Type
                    int type = v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset);
                    bundle.putInt("temperatureType", type);
                    Log.d("SN", "ID :" + type);
                    offset++;
                }
            }
        }

        //Bluetooth ID
        String strMacAddress = gatt.getDevice().getAddress();
        String strDeviceName = gatt.getDevice().getName();
        // Address and name come from the connected device rather than from the received bytes.
        bundle.putString("bluetoothid", strMacAddress);
        bundle.putString("modelName", strDeviceName);

        return bundle;
    }
}
