package jp.co.midetix.cooldevicelibrary.debug;

/** Helpers for debug log lines. */
public class Debug {
    /** Bytes as upper-case hex pairs, no separator ("" for null). */
    public static String parseStringFromByte(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (byte b : data) {
                sb.append(String.format("%02X", b));
            }
        }
        return sb.toString();
    }
}
