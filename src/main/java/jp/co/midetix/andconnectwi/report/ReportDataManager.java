/*
 * Holds the current set of ReportData days sorted by latest reading time, plus a lookup from each
 * AM/PM average's time to that average. It also keeps a display window running from about one
 * month back up to the newest reading. updateReportDataList rebuilds all of this and drops the
 * cached in-range list; getReportDataListInRange then refilters lazily, and adaptors are re-fed
 * through fixAdaptorDataParameter. Adaptors are created once per key and given the in-range list
 * at creation. isNeedUpdate reports when the device's time-zone offset has changed since the last
 * rebuild.
 */
package jp.co.midetix.andconnectwi.report;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.report.ReportView.ReportAdaptor;
import jp.co.midetix.andconnectwi.utilities.ADCalendarUtilities;

/**
 * グラフの各要素とデータを保持する. 時刻の昇順にソートして保持する
 */
public class ReportDataManager {
    private final List<ReportData> reportDataList = new ArrayList<>();
    /**
     * Keyed by lifetrack_infobeanToUnixTime of each average, so an average that is null or lacks a
     * date or time maps to key 0. When two averages share the same minute, only the last one put
     * is kept.
     */
    private final HashMap<Long, Lifetrack_infobean> indexMap = new HashMap<>();
    /**
     * Built lazily by getReportDataListInRange and set back to null only by updateReportDataList.
     */
    private List<ReportData> reportDataInTimeRangeList;
    private final HashMap<String, ReportView.ReportAdaptor> adaptorMap = new HashMap<>();

    public DateTimeRange dateTimeRange;
    private TimeZone timeZone;

    /**
     * Orders days ascending by timeStamp and returns 0 on ties; Collections.sort is stable, so
     * tied days keep their input order.
     */
    private Comparator<ReportData> timestampComparator = new Comparator<ReportData>() {
        @Override
        public int compare(ReportData lhs, ReportData rhs) {
            if (lhs.timeStamp > rhs.timeStamp) {
                return 1;
            } else if (lhs.timeStamp < rhs.timeStamp) {
                return -1;
            }

            return 0;
        }
    };

    public <T extends ReportAdaptor> ReportAdaptor createAdaptorIfNeed(String key, Class<T> clazz) {
        // One adaptor per key: later calls with the same key return the existing instance even
        // when clazz differs.
        ReportAdaptor result = adaptorMap.get(key);
        if (result == null) {
            result = createAdaptor(clazz);
            result.setDataList(getReportDataListInRange());
            adaptorMap.put(key, result);
        }

        return result;
    }

    public <T extends ReportAdaptor> ReportAdaptor createAdaptor(Class<T> clazz) {
        ReportAdaptor result = null;
        try {
            // newInstance needs an accessible no-argument constructor; any failure yields an
            // EmptyAdaptor that draws nothing and ignores touches.
            result = clazz.newInstance();
        } catch (Exception e) {
            e.printStackTrace();

            result = new EmptyAdaptor();
        }

        result.setDataList(getReportDataListInRange());
        return result;
    }

    public void clearAdaptorDataList() {
        for (ReportAdaptor adaptor : adaptorMap.values()) {
            // Only notifies the adaptors; each keeps its previously given list until
            // fixAdaptorDataParameter hands it the new one.
            adaptor.onUpdateDataList();
        }
    }

    /**
     * データの集合を時刻の昇順で保持し, 午前・午後の平均値を時刻で引けるようにします.
     * あわせて表示範囲と現在のタイムゾーンを記録します.
     *
     * @param resultList コレクション.
     */
    public void updateReportDataList(Collection<ReportData> resultList) {

        reportDataList.clear();
        indexMap.clear();
        reportDataInTimeRangeList = null;
        dateTimeRange = null;
        timeZone = null;

        clearAdaptorDataList();

        // On empty input, dateTimeRange and timeZone stay null, so the in-range list comes out
        // empty and isNeedUpdate keeps returning true.
        if (resultList.isEmpty()) {
            return;
        }

        // 平均値を時刻で索引付けする
        for (ReportData result : resultList) {
            Lifetrack_infobean bloodPressure = result.getAmAverageData();
            // Both halves are indexed for every day, even a half without readings, and each
            // average is keyed by its own date and time.
            indexMap.put(ReportData.lifetrack_infobeanToUnixTime(bloodPressure), bloodPressure);

            bloodPressure = result.getPmAverageData();
            indexMap.put(ReportData.lifetrack_infobeanToUnixTime(bloodPressure), bloodPressure);
        }

        reportDataList.addAll(resultList);
        Collections.sort(reportDataList, timestampComparator);

        // 最新データの時刻を基準にグラフに表示する時刻範囲を計算
        long maxTimeStamp = reportDataList.get(reportDataList.size() - 1).timeStamp;
        dateTimeRange = getDateTimeRange(maxTimeStamp);

        // 現在のタイムゾーンを記録
        timeZone = TimeZone.getDefault();
        Log.d("SN", "TimeZone: " + timeZone.getDisplayName());
    }

    /**
     * ライフトラックのデータを取得します.
     *
     * @param timestamp timestamp.
     * @return ライフトラックのデータ.
     */
    public Lifetrack_infobean getLifeTrack_infobean(long timestamp) {
        // The argument must equal the average's time in milliseconds as produced by
        // lifetrack_infobeanToUnixTime; any other value returns null.
        return indexMap.get(timestamp);
    }

    /**
     * データリストを返します.
     *
     * @return データリスト.
     */
    public List<ReportData> getReportDataList() {
        return reportDataList;
    }

    /**
     * 表示範囲内のデータリストを返します.<br>
     *
     * @return データリスト
     */
    public List<ReportData> getReportDataListInRange() {
        // The same list instance goes to every caller and adaptor until the next
        // updateReportDataList.
        if (reportDataInTimeRangeList == null) {
            ArrayList<ReportData> resultList = new ArrayList<>();
            for (ReportData v : reportDataList) {
                if (dateTimeRange == null) {
                    continue;
                }

                if (dateTimeRange.contains(v.timeStamp)) {  //< 範囲内のみ表示する
                    resultList.add(v);
                }
            }

            reportDataInTimeRangeList = resultList;
        }

        return reportDataInTimeRangeList;
    }

    /**
     * Adapterのデータを更新します.
     *
     * @param adaptor Adapter.
     */
    public void fixAdaptorDataParameter(ReportAdaptor adaptor) {
        if (adaptor == null) {
            return;
        }

        adaptor.setDataList(getReportDataListInRange());
        adaptor.fixSelectedData();      //< 新しいデータリストに対して選択データを合わせるため #setDataList の後で実行する
    }

    /**
     * 前回の更新時からタイムゾーンのオフセットが変わったかを調べる.
     *
     * @return true:タイムゾーン異なる false:タイムゾーン同じ
     */
    public boolean isNeedUpdate() {
        long now = System.currentTimeMillis();
        TimeZone curZone = TimeZone.getDefault();
        // Compares offsets at the current instant rather than zone IDs, so switching to a zone
        // with the same offset right now does not report a change.
        return (timeZone == null) || timeZone.getOffset(now) != curZone.getOffset(now);
    }

    /**
     * 時刻(ミリ秒)を基準に表示範囲を求める.<br>
     * upper は引数のtimeStampをそのまま使う<br>
     * lower は前月の同じ日の翌日(前月に同じ日がない場合は当月1日)の午前の始まりの時刻<br>
     *
     * @param timeStamp 時刻(ミリ秒)
     * @return 表示範囲
     */
    private DateTimeRange getDateTimeRange(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(timeStamp);

        long lower;
        long upper;

        // 上限は基準時刻そのまま
        upper = calendar.getTimeInMillis();
        timeStamp = ReportData.adjustTimeStamp(timeStamp);

        // 補正前後の差分
        long t = upper - timeStamp;
        calendar.setTimeInMillis(timeStamp);
        ADCalendarUtilities.resetTime(calendar);
        int n = calendar.get(Calendar.DATE);
        int lastDate = n * -1;
        calendar.add(Calendar.DATE, lastDate);      //< 前月の末日へ移動
        lastDate = calendar.get(Calendar.DATE);
        // Example: with the newest reading on day 15, n = 15 and moving back 15 days reaches the
        // previous month's last day, say 30. Since 16 <= 30, adding -14 gives day 16 of the
        // previous month. With n = 31 and a 30-day previous month, 32 > 30, so one day forward
        // gives the 1st of the current month.
        if (1 + n <= lastDate) {
            calendar.add(Calendar.DATE, -lastDate + n + 1);   //< 前月の同じ日の翌日
        } else {
            calendar.add(Calendar.DATE, 1);                   //< 前月に同じ日がない場合は当月1日
        }
        lower = calendar.getTimeInMillis();
        lower = lower + t;

        return new DateTimeRange(lower, upper);
    }

    public static class DateTimeRange {
        public long lower;
        public long upper;

        public DateTimeRange(long lower, long upper) {
            this.lower = lower;
            this.upper = upper;
        }

        public boolean contains(long timeStamp) {
            // Both bounds are inclusive.
            return lower <= timeStamp && timeStamp <= upper;
        }
    }

    /**
     * Fallback used when reflective creation of the requested adaptor class fails.
     */
    public static class EmptyAdaptor extends ReportAdaptor {

        @Override
        public void onUpdateDataList() {
        }

        @Override
        public void onDraw(Context context, Canvas canvas, int width, int height) {
        }

        @Override
        public boolean onTouchEvent(Context context, View view, MotionEvent event) {
            return false;
        }
    }

}
