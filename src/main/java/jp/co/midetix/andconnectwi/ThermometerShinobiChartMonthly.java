/*
 * Draws one month of thermometer readings as a line chart with one x slot per day of the month.
 * changeGraphDatas groups the incoming readings by day and fills temperatureAllValues, which maps
 * day of month to converted values. It also registers each reading through
 * putCrosshairPositionMap, may select the chosen reading, and then calls drawChart. drawChart
 * reads that map to build the x-axis labels, the visible line of non-zero readings, a transparent
 * set spanning every day, and the padded y-axis range. drawChart returns early until the chart
 * view from onCreateView and the activity both exist; onActivityCreated draws once, and each later
 * changeGraphDatas call redraws.
 */
package jp.co.midetix.andconnectwi;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeMap;

import jp.co.midetix.andconnectwi.base.ADThermometerChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.Debug;
import jp.co.midetix.andconnectwi.utilities.ThermometerUtilites;

public class ThermometerShinobiChartMonthly extends ADThermometerChartFragment {

    public static String FRAGMENT_TAG = "ThermometerShinobiChartMonthly";

    /**
     * Created in onCreateView and null before it; drawChart checks for null, and so does the
     * empty-list path of changeGraphDatas.
     */
    private LineChart mChart;

    private final static String DEVICE_NAME_LADY = "UT201BLEF";
    private final static String DEVICE_DUMMY_NAME_GENERAL = "A&D_UT201BLE_XXXXX";
    private final static String DEVICE_DUMMY_NAME_LADY = "A&D_UT201BLEF_XXXXX";
    /**
     * Pattern "0.0#" keeps one to two decimals, so an average of 36.6 becomes "36.6" and 36.65
     * becomes "36.65".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");


    /**
     * Holds Integer.MIN_VALUE until onCreateView assigns a generated view id to the chart.
     */
    private int mLayoutId = Integer.MIN_VALUE;

    Debug debug = new Debug();

    ArrayList<HashMap<String, Float>> temperatureValue;
    ArrayList<Integer> daysOfMonth;
    /**
     * Keyed by day of month. Being a TreeMap, its key order is ascending, and drawChart turns that
     * order into x positions 0, 1, 2 and so on. It is null after an empty update, which makes
     * drawChart skip all chart setup.
     */
    TreeMap<Integer, ArrayList<Float>> temperatureAllValues;



    public static ThermometerShinobiChartMonthly newInstance() {
        ThermometerShinobiChartMonthly fragment = new ThermometerShinobiChartMonthly();
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }


    /**
     * Builds the layout in code rather than from XML: a full-size LinearLayout holding a full-size
     * LineChart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LinearLayout frameLayout = new LinearLayout(getActivity());
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        mChart = new LineChart(getActivity());
        mChart.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        // id を設定する
        mLayoutId = View.generateViewId();
        // View.generateViewId returns an id that does not clash with ids generated by aapt, so the
        // programmatic chart can be found by id.
        mChart.setId(mLayoutId);
        frameLayout.addView(mChart);
        return frameLayout;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // At first creation temperatureAllValues is usually still null, so only the base drawChart
        // runs and no data set is built here.
        drawChart();
    }


    /**
     * Rebuilds the per-day map from the list and redraws. choseData, when present in a day's group
     * (matched with indexOf, so by equals), becomes the displayed reading.
     */
    @Override
    public void changeGraphDatas(ArrayList<Lifetrack_infobean> list,
                                 Lifetrack_infobean choseData) {
        cleanPointDatas();
        // On a null or empty list, every cached value is dropped and the chart is cleared before
        // drawing, so a stale month is not left on screen.
        if (list == null || list.isEmpty()) {
            mCurrentDate = null;
            mCurrentTime = null;
            temperatureAllValues = null;
            if (mChart != null) {
                mChart.clear();
            }
            setErrorCase();
            drawChart();
            return;
        }
        temperatureAllValues = new TreeMap<Integer, ArrayList<Float>>();

        daysOfMonth = new ArrayList<>();

        temperatureValue = new ArrayList<HashMap<String, Float>>();

        boolean isSet = false;

        HashMap<String, ArrayList<Lifetrack_infobean>> listMap = new HashMap<String, ArrayList<Lifetrack_infobean>>();
        for (Lifetrack_infobean info : list) {
            // Readings rejected by checkErrData never reach listMap, so they get no x slot and no
            // crosshair entry.
            if (!ThermometerUtilites.checkErrData(info)) {
                // エラーデータはグラフから省く
                continue;
            }

            // A date that does not split into exactly three dash-separated parts is skipped. The
            // group key is the whole third part, as written in the bean.
            final String strArr[] = info.getDate().split("-");
            if (strArr.length != 3)
                continue;
            final String day = strArr[2];
            ArrayList<Lifetrack_infobean> dayList = listMap.get(day);
            if (dayList == null) {
                dayList = new ArrayList<Lifetrack_infobean>();
                listMap.put(day, dayList);
            }
            dayList.add(info);
        }

        // listMap can still be empty when every reading was an error or badly dated; then the map
        // stays empty and drawChart draws nothing visible.
        if (listMap.size() != 0) {

            // With 30 or more distinct days, no placeholders are added. For example, May with 30
            // of 31 days present takes this branch, so the missing day gets no x slot and the
            // neighbouring days sit side by side.
            if (listMap.size() >= 30) {
                Set<String> title = listMap.keySet();
                ArrayList<String> sorted = new ArrayList<String>(title);
                // The keys are strings, so the sort is lexicographic ("10" before "9" unless days
                // are zero-padded). It only affects which group is checked first for choseData;
                // the TreeMap orders the plotted days itself.
                Collections.sort(sorted);
                for (String key : sorted) {
                    ArrayList<Lifetrack_infobean> datas = listMap.get(key);
                    if (datas == null || datas.isEmpty()) {
                        continue;
                    }
                    // create the array through the list
                    for (Lifetrack_infobean data : datas) {
                        // Only the part before "T" is parsed, so a time suffix does not break
                        // Integer.valueOf. A non-numeric part throws NumberFormatException.
                        final String tempDate[] = data.getDate().split("T")[0].split("-");
                        Calendar calendarmonth = getCalender(
                                Integer.valueOf(tempDate[0]),
                                Integer.valueOf(tempDate[1]),
                                Integer.valueOf(tempDate[2]));
                        Log.d("Sim", "trying the temperature for 30 days is " + data.getThermometerValue());
                        // The key is the calendar's day of month, not the string key, so "07" and
                        // "7" both land on 7.
                        int date = calendarmonth.get(Calendar.DAY_OF_MONTH);
                        // Several readings on one day are appended to the same list, so that day's
                        // x slot holds several points.
                        if (temperatureAllValues.containsKey(date)) {
                            ArrayList<Float> temperatureValue = temperatureAllValues
                                    .get(date);
                            temperatureValue
                                    .add(ThermometerUtilites
                                            .convertValueFromDegreeUnit(data));
                            temperatureAllValues.put(date, temperatureValue);
                        } else {
                            ArrayList<Float> temperatureValue = new ArrayList<Float>();
                            temperatureValue
                                    .add(ThermometerUtilites
                                            .convertValueFromDegreeUnit(data));
                            temperatureAllValues.put(date, temperatureValue);
                        }

                        // The crosshair key is the millisecond time of that date from getCalender.
                        String dateStr = String.valueOf(calendarmonth
                                .getTimeInMillis());

                        // Selects choseData from the first day whose list contains it.
                        // isSet stops later days from replacing that selection.
                        if (choseData != null && !isSet) {
                            int posd = datas.indexOf(choseData);
                            if (posd != -1) {
                                setDisplayData(datas.get(posd));
                                isSet = true;
                            }
                        }
                        // Every reading is registered, including ones after choseData has already
                        // been chosen.
                        putCrosshairPositionMap(dateStr, data);
                    }
                }
            } else {
                // A HashMap has no defined order, so title ends up as whichever key is iterated
                // last. Only the year and month of its first reading are used, to fix the month
                // being filled.
                String title = "";
                Set<String> titles = listMap.keySet();
                for (String t : titles) {
                    title = t;
                }
                final String strArr[] = ((Lifetrack_infobean) ((listMap.get(title))
                        .get(0))).getDate().split("-");

                if (strArr.length == 3) {
                    final int year = Integer.valueOf(strArr[0]);
                    final int month = Integer.valueOf(strArr[1]);
                    // Any "T…" time suffix is cut from the day before parsing.
                    final int day = Integer.valueOf(strArr[2].split("T")[0]);
                    Calendar calendar = getCalender(year, month, day);
                    // The actual length of the month is used, so a leap-year February runs to the 29th.
                    int totalDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

                    // Visits every day 1..totalDays, so a month with readings on 3 of 30 days
                    // still gets 30 x slots.
                    for (int i = 1; i <= totalDays; i++) {
                        // taking year and month and day for going to the all the days
                        Calendar dummyCase = getCalender(year, month, i);
                        Date dummyDate = dummyCase.getTime();
                        String summaryDate = dummyDate.toString();
                        // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so the third
                        // token is a two-digit day such as "03". It matches a listMap key only
                        // when the stored day is written the same way.
                        String daydayummyCase = summaryDate.split(" ")[2];
                        // checking whether the days for a month are having any values or not
                        if (!listMap.containsKey(daydayummyCase)) {
                            ArrayList<Lifetrack_infobean> dummyDatas = new ArrayList<Lifetrack_infobean>();
                            long timeStamp = dummyDate.getTime();
                            String fdate = ANDMedicalUtilities
                                    .convertmstodate(timeStamp);

                            Lifetrack_infobean info = new Lifetrack_infobean();
                            info.setThermometerValue("0");
                            info.setDate(fdate);
                            info.setDateTimeStamp(String.valueOf(timeStamp));
                            // The placeholder's unit comes from the saved "thermometer_unit"
                            // preference, defaulting to "c".
                            info.setThermometerUnit(ADSharedPreferences.getString("thermometer_unit", "c"));
                            dummyDatas.add(info);
                            listMap.put(daydayummyCase, dummyDatas);
                        }

                        // The lookup follows the insert above, so every day in range has a
                        // non-empty list. The check only guards against an empty group.
                        final ArrayList<Lifetrack_infobean> datas = listMap.get(daydayummyCase);
                        if (datas == null || datas.isEmpty()) {
                            continue;
                        }
                        for (Lifetrack_infobean data : datas) {
                            final String tempDate[] = data.getDate()
                                    .split("T")[0].split("-");
                            Calendar calendarmonth = getCalender(
                                    Integer.valueOf(tempDate[0]),
                                    Integer.valueOf(tempDate[1]),
                                    Integer.valueOf(tempDate[2]));

                            // As in the other branch, the plotted key is taken from the parsed
                            // date, so a placeholder lands on its own day i.
                            int date = calendarmonth.get(Calendar.DAY_OF_MONTH);

                            if (temperatureAllValues.containsKey(date)) {
                                ArrayList<Float> temperatureValue = temperatureAllValues
                                        .get(date);
                                temperatureValue
                                        .add(ThermometerUtilites
                                                .convertValueFromDegreeUnit(data));
                                temperatureAllValues.put(date, temperatureValue);
                            } else {
                                ArrayList<Float> temperatureValue = new ArrayList<Float>();
                                temperatureValue
                                        .add(ThermometerUtilites
                                                .convertValueFromDegreeUnit(data));
                                temperatureAllValues.put(date, temperatureValue);
                            }

                            String dateStr = String.valueOf(calendarmonth
                                    .getTimeInMillis());

                            // isSet stops later days from replacing the first day that contains
                            // choseData.
                            if (choseData != null && !isSet) {
                                int posd = datas.indexOf(choseData);

                                if (posd != -1) {
                                    setDisplayData(datas.get(posd));
                                    isSet = true;
                                }
                            }

                            putCrosshairPositionMap(dateStr, data);
                        }
                    }
                }

            }
        }

        if (!isSet && !mCrosshairPositionMap.isEmpty()) {
            Set<String> dates = mCrosshairPositionMap.keySet();
            ArrayList<String> sorted = new ArrayList<String>(dates);
            Collections.sort(sorted);
            String maxKey = sorted.get(sorted.size() - 1);
            List<Lifetrack_infobean> maxList = mCrosshairPositionMap
                    .get(maxKey);
            final Lifetrack_infobean maxData = maxList.get(maxList.size() - 1);

        }

        // Runs after both branches and also when listMap was empty, where temperatureAllValues is
        // an empty map and only the axes are set up.
        drawChart();
    }


    /**
     * Truncates a timestamp to midnight of the same day in the calendar from getCalendar, so
     * 23:10:05 and 08:00:00 of one day map to the same value.
     */
    @Override
    protected long fixTimeValue(long time) {
        // 時刻を切り捨てる
        // 14:59:59→ 00:00:00
        Calendar c = getCalendar();
        c.setTimeInMillis(time);

        // HOUR_OF_DAY is set to 0 rather than cleared, so the 24-hour field is the one reset.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.clear(Calendar.MINUTE);
        c.clear(Calendar.SECOND);
        c.clear(Calendar.MILLISECOND);
        return c.getTimeInMillis();
    }


    /**
     * The base drawChart always runs. The chart itself is only filled when the view, the activity
     * and temperatureAllValues all exist.
     */
    @Override
    protected void drawChart() {
        super.drawChart();

        if (getActivity() == null || mChart == null) {
            return;
        }


        if (temperatureAllValues != null) {


            // Element i holds the i-th day key in ascending order. For keys {1, 2, 5} the array is
            // [1, 2, 5], and x index 2 is labelled "5".
            Integer[] XaxisDays = new Integer[temperatureAllValues.size()];

            int daycountriction = 0;

            for (Integer key : temperatureAllValues.keySet()) {
                Log.d("Sim", "the day getting saved is" + key);
                XaxisDays[daycountriction] = key;
                daycountriction++;
            }

            final YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setEnabled(false);

            final YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setDrawGridLines(true);
            leftAxis.setDrawGridLinesBehindData(false);
            // A granularity of 0.1 keeps the y labels from going finer than one decimal step.
            leftAxis.setGranularity(0.1f);


            leftAxis.setTextSize(13f);


            Legend leg = mChart.getLegend();
            leg.setEnabled(false);

            mChart.setExtraBottomOffset(12f);


            final XAxis xAxis = mChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // The formatter gets the same ordered day array that both data sets use as x indices,
            // so labels and points line up.
            xAxis.setValueFormatter(new myXaXisValueFormatter(XaxisDays));
            xAxis.setTextSize(12f);




            ArrayList<Entry> yVals = new ArrayList<Entry>();

            // The minimum starts high at 42 and the maximum low at 32, so the first reading in
            // range replaces both. A reading above 42 never lowers yMin, and one below 32 never
            // raises yMax.
            float yMin = 42f;
            float yMax = 32f;



            int daymarker=0;



            // getting values from the set
            for (Integer key : temperatureAllValues.keySet()) {


                ArrayList<Float> values = temperatureAllValues.get(key);

                for (float i : values) {

                    Log.d("Sim", "glucose getting added from the hashmap is " + i);

                    // A 0, which is the value placeholder days carry, is left out of the visible
                    // line and out of the min/max, so the line skips those days.
                    if (i != 0) {
                        yVals.add(new Entry(daymarker, i));

                        if (i < yMin) {
                            yMin = i;
                        }

                        if (i > yMax) {
                            yMax = i;
                        }

                        debug.logD("yValue Min is " + yMin);
                        debug.logD("yValue Max is " + yMax);
                    }

                }

                // daymarker advances once per day key whether or not that day had non-zero values,
                // keeping x indices equal to positions in XaxisDays.
                daymarker++;
            }

            // 左軸設定
            float diffy = yMax - yMin;
            debug.logD("yValue diff is " + diffy);
            // The axis is padded by an eighth of the spread and rounded outward. For readings 36.4
            // and 37.2 the spread is 0.8 and the padding 0.1, so yMax = ceil(37.3) = 38 and yMin =
            // floor(36.3) = 36.
            yMax = (float) Math.ceil(yMax + (diffy * 0.125));
            debug.logD("yValue yMax is " + yMax);
            yMin = (float) Math.floor(yMin - (diffy * 0.125));
            debug.logD("yValue yMin is " + yMin);


            // setting the min and max of the left y axis
            leftAxis.setAxisMinimum(yMin);
            leftAxis.setAxisMaximum(yMax);







            // Unlike yVals, this includes zero values, so every day key from 0 to size−1 has an
            // entry and the x range covers all slots.
            final    ArrayList<Entry> cvalues2 = new ArrayList<>();

            // transparent data set covering every day, so the days without values are not drawn
            int da=0;
            for (Integer keyER : temperatureAllValues.keySet()) {

                final ArrayList<Float> mFreqList = temperatureAllValues.get(keyER);
                for (float i : mFreqList) {
                    cvalues2.add(new Entry(da, i));
                }
                da++;
            }


            final LineDataSet set23;
            // The transparent set is drawn but invisible: no circles, no values and a transparent
            // line colour.
            set23 = new LineDataSet(cvalues2, "");
            set23.setColor(Color.TRANSPARENT);
            set23.setDrawValues(false);
            set23.setDrawCircles(false);





            // creating the data set
            LineDataSet set1;

            // The visible set uses the thermometer theme colour for both line and circles. Values
            // are hidden, leaving the points and line only.
            set1 = new LineDataSet(yVals,"Temperature Data");
            set1.setColor(getActivity().getResources().getColor(R.color.thermometer_theme_color));
            set1.setFillAlpha(110);
            set1.setLineWidth(2f);

            set1.setCircleColor(getActivity().getResources().getColor(R.color.thermometer_theme_color));
            set1.setDrawCircleHole(false);
            set1.setCircleRadius(5f);
            set1.setDrawValues(false);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1);
            // Adding the transparent set second places it after the visible line in the data.
            dataSets.add(set23);
            LineData data = new LineData(dataSets);


            Description description = mChart.getDescription();
            description.setText("");

            // set data
            mChart.setData(data);
            // notifyDataSetChanged recomputes ranges from the new data, and invalidate redraws the
            // view.
            mChart.notifyDataSetChanged();
            mChart.invalidate();


        }
    }

    /**
     * Builds one bean holding the mean of the valid readings after unit conversion. For 36.4 and
     * 36.8 the value is "36.6". It returns null when no reading passes checkErrData. The list is
     * reordered in place by sortDate.
     */
    private Lifetrack_infobean calculationAverage(String dateTimeStamp,
                                                  ArrayList<Lifetrack_infobean> datas) {
        MeasuDataManager.sortDate(datas, true);
        float tTotal = 0f;
        int count = 0;
        boolean isTargetLady = false;
        for (Lifetrack_infobean data : datas) {
            if (!ThermometerUtilites.checkErrData(data)) {
                continue;
            }
            tTotal += ThermometerUtilites.convertValueFromDegreeUnit(data);

            if (data.getThermometerDeviceName() != null &&
                    !data.getThermometerDeviceName().isEmpty()) {
                // 女性用かを判断
                String name[] = data.getThermometerDeviceName().split("_");
                // A device name counts as the lady model when its second underscore-separated part
                // equals "UT201BLEF", ignoring case. One match makes the whole summary carry the
                // lady dummy name.
                if (name.length > 1) {
                    if (name[1].equalsIgnoreCase(DEVICE_NAME_LADY)) {
                        isTargetLady = true;
                    }
                }
            }

            count++;
        }

        // Without a saved preference, the unit defaults to "c" in a Japanese locale and to "f"
        // otherwise.
        String tempUnit = ADSharedPreferences.getString("thermometer_unit", Locale.getDefault().equals(Locale.JAPAN) ? "c" : "f");

        Lifetrack_infobean lifeBean = new Lifetrack_infobean();
        // Checked after the loop, so an all-error list yields null rather than a division by zero.
        if (count == 0) {
            return null;
        } else {
            lifeBean.setThermometerValue(
                    mDecimalFormat.format(tTotal / count));
        }
        lifeBean.setThermometerUnit(tempUnit);

        if (isTargetLady) {
            lifeBean.setThermometerDeviceName(DEVICE_DUMMY_NAME_LADY);
        } else {
            lifeBean.setThermometerDeviceName(DEVICE_DUMMY_NAME_GENERAL);
        }

        lifeBean.setDateTimeStamp(dateTimeStamp);

        // Date and time are copied from the last element of the sorted list, which may be an error
        // reading, since this step does not filter.
        if (!datas.isEmpty()) {
            lifeBean.setDate(datas.get(datas.size() - 1).getDate());
            lifeBean.setTime(datas.get(datas.size() - 1).getTime());
        }

        return lifeBean;
    }

    /**
     * Same shape as calculationAverage, but it sums the raw stored values with Float.valueOf,
     * without unit conversion. A stored value that Float.valueOf cannot parse throws
     * NumberFormatException. It also sets no timestamp and blanks the device id.
     */
    private Lifetrack_infobean calculationIntegret(
            ArrayList<Lifetrack_infobean> datas) {
        MeasuDataManager.sortDate(datas, true);
        float freqTotal = 0f;
        int count = 0;
        boolean isTargetLady = false;
        for (Lifetrack_infobean data : datas) {
            if (!ThermometerUtilites.checkErrData(data)) {
                continue;
            }
            freqTotal += Float.valueOf(data.getThermometerValue());

            if (data.getThermometerDeviceName() != null &&
                    !data.getThermometerDeviceName().isEmpty()) {
                // 女性用かを判断
                String name[] = data.getThermometerDeviceName().split("_");
                if (name.length > 1) {
                    if (name[1].equalsIgnoreCase(DEVICE_NAME_LADY)) {
                        isTargetLady = true;
                    }
                }
            }

            count++;
        }

        String tempUnit = ADSharedPreferences.getString("thermometer_unit",
                Locale.getDefault().equals(Locale.JAPAN) ? "c" : "f");

        Lifetrack_infobean lifeBean = new Lifetrack_infobean();

        if (count == 0) {
            return null;
        } else {
            final String strFreq = mDecimalFormat.format(freqTotal
                    / (float) count);
            lifeBean.setThermometerValue(strFreq);
        }
        lifeBean.setThermometerUnit(tempUnit);

        if (isTargetLady) {
            lifeBean.setThermometerDeviceName(DEVICE_DUMMY_NAME_LADY);
        } else {
            lifeBean.setThermometerDeviceName(DEVICE_DUMMY_NAME_GENERAL);
        }


        if (!datas.isEmpty()) {
            lifeBean.setDate(datas.get(datas.size() - 1).getDate());
            lifeBean.setTime(datas.get(datas.size() - 1).getTime());
        }
        lifeBean.setDeviceId("");

        if (!datas.isEmpty()) {
            lifeBean.setDate(datas.get(datas.size() - 1).getDate());
            lifeBean.setTime(datas.get(datas.size() - 1).getTime());
        }
        return lifeBean;
    }

    /**
     * Maps an x position back to its day-of-month label using the array built in drawChart.
     */
    public class myXaXisValueFormatter extends ValueFormatter {

        private Integer[] mValues;

        public myXaXisValueFormatter(Integer[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value) {
            // The float position is truncated to an array index, so 2.0 reads element 2.
            int valueIndex = (int) value;
            // "value" represents the position of the data set in the chart
            Log.d("Sim", "the value of value is " + valueIndex);

            Log.d("Sim", "Checking the axis for value " + mValues[valueIndex]);

            // The label is the bare day number, for example "5", with no month.
            return Integer.toString(mValues[valueIndex]);
        }

    }



}
