/*
 * Shows one week of activity readings (steps, distance or calories) as a line chart with weekday
 * labels on the X axis. changeGraphDatas groups the readings by day and sums each day with
 * calculationIntegret. It fills the parallel lists daysOfWeek and activityValue, registers each
 * day's total in the inherited crosshair map and picks the reading to display. drawChart then
 * turns those two lists into chart entries for the current graph style. The chart view is built in
 * onCreateView, and drawChart does nothing until both the view and daysOfWeek exist.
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
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import jp.co.midetix.andconnectwi.base.ADActivityMonitorChartFragment;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;

/**
 * アクティビティモニタ画面のグラフ表示用Fragment(1週間ヴァージョン）。
 */
public class ActivityMonitorShinobiChartWeekly extends ADActivityMonitorChartFragment {

	/** Fragmentタグ */
	public static String FRAGMENT_TAG = "ActivityMonitorShinobiChartWeekly";

	/** グラフView */
	private LineChart mChart;

	/** X軸ラベル */
	ArrayList<String> daysOfWeek;

	/** グラフの値 */
	ArrayList<HashMap<String, Float>> activityValue;

	/** レイアウトＩＤ */
	private int mLayoutId = Integer.MIN_VALUE;

	/**
	 * Used both to format summed distances and to parse them back into floats for the chart; the
	 * pattern keeps at least one decimal, so 2 becomes "2.0" and 3.456 becomes "3.46".
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.0#");
	/**
	 * Formats steps, calories, sleep and heart rate with no decimals; DecimalFormat rounds
	 * half-even here, so 1500.5 becomes "1500".
	 */
	private DecimalFormat mIntegerFormat = new DecimalFormat("0");

	/**
	 * インスタンスを生成する。
	 * @return グラフ表示用Fragment(1週間ヴァージョン）。
	 */
	public static ActivityMonitorShinobiChartWeekly newInstance() {
		return new ActivityMonitorShinobiChartWeekly();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getFragmentTag() {
		return FRAGMENT_TAG;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The chart is wrapped in a plain LinearLayout so that both the wrapper and the chart fill
		// the fragment's area.
		LinearLayout rootLayout = new LinearLayout(getActivity());
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mChart = new LineChart(getActivity());
		mChart.setLayoutParams(new ViewGroup.LayoutParams(
		                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// mLayoutId keeps Integer.MIN_VALUE until this point, when the chart receives a freshly
		// generated view id.
		mLayoutId = View.generateViewId();
		mChart.setId(mLayoutId);
		rootLayout.addView(mChart);


		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The first draw happens here, after the view exists; until changeGraphDatas has filled
		// daysOfWeek, drawChart returns without drawing anything.
		drawChart();
		return;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void changeGraphDatas(ArrayList<Lifetrack_infobean> aLifetrack_infoList, Lifetrack_infobean aSelectLifetrack_infoBean) {

		Log.d("Sim", "Calling the change graph datas");

		// Point data is reset before the null check, so it is cleared for empty input as well.
		cleanPointDatas();

		// An empty or null list clears the date and time display and the chart, and shows the
		// error state.
		if ((aLifetrack_infoList == null) || (aLifetrack_infoList.isEmpty())) {
			Log.d("Sim", "enter case of list is null");
			// 日付時刻の表示をクリア
			mCurrentDate = null;
			mCurrentTime = null;
			daysOfWeek = null;
			activityValue = null;
			if (mChart != null) {
				mChart.clear();
			}
			setErrorCase();
			Log.d("Sim", "calling drawchart now");
			// Because daysOfWeek was just set to null, drawChart returns at its guard, and the
			// chart stays in the cleared state.
			drawChart();
			return;
		}

		daysOfWeek = new ArrayList<String>();
		activityValue = new ArrayList<HashMap<String, Float>>();

		boolean isDisplaySelectedData = false;

		// The key is the third '-'-separated field of each reading's date, so for "2020-05-03" it
		// is "03"; readings from the same day of the month share one list. Dates without exactly
		// three fields are skipped.
		final HashMap<String,ArrayList<Lifetrack_infobean>> monthMap = new HashMap<String, ArrayList<Lifetrack_infobean>>();
		for(Lifetrack_infobean data: aLifetrack_infoList){
			String date = data.getDate();
			String[] monthDate = date.split("-");
			if(monthDate.length != 3)
				continue;
			String dayOfMonth = monthDate[2];
			Log.d("Sim","the day of month is " + dayOfMonth);
			ArrayList<Lifetrack_infobean> tempData = monthMap.get(dayOfMonth);
			if(tempData == null){
				tempData = new ArrayList<Lifetrack_infobean>();
				monthMap.put(dayOfMonth,tempData);
			}
			tempData.add(data);
		}


		Log.d("Sim", "the size of the monthMap is " + monthMap.size());

		// With fewer than seven distinct days, a full Sunday-to-Saturday week is built around one
		// reading's date, and any missing day gets a zero placeholder. Otherwise only the days
		// actually present are charted.
		if(monthMap.size() < 7){
			//Create new hashmap based on the days of the week
			int total = monthMap.size();

			// Takes the last key in HashMap iteration order, which is not ordered by date; its
			// week is the one that gets charted.
			Set<String> keyset = monthMap.keySet();
			String previousKey = "";
			for(String key : keyset){
				previousKey = key;
			}
			Log.d("Sim","the last key in the monthly map is " + previousKey);
			// Every list in monthMap received at least one reading when it was created, so get(0)
			// has an element here.
			Lifetrack_infobean beanTemp = monthMap.get(previousKey).get(0);//Guarantee at least one value
			Log.d("Sim-modify","the last date to have reading is " + beanTemp.getDate());
			String savedDateString = beanTemp.getDate();
			String[] splitString = savedDateString.split("-");
			if(splitString.length == 3){

				String yearParse = splitString[0];
				String monthParse = splitString[1];
				String dateParse = splitString[2];
				String[] secondLevelParse = dateParse.split("T");
				String dateParse2 = secondLevelParse[0];

				Calendar calender = getCalender(Integer.valueOf(yearParse),
				                Integer.valueOf(monthParse) ,Integer.valueOf(dateParse2));

				// Sunday is 1 in Calendar.DAY_OF_WEEK, so the offset moves back to that week's
				// Sunday; for a Wednesday (4) the offset is 1 - 4 = -3, and for a Sunday it is 0.
				int DayOfWeek = 1 - calender.get(Calendar.DAY_OF_WEEK);

				calender.add(Calendar.DATE, DayOfWeek);
				Date firstDate = calender.getTime();
				Log.d("Sim","the value of the firstDate " + firstDate.toString());
				Calendar firstDateCalendar = Calendar.getInstance();
				firstDateCalendar.setTime(firstDate);
				// calender is the cursor for the week: on pass i it stands on Sunday + i days, and
				// firstDate mirrors it.
				for(int i = 0; i < 7; i++){
					// Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy", so token 2 is the
					// two-digit day of the month. It matches a monthMap key only when the stored
					// date's third field is exactly that text.
					String[] dateDissect1 = (firstDate.toString().split(" "));
					String currentDay = dateDissect1[2];
					Log.d("Sim","the current day is " + currentDay );
					if(monthMap.containsKey(currentDay)){
						Log.d("Sim","contain this day " + currentDay);
					}
					else{
						Log.d("Sim","does not contain this day " + currentDay);
						//need to create a date to be put into the hashmap
						ArrayList<Lifetrack_infobean> newLifeTrackList = new ArrayList<Lifetrack_infobean>();
						// The placeholder has zero steps, distance, calories, sleep and heart
						// rate, so the day appears on the chart at 0 and calculationIntegret can
						// parse every field.
						long firstDateMs = firstDate.getTime();
						String firstDateString = ANDMedicalUtilities.convertmstodate(firstDateMs);
						Lifetrack_infobean newReading = new Lifetrack_infobean();
						newReading.setSteps("0");
						newReading.setDistance("0");
						newReading.setCal("0");
						newReading.setSleep("0");
						newReading.setHeartRate("0");
						newReading.setDeviceId("");
						newReading.setDate(firstDateString);
						newReading.setDateTimeStamp(String.valueOf(firstDateMs));
						newLifeTrackList.add(newReading);
						monthMap.put(currentDay, newLifeTrackList);
					}

					// The weekday label comes from the date stored in the day's first reading, not
					// from the cursor, so the label always names the day the data belongs to.
					ArrayList<Lifetrack_infobean> temp = monthMap.get(currentDay);
					if((temp != null) && (!temp.isEmpty())){
						Lifetrack_infobean valueToSet = temp.get(0);
						String[] dateSplitted = valueToSet.getDate().split("T");
						String date = dateSplitted[0];
						String[] splitDate = date.split("-");
						Calendar calendarTemp = getCalender(Integer.valueOf(splitDate[0]), Integer.valueOf(splitDate[1]) ,Integer.valueOf(splitDate[2]));
						int day = calendarTemp.get(Calendar.DAY_OF_WEEK);
						Log.d("Sim","this day is " + day);
						String mapDay = mapDaytoWords(day);
						Log.d("Sim","this day maps to day " + mapDay );
						daysOfWeek.add(mapDay);
						int style = returnGraphStyle();
						Log.d("Sim","the graph style is " + style );
						Log.d("Sim","trying the steps is " + valueToSet.getSteps() );
						Log.d("Sim","trying the distance is " + valueToSet.getDistance() );
						Log.d("Sim","trying the calorie is " + valueToSet.getCal() );
						// Sums all readings of this day; the chart map keeps steps, distance and
						// calories under the keys "Step", "Distance" and "Calorie", which
						// drawChart reads back.
						Lifetrack_infobean data2 = this.calculationIntegret(temp);
						HashMap<String, Float> tempHashMap = new HashMap<String, Float>();
						tempHashMap.put("Step",Float.parseFloat(data2.getSteps() ));
						tempHashMap.put("Distance",mDecimalFormat.parse(data2.getDistance(), new ParsePosition(0)).floatValue());
						tempHashMap.put("Calorie", Float.parseFloat(data2.getCal() ));
						activityValue.add(tempHashMap);

						// The crosshair key is the cursor's time in milliseconds, so each of the
						// seven days gets a distinct, increasing key.
						String dateTimeStamp = String.valueOf(calender.getTimeInMillis());
						Log.d("Sim","the dateTimeStamp in activity is "+ dateTimeStamp);
						if(data2 == null){
							continue;
						}

						// indexOf compares the readings with equals; only the first day that
						// contains the selected reading updates the display, and
						// isDisplaySelectedData blocks any later match.
						if ((aSelectLifetrack_infoBean != null) && (!isDisplaySelectedData)) {
							// 一日分のデータの中に含まれている場合
							if (monthMap.get(currentDay).indexOf(aSelectLifetrack_infoBean) != -1) {
								// 指定した日時のデータ部分表示変更
								setDisplayData(data2);
								isDisplaySelectedData = true;
							}
						}

						// 一日単位計測データ登録
						putCrosshairPositionMap(dateTimeStamp, data2);
					}
					// Adding 1 to DAY_OF_WEEK advances the cursor by one calendar day, rolling
					// over month ends, for example from the 31st to the 1st.
					calender.add(Calendar.DAY_OF_WEEK, 1);
					firstDate = calender.getTime();
					firstDateCalendar.setTime(firstDate);
				}
			}

		}
		else{
			Log.d("Sim"," the size of hashmap contains 7 days ");
			Set<String> keyInMap = monthMap.keySet();
			// Every key present is charted, so a list spanning more than seven distinct days gives
			// more than seven points.
			ArrayList<String> keys = new ArrayList<String>(keyInMap);
			// Keys are ordered by the date of each day's first reading, so a week that crosses a
			// month boundary keeps its calendar order.
			Collections.sort(keys, new Comparator<String>() {
				@Override
				public int compare(String aLhs, String aRhs) {
					return monthMap.get(aLhs).get(0).getDate().compareTo(monthMap.get(aRhs).get(0).getDate());
				}
			});
			// Labels, chart values and crosshair entries are appended in the sorted order, so list
			// position i always refers to the same day.
			for (String key : keys) {
				Log.d("Sim", "the value of the key is " + key);
				ArrayList<Lifetrack_infobean> temp = monthMap.get(key);
				if((temp == null) || (temp.isEmpty())){
					continue;
				}
				Lifetrack_infobean valueToSet = temp.get(0);
				String[] dateSplitted = valueToSet.getDate().split("T");
				String date = dateSplitted[0];
				String[] splitDate = date.split("-");
				Calendar calendarTemp = getCalender(Integer.valueOf(splitDate[0]), Integer.valueOf(splitDate[1]) ,Integer.valueOf(splitDate[2]));
				int day = calendarTemp.get(Calendar.DAY_OF_WEEK);
				Log.d("Sim","the day is " + day);
				String mapDay = mapDaytoWords(day);
				Log.d("Sim","this maps to day " + mapDay );
				daysOfWeek.add(mapDay);
				int style = returnGraphStyle();
				Log.d("Sim","the graph style is " + style );
				Log.d("Sim","trying the steps for 7 days is " + valueToSet.getSteps() );
				Log.d("Sim","trying the distance for 7 days is " + valueToSet.getDistance() );
				Log.d("Sim","trying the calorie for 7 days is " + valueToSet.getCal() );
				Lifetrack_infobean data = this.calculationIntegret(temp);
				HashMap<String, Float> tempHashMap = new HashMap<String, Float>();
				tempHashMap.put("Step",Float.parseFloat(data.getSteps() ));
				tempHashMap.put("Distance",mDecimalFormat.parse(data.getDistance(), new ParsePosition(0)).floatValue());
				tempHashMap.put("Calorie", Float.parseFloat(data.getCal() ));
				// In this branch the crosshair key comes from calendarTemp, the day's own
				// calendar, rather than from a week cursor.
				activityValue.add(tempHashMap);


				// finding proper date time
				String dateTimeStamp = String.valueOf(calendarTemp.getTimeInMillis());
				Log.d("Sim","the dateTimeStamp in activity is "+ dateTimeStamp);
				if(data == null){
					continue;
				}

				if ((aSelectLifetrack_infoBean != null) && (!isDisplaySelectedData)) {
					// 一日分のデータの中に含まれている場合
					if (monthMap.get(key).indexOf(aSelectLifetrack_infoBean) != -1) {
						// 指定した日時のデータ部分表示変更
						setDisplayData(data);
						isDisplaySelectedData = true;
					}
				}

				// 一日単位計測データ登録
				putCrosshairPositionMap(dateTimeStamp, data);
			}
		}


		// 選択データが無い場合は最新のデータを表示
		if ((!isDisplaySelectedData) && (!mCrosshairPositionMap.isEmpty())) {
			// The keys are millisecond strings with the same number of digits, so sorting them as
			// text also sorts them by time; the last key is the latest day, and its last reading
			// is shown.
			Set<String> keySet = mCrosshairPositionMap.keySet();
			ArrayList<String> set = new ArrayList<String>(keySet);
			Collections.sort(set);
			List<Lifetrack_infobean> listTemp = mCrosshairPositionMap.get(set.get(set.size() - 1));
			Lifetrack_infobean data = listTemp.get(listTemp.size() - 1);
			setDisplayData(data);
		}

		drawChart();
		return ;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected long fixTimeValue(long aTimeMs) {
		// Minutes, seconds and milliseconds are cleared while the hour is kept, so 10:37:12.500
		// becomes 10:00:00.000 on the same date.
		Calendar calendar = getCalendar();
		calendar.setTimeInMillis(aTimeMs);
		calendar.clear(Calendar.MINUTE);
		calendar.clear(Calendar.SECOND);
		calendar.clear(Calendar.MILLISECOND);
		return calendar.getTimeInMillis();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void drawChart() {

		// Both lifecycle order and the empty-data path reach this method before the data is ready;
		// a null daysOfWeek means there is nothing to plot.
		if ((getActivity() == null) || (mChart == null) || (daysOfWeek == null)){
			return;
		}

		Log.d("Sim","the size of the daysOfWeek is " + daysOfWeek.size());

		// The labels are copied into an array so that the formatter can map X position i to
		// daysOfWeek[i].
		String[] valuesToSet = new String[daysOfWeek.size()];
		int count = 0;
		for(String day:daysOfWeek){
			Log.d("Sim","the day getting saved is" + day);
			valuesToSet[count++] = day;
		}

		mChart.getAxisRight().setEnabled(false);

		mChart.getAxisLeft().setDrawGridLines(false);
		mChart.getAxisLeft().setDrawGridLinesBehindData(false);

		XAxis xAxis = mChart.getXAxis();
		xAxis.setDrawGridLines(false);
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setValueFormatter(new myXaXisValueFormatter(valuesToSet));

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		int index = 0;
		Log.d("Sim","the value of the size is " + activityValue.size());
		for ( HashMap<String ,Float> currentHashMap : activityValue){

			Log.d("Sim","the index getting saved for the value is " + index );
			// A day without the key for the current style is plotted as 0. For an unknown style,
			// continue skips the increment, so no entries are produced.
			int datatype = this.getGraphStyle();
			if (datatype == ADActivityMonitorChartFragment.GRAPH_STYLE_STEP) {
				if(currentHashMap.containsKey("Step")){
					Log.d("Sim","steps getting added from the hashmap is " +   currentHashMap.get("Step") );
					yVals.add(new Entry(index, (currentHashMap.get("Step"))));
				}
				else{
					yVals.add(new Entry(index, 0));
				}
			}
			else if (datatype == ADActivityMonitorChartFragment.GRAPH_STYLE_DISTANCE) {
				if(currentHashMap.containsKey("Distance")){
					Log.d("Sim","distance getting added from the hashmap is " +   currentHashMap.get("Distance") );
					yVals.add(new Entry(index, (currentHashMap.get("Distance"))));
				}
				else{
					yVals.add(new Entry(index, 0));
				}
			}
			else if (datatype == ADActivityMonitorChartFragment.GRAPH_STYLE_CALORIE) {
				if(currentHashMap.containsKey("Calorie")){
					Log.d("Sim","Calorie getting added from the hashmap is " +   currentHashMap.get("Calorie") );
					yVals.add(new Entry(index, (currentHashMap.get("Calorie"))));
				}
				else{
					yVals.add(new Entry(index, 0));
				}
			}
			else {
				continue;
			}
			// X positions are 0, 1, 2 and so on in list order, which matches the label array built
			// above.
			index++;
		}
		LineDataSet set1 = new LineDataSet(yVals, "Activity Data");

			// The step color is used for all three styles.
			set1.setColor(getActivity().getResources().getColor(R.color.graph_color_am_step));
		// The fill alpha is 110 out of 255.
		set1.setFillAlpha(110);
		set1.setLineWidth(2f);

		// create a data object with the datasets
		ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
		dataSets.add(set1);
		LineData data = new LineData(dataSets);


		mChart.getDescription().setText("Days");
		mChart.setData(data);
		// notifyDataSetChanged recomputes the axis ranges for the new data, and invalidate redraws
		// the view.
		mChart.notifyDataSetChanged();
		mChart.invalidate();
	}

	/**
	 * 指定された日付のデータの集計を行う。
	 *
	 * @param aTargetDatas 対象となるデータリスト
	 * @return 集計後データ
	 */
	private Lifetrack_infobean calculationIntegret(ArrayList<Lifetrack_infobean> aTargetDatas) {
		// 時刻順にソート
		MeasuDataManager.sortDate(aTargetDatas, true);

		// Steps, distance and calories are summed, while sleep and heart rate keep the largest
		// value. Every field must be numeric text or Float.valueOf throws. An empty list returns
		// all zeros, an empty device id and no date.
		Lifetrack_infobean dataBean = null;
		float stepSum = 0.0f;
		float calSum = 0.0f;
		float sleepMax = 0.0f;
		float heartMax = 0.0f;
		float distanceSum = 0.0f;
		String deviceID = "";
		// Value set to values
		for (Lifetrack_infobean info : aTargetDatas) {
			float stepF = Float.valueOf(info.getSteps());
			float distanceF = Float.valueOf(info.getDistance());
			float calF = Float.valueOf(info.getCal());
			float sleepF = Float.valueOf(info.getSleep());
			float heartF = Float.valueOf(info.getHeartRate());
			// The device id ends up as the one from the last reading after sorting.
			deviceID = info.getDeviceId();

			// function sum all steps / distance / cald
			stepSum += stepF;
			distanceSum += distanceF;
			calSum += calF;
			if (sleepF > sleepMax) {
				sleepMax = sleepF;
			}
			if (heartMax < heartF) {
				heartMax = heartF;
			}
		}
		dataBean = new Lifetrack_infobean();
		dataBean.setSteps(mIntegerFormat.format(stepSum));
		dataBean.setDistance(mDecimalFormat.format(distanceSum));

		// For device ids containing "UW-302", the calorie sum is divided by 10 and rounded, so
		// 1234 becomes 123.4 and then 123.
		if (deviceID.contains("UW-302")) {
			int cal = Math.round(calSum / 10);
			calSum = cal;
			calSum = Float.valueOf(calSum);
			dataBean.setCal(mIntegerFormat.format((int)calSum));
		} else {
			dataBean.setCal(mIntegerFormat.format(calSum));
		}

		dataBean.setSleep(mIntegerFormat.format(sleepMax));
		dataBean.setHeartRate(mIntegerFormat.format(heartMax));
		dataBean.setDeviceId(deviceID);

		// Date and time come from the last reading after the sort, which gives the result the
		// timestamp of the day's final reading.
		if (!aTargetDatas.isEmpty()) {
			dataBean.setDate(aTargetDatas.get(aTargetDatas.size() - 1).getDate());
			dataBean.setTime(aTargetDatas.get(aTargetDatas.size() - 1).getTime());
		}
		return dataBean;
	}

	/**
	 * X軸ラベルのフォーマット
	 */
	public class myXaXisValueFormatter extends ValueFormatter {

		private String[] mValues;

		/**
		 * The array is kept as given; its indexes must cover every X position the chart asks for.
		 */
		public myXaXisValueFormatter(String[] values) {
			this.mValues = values;
		}

		@Override
		public String getFormattedValue(float value) {

			// The axis value is cut to an int index, so 2.7 selects label 2.
			return mValues[(int) value];
		}

	}

	private String mapDaytoWords(int day){

		// The cases follow Calendar.DAY_OF_WEEK numbering, from SUNDAY = 1 to SATURDAY = 7.
		switch(day){
		case(1):{
			return "Sun";

		}

		case(2):{
			return "Mon";

		}

		case(3):{
			return "Tue";

		}
		case(4):{
			return "Wed";

		}
		case(5):{
			return "Thur";

		}
		case(6):{
			return "Fri";
		}

		case(7):{
			return "Sat";
		}

		// Any number outside 1 to 7 becomes the label "INVALID".
		default:{
			return "INVALID";
		}
		}

	}

}
