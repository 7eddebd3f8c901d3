/*
 * Shows body composition readings from the application's MeasuDataManager as a pager of daily,
 * weekly and monthly charts plus a history list, and lets the user delete, inspect, share or
 * export them. Chart fragments report the picked reading through onChangeValueListener into
 * setDisplayValue, which fills the title, the value cells and the trend bars by comparing against
 * the manager's previous reading. The pager, the date range spinner and the page dots are kept in
 * step through onPageSelected, changeGraphType and btnAction, while the second spinner sets
 * bca_graph_type, the series the charts draw. Deleting a history row removes it from the local
 * database, starts a remote delete in the background and resyncs the manager. Sharing either
 * snapshots the current chart into a PNG or writes a CSV; both go to the cache directory and are
 * sent through a FileProvider URI.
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
import android.graphics.Color;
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
import com.brarivan.SlideMenu;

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
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.base.ADMeasureFragmentActivity;
import jp.co.midetix.andconnectwi.base.ADMeasureGraphFragment;
import jp.co.midetix.andconnectwi.base.ADWeightChartFragment;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADDateParser;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateMidnight;
import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONObject;

public class BcaPagerActivity extends ADMeasureFragmentActivity {

	/**
	 * Format for weight and mass values: at least two decimals, and a third only when present, so
	 * 70.5 becomes "70.50" and 70.125 stays "70.125".
	 */
	private final DecimalFormat mDecimalFormat = new DecimalFormat("0.00#"); //$NON-NLS-1$
	/**
	 * One-decimal format for BMI, percentages, visceral fat and bone mass; for example 22.49
	 * becomes "22.5".
	 */
	private final DecimalFormat mBMIFormat = new DecimalFormat("0.0");
	/**
	 * Whole-number format, used for basal metabolism; 1450.6 becomes "1451".
	 */
	private final DecimalFormat mIntFormat = new DecimalFormat("0");

	AndMedical_App_Global mAndMedical_App_Global;
	ImageView back_btn;
	ListView list_users_history;
	Context contextObj;
	TextView dates;
	DataBase dbhandlerobj;
	DataBase db;
	TextView tv_graph_type1;
	TextView tv_graph_title;
	ProgressDialog progressDialog;
	// ListView user listview
	ArrayList<String> userLst = new ArrayList<String>();
	/**
	 * Dialog built in onCreate from the list_users_history layout; history rows wire ll_cancel so
	 * that it dismisses this dialog.
	 */
	Dialog dialog;
	LinearLayout ll_cancel;
	String login_email, deviceID, dateTimeStamp;
	SimpleDateFormat sdf;
	// ArrayList declaration.
	ArrayList<Lifetrack_infobean> lstMoveReadingWS;
	/**
	 * Reading last passed to setValue. onInformationClick sends its fields to the detail screen,
	 * or "Err" placeholders while it is null.
	 */
	private Lifetrack_infobean lt_info;
	RelativeLayout rl_graph;
	LinearLayout ll_weight_history;
	Bca_History_Adapter adapter;
	SimpleDateFormat formatter;
	Calendar c;
	ViewGroup left_arrow;
	ViewGroup right_arrow;
	private Button _btn1;
	private Button _btn2;
	private Button _btn3;
	Context context;
	private TextView header;
	ConnectionManager connection;
	ListView listview_weight_history;
	RelativeLayout main_rl;
	private ViewPager graphViewPager;
	private SlideMenu slidemenu;
	/**
	 * Shared by both spinner listeners: while true, the next selection event is swallowed and the
	 * flag is reset, so one programmatic selection can be skipped.
	 */
	private boolean isSpinnerCancel = false;

	/**
	 * Data series the charts draw, set by the graph data spinner and passed to the fragment in
	 * onChangeGraphView; it starts on weight.
	 */
	Integer bca_graph_type = AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_bca);
		// Paired with unregistMeasureDataRefreshReceive in onDestroy; the two calls must stay
		// together.
		this.registMeasureDataRefreshReceiver(new IntentFilter("com.andmedical.action.bca.data.update"));
		back_btn = (ImageView) findViewById(R.id.slide_btn);
		tv_graph_type1 = (TextView) findViewById(R.id.tv_graph_type1);
		mAndMedical_App_Global = (AndMedical_App_Global) getApplicationContext();
		header = (TextView) findViewById(R.id.name_);
		listview_weight_history = (ListView) findViewById(R.id.listview_weight_scale_history);
		contextObj = this;
		rl_graph = (RelativeLayout) findViewById(R.id.rl_graph);
		ll_weight_history = (LinearLayout) findViewById(R.id.ll_weight_history);
		LinearLayout display_datetime_area = (LinearLayout)this.findViewById(R.id.display_datetime_area);
		display_datetime_area.setOnTouchListener(mOnSwipeTouchListener);
		RelativeLayout display_details_area = (RelativeLayout)this.findViewById(R.id.ll_details);
		display_details_area.setOnTouchListener(mOnSwipeTouchListener);
		main_rl = (RelativeLayout)this.findViewById(R.id.main_rl);
		header.setText(R.string.uc421_heading);
		c = Calendar.getInstance();
		connection = new ConnectionManager();
		// A Guest login opens the default database; any other login opens a database named after
		// the user name. setUpView makes the same choice again and replaces this instance.
		if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
			db = new DataBase(this);
		} else {
			db = new DataBase(this, ADSharedPreferences.getString("login_username", ""));
		}
		this.lstMoveReadingWS = new ArrayList<Lifetrack_infobean>();
		this.lt_info = new Lifetrack_infobean();

		setUpView();
		// When the screen is opened with a date and time, that reading is selected first, and the
		// month date is stored in the application object before selectMeasuData runs.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			mAndMedical_App_Global.setMaonthDate(bundle.getString("weightSelectDate"));
			selectMeasuData(bundle.getString("weightSelectDate"), bundle.getString("weightSelectTime"));
		}
		selectedLatestData();

		login_email = ADSharedPreferences.getString("login_email", "");
		// A separate handle on the shared "Allaccount.db" database, kept apart from the per-user
		// db field.
		dbhandlerobj = new DataBase(this, "Allaccount.db");
		this.dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.list_users_history);
		ll_cancel = (LinearLayout)dialog.findViewById(R.id.ll_cancel);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Arrow visibility depends on the current data position, so it is recomputed each time the
		// screen returns to the foreground.
		this.refreshArrows();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregistMeasureDataRefreshReceive();
	}

	@Override
	protected void onChangeLeftArrowVisible(int visibility) {
		if (left_arrow != null) {
			left_arrow.setVisibility(visibility);
		}
	}
	
	@Override
	protected void onChangeRightArrowVisible(int visibility) {
		if (right_arrow != null) {
			right_arrow.setVisibility(visibility);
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
		if (ll_weight_history != null) {
			ll_weight_history.setVisibility(visibility);
		}
	}
	
	@Override
	protected void onChangeGraphType(int graphType) {
		if (graphType == 101) {
			tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_hours));
		} else if (graphType == 102) {
			tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_weeks));
		} else if (graphType == 103) {
			tv_graph_type1.setText(getResources().getString(R.string.graph_x_value_days));
		}
		btnAction(chartType);
	}
	
	@Override
	protected void onRequestDisplayErrorValue() {
		this.setGraphTitleDate("", ""); //$NON-NLS-1$ //$NON-NLS-2$
		this.setValue(null);
	}

	@Override
	protected void onRequestRefreshListView() {
		// Builds a new list from makeClone of each manager entry. The adapter then works on its
		// own list and never holds the manager's list itself.
		ArrayList<Lifetrack_infobean> tmpHstryList = new ArrayList<Lifetrack_infobean>();
		for (Lifetrack_infobean info : getMeasureDataList()) {
			tmpHstryList.add(info.makeClone());
		}
		adapter = new Bca_History_Adapter(tmpHstryList);
		listview_weight_history.setAdapter(adapter);
	}
	
	@Override
	protected void onChangeGraphView(ArrayList<Lifetrack_infobean> groupedList, Lifetrack_infobean selectedValue) {
		Log.d("Sim" , "calling on change graph view");
		BcaPagerAdapter adapter = this.getGraphAdapter();
		if (adapter != null) {
			ADWeightChartFragment fragment = (ADWeightChartFragment) adapter.getItem(graphViewPager.getCurrentItem());
			ArrayList<Lifetrack_infobean> objObjectValues = new ArrayList<Lifetrack_infobean>();		
			if (groupedList != null) {
				for (Lifetrack_infobean info : groupedList) {
					objObjectValues.add(info.makeClone());
				}
			}
			fragment.changeGraphDatasType(objObjectValues, selectedValue , bca_graph_type);
		}
		// The value cells change only when a reading is selected; with null they keep what was
		// shown before.
		if(selectedValue != null) {
			this.setDisplayValue(selectedValue);
		}
		this.refreshArrows();
	}
	
	/**
	 * onRequestRefreshGraphView
	 * refresh the graph
	 */
	@Override
	protected void onRequestRefreshGraphView() {
		// Only the page currently shown by the pager is redrawn; the other chart fragments are
		// left untouched.
		final BcaPagerAdapter adapter = this.getGraphAdapter();
		if (adapter != null) {
			ADWeightChartFragment fragment = (ADWeightChartFragment) adapter.getItem(graphViewPager.getCurrentItem());
			fragment.refreshChart();
		}
		this.refreshArrows();
	}
	
	/**
	 * getMeasureDataList
	 * return the BCA data list
	 * @return ArrayList<Lifetrack_infobean>
	 */
	@Override
	protected ArrayList<Lifetrack_infobean> getMeasureDataList() {
		// Every BCA list in this screen comes from the application-wide MeasuDataManager, so
		// deletions that call syncMeasudata are seen here too.
		MeasuDataManager manager = ((AndMedical_App_Global) this.getApplication()).getMeasuDataManager();
		return manager.getBcaDataList();
	}
	
	/**
	 * Returns null while the pager or its adapter is missing; every caller checks for this before
	 * reading a fragment.
	 */
	private BcaPagerAdapter getGraphAdapter() {
		if (graphViewPager != null) {
			if (graphViewPager.getAdapter() != null) {
				return (BcaPagerAdapter) graphViewPager.getAdapter();
			}
		}
		return null;
	}
	
	/**
	 * set the display value to all the cells in the main BCA page fragment
	 * @param info
	 */
	@Override
	protected void setDisplayValue(Lifetrack_infobean info) {
		/* ---- Manage to display the information. ---- */
		if (info == null) {
			// After the error display runs, the following null check skips the rest, so a null
			// reading leaves the error values in place.
			onRequestDisplayErrorValue();
		}
		
		// display the information of selected weight.
		if (info != null) {
			Log.d("Sim" , "the value of the weight is" + info.getWeight());
			final String weight = info.getWeight(); /* Weight. */
			final String unit = info.getWeightUnit(); /* Unit. */
			String dispdate = info.getDate();
			String timestamp = info.getTime();
			// A reading without a date is shown as an error even if its other fields are filled.
			if (dispdate == null || dispdate.isEmpty()) {
				this.onRequestDisplayErrorValue();
				return;
			}
			this.setGraphTitleDate(dispdate, timestamp);
			this.setValue(info);
		}
	}
	
	/**
	 * set the graph title and subtitle
	 * @param date
	 * @param time
	 */
	private void setGraphTitleDate(final String date, final String time) {
		// The title text depends on chartType: 101 uses the day title, 102 the week title and 103
		// the month title. Any other value leaves the title blank while the subtitle is still set.
		final TextView tvGraphTitle = (TextView) findViewById(R.id.tv_graph_title);
		final TextView tvDataDateTitle = (TextView) findViewById(R.id.tv_data_date_title);
		String title = null;
		if (date == null || date.isEmpty()) {
			tvGraphTitle.setText("");
			tvDataDateTitle.setText("");
			return;
		}
		if (chartType == 101) {
			/* Display graph day title. */
			title = ANDMedicalUtilities.FormatGraphDayTitle(contextObj, date);
		} else if (chartType == 102) {
			/* Display graph week title. */
			title = ANDMedicalUtilities.FormatGraphWeekTitle(contextObj, date);
		} else if (chartType == 103) {
			/* Display graph month title. */
			title = ANDMedicalUtilities.FormatGraphMonthTitle(date);
		}
		tvGraphTitle.setText(((title != null) ? title : ""));
		tvDataDateTitle.setText(generateGraphSubTitle(date, time));
	}
	
	/**
	 * generate the graph sub title (date in the graph)
	 * @param date
	 * @param time
	 * @return
	 */
	private String generateGraphSubTitle(String date, String time) {
		// The date and time are joined as date + "T" + time and parsed with the yyyy-MM-dd'T'HH:mm
		// pattern. Daily and weekly charts show date and time, monthly charts only the date, and
		// any other chartType returns an empty string. A parse failure is only logged, and
		// valueDate stays null.
		String formatDate = "";
		final String combine = date + "T" + time;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault());
		Date valueDate = null;
		try {
			valueDate = sdf.parse(combine);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (chartType == 101) {
			formatDate = ADDateParser.parseMediumDate(contextObj, valueDate) + " " + ADDateParser.parseTime(contextObj, valueDate);
		} else if (chartType == 102) {
			formatDate = ADDateParser.parseMediumDate(contextObj, valueDate) + " " + ADDateParser.parseTime(contextObj, valueDate);
		} else if (chartType == 103) {
			formatDate = ADDateParser.parseMediumDate(contextObj, valueDate);
		}
		return formatDate;
	}
	/**
	 * set the value
	 * @param info
	 */
	
	private void setValue(Lifetrack_infobean info) {
		// Every view is looked up on each call, so the layout must contain all of these ids. The
		// method stores info in lt_info, writes each value cell, and draws the trend images only
		// when the manager holds past data.
		TextView tv_weight = (TextView) findViewById(R.id.tv_weight);
		TextView tv_bmi = (TextView) findViewById(R.id.tv_bmi);
		TextView tv_weight_unit = (TextView) findViewById(R.id.tv_weight_unit);
		TextView tv_diff = (TextView) findViewById(R.id.tv_difference);
		
		/* BCA parts.*/
		TextView tv_bodyfat = (TextView) findViewById(R.id.bodyfatp_value);
		TextView tv_muscle_mass = (TextView) findViewById(R.id.mmass_value);
		TextView tv_basal_metabolism = (TextView) findViewById(R.id.basal_value);
		TextView tv_visceral_fat = (TextView) findViewById(R.id.visceral_value);
		TextView tv_water_percent = (TextView) findViewById(R.id.waterp_value);
		TextView tv_bone_mass = (TextView) findViewById(R.id.bonemass_value);
		TextView tv_body_age = (TextView) findViewById(R.id.bodyage_value);
		TextView tv_body_type = (TextView) findViewById(R.id.bodytype_value);
		TextView tv_body_age_diff = (TextView) findViewById(R.id.difference_value);
		ImageView weight_classbar = (ImageView) findViewById(R.id.weight_classbar);
		ImageView bodyfatp_classbar = (ImageView) findViewById(R.id.bodyfatp_classbar);
		ImageView mmass_classbar = (ImageView) findViewById(R.id.mmass_classbar);
		ImageView basal_classbar = (ImageView) findViewById(R.id.basal_classbar);
		ImageView visceral_classbar = (ImageView) findViewById(R.id.visceral_classbar);
		ImageView waterp_incr_decr = (ImageView) findViewById(R.id.waterp_incr_decr);
		ImageView bonemass_incr_decr = (ImageView) findViewById(R.id.bonemass_incr_decr);
		ImageView difference_icon = (ImageView) findViewById(R.id.difference_icon);
		lt_info = info;
		if (lt_info != null) {
			// The weight is converted to the unit the user chose before display. Anything above
			// 327 in that unit shows "Err".
			final double weight = this.fixWeightScaleValue(lt_info.getWeight(), lt_info.getWeightUnit());
			if (weight > 327.0) {
				tv_weight.setText("Err");
				/* Display empty value. */
			} else {
				tv_weight.setText(mDecimalFormat.format(weight));
			}

			// A BMI above 6553 shows the value_error string instead of a number.
			if (Float.valueOf(lt_info.getBmi()) > 6553.0F) {
				tv_bmi.setText(R.string.value_error);
				/* Display empty value. */
			} else {
				tv_bmi.setText(mBMIFormat.format(Float.valueOf(lt_info.getBmi())));
			}
			tv_weight_unit.setText(lt_info.getWeightUnit());

			// For BCA parts.

			float fbfp = 0;
			// Each BCA field below is parsed inside its own try: an unparsable value is logged and
			// stays 0, so it is shown as a formatted zero rather than as "Err".
			try {
				fbfp = Float.valueOf(lt_info.getBody_fat_percentage());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fbfp > 6553.0F) {
				tv_bodyfat.setText(R.string.value_error);
			} else {
				tv_bodyfat.setText(mBMIFormat.format(fbfp));
			}
			
			float fmuscleMass = 0;
			try {
				fmuscleMass= Float.valueOf(lt_info.getMuscle_mass());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Muscle mass uses the weight limit of 327; basal metabolism, visceral fat and bone
			// mass below each use their own upper limit.
			if (fmuscleMass > 327.0F) {
				tv_muscle_mass.setText("Err");
			} else {
				tv_muscle_mass.setText(mDecimalFormat.format(fmuscleMass));
			}
			float fbasalMetabolism = 0;
			try {
				fbasalMetabolism = Float.valueOf(lt_info.getBasal_metabolism());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fbasalMetabolism > 15597.0F) {
				tv_basal_metabolism.setText("Err");
			} else {
				tv_basal_metabolism.setText(mIntFormat.format(fbasalMetabolism));
			}
			float fvisceralFat= 0;
			try {
				fvisceralFat = Float.valueOf(lt_info.getVisceral_fat_level());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fvisceralFat > 127.0F) {
				tv_visceral_fat.setText("Err");
			} else {
				tv_visceral_fat.setText(mBMIFormat.format(fvisceralFat));
			}
			float fwaterPercent = 0;
			try {
				fwaterPercent = Float.valueOf(lt_info.getWater_percent());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fwaterPercent > 6553.0F) {
				tv_water_percent.setText("Err");
			} else {
				tv_water_percent.setText(mBMIFormat.format(fwaterPercent));
			}
			float fboneMass = 0;
			try {
				fboneMass = Float.valueOf(lt_info.getBone_mass());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fboneMass > 655.0F) {
				tv_bone_mass.setText("Err");
			} else {
				tv_bone_mass.setText(mBMIFormat.format(fboneMass));
			}
			int ibodyAge = 0;
			try {
				ibodyAge = Integer.valueOf(lt_info.getBody_age());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A body age of 0 covers both a real zero and a failed parse. It marks body age, body
			// type and the age difference as "Err" together, and calcAgeDiff is only reached with
			// a parsable value.
			if (ibodyAge > 254 || ibodyAge == 0) {
				tv_body_age.setText("Err");
				tv_body_type.setText("Err");
				tv_body_age_diff.setText("(" + "Err" + ")");
			} else {
				tv_body_age.setText(lt_info.getBody_age());
				tv_body_type.setText(lt_info.mapBodyType(lt_info.getBody_type()));
				tv_body_age_diff.setText( calcAgeDiff(lt_info.getBody_age()));

			}
			
			// WS dashboard part.
			MeasuDataManager manager = ((AndMedical_App_Global) this.getApplication()).getMeasuDataManager();
			// The trend images are drawn only when the manager reports past data and returns a
			// previous reading through getPreviousData(6). Otherwise the images keep whatever they
			// showed before.
			if (manager != null && manager.isExistPastDatas()) {
				/* Get past measurement data. */
				Lifetrack_infobean lastdata = manager.getPreviousData(6);
				if (lastdata != null) {
					Double dbmi2 = Double.valueOf(lt_info.getBmi());
					Double currentWeight  = ANDMedicalUtilities.parseDoubleValue(lt_info.getWeight());
					Double lastweight = ANDMedicalUtilities.parseDoubleValue(lastdata.getWeight());
					String image_type = "same";
					// The direction is "inc", "dec" or "same" from the raw weights of the two
					// readings; the BMI band below then picks the image family.
					if(currentWeight > lastweight){
						image_type = "inc";
					} else if (currentWeight < lastweight) {
						image_type = "dec";
					}
					// The BMI band picks one of six image sets: below 18.5, 18.5 to 25, 25 to 30,
					// 30 to 35, 35 to 40, and 40 or more. For example, a BMI of 27.3 with weight
					// up from 70 to 71 shows weight_3_inc.
					if(dbmi2 < 18.5){
						if(image_type.equalsIgnoreCase("inc"))
							weight_classbar.setImageResource(R.drawable.weight_1_inc);
						else if(image_type.equalsIgnoreCase("dec"))
							weight_classbar.setImageResource(R.drawable.weight_1_dec);
						else
							weight_classbar.setImageResource(R.drawable.weight_1_same);
					} else if (dbmi2 >= 18.5 && dbmi2 < 25) {
						if(image_type.equalsIgnoreCase("inc"))
							weight_classbar.setImageResource(R.drawable.weight_2_inc);
						else if(image_type.equalsIgnoreCase("dec"))
							weight_classbar.setImageResource(R.drawable.weight_2_dec);
						else
							weight_classbar.setImageResource(R.drawable.weight_2_same);
					} else if (dbmi2 >= 25 && dbmi2 < 30) {
						if(image_type.equalsIgnoreCase("inc"))
							weight_classbar.setImageResource(R.drawable.weight_3_inc);
						else if(image_type.equalsIgnoreCase("dec"))
							weight_classbar.setImageResource(R.drawable.weight_3_dec);
						else
							weight_classbar.setImageResource(R.drawable.weight_3_same);
					} else if (dbmi2 >= 30 && dbmi2 < 35) {
						if(image_type.equalsIgnoreCase("inc"))
							weight_classbar.setImageResource(R.drawable.weight_4_inc);
						else if(image_type.equalsIgnoreCase("dec"))
							weight_classbar.setImageResource(R.drawable.weight_4_dec);
						else
							weight_classbar.setImageResource(R.drawable.weight_4_same);
					} else if (dbmi2 >= 35 && dbmi2 < 40) {
						if(image_type.equalsIgnoreCase("inc"))
							weight_classbar.setImageResource(R.drawable.weight_5_inc);
						else if(image_type.equalsIgnoreCase("dec"))
							weight_classbar.setImageResource(R.drawable.weight_5_dec);
						else
							weight_classbar.setImageResource(R.drawable.weight_5_same);
					} else if (dbmi2 >= 40) {
						if(image_type.equalsIgnoreCase("inc"))
							weight_classbar.setImageResource(R.drawable.weight_6_inc);
						else if(image_type.equalsIgnoreCase("dec"))
							weight_classbar.setImageResource(R.drawable.weight_6_dec);
						else
							weight_classbar.setImageResource(R.drawable.weight_6_same);
					}
					// For BF part
					int currentBodyFat = lt_info.getBody_fat_class();
					// The body fat bar combines the stored class (1 to 5) with the direction of
					// the body fat percentage. A missing or unparsable percentage counts as 0 in
					// the comparison.
					float currentBodyfatClass =  parseFloatOrZero(lt_info.getBody_fat_percentage());
					float lastBodyFatClass =  parseFloatOrZero(lastdata.getBody_fat_percentage());
				
					String bodyFatComparison = "same";
					if(currentBodyfatClass > lastBodyFatClass){
						bodyFatComparison = "inc";
					} else if (currentBodyfatClass < lastBodyFatClass) {
						bodyFatComparison = "dec";
					}
					// Classes 1 to 5 each select their own image triple; any other class,
					// including 0, shows the empty bar.
					if(currentBodyFat == 1){
						if(bodyFatComparison.equalsIgnoreCase("inc"))
							bodyfatp_classbar.setImageResource(R.drawable.bf_other_12_inc);
						else if(bodyFatComparison.equalsIgnoreCase("dec"))
							bodyfatp_classbar.setImageResource(R.drawable.bf_other_12_dec);
						else
							bodyfatp_classbar.setImageResource(R.drawable.bf_other_12_same);
					} else if (currentBodyFat == 2) {
						if(bodyFatComparison.equalsIgnoreCase("inc"))
							bodyfatp_classbar.setImageResource(R.drawable.bf3_other34_inc);
						else if(bodyFatComparison.equalsIgnoreCase("dec"))
							bodyfatp_classbar.setImageResource(R.drawable.bf3_other34_dec);
						else
							bodyfatp_classbar.setImageResource(R.drawable.bf3_other34_same);
					} else if (currentBodyFat == 3) {
						if(bodyFatComparison.equalsIgnoreCase("inc"))
							bodyfatp_classbar.setImageResource(R.drawable.bf_4_inc);
						else if(bodyFatComparison.equalsIgnoreCase("dec"))
							bodyfatp_classbar.setImageResource(R.drawable.bf_4_dec);
						else
							bodyfatp_classbar.setImageResource(R.drawable.bf_4_same);
					} else if (currentBodyFat == 4) {
						if(bodyFatComparison.equalsIgnoreCase("inc"))
							bodyfatp_classbar.setImageResource(R.drawable.bf_5_inc);
						else if(bodyFatComparison.equalsIgnoreCase("dec"))
							bodyfatp_classbar.setImageResource(R.drawable.bf_5_dec);
						else
							bodyfatp_classbar.setImageResource(R.drawable.bf_5_same);
					} else if (currentBodyFat == 5) {
						if(bodyFatComparison.equalsIgnoreCase("inc"))
							bodyfatp_classbar.setImageResource(R.drawable.bf6_other56_inc);
						else if(bodyFatComparison.equalsIgnoreCase("dec"))
							bodyfatp_classbar.setImageResource(R.drawable.bf6_other56_dec);
						else
							bodyfatp_classbar.setImageResource(R.drawable.bf6_other56_same);
					} else {
						bodyfatp_classbar.setImageResource(R.drawable.other_empty);
					}

					// For muscleMass part.
					int currentMuscleMassClass = lt_info.getMuscle_class();
					// Muscle mass uses the same pattern: its class picks the image set, and the
					// parsed mass, 0 when unparsable, gives the direction.
					float currentMassClass =  parseFloatOrZero(lt_info.getMuscle_mass());
					float lastMassClass =  parseFloatOrZero(lastdata.getMuscle_mass());;
					String comparison = "same";
					if(currentMassClass > lastMassClass){
						comparison = "inc";
					} else if (currentMassClass < lastMassClass) {
						comparison = "dec";
					}

					// Only classes 1, 2 and 3 have images; any other class falls to other_empty.
					if(currentMuscleMassClass == 1){
						if(comparison.equalsIgnoreCase("inc"))
							mmass_classbar.setImageResource(R.drawable.bf_other_12_inc);
						else if(comparison.equalsIgnoreCase("dec"))
							mmass_classbar.setImageResource(R.drawable.bf_other_12_dec);
						else
							mmass_classbar.setImageResource(R.drawable.bf_other_12_same);
					} else if (currentMuscleMassClass == 2) {
						if(comparison.equalsIgnoreCase("inc"))
							mmass_classbar.setImageResource(R.drawable.bf3_other34_inc);
						else if(comparison.equalsIgnoreCase("dec"))
							mmass_classbar.setImageResource(R.drawable.bf3_other34_dec);
						else
							mmass_classbar.setImageResource(R.drawable.bf3_other34_same);
					} else if (currentMuscleMassClass == 3) {
						if(comparison.equalsIgnoreCase("inc"))
							mmass_classbar.setImageResource(R.drawable.bf6_other56_inc);
						else if(comparison.equalsIgnoreCase("dec"))
							mmass_classbar.setImageResource(R.drawable.bf6_other56_dec);
						else
							mmass_classbar.setImageResource(R.drawable.bf6_other56_same);
					}else
						mmass_classbar.setImageResource(R.drawable.other_empty);

					// For basal_metabolism part.
					int currentBasalClass= lt_info.getBasal_metabolism_class();
					// Basal metabolism uses the same scheme, with the class from
					// getBasal_metabolism_class and the direction from the metabolism value.
					float currentbasalClass =  parseFloatOrZero(lt_info.getBasal_metabolism());
					float lastbasalClass =  parseFloatOrZero(lastdata.getBasal_metabolism());;
					String basalcomparison = "same";
					if(currentbasalClass > lastbasalClass){
						basalcomparison = "inc";
					} else if (currentbasalClass < lastbasalClass) {
						basalcomparison = "dec";
					}

					if(currentBasalClass == 1){
						if(basalcomparison.equalsIgnoreCase("inc"))
							basal_classbar.setImageResource(R.drawable.bf_other_12_inc);
						else if(basalcomparison.equalsIgnoreCase("dec"))
							basal_classbar.setImageResource(R.drawable.bf_other_12_dec);
						else
							basal_classbar.setImageResource(R.drawable.bf_other_12_same);
					} else if (currentBasalClass == 2) {
						if(basalcomparison.equalsIgnoreCase("inc"))
							basal_classbar.setImageResource(R.drawable.bf3_other34_inc);
						else if(basalcomparison.equalsIgnoreCase("dec"))
							basal_classbar.setImageResource(R.drawable.bf3_other34_dec);
						else
							basal_classbar.setImageResource(R.drawable.bf3_other34_same);
					} else if (currentBasalClass == 3) {
						if(basalcomparison.equalsIgnoreCase("inc"))
							basal_classbar.setImageResource(R.drawable.bf6_other56_inc);
						else if(basalcomparison.equalsIgnoreCase("dec"))
							basal_classbar.setImageResource(R.drawable.bf6_other56_dec);
						else
							basal_classbar.setImageResource(R.drawable.bf6_other56_same);
					}else
						basal_classbar.setImageResource(R.drawable.other_empty);

					// For visceral fat
					int currentVisceralClass = lt_info.getVisceral_fal_class();
					
					// No visceral fat value is treated as an error (high) value.
					float currentVisceral = 127.5F;
					// A present but unparsable current level ends as 0. A missing level keeps
					// 127.5, which compares as higher than any previous level up to that value.
					if(!StringUtils.isEmpty(lt_info.getVisceral_fat_level())){
						currentVisceral = 0;
						try {
							currentVisceral = Float.valueOf(lt_info.getVisceral_fat_level());
						} catch (Exception e) {
						}
					}
					
					// An unparsable previous level stays 0, so any positive current level reads as
					// "inc".
					float lastVisceral = 0;
					try {
						lastVisceral = Float.valueOf(lastdata.getVisceral_fat_level());
					} catch (Exception e) {
					}
					String viserarComparison =  "same";
					if(currentVisceral > lastVisceral){
						viserarComparison = "inc";
					} else if (currentVisceral < lastVisceral) {
						viserarComparison = "dec";
					}
					
					// The visceral bar uses its own fatlv image family for classes 1 to 3, and
					// fatlv_empty for any other class.
					if(currentVisceralClass == 1){
						if(viserarComparison.equalsIgnoreCase("inc"))
							visceral_classbar.setImageResource(R.drawable.fatlv_12_inc);
						else if(viserarComparison.equalsIgnoreCase("dec"))
							visceral_classbar.setImageResource(R.drawable.fatlv_12_dec);
						else
							visceral_classbar.setImageResource(R.drawable.fatlv_12_same);
					} else if (currentVisceralClass == 2) {
						if(viserarComparison.equalsIgnoreCase("inc"))
							visceral_classbar.setImageResource(R.drawable.fatlv_34_inc);
						else if(viserarComparison.equalsIgnoreCase("dec"))
							visceral_classbar.setImageResource(R.drawable.fatlv_34_dec);
						else
							visceral_classbar.setImageResource(R.drawable.fatlv_34_same);
					} else if (currentVisceralClass == 3) {
						if(viserarComparison.equalsIgnoreCase("inc"))
							visceral_classbar.setImageResource(R.drawable.fatlv_56_inc);
						else if(viserarComparison.equalsIgnoreCase("dec"))
							visceral_classbar.setImageResource(R.drawable.fatlv_56_dec);
						else
							visceral_classbar.setImageResource(R.drawable.fatlv_56_same);
					} else{
						visceral_classbar.setImageResource(R.drawable.fatlv_empty);
					}
					// For water_percent
					double currentwaterpercent = 0;
					double lastwaterpercent = 0;
					// Both values are parsed in one try. If the previous value fails, the current
					// one keeps its parsed value against 0, giving an increase arrow; if the
					// current one fails, both stay 0 and the neutral image shows.
					try {
						currentwaterpercent = Double.valueOf(lt_info.getWater_percent());
						lastwaterpercent = Double.valueOf(lastdata.getWater_percent());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if( currentwaterpercent > lastwaterpercent )
						waterp_incr_decr.setImageResource(R.drawable.increase_white);
					else if( currentwaterpercent < lastwaterpercent )
						waterp_incr_decr.setImageResource(R.drawable.decrease_white);
					else
						waterp_incr_decr.setImageResource(R.drawable.standperson_white);
					// For bone_mass
					double currentbonemass = 0;
					double lastbonemass = 0;
					try {
						// Same shared-try parsing as water percent, so a failed previous bone mass
						// reads as an increase.
						currentbonemass = Double.valueOf(lt_info.getBone_mass());
						lastbonemass = Double.valueOf(lastdata.getBone_mass());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if( currentbonemass > lastbonemass )
						bonemass_incr_decr.setImageResource(R.drawable.increase_white);
					else if( currentbonemass < lastbonemass )
						bonemass_incr_decr.setImageResource(R.drawable.decrease_white);
					else
						bonemass_incr_decr.setImageResource(R.drawable.standperson_white);
					// For bodyage
					int currentbodyage = 0;
					int lastbodyage = 0;
					try {
						// Body age uses integer parsing, so a value such as "40.5" fails and both
						// ages stay 0, which shows the neutral image.
						currentbodyage = Integer.valueOf(lt_info.getBody_age());
						lastbodyage = Integer.valueOf(lastdata.getBody_age());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if( currentbodyage > lastbodyage )
						difference_icon.setImageResource(R.drawable.increase_white);
					else if( currentbodyage < lastbodyage )
						difference_icon.setImageResource(R.drawable.decrease_white);
					else
						difference_icon.setImageResource(R.drawable.standperson_white);
				}
			}
		} else {
			// Reached when setValue is called with null, as onRequestDisplayErrorValue does. The
			// unit cell falls back to the unit chosen in settings.
			final String errorValue = getString(R.string.value_error);
			tv_weight.setText(errorValue);
			tv_bmi.setText(errorValue);
			if (tv_diff != null) {
				tv_diff.setText(errorValue);
			}
			tv_weight_unit.setText(getCurrentWeightScaleUnit());
		}
	}
	
	/**
	 * setUpView
	 * set up the view
	 */
	private void setUpView() {
		// set Graph Adapter
		List<ADWeightChartFragment> fragments = new ArrayList<ADWeightChartFragment>();
		// The fragment order fixes the pager positions: 0 daily, 1 weekly, 2 monthly. The date
		// range spinner positions and the three page dots rely on this same order.
		BcaShinobiChartDaily day = BcaShinobiChartDaily.newInstance();
		day.setOnChangeValueListener(onChangeValueListener);
		fragments.add(day);
		// Weekly chart.
		BcaShinobiChartWeekly week = BcaShinobiChartWeekly.newInstance();
		week.setOnChangeValueListener(onChangeValueListener);
		fragments.add(week);
		// Monthly chart.
		BcaShinobiChartMonthly month = BcaShinobiChartMonthly.newInstance();
		month.setOnChangeValueListener(onChangeValueListener);
		fragments.add(month);
		// Initialize the viewPager.
		graphViewPager = (ViewPager) findViewById(R.id.viewPager);
		// The page listener is attached before the adapter, so page changes keep the graph type
		// and the spinner in step from the start.
		graphViewPager.setOnPageChangeListener(onPageChangeListener);
		graphViewPager.setAdapter(new BcaPagerAdapter(this, getSupportFragmentManager(), fragments));
		// initialize the pagination
		initButton();
		ImageView ic_share = (ImageView) this.findViewById(R.id.logo);
		ic_share.setVisibility(View.VISIBLE);
		ic_share.setBackgroundResource(R.drawable.share_xxhdpi);
		ic_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing does nothing when there is no BCA data. With tab 201 it shares a chart
				// snapshot; with any other tab it exports a CSV.
				ArrayList<Lifetrack_infobean> bcalst = ((AndMedical_App_Global) getApplication()).getMeasuDataManager().getBcaDataList();
				if( bcalst != null && bcalst.size() > 0){
					if (currentTabPosition == 201) {
						final BcaPagerAdapter adapter = getGraphAdapter();
						if (adapter == null) {
							return;
						}
						final ADWeightChartFragment fragment = (ADWeightChartFragment)adapter.getItem(graphViewPager.getCurrentItem());
						if (fragment != null) {
							Log.d("Sim" , "the weight chart fragment is not null");
							// The snapshot arrives asynchronously. The pager is hidden and the
							// chart image is shown in its place, so the whole-screen capture
							// includes the chart as a plain bitmap.
							fragment.takeSnapshot(new ShinobiChart.OnSnapshotDoneListener() {
								/**
								 * This method is called when the snapshot is completed. The
								 * supplied bitmap contains the snapshot.
								 * 
								 * @param image
								 *            Snapshot of the application.
								 */
								@Override
								public void onSnapshotDone(Bitmap image) {
									Log.d("Sim" , "inside the snapshot view now");
									graphViewPager.setVisibility(View.GONE);
									ImageView imageView = (ImageView) findViewById(R.id.snapshot_imageview);
									imageView.setVisibility(View.VISIBLE);
									imageView.setImageBitmap(image);
									Handler h = new Handler(getMainLooper());
									// The capture is posted to a later main-thread message, after
									// the visibility change has been requested. The drawing cache
									// is copied into a new bitmap before caching is turned off,
									// and the pager is then restored.
									h.post(new Runnable() {
										public void run() {
											 View v1 = main_rl.getRootView();
											 v1.setDrawingCacheEnabled(true);
											 Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
											 saveBitmap(bitmap);
											 v1.setDrawingCacheEnabled(false);
											graphViewPager.setVisibility(View.VISIBLE);
											ImageView imageView = (ImageView) findViewById(R.id.snapshot_imageview);
											imageView.setVisibility(View.GONE);
										}
									});
								}
							});
						}
					}else{
						// Runs on a background thread, and the chooser opens from onPostExecute.
						new ExportDatabaseCSVTask().execute();	
					}
				}
			}
		});
		// spinner 
		Spinner spn_changeDateRange = (Spinner) findViewById(R.id.date_range_change_spinner);
		// The range spinner is filled from date_range_change_title_array. Passing false to
		// setSelection(0, false) sets the first item without animation.
		ArrayAdapter<String> spnAdapter = new ArrayAdapter<String>(this, R.layout.and_spinner_item);
		spnAdapter.setDropDownViewResource(R.layout.and_spinner_list_item);
		spnAdapter.addAll(Arrays.asList(getResources().getStringArray(R.array.date_range_change_title_array)));
		spn_changeDateRange.setAdapter(spnAdapter);
		spn_changeDateRange.setSelection(0, false);
		spn_changeDateRange.setOnItemSelectedListener(spinnerSelectItemListener);
		Spinner spn_graphData = (Spinner) findViewById(R.id.graph_data_spinner);
		ArrayAdapter<String> graphspnAdapter = new ArrayAdapter<String>(this, R.layout.and_spinner_item);
		graphspnAdapter.setDropDownViewResource(R.layout.and_spinner_list_item);
		// The data spinner lists the series from bca_graph_datatype; its listener maps positions 0
		// to 2 onto the graph type constants.
		graphspnAdapter.addAll(Arrays.asList(getResources().getStringArray(R.array.bca_graph_datatype)));
		spn_graphData.setAdapter(graphspnAdapter);
		spn_changeDateRange.setSelection(0, false);
		spn_graphData.setOnItemSelectedListener(graphspinnerSelectItemListener);
		/* Transition to 'Home'. */
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		left_arrow = (ViewGroup) findViewById(R.id.left_arrow_layout);
		right_arrow = (ViewGroup) findViewById(R.id.right_arrow_layout);
		// Taps on the arrows and the swipe listener share the same two click listeners, so both
		// paths move through the data the same way.
		left_arrow.setOnClickListener(onLeftArrowClickListener);
		right_arrow.setOnClickListener(onRightArrowClickListener);
		/* Generate database. */
		if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
			db = new DataBase(this);
		} else {
			db = new DataBase(this, ADSharedPreferences.getString("login_username", ""));
		}		
	}
	
	        /**
	         * The PNG is written at full quality into the cache directory, named from
	         * getFilesUserName plus ".BCA.png". sendMail is called only after the stream is
	         * closed, and failures are only logged.
	         */
	        public void saveBitmap(Bitmap  bitmap)
	        {
	          	Log.d("Sim" , "enetred the savebitmap function");
	          	
				String user_name = ADSharedPreferences.getString("login_username", "");
				DataBase dbhandler=null;
				
				if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
					dbhandler = new DataBase(getApplicationContext());
				} else {
					dbhandler = new DataBase(getApplicationContext(), user_name);
				}
				String usernamefile = null;
				if (dbhandler.getUserDetailAccount(ADSharedPreferences.getString("login_email",
						"")) == null) {
					usernamefile = getString(R.string.text_guest);
				} else {
					usernamefile = dbhandler.getUserDetailAccount(ADSharedPreferences.getString("login_email",
							"")).getUserName();
				}
				Log.d("Sim","before issharefolder created");
				
	    	    // sendMail rebuilds this same file name on its own, so the two must stay identical
	    	    // or the shared URI points at a missing file.
	    	    String fileName = ANDMedicalUtilities.getFilesUserName(this.getApplicationContext()) + ".BCA.png";
	    	    File file = new File(this.getCacheDir(), fileName);
	    	    try
		        {
		            FileOutputStream fileOutputStream = new FileOutputStream(file);
		            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
		            fileOutputStream.flush();
		            fileOutputStream.close();
		            Log.d("Sim","inside the savebit map function");
		            sendMail(fileName);
		        }
		        catch(FileNotFoundException ex)
		        {
		            Log.e("GREC", ex.getMessage(), ex);
		        }
		        catch(IOException ex)
		        {
		            Log.e("GREC", ex.getMessage(), ex);
		        }
		}


		public void sendMail(String filePath) {


			// The intent carries an empty recipient, a subject built from the user file name, and
			// the PNG as a stream.
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL , new String [] {""});
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_screenshot_ws_dashboard, ANDMedicalUtilities.getFilesUserName(this.getApplicationContext())) + ".png");
			intent.putExtra(Intent.EXTRA_TEXT,getString(R.string.email_message_temp_file));
			intent.setType("image/png");
			String fileName = ANDMedicalUtilities.getFilesUserName(this.getApplicationContext()) + ".BCA.png";
		    // The authority must match a FileProvider declared for this app that covers the cache
		    // directory; otherwise getUriForFile throws.
		    Uri uri = FileProvider.getUriForFile(
		            this,
		            "jp.co.midetix.andconnectwi.fileprovider",
		            new File(this.getCacheDir(), fileName));
		    intent.putExtra(Intent.EXTRA_STREAM, uri);
			this.startActivity(Intent.createChooser(intent, getString(R.string.chooser_title_sendmail)));

	}	
	
	/**
	 * Does nothing if the spinner is absent from the layout. The second argument becomes Spinner's
	 * animate flag.
	 */
	private void changeSpinnerItem(int position , boolean onItemSelectedCall ) {
		final Spinner date_range_change_spinner = (Spinner) findViewById(R.id.date_range_change_spinner);
		if (date_range_change_spinner == null) {
			return;
		}
		date_range_change_spinner.setSelection(position, onItemSelectedCall);
	}
	
	/**
	 * Sets the size and label of a page dot; initButton uses 20 by 20 with an empty label.
	 */
	private void setButton(Button btn, String name, int height, int width) {
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setText(name);
	}
	
	/**
	 * Exactly one dot is shown enabled when chartType is 101, 102 or 103; any other value disables
	 * all three.
	 */
	private void btnAction(int chartType) {
		setButtonPageControllerEnable(_btn1, (chartType == 101));
		setButtonPageControllerEnable(_btn2, (chartType == 102));
		setButtonPageControllerEnable(_btn3, (chartType == 103));
	}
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
	
	private void setButtonPageControllerEnable(Button btn, boolean enable) {
		// The enabled dot uses the page_controller_round_enable_ws drawable; the others use the
		// disabled drawable.
		int imgId = enable ? R.drawable.page_controller_round_enable_ws : R.drawable.page_controller_round_disable;
		btn.setBackground(getResources().getDrawable(imgId));
	}

	
	
	/**
	 * Returns the value in the unit chosen in settings, converting with 0.45359 kg per lb. For
	 * example, "70" kg shown in lbs gives 70 / 0.45359, about 154.3. Null input or an empty string
	 * returns -Double.MAX_VALUE, which callers pass through their upper-limit checks as a normal
	 * number.
	 */
	public double fixWeightScaleValue(String valueStr, String unit) {
		if (valueStr == null || unit == null) {
			return -Double.MAX_VALUE;
		}
		// Commas become dots, so a value stored as "70,5" parses as 70.5. A non-numeric string
		// still makes Float.valueOf throw.
		String replace = valueStr.replaceAll(",", ".");
		if (replace == null || replace.length() == 0) {
			return -Double.MAX_VALUE;
		}
		float result = Float.valueOf(replace);
		final String sUnit = this.getCurrentWeightScaleUnit();
		// A stored unit that already matches the setting, or any unit other than kg or lbs, leaves
		// the value unchanged.
		if (sUnit.equalsIgnoreCase("lbs")) {
			if (unit.equalsIgnoreCase("kg")) {
				result = (float) (result / 0.45359);
			}
		} else if (sUnit.equalsIgnoreCase("kg")) {
			if (unit.equalsIgnoreCase("lbs")) {
				result = (float) (result * 0.45359);
			}
		}
		return result;
	}

	private String getCurrentWeightScaleUnit() {
		return ADSharedPreferences.getString("Weight_scale_unit",
				ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);
	}

	/**
	 * Null, empty and non-numeric strings all give 0. The export and the trend comparisons depend
	 * on this to keep going instead of failing.
	 */
	private float parseFloatOrZero(String value) {
		try {
			return Float.valueOf(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Height in the US unit is read as inches (times 0.0254); any other unit is read as
	 * centimetres (divided by 100). For example, 170 cm and 65 kg give 65 / 2.89, about 22.49,
	 * returned as "22.5". A missing height, or a height of zero, returns "0".
	 */
	private String getBMIUSKG(String height_unit, String height, float currentweight) {

		// BMI from the given weight and height.
		String BMI = "0";
		if (height != null && !height.isEmpty()) {
			float height_value = Float.valueOf(height);
			float heightinMeter = 1;
			if (height_unit
					.equalsIgnoreCase(this.getResources().getString(
							R.string.height_unit_us))) {

				heightinMeter = (float) (height_value * 0.0254);
			} else {
				heightinMeter = height_value / 100.0F;
			}
			if (heightinMeter != 0)
				BMI = mBMIFormat.format(currentweight / (heightinMeter * heightinMeter));
		}
		return BMI;
	}

	/**************** BCA Details Button Action ****************/
	public void onInformationClick(View view){
		Log.d("Sim","clicked on the onInformation button");
		// All values are sent as strings in one bundle under the uc421_ keys. With no reading,
		// every key except date and time is "Err"; the body type goes through mapBodyType first.
		Intent intent = new Intent(BcaPagerActivity.this,uc421Detailbcadashboard.class);
		Bundle lt_data = new Bundle();
		if (lt_info == null){
			Log.d("Sim","lt_info is null");
			lt_data.putString("uc421_weight", "Err");
			lt_data.putString("uc421_bmi", "Err");
			lt_data.putString("uc421_bodyfat", "Err");
			lt_data.putString("uc421_musclemass", "Err");
			lt_data.putString("uc421_basalmeta", "Err");
			lt_data.putString("uc421_visceralfat", "Err");
			lt_data.putString("uc421_waterpercent", "Err");
			lt_data.putString("uc421_watermass", "Err");
			lt_data.putString("uc421_bonemass", "Err");
			lt_data.putString("uc421_bodyage", "Err");
			lt_data.putString("uc421_bodytype", "Err");
			lt_data.putString("uc421_unit", "Err");
		}else{
			Log.d("Sim","lt_info is not null");
			lt_data.putString("uc421_date", lt_info.getDate() );
			lt_data.putString("uc421_time", lt_info.getTime() );
			lt_data.putString("uc421_weight", lt_info.getWeight() );
			lt_data.putString("uc421_bmi", lt_info.getBmi() );
			lt_data.putString("uc421_bodyfat", lt_info.getBody_fat_percentage() );
			lt_data.putString("uc421_musclemass", lt_info.getMuscle_mass() );
			lt_data.putString("uc421_basalmeta", lt_info.getBasal_metabolism() );
			lt_data.putString("uc421_visceralfat", lt_info.getVisceral_fat_level() );
			lt_data.putString("uc421_waterpercent", lt_info.getWater_percent() );
			lt_data.putString("uc421_watermass", lt_info.getBody_water_mass() );
			lt_data.putString("uc421_bonemass", lt_info.getBone_mass() );
			lt_data.putString("uc421_bodyage", lt_info.getBody_age() );
			lt_data.putString("uc421_bodytype", lt_info.mapBodyType(lt_info.getBody_type() ));
			lt_data.putString("uc421_unit", lt_info.getWeightUnit());

		}
		intent.putExtra("uc421_data", lt_data);
		startActivity(intent);
	}

	// Alert dialog.
	private void inFo(String message) {
		// Shows a dismissable info dialog whose only button, OK, cancels it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true);
		builder.setTitle(getString(R.string.dialog_info));
		builder.setIcon(R.drawable.app_icon);
		builder.setCancelable(true);
		builder.setIcon(null);
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Every chart fragment reports its selected reading here, so all three pages update the value
	 * cells through setDisplayValue.
	 */
	private ADMeasureGraphFragment.OnChangeValueListener onChangeValueListener = new ADMeasureGraphFragment.OnChangeValueListener() {

		@Override
		public void onChangeValue(Lifetrack_infobean info) {
			Log.d("Sim" , "the setdisplay value getting called is from here " + info.getWeight());
			setDisplayValue(info);
		}
	};
	private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		// The page position is turned into a graph type through the fragment tag at that position.
		// The date range spinner is then moved to the same position without animation.
		public void onPageSelected(int position) {
			BcaPagerAdapter adapter = getGraphAdapter();
			if (adapter == null) {
				return;
			}
			String tag = adapter.getFragmentTagFromPosition(position);
			if (tag == null) {
				return;
			}
			// A tag that matches none of the three fragments keeps 100, which no label or title
			// branch handles.
			int graphType = 100;
			if (tag.equals(BcaShinobiChartDaily.FRAGMENT_TAG)) {
				graphType = 101;
			} else if (tag.equals(BcaShinobiChartWeekly.FRAGMENT_TAG)) {
				graphType = 102;
			} else if (tag.equals(BcaShinobiChartMonthly.FRAGMENT_TAG)) {
				graphType = 103;
			}
			Log.d("Sim" , "calling the changeGraphType in bca scale");
			changeGraphType(graphType);
			changeSpinnerItem(position, false);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};	
	
	private AdapterView.OnItemSelectedListener spinnerSelectItemListener = new AdapterView.OnItemSelectedListener() {
		// Remembers the last position that moved the pager, so the spinner can return to it after
		// the history entry is picked.
		private int preSelectPosition = 0;

		public void onItemSelected(AdapterView<?> arg0, View view, int position, long id) {
			if (isSpinnerCancel) {
				isSpinnerCancel = false;
				return;
			}
			
			// Positions from 3 on switch to the history tab.
			if (position >= 3) {
				// Positions 3 and above are not pager pages. They switch to tab 202 and put the
				// spinner back on the previous chart range.
				Log.d("Sim" , "add position history");
				selectTab(202);
				changeSpinnerItem(preSelectPosition, true);
				return;
			}
			// Positions 0 to 2 are pager indexes, following the fragment order set in setUpView;
			// the page change itself is not animated.
			preSelectPosition = position;
			// Move to page.
			graphViewPager.setCurrentItem(position, false);
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	private AdapterView.OnItemSelectedListener graphspinnerSelectItemListener = new AdapterView.OnItemSelectedListener() {
		private int preSelectPosition = 0;

		public void onItemSelected(AdapterView<?> arg0, View view, int position,
				long id) {
			if (isSpinnerCancel) {
				isSpinnerCancel = false;
				return;
			}
			// Every branch sets bca_graph_type and then asks the base class to rebuild the chart
			// data. Unknown positions fall back to weight.
			switch (position) {
			case 0:
				bca_graph_type = AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT;
				changeGraphData();
				break;
			case 1:
				bca_graph_type = AndMedicalConstant.UC_421_GRAPH_TYPE_BODY_FAT;
				changeGraphData();
				break;
			case 2:
				bca_graph_type = AndMedicalConstant.UC_421_GRAPH_TYPE_MUSCLE_MASS;
				changeGraphData();
				break;
			default:
				bca_graph_type = AndMedicalConstant.UC_421_GRAPH_TYPE_WEIGHT;
				changeGraphData();
				break;
			}
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	
	/**
	 * The swipe areas above the value cells act like the arrows: a right swipe moves left and a
	 * left swipe moves right. A throwaway View stands in as the click source.
	 */
	private OnSwipeTouchListener mOnSwipeTouchListener = new OnSwipeTouchListener(
			this) {
		// This is to avoid actions being triggered multiple times even when the gesture is still in progress.
		private Object lock = null;
		@Override
		public void onSwipeRight() {
			// Only the first swipe callback in a gesture acts; later callbacks see the lock set
			// and are ignored until onUp clears it.
			if (lock == null) {
				lock = new Object();
				onLeftArrowClickListener.onClick(new View(BcaPagerActivity.this.getApplicationContext()));
			}
			
		}
		@Override
		public void onSwipeLeft() {
			if (lock == null) {
				lock = new Object();
				onRightArrowClickListener.onClick(new View(BcaPagerActivity.this.getApplicationContext()));
			}
		}
		@Override
		public void onUp() {
			if (lock != null) {
				lock = null;
			}
		}
	};

		/**
		 * Renders one history row per reading with date, converted weight, BMI and body fat, and
		 * handles swipe-to-reveal and delete. It keeps its own sorted list, which the delete
		 * handler changes directly.
		 */
		public class Bca_History_Adapter extends BaseAdapter {

			/**
			 * Updated to the last position drawn; nothing in this adapter reads it.
			 */
			int _position;

			/**
			 * -1 means no row currently shows its delete button; otherwise the field holds the
			 * position of the row that does.
			 */
			private static final int DELETE_BUTTON_INDEX_NONE = -1;
			private int showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;

			ArrayList<Lifetrack_infobean> mlstbcaDate = new ArrayList<Lifetrack_infobean>();

		

			/**
			 * The incoming list is copied before sorting, so sortDate reorders only the adapter's
			 * own list and never the caller's.
			 */
			public Bca_History_Adapter(ArrayList<Lifetrack_infobean> listCIA) {
				this.mlstbcaDate = new ArrayList<Lifetrack_infobean>(listCIA);
				MeasuDataManager.sortDate(mlstbcaDate, false);
			}

			@Override
			public int getCount() {
				return mlstbcaDate.size();
			}

			/**
			 * getItem and getItemId return no real data; rows are read straight from mlstbcaDate
			 * in getView.
			 */
			@Override
			public Object getItem(int location) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				
				final Lifetrack_infobean infobean = mlstbcaDate.get(position);
				// Recycled row views are reused when given; otherwise list_bca_history is
				// inflated.
				LayoutInflater mInflater = (LayoutInflater) BcaPagerActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				View vi = convertView;
				if (convertView == null) {
					vi = mInflater.inflate(R.layout.list_bca_history, null);
				}
				TextView tv_date = (TextView) vi.findViewById(R.id.tv_date);
				TextView tv_weight = (TextView) vi.findViewById(R.id.tv_weight);
				TextView tv_bmi = (TextView) vi.findViewById(R.id.tv_bmi);
				TextView tv_bodyfat = (TextView) vi.findViewById(R.id.tv_bodyfat);
				final Button btn_delete = (Button) vi.findViewById(R.id.btn_delete);
				 final Button btn_move_reading = (Button) vi.findViewById(R.id.btn_move);
			
				String temp_date = infobean.getDate().toString().trim()
						+ "T"
						+ infobean.getTime().toString().trim();
				// The date and time are joined with "T" before formatting; a reading with a null
				// date or time fails at trim.
				String formatDate_for_data = ANDMedicalUtilities.FormatDispdateAdapter(contextObj,temp_date);
				tv_date.setText(formatDate_for_data);
				LinearLayout ll_History = (LinearLayout) vi .findViewById(R.id.ll_History);
				String ws_scale_unit = getCurrentWeightScaleUnit();
				// Weight is converted to the unit chosen in settings and shown with the unit
				// stored on the reading. Above 327 both weight and BMI show "Err".
				double hweight = fixWeightScaleValue(infobean.getWeight(),infobean.getWeightUnit());
				String bmi_us = "0";
				if(!StringUtils.isEmpty(infobean.getBmi())){
					bmi_us = infobean.getBmi();
				}
				if (hweight > 327.0) {
					tv_weight.setText("Err");
					tv_bmi.setText("Err");
				} else {
					tv_weight.setText(mDecimalFormat.format(fixWeightScaleValue(infobean.getWeight(), infobean.getWeightUnit()))+"("+infobean.getWeightUnit()+")");
					tv_bmi.setText(mBMIFormat.format(Float.valueOf(bmi_us)));
				}
				// This runs after the weight check, so a BMI above 6553 replaces whatever was
				// written, even on an "Err" row.
				if(Float.valueOf(bmi_us) > 6553.0F){
					tv_bmi.setText(R.string.value_error);
				}
				
				// An empty body fat value is displayed as "0.0(%)"; a value above 6553 shows
				// "Err".
				if(!StringUtils.isEmpty(infobean.getBody_fat_percentage()) && Float.valueOf(infobean.getBody_fat_percentage()) > 6553.0F){
					tv_bodyfat.setText("Err");
				}else{
					String body_fat_value = "0";
					if(!StringUtils.isEmpty(infobean.getBody_fat_percentage())){
						body_fat_value = infobean.getBody_fat_percentage();
					}
					tv_bodyfat.setText(mBMIFormat.format(Float.valueOf(body_fat_value))+"(%)");
				}
				
				// The tags hold the row position. The click handlers read the tag, not the
				// captured position, so recycled views act on the row they currently show.
				btn_delete.setTag(position);
				_position = position;
				
				// Rows alternate between light gray and white by position.
				if (position % 2 == 0) {
					vi.setBackgroundResource(R.color.lightgray);
				} else {
					vi.setBackgroundResource(R.color.white);
				}
				btn_delete.setTag(position);
				btn_move_reading.setTag(position);
				btn_delete.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Deletion order: remove the local rows by key and by timestamp, start the
						// remote delete with that timestamp, drop the entry from this list, close
						// the database, resync the manager, then redraw.
						showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
						
						int tag_position = (Integer) v.getTag();
						int keyidweight = mlstbcaDate.get(tag_position).getKeyidweight();
						db.deletebcaRow(keyidweight);						
						
						String dateTimeStamp = mlstbcaDate.get(tag_position).getDateTimeStamp();
						Log.d("Sim" ,"the date to be deleted is " + dateTimeStamp);
						db.deleteBcaForDate(dateTimeStamp);
						deviceID = mlstbcaDate.get(tag_position).getDeviceId();
						// The timestamp is also stored on the activity, and Delete_api receives it
						// through its constructor.
						BcaPagerActivity.this.dateTimeStamp = mlstbcaDate.get(tag_position).getDateTimeStamp();
						// start the delete api
						new Delete_api(BcaPagerActivity.this.dateTimeStamp).executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR
										);	
						
						// The entry is removed from the adapter's copy; the activity's other views
						// learn of the deletion only through the syncMeasudata call that follows.
						mlstbcaDate.remove(mlstbcaDate.get(tag_position));	
						db.close();
						((AndMedical_App_Global) getApplication()).getMeasuDataManager().syncMeasudata(6, true);
						notifyDataSetChanged();
					}
				});

				// Every row sets the same listener on the shared dialog's cancel area; the dialog
				// only needs one.
				ll_cancel.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {

						dialog.dismiss();
					}
				});

				vi.setTag(position);
				// A left swipe reveals the buttons and a right swipe hides them. A tap elsewhere
				// closes a button that is open on another row.
				ll_History.setOnTouchListener(new OnSwipeTouchListener(contextObj) {

					@Override
					public void onSwipeRight() {
						btn_delete.setVisibility(View.GONE);
						btn_move_reading.setVisibility(View.GONE);

					}

					@Override
					public void onSwipeLeft() {
						// If another row already has its delete button open, the index moves to
						// this row and a redraw leaves only this row's delete button visible.
						if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE) {
							showDeleteButtonIndex = position;
							notifyDataSetChanged();
						} else {
							showDeleteButtonIndex = position;
							btn_delete.setVisibility(View.VISIBLE);
							// The move button appears only while userLst holds entries.
							if (userLst.size() > 0) {
								btn_move_reading.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onSwipeTop() {
					}

					@Override
					public void onSwipeBottom() {
					}

					@Override
					public void onTap() {
						// The redraw runs before the index is cleared, so it still sees the old
						// index.
						if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE 
								&& showDeleteButtonIndex != position) {
							notifyDataSetChanged();
							showDeleteButtonIndex = DELETE_BUTTON_INDEX_NONE;
						}
					}
				});
				// Each redraw first hides both buttons, then shows the delete button only on the
				// row recorded in showDeleteButtonIndex; the move button stays hidden.
				btn_delete.setVisibility(View.GONE);
				btn_move_reading.setVisibility(View.GONE);
				if (showDeleteButtonIndex != DELETE_BUTTON_INDEX_NONE && 
						showDeleteButtonIndex == position) {
					btn_delete.setVisibility(View.VISIBLE);
				}

				return vi;
			}

		}

		/**
		 * Sends a remote delete for one reading while a modal progress dialog is shown, and
		 * refreshes the history list afterwards.
		 */
		private class Delete_api extends AsyncTask<String, String, String> {
			String response_code;
			String statusMessage;
			String mdataTimeStamp;

			public Delete_api(String mdataTimeStamp) {
				this.mdataTimeStamp = mdataTimeStamp;
			}

			@Override
			protected void onPreExecute() {
				// The dialog is stored in the activity field and dismissed in onPostExecute.
				progressDialog = ProgressDialog.show(BcaPagerActivity.this, getString(R.string.dialog_progress_wait),
						getString(R.string.dialog_deleting), true);
			}

			@Override
			protected String doInBackground(String... args) {
				Log.d("Sim", "the delete for bca function with time stamp as " + mdataTimeStamp);
				// The URL is DELETE_API_V1 + "bca/" + the reading's timestamp, sent with the saved
				// auth token.
				String response = connection.setUpHttpDelete(AndMedicalConstant.DELETE_API_V1 + "bca/" + mdataTimeStamp,
						ADSharedPreferences.getString("auth_token", ""));
				try {
					// The task returns "success" when the reply parses as JSON with statusCode and
					// statusMessage, whatever their values, and "null" otherwise.
					JSONObject jsonObject = new JSONObject(response);
					response_code = jsonObject.getString("statusCode");
					statusMessage = jsonObject.getString("statusMessage");
					return "success";
				} catch (Exception e) {
					e.printStackTrace();
					return "null";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog is dismissed and the list redrawn whatever the result was; the local
				// rows were already removed before this task started.
				progressDialog.dismiss();
				adapter.notifyDataSetChanged();
			}
		}


		/**
		 * Writes all BCA readings to a CSV in the cache directory and then offers it through a
		 * share chooser. A progress dialog is shown while the export runs.
		 */
		public class ExportDatabaseCSVTask extends AsyncTask<String, Void, Boolean> {
			  private final ProgressDialog dialog = new ProgressDialog(BcaPagerActivity.this);
		 
			  @Override
			  protected void onPreExecute() {
			      this.dialog.setMessage(getString(R.string.dialog_message_export_db));
			      this.dialog.show();
			  }
			 
			  protected Boolean doInBackground(final String... args) {
			    // The file name uses the same user-based prefix as the PNG share, with ".BCA.csv";
			    // onPostExecute rebuilds the same name.
			    File file = new File(BcaPagerActivity.this.getCacheDir(), ANDMedicalUtilities.getFilesUserName(BcaPagerActivity.this.getApplicationContext()) + ".BCA.csv");
			    FileOutputStream bw2 = null;
			    FileOutputStream bw1 = null;
			    try {
							// The file is first truncated and given the three byte order mark
							// bytes, then reopened in append mode, so the CSV text follows the
							// mark.
							file.createNewFile();
							// UTF-8 byte order mark
							bw2 = new FileOutputStream(file,false);
							bw2.write(0xEF);
							bw2.write(0xBB);
							bw2.write(0xBF);
							bw2.close();
							
							bw1=new FileOutputStream(file,true);
							final CSVWriter csvWrite = new CSVWriter(new OutputStreamWriter(bw1));
							// this is the Column of the table and same for Header of CSV file
							String title_date = getResources().getString(R.string.weightscale_history_column_date);
							String title_weight = getResources().getString(R.string.weightscale_history_column_weight);
							String title_unit = getResources().getString(R.string.thermometer_histly_title_unit);
							String title_bmi = getResources().getString(R.string.weightscale_history_column_bmi);
							String title_bodyfat = getResources().getString(R.string.body_fat);
							String title_muscle_mass = getResources().getString(R.string.muscle_mass);
							String title_basal = getResources().getString(R.string.basal_metabolism);
							String title_visceral = getResources().getString(R.string.visceral_fat);
							String title_water = getResources().getString(R.string.water_percent);
							String title_bone = getResources().getString(R.string.bone_mass);
							String title_water_mass = getResources().getString(R.string.water_mass);
							String title_body_age = getResources().getString(R.string.body_age);
							String title_body_type = getResources().getString(R.string.body_type);

							// The header has 13 columns, and each data row below must keep the
							// same order.
							String arrStr[] = {title_date,  title_weight , title_unit , title_bmi , title_bodyfat , title_muscle_mass , title_basal , title_visceral , title_water , title_bone , title_water_mass , title_body_age,title_body_type};
							csvWrite.writeNext(arrStr);
							RegistrationInfoBean guest_info = null;
							MeasuDataManager manager = ((AndMedical_App_Global) getApplication()).getMeasuDataManager();
							// The user record read here supplies height and height unit, but no
							// CSV column uses them.
							if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
								guest_info = db.getGuestInfo();
							} else {
								guest_info = db.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
							}
							String currentheight = "";
							String current_height_unit ="";
							if(guest_info != null){
								currentheight = guest_info.getUserHeight();
								current_height_unit = guest_info.getUserHeightUnit();
							}
							ArrayList<Lifetrack_infobean> adapterList = manager.getBcaDataList();
							// Readings are sorted through sortDate before export, and the rows are
							// written in that order.
							MeasuDataManager.sortDate(adapterList, false);
							for (int i = 0; i < adapterList.size(); i++) {
								Lifetrack_infobean infobean = adapterList.get(i);
								String populate_date = ANDMedicalUtilities.formatDispdateAdapter(infobean.getDate().toString().trim() + "T" + infobean.getTime().toString().trim());
								
								// The display date is reparsed as 12-hour text and rewritten in
								// 24-hour form: yyyy/MM/dd HH:mm for Japanese, MM/dd/yyyy HH:mm
								// otherwise. If parsing fails, the display text is kept.
								SimpleDateFormat originalFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
								if(ANDMedicalUtilities.isLanguageJa()) {
									try {
										Date date = originalFormat.parse(populate_date);
										originalFormat.applyPattern("yyyy/MM/dd HH:mm");
										populate_date = originalFormat.format(date);
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								else {
									try {
										Date date = originalFormat.parse(populate_date);
										originalFormat.applyPattern("MM/dd/yyyy HH:mm");
										populate_date = originalFormat.format(date);

									} catch (ParseException e) {
										e.printStackTrace();
									}
								}
								// Weight is converted to the unit chosen in settings, so the unit
								// column comes from that setting rather than from the reading.
								double weight = fixWeightScaleValue(infobean.getWeight(), infobean.getWeightUnit());
								String bmi = mBMIFormat.format(parseFloatOrZero(infobean.getBmi()));
								String ws_scale_unit = getCurrentWeightScaleUnit();
								
								String weightunit = "kg";
								
								if (ws_scale_unit.equalsIgnoreCase("lbs")) {
									weightunit ="lbs";
								} 
								String weight_value = mDecimalFormat.format(weight);
								// Numeric fields go through parseFloatOrZero, so bad values export
								// as 0. Basal metabolism and body age are written as stored.
								String	bodyfat = mBMIFormat.format(parseFloatOrZero(infobean.getBody_fat_percentage()));
								String	muscle_mass = mDecimalFormat.format(parseFloatOrZero(infobean.getMuscle_mass()));
								String	basal_metabolism = infobean.getBasal_metabolism();
								String	visceral_fat_level = mBMIFormat.format(parseFloatOrZero(infobean.getVisceral_fat_level()));
								String	water_percent = mBMIFormat.format(parseFloatOrZero(infobean.getWater_percent()));
								String	bone_mass = mBMIFormat.format(parseFloatOrZero(infobean.getBone_mass()));
								String	water_mass = mDecimalFormat.format(parseFloatOrZero(infobean.getBody_water_mass()));
								String	body_age = infobean.getBody_age();
								String body_type = infobean.mapBodyType(infobean.getBody_type());
								String arr[] = { populate_date, weight_value, weightunit, bmi , bodyfat , muscle_mass , basal_metabolism , visceral_fat_level , water_percent , bone_mass , water_mass , body_age, body_type};
								
								csvWrite.writeNext(arr);
							}
							// Closing the writer flushes the rows; the finally block then also
							// closes both streams quietly.
							csvWrite.close();
							return true;
					    } catch (SQLException e) {
							Log.e("MainActivity", e.getMessage(), e);
					    	return false; 
					    } catch (IOException ios ) {
							Log.e("MainActivity", ios.getMessage(), ios);
					    	return false; 
					    } catch (NumberFormatException nfe) {
							Log.e("MainActivity", nfe.getMessage(), nfe);
					    	return false;
					    } finally {
							ANDMedicalUtilities.closeQuietly(bw2);
							ANDMedicalUtilities.closeQuietly(bw1);
					    }
			  }
	  
			  @Override
			  protected void onPostExecute(final Boolean success) {
			    // The dialog is dismissed first, in both the success and the failure case.
			    if (this.dialog.isShowing()) {
			      this.dialog.dismiss();
			    }
			    
			   
			    if (success) {
			      Toast.makeText(BcaPagerActivity.this, getString(R.string.message_export_success), Toast.LENGTH_SHORT).show();
			    	String fileName = ANDMedicalUtilities.getFilesUserName(BcaPagerActivity.this.getApplicationContext()) + ".BCA.csv";
			    	Intent intent=new Intent(android.content.Intent.ACTION_SEND);
			    	intent.setType("text/plain"); 
			    	intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ""});
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_CSV_ws_dashboard, ANDMedicalUtilities.getFilesUserName(BcaPagerActivity.this.getApplicationContext())) + ".csv");
			    	intent.putExtra(android.content.Intent.EXTRA_TEXT, BcaPagerActivity.this.getString(R.string.email_message_temp_file));
			    	File file = new File(BcaPagerActivity.this.getCacheDir(), fileName);
			    	Uri uri =  FileProvider.getUriForFile(
			                  BcaPagerActivity.this.getApplicationContext(),
			                  "jp.co.midetix.andconnectwi.fileprovider",
			                  file);
			        intent.putExtra(Intent.EXTRA_STREAM, uri);
			        // Read access to the URI is also granted to the system "android" package,
			        // which hosts the chooser.
			        BcaPagerActivity.this.grantUriPermission("android",uri,Intent.FLAG_GRANT_READ_URI_PERMISSION);
			        BcaPagerActivity.this.startActivity(Intent.createChooser(intent, BcaPagerActivity.this.getString(R.string.chooser_title_sendmail)));

			    
			    } else {
			    	Toast.makeText(BcaPagerActivity.this, "Export failed", Toast.LENGTH_SHORT).show();
			    }
			  }
		}

		/**
		 * Returns the body age minus the user's age in whole years, with an explicit sign. For
		 * example, body age 45 at a real age of 40 gives "(+5)", 38 gives "(-2)", and 40 gives
		 * "(0)". Without a user record or birth date it returns an empty string.
		 */
		private String calcAgeDiff(String yearAgeStr){
			int yearAge = Integer.parseInt(yearAgeStr);
			String diff_age = "";
			RegistrationInfoBean guest_info = null;
			String userName = ADSharedPreferences.getString("login_username", "");
				
			if (!userName.equalsIgnoreCase("Guest")) {
				DataBase db2 = new DataBase(this, userName);
				guest_info = db2.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
			}else{
				guest_info = new DataBase(this).getGuestInfo();
			}
			// Guest users read their birth date from the guest record; others read it from their
			// account by login email.
			if(guest_info == null || guest_info.getUserDateBirth()== null || guest_info.getUserDateBirth().isEmpty() || guest_info.getUserDateBirth() == ""){
				return diff_age;
			}
			String birth_date = guest_info.getUserDateBirth();
			// Birth date stored as milliseconds is converted to a date string first.
			if(!birth_date.contains("T")){
				birth_date= ANDMedicalUtilities.convertmstodate(Long.parseLong(guest_info.getUserDateBirth()));
			}
		
			
			// The date part before "T" is split on "-" into year, month and day, so a yyyy-MM-dd
			// prefix is required.
			String[] dobArray = birth_date.split("T");
		    String dobArrayDate = dobArray[0];
		    String[] dobarrayStrip = dobArrayDate.split("-");
			final DateMidnight userDateMidnight = new DateMidnight(dobarrayStrip[0]+"-"+dobarrayStrip[1]+"-"+dobarrayStrip[2]);
			
			int year = Integer.valueOf(dobarrayStrip[0]).intValue();
			int month = Integer.valueOf(dobarrayStrip[1]).intValue();
			int day = Integer.valueOf(dobarrayStrip[2]).intValue();
			LocalDate today = LocalDate.now();
			Calendar c = Calendar.getInstance();
			// clear all fields
			c.clear();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DATE, day);
			LocalDate birthdate = LocalDate.fromCalendarFields(c);

			// yearsBetween counts completed years up to today. A birth date in the future would
			// give a negative count, which is raised to 0.
			int year_tmp = Years.yearsBetween(birthdate, today).getYears();
			if (year_tmp < 0) {
				year_tmp = 0;
				}
			int valDiff = yearAge - year_tmp;
			if(valDiff > 0){
				diff_age = "(+"+String.valueOf(valDiff) + ")";
			}else{
				diff_age = "("+String.valueOf(valDiff) + ")";
			}
		
			return diff_age;
		}
	}
