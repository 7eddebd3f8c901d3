/*
 * Defines the on-disk SQLite schema for the library: one database file at version 1 holding a
 * measurement_result table and a device_debug_information table. Table and column names are
 * published through the nested Columns classes, so query code elsewhere uses the same strings.
 * SQLiteOpenHelper calls onCreate only when the database file does not yet exist, and both CREATE
 * TABLE statements run there.
 */
package jp.co.midetix.cooldevicelibrary.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public final class CdlDatabaseOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "cooldevicelibrary.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file; a higher value
     * makes it call onUpgrade on the next open.
     */
    private static final int DB_VERSION = 1;

    public CdlDatabaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created in a single onCreate call; because onCreate does not run again
        // for an existing file, a table added here later would not appear in databases that
        // already exist.
        db.execSQL(createMeasurementResultTableSql());
        db.execSQL(createDeviceDebugInformationTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVerion, int newVersion) {

    }

    /**
     * 【計測結果】
     */
    public static class MeasurementResultColumns implements BaseColumns {
        /**
         * Extends BaseColumns, so _ID ("_id") is inherited and used as the primary key in the
         * CREATE statement.
         */
        public static final String TABLE = "measurement_result";
        public static final String DEVICE_NAME = "device_name";
        public static final String USER_MAIL_ADDRESS = "user_mail_address";
        /**
         * Stored as a BLOB holding the raw characteristic bytes kept in MeasurementResultItem.
         */
        public static final String BPM_CHARACTERISTIC = "bpm_characteristic";
        public static final String MEASUREMENT_TIME = "measurement_time";
        public static final String RECEIVED_TIME = "received_time";
        public static final String SENT_FLAG = "sent_flag";
        /**
         * Descending _id puts the newest rows first, since AUTOINCREMENT ids keep increasing.
         */
        public static final String ORDER_BY_DEFAULT = "_id DESC";
    }

    /**
     * 【デバイスデバック情報】
     */
    public static class DeviceDebugInformationColumns implements BaseColumns {
        public static final String TABLE = "device_debug_information";
        public static final String DEVICE_NAME = "device_name";
        public static final String DATE_TIME = "date_time";
        public static final String TEMPERATURE = "temperature";
        public static final String ORDER_BY_DEFAULT = "_id DESC";
    }

    /**
     * 計測結果のテーブル生成
     *
     * @return
     */
    private String createMeasurementResultTableSql() {
        String createTableSql = "CREATE TABLE " + MeasurementResultColumns.TABLE + "("
                + MeasurementResultColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MeasurementResultColumns.DEVICE_NAME + " TEXT NOT NULL, "
                + MeasurementResultColumns.USER_MAIL_ADDRESS + " TEXT NOT NULL, "
                + MeasurementResultColumns.BPM_CHARACTERISTIC + " BLOB NOT NULL, "
                + MeasurementResultColumns.MEASUREMENT_TIME + " INTEGER NOT NULL, "
                + MeasurementResultColumns.RECEIVED_TIME + " INTEGER NOT NULL, "
                + MeasurementResultColumns.SENT_FLAG + " INTEGER NOT NULL)";

        return createTableSql;
    }

    /**
     * デバイスデバッグ情報のテーブル生成
     *
     * @return
     */
    private String createDeviceDebugInformationTableSql() {
        // TEMPERATURE is REAL so fractional readings keep their decimals, while DATE_TIME is
        // stored as an integer.
        String createTableSql = "CREATE TABLE " + DeviceDebugInformationColumns.TABLE + "("
                + DeviceDebugInformationColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DeviceDebugInformationColumns.DEVICE_NAME + " TEXT NOT NULL, "
                + DeviceDebugInformationColumns.DATE_TIME + " INTEGER NOT NULL, "
                + DeviceDebugInformationColumns.TEMPERATURE + " REAL NOT NULL)";

        return createTableSql;
    }
}
