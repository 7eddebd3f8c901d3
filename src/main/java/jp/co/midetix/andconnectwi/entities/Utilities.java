/*
 * Static helpers that build a progress dialog and a network-error alert, show toasts, check
 * connectivity and convert date strings and timestamps. Two static fields hold state across calls.
 * The progress dialog that CreateDialog(1) builds is reused by id 4 and closed by dissmisDialog.
 * The Resources from the last Context passed in are what getStringDayFromIntDay uses to look up
 * day names. getDayOfWeekOfDate and getStringDayFromIntDay share the 1 (Sunday) to 7 (Saturday)
 * numbering of Calendar.DAY_OF_WEEK.
 */
package jp.co.midetix.andconnectwi.entities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import jp.co.midetix.andconnectwi.R;

public class Utilities {
    /**
     * CreateDialog case 1 assigns this. Case 4 and dissmisDialog act on whatever instance it
     * holds, so both need case 1 to have run first.
     */
    static ProgressDialog progressDialog;
    /**
     * Set from the Context given to CreateDialog, dissmisDialog or showToast.
     * getStringDayFromIntDay takes no Context and reads it, so one of those calls has to come
     * first.
     */
    static Resources resourcesObj;
    /**
     * The id picks the dialog. Ids other than 1, 2 and 4 fall to default and return null.
     */
    public static Dialog CreateDialog(int id, final Context context) {
        resourcesObj = context.getResources();
        switch (id)
        {
            case 1:
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage(resourcesObj.getString(R.string.please_wait));
                progressDialog.setIcon(R.drawable.ic_launcher);
                progressDialog.setTitle(context.getResources().getString(R.string.app_name));
                // Not cancelable, so the back key does not close it; only dissmisDialog or a
                // direct dismiss does.
                progressDialog.setCancelable(false);
                return progressDialog;
            case 2:
                AlertDialog alert = new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(resourcesObj.getString(R.string.attention))
                        .setMessage(resourcesObj.getString(R.string.network_error))
                        .setInverseBackgroundForced(true)
                        .setNeutralButton(resourcesObj.getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create();
                 return alert;
            case 4:
                // reuses the progress dialog created by case 1
                progressDialog.setMessage(resourcesObj.getString(R.string.refrshing));
                progressDialog.setIcon(R.drawable.ic_launcher);
                progressDialog.setTitle(context.getResources().getString(R.string.app_name));
                progressDialog.setCancelable(false);
                return progressDialog;
            default:
                break;
        }
        return null;
    }
    public static void dissmisDialog(Context context){
        resourcesObj = context.getResources();
         progressDialog.dismiss();
    }
    public static void showToast(Context context, String message , int duration) {
        resourcesObj = context.getResources();
        Toast.makeText(context, message, duration).show();
    }

    /**
     * Returns false when there is no active network at all; a connection that is still being set
     * up counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    public static int getDayOfWeekOfDate(String dateString){
        Calendar calendar = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
        // valueOf accepts only the yyyy-[m]m-[d]d form and throws IllegalArgumentException
        // otherwise. DAY_OF_WEEK then gives 1 for Sunday through 7 for Saturday, the numbering
        // getStringDayFromIntDay expects.
        Date dateTest = java.sql.Date.valueOf(dateString);
        calendar.setTime(dateTest);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return dayOfWeek;
    }
    public static String getStringDayFromIntDay(int dayOfweek)
    {
        // Values outside 1 to 7 match no case and leave this null.
        String returnDay = null;
        switch (dayOfweek){
            case 1:
                returnDay = resourcesObj.getString(R.string.week_sun);
                break;
            case 2:
                returnDay =  resourcesObj.getString(R.string.week_mon);
                break;
            case 3:
                returnDay =  resourcesObj.getString(R.string.week_tue);
                break;
            case 4:
                returnDay =  resourcesObj.getString(R.string.week_wed);
                break;
            case 5:
                returnDay =  resourcesObj.getString(R.string.week_thu);
                break;
            case 6:
                returnDay =  resourcesObj.getString(R.string.week_fri);
                break;
            case 7:
                returnDay =  resourcesObj.getString(R.string.week_sat);
                break;
        }
        return returnDay;
    }
    public static String getPreviousDateOfGivenDate(String dateString)
    {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat.parse(dateString));
            // Calendar.add rolls across month and year boundaries, so the first day of a month
            // gives the last day of the month before. A string that does not parse returns null.
            cal.add(Calendar.DATE, -1);
            String previousDate_str = dateFormat.format(cal.getTime()); // previousDate_str will have the date
            return  previousDate_str;
        }catch (ParseException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static String timestampconvertor(Long timestamp)
    {
        // timestamp is milliseconds since the epoch, read in the default time zone.
        Date date = new Date(timestamp);
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        // MONTH is zero-based, hence the +1. HOUR is the 12-hour field from 0 to 11, so noon
        // prints as 0 with PM. No field is zero-padded, so 9 h 5 min 7 s in the morning prints as
        // 9:5:7AM.
        return (calendar.get(Calendar.YEAR)) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.DAY_OF_MONTH)   + " " +  calendar.get(Calendar.HOUR) + ":" +  calendar.get(Calendar.MINUTE)
                + ":" + calendar.get(Calendar.SECOND) + ((calendar.get(Calendar.AM_PM)==0)?"AM":"PM");

    }

}
