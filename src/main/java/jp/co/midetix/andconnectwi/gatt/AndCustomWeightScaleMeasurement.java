/*
 * Decodes one weight-scale reading from the received bytes into a Bundle. A flag byte at offset 0
 * is walked from bit 0 upward, and each set bit makes the parser read its field at a running
 * offset, so fields must appear in the bytes in bit order. The bundle gets unit, weight, date and
 * time keys, then the device address and name from the connection.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADGattService;

public class AndCustomWeightScaleMeasurement extends ADGattService{

    /**
     * Returns a new Bundle on each call. Only bits 0 to 3 have branches; bits 4 to 7 are visited
     * but change nothing.
     */
    public static Bundle readCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, BleReceivedService.Value v) {

        Bundle bundle = new Bundle();

        int offset = 0;
        double weight = 0;

        // toBinaryString drops leading zeros, so the string is padded to 8 bits. Index
        // flags.length() is bit 0 and each index to the left is the next higher bit, so every
        // bit of the flag byte is visited.
        String flags = String.format("%8s", Integer.toBinaryString(v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset))).replace(' ', '0');
        for (int i = flags.length(); i > 0; i--) {
            String flag = flags.substring(i - 1, i);

            // Bit 0 is handled first and reads the weight whatever its value, so the weight always
            // sits at offsets 1 and 2 whatever the other flags are.
            if(i==flags.length())
            {
                //[Unit flag] 0 = kg 1 = lbs
                if(flag.equals("0"))
                {
                    bundle.putString("unit", "kg");
                }
                else
                {
                    bundle.putString("unit", "lbs");
                }
                offset = offset + 1;

                //[Weight value]
                weight = v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);

                // The raw uint16 counts steps of about 0.1 in the chosen unit, so a raw 725
                // becomes about 72.5.
                weight = weight * 0.10000000149011612;
                Log.d("SN", "V :" + weight);
                bundle.putDouble("weight", weight);
                // The next optional field starts at offset 3.
                offset = offset + 2;
            }
            else if(i==flags.length()-1)
            {
                // Bit 1 set means a 7-byte time stamp follows: a 2-byte year, then one byte each
                // for month, day, hour, minute and second, which moves the offset 7 further on.
                if(flag.equals("1"))
                {
                    //Year
                    String strYear = String.format("%04d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    Log.d("SN", "Y :" + strYear);
                    bundle.putInt("year", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    offset = offset + 2;

                    //Month
                    String strMonth = String.format("%02d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "M :" + strMonth);
                    bundle.putInt("month" ,v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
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

                }
                else
                {
                    // Without a device time stamp the phone's current local time is used;
                    // Calendar.MONTH counts from 0, so 1 is added to match the 1 to 12 month read
                    // from the device.
                    Calendar mcurrentDateTime = Calendar.getInstance(Locale.getDefault());
                    bundle.putInt("year", mcurrentDateTime.get(Calendar.YEAR));
                    bundle.putInt("month",mcurrentDateTime.get(Calendar.MONTH) + 1);
                    bundle.putInt("day",mcurrentDateTime.get(Calendar.DAY_OF_MONTH));
                    bundle.putInt("hours",mcurrentDateTime.get(Calendar.HOUR_OF_DAY));
                    bundle.putInt("minutes",mcurrentDateTime.get(Calendar.MINUTE));
                    bundle.putInt("seconds",mcurrentDateTime.get(Calendar.SECOND));
                }
            }
            else if(i==flags.length()-2)
            {
                // Bit 2 marks a 1-byte user ID after the time stamp; it is only logged and never
                // put in the bundle, but the offset must still move past it.
                if(flag.equals("1"))
                {
                    String strUserID = String.format("%02d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "ID :" + strUserID);
                    offset = offset + 1;
                }
            }
            else if(i==flags.length()-3)
            {
                // Bit 3 takes no action and reads no bytes.
                if(flag.equals("1"))
                {
                    //Flag is checked but not used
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
