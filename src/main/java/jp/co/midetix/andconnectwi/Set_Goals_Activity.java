/*
 * Lets the user view and change daily goals for steps, distance and weight. It reads the stored
 * goal for either the guest or the logged-in user and writes it back through DataBase. onCreate
 * chooses the data source by login name, takes the distance unit from the registered height unit
 * and the weight unit from shared preferences, converts any stored goal that was saved in the
 * other unit, and fills the three EditTexts. Text watchers then copy each edit into the mGoal*
 * strings, which are what checkValues and saveValues read. The dashboard button, the slide-menu
 * click and the back key each validate first and save only on success; a failure shows a range
 * dialog instead.
 */
package jp.co.midetix.andconnectwi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import java.text.DecimalFormat;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Goal_value_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

/**
 * @class Set_Goals_Activity
 * <p/>
 * Displays the stored goal values for steps, distance and weight and lets the user change them. Values are updated or inserted in DataBase.
 */
public class Set_Goals_Activity extends ADBaseActivity {

    //UI Elements
    private LinearLayout mStepsLayout;
    private LinearLayout mDistanceLayout;
    private LinearLayout mWeightLayout;
    private TextView mDistanceTextView;
    private TextView mWeightTextView;
    private ImageButton mDashBoardSettingImageButton;
    private TextView mHeaderTextView;
    private SlideMenu mSlideMenu;

    // Child LinearLayout Used For Accordion
    private LinearLayout mStepsChildLayout;
    private LinearLayout mDistanceChildLayout;
    private LinearLayout mWeightChildLayout;

    // Distance Max,Min values
    private static final double DISTANCE_MIN_VALUE_MILE = 0.1;
    /**
     * Distance bounds are inclusive. checkValues uses the mile pair when the registered height
     * unit matches height_unit_us and the km pair otherwise, so 0.1 passes in miles but fails in
     * km.
     */
    private static final double DISTANCE_MAX_VALUE_MILE = 621;
    private static final double DISTANCE_MIN_VALUE_KM = 1;
    private static final double DISTANCE_MAX_VALUE_KM = 1000;

    // Step Count Max,Min values
    private static final int STEP_MIN_VALUE = 500;
    /**
     * Inclusive bounds for the step goal. For example, 499 and 100000 are rejected and 500 and
     * 99999 are accepted.
     */
    private static final int STEP_MAX_VALUE = 99999;

    //Weight Max,Min values
    private static final double WEIGHT_MIN_VALUE_KG = 1;
    /**
     * The kg pair applies whenever the app weight unit is not "lbs", and the lb pair only when it
     * is "lbs". Both pairs are inclusive.
     */
    private static final double WEIGHT_MAX_VALUE_KG = 999;
    private static final double WEIGHT_MIN_VALUE_LB = 2.205;
    private static final double WEIGHT_MAX_VALUE_LB = 2202.38;

    // Error Validation Code
    private static final int CHECK_RESULT_SUCCESS = 100;
    /**
     * These result codes are only compared for equality by the three callers of checkValues. Their
     * numeric values carry no meaning beyond telling the results apart.
     */
    private static final int CHECK_RESULT_ERROR_STEPS = 200;
    private static final int CHECK_RESULT_ERROR_DISTANCE = 300;
    private static final int CHECK_RESULT_ERROR_WEIGHT = 400;

    //Goal value Edit-texts
    private EditText mStepsValueEditText;
    private EditText mDistanceValueEditText;
    private EditText mWeightValueEditText;

    //Database from Current user data
    private DataBase mDataBase;

    //Goal Steps ,Distance and weight Entered By user
    private String mGoalSteps = "";
    /**
     * These strings hold the current text of each field as typed, or the stored or converted value
     * before the first edit. They start as "" so that checkValues reports an error, rather than
     * parsing, when no goal exists.
     */
    private String mGoalDistance = "";
    /**
     * The unit the stored distance goal was saved in. onCreate compares it with
     * mRegisterHeightScaleUnit to decide whether the stored value needs converting.
     */
    private String mGoalHeightScaleUnit = "";
    private String mGoalWeight = "";
    private String mGoalWeightScaleUnit = "";
    /**
     * The "us" default is always replaced in onCreate, because both the guest branch and the user
     * branch assign a registration bean before this field is set.
     */
    private String mRegisterHeightScaleUnit = "us";

    /**
     * A value of "Guest" (any case) routes every read and write to the guest methods of DataBase.
     * Any other value is used as the key for per-user goals.
     */
    private String mLoginUserName;

    /**
     * Read from preferences in onCreate. "kg" and "lbs" drive the label, the conversion, the
     * validation range, the save format and the error message.
     */
    private String mAppWeightScaleUnit = "";

    //Decimal formats for entered values
    private final DecimalFormat mStepsFormat = new DecimalFormat("0");
    /**
     * DecimalFormat rounds half-even by default, so "0.#" turns 6.25 into "6.2" and 6.26 into
     * "6.3". Pounds keep up to three decimals, and the kg and distance formats keep one.
     */
    private final DecimalFormat mWeightLbsFormat = new DecimalFormat("0.###");
    private final DecimalFormat mWeightKgFormat = new DecimalFormat("0.#");
    private final DecimalFormat mDistanceKmFormat = new DecimalFormat("0.#");
    private final DecimalFormat mDistanceMileFormat = new DecimalFormat("0.#");

    /**
     * Tapping a field empties it. The text watchers then set the matching mGoal* string to "", so
     * validation fails until a new value is typed.
     */
    private View.OnClickListener mOnClearEditTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.et_steps_value:
                    mStepsValueEditText.getText().clear();
                    break;
                case R.id.et_distance_value:
                    mDistanceValueEditText.getText().clear();
                    break;
                case R.id.et_weight_value:
                    mWeightValueEditText.getText().clear();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because Android rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.set_goals_settings);
        mStepsLayout = (LinearLayout) findViewById(R.id.ll_steps);
        mDistanceLayout = (LinearLayout) findViewById(R.id.ll_distance);
        mWeightLayout = (LinearLayout) findViewById(R.id.ll_weight);
        mDistanceTextView = (TextView) findViewById(R.id.tv_distance);
        mWeightTextView = (TextView) findViewById(R.id.tv_weight);
        mDashBoardSettingImageButton = (ImageButton) findViewById(R.id.ibDashBoard_setting);
        mHeaderTextView = (TextView) findViewById(R.id.header);
        mHeaderTextView.setText(R.string.set_goals);
        mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);

        mStepsChildLayout = (LinearLayout) findViewById(R.id.ll_steps_child);
        mDistanceChildLayout = (LinearLayout) findViewById(R.id.ll_distance_child);
        mWeightChildLayout = (LinearLayout) findViewById(R.id.ll_weight_child);

        // An empty name (no login stored) is not "Guest", so it takes the per-user branch with an
        // empty name.
        mLoginUserName = ADSharedPreferences.getString("login_username", "");

        Goal_value_infobean goal_value_infobean;
        RegistrationInfoBean registrationInfoBean;
        // Guest goals and guest profile come from DataBase(this). A named user gets a DataBase
        // bound to that name, and the profile is looked up by the stored login email instead.
        if (mLoginUserName.equalsIgnoreCase("Guest")) {
            mDataBase = new DataBase(this);
            goal_value_infobean = mDataBase.getGuestGoalValues();
            registrationInfoBean = mDataBase.getGuestInfo();
        } else {
            mDataBase = new DataBase(this, mLoginUserName);
            goal_value_infobean = mDataBase.getgoalvaluedetails(mLoginUserName);
            registrationInfoBean = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
        }

        // This registered height unit, not a separate distance setting, decides whether distance
        // goals are in miles or km; a profile without one (the guest's) counts as metric.
        mRegisterHeightScaleUnit = registrationInfoBean.getUserHeightUnit() != null
                ? registrationInfoBean.getUserHeightUnit() : getString(R.string.height_unit_metric);

        //Get the weight scale unit for current app
        mAppWeightScaleUnit = ADSharedPreferences.getString("Weight_scale_unit",
                ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);

        // Only an exact "kg" (any case) shows the kilogram label. Any other stored unit is
        // labelled as pounds.
        if (mAppWeightScaleUnit.equalsIgnoreCase("kg")) {
            mWeightTextView.setText(R.string.text_unit_kilogram);
        } else {
            mWeightTextView.setText(R.string.text_unit_pounds);
        }

        // The same height_unit_us comparison is repeated in checkValues, saveValues and the error
        // dialogs. That keeps the label, the range and the save format in the same unit.
        if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {

            mDistanceTextView.setText(R.string.text_unit_miles_per_day);
        } else {
            mDistanceTextView.setText(R.string.text_unit_kilometer_per_day);
        }

        mStepsValueEditText = (EditText) findViewById(R.id.et_steps_value);
        mDistanceValueEditText = (EditText) findViewById(R.id.et_distance_value);
        mWeightValueEditText = (EditText) findViewById(R.id.et_weight_value);

        // Each field shares the one clearing listener, which tells them apart by view id.
        mStepsValueEditText.setOnClickListener(mOnClearEditTextListener);
        mDistanceValueEditText.setOnClickListener(mOnClearEditTextListener);
        mWeightValueEditText.setOnClickListener(mOnClearEditTextListener);

        // When no goal is stored, the fields stay empty and the mGoal* strings stay "". Any
        // attempt to leave the screen then fails validation with the steps error.
        if (goal_value_infobean != null) {

            mGoalSteps = goal_value_infobean.getGoalSteps();
            mGoalDistance = goal_value_infobean.getGoalDistance();
            mGoalWeight = goal_value_infobean.getGoalWeight();
            mGoalHeightScaleUnit = goal_value_infobean.getGoalHeightScaleUnit();

            //Weight unit user choosed (lbs/kg)
            mGoalWeightScaleUnit = goal_value_infobean.getGoalWeightScaleUnit();

            // A goal saved without a weight unit is treated as already being in the app's current
            // unit, so it is shown unconverted.
            if (mGoalWeightScaleUnit == null || mGoalWeightScaleUnit.isEmpty()){
                mGoalWeightScaleUnit = mAppWeightScaleUnit;
            }

            //Check the Entered goal Steps
            if (mGoalSteps != null && !mGoalSteps.isEmpty()) {
                // The stored step string is parsed and reformatted with "0", so the field shows a
                // plain integer with no grouping.
                int steps = Integer.valueOf(mGoalSteps);
                mStepsValueEditText.setText(mStepsFormat.format(steps));
            }

            //Check the Entered goal Miles and  Kilometers
            if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
                // The stored distance is converted only when its saved unit differs from the
                // current one. Otherwise the stored number is shown as it is.
                if (mGoalHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_metric))) {
                    //Convert km to miles
                    if (mGoalDistance != null && !mGoalDistance.isEmpty()) {
                        // For example, a stored 10 km becomes 6.21371 miles. The field shows
                        // "6.2".
                        double miles = Double.valueOf(mGoalDistance) * 0.621371;
                        // The full-precision converted value is kept in mGoalDistance, not the
                        // rounded text. Until the user edits the field, validation and saving use
                        // 6.21371.
                        mGoalDistance = String.valueOf(miles);
                        mDistanceValueEditText.setText(mDistanceMileFormat.format(miles));
                    }
                } else {
                    if (mGoalDistance != null && !mGoalDistance.isEmpty()) {
                        // Same unit, so there is no conversion. mGoalDistance keeps the stored
                        // string for validation.
                        double miles = Double.valueOf(mGoalDistance);
                        mDistanceValueEditText.setText(mDistanceMileFormat.format(miles));
                    }
                }
            } else if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_metric))) {
                // A registered height unit that matches neither height_unit_us nor
                // height_unit_metric skips both branches, which leaves the distance field empty.
                if (mGoalHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
                    //Convert Miles to km
                    if (mGoalDistance != null && !mGoalDistance.isEmpty()) {
                        // For example, a stored 5 miles becomes 5 / 0.621371 ≈ 8.04672 km, which
                        // the field shows as "8".
                        double km = Double.valueOf(mGoalDistance) / 0.621371;
                        mGoalDistance = String.valueOf(km);
                        mDistanceValueEditText.setText(mDistanceKmFormat.format(km));
                    }
                } else {
                    if (mGoalDistance != null && !mGoalDistance.isEmpty()) {
                        double km = Double.valueOf(mGoalDistance);
                        mDistanceValueEditText.setText(mDistanceKmFormat.format(km));
                    }
                }
            }

            //Check For Weight Conversion
            if (mAppWeightScaleUnit.equalsIgnoreCase("lbs")) {
                if (mGoalWeightScaleUnit.equalsIgnoreCase("kg")) {
                    if (mGoalWeight != null && !mGoalWeight.isEmpty()) {
                        //Convert Kg to Lbs
                        double lbs = Double.valueOf(mGoalWeight) * 2.20462;
                        // For example, a stored 70 kg becomes 70 × 2.20462 = 154.3234 lbs, shown
                        // as "154.323". The unrounded value is kept for saving.
                        mGoalWeight = String.valueOf(lbs);
                        mWeightValueEditText.setText(mWeightLbsFormat.format(lbs));
                    }
                } else {
                    if (mGoalWeight != null && !mGoalWeight.isEmpty()) {
                        double lbs = Double.valueOf(mGoalWeight);
                        mWeightValueEditText.setText(mWeightLbsFormat.format(lbs));
                    }
                }
            } else if (mAppWeightScaleUnit.equalsIgnoreCase("kg")) {
                // If the app unit is neither "lbs" nor "kg", neither branch runs and the weight
                // field stays empty.
                if (mGoalWeightScaleUnit.equalsIgnoreCase("lbs")) {
                    if (mGoalWeight != null && !mGoalWeight.isEmpty()) {
                        //Convert lbs to kg
                        double kg = Double.valueOf(mGoalWeight) / 2.20462;
                        // For example, a stored 154 lbs becomes 154 / 2.20462 ≈ 69.853 kg, shown
                        // as "69.9".
                        mGoalWeight = String.valueOf(kg);
                        mWeightValueEditText.setText(mWeightKgFormat.format(kg));
                    }
                } else {
                    if (mGoalWeight != null && !mGoalWeight.isEmpty()) {
                        double kg = Double.valueOf(mGoalWeight);
                        mWeightValueEditText.setText(mWeightKgFormat.format(kg));
                    }
                }
            }
        }

        // Retrieve Entered Step Count Goal Value
        mStepsValueEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // These watchers are attached only after the fields were filled above, so the
                // initial setText calls do not overwrite the full-precision converted values with
                // the rounded text. After that, each keystroke or clear replaces mGoalSteps with
                // the whole field text.
                mGoalSteps = s.toString();
            }
        });

        // The focus listener is a field declared below onCreate. Field initialisers run during
        // construction, so it is already set when onCreate uses it here.
        mStepsValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);

        // Retrieve Entered Distance count Goal Value
        mDistanceValueEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mGoalDistance = s.toString();
            }
        });
        mDistanceValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);

        // Retrieve Entered Weight Goal Value
        mWeightValueEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                mGoalWeight = s.toString();
            }
        });
        mWeightValueEditText.setOnFocusChangeListener(mOnFocusChangeListener);

        mDashBoardSettingImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent mDashBoardSettingIntent;
                // Leaving for the dashboard is only allowed once all three goals are in range. On
                // success the goal is saved before the new activity starts.
                int check_result = checkValues();

                if (check_result == CHECK_RESULT_SUCCESS) {
                    saveValues();
                    mDashBoardSettingIntent = new Intent(Set_Goals_Activity.this, DashboardActivity.class);
                    startActivity(mDashBoardSettingIntent);
                } else if (check_result == CHECK_RESULT_ERROR_STEPS) {
                    inFo(getString(R.string.info_steps_input_range), getString(R.string.text_title_steps));
                } else if (check_result == CHECK_RESULT_ERROR_DISTANCE) {
                    // The distance message uses the same unit test as validation, so the range
                    // shown matches the range that was checked.
                    if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
                        inFo(getString(R.string.info_distance_input_range_mile), getString(R.string.text_title_distance));
                    } else {
                        inFo(getString(R.string.info_distance_input_range_km), getString(R.string.text_title_distance));
                    }
                } else if (check_result == CHECK_RESULT_ERROR_WEIGHT) {
                    if (mAppWeightScaleUnit.equalsIgnoreCase("lbs")) {
                        inFo(getString(R.string.info_weight_input_range_lb), getString(R.string.text_title_weight));
                    } else {
                        inFo(getString(R.string.info_weight_input_range_kg), getString(R.string.text_title_weight));
                    }
                }
            }
        });

        /*
        Below OnClickListener are for accordion
         */
        mStepsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When another section is open, it is closed and this one opened. Otherwise this
                // section toggles. In every case at most one of the three fields stays focusable,
                // and closing the open section leaves none focusable.
                if (mDistanceChildLayout.getVisibility() == View.VISIBLE || mWeightChildLayout.getVisibility() == View.VISIBLE) {
                    mDistanceChildLayout.setVisibility(View.GONE);
                    mWeightChildLayout.setVisibility(View.GONE);
                    mStepsChildLayout.setVisibility(View.VISIBLE);
                    mStepsValueEditText.setFocusable(true);
                    mStepsValueEditText.setFocusableInTouchMode(true);
                    mDistanceValueEditText.setFocusable(false);
                    mDistanceValueEditText.setFocusableInTouchMode(false);
                    mWeightValueEditText.setFocusable(false);
                    mWeightValueEditText.setFocusableInTouchMode(false);
                } else {
                    if (mStepsChildLayout.getVisibility() == View.GONE) {
                        mStepsChildLayout.setVisibility(View.VISIBLE);
                        mStepsValueEditText.setFocusable(true);
                        mStepsValueEditText.setFocusableInTouchMode(true);
                        mDistanceValueEditText.setFocusable(false);
                        mDistanceValueEditText.setFocusableInTouchMode(false);
                        mWeightValueEditText.setFocusable(false);
                        mWeightValueEditText.setFocusableInTouchMode(false);
                    } else {
                        // Closing this section makes all three fields unfocusable, so none of them
                        // can take input while every section is collapsed.
                        mStepsChildLayout.setVisibility(View.GONE);
                        mStepsValueEditText.setFocusable(false);
                        mStepsValueEditText.setFocusableInTouchMode(false);
                        mDistanceValueEditText.setFocusable(false);
                        mDistanceValueEditText.setFocusableInTouchMode(false);
                        mWeightValueEditText.setFocusable(false);
                        mWeightValueEditText.setFocusableInTouchMode(false);
                    }
                }
            }
        });
        mDistanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same accordion rules as the steps header, with distance as the
                // only field that can become focusable.
                if (mStepsChildLayout.getVisibility() == View.VISIBLE || mWeightChildLayout.getVisibility() == View.VISIBLE) {
                    mStepsChildLayout.setVisibility(View.GONE);
                    mWeightChildLayout.setVisibility(View.GONE);
                    mDistanceChildLayout.setVisibility(View.VISIBLE);
                    mStepsValueEditText.setFocusable(false);
                    mStepsValueEditText.setFocusableInTouchMode(false);
                    mDistanceValueEditText.setFocusable(true);
                    mDistanceValueEditText.setFocusableInTouchMode(true);
                    mWeightValueEditText.setFocusable(false);
                    mWeightValueEditText.setFocusableInTouchMode(false);
                } else {
                    if (mDistanceChildLayout.getVisibility() == View.GONE) {
                        mDistanceChildLayout.setVisibility(View.VISIBLE);
                        mStepsValueEditText.setFocusable(false);
                        mStepsValueEditText.setFocusableInTouchMode(false);
                        mDistanceValueEditText.setFocusable(true);
                        mDistanceValueEditText.setFocusableInTouchMode(true);
                        mWeightValueEditText.setFocusable(false);
                        mWeightValueEditText.setFocusableInTouchMode(false);
                    } else {
                        mDistanceChildLayout.setVisibility(View.GONE);
                        mStepsValueEditText.setFocusable(false);
                        mStepsValueEditText.setFocusableInTouchMode(false);
                        mDistanceValueEditText.setFocusable(false);
                        mDistanceValueEditText.setFocusableInTouchMode(false);
                        mWeightValueEditText.setFocusable(false);
                        mWeightValueEditText.setFocusableInTouchMode(false);
                    }
                }
            }
        });
        mWeightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This follows the same accordion rules as the steps header, with weight as the
                // only field that can become focusable.
                if (mDistanceChildLayout.getVisibility() == View.VISIBLE || mStepsChildLayout.getVisibility() == View.VISIBLE) {
                    mDistanceChildLayout.setVisibility(View.GONE);
                    mStepsChildLayout.setVisibility(View.GONE);
                    mWeightChildLayout.setVisibility(View.VISIBLE);
                    mStepsValueEditText.setFocusable(false);
                    mStepsValueEditText.setFocusableInTouchMode(false);
                    mDistanceValueEditText.setFocusable(false);
                    mDistanceValueEditText.setFocusableInTouchMode(false);
                    mWeightValueEditText.setFocusable(true);
                    mWeightValueEditText.setFocusableInTouchMode(true);
                } else {
                    if (mWeightChildLayout.getVisibility() == View.GONE) {
                        mWeightChildLayout.setVisibility(View.VISIBLE);
                        mStepsValueEditText.setFocusable(false);
                        mStepsValueEditText.setFocusableInTouchMode(false);
                        mDistanceValueEditText.setFocusable(false);
                        mDistanceValueEditText.setFocusableInTouchMode(false);
                        mWeightValueEditText.setFocusable(true);
                        mWeightValueEditText.setFocusableInTouchMode(true);
                    } else {
                        mWeightChildLayout.setVisibility(View.GONE);
                        mStepsValueEditText.setFocusable(false);
                        mStepsValueEditText.setFocusableInTouchMode(false);
                        mDistanceValueEditText.setFocusable(false);
                        mDistanceValueEditText.setFocusableInTouchMode(false);
                        mWeightValueEditText.setFocusable(false);
                        mWeightValueEditText.setFocusableInTouchMode(false);
                    }
                }
            }
        });

        // These preference strings are passed straight to SlideMenu.init; this class does not
        // interpret them.
        String mAddNewUserVisi = ADSharedPreferences.getString("addnewuservisiblity", "");
        String mManageUserVisi = ADSharedPreferences.getString("manageuservisibility", "");
        String mManageShowSideMenuVisi = ADSharedPreferences.getString("frommanagevisibility", "");
        String mLastName = ADSharedPreferences.getString("login_lastname", "");

        // The login name is passed in two argument positions, along with the stored last name and
        // the three visibility strings read above.
        mSlideMenu.init(this, this, 333, mLoginUserName, mLoginUserName, mAddNewUserVisi, mManageUserVisi, mManageShowSideMenuVisi, mLastName);

        mSlideMenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_small));

        // Opening the menu is also gated by validation, so the goal is saved before the menu is
        // shown and never while a value is out of range.
        mSlideMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Check Entered Data input is correct or not
                int check_result = checkValues();

                if (check_result == CHECK_RESULT_SUCCESS) {
                    saveValues();
                    mSlideMenu.show();
                } else if (check_result == CHECK_RESULT_ERROR_STEPS) {
                    inFo(getString(R.string.info_steps_input_range), getString(R.string.text_title_steps));
                } else if (check_result == CHECK_RESULT_ERROR_DISTANCE) {
                    if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
                        inFo(getString(R.string.info_distance_input_range_mile), getString(R.string.text_title_distance));
                    } else {
                        inFo(getString(R.string.info_distance_input_range_km), getString(R.string.text_title_distance));
                    }
                } else if (check_result == CHECK_RESULT_ERROR_WEIGHT) {
                    if (mAppWeightScaleUnit.equalsIgnoreCase("lbs")) {
                        inFo(getString(R.string.info_weight_input_range_lb), getString(R.string.text_title_weight));
                    } else {
                        inFo(getString(R.string.info_weight_input_range_kg), getString(R.string.text_title_weight));
                    }
                }
            }
        });
    }

    /**
     * OnFocusChangeListener that hides the soft keyboard when an EditText loses focus.
     */
    private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The keyboard is hidden only when a field loses focus. Gaining focus does nothing
            // here.
            if (!hasFocus) {
                //close soft keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    };

    /**
     * super.onBackPressed is never called, so Back never finishes this screen directly. A valid
     * goal is saved and the slide menu is toggled. An invalid one only shows the range dialog.
     */
    @Override
    public void onBackPressed() {
        // Check Entered Data input is correct or not
        int check_result = checkValues();

        if (check_result == CHECK_RESULT_SUCCESS) {
            saveValues();
            // The menu is shown if hidden and hidden if shown, so repeated Back presses alternate
            // while the values stay valid.
            if (mSlideMenu != null) {
                if (!mSlideMenu.isShown()) {
                    mSlideMenu.show();
                } else {
                    mSlideMenu.hide();
                }
            }
        } else if (check_result == CHECK_RESULT_ERROR_STEPS) {
            inFo(getString(R.string.info_steps_input_range), getString(R.string.text_title_steps));
        } else if (check_result == CHECK_RESULT_ERROR_DISTANCE) {
            if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
                inFo(getString(R.string.info_distance_input_range_mile), getString(R.string.text_title_distance));
            } else {
                inFo(getString(R.string.info_distance_input_range_km), getString(R.string.text_title_distance));
            }
        } else if (check_result == CHECK_RESULT_ERROR_WEIGHT) {
            if (mAppWeightScaleUnit.equalsIgnoreCase("lbs")) {
                inFo(getString(R.string.info_weight_input_range_lb), getString(R.string.text_title_weight));
            } else {
                inFo(getString(R.string.info_weight_input_range_kg), getString(R.string.text_title_weight));
            }
        }
    }

    /**
     * save Goal Steps Distance and Weight user Entered Values to database
     */
    private void saveValues() {

        // A fresh bean is built from the mGoal* strings. Because checkValues has passed before
        // every call here, each string is non-empty, is not ".", and is in range.
        Goal_value_infobean goal_value_infobean = new Goal_value_infobean();

        // The current units are stored with the values. On the next visit onCreate can then tell
        // whether a later unit change requires conversion.
        goal_value_infobean.setGoalHeightScaleUnit(mRegisterHeightScaleUnit);
        goal_value_infobean.setGoalWeightScaleUnit(mAppWeightScaleUnit);

        // Parsing and reformatting normalises the text, so for example "0700" is stored as "700".
        int steps = Integer.valueOf(mGoalSteps);
        goal_value_infobean.setGoalSteps(mStepsFormat.format(steps));

        double distance = Double.valueOf(mGoalDistance);

        if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
            // The stored distance is rounded to one decimal in either unit. For example, a kept
            // 6.21371 is saved as "6.2", so a reconverted goal loses precision once saved.
            goal_value_infobean.setGoalDistance(mDistanceMileFormat.format(distance));
        } else {
            goal_value_infobean.setGoalDistance(mDistanceKmFormat.format(distance));
        }

        double WeightUnit = Double.valueOf(mGoalWeight);

        if (mAppWeightScaleUnit.equalsIgnoreCase("lbs")) {
            // The weight is saved with up to three decimals in lbs and one in kg. For example,
            // 154.3234 is saved as "154.323".
            goal_value_infobean.setGoalWeight(mWeightLbsFormat.format(WeightUnit));
        } else {
            goal_value_infobean.setGoalWeight(mWeightKgFormat.format(WeightUnit));
        }

         /*
          * Entry the GoalValues as per UserName
		  */
        if (mLoginUserName.equalsIgnoreCase("Guest")) {
            // Guest goals and per-user goals go to separate DataBase methods, matching the read
            // branches in onCreate.
            mDataBase.entryGuestGoalValues(goal_value_infobean);
        } else {
            mDataBase.entryGoalValues(goal_value_infobean, mLoginUserName);
        }
    }

    /**
     * Check goal values are within range
     *
     * @return Status check as Int's
     */
    private int checkValues() {

        // Check Entered Step Count Value
        if (mGoalSteps.isEmpty() || Integer.parseInt(mGoalSteps) < STEP_MIN_VALUE || Integer.parseInt(mGoalSteps) > STEP_MAX_VALUE) {
            // Steps are checked first, then distance, then weight, and only the first failure is
            // reported. Empty steps return before any parsing.
            return CHECK_RESULT_ERROR_STEPS;
        }

        // Check Entered Distance Value
        if (mGoalDistance.isEmpty() || mGoalDistance.equals(".")) {
            // A lone "." is rejected here because Double.parseDouble would throw on it.
            return CHECK_RESULT_ERROR_DISTANCE;
        }

        if (mRegisterHeightScaleUnit.equalsIgnoreCase(getResources().getString(R.string.height_unit_us))) {
            // For example, in miles "0.05" fails the minimum and "621.5" fails the maximum, while
            // "621" passes.
            if (Double.parseDouble(mGoalDistance) < DISTANCE_MIN_VALUE_MILE || Double.parseDouble(mGoalDistance) > DISTANCE_MAX_VALUE_MILE) {
                return CHECK_RESULT_ERROR_DISTANCE;
            }
        } else {
            if (Double.parseDouble(mGoalDistance) < DISTANCE_MIN_VALUE_KM || Double.parseDouble(mGoalDistance) > DISTANCE_MAX_VALUE_KM) {
                return CHECK_RESULT_ERROR_DISTANCE;
            }
        }

        // Empty weight and a lone "." are rejected before any parsing, in the same way as
        // distance.
        if (mGoalWeight.isEmpty() || mGoalWeight.equals(".")) {
            return CHECK_RESULT_ERROR_WEIGHT;
        }

        if (mAppWeightScaleUnit.equalsIgnoreCase("lbs")) {
            // For example, in lbs "2.2" fails and "2.205" passes. In kg, "0.5" fails and "1"
            // passes.
            if (Double.parseDouble(mGoalWeight) < WEIGHT_MIN_VALUE_LB || Double.parseDouble(mGoalWeight) > WEIGHT_MAX_VALUE_LB) {
                return CHECK_RESULT_ERROR_WEIGHT;
            }
        } else {
            if (Double.parseDouble(mGoalWeight) < WEIGHT_MIN_VALUE_KG || Double.parseDouble(mGoalWeight) > WEIGHT_MAX_VALUE_KG) {
                return CHECK_RESULT_ERROR_WEIGHT;
            }
        }

        // Success is returned only when all three checks pass.
        return CHECK_RESULT_SUCCESS;
    }

    /**
     * Used to show warning messages as Alert Dialog
     *
     * @param message dialog message
     * @param title   dialog title
     */
    private void inFo(String message, String title) {

        // The builder is marked cancelable twice to the same effect, so Back or the OK button
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(true);
        builder.setTitle(title);
        builder.setIcon(R.drawable.app_icon);
        builder.setCancelable(true);
        // This later setIcon(null) replaces the app icon set just before, so the dialog shows no
        // icon.
        builder.setIcon(null);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing only closes the dialog. The user stays on the screen with the
                        // invalid value still in place.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public SlideMenu getSlideMenu() {
        // Returns the menu found in onCreate; it stays null until onCreate has run.
        return mSlideMenu;
    }
}
