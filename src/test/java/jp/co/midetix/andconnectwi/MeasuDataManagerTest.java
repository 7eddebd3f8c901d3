/*
 * Checks MeasuDataManager, the application's cache of measurements. The sync test stores blood
 * pressure rows for the signed-in user and for the guest, then syncs kind 1. It checks that a
 * refresh broadcast is sent and that only the user's rows are loaded, oldest first, and it checks
 * index and previous-reading lookups. The sort test checks both directions of sortDate.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MeasuDataManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Lifetrack_infobean bp(long stamp, String sys) {
        Lifetrack_infobean b = new Lifetrack_infobean();
        // The stamp is also the date's day digit, so stamps 1 to 9 give valid dates that sort the
        // same way as the timestamps.
        b.setDate("2024-03-0" + stamp);
        b.setTime("08:00");
        b.setDateTimeStamp(String.valueOf(stamp));
        b.setDeviceId("manual");
        b.setSystolic(sys);
        return b;
    }

    @Test
    public void syncReloadsTheSignedInUsersKindAndBroadcastsTheRefresh() {
        app.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Hanako").commit();
        MeasuDataManager manager = ((AndMedical_App_Global) app).getMeasuDataManager();
        assertEquals(0, manager.getCountList(1));
        final List<String> got = new ArrayList<>();
        // Records each refresh action; since Android 13 a receiver registered at run time needs an
        // export flag.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got.add(i.getAction());
            }
        }, new IntentFilter("com.andmedical.action_bp_data_update"), Context.RECEIVER_NOT_EXPORTED);

        new DataBase(app, "Hanako").bpEntry(new ArrayList<>(Arrays.asList(bp(3, "130"), bp(1, "110"), bp(2, "120"))));
        // The guest's row must not appear in Hanako's list, which is why three rows are expected,
        // not four.
        new DataBase(app).bpEntry(new ArrayList<>(Arrays.asList(bp(4, "140")))); // the guest's: not Hanako's
        manager.syncMeasudata(1, true);
        // The broadcast is delivered only when the main looper runs.
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("com.andmedical.action_bp_data_update"), got);
        List<Lifetrack_infobean> list = manager.getBpDataList();
        assertEquals(3, list.size());
        // Rows stored out of order come back ascending by timestamp, so 110 is first.
        assertEquals("110", list.get(0).getSystolic());
        // A clone of the newest row is found at index 2, so the lookup matches by value, not by
        // the same object.
        assertEquals(2, manager.getCurrentIndex(list.get(2).makeClone(), 1));
        assertEquals("120", manager.getPreviousData(1).getSystolic());
        assertNull(manager.getPreviousData(6));
    }

    @Test
    public void sortDateOrdersByTimeBothWays() {
        ArrayList<Lifetrack_infobean> l = new ArrayList<>(Arrays.asList(bp(2, "b"), bp(3, "c"), bp(1, "a")));
        // false sorts newest first and the sorted list is returned.
        assertEquals("c", MeasuDataManager.sortDate(l, false).get(0).getSystolic());
        MeasuDataManager.sortDate(l, true);
        assertEquals("a", l.get(0).getSystolic());
        // The list was sorted in place, and a fresh reading with the same fields counts as equal
        // to the stored one.
        assertTrue(l.get(2).equals(bp(3, "c")));
    }
}
