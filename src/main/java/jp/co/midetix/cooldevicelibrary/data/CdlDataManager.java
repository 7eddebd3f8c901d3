/*
 * Holds two copies of each device setting: a "current" value edited by the application and a
 * "remote" value matching what the device characteristic holds. It also keeps single values read
 * from the device, such as nickname, firmware versions, battery level and device name. The
 * isDifference methods compare each current/remote pair field by field. The sync methods then
 * point remote at current, so after a write the pair compares equal again. Settings getters return
 * clone() results while setters store the passed reference, and the measurement result list must
 * be created with initMeasurementResultList before results are added or read.
 */
package jp.co.midetix.cooldevicelibrary.data;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService.AccelerationValueItem;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService.BloodPressureUnitSettingsItem;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService.DeviceSettingsItem;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService.StandaloneSettingsItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.BaseItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;

public class CdlDataManager {
    /**
     * Values for isRemoteUserNicknameUpdate; that field starts at 0, which equals
     * USER_NICKNAME_UPDATE_DISABLED until setIsRemoteUserNicknameUpdate is called.
     */
    public static final byte USER_NICKNAME_UPDATE_DISABLED = 0x00;
    public static final byte USER_NICKNAME_UPDATE_ENABLED = 0x01;

    private byte isRemoteUserNicknameUpdate;
    private DeviceSettingsItem currentDeviceSettingsItem;   //アプリケーションで設定されている最新の設定値
    private DeviceSettingsItem remoteDeviceSettingsItem;    //キャラクタリスティックに保存されている設定値(リモート側に保存されている設定値)

    private StandaloneSettingsItem currentStandaloneSettingsItem;   //アプリケーションで設定されている最新の設定値
    private StandaloneSettingsItem remoteStandaloneSettingsItem;    //キャラクタリスティックに保存されている設定値(リモート側に保存されている値)

    private BloodPressureUnitSettingsItem currentBloodPressureUnitSettingsItem;        //標準血圧単位設定(アプリケーションで設定されている最新の設定値)
    private BloodPressureUnitSettingsItem remoteBloodPressureUnitSettingsItem;         //標準血圧単位設定(キャラクタリスティックに保存されている設定値)

    private String currentUserNickname;
    private String remoteUserNickname;
    /**
     * The constructor gives this no value, so it is null until setRemoteUserMailAddress runs,
     * unlike the other strings, which start as "".
     */
    private String remoteUserMailAddress;
    /**
     * Stays 0 until setRemoteUserIndex is called.
     */
    private byte remoteUserIndex;
    private String bleFirmwareVersion;
    private String hostFirmwareVersion;
    private int remoteBatteryLevel;
    private String remoteDeviceName;

    /**
     * Starts as a new AccelerationValueItem; its getter and setter pass the reference straight
     * through without clone(), unlike the settings items.
     */
    private AccelerationValueItem tempAccelerationValueItem;

    /**
     * Null until initMeasurementResultList runs; addMeasurementResult and getMeasurementResultList
     * throw IllegalStateException while it is null.
     */
    private ArrayList<BaseItem> measurementResultList;

    /**
     * Gives each remote settings item the same starting values as its current counterpart: both
     * flags true, angle 0, standalone time 0x03, display order 0x01, unit 0x00, and nicknames "".
     * Every isDifference check therefore returns false on a new instance.
     */
    public CdlDataManager() {
        //デバイス設定
        remoteDeviceSettingsItem = new DeviceSettingsItem();
        remoteDeviceSettingsItem.setCpgEnabled(true);
        remoteDeviceSettingsItem.setMyPositionEnabled(true);
        remoteDeviceSettingsItem.setMyPositionAngle(0);

        //スタンドアロン設定
        remoteStandaloneSettingsItem = new StandaloneSettingsItem();
        remoteStandaloneSettingsItem.setStandaloneTime((byte)0x03);
        remoteStandaloneSettingsItem.setDisplayOrder((byte)0x01);

        //標準血圧単位設定
        remoteBloodPressureUnitSettingsItem = new BloodPressureUnitSettingsItem();
        remoteBloodPressureUnitSettingsItem.setUnit((byte)0x00);

        remoteUserNickname = "";
        // Reported as 100 until setRemoteBatteryLevel is called.
        remoteBatteryLevel = 100;
        remoteDeviceName = "";

        //デバイス設定
        currentDeviceSettingsItem = new DeviceSettingsItem();
        currentDeviceSettingsItem.setCpgEnabled(true);
        currentDeviceSettingsItem.setMyPositionEnabled(true);
        currentDeviceSettingsItem.setMyPositionAngle(0);

        //スタンドアロン設定
        currentStandaloneSettingsItem = new StandaloneSettingsItem();
        currentStandaloneSettingsItem.setStandaloneTime((byte)0x03);
        currentStandaloneSettingsItem.setDisplayOrder((byte)0x01);

        //標準血圧単位設定
        currentBloodPressureUnitSettingsItem = new BloodPressureUnitSettingsItem();
        currentBloodPressureUnitSettingsItem.setUnit((byte)0x00);

        currentUserNickname = "";
        bleFirmwareVersion = "";
        hostFirmwareVersion = "";

        tempAccelerationValueItem = new AccelerationValueItem();
    }

    /**
     * remoteDeviceSettingsItemをcurrentDeviceSettingsItemの値で更新
     */
    public void syncRemoteDeviceSettingsItemFromCurrent() {
        // Copies the reference, not the fields, so afterwards both names refer to one object and
        // isDifferenceDeviceSettings returns false. A later setCurrentDeviceSettingsItem replaces
        // only the current reference, leaving remote on the earlier object.
        remoteDeviceSettingsItem = currentDeviceSettingsItem;
    }

    /**
     * remoteBloodPressureUnitSettingItemをcurrentBloodPressureUnitSettingsItemの値で更新
     */
    public void syncRemoteBloodPressureUnitSettingItemFromCurrent(){
        // Same reference sharing as the device settings sync;
        // isDifferenceBloodPressureUnitSettings then returns false until a new current item is
        // set.
        remoteBloodPressureUnitSettingsItem = currentBloodPressureUnitSettingsItem;
    }

    /**
     * remoteStandaloneSettingsItemをcurrentStandaloneSettingsItemの値で更新
     */
    public void syncRemoteStandaloneSettingsItemFromCurrent(){
        // Shares the current object, so isDifferenceStandaloneSettings returns false until
        // setCurrentStandaloneSettingsItem stores a different item.
        remoteStandaloneSettingsItem = currentStandaloneSettingsItem;
    }

    /**
     * remoteUserNicknameをcurrentUserNicknameの値で更新
     */
    public void syncRemoteNicknameFromCurrent() {
        // When the current nickname is non-null, isDifferenceNickname returns false after this.
        remoteUserNickname = currentUserNickname;
    }

    public DeviceSettingsItem getCurrentDeviceSettingsItem() {
        // Returns clone() of the stored item rather than the field. A caller wanting a change must
        // pass an item to the setter, which keeps that reference itself.
        return currentDeviceSettingsItem.clone();
    }

    public void setCurrentDeviceSettingsItem(DeviceSettingsItem currentDeviceSettingsItem) {
        this.currentDeviceSettingsItem = currentDeviceSettingsItem;
    }

    public DeviceSettingsItem getRemoteDeviceSettingsItem() {
        return remoteDeviceSettingsItem.clone();
    }

    public void setRemoteDeviceSettingsItem(DeviceSettingsItem remoteDeviceSettingsItem){
        this.remoteDeviceSettingsItem = remoteDeviceSettingsItem;
    }

    public StandaloneSettingsItem getCurrentStandaloneSettingsItem() {
        return currentStandaloneSettingsItem.clone();
    }

    public void setCurrentStandaloneSettingsItem(StandaloneSettingsItem currentStandaloneSettingsItem) {
        this.currentStandaloneSettingsItem = currentStandaloneSettingsItem;
    }

    public StandaloneSettingsItem getRemoteStandaloneSettingsItem() {
        return remoteStandaloneSettingsItem.clone();
    }

    public void setRemoteStandaloneSettingsItem(StandaloneSettingsItem standaloneSettingsItem) {
        this.remoteStandaloneSettingsItem = standaloneSettingsItem;
    }

    public BloodPressureUnitSettingsItem getCurrentBloodPressureUnitSettingsItem() {
        return currentBloodPressureUnitSettingsItem.clone();
    }

    public void setCurrentBloodPressureUnitSettingsItem(BloodPressureUnitSettingsItem currentBloodPressureUnitSettingsItem) {
        this.currentBloodPressureUnitSettingsItem = currentBloodPressureUnitSettingsItem;
    }

    public BloodPressureUnitSettingsItem getRemoteBloodPressureUnitSettingsItem() {
        return remoteBloodPressureUnitSettingsItem.clone();
    }

    public void setRemoteBloodPressureUnitSettingsItem(BloodPressureUnitSettingsItem remoteBloodPressureUnitSettingsItem) {
        this.remoteBloodPressureUnitSettingsItem = remoteBloodPressureUnitSettingsItem;
    }

    //--------------------------------------------------------------------------------

    /**
     * デバイス設定値の差分確認。
     * @return 差分があればtrue
     */
    public boolean isDifferenceDeviceSettings() {
        // The single | evaluates all three comparisons, and any one differing pair yields true.
        // Example: current angle 10 against remote angle 0, with both flags equal, gives true.
        if(currentDeviceSettingsItem.isCpgEnabled() != remoteDeviceSettingsItem.isCpgEnabled()
                | currentDeviceSettingsItem.isMyPositionEnabled() != remoteDeviceSettingsItem.isMyPositionEnabled()
                | currentDeviceSettingsItem.getMyPositionAngle() != remoteDeviceSettingsItem.getMyPositionAngle()) {
            return true;
        }
        return false;
    }

    /**
     * 標準血圧単位設定値の差分確認。
     * @return 差分があればtrue
     */
    public boolean isDifferenceBloodPressureUnitSettings() {
        // The unit bytes are compared directly; any difference returns true.
        if(currentBloodPressureUnitSettingsItem.getUnit() != remoteBloodPressureUnitSettingsItem.getUnit()) {
            return true;
        }
        return false;
    }

    /**
     * Standalone値の差分確認
     * @return 差分があればtrue
     */
    public boolean isDifferenceStandaloneSettings() {
        // Standalone time and display order are compared as values; if either differs, the result
        // is true.
        if(currentStandaloneSettingsItem.getStandaloneTime() != remoteStandaloneSettingsItem.getStandaloneTime()
                | currentStandaloneSettingsItem.getDisplayOrder() != remoteStandaloneSettingsItem.getDisplayOrder()
                ) {
            return true;
        }
        return false;
    }

    public byte getRemoteUserIndex() {
        return remoteUserIndex;
    }

    public void setRemoteUserIndex(byte remoteUserIndex) {
        this.remoteUserIndex = remoteUserIndex;
    }

    public String getRemoteUserMailAddress() {
        return remoteUserMailAddress;
    }

    public void setRemoteUserMailAddress(String remoteUserMailAddress) {
        this.remoteUserMailAddress = remoteUserMailAddress;
    }

    public byte getIsRemoteUserNicknameUpdate() {
        return isRemoteUserNicknameUpdate;
    }

    public void setIsRemoteUserNicknameUpdate(byte userNicknameUpdateFlag) {
        this.isRemoteUserNicknameUpdate = userNicknameUpdateFlag;
    }

    public String getRemoteUserNickname() {
        return remoteUserNickname;
    }

    public void setRemoteUserNickname(String remoteUserNickname) {
        this.remoteUserNickname = remoteUserNickname;
    }

    public String getCurrentUserNickname() {
        return currentUserNickname;
    }

    public void setCurrentUserNickname(String currentUserNickname) {
        this.currentUserNickname = currentUserNickname;
    }

    public boolean isDifferenceNickname() {
        // equals is called on remoteUserNickname, so that field must be non-null. The constructor
        // sets it to "", but setRemoteUserNickname may replace it. A null current nickname with a
        // non-null remote one gives true.
        return !remoteUserNickname.equals(currentUserNickname);
    }

    public String getBleFirmwareVersion() {
        return bleFirmwareVersion;
    }

    public void setBleFirmwareVersion(String bleFirmwareVersion) {
        this.bleFirmwareVersion = bleFirmwareVersion;
    }

    public String getHostFirmwareVersion() {
        return hostFirmwareVersion;
    }

    public void setHostFirmwareVersion(String hostFirmwareVersion) {
        this.hostFirmwareVersion = hostFirmwareVersion;
    }

    public int getRemoteBatteryLevel() {
        return remoteBatteryLevel;
    }

    public void setRemoteBatteryLevel(int remoteBatteryLevel) {
        this.remoteBatteryLevel = remoteBatteryLevel;
    }

    public String getRemoteDeviceName() {
        return remoteDeviceName;
    }

    public void setRemoteDeviceName(String remoteDeviceName) {
        this.remoteDeviceName = remoteDeviceName;
    }

    /**
     * Creates a new empty list and discards any earlier results; it must run before
     * addMeasurementResult or getMeasurementResultList.
     */
    public void initMeasurementResultList() {
        measurementResultList = new ArrayList<>();
    }

    /**
     * Only MeasurementResultItem objects can be added through this method, though the list itself
     * is typed as BaseItem.
     */
    public void addMeasurementResult(MeasurementResultItem item) {
        if (measurementResultList == null) {
            throw new IllegalStateException("not init measurementResultList");
        }
        measurementResultList.add(item);
    }

    public ArrayList<BaseItem> getMeasurementResultList() {
        if (measurementResultList == null) {
            throw new IllegalStateException("not init measurementResultList");
        }
        // Returns the stored list itself, so changes made by the caller change this manager's
        // list.
        return measurementResultList;
    }

    public void setTempAccelerationValueItem(AccelerationValueItem tempAccelerationValueItem) {
        this.tempAccelerationValueItem = tempAccelerationValueItem;
    }

    public AccelerationValueItem getTempAccelerationValueItem() {
        return tempAccelerationValueItem;
    }
}
