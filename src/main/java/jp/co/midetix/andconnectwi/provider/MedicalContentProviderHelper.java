/*
 * Gives content-provider access to the measurement_result table, keyed on whether each row's sent
 * flag is still FLAG_FALSE. shouldGetResultData checks whether any such unsent row exists.
 * getResultData reads every unsent row into a Bundle keyed by column name, then sets each returned
 * row's flag to FLAG_TRUE so a later call does not return it again. The column interface and the
 * MeasurementResult class supply the table name, content URI and column keys that both queries
 * use.
 */
package jp.co.midetix.andconnectwi.provider;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;

public class MedicalContentProviderHelper {
    public final static String AUTHORITY = "jp.co.midetix.andmedicalcoolbp1";
    public static final String CONTENT_AUTHORITY_SLASH = "content://" + AUTHORITY + "/";

    private static final String ASC = " ASC";
    private static final String DESC = " DESC";

    public interface AppColumns extends BaseColumns {
    }

    /**
     * Returns true when at least one unsent row exists, and false when the resolver gives a null
     * cursor. LIMIT 1 is appended to the sort-order argument, so the provider returns at most one
     * row.
     */
    public static boolean shouldGetResultData(Context context) {
        boolean result = false;

        // The flag is stored as INTEGER 0/1 (MeasurementResultItem.FLAG_FALSE/FLAG_TRUE).
        Cursor cursor = context.getContentResolver().query(MeasurementResult.CONTENT_URI,
                null, MeasurementResultColumns.SENT_FLAG + " = ?",
                new String[] { String.valueOf(MeasurementResultItem.FLAG_FALSE) }, MeasurementResultColumns._ID + DESC + " LIMIT 1");

        if(cursor != null) {
            if(cursor.moveToFirst() && cursor.getCount() > 0) {
                result = true;
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Collects all unsent rows first and issues the updates only after the cursor is closed, so
     * every row in the returned list has already been flagged as sent. A table with no unsent
     * rows, or a null cursor, gives an empty list and no updates.
     */
    public static ArrayList<Bundle> getResultData(Context context) {
        ArrayList<Bundle> dataList = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(MeasurementResult.CONTENT_URI,
                null, MeasurementResultColumns.SENT_FLAG + " = ?",
                new String[] { String.valueOf(MeasurementResultItem.FLAG_FALSE) }, null);

        if(cursor != null) {
            // Column indexes are resolved once, before the row loop, and reused for every row.
            int indexId = cursor.getColumnIndex(MeasurementResultColumns._ID);
            int indexDeviceName = cursor.getColumnIndex(MeasurementResultColumns.DEVICE_NAME);
            int indexUserMailAddress = cursor.getColumnIndex(MeasurementResultColumns.USER_MAIL_ADDRESS);
            int indexBpmCharacteristic = cursor.getColumnIndex(MeasurementResultColumns.BPM_CHARACTERISTIC);
            int indexMeasurementTime = cursor.getColumnIndex(MeasurementResultColumns.MEASUREMENT_TIME);
            int indexReceivedTime = cursor.getColumnIndex(MeasurementResultColumns.RECEIVED_TIME);
            int indexSentFlag = cursor.getColumnIndex(MeasurementResultColumns.SENT_FLAG);

            if(cursor.moveToFirst()) {
                do {
                    Bundle itemData = new Bundle();
                    itemData.putInt(MeasurementResultColumns._ID, cursor.getInt(indexId));
                    itemData.putString(MeasurementResultColumns.DEVICE_NAME, cursor.getString(indexDeviceName));
                    itemData.putString(MeasurementResultColumns.USER_MAIL_ADDRESS, cursor.getString(indexUserMailAddress));
                    // The characteristic column is kept as raw bytes; parseBpmCharacteristic turns
                    // such an array back into a characteristic object.
                    itemData.putByteArray(MeasurementResultColumns.BPM_CHARACTERISTIC, cursor.getBlob(indexBpmCharacteristic));
                    itemData.putLong(MeasurementResultColumns.MEASUREMENT_TIME, cursor.getLong(indexMeasurementTime));
                    itemData.putLong(MeasurementResultColumns.RECEIVED_TIME, cursor.getLong(indexReceivedTime));
                    itemData.putBoolean(MeasurementResultColumns.SENT_FLAG, Boolean.valueOf(cursor.getString(indexSentFlag)));

                    dataList.add(itemData);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        for(Bundle itemData : dataList) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MedicalContentProviderHelper.MeasurementResultColumns.SENT_FLAG, MeasurementResultItem.FLAG_TRUE);

            // Each update targets a single row by its _ID, so n collected rows cost n separate
            // provider calls.
            contentResolver.update(MedicalContentProviderHelper.MeasurementResult.CONTENT_URI, contentValues, MedicalContentProviderHelper.MeasurementResultColumns._ID + " = ?", new String[]{String.valueOf(itemData.getInt(MeasurementResultColumns._ID))});
        }

        return dataList;
    }

    // 測定結果
    public interface MeasurementResultColumns extends AppColumns {
        String DEVICE_NAME = "device_name";                 // デバイス名
        String USER_MAIL_ADDRESS = "user_mail_address";     // 組み込みアプリ上のユーザのメールアドレス
        String BPM_CHARACTERISTIC = "bpm_characteristic";   // 測定結果
        String MEASUREMENT_TIME = "measurement_time";       // 測定日時
        String RECEIVED_TIME = "received_time";             // データ受信日時
        String SENT_FLAG = "sent_flag";                     // 既にデータ要求アプリに送信済みフラグ
    }

    public static class MeasurementResult implements MeasurementResultColumns {
        public static final String TABLE_NAME = "measurement_result";

        public static Uri CONTENT_URI =  Uri.parse(CONTENT_AUTHORITY_SLASH + TABLE_NAME);

        public static final String SORT_ORDER = MeasurementResultColumns._ID + ASC;
    }

    /**
     * Delegates decoding of stored BPM_CHARACTERISTIC bytes, such as those in the Bundles from
     * getResultData, to MeasurementResultItem.
     */
    public static BluetoothGattCharacteristic parseBpmCharacteristic(byte[] bpmCharacteristicbytes) {
        return MeasurementResultItem.parseBpmCharacteristic(bpmCharacteristicbytes);
    }
}
