/*
 * Shows one body-composition measurement in detail. onCreate reads a Bundle stored under
 * "uc421_data" in the launching intent and hands it to populateUI, and the close button returns
 * RESULT_OK. populateUI parses each value string, checks it against a per-field upper bound, and
 * either formats it with a unit or shows the value_error string instead. When the application's
 * MeasuDataManager reports past data, each current value is also compared with the record from
 * getPreviousData(6), and an up, down or level image is set beside it. populateUI must run after
 * setContentView because it looks up views from that layout.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;

public class uc421Detailbcadashboard extends Activity{
	/**
	 * Gives at least two and at most three decimals. For example, 65.5 becomes "65.50" and 65.125
	 * becomes "65.125". Used for weight, muscle mass and water mass.
	 */
	private final DecimalFormat mDecimalFormat = new DecimalFormat("0.00#");
	/**
	 * Gives exactly one decimal, so 22.46 becomes "22.5". Used for BMI, body fat, visceral fat,
	 * water percentage and bone mass.
	 */
	private final DecimalFormat mBMIFormat = new DecimalFormat("0.0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		setContentView(R.layout.uc421_bcadashboard_detail_dialog);

		Intent myintent = getIntent();
		if(myintent == null) {
			finish();
		}

		// Every value in this bundle is stored as a String under a uc421_ key, so populateUI
		// parses each one itself.
		Bundle mydata = myintent.getBundleExtra("uc421_data");

		populateUI(mydata);

		// bind close button
		Button mclosebutton = (Button) findViewById(R.id.button_close);
		mclosebutton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Log.d("Sim","calling the close button");
				//sending a positive message back to indicate activity has completed.
				Intent returnintent = new Intent();
				// The result Intent carries no extras, so the caller only learns that the dialog
				// was closed.
				setResult(RESULT_OK, returnintent);
				finish();
			}

		});

	}

	 /**
	  * Weight and BMI show value_error directly when their string is missing or not numeric. For
	  * the other numeric fields, a parse failure falls back to 0, which passes the upper-bound
	  * check and is shown as zero, for example "0.0 %" for body fat.
	  */
	 private void populateUI(Bundle data) {
		String date = data.getString("uc421_date");
		String time = data.getString("uc421_time");
		String weight = data.getString("uc421_weight");
		String bmi = data.getString("uc421_bmi");
		String body_fat_percentage = data.getString("uc421_bodyfat");
		String muscle_mass = data.getString("uc421_musclemass");
		String basal_metabolism = data.getString("uc421_basalmeta");
		String visceral_fat_level = data.getString("uc421_visceralfat");
		String water_percentage = data.getString("uc421_waterpercent");
		String body_water_mass = data.getString("uc421_watermass");
		String bone_mass = data.getString("uc421_bonemass");
		String body_age = data.getString("uc421_bodyage");
		 String body_type = data.getString("uc421_bodytype");
		 // The unit text is appended to weight, muscle mass, water mass and bone mass as given. No
		 // unit conversion is done here.
		 String unitvalue = data.getString("uc421_unit");

		//bind all the textviews properly
		TextView datevalue = (TextView) findViewById(R.id.date_value);
		TextView weightvalue = (TextView) findViewById(R.id.weight_value);
		TextView bmivalue = (TextView) findViewById(R.id.bmi_value);
		TextView bodyfatvalue = (TextView) findViewById(R.id.bodyfat_value);
		TextView musclemassvalue = (TextView) findViewById(R.id.musclemass_value);
		TextView basalmetabolismvalue = (TextView) findViewById(R.id.basalmetabolism_value);
		TextView visceralfatvalue = (TextView) findViewById(R.id.visceralfat_value);
		TextView waterpercentvalue = (TextView) findViewById(R.id.waterpercent_value);
		TextView watermassvalue = (TextView) findViewById(R.id.watermass_value);
		TextView bonemassvalue = (TextView) findViewById(R.id.bonemass_value);
		TextView bodyagevalue = (TextView) findViewById(R.id.bodyage_value);
		TextView bodytypevalue = (TextView) findViewById(R.id.bodytype_value);

		// Date and time are joined with a "T" separator into one string before it goes to the
		// formatter.
		String formattedDate = ANDMedicalUtilities.FormatDispdateAdapter(date+"T"+time);

		Log.d("UC421","timestamp:"+formattedDate);

		// The formatted result may span two lines, so newlines become spaces and the date fits on
		// one line of the text view.
		if(formattedDate.contains("\n")) {
			formattedDate = formattedDate.replace("\n"," ");
		}
		datevalue.setText(formattedDate);
		try {
			// Float.valueOf throws on a null or non-numeric string, and the catch turns that into
			// value_error.
			weightvalue.setText(mDecimalFormat.format(Float.valueOf(weight))+" "+unitvalue);
		}catch(Exception e) {
			e.printStackTrace();
			weightvalue.setText(R.string.value_error);
		}



		//bmi check if more than the 6553 integer limit
		try {
			// Only values strictly above 6553 show value_error. 6553 itself still formats, as
			// "6553.0".
			if(Float.valueOf(bmi) > 6553) {
				bmivalue.setText(R.string.value_error);
			} else {
				bmivalue.setText(mBMIFormat.format(Float.valueOf(bmi)));
			}
		}catch(Exception e) {
			e.printStackTrace();
			bmivalue.setText(R.string.value_error);
		}

		//body fat percentage check if more than 6553
		float def_fat_percentage;
		try {
			def_fat_percentage = Float.valueOf(body_fat_percentage);
		}catch(Exception e) {
			e.printStackTrace();
			// A failed parse gives 0 here rather than an error, so the view shows "0.0 %".
			def_fat_percentage = 0;
		}
		if(def_fat_percentage > 6553) {
			bodyfatvalue.setText(R.string.value_error);
		} else {
			bodyfatvalue.setText(mBMIFormat.format(def_fat_percentage)+" %");
		}

		//muscle mass check if more than 327
		float muscl_mass;
		try {
			muscl_mass = Float.valueOf(muscle_mass);
		}catch(Exception e) {
			e.printStackTrace();
			muscl_mass = 0;
		}

		// The bound is compared as a float, so 327.0 is shown while 327.1 becomes value_error.
		if(muscl_mass > 327.0f  ) {
			musclemassvalue.setText(R.string.value_error);
		} else {
			musclemassvalue.setText(mDecimalFormat.format(muscl_mass)+" "+unitvalue);
		}

		//basal metabolism check if more than 15597
		float basal_metabolism_value;
		try {
			basal_metabolism_value = Float.parseFloat(basal_metabolism);
		} catch(Exception e) {
			e.printStackTrace();
			basal_metabolism_value = 0;
		}
		if(basal_metabolism_value > 15597) {
			basalmetabolismvalue.setText(R.string.value_error);
		} else {
			// Unlike the other fields, this shows the received string rather than a formatted
			// number, so "1450" appears as "1450 kcal".
			basalmetabolismvalue.setText(basal_metabolism+" kcal");
		}

		//visceral fat level check for value > 127
		float vfatlevel;
		try {
			vfatlevel = Float.valueOf(visceral_fat_level);
		}catch(Exception e) {
			e.printStackTrace();
			vfatlevel = 0;
		}
		// Values above 127 are an error. An accepted value gets one decimal, so 9 becomes "9.0".
		if(vfatlevel > 127) {
			visceralfatvalue.setText(R.string.value_error);
		} else {
			visceralfatvalue.setText(mBMIFormat.format(vfatlevel));
		}

		// water percentage check if more than 6553
		float waterpercentage;
		try {
			waterpercentage = Float.valueOf(water_percentage);
		}catch(Exception e) {
			e.printStackTrace();
			waterpercentage = 0;
		}
		// Same 6553 bound as body fat. A value of 55.25 would display as "55.2 %" or "55.3 %"
		// depending on how the float rounds.
		if(waterpercentage > 6553) {
			waterpercentvalue.setText(R.string.value_error);
		} else {
			waterpercentvalue.setText(mBMIFormat.format(waterpercentage)+" %");
		}

		//water mass check if more than 327
		float watermass;
		try {
			watermass = Float.valueOf(body_water_mass);
		}catch(Exception e) {
			e.printStackTrace();
			watermass = 0;
		}

		// Same bound and format as muscle mass: 327.0 or below is shown with two or three decimals
		// plus the unit.
		if(watermass > 327.0f) {
			watermassvalue.setText(R.string.value_error);
		} else {
			watermassvalue.setText(mDecimalFormat.format(watermass)+" "+unitvalue);
		}

		//bone mass check if more than 655
		float bonemass;
		try {
			bonemass = Float.valueOf(bone_mass);
		}catch(Exception e) {
			e.printStackTrace();
			bonemass = 0;
		}
		// Bone mass uses the one-decimal format, unlike muscle and water mass, so 3 becomes "3.0"
		// followed by the unit.
		if(bonemass > 655.0f) {
			bonemassvalue.setText(R.string.value_error);
		} else {
			bonemassvalue.setText(mBMIFormat.format(bonemass)+" "+unitvalue);
		}

		//bodyage check; 255 and 0 are invalid
		int bodyage;
		try{
			// Body age is parsed as a whole number, so a decimal string such as "35.0" throws,
			// becomes 0, and then shows value_error.
			bodyage = Integer.valueOf(body_age);
		}catch(Exception e) {
			e.printStackTrace();
			bodyage = 0;
		}

		// Both 255 and 0 count as no reading, and 0 also covers a failed parse. Any other age
		// shows the received string unchanged.
		if(bodyage == 255 || bodyage == 0) {
			bodyagevalue.setText(R.string.value_error);
		} else {
			bodyagevalue.setText(body_age);
		}

		//Show body type value; if empty then show error
		if(body_type.equals("")){
			bodytypevalue.setText(R.string.value_error);
		} else {
			bodytypevalue.setText(body_type);
		}



		//decide which image to show based on previous measurement
		ImageView weightimage = (ImageView) findViewById(R.id.weight_diff);
		ImageView bmiimage = (ImageView) findViewById(R.id.bmi_diff);
		ImageView bodyfatimage = (ImageView) findViewById(R.id.bodyfat_diff);
		ImageView musclemassimage = (ImageView) findViewById(R.id.musclemass_diff);
		ImageView basalmetaimage = (ImageView) findViewById(R.id.basalmetabolism_diff);
		ImageView visceralfatimage = (ImageView) findViewById(R.id.visceralfat_diff);
		ImageView waterpercentimage = (ImageView) findViewById(R.id.waterpercent_diff);
		ImageView watermassimage = (ImageView) findViewById(R.id.watermass_diff);
		ImageView bonemassimage = (ImageView) findViewById(R.id.bonemass_diff);
		ImageView bodyageimage = (ImageView) findViewById(R.id.bodyage_diff);



		// The manager comes from the application object rather than from this activity's intent.
		MeasuDataManager myMeasureManager = ((AndMedical_App_Global)getApplication()).getMeasuDataManager();
		// Without a manager or any past data, the trend images are left as the layout defines
		// them.
		if((myMeasureManager != null)  && (myMeasureManager.isExistPastDatas())   ) {
			// getPreviousData is called with 6 and may return null, in which case no trend image
			// is set.
			Lifetrack_infobean previousdata = myMeasureManager.getPreviousData(6);

			if(previousdata != null) {
				//at least 1 data is present, so do a comparison if values are valid
				//weight
				Double currentweight = 0.0, previousweight;
				try {
					currentweight = Double.valueOf(weight);
					previousweight = Double.valueOf(previousdata.getWeight());
				}catch(Exception e) {
					e.printStackTrace();
					previousweight = 0.0;
				}
				// Greater, smaller and equal map to upperson, decrease_bl and standperson_bl, and
				// every block below uses the same three images.
				if(currentweight > previousweight) {
					weightimage.setImageResource(R.drawable.upperson);
				}
				else if(currentweight < previousweight) {
					weightimage.setImageResource(R.drawable.decrease_bl);
				} else {
					weightimage.setImageResource(R.drawable.standperson_bl);
				}
				//bmi
				Double currentbmi = 0.0, previousbmi;
				try {
					currentbmi = Double.valueOf(bmi);
					previousbmi = Double.valueOf(previousdata.getBmi());
				}catch(Exception e) {
					e.printStackTrace();
					previousbmi = 0.0;
				}
				if(currentbmi > previousbmi) {
					bmiimage.setImageResource(R.drawable.upperson);
				} else if(currentbmi < previousbmi) {
					bmiimage.setImageResource(R.drawable.decrease_bl);
				} else {
					bmiimage.setImageResource(R.drawable.standperson_bl);
				}
				//bodyfat
				Double currentbodyfat = 0.0, previousbodyfat;
				try {
					currentbodyfat = Double.valueOf(body_fat_percentage);
					previousbodyfat = Double.valueOf(previousdata.getBody_fat_percentage());
				}catch(Exception e) {
					e.printStackTrace();
					previousbodyfat = 0.0;
				}

				if(currentbodyfat > previousbodyfat) {
					bodyfatimage.setImageResource(R.drawable.upperson);
				} else if(currentbodyfat < previousbodyfat) {
					bodyfatimage.setImageResource(R.drawable.decrease_bl);
				} else {
					bodyfatimage.setImageResource(R.drawable.standperson_bl);
				}
				//muscle mass
				Double currentmusclemass = 0.0,previousmusclemass;
				try {
					currentmusclemass = Double.valueOf(muscle_mass);
					previousmusclemass = Double.valueOf(previousdata.getMuscle_mass());
				}catch(Exception e) {
					e.printStackTrace();
					previousmusclemass = 0.0;
				}

				if(currentmusclemass > previousmusclemass) {
					musclemassimage.setImageResource(R.drawable.upperson);
				} else if(currentmusclemass < previousmusclemass) {
					musclemassimage.setImageResource(R.drawable.decrease_bl);
				} else {
					musclemassimage.setImageResource(R.drawable.standperson_bl);
				}

				//basal metabolism
				Double currentbasalmeta = 0.0,previousbasalmeta;
				try {
					currentbasalmeta = Double.valueOf(basal_metabolism);
					previousbasalmeta = Double.valueOf(previousdata.getBasal_metabolism());
				}catch(Exception e) {
					e.printStackTrace();
					previousbasalmeta = 0.0;
				}

				if(currentbasalmeta > previousbasalmeta) {
					basalmetaimage.setImageResource(R.drawable.upperson);
				} else if(currentbasalmeta < previousbasalmeta) {
					basalmetaimage.setImageResource(R.drawable.decrease_bl);
				} else {
					basalmetaimage.setImageResource(R.drawable.standperson_bl);
				}

				//visceral fat level
				Double currentvisceralf = 0.0, previousvisceralf;
				try {
					currentvisceralf = Double.valueOf(visceral_fat_level);
					previousvisceralf = Double.valueOf(previousdata.getVisceral_fat_level());
				}catch(Exception e) {
					e.printStackTrace();
					previousvisceralf = 0.0;
				}
				if(currentvisceralf > previousvisceralf) {
					visceralfatimage.setImageResource(R.drawable.upperson);
				} else if(currentvisceralf < previousvisceralf) {
					visceralfatimage.setImageResource(R.drawable.decrease_bl);
				} else {
					visceralfatimage.setImageResource(R.drawable.standperson_bl);
				}

				//water percentage
				Double currentwaterp = 0.0, previouswaterp;
				try {
					currentwaterp = Double.valueOf(water_percentage);
					previouswaterp = Double.valueOf(previousdata.getWater_percent());
				}catch(Exception e) {
					e.printStackTrace();
					previouswaterp = 0.0;
				}

				if(currentwaterp > previouswaterp) {
					waterpercentimage.setImageResource(R.drawable.upperson);
				} else if(currentwaterp < previouswaterp) {
					waterpercentimage.setImageResource(R.drawable.decrease_bl);
				} else {
					waterpercentimage.setImageResource(R.drawable.standperson_bl);
				}
				//water mass
				Double currentwatermass = 0.0, previouswatermass;
				try {
					currentwatermass = Double.valueOf(body_water_mass);
					previouswatermass = Double.valueOf(previousdata.getBody_water_mass());

				}catch(Exception e) {
					e.printStackTrace();
					previouswatermass = 0.0;
				}

				if(currentwatermass > previouswatermass) {
					watermassimage.setImageResource(R.drawable.upperson);
				} else if(currentwatermass < previouswatermass) {
					watermassimage.setImageResource(R.drawable.decrease_bl);
				} else {
					watermassimage.setImageResource(R.drawable.standperson_bl);
				}

				// bone mass
				Double currentbonemass = 0.0, previousbonemass;
				try {
					currentbonemass = Double.valueOf(bone_mass);
					previousbonemass = Double.valueOf(previousdata.getBone_mass());
				}catch(Exception e) {
					e.printStackTrace();
					previousbonemass = 0.0;
				}

				if(currentbonemass > previousbonemass) {
					bonemassimage.setImageResource(R.drawable.upperson);
				} else if(currentbonemass < previousbonemass) {
					bonemassimage.setImageResource(R.drawable.decrease_bl);
				} else {
					bonemassimage.setImageResource(R.drawable.standperson_bl);
				}

				//bodyage
				Double currentbodyage = 0.0, previousbodyage;
				// Here body age is parsed as a Double, so a decimal string that failed
				// Integer.valueOf above can still be compared.
				try {
					currentbodyage = Double.valueOf(body_age);
					previousbodyage = Double.valueOf(previousdata.getBody_age());
				}catch(Exception e) {
					e.printStackTrace();
					previousbodyage = 0.0;
				}

				if(currentbodyage > previousbodyage) {
					bodyageimage.setImageResource(R.drawable.upperson);
				} else if(currentbodyage < previousbodyage) {
					bodyageimage.setImageResource(R.drawable.decrease_bl);
				} else {
					bodyageimage.setImageResource(R.drawable.standperson_bl);
				}
			}

		}

	}

}
