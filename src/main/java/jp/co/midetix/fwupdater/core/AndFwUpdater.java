/*
 * Runs a firmware update for one Bluetooth device. It picks a device-specific updater, checks for
 * newer firmware, downloads it and hands the bytes to the updater for writing. Work started by
 * public calls runs in order on one worker thread, while completion handling and every
 * notification run on the main thread. Helpers report back through endCheckNewFw, endDownLoadFw,
 * endUpdateFw and didDetectError, and each outcome reaches listeners as a Param inside a local
 * broadcast. initialize must run first, because it sets the handler, context and updater that
 * later calls use, and dispose ends the worker for good.
 */
package jp.co.midetix.fwupdater.core;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import jp.co.midetix.fwupdater.devices.FwUpdateFactory;

public class AndFwUpdater {

    /**
     * 各種状態(NOTIFY用)
     */
    public interface State {
        /**
         * Values sent as Param.state. Zero and positive codes report progress and negative codes
         * report errors.
         */
        public static final int SUCCESS = 0;
        public static final int INITIALIZATION_COMPLETED = 1;   // 初期化 完
        public static final int NEW_FW_AVAILABLE = 101;         // 新しいFWあり
        public static final int NEW_FW_NOT_AVAILABLE = 102;     // 新しいFWなし
        public static final int DOWNLOAD_COMPLETED = 201;       // ダウンロード完了
        public static final int UPDATE_IN_PROGRESS = 202;       // 書き込み中
        public static final int UPDATE_COMPLETED = 203;         // 書き込み完了
        public static final int ERR_NO_DEVICE_TYPE = -999;      // デバイスIDなし
        public static final int ERR_COMPARE_FAILED = -998;      // 新しいFWかどうかの判定失敗
        public static final int ERR_OFFLINE = -997;             // オフラインになっている
        public static final int ERR_NETWORK_TIMEOUT = -996;     // 通信失敗
        public static final int ERR_NO_FILE = -995;             // 該当FWなし
        public static final int ERR_DOWNLOAD_FAIL = -994;       // ダウンロード失敗
        public static final int ERR_DEVICE_ERROR = -993;        // Device通信時エラー
        public static final int ERR_SUOTA_ERROR = -992;        // SUOTAエラー
        public static final int ERR_DISCONNECTED = -991;        // BLE切断時
    };

    /**
     * RECEIVERに渡すパラメータ
     */
    public static class Param implements Serializable {
        /**
         * Only the field that matches the notifyState overload used is set. The others keep null,
         * 0 or 0.0, so a receiver must pick the field to read from state.
         */
        public int state;
        public String textParam;
        public int intParam;
        public double doubleParam;
    }

    /**
     * Set in initialize; posting and notifying need it, so they cannot run before initialize.
     */
    private Handler mainHandler;
    /**
     * A single thread, so queued tasks run one at a time in submit order.
     */
    private ExecutorService workerExecutor;
    /**
     * Assigned synchronously in initialize, so startFwUpdate can check it on the caller's thread.
     */
    private FwBaseUpdater fwUpdater;
    private FwVersionChecker fwVersionChecker;
    private FwDownloader fwDownloader;
    /**
     * Application context from initialize. dispose does not clear it, so broadcasts still work
     * after teardown.
     */
    private Context context;

    /**
     * 対応するデバイス名
     */
    public static final String DEVICE_NAME_UC421 = "uc421";

    /**
     * Receiverでの受信に使う
     */
    public final static String ACTION_STATE_CHANGED = "jp.co.midetix.fwupdater.core.STATE_ACTION";

    /**
     * RECEIVERに渡すパラメータ名
     */
    public final static String NAME_PARAM = "param";

    /**
     * コンストラクタ
     */
    public AndFwUpdater() {
        workerExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * (MAINスレッドで処理)
     * @param runnable
     */
    protected void runOnMainThread(Runnable runnable) {
        // Always posts, so the runnable runs later even when the caller is already on the main
        // thread.
        mainHandler.post(runnable);
    }

    /**
     * (子スレッドで処理)
     * @param runnable
     */
    protected void runOnWorkerThread(Runnable runnable) {
        try {
            // Rejected work is dropped without any report, so late helper callbacks that hop here
            // do nothing.
            workerExecutor.submit(runnable);
        } catch (RejectedExecutionException e) {
            // The worker has already been shut down by dispose.
        }
    }

    /**
     * 初期化
     * @param context
     * @param deviceName
     * @param gatt
     * @param bluetoothDevice
     * @param gattCallbackWrapper
     */
    public void initialize(final Context context,
                           final String deviceName,
                           final BluetoothGatt gatt,
                           final BluetoothDevice bluetoothDevice,
                           final BluetoothGattCallbackWrapper gattCallbackWrapper) {
        // Set before the device lookup so that the ERR_NO_DEVICE_TYPE broadcast below has a
        // context to use.
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        fwUpdater = FwUpdateFactory.fwUpdaterFor(deviceName);
        // For an unknown device name, didDetectError queues teardown and broadcasts the error, and
        // no setup task is queued.
        if (fwUpdater == null) {
            didDetectError(State.ERR_NO_DEVICE_TYPE);
            return;
        }

        this.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                disableIdleTimer();
                // Inside this task, context means the parameter, so the updater gets the caller's
                // context as passed rather than the application context stored above.
                fwUpdater.setContext(context);
                fwUpdater.setOwner(AndFwUpdater.this);
                fwUpdater.setBluetoothGatt(gatt);
                fwUpdater.setBluetoothDevice(bluetoothDevice);
                fwUpdater.setBluetoothGattCallbackWrapper(gattCallbackWrapper);
                fwUpdater.prepare();
            }
        });
    }

    /**
     * 終了時
     */
    public void dispose() {
        // Queued behind pending work. Each helper is disposed and cleared, then shutdown makes
        // every later runOnWorkerThread call a no-op.
        this.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                if (fwVersionChecker != null) {
                    fwVersionChecker.dispose();
                    fwVersionChecker = null;
                }
                if (fwDownloader != null) {
                    fwDownloader.dispose();
                    fwDownloader = null;
                }
                if (fwUpdater != null) {
                    fwUpdater.dispose();
                    fwUpdater = null;
                }
                enableIdleTimer();
                workerExecutor.shutdown();
            }
        });
    }

    /**
     * 新しいFWがあるかチェック.
     *
     * @param deviceName
     * @param deviceVersion デバイスのバージョン(例:1.00.00001aa <= xx.xx.xxxxxxxx)
     * @param checkingInterval チェックする間隔（日数）
     */
    public void checkNewFw(final String deviceName, final String deviceVersion, final int checkingInterval) {
        // Each call builds a fresh checker on the worker thread.
        this.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                fwVersionChecker = new FwVersionChecker();
                fwVersionChecker.setContext(context);
                fwVersionChecker.setOwner(AndFwUpdater.this);
                fwVersionChecker.checkNewFw(deviceName, deviceVersion, checkingInterval);
            }
        });
    }

    /**
     *  サーバから新しいFWをダウンロードし
     *  アップデート開始.
     *
     * @param deviceName
     * @param version
     */
    public void startFwUpdate(final String deviceName, final String version) {
        // Fails on the caller's thread when initialize found no updater or the name differs. The
        // names are compared ignoring case, so "UC421" matches "uc421".
        if (fwUpdater == null || !fwUpdater.getDeviceName().equalsIgnoreCase(deviceName)) {
            didDetectError(State.ERR_NO_DEVICE_TYPE);
            return;
        }
        this.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                fwDownloader = new FwDownloader();
                fwDownloader.setContext(context);
                fwDownloader.setOwner(AndFwUpdater.this);
                fwDownloader.downloadFw(deviceName, version);
            }
        });
    }

    /**
     * @param newVersion
     */
    protected void endCheckNewFw(final String newVersion) {
        // A null newVersion means no newer firmware; otherwise the version goes out as textParam
        // with NEW_FW_AVAILABLE. Disposing the checker is sent back to the worker and is dropped
        // if dispose already shut it down.
        this.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                runOnWorkerThread(new Runnable() {
                    @Override
                    public void run() {
                        if (fwVersionChecker != null) {
                            fwVersionChecker.dispose();
                            fwVersionChecker = null;
                        }
                    }
                });
                if (newVersion != null) {
                    notifyState(State.NEW_FW_AVAILABLE, newVersion);
                } else {
                    enableIdleTimer();
                    notifyState(State.NEW_FW_NOT_AVAILABLE);
                }
            }
        });
    }

    protected void endDownLoadFw(final byte[] bytes) {
        this.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Needs the downloader to still be set. After DOWNLOAD_COMPLETED it stops the
                // updater's keep-alive, then gives the updater the bytes to write.
                fwDownloader.dispose();
                fwDownloader = null;
                notifyState(State.DOWNLOAD_COMPLETED);
                fwUpdater.stopKeepAlive();
                fwUpdater.updateFw(bytes);
            }
        });
    }

    protected void endUpdateFw() {
        this.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // dispose only queues teardown, and the broadcast goes through the main handler,
                // so UPDATE_COMPLETED is still delivered.
                dispose();
                notifyState(State.UPDATE_COMPLETED);
            }
        });

    }

    /**
     * @param code エラーコード
     */
    protected void didDetectError(int code) {
        // Every error ends the session: teardown is queued first, then the code is broadcast as
        // Param.state with no other field set.
        dispose();
        notifyState(code);
    }

    /**
     * Each overload wraps its value in a new Param, and delivery is posted to the main thread.
     */
    protected void notifyState(int state) {
        AndFwUpdater.Param param = new AndFwUpdater.Param();
        param.state = state;
        notifyParam(param);
    }

    protected void notifyState(int state, String textParam) {
        AndFwUpdater.Param param = new AndFwUpdater.Param();
        param.state = state;
        param.textParam = textParam;
        notifyParam(param);
    }

    protected void notifyState(int state, int intParam) {
        AndFwUpdater.Param param = new AndFwUpdater.Param();
        param.state = state;
        param.intParam = intParam;
        notifyParam(param);
    }

    protected void notifyState(int state, double doubleParam) {
        AndFwUpdater.Param param = new AndFwUpdater.Param();
        param.state = state;
        param.doubleParam = doubleParam;
        notifyParam(param);
    }

    protected void notifyParam(final AndFwUpdater.Param param) {
        // Sent through LocalBroadcastManager, so only receivers in this app process that are
        // registered for ACTION_STATE_CHANGED get it. They read the Param from the NAME_PARAM
        // extra.
        this.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction(ACTION_STATE_CHANGED);
                intent.putExtra(NAME_PARAM, param);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    private void disableIdleTimer() {
    }

    private void enableIdleTimer() {
    }
}
