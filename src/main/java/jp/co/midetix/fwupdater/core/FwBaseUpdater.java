package jp.co.midetix.fwupdater.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.List;

/**
 * Writes a firmware image to a connected device. prepare() ends in didReadyToUpdate() (state
 * INITIALIZATION_COMPLETED) or an error; updateFw() reports UPDATE_IN_PROGRESS with the percentage
 * and ends in endUpdateFw() or an error.
 */
public abstract class FwBaseUpdater extends FwBaseObject {

    private String deviceName;
    protected BluetoothGatt bluetoothGatt;
    protected BluetoothDevice bluetoothDevice;
    protected BluetoothGattCallbackWrapper bluetoothGattCallbackWrapper;

    /**
     * Characteristics whose notifications prepare() enables, in order: each a service UUID and a
     * characteristic UUID.
     */
    protected List<List<String>> notificationCharacteristics;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    protected void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    protected void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    protected void setBluetoothGattCallbackWrapper(BluetoothGattCallbackWrapper wrapper) {
        this.bluetoothGattCallbackWrapper = wrapper;
    }

    protected abstract void prepare();

    protected abstract void updateFw(byte[] bytes);

    protected void startKeepAlive() {
    }

    protected void stopKeepAlive() {
    }

    protected void didReadyToUpdate() {
        notify(AndFwUpdater.State.INITIALIZATION_COMPLETED);
    }

    @Override
    protected void dispose() {
        stopKeepAlive();
        bluetoothGatt = null;
        bluetoothDevice = null;
        bluetoothGattCallbackWrapper = null;
        super.dispose();
    }
}
