/*
 * Base for the chart fragments. Subclasses put the readings to show into mCrosshairPositionMap
 * keyed by time, build the series in chartAddValues, and register each drawn point with
 * putDataPoiontSearchMap. drawChart here only empties the chart; subclasses add axes and series
 * after calling it. A touch listener on the chart view turns a short tap into a fraction of the
 * view's width. That fraction is mapped onto the x axis default date range, and the reading at the
 * nearest registered time goes to setDisplayData.
 */
package jp.co.midetix.andconnectwi.base;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.ColumnSeriesStyle;
import com.shinobicontrols.charts.DateRange;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.LineSeriesStyle;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.PointStyle;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.MeasuDataManager;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/**
 * 計測データのグラフ表示で共通の処理を行う.
 * 表示するデータは mCrosshairPositionMap (キー: 時刻ms) に保持し, 描画した点は
 * データポイント検索マップに保持して, グラフのタップで最寄りの点のデータを選択する.
 */
public abstract class ADMeasureGraphFragment extends ADGraphFragment {

	/** グラフで選択されたデータの通知 */
	public interface OnChangeValueListener {
		void onChangeValue(Lifetrack_infobean data);
	}

	/** 表示中のデータの日付 (yyyy-MM-dd) */
	protected String mCurrentDate;
	/** 表示中のデータの時刻 (HH:mm) */
	protected String mCurrentTime;
	/** 表示するデータ (キー: 時刻ms の文字列) */
	protected HashMap<String, List<Lifetrack_infobean>> mCrosshairPositionMap = new HashMap<String, List<Lifetrack_infobean>>();
	/**
	 * Held for subclasses; this class never calls it.
	 */
	protected OnChangeValueListener changeValueListener;

	/** 描画した点 (時刻ms → 値 → データ) */
	private final HashMap<Long, HashMap<Long, Lifetrack_infobean>> mDataPointSearchMap = new HashMap<Long, HashMap<Long, Lifetrack_infobean>>();

	public abstract String getFragmentTag();

	protected abstract long fixTimeValue(long time);

	protected abstract void chartAddValues(ShinobiChart shinobiChart);

	protected abstract void setDisplayData(Lifetrack_infobean data);

	protected abstract void setErrorCase();

	public void changeGraphDatas(ArrayList<Lifetrack_infobean> datas, Lifetrack_infobean selected) {
	}

	/** 種類を持つグラフ(体組成)用. 種類を持たないグラフは changeGraphDatas と同じ */
	public void changeGraphDatasType(ArrayList<Lifetrack_infobean> datas, Lifetrack_infobean selected, int type) {
		// Graphs with no type ignore it and fall through to changeGraphDatas.
		changeGraphDatas(datas, selected);
	}

	protected void drawChartBca(int type) {
		drawChart();
	}

	protected void chartAddValuesBca(ShinobiChart shinobiChart, int type) {
		chartAddValues(shinobiChart);
	}

	protected void initShinobiChart(ChartView chartView) {
		setChartView(chartView);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Depth-first search of the fragment's view tree for the first ChartView; no listener is
		// attached when there is none.
		ChartView chartView = findChartView(getView());
		if (chartView != null) {
			chartView.setOnTouchListener(new View.OnTouchListener() {
				private float downX;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
						downX = event.getX();
					} else if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(event.getX() - downX) < v.getWidth() / 20f) {
						// The x position divided by the width: 0 at the left edge, 1 at the right.
						selectPointAt(event.getX() / v.getWidth());
					}
					return true;
				}
			});
		}
	}

	private static ChartView findChartView(View view) {
		if (view instanceof ChartView) {
			return (ChartView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ChartView found = findChartView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** x軸の表示範囲での位置 (0..1) に最も近い点のデータを選択する */
	private void selectPointAt(float ratio) {
		ShinobiChart chart = getShinobiChart();
		Axis<?> xAxis = chart == null ? null : chart.getXAxis();
		// Only date x axes are handled, and only once points have been registered.
		if (xAxis == null || !(xAxis.getDefaultRange() instanceof DateRange) || mDataPointSearchMap.isEmpty()) {
			return;
		}
		DateRange range = (DateRange) xAxis.getDefaultRange();
		long from = range.getMinimum().getTime();
		// The tap is mapped over the axis default range. On a Sunday-to-Saturday week, a ratio of
		// 0.5 lands about 3.5 days in, near Wednesday noon.
		double time = from + ratio * (range.getMaximum().getTime() - from);
		Long nearest = null;
		for (Long t : mDataPointSearchMap.keySet()) {
			// Strict less-than keeps the first of two equally distant times in the map's iteration
			// order.
			if (nearest == null || Math.abs(t - time) < Math.abs(nearest - time)) {
				nearest = t;
			}
		}
		// When several values share the nearest time, HashMap iteration order picks which reading
		// is shown.
		setDisplayData(mDataPointSearchMap.get(nearest).values().iterator().next());
	}

	/** グラフを空にする. 各グラフはこの後に軸と値を追加する */
	protected void drawChart() {
		ShinobiChart chart = getShinobiChart();
		if (chart == null) {
			return;
		}
		// The collections are copied before removal, so removing does not change a collection
		// while it is being iterated.
		for (Series<?> series : new ArrayList<Series<?>>(chart.getSeries())) {
			chart.removeSeries(series);
		}
		for (Axis<?> axis : new ArrayList<Axis<?>>(chart.getAllXAxes())) {
			chart.removeXAxis(axis);
		}
		for (Axis<?> axis : new ArrayList<Axis<?>>(chart.getAllYAxes())) {
			chart.removeYAxis(axis);
		}
		chart.redrawChart();
	}

	public void setOnChangeValueListener(OnChangeValueListener listener) {
		this.changeValueListener = listener;
	}

	/** 保持している系列のまま再表示 */
	public void refreshChart() {
		ShinobiChart chart = getShinobiChart();
		if (chart != null) {
			chart.redrawChart();
		}
	}

	/** 保持しているデータから系列を作り直す (グラフスタイル変更後) */
	public void redrawingChart() {
		// drawChart is overridden by subclasses to rebuild their series from the held data.
		drawChart();
	}

	protected void cleanPointDatas() {
		mCrosshairPositionMap.clear();
		// Both maps are cleared together, so a tap cannot select a reading that is no longer
		// drawn.
		initDataPointSearchMap();
	}

	protected void putCrosshairPositionMap(String key, Lifetrack_infobean data) {
		List<Lifetrack_infobean> list = mCrosshairPositionMap.get(key);
		if (list == null) {
			list = new ArrayList<Lifetrack_infobean>();
			mCrosshairPositionMap.put(key, list);
		}
		// Readings that share a key are appended in call order.
		list.add(data);
	}

	protected void initDataPointSearchMap() {
		mDataPointSearchMap.clear();
	}

	/**
	 * 描画する点を登録する.
	 *
	 * @return 同じ時刻・同じ値の点が登録済み(重複)なら true
	 */
	protected boolean putDataPoiontSearchMap(long time, long value, Lifetrack_infobean data) {
		HashMap<Long, Lifetrack_infobean> values = mDataPointSearchMap.get(time);
		if (values == null) {
			values = new HashMap<Long, Lifetrack_infobean>();
			mDataPointSearchMap.put(time, values);
		}
		// The first reading stored for a time and value stays. A later duplicate is not stored,
		// and true lets the caller skip it.
		if (values.containsKey(value)) {
			return true;
		}
		values.put(value, data);
		return false;
	}

	/** 日時の昇順 (最後が最新) */
	protected void collectionSortDatatime(ArrayList<Lifetrack_infobean> datas) {
		MeasuDataManager.sortDate(datas, true);
	}

	/** 時刻ms の文字列を時刻の昇順に */
	protected void collectionSortString(ArrayList<String> keys) {
		// Numeric compare: as strings, "999" would sort after "1000".
		Collections.sort(keys, (a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
	}

	protected Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Every field is left unset, so a later set(year, month, day) gives midnight with no time
		// of day carried over.
		calendar.clear();
		return calendar;
	}

	/** @param month 1始まりの月 */
	protected Calendar getCalender(int year, int month, int day) {
		Calendar calendar = getCalendar();
		// Calendar months start at 0, so month 1 becomes 0, January.
		calendar.set(year, month - 1, day);
		return calendar;
	}

	protected DateTimeAxis getDateTimeAxis() {
		return new DateTimeAxis();
	}

	protected NumberAxis getAxis() {
		return new NumberAxis();
	}

	protected <X, Y> LineSeries<X, Y> getLineSeries(int color) {
		LineSeries<X, Y> series = new LineSeries<X, Y>();
		LineSeriesStyle style = new LineSeriesStyle();
		style.setLineColor(color);
		PointStyle pointStyle = new PointStyle();
		// Points are drawn on the line as well as the line itself.
		pointStyle.setPointsShown(true);
		style.setPointStyle(pointStyle);
		series.setStyle(style);
		series.setCrosshairEnabled(true);
		return series;
	}

	protected ColumnSeries getColumnSeries(int color) {
		ColumnSeries series = new ColumnSeries();
		ColumnSeriesStyle style = new ColumnSeriesStyle();
		style.setAreaColor(color);
		series.setStyle(style);
		series.setCrosshairEnabled(true);
		return series;
	}
}
