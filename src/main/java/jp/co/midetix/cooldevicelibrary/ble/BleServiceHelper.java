package jp.co.midetix.cooldevicelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.BaseService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.BloodPressureService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.DeviceInformationService;
import jp.co.midetix.cooldevicelibrary.data.CdlDataManager;
import jp.co.midetix.cooldevicelibrary.data.database.CdlDatabaseManager;
import jp.co.midetix.cooldevicelibrary.data.database.item.BaseItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.DeviceDebugInformationItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;
import jp.co.midetix.cooldevicelibrary.firmware.FirmwareUpdateManager;
import jp.co.midetix.cooldevicelibrary.oled.OledManager;
import jp.co.midetix.cooldevicelibrary.state.ReadStoredDataStateMachine;
import jp.co.midetix.cooldevicelibrary.state.StateMachine;

/**
 * Per-device facade. It owns the data, firmware, OLED and database managers and the current state
 * machine, forwards requests to BleService once bound, and turns the service's GATT callbacks into
 * state machine events.
 */
public class BleServiceHelper {

    private static final String TAG = BleServiceHelper.class.getSimpleName();

    /**
     * Set only in onServiceConnected and cleared only in stopBleService. Every GATT method checks
     * it before use.
     */
    private BleService bleService;
    private BluetoothDevice bluetoothDevice;
    private StateMachine stateMachine;
    private CdlDataManager cdlDataManager;
    private OledManager oledManager;
    private FirmwareUpdateManager firmwareUpdateManager;
    private CdlDatabaseManager cdlDatabaseManager;

    /**
     * Records which GATT operation is outstanding, so the shared read and write callbacks can tell
     * apart a Device Information read, a custom command that expects a reply, and a plain command
     * write. It is set just before a request is issued and returns to STATE_NONE only when that
     * operation completes.
     */
    private int currentBleState = STATE_NONE;
    /**
     * Values of currentBleState. STATE_NONE means no GATT operation is waiting for a completion.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_SIG_CHARACTERISTIC_READ = 1;
    private static final int STATE_AND_CHARACTERISTIC_READ = 2;
    private static final int STATE_CHARACTERISTIC_WRITE = 3;

    /**
     * Every setter below throws unless the data manager exists, so initDataManager must run first.
     * bluetoothDevice must be non-null because its name is read here.
     */
    public BleServiceHelper(BluetoothDevice bluetoothDevice,
                            String remoteUserMailAddress, String remoteUserNickname, byte isRemoteUserNicknameUpdate) {
        this.bluetoothDevice = bluetoothDevice;
        // Init DataManager
        initDataManager();

        // Init FirmwareUpdateManager
        initFirmwareUpdateManager();

        // Set remote user and device info
        setRemoteUserMailAddress(remoteUserMailAddress);
        setRemoteUserNickname(remoteUserNickname);
        setIsRemoteUserNicknameUpdate(isRemoteUserNicknameUpdate);
        setRemoteDeviceName(bluetoothDevice.getName());
    }

    /**
     * Same as the four-argument constructor, except that it does not set the remote nickname or
     * the nickname-update flag.
     */
    public BleServiceHelper(BluetoothDevice bluetoothDevice, String remoteUserMailAddress) {
        this.bluetoothDevice = bluetoothDevice;
        // Init DataManager
        initDataManager();

        // Init FirmwareUpdateManager
        initFirmwareUpdateManager();

        // Set remote user and device info
        setRemoteUserMailAddress(remoteUserMailAddress);
        setRemoteDeviceName(bluetoothDevice.getName());
    }

    /**
     * Start StateMachine
     */
    public void startStateMachine() {
        // Must be called before startBleService, because onServiceConnected forwards to
        // stateMachine without a null check.
        stateMachine = new StateMachine(this);
    }

    /**
     * Start ReadStoredDataStateMachine
     */
    public void startReadStoredDataStateMachine() {
        // Replaces whatever machine is current. Listener callbacks and request* methods always go
        // to the most recently started instance.
        stateMachine = new ReadStoredDataStateMachine(this);
    }

    /**
     * Stop StateMachine
     */
    public void stopStateMachine() {
        // After this the GATT listener callbacks and onBulkInsertComplete become no-ops. The
        // request* methods still dereference stateMachine directly, and they throw
        // NullPointerException until a machine is started again.
        stateMachine = null;
    }

    /**
     * Start BleService and Set StartCommand
     *
     * @param context
     */
    public void startBleService(Context context) {
        // bleService stays null until onServiceConnected runs. Until then every forwarding method
        // is a no-op or returns false.
        BleService.startService(context, serviceConnection);
    }

    /**
     * Stop BleService and Set StopCommand
     *
     * @param context
     */
    public void stopBleService(Context context) {
        // Clearing the reference makes the forwarding methods no-ops again, except
        // requestAndCommandRead, which throws.
        BleService.stopService(context, serviceConnection);
        bleService = null;
    }

    /**
     * Send Intent
     *
     * @param action
     */
    public void sendBroadcastIntent(final String action) {
        // Broadcasts sent before the service is connected, or after it is stopped, are dropped,
        // not queued. The same holds for every sendBroadcast method below.
        if (bleService != null) {
            bleService.sendBroadcastIntent(action);
        }
    }

    /**
     * Send ServiceIntent
     *
     * @param action
     * @param bleAction
     * @param packetData
     */
    public void sendBroadcastIntent(final String action, final String bleAction, final Bundle packetData) {
        if (bleService != null) {
            bleService.sendBroadcastIntent(action, bleAction, packetData);
        }
    }

    /**
     * Send DebugIntent
     *
     * @param message
     */
    public void sendBroadcastDebugIntent(final String message) {
        if (bleService != null) {
            bleService.sendBroadcastDebugIntent(message);
        }
    }

    /**
     * Send StartIntent
     */
    public void sendBroadcastTransitionStart() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_TRANSITION_START);
        }
    }

    /**
     * Send RestartIntent
     */
    public void sendBroadcastTransitionRestart() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_TRANSITION_RESTART);
        }
    }

    /**
     * Send SettingsIntent
     */
    public void sendBroadcastTransitionSettings() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_TRANSITION_SETTINGS);
        }
    }

    /**
     * Send HelpIntent
     */
    public void sendBroadcastTransitionHelp() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_TRANSITION_HELP);
        }
    }

    /**
     * Send MeasurementIntent
     */
    public void sendBroadcastTransitionMeasurement() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_TRANSITION_MEASUREMENT);
        }
    }

    /**
     * Send ResultIntent
     */
    public void sendBroadcastTransitionResult() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_TRANSITION_RESULT);
        }
    }

    /**
     * Send FinishSettingsIntent
     */
    public void sendBroadcastFinishSettings() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_FINISH_SETTINGS);
        }
    }

    /**
     * Send StartReceivedBloodPressureIntent
     */
    public void sendBroadcastStartReceivedBloodPressure() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_START_RECEIVED_BLOOD_PRESSURE);
        }
    }

    /**
     * Send FinishReceivedBloodPressureIntent
     */
    public void sendBroadcastFinishReceivedBloodPressure() {
        if (bleService != null) {
            bleService.sendBroadcastIntent(BleService.ACTION_FINISH_RECEIVED_BLOOD_PRESSURE);
        }
    }

    /**
     * Send BroadcastNicknameChanged
     */
    public void sendBroadcastNicknameChanged(String remoteUserNickname) {
        if (bleService != null) {
            bleService.sendBroadcastNicknameChangedIntent(remoteUserNickname);
        }
    }

    /**
     * Send BroadcastFinishCoolDeviceLibrary
     */
    public void sendBroadcastFinishCoolDeviceLibrary() {
        if (bleService != null) {
            bleService.sendBroadcastFinishCdlIntent();
        }
    }


    /**
     * Send BroadcastHardwareSwitchOn
     */
    public void sendBroadcastHardwareSwitchOn() {
        if (bleService != null) {
            bleService.sendBroadcastHardwareSwitchOn();
        }
    }

    /**
     * Send BroadcastFinishUnpair
     */
    public void sendBroadcastFinishUnpair() {
        if (bleService != null) {
            bleService.sendBroadcastFinishUnpair();
        }
    }

    /**
     * Send BroadcastFinishRemoveUser
     */
    public void sendBroadcastFinishRemoveUser() {
        if (bleService != null) {
            bleService.sendBroadcastFinishRemoveUser();
        }
    }

    /**
     * Connect to the GATT Server hosted by this device.
     */
    public void connectDevice() {
        // Does nothing unless both the service and the device are present.
        if (bleService != null && bluetoothDevice != null) {
            bleService.connectDevice(bluetoothDevice);
        }
    }

    /**
     * Disconnects an existing connection.
     */
    public void disconnectDevice() {
        if (bleService != null) {
            bleService.disconnectDevice();
        }
    }

    /**
     * Discover the services of the connected device.
     */
    public void discoverServices() {
        if (bleService != null) {
            bleService.discoverServices();
        }
    }

    /**
     * Clear the internal cache and forcibly refresh the services from the remote
     * device.
     */
    public boolean refresh() {
        // false covers both "no service" and "refresh not started", and callers cannot tell the
        // two apart.
        if (bleService != null) {
            return bleService.refresh();
        }
        return false;
    }

    /**
     * Device is connected
     *
     * @return true connected.
     */
    public boolean isConnectedDevice() {
        if (bleService != null) {
            return bleService.isConnectedDevice(bluetoothDevice);
        }
        return false;
    }

    /**
     * Start Mode Change LeScan
     */
    public void startModeChangeLeScan() {
        if (bleService != null) {
            bleService.startModeChangeLeScan();
        }
    }

    /**
     * Stop Mode Change LeScan
     */
    public void stopModeChangeLeScan() {
        if (bleService != null) {
            bleService.stopModeChangeLeScan();
        }
    }

    /**
     * Finalize the device.
     */
    public void finalizeDevice() {
        if (bleService != null) {
            bleService.finalizeDevice();
        }
    }

    /**
     * Get the device.
     */
    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * Set for Enabled ServiceChanged Indication
     *
     * @param enable
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean setServiceChanged(boolean enable) {
        // Service Changed is an indicated characteristic, so this goes through
        // setIndicationEnabled.
        if (bleService != null) {
            return bleService.setIndicationEnabled(bleService.getBluetoothGatt(),
                    BaseService.ServiceUuid, BaseService.ServiceChanged, enable);
        }
        return false;
    }

    /**
     * Enables or disables notification for the A&D custom characteristic.
     *
     * @param enabled
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean setAndCccd(boolean enabled) {
        if (bleService != null) {
            // Characteristic 2 uses notifications. Its changes are forwarded as
            // onReceivedAndNotification in onActionCharacteristicChanged.
            return bleService.setNotificationEnabled(bleService.getBluetoothGatt(),
                    AndCustomService.ServiceUuid, AndCustomService.AndCustomCharacteristic2,
                    enabled);
        }
        return false;
    }

    /**
     * Enables or disables indication for blood pressure measurement characteristic.
     *
     * @param enable
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean setBpmCccd(boolean enable) {
        // Blood Pressure Measurement is indicated, not notified. Its changes are forwarded as
        // onReceivedBpmEvent.
        if (bleService != null) {
            return bleService.setIndicationEnabled(bleService.getBluetoothGatt(),
                    BloodPressureService.ServiceUuid, BloodPressureService.BloodPressureMeasurement,
                    enable);
        }
        return false;
    }

    /**
     * Read the remote FIRMWARE REVISION STRING characteristic.
     *
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean readFirmwareRevisionCharacteristic() {
        if (bleService == null) {
            return false;
        }

        // Set before the read so the completion is routed to onInternalReadCharacteristicEvent,
        // not to the custom-response branch.
        currentBleState = STATE_SIG_CHARACTERISTIC_READ;
        return startedOrNone(bleService.readGattCharacteristic(bleService.getBluetoothGatt(),
                DeviceInformationService.ServiceUuid, DeviceInformationService.FirmwareRevisionString));
    }

    /**
     * Read the remote SOFTWARE REVISION STRING characteristic.
     *
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean readSoftwareRevisionCharacteristic() {
        if (bleService == null) {
            return false;
        }

        // Set before the read so the completion is routed to onInternalReadCharacteristicEvent,
        // not to the custom-response branch.
        currentBleState = STATE_SIG_CHARACTERISTIC_READ;
        return startedOrNone(bleService.readGattCharacteristic(bleService.getBluetoothGatt(),
                DeviceInformationService.ServiceUuid, DeviceInformationService.SoftwareRevisionString));
    }

    /**
     * Disconnects an existing connection from application.
     */
    public void requestDisconnectDevice() {
        // Unlike the device methods above, this and the request* methods below call stateMachine
        // without checking it, so a machine must be started first.
        stateMachine.onInternalRequestDisconnectDeviceEvent();
    }

    /**
     * Start BloodPressure Measurement.
     */
    public void requestStartMeasurement() {
        // Start is forwarded only when no GATT operation is outstanding. Otherwise the request is
        // dropped, not queued.
        if (currentBleState == STATE_NONE) {
            stateMachine.onRequestStartMeasurementEvent();
        }
    }

    /**
     * Stop BloodPressure Measurement.
     */
    public void requestStopMeasurement() {
        // Same rule as requestStartMeasurement: the request is dropped while a GATT operation is
        // outstanding.
        if (currentBleState == STATE_NONE) {
            stateMachine.onRequestStopMeasurementEvent();
        }
    }

    /**
     * Restart BloodPressure Measurement.
     */
    public void requestRestartMeasurement() {
        stateMachine.onRequestRestartMeasurementEvent();
    }

    /**
     * Send setting Start Event
     */
    public void requestStartSettings() {
        stateMachine.onRequestStartSettingsEvent();
    }

    /**
     * Send setting End Event
     */
    public void requestEndSettings() {
        stateMachine.onRequestEndSettingsEvent();
    }

    /**
     * Send setting Save Event
     */
    public void requestSaveSettings() {
        stateMachine.onRequestSaveSettingsEvent();
    }

    /**
     * Send help Start Event
     */
    public void requestStartHelp() {
        stateMachine.onRequestStartHelpEvent();
    }

    /**
     * Send help End Event
     */
    public void requestEndHelp() {
        stateMachine.onRequestEndHelpEvent();
    }

    /**
     * Send FirmwareUpdate modeChange Event
     */
    public void requestModeChangeFirmwareUpdate() {
        stateMachine.onRequestModeChangeFirmwareUpdateEvent();
    }

    /**
     * Send FirmwareUpdate Skip Event
     */
    public void requestSkipFirmwareUpdate() {
        stateMachine.onRequestSkipFirmwareUpdateEvent();
    }

    /**
     * Send FirmwareUpdate Retry Event
     */
    public void requestRestartFirmwareUpdate() {
        stateMachine.onRequestRestartFirmwareUpdateEvent();
    }

    /**
     * request Firmware Update Event
     */
    public void requestStartFirmwareUpdate() {
        stateMachine.onRequestStartFirmwareUpdateEvent();
    }

    /**
     * request Start SendAcceleration.
     */
    public void requestStartSendAcceleration() {
        stateMachine.onRequestStartSendAccelerationEvent();
    }

    /**
     * request Stop SendAcceleration.
     */
    public void requestStopSendAcceleration() {
        stateMachine.onRequestStopSendAccelerationEvent();
    }

    /**
     * request UnPair
     */
    public void requestUnpair() {
        stateMachine.onRequestUnpairEvent();
    }

    /**
     * request remove user
     */
    public void requestRemoveUser() {
        stateMachine.onRequestRemoveUserEvent();
    }

    /**
     * request send stored data
     */
    public void requestSendStoredData() {
        stateMachine.onRequestSendStoredDataEvent();
    }

    /**
     * request AddUser
     */
    public void requestAddUser() {
        stateMachine.onRequestAddUserEvent();
    }

    /**
     * request OnPause
     */
    public void requestOnPause() {
        stateMachine.onInternalOnPauseEvent();
    }

    /**
     * Request a remote And Custom Characteristic 1 Write.
     *
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean sendAndCommand(byte[] value) {
        // Shared by write and read commands. The completion is routed by currentBleState, which
        // sendAndWriteCommand and sendAndReadCommand set first. Called directly, it leaves the
        // state as it was.
        if (bleService != null) {
            return bleService.writeGattCharacteristic(bleService.getBluetoothGatt(),
                    AndCustomService.ServiceUuid, AndCustomService.AndCustomCharacteristic1, value);
        }

        return false;
    }

    /**
     * A request that did not start brings no completion, so the state set for it goes back to
     * STATE_NONE.
     */
    private boolean startedOrNone(boolean started) {
        if (!started) {
            currentBleState = STATE_NONE;
        }
        return started;
    }

    /**
     * Request a Write And Custom Characteristic 1 remote write.
     *
     * @param value The value to write to the given characteristic.
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendAndWriteCommand(byte[] value) {
        // The write completion resets the state to STATE_NONE and then raises
        // onInternalWroteCharacteristicEvent.
        currentBleState = STATE_CHARACTERISTIC_WRITE;
        return startedOrNone(sendAndCommand(value));
    }

    /**
     * Request a Read And Custom Characteristic 1 remote write.
     *
     * @param value
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean sendAndReadCommand(byte[] value) {
        // The write completion triggers a read of characteristic 1. The state clears only when a
        // kind 2 response arrives.
        currentBleState = STATE_AND_CHARACTERISTIC_READ;
        return startedOrNone(sendAndCommand(value));
    }

    /**
     * Request a Set CurrentTime Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendSetCurrentTimeCommand() {
        return sendAndWriteCommand(AndCustomService.createSetCurrentTimeCommandPacket());
    }

    /**
     * Request a Start Measurement Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendStartMeasurementCommand() {
        return sendAndWriteCommand(AndCustomService.createStartMeasurementCommandPacket());
    }

    /**
     * Request a Stop Measurement Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendStopMeasurementCommand() {
        return sendAndWriteCommand(AndCustomService.createStopMeasurementCommandPacket());
    }

    /**
     * Request a Disconnect Measurement Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendDisconnectMeasurementCommand() {
        return sendAndWriteCommand(AndCustomService.createDisconnectMeasurementCommandPacket());
    }

    /**
     * Request a Set UserInfo Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendSetUserInfoCommand() {
        // Checked before hashing, so no digest is computed when there is no service.
        if (bleService == null) {
            return false;
        }

        // The user-info packet is built from the digest of the address, not from the address
        // itself.
        final byte[] encryptMailAddress = encryptMd5(getRemoteUserMailAddress());
        return sendAndWriteCommand(
                AndCustomService.createSetUserInfoPacket(encryptMailAddress));
    }

    /**
     * Request a Set DeviceSettings Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendSetDeviceSettingsCommand() {
        // Without a data manager nothing is written, and currentBleState is left unchanged.
        if (cdlDataManager != null) {
            return sendAndWriteCommand(
                    AndCustomService.createSetDeviceSettingsPacket(cdlDataManager.getCurrentDeviceSettingsItem()));
        }

        return false;
    }

    /**
     * Request a Set StandaloneSettings Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendSetStandaloneSettingsCommand() {
        if (cdlDataManager != null) {
            return sendAndWriteCommand(
                    AndCustomService.createSetStandaloneSettingsPacket(cdlDataManager.getCurrentStandaloneSettingsItem()));
        }

        return false;
    }

    /**
     * Request a Set BloodPressureUnit Command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendSetBloodPressureUnitCommand() {
        if (cdlDataManager != null) {
            return sendAndWriteCommand(
                    AndCustomService.createSetBloodPressureUnitPacket(cdlDataManager.getCurrentBloodPressureUnitSettingsItem()));
        }

        return false;
    }

    /**
     * Request a Send ImageData Command.
     *
     * @param imageData And oledImageData
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetOledImageCommand(final byte[] imageData) {
        return sendAndWriteCommand(AndCustomService.createSetOledImagePacket(imageData));
    }

    /**
     * Request a Send SetBleModeTransition  Command.
     *
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetBleModeTransitionCommand() {
        return sendAndWriteCommand(AndCustomService.createSetBleModeTransitionPacket());

    }

    /**
     * Request a Send FirmwareUpdate data command.
     *
     * @param transmitterData
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetFirmwareUpdateCommand(final byte[] transmitterData) {
        return sendAndWriteCommand(AndCustomService.createSetFirmwareUpdatePacket(transmitterData));
    }

    /**
     * Request a Send SetRequestAccelerationCommand.
     *
     * @param isStart
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetRequestAccelerationCommand(final byte isStart) {
        return sendAndWriteCommand(AndCustomService.createSetRequestAccelerationPacket(isStart));
    }

    /**
     * Request a Unpair command.
     *
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetRequestUnpairCommand() {
        return sendAndWriteCommand(AndCustomService.createSetRequestUnpair());
    }

    /**
     * Request a RemoveUser command.
     *
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetRequestRemoveUserCommand() {
        return sendAndWriteCommand(AndCustomService.createSetRequestRemoveUser());
    }

    /**
     * Request a SendStoredData command.
     *
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetRequestSendStoredDataCommand() {
        return sendAndWriteCommand(AndCustomService.createSetRequestSendStoredData());
    }

    /**
     * Request a SendStoredAllData command.
     *
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetRequestSendStoredAllDataCommand() {
        return sendAndWriteCommand(AndCustomService.createSetRequestSendStoredAllData());
    }

    /**
     * Request a Set ServiceChanged command.
     *
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendSetServiceChangedControlCommand() {
        return sendAndWriteCommand(AndCustomService.createSetServiceChangedControl());
    }

    /**
     * Request a read for the remote AndCustomCharacteristic1.
     * The result arrives in the onCharacteristicRead callback.
     *
     * @return The Gatt Command results for success True and failure False was returned.
     */
    public boolean requestAndCommandRead() {
        // Throws instead of returning false like the other GATT methods. The delayed retry also
        // runs this method.
        if (bleService == null) {
            throw new IllegalStateException("BleService is not started!");
        }

        return bleService.readGattCharacteristic(bleService.getBluetoothGatt(),
                AndCustomService.ServiceUuid, AndCustomService.AndCustomCharacteristic1);
    }

    /**
     * Request the read of the remote AndCustomCharacteristic1 again after a delay.
     */
    public void requestRetryAndCommandRead(long delayMillis) {
        // Each call posts the same retryRunnable on the main looper. Nothing cancels an earlier
        // post, so two calls produce two reads.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(retryRunnable, delayMillis);
    }

    /**
     * Request a Read UsersIndex command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendReadUsersIndexCommand() {
        if (bleService == null) {
            return false;
        }

        // Same digest as sendSetUserInfoCommand produces for the same address.
        byte[] encryptMailAddress = encryptMd5(getRemoteUserMailAddress());
        return sendAndReadCommand(
                AndCustomService.createReadUsersIndexCommandPacket(encryptMailAddress));
    }

    /**
     * Request a Read DeviceSettings command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendReadDeviceSettingInfoCommand() {
        return sendAndReadCommand(AndCustomService.createReadDeviceSettingInfoCommandPacket());
    }

    /**
     * Request a Read StandaloneSettings command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendReadStandaloneSettingsCommand() {
        return sendAndReadCommand(AndCustomService.createReadStandaloneSettingsCommandPacket());
    }

    /**
     * Request a Read BloodPressureUnit command.
     *
     * @return True if the write operation was initiate success.
     */
    public boolean sendReadBloodPressureUnitCommand() {
        return sendAndReadCommand(AndCustomService.createReadBloodPressureUnitPacket());
    }

    /**
     * Request a FirmwareUpdateRead command.
     *
     * @param value
     * @return True if the write operation was initiated successfully.
     */
    public boolean sendReadFirmwareUpdateCommand(byte[] value) {
        // Uses the same packet as sendSetFirmwareUpdateCommand. Only the routing differs: here a
        // reply is read back after the write.
        return sendAndReadCommand(AndCustomService.createSetFirmwareUpdatePacket(value));
    }

    /**
     * MD5 digest of the salted, lower-cased mail address.
     *
     * @return digest, or null on failure
     */
    public byte[] encryptMd5(String mailAddress) {
        byte[] ret = null;
        try {
            String pass = "Orlh1ykWq9cqOzEs!J0xMc~PF?{ZhP#@R&a<H8DFnR<NHnwt,qtHrOF6<GE+FAp" + mailAddress.toLowerCase();
            byte[] srcBytes = pass.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            ret = md.digest(srcBytes);
        } catch (Exception e) {
            // Any failure, including a null mail address, is only printed, and the caller receives
            // null.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Initialize CdlDataManager
     */
    public void initDataManager() {
        cdlDataManager = new CdlDataManager();
    }

    /**
     * @return BleFirmwareVersion
     */
    public String getBleFirmwareVersion() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getBleFirmwareVersion();
    }

    /**
     * Set BleFirmwareVersion
     */
    public void setBleFirmwareVersion(String bleFirmwareVersion) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setBleFirmwareVersion(bleFirmwareVersion);
    }

    /**
     * @return HostFirmwareVersion
     */
    public String getHostFirmwareVersion() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getHostFirmwareVersion();
    }

    /**
     * Set HostFirmwareVersion
     */
    public void setHostFirmwareVersion(String hostFirmwareVersion) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setHostFirmwareVersion(hostFirmwareVersion);
    }

    /**
     * @return CurrentDeviceSettings
     */
    public AndCustomService.DeviceSettingsItem getCurrentDeviceSettingsItem() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getCurrentDeviceSettingsItem();
    }

    /**
     * Set CurrentDeviceSettings
     */
    public void setCurrentDeviceSettingsItem(AndCustomService.DeviceSettingsItem currentDeviceSettingsItem) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setCurrentDeviceSettingsItem(currentDeviceSettingsItem);
    }

    /**
     * @return RemoteDeviceSettings
     */
    public AndCustomService.DeviceSettingsItem getRemoteDeviceSettingsItem() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getRemoteDeviceSettingsItem();
    }

    /**
     * Set RemoteDeviceSettings
     */
    public void setRemoteDeviceSettingsItem(AndCustomService.DeviceSettingsItem remoteDeviceSettingsItem) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteDeviceSettingsItem(remoteDeviceSettingsItem);
    }

    /**
     * @return CurrentStandaloneSettingsItem
     */
    public AndCustomService.StandaloneSettingsItem getCurrentStandaloneSettingsItem() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getCurrentStandaloneSettingsItem();
    }

    /**
     * Set CurrentStandaloneSettingsItem
     */
    public void setCurrentStandaloneSettingsItem(AndCustomService.StandaloneSettingsItem currentStandaloneSettingsItem) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setCurrentStandaloneSettingsItem(currentStandaloneSettingsItem);
    }

    /**
     * @return RemoteStandaloneSettingsItem
     */
    public AndCustomService.StandaloneSettingsItem getRemoteStandaloneSettingsItem() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getRemoteStandaloneSettingsItem();
    }

    /**
     * Set RemoteStandaloneSettingsItem
     */
    public void setRemoteStandaloneSettingsItem(AndCustomService.StandaloneSettingsItem remoteStandaloneSettingsItem) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteStandaloneSettingsItem(remoteStandaloneSettingsItem);
    }

    /**
     * @return CurrentBloodPressureUnitSettingsItem
     */
    public AndCustomService.BloodPressureUnitSettingsItem getCurrentBloodPressureUnitSettingsItem() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getCurrentBloodPressureUnitSettingsItem();
    }

    /**
     * Set Current BloodPressureUnitSettingsItem
     */
    public void setCurrentBloodPressureUnitSettingsItem(AndCustomService.BloodPressureUnitSettingsItem currentBloodPressureUnitSettingsItem) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setCurrentBloodPressureUnitSettingsItem(currentBloodPressureUnitSettingsItem);
    }

    /**
     * @return Remote BloodPressureUnitSettingsItem
     */
    public AndCustomService.BloodPressureUnitSettingsItem getRemoteBloodPressureUnitSettingsItem() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getRemoteBloodPressureUnitSettingsItem();
    }

    /**
     * Set RemoteBloodPressureUnitSettingsItem
     */
    public void setRemoteBloodPressureUnitSettingsItem(AndCustomService.BloodPressureUnitSettingsItem remoteBloodPressureUnitSettingsItem) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteBloodPressureUnitSettingsItem(remoteBloodPressureUnitSettingsItem);
    }

    /**
     * @return nickname
     */
    public String getCurrentUserNickname() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getCurrentUserNickname();
    }

    /**
     * Set nickname
     */
    public void setCurrentUserNickname(String currentUserNickname) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setCurrentUserNickname(currentUserNickname);
    }

    /**
     * @return Remote nickname
     */
    public String getRemoteUserNickname() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getRemoteUserNickname();
    }

    /**
     * Set Remote nickname
     */
    public void setRemoteUserNickname(String remoteUserNickname) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteUserNickname(remoteUserNickname);
    }

    /**
     * @return Remote MailAddress
     */
    public String getRemoteUserMailAddress() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getRemoteUserMailAddress();
    }

    /**
     * Set Remote MailAddress
     */
    public void setRemoteUserMailAddress(String remoteUserMailAddress) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteUserMailAddress(remoteUserMailAddress);
    }

    /**
     * @return UserNicknameUpdate
     */
    public byte getIsRemoteUserNicknameUpdate() {
        // Returns 0x00 when there is no data manager, where most getters here throw.
        if (cdlDataManager != null) {
            return cdlDataManager.getIsRemoteUserNicknameUpdate();
        }

        return 0x00;
    }

    /**
     * Set UserNicknameUpdate
     */
    public void setIsRemoteUserNicknameUpdate(byte isRemoteUserNicknameUpdate) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setIsRemoteUserNicknameUpdate(isRemoteUserNicknameUpdate);
    }


    /**
     * @return RemoteDeviceName
     */
    public String getRemoteDeviceName() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getRemoteDeviceName();
    }

    /**
     * Set RemoteDeviceName
     */
    public void setRemoteDeviceName(String remoteDeviceName) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteDeviceName(remoteDeviceName);
    }

    /**
     * whether different Nickname
     */
    public boolean isDifferenceNickname() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.isDifferenceNickname();
    }

    /**
     * Compare current settings with remote DeviceSettings.
     *
     * @return true different false no change.
     */
    public boolean isDifferenceDeviceSettings() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.isDifferenceDeviceSettings();
    }

    /**
     * Compare current settings with remote BloodPressureUnit.
     *
     * @return true different false no change.
     */
    public boolean isDifferenceBloodPressureUnit() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.isDifferenceBloodPressureUnitSettings();
    }

    /**
     * Compare current settings with remote StandaloneSettings.
     *
     * @return true different false no change.
     */
    public boolean isDifferenceStandaloneSettings() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.isDifferenceStandaloneSettings();
    }

    /**
     * Synchronize current to remote
     */
    public void syncRemoteDeviceSettingsItemFromCurrent() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.syncRemoteDeviceSettingsItemFromCurrent();
    }

    /**
     * Synchronize current to remote
     */
    public void syncRemoteBloodPressureUnitSettingItemFromCurrent() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.syncRemoteBloodPressureUnitSettingItemFromCurrent();
    }

    /**
     * Synchronize current to remote
     */
    public void syncRemoteStandaloneSettingsItemFromCurrent() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.syncRemoteStandaloneSettingsItemFromCurrent();
    }

    /**
     * Synchronize current to remote nickname
     */
    public void syncRemoteNicknameFromCurrent() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.syncRemoteNicknameFromCurrent();
    }

    /**
     * @return UserIndex, -1 without a data manager
     */
    public byte getUserIndex() {
        // (byte) -1, i.e. 0xFF, stands for "no index" when there is no data manager.
        byte value = (byte) -1;
        if (cdlDataManager != null) {
            value = cdlDataManager.getRemoteUserIndex();
        }
        return value;
    }

    /**
     * Set UserIndex
     */
    public void setUserIndex(byte userIndex) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteUserIndex(userIndex);
    }

    /**
     * @return RemoteBatteryLevel, 100 without a data manager
     */
    public int getRemoteBatteryLevel() {
        // Defaults to 100 when there is no data manager, instead of throwing.
        int value = 100;
        if (cdlDataManager != null) {
            value = cdlDataManager.getRemoteBatteryLevel();
        }
        return value;
    }

    /**
     * Set RemoteBatteryLevel
     */
    public void setRemoteBatteryLevel(int remoteBatteryLevel) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        cdlDataManager.setRemoteBatteryLevel(remoteBatteryLevel);
    }

    /**
     * Set AccelerationValueItem
     *
     * @param accelerationValueItem
     */
    public void setTempAccelerationValueItem(AndCustomService.AccelerationValueItem accelerationValueItem) {
        // Silently ignored when there is no data manager, while the matching getter throws.
        if (cdlDataManager != null) {
            cdlDataManager.setTempAccelerationValueItem(accelerationValueItem);
        }
    }

    /**
     * Get AccelerationValueItem
     *
     * @return AccelerationValueItem
     */
    public AndCustomService.AccelerationValueItem getTempAccelerationValueItem() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("CdlDataManager is not started!");
        }

        return cdlDataManager.getTempAccelerationValueItem();
    }

    /**
     * Initialize OledManager
     */
    public void initOledManager() {
        // The constructors do not call this. It must run before setOledImage, getOledImageData or
        // isSentLastOledImage, which throw otherwise.
        oledManager = new OledManager();
    }

    /**
     * Create OledImage
     *
     * @param mailAddress string
     */
    public void setOledImage(String mailAddress) {
        if (oledManager == null) {
            throw new IllegalStateException("OledManager is not init!");
        }

        oledManager.createOledImageData2ByteFix10Character(mailAddress);
    }

    /**
     * @return OledImageData
     */
    public byte[] getOledImageData() {
        if (oledManager == null) {
            throw new IllegalStateException("OledManager is not init!");
        }

        return oledManager.getSendImageDataPacket();
    }

    /**
     * @return true Last OledImage Sent
     */
    public boolean isSentLastOledImage() {
        if (oledManager == null) {
            throw new IllegalStateException("OledManager is not init!");
        }

        return oledManager.isSentLastData();
    }

    /**
     * Initialize FirmwareUpdateManager
     */
    public void initFirmwareUpdateManager() {
        firmwareUpdateManager = new FirmwareUpdateManager();
    }

    /**
     * @return boolean result
     */
    public boolean isNeedFirmwareUpdate() {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        // Each of these getters throws IllegalStateException without a data manager, so this needs
        // both managers.
        return firmwareUpdateManager.isNeedFirmwareUpdate(getHostFirmwareVersion(), getBleFirmwareVersion(), getRemoteDeviceName());
    }

    /**
     * @return boolean result
     */
    public boolean createFirmwareData(String firmwarePath) {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }

        return firmwareUpdateManager.createFirmwareData(firmwarePath, getRemoteDeviceName());
    }

    /**
     * @return byte[] packet
     * FirmwareCheckRequest Start
     */
    public byte[] getSendRequestCheckStartPacket() {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        return firmwareUpdateManager.getSendRequestCheckStartPacket();
    }

    /**
     * @return byte[] packet
     * FirmwareUpdateRequest Start
     */
    public byte[] getSendRequestUpdateStartPacket(byte dataSize) {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        return firmwareUpdateManager.getSendRequestUpdateStartPacket(dataSize);
    }

    /**
     * @return byte[] packet
     * Update byte data
     */
    public byte[] getSendFirmwareDataPacket() {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        return firmwareUpdateManager.getSendFirmwareDataPacket();
    }

    /**
     * @return byte[] packet
     * FirmwareUpdateRequest Finish
     */
    public byte[] getSendRequestUpdateFinishPacket(String remoteDeviceAddress) {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        return firmwareUpdateManager.getSendRequestUpdateFinishPacket(remoteDeviceAddress, getRemoteDeviceName());
    }

    /**
     * @return byte[] packet
     * FirmwareCheckRequest Finish
     */
    public byte[] getSendRequestCheckFinishPacket() {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        return firmwareUpdateManager.getSendRequestCheckFinishPacket();
    }

    /**
     * @return int FirmwareUpdateState
     */
    public int getFirmwareUpdateState() {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        return firmwareUpdateManager.getFirmwareUpdateState();
    }

    /**
     * @return byte FirmwareUpdateKind
     */
    public byte getFirmwareUpdateKind() {
        if (firmwareUpdateManager == null) {
            throw new IllegalStateException("FirmwareUpdateManager is not Started!");
        }
        return firmwareUpdateManager.getFirmwareUpdateKind();
    }

    /**
     * Requests a delayed command.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (bleService != null) {
                requestAndCommandRead();
            }
        }
    };

    /**
     * Init DatabaseManager
     *
     * @param context
     */
    public void initDatabaseManager(Context context) {
        // The constructors do not create the database manager, so call this before any insert.
        // Completion of a bulk insert advances the state machine through
        // cdlDatabaseManagerCallback.
        cdlDatabaseManager = new CdlDatabaseManager(context, cdlDatabaseManagerCallback);
    }

    /**
     * insert DeviceDebugInformation
     *
     * @param item
     */
    public void insertDeviceDebugInformation(DeviceDebugInformationItem item) {
        if (cdlDatabaseManager == null) {
            throw new IllegalStateException("CdlDatabaseManager is not started!");
        }
        cdlDatabaseManager.insertDeviceDebugInformation(item);
    }

    /**
     * insert MeasurementResult
     *
     * @param item
     */
    public void insertMeasurementResult(MeasurementResultItem item) {
        if (cdlDatabaseManager == null) {
            throw new IllegalStateException("CdlDatabaseManager is not started!");
        }
        cdlDatabaseManager.insertMeasurementResult(item);
    }

    /**
     * bulk insert MeasurementResult
     *
     * @param list
     */
    public void bulkInsertMeasurementResult(List<BaseItem> list) {
        if (cdlDatabaseManager == null) {
            throw new IllegalStateException("CdlDatabaseManager is not started!");
        }
        cdlDatabaseManager.bulkInsertMeasurementResult(list);
    }

    /**
     * bulk replace MeasurementResult
     *
     * @param list
     */
    public void bulkReplaceMeasurementResult(List<BaseItem> list) {
        if (cdlDatabaseManager == null) {
            throw new IllegalStateException("CdlDatabaseManager is not started!");
        }
        cdlDatabaseManager.bulkReplaceMeasurementResult(list);
    }

    /**
     * Initialize MeasurementResultList
     */
    public void initMeasurementResultList() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("not init DataManager");
        }

        cdlDataManager.initMeasurementResultList();
    }

    /**
     * add MeasurementResult
     *
     * @param item
     */
    public void addMeasurementResult(MeasurementResultItem item) {
        if (cdlDataManager == null) {
            throw new IllegalStateException("not init DataManager");
        }

        cdlDataManager.addMeasurementResult(item);
    }

    /**
     * Get MeasurementResultList
     *
     * @return list
     */
    public ArrayList<BaseItem> getMeasurementResultList() {
        if (cdlDataManager == null) {
            throw new IllegalStateException("not init DataManager");
        }

        return cdlDataManager.getMeasurementResultList();
    }

    /**
     * Bluetooth service Connection process callback implementation.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            // The binder is cast to BleService.LocalBinder, so a binder of any other type throws
            // ClassCastException here.
            bleService = ((BleService.LocalBinder) service).getService();
            // The listener is attached before the connect event, so the GATT callbacks that the
            // connection produces reach this helper.
            bleService.setOnBleServiceActionListener(onBleServiceActionListener);

            // Entering the gateway of the state machine.
            stateMachine.onInternalRequestConnectDeviceEvent();
        }

        // Nothing is cleared here. bleService keeps its last reference until stopBleService.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Bluetooth service OnActionListener implementation.
     */
    private BleService.OnBleServiceActionListener onBleServiceActionListener = new BleService.OnBleServiceActionListener() {

        @Override
        public void onActionDeviceConnected(BluetoothGatt gatt) {
            if (stateMachine != null) {
                stateMachine.onInternalCompletedConnectDeviceEvent();
            }
        }

        @Override
        public void onActionDeviceDisconnected(BluetoothGatt gatt) {
            if (stateMachine != null) {
                stateMachine.onInternalCompletedDisconnectDeviceEvent();
            }
        }

        @Override
        public void onActionServicesDiscovered(BluetoothGatt gatt) {
            if (stateMachine != null) {
                stateMachine.onInternalCompletedDiscoverServiceEvent();
            }
        }

        // Routes a read completion by the operation recorded in currentBleState. A read that
        // completes in STATE_NONE or STATE_CHARACTERISTIC_WRITE is dropped and never reaches the
        // state machine.
        @Override
        public void onActionCharacteristicRead(BluetoothGatt gatt,
                                               BluetoothGattCharacteristic characteristic) {
            if (stateMachine != null) {
                // Device Information reads finish in one step, so the state is cleared before the
                // event. A request the handler starts from inside the event can then set its own
                // state without it being reset here afterwards.
                if (currentBleState == STATE_SIG_CHARACTERISTIC_READ) {
                    currentBleState = STATE_NONE;
                    stateMachine.onInternalReadCharacteristicEvent(characteristic);
                } else if (currentBleState == STATE_AND_CHARACTERISTIC_READ) {
                    // A custom read is the second half of a write-then-read exchange on
                    // AndCustomCharacteristic1. The state stays STATE_AND_CHARACTERISTIC_READ
                    // until a kind 2 response arrives.
                    AndCustomService.CommandPacketItem response = AndCustomService.readCharacteristic(characteristic);

                    // Read again until a packet of kind 2 arrives
                    if (response != null && response.getKind() == 2) {
                        currentBleState = STATE_NONE;
                        stateMachine.onInternalReadAndCharacteristicEvent(characteristic);
                    } else {
                        // Any other kind, or a packet that does not parse (null), schedules
                        // another read of characteristic 1 after 50 ms. The state is left
                        // unchanged, so the next read completion lands in this branch again.
                        requestRetryAndCommandRead(50L);
                    }
                }
            }
        }

        @Override
        public void onActionCharacteristicWrite(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
            if (stateMachine != null) {
                if (currentBleState == STATE_CHARACTERISTIC_WRITE) {
                    currentBleState = STATE_NONE;
                    stateMachine
                            .onInternalWroteCharacteristicEvent(characteristic);
                } else if (currentBleState == STATE_AND_CHARACTERISTIC_READ) {
                    // A read command is first written to characteristic 1, and the device's answer
                    // is read back from the same characteristic. This read fetches that answer,
                    // and its completion is handled by the STATE_AND_CHARACTERISTIC_READ branch of
                    // onActionCharacteristicRead. Writes that complete in STATE_NONE or
                    // STATE_SIG_CHARACTERISTIC_READ are ignored.
                    requestAndCommandRead();
                }
            }
        }

        @Override
        public void onActionCharacteristicChanged(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic) {
            if (stateMachine != null) {
                // The bytes are copied into a new characteristic object, so the value given to the
                // state machine stays fixed even if the original object's value changes
                // afterwards.
                final byte[] copyValue = Arrays.copyOf(characteristic.getValue(),
                        characteristic.getValue().length);

                BluetoothGattCharacteristic cachedCharacteristic = new BluetoothGattCharacteristic(
                        characteristic.getUuid(),
                        characteristic.getProperties(),
                        characteristic.getPermissions()
                );

                cachedCharacteristic.setWriteType(characteristic.getWriteType());
                cachedCharacteristic.setValue(copyValue);

                // Only AndCustomCharacteristic2 notifications and Blood Pressure Measurement
                // indications are forwarded. Changes on any other characteristic are copied and
                // then discarded.
                if (characteristic.getUuid().equals(AndCustomService.AndCustomCharacteristic2)) {
                    stateMachine.onReceivedAndNotification(cachedCharacteristic);
                } else if (characteristic.getUuid().equals(BloodPressureService
                        .BloodPressureMeasurement)) {
                    stateMachine.onReceivedBpmEvent(cachedCharacteristic);
                }
            }
        }

        @Override
        public void onActionDescriptorRead(BluetoothGatt gatt,
                                           BluetoothGattDescriptor descriptor) {
        }

        @Override
        public void onActionDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor) {
            if (stateMachine != null) {
                stateMachine.onInternalWroteDescriptorEvent(descriptor);
            }
        }

        @Override
        public void onActionGattUnknownStatus(BluetoothGatt gatt, int status) {
            Log.d(TAG, "Gatt Unknown Status:status " + status);
            if (stateMachine != null) {
                stateMachine.onInternalGattUnknownStatusEvent();
            }
        }
    };

    /**
     * {@link CdlDatabaseManager.CdlDatabaseManagerCallback}
     */
    private CdlDatabaseManager.CdlDatabaseManagerCallback cdlDatabaseManagerCallback = new CdlDatabaseManager.CdlDatabaseManagerCallback() {
        @Override
        public void onInsertComplete(CdlDatabaseManager cdlDatabaseManager, String tableName, long newRowId) {

        }

        @Override
        public void onBulkInsertComplete(CdlDatabaseManager cdlDatabaseManager, String tableName, List<Long> list) {
            // Only bulk inserts advance the state machine. Single inserts, updates, deletes and
            // selects complete without any event.
            if (stateMachine != null) {
                stateMachine.onInternalFinishInsertEvent();
            }
        }

        @Override
        public void onUpdateComplete(CdlDatabaseManager cdlDatabaseManager, String tableName) {

        }

        @Override
        public void onBulkUpdateComplete(CdlDatabaseManager cdlDatabaseManager, String tableName) {

        }

        @Override
        public void onDeleteComplete(CdlDatabaseManager cdlDatabaseManager, String tableName) {

        }

        @Override
        public void onSelectComplete(CdlDatabaseManager cdlDatabaseManager, String tableName, ArrayList<BaseItem> list) {

        }
    };
}
