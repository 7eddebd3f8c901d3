package jp.co.midetix.cooldevicelibrary.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import jp.co.midetix.cooldevicelibrary.ble.BleService;
import standin.ble.GattDeviceStandIn;

/**
 * Stands in for the blood-pressure monitor (the cooldevicelibrary's peer) on Robolectric's
 * Bluetooth shadows. It is a bonded device whose GATT holds Generic Attribute, Device Information,
 * Blood Pressure and the maker's custom service; it answers the command characteristic (time, user
 * information, settings, start/stop, stored data, unpair, remove user, firmware packets) and sends
 * battery and pressure notifications and Blood Pressure Measurement indications built from the
 * readings a test gives it.
 */
public class BpMonitorStandIn extends GattDeviceStandIn {
    static final UUID CUSTOM = UUID.fromString("11127000-B364-11E4-AB27-0800200C9A66");
    static final UUID CHAR1 = UUID.fromString("11127001-B364-11E4-AB27-0800200C9A66");
    static final UUID CHAR2 = UUID.fromString("11127002-B364-11E4-AB27-0800200C9A66");
    static final UUID BPM = sig("2a35");

    /** One reading: pressures in mmHg (or kPa when kpa), pulse, time and the BPM status bits. */
    public static class Reading {
        public final float systolic, diastolic, pulse;
        public final Calendar time;
        public int status;
        public boolean kpa;
        public boolean sent;

        public Reading(float systolic, float diastolic, float pulse, Calendar time) {
            this.systolic = systolic;
            this.diastolic = diastolic;
            this.pulse = pulse;
            this.time = time;
        }
    }

    public final List<Reading> stored = new ArrayList<>();
    /** Cuff pressures sent (as notifications) after the start command, each with status bits. */
    public final List<float[]> pressures = new ArrayList<>();
    /** The reading measured after the start command. */
    public Reading nextMeasurement;
    public int battery = 90;
    public int accelerationAngle = 30, accelerationJudge = 1;
    public byte deviceFlags = 3, standaloneTime = 3, displayOrder = 1, unit = 0;
    public int myPositionAngle = 0;
    public String bleVersion = "1.00", hostVersion = "1.00";
    public final Set<String> users = new HashSet<>();
    /** When set, every user index read finds the user registered (index 1). */
    public boolean knowsEveryUser;
    public final List<byte[]> commands = new ArrayList<>();
    public final ByteArrayOutputStream oledImage = new ByteArrayOutputStream();
    /** Firmware data packets received, and the MD5 sent with update finish. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public byte[] firmwareMd5;
    public boolean unpaired;
    private final BluetoothGattService dis;

    public BpMonitorStandIn(String name, String address) {
        super(address, name);
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        service(sig("1801"), sig("2a05"), BluetoothGattCharacteristic.PROPERTY_INDICATE);
        dis = service(sig("180a"), sig("2a26"), read, sig("2a28"), read);
        service(sig("1810"), BPM, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        service(CUSTOM, CHAR1, read | write, CHAR2, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /**
     * Makes the application's bindService to the library's BleService hand out a real BleService
     * (Robolectric does not create bound services itself).
     */
    public static void provideBleService() {
        BleService service = Robolectric.buildService(BleService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BleService.class), service.new LocalBinder());
    }

    private static UUID sig(String s) {
        return UUID.fromString("0000" + s + "-0000-1000-8000-00805f9b34fb");
    }

    /** Serves the versions it has now, then tells the app it is connected. */
    @Override
    protected void connected() {
        dis.getCharacteristic(sig("2a26")).setValue(bleVersion.getBytes());
        dis.getCharacteristic(sig("2a28")).setValue(hostVersion.getBytes());
        later(() -> shadowOf(gatt).notifyConnection(device.getAddress()));
    }

    @Override
    protected void onEnable(UUID characteristic) {
        if (characteristic.equals(CHAR2)) notifyPacket(0x40, (byte) battery);
    }

    /** Sends a notification packet [len][3][command][data] on characteristic 2. */
    public void notifyPacket(int command, byte... data) {
        byte[] packet = new byte[3 + data.length];
        packet[0] = (byte) (2 + data.length);
        packet[1] = 3;
        packet[2] = (byte) command;
        System.arraycopy(data, 0, packet, 3, data.length);
        send(CUSTOM, CHAR2, packet);
    }

    private void reply(BluetoothGattCharacteristic c, int command, byte... data) {
        byte[] packet = new byte[3 + data.length];
        packet[0] = (byte) (2 + data.length);
        packet[1] = 2;
        packet[2] = (byte) command;
        System.arraycopy(data, 0, packet, 3, data.length);
        c.setValue(packet);
    }

    @Override
    protected void answer(BluetoothGattCharacteristic c) {
        byte[] v = c.getValue();
        if (!c.getUuid().equals(CHAR1) || v.length < 3 || v[1] != 1) {
            return;
        }
        commands.add(v.clone());
        byte[] data = Arrays.copyOfRange(v, 3, v.length);
        switch (v[2]) {
            case 0x02:
                for (float[] p : pressures) {
                    int tenths = Math.round(p[0] * 10);
                    notifyPacket(0x42, (byte) tenths, (byte) (tenths >> 8), (byte) p[1]);
                }
                if (nextMeasurement != null) {
                    stored.add(nextMeasurement);
                    nextMeasurement.sent = true;
                    send(sig("1810"), BPM, bpm(nextMeasurement));
                }
                break;
            case 0x04:
                later(() -> shadowOf(gatt).notifyDisconnection(device.getAddress()));
                break;
            case 0x10: users.add(Arrays.toString(data)); break;
            case 0x11:
                deviceFlags = data[0];
                myPositionAngle = (data[1] & 0xFF) | (data[2] & 0xFF) << 8;
                break;
            case 0x12: standaloneTime = data[0]; displayOrder = data[1]; break;
            case 0x13: unit = data[0]; break;
            case 0x14: oledImage.write(data, 0, data.length); break;
            case 0x15:
                // Restarts in update mode, then advertises manufacturer data with mode 0x10 at byte 2.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                        cb.onLeScan(device, -60, new byte[]{5, (byte) 0xFF, 0x69, 0x00, 0x10, 0x00});
                    }
                }, 500);
                break;
            case 0x16: // firmware: FF check start (0x10 = may update), FE update start, FD finish + MD5, FC check finish
                if ((data[0] & 0xFF) < 0xF0) firmware.write(data, 1, data.length - 1);
                else if ((data[0] & 0xFF) == 0xFD) firmwareMd5 = Arrays.copyOfRange(data, 1, 17);
                reply(c, 0x16, (byte) ((data[0] & 0xFF) == 0xFF ? 0x10 : 0x00));
                break;
            case 23: reply(c, 23, (byte) (knowsEveryUser || users.contains(Arrays.toString(data)) ? 1 : 0xA1)); break;
            case 0x18:
                if (data[0] == 1) notifyPacket(0x44, (byte) accelerationAngle, (byte) (accelerationAngle >> 8), (byte) accelerationJudge);
                break;
            case 0x19: unpaired = true; break;
            case 0x1A: users.clear(); break;
            case 0x1B:
            case 0x1C:
                for (Reading r : stored) {
                    if (v[2] == 0x1C || !r.sent) send(sig("1810"), BPM, bpm(r));
                    r.sent = true;
                }
                break;
            case 0x20: reply(c, 0x20, deviceFlags, (byte) myPositionAngle, (byte) (myPositionAngle >> 8)); break;
            case 0x21: reply(c, 0x21, standaloneTime, displayOrder); break;
            case 0x22: reply(c, 0x22, unit); break;
            default: break;
        }
    }

    private static void sfloat(ByteArrayOutputStream out, float value, boolean tenths) {
        int mantissa = Math.round(tenths ? value * 10 : value) & 0x0FFF;
        int raw = mantissa | ((tenths ? 0xF : 0) << 12);
        out.write(raw);
        out.write(raw >> 8);
    }

    /** Blood Pressure Measurement: flags, sys, dia, MAP, time stamp, pulse, user id, status. */
    public static byte[] bpm(Reading r) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1E | (r.kpa ? 1 : 0));
        sfloat(out, r.systolic, r.kpa);
        sfloat(out, r.diastolic, r.kpa);
        sfloat(out, (r.systolic + 2 * r.diastolic) / 3, r.kpa);
        out.write(dateTime(r.time.get(Calendar.YEAR), r.time.get(Calendar.MONTH) + 1, r.time.get(Calendar.DAY_OF_MONTH),
                r.time.get(Calendar.HOUR_OF_DAY), r.time.get(Calendar.MINUTE), r.time.get(Calendar.SECOND)), 0, 7);
        sfloat(out, r.pulse, false);
        out.write(1);
        out.write(r.status);
        out.write(r.status >> 8);
        return out.toByteArray();
    }

    /**
     * Runs the main looper (advancing the clock in 100 ms steps, so the service's 2 s discovery
     * delay and the library's timers pass) until the condition holds, giving the database thread
     * time between steps. Throws after maxMillis of looper time and 10 s of real time.
     */
    public static void runUntil(BooleanSupplier condition, long maxMillis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 10000;
        for (long t = 0; ; ) {
            looper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (t < maxMillis) {
                looper.idleFor(java.time.Duration.ofMillis(100));
                t += 100;
            } else if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in " + maxMillis + " ms");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
