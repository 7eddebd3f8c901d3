/*
 * Plots one day of temperature readings on the inherited Shinobi chart and redraws it after the
 * activity is created and after each data change. changeGraphDatas clears earlier points and
 * stores each reading that passes ThermometerUtilites.checkErrData under its timestamp rounded
 * down to a quarter hour. It then picks the reading to display and calls drawChart. drawChart uses
 * mCurrentDate to fix a midnight-to-midnight x-axis, then sizes the y-axis around the plotted
 * values.
 */
package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DateFrequency;
import com.shinobicontrols.charts.DateRange;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADThermometerChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ThermometerUtilites;

public class ThermometerShinobiChartDaily extends ADThermometerChartFragment {

    public static String FRAGMENT_TAG = "ThermometerShinobiChartDaily";

    ArrayList<Integer> dailyData;

    private LineChart mChart;

    /**
     * Holds Integer.MIN_VALUE until onCreateView gives the chart a generated view id.
     */
    private int mLayoutId = Integer.MIN_VALUE;

    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");

    ArrayList<HashMap<String, Float>> temperatureValue ;

    public static ThermometerShinobiChartDaily newInstance() {
        ThermometerShinobiChartDaily fragment = new ThermometerShinobiChartDaily();

        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup.LayoutParams params;

        mLayoutId = View.generateViewId();
        LinearLayout relativeLayout = new LinearLayout(getActivity());
        params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);

        mChart = new LineChart(getActivity());
        mChart.setLayoutParams(params);
        mChart.setId(mLayoutId);
        relativeLayout.addView(mChart);

        return relativeLayout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First draw happens here; drawChart returns early while the fragment is not added or no
        // current date is set.
        drawChart();
    }

    /**
     * 1日のグラフ表示を切り替え
     */
    @Override
    public void changeGraphDatas(ArrayList<Lifetrack_infobean> dayList, Lifetrack_infobean nowItem) {
        // グラフ再描画前にセットのクリア＆クラス変数クリア
        cleanPointDatas();

        Lifetrack_infobean showTempDataBean = null;

        // データがない場合はエラー表示にする
        if (dayList == null || dayList.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;

            setErrorCase();

            drawChart();
            return;
        }

        // 計測時間を表示
        if (nowItem != null) {
            // indexOf matches by equals, so the list's own equal element is shown; if nowItem is
            // absent, the newest valid reading is chosen below.
            int idx = dayList.indexOf(nowItem);
            if (idx != -1) {
                showTempDataBean = dayList.get(idx);
            }
        }

        // 新しい順に
        MeasuDataManager.sortDate(dayList, false);

        // 異常値のチェック
        for (Lifetrack_infobean itemData : dayList) {
            // With the list newest first, the first passing reading wins when nowItem gave none:
            // readings at 08:00, 12:00 and 20:00, where 20:00 fails, give 12:00.
            if (ThermometerUtilites.checkErrData(itemData)) {
                if (showTempDataBean == null) {
                    showTempDataBean = itemData;
                }
            }
        }

        // 昔から新しい順に
        MeasuDataManager.sortDate(dayList, true);

        // グラフにデータをセットしていく
        for (Lifetrack_infobean itemData : dayList) {
            if (ThermometerUtilites.checkErrData(itemData)) {
                // グラフにデータを格納
                long rawTimeValue = Long.valueOf(itemData.getDateTimeStamp());
                // Readings that fall in the same quarter-hour slot end up with the same key in the
                // crosshair map.
                long fixedTimeValue = fixTimeValue(rawTimeValue);
                String timeValue = String.valueOf(fixedTimeValue);
                putCrosshairPositionMap(timeValue, itemData);
            }
        }
        setDisplayData(showTempDataBean);

        drawChart();
    }

    @Override
    protected long fixTimeValue(long timeValue) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(timeValue);

        // Minutes are floored to the start of their quarter hour, so 10:37 becomes 10:30 and 10:14
        // becomes 10:00.
        int minutes = cal.get(Calendar.MINUTE);

        // 00分、15分、30分、45分
        if (minutes < 15) {
            // 00分
            minutes = 0;
        } else if (minutes < 30) {
            // 15分
            minutes = 15;
        } else if (minutes < 45) {
            // 30分
            minutes = 30;
        } else {
            // 45分
            minutes = 45;
        }

        cal.set(Calendar.MINUTE, minutes);

        // Clearing seconds and milliseconds makes every reading in a slot yield exactly the same
        // millisecond value.
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        return cal.getTimeInMillis();
    }



    @Override
    protected void drawChart() {
        super.drawChart();

        if (!isAdded()) {
            return;
        }

        ShinobiChart shinobiChart = getShinobiChart();
        if (shinobiChart == null) {
            return;
        }
        if(mCurrentDate == null){
            Log.d("SN","mCurrentDate = " + mCurrentDate);
            return ;
        }
        // mCurrentDate is read as year-month-day; any other part count skips the x-axis, though
        // values and the y-axis are still set.
        String[] dateArray = mCurrentDate.split("-");
        Log.d("SN","dateArray.length = " + dateArray.length);
        if(dateArray.length == 3){
            int year = Integer.valueOf(dateArray[0]);
            int month = Integer.valueOf(dateArray[1]);
            int day = Integer.valueOf(dateArray[2]);
            Calendar to = getCalender(year, month, day);
            Date start = to.getTime();
            // Adding a day and removing one millisecond makes the range end at 23:59:59.999 of the
            // same day.
            to.add(Calendar.DATE, 1);
            to.add(Calendar.MILLISECOND, -1);
            Date end = to.getTime();
            // X軸の設定
            DateTimeAxis xAxis = getDateTimeAxis();
            // X軸の最初と最後に余白を入れないようにする
            xAxis.setDefaultRange(new DateRange(start, end));

            // x軸の表示開始時間を最初より少し前にする
            Calendar leftDate = getCalender(year, month, day);
            // 10分ずらす
            leftDate.add(Calendar.MINUTE, -10);

            // The visible range starts ten minutes before midnight, so a 00:00 point is not drawn
            // on the left edge.
            xAxis.requestCurrentDisplayedRange(leftDate.getTime(), end);

            // Ticks fall every five hours, labelled by hour without a leading zero: 0, 5, 10, 15,
            // 20.
            xAxis.setMajorTickFrequency(new DateFrequency(5, DateFrequency.Denomination.HOURS));
            xAxis.setLabelFormat(new SimpleDateFormat("H", Locale.getDefault()));
            shinobiChart.addXAxis(xAxis);

        }
        chartAddValues(shinobiChart);
        // y軸の表示設定
        double YMaxVal = YAXIS_MIN_VALUE;
        // Max is seeded with the axis minimum and min with the axis maximum, so the first plotted
        // value replaces both.
        double YMinVal = YAXIS_MAX_VALUE;
        for (Series series : shinobiChart.getSeries()) {
            DataAdapter<?, ?> data = (DataAdapter<?, ?>) series
                    .getDataAdapter();
            for (int j = 0; j < data.size(); j++) {
                // Series added by chartAddValues must hold Float y values, or this cast throws
                // ClassCastException.
                Float yvalue = (Float) data.get(j).getY();

                if (YMaxVal < yvalue) {
                    YMaxVal = yvalue;
                }

                if (YMinVal > yvalue) {
                    YMinVal = yvalue;
                }
            }
        }
        double p;
        // For equal values, p is 0.75 times the value: 36.5 gives p 27.375, so max is ceil(63.875)
        // = 64 and min is floor(9.125) = 9.
        if (YMaxVal == YMinVal) {
            p = (YMaxVal * 1.75) - YMinVal;

            YMaxVal = Math.ceil(YMaxVal + p);
            YMinVal = Math.floor(YMinVal - p);
        } else {
            // Otherwise the padding is 1.75 times the spread: 36.0 and 37.0 give p 1.75, so max is
            // 39 and min is 34.
            p = (YMaxVal - YMinVal) * 1.75;

            YMaxVal = Math.ceil(YMaxVal + p);
            YMinVal = Math.floor(YMinVal - p);
        }

        // Values 1.0 and 5.0 give p 7 and a floor of -6, which is raised to 0 here.
        if (YMinVal < 0) {
            YMinVal = 0;
        }

        // Readings that are all 0 leave both bounds at 0, an empty range, so the upper bound is
        // set to 310.
        if (YMinVal == 0 && YMaxVal == 0) {
            // 負数の考慮なし
            YMaxVal = 310.0;
        }

        NumberAxis yAxis = getAxis();
        // Y軸の最小値、最大値を設定
        yAxis.setDefaultRange(new NumberRange(YMinVal, YMaxVal));
        shinobiChart.addYAxis(yAxis);
        // チャートを再描画する
        shinobiChart.redrawChart();
    }


}
