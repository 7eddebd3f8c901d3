/*
 * Lets the user type one reading by hand and returns it to the caller, with the layout and wiring
 * chosen by the "InputType" extra read in onCreate. enableManualEntry opens the user's DataBase,
 * binds the fields for the chosen type, fits them with GlucoseValueFilter and a length cap, and
 * attaches a save handler. A glucose reading is stored through saveGlucose, and the activity then
 * finishes with RESULT_OK. Blood pressure, temperature and weight readings are instead packed into
 * a Bundle on a result Intent. The result defaults to RESULT_CANCELED, so leaving without a valid
 * save reports a cancel.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

/**
 * @brief グルコース測定入力画面　Activity
 */
public class GlucoseMeterInputActivity extends Activity {

    private EditText valueText = null;
    private EditText sysValueText = null;
    private EditText diaValueText = null;
    private EditText pulseValueText = null;
    private EditText spoValueText = null;
    private EditText bpmValueText = null;
    private EditText wsValueText = null;
    private TextView wsUnitValue = null;
    private EditText thValueText = null;
    private TextView thUnitValue = null;

    private RadioGroup mealRadioGroup = null;
    /**
     * Meal category number as a string; it starts at the no-meal category, is updated by the radio
     * group and is copied into each saved glucose record.
     */
    private String mealTime = null;
    private TextView saveButton = null;
    /**
     * Opened in enableManualEntry, per user unless the login name is Guest; saveGlucose writes
     * through it.
     */
    private DataBase database = null;
    /**
     * Glucose unit name stored with each record, taken from the user's profile or, when that is
     * null, from the first entry of GLUCOSE_UNIT.
     */
    private String unit = null;
    private String manual_type = null;

    /**
     * Position of unit in GlucoseUtilities.GLUCOSE_UNIT; it selects the decimal places, the
     * accepted range and the display label for the glucose field.
     */
    private int unitIndex = 0;

    /**
     * Checks numeric text as it is typed and either drops the typed characters by returning an
     * empty string or lets them through, adding a leading zero before a point typed at the start.
     */
    private class GlucoseValueFilter implements InputFilter {
        /**
         * Only compared with zero below, so any positive value allows a decimal point.
         */
        private int decimalPlaces;

        public GlucoseValueFilter(int decimalPlaces) {
            this.decimalPlaces = decimalPlaces;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would read after the edit, e.g. dest "12", dstart 2, dend 2
            // and source "." give "12.".
            String newVal = dest.toString().substring(0, dstart) + source + dest.toString().substring(dend);

            // An edit that leaves the field empty is passed through unchanged.
            if(!newVal.isEmpty()) {
                int oldPointIndex = dest.toString().indexOf('.');
                int newPointIndex = newVal.indexOf('.');

                // With no decimal places, as in the blood pressure fields, a typed "." is dropped
                // by returning an empty replacement.
                if(decimalPlaces<=0 && source.toString().equals(".")){
                    return "";
                }else if(source.toString().equals(".") && oldPointIndex != newPointIndex
                        && oldPointIndex != -1){
                    // Reached when a "." is typed while dest already has a point and the first
                    // point moves, e.g. dest "1.2" with "." inserted at 0 gives ".1.2", first
                    // point at 0 instead of 1.
                    return "";
                }else if(newPointIndex != -1 && (dstart > newPointIndex+1)){
                    // Drops input placed more than one character past the point: in "1.2" the
                    // point is at 1, so typing at dstart 3 is refused, and only one digit can
                    // follow the point when typing at the end.
                    return "";
                }
                // A point that ends up first because it was typed at the start gets a leading
                // zero, so typing "." into an empty field yields "0.".
                if(newPointIndex == 0 && dstart == newPointIndex){
                    source = "0"+source;
                }
            }

            // Returning source, with any added zero, accepts the edit.
            return source;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();

        // The "InputType" extra picks both the layout and, in enableManualEntry, which views are
        // wired; it is compared case-insensitively.
        String manual_type = i.getStringExtra("InputType");
        this.manual_type = manual_type;
        if (manual_type.equalsIgnoreCase("bp")) {
            setContentView(R.layout.bp_manual_entry);
        }else if (manual_type.equalsIgnoreCase("glucose")) {
            setContentView(R.layout.glucose_meter_value_input);
        }else if (manual_type.equalsIgnoreCase("th")) {
            setContentView(R.layout.th_manual_input);
        } else if (manual_type.equalsIgnoreCase("ws")) {
            Log.d("Sim","setting the input type for ws");
            setContentView(R.layout.ws_manual_input);
        } else {
            // Any other type shows the glucose layout, but enableManualEntry wires views only for
            // the four named types.
            setContentView(R.layout.glucose_meter_value_input);
        }
        // Set before any input, so finish() from the back key or from an empty bp, th or ws save
        // reports a cancel unless a save has set RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        enableManualEntry(manual_type);

    }

    /**
     * Shows a cancellable message dialog whose OK button only dismisses it; the glucose range
     * warning uses it and leaves the screen open for a new entry.
     */
    private void inFo (String message, String title){
        AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(this);
        alertDlgBuilder.setMessage(message).setCancelable(true);
        alertDlgBuilder.setTitle(title);
        alertDlgBuilder.setIcon(R.drawable.app_icon);
        alertDlgBuilder.setCancelable(true);
        alertDlgBuilder.setIcon(null);
        alertDlgBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog showMessage = alertDlgBuilder.create();
        showMessage.show();

    }
    /**
     * 取得した血糖データを登録します
     * @param glucoseinfo 血糖情報
     */
    protected void saveGlucose(Lifetrack_infobean glucoseinfo, String type) {
        // The single record is wrapped in a list because that is the form
        // DataBase.entryGlucoseInfo takes.
        ArrayList<Lifetrack_infobean> dataList;
        dataList = new ArrayList<>();
        dataList.add(glucoseinfo);

        // Only "glucose" stores the record and closes with RESULT_OK; bp, ws, spo and th do
        // nothing here, and any other type stores the record but leaves the screen open with the
        // result unchanged.
        if(type.equalsIgnoreCase("glucose")){
            database.entryGlucoseInfo(dataList);
            setResult(Activity.RESULT_OK);
            finish();
        }else if(type.equalsIgnoreCase("bp")){
            //do nothing
        }else if(type.equalsIgnoreCase("ws")){
            //do nothing
        } else if(type.equalsIgnoreCase("spo")){
            //do nothing
        }else if(type.equalsIgnoreCase("th")) {
            //do nothing
        }else{
            database.entryGlucoseInfo(dataList);
        }

    }

    @Override
    public void onBackPressed() {
        // Back always closes with RESULT_CANCELED and no data Intent.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Opens the user's DataBase, loads the RegistrationInfoBean for the login email, then binds
     * the views and save handler for manual_type; it must run after setContentView because every
     * branch looks up views in that layout.
     */
    private void enableManualEntry(String manual_type) {

        // SharedPreferences よりログイン中のユーザ名を取得します
        RegistrationInfoBean bean;

        // A Guest login uses the DataBase constructor without a user name, while other logins pass
        // the login name; both look up the profile by the stored login email.
        if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")){
            database = new DataBase(this.getApplicationContext());
            bean = database.getUserGlucoseInfo(ADSharedPreferences.getString("login_email", ""));
        }else {
            database = new DataBase(this.getApplicationContext(), ADSharedPreferences.getString("login_username", ""));
            bean = database.getUserGlucoseInfo(ADSharedPreferences.getString("login_email", ""));
        }

        if (manual_type.equalsIgnoreCase("glucose")) {

            // Reads the profile's glucose unit into the unit field, and a null unit falls back to
            // the first unit in GLUCOSE_UNIT.
            if ((unit = bean.getGlucoseUnit()) == null) {
                // 取得失敗の場合、とりあえずリストの0番目の単位となる
                unit = getResources().getString(GlucoseUtilities.GLUCOSE_UNIT.get(0).getNameResource());
            }

            // unitIndex ties the unit string to its GLUCOSE_UNIT entry, which drives the filter's
            // decimal places, the accepted range and the label.
            unitIndex = GlucoseUtilities.getGlucoseUnitIndex(getApplicationContext(), unit);

            valueText = (EditText) findViewById(R.id.et_glucose_value);
            valueText.setMaxLines(1);
            InputFilter[] filterArray = new InputFilter[2];
            filterArray[0] = new GlucoseValueFilter(GlucoseUtilities.GLUCOSE_UNIT.get(unitIndex).getDecimalPlace());
            // Caps the glucose field at four characters, e.g. "12.5" or "1234".
            filterArray[1] = new InputFilter.LengthFilter(4);

            valueText.setFilters(filterArray);

            ((TextView) findViewById(R.id.tv_glucose_unit)).setText(GlucoseUtilities.GLUCOSE_UNIT.get(unitIndex).getDisplayResource());


            // 食事区分なしをデフォルトとする
            mealTime = String.valueOf(GlucoseUtilities.getMealNumber(this, getResources().getString(R.string.text_glucose_meter_meal_none)));

            // Each check change maps the button's label text to a meal number through
            // getMealNumber; if no button is ever checked, mealTime keeps the no-meal default.
            mealRadioGroup = (RadioGroup) this.findViewById(R.id.rg_glucose_mealtime);
            mealRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton radioButton = (RadioButton) findViewById(checkedId);
                    if (radioButton.isChecked()) {
                        mealTime = String.valueOf(GlucoseUtilities.getMealNumber(getApplicationContext(), radioButton.getText().toString()));
                    }
                }
            });

            // 保存ボタン
            saveButton = (TextView) findViewById(R.id.tv_glucose_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // 保存データを作成します
                    float minValue = GlucoseUtilities.GLUCOSE_UNIT.get(unitIndex).getMinValue();
                    float maxValue = GlucoseUtilities.GLUCOSE_UNIT.get(unitIndex).getMaxValue();
                    int decimalPlace = GlucoseUtilities.GLUCOSE_UNIT.get(unitIndex).getDecimalPlace();

                    String value = null;

                    // value stays null when the field is empty, when the text does not parse as a
                    // float, or when the number lies outside the unit's range; all three lead to
                    // the range dialog.
                    if (valueText.getText().toString().length() > 0) {
                        try{
                            float tmpValue = Float.parseFloat(valueText.getText().toString());
                            // Both bounds are inclusive, so a reading exactly at the minimum or
                            // maximum is accepted and formatted to the unit's decimal places.
                            if(tmpValue <= maxValue && tmpValue >= minValue){
                                // 入力データをfloat型に変換し、小数点の規定に沿った形のstring型に変換します
                                value = GlucoseUtilities.floatToString(tmpValue, decimalPlace);
                            }
                        }catch (Exception e){
                            // 幾つかの理由でfloat型にキャストできなかった値が入っている場合、例外が出るが、
                            // ここではそれ以降の処理を実行させない為にcatchしているだけであり、本来あってはならない例外
                        }

                    }

                    // The warning shows the unit's bounds, formatted the same way as a saved
                    // value, and leaves the activity open.
                    if (value == null) {
                        Object[] obj = new Object[2];
                        obj[0] = GlucoseUtilities.floatToString(minValue, decimalPlace);
                        obj[1] = GlucoseUtilities.floatToString(maxValue, decimalPlace);
                        String message = getString(R.string.info_distance_input_range_glucose, obj);
                        String title = getResources().getString(R.string.blood_glucose_title);
                        inFo(message,title);
                    } else {
                        // Reused below as the varargs array for the time format, so hour and
                        // minute fill the two %02d fields.
                        Object obj[] = new Object[2];

                        // カレンダークラス生成
                        Calendar now = Calendar.getInstance();
                        int year = now.get(Calendar.YEAR);
                        // e.g. MONTH 0 for January becomes 1 and is written as "01".
                        int month = now.get(Calendar.MONTH) + 1; // 1～12月
                        int day = now.get(Calendar.DATE); // 月日
                        int hour = now.get(Calendar.HOUR_OF_DAY); // 時間

                        int minute = now.get(Calendar.MINUTE); // 分

                        // The date is stored as zero-padded year-month-day and the time as 24-hour
                        // hours:minutes, e.g. hour 9 and minute 7 give "09:07"; the full instant
                        // is kept separately as epoch milliseconds.
                        String date = String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);

                        obj[0] = hour;
                        obj[1] = minute;
                        String time = String.format(Locale.getDefault(), "%02d:%02d", obj);
                        String timestamp = String.valueOf(now.getTimeInMillis());
                        Lifetrack_infobean glucoseInfoBean = new Lifetrack_infobean();
                        glucoseInfoBean.setDate(date);
                        glucoseInfoBean.setTime(time);
                        glucoseInfoBean.setDateTimeStamp(timestamp);
                        glucoseInfoBean.setGlucoseValue(value);
                        glucoseInfoBean.setGlucoseMealTime(mealTime);
                        glucoseInfoBean.setGlucoseUnit(unit);
                        // New manual records are marked unsynced and tagged "manual" as both
                        // device id and model name.
                        glucoseInfoBean.setIsSynced("no");
                        glucoseInfoBean.setDeviceId("manual");
                        glucoseInfoBean.setmodelName("manual");
                        // Passing "glucose" makes saveGlucose store the record, set RESULT_OK and
                        // finish.
                        saveGlucose(glucoseInfoBean, "glucose");
                    }
                }
            });
        }else if(manual_type.equalsIgnoreCase("bp")) {

            sysValueText = (EditText) findViewById(R.id.systolic_input);
            sysValueText.setMaxLines(1);
            InputFilter[] filterArray = new InputFilter[2];
            // Zero decimal places make the filter drop a typed "."; with the three-character cap
            // this allows whole numbers up to 999.
            filterArray[0] = new GlucoseValueFilter(0);
            filterArray[1] = new InputFilter.LengthFilter(3);

            // The same filter array instance is shared by all three fields.
            sysValueText.setFilters(filterArray);

            diaValueText = (EditText) findViewById(R.id.diastolic_input);
            diaValueText.setMaxLines(1);
            diaValueText.setFilters(filterArray);

            pulseValueText = (EditText) findViewById(R.id.pulse_input);
            pulseValueText.setMaxLines(1);
            pulseValueText.setFilters(filterArray);

            // 保存ボタン
            saveButton = (TextView) findViewById(R.id.tv_bp_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String systolicValue = sysValueText.getText().toString();
                    String diastolicValue = diaValueText.getText().toString();
                    String pulseValue = pulseValueText.getText().toString();

                    // Save needs all three fields non-empty; otherwise the activity finishes with
                    // the RESULT_CANCELED set in onCreate. The values are passed on as raw
                    // strings.
                    if (systolicValue.length() != 0 && diastolicValue.length() != 0 && pulseValue.length() != 0 && systolicValue != null && diastolicValue != null && pulseValue!= null ) {
                        Bundle extras = new Bundle();
                        extras.putString("pulseRate",pulseValue);
                        extras.putString("systolic",systolicValue);
                        extras.putString("diastolic",diastolicValue);
                        // The Intent only carries the result, and its DashboardActivity target is
                        // not started here; the readings travel as a Bundle under "manual_bp".
                        Intent i = new Intent(GlucoseMeterInputActivity.this, DashboardActivity.class);
                        i.putExtra("manual_bp", extras);
                        setResult(RESULT_OK, i);
                        finish();
                    }else{
                        //if any value is empty we finish the activity for validation
                        finish();
                    }

                }
            });
        }else if(manual_type.equalsIgnoreCase("th")) {
            Log.d("Sim", "enter the case of thermometer input");
            thUnitValue = (TextView) findViewById(R.id.th_unit);
            // Celsius is used only when the default locale equals Locale.JAPAN exactly; every
            // other locale, including Japanese without that country, gets Fahrenheit.
            if(Locale.getDefault().equals(Locale.JAPAN)){
                thUnitValue.setText("c");
            }else{
                thUnitValue.setText("f");
            }

            thValueText = (EditText) findViewById(R.id.th_input);
            thValueText.setMaxLines(1);
            InputFilter[] filterArray = new InputFilter[2];
            filterArray[0] = new GlucoseValueFilter(1);
            // The filter allows one decimal and up to five characters, e.g. "100.4".
            filterArray[1] = new InputFilter.LengthFilter(5);

            thValueText.setFilters(filterArray);

            saveButton = (TextView) findViewById(R.id.tv_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String thValue = thValueText.getText().toString();
                    // An empty field finishes with the cancelled result; otherwise the text is
                    // parsed as a double and returned under "manual_th" with the locale-derived
                    // unit and a fixed model name.
                    if (thValue != null && thValue != "" && thValue.length() != 0) {
                        //if datas has value we pass the value to Dashboard Activity
                        Bundle extras = new Bundle();
                        // The unit is derived again from the locale rather than read from the
                        // label, so it gives the same answer as above.
                        if(Locale.getDefault().equals(Locale.JAPAN)){
                            extras.putString("temperatureUnit", "c");
                        }else{
                            extras.putString("temperatureUnit", "f");
                        }
                        extras.putDouble("temperatureValue", Double.parseDouble(thValue));
                        extras.putString("modelName","UT201BLE");
                        Intent i = new Intent(GlucoseMeterInputActivity.this, DashboardActivity.class);
                        i.putExtra("manual_th", extras);
                        setResult(RESULT_OK, i);
                        finish();

                    }else{
                        //if datas is empty we finish the activity for validation
                        finish();
                    }
                }
            });

        }else if(manual_type.equalsIgnoreCase("ws")) {

            wsUnitValue = (TextView) findViewById(R.id.ws_unit);
            // With a stored height unit, "cm" means kg and anything else means lb. With no height
            // unit, an empty or "cm" preference means kg and anything else means lb.
            if(bean != null){
                // The profile's height unit decides the weight unit when it is present.
                String unitValue = bean.getUserHeightUnit();
                if(unitValue != null && !unitValue.isEmpty()) {
                    if (unitValue.equalsIgnoreCase("cm")) {
                        wsUnitValue.setText("kg");
                    } else {
                        wsUnitValue.setText("lb");
                    }
                }else{

                    String measuringUnitvalue = ADSharedPreferences.getString("measuringUnit", "");

                    if(measuringUnitvalue == null || measuringUnitvalue.isEmpty() || measuringUnitvalue.equalsIgnoreCase("cm")){
                        wsUnitValue.setText("kg");
                    }else{
                        wsUnitValue.setText("lb");
                    }

                }

            }else{

                // Without a profile, only a "cm" preference in any case gives kg; unlike the
                // branch above, an empty preference here gives lb.
                if(ADSharedPreferences.getString("measuringUnit", "").equalsIgnoreCase("cm")){
                    wsUnitValue.setText("kg");
                }else{
                    wsUnitValue.setText("lb");
                }

            }
            wsValueText = (EditText) findViewById(R.id.ws_input);
            wsValueText.setMaxLines(1);
            InputFilter[] filterArray = new InputFilter[2];
            // Same one-decimal, five-character limit as the temperature field, e.g. "165.3".
            filterArray[0] = new GlucoseValueFilter(1);
            filterArray[1] = new InputFilter.LengthFilter(5);

            wsValueText.setFilters(filterArray);

            saveButton = (TextView) findViewById(R.id.tv_save);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String wsValue= wsValueText.getText().toString();
                    // An empty field finishes with the cancelled result; otherwise the number is
                    // parsed as a double and returned under "manual_ws".
                    if(wsValue != null && wsValue != "" && wsValue.length() != 0){
                        //if datas has value we pass the value to Dashboard Activity
                        Bundle extras = new Bundle();
                        // The unit is read back from the label set above, and the label "lb" is
                        // sent as "lbs".
                        if(wsUnitValue.getText().toString().equalsIgnoreCase("kg")) {
                            extras.putString("unit", "kg");
                        }else{
                            extras.putString("unit", "lbs");
                        }
                        extras.putDouble("weight",Double.parseDouble(wsValue));
                        Intent i = new Intent(GlucoseMeterInputActivity.this, DashboardActivity.class);
                        i.putExtra("manual_ws", extras);
                        setResult(RESULT_OK, i);
                        finish();

                    }else{
                        //if datas is empty we finish the activity for validation
                        finish();
                    }
                }
            });
        }
    }
}
