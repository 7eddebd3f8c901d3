/*
 * Shows the help screen, whose FAQ and support buttons each open HelpWebActivity, passing the
 * button's label as the title and a URL taken from a string resource. onCreate binds the views,
 * reads the slide-menu visibility flags from the "ANDMEDICAL" preferences and sets up the menu.
 * The dashboard button starts DashboardActivity. Back presses toggle the slide menu rather than
 * leaving the screen.
 */
package jp.co.midetix.andconnectwi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

public class HelpActivity extends ADBaseActivity implements View.OnClickListener {

	private SlideMenu slidemenu;
	Button faq;
	Button contact_support;
	ImageView logo, tv_navg_back;
	TextView header;
	SharedPreferences prefs;
	ImageButton ibDashBoard;
	String username = "";
	String userType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.and_help);

		prefs = getSharedPreferences("ANDMEDICAL", MODE_PRIVATE);

		// Get user Type
		userType = prefs.getString("login_username", "");
		header = (TextView) this.findViewById(R.id.header);
		tv_navg_back = (ImageView) this.findViewById(R.id.tv_Navig_back);
		logo = (ImageView) this.findViewById(R.id.top_iv_right);
		faq = (Button) this.findViewById(R.id.btn_faq);
		contact_support = (Button) this.findViewById(R.id.btn_contact_for_supp);
		ibDashBoard = (ImageButton) findViewById(R.id.ibDashBoard);
		header.setText(getString(R.string.about_help));

		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.setVisibility(View.VISIBLE);
		logo.setVisibility(View.VISIBLE);
		tv_navg_back.setVisibility(View.GONE);
		faq.setOnClickListener(this);
		contact_support.setOnClickListener(this);

		// Slide menu visibility flags
		String addnew = prefs.getString("addnewuservisiblity", "");
		String manage = prefs.getString("manageuservisibility", "");
		String frommng = prefs.getString("frommanagevisibility", "");

		username = ADSharedPreferences.getString("login_username", "");
		String lastname = ADSharedPreferences.getString("login_lastname", "");
		// The name, user type, three visibility flags and last name read above are all handed to
		// the menu here, so they must be loaded before this call.
		slidemenu.init(this, this, 333, username, userType, addnew, manage, frommng, lastname);
		slidemenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_small));
		// Tapping the menu view itself opens the menu.
		slidemenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidemenu.show();
			}
		});
		ibDashBoard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent mNewInent = new Intent(HelpActivity.this, DashboardActivity.class);
				startActivity(mNewInent);

			}
		});

	}

	/**
	 * Both cases build the same intent: KEY_TITLE holds the button's current text and KEY_URL
	 * holds a string resource. HelpWebActivity reads both in its onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_faq: {
			Intent i = new Intent(HelpActivity.this, HelpWebActivity.class);

			i.putExtra(HelpWebActivity.KEY_TITLE, faq.getText());
			i.putExtra(HelpWebActivity.KEY_URL, getResources().getString(R.string.about_faq_url));
			startActivity(i);
		}
			break;
		case R.id.btn_contact_for_supp: {
			Intent i = new Intent(HelpActivity.this, HelpWebActivity.class);

			i.putExtra(HelpWebActivity.KEY_TITLE, contact_support.getText());
			i.putExtra(HelpWebActivity.KEY_URL, getResources().getString(R.string.about_contact_for_supp_url));
			startActivity(i);
		}
			break;
		}
	}

	/**
	 * super is never called, so Back never finishes this activity. It shows the menu when hidden
	 * and hides it when shown, and does nothing if the menu is null.
	 */
	@Override
	public void onBackPressed() {
		if (slidemenu != null) {
			if (!slidemenu.isShown()) {
				slidemenu.show();
			} else {
				slidemenu.hide();
			}
		}
	}

	/**
	 * Holds the menu bound in onCreate, and is null before onCreate runs.
	 */
	@Override
	public SlideMenu getSlideMenu() {
		return slidemenu;
	}
}
