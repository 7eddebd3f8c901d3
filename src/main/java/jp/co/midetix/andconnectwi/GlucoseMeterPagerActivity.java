/*
 * Shows glucose readings as a paged chart with a history list, drawing its data from the
 * application's measurement data manager. The ViewPager holds one chart fragment for each key of
 * the selected data map. Page changes come from swipes, the arrow buttons or gestures on the value
 * area. Each change looks up the sorted map entry at the new index, pushes it into the current
 * fragment and refreshes the value, date and unit readouts. A spinner swaps between weekly and
 * monthly fragment lists, and history rows reveal a delete button that removes a reading locally
 * and on the server. The share logo either exports every reading to CSV or snapshots the chart to
 * PNG, and offers the file through a share chooser.
 */
package jp.co.midetix.andconnectwi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import jp.co.midetix.andconnectwi.base.ADGlucoseMeterChartFragment;
import jp.co.midetix.andconnectwi.base.ADMeasureFragmentActivity;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.GroupInfoBean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADDateParser;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

import org.json.JSONObject;

/**
 * グルコース画面.
 * 
 */
public class GlucoseMeterPagerActivity extends ADMeasureFragmentActivity {
	
	/**
	 * Created anew by onRequestRefreshListView; Delete_api.onPostExecute calls
	 * notifyDataSetChanged on it, so it must already be set when a delete finishes.
	 */
	GlucoseHistoryAdapter historyAdapter = null;
	
	/**
	 * Set to this activity in onCreate and passed to the glucose and date utilities and to the
	 * swipe listeners.
	 */
	private Context context = null;
	/**
	 * Per-user database opened in onCreate; the history delete button removes rows through it.
	 */
	private DataBase db = null;
	/**
	 * Opened on "Allaccount.db" and used only to load the members of the current group.
	 */
	private DataBase dbAccount = null;
	
	/**
	 * Copied from the history row being deleted; dateTimeStamp is the path segment sent to the
	 * delete request.
	 */
	String deviceID;
	String dateTimeStamp;
	/**
	 * Page index before the latest change; onPageSelected compares against it to pick a direction,
	 * so every place that replaces the adapter resets it to the new current item.
	 */
	private int pagerPrevPosition = 0;
	private TextView graphXRangeText = null;
	private Button page1Button;
	private Button page2Button;
	private Button page3Button;
	private ViewPager graphViewPager;
	private ViewGroup leftArrow = null;
	private ViewGroup rightArrow = null;
	private ListView historyListView = null;
	private RelativeLayout parentLayout = null;
	private LinearLayout historyLayout = null;
	private RelativeLayout graphLayout = null;
	private ConnectionManager connection = null;
	/**
	 * Other members of the login user's group. Its order matches userList, so a click position in
	 * the user dialog indexes both lists.
	 */
	private ArrayList<GroupInfoBean> listGroupData = null;
	/**
	 * Display names built from listGroupData; while it is non-empty, swiping a history row also
	 * reveals the move button.
	 */
	private ArrayList<String> userList = new ArrayList<String>();
	/**
	 * Picker dialog built in onCreate; it lists userList and starts a login as the chosen member.
	 */
	private Dialog dialog = null;
	private String userName = null;
	private String groupName = null;
	private String loginEmail = null;
	/**
	 * Filled by callweb_login with the userId from a successful login response.
	 */
	private String moveReadingUserID = null;
	private String authToken = "";
	
	private ArrayAdapter<String> usersListAdapter = null;
	
	/**
	 * One-shot flag: when true, the next spinner selection is ignored and the flag is cleared.
	 */
	private boolean isSpinnerCancel = false;
	
	/**
	 * Forwards the reading chosen inside a chart fragment to the value area. Each fragment gets
	 * this listener when it is created, and the page listener detaches it while a drag is in
	 * progress.
	 */
	private ADMeasureGraphFragment.OnChangeValueListener onChangeValueListener = new ADMeasureGraphFragment.OnChangeValueListener() {
		
		@Override
		public void onChangeValue(Lifetrack_infobean measureData) {
			setDisplayValue(measureData);
		}
	};
	
	/**
	 * Spinner position 0 selects weekly charts and 1 selects monthly charts; any higher position
	 * switches to tab 202 and puts the spinner back on the last weekly or monthly choice.
	 */
	private AdapterView.OnItemSelectedListener spinnerSelectItemListener = new AdapterView.OnItemSelectedListener() {
		
		// Last accepted spinner position (0 or 1), restored when a higher position is picked.
		private int preSelectPosition = 0;
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(isSpinnerCancel) {
				// Spinner を Cancel にしたときは無効.
				isSpinnerCancel = false;
				return;
			}
			
			// Picking position 2 while on weekly calls selectTab(202) and resets the spinner to 0.
			// If that reset fires this listener again, the tag check below finds weekly already
			// shown and rebuilds nothing.
			if(position >= 2) {
				selectTab(202);
				changeSpinnerItem(preSelectPosition, true);
				return;
			}
			preSelectPosition = position;

			ArrayList<ADGlucoseMeterChartFragment> dataList = null;
			
			GlucoseMeterPagerAdapter adapter = getGraphAdapter();
			if(adapter == null) return;
			
			String tag = adapter.getFragmentTag();
			if(tag == null) return;
			
			int gStyle = adapter.getGraphStyle();
			
			// A rebuild happens only when the requested period differs from the current fragment's
			// tag; re-selecting the period already shown leaves dataList null and nothing changes.
			if(!tag.equalsIgnoreCase(GlucoseMeterShinobiChartWeekly.FRAGMENT_TAG) && position == 0) {
				changeGraphType(102);
				dataList = createFragmentListWeekly();
			}
			else if(!tag.equalsIgnoreCase(GlucoseMeterShinobiChartMonthly.FRAGMENT_TAG) && position == 1) {
				changeGraphType(103);
				dataList = createFragmentListMonthly();
			}
			
			// The new fragments inherit the old adapter's graph style. The pager jumps to the last
			// index, which selectedLatestData also treats as the newest key, and pagerPrevPosition
			// is synced so the next page change gets the right direction.
			if(dataList != null) {
				for(int i=0; i<dataList.size(); i++) {
					dataList.get(i).changeGraphStyle(gStyle);
				}
				GlucoseMeterPagerAdapter pagerAdapter = new GlucoseMeterPagerAdapter(GlucoseMeterPagerActivity.this, getSupportFragmentManager(), dataList);
				graphViewPager.setAdapter(pagerAdapter);
				graphViewPager.setCurrentItem(dataList.size() - 1);
				pagerPrevPosition = graphViewPager.getCurrentItem();
				initDisplayKey();
				selectedLatestData();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {}
	};
	
	/**
	 * Keeps the value readouts in step with the visible page and tells the base class which way
	 * the user paged.
	 */
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			// While a finger drags, the current fragment's value callback is removed so its
			// changes do not reach setDisplayValue mid-swipe; it is reattached once the pager
			// settles.
			if(state == ViewPager.SCROLL_STATE_DRAGGING) {
				
				ADGlucoseMeterChartFragment currentFragment = getCurrentFragment();
				if(currentFragment == null) return;
				currentFragment.setOnChangeValueListener(null);
				
			} else if(state == ViewPager.SCROLL_STATE_SETTLING) {
				
				ADGlucoseMeterChartFragment currentFragment = getCurrentFragment();
				if(currentFragment == null) return;
				currentFragment.setOnChangeValueListener(onChangeValueListener);
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageSelected(int position) {
			GlucoseMeterPagerAdapter adapter = getGraphAdapter();
			if(adapter == null) return;
			
			// For example, moving from page 5 to 6 calls setNextDisplayKey(false), and moving from
			// 5 to 4 calls it with true; an equal position also counts as true.
			if(pagerPrevPosition < position) {
				setNextDisplayKey(false);
			} else {
				setNextDisplayKey(true);
			}
			
			ADGlucoseMeterChartFragment currentFragment = getCurrentFragment();
			if(currentFragment != null) {
				currentFragment.setOnChangeValueListener(onChangeValueListener);
			}
			
			// Map から ArrayList<Lifetrack_infobean> を取得する.
			HashMap<String, ArrayList<Lifetrack_infobean>> map = getSelectedDataMap();
			// The page index is used as an index into the date-sorted keys of the selected map.
			// This lines up because each fragment list holds exactly one fragment per map key.
			ArrayList<Lifetrack_infobean> dataList = getMapValueWithIndex(map, position);
			if(dataList != null) {
				onChangeGraphView(dataList , null);
			} else {
				onRequestDisplayErrorValue();
			}
			
			// Updated only after the direction check above has used the old value.
			pagerPrevPosition = position;
		}
	};
	
	/**
	 * 左向き矢印ボタン Click リスナー.
	 */
	private View.OnClickListener onLeftArrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(graphViewPager != null) {
				int currentItem = graphViewPager.getCurrentItem();
				// Stops at page 0, so the left arrow is a no-op on the first page.
				if(currentItem > 0) {
					graphViewPager.setCurrentItem(currentItem - 1);
				}
			}
		}
	};

	/**
	 * 右向き矢印ボタン Click リスナー.
	 */
	private View.OnClickListener onRightArrowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(graphViewPager != null) {
				int currentItem = graphViewPager.getCurrentItem();
				// Stops at the last page; this branch relies on getGraphAdapter being non-null
				// once the pager exists.
				if(currentItem < getGraphAdapter().getCount() - 1) {
					graphViewPager.setCurrentItem(currentItem + 1);
				}
			}
		}
	};

	
	/**
	 * Swipes on the date and value area behave like the arrow buttons: a right swipe goes to the
	 * previous page and a left swipe to the next. The lock is set by the first swipe and cleared
	 * on onUp, so one gesture moves at most one page.
	 */
	private OnSwipeTouchListener mOnSwipeTouchListener = new OnSwipeTouchListener(this)
	{
		/** ロック **/
		private Object lock = null;
		
		@Override public void onSwipeRight()
		{
			if(lock == null)
			{
				lock = new Object();
				
				// The arrow listener ignores its View argument, so a throwaway view is enough
				// here.
				onLeftArrowClickListener.onClick(new View(getApplicationContext())); 
				
			}
		}
		
		@Override public void onSwipeLeft()
		{
			if(lock == null)
			{
				lock = new Object();
				onRightArrowClickListener.onClick(new View(getApplicationContext())); 
			}
		}
		@Override
		public void onUp(){
			if( lock != null )
			{
				
				lock = null;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_glucose_meter);
		// Listens for the glucose data update broadcast; onDestroy unregisters this receiver.
		registMeasureDataRefreshReceiver(new IntentFilter("com.andmedical.action_gm_data_update"));
		
		context = this;

		parentLayout = (RelativeLayout) findViewById(R.id.main_rl);
		historyListView = (ListView)findViewById(R.id.listview_glucose_history);
		historyLayout = (LinearLayout)findViewById(R.id.ll_glucose_history);
		// Tapping anywhere in the history area switches to tab 202.
		historyLayout.setOnTouchListener(new OnSwipeTouchListener(context){
			 public void onTap() {
				 selectTab(202);
				 }
		});
		graphXRangeText = (TextView)findViewById(R.id.tv_graph_type1);
		graphLayout = (RelativeLayout)findViewById(R.id.rl_graph);
		LinearLayout area = (LinearLayout)findViewById(R.id.display_datetime_area);
		//swipe gesture on display values
		area.setOnTouchListener(mOnSwipeTouchListener);
		
		
		//Username
		String username = ADSharedPreferences.getString("login_username", "");
		
		// The check ignores case, so any spelling of "Guest" gets the default database; any other
		// user gets a database keyed by the login username.
		if(!username.equalsIgnoreCase("Guest"))
			db = new DataBase(getApplicationContext(), ADSharedPreferences.getString("login_username", ""));
		else
			db = new DataBase(getApplicationContext());	
		
		connection = new ConnectionManager();
		
		// Runs before selectedLatestData so that the pager, its adapter and the arrow views exist
		// when the latest readings are pushed into them.
		setUpView();
		
		// 最新データを表示.
		selectedLatestData();
		
		listGroupData = new ArrayList<GroupInfoBean>();
		
		
		
			groupName = ADSharedPreferences.getString("groupName", "");
			loginEmail = ADSharedPreferences.getString("login_email", "");
			
			
			dbAccount = new DataBase(this,"Allaccount.db");
			
			// Drops the logged-in account from the group by comparing emails without regard to
			// case, so only other members can be picked.
			listGroupData = dbAccount.getUserbyGroup(groupName);
			if(listGroupData.size()!=0){
				for(int i=0;i<listGroupData.size();i++){
					if(listGroupData.get(i).getEmail().equalsIgnoreCase(loginEmail))
						listGroupData.remove(i);
				}
			}
		
			// Builds userList in the same order as listGroupData, keeping the two lists
			// index-aligned.
			for(GroupInfoBean data: listGroupData){
				
				 userName = data.getUsername();
				
				userList.add(userName);
				
			}
			
		
		
		// Untitled dialog with a transparent background that an outside touch does not close.
		dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setCanceledOnTouchOutside(false);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		dialog.setContentView(R.layout.list_users_history);

		
		ListView list = (ListView) dialog.findViewById(R.id.list_users_history);

		if(userList!=null){
			
			
				usersListAdapter = new ArrayAdapter<String>(this,R.layout.cutom_list_historymange,R.id.tvCustomList,userList);
				list.setAdapter(usersListAdapter);

				
			
			
		}
		
		
		
		
			// The clicked position indexes listGroupData, which only works while it stays parallel
			// to userList; the chosen member's credentials start a background login, then the
			// dialog closes.
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String email = listGroupData.get(position).getEmail();
			
				String password = listGroupData.get(position).getPassword();
				
				Log.v("List_Username", email);

				new callweb_login(email, password).execute("");
				
				dialog.dismiss();
			}
		});
			
			// Replaces the adapter installed by setUpView with a fresh weekly list whose fragments
			// all get graph style 102, then selects the last page.
			changeGraphType(102);
			ArrayList<ADGlucoseMeterChartFragment> dataList = createFragmentListWeekly();
			
			// 各グラフ部品にグラフスタイルを設定する.
			for(int i=0; i<dataList.size(); i++) {
				dataList.get(i).changeGraphStyle(102);
			}
			GlucoseMeterPagerAdapter adapter = new GlucoseMeterPagerAdapter(this, getSupportFragmentManager(), dataList);
			 graphViewPager.setAdapter(adapter);
			 graphViewPager.setCurrentItem(dataList.size() - 1);
			 pagerPrevPosition = graphViewPager.getCurrentItem();
			
			// ページ付コントローラの初期化
			initDisplayKey();

			
		}
	
	/**
	 * Builds the pager with weekly charts and wires the page indicators, the share logo, the
	 * period spinner and the arrow buttons; onCreate calls it once.
	 */
	private void setUpView() {
		ArrayList<ADGlucoseMeterChartFragment> weeklyDataList = createFragmentListWeekly();
		graphViewPager = (ViewPager) findViewById(R.id.viewPager);
		graphViewPager.setOnPageChangeListener(onPageChangeListener);
		GlucoseMeterPagerAdapter adapter = new GlucoseMeterPagerAdapter(this, getSupportFragmentManager(), weeklyDataList);
		graphViewPager.setAdapter(adapter);
		graphViewPager.setCurrentItem(weeklyDataList.size() - 1);
		pagerPrevPosition = graphViewPager.getCurrentItem();
		
		// ページ付コントローラの初期化
		initButton();
		

	    // ====================================================
	    // アプリ共通処理として View Init.
        // ====================================================

        final ImageView logoView = (ImageView) findViewById(R.id.logo);
        logoView.setVisibility(View.VISIBLE);
        logoView.setBackgroundResource(R.drawable.share_xxhdpi);

        logoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing when there are no glucose readings.
				ArrayList<Lifetrack_infobean> list = ((AndMedical_App_Global)(getApplication())).getMeasuDataManager().getGmDataList();
				if(list != null && list.size() > 0) {
					
					// On any tab other than 201 the readings are exported to CSV; on tab 201 the
					// visible chart is captured as an image instead.
					if(currentTabPosition != 201) {
						new ExportDatabaseCSVTask().execute();
					} else {
						GlucoseMeterPagerAdapter adapter = getGraphAdapter();
						if(adapter == null) return;

				        ADGlucoseMeterChartFragment curFragment = (ADGlucoseMeterChartFragment) adapter.getItem(graphViewPager.getCurrentItem());
						if(curFragment == null) return;
						
						// The chart's bitmap temporarily replaces the pager in snapshot_imageview,
						// so the captured root view shows the chart as an image. After the capture
						// the pager is shown again and the image view is hidden.
						ShinobiChart.OnSnapshotDoneListener listener = new ShinobiChart.OnSnapshotDoneListener()
						{
							@Override
							public void onSnapshotDone(final Bitmap bmp)
							{
								graphViewPager.setVisibility(View.GONE);
								
								final ImageView snapshotView = (ImageView) findViewById(R.id.snapshot_imageview);
								snapshotView.setVisibility(View.VISIBLE);
								snapshotView.setImageBitmap(bmp);
								
								Handler handler = new Handler(
										getMainLooper());
								
								// Posted to the main looper so the capture runs after this
								// callback returns and the visibility swap has had a chance to
								// take effect.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										// parentLayout 配下のビューを Bitmap に変換する.
										View rootview = parentLayout.getRootView() ;
										rootview.setDrawingCacheEnabled(true) ;
										// The copy is taken before the drawing cache is switched
										// off again below.
										Bitmap bitmap =  Bitmap.createBitmap(rootview.getDrawingCache()) ;
										// ★ Bitmap の保存を行う.
										saveBitmap(bitmap);
										rootview.setDrawingCacheEnabled(false) ;
										graphViewPager.setVisibility(View.VISIBLE);
										snapshotView.setVisibility(View.GONE);
									}
								});
							}
						};
						curFragment.takeSnapshot(listener);
					}
				}
			}
		});
		
		// ====================================================
	    // アプリ共通処理として Spinner Init.
        // ====================================================
        Spinner spin = (Spinner) findViewById(R.id.date_range_change_spinner);
        // Items come from a string array resource. The selection is set to 0 before the listener
        // is attached, and even if the listener later fires for position 0, the weekly tag makes
        // it a no-op.
        ArrayAdapter<String> spinAdapter = new ArrayAdapter<String>(this, R.layout.and_spinner_item);
        spinAdapter.setDropDownViewResource(R.layout.and_spinner_list_item);
        String[] daterange = getResources().getStringArray(R.array.date_range_change_am_title_array);
        spinAdapter.addAll(Arrays.asList(daterange));
        spin.setAdapter(spinAdapter);
		spin.setSelection(0, false);
        spin.setOnItemSelectedListener(spinnerSelectItemListener);
        
        // ====================================================
        // 左右矢印ボタンの初期化
        // ====================================================
        leftArrow = (ViewGroup)findViewById(R.id.left_arrow_layout);
        leftArrow.setOnClickListener(onLeftArrowClickListener);
        
        rightArrow = (ViewGroup)findViewById(R.id.right_arrow_layout);
        rightArrow.setOnClickListener(onRightArrowClickListener);

	}
	
	/**
	 * Daily フラグメントのリスト生成.
	 */
	private ArrayList<ADGlucoseMeterChartFragment> createFragmentListDaily() {
		// Creates one daily fragment per key of the selected data map, each wired to
		// onChangeValueListener, so page indexes match the sorted key indexes used by
		// getMapValueWithIndex.
		ArrayList<ADGlucoseMeterChartFragment> retList = new ArrayList<ADGlucoseMeterChartFragment>(0);
		
		for(int i=0, len=getSelectedDataMap().size(); i<len; i++) {
			ADGlucoseMeterChartFragment fragment = GlucoseMeterShinobiChartDaily.newInstance();
			fragment.setOnChangeValueListener(onChangeValueListener);
			retList.add(fragment);
		}
		return retList;
	}

	/**
	 * Weekly フラグメントのリスト生成.
	 */
	private ArrayList<ADGlucoseMeterChartFragment> createFragmentListWeekly() {
		ArrayList<ADGlucoseMeterChartFragment> retList = new ArrayList<ADGlucoseMeterChartFragment>(0);
		
		// Same pattern as the daily list, one weekly fragment per map key.
		for(int i=0, len=getSelectedDataMap().size(); i<len; i++) {
			ADGlucoseMeterChartFragment fragment = GlucoseMeterShinobiChartWeekly.newInstance();
			fragment.setOnChangeValueListener(onChangeValueListener);
			retList.add(fragment);
		}
		return retList;
	}

	/**
	 * Monthly フラグメントのリスト生成.
	 */
	private ArrayList<ADGlucoseMeterChartFragment> createFragmentListMonthly() {
		ArrayList<ADGlucoseMeterChartFragment> retList = new ArrayList<ADGlucoseMeterChartFragment>(0);
		
		// Same pattern again, one monthly fragment per map key.
		for(int i=0, len=getSelectedDataMap().size(); i<len; i++) {
			ADGlucoseMeterChartFragment fragment = GlucoseMeterShinobiChartMonthly.newInstance();
			fragment.setOnChangeValueListener(onChangeValueListener);
			retList.add(fragment);
		}
		return retList;
	}
	
	/**
	 * 現在表示中のグラフのアダプターを新しくする.
	 */
	private void reloadGraphAdapter() {
		
		// Rebuilds the fragments for the period already shown, keeping the current graph style,
		// and moves to the last page. An adapter with no tag or an unknown tag is left unchanged.
		GlucoseMeterPagerAdapter adapter = getGraphAdapter();
		if(adapter == null) return;
		
		ArrayList<ADGlucoseMeterChartFragment> dataList = null;
		int gStyle = adapter.getGraphStyle();
		
		// ★アダプタークラスから,現在のグラフの種類を取得.
		String tag = adapter.getFragmentTag();
		if(tag == null) return;

		// Maps each tag to its chart type: daily 101, weekly 102, monthly 103.
		if(tag.equalsIgnoreCase(GlucoseMeterShinobiChartDaily.FRAGMENT_TAG)) {
			changeGraphType(101);
			dataList = createFragmentListDaily();
		}
		else if(tag.equalsIgnoreCase(GlucoseMeterShinobiChartWeekly.FRAGMENT_TAG)) {
			changeGraphType(102);
			dataList = createFragmentListWeekly();
		}
		else if(tag.equalsIgnoreCase(GlucoseMeterShinobiChartMonthly.FRAGMENT_TAG)) {
			changeGraphType(103);
			dataList = createFragmentListMonthly();
		} else {
			return;
		}

		for(int i=0; i<dataList.size(); i++) {
			dataList.get(i).changeGraphStyle(gStyle);
		}
		
		GlucoseMeterPagerAdapter pagerAdapter = new GlucoseMeterPagerAdapter(this, getSupportFragmentManager(), dataList);
		graphViewPager.setAdapter(pagerAdapter);
		graphViewPager.setCurrentItem(dataList.size() - 1);
		pagerPrevPosition = graphViewPager.getCurrentItem();
		initDisplayKey();
		 
		
		
	}
	
	/**
	 * Sets up three 20 by 20 page-indicator buttons with no text; only the first starts active.
	 */
	private void initButton(){
		 page1Button = (Button)findViewById(R.id.btn1);
		 page2Button = (Button)findViewById(R.id.btn2);
		 page3Button = (Button)findViewById(R.id.btn3);
		 
		 setButton(page1Button,"",20,20);
		 setButtonPageControllerEnable(page1Button, true);
		 setButton(page2Button,"",20,20);
		 setButtonPageControllerEnable(page2Button, false);
		 setButton(page3Button,"",20,20);
		 setButtonPageControllerEnable(page3Button, false);
	}
	
	private void setButton(Button btn,String title,int height,int width){
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setText(title);
	}
	
	/**
	 * Lights the first indicator for type 102 and the second for type 103; the third is never lit
	 * here.
	 */
	private void btnAction(int chartType){
		setButtonPageControllerEnable(page1Button, chartType == 102); 
		setButtonPageControllerEnable(page2Button, chartType == 103);
	}
	
	@SuppressWarnings("deprecation")
	private void setButtonPageControllerEnable(Button btn,boolean isActive){
		// Picks the active or inactive round drawable for the indicator.
		int resId = isActive? R.drawable.page_controller_round_enable_gm:R.drawable.page_controller_round_disable;
		btn.setBackground(getResources().getDrawable(resId));
	}
	
	/**
	 * Moves the spinner without user input; it returns quietly if the layout has no spinner.
	 */
	private void changeSpinnerItem(int position, boolean animate) {
		Spinner spin = (Spinner)findViewById(R.id.date_range_change_spinner);
		if(spin == null) return;
		spin.setSelection(position, animate);
	}
	
    // Saves the bitmap as a PNG in the cache directory and shares it.
    public void saveBitmap(Bitmap bitmap) {
		// Writes the image to "<user>.GM.png" in the cache directory, replacing any earlier
		// snapshot. sendMail rebuilds this same name, so the two must stay in step. A
		// FileNotFoundException is only logged and nothing is shared.
		String dateTimeStamp ="";
		
    	dateTimeStamp  = ANDMedicalUtilities.getFilesUserName(getApplicationContext())+".GM.png";
    	
        File imagePath = new File(getCacheDir(),dateTimeStamp);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imagePath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            sendMail(dateTimeStamp);
        } catch (FileNotFoundException e) {
        	Log.e("GREC", e.getMessage(), e);
        } catch (IOException e) {
        	Log.e("GREC", e.getMessage(), e);
        	ANDMedicalUtilities.closeQuietly(fos);
        }
    }

    
	/**
	 * Shares the cached PNG through a chooser. The stream URI comes from
	 * FileProvider.getUriForFile, which throws if the authority or the cache path is not set up
	 * for the app's provider.
	 */
	public void sendMail(String filename) {
		Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		
	    String fileName = null;
		 
		// The subject is a string resource formatted with the file user name, plus ".png".
		fileName = getString(R.string.email_screenshot_gm_dashboard,ANDMedicalUtilities.getFilesUserName(getApplicationContext()))+".png";
    
		// Add the extras to the intent object...

		intent.putExtra(Intent.EXTRA_SUBJECT, fileName);
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_message_temp_file));
		
	    intent.setType("image/png");
	    
		String dateTimeStamp =ANDMedicalUtilities.getFilesUserName(getApplicationContext())+".GM.png"; 
		
		//content uri
		Uri uri = FileProvider.getUriForFile(this, "jp.co.midetix.andconnectwi.fileprovider", new File(getCacheDir(), dateTimeStamp));
		intent.putExtra(Intent.EXTRA_STREAM,uri);
		    
		startActivity(Intent.createChooser(intent, getString(R.string.chooser_title_sendmail)));
	}
	
    
    // ========================================================================
	// Super Class Implement.
    // ========================================================================

	@Override
	protected void onResume() {
	    // Arrow visibility is recomputed whenever the screen comes back to the front.
	    super.onResume();
	    refreshArrows();
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver registered in onCreate.
		unregistMeasureDataRefreshReceive();
	}

	@Override
	public void onBackPressed() {
		// Back from tab 202 rebuilds the graph adapter and back from tab 201 finishes the
		// activity; the superclass handler runs in every case.
		if(currentTabPosition == 202) {
			reloadGraphAdapter();
		}else if(currentTabPosition == 201){
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	// 左矢印ボタン変更.
	protected void onChangeLeftArrowVisible(int visibility) {
		if(leftArrow != null) {
			leftArrow.setVisibility(visibility);	
		}
	}

	@Override
	// 右矢印ボタン変更.
	protected void onChangeRightArrowVisible(int visibility) {
		if(rightArrow != null) {
			rightArrow.setVisibility(visibility);
		}
	}

	@Override
	// グラフビュー変更.
	protected void onChangeGraphViewVisible(int visibility) {
		if(graphLayout != null) {
			graphLayout.setVisibility(visibility);	
		}
	}

	@Override
	// リストビュー変更.
	protected void onChangeListViewVisible(int visibility) {
		if(historyLayout != null) {
			historyLayout.setVisibility(visibility);	
		}
	}

	// グラフ種類変更時に呼び出される.
	@Override
	protected void onChangeGraphType(int type) {
		// Sets the x-axis label: 101 uses hours, 102 weeks and 103 days; other types leave the
		// label as it was. The indicators then follow the chartType field.
		if(type == 101) {
			graphXRangeText.setText(getResources().getString(R.string.graph_x_value_hours));
		} else if(type == 102) {
			graphXRangeText.setText(getResources().getString(R.string.graph_x_value_weeks));
		} else if(type == 103) {
			graphXRangeText.setText(getResources().getString(R.string.graph_x_value_days));
		}
		btnAction(chartType);
	}

	@Override
	// 表示できるデータ無しの場合の処理.
	protected void onRequestDisplayErrorValue() {
		// Clears title and date; passing nulls makes setValues show the value_error text with the
		// user's unit.
		setGraphTitleDate("","");
		setValues(null,null,null);
	}
	
	@Override
	// リストビュー更新.
	protected void onRequestRefreshListView() {
		// Each refresh builds a new adapter over a sorted copy of the manager's list.
		historyAdapter = new GlucoseHistoryAdapter(getMeasureDataList());
		 historyListView.setAdapter(historyAdapter);

	}
	
	@Override
	// グラフビュー更新.
	protected void onChangeGraphView(ArrayList<Lifetrack_infobean> measureDataList,Lifetrack_infobean clickmeasureDataList) {
		
		// Pushes the page's readings into the fragment now on screen, if the adapter has one.
		GlucoseMeterPagerAdapter adapter = getGraphAdapter();
		if(adapter != null) {
			final ADGlucoseMeterChartFragment curFragment = (ADGlucoseMeterChartFragment) adapter.getItem(graphViewPager.getCurrentItem());
			
			if(curFragment != null) {
				curFragment.changeGraphDatas(measureDataList,clickmeasureDataList);
			}
		}
		
		//latest value
		Lifetrack_infobean latestMeasureData = measureDataList.get(0);
		for(int i = 0;i<measureDataList.size();i++){
			latestMeasureData = measureDataList.get(i);
		}
		if(latestMeasureData!=null){			
			setDisplayValue(latestMeasureData);
		}
		
		refreshArrows();
	}

	@Override
	// グラフビュー再表示.
	protected void onRequestRefreshGraphView() {
		// The pager is rebuilt when its page count no longer matches the number of map keys; for
		// example, 5 pages against 6 keys triggers reloadGraphAdapter.
		if(getGraphAdapter() != null && getGraphAdapter().getCount() != getSelectedDataMap().size()) {
			reloadGraphAdapter();
		}
		GlucoseMeterPagerAdapter adapter = getGraphAdapter();
		if(adapter != null) {
			final ADGlucoseMeterChartFragment curFragment = (ADGlucoseMeterChartFragment) adapter.getItem(graphViewPager.getCurrentItem());
			
			if(curFragment != null) {
				curFragment.refreshChart();
			}
		}
		refreshArrows();
	}
	
	@Override
	// DBアクセスクラスから表示用の測定データを取得する.
	protected ArrayList<Lifetrack_infobean> getMeasureDataList() {
		// Uses the same app-wide glucose list as the share button and the CSV export.
		return ((AndMedical_App_Global)(getApplication())).getMeasuDataManager().getGmDataList();
	}
	
	// フラグメントアダプターを取得する.
	private GlucoseMeterPagerAdapter getGraphAdapter() {
		// Returns null until setUpView has attached an adapter to the pager.
		if(graphViewPager != null && graphViewPager.getAdapter() != null) {
			return (GlucoseMeterPagerAdapter) graphViewPager.getAdapter();
		}
		return null;
	}
	
    /*********************
     * Value Area
     *********************/
	
	@Override
	protected void setDisplayValue(Lifetrack_infobean measureData) {
		// A null reading, or one with an empty date, falls back to the no-data display.
		if(measureData == null) {
			onRequestDisplayErrorValue();
			return;
		}
		
		final String glucoseValue = measureData.getGlucoseValue();
		final String glucoseUnit = measureData.getGlucoseUnit();
		final String glucoseMeal = measureData.getGlucoseMealTime();
		

		
		// Turns the stored meal code into its display string before the date is checked.
		final String glucoseMealString = GlucoseUtilities.getMealString(context, glucoseMeal);
		final String glucoseDate = measureData.getDate();
		final String glucoseTime = measureData.getTime();
		
		

		 if(glucoseDate == null || glucoseDate.isEmpty()) {
			onRequestDisplayErrorValue();
			return;
		}
		
		setGraphTitleDate(glucoseDate,glucoseTime);
		setValues(glucoseValue,glucoseUnit,glucoseMealString);
	}
	
	private void setGraphTitleDate(String glucoseDate, String glucoseTime) {
		final TextView titleView = (TextView)findViewById(R.id.tv_graph_title);
		final TextView dateView = (TextView)findViewById(R.id.tv_data_date_title);
		
		String title = null;
		
		// The title format follows chartType; an unmatched type leaves title null, which is shown
		// as an empty string.
		if (glucoseDate != null && !glucoseDate.isEmpty()) {
			if(chartType == 101) {
				title = ANDMedicalUtilities.FormatGraphDayTitle(context, glucoseDate);
				
			} else if(chartType == 102) {
				title = ANDMedicalUtilities.FormatGraphWeekTitle(context, glucoseDate);
				
			} else if(chartType == 103) {
				title = ANDMedicalUtilities.FormatGraphMonthTitle(glucoseDate);
			}
			titleView.setText((title == null) ? "" : title);
			
			String dateSummery = generateGraphSubTitle(glucoseDate, glucoseTime);
			
			dateView.setText(dateSummery);
			
        }else {
        	titleView.setText("");
        	dateView.setText("");
        }
	}
	
	private String generateGraphSubTitle(String glucoseDate, String glucoseTime) {
		// Joins date and time with 'T' to fit the pattern below; on a ParseException, date stays
		// null and is still passed to ADDateParser.
		String dateTime = glucoseDate + "T" + glucoseTime;
		String dateSummery = "";
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm");
		Date date = null;
		try {
			date = sdf.parse(dateTime);
		} catch (ParseException e) {

			e.printStackTrace();
		}
		
		// Types 101 and 102 show date and time, 103 shows only the date, and any other type yields
		// an empty string.
		if(chartType == 101) {
			dateSummery = ADDateParser.parseMediumDate(context, date) + " " + ADDateParser.parseTime(context, date);
		} else if(chartType == 102) {
			dateSummery = ADDateParser.parseMediumDate(context, date) + " " + ADDateParser.parseTime(context, date);
		} else if(chartType == 103) {
			dateSummery = ADDateParser.parseMediumDate(context, date);
		}
		
		return dateSummery;
	}
	
	private void setValues(String glucoseValue,String glucoseUnit,String glucoseMealString) {
		
		final TextView glucoseVal = (TextView)findViewById(R.id.tv_glucose_value);
		final TextView unitVal = (TextView)findViewById(R.id.tv_glucose_unit);
		
		// The reading is converted from its stored unit to the user's unit and formatted with that
		// unit's decimal count; if the value or unit is missing, value_error is shown but the unit
		// label is still set.
		String unitUser=GlucoseUtilities.getUsersGlucoseUnit( context);
		
		if((glucoseValue != null) && (glucoseUnit != null))
		{
			
			
			//convert the value to the user's glucose unit
			float fixedValue=GlucoseUtilities.fixUnitValue(context, unitUser, glucoseUnit, glucoseValue);
			
			int fixdecimal=  GlucoseUtilities.getUnitDecimal(context, unitUser);
			glucoseValue=GlucoseUtilities.floatToString(fixedValue, fixdecimal);
			glucoseVal.setText(glucoseValue);
			unitVal.setText(unitUser);
		} else {
			glucoseVal.setText(getString(R.string.value_error));
			unitVal.setText(unitUser);
		}
	}
	
	/**
	 * Returns the fragment at the pager's current index, or null when no adapter is attached.
	 */
	protected ADGlucoseMeterChartFragment getCurrentFragment() {
		GlucoseMeterPagerAdapter adapter = getGraphAdapter();
		if(adapter == null) return null;
		return (ADGlucoseMeterChartFragment) adapter.getItem(graphViewPager.getCurrentItem());
	}
	
	@Override
	protected void selectedLatestData() {
		// The newest readings sit at the last sorted key, index size - 1.
		HashMap<String, ArrayList<Lifetrack_infobean>> map = getSelectedDataMap();
		ArrayList<Lifetrack_infobean> dataList = getMapValueWithIndex(map, map.size() - 1);
		if(dataList != null) {
			onChangeGraphView(dataList, null);
		} else {
			onRequestDisplayErrorValue();
		}
	}
	
	/**
	 * Returns the readings under the index-th date-sorted key, or null when the index is out of
	 * range. With 3 keys, index 3 gives null; with an empty map, index -1 passes the size check
	 * but the isEmpty test still gives null.
	 */
	private ArrayList<Lifetrack_infobean> getMapValueWithIndex(HashMap<String, ArrayList<Lifetrack_infobean>> map, int index) {
		ArrayList<String> keys = getSortDateKeys(map);
		if(keys.size() > index && !map.isEmpty()) {
			return map.get(keys.get(index));
		}
		return null;
	}
	
    /*********************
     * History Area
     *********************/
	
	public class GlucoseHistoryAdapter extends BaseAdapter {

		/**
		 * Position of the row most recently bound in getView.
		 */
		int _position;
		/**
		 * Private copy of the readings, so sorting and removing rows here does not reorder the
		 * list passed in.
		 */
		ArrayList<Lifetrack_infobean> glucoseDateList =null;
		private static final int DELETE_BUTTON_INDEX_NONE = -1;
		/**
		 * Index of the one row whose action buttons are open, or DELETE_BUTTON_INDEX_NONE (-1)
		 * when none is open.
		 */
		private int showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;

		/**
		 * Sorts the copy with ascending set to false, so row 0 is the first entry of that
		 * descending order.
		 */
		public GlucoseHistoryAdapter(ArrayList<Lifetrack_infobean> list) {
			super();
			glucoseDateList = new ArrayList<Lifetrack_infobean>(list);
			
			MeasuDataManager.sortDate(glucoseDateList, false);
		}

		@Override
		public int getCount() {
			return glucoseDateList.size();
		}

		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Lifetrack_infobean row = glucoseDateList.get(position);
			
			LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			
			View row_view = convertView;
			
			// Reuses a recycled row view when the list provides one; otherwise it inflates a new
			// one.
			if (row_view == null) {
				row_view = inflater.inflate(R.layout.list_glucose_meter_history, null);
			}

			TextView tvDate = (TextView) row_view.findViewById(R.id.tv_date);
			TextView tvValue = (TextView) row_view.findViewById(R.id.tv_value);
			TextView tvUnit = (TextView) row_view.findViewById(R.id.tv_unit);
			TextView tvMeal = (TextView) row_view.findViewById(R.id.tv_meal);
			final Button btn_delete = (Button) row_view.findViewById(R.id.btn_delete);
			final Button btn_move_reading=(Button) row_view.findViewById(R.id.btn_move);
			
			
			String date = row.getDate().toString().trim();
			String time = row.getTime().toString().trim();
			
			tvDate.setText(ANDMedicalUtilities.FormatDispdateAdapter(context,date+"T"+time));
			
			LinearLayout rowlayout = (LinearLayout) row_view.findViewById(R.id.ll_History);
			
			String unitUser=GlucoseUtilities.getUsersGlucoseUnit( context);
			
			//convert the value to the user's glucose unit
			float fixedValue = GlucoseUtilities.fixUnitValue(context, unitUser, row.getGlucoseUnit(), row.getGlucoseValue());
			int fixdecimal=  GlucoseUtilities.getUnitDecimal(context, unitUser);
			String ret=GlucoseUtilities.floatToString(fixedValue, fixdecimal);
			tvValue.setText(ret);
			tvUnit.setText(unitUser);
			String glucoseMeal = row.getGlucoseMealTime();
			glucoseMeal = GlucoseUtilities.getMealString(context, glucoseMeal);
			tvMeal.setText(glucoseMeal.toUpperCase());
			btn_delete.setTag(Integer.valueOf(position));
			_position = position;			

			// Even rows are light gray and odd rows white.
			if (position % 2 == 0) {
				row_view.setBackgroundResource(R.color.lightgray);
			} else {
				row_view.setBackgroundResource(R.color.white);
			}

			// Delete
			btn_delete.setTag(Integer.valueOf(position));
			// Deleting removes the row from the database by key id and sends a server delete keyed
			// by the row's timestamp. It then drops the row from the local copy, closes db,
			// resyncs the data manager and redraws.
			btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
					// The tag holds the row position set just above when the row was bound.
					int removePosition = (Integer) v.getTag();
					
					if (glucoseDateList == null) return;
					if (glucoseDateList.size() == 0) return;
					if (removePosition < 0) return;
					
					int glucoseKeyId = glucoseDateList.get(removePosition).getGlucoseKeyId();
					
					deviceID = glucoseDateList.get(removePosition).getDeviceId();
					dateTimeStamp = glucoseDateList.get(removePosition).getDateTimeStamp();
					db.deleteGlucoseInfoRow(glucoseKeyId);
					
					Log.d("Sim","calling the delete api for glucose for value "+glucoseDateList.get(removePosition).getDeviceId());
					Log.d("Sim","calling the delete api for glucose for value "+glucoseDateList.get(removePosition).getGlucoseValue());
					
					// Runs on the thread pool executor, so it does not wait behind other
					// AsyncTasks on the default serial executor.
					new Delete_api(dateTimeStamp).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					glucoseDateList.remove(glucoseDateList.get(removePosition));
					db.close();
					((AndMedical_App_Global)(getApplication())).getMeasuDataManager().syncMeasudata(4, true);
					notifyDataSetChanged();					
				}
			});

			// Move to:
			btn_move_reading.setTag(Integer.valueOf(position));
			
			row_view.setTag(Integer.valueOf(position));
			
			// タップ(選択・選択降ろし)
						rowlayout.setOnTouchListener(new OnSwipeTouchListener(context){
						     public void onSwipeTop() {
						     }
						     public void onSwipeRight() {
						    	
						    	// Only closes when this row is the open one and its delete button
						    	// is still visible.
						    	if(showDeleteButtonIndex == position && btn_delete.getVisibility() != View.GONE) {
									btn_delete.setVisibility(View.GONE);
									btn_move_reading.setVisibility(View.GONE);
									showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
								}
						     }
						     public void onSwipeLeft() {
						    	//only one button allow to visible
									if(showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE)
									{
										showDeleteButtonIndex = position;
										notifyDataSetChanged();
									} else
									{
										showDeleteButtonIndex = position;
										btn_delete.setVisibility(View.VISIBLE);
										// The move button appears only when there is at least one
										// other group member.
										if (userList!=null&&userList.size()>0){
										btn_move_reading.setVisibility(View.VISIBLE);
										}
									}
						     }
						     public void onSwipeBottom() {}
						     public void onTap() {
						    	 if((showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE) && (showDeleteButtonIndex != position) )
									{
										//show && hide -> hide
										notifyDataSetChanged();	
										showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
									}
						     }
						 });
			
			
			// Recycled views may carry visible buttons from another row, so both are hidden on
			// every bind; after a redraw only the delete button is restored for the open row.
			btn_delete.setVisibility(View.GONE);
			btn_move_reading.setVisibility(View.GONE);
			if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE) {
				if (showDeleteButtonIndex == position) {
					btn_delete.setVisibility(View.VISIBLE);
				}
			}

			return row_view;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		// Delete Buttonを全て非表示にする
		public void hideDeleteButton() {
			// Closes any open row and redraws the list.
			showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends an HTTP DELETE for one glucose reading with the stored auth token. A progress dialog
	 * stays up while it runs, and the history list is redrawn when it finishes, whatever the
	 * result.
	 */
	private class Delete_api extends AsyncTask<String, String, String> {

		/** アトリビュート **/
		ProgressDialog progressDialog;
		/** レスポンスコード */
		String response_code, statusMessage; 
		String mDateTimeStamp;
		
		public Delete_api(String datetimestamp) {
			super();
			// Timestamp of the reading, appended to the delete URL.
			mDateTimeStamp = datetimestamp;
		}
		
		@Override
		protected void onPreExecute() {

		Resources res = getResources();
		progressDialog = ProgressDialog.show(GlucoseMeterPagerActivity.this,res.getString(R.string.dialog_progress_wait),getString(R.string.dialog_deleting), true);
		}

		@Override
		protected String doInBackground(String... params) {

			// Stays "null" unless the response parses as JSON carrying both statusCode and
			// statusMessage.
			String result = "null";
			JSONObject json = null;

			// The URL is DELETE_API_V1 + "glucose/" + the reading's timestamp; the token comes
			// from shared preferences.
			String json_String = connection.setUpHttpDelete(AndMedicalConstant.DELETE_API_V1+"glucose/"+mDateTimeStamp,ADSharedPreferences.getString("auth_token", ""));
			try {
				json = new JSONObject(json_String);
				response_code = json.getString("statusCode");
				statusMessage = json.getString("statusMessage");
				result = "success";
			} catch (Exception e) {
				e.printStackTrace();
			} 

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			historyAdapter.notifyDataSetChanged();
		}

	}
	
	/**
	 * 移動先ユーザーでログインし,ユーザーIDを取得する.
	 */
	private class callweb_login extends AsyncTask<String, String, String> {
		/**
		 * Logs in as the chosen group member through an HTTP GET and, on a 200 status, stores that
		 * member's userId in moveReadingUserID.
		 */
		JSONObject json = null;
		ProgressDialog progressDialog;
		String response_code, statusMessage,loginusername, moveReadingUsername, 
			loginpassword, musername, mpassword;

		DataBase dbobj;

		public callweb_login(String musername, String mpassword) {
			super();
			this.musername = musername;
			this.mpassword = mpassword;

		}

		@Override
		protected void onPreExecute() {

			Resources res = getResources();
			progressDialog = ProgressDialog.show(GlucoseMeterPagerActivity.this,
					res.getString(R.string.dialog_progress_wait),
					res.getString(R.string.dialog_progress_login), true);
		}

		@Override
		protected String doInBackground(String... params) {

			String result = "null";
			// Email and password are URL-encoded before being placed in the query, with the
			// password added as "&password=".
			String json_String = connection.setUpHttpGet(AndMedicalConstant.LOGIN_URL + encodeParam(musername)
					+ "&password=" + encodeParam(mpassword), "");
			try {
				json = new JSONObject(json_String);
				response_code = json.getString("statusCode");
				statusMessage = json.getString("statusMessage");
				result = "success";
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		// URL のクエリパラメータとしてエンコードする.
		private String encodeParam(String value) {
			// Null passes through as null; UTF-8 support is guaranteed in Java, so the fallback to
			// the raw value is not expected to run.
			if (value == null) return null;
			try {
				return URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return value;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// The userId is read only when parsing succeeded and the status code contains "200";
			// if the entity fields are missing, moveReadingUserID keeps its old value.
			if (result.equals("success")) {

				if (response_code != null
						&& response_code.contains("200")) {
					try {
						
						JSONObject entity = json.getJSONObject("entity");
						moveReadingUserID = entity.getString("userId");
						moveReadingUsername = entity.getString("firstName");						
				
					} catch (Exception e) {
					}
				}
			}

		}

	}
	
	/**
	 * Export CSV.
	 */
    public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Progress dialog for the export; it is separate from the activity's user-picker dialog
         * field.
         */
        private final ProgressDialog dialog = new ProgressDialog(GlucoseMeterPagerActivity.this);

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getString(R.string.dialog_message_export_db));
            this.dialog.show();
        }

        @Override
        protected Boolean doInBackground(final String... args) {
        	
        	// The export goes to "<user>.GM.csv" in the cache directory, the same name
        	// onPostExecute shares.
        	String ext = ".GM.csv";
	        
        	File exportEntriesFile = new File(getCacheDir(), ANDMedicalUtilities.getFilesUserName(getApplicationContext())+ext);
        	CSVWriter csvWriter = null;
            try {
            	
        		// UTF8 BOM.
        		exportEntriesFile.createNewFile();
        		// The first stream does not append, so it truncates any earlier export and writes
        		// only the three BOM bytes. The file is then reopened in append mode so the CSV
        		// text follows the BOM.
        		FileOutputStream fos = new FileOutputStream(exportEntriesFile, false);
        		fos.write(0xEF); fos.write(0xBB); fos.write(0xBF); // UTF8 BOM.
        		fos.close();

            	fos = new FileOutputStream(exportEntriesFile, true);
            	// OutputStreamWriter uses the platform default charset, which is UTF-8 on Android
            	// and matches the BOM.
            	csvWriter = new CSVWriter(new OutputStreamWriter(fos));
            	
                Resources resources = getResources();
                // The four header columns match the date, reading, unit and meal order of each
                // data row.
                String[] headerRow = new String[4];
                {
                	headerRow[0] = resources.getString(R.string.text_glucose_history_column_date);
                	headerRow[1] = resources.getString(R.string.text_glucose_history_column_reading);
                	headerRow[2] = resources.getString(R.string.text_glucose_history_column_unit);
                	headerRow[3] = resources.getString(R.string.text_glucose_history_column_meal);
                	csvWriter.writeNext(headerRow);
                }
                Lifetrack_infobean[] gmHistoryArray = null;
                {
                	Lifetrack_infobean ginfo = new Lifetrack_infobean();
                	boolean ascending = false;
                	ArrayList<Lifetrack_infobean> list = ((AndMedical_App_Global)(getApplication())).getMeasuDataManager().getGmDataList();
                    // Sorts the manager's own list in place, not a copy, so the shared list is
                    // reordered.
                    MeasuDataManager.sortDate(list, ascending);
                    
                	gmHistoryArray = list.toArray(new Lifetrack_infobean[0]);
                }
            	
                for (Lifetrack_infobean h_info : gmHistoryArray) {
                	
                	String date = h_info.getDate().toString().trim();
                	String time = h_info.getTime().toString().trim();
                	
                	// The display string is parsed as 12-hour time with AM/PM and rewritten in
                	// 24-hour form, so "07:30 PM" becomes "19:30". Japanese puts the year first,
                	// and other languages keep month/day/year.
                	date = ANDMedicalUtilities.formatDispdateAdapter(date+"T"+time);
                	SimpleDateFormat format;
                	format = new SimpleDateFormat(
            				"MM/dd/yyyy hh:mm a");
                	
                	if (ANDMedicalUtilities.isLanguageJa()) {
                		try {
							Date mDate=format.parse(date);
							format.applyPattern("yyyy/MM/dd HH:mm");
							date=format.format(mDate);  
							
						} catch (ParseException e) {
							
							e.printStackTrace();
						}
						
					}else
					{
						try {
							Date mDate=format.parse(date);
							format.applyPattern("MM/dd/yyyy HH:mm");
							date=format.format(mDate);
						} 
						catch (ParseException e) {
							
							e.printStackTrace();
						}
					
					}
                	
                    float ret;

                    String unitUser=GlucoseUtilities.getUsersGlucoseUnit( context);
                    // Values are converted to the user's unit and rounded to its decimal count, as
                    // on screen.
                    ret = GlucoseUtilities.fixUnitValue(context, unitUser, h_info.getGlucoseUnit(), h_info.getGlucoseValue());
                    int fixdecimal=  GlucoseUtilities.getUnitDecimal(context, unitUser);
                    String strRet_MMOL = GlucoseUtilities.floatToString(ret,fixdecimal);
                    

                    String unit = unitUser;
                	
                	String glucoseMeal = h_info.getGlucoseMealTime();
                	glucoseMeal = GlucoseUtilities.getMealString(context, glucoseMeal);

                	String[] arrRow = {date, strRet_MMOL, unit, glucoseMeal};
                	
                    csvWriter.writeNext(arrRow);
                }
                // Closing flushes the rows to the file; the finally block closes quietly again so
                // an exception still releases the writer.
                csvWriter.close();
            } catch (SQLException sqlEx) {
                Log.e("MainActivity", sqlEx.getMessage(), sqlEx);
                return false;
            } catch (IOException e) {
                Log.e("MainActivity", e.getMessage(), e);
                return false;
            } finally {
                ANDMedicalUtilities.closeQuietly(csvWriter);
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Dismisses the progress dialog only if it is still showing.
            if (this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            if (success) {

                Toast.makeText(GlucoseMeterPagerActivity.this, getString(R.string.message_export_success), Toast.LENGTH_SHORT).show();
                String fileName ="";
        		
            	// The subject is a string resource formatted with the file user name, plus ".csv".
            	fileName = getString(R.string.email_CSV_gm_dashboard,ANDMedicalUtilities.getFilesUserName(getApplicationContext()))+".csv";

        		String dateTimeStamp ="";
        		
            	dateTimeStamp  = ANDMedicalUtilities.getFilesUserName(getApplicationContext())+".GM.csv";

        		//Create Intent
        		Intent email = new Intent(Intent.ACTION_SEND);
        		//Fill it with Data
        		email.setType("text/plain");
        	    email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        		
        		email.putExtra(Intent.EXTRA_SUBJECT, fileName);
        		email.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_message_temp_file));
        		
        		
        	// file path.
        	   	final File share_file = new File(getCacheDir(), dateTimeStamp);
        		
    		    //send from my app must be content uri
    		    Uri uriForFile = FileProvider.getUriForFile(getApplicationContext(), "jp.co.midetix.andconnectwi.fileprovider", share_file);
        		
        		email.putExtra(Intent.EXTRA_STREAM, uriForFile);
        		
        		//grant read access to the shared uri
        		grantUriPermission("android", uriForFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        		startActivity(Intent.createChooser(email, getString(R.string.chooser_title_sendmail)));
            } else {
                // Any SQL or I/O error during export ends here, and nothing is shared.
                Toast.makeText(GlucoseMeterPagerActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
	    


}
