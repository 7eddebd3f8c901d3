/*
 * Wraps the "ANDMEDICAL" preferences in static getString and putString calls that reach the file
 * through the application object from AndMedical_App_Global.getApp(), so that object must exist
 * first. putString uses commit, which writes synchronously on the calling thread and returns only
 * after the write.
 */
package jp.co.midetix.andconnectwi.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;

/** Static access to the app's preferences file "ANDMEDICAL", the file the screens also open directly. */
public class ADSharedPreferences {
    public static final String PREFS_NAME = "ANDMEDICAL";
    public static final String SET_GLUCOSE_VALUE = "set_glucose_value";
    public static final String SET_BLOOD_PRESSURE = "set_blood_pressure";
    public static final String SET_WEIGHT_SCALE = "set_weight_scale";
    public static final String SET_PULSE_TH = "set_pulse_th";
    public static final String SET_AUTOCONNECT_UC421 = "set_autoconnect_uc421";
    public static final String DEFAULT_TEMPERATURE_UNIT = "default_temperature_unit";
    /** The default value of the key "Weight_scale_unit". */
    public static final String DEFAULT_WEIGHT_SCALE_UNITS = "kg";

    /**
     * Android caches SharedPreferences per file name, so every call gets the same instance, and
     * values written here are seen by screens that open the file themselves.
     */
    private static SharedPreferences prefs() {
        return AndMedical_App_Global.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) { return prefs().getString(key, def); }

    public static void putString(String key, String value) { prefs().edit().putString(key, value).commit(); }
}
