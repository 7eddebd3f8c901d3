/*
 * Checks that rows the device library stores as unsent can be taken out through the provider
 * helper as bundles, and only once. Two unsent measurement rows are written with the library's
 * database manager, which reports completion through a callback. After that callback, the helper
 * must report that data is waiting and hand back both rows with their fields. A second call must
 * return nothing, and the helper must then report that nothing is waiting.
 */
package jp.co.midetix.andconnectwi.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.co.midetix.cooldevicelibrary.data.database.CdlDatabaseManager;
import jp.co.midetix.cooldevicelibrary.data.database.item.BaseItem;
import jp.co.midetix.cooldevicelibrary.data.database.item.MeasurementResultItem;
import jp.co.midetix.cooldevicelibrary.standin.BpMonitorStandIn;

@RunWith(RobolectricTestRunner.class)
public class MedicalContentProviderHelperTest {
    @Test
    public void getResultDataReturnsTheLibrarysUnsentResultsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // This is a one-element array so the anonymous callback can set the flag that the wait
        // below reads.
        boolean[] done = {false};
        CdlDatabaseManager manager = new CdlDatabaseManager(context, new CdlDatabaseManager.CdlDatabaseManagerCallback() {
            public void onInsertComplete(CdlDatabaseManager m, String t, long id) { }
            // Only the bulk-insert callback matters here, because bulkReplaceMeasurementResult is
            // the only write used.
            public void onBulkInsertComplete(CdlDatabaseManager m, String t, List<Long> ids) { done[0] = true; }
            public void onUpdateComplete(CdlDatabaseManager m, String t) { }
            public void onBulkUpdateComplete(CdlDatabaseManager m, String t) { }
            public void onDeleteComplete(CdlDatabaseManager m, String t) { }
            public void onSelectComplete(CdlDatabaseManager m, String t, ArrayList<BaseItem> list) { }
        });
        ArrayList<BaseItem> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            MeasurementResultItem item = new MeasurementResultItem();
            item.setDeviceName("UB-525BLE");
            item.setUserMailAddress("hanako@example.com");
            // Row i gets 120 + i in its middle byte and measurement time 1000 + i, so the first
            // returned bundle can be told apart from the second.
            item.setBpmCharacteristicBytes(new byte[]{0, (byte) (120 + i), 0});
            item.setMeasurementTime(1000 + i);
            item.setReceivedTime(2000);
            item.setSentFrag(MeasurementResultItem.FLAG_FALSE);
            rows.add(item);
        }
        manager.bulkReplaceMeasurementResult(rows);
        // The write reports through the callback, so the flag is awaited before anything is read,
        // with 2000 as the limit.
        BpMonitorStandIn.runUntil(() -> done[0], 2000);

        assertTrue(MedicalContentProviderHelper.shouldGetResultData(context));
        ArrayList<Bundle> data = MedicalContentProviderHelper.getResultData(context);
        // The first bundle holds row 0, with byte 120 and time 1000.
        assertEquals(2, data.size());
        assertEquals("hanako@example.com", data.get(0).getString("user_mail_address"));
        assertArrayEquals(new byte[]{0, 120, 0}, data.get(0).getByteArray("bpm_characteristic"));
        assertEquals(1000, data.get(0).getLong("measurement_time"));
        // The bundle carries the sent flag as it was stored, not a value changed by the read.
        assertFalse(data.get(0).getBoolean("sent_flag"));
        // A second read returns no bundles and shouldGetResultData then turns false, so reading
        // consumes the rows.
        assertEquals(0, MedicalContentProviderHelper.getResultData(context).size());
        assertFalse(MedicalContentProviderHelper.shouldGetResultData(context));
    }
}
