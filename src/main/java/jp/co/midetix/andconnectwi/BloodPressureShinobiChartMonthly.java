/*
 * Plots one month of blood-pressure readings on a Shinobi chart as one averaged point per day.
 * changeGraphDatas groups readings by the day part of their date and averages each group with
 * calculationAverage. It stores each average under the timestamp of that day's calendar and picks
 * the average to display. drawChart then spans the x axis over the month of mCurrentDate, fixes
 * the y axis at 0 to 310 and adds the stored points. onActivityCreated binds the chart view before
 * the first draw.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADBloodPresureChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.AndMedicalLogic;

public class BloodPressureShinobiChartMonthly extends ADBloodPresureChartFragment {
    public static String FRAGMENT_TAG = "BloodPressureShinobiChartMonthly";

    public static BloodPressureShinobiChartMonthly newInstance() {
        return new BloodPressureShinobiChartMonthly();
    }

    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.blood_pressure_chart_yearly, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initShinobiChart((ChartView) getActivity().findViewById(R.id.yearly_Chart));
        drawChart();
    }

    public void changeGraphDatas(ArrayList<Lifetrack_infobean> _datas, Lifetrack_infobean in_data) {
        cleanPointDatas();
        if (_datas == null || _datas.isEmpty()) {
            this.mCurrentDate = null;
            this.mCurrentTime = null;
            setErrorCase();
        } else {
            // group the readings by day of month
            HashMap<String, ArrayList<Lifetrack_infobean>> mapCollection = new HashMap<>();
            // Groups are keyed only by the day text; entries whose date is not three
            // dash-separated parts are skipped.
            for (Lifetrack_infobean data : _datas) {
                String[] date = data.getDate().split("-");
                if (date.length == 3) {
                    String day = date[2];
                    ArrayList<Lifetrack_infobean> tmpArray = mapCollection.get(day);
                    if (tmpArray == null) {
                        tmpArray = new ArrayList<>();
                        mapCollection.put(day, tmpArray);
                    }
                    tmpArray.add(data);
                }
            }
            boolean isSet = false;
            // HashMap iteration order is unspecified, so groups are not visited in date order.
            for (String key : mapCollection.keySet()) {
                ArrayList<Lifetrack_infobean> tmpDatas = mapCollection.get(key);
                if (tmpDatas != null && !tmpDatas.isEmpty()) {
                    // The group's first reading supplies year, month and day for the point's
                    // timestamp key.
                    String[] date = tmpDatas.get(0).getDate().split("-");
                    int year = Integer.valueOf(date[0]).intValue();
                    int month = Integer.valueOf(date[1]).intValue();
                    int day = Integer.valueOf(date[2]).intValue();
                    Calendar cal = getCalender(year, month, day);
                    String keyTime = String.valueOf(cal.getTimeInMillis());
                    Lifetrack_infobean avgInfo = calculationAverage(keyTime, tmpDatas);
                    if (avgInfo != null) {
                        // The first visited group containing in_data supplies the displayed
                        // average; isSet stops later groups from replacing it.
                        if (!(in_data == null || isSet || tmpDatas.indexOf(in_data) == -1)) {
                            setDisplayData(avgInfo);
                            isSet = true;
                        }
                        putCrosshairPositionMap(keyTime, avgInfo);
                    }
                }
            }
            // Without a match, the display falls back to the last entry of the value list stored
            // under the last key in mCrosshairPositionMap's key order.
            if (!isSet && !this.mCrosshairPositionMap.isEmpty()) {
                List<String> list = new ArrayList<>(this.mCrosshairPositionMap.keySet());
                List<Lifetrack_infobean> maxValue = this.mCrosshairPositionMap.get(list.get(list.size() - 1));
                setDisplayData(maxValue.get(maxValue.size() - 1));
            }
        }
        drawChart();
    }

    /**
     * Readings failing checkBPError are left out of every average; a passing reading whose pulse
     * fails checkPulseError still counts for systolic and diastolic but not for pulse. E.g. 120/80
     * pulse 70 plus 130/90 with a failing pulse give 125/85 pulse 70.
     */
    public static Lifetrack_infobean calculationAverage(String key, ArrayList<Lifetrack_infobean> datas) {
        // The date and time copied onto the result at the end come from whichever reading is first
        // after this call.
        MeasuDataManager.sortDate(datas, true);
        double sysData = 0.0d;
        double daiData = 0.0d;
        double pluData = 0.0d;
        double count = 0.0d;
        double pulseCount = 0.0d;
        for (Lifetrack_infobean data : datas) {
            // Values are parsed with Double.valueOf, so a non-numeric string throws
            // NumberFormatException.
            double tmpSys = Double.valueOf(data.getSystolic()).doubleValue();
            double tmpDai = Double.valueOf(data.getDiastolic()).doubleValue();
            double tmpPul = Double.valueOf(data.getPulse()).doubleValue();
            // checkBPError receives the parsed values re-rendered as strings, e.g. "120.0" rather
            // than the raw text.
            if (!AndMedicalLogic.checkBPError(String.valueOf(tmpSys), String.valueOf(tmpDai), String.valueOf(tmpPul))) {
                sysData += tmpSys;
                daiData += tmpDai;
                if (!AndMedicalLogic.checkPulseError(data.getPulse())) {
                    pluData += tmpPul;
                    pulseCount += 1.0d;
                }
                count += 1.0d;
            }
        }
        sysData /= count;
        daiData /= count;
        // Pulse is divided only when a pulse was counted; systolic and diastolic give NaN (0/0)
        // when no reading passed, which the check below turns into all zeros.
        pluData = pulseCount > 0.0d ? pluData / pulseCount : 0.0d;
        Lifetrack_infobean data2 = new Lifetrack_infobean();
        if (Double.isNaN(sysData) || Double.isNaN(daiData) || Double.isNaN(pluData)) {
            sysData = 0.0d;
            daiData = 0.0d;
            pluData = 0.0d;
        }
        // %.0f rounds half up to a whole number in the default locale, e.g. 125.5 becomes "126".
        data2.setSystolic(String.format("%.0f", new Object[]{Double.valueOf(sysData)}));
        data2.setDiastolic(String.format("%.0f", new Object[]{Double.valueOf(daiData)}));
        data2.setPulse(String.format("%.0f", new Object[]{Double.valueOf(pluData)}));
        data2.setDateTimeStamp(key);
        // An empty list leaves date and time unset on the result, whose values are then all zero.
        if (!datas.isEmpty()) {
            data2.setDate(datas.get(0).getDate());
            data2.setTime(datas.get(0).getTime());
        }
        return data2;
    }

    protected long fixTimeValue(long time) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(time);
        // Floors a timestamp to midnight of its day, e.g. 18:42:05 becomes 00:00:00.000 on the
        // same day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        return cal.getTimeInMillis();
    }

    protected void drawChart() {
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
                // The default range runs from the first to the last day of the month, both at the
                // time of day getCalender gives, e.g. day 1 to day 30 in a 30-day month.
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date defaultFrom = cal.getTime();
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date defaultTo = cal.getTime();
                DateTimeAxis xAxis = getDateTimeAxis();
                xAxis.setDefaultRange(new DateRange(defaultFrom, defaultTo));
                cal = getCalender(year, month, day);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
                // The visible range opens one day earlier, on the previous month's last day, and
                // ends on this month's last day.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                Date viewFrom = cal.getTime();
                cal = getCalender(year, month, day);
                cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                xAxis.requestCurrentDisplayedRange(viewFrom, cal.getTime());
                // Major ticks every 6 days and minor ticks every 2, labelled with the day of month
                // without a leading zero.
                xAxis.setMajorTickFrequency(new DateFrequency(6, DateFrequency.Denomination.DAYS));
                xAxis.setMinorTickFrequency(new DateFrequency(2, DateFrequency.Denomination.DAYS));
                xAxis.setLabelFormat(new SimpleDateFormat("d", Locale.getDefault()));
                chart.addXAxis(xAxis);
            }
        } else {
            return;
        }
        NumberAxis yAxis = getAxis();
        // The y axis uses the same fixed 0 to 310 scale as the daily chart and is added before the
        // values.
        yAxis.setDefaultRange(new NumberRange(0.0d, 310.0d));
        chart.addYAxis(yAxis);
        chartAddValues(chart);
        chart.redrawChart();
    }
}
