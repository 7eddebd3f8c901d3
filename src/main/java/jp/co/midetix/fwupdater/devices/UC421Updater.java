/*
 * Adapts the SUOTA updater to a UC421 device. It registers one service/response-characteristic
 * UUID pair, sends a local broadcast on the main thread when ready to update, and repeatedly
 * writes a keep-alive command between startKeepAlive and stopKeepAlive.
 */
package jp.co.midetix.fwupdater.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.midetix.fwupdater.core.SUOTAUpdater;
import jp.co.midetix.fwupdater.suota.data.Statics;

public class UC421Updater extends SUOTAUpdater {
    private static final String kAndCustomServiceUuidString = "11127000-B364-11E4-AB27-0800200C9A66";

    private static final String kAndCommandCharacteristicUuidString = "11127001-B364-11E4-AB27-0800200C9A66";

    private static final String kAndResponseCharacteristicUuidString = "11127002-B364-11E4-AB27-0800200C9A66";

    private Timer keepAliveTimer;

    /**
     * This task is never scheduled directly, so each start can wrap it in a fresh TimerTask.
     */
    private TimerTask keepAliveTimerTask = new TimerTask() {
        public void run() {
            BluetoothGattCharacteristic commandCharacteristic = bluetoothGatt.getService(Statics.AND_CUSTOM_SERVICE_UUID).getCharacteristic(Statics.AND_COMMAND_CHARACTERISTIC_UUID);
            // Fixed keep-alive command. It uses the inherited bluetoothGatt, so a connection must
            // exist before the timer fires.
            commandCharacteristic.setValue(new byte[]{0x03, 0x01, 0x05, 0x31});
            bluetoothGatt.writeCharacteristic(commandCharacteristic);
        }
    };

    public UC421Updater() {
        //ここで0から順にインクリメントされるnotificationを有効化したいCharacteristicを登録
        List<String> characteristics = new ArrayList<String>();
        characteristics.add(kAndCustomServiceUuidString);
        characteristics.add(kAndResponseCharacteristicUuidString);
        // Each inner list holds a service UUID followed by a characteristic UUID.
        this.notificationCharacteristics = new ArrayList<List<String>>();
        this.notificationCharacteristics.add(characteristics);
    }

    @Override
    protected void didReadyToUpdate() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The base-class step runs first, then local receivers get the BluetoothGattUpdate
                // action with step 1001.
                UC421Updater.super.didReadyToUpdate();
                Intent intent = new Intent();
                intent.setAction("BluetoothGattUpdate");
                intent.putExtra("step", 1001);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    protected void startKeepAlive() {
        // The guard stops a second call from starting another keep-alive Timer while one is
        // running.
        if (keepAliveTimer == null) {
            keepAliveTimer = new Timer(false);
            // A cancelled TimerTask cannot be rescheduled, so each start builds a new Timer and
            // wrapper. The first write goes out after 100 ms.
            keepAliveTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    keepAliveTimerTask.run();
                }
            }, 100, 8000); // keep-alive command every 8 seconds
        }
    }

    @Override
    protected void stopKeepAlive() {
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            // Clearing the field lets a later startKeepAlive pass its guard.
            keepAliveTimer = null;
        }
    }
}
