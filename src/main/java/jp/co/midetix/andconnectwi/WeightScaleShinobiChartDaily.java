/*
 * Shows one day of weight readings on a Shinobi chart, with readings grouped into quarter hours.
 * onCreateView inflates the layout, and onActivityCreated binds the chart view and draws once.
 * changeGraphDatas and changeGraphDatasType clear the shared point data, key each reading by the
 * start of its quarter hour through fixTimeValue, fill the crosshair map and pick the reading to
 * show. They then redraw through drawChart or drawChartBca. Both draw methods read mCurrentDate to
 * fix the x-axis to that day, and they scale the y-axis from the values the chart holds once those
 * values are added.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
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

public class WeightScaleShinobiChartDaily extends ADWeightChartFragment {

    public static String FRAGMENT_TAG = "WeightScaleShinobiChartDaily";
    public static WeightScaleShinobiChartDaily newInstance(){
        Log.d("Sim", "calling newinstancee of shinobidaily");
        return new WeightScaleShinobiChartDaily();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Sim", "inflating this rootview in daily");
        return inflater.inflate(R.layout.weight_scale_shinobi_daily, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // findViewById on the activity searches the whole activity hierarchy, not just this
        // fragment's view, and returns the first view with this id.
        ChartView chartView = (ChartView) activity.findViewById(R.id.daily_chart);

        initShinobiChart(chartView);
        // drawChart returns early after the base draw while mCurrentDate is null, so this first
        // call may draw no axes.
        drawChart();
    }

    @Override
    public void changeGraphDatas(ArrayList<Lifetrack_infobean> datas, Lifetrack_infobean selData) {
        // Old points are cleared first, so an empty input or a bad reading leaves an empty chart
        // instead of the previous points.
        cleanPointDatas();

        // Null or empty input clears the current date and time, so drawChart stops after the base
        // draw without setting any axes.
        if (datas == null || datas.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;
            setErrorCase();
            drawChart();
            return;
        }
        Log.d("Sim", "entered the changeGraphDatas ");
        collectionSortDatatime(datas);
        int index;
        Lifetrack_infobean displayData = null;

        // The assignment inside the condition only runs when selData is non-null. A selData that
        // is not in the list falls through to the last entry after sorting.
        if (selData != null && (index = datas.indexOf(selData)) != -1) {

            displayData = datas.get(index);
        }

        if (displayData == null) {
            displayData = datas.get(datas.size() - 1);
        }

        // Each reading is keyed by the start of its quarter hour, so readings at 10:31 and 10:44
        // share the 10:30 key. The key is taken from the unconverted reading, before
        // fixWeightScaleValue replaces it.
        for(Lifetrack_infobean value1: datas) {
            Lifetrack_infobean value=value1;
            String key = String.valueOf(fixTimeValue(Long.valueOf(value.getDateTimeStamp())));
            value = fixWeightScaleValue(value1);

            // One reading that fixWeightScaleValue returns as null aborts the whole update, even
            // after earlier readings were already put into the crosshair map.
            if (value == null) {
                mCurrentDate = null;
                mCurrentTime = null;
                setErrorCase();
                drawChart();
                return;
            }

            putCrosshairPositionMap(key, value);
        }
        setDisplayData(displayData);

        drawChart();

    }

    /**
     * bca change
     *
     * @param datas
     * @param selData
     * @param typeofgraph
     */
    @Override
    public void changeGraphDatasType(ArrayList<Lifetrack_infobean> datas, Lifetrack_infobean selData, int typeofgraph) {
        // Same steps as changeGraphDatas, but every exit redraws with drawChartBca, so the given
        // typeofgraph is passed on.
        cleanPointDatas();

        if (datas == null || datas.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;
            setErrorCase();
            drawChartBca(typeofgraph);
            return;
        }
        Log.d("Sim", "entered the changeGraphDatas ");
        collectionSortDatatime(datas);
        int index;
        Lifetrack_infobean displayData = null;

        if (selData != null && (index = datas.indexOf(selData)) != -1) {

            displayData = datas.get(index);
        }

        if (displayData == null) {
            displayData = datas.get(datas.size() - 1);
        }

        for(Lifetrack_infobean value1: datas) {
            Lifetrack_infobean value=value1;
            String key = String.valueOf(fixTimeValue(Long.valueOf(value.getDateTimeStamp())));
            value = fixWeightScaleValue(value1);

            if (value == null) {
                mCurrentDate = null;
                mCurrentTime = null;
                setErrorCase();
                drawChartBca(typeofgraph);
                return;
            }

            putCrosshairPositionMap(key, value);
        }
        setDisplayData(displayData);

        drawChartBca(typeofgraph);
    }

    @Override
    protected long fixTimeValue(long time) {
        // Rounds down to the quarter hour in the calendar's time zone: 10:37:42.500 becomes
        // 10:30:00.000 and 10:59 becomes 10:45, while the hour and date stay the same.
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);

        int minute = calendar.get(Calendar.MINUTE);
        minute = minute < 15 ? 0 : minute < 30 ? 15 : minute < 45 ? 30 : 45;
        calendar.set(Calendar.MINUTE, minute);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        return calendar.getTimeInMillis();
    }

    @Override
    protected void drawChart() {
        // The base draw runs before the guards, so it happens even when the method then returns
        // early.
        super.drawChart();

        ShinobiChart chart = getShinobiChart();
        if (!isAdded()) {
            return;
        }

        if (chart == null) {
            return;
        }

        if (mCurrentDate == null) {
            return;
        }

        // mCurrentDate is read as year-month-day. Any other shape skips the x-axis setup but still
        // adds values and scales the y-axis, and a non-numeric part makes Integer.valueOf throw.
        String[] temp = mCurrentDate.split("-");

        if(temp.length == 3) {
            int year = Integer.valueOf(temp[0]);
            int month = Integer.valueOf(temp[1]);
            int day = Integer.valueOf(temp[2]);

            Calendar calendar = getCalender(year, month, day);
            Date startDate = calendar.getTime();

            // The end is one millisecond before the same time on the next day, so the default
            // range spans exactly one day.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MILLISECOND, -1);
            Date endDate = calendar.getTime();

            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(startDate, endDate));

            calendar = getCalender(year, month, day);
            // The visible range opens 10 minutes before the default range's start, which leaves a
            // margin ahead of the first quarter-hour slot.
            calendar.add(Calendar.MINUTE, -10);
            xAxis.requestCurrentDisplayedRange(calendar.getTime(), endDate);

            // Major ticks fall every 5 hours and are labelled with the hour alone, with no leading
            // zero, such as "5" or "15".
            xAxis.setMajorTickFrequency(new DateFrequency(5, DateFrequency.Denomination.HOURS));
            xAxis.setLabelFormat(new SimpleDateFormat("H", Locale.getDefault()));
            chart.addXAxis(xAxis);
        }
        chartAddValues(chart);
        // Because min and max start at 0, the test below always holds. So min starts at 310 and
        // only readings below 310 lower it, while max only rises above 0.
        double min = 0;
        double max = 0;
        double defMin = 310;

        if(defMin < max || defMin > min) {
            min = defMin;
        }

        for(Series series : chart.getSeries()) {
            DataAdapter dataAdapter = series.getDataAdapter();
            for(int index = 0 ; index < dataAdapter.size() ; index++) {
                // The cast needs every series to hold Float y-values; any other Number type throws
                // ClassCastException.
                Float value = (Float)dataAdapter.get(index).getY();
                if(max < value) {
                    max = value;
                }

                if(min > value) {
                    min = value;
                }
            }
        }
        // With no points, max stays 0 and min stays 310, so min drops to 0 and the range later
        // becomes 0 to 310.
        if(max < min) {
            min = max;
        }

        // A single distinct value is padded by 0.75 of itself on each side: 60 gives add 45, so
        // the range is 15 to 105.
        if(max == min) {
            double add = max * 1.75 - min;
            max = Math.ceil(max + add);
            min = Math.floor(min - add);

        }else {
            // Otherwise the padding is 1.75 times the spread: 60 and 70 give add 17.5, so min is
            // floor(42.5) = 42 and max is ceil(87.5) = 88.
            double add = (max - min) * 1.75;
            max = Math.ceil(max + add);
            min = Math.floor(min - add);
        }

        // Padding that goes below zero is clipped, so the axis minimum is never negative.
        if(min < 0) {
            min = 0;
        }

        if(min == 0 && max == 0) {
            max = defMin;
        }

        NumberAxis numberAxis = getAxis();
        numberAxis.setDefaultRange(new NumberRange(min, max));
        chart.addYAxis(numberAxis);
        chart.redrawChart();
    }

    /**
     * BCA
     *
     * @param typeofgraph
     */
    @Override
    protected void drawChartBca(int typeofgraph) {
        // Runs the base drawChart, not a BCA variant, then repeats drawChart's axis steps with
        // values from chartAddValuesBca for typeofgraph. The y-range rules and the worked numbers
        // in drawChart apply unchanged.
        super.drawChart();

        ShinobiChart chart = getShinobiChart();
        if (!isAdded()) {
            return;
        }

        if (chart == null) {
            return;
        }

        if (mCurrentDate == null) {
            return;
        }

        String[] temp = mCurrentDate.split("-");

        if(temp.length == 3) {
            int year = Integer.valueOf(temp[0]);
            int month = Integer.valueOf(temp[1]);
            int day = Integer.valueOf(temp[2]);

            Calendar calendar = getCalender(year, month, day);
            Date startDate = calendar.getTime();

            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MILLISECOND, -1);
            Date endDate = calendar.getTime();

            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(startDate, endDate));

            calendar = getCalender(year, month, day);
            calendar.add(Calendar.MINUTE, -10);
            xAxis.requestCurrentDisplayedRange(calendar.getTime(), endDate);

            xAxis.setMajorTickFrequency(new DateFrequency(5, DateFrequency.Denomination.HOURS));
            xAxis.setLabelFormat(new SimpleDateFormat("H", Locale.getDefault()));
            chart.addXAxis(xAxis);
        }
        chartAddValuesBca(chart,typeofgraph);
        double min = 0;
        double max = 0;
        double defMin = 310;

        if(defMin < max || defMin > min) {
            min = defMin;
        }

        for(Series series : chart.getSeries()) {
            DataAdapter dataAdapter = series.getDataAdapter();
            for(int index = 0 ; index < dataAdapter.size() ; index++) {
                Float value = (Float)dataAdapter.get(index).getY();
                if(max < value) {
                    max = value;
                }

                if(min > value) {
                    min = value;
                }
            }
        }
        if(max < min) {
            min = max;
        }

        if(max == min) {
            double add = max * 1.75 - min;
            max = Math.ceil(max + add);
            min = Math.floor(min - add);

        }else {
            double add = (max - min) * 1.75;
            max = Math.ceil(max + add);
            min = Math.floor(min - add);
        }

        if(min < 0) {
            min = 0;
        }

        if(min == 0 && max == 0) {
            max = defMin;
        }

        NumberAxis numberAxis = getAxis();
        numberAxis.setDefaultRange(new NumberRange(min, max));
        chart.addYAxis(numberAxis);
        chart.redrawChart();
    }
}
