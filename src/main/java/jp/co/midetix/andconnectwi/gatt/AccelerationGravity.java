/*
 * Validates a gravity value, encodes it as one byte counting thousandths above the lowest allowed
 * value, and writes it into the given characteristic inside a 20-byte command whose other bytes
 * are zero.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.math.BigDecimal;

import jp.co.midetix.andconnectwi.base.ADGattService;

public class AccelerationGravity extends ADGattService {

    static final float MIN_ACCELERATION_GRAVITY_VALUE = (float) 9.744;
    static final float MAX_ACCELERATION_GRAVITY_VALUE = (float) 9.999;

    static BluetoothGattCharacteristic convertCommandFromFloatValue(BluetoothGattCharacteristic characteristic, float accelerationValue) {
        if ((accelerationValue < MIN_ACCELERATION_GRAVITY_VALUE) || (accelerationValue > MAX_ACCELERATION_GRAVITY_VALUE)) {
            throw new IllegalArgumentException("accelerationValue is Illegal Value");
        }
        byte data[] = new byte[20];
        data[0] = 0x03; //command
        data[1] = 0x01; //subcommand
        data[2] = 0x13; //size
        // Building from Float.toString keeps the decimal as printed, so 9.8f scales to exactly
        // 9800 before truncation.
        BigDecimal input = new BigDecimal(Float.toString(accelerationValue));
        BigDecimal min = new BigDecimal(Float.toString(MIN_ACCELERATION_GRAVITY_VALUE));
        BigDecimal thousand = new BigDecimal(1000);

        // For example, 9.8 gives 9800 - 9744 = 56, and 9.999 gives 255, which byteValue turns into
        // -1 but which is still stored as the byte 0xFF.
        int value = input.multiply(thousand).setScale(0, BigDecimal.ROUND_DOWN).subtract(min.multiply(thousand).setScale(0, BigDecimal.ROUND_DOWN)).byteValue();
        data[3] = (byte) value;
        characteristic.setValue(data);
        return characteristic;
    }
}
