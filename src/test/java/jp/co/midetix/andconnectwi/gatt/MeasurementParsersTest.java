/*
 * Feeds hand-built characteristic values into each measurement parser and checks the Bundle it
 * returns: units chosen by flag bits, fixed-point scaling, optional time stamps and fields, and
 * the UC-421 body composition values. Values are assembled with the sfloat, u16, float32, dateTime
 * and concat byte helpers. Each parser is given the characteristic, a GATT object for a fixed
 * device address, and the same bytes wrapped in a Value.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Calendar;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.ble.GattDeviceStandIn.concat;
import static standin.ble.GattDeviceStandIn.dateTime;
import static standin.ble.GattDeviceStandIn.float32;
import static standin.ble.GattDeviceStandIn.sfloat;
import static standin.ble.GattDeviceStandIn.u16;

/** Unit and flag rules of the measurement parsers. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementParsersTest {
    /**
     * One fixed time stamp, reused by the cases that set a time-stamp flag, so year, month, day,
     * hours and seconds read back as 2024, 3, 9, 7 and 30.
     */
    private static final byte[] TIME = dateTime(2024, 3, 9, 7, 5, 30);

    private static BluetoothGatt gatt() {
        // The GATT object is created directly for a fixed address, without connecting.
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:5E:00:53:10");
        return ShadowBluetoothGatt.newInstance(d);
    }

    private static BluetoothGattCharacteristic ch(UUID uuid, byte[] v) {
        // Properties and permissions are left at 0; the tests set only the UUID and value.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, 0, 0);
        c.setValue(v);
        return c;
    }

    private static Bundle bp(byte[] v) {
        return BloodPressureMeasurement.readCharacteristic(ch(ADGattUUID.BloodPressureMeasurement, v), gatt(), new BleReceivedService.Value(v));
    }

    @Test
    public void bloodPressureUnitTimePulseAndIrregularBeat() {
        // Flags 0x16 set bits 1, 2 and 4: mmHg units with bit 0 clear, a time stamp, a pulse rate,
        // and a measurement status whose bit 2 (0x04) is read as an irregular pulse.
        Bundle b = bp(concat(new byte[]{0x16}, sfloat(128), sfloat(84), sfloat(99), TIME, sfloat(71), new byte[]{0x04, 0}));
        assertEquals("mmHg", b.getString("unit"));
        assertEquals(128f, b.getFloat("systolic"), 0);
        assertEquals(84f, b.getFloat("diastolic"), 0);
        assertEquals(71f, b.getFloat("pulseRate"), 0);
        assertEquals(2024, b.getInt("year"));
        assertEquals(30, b.getInt("seconds"));
        assertEquals(1, b.getInt("irregularPulseDetection"));

        // Flags 0x05 set bit 0 for kPa and bit 2 for pulse, with no time stamp or status. The year
        // then comes from the current calendar and no irregular-pulse key is written. SFLOAT holds
        // 17.1 only approximately, hence the tolerance.
        b = bp(concat(new byte[]{0x05}, sfloat(17.1), sfloat(11.2), sfloat(13.2), sfloat(64)));
        assertEquals("kPa", b.getString("unit"));
        assertEquals(17.1f, b.getFloat("systolic"), 0.001);
        assertEquals(64f, b.getFloat("pulseRate"), 0);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), b.getInt("year"));
        assertFalse(b.containsKey("irregularPulseDetection"));
    }

    private static Bundle weight(byte[] v) {
        return WeightMeasurement.readCharacteristic(ch(ADGattUUID.WeightScaleMeasurement, v), gatt(), new BleReceivedService.Value(v));
    }

    @Test
    public void weightKgAndLbSteps() {
        // Flags 0x02 mean kilograms with a time stamp; the raw 13000 becomes 65.0 kg at 0.005 kg
        // per step.
        Bundle b = weight(concat(new byte[]{0x02}, u16(13000), TIME));
        assertEquals("kg", b.getString("unit"));
        assertEquals(65.0, b.getDouble("weight"), 0.001);
        assertEquals(9, b.getInt("day"));

        // Flags 0x01 mean pounds without a time stamp; 14330 becomes 143.3 lbs at 0.01 lb per
        // step, and the date falls back to now.
        b = weight(concat(new byte[]{0x01}, u16(14330)));
        assertEquals("lbs", b.getString("unit"));
        assertEquals(143.3, b.getDouble("weight"), 0.001);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), b.getInt("year"));
    }

    @Test
    public void customWeightTenthsInEitherUnit() {
        // Flags 0x03 mean pounds with a time stamp. This parser scales by tenths in either unit,
        // so 705 becomes 70.5.
        byte[] v = concat(new byte[]{0x03}, u16(705), TIME);
        Bundle b = AndCustomWeightScaleMeasurement.readCharacteristic(ch(ADGattUUID.AndCustomWeightScaleMeasurement, v), gatt(), new BleReceivedService.Value(v));
        assertEquals("lbs", b.getString("unit"));
        assertEquals(70.5, b.getDouble("weight"), 0.001);
        assertEquals(7, b.getInt("hours"));
    }

    private static Bundle temp(byte[] v) {
        return ThermometerMeasurement.readCharacteristic(ch(ADGattUUID.TemperatureMeasurement, v), gatt(), new BleReceivedService.Value(v));
    }

    @Test
    public void temperatureCelsiusFahrenheitAndType() {
        // Flags 0x06 mean Celsius with bit 0 clear, plus a time stamp and a temperature type byte,
        // here 2.
        Bundle b = temp(concat(new byte[]{0x06}, float32(36.6), TIME, new byte[]{2}));
        assertEquals("c", b.getString("temperatureUnit"));
        assertEquals(36.6f, b.getFloat("temperatureValue"), 0.001);
        assertEquals(3, b.getInt("month"));
        assertEquals(2, b.getInt("temperatureType"));

        // Flags 0x01 mean Fahrenheit with neither time stamp nor type, and the year comes from the
        // current calendar.
        b = temp(concat(new byte[]{0x01}, float32(98.2)));
        assertEquals("f", b.getString("temperatureUnit"));
        assertEquals(98.2f, b.getFloat("temperatureValue"), 0.001);
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), b.getInt("year"));
    }

    private static Bundle uc421(UUID uuid, byte[] v) {
        return UC421BcaValues.readCharacteristic(ch(uuid, v), gatt(), new BleReceivedService.Value(v));
    }

    @Test
    public void uc421WeightBodyCompositionAndExtra() {
        // Flags 0x0E mean kilograms with a time stamp, a user id byte and a BMI and height pair.
        // BMI 225 reads in tenths as 22.5, and height 1700 as 1.7 m.
        Bundle b = uc421(ADGattUUID.WeightScaleMeasurement, concat(new byte[]{0x0E}, u16(13000), TIME, new byte[]{1}, u16(225), u16(1700)));
        assertEquals("kg", b.getString("unit"));
        assertEquals(65.0, b.getDouble("weight"), 0.001);
        assertEquals(1, b.getInt("bca_userid"));
        assertEquals(22.5, b.getDouble("bca_bmi"), 0.001);
        // A BMI of 65535 is not used as sent; the parser rebuilds it from weight and height: 65.0
        // / (1.7 × 1.7) ≈ 22.49.
        b = uc421(ADGattUUID.WeightScaleMeasurement, concat(new byte[]{0x0E}, u16(13000), TIME, new byte[]{1}, u16(65535), u16(1700)));
        assertEquals(65.0 / (1.7 * 1.7), b.getDouble("bca_bmi"), 0.01);
        // Flags 0x0F switch to pounds: 35000 at 0.01 lb is 350 lbs, and the BMI field is taken as
        // sent.
        b = uc421(ADGattUUID.WeightScaleMeasurement, concat(new byte[]{0x0F}, u16(35000), TIME, new byte[]{1}, u16(225), u16(1700)));
        assertEquals(22.5, b.getDouble("bca_bmi"), 0.001); // 350 lbs is in the pounds range

        // Flags 0x02 give a time stamp, and body fat 235 reads as 23.5 %. After the user byte come
        // basal metabolism, muscle mass, body water mass and impedance, in that order. Muscle
        // 10000 and water 8000 use the 0.005 kg weight step (50.0 and 40.0), and impedance 5000
        // reads in tenths as 500.0.
        b = uc421(ADGattUUID.BodyCompositionMeasurement, concat(u16(0x02), u16(235), TIME, new byte[]{1}, u16(6000), u16(10000), u16(8000), u16(5000)));
        assertEquals(23.5, b.getDouble("body_fat_perc"), 0.001);
        assertEquals(1428.0, b.getDouble("basal_metabolism"), 0.01);
        assertEquals(50.0, b.getDouble("muscle_mass"), 0.01);
        assertEquals(40.0, b.getDouble("body_water_mass"), 0.01);
        assertEquals(500.0, b.getDouble("bca_impedance"), 0.01);

        // Flag 0x04 in the first byte gives a time stamp. Bone mass 250 is in hundredths, water
        // percent 555 in tenths, visceral fat byte 19 in halves (9.5), body age 40 is whole, and
        // body type comes from the last byte, 6.
        b = uc421(ADGattUUID.TanitaCharacteristic, concat(new byte[]{0x04, 0}, u16(250), TIME, u16(555), new byte[]{19, 40, 2, 3, 4, 5, 6}));
        assertEquals(2.5, b.getDouble("bone_mass"), 0.001);
        assertEquals(55.5, b.getDouble("water_percent"), 0.001);
        assertEquals(9.5, b.getDouble("visceral_fat"), 0.001);
        assertEquals(40, b.getInt("body_age"));
        assertEquals(6, b.getInt("body_type"));
    }

    @Test
    public void uc421BodyCompositionAndExtraWithoutTimestamp() {
        // Flags 0x00 drop only the time stamp: the user byte and every later field are still read,
        // now directly after body fat.
        Bundle b = uc421(ADGattUUID.BodyCompositionMeasurement, concat(u16(0x00), u16(235), new byte[]{1}, u16(6000), u16(10000), u16(8000), u16(5000)));
        assertEquals(23.5, b.getDouble("body_fat_perc"), 0.001);
        assertEquals(1428.0, b.getDouble("basal_metabolism"), 0.01);
        assertEquals(500.0, b.getDouble("bca_impedance"), 0.01);

        // Likewise, without the time flag, water percent follows bone mass directly, and the
        // trailing bytes keep their meaning.
        b = uc421(ADGattUUID.TanitaCharacteristic, concat(new byte[]{0x00, 0}, u16(250), u16(555), new byte[]{19, 40, 2, 3, 4, 5, 6}));
        assertEquals(2.5, b.getDouble("bone_mass"), 0.001);
        assertEquals(55.5, b.getDouble("water_percent"), 0.001);
        assertEquals(6, b.getInt("body_type"));
    }
}
