package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/**
 * The signed-in user's readings in memory, one list per kind, oldest first: 0 activity,
 * 1 blood pressure, 2 weight, 3 thermometer, 4 glucose, 6 body composition (weight readings with
 * a BMI). syncMeasudata reloads a kind and sends the kind's refresh broadcast (to this app only).
 */
public class MeasuDataManager {
    public static final String[] ACTIONS = {"com.andmedical.action_am_data_update", "com.andmedical.action_bp_data_update",
            "com.andmedical.action_ws_data_update", "com.andmedical.action_tm_data_update",
            "com.andmedical.action_gm_data_update", null, "com.andmedical.action.bca.data.update"};
    private final Context context;
    @SuppressWarnings("unchecked")
    private final ArrayList<Lifetrack_infobean>[] lists = new ArrayList[ACTIONS.length];

    public MeasuDataManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initDatabase();
    }

    /** Loads every kind from the database of the user in the preferences ("Guest": the guest database). */
    public void initDatabase() {
        for (int kind = 0; kind < lists.length; kind++) load(kind);
    }

    private void load(int kind) {
        String user = context.getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE).getString("login_username", "");
        DataBase db = user.equalsIgnoreCase("Guest") ? new DataBase(context) : new DataBase(context, user);
        ArrayList<Lifetrack_infobean> list;
        switch (kind) {
            case 0: list = db.getAllActivityDetails(); break;
            case 1: list = db.getbpDetails(); break;
            case 2: list = db.getAllWeightDetails(); break;
            case 3: list = db.getAllThermometerDetails(); break;
            case 4: list = db.getAllGlucoseDetails(); break;
            case 6:
                list = new ArrayList<>();
                for (Lifetrack_infobean b : db.getAllWeightDetails()) {
                    if (b.getBmi() != null && !b.getBmi().isEmpty()) list.add(b);
                }
                break;
            default: list = new ArrayList<>();
        }
        db.close();
        lists[kind] = sortDate(list, true);
    }

    /** Reloads a kind (weight and body composition together) and, if notify, sends its refresh broadcast. */
    public void syncMeasudata(int kind, boolean notify) {
        load(kind);
        if (kind == 2 || kind == 6) load(8 - kind);
        if (notify && kind < ACTIONS.length && ACTIONS[kind] != null) {
            context.sendBroadcast(new Intent(ACTIONS[kind]).setPackage(context.getPackageName()));
        }
    }

    private ArrayList<Lifetrack_infobean> list(int kind) {
        return kind >= 0 && kind < lists.length ? lists[kind] : new ArrayList<Lifetrack_infobean>();
    }

    public ArrayList<Lifetrack_infobean> getAmDataList() { return new ArrayList<>(lists[0]); }
    public ArrayList<Lifetrack_infobean> getBpDataList() { return new ArrayList<>(lists[1]); }
    public ArrayList<Lifetrack_infobean> getWsDataList() { return new ArrayList<>(lists[2]); }
    public ArrayList<Lifetrack_infobean> getTmDataList() { return new ArrayList<>(lists[3]); }
    public ArrayList<Lifetrack_infobean> getGmDataList() { return new ArrayList<>(lists[4]); }
    public ArrayList<Lifetrack_infobean> getBcaDataList() { return new ArrayList<>(lists[6]); }

    public int getCountList(int kind) { return list(kind).size(); }

    /** Position of data in the kind's list (oldest first), -1 when absent. */
    public int getCurrentIndex(Lifetrack_infobean data, int kind) { return list(kind).indexOf(data); }

    /** The reading before the latest one of the kind, null when there is none. */
    public Lifetrack_infobean getPreviousData(int kind) {
        ArrayList<Lifetrack_infobean> l = list(kind);
        return l.size() > 1 ? l.get(l.size() - 2) : null;
    }

    /** True when a body composition reading older than the latest exists. */
    public boolean isExistPastDatas() { return getPreviousData(6) != null; }

    /** Sorts in place by time (dateTimeStamp, else date and time), oldest first when ascending; returns the list. */
    public static ArrayList<Lifetrack_infobean> sortDate(ArrayList<Lifetrack_infobean> list, boolean ascending) {
        Comparator<Lifetrack_infobean> c = Comparator.comparingLong(MeasuDataManager::timeOf);
        Collections.sort(list, ascending ? c : c.reversed());
        return list;
    }

    private static long timeOf(Lifetrack_infobean b) {
        try {
            return Long.parseLong(b.getDateTimeStamp().trim());
        } catch (RuntimeException e) {
            try {
                String time = b.getTime() == null ? "00:00" : b.getTime();
                return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(b.getDate() + " " + time).getTime();
            } catch (ParseException | RuntimeException e2) {
                return Long.MIN_VALUE;
            }
        }
    }
}
