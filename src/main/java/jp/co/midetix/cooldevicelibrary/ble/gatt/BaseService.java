package jp.co.midetix.cooldevicelibrary.ble.gatt;

import java.util.UUID;

/**
 * Base of the GATT service descriptions. Holds the Generic Attribute service (0x1801) with
 * Service Changed and the Client Characteristic Configuration descriptor.
 */
public class BaseService {
    public static final UUID ServiceUuid = uuidFromShortString("1801");
    public static final UUID ServiceChanged = uuidFromShortString("2a05");
    public static final UUID ClientCharacteristicConfiguration = uuidFromShortString("2902");

    /** 16-bit SIG UUID ("2a35") to its full form on the Bluetooth base UUID. */
    public static UUID uuidFromShortString(String shortUuid) {
        return UUID.fromString("0000" + shortUuid + "-0000-1000-8000-00805f9b34fb");
    }
}
