/*
 * Shows one body-composition reading on a dashboard card: weight, BMI, body-fat percentage, the
 * measurement date, and a title carrying a two-digit user number read from the database. init
 * binds each value and unit text view inside its own sub-layout. setData fills these views from a
 * Lifetrack_infobean and swaps out-of-range numbers for error text. setDataNull calls init itself
 * and then blanks the values, keeping only the unit labels.
 */
package jp.co.midetix.andconnectwi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.midetix.andconnectwi.MeasuDataManager;
import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.base.ADDisplayDataLinearLayout;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;

import org.apache.commons.lang3.StringUtils;

public class BcaDisplayDataLayout extends ADDisplayDataLinearLayout {

	private Context mContext;
	/**
	 * Fallback weight used when the bean has no weight text; it is above the 327.0 cut-off in
	 * setData, so the card shows "Err".
	 */
	private float WEIGHT_ERR_VALUE = 327.675f;

	public BcaDisplayDataLayout(Context context) {
		super(context);
		this.mContext = context;
	}

	public BcaDisplayDataLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public BcaDisplayDataLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	private TextView txt_weightScale_Date;
	private TextView weight_scale_value;
	private TextView weight_unit;

	private TextView bfatper_value;
	private TextView bfatper_unit;

	private TextView bmi;
	private TextView bmi_unit;

	private TextView bcaTitle;

	@Override
	protected void init() {
		super.init();
		//weight text view
		txt_weightScale_Date = (TextView) findViewById(R.id.text_date);
		LinearLayout weight_ll = (LinearLayout) findViewById(R.id.value_layout_weight);
		// Each sub-layout reuses the same child ids, so lookups go through the parent LinearLayout
		// to get the right value and unit pair.
		weight_scale_value = (TextView) weight_ll.findViewById(R.id.disp_data_ws_value_textview);
		weight_unit = (TextView) weight_ll.findViewById(R.id.disp_data_ws_unit_textview);
		//BMI text view
		LinearLayout layout_ll = (LinearLayout) findViewById(R.id.value_layout_bmi);
		bmi = (TextView) layout_ll.findViewById(R.id.disp_data_ws_value_textview);
		bmi_unit = (TextView) layout_ll.findViewById(R.id.disp_data_ws_unit_textview);
		bmi_unit.setText("BMI");
		LinearLayout layout_ll1 = (LinearLayout) findViewById(R.id.value_layout_bfper);
		bfatper_value = (TextView) layout_ll1.findViewById(R.id.disp_data_ws_value_textview);
		bfatper_unit = (TextView) layout_ll1.findViewById(R.id.disp_data_ws_unit_textview);
		bfatper_unit.setText("%");

	}

	@Override
	public void setData(Lifetrack_infobean value) {
		Log.d("UC421", "BCA set data");
		super.setData(value);

		AndMedical_App_Global appGlobal = (AndMedical_App_Global) getContext().getApplicationContext();
		
		final String weight = value.getWeight();
		String weightUnit = value.getWeightUnit();
		String bmiString = value.getBmi();
		String body_fat_percentage = value.getBody_fat_percentage();

		final DataBase dbObj;
		// "Guest" opens the default database; any other login name opens a database tied to that
		// name.
		String userName = ADSharedPreferences.getString("login_username", "");
		if (userName.equalsIgnoreCase("Guest")) {
			dbObj = new DataBase(mContext);
		} else {
			dbObj = new DataBase(mContext, userName);
		}

		String emailAddr = ADSharedPreferences.getString("login_username", "");
		if (!emailAddr.equalsIgnoreCase("Guest")) {
			// Guests load account details under a fixed address; logged-in users use the stored
			// login email.
			dbObj.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
		} else {
			dbObj.getUserDetailAccount("guest@gmail.com");
		}

		// The unit preference overrides the bean's own weight unit. If the preference is neither
		// "lbs" nor "kg", the bean's unit is kept.
		String unit = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);

		float userWeight = 0.0f;
		
		// StringUtils.isEmpty is true for both null and "", so either case takes the error
		// fallback.
		if (!StringUtils.isEmpty(weight))
			userWeight = Float.valueOf(weight);
		else
			userWeight = WEIGHT_ERR_VALUE;

		if (unit.equalsIgnoreCase("lbs")) {
			weightUnit = "lbs";
		} else if (unit.equalsIgnoreCase("kg")) {
			weightUnit = "kg";
		}

		//WS
		if (userWeight < 327.0f) {
			weight_scale_value.setText(String.format("%.2f", userWeight));
		} else {
			weight_scale_value.setText("Err");
		}
		// Date and time are joined with "T" before formatting. Any exception here leaves the
		// previous date text in place.
		try {
			String Date = value.getDate();
			String Time = value.getTime();
			String concatDate = Date + "T" + Time;
			txt_weightScale_Date.setText(ANDMedicalUtilities.FormatDashboardDispDate(mContext, concatDate));
		} catch (Exception e) {
		}
		weight_unit.setText(weightUnit);
		//------------------------------------------------------------------------
		float bmiValue = 0.0f;

		try {
			// Null or non-numeric BMI text throws and is swallowed, so bmiValue stays 0 and "0.0"
			// is shown.
			bmiValue = Float.valueOf(bmiString);
		} catch (Exception e) {
		}
		// For example, 24.0 is shown as "24.0", while 6553.5 or anything larger shows the
		// value_error string.
		if (bmiValue > 6553) { // 0xffff -(1/10 BMI)
			bmi.setText(R.string.value_error);
		} else {
			bmi.setText(String.format("%.1f", bmiValue));
		}

		//------------------------------------------------------------------------
		float bfaPerValue = 0.0f;
		try {
			// Unparsable body-fat text is handled the same way as BMI: it shows "0.0", and values
			// above 6553 show the error string.
			bfaPerValue = Float.valueOf(body_fat_percentage);
		} catch (Exception ex) {
		}

		if (bfaPerValue > 6553) {
			bfatper_value.setText(R.string.value_error);
		} else {
			bfatper_value.setText(String.format("%.1f", bfaPerValue));
		}

		//------------------------------------------------------------------------
		MeasuDataManager manager = appGlobal.getMeasuDataManager();
		manager.getCurrentIndex(value, 6);
		manager.getCountList(6);

		// Display the UC-421 user number in the title
		

		bcaTitle = (TextView) findViewById(R.id.dashboardBcaTitle);

		int cardSerNo = 0;

		// If no bean is returned, or reading the number throws, cardSerNo stays 0 and the title
		// ends in "[00]".
		if (dbObj.getuc421UserNumber() != null) {
			Lifetrack_infobean lifetrack_infobean = dbObj.getuc421UserNumber();

			try {
				cardSerNo = lifetrack_infobean.getUC421UserNumber();
			} catch (Exception e) {
				e.printStackTrace();
				cardSerNo = 0;
			}
		}

		// "%02d" pads to two digits, so user number 3 appears as "[03]".
		bcaTitle.setText(getResources().getString(R.string.body_composition) + " [" + String.format("%02d", cardSerNo) + "]");
		
	}

	public void setDataNull(Boolean isLogin) {
		// Rebinds the text views, so clearing works even if setData has never run.
		init();
		String userName = ADSharedPreferences.getString("login_username", "");
		final DataBase dbObj;
		if (userName.equalsIgnoreCase("Guest")) {
			dbObj = new DataBase(mContext);
		} else {
			dbObj = new DataBase(mContext, userName);
		}

		String unit = ADSharedPreferences.getString("Weight_scale_unit", ADSharedPreferences.DEFAULT_WEIGHT_SCALE_UNITS);

		String weightUnit = "";

		// The unit label follows the preference. Any value other than lbs or kg leaves the weight
		// unit blank.
		if (unit.equalsIgnoreCase("lbs")) {
			weightUnit = "lbs";
			bmi.setText("");
		} else if (unit.equalsIgnoreCase("kg")) {
			weightUnit = "kg";
			bmi.setText("");
		} else {
			weightUnit = "";
		}

		//WS
		weight_scale_value.setText("");
		weight_unit.setText(weightUnit);
		bfatper_value.setText("");
		bfatper_unit.setText("%");
		bmi.setText("");
		bmi_unit.setText("BMI");

	}

}
