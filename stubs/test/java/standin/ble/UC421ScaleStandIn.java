package standin.ble;

import java.util.Arrays;
import java.util.UUID;

import jp.co.midetix.andconnectwi.gatt.ADGattUUID;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_INDICATE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;

/**
 * Stands in for the UC-421 body-composition scale: Current Time, User Data (control point with
 * consent, date of birth, gender, height), the custom command channel (command write / response
 * notify: LED colours, start measurement, step-on status), Weight, Body Composition and the
 * extra body-composition characteristic, and the custom settings characteristic (gravity value).
 * It measures the values the test gives.
 */
public class UC421ScaleStandIn extends GattDeviceStandIn {
    private byte[] weight, bodyComposition, extra;
    /** What the app wrote: consent, date of birth, gender, height, clock. */
    public byte[] consent, birth, gender, height, clock, gravity;
    /** Every write on the user control point and the command channel, in order. */
    public final java.util.List<byte[]> commands = new java.util.ArrayList<>();
    private final byte[] ledColours = {1, 2, 3, 4, 5};

    public UC421ScaleStandIn(String address) {
        super(address, "UC-421BLE");
        service(ADGattUUID.CurrentTimeService, ADGattUUID.CurrentTime, PROPERTY_WRITE | PROPERTY_NOTIFY);
        service(ADGattUUID.AndCustomtrackerService, ADGattUUID.AndCustomtrackerChar1, PROPERTY_WRITE,
                ADGattUUID.AndCustomtrackerChar2, PROPERTY_NOTIFY);
        service(ADGattUUID.UserDataService, ADGattUUID.UserControlPoint, PROPERTY_WRITE | PROPERTY_INDICATE,
                ADGattUUID.UserDateofBirth, PROPERTY_WRITE, ADGattUUID.UserGender, PROPERTY_WRITE,
                ADGattUUID.UserHeight, PROPERTY_WRITE);
        service(ADGattUUID.WeightScaleService, ADGattUUID.WeightScaleMeasurement, PROPERTY_INDICATE);
        service(ADGattUUID.BodyCompositionService, ADGattUUID.BodyCompositionMeasurement, PROPERTY_INDICATE);
        service(ADGattUUID.TanitaService, ADGattUUID.TanitaCharacteristic, PROPERTY_INDICATE);
        service(ADGattUUID.AndCustomService, ADGattUUID.AndCustomCharacteristic, PROPERTY_WRITE | PROPERTY_READ);
        service(ADGattUUID.DeviceInformationService, ADGattUUID.FirmwareRevisionString, PROPERTY_READ);
    }

    /**
     * The measurement (kg, with time): weight with user id, BMI and height; body fat %, basal
     * metabolism (kcal), muscle mass, body water (kg), impedance; bone mass (kg), water %,
     * visceral fat level, body age.
     */
    public UC421ScaleStandIn measurement(byte[] time, int userId, double kg, double bmi, double heightCm,
                                         double fatPercent, double basalKcal, double muscleKg, double waterKg,
                                         double impedance, double boneKg, double waterPercent, double visceral, int age) {
        weight = concat(new byte[]{0x0E}, u16((int) Math.round(kg / 0.005)), time, new byte[]{(byte) userId},
                u16((int) Math.round(bmi * 10)), u16((int) Math.round(heightCm * 10)));
        bodyComposition = concat(u16(0x02), u16((int) Math.round(fatPercent * 10)), time, new byte[]{(byte) userId},
                u16((int) Math.round(basalKcal / 0.238)), u16((int) Math.round(muscleKg / 0.005)),
                u16((int) Math.round(waterKg / 0.005)), u16((int) Math.round(impedance * 10)));
        extra = concat(new byte[]{0x04, 0}, u16((int) Math.round(boneKg * 100)), time,
                u16((int) Math.round(waterPercent * 10)), new byte[]{(byte) Math.round(visceral * 2), (byte) age, 2, 2, 2, 2, 5});
        return this;
    }

    @Override
    protected void onWrite(UUID c, byte[] v) {
        if (ADGattUUID.UserControlPoint.equals(c) || ADGattUUID.AndCustomtrackerChar1.equals(c)) commands.add(v);
        if (ADGattUUID.CurrentTime.equals(c)) {
            clock = v;
        } else if (ADGattUUID.AndCustomCharacteristic.equals(c)) {
            gravity = v;
        } else if (ADGattUUID.UserControlPoint.equals(c) && v.length > 0 && v[0] == 0x02) {
            consent = v;
            send(ADGattUUID.UserDataService, c, new byte[]{0x20, 0x02, 0x01});
        } else if (ADGattUUID.UserDateofBirth.equals(c)) {
            birth = v;
        } else if (ADGattUUID.UserGender.equals(c)) {
            gender = v;
        } else if (ADGattUUID.UserHeight.equals(c)) {
            height = v;
        } else if (ADGattUUID.AndCustomtrackerChar1.equals(c)) {
            command(v);
        }
    }

    private void command(byte[] v) {
        if (Arrays.equals(v, new byte[]{0x03, 0x01, 0x41, 0x01})) {
            reply(concat(new byte[]{0x08, 0x00, 0x41, 0x01}, ledColours));
        } else if (Arrays.equals(v, new byte[]{0x04, 0x01, 0x05, 0x0a, 0x02})) {
            reply(new byte[]{0x04, 0x00, 0x05, 0x0a, 0x00});
            for (int status = 0; status <= 4; status = status == 2 ? 4 : status + 1) {
                reply(new byte[]{0x04, 0x00, 0x54, 0x20, (byte) status});
            }
        }
    }

    private void reply(byte[] v) {
        send(ADGattUUID.AndCustomtrackerService, ADGattUUID.AndCustomtrackerChar2, v);
    }

    @Override
    protected void onEnable(UUID c) {
        if (ADGattUUID.WeightScaleMeasurement.equals(c) && weight != null) {
            send(ADGattUUID.WeightScaleService, c, weight);
        } else if (ADGattUUID.BodyCompositionMeasurement.equals(c) && bodyComposition != null) {
            send(ADGattUUID.BodyCompositionService, c, bodyComposition);
        } else if (ADGattUUID.TanitaCharacteristic.equals(c) && extra != null) {
            send(ADGattUUID.TanitaService, c, extra);
        }
    }
}
