/*
 * Shows one month of activity readings as a line chart with one point per day. changeGraphDatas
 * groups the beans by the day field of their date and totals each day through calculationIntegret.
 * It fills two parallel fields: activityValue holds each day's Step, Distance and Calorie values,
 * and daysOfMonth holds that day's number. When fewer than 30 days have data, every missing day of
 * the month gets a zero placeholder so the line spans the whole month; otherwise only the days
 * present are plotted, in sorted order. Each day's total is also registered for the crosshair, and
 * drawChart then plots the metric the graph style selects, with myXaXisValueFormatter turning
 * point indices back into day numbers.
 */
package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.midetix.andconnectwi.base.ADActivityMonitorChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;

/**
 * 日付別
 */
public class ActivityMonitorShinobiChartMonthly extends ADActivityMonitorChartFragment {

    /**
     * Tag returned by getFragmentTag.
     */
    public static String FRAGMENT_TAG = "ActivityMonitorShinobiChartMonthly";

    private LineChart mChart;
    /**
     * At least one and at most two decimals, so 3.456 becomes "3.46" and 3 becomes "3.0". The same
     * instance parses distances back in changeGraphDatas, so formatting and parsing use the same
     * locale symbols.
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");
    /**
     * No decimals, and DecimalFormat rounds half-even by default, so 12.5 becomes "12" and 13.5
     * becomes "14".
     */
    private DecimalFormat mIntegerFormat = new DecimalFormat("0");
    /**
     * Stays Integer.MIN_VALUE until onCreateView assigns the chart a generated id.
     */
    private int mLayoutId = Integer.MIN_VALUE;

    /**
     * Parallel to daysOfMonth: entry i holds the Step, Distance and Calorie totals plotted at x
     * position i. Both are null after the empty-data path, and drawChart then leaves the chart as
     * it is.
     */
    ArrayList<HashMap<String,Float>> activityValue;
    /**
     * Day-of-month label for each entry of activityValue, read by drawChart to build the x-axis
     * labels.
     */
    ArrayList<Integer> daysOfMonth;

    // 初期インスタンス生成
    public static ActivityMonitorShinobiChartMonthly newInstance() {
        return new ActivityMonitorShinobiChartMonthly();
    }

    // ActivityMonitorChartFragmentでの処理
    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /**
     * Builds the view in code rather than inflating a layout: a full-size LinearLayout whose only
     * child is the chart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        mChart = new LineChart(getActivity());
        mChart.setLayoutParams(layoutParams);
        mLayoutId = View.generateViewId();
        mChart.setId(mLayoutId);
        layout.addView(mChart);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // drawChart adds no data while daysOfMonth is still null, so this first call only does the
        // base-class drawing until changeGraphDatas supplies data.
        super.onActivityCreated(savedInstanceState);

        // チャート作成
        drawChart();
    }

    /**
     * Rebuilds both plotted lists and the crosshair map from beans, then redraws.
     * firstDispInfoBean selects which day's total is shown first, and the latest day is used when
     * it is null or not found.
     */
    @Override
    public void changeGraphDatas(ArrayList<Lifetrack_infobean> beans, Lifetrack_infobean firstDispInfoBean) {
        // 保持しているビューデータをクリーン
        cleanPointDatas();
        // Empty input resets the current date and time and both lists, so drawChart adds no data
        // set to the cleared chart.
        if ((beans == null)||(beans.isEmpty())){
            mCurrentDate = null;
            mCurrentTime = null;
            daysOfMonth = null;
            activityValue = null;
            if (mChart != null) {
                mChart.clear();
            }
            setErrorCase();

            // エラーケースでも必ず呼ぶようにする
            drawChart();
            return;
        }

        // New lists are made on each call, so earlier data never mixes with the new data.
        daysOfMonth = new ArrayList<>();
        activityValue = new ArrayList<>();

        // 日別にmapを生成
        HashMap<String, ArrayList<Lifetrack_infobean>> monthMap = new HashMap<String, ArrayList<Lifetrack_infobean>>();

        // Groups beans by the third hyphen-separated field of their date. A bean whose date does
        // not split into exactly three fields is skipped.
        for (Lifetrack_infobean bean : beans) {
            String[] dates = bean.getDate().split("-");
            if (dates.length != 3) {
                continue;
            }
            // month holds the third field, the day part of the date, and that field is the group
            // key.
            String month = dates[2];
            Log.d("Sim","the day of month is " + month);
            ArrayList<Lifetrack_infobean> monthList = monthMap.get(month);
            if (monthList == null) {
                monthList = new ArrayList<Lifetrack_infobean>();
                monthMap.put(month, monthList);
            }
            monthList.add(bean);
        }
        Log.d("Sim", "the size of the monthMap is " + monthMap.size());
        boolean isCrosshairPositionSet = false;
        // Fewer than 30 distinct days means the month is incomplete, so missing days are filled in
        // below. Otherwise only the keys present are plotted.
        if(monthMap.size()<30){

            monthMap.size();
            String valueKey = "";
            Set<String> keys = monthMap.keySet();
            // HashMap iteration order does not follow the key values, so valueKey ends as
            // whichever key the iterator yields last. That key's first bean fixes the year and
            // month to plot.
            Iterator<String> i = keys.iterator();

            while(i.hasNext()){
                String key = i.next();
                valueKey = key;
                Log.d("Sim","the key that we are looking for " + key);
            }

            Log.d("Sim","the last key in the monthly map is " + valueKey);
            // Needs at least one grouped bean, because every bean with a malformed date was
            // skipped above.
            Lifetrack_infobean originalBean =  monthMap.get(valueKey).get(0);
            Log.d("Sim-modify","the last date to have reading is " +  originalBean.getDate());
            // Year, Month and Day
            String[] dates = originalBean.getDate().split("-");
            int year = 0;
            int month = 0;
            int day = 0;
            if(dates.length == 3) {

                year = Integer.valueOf(dates[0]);
                month = Integer.valueOf(dates[1]);
                Log.d("Sim","the month that we are speaking of is " + month);
                // The day field may carry a time after "T", so only the part before it is parsed.
                day = Integer.valueOf(dates[2].split("T")[0]);
                Calendar dateTemp =  getCalender(year,month,day);
                // The actual length of the month is used, so a leap-year February runs to the 29th.
                int total_days_of_month = dateTemp.getActualMaximum(Calendar.DAY_OF_MONTH);
                Log.d("Sim","the total days in this month is " + total_days_of_month);
                // Walks every day of the chosen month, so the plot always has total_days_of_month
                // points. Keys from other months stay in monthMap but are not plotted.
                for(int tempDay = 1;tempDay <=total_days_of_month;tempDay++) {
                    dateTemp = getCalender(year, month, tempDay);
                    Date currentTime = dateTemp.getTime();
                    Log.d("Sim","the current date is " + currentTime);
                    // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so field 2 is the
                    // two-digit day; "Tue Mar 05 00:00:00 GMT 2024" gives "05". hour holds that
                    // day, and it matches a group key only if bean dates also use two-digit days.
                    String hour = currentTime.toString().split(" ")[2];
                    Log.d("Sim","the current day is " + hour);
                    boolean isKeyExisit = monthMap.containsKey(hour);
                        if (isKeyExisit) {
                            Log.d("Sim", "contain this day " + hour);
                        } else {
                            // No data for the day is present.
                            Log.d("Sim", "does not contain this day " + hour);
                            // Placeholder bean for a day with no readings. Steps, distance,
                            // calories, sleep and heart rate are "0", and the timestamp is that
                            // day from getCalender.
                            ArrayList<Lifetrack_infobean> modifiedList = new ArrayList<>();
                            // The placeholder takes the millisecond time of that day from
                            // getCalender, so its date and timestamp point to the missing day.
                            long dateTimeStamp = currentTime.getTime();
                            String newDate = ANDMedicalUtilities.convertmstodate(dateTimeStamp);
                            Lifetrack_infobean new_info = new Lifetrack_infobean();
                            new_info.setSteps("0");
                            new_info.setDistance("0");
                            new_info.setCal("0");
                            new_info.setSleep("0");
                            new_info.setHeartRate("0");
                            new_info.setDeviceId("");
                            new_info.setDate(newDate);
                            new_info.setDateTimeStamp(String.valueOf(dateTimeStamp));
                            modifiedList.add(new_info);

                            // Storing the placeholder under the same key lets the code below treat
                            // real and empty days alike.
                            monthMap.put(hour, modifiedList);
                        }

                        // ここでループでオブジェクトを生成
                        final ArrayList<Lifetrack_infobean> list = monthMap.get(hour);
                        if (list == null || list.isEmpty()) {
                            continue;
                        }

                        String dateText = list.get(0).getDate();
                        String[] date = dateText.split("T")[0].split("-");
                        // The day's calendar comes from the first bean's date. Its millisecond
                        // value becomes the crosshair key for the day.
                        Calendar calendarCurrent = getCalender(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
                        Log.d("Sim","the graph style is " + returnGraphStyle());
                        Log.d("Sim","trying the steps is " + list.get(0).getSteps());
                        Log.d("Sim", "trying the distance is " + list.get(0).getDistance());
                        Log.d("Sim", "trying the calorie is " + list.get(0).getCal());
                        HashMap<String, Float> valueMap = new HashMap<String, Float>();
                        // The plotted value is the day's total, the one the crosshair shows.
                        Lifetrack_infobean intBeanData = calculationIntegret(list);
                        valueMap.put("Step", Float.parseFloat(intBeanData.getSteps()));
                        // Distance was formatted with mDecimalFormat, so parsing it with the same
                        // format reads it back under the same locale.
                        valueMap.put("Distance", mDecimalFormat.parse(intBeanData.getDistance(), new ParsePosition(0)).floatValue());
                        valueMap.put("Calorie", Float.parseFloat(intBeanData.getCal()));
                        activityValue.add(valueMap);
                        // The label is the loop day, so the x-axis reads 1 to N in calendar order.
                        daysOfMonth.add(tempDay);
                        String dateTimeStamp = String.valueOf(calendarCurrent.getTimeInMillis());
                        Log.d("Sim", "the dateTimeStamp in activity is " + dateTimeStamp);
                        if (intBeanData != null) {
                            if (firstDispInfoBean != null && !isCrosshairPositionSet) {
                                // Only the first day whose group contains firstDispInfoBean, found
                                // by the bean's equals, sets the display data. Later matches are
                                // ignored.
                                if (list.indexOf(firstDispInfoBean) != -1) {
                                    setDisplayData(intBeanData);
                                    isCrosshairPositionSet = true;
                                }
                            }
                            // Every plotted day registers its total under its day timestamp for
                            // crosshair lookups.
                            putCrosshairPositionMap(dateTimeStamp, intBeanData);
                        }
                }
            }

        }
        else{
            Log.d("Sim", " the size of hashmap contains 30-31 days ");

            Set<String> keys = monthMap.keySet();
            ArrayList<String> mapKeys = new ArrayList<>(keys);
            // String sort gives day order only for two-digit keys: "01" < "09" < "10", but "9"
            // would sort after "10".
            Collections.sort(mapKeys);

            for (String mapKey:mapKeys
                 ) {
                Log.d("Sim", "the value of the key is " + mapKey);
                // ここでループでオブジェクトを生成
                final ArrayList<Lifetrack_infobean> list = monthMap.get(mapKey);
                if (list == null || list.isEmpty()) {
                    continue;
                }

                String dateText = list.get(0).getDate();
                String[] date = dateText.split("T")[0].split("-");
                Calendar calendarCurrent = getCalender(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
                Log.d("Sim","the graph style is " + returnGraphStyle());
                Log.d("Sim","trying the steps for 30 days is " + list.get(0).getSteps());
                Log.d("Sim","trying the distance for 30 days is " + list.get(0).getDistance());
                Log.d("Sim","trying the calorie for 30 days is " + list.get(0).getCal());

                HashMap<String,Float> valueMap = new HashMap<String, Float>();
                Lifetrack_infobean intBeanData = calculationIntegret(list);
                valueMap.put("Step",Float.parseFloat(intBeanData.getSteps()));
                valueMap.put("Distance",mDecimalFormat.parse(intBeanData.getDistance(), new ParsePosition(0)).floatValue());
                valueMap.put("Calorie",Float.parseFloat(intBeanData.getCal()));
                activityValue.add(valueMap);
                // The label comes from the key itself, so each key must be a plain integer or
                // parseInt throws.
                daysOfMonth.add(Integer.parseInt(mapKey));
                String dateTimeStamp = String.valueOf(calendarCurrent.getTimeInMillis());
                Log.d("Sim", "the dateTimeStamp in activity is " + dateTimeStamp);
                if (intBeanData != null) {
                    if (firstDispInfoBean != null && !isCrosshairPositionSet) {
                        if (list.indexOf(firstDispInfoBean) != -1) {
                            setDisplayData(intBeanData);
                            isCrosshairPositionSet = true;
                        }
                    }
                    putCrosshairPositionMap(dateTimeStamp, intBeanData);
                }


            }
        }

        // No group held firstDispInfoBean, so the display falls back to the latest registered day.
        if (!isCrosshairPositionSet && !mCrosshairPositionMap.isEmpty()) {
            // データを初回表示しなかったパターン。
            Set<String> keys = mCrosshairPositionMap.keySet();
            ArrayList<String> mapKeys = new ArrayList<>(keys);
            Collections.sort(mapKeys);

            // Keys are millisecond timestamps stored as strings. While they have the same digit
            // count, string order equals numeric order, so the last key is the latest day.
            String key = mapKeys.get(mapKeys.size() - 1);
            List<Lifetrack_infobean> validBeans = mCrosshairPositionMap.get(key);
            // Shows the last bean registered under that timestamp.
            setDisplayData(validBeans.get(validBeans.size() - 1));
        }


        // Drawing it here
        drawChart();
    }


    /**
     * Resets the hour to zero and clears the minute, second and millisecond fields so times within
     * one day reduce to a single value.
     */
    @Override
    protected long fixTimeValue(long time) {
        // 時間部分切り捨て。
        Calendar calendar = getCalendar();
        calendar.setTimeInMillis(time);
        // Setting HOUR_OF_DAY to 0 and clearing the smaller fields maps, for example, 14:37:12.345
        // to 00:00:00.000 of the same day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);
        long timeForCorrect2 = calendar.getTimeInMillis();
        return timeForCorrect2;
    }

    @Override
    protected void drawChart() {
        // The base drawing runs first, before the checks below can return.
        super.drawChart();

        // changeGraphDatas can run before onCreateView or after the fragment detaches, so drawing
        // stops here without a chart or activity.
        if (getActivity() == null || mChart == null) {
            return;
        }
        Log.d("Sim", "getting the chart");

        // Null only after the empty-data path or before any data arrives. In that case no data set
        // is added.
        if(daysOfMonth!=null) {

            Log.d("Sim", "the size of the daysOfMonth is " + daysOfMonth.size());

            // Copies the labels into an array the formatter indexes by x position.
            Integer[] months = new Integer[daysOfMonth.size()];
            int index = 0;
            for (int day : daysOfMonth) {
                Log.d("Sim", "the day getting saved is" + day);
                months[index] = day;
                index = index + 1;
            }
            mChart.getAxisRight().setEnabled(false);

            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getAxisLeft().setDrawGridLinesBehindData(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            // The x values are list positions, not days, and the formatter maps them back. With
            // keys "01" and "03", the points sit at x 0 and 1 but are labelled "1" and "3".
            xAxis.setValueFormatter(new myXaXisValueFormatter(months));


            ArrayList<Entry> values = new ArrayList<Entry>();
            int xAxisIndex = 0;
            Log.d("Sim", "the value of the size is " + activityValue.size());
            for (HashMap<String, Float> valueMap : activityValue) {
                Log.d("Sim", "the index getting saved for the value is " + xAxisIndex);
                // The graph style is read for each entry and picks which of the three values is
                // plotted. A missing key plots 0 so the data set is still created.
                int type = getGraphStyle();
                if (type == ADActivityMonitorChartFragment.GRAPH_STYLE_STEP) {
                    // どのような場合でもLineDataSetは生成する
                    if (valueMap.containsKey("Step")) {
                        Log.d("Sim", "steps getting added from the hashmap is " + valueMap.get("Step"));
                        values.add(new Entry(xAxisIndex, valueMap.get("Step")));
                    }
                    else {
                        values.add(new Entry(xAxisIndex, 0));
                    }
                } else if (type == ADActivityMonitorChartFragment.GRAPH_STYLE_DISTANCE) {
                    if (valueMap.containsKey("Distance")) {
                        Log.d("Sim", "distance getting added from the hashmap is " + valueMap.get("Distance"));
                        values.add(new Entry(xAxisIndex, valueMap.get("Distance")));

                    } else {
                        // どのような場合でもLineDataSetは生成する
                        values.add(new Entry(xAxisIndex, 0));
                    }
                } else  if (type == ADActivityMonitorChartFragment.GRAPH_STYLE_CALORIE) {
                    if (valueMap.containsKey("Calorie")) {
                        Log.d("Sim", "Calorie getting added from the hashmap is " + valueMap.get("Calorie"));
                        values.add(new Entry(xAxisIndex, valueMap.get("Calorie")));
                    } else {
                        // どのような場合でもLineDataSetは生成する
                        values.add(new Entry(xAxisIndex, 0));
                    }
                } else {
                    // 未知のグラフ種別はインデックスを進めない
                    continue;
                }
            // Reached only for the three known styles. An unknown style adds no entry and leaves
            // the index where it was.
            xAxisIndex = xAxisIndex+1;
            }

            LineDataSet set1 = new LineDataSet(values, "Activity Data");

            // create a dataset and give it a type
            set1.setColor(getActivity().getResources().getColor(R.color.graph_color_am_step));
            set1.setFillAlpha(110);
            set1.setLineWidth(2f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1); // add the datasets

            // create a data object with the datasets
            LineData data = new LineData(dataSets);


        Log.d("AnD","setting the mchart data here");

        mChart.getDescription().setText("Days");

        // setData followed by notifyDataSetChanged makes the chart recompute its ranges from the
        // new entries, and invalidate then redraws the view.
        mChart.setData(data);

        mChart.notifyDataSetChanged();

        mChart.invalidate();
        }

    }

    /**
     * Turns one day's beans into a single total: steps, distance and calories are summed, sleep
     * and heart rate keep their maximum. Each value must be a numeric string, or Float.valueOf
     * throws.
     */
    private Lifetrack_infobean calculationIntegret(ArrayList<Lifetrack_infobean> beanList) {

        // After this sort, the last bean in the list supplies the device id, date and time of the
        // result.
        MeasuDataManager.sortDate(beanList, true);

        // 集計
        float totalSteps = 0.0f;
        float totalDistance = 0.0f;
        float totalCal = 0.0f;
        float maxSleep = 0.0f;
        float maxHeartRate = 0.0f;
        String deviceId = "";
        for (Lifetrack_infobean aData : beanList) {

            // 一時保存
            float steps = Float.valueOf(aData.getSteps());
            float distance = Float.valueOf(aData.getDistance());
            float cal = Float.valueOf(aData.getCal());
            float sleep = Float.valueOf(aData.getSleep());
            float heartRate = Float.valueOf(aData.getHeartRate());

            // Overwritten on each pass, so the device id is the last bean's.
            deviceId = aData.getDeviceId();

            // 集計
            totalSteps += steps;
            totalDistance += distance;
            totalCal += cal;
            if (sleep > maxSleep) {
                maxSleep = sleep;
            }
            if (maxHeartRate < heartRate) {
                maxHeartRate = heartRate;
            }
        }

        // 返却値を形成
        Lifetrack_infobean infoBean = new Lifetrack_infobean();
        infoBean.setSteps(mIntegerFormat.format(totalSteps));
        infoBean.setDistance(mDecimalFormat.format(totalDistance));
        // For these devices the calorie sum is divided by 10 and rounded, so 1234 becomes 123.4
        // and then 123, and 1235 becomes 123.5 and then 124.
        if (deviceId.contains("UW-302")) {
            // UW-302はカロリーを10で割って丸める
            float cal = totalCal/10;
            cal = Math.round(cal);
            int temp = (int)cal;
            infoBean.setCal(mIntegerFormat.format(temp));
        } else {
            infoBean.setCal(mIntegerFormat.format(totalCal));
        }
        infoBean.setSleep(mIntegerFormat.format(maxSleep));
        infoBean.setHeartRate(mIntegerFormat.format(maxHeartRate));
        infoBean.setDeviceId(deviceId);
        // An empty list leaves date and time unset on a bean with all-zero totals. Both callers
        // skip empty lists before calling this.
        if (!beanList.isEmpty()) {
            infoBean.setDate(beanList.get(beanList.size()-1).getDate());
            infoBean.setTime(beanList.get(beanList.size()-1).getTime());

        }
        return infoBean;
    }

    /**
     * Maps an x position back to the day-of-month label stored at that index.
     */
    public class myXaXisValueFormatter extends ValueFormatter {

        private Integer[] mValues;

        public myXaXisValueFormatter(Integer[] values) {
            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value) {
            // The float is truncated to an index, so the value must lie between 0 and
            // mValues.length - 1. A value of 3.0 returns the fourth plotted day.
            int valueAxis = (int) value;
            Log.d("Sim", "the value of value is " + valueAxis);
            Log.d("Sim", "Checking the axis for value " + mValues[valueAxis]);

            return Integer.toString(mValues[valueAxis]);
        }
    }

}
