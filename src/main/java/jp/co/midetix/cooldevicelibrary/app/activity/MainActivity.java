/*
 * Hosts the library's screens over a connection to one Bluetooth device, driven by broadcasts from
 * BleService. onCreate reads a CdlInformationItem from the launching intent. It builds a
 * BleServiceHelper in either normal or stored-data mode, starts its state machine and the BLE
 * service, and then shows a start fragment chosen from the device name. The registered receiver
 * turns each BleService action into a fragment swap, an error dialog, stored error state or
 * finishing the activity. Public request and getter methods let fragments reach the helper, and
 * the two static methods build the launch intent.
 */
package jp.co.midetix.cooldevicelibrary.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.WindowManager;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.help.HelpFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.measurement.MeasurementFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.result.ResultFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.settings.SettingsFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.start.StartCpgFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.start.StartMeasurementFragment;
import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.ble.BleServiceHelper;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;
import jp.co.midetix.cooldevicelibrary.state.StateMachine;
import jp.co.midetix.cooldevicelibrary.state.model.InternalError;
import jp.co.midetix.cooldevicelibrary.state.model.MeasurementError;

/**
 * Tracks one current fragment and one dialog at a time; the helper exists only between onCreate
 * and onDestroy, which is why every public entry point checks it first.
 */
public class MainActivity extends Activity{



    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Intent extra key under which both static launch methods store the CdlInformationItem and
     * from which onCreate reads it back.
     */
    public static final String KEY_CDL_INFORMATION =
            "jp.co.midetix.cooldevicelibrary.app.activity.MainActivity.KEY_CDL_INFORMATION";

    /**
     * Screen ids compared by handleFragment; currentFragmentId starts at 0, which matches none of
     * them, so the first handleFragment call always shows a fragment.
     */
    private static final int FRAGMENT_ID_START_CPG = 1;
    private static final int FRAGMENT_ID_START_MEASUREMENT = 2;
    private static final int FRAGMENT_ID_MEASUREMENT = 3;
    private static final int FRAGMENT_ID_RESULT = 4;
    private static final int FRAGMENT_ID_SETTINGS = 5;
    private static final int FRAGMENT_ID_HELP = 6;

    /**
     * Values returned by getDeviceType; selectStartFragment maps UA and UB to different start
     * screens and NONE to an internal error dialog.
     */
    public static final byte TYPE_DEVICE_NONE = 0;
    public static final byte TYPE_DEVICE_UA =1;
    public static final byte TYPE_DEVICE_UB =2;

    /**
     * Created in onCreate and set to null at the end of onDestroy, after which request methods
     * return without effect and getters throw IllegalStateException.
     */
    private BleServiceHelper helper;
    /**
     * The one dialog currently tracked; each show method dismisses the previous one before
     * replacing it.
     */
    private AlertDialog alertDialog;
    /**
     * Last measurement error delivered by broadcast; null means none was received or it was reset.
     */
    private MeasurementError measurementError;

    private int currentFragmentId;
    /**
     * Most recently created fragment; onKeyDown forwards the back key to it.
     */
    private BaseFragment fragment;
    /**
     * Kept only so getDeviceType can read the device name.
     */
    private BluetoothDevice bluetoothDevice;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The launch extra decides the helper mode: startCdlActivity sets the flag to
        // IS_READ_STORED_DATA_FALSE (0x00) and startCdlActivityAndReadStoredData sets it to
        // IS_READ_STORED_DATA_TRUE (0x01).
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cdl_activity_main);
        // スリープを禁止
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Intent intent = getIntent();
        final CdlInformationItem information =
                (CdlInformationItem) intent.getParcelableExtra(KEY_CDL_INFORMATION);
        if (information.isReadStoredData == CdlInformationItem.IS_READ_STORED_DATA_FALSE) {
            final BluetoothDevice device = information.bluetoothDevice;
            final String nickname = information.userNickname;
            final String mailAddress = information.userMailAddress;
            final byte isUserNicknameUpdate = information.isUserNicknameUpdate;
            this.bluetoothDevice = device;
            // Normal mode also passes the nickname and the nickname-overwrite flag, which only
            // startCdlActivity fills in.
            helper = new BleServiceHelper(device, mailAddress, nickname, isUserNicknameUpdate);
            // データベースの初期化
            helper.initDatabaseManager(this);
            // The helper's database is initialised before its state machine starts, in both
            // branches.
            helper.startStateMachine();
            Log.d(TAG, "deviceName:" + device.getName()
                    +", useMailAddress:" + mailAddress);
        } else if (information.isReadStoredData == CdlInformationItem.IS_READ_STORED_DATA_TRUE) {
            final BluetoothDevice device = information.bluetoothDevice;
            final String mailAddress = information.userMailAddress;
            this.bluetoothDevice = device;
            helper = new BleServiceHelper(device, mailAddress);
            // データベースの初期化
            helper.initDatabaseManager(this);
            // Stored-data mode starts a different state machine and uses only the device and the
            // mail address.
            helper.startReadStoredDataStateMachine();
            Log.d(TAG, "deviceName:" + device.getName() +
                    ", useMailAddress:" + mailAddress);
        } else {
            // Any flag value other than 0x00 or 0x01 aborts creation here, before the service or
            // receiver is set up.
            throw new IllegalArgumentException("Is Read Stored Data Flags Nothing!");
        }
        // The BLE service is started only after the helper's state machine is running.
        helper.startBleService(this);
        // The first screen is chosen from the device name before the receiver is registered, so
        // transition broadcasts are handled only after a start screen has been requested.
        this.selectStartFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts
            // from other apps are not delivered to it.
            this.registerReceiver(broadcastReceiver, BleService.getCdlBleServiceIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(broadcastReceiver, BleService.getCdlBleServiceIntentFilter());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The helper is told about every pause, not only when the activity is finishing.
        helper.requestOnPause();
    }

    @Override
    protected void onDestroy() {

        // The tracked dialog is dismissed and cleared first, so it is not left attached to a
        // destroyed window.
        if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        super.onDestroy();
        // Unregistering stops further transitions before the helper is torn down.
        this.unregisterReceiver(broadcastReceiver);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // ブロードキャストを送信
        helper.sendBroadcastFinishCoolDeviceLibrary();
        // サービスを終了。
        helper.stopBleService(this);

        // HelperのstateMachineを破棄する。
        helper.stopStateMachine();
        // Teardown order: announce the library finishing, stop the BLE service, stop the state
        // machine, then drop the helper so later public calls hit the null checks.
        helper = null;
    }

    private void handleFragment(int id, Bundle bundle) {
        // A request for the screen already shown is ignored along with its bundle; for example, a
        // second ACTION_TRANSITION_MEASUREMENT leaves the existing MeasurementFragment in place.
        if (currentFragmentId == id) {
            // do-nothing for same fragment.
            return;
        }
        // Each known id sets currentFragmentId, creates a new fragment with the given arguments
        // (possibly null) and replaces the container; an unknown id changes nothing.
        if (id == FRAGMENT_ID_START_CPG) {
            currentFragmentId = id;
            fragment = new StartCpgFragment();
            fragment.setArguments(bundle);
            replaceFragment(R.id.cdl_container, fragment);
        } else if (id == FRAGMENT_ID_START_MEASUREMENT) {
            currentFragmentId = id;
            fragment = new StartMeasurementFragment();
            fragment.setArguments(bundle);
            replaceFragment(R.id.cdl_container, fragment);
        } else if (id == FRAGMENT_ID_MEASUREMENT) {
            currentFragmentId = id;
            fragment = new MeasurementFragment();
            fragment.setArguments(bundle);
            replaceFragment(R.id.cdl_container, fragment);
        } else if (id == FRAGMENT_ID_RESULT) {
            currentFragmentId = id;
            fragment = new ResultFragment();
            fragment.setArguments(bundle);
            replaceFragment(R.id.cdl_container, fragment);
        } else if (id == FRAGMENT_ID_SETTINGS) {
            currentFragmentId = id;
            fragment = new SettingsFragment();
            fragment.setArguments(bundle);
            replaceFragment(R.id.cdl_container, fragment);
        } else if (id == FRAGMENT_ID_HELP) {
            currentFragmentId = id;
            fragment = new HelpFragment();
            fragment.setArguments(bundle);
            replaceFragment(R.id.cdl_container, fragment);
        }
    }

    private void handleFragment(int id, boolean value) {
        // Wraps the flag in a new bundle under the TYPE_VALUE key; selectStartFragment(boolean)
        // uses this to pass the restart flag to the start screen.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("jp.co.midetix.cooldevicelibrary.app.fragment.TYPE_VALUE", value);
        handleFragment(id, bundle);
    }

    private void handleFragment(int id) {
        // Shows the screen with no arguments.
        handleFragment(id, null);
    }

    private void replaceFragment(int id, BaseFragment fragment) {
        // Replaces whatever is in the container, using the fragment's own tag; commit() schedules
        // the transaction rather than running it immediately.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, fragment, fragment.getFragmentTag());
        ft.commit();
    }

    /**
     * Classifies the device by its advertised name: a null name or one of length 2 or less gives
     * NONE, so "AB" gives NONE. Otherwise only the second character counts, compared without case.
     * "XA1" and "xa1" give UA, and "XB1" or any other second character gives UB.
     */
    public byte getDeviceType() {
        if (   bluetoothDevice.getName()==null
                || bluetoothDevice.getName().length()<=2) {
            return TYPE_DEVICE_NONE;
        }

        if (   bluetoothDevice.getName()
                .substring(1,2).equalsIgnoreCase("A")) {
            return TYPE_DEVICE_UA;

        }else {
            return TYPE_DEVICE_UB;
        }
    }

    private void selectStartFragment() {
        // Used from onCreate; getDeviceType is evaluated up to twice, once per branch test.
        if (getDeviceType() == TYPE_DEVICE_UA) {
            handleFragment(FRAGMENT_ID_START_MEASUREMENT);
        } else if(getDeviceType() == TYPE_DEVICE_UB){//UBの場合
            handleFragment(FRAGMENT_ID_START_CPG);
        } else {
            // NONE opens the internal-error dialog, whose OK button requests a disconnect.
            showInternalErrorDialog(InternalError.createInternalErrorInternal());
        }
    }
    private void selectStartFragment(boolean isReStart) {
        // Reached from the receiver: ACTION_TRANSITION_START passes false and
        // ACTION_TRANSITION_RESTART passes true. If the same start screen is already shown,
        // handleFragment drops the new flag.
        if (getDeviceType() == TYPE_DEVICE_UA) {
            handleFragment(FRAGMENT_ID_START_MEASUREMENT, isReStart);
        } else if(getDeviceType() == TYPE_DEVICE_UB){//UBの場合
            handleFragment(FRAGMENT_ID_START_CPG, isReStart);
        } else {
            showInternalErrorDialog(InternalError.createInternalErrorInternal());
        }
    }


    /**
     * デバイスとの接続を解除します。
     */
    public void requestDisconnectDevice() {
        // Every request method follows this pattern: without a helper the call silently does
        // nothing.
        if (helper == null) {
            return;
        }
        helper.requestDisconnectDevice();
    }

    /**
     * 血圧計デバイスに<b>測定開始</b>をリクエストします。<br>
     */
    public void requestStartMeasurement() {
        if (helper == null) {
            return;
        }
        helper.requestStartMeasurement();
    }

    /**
     * 血圧計デバイスに<b>測定停止</b>をリクエストします。<br>
     */
    public void requestStopMeasurement() {
        if (helper == null) {
            return;
        }
        helper.requestStopMeasurement();
    }

    /**
     * 血圧計デバイスに<b>測定再開始</b>をリクエストします。<br>
     */
    public void requestRestartMeasurement() {
        if (helper == null) {
            return;
        }
        helper.requestRestartMeasurement();
    }

    /**
     * デバイスの設定変更画面を開始することをリクエストします。<br>
     */
    public void requestStartSettings() {
        if (helper == null) {
            return;
        }
        helper.requestStartSettings();
    }

    /**
     * 血圧計デバイスに<b>デバイスの設定変更画面の終了</b>をリクエストします。<br>
     */
    public void requestEndSettings() {
        if (helper == null) {
            return;
        }
        helper.requestEndSettings();
    }

    /**
     * 血圧計のデバイスの設定を保存することをリクエストします。<br>
     */
    public void requestSaveSettings() {
        if (helper == null) {
            return;
        }
        helper.requestSaveSettings();
    }

    /**
     * ヘルプモードを開始することをリクエストします。<br>
     */
    public void requestStartHelp() {
        if (helper == null) {
            return;
        }
        helper.requestStartHelp();
    }

    /**
     * ヘルプモードを終了することをリクエストします。<br>
     */
    public void requestEndHelp() {
        if (helper == null) {
            return;
        }
        helper.requestEndHelp();
    }

    /**
     * 着衣状態の変更信号(加速度センサー出力)を開始することをリクエストします。<br>
     */
    public void requestStartSendAcceleration() {
        if (helper == null) {
            return;
        }
        helper.requestStartSendAcceleration();
    }

    /**
     * 着衣状態の変更信号(加速度センサー出力)を終了することをリクエストします。<br>
     */
    public void requestStopSendAcceleration() {
        if (helper == null) {
            return;
        }
        helper.requestStopSendAcceleration();
    }

    /**
     * 血圧計にペアリング解除をリクエストします。<br>
     */
    public void requestUnpair() {
        if (helper == null) {
            return;
        }
        helper.requestUnpair();
    }

    /**
     * 血圧計にユーザ削除をリクエストします。<br>
     */
    public void requestRemoveUser() {
        if (helper == null) {
            return;
        }

        helper.requestRemoveUser();
    }

    /**
     * 血圧計に保持するデータの送信要求を依頼します。<br>
     */
    public void requestSendAllData() {
        if (helper == null) {
            return;
        }
        // The public name differs from the helper call: this forwards to the helper's stored-data
        // send request.
        helper.requestSendStoredData();
    }

    /**
     * 血圧計にユーザ追加の要求を依頼します。<br>
     */
    public void requestAddUser() {
        if (helper == null) {
            return;
        }
        helper.requestAddUser();
    }

    /**
     * 血圧計のファームウェアのアップデートが必要かどうかを取得します。<br>
     * @return true:アップデート必要、false:アップデート不要
     */
    public boolean isNeedFirmwareUpdate() {
        // Without a helper this reports that no update is needed instead of throwing.
        if (helper == null) {
            return false;
        }
        return helper.isNeedFirmwareUpdate();
    }

    /**
     * 血圧計のファームウェアアップデート用モードへの変更を依頼します。<br>
     */
    public void requestModeChangeFirmwareUpdate() {
        if (helper == null) {
            return;
        }
        helper.requestModeChangeFirmwareUpdate();
    }

    /**
     * 血圧計のファームウェアのアップデートを依頼します。<br>
     */
    public void requestStartFirmwareUpdate() {
        if (helper == null) {
            return;
        }
        helper.requestStartFirmwareUpdate();
    }


    /**
     * 血圧計のファームウェアのアップデートのスキップを依頼します。<br>
     */
    public void requestSkipFirmwareUpdate() {
        if (helper == null) {
            return;
        }
        helper.requestSkipFirmwareUpdate();
    }

    /**
     * 血圧計のファームウェアのアップデートの再開を依頼します。<br>
     */
    public void requestRestartFirmwareUpdate() {
        if (helper == null) {
            return;
        }
        helper.requestRestartFirmwareUpdate();
    }

    /**
     * 本Activityに対して{@link #finish() finish()}を呼び出します。
     */
    public void activityFinish() {
        // finish() leads to onDestroy, which runs the full helper teardown; the receiver calls
        // this on ACTION_DEVICE_DISCONNECTED.
        finish();
    }

    /**
     * 血圧計の電池残量低下を通知するダイアログを表示します。<br>
     * ダイアログはOKのみ押下可能で、押下後は何もせずに通信切断もせずにダイアログを閉じます。<br>
     */
    public void showDeviceErrorLbDialog() {

        // 既にダイアログ表示済み場合、一度破棄
        if (alertDialog != null) {
            // The old dialog is dismissed so only one is on screen; this dialog sets no dismiss
            // listener, so the field keeps pointing at it until the next dialog or onDestroy.
            alertDialog.dismiss();
        }

        // Dialogs are built with the library's dialog theme by wrapping this activity's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.CdlTheme_Dialog));
        builder.setMessage(R.string.cdl_error_lb)
                .setTitle(R.string.cdl_error_title)
                .setCancelable(false)
                .setPositiveButton(R.string.cdl_ok,
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //何もしない
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showInternalErrorDialog(InternalError internalError) {

        // 既にダイアログ表示済み場合、一度破棄
        if (alertDialog != null) {
            alertDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.CdlTheme_Dialog));
        // The dialog's title, message and button action depend on the error status; every branch
        // below makes OK request a disconnect.
        int es = internalError.getErrorStatus();

        if (es==InternalError.ERROR_COMMAND_EXECUTION) {
            // The failed command is shown as two uppercase hex digits inserted into the localised
            // message; for example, command 10 becomes "0A" and 255 becomes "FF".
            String message = String.format(getString(R.string.cdl_error_08_message)
                    , String.format("%02X", internalError.getErrorCommand()));
            builder.setTitle(R.string.cdl_error_08_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.cdl_ok,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 強制的に切断を行う。
                            helper.requestDisconnectDevice();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field once this dialog closes, so a later show call has nothing
                    // stale to dismiss.
                    alertDialog = null;
                }
            });
        } else if ((es==InternalError.ERROR_9)
                || (es==InternalError.ERROR_10)
                || (es==InternalError.ERROR_E)) {
            // Statuses 9, 10 and E share one dialog shape, with no title, and differ only in the
            // message string.
            String message;
            if (es==InternalError.ERROR_9){
                message = getResources().getString(R.string.cdl_error_err9);
            } else if (es==InternalError.ERROR_10){
                message = getResources().getString(R.string.cdl_error_err10);
            } else {
                message = getResources().getString(R.string.cdl_error_errE);
            }
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.cdl_ok,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 強制的に切断を行う。
                            helper.requestDisconnectDevice();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialog = null;
                }
            });
        } else if (es==InternalError.ERROR_INTERNAL){
            // The generic internal error, including the unknown-device case from
            // selectStartFragment, shows a fixed message without a title.
            builder
                    .setMessage(getString(R.string.cdl_error_internal))
                    .setCancelable(false)
                    .setPositiveButton(R.string.cdl_ok,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 強制的に切断を行う
                            helper.requestDisconnectDevice();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertDialog = null;
                }
            });
        }

        // The dialog is built and shown from whatever the matched branch configured, and it
        // becomes the tracked dialog.
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 血圧計デバイスの設定を返します。<br>
     * BleHelperが開始されていない場合は{@link IllegalStateException IllegalStateException}が発生します。
     * @return 血圧計デバイスの設定項目アイテム
     *
     */
    public AndCustomService.DeviceSettingsItem getRemoteDeviceSettingsItem() {
        // Unlike the request methods, the settings getters and setters throw instead of returning
        // quietly when no helper exists.
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        // The receiver calls this and the other three remote getters to fill the settings screen's
        // bundle at the moment ACTION_TRANSITION_SETTINGS arrives.
        return helper.getRemoteDeviceSettingsItem();
    }

    /**
     * 血圧計デバイスの設定を保持するクラスに設定します。
     * @param item 血圧計に設定する内容のアイテム
     */
    public void setCurrentDeviceSettingsItem(AndCustomService.DeviceSettingsItem item) {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        // Passes the edited item to the helper; requestSaveSettings is a separate call.
        helper.setCurrentDeviceSettingsItem(item);
    }

    /**
     * 血圧計のスタンドアロン機能の設定を返します。<br>
     * @return 血圧計デバイスのアイテム
     */
    public AndCustomService.StandaloneSettingsItem getRemoteStandaloneSettingsItem() {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        return helper.getRemoteStandaloneSettingsItem();
    }

    /**
     * 血圧計デバイスのスタンドアロンの機能の設定内容を保持しているクラスに設定します。
     * @param item 血圧計に設定項目内容のアイテム。
     */
    public void setCurrentStandaloneSettingsItem(AndCustomService.StandaloneSettingsItem item) {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        helper.setCurrentStandaloneSettingsItem(item);
    }

    /**
     * 血圧計デバイスのユーザ単位設定を返します。<br>
     * BleHelperが開始されていない場合は{@link IllegalStateException IllegalStateException}が発生します。
     * @return 血圧計デバイスの単位設定項目アイテム
     *
     */
    public AndCustomService.BloodPressureUnitSettingsItem getRemoteBloodPressureUnitSettingsItem() {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        return helper.getRemoteBloodPressureUnitSettingsItem();
    }
    /**
     * 血圧計デバイスのユーザ単位設定を保持するクラスに設定します。
     * @param item 血圧計に設定する内容のアイテム
     */
    public void setCurrentBloodPressureUnitSettingsItem(AndCustomService.BloodPressureUnitSettingsItem item) {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        helper.setCurrentBloodPressureUnitSettingsItem(item);
    }

    /**
     * 血圧計デバイスのユーザニックネームを返します。<br>
     * BleHelperが開始されていない場合は{@link IllegalStateException IllegalStateException}が発生します。
     * @return 血圧計デバイスのユーザニックネーム
     */
    public String getRemoteUserNickname() {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        return helper.getRemoteUserNickname();
    }

    /**
     * 血圧計デバイスのユーザニックネームを設定します。
     * @param nickname ユーザ名
     */
    public void setCurrentUserNickname(String nickname) {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        helper.setCurrentUserNickname(nickname);
    }

    /**
     * 保持している血圧計の電池残量を取得します。<p>
     *
     * BleHelperが開始されていない状態で呼び出された場合は
     * 初期値(100)を返します。
     */
    public int getRemoteBatteryLevel() {
        // Falls back to 100 when no helper exists, so callers always get a number.
        if (helper != null) {
            return helper.getRemoteBatteryLevel();
        }
        return 100;
    }

    /**
     * 新しいユーザーのニックネームをBroadcastします。<br>
     */
    public void sendBroadcastNicknameChanged(String nickname) {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        // Throws without a helper, like the settings accessors.
        helper.sendBroadcastNicknameChanged(nickname);
    }

    /**
     * 計測中に受信した加速度の値を参照します。<br>
     * @return 計測中に受信した加速度(参照)
     */
    public AndCustomService.AccelerationValueItem getTempAccelerationValueItem() {
        if (helper == null) {
            throw new IllegalStateException("BleHelper is not started!");
        }
        // Returns the helper's current acceleration item directly, as the documented reference.
        return helper.getTempAccelerationValueItem();
    }

    /**
     * 計測中に発生したエラーの状態を取得します。<br>
     * @return エラーがない場合はnullを返します。<br>
     */
    public MeasurementError getMeasurementError() {
        // Filled only by the receiver on ACTION_DEVICE_ERROR_MEASUREMENT; receiving it does not
        // change the screen.
        return measurementError;
    }

    /**
     * 計測中に発生したエラーの状態を設定します。<br>
     * @param err エラー状態の保持クラス
     */
    public void setMeasurementError(MeasurementError err) {
        this.measurementError = err;
    }

    /**
     * エラー状態をリセットします。
     */
    public void resetMeasurementError() {
        // Same effect as setMeasurementError(null).
        this.measurementError = null;
    }

    /**
     * CoolDeviceLibraryを起動します。<br>
     * @param context 起動元の<i>{@link Context Context}</i>
     * @param targetDevice {@link BluetoothDevice Android API BluetoothDevice}
     * @param userMailAddress ユーザ識別用のメールアドレス
     * @param userNickname ユーザのニックネーム
     * @param isUserNicknameUpdate true: 既にあるユーザの名前の上書きを許可する。<br>
     *                             false: 既にあるユーザに対しての更新は許可しない。
     */
    public static void startCdlActivity(final Context context, final BluetoothDevice targetDevice,
                                        final String userMailAddress, final String userNickname, final boolean isUserNicknameUpdate) {
        // Builds the launch parameters in normal mode: true becomes USER_NICKNAME_UPDATE_ENABLED
        // (0x01) and false becomes DISABLED (0x00).
        final CdlInformationItem information = new CdlInformationItem();
        information.bluetoothDevice = targetDevice;
        information.userMailAddress = userMailAddress;
        information.userNickname = userNickname;
        information.isUserNicknameUpdate = isUserNicknameUpdate
                ? CdlInformationItem.USER_NICKNAME_UPDATE_ENABLED : CdlInformationItem.USER_NICKNAME_UPDATE_DISABLED;
        information.isReadStoredData = CdlInformationItem.IS_READ_STORED_DATA_FALSE;
        // The item travels as a Parcelable extra, so it is rebuilt through CREATOR when onCreate
        // reads it.
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.KEY_CDL_INFORMATION, information);
        context.startActivity(intent);
    }

    /**
     * CoolDeviceLibraryをストアドデータの読み出しモードで起動します。<br>
     *
     * @param context 起動元の<i>{@link Context Context}</i>
     * @param targetDevice {@link BluetoothDevice Android API BluetoothDevice}
     * @param userMailAddress ユーザ識別用のメールアドレス
     */
    public static void startCdlActivityAndReadStoredData(final Context context,
                                                         final BluetoothDevice targetDevice, final String userMailAddress) {
        // Stored-data mode leaves the nickname null and the update flag at its default 0, which
        // onCreate does not read on this path.
        final CdlInformationItem information = new CdlInformationItem();
        information.bluetoothDevice = targetDevice;
        information.userMailAddress = userMailAddress;
        information.isReadStoredData = CdlInformationItem.IS_READ_STORED_DATA_TRUE;
        final Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.KEY_CDL_INFORMATION, information);
        context.startActivity(intent);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches by action; actions not listed here are ignored.
            String action = intent.getAction();
            if (action.equals(BleService.ACTION_DEVICE_DISCONNECTED)) {
                // CoolDeviceLibrary Activity終了。
                activityFinish();

            } else if (action.equals(BleService.ACTION_TRANSITION_START)) {
                // A start transition re-runs the device-name check and passes restart=false to the
                // chosen start screen.
                selectStartFragment(false);

            } else if (action.equals(BleService.ACTION_TRANSITION_RESTART)) {
                selectStartFragment(true);

            } else if (action.equals(BleService.ACTION_TRANSITION_MEASUREMENT)) {
                handleFragment(FRAGMENT_ID_MEASUREMENT);

            } else if (action.equals(BleService.ACTION_TRANSITION_RESULT)) {
                handleFragment(FRAGMENT_ID_RESULT);

            } else if (action.equals(BleService.ACTION_TRANSITION_SETTINGS)) {
                // The settings screen gets a snapshot of the nickname and the three settings
                // items, read from the helper when the broadcast arrives.
                final Bundle bundle = new Bundle();
                bundle.putString(SettingsFragment.KEY_USER_NICKNAME, getRemoteUserNickname());
                bundle.putSerializable(SettingsFragment.KEY_DEVICE_SETTINGS, getRemoteDeviceSettingsItem());
                bundle.putSerializable(SettingsFragment.KEY_STANDALONE_SETTINGS, getRemoteStandaloneSettingsItem());
                bundle.putSerializable(SettingsFragment.KEY_BLOOD_PRESSURE_UNIT_SETTINGS, getRemoteBloodPressureUnitSettingsItem());
                handleFragment(FRAGMENT_ID_SETTINGS, bundle);

            } else if (action.equals(BleService.ACTION_TRANSITION_HELP)) {
                handleFragment(FRAGMENT_ID_HELP);

            } else if (action.equals(BleService.ACTION_RECEIVED_VALUES)) {
                final String type = intent.getStringExtra(
                        BleService.EXTRA_TYPE);
                final Bundle values = intent.getBundleExtra(
                        BleService.EXTRA_VALUES);
                // A values broadcast without a bundle is dropped; with a bundle, only the
                // blood-pressure type opens the result screen, with those values as its arguments.
                if (values == null) {
                    return;
                }
                if (type.equals(StateMachine.TYPE_BlOOD_PRESSURE)) {
                    handleFragment(FRAGMENT_ID_RESULT, values);
                }

            } else if (action.equals(BleService.ACTION_DEVICE_ERROR_LOW_BATTERY)) {
                // 血圧計デバイスの電池残量低下通知
                showDeviceErrorLbDialog();

            } else if (action.equals(BleService.ACTION_DEVICE_ERROR_MEASUREMENT)) {
                // 測定中の血圧計デバイスのエラー通知
                Bundle values = intent.getBundleExtra(BleService.EXTRA_VALUES);
                // A missing bundle is ignored; otherwise the error is stored for
                // getMeasurementError and no dialog is shown.
                if (values == null) {
                    return;
                }
                MeasurementError error = (MeasurementError) values
                        .getSerializable(StateMachine.KEY_DEVICE_ERROR_MEASUREMENT);
                setMeasurementError(error);

            } else if (action.equals(BleService.ACTION_DEVICE_ERROR_INTERNAL)) {
                // 血圧計デバイスの内部エラー通知
                Bundle values = intent.getBundleExtra(BleService.EXTRA_VALUES);
                // A missing bundle is ignored; otherwise the deserialized error drives
                // showInternalErrorDialog.
                if (values == null) {
                    return;
                }
                InternalError internalError = (InternalError) values
                        .getSerializable(StateMachine.KEY_DEVICE_ERROR_INTERNAL);
                showInternalErrorDialog(internalError);
            }
        }
    };

    /**
     * Launch parameters passed from the static start methods to onCreate; the two byte fields hold
     * the flag constants declared below.
     */
    private static class CdlInformationItem implements Parcelable {

        private BluetoothDevice bluetoothDevice;
        private String userNickname;
        private String userMailAddress;
        private byte isUserNicknameUpdate;
        private byte isReadStoredData;

        /**
         * ユーザ名の上書きを許可しない場合。
         */
        public static final byte USER_NICKNAME_UPDATE_DISABLED = 0x00;
        /**
         * ユーザ名の上書きの場合。
         */
        public static final byte USER_NICKNAME_UPDATE_ENABLED = 0x01;

        /**
         * Mode flag read by onCreate: FALSE starts the normal state machine and TRUE starts the
         * stored-data one.
         */
        public static final byte IS_READ_STORED_DATA_FALSE = 0x00;
        public static final byte IS_READ_STORED_DATA_TRUE = 0x01;

        private CdlInformationItem() {
        }

        private CdlInformationItem(Parcel source) {
            // Fields are read in the exact order writeToParcel writes them: device, nickname, mail
            // address, update flag, then mode flag. Reordering either side corrupts the item.
            bluetoothDevice = source.readParcelable(ClassLoader.getSystemClassLoader());
            userNickname = source.readString();
            userMailAddress = source.readString();
            isUserNicknameUpdate = source.readByte();
            isReadStoredData = source.readByte();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Write order here must match the read order in the Parcel constructor.
            dest.writeParcelable(bluetoothDevice, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            dest.writeString(userNickname);
            dest.writeString(userMailAddress);
            dest.writeByte(isUserNicknameUpdate);
            dest.writeByte(isReadStoredData);
        }

        /**
         * Parcelable requires this static CREATOR so the extra can be rebuilt from the intent.
         */
        public static final Creator CREATOR = new Creator() {

            @Override
            public CdlInformationItem createFromParcel(Parcel source) {
                return new CdlInformationItem(source);
            }

            @Override
            public CdlInformationItem[] newArray(int size) {
                return new CdlInformationItem[size];
            }
        };

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the current fragment, and super is skipped for it, so the
        // activity's default back handling is not started from here; the fragment decides what
        // back does.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            fragment.onBackKeyDown();
            return false;
        }
        // All other keys keep the default Activity behaviour.
        return super.onKeyDown(keyCode, event);
    }
}
