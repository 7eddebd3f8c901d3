/*
 * Drives the account-creation screens under Robolectric: the two-screen flow from
 * CreateAccountScreenone to CreateAccountScreenTwo, the one-page CreateAccountActivity form, and
 * sign-in through LoginActivity. Tests type into fields and click buttons, and most then idle the
 * main looper so dialogs and posted work settle before asserting. Posted accounts are read back
 * from a WebServiceStandIn created fresh for each test. Local registration is checked through
 * DataBase. AsyncTask work runs inline, so a click that posts has finished by the next idle.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {
    /**
     * Created in start and closed in stop, so each test gets its own accounts map.
     */
    private WebServiceStandIn server;

    @Before
    public void start() throws Exception {
        // Kept as pointConstants() returns it; the tests read its accounts map back, keyed by
        // email.
        server = new WebServiceStandIn().pointConstants();
        // Makes AsyncTask work run at once on the calling thread, so a posting click completes
        // before the following looper idle and the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Focuses the field before setting its text, as a user tapping into it would. The id must
     * exist in the activity's layout, or findViewById returns null and setText throws.
     */
    private static void type(android.app.Activity a, int id, String text) {
        EditText field = a.findViewById(id);
        shadowOf(a).setCurrentFocus(field);
        field.setText(text);
    }

    @Test
    public void newAccountInTwoStepsIsPostedAndRegisteredLocally() throws Exception {
        // setup() takes the screen through create, start and resume, so its click listeners are in
        // place before any click.
        CreateAccountScreenone one = Robolectric.buildActivity(CreateAccountScreenone.class).setup().get();
        type(one, R.id.et_firstname, "Jiro");
        type(one, R.id.et_lastname, "Tanaka");
        type(one, R.id.et_height, "172");
        // Next without a birth date must stop on an alert asking for one.
        one.findViewById(R.id.btn_next).performClick();
        assertEquals(one.getString(R.string.info_enter_dob), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        one.findViewById(R.id.txt_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month index 4 is May and reaches the extra checked
        // below as 05.
        picker.updateDate(1990, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the dialog's button run before Next is pressed again.
        shadowOf(Looper.getMainLooper()).idle();
        one.findViewById(R.id.btn_next).performClick();
        // This same intent builds screen two below, so these extras are how the first screen's
        // values reach it.
        Intent toTwo = shadowOf(one).getNextStartedActivity();
        assertEquals("172", toTwo.getStringExtra("user_height"));
        assertEquals("1990-05-20", toTwo.getStringExtra("user_dob"));

        CreateAccountScreenTwo two = Robolectric.buildActivity(CreateAccountScreenTwo.class, toTwo).setup().get();
        type(two, R.id.et_email, "jiro@example.com");
        type(two, R.id.et_password, "secret");
        type(two, R.id.et_cpassword, "secret");
        // A matching but all-lowercase six-letter password is refused with the length-and-capital
        // message.
        two.findViewById(R.id.btn_create_accnt).performClick();
        assertEquals(two.getString(R.string.info_minimum_length_and_captal_password),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Eight characters with a capital letter and digits pass the check.
        type(two, R.id.et_password, "Secret12");
        type(two, R.id.et_cpassword, "Secret12");
        two.findViewById(R.id.btn_create_accnt).performClick();
        // Lets the inline post finish and its result dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tanaka", server.accounts.get("jiro@example.com").getString("lastName"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Declines the first prompt, which the copy test below accepts, then confirms the dialog
        // that follows.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Read from the application's record of started activities. FLAG_ACTIVITY_CLEAR_TASK means
        // the creation screens are not left under the sign-in screen.
        Intent back = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // A DataBase opened with the first name as its second argument must hold the new account,
        // looked up by email.
        assertNotNull(new DataBase(two, "Jiro").getUserDetailAccount("jiro@example.com"));
    }

    @Test
    public void copyingTheGuestsRecordsStillRegistersTheAccountLocally() throws Exception {
        // Stores one weight record through the default DataBase before any account exists.
        android.content.Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
        jp.co.midetix.andconnectwi.entities.Lifetrack_infobean guestWeight = new jp.co.midetix.andconnectwi.entities.Lifetrack_infobean();
        guestWeight.setDate("2026-12-01");
        guestWeight.setTime("08:00");
        guestWeight.setDateTimeStamp("1764576000000");
        guestWeight.setWeight("70.0");
        guestWeight.setWeightUnit("kg");
        new DataBase(ctx).weighttrackentry(new java.util.ArrayList<>(java.util.Arrays.asList(guestWeight)));
        // Builds screen two directly from the extras the first screen sends, so this test skips
        // the first screen.
        Intent toTwo = new Intent(ctx, CreateAccountScreenTwo.class).putExtra("user_fname", "Jiro").putExtra("user_lname", "Tanaka")
                .putExtra("user_gender", "MALE").putExtra("user_dob", "1990-05-20").putExtra("user_height", "172").putExtra("user_dob_long", 643161600000L);
        CreateAccountScreenTwo two = Robolectric.buildActivity(CreateAccountScreenTwo.class, toTwo).setup().get();
        type(two, R.id.et_email, "jiro@example.com");
        type(two, R.id.et_password, "Secret12");
        type(two, R.id.et_cpassword, "Secret12");
        two.findViewById(R.id.btn_create_accnt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepts the first prompt after posting, the choice the test name ties to copying the
        // guest's records.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The guest's single weight record must now be in the new user's DataBase. The database
        // opened as Allaccount.db must map the email to the group name grp plus the email.
        assertEquals(1, new DataBase(two, "Jiro").getAllWeightDetails().size());
        assertNotNull(new DataBase(two, "Jiro").getUserDetailAccount("jiro@example.com"));
        assertEquals("grpjiro@example.com", new DataBase(two, "Allaccount.db").getGroupbyuser("jiro@example.com"));
    }

    /**
     * The ja qualifier makes the screens load Japanese resources while Japanese names and a
     * password containing ß are typed.
     */
    @Test
    @Config(qualifiers = "ja")
    public void japaneseNamesReachTheServiceAsTypedAndComeBackAtSignIn() throws Exception {
        CreateAccountScreenone one = Robolectric.buildActivity(CreateAccountScreenone.class).setup().get();
        type(one, R.id.et_firstname, "太郎");
        type(one, R.id.et_lastname, "山田");
        type(one, R.id.et_height, "170");
        // Confirms the picker's preselected date unchanged; only the fact that a date is set
        // matters here.
        one.findViewById(R.id.txt_dob).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        one.findViewById(R.id.btn_next).performClick();
        // Screen two is built from whatever intent screen one started.
        CreateAccountScreenTwo two = Robolectric.buildActivity(CreateAccountScreenTwo.class, shadowOf(one).getNextStartedActivity()).setup().get();
        type(two, R.id.et_email, "taro@example.com");
        // ß makes the password non-ASCII; the sign-in below must accept it as typed.
        type(two, R.id.et_password, "Geheim12ß");
        type(two, R.id.et_cpassword, "Geheim12ß");
        two.findViewById(R.id.btn_create_accnt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject held = server.accounts.get("taro@example.com");
        // The stored names must match exactly what was typed, with no escaping or re-encoding.
        assertEquals("太郎 山田", held.getString("firstName") + " " + held.getString("lastName"));

        // Signs in with the new account, then expects the returned names in ADSharedPreferences
        // under login_username and login_lastname.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login)).setText("taro@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("Geheim12ß");
        login.findViewById(R.id.signbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("太郎 山田", ADSharedPreferences.getString("login_username", "") + " " + ADSharedPreferences.getString("login_lastname", ""));
    }

    @Test
    public void onePageFormPostsJapaneseNamesAsTyped() throws Exception {
        // The one-page form sends the names, email and password in a single post.
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        type(form, R.id.et_firstname, "花子");
        type(form, R.id.et_lastname, "佐藤");
        type(form, R.id.et_email, "hanako@example.com");
        type(form, R.id.et_password, "Secret12");
        type(form, R.id.et_cpassword, "Secret12");
        form.findViewById(R.id.btn_create_accnt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject held = server.accounts.get("hanako@example.com");
        assertEquals("花子 佐藤", held.getString("firstName") + " " + held.getString("lastName"));
    }

    @Test
    public void onePageFormTakesTheHeightFromTheWheels() {
        CreateAccountActivity form = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // Tapping the height label opens the wheels; Done writes the chosen value back into the
        // label.
        android.widget.TextView height = form.findViewById(R.id.spiner_height);
        height.performClick();
        ((jp.co.midetix.andconnectwi.wheel.WheelView) form.findViewById(R.id.wheelHeightMetric)).setCurrentItem(110);
        form.findViewById(R.id.btn_done).performClick();
        assertEquals("170 cm", height.getText().toString());
        // Switching to US units converts the shown height. 170 cm is about 66.9 inches, and the
        // expected 5 feet 6 inch is 66 whole inches (5×12+6), so the fraction is dropped rather
        // than rounded up to 67.
        form.findViewById(R.id.radiobtn_US).performClick();
        assertEquals("5 feet 6 inch", height.getText().toString());
    }
}
