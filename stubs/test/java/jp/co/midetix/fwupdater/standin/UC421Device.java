package jp.co.midetix.fwupdater.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.midetix.fwupdater.suota.data.Statics;

/**
 * Stands in for a UC-421 scale on Robolectric's Bluetooth shadows. When the app connects
 * (connectGatt) it offers the device information service (firmware revision), the command service
 * (command characteristic, notifying response characteristic) and the SUOTA service, and answers
 * as the device: a keep-alive command gets a response notification; SUOTA writes fill an image
 * bank block by block, each block acknowledged on the status characteristic, the end signal checks
 * the XOR byte, the reboot signal drops the link. Every GATT event is passed on to the app's
 * callback; notifications go out only while the app has enabled them.
 */
public class UC421Device extends BluetoothGattCallback implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final UUID DEVICE_INFORMATION = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID RESPONSE = UUID.fromString("11127002-B364-11E4-AB27-0800200C9A66");
    private static final int SPOTAR_CRC_ERR = 0x04;

    public final BluetoothDevice device;
    public final AtomicInteger keepAlives = new AtomicInteger();
    /** The image written, once the end signal found its check byte right. */
    public volatile byte[] flashed;
    public volatile boolean rebooted;

    private final String firmwareRevision;
    private final ByteArrayOutputStream bank = new ByteArrayOutputStream();
    private final Set<UUID> notifying = ConcurrentHashMap.newKeySet();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic response;
    private BluetoothGattCharacteristic status;
    private int patchLen;
    private int blockFill;

    public UC421Device(String address, String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName("UC-421BLE");
        shadow.setGattConnectionInterceptor(this);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(this);
        int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        BluetoothGattService dis = new BluetoothGattService(DEVICE_INFORMATION, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(dis, FIRMWARE_REVISION, BluetoothGattCharacteristic.PROPERTY_READ)
                .setValue(firmwareRevision.getBytes(StandardCharsets.US_ASCII));
        BluetoothGattService custom = new BluetoothGattService(Statics.AND_CUSTOM_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(custom, Statics.AND_COMMAND_CHARACTERISTIC_UUID, write);
        response = add(custom, RESPONSE, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattService suota = new BluetoothGattService(Statics.SPOTA_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        add(suota, Statics.SPOTA_MEM_DEV_UUID, write);
        add(suota, Statics.SPOTA_GPIO_MAP_UUID, write);
        add(suota, Statics.SPOTA_MEM_INFO_UUID, BluetoothGattCharacteristic.PROPERTY_READ).setValue(new byte[4]);
        add(suota, Statics.SPOTA_PATCH_LEN_UUID, write);
        add(suota, Statics.SPOTA_PATCH_DATA_UUID, write | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        status = add(suota, Statics.SPOTA_SERV_STATUS_UUID, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        for (BluetoothGattService s : new BluetoothGattService[]{dis, custom, suota}) {
            shadow.addDiscoverableService(s);
        }
        shadow.allowCharacteristicNotification(response);
        shadow.allowCharacteristicNotification(status);
    }

    private static BluetoothGattCharacteristic add(BluetoothGattService service, UUID uuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(Statics.SPOTA_DESCRIPTOR_UUID,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int st) {
        byte[] v = descriptor.getValue();
        UUID uuid = descriptor.getCharacteristic().getUuid();
        if (v != null && v.length > 0 && v[0] != 0) notifying.add(uuid); else notifying.remove(uuid);
        app.onDescriptorWrite(gatt, descriptor, st);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int st) {
        byte[] v = c.getValue();
        app.onCharacteristicWrite(gatt, c, st);
        UUID uuid = c.getUuid();
        if (uuid.equals(Statics.AND_COMMAND_CHARACTERISTIC_UUID) && Arrays.equals(v, new byte[]{0x03, 0x01, 0x05, 0x31})) {
            keepAlives.incrementAndGet();
            send(response, new byte[]{0x04, 0x00, 0x05, 0x31, 0x00});
        } else if (uuid.equals(Statics.SPOTA_MEM_DEV_UUID)) {
            int signal = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN).getInt();
            if ((signal & 0xff000000) == Statics.MEMORY_TYPE_EXTERNAL_SPI) {
                bank.reset();
                blockFill = 0;
                send(status, new byte[]{Statics.SPOTAR_IMG_STARTED});
            } else if (signal == Statics.END_SIGNAL) {
                byte[] b = bank.toByteArray();
                byte check = 0;
                for (byte x : b) check ^= x;
                if (b.length > 1 && check == 0) flashed = Arrays.copyOf(b, b.length - 1);
                send(status, new byte[]{(byte) (flashed != null ? Statics.SPOTAR_CMP_OK : SPOTAR_CRC_ERR)});
            } else if (signal == Statics.REBOOT_SIGNAL) {
                rebooted = true;
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        } else if (uuid.equals(Statics.SPOTA_PATCH_LEN_UUID)) {
            patchLen = (v[0] & 0xff) | (v[1] & 0xff) << 8;
        } else if (uuid.equals(Statics.SPOTA_PATCH_DATA_UUID)) {
            bank.write(v, 0, v.length);
            blockFill += v.length;
            if (blockFill >= patchLen) {
                blockFill = 0;
                send(status, new byte[]{Statics.SPOTAR_CMP_OK});
            }
        }
    }

    private void send(BluetoothGattCharacteristic c, byte[] value) {
        if (notifying.contains(c.getUuid())) {
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int st, int newState) {
        app.onConnectionStateChange(gatt, st, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int st) {
        app.onServicesDiscovered(gatt, st);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int st) {
        app.onCharacteristicRead(gatt, c, st);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int st) {
        app.onDescriptorRead(gatt, descriptor, st);
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int st) {
        app.onReadRemoteRssi(gatt, rssi, st);
    }

    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int st) {
        app.onMtuChanged(gatt, mtu, st);
    }
}
