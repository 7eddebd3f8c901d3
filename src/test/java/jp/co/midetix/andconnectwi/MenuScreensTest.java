/*
 * Walks the dashboard's slide menu and the screens it opens as a signed-in user or the guest.
 * signIn writes the user to the shared preferences and puts a fresh MeasuDataManager on the
 * application, so no data from the previous user stays cached. dashboardAs keeps the dashboard's
 * controller in dash, which fromMenu and the pause/resume steps need, so it must run first.
 * fromMenu and open check which screen a tap started and build it from that intent. The tests
 * cover group users, goal limits, the menu header, settings switches, help pages, manual entry for
 * three measurement types, the about screen and the sharing screen.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Goal_value_infobean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private ActivityController<DashboardActivity> dash;

    /** Signs in as LoginActivity does (guest: "Guest", guest@gmail.com). */
    private void signIn(String user, String email) {
        // commit() writes at once, so activities built right after see the new user.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", user)
                .putString("login_email", email).commit();
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
    }

    private DashboardActivity dashboardAs(String user, String email) {
        signIn(user, email);
        dash = Robolectric.buildActivity(DashboardActivity.class).setup();
        return dash.get();
    }

    /** Picks a slide menu row on the dashboard and opens the screen it starts. */
    private <T extends Activity> T fromMenu(int row, Class<T> screen) {
        DashboardActivity d = dash.get();
        d.getSlideMenu().performClick();
        // The menu is opened before its row is tapped, as a user would do it.
        d.findViewById(row).performClick();
        return open(shadowOf(d).getNextStartedActivity(), screen);
    }

    private static <T extends Activity> T open(Intent next, Class<T> screen) {
        // Fails with a clear class mismatch if the tap started the wrong screen; a null intent
        // ends the test with an exception here.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** A guest opens the goal screen from the menu, types the three goals and taps save. */
    private Set_Goals_Activity saveGoals(String steps, String distance, String weight) {
        dashboardAs("Guest", "guest@gmail.com");
        Set_Goals_Activity goals = fromMenu(com.brarivan.R.id.ll_menu_goal_value_setting, Set_Goals_Activity.class);
        type(goals, R.id.et_steps_value, steps);
        type(goals, R.id.et_distance_value, distance);
        type(goals, R.id.et_weight_value, weight);
        // The save button has the id ibDashBoard_setting.
        goals.findViewById(R.id.ibDashBoard_setting).performClick();
        return goals;
    }

    private static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void manageUsersListsTheAccountsOfTheSignedInUsersGroup() {
        // The shared accounts database is opened by its file name; the other databases in these
        // tests are opened by user name.
        DataBase accounts = new DataBase(ctx, "Allaccount.db");
        // Ann and Ben are entered in one group and Cid in another, so Ann's list must hold exactly
        // the two Lee accounts.
        accounts.GroupEntry("grpann@x.example", "Ann", "Lee", "ann@x.example", "Pw12345", 160, "cm", "FEMALE", 0L, "UTC");
        accounts.GroupEntry("grpann@x.example", "Ben", "Lee", "ben@x.example", "Pw12345", 170, "cm", "MALE", 0L, "UTC");
        accounts.GroupEntry("grpcid@x.example", "Cid", "Roe", "cid@x.example", "Pw12345", 180, "cm", "MALE", 0L, "UTC");
        accounts.close();
        RegistrationInfoBean ann = new RegistrationInfoBean();
        ann.setUserName("Ann");
        ann.setUserEmail("ann@x.example");
        // Ann also gets her own profile, under her user name, before her dashboard opens.
        new DataBase(ctx, "Ann").registerEntry(ann);
        dashboardAs("Ann", "ann@x.example");
        ListView list = fromMenu(com.brarivan.R.id.ll_menu_manage_user, ManageSection.class).findViewById(R.id.user_list);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is Ben, after Ann at position 0.
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("Ben"));
    }

    @Test
    public void goalsRefuseAnOutOfRangeValueThenSaveAndReturnToTheDashboard() {
        Set_Goals_Activity goals = saveGoals("100", "5", "60");
        // 100 steps is outside the allowed range, so saving shows the range alert.
        assertEquals(goals.getString(R.string.info_steps_input_range), dialogMessage());
        // While any goal is refused, no screen is started.
        assertNull(shadowOf(goals).getNextStartedActivity());

        type(goals, R.id.et_steps_value, "8000");
        goals.findViewById(R.id.ibDashBoard_setting).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(goals).getNextStartedActivity().getComponent().getClassName());
        Goal_value_infobean saved = new DataBase(ctx).getGuestGoalValues();
        // After 8000 is entered, all three goals are stored as the strings typed, and the screen
        // returns to the dashboard.
        assertEquals("8000", saved.getGoalSteps());
        assertEquals("5", saved.getGoalDistance());
        assertEquals("60", saved.getGoalWeight());
    }

    @Test
    public void goalsTakeALoneDecimalPointAsAnOutOfRangeDistance() {
        Set_Goals_Activity goals = saveGoals("8000", ".", "60");
        // A lone decimal point is not treated as zero. It is refused with the kilometre range
        // message.
        assertEquals(goals.getString(R.string.info_distance_input_range_km), dialogMessage());
        assertNull(shadowOf(goals).getNextStartedActivity());
    }

    @Test
    public void menuHeaderNamesTheSignedInUserAndAGuestKeepsTheGuestTitle() {
        // The last name is stored on its own and is joined to the user name in the menu header.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_lastname", "Lee").commit();
        RegistrationInfoBean ann = new RegistrationInfoBean();
        ann.setUserName("Ann");
        ann.setUserEmail("ann@x.example");
        new DataBase(ctx, "Ann").registerEntry(ann);
        dashboardAs("Ann", "ann@x.example");
        // The header should read the same on the settings and about screens.
        assertEquals("Ann Lee", menuHeader(fromMenu(com.brarivan.R.id.ll_menu_settings, SettingActivity.class)));
        assertEquals("Ann Lee", menuHeader(Robolectric.buildActivity(AboutActivity.class).setup().get()));

        // the guest comes next, with the last name of the user before still stored
        dashboardAs("Guest", "guest@gmail.com");
        String guest = ctx.getString(com.brarivan.R.string.side_menu_account_title_guest);
        // For the guest, the title string replaces the name, even though the last name from the
        // previous user is still stored.
        assertEquals(guest, menuHeader(fromMenu(com.brarivan.R.id.ll_menu_settings, SettingActivity.class)));
        assertEquals(guest, menuHeader(Robolectric.buildActivity(AboutActivity.class).setup().get()));
    }

    /** Opens the screen's slide menu and reads the account title at its top. */
    private static String menuHeader(ADBaseActivity screen) {
        screen.getSlideMenu().performClick();
        return ((TextView) screen.findViewById(com.brarivan.R.id.menu_username)).getText().toString();
    }

    @Test
    public void settingsSwitchesAreStoredAndReadBack() {
        dashboardAs("Guest", "guest@gmail.com");
        SettingActivity settings = fromMenu(com.brarivan.R.id.ll_menu_settings, SettingActivity.class);
        // Tapping each switch turns it on. The blood pressure switch is stored as "yes" for the
        // user.
        settings.findViewById(R.id.slide_btn_bp).performClick();
        settings.findViewById(R.id.slide_btn_autoConnect).performClick();
        assertEquals("yes", GlucoseUtilities.getUsersBpEnable(ctx));

        // A newly built settings screen must read the switches back from storage. A switch that
        // was never touched stays off.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.slide_btn_bp)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.slide_btn_autoConnect)).isChecked());
        assertFalse(((Switch) again.findViewById(R.id.slide_btn_th)).isChecked());
    }

    @Test
    public void helpFaqOpensItsPageInTheWebView() {
        dashboardAs("Guest", "guest@gmail.com");
        HelpActivity help = fromMenu(com.brarivan.R.id.ll_menu_help, HelpActivity.class);
        help.findViewById(R.id.btn_faq).performClick();
        HelpWebActivity web = open(shadowOf(help).getNextStartedActivity(), HelpWebActivity.class);
        // The FAQ page is loaded from a string resource, and the header shows the FAQ title.
        assertEquals(web.getString(R.string.about_faq_url),
                shadowOf((WebView) web.findViewById(R.id.help_webview)).getLastLoadedUrl());
        assertEquals(help.getString(R.string.about_faq), ((TextView) web.findViewById(R.id.header)).getText().toString());
    }

    @Test
    public void manualBloodPressureFromTheDashboardIsStoredAndShown() {
        // The guest signs in first so that the manual-entry setting is written for the guest
        // before the dashboard reads it.
        signIn("Guest", "guest@gmail.com");
        GlucoseUtilities.updateManualEntrySetting(ctx, "yes", "bp");
        DashboardActivity d = dashboardAs("Guest", "guest@gmail.com");
        View panel = d.findViewById(R.id.panel_bp);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.dash_plus).getVisibility());
        // Only panels with manual entry enabled show the plus button, so the thermometer's stays
        // hidden.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.panel_th).findViewById(R.id.dash_plus).getVisibility());
        panel.findViewById(R.id.dash_plus).performClick();
        ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
        // The dashboard starts input for a result, and the InputType extra tells the input screen
        // which form to show.
        assertEquals("bp", req.intent.getStringExtra("InputType"));
        GlucoseMeterInputActivity input = open(req.intent, GlucoseMeterInputActivity.class);
        type(input, R.id.systolic_input, "132");
        type(input, R.id.diastolic_input, "84");
        type(input, R.id.pulse_input, "70");
        input.findViewById(R.id.tv_bp_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());

        // The input screen's result is handed back to the dashboard; pausing and resuming then
        // makes the panel show the new reading.
        shadowOf(d).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        dash.pause().resume();
        assertTrue(((TextView) panel.findViewById(R.id.dash_value)).getText().toString().startsWith("132/84"));
        Lifetrack_infobean stored = new DataBase(ctx).getbpDetails().get(0);
        // The pulse has no place in the panel's text, so it is read back from the database.
        assertEquals("70", stored.getPulse());
    }

    @Test
    public void manualWeightOfAGuestAfterAMetricUserIsSavedInKg() {
        signIn("Guest", "guest@gmail.com");
        // A metric unit is left in preferences, as if a metric user had used the app before the
        // guest.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("measuringUnit", "cm").commit();
        GlucoseUtilities.updateManualEntrySetting(ctx, "yes", "ws");
        DashboardActivity d = dashboardAs("Guest", "guest@gmail.com");
        d.findViewById(R.id.panel_ws).findViewById(R.id.dash_plus).performClick();
        ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
        GlucoseMeterInputActivity input = open(req.intent, GlucoseMeterInputActivity.class);
        type(input, R.id.ws_input, "72.5");
        input.findViewById(R.id.tv_save).performClick();
        shadowOf(d).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        Lifetrack_infobean stored = new DataBase(ctx).getAllWeightDetails().get(0);
        // The guest's weight is stored with the kg unit.
        assertEquals("72.5 kg", stored.getWeight() + " " + stored.getWeightUnit());
    }

    @Test
    public void manualGlucoseRefusesAnEmptyEntryThenSavesItself() {
        signIn("Guest", "guest@gmail.com");
        GlucoseUtilities.updateManualEntrySetting(ctx, "yes", "glucose");
        DashboardActivity d = dashboardAs("Guest", "guest@gmail.com");
        d.findViewById(R.id.button_plus).performClick();
        ShadowActivity.IntentForResult req = shadowOf(d).getNextStartedActivityForResult();
        GlucoseMeterInputActivity input = open(req.intent, GlucoseMeterInputActivity.class);
        input.findViewById(R.id.tv_glucose_save).performClick();
        // An empty glucose value is refused with the 10 to 999 range message, and the input screen
        // stays open.
        assertEquals(input.getString(R.string.info_distance_input_range_glucose, "10", "999"), dialogMessage());
        assertFalse(input.isFinishing());

        type(input, R.id.et_glucose_value, "105");
        input.findViewById(R.id.tv_glucose_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        // The result carries no data, so the dashboard can only show 105 because the input screen
        // stored the reading itself.
        shadowOf(d).receiveResult(req.intent, Activity.RESULT_OK, null);
        dash.pause().resume();
        assertEquals("105", ((TextView) d.findViewById(R.id.disp_data_gm_value_textview)).getText().toString());
    }

    @Test
    public void aboutOpensTheLegalStatementAndSharingShowsThePinButtonOverItsPicture() {
        dashboardAs("Guest", "guest@gmail.com");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btn_legal_statement).performClick();
        assertEquals(DisclaimerActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class).setup().get();
        FrameLayout frame = sharing.findViewById(R.id.pintereset_parent);
        // A FrameLayout draws later children on top, so the pin button at index 1 sits over the
        // picture.
        assertEquals(R.id.pin_it, frame.getChildAt(1).getId());
    }
}
