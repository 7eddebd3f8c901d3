/*
 * Shows a device screen with two buttons and a back arrow in place of the slide menu. onCreate
 * loads the layout, reads login and menu-visibility values from the "ANDMEDICAL" preferences, and
 * passes them to the slide menu's init after hiding it. Add new user stores "weightscale" as the
 * setup mode, then opens InstructionActivity in its add-user scan mode. Device setting only logs
 * the click, and back finishes the activity.
 */
package jp.co.midetix.andconnectwi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

public class uc421pairing extends ADBaseActivity {

	Button device_setting, add_new_user;
	ImageView tv_navg_back;
	TextView header;
	String username = "";
	String userType = "";
	SharedPreferences prefs;
	private SlideMenu slidemenu;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uc421pairing); 
		
		
		device_setting = (Button) findViewById(R.id.btn_device_setting);
		add_new_user = (Button) findViewById(R.id.btn_add_new_user);
		header = (TextView) findViewById(R.id.header);
		header.setText(getString(R.string.uc421_device_header));
		
		//slide menu is hidden, back button is shown
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		tv_navg_back = (ImageView) findViewById(R.id.tv_Navig_back);
		tv_navg_back.setVisibility(View.VISIBLE);
		slidemenu.setVisibility(View.GONE);

		prefs = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
		// userType holds the value stored under login_username, and firstname holds the
		// login_lastname value read through ADSharedPreferences. username stays empty.
		userType = prefs.getString("login_username", "");
		String firstname = ADSharedPreferences.getString("login_lastname","");

		String addnewuser = prefs.getString("addnewuservisiblity", "");
		String manageUser = prefs.getString("manageuservisibility", "");
		String frommanage = prefs.getString("frommanagevisibility", "");

		// The menu is initialised even though it is hidden, receiving 333 and the preference
		// strings exactly as read.
		slidemenu.init(this, this, 333,username,userType,addnewuser,manageUser,frommanage,firstname);
		slidemenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_small));

		slidemenu.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				slidemenu.show();
			}
		});	

		device_setting.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.d("UC-421", "User clicked on Device Setting");

			}
		});
		add_new_user.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Log.d("UC-421", "User clicked on add new user");
				
				// The setup mode is saved first, then the instruction screen starts with scan mode
				// SCAN_MODE_UC421_ADD_USER.
				ADSharedPreferences.putString("deviceSetupMode", "weightscale");
				Intent pairingintent = new Intent(uc421pairing.this, InstructionActivity.class);
				pairingintent.putExtra(InstructionActivity.EXTRA_SCAN_MODE, InstructionActivity.SCAN_MODE_UC421_ADD_USER);
				startActivity(pairingintent);

			}
		});

		
		tv_navg_back.setOnClickListener(new OnClickListener() {


			public void onClick(View v) {
				Log.d("UC-421", "Clicked the back button");
				finish();
			}
		});
 
	}

	/**
	 * Returns the menu found in onCreate, so the result is null if this is called before onCreate
	 * has run.
	 */
	@Override
	public SlideMenu getSlideMenu() {
		
		return slidemenu;
	}



}
