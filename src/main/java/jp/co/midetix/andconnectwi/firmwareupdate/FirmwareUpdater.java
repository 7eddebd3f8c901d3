/*
 * Runs one firmware check and, if the user agrees, one update for a Bluetooth device, through
 * AndFwUpdater and FirmwareUpdateActivity. The caller sets the device, GATT objects, version and
 * interval with setters, then calls start. start opens the activity, registers a local broadcast
 * receiver and initializes AndFwUpdater. State broadcasts from AndFwUpdater either trigger the
 * version check or are forwarded to the activity as dialogs and progress. The activity's button
 * answers come back on the same receiver and decide whether to start the update or end the run.
 * finish closes the activity, tears down the updater and the GATT callback link, and reports one
 * of the STATE_ON_ values to the Callback.
 */
package jp.co.midetix.andconnectwi.firmwareupdate;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import jp.co.midetix.fwupdater.core.AndFwUpdater;
import jp.co.midetix.fwupdater.core.BluetoothGattCallbackWrapper;

public class FirmwareUpdater {
    /**
     * These are passed to Callback.onChangeState when a run ends. Cancel covers a declined update
     * and a no-new-version outcome; fail covers negative states and any other unmatched answer.
     */
    public static final int STATE_ON_CANCEL = 1;
    public static final int STATE_ON_COMPLETE = 2;
    public static final int STATE_ON_FAIL = 3;

    public static interface Callback {
        void onChangeState(FirmwareUpdater fwUpdater, int state);
    }

    private AndFwUpdater fwUpdater;
    private Callback callback;

    private Context context;

    private String deviceName;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice bluetoothDevice;
    private BluetoothGattCallbackWrapper bluetoothGattCallbackWrapper;

    private String currentVersion;
    private int checkingIntervalInDays;
    private boolean showIndicatorWhileCheckingNewVersion;
    private boolean showDialogIfNoNewVersion;
    private boolean disconnectWhenFinish;

    public FirmwareUpdater(Context context) {
        // Only the application context is kept; the activity launches and the
        // LocalBroadcastManager calls all use it.
        this.context = context.getApplicationContext();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setCurrentVersion(String version) {
        this.currentVersion = version;
    }

    public void setCurrentVersion(byte[] fw_version)
    {
        // This default stays unless the bytes hold exactly one underscore followed by a positive
        // number.
        this.currentVersion = "1.00";
        try {
            // expected form: "<model>_<version>"
            String strVer = new String(fw_version);
            // For bytes reading model_1.05 the split gives two parts and the version becomes 1.05.
            // model_0, text with no underscore or with two, and a tail that is not a number all
            // leave 1.00, because any exception is swallowed.
            String[] split = strVer.split("_");
            if(split.length == 2) {
                double dblVer = Double.parseDouble(split[1]);
                if (dblVer > 0) this.currentVersion = split[1];
            }

        } catch (Exception e) {
        }
    }

    public void setCheckingIntervalInDays(int days) {
        this.checkingIntervalInDays = days;
    }

    public void setShowIndicatorWhileCheckingNewVersion(boolean show) {
        this.showIndicatorWhileCheckingNewVersion = show;
    }

    public void setShowDialogIfNoNewVersion(boolean show) {
        this.showDialogIfNoNewVersion = show;
    }

    public void setDisconnectWhenFinish(boolean disconnect) {
        this.disconnectWhenFinish = disconnect;
    }

    public void setBluetoothGatt(BluetoothGatt bluetoothGatt) {
        this.bluetoothGatt = bluetoothGatt;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setBluetoothGattCallbackWrapper(BluetoothGattCallbackWrapper bluetoothGattCallbackWrapper) {
        this.bluetoothGattCallbackWrapper = bluetoothGattCallbackWrapper;
    }

    /**
     * The setters have to be called before this. initialize reads the device and Bluetooth fields
     * here, and currentVersion and checkingIntervalInDays are read when INITIALIZATION_COMPLETED
     * arrives. The receiver is registered before initialize so a broadcast sent once
     * initialization begins is not missed.
     */
    public void start() {
        FirmwareUpdateActivity.startActivity(context);
        registerReceiver();

        fwUpdater = new AndFwUpdater();
        fwUpdater.initialize(context, deviceName, bluetoothGatt, bluetoothDevice, bluetoothGattCallbackWrapper);
    }

    /**
     * The activity is told to close first. The receiver is removed before fwUpdater is nulled, so
     * no later broadcast reaches a null updater. The wrapper's callback is cleared and the wrapper
     * dropped, so a new start needs setBluetoothGattCallbackWrapper again. The callback hears the
     * end state last.
     */
    private void finish(int state) {
        setNewIntent(FirmwareUpdateActivity.LOCAL_STATE_FINISH);

        unregisterReceiver();

        fwUpdater.dispose();
        fwUpdater = null;

        bluetoothGattCallbackWrapper.setCallback(null);
        bluetoothGattCallbackWrapper = null;

        if (callback != null) {
            callback.onChangeState(this, state);
        }
    }

    private void setNewIntent(AndFwUpdater.Param param) {
        FirmwareUpdateActivity.setNewIntent(context, param);
    }

    private void setNewIntent(int localState) {
        // The command is wrapped in a Param with state LOCAL_STATE, which
        // FirmwareUpdateActivity.onNewIntent turns into showProgress or finish.
        AndFwUpdater.Param param = new AndFwUpdater.Param();
        param.state = FirmwareUpdateActivity.LOCAL_STATE;
        param.intParam = localState;
        setNewIntent(param);
    }

    private void registerReceiver() {
        // One filter covers both AndFwUpdater's state changes and the dialog answers the activity
        // sends back.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AndFwUpdater.ACTION_STATE_CHANGED);
        filter.addAction(FirmwareUpdateActivity.ACTION_RESULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveBroadcast(intent);
        }
    };

    private void onReceiveBroadcast(Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // INITIALIZATION_COMPLETED starts the version check with the configured version and interval.
        if (action.equals(AndFwUpdater.ACTION_STATE_CHANGED)) {
            AndFwUpdater.Param param = (AndFwUpdater.Param) intent.getSerializableExtra(AndFwUpdater.NAME_PARAM);
            if (param == null) {
                return;
            }

            if (param.state == AndFwUpdater.State.INITIALIZATION_COMPLETED) {
                fwUpdater.checkNewFw(deviceName, currentVersion, checkingIntervalInDays);
            }
            else if (param.state == AndFwUpdater.State.NEW_FW_NOT_AVAILABLE) {
                // With showDialogIfNoNewVersion off, the run ends at once as a cancel and no
                // dialog appears. With it on, the dialog's close button comes back as
                // ACTION_RESULT and ends the run the same way.
                if (!showDialogIfNoNewVersion) {
                    finish(STATE_ON_CANCEL);
                    return;
                }
                setNewIntent(param);
            }
            else if (param.state == AndFwUpdater.State.DOWNLOAD_COMPLETED) {
                // nothing.
            }
            else {
                // Forwards NEW_FW_AVAILABLE, UPDATE_IN_PROGRESS, UPDATE_COMPLETED, negatives and any
                // other state to the activity. DOWNLOAD_COMPLETED is not forwarded.
                setNewIntent(param);
            }
        }
        else if (action.equals(FirmwareUpdateActivity.ACTION_RESULT)) {
            AndFwUpdater.Param param = (AndFwUpdater.Param) intent.getSerializableExtra(FirmwareUpdateActivity.NAME_PARAM);
            // A missing extra reads as false, which for NEW_FW_AVAILABLE means a decline.
            boolean isPositive = intent.getBooleanExtra(FirmwareUpdateActivity.NAME_RESULT, false);
            // Only a yes to NEW_FW_AVAILABLE keeps the run going. The update then reports through
            // ACTION_STATE_CHANGED until UPDATE_COMPLETED or a negative state brings up the next
            // dialog, and the answer to that dialog ends the run.
            if (param.state == AndFwUpdater.State.NEW_FW_AVAILABLE) {
                if (isPositive) {
                    // textParam comes from the NEW_FW_AVAILABLE param. The progress dialog is opened only after
                    // the update starts.
                    fwUpdater.startFwUpdate(deviceName, param.textParam);
                    setNewIntent(FirmwareUpdateActivity.LOCAL_STATE_START);
                }
                else {
                    finish(STATE_ON_CANCEL);
                }
            }
            else if (param.state == AndFwUpdater.State.NEW_FW_NOT_AVAILABLE) {
                finish(STATE_ON_CANCEL);
            }
            else if (param.state == AndFwUpdater.State.UPDATE_COMPLETED) {
                finish(STATE_ON_COMPLETE);
            }
            else {
                // Negative states, shown as the failure dialog, end up here, as does any state not
                // matched above.
                finish(STATE_ON_FAIL);
            }
        }
    }
}
