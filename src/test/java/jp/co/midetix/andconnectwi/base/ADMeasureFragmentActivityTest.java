/*
 * Checks how the measurement screen groups stored blood pressure readings into day, week and month
 * keys and steps between them, and how its report data splits readings into report days. Readings
 * are written through the bp and store helpers before the activity is built, and setup alone is
 * enough to make them visible.
 */
package jp.co.midetix.andconnectwi.base;

import static jp.co.midetix.andconnectwi.BloodPressurePagerActivityTest.bp;
import static jp.co.midetix.andconnectwi.BloodPressurePagerActivityTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.co.midetix.andconnectwi.BloodPressurePagerActivity;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.report.ReportData;

@RunWith(RobolectricTestRunner.class)
public class ADMeasureFragmentActivityTest {

    @Test
    public void groupsReadingsByDayWeekAndMonthAndStopsAtTheEnds() throws Exception {
        // This reading's date cannot be parsed, so it must drop out of every grouping: no day key
        // carries it, and the 2026-11-29 week holds three readings, not four.
        Lifetrack_infobean undated = bp("2026-12-06", "07:00", "124", "80", "60", "0");
        undated.setDate("not a date");
        store(bp("2026-11-28", "09:00", "120", "80", "60", "0"), // Saturday
                bp("2026-11-29", "09:00", "121", "80", "60", "0"), // Sunday
                bp("2026-12-05", "23:59", "122", "80", "60", "0"),
                bp("2026-12-05", "07:00", "123", "80", "60", "0"), undated);
        ADMeasureFragmentActivity a = Robolectric.buildActivity(BloodPressurePagerActivity.class).setup().get();

        // Codes 101, 102 and 103 select day, week and month grouping, as the keys asserted after
        // each call show.
        a.changeGraphType(101);
        assertEquals(Arrays.asList("2026-11-28", "2026-11-29", "2026-12-05"), a.getSortDateKeys(a.getSelectedDataMap()));
        // Within a day, readings are ordered by time: the 23:59 reading is stored first, yet 07:00
        // comes back at index 0.
        assertEquals("07:00", a.getSelectedDataMap().get("2026-12-05").get(0).getTime());
        a.changeGraphType(102);
        // Week keys name the Sunday the week starts on: Saturday 2026-11-28 falls in the week of
        // 2026-11-22, while Sunday 2026-11-29 and both 2026-12-05 readings share the 2026-11-29
        // key.
        assertEquals(Arrays.asList("2026-11-22", "2026-11-29"), a.getSortDateKeys(a.getSelectedDataMap()));
        assertEquals(3, a.getSelectedDataMap().get("2026-11-29").size());
        a.changeGraphType(103);
        assertEquals(Arrays.asList("2026-11", "2026-12"), a.getSortDateKeys(a.getSelectedDataMap()));

        // With two month keys, each argument moves one way. The first false is refused at an end,
        // true steps to the other key, a second true is refused there, and false steps back. A
        // refused step returns false.
        assertFalse(a.setNextDisplayKey(false));
        assertTrue(a.setNextDisplayKey(true));
        assertFalse(a.setNextDisplayKey(true));
        assertTrue(a.setNextDisplayKey(false));
    }

    @Test
    public void reportDaysStartAtThreeInTheMorning() throws Exception {
        // A report day runs from 03:00 to 03:00. The 20:15 and 02:59 readings share the first
        // day's evening half, averaging (145 + 135) / 2 = 140, while 03:00 opens the second day's
        // morning half.
        store(bp("2026-12-09", "20:15", "145", "92", "72", "0"),
                bp("2026-12-10", "02:59", "135", "85", "70", "0"),
                bp("2026-12-10", "03:00", "125", "80", "68", "0"));
        ADMeasureFragmentActivity a = Robolectric.buildActivity(BloodPressurePagerActivity.class).setup().get();
        ReportData first = a.reportDataManager.getReportDataList().get(0), second = a.reportDataManager.getReportDataList().get(1);
        assertEquals(2, a.reportDataManager.getReportDataList().size());
        assertFalse(first.hasAmDatas());
        assertEquals("140", first.getPmAverageData().getSystolic());
        assertEquals("125", second.getAmAverageData().getSystolic());
        assertFalse(second.hasPmDatas());
    }
}
