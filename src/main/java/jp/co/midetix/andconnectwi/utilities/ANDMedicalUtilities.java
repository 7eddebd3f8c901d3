package jp.co.midetix.andconnectwi.utilities;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date formatting and parsing for display, CSV and upload; locale, file-name and number helpers. */
public class ANDMedicalUtilities {

    public static boolean isLanguageJa() {
        return "ja".equals(Locale.getDefault().getLanguage());
    }

    /** A&D 1101-series blood pressure monitors (name holds "1101"). */
    public static boolean is1101BleDevice(String name) {
        return name != null && name.contains("1101");
    }

    /** Closes the stream, if there is one; a failure to close is only logged. */
    public static void closeQuietly(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Log.e("ANDMedicalUtilities", e.getMessage(), e);
        }
    }

    /** The signed-in user's name, fit for a file name. */
    public static String getFilesUserName(Context context) {
        String name = context.getSharedPreferences(ADSharedPreferences.PREFS_NAME, Context.MODE_PRIVATE).getString("login_username", "");
        name = name.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
        return name.isEmpty() ? "Guest" : name;
    }

    /** Epoch ms to local "yyyy-MM-dd'T'HH:mm:ss". */
    public static String convertmstodate(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /**
     * "yyyy-MM-dd'T'HH:mm:ss.SSSZ" (the upload code turns "+0000" into "-0000") or local
     * "yyyy-MM-dd'T'HH:mm:ss" to epoch ms; 0 when it can't be read.
     */
    public static long convertDateintoMs(String text) {
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss"}) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(text).getTime();
            } catch (ParseException | RuntimeException e) {
                // next pattern
            }
        }
        return 0;
    }

    /** "yyyy-MM-dd'T'HH:mm" (seconds optional) or "yyyy-MM-dd" to a local Date, null when unreadable. */
    static Date parse(String text) {
        if (text == null) return null;
        String t = text.trim();
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(p, Locale.US).parse(t);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    private static String format(String text, String pattern) {
        Date d = parse(text);
        return d == null ? text : new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
    }

    /** History date and time: "yyyy/MM/dd HH:mm" in Japanese, else "MM/dd/yyyy hh:mm a". */
    public static String FormatDispdateAdapter(Context context, String dateTime) {
        return FormatDispdateAdapter(dateTime);
    }

    public static String FormatDispdateAdapter(String dateTime) {
        return format(dateTime, isLanguageJa() ? "yyyy/MM/dd HH:mm" : "MM/dd/yyyy hh:mm a");
    }

    /** Always "MM/dd/yyyy hh:mm a" (callers parse it back with that pattern). */
    public static String formatDispdateAdapter(String dateTime) {
        return format(dateTime, "MM/dd/yyyy hh:mm a");
    }

    public static String FormatCsvDateAdapter(Context context, String dateTime) {
        return format(dateTime, isLanguageJa() ? "yyyy/MM/dd HH:mm" : "MM/dd/yyyy HH:mm");
    }

    public static String FormatDashboardDispDate(Context context, String dateTime) {
        return format(dateTime, isLanguageJa() ? "yyyy/MM/dd HH:mm" : "MMM dd, yyyy hh:mm a");
    }

    public static String FormatGraphDayTitle(Context context, String date) {
        return format(date, isLanguageJa() ? "yyyy/MM/dd (E)" : "EEE, MMM dd, yyyy");
    }

    /** The week, Sunday to Saturday, that holds date: "MMM dd, yyyy - MMM dd, yyyy". */
    public static String FormatGraphWeekTitle(Context context, String date) {
        Date d = parse(date);
        if (d == null) return date;
        Calendar end = Calendar.getInstance();
        end.setTime(d);
        end.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - end.get(Calendar.DAY_OF_WEEK));
        d = end.getTime();
        end.add(Calendar.DAY_OF_MONTH, 6);
        return FormatGraphReportTitle(context, d, end.getTime());
    }

    public static String FormatGraphMonthTitle(String date) {
        return format(date, isLanguageJa() ? "yyyy/MM" : "MMMM yyyy");
    }

    public static String FormatGraphReportTitle(Context context, Date from, Date to) {
        SimpleDateFormat f = new SimpleDateFormat(isLanguageJa() ? "yyyy/MM/dd" : "MMM dd, yyyy", Locale.getDefault());
        return f.format(from) + " - " + f.format(to);
    }

    /** The number in text, 0 when there is none. */
    public static Double parseDoubleValue(String text) {
        try {
            return Double.valueOf(text.trim());
        } catch (RuntimeException e) {
            return 0.0;
        }
    }
}
