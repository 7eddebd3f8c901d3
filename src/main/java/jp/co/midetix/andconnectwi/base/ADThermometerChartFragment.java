/*
 * Plots thermometer readings as one line series on the chart set up by ADMeasureGraphFragment, and
 * reports the reading to show through changeValueListener. setDisplayData keeps the reading's date
 * and time in mCurrentDate and mCurrentTime. setErrorCase reuses them when there is no reading,
 * and sends a zero reading in the user's unit instead. chartAddValues reads mCrosshairPositionMap,
 * whose keys are millisecond times as text, and turns every nonzero converted value into a point.
 */
package jp.co.midetix.andconnectwi.base;

import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ThermometerUtilites;

/**
 * 体温計測値のグラフを表示する (ADGlucoseMeterChartFragment と同じ作り). 値は利用者の単位 (°C/°F) で描く.
 */
public abstract class ADThermometerChartFragment extends ADMeasureGraphFragment {

	/** グラフのスタイル(体温のみ) */
	private static final int GRAPH_STYLE_THERMOMETER = 1;

	/** Graph y軸 最大値 (°F の体温より上) */
	protected static final int YAXIS_MAX_VALUE = 1000;

	/** Graph y軸 最小値 */
	protected static final int YAXIS_MIN_VALUE = 0;

	/**
	 * Stack id given to the thermometer series in chartAddValues.
	 */
	private static final int LINE_SERIES_ID_THERMOMETER = 100;

	/**
	 * Only GRAPH_STYLE_THERMOMETER (1) is ever stored here.
	 */
	private int mGraphStyle = GRAPH_STYLE_THERMOMETER;

	/** 表示するデータを通知する. データがなければエラー表示 */
	@Override
	protected void setDisplayData(Lifetrack_infobean dataBean) {
		if (dataBean == null) {
			setErrorCase();
			return;
		}
		// Kept so that a later setErrorCase can stamp its zero reading with the last shown date
		// and time.
		mCurrentTime = dataBean.getTime();
		mCurrentDate = dataBean.getDate();
		if (changeValueListener != null) {
			changeValueListener.onChangeValue(dataBean);
		}
	}

	/** データが1つもない場合: 値 0 を利用者の単位で通知する */
	@Override
	protected void setErrorCase() {
		Lifetrack_infobean dataBean = new Lifetrack_infobean();
		dataBean.setThermometerValue("0");
		// A unit string ending in "F" gives "f"; any other ending gives "c".
		dataBean.setThermometerUnit(ThermometerUtilites.getCurrentUnit(getContext()).endsWith("F") ? "f" : "c");
		dataBean.setDate(mCurrentDate);
		dataBean.setTime(mCurrentTime);
		if (changeValueListener != null) {
			changeValueListener.onChangeValue(dataBean);
		}
	}

	/** 体温の折れ線を追加する. 同じ時刻のデータは 1ms ずつずらす */
	@Override
	protected void chartAddValues(ShinobiChart shinobiChart) {
		if (shinobiChart == null || mCrosshairPositionMap == null) {
			return;
		}
		initDataPointSearchMap();
		DataAdapter<Date, Float> adapter = new SimpleDataAdapter<Date, Float>();
		ArrayList<String> keys = new ArrayList<String>(mCrosshairPositionMap.keySet());
		collectionSortString(keys);
		Calendar calendar = getCalendar();
		for (String key : keys) {
			List<Lifetrack_infobean> inKey = mCrosshairPositionMap.get(key);
			for (int i = 0; i < inKey.size(); i++) {
				Float value = ThermometerUtilites.convertValueFromDegreeUnit(inKey.get(i));
				// Readings that convert to 0 get no point.
				if (value == 0.0f) {
					continue;
				}
				// The i-th reading under one key is placed i ms later, so readings sharing a time
				// stay separate points. For example, three readings under "1000" land at 1000,
				// 1001 and 1002.
				calendar.setTimeInMillis(Long.valueOf(key) + i);
				Date time = calendar.getTime();
				// The point goes into the adapter only when putDataPoiontSearchMap returns false.
				if (!putDataPoiontSearchMap(time.getTime(), value.longValue(), inKey.get(i))) {
					adapter.add(new DataPoint<Date, Float>(time, value));
				}
			}
		}
		LineSeries<Date, Float> series = getLineSeries(getActivity().getResources().getColor(R.color.thermometer_theme_color));
		series.setDataAdapter(adapter);
		series.setStackId(LINE_SERIES_ID_THERMOMETER);
		shinobiChart.addSeries(series);
	}

	/** グラフの種類変更 (体温のみ. ほかの値は無視) */
	public void changeGraphStyle(int style) {
		// Any style other than 1 leaves mGraphStyle unchanged.
		if (style != GRAPH_STYLE_THERMOMETER) {
			return;
		}
		mGraphStyle = style;
	}

	public int getGraphStyle() {
		return mGraphStyle;
	}
}
