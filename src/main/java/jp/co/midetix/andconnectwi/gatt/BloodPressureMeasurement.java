/*
 * Decodes a blood-pressure measurement into a Bundle from a flag byte followed by optional fields.
 * The flag bits are visited from bit 0 upward, and each set bit makes the parser read its field at
 * a running offset, so the field order in the bytes must match the bit order. readCharacteristic
 * reads from a received value object and adds the device address and name from the connection.
 * readCharacteristicHelper reads the characteristic's own bytes and takes the name as a parameter.
 * Both put the same measurement keys.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import jp.co.midetix.andconnectwi.base.ADGattService;
import jp.co.midetix.andconnectwi.utilities.Debug;

public class BloodPressureMeasurement extends ADGattService {
    /**
     * Returns a new Bundle on each call. Trace for flags 0x16 (bits 1, 2 and 4): the pressures are
     * at offsets 1, 3 and 5, the time stamp at 7 to 13 and the pulse rate at 14. Bit 3 is clear,
     * so no user ID byte comes between, and the status bytes are at 16 and 17.
     */
    public static Bundle readCharacteristic(BluetoothGattCharacteristic characteristic, BluetoothGatt gatt, BleReceivedService.Value v) {
        Debug debug = new Debug();
        debug.logD("Called readCharacteristic BP");
        Bundle bundle = new Bundle();
        // offset points at the next unread byte; each branch advances it by the size of what it
        // consumed, whether or not the value is kept.
        int offset = 0;

        // The flag byte is kept as all 8 binary digits, so index flags.length() is bit 0 and each
        // index to the left is the next higher bit. Every bit is visited, so a clear bit 1 still
        // takes its else branch. For example, flags 0x01 gives "00000001", and the bundle gets
        // phone time keys and no irregularPulseDetection.
        String flags = Integer.toBinaryString(0x100 | v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset)).substring(1);

        // Only bits 0 to 4 have branches; bits 5 to 7 are visited but read nothing.
        for (int i = flags.length(); i > 0; i--) {
            String flag = flags.substring(i - 1, i);
            // Bit 0 only selects the unit; the three pressure values are always read, so they
            // always occupy offsets 1 to 6.
            if(i==flags.length()) {
                //[Unit flag] 0 = mmhg 1 = kpa
                if (flag.equals("0")) {
                    Log.d("SN", "mmHg");
                    bundle.putString("unit", "mmHg");
                } else {
                    Log.d("SN", "kPa");
                    bundle.putString("unit", "kPa");
                }
                offset = offset + 1;

                //Measurement values
                String bloodPressure = String.format("%f", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                Log.d("SN", "Systolic :" + bloodPressure);
                bundle.putFloat("systolic", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                offset = offset + 2;

                bloodPressure = String.format("%f", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                Log.d("SN", "Diastolic :" + bloodPressure);
                bundle.putFloat("diastolic", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                offset = offset + 2;

                bloodPressure = String.format("%f", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                Log.d("SN", "Mean Arterial Pressure :" + bloodPressure);
                bundle.putFloat("measArterialPressure", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                // After the three pressures the offset is 7.
                offset = offset + 2;
            } else if (i == flags.length() - 1){
                // Bit 1 set means a 7-byte time stamp follows: a 2-byte year, then month, day,
                // hour, minute and second as one byte each.
                if (flag.equals("1")){
                    //Year
                    String strYear = String.format("%04d", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    Log.d("SN", "Y :" + strYear);
                    bundle.putInt("year", v.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    // The year takes two bytes, read as an unsigned 16-bit value.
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
                } else {
                    // Without a device time stamp the phone's local date, hour and minute are
                    // used; Calendar.MONTH counts from 0, hence the +1 to match the 1 to 12 month
                    // from the device.
                    Calendar calendarPhone = Calendar.getInstance(Locale.getDefault());
                    Log.d("SN", "PhoneY : " + calendarPhone.get(Calendar.YEAR));
                    bundle.putInt("year", calendarPhone.get(Calendar.YEAR));
                    Log.d("SN", "PhoneM : " + (calendarPhone.get(Calendar.MONTH)+1));
                    bundle.putInt("month", calendarPhone.get(Calendar.MONTH)+1);
                    Log.d("SN", "PhoneD : " + calendarPhone.get(Calendar.DATE));
                    bundle.putInt("day", calendarPhone.get(Calendar.DATE));

                    Log.d("SN", "Phone h : " + calendarPhone.get(Calendar.HOUR_OF_DAY));
                    bundle.putInt("hours", calendarPhone.get(Calendar.HOUR_OF_DAY));
                    Log.d("SN", "Phone m : " + calendarPhone.get(Calendar.MINUTE));
                    bundle.putInt("minutes", calendarPhone.get(Calendar.MINUTE));
                    // The seconds key is filled with a random whole number from 0 to 59.
                    Random rndm = new Random();
                    int value = rndm.nextInt(60);

                    Log.d("SN", "Phone s0 : " + value);
                    bundle.putInt("seconds", value);

                }
            } else if (i == flags.length() - 2) {
                // Bit 2 adds a 2-byte SFLOAT pulse rate; when the bit is clear, no pulseRate key
                // is set.
                if (flag.equals("1")) {
                    String pulseRate = String.format("%f", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                    Log.d("SN", "Pulse Rate :" + pulseRate);
                    bundle.putFloat("pulseRate", v.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                    offset = offset + 2;
                }
            } else if (i == flags.length() - 3) {
                // Bit 3 marks a 1-byte user ID, which is not read but must be stepped over so the
                // status bytes are found at the right offset.
                if (flag.equals("1")) {
                    //Skip User ID
                    offset = offset + 1;
                }
            } else if (i == flags.length() - 4) {
                //Check Measurement Status flag.
                if (flag.equals("1")) {
                    //value 2byte;
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    // Bit 4 is a 2-byte status field of this reading. Only the first byte is inspected.
                    buffer.put(v.getValue()[offset]);
                    buffer.put(v.getValue()[offset + 1]);
                    // array() returns the two copied bytes in received order, so index 0 is the
                    // byte at offset.
                    byte[] statusFlagBytes = buffer.array();
                    debug.logD("Measurment status flag :" + debug.logByteString(statusFlagBytes));

                    // Bits of the status byte: 0x01 body movement, 0x02 cuff fit, 0x04 irregular
                    // pulse, 0x18 pulse range, 0x20 position. Only 0x04 reaches the bundle; the
                    // rest are only logged.
                    if ((byte) (statusFlagBytes[0] & 0x01) == 0x01) {
                        debug.logD("Body Movement Detected");
                    } else {
                        debug.logD("Body Movement Not Detected");
                    }
                    if ((byte) (statusFlagBytes[0] & 0x02) == 0x02) {
                        debug.logD("Cuff fit error");
                    } else {
                        debug.logD("Cuff fit no error");
                    }

                    // irregularPulseDetection is set, as 1 or 0, only when bit 4 of the flags is
                    // set; without a status field the key is absent.
                    if ((byte) (statusFlagBytes[0] & 0x04) == 0x04) {
                        debug.logD("IHB detected");
                        bundle.putInt("irregularPulseDetection", 1);
                    } else {
                        debug.logD("IHB not detected");
                        bundle.putInt("irregularPulseDetection", 0);
                    }

                    // The two bits under 0x18 form one field: 0x00 means in range, 0x08 over, 0x10
                    // under, and 0x18 reserved. A status byte of 0x0C, for example, gives
                    // irregularPulseDetection 1 and the over-limit message.
                    if ((byte) (statusFlagBytes[0] & 0x18) == 0x00) {
                        debug.logD("Pulse rate is within range");
                    } else if ((byte) (statusFlagBytes[0] & 0x18) == 0x08) {
                        debug.logD("Pulse rate over limit");
                    } else if ((byte) (statusFlagBytes[0] & 0x18) == 0x10) {
                        debug.logD("Pulse range under limit");
                    } else {
                        debug.logD("Pulse rate RFU");
                    }

                    // Bits 0x40 and 0x80 of this byte, and all of the second status byte, are not
                    // tested.
                    if ((byte) (statusFlagBytes[0] & 0x20) == 0x20) {
                        debug.logD("Measurement position is incorrect position");
                    } else {
                        debug.logD("Measurement position is correct position");
                    }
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

    /**
     * Performs the same decoding as readCharacteristic, but the bytes come straight from
     * characteristic. modelName is the given name and is put before parsing, and no bluetoothid
     * key is set. Returns a new Bundle on each call.
     */
    public static Bundle readCharacteristicHelper(BluetoothGattCharacteristic characteristic, String strDeviceName){
        Debug debug = new Debug();
        debug.logD("Called readCharacteristicHelper BP");
        Bundle bundle = new Bundle();
        bundle.putString("modelName", strDeviceName);
        int offset = 0;

        // OR-ing 0x100 forces a ninth digit so that leading zeros survive, and substring(1)
        // removes it again. For example, 0x12 becomes "100010010" and then "00010010", with bit 0
        // last.
        String flags = Integer.toBinaryString(0x100 | characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset)).substring(1);

        // Bits 0 to 4 have branches; bits 5 to 7 are visited but read nothing.
        for (int i = flags.length(); i > 0; i--) {
            String flag = flags.substring(i - 1, i);
            // Bit 0 picks mmHg or kPa, and in either case the systolic, diastolic and mean values
            // follow at offsets 1, 3 and 5.
            if(i==flags.length()) {
                //[Unit flag] 0 = mmhg 1 = kpa
                if (flag.equals("0")) {
                    Log.d("SN", "mmHg");
                    bundle.putString("unit", "mmHg");
                } else {
                    Log.d("SN", "kPa");
                    bundle.putString("unit", "kPa");
                }
                offset = offset + 1;

                //Measurement values
                String bloodPressure = String.format("%f", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                Log.d("SN", "Systolic :" + bloodPressure);
                bundle.putFloat("systolic", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                offset = offset + 2;

                bloodPressure = String.format("%f", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                Log.d("SN", "Diastolic :" + bloodPressure);
                bundle.putFloat("diastolic", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                offset = offset + 2;

                bloodPressure = String.format("%f", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                Log.d("SN", "Mean Arterial Pressure :" + bloodPressure);
                bundle.putFloat("measArterialPressure", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                offset = offset + 2;
            } else if (i == flags.length() - 1){
                // The device time stamp is a year as an unsigned 16-bit value followed by five
                // single bytes, which moves the offset by 7 in all.
                if (flag.equals("1")){
                    //Year
                    String strYear = String.format("%04d", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    Log.d("SN", "Y :" + strYear);
                    bundle.putInt("year", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset));
                    offset = offset + 2;

                    //Month
                    String strMonth = String.format("%02d", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "M :" + strMonth);
                    bundle.putInt("month" ,characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Day
                    String strDay = String.format("%02d", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "D :" + strDay);
                    bundle.putInt("day", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Hours
                    String strHour = String.format("%02d", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "H :" + strHour);
                    bundle.putInt("hours", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Minutes
                    String strMin = String.format("%02d", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "M :" + strMin);
                    bundle.putInt("minutes", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;

                    //Seconds
                    String strSec = String.format("%02d", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    Log.d("SN", "S :" + strSec);
                    bundle.putInt("seconds", characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
                    offset = offset + 1;
                } else {
                    // This is the phone-time fallback, with the month shifted from the 0-based
                    // Calendar value to 1 to 12.
                    Calendar calendarPhone = Calendar.getInstance(Locale.getDefault());
                    Log.d("SN", "PhoneY : " + calendarPhone.get(Calendar.YEAR));
                    bundle.putInt("year", calendarPhone.get(Calendar.YEAR));
                    Log.d("SN", "PhoneM : " + (calendarPhone.get(Calendar.MONTH)+1));
                    bundle.putInt("month", calendarPhone.get(Calendar.MONTH)+1);
                    Log.d("SN", "PhoneD : " + calendarPhone.get(Calendar.DATE));
                    bundle.putInt("day", calendarPhone.get(Calendar.DATE));

                    Log.d("SN", "Phone h : " + calendarPhone.get(Calendar.HOUR_OF_DAY));
                    bundle.putInt("hours", calendarPhone.get(Calendar.HOUR_OF_DAY));
                    Log.d("SN", "Phone m : " + calendarPhone.get(Calendar.MINUTE));
                    bundle.putInt("minutes", calendarPhone.get(Calendar.MINUTE));
                    // Random seconds from 0 to 59, as in readCharacteristic.
                    Random rndm = new Random();
                    int value = rndm.nextInt(60);

                    Log.d("SN", "Phone s0 : " + value);
                    bundle.putInt("seconds", value);

                }
            } else if (i == flags.length() - 2) {
                // The pulse rate follows the time stamp when one is present; when bit 1 is clear
                // it sits right after the pressures, at offset 7.
                if (flag.equals("1")) {
                    String pulseRate = String.format("%f", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                    Log.d("SN", "Pulse Rate :" + pulseRate);
                    bundle.putFloat("pulseRate", characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset));
                    offset = offset + 2;
                }
            } else if (i == flags.length() - 3) {
                // With flags 0x18, for example, the user ID is at offset 7 and the status bytes at
                // 8 and 9, so the skip keeps the status read aligned.
                if (flag.equals("1")) {
                    //Skip User ID
                    offset = offset + 1;
                }
            } else if (i == flags.length() - 4) {
                //Check Measurement Status flag.
                if (flag.equals("1")) {
                    //value 2byte;
                    ByteBuffer buffer = ByteBuffer.allocate(2);
                    // Indexing past the end of the value throws ArrayIndexOutOfBoundsException if
                    // the bytes end before both status bytes.
                    buffer.put(characteristic.getValue()[offset]);
                    buffer.put(characteristic.getValue()[offset + 1]);
                    byte[] statusFlagBytes = buffer.array();
                    debug.logD("Measurment status flag :" + debug.logByteString(statusFlagBytes));

                    if ((byte) (statusFlagBytes[0] & 0x01) == 0x01) {
                        debug.logD("Body Movement Detected");
                    } else {
                        debug.logD("Body Movement Not Detected");
                    }
                    if ((byte) (statusFlagBytes[0] & 0x02) == 0x02) {
                        debug.logD("Cuff fit error");
                    } else {
                        debug.logD("Cuff fit no error");
                    }

                    // Only the 0x04 bit is stored, as irregularPulseDetection 1 or 0.
                    if ((byte) (statusFlagBytes[0] & 0x04) == 0x04) {
                        debug.logD("IHB detected");
                        bundle.putInt("irregularPulseDetection", 1);
                    } else {
                        debug.logD("IHB not detected");
                        bundle.putInt("irregularPulseDetection", 0);
                    }

                    // This uses the same two-bit decoding as readCharacteristic; 0x10 alone means
                    // under limit.
                    if ((byte) (statusFlagBytes[0] & 0x18) == 0x00) {
                        debug.logD("Pulse rate is within range");
                    } else if ((byte) (statusFlagBytes[0] & 0x18) == 0x08) {
                        debug.logD("Pulse rate over limit");
                    } else if ((byte) (statusFlagBytes[0] & 0x18) == 0x10) {
                        debug.logD("Pulse range under limit");
                    } else {
                        debug.logD("Pulse rate RFU");
                    }

                    if ((byte) (statusFlagBytes[0] & 0x20) == 0x20) {
                        debug.logD("Measurement position is incorrect position");
                    } else {
                        debug.logD("Measurement position is correct position");
                    }
                }
            }
        }
        // Unlike readCharacteristic, the returned bundle has no bluetoothid key.
        return bundle;
    }

}
