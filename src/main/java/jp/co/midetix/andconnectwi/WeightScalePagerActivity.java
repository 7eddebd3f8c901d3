/*
 * Shows weight-scale readings as swipeable daily, weekly and monthly charts plus a history list,
 * and lets the user share, export, delete or move readings to another group member. The
 * ViewPager's chart fragments report the selected reading through onChangeValueListener, which
 * fills the weight, BMI and goal-difference views. The base activity drives the rest through the
 * onChange and onRequest callbacks. Readings come from the application's MeasuDataManager, while
 * goals, heights and deletes use a DataBase picked by whether the login is Guest. Moving a reading
 * has a fixed order: the history row stores the reading and a pending delete, the member dialog
 * logs in as that member, and only after a 200 login do the upload and then the delete run.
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
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.midetix.andconnectwi.base.ADMeasureFragmentActivity;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;
import jp.co.midetix.andconnectwi.base.ADWeightChartFragment;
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

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeightScalePagerActivity extends ADMeasureFragmentActivity {

   String GroupName, UserName, login_email, ChartType;
   ArrayList<GroupInfoBean> Lstgroupdata;
   Dialog dialog;
   LinearLayout ll_cancel;
   ListView list_users_history;
   ArrayAdapter<String> adap_list_users;
   /**
    * Display names of the other group members, in the same order as Lstgroupdata, so a tap in the
    * member dialog can look up that person's credentials by the same position.
    */
   ArrayList<String> userLst = new ArrayList<String>();
   DataBase dbhandlerobj;

   ConnectionManager connection;
   DataBase db;
   Context context;
   /**
    * move_reading_userID and move_reading_authtkn hold the target member's identity from
    * callweb_login. makeJSONPOSTWeight and uploadReadingWeightMonitor read them, so they must be
    * set before an upload starts.
    */
   String auth_token, userID, move_reading_userID, move_reading_authtkn;
   ProgressDialog progressDialog;
   ArrayList<Lifetrack_infobean> data_weight_from_db, data_weight_from_db_adapter;
   ArrayList<Lifetrack_infobean> lstMoveReadingWS, lstUniqueMonths, lstuniqueDates;
   /**
    * Holds the batch last loaded by getUnsyncedWeighhtReadings; uploadReadingWeightMonitor
    * compares its own index with this list's last index to decide when to write results.
    */
   ArrayList<Lifetrack_infobean> lstUnsync = new ArrayList<Lifetrack_infobean>();
   /**
    * Collects each uploaded reading with its isSynced flag set from the server reply, so the
    * results can be written to the database in one batch.
    */
   ArrayList<Lifetrack_infobean> lstInfoSynced = new ArrayList<Lifetrack_infobean>();

   private TextView cal;
   int datePosition, datePositionSize, monthPositionSize;
   Calendar c;
   String formattedDate, deviceID, dateTimeStamp;
   SimpleDateFormat df1;
   Weight_History_Adapter adapter;
   String selectedDate, ddates, today_date, monthName = "", display_calories;
   Calendar tmpCal, mCal;
   String startDayOfMonth, endDayOfMonth, startDay, endDay, newFormat, unitType, goalWeight = "0", unitTypeGoal = "";

   SimpleDateFormat df3, df2;
   long previous, after;
   TextView dates;
   String months = "";
   SimpleDateFormat formatter, sdf, Mdf3;
   Calendar myCalendar = Calendar.getInstance();
   String from;
   ViewGroup right_arrow, left_arrow;
   int j = 1;

   AndMedical_App_Global mAndMedical_App_Global;
   ArrayList<String> mdtes;

   RelativeLayout rl_graph;
   ImageView btn_activity;
   ImageView btn_history;
   TextView tv_graph_type1;
   ListView listview_weight_history;
   private Button _btn1, _btn2, _btn3;
   private TextView header;
   TextView tv_graph_title;
   LinearLayout ll_weight_history;
   ImageView back_btn;
   RelativeLayout main_rl;
   String dashboarPosition = "activity";
   Context contextObj;
   /**
    * Weights and differences print with one or two decimals: 70 gives 70.0 and 154.3245 gives
    * 154.32.
    */
   private final DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");
   /**
    * BMI prints with exactly one decimal, so 24.22 becomes 24.2.
    */
   private final DecimalFormat mBMIFormat = new DecimalFormat("0.0");

   private ViewPager graphViewPager;
   private WeightPagerAdapter _adapter;
   /**
    * Each chart fragment reports the reading it selects here, and the value panel is refilled from
    * it.
    */
   private ADMeasureGraphFragment.OnChangeValueListener onChangeValueListener = new ADMeasureGraphFragment.OnChangeValueListener() {
      @Override
      public void onChangeValue(Lifetrack_infobean valueData) {
         setDisplayValue(valueData);
      }
   };
   private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
      //ページ遷移した際に呼ばれる
      @Override
      public void onPageSelected(int position) {
         // Maps the tag of the page now shown to a chart type code (101 daily, 102 weekly, 103
         // monthly, 100 for anything else), switches the graph to it and moves the spinner to the
         // same index so both controls agree. It returns early while the adapter or the tag is
         // missing.
         WeightPagerAdapter adapter = getGraphAdapter();
         if (adapter == null) return;

         String tag = adapter.getFragmentTagFromPosition(position);
         if (tag == null) return;

         // 101: daily, 102: weekly, 103: monthly, 100: none
         int todoFixChartType;
         if (tag.equals(WeightScaleShinobiChartDaily.FRAGMENT_TAG)) todoFixChartType = 101;
         else if (tag.equals(WeightScaleShinobiChartWeekly.FRAGMENT_TAG)) todoFixChartType = 102;
         else if (tag.equals(WeightScaleShinobiChartMonthly.FRAGMENT_TAG)) todoFixChartType = 103;
         else todoFixChartType = 100;
         Log.d("Sim","calling the changeGraphType in weight scale");
         // グラフの切り替え
         changeGraphType(todoFixChartType);
         //スピナーの表示を切り替え
         changeSpinnerItem(position, false);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }
   };

   /**
    * When set, the next spinner selection event is swallowed and the flag is cleared, so that
    * selection does not switch pages.
    */
   private boolean isSpinnerCancel = false;
   private AdapterView.OnItemSelectedListener spinnerSelectItemListener = new AdapterView.OnItemSelectedListener() {
      // Last spinner index that matched a chart page; it is restored when the user picks an entry
      // that opens another view instead.
      private int preSelectPosition = 0;

      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
         if (isSpinnerCancel) {
            isSpinnerCancel = false;
            return; //キャンセルが原因で呼ばれているため無視
         }

         // Spinner entries 0 to 2 match the three pages. Any later entry switches to tab 202 and
         // puts the spinner back on the previous chart entry, so the spinner keeps showing a chart
         // range.
         if (position >= 3) {
            selectTab(202);
            changeSpinnerItem(preSelectPosition, true);
            return;
         }

         // Remembers the chart entry and jumps to the same page without animation; onPageSelected
         // then updates the graph type.
         preSelectPosition = position;
         //グラフの描画項目を切り替え
         graphViewPager.setCurrentItem(position, false);
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
   };

   private OnSwipeTouchListener mOnSwipeTouchListener;
   { //instance initialize
      // lock lets each gesture fire at most one arrow click. The first swipe creates it, later
      // swipe callbacks are ignored, and onUp clears it. A right swipe acts as the left arrow and
      // a left swipe as the right arrow.
      mOnSwipeTouchListener = new OnSwipeTouchListener(this) {

         private Object lock = null;
         @Override
         public void onSwipeRight() {
            if (lock == null) {
               lock = new Object();
               onLeftArrowClickListener.onClick(new View(getApplicationContext()));
            }
         }
         @Override
         public void onSwipeLeft() {
            if (lock == null) {
               lock = new Object();
               onRightArrowClickListener.onClick(new View(getApplicationContext()));
            }
         }

         @Override
         public void onUp() {
            if (lock != null) lock = null;
         }
      };
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.main_weight_scale);

      // The refresh broadcast registered here is unregistered in onDestroy, so the two calls must
      // stay paired.
      registMeasureDataRefreshReceiver(new IntentFilter("com.andmedical.action_ws_data_update"));

      back_btn = (ImageView) findViewById(R.id.slide_btn);

      tv_graph_type1 = (TextView) findViewById(R.id.tv_graph_type1);

      mAndMedical_App_Global = (AndMedical_App_Global) getApplicationContext();
      header = (TextView) findViewById(R.id.name_);
      listview_weight_history = (ListView) findViewById(R.id.listview_weight_scale_history);

      contextObj = WeightScalePagerActivity.this;
      btn_activity = (ImageView) findViewById(R.id.activity_list);
      btn_history = (ImageView) findViewById(R.id.activity_history);
      rl_graph = (RelativeLayout) findViewById(R.id.rl_graph);

      ll_weight_history = (LinearLayout) findViewById(R.id.ll_weight_history);

      LinearLayout ll_graph = (LinearLayout) findViewById(R.id.display_datetime_area);
      ll_graph.setOnTouchListener(mOnSwipeTouchListener);
      LinearLayout ll_history_layout = (LinearLayout) findViewById(R.id.ll_details);
      ll_history_layout.setOnTouchListener(mOnSwipeTouchListener);

      main_rl = (RelativeLayout) findViewById(R.id.main_rl);

      header.setText(R.string.weightscale_title);

      c = Calendar.getInstance();
      // Guest data lives in the default database, while a named login opens that user's own
      // database; the same rule picks the database again in setValue and setUpView.
      connection = new ConnectionManager();
      // Get Database path
      if(ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest"))
         db = new DataBase(WeightScalePagerActivity.this);
      else
         db = new DataBase(WeightScalePagerActivity.this, ADSharedPreferences.getString("login_username", ""));
      // lstMoveReadingWS and lt_info must exist before setUpView and before any history row's move
      // button, which clears and refills them.
      lstMoveReadingWS = new ArrayList<Lifetrack_infobean>();
      lt_info = new Lifetrack_infobean();
      setUpView();

      // An intent may carry a reading's date and time. The date becomes the stored month date and
      // that reading is selected before selectedLatestData runs.
      Bundle b = getIntent().getExtras();
      if (b != null) {
         String selFirstDate = b.getString("weightSelectDate");
         String selTime = b.getString("weightSelectTime");
         mAndMedical_App_Global.setMaonthDate(selFirstDate);
         selectMeasuData(selFirstDate, selTime);
      }
      selectedLatestData();

      // Loads the group's accounts from the shared all-accounts database and drops the logged-in
      // account by email, leaving the members a reading can be moved to.
      Lstgroupdata = new ArrayList<GroupInfoBean>();
      GroupName = ADSharedPreferences.getString("groupName", "");
      login_email = ADSharedPreferences.getString("login_email", "");
      // Get Database path
      dbhandlerobj = new DataBase(this, "Allaccount.db");
      Lstgroupdata = dbhandlerobj.getUserbyGroup(GroupName);
      if (Lstgroupdata.size() != 0) {
         for (int i = 0; i < Lstgroupdata.size(); i++) {
            if (Lstgroupdata.get(i).getEmail().equalsIgnoreCase(login_email)) {
               Lstgroupdata.remove(i);
            }
         }
      }

   // Names are added in Lstgroupdata order, which keeps dialog positions aligned with the account
   // list used on click.
   for (GroupInfoBean lstgroupitem : Lstgroupdata) {
         UserName = lstgroupitem.getUsername();
         userLst.add(UserName);
      }

   // The member-picker dialog is built once here and shown by a history row's move button. It has
   // no title and a transparent background, and touches outside it do not close it.
   dialog = new Dialog(this);
   dialog.getWindow();
   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   dialog.setCanceledOnTouchOutside(false);

   dialog.getWindow().setBackgroundDrawable(
         new ColorDrawable(android.graphics.Color.TRANSPARENT));

   dialog.setContentView(R.layout.list_users_history);
   ll_cancel = (LinearLayout) dialog.findViewById(R.id.ll_cancel);
   list_users_history = (ListView) dialog.findViewById(R.id.list_users_history);
   adap_list_users = new ArrayAdapter<String>(this,
         R.layout.cutom_list_historymange, R.id.tvCustomList, userLst);
   list_users_history.setAdapter(adap_list_users);

   // A tap logs in as the chosen member with that member's stored email and password;
   // callweb_login then finishes the move.
   list_users_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                  long id) {
               String username = Lstgroupdata.get(position).getEmail();
               String password = Lstgroupdata.get(position).getPassword();
               Log.v("List_Username", username);
               new callweb_login(username, password).execute("");
               dialog.dismiss();
            }
         });

      } //onCreate()


   @Override
   protected void onResume() {
      super.onResume();

      refreshArrows();

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();

      unregistMeasureDataRefreshReceive();
   }

   /**
    * The visibility hooks forward to their views and do nothing while a view is still null.
    */
   @Override
   protected void onChangeLeftArrowVisible(int visible) {
      if (left_arrow != null) left_arrow.setVisibility(visible);
   }

   @Override
   protected void onChangeRightArrowVisible(int visible) {
      if (right_arrow != null) right_arrow.setVisibility(visible);
   }

   @Override
   protected void onChangeGraphViewVisible(int visible) {
      if (rl_graph != null) rl_graph.setVisibility(visible);
   }

   @Override
   protected void onChangeListViewVisible(int visible) {
      if (ll_weight_history != null) ll_weight_history.setVisibility(visible);
   }

   /**
    * Sets the x-axis label for the chart type and highlights the matching page dot. Any other type
    * leaves the label unchanged and turns all three dots off.
    */
   @Override
   protected void onChangeGraphType(int chartType) {
      if (chartType == 101) {
         tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_hours));

      } else if (chartType == 102) {
         tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_weeks));

      } else if (chartType == 103) {
         tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_days));
      }

      btnAction(chartType);
   }

   /**
    * Blanks the title and date and shows the error text in the value fields; this is the path
    * taken when no reading is selected.
    */
   @Override
   protected void onRequestDisplayErrorValue() {
      setGraphTitleDate("", "");
      setValue(null, null);
   }

   /**
    * Rebuilds the history adapter from the makeClone results of the manager's list, replacing the
    * previous adapter each time.
    */
   @Override
   protected void onRequestRefreshListView() {
      ArrayList<Lifetrack_infobean> list = new ArrayList<Lifetrack_infobean>();
      for (Lifetrack_infobean item : getMeasureDataList())
         list.add(item.makeClone()); //クローンを追加
      adapter = new Weight_History_Adapter(list);
      listview_weight_history.setAdapter(adapter);

   }

   /**
    * Hands the makeClone results of the values to the fragment on the current page, shows the
    * selected reading if there is one, and refreshes the arrows. The cast holds because setUpView
    * fills the pager only with ADWeightChartFragment subclasses.
    */
   @Override
   protected void onChangeGraphView(ArrayList<Lifetrack_infobean> values, Lifetrack_infobean selectData) {
      WeightPagerAdapter adapter = getGraphAdapter();
      if (adapter != null) {
         ADWeightChartFragment frag = (ADWeightChartFragment)adapter.getItem(graphViewPager.getCurrentItem());

         ArrayList<Lifetrack_infobean> clone = new ArrayList<Lifetrack_infobean>();
         for (Lifetrack_infobean item : values)
            clone.add(item.makeClone()); //クローンを追加

         frag.changeGraphDatas(clone, selectData);
      }

      if (selectData != null) setDisplayValue(selectData);
      refreshArrows();
   }

   @Override
   protected void onRequestRefreshGraphView() {
      WeightPagerAdapter adapter = getGraphAdapter();
      if (adapter != null) {
         ADWeightChartFragment frag = (ADWeightChartFragment)adapter.getItem(graphViewPager.getCurrentItem());

         frag.refreshChart();
      }
      refreshArrows();
   }

   @Override
   protected ArrayList<Lifetrack_infobean> getMeasureDataList() {
      return ((AndMedical_App_Global)getApplication()).getMeasuDataManager().getWsDataList();
   }

   /**
    * Returns null until setUpView has installed the adapter.
    */
   private WeightPagerAdapter getGraphAdapter() {
      if (graphViewPager == null || graphViewPager.getAdapter() == null) return null;
      return (WeightPagerAdapter)graphViewPager.getAdapter();
   }

   /**
    * A null reading, or one without a date, falls back to onRequestDisplayErrorValue; otherwise
    * the title and values are filled.
    */
   protected void setDisplayValue(Lifetrack_infobean info) {
      if (info == null) {
         onRequestDisplayErrorValue();
         return;
      }

      String Weight = info.getWeight();
      String WeightUnit = info.getWeightUnit();
      String Date = info.getDate();
      String Time = info.getTime();
      if (Date == null || Date.isEmpty()) onRequestDisplayErrorValue();
      else {
         setGraphTitleDate(Date, Time);
         setValue(Weight, WeightUnit);
      }
   }

   /**
    * Fills the weight, BMI and goal difference in the unit chosen in preferences. If either
    * argument is null, the fields show the error text and only the unit is set.
    */
   private  void setValue(final String weight, final String weightUnit) {
      TextView tvWeight = (TextView) findViewById(R.id.tv_weight);
      TextView tvBMI = (TextView) findViewById(R.id.tv_bmi);
      TextView tvUnit = (TextView) findViewById(R.id.tv_weight_unit);
      TextView tvDef = (TextView) findViewById(R.id.tv_difference);
      TextView tvDefUnit = (TextView) findViewById(R.id.tv_difference_unit);

      if (weight == null || weightUnit == null) {
         final String error = getString(R.string.value_error);
         tvWeight.setText(error);
         tvBMI.setText(error);
         tvDef.setText(error);
         tvUnit.setText(getCurrentWeightScaleUnit());
         return;
      }

      String user_Name = ADSharedPreferences.getString("login_username", "");
      String user_email = ADSharedPreferences.getString("login_email", "");
      // The goal and the height come from the guest tables for a Guest login and from the named
      // user's database otherwise.
      Goal_value_infobean goalValueinfo = null;
      RegistrationInfoBean userInfo = null;

      //goal valueを取得
      if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
         DataBase db = new DataBase(WeightScalePagerActivity.this);
         goalValueinfo = db.getGuestGoalValues();
         userInfo = db.getGuestInfo();
      } else {
         DataBase db = new DataBase(WeightScalePagerActivity.this, user_Name);
         goalValueinfo = db.getgoalvaluedetails(user_Name);
         userInfo = db.getUserDetailAccount(user_email);
      }

      // The reading is converted to the preferred unit, and a value of 327 or more shows Err
      // instead of a number.
      double dWeight = fixWeightScaleValue(weight, weightUnit);

      if (dWeight < 327) tvWeight.setText(mDecimalFormat.format(dWeight));
      else tvWeight.setText("Err");

      if (userInfo != null) {
         String height = userInfo.getUserHeight();
         if (height == null) height = "0";

         String heightUnit = userInfo.getUserHeightUnit();
         double BMI_Weight = dWeight;
         // BMI needs kilograms, so a lbs value is converted back: 154.32 lbs × 0.45359 ≈ 70.0 kg.
         if (getCurrentWeightScaleUnit().equalsIgnoreCase("lbs")) BMI_Weight *= 0.45359;

         final String bmi = getBMIUSKG(heightUnit, height, (float)BMI_Weight);
         tvBMI.setText(bmi);
      } else tvBMI.setText("0");

      tvUnit.setText(getCurrentWeightScaleUnit());

      // A missing goal counts as 0, so the difference then equals the weight.
      double dGoalWeight;
      if (goalValueinfo == null) dGoalWeight = 0.0;
      else dGoalWeight = Double.parseDouble(goalValueinfo.getGoalWeight());
      String unitType = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);

      // The goal is converted with 2.20462 when its unit differs from the preferred one. A 150 lbs
      // goal shown in kg becomes 150 / 2.20462 ≈ 68.04, and a 70.0 kg reading then gives a
      // difference of 1.96. Without a goal, its unit is taken as the preferred one and nothing is
      // converted.
      String goalUnit = (goalValueinfo == null) ? unitType : goalValueinfo.getGoalWeightScaleUnit();
      if (goalUnit != null && !goalUnit.isEmpty()) {
         if (unitType.equalsIgnoreCase("lbs")) {
            if (goalUnit.equalsIgnoreCase("kg")) dGoalWeight *= 2.20462;
         } else if (unitType.equalsIgnoreCase("kg")) {
            if (goalUnit.equalsIgnoreCase("lbs")) dGoalWeight /= 2.20462;
         }
      }
      double dDef = dWeight - dGoalWeight;
      tvDef.setText(mDecimalFormat.format(dDef));
      tvDefUnit.setText(getCurrentWeightScaleUnit());
   }

   private String getCurrentWeightScaleUnit() {
      return ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);
   }

   private void setGraphTitleDate(String date, String time) {
      TextView tvTitle = (TextView) findViewById(R.id.tv_graph_title);
      TextView tvDate = (TextView) findViewById(R.id.tv_data_date_title);

      if (date == null || date.isEmpty()) {
         tvTitle.setText("");
         tvDate.setText("");
         return;
      }
      // The title format follows chartType (day, week or month title); any other type gives an
      // empty title.
      String graphTitle = null;
      if (chartType == 101)
         graphTitle = ANDMedicalUtilities.FormatGraphDayTitle(contextObj,date);
      else if (chartType == 102)
         graphTitle = ANDMedicalUtilities.FormatGraphWeekTitle(contextObj,date);
      else if (chartType == 103)
         graphTitle = ANDMedicalUtilities.FormatGraphMonthTitle(date);
      tvTitle.setText(graphTitle != null ? graphTitle : "");
      tvDate.setText(generateGraphSubTitle(date, time));
   }

   private String generateGraphSubTitle(String date, String time) //dateString IS yyyy-MM-dd
    {
        // Joins date and time as yyyy-MM-dd'T'HH:mm. Daily and weekly charts show date and time,
        // monthly shows the date only, and any other chart type gives an empty string.
        String dtString = date + "T" + time;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
        Date dateTemp = null;

        try {dateTemp = formatter.parse(dtString);} catch (ParseException e) {e.printStackTrace();}

        String formatedDateTime = "";
        if (chartType == 101)
            formatedDateTime =  ADDateParser.parseMediumDate(contextObj, dateTemp) + " " +
                    ADDateParser.parseTime(contextObj, dateTemp);

        else if (chartType == 102)
            formatedDateTime = ADDateParser.parseMediumDate(contextObj, dateTemp) + " " +
                    ADDateParser.parseTime(contextObj, dateTemp);

        else if (chartType == 103)
            formatedDateTime = ADDateParser.parseMediumDate(contextObj, dateTemp);

        return formatedDateTime;
    }

   /**
    * Writes the bitmap as a PNG at quality 100 into the cache directory, named after the user plus
    * .WS.png, then opens the mail chooser. A file error is logged and no mail is sent.
    */
   public void saveBitmap(Bitmap bitmap) {
      String screenShotPath = ANDMedicalUtilities.getFilesUserName(getApplicationContext());
      String screenShot = screenShotPath + ".WS.png";

      File imagePath = new File(getCacheDir(), screenShot);
      FileOutputStream fos;
      try {
         fos = new FileOutputStream(imagePath);
         bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
         fos.flush();
         fos.close();
         sendMail(screenShot);
      } catch (FileNotFoundException e) {
         Log.e("GREC", e.getMessage(), e);
      } catch (IOException e) {
         Log.e("GREC", e.getMessage(), e);
      }
   }

   /**
    * Shares the cached screenshot as image/png through the app's FileProvider authority. The
    * attachment path is rebuilt from the user name, which gives the same name saveBitmap wrote,
    * rather than coming from emailFileName.
    */
   public void sendMail(String emailFileName) {
      Intent email = new Intent(Intent.ACTION_SEND);
      email.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
      String username = ANDMedicalUtilities.getFilesUserName(getApplicationContext());
      email.putExtra(Intent.EXTRA_SUBJECT,
            getString(R.string.email_screenshot_ws_dashboard, username)+".png");
      email.putExtra(Intent.EXTRA_TEXT,
            getString(R.string.email_message_temp_file));
      email.setType("image/png");
      // The attachment is always the screenshot file of the current user
      String screenShot = ANDMedicalUtilities.getFilesUserName(getApplicationContext()) + ".WS.png";
      Uri share_Intent_Uri = FileProvider.getUriForFile(this,"jp.co.midetix.andconnectwi.fileprovider",
            new File(getCacheDir(), screenShot));
      email.putExtra(Intent.EXTRA_STREAM, share_Intent_Uri);

      startActivity(Intent.createChooser(email,
            getString(R.string.chooser_title_sendmail)) );
   }

   private void setUpView() {
      // The daily, weekly and monthly fragments go into the pager in that order, so page indexes
      // 0, 1 and 2 match spinner entries 0 to 2 and the three page dots.
      List<ADWeightChartFragment> fragments = new ArrayList<ADWeightChartFragment>();

      WeightScaleShinobiChartDaily wsChartDaily = WeightScaleShinobiChartDaily.newInstance();
      wsChartDaily.setOnChangeValueListener(onChangeValueListener);
      fragments.add(wsChartDaily);

      WeightScaleShinobiChartWeekly wsChartWeekly = WeightScaleShinobiChartWeekly.newInstance();
      wsChartWeekly.setOnChangeValueListener(onChangeValueListener);
      fragments.add(wsChartWeekly);

      WeightScaleShinobiChartMonthly wsChartMonthly = WeightScaleShinobiChartMonthly.newInstance();
      wsChartMonthly.setOnChangeValueListener(onChangeValueListener);
      fragments.add(wsChartMonthly);

      graphViewPager = (ViewPager)findViewById(R.id.viewPager);
      graphViewPager.setOnPageChangeListener(onPageChangeListener);
      graphViewPager.setAdapter(new WeightPagerAdapter(this, getSupportFragmentManager(), fragments));

      initButton();

      ImageView imgView_share = (ImageView) findViewById(R.id.logo);
      imgView_share.setVisibility(View.VISIBLE);
      imgView_share.setBackgroundResource(R.drawable.share_xxhdpi);
      imgView_share.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            ArrayList<Lifetrack_infobean> data =  ((AndMedical_App_Global)getApplication()).
                  getMeasuDataManager().getWsDataList();
            // Sharing needs at least one reading. On the graph tab (201) it snapshots the chart
            // and mails a screenshot; on any other tab it exports the list as CSV.
            boolean flagOk = false;
            if (data != null && data.size() > 0) {
               flagOk = true;
            }
            if (flagOk) {
               if (currentTabPosition == 201) {
                  WeightPagerAdapter adapter = getGraphAdapter();
                  if (adapter == null) return;


                  ADWeightChartFragment frag = (ADWeightChartFragment)adapter.getItem(graphViewPager.getCurrentItem());
                  if (frag != null) {
                     // The chart is replaced by an ImageView holding its snapshot. The capture of
                     // the whole root view is posted to the main looper so it runs after this
                     // callback returns, and the pager comes back and the image is hidden after
                     // saveBitmap.
                     frag.takeSnapshot(new ShinobiChart.OnSnapshotDoneListener() {
                        @Override
                        public void onSnapshotDone(Bitmap bm) {
                           //イメージに置き換える
                           graphViewPager.setVisibility(View.GONE);
                           ImageView imageView = (ImageView)findViewById(R.id.snapshot_imageview);
                           imageView.setVisibility(View.VISIBLE);
                           imageView.setImageBitmap(bm);

                           Handler handler = new Handler(getMainLooper());
                           handler.post(new Runnable() {
                              @Override
                              public void run() {
                                 View v1 = main_rl.getRootView();
                                 v1.setDrawingCacheEnabled(true);
                                 Bitmap bm = Bitmap.createBitmap(v1.getDrawingCache());
                                 saveBitmap(bm);
                                 v1.setDrawingCacheEnabled(false);
                                 graphViewPager.setVisibility(View.VISIBLE);
                                 ImageView imageView = (ImageView)findViewById(R.id.snapshot_imageview);
                                 imageView.setVisibility(View.GONE);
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

      // ---- Spinner
      Spinner spinner = (Spinner) findViewById(R.id.date_range_change_spinner);

      // Spinner entries come from the date-range title array, and the listener is attached only
      // after the first entry is selected.
      final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.and_spinner_item);
      spinnerAdapter.setDropDownViewResource(R.layout.and_spinner_list_item);
      spinnerAdapter.addAll(Arrays.asList(getResources().getStringArray(R.array.date_range_change_title_array)));

      spinner.setAdapter(spinnerAdapter);
      spinner.setSelection(0, false);
      spinner.setOnItemSelectedListener(spinnerSelectItemListener);

      back_btn.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            finish();
         }
      });

      left_arrow = (ViewGroup) findViewById(R.id.left_arrow_layout);
      right_arrow = (ViewGroup) findViewById(R.id.right_arrow_layout);

      left_arrow.setOnClickListener(onLeftArrowClickListener);
      right_arrow.setOnClickListener(onRightArrowClickListener);

      // Shows the goal in the preferred unit: a 68 kg goal with lbs preferred shows 68 / 0.45359 ≈
      // 149.92. Without a goal it shows 0.0 in the preferred unit.
      Goal_value_infobean goalValueinfo = null;
      if(ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
         db = new DataBase(WeightScalePagerActivity.this);
         goalValueinfo = db.getGuestGoalValues();
      } else {
         db = new DataBase(WeightScalePagerActivity.this, ADSharedPreferences.getString("login_username", ""));
         goalValueinfo = db.getgoalvaluedetails(ADSharedPreferences.getString("login_username", ""));
      }

      final TextView goal_value = (TextView) findViewById(R.id.weight_scale_goale_value);
      final TextView goal_unit = (TextView) findViewById(R.id.weight_scale_goale_unit);
      if (goalValueinfo != null) {
         goalWeight = goalValueinfo.getGoalWeight();
         unitTypeGoal = goalValueinfo.getGoalWeightScaleUnit();

         double dGoalWeight = fixWeightScaleValue(goalWeight, unitTypeGoal);
         goal_value.setText(mDecimalFormat.format(dGoalWeight));
         goal_unit.setText(getCurrentWeightScaleUnit());

      } else {
         double dGoalWeight = fixWeightScaleValue("0", getCurrentWeightScaleUnit());
         goal_value.setText(mDecimalFormat.format(dGoalWeight));
         goal_unit.setText(getCurrentWeightScaleUnit());
      }
   }

   /**
    * Does nothing when the spinner is not in the layout.
    */
   private void changeSpinnerItem(final int itemPosition, final boolean ignoreOnItemSelectedListener) {
      Spinner spinner = (Spinner) findViewById(R.id.date_range_change_spinner);
      if (spinner == null) return;
      spinner.setSelection(itemPosition, ignoreOnItemSelectedListener);
   }

   /**
    * For types 101 to 103 exactly one dot is drawn enabled; for any other type all three are
    * disabled.
    */
   private void btnAction(int type) {
      setButtonPageControllerEnable(_btn1, type == 101);
      setButtonPageControllerEnable(_btn2, type == 102);
      setButtonPageControllerEnable(_btn3, type == 103);
   }

   private void initButton() {
      _btn1 = (Button) findViewById(R.id.btn1);
      _btn2 = (Button) findViewById(R.id.btn2);
      _btn3 = (Button) findViewById(R.id.btn3);

      // The three page dots are 20 by 20 with no text, and the first (daily) starts enabled to
      // match the first page.
      setButton(_btn1, "", 20, 20);
      setButtonPageControllerEnable(_btn1, true);

      setButton(_btn2, "", 20, 20);
      setButtonPageControllerEnable(_btn2, false);

      setButton(_btn3, "", 20, 20);
      setButtonPageControllerEnable(_btn3, false);
   }
   private void setButtonPageControllerEnable(Button button, final boolean isEnable) {
      final int drawableId = isEnable ? R.drawable.page_controller_round_enable_ws :
                                        R.drawable.page_controller_round_disable;
      button.setBackground(getResources().getDrawable(drawableId));
   }
   private void setButton(Button button, String title, int height, int width) {

      button.setWidth(width);
      button.setHeight(height);
      button.setText(title);
   }

   /**
    * Builds a week label that runs from currentDate back six days. previous holds currentDate in
    * milliseconds and after holds the earlier day. With currentDate on day 15, the label is the
    * month followed by "09- 15" when both days share a month, or names both months when the week
    * spans two. A parse failure keeps the current time as the anchor.
    */
   private void dataChange(String currentDate) {

      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
      mCal = Calendar.getInstance();
      Date d = mCal.getTime();

      try {
         d = formatter.parse(currentDate);
      } catch (ParseException e) {
         e.printStackTrace();
      }

      mCal.setTime(d);

      for (int p = 0; p < 5; p++) {
         Calendar calRunner = (Calendar) mCal.clone();
         calRunner.add(Calendar.DAY_OF_YEAR, p);
      }

      // Only cases 0 and 4 feed the label and the previous and after fields.
      for (int i = 0; i < 5; i++) {
         Calendar calRunner = (Calendar) mCal.clone();
         switch (i) {
            case 0:
               previous = calRunner.getTime().getTime();
               Date date1 = calRunner.getTime();
               String dayOfWeek = "EEE";
               SimpleDateFormat sdf = new SimpleDateFormat(dayOfWeek, Locale.getDefault());

               df1 = new SimpleDateFormat("dd", Locale.getDefault());
               df3 = new SimpleDateFormat("MMM", Locale.getDefault());
               startDayOfMonth = df3.format(date1);
               startDay = df1.format(date1);
               break;
            case 1:
               calRunner.add(Calendar.DAY_OF_YEAR, 1);
               Date date2 = calRunner.getTime();
               String dayOfWeek1 = "EEE";
               SimpleDateFormat sdf1 = new SimpleDateFormat(dayOfWeek1, Locale.getDefault());

               df1 = new SimpleDateFormat("dd", Locale.getDefault());

               break;
            case 2:
               calRunner.add(Calendar.DAY_OF_YEAR, 2);
               Date date3 = calRunner.getTime();
               String dayOfWeek2 = "EEE";
               SimpleDateFormat sdf2 = new SimpleDateFormat(dayOfWeek2, Locale.getDefault());
               df1 = new SimpleDateFormat("dd", Locale.getDefault());

               break;

            case 3:
               calRunner.add(Calendar.DAY_OF_YEAR, 3);
               Date date4 = calRunner.getTime();
               String dayOfWeek3 = "EEE";
               SimpleDateFormat sdf3 = new SimpleDateFormat(dayOfWeek3, Locale.getDefault());
               df1 = new SimpleDateFormat("dd", Locale.getDefault());

               break;

            case 4:
               calRunner.add(Calendar.DAY_OF_YEAR, -6);

               Date date5 = calRunner.getTime();
               after = calRunner.getTime().getTime();
               String dayOfWeek4 = "EEE";
               SimpleDateFormat sdf4 = new SimpleDateFormat(dayOfWeek4, Locale.getDefault());
               df1 = new SimpleDateFormat("dd", Locale.getDefault());
               df3 = new SimpleDateFormat("MMM", Locale.getDefault());
               endDayOfMonth = df3.format(date5);
               endDay = df1.format(date5);

               if (startDayOfMonth.equals(endDayOfMonth)) {
                  dates.setText(startDayOfMonth + " " + endDay
                        + "- " + startDay);
                  months = startDayOfMonth + " " + endDay
                        + "- " + startDay;
               } else {
                  dates.setText(endDayOfMonth + " " + endDay + "-"
                        + startDayOfMonth + " " + startDay);
                  months = endDayOfMonth + " " + endDay + "-"
                        + startDayOfMonth + " " + startDay;
               }
               break;

            default:
               break;
         }
      }
   }

   /**
    * Moves the stored month date one month forward for "left" and one month back for "right",
    * writes it back to the application global, then shows the months text in an info dialog. If
    * the stored date cannot be parsed, it stays unchanged and the dialog still appears.
    */
   public void typeTwoOfChart(String months, String ntDays) {

      try {
         String month = mAndMedical_App_Global.getMaonthDate();

         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
         Calendar c = Calendar.getInstance();
         //Setting the date to the given date
         c.setTime(sdf.parse(month));

         if (ntDays.equalsIgnoreCase("left")) {
            c.add(Calendar.MONTH, 1);
         }

         if (ntDays.equalsIgnoreCase("right")) {
            c.add(Calendar.MONTH, -1);
         }

         month = sdf.format(c.getTime());

         mAndMedical_App_Global.setMaonthDate(month);
      } catch (ParseException e) {
         e.printStackTrace();
      }

      inFo(months);
   }

   /**
    * A cancelable info dialog with one OK button; the second setIcon call clears the icon set just
    * before it.
    */
   private void inFo(String str) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(str).setCancelable(true);
      builder.setTitle(getString(R.string.dialog_info));
      builder.setIcon(R.drawable.app_icon);
      builder.setCancelable(true);
      builder.setIcon(null);
      builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
         }
      });
      AlertDialog alert = builder.create();
      alert.show();
   }

   /**
    * Calculates the BMI from the height, its unit and the weight in kg.
    */
   private String getBMIUSKG(String unit, String userHeight, float weight) {
      // Heights in the US unit (matched against the height_unit_us string) are inches times
      // 0.0254, and any other unit is centimetres divided by 100. With 170 cm and 70 kg: 70 / (1.7
      // × 1.7) ≈ 24.22, shown as 24.2. An empty or zero height gives "0".
      String BMI = "0";
      if (userHeight != null && !userHeight.isEmpty()) {
         float height =  Float.valueOf(userHeight);
         if (getResources().getString(R.string.height_unit_us).equalsIgnoreCase(unit)) {
            height *= 0.0254;
         } else {
            height /= 100;
         }

         if(height != 0) BMI = mBMIFormat.format(weight / (height * height));
      }
      return BMI;
   }

   /**
    * funcation called to get the Actual weight value And converting it based
    * on the Preference file selected unit type
    */
   public double fixWeightScaleValue(String weight, String unit) {
      // Null inputs or an empty weight return -Double.MAX_VALUE. A comma decimal is accepted, so
      // "72,5" kg becomes 72.5, and with lbs preferred it returns 72.5 / 0.45359 ≈ 159.84. A
      // matching or unknown unit returns the value unchanged.
      if (weight == null || unit == null) return -Double.MAX_VALUE;

      String reSend_weight = weight.replaceAll(",",".");

      if (reSend_weight == null || reSend_weight.length() == 0) {
         return -Double.MAX_VALUE;
      }

      float value = Float.valueOf(reSend_weight);
      String setting_weight_type = getCurrentWeightScaleUnit();

      if (setting_weight_type.equalsIgnoreCase("lbs")) {
         if (unit.equalsIgnoreCase("kg")) value /= 0.45359;
      } else if (setting_weight_type.equalsIgnoreCase("kg")) {
         if (unit.equalsIgnoreCase("lbs")) value *= 0.45359;
      }

      return value;
   }

   /**
    * URL-encodes a query value as UTF-8, so a space becomes "+" and "@" becomes "%40"; null stays
    * null.
    */
   private static String encodeQueryValue(String value) {
      if (value == null) return null;
      try {
         return URLEncoder.encode(value, "UTF-8");
      } catch (UnsupportedEncodingException e) {
         return value;
      }
   }

   /**
    * Builds a one-element JSON array for the reading at position and posts it on the serial
    * executor. The local date and time get seconds added, are parsed in the default time zone and
    * reformatted in GMT: 09:30 in a UTC+9 zone becomes 00:30 with "+0000", and the plus sign is
    * replaced before convertDateintoMs. Only a weight measurement is sent, with the reading's own
    * unit and value, under move_reading_userID.
    */
   private synchronized void makeJSONPOSTWeight(
         ArrayList<Lifetrack_infobean> lstUnsync, int position)
         throws ParseException {
      String end_time = lstUnsync.get(position).getDate() + "T" + lstUnsync.get(position).getTime()+ ":00";

      SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
      Date d = sdfLocal.parse(end_time);
      SimpleDateFormat sdfGMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
      sdfGMT.setTimeZone(TimeZone.getTimeZone("GMT"));
      end_time = sdfGMT.format(d);

      String[] readingweightType = new String[] { "weight"};

      JSONArray measurementsJSONArray;
      JSONArray readingweightJSONArray = new JSONArray();
      if (lstUnsync != null && lstUnsync.size() > 0) {
         for (int i = position; i < position + 1; i++) {
            JSONObject readingweightJSONObj = new JSONObject();
            try {
               readingweightJSONObj.put("userId", move_reading_userID);
               readingweightJSONObj.put("readingType", "weight");
               readingweightJSONObj.put("readingTakenTime",
                     ANDMedicalUtilities
                           .convertDateintoMs(end_time.replace("+", "-")));
               readingweightJSONObj.put("deviceId", lstUnsync.get(position)
                     .getDeviceId());
               measurementsJSONArray = new JSONArray();
               JSONObject jsonObject = null;

               for (int k = 0; k < 1; k++) {
                  jsonObject = new JSONObject();
                  jsonObject.put("measurementType", readingweightType[k]);
                  if (readingweightType[k].equalsIgnoreCase("weight")) {
                     jsonObject.put("units", lstUnsync.get(position).getWeightUnit());
                     jsonObject.put("value", lstUnsync.get(position).getWeight());
                  }
                  measurementsJSONArray.put(jsonObject);
               }

               JSONObject JsonObj = new JSONObject();

               JsonObj.put("lastChangedBy", "self");
               readingweightJSONObj.put("measurements", measurementsJSONArray);
               readingweightJSONObj.put("metadata", JsonObj);
               readingweightJSONArray.put(readingweightJSONObj);

            } catch (JSONException e) {
               e.printStackTrace();
            }

         }

      }
      new uploadReadingWeightMonitor(lstUnsync.get(position), position)
            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                  readingweightJSONArray.toString());

   }
   /**
    * Sends one reading and records the result on its bean: statusCode 202 marks it synced, and any
    * other code marks it unsynced. An empty reply or bad JSON leaves it out of lstInfoSynced.
    * Tasks run on the serial executor in the order posted, and the one whose index is the last of
    * the lstUnsync field writes the collected batch through both database calls.
    */
   private class uploadReadingWeightMonitor extends AsyncTask<String, String, String> {
      Lifetrack_infobean _infoBean;
      private int _position;

      public uploadReadingWeightMonitor(Lifetrack_infobean infoBean, int position) {
         _infoBean = infoBean;
         _position = position;
      }

      @Override
      protected void onPreExecute() {
      }

      @Override
      protected String doInBackground(String... params) {

         String response_json_upload_reading = "";
         String weight_upload_json = params[0];


         response_json_upload_reading = connection.uploadReading(AndMedicalConstant.UPLOAD_READING_MONITOR_URL, move_reading_authtkn, weight_upload_json);
         return response_json_upload_reading;
      }

      @Override
      protected void onPostExecute(String result) {
         super.onPostExecute(result);

         if (result != null && !result.equalsIgnoreCase("")) {
            try {
               JSONObject reader = new JSONObject(result);
               String statusCode = reader.getString("statusCode");
               if (statusCode.equalsIgnoreCase("202")) {
                  _infoBean.setIsSynced("yes");

               } else {

                  _infoBean.setIsSynced("no");
               }
               lstInfoSynced.add(_infoBean);
            } catch (JSONException e) {
               e.printStackTrace();
            }

         }
         if(_position == lstUnsync.size()-1)
         {
            db.weightTrackEntryUnsynced(lstInfoSynced);
            db.weighttrackentry(lstInfoSynced);
         }
      }
   }
   /**
    * Lists readings in the order MeasuDataManager.sortDate gives with false, and offers delete and
    * move actions revealed by a left swipe. The sorted list is also published as
    * data_weight_from_db_adapter, so the move handler reads the same rows by position.
    */
   public class Weight_History_Adapter extends BaseAdapter {
      /**
       * mlstweightDate
       **/
      ArrayList<Lifetrack_infobean> mlstweightDate;
      int _position;
      private static final int DELETE_BUTTON_INDEX_NONE = -1;
      /**
       * Row whose delete button is revealed, or -1 for none. getView hides both buttons and then
       * shows delete only on this row, so a recycled view never keeps another row's button.
       */
      private int showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;

      public Weight_History_Adapter(ArrayList<Lifetrack_infobean> list) {
         mlstweightDate = new ArrayList<Lifetrack_infobean>(list);
         MeasuDataManager.sortDate(mlstweightDate, false);
         data_weight_from_db_adapter = mlstweightDate;
      }

      public int getCount() {
         return mlstweightDate.size();
      }

      public Object getItem(int position) {
         return null;
      }

      public long getItemId(int position) {
         return 0;
      }

      public View getView(final int position, View convertView, ViewGroup parent) {

         String dateString_NEW;
         Lifetrack_infobean info = mlstweightDate.get(position);
         LayoutInflater inflater = (LayoutInflater) WeightScalePagerActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_weight_scale_history, null);
         }

         TextView tv_date = (TextView) convertView.findViewById(R.id.tv_date); // 0
         TextView tv_weight = (TextView) convertView.findViewById(R.id.tv_weight); // 1
         TextView tv_bmi = (TextView) convertView.findViewById(R.id.tv_bmi); // 1

         final Button btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
         final Button btn_move_reading = (Button) convertView.findViewById(R.id.btn_move);

         // Date and time are joined with "T" and formatted for display by FormatDispdateAdapter.
         String dateString_ = info.getDate().toString().trim() + "T"
               + info.getTime().toString().trim();
         dateString_NEW = ANDMedicalUtilities.FormatDispdateAdapter(contextObj,dateString_);
         tv_date.setText(dateString_NEW);

         LinearLayout ll_history = (LinearLayout) convertView.findViewById(R.id.ll_History);
         // A reading without a weight is treated as 327.65, which fails the below-327 check and
         // shows Err. The value is parsed with the default locale's NumberFormat.
         String mWSStringUnit = !StringUtils.isEmpty(info.getWeight()) ? info.getWeight() : "327.65";
         String weight_unit = getCurrentWeightScaleUnit();

         float mWSWeightUnit = 0.0f;
         try {
            Number mUnit = NumberFormat.getInstance().parse(mWSStringUnit);
            mWSWeightUnit = mUnit.floatValue();
         } catch (ParseException e) {
            e.printStackTrace();
         }

         if (mWSWeightUnit < 327) {
            // Shows the converted weight followed by the reading's original unit in brackets; 72.5
            // kg with lbs preferred shows 159.84(kg).
            final String weight = mDecimalFormat.format(fixWeightScaleValue(mWSStringUnit, info.getWeightUnit())) +
                        "(" + info.getWeightUnit() + ")";
            tv_weight.setText(weight);
         }
         else tv_weight.setText("Err");

         // Height comes from the logged-in account, or from a fixed guest account for Guest.
         // Without account data the height stays 0 and the BMI shows 0.
         RegistrationInfoBean userInfo = null;
         if (!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest"))
            userInfo = db.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
         else userInfo = db.getUserDetailAccount("guest@gmail.com");

         String height = "0";
         String heightUnit = "cm";
         if (userInfo != null) {
            height = userInfo.getUserHeight();
            if (height == null) height = "0";
            heightUnit = userInfo.getUserHeightUnit();
         }
         double BMI_Weight = fixWeightScaleValue(info.getWeight(), info.getWeightUnit());
         if (getCurrentWeightScaleUnit().equalsIgnoreCase("lbs")) BMI_Weight *= 0.45359;

         String bmi = getBMIUSKG(heightUnit, height,(float)BMI_Weight);
         tv_bmi.setText(!bmi.isEmpty() ? bmi : "0");

         btn_delete.setTag(position);
         _position = position;
         // Even rows are light gray and odd rows are white.
         if ((position % 2) == 0) convertView.setBackgroundResource(R.color.lightgray);
         else convertView.setBackgroundResource(R.color.white);


         btn_delete.setTag(position);
         btn_move_reading.setTag(position);

         // Deletes the row locally by its key, asks the server on the thread pool to delete the
         // reading with the same timestamp, removes it from the list, closes the database, resyncs
         // the manager with code 2 and redraws. The position comes from the button tag, so a
         // recycled view acts on the row it currently shows.
         btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
               int mpos = (Integer) v.getTag();
               int keyfieldID = mlstweightDate.get(mpos).getKeyidweight();
               db.deleteweightscaleRow(keyfieldID);
               deviceID = mlstweightDate.get(mpos).getDeviceId();
               dateTimeStamp = mlstweightDate.get(mpos).getDateTimeStamp();
               Delete_api api_call = new Delete_api(dateTimeStamp);
               api_call.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
               mlstweightDate.remove(mlstweightDate.get(mpos));
               db.close();

               ((AndMedical_App_Global)getApplication()).getMeasuDataManager().syncMeasudata(
                      2, true);
               Weight_History_Adapter.this.notifyDataSetChanged();
            }
         });

         // Builds a new bean from the row with isSynced set to no and a fixed device id, keeps it
         // as the only entry in lstMoveReadingWS, and stores a Runnable that deletes the original.
         // The delete does not run here: callweb_login runs it only after the member's login
         // succeeds, so a cancelled or failed move keeps the reading.
         btn_move_reading.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

               final int mpos = (Integer) view.getTag();
               String date = data_weight_from_db_adapter.get(mpos)
                     .getDate();
               String time = data_weight_from_db_adapter.get(mpos)
                     .getTime();
               String bpm = data_weight_from_db_adapter.get(mpos)
                     .getWeight();

               String bpmUnit = data_weight_from_db_adapter.get(mpos)
                     .getWeightUnit();
               String dateTimestamp = data_weight_from_db_adapter.get(mpos)
                     .getDateTimeStamp();
               lstMoveReadingWS.clear();
               lt_info = new Lifetrack_infobean();
               lt_info.setDate(date);
               lt_info.setTime(time);
               lt_info.setWeight(bpm);
               lt_info.setWeightUnit(bpmUnit);
               lt_info.setDateTimeStamp(dateTimestamp);
               lt_info.setDeviceId("9DEA020D-1795-3B89-D184-DE7CD609FAD0");
               lt_info.setIsSynced("no");
               lstMoveReadingWS.add(lt_info);
               pendingMoveDelete = new Runnable() {
                  @Override
                  public void run() {
                     int keyfieldID = mlstweightDate.get(mpos).getKeyidweight();
                     db.deleteweightscaleRow(keyfieldID);
                     deviceID = mlstweightDate.get(mpos).getDeviceId();
                     dateTimeStamp = mlstweightDate.get(mpos).getDateTimeStamp();
                     Delete_api api_call = new Delete_api(dateTimeStamp);
                     api_call.execute();
                     mlstweightDate
                           .remove(data_weight_from_db_adapter.get(mpos));
                     db.close();

                     ((AndMedical_App_Global)getApplication()).getMeasuDataManager().syncMeasudata(
                            2, true);
                     Weight_History_Adapter.this.notifyDataSetChanged();
                  }
               };
               dialog.show();

            }

         });

         ll_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               dialog.dismiss();
            }
         });

         convertView.setTag(position);
         // A right swipe hides both buttons. A left swipe reveals delete, and move only when other
         // group members exist. If another row's buttons were already open, the index moves here
         // and the list redraws instead, so only this row's delete button shows after getView.
         ll_history.setOnTouchListener(new OnSwipeTouchListener(contextObj) {
            @Override
            public void onSwipeRight() {
               btn_delete.setVisibility(View.GONE);
               btn_move_reading.setVisibility(View.GONE);

            }

            @Override
            public void onSwipeLeft() {
               //Close the previously opened Containers
               if(showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE)
               {
                  showDeleteButtonIndex = position;
                  Weight_History_Adapter.this.notifyDataSetChanged();
               }
               else
               {
                  showDeleteButtonIndex = position;
                  btn_delete.setVisibility(View.VISIBLE);
                  if(userLst.size() > 0)
                     btn_move_reading.setVisibility(View.VISIBLE);
               }
            }
            @Override
            public void onTap() {

               // A tap on a row other than the open one redraws the list and clears the open
               // index.
               if(showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE && showDeleteButtonIndex != position )
               {
                  Weight_History_Adapter.this.notifyDataSetChanged();
                  showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
               }
            }

            @Override
            public void onSwipeBottom() {
            }

            @Override
            public void onSwipeTop() {
            }
         });

         btn_delete.setVisibility(View.GONE);
         btn_move_reading.setVisibility(View.GONE);
         if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE && showDeleteButtonIndex == position) {
            btn_delete.setVisibility(View.VISIBLE);
         }

         return convertView;
      }
   }
   /**
    * Loads the rows whose sync flag is no on a background thread, stores them in the lstUnsync
    * field that uploadReadingWeightMonitor checks, and starts one upload per row in index order.
    */
   private class getUnsyncedWeighhtReadings extends	AsyncTask<String, String, ArrayList<Lifetrack_infobean>> {

      @Override
      protected void onPreExecute() {
      }

      @Override
      protected ArrayList<Lifetrack_infobean> doInBackground(String... params) {

         return db.getUnSyncWeightDetails("no");

      }

      @Override
      protected void onPostExecute(ArrayList<Lifetrack_infobean> lstUnsync) {
         WeightScalePagerActivity.this.lstUnsync = lstUnsync;
         if (lstUnsync != null && lstUnsync.size() > 0) {
            for (int i = 0; i < lstUnsync.size(); i++) {
               try {
                  makeJSONPOSTWeight(lstUnsync, i);
               } catch (ParseException e) {
                  e.printStackTrace();
               }
            }
         }

      }
   }
   /**
    * Logs in as another group member to get that member's userId and authToken for moving a
    * reading. doInBackground returns "success" whenever the reply parses with statusCode and
    * statusMessage, and "null" on any exception, including a missing reply.
    */
   private class callweb_login extends AsyncTask<String, String, String> {

      ProgressDialog progressDialog;
      String response_code;
      String statusMessage;
      String username;
      String password;
      JSONObject json;
      String loginpassword;
      String loginusername, move_reading_username;
      DataBase dbobj;

      public callweb_login(String username, String password) {

         this.username = username;
         this.password = password;
      }

      @Override
      protected void onPreExecute() {

         progressDialog = ProgressDialog.show(WeightScalePagerActivity.this, getString(R.string.dialog_progress_wait), getString(R.string.login),
               true);
      }

      @Override
      protected String doInBackground(String... params) {
         // The email and password are URL-encoded and appended to the login URL as query values.
         String response = connection.setUpHttpGet(AndMedicalConstant.LOGIN_URL + encodeQueryValue(username)
               + "&password=" + encodeQueryValue(password), "");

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

         if (result.equals("success")) {
            // Only a statusCode containing 200 with a complete entity goes on. The reading is
            // stored as unsynced in the default database and uploaded under the member's account.
            // Then the pending delete removes the original and is cleared so it cannot run twice.
            if (response_code != null && response_code.contains("200")) {
               try{
                  JSONObject entitylog = json.getJSONObject("entity");
                  move_reading_userID = entitylog.getString("userId");
                  move_reading_authtkn = entitylog.getString("authToken");
                  move_reading_username = entitylog.getString("firstName");
               }
               catch(Exception ex)
               {
                  ex.printStackTrace();
                  return;
               }

               dbobj= new DataBase(contextObj);
               dbobj.weightTrackEntryUnsynced(lstMoveReadingWS);
               try {
                  WeightScalePagerActivity.this.makeJSONPOSTWeight(lstMoveReadingWS, 0);
               } catch (ParseException e) {
                  e.printStackTrace();
               }
               if (pendingMoveDelete != null) {
                  pendingMoveDelete.run();
                  pendingMoveDelete = null;
               }

            }
         }

      }

   }
   /**
    * Bean for the reading being moved; the move button fills it.
    */
   private Lifetrack_infobean lt_info;
   /**
    * Deletes the original row of a move in progress. The move button sets it, and callweb_login
    * runs and clears it after a successful login.
    */
   private Runnable pendingMoveDelete;
   /**
    * Deletes one weight reading on the server by its date-time stamp, using the logged-in user's
    * stored auth_token. It shows the shared progressDialog while running and redraws the history
    * adapter when done, whatever the result.
    */
   private class Delete_api extends
         AsyncTask<String, String, String> {

      String response_code, mdataTimeStamp;
      String statusMessage;


      public Delete_api(String dateTimeStamp) {

         this.mdataTimeStamp = dateTimeStamp;
      }

      @Override
      protected void onPreExecute() {

         progressDialog = ProgressDialog.show(WeightScalePagerActivity.this, getString(R.string.dialog_progress_wait),
               getString(R.string.dialog_deleting), true);
      }

      @Override
      protected String doInBackground(String... params) {
         Log.d("Sim","the delete for weight function with time stamp as "+mdataTimeStamp);
         String response = connection
               .setUpHttpDelete(AndMedicalConstant.DELETE_API_V1 + "weight/"
                     + mdataTimeStamp, ADSharedPreferences.getString("auth_token", ""));

         try {
            JSONObject json = new JSONObject(response);
            response_code = json.getString("statusCode");
            statusMessage = json.getString("statusMessage");
            Log.d("Sim","the weight response code is "+response_code);
            Log.d("Sim","the weight status message is "+statusMessage);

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
         adapter.notifyDataSetChanged();

      }

   }

   /**
    * Writes the history as CSV into the cache directory, named after the user plus .WS.csv, then
    * shares it by mail chooser.
    */
   public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
      private final ProgressDialog dialog = new ProgressDialog(WeightScalePagerActivity.this);

      @Override
      protected void onPreExecute() {
         this.dialog.setMessage(getString(R.string.dialog_message_export_db));
         this.dialog.show();
      }

      protected Boolean doInBackground(final String... args) {

         String filename = ANDMedicalUtilities.getFilesUserName(getApplicationContext())+ ".WS.csv";

         String fullPath = getCacheDir()+"/" +filename;
         File csv = new File(fullPath);

         CSVWriter csvWriter = null;
         try {
            csv.createNewFile();

            // The three BOM bytes are written first through a truncating stream. The file is then
            // reopened in append mode for the CSV writer, so the bytes stay at the start and mark
            // the file as UTF-8.
            FileOutputStream out = new FileOutputStream(csv,false);
            out.write(0xEF);  // BOM の書き込み(EF)
            out.write(0xBB);  // BOM の書き込み(BB)
            out.write(0xBF);  // BOM の書き込み(BF)
            out.close();
            out = new FileOutputStream(csv,true);
            csvWriter = new CSVWriter(new OutputStreamWriter(out));
            // The header row has four columns: date, weight, unit and BMI, in the same order as
            // each data row.
            String arrStr1[] ={getResources().getString(R.string.weightscale_history_column_date),getResources().getString(R.string.weightscale_history_column_weight),
                     getResources().getString(R.string.thermometer_histly_title_unit),getResources().getString(R.string.weightscale_history_column_bmi)};
            csvWriter.writeNext(arrStr1);

            MeasuDataManager measuMgr =  ((AndMedical_App_Global)getApplication()).
                  getMeasuDataManager();

            // The height lookup matches the history list: the account for a named login, the guest
            // info for Guest, and 0 cm without data.
            RegistrationInfoBean userInfo = null;
            if (!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest"))
               userInfo = db.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
            else userInfo = db.getGuestInfo();

            String height = "0";
            String heightUnit = "cm";
            if (userInfo != null) {
               height = userInfo.getUserHeight();
               if (height == null) height = "0";
               heightUnit = userInfo.getUserHeightUnit();
            }

            ArrayList<Lifetrack_infobean> list = measuMgr.getWsDataList();
            MeasuDataManager.sortDate(list, false);

            Lifetrack_infobean info = new Lifetrack_infobean();
            for (int i = 0; i < list.size(); i++) {
               info = list.get(i);
               String date = info.getDate().toString().trim();
               String time = info.getTime().toString().trim();

               String completeDate = date + "T" + time;
               // The display date is parsed as MM/dd/yyyy hh:mm a and rewritten in 24-hour form,
               // so 02:05 PM becomes 14:05. Japanese puts the year first and other languages put
               // the month first. If parsing fails, the display string is kept.
               String history_date = ANDMedicalUtilities
                     .formatDispdateAdapter(completeDate);
               SimpleDateFormat df = new SimpleDateFormat(
                     "MM/dd/yyyy hh:mm a");
               if (ANDMedicalUtilities.isLanguageJa()) {
                  try {
                     Date date1 = df.parse(history_date);
                     df.applyPattern("yyyy/MM/dd HH:mm");
                     history_date = df.format(date1);
                  } catch (ParseException e) {
                     e.printStackTrace();
                  }
               } else {
                  try {
                     Date date1 = df.parse(history_date);
                     df.applyPattern("MM/dd/yyyy HH:mm");
                     history_date = df.format(date1);
                  } catch (ParseException e) {
                     e.printStackTrace();
                  }
               }
               // The weight is written in the preferred unit, and a lbs value is brought back to
               // kilograms with 0.45359 for the BMI column.
               double weight = fixWeightScaleValue(info.getWeight(), info.getWeightUnit());
               float testWeightForBmi = (getCurrentWeightScaleUnit().equalsIgnoreCase("lbs")) ? (float) (weight * 0.45359) : (float)weight;
               String disp_BMI = getBMIUSKG(heightUnit, height, testWeightForBmi);

               // The unit column says lbs when that is preferred and kg for any other setting.
               String weightUnit = getCurrentWeightScaleUnit().equalsIgnoreCase("lbs") ? "lbs" : "kg";
               String arrStr[] ={history_date,mDecimalFormat.format(weight),weightUnit,disp_BMI};
               csvWriter.writeNext(arrStr);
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
            // The writer is closed quietly in every path, so a failure inside the loop still
            // releases the file.
            ANDMedicalUtilities.closeQuietly(csvWriter);
         }
      }

      @Override
      protected void onPostExecute(final Boolean success) {
         if (this.dialog.isShowing()) {
            this.dialog.dismiss();
         }
         if (success) {
            Toast.makeText(WeightScalePagerActivity.this, getString(R.string.message_export_success), Toast.LENGTH_SHORT).show();

            String filename = ANDMedicalUtilities.getFilesUserName(getApplicationContext())+ ".WS.csv";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
            String username = ANDMedicalUtilities.getFilesUserName(getApplicationContext());
            intent.putExtra(Intent.EXTRA_SUBJECT,
                  getString(R.string.email_CSV_ws_dashboard, username)+".csv");
            intent.putExtra(Intent.EXTRA_TEXT,
                  getString(R.string.email_message_temp_file));
            File file = new File(getCacheDir(), filename);

            Uri share_Intent_Uri = FileProvider.getUriForFile(getApplicationContext(),"jp.co.midetix.andconnectwi.fileprovider",file);

            intent.putExtra(Intent.EXTRA_STREAM, share_Intent_Uri);
            grantUriPermission("android",share_Intent_Uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent,
                  getString(R.string.chooser_title_sendmail)));
         } else {
            Toast.makeText(WeightScalePagerActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
         }
      }
   }
}
