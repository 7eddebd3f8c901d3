/*
 * Reads and writes glucose and manual-entry measurement settings for the current login, and
 * converts glucose values, unit names and meal-timing labels for display. Each database helper
 * first reads the login_username preference: a case-insensitive "Guest" opens the guest DataBase,
 * and any other name opens that user's DataBase and finds the record by the login_email
 * preference. Each such helper builds a new DataBase per call, so nothing is cached. Unit handling
 * depends on the list position of each entry in GLUCOSE_UNIT, and meal handling depends on the
 * ordinal of each MeasurementTiming constant.
 */
package jp.co.midetix.andconnectwi.utilities;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.GlucoseUnit;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;

public class GlucoseUtilities {

    /**
     * Factor that fixUnitValue multiplies or divides by when a value moves between the two units
     * in GLUCOSE_UNIT.
     */
    private static final float UNIT_COEFFICIENT = 0.0551f;

    // Glucose unit setting
    public static final List<GlucoseUnit> GLUCOSE_UNIT;

    /**
     * Builds the two unit descriptors once. The order is part of the contract: index 0 must be
     * mg/dL and index 1 must be mmol/L, because fixUnitValue reads them by position and
     * getGlucoseUnitIndex returns positions. The list is wrapped unmodifiable so callers cannot
     * reorder or extend it.
     */
    static
    {
        GlucoseUnit unitMg = new GlucoseUnit();
        unitMg.setNameResource(R.string.blood_glucose_mg_dl);
        unitMg.setDisplayResource(R.string.text_glucose_input_unit_mg);
        // The mg/dL entry accepts 10 to 999 with no decimals, and the mmol/L entry below accepts
        // 0.5 to 55 with one decimal.
        unitMg.setMinValue(10f);
        unitMg.setMaxValue(999f);
        unitMg.setDecimalPlace(0);

        GlucoseUnit unitMmol = new GlucoseUnit();
        unitMmol.setNameResource(R.string.blood_glucose_mmol_l);
        unitMmol.setDisplayResource(R.string.text_glucose_input_unit_mmol);
        unitMmol.setMinValue(0.5f);
        unitMmol.setMaxValue(55f);
        unitMmol.setDecimalPlace(1);

        List<GlucoseUnit> list = new ArrayList<>();
        list.add(unitMg);
        list.add(unitMmol);
        GLUCOSE_UNIT = Collections.unmodifiableList(list);
    }


    /**
     * @brief Convert float to String with decimal place.
     * */
    public static String floatToString(float value, int decimalPlace) {
        // Rounds to the requested number of decimals before formatting. For example, 3.456 with
        // decimalPlace 1 gives digit 10, 34.56 rounds to 35, 35 / 10 is 3.5, and the result is
        // "3.5". With decimalPlace 0, digit is 1 and the value is rounded to a whole number.
        int digit = (int) Math.pow(10, decimalPlace);
        float valueFormat = value * digit;
        valueFormat = (float) Math.round(valueFormat) / digit;

        // String.format uses the default locale, so the decimal separator follows the device
        // locale.
        return String.format("%." + decimalPlace + "f", valueFormat);
    }

    /**
     * @brief Get setting registration information of user.
     * @return RegistrationInfoBean is object of user information setting.
     * */
    private static RegistrationInfoBean getGlucoseRegisterInfo(Context context) {
        DataBase dbHelper;
        // Guest detection is case-insensitive. A missing username reads as "", which is not
        // "Guest", so it takes the registered-user branch.
        if(!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase(
                "Guest"))
        {
            dbHelper = new DataBase(context,
                    ADSharedPreferences.getString("login_username", ""));
            RegistrationInfoBean reg_info = dbHelper
                    .getUserGlucoseInfo(ADSharedPreferences.getString("login_email", ""));
            return reg_info;
        }
        else
        {
            dbHelper = new DataBase(context);
            RegistrationInfoBean reg_info_guest = dbHelper.getGuestGlucoseInfo();
            return reg_info_guest;
        }
    }

    /**
     *  @brief Get glucose enable value
     * */
    public static String getUsersGlucoseEnable(Context context) {

        // Looks up the manual-entry record under the key "glucose". The result is null when the
        // database returns no record.
        RegistrationInfoBean reg_info = getManualEntryInfo(context, "glucose");

        if( reg_info == null)
        {
            return null;
        }
        else
        {
            return reg_info.getGlucoseEnable();
        }
    }

    public static String getUsersGlucoseUnit(Context context) {

        RegistrationInfoBean reg_info = getGlucoseRegisterInfo(context);
        // When the stored unit is null, the method falls back to the localized mg/dL name, the
        // same unit that index 0 of GLUCOSE_UNIT names.
        if(reg_info.getGlucoseUnit() == null)
        {
            return context.getString(R.string.blood_glucose_mg_dl);
        }
        else
        {
            return reg_info.getGlucoseUnit();
        }
    }

    /**
     * Compares glucoseUnit, ignoring case, against the localized name of each entry and returns
     * that entry's list position. A null or unmatched name yields 0, which is mg/dL. For example,
     * the mmol/L name returns 1.
     */
    public static int getGlucoseUnitIndex(Context context, String glucoseUnit) {
        int index = 0;
        if (glucoseUnit != null) {
            int indexValue = 0;
            for (GlucoseUnit unit : GLUCOSE_UNIT) {
                if (context.getString(unit.getNameResource()).equalsIgnoreCase(glucoseUnit)) {
                    index = indexValue;
                    break;
                }
                indexValue++;
            }
        }
        return index;
    }

    /**
     * Converts the value in data from the unit named oldFormat to the unit named newFormat. It
     * returns 0 when any argument is null or when oldFormat matches neither unit name. When
     * newFormat is the same unit as oldFormat, or is unrecognised, the parsed value comes back
     * unscaled.
     */
    public static float fixUnitValue(Context context, String oldFormat, String newFormat,
            String data) {
        float value = 0.0f;
        if ((oldFormat != null) && (newFormat != null)
                && (data != null)) {
            // Float.parseFloat throws NumberFormatException for text that is not a number, and the
            // method does not catch it.
            value = Float.parseFloat(data);
            // The unit names are read by list position, so this depends on the mg-then-mmol order
            // set in the static block.
            String mgFormat = context.getString(GLUCOSE_UNIT.get(0).getNameResource());
            String mmolFormat = context.getString(GLUCOSE_UNIT.get(1).getNameResource());
            if (oldFormat.equalsIgnoreCase(mgFormat)) {
                if (newFormat.equalsIgnoreCase(mmolFormat))
                    value /= UNIT_COEFFICIENT;
            } else if (oldFormat.equalsIgnoreCase(mmolFormat)) {
                if (newFormat.equalsIgnoreCase(mgFormat))
                    value *= UNIT_COEFFICIENT;
            } else {
                // Unknown source unit
                value = 0.0f;
            }
        }
        return value;
    }

    /**
     * The ordinal of each constant is the meal number that getMealNumber returns and getMealString
     * parses. Reordering or inserting constants therefore changes what stored numbers mean.
     */
    public enum MeasurementTiming{
        NONE(R.string.text_glucose_meter_meal_none),
        MEAL_BEFOR(R.string.text_glucose_meter_meal_before),
        MEAL_AFTER(R.string.text_glucose_meter_meal_after);

        private int textRes;

        MeasurementTiming(int text){
            this.textRes = text;
        }
        public int getTextRes(){ return textRes;}

        /**
         * Returns the localized labels in ordinal order, so the position of a label in the array
         * equals its meal number.
         */
        public static String[] getStrArray(Context context){
            MeasurementTiming[] values = MeasurementTiming.values();
            String[] strung = new String[values.length];
            for(int i=0; i<values.length; i++){
                strung[i] = context.getString(values[i].getTextRes());
            }
            return  strung;
        }
    }

    /**
     * Matches the exact, case-sensitive localized label. If nothing matches, the loop ends with
     * ret equal to names.length, so ret is reset to NONE's ordinal, 0. A null mealStr also gives
     * 0.
     */
    public static int getMealNumber(Context context, String mealStr) {
        MeasurementTiming[] names = MeasurementTiming.values();
        int ret = 0;
        boolean find = false;
        for (ret = 0; ret < names.length; ret++) {
            if (context.getString(names[ret].getTextRes()).equals(mealStr)) {
                find = true;
                break;
            }
        }
        if (!find) ret = MeasurementTiming.NONE.ordinal();
        return ret;
    }

    /**
     * A null, empty or non-numeric mealNumber maps to NONE. Numbers past the last ordinal also
     * fall back to 0, which is NONE. For example, "2" gives the after-meal label and "7" gives the
     * none label.
     */
    public static String getMealString(Context context, String mealNumber) {
        String ret = "";
        int number = MeasurementTiming.NONE.ordinal();

        if (mealNumber != null && !mealNumber.isEmpty()) {
            try {
                number = Integer.parseInt(mealNumber);
            } catch (NumberFormatException e) {
                number = MeasurementTiming.NONE.ordinal();
            }

            if (number >= MeasurementTiming.values().length) {
                // MEMO unknown
                number = 0;
            }
        }
        ret = context.getString(MeasurementTiming.values()[number].getTextRes());
        return ret;
    }
	
    /**
     * An unknown or null unit name resolves to index 0, so it reports mg/dL's 0 decimal places.
     */
    public static int getUnitDecimal(Context context, String unitString) {
        int index = getGlucoseUnitIndex(context, unitString);
        return GLUCOSE_UNIT.get(index).getDecimalPlace();
    }

    /**
     * A null glucoseUnit writes nothing. Otherwise the unit is stored, and "yes" is passed as the
     * enable argument.
     */
    public static void updateSettingGlucoseUnit(Context context, String glucoseUnit) {
        if (glucoseUnit != null) {
            DataBase dbRegistration;
            if (!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase(
                    "Guest")) {
                dbRegistration = new DataBase(context,
                        ADSharedPreferences.getString("login_username", ""));
                String idRemote = ADSharedPreferences.getString("login_email", "");
                dbRegistration.updateRegisterInfoWithGlucose(dbRegistration.getUserDetailAccount(idRemote),
                        glucoseUnit, "yes");

            } else {
                dbRegistration = new DataBase(context);
                dbRegistration.updateGuestInfoWithGlucose(dbRegistration.getGuestInfo(), glucoseUnit, "yes");
            }
        }
    }

    /**
     * Stores the flag as "1" or "0" and passes null as the unit argument.
     */
    public static void updateSettingGlucoseEnable(Context context, boolean isChecked) {
        String enableVal = isChecked ? "1" : "0";
        String loggerUser = ADSharedPreferences.getString("login_username", "");
        DataBase dbRegistration;
        if (!loggerUser.equalsIgnoreCase("Guest")) {
            dbRegistration = new DataBase(context, loggerUser);
            String idRemote = ADSharedPreferences.getString("login_email", "");
            dbRegistration.updateRegisterInfoWithGlucose(dbRegistration.getUserDetailAccount(idRemote),
                    null, enableVal);

        } else {
            dbRegistration = new DataBase(context);
            dbRegistration.updateGuestInfoWithGlucose(dbRegistration.getGuestInfo(), null, enableVal);
        }
    }

    /**
     * @brief Get glucose enable value
     * */
    public static String getUserGlucoseEnable(Context context) {
        // Performs the same lookup and null handling as getUsersGlucoseEnable.
        RegistrationInfoBean reg_info = getManualEntryInfo(context, "glucose");

        if( reg_info == null)
        {
            return null;
        }
        else
        {
            return reg_info.getGlucoseEnable();
        }
    }


    /**
     * @brief Get blood pressure enable value
     * */
    public static String getUsersBpEnable(Context context) {
        // The blood-pressure setting is stored under the manual-entry key "bp". The weight, SpO2
        // and thermometer getters below use "ws", "spo" and "th".
        RegistrationInfoBean reg_info = getManualEntryInfo(context, "bp");

        if( reg_info == null)
        {
            return null;
        }
        else
        {
            return reg_info.getbpEnable();
        }
    }

    /**
     * @brief Get weight scale enable value
     * */
    public static String getUsersWsEnable(Context context) {

        RegistrationInfoBean reg_info = getManualEntryInfo(context, "ws");


        if( reg_info == null)
        {
            return null;
        }
        else
        {
            return reg_info.getwsEnable();
        }
    }


    /**
     * @brief Get SpO2 enable value
     * */
    public static String getUsersSpOEnable(Context context) {

        RegistrationInfoBean reg_info = getManualEntryInfo(context, "spo");

        if( reg_info == null)
        {
            return null;
        }
        else
        {
            return reg_info.getspoEnable();
        }
    }

    /**
     * @brief Get thermometer enable value
     * */
    public static String getUsersThEnable(Context context) {

        RegistrationInfoBean reg_info = getManualEntryInfo(context, "th");

        if( reg_info == null)
        {
            return null;
        }
        else
        {
            return reg_info.getthEnable();
        }
    }

    /**
     * @brief Update manual entry setting of the logged-in user or guest
     * */
    public static void updateManualEntrySetting(Context context, String state, String key) {
        DataBase dbRegistration;

        if (!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) {
            dbRegistration = new DataBase(context,
                    ADSharedPreferences.getString("login_username", ""));
            String idRemote = ADSharedPreferences.getString("login_email", "");
            // Passes state and key through unchanged. The key must match the ones the getters
            // read, such as "glucose" or "bp", for a written value to be read back.
            dbRegistration.updateRegisterInfoforManualEntry(dbRegistration.getUserDetailAccount(idRemote),
                    state, key);
        } else {

            dbRegistration = new DataBase(context);
            dbRegistration.updateGuestInfoforManualEntry(dbRegistration.getGuestInfo(), state, key);
        }
    }

    /**
     * Follows the same guest/user branching as getGlucoseRegisterInfo but queries the manual-entry
     * record for the given key. The caller receives whatever the database returns, including null.
     */
    private static RegistrationInfoBean getManualEntryInfo(Context context, String key) {
        DataBase dbHelper;
        if(!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest"))
        {
            dbHelper= new DataBase(context, ADSharedPreferences.getString("login_username", ""));
            RegistrationInfoBean reg_info = dbHelper.getUserManualEntryInfo(ADSharedPreferences.getString("login_email", ""), key);
            return reg_info;
        }
        else
        {
            dbHelper = new DataBase(context);
            RegistrationInfoBean reg_info_guest = dbHelper.getGuestManualEntryInfo(key);
            return reg_info_guest;
        }
    }
}
