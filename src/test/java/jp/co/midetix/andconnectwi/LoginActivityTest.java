package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private WebServiceStandIn server;
    private LoginActivity login;

    @Before
    public void start() throws Exception {
        server = new WebServiceStandIn().pointConstants();
        // Every AsyncTask body runs on the calling thread. A tap's network call therefore finishes
        // within performClick, and only its posted result waits on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new ConnectionManager().getJSONFromUrl(AndMedicalConstant.CREATE_PROFILE_URL, new JSONObject()
                .put("firstName", "Hanako").put("lastName", "Sato").put("emailAddress", "hanako@example.com")
                .put("password", "Secret12").put("heightUnit", "cm").put("defaultHeight", 160)
                .put("gender", "FEMALE").put("dateOfBirth", 0L));
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void stop() {
        server.close();
    }

    private static String alertText() {
        // Idling delivers posted task results so that their dialog exists before it is read. When
        // no alert has been shown, the next line fails with a null dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The next screen started, passing over the permission request. */
    private static String next(Activity from) {
        Intent next;
        // Started intents with no component are skipped, such as the permission request. The loop
        // ends at the first intent naming a screen, or at null when none was started.
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void guestOutsideJapanContinuesToDeviceSetUp() {
        login.findViewById(R.id.continue_layout).performClick();
        assertEquals(DeviceSetUpActivityListDesign.class.getName(), next(login));
        // Continuing as guest stores the fixed user name Guest, which other screens use to pick
        // the guest's data.
        assertEquals("Guest", ADSharedPreferences.getString("login_username", ""));
    }

    @Test
    @Config(qualifiers = "ja")
    public void guestInJapaneseContinuesToDeviceSetUp() {
        // The Japanese layout uses its own continue_guest button, and that path also stores the
        // fixed guest email address.
        login.findViewById(R.id.continue_guest).performClick();
        assertEquals(DeviceSetUpActivityListDesign.class.getName(), next(login));
        assertEquals("guest@gmail.com", ADSharedPreferences.getString("login_email", ""));
    }

    @Test
    public void termsOpenAndClose() {
        login.findViewById(R.id.terms).performClick();
        assertEquals(DisclaimerActivity.class.getName(), next(login));
        // A new disclaimer screen is built directly here, because only the close button's effect
        // is under test.
        DisclaimerActivity terms = Robolectric.buildActivity(DisclaimerActivity.class).setup().get();
        terms.findViewById(R.id.btn_close).performClick();
        assertTrue(terms.isFinishing());
    }

    @Test
    @Config(qualifiers = "ja")
    public void signInChecksInputThenAsksTheService() {
        EditText email = login.findViewById(R.id.et_login), password = login.findViewById(R.id.et_password);
        email.setText("");
        // An empty email is refused locally, before the service is asked.
        login.findViewById(R.id.signbtn).performClick();
        assertEquals(login.getString(R.string.dialog_enter_email_address), alertText());

        email.setText("hanako@example.com");
        password.setText("wrong");
        login.findViewById(R.id.signbtn).performClick();
        assertEquals("Invalid email or password", alertText());
        assertEquals(null, next(login));

        password.setText("Secret12");
        login.findViewById(R.id.signbtn).performClick();
        // Idling runs the posted sign-in result, which saves the profile's first name and the
        // token and then starts the device set-up screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DeviceSetUpActivityListDesign.class.getName(), next(login));
        assertEquals("Hanako", ADSharedPreferences.getString("login_username", ""));
        assertFalse(ADSharedPreferences.getString("auth_token", "").isEmpty());
        // the profile went into the signed-in user's own database, so the dashboard can open
        Robolectric.buildActivity(DashboardActivity.class).setup();
    }

    @Test
    @Config(qualifiers = "ja")
    public void forgotPasswordAsksTheServiceAndTellsTheResult() {
        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.durationText)).setText("hanako@example.com");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(login.getString(R.string.alert_pwreset_success_message), alertText());
    }

    @Test
    @Config(qualifiers = "ja")
    public void offlineSignInRefusesAPasswordTheServiceRejected() {
        ((EditText) login.findViewById(R.id.et_login)).setText("hanako@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.signbtn).performClick();
        // First, with the network up, the service refuses the wrong password.
        assertEquals("Invalid email or password", alertText());

        for (NetworkInfo network : ((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            // Every network the connectivity manager reports is marked disconnected, so the
            // screen's connection check finds none.
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        login.findViewById(R.id.signbtn).performClick();
        assertNull(next(login));
        // With the network down, the screen shows the no-connection alert and does not sign in
        // from local data.
        assertEquals(login.getString(R.string.dialog_no_internet_connect), alertText());
    }

    @Test
    @Config(qualifiers = "ja")
    public void forgotPasswordForAnAddressWithAPlusSign() throws Exception {
        // A second account is registered whose address contains a plus sign, which must reach the
        // service intact for the reset to succeed.
        new ConnectionManager().getJSONFromUrl(AndMedicalConstant.CREATE_PROFILE_URL, new JSONObject()
                .put("firstName", "Taro").put("lastName", "Sato").put("emailAddress", "taro+1@example.com")
                .put("password", "Secret12").put("heightUnit", "cm").put("defaultHeight", 170)
                .put("gender", "MALE").put("dateOfBirth", 0L));
        login.findViewById(R.id.forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.durationText)).setText("taro+1@example.com");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(login.getString(R.string.alert_pwreset_success_message), alertText());
    }

    @Test
    @Config(qualifiers = "ja")
    public void offlineSignInMatchesTheLocalDatabase() {
        // Sets the remembered user name before the screen is built; the user's row goes into a
        // database named after that user.
        ADSharedPreferences.putString("login_username", "Hanako");
        RegistrationInfoBean user = new RegistrationInfoBean();
        user.setUserName("Hanako");
        user.setUserEmail("hanako@example.com");
        user.setUserPassword("Secret12");
        DataBase db = new DataBase(login, "Hanako");
        db.registerEntry(user);
        db.close();
        // A fresh login screen is built after the local account exists.
        LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (NetworkInfo network : ((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        ((EditText) offline.findViewById(R.id.et_login)).setText("hanako@example.com");
        ((EditText) offline.findViewById(R.id.et_password)).setText("Secret12");
        offline.findViewById(R.id.signbtn).performClick();
        // With all networks down, a matching email and password from the local database are enough
        // to sign in.
        assertEquals(DeviceSetUpActivityListDesign.class.getName(), next(offline));
    }
}
