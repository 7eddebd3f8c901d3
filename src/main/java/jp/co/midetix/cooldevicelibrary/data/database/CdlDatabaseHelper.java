/*
 * Runs SQLite reads and writes for the measurement_result and device_debug_information tables on a
 * dedicated HandlerThread and reports each outcome through a Callback. Each public method except
 * getRecordCount opens a database through a new CdlDatabaseOpenHelper on the calling thread. It
 * then posts a Runnable that does the work, calls the matching callback method on the worker
 * thread, and closes the database. Because one looper serves every post, operations run one at a
 * time in the order they were queued. createItems turns cursor rows into items by table name, and
 * createContentValues turns items back into column values by tag.
 */
package jp.co.midetix.cooldevicelibrary.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;

import jp.co.midetix.cooldevicelibrary.data.database.item.BaseItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.DeviceDebugInformationItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;

public class CdlDatabaseHelper {
    /**
     * These methods are invoked on the worker thread started by the constructor, not on the thread
     * that made the request.
     */
    public interface Callback {
        void onSelectComplete(String table, ArrayList<BaseItem> itemList);
        void onInsertComplete(String table, long rowId);
        void onBulkInsertComplete(String table, List<Long> rowIdList);
        void onUpdateComplete(String table);
        void onBulkUpdateComplete(String table);
        void onDeleteComplete(String table);
    }

    /**
     * May be null; each posted task checks it before calling and still closes the database either
     * way.
     */
    private Callback callback;

    private Handler workerHandler;

    public CdlDatabaseHelper(Callback callback) {
        this.callback = callback;

        //内部の非同期処理用のスレッドの作成
        HandlerThread workerThread = new HandlerThread("CdlDatabaseHelper");
        // getLooper() returns null for a thread that is not alive, so start() has to come before
        // it.
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public void select(Context context,
                       final String tableName,
                       final String[] columns,
                       final String selection,
                       final String[] selectionArgs,
                       final String groupBy,
                       final String having,
                       final String orderBy) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        // The database is opened here on the caller's thread but queried and closed on the worker,
        // so the open itself can block the caller.
        final SQLiteDatabase database = helper.getReadableDatabase();
        workerHandler.post(new Runnable() {

            @Override
            public void run() {
                //クエリの実行
                Cursor cursor = database.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);

                //アイテムリストの作成
                ArrayList<BaseItem> itemList = createItems(tableName, cursor);

                //コールバックのコール
                if (callback != null) {
                    callback.onSelectComplete(tableName, itemList);
                }
                // The cursor is closed only after the callback returns; itemList already holds the
                // read values, so it stays usable after the close.
                cursor.close();
                database.close();
            }
        });
    }

    public long getRecordCount(Context context, final String tableName, final String whereClause, final String[] whereArgs) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        final SQLiteDatabase database = helper.getReadableDatabase();
        // Runs on the calling thread and returns the count directly, unlike the other operations;
        // a null whereClause counts every row.
        long count = DatabaseUtils.queryNumEntries(database, tableName, whereClause, whereArgs);
        database.close();
        return count;
    }

    public void insert(Context context, final String table, final BaseItem item) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        final SQLiteDatabase database = helper.getWritableDatabase();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = createContentValues(item);
                // SQLiteDatabase.insert returns -1 when the insert fails, and that value reaches
                // the callback unchanged.
                long rowId = database.insert(table, null, values);
                if (callback != null) {
                    callback.onInsertComplete(table, rowId);
                }
                database.close();
            }
        });
    }

    public void bulkInsert(Context context, final String table, final List<BaseItem> itemList) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        final SQLiteDatabase database = helper.getWritableDatabase();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Long> rowIdList = new ArrayList<>();
                // All ContentValues are built before beginTransaction, so the transaction covers
                // only the insert calls.
                ArrayList<ContentValues> contentValues = new ArrayList<>();
                for(BaseItem item: itemList) {
                    contentValues.add(createContentValues(item));
                }
                database.beginTransaction();
                for(ContentValues values : contentValues) {
                    long rowId = database.insert(table, null, values);
                    // Row ids keep the order of itemList; a row that fails to insert contributes
                    // -1 while the others are still inserted.
                    rowIdList.add(rowId);
                }
                database.setTransactionSuccessful();

                // The callback runs after setTransactionSuccessful but before endTransaction, so
                // the commit happens only once the callback returns.
                if (callback != null) {
                    callback.onBulkInsertComplete(table, rowIdList);
                }
                database.endTransaction();
                database.close();
            }
        });
    }

    public void bulkReplaceMeasurementResult(Context context, final List<BaseItem> itemList) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        final SQLiteDatabase database = helper.getWritableDatabase();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Long> rowIdList = new ArrayList<>();
                database.beginTransaction();
                // The table name is fixed here, so itemList must hold only MeasurementResultItem
                // objects, or the casts below throw ClassCastException.
                String table = "measurement_result";
                // Every stored row is loaded once inside the transaction, and each incoming item
                // is compared against all of them, so the cost grows with incoming items times
                // stored rows. Rows inserted during this loop are not added to checkResultList.
                Cursor checkCursor = database.query(table, null, null, null,
                        null, null, "_id DESC");
                ArrayList<BaseItem> checkResultList = createItems(table, checkCursor);
                checkCursor.close();

                for(BaseItem item: itemList) {
                    //同じ測定時刻・デバイス名・メールアドレスの記録があれば更新、なければ追加
                    boolean isInsert = true;
                    for (BaseItem checkItem : checkResultList) {
                        MeasurementResultItem measurementResultItem = (MeasurementResultItem)item;
                        MeasurementResultItem checkMeasurementResultItem = (MeasurementResultItem)checkItem;
                        // A match needs an equal measurement time plus equal device name and mail
                        // address. equals is called on the incoming item's strings, so those must
                        // be non-null. Example: an incoming item with time 1000, name A and mail B
                        // matches a stored row holding the same three values and is updated
                        // instead of inserted.
                        if (measurementResultItem.getMeasurementTime() == checkMeasurementResultItem.getMeasurementTime()
                                && measurementResultItem.getDeviceName().equals(checkMeasurementResultItem.getDeviceName())
                                && measurementResultItem.getUserMailAddress().equals(checkMeasurementResultItem.getUserMailAddress())) {
                            isInsert = false;
                            break;
                        }
                    }

                    ContentValues values = createContentValues(item);
                    long rowId = 0;
                    if (isInsert) {
                        rowId = database.insert(table, null, values);
                    } else {
                        // update returns the number of rows changed, 0 when no row has that _id,
                        // so for updated items rowIdList receives a count rather than a row id.
                        rowId = database.update(table, values, "_id = ?",
                                new String[]{String.valueOf(item.getRowId())});
                    }
                    rowIdList.add(rowId);
                }
                database.setTransactionSuccessful();

                if (callback != null) {
                    // Reports through onBulkInsertComplete, the same method bulkInsert uses, with
                    // measurement_result as the table name.
                    callback.onBulkInsertComplete(table, rowIdList);
                }
                database.endTransaction();
                database.close();
            }
        });
    }

    public void update(Context context, final String table, final BaseItem item,
                       final String whereClause, final String[] whereArgs) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        final SQLiteDatabase database = helper.getWritableDatabase();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = createContentValues(item);
                // The affected-row count is discarded, so onUpdateComplete fires even when no row
                // matched.
                database.update(table, values, whereClause, whereArgs);
                if (callback != null) {
                    callback.onUpdateComplete(table);
                }
                database.close();
            }
        });
    }

    public void bulkUpdate(Context context, final String table, final List<BaseItem> itemList) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        final SQLiteDatabase database = helper.getWritableDatabase();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<ContentValues> contentValues = new ArrayList<>();
                for(BaseItem item: itemList) {
                    contentValues.add(createContentValues(item));
                }
                database.beginTransaction();
                for(ContentValues values : contentValues) {
                    // The where argument comes from the _id that createContentValues adds only
                    // when the item's row id is zero or more. The same values, _id included, are
                    // written as the new column values.
                    database.update(table, values, "_id = ?",
                            new String[] {values.getAsString("_id")});
                }
                database.setTransactionSuccessful();

                if (callback != null) {
                    callback.onBulkUpdateComplete(table);
                }
                database.endTransaction();
                database.close();
            }
        });
    }

    public void delete(Context context, final String table, final String whereClause,
                       final String[] whereArgs) {
        CdlDatabaseOpenHelper helper = new CdlDatabaseOpenHelper(context.getApplicationContext());
        final SQLiteDatabase database = helper.getWritableDatabase();
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null whereClause deletes every row of the table.
                database.delete(table, whereClause, whereArgs);
                if (callback != null) {
                    callback.onDeleteComplete(table);
                }
                database.close();
            }
        });
    }

    /**
     * Reads each row by column name into the item type for the table and returns null without
     * touching the cursor for any other table. measurement_time, received_time, sent_flag and
     * date_time are read with getInt, and temperature with getFloat.
     */
    private ArrayList<BaseItem> createItems(String table, Cursor cursor) {
        ArrayList<BaseItem> itemList = null;
        if (table.equals("measurement_result")) {
            itemList = new ArrayList<>();
            while (cursor.moveToNext()) {
                MeasurementResultItem item = new MeasurementResultItem();
                item.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
                item.setUserMailAddress(cursor.getString(cursor.getColumnIndex("user_mail_address")));
                item.setBpmCharacteristicBytes(cursor.getBlob(cursor.getColumnIndex("bpm_characteristic")));
                item.setMeasurementTime(cursor.getInt(cursor.getColumnIndex("measurement_time")));
                item.setReceivedTime(cursor.getInt(cursor.getColumnIndex("received_time")));
                item.setSentFrag(cursor.getInt(cursor.getColumnIndex("sent_flag")));
                itemList.add(item);
            }
        } else if (table.equals("device_debug_information")) {
            itemList = new ArrayList<>();
            while (cursor.moveToNext()) {
                DeviceDebugInformationItem item = new DeviceDebugInformationItem();
                item.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
                item.setDeviceName(cursor.getString(cursor.getColumnIndex("device_name")));
                item.setDateTime(cursor.getInt(cursor.getColumnIndex("date_time")));
                item.setTemperature(cursor.getFloat(cursor.getColumnIndex("temperature")));
                itemList.add(item);
            }

        }
        return itemList;
    }

    /**
     * Chooses columns by item.getTag(), and a tag matching neither item class yields null. _id is
     * put only for a row id of zero or more, so an item with a negative row id is inserted without
     * an explicit _id. Example: a MeasurementResultItem with row id -1 produces only device_name,
     * user_mail_address, bpm_characteristic, measurement_time, received_time and sent_flag.
     */
    private ContentValues createContentValues(BaseItem item) {
        ContentValues values = null;
        String itemTag = item.getTag();
        if (itemTag.equals(MeasurementResultItem.TAG)) {
            values = new ContentValues();
            MeasurementResultItem properItem = (MeasurementResultItem)item;
            if (properItem.getRowId() >= 0) {
                values.put("_id", properItem.getRowId());
            }
            values.put("device_name", properItem.getDeviceName());
            values.put("user_mail_address", properItem.getUserMailAddress());
            values.put("bpm_characteristic", properItem.getBpmCharacteristicBytes());
            values.put("measurement_time", properItem.getMeasurementTime());
            values.put("received_time", properItem.getReceivedTime());
            values.put("sent_flag", properItem.getSentFrag());
        } else if (itemTag.equals(DeviceDebugInformationItem.TAG)) {
            values = new ContentValues();
            DeviceDebugInformationItem properItem = (DeviceDebugInformationItem)item;
            if (properItem.getRowId() >= 0) {
                values.put("_id", properItem.getRowId());
            }
            values.put("device_name", properItem.getDeviceName());
            values.put("date_time", properItem.getDateTime());
            values.put("temperature", properItem.getTemperature());
        }
        return values;
    }
}
