/*
 * Decodes a Blood Pressure Measurement value received over Bluetooth LE into plain serializable
 * objects, and exposes the UUIDs of the Blood Pressure service and its characteristics.
 * readCharacteristic reads the leading flags byte, then walks its bits from bit 0 upward. It
 * consumes payload fields in that order with one running byte index, so each optional field's
 * offset depends on which lower flags were set. Results go into a BloodPressureItem that holds the
 * unit and pressures directly. The optional time stamp, pulse rate, user id and status parts are
 * nested items, left null when their flag is clear.
 */
package jp.co.midetix.cooldevicelibrary.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import jp.co.midetix.cooldevicelibrary.debug.Debug;

public class BloodPressureService extends BaseService {
    /**
     * The hex strings are Bluetooth SIG 16-bit assigned numbers: 0x1810 is the Blood Pressure
     * service, and the three below are its measurement, intermediate cuff pressure and feature
     * characteristics.
     */
    public static final UUID ServiceUuid = uuidFromShortString("1810");

    public static final UUID BloodPressureMeasurement = uuidFromShortString("2a35");
    public static final UUID IntermediateCuffPressure = uuidFromShortString("2a36");
    public static final UUID BloodPressureFeature = uuidFromShortString("2a49");

    /**
     * Filled once by the static block below, in the order measurement, intermediate cuff pressure,
     * feature; the service UUID itself is not in the list.
     */
    public static final List<UUID> CharacteristicsUuidList = new ArrayList<>();

    static {
        CharacteristicsUuidList.add(BloodPressureMeasurement);
        CharacteristicsUuidList.add(IntermediateCuffPressure);
        CharacteristicsUuidList.add(BloodPressureFeature);
    }


    /**
     * Returns null when the characteristic or its value is null or empty; otherwise returns an
     * item built from the flags byte at offset 0 and the fields it announces. The characteristic's
     * UUID is not checked, so the same measurement layout is applied to whatever is passed in.
     */
    public static BloodPressureItem readCharacteristic(BluetoothGattCharacteristic characteristic) {
        BloodPressureItem item = null;

        if (characteristic != null && characteristic.getValue() != null && characteristic.getValue().length > 0) {
            item = new BloodPressureItem();

            // SFLOAT and UINT16 read 2 bytes (little-endian in the Android API) and UINT8 reads 1,
            // which is why index advances by 2, 1 and 2 after the matching reads below.
            int valueFormat16 = BluetoothGattCharacteristic.FORMAT_SFLOAT;
            int valueFormat2 = BluetoothGattCharacteristic.FORMAT_UINT8;
            int valueFormat3 = BluetoothGattCharacteristic.FORMAT_UINT16;

            int index = 0;

            // Integer.toBinaryString drops leading zeros, so the string is only as long as the
            // highest set flag bit: flags 0x06 give "110". Flags 0 give "0", so the loop still
            // runs once and the pressures are still read.
            String bitString = Integer.toBinaryString(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, index));
            Log.d("SN", "flagString: " + bitString);

            // offset counts down from the string length, and the character at offset-1 is bit
            // (length - offset), so the first pass sees bit 0. Bits must be visited low to high
            // because each optional field follows the lower ones in the payload and index can only
            // grow in that order.
            int offset = bitString.length();

            while (offset > 0) {
                String bitStr = bitString.substring(offset - 1, offset);
                // Bit 0 only selects the unit; the three pressure values are read here whatever
                // its value, at offsets 1, 3 and 5, leaving index at 7.
                if(offset == bitString.length()) {
                    // Flag 0 for Bit 0
                    // Unit
                    if(bitStr.equals("0")) {
                        Log.d("SN", "mmHg");
                        item.setUnit(BloodPressureItem.UNIT_MMHG);
                    }
                    else{
                        Log.d("SN", "kPa");
                        item.setUnit(BloodPressureItem.UNIT_KPA);
                    }

                    // Blood Pressure Measurement, IEEE-11073 16Bit SFloat
                    index += 1;
                    // Each value is decoded twice, once for the log and once for the setter; both
                    // reads use the same index, so they agree.
                    Log.d("SN", "Systolic :" + String.format("%f", characteristic.getFloatValue(valueFormat16, index)));
                    item.setSystolic(characteristic.getFloatValue(valueFormat16, index));

                    index += 2;
                    Log.d("SN", "Diastolic :" + String.format("%f", characteristic.getFloatValue(valueFormat16, index)));
                    item.setDiastolic(characteristic.getFloatValue(valueFormat16, index));

                    index += 2;
                    Log.d("SN", "Mean Arterial Pressure :" + String.format("%f", characteristic.getFloatValue(valueFormat16, index)));
                    item.setMeasArterialPressure(characteristic.getFloatValue(valueFormat16, index));
                    index += 2;
                }
                // Flag 1 for Bit 1
                // Time Stamp
                else if(offset == bitString.length() - 1) {
                    // Bit 1: a 7-byte time stamp at the current index (7 after the pressures):
                    // year in 2 bytes, then month, day, hours, minutes and seconds in 1 byte each,
                    // leaving index at 14.
                    if (bitStr.equals("1")) {
                        TimeStampItem timeStamp = new TimeStampItem();
                        Log.d("SN", "timeStamp 1 ");
                        Log.d("SN", "Y :" + String.format("%04d", characteristic.getIntValue(valueFormat3, index)));
                        timeStamp.setYear(characteristic.getIntValue(valueFormat3, index));
                        index += 2;
                        Log.d("SN", "M :" + String.format("%02d", characteristic.getIntValue(valueFormat2, index)));
                        timeStamp.setMonth(characteristic.getIntValue(valueFormat2, index));
                        index += 1;
                        Log.d("SN", "D :" + String.format("%02d", characteristic.getIntValue(valueFormat2, index)));
                        timeStamp.setDay(characteristic.getIntValue(valueFormat2, index));
                        index += 1;
                        Log.d("SN", "H :" + String.format("%02d", characteristic.getIntValue(valueFormat2, index)));
                        timeStamp.setHours(characteristic.getIntValue(valueFormat2, index));
                        index += 1;
                        Log.d("SN", "M :" + String.format("%02d", characteristic.getIntValue(valueFormat2, index)));
                        timeStamp.setMinutes(characteristic.getIntValue(valueFormat2, index));
                        index += 1;
                        Log.d("SN", "S :" + String.format("%02d", characteristic.getIntValue(valueFormat2, index)));
                        timeStamp.setSeconds(characteristic.getIntValue(valueFormat2, index));
                        index += 1;

                        item.setTimeStamp(timeStamp);
                    }
                }
                // Flag 2 for Bit 2
                // Pulse Rate
                else if(offset == bitString.length() - 2) {
                    // Bit 2: a 2-byte SFLOAT pulse rate. With flags 0x06 it is read at offset 14,
                    // after the time stamp; with flags 0x04 alone it is read at offset 7, because
                    // the time stamp branch did not advance index.
                    if(bitStr.equals("1")) {
                        PulseRateItem pulseRate = new PulseRateItem();
                        Log.d("SN", "Pulse Rate :" + String.format("%f", characteristic.getFloatValue(valueFormat16, index)));
                        pulseRate.setPulseRate(characteristic.getFloatValue(valueFormat16, index));

                        index += 2;
                        item.setPulseRate(pulseRate);
                    }
                }
                // Flag 3 for Bit 3
                // User Id
                else if(offset == bitString.length() - 3) {
                    // Bit 3: a single unsigned byte, so the user id is 0 to 255.
                    if(bitStr.equals("1")) {
                        UserIdItem userId = new UserIdItem();
                        Log.d("SN", "User Id :" + String.format("%02d", characteristic.getIntValue(valueFormat2, index)));
                        userId.setUserId(characteristic.getIntValue(valueFormat2, index));

                        index += 1;
                        item.setUserId(userId);
                    }
                }
                // Flag 4 for Bit 4
                // Measurement Status flag
                else if(offset == bitString.length() - 4) {
                    // Bit 4: a 2-byte status field. Both bytes are copied and logged, but only the
                    // first byte is decoded into the flags below.
                    if(bitStr.equals("1")) {
                        MeasurementStatusFlagItem measurementStatus = new MeasurementStatusFlagItem();

                        // allocate(2) gives a heap buffer, so array() returns its backing bytes in
                        // the order they were put.
                        ByteBuffer b = ByteBuffer.allocate(2);
                        b.put(characteristic.getValue()[index]);
                        b.put(characteristic.getValue()[index + 1]);
                        byte[] result = b.array();
                        Log.d("SN", "MeasurementStatus :" + Debug.parseStringFromByte(result));

                        // Example: status 0x0D (binary 1101) gives body movement, cuff fits,
                        // irregular pulse, and bits 3-4 masked to 0x08, so pulse rate exceeds the
                        // upper limit.
                        byte status = result[0];

                        // Bit 0: body movement
                        byte statusBit0 = (byte) (status & 0x01);
                        if (statusBit0 == 0x01) {
                            measurementStatus.setBodyMovementDetection(MeasurementStatusFlagItem.BODY_MOVEMENT_DURING_MEASUREMENT);
                        } else {
                            measurementStatus.setBodyMovementDetection(MeasurementStatusFlagItem.BODY_MOVEMENT_NO);
                        }

                        // Bit 1: cuff fit
                        byte statusBit1 = (byte) (status & 0x02);
                        if (statusBit1 == 0x02) {
                            measurementStatus.setCuffFitDetection(MeasurementStatusFlagItem.CUFF_TOO_LOOSE);
                        } else {
                            measurementStatus.setCuffFitDetection(MeasurementStatusFlagItem.CUFF_FIT_PROPERLY);
                        }

                        // Bit 2: irregular pulse
                        byte statusBit2 = (byte) (status & 0x04);
                        if (statusBit2 == 0x04) {
                            measurementStatus.setIrregularPulseDetection(MeasurementStatusFlagItem.IRREGULAR_PULSE_DETECTED);
                        } else {
                            measurementStatus.setIrregularPulseDetection(MeasurementStatusFlagItem.IRREGULAR_PULSE_NO);
                        }

                        // Bits 3-4: pulse rate range
                        byte statusBit34 = (byte) (status & 0x18);
                        // The two-bit range is compared masked but unshifted: 0x00 is within
                        // range, 0x08 above the upper limit, 0x10 below the lower limit, and 0x18
                        // falls through to the reserved value. The mask keeps the value positive,
                        // so the byte cast loses nothing.
                        if (statusBit34 == 0x00) {
                            measurementStatus.setPulseRateRangeDetection(MeasurementStatusFlagItem.PULSE_RATE_IS_WITHIN_THE_RANGE);
                        } else if (statusBit34 == 0x08) {
                            measurementStatus.setPulseRateRangeDetection(MeasurementStatusFlagItem.PULSE_RATE_EXCEEDS_UPPER_LIMIT);
                        } else if (statusBit34 == 0x10) {
                            measurementStatus.setPulseRateRangeDetection(MeasurementStatusFlagItem.PULSE_RATE_IS_LESS_THAN_LOWER_LIMIT);
                        } else {
                            measurementStatus.setPulseRateRangeDetection(MeasurementStatusFlagItem.PULSE_RATE_RESERVED_FOR_FUTURE_USE);
                        }

                        // Bit 5: measurement position
                        byte statusBit5 = (byte) (status & 0x20);
                        if (statusBit5 == 0x20) {
                            measurementStatus.setMeasurementPositionDetection(MeasurementStatusFlagItem.MEASUREMENT_POSITION_DETECTION_IMPROPER);
                        } else {
                            measurementStatus.setMeasurementPositionDetection(MeasurementStatusFlagItem.MEASUREMENT_POSITION_DETECTION_PROPER);
                        }

                        // Set only when bit 4 is 1; otherwise the item's status stays null.
                        item.setMeasurementStatusFlag(measurementStatus);
                    }
                }

                // Moves to the next higher bit; bits 5 and above match no branch and are passed
                // over without reading or advancing index.
                offset--;
            }
        }

        // Null only when the guard at the top failed; a non-null item always has its unit and
        // pressures set.
        return item;
    }


    /**
     * One decoded measurement. Time stamp, pulse rate, user id and status stay null when
     * readCharacteristic found their flag clear, so callers must null-check them.
     */
    public static class BloodPressureItem implements Serializable, Cloneable {
        /**
         * Pressures are stored in whatever unit the flags named; no conversion between kPa and
         * mmHg is done.
         */
        private float systolic;
        private float diastolic;
        private float measArterialPressure;
        private TimeStampItem timeStamp;
        private PulseRateItem pulseRate;
        private UserIdItem userId;
        private MeasurementStatusFlagItem measurementStatusFlag;

        /**
         * Values for unit; because a byte field defaults to 0, a new item reports mmHg until
         * setUnit is called.
         */
        public static final byte UNIT_MMHG = 0;
        public static final byte UNIT_KPA = 1;
        private byte unit;

        public byte getUnit() {
            return unit;
        }

        public void setUnit(byte unit) {
            this.unit = unit;
        }

        public float getSystolic() {
            return systolic;
        }

        public void setSystolic(float systolic) {
            this.systolic = systolic;
        }

        public float getDiastolic() {
            return diastolic;
        }

        public void setDiastolic(float diastolic) {
            this.diastolic = diastolic;
        }

        public float getMeasArterialPressure() {
            return measArterialPressure;
        }

        public void setMeasArterialPressure(float measArterialPressure) {
            this.measArterialPressure = measArterialPressure;
        }

        public TimeStampItem getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(TimeStampItem timeStamp) {
            this.timeStamp = timeStamp;
        }

        public PulseRateItem getPulseRate() {
            return pulseRate;
        }

        public void setPulseRate(PulseRateItem pulseRate) {
            this.pulseRate = pulseRate;
        }

        public UserIdItem getUserId() {
            return userId;
        }

        public void setUserId(UserIdItem userId) {
            this.userId = userId;
        }

        public MeasurementStatusFlagItem getMeasurementStatusFlag() {
            return measurementStatusFlag;
        }

        public void setMeasurementStatusFlag(MeasurementStatusFlagItem measurementStatusFlag) {
            this.measurementStatusFlag = measurementStatusFlag;
        }
    }

    /**
     * Calendar fields copied as raw numbers from the time stamp bytes; no range check or calendar
     * validation is applied.
     */
    public static class TimeStampItem implements Serializable {
        private int year;
        private int month;
        private int day;
        private int hours;
        private int minutes;
        private int seconds;

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public int getHours() {
            return hours;
        }

        public void setHours(int hours) {
            this.hours = hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public void setMinutes(int minutes) {
            this.minutes = minutes;
        }

        public int getSeconds() {
            return seconds;
        }

        public void setSeconds(int seconds) {
            this.seconds = seconds;
        }
    }

    /**
     * Pulse rate as decoded from its SFLOAT field, in the same float form as the pressures.
     */
    public static class PulseRateItem implements Serializable {
        private float pulseRate;

        public float getPulseRate() {
            return pulseRate;
        }

        public void setPulseRate(float pulseRate) {
            this.pulseRate = pulseRate;
        }
    }

    /**
     * User id as the raw unsigned byte read from the payload.
     */
    public static class UserIdItem implements Serializable {
        private int userId;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }
    }

    /**
     * Each status field holds one of the byte constants below, stored in an int. In every group 0
     * is the normal case and also the field's default.
     */
    public static class MeasurementStatusFlagItem implements Serializable {
        public static final byte BODY_MOVEMENT_NO = 0;
        public static final byte BODY_MOVEMENT_DURING_MEASUREMENT = 1;

        public static final byte CUFF_FIT_PROPERLY = 0;
        public static final byte CUFF_TOO_LOOSE = 1;

        public static final byte IRREGULAR_PULSE_NO = 0;
        public static final byte IRREGULAR_PULSE_DETECTED = 1;

        public static final byte PULSE_RATE_IS_WITHIN_THE_RANGE = 0;
        public static final byte PULSE_RATE_EXCEEDS_UPPER_LIMIT = 1;
        public static final byte PULSE_RATE_IS_LESS_THAN_LOWER_LIMIT = 2;
        public static final byte PULSE_RATE_RESERVED_FOR_FUTURE_USE = 3;

        public static final byte MEASUREMENT_POSITION_DETECTION_PROPER = 0;
        public static final byte MEASUREMENT_POSITION_DETECTION_IMPROPER = 1;

        private int bodyMovementDetection;
        private int cuffFitDetection;
        private int irregularPulseDetection;
        private int pulseRateRangeDetection;
        private int measurementPositionDetection;

        public int getBodyMovementDetection() {
            return bodyMovementDetection;
        }

        public void setBodyMovementDetection(int bodyMovementDetection) {
            this.bodyMovementDetection = bodyMovementDetection;
        }

        public int getCuffFitDetection() {
            return cuffFitDetection;
        }

        public void setCuffFitDetection(int cuffFitDetection) {
            this.cuffFitDetection = cuffFitDetection;
        }

        public int getIrregularPulseDetection() {
            return irregularPulseDetection;
        }

        public void setIrregularPulseDetection(int irregularPulseDetection) {
            this.irregularPulseDetection = irregularPulseDetection;
        }

        public int getPulseRateRangeDetection() {
            return pulseRateRangeDetection;
        }

        public void setPulseRateRangeDetection(int pulseRateRangeDetection) {
            this.pulseRateRangeDetection = pulseRateRangeDetection;
        }

        public int getMeasurementPositionDetection() {
            return measurementPositionDetection;
        }

        public void setMeasurementPositionDetection(int measurementPositionDetection) {
            this.measurementPositionDetection = measurementPositionDetection;
        }
    }
}
