/*
 * Turns a string into OLED image bytes and hands them out one packet per call.
 * createOledImageData2Byte resets the send state, records the size fields and splits the image
 * into chunks of at most 16 bytes. getSendImageDataPacket then returns a header packet first, then
 * each chunk with a sequence byte in front, then a one-byte end marker once the chunks run out,
 * which also sets the flag that isSentLastData reports. A create method must run before
 * getSendImageDataPacket, because the header reads oledImageData.
 */
package jp.co.midetix.cooldevicelibrary.oled;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

// OLED機能を使用するクラス
public class OledManager {
    //コマンドデータ
    private static final byte COMMAND_DATA_FIRST = (byte)0xFF;
    private static final byte COMMAND_DATA_LAST = (byte)0xFE;

    private static final byte COMMAND_DATA_CONNECTING_USER = (byte)0xFE;

    // 1パケットあたりの最大データバイト数
    public static final int MAX_DATA_LENGTH = 16;
    // OLED文字列の最大文字数。
    private static final int MAX_OLED_IMAGE_STRING_LENGTH = 10;

    // 送信シーケンス最終値。超えるとシーケンスカウントが0に戻る
    private static final int SEQUENCE_MAX_COUNT = 239;

    /**
     * Counts chunk packets only, wrapping after 239, so the chunk following the one tagged 239 is
     * tagged 0.
     */
    private int sequenceCurrentNumber;
    private boolean isSentFirstData;
    private boolean isSentLastData;

    private ArrayList<byte[]> sendImageByteList;

    private byte[] oledImageData;
    private int imageLength;
    private int imagePixelWidth;
    private int imagePixelHeight;

    public OledManager() {
        init();
    }

    /**
     * 初期化。
     */
    private void init() {
        sequenceCurrentNumber = 0;
        isSentFirstData = false;
        isSentLastData = false;
    }

    /**
     * 表示文字数固定の画像（2倍フォント）を作成する。
     * データ長に満たない場合は半角スペースで補う。
     * @param str 入力文字列
     */
    public void createOledImageData2ByteFix10Character(String str) {
        // 画像の文字数を固定する。
        str = String.format("%-10s", str.length() > MAX_OLED_IMAGE_STRING_LENGTH ?
                str.substring(0, MAX_OLED_IMAGE_STRING_LENGTH) : str);
        // 1文字あたり幅16ピクセル、高さ19ピクセル
        createOledImageData2Byte(str, str.length() * 16, 19);
    }

    /**
     * OLEDに表示する文字を2倍フォントで描画する。
     * @param str 入力文字列
     */
    public void createOledImageData2Byte(String str, int imagePixelWidth, int imagePixelHeight) {
        // The length check runs before init, so a rejected string leaves the previous image and
        // its send progress untouched.
        if (str.length() > MAX_OLED_IMAGE_STRING_LENGTH) {
            throw new IllegalArgumentException("Number of characters, please to up to " + MAX_OLED_IMAGE_STRING_LENGTH + " characters!");
        }
        // Clearing the flags makes the next getSendImageDataPacket call send a fresh header and
        // restart the sequence at 0.
        init();
        this.imagePixelWidth = imagePixelWidth;
        this.imagePixelHeight = imagePixelHeight;
        imageLength = str.length();
        setOledImageData(OledCharImage.Char2Byte.createOledImageData(str));
    }

    /**
     * 送信データを設定する。
     * @param data OLED表示データ
     */
    private void setOledImageData(byte[] data) {
        this.oledImageData = data;
        sendImageByteList = new ArrayList<>();
        int dataLength = oledImageData.length;
        int notCutDataLength;
        int current;

        // 1パケットで送信できる単位で切り取る
        current = 0;
        notCutDataLength = dataLength;
        // The loop runs only while more than 16 bytes remain, so the last chunk (1 to 16 bytes) is
        // cut after it. For 40 bytes this gives 16, 16, 8; for 32 bytes, 16 then 16; empty data
        // gives one empty chunk.
        while (notCutDataLength - MAX_DATA_LENGTH > 0) {
            byte[] imageByte = Arrays.copyOfRange(oledImageData,
                    current, current + MAX_DATA_LENGTH);
            sendImageByteList.add(imageByte);
            current += MAX_DATA_LENGTH;
            notCutDataLength -= MAX_DATA_LENGTH;
        }

        byte[] imageByte = Arrays.copyOfRange(oledImageData, current, dataLength);
        sendImageByteList.add(imageByte);
    }

    /**
     * createOledImageDataメソッドからOLEDに送信するパケットを取得する。
     * 1パケットは 1Byteシーケンス + 16Byte表示データ となる。
     * @return 送信データ
     */
    public byte[] getSendImageDataPacket() {
        byte[] sendData;

        // 表示データ送信
        if (!isSentFirstData) {
            isSentFirstData = true;
            byte[] byteLength = getByteValueFromInt(oledImageData.length);
            byte[] imageDataWidth = getByteValueFromInt(imagePixelWidth);
            byte[] imageDataHeight = getByteValueFromInt(imagePixelHeight);
            byte[] charLength = getByteValueFromInt(imageLength);
            // Header layout: the first-command byte, 0xFE, then four low-byte-first pairs for data
            // byte length, pixel width, pixel height and character count. It uses no sequence
            // number.
            sendData = new byte[] {COMMAND_DATA_FIRST, (byte)0xFE,
                    byteLength[0], byteLength[1],
                    imageDataWidth[0], imageDataWidth[1],
                    imageDataHeight[0], imageDataHeight[1],
                    charLength[0], charLength[1]};
        }
        else if (sendImageByteList.size() > 0) {
            // Taking chunks from the head keeps them in image order and sends each one only once.
            byte[] sendByteList = sendImageByteList.get(0);
            sendImageByteList.remove(0);
            // 送信パケットのシーケンスカウントを付加する。
            ByteBuffer byteBuffer = ByteBuffer.allocate(1 + sendByteList.length);
            byteBuffer.put((byte)sequenceCurrentNumber);
            byteBuffer.put(sendByteList);
            sendData = byteBuffer.array();
            sequenceCurrentNumber++;
            if (sequenceCurrentNumber > SEQUENCE_MAX_COUNT) {
                sequenceCurrentNumber = 0;
            }
        }
        // 送信終了
        else {
            // Once the chunks are exhausted, every later call returns this end marker again.
            isSentLastData = true;
            sendData = new byte[]{ COMMAND_DATA_LAST };
        }
        return sendData;
    }

    public boolean isSentLastData() {
        return isSentLastData;
    }

    /**
     * int型からバイト配列に変換する
     * byte[0]: 下位バイト
     * byte[1]: 上位バイト
     * @param i 変換する値。
     * @return 変換したバイト配列
     */
    private byte[] getByteValueFromInt(int i) {
        // Only the low 16 bits survive; for example 300 becomes {0x2C, 0x01} and 160 becomes
        // {0xA0, 0x00}.
        return new byte[] { (byte)i, (byte)((i >> 8) & 0xff) };
    }
}
