package jp.co.midetix.andconnectwi.base;

import java.util.UUID;

/**
 * Base of the GATT measurement classes. Their helpers are static; this holds the 16-bit UUID form
 * that the Bluetooth base UUID expands.
 */
public class ADGattService {
    public static UUID uuidFromShortString(String uuid) {
        return UUID.fromString(String.format("0000%s-0000-1000-8000-00805f9b34fb", uuid));
    }
}
