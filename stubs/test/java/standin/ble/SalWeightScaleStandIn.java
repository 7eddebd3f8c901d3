package standin.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

/**
 * Stands in for the weight scale of the SAL weight service (custom service 23434100-…, weight
 * characteristic 23434101-…, as SALService_Weight names them): once indications are on, it
 * indicates its reading: unit byte (2 = kg, 1 = lb), raw weight LE, year LE, month, day, hour,
 * minute.
 */
public class SalWeightScaleStandIn extends GattDeviceStandIn {
    static final UUID SERVICE = UUID.fromString("23434100-1FE4-1EFF-80CB-00FF78297D8B");
    static final UUID WEIGHT = UUID.fromString("23434101-1FE4-1EFF-80CB-00FF78297D8B");
    private byte[] reading;

    public SalWeightScaleStandIn(String address, String name) {
        super(address, name);
        service(SERVICE, WEIGHT, BluetoothGattCharacteristic.PROPERTY_INDICATE);
    }

    public SalWeightScaleStandIn reading(boolean kg, int raw, int year, int month, int day, int hour, int minute) {
        reading = concat(new byte[]{(byte) (kg ? 2 : 1)}, u16(raw), u16(year),
                new byte[]{(byte) month, (byte) day, (byte) hour, (byte) minute});
        return this;
    }

    /** A reading as raw characteristic bytes. */
    public SalWeightScaleStandIn reading(byte[] raw) {
        reading = raw;
        return this;
    }

    @Override
    protected void onEnable(UUID characteristic) {
        if (WEIGHT.equals(characteristic) && reading != null) send(SERVICE, WEIGHT, reading);
    }
}
