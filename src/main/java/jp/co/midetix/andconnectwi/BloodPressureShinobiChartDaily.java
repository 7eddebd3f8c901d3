/*
 * Plots one day of blood-pressure readings on a Shinobi chart, each at its time rounded down to a
 * quarter hour. changeGraphDatas sorts the readings, chooses the one to display and stores the
 * valid ones keyed by rounded timestamp. It then calls drawChart, which rebuilds the x axis from
 * mCurrentDate, fixes the y axis at 0 to 310 and adds the stored values. onActivityCreated binds
 * the chart view before the first draw.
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
import java.util.Date;

import jp.co.midetix.andconnectwi.base.ADBloodPresureChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.AndMedicalLogic;

public class BloodPressureShinobiChartDaily extends ADBloodPresureChartFragment {
    public static String FRAGMENT_TAG = "BloodPressureShinobiChartDaily";

    public static BloodPressureShinobiChartDaily newInstance() {
        return new BloodPressureShinobiChartDaily();
    }

    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blood_pressure_chart_daily, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initShinobiChart((ChartView) getActivity().findViewById(R.id.daily_Chart));
        drawChart();
    }

    public void changeGraphDatas(ArrayList<Lifetrack_infobean> _datas, Lifetrack_infobean in_data) {
        Lifetrack_infobean maxValueData = null;
        cleanPointDatas();
        if (_datas == null || _datas.isEmpty()) {
            this.mCurrentDate = null;
            this.mCurrentTime = null;
            setErrorCase();
        } else {
            collectionSortDatatime(_datas);
            // The displayed reading is in_data if the list contains it, otherwise the last element
            // after sorting; it is chosen from all readings, including ones later left off the
            // chart.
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
                String key = String.valueOf(fixTimeValue(Long.valueOf(data.getDateTimeStamp()).longValue()));
                // A reading is plotted only when both checkBPError and checkPulseError return
                // false for it.
                if (!(AndMedicalLogic.checkBPError(data.getSystolic(), data.getDiastolic(), data.getPulse()) || AndMedicalLogic.checkPulseError(data.getPulse()))) {
                    putCrosshairPositionMap(key, data);
                }
            }
            setDisplayData(maxValueData);
        }
        drawChart();
    }

    protected long fixTimeValue(long time) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(time);
        // Minutes are floored to 0, 15, 30 or 45, e.g. 10:37:12 becomes 10:30:00.000, so readings
        // in the same quarter hour share one key.
        int fixMinute = 15;
        int minute = cal.get(Calendar.MINUTE);
        if (minute < 15) {
            fixMinute = 0;
        } else if (minute < 30) {
            fixMinute = 15;
        } else if (minute < 45) {
            fixMinute = 30;
        } else {
            fixMinute = 45;
        }
        cal.set(Calendar.MINUTE, fixMinute);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    protected void drawChart() {
        // The base drawChart runs first, even when the method then returns because the fragment is
        // not added, the chart is null or no date is set.
        super.drawChart();
        ShinobiChart chart = getShinobiChart();
        if (!isAdded()) {
            return;
        }
        if (chart == null) {
            return;
        } else if (this.mCurrentDate != null) {
            String[] dates = this.mCurrentDate.split("-");
            if (dates.length == 3) {
                int year = Integer.valueOf(dates[0]).intValue();
                int month = Integer.valueOf(dates[1]).intValue();
                int day = Integer.valueOf(dates[2]).intValue();
                Calendar cal = getCalender(year, month, day);
                Date defaultFrom = cal.getTime();
                cal.add(Calendar.DAY_OF_MONTH, 1);
                // The default range runs from the calendar built for the date to one millisecond
                // before the same time on the next day.
                cal.add(Calendar.MILLISECOND, -1);
                Date defaultTo = cal.getTime();
                DateTimeAxis xAxis = getDateTimeAxis();
                xAxis.setDefaultRange(new DateRange(defaultFrom, defaultTo));
                Calendar calendar = getCalender(year, month, day);
                // The visible range starts 10 minutes before the default range and ends with it.
                calendar.add(Calendar.MINUTE, -10);
                xAxis.requestCurrentDisplayedRange(calendar.getTime(), defaultTo);
                // Major ticks every 5 hours, labelled with the 24-hour hour without a leading
                // zero.
                xAxis.setMajorTickFrequency(new DateFrequency(5, DateFrequency.Denomination.HOURS));
                xAxis.setLabelFormat(new SimpleDateFormat("H"));
                chart.addXAxis(xAxis);
            }
        } else {
            return;
        }
        NumberAxis yAxis = getAxis();
        // The y axis uses a fixed 0 to 310 scale rather than one derived from the data, so it can
        // be added before the values.
        yAxis.setDefaultRange(new NumberRange(0.0d, 310.0d));
        chart.addYAxis(yAxis);
        chartAddValues(chart);
        chart.redrawChart();
    }
}
