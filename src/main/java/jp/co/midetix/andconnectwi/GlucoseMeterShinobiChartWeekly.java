package jp.co.midetix.andconnectwi;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import jp.co.midetix.andconnectwi.base.ADGlucoseMeterChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

/**
 * Weekly glucose chart built on an MPAndroidChart LineChart. Readings are grouped by the
 * day-of-month part of their date, then plotted by Calendar.DAY_OF_WEEK, with Sunday first.
 */
public class GlucoseMeterShinobiChartWeekly extends ADGlucoseMeterChartFragment {

	public static String FRAGMENT_TAG = "GlucoseMeterShinobiChartWeekly";

	public static GlucoseMeterShinobiChartWeekly newInstance() {
		return new GlucoseMeterShinobiChartWeekly();
	}

	/*
	 * Charts.
	 */
	private LineChart mChart;

	/**
	 * Always at least one decimal and at most two: 5 gives "5.0" and 5.126 gives "5.13".
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");

	private int layoutId = 0;

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	ArrayList<String> daysOfWeek;
	/**
	 * Keyed by Calendar.DAY_OF_WEEK (1 = Sunday .. 7 = Saturday). TreeMap iteration is therefore
	 * Sunday-first, and drawChart uses that order for its x positions and labels.
	 */
	TreeMap<Integer, ArrayList<Float>> glucoseAllValues;
	ArrayList<HashMap<String, Float>> glucoseValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Create layouts.
		LinearLayout chartPageLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		chartPageLayout.setLayoutParams(matchParent);

		mChart = new LineChart(getActivity());
		mChart.setLayoutParams(matchParent);
		layoutId = View.generateViewId();
		mChart.setId(layoutId);

		chartPageLayout.addView(mChart);

		return chartPageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// drawChart returns early without an activity or chart, so the first draw waits until both
		// exist.
		drawChart();
	}

	@Override
	public void changeGraphDatas(ArrayList<Lifetrack_infobean> maxminBgs, Lifetrack_infobean selectionMeasurementInfo) {
		cleanPointDatas();
		Lifetrack_infobean defaultData = null;
		if (maxminBgs == null || maxminBgs.isEmpty()) {
			mCurrentDate = null;
			mCurrentTime = null;
			glucoseAllValues = null;
			if (mChart != null) {
				mChart.clear();
			}
			setErrorCase();
			drawChart();
		} else {
			daysOfWeek = new ArrayList<String>();
			glucoseValue = new ArrayList<HashMap<String, Float>>();

			// hashmap to store the results
			final HashMap<String, ArrayList<Lifetrack_infobean>> weeklyGlucoseValue = new HashMap<String, ArrayList<Lifetrack_infobean>>();

			// map to store the glucose values for each day of the week
			glucoseAllValues = new TreeMap<Integer, ArrayList<Float>>();

			if (maxminBgs != null && !maxminBgs.isEmpty()) {

				// defaultData falls back to the last element of the list after this call, so this
				// must run before that lookup.
				collectionSortDatatime(maxminBgs);

				if (selectionMeasurementInfo != null) {
					// Matches by equals(). When the selection is absent or null, the last reading
					// becomes the default.
					int index = maxminBgs.indexOf(selectionMeasurementInfo);
					if (index != -1) {
						defaultData = maxminBgs.get(index);
					}
				}
				if (defaultData == null) {
					defaultData = maxminBgs.get(maxminBgs.size() - 1);
				}

				for (Lifetrack_infobean maxminBg : maxminBgs) {
					// Truncated to the hour, so readings within the same hour share one crosshair
					// key.
					String timestampString = String.valueOf(fixTimeValue(Long.valueOf(maxminBg.getDateTimeStamp())));

					// glucose value
					String toUnit = GlucoseUtilities.getUsersGlucoseUnit(getContext());
					String fixedValue = GlucoseUtilities.floatToString(
							GlucoseUtilities.fixUnitValue(getContext(), toUnit, maxminBg.getGlucoseUnit(),
									maxminBg.getGlucoseValue()),
							GlucoseUtilities.getUnitDecimal(getContext(), toUnit));
					// This changes the caller's beans in place: value and unit are rewritten into
					// the user's unit before grouping.
					maxminBg.setGlucoseValue(fixedValue);
					maxminBg.setGlucoseUnit(toUnit);

					// group the beans by the day part of their date
					String[] arr = maxminBg.getDate().split("-");
					if (arr.length != 3) {
						continue;
					}
					String week = arr[2];
					Log.d("Sim", "the day of week is " + week);
					ArrayList<Lifetrack_infobean> values = weeklyGlucoseValue.get(week);
					if (values == null) {
						values = new ArrayList<Lifetrack_infobean>();
						weeklyGlucoseValue.put(week, values);
					}
					values.add(maxminBg);
					weeklyGlucoseValue.put(week, values);
					putCrosshairPositionMap(timestampString, maxminBg);
				}
				// at this point, the map is constructed with the correct
				// day value

				// now we check for each day of the week, if
				// all day values are
				// in the map,u dont perform anything
				// 1.In case some value of some day of the week is not present,we have to add that to the
				// map as 0
				// 2.For each datapoint, we add the value to the
				// glucose value map

				if (weeklyGlucoseValue.size() < 7) {

					// in this case, we have to add the missing
					// dates to the map
					// 1.find out the last key of the map
					int size = weeklyGlucoseValue.size();
					Set<String> keys = weeklyGlucoseValue.keySet();
					Iterator<String> iter = keys.iterator(); // all the keys
					String lastKey = "";
					while (iter.hasNext())
						lastKey = iter.next();
					Log.d("Sim", "the last key in the monthly map is " + lastKey);

					Lifetrack_infobean maxminBg = weeklyGlucoseValue.get(lastKey).get(0);
					Log.d("Sim-modify", "the last date to have reading is " + maxminBg.getDate());
					String[] arr = maxminBg.getDate().split("-");
					if (arr.length == 3) {
						Calendar lastDate = getCalender(Integer.valueOf(arr[0]), Integer.valueOf(arr[1]),
								Integer.valueOf(arr[2].split("T")[0]));

						// move back to the first day of that week
						int adjustValue = 1 - lastDate.get(Calendar.DAY_OF_WEEK);
						lastDate.add(Calendar.DAY_OF_MONTH, adjustValue);
						Date firstRealDay = lastDate.getTime();
						Log.d("Sim", "the value of the firstDate " + firstRealDay.toString());

						Calendar currentDate = Calendar.getInstance();
						currentDate.setTime(firstRealDay);
						// for loop starts from the first date
						Date currentDateObj = currentDate.getTime();
						boolean foundSelectionData = false;
						// now for each day we check if it is there in the hashmap
						for (int i = 0; i < 7; i++) {
							// since our hashmap key has only days
							String key = currentDateObj.toString().split(" ")[2];
							Log.d("Sim", "the current day is " + key);

							if (weeklyGlucoseValue.containsKey(key)) {

								Log.d("Sim", "contain this day " + key);
							} else {
								Log.d("Sim", "does not contain this day " + key);
								// this date is not present,add it to our hashmap
								ArrayList<Lifetrack_infobean> lifeBeans = new ArrayList<Lifetrack_infobean>();
								long toInsertDate = currentDateObj.getTime();
								String dateInStringFormat = ANDMedicalUtilities.convertmstodate(toInsertDate);
								// now construct the lifetrack_infobean wiht these values

								Lifetrack_infobean newBean = new Lifetrack_infobean();
								newBean.setGlucoseUnit(GlucoseUtilities.getUsersGlucoseUnit(getContext()));
								// A zero value marks a day with no reading. drawChart keeps it
								// only in the invisible series, so the day still gets an x slot
								// and a label.
								newBean.setGlucoseValue("0");
								// The loop below splits this date on '-' into year, month and day,
								// so the string must keep that shape.
								newBean.setDate(dateInStringFormat);
								newBean.setDateTimeStamp(String.valueOf(toInsertDate));

								lifeBeans.add(newBean);
								weeklyGlucoseValue.put(key, lifeBeans);

							}

							ArrayList<Lifetrack_infobean> weeklyItems = weeklyGlucoseValue.get(key);
							// now we have values for all the days of week,we populate the other elements manually
							if (weeklyItems != null && !weeklyItems.isEmpty()) {
								// we first need to figure out the day corresponding to this date
								for (Lifetrack_infobean weeklyBean : weeklyItems) {

									String dateTimeStamp;
									String date = weeklyBean.getDate().split("T")[0];
									String[] dateArr = date.split("-");
									int dayOfWeek = getCalender(Integer.valueOf(dateArr[0]), Integer.valueOf(dateArr[1]),
											Integer.valueOf(dateArr[2])).get(Calendar.DAY_OF_WEEK);
									Log.d("Sim", "this day is " + dayOfWeek);
									Log.d("Sim", "this day maps to day " + mapDaytoWords(dayOfWeek));

									if (daysOfWeek.contains(mapDaytoWords(dayOfWeek)) == false) {
										Log.d("Sim", "Adding this day" + mapDaytoWords(dayOfWeek));
										daysOfWeek.add(mapDaytoWords(dayOfWeek));
									}

									String value = mapDaytoWords(dayOfWeek);
									if (glucoseAllValues.containsKey(dayOfWeek)) {
										ArrayList<Float> currentGlucose = glucoseAllValues.get(dayOfWeek);

										// add some values to this list

										float current = Float.parseFloat(weeklyBean.getGlucoseValue());
										currentGlucose.add(current);
										glucoseAllValues.put(dayOfWeek, currentGlucose);

									} else {
										// completely new
										ArrayList<Float> currentGlucose = new ArrayList<Float>();
										float current = Float.parseFloat(weeklyBean.getGlucoseValue());
										currentGlucose.add(current);
										glucoseAllValues.put(dayOfWeek, currentGlucose);

									}

									Log.d("Sim", "the Glucose is " + weeklyBean.getGlucoseValue());

									HashMap<String, Float> temp = new HashMap<String, Float>();
									float curr = Float.parseFloat(weeklyBean.getGlucoseValue());
									temp.put("Glucose", curr);
									glucoseValue.add(temp);
									// lastDate is the cursor for the day being visited, so every
									// reading of that day is registered under the same timestamp.
									dateTimeStamp = String.valueOf(lastDate.getTimeInMillis());

									Log.d("Sim", "the dateTimeStamp in glucose is " + dateTimeStamp);

									if (selectionMeasurementInfo != null) {
										if (!foundSelectionData) {
											// Only the first match per rebuild calls
											// setDisplayData, and it shows the first bean of the
											// day holding the selection.
											// setDisplayData(defaultData) still runs after the
											// loops.
											int index = weeklyItems.indexOf(selectionMeasurementInfo);
											if (index != -1) {
												setDisplayData(weeklyBean);
												foundSelectionData = true;
											}
										}
									}

									putCrosshairPositionMap(dateTimeStamp, weeklyBean);

								}
							}

							// add one day to move to the next date of the week
							lastDate.add(Calendar.DAY_OF_WEEK, 1);
							currentDateObj = lastDate.getTime();
							currentDate.setTime(currentDateObj);

						}
					}

				} else {

					// the size of the value contains 7 days

					Log.d("Sim", " the size of hashmap contains 7 days ");

					// all the week information is in the hashmap
					// this is the case where all the key value pairs are in the hashmap
					Set<String> keys = weeklyGlucoseValue.keySet();
					// sort the keys
					ArrayList<String> sortedKeys = new ArrayList<String>(keys);
					// String sort of day-of-month keys. Plot order still comes from the TreeMap,
					// so this order only affects the order of values within a day and which bean
					// is matched first for the selection.
					Collections.sort(sortedKeys);

					boolean foundSelectionData = false;
					for (String key : sortedKeys) {
						Log.d("Sim", "the value of the key is " + key);
						ArrayList<Lifetrack_infobean> weeklyItems = weeklyGlucoseValue.get(key);
						// now we have values for all the days of week,we populate the other elements manually
						if (weeklyItems == null || weeklyItems.isEmpty()) {
							continue;
						}
						// we first need to figure out the day corresponding to this date
						for (Lifetrack_infobean weeklyBean : weeklyItems) {
							String dateTimeStamp;
							String date = weeklyBean.getDate().split("T")[0];
							String[] dateArr = date.split("-");
							Calendar insertable = getCalender(Integer.valueOf(dateArr[0]), Integer.valueOf(dateArr[1]),
									Integer.valueOf(dateArr[2]));
							int dayOfWeek = insertable.get(Calendar.DAY_OF_WEEK);
							Log.d("Sim", "the day is " + dayOfWeek);
							Log.d("Sim", "this maps to day " + mapDaytoWords(dayOfWeek));
							if (daysOfWeek.contains(mapDaytoWords(dayOfWeek)) == false) {
								Log.d("Sim", "Adding this day in place 2" + mapDaytoWords(dayOfWeek));

								daysOfWeek.add(mapDaytoWords(dayOfWeek));
							}
							String value = mapDaytoWords(dayOfWeek);

							if (glucoseAllValues.containsKey(dayOfWeek)) {
								ArrayList<Float> currentGlucose = glucoseAllValues.get(dayOfWeek);

								// add some values to this list

								float current = Float.parseFloat(weeklyBean.getGlucoseValue());
								currentGlucose.add(current);
								glucoseAllValues.put(dayOfWeek, currentGlucose);

							} else {
								// completely new
								ArrayList<Float> currentGlucose = new ArrayList<Float>();
								float current = Float.parseFloat(weeklyBean.getGlucoseValue());
								currentGlucose.add(current);
								glucoseAllValues.put(dayOfWeek, currentGlucose);

							}
							Log.d("Sim", "trying the glucose for 7 days is " + weeklyBean.getGlucoseValue());
							HashMap<String, Float> temp = new HashMap<String, Float>();
							float curr = Float.parseFloat(weeklyBean.getGlucoseValue());
							temp.put("Glucose", curr);
							glucoseValue.add(temp);
							// Unlike the sparse branch, each reading is registered under its own
							// date rather than a shared day cursor.
							dateTimeStamp = String.valueOf(insertable.getTimeInMillis());
							Log.d("Sim", "the dateTimeStamp in activity is " + dateTimeStamp);

							if (selectionMeasurementInfo != null) {
								if (!foundSelectionData) {
									int index = weeklyItems.indexOf(selectionMeasurementInfo);
									if (index != -1) {
										setDisplayData(weeklyBean);
										foundSelectionData = true;
									}
								}
							}

							putCrosshairPositionMap(dateTimeStamp, weeklyBean);
						}

					}

				}

				// Runs last, so the display ends on the selected reading if it was in the list,
				// otherwise on the latest one.
				setDisplayData(defaultData);
				drawChart();

			}

		}

	}

	@Override
	protected long fixTimeValue(long dateTimeStamp) {
		Calendar calendar = getCalendar();
		calendar.setTimeInMillis(dateTimeStamp);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return calendar.getTimeInMillis();
	}

	// this function draws the weekly chart
	@Override
	protected void drawChart() {

		if (getActivity() == null || mChart == null) {
			return;
		}

		if (glucoseAllValues != null) {
			// x positions are indices in TreeMap order, not day numbers. Keys {2, 4} put Mon at
			// x=0 and Wed at x=1, and the labels are built in the same order.
			String[] days = new String[glucoseAllValues.size()];
			int index = 0;
			for (Integer day : glucoseAllValues.keySet()) {
				String curr_day = mapDaytoWords(day);
				Log.d("Sim", "the day getting saved is" + curr_day);
				// keep adding all the values to the days array
				days[index] = curr_day;
				index++;
			}
			// drawing the chart
			mChart.getAxisRight().setEnabled(false);
			mChart.getAxisLeft().setDrawGridLines(false);
			mChart.getAxisLeft().setDrawGridLinesBehindData(false);
			XAxis xAxis = mChart.getXAxis();

			xAxis.setDrawGridLines(false);
			xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

			// The formatter indexes the label array directly, so the axis may only ask for x in
			// 0..days.length-1.
			xAxis.setValueFormatter(new myXaXisValueFormatter(days));

			// at this point, days array has all the day labels

			ArrayList<Entry> yValues = new ArrayList<Entry>(); // setting the values

			int dayIndex = 0;

			Log.d("Sim", "the value of the size is " + glucoseAllValues.size());

			for (Integer day : glucoseAllValues.keySet()) {

				for (float val : glucoseAllValues.get(day)) {
					// get the float values for all days and populate the chart with these values
					Log.d("Sim", "glucose getting added from the hashmap is " + val);
					// zero values are placeholders for days without readings
					if (val != 0) {
						yValues.add(new Entry(dayIndex, val));
					}

				}

				dayIndex++;

			}

			// This series holds every value, zeros included, so the x range and labels cover
			// placeholder days. It is drawn transparent, with no circles and no values.
			ArrayList<Entry> dummyreadings = new ArrayList<Entry>();
			dayIndex = 0;
			// for the days without readings
			for (Integer day : glucoseAllValues.keySet()) {
				for (float val : glucoseAllValues.get(day)) {
					dummyreadings.add(new Entry(dayIndex, val));
				}

				dayIndex++;

			}

			LineDataSet set1 = new LineDataSet(dummyreadings, "");
			set1.setColor(Color.TRANSPARENT);
			set1.setDrawValues(false);
			set1.setDrawCircles(false);

			LineDataSet set2 = new LineDataSet(yValues, "Glucose Data");
			set2.setColor(getActivity().getResources().getColor(R.color.graph_color_glucose_value));
			set2.setFillAlpha(110);
			set2.setLineWidth(2f);
			set2.setCircleColor(getActivity().getResources().getColor(R.color.graph_color_glucose_value));
			set2.setDrawCircleHole(false);
			set2.setCircleRadius(5f);
			// disable the value
			set2.setDrawValues(false);
			ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();

			// The visible series is index 0 in the chart data; the invisible one follows.
			dataSets.add(set2);
			dataSets.add(set1); // add the datasets

			// create a data object with the datasets
			LineData data = new LineData(dataSets);

			// set data
			mChart.getDescription().setText("Days");
			mChart.setData(data);

			// redraw the chart
			mChart.notifyDataSetChanged();
			mChart.invalidate();

		}

	}

	/**
	 * Sums the glucose values after sorting. The result carries the device id of the last bean
	 * iterated and the date and time of the last element. An empty list gives "0.0" with no date
	 * or time, and a non-numeric value throws NumberFormatException.
	 */
	private Lifetrack_infobean calculationIntegret(ArrayList<Lifetrack_infobean> list) {
		float total = 0;
		MeasuDataManager.sortDate(list, true);
		String devieId = "";
		for (Lifetrack_infobean weightbean : list) {
			float val = 0;
			val = Float.valueOf(weightbean.getGlucoseValue());
			devieId = weightbean.getDeviceId();
			total += val;
		}

		Lifetrack_infobean setval = new Lifetrack_infobean();
		setval.setGlucoseValue(mDecimalFormat.format(total));
		setval.setDeviceId(devieId);
		if (!list.isEmpty()) {
			setval.setDate(list.get(list.size() - 1).getDate());
			setval.setTime(list.get(list.size() - 1).getTime());
		}
		return setval;
	}

	public class myXaXisValueFormatter extends ValueFormatter {

		private String[] mValues;

		public myXaXisValueFormatter(String[] values) {
			this.mValues = values;
		}

		@Override
		public String getFormattedValue(float value) {

			// "value" represents the position of the label on the axis (x or y)
			return mValues[(int) value];
		}
	}

	// the method that we use when we get the day of week
	private String mapDaytoWords(int day) {
		String res = "INVALID";
		switch (day) {
		case 1:
			return "Sun";
		case 2:
			return "Mon";
		case 3:
			return "Tue";

		case 4:

			return "Wed";
		case 5:
			return "Thur";

		case 6:
			return "Fri";

		case 7:
			return "Sat";

		}
		return res;
	}

}
