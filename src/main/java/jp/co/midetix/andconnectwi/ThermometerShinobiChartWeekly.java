/*
 * Shows thermometer readings as a weekly line chart with one x slot per weekday. changeGraphDatas
 * keeps the valid readings and groups them by day of month. When fewer than seven days are
 * present, it walks the Sunday-to-Saturday week and adds zero placeholders for the missing days.
 * It then collects converted temperatures per Calendar weekday in temperatureAllValues and fills
 * the inherited crosshair map and display reading. drawChart turns that map into an invisible
 * full-range data set and a visible set without zeros. drawChart returns early until onCreateView
 * has built the chart and the map exists.
 */
package jp.co.midetix.andconnectwi;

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

import jp.co.midetix.andconnectwi.base.ADThermometerChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.Debug;
import jp.co.midetix.andconnectwi.utilities.ThermometerUtilites;

public class ThermometerShinobiChartWeekly extends ADThermometerChartFragment{

	private DecimalFormat mDecimalFormat 					= new DecimalFormat("0.0#");;
	/**
	 * Holds the id from View.generateViewId in onCreateView, so the chart has a unique id inside
	 * the host layout.
	 */
	private int mLayoutId 									= Integer.MIN_VALUE;
	private LineChart mChart;


	public static String FRAGMENT_TAG = "ThermometerShinobiChartWeekly";
	Debug debug = new Debug();


	public static ThermometerShinobiChartWeekly newInstance() {
		return new ThermometerShinobiChartWeekly();
	}

	public ThermometerShinobiChartWeekly(){
		super();
	}

	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);

		mChart = new LineChart(getActivity());
		mChart.setLayoutParams(layoutParams);

		// The generated id avoids clashes with ids declared in XML resources.
		mLayoutId = View.generateViewId();
		mChart.setId(mLayoutId);
		layout.addView(mChart);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first creation temperatureAllValues is still null, so this call returns early without
		// drawing; the chart is drawn once changeGraphDatas supplies data.
		drawChart();
	}



	@Override
	public void changeGraphDatas(ArrayList<Lifetrack_infobean> datas, Lifetrack_infobean crosshairPositionBean) {
		cleanPointDatas();
		Calendar calForLastDate;

		Log.d("Sim", "case of weekly graph at changegraphData");
		// The empty TreeMap, not null, lets drawChart get past its null check and draw empty data
		// sets after the error state is set.
		if(datas == null || datas.isEmpty()){
			Log.d("Sim", "list is null");
			mCurrentDate = null;
			mCurrentTime = null;
			temperatureAllValues = new TreeMap<Integer,ArrayList<Float>>();
			setErrorCase();
			drawChart();

			return;
		}else{
			Iterator keysIterator;
			String nameofthekey;
			// These collections are rebuilt on every call, so readings from a previous call never
			// mix with the new ones.
			daysOfWeek = new ArrayList<String>();
			temperatureValue = new ArrayList<HashMap<String, Float>>();
			HashMap<String,ArrayList<Lifetrack_infobean>> monthlyMap = new HashMap<String,ArrayList<Lifetrack_infobean>>();
			temperatureAllValues = new TreeMap<Integer,ArrayList<Float>>();
			Log.d("Sim","Before the for loop");
			for(Lifetrack_infobean bean : datas){
				if (ThermometerUtilites.checkErrData(bean)) {

					// Only dates with exactly three dash-separated parts are grouped; the third
					// part is the grouping key, so readings from different months with the same
					// day number share one group.
					String[] date = bean.getDate().split("-");
					if (date.length != 3) {
						continue;
					}

					String dateInMonth = date[2];
					Log.d("Sim","the day of month is "+dateInMonth);

					// group the readings by day of month
					ArrayList<Lifetrack_infobean> mCurrentTimeMap = monthlyMap.get(dateInMonth);

					if (mCurrentTimeMap == null) {
						mCurrentTimeMap = new ArrayList<Lifetrack_infobean>();
						monthlyMap.put(dateInMonth, mCurrentTimeMap);
					}
					mCurrentTimeMap.add(bean);
				}

			}



			Log.d("Sim","the size of monthly map is "+monthlyMap.size());

			if(monthlyMap.size() != 0){

				// With at least one but fewer than seven distinct days, the whole week is rebuilt
				// around one of the days; seven or more days go to the else branch and use only
				// the dates present.
				if(monthlyMap.size() < 7){

					// The anchor is whichever key HashMap iteration yields last, not necessarily
					// the latest date.
					keysIterator=monthlyMap.keySet().iterator();
					String lastKey = "";
					while(keysIterator.hasNext())
					{
						String key=(String)keysIterator.next();
						lastKey = key;

					}

					Log.d("Sim","the last key in the monthly map is "+lastKey);


					Lifetrack_infobean dateForLastSigleDataHashmap = monthlyMap.get(lastKey).get(0);
					Log.d("Sim-modify","the last date to have reading is "+dateForLastSigleDataHashmap.getDate());
					String[] date = dateForLastSigleDataHashmap.getDate().split("-");

					if (date.length == 3) {
						// The split on "T" drops any time part, so "2021-03-17T08:00" gives day
						// 17.
						Calendar latestDate = getCalender(Integer.valueOf(date[0]),Integer.valueOf(date[1]),Integer.valueOf(date[2].split("T")[0]));
						// move back to the first day of that week
						int daysRemoved = 1 - latestDate.get(Calendar.DAY_OF_WEEK); 
						// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For a
						// Wednesday (4) this adds 1 - 4 = -3 days, landing on Sunday, and a Sunday
						// stays put.
						latestDate.add(Calendar.DATE, daysRemoved );

						Date firstDateNew = latestDate.getTime();

						Log.d("Sim","the value of the firstDate "+firstDateNew.toString());
                        
						Calendar cal = Calendar.getInstance();
						cal.setTime(firstDateNew);

						boolean flag = false;


						for (int i = 0; i < 7; i++) {
                            
							// Date.toString uses "EEE MMM dd HH:mm:ss zzz yyyy", so the third
							// token is the two-digit day, matching keys such as "05" taken from
							// "yyyy-MM-dd" dates.
							String dateInMonth = firstDateNew.toString().split(" ")[2];
							Log.d("Sim","the current day is "+dateInMonth);
							if(monthlyMap.containsKey(dateInMonth))
							{
								Log.d("Sim","contain this day "+dateInMonth);
								//proceed normally as usual
								// The readings of this day will be processed later.
							}else{
								Log.d("Sim","does not contain this day "+dateInMonth);
								// create a placeholder reading for a day without data
								ArrayList<Lifetrack_infobean> mCurrentTimeMap = new ArrayList<Lifetrack_infobean>();
								long dateTimeStamp = firstDateNew.getTime();
								String date11 = ANDMedicalUtilities.convertmstodate(dateTimeStamp);
								Lifetrack_infobean bean = new Lifetrack_infobean();
								String thermometerUnit = ADSharedPreferences.getString("thermometer_unit", "c");
								// The value "0" marks the day as empty; drawChart leaves values
								// equal to 0 out of the visible line but keeps them in the
								// invisible one.
								bean.setThermometerValue("0");
								bean.setDate(date11);
								bean.setDateTimeStamp(String.valueOf(dateTimeStamp));
								bean.setThermometerUnit(thermometerUnit);
								mCurrentTimeMap.add(bean);
								monthlyMap.put(dateInMonth,mCurrentTimeMap);
							}


							// After the placeholder step this lookup always finds a group, so each
							// of the seven weekdays gets an entry in temperatureAllValues.
							ArrayList<Lifetrack_infobean> mCurrentTimeMap = monthlyMap.get(dateInMonth);
							if(mCurrentTimeMap != null && !mCurrentTimeMap.isEmpty()) {

								for (Lifetrack_infobean bean : mCurrentTimeMap) {
									String[] datesplit = bean.getDate().split("T")[0].split("-");
									calForLastDate = getCalender(Integer.valueOf(datesplit[0]),Integer.valueOf(datesplit[1]),Integer.valueOf(datesplit[2]));
									int day = calForLastDate.get(Calendar.DAY_OF_WEEK);
									Log.d("Sim","this day is "+day);
									Log.d("Sim","this day maps to day "+mapDaytoWords(day));
									if(!daysOfWeek.contains(mapDaytoWords(day))){
										Log.d("Sim","Adding this day" +mapDaytoWords(day));
										daysOfWeek.add(mapDaytoWords(day));
									}
									String thisDay =  mapDaytoWords(day);


									// Readings are bucketed by weekday number, and the TreeMap
									// keeps the buckets in Sunday-first order for drawChart.
									if(temperatureAllValues.containsKey(day)){
										ArrayList<Float> temperature = temperatureAllValues.get(day);
										temperature.add(ThermometerUtilites.convertValueFromDegreeUnit(bean));
										temperatureAllValues.put(day ,temperature);
									}else {
										ArrayList<Float> temperature = new ArrayList<Float>();
										temperature.add(ThermometerUtilites.convertValueFromDegreeUnit(bean));
										temperatureAllValues.put(day, temperature);
									}



									Log.d("Sim","the temperature is "+ThermometerUtilites.convertValueFromDegreeUnit(bean));

									// latestDate is the day currently being walked, so every
									// reading of that day is stored under the same crosshair key.
									String dateTimeStamp = String.valueOf(latestDate.getTimeInMillis());

									Log.d("Sim","the dateTimeStamp in activity is "+dateTimeStamp);
									// The flag limits this to the first matching group.
									// setDisplayData receives that group's first reading, which
									// may not be the crosshair bean itself.
									if(crosshairPositionBean != null && !flag){
										int indexCrosshair = mCurrentTimeMap.indexOf(crosshairPositionBean);
										if(indexCrosshair != -1){
											setDisplayData(bean);
											flag = true;
										}
									}

									putCrosshairPositionMap(dateTimeStamp, bean);
								}

							}
                            
							// This advances the walk by exactly one day; firstDateNew and cal are
							// refreshed so the next key is taken from the new date.
							latestDate.add(Calendar.DAY_OF_WEEK, 1);
							firstDateNew = latestDate.getTime();
							cal.setTime(firstDateNew);
						}
					}

				}else{

					//The below lines of code executes incase when we have 7 days data
					Log.d("Sim"," the size of hashmap contains 7 days ");
					boolean flag = false;
					Set<String> keys = monthlyMap.keySet(); 
					ArrayList<String> temp = new ArrayList<String>(keys);
					// Keys are sorted as strings; with two-digit days "05" sorts before "28", so a
					// week spanning a month end is not processed in date order.
					Collections.sort(temp);
					keysIterator = temp.iterator();
					while(keysIterator.hasNext())
					{

						nameofthekey=(String)keysIterator.next();

						Log.d("Sim", "the value of the key is "+nameofthekey);

						ArrayList<Lifetrack_infobean> mCurrentTimeMap = monthlyMap.get(nameofthekey);
						if(mCurrentTimeMap != null && !mCurrentTimeMap.isEmpty()) {

							for (Lifetrack_infobean bean : mCurrentTimeMap) {
								String[] datesplit = bean.getDate().split("T")[0].split("-");
								calForLastDate = getCalender(Integer.valueOf(datesplit[0]),Integer.valueOf(datesplit[1]),Integer.valueOf(datesplit[2]));
								// When more than seven dates are present, dates falling on the
								// same weekday are merged into one bucket, because the bucket key
								// is the weekday, not the date.
								int day = calForLastDate.get(Calendar.DAY_OF_WEEK);
								Log.d("Sim","the day is "+day);
								Log.d("Sim","this maps to day "+mapDaytoWords(day));
								if(!daysOfWeek.contains(mapDaytoWords(day))){
									Log.d("Sim","Adding this day in place 2"+mapDaytoWords(day));
									daysOfWeek.add(mapDaytoWords(day));
								}
								String thisDay = mapDaytoWords(day) ;

								if(temperatureAllValues.containsKey(day)){
									ArrayList<Float> temperatureflow  = temperatureAllValues.get(day);
									temperatureflow.add(ThermometerUtilites.convertValueFromDegreeUnit(bean));
									temperatureAllValues.put(day ,temperatureflow);
								}else {
									ArrayList<Float> temperatureflow = new ArrayList<Float>();
									temperatureflow.add(ThermometerUtilites.convertValueFromDegreeUnit(bean));
									temperatureAllValues.put(day, temperatureflow);
								}

								// Unlike the first branch, the key here is the reading's own date,
								// so each date gets its own crosshair entry.
								String dateTimeStamp = String.valueOf(calForLastDate.getTimeInMillis());
								Log.d("Sim","the dateTimeStamp in activity is "+dateTimeStamp);
								Log.d("Sim","trying the temperature for 7 days is "+bean.getThermometerValue());
								if(crosshairPositionBean != null && !flag){
									int indexCrosshair = mCurrentTimeMap.indexOf(crosshairPositionBean);
									if(indexCrosshair != -1){
										setDisplayData(bean);
										flag = true;
									}
								}

								putCrosshairPositionMap(dateTimeStamp, bean);
							}

						}

					}

				}
			}


			// A crosshair bean found in datas wins. Otherwise the first valid reading after
			// sortDate(datas, false) is used, and it stays null when no reading passes
			// checkErrData.
			Lifetrack_infobean latesData = null;
			if(crosshairPositionBean != null){
				int indexCrosshair = datas.indexOf(crosshairPositionBean);
				if(indexCrosshair != -1){
					latesData = datas.get(indexCrosshair);
				}
			}
			MeasuDataManager.sortDate(datas, false);
			for(Lifetrack_infobean data: datas){
				if(ThermometerUtilites.checkErrData(data)){
					if(latesData == null){
						latesData = data;
					}
				}
			}
			// 古い日付順に並び変え

			MeasuDataManager.sortDate(datas, true);
			for(Lifetrack_infobean data: datas){
				if (ThermometerUtilites.checkErrData(data)) {
                    
					// Each valid reading is also stored under its own timestamp cut to the whole
					// hour, so two readings in the same hour share a key.
					String dateTimeStamp = String.valueOf(fixTimeValue(Long.valueOf(data.getDateTimeStamp())));
					

					putCrosshairPositionMap(dateTimeStamp, data);
				}
			}
			// This runs after the branch-specific setDisplayData calls and therefore decides the
			// final display reading.
			setDisplayData(latesData);
			drawChart();
		}



	}


	@Override
	protected void drawChart() {
		if (getActivity() == null || mChart == null) {
			return;
		}

		// Before the first changeGraphDatas call the map is null, so nothing is drawn.
		if (temperatureAllValues == null) {
			return;
		}

		Log.d("Sim", "the size of the daysOfWeek is "+temperatureAllValues.size());
		// Labels follow the same TreeMap iteration as the x indices below, so label n names the
		// weekday drawn at x = n.
		String listDays[] = new String[temperatureAllValues.size()];
		int index = 0;
		for (Integer temp1: temperatureAllValues.keySet()){

			String temp = mapDaytoWords(temp1);
			Log.d("Sim", "the day getting saved is" +temp);
			listDays[index] = temp;
			index ++;
		}



		mChart.getAxisRight().setEnabled(false);
		mChart.getAxisLeft().setDrawGridLines(true);
		mChart.getAxisLeft().setDrawGridLinesBehindData(false);

		mChart.getAxisLeft().setGranularity((float) 0.1);
		mChart.getAxisLeft().setTextSize(13f);


		mChart.setExtraBottomOffset(12);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setValueFormatter(new myXaXisValueFormatter(listDays));
		xAxis.setTextSize(13f);


		ArrayList<Entry> yValues = new ArrayList<Entry>();
		// The bounds start inverted, so the first nonzero reading between 32 and 42 replaces both.
		Float yMin = 42f;
		Float yMax = 32f;
		int i = 0;
		for (Integer temp1: temperatureAllValues.keySet()){

			for (Float temp: temperatureAllValues.get(temp1)) {
				Log.d("Sim", "glucose getting added from the hashmap is " + temp);
				// Zero placeholders are skipped here, so days without readings show no point on
				// the visible line.
				if(temp != 0)
				{
					yValues.add(new Entry(i,temp));

					debug.logD("yValue is "+temp);

					if(temp < yMin){
						yMin = temp;
					}
					if(temp > yMax){
						yMax = temp;
					}

					debug.logD("yValue Min is "+yMin);
					debug.logD("yValue Max is "+yMax);
				}

			}
			// The x index advances once per weekday, not per reading, so several readings of one
			// day stack vertically at the same x.
			i ++;
		}

		float diff = yMax - yMin;
		debug.logD("yValue diff is "+diff);

		// The range is padded by an eighth of the spread and rounded outward to whole degrees.
		// With readings from 36.2 to 37.0, diff is 0.8, so yMax = ceil(37.1) = 38 and yMin =
		// floor(36.1) = 36.
		yMax = (float) Math.ceil(Float.valueOf(yMax).doubleValue() + (diff/8));
		debug.logD("yValue yMax is "+yMax);
		yMin = (float) Math.floor(Float.valueOf(yMin).doubleValue() - (diff/8));
		debug.logD("yValue yMin is "+yMin);

		mChart.getAxisLeft().setAxisMinimum(yMin);
		mChart.getAxisLeft().setAxisMaximum(yMax);




		mChart.getLegend().setEnabled(false);

		ArrayList<Entry> normalouterPoints = new ArrayList<Entry>();
		int k = 0;

		// invisible line with every value, including zeros, so each day keeps its slot
		for (Integer temp1: temperatureAllValues.keySet()){
			for (Float temp: temperatureAllValues.get(temp1)) {
				normalouterPoints.add(new Entry(k, temp));
			}
			k ++;
		}

		LineDataSet lowerLineSet = new LineDataSet(normalouterPoints,"");

		// Color 0 is fully transparent, so this set only widens the x range to cover every weekday
		// slot.
		lowerLineSet.setColor(0);
		lowerLineSet.setDrawValues(false);
		lowerLineSet.setDrawCircles(false);

		LineDataSet nrmlLineSet = new LineDataSet(yValues,"Temperature Data");
		nrmlLineSet.setColor(getActivity().getResources().getColor(R.color.thermometer_theme_color));
		nrmlLineSet.setFillAlpha(110);
		nrmlLineSet.setLineWidth(2f);
		nrmlLineSet.setCircleColor(getActivity().getResources().getColor(R.color.thermometer_theme_color));
		nrmlLineSet.setDrawCircleHole(false);
		nrmlLineSet.setCircleRadius(5f);
		nrmlLineSet.setDrawValues(false);

		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(lowerLineSet);
		// The invisible set is added first, so the visible line is drawn on top of it.
		dataSets.add(nrmlLineSet);

		LineData data = new LineData(dataSets);

		mChart.getDescription().setText("");
		mChart.setData(data);

		mChart.notifyDataSetChanged();
		mChart.invalidate();

	}




	/**
	 * Sums the thermometer values and returns them as one new bean, taking the device id, date and
	 * time from the last entry after an oldest-first sort. Two values of 36.5 and 37.25 give
	 * "73.75" through the "0.0#" pattern. An empty list gives "0.0", an empty device id and no
	 * date, and a value that is not a number makes Float.valueOf throw.
	 */
	private Lifetrack_infobean calculationIntegret(ArrayList<Lifetrack_infobean> arrayList) {
		// 7日の各データを足していく
		float weekDate = 0;
		String deviceId = "";
		// 古い日付順に並び変え
		MeasuDataManager.sortDate(arrayList, true);
		for (Lifetrack_infobean data : arrayList) {

			float DataConverted = Float.valueOf(data.getThermometerValue());
			deviceId = data.getDeviceId();
			weekDate = weekDate + DataConverted;
		}

		Lifetrack_infobean data =  new Lifetrack_infobean();
		data.setThermometerValue(mDecimalFormat.format(weekDate));
		data.setDeviceId(deviceId);
		if (!arrayList.isEmpty()) {
			data.setDate(arrayList.get(arrayList.size() - 1).getDate());
			data.setTime(arrayList.get(arrayList.size() - 1).getTime());
		}
		return data;


	}


	/**
	 * Maps an x-axis value to the label at that index. The value is cast to int, so it must lie
	 * between 0 and the number of labels minus one.
	 */
	public class myXaXisValueFormatter extends ValueFormatter{
		private String[] mValues;
		public myXaXisValueFormatter(  String[] values)
		{
			this.mValues=values;
		}




		@Override
		public String getFormattedValue(float value) {
			return mValues[(int)value];
		}
	}



	/**
	 * Turns a Calendar weekday number, where 1 is Sunday and 7 is Saturday, into a localized short
	 * name from string resources. Any other number gives "INVALID".
	 */
	private String mapDaytoWords(int day){
		String result = "INVALID";
		switch (day) {
		case 1:
			result = getString(R.string.week_sun);
			break;
		case 2:
			result = getString(R.string.week_mon);
			break;
		case 3:
			result = getString(R.string.week_tue);
			break;
		case 4:
			result = getString(R.string.week_wed);
			break;
		case 5:
			result = getString(R.string.week_thu);
			break;
		case 6:
			result = getString(R.string.week_fri);
			break;
		case 7:
			result = getString(R.string.week_sat);
			break;
		}
		return result;
	}

	/**
	 * Truncates a timestamp to the start of its hour in the calendar from getCalendar. For
	 * example, 14:37:12.500 becomes 14:00:00.000 of the same day.
	 */
	@Override
	protected long fixTimeValue(long time) {
		Calendar calendar = getCalendar();
		calendar.setTimeInMillis(time);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return calendar.getTimeInMillis();
	}
	/**
	 * The weekday names seen, in the order first met; drawChart takes its labels from
	 * temperatureAllValues instead.
	 */
	ArrayList<String> daysOfWeek;
	ArrayList<HashMap<String,Float>> temperatureValue;
	/**
	 * Converted temperatures keyed by Calendar weekday (1 to 7), one list per weekday, including
	 * zero placeholders; changeGraphDatas writes it and drawChart reads it.
	 */
	TreeMap<Integer,ArrayList<Float>> temperatureAllValues;

}
