/*
 * Shows thermometer readings two ways: as a pager of chart fragments, with one page per key of
 * getSelectedDataMap, and as a swipeable history list. Each share tap either emails a screenshot
 * of the chart or exports a CSV, depending on the tab. On page changes, spinner picks and data
 * refreshes, onChangeGraphView is called; it pushes that page's readings into the fragment on
 * screen and into the header value and title. A history row can be deleted (local row, server
 * DELETE, then a resync) or moved to another group member. To move a reading, the code queues it
 * in lstMoveReadingWS and opens the member dialog. callweb_login then signs that member in,
 * makeJSONPOSTWeight uploads the queued reading through uploadReadingWeightMonitor, and the
 * deferred pendingMoveDelete removes it here.
 */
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
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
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
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.midetix.andconnectwi.base.ADMeasureFragmentActivity;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;
import jp.co.midetix.andconnectwi.base.ADThermometerChartFragment;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.GroupInfoBean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADDateParser;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.utilities.ThermometerUtilites;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Names such as chartType, currentTabPosition, selectTab, changeGraphType, refreshArrows,
 * initDisplayKey, setNextDisplayKey and getSelectedDataMap are not declared here, so they come
 * from the superclass chain, which also calls the overridden on* hooks below.
 */
public class ThermometerPagerActivity extends ADMeasureFragmentActivity {

	private TextView dates;
	private Calendar mCalendar;
	private Dialog mDialog;
	private ImageView mLogoImageView;
	/**
	 * df1 and df3 are reassigned inside dataChange to "dd" and "MMM" formatters and hold the last
	 * ones created there.
	 */
	private SimpleDateFormat df3;
	private SimpleDateFormat df1;
	/**
	 * startDayOfMonth/startDay hold the month and day of the date given to dataChange;
	 * endDayOfMonth/endDay hold those of six days earlier.
	 */
	private String startDayOfMonth;
	private String startDay;
	private String endDayOfMonth;
	private String endDay;
	/**
	 * Page indicator buttons; initButton sizes them, and btnAction lights the one that matches the
	 * graph type.
	 */
	private Button _btn3;
	private Button _btn2;
	private Button _btn1;

	private TextView mGraphTypeTextView;
	private ListView mActivityMonitorHistoryListView;
	private LinearLayout mThermometerHistoryLayout;
	private DataBase mDataBase;
	private ThermometerHistoryAdapter mThermometerHistoryAdapter;

	private AndMedical_App_Global mAndMedical_App_Global;
	private Lifetrack_infobean mLifeTrackInfo;
	private ConnectionManager mConnectionManager;
	/**
	 * Readings queued for moving to another member: the move button appends to it, and
	 * callweb_login stores and uploads it after a successful sign-in.
	 */
	private ArrayList<Lifetrack_infobean> lstMoveReadingWS;
	/**
	 * Only read in uploadReadingWeightMonitor.onPostExecute, where its size decides which upload
	 * position counts as the last one.
	 */
	private ArrayList<Lifetrack_infobean> lstUnsync = new ArrayList<Lifetrack_infobean>();
	/**
	 * Beans whose upload got a JSON reply, each flagged with isSynced "yes" or "no" by the status
	 * code; written to the database once the last position reports back.
	 */
	private ArrayList<Lifetrack_infobean> lstInfoSynced = new ArrayList<Lifetrack_infobean>();
	/**
	 * Usernames of the group members other than the signed-in user; backs the move dialog, and an
	 * empty list keeps the move button hidden.
	 */
	private ArrayList<String> mUserList = new ArrayList<String>();
	private ArrayAdapter<String> adap_list_users;
	/**
	 * userId of the member signed in by callweb_login; becomes the userId field of the uploaded
	 * reading.
	 */
	private String move_reading_userID;
	private RelativeLayout rl_graph;

	/**
	 * Token returned by callweb_login for the chosen member, used by uploadReadingWeightMonitor;
	 * Delete_api reads the stored preference token instead.
	 */
	private String auth_token;
	private Context mContext;
	/**
	 * deviceID and dateTimeStamp are copied from the row being deleted or moved; dateTimeStamp
	 * forms the last path segment of the DELETE request.
	 */
	private String deviceID;
	private String dateTimeStamp;
	/**
	 * Shared by every Delete_api run: onPreExecute assigns it and onPostExecute dismisses it.
	 */
	private ProgressDialog progressDialog;

	private Spinner mSpinner;
	private ViewGroup mLeftArrowButton;
	private ViewGroup mRightArrowButton;
	private RelativeLayout mBaseLayout;
	private ViewPager mGraphViewPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mLogoImageView must be found before setUpView runs, because setUpView makes it visible
		// and attaches the share click handler to it.
		setContentView(R.layout.main_thermometer);
		
		// Receiver registered here for the thermometer data update action; onDestroy unregisters
		// it.
		IntentFilter _intentFilter = new IntentFilter("com.andmedical.action_tm_data_update");
		registMeasureDataRefreshReceiver(_intentFilter);
		
		TextView _name = (TextView) findViewById(R.id.name_);
		_name.setText(R.string.thermometer_title);

		mLogoImageView = (ImageView) findViewById(R.id.logo);
		
		mContext = this;
		
		mGraphTypeTextView = (TextView) findViewById(R.id.tv_graph_type);
		mAndMedical_App_Global = (AndMedical_App_Global) getApplicationContext();
		mActivityMonitorHistoryListView = (ListView) findViewById(R.id.listview_activity_monitor_history);
		
		rl_graph = (RelativeLayout) findViewById(R.id.rl_graph);
		
		mThermometerHistoryLayout = (LinearLayout) findViewById(R.id.ll_thermometer_history);
		// A tap anywhere on the history layout switches to tab 202, the tab the spinner handler
		// calls list display.
		mThermometerHistoryLayout.setOnTouchListener(new OnSwipeTouchListener(mContext) {
			
			@Override
			public void onTap() {
				selectTab(202);
			}
		});
		
		/**
		 *	for swup date left and right change
		 */
		LinearLayout _llDate=(LinearLayout)findViewById(R.id.display_datetime_area);
		// Horizontal swipes on the date area page the chart through mOnSwipeTouchListener, the
		// same way the arrow buttons do.
		_llDate.setOnTouchListener(mOnSwipeTouchListener);
		
		mBaseLayout = (RelativeLayout) findViewById(R.id.main_rl);
		
		mConnectionManager = new ConnectionManager();
		
		
		// A "Guest" login opens the default database; any other login opens a database keyed by
		// the username.
		if(ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
			mDataBase = new DataBase(getApplicationContext());
		} else {
			mDataBase = new DataBase(getApplicationContext(), ADSharedPreferences.getString("login_username", ""));
		}

		lstMoveReadingWS = new ArrayList<Lifetrack_infobean>();
		mLifeTrackInfo = new Lifetrack_infobean();

		
		// setUpView creates the pager and its adapter; selectedLatestData needs them to hand the
		// last page's readings to a fragment.
		setUpView();
	
		
		selectedLatestData();

		/**
		 * for move reading data
		 */
		Lstgroupdata = new ArrayList<GroupInfoBean>();

		GroupName = ADSharedPreferences.getString("groupName", "");
		login_email = ADSharedPreferences.getString("login_email", "");
		// Group members live in a separate "Allaccount.db" database, looked up by the stored group
		// name.
		dbhandlerobj = new DataBase(this, "Allaccount.db");
		Lstgroupdata = dbhandlerobj.getUserbyGroup(GroupName);

		// Drops the signed-in user's own entry so the dialog offers only other members.
		if (Lstgroupdata.size() != 0) {

			for (int i = 0; i < Lstgroupdata.size(); i++) {

				if (Lstgroupdata.get(i).getEmail().equalsIgnoreCase(login_email))
					Lstgroupdata.remove(i);
			}

		}

		// mUserList is filled after that removal, so dialog position N is the same member as
		// Lstgroupdata index N, and the click handler depends on that.
		for (GroupInfoBean item : Lstgroupdata) {
			UserName = item.getUsername();
			mUserList.add(UserName);
		}

		// Built once and reused: each move button press calls mDialog.show() on this same dialog.
		mDialog = new Dialog(ThermometerPagerActivity.this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mDialog.setContentView(R.layout.list_users_history);
		ListView list = (ListView) mDialog.findViewById(R.id.list_users_history);

		adap_list_users = new ArrayAdapter<String>(this, R.layout.cutom_list_historymange, R.id.tvCustomList, mUserList);
		list.setAdapter(adap_list_users);

		// Picking a member signs in with that member's stored email and password; any pending move
		// finishes in callweb_login.onPostExecute.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String username = Lstgroupdata.get(position).getEmail();
				String password = Lstgroupdata.get(position).getPassword();
				Log.v("List_Username", username);
				new callweb_login(username, password).execute("");

				mDialog.dismiss();

			}
		});

		// Replaces the adapter setUpView created with fresh weekly fragments, each set to graph
		// style 102, and shows the last page, the same index selectedLatestData used.
		changeGraphType(102);
		ArrayList<ADThermometerChartFragment> _fragments = createFragmentListWeekly();
		
		for (int i = 0; i < _fragments.size(); i++) {
			_fragments.get(i).changeGraphStyle(102);
		}
		ThermometerPagerAdapter _adapter = new ThermometerPagerAdapter(this, getSupportFragmentManager(), _fragments);
		mGraphViewPager.setAdapter(_adapter);
		mGraphViewPager.setCurrentItem(_fragments.size() - 1);
		// Remembering the start page lets onPageSelected tell whether the next page change moved
		// forward or backward.
		mPagerPrePosition = mGraphViewPager.getCurrentItem();
		initDisplayKey();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Arrow visibility is recomputed on every resume, since the data may have changed while
		// the activity was hidden.
		refreshArrows();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		unregistMeasureDataRefreshReceive();
		
	}
	
	@Override
	protected void onChangeLeftArrowVisible(int visible) {
		// The null checks let these hooks run before setUpView has looked up the views.
		if(null != mLeftArrowButton)
			mLeftArrowButton.setVisibility(visible);
	}
	
	@Override
	protected void onChangeRightArrowVisible(int visible) {
		if(null != mRightArrowButton)
			mRightArrowButton.setVisibility(visible);
	}

	@Override
	protected void onChangeGraphViewVisible(int visible) {
		if(null != rl_graph)
		rl_graph.setVisibility(visible);
	}

	@Override
	protected void onChangeListViewVisible(int visible) {
		if(null != mThermometerHistoryLayout) {
			mThermometerHistoryLayout.setVisibility(visible);
		}
	}


	/**
	 * 101, 102 and 103 choose the hours, weeks and days axis labels; the page indicator is then
	 * updated from the chartType field rather than from the type argument.
	 */
	@Override
	protected void onChangeGraphType(int type) {

		if (type == 101) {
			mGraphTypeTextView.setText(getResources().getString(R.string.graph_x_value_hours));
		}

		if (type == 102) {
			mGraphTypeTextView.setText(getResources().getString(R.string.graph_x_value_weeks));
		} else if (type == 103) {
			mGraphTypeTextView.setText(getResources().getString(R.string.graph_x_value_days));
		}
		btnAction(chartType);
	}
	
	@Override
	protected void onRequestDisplayErrorValue() {
		// An empty date clears both title lines, and a null bean shows the value_error string
		// while still setting the unit label.
		setGraphTitleDate("","");
		setValue(null);
	}
	
	@Override
	protected void onRequestRefreshListView() {
		// Each refresh builds a new adapter, which takes a sorted copy of the current measure
		// list, so rows never share a list with the data manager.
		mThermometerHistoryAdapter = new ThermometerHistoryAdapter(getMeasureDataList());
		mActivityMonitorHistoryListView.setAdapter(mThermometerHistoryAdapter);
	}
	
	/**
	 * Hands the page's readings to the fragment on the current page, then shows the last element
	 * of mapValue in the header. With three readings the loop ends on index 2; a null or empty
	 * list leaves the header as it was.
	 */
	@Override
	protected void onChangeGraphView(ArrayList<Lifetrack_infobean> mapValue,
			Lifetrack_infobean checkDate) {
		Log.d("ThermometerActivity", "onChangeGraphView");
			

	
			ThermometerPagerAdapter _adapter = getGraphAdapter();
			if(null != _adapter) {
				Log.d("Sim","the onChangeGraphView for thermometer");
				
				ADThermometerChartFragment _selectFragment =(ADThermometerChartFragment) _adapter.getItem(mGraphViewPager.getCurrentItem());
				if(null != _selectFragment) {
					Log.d("Sim","enter case of fragment not null");
					_selectFragment.changeGraphDatas(mapValue, checkDate);
				}
			}
			Lifetrack_infobean _value = (null != mapValue && !mapValue.isEmpty()) ? mapValue.get(0) : null;
			for (int i = 0; null != mapValue && i < mapValue.size(); i++) {
				_value = mapValue.get(i);
			}
			if (null != _value) {

				setDisplayValue(_value);
			}
			refreshArrows();
			
	}
	
	/**
	 * A page count that no longer matches the number of data keys means readings were added or
	 * removed, so the pager is rebuilt with the same fragment kind before the current chart is
	 * redrawn.
	 */
	@Override
	protected void onRequestRefreshGraphView() {
		if(null != getGraphAdapter() && getGraphAdapter().getCount() != getSelectedDataMap().size()) {
			reloadGraphAdapter();
		}
		ThermometerPagerAdapter _adapter = getGraphAdapter();
		if(null != _adapter) {
			ADThermometerChartFragment _selectFragment = (ADThermometerChartFragment)_adapter.getItem(mGraphViewPager.getCurrentItem());
			if(null != _selectFragment) {
				_selectFragment.refreshChart();
			}
		}
		refreshArrows();
	}
	
	/**
	 *
	 * Measure Datalistを返す。
	 *
	 * @return Measure Data一覧
	 */
	@Override
	protected ArrayList<Lifetrack_infobean> getMeasureDataList() {
		// The list lives in the application-wide measure data manager; the share button and the
		// CSV export read it from there as well.
		return ((AndMedical_App_Global) this.getApplication()).getMeasuDataManager().getTmDataList();
	}
	
	/**
	 * Returns null until setUpView has set an adapter on the pager, so every caller checks for
	 * null.
	 */
	private ThermometerPagerAdapter getGraphAdapter() {
		if(null != mGraphViewPager && null != mGraphViewPager.getAdapter()) {
			ThermometerPagerAdapter _adapter = (ThermometerPagerAdapter)mGraphViewPager.getAdapter();
			return _adapter;
		}
		return null;
	}
	
	/**
	 * 画面に反映する項目を設定する。
	 *
	 * @param  _info	表示する計測データ
	 */
	@Override
	protected void setDisplayValue(Lifetrack_infobean _info) {
		// A null bean or an empty date both take the error path, which blanks the titles and shows
		// value_error.
		if (null == _info) {
			onRequestDisplayErrorValue();
			return;
		}
		final String _date = _info.getDate();
		final String _time = _info.getTime();
		if (null == _date || _date.isEmpty()) {
			onRequestDisplayErrorValue();
			return;
		}
		
		
		setGraphTitleDate(_date, _time);
		setValue(_info);
	}

	/**
	 * The number format comes from the reading's thermometer name, and the value is converted to
	 * the current unit before it is formatted; the unit label is set on both paths.
	 */
	private void setValue(final Lifetrack_infobean _info) {

		TextView _tvValue = (TextView) findViewById(R.id.tv_thermometer_value);
		TextView _tvUnit = (TextView) findViewById(R.id.tv_thermometer_unit);
		if (null == _info) {
			String _errorValue = getResources().getString(R.string.value_error);
			_tvValue.setText(_errorValue);
		} else {

			DecimalFormat _df = ThermometerUtilites.getDegreeUnitFromThermometerName(_info);

			float _convertValue = ThermometerUtilites.convertValueFromDegreeUnit(_info);
			Log.d("SN", "setValue " + _convertValue);
			_tvValue.setText(_df.format(_convertValue));
		}
		// 単位を表示。
		_tvUnit.setText(ThermometerUtilites.getCurrentUnit(this));

	}

	/**
	 * The title format follows chartType (day, week or month formatter). Any other chartType
	 * leaves the title empty while still writing the subtitle.
	 */
	private void setGraphTitleDate(final String _date, final String _time) {
		String _graphTitle = "";
		TextView _tvGraphTitle = (TextView) findViewById(R.id.tv_graph_title);
		TextView _tvGraphSubTitle = (TextView) findViewById(R.id.tv_data_date_title);
		if (null == _date || _date.isEmpty()) {
			_tvGraphTitle.setText("");
			_tvGraphSubTitle.setText("");
		} else {

			if (chartType == 101) {
				_graphTitle = ANDMedicalUtilities.FormatGraphDayTitle(mContext, _date);

			} else if (chartType == 102) {
				_graphTitle = ANDMedicalUtilities.FormatGraphWeekTitle(mContext, _date);
			} else if (chartType == 103) {
				_graphTitle = ANDMedicalUtilities.FormatGraphMonthTitle(_date);
			}
			_tvGraphTitle.setText((null != _graphTitle ? _graphTitle : ""));

			String _subTitleDate = generateGraphSubTitle(_date, _time);
			_tvGraphSubTitle.setText(_subTitleDate);

		}

	}

	/**
	 * グラフタイトルに表示する日付を生成する。
	 * 
	 * @param outputDate
	 *            計測日
	 * @param outputTime
	 *            計測時間
	 * @return 生成した文字列
	 */
	private String generateGraphSubTitle(final String outputDate, final String outputTime) {

		// Joins the parts into "yyyy-MM-dd'T'HH:mm", matching the pattern below. If parsing fails,
		// date stays null and that null is handed to ADDateParser.
		final String dateTime = outputDate + "T" + outputTime;
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
		Date date = null;
		String dateStr = "";
		try {
			date = sf.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Types 101 and 102 show date and time, 103 shows only the date, and any other type
		// returns an empty string.
		if (chartType == 101) {
			dateStr = ADDateParser.parseMediumDate(mContext, date) + " "
					+ ADDateParser.parseTime(mContext, date);
		} else if (chartType == 102) {
			dateStr = ADDateParser.parseMediumDate(mContext, date) + " "
					+ ADDateParser.parseTime(mContext, date);
		} else if (chartType == 103) {
			dateStr = ADDateParser.parseMediumDate(mContext, date);
		}

		return dateStr;
	}

	/**
	 * Bitmap をファイルに保存し、メールで送信する。
	 */

	public void saveBitmap(final Bitmap bitmap) {

		// The PNG is written at quality 100 to the app cache as "<user>.TH.png", which is the path
		// sendMail shares; an exception is logged and no mail is sent.
		String _userName = ANDMedicalUtilities.getFilesUserName(getApplicationContext());
		String fileName = _userName + ".TH.png";
		File rFile = new File(this.getCacheDir(), fileName);

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(rFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			sendMail(fileName);
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}

	}

	/**
	 * グラフを画像データ化してメール添付
	 */
	public void sendMail(String fileName) {

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				getString(R.string.email_screenshot_tm_dashboard, ANDMedicalUtilities
						.getFilesUserName(getApplicationContext())) + ".png");
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_message_temp_file));
		intent.setType("image/png");
		String _emailSubject = ANDMedicalUtilities.getFilesUserName(getApplicationContext());
		String fileName1 = _emailSubject + ".TH.png";
		File imagePath = new File(this.getCacheDir(), fileName1);
		Uri uri = FileProvider.getUriForFile(this, "jp.co.midetix.andconnectwi.fileprovider", imagePath);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		startActivity((Intent.createChooser(intent, getString(R.string.chooser_title_sendmail))));

	}

	// ////////////// ////////////// ////////////// ////////////// //////////////
	/** 画面構築ロジック */
	private void setUpView() {
		

		ArrayList<ADThermometerChartFragment> _fragments = createFragmentListWeekly();
		
		this.mGraphViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The page listener is attached before the adapter, so onPageSelected also sees the first
		// setCurrentItem.
		mGraphViewPager.setOnPageChangeListener(this.mOnPageChangeDataListener);
		ThermometerPagerAdapter _adapter = new ThermometerPagerAdapter(this, getSupportFragmentManager(), _fragments);
		mGraphViewPager.setAdapter(_adapter);
		mGraphViewPager.setCurrentItem(_fragments.size() - 1);
		mPagerPrePosition = mGraphViewPager.getCurrentItem();

		// ----- Button -----
		initButton();
		// ----- Share btn -----//

		mLogoImageView.setVisibility(View.VISIBLE);
		mLogoImageView.setBackgroundResource(R.drawable.share_xxhdpi);
		mLogoImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				ArrayList<Lifetrack_infobean> lstmmInfo = ((AndMedical_App_Global) ThermometerPagerActivity.this.getApplication())
						.getMeasuDataManager().getTmDataList();

				// Sharing does nothing when there are no readings. On tab 201 it sends a chart
				// screenshot; on any other tab it exports the CSV.
				if (null != lstmmInfo && lstmmInfo.size() > 0) {
				// Present Email Composition
					if(currentTabPosition == 201) {
						ThermometerPagerAdapter _adapter = getGraphAdapter();
						if(null == _adapter) {
							return;
						}
						final ADThermometerChartFragment _selectFragment =(ADThermometerChartFragment) _adapter.getItem(mGraphViewPager.getCurrentItem());
						if(null != _selectFragment) {
							// The chart draws its own bitmap: the pager is hidden and the snapshot
							// is shown in an ImageView so that the whole-window capture below
							// includes the chart image.
							_selectFragment.takeSnapshot(new ShinobiChart.OnSnapshotDoneListener() {
								
								@Override
								public void onSnapshotDone(Bitmap shinobiBitmap) {
									mGraphViewPager.setVisibility(View.GONE);
									
									ImageView _snapshotImageView =(ImageView) findViewById(R.id.snapshot_imageview);
									_snapshotImageView.setVisibility(View.VISIBLE);
									_snapshotImageView.setImageBitmap(shinobiBitmap);
									
									Handler _handler = new Handler(getMainLooper());
									// Posting to the main looper gives the visibility change a
									// chance to lay out first; the drawing cache is then captured,
									// saved and mailed, and the pager is restored.
									_handler.post(new Runnable() {
										@Override
										public void run() {
											View rootView = mBaseLayout.getRootView();
											rootView.setDrawingCacheEnabled(true);
											Bitmap screenshot = Bitmap.createBitmap( rootView.getDrawingCache() );
											saveBitmap(screenshot);
											rootView.setDrawingCacheEnabled(false);
											
											mGraphViewPager.setVisibility(View.VISIBLE);
											
											ImageView _snapshotImageView =(ImageView) findViewById(R.id.snapshot_imageview);
											_snapshotImageView.setVisibility(View.GONE);
										}
									});
									
								}
							});
						}
					} else {
						new ExportDatabaseCSVTask().execute();
				}
				} 
			}
		});
		
		
		
		
		// ----- Spinner -----
		mSpinner = (Spinner) findViewById(R.id.date_range_change_spinner);
		
		// Positions 0 and 1 of the string array switch between weekly and monthly pages; position
		// 2 and above lead to the list tab, as the listener below handles.
		ArrayAdapter<String> _adapter1 = new ArrayAdapter<String>(this, R.layout.and_spinner_item);
		_adapter1.setDropDownViewResource(R.layout.and_spinner_list_item);
		_adapter1.addAll(Arrays.asList(getResources().getStringArray(R.array.date_range_change_am_title_array)));
		mSpinner.setAdapter(_adapter1);
		// The initial selection is made before the listener is attached.
		mSpinner.setSelection(0, false);
		mSpinner.setOnItemSelectedListener(mSpinnerSelectItemListener);
	
		
		// ----- Left/Right Arrow -----
		getGraphAdapter().getFragmentTag();
		// Arrows step one page at a time; their visibility is handled through
		// onChangeLeftArrowVisible and onChangeRightArrowVisible.
		mLeftArrowButton = (ViewGroup) findViewById(R.id.left_arrow_layout);
		mRightArrowButton = (ViewGroup) findViewById(R.id.right_arrow_layout);
		mLeftArrowButton.setOnClickListener(mOnLeftMovePageListener);
		mRightArrowButton.setOnClickListener(mOnRightMovePageListener);
	}
	
	/**
	 * Makes one fragment per key in the selected data map, each reporting value picks to
	 * onChangeValueListener; an empty map gives an empty list. The weekly and monthly variants
	 * below differ only in the fragment class.
	 */
	private ArrayList<ADThermometerChartFragment>createFragmentListDaily() {
		final int _dataCount = getSelectedDataMap().size();
		ArrayList<ADThermometerChartFragment>_fragments =new ArrayList<ADThermometerChartFragment>(0);
		for(int i=0; i< _dataCount; i++) {
			ThermometerShinobiChartDaily _f = ThermometerShinobiChartDaily.newInstance();
			_f.setOnChangeValueListener(this.onChangeValueListener);
			_fragments.add(_f);
		}
		return _fragments;
	}
	
	private ArrayList<ADThermometerChartFragment>createFragmentListWeekly() {
		final int _dataCount = getSelectedDataMap().size();
		ArrayList<ADThermometerChartFragment>_fragments =new ArrayList<ADThermometerChartFragment>(0);
		for(int i=0; i< _dataCount; i++) {
			ThermometerShinobiChartWeekly _f = ThermometerShinobiChartWeekly.newInstance();
			_f.setOnChangeValueListener(this.onChangeValueListener);
			_fragments.add(_f);
		}
		return _fragments;
	}
	
	private ArrayList<ADThermometerChartFragment>createFragmentListMonthly() {
		final int _dataCount = getSelectedDataMap().size();
		ArrayList<ADThermometerChartFragment>_fragments =new ArrayList<ADThermometerChartFragment>(0);
		for(int i=0; i< _dataCount; i++) {
			ThermometerShinobiChartMonthly _f = ThermometerShinobiChartMonthly.newInstance();
			_f.setOnChangeValueListener(this.onChangeValueListener);
			_fragments.add(_f);
		}
		return _fragments;
	}

	/**
	 * Returns the fragment for the pager's current index, or null when there is no adapter.
	 */
	private ADThermometerChartFragment getCurrentFragment() {
		ThermometerPagerAdapter _adapter = getGraphAdapter();
		if(null != _adapter) {
			ADThermometerChartFragment _selectFragment =(ADThermometerChartFragment) _adapter.getItem(mGraphViewPager.getCurrentItem());
			if(null != _selectFragment) {
				return _selectFragment;
			}
		}
		return null;
	}
	
	
	/**
	 * Looks the spinner up again by id rather than using mSpinner; the animation flag is passed
	 * straight through.
	 */
	private void changeSpinnerItem(int postion, boolean animation) {
		final Spinner _spinner =(Spinner)findViewById(R.id.date_range_change_spinner);
		if(null == _spinner) {
			return;
		}
		_spinner.setSelection(postion, animation);
	}

	/**
	 * Rebuilds the pager with fragments of the same kind, matched by the old adapter's fragment
	 * tag, and keeps the old graph style, then jumps to the last page. An unknown or null tag
	 * leaves the pager unchanged.
	 */
	private void reloadGraphAdapter() {
		ThermometerPagerAdapter _prevAdapter = getGraphAdapter();
		if(null == _prevAdapter) {
			return;
		}
		
		final int _prevGraphStyle = _prevAdapter.getGraphStyle();
		
		final String _prevTag = _prevAdapter.getFragmentTag();
		if(null == _prevTag) {
			return;
		}
		if(_prevTag.equalsIgnoreCase(ThermometerShinobiChartDaily.FRAGMENT_TAG)) {
			changeGraphType(101);
			ArrayList<ADThermometerChartFragment> _fragments = createFragmentListDaily();
			for (int i = 0; i < _fragments.size(); i++) {
				_fragments.get(i).changeGraphStyle(_prevGraphStyle);
			}
			ThermometerPagerAdapter _adapter = new ThermometerPagerAdapter(this, getSupportFragmentManager(), _fragments);
			mGraphViewPager.setAdapter(_adapter);
			mGraphViewPager.setCurrentItem(_fragments.size() - 1);
			mPagerPrePosition = mGraphViewPager.getCurrentItem();
			initDisplayKey();
			
		} else if (_prevTag.equalsIgnoreCase(ThermometerShinobiChartWeekly.FRAGMENT_TAG)) {
			changeGraphType(102);
			ArrayList<ADThermometerChartFragment> _fragments = createFragmentListWeekly();
			for (int i = 0; i < _fragments.size(); i++) {
				_fragments.get(i).changeGraphStyle(_prevGraphStyle);
			}
			ThermometerPagerAdapter _adapter = new ThermometerPagerAdapter(this, getSupportFragmentManager(), _fragments);
			mGraphViewPager.setAdapter(_adapter);
			mGraphViewPager.setCurrentItem(_fragments.size() - 1);
			mPagerPrePosition = mGraphViewPager.getCurrentItem();
			initDisplayKey();
			
			
			
		} else if (_prevTag.equalsIgnoreCase(ThermometerShinobiChartMonthly.FRAGMENT_TAG)) {
			changeGraphType(103);
			ArrayList<ADThermometerChartFragment> _fragments = createFragmentListMonthly();
			for (int i = 0; i < _fragments.size(); i++) {
				_fragments.get(i).changeGraphStyle(_prevGraphStyle);
			}
			ThermometerPagerAdapter _adapter = new ThermometerPagerAdapter(this, getSupportFragmentManager(), _fragments);
			mGraphViewPager.setAdapter(_adapter);
			mGraphViewPager.setCurrentItem(_fragments.size() - 1);
			mPagerPrePosition = mGraphViewPager.getCurrentItem();
			initDisplayKey();
			
		}
		

	}
	
	/**
	 * Steps back one page unless already on page 0.
	 */
	private final View.OnClickListener mOnLeftMovePageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(null != mGraphViewPager) {
				final int preIndex = mGraphViewPager.getCurrentItem();
				
				Log.d("Sim","enter case of mOnLeftMovePageListener ");
				
				if(preIndex > 0) {
					final int nextIndex = preIndex - 1;
					mGraphViewPager.setCurrentItem(nextIndex);
				}
			}
		}
	};
	private final View.OnClickListener mOnRightMovePageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if(null != mGraphViewPager) {
				final int preIndex = mGraphViewPager.getCurrentItem();
				// Steps forward while the current index is below the adapter count.
				if(preIndex < (getGraphAdapter().getCount())) {
					final int nextIndex = preIndex + 1;
					mGraphViewPager.setCurrentItem(nextIndex);
				}
			}
		}
	};
	
	/**
	 * Fragments call this when a reading is picked in the chart, so the header follows the
	 * selection.
	 */
	private final ADMeasureGraphFragment.OnChangeValueListener onChangeValueListener = new ADMeasureGraphFragment.OnChangeValueListener() {
		
		@Override
		public void onChangeValue(Lifetrack_infobean newValue) {
			setDisplayValue(newValue);
		}
	};
	
	/**
	 * MIN_VALUE makes the first page selection count as a forward move.
	 */
	private int mPagerPrePosition = Integer.MIN_VALUE;
	
	/**
	 * Switches the fragment's value listener off while dragging and back on while settling, so
	 * chart picks during a swipe do not reach the header.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeDataListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			if(state == ViewPager.SCROLL_STATE_DRAGGING) {
				ADThermometerChartFragment _fragment = getCurrentFragment();
				if(null != _fragment) {
					_fragment.setOnChangeValueListener(null);
				}
			} else if(state==ViewPager.SCROLL_STATE_SETTLING){
				ADThermometerChartFragment _fragment = getCurrentFragment();
				if(null != _fragment) {
					_fragment.setOnChangeValueListener(onChangeValueListener);
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			return;
		}
		
		
				
		@Override
		public void onPageSelected(int position) {
			if(null == getGraphAdapter()) {
				return;
			}
			Log.d("SN","prePosition "+ mPagerPrePosition+ ", position "+ position);
			
			// A move from page 4 to 5 passes false to setNextDisplayKey, and a move from 5 back to
			// 4 passes true.
			if(mPagerPrePosition < position ) {
				setNextDisplayKey(false);
			} else {
				setNextDisplayKey(true);
			}

			ADThermometerChartFragment _fragment = getCurrentFragment();
			if(null != _fragment) {
				_fragment.setOnChangeValueListener(onChangeValueListener);
			}
			ArrayList<Lifetrack_infobean> _chkDate = null;
			// The readings for the new page are found by its index in the sorted keys of the
			// selected data map.
			_chkDate = (ArrayList<Lifetrack_infobean>) getMapValueWithIndex(getSelectedDataMap(), position);
			Log.d("Sim","calling the onchangegraphview from page selected");
			onChangeGraphView(_chkDate, null);
			mPagerPrePosition = position;
			
		}
	};
	
	/**
	 * When set, the next spinner callback is swallowed once and the flag is cleared.
	 */
	private boolean isSpinnerCancel = false;
	private AdapterView.OnItemSelectedListener mSpinnerSelectItemListener = new AdapterView.OnItemSelectedListener() {
		
		// Last position that actually changed the chart, restored when a list entry is picked.
		private int preSelectPosition = 0;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(isSpinnerCancel) {
				isSpinnerCancel = false;
				return;
			}
			
			final int _SPINNER_AM_POS_LIST_POS = 2;
			// リスト表示が選ばれたときはリストタブに切り替え、選択を元に戻す
			if(position >=_SPINNER_AM_POS_LIST_POS) {
				selectTab(202);
				// Resetting the spinner fires this listener again with the earlier position, and
				// that call rebuilds nothing when the pager already holds that kind of fragment.
				changeSpinnerItem(this.preSelectPosition, true);
				return;
			}
			
			this.preSelectPosition = position;
			
			ThermometerPagerAdapter _prevAdapter = getGraphAdapter();
			if(null == _prevAdapter) {
				return;
			}
			
			final String _prevTag = _prevAdapter.getFragmentTag();
			if(null == _prevTag) {
				return;
			}
			
			final int _prevGraphStyle = _prevAdapter.getGraphStyle();
			
			// Position 0 rebuilds with weekly fragments only when the pager is not already weekly,
			// and position 1 does the same for monthly; picking the kind already shown does
			// nothing. The old graph style is carried over.
			if(!_prevTag.equalsIgnoreCase(ThermometerShinobiChartWeekly.FRAGMENT_TAG)
					&& position == 0) {
				changeGraphType(102);
				
				
				ArrayList<ADThermometerChartFragment> _fragments = createFragmentListWeekly();
				for (int i = 0; i < _fragments.size(); i++) {
					_fragments.get(i).changeGraphStyle(_prevGraphStyle);
				}
				ThermometerPagerAdapter _adapter = new ThermometerPagerAdapter(ThermometerPagerActivity.this, getSupportFragmentManager(), _fragments);
				mGraphViewPager.setAdapter(_adapter);
				mGraphViewPager.setCurrentItem(_fragments.size() - 1);
				
				mPagerPrePosition = mGraphViewPager.getCurrentItem();
				
			
				initDisplayKey();
				
				ArrayList<Lifetrack_infobean> _chkDate = null;
				// After a rebuild the last key's readings are pushed straight away, so the header
				// matches the page now on screen.
				_chkDate = (ArrayList<Lifetrack_infobean>) getMapValueWithIndex(getSelectedDataMap(), getSelectedDataMap().size()-1);
				onChangeGraphView(_chkDate, null);
				
				
			} else if(!_prevTag.equalsIgnoreCase(ThermometerShinobiChartMonthly.FRAGMENT_TAG)
					&& position ==1){
				changeGraphType(103);
				ArrayList<ADThermometerChartFragment> _fragments = createFragmentListMonthly();
				for (int i = 0; i < _fragments.size(); i++) {
					_fragments.get(i).changeGraphStyle(_prevGraphStyle);
				}
				ThermometerPagerAdapter _adapter = new ThermometerPagerAdapter(ThermometerPagerActivity.this, getSupportFragmentManager(), _fragments);
				mGraphViewPager.setAdapter(_adapter);
				mGraphViewPager.setCurrentItem(_fragments.size() - 1);
				mPagerPrePosition = mGraphViewPager.getCurrentItem();
				initDisplayKey();
				
				
				ArrayList<Lifetrack_infobean> _chkDate = null;
				_chkDate = (ArrayList<Lifetrack_infobean>) getMapValueWithIndex(getSelectedDataMap(), getSelectedDataMap().size()-1);
				onChangeGraphView(_chkDate, null);
				
				
				
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			return;
		}
	};

	private OnSwipeTouchListener mOnSwipeTouchListener = new OnSwipeTouchListener(this) {
		
		// A non-null lock means this gesture has already paged once; onUp clears it, so each swipe
		// moves at most one page.
		private Object lock = null;
		@Override
		public void onSwipeRight() {
			// A right swipe goes to the previous page and a left swipe to the next one, reusing
			// the arrow handlers.
			if(null == lock) {
				lock = new Object();
				mOnLeftMovePageListener.onClick(new View(ThermometerPagerActivity.this));
			}
		}
		
		@Override
		public void onSwipeLeft() {
			if(null == lock) {
				lock = new Object();
				mOnRightMovePageListener.onClick(new View(ThermometerPagerActivity.this));
			}
		}
		
		@Override
		public void onUp() {
			if(null!= lock) {
				lock = null;
			}
		}
	};
	
	
	/**
	 * Lights _btn1 for type 102 and _btn2 for type 103; _btn3 is left as initButton set it.
	 */
	private void btnAction(final int graphType) {

		setButtonPageControllerEnable(_btn1, graphType == 102);
		setButtonPageControllerEnable(_btn2, graphType == 103);
	}

	/**
	 * Sends a DELETE for one temperature reading, identified by its timestamp, using the stored
	 * auth token. The result string is "success" when the reply parses as JSON and "null"
	 * otherwise, and onPostExecute does not branch on it.
	 */
	private class Delete_api extends AsyncTask<String, String, String> {

		private String response_code;
		private String statusMessage;
		private String mdataTimeStamp;

		public Delete_api(String dataTimeStamp) {
			this.mdataTimeStamp = dataTimeStamp;
		}

		@Override
		protected void onPreExecute() {

			progressDialog = ProgressDialog.show(ThermometerPagerActivity.this, getString(R.string.dialog_progress_wait),
					getString(R.string.dialog_deleting), true);
		}

		@Override
		protected String doInBackground(String... modelName) {
			JSONObject jsonobject;

			String response = mConnectionManager.setUpHttpDelete(AndMedicalConstant.DELETE_API_V1 + "temperature/" + mdataTimeStamp,
					ADSharedPreferences.getString("auth_token", ""));

			try {
				jsonobject = new JSONObject(response);
				response_code = jsonobject.getString("statusCode");
				statusMessage = jsonobject.getString("statusMessage");

				return "success";

			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return "null";
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			progressDialog.dismiss();

			// Redraws the history list once the server call returns, whatever its result.
			mThermometerHistoryAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Binds a date-sorted copy of the measure list and publishes that same copy as historyDataList
	 * for the move handler. Swiping a row reveals its delete and move buttons, and
	 * showDeleteButtonIndex records which row is open.
	 */
	public class ThermometerHistoryAdapter extends BaseAdapter {

		/**
		 * -1 means no row currently shows its buttons.
		 */
		private static final int DELETE_BUTTON_INDEX_NONE = -1;
		private int showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
		
		ArrayList<Lifetrack_infobean> mThermometerDataList;
		int _position;

		public ThermometerHistoryAdapter(ArrayList<Lifetrack_infobean> list) {

			this.mThermometerDataList = new ArrayList<Lifetrack_infobean>(list);
			// The copy is sorted in place, so the manager's list order is left as it was.
			MeasuDataManager.sortDate(mThermometerDataList, false);
			historyDataList = mThermometerDataList;

			
		}

		@Override
		public int getCount() {
			return mThermometerDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Lifetrack_infobean _tempInfo = mThermometerDataList.get(position);
			// Recycled row views are reused; only a missing convertView is inflated.
			LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (v == null) {
				v = vi.inflate(R.layout.list_thermometer_history, null);
			}
			TextView _tvDate = (TextView) v.findViewById(R.id.tv_date);
			TextView _tvValue = (TextView) v.findViewById(R.id.tv_temperature);
			TextView _tvUnit = (TextView) v.findViewById(R.id.tv_unit);
			
			
			
			final Button btn_delete = (Button) v.findViewById(R.id.btn_delete);
			 final Button btn_move_reading = (Button) v.findViewById(R.id.btn_move);

			_tvDate.setText(ANDMedicalUtilities.FormatDispdateAdapter(mContext, _tempInfo.getDate().toString().trim() + "T" +
					_tempInfo.getTime().toString().trim()));

			LinearLayout _llLayout = (LinearLayout) v.findViewById(R.id.ll_History);

			DecimalFormat _df = ThermometerUtilites.getDegreeUnitFromThermometerName(_tempInfo);
			// A value is shown only when a number format exists and checkErrData accepts the
			// reading; otherwise value_error is shown.
			if (null != _df && ThermometerUtilites.checkErrData(_tempInfo)) {
				double _dbNum = ThermometerUtilites.convertValueFromDegreeUnit(_tempInfo);
				_tvValue.setText(_df.format(_dbNum));

				// Rows at or above 99.5 in °F, or 37.5 in any other unit, turn red. The two limits
				// are the same temperature, since 37.5 × 9/5 + 32 = 99.5.
				if (_dbNum >= ("°F".equals(ThermometerUtilites.getCurrentUnit(ThermometerPagerActivity.this)) ? 99.5 : 37.5)) {
					_tvDate.setTextColor(getResources().getColor(R.color.solid_red));
					_tvValue.setTextColor(getResources().getColor(R.color.solid_red));
					_tvUnit.setTextColor(getResources().getColor(R.color.solid_red));
				} else {
					_tvDate.setTextColor(getResources().getColor(R.color.black));
					_tvValue.setTextColor(getResources().getColor(R.color.black));
					_tvUnit.setTextColor(getResources().getColor(R.color.black));
				}
			} else {
				_tvValue.setText(getResources().getString(R.string.value_error));
			}

			_tvUnit.setText(ThermometerUtilites.getCurrentUnit(ThermometerPagerActivity.this));

			btn_delete.setTag(position);
			_position = position;

			// Even positions get light gray and odd positions white, giving alternating stripes.
			if (position % 2 == 0) {
				v.setBackgroundResource(R.color.lightgray);
			} else {
				v.setBackgroundResource(R.color.white);
			}

			// Each button carries its row position as a tag, so its handler reads the index from
			// the view it was clicked on.
			btn_delete.setTag(position);
			btn_move_reading.setTag(position);
			btn_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Before anything is removed, the revealed-row marker is reset and the list,
					// its size and the index are checked.
					showDeleteButtonIndex =DELETE_BUTTON_INDEX_NONE;
					int position = (Integer) v.getTag();
					if (null == mThermometerDataList) {
						return;
					}
					if (mThermometerDataList.size() == 0) {
						return;
					}

					if (position < 0) {
						return;
					}
					deviceID = mThermometerDataList.get(position).getDeviceId();
					dateTimeStamp = mThermometerDataList.get(position).getDateTimeStamp();
					String date = mThermometerDataList.get(position).getDate();
					
					int sId = mThermometerDataList.get(position).getThermometerKeyId();

					// The local row goes first, then the server delete runs on the thread pool so
					// it can overlap other tasks, and then the row leaves the adapter's list.
					mDataBase.deleteThermometerInfoRow(sId);
					/*
					 *  for delete date from wi
					 */
					Delete_api dl = new Delete_api(dateTimeStamp);
					dl.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

					mThermometerDataList.remove(mThermometerDataList.get(position));

					mDataBase.close();
					((AndMedical_App_Global) getApplication()).getMeasuDataManager().syncMeasudata(3, true);
					notifyDataSetChanged();

				}
			});

			btn_move_reading.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();

					String date = historyDataList.get(position).getDate();
					String time = historyDataList.get(position).getTime();
					String weight = historyDataList.get(position).getWeight();
					String weightunit = historyDataList.get(position).getWeightUnit();

					String datetimestamp = historyDataList.get(position).getDateTimeStamp();

					// The row's fields are copied into the single mLifeTrackInfo bean, which gets
					// a fixed device id and isSynced "no" before it is queued for upload to the
					// chosen member.
					mLifeTrackInfo.setDate(date);
					mLifeTrackInfo.setTime(time);
					mLifeTrackInfo.setWeight(weight);
					mLifeTrackInfo.setWeightUnit(weightunit);
					mLifeTrackInfo.setDateTimeStamp(datetimestamp);
					mLifeTrackInfo.setDeviceId("9DEA020D-1795-3B89-D184-DE7CD609FAD0");
					mLifeTrackInfo.setIsSynced("no");
					lstMoveReadingWS.add(mLifeTrackInfo);

					// The reading leaves this list only once the chosen member has signed in
					pendingMoveDelete = new Runnable() {
						@Override
						public void run() {
							// Runs later from callweb_login with this row's position and repeats
							// the delete steps: local row, server DELETE, and removal from the
							// list.
							int sId = mThermometerDataList.get(position).getThermometerKeyId();

							mDataBase.deleteThermometerInfoRow(sId);

							deviceID = mThermometerDataList.get(position).getDeviceId();
							dateTimeStamp = mThermometerDataList.get(position).getDateTimeStamp();

							/*
							 * for delete data from wi
							 */
							Delete_api dl = new Delete_api(dateTimeStamp);
							dl.execute();

							mThermometerDataList.remove(historyDataList.get(position));
							mDataBase.close();
							notifyDataSetChanged();
						}
					};
					// Opens the member dialog; choosing a member starts the sign-in that runs
					// pendingMoveDelete.
					mDialog.show();

				}
			});
			v.setTag(position);

			_llLayout.setOnTouchListener(new OnSwipeTouchListener(mContext) {
				

				@Override
				public void onSwipeLeft() {
					// When no row is open, a left swipe reveals delete, and move as well if other
					// members exist. When another row is open, it records this row and redraws,
					// and the redraw shows only its delete button.
					if(showDeleteButtonIndex == DELETE_BUTTON_INDEX_NONE) {
						showDeleteButtonIndex = position;
						btn_delete.setVisibility(View.VISIBLE);
						if (mUserList.size() > 0)
							btn_move_reading.setVisibility(View.VISIBLE);
					} else {
						showDeleteButtonIndex = position;
						notifyDataSetChanged();
					}
				}

				@Override
				public void onSwipeRight() {
					// A right swipe on the open row hides both buttons and marks no row as open.
					if(showDeleteButtonIndex ==position) {
						if(btn_delete.getVisibility() !=View.GONE) {
							showDeleteButtonIndex =DELETE_BUTTON_INDEX_NONE;
							btn_delete.setVisibility(View.GONE);
							btn_move_reading.setVisibility(View.GONE);
						}
					}
				}
				

				@Override
				public void onTap() {
					// A tap on a different row while one is open closes it; the redraw runs after
					// the index is cleared, so every row comes back hidden.
					if(showDeleteButtonIndex !=DELETE_BUTTON_INDEX_NONE
							&& showDeleteButtonIndex !=position) {
						notifyDataSetChanged();
						showDeleteButtonIndex =DELETE_BUTTON_INDEX_NONE;
					}
						
				}

				@Override
				public void onSwipeBottom() {
				}

				@Override
				public void onSwipeTop() {
				}
				
			});

			
			// Recycled views may still show buttons from an earlier row, so both buttons are
			// hidden on every bind and delete is shown again only for the open row.
			btn_delete.setVisibility(View.GONE);
			btn_move_reading.setVisibility(View.GONE);

			if(showDeleteButtonIndex !=-1 && showDeleteButtonIndex ==position) {
				btn_delete.setVisibility(View.VISIBLE);
			}
				
			return v;
		}
	}

	/**
	 * Switches between the enabled and disabled indicator drawables.
	 */
	private void setButtonPageControllerEnable(final Button btn, final boolean isEnable) {
		int resId = (isEnable ? R.drawable.page_controller_round_enable_th : R.drawable.page_controller_round_disable);
		btn.setBackground(getResources().getDrawable(resId));
	}

	private void setButton(final Button btn, final String text, final int height, final int width) {
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setText(text);
	}

	private void initButton() {

		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);

		// All three indicators are 20 by 20 with no text, and only _btn1 starts lit, matching the
		// weekly view set up in onCreate.
		setButton(_btn1, "", 20, 20);
		setButtonPageControllerEnable(_btn1, true);
		
		setButton(_btn2, "", 20, 20);
		setButtonPageControllerEnable(_btn2, false);
		
		setButton(_btn3, "", 20, 20);
		setButtonPageControllerEnable(_btn3, false);

	}

	protected Calendar getDefaultCalendar() {
		Calendar _calendar = Calendar.getInstance(Locale.getDefault());
		return _calendar;
	}

	/**
	 * Calendar のインスタンスを取得して初期化する。
	 * 
	 * @return インスタンス
	 */
	protected Calendar getCalendar() {
		Calendar _calendar = getDefaultCalendar();
		// clear() resets every field, so a calendar built on top of it holds only the fields set
		// afterwards.
		_calendar.clear();
		return _calendar;
	}

	/**
	 * インスタンスを指定された日付に設定したものを取得する。
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @return インスタンス
	 */
	protected Calendar getCalender(int year, int month, int day) {
		final Calendar calendar = getCalendar();
		// month is 1-based here; for example 3 becomes Calendar index 2, which is March.
		calendar.set(year, month - 1, day);
		return calendar;
	}

	/**
	 * Parses toDate as "yyyy-MM-dd", keeping the current time if that fails. The start label comes
	 * from toDate and the end label from six days earlier.
	 */
	private void dataChange(String toDate) {

		SimpleDateFormat dateYMDFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

		Calendar tempCalendar = Calendar.getInstance();
		Date date = tempCalendar.getTime();

		try {
			date = dateYMDFormatter.parse(toDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mCalendar = Calendar.getInstance();
		mCalendar.setTime(date);

		for (int i = 0; i < 5; i++) {
			final Calendar calendar = (Calendar) mCalendar.clone();
			calendar.add(Calendar.DAY_OF_YEAR, i);
		}

		for (int i = 0; i < 5; i++) {
			Calendar calendar = (Calendar) mCalendar.clone();
			switch (i) {
			case 0:

				Date date2 = null;
				date2 = calendar.getTime();
				SimpleDateFormat df = new SimpleDateFormat("EEE", Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				df3 = new SimpleDateFormat("MMM", Locale.getDefault());

				startDayOfMonth = df3.format(date2);
				startDay = df1.format(date2);

				break;
			case 1:
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				Date TodayAdate2 = calendar.getTime();
				SimpleDateFormat dfp = new SimpleDateFormat("EEE", Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				break;
			case 2:
				calendar.add(Calendar.DAY_OF_YEAR, 2);
				date2 = calendar.getTime();
				dfp = new SimpleDateFormat("EEE", Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				break;
			case 3:
				calendar.add(Calendar.DAY_OF_YEAR, 3);
				date2 = calendar.getTime();
				dfp = new SimpleDateFormat("EEE", Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				break;
			case 4:
				calendar.add(Calendar.DAY_OF_YEAR, -6);
				date2 = calendar.getTime();
				dfp = new SimpleDateFormat("EEE", Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				df3 = new SimpleDateFormat("MMM", Locale.getDefault());

				endDayOfMonth = df3.format(date2);
				endDay = df1.format(date2);

				// If the start day is the 10th, the end day is the 4th. Within one month the text
				// reads "<month> 04- 10"; across months both month names are shown.
				if (startDayOfMonth.equals(endDayOfMonth)) {
					dates.setText(startDayOfMonth + " " + endDay + "- " + startDay);
				} else
					dates.setText(endDayOfMonth + " " + endDay + "-" + startDayOfMonth + " " + startDay);
				break;

			}
		}

	}

	/**
	 * Moves the stored month date forward one month for "left" and back one for "right". A parse
	 * failure leaves it unchanged, and the info dialog is shown in every case.
	 */
	public void typeTwoOfChart(String info, String btnType) {
		try {
			String opriginalDate = mAndMedical_App_Global.getMaonthDate();

			SimpleDateFormat dateYMDFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Calendar monthcalendar = Calendar.getInstance();
			Date date1 = dateYMDFormatter.parse(opriginalDate);
			monthcalendar.setTime(date1);
			if (btnType.equalsIgnoreCase("left")) {
				monthcalendar.add(Calendar.MONTH, 1);
			}
			if (btnType.equalsIgnoreCase("right")) {
				monthcalendar.add(Calendar.MONTH, -1);

			}
			String incrementedDate = dateYMDFormatter.format(monthcalendar.getTime());
			mAndMedical_App_Global.setMaonthDate(incrementedDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		inFo(info);
	}

	/**
	 * Shows info in a cancelable dialog whose OK button only closes it.
	 */
	private void inFo(String info) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(info).setCancelable(true);
		builder.setTitle(getString(R.string.dialog_info));
		builder.setIcon(R.drawable.app_icon);

		builder.setCancelable(true);
		builder.setIcon(null);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	
	
	/**
	 * Builds the upload body for entry pos: a JSON array holding one reading object with userId,
	 * readingType, readingTakenTime, deviceId, one weight measurement and metadata. It is then
	 * queued on the serial executor, so uploads run in call order.
	 */
	synchronized private void makeJSONPOSTWeight(ArrayList<Lifetrack_infobean> lstUnsync1, int pos) throws ParseException {

		// Seconds are appended so the string matches the local-time pattern; a parse failure
		// throws ParseException before anything is sent.
		String datetime1 = lstUnsync1.get(pos).getDate() + "T" + lstUnsync1.get(pos).getTime() + ":00";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		Date date1 = dateFormat.parse(datetime1);
		String format = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
		dateFormat = new SimpleDateFormat(format, Locale.getDefault());
		// The time is formatted in GMT, so the zone suffix is "+0000", and that "+" becomes "-"
		// before the string goes to convertDateintoMs.
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		String formattedDate = dateFormat.format(date1);

		String measurement[] = { "weight" };
		JSONArray data = new JSONArray();
		if (null != lstUnsync1 && lstUnsync1.size() > 0) {

			JSONObject accountEntityObj = new JSONObject();
			try {

				accountEntityObj.put("userId", move_reading_userID);
				accountEntityObj.put("readingType", "weight");
				accountEntityObj.put("readingTakenTime", ANDMedicalUtilities.convertDateintoMs(formattedDate.replace("+", "-")));
				accountEntityObj.put("deviceId", lstUnsync1.get(pos).getDeviceId());

				// for measurement array

				JSONArray measurementArr = new JSONArray();
				// The loop runs once because measurement has a single entry, "weight".
				for (int i = 0; i < 1; i++) {
					JSONObject accountEntityObj4 = new JSONObject();

					accountEntityObj4.put("measurementType", measurement[i]);

					if (measurement[i].equalsIgnoreCase("weight")) {

						accountEntityObj4.put("units", lstUnsync1.get(pos).getWeightUnit());
						accountEntityObj4.put("value", lstUnsync1.get(pos).getWeight());
					}

					measurementArr.put(accountEntityObj4);

				}

				JSONObject metaDataObj = new JSONObject();
				metaDataObj.put("lastChangedBy", "self");

				accountEntityObj.put("measurements", measurementArr);
				accountEntityObj.put("metadata", metaDataObj);

				data.put(accountEntityObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		uploadReadingWeightMonitor getStudies = new uploadReadingWeightMonitor(lstUnsync1.get(pos), pos);
		getStudies.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data.toString());

	}

	/**
	 * Posts one prepared JSON body using the auth_token from callweb_login, then records the
	 * outcome on the bean it was given.
	 */
	private class uploadReadingWeightMonitor extends AsyncTask<String, String, String> {

		private int _position;
		Lifetrack_infobean _infoBean;

		
		public uploadReadingWeightMonitor(Lifetrack_infobean lifetrack_infobean, int Ipos) {
			
			this._infoBean = lifetrack_infobean;
			this._position = Ipos;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... urls) {

			String URL = urls[0];

			String responseJSON = "";
			responseJSON = mConnectionManager.uploadReading(AndMedicalConstant.UPLOAD_READING_MONITOR_URL, auth_token, URL);

			return responseJSON;

		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);

			if (null != response && !response.equalsIgnoreCase("")) {
				JSONObject responseJSONObject;
				try {
					responseJSONObject = new JSONObject(response);
					String responceCode = responseJSONObject.getString("statusCode");

					// Only status code "202" counts as synced; any other code stores "no". A reply
					// that is empty or not JSON adds nothing to lstInfoSynced.
					if (responceCode.equalsIgnoreCase("202"))
						_infoBean.setIsSynced("yes");
					else
						_infoBean.setIsSynced("no");

					lstInfoSynced.add(_infoBean);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Once the reply for the last expected position arrives, the collected beans are
			// written with both database calls.
			if (_position == lstUnsync.size() - 1) {
				mDataBase.weightTrackEntryUnsynced(lstInfoSynced);
				mDataBase.weighttrackentry(lstInfoSynced);

			}

		}

	}

	/**
	 * for moving the weight to selected user
	 */
	private String GroupName;
	/**
	 * Group members other than the signed-in user, index-aligned with mUserList and the dialog.
	 */
	private ArrayList<GroupInfoBean> Lstgroupdata;
	private DataBase dbhandlerobj;
	private String UserName;
	private String login_email;
	/**
	 * The sorted list held by the current history adapter; the move handler reads row fields from
	 * it by position.
	 */
	private ArrayList<Lifetrack_infobean> historyDataList;
	/**
	 * Set by the move button and run once after a successful sign-in, then cleared. A failed
	 * sign-in leaves it set, and the next move press replaces it.
	 */
	private Runnable pendingMoveDelete;

	/**
	 * Signs in as the chosen member, then stores and uploads the queued readings under that member
	 * and finishes the pending move.
	 */
	private class callweb_login extends AsyncTask<String, String, String> {

		private String username;
		private String password;
		private String loginusername;
		private String loginpassword;
		private String response_code;

		private String statusMessage;
		private JSONObject json;

		private String move_reading_username;
		private DataBase dbobj;
		/**
		 * A ProgressDialog of its own, separate from the activity field that Delete_api uses.
		 */
		private ProgressDialog progressDialog;

		public callweb_login(String _username, String _password) {
			this.username = _username;
			this.password = _password;

		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ThermometerPagerActivity.this, getString(R.string.dialog_progress_wait),
					getString(R.string.login), true);
		}

		@Override
		protected String doInBackground(String... modelName) {

			try {
				// Both values are URL-encoded as UTF-8, so characters such as "&" or "=" cannot
				// break the query string.
				String response = mConnectionManager.setUpHttpGet(AndMedicalConstant.LOGIN_URL + URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"), "");

				json = new JSONObject(response);
				response_code = json.getString("statusCode");
				statusMessage = json.getString("statusMessage");

			} catch (Exception ex) {
				ex.printStackTrace();
				return "null";
			}

			return "success";

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
			if (result.equals("success")) {

				// Continues only when the request parsed and the status code contains "200".
				// Missing entity fields are ignored, leaving the previous userId and token in
				// place.
				if (null != response_code && (response_code.contains("200"))) {

					try {
						JSONObject entity = json.getJSONObject("entity");
						move_reading_userID = entity.getString("userId");
						auth_token = entity.getString("authToken");
						move_reading_username = entity.getString("firstName");
					} catch (Exception ex) {
					}
					dbobj = new DataBase(mContext);
					// The queued readings are stored as unsynced in the default database before
					// the upload of entry 0 starts.
					dbobj.weightTrackEntryUnsynced(lstMoveReadingWS);

					try {

						makeJSONPOSTWeight(lstMoveReadingWS, 0);

					} catch (ParseException e) {
						e.printStackTrace();
					}
					// The move is finished here, so the reading leaves the list only after the
					// member has signed in.
					if (pendingMoveDelete != null) {
						pendingMoveDelete.run();
						pendingMoveDelete = null;
					}

				}
			}
		}

	}

	/**
	 * Writes "<user>.TH.csv" to the cache with a header row and one row per reading, then offers
	 * it through a send chooser.
	 */
	public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
		private final ProgressDialog dialog = new ProgressDialog(ThermometerPagerActivity.this);

		@Override
		protected void onPreExecute() {
			this.dialog.setMessage(getString(R.string.dialog_message_export_db));
			this.dialog.show();
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			String _userName = ANDMedicalUtilities.getFilesUserName(getApplicationContext());
			String fileName = _userName + ".TH.csv";
			File rFile = new File(getCacheDir(), fileName);

			// UTF-8 BOM
			byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };

			CSVWriter csvWrite = null;
			try {
				rFile.createNewFile();

				FileOutputStream fileOutputStream = new FileOutputStream(rFile,
						false);
				// The BOM is written first and the file reopened in append mode, so the CSV text
				// follows right after those three bytes.
				fileOutputStream.write(bom);
				fileOutputStream.close();
				fileOutputStream = new FileOutputStream(rFile, true);
				
				csvWrite = new CSVWriter(new OutputStreamWriter(fileOutputStream));
				String title[] = {getResources().getString(R.string.thermometer_histly_title_date),
						getResources().getString(R.string.thermometer_histly_title_value),
						getResources().getString(R.string.thermometer_histly_title_unit)};
				
				csvWrite.writeNext(title);

				ArrayList<Lifetrack_infobean> _dataList =((AndMedical_App_Global) ThermometerPagerActivity.this.getApplication()).getMeasuDataManager().getTmDataList();
				// Rows are written in the order sortDate(false) gives, the same ordering call the
				// history adapter uses.
				MeasuDataManager.sortDate(_dataList, false);
				Lifetrack_infobean exportInfo = new Lifetrack_infobean();
				for(int i=0; i<_dataList.size(); i++) {
					exportInfo = _dataList.get(i);
					String dateString = ANDMedicalUtilities.FormatCsvDateAdapter(mContext, exportInfo.getDate().toString().trim()
							+ "T" + exportInfo.getTime().toString().trim());

					// The formatter's 12-hour "MM/dd/yyyy hh:mm a" text is parsed and rewritten in
					// 24-hour form, so "01:30 PM" becomes "13:30". Japanese puts the year first,
					// and a parse failure keeps the original text.
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");

					Date date = null;
					if (ANDMedicalUtilities.isLanguageJa()) {
						try {
							date = (Date) dateFormat.parse(dateString);

							dateFormat.applyPattern("yyyy/MM/dd HH:mm");
							dateString = (dateFormat.format(date));
						} catch (ParseException pe) {
							pe.printStackTrace();
						}
					} else {
						try {
							date = (Date) dateFormat.parse(dateString);

							dateFormat.applyPattern("MM/dd/yyyy HH:mm");
							dateString = (dateFormat.format(date));
						} catch (ParseException pe) {
							pe.printStackTrace();
						}
					}
					DecimalFormat _df = ThermometerUtilites.getDegreeUnitFromThermometerName(exportInfo);

					// Uses the same format-or-value_error rule as the history list.
					final String _valueStr = (null != _df && ThermometerUtilites.checkErrData(exportInfo)) ? _df.format(ThermometerUtilites.convertValueFromDegreeUnit(exportInfo)) : getResources().getString(R.string.value_error);

					String arrStr[] = {dateString,
							_valueStr,
							ThermometerUtilites.getCurrentUnit(ThermometerPagerActivity.this)};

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
			// The dialog is dismissed before the result is shown.
			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			if (success) {

				Toast.makeText(ThermometerPagerActivity.this, getString(R.string.message_export_success),
						Toast.LENGTH_SHORT)
						.show();

				String fileName = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".TH.csv";

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");

				emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });

				emailIntent.putExtra(
						Intent.EXTRA_SUBJECT,
						getString(R.string.email_CSV_tm_dashboard, ANDMedicalUtilities
								.getFilesUserName(getApplicationContext()))
								+ ".csv");
				emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_message_temp_file));

				File imagePath = new File(getCacheDir(), fileName);
				Uri uri = FileProvider.getUriForFile(getApplicationContext(), "jp.co.midetix.andconnectwi.fileprovider", imagePath);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				// Read permission on the URI goes to the "android" package so the chooser can read
				// the file.
				grantUriPermission("android", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
				startActivity(Intent.createChooser(emailIntent, getString(R.string.chooser_title_sendmail)));

			} else {
				Toast.makeText(ThermometerPagerActivity.this, "Export failed", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void selectedLatestData() {
		// Shows the readings under the last sorted key; with no keys the header shows the error
		// value.
		HashMap<String, ArrayList<Lifetrack_infobean>> _dataMap = getSelectedDataMap();
		ArrayList<Lifetrack_infobean> _mapValue = getMapValueWithIndex(_dataMap,_dataMap.size() -1);
		if(null != _mapValue) {
			onChangeGraphView(_mapValue, null);
		} else {
			onRequestDisplayErrorValue();
		}
	}

	
	/**
	 * Sorts the map's keys and returns the readings under the key at index. With three keys, index
	 * 2 gives the third key; index 3, or an empty map, gives null.
	 */
	private ArrayList<Lifetrack_infobean> getMapValueWithIndex(
			HashMap<String, ArrayList<Lifetrack_infobean>> _dataMap, int index) {

		final ArrayList<String> _dateList = getSortDateKeys(_dataMap);
		if (_dateList.size() > index && !_dataMap.isEmpty()) {
			final String _key = _dateList.get(index);
			Log.d("Sim", "the key got here is " + _key);

			final ArrayList<Lifetrack_infobean> _mapValue = _dataMap.get(_key);
			Log.d("Sim", "the size of the list is " +_mapValue.size());
			return _mapValue;
		}
		return null;

	}
	@Override
	public void onBackPressed() {
		// Leaving from the list tab rebuilds the graph pager first, so it matches the current data
		// before the default back handling runs.
		if(currentTabPosition == 202) {
			reloadGraphAdapter();
		}
		super.onBackPressed();
	}

}
