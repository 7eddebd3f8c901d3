/*
 * SQLite storage for profiles, account groups, goals, UC-421 user numbers and readings, opened at
 * version 1 under the file name given. onCreate makes the same tables in every file. Each reading
 * table gets one column for every non-static field of Lifetrack_infobean except the key-id fields.
 * put and get map beans to rows by reflection over FIELDS: put writes each field into the column
 * of the same name, and get reads them back and stores the row's _id in the table's key-id field.
 * Profile, group, goal and UC-421 writes first try an update matched on email or user name, and
 * insert only when no row changed.
 */
package jp.co.midetix.andconnectwi.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's SQLite database. new DataBase(ctx) opens the guest database, new DataBase(ctx, name)
 * the database of one user (named by first name) or, with "Allaccount.db", the account groups.
 * Every file has the same tables. A reading table has a column for each value of
 * Lifetrack_infobean, named like its field; its row id is the reading's key id.
 */
public class DataBase extends SQLiteOpenHelper {
    /**
     * File used by the one-argument constructor.
     */
    public static final String GUEST_DB = "ANDMedical.db";
    public static final String GUEST_EMAIL = "guest@gmail.com";
    /**
     * User name of the guest profile and of the guest's goal row.
     */
    static final String GUEST_GOAL_USER = "Guest";
    /** Accounts one group may hold. */
    public static final int GROUP_LIMIT = 3;

    static final String REG = "registration", GROUP = "account_group", GOAL = "goal", UC421 = "uc421_user";
    static final String WEIGHT = "weight", WEIGHT_UNSYNC = "weight_unsynced", BP = "bp", BP_UNSYNC = "bp_unsynced",
            TH = "thermometer", GLUCOSE = "glucose", ACT = "activity", ACT_UNSYNC = "activity_unsynced";
    /**
     * Every table here gets the same reflected column set in onCreate.
     */
    private static final String[] READING_TABLES = {WEIGHT, WEIGHT_UNSYNC, BP, BP_UNSYNC, TH, GLUCOSE, ACT, ACT_UNSYNC};
    /** Columns 1-4 are read by index (LoginActivity.getLoginDetails): name, -, email, password. */
    private static final String[] REG_COLS = {"user_name", "user_lastname", "user_email", "user_password", "user_sex",
            "user_dob", "user_height", "user_height_unit", "user_timezone", "glucose_unit", "glucose_enable",
            "bp_enable", "ws_enable", "spo_enable", "th_enable", "tracker_name"};
    private static final String[] GOAL_COLS = {"goal_weight", "goal_weight_unit", "goal_steps", "goal_distance", "goal_height_unit"};
    /**
     * Maps each reading table to the bean field that receives the row's _id in get. Those field
     * names are left out of FIELDS, so they never become columns.
     */
    private static final Map<String, String> KEY_FIELD = new HashMap<>();
    /**
     * Columns are looked up by name in put and get, so the order returned by getDeclaredFields
     * does not matter.
     */
    private static final List<Field> FIELDS = new ArrayList<>();

    static {
        KEY_FIELD.put(WEIGHT, "keyidweight");
        KEY_FIELD.put(WEIGHT_UNSYNC, "keyidweight");
        KEY_FIELD.put(BP, "keyidbp");
        KEY_FIELD.put(BP_UNSYNC, "keyidbp");
        KEY_FIELD.put(TH, "thermometerKeyId");
        KEY_FIELD.put(GLUCOSE, "glucoseKeyId");
        KEY_FIELD.put(ACT, "keyidLifeTrack");
        KEY_FIELD.put(ACT_UNSYNC, "keyidLifeTrack");
        for (Field f : Lifetrack_infobean.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !KEY_FIELD.containsValue(f.getName())) FIELDS.add(f);
        }
    }

    public DataBase(Context context) {
        this(context, GUEST_DB);
    }

    public DataBase(Context context, String name) {
        // A name without ".db" gets it appended, so "Taro" opens "Taro.db". A null name becomes
        // "null.db" through string concatenation.
        super(context, name != null && name.endsWith(".db") ? name : name + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(table(REG, REG_COLS, ""));
        db.execSQL("CREATE TABLE " + GROUP + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_name TEXT, first_name TEXT,"
                + " last_name TEXT, email TEXT, password TEXT, height INTEGER, height_unit TEXT, gender TEXT, dob INTEGER, timezone TEXT)");
        db.execSQL(table(GOAL, GOAL_COLS, "user_name TEXT, "));
        db.execSQL("CREATE TABLE " + UC421 + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, email TEXT, uc421UserNumber INTEGER)");
        StringBuilder cols = new StringBuilder();
        // int fields become INTEGER columns and all others TEXT. Names are quoted so field names
        // are used exactly as declared.
        for (Field f : FIELDS) cols.append(", \"").append(f.getName()).append(f.getType() == int.class ? "\" INTEGER" : "\" TEXT");
        for (String t : READING_TABLES) db.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY AUTOINCREMENT" + cols + ")");
    }

    private static String table(String name, String[] cols, String first) {
        // String.join puts " TEXT, " between names and the last one gets " TEXT)". For example,
        // GOAL with first "user_name TEXT, " yields "(_id ..., user_name TEXT, goal_weight TEXT,
        // ..., goal_height_unit TEXT)".
        return "CREATE TABLE " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + first + String.join(" TEXT, ", cols) + " TEXT)";
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- user profile ----

    public void registerEntry(RegistrationInfoBean bean) {
        entryRegisterInfo(bean);
    }

    /** Writes the profile of bean's email: updates the row there is, else adds one. Null values are left as stored. */
    public void entryRegisterInfo(RegistrationInfoBean b) {
        // The order must match REG_COLS index by index, because column i receives v[i].
        String[] v = {b.getUserName(), b.getUserLastname(), b.getUserEmail(), b.getUserPassword(), b.getUserSex(),
                b.getUserDateBirth(), b.getUserHeight(), b.getUserHeightUnit(), b.getUserTimeZone(), b.getGlucoseUnit(),
                b.getGlucoseEnable(), b.getbpEnable(), b.getwsEnable(), b.getspoEnable(), b.getthEnable(), b.getTrackerName()};
        ContentValues cv = new ContentValues();
        // Null values are not put, so an update keeps the stored column and an insert leaves it
        // NULL.
        for (int i = 0; i < v.length; i++) if (v[i] != null) cv.put(REG_COLS[i], v[i]);
        SQLiteDatabase db = getWritableDatabase();
        // The row is matched by email. A null email is turned into the text "null" by
        // String.valueOf. The insert runs only when the update changed 0 rows.
        if (db.update(REG, cv, "user_email=?", new String[]{String.valueOf(b.getUserEmail())}) == 0) db.insert(REG, null, cv);
    }

    /** All profiles: _id, user name, last name, email, password, ... (see REG_COLS). */
    public Cursor getAllEntries() {
        // The caller owns the returned Cursor and must close it.
        return getReadableDatabase().query(REG, null, null, null, null, null, "_id");
    }

    public RegistrationInfoBean getUserDetailAccount(String email) {
        // Limit "1" with order "_id" returns the oldest row if an email appears more than once.
        try (Cursor c = getReadableDatabase().query(REG, REG_COLS, "user_email=?", new String[]{String.valueOf(email)}, null, null, "_id", "1")) {
            if (!c.moveToFirst()) return null;
            RegistrationInfoBean b = new RegistrationInfoBean();
            // Indexes follow REG_COLS, because the query asks for exactly those columns in that
            // order.
            b.setUserName(c.getString(0));
            b.setUserLastname(c.getString(1));
            b.setUserEmail(c.getString(2));
            b.setUserPassword(c.getString(3));
            b.setUserSex(c.getString(4));
            b.setUserDateBirth(c.getString(5));
            b.setUserHeight(c.getString(6));
            b.setUserHeightUnit(c.getString(7));
            b.setUserTimeZone(c.getString(8));
            b.setGlucoseUnit(c.getString(9));
            b.setGlucoseEnable(c.getString(10));
            b.setbpEnable(c.getString(11));
            b.setwsEnable(c.getString(12));
            b.setspoEnable(c.getString(13));
            b.setthEnable(c.getString(14));
            b.setTrackerName(c.getString(15));
            return b;
        }
    }

    /** The guest's profile (email "guest@gmail.com"), made on first use. */
    public RegistrationInfoBean getGuestInfo() {
        RegistrationInfoBean b = getUserDetailAccount(GUEST_EMAIL);
        // Only the name and email are set, so the other profile columns of a new guest row stay
        // NULL.
        if (b == null) {
            b = new RegistrationInfoBean();
            b.setUserName(GUEST_GOAL_USER);
            b.setUserEmail(GUEST_EMAIL);
            entryRegisterInfo(b);
        }
        return b;
    }

    public RegistrationInfoBean getUserGlucoseInfo(String email) {
        return getUserDetailAccount(email);
    }

    public RegistrationInfoBean getGuestGlucoseInfo() {
        return getGuestInfo();
    }

    /** The profile with the manual entry flag of key ("glucose", "bp", "ws", "spo", "th"). */
    public RegistrationInfoBean getUserManualEntryInfo(String email, String key) {
        return getUserDetailAccount(email);
    }

    public RegistrationInfoBean getGuestManualEntryInfo(String key) {
        return getGuestInfo();
    }

    /** Sets the glucose unit (kept when null) and the glucose enable flag of the profile. */
    public void updateRegisterInfoWithGlucose(RegistrationInfoBean b, String unit, String enable) {
        if (b == null) return;
        if (unit != null) b.setGlucoseUnit(unit);
        // A null enable is set on the bean but skipped by entryRegisterInfo, so the stored flag
        // stays as it was.
        b.setGlucoseEnable(enable);
        entryRegisterInfo(b);
    }

    public void updateGuestInfoWithGlucose(RegistrationInfoBean b, String unit, String enable) {
        // A null bean falls back to the stored or newly made guest profile.
        updateRegisterInfoWithGlucose(b != null ? b : getGuestInfo(), unit, enable);
    }

    /** Sets the manual entry flag (state "yes"/"no") of key ("glucose", "bp", "ws", "spo", "th"). */
    public void updateRegisterInfoforManualEntry(RegistrationInfoBean b, String state, String key) {
        if (b == null || key == null) return;
        // An unknown key returns before anything is written.
        switch (key) {
            case "glucose": b.setGlucoseEnable(state); break;
            case "bp": b.setbpEnable(state); break;
            case "ws": b.setwsEnable(state); break;
            case "spo": b.setspoEnable(state); break;
            case "th": b.setthEnable(state); break;
            default: return;
        }
        entryRegisterInfo(b);
    }

    public void updateGuestInfoforManualEntry(RegistrationInfoBean b, String state, String key) {
        updateRegisterInfoforManualEntry(b != null ? b : getGuestInfo(), state, key);
    }

    public void updateTrackerName(RegistrationInfoBean b, String deviceName) {
        if (b == null) return;
        b.setTrackerName(deviceName);
        entryRegisterInfo(b);
    }

    // ---- account groups ("Allaccount.db") ----

    /** Adds the account to group, or updates it if its email is there; a full group (3) takes no more. */
    public void GroupEntry(String group, String fname, String lname, String email, String password, int height,
                           String heightUnit, String gender, long dob, String timezone) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("group_name", group);
        cv.put("first_name", fname);
        cv.put("last_name", lname);
        cv.put("email", email);
        cv.put("password", password);
        cv.put("height", height);
        cv.put("height_unit", heightUnit);
        cv.put("gender", gender);
        cv.put("dob", dob);
        cv.put("timezone", timezone);
        // An email already in any group is updated in place and moved to this group, whatever the
        // group's size. A new email is inserted only while the group has fewer than GROUP_LIMIT
        // accounts, so a fourth one is dropped without notice.
        if (db.update(GROUP, cv, "email=?", new String[]{String.valueOf(email)}) > 0) return;
        if (getUserbyGroup(group).size() < GROUP_LIMIT) db.insert(GROUP, null, cv);
    }

    /** The group of the account with this email, "" when none. */
    public String getGroupbyuser(String email) {
        try (Cursor c = getReadableDatabase().query(GROUP, new String[]{"group_name"}, "email=?", new String[]{String.valueOf(email)}, null, null, "_id", "1")) {
            return c.moveToFirst() ? c.getString(0) : "";
        }
    }

    public ArrayList<GroupInfoBean> getUserbyGroup(String group) {
        ArrayList<GroupInfoBean> list = new ArrayList<>();
        // Ordered by _id, which is the order the accounts were inserted.
        try (Cursor c = getReadableDatabase().query(GROUP, new String[]{"first_name", "email", "password"}, "group_name=?", new String[]{String.valueOf(group)}, null, null, "_id")) {
            while (c.moveToNext()) {
                GroupInfoBean g = new GroupInfoBean();
                g.setUsername(c.getString(0));
                g.setEmail(c.getString(1));
                g.setPassword(c.getString(2));
                list.add(g);
            }
        }
        return list;
    }

    // ---- goals ----

    public void entryGoalValues(Goal_value_infobean g, String userName) {
        String[] v = {g.getGoalWeight(), g.getGoalWeightScaleUnit(), g.getGoalSteps(), g.getGoalDistance(), g.getGoalHeightScaleUnit()};
        ContentValues cv = new ContentValues();
        cv.put("user_name", userName);
        // Unlike the profile, null goal values are written, so an update sets those columns to
        // NULL.
        for (int i = 0; i < v.length; i++) cv.put(GOAL_COLS[i], v[i]);
        SQLiteDatabase db = getWritableDatabase();
        // One goal row per user name: update first, insert when nothing matched.
        if (db.update(GOAL, cv, "user_name=?", new String[]{String.valueOf(userName)}) == 0) db.insert(GOAL, null, cv);
    }

    public void entryGuestGoalValues(Goal_value_infobean g) {
        entryGoalValues(g, GUEST_GOAL_USER);
    }

    /** The goals of userName, null when none were set. */
    public Goal_value_infobean getgoalvaluedetails(String userName) {
        try (Cursor c = getReadableDatabase().query(GOAL, GOAL_COLS, "user_name=?", new String[]{String.valueOf(userName)}, null, null, null)) {
            if (!c.moveToFirst()) return null;
            Goal_value_infobean g = new Goal_value_infobean();
            g.setGoalWeight(c.getString(0));
            g.setGoalWeightScaleUnit(c.getString(1));
            g.setGoalSteps(c.getString(2));
            g.setGoalDistance(c.getString(3));
            g.setGoalHeightScaleUnit(c.getString(4));
            return g;
        }
    }

    public Goal_value_infobean getGuestGoalValues() {
        return getgoalvaluedetails(GUEST_GOAL_USER);
    }

    // ---- readings ----

    /** Writes readings; one with the same dateTimeStamp as a stored one replaces it. */
    private void put(String table, List<Lifetrack_infobean> list) {
        // Readings are matched on dateTimeStamp unless a caller passes another column.
        put(table, list, "dateTimeStamp");
    }

    private void put(String table, List<Lifetrack_infobean> list, String sameColumn) {
        if (list == null) return;
        SQLiteDatabase db = getWritableDatabase();
        // The whole list is written in one transaction. If an exception skips
        // setTransactionSuccessful, endTransaction rolls back every row of the list.
        db.beginTransaction();
        try {
            for (Lifetrack_infobean b : list) {
                ContentValues cv = new ContentValues();
                for (Field f : FIELDS) {
                    // Integer values go in as numbers and every other value is cast to String.
                    Object v = f.get(b);
                    if (v instanceof Integer) cv.put(f.getName(), (Integer) v);
                    else cv.put(f.getName(), (String) v);
                }
                // A row is replaced only when sameColumn is set: the stored rows with the same
                // value and the same deviceId (or both deviceIds null) are deleted first. For
                // example, writing a reading with dateTimeStamp "12345" from device "X" twice
                // leaves one row. Readings with a null sameColumn are always inserted.
                String same = cv.getAsString(sameColumn);
                if (same != null && b.deviceId != null) db.delete(table, "\"" + sameColumn + "\"=? AND deviceId=?", new String[]{same, b.deviceId});
                else if (same != null) db.delete(table, "\"" + sameColumn + "\"=? AND deviceId IS NULL", new String[]{same});
                db.insert(table, null, cv);
            }
            db.setTransactionSuccessful();
        } catch (IllegalAccessException e) {
            // Reflection failures surface as an unchecked exception after the rollback.
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    /** Readings of table matching where, oldest first. */
    private ArrayList<Lifetrack_infobean> get(String table, String where, String... args) {
        ArrayList<Lifetrack_infobean> list = new ArrayList<>();
        // CAST sorts dateTimeStamp as a number, so "9" comes before "10". date, time and _id break
        // ties.
        try (Cursor c = getReadableDatabase().query(table, null, where, args.length == 0 ? null : args, null, null,
                "CAST(dateTimeStamp AS INTEGER), date, time, _id")) {
            // table must be one of the KEY_FIELD tables, otherwise the lookup is null and the
            // query fails.
            Field key = Lifetrack_infobean.class.getDeclaredField(KEY_FIELD.get(table));
            while (c.moveToNext()) {
                Lifetrack_infobean b = new Lifetrack_infobean();
                // The row's _id becomes the key id that the delete…Row methods take.
                key.setInt(b, c.getInt(c.getColumnIndexOrThrow("_id")));
                for (Field f : FIELDS) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    // A NULL in an int column is read as 0.
                    if (f.getType() == int.class) f.setInt(b, c.getInt(i));
                    else f.set(b, c.getString(i));
                }
                list.add(b);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    private void delete(String table, String where, String... args) {
        // With no args, null is passed so that SQLite gets no bind values.
        getWritableDatabase().delete(table, where, args.length == 0 ? null : args);
    }

    public void weighttrackentry(List<Lifetrack_infobean> list) { put(WEIGHT, list); }
    public void weightTrackEntryUnsynced(List<Lifetrack_infobean> list) { put(WEIGHT_UNSYNC, list); }
    public ArrayList<Lifetrack_infobean> getAllWeightDetails() { return get(WEIGHT, null); }
    /** Queued weight readings with the given isSynced flag ("yes"/"no"). */
    public ArrayList<Lifetrack_infobean> getUnSyncWeightDetails(String isSynced) { return get(WEIGHT_UNSYNC, "isSynced=?", isSynced); }
    public void deleteweightscaleRow(int keyId) { delete(WEIGHT, "_id=?", String.valueOf(keyId)); }
    /** Body composition values are kept in the weight reading they came with. */
    public void deletebcaRow(int keyidweight) { deleteweightscaleRow(keyidweight); }
    public void deleteBcaForDate(String dateTimeStamp) { delete(WEIGHT, "dateTimeStamp=?", String.valueOf(dateTimeStamp)); }
    /**
     * Clears the unsynced queue as well as the stored readings.
     */
    public void deleteAllWeightReading() { delete(WEIGHT, null); delete(WEIGHT_UNSYNC, null); }

    public void bpEntry(List<Lifetrack_infobean> list) { put(BP, list); }
    public void bpEntry_unsync(List<Lifetrack_infobean> list) { put(BP_UNSYNC, list); }
    public ArrayList<Lifetrack_infobean> getbpDetails() { return get(BP, null); }
    public void deletebloodpressureRow(int keyId) { delete(BP, "_id=?", String.valueOf(keyId)); }
    public void deleteAllBpReading() { delete(BP, null); delete(BP_UNSYNC, null); }

    public void entryThermometerInfo(List<Lifetrack_infobean> list) { put(TH, list); }
    public ArrayList<Lifetrack_infobean> getAllThermometerDetails() { return get(TH, null); }
    public void deleteThermometerInfoRow(int keyId) { delete(TH, "_id=?", String.valueOf(keyId)); }
    /**
     * Thermometer readings have no unsynced table, so only one table is cleared.
     */
    public void deleteAllThermometerReading() { delete(TH, null); }

    public void entryGlucoseInfo(List<Lifetrack_infobean> list) { put(GLUCOSE, list); }
    public ArrayList<Lifetrack_infobean> getAllGlucoseDetails() { return get(GLUCOSE, null); }
    public void deleteGlucoseInfoRow(int keyId) { delete(GLUCOSE, "_id=?", String.valueOf(keyId)); }
    public void deleteAllGlucoseReading() { delete(GLUCOSE, null); }

    public void lifetrackentry(List<Lifetrack_infobean> list) { put(ACT, list); }
    public void lifetrackentryUnsynced(List<Lifetrack_infobean> list) { put(ACT_UNSYNC, list); }
    public ArrayList<Lifetrack_infobean> getAllActivityDetails() { return get(ACT, null); }
    public ArrayList<Lifetrack_infobean> getLifeDetails() { return get(ACT, null); }
    /** Activity readings of one date (yyyy-MM-dd). */
    public ArrayList<Lifetrack_infobean> getAcivityDetails(String date) { return get(ACT, "date=?", String.valueOf(date)); }
    public void deleteLifeTracForDate(String date) { delete(ACT, "date=?", String.valueOf(date)); }
    public void deleteAllActvityReading() { delete(ACT, null); delete(ACT_UNSYNC, null); }

    /** UW-204 daily totals: a day read again replaces the stored one. */
    public void uw204Entry(List<Lifetrack_infobean> list) { put(ACT, list, "date"); }
    public void uw204EntryUnsynced(List<Lifetrack_infobean> list) { put(ACT_UNSYNC, list, "date"); }

    /** Date (yyyy-MM-dd) of the latest UW-204 reading, null when none. */
    public String uw204LatestDate() {
        ArrayList<Lifetrack_infobean> l = get(ACT, "deviceId=?", "UW-204");
        // get returns the oldest first, so the last element is the latest reading.
        return l.isEmpty() ? null : l.get(l.size() - 1).getDate();
    }

    /** Keeps the UC-421 user number given to the account with this email ("" for the guest). */
    public void uc421UserEntry(Lifetrack_infobean user, String email) {
        ContentValues cv = new ContentValues();
        cv.put("email", email);
        cv.put("uc421UserNumber", user.getUC421UserNumber());
        SQLiteDatabase db = getWritableDatabase();
        // One row per email. An update keeps the row's _id, which matters for getuc421UserNumber.
        if (db.update(UC421, cv, "email=?", new String[]{String.valueOf(email)}) == 0) db.insert(UC421, null, cv);
    }

    /** The UC-421 user number kept last in this database, null when none. */
    public Lifetrack_infobean getuc421UserNumber() {
        // "_id DESC" with limit 1 picks the most recently inserted row, not the most recently
        // updated one.
        try (Cursor c = getReadableDatabase().query(UC421, new String[]{"uc421UserNumber", "email"}, null, null, null, null, "_id DESC", "1")) {
            if (!c.moveToFirst()) return null;
            Lifetrack_infobean b = new Lifetrack_infobean();
            b.setUC421_usernumber(c.getInt(0));
            b.setuc421EmailId(c.getString(1));
            return b;
        }
    }
}
