/*
 * Shows a seven-day column chart of one activity measure (calories, steps, distance, heart rate or
 * sleep) from the local database. It also reports a rounded value and unit to the hosting activity
 * through the chatType callback. onCreateView loads all stored activity rows and the anchor date
 * held on the application object; chaangeGraphDate then fills the per-day values and labels, and
 * DrawShinobiChart builds the axes and column series from them. Most state is static and shared
 * across instances: newInstance sets from and m, onAttach sets mchatType, and onCreateView sets
 * the chart and array references. So newInstance, attachment and onCreateView must all run before
 * the static methods are called from outside.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.CategoryAxis;
import com.shinobicontrols.charts.ChartFragment;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.ColumnSeriesStyle;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;
import com.shinobicontrols.charts.TickStyle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

public class ActivityDailyPageFragment extends Fragment {

	TextView tv_value, tv_value_type,dates;
	/**
	 * Two-digit day-of-month labels, newest first: index 0 is the anchor date and index 6 is six
	 * days earlier.
	 */
	static String[] days_values;
	View root;
	double[] daysDate, daysDate_values;
	/**
	 * Per-day values in chronological order (index 0 is the oldest day), aligned with
	 * reverse_allDates; a day with no matching row stays 0.
	 */
	static double[] graph_values;
	/**
	 * allDates holds yyyy-MM-dd strings newest first, reverse_allDates holds the same strings
	 * oldest first, and reversedArray holds the day labels oldest first for the x axis.
	 */
	static  String[] allDates,reverse_allDates,reversedArray;
	static ArrayList<Lifetrack_infobean> datafrom_db;
	/**
	 * Sum of the chosen measure over the seven days, reset at the start of each chaangeGraphDate.
	 */
	static Double totalValue = 0.0;
	static  DataBase db;
	/**
	 * Kept so the next DrawShinobiChart can remove the previous series before adding a new one.
	 */
	static ColumnSeries series;
	String display_calories,today_date;
	long previous, after;
	AndMedical_App_Global mAndMedical_App_Global;
	static String mdAte = "", datePos, unitType;
	Calendar tmpCal, myCalendar = Calendar.getInstance(), mCal;
	SimpleDateFormat df1, df3;
	String formattedDate,startDay, endDay, text, startDayOfMonth, endDayOfMonth;
	ImageView Left, Right,imageview_type;
	static  ChartFragment chartFragment;
	static  ShinobiChart shinobiChart;
	/**
	 * Chooses the measure and is compared ignoring case against "calories", "steps", "distance",
	 * "heart" and "sleep"; any other value leaves every day at 0 and sends no unit callback.
	 */
	static  String from = "";
	static  Context m;

	static  chatType mchatType;
	/**
	 * Implemented by the hosting activity to receive a unit label and a value for display.
	 */
	public interface chatType {
		void typeOfChart(String type, double totalValue);
	}

	/**
	 * position is not used; from_create and context go into static fields, so the latest call
	 * decides them for every instance.
	 */
	public static Fragment newInstance(Context context, String from_create, int position) {
		ActivityDailyPageFragment presentationControlGrid = new ActivityDailyPageFragment();
		from = from_create;
		m = context;
		return presentationControlGrid;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container != null) {
			container.removeView(root);
		}
		try {
			root = inflater.inflate(R.layout.layout_three, null);
		} catch (Exception e) {

		}
		// Sends the "Daily" label with 0 before any data is read; mchatType must already be set by
		// onAttach.
		mchatType.typeOfChart("Daily",  0.0);
		Calendar calendar = Calendar.getInstance();
		System.out.println("Current time => " + calendar.getTime());
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
		mAndMedical_App_Global = (AndMedical_App_Global) getActivity()
				.getApplicationContext();
		// Looked up in the activity's framework FragmentManager, not the support one, so the
		// activity's layout must hold a ChartFragment with id chart.
		chartFragment = (ChartFragment)getActivity().getFragmentManager().findFragmentById(R.id.chart);
		shinobiChart = chartFragment.getShinobiChart();
		shinobiChart.setLicenseKey("YOUR-SHINOBI-LICENSE-KEY");
		shinobiChart.redrawChart();

		SharedPreferences mPrefs = getActivity().getSharedPreferences("ANDMEDICAL",
				Context.MODE_PRIVATE);
		mPrefs.getString("login_username", "");
		// "US" (the default) shows distance in miles; any other value shows kilometres.
		unitType = mPrefs.getString("measuringUnit", "US");

		db = new DataBase(getActivity());

		graph_values = new double[7];

		days_values = new String[7];
		daysDate_values = new double[7];
		allDates = new String[7];
		reverse_allDates = new String[7];

		formattedDate = df.format(calendar.getTime());
		// two days before now
		text = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(myCalendar.getTime().getTime() - (24 * 60 * 60 * 1000)- (24 * 60 * 60 * 1000));
		dataChange(text);
		// getting all Activity data from DB
		datafrom_db = db.getAllActivityDetails();

		datePos = mAndMedical_App_Global.getActivityDate();
		chaangeGraphDate(datePos, false);

		DrawShinobiChart();

		return root;
	}

	/**
	 * positation is the anchor date as yyyy-MM-dd. With call true the chart's series and axes are
	 * rebuilt through cleanupChart; with false only a redraw happens, which onCreateView follows
	 * with DrawShinobiChart. allDates is reused, not reallocated, so onCreateView must have run
	 * first.
	 */
	public static void chaangeGraphDate(String positation, boolean call) {
		graph_values = new double[7];
		days_values = new String[7];
		totalValue = 0.0;
		try {
			// collect the seven days ending with the given date
			for (int dayswise = 0; dayswise < 7; dayswise++) {
				SimpleDateFormat DayFormat = new SimpleDateFormat(
						"yyyy-MM-dd", Locale.getDefault());
				try {
					Calendar dateChooser = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd", Locale.getDefault());
					// If positation does not parse, the ParseException is caught for that day and
					// its slots stay null.
					dateChooser.setTime(sdf.parse(positation));
					dateChooser.add(Calendar.DATE, -(dayswise));
					// mdAte ends up holding the oldest of the seven dates.
					Date selectedDate1 = DayFormat.parse(mdAte = DayFormat.format(dateChooser.getTime()));
					String da1 = DayFormat.format(selectedDate1);
					allDates[dayswise] = da1;
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd", Locale.getDefault());

					String da2 = sdf1.format(selectedDate1);
					days_values[dayswise] = da2;

				} catch (java.text.ParseException e) {
					e.printStackTrace();
				}

			}

			reverse_allDates=new String[allDates.length];

			// Reversing puts the oldest day at index 0 so the chart reads left to right in time.
			for (int i = days_values.length - 1, j = 0; i >= 0; i--, j++) {


				reverse_allDates[j] = allDates[i];
			}
			Log.v("Reverse Date ", ""+reverse_allDates);

			// Each database row whose date equals the day's string is applied; with several rows
			// on one date, the last sets graph_values but every one adds to totalValue.
			for (int day = 0; day < reverse_allDates.length; day++) {
				for (int i = 0; i < datafrom_db.size(); i++) {
					if (reverse_allDates[day]
							.equalsIgnoreCase(datafrom_db.get(i).getDate())) {
						Lifetrack_infobean tmp = new Lifetrack_infobean();
						tmp = datafrom_db.get(i);
						// For each measure, a null or non-numeric value counts as 0.
						if (from.equalsIgnoreCase("calories")) {
							if (tmp.getCal() == null) {

								graph_values[day] = Double.parseDouble("0");
								totalValue = totalValue + Double.parseDouble("0");
							} else {
								try {
									graph_values[day] = Double.parseDouble(tmp
											.getCal());
									totalValue = totalValue + Double.parseDouble(tmp
											.getCal());
								}catch (NumberFormatException nfe){
									graph_values[day] = Double.parseDouble("0");
									totalValue = totalValue + Double.parseDouble("0");
								}
							}

						} else if (from.equalsIgnoreCase("steps")) {
							if (tmp.getSteps() == null) {

								graph_values[day] = Double.parseDouble("0");
								totalValue = totalValue + Double.parseDouble("0");
							} else {
								try {
									graph_values[day] = Double.parseDouble(tmp
											.getSteps());
									totalValue = totalValue + Double.parseDouble(tmp
											.getSteps());
								}catch (NumberFormatException nfe){
									graph_values[day] = Double.parseDouble("0");
									totalValue = totalValue + Double.parseDouble("0");
								}
							}

						} else if (from.equalsIgnoreCase("distance")) {
							if (unitType.equalsIgnoreCase("US")) {
								if (tmp.getDistanceInMiles() == null) {
									graph_values[day] = Double.parseDouble("0");
									totalValue = totalValue
											+ Double.parseDouble("0");
								} else {
									try{
										// The stored distance is divided by 100 and scaled by
										// 0.621 into miles, so a stored 500 gives 3.105.
										graph_values[day] = Double
												.parseDouble(tmp.getDistance()) * 0.621 / 100;
										totalValue = totalValue
												+ Double.parseDouble(tmp
												.getDistance()) * 0.621 / 100;
									}catch (NumberFormatException nfe){
										graph_values[day] = Double.parseDouble("0");
										totalValue = totalValue
												+ Double.parseDouble("0");
									}
								}
							} else {
								if (tmp.getDistance() == null) {
									graph_values[day] = Double.parseDouble("0");
									totalValue = totalValue
											+ Double.parseDouble("0");
								} else {
									// Metric distance is the stored value divided by 100, so 500
									// gives 5.0 km.
									graph_values[day] = Double
											.parseDouble(tmp.getDistance()) / 100;
									totalValue = totalValue
											+ Double.parseDouble(tmp
											.getDistance()) / 100;
								}
							}
						} else if (from.equalsIgnoreCase("heart")) {
							if (tmp.getHeartRate() == null) {

								graph_values[day] = Double.parseDouble("0");
								totalValue = totalValue + Double.parseDouble("0");
							} else {
								try{
									graph_values[day] = Double.parseDouble(tmp
											.getHeartRate());
									totalValue = totalValue
											+ Double.parseDouble(tmp
											.getHeartRate());
								}catch (NumberFormatException nfe){
									graph_values[day] = Double.parseDouble("0");
									totalValue = totalValue
											+ Double.parseDouble("0");
								}
							}

						} else if (from.equalsIgnoreCase("sleep")) {
							// Sleep also treats an empty string as 0.
							if (tmp.getSleep() == null) {

								graph_values[day] = Double.parseDouble("0");
								totalValue = totalValue + Double.parseDouble("0");
							} else if (tmp.getSleep().equalsIgnoreCase("")) {

								graph_values[day] = Double.parseDouble("0");
								totalValue = totalValue + Double.parseDouble("0");
							} else {
								graph_values[day] = Double.parseDouble(tmp
										.getSleep());
								totalValue = totalValue
										+ Double.parseDouble(tmp.getSleep());
							}
						}

					}
				}

			}
			reversedArray=new String[days_values.length];

			// Day labels are reversed the same way as the dates so each label lines up with its
			// value in graph_values.
			for (int i=days_values.length-1,j=0;i>=0;i--,j++) {
				reversedArray[j]=days_values[i];
			}
			Log.v("Reverse Date ", ""+reversedArray);

			if (call) {
				cleanupChart();
			} else {
				shinobiChart.redrawChart();
			}

		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}


	}

	@Override
	public  void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pausing the chart fragment here ties it to this fragment's stop rather than the
		// activity's own lifecycle.
		chartFragment .onPause();
	}

	/**
	 * Each loop removes the element at index 0 until its list is empty. The chart is then rebuilt
	 * from the current static arrays.
	 */
	public static void cleanupChart() {
		// get a reference to the ShinobiChart
		ShinobiChart shinobiChart = chartFragment.getShinobiChart();

		while(shinobiChart.getSeries().size() > 0){
			Series firstSeries = (Series)shinobiChart.getSeries().get(0);
			shinobiChart.removeSeries(firstSeries);
		}

		while(shinobiChart.getAllXAxes().size() > 0){
			Axis xAxis = (Axis) shinobiChart.getAllXAxes().get(0);
			shinobiChart.removeXAxis(xAxis);
		}
		while(shinobiChart.getAllYAxes().size() > 0){
			Axis yAxis = (Axis) shinobiChart.getAllYAxes().get(0);
			shinobiChart.removeYAxis(yAxis);
		}

		DrawShinobiChart();
	}

	public static void DrawShinobiChart() {

		try {

			// A category axis whose categories are the day labels added as data point x values.
			CategoryAxis x = new CategoryAxis();
			x.getStyle().setLineColor(Color.GRAY);
			x.getStyle().getGridlineStyle().setGridlinesShown(true);
			final boolean set = true;
			x.enableAnimation(set);
			x.enableBouncingAtLimits(set);

			TickStyle tickStyle = new TickStyle();
			tickStyle.areMinorTicksShown();
			tickStyle.setMinorTicksShown(true);
			tickStyle.setMajorTicksShown(true);
			tickStyle.areLabelsShown();
			tickStyle.setLabelColor(Color.GRAY);
			tickStyle.setLineColor(Color.GRAY);
			tickStyle.setLabelTextSize(10);

			x.getStyle().setTickStyle(tickStyle);
			// An UnsupportedOperationException from the library is ignored so the y axis and
			// series are still added.
			shinobiChart.setXAxis(x);
		} catch (UnsupportedOperationException e) {

		}

		try {

			NumberAxis y = new NumberAxis();
			y.getStyle().getGridlineStyle().setGridlinesShown(true);

			final boolean set = true;
			y.enableAnimation(set);
			y.enableBouncingAtLimits(set);

			TickStyle tickStyle = new TickStyle();
			tickStyle.setLabelTextSize(10);
			y.getStyle().setTickStyle(tickStyle);

			shinobiChart.addYAxis(y);
		} catch (UnsupportedOperationException e) {

		}
		DataAdapter adapter = new SimpleDataAdapter();
		// Reports the oldest day's value, index 0, as the initial crosshair value.
		getCrossHairValues(from, graph_values[0]);
		for (int i = 0; i < days_values.length; i++) {
			// Needs chaangeGraphDate to have filled reversedArray and graph_values, since each
			// point pairs a label with its value.
			adapter.add(new DataPoint(reversedArray[i], graph_values[i]));
		}

		// remove old Series while update
		if (series != null) {
			// Always remove the old series before adding a new one
			shinobiChart.removeSeries(series);

		}

		series = new ColumnSeries();
		series.setCrosshairEnabled(true);

		series.setDataAdapter(adapter);
		ColumnSeriesStyle style = series.getStyle();
		shinobiChart.addSeries(series);
		shinobiChart.redrawChart();

	}

	/**
	 * date must be yyyy-MM-dd; if it fails to parse, parsedDate keeps the current time. Only the
	 * first and last loop passes store results: the given date's day and short month name with its
	 * millis in previous, and the day four days later with its millis in after.
	 */
	private void dataChange(String date) {
		SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		Date parsedDate = new Date();
		mCal = Calendar.getInstance();
		try {
			parsedDate = dfDate.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mCal.setTime(parsedDate);
		// generate possible days to dates
		for (int i = 0; i < 5; i++) {
			Calendar dayCal = (Calendar) mCal.clone();
			dayCal.add(Calendar.DAY_OF_YEAR, i);
		}

		for (int j = 0; j < 5; j++) {

			Calendar mCal1 = (Calendar) mCal.clone();

			if (j == 0) {
				previous = mCal1.getTime().getTime();

				Date date1 = (mCal1.getTime());
				SimpleDateFormat df = new SimpleDateFormat("EEE",
						Locale.getDefault());

				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				df3 = new SimpleDateFormat("MMM", Locale.getDefault());

				startDayOfMonth = df3.format(date1);
				startDay = df1.format(date1);

			} else if (j == 1) {
				mCal1.add(Calendar.DAY_OF_YEAR, 1);
				Date date1 = (mCal1.getTime());
				SimpleDateFormat df = new SimpleDateFormat("EEE",
						Locale.getDefault());

				df1 = new SimpleDateFormat("dd", Locale.getDefault());

			} else if (j == 2) {
				mCal1.add(Calendar.DAY_OF_YEAR, 2);

				Date date1 = (mCal1.getTime());
				SimpleDateFormat df = new SimpleDateFormat("EEE",
						Locale.getDefault());

				df1 = new SimpleDateFormat("dd", Locale.getDefault());

			} else if (j == 3) {
				mCal1.add(Calendar.DAY_OF_YEAR, 3);
				Date date1 = (mCal1.getTime());
				SimpleDateFormat df = new SimpleDateFormat("EEE",
						Locale.getDefault());

				df1 = new SimpleDateFormat("dd", Locale.getDefault());

			} else if (j == 4) {
				mCal1.add(Calendar.DAY_OF_YEAR, 4);
				Date date1 = (mCal1.getTime());
				after = mCal1.getTime().getTime();
				SimpleDateFormat df = new SimpleDateFormat("EEE",
						Locale.getDefault());

				df1 = new SimpleDateFormat("dd", Locale.getDefault());
				df3 = new SimpleDateFormat("MMM", Locale.getDefault());

				endDayOfMonth = df3.format(date1);
				endDay = df1.format(date1);

				startDayOfMonth.equals(endDayOfMonth);

			}
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement chatType or this cast throws ClassCastException.
		mchatType = (chatType)getActivity();
	}
	
	@Override
	public void onResume() {
		
		
		super.onResume();
	}
	/**
	 * Re-sends the oldest day's value through getCrossHairValues.
	 */
	public static void firstValues() {
		getCrossHairValues(from, graph_values[0]);
	}
	/**
	 * Rounds to at most two decimals, so 3.14159 becomes "3.14" and then 3.14. US symbols keep "."
	 * as the separator so Double.valueOf can parse the result whatever the device locale. The
	 * local totalValue hides the static field of the same name.
	 */
	public static void getCrossHairValues(String type, double tmpValue) {

		DecimalFormat twoDForm = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		double totalValue = Double.valueOf(twoDForm.format(tmpValue));

		Log.v("CraossHair valuesss", "" + totalValue);

		
		 if (type.equalsIgnoreCase("calories")) {
			mchatType.typeOfChart(" cal", totalValue);
		}

else if (type.equalsIgnoreCase("distance")) {
			// The unit label follows the same unitType test used when the distance values were
			// converted.
			mchatType.typeOfChart(unitType.equalsIgnoreCase("US") ? " miles" : " km", totalValue);

		}
		else if (type.equalsIgnoreCase("heart")) {
			mchatType.typeOfChart(" bpm", totalValue);

		}
		else if (type.equalsIgnoreCase("sleep")) {
			mchatType.typeOfChart(" mins", totalValue);

		}else if (type.equalsIgnoreCase("steps")) {
			mchatType.typeOfChart(" steps", totalValue);

		}
	}

}
