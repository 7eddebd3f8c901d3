package jp.co.midetix.andconnectwi.gatt;

import java.util.UUID;

import static jp.co.midetix.andconnectwi.base.ADGattService.uuidFromShortString;

/**
 * UUIDs of the services, characteristics and descriptors the gatt code uses.
 */
public class ADGattUUID {
    public static final UUID BloodPressureService = uuidFromShortString("1810");
    public static final UUID BloodPressureMeasurement = uuidFromShortString("2a35");
    public static final UUID WeightScaleService = uuidFromShortString("181d");
    public static final UUID WeightScaleMeasurement = uuidFromShortString("2a9d");
    public static final UUID HealthThermometerService = uuidFromShortString("1809");
    public static final UUID TemperatureMeasurement = uuidFromShortString("2a1c");
    public static final UUID BodyCompositionService = uuidFromShortString("181b");
    public static final UUID BodyCompositionMeasurement = uuidFromShortString("2a9c");
    public static final UUID DateTime = uuidFromShortString("2a08");
    public static final UUID CurrentTimeService = uuidFromShortString("1805");
    public static final UUID CurrentTime = uuidFromShortString("2a2b");
    public static final UUID TimeService = CurrentTimeService;
    public static final UUID CurrentTimeCharacteristic = CurrentTime;
    public static final UUID UserDataService = uuidFromShortString("181c");
    public static final UUID UserControlPoint = uuidFromShortString("2a9f");
    public static final UUID UserDateofBirth = uuidFromShortString("2a85");
    public static final UUID UserGender = uuidFromShortString("2a8c");
    public static final UUID UserHeight = uuidFromShortString("2a8e");
    public static final UUID DeviceInformationService = uuidFromShortString("180a");
    public static final UUID FirmwareRevisionString = uuidFromShortString("2a26");
    public static final UUID ClientCharacteristicConfiguration = uuidFromShortString("2902");

    /** Custom service with its command (write) and response (notify) characteristics. */
    public static final UUID AndCustomtrackerService = UUID.fromString("11127000-B364-11E4-AB27-0800200C9A66");
    public static final UUID AndCustomtrackerChar1 = UUID.fromString("11127001-B364-11E4-AB27-0800200C9A66");
    public static final UUID AndCustomtrackerChar2 = UUID.fromString("11127002-B364-11E4-AB27-0800200C9A66");

    // Custom UUIDs that no file of the tree names. The devices' real values are needed here; until
    // then these nil-based placeholders match no real device.
    public static final UUID AndCustomService = new UUID(0L, 1L);
    public static final UUID AndCustomCharacteristic = new UUID(0L, 2L);
    public static final UUID AndCustomWeightScaleMeasurement = new UUID(0L, 3L);
    public static final UUID AndCustomtrackerService2 = new UUID(0L, 4L);
    public static final UUID AndCustomtrackerService2Char2 = new UUID(0L, 5L);
    public static final UUID TanitaService = new UUID(0L, 6L);
    public static final UUID TanitaCharacteristic = new UUID(0L, 7L);

    /** Measurement services, searched in this order; the first one the device has is used. */
    public static final UUID[] ServicesUUIDs = {
            BloodPressureService, WeightScaleService, HealthThermometerService, AndCustomService};

    /** Measurement characteristics, searched in this order within that service. */
    public static final UUID[] MeasuCharacUUIDs = {
            BloodPressureMeasurement, WeightScaleMeasurement, TemperatureMeasurement, AndCustomWeightScaleMeasurement};
}
