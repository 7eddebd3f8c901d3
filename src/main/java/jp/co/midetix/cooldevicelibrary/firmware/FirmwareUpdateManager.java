/*
 * Builds the byte packets for a firmware update exchange and tracks which step was built last.
 * isNeedFirmwareUpdate compares versions through FirmwareInformationFileHelper and ORs the host
 * and BLE flags into a shared kind bitmask. The check-start packet carries that bitmask.
 * createFirmwareData then loads an image and splits it into numbered 17-byte chunks. The
 * update-start, data, update-finish and check-finish packets need that chunk list and throw
 * IllegalArgumentException without it. Each packet getter overwrites firmwareUpdateState, and
 * getSendFirmwareDataPacket walks the chunk list through the shared currentSequence index.
 */
package jp.co.midetix.cooldevicelibrary.firmware;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * ファームウェア更新に関する処理を行う
 */
public class FirmwareUpdateManager {

    private static final String TAG = FirmwareUpdateManager.class.getSimpleName();

    // ファームウェア更新対象
    public static byte KIND_NONE = 0x00;    // なし
    public static byte KIND_BLE = 0x01;     // BLE
    public static byte KIND_HOST = 0x02;    // HOST

    // ファームウェア更新状態
    public static final int STATE_NONE = 0; // 未実行
    public static final int STATE_REQUEST_CHECK_START = 1;  // 更新要否開始
    public static final int STATE_REQUEST_UPDATE_START = 2; // 更新開始
    public static final int STATE_SEND_DATA = 3;            // データ送信
    public static final int STATE_REQUEST_UPDATE_FINISH = 4;// 更新終了
    public static final int STATE_REQUEST_CHECK_FINISH = 5; // 更新完了

    // ファームウェア更新モード
    public static final byte FIRMWARE_MODE_STANDARD = 0x00;   // 通常モード
    public static final byte FIRMWARE_MODE_STANDALONE = 0x01; // スタンドアローン動作モード
    public static final byte FIRMWARE_MODE_UPDATE = 0x10;     // ファームウェア更新モード

    // ファームウェア更新可能状態
    public static byte RESPONSE_BATTERY_OK = (byte) 0x10;         // 更新可能
    public static byte RESPONSE_BATTERY_NOTHING  = (byte) 0x11;   // 更新要求なし
    public static byte RESPONSE_BATTERY_REJECT  = (byte) 0x12;    // 電池残量低下のため、更新拒否

    // ファームウェア更新コマンド時のレスポンス
    public static byte RESPONSE_SEND_SUCCESS = 0x00;   // 成功
    public static byte RESPONSE_SEND_FAILURE = 0x01;   // 失敗
    public static byte RESPONSE_SEND_ANOTHER = 0x02;   // 部分的に成功

    // ファームウェアデータコマンド
    public static byte COMMAND_DATA_CHECK_START = (byte) 0xFF;          // 更新要否開始
    public static byte COMMAND_DATA_REQUEST_START = (byte) 0xFE;        // 更新開始
    public static byte COMMAND_DATA_REQUEST_FINISH = (byte) 0xFD;       // 更新終了
    public static byte COMMAND_DATA_CHECK_FINISH = (byte) 0xFC;         // 更新完了


    /**
     * Set by each packet getter to the step of the packet it just built. In the shown code it is
     * only read back through getFirmwareUpdateState.
     */
    private int firmwareUpdateState = STATE_NONE;  // ファームウェアのアップデート状態

    // ファイルヘルパー
    private FirmwareInformationFileHelper firmwareInformationFileHelper;

    // FWアップデート対象種別
    private byte firmwareUpdateKind;

    // 最大データ送信数
    public static final int MAX_DATA_LENGTH = 16;

    // データ内のシーケンス最大値
    private static final int SEQUENCE_MAX_COUNT = 239;

    // 送信するファームウェアのデータリスト
    private ArrayList<byte[]> sendFirmwareDataList;

    // 現在のデータ送信カウント
    private int currentSequence;

    // 現在のファイルのサイズ（byte）
    private int fileSize;


    public FirmwareUpdateManager() {
        init();
    }

    private void init() {

        firmwareInformationFileHelper = new FirmwareInformationFileHelper();

        // 状態の初期化
        firmwareUpdateState = STATE_NONE;
    }

    /**
     * ファームウェア情報ファイルのバージョンと比較し
     * 更新が必要かどうかを判断する。
     * @param appVersion
     * @param bleVersion
     * @param modelName
     */
    public boolean isNeedFirmwareUpdate(String appVersion, String bleVersion, String modelName) {

        // ファイルがすべて設定されている確認
        if (!firmwareInformationFileHelper.isExistsFirmwareFiles()) {
            // Returns before the kind bitmask is touched, so any kind flagged earlier stays as it
            // was.
            return false;
        }

        // ホスト側のバージョンチェック
        boolean appNeedFlag = firmwareInformationFileHelper.isNeedFirmwareUpdate("host", appVersion, modelName);
        // BLE側のバージョンチェック
        boolean bleNeedFlag = firmwareInformationFileHelper.isNeedFirmwareUpdate("ble", bleVersion, modelName);

        // 更新対象を確認する（既存の対象種別に追加する）
        firmwareUpdateKind |= appNeedFlag ? KIND_HOST : KIND_NONE;
        firmwareUpdateKind |= bleNeedFlag ? KIND_BLE : KIND_NONE;

        // The kind is only ever ORed into, never cleared. If an earlier call flagged host and this
        // call flags nothing, the result is still true and the kind stays 0x02.
        if (firmwareUpdateKind == KIND_NONE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 更新が必要かどうかをチェックするコマンドを送信する
     * @return
     */
    public byte[] getSendRequestCheckStartPacket() {
        firmwareUpdateState = STATE_REQUEST_CHECK_START;

        // Command 0xFF followed by the kind bitmask. For example, host plus BLE gives FF 03.
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.put(COMMAND_DATA_CHECK_START);
        buffer.put(firmwareUpdateKind);
        return buffer.array();
    }

    /**
     * 指定したファームウェア名に対応したファームウェアDataを設定する
     * @param modelName
     * @param kind
     * @return true：成功、false：失敗
     */
    public boolean createFirmwareData(String modelName, String kind) {
        // ファイルから読み込む
        byte[] firmwareData = firmwareInformationFileHelper.getFirmwareData(modelName, kind);
        if (firmwareData != null) {
            Log.d(TAG, "length " + firmwareData.length);
            // Rebuilding the chunk list also resets the send position, so the next data packet
            // starts again from the first chunk.
            setFirmwareData(firmwareData);
            return true;

        } else {
            return false;
        }
    }

    /**
     * ファームウェアの生のデータを指定し、送信するデータリストを生成する
     * @param data
     */
    private void setFirmwareData(byte[] data) {
        // fileSize is kept for the update-start packet, and currentSequence is the read index used
        // by getSendFirmwareDataPacket.
        sendFirmwareDataList = new ArrayList<>();
        fileSize = data.length;
        currentSequence = 0;

        int from = 0;           // byte配列のコピー初期位置
        byte sequence = 0x00;   // 1byteシーケンス値

        // MAX_DATA_LENGTH（16）までのファイルデータを生成する
        while (fileSize - (from + MAX_DATA_LENGTH) > 0) {
            byte[] send = Arrays.copyOfRange(data, from, from + MAX_DATA_LENGTH);

            // 1byteのシーケンスを含める
            ByteBuffer buffer = ByteBuffer.allocate(send.length + 1);
            buffer.put(sequence);
            buffer.put(send);
            sendFirmwareDataList.add(buffer.array());

            // 次データの設定
            from += MAX_DATA_LENGTH;
            // The mask reads the signed byte as 0..255. After the chunk numbered 239 (0xEF), the
            // next chunk gets 0 again, so sequence values never exceed 0xEF.
            if ((sequence & 0xFF) == SEQUENCE_MAX_COUNT) {
                // シーケンスのMAX値に達したら0からやり直し
                sequence = 0x00;
            } else {
                // シーケンスのカウント値を増やす
                ++sequence;
            }
        }
        // 最後のデータを追加する（MAX_DATA_LENGTH以下のデータ）
        byte[] send = Arrays.copyOfRange(data, from, fileSize);
        // The loop test is strictly greater than zero, so the final chunk always goes through this
        // path. A 32-byte image gives one loop chunk (0..16) and then a 16-byte tail (16..32). A
        // 40-byte image ends with an 8-byte tail. An empty image still yields one packet holding
        // only the sequence byte.
        ByteBuffer buffer = ByteBuffer.allocate(send.length + 1);
        buffer.put(sequence);
        buffer.put(send);
        sendFirmwareDataList.add(buffer.array());
    }

    /**
     * ファームウェアデータの更新を開始するコマンドを送信する
     * @param modelName HOST or BLEの指定
     * @return
     */
    public byte[] getSendRequestUpdateStartPacket(byte modelName) {
        if (sendFirmwareDataList == null || sendFirmwareDataList.size() <= 0) {
            throw new IllegalArgumentException("firmwareData is nothing");
        }
        firmwareUpdateState = STATE_REQUEST_UPDATE_START;

        // The packet is the command, the kind byte, then the size as four little-endian bytes. For
        // example, fileSize 1000 (0x3E8) is written as E8 03 00 00.
        ByteBuffer buffer = ByteBuffer.allocate(6);
        buffer.put(COMMAND_DATA_REQUEST_START);
        buffer.put(modelName);

        // ファイルサイズはリトルエンディアンの4byteで格納する
        buffer.put(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(fileSize).array());
        return buffer.array();
    }

    /**
     * ファームウェアデータを送信する
     * @return
     */
    public byte[] getSendFirmwareDataPacket() {
        if (sendFirmwareDataList == null || sendFirmwareDataList.size() <= 0) {
            throw new IllegalArgumentException("firmwareData is nothing");
        }
        firmwareUpdateState = STATE_SEND_DATA;

        byte[] data = null;
        // Once every chunk has been handed out this returns null, yet the state is still set to
        // STATE_SEND_DATA. Callers can treat null as the end of the data.
        if ((currentSequence) < sendFirmwareDataList.size()) {
            data = sendFirmwareDataList.get(currentSequence);
            currentSequence +=1;
        }

        return data;
    }

    /**
     * ファームウェアデータの更新終了を通知する
     * @param modelName
     * @param kind
     * @return
     */
    public byte[] getSendRequestUpdateFinishPacket(String modelName, String kind) {
        if (sendFirmwareDataList == null || sendFirmwareDataList.size() <= 0) {
            throw new IllegalArgumentException("firmwareData is nothing");
        }
        firmwareUpdateState = STATE_REQUEST_UPDATE_FINISH;

        // ハッシュ値の確認
        byte[] hash = firmwareInformationFileHelper.getFirmwareDataHash(modelName, kind);
        // The packet is the command plus 16 hash bytes. A hash longer than 16 bytes makes put
        // throw BufferOverflowException, and a shorter one leaves the remaining bytes as zero.
        ByteBuffer buffer = ByteBuffer.allocate(17);
        buffer.put(COMMAND_DATA_REQUEST_FINISH);
        buffer.put(hash);

        return buffer.array();
    }

    /**
     * ファームウェアの更新が終了したことを通知する
     * @return
     */
    public byte[] getSendRequestCheckFinishPacket() {
        if (sendFirmwareDataList == null || sendFirmwareDataList.size() <= 0) {
            throw new IllegalArgumentException("");
        }
        firmwareUpdateState = STATE_REQUEST_CHECK_FINISH;

        // A single command byte. The chunk list is required here even though none of its data is
        // sent.
        ByteBuffer buffer = ByteBuffer.allocate(1);
        buffer.put(COMMAND_DATA_CHECK_FINISH);
        return buffer.array();
    }

    public int getFirmwareUpdateState() {
        return firmwareUpdateState;
    }

    /**
     * Returns the bitmask accumulated over every isNeedFirmwareUpdate call: 0x01 for BLE, 0x02 for
     * host, or both ORed together.
     */
    public byte getFirmwareUpdateKind() {
        return firmwareUpdateKind;
    }

}
