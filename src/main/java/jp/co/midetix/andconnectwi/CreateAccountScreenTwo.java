/*
 * Second account-creation screen: takes name, gender, birth date and height from the launching
 * intent, collects an email and password, validates them, then creates the account. With a network
 * connection, callweb_Register sends the profile to the server. On a 201 reply it registers the
 * user locally and in the shared account group, and Databasecopy can move readings from the guest
 * database into the new user's database. Without a connection the user is stored locally and the
 * device setup screen opens. The field data and the fname, lname, email1 and password1 fields are
 * shared by the click handler, both tasks and the dialog listeners, so each must be set before its
 * reader runs.
 */
package jp.co.midetix.andconnectwi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.MalformedInputException;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnmappableCharacterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAccountScreenTwo extends ADBaseActivity {
    Context ctx;

    LinearLayout hiddenLayout,myLayout;
    private TextView spinnerheight,header;
    private TextView spinnerweight,terms;
    private Button btncreateaccnt;
    private EditText emailid,password,confirmpassword;
    private Context context;
    /**
     * Snapshots of the registration values, set in the offline branch or in
     * callweb_Register.doInBackground and read later by the registration dialog listener.
     */
    private String fname,lname,email1,password1,confrmpassword1;
    private LinearLayout linearDate;
    static final int DATE_DIALOG_ID = 1;
    private String final_height;
    /**
     * Profile values from the previous screen's intent extras, read once in onCreate.
     */
    String first_name,last_name,user_gender;
    private String finalDate;
    /**
     * Birth date as a long from the user_dob_long extra; it is sent as dateOfBirth and passed to
     * GroupEntry, and getLong gives 0 when the extra is absent.
     */
    long final_dob_long;
    /**
     * Filled from the server reply in doInBackground and read in onPostExecute; for any code other
     * than 201, statusMessage is shown to the user as received.
     */
    private String response_code,statusMessage;
    SharedPreferences prefs;
    /**
     * Per-user database opened on first_name when Create is tapped; the registration listener
     * writes through it, so it must be set before callweb_Register's record dialog appears.
     */
    DataBase data;
    public static Pattern alphanumeric = Pattern.compile("[A-Za-z0-9]+");
    private Calendar myCalendar = Calendar.getInstance();

    Bundle extra;

    SimpleDateFormat day = new SimpleDateFormat("dd");
    SimpleDateFormat month = new SimpleDateFormat("MM");
    SimpleDateFormat year = new SimpleDateFormat("yyyy");
    String username = "";
    String userType = "";
    private String timezoneID;
    ImageView tv_navg_back;

    String height = "";
    String weight = "";
    /**
     * Shared with callweb_Register, which shows it in onPreExecute and dismisses it first thing in
     * onPostExecute.
     */
    ProgressDialog progressDialog;

    /**
     * Used from doInBackground to send the profile JSON and return the reply as a string.
     */
    ConnectionManager connection = new ConnectionManager();
    private SlideMenu slidemenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        String str_username = settings.getString("login_username", "");
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.and_new_create_account_2);
        context = this;
        // This local prefs, not the field of the same name, is the one read below.
        SharedPreferences prefs = getSharedPreferences("ANDMEDICAL",
                Context.MODE_PRIVATE);
        // userType holds the stored login name from the ANDMEDICAL preferences, the same key the
        // create handler later overwrites with first_name.
        userType = prefs.getString("login_username", "");

        linearDate = (LinearLayout) findViewById(R.id.linear_date);
        tv_navg_back = (ImageView) findViewById(R.id.tv_Navig_back);
        // The back arrow may be absent from this layout, hence the null check; when present it is
        // hidden.
        if (tv_navg_back != null) {
            tv_navg_back.setVisibility(View.GONE);
        }
        header = (TextView) findViewById(R.id.header);
        hiddenLayout = (LinearLayout) findViewById(R.id.hiddenLayout);
        myLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
        // The slide menu stays in the layout but is hidden on this screen; getSlideMenu still
        // hands it to the base activity.
        slidemenu.setVisibility(View.INVISIBLE);


        terms = (TextView) findViewById(R.id.terms);
        btncreateaccnt =(Button)findViewById(R.id.btn_create_accnt);
        emailid = (EditText) findViewById(R.id.et_email);
        password = (EditText) findViewById(R.id.et_password);
        confirmpassword = (EditText) findViewById(R.id.et_cpassword);

        header.setText(R.string.createaccnt);
        // The launching intent must carry these extras, because getExtras returns null for an
        // intent without any. user_height must also be a whole-number string, since doInBackground
        // parses it as an int.
        extra = getIntent().getExtras();
        first_name = extra.getString("user_fname");
        last_name = extra.getString("user_lname");
        user_gender = extra.getString("user_gender");
        finalDate = extra.getString("user_dob");
        final_height = extra.getString("user_height");
        final_dob_long = extra.getLong("user_dob_long");

        // All three credential fields get the same listener: when a field gains focus while
        // myLayout is shown, myLayout is made invisible so it does not cover the field.
        emailid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			

				if(hasFocus){
					
					if(myLayout.getVisibility()==View.VISIBLE){
						
						myLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			

				if(hasFocus){
					
					if(myLayout.getVisibility()==View.VISIBLE){
						
						myLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
        confirmpassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			

				if(hasFocus){
					
					if(myLayout.getVisibility()==View.VISIBLE){
						
						myLayout.setVisibility(View.INVISIBLE);
					}
				}
			}
		});

      final   String usersignupvisibility = prefs.getString(
                "addnewuservisiblity", "");
      final     String managevisibility = prefs
                .getString("manageuservisibility", "");
      final      String frommanagevisibility = prefs.getString(
                "frommanagevisibility", "");

        // The terms link opens DisclaimerActivity with a slide-up animation and leaves this screen
        // on the back stack.
        terms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        DisclaimerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        });
        ctx = this;

        //intializing button value
        btncreateaccnt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order and only the first failing one shows a message through inFo,
                // so the user sees one problem at a time. Password examples: "abc" is short with
                // no capital and hits the combined message; "Ab1" has both but is short and hits
                // the length-only message; "abcdefg" is long enough but lacks a capital; "Abcdefg"
                // lacks a digit.
                if (emailid.getText().toString().equals("") || emailid.getText().toString() == null) {
                    inFo(getResources().getString(R.string.info_enter_email_id));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailid.getText().toString().trim()).matches() || emailid.getText().toString() == null) {
                    inFo(getResources().getString(R.string.info_enter_valid_email_id));
                } else if (password.getText().toString().equals("") || password.getText().toString() == null) {
                    inFo(getResources().getString(R.string.info_enter_password));
                }  else if (password.getText().toString().length() < 7 && !regExpression("^.*(?=.*[0-9])(?=.*[A-Z]).*$")) {
                    inFo(getResources().getString(R.string.info_minimum_length_and_captal_password));
                }else if (password.getText().toString().length() < 7) {
                    inFo(getResources().getString(R.string.info_minimum_length_password));
                } else if (!regExpression("^.*(?=.*[A-Z]).*$")) {
                    inFo(getResources().getString(R.string.info_empty_capital_password));
                } else if (!regExpression("^.*(?=.*[0-9]).*$")) {
                    inFo(getResources().getString(R.string.info_empty_number_password));
                } else if (!regExpression("^.*(?=.*[0-9])(?=.*[A-Z]).*$")) {
                    inFo(getResources().getString(R.string.info_empty_capital_number_password));
                } else if (confirmpassword.getText().toString().equals("") || confirmpassword.getText().toString() == null) {
                    inFo(getResources().getString(R.string.info_confirm_password));
                } else if (!password.getText().toString().equals(confirmpassword.getText().toString())) {
             inFo(getResources().getString(R.string.info_not_match_password));
                }
                else {
                    // Opened here because both the offline branch below and the online
                    // registration listener write through data.
                    data = new DataBase(CreateAccountScreenTwo.this,
                            first_name);
                    // Login name and email are committed before the connectivity check, so both
                    // branches leave them in ANDMEDICAL.
                    SharedPreferences.Editor edit = getSharedPreferences(
                            "ANDMEDICAL", Context.MODE_PRIVATE).edit();
                    try {
                        byte[] bytes = first_name.getBytes("ISO-8859-1");
                        String str1 = new String(bytes, "UTF-8");
                        edit.putString("login_username",
                                str1);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    edit.putString("login_email", emailid.getText().toString());
                    edit.commit();

                    // Hides the keyboard before a progress dialog or a new screen appears.
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                    // If any network is connected, the server creates the account; otherwise the
                    // user is saved only to the local database.
                    if (isConnectingToInternet(context) == true) {
                        new callweb_Register().execute("");
                    } else {
                        // The offline branch takes its own snapshot of the fields, since no task
                        // runs to do it.
                        fname = first_name;
                        lname = last_name;
                        email1 = emailid.getText().toString();
                        password1 = password.getText().toString();
                        confrmpassword1 = confirmpassword.getText()
                                .toString();
                        // Offline registration always records height in cm with the device time
                        // zone, matching the metric branch of the online path.
                        RegistrationInfoBean user = new RegistrationInfoBean();
                        try {
                            byte[] bytes = fname.getBytes("ISO-8859-1");
                            String firstName = new String(bytes, "UTF-8");

                            byte[] bytes1 = lname.getBytes("ISO-8859-1");
                            String lastName = new String(bytes1, "UTF-8");
                            user.setUserName(firstName);
                            user.setUserLastname(lastName);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        user.setUserEmail(email1);
                        user.setUserPassword(password1);
                        user.setUserSex(user_gender);
                        user.setUserDateBirth(finalDate);
                        user.setUserHeight(String.valueOf(final_height));
                        user.setUserHeightUnit("cm");
                        // The device's default zone ID, such as Europe/Paris, is stored with the
                        // user.
                        timezoneID = TimeZone.getDefault().getID();
                        user.setUserTimeZone(timezoneID);
                        // This path writes through registerEntry and closes data, skips the
                        // account group and guest records, and opens DeviceSetUpActivityListDesign
                        // without finishing this screen.
                        data.registerEntry(user);
                        data.close();
                        Intent intent = new Intent(getApplicationContext(),
                                DeviceSetUpActivityListDesign.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();

        Log.v("Resume Called ..", "Resume..");
    }

    /**
     * Runs the online sign-up in three steps. onPreExecute snapshots the email and password on the
     * UI thread, shows the progress dialog and checks for guest records. doInBackground builds the
     * JSON, stores unit and time zone preferences and sends the request. onPostExecute picks a
     * dialog from the result string and status code. The fields below carry values from
     * doInBackground to the dialog listener built in onPostExecute.
     */
    private class callweb_Register extends  AsyncTask<String, String, String>{

        String user_email,user_password;
        boolean check_metric,check_US;
        int user_selectId;
        int userHeight;
        String  userHeightUnit = "";
        boolean dataToCopy = false;

        /**
         * Returns true when the database opened with the application context alone, the same one
         * Databasecopy copies from, holds at least one weight, bp, thermometer, glucose or
         * activity row. It runs on the UI thread from onPreExecute.
         */
        boolean isGuestDataPresent(){

            DataBase database = new DataBase(getApplicationContext());
            ArrayList<Lifetrack_infobean> array_weight = database.getAllWeightDetails();
            ArrayList<Lifetrack_infobean> array_bp = database.getbpDetails();
            ArrayList<Lifetrack_infobean> array_thermo = database.getAllThermometerDetails();
            ArrayList<Lifetrack_infobean> array_glucose = database.getAllGlucoseDetails();
            ArrayList<Lifetrack_infobean> array_activity = database.getAllActivityDetails();

            if(array_weight.size() != 0 ||
                    array_bp.size() != 0 ||
                    array_thermo.size() != 0 ||
                    array_glucose.size() != 0 ||
                    array_activity.size() != 0)
            {
                return true;
            }
            return false;

        }
        @Override
        protected void onPreExecute() {

            // EditText contents are read here, on the UI thread, because doInBackground must not
            // touch views.
            final Resources res = getResources();
            user_email = emailid.getText().toString();
            user_password = password.getText().toString();

            // check_metric is set true, so doInBackground takes the cm and Celsius branch.
            check_metric = true;
            check_US = false;

            // The dialog is indeterminate and not cancelable, so it stays up until onPostExecute
            // dismisses it.
            progressDialog = ProgressDialog.show(CreateAccountScreenTwo.this, res.getString(R.string.dialog_progress_wait), res.getString(R.string.dialog_progress_login), true);

            // Decided before the request, so onPostExecute knows which record dialog to build.
            dataToCopy = isGuestDataPresent();
        }
        @Override
        protected String doInBackground(String... params) {

            // Copies into the activity's fields, which the registration listener reads after the
            // reply arrives.
            fname = first_name;
            lname = last_name;
            email1 = user_email;
            password1 = user_password;
            timezoneID = TimeZone.getDefault().getID();
            JSONObject json = null;

            // Anything other than female is sent as male
            String gender = "FEMALE";
            if (!user_gender.equalsIgnoreCase("FEMALE")) {
                gender = "MALE";
            }

            if(check_metric){

                // final_height must be a whole-number string such as "170"; parseInt throws on
                // "170.5" or on empty text.
                userHeight = Integer.parseInt(final_height);
                userHeightUnit = "cm";

                // The temperature unit preferences follow the height unit: c with cm here, f with
                // in below.
                ADSharedPreferences.putString(ADSharedPreferences.DEFAULT_TEMPERATURE_UNIT,"c");
                ADSharedPreferences.putString("thermometer_unit","c");

                json = getConvertedinJson(fname, lname, userHeight, email1, password1, final_dob_long, gender
                        ,timezoneID, "cm");
            }
            else if(check_US){

                userHeight = Integer.parseInt(final_height);
                userHeightUnit = "in";

                ADSharedPreferences.putString(ADSharedPreferences.DEFAULT_TEMPERATURE_UNIT,"f");
                ADSharedPreferences.putString("thermometer_unit","f");

                json = getConvertedinJson(fname, lname, userHeight, email1, password1, final_dob_long, gender
                        ,timezoneID, "in");
            }

            // Saved whichever branch ran, so the registration listener can read the same value
            // back.
            ADSharedPreferences.putString("timezone", timezoneID);

            // A reply that does not parse as JSON, or that lacks statusCode or statusMessage,
            // lands in the catch. The method then returns "null", which onPostExecute turns into
            // the generic failure dialog.
            String json_str = connection.getJSONFromUrl(AndMedicalConstant.CREATE_PROFILE_URL, json);
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(json_str);
                response_code = jObj.getString("statusCode");
                statusMessage = jObj.getString("statusMessage");
            } catch (Exception e) {
                e.printStackTrace();
                return "null";
            }

            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The wait dialog is dismissed before any result dialog is built.
            progressDialog.dismiss();
            if(result.equals("success"))
            {
                // Uses contains rather than equals, so any code string containing 201 counts as
                // created.
                if (response_code != null && response_code.contains("201") )
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountScreenTwo.this);
                    String dialogMessage = "";
                    String dialogButton = "";

                    // With guest records, OK copies and Cancel registers without copying. Without
                    // them, only one OK button is set, in the negative slot, and it just
                    // registers.
                    if(dataToCopy){

                        dialogMessage = getString(R.string.dialog_copyrecord);
                        dialogButton = getString(R.string.cancel);
                    }
                    else{

                        dialogMessage = getString(R.string.dialog_copyRecordEmpty);
                        dialogButton = getString(R.string.ok);
                    }

                    builder.setMessage(dialogMessage);
                    builder.setTitle(R.string.dialog_recordtitle);

                    // Registers the account on this phone, whether or not the guest's records are copied
                    final DialogInterface.OnClickListener register =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // The record dialog is closed first so the next dialog does
                                    // not stack on top of it.
                                    dialog.dismiss();
                                    RegistrationInfoBean user = new RegistrationInfoBean();
                                    user.setUserName(fname);
                                    user.setUserLastname(lname);
                                    user.setUserEmail(email1);
                                    user.setUserPassword(password1);
                                    user.setUserSex(user_gender);
                                    user.setUserDateBirth(finalDate);
                                    // These values come from doInBackground: userHeight is the
                                    // parsed int and userHeightUnit is cm or in.
                                    user.setUserHeight(String.valueOf(userHeight));
                                    user.setUserHeightUnit(userHeightUnit);
                                    // The time zone is stored again and then read back from the
                                    // same preference, so the bean gets timezoneID.
                                    ADSharedPreferences.putString("timezone",timezoneID);
                                    user.setUserTimeZone(ADSharedPreferences.getString("timezone", ""));

                                    data.registerEntry(user);

                                    data.getUserDetailAccount(email1);

                                    // When this email has no group yet, the name is grp prefixed
                                    // to the typed email text. Either way the name is saved as
                                    // groupName before GroupEntry adds the user to it.
                                    DataBase database = new DataBase(context, "Allaccount.db");
                                    String groupName = database
                                            .getGroupbyuser(emailid
                                                    .getText().toString());
                                    if (groupName.equalsIgnoreCase("")) {
                                        groupName = "grp"
                                                + emailid.getText()
                                                .toString();
                                        SharedPreferences.Editor edit = getSharedPreferences(
                                                "ANDMEDICAL",
                                                Context.MODE_PRIVATE)
                                                .edit();
                                        edit.putString(
                                                "groupName",
                                                "grp"
                                                        + emailid
                                                        .getText()
                                                        .toString());
                                        edit.commit();
                                    } else {
                                        SharedPreferences.Editor edit = getSharedPreferences(
                                                "ANDMEDICAL",
                                                Context.MODE_PRIVATE)
                                                .edit();
                                        edit.putString("groupName",
                                                groupName);
                                        edit.commit();

                                    }

                                    // GroupEntry receives the same profile values plus the group
                                    // name and the birth date as a long.
                                    database.GroupEntry(groupName, fname, lname,
                                            email1, password1, userHeight,
                                            userHeightUnit,
                                            user_gender,
                                            final_dob_long,timezoneID);


                                    // This is the logout dialog for the Cancel or no-copy path;
                                    // its OK clears the task, opens LoginActivity and finishes
                                    // this screen.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    Dialog dialog1 = new Dialog(context);
                                    dialog1.getWindow();
                                    dialog1.requestWindowFeature(1);
                                    Resources res = getResources();
                                    builder.setMessage(res.getString(R.string.account_registration)+"\n"+res.getString(R.string.account_logout))
                                            .setCancelable(false)
                                            .setPositiveButton(R.string.ok,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(
                                                                final DialogInterface dialog,
                                                                final int id) {
                                                            dialog.cancel();
                                                            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            getApplicationContext().startActivity(intent);
                                                            finish();
                                                        }
                                                    });

                                    AlertDialog alert = builder.create();
                                    // After a copy, the copy shows this message itself when it ends
                                    if (id == DialogInterface.BUTTON_NEGATIVE) alert.show();
                                }
                            };
                    // The positive button exists only when there are guest records. It first calls
                    // register with the positive id, so the logout dialog is left to Databasecopy.
                    // It then reopens data on first_name and starts the copy.
                    if(dataToCopy){

                        builder.setPositiveButton(R.string.ok,new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(dataToCopy){
                                    register.onClick(dialog, which);
                                    data = new DataBase(CreateAccountScreenTwo.this, first_name);
                                    new Databasecopy().execute();
                                }

                            }
                        });
                    }
                    // The negative button always registers; its label is Cancel or OK, as chosen
                    // above.
                    builder.setNegativeButton(dialogButton, register);
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                else if (response_code != null && response_code.contains("400"))
                {
                    // A 400 shows the server's statusMessage, and dismissing it leaves the form
                    // open for another try.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    Dialog dialog1 = new Dialog(context);
                    dialog1.getWindow();
                    dialog1.requestWindowFeature(1);
                    builder.setMessage(statusMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog,
                                                            final int id) {
                                            dialog.cancel();
                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }

                else
                {
                    // Any other code also shows statusMessage with a single OK.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context);
                    Dialog dialog1 = new Dialog(context);
                    dialog1.getWindow();
                    dialog1.requestWindowFeature(1);
                    builder.setMessage(statusMessage)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                final DialogInterface dialog,
                                                final int id) {
                                            dialog.cancel();

                                        }
                                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                }
            }
            else
            {
                // Reached when doInBackground returned "null", meaning no usable reply, so a fixed
                // failure message from resources is shown.
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountScreenTwo.this);
                Dialog dialog1 = new Dialog(CreateAccountScreenTwo.this);
                dialog1.getWindow();
                dialog1.requestWindowFeature(1);
                builder.setMessage(R.string.dialog_message_fail_to_create_account)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        dialog.cancel();

                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }

    }

    /**
     * Builds the create-profile request body. Each name is encoded to UTF-8 bytes and those bytes
     * are decoded as ISO-8859-1, one char per byte, so ASCII names come out unchanged. A name
     * whose conversion throws is sent as an empty string. The password is re-read the same way
     * with String constructors. A JSONException is printed and the partly filled object is
     * returned.
     */
    private JSONObject getConvertedinJson(String firstname, String lastname, int DefaultHeightCM1, String emailaddress1, String password1, long dob, CharSequence sex, String timezone, String HeightUnit) {

        JSONObject JSON = new JSONObject();
        try {
            Charset charSet = Charset.forName("UTF-8");
            CharsetEncoder encoder = charSet.newEncoder();
            Charset charset1 = Charset.forName("ISO-8859-1");
            CharsetDecoder decoder = charset1.newDecoder();
            String temp_firstName = "";
            String temp_lastName = "";
            try
            {
                CharBuffer cbuf1 = CharBuffer.wrap(firstname);
                ByteBuffer bbuf = encoder.encode(cbuf1);
                CharBuffer cbuf = decoder.decode(bbuf);
                temp_firstName = cbuf.toString();
            }
            catch (MalformedInputException ex) {
                ex.printStackTrace();
            } catch (UnmappableCharacterException ex) {
                ex.printStackTrace();
            }
            catch (CharacterCodingException ex) {
                ex.printStackTrace();
            }


            JSON.put("firstName", temp_firstName);

            Charset charSet1 = Charset.forName("UTF-8");
            CharsetEncoder encoder1 = charSet1.newEncoder();
            Charset charset2 = Charset.forName("ISO-8859-1");
            CharsetDecoder decoder1 = charset2.newDecoder();
            try
            {
                CharBuffer cbuf1 = CharBuffer.wrap(lastname);
                ByteBuffer bbuf = encoder1.encode(cbuf1);
                CharBuffer cbuf = decoder1.decode(bbuf);
                temp_lastName = cbuf.toString();
            }
            catch (MalformedInputException ex) {
                ex.printStackTrace();
            } catch (UnmappableCharacterException ex) {
                ex.printStackTrace();
            }
            catch (CharacterCodingException ex) {
                ex.printStackTrace();
            }
            JSON.put("lastName", temp_lastName);
            // Height is sent as an int with its unit string, and gender as the MALE or FEMALE text
            // chosen in doInBackground.
            JSON.put("defaultHeight", DefaultHeightCM1);
            JSON.put("heightUnit", HeightUnit);
            JSON.put("emailAddress", emailaddress1);
            JSON.put("password", new String(password1.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
            JSON.put("dateOfBirth", dob);
            JSON.put("gender", sex);
            JSON.put("timezone", timezone);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return JSON;

    }

    public boolean isEmailValid1(String email) {
        boolean isValid = false;

        String expression = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}"
                + "(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    public static boolean isEmailValid(String email)
    {

        Pattern	emailPattern = Pattern.compile("^(?=.*[A-Z])(?=.*[0-9]).{7,}$");
        Matcher emailMatcher = emailPattern.matcher(email);
        return	emailMatcher.matches();
    }


    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED; a missing
     * service or a null array gives false.
     */
    public boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows msg1 in a cancelable info dialog with a single OK button; the later setIcon(null)
     * overrides the app icon, so no icon is shown.
     */
    private void inFo(String msg1) {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setMessage(msg1).setCancelable(true);
        build.setTitle(getString(R.string.dialog_info));
        build.setIcon(R.drawable.app_icon);
        build.setCancelable(true);
        build.setIcon(null);
        build.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });
        AlertDialog alert = build.create();
        alert.show();
    }
    /**
     * Compiles value and requires it to match the password field's whole text. The patterns passed
     * in start with ^.* and use lookaheads, so they test for a digit or capital anywhere:
     * "^.*(?=.*[A-Z]).*$" matches "abC1" but not "abc1".
     */
    public boolean regExpression(String value) {
        boolean matchFlag = false;
        Pattern password = Pattern.compile(value);
        Matcher matcherpassword = password.matcher(this.password.getText().toString());
        matchFlag = matcherpassword.matches();
        return matchFlag;
    }
    @Override
    public void onBackPressed() {

        if(myLayout.getVisibility()==View.VISIBLE){
            myLayout.setVisibility(View.GONE);
           
           if(height.equalsIgnoreCase("")){
        	   
        	   spinnerheight.setText(R.string.height_prompt);
           }
           if(weight.equalsIgnoreCase("")){
        	   
        	   spinnerweight.setText(R.string.weight_prompt);
           }
        }

        else{
        	
        	// With myLayout already hidden, Back simply closes this screen.
        	finish();
        }
    }
    /**
     * Moves guest readings into the new user's database behind a horizontal progress dialog. Each
     * category is read from fromCopy into a list, deleted from fromCopy, flagged isSynced "no" and
     * written to userdata, so the rows sit only in memory between the delete and the write.
     * Progress is reported at the half and the end of each non-empty category, as a share of the
     * total row count.
     */
    private class Databasecopy extends AsyncTask<Void, Integer, Void> {

        private ProgressDialog progressDialog;
        private DataBase userdata,fromCopy;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CreateAccountScreenTwo.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("Copying Records");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("0 % Complete");
            progressDialog.show();
            // userdata is the per-user database named by first_name, like data; fromCopy is the
            // context-only database that isGuestDataPresent checked.
            userdata = new DataBase(CreateAccountScreenTwo.this, first_name);
            fromCopy = new DataBase(getApplicationContext());


        }
        @Override
        protected Void doInBackground(Void... params) {

            publishProgress(2);

            ArrayList<Lifetrack_infobean> array_weight = fromCopy.getAllWeightDetails();
            ArrayList<Lifetrack_infobean> array_bp = fromCopy.getbpDetails();
            ArrayList<Lifetrack_infobean> array_thermo = fromCopy.getAllThermometerDetails();
            ArrayList<Lifetrack_infobean> array_glucose = fromCopy.getAllGlucoseDetails();
            ArrayList<Lifetrack_infobean> array_activity = fromCopy.getAllActivityDetails();

            // The total is a float so the ratios below are not integer divisions, although the
            // halves still use int division. Example with 5 weight and 3 bp rows: total 8.0,
            // weight half (5/2=2)/8*100 = 25, weight end 5/8*100 = 62 after the cast, bp half
            // (5+1)/8*100 = 75, bp end 100.
            float totalListSize = array_weight.size() + array_bp.size() + array_thermo.size() + array_glucose.size() + array_activity.size();
            fromCopy.deleteAllWeightReading();

            if (array_weight.size() > 0)
            {
                publishProgress((int) (((float) (array_weight.size()/2) / (float) totalListSize) * 100));
                for(Lifetrack_infobean bean: array_weight){

                    bean.setIsSynced("no");
                }
                // For weight in local database
                userdata.weighttrackentry(array_weight);
                // Weight rows are written twice, through weighttrackentry and
                // weightTrackEntryUnsynced. bp and activity are also written twice; thermometer
                // and glucose are written once.
                userdata.weightTrackEntryUnsynced(array_weight);

                publishProgress((int) (((float) (array_weight.size()) / (float) totalListSize) * 100));
            }

            // Each later category follows the weight pattern: delete from fromCopy, flag each row,
            // write, and report its half and end marks offset by the categories before it.
            fromCopy.deleteAllBpReading();

            if (array_bp.size() > 0)
            {
                publishProgress((int) (((float) (array_weight.size() + (array_bp.size()/2) ) / (float) totalListSize) * 100));

                for(Lifetrack_infobean bean: array_bp){

                    bean.setIsSynced("no");
                }

                // For bp in local database
                userdata.bpEntry(array_bp);
                userdata.bpEntry_unsync(array_bp);

                publishProgress((int) (((float) (array_weight.size() + array_bp.size()) / (float) totalListSize) * 100));
            }

            fromCopy.deleteAllThermometerReading();

            if (array_thermo.size() > 0)
            {
                publishProgress((int) (((float) (array_weight.size() + array_bp.size() + (array_thermo.size()/2)) / (float) totalListSize) * 100));
                for(Lifetrack_infobean bean: array_thermo){

                    bean.setIsSynced("no");
                }

                userdata.entryThermometerInfo(array_thermo);
                publishProgress((int) (((float) (array_weight.size() + array_bp.size() + array_thermo.size()) / (float) totalListSize) * 100));
            }

            fromCopy.deleteAllGlucoseReading();

            if (array_glucose.size() > 0)
            {
                publishProgress((int) (((float) (array_weight.size() + array_bp.size() + array_thermo.size() + (array_glucose.size()/2)) / (float) totalListSize) * 100));
                for(Lifetrack_infobean bean: array_glucose){

                    bean.setIsSynced("no");
                }

                userdata.entryGlucoseInfo(array_glucose);
                publishProgress((int) (((float) (array_weight.size() + array_bp.size() + array_thermo.size() + array_glucose.size()) / (float) totalListSize) * 100));
            }

            fromCopy.deleteAllActvityReading();

            if (array_activity.size() > 0) {
                publishProgress((int) (((float) (array_weight.size() + array_bp.size() + array_thermo.size() + array_glucose.size() + (array_activity.size()/2)) / (float) totalListSize) * 100));
                for(Lifetrack_infobean bean: array_activity){

                    bean.setIsSynced("no");
                }
                // Activity reports 100 before its writes, unlike the other categories, which
                // report after theirs.
                publishProgress(100);
                userdata.lifetrackentry(array_activity);
                userdata.lifetrackentryUnsynced(array_activity);
            }

            // Nothing is returned; completion is signalled through onPostExecute.
            return null;
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // The bar and the text show the same integer, so 62 shows "62% Complete".
            progressDialog.setProgress(progress[0]);
            progressDialog.setMessage(progress[0].toString() + "% Complete");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // After the copy, shows the logout dialog that register skipped for the positive
            // button; OK opens LoginActivity in a cleared task and finishes this screen.
            progressDialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            Dialog dialog1 = new Dialog(context);
            dialog1.getWindow();
            dialog1.requestWindowFeature(1);
            Resources res = getResources();
            builder.setMessage(res.getString(R.string.account_registration)+"\n"+res.getString(R.string.account_logout))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    dialog.cancel();
                                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    getApplicationContext().startActivity(intent);
                                    finish();
                                }
                            });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }

    @Override
    public SlideMenu getSlideMenu() {
        return slidemenu;
    }
}
