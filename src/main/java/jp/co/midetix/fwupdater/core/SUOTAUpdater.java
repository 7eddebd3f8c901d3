/*
 * Runs the SUOTA transfer as a step machine held in step. prepare() routes GATT events to callback
 * and turns on the notifications listed in notificationCharacteristics one at a time, then reports
 * that the device is ready. updateFw() starts the transfer. From then on, each descriptor write,
 * characteristic write or status notification moves step forward and issues the next write.
 * BluetoothGattSingleton holds the connection that every write uses, and dispose() clears it.
 */
package jp.co.midetix.fwupdater.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.co.midetix.fwupdater.suota.bluetooth.BluetoothGattSingleton;
import jp.co.midetix.fwupdater.suota.data.Statics;

/**
 * Writes the image over SUOTA: status notifications on, memory device (SPI bank 0), GPIO map,
 * then blocks of the image (with an XOR check byte appended) sent in chunks, each block
 * acknowledged by the device; last the end signal and the reboot. GATT events come through the
 * callback wrapper and each is handled on the worker thread.
 */
public class SUOTAUpdater extends FwBaseUpdater {
    /**
     * The handlers compare step with these values to choose the next write; an event that a
     * handler does not expect at the current step causes no write.
     */
    private static final int STEP_PREPARE = 0;
    private static final int STEP_ENABLE_STATUS = 1;
    private static final int STEP_MEM_DEV = 2;
    private static final int STEP_GPIO = 3;
    private static final int STEP_PATCH_LEN = 4;
    private static final int STEP_DATA = 5;
    private static final int STEP_END = 6;
    private static final int STEP_REBOOT = 7;

    /**
     * Stays STEP_PREPARE until the posted work of updateFw() runs.
     */
    private int step = STEP_PREPARE;
    /**
     * Index of the next entry to enable; each entry gives a service UUID and then a characteristic
     * UUID.
     */
    private int notificationIndex;
    /**
     * The firmware bytes plus one trailing XOR check byte, so its length is the input length plus
     * one.
     */
    private byte[] image;
    /**
     * Index of the next image byte to send; it equals blockEnd once the last chunk of a block has
     * been handed to write.
     */
    private int offset;
    private int blockEnd;
    /**
     * The value last written to the patch length characteristic; it starts at 0, so the first
     * block always writes it.
     */
    private int patchLen;

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A drop at STEP_REBOOT comes after the reboot signal has been written and is not
            // reported; at any other step it ends the update with ERR_DISCONNECTED.
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                post(() -> {
                    if (step != STEP_REBOOT) didDetectError(AndFwUpdater.State.ERR_DISCONNECTED);
                });
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            post(() -> didWriteDescriptor(status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            final UUID uuid = characteristic.getUuid();
            // Only writes to characteristics of the SPOTA service are posted, so writes elsewhere
            // cannot move the steps.
            if (characteristic.getService() != null
                    && Statics.SPOTA_SERVICE_UUID.equals(characteristic.getService().getUuid())) {
                post(() -> didWriteCharacteristic(uuid, status));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is taken on the callback thread before posting; only its first byte, read
            // as an unsigned 0 to 255, is used as the status.
            final byte[] value = characteristic.getValue();
            if (Statics.SPOTA_SERV_STATUS_UUID.equals(characteristic.getUuid()) && value != null && value.length > 0) {
                post(() -> didReceiveStatus(value[0] & 0xff));
            }
        }
    };

    /** Runs on the worker thread unless disposed by then. */
    private void post(final Runnable runnable) {
        // The local copy keeps owner from becoming null between the check and the call; the second
        // check drops events that reach the worker thread after owner was cleared.
        AndFwUpdater o = owner;
        if (o != null) {
            o.runOnWorkerThread(() -> {
                if (owner != null) runnable.run();
            });
        }
    }

    @Override
    protected void prepare() {
        bluetoothGattCallbackWrapper.setCallback(callback);
        // enableNotification and both write methods get the connection from here.
        BluetoothGattSingleton.setGatt(bluetoothGatt);
        BluetoothGattService service = bluetoothGatt.getService(Statics.SPOTA_SERVICE_UUID);
        // Without the SPOTA service no step can run, so the update stops before any notification
        // is enabled.
        if (service == null) {
            didDetectError(AndFwUpdater.State.ERR_DEVICE_ERROR);
            return;
        }
        BluetoothGattSingleton.setSpotaMemInfoCharacteristic(service.getCharacteristic(Statics.SPOTA_MEM_INFO_UUID));
        enableNextNotification();
    }

    private void enableNextNotification() {
        // A null list, or the last entry done, means all listed notifications are on; each
        // successful descriptor write in STEP_PREPARE returns here for the next entry.
        if (notificationCharacteristics == null || notificationIndex >= notificationCharacteristics.size()) {
            startKeepAlive();
            didReadyToUpdate();
            return;
        }
        List<String> ids = notificationCharacteristics.get(notificationIndex++);
        enableNotification(UUID.fromString(ids.get(0)), UUID.fromString(ids.get(1)));
    }

    private void enableNotification(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattService service = gatt.getService(serviceUuid);
        BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(characteristicUuid);
        BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(Statics.SPOTA_DESCRIPTOR_UUID);
        if (d == null) {
            didDetectError(AndFwUpdater.State.ERR_DEVICE_ERROR);
            return;
        }
        // setCharacteristicNotification only enables delivery on the phone; writing
        // ENABLE_NOTIFICATION_VALUE to the descriptor asks the device to send notifications, and
        // the completion arrives in didWriteDescriptor.
        gatt.setCharacteristicNotification(c, true);
        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // A false result means the write was never started, so no onDescriptorWrite will follow to
        // continue the steps.
        if (!gatt.writeDescriptor(d)) {
            didDetectError(AndFwUpdater.State.ERR_DEVICE_ERROR);
        }
    }

    @Override
    protected void updateFw(final byte[] bytes) {
        post(() -> {
            // copyOf pads one zero byte, which the loop turns into the XOR of all bytes; for
            // example, {0x01, 0x02, 0x04} becomes {0x01, 0x02, 0x04, 0x07}.
            image = Arrays.copyOf(bytes, bytes.length + 1);
            for (byte b : bytes) image[bytes.length] ^= b;
            step = STEP_ENABLE_STATUS;
            enableNotification(Statics.SPOTA_SERVICE_UUID, Statics.SPOTA_SERV_STATUS_UUID);
        });
    }

    private void didWriteDescriptor(int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            didDetectError(AndFwUpdater.State.ERR_DEVICE_ERROR);
        } else if (step == STEP_PREPARE) {
            enableNextNotification();
        } else if (step == STEP_ENABLE_STATUS) {
            // Once the status notification is on, the memory device write follows; the device's
            // SPOTAR_IMG_STARTED answer arrives in didReceiveStatus.
            step = STEP_MEM_DEV;
            write(Statics.SPOTA_MEM_DEV_UUID, Statics.MEMORY_TYPE_EXTERNAL_SPI, 4);
        }
    }

    private void didWriteCharacteristic(UUID uuid, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            didDetectError(AndFwUpdater.State.ERR_DEVICE_ERROR);
        } else if (step == STEP_GPIO) {
            sendNextBlock();
        } else if (step == STEP_PATCH_LEN) {
            step = STEP_DATA;
            sendChunk();
        } else if (step == STEP_DATA && Statics.SPOTA_PATCH_DATA_UUID.equals(uuid) && offset < blockEnd) {
            sendChunk();
        }
    }

    private void didReceiveStatus(int status) {
        // IMG_STARTED is acted on only right after the memory device write; at other steps it is
        // neither a step nor an error.
        if (status == Statics.SPOTAR_IMG_STARTED && step == STEP_MEM_DEV) {
            step = STEP_GPIO;
            write(Statics.SPOTA_GPIO_MAP_UUID, Statics.DEFAULT_GPIO_MAP, 4);
        } else if (status == Statics.SPOTAR_CMP_OK && step == STEP_DATA && offset == blockEnd) {
            // Progress is an integer percent of the image including the check byte: for a
            // 1000-byte input (1001 bytes with the check byte), the first block reports 240 * 100
            // / 1001 = 23 and the last block reports 100.
            notify(AndFwUpdater.State.UPDATE_IN_PROGRESS, offset * 100 / image.length);
            if (offset < image.length) {
                sendNextBlock();
            } else {
                step = STEP_END;
                write(Statics.SPOTA_MEM_DEV_UUID, Statics.END_SIGNAL, 4);
            }
        } else if (status == Statics.SPOTAR_CMP_OK && step == STEP_END) {
            step = STEP_REBOOT;
            // endUpdateFw runs only if the reboot write was started; otherwise write has already
            // reported ERR_DEVICE_ERROR.
            if (write(Statics.SPOTA_MEM_DEV_UUID, Statics.REBOOT_SIGNAL, 4)) endUpdateFw();
        } else if (status > Statics.SPOTAR_CMP_OK && status != Statics.SPOTAR_IMG_STARTED) {
            // 0x03 service exit, 0x04 CRC, 0x05-0x09 and 0x11 on: errors
            didDetectError(AndFwUpdater.State.ERR_SUOTA_ERROR);
        }
    }

    private void sendNextBlock() {
        // The last block takes whatever is left, so the 1001-byte image gives four blocks of 240
        // and one of 41.
        int len = Math.min(Statics.DEFAULT_BLOCK_SIZE, image.length - offset);
        blockEnd = offset + len;
        // The length is written only when it changes, so in that example it is written for the
        // first block and the last; the blocks in between go straight to data.
        if (len != patchLen) {
            patchLen = len;
            step = STEP_PATCH_LEN;
            write(Statics.SPOTA_PATCH_LEN_UUID, len, 2);
        } else {
            step = STEP_DATA;
            sendChunk();
        }
    }

    private void sendChunk() {
        // Chunks never cross blockEnd: a 240-byte block is 12 chunks of 20, and the 41-byte block
        // is 20, 20 and 1.
        int end = Math.min(offset + Statics.DEFAULT_CHUNK_SIZE, blockEnd);
        byte[] chunk = Arrays.copyOfRange(image, offset, end);
        // offset moves before the write so that the completion handler compares the new offset
        // with blockEnd.
        offset = end;
        write(Statics.SPOTA_PATCH_DATA_UUID, chunk);
    }

    private boolean write(UUID uuid, int value, int length) {
        // The int is laid out little-endian and cut to length bytes, so a patch length of 240 with
        // length 2 is sent as 0xF0 0x00.
        byte[] bytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
        return write(uuid, Arrays.copyOf(bytes, length));
    }

    private boolean write(UUID uuid, byte[] value) {
        BluetoothGatt gatt = BluetoothGattSingleton.getGatt();
        BluetoothGattService service = gatt.getService(Statics.SPOTA_SERVICE_UUID);
        BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
        // A rejected value or a write that never starts both end the update with ERR_DEVICE_ERROR;
        // a started write reports back through onCharacteristicWrite.
        if (c == null || !c.setValue(value) || !gatt.writeCharacteristic(c)) {
            didDetectError(AndFwUpdater.State.ERR_DEVICE_ERROR);
            return false;
        }
        return true;
    }

    @Override
    protected void dispose() {
        // Clears the shared connection and the memory info characteristic before the base class
        // disposal runs.
        BluetoothGattSingleton.setGatt(null);
        BluetoothGattSingleton.setSpotaMemInfoCharacteristic(null);
        super.dispose();
    }
}
