/*
 * Base for measurement screens that show one kind of reading as a graph, a history list or a
 * report. The subclass supplies the readings through getMeasureDataList and draws through the
 * abstract hooks. This class groups the readings into period buckets by chartType, keeps the shown
 * bucket key and the selected reading, steps between buckets with the arrows, and switches tabs.
 * onCreate groups and picks the newest bucket; the first graph update waits for onPostCreate. A
 * registered broadcast receiver regroups and resets to the newest bucket on each data change, and
 * report data is built only on request.
 */
package jp.co.midetix.andconnectwi.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.midetix.andconnectwi.MeasuDataManager;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.report.ReportData;
import jp.co.midetix.andconnectwi.report.ReportDataManager;

/**
 * 計測画面(グラフ・履歴・レポート)の共通処理.
 * 計測データを chartType の期間(日/週/月)ごとにまとめ, 表示中の期間(キー)を矢印で前後に移動する.
 * キーは日 "yyyy-MM-dd", 週 その週の日曜日の "yyyy-MM-dd", 月 "yyyy-MM" で, 文字列順が時刻順.
 */
public abstract class ADMeasureFragmentActivity extends FragmentActivity {

	/** 100: なし, 101: 日, 102: 週, 103: 月 */
	protected int chartType = 101;
	/** 201: グラフ, 202: 履歴, 203: レポート */
	protected int currentTabPosition = 201;
	/** レポートのデータ (refreshReportDataIfNeed で作成) */
	protected ReportDataManager reportDataManager;

	/**
	 * Period key to that period's readings, in ascending time. Each regroup replaces the map
	 * object, so a reference from getSelectedDataMap reflects only the grouping at the time it was
	 * taken.
	 */
	private HashMap<String, ArrayList<Lifetrack_infobean>> selectedDataMap = new HashMap<String, ArrayList<Lifetrack_infobean>>();
	/**
	 * Null when no reading has a readable date; changeGraphData then asks for the error value.
	 */
	private String displayKey;
	/**
	 * The reading picked by selectMeasuData. Null lets the graph choose its default. It is reset
	 * whenever the shown period changes.
	 */
	private Lifetrack_infobean selectedData;
	private BroadcastReceiver measureDataRefreshReceiver;

	/**
	 * Left goes to the older period. Both arrows act only on the graph tab.
	 */
	protected View.OnClickListener onLeftArrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentTabPosition == 201 && setNextDisplayKey(true)) {
				changeGraphData();
			}
		}
	};

	protected View.OnClickListener onRightArrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (currentTabPosition == 201 && setNextDisplayKey(false)) {
				changeGraphData();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Grouping uses chartType as it stands at this point: 101 (days) unless a subclass set it
		// earlier.
		groupMeasureData();
		initDisplayKey();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The first graph update runs after the subclass's onCreate and onStart have finished.
		changeGraphData();
	}

	@Override
	public void onBackPressed() {
		// Back from the history tab returns to the graph tab. From the graph or report tab it
		// leaves the screen.
		if (currentTabPosition == 202) {
			selectTab(201);
			return;
		}
		super.onBackPressed();
	}

	// ---- hooks ----

	protected abstract ArrayList<Lifetrack_infobean> getMeasureDataList();

	protected abstract void setDisplayValue(Lifetrack_infobean data);

	protected abstract void onChangeGraphView(ArrayList<Lifetrack_infobean> measureDataList, Lifetrack_infobean selectedData);

	protected abstract void onChangeGraphType(int graphType);

	protected abstract void onRequestDisplayErrorValue();

	protected abstract void onRequestRefreshGraphView();

	protected abstract void onRequestRefreshListView();

	protected abstract void onChangeLeftArrowVisible(int visibility);

	protected abstract void onChangeRightArrowVisible(int visibility);

	protected abstract void onChangeGraphViewVisible(int visibility);

	protected abstract void onChangeListViewVisible(int visibility);

	protected void onChangeReportViewVisible(int visibility) {
	}

	protected void onRequestRefreshReportView() {
	}

	/** 最新の期間の最新データを表示する */
	protected void selectedLatestData() {
		// A bucket is created only when a reading is added to it, so the newest bucket always has
		// a last element.
		ArrayList<String> keys = getSortDateKeys(selectedDataMap);
		if (keys.isEmpty()) {
			onRequestDisplayErrorValue();
			return;
		}
		ArrayList<Lifetrack_infobean> latest = selectedDataMap.get(keys.get(keys.size() - 1));
		setDisplayValue(latest.get(latest.size() - 1));
	}

	// ---- period grouping ----

	public HashMap<String, ArrayList<Lifetrack_infobean>> getSelectedDataMap() {
		return selectedDataMap;
	}

	/** キーを古い順に並べて返す */
	public ArrayList<String> getSortDateKeys(HashMap<String, ArrayList<Lifetrack_infobean>> map) {
		ArrayList<String> keys = new ArrayList<String>(map.keySet());
		// Within one chartType every key has the same fixed-width, zero-padded form, so plain
		// string order is also time order.
		Collections.sort(keys);
		return keys;
	}

	/** 日付 (yyyy-MM-dd) の chartType の期間のキー. 読めない日付は null */
	protected String getPeriodKey(String date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Strict parsing rejects a day past the month's end instead of rolling it over, so such
		// readings fall out of every period.
		format.setLenient(false);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date.trim()));
		} catch (ParseException e) {
			return null;
		}
		// Month keys are the 7-character yyyy-MM form. Day and week keys are yyyy-MM-dd.
		if (chartType == 103) {
			return new SimpleDateFormat("yyyy-MM", Locale.US).format(calendar.getTime());
		}
		if (chartType == 102) {
			// Calendar.SUNDAY is 1 and DAY_OF_WEEK runs 1 to 7, so this moves back 0 to 6 days; a
			// Thursday (5) moves back 4 days. Weeks here always start on Sunday, whatever the
			// locale's first day of week.
			calendar.add(Calendar.DATE, Calendar.SUNDAY - calendar.get(Calendar.DAY_OF_WEEK));
		}
		return format.format(calendar.getTime());
	}

	/** 計測データを期間ごとにまとめる. 各期間のデータは日時の昇順 */
	private void groupMeasureData() {
		// The map is rebuilt from scratch. Readings whose date cannot be parsed are skipped and
		// appear in no period.
		selectedDataMap = new HashMap<String, ArrayList<Lifetrack_infobean>>();
		ArrayList<Lifetrack_infobean> datas = getMeasureDataList();
		if (datas == null) {
			return;
		}
		for (Lifetrack_infobean data : datas) {
			String key = getPeriodKey(data.getDate());
			if (key == null) {
				continue;
			}
			ArrayList<Lifetrack_infobean> list = selectedDataMap.get(key);
			if (list == null) {
				list = new ArrayList<Lifetrack_infobean>();
				selectedDataMap.put(key, list);
			}
			list.add(data);
		}
		for (ArrayList<Lifetrack_infobean> list : selectedDataMap.values()) {
			// After the ascending sort, each bucket's last element is that period's latest
			// reading, which selectedLatestData and changeGraphType rely on.
			MeasuDataManager.sortDate(list, true);
		}
	}

	/** 最新の期間を表示対象にする */
	protected void initDisplayKey() {
		ArrayList<String> keys = getSortDateKeys(selectedDataMap);
		displayKey = keys.isEmpty() ? null : keys.get(keys.size() - 1);
		selectedData = null;
	}

	/**
	 * 表示対象を前(古い)または次(新しい)の期間にする.
	 *
	 * @return 移動したら true
	 */
	protected boolean setNextDisplayKey(boolean previous) {
		ArrayList<String> keys = getSortDateKeys(selectedDataMap);
		// indexOf gives -1 when displayKey is null or no longer a key after a regroup; no move
		// happens then.
		int index = keys.indexOf(displayKey);
		int next = previous ? index - 1 : index + 1;
		if (index < 0 || next < 0 || next >= keys.size()) {
			return false;
		}
		displayKey = keys.get(next);
		selectedData = null;
		return true;
	}

	/** 表示中の期間に前後の期間があるときだけ矢印を表示する */
	protected void refreshArrows() {
		ArrayList<String> keys = getSortDateKeys(selectedDataMap);
		int index = keys.indexOf(displayKey);
		boolean graph = currentTabPosition == 201;
		// INVISIBLE hides an arrow but keeps its layout space, unlike GONE.
		onChangeLeftArrowVisible(graph && index > 0 ? View.VISIBLE : View.INVISIBLE);
		onChangeRightArrowVisible(graph && index >= 0 && index < keys.size() - 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/** 表示中の期間のデータでグラフを更新する */
	protected void changeGraphData() {
		ArrayList<Lifetrack_infobean> list = displayKey == null ? null : selectedDataMap.get(displayKey);
		if (list == null) {
			onRequestDisplayErrorValue();
		} else {
			// A copy is passed, so the subclass can sort or change the list without touching the
			// grouped bucket.
			onChangeGraphView(new ArrayList<Lifetrack_infobean>(list), selectedData);
		}
		// The arrows are refreshed after every update, including the error case. There index is
		// -1, so both arrows hide.
		refreshArrows();
	}

	/** 期間の種類を変える. 表示中のデータを含む期間を表示する */
	protected void changeGraphType(int type) {
		// The reading to keep in view across the change: the selected one, else the shown period's
		// latest.
		Lifetrack_infobean anchor = selectedData;
		ArrayList<Lifetrack_infobean> current = displayKey == null ? null : selectedDataMap.get(displayKey);
		if (anchor == null && current != null) {
			anchor = current.get(current.size() - 1);
		}
		// chartType has to change before the regroup, because getPeriodKey reads it.
		chartType = type;
		onChangeGraphType(type);
		groupMeasureData();
		// Going from days to weeks with the anchor on a Thursday, the key becomes the preceding
		// Sunday's date and that week is shown. With no anchor, the newest period is shown.
		String key = anchor == null ? null : getPeriodKey(anchor.getDate());
		if (key != null && selectedDataMap.containsKey(key)) {
			// selectedData is left as it was, so the same reading stays selected in the new
			// period.
			displayKey = key;
		} else {
			initDisplayKey();
		}
		changeGraphData();
	}

	/** 指定の日時のデータを選択して表示する */
	protected void selectMeasuData(String date, String time) {
		ArrayList<Lifetrack_infobean> datas = getMeasureDataList();
		if (date == null || time == null || datas == null) {
			return;
		}
		for (Lifetrack_infobean data : datas) {
			// Date and time must both equal the reading's strings exactly. The first match in
			// getMeasureDataList order wins.
			if (date.equals(data.getDate()) && time.equals(data.getTime()) && getPeriodKey(date) != null) {
				displayKey = getPeriodKey(date);
				selectedData = data;
				changeGraphData();
				return;
			}
		}
	}

	/** グラフ(201)・履歴(202)・レポート(203)を切り替える */
	protected void selectTab(int tab) {
		currentTabPosition = tab;
		// The graph view stays visible on the report tab; only the history tab hides it.
		onChangeGraphViewVisible(tab == 202 ? View.GONE : View.VISIBLE);
		onChangeListViewVisible(tab == 202 ? View.VISIBLE : View.GONE);
		onChangeReportViewVisible(tab == 203 ? View.VISIBLE : View.GONE);
		if (tab == 202) {
			onRequestRefreshListView();
		} else if (tab == 203) {
			onRequestRefreshReportView();
		}
		refreshArrows();
	}

	// ---- refresh ----

	protected void registMeasureDataRefreshReceiver(IntentFilter filter) {
		// The old receiver is removed first, so repeated calls leave only one registered.
		unregistMeasureDataRefreshReceive();
		measureDataRefreshReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Each data change jumps back to the newest period and clears the selection.
				groupMeasureData();
				initDisplayKey();
				changeGraphData();
				onRequestRefreshGraphView();
				onRequestRefreshListView();
				// Report data is rebuilt only after refreshReportDataIfNeed has created the
				// manager.
				if (reportDataManager != null) {
					updateReportData();
				}
			}
		};
		registerReceiver(measureDataRefreshReceiver, filter);
	}

	protected void unregistMeasureDataRefreshReceive() {
		// Does nothing when no receiver is registered.
		if (measureDataRefreshReceiver != null) {
			unregisterReceiver(measureDataRefreshReceiver);
			measureDataRefreshReceiver = null;
		}
	}

	/** レポートのデータを未作成・タイムゾーン変更時に作り直す */
	protected void refreshReportDataIfNeed() {
		if (reportDataManager == null) {
			// The first call always builds the data. Later calls rebuild only when isNeedUpdate
			// returns true.
			reportDataManager = new ReportDataManager();
		} else if (!reportDataManager.isNeedUpdate()) {
			return;
		}
		updateReportData();
	}

	/** 計測データを1日(午前3時区切り)ごとの ReportData にまとめる */
	private void updateReportData() {
		// Days keep the order in which their first reading appears in getMeasureDataList.
		LinkedHashMap<String, ReportData> days = new LinkedHashMap<String, ReportData>();
		ArrayList<Lifetrack_infobean> datas = getMeasureDataList();
		if (datas != null) {
			for (Lifetrack_infobean data : datas) {
				long time = ReportData.lifetrack_infobeanToUnixTime(data);
				// Readings whose time converts to 0 are left out of the report.
				if (time == 0) {
					continue;
				}
				String key = ReportData.generateDateKey(time);
				if (!days.containsKey(key)) {
					days.put(key, new ReportData());
				}
				days.get(key).addData(data);
			}
		}
		reportDataManager.updateReportDataList(days.values());
		// The report view is redrawn only while its tab is showing.
		if (currentTabPosition == 203) {
			onRequestRefreshReportView();
		}
	}
}
