/*
 * Builds a settings screen whose switches turn manual entry on or off for glucose, blood pressure,
 * weight and temperature readings, plus an automatic-connection flag. In onCreate each switch is
 * first set from a stored "yes"/"no" value read through GlucoseUtilities. Its change listener is
 * attached only after that, so the initial setChecked calls write nothing. Each listener stores
 * the new value in ADSharedPreferences under its own key and passes it to updateManualEntrySetting
 * with a type tag ("glucose", "bp", "ws", "th"). A glucose unit picker leads to the glucose input
 * screen, and that screen's result either opens the dashboard or turns the glucose switch back
 * off.
 */
package jp.co.midetix.andconnectwi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import java.util.ArrayList;

import jp.co.midetix.andconnectwi.entities.GlucoseUnit;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

public class SettingActivity extends ADBaseActivity
{
	
	/**
	 * Besides the user's taps, turnGlucoseReadingOff also unchecks this switch; that runs when the
	 * unit picker is cancelled or the glucose input screen returns without RESULT_OK.
	 */
	private Switch mGlucoseToggleButton;
	private Switch mBloodPressureToggleButton;
	private Switch mWeightScaleToggleButton;
	private Switch mTemperatureToggleButton;
	private Switch mAutoConnectUC421ToggleButton;
	private Switch mPulseOxToggleButton;
	private ImageButton mDashBoardSettingImageButton;
	private SlideMenu mSlideMenu;
	private String mUserName = "";
	private String mUserType = "";

	/**
	 * Passed to startActivityForResult in moveToInputGlucoseActivity and matched in
	 * onActivityResult; results carrying any other request code are ignored there.
	 */
	private static final int REQUEST_GLUCOSE_INPUT = 1;

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	private TextView mHeaderTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.and_setting_new);

		// Reads the "login_username" key; the slide menu gets it as both the user name and the user type.
		mUserType = ADSharedPreferences.getString("login_username", "");
		mUserName = mUserType;

		mHeaderTextView = (TextView) findViewById(R.id.header);
		mHeaderTextView.setText(getString(R.string.personal_settings));

		// Opens SelectAccelerationGravityActivity with no extras and expects no result back.
		findViewById(R.id.ll_set_gravitational_acceleration).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(SettingActivity.this, SelectAccelerationGravityActivity.class);
				startActivity(intent);
			}
		});

		// Glucose Switch
		mGlucoseToggleButton = (Switch) findViewById(R.id.slide_btn_glucose);
		// A null value leaves the switch off and does not touch the manual-entry setting; any
		// non-null value other than "yes" counts as off, but the raw value itself is what gets
		// passed to updateManualEntrySetting.
		String glucoseEnable = GlucoseUtilities.getUserGlucoseEnable(this.getApplicationContext());
		Log.d("Sim", "the value of glucose_enable is " + glucoseEnable);
		if (glucoseEnable != null)
		{
			if (glucoseEnable.equals("yes"))
			{
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), glucoseEnable, "glucose");
				mGlucoseToggleButton.setChecked(true);
			}
			else
			{
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), glucoseEnable, "glucose");
				mGlucoseToggleButton.setChecked(false);
			}
		}
		else
		{
			mGlucoseToggleButton.setChecked(false);
		}

		// CompoundButton only notifies its listener when the checked state actually changes, so
		// the setChecked call inside each branch sets the state the switch already has and does
		// not re-enter this listener.
		mGlucoseToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					ADSharedPreferences.putString(ADSharedPreferences.SET_GLUCOSE_VALUE, "yes");
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "yes", "glucose");
					mGlucoseToggleButton.setChecked(true);
				}
				else
				{
					ADSharedPreferences.putString(ADSharedPreferences.SET_GLUCOSE_VALUE, "no");
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "no", "glucose");
					mGlucoseToggleButton.setChecked(false);
				}
			}
		});

		// Blood Pressure Switch
		mBloodPressureToggleButton = (Switch) findViewById(R.id.slide_btn_bp);
		// Unlike the glucose block, the manual-entry call here receives a literal "yes" or "no",
		// so a stored value such as "maybe" is passed on as "no".
		String bpDataEnable = GlucoseUtilities.getUsersBpEnable(this.getApplicationContext());
		if (bpDataEnable != null)
		{
			if (bpDataEnable.equals("yes"))
			{
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), "yes", "bp");
				mBloodPressureToggleButton.setChecked(true);
			}
			else
			{
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), "no", "bp");
				mBloodPressureToggleButton.setChecked(false);
			}
		}
		else
		{
			mBloodPressureToggleButton.setChecked(false);
		}

		mBloodPressureToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					Log.d("Sim", "Setting the bp enable to true");
					ADSharedPreferences.putString(ADSharedPreferences.SET_BLOOD_PRESSURE, "yes");
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "yes", "bp");
					mBloodPressureToggleButton.setChecked(true);
				}
				else
				{
					ADSharedPreferences.putString(ADSharedPreferences.SET_BLOOD_PRESSURE, "no");
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "no", "bp");
					mBloodPressureToggleButton.setChecked(false);
				}
			}
		});

		// Weight Scale Switch
		mWeightScaleToggleButton = (Switch) findViewById(R.id.slide_btn_weight);
		// At startup the weight value is also written back to SET_WEIGHT_SCALE in its normalised
		// "yes"/"no" form; a null value leaves both stores untouched.
		String usersWsEnable = GlucoseUtilities.getUsersWsEnable(this.getApplicationContext());
		if (usersWsEnable != null)
		{
			if (usersWsEnable.equals("yes"))
			{
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), "yes", "ws");
				ADSharedPreferences.putString(ADSharedPreferences.SET_WEIGHT_SCALE, "yes");
				mWeightScaleToggleButton.setChecked(true);
			}
			else
			{
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), "no", "ws");
				ADSharedPreferences.putString(ADSharedPreferences.SET_WEIGHT_SCALE, "no");
				mWeightScaleToggleButton.setChecked(false);
			}
		}
		else
		{
			mWeightScaleToggleButton.setChecked(false);
		}
		mWeightScaleToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					ADSharedPreferences.putString(ADSharedPreferences.SET_WEIGHT_SCALE, "yes");
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "yes", "ws");
					mWeightScaleToggleButton.setChecked(true);
				}
				else
				{
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "no", "ws");
					ADSharedPreferences.putString(ADSharedPreferences.SET_WEIGHT_SCALE, "no");
					mWeightScaleToggleButton.setChecked(false);
				}
			}
		});

		// Temperature Switch
		mTemperatureToggleButton = (Switch) findViewById(R.id.slide_btn_th);
		// The temperature state is kept under the SET_PULSE_TH key; when the value is null, "no"
		// is still written there, but updateManualEntrySetting is not called.
		String usersThEnable = GlucoseUtilities.getUsersThEnable(this.getApplicationContext());
		if (usersThEnable != null)
		{
			if (usersThEnable.equals("yes"))
			{
				ADSharedPreferences.putString(ADSharedPreferences.SET_PULSE_TH, "yes");
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), "yes", "th");
				mTemperatureToggleButton.setChecked(true);
			}
			else
			{
				ADSharedPreferences.putString(ADSharedPreferences.SET_PULSE_TH, "no");
				GlucoseUtilities.updateManualEntrySetting(this.getApplicationContext(), "no", "th");
				mTemperatureToggleButton.setChecked(false);
			}
		}
		else
		{
			ADSharedPreferences.putString(ADSharedPreferences.SET_PULSE_TH, "no");
			mTemperatureToggleButton.setChecked(false);
		}

		mTemperatureToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					ADSharedPreferences.putString(ADSharedPreferences.SET_PULSE_TH, "yes");
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "yes", "th");
					mTemperatureToggleButton.setChecked(true);
				}
				else
				{
					ADSharedPreferences.putString(ADSharedPreferences.SET_PULSE_TH, "no");
					GlucoseUtilities.updateManualEntrySetting(SettingActivity.this.getApplicationContext(), "no", "th");
					mTemperatureToggleButton.setChecked(false);
				}
			}
		});

		// Auto Connect UC421
		mAutoConnectUC421ToggleButton = (Switch) findViewById(R.id.slide_btn_autoConnect);
		// The auto-connect flag lives as a boolean in the "ANDMEDICAL" preferences file rather
		// than as a "yes"/"no" string, and a missing key reads as false, so the switch starts off.
		final SharedPreferences sharedPreferences = getSharedPreferences("ANDMEDICAL", MODE_PRIVATE);
		Boolean settingUC421AutoConnect = sharedPreferences.getBoolean(ADSharedPreferences.SET_AUTOCONNECT_UC421, false);
		Log.d("UC421", "the value of auto connect setting:" + settingUC421AutoConnect);
		if (settingUC421AutoConnect != null)
		{
			if (settingUC421AutoConnect == true)
			{
				mAutoConnectUC421ToggleButton.setChecked(true);
			}
			else
			{
				mAutoConnectUC421ToggleButton.setChecked(false);
			}
		}
		else
		{
			mAutoConnectUC421ToggleButton.setChecked(false);
		}

		mAutoConnectUC421ToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
				{
					Log.d("UC421", "Auto Connect checked yes");
					// apply() updates this SharedPreferences instance in memory at once and writes
					// it to disk in the background.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(ADSharedPreferences.SET_AUTOCONNECT_UC421, true);
					editor.apply();
					mAutoConnectUC421ToggleButton.setChecked(true);
				}
				else
				{
					Log.d("UC421", "Auto Connect checked no");
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putBoolean(ADSharedPreferences.SET_AUTOCONNECT_UC421, false);
					editor.apply();
					mAutoConnectUC421ToggleButton.setChecked(false);
				}
			}

		});
		mDashBoardSettingImageButton = (ImageButton) findViewById(R.id.ibDashBoard_setting);
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		// The three visibility flags and the last name are read with an empty default and go
		// straight into SlideMenu.init, together with this activity, the value 333 as given and
		// the login name in both user slots.
		String userVisiblitySetting = ADSharedPreferences.getString("addnewuservisiblity", "");
		String mangeUserVisibility = ADSharedPreferences.getString("manageuservisibility", "");
		String fromManageVisibility = ADSharedPreferences.getString("frommanagevisibility", "");
		String userLastname = ADSharedPreferences.getString("login_lastname", "");
		mSlideMenu.init(SettingActivity.this, SettingActivity.this, 333, mUserName, mUserType, userVisiblitySetting, mangeUserVisibility, fromManageVisibility, userLastname);
		mSlideMenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_small));
		// A tap on the menu view itself opens the slide menu.
		mSlideMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mSlideMenu.show();
			}
		});
		mDashBoardSettingImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoDashBoardActivity(false);
			}
		});
	}

	/**
	 * The boolean argument is not read, so both callers start DashboardActivity the same way; this
	 * activity is not finished and stays on the back stack.
	 */
	private void gotoDashBoardActivity(boolean onActivityResult)
	{
		Intent intent = new Intent(this, DashboardActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Back toggles the slide menu instead of calling super, so it never closes this screen; if the
	 * menu is null, back does nothing.
	 */
	public void onBackPressed()
	{
		if (mSlideMenu != null)
		{
			if (mSlideMenu.isShown() == false)
			{
				mSlideMenu.show();
			}
			else
			{
				mSlideMenu.hide();
			}
		}

	}

	public SlideMenu getSlideMenu()
	{
		return mSlideMenu;
	}

	/**
	 * Only REQUEST_GLUCOSE_INPUT is handled: RESULT_OK opens the dashboard, and any other code,
	 * including a back-press cancel, unchecks the glucose switch, which fires its listener and
	 * stores "no".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_GLUCOSE_INPUT)
		{
			if (resultCode == RESULT_OK)
			{
				gotoDashBoardActivity(true);
			}
			else
			{
				turnGlucoseReadingOff();
			}
		}
	}

	/**
	 * If the switch was off, checking it fires the glucose listener, which stores "yes" and
	 * enables glucose manual entry.
	 */
	private void turnGlucoseReadingOn()
	{
		Log.d("SettingActivity", "Show Unit Select Dialog");
		mGlucoseToggleButton.setChecked(true);
	}

	private void turnGlucoseReadingOff()
	{
		mGlucoseToggleButton.setChecked(false);
	}

	/**
	 * Builds one localised display name per entry of GlucoseUtilities.GLUCOSE_UNIT, in that
	 * array's order, and hands the list to the picker.
	 */
	private void showSelectionGlucoseUnitDialog()
	{
		ArrayList<String> arrList = new ArrayList<String>();

		for (GlucoseUnit unit : GlucoseUtilities.GLUCOSE_UNIT)
		{
			arrList.add(getResources().getString(unit.getNameResource()));
		}
		createUnitSelectionView(arrList);
	}

	private void createUnitSelectionView(ArrayList<String> strList)
	{
		// The container is emptied before inflating, so opening the picker again replaces the old
		// popup instead of stacking a second one.
		final LinearLayout selectUnitLayout = (LinearLayout) findViewById(R.id.ll_glucose_unit_select);
		selectUnitLayout.removeAllViews();
		final View selectGlucoseUnitView = getLayoutInflater().inflate(R.layout.popup_unit_select, selectUnitLayout, false);

		selectUnitLayout.addView(selectGlucoseUnitView);

		// List entry i-1 fills the view whose id name is tv_unit_item_i; for example, two units
		// fill tv_unit_item_1 and tv_unit_item_2. A name that getIdentifier cannot resolve returns
		// 0, and that entry is skipped.
		for (int i = 1; i <= strList.size(); i++)
		{
			String viewIdName = "tv_unit_item_" + i;
			int viewId = this.getResources().getIdentifier(viewIdName, "id", getPackageName());
			if (viewId != 0)
			{
				TextView tv = (TextView) this.findViewById(viewId);
				tv.setText(strList.get(i - 1));
				tv.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						selectUnitLayout.setVisibility(View.GONE);
						// The visible, localised text is what gets saved as the glucose unit; the
						// input screen then opens for a result.
						String unit = ((TextView) v).getText().toString();
						if (unit != null)
						{
							GlucoseUtilities.updateSettingGlucoseUnit(SettingActivity.this.getApplicationContext(), unit);
							moveToInputGlucoseActivity();
						}
					}
				});
			}
		}
		// Cancel hides the picker and unchecks the glucose switch, so "no" is stored through its
		// listener.
		Button cancelBtn = (Button) selectGlucoseUnitView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				selectUnitLayout.setVisibility(View.GONE);
				turnGlucoseReadingOff();
			}
		});
		selectUnitLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The outcome arrives in onActivityResult under REQUEST_GLUCOSE_INPUT.
	 */
	protected void moveToInputGlucoseActivity()
	{
		Intent intent = new Intent(this, GlucoseMeterInputActivity.class);
		startActivityForResult(intent, REQUEST_GLUCOSE_INPUT);
	}
}
