/*
 * Checks the bar colour that the mmHg and kPa JNC table items choose for systolic and diastolic
 * pairs placed on each side of the band limits.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** JNC classification of a reading: red at or above hypertension, yellow prehypertension, green normal. */
public class JncTableItemTest {
    @Test
    public void mmHgBands() {
        JncMmhgTableItem t = new JncMmhgTableItem();
        assertEquals(BaseTableItem.TYPE_BAR_RED, t.getJncBarType((byte) 0, 140, 70));
        // Either value alone can raise the band: diastolic 90 gives red beside systolic 118, and
        // diastolic 80 gives yellow beside systolic 110.
        assertEquals(BaseTableItem.TYPE_BAR_RED, t.getJncBarType((byte) 0, 118, 90));
        assertEquals(BaseTableItem.TYPE_BAR_YELLOW, t.getJncBarType((byte) 0, 120, 70));
        assertEquals(BaseTableItem.TYPE_BAR_YELLOW, t.getJncBarType((byte) 0, 110, 80));
        assertEquals(BaseTableItem.TYPE_BAR_GREEN, t.getJncBarType((byte) 0, 119, 79));
    }

    @Test
    public void kPaBands() {
        JncKpaTableItem t = new JncKpaTableItem();
        assertEquals(BaseTableItem.TYPE_BAR_RED, t.getJncBarType((byte) 1, 17.0f, 12.0f));
        assertEquals(BaseTableItem.TYPE_BAR_YELLOW, t.getJncBarType((byte) 1, 16.0f, 9.0f));
        assertEquals(BaseTableItem.TYPE_BAR_YELLOW, t.getJncBarType((byte) 1, 15.0f, 10.6f));
        // 15.9 and 10.5 sit just below the yellow cases 16.0 and 10.6, so these cases bracket the
        // kPa yellow limits.
        assertEquals(BaseTableItem.TYPE_BAR_GREEN, t.getJncBarType((byte) 1, 15.9f, 10.5f));
    }
}
