/*
 * Hosts a bound Android service that owns one GATT connection to a BLE device and forwards each
 * GATT callback to a single registered listener. Clients bind through startService, get the
 * instance from LocalBinder, set the listener, then call connectDevice. The connection callback
 * stores the first BluetoothGatt handle, waits for bonding through a temporary bond-state receiver
 * when needed, and then reports the connection. Read, write and CCCD helpers look up a service and
 * characteristic by UUID and return false when any step is missing; their results arrive later
 * through the listener. An optional LE scan watches the connected device's advertisements and, on
 * a matching state code, tears the link down and reconnects, while helper methods send
 * package-scoped broadcasts under the ACTION_ constants.
 */
package jp.co.midetix.cooldevicelibrary.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.UUID;

import jp.co.midetix.cooldevicelibrary.ble.gatt.BaseService;

/**
 * BLE通信用Serviceクラス
 */
public class BleService extends Service {

    // ActionDefine
    public static final String ACTION_DEVICE_CONNECTED              = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_CONNECTED";
    /**
     * Every action constant in this block is also added to the filter built by
     * getCdlBleServiceIntentFilter, so a new action must be added there too or receivers using
     * that filter will not see it.
     */
    public static final String ACTION_DEVICE_DISCONNECTED           = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_DISCONNECTED";
    public static final String ACTION_USER_EVENT_WAITING            = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_USER_EVENT_WAITING";
    public static final String ACTION_TRANSITION_SETTINGS           = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_TRANSITION_SETTINGS";
    public static final String ACTION_TRANSITION_HELP               = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_TRANSITION_HELP";
    public static final String ACTION_TRANSITION_START              = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_TRANSITION_START";
    public static final String ACTION_TRANSITION_RESTART            = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_TRANSITION_RESTART";
    public static final String ACTION_TRANSITION_MEASUREMENT        = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_TRANSITION_MEASUREMENT";
    public static final String ACTION_TRANSITION_RESULT             = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_TRANSITION_RESULT";
    public static final String ACTION_RECEIVED_VALUES               = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_RECEIVED_VALUES";
    public static final String ACTION_FINISH_SETTINGS               = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FINISH_SETTINGS";
    public static final String ACTION_FIRMWARE_UPDATE_IS_NEED       = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FIRMWARE_UPDATE_IS_NEED";
    public static final String ACTION_FINISH_MODE_CHANGE            = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FINISH_MODE_CHANGE";
    public static final String ACTION_FIRMWARE_UPDATE_IS_FAILURE    = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FIRMWARE_UPDATE_IS_FAILURE";
    public static final String ACTION_FINISH_FIRMWARE_UPDATE        = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FINISH_FIRMWARE_UPDATE";
    public static final String ACTION_START_RECEIVED_BLOOD_PRESSURE = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_START_RECEIVED_BLOOD_PRESSURE";
    public static final String ACTION_FINISH_RECEIVED_BLOOD_PRESSURE = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FINISH_RECEIVED_BLOOD_PRESSURE";
    public static final String ACTION_RECEIVED_ADD_USER_REQUEST     = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_RECEIVED_ADD_USER_REQUEST";
    public static final String ACTION_DEVICE_ERROR_LOW_BATTERY      = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_ERROR_LOW_BATTERY";
    public static final String ACTION_DEVICE_ERROR_MEASUREMENT      = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_ERROR_MEASUREMENT";
    public static final String ACTION_DEVICE_ERROR_INTERNAL         = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_ERROR_INTERNAL";
    public static final String ACTION_HOST_FIRMWARE_UPDATE_ERROR    = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_HOST_FIRMWARE_UPDATE_ERROR";
    public static final String ACTION_HARDWARE_SWITCH_ON            = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_HARDWARE_SWITCH_ON";
    public static final String ACTION_FINISH_UNPAIR                 = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FINISH_UNPAIR";
    public static final String ACTION_FINISH_REMOVE_USER            = "jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_FINISH_REMOVE_USER";
    public static final String ACTION_DEBUG                         = "jp.co.midetix.cooldevicelibrary.ble.BleService.debug";
    // SubActionDefine
    public static final String EXTRA_TYPE   = "jp.co.midetix.cooldevicelibrary.ble.BleService.EXTRA_TYPE";
    /**
     * EXTRA_TYPE and EXTRA_VALUES are filled only by the three-argument sendBroadcastIntent; the
     * other broadcast helpers send neither extra.
     */
    public static final String EXTRA_VALUES = "jp.co.midetix.cooldevicelibrary.ble.BleService.EXTRA_VALUES";

    // other const
    private static final String  TAG                     = "BleService";
    /**
     * Delay in milliseconds before the queued service discovery runs: 1000 * 2 = 2000 ms.
     */
    private static final long    DISCOVER_SERVICES_INTERVAL = 1000 * 2;

    /**
     * Static, so the flag is shared across instances; it is set in onBind, cleared in onUnbind,
     * and read by startService and stopService to skip a second bind or an unbind while not bound.
     */
    private static boolean isServiceBind;

    /**
     * Returned from every onBind call so that clients can reach this instance through
     * LocalBinder.getService.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * The single connection handle. It is assigned by the first successful connection callback,
     * cleared only by finalizeDevice, and read by the scan callback, the bond receiver, the
     * discovery runnable and refresh.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Main-looper handler created when a bonded device connects and dropped on disconnect;
     * discoverServices posts to it, so a bonded connection must have been reported first.
     */
    private Handler bleHandler;
    /**
     * Non-null exactly while the bond-state receiver is registered; the register and unregister
     * helpers use this null check to avoid registering twice or unregistering a receiver that is
     * not registered.
     */
    private BroadcastReceiver bondingBroadcastReceiver;
    /**
     * The one listener that every GATT callback forwards to; while it is null, those events are
     * dropped.
     */
    private OnBleServiceActionListener onBleServiceActionListener;

    // コールバック集
    private final BluetoothGattCallback bluetoothGattCallback = new BluetoothGattCallback() {
        /**
         * 接続状態変化イベント
         * @param gatt
         * @param status
         * @param newState
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);

            BluetoothDevice device = gatt.getDevice();

            // Only a GATT_SUCCESS status is treated as a real connect or disconnect; any other
            // status goes to bonding or to the unknown-status listener method, whatever newState
            // is.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // 成功のとき
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    // connectDevice does not keep the handle returned by connectGatt, so the
                    // handle is captured here; an existing handle is never overwritten.
                    if (bluetoothGatt == null) {
                        bluetoothGatt = gatt;
                    }

                    // 未ペアリングの場合はペアリング完了を待つ
                    int bondState = device.getBondState();
                    // An unbonded device is not reported as connected yet. The bond receiver calls
                    // connect() on this handle once bonding finishes, and that reconnect comes
                    // back through this callback as a bonded device.
                    if (bondState != BluetoothDevice.BOND_BONDED) {
                        // BroadCastReceiverを生成
                        registerBondStateReceiver();
                        return;
                    }

                    // Created lazily on the main looper so that the delayed discovery in
                    // discoverServices runs on the main thread.
                    if (bleHandler == null) {
                        bleHandler = new Handler(Looper.getMainLooper());
                    }

                    if (onBleServiceActionListener != null) {
                        onBleServiceActionListener.onActionDeviceConnected(gatt);
                    }
                    // The bond receiver is no longer needed once a bonded connection has been
                    // reported; unregistering does nothing when none is registered.
                    unRegisterBondStateReceiver();
                }
                else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // Cancels any pending delayed discovery so it cannot fire after the
                    // disconnect, and nulls the handler so that the next connection creates a
                    // fresh one.
                    if (bleHandler != null) {
                        bleHandler.removeCallbacks(discoverServiceRunnable);
                        bleHandler = null;
                    }

                    if (onBleServiceActionListener != null) {
                        onBleServiceActionListener.onActionDeviceDisconnected(gatt);
                    }
                }
            }
            else {
                // GATT_INSUFFICIENT_AUTHENTICATION(5) = 未ペアリング or 壊れたペアリング
                if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION) {
                    // BroadCastReceiverを生成
                    registerBondStateReceiver();
                }
                else {
                    // Every other failure status reaches the listener with its raw code; status 5
                    // (insufficient authentication) is handled above by waiting for bonding
                    // instead.
                    if (onBleServiceActionListener != null) {
                        onBleServiceActionListener.onActionGattUnknownStatus(gatt, status);
                    }
                }
            }
        }

        /**
         * サービス検出完了イベント
         * @param gatt
         * @param status
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // This callback and the read, write and descriptor callbacks below follow the same
            // rule: GATT_SUCCESS goes to the typed listener method, any other status goes to
            // onActionGattUnknownStatus, and nothing happens without a listener.
            if (onBleServiceActionListener != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onBleServiceActionListener.onActionServicesDiscovered(gatt);
                }
                else {
                    onBleServiceActionListener.onActionGattUnknownStatus(gatt, status);
                }
            }
        }

        /**
         * Characteristicの読み込み結果
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (onBleServiceActionListener != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onBleServiceActionListener.onActionCharacteristicRead(gatt, characteristic);
                }
                else {
                    onBleServiceActionListener.onActionGattUnknownStatus(gatt, status);
                }
            }
        }

        /**
         * Characteristicの書き込み結果
         * @param gatt
         * @param characteristic
         * @param status
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (onBleServiceActionListener != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onBleServiceActionListener.onActionCharacteristicWrite(gatt, characteristic);
                }
                else {
                    onBleServiceActionListener.onActionGattUnknownStatus(gatt, status);
                }
            }
        }

        /**
         * Characteristic変更通知（Notify等）
         * @param gatt
         * @param characteristic
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications and indications carry no status, so they are forwarded
            // unconditionally.
            if (onBleServiceActionListener != null) {
                onBleServiceActionListener.onActionCharacteristicChanged(gatt, characteristic);
            }
        }

        /**
         * Descriptorの読み込み結果
         * @param gatt
         * @param descriptor
         * @param status
         */
        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (onBleServiceActionListener != null) {
                switch (status) {
                    case BluetoothGatt.GATT_SUCCESS:
                        onBleServiceActionListener.onActionDescriptorRead(gatt, descriptor);
                        break;
                    default:
                        onBleServiceActionListener.onActionGattUnknownStatus(gatt, status);
                        break;
                }
            }
        }

        /**
         * Descriptorの書き込み結果
         * @param gatt
         * @param descriptor
         * @param status
         */
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (onBleServiceActionListener != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onBleServiceActionListener.onActionDescriptorWrite(gatt, descriptor);
                }
                else {
                    onBleServiceActionListener.onActionGattUnknownStatus(gatt, status);
                }
            }
        }

    };

    /**
     * True while modeChangeLeScanCallback is registered with the adapter; it is set only when
     * startLeScan reports success.
     */
    private boolean isModeChangeLeScan;

    /**
     * Scan results arrive off the main thread, so each one is reposted to the main looper before
     * bluetoothGatt is read or changed.
     */
    private final BluetoothAdapter.LeScanCallback modeChangeLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
            // Handlerを使用してメインスレッドで実行
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Advertisements are ignored while no connection handle exists, because the
                    // match needs the connected device's address.
                    if (bluetoothGatt != null) {
                        BluetoothDevice connectedDevice = bluetoothGatt.getDevice();
                        // スキャンレコードをパースして、メーカ情報領域のデータを取得
                        byte[] manufacturerSpecificData = ScanRecordParser.parseString(scanRecord).getManufacturerSpecificData();

                        // manufacturerSpecificData[2] ... 状態コード
                        if (manufacturerSpecificData != null
                                && manufacturerSpecificData.length >= 3
                                && connectedDevice.getAddress().equals(device.getAddress())
                                && manufacturerSpecificData[2] == 16) {
                            // デバイスに再接続
                            BleService.this.disconnectDevice();
                            // Disconnect, close and connect run in this order so the old handle is
                            // released and nulled before connectDevice starts a new connection,
                            // whose callback then stores the new handle.
                            BleService.this.finalizeDevice();
                            // The scan is stopped right after the reconnect is started, so later
                            // advertisements from the same device do not trigger another
                            // reconnect.
                            BleService.this.connectDevice(device);
                            //unregister
                            stopModeChangeLeScan();
                        }
                    }
                }
            });
        }
    };

    /**
     * Runs on bleHandler after the delay and skips discovery if the handle was cleared in the
     * meantime; the result comes back through onServicesDiscovered.
     */
    private Runnable discoverServiceRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothGatt != null) {
                bluetoothGatt.discoverServices();
            }
        }
    };

    public BleService() {
    }

    /**
     * intent filterの取得
     * 主にBlueToothからのアクションを受け取るのに使う
     * @return
     */
    public static IntentFilter getCdlBleServiceIntentFilter() {
        // Builds a new filter on each call that covers all 26 actions defined above; the
        // nickname-changed and finish actions sent further down use other strings and are not
        // included.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_DEVICE_CONNECTED);
        intentFilter.addAction(ACTION_DEVICE_DISCONNECTED);
        intentFilter.addAction(ACTION_USER_EVENT_WAITING);
        intentFilter.addAction(ACTION_TRANSITION_SETTINGS);
        intentFilter.addAction(ACTION_TRANSITION_HELP);
        intentFilter.addAction(ACTION_TRANSITION_START);
        intentFilter.addAction(ACTION_TRANSITION_RESTART);
        intentFilter.addAction(ACTION_TRANSITION_MEASUREMENT);
        intentFilter.addAction(ACTION_TRANSITION_RESULT);
        intentFilter.addAction(ACTION_RECEIVED_VALUES);
        intentFilter.addAction(ACTION_FINISH_SETTINGS);
        intentFilter.addAction(ACTION_FIRMWARE_UPDATE_IS_NEED);
        intentFilter.addAction(ACTION_FINISH_MODE_CHANGE);
        intentFilter.addAction(ACTION_FIRMWARE_UPDATE_IS_FAILURE);
        intentFilter.addAction(ACTION_FINISH_FIRMWARE_UPDATE);
        intentFilter.addAction(ACTION_START_RECEIVED_BLOOD_PRESSURE);
        intentFilter.addAction(ACTION_FINISH_RECEIVED_BLOOD_PRESSURE);
        intentFilter.addAction(ACTION_RECEIVED_ADD_USER_REQUEST);
        intentFilter.addAction(ACTION_DEVICE_ERROR_LOW_BATTERY);
        intentFilter.addAction(ACTION_DEVICE_ERROR_MEASUREMENT);
        intentFilter.addAction(ACTION_DEVICE_ERROR_INTERNAL);
        intentFilter.addAction(ACTION_HOST_FIRMWARE_UPDATE_ERROR);
        intentFilter.addAction(ACTION_HARDWARE_SWITCH_ON);
        intentFilter.addAction(ACTION_FINISH_UNPAIR);
        intentFilter.addAction(ACTION_FINISH_REMOVE_USER);
        intentFilter.addAction(ACTION_DEBUG);
        return intentFilter;
    }

    /** Public Override Method */
    @Override
    public IBinder onBind(Intent intent) {
        // Sets the static flag before handing out the binder, so startService skips further binds
        // while a client is bound.
        isServiceBind = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Order matters here. Stop the mode-change scan, disconnect, then close and clear the
        // handle, then drop the bond receiver, so no reconnect is started after unbind.
        isServiceBind = false;
        stopModeChangeLeScan();
        disconnectDevice();
        finalizeDevice();
        unRegisterBondStateReceiver();
        // Returning false asks the system not to call onRebind for later clients.
        return false;
    }

    /** Public Method */
    public void startModeChangeLeScan() {
        // The flag prevents registering the same callback twice; if startLeScan returns false, the
        // flag stays false and a later call tries again.
        if (!isModeChangeLeScan) {
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            boolean result = adapter.startLeScan(modeChangeLeScanCallback);
            if (result) {
                isModeChangeLeScan = true;
            }
        }
    }

    public void stopModeChangeLeScan() {
        // Does nothing unless a scan was started successfully, so onUnbind and the scan callback
        // can call it without checking first.
        if (isModeChangeLeScan) {
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            adapter.stopLeScan(modeChangeLeScanCallback);
            isModeChangeLeScan = false;
        }
    }

    /**
     * Returns early while a receiver is registered, so repeated unbonded-connect or
     * authentication-failure callbacks register it only once.
     */
    private void registerBondStateReceiver() {
        // BroadCastReceiverを生成
        if (bondingBroadcastReceiver != null) {
            return;
        }

        bondingBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The fallback of -1 is used when the extra is missing; it never equals
                    // BOND_BONDED, so it causes no reconnect.
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);

                    // The handle may have been cleared by finalizeDevice between registration and
                    // this broadcast.
                    if (bluetoothGatt == null) {
                        return;
                    }

                    // Bond events for other devices are ignored by comparing their address with
                    // the device behind the current handle.
                    if (device.getAddress().equals(bluetoothGatt.getDevice().getAddress())) {
                        // Only BOND_BONDED triggers a reconnect; BOND_BONDING and BOND_NONE leave
                        // the receiver registered and waiting for a later event.
                        if (bondState == BluetoothDevice.BOND_BONDED) {
                            // 再接続
                            bluetoothGatt.connect();
                        }
                    }
                }
            }
        };

        // Intent-filterはペアリングに関するもの
        IntentFilter bondStateFilter;
        bondStateFilter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // BroadCastReceiverの登録
        registerReceiver(bondingBroadcastReceiver, bondStateFilter);
    }

    private void unRegisterBondStateReceiver() {
        // Clearing the field after unregistering lets registerBondStateReceiver create a new
        // receiver next time.
        if (bondingBroadcastReceiver != null) {
            unregisterReceiver(bondingBroadcastReceiver);
            bondingBroadcastReceiver = null;
        }
    }

    /**
     * Activityとの通信用
     * @param action
     */
    public void sendBroadcastIntent(String action) {
        // setPackage limits delivery to receivers inside this app's own package; every broadcast
        // helper below does the same.
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Activityとの通信用
     * @param action
     * @param subAction
     * @param values
     */
    public void sendBroadcastIntent(String action, String subAction, Bundle values) {
        // The sub-action string goes under EXTRA_TYPE and the Bundle under EXTRA_VALUES; a null
        // argument is stored as a null extra.
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_TYPE, subAction);
        intent.putExtra(EXTRA_VALUES, values);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);

    }

    /**
     * Activityとの通信用
     */
    public void sendBroadcastDebugIntent(String messge) {
        Intent intent = new Intent(ACTION_DEBUG);
        // The message is stored under the ACTION_DEBUG string itself, which serves as both the
        // action and the extra key.
        intent.putExtra(ACTION_DEBUG, messge);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Activityとの通信用
     */
    public void sendBroadcastNicknameChangedIntent(String nickname) {
        // This action string is neither a constant of this class nor part of
        // getCdlBleServiceIntentFilter, so receivers must register for it separately; the nickname
        // travels under its own extra key.
        Intent intent = new Intent("jp.co.midetix.cooldevicelibrary.CoolDeviceLibrary.ACTION_NICKNAME_CHANGED");
        intent.putExtra("jp.co.midetix.cooldevicelibrary.ble.BleService.KEY_NICKNAME_CHANGED", nickname);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Activityとの通信用
     */
    public void sendBroadcastFinishCdlIntent() {
        // Carries no extras; like the nickname broadcast, its action is not in
        // getCdlBleServiceIntentFilter.
        Intent intent = new Intent("jp.co.midetix.cooldevicelibrary.CoolDeviceLibrary.ACTION_FINISH_CDL");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * This helper and the two below each match sendBroadcastIntent with one fixed action constant
     * and no extras.
     */
    public void sendBroadcastHardwareSwitchOn() {
        Intent intent = new Intent(ACTION_HARDWARE_SWITCH_ON);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void sendBroadcastFinishUnpair() {
        Intent intent = new Intent(ACTION_FINISH_UNPAIR);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public void sendBroadcastFinishRemoveUser() {
        Intent intent = new Intent(ACTION_FINISH_REMOVE_USER);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Replaces any earlier listener, and passing null silences all GATT events; set it before
     * connectDevice so the first connection callback is not missed.
     */
    public void setOnBleServiceActionListener(OnBleServiceActionListener onBleServiceActionListener) {
        this.onBleServiceActionListener = onBleServiceActionListener;
    }

    /**
     * Binds through the application context so the binding is not tied to the caller's lifetime,
     * and BIND_AUTO_CREATE creates the service if needed. While the static flag says bound, no
     * bind happens and conn receives no callback.
     */
    public static void startService(Context context, ServiceConnection conn) {
        if (isServiceBind == false) {
            Context ac = context.getApplicationContext();
            Intent intent = new Intent(ac, BleService.class);
            ac.bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds only while the flag is set; Android requires conn to be the same connection that was
     * passed to startService.
     */
    public static void stopService(Context context, ServiceConnection conn) {
        if (BleService.isServiceBind) {
            Context ac = context.getApplicationContext();
            ac.unbindService(conn);
        }
    }

    /** Gatt Method */
    public synchronized void connectDevice(BluetoothDevice device) {
        // A null device is ignored. autoConnect false asks for a direct connection, and the handle
        // is stored later in onConnectionStateChange rather than here.
        if (device != null) {
            device.connectGatt(this, false, bluetoothGattCallback);
        }
    }

    public synchronized void disconnectDevice() {
        if (bluetoothGatt != null) {
            // Only requests the disconnect, which is reported through onConnectionStateChange; the
            // handle stays set until finalizeDevice closes it.
            bluetoothGatt.disconnect();
        }
    }

    public synchronized void finalizeDevice() {
        if (bluetoothGatt != null) {
            // Nulling the field matters because the connection callback assigns a new handle only
            // when the field is null.
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * Returns null before the first successful connection callback and after finalizeDevice.
     */
    public synchronized BluetoothGatt getBluetoothGatt() {
        return bluetoothGatt;
    }

    /**
     * Queues discovery on bleHandler after DISCOVER_SERVICES_INTERVAL (2000 ms). bleHandler exists
     * only after a bonded connection was reported, so call this from onActionDeviceConnected or
     * later; the outcome arrives through onActionServicesDiscovered.
     */
    public synchronized void discoverServices() {
        // インターバルを置いてサービス検出を行う
        bleHandler.postDelayed(discoverServiceRunnable, DISCOVER_SERVICES_INTERVAL);
    }

    /**
     * Looks up a public no-argument method named refresh on the handle's runtime class and invokes
     * it through reflection. Any exception, such as the method being absent, is printed and false
     * is returned; no handle also gives false.
     */
    public boolean refresh() {
        boolean result = false;
        if (bluetoothGatt == null) {
            return false;
        }

        try {
            BluetoothGatt localBluetoothGatt = bluetoothGatt;
            Method refresh = localBluetoothGatt.getClass().getMethod("refresh");
            result = (boolean) refresh.invoke(localBluetoothGatt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 引数のデバイスの接続確認
     * @param device
     * @return
     */
    public boolean isConnectedDevice(BluetoothDevice device) {
        // Asks BluetoothManager for the device's state under the GATT_SERVER profile; the result
        // is true only for STATE_CONNECTED, so the connecting and disconnecting states count as
        // not connected.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        return (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT_SERVER) == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Notifyの有効化・無効化
     */
    public boolean setNotificationEnabled(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, boolean isEnable) {
        // Both enable helpers delegate to setCccdEnabled and differ only in the isIndication flag,
        // which chooses the enable value that gets written.
        return setCccdEnabled(gatt, serviceUuid, characteristicUuid, isEnable, false);
    }

    /**
     * Indicateの有効化・無効化
     */
    public boolean setIndicationEnabled(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, boolean isEnable) {
        return setCccdEnabled(gatt, serviceUuid, characteristicUuid, isEnable, true);
    }

    /**
     * CCCDの値読み込みリクエスト発行
     */
    public boolean getClientCharacteristicConfigurationDescriptor(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid)
    {
        // Returns false without sending a request when the handle, service, characteristic or CCCD
        // descriptor is missing. true only means the read was queued; the value arrives through
        // onActionDescriptorRead.
        if (gatt == null) return false;

        boolean result = false;

        // Serviceを取得
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        // Characteristicを取得
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }

        // キャラクタリスティックはCCCD）
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BaseService.ClientCharacteristicConfiguration);
        if (descriptor == null) {
            return false;
        }

        result = gatt.readDescriptor(descriptor);

        return result;
    }

    /**
     * CCCDの値を設定
     */
    private synchronized boolean setCccdEnabled(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, boolean isEnable, boolean isIndication) {
        // Uses the same lookup chain as the CCCD read. The local notification switch is set before
        // the descriptor check, so a characteristic without a CCCD still has its local switch
        // changed while the method returns false.
        if (gatt == null) return false;

        boolean result = false;

        // Serviceを取得
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        // Characteristicを取得
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }

        // notifyの設定
        gatt.setCharacteristicNotification(characteristic, isEnable);

        // indicateの設定。キャラクタリスティックはCCCD）
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BaseService.ClientCharacteristicConfiguration);
        if (descriptor == null) {
            return false;
        }

        // characteristic内のclientCharacteristicConfigurationに設定
        if (isEnable) {
            // Enabling writes ENABLE_INDICATION_VALUE or ENABLE_NOTIFICATION_VALUE depending on
            // isIndication; disabling writes DISABLE_NOTIFICATION_VALUE in both cases, which
            // clears either mode.
            if (isIndication) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            }
            else {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }

        // true only means the descriptor write was queued; confirmation comes through
        // onActionDescriptorWrite, or onActionGattUnknownStatus on failure.
        result = gatt.writeDescriptor(descriptor);

        return result;
    }

    /**
     * キャラクタリスティック値読み込みリクエスト発行
     * @param gatt
     * @param serviceUuid
     * @param characteristicUuid
     * @return
     */
    public synchronized boolean readGattCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid) {
        // Returns false when the handle, service or characteristic is missing, or when the stack
        // does not queue the read; the value arrives through onActionCharacteristicRead.
        if (gatt == null) return false;

        boolean result = false;

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }

        result = gatt.readCharacteristic(characteristic);
        return result;
    }

    /**
     * キャラクタリスティック値書き込みリクエスト発行
     * @param gatt
     * @param serviceUuid
     * @param characteristicUuid
     * @return
     */
    public synchronized boolean writeGattCharacteristic(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // A null or empty value is rejected before any lookup, so nothing is sent.
        if (value == null || value.length == 0) return false;
        if (gatt == null) return false;

        boolean result = false;

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            return false;
        }

        // The value is set on the characteristic object before the write is queued, and the write
        // uses the characteristic's current write type; the outcome arrives through
        // onActionCharacteristicWrite.
        characteristic.setValue(value);
        result = gatt.writeCharacteristic(characteristic);

        return result;
    }

    /** Public Class */
    public final class LocalBinder extends Binder {
        /**
         * Returns the running service instance itself, so bound clients call its methods directly.
         */
        public BleService getService() {
            return BleService.this;
        }
    }

    /**
     * Receives the forwarded GATT events. The success methods get the objects from the callback,
     * and onActionGattUnknownStatus gets every non-success status from callbacks that report one,
     * except the connection callback's insufficient-authentication case.
     */
    public interface OnBleServiceActionListener {
        void onActionGattUnknownStatus(BluetoothGatt gatt, int status);

        void onActionDeviceConnected(BluetoothGatt gatt);
        void onActionDeviceDisconnected(BluetoothGatt gatt);
        void onActionServicesDiscovered(BluetoothGatt gatt);
        void onActionCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
        void onActionCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
        void onActionCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
        void onActionDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor);
        void onActionDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor);
    }
}
