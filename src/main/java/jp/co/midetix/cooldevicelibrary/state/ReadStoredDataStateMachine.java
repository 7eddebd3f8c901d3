package jp.co.midetix.cooldevicelibrary.state;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import java.util.Calendar;

import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.ble.BleServiceHelper;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.BloodPressureService;
import jp.co.midetix.cooldevicelibrary.data.database.item.DeviceDebugInformationItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;

/**
 * BLE機器の保存データを読み出すステートマシン
 * <br>
 * Android端末とBLE機器間の接続を行い、BLE機器からAndroid端末へ
 * 測定結果データなどの保存データを転送する。
 */
public class ReadStoredDataStateMachine extends StateMachine {
    /**
     * Each handler below returns the next state code for an event. Events that cause no transition
     * fall through to the handler's last return.
     */
    public ReadStoredDataStateMachine(BleServiceHelper helper) {
        super(helper);
    }

    /**
     * ServiceChangedControl状態のイベントを処理する
     * @param event イベントコード
     * @param eventParam イベントパラメータ
     * @return 次の状態
     */
    @Override
    protected int handleEventOnServiceChangedControl(int event, EventParam eventParam) {

        if (event == EV_ENTRY) {
            startTimerConnectEvent();
        }

        else if (event == EV_DEVICE_DISCONNECT) {
            return ST_DISCONNECTING;
        }

        // 接続デバイス上でのバッテリー残量を取得する（完了）
        else if (event == EV_BATTERY) {
            // 待機中のメッセージ(EV_TIMER_CONNECT)を解除する
            if (handler.hasMessages(EV_TIMER_CONNECT))
                handler.removeMessages(EV_TIMER_CONNECT);

            // The pending EV_TIMER_CONNECT message is cleared first so it cannot fire once this reply has
            // arrived. The cast assumes EV_BATTERY always carries a characteristic.
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            AndCustomService.CommandPacketItem commandPacket = AndCustomService.readCharacteristic(result);
            int batteryPower = AndCustomService.readBatteryInformationFromCommandData(
                    commandPacket.getData());

            // 接続したデバイスの電池残量をセットする
            helper.setRemoteBatteryLevel(batteryPower);

            // ブロードキャストを送信する
            Bundle bundle = new Bundle();
            bundle.putInt(StateMachine.KEY_BATTERY_INFORMATION, batteryPower);
            helper.sendBroadcastIntent(BleService.ACTION_RECEIVED_VALUES,
                    StateMachine.TYPE_BATTERY_INFORMATION, bundle);

            // Sent only after the battery level has been stored and broadcast; the method still
            // ends by returning ST_SERVICE_CHANGED_CONTROL.
            helper.sendSetServiceChangedControlCommand();
        }

        else if (event == EV_WROTE) {
            // Returns ST_USER_INFORMATION_READ, the same value handleEventOnUserInformationRead
            // returns for events it leaves unhandled.
            return ST_USER_INFORMATION_READ;
        }

        // 接続デバイス上での温度情報を取得する
        else if (event == EV_TEMPERATURE) {
            // 待機中のメッセージ(EV_TIMER_CONNECT)を解除する
            if (handler.hasMessages(EV_TIMER_CONNECT))
                handler.removeMessages(EV_TIMER_CONNECT);

            // Unlike EV_BATTERY, nothing is broadcast here; the reading goes only to the database.
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            AndCustomService.CommandPacketItem commandPacket = AndCustomService.readCharacteristic(result);
            int currentTemperature = AndCustomService.readCurrentTemperatureFromCommandData(
                    commandPacket.getData());

            //温度を取得する
            DeviceDebugInformationItem deviceDebugInfo = new DeviceDebugInformationItem();
            deviceDebugInfo.setDeviceName(helper.getRemoteDeviceName());
            // Seconds since the epoch, cast to int; measurement and received times below use the
            // same form.
            deviceDebugInfo.setDateTime((int) (Calendar.getInstance().getTimeInMillis() /1000));
            deviceDebugInfo.setTemperature(currentTemperature);

            //DBに温度を保存する.
            helper.insertDeviceDebugInformation(deviceDebugInfo);
        }

        else if (event == EV_DISCONNECTED) {
            return ST_DISCONNECTED;
        }

        else if (event == EV_TIMER_CONNECT) {
            return ST_DISCONNECTING;
        }

        else if (event == EV_PAUSE) {
            // 待機中のメッセージ(EV_TIMER_CONNECT)を解除する
            if (handler.hasMessages(EV_TIMER_CONNECT))
                handler.removeMessages(EV_TIMER_CONNECT);
            // The pending EV_TIMER_CONNECT is cleared before returning ST_PAUSED, so it cannot fire
            // after this transition.
            return ST_PAUSED;
        }

        // 電池残量低下イベント
        else if (event == EV_LOW_BATTERY) {
            helper.sendBroadcastIntent(BleService.ACTION_DEVICE_ERROR_LOW_BATTERY);
        }

        else if (event == EV_INTERNAL_ERROR) {
            return ST_INTERNAL_ERROR;
        }

        else if (event == EV_GATT_ERROR) {
            return ST_GATT_ERROR;
        }

        // Every event that did not return above ends here with ST_SERVICE_CHANGED_CONTROL, including
        // the handled events EV_ENTRY, EV_BATTERY, EV_TEMPERATURE and EV_LOW_BATTERY.
        return ST_SERVICE_CHANGED_CONTROL;
    }

    /**
     * ユーザー情報読み出し状態のイベントを処理する
     * @param event イベントコード
     * @param eventParam イベントパラメータ
     * @return 次の状態
     */
    @Override
    protected int handleEventOnUserInformationRead(int event, EventParam eventParam) {

        // ユーザー情報読み込みコマンドを送信
        if (event == EV_ENTRY) {
            helper.sendReadUsersIndexCommand();
        }

        // 登録済みユーザーのインデックスを取得(完了)
        else if (event == EV_READ_AND) {
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            AndCustomService.CommandPacketItem commandPacket = AndCustomService.readCharacteristic(result);

            // コマンド応答の種別が COMMAND_READ_USERS_INDEX の場合のみ
            if (commandPacket.getCommand() == AndCustomService.COMMAND_READ_USERS_INDEX) {
                AndCustomService.UserInformationItem userInformationItem = AndCustomService.readUserInformationFromCommandData(
                        commandPacket.getData());

                // ユーザーインデックスを保存
                helper.setUserIndex(userInformationItem.getUserIndex());

                // ユーザーインデックスが -31 / -95 の場合
                if (userInformationItem.getUserIndex() == -31) {
                   return ST_DISCONNECTING;
                }
                else if (userInformationItem.getUserIndex() == -95) {
                    return ST_DISCONNECTING;
                }

                // Any other index goes on to ST_BPM_CCCD, the value handleEventOnRequestBpmCccdEnabled
                // returns by default.
                return ST_BPM_CCCD;
            }
        }

        else if (event == EV_ADD_USER) {
            return ST_ADD_USER;
        }

        else if (event == EV_REQUEST_DISCONNECT) {
            return ST_DISCONNECTING;
        }

        // 接続デバイス上での温度情報を取得する
        else if (event == EV_TEMPERATURE) {
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            AndCustomService.CommandPacketItem commandPacket = AndCustomService.readCharacteristic(result);
            int currentTemperature = AndCustomService.readCurrentTemperatureFromCommandData(
                    commandPacket.getData());

            DeviceDebugInformationItem deviceDebugInfo = new DeviceDebugInformationItem();
            deviceDebugInfo.setDeviceName(helper.getRemoteDeviceName());
            deviceDebugInfo.setDateTime((int) (Calendar.getInstance().getTimeInMillis() /1000));
            deviceDebugInfo.setTemperature(currentTemperature);

            helper.insertDeviceDebugInformation(deviceDebugInfo);
        }

        else if (event == EV_DISCONNECTED) {
            return ST_DISCONNECTED;
        }

        else if (event == EV_PAUSE) {
            return ST_PAUSED;
        }

        // 電池残量低下イベント
        else if (event == EV_LOW_BATTERY) {
            helper.sendBroadcastIntent(BleService.ACTION_DEVICE_ERROR_LOW_BATTERY);
        }

        else if (event == EV_INTERNAL_ERROR) {
            return ST_INTERNAL_ERROR;
        }

        else if (event == EV_GATT_ERROR) {
            return ST_GATT_ERROR;
        }

        return ST_USER_INFORMATION_READ;
    }

    /**
     * Bpm CCCD 有効化要求状態のイベントを処理する。
     * @param event イベントコード
     * @param eventParam イベントパラメータ
     * @return 次の状態
     */
    @Override
    protected int handleEventOnRequestBpmCccdEnabled(int event, EventParam eventParam) {

        // Bpm機能のIndicationを設定する
        if (event == EV_ENTRY) {
            helper.setBpmCccd(true);
        }

        else if (event == EV_WROTE_DESCRIPTOR) {
            // Returns ST_READ_STORED_DATA, the value handleEventOnReadStoredData returns by default.
            // EV_ENTRY, EV_TEMPERATURE and EV_LOW_BATTERY stay on ST_BPM_CCCD.
            return ST_READ_STORED_DATA;
        }

        // 接続デバイス上での温度情報を取得する
        else if (event == EV_TEMPERATURE) {
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            AndCustomService.CommandPacketItem commandPacket = AndCustomService.readCharacteristic(result);
            int currentTemperature = AndCustomService.readCurrentTemperatureFromCommandData(
                    commandPacket.getData());

            DeviceDebugInformationItem deviceDebugInfo = new DeviceDebugInformationItem();
            deviceDebugInfo.setDeviceName(helper.getRemoteDeviceName());
            deviceDebugInfo.setDateTime((int) (Calendar.getInstance().getTimeInMillis() /1000));
            deviceDebugInfo.setTemperature(currentTemperature);

            helper.insertDeviceDebugInformation(deviceDebugInfo);
        }

        else if (event == EV_DISCONNECTED) {
            return ST_DISCONNECTED;
        }

        else if (event == EV_PAUSE) {
            return ST_PAUSED;
        }

        // 電池残量低下イベント
        else if (event == EV_LOW_BATTERY) {
            helper.sendBroadcastIntent(BleService.ACTION_DEVICE_ERROR_LOW_BATTERY);
        }

        else if (event == EV_INTERNAL_ERROR) {
            return ST_INTERNAL_ERROR;
        }

        else if (event == EV_GATT_ERROR) {
            return ST_GATT_ERROR;
        }

        return ST_BPM_CCCD;
    }

    /**
     * 測定データを転送する
     * @param event イベントコード
     * @param eventParam イベントパラメータ
     * @return 次の状態
     */
    @Override
    protected int handleEventOnReadStoredData(int event, EventParam eventParam) {

        // 測定保存データ転送要求コマンドを送信開始
        if (event == EV_ENTRY) {

            // 測定結果配列を初期化する
            helper.initMeasurementResultList();

            // 測定保存データ転送要求コマンドを送信する
            helper.sendSetRequestSendStoredDataCommand();

            // Bpm Indication 待ちタイマーを開始する
            startTimerReceiveBpmIndicationEvent();

            // 測定値取得開始をお知らせする
            helper.sendBroadcastStartReceivedBloodPressure();
        }

        else if (event == EV_DISCONNECTED) {
            return ST_DISCONNECTED;
        }

        else if (event == EV_PAUSE) {
            return ST_PAUSED;
        }

        // 測定値転送 開始処理
        else if (event == EV_BPM) {
            // Bpm Indication 待ちのメッセージを解除する
            if (handler.hasMessages(EV_TIMER_BPM_INDICATION))
                handler.removeMessages(EV_TIMER_BPM_INDICATION);

            // The EV_TIMER_BPM_INDICATION timer is cleared here and restarted after the record is
            // added, so it only comes after a gap with no new record.
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            BloodPressureService.BloodPressureItem bloodPressureItem = BloodPressureService.readCharacteristic(result);

            // Bpmデータからカレンダーを作成
            Calendar timestamp = Calendar.getInstance();
            // clear() zeroes every field, milliseconds included, so the stamp holds only the
            // device's time, read in the default time zone.
            timestamp.clear();
            timestamp.set(Calendar.YEAR, bloodPressureItem.getTimeStamp().getYear());
            // The -1 maps the device's 1..12 month onto Calendar's 0..11.
            timestamp.set(Calendar.MONTH, bloodPressureItem.getTimeStamp().getMonth() - 1);
            timestamp.set(Calendar.DATE, bloodPressureItem.getTimeStamp().getDay());
            timestamp.set(Calendar.HOUR_OF_DAY, bloodPressureItem.getTimeStamp().getHours());
            timestamp.set(Calendar.MINUTE, bloodPressureItem.getTimeStamp().getMinutes());
            timestamp.set(Calendar.SECOND, bloodPressureItem.getTimeStamp().getSeconds());

            // 測定結果テーブルに入れる値を用意する
            MeasurementResultItem measurementResultItem = new MeasurementResultItem();

            // 今接続中のデバイス名をセット
            measurementResultItem.setDeviceName(helper.getRemoteDeviceName());
            // 今接続中のユーザーメールアドレスをセット
            measurementResultItem.setUserMailAddress(helper.getRemoteUserMailAddress());
            // 測定結果CharacteristicのByte配列をセット
            measurementResultItem.setBpmCharacteristicBytes(result.getValue());
            // 測定日時は、現在時刻ではなく、返ってきたデータからカレンダーを算出している
            measurementResultItem.setMeasurementTime((int)(timestamp.getTimeInMillis() / 1000));
            // 測定値受信日時は、現在時刻
            measurementResultItem.setReceivedTime((int)(Calendar.getInstance().getTimeInMillis() / 1000));
            // 測定値送信フラグ
            measurementResultItem.setSentFrag(0);

            // 測定結果List に今取得した測定結果を追加する
            helper.addMeasurementResult(measurementResultItem);

            // 次の測定値待ち状態にするための待ち時間をスタートする
            startTimerReceiveBpmIndicationEvent();
        }

        // Bpm Indication 通知待ちタイムアウト
        else if (event == EV_TIMER_BPM_INDICATION) {
            // 取得済の測定結果を保存する
            helper.bulkReplaceMeasurementResult(helper.getMeasurementResultList());
        }

        // 測定結果転送が完了したイベント
        else if (event == EV_FINISH_INSERT) {

            // 測定値取得終了をお知らせする
            helper.sendBroadcastFinishReceivedBloodPressure();

            // Results are written to the database only on EV_TIMER_BPM_INDICATION; this branch only
            // broadcasts the end before returning ST_FINISHED.
            return ST_FINISHED;
        }

        else if (event == EV_GATT_ERROR) {
            return ST_GATT_ERROR;
        }

        // EV_ENTRY, EV_BPM and EV_TIMER_BPM_INDICATION and any unhandled event return ST_READ_STORED_DATA.
        return ST_READ_STORED_DATA;
    }
}
