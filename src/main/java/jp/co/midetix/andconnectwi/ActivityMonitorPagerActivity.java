package jp.co.midetix.andconnectwi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import jp.co.midetix.andconnectwi.base.ADActivityMonitorChartFragment;
import jp.co.midetix.andconnectwi.base.ADMeasureFragmentActivity;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Goal_value_infobean;
import jp.co.midetix.andconnectwi.entities.GroupInfoBean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADDateParser;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.wheel.CircularProgressBar;
import jp.co.midetix.andconnectwi.wheel.CircularProgressBar.ProgressAnimationListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The protected overrides below are this screen's hooks for the measure base activity: they supply
 * its views, its data list and its value display, while chartType, currentTabPosition, the
 * selected date map and the display-key paging belong to the base class.
 */
public class ActivityMonitorPagerActivity extends ADMeasureFragmentActivity {

	/**
	 * Holds one chart fragment per key of the selected data map, so a page index is also an index
	 * into the sorted date keys. Its adapter is replaced whenever the range or data changes, so
	 * code fetches it through getGraphAdapter each time instead of keeping a reference.
	 */
	private ViewPager mGraphViewPager;
	/**
	 * Written only by dataChange, which anchors the range label on it.
	 */
	private Calendar mCalendar;
	private RelativeLayout mBaseLayout;
	private LinearLayout mActivityMonitorHistoryLayout;
	private ListView mActivityMonitorHistoryListView;
	/**
	 * Reassigned by getCurrentDistanceUnit and the goal lookups to a fresh guest or per-user
	 * instance, so the most recent of those calls decides which database the delete handlers and
	 * the upload callback write to.
	 */
	private DataBase mDataBase;
	/**
	 * Receives the range label that dataChange builds.
	 */
	private TextView dates;
	private AndMedical_App_Global mAndMedical_App_Global;
	private SimpleDateFormat df1, df3;
	/**
	 * Day-of-month and month-name strings that dataChange fills from its start date and from six
	 * days earlier.
	 */
	private String endDay, endDayOfMonth, startDay, startDayOfMonth;
	private Button _btn1, _btn2, _btn3;
	private ViewGroup mLeftArrowButton;
	private ViewGroup mRightArrowButton;
	private ImageView mLogoImageView;
	/**
	 * Recreated by onRequestRefreshListView; Delete_api notifies it when its request returns, so
	 * it has to exist before any delete starts.
	 */
	private ActivityMonitorHistoryAdapter mActivityMonitorHistoryAdapter;
	/**
	 * Pattern 0.0# keeps one or two decimals, e.g. 3.456 gives 3.46 and 3 gives 3.0. It follows
	 * the default locale, so the decimal mark may be a comma, which is why the parsing code below
	 * replaces commas before Double.valueOf.
	 */
	private final DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");
	/**
	 * Rounds to a whole number with no grouping separator, e.g. 1234.6 gives 1235, so the results
	 * can be parsed back with Integer.parseInt.
	 */
	private final DecimalFormat mIntegerFormat = new DecimalFormat("0");
	private TextView mGraphTypeTextView;
	private Context mContext;
	private RelativeLayout rl_graph;
	private ConnectionManager mConnectionManager;
	/**
	 * Token of the group member that callweb_login signs in; the weight upload sends it, while
	 * Delete_api uses the token stored in preferences for the logged-in user.
	 */
	private String auth_token;
	/**
	 * Readings queued by the move button; after a successful member login they are saved as
	 * unsynced and the one at index 0 is uploaded.
	 */
	private ArrayList<Lifetrack_infobean> lstMoveReadingWS;
	/**
	 * Deletion of the moved day, held back until callweb_login sees a 200 status; it runs once and
	 * is then cleared, and a failed login leaves it waiting for the next successful one.
	 */
	private Runnable pendingMoveDelete;
	/**
	 * One record instance that the move button overwrites with the chosen row's fields before
	 * adding it to lstMoveReadingWS.
	 */
	private Lifetrack_infobean mLifeTrackInfo;
	private DataBase dbhandlerobj;
	/**
	 * Group members other than the logged-in user, kept in the same order as mUserList, so a row
	 * position in the member dialog picks the matching email and password here.
	 */
	private ArrayList<GroupInfoBean> Lstgroupdata;
	/**
	 * userId from the member login response, written into the upload JSON as the reading's owner.
	 */
	private String move_reading_userID;
	/**
	 * Shares the history adapter's sorted list, so the move button indexes the same rows the user
	 * sees.
	 */
	private ArrayList<Lifetrack_infobean> historyDataList;
	/**
	 * Upload results gather in lstInfoSynced; uploadReadingWeightMonitor writes them to the
	 * database when its position equals lstUnsync.size() - 1.
	 */
	private ArrayList<Lifetrack_infobean> lstUnsync = new ArrayList<Lifetrack_infobean>();
	private ArrayList<Lifetrack_infobean> lstInfoSynced = new ArrayList<Lifetrack_infobean>();
	/**
	 * Set by the delete and move handlers just before a Delete_api starts; Delete_api reads this
	 * field when it builds its request, so it must still hold the deleted row's device at that
	 * moment.
	 */
	private String deviceID;
	/**
	 * Shared by every Delete_api; callweb_login keeps its own dialog.
	 */
	private ProgressDialog progressDialog;
	/**
	 * dateTimeStamp is handed to each Delete_api through its constructor, unlike deviceID, which
	 * is read later from the field.
	 */
	private String dateTimeStamp,newDate ;
    private String login_email, GroupName,UserName;

    /**
     * Display names for the member dialog, filled in onCreate in Lstgroupdata order; the move
     * button is offered only when this list is non-empty.
     */
    private ArrayList<String> mUserList = new ArrayList<String>();
	/**
	 * Goal ring looked up in setUpView; setValue and the detail click handlers restart its
	 * animation from 0 each time.
	 */
	private CircularProgressBar mCircularProgressBar;
	/**
	 * Member chooser built in onCreate and shown by the move button; picking a row starts the
	 * member login.
	 */
	private Dialog mDialog;

	/**
	 * Opens the user's database, builds the daily pager through setUpView, fills the panel with
	 * the newest day, loads the group members for the move dialog, then replaces the pager with
	 * weekly fragments positioned on the newest page. The weekly swap has to come after setUpView
	 * because it reuses mGraphViewPager, which setUpView looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_monitor_new);

		// ブロードキャストレシーバーを登録
		registMeasureDataRefreshReceiver(new IntentFilter(
				"com.andmedical.action_am_data_update"));

		TextView _txt = (TextView) findViewById(R.id.name_);
		_txt.setText(R.string.activitymonitor_title);

		mLogoImageView = (ImageView) findViewById(R.id.logo);
		mGraphTypeTextView = (TextView) findViewById(R.id.tv_graph_type);
		mAndMedical_App_Global = (AndMedical_App_Global) getApplicationContext();
		mActivityMonitorHistoryListView = (ListView) findViewById(R.id.listview_activity_monitor_history);
		mContext = this;
		rl_graph = (RelativeLayout) findViewById(R.id.rl_graph);
		mActivityMonitorHistoryLayout = (LinearLayout) findViewById(R.id.ll_weight_history);
		// Tapping the history area calls selectTab(202), the same tab value the spinner's extra
		// entries switch to.
		mActivityMonitorHistoryLayout
				.setOnTouchListener(new OnSwipeTouchListener(mContext) {
					public void onTap() {
						selectTab(202);
					}

				});

		// 表示スワイプリスナーセット.
		LinearLayout _linear = (LinearLayout) findViewById(R.id.display_datetime_area);
		// Swipes over the date header page the chart through mOnSwipeTouchListener, which reuses
		// the arrow button listeners.
		_linear.setOnTouchListener(mOnSwipeTouchListener);
		mBaseLayout = (RelativeLayout) findViewById(R.id.main_rl);
		mConnectionManager = new ConnectionManager();		
		
		// A "Guest" login, compared without case, opens the default database; any other name opens
		// that user's own database. The same test is repeated before each goal or profile lookup
		// below.
		if (ADSharedPreferences.getString(
				"login_username", "").equalsIgnoreCase("Guest")) {
			mDataBase = new DataBase(getApplicationContext());
		} else {
			mDataBase = new DataBase(getApplicationContext(),
					ADSharedPreferences.getString(
							"login_username", ""));
		}
		
		lstMoveReadingWS = new ArrayList<Lifetrack_infobean>();
		mLifeTrackInfo = new Lifetrack_infobean();
		
		// Read before any pager exists; index size() - 1 selects the newest sorted key, and an
		// empty map yields null, which skips the onChangeGraphView call at the end.
		final ArrayList<Lifetrack_infobean> mapValueWithIndex = getMapValueWithIndex(
				getSelectedDataMap(), getSelectedDataMap().size() - 1);
		// setUpView looks up the pager, spinner, arrows and panel views that everything after it
		// relies on, and selectedLatestData then fills the panel from the newest day.
		setUpView();
		selectedLatestData();
		Lstgroupdata = new ArrayList<GroupInfoBean>();
		GroupName = ADSharedPreferences.getString("groupName","");
		login_email = ADSharedPreferences.getString("login_email","");
		// A separate shared database named Allaccount.db holds the group's accounts, including the
		// stored passwords that the member login sends.
		dbhandlerobj = new DataBase(this, "Allaccount.db");
		Lstgroupdata = dbhandlerobj.getUserbyGroup(GroupName);
		// Remove the logged-in user from the group list
		if (Lstgroupdata.size() != 0) {
    		for (int Login_User_Index = 0; Login_User_Index < Lstgroupdata
    				.size(); Login_User_Index++) {
    			if (Lstgroupdata.get(Login_User_Index).getEmail()
    					.equalsIgnoreCase(login_email)) {
    				Lstgroupdata.remove(Login_User_Index);
    			}
    		}
        }
		// mUserList is built in the same order as Lstgroupdata, which the dialog's click handler
		// depends on.
		for (GroupInfoBean groupData : Lstgroupdata) {
			UserName = groupData.getUsername();
			mUserList.add(UserName);
		}

		// No title, no dismissal by touching outside, and a transparent window background so only
		// the list layout shows.
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.list_users_history);
		ListView lv_users_history = (ListView) mDialog.findViewById(R.id.list_users_history);
		adap_list_users = new ArrayAdapter<String>(this,
				R.layout.cutom_list_historymange, R.id.tvCustomList, mUserList);
		lv_users_history.setAdapter(adap_list_users);
		lv_users_history.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// The clicked position indexes Lstgroupdata directly; the login runs in
				// callweb_login, and the queued move completes in its onPostExecute.
				String usereml = Lstgroupdata.get(position).getEmail();
				String pswrd = Lstgroupdata.get(position).getPassword();
				
				Log.v("List_Username", usereml);
				new callweb_login(usereml, pswrd).execute("");

				mDialog.dismiss();
			}
		});

		// Switches to type 102, the type reloadGraphAdapter pairs with weekly fragments, before
		// the weekly fragments replace the daily ones from setUpView.
		changeGraphType(102);
		final ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListWeekly();

		// グラフのスタイルを反映
		for (int i = 0; i < createFragmentList.size(); i++) {
			createFragmentList.get(i).changeGraphStyle(102);
		}

		ActivityMonitorPagerAdapter adapter = new ActivityMonitorPagerAdapter(this,getSupportFragmentManager(), createFragmentList);
		mGraphViewPager.setAdapter(adapter);	
	
		// Opens on the last page, the newest date key, and records that position so the first
		// onPageSelected can tell its scroll direction.
		mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
		mPagerPrePosition = mGraphViewPager.getCurrentItem();
		initDisplayKey();
		// Charts the newest group on the weekly page just installed; no summary record is passed
		// here, unlike selectedLatestData.
		if (mapValueWithIndex != null) onChangeGraphView(mapValueWithIndex, null);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 矢印ボタンの表示更新
		refreshArrows();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Matches the receiver registered at the top of onCreate.
		unregistMeasureDataRefreshReceive();
	}

	/**
	 * mLeftArrowButton stays null until setUpView assigns it, so the check turns earlier calls
	 * into no-ops; the three hooks below guard their views the same way.
	 */
	@Override
	protected void onChangeLeftArrowVisible(int visibility) {
		if (mLeftArrowButton != null) {
			mLeftArrowButton.setVisibility(visibility);
		}
	}

	@Override
	protected void onChangeRightArrowVisible(int visibility) {
		if (mRightArrowButton != null) {
			mRightArrowButton.setVisibility(visibility);
		}
	}

	@Override
	protected void onChangeGraphViewVisible(int visibility) {
		if (rl_graph != null) {
			rl_graph.setVisibility(visibility);
		}
	}

	@Override
	protected void onChangeListViewVisible(int visibility) {
		if (mActivityMonitorHistoryLayout != null) {
			mActivityMonitorHistoryLayout.setVisibility(visibility);
		}
	}

	/**
	 * Sets the x-axis label for types 101, 102 and 103 and leaves it unchanged for any other
	 * value; the page buttons then follow the chartType field through btnAction.
	 */
	@Override
	protected void onChangeGraphType(int graphType) {

		if(graphType == 101){
			mGraphTypeTextView.setText(getResources().getString(R.string.graph_x_value_hours));
		}

	
		if (graphType == 102) {
			mGraphTypeTextView.setText(getResources().getString(R.string.graph_x_value_weeks));
		} else if (graphType == 103) {
			mGraphTypeTextView.setText(getResources().getString(R.string.graph_x_value_days));
		}
		btnAction(chartType);
	}
	
	/**
	 * Clears both title lines and fills every value with the value_error text.
	 */
	@Override
	protected void onRequestDisplayErrorValue() {
		setGraphTitleDate("", "");
		setValue(null);
	}

	/**
	 * The list shows one summed row per day from getIntegretList, not the raw readings.
	 */
	@Override
	protected void onRequestRefreshListView() {
		mActivityMonitorHistoryAdapter = new ActivityMonitorHistoryAdapter(
				getIntegretList(getMeasureDataList()));
		mActivityMonitorHistoryListView.setAdapter(mActivityMonitorHistoryAdapter);
	}

	/**
	 * Sends measData and the optional summary record to the fragment on the current page, then
	 * updates the panel and the arrow buttons; a null or empty list leaves the panel unchanged.
	 */
	@Override
	protected void onChangeGraphView(ArrayList<Lifetrack_infobean> measData,
			Lifetrack_infobean lifetrack_Date) {
		final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
		if (graphAdapter != null) {
			final ADActivityMonitorChartFragment fragment = (ADActivityMonitorChartFragment) graphAdapter
					.getItem(mGraphViewPager.getCurrentItem());
			if (fragment != null) {
				Log.d("SN", "calling here to plot graph");
				fragment.changeGraphDatas(measData, lifetrack_Date);
			}
		}

		// Ties go to the later entry because the test is >= starting from 0, e.g. steps 120, 300,
		// 300 select the third; every steps string must parse as a float.
		Lifetrack_infobean maxData = (measData != null && !measData.isEmpty()) ? measData.get(0) : null;
		int max = 0;
		for (int i = 0; measData != null && i < measData.size(); i++) {
			if (Float.parseFloat(measData.get(i).getSteps()) >= max) {
				maxData = measData.get(i);
				max = (int) Float.parseFloat(measData.get(i).getSteps());
			}
		}

		// 日付の表示更新
		if (maxData != null) {
			setDisplayValue(maxData);
		}

		// 矢印ボタンの表示更新
		refreshArrows();
	}

	/**
	 * When the adapter's page count no longer equals the number of date keys, e.g. after a day is
	 * added or deleted, the pager is rebuilt with fresh fragments before the current chart is
	 * refreshed.
	 */
	@Override
	protected void onRequestRefreshGraphView() {
		if (getGraphAdapter() != null && getGraphAdapter().getCount() != getSelectedDataMap().size()) {
			reloadGraphAdapter();
		}
		final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
		if (graphAdapter != null) {
			final ADActivityMonitorChartFragment fragment = (ADActivityMonitorChartFragment) graphAdapter
					.getItem(mGraphViewPager.getCurrentItem());
			if (fragment != null) {
				fragment.refreshChart();
			}
		}

		// 矢印ボタンの表示更新
		refreshArrows();
	}

	/**
	 * Readings come from the application-wide MeasuDataManager, so this screen, the share button
	 * and the CSV export read the same list.
	 */
	@Override
	protected ArrayList<Lifetrack_infobean> getMeasureDataList() {
		return ((AndMedical_App_Global) getApplication()).getMeasuDataManager()
				.getAmDataList();
	}

	/**
	 * Returns null until an adapter has been set on the pager.
	 */
	private ActivityMonitorPagerAdapter getGraphAdapter() {
		if (mGraphViewPager != null && mGraphViewPager.getAdapter() != null) {
			return (ActivityMonitorPagerAdapter) mGraphViewPager.getAdapter();
		} else {
			return null;
		}
	}

	/**
	 * A missing record, or a missing or empty date, shows error values instead of a partial panel.
	 */
	@Override
	protected void setDisplayValue(final Lifetrack_infobean data) {

		if(data==null) {
			onRequestDisplayErrorValue();
			return;
		}

		// 日付情報チェック
		final String date = data.getDate();
		final String time = data.getTime();
		if (date == null || date.isEmpty()) {
			onRequestDisplayErrorValue();
			return;
		}

		// タイトル表示
		setGraphTitleDate(date, time);

		// 値の表示
		setValue(data);
	}

	/**
	 * Fills the five panel values from data, or the value_error text when data is null, then
	 * restarts the goal ring according to the style of the current page.
	 */
	private void setValue(final Lifetrack_infobean data) {
		final TextView tv_total_step = (TextView) findViewById(R.id.tv_total_step);
		final TextView tv_total_distance = (TextView) findViewById(R.id.tv_total_distance);
		final TextView tv_calorie_value = (TextView) findViewById(R.id.tv_calorie_value);
		final TextView tv_sleep_value = (TextView) findViewById(R.id.tv_sleep_value);
		final TextView tv_heart_rate_value = (TextView) findViewById(R.id.tv_heart_rate_value);

		if (data == null) {
			tv_total_step.setText(getString(R.string.value_error));
			tv_total_distance.setText(getString(R.string.value_error));
			tv_calorie_value.setText(getString(R.string.value_error));
			tv_sleep_value.setText(getString(R.string.value_error));
			tv_heart_rate_value.setText(getString(R.string.value_error));
		} else {

			String tmpText = "";
			String getValue = data.getSleep();

			// Sleep is a count of minutes; "0.0" or an empty string leaves the field blank.
			// Otherwise the value must be an integer string for Integer.valueOf, e.g. "135" gives
			// 135 / 60 = 2 and 135 % 60 = 15, shown as "2h 15m".
			if (getValue.equals("0.0") || getValue.length() == 0
					|| getValue == null) {
				tmpText = "";
			} else {
				int sleeptime = Integer.valueOf(data.getSleep());
				int temp = 0;
				temp = sleeptime / 60;
				tmpText = temp + "h ";
				temp = sleeptime % 60;
				tmpText = tmpText + temp + "m";
			}

			final DecimalFormat df = new DecimalFormat("0.0#");

			// 歩数の表示情報
			tv_total_step.setText(data.getSteps());

			// 距離の表示情報
			String distanceunit = getCurrentDistanceUnit().toString();
			double value = data.getDistanceValue();

			// Distances are held in km and multiplied by 0.621371 for miles, e.g. 10 km shows as
			// 6.21.
			if (distanceunit.equalsIgnoreCase("mi")) {
				Double miles = value * 0.621371;
				String milesdistance = df.format(miles);
				tv_total_distance.setText(milesdistance);
			} else {
				tv_total_distance.setText(df.format(value));
			}

			String device_id=data.getDeviceId();
			// カロリーの表示情報
			if (chartType == 101) {
					if(device_id.contains("UW-302")){
						final float calorie = Float.valueOf(data.getCal())/10.0f;
						final int rounded_calroie = (int) Math.round(calorie);
						tv_calorie_value.setText(String.valueOf(rounded_calroie));
					}else{
						tv_calorie_value.setText(data.getCal());
					}
			} else {
				tv_calorie_value.setText(data.getCal());
			}

			// 睡眠の表示情報
			tv_sleep_value.setText(tmpText);

			// 心拍数の表示情報
			tv_heart_rate_value.setText(data.getHeartRate());

			// ここからサークルプログレス反映
			final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
			if (graphAdapter != null) {
				final ADActivityMonitorChartFragment fragment = (ADActivityMonitorChartFragment) graphAdapter
						.getItem(mGraphViewPager.getCurrentItem());

				// The step goal comes from the guest or per-user goal table; progress is steps
				// over goal as a percentage, truncated and capped at 100, e.g. 6500 of 10000 gives
				// 65 and 12000 gives 100. No goal, or a goal of 0, animates the ring to 0.
				if (fragment.getGraphStyle() == ADActivityMonitorChartFragment.GRAPH_STYLE_STEP) {
					
					Goal_value_infobean mTestUser = null;
					if (ADSharedPreferences.getString(
							"login_username",
							"").equalsIgnoreCase("Guest")) {
						mDataBase = new DataBase(this);
						mTestUser = mDataBase
								.getGuestGoalValues();
					} else {
						mDataBase = new DataBase(
								this,
								ADSharedPreferences
										.getString("login_username",
												""));
						mTestUser = mDataBase.getgoalvaluedetails(ADSharedPreferences
								.getString("login_username", ""));
					}
					
					double mGoalValue = 0;
					if (mTestUser != null && mTestUser.getGoalSteps() != null
							&& !mTestUser.getGoalSteps().isEmpty()) {
						mGoalValue = Double.valueOf(mTestUser.getGoalSteps());
					}
					
					double mStepValue = 0;
					if (tv_total_step.getText().toString() != null
							&& !tv_total_step.getText().toString().isEmpty()) {
						mStepValue = Double.valueOf(tv_total_step.getText()
								.toString());
					}
					
					// ここからサークルプログレス反映
					if (mCircularProgressBar != null) {
						if (mGoalValue > 0) {
							int progress = (int) (mStepValue / mGoalValue * 100);
							if (progress > 100){
								progress = 100;
							}
							
							// Any running ring animation is cancelled before each new one starts
							// from 0.
							mCircularProgressBar.animeteCancel(mProgressAnimationListener);
							mCircularProgressBar.animateProgressTo(0, progress,
									mProgressAnimationListener);
						} else {
							mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                            mCircularProgressBar.animateProgressTo(0, 0,
                                    mProgressAnimationListener);
                           
                        }
					}
				} else if (fragment.getGraphStyle() == ADActivityMonitorChartFragment.GRAPH_STYLE_DISTANCE) {
					// ここからサークルプログレス反映
					Goal_value_infobean mTestUser = null;

					// Distance progress compares the shown distance, with commas turned into dots
					// so a decimal comma still parses, against the goal distance, converting the
					// goal when the profile and the goal disagree on being the US unit.
					if (ADSharedPreferences.getString(
							"login_username",
							"").equalsIgnoreCase("Guest")) {
						mDataBase = new DataBase(this);
						mTestUser = mDataBase
								.getGuestGoalValues();
					} else {
						mDataBase = new DataBase(
								this,
								ADSharedPreferences
										.getString("login_username",
												""));
						mTestUser = mDataBase.getgoalvaluedetails(ADSharedPreferences
								.getString("login_username", ""));
					}

					// ここからサークルプログレス反映
					if (mCircularProgressBar != null) {
						if (mTestUser != null) {
							double mGoalValue = Double.valueOf(mTestUser
									.getGoalDistance());
							double mDistanceValue = Double
									.valueOf(tv_total_distance.getText()
											.toString().replaceAll(",", "."));
							RegistrationInfoBean regination=getRegisterInfo();

							if (mGoalValue > 0) {

								// Only whether each side is the US unit is compared; if the
								// profile is US and the goal is not, the goal is multiplied by
								// 0.621371, otherwise divided by it. E.g. a goal of 10 becomes
								// 6.21371 for a US profile, and a shown 3.1 then gives (int)(3.1 /
								// 6.21371 * 100) = 49.
								if (getResources().getString(R.string.height_unit_us).equalsIgnoreCase(
										regination.getUserHeightUnit()) != getResources().getString(
												R.string.height_unit_us).equalsIgnoreCase(mTestUser.getGoalHeightScaleUnit())) {
									if (getResources().getString(R.string.height_unit_us).equalsIgnoreCase(
											regination.getUserHeightUnit())) {
										mGoalValue = mGoalValue * 0.621371;
									} else {
										mGoalValue = mGoalValue / 0.621371;
									}
								}

								mCircularProgressBar.clearAnimation();
								int progress = (int) (mDistanceValue / mGoalValue * 100);

								if (progress > 100){
									progress = 100;
								}
									mCircularProgressBar
											.animeteCancel(mProgressAnimationListener);
                                    mCircularProgressBar.animateProgressTo(0,
                                            progress, mProgressAnimationListener);
                                
                            } else {
                                mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                                mCircularProgressBar.animateProgressTo(0,
                                        0, mProgressAnimationListener);
                            }
                        } else {
                            mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                            mCircularProgressBar.animateProgressTo(0,
                                    0, mProgressAnimationListener);
                           
                        }
                    }
                } else {
                    // Styles other than step and distance get no goal here, so the ring drops to
                    // 0.
                    mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                    mCircularProgressBar.animateProgressTo(0,
                            0, mProgressAnimationListener);
                }
            }
        }
    }

	/**
	 * Returns "mi" when the profile's height unit equals the height_unit_us string, ignoring case,
	 * and "km" otherwise. It reopens mDataBase on each call, and the history adapter calls it once
	 * per row and the CSV export once per line.
	 */
	private String getCurrentDistanceUnit() {
		RegistrationInfoBean reg_info;

		final String login_User_name = ADSharedPreferences.getString(
				"login_username", "");

		if (login_User_name.equalsIgnoreCase("Guest") || login_User_name == null) {
			mDataBase = new DataBase(mContext);
			reg_info = mDataBase.getGuestInfo();
		} else {
			mDataBase = new DataBase(mContext, login_User_name);
			reg_info = mDataBase.getUserDetailAccount(ADSharedPreferences
					.getString("login_email", ""));
		}
		String height_unit = reg_info.getUserHeightUnit();

		if (getResources().getString(R.string.height_unit_us).equalsIgnoreCase(
				height_unit)) {
			height_unit = "mi";
		} else {
			height_unit = "km";
		}
		return height_unit;

	}
	
	/**
	 * The title formats the date as a day, week or month for types 101, 102 and 103 and is blank
	 * for anything else; the subtitle is built from the date and time together.
	 */
	private void setGraphTitleDate(String date, String time) {

		final TextView tv_graph_title = (TextView) findViewById(R.id.tv_graph_title);
		final TextView tv_data_date_title = (TextView) findViewById(R.id.tv_data_date_title);

		String graph_sub_title = null;
		String formated_date = null;
		String dateTime = null;

		if (date == null || date.isEmpty()) {
			tv_graph_title.setText("");
			tv_data_date_title.setText("");
			return;
		}

		if (chartType == 101) {
			formated_date = ANDMedicalUtilities.FormatGraphDayTitle(mContext, date);
		} else if (chartType == 102) {
			formated_date = ANDMedicalUtilities.FormatGraphWeekTitle(mContext, date);
		} else if (chartType == 103) {
			formated_date = ANDMedicalUtilities.FormatGraphMonthTitle( date);
		}
		if (null != formated_date) {
			tv_graph_title.setText(formated_date);
		} else {
			tv_graph_title.setText("");
		}
		
		// Joined as date + "T" + time so it matches the yyyy-MM-dd'T'HH:mm pattern that
		// generateGraphSubTitle parses, which needs the time as HH:mm.
		dateTime = date+"T"+time;
		graph_sub_title = generateGraphSubTitle(dateTime, time);
		if (null != graph_sub_title) {
			tv_data_date_title.setText(graph_sub_title);
		} else {
			tv_data_date_title.setText("");
		}
	}

	/**
	 * Types 101 and 102 get the medium date plus the time, 103 the medium date alone, and any
	 * other type an empty string.
	 */
	private String generateGraphSubTitle(String date, String time) {
		// Parsing uses the default locale; a parse failure is only logged.
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm",
				Locale.getDefault());
		Date datesdf = null;
		try {
			datesdf = dfs.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (chartType == 101) {
			return ADDateParser.parseMediumDate(mContext, datesdf) + " " + ADDateParser.parseTime(mContext, datesdf);
		} else if (chartType == 102) {
			return ADDateParser.parseMediumDate(mContext, datesdf) + " " + ADDateParser.parseTime(mContext, datesdf);
		} else if (chartType == 103) {
			return ADDateParser.parseMediumDate(mContext, datesdf);
		}
		return "";
	}

	/**
	 * Writes the bitmap as PNG into the cache directory under the user-name-based .AM.png name,
	 * then opens the send chooser; a file error is logged under GREC and no chooser appears.
	 */
	public void saveBitmap(Bitmap bitmap) {

        String filename = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".AM.png";

        File file = new File(getCacheDir(), filename);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();

            sendMail(filename);
        } catch (FileNotFoundException e) {
            Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
            Log.e("GREC", e.getMessage(), e);
        }
    }

    /**
     * Rebuilds the attachment name from getFilesUserName, so it has to stay identical to the name
     * saveBitmap writes.
     */
    public void sendMail(String filename) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // An empty recipient leaves the address for the user to fill in the mail app.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { "" });
        emailIntent.putExtra(
                android.content.Intent.EXTRA_SUBJECT,
                getString(R.string.email_screenshot_dashboard,
                        ANDMedicalUtilities.getFilesUserName(getApplicationContext())));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                getString(R.string.email_message_temp_file));

        emailIntent.setType("image/png");

        String filenamenew = ANDMedicalUtilities.getFilesUserName(getApplicationContext())
                + ".AM.png";

        // getUriForFile needs a provider declared with this authority whose paths include the
        // cache directory.
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                this, "jp.co.midetix.andconnectwi.fileprovider",
                new File(getCacheDir(), filenamenew)));

        startActivity(Intent.createChooser(emailIntent, getString(R.string.chooser_title_sendmail)));

    }
	
	/**
	 * Same guest-or-user choice as getCurrentDistanceUnit, but through a new DataBase instance
	 * that leaves mDataBase untouched.
	 */
	private RegistrationInfoBean getRegisterInfo() {
		String login_User_name = ADSharedPreferences.getString(
				"login_username", "");
		if (login_User_name.equalsIgnoreCase("Guest")) {
			return new DataBase(mContext).getGuestInfo();
		} else {
			return new DataBase(mContext, login_User_name)
					.getUserDetailAccount(ADSharedPreferences.getString(
							"login_email", ""));
		}
	}

	/**
	 * Builds the daily pager and wires the share icon, the range spinner, the arrow buttons and
	 * the tappable panel values, which change the chart style on every page and restart the goal
	 * ring. mLogoImageView must already be looked up, as onCreate does before calling here.
	 */
	private void setUpView() {

		// 日別グラフを生成
		final ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListDaily();

		mGraphViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The page listener is attached before the adapter, so page changes made while setting up
		// also reach onPageSelected.
		mGraphViewPager.setOnPageChangeListener(mOnPageChangeDataListener);
		final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(
				this, getSupportFragmentManager(), createFragmentList);
		mGraphViewPager.setAdapter(activityMonitorPagerAdapter);
		mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
		// 前に設定されていたタブの対応する値に更新
		mPagerPrePosition = mGraphViewPager.getCurrentItem();
		// ページングボタン生成
		initButton();

		mLogoImageView.setVisibility(View.VISIBLE);
		mLogoImageView.setBackgroundResource(R.drawable.share_xxhdpi);
		// Share does nothing when there is no history; on tab 201 it snapshots the chart screen,
		// on any other tab it exports the CSV.
		mLogoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<Lifetrack_infobean> lifelistweek = null;
				ArrayList<Lifetrack_infobean> list = null;

				MeasuDataManager dataManager = ((AndMedical_App_Global) getApplication())
						.getMeasuDataManager();
				list = dataManager.getAmDataList();
				lifelistweek = getIntegretList(list);

				if (lifelistweek == null || lifelistweek.size() <= 0) {
					return;
				}

				if (currentTabPosition == 201) {

					final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
					if (graphAdapter == null) {
						return;
					}

					final ADActivityMonitorChartFragment fragment = (ADActivityMonitorChartFragment) graphAdapter
							.getItem(mGraphViewPager.getCurrentItem());
					if (fragment != null) {
						// The chart library renders its bitmap, which is put into
						// snapshot_imageview while the pager is hidden, so the root-view capture
						// below contains the chart image together with the panel.
						fragment.takeSnapshot(new ShinobiChart.OnSnapshotDoneListener() {
									@Override
									public void onSnapshotDone(Bitmap bm) {
										ViewPager viewPager = mGraphViewPager;
										viewPager
												.setVisibility(View.GONE);
										ImageView snapshotImageView = (ImageView) ActivityMonitorPagerActivity.this
												.findViewById(R.id.snapshot_imageview);
										snapshotImageView
												.setVisibility(View.VISIBLE);
										snapshotImageView.setImageBitmap(bm);
										// Posting defers the capture to a later main-thread turn,
										// after the visibility changes above have been applied.
										Handler handler = new Handler(getMainLooper());
										handler.post(new Runnable() {
											@Override
											public void run() {

												View v = mBaseLayout
														.getRootView();
												v.setDrawingCacheEnabled(true);

												// The drawing cache is copied before caching is
												// disabled, because disabling it frees the cached
												// bitmap.
												Bitmap b = Bitmap
														.createBitmap(v
																.getDrawingCache());

												saveBitmap(b);
												v.setDrawingCacheEnabled(false);

												// Restores the live pager and hides the still image
												// once the file has been written.
												mGraphViewPager
														.setVisibility(View.VISIBLE);
												View snapshotImageView = findViewById(R.id.snapshot_imageview);
												snapshotImageView
														.setVisibility(View.GONE);
											}
										});
									}
								});
					}
				}
				else {
					new ExportDatabaseCSVTask().execute();
				}

			}
		});

		// The spinner starts with the am title array handled by
		// mSpinnerSelectItemSelectedSleepListener, where positions 0 and 1 mean weekly and
		// monthly.
		mSpinner = (Spinner) findViewById(R.id.date_range_change_spinner);

		ArrayAdapter<String> _spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.and_spinner_item);
		_spinnerAdapter.setDropDownViewResource(R.layout.and_spinner_list_item);
		List<String> mSpinnerList = Arrays.asList(getResources()
				.getStringArray(R.array.date_range_change_am_title_array));
		_spinnerAdapter.addAll(mSpinnerList);
		mSpinner.setAdapter(_spinnerAdapter);
		mSpinner.setOnItemSelectedListener(mSpinnerSelectItemSelectedSleepListener);

		initButtonSelectedSleep();

		// Daily and weekly pages both select position 0 and monthly selects 1; passing false sets
		// the index without animating.
		final String startFragmentTag = getGraphAdapter().getFragmentTag();
		if (startFragmentTag != null) {
			if (startFragmentTag
					.equalsIgnoreCase(ActivityMonitorShinobiChartDaily.FRAGMENT_TAG)) {
				mSpinner.setSelection(0, false);
			} else if (startFragmentTag
					.equalsIgnoreCase(ActivityMonitorShinobiChartWeekly.FRAGMENT_TAG)) {
				// Weekly and monthly pages are redrawn at the current item before the spinner is
				// set.
				getGraphAdapter().redrawingPage(
						mGraphViewPager.getCurrentItem());
				mSpinner.setSelection(0, false);
			} else {
				getGraphAdapter().redrawingPage(
						mGraphViewPager.getCurrentItem());
				mSpinner.setSelection(1, false);
			}
		}
		
		mLeftArrowButton = (ViewGroup) findViewById(R.id.left_arrow_layout);
		mRightArrowButton = (ViewGroup) findViewById(R.id.right_arrow_layout);
		mLeftArrowButton.setOnClickListener(mOnLeftMovePageListener);
		mRightArrowButton.setOnClickListener(mOnRightMovePageListener);
		
		final ImageView graphImage = (ImageView) findViewById(R.id.graph_type_icon);
	    final TextView graphType = (TextView) findViewById(R.id.graph_type_title);		
        final TextView stepValueView = (TextView) findViewById(R.id.tv_total_step);
        final LinearLayout stepUnitView = (LinearLayout) findViewById(R.id.ll_total_step_unit);
        final ImageView stepEnableImageView = (ImageView) findViewById(R.id.image_view_enable_icon_steps);
        final TextView distanceValueView = (TextView) findViewById(R.id.tv_total_distance);
        final LinearLayout distanceUnitView = (LinearLayout) findViewById(R.id.ll_total_distance_unit);
        final ImageView distanceEnableImageView = (ImageView) findViewById(R.id.image_view_enable_icon_distance);
        final TextView distanceTextView = (TextView) findViewById(R.id.tv_total_distance_text);
		final TextView distanceTextView1 = (TextView) findViewById(R.id.tv_history_distance_title);

        // The unit suffix, mi or km, is fixed when the view is set up, e.g. a US profile gives a
        // distance heading ending in (mi).
        final String _distanceunit = getCurrentDistanceUnit().toString();
        distanceTextView.setText(getResources().getString(R.string.activitymonitor_unit_distance) + "(" + _distanceunit+")");
		distanceTextView1.setText(getResources().getString(R.string.activitymonitor_title_distance) + "\n" + "(" + _distanceunit+")");

        final LinearLayout sleepLayoutView = (LinearLayout) findViewById(R.id.ll_sleep_details);
        final ImageView sleepEnableImageView = (ImageView) findViewById(R.id.image_view_enable_icon_sleep);
        final LinearLayout calorieLayoutView = (LinearLayout) findViewById(R.id.ll_calorie_details);
        final ImageView calorieEnableImageView = (ImageView) findViewById(R.id.image_view_enable_icon_calorie);
        final LinearLayout heartRateLayoutView = (LinearLayout) findViewById(R.id.ll_heart_rate_details);

        // Looked up here and kept in the field that setValue and the progress listener use.
        mCircularProgressBar = (CircularProgressBar) findViewById(R.id.circularprogressbarSteps);
        final LinearLayout circular_ProgressBar_ll = (LinearLayout) findViewById(R.id.circularprogressbar_layout);

        // Tapping steps highlights the step views, switches every page to the step style and sets
        // the ring to steps over the step goal, capped at 100; the spinner is reset first through
        // setUpViewSelectedSleep.
        OnClickListener stepOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	setUpViewSelectedSleep();
            	
                graphImage.setImageResource(R.drawable.steps_icon);
                graphType.setText(R.string.activitymonitor_title_steps);
                stepValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));
                stepUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));
                stepEnableImageView.setVisibility(View.VISIBLE);
                distanceValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                distanceUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                distanceEnableImageView.setVisibility(View.INVISIBLE);
                calorieLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                calorieEnableImageView.setVisibility(View.INVISIBLE);
                sleepLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                sleepEnableImageView.setVisibility(View.INVISIBLE);
                heartRateLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                circular_ProgressBar_ll.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));

                final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
                for (int i = 0; i < graphAdapter.getCount(); i++) {
                	graphAdapter.changeGraphStyle(i, ADActivityMonitorChartFragment.GRAPH_STYLE_STEP);
                }
                
            	Goal_value_infobean mTestUser = null;

				if (ADSharedPreferences.getString(
						"login_username", "").equalsIgnoreCase(
						"Guest")) {
					mDataBase = new DataBase(ActivityMonitorPagerActivity.this);
					mTestUser = mDataBase.getGuestGoalValues();
				} else {
					mDataBase = new DataBase(ActivityMonitorPagerActivity.this,
							ADSharedPreferences.getString(
									"login_username", ""));
					mTestUser = mDataBase.getgoalvaluedetails(ADSharedPreferences
							.getString("login_username", ""));
				}
				
				double mGoalValue = 0;
				if (mTestUser != null && mTestUser.getGoalSteps() != null
						&& !mTestUser.getGoalSteps().isEmpty()) {
					mGoalValue = Double.valueOf(mTestUser.getGoalSteps());
				}
				// A panel showing the value_error text returns here, before Double.valueOf could
				// throw, and this also skips the page redraw at the end.
				String degit=getString(R.string.value_error);
				if(stepValueView.getText().toString().equalsIgnoreCase(degit)){
					return;
				}
				
				double mStepValueTemp = Double.valueOf(stepValueView.getText().toString());
				double mStepValue = mStepValueTemp;

				// ここからサークルプログレス反映
				if (mCircularProgressBar != null) {
					if (mGoalValue > 0) {
						// ここからサークルプログレス反映
						mCircularProgressBar = (CircularProgressBar) findViewById(R.id.circularprogressbarSteps);
						mCircularProgressBar.clearAnimation();
						int progress = (int) (mStepValue / mGoalValue * 100);
						if (progress > 100) {
							progress = 100;
						}
						mCircularProgressBar
								.animeteCancel(mProgressAnimationListener);
                        mCircularProgressBar.animateProgressTo(0,
                                progress, mProgressAnimationListener);
                       
                    } else {
                        mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                        mCircularProgressBar.animateProgressTo(0,
                                0, mProgressAnimationListener);
                       
                    }

                }
                
                // Redraws the visible page so the new style shows at once.
                getGraphAdapter().redrawingPage(mGraphViewPager.getCurrentItem());
            }
        };

		stepValueView.setOnClickListener(stepOnClickListener);
        stepUnitView.setOnClickListener(stepOnClickListener);

        // Same flow as the step handler, for distance: the goal is converted between unit systems
        // as in setValue, commas in the shown value become dots, and a missing goal or a goal of 0
        // sends the ring to 0.
        OnClickListener distanceOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	setUpViewSelectedSleep();
            	
                graphImage.setImageResource(R.drawable.miles_icon);
                graphType.setText(R.string.activitymonitor_title_distance);
                stepValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                stepUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                stepEnableImageView.setVisibility(View.INVISIBLE);
                distanceValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));
                distanceUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));
                distanceEnableImageView.setVisibility(View.VISIBLE);
                calorieLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                calorieEnableImageView.setVisibility(View.INVISIBLE);
                sleepLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                sleepEnableImageView.setVisibility(View.INVISIBLE);
                heartRateLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                circular_ProgressBar_ll.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));

                final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
                for (int i = 0; i < graphAdapter.getCount(); i++) {
                	graphAdapter.changeGraphStyle(i, ADActivityMonitorChartFragment.GRAPH_STYLE_DISTANCE);
                }

            	Goal_value_infobean mTestUser = null;

				if (ADSharedPreferences.getString(
						"login_username", "").equalsIgnoreCase(
						"Guest")) {
					mDataBase = new DataBase(ActivityMonitorPagerActivity.this);
					mTestUser = mDataBase.getGuestGoalValues();
				} else {
					mDataBase = new DataBase(ActivityMonitorPagerActivity.this,
							ADSharedPreferences.getString(
									"login_username", ""));
					mTestUser = mDataBase.getgoalvaluedetails(ADSharedPreferences
							.getString("login_username", ""));
				}
				
				String degit=getString(R.string.value_error);
				if(distanceValueView.getText().toString().equalsIgnoreCase(degit)){
					return;
				}
				
				double mDistanceValue = Double.valueOf(distanceValueView
						.getText().toString().replaceAll(",", "."));
				RegistrationInfoBean regination = getRegisterInfo();
				if (mCircularProgressBar != null) {
					if (mTestUser != null) {
						double mGoalValue = Double.valueOf(mTestUser
								.getGoalDistance());
						if (mGoalValue > 0) {
							if (getResources().getString(R.string.height_unit_us).equalsIgnoreCase(
									regination.getUserHeightUnit()) != getResources().getString(
											R.string.height_unit_us).equalsIgnoreCase(mTestUser.getGoalHeightScaleUnit())) {
								if (getResources().getString(R.string.height_unit_us).equalsIgnoreCase(
										regination.getUserHeightUnit())) {
									mGoalValue = mGoalValue * 0.621371;
								} else {
									mGoalValue = mGoalValue / 0.621371;
								}
							}
							mCircularProgressBar.clearAnimation();
							int progress = (int) (mDistanceValue / mGoalValue * 100);
							if (progress > 100) {
								progress = 100;
							}
							mCircularProgressBar
									.animeteCancel(mProgressAnimationListener);
                            mCircularProgressBar.animateProgressTo(0,
                                    progress, mProgressAnimationListener);
                            
                        } else {
                            mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                            mCircularProgressBar.animateProgressTo(0,
                                    0, mProgressAnimationListener);
                        }

					} else {
                        mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                        mCircularProgressBar.animateProgressTo(0,
                                0, mProgressAnimationListener);
                    }

				}
                getGraphAdapter().redrawingPage(mGraphViewPager.getCurrentItem());
            }
        };

        distanceValueView.setOnClickListener(distanceOnClickListener);
        distanceUnitView.setOnClickListener(distanceOnClickListener);

        // Calories have no goal here, so the ring drops to 0 and its background takes the normal
        // colour instead of the strong one.
        OnClickListener calorieOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            	setUpViewSelectedSleep();
            	
                graphImage.setImageResource(R.drawable.cal_icon);
                graphType.setText(R.string.activitymonitor_title_calorie);
                stepValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                stepUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                stepEnableImageView.setVisibility(View.INVISIBLE);
                distanceValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                distanceUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                distanceEnableImageView.setVisibility(View.INVISIBLE);
                calorieLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));
                calorieEnableImageView.setVisibility(View.VISIBLE);
                sleepLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                sleepEnableImageView.setVisibility(View.INVISIBLE);
                heartRateLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                circular_ProgressBar_ll.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));

                final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
                for (int i = 0; i < graphAdapter.getCount(); i++) {
                	graphAdapter.changeGraphStyle(i, ADActivityMonitorChartFragment.GRAPH_STYLE_CALORIE);
                }
                if (mCircularProgressBar != null) {
                    mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                    mCircularProgressBar.animateProgressTo(0,
                            0, mProgressAnimationListener);
                    
                }
                getGraphAdapter().redrawingPage(mGraphViewPager.getCurrentItem());
            }
        };

        calorieLayoutView.setOnClickListener(calorieOnClickListener);

        // Unlike the other three handlers, this one resets the spinner at the end and does not
        // call redrawingPage directly.
        OnClickListener sleepOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                graphImage.setImageResource(R.drawable.hours_icon);
                graphType.setText(R.string.activitymonitor_title_sleep);
                stepValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                stepUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                stepEnableImageView.setVisibility(View.INVISIBLE);
                distanceValueView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                distanceUnitView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                distanceEnableImageView.setVisibility(View.INVISIBLE);
                calorieLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                calorieEnableImageView.setVisibility(View.INVISIBLE);
                sleepLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor_strong_color));
                sleepEnableImageView.setVisibility(View.VISIBLE);
                heartRateLayoutView.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));
                circular_ProgressBar_ll.setBackgroundColor(getResources().getColor(R.color.dashboard_theme_color_activitymonitor));

                final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
                for (int i = 0; i < graphAdapter.getCount(); i++) {
                	graphAdapter.changeGraphStyle(i, ADActivityMonitorChartFragment.GRAPH_STYLE_SLEEP);
                }
                
                if (mCircularProgressBar != null) {
                    mCircularProgressBar.animeteCancel(mProgressAnimationListener);
                    mCircularProgressBar.animateProgressTo(0, 0, mProgressAnimationListener);
               
                }	
                
                setUpViewSelectedSleep();
            }
        };

        sleepLayoutView.setOnClickListener(sleepOnClickListener);
	}

	/**
	 * One daily fragment per date key, so page positions line up with the sorted keys that
	 * onPageSelected passes to getMapValueWithIndex; each fragment reports picked values to
	 * onChangeValueListener.
	 */
	private ArrayList<ADActivityMonitorChartFragment> createFragmentListDaily() {
		ArrayList<ADActivityMonitorChartFragment> recyclerChartList = new ArrayList<ADActivityMonitorChartFragment>(
				0);

		for (int i = 0; i < getSelectedDataMap().size(); i++) {
			final ADActivityMonitorChartFragment chartFragment = ActivityMonitorShinobiChartDaily
					.newInstance();
			chartFragment.setOnChangeValueListener(onChangeValueListener);
			recyclerChartList.add(chartFragment);
		}
		return recyclerChartList;
	}

	/**
	 * Weekly counterpart of createFragmentListDaily, with the same one-page-per-key count.
	 */
	private ArrayList<ADActivityMonitorChartFragment> createFragmentListWeekly() {
		ArrayList<ADActivityMonitorChartFragment> recyclerChartList = new ArrayList<ADActivityMonitorChartFragment>(
				0);

		for (int i = 0; i < getSelectedDataMap().size(); i++) {
			final ADActivityMonitorChartFragment chartFragment = ActivityMonitorShinobiChartWeekly
					.newInstance();
			chartFragment.setOnChangeValueListener(onChangeValueListener);
			recyclerChartList.add(chartFragment);
		}
		return recyclerChartList;
	}

	/**
	 * Monthly counterpart, sized the same way.
	 */
	private ArrayList<ADActivityMonitorChartFragment> createFragmentListMonthly() {
		ArrayList<ADActivityMonitorChartFragment> recyclerChartList = new ArrayList<ADActivityMonitorChartFragment>(
				0);

		for (int i = 0; i < getSelectedDataMap().size(); i++) {
			final ADActivityMonitorChartFragment chartFragment = ActivityMonitorShinobiChartMonthly
					.newInstance();
			chartFragment.setOnChangeValueListener(onChangeValueListener);
			recyclerChartList.add(chartFragment);
		}
		return recyclerChartList;
	}

	/**
	 * Rebuilds the spinner with the am title array and its listener, hides btn1, and reselects 0
	 * for daily or weekly pages and 1 for monthly, redrawing weekly and monthly pages first; it
	 * repeats the spinner part of setUpView.
	 */
	private void setUpViewSelectedSleep() {
        ArrayAdapter<String> _spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.and_spinner_item);
        _spinnerAdapter.setDropDownViewResource(R.layout.and_spinner_list_item);
        List<String> mSpinnerList = Arrays.asList(getResources().getStringArray(
                R.array.date_range_change_am_title_array));
        _spinnerAdapter.addAll(mSpinnerList);
        mSpinner.setAdapter(_spinnerAdapter);
        mSpinner.setOnItemSelectedListener(mSpinnerSelectItemSelectedSleepListener);

        initButtonSelectedSleep();

        final String startFragmentTag = getGraphAdapter().getFragmentTag();
        if (startFragmentTag != null) {
            if (startFragmentTag.equalsIgnoreCase(ActivityMonitorShinobiChartDaily.FRAGMENT_TAG)) {
                mSpinner.setSelection(0, false);
            } else if (startFragmentTag.equalsIgnoreCase(ActivityMonitorShinobiChartWeekly.FRAGMENT_TAG)) {
                getGraphAdapter().redrawingPage(mGraphViewPager.getCurrentItem());
                mSpinner.setSelection(0, false);

            } else {
                getGraphAdapter().redrawingPage(mGraphViewPager.getCurrentItem());
                mSpinner.setSelection(1, false);
            }
        }
    }
	        
    /**
     * Three-range variant: daily, weekly and monthly tags select positions 0, 1 and 2 of
     * date_range_change_title_array, with mSpinnerSelectItemListener and all three page buttons
     * visible.
     */
    private void setUpViewSelectedOther() {
        ArrayAdapter<String> _spinnerAdapter = new ArrayAdapter<String>(this,
                R.layout.and_spinner_item);
        _spinnerAdapter.setDropDownViewResource(R.layout.and_spinner_list_item);
        List<String> mSpinnerList = Arrays.asList(getResources().getStringArray(
                R.array.date_range_change_title_array));
        _spinnerAdapter.addAll(mSpinnerList);
        mSpinner.setAdapter(_spinnerAdapter);
        mSpinner.setOnItemSelectedListener(mSpinnerSelectItemListener);

        initButtonSelectedOther();

        final String startFragmentTag = getGraphAdapter().getFragmentTag();
        if (startFragmentTag != null) {
            if (startFragmentTag.equalsIgnoreCase(ActivityMonitorShinobiChartDaily.FRAGMENT_TAG)) {
                mSpinner.setSelection(0, false);
            } else if (startFragmentTag.equalsIgnoreCase(ActivityMonitorShinobiChartWeekly.FRAGMENT_TAG)) {
                mSpinner.setSelection(1, false);

            } else {
                mSpinner.setSelection(2, false);
            }
        }
    }

	/**
	 * Does nothing if the layout has no spinner.
	 */
	private void changeSpinnerItem(int position, boolean animate) {
		final Spinner spinner = (Spinner) findViewById(R.id.date_range_change_spinner);
		if (spinner == null) {
			return;
		}
		spinner.setSelection(position, animate);
	}
		
	private Spinner mSpinner;
	/**
	 * When true, the next selection in either spinner listener is ignored and the flag reset.
	 */
	private boolean isSpinnerCancel = false;
	/**
	 * Position 0 switches to weekly and 1 to monthly, each only when that range is not already
	 * shown; 2 or more selects tab 202 and restores the previous position.
	 */
	private OnItemSelectedListener mSpinnerSelectItemListener = new OnItemSelectedListener() {
		// Per-listener memory of the last range position, restored after a non-range pick.
		private int preSelectPosition = 0;

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// キャンセルの場合は何もしない
			if (isSpinnerCancel) {
				isSpinnerCancel = false;
				return;
			}

			// 週、日、月の選択以外の時
			if (position >= 2) {
				selectTab(202);
				// The restore fires this listener again with a range position; since the current
				// tag already matches, no rebuild follows, e.g. weekly shown, pick 2, restore 0,
				// weekly tag matches, nothing changes.
				changeSpinnerItem(preSelectPosition, true);
				return;
			}

			// 現在表示している選択値を一時的に保持
			preSelectPosition = position;

			// 設定値が間違っている場合は何もしない
			ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();

			if (graphAdapter == null) {
				return;
			}

			String currentFragmentTag = graphAdapter.getFragmentTag();
			if (currentFragmentTag == null) {
				// 何もしない
				return;
			}

			// 現在選択しているスタイルを引き継ぐ
			int graphStyle = graphAdapter.getGraphStyle();

			// 月の選択後で違う時
			if (!currentFragmentTag
					.equalsIgnoreCase(ActivityMonitorShinobiChartMonthly.FRAGMENT_TAG)
					&& position == 1) {
				// Keeps the style from the old adapter, builds monthly fragments, shows the newest
				// page and re-sends the newest group to the chart and the panel.
				changeGraphType(103);
				
				ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListMonthly();

				// 反映
				for (int i = 0; i < createFragmentList.size(); i++) {
					createFragmentList.get(i).changeGraphStyle(graphStyle);
				}

				final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(
						ActivityMonitorPagerActivity.this, getSupportFragmentManager(), createFragmentList);
				mGraphViewPager.setAdapter(activityMonitorPagerAdapter);

				// 一番初めは最後のアクティビティモニターを表示する
				mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
				// 前に設定されていたタブの対応する値に更新
				mPagerPrePosition = mGraphViewPager.getCurrentItem();
				// ページングする可能性のあるキーのイベントを初期化
				initDisplayKey();

				// The newest group, matching the page just selected.
				final ArrayList<Lifetrack_infobean> mapValueWithIndex = getMapValueWithIndex(
						getSelectedDataMap(), getSelectedDataMap().size() - 1);
				onChangeGraphView(mapValueWithIndex, null);

			// 週の選択後で違う時
			} else if (!currentFragmentTag
					.equalsIgnoreCase(ActivityMonitorShinobiChartWeekly.FRAGMENT_TAG)
					&& position == 0) {
				changeGraphType(102);
				ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListWeekly();

				// 反映
				for (int i = 0; i < createFragmentList.size(); i++) {
					createFragmentList.get(i).changeGraphStyle(graphStyle);
				}

				final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(
						ActivityMonitorPagerActivity.this, getSupportFragmentManager(), createFragmentList);
				mGraphViewPager.setAdapter(activityMonitorPagerAdapter);

				// 一番初めは最後のアクティビティモニターを表示する
				mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
				// 前に設定されていたタブの対応する値に更新
				mPagerPrePosition = mGraphViewPager.getCurrentItem();
				// ページングする可能性のあるキーのイベントを初期化
				initDisplayKey();

				final ArrayList<Lifetrack_infobean> mapValueWithIndex = getMapValueWithIndex(
						getSelectedDataMap(), getSelectedDataMap().size() - 1);
				onChangeGraphView(mapValueWithIndex, null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing
		}
	};

	/**
	 * Same rules as mSpinnerSelectItemListener with the weekly test first, but after rebuilding it
	 * does not call onChangeGraphView, so the panel keeps its values until a page change or a
	 * fragment callback.
	 */
	private OnItemSelectedListener mSpinnerSelectItemSelectedSleepListener = new OnItemSelectedListener() {
        private int preSelectPosition = 0;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {

            // キャンセルの場合は何もしない
            if (isSpinnerCancel) {
                isSpinnerCancel = false;
                return;
            }

         // 週、日、月の選択以外の時
            if (position >= 2) {
                selectTab(202);
                changeSpinnerItem(preSelectPosition, true);
                return;
            }

          
            // 現在表示している選択値を一時的に保持
            preSelectPosition = position;

            // 設定値が間違っている場合は何もしない
            final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
            if (graphAdapter == null) {
                return;
            }

            String currentFragmentTag = graphAdapter.getFragmentTag();
            if (currentFragmentTag == null) {
                // 何もしない
                return;
            }

            // 現在選択しているスタイルを引き継ぐ
            int graphStyle = graphAdapter.getGraphStyle();

            // 週の選択後で違う時
			if (!currentFragmentTag
					.equalsIgnoreCase(ActivityMonitorShinobiChartWeekly.FRAGMENT_TAG)
					&& position == 0) {
                Log.d("SN", "Weekly");
				changeGraphType(102);
                ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListWeekly();

                // 反映
                for (int i = 0; i < createFragmentList.size(); i++) {
                    createFragmentList.get(i).changeGraphStyle(graphStyle);
                }

                final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(
                        ActivityMonitorPagerActivity.this, getSupportFragmentManager(), createFragmentList);
                mGraphViewPager.setAdapter(activityMonitorPagerAdapter);

                // 一番初めは最後のアクティビティモニターを表示する
                mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
                // 前に設定されていたタブの対応する値に更新
                mPagerPrePosition = mGraphViewPager.getCurrentItem();
                // ページングする可能性のあるキーのイベントを初期化
                initDisplayKey();

                // 月の選択後で違う時
			} else if (!currentFragmentTag
					.equalsIgnoreCase(ActivityMonitorShinobiChartMonthly.FRAGMENT_TAG)
					&& position == 1) {
                Log.d("SN", "Monthly");
				changeGraphType(103);
                ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListMonthly();

                // 反映
                for (int i = 0; i < createFragmentList.size(); i++) {
                    createFragmentList.get(i).changeGraphStyle(graphStyle);
                }

                final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(
                        ActivityMonitorPagerActivity.this, getSupportFragmentManager(), createFragmentList);
                mGraphViewPager.setAdapter(activityMonitorPagerAdapter);

                // 一番初めは最後のアクティビティモニターを表示する
                mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
                // 前に設定されていたタブの対応する値に更新
                mPagerPrePosition = mGraphViewPager.getCurrentItem();
                // ページングする可能性のあるキーのイベントを初期化
                initDisplayKey();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // Do nothing
        }
    };

	/**
	 * Swipe right goes to the previous page and swipe left to the next, through the arrow
	 * listeners.
	 */
	private OnSwipeTouchListener mOnSwipeTouchListener = new OnSwipeTouchListener(
			this) {

		// One-shot guard: the first swipe callback of a gesture creates the object and pages once,
		// and later ones are ignored until onUp clears it.
		private Object lock = null;

		public void onSwipeRight() {
			if (lock == null) {
				lock = new Object();
				mOnLeftMovePageListener.onClick(new View(
						ActivityMonitorPagerActivity.this));
			}
		}

		public void onSwipeLeft() {
			if (lock == null) {
				lock = new Object();
				mOnRightMovePageListener.onClick(new View(
						ActivityMonitorPagerActivity.this));
			}
		}

		public void onUp() {
			if (lock != null) {
				lock = null;
			}
		}
	};

	private ProgressAnimationListener mProgressAnimationListener = new ProgressAnimationListener() {

		@Override
		public void onAnimationStart() {

		}

		// Sets the ring's title to the current percentage, with any value at or below 0 shown as
		// 0%.
		@Override
		public void onAnimationProgress(int progress) {
			if (mCircularProgressBar != null) {
				if (progress <= 0) {
					mCircularProgressBar.setTitle("0" + "%");
				} else {
					mCircularProgressBar.setTitle(progress + "%");
				}
			}
		}

		@Override
		public void onAnimationFinish() {

		}

		@Override
		public void onAnimationCancel() {

		}
	};

	/**
	 * Stops at page 0.
	 */
	private final OnClickListener mOnLeftMovePageListener = new OnClickListener() {
		public void onClick(View v) {
			if (mGraphViewPager != null) {
				final int position = mGraphViewPager.getCurrentItem();
				if (position > 0) {
					mGraphViewPager.setCurrentItem(position - 1);
				}
			}
		}
	};

	private final OnClickListener mOnRightMovePageListener = new OnClickListener() {
		public void onClick(View v) {
			if (mGraphViewPager != null) {
				final int position = mGraphViewPager.getCurrentItem();
				// On the last page this asks for position getCount(), which ViewPager clamps to
				// the last page, so nothing moves.
				if (position < getGraphAdapter().getCount()) {
					mGraphViewPager.setCurrentItem(position + 1);
				}
			}
		}
	};

	/**
	 * Fragments report a picked point here and the panel shows it through setDisplayValue.
	 */
	private ADMeasureGraphFragment.OnChangeValueListener onChangeValueListener = new ADMeasureGraphFragment.OnChangeValueListener() {
		@Override
		public void onChangeValue(Lifetrack_infobean data) {
			setDisplayValue(data);
		}
	};
	/**
	 * Starts at Integer.MIN_VALUE so a page selected before any adapter sets it counts as a
	 * forward move, e.g. page 3 gives MIN_VALUE < 3 and setNextDisplayKey(false).
	 */
	private int mPagerPrePosition = Integer.MIN_VALUE;
	private OnPageChangeListener mOnPageChangeDataListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {

			ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
			if (graphAdapter == null) {
				return;
			}
			Log.d("SN", "prePosition " + mPagerPrePosition + ", position "
					+ position);
			// Moving to a higher page index calls setNextDisplayKey(false); staying or moving
			// lower calls it with true.
			if (mPagerPrePosition < position) {
				// ページングボタンのイベント設定(左へのスクロール)
				setNextDisplayKey(false);
			} else {
				// ページングボタンのイベント設定(右へのスクロール)
				setNextDisplayKey(true);
			}
			// Daily pages also pass the day's summed record to the chart; weekly and monthly pages
			// pass null.
			if (graphAdapter.getFragmentTag().equalsIgnoreCase(
					ActivityMonitorShinobiChartDaily.FRAGMENT_TAG)) {
				final ArrayList<Lifetrack_infobean> mapValueWithIndex = getMapValueWithIndex(
						getSelectedDataMap(), position);

				Lifetrack_infobean calculationIntegret = calculationIntegret(mapValueWithIndex);

				onChangeGraphView(mapValueWithIndex, calculationIntegret);
			} else {
				final ArrayList<Lifetrack_infobean> mapValueWithIndex = getMapValueWithIndex(
						getSelectedDataMap(), position);
				onChangeGraphView(mapValueWithIndex, null);
			}

			// ポジションを更新
			mPagerPrePosition = position;
		}

	};
	private ArrayAdapter<String> adap_list_users;

	/**
	 * btn1 is drawn enabled only for type 102 and btn2 only for 103; btn3 keeps whatever it had.
	 */
	private void btnAction(int chartType) {
		
		setButtonPageControllerEnable(_btn1,
				chartType == 102);
		setButtonPageControllerEnable(_btn2,
				chartType == 103);
	}

	/**
	 * All three page buttons start as 20 by 20 blank buttons, with only btn1 drawn enabled.
	 */
	private void initButton() {
		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);
		setButton(_btn1, "", 20, 20);
		setButtonPageControllerEnable(_btn1, true);
		setButton(_btn2, "", 20, 20);
		setButtonPageControllerEnable(_btn2, false);
		setButton(_btn3, "", 20, 20);
		setButtonPageControllerEnable(_btn3, false);
	}

	/**
	 * The two-range layout hides btn1.
	 */
	private void initButtonSelectedSleep() {
		_btn1.setVisibility(View.GONE);
		_btn2.setVisibility(View.VISIBLE);
		_btn3.setVisibility(View.VISIBLE);
	}

	private void initButtonSelectedOther() {
		_btn1.setVisibility(View.VISIBLE);
		_btn2.setVisibility(View.VISIBLE);
		_btn3.setVisibility(View.VISIBLE);
	}

	private void setButtonPageControllerEnable(Button btn, boolean enable) {
		int drawable;
		if (enable == true) {
			drawable = R.drawable.page_controller_round_enable_am;
		} else {
			drawable = R.drawable.page_controller_round_disable;
		}
		btn.setBackground(getResources().getDrawable(drawable));
	}

	private void setButton(Button btn, String str, int h, int w) {
		btn.setWidth(w);
		btn.setHeight(h);
		btn.setText(str);
	}
	
	/**
	 * Produces one summed record per date found in list, in HashMap order, so callers sort the
	 * result before showing it; a null or empty list gives an empty list.
	 */
	private ArrayList<Lifetrack_infobean>  getIntegretList(ArrayList<Lifetrack_infobean> list){
		if(list == null || list.isEmpty()){
			return new ArrayList<Lifetrack_infobean>(0);
		}
		
		final ArrayList<Lifetrack_infobean> newList = new ArrayList<Lifetrack_infobean>(0);
		final HashMap<String, ArrayList<Lifetrack_infobean>> createIntegretMap = createIntegretMap(list);
		final Set<String> keySet = createIntegretMap.keySet();
		for (String key : keySet) {
			ArrayList<Lifetrack_infobean> integretList = createIntegretMap.get(key);
			if(integretList == null || integretList.isEmpty()){
				continue;
			}
			// The group's first reading supplies the date; Integer.valueOf throws on a non-numeric
			// part.
			String datetime = integretList.get(0).getDate();
			
			final String[] split = datetime.split("-");
			if(split.length != 3){
				continue;
			}
			// Midnight of that date in the default time zone, as milliseconds, is passed as the
			// first argument of calculationIntegret.
			long mills = getCalender(Integer.valueOf(split[0]), Integer.valueOf(split[1]), Integer.valueOf(split[2])).getTimeInMillis();

			Lifetrack_infobean calculationIntegret = calculationIntegret(String.valueOf(mills),integretList);
			if(calculationIntegret == null){
				continue;
			}
			newList.add(calculationIntegret);
		}
		
		return newList;
	}
	
	/**
	 * 決められた日時のフォーマットのMapを生成
	 */
	private HashMap<String, ArrayList<Lifetrack_infobean>> createIntegretMap(ArrayList<Lifetrack_infobean> list){
		// Keys are the exact date strings, so two spellings of the same day form separate groups;
		// readings whose date does not split into three parts on "-" are left out.
		final HashMap<String, ArrayList<Lifetrack_infobean>> createIntegretMap = new HashMap<String, ArrayList<Lifetrack_infobean>>();
		
		for (Lifetrack_infobean lifetrack_infobean : list) {
			final String[] split = lifetrack_infobean.getDate().split("-");
			if(split.length != 3){
				continue;
			}
			
			String date = lifetrack_infobean.getDate();
			ArrayList<Lifetrack_infobean> lifetracks = createIntegretMap.get(date);
			if(lifetracks == null){
				lifetracks = new ArrayList<Lifetrack_infobean>(0);
				createIntegretMap.put(date,lifetracks);
			}
			lifetracks.add(lifetrack_infobean);
		}
		return createIntegretMap;
	}
	
	 /**
	  * Calendar for the default locale, holding the current time until cleared.
	  */
	 protected Calendar getDefaultCalendar() {
	        final Locale locale = Locale.getDefault();
	        final Calendar cal = Calendar.getInstance(locale);
	        return cal;
	    }
	protected Calendar getCalendar() {
        final Calendar cal = getDefaultCalendar();
        // clear() wipes every field, so getCalender yields midnight of the given day.
        cal.clear();
        return cal;
    }
	protected Calendar getCalender(int year, int month, int day) {
        final Calendar cal = getCalendar();
        // month is 1-based on input and Calendar months are 0-based, e.g. 3 is stored as index 2,
        // March.
        cal.set(year, month - 1, day);
        return cal;
    }
	
	/**
	 * Sorts measuData in place oldest-first, then sums steps, distance, calories, sleep and heart
	 * rate over every reading, dividing each UW-302 calorie value by 10 before adding; the result
	 * takes its date and time from the newest reading. E.g. a UW-302 reading of 120 and another
	 * reading of 15 give 12 + 15 = 27 calories.
	 */
	private Lifetrack_infobean calculationIntegret(String moduleName,ArrayList<Lifetrack_infobean> measuData) {
		MeasuDataManager.sortDate(measuData, true);
		
		float step = 0.0f;// 歩数
		float distance = 0.0f; // 距離
		float cal = 0.0f; // カロリー
		float sleep = 0.0f; // 睡眠時間
		float heart = 0.0f; // 心拍数

		// 統合処理
		float _step;
		float _distance;
		float _cal;
		float _sleep;
		float _heart;

		Lifetrack_infobean calculationIntegret = null;
		for (Lifetrack_infobean measu : measuData) {
			_step = Float.valueOf(measu.getSteps());// 歩数
			_distance = Float.valueOf(measu.getDistance());;// 距離
			_cal = Float.valueOf(measu.getCal());// カロリー		
			_sleep = Float.valueOf(measu.getSleep()); // 睡眠
			_heart = Float.valueOf(measu.getHeartRate());
			if (measu.getDeviceId() != null && measu.getDeviceId().contains("UW-302")) {
				_cal = _cal / 10.0f;
			}

			// 歩数
			step = step + _step;
			// 距離
			distance = distance + _distance;
			// カロリー
			cal = cal + _cal;
			// 睡眠
			sleep = sleep + _sleep;
			// 心拍数
			heart = heart + _heart;
			
			
		} 
		
		// Calories are rounded with Math.round before formatting, e.g. 26.5 becomes 27.
		final int rounded_calroie = (int) Math.round(cal);
		cal=rounded_calroie;
		
		calculationIntegret = new Lifetrack_infobean();
		calculationIntegret.setSteps(mIntegerFormat.format(step));
		calculationIntegret.setDistance(mDecimalFormat.format(distance));
		calculationIntegret.setCal(mIntegerFormat.format(cal));
		calculationIntegret.setSleep(mIntegerFormat.format(sleep));
		calculationIntegret.setHeartRate(mIntegerFormat.format(heart));
		// An empty group gets no date or time set.
		if (!measuData.isEmpty()) {
			calculationIntegret.setDate(measuData.get(measuData.size() - 1)
					.getDate());
			calculationIntegret.setTime(measuData.get(measuData.size() - 1)
					.getTime());
		}
		return calculationIntegret;
	}

	/**
	 * Parses a yyyy-MM-dd string into mCalendar, keeping the current time on a parse error, and
	 * writes to dates a range label running from six days before that day up to it.
	 */
	private void dataChange(String datentime) {

		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		mCalendar = Calendar.getInstance();
		Date date = mCalendar.getTime();
		try {
			date = df.parse(datentime);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		mCalendar.setTime(date);
		Calendar clone;
		Date time;

		for (int index = 0; index < 5; index++) {

			clone = (Calendar) mCalendar.clone();
			clone.add(Calendar.DAY_OF_YEAR, index);
		}

		for (int i = 0; i < 5; i++) {

			clone = (Calendar) mCalendar.clone();
			switch (i) {
			case 0:
				time = clone.getTime();
				df1 = new SimpleDateFormat("EEE",Locale.getDefault());
				// The second assignment wins, so df1 formats the day of month with "dd".
				df1 = new SimpleDateFormat("dd",Locale.getDefault());
				df3 = new SimpleDateFormat("MMM",Locale.getDefault());
				startDayOfMonth = df3.format(time);
				startDay = df1.format(time);
				break;

			case 1:
				clone.add(Calendar.DAY_OF_YEAR, 1);
				time = clone.getTime();
				df1 = new SimpleDateFormat("EEE",Locale.getDefault());
				df1 = new SimpleDateFormat("dd",Locale.getDefault());
				break;

			case 2:
				clone.add(Calendar.DAY_OF_YEAR, 2);
				time = clone.getTime();
				df1 = new SimpleDateFormat("EEE",Locale.getDefault());
				df1 = new SimpleDateFormat("dd",Locale.getDefault());
				break;

			case 3:
				clone.add(Calendar.DAY_OF_YEAR, 3);
				time = clone.getTime();
				df1 = new SimpleDateFormat("EEE",Locale.getDefault());
				df1 = new SimpleDateFormat("dd",Locale.getDefault());
				break;

			case 4:
				// Six days before the start date, e.g. a start on day 10 gives an end day of 04.
				clone.add(Calendar.DAY_OF_YEAR, -6);
				time = clone.getTime();
				df1 = new SimpleDateFormat("EEE",Locale.getDefault());
				df1 = new SimpleDateFormat("dd",Locale.getDefault());
				df3 = new SimpleDateFormat("MMM",Locale.getDefault());
				endDayOfMonth = df3.format(time);
				endDay = df1.format(time);

				// The same month gives "MMM dd- dd" with the earlier day first; otherwise each day
				// carries its own month name, the earlier one first.
				if (startDayOfMonth.equals(endDayOfMonth)) {

					dates.setText(startDayOfMonth + " " + endDay + "- "
							+ startDay);

				} else {

					dates.setText(endDayOfMonth + " " + endDay + "-"
							+ startDayOfMonth + " " + startDay);

				}
				break;
			}
		}

	}

	/**
	 * Moves the application's stored month by one, forward for "left" and back for "right", then
	 * shows value in an info dialog; if the stored month does not parse, it stays as is and the
	 * dialog still shows.
	 */
	public void typeTwoOfChart(String value, String direction) {
		try {
			String monthDate = mAndMedical_App_Global.getMaonthDate();
			final SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			Calendar cal = Calendar.getInstance();
			cal.setTime(dateformat.parse(monthDate));
			if (direction.equalsIgnoreCase("left")) {
				cal.add(Calendar.MONTH, 1);
			}

			if (direction.equalsIgnoreCase("right")) {
				cal.add(Calendar.MONTH, -1);

			}
			Date time = cal.getTime();
			String format = dateformat.format(time);

			mAndMedical_App_Global.setMaonthDate(format);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		inFo(value);
	}

	private void inFo(String value) {

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(value).setCancelable(true);
		alertbox.setTitle(getString(R.string.dialog_info));
        alertbox.setIcon(R.drawable.app_icon);
        alertbox.setCancelable(true);
        // setIcon(null) replaces the icon set above, so the dialog shows none; OK cancels it.
        alertbox.setIcon(null);
        alertbox.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.cancel();
					}
				});
		AlertDialog alertDialog = alertbox.create();
		alertDialog.show();

	}

	/**
	 * Builds a one-element JSON array describing the weight reading at position and uploads it on
	 * AsyncTask's serial executor, so queued uploads run one at a time in order.
	 */
	private synchronized void makeJSONPOSTWeight(
			ArrayList<Lifetrack_infobean> lstWeightData, int position)
			throws ParseException {
		String date = lstWeightData.get(position).getDate();
		String time = lstWeightData.get(position).getTime();

		// Date and time, with ":00" added for seconds, are read in the default time zone and
		// written in GMT with milliseconds and a numeric offset.
		String dateTime = date + "T" + time + ":00";
		SimpleDateFormat simpledateformat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		Date date1 = simpledateformat.parse(dateTime);
		SimpleDateFormat simpledateformat1 = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
		simpledateformat1.setTimeZone(TimeZone.getTimeZone("GMT"));
		String gmt_datetime = simpledateformat1.format(date1);

		String measurementType[] = { "weight" };

		JSONArray array = new JSONArray();
		JSONObject json;
		JSONArray measurementsOut;

		if (lstWeightData != null && lstWeightData.size() > 0) { 
			json = new JSONObject();
			try {
				json.put("userId", move_reading_userID);
				json.put("readingType", "weight");
				// Any "+" in the formatted time becomes "-", e.g. an offset of +0000 is sent as
				// -0000 before convertDateintoMs turns it into milliseconds.
				gmt_datetime = gmt_datetime.replace("+", "-");
				
				json.put("readingTakenTime", ANDMedicalUtilities.convertDateintoMs(gmt_datetime));
				json.put("deviceId",lstWeightData.get(position).getDeviceId());
				
				measurementsOut = new JSONArray();
				for (int i = 0; i < measurementType.length; i++) {

					JSONObject measurement = new JSONObject();
					measurement.put("measurementType", measurementType[i]);
					if (measurementType[i].equalsIgnoreCase("weight")) {
						measurement.put("units", lstWeightData.get(position).getWeightUnit());
						measurement.put("value", lstWeightData.get(position).getWeight());
					}
					measurementsOut.put(measurement);
				}
				
				JSONObject metadata1 = new JSONObject();
				metadata1.put("lastChangedBy", "self");
				
				json.put("measurements", measurementsOut);
				json.put("metadata", metadata1);
				array.put(json);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		uploadReadingWeightMonitor uploadReadingWeight = new uploadReadingWeightMonitor(
				lstWeightData.get(position), position);
		uploadReadingWeight.executeOnExecutor(
				AsyncTask.SERIAL_EXECUTOR, array.toString());
	}

	/**
	 * Sums the newest date group and shows it, then charts that group with the sum as the summary
	 * record; with no data the panel shows error values.
	 */
	@Override
	protected void selectedLatestData() {
		final HashMap<String, ArrayList<Lifetrack_infobean>> selectedDataMap = getSelectedDataMap();
		final ArrayList<Lifetrack_infobean> mapValueWithIndex = getMapValueWithIndex(
				selectedDataMap, selectedDataMap.size() - 1);
		if (mapValueWithIndex != null) {
			final Lifetrack_infobean calculationIntegret = calculationIntegret(mapValueWithIndex);
			setDisplayValue(calculationIntegret);
			// Steps come from mIntegerFormat, so they are a plain whole number that
			// Integer.parseInt accepts.
			if (calculationIntegret != null
					&& Integer.parseInt(calculationIntegret.getSteps()) > 0) {
				setDisplayValue(calculationIntegret);
			}
			onChangeGraphView(mapValueWithIndex, calculationIntegret);
		} else {
			onRequestDisplayErrorValue();
		}
	}

	/**
	 * Returns the group at index in the sorted keys from getSortDateKeys, or null when the map is
	 * empty or index is past the end; e.g. an empty map with index -1 passes the size test but
	 * fails isEmpty.
	 */
	private ArrayList<Lifetrack_infobean> getMapValueWithIndex(
			HashMap<String, ArrayList<Lifetrack_infobean>> map, int index) {
		final ArrayList<String> sortDateKeys = getSortDateKeys(map);
		if (sortDateKeys.size() > index && !map.isEmpty()) {
			return map.get(sortDateKeys.get(index));
		}
		return null;
	}

	/**
	 * Sorts measuData oldest-first in place, sums steps, distance and calories, keeps the newest
	 * reading's sleep and device id, and takes the highest heart rate, e.g. 70, 85 and 78 give 85.
	 * Calories are summed without the UW-302 division, which setValue applies when it shows a
	 * daily value.
	 */
	private Lifetrack_infobean calculationIntegret(ArrayList<Lifetrack_infobean> measuData) {
		MeasuDataManager.sortDate(measuData, true);

		float step = 0.0f;// 歩数
		float distance = 0.0f; // 距離
		float cal = 0.0f; // カロリー
		float sleep = 0.0f; // 睡眠時間
		float heart = 0.0f; // 心拍数
		String deviceId = "";

		for (Lifetrack_infobean measu : measuData) {
			final float _step = Float.valueOf(measu.getSteps());
			final float _distance = Float.valueOf(measu.getDistance());
			final float _cal = Float.valueOf(measu.getCal());
			sleep = Float.valueOf(measu.getSleep());
			final float _heart = Float.valueOf(measu.getHeartRate());
			deviceId = measu.getDeviceId();

			step = step + _step;
			distance = distance + _distance;
			cal = cal + _cal;
			// 心拍数は最大値を採用
			if (heart < _heart) {
				heart = _heart;
			}
		}

		final Lifetrack_infobean calculationIntegret = new Lifetrack_infobean();
		calculationIntegret.setSteps(mIntegerFormat.format(step));
		calculationIntegret.setDistance(mDecimalFormat.format(distance));
		calculationIntegret.setCal(mIntegerFormat.format(cal));
		calculationIntegret.setSleep(mIntegerFormat.format(sleep));
		calculationIntegret.setHeartRate(mIntegerFormat.format(heart));
		calculationIntegret.setDeviceId(deviceId);
		if (!measuData.isEmpty()) {
			calculationIntegret.setDate(measuData.get(measuData.size() - 1)
					.getDate());
			calculationIntegret.setTime(measuData.get(measuData.size() - 1)
					.getTime());
		}
		return calculationIntegret;
	}
	
	/**
	 * Sends one prepared JSON array with the signed-in member's token and records whether that
	 * reading synced.
	 */
	private class uploadReadingWeightMonitor extends
	AsyncTask<String, String, String> {

	private Lifetrack_infobean _infoBean;
	private int _position;

	public uploadReadingWeightMonitor(Lifetrack_infobean infoBean,
			int position) {
		_infoBean = infoBean;
		_position = position;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... params) {
		String response = mConnectionManager.uploadReading(
				AndMedicalConstant.UPLOAD_READING_MONITOR_URL, auth_token,
				params[0]);

		return response;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (result != null && !result.equalsIgnoreCase("")) {
			try {
				JSONObject json = new JSONObject(result);
				String _statusCode = json.getString("statusCode");

				// A 202 status marks the reading synced and any other status unsynced; a null or
				// empty response, or unparsable JSON, leaves it out of lstInfoSynced.
				if (_statusCode.equalsIgnoreCase("202")) {
					// set isSynced=yes
					_infoBean.setIsSynced("yes");

				} else {
					// set isSynced=no
					_infoBean.setIsSynced("no");
				}

				lstInfoSynced.add(_infoBean);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Once the task for the last position of lstUnsync finishes, the collected results are
		// written through both database calls.
		if (_position == lstUnsync.size() - 1) {
			mDataBase.weightTrackEntryUnsynced(lstInfoSynced);
			mDataBase.weighttrackentry(lstInfoSynced);
			
		}
	}

	}
	
	/**
	 * Shows one row per day, newest first; swiping a row reveals its delete and move buttons, and
	 * showDeleteButtonIndex records which row has them open.
	 */
	public class ActivityMonitorHistoryAdapter extends BaseAdapter {

		ArrayList<Lifetrack_infobean> mActivityMonitorDataList;
		int _position;

		public ActivityMonitorHistoryAdapter(
				ArrayList<Lifetrack_infobean> historyList) {

			// Copies the incoming list before sorting it newest-first, so the caller's list keeps
			// its order; historyDataList then points at this copy.
			mActivityMonitorDataList = new ArrayList<Lifetrack_infobean>(
					historyList);
			MeasuDataManager.sortDate(mActivityMonitorDataList, false);
			historyDataList = mActivityMonitorDataList;
		}

		@Override
		public int getCount() {
			return mActivityMonitorDataList.size();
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
		 * -1 means no row has its buttons open.
		 */
		private static final int DELETE_BUTTON_INDEX_NONE = -1;
		private int showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;

		/**
		 * Reuses convertView when given; new rows are inflated without a parent.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			final Lifetrack_infobean measureHistoryData = mActivityMonitorDataList
					.get(position);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view;

			if (convertView == null) {
				view = inflater.inflate(R.layout.list_activity_monitor_history,
						null);
			} else {
				view = convertView;
			}
			TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
			TextView tv_steps = (TextView) view.findViewById(R.id.tv_steps);
			TextView tv_calories = (TextView) view.findViewById(R.id.tv_cal);
			TextView tv_distance = (TextView) view
					.findViewById(R.id.tv_distance);
			final Button btn_delete = (Button) view.findViewById(R.id.btn_delete);
			final Button btn_move_reading = (Button) view.findViewById(R.id.btn_move);
			
			// The first row, the newest day, shows date and time; the others show only the day
			// title.
			if (position==0) {    
				tv_date.setText(ANDMedicalUtilities.FormatDispdateAdapter(mContext, measureHistoryData.getDate().toString().trim() + "T" + measureHistoryData.getTime().toString().trim()));
			} else {
				tv_date.setText(ANDMedicalUtilities.FormatGraphDayTitle(mContext, measureHistoryData.getDate().toString().trim()));
			}
			
			
			 	LinearLayout mhistory = (LinearLayout)view.findViewById(R.id.ll_History);
	            tv_steps.setText(measureHistoryData.getSteps());
	            tv_calories.setText(measureHistoryData.getCal());

	            DecimalFormat df= new DecimalFormat("0.0#");
	            // The per-row unit lookup reopens mDataBase each time.
	            final String _distanceunit = getCurrentDistanceUnit().toString();
	            double value = measureHistoryData.getDistanceValue();
	            if(_distanceunit.equalsIgnoreCase("mi")){
	            Double miles=value*0.621371;
	            String milesdistance=df.format(miles);
	            tv_distance.setText(milesdistance+"("+_distanceunit+")");

	            }else{
		            String kmdistance=df.format(value);
		            tv_distance.setText(kmdistance+"("+_distanceunit+")");

	            }
	            
	            btn_delete.setTag(position);
	            _position=position;
				// Even rows get light gray and odd rows white.
				if (position%2==0) {                                   // for the changing the background of list
					view.setBackgroundResource(R.color.lightgray);
				} else {
					view.setBackgroundResource(R.color.white);
				}
				btn_delete.setTag(position);
				btn_move_reading.setTag(position);
				
				 // Deletes the day locally and through Delete_api, removes the row, closes the
				 // database and asks MeasuDataManager to resync before redrawing; the device id
				 // and timestamp go into the fields Delete_api uses.
				 btn_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showDeleteButtonIndex = -1;

							int pos = (Integer) v.getTag();
							if(mActivityMonitorDataList==null){
								return;
							}
							
							if(mActivityMonitorDataList.size()==0){
								return;
							}
							
							if(pos<0){
								return;
							}
							
								deviceID = mActivityMonitorDataList.get(pos).getDeviceId();
								dateTimeStamp = mActivityMonitorDataList.get(pos).getDateTimeStamp();

							String date = mActivityMonitorDataList.get(pos).getDate();
							mDataBase.deleteLifeTracForDate(date);
							
							// Runs on the thread pool, so it does not wait behind tasks on the
							// serial executor.
							new Delete_api(dateTimeStamp)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							
							
							mActivityMonitorDataList.remove(mActivityMonitorDataList.get(pos));

							mDataBase.close();
							
							((AndMedical_App_Global) getApplication())
							.getMeasuDataManager().syncMeasudata(0, true);
							
						
							notifyDataSetChanged();
						}

					});
				 
				 // Copies the row's date, time, weight, unit and timestamp into mLifeTrackInfo
				 // with a fixed device id and isSynced "no", queues it, prepares the delete of the
				 // day and opens the member dialog; nothing is sent until a member is chosen and
				 // signed in.
				 btn_move_reading.setOnClickListener(new OnClickListener() {
					 @Override
					 public void onClick(View v) {
						 int pos = (Integer) v.getTag();

						 String weightdate=historyDataList.get(pos).getDate();
						 String weighttime=historyDataList.get(pos).getTime();
						 String weightweight=historyDataList.get(pos).getWeight();
						 String weightweightunit=historyDataList.get(pos).getWeightUnit();
						 String datetimestamp=historyDataList.get(pos).getDateTimeStamp();

						 mLifeTrackInfo.setDate(weightdate);
						 mLifeTrackInfo.setTime(weighttime);
						 mLifeTrackInfo.setWeight(weightweight);
						 mLifeTrackInfo.setWeightUnit(weightweightunit);
						 mLifeTrackInfo.setDateTimeStamp(datetimestamp);
						 mLifeTrackInfo.setDeviceId("9DEA020D-1795-3B89-D184-DE7CD609FAD0");
						 mLifeTrackInfo.setIsSynced("no");

						 lstMoveReadingWS.add(mLifeTrackInfo);

						 // The day leaves this list only once the chosen member has signed in
						 pendingMoveDelete = new Runnable() {
							 // Deletes the day locally and through Delete_api on the default
							 // executor, then removes the row and redraws.
							 @Override
							 public void run() {
								 mDataBase.deleteLifeTracForDate(mActivityMonitorDataList.get(pos).getDate());

								 deviceID = mActivityMonitorDataList.get(pos).getDeviceId();
								 dateTimeStamp = mActivityMonitorDataList.get(pos).getDateTimeStamp();
						 
								 //call delete api
								 new Delete_api(dateTimeStamp).execute();
								 mActivityMonitorDataList.remove(historyDataList.get(pos));

								 mDataBase.close();
						 		
								 notifyDataSetChanged();
							 }
						 };
						 mDialog.show();

					 }

				 });


	            

			view.setTag(position);

            // Swipes on the row area drive showDeleteButtonIndex: left reveals the buttons, right
            // hides them again, and a tap on another row closes the open one.
            mhistory.setOnTouchListener (new OnSwipeTouchListener(mContext) {
				 
			    public void onSwipeLeft() {
			    	// If another row already has its buttons open, this only records the new
			    	// position and redraws, and the redraw shows the delete button on the new row.
			    	if(showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE){
						showDeleteButtonIndex = position;
						notifyDataSetChanged();
						return;
					}
					showDeleteButtonIndex = position;

					btn_delete.setVisibility(View.VISIBLE);
					// The move button appears only when there is at least one other group member.
					if(mUserList.size()>0){
					btn_move_reading.setVisibility(View.VISIBLE);
					}
			    }
			    public void onSwipeRight() {
			    	if(showDeleteButtonIndex != position)
						return;

					if(btn_delete.getVisibility() != View.GONE){
						btn_delete.setVisibility(View.GONE);
						btn_move_reading.setVisibility(View.GONE);
						showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
					}
			    }
			    
			    public void onSwipeBottom() {
			    	
			    }
			    
			    public void onSwipeTop() {
			    	
			    }
			    
				public void onTap() {
					if(showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE && showDeleteButtonIndex != position){
						notifyDataSetChanged();
						showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
						return;
					}
				} 
			});

			// Every bind hides both buttons and re-shows only the delete button for the recorded
			// row, so a recycled view never keeps another row's buttons.
			btn_delete.setVisibility(View.GONE);
			btn_move_reading.setVisibility(View.GONE);
			if(showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE && showDeleteButtonIndex == position){
				btn_delete.setVisibility(View.VISIBLE);
			}
			return view;
		}

	}
	
	 /**
	  * Writes the per-day history to a CSV in the cache directory behind a progress dialog, then
	  * offers it through the send chooser; a failure shows a short failure toast.
	  */
	 public   class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
			private final ProgressDialog csvDialog = new ProgressDialog(ActivityMonitorPagerActivity.this);


			/**
			 * before the backgroud task progress dialog will be started
			 */
			@Override
			protected void onPreExecute() {
				 this.csvDialog.setMessage(getString(R.string.dialog_message_export_db));
				 this.csvDialog.show();
			}

			/**
			 * backgroud task
			 */
			@Override
			protected Boolean doInBackground(final String... args) {
				final File cacheDir = getCacheDir();
				final File file = new File(cacheDir, ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".AM.csv");
				CSVWriter csvWriter = null;
				try {
					file.createNewFile();

					/**
					 * To append UTF-8 Code in CSV
					 */
					FileOutputStream fos = new FileOutputStream(file, false);
					// The three bytes are written by a truncating stream, which is closed before
					// the appending stream below adds the rows after them.
					fos.write(0xef);
					fos.write(0xbb);
					fos.write(0xbf);
					fos.close();

					FileOutputStream fos2 = new FileOutputStream(file, true);
					// CSVWriter wraps an OutputStreamWriter using the default charset.
					csvWriter = new CSVWriter(new OutputStreamWriter(fos2));

					/**
					 * header line
					 */
					final String arrStr[] = {getResources()
							.getString(R.string.thermometer_histly_title_date),
							getResources().getString(R.string.activitymonitor_title_steps),
							getResources().getString(R.string.activitymonitor_title_calorie),
							getResources().getString(R.string.activitymonitor_title_distance) + "(" +
									getResources().getString(R.string.thermometer_histly_title_unit) + ")"};

					csvWriter.writeNext(arrStr);

					/**
					 * Query for all Data
					 */
					final MeasuDataManager measuDataManager = ((AndMedical_App_Global) getApplication())
							.getMeasuDataManager();
					// Same source list as the history screen, summed per day and sorted
					// newest-first, so the first CSV row matches the first list row and also gets
					// the date-and-time format.
					final ArrayList<Lifetrack_infobean> list = measuDataManager.getAmDataList();

					/**
					 * sorting the data
					 */
					final ArrayList<Lifetrack_infobean> lifelistweek = getIntegretList(list);

					MeasuDataManager.sortDate(lifelistweek, false);
					Lifetrack_infobean measureHistoryData = new Lifetrack_infobean();

					/**
					 * 配列を文字列に変換
					 */
					for (int i = 0; i < lifelistweek.size(); i++) {
						measureHistoryData = lifelistweek.get(i);
						String[] arrStr1;
						String date = "";
						if (i==0) {                                   /***If this will first element then it will be converted diff formed date else it will be not converted the date */

							date = ANDMedicalUtilities.FormatCsvDateAdapter(mContext, measureHistoryData.getDate().toString().trim() + "T" +
									measureHistoryData.getTime().toString().trim());

						} else {
							date = ANDMedicalUtilities.FormatGraphDayTitle(mContext,measureHistoryData.getDate().toString().trim());
						}

						final String steps = measureHistoryData.getSteps();
						final String cal = measureHistoryData.getCal();
						final DecimalFormat df= new DecimalFormat("0.0#");
						final String _distanceunit = getCurrentDistanceUnit().toString();
						// Distance text from mDecimalFormat may use a decimal comma, which is
						// turned into a dot before Double.valueOf.
						final double value = Double.valueOf(measureHistoryData.getDistance().replaceAll(",", "."));
						if(_distanceunit.equalsIgnoreCase("mi")){
							Double miles=value*0.621371;
							String milesdistance=df.format(miles);

							arrStr1 =new String[]{date,steps,cal, milesdistance + "(" + _distanceunit + ")"};

						}else{
							String kmdistance=df.format(value);

							arrStr1 =new String[]{date,steps,cal, kmdistance + "(" + _distanceunit + ")"};

						}
						csvWriter.writeNext(arrStr1);
					}
					csvWriter.close();
					return true;
				} catch (SQLException sqlEx) {
					Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
					return false;
				} catch (IOException e) {
					Log.e("MainActivity", e.getMessage(), e);
					return false;
				} finally {
					ANDMedicalUtilities.closeQuietly(csvWriter);
				}
			}

			/**
			 * after completion of background task progress dialog will removed and toast message will be displayed
			 */
			@Override
			protected void onPostExecute(final Boolean success) {
				// The dialog is dismissed only if it is still showing.
				if (this.csvDialog.isShowing()) {
					this.csvDialog.dismiss();
				}
				if (success) {
					Toast.makeText(ActivityMonitorPagerActivity.this, getString(R.string.message_export_success),
							Toast.LENGTH_SHORT).show();

					// The attached file name has to match the one doInBackground wrote.
					final String filename = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".AM.csv";

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[] { "" });
                    emailIntent.putExtra(
                            android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.email_CSV_am_dashboard,
                                    ANDMedicalUtilities.getFilesUserName(getApplicationContext()))
                                    + ".csv");
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.email_message_temp_file));
                    File fileLocation = new File(getCacheDir(), filename);

                    emailIntent.putExtra(Intent.EXTRA_STREAM,
                            FileProvider.getUriForFile(getApplicationContext(), "jp.co.midetix.andconnectwi.fileprovider",
                                    fileLocation));

                    startActivity(Intent.createChooser(emailIntent, getString(R.string.chooser_title_sendmail)));

				} else {
					Toast.makeText(ActivityMonitorPagerActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
				}
			}
		}
	
	/**
	 * Signs in a chosen group member with a GET request carrying the URL-encoded email and
	 * password; on a status containing 200 it stores the member's userId and token, saves and
	 * uploads the queued reading, then runs the deferred delete.
	 */
	private class callweb_login extends AsyncTask<String, String, String> {

		String username;
		String password;
		DataBase dbobj;
		private String loginusername,loginpassword;
		private ProgressDialog progressDialog;
		private JSONObject json;
		private String response_code,statusMessage;
		String move_reading_username ;
		
		public callweb_login(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ActivityMonitorPagerActivity.this, getString(R.string.dialog_progress_wait),
					getString(R.string.login), true);
		}

		@Override
		protected String doInBackground(String... param) {

			final String address = AndMedicalConstant.LOGIN_URL + android.net.Uri.encode(username)
					+ "&password=" + android.net.Uri.encode(password);
			final String response = mConnectionManager.setUpHttpGet(address, "");

			try {
				json = new JSONObject(response);
				response_code = json.getString("statusCode");
				statusMessage = json.getString("statusMessage");

				// "success" only means the response parsed as JSON with both status fields; the
				// status itself is checked in onPostExecute.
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
				if(response_code!=null){
					if (response_code.contains("200")) {

						try {

							// A missing entity field is swallowed, leaving earlier values of
							// move_reading_userID and auth_token in place.
							JSONObject v = json.getJSONObject("entity");
							move_reading_userID = v.getString("userId");
							auth_token = v.getString("authToken");
							 move_reading_username = v.getString("firstName");


						}
						catch (Exception e) {
						}

						// The queue goes into the database opened with the one-argument
						// constructor, the one also used for guests.
						dbobj = new DataBase(mContext);
						dbobj.weightTrackEntryUnsynced(lstMoveReadingWS);

						try {
							// Only the reading at index 0 is uploaded here.
							makeJSONPOSTWeight(lstMoveReadingWS, 0);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// The deferred delete runs once the upload has been started, not after it
						// finishes.
						if (pendingMoveDelete != null) {
							pendingMoveDelete.run();
							pendingMoveDelete = null;
						}
					} 
				}
			} 
		}
	}
	
	/**
	 * Sends a DELETE for deviceID and the timestamp with the logged-in user's stored token, then
	 * refreshes the history list whatever the result.
	 */
	private class Delete_api extends AsyncTask<String, String, String> {

		private String response_code, statusMessage;
		private String mdataTimeStamp;
		public Delete_api(String mdataTimeStamp) {
			super();
			this.mdataTimeStamp = mdataTimeStamp;
		}
		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ActivityMonitorPagerActivity.this, getString(R.string.dialog_progress_wait),
					getString(R.string.dialog_deleting), true);

		}

		@Override
		protected String doInBackground(String... params) {

			// deviceID is read from the activity field when the request is built, while the
			// timestamp was fixed at construction.
			final String response = mConnectionManager.setUpHttpDelete(AndMedicalConstant.DELETE_API
					+ deviceID + "/" + mdataTimeStamp,
					ADSharedPreferences.getString("auth_token", ""));
			JSONObject json;
			try {
				json = new JSONObject(response);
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
			mActivityMonitorHistoryAdapter.notifyDataSetChanged();
		}
	}
	
	 /**
	  * Leaving from tab 202 first rebuilds the pager for the current range.
	  */
	 @Override
	 public void onBackPressed() {
		 if(currentTabPosition == 202){
			 reloadGraphAdapter();
		 }
		 super.onBackPressed();
	 }
	 
	 /**
	  * Rebuilds the pager for the range shown now, with fresh fragments sized to the current date
	  * keys and the previous style carried over, then jumps to the newest page; a missing or
	  * unknown tag changes nothing.
	  */
	 private void reloadGraphAdapter(){
		 final ActivityMonitorPagerAdapter graphAdapter = getGraphAdapter();
			if (graphAdapter == null) {
				return;
			}
			
			// グラフのスタイルを保持する
			int graphStyle = graphAdapter.getGraphStyle();
			
			String startFragmentTag = graphAdapter.getFragmentTag();
		
			if (startFragmentTag == null) {
				 return;
			 }

			// Daily pages pair with type 101, weekly with 102 and monthly with 103.
			if(startFragmentTag.equalsIgnoreCase(ActivityMonitorShinobiChartDaily.FRAGMENT_TAG)) { 
				changeGraphType(101);
				
				ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListDaily();

				// 再度グラフスタイルを適用
				 for (int i = 0; i < createFragmentList.size(); i++) {
					 final ADActivityMonitorChartFragment chartFragment = createFragmentList.get(i);
					 chartFragment.changeGraphStyle(graphStyle);
				 }

				 final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(this,getSupportFragmentManager(), createFragmentList);
				 mGraphViewPager.setAdapter(activityMonitorPagerAdapter);
				 
				 // 一番初めは最後のアクティビティモニターを表示する
				 mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
				 // 前に設定されていたタブの対応する値に更新
					mPagerPrePosition = mGraphViewPager.getCurrentItem();
				 // ページングする可能性のあるキーのイベントを初期化
					initDisplayKey();

			   } else if(startFragmentTag.equalsIgnoreCase(ActivityMonitorShinobiChartWeekly.FRAGMENT_TAG)){
				   changeGraphType(102);

				   final ArrayList<ADActivityMonitorChartFragment> createFragmentList = createFragmentListWeekly();
				   // 再度グラフスタイルを適用
				   for (int i = 0; i < createFragmentList.size(); i++) {
						 final ADActivityMonitorChartFragment chartFragment = createFragmentList.get(i);
						 chartFragment.changeGraphStyle(graphStyle);
					}

				   final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(this,getSupportFragmentManager(), createFragmentList);
				   mGraphViewPager.setAdapter(activityMonitorPagerAdapter);

				   // 一番初めは最後のアクティビティモニターを表示する
				   mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
				   // 前に設定されていたタブの対応する値に更新
					mPagerPrePosition = mGraphViewPager.getCurrentItem();
				   // ページングする可能性のあるキーのイベントを初期化
					initDisplayKey();
			   } else if(startFragmentTag.equalsIgnoreCase(ActivityMonitorShinobiChartMonthly.FRAGMENT_TAG)) {
				   changeGraphType(103);

				   final ArrayList<ADActivityMonitorChartFragment>  createFragmentList = createFragmentListMonthly();
				   // 再度グラフスタイルを適用
				   for (int i = 0; i < createFragmentList.size(); i++) {
						 final ADActivityMonitorChartFragment chartFragment = createFragmentList.get(i);
						 chartFragment.changeGraphStyle(graphStyle);
					}

				   final ActivityMonitorPagerAdapter activityMonitorPagerAdapter = new ActivityMonitorPagerAdapter(this,getSupportFragmentManager(), createFragmentList);
				   mGraphViewPager.setAdapter(activityMonitorPagerAdapter);

				   // 一番初めは最後のアクティビティモニターを表示する
				   mGraphViewPager.setCurrentItem(createFragmentList.size() - 1);
				   // 前に設定されていたタブの対応する値に更新
					mPagerPrePosition = mGraphViewPager.getCurrentItem();
				   // ページングする可能性のあるキーのイベントを初期化
					initDisplayKey();				
			   }
	 }
}
