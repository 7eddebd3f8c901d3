/*
 * Plots blood glucose readings as a single line series on a shinobi chart for a measurement graph
 * fragment. chartAddValues sorts the millisecond-string keys of the inherited
 * mCrosshairPositionMap, skips zero or missing values, and spreads readings under one key by one
 * millisecond per list index. mDataCount records how many points the last draw added and is read
 * through getDataCount. setDisplayData stores the shown reading's date and time, and setErrorCase
 * reuses them for a zero reading with the user's unit and the meal number for the no-meal text.
 */
package jp.co.midetix.andconnectwi.base;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

/**
 * 血糖値測定値のグラフを表示する
 */
public abstract class ADGlucoseMeterChartFragment extends ADMeasureGraphFragment{
	//================================================================
	// 定数
	//================================================================

	/**
	 * グラフのスタイル(血糖値のみ)
	 */
	private static final int GRAPH_STYLE_GLUCOSE_METER = 01;

	/**
	 * Graph y軸 最大値
	 */
	protected static final int YAXIS_MAX_VALUE = 10000;
	
	/**
	 * Graph y軸 最小値
	 */
	protected static final int YAXIS_MIN_VALUE = 0;
	
	/**
	 * LineSeriesのID
	 */
	private static final int LINE_SERIES_ID_GLUCOSE_READING = 100;

	//================================================================
	// フィールド
	//================================================================
	
	/**
	 * 現在のグラフスタイル
	 */
	private int mGraphStyle;
	
	/**
	 * データ数
	 */
	private int mDataCount;
	
	//================================================================
	// メソッド
	//================================================================
	
	public ADGlucoseMeterChartFragment(){
		// Only one style exists, so changeGraphStyle can only set this same value again.
		mGraphStyle = GRAPH_STYLE_GLUCOSE_METER;
		mDataCount = 0;
	}

	/**
	 * グラフ初期化
	 */
	@Override
	protected void initShinobiChart(ChartView chartView) {
		// 基底クラス
		setChartView(chartView);
		
		// ShinobiChartクラス取得
		getShinobiChart();
	}

	/**
	 * 子クラスのsetDisplayData
	 * @param dataBean
	 */
	@Override
	protected void setDisplayData(Lifetrack_infobean dataBean) {
		// 現在の表示対象日時を保存
		mCurrentTime = dataBean.getTime();
		// setErrorCase copies these two fields.
		mCurrentDate = dataBean.getDate();
		
		// 基底クラス
		if(changeValueListener != null){
			changeValueListener.onChangeValue(dataBean);
		}
	}

	/**
	 * データが1つもない場合処理
	 */
	@Override
	protected void setErrorCase() {
		Lifetrack_infobean dataBean = new Lifetrack_infobean();
		dataBean.setGlucoseValue("0");
		// The meal time is stored as the string form of the number GlucoseUtilities returns for
		// the no-meal label.
		dataBean.setGlucoseMealTime(String.valueOf(GlucoseUtilities.getMealNumber(getContext(), getResources().getString(R.string.text_glucose_meter_meal_none))));
		dataBean.setGlucoseUnit(GlucoseUtilities.getUsersGlucoseUnit(getContext()));
		dataBean.setDate(mCurrentDate);
		dataBean.setTime(mCurrentTime);
		
		if(changeValueListener != null){
			changeValueListener.onChangeValue(dataBean);
		}
	}

	/**
	 * グラフにデータポイントを追加
	 */
	@Override
	protected void chartAddValues(ShinobiChart shinobiChart) {
		// With no chart or map, nothing is drawn and mDataCount keeps its last value.
		if((shinobiChart == null || mCrosshairPositionMap == null)){
			return;
		}
		
		// 血糖値データを取得
		addGlucoseValues(shinobiChart, mCrosshairPositionMap);
	}

	/**
	 * グラフに表示するデータをデータポイントに登録
	 * @param shinobiChart
	 * @param crosshairPositionMap
	 */
	private void addGlucoseValues(ShinobiChart shinobiChart, HashMap<String ,List<Lifetrack_infobean>> crosshairPositionMap){
		// 重複データ対策のため、データポイント保存領域を初期化
		initDataPointSearchMap();
		
		// データアダプタ
		DataAdapter<Date, Float> glucoseValuesDataAdapter = new SimpleDataAdapter<Date, Float>();

		// データを日付順で並び替え
		ArrayList<String> sortedDataBeanKeyList = new ArrayList<String>(crosshairPositionMap.keySet());
		collectionSortString(sortedDataBeanKeyList);
		
		// 時間作成用のカレンダー取得
		Calendar calendar = getCalendar();

		// The count restarts on each draw, so getDataCount reflects only the points added in this
		// pass.
		mDataCount = 0;
		for(String key : sortedDataBeanKeyList){
			// データポイント追加
			List<Lifetrack_infobean> dataBeanInDay = crosshairPositionMap.get(key);
			for(Lifetrack_infobean dataBean : dataBeanInDay){
				// 時間の作成
				calendar.setTimeInMillis(Long.valueOf(key));

				//  Y軸に設定するデータを取得する
				Float glucoseValue = 0.0f;
				// データがあれば取得する
				if(dataBean.getGlucoseValue() != null){
					// A null value stays zero and is skipped below; a non-numeric string throws
					// NumberFormatException.
					glucoseValue = Float.valueOf(dataBean.getGlucoseValue());
				}
				// データが0の場合はプロットしない
				if(glucoseValue == 0.0f){
					continue;
				}

				// 同一時間にデータがある場合はずらす
				calendar.add(Calendar.MILLISECOND, dataBeanInDay.indexOf(dataBean));
				// 時間
				Date time = calendar.getTime();
				
				DataPoint<Date, Float> dataPoint = new DataPoint<Date, Float>(time, glucoseValue);
				// The search map receives the value truncated to a long, so 5.5 and 5.9 at one
				// time share the value 5 there, while the plotted point keeps the fraction; only
				// points that are added raise mDataCount.
				if(putDataPoiontSearchMap(time.getTime(), glucoseValue.longValue(), dataBean) == false){
					glucoseValuesDataAdapter.add(dataPoint);
					mDataCount ++;
				}
			}
		}

		// 血糖値
		LineSeries<Date, Float> series = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_glucose_value));
		series.setDataAdapter(glucoseValuesDataAdapter);
		// Stack id 100 and the glucose color resource mark this series.
		series.setStackId(LINE_SERIES_ID_GLUCOSE_READING);
		shinobiChart.addSeries(series);
	}

	/**
	 * 日時の補正
	 * @param currentTime
	 */
	@Override
	protected abstract long fixTimeValue(long currentTime);
	
	/**
	 * グラフの種類変更
	 */
	public void changeGraphStyle(int style){
		// 不正なグラフスタイルの場合は何もしない
		if(style != GRAPH_STYLE_GLUCOSE_METER){
			// Any style other than the single glucose style (1) is ignored.
			return;
		}
		mGraphStyle = style;
	}
	
	/**
	 * グラフの種類取得
	 * @return
	 */
	public int getGraphStyle(){
		return mGraphStyle;
	}
	
	/**
	 * データ数取得
	 * @return
	 */
	protected int getDataCount(){
		// This is zero before the first draw and after a draw that plotted no readings.
		return mDataCount;
	}
}
