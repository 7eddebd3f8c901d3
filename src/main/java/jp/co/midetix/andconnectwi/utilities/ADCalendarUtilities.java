package jp.co.midetix.andconnectwi.utilities;

import java.util.Calendar;

/** Calendar helpers of the report. */
public class ADCalendarUtilities {

    /** The local midnight of the day of ms. */
    public static Calendar getCalendarDateOnly(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        resetTime(c);
        return c;
    }

    /** Sets hours, minutes, seconds and milliseconds to 0. */
    public static void resetTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
}
