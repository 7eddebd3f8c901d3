package standin.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for a Bluetooth LE device (base of the device stand-ins), on Robolectric's Bluetooth
 * shadows: it advertises (bonded + LE scan result), accepts a GATT connection, serves its services
 * and answers the app's writes and descriptor changes through {@link #onWrite} / {@link #onEnable}.
 */
public abstract class GattDeviceStandIn {
    static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public final BluetoothDevice device;
    protected BluetoothGatt gatt;
    protected BluetoothGattCallback app;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The advertisement data (AD structures) every scan sees. */
    protected byte[] scanRecord = new byte[0];

    protected GattDeviceStandIn(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = shadowOf(device);
        shadow.setName(name);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        shadow.setGattConnectionInterceptor(this::accept);
    }

    /** Adds a service; each characteristic is {uuid, properties}. Notify/indicate ones get a CCCD. */
    protected BluetoothGattService service(UUID uuid, Object... chars) {
        BluetoothGattService s = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (int i = 0; i < chars.length; i += 2) {
            int props = (Integer) chars[i + 1];
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic((UUID) chars[i], props,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            if ((props & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
            }
            s.addCharacteristic(c);
        }
        services.add(s);
        return s;
    }

    /** Advertises: the phone knows the device as paired and every running LE scan sees it. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadow.setBondedDevices(bonded);
        for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadow.getLeScanCallbacks())) {
            cb.onLeScan(device, -50, scanRecord);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) shadow.allowCharacteristicNotification(c);
        }
        connected();
    }

    /** The app's GATT connection was accepted: tells the app it is connected. */
    protected void connected() {
        later(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Sends a notification or indication of {@code value} on the characteristic. */
    protected void send(UUID service, UUID characteristic, byte[] value) {
        later(() -> {
            BluetoothGattCharacteristic c = gatt.getService(service).getCharacteristic(characteristic);
            c.setValue(value);
            app.onCharacteristicChanged(gatt, c);
        });
    }

    protected void later(Runnable r) {
        handler.post(r);
    }

    /** The app wrote to the characteristic; before the app hears of it, the device may answer in its value. */
    protected void answer(BluetoothGattCharacteristic c) {
    }

    /** The app wrote {@code value} to the characteristic. */
    protected void onWrite(UUID characteristic, byte[] value) {
    }

    /** The app turned notifications or indications of the characteristic on. */
    protected void onEnable(UUID characteristic) {
    }

    /** Hands each GATT event to the app, then lets the device answer it. */
    private class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue().clone();
            answer(c);
            app.onCharacteristicWrite(g, c, status);
            onWrite(c.getUuid(), value);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (!Arrays.equals(d.getValue(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                onEnable(d.getCharacteristic().getUuid());
            }
        }
    }

    // Encoders of the GATT number formats.

    /** SFLOAT: 12-bit mantissa, 4-bit exponent; whole numbers go out with exponent 0. */
    public static byte[] sfloat(double v) {
        int exp = v == Math.rint(v) ? 0 : -1;
        int m = (int) Math.round(v * Math.pow(10, -exp));
        return new byte[]{(byte) m, (byte) (((exp & 0x0F) << 4) | ((m >> 8) & 0x0F))};
    }

    /** FLOAT: 24-bit mantissa, 8-bit exponent (one decimal). */
    public static byte[] float32(double v) {
        int m = (int) Math.round(v * 10);
        return new byte[]{(byte) m, (byte) (m >> 8), (byte) (m >> 16), (byte) -1};
    }

    public static byte[] u16(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8)};
    }

    /** 7-byte date time: year LE, month, day, hour, minute, second. */
    public static byte[] dateTime(int y, int mo, int d, int h, int mi, int s) {
        return new byte[]{(byte) y, (byte) (y >> 8), (byte) mo, (byte) d, (byte) h, (byte) mi, (byte) s};
    }

    public static byte[] concat(byte[]... parts) {
        int n = 0;
        for (byte[] p : parts) n += p.length;
        byte[] out = new byte[n];
        int i = 0;
        for (byte[] p : parts) {
            System.arraycopy(p, 0, out, i, p.length);
            i += p.length;
        }
        return out;
    }
}
