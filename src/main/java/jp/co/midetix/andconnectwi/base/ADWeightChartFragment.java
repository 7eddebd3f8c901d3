/*
 * Draws weight-scale readings onto a ShinobiChart and passes the reading to show, or an empty
 * placeholder, to changeValueListener. The chart methods read the inherited mCrosshairPositionMap,
 * whose keys are epoch-millisecond strings and whose values are lists of readings. They turn each
 * non-zero reading into a time-stamped data point, drop duplicates through the inherited search
 * map, and add one measured line series. For weight they then add a flat goal line, converted to
 * the preferred weight unit, across the x-axis default range. Two helpers return copies of a
 * reading with its weight converted to that preferred unit, or with body-fat or muscle-mass values
 * reformatted to one decimal.
 */
package jp.co.midetix.andconnectwi.base;

import android.util.Log;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DateRange;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.LineSeriesStyle;
import com.shinobicontrols.charts.PointStyle;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Goal_value_infobean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;

public abstract class ADWeightChartFragment extends ADMeasureGraphFragment {

    /**
     * Stack ids that keep the measured series and the goal series on separate stacks, so the goal
     * line is never stacked on top of the readings.
     */
    private static final int LINE_SERIES_ID_WEIGHT = 100;
    private static final int LINE_SERIES_ID_GOAL_WEIGHT = 200;

    @Override
    protected void initShinobiChart(ChartView chartView) {
        super.initShinobiChart(chartView);
        // Runs only after the superclass has set up the chart view; its return value is not kept
        // here.
        getShinobiChart();
    }

    @Override
    protected void setDisplayData(Lifetrack_infobean lifetrack_infobean) {
        // The date and time are kept so that setErrorCase can stamp its placeholder with the last
        // reading shown.
        mCurrentTime = lifetrack_infobean.getTime();
        mCurrentDate = lifetrack_infobean.getDate();

        if(changeValueListener != null){
            changeValueListener.onChangeValue(lifetrack_infobean);
        }
    }

    @Override
    protected void setErrorCase() {
        // Builds a placeholder reading with weight "0" in the preferred unit, dated like the last
        // reading shown, so the listener can show an empty value at the same position.
        Lifetrack_infobean lifetrack_infobean = new Lifetrack_infobean();
        lifetrack_infobean.setWeight("0");
        lifetrack_infobean.setWeightUnit(ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS));
        lifetrack_infobean.setDate(mCurrentDate);
        lifetrack_infobean.setTime(mCurrentTime);

        if(changeValueListener != null){
            changeValueListener.onChangeValue(lifetrack_infobean);
        }
    }

    @Override
    protected void chartAddValuesBca(ShinobiChart chart, int graphType) {

        // Nothing is drawn until both the chart and the crosshair map exist; the map is filled
        // outside this class.
        if(chart == null || mCrosshairPositionMap == null) {
            // なにもしない
        } else {
            // 体重値追加
            // 空のチャートに表示
            addWeightValuesBca(chart, mCrosshairPositionMap, graphType);
        }
    }
    @Override
    protected void chartAddValues(ShinobiChart chart) {

        if(chart == null || mCrosshairPositionMap == null) {
            // なにもしない
        } else {
            // 体重値追加
            addWeightValues(chart, mCrosshairPositionMap);
        }
    }

    /** The signed-in user's goals (the guest's for "Guest"), as WeightScalePagerActivity shows them. */
    private Goal_value_infobean getGoalValues() {
        // With the empty default name, the comparison with "Guest" fails and the per-user lookup
        // runs with an empty user name.
        String userName = ADSharedPreferences.getString("login_username", "");
        if (userName.equalsIgnoreCase("Guest")) {
            return new DataBase(getContext()).getGuestGoalValues();
        }
        return new DataBase(getContext(), userName).getgoalvaluedetails(userName);
    }

    /**
     * 体重書き込み
     * @param chart
     * @param positionMap
     */
    private void addWeightValues(ShinobiChart chart, HashMap<String, List<Lifetrack_infobean>> positionMap) {

        // マップ初期化
        initDataPointSearchMap();
        // The goal is loaded once per redraw, before any series is built.
        Goal_value_infobean guestGoalValues = getGoalValues();

        // LineSeries 作成
        SimpleDataAdapter<Date, Float> adapter = new SimpleDataAdapter<>();
        SimpleDataAdapter<Date, Float> goalAdapter = new SimpleDataAdapter<>();
        // Keys are copied and sorted with collectionSortString so that points are added in key
        // order; each key is later parsed with Long.valueOf, so a non-numeric key throws.
        ArrayList<String> listKey = new ArrayList<>(positionMap.keySet());
        collectionSortString(listKey);
        // A single Calendar is reused and reset from the key for every reading.
        Calendar calendar = getCalendar();

        for (String keyTime : listKey) {
            List<Lifetrack_infobean> list = positionMap.get(keyTime);
            for (Lifetrack_infobean data : list) {
                // dateとtimeを合わせる
                calendar.setTimeInMillis(Long.valueOf(keyTime));

                // Readings whose weight is 0 are skipped entirely: they are neither plotted nor
                // put in the search map.
                Float value = data.getWeightValue();
                if (value == 0f) {
                    continue;
                } else {
                    // 測定時刻
                    calendar.add(Calendar.MILLISECOND, list.indexOf(data));

                    // DataPoint 作成
                    Date time = calendar.getTime();
                    // Each reading is shifted by its list index in milliseconds, so readings
                    // sharing a key get distinct times; for example, key 1000 with the reading at
                    // index 2 gives 1002. The point is added only when putDataPoiontSearchMap
                    // returns false for that time and the value truncated to long.
                    DataPoint<Date, Float> dataPoint = new DataPoint<>(time, value);

                    // マップに追加
                    if(!putDataPoiontSearchMap(time.getTime(), value.longValue(), data)) {
                        // データが重複していない場合には追加
                        adapter.add(dataPoint);
                    }


                }
            }
        }
        // DataAdapter から LineSeries 作成
        LineSeries lineSeries = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_ws_weight));
        // All measured points go into one series, drawn in the weight color.
        lineSeries.setDataAdapter(adapter);
        lineSeries.setStackId(LINE_SERIES_ID_WEIGHT);

        // チャートに LineSeries 追加
        chart.addSeries(lineSeries);

        // 目標値作成
        DateRange dateRange = (DateRange) chart.getXAxis().getDefaultRange();
        // LineSeries 作成
        if (guestGoalValues != null){
            // Float.parseFloat throws on a missing or non-numeric goal string; a goal of 0 means
            // no goal line is drawn.
            float weightValue =Float.parseFloat(guestGoalValues.getGoalWeight());
            if (weightValue != 0){

                // A goal stored in a different unit is converted to the preferred one. For
                // example, 70 kg shown as lbs becomes 70 × 2.20462 ≈ 154.32, and 150 lbs shown as
                // kg becomes about 68.04. With no stored unit, the value is used as is.
                String currentUnitValue = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);
                String goalUnit = guestGoalValues.getGoalWeightScaleUnit();
                if (goalUnit != null && !goalUnit.isEmpty()){
                    if (currentUnitValue.equalsIgnoreCase("lbs")){
                        if (goalUnit.equalsIgnoreCase("kg")){
                            weightValue=  (float)(weightValue * 2.20462);
                        }
                    }else{
                        if (currentUnitValue.equalsIgnoreCase("kg")){
                            if (goalUnit.equalsIgnoreCase("lbs")){
                                weightValue=  (float)(weightValue / 2.20462);
                            }
                        }
                    }
                }
                // set minimum Date
                goalAdapter.add(new DataPoint(new Date(dateRange.getMinimum().getTime()), weightValue));
                // Two points, at the minimum and the maximum of the x-axis default range, draw a
                // horizontal line across the whole default view.
                goalAdapter.add(new DataPoint(new Date(dateRange.getMaximum().getTime()), weightValue));
            }
        }
        // The goal series exists only when a non-zero goal produced points.
        if(goalAdapter.size() > 0) {

            // The series is created with the weight color, but the style set below replaces its
            // line color with the goal color.
            LineSeries goalLineSeries = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_ws_weight));
            goalLineSeries.setDataAdapter(goalAdapter);
            goalLineSeries.setStackId(LINE_SERIES_ID_GOAL_WEIGHT);

            PointStyle pointStyle = new PointStyle();
            // Point markers are hidden so only the line shows, and the goal series is later kept
            // out of crosshair tracking.
            pointStyle.setPointsShown(false);

            // 目標値
            LineSeriesStyle lineSeriesStyle = new LineSeriesStyle();
            lineSeriesStyle.setPointStyle(pointStyle);
            lineSeriesStyle.setLineColor(getResources().getColor(R.color.graph_color_ws_goal_weight));
            goalLineSeries.setStyle(lineSeriesStyle);

            goalLineSeries.setCrosshairEnabled(false);

            // チャートに LineSeries 追加
            chart.addSeries(goalLineSeries);
        }
    }

    /**
     * 体重,体内脂肪率,筋肉量書き込み
     * @param chart
     * @param positionMap
     * @param graphType
     */
    private void addWeightValuesBca(ShinobiChart chart, HashMap<String, List<Lifetrack_infobean>> positionMap, int graphType) {

        // マップ初期化
        initDataPointSearchMap();
        // Same flow as addWeightValues, except that graphType chooses which field is plotted and
        // only the weight graph gets a goal line.
        Goal_value_infobean guestGoalValues = getGoalValues();

        // LineSeries 作成
        SimpleDataAdapter<Date, Float> adapter = new SimpleDataAdapter<>();
        SimpleDataAdapter<Date, Float> goalAdapter = new SimpleDataAdapter<>();
        ArrayList<String> listKey = new ArrayList<>(positionMap.keySet());
        collectionSortString(listKey);
        Calendar calendar = getCalendar();

        for (String keyTime : listKey) {
            List<Lifetrack_infobean> list = positionMap.get(keyTime);
            for (Lifetrack_infobean data : list) {
                // dateとtimeを合わせる
                calendar.setTimeInMillis(Long.valueOf(keyTime));
                // Any graphType other than weight, body fat or muscle mass leaves the value at 0
                // and does not skip it, so such readings are plotted at 0.
                Float value =0.0f;
                if(graphType == AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT){
                    Log.d("Sim","the value of weight is "+data.getWeight());
                    // Here the weight string is parsed with Float.valueOf, which throws on null or
                    // non-numeric text, instead of using getWeightValue.
                    value = Float.valueOf(data.getWeight());
                    if (value == 0f) {
                        continue;
                    }
                } else if(graphType == AndMedicalConstant.UC_421_GRAPH_TYPE_BODY_FAT) {
                    value = Float.valueOf(data.getBody_fat_percentage());
                    // Body-fat readings that are 0 or at or above 6553.5 are left off the chart.
                    if (value == 0f || value >= 6553.5) {
                        continue;
                    }
                } else if(graphType == AndMedicalConstant.UC_421_GRAPH_TYPE_MUSCLE_MASS){
                    value = Float.valueOf(data.getMuscle_mass());
                    // Muscle-mass readings that are 0 or at or above 327.0 are left off the chart.
                    if (value == 0f || value >= 327.0f) {
                        continue;
                    }
                }
                    // 測定時刻
                    calendar.add(Calendar.MILLISECOND, list.indexOf(data));

                    // DataPoint 作成
                    Date time = calendar.getTime();
                    // The same millisecond index offset and duplicate check as in addWeightValues
                    // apply here.
                    DataPoint<Date, Float> dataPoint = new DataPoint<>(time, value);

                    // マップに追加
                    if(!putDataPoiontSearchMap(time.getTime(), value.longValue(), data)) {
                        // データが重複していない場合には追加
                        adapter.add(dataPoint);
                    }
                }
            }
        // DataAdapter から LineSeries 作成
            LineSeries lineSeries = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_ws_weight));
            // The measured series uses the weight color whatever graphType is shown.
            lineSeries.setDataAdapter(adapter);
            lineSeries.setStackId(LINE_SERIES_ID_WEIGHT);
        // チャートに LineSeries 追加
            chart.addSeries(lineSeries);
        // 目標値作成
            DateRange dateRange = (DateRange) chart.getXAxis().getDefaultRange();
            // LineSeries 作成
            if (guestGoalValues != null && graphType == AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT){
                float weightValue =Float.parseFloat(guestGoalValues.getGoalWeight());
                if (weightValue != 0){

                    String currentUnitValue = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);
                    String goalUnit = guestGoalValues.getGoalWeightScaleUnit();
                    if (goalUnit != null && !goalUnit.isEmpty()){
                        if (currentUnitValue.equalsIgnoreCase("lbs")){
                            if (goalUnit.equalsIgnoreCase("kg")){
                                weightValue=  (float)(weightValue * 2.20462);
                            }
                        }else{
                            if (currentUnitValue.equalsIgnoreCase("kg")){
                                if (goalUnit.equalsIgnoreCase("lbs")){
                                    weightValue=  (float)(weightValue / 2.20462);
                                }
                            }
                        }
                    }
                    // set minimum Date
                    goalAdapter.add(new DataPoint(new Date(dateRange.getMinimum().getTime()), weightValue));
                    goalAdapter.add(new DataPoint(new Date(dateRange.getMaximum().getTime()), weightValue));
                }
            }
            // The styling matches addWeightValues: markers are hidden, the goal color is used, and
            // the crosshair is disabled.
            if(goalAdapter.size() > 0) {

                LineSeries goalLineSeries = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_ws_weight));
                goalLineSeries.setDataAdapter(goalAdapter);
                goalLineSeries.setStackId(LINE_SERIES_ID_GOAL_WEIGHT);

                PointStyle pointStyle = new PointStyle();
                pointStyle.setPointsShown(false);

                // 目標値
                LineSeriesStyle lineSeriesStyle = new LineSeriesStyle();
                lineSeriesStyle.setPointStyle(pointStyle);
                lineSeriesStyle.setLineColor(getResources().getColor(R.color.graph_color_ws_goal_weight));
                goalLineSeries.setStyle(lineSeriesStyle);

                goalLineSeries.setCrosshairEnabled(false);

                // チャートに LineSeries 追加
                chart.addSeries(goalLineSeries);

            }
        }

    /**
     * 体重値の補正値を返す
     * @param lifetrack_infobean 補正前の体重値
     * @return
     */
    protected Lifetrack_infobean fixWeightScaleValue(final Lifetrack_infobean lifetrack_infobean) {

        // A fresh bean is used, so fields not copied below are left at their defaults.
        Lifetrack_infobean lifetrack_infobeanClone = new Lifetrack_infobean();

        String weight = lifetrack_infobean.getWeight();
        String unit = lifetrack_infobean.getWeightUnit();
        float fWeigth = 0;
        // An empty or null weight returns null, so callers must handle a missing result.
        if(weight == null || weight.length() == 0) {
            return null;
        } else {
            // NumberFormat parses with the default locale and reads only the leading number. If
            // parsing fails, fWeigth stays 0 and any unit conversion below then yields "0.0".
            try {
                // String を float に変換
                fWeigth = NumberFormat.getInstance().parse(weight).floatValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // 基準となる体重単位と異なる場合には変換する
        String standardUnit = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);
        // This conversion uses the factor 2.2046, and the result is formatted to one decimal in
        // the default locale; for example, 60 kg becomes "132.3" lbs. The unit must be non-null
        // whenever the preferred unit is lbs.
        if(standardUnit.equalsIgnoreCase("lbs")) {
            if(unit.equalsIgnoreCase("kg")) {
                // kgで取得した場合
                weight = String.format(Locale.getDefault(), "%.1f",(float) (fWeigth * 2.2046));
                unit = "lbs";
            }
        } else {
            // For example, 150 lbs becomes 150 / 2.2046 ≈ 68.04, formatted as "68.0" kg. When the
            // units already match, or the preference is neither kg nor lbs, the weight string
            // passes through untouched.
            if(standardUnit.equalsIgnoreCase("kg") && unit.equalsIgnoreCase("lbs")) {
                // lbsで取得した場合
                weight = String.format(Locale.getDefault(), "%.1f",(float) (fWeigth / 2.2046));
                unit = "kg";
            }
        }

        // The returned copy carries only weight, unit, timestamp, date, time and device id.
        lifetrack_infobeanClone.setWeight(weight);
        lifetrack_infobeanClone.setWeightUnit(unit);
        lifetrack_infobeanClone.setDateTimeStamp(lifetrack_infobean.getDateTimeStamp());
        lifetrack_infobeanClone.setDate(lifetrack_infobean.getDate());
        lifetrack_infobeanClone.setTime(lifetrack_infobean.getTime());
        lifetrack_infobeanClone.setDeviceId(lifetrack_infobean.getDeviceId());

        return lifetrack_infobeanClone;
    }
    /**
     * Returns a copy of the whole reading in which graphType chooses one field to normalise: the
     * weight is converted to the preferred unit, or body fat or muscle mass is reformatted to one
     * decimal. It returns null when that field is empty. Any graphType other than weight and body
     * fat is handled as muscle mass.
     */
    protected  Lifetrack_infobean fixBcaValue(final Lifetrack_infobean lifetrack_infobean ,int graphType)
    {
       Lifetrack_infobean lifetrack_infobeanClone = lifetrack_infobean.makeClone();

       // graphType chooses which field is converted in the returned copy of the whole reading.
       if(AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT == graphType) {
                   // ***************体重
                   String weight = lifetrack_infobean.getWeight();
                   // Unlike fixWeightScaleValue, the weight is parsed with Float.valueOf, which is
                   // not locale-aware and throws on non-numeric text instead of falling back to 0.
                   String unit = lifetrack_infobean.getWeightUnit();
                   float fWeigth = 0;
                   if(weight == null || weight.length() == 0) {
                       return null;
                   } else {
                           // String を float に変換
                           fWeigth = Float.valueOf(weight);
                       }

                   // 基準となる体重単位と異なる場合には変換する
                   String standardUnit = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);
                   // The kg↔lbs conversion and formatting match fixWeightScaleValue, with the same
                   // 2.2046 factor.
                   if(standardUnit.equalsIgnoreCase("lbs")) {
                       if(unit.equalsIgnoreCase("kg")) {
                           // kgで取得した場合
                           weight = String.format(Locale.getDefault(), "%.1f",(float) (fWeigth * 2.2046));
                           unit = "lbs";
                       }
                   } else {
                       if(standardUnit.equalsIgnoreCase("kg") && unit.equalsIgnoreCase("lbs")) {
                           // lbsで取得した場合
                           weight = String.format(Locale.getDefault(), "%.1f",(float) (fWeigth / 2.2046));
                           unit = "kg";
                       }
                   }
                   // The weight is stored with the unit it was converted to.
                   lifetrack_infobeanClone.setWeight(weight);
                   lifetrack_infobeanClone.setWeightUnit(unit);
           }
       else if(AndMedicalConstant.UC_421_GRAPH_TYPE_BODY_FAT == graphType) {
                   // **********体内脂肪率
                   // nullチェック 体内脂肪率
                   String body_fat_percentage = lifetrack_infobean.getBody_fat_percentage();
                   if (body_fat_percentage == null || body_fat_percentage .length() == 0) {
                       return null;
                   } else {
                           // For example, "23.456" is stored as "23.5"; the separator follows the
                           // default locale, and a comma-decimal input makes Float.valueOf throw.
                           lifetrack_infobeanClone.setBody_fat_percentage(String.format(Locale.getDefault(), "%.1f", Float.valueOf(body_fat_percentage)));
                       }
           }

       else {             // ****筋肉量
                   // Every graphType that is neither weight nor body fat lands in this branch.
                   String muscle_mass= lifetrack_infobean.getMuscle_mass();
                   if (muscle_mass == null|| muscle_mass.length() == 0) {
                       return null;
                   } else {
                           lifetrack_infobeanClone.setMuscle_mass(String.format(Locale.getDefault(), "%.1f", Float.valueOf(muscle_mass)));
                       }
           }
           // These fields are set for every branch that did not return null.
           lifetrack_infobeanClone.setDateTimeStamp(lifetrack_infobean.getDateTimeStamp());
           lifetrack_infobeanClone.setDate(lifetrack_infobean.getDate());
           lifetrack_infobeanClone.setDeviceId(lifetrack_infobean.getDeviceId());
           return lifetrack_infobeanClone;

       }
}
