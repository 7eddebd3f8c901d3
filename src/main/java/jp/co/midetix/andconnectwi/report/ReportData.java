/*
 * Sorts one day's blood-pressure readings into a morning list (03:00–11:59) and an afternoon list
 * (12:00 through 02:59 of the next calendar day). It also tracks the latest reading time for each
 * half and for the whole day. addData places each reading by its "HH:mm" time. The AM and PM
 * averages are computed from those lists on first request and then cached. The static helpers
 * share a 3-hour day boundary: adjustTimeStamp shifts a time back 3 hours, so generateDateKey and
 * day comparisons treat 00:00–02:59 as part of the previous day.
 */
package jp.co.midetix.andconnectwi.report;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import jp.co.midetix.andconnectwi.BloodPressureShinobiChartMonthly;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/**
 * 1日分の血圧データを午前・午後に分けて保持するデータクラス.
 */
public class ReportData implements Cloneable {

    /**
     * Values are seconds since midnight. PM_MAX goes past 24 hours so that 00:00–02:59, which
     * isPmData moves forward by 23h59m, still falls inside the afternoon range.
     */
    private static final long TIME_RANGE_AM_MIN = TimeUnit.HOURS.toSeconds(3) + TimeUnit.MINUTES.toSeconds(0);
    private static final long TIME_RANGE_AM_MAX = TimeUnit.HOURS.toSeconds(11) + TimeUnit.MINUTES.toSeconds(59);
    private static final long TIME_RANGE_PM_MIN = TimeUnit.HOURS.toSeconds(12) + TimeUnit.MINUTES.toSeconds(0);
    private static final long TIME_RANGE_PM_MAX = TimeUnit.HOURS.toSeconds(26) + TimeUnit.MINUTES.toSeconds(59);

    /**
     * This is minus 10800 seconds (three hours); adjustTimeStamp applies it in milliseconds.
     */
    private static final long TIME_ADJUST = TIME_RANGE_AM_MIN * -1;

    /**
     * 午前のデータ一覧.<br>
     */
    private final ArrayList<Lifetrack_infobean> amDataList = new ArrayList<>();
    /**
     * 午後のデータ一覧.<br>
     */
    private final ArrayList<Lifetrack_infobean> pmDataList = new ArrayList<>();

    private long timeStampAm = 0;
    private long timeStampPm = 0;

    /**
     * 追加されたデータの最新時刻 (1970/01/01 00:00:00 UTC からの経過時間を millisecond で示した値).
     */
    public long timeStamp = 0;

    /**
     * Filled on the first getter call and never reset, so readings added after that call do not
     * change a returned average.
     */
    private Lifetrack_infobean amAverageData;
    private Lifetrack_infobean pmAverageData;

    @Override
    public ReportData clone() {
        // Object.clone copies fields shallowly, so the clone shares the same data lists and cached
        // averages with this instance.
        ReportData result = null;
        try {
            result = (ReportData) super.clone();
        } catch (CloneNotSupportedException e) {
            // 発生しない
            result = new ReportData();
        }

        return result;
    }

    public void addData(Lifetrack_infobean data) {
        String[] splitTime = TextUtils.split(data.getTime(), ":");
        // A time that does not split into exactly two parts is dropped without touching any list
        // or timestamp; non-numeric parts make Integer.valueOf throw NumberFormatException.
        if (splitTime.length != 2) {
            return;
        }

        int hour = Integer.valueOf(splitTime[0]);
        int minute = Integer.valueOf(splitTime[1]);

        long stamp = 0;
        if (isAmData(hour, minute)) {
            amDataList.add(data);
            stamp = lifetrack_infobeanToUnixTime(data);
            timeStampAm = Math.max(timeStampAm, stamp);
        } else if (isPmData(hour, minute)) {
            pmDataList.add(data);
            stamp = lifetrack_infobeanToUnixTime(data);
            timeStampPm = Math.max(timeStampPm, stamp);
        }

        // stamp stays 0 when the time is in neither range, so max leaves timeStamp unchanged.
        timeStamp = Math.max(timeStamp, stamp);
    }

    public boolean hasAmDatas() {
        return !amDataList.isEmpty();
    }

    public boolean hasPmDatas() {
        return !pmDataList.isEmpty();
    }

    public Lifetrack_infobean getAmAverageData() {
        if (amAverageData == null) {
            amAverageData = loadBloodPressureAverageDataFromList(timeStampAm, amDataList);
        }

        return amAverageData;
    }

    public Lifetrack_infobean getPmAverageData() {
        if (pmAverageData == null) {
            pmAverageData = loadBloodPressureAverageDataFromList(timeStampPm, pmDataList);
        }
        return pmAverageData;
    }

    public Lifetrack_infobean loadBloodPressureAverageDataFromList(long timeStamp, ArrayList<Lifetrack_infobean> list) {
        // Delegates to calculationAverage, passing the half's latest reading time as a decimal
        // string together with that half's list.
        return BloodPressureShinobiChartMonthly.calculationAverage(String.valueOf(timeStamp), list);
    }

    public static boolean isAmData(long hour, long minute) {
        long targetTimeStamp = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute);
        return TIME_RANGE_AM_MIN <= targetTimeStamp && targetTimeStamp <= TIME_RANGE_AM_MAX;
    }

    public static boolean isPmData(long hour, long minute) {
        long targetTimeStamp = TimeUnit.HOURS.toSeconds(hour) + TimeUnit.MINUTES.toSeconds(minute);
        if (targetTimeStamp - TIME_RANGE_AM_MIN < 0) {
            // Times before 03:00 are moved forward by 23h59m (86340 s). For example, 01:30 is 5400
            // s and becomes 91740 s, which lies within 43200..97140, so it counts as PM of the
            // previous day.
            targetTimeStamp += TimeUnit.HOURS.toSeconds(23) + TimeUnit.MINUTES.toSeconds(59);
        }

        return TIME_RANGE_PM_MIN <= targetTimeStamp && targetTimeStamp <= TIME_RANGE_PM_MAX;
    }

    /**
     * 午前の始まりの時刻(03:00)が日付の区切りになるよう, 渡されたタイムスタンプをずらして返す.
     *
     * @param src ミリ秒単位のタイムスタンプ.
     * @return 補正したタイムスタンプ(ミリ秒).
     */
    public static long adjustTimeStamp(long src) {
        return src + TimeUnit.SECONDS.toMillis(TIME_ADJUST);
    }

    /**
     * date key (yyyy-MM-dd) を計算して返す.<br>
     *
     * @param timeStamp タイムスタンプ(ミリ秒).
     * @return date key (yyyy-MM-dd).
     */
    public static String generateDateKey(long timeStamp) {
        // 時間からDateを取得
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // Shifting back 3 hours first makes 00:00–02:59 produce the previous day's key, so 01:00
        // on day 10 yields day 9's key; the default time zone is used.
        calendar.setTimeInMillis(adjustTimeStamp(timeStamp));

        StringBuilder sb = new StringBuilder();
        // Each part is padded to at least two digits; Calendar months are zero-based, hence the
        // +1.
        sb.append(String.format("%02d", calendar.get(Calendar.YEAR))).append("-").append(String.format("%02d", calendar.get(Calendar.MONTH) + 1)).append("-")
                .append(String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)));

        return sb.toString();
    }

    /**
     * ライフデータの値からUnix時間(ms)を返す.
     *
     * @param lifeData ライフデータの値
     * @return Unix時間
     */
    public static long lifetrack_infobeanToUnixTime(Lifetrack_infobean lifeData) {
        // Returns 0 for null data, an empty date or time, or a date/time that does not split into
        // 3 and 2 parts; non-numeric parts still throw NumberFormatException.
        if (lifeData == null) {
            return 0;
        }

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        // clear() zeroes seconds and milliseconds, so the result is exact to the minute and equal
        // date/time strings always give equal values, which makes it usable as a map key.
        calendar.clear();
        String ymdString = lifeData.getDate();
        String hwString = lifeData.getTime();
        if (TextUtils.isEmpty(ymdString) || TextUtils.isEmpty(hwString)) {
            // データが存在しないので時間を作れない
            return 0;
        }
        String[] splitYMD = lifeData.getDate().split("-");
        String[] splitHW = lifeData.getTime().split(":");
        if ((splitYMD.length == 3) && (splitHW.length == 2)) {
            calendar.set(Calendar.YEAR, Integer.valueOf(splitYMD[0]));
            // The -1 converts the 1-based month text to Calendar's zero-based month, so "03"
            // becomes 2.
            calendar.set(Calendar.MONTH, (Integer.valueOf(splitYMD[1]) - 1));
            calendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(splitYMD[2]));

            calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(splitHW[0]));
            calendar.set(Calendar.MINUTE, Integer.valueOf(splitHW[1]));

            return calendar.getTimeInMillis();
        }
        return 0;
    }
}
