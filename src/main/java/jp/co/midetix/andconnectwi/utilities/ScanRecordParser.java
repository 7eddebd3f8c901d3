/*
 * Splits a raw Bluetooth LE advertisement into its length-type-data structures and stores the
 * payload of each recognised type in a ScanRecordItem. getParser hands out a stateless instance,
 * parseString walks the byte array once, and the returned item exposes each payload through
 * getters. The hex helpers exist only to log 16-bit service UUIDs while parsing.
 */
package jp.co.midetix.andconnectwi.utilities;

import android.util.Log;

import java.util.Arrays;

public class ScanRecordParser {
    /**
     * These are advertising-data type codes. parseString compares each structure's type byte
     * against some of them, and any type it does not dispatch is stored as unknown.
     */
    private static final byte AD_TYPE_FLAGS = 0x01;
    private static final byte AD_TYPE_16BIT_SERVICE_UUIDS_VARIABLE = 0x02;
    private static final byte AD_TYPE_16BIT_SERVICE_UUIDS = 0x03;
    private static final byte AD_TYPE_32BIT_SERVICE_UUIDS_VARIABLE = 0x04;
    private static final byte AD_TYPE_32BIT_SERVICE_UUIDS = 0x05;
    private static final byte AD_TYPE_128BIT_SERVICE_UUIDS_VARIABLE = 0x06;
    private static final byte AD_TYPE_128BIT_SERVICE_UUIDS = 0x07;
    private static final byte AD_TYPE_SHORTENED_LOCAL_NAME = 0x08;
    private static final byte AD_TYPE_COMPLETE_LOCAL_NAME = 0x09;
    private static final byte AD_TYPE_TX_POWER_LEVEL = 0x0A;
    private static final byte AD_TYPE_CLASS_OF_DEVICE = 0x0D;
    private static final byte AD_TYPE_SIMPLE_PAIRRING_HASH_C = 0x0E;
    private static final byte AD_TYPE_SIMPLE_PAIRRING_RANDOMIZER_R = 0x0F;
    private static final byte AD_TYPE_DEVICE_ID = 0x10;
    private static final byte AD_TYPE_SECURITY_MANAGER_OUT_OF_BAND_FLAGS= 0x11;
    private static final byte AD_TYPE_SLAVE_CONNECTION_INTERVAL_RANGE = 0x12;
    private static final byte AD_TYPE_16BIT_SERVICE_SOLICITATION_UUIDS = 0x14;
    private static final byte AD_TYPE_128BIT_SERVICE_SOLICITATION_UUIDS = 0x15;
    private static final byte AD_TYPE_SERVICE_DATA = 0x16;
    private static final byte AD_TYPE_PUBLIC_TARGET_ADRESS = 0x17;
    private static final byte AD_TYPE_RANDOM_TARGET_ADRESS = 0x18;
    private static final byte AD_TYPE_APPEARANCE = 0x19;
    private static final byte AD_TYPE_ADVERTISING_INTERVAL = 0x1A;
    private static final byte AD_TYPE_LE_BLUETOOTH_DEVICE_ADDRESS = 0x1B;
    private static final byte AD_TYPE_LE_ROLE = 0x1C;
    private static final byte AD_TYPE_SIMPLE_PAIRRING_HASH_C_256 = 0x1D;
    private static final byte AD_TYPE_SIMPLE_PAIRRING_RANDOMIZER_R_256 = 0x1E;
    private static final byte AD_TYPE_32BIT_SERVICE_SOLICITATION_UUIDS = 0x1F;
    private static final byte AD_TYPE_SERVICE_DATA_32BIT_UUID = 0x20;
    private static final byte AD_TYPE_SERVICE_DATA_128BIT_UUID = 0x21;
    private static final byte AD_TYPE_LE_SECURE_CONNECTIONS_CONFIRMATION_VALUE = 0x22;
    private static final byte AD_TYPE_LE_SECURE_CONNECTIONS_RANDOM_VALUE = 0x23;
    private static final byte AD_TYPE_3D_INFORMATION_DATA = 0x3D;
    /**
     * The cast makes 0xFF the byte -1, so it compares equal to a signed type byte read from the
     * record.
     */
    private static final byte AD_TYPE_MANUFACTURER_SPECIFIC_DATA = (byte) 0xFF;

    private ScanRecordParser() {
        // Do nothing
    }

    /**
     * Each call returns a new instance. The parser keeps no fields, so instances are
     * interchangeable.
     */
    public static ScanRecordParser getParser() {
        return new ScanRecordParser();
    }

    /**
     * Each structure is one length byte followed by that many bytes: one type byte, then the
     * payload. When a type occurs more than once, the later occurrence overwrites the earlier one,
     * and all unrecognised types share the single unknown slot.
     */
    public ScanRecordItem parseString(final byte[] arr) {
        final ScanRecordItem item = new ScanRecordItem();

        for (int i = 0; i < arr.length; i++) {
            final byte length = arr[i];

            // Length is a signed byte, so both a zero and any value above 127, which reads as
            // negative, are skipped one byte at a time. The zero padding that often fills the end
            // of a record is consumed this way.
            if (length <= 0) {
                continue;
            }

            // copyOfRange pads with zero bytes when the declared length runs past the end of arr.
            // It cannot throw here, because i + 1 never exceeds arr.length.
            final byte[] dataArr = Arrays.copyOfRange(arr, i + 1, i + 1 + length);
            // Skip over this AD structure; the loop increment moves to the next length byte
            i += length;
            // For example, the bytes 02 01 06 give length 2 and dataArr {01, 06}. The type is 01
            // (flags), the payload is {06}, and i moves to 2 so that the next length byte is read
            // from index 3.
            final byte type = dataArr[0];

            if (type == AD_TYPE_FLAGS) {
                // The payload is the length - 1 bytes after the type byte.
                item.flags = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_16BIT_SERVICE_UUIDS_VARIABLE) {
                item.serviceUuid16bitVariable = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_16BIT_SERVICE_UUIDS) {
                // The UUID bytes are logged in their transmitted order, before they are stored.
                Log.i("ScanRecord", "serviceUuid16bit: " + getLittleEndiannessString(Arrays.copyOfRange(dataArr, 1, length)));
                item.serviceUuid16bit = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_32BIT_SERVICE_UUIDS_VARIABLE) {
                item.serviceUuid32bitVariable = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_32BIT_SERVICE_UUIDS) {
                item.serviceUuid32bit = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_128BIT_SERVICE_UUIDS_VARIABLE) {
                item.serviceUuid128bitVariable = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_128BIT_SERVICE_UUIDS) {
                item.serviceUuid128bit = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_SHORTENED_LOCAL_NAME) {
                item.shortenedLocalName = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_COMPLETE_LOCAL_NAME) {
                item.completeLocalName = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_TX_POWER_LEVEL) {
                item.txPowerLevel = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_MANUFACTURER_SPECIFIC_DATA) {
                item.manufacturerSpecificData = Arrays.copyOfRange(dataArr, 1, length);
            } else if (type == AD_TYPE_APPEARANCE) {
                item.appearance = Arrays.copyOfRange(dataArr, 1, length);
            } else {
                item.unknown = Arrays.copyOfRange(dataArr, 1, length);
            }
        }
        return item;
    }

    /**
     * Concatenates two uppercase hex digits per byte in array order, with no reordering. For
     * example, {0x0F, 0x18} gives "0F18". The & 0xFF keeps negative bytes within 0 to 255 for
     * intToHex2.
     */
    private String getLittleEndiannessString(byte[] data) {
        String tmpStr = "";
        for (int i = 0; i < data.length; i++) {
            tmpStr += intToHex2(data[i] & 0xFF);
        }
        return tmpStr;
    }

    private String intToHex2(int i) {
        // Takes the high nibble and the low nibble as hex digits. For example, 0xA5 gives 'a' and
        // '5', which become "A5".
        char hex_2[] = {Character.forDigit((i >> 4) & 0x0f, 16), Character.forDigit(i & 0x0f, 16)};
        String hex_2_str = new String(hex_2);
        return hex_2_str.toUpperCase();
    }

    /**
     * Each field stays null until a structure of its type has been parsed. The getters return the
     * stored arrays themselves, which parseString copied out of the input, so changes to the input
     * array do not reach them.
     */
    public static class ScanRecordItem {
        private byte[] flags;
        private byte[] serviceUuid16bitVariable;
        private byte[] serviceUuid16bit;
        private byte[] serviceUuid32bitVariable;
        private byte[] serviceUuid32bit;
        private byte[] serviceUuid128bitVariable;
        private byte[] serviceUuid128bit;
        private byte[] shortenedLocalName;
        private byte[] completeLocalName;
        private byte[] txPowerLevel;
        private byte[] appearance;
        private byte[] manufacturerSpecificData;
        private byte[] unknown;

        public byte[] getFlags() {
            return flags;
        }

        public byte[] getServiceUuid16bitVariable() {
            return serviceUuid16bitVariable;
        }

        public byte[] getServiceUuid16bit() {
            return serviceUuid16bit;
        }

        public byte[] getServiceUuid32bitVariable() {
            return serviceUuid32bitVariable;
        }

        public byte[] getServiceUuid32bit() {
            return serviceUuid32bit;
        }

        public byte[] getServiceUuid128bitVariable() {
            return serviceUuid128bitVariable;
        }

        public byte[] getServiceUuid128bit() {
            return serviceUuid128bit;
        }

        public byte[] getShortenedLocalName() {
            return shortenedLocalName;
        }

        public byte[] getCompleteLocalName() {
            return this.completeLocalName;
        }

        public byte[] getTxPowerLevel() {
            return this.txPowerLevel;
        }

        public byte[] getAppearance() {
            return this.appearance;
        }

        public byte[] getManufacturerSpecificData() {
            return this.manufacturerSpecificData;
        }

        public byte[] getUnknown() {
            return this.unknown;
        }
    }
}
