package jp.co.midetix.andconnectwi.utilities;

import android.content.Context;

import java.text.DecimalFormat;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

/** Thermometer readings: validity, °C/°F conversion to the user's unit (pref "thermometer_unit"), display format. */
public class ThermometerUtilites {
    /** Name part of the women's thermometer (two decimals), e.g. "A&D_UT201BLEF_…". */
    static final String LADY = "UT201BLEF";

    /** True when the reading holds a temperature (not the monitor's error value 2047, not a 0 placeholder). */
    public static boolean checkErrData(Lifetrack_infobean info) {
        try {
            float v = Float.parseFloat(info.getThermometerValue().trim());
            return !Float.isNaN(v) && !Float.isInfinite(v) && v > 0 && v != 2047f;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String userUnit() {
        return ADSharedPreferences.getString("thermometer_unit", Locale.getDefault().equals(Locale.JAPAN) ? "c" : "f");
    }

    /** The value in the user's unit; a reading with no unit is taken as °C. */
    public static Float convertValueFromDegreeUnit(Lifetrack_infobean info) {
        float v;
        try {
            v = Float.parseFloat(info.getThermometerValue().trim());
        } catch (RuntimeException e) {
            return 0f;
        }
        boolean fromF = "f".equalsIgnoreCase(info.getThermometerUnit());
        boolean toF = "f".equalsIgnoreCase(userUnit());
        if (fromF && !toF) v = (v - 32f) * 5f / 9f;
        else if (!fromF && toF) v = v * 9f / 5f + 32f;
        return v;
    }

    /** Two decimals for the women's thermometer, else one. */
    public static DecimalFormat getDegreeUnitFromThermometerName(Lifetrack_infobean info) {
        if (info == null) return null;
        String name = info.getThermometerDeviceName();
        return new DecimalFormat(name != null && name.toUpperCase(Locale.US).contains(LADY) ? "0.00" : "0.0");
    }

    public static String getCurrentUnit(Context context) {
        return "f".equalsIgnoreCase(userUnit()) ? "°F" : "°C";
    }
}
