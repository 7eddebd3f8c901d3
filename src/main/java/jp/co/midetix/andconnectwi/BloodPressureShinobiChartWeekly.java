/*
 * Drives the weekly blood pressure chart page. changeGraphDatas clears the old point data and
 * sorts the new readings. It registers each reading that passes the blood pressure and pulse
 * checks for the crosshair, picks the reading to display and redraws. drawChart builds a date axis
 * for the Sunday-to-Saturday week around mCurrentDate, a base-class field, and a fixed number
 * axis, then adds the values through chartAddValues. Its work depends on the fragment being
 * attached, the chart existing and mCurrentDate being set.
 */
package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DateFrequency;
import com.shinobicontrols.charts.DateRange;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.ShinobiChart;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADBloodPresureChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.AndMedicalLogic;

/**
 * Weekly blood pressure chart: readings keyed by the hour, x axis Sunday to Saturday, y 0..310.
 */
public class BloodPressureShinobiChartWeekly extends ADBloodPresureChartFragment {
    public static String FRAGMENT_TAG = "BloodPressureShinobiChartWeekly";

    public static BloodPressureShinobiChartWeekly newInstance() {
        return new BloodPressureShinobiChartWeekly();
    }

    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blood_pressure_chart_weekly, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // weekly_Chart is looked up in the activity's views, which onActivityCreated can first
        // search. The first drawChart returns early while mCurrentDate is still null.
        initShinobiChart((ChartView) getActivity().findViewById(R.id.weekly_Chart));
        drawChart();
    }

    public void changeGraphDatas(ArrayList<Lifetrack_infobean> _datas, Lifetrack_infobean in_data) {
        cleanPointDatas();
        // Clearing mCurrentDate makes drawChart below stop after super.drawChart(), so no axes or
        // values are added.
        if (_datas == null || _datas.isEmpty()) {
            this.mCurrentDate = null;
            this.mCurrentTime = null;
            setErrorCase();
        } else {
            collectionSortDatatime(_datas);
            // indexOf matches with equals. When in_data is null or not in the list, the last
            // reading after sorting is displayed.
            int index = in_data == null ? -1 : _datas.indexOf(in_data);
            Lifetrack_infobean displayData = index != -1 ? _datas.get(index) : _datas.get(_datas.size() - 1);
            for (Lifetrack_infobean data : _datas) {
                // A reading flagged by either check can still be the displayed one, but it gets no
                // crosshair entry. The key is the timestamp cut to the hour, so two readings in
                // the same hour share a key.
                if (!(AndMedicalLogic.checkBPError(data.getSystolic(), data.getDiastolic(), data.getPulse()) || AndMedicalLogic.checkPulseError(data.getPulse()))) {
                    putCrosshairPositionMap(String.valueOf(fixTimeValue(Long.parseLong(data.getDateTimeStamp()))), data);
                }
            }
            setDisplayData(displayData);
        }
        drawChart();
    }

    /** Truncates to the hour. */
    protected long fixTimeValue(long time) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(time);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    protected void drawChart() {
        super.drawChart();
        ShinobiChart chart = getShinobiChart();
        if (!isAdded() || chart == null || this.mCurrentDate == null) {
            return;
        }
        // mCurrentDate is read as year-month-day split on "-". Any other shape skips the x axis
        // while the y axis and values are still added.
        String[] dates = this.mCurrentDate.split("-");
        if (dates.length == 3) {
            Calendar cal = getCalender(Integer.parseInt(dates[0]), Integer.parseInt(dates[1]), Integer.parseInt(dates[2]));
            // Calendar.SUNDAY is 1, the lowest weekday value, so this always moves back to the
            // Sunday of that week whatever the locale. For a Wednesday (4) it adds 1 - 4 = -3
            // days.
            cal.add(Calendar.DATE, Calendar.SUNDAY - cal.get(Calendar.DAY_OF_WEEK));
            Calendar to = (Calendar) cal.clone();
            to.add(Calendar.WEEK_OF_YEAR, 1);
            // One millisecond before the next Sunday, so the default range covers exactly the
            // seven days of that week.
            to.add(Calendar.MILLISECOND, -1);
            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(cal.getTime(), to.getTime()));
            // The visible window starts one day before that Sunday.
            cal.add(Calendar.DATE, -1);
            xAxis.requestCurrentDisplayedRange(cal.getTime(), to.getTime());
            xAxis.setMajorTickFrequency(new DateFrequency(1, DateFrequency.Denomination.DAYS));
            xAxis.setLabelFormat(new SimpleDateFormat("E", Locale.getDefault()));
            chart.addXAxis(xAxis);
        }
        NumberAxis yAxis = getAxis();
        yAxis.setDefaultRange(new NumberRange(0.0d, 310.0d));
        chart.addYAxis(yAxis);
        chartAddValues(chart);
        chart.redrawChart();
    }
}
