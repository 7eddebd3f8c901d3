/*
 * Holds one temperature reading reported by a device, with the device name and the time of
 * receipt, ready to be stored as a database row. The state machine fills the name, the time in
 * seconds since the epoch and the temperature, and hands the item to the helper for insertion.
 */
package jp.co.midetix.cooldevicelibrary.data.database.item;

/** One row of device_debug_information: a temperature the device reported, with its time. */
public class DeviceDebugInformationItem extends BaseItem {
    public static final String TAG = "DeviceDebugInformationItem";

    /**
     * -1 until setRowId gives it a value.
     */
    private long rowId = -1;
    private String deviceName = "";
    /**
     * Seconds since the epoch as an int, as the state machine stores it; -1 until set.
     */
    private int dateTime = -1;
    /**
     * Whole degrees in practice, since the decoder that feeds it returns an int.
     */
    private float temperature;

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

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getDateTime() {
        return dateTime;
    }

    public void setDateTime(int dateTime) {
        this.dateTime = dateTime;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
