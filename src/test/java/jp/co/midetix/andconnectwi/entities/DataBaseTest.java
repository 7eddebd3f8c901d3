/*
 * Exercises DataBase through the Robolectric application context. For each reading kind it covers
 * insertion, read-back order, replacement of a repeated reading and deletion. Further tests cover
 * the unsynced weight queue, the separation of guest and per-user databases, profile and settings
 * rows, group size limits and day-wise replacement of UW-204 activity rows. Readings come from the
 * reading helper, and the kind helper runs one table at a time through method references.
 */
package jp.co.midetix.andconnectwi.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Sets the value field of every kind to the same string, so one bean fits any table and the
     * value getter handed to kind finds it.
     */
    static Lifetrack_infobean reading(String date, String time, long stamp, String value) {
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(date);
        b.setTime(time);
        b.setDateTimeStamp(String.valueOf(stamp));
        b.setDeviceId("manual");
        b.setIsSynced("no");
        b.setWeight(value);
        b.setSystolic(value);
        b.setThermometerValue(value);
        b.setGlucoseValue(value);
        b.setSteps(value);
        return b;
    }

    /**
     * Runs one table through a fixed script, given that table's insert, read-all, key getter,
     * delete and value getter. Several calls share one DataBase, yet each expects exactly two rows
     * after inserting, so the rows left by earlier kinds must sit in other tables.
     */
    private static <T> void kind(DataBase db, BiConsumer<DataBase, ArrayList<Lifetrack_infobean>> insert,
                                 Function<DataBase, List<Lifetrack_infobean>> all, ToIntFunction<Lifetrack_infobean> key,
                                 BiConsumer<DataBase, Integer> delete, Function<Lifetrack_infobean, String> value) {
        // The readings go in newest first, so the order read back below proves sorting by date and
        // not by insertion.
        ArrayList<Lifetrack_infobean> in = new ArrayList<>(Arrays.asList(
                reading("2024-03-02", "08:00", 1709366400000L, "2"), reading("2024-03-01", "08:00", 1709280000000L, "1")));
        insert.accept(db, in);
        insert.accept(db, new ArrayList<>(in.subList(0, 1))); // same reading again replaces it
        List<Lifetrack_infobean> out = all.apply(db);
        // Two rows, not three: re-inserting the 2024-03-02 reading replaced it.
        assertEquals(2, out.size());
        assertEquals("1", value.apply(out.get(0)));
        assertEquals("2024-03-02", out.get(1).getDate());
        // Deleting by the key of the first row, the 2024-03-01 reading, leaves only the one with
        // value 2.
        delete.accept(db, key.applyAsInt(out.get(0)));
        out = all.apply(db);
        assertEquals(1, out.size());
        assertEquals("2", value.apply(out.get(0)));
    }

    @Test
    public void readingsOfEveryKindComeBackInDateOrderAndDelete() {
        DataBase db = new DataBase(ctx, "Taro");
        kind(db, DataBase::weighttrackentry, DataBase::getAllWeightDetails, Lifetrack_infobean::getKeyidweight, DataBase::deleteweightscaleRow, Lifetrack_infobean::getWeight);
        kind(db, DataBase::bpEntry, DataBase::getbpDetails, Lifetrack_infobean::getKeyidbp, DataBase::deletebloodpressureRow, Lifetrack_infobean::getSystolic);
        kind(db, DataBase::entryThermometerInfo, DataBase::getAllThermometerDetails, Lifetrack_infobean::getThermometerKeyId, DataBase::deleteThermometerInfoRow, Lifetrack_infobean::getThermometerValue);
        kind(db, DataBase::entryGlucoseInfo, DataBase::getAllGlucoseDetails, Lifetrack_infobean::getGlucoseKeyId, DataBase::deleteGlucoseInfoRow, Lifetrack_infobean::getGlucoseValue);
        // The activity table is deleted by date instead of by key; removing 2024-03-01 leaves the
        // same single row a key delete would.
        kind(db, DataBase::lifetrackentry, DataBase::getAllActivityDetails, Lifetrack_infobean::getKeyidLifeTrack,
                (d, id) -> d.deleteLifeTracForDate("2024-03-01"), Lifetrack_infobean::getSteps);
        // Clears the weight table, which still holds the row left by the first kind call.
        db.deleteAllWeightReading();
        assertTrue(db.getAllWeightDetails().isEmpty());
    }

    @Test
    public void unsyncedQueueKeepsTheSyncFlag() {
        DataBase db = new DataBase(ctx, "Taro");
        Lifetrack_infobean sent = reading("2024-03-01", "08:00", 1L, "60"), kept = reading("2024-03-02", "08:00", 2L, "61");
        sent.setIsSynced("yes");
        // Each bean's own isSynced value is stored, so only the reading flagged no comes back from
        // the no query.
        db.weightTrackEntryUnsynced(new ArrayList<>(Arrays.asList(sent, kept)));
        List<Lifetrack_infobean> unsent = db.getUnSyncWeightDetails("no");
        assertEquals(1, unsent.size());
        assertEquals("61", unsent.get(0).getWeight());
    }

    @Test
    public void guestAndUserDatabasesAreApartAndProfilesKeepColumnOrder() {
        // The one-argument constructor opens the guest database and the two-argument one a
        // database for the named user. A blood pressure reading written to the guest is not seen
        // by Taro's.
        DataBase guest = new DataBase(ctx), taro = new DataBase(ctx, "Taro");
        guest.bpEntry(new ArrayList<>(Arrays.asList(reading("2024-03-01", "08:00", 1L, "120"))));
        assertEquals(1, guest.getbpDetails().size());
        assertTrue(taro.getbpDetails().isEmpty());

        RegistrationInfoBean u = new RegistrationInfoBean();
        u.setUserName("Taro");
        u.setUserLastname("Yamada");
        u.setUserEmail("taro@example.com");
        u.setUserPassword("Secret12");
        taro.registerEntry(u);
        try (Cursor c = taro.getAllEntries()) {
            assertTrue(c.moveToFirst());
            // Columns 1, 3 and 4 of the profile row must hold first name, email and password,
            // which pins the column order of the profile table.
            assertEquals(Arrays.asList("Taro", "taro@example.com", "Secret12"), Arrays.asList(c.getString(1), c.getString(3), c.getString(4)));
        }
        // The profile exists only in Taro's database, so the guest lookup for the same address
        // returns null.
        assertNull(guest.getUserDetailAccount("taro@example.com"));
        // The bp flag set through the manual-entry update is read back per address and kind.
        taro.updateRegisterInfoforManualEntry(taro.getUserDetailAccount("taro@example.com"), "yes", "bp");
        assertEquals("yes", taro.getUserManualEntryInfo("taro@example.com", "bp").getbpEnable());
        // The guest glucose update accepts a null bean and sets the unit, while Taro's database
        // keeps a null unit, so these settings are separate too.
        guest.updateGuestInfoWithGlucose(null, "mmol/L", "yes");
        assertEquals("mmol/L", guest.getGuestGlucoseInfo().getGlucoseUnit());
        assertNull(taro.getUserGlucoseInfo("taro@example.com").getGlucoseUnit());
    }

    @Test
    public void aGroupHoldsAtMostThreeAccounts() {
        // Group membership is kept in the database opened under the name Allaccount.db.
        DataBase all = new DataBase(ctx, "Allaccount.db");
        // An address in no group gives an empty string, not null.
        assertEquals("", all.getGroupbyuser("a@example.com"));
        for (String n : new String[]{"a", "b", "c", "d"}) {
            // Four accounts go into one group; the fourth, d, is not stored.
            all.GroupEntry("grpa@example.com", n, "X", n + "@example.com", "pw" + n, 170, "cm", "MALE", 0L, "UTC");
        }
        List<GroupInfoBean> members = all.getUserbyGroup("grpa@example.com");
        assertEquals(3, members.size());
        // Members come back in the order they were added, so index 2 is c with password pwc.
        assertEquals("pwc", members.get(2).getPassword());
        assertEquals("grpa@example.com", all.getGroupbyuser("b@example.com"));
        assertEquals("", all.getGroupbyuser("d@example.com"));
    }

    @Test
    public void uw204DaysReadAgainReplaceTheStoredDay() {
        DataBase db = new DataBase(ctx, "Taro");
        // With no UW-204 rows there is no latest date, and null comes back.
        assertNull(db.uw204LatestDate());
        Lifetrack_infobean d1 = reading("2024-03-01", "23:59", 10L, "100"), d2 = reading("2024-03-02", "09:00", 20L, "50");
        d1.setDeviceId("UW-204");
        d2.setDeviceId("UW-204");
        db.uw204Entry(new ArrayList<>(Arrays.asList(d1, d2)));
        Lifetrack_infobean again = d2.makeClone();
        again.setTime("18:00");
        again.setDateTimeStamp("30");
        again.setSteps("900");
        // The second read of 2024-03-02 carries another time, stamp and step count. It replaces
        // that day's row instead of adding one, so two rows remain and the later one shows 900
        // steps.
        db.uw204Entry(new ArrayList<>(Arrays.asList(again)));
        List<Lifetrack_infobean> all = db.getAllActivityDetails();
        assertEquals(2, all.size());
        assertEquals("900", all.get(1).getSteps());
        assertEquals("2024-03-02", db.uw204LatestDate());
    }
}
