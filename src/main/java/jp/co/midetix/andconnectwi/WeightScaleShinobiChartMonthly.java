/*
 * Shows one month of weight data on a Shinobi chart, with one averaged point per day.
 * changeGraphDatas groups readings by the day part of their date and averages each group through
 * calculationAverage. It keys each average by that day's calendar time, stores it in the crosshair
 * map, picks a point to show and calls drawChart. drawChart spans the x-axis over the month in
 * mCurrentDate and scales the y-axis from the added values, using the same padding rules as the
 * daily chart.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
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

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.midetix.andconnectwi.base.ADWeightChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

public class WeightScaleShinobiChartMonthly extends ADWeightChartFragment {

    public static String FRAGMENT_TAG = "WeightScaleShinobiChartMonthly";

    public static WeightScaleShinobiChartMonthly newInstance() {
        return new WeightScaleShinobiChartMonthly();
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weight_scale_shinobi_monthly, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        // The lookup goes through the activity, so it returns the first view with this id anywhere
        // in the activity's layout.
        ChartView chartView = (ChartView) activity.findViewById(R.id.monthly_chart);

        initShinobiChart(chartView);
        drawChart();
    }

    @Override
    public void changeGraphDatas(ArrayList<Lifetrack_infobean> datas, Lifetrack_infobean selData) {
        cleanPointDatas();

        // Null or empty input clears the current date and time, so drawChart stops after the base
        // draw.
        if (datas == null || datas.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;
            setErrorCase();
            drawChart();
            return;
        }

        // group the measurements by day of month
        HashMap<String, ArrayList<Lifetrack_infobean>> sortMap = new HashMap<String, ArrayList<Lifetrack_infobean>>();
        // Grouping uses only the third dash-separated part of getDate(), so entries with the same
        // day number from different months share a group. Dates without exactly three parts are
        // skipped.
        for (Lifetrack_infobean value : datas) {
            String[] temp = value.getDate().split("-");
            if (temp.length != 3) {
                continue;
            }

            String key = temp[2];
            ArrayList<Lifetrack_infobean> list = sortMap.get(key);

            if(list == null) {
                list = new ArrayList<Lifetrack_infobean>();
                sortMap.put(key, list);
            }

            list.add(value);
        }

        boolean isInit = false;

        // HashMap iteration order is unspecified, so groups are visited in no set order; the
        // crosshair key carries the actual day.
        for(String key : sortMap.keySet()) {
            ArrayList<Lifetrack_infobean> list = sortMap.get(key);

            if(list == null || list.isEmpty()) {
                continue;
            }

            // The key comes from the first entry's full date, taken before calculationAverage
            // sorts the list.
            Lifetrack_infobean date = list.get(0);
            String[] temp = date.getDate().split("-");
            String keyDate = String.valueOf(getCalender(Integer.valueOf(temp[0]), Integer.valueOf(temp[1]), Integer.valueOf(temp[2])).getTimeInMillis());

            date = calculationAverage(keyDate, list);

            // Only the first group found to contain selData becomes the display point, and what is
            // shown is that day's average, not selData itself.
            if(selData != null && !isInit && list.indexOf(selData) != -1) {
                setDisplayData(date);
                isInit = true;
            }

            putCrosshairPositionMap(keyDate, date);
        }

        // Without a matching selData, the last key in the crosshair map's iteration order is used,
        // along with the last point stored under it; the map's type decides which day that is.
        if (!isInit && !mCrosshairPositionMap.isEmpty()) {
            Set<String> keys = mCrosshairPositionMap.keySet();
            ArrayList<String> keyList = new ArrayList<String>(keys);
            String key = keyList.get(keyList.size() - 1);
            List<Lifetrack_infobean> collection = mCrosshairPositionMap.get(key);
            setDisplayData(collection.get(collection.size() - 1));
        }

        drawChart();
    }

    private Lifetrack_infobean calculationAverage(String date, ArrayList<Lifetrack_infobean> datas) {
        // Sorts the group in place, so the caller's list order changes, and the date and time
        // copied below come from the first entry after sorting.
        MeasuDataManager.sortDate(datas, true);

        double sum = 0;
        int sumCount = 0;
        for(Lifetrack_infobean value : datas) {
            value = fixWeightScaleValue(value);
            double weight = 0;
            // The weight text is parsed with the default-locale NumberFormat; a parse failure
            // leaves the weight at 0.
            try {
                weight = NumberFormat.getInstance().parse(value.getWeight()).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Zero weights, including unparseable ones, are left out of the average: 60.2, 0 and
            // 61.0 give 121.2 over 2, which is stored as "60.6".
            if(weight == 0) {
                continue;
            }

            sum += weight;
            sumCount++;
        }

        // An empty or all-zero group gives 0, which is formatted as "0.0".
        double averager = sumCount > 0 ? sum / sumCount : 0;

        Lifetrack_infobean data = new Lifetrack_infobean();
        // String.format without a locale uses the default locale, which matches the locale used
        // for parsing above.
        data.setWeight(String.format("%.1f", averager));

        // The averaged point takes its unit from the preferences, falling back to the default
        // constant, and takes the day's millisecond key as its timestamp.
        String units = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);
        data.setWeightUnit(units);
        data.setDateTimeStamp(date);

        if(!datas.isEmpty()) {
            data.setDate(datas.get(0).getDate());
            data.setTime(datas.get(0).getTime());
        }

        return data;
    }

    @Override
    protected long fixTimeValue(long time) {
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);

        // Truncates to midnight of the same day, so 18:42:10.250 becomes 00:00:00.000.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        return calendar.getTimeInMillis();
    }

    @Override
    protected void drawChart() {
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

        // mCurrentDate is read as year-month-day; any other shape skips the x-axis but still
        // scales the y-axis.
        String[] temp = mCurrentDate.split("-");

        if(temp.length == 3) {
            int year = Integer.valueOf(temp[0]);
            int month = Integer.valueOf(temp[1]);
            int day = Integer.valueOf(temp[2]);

            Calendar calendar = getCalender(year, month, day);
            // The default range runs from the first to the last day of that month, both at the
            // time of day getCalender sets, not to the end of the last day.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            Date startDate = calendar.getTime();

            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date endDate = calendar.getTime();

            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(startDate, endDate));

            calendar = getCalender(year, month, day);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
            // The visible range starts one day before the first of the month, which leaves a
            // margin before day 1.
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            startDate = calendar.getTime();

            calendar = getCalender(year, month, day);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = calendar.getTime();

            xAxis.requestCurrentDisplayedRange(startDate, endDate);

            // Major ticks fall every 6 days and minor ticks every 2 days, labelled with the day of
            // the month only.
            xAxis.setMajorTickFrequency(new DateFrequency(6, DateFrequency.Denomination.DAYS));
            xAxis.setMinorTickFrequency(new DateFrequency(2, DateFrequency.Denomination.DAYS));
            xAxis.setLabelFormat(new SimpleDateFormat("d", Locale.getDefault()));
            chart.addXAxis(xAxis);
        }

        chartAddValues(chart);
        // The y-range follows the daily chart: min is seeded at 310 and max at 0, padding is 1.75
        // times the spread (or 0.75 times the value when there is a single value), negatives are
        // clipped to 0, and the range is 0 to 310 when there are no points.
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
