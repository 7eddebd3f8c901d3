/*
 * Base fragment that holds the ChartView a graph draws into and the ShinobiChart taken from it.
 * setChartView stores the view and clears the cached chart, and getShinobiChart then fetches the
 * chart from that view once and sets the license key on it. The lifecycle methods forward pause
 * and resume to the view and, on destroy, detach it from its parent. takeSnapshot asks the cached
 * chart for an image.
 */
package jp.co.midetix.andconnectwi.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.ShinobiChart;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;

/**
 * 各計測端末のグラフ表示で共通の処理を行う
 */
public class ADGraphFragment extends Fragment{
	//================================================================
	// 定数
	//================================================================

	/**
	 * ShinobiCharライセンスキー
	 */
	private static final String SHINOBI_CHART_LICENSE_KEY = "YOUR_SHINOBI_LICENSE_KEY";
	//================================================================
	// フィールド
	//================================================================

	/**
	 * ShinobiChartの表示領域
	 */
	private ChartView mChartView;

	/**
	 * ShinobiChart
	 */
	private ShinobiChart mShinobiChart;

	//================================================================
	// メソッド
	//================================================================
	
	/**
	 *  ライフサイクル | onDestroy
	 */
	public void onDestroy() {
		super.onDestroy();

		// ViewからChartを取り除く
		if (mChartView != null) {
			// Detaching lets the same ChartView, which onRetainNonConfigurationInstance hands out,
			// be added to another layout, since Android rejects adding a view that still has a
			// parent.
			ViewGroup parentGroup = (ViewGroup) mChartView.getParent();
			if (parentGroup != null) {
				parentGroup.removeView(mChartView);
			}
		}
	}

	/**
	 *  ライフサイクル | onPause
	 */
	public void onPause() {
		super.onPause();

		if (mChartView != null) {
			// Pause and resume reach the chart view only after one was set through setChartView.
			mChartView.onPause();
		}
	}

	/**
	 *  ライフサイクル | onResume
	 */
	public void onResume() {
		super.onResume();

		if (mChartView != null) {
			mChartView.onResume();
		}
	}

	public Object onRetainNonConfigurationInstance() {
		return mChartView;
	}

	/**
	 * リソース取得メソッド
	 */
	@Override
	public Context getContext() {
		// Returns the application object rather than the host activity, so callers get a Context
		// even when the fragment has no host.
		return AndMedical_App_Global.getApp();
	}

	/**
	 * ShinobiChartのスナップショット作成メソッド. 終了時には、指定したコールバックメソッドが呼び出される.
	 */
	public void takeSnapshot(final ShinobiChart.OnSnapshotDoneListener listener) {
		// 終了イベントリスナーセット
		ShinobiChart shinobiChart = getShinobiChart();
		if (shinobiChart != null) {
			// The listener is set before the request so the callback is in place when the snapshot
			// finishes; with no chart, neither happens and the listener is never called.
			shinobiChart.setOnSnapshotDoneListener(listener);
			// スナップショット要求
			getShinobiChart().requestSnapshot();
		}
	}

	/**
	 * ChartViewセット Viewに直接描写されるグラフはこのメソッドを呼ぶ
     *
	 * @param chartView
	 */
	protected void setChartView(ChartView chartView) {
		this.mChartView = chartView;
		// Clearing the cache makes the next getShinobiChart read the chart of this new view and
		// set its license key.
		this.mShinobiChart = null;
	}

	/**
	 * ShinobiChart 取得
	 *
	 * @return
	 */
	protected ShinobiChart getShinobiChart() {
		// Returns null while no view is set; once fetched, the chart is reused until setChartView
		// is called again.
		if (mShinobiChart == null && mChartView != null) {
			mShinobiChart = mChartView.getShinobiChart();
			// ライセンスキーをセット
			mShinobiChart.setLicenseKey(SHINOBI_CHART_LICENSE_KEY);
		}
		
		return mShinobiChart;
	}
}
