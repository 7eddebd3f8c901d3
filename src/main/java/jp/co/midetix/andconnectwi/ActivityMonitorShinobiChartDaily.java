package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.shinobicontrols.charts.ChartView;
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
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADActivityMonitorChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/**
 * ActivityMonitor Daily TabScreen in the class
 */
public class ActivityMonitorShinobiChartDaily extends ADActivityMonitorChartFragment {

    public static String FRAGMENT_TAG = "ActivityMonitorShinobiChartDaily";

    // Daily Graph class sets the default values to be displayed on the data
    // with a digit number
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");
    /**
     * Rounds half to even by default: 2.5 becomes "2" and 3.5 becomes "4".
     */
    private DecimalFormat mIntegerFormat = new DecimalFormat("0");

    // daily graph of layoutId
    private int mLayoutId = Integer.MIN_VALUE;

    /**
     * Method which generates a ActivityMonitorShinobiChartDaily
     */
    public static ActivityMonitorShinobiChartDaily newInstance() {

        return new ActivityMonitorShinobiChartDaily();
    }

    /**
     * The fragment tag returned
     */
    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /**
     * ActivityMonitor Shinobichart Daily screen in the Fragment
     * which generates the view for the transit time change
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // daily graph Linearlayout created as mainlayout
        LinearLayout mainLayout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(params);

        ChartView chartView = new ChartView(getActivity());
        chartView.setLayoutParams(params);

        // daily graph SetId and addview
        mLayoutId = View.generateViewId();
        chartView.setId(mLayoutId);
        mainLayout.addView(chartView);

        return mainLayout;
    }

    /**
     * ActivityMonitor Shinobichart daily graph is the callback method invoked
     * when the screen creation UI activity
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initShinobiChart((com.shinobicontrols.charts.ChartView) getView().findViewById(
                mLayoutId));
        drawChart();
    }

    /**
     * Date change and set the Text view
     */
    @Override
    public void changeGraphDatas(ArrayList<Lifetrack_infobean> datas,
            Lifetrack_infobean currentDataBean) {

        // Old points are cleared before the empty check, so empty input draws an empty chart and
        // not stale data.
        cleanPointDatas();

        if (datas == null || datas.isEmpty()) {
            // A null date makes drawChart return before it sets up either axis.
            mCurrentDate = null;
            mCurrentTime = null;

            setErrorCase();
            drawChart();
            return;
        }

        // Sort results
        collectionSortDatatime(datas);

        Lifetrack_infobean showBean = null;
        if (currentDataBean != null) {
            int idx = datas.indexOf(currentDataBean);
            if (idx != -1) {
                showBean = datas.get(idx);
            }
        }

        if (showBean == null) {
            showBean = datas.get(datas.size() - 1);
        }

        for (Lifetrack_infobean info : datas) {
            // Keys are cut to the minute, so entries in the same minute share one key.
            Long crosshairKey = Long.valueOf(fixTimeValue(Long.valueOf(info.getDateTimeStamp())));
            putCrosshairPositionMap(String.valueOf(crosshairKey), info);
        }

        Lifetrack_infobean calclateInfo = calculationIntegret(datas);
        setDisplayData(calclateInfo);

        drawChart();
    }

    /**
     * New Date values set the time axis
     */
    @Override
    protected long fixTimeValue(long targetCalendarTime) {
        // Hours and minutes are kept. For example, 10:37:42.500 becomes 10:37:00.000.
        Calendar cal = getCalendar();
        cal.setTimeInMillis(targetCalendarTime);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    /**
     * Date axis set and date configure for the graph
     * Date format (day)
     * Scroll to launch the new date data
     */
    @Override
    protected void drawChart() {
        super.drawChart();

        // Each of these early returns skips both axes and the redraw.
        if (!isAdded()) {
            return;
        }

        ShinobiChart shinobiChart = getShinobiChart();
        if (shinobiChart == null) {
            return;
        }

        if (mCurrentDate == null) {
            return;
        }

        String[] currentDate = mCurrentDate.split("-");
        // Only a date with three dash-separated parts sets the X axis. Other shapes still get the
        // Y axis. A part that is not a number throws NumberFormatException.
        if (currentDate.length == 3) {
            int year = Integer.valueOf(currentDate[0]);
            int month = Integer.valueOf(currentDate[1]);
            int day = Integer.valueOf(currentDate[2]);

            // New graph of this is the method to add data at the time
            // New graph of X axis limit values
            Calendar calendar = getCalender(year, month, day);
            Date minRange = calendar.getTime();

            // The default range covers the whole day, from 00:00:00.000 to 23:59:59.999.
            calendar.add(Calendar.DATE, 1);
            calendar.add(Calendar.MILLISECOND, -1);
            Date maxRange = calendar.getTime();

            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(
                    minRange, maxRange));

            // This is the method new data .
            Calendar calendar2 = getCalender(year, month, day);
            // The visible range starts 10 minutes before midnight, which leaves a margin in front
            // of the first point. The default range stays the exact day.
            calendar2.add(Calendar.MINUTE,-10);
            minRange = calendar2.getTime();

            xAxis.requestCurrentDisplayedRange(minRange, maxRange);

            // Date axis set and date configure for the graph
            // Date format (day) , scroll to launch the new date data
            xAxis.setMajorTickFrequency(new DateFrequency(5,
                    DateFrequency.Denomination.HOURS));
            xAxis.setLabelFormat(new SimpleDateFormat("H", Locale.getDefault()));

            shinobiChart.addXAxis(xAxis);
        }

        // Specify the number of data value max
        chartAddValues(shinobiChart, 0x90);

        // Graph data to save the result
        double maxValue = YAXIS_MIN_VALUE;

        for (Series<?> series : shinobiChart.getSeries()) {
            DataAdapter<?, ?> dataAdapter = series.getDataAdapter();

            for (int i = 0; i < dataAdapter.size(); i++) {
                // Every series must hold Float Y values, or this cast throws ClassCastException.
                Float float1 = (Float) dataAdapter.get(i).getY();
                if (maxValue < float1) {
                    maxValue = float1;
                }
            }
        }

        // Display graph in Y-axis max changed
        maxValue = maxValue * 1.2;

        // If you do not have data use the default max value
        if (maxValue == 0) {
            maxValue = YAXIS_MAX_VALUE;
        }

        // Y axis set and representing max values and min values set
        NumberAxis yAxis = getAxis();

        // The Y axis always starts at 0.
        NumberRange yRange = new NumberRange(0.0, maxValue);
        yAxis.setDefaultRange(yRange);
        shinobiChart.addYAxis(yAxis);
        shinobiChart.redrawChart();
    }

    /**
     * Daily graph is the interval of each one
     */
    private Lifetrack_infobean calculationIntegret(
            ArrayList<Lifetrack_infobean> entryDatas) {

        // The last entry after this sort supplies the date and time shown.
        MeasuDataManager.sortDate(entryDatas, true);

        // Steps, distance and calories are summed. Heart rate keeps its maximum. Sleep keeps only
        // the last entry's value.
        float maxHeartRate = 0;
        float currentBoot = 0;
        float sumSteps = 0;
        float currentDistance = 0;
        float sumDistance = 0;
        float currentCal = 0;
        float sumCal = 0;
        float currentSleep = 0;
        float currentBattery = 0;
        String currentDeviceId = "";

        for (Lifetrack_infobean info : entryDatas) {
            currentBoot = Float.valueOf(info.getSteps());
            currentDistance = Float.valueOf(info.getDistance());
            currentCal = Float.valueOf(info.getCal());
            currentSleep = Float.valueOf(info.getSleep());
            currentBattery = Float.valueOf(info.getHeartRate());
            currentDeviceId = info.getDeviceId();

            // Step count of the cumulative value is calculated
            sumSteps += currentBoot;

            // Distance is calculated cumulative value
            sumDistance += currentDistance;

            // Calorie consumption calculates a cumulative value
            sumCal += currentCal;

            // Heart rate is set again max value
            if (maxHeartRate < currentBattery) {
                maxHeartRate = currentBattery;
            }

        }

        // UW-302 Calorie consumption will be displayed by dividing floating / 10
        if (currentDeviceId.contains("UW-302")) {

            // Calorie consumption calculation will be displayed by dividing floating / 10
            int calAvarete = Math.round((float) sumCal / 10f);
            sumCal = (float) calAvarete;
        }

        // Calculation is stored to be displayed
        Lifetrack_infobean baseData = new Lifetrack_infobean();

        baseData.setSteps(mIntegerFormat.format(sumSteps));
        baseData.setDistance(mDecimalFormat.format(sumDistance));
        baseData.setCal(mIntegerFormat.format(sumCal));
        baseData.setSleep(mIntegerFormat.format(currentSleep));
        baseData.setHeartRate(mIntegerFormat.format(maxHeartRate));
        baseData.setDeviceId(currentDeviceId);

        // changeGraphDatas returns early on an empty list. With an empty list here, the date and
        // time stay unset.
        if (!entryDatas.isEmpty()) {
            baseData.setDate(entryDatas.get(entryDatas.size() - 1).getDate());
            baseData.setTime(entryDatas.get(entryDatas.size() - 1).getTime());
        }

        return baseData;
    }
}
