/*
 * Drives the pedometer's NFC jobs end to end through the app's screens: writing the user's profile
 * settings to the device, and reading its daily activity into the database and onto the dashboard.
 * Each case stores a profile and opens the reader activity through the same screens a user would
 * take. It then hands the reader the pedometer's tag and watches the title text for the outcome,
 * because the reader reports from a worker thread. After a completed job the reader returns to the
 * dashboard after a delay, which the cases let pass by idling the main looper for two seconds.
 */
package jp.co.midetix.andconnectwi.uw204nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import jp.co.midetix.andconnectwi.ActivityMonitorPagerActivity;
import jp.co.midetix.andconnectwi.DashboardActivity;
import jp.co.midetix.andconnectwi.DeviceSetUpActivityListDesign;
import jp.co.midetix.andconnectwi.MeasuDataManager;
import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNfcF.class)
public class UW204NFCJobsTest {
    /**
     * This is the Robolectric application, which the setup casts to the app's global class.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each case, so every case gets a new pedometer object
     * with no stored days.
     */
    private final UW204Pedometer pedometer = new UW204Pedometer();

    /**
     * Stores a female guest of 165 cm born 1980-05-17 as the logged-in user, and gives the
     * application a new MeasuDataManager so that no case sees another case's data manager.
     */
    @Before
    public void guestOf165cmFemale() {
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        DataBase db = new DataBase(ctx);
        RegistrationInfoBean guest = db.getGuestInfo();
        guest.setUserSex("FEMALE");
        guest.setUserHeight("165");
        guest.setUserHeightUnit("cm");
        guest.setUserDateBirth("1980-05-17");
        db.entryRegisterInfo(guest);
        db.close();
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
    }

    /**
     * Takes the next started intent off the activity's queue, so each call returns a later start,
     * or null if there is none.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Hands the tag to the reader and waits for the library's worker to report. */
    private static String touch(ActivityController<UW204NFCReaderActivity> reader, UW204Pedometer p) throws Exception {
        TextView title = reader.get().findViewById(R.id.title_text);
        // The title before the tag arrives is kept, so the loop below can tell when the reader
        // changes it.
        String waiting = title.getText().toString();
        // The tag arrives as EXTRA_TAG on a new intent, the way a scanned NFC tag is handed to a
        // running activity.
        reader.newIntent(new Intent().putExtra(NfcAdapter.EXTRA_TAG, p.tag));
        // This runs at most 100 rounds of 50 ms, about 5 seconds in total. The sleep gives the
        // worker time to run, and the idle runs whatever it posted to the main thread. If the
        // title never changes, the old title is returned and the caller's assertion fails.
        for (int i = 0; i < 100 && title.getText().toString().equals(waiting); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return title.getText().toString();
    }

    @Test
    public void settingsAreWrittenAndATakenAwayTagReportsFailure() throws Exception {
        // Opens the device list and picks its last row, which leads to the pedometer settings
        // screen.
        DeviceSetUpActivityListDesign list = Robolectric.buildActivity(DeviceSetUpActivityListDesign.class).setup().get();
        ListView rows = list.findViewById(R.id.device_list);
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        UW204NFCSettingsActivity settings = Robolectric.buildActivity(UW204NFCSettingsActivity.class, next(list)).setup().get();
        // The height comes from the guest profile stored in the setup.
        assertEquals("165 cm", ((TextView) settings.findViewById(R.id.height_value_text)).getText().toString());
        // The button starts the reader for the settings job.
        settings.findViewById(R.id.button).performClick();
        ActivityController<UW204NFCReaderActivity> reader = Robolectric.buildActivity(UW204NFCReaderActivity.class, next(settings)).setup();

        // hold() has not been called yet, so the first touch ends in the error title.
        assertEquals(ctx.getString(R.string.uw204_settings_error_title), touch(reader, pedometer));
        reader.get().findViewById(R.id.retry_button).performClick();
        // After the retry and hold(), the same tag completes the job.
        pedometer.hold();
        assertEquals(ctx.getString(R.string.uw204_settings_completed_title), touch(reader, pedometer));

        assertEquals(0, pedometer.gender); // female (1) is stored as 0
        assertEquals(165, pedometer.height);
        // The age written to the pedometer is the number of whole years from the stored birth date
        // to today, as Period computes it.
        assertEquals(java.time.Period.between(java.time.LocalDate.of(1980, 5, 17), java.time.LocalDate.now()).getYears(), pedometer.age);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two seconds of main-looper time, the reader starts the dashboard.
        assertEquals(DashboardActivity.class.getName(), next(reader.get()).getComponent().getClassName());
    }

    @Test
    public void completedSyncReturnsToTheDashboardAfterAPause() throws Exception {
        // Stores one day of activity dated today, in the yyyy/MM/dd form the pedometer object is
        // given.
        pedometer.putDay(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Calendar.getInstance().getTime()), 8123, 1500.2, 250.4, 30000, 2400);
        pedometer.hold();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.uw204_sync).performClick();
        ActivityController<UW204NFCReaderActivity> reader = Robolectric.buildActivity(UW204NFCReaderActivity.class, next(dashboard)).setup();
        assertEquals(ctx.getString(R.string.uw204_sync_completed_title), touch(reader, pedometer));

        reader.pause().resume(); // e.g. the notification shade pulled down during the completion message
        // The return to the dashboard must still happen after the pause and resume.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent back = next(reader.get());
        // A missing intent is compared as null, so a failure reads as a mismatch instead of a
        // NullPointerException.
        assertEquals(DashboardActivity.class.getName(), back == null ? null : back.getComponent().getClassName());
    }

    @Test
    public void registeredUserWithADateStringBirthDateSeesHeightAndAgeBeforeTheBirthday() {
        // as the sign-up form stores it; the birthday is tomorrow, so this year's is not counted yet
        java.time.LocalDate birth = java.time.LocalDate.now().plusDays(1).minusYears(30);
        // This user replaces the guest as the logged-in user, with centimetres as the measuring
        // unit.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Ann")
                .putString("login_email", "ann@x.example").putString("measuringUnit", "cm").commit();
        RegistrationInfoBean ann = new RegistrationInfoBean();
        ann.setUserName("Ann");
        ann.setUserEmail("ann@x.example");
        ann.setUserSex("FEMALE");
        ann.setUserHeight("160");
        // LocalDate.toString gives yyyy-MM-dd text, and with the birthday one day away Period
        // yields 29 years, not 30.
        ann.setUserDateBirth(birth.toString());
        // The database is opened under the user's name, so the profile is stored where that user's
        // screens read it.
        DataBase db = new DataBase(ctx, "Ann");
        db.entryRegisterInfo(ann);
        db.close();

        DeviceSetUpActivityListDesign list = Robolectric.buildActivity(DeviceSetUpActivityListDesign.class).setup().get();
        ListView rows = list.findViewById(R.id.device_list);
        shadowOf(rows).performItemClick(rows.getCount() - 1);
        UW204NFCSettingsActivity settings = Robolectric.buildActivity(UW204NFCSettingsActivity.class, next(list)).setup().get();
        // The settings screen shows the profile height followed by the preferred unit.
        assertEquals("160 cm", ((TextView) settings.findViewById(R.id.height_value_text)).getText().toString());
        assertEquals(String.valueOf(java.time.Period.between(birth, java.time.LocalDate.now()).getYears()),
                ((TextView) settings.findViewById(R.id.age_value_text)).getText().toString());
    }

    @Test
    public void syncStoresTheDaysAndTheDashboardShowsThem() throws Exception {
        // Days go to the pedometer as yyyy/MM/dd and come out of the database as yyyy-MM-dd, hence
        // the replace calls below.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar day = Calendar.getInstance();
        String today = f.format(day.getTime());
        day.add(Calendar.MONTH, -1);
        // This adds a second day one month back, which neither the lookup of today nor either
        // total below includes.
        pedometer.putDay(f.format(day.getTime()), 5000, 1800, 300, 36000, 3600);
        pedometer.putDay(today, 8123, 1500.2, 250.4, 30000, 2400);
        pedometer.hold();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.uw204_sync).performClick();
        ActivityController<UW204NFCReaderActivity> reader = Robolectric.buildActivity(UW204NFCReaderActivity.class, next(dashboard)).setup();
        assertEquals(ctx.getString(R.string.uw204_sync_completed_title), touch(reader, pedometer));

        DataBase db = new DataBase(ctx);
        ArrayList<Lifetrack_infobean> days = db.getAcivityDetails(today.replace('/', '-'));
        // Only today's row matches the date, and its values come back as the text they were stored
        // from.
        assertEquals(1, days.size());
        assertEquals("8123", days.get(0).getSteps());
        assertEquals("1500.2", days.get(0).getCal());
        // The newest stored pedometer day is today.
        assertEquals(today.replace('/', '-'), db.uw204LatestDate());
        db.close();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent back = next(reader.get());
        // The return intent marks that a sync happened, and the dashboard rebuilt from that intent
        // shows today's steps.
        assertTrue(back.getBooleanExtra(UW204NFCReaderActivity.UW204_DATA_SYNC, false));
        DashboardActivity after = Robolectric.buildActivity(DashboardActivity.class, back).setup().get();
        TextView steps = after.findViewById(R.id.panel_am).findViewById(R.id.dash_value);
        // Only the start of the text is checked, so anything shown after the number does not
        // matter, and the actual text is printed if the check fails.
        assertTrue(steps.getText().toString(), steps.getText().toString().startsWith("8123"));

        after.findViewById(R.id.panel_am).performClick(); // the synced days open in the activity screen
        ActivityMonitorPagerActivity am = Robolectric.buildActivity(ActivityMonitorPagerActivity.class, next(after)).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView total = am.findViewById(R.id.tv_total_step);
        assertEquals("8123", total.getText().toString());
        ((Spinner) am.findViewById(R.id.date_range_change_spinner)).setSelection(1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("8123", total.getText().toString());
    }
}
