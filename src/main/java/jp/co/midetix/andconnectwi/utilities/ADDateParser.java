/*
 * Turns dates into strings using Android's date and time formats, which follow the locale and user
 * settings of the given Context. Each format has two overloads. One takes a Date, and the other
 * takes epoch milliseconds, wraps them in a Date and delegates to the first.
 */
package jp.co.midetix.andconnectwi.utilities;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class ADDateParser {

//  date_format (locale dependent)
public static  String parseDate(final Context context, final Date date) {return DateFormat.getDateFormat(context).format(date);}

    /**
     * millSec counts milliseconds since the epoch. For example, 0 is the start of 1970 in UTC,
     * shown in the device time zone.
     */
    public static  String parseDate(final Context context, final long millSec) {
        return parseDate(context, new Date(millSec));
    }

    //  mediumDate_format
    public static  String parseMediumDate(final Context context, final Date date) {return DateFormat.getMediumDateFormat(context).format(date);}

    public static  String parseMediumDate(final Context context, final long millSec) {
        return parseMediumDate(context, new Date(millSec));
    }


    //  longDate_format
    public static  String parseLongDate(final Context context, final Date date) {return DateFormat.getLongDateFormat(context).format(date);}

    public static  String parseLongDate(final Context context, final long millSec) {
        return parseLongDate(context, new Date(millSec));
    }


    //  time_format
    public static String parseTime(final Context context, final Date date) {return DateFormat.getTimeFormat(context).format( date );}

    public static String parseTime(final Context context, final long millSec) {
        return parseTime(context, new Date(millSec));
    }




}
