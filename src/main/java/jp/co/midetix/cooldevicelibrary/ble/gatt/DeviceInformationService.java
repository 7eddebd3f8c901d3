/*
 * Defines the UUIDs of the Device Information service and its nine characteristics from their
 * 16-bit Bluetooth SIG assigned numbers, and gathers the characteristic UUIDs into one list. It
 * holds no parsing logic or state beyond these constants.
 */
package jp.co.midetix.cooldevicelibrary.ble.gatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceInformationService extends BaseService {
    public static final UUID ServiceUuid = uuidFromShortString("180a");

    public static final UUID ManufacturerNameString = uuidFromShortString("2a29");
    public static final UUID ModelNumberString = uuidFromShortString("2a24");
    public static final UUID SerialNumberString = uuidFromShortString("2a25");
    public static final UUID HardwareRevisionString = uuidFromShortString("2a27");
    public static final UUID FirmwareRevisionString = uuidFromShortString("2a26");
    public static final UUID SoftwareRevisionString = uuidFromShortString("2a28");
    public static final UUID SystemId = uuidFromShortString("2a23");
    public static final UUID RegulatoryCertificationDataList = uuidFromShortString("2a2a");
    public static final UUID PnPId = uuidFromShortString("2a50");

    /**
     * Filled once by the static block with all nine characteristic UUIDs in declaration order; the
     * service UUID is not included.
     */
    public static final List<UUID> CharacteristicsUuidList = new ArrayList<>();

    static {
        CharacteristicsUuidList.add(ManufacturerNameString);
        CharacteristicsUuidList.add(ModelNumberString);
        CharacteristicsUuidList.add(SerialNumberString);
        CharacteristicsUuidList.add(HardwareRevisionString);
        CharacteristicsUuidList.add(FirmwareRevisionString);
        CharacteristicsUuidList.add(SoftwareRevisionString);
        CharacteristicsUuidList.add(SystemId);
        CharacteristicsUuidList.add(RegulatoryCertificationDataList);
        CharacteristicsUuidList.add(PnPId);
    }
}
