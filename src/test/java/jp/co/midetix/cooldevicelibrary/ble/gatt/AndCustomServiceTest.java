/*
 * Checks AndCustomService packet building and reply parsing, and BloodPressureService measurement
 * decoding, by passing fixed byte arrays through a characteristic and comparing the decoded fields
 * with the values that went in.
 */
package jp.co.midetix.cooldevicelibrary.ble.gatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import jp.co.midetix.cooldevicelibrary.standin.BpMonitorStandIn;

/** Packet layouts of the custom service: [len][kind][command][data], little endian. */
@RunWith(RobolectricTestRunner.class)
public class AndCustomServiceTest {
    /**
     * Properties and permissions are 0 because the tests only set and read the value.
     */
    private static BluetoothGattCharacteristic characteristic(byte... value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(AndCustomService.AndCustomCharacteristic1, 0, 0);
        c.setValue(value);
        return c;
    }

    @Test
    public void commandPackets() {
        AndCustomService.DeviceSettingsItem device = new AndCustomService.DeviceSettingsItem();
        device.setCpgEnabled(true);
        device.setMyPositionAngle(300);
        // Length 5 counts the bytes after it: kind 1, command 0x11, CPG flag 1, and angle 300 =
        // 0x012C written low byte first as 0x2C, 0x01.
        assertArrayEquals(new byte[]{5, 1, 0x11, 1, 0x2C, 1}, AndCustomService.createSetDeviceSettingsPacket(device));
        AndCustomService.StandaloneSettingsItem standalone = new AndCustomService.StandaloneSettingsItem();
        standalone.setStandaloneTime((byte) 5);
        standalone.setDisplayOrder((byte) 2);
        assertArrayEquals(new byte[]{4, 1, 0x12, 5, 2}, AndCustomService.createSetStandaloneSettingsPacket(standalone));
        // With no data, the length byte is 2 and covers only kind and command.
        assertArrayEquals(new byte[]{2, 1, 0x02}, AndCustomService.createStartMeasurementCommandPacket());
        byte[] md5 = new byte[16];
        md5[15] = 7;
        // A 16-byte MD5 gives 19 bytes with length 18 and command 23, and its last byte lands
        // last, so it follows the header in order.
        byte[] users = AndCustomService.createReadUsersIndexCommandPacket(md5);
        assertEquals(19, users.length);
        assertEquals(18, users[0]);
        assertEquals(23, users[2]);
        assertEquals(7, users[18]);
        byte[] time = AndCustomService.createSetCurrentTimeCommandPacket();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Only the first five bytes are compared because the rest depends on the clock; the year
        // is written low byte first.
        assertArrayEquals(new byte[]{9, 1, 0x01, (byte) year, (byte) (year >> 8)}, java.util.Arrays.copyOf(time, 5));
    }

    @Test
    public void repliesAndNotificationsAreParsed() {
        // The data bytes 2, 0x68, 1 decode as flags 2 (only the second bit set: CPG off, my
        // position on) and angle 0x0168 = 360.
        AndCustomService.CommandPacketItem reply = AndCustomService.readCharacteristic(characteristic((byte) 5, (byte) 2, (byte) 0x20, (byte) 2, (byte) 0x68, (byte) 1));
        assertEquals(2, reply.getKind());
        AndCustomService.DeviceSettingsItem settings = AndCustomService.readDeviceSettingsFromCommandData(reply.getData());
        assertFalse(settings.isCpgEnabled());
        assertTrue(settings.isMyPositionEnabled());
        assertEquals(360, settings.getMyPositionAngle());
        // 0xFB, 0xFF read low byte first is 0xFFFB, which is -5 as a signed 16-bit value.
        assertEquals(-5, AndCustomService.readCurrentTemperatureFromCommandData(new byte[]{(byte) 0xFB, (byte) 0xFF}));
        // The byte 200 comes back as 200 rather than -56, so the battery level is read unsigned.
        assertEquals(200, AndCustomService.readBatteryInformationFromCommandData(new byte[]{(byte) 200}));
        // Three bytes read low byte first give 0x0004D2 = 1234, returned as 123.4, so the pressure
        // arrives in tenths.
        assertEquals(123.4f, AndCustomService.readPressureFromCommandData(new byte[]{(byte) 0xD2, 4, 0}), 0.001);
        assertEquals((byte) 0xA1, AndCustomService.readUserInformationFromCommandData(new byte[]{(byte) 0xA1}).getUserIndex());
        // The length byte 9 promises more bytes than the two that follow, and such a packet gives
        // null.
        assertNull(AndCustomService.readCharacteristic(characteristic((byte) 9, (byte) 2, (byte) 0x20)));
    }

    @Test
    public void bloodPressureMeasurementIsDecoded() {
        Calendar time = Calendar.getInstance();
        time.set(2026, Calendar.MAY, 6, 8, 9, 10);
        BpMonitorStandIn.Reading r = new BpMonitorStandIn.Reading(128, 81, 66, time);
        // Status 0x05 sets bits 0 and 2, which decode as body movement and irregular pulse.
        r.status = 0x05;
        BloodPressureService.BloodPressureItem item = BloodPressureService.readCharacteristic(
                characteristic(BpMonitorStandIn.bpm(r)));
        assertEquals(128, item.getSystolic(), 0);
        assertEquals(81, item.getDiastolic(), 0);
        assertEquals(66, item.getPulseRate().getPulseRate(), 0);
        assertEquals(2026, item.getTimeStamp().getYear());
        // Calendar.MAY is 4, yet the decoded month is 5, so the timestamp counts months from 1.
        assertEquals(5, item.getTimeStamp().getMonth());
        assertEquals(1, item.getMeasurementStatusFlag().getBodyMovementDetection());
        assertEquals(1, item.getMeasurementStatusFlag().getIrregularPulseDetection());
    }
}
