/*
 * Wraps a CdlDatabaseHelper with table-specific operations for the measurement-result and
 * device-debug-information tables, so callers never build table names, WHERE clauses or sort
 * orders themselves. Each public method picks the table constant, builds a "column = ?" selection
 * with string arguments where one is needed, and passes the stored Context to the helper. Apart
 * from getCountMeasurementResult, which returns its count directly, the methods are void. The
 * helper reports outcomes through the inner Callback, which relays each event to the
 * CdlDatabaseManagerCallback given at construction.
 */
package jp.co.midetix.cooldevicelibrary.data.database;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.co.midetix.cooldevicelibrary.data.database.item.BaseItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.DeviceDebugInformationItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;

public class CdlDatabaseManager {
    /**
     * Created in the constructor with the relay callback below; every database operation in this
     * class goes through it.
     */
    private CdlDatabaseHelper cdlDatabaseHelper;

    /**
     * Kept for the object's lifetime and passed as the first argument to every helper call.
     */
    private Context context;
    /**
     * May be null: every relay method checks it first, so events are then dropped instead of
     * throwing.
     */
    private CdlDatabaseManagerCallback cdlDatabaseManagerCallback;

    // CdlDatabaseHelperからのコールバックを処理
    private CdlDatabaseHelper.Callback callback = new CdlDatabaseHelper.Callback() {
        @Override
        public void onSelectComplete(String tabeleName, ArrayList<BaseItem> itemArrayList) {
            // The helper's table name and list pass through as-is, so a listener tells measurement
            // results from debug information by comparing tableName with the Columns TABLE
            // constants.
            if (cdlDatabaseManagerCallback != null) {
                cdlDatabaseManagerCallback.onSelectComplete(CdlDatabaseManager.this, tabeleName, itemArrayList);
            }
        }

        @Override
        public void onInsertComplete(String tableName, long _id) {
            // The id reported by the helper is handed on unchanged, together with this manager so
            // one listener can tell several managers apart.
            if (cdlDatabaseManagerCallback != null) {
                cdlDatabaseManagerCallback.onInsertComplete(CdlDatabaseManager.this, tableName, _id);
            }
        }

        @Override
        public void onBulkInsertComplete(String tableName, List<Long> insetColumnIdList) {
            // The id list is forwarded unchanged; its contents are whatever the helper produced
            // for the bulk insert.
            if (cdlDatabaseManagerCallback != null) {
                cdlDatabaseManagerCallback.onBulkInsertComplete(CdlDatabaseManager.this, tableName, insetColumnIdList);
            }
        }

        @Override
        public void onUpdateComplete(String tableName) {
            if (cdlDatabaseManagerCallback != null) {
                cdlDatabaseManagerCallback.onUpdateComplete(CdlDatabaseManager.this, tableName);
            }
        }

        @Override
        public void onBulkUpdateComplete(String tableName) {
            if (cdlDatabaseManagerCallback != null) {
                cdlDatabaseManagerCallback.onBulkUpdateComplete(CdlDatabaseManager.this, tableName);
            }
        }

        @Override
        public void onDeleteComplete(String tableName) {
            if (cdlDatabaseManagerCallback != null) {
                cdlDatabaseManagerCallback.onDeleteComplete(CdlDatabaseManager.this, tableName);
            }
        }
    };

    public CdlDatabaseManager(Context context, CdlDatabaseManagerCallback cdlDatabaseManagerCallback) {
        this.context = context;
        this.cdlDatabaseManagerCallback = cdlDatabaseManagerCallback;
        // Field initializers run before the constructor body, so callback is already assigned when
        // the helper receives it.
        this.cdlDatabaseHelper = new CdlDatabaseHelper(callback);
    }

    /**
     * 【計測結果】SQLite内の計測結果を全て取得
     */
    public void selectMeasurementResultAll() {
        // Every filter argument is null and only the sort order is given. ORDER_BY_DEFAULT is "_id
        // DESC", so rows with the highest AUTOINCREMENT ids, the newest, come first.
        cdlDatabaseHelper.select(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                null,
                null,
                null,
                null,
                null,
                CdlDatabaseOpenHelper.MeasurementResultColumns.ORDER_BY_DEFAULT);
    }

    /**
     * 【計測結果】デバイス名・メールアドレス・送信フラグで計測結果を取得
     */
    public void selectMeasurementResult(String deviceName, String userMailAddress, int sentFlag) {
        // The three placeholders bind positionally to the argument array, with sentFlag turned
        // into a string. For example, deviceName "BP-1" and sentFlag FLAG_FALSE bind {"BP-1",
        // userMailAddress, "0"} to "device_name = ? AND user_mail_address = ? AND sent_flag= ?".
        cdlDatabaseHelper.select(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                null,
                CdlDatabaseOpenHelper.MeasurementResultColumns.DEVICE_NAME + " = ?" + " AND "
                        + CdlDatabaseOpenHelper.MeasurementResultColumns.USER_MAIL_ADDRESS + " = ?" + " AND "
                        + CdlDatabaseOpenHelper.MeasurementResultColumns.SENT_FLAG + "= ?",
                new String[]{deviceName, userMailAddress, String.valueOf(sentFlag)},
                null,
                null,
                CdlDatabaseOpenHelper.MeasurementResultColumns.ORDER_BY_DEFAULT);
    }

    /**
     * 【計測結果】 SQLiteに計測結果を挿入
     *
     * @param measurementResultItem
     */
    public void insertMeasurementResult(MeasurementResultItem measurementResultItem) {
        // The item is handed over whole; turning its fields into column values happens inside the
        // helper, and the new row id comes back through onInsertComplete.
        cdlDatabaseHelper.insert(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                measurementResultItem);
    }

    /**
     * 【計測結果】SQLiteに計測結果リストを挿入
     *
     * @param measurementResultItemList
     */
    public void bulkInsertMeasurementResult(List<BaseItem> measurementResultItemList) {
        // The list is typed as BaseItem so one helper method can serve any table; since the table
        // here is fixed to measurement_result, the list is expected to hold MeasurementResultItem
        // objects.
        cdlDatabaseHelper.bulkInsert(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                measurementResultItemList);
    }
    public void bulkReplaceMeasurementResult(List<BaseItem> measurementResultItemList) {
        // Unlike the other operations, no table name is passed, because the helper method itself
        // is specific to measurement results.
        cdlDatabaseHelper.bulkReplaceMeasurementResult(context, measurementResultItemList);
    }

    /**
     * 【計測結果】SQLiteの計測結果を更新
     *
     * @param measurementResultItem
     */
    public void updateMeasurementResult(MeasurementResultItem measurementResultItem) {
        // Matches on _id, so the item must carry the row id the database assigned. The default of
        // -1 from MeasurementResultItem matches no id that the AUTOINCREMENT key hands out.
        cdlDatabaseHelper.update(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                measurementResultItem,
                CdlDatabaseOpenHelper.MeasurementResultColumns._ID + " = ?",
                new String[]{String.valueOf(measurementResultItem.getRowId())});
    }

    /**
     * 【計測結果】複数SQLiteの計測結果を更新
     *
     * @param measurementResultItemList
     */
    public void bulkUpdateMeasurementResultList(List<BaseItem> measurementResultItemList) {
        // No WHERE clause is passed here; how each row is located is decided by the helper.
        cdlDatabaseHelper.bulkUpdate(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                measurementResultItemList);
    }

    /**
     * 【計測結果】SQLite計測結果項目の削除
     *
     * @param measurementResultItem
     */
    public void deleteMeasurementResult(MeasurementResultItem measurementResultItem) {
        // Only the row id is used; the item's other fields play no part in the delete.
        deleteMeasurementResult(measurementResultItem.getRowId());
    }

    /**
     * 【計測結果】RowIDからSQliteの計測結果を削除
     *
     * @param rowId
     */
    public void deleteMeasurementResult(long rowId) {
        // _id is the primary key, so at most one row is removed; onDeleteComplete reports only the
        // table name.
        cdlDatabaseHelper.delete(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                CdlDatabaseOpenHelper.MeasurementResultColumns._ID + " = ?",
                new String[]{String.valueOf(rowId)});
    }

    /**
     * 【計測結果】デバイス名・メールアドレス・送信フラグに一致する件数を取得
     */
    public long getCountMeasurementResult(String deviceName, String userMailAddress, int sentFlag) {
        // Uses the same selection and argument order as selectMeasurementResult, so the count
        // equals the number of rows that query would deliver. This is the only method that returns
        // its result rather than reporting through the callback.
        return cdlDatabaseHelper.getRecordCount(context,
                CdlDatabaseOpenHelper.MeasurementResultColumns.TABLE,
                CdlDatabaseOpenHelper.MeasurementResultColumns.DEVICE_NAME + " = ?" + " AND "
                        + CdlDatabaseOpenHelper.MeasurementResultColumns.USER_MAIL_ADDRESS + " = ?" + " AND "
                        + CdlDatabaseOpenHelper.MeasurementResultColumns.SENT_FLAG + "= ?",
                new String[]{deviceName, userMailAddress, String.valueOf(sentFlag)});
    }


    /**
     * 【デバイスデバッグ情報】SQLiteのデバイスデバッグ情報を全て取得
     */
    public void selectDeviceDebugInformationAll() {
        // Same shape as selectMeasurementResultAll, with the newest debug records first.
        cdlDatabaseHelper.select(context,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns.TABLE,
                null,
                null,
                null,
                null,
                null,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns.ORDER_BY_DEFAULT);
    }

    /**
     * 【デバイスデバッグ情報】SQLiteのデバイスデバッグ情報をデバイス名から選択して取得
     */
    public void selectDeviceDebugInformation(String deviceName) {
        // Filters on device name alone, with the single argument bound to the one placeholder.
        cdlDatabaseHelper.select(context,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns.TABLE,
                null,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns.DEVICE_NAME + " = ?",
                new String[]{deviceName},
                null,
                null,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns.ORDER_BY_DEFAULT);
    }

    /**
     * 【デバイスデバッグ情報】SQLiteのデバイスデバッグ情報を挿入
     *
     * @param deviceDebugInformationItem
     */
    public void insertDeviceDebugInformation(DeviceDebugInformationItem deviceDebugInformationItem) {
        cdlDatabaseHelper.insert(context,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns.TABLE,
                deviceDebugInformationItem);
    }

    /**
     * 【デバイスデバッグ情報】SQliteのデバイスデバック情報を更新
     *
     * @param deviceDebugInformationItem
     */
    public void updateDeviceDebugInformation(DeviceDebugInformationItem deviceDebugInformationItem) {
        // Keyed on the item's row id exactly like updateMeasurementResult, so an item not yet
        // given a database id matches nothing.
        cdlDatabaseHelper.update(context, CdlDatabaseOpenHelper.DeviceDebugInformationColumns.TABLE,
                deviceDebugInformationItem,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns._ID + " = ?",
                new String[]{String.valueOf(deviceDebugInformationItem.getRowId())});
    }

    /**
     * 【デバイスデバッグ情報】SQliteから削除
     *
     * @param deviceDebugInformationItem
     */
    public void deleteDeviceDebugInformation(DeviceDebugInformationItem deviceDebugInformationItem) {
        deleteDeviceDebugInformation(deviceDebugInformationItem.getRowId());
    }

    /**
     * 【デバイスデバッグ情報】RowIDからSQliteの削除
     *
     * @param rowId
     */
    public void deleteDeviceDebugInformation(long rowId) {
        // Removes at most one row because _id is this table's primary key.
        cdlDatabaseHelper.delete(context, CdlDatabaseOpenHelper.DeviceDebugInformationColumns.TABLE,
                CdlDatabaseOpenHelper.DeviceDebugInformationColumns._ID + " = ?",
                new String[]{String.valueOf(rowId)});
    }

    /**
     * 【コールバック】CdlDatabaseManager用コールバック
     */
    public interface CdlDatabaseManagerCallback {
        /**
         * The first parameter identifies which manager raised the event when one listener serves
         * several instances.
         */
        void onSelectComplete(CdlDatabaseManager cdlDatabaseManager, String tableName, ArrayList<BaseItem> itemArrayList);

        void onInsertComplete(CdlDatabaseManager cdlDatabaseManager, String tableName, long _id);

        /**
         * Receives the id list that the helper produced for a bulk insert.
         */
        void onBulkInsertComplete(CdlDatabaseManager cdlDatabaseManager, String tableName, List<Long> insertColumnIdList);

        void onUpdateComplete(CdlDatabaseManager cdlDatabaseManager, String tableName);

        void onBulkUpdateComplete(CdlDatabaseManager cdlDatabaseManager, String tableName);

        void onDeleteComplete(CdlDatabaseManager cdlDatabaseManager, String tableName);
    }
}
