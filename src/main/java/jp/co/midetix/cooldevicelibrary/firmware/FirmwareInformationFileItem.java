/*
 * Reads one firmware description from a JSON object and keeps it only when all five fields are
 * present and valid. Validation happens once, in the factory, so an instance obtained from it
 * always has a type of "host" or "ble", non-null strings and an MD5 of hex digit pairs. The device
 * prefix is stored in lower case.
 */
package jp.co.midetix.cooldevicelibrary.firmware;

import org.json.JSONObject;

/**
 * One entry of and.json's "FirmwareInformation" array:
 * {"Type":"host"|"ble","Device":model prefix,"Version":...,"FileName":...,"Md5":hex}.
 */
public class FirmwareInformationFileItem {
    private String type;
    private String device;
    private String version;
    private String fileName;
    private String md5;

    /** @return the entry, or null when a field is missing or the type is neither host nor ble */
    public static FirmwareInformationFileItem createFirmwareInformationFileItem(JSONObject json) {
        FirmwareInformationFileItem item = new FirmwareInformationFileItem();
        // optString with a null fallback returns null for a missing key, which the check below
        // rejects.
        item.type = json.optString("Type", null);
        item.device = json.optString("Device", null);
        item.version = json.optString("Version", null);
        item.fileName = json.optString("FileName", null);
        item.md5 = json.optString("Md5", null);
        // && binds tighter than ||, so the first clause rejects any type other than the two; the
        // regex needs a non-empty, even count of hex digits, so "a1b" or "" fail.
        if (!"host".equals(item.type) && !"ble".equals(item.type) || item.device == null
                || item.version == null || item.fileName == null || item.md5 == null
                || !item.md5.matches("([0-9a-fA-F]{2})+")) {
            return null;
        }
        // Lower-cased only after validation, so the stored prefix never keeps upper case from the
        // file.
        item.device = item.device.toLowerCase();
        return item;
    }

    public String getType() {
        return type;
    }

    public String getDevice() {
        return device;
    }

    public String getVersion() {
        return version;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }
}
