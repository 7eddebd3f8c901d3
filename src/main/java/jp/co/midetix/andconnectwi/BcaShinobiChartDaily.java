/*
 * Shows one day of scale readings on a ShinobiChart, placed in 15-minute slots. changeGraphDatas
 * and changeGraphDatasType clear old points and sort the given readings by time. They then pick
 * the reading to display: the one equal to the memo item, otherwise the last after sorting. Each
 * normalized reading goes into the crosshair map under its slot key, and then the chart is
 * redrawn. drawChart and drawChartBca follow one drawing path: base drawing, an x axis spanning
 * the calendar day of mCurrentDate, the series values, and a y axis padded around the plotted
 * values; both stop early while mCurrentDate is null, which the empty and failing input paths set.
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

/**
 * Daily body composition chart.
 */
public class BcaShinobiChartDaily extends ADWeightChartFragment {

    public static String FRAGMENT_TAG = "BcaShinobiChartDaily";

    public static BcaShinobiChartDaily newInstance() {
        return new BcaShinobiChartDaily();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d("Sim", "inflating this rootview in daily");
        // The view is inflated with attachToRoot false because the fragment manager adds the
        // returned view to container itself.
        View rootView = inflater.inflate(R.layout.weight_scale_shinobi_daily,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The chart is looked up in the activity's view hierarchy rather than in the inflated
        // rootView, which only finds it once the fragment's view is attached.
        ChartView chartView = (ChartView) getActivity().findViewById(R.id.daily_chart);
        initShinobiChart(chartView);

        // Draws an initial chart for graph type 0 before any readings have been passed in.
        drawChartBca(0);
    }

    @Override
    public void changeGraphDatas(final ArrayList<Lifetrack_infobean> fixed_list,
                                 final Lifetrack_infobean memo_data_weight_scale) {
        // Previously plotted points are cleared first, so each call rebuilds the crosshair data
        // from scratch.
        cleanPointDatas();

        // Null or empty input clears the current date and time; drawChart then stops right after
        // the base drawing because mCurrentDate is null.
        if (fixed_list == null || fixed_list.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;
            setErrorCase();

        } else {
            Log.d("Sim", "entered the changeGraphDatas ");
            // Sorting happens before the fallback is chosen, so the last element picked below is
            // the last one in sorted order.
            collectionSortDatatime(fixed_list);

            Lifetrack_infobean display_lifetrack_infobean = null;
            if (memo_data_weight_scale != null) {
                // indexOf compares with equals, so the memo item need not be the same instance;
                // the list's own element is the one displayed.
                int idx = fixed_list.indexOf(memo_data_weight_scale);
                if (idx != -1) {
                    display_lifetrack_infobean = fixed_list.get(idx);
                }
            }
            if (display_lifetrack_infobean == null) {
                display_lifetrack_infobean = fixed_list.get(fixed_list.size() - 1);
            }

            for (Lifetrack_infobean lifedata : fixed_list) {
                // set crosshair
                long key = fixTimeValue(Long
                        .valueOf(lifedata.getDateTimeStamp()));
                // Each timestamp is rounded to its 15-minute slot, so readings within one slot
                // share a crosshair key; a null from fixWeightScaleValue for any single reading
                // aborts the whole update.
                Lifetrack_infobean nlifedata = fixWeightScaleValue(lifedata);
                // On a failed reading the display data is never set and the date is cleared, and
                // drawChart is called here because the return skips the drawChart at the end.
                if (nlifedata == null) {
                    mCurrentDate = null;
                    mCurrentTime = null;
                    setErrorCase();
                    drawChart();
                    return;
                }
                putCrosshairPositionMap(String.valueOf(key), nlifedata);
            }
            // The display reading is set only after every reading has passed normalization.
            setDisplayData(display_lifetrack_infobean);
        }
        drawChart();
    }

    @Override
    public void changeGraphDatasType(final ArrayList<Lifetrack_infobean> fixed_list,
                                     final Lifetrack_infobean memo_data_weight_scale,int graphtype) {
        // Same flow as changeGraphDatas, except that readings are normalized with fixBcaValue for
        // graphtype and the chart is drawn with drawChartBca.
        cleanPointDatas();

        if (fixed_list == null || fixed_list.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;
            setErrorCase();

        } else {
            Log.d("Sim", "entered the changeGraphDatas ");
            collectionSortDatatime(fixed_list);

            Lifetrack_infobean display_lifetrack_infobean = null;
            if (memo_data_weight_scale != null) {
                int idx = fixed_list.indexOf(memo_data_weight_scale);
                if (idx != -1) {
                    display_lifetrack_infobean = fixed_list.get(idx);
                }
            }
            if (display_lifetrack_infobean == null) {
                display_lifetrack_infobean = fixed_list.get(fixed_list.size() - 1);
            }

            for (Lifetrack_infobean lifedata : fixed_list) {
                // set crosshair
                long key = fixTimeValue(Long
                        .valueOf(lifedata.getDateTimeStamp()));
                // graphtype selects how fixBcaValue normalizes each reading; a null result ends
                // the update just as in changeGraphDatas.
                Lifetrack_infobean nlifedata = fixBcaValue(lifedata,graphtype);
                if (nlifedata == null) {
                    mCurrentDate = null;
                    mCurrentTime = null;
                    setErrorCase();
                    drawChartBca(graphtype);
                    return;
                }
                putCrosshairPositionMap(String.valueOf(key), nlifedata);
            }
            setDisplayData(display_lifetrack_infobean);
        }
        drawChartBca(graphtype);
    }

    /**
     * Rounds the time down to a 15-minute slot and clears seconds and milliseconds.
     * @param rt_mills time in milliseconds
     * @return the rounded time in milliseconds
     */
    @Override
    protected long fixTimeValue(long rt_mills) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(rt_mills);

        // Example: 10:37:42.500 becomes 10:30:00.000, 10:14 becomes 10:00 and 10:59 becomes 10:45;
        // hour and date are never touched, so no slot rolls into the next hour.
        int m = cal.get(Calendar.MINUTE);
        if (m < 15) {
            m = 0;
        } else if (m >= 15 && m < 30) {
            m = 15;
        } else if (m >= 30 && m < 45) {
            m = 30;
        } else {
            m = 45;
        }

        cal.set(Calendar.MINUTE, m);
        // Seconds and milliseconds are cleared so every reading in a slot yields the exact same
        // millisecond key.
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        return cal.getTimeInMillis();
    }


    /**
     * Draws one day of data.
     */
    @Override
    protected void drawChart() {

        // The base drawing runs before the guards below, so it happens even when the fragment is
        // detached or no date is set.
        super.drawChart();
        ShinobiChart chart = getShinobiChart();

        if (!this.isAdded()) {
            return;
        }
        if (chart == null) {
            return;
        }
        if (mCurrentDate == null) {
            return;
        }

        // XAxis
        String[] ymd = mCurrentDate.split("-");
        // mCurrentDate is split on '-' into year, month and day; a non-numeric part throws
        // NumberFormatException, and any other shape skips the x axis but still adds values and
        // the y axis.
        if (ymd.length == 3) {
            int year = Integer.valueOf(ymd[0]);
            int month = Integer.valueOf(ymd[1]);
            int day = Integer.valueOf(ymd[2]);

            Calendar cal = getCalender(year, month, day);
            Date start_date = cal.getTime();

            // last millisecond of the day
            cal.add(Calendar.DATE, 1);
            // Adding one day and then subtracting one millisecond gives the last millisecond
            // before the next day starts, so the default range covers exactly one day.
            cal.add(Calendar.MILLISECOND, -1);
            Date end_date = cal.getTime();

            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(start_date, end_date));

            // start the displayed range a little before midnight
            cal = getCalender(year, month, day);
            // The visible range begins 10 minutes before the day's start, so points at the very
            // start of the day are not on the left edge.
            cal.add(Calendar.MINUTE, -10);
            xAxis.requestCurrentDisplayedRange(cal.getTime(), end_date);

            // One major tick every 5 hours, labelled with the hour of day only through pattern H.
            xAxis.setMajorTickFrequency(new DateFrequency(5,
                    DateFrequency.Denomination.HOURS));
            xAxis.setLabelFormat(new SimpleDateFormat("H", Locale.getDefault()));

            chart.addXAxis(xAxis);
        }

        // Values are added before the y axis is computed because the range scan reads the chart's
        // series.
        chartAddValues(chart);

        // YAxis
        double val_max = 0;
        // val_max starts at 0 and val_min at 310, so with no points they cross and are both set to
        // 0 below; every y value must be a Float or the cast fails.
        double val_min = 310f;
        for (Series series : chart.getSeries()) {
            DataAdapter ld = series.getDataAdapter();
            for (int i = 0; i < ld.size(); i++) {
                Float y = (Float) ld.get(i).getY();
                if (val_max < y) {
                    val_max = y;
                }
                if (val_min > y) {
                    val_min = y;
                }
            }
        }
        double maxRange;
        double minRange;

        if (val_max < val_min) {
            val_min = val_max;
        }

        // Equal extremes give dev = 0.75 * value: a single 60.0 gives dev 45 and a range of 15 to
        // 105. Otherwise dev is 1.75 times the spread: 58.2 to 61.0 gives dev 4.9 and a range of
        // floor(53.3)=53 to ceil(65.9)=66.
        if (val_max == val_min) {
            double dev = 1.75 * val_max - val_min;
            maxRange = Math.ceil(val_max + dev);
            minRange = Math.floor(val_min - dev);
        } else {
            double dev = (val_max - val_min) * 1.75;
            maxRange = Math.ceil(val_max + dev);
            minRange = Math.floor(val_min - dev);
        }

        // The lower bound is never allowed below zero.
        if (minRange < 0 ) {
            minRange = 0;
        }

        // No points, or only zero values, lead to 0 to 0, which is widened to the fallback range 0
        // to 310.
        if (minRange == 0 && maxRange == 0 ) {
            maxRange =310;
        }

        NumberAxis yAxis = getAxis();
        yAxis.setDefaultRange(new NumberRange(minRange, maxRange));
        chart.addYAxis(yAxis);

        chart.redrawChart();

    }


    /*
     * Draws one day of data for the given body composition graph type.
     */
    @Override
    protected void drawChartBca(int graphtype) {

        // Same drawing path as drawChart, including the call to the base drawChart; only the
        // values differ, added by chartAddValuesBca for graphtype.
        super.drawChart();
        ShinobiChart chart = getShinobiChart();

        if (!this.isAdded()) {
            return;
        }
        if (chart == null) {
            return;
        }
        if (mCurrentDate == null) {
            return;
        }

        // XAxis
        String[] ymd = mCurrentDate.split("-");
        if (ymd.length == 3) {
            int year = Integer.valueOf(ymd[0]);
            int month = Integer.valueOf(ymd[1]);
            int day = Integer.valueOf(ymd[2]);

            Calendar cal = getCalender(year, month, day);
            Date start_date = cal.getTime();

            // last millisecond of the day
            cal.add(Calendar.DATE, 1);
            cal.add(Calendar.MILLISECOND, -1);
            Date end_date = cal.getTime();

            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(start_date, end_date));

            // start the displayed range a little before midnight
            cal = getCalender(year, month, day);
            cal.add(Calendar.MINUTE, -10);
            xAxis.requestCurrentDisplayedRange(cal.getTime(), end_date);

            xAxis.setMajorTickFrequency(new DateFrequency(5,
                    DateFrequency.Denomination.HOURS));

            xAxis.setLabelFormat(new SimpleDateFormat("H", Locale.getDefault()));

            chart.addXAxis(xAxis);
        }

        // bca
        chartAddValuesBca(chart, graphtype);

        // YAxis
        double val_max = 0;
        // Same y range rule as drawChart: no points give 0 to 310, one distinct value v gives dev
        // 0.75v, otherwise dev is 1.75 times the spread, floored at 0.
        double val_min = 310f;
        for (Series series : chart.getSeries()) {
            DataAdapter ld = series.getDataAdapter();
            for (int i = 0; i < ld.size(); i++) {
                Float y = (Float) ld.get(i).getY();
                if (val_max < y) {
                    val_max = y;
                }
                if (val_min > y) {
                    val_min = y;
                }
            }
        }
        double maxRange;
        double minRange;

        if (val_max < val_min) {
            val_min = val_max;
        }

        if (val_max == val_min) {
            double dev = 1.75 * val_max - val_min;
            maxRange = Math.ceil(val_max + dev);
            minRange = Math.floor(val_min - dev);
        } else {
            double dev = (val_max - val_min) * 1.75;
            maxRange = Math.ceil(val_max + dev);
            minRange = Math.floor(val_min - dev);
        }

        if (minRange < 0 ) {
            minRange = 0;
        }

        if (minRange == 0 && maxRange == 0 ) {
            maxRange =310;
        }

        NumberAxis yAxis = getAxis();
        yAxis.setDefaultRange(new NumberRange(minRange, maxRange));
        chart.addYAxis(yAxis);

        chart.redrawChart();

    }

}
