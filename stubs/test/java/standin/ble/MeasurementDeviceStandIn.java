package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for a measuring device with one standard measurement service (blood pressure, weight,
 * thermometer): measurement characteristic (indicate) and Date Time (0x2A08, write). It keeps the
 * readings it was given and indicates them all, oldest first, once the app turns indications on.
 */
public class MeasurementDeviceStandIn extends GattDeviceStandIn {
    static final UUID DATE_TIME = UUID.fromString("00002a08-0000-1000-8000-00805f9b34fb");
    private final UUID serviceUuid, measurementUuid;
    private final List<byte[]> readings = new ArrayList<>();
    /** The last Date Time the app wrote, or null. */
    public byte[] clock;

    protected MeasurementDeviceStandIn(String address, String name, String service, String measurement) {
        super(address, name);
        serviceUuid = UUID.fromString("0000" + service + "-0000-1000-8000-00805f9b34fb");
        measurementUuid = UUID.fromString("0000" + measurement + "-0000-1000-8000-00805f9b34fb");
        service(serviceUuid, measurementUuid, BluetoothGattCharacteristic.PROPERTY_INDICATE,
                DATE_TIME, BluetoothGattCharacteristic.PROPERTY_WRITE);
    }

    /** Keeps a reading in the device memory (raw characteristic value). */
    public MeasurementDeviceStandIn reading(byte[] value) {
        readings.add(value);
        return this;
    }

    @Override
    protected void onWrite(UUID characteristic, byte[] value) {
        if (DATE_TIME.equals(characteristic)) clock = value;
    }

    @Override
    protected void onEnable(UUID characteristic) {
        if (!measurementUuid.equals(characteristic)) return;
        for (byte[] r : readings) send(serviceUuid, measurementUuid, r);
        readings.clear();
    }

    /** Blood pressure monitor (0x1810 / 0x2A35). */
    public static class BloodPressureMonitor extends MeasurementDeviceStandIn {
        public BloodPressureMonitor(String address, String name) {
            super(address, name, "1810", "2a35");
        }

        /** A reading with pulse; {@code time} (7 bytes, see dateTime) may be null. */
        public BloodPressureMonitor reading(boolean kPa, double sys, double dia, double map, byte[] time, double pulse) {
            int flags = (kPa ? 1 : 0) | (time != null ? 2 : 0) | 4;
            reading(concat(new byte[]{(byte) flags}, sfloat(sys), sfloat(dia), sfloat(map),
                    time != null ? time : new byte[0], sfloat(pulse)));
            return this;
        }
    }

    /** Weight scale (0x181D / 0x2A9D): 0.005 kg or 0.01 lb steps. */
    public static class WeightScale extends MeasurementDeviceStandIn {
        public WeightScale(String address, String name) {
            super(address, name, "181d", "2a9d");
        }

        public WeightScale reading(boolean lb, double weight, byte[] time) {
            int flags = (lb ? 1 : 0) | (time != null ? 2 : 0);
            reading(concat(new byte[]{(byte) flags}, u16((int) Math.round(weight / (lb ? 0.01 : 0.005))),
                    time != null ? time : new byte[0]));
            return this;
        }
    }

    /** Thermometer (0x1809 / 0x2A1C). */
    public static class Thermometer extends MeasurementDeviceStandIn {
        public Thermometer(String address, String name) {
            super(address, name, "1809", "2a1c");
        }

        public Thermometer reading(boolean fahrenheit, double temperature, byte[] time) {
            int flags = (fahrenheit ? 1 : 0) | (time != null ? 2 : 0);
            reading(concat(new byte[]{(byte) flags}, float32(temperature), time != null ? time : new byte[0]));
            return this;
        }
    }
}
