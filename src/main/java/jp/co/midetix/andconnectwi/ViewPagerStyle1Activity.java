/*
 * Shows a graph screen for one activity metric, chosen by the "from" intent extra, across three
 * ViewPager pages: daily/weekly, monthly and yearly. onCreate loads the user's rows from DataBase,
 * finds the row whose date equals the "date" extra, and stores that date in the application global
 * as both the activity date and the month date. The arrow buttons move those shared dates by seven
 * days or one month, depending on ChartType, which the page-change listener sets, and then push
 * the change into the page fragments through their static methods. The fragments call back through
 * the implemented interfaces to show the value under the crosshair or to report a month without
 * data. The logo button captures the screen as a PNG and offers it through a send chooser.
 */
package jp.co.midetix.andconnectwi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/**
 * Implements the fragment callback interfaces so the daily, monthly and yearly pages can write
 * their values into tv_value and move the month header of this activity.
 */
public class ViewPagerStyle1Activity extends FragmentActivity implements
		ActivityDailyPageFragment.chatType, ActivityMonthlyPageFragment.chatTypeTwo, ActivityMonthlyPageFragment.crossHairVal,
		ActivityYearlyPageFragment.YearlycrossHairVal {

	/**
	 * Built in setUpView with the metric name and the start index, so both must be set before
	 * setUpView runs.
	 */
	private ViewPagerAdapter _adapter;

	/** Tab ViewPager */
	private ViewPager _mViewPager;

	/** Tab indicator buttons */
	private Button _btn1;

	private Button _btn2;

	private Button _btn3;
	ImageView back_btn;

	private TextView header;
	/**
	 * Value of the "from" extra; it picks the metric icon and is handed to the adapter, so it is
	 * read in onCreate before setUpView.
	 */
	String from;

	ImageView logo, imageview_type;
	TextView tv_value, tv_graph_type1;

	/**
	 * Application object that holds the two dates shared with the fragments: the activity date
	 * used by the weekly page and the month date used by the monthly and yearly pages.
	 */
	AndMedical_App_Global mAndMedical_App_Global;

	/**
	 * Writes the bitmap to a fixed file under the Pictures folder of external storage, overwriting
	 * the previous capture. sendMail is reached only when the write and close succeed; any I/O
	 * failure is only logged, and nothing is sent.
	 */
	public void saveBitmap(Bitmap bitmap) {
		String filePath = Environment.getExternalStorageDirectory()
				+ File.separator + "Pictures" + "/screenshot.png";
		File imagePath = new File(filePath);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imagePath);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			sendMail(filePath);
		} catch (FileNotFoundException e) {
			Log.e("GREC", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("GREC", e.getMessage(), e);
		}
	}

	RelativeLayout main_view, main_rl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity_monitor);

		// The cast requires the manifest's application class to be AndMedical_App_Global;
		// otherwise it throws ClassCastException.
		mAndMedical_App_Global = (AndMedical_App_Global) getApplicationContext();
		back_btn = (ImageView) findViewById(R.id.slide_btn);
		logo = (ImageView) findViewById(R.id.logo);
		leftarrow = (ImageButton) findViewById(R.id.leftarrow);
		rightarrow = (ImageButton) findViewById(R.id.rightarrow);
		dates = (TextView) findViewById(R.id.dates);
		tv_value = (TextView) findViewById(R.id.tv_value);
		imageview_type = (ImageView) findViewById(R.id.imageview_type);
		header = (TextView) findViewById(R.id.name_);
		tv_graph_type1 = (TextView) findViewById(R.id.tv_graph_type1);
		main_rl = (RelativeLayout) findViewById(R.id.main_view);
		header.setVisibility(View.VISIBLE);
		header.setText("Activity Monitor Graph");
		logo.setVisibility(View.VISIBLE);
		logo.setBackgroundResource(R.drawable.share_xxhdpi);
		ChartType = "Daily";
		main_view = (RelativeLayout) findViewById(R.id.main_view);
		// The logged-in user name selects the DataBase, and it falls back to an empty string when
		// none is stored.
		SharedPreferences settings = getSharedPreferences("ANDMEDICAL",
				Context.MODE_PRIVATE);
		String SEL_USERNAME = settings.getString("login_username", "");
		db = new DataBase(ViewPagerStyle1Activity.this, SEL_USERNAME);
		// Requires non-null extras and a "date" extra in yyyy-MM-dd form, because every later date
		// step parses it with that pattern.
		mAndMedical_App_Global.setMaonthDate(getIntent().getExtras().getString(
				"date"));
		datafrom_db = db.getLifeDetails();

		mAndMedical_App_Global.setMaonthDate(getIntent().getExtras()
				.getString("date").toString());
		mAndMedical_App_Global.setActivityDate(getIntent().getExtras()
				.getString("date").toString());
		// Keeps the last row whose date matches. With no match, datePosition keeps its default of
		// 0 and the screen starts at the first row. The list must hold at least one row, or
		// datafrom_db.get(datePosition) below throws.
		for (int i = 0; i < datafrom_db.size(); i++) {
			if (getIntent().getExtras().getString("date")
					.equalsIgnoreCase(datafrom_db.get(i).getDate())) {
				datePosition = i;
			}
		}
		// These first visibility rules are overridden by the two checks that follow. Example: with
		// 20 rows and position 16, 20 - 16 = 4 < 6 hides the right arrow; with position 5, the
		// left arrow is hidden because 5 <= 6.
		if (datafrom_db.size() == datePosition + 1) {
			rightarrow.setVisibility(View.GONE);
			leftarrow.setVisibility(View.VISIBLE);
		} else if (datePosition == 0) {
			rightarrow.setVisibility(View.VISIBLE);
			leftarrow.setVisibility(View.GONE);
		} else {
			rightarrow.setVisibility(View.VISIBLE);
			leftarrow.setVisibility(View.VISIBLE);
		}
		if (datafrom_db.size() - datePosition < 6) {
			rightarrow.setVisibility(View.GONE);
		}

		if (datePosition <= 6) {

			leftarrow.setVisibility(View.GONE);
		}

		logo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the drawing cache of the whole root view, so the capture holds the header
				// and values as well as the graph.
				View v1 = main_rl.getRootView();
				v1.setDrawingCacheEnabled(true);
				Bitmap bmp = Bitmap.createBitmap(v1.getDrawingCache());
				saveBitmap(bmp);
			}
		});
		new Lifetrack_infobean();
		// Sets the header range text and the months field that page 0 restores later.
		dataChange(datafrom_db.get(datePosition).getDate());

		rightarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ChartType.equalsIgnoreCase("Daily")) {

					// Steps the row index by a week. If that passes the end, the step is undone
					// and the handler returns with nothing changed. Example: with 10 rows at
					// position 5, 12 >= 10 resets the index to 5.
					datePosition = datePosition + 7;
					if (datePosition >= datafrom_db.size()) {
						datePosition = datePosition - 7;
						return;
					}

					Lifetrack_infobean b = datafrom_db.get(datePosition);
					today_date = String.valueOf(b.getDate());

					// The shown date moves by calendar arithmetic on the stored activity date, not
					// by reading the row's date, so month and year rollovers work: 2020-12-28 plus
					// 7 days gives 2021-01-04.
					String datenew = mAndMedical_App_Global.getActivityDate();

					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Calendar c = Calendar.getInstance();

					try {

						// Setting the date to the given date
						c.setTime(sdf.parse(datenew));
						// Number of Days to add
						c.add(Calendar.DAY_OF_MONTH, 7);
						// Date after adding the days to the given date
						datenew = sdf.format(c.getTime());
						mAndMedical_App_Global.setActivityDate(datenew);

						// Display the new date after addition of days
						dataChange(datenew);

					} catch (ParseException e1) {
						e1.printStackTrace();
					}

					if (datafrom_db.size() == datePosition + 1) {
						rightarrow.setVisibility(View.GONE);
						leftarrow.setVisibility(View.VISIBLE);
					} else {
						rightarrow.setVisibility(View.VISIBLE);
						leftarrow.setVisibility(View.VISIBLE);
					}
					// Tells the daily page to redraw for the new week end date.
					ActivityDailyPageFragment.chaangeGraphDate(datenew, true);
					// Applied last, so it wins over the rules above: fewer than 6 rows left hides
					// the right arrow.
					if (datafrom_db.size() - datePosition < 6) {
						rightarrow.setVisibility(View.GONE);
						leftarrow.setVisibility(View.VISIBLE);
					}

				} else if (ChartType.equalsIgnoreCase("Monthly")) {

					try {
						String datenew = mAndMedical_App_Global
								.getMaonthDate();

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");

						Calendar c = Calendar.getInstance();

						// Setting the date to the given date
						c.setTime(sdf.parse(datenew));

						// Number of months to add
						c.add(Calendar.MONTH, 1);

						// Date after adding the month to the given date
						String newDate = sdf.format(c.getTime());

						mAndMedical_App_Global.setMaonthDate(newDate);
						// Must run before the checks below, because it refreshes monthName and the
						// header text.
						setMonth(newDate);

						// monthName comes from a default-locale MMM pattern, so these checks match
						// only where the short month names are Jan and Dec. January hides the left
						// arrow and December hides the right arrow.
						if (monthName.equalsIgnoreCase("Jan")) {
							leftarrow.setVisibility(View.GONE);
							rightarrow.setVisibility(View.VISIBLE);

						} else if (monthName.equalsIgnoreCase("Dec")) {
							leftarrow.setVisibility(View.VISIBLE);
							rightarrow.setVisibility(View.GONE);
						} else {
							leftarrow.setVisibility(View.VISIBLE);
							rightarrow.setVisibility(View.VISIBLE);
						}

						// The direction string tells the monthly fragment which way the month
						// moved.
						ActivityMonthlyPageFragment.chaangeGraph(true, "right");

					} catch (ParseException e1) {
						e1.printStackTrace();
					}

				} else if (ChartType.equalsIgnoreCase("Yearly")) {
					// The yearly page has no navigation, and either arrow only shows this dialog.
					inFo("No data found !");

				}

			}
		});

		leftarrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ChartType.equalsIgnoreCase("Daily")) {

					datePosition = datePosition - 7;
					// A negative number is the only value whose text contains "-", so this is a
					// check for stepping before the first row. Example: position 3 becomes -4, and
					// the index is restored to 3.
					if (String.valueOf(datePosition).contains("-")) {
						datePosition = datePosition + 7;
					} else {
						Lifetrack_infobean b = datafrom_db.get(datePosition);
						today_date = String.valueOf(b.getDate());

						String datenew = mAndMedical_App_Global
								.getActivityDate();

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");
						Calendar c = Calendar.getInstance();

						try {

							// Setting the date to the given date
							c.setTime(sdf.parse(datenew));
							// Number of Days to add
							c.add(Calendar.DAY_OF_MONTH, -7);
							// Date after adding the days to the given date
							datenew = sdf.format(c.getTime());

							mAndMedical_App_Global.setActivityDate(datenew);

							// Display the new date after addition of days
							dataChange(datenew);

						} catch (ParseException e1) {
							e1.printStackTrace();
						}
						if (datePosition == 0) {
							leftarrow.setVisibility(View.GONE);

						} else {
							leftarrow.setVisibility(View.VISIBLE);
							rightarrow.setVisibility(View.VISIBLE);
						}

						ActivityDailyPageFragment.chaangeGraphDate(datenew, true);

						// Applied last: when fewer than 6 rows lie before the position, the left
						// arrow is hidden and the right arrow is shown.
						if (datePosition < 6) {
							leftarrow.setVisibility(View.GONE);
							rightarrow.setVisibility(View.VISIBLE);
						}
					}

				} else if (ChartType.equalsIgnoreCase("Monthly")) {

					try {
						String datenew = mAndMedical_App_Global
								.getMaonthDate();

						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd");

						Calendar c = Calendar.getInstance();

						// Setting the date to the given date
						c.setTime(sdf.parse(datenew));

						// Number of months to add
						c.add(Calendar.MONTH, -1);

						// Date after adding the month to the given date
						String newDate = sdf.format(c.getTime());

						mAndMedical_App_Global.setMaonthDate(newDate);
						setMonth(newDate);

						if (monthName.equalsIgnoreCase("Jan")) {
							leftarrow.setVisibility(View.GONE);
							rightarrow.setVisibility(View.VISIBLE);

						} else if (monthName.equalsIgnoreCase("Dec")) {
							leftarrow.setVisibility(View.VISIBLE);
							rightarrow.setVisibility(View.GONE);
						} else {
							leftarrow.setVisibility(View.VISIBLE);
							rightarrow.setVisibility(View.VISIBLE);
						}

						ActivityMonthlyPageFragment.chaangeGraph(true, "left");

					} catch (ParseException e1) {
						e1.printStackTrace();
					}

				} else if (ChartType.equalsIgnoreCase("Yearly")) {
					inFo("No data found !");
				}
			}
		});
		// The "from" extra must be present, since equalsIgnoreCase is called on it. A value
		// matching none of the five names keeps the layout's default icon.
		from = getIntent().getExtras().getString("from");
		if (from.equalsIgnoreCase("calories")) {
			imageview_type.setBackgroundResource(R.drawable.cal_icon);
		}
		if (from.equalsIgnoreCase("distance")) {
			imageview_type.setBackgroundResource(R.drawable.miles_icon);

		}
		if (from.equalsIgnoreCase("heart")) {
			imageview_type.setBackgroundResource(R.drawable.heart_icon);

		}
		if (from.equalsIgnoreCase("sleep")) {
			imageview_type.setBackgroundResource(R.drawable.hours_icon);

		}

		if (from.equalsIgnoreCase("steps")) {
			imageview_type.setBackgroundResource(R.drawable.steps_icon);

		}

		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// setUpView must come first, because setTab attaches its listener to the pager created
		// there.
		setUpView();
		setTab();
	}

	public void sendMail(String filePath) {
		// For a File in SD card
		String path2 = "file://" + filePath;

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "someone@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.email_screenshot_graph));
		intent.putExtra(Intent.EXTRA_TEXT,
				getString(R.string.email_message_temp_file));
		intent.setType("image/png");

		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path2));
		startActivity(Intent.createChooser(intent,
				getString(R.string.chooser_title_sendmail)));

	}

	static String path = "";
	/**
	 * ChartType holds "Daily", "Monthly" or "Yearly". Both arrow handlers branch on it; onCreate
	 * sets it to "Daily" and the page listener changes it.
	 */
	String text, ChartType;

	/**
	 * Set up ViewPager
	 */
	private void setUpView() {
		_mViewPager = (ViewPager) findViewById(R.id.viewPager);

		_adapter = new ViewPagerAdapter(getApplicationContext(),
				getSupportFragmentManager(), from, datePosition);
		_mViewPager.setAdapter(_adapter);
		// Page 0 is the daily page, which matches the "Daily" value that onCreate gives ChartType.
		_mViewPager.setCurrentItem(0);
		// Keeps pages up to three positions away alive instead of destroying them, so the static
		// fragment calls made from the arrows reach created pages.
		_mViewPager.setOffscreenPageLimit(3);
		initButton();

	}

	/**
	 * ViewPager tab set up
	 */
	private void setTab() {

		_mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Restores the week text saved by the last dataChange. It always shows the left
				// arrow and hides the right arrow, whatever the row position is.
				if (position == 0) {

					ChartType = "Daily";
					ChartType = "Daily";
					Log.v(" Date ", "Daily");
					rightarrow.setVisibility(View.GONE);
					leftarrow.setVisibility(View.VISIBLE);
					dates.setText(months);
					tv_graph_type1.setText("Weekly");
					ActivityDailyPageFragment.firstValues();

				}
				if (position == 1) {
					ChartType = "Monthly";
					ChartType = "Monthly";
					Log.v(" Date ", "Monthly");

					// The header switches to the month of the shared month date, for example "Mar
					// 2021".
					setMonth(mAndMedical_App_Global.getMaonthDate());

					rightarrow.setVisibility(View.VISIBLE);

					leftarrow.setVisibility(View.VISIBLE);

					tv_graph_type1.setText("Monthly");

					ActivityMonthlyPageFragment.firstValues();

				}
				// The header shows only the year of the month date. monthName is still refreshed,
				// even though the arrows do not navigate on this page.
				if (position == 2) {
					ActivityYearlyPageFragment.firstValues();
					ChartType = "Yearly";
					ChartType = "Yearly";
					Log.v(" Date ", "Yearly");

					SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
					Date d;
					try {
						d = s.parse(mAndMedical_App_Global.getMaonthDate());

						SimpleDateFormat df2 = new SimpleDateFormat("yyyy",
								Locale.getDefault());

						df1 = new SimpleDateFormat("dd", Locale.getDefault());
						df3 = new SimpleDateFormat("MMM", Locale.getDefault());

						startDayOfMonth = df3.format(d);
						startDay = df2.format(d);

						monthName = startDayOfMonth;
						tv_graph_type1.setText("Yearly");

						dates.setText(startDay);

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				// Resizes the indicator dots to match the selected page.
				btnAction(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * The dot for the selected page is set to 30 by 30 and the others to 20 by 20. A position
	 * outside 0 to 2 leaves all three unchanged.
	 */
	private void btnAction(int position) {

		switch (position) {
		case 0:
			setButton(_btn1, "", 30, 30);
			setButton(_btn2, "", 20, 20);
			setButton(_btn3, "", 20, 20);
			break;
		case 1:
			setButton(_btn2, "", 30, 30);
			setButton(_btn1, "", 20, 20);
			setButton(_btn3, "", 20, 20);
			break;
		case 2:
			setButton(_btn2, "", 20, 20);
			setButton(_btn1, "", 20, 20);
			setButton(_btn3, "", 30, 30);
			break;
		}

	}

	/**
	 * Tab ViewPager indicator init
	 */
	private void initButton() {
		_btn1 = (Button) findViewById(R.id.btn1);
		_btn2 = (Button) findViewById(R.id.btn2);
		_btn3 = (Button) findViewById(R.id.btn3);

		setButton(_btn1, "", 30, 30);
		setButton(_btn2, "", 20, 20);
		setButton(_btn3, "", 20, 20);
	}

	/**
	 * Tab ViewPager setting button
	 * 
	 * @param btn
	 *            button
	 * @param text
	 *            string text
	 * @param height
	 *            button height
	 * @param width
	 *            button width
	 */
	private void setButton(Button btn, String text, int height, int width) {
		// TextView.setWidth and setHeight take exact pixel sizes, so the dots are not scaled for
		// screen density.
		btn.setWidth(width);
		btn.setHeight(height);
		btn.setText(text);
	}

	SimpleDateFormat df1, df3;
	String today_date;
	Calendar mCal;
	Calendar tmpCal;
	private TextView cal;
	String display_calories;
	String formattedDate;
	ImageButton leftarrow, rightarrow;
	/**
	 * Parses a yyyy-MM-dd date and shows "MMM yyyy"; for example, 2021-03-15 gives "Mar 2021" in
	 * an English locale. It also overwrites startDayOfMonth and startDay, which dataChange shares.
	 * If parsing fails, nothing changes.
	 */
	private void setMonth(String d1) {

		SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
		Date d;
		try {
			d = s.parse(d1);

			SimpleDateFormat df2 = new SimpleDateFormat("yyyy",
					Locale.getDefault());

			df1 = new SimpleDateFormat("dd", Locale.getDefault());
			df3 = new SimpleDateFormat("MMM", Locale.getDefault());

			startDayOfMonth = df3.format(d);
			startDay = df2.format(d);

			monthName = startDayOfMonth;
			dates.setText(startDayOfMonth + " " + startDay);

		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Millisecond times of the end day (previous) and the start day (after) of the last week
	 * computed by dataChange.
	 */
	long after, previous;
	String startDayOfMonth, endDayOfMonth;
	String startDay, endDay;
	TextView dates;
	String monthName = "";
	Calendar myCalendar = Calendar.getInstance();

	/**
	 * Builds a seven-day range that ends on the given date. Case 0 records the given day's month
	 * and day, and case 4 steps back six days. Example: 2021-03-10 gives "Mar 04- 10", and
	 * 2021-03-03 gives "Feb 25-Mar 03". The text goes to the header and to months.
	 */
	private void dataChange(String date) {
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		mCal = Calendar.getInstance();

		// If the date cannot be parsed, the current time is used as the end of the week.
		Date d = mCal.getTime();
		try {
			d = df2.parse(date);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		mCal.setTime(d);

		for (int i = 0; i < 5; i++) {
			Calendar temp = (Calendar) mCal.clone();
			temp.add(Calendar.DAY_OF_YEAR, i);
		}
		// Day 0 gives the end of the shown week, day -6 its start
		for (int i = 0; i < 5; i++) {
			Calendar temp = (Calendar) mCal.clone();
			switch (i) {
			case 0:
				previous = temp.getTime().getTime();
				Date d1 = temp.getTime();
				SimpleDateFormat sdf1 = new SimpleDateFormat("EEE",
						Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				df3 = new SimpleDateFormat("MMM", Locale.getDefault());
				startDayOfMonth = df3.format(d1);
				startDay = df1.format(d1);
				break;
			case 1:
				temp.add(Calendar.DAY_OF_YEAR, 1);

				Date d2 = temp.getTime();
				SimpleDateFormat sdf2 = new SimpleDateFormat("EEE",
						Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());

				break;
			case 2:
				temp.add(Calendar.DAY_OF_YEAR, 2);
				Date d3 = temp.getTime();
				SimpleDateFormat sdf3 = new SimpleDateFormat("EEE",
						Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				break;
			case 3:
				temp.add(Calendar.DAY_OF_YEAR, 3);
				Date d4 = temp.getTime();
				SimpleDateFormat sdf4 = new SimpleDateFormat("EEE",
						Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				break;
			case 4:
				temp.add(Calendar.DAY_OF_YEAR, -6);
				Date d5 = temp.getTime();
				after = temp.getTime().getTime();
				SimpleDateFormat sdf5 = new SimpleDateFormat("EEE",
						Locale.getDefault());
				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				df3 = new SimpleDateFormat("MMM", Locale.getDefault());

				endDayOfMonth = df3.format(d5);
				endDay = df1.format(d5);
				// Only the short month names are compared, and that is enough because a seven-day
				// span cannot reach the same month in another year.
				if (startDayOfMonth.equals(endDayOfMonth)) {
					dates.setText(startDayOfMonth + " " + endDay + "- "
							+ startDay);
					months = startDayOfMonth + " " + endDay + "- " + startDay;

				} else {
					dates.setText(endDayOfMonth + " " + endDay + "-"
							+ startDayOfMonth + " " + startDay);
					months = endDayOfMonth + " " + endDay + "-"
							+ startDayOfMonth + " " + startDay;
				}
				break;
			}

		}
	}

	/**
	 * The last week range text, which page 0 shows again when it is reselected.
	 */
	String months = "";

	DataBase db;
	ArrayList<Lifetrack_infobean> datafrom_db;
	/**
	 * Index into datafrom_db of the row the weekly page is on; it starts at the default 0.
	 */
	int datePosition;
	String logopath = "";
	File storagePath = null;
	File myImage = null;

	/**
	 * Shows a cancelable info dialog whose OK button dismisses it. The icon is set and then
	 * cleared, so none is shown.
	 */
	@SuppressWarnings("deprecation")
	private void inFo(String s) {
		AlertDialog.Builder infoAlert = new AlertDialog.Builder(this);
		infoAlert.setMessage(s).setCancelable(true);
		infoAlert.setTitle(getString(R.string.dialog_info));
		infoAlert.setIcon(R.drawable.app_icon);

		infoAlert.setCancelable(true);
		infoAlert.setIcon(null);
		infoAlert.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		AlertDialog alert = infoAlert.create();
		alert.show();
	}

	/**
	 * Called by the monthly fragment with a message and a direction string. "left" adds one month
	 * to the shared month date and "right" subtracts one, then the header is refreshed and the
	 * message is shown. Example: with month date 2021-04-01, "right" gives 2021-03-01 and the
	 * header "Mar 2021".
	 */
	@Override
	public void typeTwoOfChart(String s, String from_type) {

		try {
			String datenew = mAndMedical_App_Global.getMaonthDate();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(datenew));
			if (from_type.equalsIgnoreCase("left")) {
				c.add(Calendar.MONTH, 1);
			}
			if (from_type.equalsIgnoreCase("right")) {
				c.add(Calendar.MONTH, -1);
			}
			// Date after moving the month of the given date
			String newDate = sdf.format(c.getTime());

			mAndMedical_App_Global.setMaonthDate(newDate);
			setMonth(newDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		inFo(s);
	}

	/**
	 * Rounds the value to a whole number and appends s in purple through Html.fromHtml; for
	 * example, 1234.6 with s " kcal" shows 1235 followed by " kcal" in colour. s is inserted as
	 * HTML without escaping.
	 */
	@Override
	public void typeOfChart(String s, double value) {
		String hpercent = (int) Math.round(value)
				+ "<font color='#ad63b0'>" + s + "</font>";
		tv_value.setText(Html.fromHtml(hpercent), TextView.BufferType.SPANNABLE);

	}

	/**
	 * Uses the same rounding and coloured-label format for the crosshair value of the monthly
	 * page.
	 */
	@Override
	public void crossHair(String s, double value) {
		String value_s = (int) Math.round(value)
				+ "<font color='#ad63b0'>" + s
				+ "</font>";
		tv_value.setText(Html.fromHtml(value_s), TextView.BufferType.SPANNABLE);

	}

	/**
	 * Uses the same format for the crosshair value of the yearly page, so all three pages share
	 * tv_value.
	 */
	@Override
	public void yearlyCrossHair(String s, double value) {
		String value_s = (int) Math.round(value)
				+ "<font color='#ad63b0'>" + s
				+ "</font>";
		tv_value.setText(Html.fromHtml(value_s), TextView.BufferType.SPANNABLE);

	}

}
