/*
 * Relays Bluetooth GATT events to an inner callback that can be replaced at any time. The same
 * wrapper instance can therefore stay registered with a connection while the code receiving its
 * events changes. Each overridden event is forwarded with its arguments unchanged and is silently
 * dropped while no inner callback is set. Events not overridden here fall back to the empty
 * framework defaults.
 */
package jp.co.midetix.fwupdater.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

public class BluetoothGattCallbackWrapper extends BluetoothGattCallback {

    /**
     * Null is allowed and means events are ignored; every forwarding method checks it first.
     */
    private BluetoothGattCallback callback;

    /**
     * Starts with no delegate, so events that arrive before setCallback are lost.
     */
    public BluetoothGattCallbackWrapper() {
        super();
    }

    public BluetoothGattCallbackWrapper(BluetoothGattCallback callback) {
        super();
        this.callback = callback;
    }

    public BluetoothGattCallback getCallback() {
        return callback;
    }

    /**
     * Takes effect from the next event delivered; passing null stops forwarding.
     */
    public void setCallback(BluetoothGattCallback callback) {
        this.callback = callback;
    }

    /**
     * Forwards the new transmit and receive PHY values reported after a PHY change.
     */
    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        if (this.callback != null) {
            this.callback.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }
    }

    /**
     * Forwards the current PHY values returned by a PHY read.
     */
    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
        if (this.callback != null) {
            this.callback.onPhyRead(gatt, txPhy, rxPhy, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // The wrapper keeps no connection state, so a delegate swapped in later is not told the
        // current state.
        if (this.callback != null) {
            this.callback.onConnectionStateChange(gatt, status, newState);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onServicesDiscovered(android.bluetooth.BluetoothGatt, int)
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // Forwarded as is; status tells the delegate whether discovery succeeded.
        if (this.callback != null) {
            this.callback.onServicesDiscovered(gatt, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        // The delegate gets the characteristic object and reads the returned value from it.
        if (this.callback != null) {
            this.callback.onCharacteristicRead(gatt, characteristic, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        // Only the status says whether the write succeeded; the characteristic is passed through
        // unchanged.
        if (this.callback != null) {
            this.callback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onCharacteristicChanged(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic)
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // Notifications and indications carry no status, only the characteristic holding the new
        // value.
        if (this.callback != null) {
            this.callback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onDescriptorRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
     */
    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor, int status) {
        // Descriptor reads follow the same pattern as characteristic reads.
        if (this.callback != null) {
            this.callback.onDescriptorRead(gatt, descriptor, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onDescriptorWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattDescriptor, int)
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        // Descriptor writes, such as enabling notifications, report their outcome through status.
        if (this.callback != null) {
            this.callback.onDescriptorWrite(gatt, descriptor, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onReliableWriteCompleted(android.bluetooth.BluetoothGatt, int)
     */
    @Override
    public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        // Signals the end of a reliable-write transaction with its status.
        if (this.callback != null) {
            this.callback.onReliableWriteCompleted(gatt, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onReadRemoteRssi(android.bluetooth.BluetoothGatt, int, int)
     */
    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        // Passes on the signal strength in dBm along with the read status.
        if (this.callback != null) {
            this.callback.onReadRemoteRssi(gatt, rssi, status);
        }
    }

    /**
     * @see android.bluetooth.BluetoothGattCallback#onMtuChanged(android.bluetooth.BluetoothGatt, int, int)
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        // Passes on the negotiated MTU, which bounds the payload of each packet.
        if (this.callback != null) {
            this.callback.onMtuChanged(gatt, mtu, status);
        }
    }
}
