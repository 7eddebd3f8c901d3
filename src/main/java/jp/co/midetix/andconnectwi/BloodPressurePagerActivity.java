/*
 * Shows blood-pressure readings in three ways: three chart pages (daily, weekly, monthly) in a
 * ViewPager kept in step with a date-range spinner, a report view, and a swipeable history list.
 * The inherited base activity drives the display by calling the onChange* and onRequest* hooks
 * here, and it shares state with them through currentTabPosition (201 graph, 202 list, 203
 * report), chartType (101 daily, 102 weekly, 103 monthly) and reportDataManager. Readings come
 * from the application-wide measurement manager, and the chosen reading's systolic, diastolic,
 * pulse, irregular-beat mark and division bar are drawn by setDisplayValue and setValues. The
 * share button mails a screenshot on the graph tab and a CSV file otherwise, and the print button
 * prints the report on A4. A group-member dialog logs into another account and then uploads
 * readings to it through a chain of AsyncTasks.
 */
package jp.co.midetix.andconnectwi;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.support.v4.content.FileProvider;
import android.support.v4.print.PrintHelper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import au.com.bytecode.opencsv.CSVWriter;

import com.shinobicontrols.charts.ShinobiChart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import jp.co.midetix.andconnectwi.base.ADBloodPresureChartFragment;
import jp.co.midetix.andconnectwi.base.ADMeasureFragmentActivity;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.GroupInfoBean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.report.DivisionReportAdaptor;
import jp.co.midetix.andconnectwi.report.GraphReportAdaptor;
import jp.co.midetix.andconnectwi.report.ReportData;
import jp.co.midetix.andconnectwi.report.ReportDataManager;
import jp.co.midetix.andconnectwi.report.ReportView;
import jp.co.midetix.andconnectwi.report.printer.ReportPrintDocumentAdaptor;
import jp.co.midetix.andconnectwi.utilities.ADDateParser;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.utilities.AndMedicalLogic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as currentTabPosition, chartType and reportDataManager, and methods such as
 * selectTab, changeGraphType and refreshArrows, are not declared in this class, so they come from
 * ADMeasureFragmentActivity.
 */
public class BloodPressurePagerActivity extends ADMeasureFragmentActivity {

	DataBase dbhandlerobj;
	BP_History_Adapter adapter;
	AndMedicalLogic andMedicalLogic;
	ListView listview_weight_history, listview_blood_pressure_history;
	AndMedical_App_Global mAndMedical_App_Global;
	SimpleDateFormat formatter;
	SimpleDateFormat df2;

	Context context;
	Dialog dialog;
	/**
	 * Its last index marks the final upload: when an upload task finishes at that position, the
	 * accumulated results are written to the database.
	 */
	ArrayList<Lifetrack_infobean> lstUnsync = new ArrayList<Lifetrack_infobean>();
	/**
	 * Collects each reading whose upload response parsed as JSON, whether or not the server marked
	 * it synced, and is written to the database after the last upload.
	 */
	ArrayList<Lifetrack_infobean> lstInfoSynced = new ArrayList<Lifetrack_infobean>();
	/**
	 * Readings written to the newly logged-in account's database and uploaded to it after
	 * callweb_login succeeds.
	 */
	ArrayList<Lifetrack_infobean> lstMoveReadingBP;

	int j = 1;
	String yearDate = "";
	ConnectionManager connection;
	/**
	 * Set by callweb_login from the login response and read by makeJSONPOSTBP and
	 * uploadReadingBpMonitor, so an upload depends on a login having completed first.
	 */
	String move_reading_authtkn;
	String move_reading_userID;
	Lifetrack_infobean infobeanObj;
	String selectedDate;
	String pulse1;
	String systolic1;
	String diastolic1;
	String today_date;
	String from;
	Bundle extra;
	RelativeLayout rl_graph;
	LinearLayout li_bp_history;
	private ImageView ihbMark;
	private TextView tv_graph_type1;
	Context contextObj;
	/**
	 * deviceID and dateTimeStamp are filled by the history row's delete button just before
	 * Delete_api starts, and the task reads them from here.
	 */
	String deviceID;
	String dateTimeStamp;
	String formattedDate;
	/**
	 * The per-user database chosen in onCreate from the stored login name; used for row deletes,
	 * the print account name and the sync write-back.
	 */
	DataBase db;
	String newFormat;
	String move_Username, move_Password;
	String GroupName, login_email;
	/**
	 * Group members other than the logged-in account; positions match userLst, so a row tapped in
	 * the dialog indexes straight into this list.
	 */
	ArrayList<GroupInfoBean> Lstgroupdata;
	ArrayList<String> currentMonth;

	private TextView header;
	private TextView txtsys;
	private TextView txtdia;

	ListView list_users_history;
	ArrayList<String> userLst = new ArrayList<String>();
	String UserName, display_calories;
	ArrayAdapter<String> adap_list_users;
	LinearLayout ll_cancel;
	RelativeLayout main_rl;
	private TextView txtpulse;
	private ViewPager graphViewPager;
	private ViewGroup left_arrow;
	private ViewGroup right_arrow;
	private Button _btn1;
	private Button _btn2;
	private Button _btn3;
	/**
	 * Chart fragments call this when their selected point changes, so the value panel follows the
	 * chart.
	 */
	private ADMeasureGraphFragment.OnChangeValueListener onChangeValueListener = new ADMeasureGraphFragment.OnChangeValueListener() {

		@Override
		public void onChangeValue(Lifetrack_infobean lifetrackInfobean) {
			setDisplayValue(lifetrackInfobean);
		}
	};

	/**
	 * The report view calls this when a report item is picked, feeding the same display path as
	 * the charts.
	 */
	private ReportView.OnSelectReportListener onSelectReportListener = new ReportView.OnSelectReportListener() {

		@Override
		public void onSelectReport(Lifetrack_infobean lifetrackInfobean) {
			setDisplayValue(lifetrackInfobean);
		}

	};

	/**
	 * 画面スワイプ
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// onPageSelected can run before the adapter is set or for a page without a tag; either
			// case leaves the chart type unchanged.
			BloodPressurePagerAdapter adapter = getGraphAdapter();
			if (null == adapter) {
				return;
			}

			String tag = adapter.getFragmentTagFromPosition(position);
			if (null == tag) {
				return;
			}

			// Maps the fragment tag to the chart code used across the class; a tag matching none
			// of the three leaves 100, which selects no axis label and turns off all three page
			// dots. Example: swiping to the weekly page gives 102 and the label for weeks.
			int nextChartType = 100;
			if (tag.equals(BloodPressureShinobiChartDaily.FRAGMENT_TAG)) {
				nextChartType = 101;
			} else if (tag.equals(BloodPressureShinobiChartWeekly.FRAGMENT_TAG)) {
				nextChartType = 102;
			} else if (tag.equals(BloodPressureShinobiChartMonthly.FRAGMENT_TAG)) {
				nextChartType = 103;
			}

			changeGraphType(nextChartType);

			// Spinner positions 0 to 2 match pager pages 0 to 2, so the page index is used
			// directly as the spinner position; the spinner listener then receives that same
			// position and sets the pager to the page already shown.
			changeSpinnerItem(position, false);
		}
	};

	/**
	 * One-shot flag: set just before the spinner is reset in code, so the selection event that the
	 * reset raises is swallowed instead of being handled as a user choice.
	 */
	private boolean isSpinnerCancel = false;

	private AdapterView.OnItemSelectedListener spinnerSelectItemListener = new AdapterView.OnItemSelectedListener() {
		// The last spinner position that stayed selected, kept so choosing the list entry can put
		// the spinner back where it was.
		private int preSelectPosition = 0;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (isSpinnerCancel) {
				isSpinnerCancel = false;
				return;
			}

			// Positions 3 and 4 are the report entries (graph and division, matching
			// onRequestRefreshReportView) and 5 is the list. Example: on the weekly chart (1)
			// picking 5 opens the list tab, resets the spinner to 1 with the flag set, and that
			// reset's event returns early.
			if (position >= 3) {
				if (position == 5) {
					// リスト表示
					selectTab(202);
					isSpinnerCancel = true;
					changeSpinnerItem(preSelectPosition, true);
				} else {
					// Report choices are remembered and kept shown in the spinner, unlike the list
					// choice.
					preSelectPosition = position;
					changeSpinnerItem(position, true);
					selectTab(203);
					// レポート表示
				}
				return;
			}

			// Leaving the report for a chart page brings back the graph tab and reapplies the
			// current chart type, so labels and page dots match again.
			if (currentTabPosition == 203) {
				selectTab(201);
				changeGraphType(chartType);
			}
			preSelectPosition = position;
			// Moving the pager fires onPageSelected, which sets the chart type for the new page.
			graphViewPager.setCurrentItem(position, false);

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	};

	// スワイプ
	private OnSwipeTouchListener mOnSwipeTouchListener = new OnSwipeTouchListener(this) {

		// Non-null while a gesture is in progress: the first swipe sets it and fires one arrow
		// action, later swipe callbacks in the same gesture are ignored, and onUp clears it for
		// the next gesture.
		private Object lock = null;

		@Override
		public void onSwipeRight() {
			if (null == lock) {
				lock = new Object();
				// Swiping right acts like tapping the left arrow, and swiping left like tapping
				// the right arrow; a new View is handed over as the click source.
				onLeftArrowClickListener.onClick(new View(getApplicationContext()));
			}
		}

		@Override
		public void onSwipeLeft() {
			if (null == lock) {
				lock = new Object();
				onRightArrowClickListener.onClick(new View(getApplicationContext()));
			}
		}

		@Override
		public void onUp() {
			if (null != lock) {
				lock = null;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Steps run in this order: layout, receiver, view lookups, database choice, setUpView
		// (which builds the pager, spinner and listeners), the date passed in the intent, the
		// latest-reading display, and last the group dialog.
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.main_blood_pressure);

		// Activity生存中に受信するBroadcast登録
		registMeasureDataRefreshReceiver(new IntentFilter("com.andmedical.action_bp_data_update"));

		header = (TextView) findViewById(R.id.name_);
		txtsys = (TextView) findViewById(R.id.tv_sys_value);
		txtdia = (TextView) findViewById(R.id.tv_dia_value);
		ihbMark = (ImageView) findViewById(R.id.disp_data_bpDash_ihb);
		tv_graph_type1 = (TextView) findViewById(R.id.tv_graph_type1);
		txtpulse = (TextView) findViewById(R.id.tv_pulse_value);
		li_bp_history = (LinearLayout) (findViewById(R.id.li_bp_history));
		mAndMedical_App_Global = (AndMedical_App_Global) getApplicationContext();
		listview_blood_pressure_history = (ListView) findViewById(R.id.listview_blood_pressure_history);
		infobeanObj = new Lifetrack_infobean();
		extra = this.getIntent().getExtras();
		connection = new ConnectionManager();
		currentMonth = new ArrayList<String>();
		andMedicalLogic = new AndMedicalLogic();
		main_rl = (RelativeLayout) findViewById(R.id.main_rl);
		header.setText(R.string.bloodpressure_title); // BLOOD_PRESSURE
		rl_graph = (RelativeLayout) findViewById(R.id.rl_graph);
		contextObj = this;
		lstMoveReadingBP = new ArrayList<Lifetrack_infobean>();

		((LinearLayout) this.findViewById(R.id.display_datetime_area)).setOnTouchListener(mOnSwipeTouchListener);

		// check for guest user
		if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
			db = new DataBase(this);
		} else {
			db = new DataBase(this, ADSharedPreferences.getString("login_username", ""));
		}

		setUpView();

		if (extra != null) {
			// The date is saved on the application object and, with the time, handed to the
			// inherited selectMeasuData so the screen opens on that reading.
			mAndMedical_App_Global.setMaonthDate(extra.getString("BloodPressureSelectDate"));
			String mSelect_date = extra.getString("BloodPressureSelectDate");
			String mSelect_time = extra.getString("BloodPressureSelectTime");
			selectMeasuData(mSelect_date, mSelect_time);
		}

		// Runs after any intent selection and shows the newest valid reading of the latest date
		// group in the value panel.
		selectedLatestData();

		Lstgroupdata = new ArrayList<GroupInfoBean>();
		GroupName = ADSharedPreferences.getString("groupName", "");
		login_email = ADSharedPreferences.getString("login_email", "");

		// A separate shared database, opened by file name, that holds the members of the user's
		// group.
		dbhandlerobj = new DataBase(this, "Allaccount.db");

		Lstgroupdata = dbhandlerobj.getUserbyGroup(GroupName);
		// Drops the member whose email equals the login email (ignoring case), so the dialog
		// offers other accounts.
		if (Lstgroupdata.size() != 0) {
			for (int i = 0; i < Lstgroupdata.size(); i++) {

				if (Lstgroupdata.get(i).getEmail().equalsIgnoreCase(login_email))

				{
					Lstgroupdata.remove(i);
				}
			}
		}
		// userLst is built in the same order as Lstgroupdata, keeping dialog positions and list
		// indices aligned.
		for (GroupInfoBean groupInfoBean : Lstgroupdata) {
			UserName = groupInfoBean.getUsername();
			userLst.add(UserName);
		}
		// Built once here and shown elsewhere; it cannot be closed by touching outside, only by
		// choosing a user or the cancel row whose listener is set in the history adapter.
		dialog = new Dialog(BloodPressurePagerActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.list_users_history);

		ll_cancel = (LinearLayout) dialog.findViewById(R.id.ll_cancel);

		list_users_history = (ListView) dialog.findViewById(R.id.list_users_history);
		adap_list_users = new ArrayAdapter<String>(BloodPressurePagerActivity.this, R.layout.cutom_list_historymange,
				R.id.tvCustomList, userLst);
		list_users_history.setAdapter(adap_list_users);
		list_users_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The stored email and password of the chosen member are used for a fresh login;
				// the dialog closes at once while the login task shows its own progress dialog.
				move_Username = Lstgroupdata.get(position).getEmail();
				move_Password = Lstgroupdata.get(position).getPassword();
				Log.v("List_Username", move_Username);
				new callweb_login(move_Username, move_Password).execute("");
				dialog.dismiss();

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Arrow visibility and report data may have changed while the activity was in the
		// background, so both are refreshed on every resume.
		refreshArrows();
		refreshReportDataIfNeed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Activity生存中に受信したBroadcast登録解除
		unregistMeasureDataRefreshReceive();
	}

	/**
	 * 左矢印の状態変更
	 *
	 * @param visible
	 */
	@Override
	protected void onChangeLeftArrowVisible(int visible) {
		// The arrows are looked up in setUpView; until then this call does nothing.
		if (null != left_arrow) {
			left_arrow.setVisibility(visible);
		}
	};

	/**
	 * 右矢印の状態変更
	 *
	 * @param visible
	 */
	@Override
	protected void onChangeRightArrowVisible(int visible) {
		if (null != right_arrow) {
			right_arrow.setVisibility(visible);
		}
	};

	/**
	 * グラフ表示の切替を行う
	 */
	@Override
	protected void onChangeGraphViewVisible(int visible) {
		// rl_graph and li_bp_history are assigned in onCreate; the null checks make these hooks do
		// nothing if called earlier.
		if (null != rl_graph) {
			rl_graph.setVisibility(visible);
		}
	};

	/**
	 * リスト表示の切替を行う
	 */
	@Override
	protected void onChangeListViewVisible(int visible) {
		if (null != li_bp_history) {
			li_bp_history.setVisibility(visible);
		}
	};

	@Override
	protected void onChangeReportViewVisible(int visible) {
		// Showing the report hides the page dots and the graph area; hiding it brings both back,
		// so exactly one of graph area and report area is visible.
		findViewById(R.id.fm_pager_controller).setVisibility(
				visible == View.VISIBLE ? View.GONE : View.VISIBLE);
		findViewById(R.id.area_graph).setVisibility(
				visible == View.VISIBLE ? View.GONE : View.VISIBLE);
		findViewById(R.id.area_report)
				.setVisibility(visible == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onChangeGraphType(int graphType) {
		// Sets the x-axis caption for the new chart code; codes other than 101 to 103 leave the
		// caption unchanged. The page dots then follow the inherited chartType field rather than
		// the argument.
		if (101 == graphType) {
			this.tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_hours));
		} else if (102 == graphType) {
			this.tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_weeks));
		} else if (103 == graphType) {
			this.tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_days));
		}
		btnAction(this.chartType);
	}

	@Override
	protected void onRequestDisplayErrorValue() {
		// Clears both titles and passes zeros through setValues, so its error check decides what
		// the value panel shows.
		setGraphTitleDate("", "");
		setValues("0", "0", "0", "0");
	}

	@Override
	protected void onRequestRefreshReportView() {
		// The adaptor is picked from the spinner: position 3 gives the graph report using the
		// current date range in simple mode, 4 gives the division report, and any other position
		// sets a null adaptor on the view.
		ReportView reportView = (ReportView) findViewById(R.id.layout_reportview);
		Spinner spinner = (Spinner) findViewById(R.id.date_range_change_spinner);
		int index = spinner.getSelectedItemPosition();
		ReportView.ReportAdaptor adaptor = null;
		if (3 == index) {
			adaptor = reportDataManager.createAdaptorIfNeed("Graph", GraphReportAdaptor.class);
			((GraphReportAdaptor) adaptor).dateTimeRange = reportDataManager.dateTimeRange;
			((GraphReportAdaptor) adaptor).isSimpleDisplay = true;
		} else if (4 == index) {
			adaptor = reportDataManager.createAdaptorIfNeed("Division", DivisionReportAdaptor.class);
		}

		if (null != adaptor) {
			// After the adaptor's data parameters are fixed, its selected timestamp is turned back
			// into a reading and shown, so the value panel matches the report's selection.
			reportDataManager.fixAdaptorDataParameter(adaptor);

			long timeStamp = adaptor.getSelectedDataTimeStamp();
			Lifetrack_infobean lifetrack_infobean = reportDataManager.getLifeTrack_infobean(timeStamp);
			onSelectReportListener.onSelectReport(lifetrack_infobean);
		}

		reportView.setAdaptor(adaptor);
		reportView.invalidate();
	}

	@Override
	protected void onRequestRefreshListView() {
		// A new adapter over the current data list is built on every refresh instead of updating
		// the old one.
		adapter = new BP_History_Adapter(getMeasureDataList());
		listview_blood_pressure_history.setAdapter(adapter);
	}

	@Override
	protected void onChangeGraphView(ArrayList<Lifetrack_infobean> measureDataList, Lifetrack_infobean mostNew) {
		// If the newest reading is missing or fails the error check, the list is scanned from its
		// end for the last valid one. Example: with readings A valid, B invalid, C invalid and C
		// as newest, A is used; with no valid reading mostNew stays as passed.
		boolean isValidBPMostNew = (mostNew != null) && isValidBP(mostNew);
		if (!(isValidBPMostNew) && null != measureDataList) {
			// 有効な値でアップデートする
			for (int index = measureDataList.size() - 1; index >= 0; index--) {
				Lifetrack_infobean data = measureDataList.get(index);
				if (isValidBP(data)) {
					mostNew = data;
					break;
				}
			}
		}

		// Only the fragment on the current page is given the new data; the others get it when they
		// become current and the base class refreshes them.
		BloodPressurePagerAdapter adapter = getGraphAdapter();
		if (null != adapter) {
			((ADBloodPresureChartFragment) adapter.getItem(graphViewPager.getCurrentItem())).changeGraphDatas(
					measureDataList, mostNew);
		}
		refreshArrows();
	}

	@Override
	protected void selectedLatestData() {
		// The inherited map groups readings by date key; index size minus one picks the last key
		// in sorted order, which the backward scan then searches for the newest valid reading.
		HashMap<String, ArrayList<Lifetrack_infobean>> mapObj = getSelectedDataMap();
		ArrayList<Lifetrack_infobean> selectedObjlst = getMapValueWithIndex(mapObj, mapObj.size() - 1);
		if (null != selectedObjlst) {
			// 最新の有効なデータ
			Lifetrack_infobean mostNewData = null;
			for (int index = selectedObjlst.size() - 1; index >= 0; index--) {
				Lifetrack_infobean data = selectedObjlst.get(index);
				if (isValidBP(data)) {
					mostNewData = data;
					break;
				}
			}

			// If no reading in the group is valid, mostNewData is still null and setDisplayValue
			// shows the error state.
			setDisplayValue(mostNewData);

		} else {
			// エラー表示
			onRequestDisplayErrorValue();
		}
	}

	/**
	 * indexで指定したMapのVALUEを返却する
	 *
	 * @param mapList
	 * @param index
	 * @return
	 */
	private ArrayList<Lifetrack_infobean> getMapValueWithIndex(HashMap<String, ArrayList<Lifetrack_infobean>> mapList,
			int index) {
		// Keys come from the inherited getSortDateKeys. With an empty map the caller passes index
		// -1; the size test does not catch that, but the isEmpty test returns null before
		// keys.get(-1) could run.
		ArrayList<String> keys = getSortDateKeys(mapList);
		if (keys.size() <= index || mapList.isEmpty()) {
			return null;
		}
		ArrayList<Lifetrack_infobean> selectedObjlst = mapList.get(keys.get(index));
		return selectedObjlst;
	}

	private boolean isValidBP(Lifetrack_infobean data) {
		// A reading counts as valid when checkBPError finds no error in its systolic, diastolic
		// and pulse strings.
		String sys = data.getSystolic();
		String dia = data.getDiastolic();
		String plse = data.getPulse();
		return (!AndMedicalLogic.checkBPError(sys, dia, plse));
	}

	@Override
	protected void onRequestRefreshGraphView() {
		BloodPressurePagerAdapter adapter = getGraphAdapter();
		if (null != adapter) {
			((ADBloodPresureChartFragment) adapter.getItem(graphViewPager.getCurrentItem())).refreshChart();
		}

		refreshArrows();

	}

	@Override
	protected ArrayList<Lifetrack_infobean> getMeasureDataList() {
		Application app = getApplication();
		// Readings are held by the application object's measurement manager, so every screen sees
		// the same list.
		return ((AndMedical_App_Global) app).getMeasuDataManager().getBpDataList();
	}

	/**
	 * BloodPressureのアダプターを取得する
	 *
	 * @return
	 */
	private BloodPressurePagerAdapter getGraphAdapter() {
		BloodPressurePagerAdapter adapter = null;
		// Returns null until setUpView has set the pager and its adapter; callers check for that.
		if (null != graphViewPager && null != graphViewPager.getAdapter()) {
			adapter = (BloodPressurePagerAdapter) graphViewPager.getAdapter();
		}
		return adapter;
	}

	@Override
	protected void setDisplayValue(Lifetrack_infobean data) {
		// A null reading or one without a date clears the titles and shows the error values
		// instead.
		if (null == data) {
			onRequestDisplayErrorValue();
			return;
		}

		String systolic = data.getSystolic();
		String diastolic = data.getDiastolic();
		String pulseRate = data.getPulse();
		String date = data.getDate();
		String time = data.getTime();
		String ihb = data.getIrregularPulseDetection();
		if (null == date || date.isEmpty()) {
			onRequestDisplayErrorValue();
		} else {
			setGraphTitleDate(date, time);
			setValues(systolic, diastolic, pulseRate, ihb);
		}

	}

	/**
	 * 日付タイトルを設定する
	 *
	 * @param date
	 * @param time
	 */
	private void setGraphTitleDate(String date, String time) {
		TextView graphTitleTextView = (TextView) findViewById(R.id.tv_graph_title);
		TextView selectItemTitleTextView = (TextView) findViewById(R.id.tv_data_date_title);
		String emptystr = "";

		// With no date both title lines are blanked and nothing else is computed.
		if (null == date || date.isEmpty()) {
			graphTitleTextView.setText(emptystr);
			selectItemTitleTextView.setText(emptystr);
			return;
		}

		// On the report tab the main title spans the report's date range and the subtitle shows
		// the date of the adaptor's selected item; a missing range or adaptor leaves empty text.
		if (currentTabPosition == 203) {
			ReportDataManager manager = reportDataManager;
			String title = null;
			if (null != manager.dateTimeRange) {
				// Both range bounds go through ReportData.adjustTimeStamp before becoming dates,
				// the same adjustment applied to the selected item below.
				Date lower = new Date(ReportData.adjustTimeStamp(manager.dateTimeRange.lower));
				Date upper = new Date(ReportData.adjustTimeStamp(manager.dateTimeRange.upper));
				title = ANDMedicalUtilities.FormatGraphReportTitle(this, lower, upper);
			}

			Spinner spinner = (Spinner) findViewById(R.id.date_range_change_spinner);
			int index = spinner.getSelectedItemPosition();
			ReportView.ReportAdaptor adaptor = null;
			// The same spinner-to-adaptor choice as onRequestRefreshReportView;
			// createAdaptorIfNeed is keyed by name, so both calls reach the same adaptor object.
			if (3 == index) {
				adaptor = manager.createAdaptorIfNeed("Graph", GraphReportAdaptor.class);
			} else if (4 == index) {
				adaptor = manager.createAdaptorIfNeed("Division", DivisionReportAdaptor.class);
			}

			String subDateStr = null;
			if (null != adaptor) {
				Date subDate = new Date(ReportData.adjustTimeStamp(adaptor.getSelectedDataTimeStamp()));
				subDateStr = ADDateParser.parseMediumDate(this, subDate);
			}
			if (null == subDateStr) {
				subDateStr = emptystr;
			}

			if (null == title) {
				title = "";
			}

			graphTitleTextView.setText(title);
			selectItemTitleTextView.setText(subDateStr);

		} else {
			String graphTitle = null;

			// On chart tabs the title format follows the chart code: day, week or month; any other
			// code leaves the title empty.
			if (chartType == 101) {
				graphTitle = ANDMedicalUtilities.FormatGraphDayTitle(contextObj, date);
			} else if (chartType == 102) {
				graphTitle = ANDMedicalUtilities.FormatGraphWeekTitle(contextObj, date);
			} else if (chartType == 103) {
				graphTitle = ANDMedicalUtilities.FormatGraphMonthTitle(date);
			}

			if (null == graphTitle) {
				graphTitle = emptystr;
			}

			graphTitleTextView.setText(graphTitle);
			selectItemTitleTextView.setText(generateGraphSubTitle(date, time));
		}

	}

	/**
	 * selectedValueに表示される日付を生成する
	 *
	 * @param date
	 * @param time
	 * @return
	 */
	private String generateGraphSubTitle(String date, String time) {
		// Joins the stored date and time into one string for the yyyy-MM-dd'T'HH:mm pattern. If
		// parsing fails the error is printed and a null date is passed to the formatters.
		String dateTime = date + "T" + time;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
		Date parseDate = null;
		try {
			parseDate = dateFormat.parse(dateTime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		String graphSubTitle = "";
		// Daily and weekly charts show the medium date plus the time; the monthly chart shows only
		// the date; any other code returns an empty string.
		if (chartType == 101) {
			graphSubTitle = ADDateParser.parseMediumDate(contextObj, parseDate) + " "
					+ ADDateParser.parseTime(contextObj, parseDate);
		} else if (chartType == 102) {
			graphSubTitle = ADDateParser.parseMediumDate(contextObj, parseDate) + " "
					+ ADDateParser.parseTime(contextObj, parseDate);
		} else if (chartType == 103) {
			graphSubTitle = ADDateParser.parseMediumDate(contextObj, parseDate);
		}

		return graphSubTitle;
	}

	/**
	 * 画像をキャッシュに保存し、メール送信を行う
	 *
	 * @param mbitmap
	 */
	public void saveBitmap(Bitmap mbitmap) {

		// The file name is built from the user name plus .BP.png inside the cache directory, and
		// sendMail rebuilds the same name, so both must use the same pattern.
		String fileName = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".BP.png";
		File destFile = new File(getCacheDir(), fileName);

		try {
			FileOutputStream fos = new FileOutputStream(destFile);
			// PNG is lossless and ignores the quality argument; the stream is flushed and closed
			// before mailing so the file is complete when it is attached.
			mbitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			String outputFilepath = fileName;
			// Only the bare file name is passed; sendMail ignores its argument and rebuilds the
			// path itself.
			sendMail(outputFilepath);
		} catch (FileNotFoundException e) {
			// Write errors are logged and no mail is started.
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}

	}

	/**
	 * アプリ転送起動
	 *
	 * @param filepath
	 */
	public void sendMail(String filepath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// A single empty recipient is given, so the user fills in the address in the chosen app.
		String[] tos = { "" };
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_screenshot_bp_dashboard,
				ANDMedicalUtilities.getFilesUserName(getApplicationContext())) + ".png");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_message_temp_file));

		intent.setType("image/png");

		String fileName = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".BP.png";
		File destFile = new File(getCacheDir(), fileName);

		// The cached file is shared through the FileProvider with this authority rather than as a
		// plain file path, and the chooser lets the user pick the sending app.
		final Uri attachment = FileProvider.getUriForFile(this, "jp.co.midetix.andconnectwi.fileprovider", destFile);

		intent.putExtra(Intent.EXTRA_STREAM, attachment);

		startActivity(Intent.createChooser(intent, getString(R.string.chooser_title_sendmail)));
	}

	/**
	 * アプリ画面の値を表示する
	 *
	 * @param systolic
	 * @param diastolic
	 * @param pulseRate
	 * @param ihb
	 */
	private void setValues(String systolic, String diastolic, String pulseRate, String ihb) {
		// The same value_error text is used for every field that cannot be shown.
		String emptyString = getString(R.string.value_error);

		// When the reading fails the check, all three numbers show the error text, the
		// irregular-beat mark is hidden and the division bar shows its error image.
		boolean isError = AndMedicalLogic.checkBPError(systolic, diastolic, pulseRate);
		if (isError) {
			txtsys.setText(emptyString);
			txtdia.setText(emptyString);
			txtpulse.setText(emptyString);
			ihbMark.setVisibility(View.INVISIBLE);
			setDivisionErrorValue();
		} else {
			txtsys.setText(systolic);
			txtdia.setText(diastolic);

			// Systolic and diastolic can be valid while pulse alone fails its own check; only the
			// pulse field then shows the error text.
			if (AndMedicalLogic.checkPulseError(pulseRate)) {
				txtpulse.setText(emptyString);
			} else {
				txtpulse.setText(pulseRate);
			}

			// The irregular-beat mark appears only when the flag string is exactly "1"; null or
			// any other value hides it.
			if ("1".equals(ihb)) {
				ihbMark.setVisibility(View.VISIBLE);
			} else {
				ihbMark.setVisibility(View.INVISIBLE);
			}
			// Values may be stored as decimals, so they are parsed as doubles and truncated to
			// int: "128.6" becomes 128.
			setDivisionValue((int) Double.parseDouble(systolic), (int) Double.parseDouble(diastolic));
		}

	}

	/**
	 * BPの血圧区分を表示する
	 *
	 * @param systolic
	 * @param diastolic
	 */
	private void setDivisionValue(int systolic, int diastolic) {
		ImageView imgDivision = (ImageView) findViewById(R.id.bp_division_bar_imageview);
		// The layout in use may lack the division bar; then nothing is drawn.
		if (imgDivision == null) {
			return;
		}
		imgDivision.setImageDrawable(getDivisionBarImageDependOnValue(systolic, diastolic));
	}

	/**
	 * BPの血圧区分をエラー表示にする
	 */
	private void setDivisionErrorValue() {
		ImageView imgDivision = (ImageView) findViewById(R.id.bp_division_bar_imageview);
		if (imgDivision == null) {
			return;
		}

		imgDivision.setImageDrawable(getDivisionBarErrorImage());
	}

	/**
	 * 現在の値から血圧区分を取得し、該当するバーのイメージを取得する
	 *
	 * @param systolic
	 * @param diastolic
	 */
	private Drawable getDivisionBarImageDependOnValue(int systolic, int diastolic) {
		// Categories are tested from worst to best and the first match wins, with either value
		// enough to match. Example: systolic in the warning band and diastolic at or above the
		// danger threshold gives the red bar, not yellow.
		Resources resource = this.getResources();
		int imageId;
		// 血圧危険域
		if (ReportView.ReportAdaptor.getBpDivisionValueDanger().first <= systolic
				|| ReportView.ReportAdaptor.getBpDivisionValueDanger().second <= diastolic) {
			imageId = R.drawable.bp_bar_under_red;

			// 血圧要注意
		} else if ((ReportView.ReportAdaptor.getBpDivisionValueWarning().first <= systolic && systolic < ReportView.ReportAdaptor
				.getBpDivisionValueDanger().first)
				|| (ReportView.ReportAdaptor.getBpDivisionValueWarning().second <= diastolic && diastolic < ReportView.ReportAdaptor
						.getBpDivisionValueDanger().second)) {
			imageId = R.drawable.bp_bar_under_yellow;

			// 血圧正常域
		} else if ((ReportView.ReportAdaptor.getBpDivisionValueNormal().first <= systolic && systolic < ReportView.ReportAdaptor
				.getBpDivisionValueWarning().first)
				|| (ReportView.ReportAdaptor.getBpDivisionValueNormal().second <= diastolic && diastolic < ReportView.ReportAdaptor
						.getBpDivisionValueWarning().second)) {
			imageId = R.drawable.bp_bar_under_green;

			// データ無し
		} else {
			// Both values below their normal thresholds match no band, so the no-bar error image
			// is shown.
			return getDivisionBarErrorImage();
		}
		return resource.getDrawable(imageId);
	}

	/**
	 * 血圧区分でエラーの場合のイメージを取得する
	 *
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private Drawable getDivisionBarErrorImage() {
		@SuppressWarnings("deprecation")
		Drawable drawable = this.getResources().getDrawable(R.drawable.bp_bar_nobar);
		return drawable;
	}

	private void setUpView() {

		// The page order daily, weekly, monthly fixes the pager positions 0 to 2 that the spinner
		// and onPageSelected rely on.
		List<ADBloodPresureChartFragment> fragments = new ArrayList<ADBloodPresureChartFragment>();

		BloodPressureShinobiChartDaily dayFragment = BloodPressureShinobiChartDaily.newInstance();
		// Each chart fragment reports its selected point through the same listener into
		// setDisplayValue.
		dayFragment.setOnChangeValueListener(onChangeValueListener);
		fragments.add(dayFragment);

		BloodPressureShinobiChartWeekly weekFragment = BloodPressureShinobiChartWeekly.newInstance();
		weekFragment.setOnChangeValueListener(onChangeValueListener);
		fragments.add(weekFragment);

		BloodPressureShinobiChartMonthly monthFragment = BloodPressureShinobiChartMonthly.newInstance();
		monthFragment.setOnChangeValueListener(onChangeValueListener);
		fragments.add(monthFragment);

		graphViewPager = (ViewPager) findViewById(R.id.viewPager);
		graphViewPager.setOnPageChangeListener(onPageChangeListener);
		// The listener is attached before the adapter so the first page change already updates the
		// chart type.
		graphViewPager.setAdapter(new BloodPressurePagerAdapter(this, this.getSupportFragmentManager(), fragments));

		// Page dots start with the first (daily) dot enabled, matching pager position 0.
		initButton();

		// 共有処理
		ImageView share = (ImageView) findViewById(R.id.logo);
		share.setVisibility(View.VISIBLE);
		share.setBackgroundResource(R.drawable.share_xxhdpi);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Application app = getApplication();
				ArrayList<Lifetrack_infobean> bpDataList = ((AndMedical_App_Global) app).getMeasuDataManager()
						.getBpDataList();

				// With no readings neither the screenshot nor the CSV is produced.
				if (null == bpDataList || 0 >= bpDataList.size()) {
					// データが無いため何もしない
					return;
				}

				// グラフ表示中はスクリーンショットを共有し、それ以外はCSVを出力する
				if (currentTabPosition == 201) {
					BloodPressurePagerAdapter adapter = getGraphAdapter();
					if (null == adapter) {
						return;
					}
					ADBloodPresureChartFragment fragment = ((ADBloodPresureChartFragment) adapter
							.getItem(graphViewPager.getCurrentItem()));
					if (null == fragment) {
						return;
					}

					// The chart renders into its own bitmap; that bitmap is shown in an ImageView
					// in place of the pager so the whole-screen capture below includes the chart
					// image.
					fragment.takeSnapshot(new ShinobiChart.OnSnapshotDoneListener() {

						@Override
						public void onSnapshotDone(Bitmap bitmap) {
							graphViewPager.setVisibility(View.GONE);
							ImageView snapShotImageView = (ImageView) findViewById(R.id.snapshot_imageview);
							snapShotImageView.setVisibility(View.VISIBLE);
							snapShotImageView.setImageBitmap(bitmap);

							Handler handler = new Handler(getMainLooper());
							// The capture is posted as a later main-thread message so the
							// swapped-in image has a chance to be laid out and drawn before the
							// root view is captured.
							handler.post(new Runnable() {

								@Override
								public void run() {
									View v = main_rl.getRootView();

									v.setDrawingCacheEnabled(true);

									// The drawing cache is copied before the cache is turned off,
									// because turning it off releases the cached bitmap.
									Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
									v.setDrawingCacheEnabled(false);

									saveBitmap(b);

									// After saving, the live pager comes back and the snapshot
									// image is hidden again.
									graphViewPager.setVisibility(View.VISIBLE);
									ImageView snapShotImageView = (ImageView) findViewById(R.id.snapshot_imageview);
									snapShotImageView.setVisibility(View.GONE);
								}
							});

						}
					});
				} else {
					// CSV export runs in the background and opens the send chooser when it
					// finishes.
					new ExportDatabaseCSVTask().execute();
				}
			}
		});

		// 印刷処理
		findViewById(R.id.logo_printer).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Guest accounts print the name kept in the guest record; named accounts join the
				// stored last and first names in Japanese order (last first) when the language is
				// Japanese, and first then last otherwise.
				RegistrationInfoBean guestDBInfo = db.getGuestInfo();
				String accountName = "";

				// check for guest user or existing user
				if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {

					accountName = guestDBInfo.getUserName();

				} else {
					String lastname = ADSharedPreferences.getString("login_lastname", "");
					String firstname = ADSharedPreferences.getString("login_username", "");
					if (ANDMedicalUtilities.isLanguageJa()) {
						accountName = lastname + " " + firstname;
					} else {
						accountName = firstname + " " + lastname;
					}

				}

				// The adaptor reads the report data manager, so the printout follows the current
				// report settings.
				ReportPrintDocumentAdaptor printAdaptor = new ReportPrintDocumentAdaptor(BloodPressurePagerActivity.this,
						accountName, reportDataManager);

				// On systems without print support the tap does nothing.
				if (PrintHelper.systemSupportsPrint()) {
					PrintManager printManager = (PrintManager) BloodPressurePagerActivity.this
							.getSystemService(Context.PRINT_SERVICE);

					PrintAttributes.Builder builder = new PrintAttributes.Builder();
					// The print job is offered with A4 media preselected.
					builder.setMediaSize(PrintAttributes.MediaSize.ISO_A4);

					printManager.print("print", printAdaptor, builder.build());

				}
			}
		});

		Spinner dateRangeChangeSpinner = (Spinner) findViewById(R.id.date_range_change_spinner);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.and_spinner_item);
		adapter.setDropDownViewResource(R.layout.and_spinner_list_item);
		// The spinner entries come from a string array; their order must match the positions used
		// in the listener: 0 to 2 charts, 3 and 4 reports, 5 list.
		adapter.addAll(Arrays.asList(getResources().getStringArray(R.array.date_range_change_title_array_blood_pressure)));
		dateRangeChangeSpinner.setAdapter(adapter);

		// The initial selection is set before the listener is attached, so this setup call is not
		// handled as a user choice.
		dateRangeChangeSpinner.setSelection(0, false);
		dateRangeChangeSpinner.setOnItemSelectedListener(spinnerSelectItemListener);

		findViewById(R.id.slide_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		left_arrow = (ViewGroup) findViewById(R.id.left_arrow_layout);
		// Both arrows use the inherited click listeners that the swipe listener also calls.
		left_arrow.setOnClickListener(onLeftArrowClickListener);
		right_arrow = (ViewGroup) findViewById(R.id.right_arrow_layout);
		right_arrow.setOnClickListener(onRightArrowClickListener);

		final ViewGroup bloodpressureArea = (ViewGroup) findViewById(R.id.bloodpressure_value_area);
		final ViewGroup heartBeatRateArea = (ViewGroup) findViewById(R.id.heartbeatrate_value_area);
		// Tapping the blood-pressure area highlights it, dims the heart-rate area and switches
		// every chart page to the blood-pressure style; only the current page is redrawn at once.
		bloodpressureArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bloodpressureArea.setBackgroundColor(getResources().getColor(
						R.color.dashboard_theme_color_bloodpresure_strong_color));
				heartBeatRateArea.setBackgroundColor(getResources().getColor(
						R.color.dashboard_theme_color_bloodpresure));

				BloodPressurePagerAdapter adapter = getGraphAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.changeGraphStyle(i, ADBloodPresureChartFragment.GRAPH_STYLE_BP);
				}
				adapter.redrawingPage(graphViewPager.getCurrentItem());
			}
		});
		// The heart-rate area does the reverse, switching every page to the pulse style.
		heartBeatRateArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bloodpressureArea.setBackgroundColor(getResources()
						.getColor(R.color.dashboard_theme_color_bloodpresure));
				heartBeatRateArea.setBackgroundColor(getResources().getColor(
						R.color.dashboard_theme_color_bloodpresure_strong_color));

				BloodPressurePagerAdapter adapter = getGraphAdapter();
				for (int i = 0; i < adapter.getCount(); i++) {
					adapter.changeGraphStyle(i, ADBloodPresureChartFragment.GRAPH_STYLE_PL);
				}
				adapter.redrawingPage(graphViewPager.getCurrentItem());
			}
		});

		ReportView reportView = (ReportView) findViewById(R.id.layout_reportview);
		// Report selections flow into the same value panel as chart selections.
		reportView.setSelectReportListener(onSelectReportListener);

	}

	/**
	 * グラフのスクロールと、選択を連動させる
	 */
	private void changeSpinnerItem(int position, boolean animation) {
		Spinner spinner = (Spinner) findViewById(R.id.date_range_change_spinner);
		if (null == spinner) {
			return;
		}
		// The animation flag is passed straight to the spinner: page swipes sync it without
		// animation, report choices with it.
		spinner.setSelection(position, animation);
	}

	/**
	 * ボタンアクションの変更を行う
	 *
	 * @param photoType
	 */
	private void btnAction(int chartType) {
		// Exactly one dot is enabled when the code is 101, 102 or 103; any other code disables all
		// three.
		boolean enable = (chartType == 101);

		setButtonPageControllerEnable(_btn1, enable);
		enable = (chartType == 102);
		setButtonPageControllerEnable(_btn2, enable);
		enable = (chartType == 103);
		setButtonPageControllerEnable(_btn3, enable);
	}

	/**
	 * ボタンの初期化
	 */
	private void initButton() {

		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);

		// The dots are 20 by 20 with no text, and only the daily dot starts enabled.
		setButton(_btn1, "", 20, 20);
		setButtonPageControllerEnable(_btn1, true);

		setButton(_btn2, "", 20, 20);
		setButtonPageControllerEnable(_btn2, false);

		setButton(_btn3, "", 20, 20);
		setButtonPageControllerEnable(_btn3, false);

	}

	private void setButtonPageControllerEnable(Button button, boolean enable) {
		int resourceId = enable ? R.drawable.page_controller_round_enable_bp : R.drawable.page_controller_round_disable;
		// The enabled and disabled states differ only by background drawable.
		button.setBackground(getResources().getDrawable(resourceId));
	}

	/**
	 * ボタンの設定を行う
	 *
	 * @param btn1
	 * @param text
	 */
	private void setButton(Button btn1, String text, int Height, int Width) {
		btn1.setWidth(Width);
		btn1.setHeight(Height);
		btn1.setText(text);
	}

	/**
	 * アラートダイアログ生成
	 *
	 * @param message
	 *            表示メッセージ
	 */
	private void inFo(String message) {
		// アラートダイアログ作成
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The app icon is set and then cleared by setIcon(null), so the dialog shows no icon; the
		// OK button just cancels it.
		builder.setMessage(message).setCancelable(true);
		builder.setTitle(getString(R.string.dialog_info));
		builder.setIcon(R.drawable.app_icon);

		builder.setCancelable(true);
		builder.setIcon(null);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		// アラートダイアログ表示
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Bpデータのアップロード
	 */
	private synchronized void makeJSONPOSTBP(ArrayList<Lifetrack_infobean> bp_Array, int pos) throws ParseException {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonParam = null;

		// The reading's date and time get ":00" appended to form a full timestamp, parsed in the
		// device's default time zone.
		String dateTime = bp_Array.get(pos).getDate() + "T" + bp_Array.get(pos).getTime() + ":00";

		Date strDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dateTime);
		// The moment is then rewritten in GMT with milliseconds and offset; its "+" is turned into
		// "-" before convertDateintoMs turns it into milliseconds sent as a string.
		SimpleDateFormat milliformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		milliformat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String strDate1 = milliformat.format(strDate);

		// The child array lists pulse (bpm), systolic (mmHg) and diastolic (mmHg) in this fixed
		// order, each with null start time, end time and quality.
		String measurementDataArr[] = { "pulse", "systolic", "diastolic" };

		if (bp_Array != null && bp_Array.size() > 0) {
			JSONObject job = new JSONObject();
			try {
				// The user id and auth token come from the last successful callweb_login.
				job.put("userId", move_reading_userID);
				job.put("readingType", "bp");
				long dateTimestamp = ANDMedicalUtilities.convertDateintoMs(strDate1.replace("+", "-"));

				String strDateTimestamp = String.valueOf(dateTimestamp);

				job.put("readingTakenTime", strDateTimestamp);
				job.put("deviceId", "7FD55184-262A-5F46-52E6-57E97F7F368C");

				JSONArray childArray = new JSONArray();

				for (int i = 0; i < measurementDataArr.length; i++) {
					jsonParam = new JSONObject();

					jsonParam.put("measurementType", measurementDataArr[i]);

					if (measurementDataArr[i].equalsIgnoreCase("pulse")) {

						jsonParam.put("value", bp_Array.get(pos).getPulse());
						jsonParam.put("units", "bpm");
						jsonParam.put("startTime", null);
						jsonParam.put("endTime", null);
						jsonParam.put("quality", null);
					}

					else if (measurementDataArr[i].equalsIgnoreCase("systolic")) {

						jsonParam.put("value", bp_Array.get(pos).getSystolic());
						jsonParam.put("units", "mmHg");
						jsonParam.put("startTime", null);
						jsonParam.put("endTime", null);
						jsonParam.put("quality", null);
					}

					else if (measurementDataArr[i].equalsIgnoreCase("diastolic")) {

						jsonParam.put("value", bp_Array.get(pos).getDiastolic());
						jsonParam.put("units", "mmHg");
						jsonParam.put("startTime", null);
						jsonParam.put("endTime", null);
						jsonParam.put("quality", null);
					}
					childArray.put(jsonParam);
				}

				JSONObject metadata = new JSONObject();
				metadata.put("lastChangedBy", "self");

				job.put("measurements", childArray);
				job.put("metadata", metadata);

				// The request body is a JSON array holding this single reading; a JSON error is
				// printed and the array is sent as built so far.
				jsonArray.put(job);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		// SERIAL_EXECUTOR runs upload tasks one after another in submission order; the position
		// travels with the task so it can tell when the last one is done.
		new uploadReadingBpMonitor(bp_Array.get(pos), pos).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
				jsonArray.toString());
	}

	/**
	 * Asynchronous task for uploading bp data to the server
	 *
	 */
	private class uploadReadingBpMonitor extends AsyncTask<String, String, String> {
		Lifetrack_infobean _infoBean;
		private int _position = 0;

		public uploadReadingBpMonitor(Lifetrack_infobean infoBean, int pos) {
			this._infoBean = infoBean;
			_position = pos;

		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... parameters) {
			// The server reply is returned as a raw string and parsed on the main thread in
			// onPostExecute.
			return connection.uploadReading(AndMedicalConstant.UPLAOD_BP_READING,
					move_reading_authtkn, parameters[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null or empty reply skips parsing, so that reading is neither marked nor
			// collected.
			if (result != null && !result.equalsIgnoreCase("")) {
				JSONObject job;

				try {
					job = new JSONObject(result);

					String response_code = job.getString("statusCode");
					// Only status code "202" marks the reading as synced; other parsed replies
					// still add it to lstInfoSynced with its flag unchanged.
					if (response_code.equalsIgnoreCase("202")) {
						_infoBean.setIsSynced("yes");
					}

					lstInfoSynced.add(_infoBean);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// Once the task at the last index of lstUnsync finishes, the collected results go
			// through bpEntry_unsync and bpEntry.
			if (_position == (lstUnsync.size() - 1)) {
				db.bpEntry_unsync(lstInfoSynced);
				db.bpEntry(lstInfoSynced);
			}
		}
	}

	public class BP_History_Adapter extends BaseAdapter {
		ArrayList<Lifetrack_infobean> _items;
		int _position;

		private static final int DELETE_BUTTON_INDEX_NONE = -1;
		/**
		 * Index of the row currently showing its delete button; -1 means none, and only one row
		 * keeps it open after a rebind.
		 */
		private int showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;

		public BP_History_Adapter(ArrayList<Lifetrack_infobean> measudatas) {
			// The adapter sorts a copy of the passed list by date, so the list it was given keeps
			// its order.
			_items = new ArrayList<Lifetrack_infobean>(measudatas);
			MeasuDataManager.sortDate(_items, false);
		}

		@Override
		public int getCount() {
			return _items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A new row is inflated on every call, so text, tags, listeners and button visibility are
		 * all set from scratch each time.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			String emptyValue = getString(R.string.value_error);

			Lifetrack_infobean bpInfoObj = this._items.get(position);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.list_blood_pressure_history, null);

			TextView tv_date = (TextView) rowView.findViewById(R.id.tv_date);
			TextView tv_systolic = (TextView) rowView.findViewById(R.id.tv_systolic);
			TextView tv_diastolic = (TextView) rowView.findViewById(R.id.tv_diastolic);
			TextView tv_pulserate = (TextView) rowView.findViewById(R.id.tv_pulserate);
			final Button btn_delete = (Button) rowView.findViewById(R.id.btn_delete);
			final Button btn_move_reading = (Button) rowView.findViewById(R.id.btn_move);
			LinearLayout ll_History = (LinearLayout) rowView.findViewById(R.id.ll_History);

			// Date and time are trimmed and joined with "T" before being formatted for the row.
			tv_date.setText(ANDMedicalUtilities.FormatDispdateAdapter(contextObj,
					bpInfoObj.getDate().toString().trim() + "T" + bpInfoObj.getTime().toString().trim()));

			// As in the value panel, a failed reading shows the error text in all three columns
			// and a failed pulse only in the pulse column.
			if (AndMedicalLogic.checkBPError(bpInfoObj.getSystolic(), bpInfoObj.getDiastolic(), bpInfoObj.getPulse())) {
				tv_systolic.setText(emptyValue);
				tv_diastolic.setText(emptyValue);
				tv_pulserate.setText(emptyValue);
			} else {
				tv_systolic.setText(bpInfoObj.getSystolic());
				tv_diastolic.setText(bpInfoObj.getDiastolic());

				if (AndMedicalLogic.checkPulseError(bpInfoObj.getPulse())) {
					tv_pulserate.setText(emptyValue);
				} else {
					tv_pulserate.setText(bpInfoObj.getPulse());
				}
			}

			// The row position is kept as the button's tag so the click handler can find the
			// reading in _items.
			btn_delete.setTag(Integer.valueOf(position));
			_position = position;

			// Rows alternate gray and white by position, starting gray at 0.
			if (position % 2 == 0) {
				rowView.setBackgroundResource(R.color.lightgray);
			} else {
				rowView.setBackgroundResource(R.color.white);
			}

			btn_delete.setTag(Integer.valueOf(position));
			btn_move_reading.setTag(Integer.valueOf(position));
			btn_delete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Deleting closes any open button, removes the local row by its key, starts
					// the server delete with the reading's timestamp, drops the item from the
					// adapter and asks the manager to resync.
					showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
					int pos = (Integer) v.getTag();
					// The key, device id and timestamp are all read before the item is removed
					// from _items, since the position is no longer valid afterwards.
					int bp_keyid = _items.get(pos).getKeyidbp();

					db.deletebloodpressureRow(bp_keyid);

					deviceID = _items.get(pos).getDeviceId();
					dateTimeStamp = _items.get(pos).getDateTimeStamp();
					// The thread-pool executor lets the delete run alongside other tasks, unlike
					// the serial upload queue.
					new Delete_api(dateTimeStamp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					_items.remove(_items.get(pos));
					db.close();
					Application app = getApplication();
					MeasuDataManager manager = ((AndMedical_App_Global) app).getMeasuDataManager();
					manager.syncMeasudata(1, true);
					notifyDataSetChanged();
				}
			});

			btn_move_reading.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
				}
			});
			// The group dialog's cancel row gets its close listener here, each time a row is
			// bound.
			ll_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			rowView.setTag(position);
			final Button temp_btn_move_reading = btn_move_reading;
			final Button temp_btn_delete = btn_delete;
			ll_History.setOnTouchListener(new OnSwipeTouchListener(contextObj) {

				@Override
				public void onTap() {
					// A tap on a row hides an open delete button when it belongs to a different
					// row.
					if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE && showDeleteButtonIndex != position) {
						hideDeleteButton();
					}
				}

				@Override
				public void onSwipeTop() {
				}

				@Override
				public void onSwipeRight() {
					// Swiping right hides this row's buttons without changing
					// showDeleteButtonIndex.
					temp_btn_delete.setVisibility(View.GONE);
					temp_btn_move_reading.setVisibility(View.GONE);
				}

				@Override
				public void onSwipeLeft() {
					// If another row already had its button open, this row is recorded and all
					// rows are rebound so only this row shows delete. Example: row 2 open, swipe
					// left on row 5 gives index 5, and the rebind hides row 2's button.
					if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE) {
						showDeleteButtonIndex = position;
						notifyDataSetChanged();
					} else {
						showDeleteButtonIndex = position;
						temp_btn_delete.setVisibility(View.VISIBLE);
						// With no button open, delete shows at once, and the move button too when
						// there are other group members to move to.
						if (userLst.size() > 0) {
							temp_btn_move_reading.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public void onSwipeBottom() {

				}
			});

			// Both buttons start hidden on every bind; only the delete button of the recorded row
			// is shown again, so a rebind never reveals a move button.
			btn_delete.setVisibility(View.GONE);
			btn_move_reading.setVisibility(View.GONE);
			if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE && showDeleteButtonIndex == position) {
				btn_delete.setVisibility(View.VISIBLE);
			}
			return rowView;
		}

		public void hideDeleteButton() {
			// Closing works by clearing the index and rebinding all rows.
			this.showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
			notifyDataSetChanged();
		}
	}

	private class callweb_login extends AsyncTask<String, String, String> {
		JSONObject json;
		String response_code;
		String username, password;
		DataBase dbobj;

		String loginusername;
		String loginpassword;
		ProgressDialog progressDialog;
		String statusMessage;

		String move_reading_username;

		public callweb_login(String _email, String _password) {
			this.username = _email;
			this.password = _password;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = ProgressDialog.show(BloodPressurePagerActivity.this,
					getString(R.string.dialog_progress_wait), getString(R.string.login), true);

		}

		@Override
		protected String doInBackground(String... param) {
			// The email and password are URI-encoded into the login query; the parsed status code
			// and message are kept in fields for onPostExecute.
			String jsonAllFriendsData = connection.setUpHttpGet(
					AndMedicalConstant.LOGIN_URL + Uri.encode(username) + "&password=" + Uri.encode(password), "");
			try {

				json = new JSONObject(jsonAllFriendsData);

				response_code = json.getString("statusCode");
				statusMessage = json.getString("statusMessage");

				return "success";

			} catch (Exception e) {
				e.printStackTrace();
				return "null";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			if (result.equals("success")) {

				if (response_code != null) {
					// A status code containing "200" counts as success; the entity then supplies
					// the user id, auth token and first name used by the upload.
					if (response_code.contains("200")) {
						JSONObject entityObject;
						try {

							entityObject = json.getJSONObject("entity");
							move_reading_userID = entityObject.getString("userId");
							move_reading_authtkn = entityObject.getString("authToken");
							move_reading_username = entityObject.getString("firstName");
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}

						// The one-argument database constructor, the same one used for guests in
						// onCreate, receives lstMoveReadingBP through bpEntry_unsync before the
						// upload starts.
						dbobj = new DataBase(contextObj);
						dbobj.bpEntry_unsync(lstMoveReadingBP);
						try {
							// Uploading starts with the first reading in the list.
							makeJSONPOSTBP(lstMoveReadingBP, 0);
						} catch (ParseException e) {
							e.printStackTrace();
						}

					}

				}

			}

		}

	}

	private class Delete_api extends AsyncTask<String, String, String> {
		ProgressDialog progressDialog;
		String mDateTimeStamp;
		String response_code;
		String statusMessage;

		public Delete_api(String mDateTimeStamp) {

			this.mDateTimeStamp = mDateTimeStamp;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = ProgressDialog.show(BloodPressurePagerActivity.this,
					getString(R.string.dialog_progress_wait), getString(R.string.dialog_deleting), true);

		}

		@Override
		protected String doInBackground(String... param) {
			// The server delete is keyed by the reading's timestamp appended to the delete URL
			// under "bp/", authorised with the stored auth token.
			Log.d("Sim", "the blood pressure device id is " + deviceID);
			String response = connection
					.setUpHttpDelete(AndMedicalConstant.DELETE_API_V1 + "bp/" + mDateTimeStamp,
							ADSharedPreferences.getString("auth_token", ""));
			// The reply is parsed for its status fields; a failure returns "null", and
			// onPostExecute does the same either way.
			try {
				JSONObject json = new JSONObject(response);
				response_code = json.getString("statusCode");
				statusMessage = json.getString("statusMessage");
				return "success";
			} catch (Exception e) {
				e.printStackTrace();
				return "null";
			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// This notifies the activity's current adapter field, which the history list was last
			// given in onRequestRefreshListView.
			adapter.notifyDataSetChanged();

		}

	}

	public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * The progress dialog is created with the task, so each export shows its own dialog.
		 */
		private final ProgressDialog dialog = new ProgressDialog(BloodPressurePagerActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getString(R.string.dialog_message_export_db));
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {

			// The CSV file is built from the user name plus .BP.csv in the cache directory and is
			// overwritten on each export; onPostExecute rebuilds the same name to attach it.
			String fileName = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".BP.csv";
			File file = new File(getApplicationContext().getCacheDir(), fileName);

			CSVWriter csvWrite = null;
			try {
				file.createNewFile();
				FileOutputStream fOut = new FileOutputStream(file, false);

				// 先頭にUTF-8のBOMを付与する
				fOut.write(0xef);
				fOut.write(0xbb);
				fOut.write(0xbf);
				// The first stream writes the three raw bytes and is closed; the second stream
				// reopens the file in append mode so the CSVWriter's text follows them.
				fOut.close();

				fOut = new FileOutputStream(file, true);
				csvWrite = new CSVWriter(new OutputStreamWriter(fOut));
				// The header row uses localized column names in the same order as the data rows:
				// date, systolic, diastolic, pulse.
				String arrStr[] = { getResources().getString(R.string.bloodpressure_history_column_date),
						getResources().getString(R.string.bloodpressure_history_column_systolic),
						getResources().getString(R.string.bloodpressure_history_column_diastolic),
						getResources().getString(R.string.bloodpressure_history_column_pulse) };

				csvWrite.writeNext(arrStr);

				Lifetrack_infobean bpinfoobj = new Lifetrack_infobean();
				Application app = getApplication();
				MeasuDataManager manager = ((AndMedical_App_Global) app).getMeasuDataManager();
				ArrayList<Lifetrack_infobean> blood_pressure_Array = manager.getBpDataList();

				// Rows are written in the order sortDate leaves the list, the same ordering flag
				// the history adapter uses.
				MeasuDataManager.sortDate(blood_pressure_Array, false);

				for (int bp_cnt = 0; bp_cnt < blood_pressure_Array.size(); bp_cnt++) {
					bpinfoobj = blood_pressure_Array.get(bp_cnt);

					String dateToFormat = bpinfoobj.getDate().toString().trim() + "T"
							+ bpinfoobj.getTime().toString().trim();
					// The formatted string is read back with the 12-hour pattern MM/dd/yyyy hh:mm
					// a and rewritten in 24-hour form; for example 07:30 PM becomes 19:30.
					String date = ANDMedicalUtilities.formatDispdateAdapter(dateToFormat);

					SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
					// Japanese output puts the year first (yyyy/MM/dd HH:mm), other languages keep
					// month first (MM/dd/yyyy HH:mm); if parsing fails the string from
					// formatDispdateAdapter is written unchanged.
					if (ANDMedicalUtilities.isLanguageJa()) {
						try {
							Date localTime = df.parse(date);
							df.applyPattern("yyyy/MM/dd HH:mm");
							date = df.format(localTime);
						} catch (ParseException e) {

							e.printStackTrace();
						}
					} else {
						try {

							Date localTime = df.parse(date);
							df.applyPattern("MM/dd/yyyy HH:mm");
							date = df.format(localTime);
						} catch (ParseException e) {

							e.printStackTrace();
						}
					}

					String systolic = bpinfoobj.getSystolic();
					String diastolic = bpinfoobj.getDiastolic();
					String pulse = bpinfoobj.getPulse();

					// A failed reading writes the error text in all three value columns; a reading
					// that passes but has a bad pulse gets it in the pulse column only.
					if (AndMedicalLogic.checkBPError(systolic, diastolic, pulse)) {
						systolic = diastolic = pulse = getString(R.string.value_error);
					} else if (AndMedicalLogic.checkPulseError(pulse)) {
						pulse = getString(R.string.value_error);
					}

					arrStr = new String[] { date, systolic, diastolic, pulse };

					csvWrite.writeNext(arrStr);
				}
				csvWrite.close();
				return true;
			} catch (SQLException sqlEx) {
				Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
				return false;
			} catch (IOException e) {
				Log.e("MainActivity", e.getMessage(), e);
				return false;
			} finally {
				ANDMedicalUtilities.closeQuietly(csvWrite);
			}

		}

		@Override
		protected void onPostExecute(final Boolean success) {

			// The dialog is dismissed only if it is still showing.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (success) {
				Toast.makeText(BloodPressurePagerActivity.this, getString(R.string.message_export_success),
						Toast.LENGTH_SHORT).show();

				String fileName = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".BP.csv";

				// On success the CSV is sent as text/plain through the chooser, attached by
				// FileProvider URI with an empty recipient and a subject built from the user name.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				String to[] = { "" };
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_CSV_bp_dashboard,
						ANDMedicalUtilities.getFilesUserName(getApplicationContext())) + ".csv");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.email_message_temp_file));

				File file = new File(getApplicationContext().getCacheDir(), fileName);

				Uri uri = FileProvider.getUriForFile(getApplicationContext(),
						"jp.co.midetix.andconnectwi.fileprovider", file);

				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);

				grantUriPermission("android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(Intent.createChooser(emailIntent, getString(R.string.chooser_title_sendmail)));

			} else {
				// Failure shows a fixed English message rather than a string resource.
				String errorMsg = "Export failed";
				Toast.makeText(BloodPressurePagerActivity.this,

						errorMsg, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
