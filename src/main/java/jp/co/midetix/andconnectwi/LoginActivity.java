/*
 * Runs the sign-in screen, choosing its layout by device language: when the language is not
 * Japanese, onCreate hands off to createStandAlone, which offers only guest entry and the terms
 * screen. In Japanese mode it builds the full form, pre-fills remembered credentials and shows a
 * notice dialog with a download link, then wires the guest, forgot-password, sign-in and
 * create-account actions. Sign-in validates input, writes group-based menu flags into the
 * "ANDMEDICAL" preferences, then runs callweb_login when a network is connected or getLoginDetails
 * against the local database when not. A successful server login stores the profile in
 * preferences, updates or inserts the local registration record and opens the dashboard or the
 * device setup screen, chosen by isANDdevices. Both background tasks share progressDialog,
 * response_code, statusMessage and connection as activity fields, and their results reach the UI
 * only through onPostExecute.
 */
package jp.co.midetix.andconnectwi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.GroupInfoBean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.utilities.Debug;

import org.json.JSONObject;

public class LoginActivity extends Activity implements OnClickListener {
    private EditText etLogin;
    private EditText etPassword;
    /**
     * Alias of the activity itself, used to build dialogs from inside nested anonymous listeners
     * where "this" would mean the listener.
     */
    final Context context = this;
    private Button signbtn;
    private LinearLayout signInField;
    private TextView continue_guest;
    private TextView forgot_password;
    private TextView terms;
    private Button enterasguestbtn;
    /**
     * One connection helper shared by both background tasks for their HTTP GET requests.
     */
    ConnectionManager connection = new ConnectionManager();
    /**
     * Shared by both tasks: each onPreExecute assigns a new progress dialog and the matching
     * onPostExecute dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Profile values filled on the background thread by callweb_login.doInBackground and read back
     * on the UI thread in its onPostExecute.
     */
    String email_id, auth_token, last_name, login_username, rememberChecked,
            height_unit, user_sex, user_dob, user_height, get_password;
    String groupName = "";
    SharedPreferences prefs1;
    /**
     * Per-user local database; set in onCreate, replaced by the guest button in stand-alone mode
     * and again after a successful online login.
     */
    DataBase data;
    /**
     * Account database ("Allaccount.db") used to look up which group an email belongs to and which
     * users share that group.
     */
    DataBase databaseGroup;
    private ImageView andLogo;

    private String statusMessage;
    /**
     * Starts empty, so a login that never reaches a 200 response writes an empty "userId" in
     * onPostExecute.
     */
    private String userID ="";
    private String loginusername;
    private String loginpassword;

    /**
     * Status code from the last server reply, kept as a string; callweb_ForgotPassword resets it
     * to null before each request.
     */
    private String response_code;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reapplies the remembered password every time the screen returns, so a remember-me change
     * made elsewhere takes effect; the default "yes" means a missing key counts as remember.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ANDMedicalUtilities.isLanguageJa() == false)
            return;

        prefs1 = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
        // etPassword is assigned only by the full Japanese layout in onCreate; the stand-alone
        // layout leaves it null.
        if (etPassword != null) {
            if (prefs1.getString("rememberme", "yes").equalsIgnoreCase("no")) {
                etPassword.setText("");
            } else {
                etPassword.setText(prefs1.getString("password", ""));
            }
        }

    }

    /**
     * Requests permissions first, then builds either the stand-alone guest layout or the full
     * sign-in form, wiring every button listener before checking whether a view intent should jump
     * straight to the dashboard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For API 31 and above check and request Bluetooth Permission dynamically
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // Check if permissions are granted
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // If you do not have permission to request it
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }
        } else {
            // On API 31 and above, the three Bluetooth permissions are requested together only
            // when BLUETOOTH_CONNECT is not yet granted; below that, only storage write access is
            // requested.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                // If you do not have permission to request it
                requestPermissions(new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}, 0);
            }
        }
        // Non-Japanese devices get the stand-alone layout and return here, so none of the fields
        // and listeners set below exist in that mode.
        if (ANDMedicalUtilities.isLanguageJa() == false) {
            createStandAlone(savedInstanceState);
            return;
        }
        // Window features must be requested before setContentView adds content, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_login_blue_background);

        etLogin = (EditText) findViewById(R.id.et_login);
        etPassword = (EditText) findViewById(R.id.et_password);
        prefs1 = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
        andLogo = (ImageView) findViewById(R.id.andLogo);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        signbtn = (Button) findViewById(R.id.signbtn);
        continue_guest = (TextView) findViewById(R.id.continue_guest);
        terms = (TextView) findViewById(R.id.terms);
        enterasguestbtn = (Button)findViewById(R.id.enter_as_guestbtn);

        // Local variable read from ADSharedPreferences, used below to pick which per-user database
        // file to open.
        String login_username = ADSharedPreferences.getString("login_username", "");
        rememberChecked = prefs1.getString("rememberme", "yes");

        // Pre-fills the email field with the username saved on the last sign-in attempt.
        etLogin.setText(prefs1.getString("username", ""));
        etLogin.setOnClickListener(this);
        etPassword.setOnClickListener(this);

        signInField = (LinearLayout) findViewById(R.id.outerlogin);
        if (ANDMedicalUtilities.isLanguageJa() == false) {
            signInField.setVisibility(View.INVISIBLE);
            forgot_password.setVisibility(View.INVISIBLE);
            signbtn.setVisibility(View.INVISIBLE);
            enterasguestbtn.setVisibility(View.INVISIBLE);
            continue_guest.setText(R.string.text_login_continue);
        }

        if (ANDMedicalUtilities.isLanguageJa() == false)
            data = new DataBase(context);
        else
            data = new DataBase(context, login_username);

        // Group data comes from the shared account database, independent of which user is signed
        // in.
        databaseGroup = new DataBase(context, "Allaccount.db");

        // "rememberme" defaults to "yes", so the saved password is restored unless the user
        // explicitly stored "no".
        if (rememberChecked.equalsIgnoreCase("no")) {
            etPassword.setText("");
        } else {
            etPassword.setText(prefs1.getString("password", ""));
        }

        // Japanese mode only: the logo becomes a link to the download page and a notice dialog is
        // shown on every creation of this screen.
        if (ANDMedicalUtilities.isLanguageJa()) {
            andLogo.setImageResource(R.drawable.and_signin_blue_ad_end);
            andLogo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDownloadLink();
                }
            });

            // Notice dialog: the positive button only closes it, the negative button opens the
            // same download link as the logo.
            new AlertDialog.Builder(this)
                    .setTitle("ご案内")
                    .setMessage("本アプリはサービスを終了致しました。\n移行後のアプリは以下よりダウンロード可能です。")
                    .setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("ダウンロード", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openDownloadLink();
                        }
                    })
                    .show();
        }

        // Opens a custom dialog that asks for an email address and, after validation, sends a
        // password reset request.
        forgot_password.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCanceledOnTouchOutside(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.and_forgot_password);
                // This later call overrides the false set above, so touching outside the dialog
                // does cancel it.
                dialog.setCanceledOnTouchOutside(true);

                // Despite the names, this field and get_password hold the email address the reset
                // is sent to.
                final EditText passwordText = (EditText) dialog.findViewById(R.id.durationText);

                LinearLayout save = (LinearLayout) dialog.findViewById(R.id.save);

                save.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
                        get_password = passwordText.getText().toString();
                        // Empty or badly formatted input shows an alert whose OK button reshows
                        // the reset dialog; the dialog itself is dismissed at the end of this
                        // handler, so the user lands back in it with the input intact.
                        if (get_password.length() <= 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            Dialog dialog2 = new Dialog(context);
                            dialog2.getWindow();
                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            builder.setMessage(R.string.dialog_enter_email_id)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int id) {
                                                    // reopen the forgot password dialog
                                                    dialog.show();
                                                }
                                            });
                            AlertDialog alertx = builder.create();
                            alertx.show();

                        } else if (!isEmailValid(get_password)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            Dialog dialog2 = new Dialog(context);
                            dialog2.getWindow();
                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            builder.setMessage(R.string.dialog_enter_email_valid)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialogInterface, int id) {
                                                    // reopen the forgot password dialog
                                                    dialog.show();
                                                }
                                            });
                            AlertDialog alertx = builder.create();
                            alertx.show();
                        } else {
                            boolean isConnectionAvailable = isConnectingToInternet(context);
                            if (isConnectionAvailable) {
                                // The task reads the email from its constructor argument; the
                                // string passed to execute is ignored by doInBackground.
                                new callweb_ForgotPassword(get_password).execute("");
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        LoginActivity.this);
                                Dialog dialog = new Dialog(LoginActivity.this);
                                dialog.getWindow();
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                builder.setMessage(R.string.dialog_no_internet_connect)
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();

                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                        // Runs on every branch, so the reset dialog closes whether the request was
                        // sent, rejected by validation or blocked by no connection.
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });


        // Guest entry clears any signed-in identity and stores a guest name and placeholder email
        // before moving on.
        continue_guest.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //reset SP
                ADSharedPreferences.putString("userId", "");
                ADSharedPreferences.putString("auth_token", "");
                ADSharedPreferences.putString("login_username",getString(R.string.text_guest));
                ADSharedPreferences.putString("login_email","guest@gmail.com");

                // create app global here
                MeasuDataManager mMeasuDataManager = new MeasuDataManager(getApplicationContext());
                ((AndMedical_App_Global) getApplication()).setMeasuDataManager(mMeasuDataManager);

                Intent dashboard;
                // A bonded device with a recognised name skips device setup and goes straight to
                // the dashboard.
                if (isANDdevices()) {
                    dashboard = new Intent(getApplicationContext(), DashboardActivity.class);
                } else {
                    dashboard = new Intent(getApplicationContext(), DeviceSetUpActivityListDesign.class);
                }
                startActivity(dashboard);
            }
        });
        terms.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), DisclaimerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);

            }
        });
        // Sign-in handler: saves the typed credentials, validates them in order (email empty,
        // email format, password empty), then signs in online or offline.
        signbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                loginusername = etLogin.getText().toString();
                loginpassword = etPassword.getText().toString();
                View focus_view = getCurrentFocus();
                if (focus_view != null) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focus_view.getWindowToken(), 0);
                }
                // Saved before validation, so even rejected input is what the email and password
                // fields show on the next visit.
                SharedPreferences.Editor editor = prefs1.edit();
                editor.putString("username", loginusername);
                editor.putString("password", loginpassword);
                editor.commit();

                if (etLogin.getText().toString().length() <= 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    Dialog dialog = new Dialog(context);
                    dialog.getWindow();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builder.setMessage(R.string.dialog_enter_email_address)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert1 = builder.create();
                    alert1.show();
                } else if (!isEmailValid(etLogin.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    Dialog dialog = new Dialog(context);
                    dialog.getWindow();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builder.setMessage(R.string.dialog_enter_email_valid)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                    AlertDialog alert1 = builder.create();
                    alert1.show();

                } else if (etPassword.getText().toString().equalsIgnoreCase("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    Dialog dialog = new Dialog(context);
                    dialog.getWindow();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builder.setMessage(R.string.dialog_enter_password)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });
                    AlertDialog alert1 = builder.create();
                    alert1.show();
                } else {

                    // Looks up the group for the typed email and the users in that group to decide
                    // which user-management menus to show.
                    groupName = databaseGroup.getGroupbyuser(etLogin.getText().toString());
                    prefs1 = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
                    ArrayList<GroupInfoBean> user_list = databaseGroup.getUserbyGroup(groupName);
                    SharedPreferences.Editor editUserCount = prefs1.edit();
                    SharedPreferences.Editor editManageUser = prefs1.edit();

                    // Worked example: one user in the group gives addnewuservisiblity yes and
                    // manageuservisibility no; three users give addnewuservisiblity no and
                    // manageuservisibility yes. An empty or null list leaves both keys unchanged.
                    if (user_list != null && user_list.size() != 0) {

                        if (editUserCount != null) {
                            if (user_list.size() < 3) {
                                editUserCount.putString("addnewuservisiblity",
                                        getString(R.string.text_yes));

                            } else {
                                editUserCount.putString("addnewuservisiblity",
                                        getString(R.string.text_no));
                            }
                            editUserCount.commit();
                        }
                        if (editManageUser != null) {
                            if (user_list.size() > 1) {
                                editManageUser.putString("manageuservisibility",
                                        getString(R.string.text_yes));

                            } else {
                                editManageUser.putString("manageuservisibility",
                                        getString(R.string.text_no));
                            }
                            editManageUser.commit();
                        }
                    }
                    if (groupName.equalsIgnoreCase("")) {
                        prefs1 = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor3 = prefs1.edit();
                        editor3.putString("groupName",
                                "grp" + etLogin.getText().toString());
                        editor3.putString("manageuservisibility", getString(R.string.text_no));
                        editor3.commit();
                    } else {
                        prefs1 = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor3 = prefs1.edit();
                        editor3.putString("groupName", groupName);
                        editor3.commit();
                    }

                    // Online sign-in verifies with the server; offline sign-in only compares
                    // against credentials already stored in the local database.
                    boolean isConnectionAvailable = isConnectingToInternet(context);
                    if (isConnectionAvailable) {
                        Log.d("Sim", "calling the callweb_login");
                        new callweb_login().execute("");
                    } else {
                        getLoginDetails();
                    }
                }
            }
        });


        // Despite its name, this button opens the first account-creation screen.
        enterasguestbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent secondScreen = new Intent(view.getContext(), CreateAccountScreenone.class);
                startActivity(secondScreen);

            }
        });

        // When opened by a view intent with remember-me on, and the previous screen was not this
        // one, the last signed-in user is restored and the dashboard opens on top; this activity
        // is not finished here.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && isRememberMePassword() && !"LoginActivity".equals(AndMedical_App_Global.getApp().getLatestActivityName())) {
            //Show dashboard directly
            restoreUserInformation();
            startActivity(new Intent(getApplicationContext(), DashboardActivity.class));
        }

    }

    /**
     * Opens the app store details page for the package id below through any handler for
     * ACTION_VIEW.
     */
    private void openDownloadLink() {
        String id = "jp.co.midetix.andconnecthealth";
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + id);
        Intent linkIntent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(linkIntent);
    }

    /**
     * Reads remember-me from ADSharedPreferences rather than prefs1; the empty-string default
     * makes a missing key count as false.
     */
    private boolean isRememberMePassword() {
        String isRememberMe = ADSharedPreferences.getString("rememberme","");
        if(isRememberMe!=null) {
            return isRememberMe.equalsIgnoreCase("yes");
        }
        return false; //Default Value
    }

    /**
     * Copies the latest_login_* values written by a successful online login into the
     * active-session keys, falling back to guest values when none were stored.
     */
    private void restoreUserInformation() {
        String user_id = ADSharedPreferences.getString("latest_login_user_id", "GUEST");
        String user_name = ADSharedPreferences.getString("latest_login_user_name", "Guest");
        String auth_token = ADSharedPreferences.getString("latest_login_auth_token", "");
        String user_email = ADSharedPreferences.getString("latest_login_email", "guest@gmail.com");

        ADSharedPreferences.putString("userId", user_id);
        ADSharedPreferences.putString("login_username", user_name);
        ADSharedPreferences.putString("auth_token", auth_token);
        ADSharedPreferences.putString("login_email", user_email);

        // Uses the measurement manager the application already holds; unlike the guest and login
        // paths, this method does not create one.
        AndMedical_App_Global mAndMedical_App_Global = (AndMedical_App_Global) getApplication();
        MeasuDataManager mMeasuDataManager = mAndMedical_App_Global.getMeasuDataManager();
        mMeasuDataManager.initDatabase();
    }

    /**
     * Guest-only layout for non-Japanese devices: its continue area enters as guest and its terms
     * link opens the disclaimer.
     */
    private void createStandAlone(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_login_stand_alone);

        ViewGroup layout = (ViewGroup) findViewById(R.id.continue_layout);
        TextView terms = (TextView) findViewById(R.id.terms);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the default database and resets the session to guest; unlike the Japanese
                // guest button, no new measurement manager is stored in the application here.
                data = new DataBase(context);
                ADSharedPreferences.putString("userId", "");
                ADSharedPreferences.putString("auth_token", "");
                ADSharedPreferences.putString("login_username", getString(R.string.text_guest));
                ADSharedPreferences.putString("login_email","guest@gmail.com");
                Intent intentx;
                if (isANDdevices()) {
                    intentx = new Intent(getApplicationContext(), DashboardActivity.class);
                } else {
                    intentx = new Intent(getApplicationContext(), DeviceSetUpActivityListDesign.class);
                }
                startActivity(intentx);
            }
        });
        terms.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), DisclaimerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up,
                        R.anim.slide_out_down);
            }
        });

    }

    /**
     * Required by OnClickListener; the email and password fields are registered with it, but taps
     * on them do nothing.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Shows a titled alert with the given message and an OK button that only closes it.
     */
    void alert(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.alert_title));
        dialog.setMessage(message);
        dialog.setButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
        dialog.show();
    }

    /**
     * Runs the task on the shared thread pool instead of the default serial executor, so it does
     * not wait for other queued tasks; no parameters are passed.
     */
    private void StartAsyncTaskInParallel(AsyncTask<String, String, String> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Offline sign-in: scans every stored entry for one whose column 3 equals the typed email and
     * column 4 the typed password.
     */
    private void getLoginDetails() {
        Cursor c = data.getAllEntries();
        boolean matched = false;
        // An empty cursor fails moveToFirst, so no row matches and the no-connection alert below
        // is shown.
        if (c.moveToFirst()) {
            do {
                if (c.getString(3).equals(etLogin.getText().toString()) && c.getString(4).equals(etPassword.getText().toString())) {
                    SharedPreferences.Editor guestSp = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE).edit();
                    // On a match, the name in column 1 becomes the signed-in name; offline sign-in
                    // always opens device setup, never the dashboard.
                    guestSp.putString("login_username", c.getString(1));
                    guestSp.putString("login_email", etLogin.getText().toString());
                    guestSp.commit();
                    Intent devicePageIntent = new Intent(LoginActivity.this, DeviceSetUpActivityListDesign.class);
                    startActivity(devicePageIntent);
                    matched = true;
                    break;
                }
            } while (c.moveToNext());
        }
        // Closed on both the match and no-match paths, after the loop ends or breaks.
        c.close();
        // A failed offline match reports the lack of a connection, since the server could not be
        // asked.
        if (!matched) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            Dialog dialog = new Dialog(context);
            dialog.getWindow();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder1.setMessage(R.string.dialog_no_internet_connect)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog2, int id) {
                                    dialog2.cancel();
                                }
                            });
            AlertDialog alert1 = builder1.create();
            alert1.show();
        }
    }

    public boolean isEmailValid(String email) {
        boolean isValid = false;

        String expression = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}("
                + "\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Returns true as soon as any network reports CONNECTED; a missing connectivity service or
     * network list counts as offline.
     */
    public boolean isConnectingToInternet(Context context) {
        final ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            final NetworkInfo[] infos = connectivity.getAllNetworkInfo();
            if (infos != null) {
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Decides whether the dashboard can open directly: true on the first bonded device whose name
     * starts with one of the listed prefixes, passes is1101BleDevice or contains "UC-421".
     */
    private boolean isANDdevices() {
        boolean isANDdevices = false;
        BluetoothManager btm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (btm == null) {
            return isANDdevices;
        }
        // Without BLUETOOTH_CONNECT on API 31 and above, reading bonded device names is not
        // allowed, so the answer is false without asking the adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return isANDdevices;
        }

        try {
            BluetoothAdapter btAdapter = btm.getAdapter();
            if (btAdapter == null) {
                // Device does not support Bluetooth
                return isANDdevices;
            }

            Set<BluetoothDevice> bondedDevices = btAdapter
                    .getBondedDevices();
            if (bondedDevices == null) {
                return isANDdevices;
            }
            for (BluetoothDevice d : bondedDevices) {
                String dName = d.getName();
                if (dName != null
                        && (dName.startsWith("A&D")
                        || dName.startsWith("UW")
                        || ANDMedicalUtilities.is1101BleDevice(dName) || dName
                        .contains("UC-421"))) {
                    isANDdevices = true;
                    break;
                }
            }
        } catch (SecurityException se) {
            //User didn't allow,will set isANDdevices == false
        }

        return isANDdevices;
    }

    /**
     * Online sign-in in two requests: the login request returns the name, token and user id, then
     * a second request with that token fetches the profile used to fill preferences and the local
     * database.
     */
    private class callweb_login extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(
                    LoginActivity.this,
                    getResources()
                            .getString(R.string.dialog_progress_wait),
                    getResources().getString(R.string.dialog_progress_login),
                    true);
            // Snapshots the typed credentials on the UI thread before doInBackground reads them on
            // a worker thread.
            loginusername = etLogin.getText().toString();
            loginpassword = etPassword.getText().toString();
        }

        @Override
        protected String doInBackground(String... strurl) {
            // The username goes into the URL without encoding, so a '+' is escaped by hand; left
            // as is, a query string would read it as a space.
            if (loginusername.contains("+")) {

                loginusername = loginusername.replace("+", "%2B");
            }
            String resp = "null";
            JSONObject jsonObject = null;
            try {

                // for login access

                String redirectName = URLEncoder.encode(loginpassword, "UTF-8");

                String baseurl1 = AndMedicalConstant.LOGIN_URL
                        + loginusername + "&password="
                        + redirectName;

                // The login request carries no auth token; the empty string stands for none.
                String s1 = connection.setUpHttpGet(baseurl1, "");

                jsonObject = new JSONObject(s1);
                response_code = jsonObject.getString("statusCode");
                statusMessage = jsonObject.getString("statusMessage");
                // A 401 with this message is replaced by a localized email error so the alert in
                // onPostExecute is readable to the user.
                if (statusMessage.contains("Client App not found")
                        && response_code.equalsIgnoreCase("401")) {
                    statusMessage = getResources().getString(R.string.login_email_errror);
                }
                if (response_code.equalsIgnoreCase("200")) {

                    String baseurl = AndMedicalConstant.GET_EMAIL_URL;

                    JSONObject json = jsonObject.getJSONObject("entity");
                    String str_name = json.getString("firstName");
                    // Takes the name's ISO-8859-1 bytes and decodes them as UTF-8, so UTF-8 text
                    // that was read as Latin-1 becomes readable again.
                    login_username = new String(str_name.getBytes("ISO-8859-1"), "UTF-8");
                    auth_token = json.getString("authToken");
                    userID= json.getString("userId");

                    // get email id
                    String s2 = connection.setUpHttpGet(baseurl
                            + loginusername, auth_token);

                    JSONObject jsonObject2 = new JSONObject(s2);
                    JSONObject json2 = jsonObject2.getJSONObject("entity");
                    String str_lname = json2.getString("lastName");
                    last_name = new String(str_lname.getBytes("ISO-8859-1"), "UTF-8");
                    height_unit = json2.getString("heightUnit");
                    user_sex = json2.getString("gender");
                    email_id = json2.getString("emailAddress");
                    user_dob = json2.getString("dateOfBirth");
                    user_height = json2.getString("defaultHeight");

                    //Store last login user information
                    ADSharedPreferences.putString("latest_login_user_id", userID);
                    ADSharedPreferences.putString("latest_login_user_name", login_username);
                    ADSharedPreferences.putString("latest_login_auth_token", auth_token);
                    ADSharedPreferences.putString("latest_login_email", email_id);

                    ADSharedPreferences.putString("height", user_height);
                    ADSharedPreferences.putString("cm", height_unit);
                    ADSharedPreferences.putString("measuringUnit", height_unit);
                } else {
                    new Debug().logD("sign in button response code is "+ response_code);
                }
                // Set whenever no exception was thrown, including non-200 replies, so
                // onPostExecute must still branch on response_code.
                resp = "success";

            } catch (Exception e) {
                e.printStackTrace();
                resp = "null";
            }
            return resp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Dismissed first so no outcome below leaves the spinner on screen.
            progressDialog.dismiss();

            // Written before the outcome is checked, so on a failed login these keys receive
            // whatever the fields currently hold, possibly null.
            SharedPreferences.Editor username_sp = getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE).edit();
            username_sp.putString("userId",userID);
            username_sp.putString("auth_token", auth_token);
            username_sp.putString("login_username", login_username);
            username_sp.putString("login_email", etLogin.getText().toString());
            username_sp.putString("login_password", etPassword.getText().toString());
            username_sp.putString("login_lastname", last_name);
            username_sp.putString("gender", user_sex);
            username_sp.putString("dob", user_dob);
            username_sp.putString("height", user_height);
            username_sp.putString("height_unit", height_unit);
            username_sp.commit();

            // Japanese mode and a 200 reply: reopens the per-user database under the new name and
            // updates the account found by email, or inserts a new one when none exists.
            if (ANDMedicalUtilities.isLanguageJa() && result.equals("success")
                    && response_code != null && response_code.contains("200")) {
                data = new DataBase(context, ADSharedPreferences.getString("login_username", ""));
                RegistrationInfoBean mUser = data
                        .getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));

                if (mUser != null) {
                    // for user details
                    mUser.setUserName(login_username);
                    mUser.setUserLastname(last_name);
                    mUser.setUserEmail(etLogin.getText().toString());
                    mUser.setUserPassword(etPassword.getText().toString());
                    mUser.setUserSex(user_sex);
                    mUser.setUserDateBirth(user_dob);
                    mUser.setUserHeight(user_height);
                    mUser.setUserHeightUnit(height_unit);
                    // end of user details
                    data.entryRegisterInfo(mUser);
                    data.close();
                } else {
                    RegistrationInfoBean newUser = new RegistrationInfoBean();
                    // for user details
                    newUser.setUserName(login_username);
                    newUser.setUserLastname(last_name);
                    newUser.setUserEmail(etLogin.getText().toString());
                    newUser.setUserPassword(etPassword.getText().toString());
                    newUser.setUserSex(user_sex);
                    newUser.setUserDateBirth(user_dob);
                    newUser.setUserHeight(user_height);
                    // end of user details
                    data.entryRegisterInfo(newUser);
                    data.close();
                    data.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));

                }
            }
            // A 200 reply creates the measurement manager, opens the next screen and finishes this
            // one so Back does not return to sign-in; 601 and 401 show the server message; any
            // other code shows nothing further.
            if (result.equals("success")) {
                if (response_code != null
                        && response_code.contains("200")) {

                    // create app global here
                    MeasuDataManager mMeasuDataManager = new MeasuDataManager(getApplicationContext());
                    ((AndMedical_App_Global) getApplication()).setMeasuDataManager(mMeasuDataManager);

                    Intent dashboard;
                    if (isANDdevices()) {
                        dashboard = new Intent(getApplicationContext(),
                                DashboardActivity.class);
                    } else {
                        dashboard = new Intent(getApplicationContext(),
                                DeviceSetUpActivityListDesign.class);
                    }
                    startActivity(dashboard);
                    finish();
                } else if (response_code != null
                        && response_code.contains("601")) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    Dialog dialog = new Dialog(context);
                    dialog.getWindow();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builder1.setMessage(statusMessage).setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });
                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                } else if (response_code != null
                        && response_code.contains("401")) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                    Dialog dialog = new Dialog(context);
                    dialog.getWindow();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    builder1.setMessage(statusMessage).setCancelable(false)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }
                                    });
                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                }
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(
                        LoginActivity.this);
                Dialog dialog = new Dialog(LoginActivity.this);
                dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder1.setMessage(R.string.dialog_fail_login)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                AlertDialog alert1 = builder1.create();
                alert1.show();
            }

        }

    }

    /**
     * Sends a password reset request for one email and shows the server's answer as an alert.
     */
    private class callweb_ForgotPassword extends AsyncTask<String, String, String> {
        String response;
        String email_get_pass;

        public callweb_ForgotPassword(String get_pass) {

            this.email_get_pass = get_pass;

        }

        @Override
        protected void onPreExecute() {

            Resources res = getResources();
            String support_pager = res.getString(R.string.dialog_progress_wait);
            String support_msg = res.getString(R.string.dialog_progress_login);
            progressDialog = ProgressDialog.show(LoginActivity.this, support_pager, support_msg, true);

        }

        @Override
        protected String doInBackground(String... uri) {

            // Clears the fields shared with callweb_login so a code left from an earlier sign-in
            // cannot be mistaken for this reply.
            response_code = null;
            statusMessage = null;
            try {
                // The email is URL-encoded as UTF-8 before being appended to the reset URL.
                String baseurl = AndMedicalConstant.FORGOT_PASSWORD_URL
                        + URLEncoder.encode(email_get_pass, "UTF-8");
                response = connection.setUpHttpGet(baseurl, "");

                // A reply that is not valid JSON leaves response_code null, so onPostExecute shows
                // the no-data message even though response is set.
                try {
                    JSONObject jobject = new JSONObject(response);
                    response_code = jobject.getString("statusCode");
                    statusMessage = jobject.getString("statusMessage");

                } catch (Exception e) {
                    e.printStackTrace();
                    return "null";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // The decision uses the response and response_code fields, not the result argument.
            if (response != null && response_code != null) {

                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                Dialog dialog = new Dialog(context);
                dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                String dialogbox_respone = "";
                // 200 and 400 get localized success and failure texts; any other code shows the
                // server's own status message.
                if (response_code.equals("200")) {
                    dialogbox_respone = getString(R.string.alert_pwreset_success_message);
                } else if (response_code.equals("400")) {
                    dialogbox_respone = getString(R.string.alert_pwreset_fail_message);

                } else {
                    dialogbox_respone = statusMessage;
                }
                builder1.setMessage(dialogbox_respone)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        dialog.cancel();

                                    }
                                });
                AlertDialog alert1 = builder1.create();
                alert1.show();
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                Dialog dialog = new Dialog(context);
                dialog.getWindow();
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder1.setMessage(R.string.dialog_no_data)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                AlertDialog alert1 = builder1.create();
                alert1.show();
            }
        }
    }


}
