/*
 * Draws the weight chart for the week that holds the displayed reading. changeGraphDatas clears
 * the old points, keys each reading by its timestamp cut to the hour, picks the reading to show
 * (the selected one, else the latest) and redraws. When a current date is set, drawChart lays a
 * Sunday-to-Saturday date axis with weekday labels, adds the series through chartAddValues and
 * fits the y axis to the plotted values. An empty list, or a reading fixWeightScaleValue rejects,
 * shows the error state instead.
 */
package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DateFrequency;
import com.shinobicontrols.charts.DateRange;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADWeightChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/**
 * Weight chart for one week (Sunday to Saturday): readings are keyed by hour, the x axis is
 * labelled by weekday. The weekly page of WeightScalePagerActivity, made like BcaShinobiChartWeekly.
 */
public class WeightScaleShinobiChartWeekly extends ADWeightChartFragment {
    public static String FRAGMENT_TAG = "WeightScaleShinobiChartWeekly";

    public static WeightScaleShinobiChartWeekly newInstance() {
        return new WeightScaleShinobiChartWeekly();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weight_scale_shinobi_weekly, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart view is handed to the base class before the first draw.
        initShinobiChart((ChartView) getActivity().findViewById(R.id.weekly_chart));
        drawChart();
    }

    @Override
    public void changeGraphDatas(ArrayList<Lifetrack_infobean> datas, Lifetrack_infobean selData) {
        // Earlier points are cleared first, so none stay on the chart, the error path below
        // included.
        cleanPointDatas();
        // With mCurrentDate null, drawChart stops after emptying the chart, so no axes or series
        // are drawn.
        if (datas == null || datas.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;
            setErrorCase();
            drawChart();
            return;
        }
        // After the ascending sort the last element is the latest reading. It is shown when
        // selData is null or not in the list.
        collectionSortDatatime(datas);
        int index = selData == null ? -1 : datas.indexOf(selData);
        Lifetrack_infobean displayData = datas.get(index != -1 ? index : datas.size() - 1);
        for (Lifetrack_infobean data : datas) {
            // Readings in the same hour share a key and end up in one list; readings at 08:05 and
            // 08:40 both key to 08:00 of that day.
            String key = String.valueOf(fixTimeValue(Long.valueOf(data.getDateTimeStamp())));
            Lifetrack_infobean value = fixWeightScaleValue(data);
            // One rejected reading turns the whole week into the error state.
            if (value == null) {
                mCurrentDate = null;
                mCurrentTime = null;
                setErrorCase();
                drawChart();
                return;
            }
            putCrosshairPositionMap(key, value);
        }
        // drawChart reads mCurrentDate, so it runs after the displayed reading is set.
        setDisplayData(displayData);
        drawChart();
    }

    /** Truncates to the hour. */
    @Override
    protected long fixTimeValue(long time) {
        // getCalendar returns a cleared calendar. Setting the millis, then clearing minute, second
        // and millisecond, leaves the start of the hour: 08:47:12.345 becomes 08:00:00.000.
        Calendar cal = getCalendar();
        cal.setTimeInMillis(time);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    @Override
    protected void drawChart() {
        super.drawChart();
        ShinobiChart chart = getShinobiChart();
        if (!isAdded() || chart == null || mCurrentDate == null) {
            return;
        }
        // Only a three-part yyyy-MM-dd date gets an x axis; any other shape adds just the values
        // and the y axis.
        String[] dates = mCurrentDate.split("-");
        if (dates.length == 3) {
            int year = Integer.valueOf(dates[0]);
            int month = Integer.valueOf(dates[1]);
            int day = Integer.valueOf(dates[2]);
            // From the Sunday of the week to the next Sunday minus 1 ms; the view opens a day earlier.
            Calendar cal = getCalender(year, month, day);
            // DAY_OF_WEEK is 1 for Sunday, so adding 1 minus it steps back to that week's Sunday;
            // a Wednesday (4) goes back 3 days.
            cal.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_WEEK));
            Date from = cal.getTime();
            cal.add(Calendar.WEEK_OF_YEAR, 1);
            // Next Sunday 00:00 minus 1 ms is Saturday 23:59:59.999, which keeps the range inside
            // one week.
            cal.add(Calendar.MILLISECOND, -1);
            Date to = cal.getTime();
            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(from, to));
            cal.setTime(from);
            // The shown range starts one day before the Sunday, while the default range stays
            // Sunday to Saturday.
            cal.add(Calendar.DAY_OF_MONTH, -1);
            xAxis.requestCurrentDisplayedRange(cal.getTime(), to);
            xAxis.setMajorTickFrequency(new DateFrequency(1, DateFrequency.Denomination.DAYS));
            // "E" gives the short weekday name in the device locale, one label per day tick.
            xAxis.setLabelFormat(new SimpleDateFormat("E", Locale.getDefault()));
            chart.addXAxis(xAxis);
        }
        chartAddValues(chart);
        // Same y range as the daily and monthly weight charts: the values padded by 1.75 times their spread.
        double max = 0;
        double min = 310;
        for (Series series : chart.getSeries()) {
            DataAdapter da = series.getDataAdapter();
            for (int i = 0; i < da.size(); i++) {
                // The y value is cast to Float, so every series must hold Float y values.
                float value = (Float) da.get(i).getY();
                max = Math.max(max, value);
                min = Math.min(min, value);
            }
        }
        if (max < min) {
            min = max;
        }

        // Values 60 to 64 give a spread of 4 and a padding of 7, so the range is 53 to 71. A
        // single value of 60 gives padding 60*1.75-60 = 45, so the range is 15 to 105. The bottom
        // is never below 0.
        double add = max == min ? max * 1.75 - min : (max - min) * 1.75;
        max = Math.ceil(max + add);
        min = Math.max(0, Math.floor(min - add));
        // Both ends are zero only when there are no points or every value is 0; the range then
        // becomes 0 to 310.
        if (min == 0 && max == 0) {
            max = 310;
        }
        NumberAxis axis = getAxis();
        axis.setDefaultRange(new NumberRange(min, max));
        chart.addYAxis(axis);
        chart.redrawChart();
    }
}
