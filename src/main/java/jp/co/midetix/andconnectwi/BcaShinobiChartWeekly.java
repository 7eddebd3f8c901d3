/*
 * Draws one week of body-composition readings on a Shinobi chart over a Sunday-to-Saturday window.
 * changeGraphDatasType clears the old points and converts each reading with fixBcaValue for the
 * requested type. It stores the results keyed by their hour-truncated timestamp and picks the
 * reading to show, then drawChartBca rebuilds the axes. onActivityCreated binds the chart view
 * before the first draw, which uses the weight type. The x range comes from mCurrentDate and the y
 * range from the plotted values, so values must be on the chart before the y axis is sized.
 */
package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.util.Log;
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
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;

public class BcaShinobiChartWeekly extends ADWeightChartFragment {
    public static String FRAGMENT_TAG = "BcaShinobiChartWeekly";

    public static BcaShinobiChartWeekly newInstance() {
        Log.d("Sim", "calling shinobi chart weekly for bca");
        return new BcaShinobiChartWeekly();
    }

    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Sim", "inflating the weekly fragment for bca");
        return inflater.inflate(R.layout.weight_scale_shinobi_weekly, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initShinobiChart((ChartView) getActivity().findViewById(R.id.weekly_chart));
        drawChartBca(AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT);
    }

    /**
     * Null or empty input clears the current date and time and shows the error state; in both
     * branches the chart is redrawn at the end.
     */
    public void changeGraphDatasType(ArrayList<Lifetrack_infobean> _datas, Lifetrack_infobean in_data, int _type) {
        Lifetrack_infobean maxValueData = null;
        cleanPointDatas();
        if (_datas == null || _datas.isEmpty()) {
            this.mCurrentDate = null;
            this.mCurrentTime = null;
            setErrorCase();
        } else {
            collectionSortDatatime(_datas);
            // The reading to display is in_data when the list contains it (found by indexOf, so by
            // equals), otherwise the last element after sorting.
            if (in_data != null) {
                int index = _datas.indexOf(in_data);
                if (index != -1) {
                    maxValueData = _datas.get(index);
                }
            }
            if (maxValueData == null) {
                maxValueData = _datas.get(_datas.size() - 1);
            }
            for (Lifetrack_infobean data : _datas) {
                // Readings for which fixBcaValue returns null are left off the chart, though
                // maxValueData may still be one of them.
                Lifetrack_infobean fixed = fixBcaValue(data, _type);
                if (fixed != null) {
                    putCrosshairPositionMap(String.valueOf(fixTimeValue(Long.valueOf(data.getDateTimeStamp()).longValue())), fixed);
                }
            }
            setDisplayData(maxValueData);
        }
        drawChartBca(_type);
    }

    /**
     * Rounds a timestamp down to the start of its hour in the calendar from getCalendar, e.g.
     * 10:47:31.250 becomes 10:00:00.000, so readings in the same hour share one key.
     */
    protected long fixTimeValue(long time) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(time);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    protected void drawChartBca(int _type) {
        int i;
        // The base drawChart runs before the attach, chart and date checks, so it runs even when
        // this method returns early.
        super.drawChart();
        ShinobiChart chart = getShinobiChart();
        if (!isAdded()) {
            return;
        }
        if (chart == null) {
            return;
        } else if (this.mCurrentDate != null) {
            String[] dates = this.mCurrentDate.split("-");
            // A date that does not split into three dash-separated parts skips the x axis, but
            // values and the y axis are still added; a non-numeric part makes Integer.valueOf
            // throw NumberFormatException.
            if (dates.length == 3) {
                int year = Integer.valueOf(dates[0]).intValue();
                int month = Integer.valueOf(dates[1]).intValue();
                int day = Integer.valueOf(dates[2]).intValue();
                Calendar cal = getCalender(year, month, day);
                // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday, so adding 1 minus it moves
                // back to Sunday: a Wednesday (4) moves back 3 days.
                cal.add(Calendar.DAY_OF_MONTH, 1 - cal.get(Calendar.DAY_OF_WEEK));
                Date defaultFrom = cal.getTime();
                cal.add(Calendar.WEEK_OF_MONTH, 1);
                // One week later minus one millisecond ends the default range just before the same
                // time on the next Sunday.
                cal.add(Calendar.MILLISECOND, -1);
                Date defaultTo = cal.getTime();
                DateTimeAxis xAxis = getDateTimeAxis();
                xAxis.setDefaultRange(new DateRange(defaultFrom, defaultTo));
                cal = getCalender(year, month, day);
                // The visible range starts one day before the default range, on the preceding
                // Saturday, and also spans one week less a millisecond.
                cal.add(Calendar.DAY_OF_MONTH, (1 - cal.get(Calendar.DAY_OF_WEEK)) - 1);
                Date viewFrom = cal.getTime();
                cal.add(Calendar.WEEK_OF_MONTH, 1);
                cal.add(Calendar.MILLISECOND, -1);
                xAxis.requestCurrentDisplayedRange(viewFrom, cal.getTime());
                xAxis.setMajorTickFrequency(new DateFrequency(1, DateFrequency.Denomination.DAYS));
                // Labels each daily tick with the abbreviated weekday name in the device locale.
                xAxis.setLabelFormat(new SimpleDateFormat("E", Locale.getDefault()));
                chart.addXAxis(xAxis);
            }
        } else {
            // With no current date the method stops before adding values or a y axis.
            return;
        }
        // Values are added before the scan below, because the y range is taken from the series
        // they produce.
        chartAddValuesBca(chart, _type);
        double max = 0.0d;
        // min starts at 310 and max at 0, so with no points max < min and both collapse to 0
        // below; with any point, min never exceeds max.
        double min = 310.0d;
        for (Series series : chart.getSeries()) {
            DataAdapter da = series.getDataAdapter();
            for (i = 0; i < da.size(); i++) {
                // Each y value is cast to Float, so a point holding another type throws
                // ClassCastException.
                Float value = (Float) da.get(i).getY();
                if (max < ((double) value.floatValue())) {
                    max = (double) value.floatValue();
                }
                if (min > ((double) value.floatValue())) {
                    min = (double) value.floatValue();
                }
            }
        }
        double diff;
        if (max < min) {
            min = max;
        }

        // Equal values give diff = 0.75 times the value, e.g. 60 gives diff 45 and a range of 15
        // to 105.
        if (max == min) {
            diff = 1.75d * max - min;
            max = Math.ceil(max + diff);
            min = Math.floor(min - diff);
        } else {
            // Otherwise the range widens by 1.75 spans on each side, rounded outward, e.g. 58 to
            // 62 gives diff 7 and a range of 51 to 69.
            diff = (max - min) * 1.75d;
            max = Math.ceil(max + diff);
            min = Math.floor(min - diff);
        }
        // The lower bound never goes below zero, and an all-zero range (no points) falls back to 0
        // to 310.
        if (min < 0.0d) {
            min = 0.0d;
        }
        if (min == 0.0d && max == 0.0d) {
            max = 310.0d;
        }
        NumberAxis axis = getAxis();
        axis.setDefaultRange(new NumberRange(min, max));
        chart.addYAxis(axis);
        chart.redrawChart();
    }
}
