/*
 * Draws blood pressure or pulse readings as line series on a shinobi chart for a measurement graph
 * fragment. chartAddValues reads the inherited mCrosshairPositionMap and picks either the systolic
 * and diastolic pair or the pulse series, according to mGraphStyle, which changeGraphStyle sets.
 * The map's keys are millisecond timestamps held as strings, and its values are the readings under
 * each key. setDisplayData stores the date and time of the shown reading, and setErrorCase reuses
 * them to send an all-zero reading to the listener. Zero readings are not plotted, and readings
 * that share a key are spread apart by one millisecond per list index.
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

public abstract class ADBloodPresureChartFragment extends ADMeasureGraphFragment{
	
	//================================================================
	// 定数
	//================================================================

	/**
	 * グラフの種類：血圧
	 */
	public static int GRAPH_STYLE_BP = 01;
	
	/**
	 * グラフの種類：脈拍
	 */
	public static int GRAPH_STYLE_PL = 02;
	
	/**
	 * LineSeriesのID(最高血圧)
	 */
	private static int LINE_SERIES_ID_SYSTOLIC = 100;
	
	/**
	 * LineSeriesのID(最低血圧)
	 */
	private static int LINE_SERIES_ID_DIASTOLIC = 200;
	
	/**
	 * LineSeriesのID(脈拍)
	 */
	private static int LINE_SERIES_ID_PULSE = 300;
	
	//================================================================
	// フィールド
	//================================================================
	
	/**
	 * 現在のグラフスタイル
	 */
	private int mGraphStyle;

	//================================================================
	// メソッド
	//================================================================

	public ADBloodPresureChartFragment() {
		// Blood pressure is the default style until changeGraphStyle selects pulse.
		mGraphStyle = GRAPH_STYLE_BP;
	}
	
	/**
	 * グラフ初期化
	 */
	@Override
	protected void initShinobiChart(ChartView view) {
		super.initShinobiChart(view);
		
		// ShinobiChartクラス取得
		getShinobiChart();
	}

	@Override
	protected void setDisplayData(Lifetrack_infobean dataBean) {
		// 現在の表示対象日時を保存
		mCurrentTime = dataBean.getTime();
		// setErrorCase copies these two fields, so they hold the date and time of the last reading
		// passed through here.
		mCurrentDate = dataBean.getDate();
		
		// 基底クラス
		if(changeValueListener != null){
			changeValueListener.onChangeValue(dataBean);
		}
	}
	
	@Override
	protected void setErrorCase() {
		// With no data, a bean with zero systolic, diastolic and pulse values is sent under the
		// last stored date and time, so the listener still gets a reading.
		Lifetrack_infobean dataBean = new Lifetrack_infobean();
		dataBean.setSystolic("0");
		dataBean.setDiastolic("0");
		dataBean.setPulse("0");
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
		// Nothing is drawn until both the chart and the reading map exist; a style other than the
		// two known ones also draws no series.
		if((shinobiChart == null || mCrosshairPositionMap == null)){
			return;
		}
		
		// 血圧データを取得
		if(mGraphStyle == GRAPH_STYLE_BP){
			addBpValues(shinobiChart, mCrosshairPositionMap);
		
		// 脈拍データを取得
		} else if(mGraphStyle == GRAPH_STYLE_PL){
			addPlValues(shinobiChart, mCrosshairPositionMap);
		}
	}
	
	/**
	 * グラフ(血圧)にデータポイントを追加
	 * @param shinobiChart
	 * @param dataBeanList
	 */
	private void addBpValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dataBeanList){
		// 重複データ対策のため、データポイント保存領域を初期化
		initDataPointSearchMap();
		
		// 最高血圧
		DataAdapter<Date, Integer> systolicDataAdapter = new SimpleDataAdapter<Date, Integer>();
		
		// 最低血圧
		DataAdapter<Date, Integer> diastolicDataAdapter = new SimpleDataAdapter<Date, Integer>();
		
		// データを日付順で並び替え
		ArrayList<String> sortedDataBeanList = new ArrayList<String>(dataBeanList.keySet());
		collectionSortString(sortedDataBeanList);
		
		// 時間を作成するためにカレンダー取得
		Calendar calendar = getCalendar();
		// Each key is parsed as a millisecond timestamp by Long.valueOf, so every key must be a
		// decimal number string.
		for(String key : sortedDataBeanList){
			// データポイントを追加
			List<Lifetrack_infobean> dataBeanInDay = dataBeanList.get(key);
			for(Lifetrack_infobean dataBean : dataBeanInDay){
				// 時間の作成
				calendar.setTimeInMillis(Long.valueOf(key));
				
				// Values are parsed as decimals and cut toward zero, so "120.7" plots as 120.
				Integer systolicValue = (int)Double.parseDouble(dataBean.getSystolic());
				Integer diastolicValue = (int)Double.parseDouble(dataBean.getDiastolic());
				
				// A reading is left out only when both values are zero; if just one value is zero,
				// both points still go through the map check below.
				if(systolicValue == 0 && diastolicValue == 0){
					continue;
				}
				
				// 時分秒をずらす
				calendar.add(Calendar.MILLISECOND, dataBeanInDay.indexOf(dataBean));
				// The calendar is reset to the key on each pass, so the offset is the bean's list
				// index, not a running sum: key 1000 with index 2 gives 1002 ms. This keeps
				// readings under one key at distinct x values; indexOf returns the first element
				// equal to the bean.
				Date time = calendar.getTime();
				
				// 最高血圧
				DataPoint<Date, Integer> dataPoint = new DataPoint<Date, Integer>(time, systolicValue);
				// A point joins the series only when putDataPoiontSearchMap returns false for this
				// time and value; the diastolic check below uses the same time.
				if(putDataPoiontSearchMap(time.getTime(), systolicValue, dataBean) == false){
					systolicDataAdapter.add(dataPoint);
				}

				// 最低血圧
				dataPoint = new DataPoint<Date, Integer>(time, diastolicValue);
				if(putDataPoiontSearchMap(time.getTime(), diastolicValue, dataBean) == false){
					diastolicDataAdapter.add(dataPoint);
				}
			}
		}
		
		// グラフに折れ線を追加
		
		// 最高血圧
		LineSeries<Date, Integer> series = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_bp_systolic));
		// The systolic series gets stack id 100 and diastolic gets 200, so the two lines carry
		// distinct stack ids and colors.
		series.setDataAdapter(systolicDataAdapter);
		series.setStackId(LINE_SERIES_ID_SYSTOLIC);
		shinobiChart.addSeries(series);
		
		// 最低血圧
		series = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_bp_diastolic));
		series.setDataAdapter(diastolicDataAdapter);
		series.setStackId(LINE_SERIES_ID_DIASTOLIC);
		shinobiChart.addSeries(series);
	}

	/**
	 * グラフ(脈拍)にデータポイントを追加
	 * @param shinobiChart
	 * @param dataBeanList
	 */
	private void addPlValues(ShinobiChart shinobiChart, HashMap<String, List<Lifetrack_infobean>> dataBeanList){
		// 重複データ対策のため、データポイント保存領域を初期化
		initDataPointSearchMap();
		
		// 脈拍
		DataAdapter<Date, Integer> diastolicDataAdapter = new SimpleDataAdapter<Date, Integer>();
		
		// データを日付順で並び替え
		ArrayList<String> sortedDataBeanList = new ArrayList<String>(dataBeanList.keySet());
		collectionSortString(sortedDataBeanList);
		
		// 時間を作成するためにカレンダー取得
		Calendar calendar = getCalendar();
		for(String key : sortedDataBeanList){
			// データポイントを追加
			List<Lifetrack_infobean> dataBeanInDay = dataBeanList.get(key);
			for(Lifetrack_infobean dataBean : dataBeanInDay){
				// 時間の作成
				calendar.setTimeInMillis(Long.valueOf(key));
				
				// Pulse is parsed as a whole number, so a decimal string such as "72.0" throws
				// NumberFormatException, unlike the blood pressure values.
				Integer pulseValue = Integer.valueOf(dataBean.getPulse());
				if(pulseValue == 0){
					continue;
				}
				
				// 時分秒をずらす
				calendar.add(Calendar.MILLISECOND, dataBeanInDay.indexOf(dataBean));
				Date time = calendar.getTime();
				
				// 脈拍
				DataPoint<Date, Integer> dataPoint = new DataPoint<Date, Integer>(time, pulseValue);
				if(putDataPoiontSearchMap(time.getTime(), pulseValue, dataBean) == false){
					diastolicDataAdapter.add(dataPoint);
				}
			}
		}
		
		// グラフに折れ線を追加
		LineSeries<Date, Integer> series = getLineSeries(getActivity().getResources().getColor(R.color.graph_color_bp_pulse));
		// The pulse series uses stack id 300 and its own color resource.
		series.setDataAdapter(diastolicDataAdapter);
		series.setStackId(LINE_SERIES_ID_PULSE);
		shinobiChart.addSeries(series);
	}
	
	/**
	 * グラフの種類を変更
	 * ・再描画は行わない
	 */
	public void changeGraphStyle(int style){
		// 不正なグラフスタイルの場合は何もしない
		if(style != GRAPH_STYLE_BP && style != GRAPH_STYLE_PL){
			// Any value other than 1 (blood pressure) or 2 (pulse) is ignored and the current
			// style is kept.
			return;
		}
		
		// グラフスタイルを保存
		mGraphStyle = style;
	}
	
	/**
	 * 現在のグラフスタイル
	 * @return Glaphスタイル
	 */
	public int getGraphStyle(){
		return mGraphStyle;
	}
}
