/*
 * Splits raw BLE advertising bytes into length-type-payload structures and copies each payload
 * into the ScanRecordItem field for its type. parseString reads a length byte, takes the type byte
 * that follows, and copies everything after the type as the payload. It logs that payload as hex
 * through getLittleEndiannessString and intToHex2, then jumps to the next length byte. Every
 * method is static and shares no state, so each call builds a new result. Fields whose type never
 * appears stay null.
 */
package jp.co.midetix.cooldevicelibrary.ble;

import android.util.Log;

import java.util.Arrays;

/**
 * Scanで取得したByte単位のAdvertiseデータをタイプ別の構造体としてパースする。
 */
public class ScanRecordParser {
    /**
     * フラグ
     */
    private static final byte AD_TYPE_FLAGS = 0x01;
    
    /**
     * 16 bit サービスUUID(可変長)
     */
    private static final byte AD_TYPE_16BIT_SERVICE_UUIDS_VARIABLE = 0x02;
    
    /**
     * 16 bit サービスUUID(Complete List)
      */
    private static final byte AD_TYPE_16BIT_SERVICE_UUIDS = 0x03;

    /**
     * 32 bit サービスUUID(可変長)
     */
    private static final byte AD_TYPE_32BIT_SERVICE_UUIDS_VARIABLE = 0x04;
    
    /**
     * 32 bit サービスUUID(Complete List)
     */
    private static final byte AD_TYPE_32BIT_SERVICE_UUIDS = 0x05;
    
    /**
     * 128 bit サービスUUID(可変長)
     */
    private static final byte AD_TYPE_128BIT_SERVICE_UUIDS_VARIABLE = 0x06;
    
    /**
     * 128 bit サービスUUID(Complete List)
     */
    private static final byte AD_TYPE_128BIT_SERVICE_UUIDS = 0x07;

    /**
     * ショートネーム
     */
    private static final byte AD_TYPE_SHORTENED_LOCAL_NAME = 0x08;
    
    /**
     * デバイスNAME
     */
    private static final byte AD_TYPE_COMPLETE_LOCAL_NAME = 0x09;
    
    /**
     * 送信出力
     */
    private static final byte AD_TYPE_TX_POWER_LEVEL = 0x0A;
    
    /**
     * Class of Device
     */
    private static final byte AD_TYPE_CLASS_OF_DEVICE = 0x0D;
    
    /**
     * Simple Pairing Hash C
     */
    private static final byte AD_TYPE_SIMPLE_PAIRRING_HASH_C = 0x0E;
    
    /**
     * Simple Pairing Randomizer R
     */
    private static final byte AD_TYPE_SIMPLE_PAIRRING_RANDOMIZER_R = 0x0F;
    
    /**
     * Device ID / Security Manager TK Value
     */
    private static final byte AD_TYPE_DEVICE_ID = 0x10;
    
    /**
     * Security Manager Out of Band Flags
     */
    private static final byte AD_TYPE_SECURITY_MANAGER_OUT_OF_BAND_FLAGS = 0x11;
    
    /**
     * Slave Connection Interval Range
     */
    private static final byte AD_TYPE_SLAVE_CONNECTION_INTERVAL_RANGE = 0x12;
    
    /**
     * 16 bit サービス UUID Solicitation 
     */
    private static final byte AD_TYPE_16BIT_SERVICE_SOLICITATION_UUIDS = 0x14;
    
    /**
     * 128 bit サービス UUID Solicitation 
     */
    private static final byte AD_TYPE_128BIT_SERVICE_SOLICITATION_UUIDS = 0x15;
    
    /**
     * サービスデータ
     */
    private static final byte AD_TYPE_SERVICE_DATA = 0x16;
    
    /**
     * 公開ターゲットアドレス
     */
    private static final byte AD_TYPE_PUBLIC_TARGET_ADRESS = 0x17;
    
    /**
     * ランダムターゲットアドレス
     */
    private static final byte AD_TYPE_RANDOM_TARGET_ADRESS = 0x18;
    
    /**
     * アピアランス
     */
    private static final byte AD_TYPE_APPEARANCE = 0x19;
    
    /**
     * アドバタイズ間隔
     */
    private static final byte AD_TYPE_ADVERTISING_INTERVAL = 0x1A;
    
    /**
     * LE Bluetooth デバイスアドレス
     */
    private static final byte AD_TYPE_LE_BLUETOOTH_DEVICE_ADDRESS = 0x1B;
    
    /**
     * LE Role
     */
    private static final byte AD_TYPE_LE_ROLE = 0x1C;
    
    /**
     * Simple Pairing Hash C-256 
     */
    private static final byte AD_TYPE_SIMPLE_PAIRRING_HASH_C_256 = 0x1D;

    /**
     * Simple Pairing Randomizer R-256 
     */
    private static final byte AD_TYPE_SIMPLE_PAIRRING_RANDOMIZER_R_256 = 0x1E;
    
    /**
     * 32 bit サービス UUID Solicitation 
     */
    private static final byte AD_TYPE_32BIT_SERVICE_SOLICITATION_UUIDS = 0x1F;
    
    /**
     * 32 bit サービスデータ
     */
    private static final byte AD_TYPE_SERVICE_DATA_32BIT_UUID = 0x20;

    /**
     * 128 bit サービスデータ
     */
    private static final byte AD_TYPE_SERVICE_DATA_128BIT_UUID = 0x21;
    
    /**
     * LE Secure Connections Confirmation Value
     */
    private static final byte AD_TYPE_LE_SECURE_CONNECTIONS_CONFIRMATION_VALUE = 0x22;

    /**
     * LE Secure Connections Random Value
     */
    private static final byte AD_TYPE_LE_SECURE_CONNECTIONS_RANDOM_VALUE = 0x23;
    
    /**
     * 3D Information Data
     */
    private static final byte AD_TYPE_3D_INFORMATION_DATA = 0x3D;

    /**
     * ベンダー固有のデータ
     */
    private static final byte AD_TYPE_MANUFACTURER_SPECIFIC_DATA = (byte)0xFF;

    /**
     * ByteのScanデータから各データを取得
     * @param bytesData Scanデータ
     * @return 整理されたScanRecordItem型のデータ
     */
    public static ScanRecordItem parseString(final byte[] bytesData) {
        // A new item per call; its fields are filled only by the structures found below.
        ScanRecordItem result = new ScanRecordItem();
        // i always points at a length byte when a pass begins. The i += length below plus this
        // loop's i++ land exactly on the next structure's length byte.
        for (int i = 0; i < bytesData.length; i++) {
            // データの長さを取得
            byte length = bytesData[i];
            // Java bytes are signed, so length bytes from 0x80 up read as negative and are skipped
            // like zero. The loop then moves on one byte, which also steps over trailing zero
            // padding.
            if(length <= 0){
                // 長さ0以下はデータ無し
                continue;
            }
            // ソース配列のi+1からi+lengthまでの部分を、新しい配列にコピーします。
            byte[] bytes = Arrays.copyOfRange(bytesData, i+1, i+1+length);
            // Arrays.copyOfRange pads with zeros when the range runs past the array end, so a
            // length that overshoots the buffer yields zero-filled bytes instead of an exception.
            byte type = bytes[0];
            // Example: with data 02 01 06 at i = 0, length is 2, bytes is {01, 06}, type is flags,
            // and the payload is {06}. Then i becomes 2 and the loop's i++ moves to 3.
            i += length;
            if (type == AD_TYPE_FLAGS) {
                // flag
                Log.i("ScanRecord", "flag: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                // The payload excludes the type byte and runs from index 1 to length, which equals
                // bytes.length. If a type appears more than once, the last payload overwrites the
                // earlier ones.
                result.flags = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_16BIT_SERVICE_UUIDS) {
                Log.i("ScanRecord", "serviceUuid16bit: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.serviceUuid16bit = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_16BIT_SERVICE_UUIDS_VARIABLE) {
                // 可変データ
                Log.i("ScanRecord", "serviceUuid16bitVariable: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.serviceUuid16bitVariable = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_32BIT_SERVICE_UUIDS) {
                Log.i("ScanRecord", "serviceUuid32bit: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.serviceUuid32bit = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_32BIT_SERVICE_UUIDS_VARIABLE) {
                // 可変データ
                Log.i("ScanRecord", "serviceUuid32bitVariable: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.serviceUuid32bitVariable = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_128BIT_SERVICE_UUIDS) {
                Log.i("ScanRecord", "serviceUuid128bit: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.serviceUuid128bit = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_128BIT_SERVICE_UUIDS_VARIABLE) {
                // 可変データ
                Log.i("ScanRecord", "serviceUuid128bitVariable: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.serviceUuid128bitVariable = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_SHORTENED_LOCAL_NAME) {
                // ShortLocalName
                Log.i("ScanRecord", "shortenedLocalName: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.shortenedLocalName = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_COMPLETE_LOCAL_NAME) {
                // LocalName
                Log.i("ScanRecord", "completeLocalName: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.completeLocalName = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_TX_POWER_LEVEL) {
                // Tx出力
                Log.i("ScanRecord", "txPowerLevel: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.txPowerLevel = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_MANUFACTURER_SPECIFIC_DATA) {
                // ベンダー固有のデータ
                Log.i("ScanRecord", "manufacturerSpecificData: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.manufacturerSpecificData = Arrays.copyOfRange(bytes, 1, length);
            } else if (type == AD_TYPE_APPEARANCE) {
                Log.i("ScanRecord", "appearance: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.appearance = Arrays.copyOfRange(bytes, 1, length);
            } else {
                Log.i("ScanRecord", "unknown: " + getLittleEndiannessString(Arrays.copyOfRange(bytes, 1, length)));
                result.unknown = Arrays.copyOfRange(bytes, 1, length);
            }
        }
        // Never null, though any of its fields may be.
        return result;
    }

    /**
     * バイト配列を並び順のまま16進数文字列に変換
     * @param bytes バイト配列
     * @return 16進数文字列
     */
    private static String getLittleEndiannessString(final byte[] bytes){
        // An empty array gives an empty string.
        String str = "";
        for(int i = 0; i < bytes.length; i++){
            // Masking with 0xff turns a negative byte into 0 to 255 before conversion. For
            // example, byte -1 gives 255 and then "FF".
            str += intToHex2(bytes[i] & 0xff);
        }
        return str;
    }

    /**
     * intを2桁の16進数文字列に変換
     * @param i int型
     * @return 16進数(大文字2桁)
     */
    private static String intToHex2(int i) {
        // Takes the high and low nibbles separately. For example, 0xAB gives the digits 'a' and
        // 'b'. Only the low 8 bits of i are used.
        char[] hex2 = { Character.forDigit((i >> 4) & 0xF, 16),Character.forDigit((i & 0xF), 16) };
        // Character.forDigit returns lowercase letters, so the result is upper-cased, for example
        // "ab" to "AB".
        return new String(hex2).toUpperCase();
    }


    /**
     * Scanしたデータの各パラメーターを格納するクラス
     */
    public static class ScanRecordItem{
        /** フラグ */
        private byte[] flags;
        
        /** 16 bit サービスUUID */
        private byte[] serviceUuid16bit;
        
        /** 16 bit サービスUUID(可変長) */
        private byte[] serviceUuid16bitVariable;
        
        /** 32 bit サービスUUID */
        private byte[] serviceUuid32bit;
        
        /** 32 bit サービスUUID(可変長) */
        private byte[] serviceUuid32bitVariable;
        
        /** 128 bit サービスUUID */
        private byte[] serviceUuid128bit;
        
        /** 128 bit サービスUUID(可変長) */
        private byte[] serviceUuid128bitVariable;
        
        /** ショートネーム */
        private byte[] shortenedLocalName;
        
        /** ローカルネーム */
        private byte[] completeLocalName;
        
        /** Tx出力 */
        private byte[] txPowerLevel;

        /** アピアランス */
        private byte[] appearance;

        /** ベンダー固有のデータ */
        private byte[] manufacturerSpecificData;

        /** 未対応タイプのデータ */
        private byte[] unknown;

        /**
         * Each getter returns the stored array itself, so changes made by a caller show up in this
         * item. Each is null if parseString found no structure of that type.
         */
        public byte[] getFlags() { return flags; }

        public byte[] getServiceUuid16bitVariable() { return serviceUuid16bitVariable; }

        public byte[] getServiceUuid16bit() { return serviceUuid16bit; }

        public byte[] getServiceUuid32bitVariable() { return serviceUuid32bitVariable; }

        public byte[] getServiceUuid32bit() { return serviceUuid32bit; }

        public byte[] getServiceUuid128bitVariable() { return serviceUuid128bitVariable; }

        public byte[] getServiceUuid128bit() { return serviceUuid128bit; }

        public byte[] getShortenedLocalName() { return shortenedLocalName; }

        public byte[] getCompleteLocalName() { return completeLocalName; }

        public byte[] getTxPowerLevel() { return txPowerLevel; }

        public byte[] getAppearance() { return appearance; }

        public byte[] getManufacturerSpecificData() { return manufacturerSpecificData; }

        public byte[] getUnknown() { return unknown; }
    }
}
