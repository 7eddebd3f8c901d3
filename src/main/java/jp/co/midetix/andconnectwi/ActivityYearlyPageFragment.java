/*
 * Builds a yearly column chart for one activity metric (calories, steps, distance, heart rate or
 * sleep), chosen by the "from" argument, and reports crosshair values to the host activity.
 * onCreateView reads every stored activity row and averages each metric per date. It then walks
 * the days of the current year, summing the chosen metric into 53 buckets that are each divided by
 * 7. DrawShinobiChart plots those buckets as columns at x = 0..52. from, unitType and
 * average_array are static, so the latest instance writes them and the static firstValues and
 * getCrossHairValues read them; those methods also need onAttach to have stored the listener.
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

import com.shinobicontrols.charts.ChartFragment;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.ColumnSeriesStyle;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;
import com.shinobicontrols.charts.TickStyle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

public class ActivityYearlyPageFragment extends Fragment {
	View root;
    ChartFragment chartFragment;
    /**
     * Set in onAttach. Being static, it lets the static crosshair methods call it, and the last
     * attached instance replaces any earlier one.
     */
    static YearlycrossHairVal yearCrossHairValListener;
    /**
     * Static so the static crosshair methods can read them. Each newInstance or onCreateView call
     * overwrites them for every instance.
     */
    static String from, unitType;
    String[] days;
    int last_cal;
    /**
     * X positions for the weekly buckets, filled so that days_values[i] == i.
     */
    int[] days_values;

    double total = 0;
    double total1 = 0;
    double average = 0;
    /**
     * One weekly average per bucket, 53 long. It is static so firstValues can read bucket 0
     * without an instance.
     */
    static double average_array[];
    double average_array1[];
    double avg_month = 0;
    int total_no_of_days_current_month;
    /**
     * Days per month, indexed 0 for January to 11 for December. The February entry is rewritten
     * for the current year in onCreateView.
     */
    int[] month_days = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    Date tmpDate1;

    String formattedDate;
    String startDayOfMonth;

    SimpleDateFormat df3;
    SimpleDateFormat df ;
    SimpleDateFormat df1 ;
    DataBase db;
    ArrayList<Lifetrack_infobean> data_from_db;
    ArrayList<Lifetrack_infobean> lstfinallife;
    ArrayList<String> lstlifeDate;
    ArrayList<Double> mYvalues;
    TextView mDates,time_date_tv,tv_Dia_value,tv_Sys_value,tv_Rate_value;
    ImageView leftarrow,rightarrow,imageviewType;
    ShinobiChart shinobiChart;
    public static Fragment newInstance(Context context,String from_des) {
    	ActivityYearlyPageFragment f = new ActivityYearlyPageFragment();
    	// from is static and shared, so the metric is also kept in the arguments and onCreateView
    	// reads it back from there, including after restoration.
    	Bundle args = new Bundle();
    	args.putString("from", from_des);
    	f.setArguments(args);
    	from = from_des;
    	return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);       
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The database is read and the chart is built only once per instance. Later calls return
    	// the cached view unchanged.
    	if (root != null) {
            return root;
        }
        if (getArguments() != null) {
            from = getArguments().getString("from");
        }
        try {
        	 root = inflater.inflate(R.layout.blood_pressure_chart_yearly, null); 
        } catch (Exception e) {
        }
        Calendar c = Calendar.getInstance();
        df = new SimpleDateFormat("dd-MM-yy");
        df1 = new SimpleDateFormat("yyyy-MM-dd");
        SharedPreferences settings = getActivity().getApplicationContext().getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
        settings.getString("login_username", "");
        unitType = settings.getString("measuringUnit", "US");
        db = new DataBase(getActivity());
        leftarrow=(ImageView)root.findViewById(R.id.leftarrow);
        rightarrow=(ImageView)root.findViewById(R.id.rightarrow);
        imageviewType=(ImageView)root.findViewById(R.id.imageview_type);
        mDates=(TextView)root.findViewById(R.id.dates);
        // The chart is looked up in the activity's framework fragment manager, not in a child
        // manager of this support fragment, so it must be registered with the activity under this
        // id. A null result makes getShinobiChart throw.
        chartFragment = (ChartFragment) getActivity().getFragmentManager().findFragmentById(R.id.yearly_Chart);
        shinobiChart = chartFragment.getShinobiChart();
        shinobiChart.setLicenseKey("YOUR_SHINOBI_LICENSE_KEY");
        
        formattedDate = df1.format(c.getTime());
        tmpDate1 = c.getTime();
        df3 = new SimpleDateFormat("MM", Locale.getDefault());
        // Despite its name, startDayOfMonth holds the two-digit current month, e.g. "03" in March.
        // completeTime, below, holds the four-digit year of the same instant.
        startDayOfMonth = df3.format(tmpDate1);
        df3 = new SimpleDateFormat("yyyy", Locale.getDefault());
        String completeTime = df3.format(tmpDate1);
        // Parsing "MM" gives 1..12, so subtracting 1 indexes month_days. February counts 29 days
        // in a leap year.
        month_days[1] = c.getActualMaximum(Calendar.DAY_OF_YEAR) == 366 ? 29 : 28;
        total_no_of_days_current_month = month_days[Integer.parseInt(startDayOfMonth) - 1];
        // Integer division happens before the widening, so 31 / 7 gives 4, which is stored as 4.0.
        avg_month = total_no_of_days_current_month / 7;
        data_from_db=db.getLifeDetails();
        // The TreeSet drops duplicate dates and keeps them in ascending text order, so each date
        // is aggregated exactly once.
        Set<String> unique_year=new TreeSet<String>();
        for(int i=0;i<data_from_db.size();i++)
        {
        	unique_year.add(data_from_db.get(i).getDate());
        }
        days_values=new int[53];
        for(int i=0;i<53;i++)
        {
        	days_values[i]=i;
        }
       
		lstfinallife=new ArrayList<Lifetrack_infobean>();
		lstlifeDate=new ArrayList<String>(unique_year);
		for (int i = 0; i < lstlifeDate.size(); i++) {
			Double total_distance=0.0,total_calories=0.0,total_steps=0.0,total_heart=0.0,total_sleep=0.0;
			// Each date's rows are summed field by field and then divided by the row count, so
			// each bean below holds the per-date mean. For example, rows with 4000 and 6000 steps
			// give "5000.0". A non-numeric field makes Double.valueOf throw NumberFormatException.
			ArrayList<Lifetrack_infobean> lstlifetrack = db.getAcivityDetails(lstlifeDate.get(i));
			for (int j = 0; j < lstlifetrack.size(); j++) {

				// A null field adds nothing to its running total, so the other rows for that
				// date still count.
				if(lstlifetrack.get(j).getDistance()==null)
				{
					total_distance+=0.0;
				}
				else{
				total_distance+=Double.valueOf(lstlifetrack.get(j).getDistance());
				}
				
				if(lstlifetrack.get(j).getCal()==null){
					total_calories+=0.0;
					
				}else{
				total_calories+=Double.valueOf(lstlifetrack.get(j).getCal());
				}
				
				if(lstlifetrack.get(j).getSteps()==null){
					total_steps+=0.0;
					
				}else{
				total_steps+=Double.valueOf(lstlifetrack.get(j).getSteps());
				}
				if(lstlifetrack.get(j).getHeartRate()==null){
					total_heart+=0.0;
					
				}else{
				total_heart+=Double.valueOf(lstlifetrack.get(j).getHeartRate());
				}
				
				
				if(lstlifetrack.get(j).getSleep()==null){
					total_sleep+=0.0;
					
				}else if(lstlifetrack.get(j).getSleep().equalsIgnoreCase("")){
					total_sleep+=0.0;
					
				}
				else{
				total_sleep+=Double.valueOf(lstlifetrack.get(j).getSleep());
				}
				
				
			}
			
			
			
			Lifetrack_infobean infobean = new Lifetrack_infobean();
			infobean.setDate(lstlifeDate.get(i));
			infobean.setDistance(String.valueOf(total_distance / lstlifetrack.size()));
			infobean.setCal(String.valueOf(total_calories / lstlifetrack.size()));
			infobean.setSteps(String.valueOf(total_steps / lstlifetrack.size()));
			infobean.setHeartRate(String.valueOf(total_heart / lstlifetrack.size()));
			infobean.setSleep(String.valueOf(total_sleep / lstlifetrack.size()));
			
			lstfinallife.add(infobean);
		}
        mYvalues = new ArrayList<Double>();
		for (int k = 0; k < 13; k++) {
			mYvalues.add((double) k);
		}
        average_array=new double[53];
        average_array1=new double[53];
        total=0;
	    int monthStartDate = 1;
	    int currentdate=1;
        // st is the day index that ends the current month. It starts at January's 31 and grows by
        // each month's length as the walk advances.
        int st = month_days[0];
        int index=0;
        // Walks through the days of the current year and stores a weekly average of the selected value.
        for(int i=0;i<=c.getActualMaximum(Calendar.DAY_OF_YEAR);i++)
        {
        	
        	// Passing st starts the next month. At i = 32 the month becomes 2, st becomes 31 + 28
        	// = 59 in a non-leap year, and the day restarts at 1.
        	if(i > st){
        		 monthStartDate++;
        		 
        		 st += month_days[monthStartDate - 1];
        		 currentdate=1;
        	}
        	
        	String year_month_date=completeTime;
        	
        	// Month and day are zero-padded to two digits so the text has the yyyy-MM-dd shape
        	// that df1 produces, e.g. month 3 and day 5 append "-03-05".
        	if(monthStartDate<10){
        		if(currentdate<10){
        			year_month_date +="-0"+monthStartDate+"-0"+currentdate;
        		}
        		else{
        			year_month_date +="-0"+monthStartDate+"-"+currentdate;
        		}
        	}
        	else{
        		if(currentdate<10){
        			year_month_date +="-"+monthStartDate+"-0"+currentdate;
        		}
        		else{
        			year_month_date +="-"+monthStartDate+"-"+currentdate;
        		}
        	}
        	
        	Log.e("Current Date:    ",year_month_date);
        	
        	// Every per-date bean is compared with this day's text. A match adds that date's mean
        	// for the chosen metric to the running total, and a day with no match adds nothing, so
        	// it counts as zero in its bucket.
        	for(int k=0;k<lstfinallife.size();k++)
        	{
        		if(year_month_date.equalsIgnoreCase(lstfinallife.get(k).getDate())){
        		
        		// A from value outside the five keys matches no branch and leaves total unchanged,
        		// so every bucket ends up 0.
        		if(from.equalsIgnoreCase("calories")){
        			if(lstfinallife.get(k).getCal()==null){
        				total+=0;
        			}
        			else{
        				total+=Double.parseDouble(lstfinallife.get(k).getCal());
        			}
        			
        		}
        		else if(from.equalsIgnoreCase("steps")){
        			if(lstfinallife.get(k).getSteps()==null){
        			total+=0;
        			}
        			else{
        			total+=Double.parseDouble(lstfinallife.get(k).getSteps());
        			}
        		}
        		else if(from.equalsIgnoreCase("distance")){
        			// Both branches scale distance by 1/100. The US setting also multiplies by
        			// 0.621, matching the " miles" suffix that getCrossHairValues sends for that
        			// setting.
        			if(settings.getString("measuringUnit", "US").equalsIgnoreCase("US")){
        				if(lstfinallife.get(k).getDistance()==null){
        					total+=0;
        				}
        				else{
        					total+=(Double.parseDouble(lstfinallife.get(k).getDistance())*0.621)/100;
        				}
        				
        			}
        			else{
        				if(lstfinallife.get(k).getDistance()==null){
        					total+=0;
        				}
        				else{
        					total+=Double.parseDouble(lstfinallife.get(k).getDistance())/100;
        				}
        			}
        			
        		}
        		else if(from.equalsIgnoreCase("heart")){
        			if(lstfinallife.get(k).getHeartRate()==null){
        				total+=0;
        			}
        			else{
        				total+=Double.parseDouble(lstfinallife.get(k).getHeartRate());
        			}
        			
        		}
        		else if(from.equalsIgnoreCase("sleep")){
        			if(lstfinallife.get(k).getSleep()==null){
        				total+=0;
        			}
        			else{
        				total+=Double.parseDouble(lstfinallife.get(k).getSleep());
        			}
        			
        		}    
        		
        		}
        		else{
        			total+=0;
        		}
        	}
        	
// A bucket closes at each multiple of 7 and is always divided by 7, however many days it holds.
// Bucket 0 closes at i = 0 with one day, and bucket k then covers i = 7k-6 to 7k, so seven days of
// 700 steps give 4900 / 7 = 700. The last close is at i = 364, which fills indexes 0..52; in a
// leap year, days 365 and 366 both remain in total after it.
if(i%7 == 0){
	 average_array[index]=total/7;
	 index=index+1;
	 total=0;
	 total1=0;
    }
        	currentdate++;
        	}
        		
        // The day at index 365 falls after the last stored bucket, so it is added to that bucket.
        average_array[index - 1] += total / 7;
        Log.v("average_arrayyyy", average_array + "");
        Log.v("average_arrayyyy111", average_array1 + "");

        for (int i = 0; i < lstfinallife.size(); i++) {
        	
			Lifetrack_infobean infobean = new Lifetrack_infobean();
			infobean=lstfinallife.get(i);
		}
        last_cal = (int) Math.ceil(average);
		days=new String[]{
			
		};
        
        shinobiChart.redrawChart();
        DrawShinobiChart();
        return root;
    }
    
    /**
     * Adds one x axis, one y axis and a single column series to the shared chart, then redraws it.
     * It reads days_values and average_array, so onCreateView must have filled them first. Both
     * arrays are 53 long, so index i pairs bucket i with x = i.
     */
    public void DrawShinobiChart() {
    
	    // Defining and styling the X-axis.
        NumberAxis xAxis = new NumberAxis();
        // The range 0 to 53 leaves room for the last column at x = 52, and a major tick falls
        // every 4 buckets.
        xAxis.setDefaultRange(new NumberRange(0.0, 53.0));
        xAxis.setMajorTickFrequency(4);
        xAxis.getStyle().setLineColor(Color.GRAY);
        xAxis.enableAnimation(true);
		xAxis.allowPanningOutOfDefaultRange(true);
        xAxis.enableMomentumPanning(true);
        xAxis.isBouncingAtLimitsEnabled();
        xAxis.enableBouncingAtLimits(true);
        TickStyle xtickstyle = new TickStyle();
        xtickstyle.setMajorTicksShown(true);
        xtickstyle.setLabelColor(Color.GRAY);
        xtickstyle.setLineColor(Color.GRAY);
        xtickstyle.setLabelTextSize(10);
        xAxis.getStyle().setTickStyle(xtickstyle);
        xAxis.getStyle().getGridlineStyle().setGridlinesShown(true);
        shinobiChart.addXAxis(xAxis); 
       
        // Setting up the Y-axis.
        NumberAxis numberAxis = new NumberAxis();
        numberAxis.enableAnimation(true);
        numberAxis.allowPanningOutOfDefaultRange(true);
        numberAxis.enableMomentumPanning(true);
        numberAxis.isBouncingAtLimitsEnabled();
        numberAxis.enableBouncingAtLimits(true);
        numberAxis.getStyle().getGridlineStyle().setGridlinesShown(true);
        numberAxis.getStyle().setLineColor(Color.GRAY);
        TickStyle tickstyle = new TickStyle();
        tickstyle.setLabelTextSize(10); 
        numberAxis.getStyle().setTickStyle(tickstyle);
        shinobiChart.addYAxis(numberAxis);
        
        // Adding the weekly averages as a column series.
        final DataAdapter<Double, Double> ds = new SimpleDataAdapter<Double, Double>();
        
    	for(int i = 0; i < average_array.length; i++)
    	{
    		ds.add(new DataPoint<Double, Double>(Double.valueOf(days_values[i]), Double.valueOf(average_array[i])));  
    	}
    	
        
        ColumnSeries series = new ColumnSeries();
        series.setCrosshairEnabled(true);
        series.setDataAdapter(ds);
       ColumnSeriesStyle style4 = series.getStyle();
        shinobiChart.addSeries(series);
 
         shinobiChart.redrawChart();
    }
    
    
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // YearlycrossHairVal.
        yearCrossHairValListener = (YearlycrossHairVal) getActivity();
        
    }
    
    /**
     * Reports bucket 0 for the current metric. onCreateView must have run to set average_array,
     * and onAttach to set the listener, or this throws NullPointerException.
     */
    public static void firstValues()
    {
    	getCrossHairValues(from, average_array[0]);
    }
    
    public static void getCrossHairValues(String typeval,double val)
    {
    	// Rounds to at most two decimals, e.g. 12.3456 gives "12.35" and then 12.35. The US
    	// symbols keep '.' as the separator, so Double.valueOf can parse the text under any
    	// default locale.
    	DecimalFormat decimalFormat = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
		double average = Double.valueOf(decimalFormat.format(val));
		Log.v("CraossHair valuesss", average+"");
		// The metric key picks the unit suffix passed to the listener, and distance follows the
		// stored unit setting. An unknown key sends nothing.
		if(typeval.equalsIgnoreCase("calories")){
			
			yearCrossHairValListener.yearlyCrossHair(" cal",average);
		}
		else if(typeval.equalsIgnoreCase("distance")){
			yearCrossHairValListener.yearlyCrossHair(unitType.equalsIgnoreCase("US") ? " miles" : " km",average);
		}
		else if(typeval.equalsIgnoreCase("heart")){
			yearCrossHairValListener.yearlyCrossHair(" bpm",average);
		}
		else if(typeval.equalsIgnoreCase("sleep")){
			yearCrossHairValListener.yearlyCrossHair(" mins",average);
		}
		else if(typeval.equalsIgnoreCase("steps")){
			yearCrossHairValListener.yearlyCrossHair(" steps",average);
		}
    	
    }
    
	/**
	 * Implemented by the host activity, which receives the unit suffix, with a leading space, and
	 * the rounded value.
	 */
	public interface YearlycrossHairVal {
		void  yearlyCrossHair(String units,double avgval);
	}
	
}
