/*
 * Decodes a weight scale measurement from mValue into a new Bundle by walking the flag byte's bits
 * from bit 0 upward. A shared byte cursor, idx, moves past each field whose bit is set. Bit 0
 * picks kilograms or pounds and the weight step, bit 1 either reads a packed timestamp or falls
 * back to the phone's current time, and bit 2 steps over a one-byte user id that is only logged.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADGattService;

public class WeightMeasurement extends ADGattService {

    public static Bundle readCharacteristic(final BluetoothGattCharacteristic characteristic, BluetoothGatt mBluetoothGatt,
											final BleReceivedService.Value mValue) {

        Bundle bundle = new Bundle();

        int idx = 0;
        int idxMax;

		idx=0;
		// Padded to 8 bits, so the loop visits every bit. With flags 0 or 1, the date bit is
		// visited and the current-time fallback writes the date keys.
		String weightMeasurementFlag = String.format("%8s",
				Integer.toBinaryString(mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx))).replace(' ', '0');
		idxMax = weightMeasurementFlag.length();
		// フラグを1bitごとにチェック
		for (int weightMeasurementIdx=idxMax; weightMeasurementIdx>0; weightMeasurementIdx--) {
			String setValue = weightMeasurementFlag.substring(
					weightMeasurementIdx-1// 最後から1番目の値
					, weightMeasurementIdx);// 最後の値
			if(weightMeasurementIdx == weightMeasurementFlag.length()){
				if (setValue.equals("0")) {
					bundle.putString("unit", "kg");

					// Weight always starts at offset 1 whatever the unit (raw × 0.005 for kg or ×
					// 0.01 for lbs), and idx then moves to 3.
					idx=1;
					double value = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, idx);
					value = value * 0.005f;
					Log.d("SN", "V :" + value);
					bundle.putDouble("weight",value);
					idx=idx+2;

				} else {
					idx=1;
					bundle.putString("unit", "lbs");
					double value = mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, idx);
					value = value * 0.01f;
					Log.d("SN", "V :" + value);
					bundle.putDouble("weight",value);
					idx=idx+2;
				}
			}else if(weightMeasurementIdx == weightMeasurementFlag.length()-1){

				// The timestamp is a year uint16 followed by five single bytes at offsets 3–9,
				// which leaves idx at 10.
				if(setValue.equals("1")){
					Log.d("SN", "Y :" + String.format("%04d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, idx)));
					bundle.putInt("year",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, idx));

					idx=idx+2;
					Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx)));
					bundle.putInt("month",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx));

					idx=idx+1;
					Log.d("SN", "D :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx)));
					bundle.putInt("day",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx));

					idx=idx+1;
					Log.d("SN", "H :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx)));
					bundle.putInt("hours",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx));

					idx=idx+1;
					Log.d("SN", "M :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx)));
					bundle.putInt("minutes",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx));

					idx=idx+1;
					Log.d("SN", "S :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx)));
					bundle.putInt("seconds",mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx));

					idx=idx+1;

				} else {
					// In this case idx stays at 3 and the current local time is stored, with the
					// month shifted from Calendar's zero-based count.
					Calendar cal = Calendar.getInstance(Locale.getDefault());

					bundle.putInt("year", (cal.get(Calendar.YEAR)));
					bundle.putInt("month", (cal.get(Calendar.MONTH) + 1));
					bundle.putInt("day", cal.get(Calendar.DAY_OF_MONTH));
					bundle.putInt("hours", cal.get(Calendar.HOUR_OF_DAY));
					bundle.putInt("minutes", cal.get(Calendar.MINUTE));
					bundle.putInt("seconds", cal.get(Calendar.SECOND));
				}
			}else if(weightMeasurementIdx == weightMeasurementFlag.length()-2){
				if(setValue.equals("1")){
					// The user id at idx (10 with a timestamp, 3 without) is logged, not stored,
					// and idx still moves past it.
					Log.d("SN", "ID :" + String.format("%02d", mValue.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, idx)));
					idx=idx+1;
				}
			}else if(weightMeasurementIdx == weightMeasurementFlag.length()-3){
				if(setValue.equals("1")){

				}
			}
		}
        // The device address and name are added whatever the flags held.
        String bluetoothid = mBluetoothGatt.getDevice().getAddress();
        String modelName = mBluetoothGatt.getDevice().getName();
        bundle.putString("bluetoothid",bluetoothid);
        bundle.putString("modelName",modelName);
        return bundle;
    }
}
