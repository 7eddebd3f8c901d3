/*
 * Checks the byte layouts of two set-up writes: a gravity value packed into one offset byte inside
 * a 20-byte command, and a clock value in a 7-byte and a 10-byte form. Each case builds a writable
 * characteristic, lets the encoder fill it and compares its whole value array or its first four
 * bytes.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

/** The set-up commands: gravity value encoding and the two clock layouts. */
@RunWith(RobolectricTestRunner.class)
public class SetupCommandsTest {
    private static BluetoothGattCharacteristic characteristic() {
        return new BluetoothGattCharacteristic(ADGattUUID.AndCustomCharacteristic, BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
    }

    @Test
    public void gravityIsThousandthsAbove9744InA20ByteCommand() {
        // 9.800 gives (9.800 - 9.744) × 1000 = 56 in byte 3, and bytes 4 to 19 stay zero.
        byte[] v = AccelerationGravity.convertCommandFromFloatValue(characteristic(), 9.800f).getValue();
        byte[] expected = new byte[20];
        expected[0] = 0x03;
        expected[1] = 0x01;
        expected[2] = 0x13;
        expected[3] = 56;
        assertArrayEquals(expected, v);
        // These are the two ends of the one-byte range: 9.744 maps to 0 and 9.999 maps to 255,
        // written as 0xFF.
        assertArrayEquals(new byte[]{0x03, 0x01, 0x13, 0},
                Arrays.copyOf(AccelerationGravity.convertCommandFromFloatValue(characteristic(), 9.744f).getValue(), 4));
        assertArrayEquals(new byte[]{0x03, 0x01, 0x13, (byte) 0xFF},
                Arrays.copyOf(AccelerationGravity.convertCommandFromFloatValue(characteristic(), 9.999f).getValue(), 4));
    }

    @Test
    public void gravityOutsideTheRangeIsRefused() {
        // The value just below the lower end and the first value past 9.999 both throw instead of
        // wrapping around.
        assertThrows(IllegalArgumentException.class, () -> AccelerationGravity.convertCommandFromFloatValue(characteristic(), 9.743f));
        assertThrows(IllegalArgumentException.class, () -> AccelerationGravity.convertCommandFromFloatValue(characteristic(), 10.0f));
    }

    @Test
    public void dateTimeBytes() {
        Calendar c = new GregorianCalendar(2026, Calendar.DECEMBER, 20, 19, 58, 49); // a Sunday
        // The year is written little-endian, 0x07EA = 7 × 256 + 234 = 2026, and the month is
        // 1-based, so DECEMBER (11) is written as 12.
        assertArrayEquals(new byte[]{(byte) 0xEA, 0x07, 12, 20, 19, 58, 49},
                DateTime.writeCharacteristic(characteristic(), c).getValue());
        // The longer form appends 7 for this day of the week and then two zero bytes.
        assertArrayEquals(new byte[]{(byte) 0xEA, 0x07, 12, 20, 19, 58, 49, 7, 0, 0},
                DateTime.writeCharacteristic421(characteristic(), c).getValue());
    }
}
