/*
 * Shows one day of glucose readings on a Shinobi date-time chart. onCreateView builds a full-size
 * ChartView under a generated id, and onActivityCreated finds the view by that id, initialises the
 * chart and draws it once. changeGraphDatas rewrites each reading in the user's glucose unit,
 * files it in the crosshair map under its time rounded down to the quarter hour, picks the bean to
 * display, and redraws. drawChart spans the x axis over the day named by mCurrentDate and sizes
 * the y axis from the plotted values.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADGlucoseMeterChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

public class GlucoseMeterShinobiChartDaily
        extends ADGlucoseMeterChartFragment {

    public static String FRAGMENT_TAG = "GlucoseMeterShinobiChartDaily";

    public GlucoseMeterShinobiChartDaily() {
    }

    /**
     * Id generated in onCreateView for the ChartView; onActivityCreated looks the view up with it,
     * so it must be set before that callback runs.
     */
    private int layoutId = 0;

    public static GlucoseMeterShinobiChartDaily newInstance() {
        GlucoseMeterShinobiChartDaily fragment = new GlucoseMeterShinobiChartDaily();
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

        // The wrapper and the chart both fill their parent; the chart gets no id from a layout
        // file, so one is generated here.
        LinearLayout sub = new LinearLayout(getActivity());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        sub.setLayoutParams( params );

        ChartView chartView = new ChartView(getActivity());
        chartView.setLayoutParams( params );
        layoutId = View.generateViewId();
        chartView.setId(layoutId);
        sub.addView(chartView);

        return sub;
    }

    @Override
    public void onActivityCreated( Bundle p_savedInstanceState) {
        super.onActivityCreated(p_savedInstanceState);

        Activity activity = getActivity();
        // The lookup goes through the activity, so it relies on the fragment's view, and with it
        // the id from onCreateView, being attached by now.
        ChartView chartView = (ChartView) activity.findViewById(layoutId);

        // The chart is initialised before the first drawChart, which returns early while
        // getShinobiChart gives null.
        initShinobiChart(chartView);
        drawChart();
    }

    @Override
    public void changeGraphDatas(
            ArrayList<Lifetrack_infobean> p_glucose_datas,
            Lifetrack_infobean p_select_glucose_data) {

        // Earlier points are cleared before either branch runs. On empty input mCurrentDate
        // becomes null, so the drawChart at the end returns right after super.drawChart and no x
        // axis or values are set.
        cleanPointDatas();
        Lifetrack_infobean selectedData = null;

        if (p_glucose_datas == null || p_glucose_datas.isEmpty()) {

            mCurrentDate = null;
            mCurrentTime = null;

            setErrorCase();

        } else {

            // sort data.
            collectionSortDatatime(p_glucose_datas);

            if(p_select_glucose_data != null) {
                Lifetrack_infobean compData = null;
                // indexOf compares with equals, so the bean taken from the list may be a different
                // instance that only compares equal to the selection; no match leaves the fallback
                // below.
                int idx = p_glucose_datas.indexOf(p_select_glucose_data);
                if (idx != -1) {
                    compData = p_glucose_datas.get(idx);
                }

                if (compData != null) {
                    selectedData = compData;
                }
            }

            if (selectedData == null) {
                // Without a usable selection, the last element of the sorted list is displayed.
                selectedData = p_glucose_datas.get(p_glucose_datas.size() -1);
            }

            // Each bean is changed in place: its value is rewritten in the user's unit and its
            // unit field replaced, so the caller's list holds converted beans afterwards.
            // Long.valueOf throws NumberFormatException for a non-numeric timestamp.
            for (Lifetrack_infobean tmp_data : p_glucose_datas) {

                //測定時刻補正処理
                Long criteriaTime = fixTimeValue(Long.valueOf(tmp_data.getDateTimeStamp()));

                // The crosshair key is the rounded time as a decimal string of milliseconds, so
                // readings in the same quarter hour share one key.
                String criteriaTimeStr = String.valueOf(criteriaTime);

                //血糖値の単位チェック
                String userUnitBase = GlucoseUtilities.getUsersGlucoseUnit(getContext());

                // The converted float is stored back as a string with the unit's number of
                // decimals, as given by getUnitDecimal.
                float glucoseValue = GlucoseUtilities.fixUnitValue(
                        getContext()
                        ,userUnitBase
                        ,tmp_data.getGlucoseUnit()
                        ,tmp_data.getGlucoseValue());
                //update new glucose value
                tmp_data.setGlucoseValue(
                        GlucoseUtilities.floatToString(
                                glucoseValue
                                ,GlucoseUtilities.getUnitDecimal(getContext(),userUnitBase)));

                //set new glucose unit
                tmp_data.setGlucoseUnit(userUnitBase);

                // register the data under its rounded measurement time
                putCrosshairPositionMap(criteriaTimeStr, tmp_data);
            }


            // update the ui when data reloading.
            // set display content.
            setDisplayData(selectedData);
        }
        drawChart();

    }

    @Override
    protected long fixTimeValue(long p_measureTime) {

        Calendar cal = getCalendar();
        cal.setTimeInMillis(p_measureTime);

        // Rounds down to the quarter hour and keeps hour and date: 10:37:42.250 becomes
        // 10:30:00.000, 10:14 becomes 10:00, 10:45 stays 10:45.
        int minute = cal.get(Calendar.MINUTE);
        if ( minute< 15) {
            minute = 0;
        } else if( minute< 30) {
            minute = 15;
        } else if(minute< 45){
            minute = 30;
        } else {
            minute = 45;
        }

        cal.set(Calendar.MINUTE, minute);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

        return cal.getTimeInMillis();
    }

    @Override
    protected void drawChart() {

        // The base class draws first; the checks below only stop the extra axis and value work.
        super.drawChart();

        ShinobiChart shinobiChart = getShinobiChart();
        if (!isAdded()) {
            return;
        }

        if(shinobiChart == null) {
            return;
        }

        if(mCurrentDate == null) {
            return;
        }
        // mCurrentDate must split on "-" into year, month and day; any other shape skips the x
        // axis but still adds values and the y axis. Integer.valueOf throws on a non-numeric part.
        String[] dateStrings = mCurrentDate.split("-");
        if(dateStrings.length == 3) {

            int year = Integer.valueOf(dateStrings[0]);
            int month = Integer.valueOf(dateStrings[1]);
            int day = Integer.valueOf(dateStrings[2]);
            int duration = 1;
            /*=== X軸初期化 ================================================================================================================*/
            // データの表示範囲の取得
            Calendar calStart = getCalender(year, month, day);
            Date dateStart = calStart.getTime();
            // Adding one day and then subtracting one millisecond ends the default range at
            // 23:59:59.999 of the same day.
            calStart.add(Calendar.DAY_OF_MONTH, duration);
            calStart.add(Calendar.MILLISECOND, -1);
            Date dateEnd = calStart.getTime();
            DateTimeAxis xAxis = getDateTimeAxis();
            xAxis.setDefaultRange(new DateRange(dateStart, dateEnd));

            Calendar calMin = getCalender(year, month, day);
            // The displayed range starts ten minutes before the day's start, at 23:50 of the
            // previous day, and ends with the default range.
            calMin.add(Calendar.MINUTE, -10);
            Date dateMin = calMin.getTime();
            xAxis.requestCurrentDisplayedRange(dateMin, dateEnd);
            // 軸ラベル間隔の設定
            xAxis.setMajorTickFrequency(new DateFrequency(5, DateFrequency.Denomination.HOURS));
            // ラベルのフォーマットの設定

            xAxis.setLabelFormat(new SimpleDateFormat("H", Locale.getDefault()));

            shinobiChart.addXAxis(xAxis);
        }

        // Series are filled before the loop below reads their points for the y range.
        chartAddValues(shinobiChart);

        // initialize Y Axis
        double min = 10000;
        // min starts at 10000 and max at 0, so the first point replaces max and any point below
        // 10000 replaces min. Each Y value is cast to Float, so the adapters must hold Float
        // values.
        double max = 0;
        double result_min = 0;
        double result_max = 0;
        for (Series series : shinobiChart.getSeries()) {
            DataAdapter adapter = series.getDataAdapter();
            for (int idx = 0; idx < adapter.size(); idx++) {

                Float val = (Float)adapter.get(idx).getY();

                if (max < val) {
                    max = val;
                }

                if (min > val) {
                    min = val;
                }
            }
        }

        // Equal extremes use a margin of 0.75 times the value: 100 and 100 give 25 to 175.
        // Otherwise the spread times 1.75 is added above and below: 80 and 120 give a spread of
        // 40, a margin of 70 and a range of 10 to 190.
        if (max == min) {
            double margin = 1.75*max - min;
            result_max =  Math.ceil( max + margin );
            result_min = Math.floor( min - margin );
        } else {
            result_max =  Math.ceil( max + 1.75*max - 1.75*min );
            result_min = Math.floor( min - 1.75*max + 1.75*min );
        }

        //add to avoid the minus-scale
        if(result_min < 0){
            // A negative lower bound is clamped: 20 and 120 give 20 - 175 = -155, which becomes 0.
            result_min = 0;
        }

        if(result_min == 0 && result_max == 0) {
            // When both bounds are 0, as when every value is 0, the axis falls back to 0 to 310.
            result_max = 310.0;
        }

        NumberAxis yAxis = getAxis();
        yAxis.setDefaultRange(new NumberRange(result_min, result_max));
        shinobiChart.addYAxis(yAxis);

        // The redraw comes after both axes and the values are added.
        shinobiChart.redrawChart();
    }

}
