/*
 * Builds the column series for an activity chart from the inherited mCrosshairPositionMap, a map
 * from millisecond-timestamp strings to lists of Lifetrack_infobean. It draws steps, distance,
 * calories, heart rate or sleep, chosen by mGraphStyle. chartAddValues sends each call to one
 * add*Values method per style; each sorts the keys, turns every bean into a Date/Float point,
 * registers it through putDataPoiontSearchMap, counts the points it keeps in mDataCount and adds
 * one ColumnSeries to the chart. The overloads taking dummyDataCount first lay down a grid of
 * zero-valued points starting at the first point's day, week or month, then put real points into
 * the grid slots whose time matches theirs. setDisplayData records the shown bean's date and time
 * so that setErrorCase can report an all-zero bean for that same moment.
 */
package jp.co.midetix.andconnectwi.base;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.midetix.andconnectwi.ActivityMonitorShinobiChartDaily;
import jp.co.midetix.andconnectwi.ActivityMonitorShinobiChartWeekly;
import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/**
 * チャート表示のための共通部分
 *
 */
public abstract class ADActivityMonitorChartFragment extends
        ADMeasureGraphFragment {
    
    /**
     * Graph style codes; changeGraphStyle accepts only these five, and chartAddValues builds one
     * series for whichever of them matches mGraphStyle.
     */
    public static int GRAPH_STYLE_STEP = 1;
    public static int GRAPH_STYLE_DISTANCE = 2;
    public static int GRAPH_STYLE_CALORIE = 3;
    public static int GRAPH_STYLE_HEART_RATE = 4;
    public static int GRAPH_STYLE_SLEEP = 5;
    
    /**
     * One distinct stack id per metric series; series sharing a stack id would be stacked together
     * by the chart.
     */
    private static final int LINE_SERIES_ID_STEPS = 100;
    private static final int LINE_SERIES_ID_DISTENCE = 200;
    private static final int LINE_SERIES_ID_CALORIE = 300;
    private static final int LINE_SERIES_ID_HEART_RATE = 400;
    private static final int LINE_SERIES_ID_SLEEP = 500;
    
    protected int YAXIS_MAX_VALUE = 10000;
    protected int YAXIS_MIN_VALUE = 0;
    
    /**
     * Selected metric; starts as steps and within this class is changed only through
     * changeGraphStyle.
     */
    private int mGraphStyle = GRAPH_STYLE_STEP;

    /**
     * Number of real points kept by the last add*Values call; reset to 0 at the start of each
     * build and read through getDataCount. Points reported as duplicates and zero-value grid
     * points are not counted.
     */
    private int mDataCount = 0;// 表示するデータ数.

    @Override
    protected void initShinobiChart(ChartView chartView) {
        super.initShinobiChart(chartView);
        
        getShinobiChart();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setDisplayData(Lifetrack_infobean currentBean) {
        
        // The date and time are kept in the inherited fields so that setErrorCase can later build
        // its zero bean for the same moment.
        mCurrentTime = currentBean.getTime();
        mCurrentDate = currentBean.getDate();
        if (changeValueListener != null) {
            changeValueListener.onChangeValue(currentBean);
        }
    }
    
    /**
     * 値が取得できない時に、全て0の値を持つbeanを現在の日時でリスナーに通知する
     */
    @Override
    protected void setErrorCase() {
        Lifetrack_infobean currentBean = new Lifetrack_infobean();
        currentBean.setSteps("0");
        currentBean.setDistance("0");
        currentBean.setCal("0");
        currentBean.setSleep("0");
        currentBean.setHeartRate("0");
        // Date and time are the ones last stored by setDisplayData, so the zero bean is reported
        // for the moment that was last shown.
        currentBean.setDate(mCurrentDate);
        currentBean.setTime(mCurrentTime);
        
        if (changeValueListener != null) {
            changeValueListener.onChangeValue(currentBean);
        }
    }

    /**
     * 縦に並ぶ棒グラフを書く時の処理
     * @param shinobiChart　ShinobiChart オブジェクト
     */
    @Override
    protected void chartAddValues(ShinobiChart shinobiChart) {
        // Nothing is drawn while the chart or the inherited data map is missing; mDataCount then
        // keeps the value from the previous build.
        if (shinobiChart == null || mCrosshairPositionMap == null) {
            return;
        }
        // Only one branch runs, so at most one series is added per call; a style matching none of
        // the five adds nothing.
        if (mGraphStyle == GRAPH_STYLE_STEP) {
            addStepValues(shinobiChart, mCrosshairPositionMap);
        } else if (mGraphStyle == GRAPH_STYLE_DISTANCE) {
            addDistanceValues(shinobiChart, mCrosshairPositionMap);
        } else if (mGraphStyle == GRAPH_STYLE_CALORIE) {
            addCalorieValues(shinobiChart, mCrosshairPositionMap);
        } else if(mGraphStyle == GRAPH_STYLE_HEART_RATE) {
            addHeartRateValues(shinobiChart, mCrosshairPositionMap);
        } else if(mGraphStyle == GRAPH_STYLE_SLEEP) {
            addSleepValues(shinobiChart, mCrosshairPositionMap);
        }
    }
    
    /**
     * Same selection as chartAddValues(ShinobiChart), but each builder pads its series with
     * dummyDataCount zero-valued points on a fixed time grid before adding it.
     */
    protected void chartAddValues(ShinobiChart shinobiChart, int dummyDataCount) {
        if (shinobiChart == null || mCrosshairPositionMap == null) {
            return;
        }
        if (mGraphStyle == GRAPH_STYLE_STEP) {
            addStepValues(shinobiChart, mCrosshairPositionMap, dummyDataCount);
        } else if (mGraphStyle == GRAPH_STYLE_DISTANCE) {
            addDistanceValues(shinobiChart, mCrosshairPositionMap, dummyDataCount);
        } else if (mGraphStyle == GRAPH_STYLE_CALORIE) {
            addCalorieValues(shinobiChart, mCrosshairPositionMap, dummyDataCount);
        } else if(mGraphStyle == GRAPH_STYLE_HEART_RATE) {
            addHeartRateValues(shinobiChart, mCrosshairPositionMap, dummyDataCount);
        } else if(mGraphStyle == GRAPH_STYLE_SLEEP) {
            addSleepValues(shinobiChart, mCrosshairPositionMap, dummyDataCount);
        }
    }
    
    /**
     * Builds the steps series without padding: keys are parsed as epoch milliseconds and each bean
     * becomes one column.
     */
    private void addStepValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap) {
        
        initDataPointSearchMap();

        DataAdapter<Date,Float> stepsDataSet = new SimpleDataAdapter<Date,Float>();

        // Keys are copied into a list and ordered with collectionSortString, so points are added
        // in that order rather than in the HashMap's iteration order.
        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        
        collectionSortString(mapKey);

        // One Calendar is reused for every bean; setTimeInMillis resets it on each iteration, so
        // the millisecond offset added for one bean never carries into the next.
        Calendar calendar = getCalendar();


        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            // Beans under the same key get successive millisecond offsets from their list
            // position; for example three beans under key "1000" get x values 1000, 1001 and 1002
            // ms. A key or step text that is not numeric makes Long.valueOf or Float.valueOf throw
            // NumberFormatException.
            for (Lifetrack_infobean steps : valueList) {
                // 日時
                calendar.setTimeInMillis(Long.valueOf(key));
                // 走歩数
                Float value = Float.valueOf(steps.getSteps());
                // 日付整合性を保つためのミリ秒を入れてる
                calendar.add(Calendar.MILLISECOND, valueList.indexOf(steps));
                // カレンダーを　date型に変換
                Date tempDate = calendar.getTime();

                // date型と、歩数をデータポイントに挿入
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);

                // 日時をキーに、取得したデータポイントでマップを構成する
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), steps);
                // Only points that putDataPoiontSearchMap does not report as duplicate are counted
                // and charted; its lookup key is the point's millisecond time, and the value is
                // passed truncated to a long, so 1234.7 steps become 1234.
                if (!duplicate) {
                    mDataCount++;
                    stepsDataSet.add(dp);
                }
            }

        }


        // getActivity() must return the host activity here, so this only works while the fragment
        // is attached; every metric uses this same step colour resource.
        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(stepsDataSet);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_STEPS);

        shinobiChart.addSeries(lineSeriesSteps);
    }
    /**
     * Padded variant: same parsing and duplicate check, but without the millisecond offset.
     * getInDummyDataAdapter matches real points to grid slots by exact Date equality, so even a 1
     * ms offset would leave the dummy zero in place and drop the real point.
     */
    private void addStepValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap, int dummyDataCount) {
        initDataPointSearchMap();
        
        DataAdapter<Date,Float> stepsDataSet = new SimpleDataAdapter<Date,Float>();
        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        collectionSortString(mapKey);
        Calendar calendar = getCalendar();
        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean steps : valueList) {
                calendar.setTimeInMillis(Long.valueOf(key));
                Float value = Float.valueOf(steps.getSteps());
                Date tempDate = calendar.getTime();
                
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);
                // Points reported as duplicate here are neither counted nor passed on to the
                // padding step.
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), steps);
                if (!duplicate) {
                    mDataCount++;
                    stepsDataSet.add(dp);
                }
            }
        }
        // mDataCount counts real points only; the padded adapter returned here can hold more
        // points, because of the zeros, and leaves out any real point that falls off the grid.
        DataAdapter<Date, Float> p = getInDummyDataAdapter(stepsDataSet, dummyDataCount);
        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(p);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_STEPS);
        shinobiChart.addSeries(lineSeriesSteps);
    }

    
    /**
     * Distance series without padding; values are shown in miles or kilometres, depending on the
     * user's height unit.
     */
    private void addDistanceValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap) {
        
        initDataPointSearchMap();

        DataAdapter<Date,Float> distanceDataSet = new SimpleDataAdapter<Date,Float>();

        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        
        collectionSortString(mapKey);

        Calendar calendar = getCalendar();


        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean distance : valueList) {
                
                // 日時
                calendar.setTimeInMillis(Long.valueOf(key));
                
                // Evaluated for each bean, constructing a new DataBase on every call.
                String currentUnit = getCurrentDistanceUnit();
                double distanceValue = Double.valueOf(distance.getDistance());
                Float value;
                if (currentUnit.equalsIgnoreCase("mi")) {
                    // kmからマイルに変換
                    Double inMile = Double.valueOf(distanceValue * 0.621371);
                    // The double goes through its decimal string before becoming a Float; for
                    // example 5 km gives 3.106855, drawn as 3.106855 and passed to the lookup map
                    // as 3.
                    value = Float.valueOf(String.valueOf(inMile));
                } else {
                    value = Float.valueOf(String.valueOf(distanceValue));
                }

                // 日付整合性を保つためのミリ秒を入れてる
                calendar.add(Calendar.MILLISECOND, valueList.indexOf(distance));
                
                // カレンダーを　date型に変換
                Date tempDate = calendar.getTime();

                // date型と、距離をデータポイントに挿入
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);

                // 日時をキーに、取得したデータポイントでマップを構成する
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), distance);
                if (!duplicate) {
                    mDataCount++;
                    distanceDataSet.add(dp);
                }
            }

        }


        // Reuses the step colour; only the stack id distinguishes this series from the others.
        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(distanceDataSet);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_DISTENCE);

        shinobiChart.addSeries(lineSeriesSteps);
    }
    
    /**
     * Padded distance variant; as with steps, no millisecond offset is added, so real points can
     * land exactly on grid slots.
     */
    private void addDistanceValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap, int dummyDataCount) {
        initDataPointSearchMap();
        DataAdapter<Date,Float> distanceDataSet = new SimpleDataAdapter<Date,Float>();
        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        collectionSortString(mapKey);
        Calendar calendar = getCalendar();
        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean distance : valueList) {
                calendar.setTimeInMillis(Long.valueOf(key));
                
                String currentUnit = getCurrentDistanceUnit();
                double distanceValue = Double.valueOf(distance.getDistance());
                Float value;
                if (currentUnit.equalsIgnoreCase("mi")) {
                    // kmからマイルに変換
                    Double inMile = Double.valueOf(distanceValue * 0.621371);
                    value = Float.valueOf(String.valueOf(inMile));
                } else {
                    value = Float.valueOf(String.valueOf(distanceValue));
                }
                // The calendar still holds the key's exact time here, since no offset is added in
                // the padded variant.
                Date tempDate = calendar.getTime();
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), distance);
                if (!duplicate) {
                    mDataCount++;
                    distanceDataSet.add(dp);
                }
            }
        }
        DataAdapter<Date, Float> p = getInDummyDataAdapter(distanceDataSet, dummyDataCount);
        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(p);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_DISTENCE);
        shinobiChart.addSeries(lineSeriesSteps);
    }
    
    /**
     * Calorie series without padding; values come straight from getCal() parsed as Float.
     */
    private void addCalorieValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap) {
        
        initDataPointSearchMap();

        DataAdapter<Date,Float> calorieDataSet = new SimpleDataAdapter<Date,Float>();

        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        
        collectionSortString(mapKey);

        Calendar calendar = getCalendar();


        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean calory : valueList) {
                // 日時
                calendar.setTimeInMillis(Long.valueOf(key));
                // カロリー
                Float value = Float.valueOf(calory.getCal());
                // 日付整合性を保つためのミリ秒を入れてる
                calendar.add(Calendar.MILLISECOND, valueList.indexOf(calory));
                // カレンダーを　date型に変換
                Date tempDate = calendar.getTime();

                // date型と、カロリーをデータポイントに挿入
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);

                // 日時をキーに、取得したデータポイントでマップを構成する
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), calory);
                if (!duplicate) {
                    mDataCount++;
                    calorieDataSet.add(dp);
                }
            }

        }


        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(calorieDataSet);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_CALORIE);

        shinobiChart.addSeries(lineSeriesSteps);
    }
    /**
     * Padded calorie variant, built the same way as the padded steps series.
     */
    private void addCalorieValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap, int dummyDataCount) {
        initDataPointSearchMap();
        
        DataAdapter<Date,Float> calorieDataSet = new SimpleDataAdapter<Date,Float>();
        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        collectionSortString(mapKey);
        Calendar calendar = getCalendar();
        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean calory : valueList) {
                calendar.setTimeInMillis(Long.valueOf(key));
                Float value = Float.valueOf(calory.getCal());
                Date tempDate = calendar.getTime();
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), calory);
                if (!duplicate) {
                    mDataCount++;
                    calorieDataSet.add(dp);
                }
            }
        }
        DataAdapter<Date, Float> p = getInDummyDataAdapter(calorieDataSet, dummyDataCount);
        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(p);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_CALORIE);
        shinobiChart.addSeries(lineSeriesSteps);
    }
    
    /**
     * Sleep series without padding; stored minutes are divided by 60 so the columns show hours.
     */
    private void addSleepValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap) {
        
        initDataPointSearchMap();

        DataAdapter<Date,Float> sleepDataSet = new SimpleDataAdapter<Date,Float>();

        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        
        collectionSortString(mapKey);

        Calendar calendar = getCalendar();


        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            // For example 90 minutes becomes 1.5 hours on the chart but 1 in the lookup map,
            // because the map receives value.longValue().
            for (Lifetrack_infobean sleep : valueList) {
                // 日時
                calendar.setTimeInMillis(Long.valueOf(key));
                // 睡眠時間（分から時間に変換）
                Float value = Float.valueOf(sleep.getSleep()) / 60;
                // 日付整合性を保つためのミリ秒を入れてる
                calendar.add(Calendar.MILLISECOND, valueList.indexOf(sleep));
                // カレンダーを　date型に変換
                Date tempDate = calendar.getTime();

                // date型と、睡眠時間をデータポイントに挿入
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);

                // 日時をキーに、取得したデータポイントでマップを構成する
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), sleep);
                if (!duplicate) {
                    mDataCount++;
                    sleepDataSet.add(dp);
                }
            }

        }


        ColumnSeries lineSeriesSleep = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSleep.setDataAdapter(sleepDataSet);
        lineSeriesSleep.setStackId(LINE_SERIES_ID_SLEEP);

        shinobiChart.addSeries(lineSeriesSleep);
    }
    /**
     * Padded sleep variant; the same minute-to-hour division, with no millisecond offset.
     */
    private void addSleepValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap, int dummyDataCount) {
        initDataPointSearchMap();
        
        DataAdapter<Date,Float> sleepDataSet = new SimpleDataAdapter<Date,Float>();
        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        collectionSortString(mapKey);
        Calendar calendar = getCalendar();
        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean sleep : valueList) {
                calendar.setTimeInMillis(Long.valueOf(key));
                Float value = Float.valueOf(sleep.getSleep()) / 60;
                Date tempDate = calendar.getTime();
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), sleep);
                if (!duplicate) {
                    mDataCount++;
                    sleepDataSet.add(dp);
                }
            }
        }
        DataAdapter<Date, Float> p = getInDummyDataAdapter(sleepDataSet, dummyDataCount);
        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(p);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_SLEEP);
        shinobiChart.addSeries(lineSeriesSteps);
    }
    
    
    /**
     * Heart-rate series without padding, one column per bean that is not reported as duplicate.
     */
    private void addHeartRateValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap) {
        
        initDataPointSearchMap();

        DataAdapter<Date,Float> hrDataSet = new SimpleDataAdapter<Date,Float>();

        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        
        collectionSortString(mapKey);

        Calendar calendar = getCalendar();


        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean hr : valueList) {
                // 日時
                calendar.setTimeInMillis(Long.valueOf(key));
                // 心拍数
                Float value = Float.valueOf(hr.getHeartRate());
                // 日付整合性を保つためのミリ秒を入れてる
                calendar.add(Calendar.MILLISECOND, valueList.indexOf(hr));
                // カレンダーを　date型に変換
                Date tempDate = calendar.getTime();

                // date型と、心拍数をデータポイントに挿入
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);

                // 日時をキーに、取得したデータポイントでマップを構成する
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), hr);
                if (!duplicate) {
                    mDataCount++;
                    hrDataSet.add(dp);
                }
            }
        }

        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(hrDataSet);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_HEART_RATE);

        shinobiChart.addSeries(lineSeriesSteps);
    }
    /**
     * Padded heart-rate variant, built like the padded steps series.
     */
    private void addHeartRateValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dateTimeMap, int dummyDataCount) {
        initDataPointSearchMap();
        
        DataAdapter<Date,Float> hrDataSet = new SimpleDataAdapter<Date,Float>();
        ArrayList<String> mapKey = new ArrayList<String>(dateTimeMap.keySet());
        collectionSortString(mapKey);
        Calendar calendar = getCalendar();
        mDataCount = 0;
        for (String key : mapKey) {
            List<Lifetrack_infobean> valueList = dateTimeMap.get(key);
            for (Lifetrack_infobean hr : valueList) {
                calendar.setTimeInMillis(Long.valueOf(key));
                Float value = Float.valueOf(hr.getHeartRate());
                Date tempDate = calendar.getTime();
                DataPoint<Date, Float> dp = new DataPoint<Date, Float>(tempDate, value);
                boolean duplicate = putDataPoiontSearchMap(tempDate.getTime(), value.longValue(), hr);
                if (!duplicate) {
                    mDataCount++;
                    hrDataSet.add(dp);
                }
            }
        }
        DataAdapter<Date, Float> p = getInDummyDataAdapter(hrDataSet, dummyDataCount);
        ColumnSeries lineSeriesSteps = getColumnSeries(getActivity().getResources().getColor(R.color.graph_color_am_step));
        lineSeriesSteps.setDataAdapter(p);
        lineSeriesSteps.setStackId(LINE_SERIES_ID_HEART_RATE);
        shinobiChart.addSeries(lineSeriesSteps);
    }

    /**
     * グラフのタイプをセットする
     * 
     * @param type グラフのタイプ
     */
    public void changeGraphStyle(int type) {
        // Any other code is ignored and the previous style stays; the new style takes effect on
        // the next chartAddValues call, which reads mGraphStyle.
        if (type == GRAPH_STYLE_STEP || type == GRAPH_STYLE_DISTANCE || type == GRAPH_STYLE_CALORIE || type == GRAPH_STYLE_HEART_RATE || type == GRAPH_STYLE_SLEEP) {
            mGraphStyle = type;
        }
    }

    /**
     * 現在のグラフタイプを返す
     * 
     * @return 現在のグラフタイプ
     */
    public int getGraphStyle() {
        return mGraphStyle;
    }

    private String getCurrentDistanceUnit() {
        // When the stored guest height unit equals the height_unit_us string, case ignored,
        // distances are shown in miles; otherwise they are shown in kilometres.
        DataBase dataBase = new DataBase(getActivity());
        if (dataBase.getGuestInfo().getUserHeightUnit().equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
            return "mi";
        } else {
            return "km";
        }
    }
    
    
    /**
     * Reflects only the most recent add*Values build; before any build it is 0.
     */
    protected int getDataCount() {
        return mDataCount;
    }

    /**
     * Returns the same value as getGraphStyle.
     */
    protected int returnGraphStyle() {
        return mGraphStyle;
    }
    
    /**
     * Lays a grid of dummyCount zero-valued points, then copies each source point whose x equals a
     * grid time into that slot. Source points between slots are left out, and with dummyCount 0
     * the result is empty.
     */
    private DataAdapter<Date,Float> getInDummyDataAdapter(DataAdapter<Date,Float> srcDataAdapter, int dummyCount) {
        // Grid times, kept in the same order and at the same indexes as the points in dataSet, so
        // an index found here addresses the matching slot.
        ArrayList<java.util.Date> lisyPstList = new ArrayList();
        
        DataAdapter<Date,Float> dataSet = new SimpleDataAdapter<Date,Float>();
        
        // The grid start is taken from the first source point, so the source must hold at least
        // one point.
        java.util.Date tempDate = srcDataAdapter.get(0).getX();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tempDate);
        String tag = getFragmentTag();
        
        // Daily charts: the hour is set to its minimum, 0, while the first point's minutes,
        // seconds and milliseconds stay. The tag comes from getFragmentTag and must not be null
        // for equalsIgnoreCase.
        if (tag.equalsIgnoreCase(ActivityMonitorShinobiChartDaily.FRAGMENT_TAG)) {
            int minareHour = calendar.getActualMinimum(Calendar.HOUR_OF_DAY);
            calendar.set(Calendar.HOUR_OF_DAY, minareHour);
        } else if (tag.equalsIgnoreCase(ActivityMonitorShinobiChartWeekly.FRAGMENT_TAG)) {
            // Weekly charts: the day of week is set to its actual minimum within the same week,
            // keeping the time of day.
            int minareHour = calendar.getActualMinimum(Calendar.DAY_OF_WEEK);
            calendar.set(Calendar.DAY_OF_WEEK, minareHour);
        } else {
            // Any other tag: the first day of the month, keeping the time of day.
            int minareHour = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, minareHour);
        }
        
        // 値0のダミーデータで横軸を埋める
        for (int i = 0; i < dummyCount; i++) {
            DataPoint dp;
            // Daily slots are 10 minutes apart; for example, starting at 00:00 with dummyCount
            // 144, the grid ends at 23:50. Other charts step one day per slot, so 7 slots span one
            // week.
            if (tag.equalsIgnoreCase(ActivityMonitorShinobiChartDaily.FRAGMENT_TAG)) {
                tempDate = calendar.getTime();
                lisyPstList.add(tempDate);
                dp = new DataPoint<Date, Float>(calendar.getTime(), 0F);
                calendar.add(Calendar.MINUTE, 10);
            } else {
                tempDate = calendar.getTime();
                lisyPstList.add(tempDate);
                dp = new DataPoint<Date, Float>(calendar.getTime(), 0F);
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            dataSet.add(dp);
        }
        
        // 同じ日時のダミーデータを実データで置き換える
        for (int i = 0; i < srcDataAdapter.size(); i++) {
            // Each point is cast back to a typed DataPoint to read its Date x value.
            DataPoint<Date, Float> dp = (DataPoint<Date, Float>) srcDataAdapter.get(i);
            // indexOf relies on Date.equals, meaning identical millisecond values; a real point at
            // 08:05 on a daily grid starting at 00:00 matches no slot and is not carried over.
            int index = lisyPstList.indexOf(dp.getX());
            // When two source points share a slot, the later one in the source overwrites the
            // earlier.
            if (index >= 0) {
                dataSet.set(index, dp);
            }
        }
        // The result has exactly dummyCount points, each either a zero or a real point placed at
        // its slot.
        return dataSet;
    }
}
