/*
 * Holds one stored blood-pressure measurement row, together with the row id from BaseItem. The row
 * is made of a device name, a user mail address, the raw measurement characteristic bytes,
 * measurement and receipt times, and a sent flag. Fields start at placeholder values (-1, empty
 * string, null) until they are set, and parseBpmCharacteristic turns stored bytes back into a
 * BluetoothGattCharacteristic.
 */
package jp.co.midetix.cooldevicelibrary.data.database.item;

import android.bluetooth.BluetoothGattCharacteristic;

import jp.co.midetix.cooldevicelibrary.ble.gatt.BloodPressureService;

public class MeasurementResultItem extends BaseItem {
    public static final String TAG = "MeasurementResultItem";

    /**
     * Values for sentFrag; its initial -1 is neither of them and marks a flag that was never set.
     */
    public static final int FLAG_FALSE = 0;
    public static final int FLAG_TRUE = 1;

    /**
     * Stays -1 until the item is given a database id; the manager's updates and deletes key on
     * this value.
     */
    private long rowId = -1;
    private String deviceName = "";
    private String userMailAddress = "";
    /**
     * The matching column is declared BLOB NOT NULL, and this field starts as null.
     */
    private byte[] bpmCharacteristicBytes = null;
    // 計測時間を入れる
    private int measurementTime = -1;
    private int receivedTime = -1;
    // 送信済みかどうかを判断するフラグ
    private int sentFrag = -1;

    /**
     * @return TAG
     */
    public String getTag() {
        return TAG;
    }

    @Override
    public long getRowId() {
        return rowId;
    }

    @Override
    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public byte[] getBpmCharacteristicBytes() {
        return bpmCharacteristicBytes;
    }

    public void setBpmCharacteristicBytes(byte[] bpmCharacteristicBytes) {
        this.bpmCharacteristicBytes = bpmCharacteristicBytes;
    }

    public int getMeasurementTime() {
        return measurementTime;
    }

    public void setMeasurementTime(int measurementTime) {
        this.measurementTime = measurementTime;
    }

    public int getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(int receivedTime) {
        this.receivedTime = receivedTime;
    }

    public int getSentFrag() {
        return sentFrag;
    }

    public void setSentFrag(int sentFrag) {
        this.sentFrag = sentFrag;
    }

    /**
     * Builds a new characteristic with the BloodPressureMeasurement UUID, the indicate property
     * and read/write permissions, then sets the given bytes as its value, so stored bytes can be
     * read back through the characteristic's getter methods.
     */
    public static BluetoothGattCharacteristic parseBpmCharacteristic(byte[] bpmCharacteristicBytes) {
        BluetoothGattCharacteristic bpmCharacteristic = new BluetoothGattCharacteristic(BloodPressureService.BloodPressureMeasurement, BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        bpmCharacteristic.setValue(bpmCharacteristicBytes);

        return bpmCharacteristic;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserMailAddress() {
        return userMailAddress;
    }

    public void setUserMailAddress(String userMailAddress) {
        this.userMailAddress = userMailAddress;
    }
}
