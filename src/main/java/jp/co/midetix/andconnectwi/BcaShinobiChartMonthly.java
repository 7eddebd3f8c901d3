/*
 * Shows one month of body composition readings as one averaged point per day. changeGraphDatasType
 * groups readings by the day part of their date and turns each group into one averaged record
 * through calculationAverage. It stores that record in the crosshair map under the day's calendar
 * millis, chooses which record to display, and redraws. drawChartBca lays an x axis over the whole
 * month of mCurrentDate, adds the series for the graph type, and pads a y axis around the plotted
 * values. Drawing stops after the base drawing while mCurrentDate is null, which the empty input
 * path sets.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.midetix.andconnectwi.base.ADWeightChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;

public class BcaShinobiChartMonthly extends ADWeightChartFragment {

    public static String FRAGMENT_TAG = "BcaShinobiChartMonthly";

    public static BcaShinobiChartMonthly newInstance() {
        BcaShinobiChartMonthly ret = new BcaShinobiChartMonthly();
        return ret;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.weight_scale_shinobi_monthly,
                container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first draw happens before any data arrives and uses the weight graph type constant.
        ChartView chartView = (ChartView) getActivity().findViewById(R.id.monthly_chart);
        initShinobiChart(chartView);

        drawChartBca(AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT);
    }

    @Override
    public void changeGraphDatasType(final ArrayList<Lifetrack_infobean> timerange_list,
                                     final Lifetrack_infobean memo_data_weight_scale, int graphtype) {
        // Old points are cleared before the map is rebuilt, so the fallback below only sees
        // records from this call.
        cleanPointDatas();

        if (timerange_list == null || timerange_list.isEmpty()) {
            // Null or empty input clears the date and time, so drawChartBca stops right after the
            // base drawing.
            mCurrentDate = null;
            mCurrentTime = null;
            setErrorCase();

        } else {
            // group by day of month
            HashMap<String, ArrayList<Lifetrack_infobean>> result = new HashMap<String, ArrayList<Lifetrack_infobean>>();
            // Groups are keyed by the day part alone, so readings from different months with the
            // same day number land in one group; dates that do not split into three parts are
            // dropped.
            for (Lifetrack_infobean lifedata : timerange_list) {
                String[] ymd = lifedata.getDate().split("-");
                if (ymd.length != 3) {
                    continue;
                }
                String key_d = ymd[2];

                ArrayList<Lifetrack_infobean> subList = result.get(key_d);
                if (subList == null) {
                    subList = new ArrayList<Lifetrack_infobean>();
                    result.put(key_d, subList);
                }
                subList.add(lifedata);
            }

            boolean matched = false;
            // HashMap iteration order is unspecified, so days are processed in no particular
            // order.
            for (String key_d : result.keySet()) {
                ArrayList<Lifetrack_infobean> subList = result.get(key_d);
                if (subList != null && !subList.isEmpty()) {
                    // The day key is the millisecond value getCalender builds from the first
                    // reading's date, as a string; a non-numeric date part throws
                    // NumberFormatException.
                    String[] ymd = subList.get(0).getDate().split("-");
                    String key_cm = String.valueOf(getCalender(Integer.valueOf(ymd[0]),
                            Integer.valueOf(ymd[1]), Integer.valueOf(ymd[2])).getTimeInMillis());
                    Lifetrack_infobean chartdata = (Lifetrack_infobean) calculationAverage(
                            key_cm, subList, graphtype);
                    // A day whose readings were all rejected gets no crosshair entry and cannot
                    // become the display record.
                    if (chartdata == null) {
                        continue;
                    }

                    // set display
                    if (memo_data_weight_scale != null && !matched) {
                        // When the memo reading is in this day's group, the day's averaged record
                        // is displayed, not the memo reading itself; matched keeps the first such
                        // day.
                        int idx = subList.indexOf(memo_data_weight_scale);
                        if (idx != -1) {
                            setDisplayData(chartdata);
                            matched = true;
                        }
                    }

                    // set crosshair
                    putCrosshairPositionMap(key_cm, chartdata);
                }
            }

            // Without a match, the display falls back to the last item under the last key in
            // mCrosshairPositionMap's key iteration order, so which day that is depends on that
            // map's ordering.
            if (!matched && !mCrosshairPositionMap.isEmpty()) {
                Set<String> keyset = mCrosshairPositionMap.keySet();
                ArrayList<String> kKeys = new ArrayList<String>(keyset);
                String key = kKeys.get(kKeys.size() - 1);
                List<Lifetrack_infobean> items = mCrosshairPositionMap.get(key);
                setDisplayData(items.get(items.size() - 1));
            }
        }
        drawChartBca(graphtype);
    }

    /**
     * Averages one day's measurements for the given graph type.
     *
     * @param key  key
     * @param list measurements of one day
     * @return the averaged data for the day
     */
    private Lifetrack_infobean calculationAverage(String key,
                                                  ArrayList<Lifetrack_infobean> list, int graphtype) {
        // The sort decides which reading becomes list.get(0), whose raw values fill the fields
        // that are not averaged below.
        MeasuDataManager.sortDate(list, true);

        int every_count = 0;
        double every_weight = 0;
        double every_fat = 0;
        double every_muscle = 0;

        for (Lifetrack_infobean tmp_data_weight_scale : list) {
            double weight;
            double fat_rate;
            double muscle;
            // Each reading is normalized for the graph type; a null result drops only that
            // reading, whereas the daily view aborts the whole update.
            Lifetrack_infobean fixed_data_weight_scale = fixBcaValue(tmp_data_weight_scale, graphtype);
            if (fixed_data_weight_scale == null) {
                continue;
            }
            if (AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT == graphtype) {

                // parseDouble throws NumberFormatException for a non-numeric weight; zero weights
                // are left out of both sum and count.
                weight = Double.parseDouble(fixed_data_weight_scale.getWeight());

                if (weight == 0) {
                    continue;
                }
                every_weight += weight;
                every_count++;

            } else if (AndMedicalConstant.UC_421_GRAPH_TYPE_BODY_FAT == graphtype) {
                fat_rate = Float.valueOf(fixed_data_weight_scale
                        .getBody_fat_percentage());
                // Body fat skips zero and values at or above 6553.5, and the else branch skips
                // zero muscle mass and values at or above 327.0; that else branch covers every
                // graph type other than weight and body fat.
                if (fat_rate == 0 || (fat_rate >= 6553.5f)) {
                    continue;
                }

                every_fat += fat_rate;
                every_count++;

            } else {
                muscle = Float.valueOf(fixed_data_weight_scale.getMuscle_mass());
                if (muscle == 0 || (muscle >= 327.0f)) {
                    continue;
                }

                every_muscle += muscle;
                every_count++;

            }
        }

        // Example: weights 60.2, 60.6 and 0 give a count of 2 and an average of 60.4. If every
        // reading is skipped, the count is 0 and no data is returned for the day.
        if (every_count == 0) {
            return null;
        }
        // All three averages divide by one shared count, so only the selected type's average
        // carries data; the other sums stay 0 and format as 0.0.
        double fixed_avg_weight = (double) every_weight / (double) every_count;
        double fixed_avg_fat = (double) every_fat / (double) every_count;
        double fixed_avg_muscle = (double) every_muscle / (double) every_count;

        Lifetrack_infobean chartdata = new Lifetrack_infobean();
        // All three branches set the same fields; String.format uses the default locale, so the
        // decimal separator follows the device setting.
        if (AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT == graphtype) {
            chartdata.setWeight(String.format("%.1f",fixed_avg_weight));
            chartdata.setWeightUnit(ADSharedPreferences.getString(
                    "Weight_scale_unit",
                    ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS));
            chartdata.setBody_fat_percentage(String.format("%.1f",fixed_avg_fat));
            chartdata.setMuscle_mass(String.format("%.1f",fixed_avg_muscle));
        } else if (AndMedicalConstant.UC_421_GRAPH_TYPE_BODY_FAT == graphtype) {
            chartdata.setWeight(String.format("%.1f",fixed_avg_weight));
            chartdata.setWeightUnit(ADSharedPreferences.getString(
                    "Weight_scale_unit",
                    ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS));
            chartdata.setBody_fat_percentage(String.format("%.1f",fixed_avg_fat));
            chartdata.setMuscle_mass(String.format("%.1f",fixed_avg_muscle));
        } else {
            chartdata.setWeight(String.format("%.1f",fixed_avg_weight));
            chartdata.setWeightUnit(ADSharedPreferences.getString(
                    "Weight_scale_unit",
                    ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS));
            chartdata.setBody_fat_percentage(String.format("%.1f",fixed_avg_fat));
            chartdata.setMuscle_mass(String.format("%.1f",fixed_avg_muscle));
        }

        // The day key is stored as the datetime stamp, the same string used as the crosshair map
        // key.
        chartdata.setDateTimeStamp(key);

        // the values not being averaged are taken from the first measurement
        if (!list.isEmpty()) {
            if (AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT == graphtype) {
                chartdata.setMuscle_mass(list.get(0).getMuscle_mass());
                chartdata.setBody_fat_percentage(list.get(0).getBody_fat_percentage());
            } else if (AndMedicalConstant.UC_421_GRAPH_TYPE_BODY_FAT == graphtype) {
                chartdata.setMuscle_mass(list.get(0).getMuscle_mass());
                chartdata.setWeight(list.get(0).getWeight());
            } else {
                chartdata.setBody_fat_percentage(list.get(0).getBody_fat_percentage());
                chartdata.setWeight(list.get(0).getWeight());
            }
            chartdata.setWeightUnit(list.get(0).getWeightUnit());
            chartdata.setBmi(list.get(0).getBmi());
            chartdata.setBasal_metabolism(list.get(0).getBasal_metabolism());
            chartdata.setVisceral_fat_level(list
                    .get(0).getVisceral_fat_level());
            chartdata.setWater_percent(list.get(0).getWater_percent());
            chartdata.setBone_mass(list.get(0).getBone_mass());
            chartdata.setBody_age(list.get(0).getBody_age());
            chartdata.setBody_type(list.get(0).getBody_type());
            chartdata.setDate(list.get(0).getDate());
            chartdata.setTime(list.get(0).getTime());
        }
        return chartdata;
    }

    @Override
    protected long fixTimeValue(long rt_mills) {
        // Truncates to midnight, so 14:25:10.300 becomes 00:00:00.000 of the same day and every
        // reading of a day maps to one key.
        Calendar cal = getCalendar();
        cal.setTimeInMillis(rt_mills);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);


        return cal.getTimeInMillis();
    }

    /*
     * Draws one month of data for the given body composition graph type.
     */
    @Override
    protected void drawChartBca(int graphtype) {
        // The base drawing runs before the guards, so it happens even when the fragment is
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
        // A date that does not split into three parts skips the x axis, while values and the y
        // axis are still set.
        if (ymd.length == 3) {
            int year = Integer.valueOf(ymd[0]);
            int month = Integer.valueOf(ymd[1]);
            int day = Integer.valueOf(ymd[2]);

            Calendar cal = getCalender(year, month, day);
            // getActualMinimum and getActualMaximum of DATE give the first and last day of that
            // month, for example 28 or 29 for February; the time of day stays whatever getCalender
            // set.
            cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
            Date start_date = cal.getTime();

            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            Date end_date = cal.getTime();

            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(start_date, end_date));

            // displayed range starts one day before the first of the month
            cal = getCalender(year, month, day);
            cal.set(Calendar.DATE, cal.getActualMinimum(Calendar.DATE));
            // The visible range starts one day before the first of the month and ends on the
            // month's last day.
            cal.add(Calendar.DATE, -1);
            Date d1 = cal.getTime();
            cal = getCalender(year, month, day);
            cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            Date d3 = cal.getTime();
            xAxis.requestCurrentDisplayedRange(d1, d3);

            // Major ticks every 6 days and minor ticks every 2, labelled with the day of month
            // only.
            xAxis.setMajorTickFrequency(new DateFrequency(6,
                    DateFrequency.Denomination.DAYS));

            xAxis.setMinorTickFrequency(new DateFrequency(2, DateFrequency.Denomination.DAYS));
            xAxis.setLabelFormat(new SimpleDateFormat("d", Locale
                    .getDefault()));

            chart.addXAxis(xAxis);
        }

        // Values must be added before the y range scan, which reads the chart's series.
        chartAddValuesBca(chart, graphtype);

        // YAxis
        double val_max = 0;
        // Same y range rule as the daily charts: no points give 0 to 310, one distinct value v
        // gives dev 0.75v, otherwise dev is 1.75 times the spread, floored at 0.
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

        // Redraws once both axes and the values are in place.
        chart.redrawChart();

    }

}
