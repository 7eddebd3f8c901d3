package jp.co.midetix.cooldevicelibrary.state;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;

import java.util.Calendar;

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

        if (event == 1) {
            startTimerConnectEvent();
        }

        else if (event == 82) {
            return 27;
        }

        // 接続デバイス上でのバッテリー残量を取得する（完了）
        else if (event == 50) {
            // 待機中のメッセージ(129)を解除する
            if (handler.hasMessages(129))
                handler.removeMessages(129);

            // The pending 129 message is cleared first so it cannot fire once this reply has
            // arrived. The cast assumes event 50 always carries a characteristic.
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            AndCustomService.CommandPacketItem commandPacket = AndCustomService.readCharacteristic(result);
            int batteryPower = AndCustomService.readBatteryInformationFromCommandData(
                    commandPacket.getData());

            // 接続したデバイスの電池残量をセットする
            helper.setRemoteBatteryLevel(batteryPower);

            // ブロードキャストを送信する
            Bundle bundle = new Bundle();
            bundle.putInt("jp.co.midetix.cooldevicelibrary.state.StateMachine.KEY_BATTERY_INFORMATION", batteryPower);
            helper.sendBroadcastIntent("jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_RECEIVED_VALUES",
                    "jp.co.midetix.cooldevicelibrary.state.StateMachine.TYPE_BATTERY_INFORMATION", bundle);

            // Sent only after the battery level has been stored and broadcast; the method still
            // ends by returning 3.
            helper.sendSetServiceChangedControlCommand();
        }

        else if (event == 10) {
            // Returns 5, the same value handleEventOnUserInformationRead returns for events it
            // leaves unhandled.
            return 5;
        }

        // 接続デバイス上での温度情報を取得する
        else if (event == 51) {
            // 待機中のメッセージ(129)を解除する
            if (handler.hasMessages(129))
                handler.removeMessages(129);

            // Unlike event 50, nothing is broadcast here; the reading goes only to the database.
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

        else if (event == 14) {
            return 28;
        }

        else if (event == 129) {
            return 27;
        }

        else if (event == 5) {
            // 待機中のメッセージ(129)を解除する
            if (handler.hasMessages(129))
                handler.removeMessages(129);
            // The pending 129 is cleared before returning 41, so it cannot fire after this
            // transition.
            return 41;
        }

        // 電池残量低下イベント
        else if (event == 58) {
            helper.sendBroadcastIntent("jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_ERROR_LOW_BATTERY");
        }

        else if (event == 60) {
            return 39;
        }

        else if (event == 13) {
            return 40;
        }

        // Every event that did not return above ends here with 3, including the handled events 1,
        // 50, 51 and 58.
        return 3;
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
        if (event == 1) {
            helper.sendReadUsersIndexCommand();
        }

        // 登録済みユーザーのインデックスを取得(完了)
        else if (event == 11) {
            BluetoothGattCharacteristic result = (BluetoothGattCharacteristic)eventParam.getData();

            AndCustomService.CommandPacketItem commandPacket = AndCustomService.readCharacteristic(result);

            // コマンド応答の種別が 23 の場合のみ
            if (commandPacket.getCommand() == 23) {
                AndCustomService.UserInformationItem userInformationItem = AndCustomService.readUserInformationFromCommandData(
                        commandPacket.getData());

                // ユーザーインデックスを保存
                helper.setUserIndex(userInformationItem.getUserIndex());

                // ユーザーインデックスが -31 / -95 の場合
                if (userInformationItem.getUserIndex() == -31) {
                   return 27;
                }
                else if (userInformationItem.getUserIndex() == -95) {
                    return 27;
                }

                // Any other index goes on to 9, the value handleEventOnRequestBpmCccdEnabled
                // returns by default.
                return 9;
            }
        }

        else if (event == 89) {
            return 6;
        }

        else if (event == 4) {
            return 27;
        }

        // 接続デバイス上での温度情報を取得する
        else if (event == 51) {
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

        else if (event == 14) {
            return 28;
        }

        else if (event == 5) {
            return 41;
        }

        // 電池残量低下イベント
        else if (event == 58) {
            helper.sendBroadcastIntent("jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_ERROR_LOW_BATTERY");
        }

        else if (event == 60) {
            return 39;
        }

        else if (event == 13) {
            return 40;
        }

        return 5;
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
        if (event == 1) {
            helper.setBpmCccd(true);
        }

        else if (event == 61) {
            // Returns 16, the value handleEventOnReadStoredData returns by default. Events 1, 51
            // and 58 stay on 9.
            return 16;
        }

        // 接続デバイス上での温度情報を取得する
        else if (event == 51) {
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

        else if (event == 14) {
            return 28;
        }

        else if (event == 5) {
            return 41;
        }

        // 電池残量低下イベント
        else if (event == 58) {
            helper.sendBroadcastIntent("jp.co.midetix.cooldevicelibrary.ble.BleService.ACTION_DEVICE_ERROR_LOW_BATTERY");
        }

        else if (event == 60) {
            return 39;
        }

        else if (event == 13) {
            return 40;
        }

        return 9;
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
        if (event == 1) {

            // 測定結果配列を初期化する
            helper.initMeasurementResultList();

            // 測定保存データ転送要求コマンドを送信する
            helper.sendSetRequestSendStoredDataCommand();

            // Bpm Indication 待ちタイマーを開始する
            startTimerReceiveBpmIndicationEvent();

            // 測定値取得開始をお知らせする
            helper.sendBroadcastStartReceivedBloodPressure();
        }

        else if (event == 14) {
            return 28;
        }

        else if (event == 5) {
            return 41;
        }

        // 測定値転送 開始処理
        else if (event == 57) {
            // Bpm Indication 待ちのメッセージを解除する
            if (handler.hasMessages(135))
                handler.removeMessages(135);

            // The 135 timer is cleared here and restarted after the record is added, so event 135
            // only comes after a gap with no new record.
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
        else if (event == 135) {
            // 取得済の測定結果を保存する
            helper.bulkReplaceMeasurementResult(helper.getMeasurementResultList());
        }

        // 測定結果転送が完了したイベント
        else if (event == 12) {

            // 測定値取得終了をお知らせする
            helper.sendBroadcastFinishReceivedBloodPressure();

            // Results are written to the database only on event 135; this branch only broadcasts
            // the end before returning 26.
            return 26;
        }

        else if (event == 13) {
            return 40;
        }

        // Events 1, 57 and 135 and any unhandled event return 16.
        return 16;
    }
}
