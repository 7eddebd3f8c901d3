package jp.co.midetix.andconnectwi.entities;

import java.util.Calendar;

/** Shared helpers of the account screens. */
public class ANDmedicalCommons {

    /** Age in whole years today of someone born on year / month0 (0-based) / day. */
    public static int getYears2(int year, int month0, int day) {
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - year;
        int m = now.get(Calendar.MONTH);
        if (m < month0 || (m == month0 && now.get(Calendar.DAY_OF_MONTH) < day)) age--;
        return age;
    }
}
