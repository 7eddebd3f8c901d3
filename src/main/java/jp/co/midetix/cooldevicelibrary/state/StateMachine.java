/*
 * Drives a BLE device through setup, measurement, settings and firmware update as one state
 * machine running on the main thread's Handler. Entry methods called by the helper only post
 * messages, so events are handled one at a time in arrival order. dispatch hands each event to the
 * current state's handler and, while the returned state differs, enters each new state with
 * EV_ENTRY, so a state can pass straight through within one dispatch. The flag and counter fields
 * carry data between events: the ready flag, hardware start, the last internal error, the save
 * step, OLED sending and the firmware kinds left.
 */
package jp.co.midetix.cooldevicelibrary.state;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Calendar;

import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.ble.BleServiceHelper;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.BloodPressureService;
import jp.co.midetix.cooldevicelibrary.data.database.item.DeviceDebugInformationItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;
import jp.co.midetix.cooldevicelibrary.firmware.FirmwareUpdateManager;
import jp.co.midetix.cooldevicelibrary.state.model.InternalError;
import jp.co.midetix.cooldevicelibrary.state.model.MeasurementError;

/**
 * Event dispatcher of the measuring mode. Every input becomes an event posted to {@link #handler}
 * (message what = event code); the current state's handler returns the next state, and a new
 * state is entered with event 1. Flow: connect, discover, Service Changed CCCD, DIS revisions,
 * custom CCCD, battery (3), users index (5), [add user (6)], time, [OLED nickname], settings
 * reads, BPM CCCD (9), firmware check, ready (15); then measurement, result, settings, help.
 */
public class StateMachine {
    /**
     * Keys and broadcast types are built from this prefix; the pressure ones are built at run time
     * from PRESSURE_TYPES.
     */
    private static final String PREFIX = "jp.co.midetix.cooldevicelibrary.state.StateMachine.";
    public static final String TYPE_BATTERY_INFORMATION = PREFIX + "TYPE_BATTERY_INFORMATION";
    public static final String KEY_BATTERY_INFORMATION = PREFIX + "KEY_BATTERY_INFORMATION";
    public static final String TYPE_BlOOD_PRESSURE = PREFIX + "TYPE_BlOOD_PRESSURE";
    public static final String KEY_BlOOD_PRESSURE = PREFIX + "KEY_BlOOD_PRESSURE";
    public static final String TYPE_CURRENT_ACCELERATION = PREFIX + "TYPE_CURRENT_ACCELERATION";
    public static final String KEY_CURRENT_ACCELERATION = PREFIX + "KEY_CURRENT_ACCELERATION";
    public static final String KEY_DEVICE_ERROR_MEASUREMENT = PREFIX + "KEY_DEVICE_ERROR_MEASUREMENT";
    public static final String KEY_DEVICE_ERROR_INTERNAL = PREFIX + "KEY_DEVICE_ERROR_INTERNAL";
    /**
     * Indexed by the two status bits of a pressure notification (bit 0 motion, bit 1 cuff), so
     * status 3 selects the motion-and-cuff name.
     */
    private static final String[] PRESSURE_TYPES = {"CURRENT_PRESSURE", "CURRENT_PRESSURE_MOTION_ERROR",
            "CURRENT_PRESSURE_CUFF_ERROR", "CURRENT_PRESSURE_MOTION_AND_CUFF_ERROR"};

    /**
     * One timer guards connection setup and disconnection, the other ends the stored-data transfer
     * when indications stop for this long.
     */
    public static final long CONNECT_TIMEOUT_MILLIS = 10000;
    public static final long BPM_INDICATION_TIMEOUT_MILLIS = 3000;

    // Events
    protected static final int EV_ENTRY = 1, EV_CONNECTED = 2, EV_DISCOVERED = 3, EV_REQUEST_DISCONNECT = 4,
            EV_PAUSE = 5, EV_WROTE = 10, EV_READ_AND = 11, EV_FINISH_INSERT = 12, EV_GATT_ERROR = 13,
            EV_DISCONNECTED = 14, EV_START_MEASUREMENT = 20, EV_STOP_MEASUREMENT = 21,
            EV_RESTART_MEASUREMENT = 22, EV_START_SETTINGS = 23, EV_END_SETTINGS = 24, EV_SAVE_SETTINGS = 25,
            EV_START_HELP = 26, EV_END_HELP = 27, EV_FW_MODE_CHANGE = 30, EV_FW_SKIP = 31, EV_FW_RESTART = 32,
            EV_FW_START = 33, EV_ACCELERATION_START = 34, EV_ACCELERATION_STOP = 35, EV_UNPAIR = 36,
            EV_REMOVE_USER = 37, EV_SEND_STORED_DATA = 38, EV_BATTERY = 50, EV_TEMPERATURE = 51,
            EV_PRESSURE = 52, EV_MEASUREMENT_ERROR = 53, EV_ACCELERATION = 54, EV_HARDWARE_SWITCH = 55,
            EV_BPM = 57, EV_LOW_BATTERY = 58, EV_INTERNAL_ERROR = 60, EV_WROTE_DESCRIPTOR = 61,
            EV_READ_SIG = 62, EV_DEVICE_DISCONNECT = 82, EV_ADD_USER = 89, EV_REQUEST_CONNECT = 100,
            EV_TIMER_CONNECT = 129, EV_TIMER_BPM_INDICATION = 135;

    // States
    protected static final int ST_NONE = 0, ST_CONNECT = 1, ST_DISCOVER = 2, ST_SERVICE_CHANGED_CONTROL = 3,
            ST_USER_INFORMATION_READ = 5, ST_ADD_USER = 6, ST_SERVICE_CHANGED_CCCD = 7, ST_READ_BLE_VERSION = 8,
            ST_BPM_CCCD = 9, ST_READ_HOST_VERSION = 10, ST_AND_CCCD = 11, ST_SET_TIME = 12, ST_OLED = 13,
            ST_READ_DEVICE_SETTINGS = 14, ST_READY = 15, ST_READ_STORED_DATA = 16, ST_MEASUREMENT = 17,
            ST_SETTINGS = 18, ST_HELP = 19, ST_READ_STANDALONE = 20, ST_READ_UNIT = 21, ST_FIRMWARE_CHECK = 22,
            ST_SAVE_SETTINGS = 23, ST_UNPAIR = 24, ST_RESULT = 25, ST_FINISHED = 26, ST_DISCONNECTING = 27,
            ST_DISCONNECTED = 28, ST_INTERNAL_ERROR = 39, ST_GATT_ERROR = 40, ST_PAUSED = 41,
            ST_FW_MODE_CHANGE = 42, ST_FW_WAIT_START = 43, ST_FW_UPDATE = 44, ST_REMOVE_USER = 45;

    protected BleServiceHelper helper;
    protected final Handler handler;
    private int state = ST_NONE;
    /**
     * False until the first entry into ST_READY, so that entry broadcasts a start and later
     * entries a restart.
     */
    private boolean isReady;
    /**
     * Set when the device's switch started the measurement, so ST_MEASUREMENT does not send the
     * start command again.
     */
    private boolean isHardwareStart;
    /**
     * Written when a failure or status notification arrives and read when ST_INTERNAL_ERROR is
     * entered.
     */
    private InternalError internalError;
    /**
     * Next step (0..3) of saveNext; it survives between write completions so each EV_WROTE resumes
     * where the last one stopped.
     */
    private int saveStep;
    private boolean isSendingOled;
    /**
     * Bitmask of firmware kinds still to send; startFirmwareKind clears one bit per kind.
     */
    private byte firmwareKindsLeft;
    private String firmwareType;

    public StateMachine(BleServiceHelper helper) {
        this.helper = helper;
        // Bound to the main looper, so dispatch and every state handler run on the main thread
        // whatever thread posts the event.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Timer messages are sent empty, so their msg.obj is null and handlers must not
                // read the parameter for timer events.
                dispatch(msg.what, (EventParam) msg.obj);
            }
        };
    }

    /** Data of an event: the characteristic or descriptor it came with. */
    public static class EventParam {
        private final Object data;

        public EventParam(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }

    private void post(int event, Object data) {
        handler.sendMessage(handler.obtainMessage(event, new EventParam(data)));
    }

    private void post(int event) {
        post(event, null);
    }

    /**
     * Example: ST_NONE with EV_REQUEST_CONNECT returns ST_CONNECT, which is entered and returns
     * itself, ending the loop; ST_OLED with no nickname to send returns ST_READ_DEVICE_SETTINGS on
     * entry, so that state is entered in the same dispatch.
     */
    private void dispatch(int event, EventParam param) {
        int next = handleEvent(state, event, param);
        while (next != state) {
            state = next;
            next = handleEvent(state, EV_ENTRY, new EventParam(null));
        }
    }

    /**
     * Removing the pending timer first keeps at most one timeout queued; each restart pushes the
     * deadline back the full period.
     */
    protected void startTimerConnectEvent() {
        handler.removeMessages(EV_TIMER_CONNECT);
        handler.sendEmptyMessageDelayed(EV_TIMER_CONNECT, CONNECT_TIMEOUT_MILLIS);
    }

    /**
     * Restarted on every stored reading, so the timeout counts from the last indication received.
     */
    protected void startTimerReceiveBpmIndicationEvent() {
        handler.removeMessages(EV_TIMER_BPM_INDICATION);
        handler.sendEmptyMessageDelayed(EV_TIMER_BPM_INDICATION, BPM_INDICATION_TIMEOUT_MILLIS);
    }

    // ---- entry points of the helper ----
    public void onInternalRequestConnectDeviceEvent() { post(EV_REQUEST_CONNECT); }
    public void onInternalRequestDisconnectDeviceEvent() { post(EV_REQUEST_DISCONNECT); }
    public void onInternalCompletedConnectDeviceEvent() { post(EV_CONNECTED); }
    public void onInternalCompletedDisconnectDeviceEvent() { post(EV_DISCONNECTED); }
    public void onInternalCompletedDiscoverServiceEvent() { post(EV_DISCOVERED); }
    public void onInternalReadCharacteristicEvent(BluetoothGattCharacteristic c) { post(EV_READ_SIG, c); }
    public void onInternalReadAndCharacteristicEvent(BluetoothGattCharacteristic c) { post(EV_READ_AND, c); }
    public void onInternalWroteCharacteristicEvent(BluetoothGattCharacteristic c) { post(EV_WROTE, c); }
    public void onInternalWroteDescriptorEvent(android.bluetooth.BluetoothGattDescriptor d) { post(EV_WROTE_DESCRIPTOR, d); }
    public void onReceivedBpmEvent(BluetoothGattCharacteristic c) { post(EV_BPM, c); }
    public void onInternalGattUnknownStatusEvent() { post(EV_GATT_ERROR); }
    public void onInternalFinishInsertEvent() { post(EV_FINISH_INSERT); }
    public void onInternalOnPauseEvent() { post(EV_PAUSE); }
    public void onRequestStartMeasurementEvent() { post(EV_START_MEASUREMENT); }
    public void onRequestStopMeasurementEvent() { post(EV_STOP_MEASUREMENT); }
    public void onRequestRestartMeasurementEvent() { post(EV_RESTART_MEASUREMENT); }
    public void onRequestStartSettingsEvent() { post(EV_START_SETTINGS); }
    public void onRequestEndSettingsEvent() { post(EV_END_SETTINGS); }
    public void onRequestSaveSettingsEvent() { post(EV_SAVE_SETTINGS); }
    public void onRequestStartHelpEvent() { post(EV_START_HELP); }
    public void onRequestEndHelpEvent() { post(EV_END_HELP); }
    public void onRequestModeChangeFirmwareUpdateEvent() { post(EV_FW_MODE_CHANGE); }
    public void onRequestSkipFirmwareUpdateEvent() { post(EV_FW_SKIP); }
    public void onRequestRestartFirmwareUpdateEvent() { post(EV_FW_RESTART); }
    public void onRequestStartFirmwareUpdateEvent() { post(EV_FW_START); }
    public void onRequestStartSendAccelerationEvent() { post(EV_ACCELERATION_START); }
    public void onRequestStopSendAccelerationEvent() { post(EV_ACCELERATION_STOP); }
    public void onRequestUnpairEvent() { post(EV_UNPAIR); }
    public void onRequestRemoveUserEvent() { post(EV_REMOVE_USER); }
    public void onRequestSendStoredDataEvent() { post(EV_SEND_STORED_DATA); }
    public void onRequestAddUserEvent() { post(EV_ADD_USER); }

    /** A notification of characteristic 2 becomes the event of its command. */
    public void onReceivedAndNotification(BluetoothGattCharacteristic c) {
        // Packets that fail the length check are dropped without any event.
        AndCustomService.CommandPacketItem packet = AndCustomService.readCharacteristic(c);
        if (packet == null) {
            return;
        }
        switch (packet.getCommand()) {
            case AndCustomService.NOTIFY_BATTERY: post(EV_BATTERY, c); break;
            case AndCustomService.NOTIFY_TEMPERATURE: post(EV_TEMPERATURE, c); break;
            case AndCustomService.NOTIFY_PRESSURE: post(EV_PRESSURE, c); break;
            case AndCustomService.NOTIFY_MEASUREMENT_ERROR: post(EV_MEASUREMENT_ERROR, c); break;
            case AndCustomService.NOTIFY_ACCELERATION: post(EV_ACCELERATION, c); break;
            case AndCustomService.NOTIFY_LOW_BATTERY: post(EV_LOW_BATTERY, c); break;
            case AndCustomService.NOTIFY_HARDWARE_SWITCH_ON: post(EV_HARDWARE_SWITCH, c); break;
            case AndCustomService.NOTIFY_DISCONNECT: post(EV_DEVICE_DISCONNECT, c); break;
            case AndCustomService.NOTIFY_COMMAND_FAILED:
            case AndCustomService.NOTIFY_STATUS:
                // Saved before posting so the error is already in place when ST_INTERNAL_ERROR is
                // entered and broadcasts it.
                internalError = InternalError.createInternalError(packet.getCommand(), packet.getData()[0]);
                post(EV_INTERNAL_ERROR, c);
                break;
            default:
                break;
        }
    }

    /**
     * Five states have their own handlers; ST_NONE leaves only on a connect request and ignores
     * everything else.
     */
    private int handleEvent(int st, int ev, EventParam p) {
        switch (st) {
            case ST_NONE: return ev == EV_REQUEST_CONNECT ? ST_CONNECT : ST_NONE;
            case ST_SERVICE_CHANGED_CONTROL: return handleEventOnServiceChangedControl(ev, p);
            case ST_USER_INFORMATION_READ: return handleEventOnUserInformationRead(ev, p);
            case ST_BPM_CCCD: return handleEventOnRequestBpmCccdEnabled(ev, p);
            case ST_READ_STORED_DATA: return handleEventOnReadStoredData(ev, p);
            default: return handleOtherState(st, ev, p);
        }
    }

    private static AndCustomService.CommandPacketItem packet(EventParam p) {
        return AndCustomService.readCharacteristic((BluetoothGattCharacteristic) p.getData());
    }

    private void sendValues(String type, Bundle bundle) {
        helper.sendBroadcastIntent(BleService.ACTION_RECEIVED_VALUES, type, bundle);
    }

    /** Events every connected state answers the same way. */
    private int handleCommonEvent(int st, int ev, EventParam p) {
        // Disconnect, pause and error events change state; value notifications are broadcast or
        // stored and return st, so they never leave the current state.
        switch (ev) {
            case EV_REQUEST_DISCONNECT:
            case EV_STOP_MEASUREMENT:
            case EV_DEVICE_DISCONNECT:
            case EV_TIMER_CONNECT:
                return ST_DISCONNECTING;
            case EV_PAUSE: return ST_PAUSED;
            case EV_GATT_ERROR: return ST_GATT_ERROR;
            case EV_DISCONNECTED: return ST_DISCONNECTED;
            case EV_INTERNAL_ERROR: return ST_INTERNAL_ERROR;
            case EV_BATTERY: {
                int level = AndCustomService.readBatteryInformationFromCommandData(packet(p).getData());
                helper.setRemoteBatteryLevel(level);
                Bundle bundle = new Bundle();
                bundle.putInt(KEY_BATTERY_INFORMATION, level);
                sendValues(TYPE_BATTERY_INFORMATION, bundle);
                break;
            }
            case EV_TEMPERATURE: {
                DeviceDebugInformationItem item = new DeviceDebugInformationItem();
                item.setDeviceName(helper.getRemoteDeviceName());
                // Seconds since the epoch, cut to an int.
                item.setDateTime((int) (Calendar.getInstance().getTimeInMillis() / 1000));
                item.setTemperature(AndCustomService.readCurrentTemperatureFromCommandData(packet(p).getData()));
                helper.insertDeviceDebugInformation(item);
                break;
            }
            case EV_PRESSURE: {
                byte[] data = packet(p).getData();
                // The status byte's low two bits choose the name: status 2 broadcasts type PREFIX
                // + "TYPE_CURRENT_PRESSURE_CUFF_ERROR" with the pressure under PREFIX +
                // "KEY_CURRENT_PRESSURE_CUFF_ERROR".
                String name = PRESSURE_TYPES[data[2] & 0x03];
                Bundle bundle = new Bundle();
                bundle.putFloat(PREFIX + "KEY_" + name, AndCustomService.readPressureFromCommandData(data));
                sendValues(PREFIX + "TYPE_" + name, bundle);
                break;
            }
            case EV_MEASUREMENT_ERROR: {
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_DEVICE_ERROR_MEASUREMENT,
                        MeasurementError.createMeasurementError(packet(p).getData()[0]));
                helper.sendBroadcastIntent(BleService.ACTION_DEVICE_ERROR_MEASUREMENT, null, bundle);
                break;
            }
            case EV_ACCELERATION: {
                AndCustomService.AccelerationValueItem item =
                        AndCustomService.readAccelerationValueFromCommandData(packet(p).getData());
                helper.setTempAccelerationValueItem(item);
                Bundle bundle = new Bundle();
                bundle.putSerializable(KEY_CURRENT_ACCELERATION, item);
                sendValues(TYPE_CURRENT_ACCELERATION, bundle);
                break;
            }
            case EV_LOW_BATTERY:
                helper.sendBroadcastIntent(BleService.ACTION_DEVICE_ERROR_LOW_BATTERY);
                break;
            default:
                break;
        }
        return st;
    }

    /** Battery report, then the Service Changed control command; its completion goes on to 5. */
    protected int handleEventOnServiceChangedControl(int event, EventParam eventParam) {
        // Entry starts the connect timer; if it fires before the battery report, the common
        // handler turns it into ST_DISCONNECTING.
        if (event == EV_ENTRY) {
            startTimerConnectEvent();
        } else if (event == EV_BATTERY) {
            // The battery report means the device is talking, so the timer is cancelled before the
            // command is sent.
            handler.removeMessages(EV_TIMER_CONNECT);
            // Called only for the battery broadcast; its returned state is ignored.
            handleCommonEvent(ST_SERVICE_CHANGED_CONTROL, event, eventParam);
            helper.sendSetServiceChangedControlCommand();
            return ST_SERVICE_CHANGED_CONTROL;
        } else if (event == EV_WROTE) {
            return ST_USER_INFORMATION_READ;
        }
        // These exits cancel the timer here; disconnect-type exits leave it, and ST_DISCONNECTING
        // restarts it on entry anyway.
        if (event == EV_PAUSE || event == EV_GATT_ERROR || event == EV_DISCONNECTED || event == EV_INTERNAL_ERROR) {
            handler.removeMessages(EV_TIMER_CONNECT);
        }
        return handleCommonEvent(ST_SERVICE_CHANGED_CONTROL, event, eventParam);
    }

    /** Reads the user's index; an unregistered user (0xE1 / 0xA1) is asked to be added. */
    protected int handleEventOnUserInformationRead(int event, EventParam eventParam) {
        if (event == EV_ENTRY) {
            helper.sendReadUsersIndexCommand();
        } else if (event == EV_READ_AND) {
            AndCustomService.CommandPacketItem packet = packet(eventParam);
            // Replies to other commands fall through to the common handler and do not change
            // state.
            if (packet.getCommand() == AndCustomService.COMMAND_READ_USERS_INDEX) {
                byte index = AndCustomService.readUserInformationFromCommandData(packet.getData()).getUserIndex();
                helper.setUserIndex(index);
                if (index == (byte) 0xE1 || index == (byte) 0xA1) {
                    helper.sendBroadcastIntent(BleService.ACTION_RECEIVED_ADD_USER_REQUEST);
                    // Stays here until the app answers with EV_ADD_USER.
                    return ST_USER_INFORMATION_READ;
                }
                return ST_SET_TIME;
            }
        } else if (event == EV_ADD_USER) {
            return ST_ADD_USER;
        }
        return handleCommonEvent(ST_USER_INFORMATION_READ, event, eventParam);
    }

    protected int handleEventOnRequestBpmCccdEnabled(int event, EventParam eventParam) {
        if (event == EV_ENTRY) {
            helper.setBpmCccd(true);
        } else if (event == EV_WROTE_DESCRIPTOR) {
            return ST_FIRMWARE_CHECK;
        }
        return handleCommonEvent(ST_BPM_CCCD, event, eventParam);
    }

    /** All stored readings of the device into the database (maintenance); back to settings. */
    protected int handleEventOnReadStoredData(int event, EventParam eventParam) {
        // The list is reset, all stored readings are requested and the indication timer armed;
        // each EV_BPM adds one reading and rearms it.
        if (event == EV_ENTRY) {
            helper.initMeasurementResultList();
            helper.sendSetRequestSendStoredAllDataCommand();
            startTimerReceiveBpmIndicationEvent();
            helper.sendBroadcastStartReceivedBloodPressure();
        } else if (event == EV_BPM) {
            helper.addMeasurementResult(createMeasurementResult((BluetoothGattCharacteristic) eventParam.getData()));
            startTimerReceiveBpmIndicationEvent();
        } else if (event == EV_TIMER_BPM_INDICATION) {
            // Timeout means the device has stopped sending; the list is written in one go and
            // EV_FINISH_INSERT, when it comes, returns to settings.
            helper.bulkReplaceMeasurementResult(helper.getMeasurementResultList());
        } else if (event == EV_FINISH_INSERT) {
            helper.sendBroadcastFinishReceivedBloodPressure();
            return ST_SETTINGS;
        }
        return handleCommonEvent(ST_READ_STORED_DATA, event, eventParam);
    }

    private MeasurementResultItem createMeasurementResult(BluetoothGattCharacteristic c) {
        BloodPressureService.BloodPressureItem bp = BloodPressureService.readCharacteristic(c);
        Calendar time = Calendar.getInstance();
        // Device time is used when the reading carries one; clear() drops the milliseconds so the
        // fields set alone define the time. Month is reduced by 1 because Calendar months start at
        // 0. Otherwise the current time is used.
        if (bp.getTimeStamp() != null) {
            time.clear();
            time.set(bp.getTimeStamp().getYear(), bp.getTimeStamp().getMonth() - 1, bp.getTimeStamp().getDay(),
                    bp.getTimeStamp().getHours(), bp.getTimeStamp().getMinutes(), bp.getTimeStamp().getSeconds());
        }
        MeasurementResultItem item = new MeasurementResultItem();
        item.setDeviceName(helper.getRemoteDeviceName());
        item.setUserMailAddress(helper.getRemoteUserMailAddress());
        item.setBpmCharacteristicBytes(c.getValue());
        item.setMeasurementTime((int) (time.getTimeInMillis() / 1000));
        item.setReceivedTime((int) (Calendar.getInstance().getTimeInMillis() / 1000));
        // Every new result starts as not sent.
        item.setSentFrag(MeasurementResultItem.FLAG_FALSE);
        return item;
    }

    private int handleOtherState(int st, int ev, EventParam p) {
        switch (st) {
            // Entry arms the connect timer before connecting; a timeout goes through the common
            // handler to ST_DISCONNECTING.
            case ST_CONNECT:
                if (ev == EV_ENTRY) {
                    startTimerConnectEvent();
                    helper.connectDevice();
                }
                else if (ev == EV_CONNECTED) return ST_DISCOVER;
                break;
            case ST_DISCOVER:
                if (ev == EV_ENTRY) helper.discoverServices();
                else if (ev == EV_DISCOVERED) return ST_SERVICE_CHANGED_CCCD;
                break;
            case ST_SERVICE_CHANGED_CCCD:
                // && binds tighter than ||: if enabling fails on entry the step is skipped at
                // once, otherwise the descriptor write completion moves on.
                if (ev == EV_ENTRY && !helper.setServiceChanged(true) || ev == EV_WROTE_DESCRIPTOR) return ST_READ_BLE_VERSION;
                break;
            case ST_READ_BLE_VERSION:
                // Same pattern: a read that cannot start skips to the next step, and a completed
                // read stores the revision string.
                if (ev == EV_ENTRY && !helper.readFirmwareRevisionCharacteristic()) return ST_READ_HOST_VERSION;
                if (ev == EV_READ_SIG) {
                    helper.setBleFirmwareVersion(((BluetoothGattCharacteristic) p.getData()).getStringValue(0));
                    return ST_READ_HOST_VERSION;
                }
                break;
            case ST_READ_HOST_VERSION:
                if (ev == EV_ENTRY && !helper.readSoftwareRevisionCharacteristic()) return ST_AND_CCCD;
                if (ev == EV_READ_SIG) {
                    helper.setHostFirmwareVersion(((BluetoothGattCharacteristic) p.getData()).getStringValue(0));
                    return ST_AND_CCCD;
                }
                break;
            case ST_AND_CCCD:
                // The custom notifications are enabled before the battery report is awaited in
                // ST_SERVICE_CHANGED_CONTROL.
                if (ev == EV_ENTRY) helper.setAndCccd(true);
                else if (ev == EV_WROTE_DESCRIPTOR) return ST_SERVICE_CHANGED_CONTROL;
                break;
            case ST_ADD_USER:
                if (ev == EV_ENTRY) helper.sendSetUserInfoCommand();
                else if (ev == EV_WROTE) return ST_SET_TIME;
                break;
            case ST_SET_TIME:
                if (ev == EV_ENTRY) helper.sendSetCurrentTimeCommand();
                else if (ev == EV_WROTE) return ST_OLED;
                break;
            case ST_OLED:
                if (ev == EV_ENTRY) {
                    String nickname = helper.getRemoteUserNickname();
                    // The nickname image is sent only when the update flag is 0x01 and the
                    // nickname has text; otherwise this step is passed through in the same
                    // dispatch.
                    if (helper.getIsRemoteUserNicknameUpdate() != 0x01 || nickname == null || nickname.isEmpty()) {
                        return ST_READ_DEVICE_SETTINGS;
                    }
                    startOledImage(nickname);
                } else if (ev == EV_WROTE) {
                    // Each write completion sends the next image packet until the last has gone.
                    return sendNextOledPacket() ? ST_OLED : ST_READ_DEVICE_SETTINGS;
                }
                break;
            case ST_READ_DEVICE_SETTINGS:
                if (ev == EV_ENTRY) helper.sendReadDeviceSettingInfoCommand();
                else if (ev == EV_READ_AND) {
                    AndCustomService.DeviceSettingsItem item =
                            AndCustomService.readDeviceSettingsFromCommandData(packet(p).getData());
                    helper.setRemoteDeviceSettingsItem(item);
                    // The read copy is kept as the device's value and a clone as the editable one;
                    // saving compares the two.
                    helper.setCurrentDeviceSettingsItem(item.clone());
                    return ST_READ_STANDALONE;
                }
                break;
            case ST_READ_STANDALONE:
                if (ev == EV_ENTRY) helper.sendReadStandaloneSettingsCommand();
                else if (ev == EV_READ_AND) {
                    AndCustomService.StandaloneSettingsItem item =
                            AndCustomService.readStandaloneSettingsFromCommandData(packet(p).getData());
                    helper.setRemoteStandaloneSettingsItem(item);
                    helper.setCurrentStandaloneSettingsItem(item.clone());
                    return ST_READ_UNIT;
                }
                break;
            case ST_READ_UNIT:
                if (ev == EV_ENTRY) helper.sendReadBloodPressureUnitCommand();
                else if (ev == EV_READ_AND) {
                    AndCustomService.BloodPressureUnitSettingsItem item =
                            AndCustomService.readBloodPressureUnitFromCommandData(packet(p).getData());
                    helper.setRemoteBloodPressureUnitSettingsItem(item);
                    helper.setCurrentBloodPressureUnitSettingsItem(item.clone());
                    // Starts the editable nickname equal to the registered one, so nothing counts
                    // as changed until the user edits.
                    helper.setCurrentUserNickname(helper.getRemoteUserNickname());
                    return ST_BPM_CCCD;
                }
                break;
            case ST_FIRMWARE_CHECK:
                if (ev == EV_ENTRY) {
                    // With no update needed this state is passed through to ST_READY; otherwise it
                    // waits for the user to choose update or skip.
                    if (!helper.isNeedFirmwareUpdate()) return ST_READY;
                    helper.sendBroadcastIntent(BleService.ACTION_FIRMWARE_UPDATE_IS_NEED);
                } else if (ev == EV_FW_MODE_CHANGE) {
                    return ST_FW_MODE_CHANGE;
                } else if (ev == EV_FW_SKIP) {
                    return ST_READY;
                }
                break;
            case ST_READY:
                if (ev == EV_ENTRY) {
                    // The first entry broadcasts a start and later entries, after a measurement or
                    // settings, a restart.
                    if (isReady) helper.sendBroadcastTransitionRestart();
                    else helper.sendBroadcastTransitionStart();
                    isReady = true;
                    helper.sendBroadcastIntent(BleService.ACTION_USER_EVENT_WAITING);
                } else if (ev == EV_START_MEASUREMENT) {
                    isHardwareStart = false;
                    return ST_MEASUREMENT;
                } else if (ev == EV_HARDWARE_SWITCH) {
                    // The device has started measuring itself, so the flag stops ST_MEASUREMENT
                    // from sending the start command.
                    isHardwareStart = true;
                    helper.sendBroadcastHardwareSwitchOn();
                    return ST_MEASUREMENT;
                } else if (ev == EV_STOP_MEASUREMENT) {
                    return ST_DISCONNECTING;
                } else if (ev == EV_START_SETTINGS) {
                    return ST_SETTINGS;
                } else if (ev == EV_START_HELP) {
                    return ST_HELP;
                }
                break;
            case ST_MEASUREMENT:
                if (ev == EV_ENTRY) {
                    if (!isHardwareStart) helper.sendStartMeasurementCommand();
                    helper.sendBroadcastTransitionMeasurement();
                } else if (ev == EV_STOP_MEASUREMENT) {
                    // Stopping here returns to ST_READY instead of disconnecting, unlike the
                    // common handler.
                    helper.sendStopMeasurementCommand();
                    return ST_READY;
                } else if (ev == EV_BPM) {
                    BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) p.getData();
                    // The reading is stored and also broadcast, then ST_RESULT waits for a restart
                    // request.
                    helper.insertMeasurementResult(createMeasurementResult(c));
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_BlOOD_PRESSURE, BloodPressureService.readCharacteristic(c));
                    sendValues(TYPE_BlOOD_PRESSURE, bundle);
                    return ST_RESULT;
                }
                break;
            case ST_RESULT:
                if (ev == EV_RESTART_MEASUREMENT) return ST_READY;
                break;
            case ST_HELP:
                if (ev == EV_ENTRY) helper.sendBroadcastTransitionHelp();
                else if (ev == EV_END_HELP) return ST_READY;
                break;
            case ST_SETTINGS:
                return handleSettings(ev, p);
            case ST_SAVE_SETTINGS:
                if (ev == EV_ENTRY) {
                    // Restarts the step counter for each save, then saveNext sends the first
                    // changed setting or finishes at once.
                    saveStep = 0;
                    isSendingOled = false;
                    return saveNext();
                } else if (ev == EV_WROTE) {
                    // While image packets remain, each write completion sends one more; after the
                    // last, the next setting step runs.
                    if (isSendingOled && sendNextOledPacket()) return ST_SAVE_SETTINGS;
                    return saveNext();
                }
                break;
            case ST_UNPAIR:
                if (ev == EV_ENTRY) helper.sendSetRequestUnpairCommand();
                else if (ev == EV_WROTE) {
                    helper.sendBroadcastFinishUnpair();
                    return ST_SETTINGS;
                }
                break;
            case ST_REMOVE_USER:
                if (ev == EV_ENTRY) helper.sendSetRequestRemoveUserCommand();
                else if (ev == EV_WROTE) {
                    helper.sendBroadcastFinishRemoveUser();
                    return ST_SETTINGS;
                }
                break;
            // Returning this state on EV_DISCONNECTED keeps the common handler from treating the
            // expected drop as ST_DISCONNECTED; the later descriptor write completion means the
            // device is ready in update mode.
            case ST_FW_MODE_CHANGE:
                // After the mode command the device restarts in update mode; BleService finds it
                // by scanning and reconnects, which is then discovered and set up again here.
                if (ev == EV_ENTRY) helper.sendSetBleModeTransitionCommand();
                else if (ev == EV_WROTE) helper.startModeChangeLeScan();
                else if (ev == EV_DISCONNECTED) return ST_FW_MODE_CHANGE;
                else if (ev == EV_CONNECTED) helper.discoverServices();
                else if (ev == EV_DISCOVERED) helper.setAndCccd(true);
                else if (ev == EV_WROTE_DESCRIPTOR) {
                    helper.sendBroadcastIntent(BleService.ACTION_FINISH_MODE_CHANGE);
                    return ST_FW_WAIT_START;
                }
                break;
            case ST_FW_WAIT_START:
                // Waits for the app to start the update; other events go to the common handler.
                if (ev == EV_FW_START) return ST_FW_UPDATE;
                break;
            case ST_FW_UPDATE:
                return handleFirmwareUpdate(ev, p);
            // Disconnecting, finishing and pausing share this path: the connect timer bounds the
            // wait, the device is told to disconnect, and if that command cannot be sent the link
            // is closed at once. Returning st bypasses the common handler, so repeated disconnect
            // or pause events do not restart the sequence.
            case ST_DISCONNECTING:
            case ST_FINISHED:
            case ST_PAUSED:
                if (ev == EV_ENTRY) {
                    handler.removeMessages(EV_TIMER_BPM_INDICATION);
                    startTimerConnectEvent();
                    if (!helper.sendDisconnectMeasurementCommand()) helper.disconnectDevice();
                } else if (ev == EV_WROTE) {
                    helper.disconnectDevice();
                } else if (ev == EV_DISCONNECTED || ev == EV_TIMER_CONNECT) {
                    return ST_DISCONNECTED;
                }
                return st;
            case ST_DISCONNECTED:
                if (ev == EV_ENTRY) {
                    // Drops all pending timers and queued events; this state returns itself for
                    // every event, so it is final.
                    handler.removeCallbacksAndMessages(null);
                    helper.finalizeDevice();
                    helper.sendBroadcastIntent(BleService.ACTION_DEVICE_DISCONNECTED);
                }
                return st;
            case ST_INTERNAL_ERROR:
            case ST_GATT_ERROR:
                // On entry the error is broadcast, a GATT error with a generic internal error;
                // later events still go to the common handler, so a disconnect can still follow.
                if (ev == EV_ENTRY) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(KEY_DEVICE_ERROR_INTERNAL, st == ST_INTERNAL_ERROR
                            ? internalError : InternalError.createInternalErrorInternal());
                    helper.sendBroadcastIntent(BleService.ACTION_DEVICE_ERROR_INTERNAL, null, bundle);
                    return st;
                }
                break;
            default:
                break;
        }
        return handleCommonEvent(st, ev, p);
    }

    private int handleSettings(int ev, EventParam p) {
        switch (ev) {
            case EV_ENTRY: helper.sendBroadcastTransitionSettings(); break;
            case EV_END_SETTINGS: return ST_READY;
            case EV_SAVE_SETTINGS: return ST_SAVE_SETTINGS;
            // Starts or stops the acceleration stream without leaving settings.
            case EV_ACCELERATION_START: helper.sendSetRequestAccelerationCommand((byte) 1); break;
            case EV_ACCELERATION_STOP: helper.sendSetRequestAccelerationCommand((byte) 0); break;
            case EV_UNPAIR: return ST_UNPAIR;
            case EV_REMOVE_USER: return ST_REMOVE_USER;
            case EV_SEND_STORED_DATA: return ST_READ_STORED_DATA;
            case EV_FW_MODE_CHANGE: return ST_FW_MODE_CHANGE;
            default: return handleCommonEvent(ST_SETTINGS, ev, p);
        }
        return ST_SETTINGS;
    }

    /** Writes each changed setting in turn, then the nickname image; finishes in settings. */
    private int saveNext() {
        // Reset on each call so only the nickname step turns image sending back on.
        isSendingOled = false;
        while (saveStep < 4) {
            int step = saveStep++;
            if (step == 0 && helper.isDifferenceDeviceSettings()) {
                helper.sendSetDeviceSettingsCommand();
                helper.syncRemoteDeviceSettingsItemFromCurrent();
                return ST_SAVE_SETTINGS;
            } else if (step == 1 && helper.isDifferenceStandaloneSettings()) {
                helper.sendSetStandaloneSettingsCommand();
                helper.syncRemoteStandaloneSettingsItemFromCurrent();
                return ST_SAVE_SETTINGS;
            } else if (step == 2 && helper.isDifferenceBloodPressureUnit()) {
                helper.sendSetBloodPressureUnitCommand();
                helper.syncRemoteBloodPressureUnitSettingItemFromCurrent();
                return ST_SAVE_SETTINGS;
            } else if (step == 3 && helper.isDifferenceNickname()) {
                helper.syncRemoteNicknameFromCurrent();
                isSendingOled = true;
                startOledImage(helper.getRemoteUserNickname());
                return ST_SAVE_SETTINGS;
            }
        }
        // Reached when no step remains with a change, including a save with nothing changed.
        helper.sendBroadcastFinishSettings();
        return ST_SETTINGS;
    }

    private void startOledImage(String nickname) {
        // Resets the image manager before building the new image, then sends its first packet;
        // sendNextOledPacket sends the rest.
        helper.initOledManager();
        helper.setOledImage(nickname);
        helper.sendSetOledImageCommand(helper.getOledImageData());
    }

    /** @return false once the end packet has been written */
    private boolean sendNextOledPacket() {
        // Checked before sending, so the call after the last packet returns false and sends
        // nothing.
        if (helper.isSentLastOledImage()) {
            return false;
        }
        helper.sendSetOledImageCommand(helper.getOledImageData());
        return true;
    }

    /**
     * Check start, then per kind (BLE first, then host) update start, the data packets and update
     * finish, then check finish. Replies come as reads of characteristic 1.
     */
    private int handleFirmwareUpdate(int ev, EventParam p) {
        // Entry and restart both reload the kinds to send and begin with the check-start request.
        if (ev == EV_ENTRY || ev == EV_FW_RESTART) {
            firmwareKindsLeft = helper.getFirmwareUpdateKind();
            helper.sendReadFirmwareUpdateCommand(helper.getSendRequestCheckStartPacket());
        } else if (ev == EV_WROTE && helper.getFirmwareUpdateState() == FirmwareUpdateManager.STATE_SEND_DATA) {
            byte[] data = helper.getSendFirmwareDataPacket();
            if (data != null) {
                helper.sendSetFirmwareUpdateCommand(data);
            } else {
                helper.sendReadFirmwareUpdateCommand(helper.getSendRequestUpdateFinishPacket(firmwareType));
            }
        } else if (ev == EV_READ_AND) {
            byte result = packet(p).getData()[0];
            // Replies are read through the manager's current request state, so each result byte is
            // judged against the request it answers.
            switch (helper.getFirmwareUpdateState()) {
                case FirmwareUpdateManager.STATE_REQUEST_CHECK_START:
                    if (result == FirmwareUpdateManager.RESPONSE_BATTERY_OK) {
                        startFirmwareKind();
                    } else if (result == FirmwareUpdateManager.RESPONSE_BATTERY_NOTHING) {
                        helper.sendBroadcastIntent(BleService.ACTION_FINISH_FIRMWARE_UPDATE);
                    } else {
                        helper.sendBroadcastIntent(BleService.ACTION_HOST_FIRMWARE_UPDATE_ERROR);
                    }
                    break;
                case FirmwareUpdateManager.STATE_REQUEST_UPDATE_START:
                    if (result != FirmwareUpdateManager.RESPONSE_SEND_SUCCESS) {
                        helper.sendBroadcastIntent(BleService.ACTION_FIRMWARE_UPDATE_IS_FAILURE);
                    } else {
                        helper.sendSetFirmwareUpdateCommand(helper.getSendFirmwareDataPacket());
                    }
                    break;
                case FirmwareUpdateManager.STATE_REQUEST_UPDATE_FINISH:
                    if (result != FirmwareUpdateManager.RESPONSE_SEND_SUCCESS) {
                        helper.sendBroadcastIntent(BleService.ACTION_FIRMWARE_UPDATE_IS_FAILURE);
                    } else if (firmwareKindsLeft != FirmwareUpdateManager.KIND_NONE) {
                        startFirmwareKind();
                    } else {
                        helper.sendReadFirmwareUpdateCommand(helper.getSendRequestCheckFinishPacket());
                    }
                    break;
                case FirmwareUpdateManager.STATE_REQUEST_CHECK_FINISH:
                    helper.sendBroadcastIntent(result == FirmwareUpdateManager.RESPONSE_SEND_SUCCESS
                            ? BleService.ACTION_FINISH_FIRMWARE_UPDATE : BleService.ACTION_FIRMWARE_UPDATE_IS_FAILURE);
                    break;
                default:
                    break;
            }
        } else {
            // Only events other than entry, restart, write and read reach the common handler, so
            // disconnects and errors still apply during an update.
            return handleCommonEvent(ST_FW_UPDATE, ev, p);
        }
        return ST_FW_UPDATE;
    }

    private void startFirmwareKind() {
        // BLE is chosen first whenever its bit is set, otherwise host. With both bits set the
        // first call sends BLE and leaves host, the second sends host and leaves KIND_NONE.
        byte kind = (firmwareKindsLeft & FirmwareUpdateManager.KIND_BLE) != 0
                ? FirmwareUpdateManager.KIND_BLE : FirmwareUpdateManager.KIND_HOST;
        firmwareKindsLeft &= (byte) ~kind;
        firmwareType = kind == FirmwareUpdateManager.KIND_BLE ? "ble" : "host";
        // When the file data cannot be prepared, failure is broadcast and no request is sent, so
        // the update stops in ST_FW_UPDATE until a restart or disconnect.
        if (!helper.createFirmwareData(firmwareType)) {
            helper.sendBroadcastIntent(BleService.ACTION_FIRMWARE_UPDATE_IS_FAILURE);
            return;
        }
        helper.sendReadFirmwareUpdateCommand(helper.getSendRequestUpdateStartPacket(kind));
    }
}
