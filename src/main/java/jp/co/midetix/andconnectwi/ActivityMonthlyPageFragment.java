/*
 * Builds a monthly column chart for one health metric, with one column per seven-day block of the
 * month plus a column for any days after day 28. newInstance stores the metric key, context and
 * position in static fields. onCreateView then loads records from DataBase and calls chaangeGraph
 * to fill average_array, and DrawShinobiChart turns days and average_array into axes and a column
 * series on the chart held by the host activity. All chart state is static, so every instance
 * shares it, and chaangeGraph and DrawShinobiChart need onCreateView to have set the global,
 * prefs, db and chart first. Calling chaangeGraph with true reports the first column to the host
 * through crossHairVal and rebuilds the chart via cleanupChart, or sends "No Data found!" through
 * chatTypeTwo; both listeners are set in onAttach.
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

public class ActivityMonthlyPageFragment extends Fragment {
	static Context m;
	View root;
	static ShinobiChart shinobiChart;
	static ChartFragment chartFragment;
	static String startDayOfMonth;
	static SimpleDateFormat df3;

	/**
	 * Days per month, indexed by month minus one; February is listed as 28 and raised to 29 for
	 * leap years in chaangeGraph.
	 */
	static int[] month_days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	static int total_no_of_days_current_month, last_cal;
	/**
	 * Running sum of the metric for the current seven-day block; chaangeGraph stores it into
	 * average_array and resets it every seventh day.
	 */
	static double average;
	static double avg_month;
	
	static ArrayList<Lifetrack_infobean> datafrom_db;
	double graph_values[];
	String days_values[];
	static String[] days;
	String last_dates;
	SimpleDateFormat df;
	String formattedDate, display_calories;
	/**
	 * Metric key, compared case-insensitively with calories, steps, distance, heart and sleep; any
	 * other value adds nothing to the columns and produces no crosshair callback.
	 */
	static String from = "";
	static int datePos;
	static AndMedical_App_Global mAndMedical_App_Global;
	double total = 0;
	static SharedPreferences prefs;
	static DataBase db;
	/**
	 * One value per chart column: four for a 28-day month and five otherwise. chaangeGraph always
	 * sets it together with days at matching length, which DrawShinobiChart relies on when pairing
	 * them.
	 */
	static double[] average_array;
	String today_date;
	static boolean firstTime = false;

	/**
	 * Stores the arguments in static fields rather than fragment arguments, so the latest call
	 * decides the metric and context for every instance.
	 */
	static Fragment newInstance(Context m1, String from1, int datePos1) {
		ActivityMonthlyPageFragment f = new ActivityMonthlyPageFragment();
		from = from1;
		datePos = datePos1;
		m = m1;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A fragment whose view was already built returns it as is, so the chart setup below runs
		// only once per instance.
		if (root != null) {
			return root;
		}
		try {
			root = inflater.inflate(R.layout.layout_two, null);

		} catch (Exception e) {

		}

		Calendar calender;

		calender = Calendar.getInstance();
		df = new SimpleDateFormat("dd-MM-yy");

		mAndMedical_App_Global = (AndMedical_App_Global) getActivity()
				.getApplicationContext();
		prefs = getActivity()
				.getSharedPreferences("ANDMEDICAL", getActivity().MODE_PRIVATE);
		prefs.getString("login_username", "");
		db = new DataBase(getActivity());
		graph_values = new double[5];
		days_values = new String[5];
		formattedDate = df.format(calender.getTime());
		// The chart lives in the host activity's layout and is found through the platform fragment
		// manager, not the support one this fragment belongs to; chart1 must exist there, or the
		// next line throws NullPointerException.
		chartFragment = (ChartFragment) getActivity().getFragmentManager()
				.findFragmentById(R.id.chart1);
		shinobiChart = chartFragment.getShinobiChart();
		// set licence key
		shinobiChart.setLicenseKey("YOUR-SHINOBI-LICENSE-KEY");

		// Columns must be computed before DrawShinobiChart, which reads days and average_array.
		chaangeGraph(false, "");
		shinobiChart.redrawChart();
		// Loading Shinobi Chart
		DrawShinobiChart();

		return root;
	}

	/**
	 * 
	 * Month Graph
	 */
	public static void chaangeGraph(boolean get_cross_hair_values, String fromScreen) {
		average = 0;
		String getLastmonthDate = mAndMedical_App_Global.getMaonthDate();
		Date date = null;

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale
				.getDefault());
		try {
			date = formatter.parse(getLastmonthDate);
		} catch (ParseException e1) {

			e1.printStackTrace();
		}

		// The month is kept as its two-digit MM text so it can be pasted straight into the
		// yyyy-MM-dd keys built below. For 2024-02-10 this gives 02 and 2024, and since 2024 is a
		// leap year the month has 29 days.
		df3 = new SimpleDateFormat("MM", Locale.getDefault());
		startDayOfMonth = df3.format(date);
		df3 = new SimpleDateFormat("yyyy", Locale.getDefault());
		String currentYear = df3.format(date);
		// The index comes from the MM field. February gets 28 days and 4 columns, or 29 days and
		// 5 columns in a leap year.
		total_no_of_days_current_month = month_days[Integer
				.parseInt(startDayOfMonth) - 1];
		int yearNum = Integer.parseInt(currentYear);
		if (total_no_of_days_current_month == 28
				&& ((yearNum % 4 == 0 && yearNum % 100 != 0) || yearNum % 400 == 0)) {
			total_no_of_days_current_month = 29;
		}
		// Integer division happens before widening, so 31 days give 4.0, not 4.43.
		avg_month = (total_no_of_days_current_month / 7);
		String day_of_month = null;

		datafrom_db = db.getLifeDetails();

		// Months of 29, 30 or 31 days get a fifth column for the days after day 28.
		if (total_no_of_days_current_month == 31) {
			average_array = new double[5];
			days = new String[] { "1", "2", "3", "4", "5" };
		} else if (total_no_of_days_current_month == 30 || total_no_of_days_current_month == 29) {
			average_array = new double[5];
			days = new String[] { "1", "2", "3", "4", "5" };
		} else if (total_no_of_days_current_month == 28) {
			average_array = new double[4];
			days = new String[] { "1", "2", "3", "4" };
		}
		// the days after day 28 are only stored once, on the last of them
		boolean remainderPending = true;
		int j = 0;
		// Each day's key is matched against every stored record, so a date stored twice is counted
		// twice.
		for (int i = 1; i <= total_no_of_days_current_month; i++) {
			
			// Days below 10 are zero-padded so keys read like 2024-02-05 and match the stored
			// yyyy-MM-dd dates.
			if (i <= 9) {
				day_of_month = currentYear + "-" + startDayOfMonth + "-" + "0"
						+ i;
			} else {

				day_of_month = currentYear + "-" + startDayOfMonth + "-" + i;

			}

			for (int k = 0; k < datafrom_db.size(); k++) {
				if (day_of_month.equalsIgnoreCase(datafrom_db.get(k).getDate())) {
					if (from.equalsIgnoreCase("calories")) {
						if (datafrom_db.get(k).getCal() == null) {
							average = average + 0;
						} else {
							average = average
									+ Double.parseDouble(datafrom_db.get(k)
											.getCal());
						}
					} else if (from.equalsIgnoreCase("steps")) {
						if (datafrom_db.get(k).getSteps() == null) {
							average = average + 0;
						} else {
							average = average
									+ Double.parseDouble(datafrom_db.get(k)
											.getSteps());
						}
					} else if (from.equalsIgnoreCase("distance")) {
						// Stored distance is divided by 100, and for the US setting it is also
						// multiplied by 0.621. A stored 500 becomes 5.0 km or 3.105 miles, and
						// getCrossHairValues picks the unit label from the same preference.
						if (prefs.getString("measuringUnit", "US")
								.equalsIgnoreCase("US")) {
							if (datafrom_db.get(k).getDistance() == null) {
								average = average + 0;
							} else {
								average = average
										+ ((Double.parseDouble(datafrom_db.get(k)
												.getDistance()) * 0.621) / 100);
							}
						} else {
							if (datafrom_db.get(k).getDistance() == null) {
								average = average + 0;
							} else {
								average = average
										+ (Double.parseDouble(datafrom_db.get(k)
												.getDistance()) / 100);
							}
						}

					} else if (from.equalsIgnoreCase("heart")) {
						if (datafrom_db.get(k).getHeartRate() == null) {
							average = average + 0;
						} else {
							average = average
									+ Double.parseDouble(datafrom_db.get(k)
											.getHeartRate());
						}
					} else if (from.equalsIgnoreCase("sleep")) {
						// Sleep also skips empty strings, which Double.parseDouble would reject
						// with NumberFormatException; the other metrics only skip null.
						if (datafrom_db.get(k).getSleep() == null) {
							average = average + 0;
						} else if (datafrom_db.get(k).getSleep()
								.equalsIgnoreCase("")) {
							average = average + 0;
						} else {
							average = average
									+ Double.parseDouble(datafrom_db.get(k)
											.getSleep());
						}
					}

				} else {
					average = average + 0;
				}

			}
			// Days 7, 14, 21 and 28 close a block, storing its plain sum and starting the next
			// column.
			if (i % 7 == 0) {
				average_array[j] = average;
				average = 0;
				j++;

			} else if (i > 28 && i == total_no_of_days_current_month && remainderPending) {

				// Unlike full weeks, the leftover days are averaged. A 31-day month with 10, 20
				// and 30 on days 29 to 31 gets 60 / 3 = 20 in the fifth column, while a 28-day
				// month never reaches this branch.
				if (total_no_of_days_current_month == 31) {
					average_array[j] = average / 3;
				} else if (total_no_of_days_current_month == 30) {
					average_array[j] = average / 2;
				} else if (total_no_of_days_current_month == 29) {
					average_array[j] = average / 1;
				}
				remainderPending = false;

			}

		}

		for (int i = 0; i < datafrom_db.size(); i++) {
			Lifetrack_infobean record = new Lifetrack_infobean();
			record = datafrom_db.get(i);

		}

		// After the loop, average still holds the sum of the days after 28. A 30-day month
		// therefore gives the ceiling of days 29 plus 30, and a 28-day month gives 0 because the
		// sum was reset on day 28.
		last_cal = (int) Math.ceil(average);
		if (get_cross_hair_values) {
			double total_oc_array_zero = 0;
			// Columns are summed only to test for any data. A total of zero, for example when no
			// record date falls in the month, sends the no-data message instead of redrawing.
			for (int i = 0; i < average_array.length; i++) {
				total_oc_array_zero = total_oc_array_zero + average_array[i];
			}
			if (total_oc_array_zero != 0) {
				// The first column is reported before the chart is rebuilt from the fresh
				// average_array.
				getCrossHairValues(fromScreen, average_array[0]);
				cleanupChart();
			} else {
				mchatType.typeTwoOfChart("No Data found!", fromScreen);

			}
		}

	}

	/**
	 * 
	 * method to remove chart
	 */
	public static void cleanupChart() {
		// get the current chart from the shinobichartfragment
		ShinobiChart currentchart = chartFragment.getShinobiChart();

		// remove all the series - a series represents one line graph on the
		// chart, this could be one line, or all the scatter points, or even
		// a bar series.
		while (currentchart.getSeries().size() > 0) {
			// The list is fetched again on each pass and its first entry removed until none
			// remain; the same pattern clears both axis lists below.
			currentchart.removeSeries(currentchart.getSeries().get(0));
		}

		// remove the x axis
		while (currentchart.getAllXAxes().size() > 0) {
			currentchart.removeXAxis(currentchart.getAllXAxes().get(0));
		}

		// remove the y axis
		while (currentchart.getAllYAxes().size() > 0) {
			currentchart.removeYAxis(currentchart.getAllYAxes().get(0));
		}

		// finally re-initialise the chart
		DrawShinobiChart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// The chart fragment belongs to the activity, not to this page, so it is paused by hand
		// when this fragment stops.
		chartFragment.onPause();
	}

	/**
	 * Method to implement and load the Shinobi chart
	 */
	public static void DrawShinobiChart() {
		// initialise a new category axis.
		CategoryAxis xAxis = new CategoryAxis();
		
		// Each call adds one more x axis, y axis and series, so a redraw must first clear the old
		// ones, as cleanupChart does; onCreateView calls it once on the freshly found chart.
		xAxis.getStyle().setLineColor(Color.GRAY);
		xAxis.getStyle().getGridlineStyle().setGridlinesShown(true);

		// turn on the axis style
		TickStyle x_axis_tick_style = new TickStyle();
		x_axis_tick_style.areMinorTicksShown();
		x_axis_tick_style.setMinorTicksShown(true);
		x_axis_tick_style.setMajorTicksShown(true);
		x_axis_tick_style.areLabelsShown();

		x_axis_tick_style.setLabelColor(Color.GRAY);
		x_axis_tick_style.setLineColor(Color.GRAY);
		x_axis_tick_style.setLabelTextSize(10);
		xAxis.getStyle().setTickStyle(x_axis_tick_style);

		// add the x axis to the chart
		shinobiChart.addXAxis(xAxis);

		// create a number axis that the y axis will use

		NumberAxis yAxis = new NumberAxis();
		yAxis.getStyle().setLineColor(Color.GRAY);
		yAxis.getStyle().getGridlineStyle().setGridlinesShown(true);

		yAxis.getDefaultRange();

		TickStyle y_axis_tick_style = new TickStyle();
		y_axis_tick_style.setLabelTextSize(10);
		yAxis.getStyle().setTickStyle(y_axis_tick_style);

		// add the y Axis to the chart
		shinobiChart.addYAxis(yAxis);
		// create a simple data adapter
		DataAdapter<String, Double> dataAdapter = new SimpleDataAdapter<String, Double>();
		// loop through all the data points
		for (int i = 0; i < days.length; i++) {
			// Labels 1 to 5 name the column position, not a day of the month.
			dataAdapter.add(new DataPoint<String, Double>(days[i],
					average_array[i]));
		}
		ColumnSeries columnSeries = new ColumnSeries();
		columnSeries.setCrosshairEnabled(true);
		columnSeries.setDataAdapter(dataAdapter);
		columnSeries.setCrosshairEnabled(true);
		ColumnSeriesStyle style = (ColumnSeriesStyle) columnSeries.getStyle();
		columnSeries.setSelectionMode(Series.SelectionMode.POINT_SINGLE);
		shinobiChart.addSeries(columnSeries);

		shinobiChart.redrawChart();

	}

	public String Date_changer(String last_date_1) {
		// Maps three-letter English month names to full names. Any other input leaves last_dates
		// unchanged, so the method returns the previous result, or null on the first call.
		if (last_date_1.equals("Jan")) {
			last_dates = "January";
		} else if (last_date_1.equals("Feb")) {
			last_dates = "February";
		} else if (last_date_1.equals("Mar")) {
			last_dates = "March";
		} else if (last_date_1.equals("Apr")) {
			last_dates = "April";
		} else if (last_date_1.equals("May")) {
			last_dates = "May";
		} else if (last_date_1.equals("Jun")) {
			last_dates = "June";
		} else if (last_date_1.equals("Jul")) {
			last_dates = "July";
		} else if (last_date_1.equals("Aug")) {
			last_dates = "August";
		} else if (last_date_1.equals("Sep")) {
			last_dates = "September";
		} else if (last_date_1.equals("Oct")) {
			last_dates = "October";
		} else if (last_date_1.equals("Nov")) {
			last_dates = "November";
		} else if (last_date_1.equals("Dec")) {
			last_dates = "December";
		}
		return last_dates;
	}

	/**
	 * Both listeners are static and set from the host activity in onAttach, so the last attached
	 * activity receives callbacks from every instance.
	 */
	static chatTypeTwo mchatType;
	static crossHairVal crossHairValListener;

	/**
	 * Changing the chart type
	 */
	public interface chatTypeTwo {
		public void typeTwoOfChart(String type, String fromdsh);
	}

	/**
	 * Passes the cross hair values from the graph to the Activity
	 */
	public interface crossHairVal {
		public void crossHair(String unit, double value);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement both interfaces, or these casts throw
		// ClassCastException.
		mchatType = (chatTypeTwo) getActivity();
		crossHairValListener = (crossHairVal) getActivity();
	}

	/*
	 * Reports the cross hair value of the first week
	 */
	public static void firstValues() {
		// Uses the static from and assumes chaangeGraph has already filled average_array.
		getCrossHairValues(from, average_array[0]);

	}

	/**
	 * Method to set the unit depending on the value
	 * 
	 * */
	public static void getCrossHairValues(String from, double value1) {
		// US symbols force a dot decimal separator so Double.valueOf can parse the text. 7.126
		// formats as 7.13, and 5.0 formats as 5 and parses back to 5.0.
		DecimalFormat df = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
		double d = Double.valueOf(df.format(value1));

		Log.v("CraossHair valuesss", d + "");
		// Only the five known keys send a value, each paired with its unit text.
		if (from.equalsIgnoreCase("calories")) {
			crossHairValListener.crossHair(" cal", d);
		} else if (from.equalsIgnoreCase("distance")) {
			crossHairValListener.crossHair(prefs.getString("measuringUnit", "US")
					.equalsIgnoreCase("US") ? " miles" : " km", d);
		} else if (from.equalsIgnoreCase("heart")) {
			crossHairValListener.crossHair(" bpm", d);
		} else if (from.equalsIgnoreCase("sleep")) {
			crossHairValListener.crossHair(" mins", d);
		} else if (from.equalsIgnoreCase("steps")) {
			crossHairValListener.crossHair(" steps", d);
		}
	}

}
