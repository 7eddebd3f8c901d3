/*
 * Builds the byte packets the app writes to the device's custom service and parses the packets it
 * reads or is notified of. Every outgoing packet goes through createPacket, which prefixes the
 * length byte and the packet kind, and every incoming one goes through readCharacteristic, which
 * checks the length byte and splits off kind, command and payload. The readXxxFromCommandData
 * methods then decode a payload into a value or a settings object, and the createXxx methods
 * encode the reverse. The settings classes are Cloneable so a caller can keep one copy as the
 * device holds it and one as edited.
 */
package jp.co.midetix.cooldevicelibrary.ble.gatt;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * The maker's custom service. Characteristic 1 takes commands (write) and gives replies (read);
 * characteristic 2 notifies. Every packet is [len][kind][command][data...], len counting the
 * bytes after itself. Multi-byte values are little endian.
 */
public class AndCustomService extends BaseService {
    public static final UUID ServiceUuid = UUID.fromString("11127000-B364-11E4-AB27-0800200C9A66");
    public static final UUID AndCustomCharacteristic1 = UUID.fromString("11127001-B364-11E4-AB27-0800200C9A66");
    public static final UUID AndCustomCharacteristic2 = UUID.fromString("11127002-B364-11E4-AB27-0800200C9A66");

    /** Packet kinds: 1 command, 2 response, 3 notification. */
    private static final byte KIND_COMMAND = 1;

    // Commands (app to device)
    public static final byte COMMAND_SET_CURRENT_TIME = 0x01;
    public static final byte COMMAND_START_MEASUREMENT = 0x02;
    public static final byte COMMAND_STOP_MEASUREMENT = 0x03;
    public static final byte COMMAND_DISCONNECT = 0x04;
    public static final byte COMMAND_SET_USER_INFO = 0x10;
    public static final byte COMMAND_SET_DEVICE_SETTINGS = 0x11;
    public static final byte COMMAND_SET_STANDALONE_SETTINGS = 0x12;
    public static final byte COMMAND_SET_BLOOD_PRESSURE_UNIT = 0x13;
    public static final byte COMMAND_SET_OLED_IMAGE = 0x14;
    public static final byte COMMAND_SET_BLE_MODE_TRANSITION = 0x15;
    public static final byte COMMAND_FIRMWARE_UPDATE = 0x16;
    /**
     * Written in decimal: 23 is 0x17, between the firmware update and acceleration codes.
     */
    public static final byte COMMAND_READ_USERS_INDEX = 23;
    public static final byte COMMAND_REQUEST_ACCELERATION = 0x18;
    public static final byte COMMAND_REQUEST_UNPAIR = 0x19;
    public static final byte COMMAND_REQUEST_REMOVE_USER = 0x1A;
    public static final byte COMMAND_REQUEST_SEND_STORED_DATA = 0x1B;
    public static final byte COMMAND_REQUEST_SEND_STORED_ALL_DATA = 0x1C;
    public static final byte COMMAND_SERVICE_CHANGED_CONTROL = 0x1D;
    public static final byte COMMAND_READ_DEVICE_SETTINGS = 0x20;
    public static final byte COMMAND_READ_STANDALONE_SETTINGS = 0x21;
    public static final byte COMMAND_READ_BLOOD_PRESSURE_UNIT = 0x22;

    // Notifications (device to app, characteristic 2)
    public static final byte NOTIFY_DISCONNECT = COMMAND_DISCONNECT;
    /**
     * 8 and 70 are written in decimal; 70 is 0x46, just before NOTIFY_HARDWARE_SWITCH_ON.
     */
    public static final byte NOTIFY_COMMAND_FAILED = 8;
    public static final byte NOTIFY_BATTERY = 0x40;
    public static final byte NOTIFY_TEMPERATURE = 0x41;
    public static final byte NOTIFY_PRESSURE = 0x42;
    public static final byte NOTIFY_MEASUREMENT_ERROR = 0x43;
    public static final byte NOTIFY_ACCELERATION = 0x44;
    public static final byte NOTIFY_LOW_BATTERY = 0x45;
    public static final byte NOTIFY_STATUS = 70;
    public static final byte NOTIFY_HARDWARE_SWITCH_ON = 0x47;

    /**
     * The length byte counts kind, command and data, so command 0x13 with data {1} becomes {3, 1,
     * 0x13, 1}; the length is kept in one byte, so a payload must stay under 254 bytes for it to
     * be right.
     */
    private static byte[] createPacket(byte kind, byte command, byte... data) {
        byte[] packet = new byte[3 + data.length];
        packet[0] = (byte) (2 + data.length);
        packet[1] = kind;
        packet[2] = command;
        System.arraycopy(data, 0, packet, 3, data.length);
        return packet;
    }

    /**
     * Every create method below goes through here, so all outgoing packets carry kind 1.
     */
    private static byte[] command(byte command, byte... data) {
        return createPacket(KIND_COMMAND, command, data);
    }

    /** @return the packet held by the characteristic, or null when it is not a whole packet */
    public static CommandPacketItem readCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic == null ? null : characteristic.getValue();
        // Rejects anything shorter than a header or whose length byte disagrees with the array;
        // {5, 2, 0x20, 1, 0x2C, 0x01} passes since 5 equals 6 - 1.
        if (value == null || value.length < 3 || (value[0] & 0xFF) != value.length - 1) {
            return null;
        }
        // The payload is a fresh array of the bytes after the command and may be empty, so the
        // decoders below assume the caller knows how many bytes the command carries.
        return new CommandPacketItem(value[1], value[2], Arrays.copyOfRange(value, 3, value.length));
    }

    public static int readBatteryInformationFromCommandData(byte[] data) {
        // Masked so a level byte above 127 reads as a positive int instead of a negative one.
        return data[0] & 0xFF;
    }

    /** Temperature in degrees Celsius, signed. */
    public static int readCurrentTemperatureFromCommandData(byte[] data) {
        // The low byte is masked but the high byte is sign-extended and the result cast to short,
        // so {0xFE, 0xFF} gives -2 and {0x19, 0x00} gives 25.
        return (short) ((data[0] & 0xFF) | (data[1] << 8));
    }

    public static UserInformationItem readUserInformationFromCommandData(byte[] data) {
        return new UserInformationItem(data[0]);
    }

    /** Cuff pressure in tenths of the unit, then the status bits (bit 0 motion, bit 1 cuff). */
    public static float readPressureFromCommandData(byte[] data) {
        // Both bytes are masked, so the value is unsigned: {0xE8, 0x03} is 1000 and returns 100.0.
        // The status byte after them is left for the caller to read.
        return ((data[0] & 0xFF) | (data[1] & 0xFF) << 8) / 10f;
    }

    public static AccelerationValueItem readAccelerationValueFromCommandData(byte[] data) {
        AccelerationValueItem item = new AccelerationValueItem();
        // Unsigned 16-bit angle, so {0x2C, 0x01, ...} gives 300; the judgement byte is copied as a
        // signed byte.
        item.angle = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
        item.judgePosition = data[2];
        return item;
    }

    public static DeviceSettingsItem readDeviceSettingsFromCommandData(byte[] data) {
        DeviceSettingsItem item = new DeviceSettingsItem();
        // Bit 0 and bit 1 of the first byte become the two flags; the angle follows as an unsigned
        // little-endian 16-bit value.
        item.setCpgEnabled((data[0] & 0x01) != 0);
        item.setMyPositionEnabled((data[0] & 0x02) != 0);
        item.setMyPositionAngle((data[1] & 0xFF) | (data[2] & 0xFF) << 8);
        return item;
    }

    public static StandaloneSettingsItem readStandaloneSettingsFromCommandData(byte[] data) {
        StandaloneSettingsItem item = new StandaloneSettingsItem();
        // Both bytes are stored as received, with no range check.
        item.setStandaloneTime(data[0]);
        item.setDisplayOrder(data[1]);
        return item;
    }

    public static BloodPressureUnitSettingsItem readBloodPressureUnitFromCommandData(byte[] data) {
        BloodPressureUnitSettingsItem item = new BloodPressureUnitSettingsItem();
        item.setUnit(data[0]);
        return item;
    }

    /** Now, as year (2 bytes), month 1..12, day, hour, minute, second. */
    public static byte[] createSetCurrentTimeCommandPacket() {
        // Uses the default time zone and locale; Calendar.MONTH counts from 0, hence the +1. The
        // year goes out low byte first, and the whole packet is 10 bytes with a length byte of 9.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        return command(COMMAND_SET_CURRENT_TIME, (byte) year, (byte) (year >> 8),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND));
    }

    public static byte[] createStartMeasurementCommandPacket() {
        return command(COMMAND_START_MEASUREMENT);
    }

    public static byte[] createStopMeasurementCommandPacket() {
        return command(COMMAND_STOP_MEASUREMENT);
    }

    public static byte[] createDisconnectMeasurementCommandPacket() {
        return command(COMMAND_DISCONNECT);
    }

    public static byte[] createSetUserInfoPacket(byte[] md5) {
        // The digest bytes are the whole payload, so the packet length follows the array's length.
        return command(COMMAND_SET_USER_INFO, md5);
    }

    public static byte[] createReadUsersIndexCommandPacket(byte[] md5) {
        return command(COMMAND_READ_USERS_INDEX, md5);
    }

    /** Flags (bit 0 CPG, bit 1 My Position) and the My Position angle. */
    public static byte[] createSetDeviceSettingsPacket(DeviceSettingsItem item) {
        // The angle keeps only its low 16 bits; CPG and My Position both on with angle 300 gives
        // {5, 1, 0x11, 3, 0x2C, 0x01}.
        int angle = item.getMyPositionAngle();
        return command(COMMAND_SET_DEVICE_SETTINGS,
                (byte) ((item.isCpgEnabled() ? 1 : 0) | (item.isMyPositionEnabled() ? 2 : 0)),
                (byte) angle, (byte) (angle >> 8));
    }

    public static byte[] createSetStandaloneSettingsPacket(StandaloneSettingsItem item) {
        return command(COMMAND_SET_STANDALONE_SETTINGS, item.getStandaloneTime(), item.getDisplayOrder());
    }

    public static byte[] createSetBloodPressureUnitPacket(BloodPressureUnitSettingsItem item) {
        return command(COMMAND_SET_BLOOD_PRESSURE_UNIT, item.getUnit());
    }

    public static byte[] createSetOledImagePacket(byte[] imageData) {
        return command(COMMAND_SET_OLED_IMAGE, imageData);
    }

    /** Asks the device to restart in firmware update mode. */
    public static byte[] createSetBleModeTransitionPacket() {
        return command(COMMAND_SET_BLE_MODE_TRANSITION, (byte) 0x10);
    }

    public static byte[] createSetFirmwareUpdatePacket(byte[] data) {
        return command(COMMAND_FIRMWARE_UPDATE, data);
    }

    /**
     * The state machine passes 1 to start and 0 to stop the acceleration stream.
     */
    public static byte[] createSetRequestAccelerationPacket(byte isStart) {
        return command(COMMAND_REQUEST_ACCELERATION, isStart);
    }

    public static byte[] createSetRequestUnpair() {
        return command(COMMAND_REQUEST_UNPAIR);
    }

    public static byte[] createSetRequestRemoveUser() {
        return command(COMMAND_REQUEST_REMOVE_USER);
    }

    public static byte[] createSetRequestSendStoredData() {
        return command(COMMAND_REQUEST_SEND_STORED_DATA);
    }

    public static byte[] createSetRequestSendStoredAllData() {
        return command(COMMAND_REQUEST_SEND_STORED_ALL_DATA);
    }

    public static byte[] createSetServiceChangedControl() {
        return command(COMMAND_SERVICE_CHANGED_CONTROL);
    }

    public static byte[] createReadDeviceSettingInfoCommandPacket() {
        return command(COMMAND_READ_DEVICE_SETTINGS);
    }

    public static byte[] createReadStandaloneSettingsCommandPacket() {
        return command(COMMAND_READ_STANDALONE_SETTINGS);
    }

    public static byte[] createReadBloodPressureUnitPacket() {
        return command(COMMAND_READ_BLOOD_PRESSURE_UNIT);
    }

    /** One packet: kind 1 command, 2 response, 3 notification. */
    public static class CommandPacketItem {
        /**
         * Kind is held as a signed byte and widened by getKind, so comparisons with small kinds
         * such as 1, 2 or 3 work directly.
         */
        private final byte kind;
        private final byte command;
        private final byte[] data;

        public CommandPacketItem(byte kind, byte command, byte[] data) {
            this.kind = kind;
            this.command = command;
            this.data = data;
        }

        public int getKind() {
            return kind;
        }

        public byte getCommand() {
            return command;
        }

        /**
         * Returns the array held by the item itself; a caller that changes it changes the packet.
         */
        public byte[] getData() {
            return data;
        }
    }

    /** Reply to the users-index read: the user's slot, or 0xE1 / 0xA1 when not registered. */
    public static class UserInformationItem {
        /**
         * Kept as the raw signed byte, so the two "not registered" values compare as (byte) 0xE1
         * and (byte) 0xA1.
         */
        private final byte userIndex;

        public UserInformationItem(byte userIndex) {
            this.userIndex = userIndex;
        }

        public byte getUserIndex() {
            return userIndex;
        }
    }

    /** Wrist angle in degrees and the device's judgement: 0 low, 1 just, 2 high. */
    public static class AccelerationValueItem implements Serializable {
        /**
         * Filled by readAccelerationValueFromCommandData, so the angle is 0..65535 and the
         * judgement whatever byte the device sent.
         */
        private int angle;
        private int judgePosition;

        public int getAngle() {
            return angle;
        }

        public int getJudgePosition() {
            return judgePosition;
        }
    }

    /**
     * Serializable so it can travel in a Bundle, Cloneable so a read copy and an edited copy can
     * be compared before writing.
     */
    public static class DeviceSettingsItem implements Serializable, Cloneable {
        private boolean cpgEnabled;
        private boolean myPositionEnabled;
        private int myPositionAngle;

        public boolean isCpgEnabled() {
            return cpgEnabled;
        }

        public void setCpgEnabled(boolean cpgEnabled) {
            this.cpgEnabled = cpgEnabled;
        }

        public boolean isMyPositionEnabled() {
            return myPositionEnabled;
        }

        public void setMyPositionEnabled(boolean myPositionEnabled) {
            this.myPositionEnabled = myPositionEnabled;
        }

        public int getMyPositionAngle() {
            return myPositionAngle;
        }

        public void setMyPositionAngle(int myPositionAngle) {
            this.myPositionAngle = myPositionAngle;
        }

        @Override
        public DeviceSettingsItem clone() {
            try {
                // super.clone copies the fields one by one; since all fields here are primitives
                // the clone is fully independent, and the exception cannot occur because the class
                // implements Cloneable.
                return (DeviceSettingsItem) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Standalone measurement start time (1..5) and display order (0..2). */
    public static class StandaloneSettingsItem implements Serializable, Cloneable {
        private byte standaloneTime;
        private byte displayOrder;

        public byte getStandaloneTime() {
            return standaloneTime;
        }

        public void setStandaloneTime(byte standaloneTime) {
            this.standaloneTime = standaloneTime;
        }

        public byte getDisplayOrder() {
            return displayOrder;
        }

        public void setDisplayOrder(byte displayOrder) {
            this.displayOrder = displayOrder;
        }

        @Override
        public StandaloneSettingsItem clone() {
            try {
                return (StandaloneSettingsItem) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** 0 mmHg, 1 kPa. */
    public static class BloodPressureUnitSettingsItem implements Serializable, Cloneable {
        /**
         * Stored and written back as the raw byte, with no check against the two documented
         * values.
         */
        private byte unit;

        public byte getUnit() {
            return unit;
        }

        public void setUnit(byte unit) {
            this.unit = unit;
        }

        @Override
        public BloodPressureUnitSettingsItem clone() {
            try {
                return (BloodPressureUnitSettingsItem) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
