/*
 * Builds the height, gender and age to write to the device from the current user's registration
 * data and shows them. It then passes them to UW204NFCReaderActivity in write mode, either when
 * the button is tapped or two seconds after resume. When the values cannot be built, the screen
 * shows dashes and the button leads to account management instead. Static helpers pick the guest
 * or logged-in user's database and details and keep a per-user ready flag in SharedPreferences;
 * the reader activity calls them as well.
 */
package jp.co.midetix.andconnectwi.uw204nfc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.midetix.andconnectwi.ManageSection;
import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;

import org.joda.time.LocalDate;
import org.joda.time.Years;

public class UW204NFCSettingsActivity extends Activity {

    private UW204.UW204Param param;
    private Handler handler;
    private DataBase database;
    private RegistrationInfoBean userInfo;

    /**
     * onResume posts this and onPause removes it, so the reader starts only if this screen stays
     * in front for two seconds; finish() closes this screen so Back does not return to it.
     */
    private Runnable runnableToStartReaderActivity = new Runnable() {
        @Override
        public void run() {
            UW204NFCReaderActivity.startActivityToSetParam(param, UW204NFCSettingsActivity.this);
            finish();
        }
    };
    private UW204 uw204;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uw204nfc_settings);
        param = setupParams();
        setupViews();
        // Bound to the main looper so the delayed runnable runs on the UI thread.
        handler = new Handler(getMainLooper());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (param != null) {
            handler.postDelayed(runnableToStartReaderActivity, 2 * 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnableToStartReaderActivity);
    }

    public static boolean isGuest() {
        // Compares the stored login user name with "Guest", ignoring case; a missing name reads as
        // empty, which is not a guest.
        return ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest");
    }

    /**
     * Logged-in users get a database named after their user name; guests use the default database.
     */
    public static DataBase createCurrentUserDatabase(Context context) {
        if (isGuest()) {
            return new DataBase(context);
        } else {
            String databaseName = ADSharedPreferences.getString("login_username", "");
            return new DataBase(context, databaseName);
        }
    }

    /**
     * For logged-in users the height unit comes from the "measuringUnit" preference. Only "cm", in
     * any case, gives cm; any other value, including a missing one, gives "in". The guest's unit
     * is left as stored.
     */
    public static RegistrationInfoBean getCurrentUserInfo(DataBase database) {
        RegistrationInfoBean userInfo;
        if (isGuest()) {
            userInfo = database.getGuestInfo();
        } else {
            userInfo = database.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
            if (ADSharedPreferences.getString("measuringUnit", "").equalsIgnoreCase("cm")) {
                userInfo.setUserHeightUnit("cm");
            } else {
                userInfo.setUserHeightUnit("in");
            }
        }
        return userInfo;
    }

    /**
     * Returns null when any step in the try block throws, such as a non-numeric height, a null
     * height unit or a birth date without three dash-separated numbers. setupViews and onResume
     * then take the no-data path.
     */
    private UW204.UW204Param setupParams() {
        UW204.UW204Param param = new UW204.UW204Param();

        // 対象：ゲストまたはログインユーザ
        // "login_username"が"Guest"ならゲストの登録情報をロード
        // それ以外ならログインユーザのDBから"login_email"で情報をロード
        database = createCurrentUserDatabase(this);
        userInfo = getCurrentUserInfo(database);
        String userDob;
        if (isGuest()) {
            // ゲストの登録情報から
            userDob = userInfo.getUserDateBirth();
        } else {
            // ユーザー登録情報
            userDob = userInfo.getUserDateBirth();
            if (userDob == null || userDob.isEmpty()) {
                // 生年月日
                userDob = ADSharedPreferences.getString("dob", "");
            }
            // For registered users the birth date is usually epoch milliseconds; a date string
            // ("yyyy-MM-dd", written by the sign-up form) is parsed below as for guests.
            if (userDob.matches("\\d{1,18}")) {
                userDob = ANDMedicalUtilities.convertmstodate(Long.parseLong(userDob));
            }
        }
        // Any value other than "FEMALE", including null, keeps the default of 2, so only 1 or 2 is
        // ever sent.
        param.gender = 2; // gender=1 female, gender=2 male
        String sex = userInfo.getUserSex();
        if (sex != null) {
            if (sex.equalsIgnoreCase("FEMALE")) {
                param.gender = 1;
            }
        }

        try {
            int height =  Integer.parseInt(userInfo.getUserHeight());
            if (userInfo.getUserHeightUnit().equalsIgnoreCase("in")) {
                height = (int)Math.round(height / 0.3937);
            }
            param.height = height;
            // Text from the first "T" onward is dropped and the rest is split on "-", so a value
            // with a time part and a plain yyyy-MM-dd value parse the same way.
            String[] parts = userDob.split("T")[0].split("-");
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            Calendar calendar = Calendar.getInstance();
            // clear() resets the time and all other fields, so only the year, month and day set
            // below define the date.
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            // Calendar.MONTHは0始まり
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, day);
            LocalDate today = LocalDate.now();
            LocalDate date = LocalDate.fromCalendarFields(calendar);
            // Counts completed years, so the age rises only on the birthday itself; a birth date
            // in the future gives a negative count, which is clamped to 0.
            int age = Years.yearsBetween(date, today).getYears();
            param.age = age >= 0 ? age : 0;
            return param;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the param built in onCreate; gender 1 shows the female label and any other value the
     * male label.
     */
    private void setupViews() {
        if (param != null) {
            String sex = getResources().getString(param.gender == 1 ?
                    R.string.uw204_settings_female : R.string.uw204_settings_male);
            // 設定ボタン
            TextView button = (TextView)findViewById(R.id.button);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.uw204_settings_settings);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the reader at once; the delayed start posted in onResume is removed
                    // when onPause runs as this screen closes.
                    UW204NFCReaderActivity.startActivityToSetParam(param, UW204NFCSettingsActivity.this);
                    finish();
                }
            });
            // 表示補足
            TextView varDesText = (TextView)findViewById(R.id.var_description_text);
            varDesText.setVisibility(View.INVISIBLE);
            // 身長
            ((TextView)findViewById(R.id.height_value_text))
                    .setText(String.format("%d cm", param.height));
            // 性別
            ((TextView)findViewById(R.id.gender_value_text)).setText(sex);
            // 年齢
            ((TextView)findViewById(R.id.age_value_text))
                    .setText(String.valueOf(param.age));
        } else {
            // 設定ボタン
            TextView button = (TextView)findViewById(R.id.button);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(UW204NFCSettingsActivity.this, ManageSection.class);
                    startActivity(intent);
                    finish();
                }
            });
            button.setText(R.string.uw204_settings_account_management);
            // 表示補足
            TextView varDesText = (TextView)findViewById(R.id.var_description_text);
            varDesText.setVisibility(View.VISIBLE);
            varDesText.setText(R.string.uw204_settings_account_not_available);
            // 身長
            ((TextView)findViewById(R.id.height_value_text)).setText("--");
            // 性別
            ((TextView)findViewById(R.id.gender_value_text)).setText("--");
            // 年齢
            ((TextView)findViewById(R.id.age_value_text)).setText("--");
        }
    }

    /**
     * Builds a key from the current user's name, using "Guest.ready" when the name is null, so
     * each account has its own flag. Each call opens the user's database to look the name up.
     */
    private static String readyKey(Context context) {
        RegistrationInfoBean userInfo = getCurrentUserInfo(createCurrentUserDatabase(context));
        String userName = userInfo.getUserName();
        if (userName == null) userName = "Guest";
        return userName + ".ready";
    }

    /**
     * The reader sets this to true after a successful parameter write; isReady reads the same key
     * and returns false until then.
     */
    public static void setReady(Context context, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(UW204NFCSettingsActivity.class.getName(), Context.MODE_PRIVATE);
        pref.edit().putBoolean(readyKey(context), value).apply();
    }

    public static boolean isReady(Context context) {
        SharedPreferences pref = context.getSharedPreferences(UW204NFCSettingsActivity.class.getName(), Context.MODE_PRIVATE);
        return pref.getBoolean(readyKey(context), false);
    }

}
