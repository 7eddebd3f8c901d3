/*
 * Loads a JSON list of firmware entries from a fixed storage folder once, at construction, and
 * answers questions about it. It reports whether every listed firmware file is present, whether a
 * device needs an update, and what a file's bytes and expected MD5 digest are. The parsed entries
 * live in one array that is either fully populated or null; any read, parse or per-entry failure
 * leaves it null, and every query then finds nothing. Entries are looked up by update type plus a
 * model-name prefix, and file names from the JSON are accepted only when they resolve inside the
 * storage folder.
 */
package jp.co.midetix.cooldevicelibrary.firmware;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDカードにあるand.jsonファイル解析
 */

public class FirmwareInformationFileHelper {
    // SDカードにあるJSONファイルの保存先関連
    private static final String DIR_PATH = "sdcard/midetix/";
    /**
     * Joined to DIR_PATH by plain string concatenation, which relies on DIR_PATH ending in a
     * slash.
     */
    private static final String FILE_NAME = "and.json";

    /**
     * Null when nothing usable was read; once set it holds no null elements, because
     * readFirmwareInformationFile discards the whole array otherwise.
     */
    private FirmwareInformationFileItem[] firmwareInformationFileItems;

    public FirmwareInformationFileHelper() {
        // Parsed only here, so later changes to the JSON file are not seen by this instance.
        readFirmwareInformationFile();
    }

    /**
     * and.jsonファイルの読み込み
     */
    private void readFirmwareInformationFile() {
        File dir = new File(DIR_PATH);
        // A missing folder or file returns quietly and leaves the array null.
        if (!dir.exists()) {
            return;
        }

        File file = new File(DIR_PATH + FILE_NAME);
        if (!file.exists()) {
            return;
        }

        FileInputStream inputStream = null;
        byte[] jsonBytes;
        try {
            inputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            jsonBytes = new byte[inputStream.available()];
            inputStream.read(jsonBytes);

            // Decoded as UTF-8; an empty file gives an empty string, and parsing is skipped.
            String json = new String(jsonBytes, "UTF-8");
            if (!TextUtils.isEmpty(json)) {
                JSONObject jsonObj = new JSONObject(json);
                // getJSONArray throws if the FirmwareInformation key is absent or is not an array;
                // the catch below logs the error and the array stays null.
                JSONArray firmwareInformationArray = jsonObj.getJSONArray("FirmwareInformation");
                // An empty list also leaves the array null, so it is treated the same as a missing
                // file.
                if (firmwareInformationArray.length() > 0) {
                    firmwareInformationFileItems = new FirmwareInformationFileItem[firmwareInformationArray.length()];
                    for (int i = 0; i < firmwareInformationArray.length(); i++) {
                        firmwareInformationFileItems[i] = FirmwareInformationFileItem.createFirmwareInformationFileItem(firmwareInformationArray.getJSONObject(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // 解析できなかった項目が一つでもあれば全体を無効にする
        if (firmwareInformationFileItems != null && firmwareInformationFileItems.length > 0) {
            // A slot is null when its factory call returned null, or when an exception ended the
            // loop before reaching it; in either case the whole array is dropped.
            boolean isNullFirmwareInformationFileItem = false;
            for (FirmwareInformationFileItem firmwareInformationFileItem : firmwareInformationFileItems) {
                isNullFirmwareInformationFileItem = isNullFirmwareInformationFileItem || firmwareInformationFileItem == null;
            }
            if (isNullFirmwareInformationFileItem) {
                firmwareInformationFileItems = null;
            }
        }
    }

    /***
     * ファームファイルが存在するか判断
     * @return ファームファイルが存在場合、trueを返す
     */
    public boolean isExistsFirmwareFiles() {
        // The folder is checked first, then each entry's file; the first file that is missing or
        // resolves outside the folder makes the result false.
        File dirPath = new File(DIR_PATH);
        if (!dirPath.exists()) {
            return false;
        }
        if (firmwareInformationFileItems == null) {
            return false;
        }
        for (FirmwareInformationFileItem firmwareInformationFileItem : firmwareInformationFileItems) {
            File file = getFirmwareFile(firmwareInformationFileItem.getFileName());
            if (file == null || !file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * ファームアップデートが必要か判断
     *
     * @param type          ファームアップデート種別
     * @param version       デバイスバージョン
     * @param modelNameToBe モデル名
     * @return true: アップデートが必要
     */
    public boolean isNeedFirmwareUpdate(String type, String version, String modelNameToBe) {
        boolean isNeedUpdate;
        // No matching entry means no update. Versions compare as strings via compareTo, so a file
        // version "1.3" against a device version "1.2" gives a positive result and true, while
        // equal strings give false.
        FirmwareInformationFileItem firmwareInformationFileItem = getFirmwareFileItem(type, modelNameToBe);
        if (firmwareInformationFileItem == null) {
            isNeedUpdate = false;
        } else if (firmwareInformationFileItem.getVersion().compareTo(version) > 0) {
            isNeedUpdate = true;
        } else {
            isNeedUpdate = false;
        }
        return isNeedUpdate;
    }

    /**
     * @param type      ファームアップデート種別
     * @param modelName モデル名
     * @return ファームウェアファイルデータ
     */
    private FirmwareInformationFileItem getFirmwareFileItem(String type, String modelName) {
        FirmwareInformationFileItem firmwareInformationFileItem = null;
        if (firmwareInformationFileItems != null) {
            // The loop does not stop at a match, so when several entries fit, the last one in the
            // JSON wins.
            for (FirmwareInformationFileItem item : firmwareInformationFileItems) {
                // Only modelName is lowercased, and the entry's device value is used as stored.
                // For example, model "ABC-100" becomes "abc-100", which matches device "abc" but
                // not "ABC".
                if (item.getType().equals(type) && modelName.toLowerCase().startsWith(item.getDevice())) {
                    firmwareInformationFileItem = item;
                }
            }
        }
        return firmwareInformationFileItem;
    }

    /**
     * @param type      ファームアップデート種別
     * @param modelName モデル名
     * @return ファームウェアファイルデータを返す
     */
    public byte[] getFirmwareData(String type, String modelName) {
        // Returns null when no entry matches, the folder is missing, or the file is absent or
        // resolves outside the folder.
        FirmwareInformationFileItem firmwareInformationFileItem = getFirmwareFileItem(type, modelName);
        if (firmwareInformationFileItem == null) {
            return null;
        }
        File dirPath = new File(DIR_PATH);
        if (!dirPath.exists()) {
            return null;
        }
        File file = getFirmwareFile(firmwareInformationFileItem.getFileName());
        if (file == null || !file.exists()) {
            return null;
        }
        FileInputStream inputStream = null;
        byte[] data = null;
        try {
            // If opening the file throws, data is still null and null is returned; the stream is
            // closed in finally whenever it was opened.
            inputStream = new FileInputStream(file);
            data = new byte[inputStream.available()];
            inputStream.read(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * @param fileName ファームウェアファイル名
     * @return 保存先フォルダ内のファームウェアファイル（フォルダ外を指す場合はnull）
     */
    private File getFirmwareFile(String fileName) {
        // Compares canonical paths, which resolve "..": "fw.bin" resolves under the folder and is
        // returned, while "../fw.bin" resolves to the parent and yields null. Requiring the
        // separator after the folder path stops a sibling folder whose name merely starts with the
        // same text from matching. An IOException during canonicalization also yields null.
        File file = new File(DIR_PATH + fileName);
        try {
            String dirPath = new File(DIR_PATH).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            if (filePath.startsWith(dirPath + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param type      ファームアップデート種別
     * @param modelName モデル名
     * @return ファームウェアファイルのハッシュ値を返す
     */
    public byte[] getFirmwareDataHash(String type, String modelName) {
        FirmwareInformationFileItem firmwareInformationFileItem = getFirmwareFileItem(type, modelName);
        if (firmwareInformationFileItem == null) {
            return null;
        }
        // The MD5 string is read as hex, two characters per byte: "0aff" gives len 2 and the bytes
        // {0x0a, (byte) 0xff}, that is 10 and -1. An odd trailing character is ignored, and a
        // non-hex pair makes parseInt throw NumberFormatException, which is not caught here.
        String md5Str = firmwareInformationFileItem.getMd5();
        int len = md5Str.length() / 2;
        byte[] md5Bytes = new byte[len];
        for (int b = 0; b < len; b++) {
            int charCode = Integer.parseInt(md5Str.substring(b * 2, (b + 1) * 2), 16);
            md5Bytes[b] = (byte) charCode;
        }
        return md5Bytes;
    }
}
