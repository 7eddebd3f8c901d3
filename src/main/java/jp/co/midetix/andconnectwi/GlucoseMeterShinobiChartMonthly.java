/*
 * Charts one month of glucose readings as daily points on a LineChart. changeGraphDatas groups the
 * beans by the day part of their date, pads a month with fewer than 30 day groups with zero-value
 * placeholder beans, and collects every value into glucoseAllValues keyed by day of month. Along
 * the way it files each bean in the crosshair map under its day's millisecond value and shows the
 * selected bean once it is found. drawChart turns that map into a visible line without zero values
 * and a transparent set holding all values; a null map means nothing is drawn.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import jp.co.midetix.andconnectwi.base.ADGlucoseMeterChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

public class GlucoseMeterShinobiChartMonthly
        extends ADGlucoseMeterChartFragment {

    public static String FRAGMENT_TAG = "GlucoseMeterShinobiChartMonthly";

    public GlucoseMeterShinobiChartMonthly() {
    }

    /**
     * Created in onCreateView; drawChart returns without drawing while it is null.
     */
    private LineChart mChart;

    private DecimalFormat mDecimalFormat = new DecimalFormat( "0.0#");

    private int layoutId = 0;

    public static GlucoseMeterShinobiChartMonthly newInstance() {
        GlucoseMeterShinobiChartMonthly fragment = new GlucoseMeterShinobiChartMonthly();
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return FRAGMENT_TAG;
    }

    /******************************************************************************
     * Fragment
     ******************************************************************************/
    @Override
    public View onCreateView(LayoutInflater p_inflater,
                             ViewGroup p_container,
                             Bundle p_savedInstanceState) {

        LinearLayout sub = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        sub.setLayoutParams( params );

        // The chart is kept in mChart, so drawChart uses the field directly instead of a lookup by
        // id.
        mChart = new LineChart(getActivity());
        mChart.setLayoutParams( params );
        layoutId = View.generateViewId();
        mChart.setId(layoutId);
        sub.addView(mChart);

        return sub;
    }

    @Override
    public void onActivityCreated( Bundle p_savedInstanceState) {
        super.onActivityCreated(p_savedInstanceState);
        // At this point drawChart only draws if an earlier changeGraphDatas already filled
        // glucoseAllValues.
        drawChart();
    }

    ArrayList<String> daysOfMonth;
    /**
     * Day of month mapped to every glucose value of that day, in the order read. A TreeMap keeps
     * the days ascending, which drawChart relies on for x positions and labels.
     */
    TreeMap<Integer , ArrayList<Float>> glucoseAllValues ;
    @Override
    public void changeGraphDatas(
            ArrayList<Lifetrack_infobean> p_glucose_datas,
            Lifetrack_infobean p_select_glucose_data) {

        // Earlier points are cleared first, so each call rebuilds the crosshair map from this list
        // alone.
        cleanPointDatas();

        if (p_glucose_datas == null || p_glucose_datas.isEmpty()) {

            mCurrentDate = null;
            mCurrentTime = null;

            setErrorCase();

            glucoseAllValues = null;
            if (mChart != null) {
                // clear removes the data set by an earlier call, so the old line disappears from
                // the chart.
                mChart.clear();
            }

            // drawChart is still called for empty input. It draws nothing while glucoseAllValues
            // is null.
            drawChart();
            return;
        }

        //データからトレンドを計算を行う。
        //データ形式
        // +--------------+-----------------+---------------+
        // | データ指定日 | データ集計 | 1ユニット     |
        // +--------------+-----------------+---------------+
        // | 1～31 | 月間 | 1日              |
        // +--------------+----+------------+---------------+
        // 空の日付の取得
        glucoseAllValues = new TreeMap<>() ;
        // Set once the selected bean is found; after that no other group is searched or displayed.
        boolean findCriteriaData = false;

        // Groups beans by the third "-"-separated part of getDate: a date whose day part is "07"
        // lands under the key "07". Beans of the same day in different months would share one
        // group.
        HashMap<String, ArrayList<Lifetrack_infobean>> data_hash = new HashMap<>();
        for (Lifetrack_infobean p_data : p_glucose_datas) {

            String criteriaDate = p_data.getDate();
            String[] criteriaDateArray = criteriaDate.split("-");
            if(criteriaDateArray.length != 3) {
                continue;
            }

            String day = criteriaDateArray[2];
            ArrayList<Lifetrack_infobean>  tmp_datas = data_hash.get(day);
            if(tmp_datas == null) {
                tmp_datas = new ArrayList<>();
                data_hash.put(day, tmp_datas);
            }

            tmp_datas.add(p_data);
        }

        // Fewer than 30 distinct days means a sparse month, which is padded so every day of that
        // month appears; otherwise the existing days are plotted as they are.
        if(data_hash.size()< 30){

            Iterator<String> it = data_hash.keySet().iterator();
            String whichkey = "";
            while ( it.hasNext() ){
                // whichkey ends as the last key of the HashMap's iteration, whose order is not
                // defined, so the year and month of that one group's first bean decide which month
                // is padded.
                whichkey = it.next();

            }

            ArrayList<Lifetrack_infobean>  temp = data_hash.get(whichkey);
            String thedate = temp.get(0).getDate();
            String[] criteriaDateArray = thedate.split("-");
            if (criteriaDateArray.length == 3) {

                int year = Integer.valueOf(criteriaDateArray[0]);
                int month = Integer.valueOf(criteriaDateArray[1]);
                // Splitting on "T" drops a time suffix so the day parses as a number.
                int day = Integer.valueOf(criteriaDateArray[2].split("T")[0]);
                Calendar current_date_cal = getCalender(year, month, day);
                // The actual length of the month is used, so a leap-year February runs to the 29th.
                int max_days = current_date_cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                // Runs from 1 to the month's actual length, so a leap-year February runs to 29 and
                // April to 30.
                for (int i = 1 ; i<= max_days ; i++)
                {
                    Date date = getCalender(year, month, i).getTime();
                    String daysWithDate = date.toString();
                    String[] daysOfMonth =daysWithDate.split(" ");
                    // Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so the third
                    // token is the two-digit day, such as "05"; it matches a data_hash key only
                    // when the bean's day part is also two digits.
                    daysWithDate = daysOfMonth[2];

                    // A day without readings gets one placeholder bean in the user's unit with
                    // value "0", its date text from convertmstodate and its timestamp in
                    // milliseconds.
                    if(!data_hash.containsKey(daysWithDate)){
                        // fill a missing day with a zero-value entry
                        ArrayList<Lifetrack_infobean> saveDates = new ArrayList<>();

                        long the_date_in_ms = date.getTime();
                        String the_date_in_string = ANDMedicalUtilities.convertmstodate(the_date_in_ms);

                        //create Lifetrack_infobean object for this particular data

                        Lifetrack_infobean temp_infobean = new Lifetrack_infobean();

                        String glucoseUnitbase = GlucoseUtilities.getUsersGlucoseUnit(getContext());
                        temp_infobean.setGlucoseUnit(glucoseUnitbase);
                        // Zero keeps the day in glucoseAllValues; drawChart leaves zero values out
                        // of the visible line but keeps them in the transparent set.
                        temp_infobean.setGlucoseValue("0");

                        //date
                        temp_infobean.setDate(the_date_in_string);

                        //timestamp
                        temp_infobean.setDateTimeStamp( String.valueOf(the_date_in_ms));

                        saveDates.add(temp_infobean);
                        data_hash.put(daysWithDate, saveDates);
                    }

                    ArrayList<Lifetrack_infobean>  tmp_datas = data_hash.get(daysWithDate);
                    if(tmp_datas == null) {
                        continue;
                    }


                    for (Lifetrack_infobean tmp_data : tmp_datas) {
                        ArrayList<Float> tempList;

                        // The Calendar is rebuilt from the bean's own date, and DAY_OF_MONTH gives
                        // the integer key, such as 5 for "05".
                        String criteriaDatestr = tmp_data.getDate().split("T")[0];
                        String[] criteriaDateStrArray = criteriaDatestr.split("-");
                        Calendar criteriaCal = getCalender(
                                Integer.valueOf(criteriaDateStrArray[0])
                                ,Integer.valueOf(criteriaDateStrArray[1])
                                ,Integer.valueOf(criteriaDateStrArray[2]));

                        // criteria date
                        int criteriaDate_in_int = criteriaCal.get(Calendar.DAY_OF_MONTH);

                        if(glucoseAllValues.containsKey(criteriaDate_in_int)){
                            tempList = glucoseAllValues.get(criteriaDate_in_int);
                            tempList.add(Float.parseFloat( tmp_data.getGlucoseValue()));
                            glucoseAllValues.put(criteriaDate_in_int , tempList);
                        }else{
                            tempList = new ArrayList<>();
                            tempList.add(Float.parseFloat( tmp_data.getGlucoseValue()));
                            glucoseAllValues.put(criteriaDate_in_int , tempList);
                        }



                        // All readings of one day share this key, the millisecond value of the
                        // Calendar built from that day's date.
                        String criteriaDateStr = String.valueOf(criteriaCal.getTimeInMillis());

                        // indexOf checks whether the selection is anywhere in this day's group. If
                        // so, the matching bean of the group is displayed. Only the first
                        // match counts, because the flag then stays set.
                        if (p_select_glucose_data != null && !findCriteriaData) {
                            Lifetrack_infobean criteriaData = null;
                            int idx = tmp_datas.indexOf(p_select_glucose_data);
                            if (idx != -1) {
                                criteriaData = tmp_datas.get(idx);
                                setDisplayData(criteriaData);
                                findCriteriaData = true;
                            }
                        }

                        // Placeholder beans are registered too, so padded days also appear in the
                        // crosshair map.
                        putCrosshairPositionMap(criteriaDateStr, tmp_data);
                    }
                }

            }
        }

       else {

            //30 days or more: display entire data


            Set<String> allDates = data_hash.keySet();
            ArrayList<String> keys = new ArrayList<>(allDates);
            // Keys are sorted as strings; two-digit day keys come out in day order, "02" before
            // "10".
            Collections.sort(keys);


            for (String the_day : keys) {
                ArrayList<Lifetrack_infobean> tmp_datas = data_hash.get(the_day);
                if (tmp_datas == null) {
                    continue;
                }

                for (Lifetrack_infobean tmp_data : tmp_datas) {

                    String criteriaDatestr = tmp_data.getDate().split("T")[0];
                    String[] criteriaDateStrArray = criteriaDatestr.split("-");
                    Calendar criteriaCal = getCalender(
                            Integer.valueOf(criteriaDateStrArray[0])
                            ,Integer.valueOf(criteriaDateStrArray[1])
                            ,Integer.valueOf(criteriaDateStrArray[2]));

                    // criteria date
                    int criteriaDate_in_int = criteriaCal.get(Calendar.DAY_OF_MONTH);
                    ArrayList<Float> tempList;

                    if(glucoseAllValues.containsKey(criteriaDate_in_int)){
                        tempList = glucoseAllValues.get(criteriaDate_in_int);
                        tempList.add(Float.parseFloat( tmp_data.getGlucoseValue()));
                        glucoseAllValues.put(criteriaDate_in_int , tempList);
                    }else{
                        tempList = new ArrayList<>();
                        tempList.add(Float.parseFloat( tmp_data.getGlucoseValue()));
                        glucoseAllValues.put(criteriaDate_in_int , tempList);
                    }


                    String criteriaDateStr = String.valueOf(criteriaCal.getTimeInMillis());

                    if (p_select_glucose_data != null && !findCriteriaData) {
                        Lifetrack_infobean criteriaData = null;
                        int idx = tmp_datas.indexOf(p_select_glucose_data);
                        if (idx != -1) {
                            criteriaData = tmp_datas.get(idx);
                            setDisplayData(criteriaData);
                            findCriteriaData = true;
                        }
                    }

                    putCrosshairPositionMap(criteriaDateStr, tmp_data);

                }
        }

       }
        if (!findCriteriaData && !mCrosshairPositionMap.isEmpty())
        {
            Set<String> dateKeys = mCrosshairPositionMap.keySet();
            ArrayList<String> dateArrayList = new ArrayList<>(dateKeys);
            Collections.sort(dateArrayList);

            String lastKey = dateArrayList.get(dateArrayList.size()-1);
            List<Lifetrack_infobean> tmp_datas = mCrosshairPositionMap.get(lastKey);
            Lifetrack_infobean tmp_data = tmp_datas.get(tmp_datas.size()-1);
        }
        // Redraws from the rebuilt glucoseAllValues.
        drawChart();
    }

    @Override
    protected long fixTimeValue(long p_measureTime) {
        Calendar cal = getCalendar();
        cal.setTimeInMillis(p_measureTime);
        // Truncates to the start of the day: 17:42:10.500 becomes 00:00:00.000 of the same date.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        return cal.getTimeInMillis();
    }


    @Override
    protected void drawChart() {

        // Any of these three missing leaves the chart as it is.
        if(getActivity() == null){
            return;
        }
        if (mChart == null) {
            return;
        }
        if ( glucoseAllValues == null ) {
            return;
        }

            // Holds the day numbers in ascending order, because a TreeMap iterates by key;
            // position i is the label for x value i.
            Integer[] data1 = new Integer[glucoseAllValues.size()];
            int current_index = 0;
            //get the sorted hashmap

            for (Integer key : glucoseAllValues.keySet()) {
                Log.d("Sim","the day getting saved is" + key);
                data1[current_index++] = key;
            }

            mChart.getAxisRight().setEnabled(false);
            mChart.getAxisLeft().setDrawGridLines(false);
            mChart.getAxisLeft().setDrawGridLinesBehindData(false);

            XAxis xAxis = mChart.getXAxis();
            xAxis.setDrawGridLines(false);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            // The formatter turns an x position back into a day number through data1.
            xAxis.setValueFormatter(new myXaXisValueFormatter(data1));

            int index =0;
            // get the data in Entry model

            ArrayList<Entry> dataWithoutZero = new ArrayList<>();
            Log.d("Sim", "the value of the size is " + glucoseAllValues.size());

        // x is the day's position in the map, not the day itself: days 3, 7 and 12 get x 0, 1 and
        // 2, and every reading of a day shares that day's x.
        for (Integer key  : glucoseAllValues.keySet()){
            ArrayList<Float> getList = glucoseAllValues.get(key);
            for(Float value : getList){
                Log.d("Sim" , "glucose getting added from the hashmap is " + value);
                // Zero values, from placeholder beans or real readings, are left out of the
                // visible line.
                if(value != 0){
                    dataWithoutZero.add(new Entry(index , value));
                }

            }
            index++;
        }

        ArrayList<Entry> dataWithNULLorWithZERO = new ArrayList<>();

        index = 0 ;

        for (Integer key  : glucoseAllValues.keySet()){
            ArrayList<Float> getList = glucoseAllValues.get(key);
            for(Float value : getList){
                // This set keeps every value, zeros included, at the same x positions as above.
                dataWithNULLorWithZERO.add(new Entry(index , value));
                      }
            index++;
        }




            LineDataSet untouchedData = new LineDataSet(dataWithNULLorWithZERO , "");
            // Colour 0 is fully transparent ARGB, and values and circles are off, so this set
            // stays invisible while its entries, including zeros, remain part of the chart's data
            // and its axis ranges.
            untouchedData . setColor(0);
            untouchedData.setDrawValues(false);
            untouchedData.setDrawCircles(false);

            LineDataSet set1 = new LineDataSet(dataWithoutZero, "Glucose Data");
            // The visible line and its circles use the same glucose colour resource.
            set1.setColor(getActivity().getResources().getColor(R.color.graph_color_glucose_value));
            set1.setFillAlpha(110);
            set1.setLineWidth(2f);
            set1.setCircleColor(getActivity().getResources().getColor(R.color.graph_color_glucose_value));
            set1.setDrawCircleHole(false);
            set1.setCircleRadius(5);
            set1.setDrawValues(false);



            // create a dataset and give it a type
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            // The visible set comes first, then the transparent set.
            dataSets.add(set1); // add the data sets
            dataSets.add(untouchedData);




            // create a data object with the data sets
            LineData data = new LineData(dataSets);
            mChart.getDescription().setText("Days");


            // set data
            mChart.setData(data);
            // notifyDataSetChanged recomputes the chart from the new data, and invalidate redraws
            // the view.
            mChart.notifyDataSetChanged();
            mChart.invalidate();

        }





    /**
     * Averages one group of readings into a new bean. The list is sorted in place first, each
     * value is converted to the user's unit, and values at or below 0, such as placeholder zeros,
     * are skipped. With no positive value the count stays 0 and the float division gives NaN. The
     * result carries the given timestamp, the meal number for the "none" meal text, and the date
     * and time of the first bean after sorting.
     */
    private Lifetrack_infobean calculationAverage(
            String criteriaDateStr
            , ArrayList<Lifetrack_infobean> p_glucose_datas) {

        //p_glucose_dataListの要素をグルーコースの測定時刻別に整理
        MeasuDataManager.sortDate(p_glucose_datas, true);

        String unitBase = GlucoseUtilities.getUsersGlucoseUnit(getContext());

        float sum_glucose = 0.0f ;
        int total_valid_count = 0;

        for(Lifetrack_infobean tmp_data : p_glucose_datas){
            float glucoseValue = GlucoseUtilities.fixUnitValue(
                    getContext()
                    ,unitBase
                    , tmp_data.getGlucoseUnit()
                    ,tmp_data.getGlucoseValue());

            // Readings of 100, 120 and a placeholder 0 give 220 / 2 = 110.
            if (glucoseValue <= 0) {
                continue;
            }
            sum_glucose += glucoseValue;
            total_valid_count++;
        }

        Lifetrack_infobean tmp = new Lifetrack_infobean();
        Context context = getContext();
        float targetGlucoseValue = sum_glucose / total_valid_count;

        int decimal = GlucoseUtilities.getUnitDecimal(context, unitBase);

        tmp.setGlucoseValue(
                GlucoseUtilities.floatToString(targetGlucoseValue, decimal));
        tmp.setGlucoseUnit(unitBase);

        tmp.setGlucoseMealTime(
                String.valueOf(
                        GlucoseUtilities.getMealNumber(
                                context
                                , context.getString(R.string.text_glucose_meter_meal_none))
                )
        );
        tmp.setDateTimeStamp( criteriaDateStr);

        // An empty list leaves date and time unset on the result.
        if(!p_glucose_datas.isEmpty()) {
            tmp.setDate(p_glucose_datas.get(0).getDate());
            tmp.setTime(p_glucose_datas.get(0).getTime());
        }
        return tmp;

    }
    /**
     * Labels each x position with the day number stored at that index of the array given to it, so
     * the chart must only request positions from 0 to the array's last index.
     */
    public class myXaXisValueFormatter extends ValueFormatter {
        private Integer[] mValues;


        public myXaXisValueFormatter(Integer[] values) {

            this.mValues = values;
        }

        @Override
        public String getFormattedValue(float value) {
            // "value" represents the position of the label on the axis (x or y)
            int index = (int) value;

            Log.d("Sim" , "the value of value is "+index);

            // Return the X axis label at the specified index as a String
            Log.d("Sim" , "Checking the axis for value "+ mValues[index]);
            // The float position is truncated to an index: 2.0 with the array {3, 7, 12} gives the
            // label "12".
            return Integer.toString(mValues[index]);
        }
    }




}
