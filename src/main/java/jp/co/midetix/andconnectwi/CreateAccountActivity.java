/*
 * Collects a new user's name, email, password, sex, birth date and height on one screen, checks
 * the fields in a fixed order, then registers the account with a remote profile service or, when
 * no network is connected, only in a local per-user database. Height comes from a wheel panel
 * whose change listeners write their picks into shared fields. The Done button turns those fields
 * into a centimetre or inch total, and the metric and US radio buttons convert the shown label
 * between units. The birth date dialog fills myCalendar, from which updateDisplay derives the age
 * label, a date string and the millisecond timestamp sent to the server. After a 201 reply the
 * account is stored locally and in an all-accounts group table. Any guest readings are then moved
 * into the new user's database by a background task, and the activity finishes once the user
 * dismisses the result dialog.
 */
package jp.co.midetix.andconnectwi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.midetix.andconnectwi.entities.ANDmedicalCommons;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.wheel.ArrayWheelAdapter;
import jp.co.midetix.andconnectwi.wheel.OnWheelChangedListener;
import jp.co.midetix.andconnectwi.wheel.OnWheelScrollListener;
import jp.co.midetix.andconnectwi.wheel.WheelView;

import org.joda.time.DateMidnight;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides getSlideMenu from ADBaseActivity. Most fields below are shared between onCreate's
 * listeners, the wheel callbacks and the two AsyncTasks, so their values depend on which UI events
 * have already run.
 */
public class CreateAccountActivity extends ADBaseActivity {
	private TextView txtdate, header;

	private RadioButton radio_btn_male, radio_btn_female, radio_btn_gender,
			radiobtnmetric, radiobtnUS;

	private EditText firstname, lastname, emailid, password, confirmpassword;

	private Button btncreateaccnt;

	private LinearLayout linearDate;

	/**
	 * Height wheels built once in onCreate from the inflated panel; opening the height label
	 * re-selects them from the saved positions.
	 */
	WheelView wheelFeet;
	WheelView wheelInches;
	WheelView wheelMetricDistance;

	/**
	 * Birth date as "yyyy-MM-dd HH:mm:s.SSSZ" text, set by updateDisplay and stored in the local
	 * registration record; null until a date is picked.
	 */
	private String finalDate;

	SharedPreferences prefs;
	/**
	 * Snapshots of the form values, taken when registration runs, so that onPostExecute can build
	 * the local record from them.
	 */
	private String password1, email1, fname, lname, confrmpassword1;

	/**
	 * Holds the picked birth date. Only the date fields are ever set, so its time-of-day stays at
	 * the moment the activity was created.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	private SimpleDateFormat fmtDate = new SimpleDateFormat("MM dd yyyy");
	/**
	 * Single-part formatters that updateDisplay joins with dashes into yyyy-MM-dd, both for Joda
	 * and for finalDate.
	 */
	private SimpleDateFormat day = new SimpleDateFormat("dd");
	private SimpleDateFormat month = new SimpleDateFormat("MM");
	private SimpleDateFormat year = new SimpleDateFormat("yyyy");

	private SlideMenu slidemenu;

	String username = "";
	String userType = "";

	private boolean isChecked;

	View hiddenInfo;

	boolean isSpinnerWeight = false;

	boolean isHiddenInfowindow = false;

	private String statusMessage;

	ProgressDialog progressDialog;

	private String response_code;

	String[] wheelMenu1 = new String[] { "1", "2", "3", "4", "5" };
	String[] wheelMenu2 = new String[] { "meters" };
	/**
	 * Filled in onCreate with the 182 strings "60" to "241", so a wheel index is always cm minus
	 * 60.
	 */
	String[] wheelMenu3 = new String[182];
	String[] wheelMenu4 = new String[] { "cm" };

	/**
	 * US feet wheel: index 0 is 2 feet, so feet = index + 2 (index 3 is "5").
	 */
	String[] Us_height = new String[] { "2", "3", "4", "5", "6", "7" };
	String[] Us_height1 = new String[] { "feet" };
	/**
	 * Inch wheel: the index equals the inch count, 0 to 11.
	 */
	String[] Us_height2 = new String[] { "0", "1", "2", "3", "4", "5", "6",
			"7", "8", "9", "10", "11" };
	String[] Us_height3 = new String[] { "inch" };

	/**
	 * True between onScrollStarts and onScrollEnds on any wheel, as set by scrolledListener.
	 */
	private boolean wheelScrolled = false;

	LinearLayout hiddenLayout;
	LinearLayout myLayout;

	/**
	 * Compared against empty by the Done button and onBackPressed to decide whether to write the
	 * picked height or restore the prompt text.
	 */
	String height = "", weight = "";

	private String final_height;
	String timezoneID;
	Context ctx;
	String metric_height = "61 cm", us_height = "2 feet 0 inch";
	/**
	 * Height in total inches, feet*12 + inches, sent with unit "in"; for example 5 feet 7 inch
	 * gives 67.
	 */
	int final_us_height;
	/**
	 * Height in whole centimetres, sent with unit "cm"; 0 until a metric height is confirmed or
	 * converted.
	 */
	int final_metric_height;
	/**
	 * Posts the profile JSON to the create-profile URL and returns the reply text.
	 */
	ConnectionManager connection = new ConnectionManager();
	/**
	 * Set to this in onCreate; the AsyncTasks use it to build dialogs on the activity.
	 */
	private Context context;

	private int weightPosition1 = 0, weightPosition2 = 0, heightPosition1 = 0,
			heightPosition2 = 0;
	/**
	 * Last values reported by the wheels' change listeners. The defaults match index 0 of each
	 * wheel (60 cm, 2 feet, 0 inch), so Done gives a valid height even if no wheel has moved.
	 */
	String metricValue = "60";
	String feetValue = "2";
	String inchValue = "0";
	/**
	 * Wheel indices remembered so that reopening the panel shows the previous pick.
	 */
	private int heightPositionMetric = 0;
	private int HeightFeetPosition = 0;
	private int HeightInchPosition = 0;

	/**
	 * mMonth, mDay and yearOld1 are what the date dialog opens and resets with; mYear and the *1
	 * fields hold today's parts, set in onCreate.
	 */
	private int mYear, mMonth, mDay, yearOld1, mYear1, mMonth1, mDay1;

	static final int DATE_DIALOG_ID = 1;

	/**
	 * Birth date in epoch milliseconds from updateDisplay, sent as dateOfBirth; 0 until a date has
	 * been picked.
	 */
	long final_birth_date_timestamp;

	private TextView spinnerheight, spinnerweight;

	/**
	 * The text of its checked button is the gender sent and stored.
	 */
	RadioGroup radiogrp_sex;

	/**
	 * Alphanumeric pattern for validation
	 */
	public static Pattern alphanumeric = Pattern.compile("[A-Za-z0-9]+");

	/**
	 * Shared by every wheel; it only tracks whether a scroll is in progress, through
	 * wheelScrolled.
	 */
	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(WheelView wheel) {

		}

		public void onScrollingFinished(WheelView wheel) {

		}

		public void onScrollStarts(WheelView wheel) {
			wheelScrolled = true;
		}

		public void onScrollEnds(WheelView wheel) {
			wheelScrolled = false;
		}
	};

	/**
	 * Empty listener attached to every wheel; the value-tracking listeners are added separately by
	 * the initWheel methods.
	 */
	private final OnWheelChangedListener changedListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
		}
	};

	private boolean ismale = true;
	/**
	 * Handle to the new user's store, opened per first name; reassigned by the create button,
	 * portData and the post-registration copy path.
	 */
	DataBase data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
		pref.getString("login_username", "");

		// Window features must be requested before setContentView, or the framework rejects the
		// request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the keyboard closed when the screen opens, so the form is visible first.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.and_create_account);

		context = this;

		// Shared "ANDMEDICAL" preferences hold the login name and the slide menu's visibility
		// flags; this local prefs hides the field of the same name.
		SharedPreferences prefs = getSharedPreferences("ANDMEDICAL",
				Context.MODE_PRIVATE);
		// The stored login name is passed to the slide menu in its user type argument.
		userType = prefs.getString("login_username", "");

		linearDate = (LinearLayout) findViewById(R.id.linear_date);
		txtdate = (TextView) findViewById(R.id.txt_dob);

		header = (TextView) findViewById(R.id.header);

		hiddenLayout = (LinearLayout) findViewById(R.id.hiddenLayout);

		// myLayout hosts the inflated wheel panel; its visibility is what the focus listeners,
		// Done and back press toggle.
		myLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
		slidemenu.setVisibility(View.VISIBLE);

		spinnerweight = (TextView) findViewById(R.id.spiner_weight);

		spinnerheight = (TextView) findViewById(R.id.spiner_height);
		radiobtnmetric = (RadioButton) findViewById(R.id.radiobtn_metric);
		radiobtnUS = (RadioButton) findViewById(R.id.radiobtn_US);
		radio_btn_male = (RadioButton) findViewById(R.id.radio_btn_male);
		radio_btn_female = (RadioButton) findViewById(R.id.radio_btn_female);
		btncreateaccnt = (Button) findViewById(R.id.btn_create_accnt);
		radiogrp_sex = (RadioGroup) findViewById(R.id.radiogrp_sex);
		firstname = (EditText) findViewById(R.id.et_firstname);
		lastname = (EditText) findViewById(R.id.et_lastname);
		emailid = (EditText) findViewById(R.id.et_email);
		password = (EditText) findViewById(R.id.et_password);
		confirmpassword = (EditText) findViewById(R.id.et_cpassword);

		header.setText(R.string.createaccnt);

		// Hide the height wheel when a text field gains focus
		firstname.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus) {
					// INVISIBLE keeps the panel's space in the layout, unlike the GONE used by
					// Done and back press.
					if (myLayout.getVisibility() == View.VISIBLE)
						myLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		// The same rule for the other four text fields: focusing any of them hides an open wheel
		// panel.
		lastname.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (myLayout.getVisibility() == View.VISIBLE)
						myLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		emailid.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (myLayout.getVisibility() == View.VISIBLE)
						myLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		password.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (myLayout.getVisibility() == View.VISIBLE)
						myLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		confirmpassword.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (myLayout.getVisibility() == View.VISIBLE)
						myLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		String addnewvisibility = prefs.getString("addnewuservisiblity", "");
		String manageuservisibility = prefs
				.getString("manageuservisibility", "");
		String frommanagevisibility = prefs.getString("frommanagevisibility",
				"");
		// The stored visibility flags are passed through as read; missing keys arrive as empty
		// strings.
		slidemenu.init(this, this, 333, username, userType,
				addnewvisibility, manageuservisibility, frommanagevisibility,
				"");

		slidemenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_small));

		// Tapping the menu view opens the slide menu.
		slidemenu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				slidemenu.show();
			}
		});

		LayoutInflater inflater = getLayoutInflater();
		// Inflated with attachToRoot false and then added by hand, so the panel lives inside
		// myLayout and is shown or hidden with it.
		hiddenInfo = inflater.inflate(R.layout.and_wheel, myLayout, false);
		myLayout.addView(hiddenInfo);

		ctx = this;

		// Metric wheel values from 60 cm to 241 cm
		int k = 0;
		// i runs from 60 to 241, filling all 182 slots; the metric radio handler relies on index =
		// cm - 60.
		for (int i = 60; i < 242; i++) {
			wheelMenu3[k] = "" + i;
			k++;
		}

		// Each wheel starts at index 0 and gets a listener that copies its pick into the shared
		// value fields.
		wheelFeet = initWheelfeet(hiddenInfo, R.id.wheelHeightUSfeet,
				Us_height, 0);
		wheelInches = initWheelInches(hiddenInfo, R.id.wheelHeightInch,
				Us_height2, 0);
		wheelMetricDistance = initWheelMetricDistance(hiddenInfo,
				R.id.wheelHeightMetric, wheelMenu3, 0);

		spinnerheight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard first so it doesn't cover the panel; getCurrentFocus returns
				// null when nothing has focus, hence the check.
				View currentfocus = getCurrentFocus();
				if (currentfocus != null) {
					InputMethodManager imm = (InputMethodManager) CreateAccountActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(currentfocus.getWindowToken(),
							0);
				}

				// Metric shows only the cm column, restored to its last index; US shows the feet
				// and inch columns. If neither radio is checked, the columns keep their previous
				// visibility.
				if (radiobtnmetric.isChecked()) {
					wheelMetricDistance.setCurrentItem(heightPositionMetric);

					initWheel4(hiddenInfo, R.id.wheelHeightMetricUnit,
							wheelMenu4);
					hiddenInfo.findViewById(R.id.ll_metric).setVisibility(
							View.VISIBLE);
					hiddenInfo.findViewById(R.id.ll_us).setVisibility(
							View.GONE);
				} else if (radiobtnUS.isChecked()) {
					hiddenInfo.findViewById(R.id.ll_metric).setVisibility(
							View.GONE);
					hiddenInfo.findViewById(R.id.ll_us).setVisibility(
							View.VISIBLE);
					wheelFeet.setCurrentItem(HeightFeetPosition);
					wheelInches.setCurrentItem(HeightInchPosition);

					initWheel2(hiddenInfo, R.id.wheelHeightFeetUnit, Us_height1);
					initWheel4(hiddenInfo, R.id.wheelHeightInchUnit, Us_height3);

				}

				myLayout.setVisibility(View.VISIBLE);

				isSpinnerWeight = false;

				// setOnClickListener replaces the old listener, so each opening installs a fresh
				// Done handler over the same button.
				Button btndone = (Button) hiddenInfo.findViewById(R.id.btn_done);
				btndone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// While height is empty, Done writes the wheel values. For example,
						// feetValue "5" and inchValue "7" show "5 feet 7 inch" and set
						// final_us_height to 5*12+7 = 67.
						if (height.equalsIgnoreCase("")) {
							if (radiobtnmetric.isChecked()) {
								// The else branch covers every state other than metric checked,
								// including neither radio checked.
								spinnerheight.setText(metricValue + " cm");
								final_metric_height = Integer
										.parseInt(metricValue);
							} else {

								spinnerheight.setText(feetValue + " feet "
										+ inchValue + " inch");

								final_us_height = (Integer.parseInt(feetValue) * 12)
										+ Integer.parseInt(inchValue);

							}
						}

						// GONE removes the panel from layout until the height label is tapped
						// again.
						myLayout.setVisibility(View.GONE);
					}
				});
			}
		});

		radiobtnmetric.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Converts a shown US height to cm. "5 feet 7 inch" becomes "5.7" after the three
				// replacements, then splits into 5 and 7, and round(67*2.54) = round(170.18) = 170
				// cm.
				String s = spinnerheight.getText().toString();
				int height_cm = 0;
				// A label without "feet", such as the prompt or an existing cm value, leaves
				// height_cm at 0 and the label unchanged.
				if (s != null && s.length() > 0) {

					if (s.contains("feet")) {
						s = s.replace("feet", ".");
						s = s.replace("inch", "");
						s = s.replace(" ", "");

						String feet = s.split("\\.")[0];
						String inch = s.split("\\.")[1];

						height_cm = (int) (Math
								.round(((Integer.parseInt(feet)) * 12 + Integer
										.parseInt(inch)) * 2.54));
						spinnerheight.setText(height_cm + " cm");
						final_metric_height = height_cm;

					}

				}
				// The wheel index is cm - 60, so 170 cm selects index 110.
				wheelMetricDistance.setCurrentItem(height_cm -60);

			}
		});

		radiobtnUS.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Converts a shown cm height to feet and inches. "170 cm" reduces to "170", feet =
				// (int)(170/30.48) = 5 and inch = (int)(170/2.54 - 60) = (int)6.93 = 6, which
				// gives "5 feet 6 inch".
				String s = spinnerheight.getText().toString();
				s = s.replace(" meters ", ".");
				s = s.replace(" cm", "");
				s = s.replace(" ", "");
				// A label that isn't a plain number, such as the prompt or a US value, makes
				// parseInt throw, and the catch leaves everything unchanged.
				try {
					double cm = Integer.parseInt(s);

					int feet = (int) (cm / 30.48);
					int inch = (int) (cm / 2.54 - feet * 12);

					spinnerheight.setText(feet + " feet " + inch + " inch");
					// The feet wheel starts at 2 feet, so 5 feet is index 3.
					wheelFeet.setCurrentItem(feet - 2);
					wheelInches.setCurrentItem(inch);
					// final_us_height is taken from feetValue and inchValue, the fields the
					// wheels' change listeners maintain.
					final_us_height = (Integer.parseInt(feetValue) * 12)
							+ Integer.parseInt(inchValue);
				} catch (Exception e) {
				}

			}
		});

		// Checks run in this order and stop at the first failure, each failure showing one info
		// dialog: first name, last name, email, password rules, confirmation present, then
		// confirmation equal.
		btncreateaccnt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (!(firstname.getText().toString().equals(""))
						&& firstname.getText().toString() != null) {
					// First and last names need at least two characters.
					if (firstname.getText().toString().length() < 2) {
						inFo(getResources().getString(
								R.string.info_length_firstname));
					} else {
						if (!(lastname.getText().toString().equals(""))
								&& lastname.getText().toString() != null) {
							if (lastname.getText().toString().length() < 2) {
								inFo(getResources().getString(
										R.string.info_length_lastname));
							} else {
								if (!(emailid.getText().toString().equals(""))
										&& emailid.getText().toString() != null) {

									String edTxt = emailid.getText().toString()
											.trim();

									// The trimmed email must match Android's EMAIL_ADDRESS
									// pattern; the trimmed text is used only for this check.
									if ((Patterns.EMAIL_ADDRESS.matcher(edTxt)
											.matches())
											&& emailid.getText().toString() != null) {
										if (!(password.getText().toString()
												.equals(""))
												&& password.getText()
														.toString() != null) {

											// The password needs at least 7 characters, one
											// uppercase letter and one digit. The combined message
											// appears only when it is short and also fails the
											// digit+capital pattern: "abc" gets the combined
											// message, while "Abc1" gets only the length message.
											if (password.getText().toString()
													.length() < 7
													&& !regExpression("^.*(?=.*[0-9])(?=.*[A-Z]).*$")) {

												inFo(getResources()
														.getString(
																R.string.info_minimum_length_and_captal_password));

											} else if (password.getText()
													.toString().length() < 7) {
												inFo(getResources()
														.getString(
																R.string.info_minimum_length_password));

											} else if (!regExpression("^.*(?=.*[A-Z]).*$")) {
												inFo(getResources()
														.getString(
																R.string.info_empty_capital_password));

											} else if (!regExpression("^.*(?=.*[0-9]).*$")) {
												inFo(getResources()
														.getString(
																R.string.info_empty_number_password));

											} else if (!regExpression("^.*(?=.*[0-9])(?=.*[A-Z]).*$")) {
												inFo(getResources()
														.getString(
																R.string.info_empty_capital_number_password));
											} else {
												if (!(confirmpassword
														.getText().toString()
														.equals(""))
														&& confirmpassword
																.getText()
																.toString() != null) {
													// Passwords must match exactly, including case and
													// spaces.
													if (password.getText()
															.toString()
															.equals(confirmpassword
																	.getText()
																	.toString())) {

														// Opens the new user's database, named by first
														// name, before the network branch; the offline path
														// writes to it here and the online path in
														// onPostExecute.
														data = new DataBase(
																CreateAccountActivity.this,
																firstname
																		.getText()
																		.toString());
														// Login name and email are saved before branching,
														// so both the online and offline paths store them.
														SharedPreferences.Editor editor = getSharedPreferences(
																"ANDMEDICAL",
																Context.MODE_PRIVATE)
																.edit();
														editor.putString(
																"login_username",
																firstname
																		.getText()
																		.toString());
														editor.putString(
																"login_email",
																emailid.getText()
																		.toString());
														editor.commit();

														InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(
																getCurrentFocus()
																		.getWindowToken(),
																0);

														// With a connected network the server registration
														// runs in callweb_Register; otherwise the account is
														// saved only locally and device set-up opens.
														if (isConnectingToInternet(context)) {

															new callweb_Register()
																	.execute("");

														} else {
															fname = firstname
																	.getText()
																	.toString();
															lname = lastname
																	.getText()
																	.toString();
															email1 = emailid
																	.getText()
																	.toString();
															password1 = password
																	.getText()
																	.toString();
															confrmpassword1 = confirmpassword
																	.getText()
																	.toString();
															// Requires a checked sex button, since its text is
															// read straight from the found view.
															radio_btn_gender = (RadioButton) findViewById(radiogrp_sex
																	.getCheckedRadioButtonId());

															RegistrationInfoBean bean = new RegistrationInfoBean();
															bean.setUserName(fname);
															bean.setUserLastname(lname);
															bean.setUserEmail(email1);
															bean.setUserPassword(password1);
															bean.setUserSex(radio_btn_gender
																	.getText()
																	.toString());
															bean.setUserDateBirth(finalDate);
															// With neither unit radio checked, no height value
															// is set and only the "cm" unit is stored.
															if (radiobtnmetric
																	.isChecked()) {
																bean.setUserHeight(String
																		.valueOf(final_metric_height));
																bean.setUserHeightUnit("cm");
															} else if (radiobtnUS
																	.isChecked()) {
																bean.setUserHeight(String
																		.valueOf(final_us_height));
																bean.setUserHeightUnit("in");
															} else
																bean.setUserHeightUnit("cm");
															bean.setUserTimeZone(String
																	.valueOf(final_birth_date_timestamp));
															// Writes the record, then closes this handle.
															data.registerEntry(bean);
															data.close();

															Context ctx = getApplicationContext();

															// The offline path opens device set-up without
															// finishing this activity.
															Intent deviceIntent = new Intent(
																	ctx,
																	DeviceSetUpActivityListDesign.class);
															startActivity(deviceIntent);
														}
													} else {
														inFo(getResources()
																.getString(
																		R.string.info_not_match_password));
													}
												} else {
													inFo(getResources()
															.getString(
																	R.string.info_confirm_password));
												}
											}

										} else {
											inFo(getResources()
													.getString(
															R.string.info_enter_password));
										}
									} else {
										inFo(getResources()
												.getString(
														R.string.info_enter_valid_email_id));
									}
								} else {
									inFo(getResources().getString(
											R.string.info_enter_email_id));
								}
							}
						} else {
							inFo(getResources().getString(
									R.string.info_enter_lastname));
						}
					}
				} else {
					inFo(getResources().getString(
							R.string.info_enter_firstname));
				}
			}
		});

		// Seeds for the date dialog; onCreateDialog and onPrepareDialog open it at yearOld1,
		// mMonth, mDay.
		final Calendar cur_cal = Calendar.getInstance();
		mMonth = 1;
		mDay = 1;
		mYear = cur_cal.get(Calendar.YEAR);
		yearOld1 = 1900;

		// Today's month, day and year, held in the *1 fields.
		final Calendar cal = Calendar.getInstance();
		mMonth1 = cal.get(Calendar.MONTH);
		mDay1 = cal.get(Calendar.DAY_OF_MONTH);
		mYear1 = cal.get(Calendar.YEAR);

		// The prompt text stays until a date is chosen, after which updateDisplay replaces it with
		// the age.
		txtdate.setText(R.string.dob);
		linearDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The managed-dialog path calls onCreateDialog on the first show and
				// onPrepareDialog before every show.
				showDialog(DATE_DIALOG_ID);
			}
		});

	}

	/**
	 * Sets up a label-only unit wheel: four visible rows, reset to the first item, with only the
	 * shared listeners attached.
	 */
	private void initWheel2(View hiddenInfo, int wheelViewId,
			String[] menu_items) {
		WheelView wheel2 = (WheelView) hiddenInfo.findViewById(wheelViewId);
		wheel2.setViewAdapter(new ArrayWheelAdapter<String>(ctx, menu_items));
		wheel2.setVisibleItems(4);
		wheel2.setCurrentItem(0);
		wheel2.addChangingListener(changedListener);
		wheel2.addScrollingListener(scrolledListener);

	}

	/**
	 * Builds the cm wheel. Its own change listener keeps the label, metricValue and
	 * heightPositionMetric matched to the selection, so the label updates live while scrolling.
	 */
	private WheelView initWheelMetricDistance(final View hiddenInfo,
			int wheelViewId, final String[] menu, int selectedPosition) {
		WheelView wheel = (WheelView) hiddenInfo.findViewById(wheelViewId);
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(ctx, menu));

		wheel.setVisibleItems(4);
		wheel.addChangingListener(changedListener);
		wheel.addScrollingListener(scrolledListener);

		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// The entry at the current index is the cm text; index 110 gives "170".
				String str = menu[wheel.getCurrentItem()];

				spinnerheight.setText(str + " cm");
				metricValue = str;
				heightPositionMetric = wheel.getCurrentItem();
			}
		});
		return wheel;
	}

	/**
	 * Builds the feet wheel. Unlike the cm wheel, it doesn't touch the label; the label is
	 * rewritten from feetValue and inchValue only when Done is tapped.
	 */
	private WheelView initWheelfeet(final View hiddenInfo, int wheelViewId,
			final String[] menu, int selectedPosition) {
		WheelView wheel2 = (WheelView) hiddenInfo.findViewById(wheelViewId);
		wheel2.setViewAdapter(new ArrayWheelAdapter<String>(ctx, menu));
		wheel2.setVisibleItems(4);
		wheel2.addChangingListener(changedListener);
		wheel2.addScrollingListener(scrolledListener);

		wheel2.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Index 3 gives "5", which becomes feetValue.
				String str = menu[wheel.getCurrentItem()];
				feetValue = str;
				HeightFeetPosition = wheel.getCurrentItem();
				Log.v("value is", str);

			}
		});
		return wheel2;

	}

	/**
	 * Builds the inch wheel the same way as the feet wheel; the index equals the inch count.
	 */
	private WheelView initWheelInches(final View hiddenInfo, int wheelViewId,
			final String[] menu, int selectedPosition) {
		WheelView wheel2 = (WheelView) hiddenInfo.findViewById(wheelViewId);
		wheel2.setViewAdapter(new ArrayWheelAdapter<String>(ctx, menu));
		wheel2.setVisibleItems(4);
		wheel2.addChangingListener(changedListener);
		wheel2.addScrollingListener(scrolledListener);

		wheel2.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				String str = menu[wheel.getCurrentItem()];
				inchValue = str;
				HeightInchPosition = wheel.getCurrentItem();

				Log.v("value is", str);

			}
		});
		return wheel2;

	}

	/**
	 * Same setup as initWheel2; used for the cm and inch unit columns.
	 */
	private void initWheel4(View hiddenInfo, int wheelViewId, String[] menu) {
		WheelView wheel2 = (WheelView) hiddenInfo.findViewById(wheelViewId);
		wheel2.setViewAdapter(new ArrayWheelAdapter<String>(ctx, menu));
		wheel2.setVisibleItems(4);
		wheel2.setCurrentItem(0);
		wheel2.addChangingListener(changedListener);
		wheel2.addScrollingListener(scrolledListener);
	}

	/**
	 * Looks up a wheel by id in the activity's view tree, which includes the panel added to
	 * myLayout.
	 */
	private WheelView getWheel(int wheelViewId) {

		return (WheelView) findViewById(wheelViewId);
	}

	/**
	 * Returns the selected index, not the displayed value; map it through the matching menu array.
	 */
	private int getWheelValue(int wheelViewId) {

		return getWheel(wheelViewId).getCurrentItem();
	}

	/**
	 * Builds the birth date picker, opened at yearOld1/mMonth/mDay, with the earliest selectable
	 * date set to 1 January 1900; any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DATE_DIALOG_ID:
			Date date = null;
			SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
			try {
				// The dd/MM/yyyy pattern reads "01/01/1900" as day, month, year in the default
				// time zone.
				date = formatter.parse("01/01/1900");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			DatePickerDialog datePicker = new DatePickerDialog(this,
					mDateSetListener, yearOld1, mMonth, mDay) {
				// Replaces the dialog's own onDateChanged handling with a log call; super is not
				// called.
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					Log.v("", "");
				}
			};

			datePicker.getDatePicker().setMinDate(date.getTime());

			return (datePicker);

		default:
			break;
		}

		return null;
	}

	/**
	 * Runs before each showing and resets the picker to the seed date, so it doesn't reopen at the
	 * previous choice.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case DATE_DIALOG_ID:

			((DatePickerDialog) dialog).updateDate(yearOld1, mMonth, mDay);
			break;
		}
	}

	/**
	 * On confirm, diffYears gets the year difference from ANDmedicalCommons.getYears2, then the
	 * chosen date goes into myCalendar and the display is refreshed.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			diffYears = ANDmedicalCommons.getYears2(year, monthOfYear,
					dayOfMonth);

			// DatePicker months and Calendar.MONTH are both zero-based, so monthOfYear is stored
			// as given.
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDisplay();
		}
	};

	private int diffYears = 0;

	/**
	 * Derives three values from myCalendar: the age label, the finalDate text and
	 * final_birth_date_timestamp.
	 */
	private void updateDisplay() {

		// Birth date as a Joda DateMidnight

		DateMidnight birthdate = new DateMidnight(
				year.format(myCalendar.getTime().getTime()) + "-"
						+ month.format(myCalendar.getTime().getTime()) + "-"
						+ day.format(myCalendar.getTime().getTime()));

		// Current date

		DateMidnight now = new DateMidnight(new Date());

		// calculate user age

		Years age = Years.yearsBetween(birthdate, now);

		// Years.yearsBetween counts only completed years, so the day before a birthday still gives
		// the lower age.
		int ageinint = age.getYears();

		// The label is a resource prefix followed by the age number.
		txtdate.setText(getResources().getString(R.string.text_age_2)
				+ String.valueOf(ageinint));

		// The time of day comes from myCalendar, which keeps the moment the activity was created,
		// because only its date fields are set.
		SimpleDateFormat simpletime = new SimpleDateFormat("HH:mm:s.SSSZ");
		String s = simpletime.format(myCalendar.getTime().getTime());

		// Date parts, a space, then the time in the same pattern the parser below uses, so the
		// text round-trips.
		finalDate = year.format(myCalendar.getTime().getTime()) + "-"
				+ month.format(myCalendar.getTime().getTime()) + "-"
				+ day.format(myCalendar.getTime().getTime()) + " " + s;

		Date date = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:s.SSSZ");

		// Parsing back with the matching pattern gives epoch milliseconds. The time-of-day part
		// carries over, so the timestamp is not midnight.
		try {
			date = dateFormat.parse(finalDate);
			final_birth_date_timestamp = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		System.out.println("Today is " + date.getTime());

	}

	/**
	 * Current time as a UTC string with a literal 'Z'; the zone is set to UTC before formatting,
	 * so the digits match that suffix.
	 */
	private String getFormattedTimestamp() {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date now = new Date();

		return formatter.format(now);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v("Resume Called ..", "Resume..");
	}

	/**
	 * When attached to an AdapterView, stores the chosen item's text in final_height.
	 */
	public class MyOnItemSelectedListener implements OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view, int pos,
				long id) {
			final_height = parent.getItemAtPosition(pos).toString();
		}

		public void onNothingSelected(AdapterView<?> parent) {
			// Do nothing.
		}
	}

	/**
	 * Server registration. onPreExecute shows a spinner and checks for guest readings on the UI
	 * thread, doInBackground builds and posts the JSON, and onPostExecute stores the account
	 * locally and reports the result.
	 */
	private class callweb_Register extends AsyncTask<String, String, String> {
		/**
		 * Carry the chosen height and unit from doInBackground to onPostExecute for the local
		 * record.
		 */
		int userHeight;
		String userHeightUnit = "cm";

		boolean dataToCopy = false;
		String gender = "";

		/**
		 * True when the guest database, opened without a user name, holds at least one reading of
		 * any of the five kinds.
		 */
		boolean isGuestDataPresent() {
			DataBase userdata = new DataBase(getApplicationContext());
			ArrayList<Lifetrack_infobean> weightReadings = userdata
					.getAllWeightDetails();

			ArrayList<Lifetrack_infobean> bpReadings = userdata.getbpDetails();

			ArrayList<Lifetrack_infobean> thermoReadings = userdata
					.getAllThermometerDetails();

			ArrayList<Lifetrack_infobean> glucoseReadings = userdata
					.getAllGlucoseDetails();

			ArrayList<Lifetrack_infobean> activityReadings = userdata
					.getAllActivityDetails();

			return (weightReadings.size() != 0 || bpReadings.size() != 0
					|| thermoReadings.size() != 0
					|| glucoseReadings.size() != 0 || activityReadings.size() != 0);
		}

		@Override
		protected void onPreExecute() {
			// Show Progress Dialog
			Resources r = getResources();
			progressDialog = ProgressDialog.show(CreateAccountActivity.this,
					r.getString(R.string.dialog_progress_wait),
					r.getString(R.string.dialog_progress_login), true);

			// Decided before the background work starts, from the guest data present when the
			// button was pressed.
			dataToCopy = isGuestDataPresent();
		}

		@Override
		protected String doInBackground(String... params) {

			// Form values are copied into activity fields so that onPostExecute builds the local
			// record from the same snapshot.
			fname = firstname.getText().toString();
			lname = lastname.getText().toString();
			email1 = emailid.getText().toString();
			password1 = password.getText().toString();

			// The device's default zone ID, sent with the profile and stored in the group table.
			timezoneID = TimeZone.getDefault().getID();

			int selectedId = radiogrp_sex.getCheckedRadioButtonId();
			Log.d("Sim", "the selectedId is " + selectedId);
			Log.d("Sim",
					"the selected id for female is " + radio_btn_female.getId());
			Log.d("Sim", "the selected id for male is " + radio_btn_male.getId());
			radio_btn_gender = (RadioButton) findViewById(selectedId);

			gender = radio_btn_gender.getText().toString();
			// Text of one character or less is replaced with "Female" for the local record, while
			// the JSON still gets the button's own text.
			if (gender.length() <= 1) {
				Log.d("Sim", "some problem in gender assignment");
				gender = "Female";
			}

			JSONObject jobj = null;
			// The unit follows the checked radio; with neither checked, height 0 is sent in "cm".
			if (radiobtnmetric.isChecked()) {
				Log.d("Sim", "metric button is checked");
				userHeight = final_metric_height;
				userHeightUnit = "cm";
				jobj = getConvertedinJson(fname, lname, final_metric_height,
						email1, password1, final_birth_date_timestamp,
						radio_btn_gender.getText(), timezoneID, "cm");
			} else if (radiobtnUS.isChecked()) {

				Log.d("Sim", "imperial button is checked");
				userHeight = final_us_height;
				userHeightUnit = "in";
				jobj = getConvertedinJson(fname, lname, final_us_height,
						email1, password1, final_birth_date_timestamp,
						radio_btn_gender.getText(), timezoneID, "in");

			} else {
				userHeight = 0;
				userHeightUnit = "cm";
				jobj = getConvertedinJson(fname, lname, 0, email1, password1,
						final_birth_date_timestamp, radio_btn_gender.getText(),
						timezoneID, "cm");

			}

			// A blocking POST on this worker thread. A reply without statusCode and statusMessage
			// throws in the parse, and the catch returns "null", which leads to the generic
			// failure dialog.
			String json = connection.getJSONFromUrl(
					AndMedicalConstant.CREATE_PROFILE_URL, jobj);
			try {

				JSONObject jObj = new JSONObject(json);
				response_code = jObj.getString("statusCode");
				statusMessage = jObj.getString("statusMessage");

			} catch (Exception e) {
				e.printStackTrace();
				return "null";
			}

			// "success" only means the reply parsed; onPostExecute judges the status code.
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			if (result.equals("success")) {

				// contains matches "201" anywhere in the code text, which counts as created; "400"
				// shows the server's message and keeps the form open.
				if (response_code != null && response_code.contains("201")) {

					// Now check whether data is to be
					// copied to other account/
					if (dataToCopy) {
						// copy data from Guest user account to this account
						data = new DataBase(CreateAccountActivity.this,
								firstname.getText().toString());
						// Databasecopy runs alongside the rest of this method; its own dialog
						// later shows statusMessage and finishes the activity.
						new Databasecopy().execute();

					}

					// The local record is built from the values captured in doInBackground, not
					// from the current widgets.
					RegistrationInfoBean bean = new RegistrationInfoBean();
					bean.setUserName(fname);
					bean.setUserLastname(lname);
					bean.setUserEmail(email1);
					bean.setUserPassword(password1);

					bean.setUserSex(gender);
					bean.setUserDateBirth(finalDate);
					bean.setUserHeight(String.valueOf(userHeight));
					bean.setUserHeightUnit(userHeightUnit);
					bean.setUserTimeZone(String.valueOf(final_birth_date_timestamp));
					// data is the handle opened by the create button, or reopened just above when
					// guest data is copied.
					data.registerEntry(bean);

					data.getUserDetailAccount(email1);

					// Allaccount.db groups accounts. A user without a group gets "grp" followed by
					// the email as the group name, and the chosen name is saved as groupName
					// either way.
					DataBase ad = new DataBase(context, "Allaccount.db");
					String group = ad.getGroupbyuser(emailid.getText()
							.toString());

					if (group.equalsIgnoreCase("")) {
						group = "grp" + emailid.getText().toString();

						SharedPreferences.Editor editor = getSharedPreferences(
								"ANDMEDICAL", Context.MODE_PRIVATE).edit();
						editor.putString("groupName", "grp"
								+ emailid.getText().toString());
						editor.commit();

					} else {

						SharedPreferences.Editor editor = getSharedPreferences(
								"ANDMEDICAL", Context.MODE_PRIVATE).edit();
						editor.putString("groupName", group);
						editor.commit();

					}

					// No group entry is written when neither unit radio is checked.
					if (radiobtnmetric.isChecked()) {
						ad.GroupEntry(group, fname, lname, email1, password1,
								final_metric_height, "cm", gender, final_birth_date_timestamp, timezoneID);
					} else if (radiobtnUS.isChecked()) {

						ad.GroupEntry(group, fname, lname, email1, password1,
								final_us_height, "in", gender, final_birth_date_timestamp, timezoneID);
					}

					// When guest data is copied, the copy task shows the message instead
					if (!dataToCopy) {
						AlertDialog.Builder builder;

						Dialog d = new Dialog(context);
						boolean t = d.getWindow().requestFeature(
								Window.FEATURE_NO_TITLE);

						builder = new AlertDialog.Builder(context);
						builder.setMessage(statusMessage)
								.setCancelable(false)
								.setPositiveButton(
										R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.cancel();
												// Finishes only after OK, so the user can read the
												// server's message first.
												finish();

											}
										});
						AlertDialog alert = builder.create();

						alert.show();
					}
				} else if (response_code != null
						&& response_code.contains("400")) {
					// A 400 reply keeps the activity open, so the user can correct the form and
					// retry.
					AlertDialog.Builder builder;

					Dialog d = new Dialog(context);
					boolean t = d.getWindow().requestFeature(
							Window.FEATURE_NO_TITLE);

					builder = new AlertDialog.Builder(context);
					builder.setMessage(statusMessage)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();

										}
									});
					AlertDialog alert = builder.create();

					alert.show();

				} else {
					// Any other status code also shows the server's message without finishing.
					AlertDialog.Builder builder;

					Dialog d = new Dialog(context);
					boolean t = d.getWindow().requestFeature(
							Window.FEATURE_NO_TITLE);

					builder = new AlertDialog.Builder(context);
					builder.setMessage(statusMessage)
							.setCancelable(false)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();

										}
									});
					AlertDialog alert = builder.create();

					alert.show();
				}
			} else {
				// The parse-failure path uses a fixed string resource, because statusMessage may
				// not have been set by this attempt.
				AlertDialog.Builder builder;

				Dialog d = new Dialog(CreateAccountActivity.this);
				boolean t = d.getWindow()
						.requestFeature(Window.FEATURE_NO_TITLE);

				builder = new AlertDialog.Builder(CreateAccountActivity.this);
				builder.setMessage(
						R.string.dialog_message_fail_to_create_account)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {

										dialog.cancel();

									}
								});
				AlertDialog alert = builder.create();

				alert.show();
			}

		}
	}

	/**
	 * Builds the create-profile request body. The names and password are re-decoded by reading
	 * their UTF-8 bytes as ISO-8859-1, so each byte becomes one char: "é" (bytes C3 A9) becomes
	 * the two chars "Ã©". The email is sent as typed, and on a JSONException the object built so
	 * far is returned.
	 */
	private JSONObject getConvertedinJson(String fname, String lname, int i,
			String email1, String password12, long final_birth_date_timestamp2,
			CharSequence radio_btn_gender2, String timezoneID2,
			String heightUnits) {

		JSONObject customer = new JSONObject();
		try {

			customer.put("firstName", new String(fname.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
			customer.put("lastName", new String(lname.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
			// The height number is in the unit given by heightUnit; it is 0 when no unit is
			// chosen.
			customer.put("defaultHeight", i);
			customer.put("heightUnit", heightUnits);
			customer.put("emailAddress", email1);
			customer.put("password", new String(password12.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
			// Epoch milliseconds from updateDisplay, or 0 if no date was picked.
			customer.put("dateOfBirth", final_birth_date_timestamp2);
			customer.put("gender", radio_btn_gender2);
			customer.put("timezone", timezoneID2);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return customer;
	}

	public boolean isEmailValid1(String email) {
		String regExpn = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
				+ "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches())
			return true;
		else
			return false;
	}

	/**
	 * Tests the given text against: at least seven characters, with one uppercase letter and one
	 * digit anywhere. "Secret12" passes and "secret12" fails.
	 */
	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^(?=.*[A-Z])(?=.*[0-9]).{7,}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * True if any network the ConnectivityManager reports is CONNECTED. A connected network
	 * doesn't mean the server answers; that case falls to the registration task's failure dialog.
	 */
	public boolean isConnectingToInternet(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Shows a cancelable info dialog with one OK button. The later setIcon(null) clears the icon
	 * set just before it, so only the title shows.
	 */
	private void inFo(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setCancelable(true);

		builder.setTitle(getString(R.string.dialog_info));
		builder.setIcon(R.drawable.app_icon);
		builder.setCancelable(true);

		builder.setIcon(null);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Compiles text as a regex and tests it with matches() against the whole current password; the
	 * validation patterns wrap their lookaheads in ^.* and .*$ so they can match the full string.
	 */
	public boolean regExpression(String text) {

		Pattern pattern = Pattern.compile(text);

		Matcher mat = pattern.matcher(password.getText().toString());
		if (mat.matches()) {

			return true;
		} else {
			return false;
		}

	}

	/**
	 * The first press closes an open wheel panel and restores the prompts if no height or weight
	 * is recorded; only a press with the panel hidden finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (myLayout.getVisibility() == View.VISIBLE) {

			myLayout.setVisibility(View.GONE);

			if (height.equalsIgnoreCase(""))
				spinnerheight.setText(R.string.height_prompt);
			if (weight.equalsIgnoreCase(""))
				spinnerweight.setText(R.string.weight_prompt);

		} else {
			finish();
		}
	}

	/**
	 * Gives the base class access to this screen's slide menu.
	 */
	@Override
	public SlideMenu getSlideMenu() {
		return slidemenu;
	}

	/**
	 * Moves guest readings to the new user's database on the calling thread. Each kind is read
	 * from the guest store, deleted there, marked unsynced and then written in a Handler post, so
	 * the writes run on a later pass of the message loop, after this method returns.
	 */
	private void portData() {

		data = new DataBase(CreateAccountActivity.this, firstname.getText()
				.toString());

		DataBase userdata = new DataBase(getApplicationContext());

		// Transfer all Weight Data
		final ArrayList<Lifetrack_infobean> weightReadings = userdata
				.getAllWeightDetails();

		// Now Delete data from GuestUser Account
		userdata.deleteAllWeightReading();

		Log.d("Sim", "the size of the weight readings is "
				+ weightReadings.size());

		// Readings are marked "no" before insertion, so they are stored as unsynced.
		if (weightReadings.size() > 0) {
			for (Lifetrack_infobean item : weightReadings)
				item.setIsSynced("no");

			// Actual copy
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Weight readings go into both the main table and the unsynced table.
					data.weighttrackentry(weightReadings);
					data.weightTrackEntryUnsynced(weightReadings);

				}
			}, 0);

		}

		// Transfer all BP Data
		final ArrayList<Lifetrack_infobean> bpReadings = userdata.getbpDetails();

		// Now Delete data from GuestUser Account
		userdata.deleteAllBpReading();

		Log.d("Sim",
				"the size of the BP readings is " + bpReadings.size());

		if (bpReadings.size() > 0) {
			for (Lifetrack_infobean item : bpReadings)
				item.setIsSynced("no");

			// Actual copy
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// BP readings likewise go into both the main and unsynced tables.
					data.bpEntry(bpReadings);
					data.bpEntry_unsync(bpReadings);

				}
			}, 0);

		}

		// Transfer all Thermometer Data
		final ArrayList<Lifetrack_infobean> thermoReadings = userdata
				.getAllThermometerDetails();

		// Now Delete data from GuestUser Account
		userdata.deleteAllThermometerReading();

		Log.d("Sim", "the size of the thermometer readings is "
				+ thermoReadings.size());

		if (thermoReadings.size() > 0) {
			for (Lifetrack_infobean item : thermoReadings)
				item.setIsSynced("no");

			// Actual copy
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					// Thermometer readings get a single insert call.
					data.entryThermometerInfo(thermoReadings);

				}
			}, 0);

		}

		// Transfer all Glucose Data
		final ArrayList<Lifetrack_infobean> glucoseReadings = userdata
				.getAllGlucoseDetails();

		// Now Delete data from GuestUser Account
		userdata.deleteAllGlucoseReading();

		Log.d("Sim", "the size of the glucose readings is "
				+ glucoseReadings.size());

		if (glucoseReadings.size() > 0) {
			for (Lifetrack_infobean item : glucoseReadings)
				item.setIsSynced("no");

			// Actual copy
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					data.entryGlucoseInfo(glucoseReadings);

				}
			}, 0);

		}

		// Transfer all Activity Data
		final ArrayList<Lifetrack_infobean> activityReadings = userdata
				.getAllActivityDetails();

		Log.d("Sim", "the size of the activity readings is "
				+ activityReadings.size());
		if (activityReadings.size() > 0) {

			for (Lifetrack_infobean item : activityReadings)
				item.setIsSynced("no");

			// Actual copy
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Activity readings go into both the main and unsynced tables.
					data.lifetrackentry(activityReadings);
					data.lifetrackentryUnsynced(activityReadings);

				}
			}, 0);

		}
	}

	/**
	 * Background copy of guest readings into the new user's database with a percentage progress
	 * dialog. For each of five kinds it deletes the guest rows, marks the copies unsynced and
	 * inserts them, then shows the server's statusMessage and finishes on OK.
	 */
	private class Databasecopy extends AsyncTask<Void,Integer,Void> {

		/**
		 * fromCopy is the guest store, and userdata is the store named by the new user's first
		 * name.
		 */
		private DataBase fromCopy;
		private DataBase userdata;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			/* Show Progress Dialog */
			progressDialog = new ProgressDialog(CreateAccountActivity.this);
			// A horizontal determinate bar; progress values are percentages from 0 to 100.
			progressDialog.setIndeterminate(false);
			progressDialog.setTitle("Copying Records");

			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("0 % Complete");
			progressDialog.show();

			// Database of the new account
			userdata = new DataBase(CreateAccountActivity.this, firstname
					.getText().toString());

			// Guest database to copy from
			fromCopy = new DataBase(getApplicationContext());

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// A small initial value shows the bar has started before the readings load.
			publishProgress(2);

			// Totals for the progress bar

			ArrayList<Lifetrack_infobean> weightReadings = fromCopy
					.getAllWeightDetails();
			int WeightSize = weightReadings.size();

			ArrayList<Lifetrack_infobean> bpReadings = fromCopy.getbpDetails();
			int bpSize = bpReadings.size();

			ArrayList<Lifetrack_infobean> thermoReadings = fromCopy
					.getAllThermometerDetails();
			int thermoSize = thermoReadings.size();

			ArrayList<Lifetrack_infobean> glucoseReadings = fromCopy
					.getAllGlucoseDetails();
			int glucoseSize = glucoseReadings.size();

			ArrayList<Lifetrack_infobean> activityReadings = fromCopy
					.getAllActivityDetails();
			int activitySize = activityReadings.size();

			// A float total makes each ratio fractional before it is scaled to a percentage.
			float totReadings = WeightSize + bpSize + thermoSize + glucoseSize
					+ activitySize;

			// Transfer all Weight Data

			fromCopy.deleteAllWeightReading();

			// The guest rows were deleted just above, so from here these readings exist only in
			// the loaded list until inserted.
			if (WeightSize > 0) {
				// The halfway mark uses integer division first: with 10 weight readings and 30
				// total, (10/2)/30 = 0.166 shows as 16%, then 10/30 shows 33% after the insert.
				float ratio = (float) ((float) (WeightSize / 2) / totReadings);
				int progress = (int) (ratio * 100);
				publishProgress(progress);

				for (Lifetrack_infobean item : weightReadings)
					item.setIsSynced("no");

				userdata.weighttrackentry(weightReadings);
				userdata.weightTrackEntryUnsynced(weightReadings);

				ratio = (float) ((float) (WeightSize) / totReadings);
				progress = (int) (ratio * 100);
				publishProgress(progress);

			}

			// Transfer all BP Data

			fromCopy.deleteAllBpReading();

			if (bpSize > 0) {
				// Each later kind starts from the sizes of the kinds before it: with 10 weight, 20
				// BP and 30 total, BP steps at (10+10)/30 = 66% and then 30/30 = 100%.
				float ratio = (float) ((float) (WeightSize + (bpSize / 2)) / totReadings);
				int progress = (int) (ratio * 100);
				publishProgress(progress);

				for (Lifetrack_infobean item : bpReadings)
					item.setIsSynced("no");

				userdata.bpEntry(bpReadings);
				userdata.bpEntry_unsync(bpReadings);

				ratio = (float) ((float) (WeightSize + bpSize) / totReadings);
				progress = (int) (ratio * 100);
				publishProgress(progress);

			}

			// Transfer all Thermometer Data

			fromCopy.deleteAllThermometerReading();

			if (thermoSize > 0) {
				float ratio = (float) ((float) (WeightSize + bpSize + (thermoSize / 2)) / totReadings);
				int progress = (int) (ratio * 100);
				publishProgress(progress);

				for (Lifetrack_infobean item : thermoReadings)
					item.setIsSynced("no");

				userdata.entryThermometerInfo(thermoReadings);

				ratio = (float) ((float) (WeightSize + bpSize + thermoSize) / totReadings);
				progress = (int) (ratio * 100);
				publishProgress(progress);

			}

			// Transfer all Glucose Data

			fromCopy.deleteAllGlucoseReading();

			if (glucoseSize > 0) {
				float ratio = (float) ((float) (WeightSize + bpSize
						+ thermoSize + (glucoseSize / 2)) / totReadings);
				int progress = (int) (ratio * 100);
				publishProgress(progress);
				for (Lifetrack_infobean item : glucoseReadings)
					item.setIsSynced("no");

				userdata.entryGlucoseInfo(glucoseReadings);

				ratio = (float) ((float) (WeightSize + bpSize + thermoSize + glucoseSize) / totReadings);
				progress = (int) (ratio * 100);
				publishProgress(progress);

			}

			// Transfer all Activity Data

			fromCopy.deleteAllActvityReading();

			if (activitySize > 0) {
				float ratio = (float) ((float) (WeightSize + bpSize
						+ thermoSize + glucoseSize + activitySize / 2) / totReadings);
				int progress = (int) (ratio * 100);
				publishProgress(progress);
				for (Lifetrack_infobean item : activityReadings)
					item.setIsSynced("no");

				// 100 is published before the activity inserts run, so the bar shows complete
				// while those writes are still going.
				publishProgress(100);
				userdata.lifetrackentry(activityReadings);
				userdata.lifetrackentryUnsynced(activityReadings);

			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progressDialog.setProgress(progress[0]);
			String message = progress[0].toString() + "% Complete";
			progressDialog.setMessage(message);

		}

		/**
		 * statusMessage is the text stored by callweb_Register from the server reply; OK finishes
		 * the activity.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			AlertDialog.Builder builder;

			Dialog d = new Dialog(context);
			boolean t = d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			builder = new AlertDialog.Builder(context);
			builder.setMessage(statusMessage)
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();

									finish();

								}
							});
			AlertDialog alert = builder.create();

			alert.show();
		}

	}


}
