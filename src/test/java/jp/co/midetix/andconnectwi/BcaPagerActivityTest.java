/*
 * Robolectric tests of the body composition screens. setUp gives the guest profile an age of 40
 * and stores two weight readings, setting class values only on the later one, before the app's
 * MeasuDataManager is rebuilt so the screens read these rows. Each test opens activities through
 * open(), which also runs pending main-looper work. text() and image() then read views from
 * whichever activity open() stored last. The later reading is shown as current, and its trend
 * marks come from comparing it with the earlier one. The weight unit is read from the "ANDMEDICAL"
 * preferences, so tests that switch to pounds write that setting before opening a screen.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.shinobicontrols.charts.ChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Goal_value_infobean;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class BcaPagerActivityTest {
    /**
     * Cast to AndMedical_App_Global wherever the manager is replaced or read, so the test
     * application must be that class.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    private WebServiceStandIn server;
    private DataBase db;
    /**
     * Set only by open(); after a second activity is opened, text() and image() look up ids in
     * that new activity.
     */
    private Activity screen;

    /** Guest, 40 years old since 10 days, with two body composition readings; the latest has classes set. */
    @Before
    public void setUp() throws Exception {
        // The expected strings, such as "71.50" and "Standard", assume US decimal points and
        // English resources.
        Locale.setDefault(Locale.US);
        server = new WebServiceStandIn().pointConstants();
        // AsyncTask work now runs on the thread that starts it, so work started by a click or a
        // spinner change is done before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WeightScalePagerActivityTest.clearFileProviderRoots();
        // Every screen reads the user name and the weight unit from these preferences; the pound
        // tests overwrite the unit later.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest")
                .putString("Weight_scale_unit", "kg").commit();
        db = new DataBase(ctx);
        RegistrationInfoBean me = db.getGuestInfo();
        // Moving back 40 years and 10 days keeps the computed age at 40 whatever day the test
        // runs; the stored value is the ISO date followed by "T00:00:00".
        me.setUserDateBirth(LocalDate.now().minusYears(40).minusDays(10) + "T00:00:00");
        db.entryRegisterInfo(me);
        // The second reading is the latest, and the first is the previous reading that every up,
        // down or same mark is measured against.
        db.weighttrackentry(Arrays.asList(
                bca("2026-12-01", "70.0", "24.2", "22.0", "50.0", "1500", "8.0", "55.0", "2.8", "40"),
                bca("2026-12-03", "71.5", "24.7", "22.5", "49.5", "1500", "8.0", "56.0", "2.8", "38")));
        // bca() sets no class values, so they are written with SQL on the later row only; the
        // manager is rebuilt after this so that it sees them.
        db.getWritableDatabase().execSQL("UPDATE weight SET body_fat_class=3, muscle_class=2, basal_metabolism_class=0,"
                + " visceral_fat_class=1 WHERE date='2026-12-03'");
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Adds the body values to a weight row made by WeightScalePagerActivityTest.weight. Every
     * reading gets body water mass "38.5" and body type "5". A null argument is stored as null,
     * and readingWithoutBodyCompositionPartShowsZeroGraphsAndShares relies on that.
     */
    private static Lifetrack_infobean bca(String date, String kg, String bmi, String fat, String muscle, String basal,
                                          String visceral, String water, String bone, String age) throws Exception {
        Lifetrack_infobean b = WeightScalePagerActivityTest.weight(date, kg);
        b.setBmi(bmi);
        b.setBody_fat_percentage(fat);
        b.setMuscle_mass(muscle);
        b.setBasal_metabolism(basal);
        b.setVisceral_fat_level(visceral);
        b.setWater_percent(water);
        b.setBody_water_mass("38.5");
        b.setBone_mass(bone);
        b.setBody_age(age);
        b.setBody_type("5");
        return b;
    }

    /**
     * setup() takes the activity through create, start and resume; idling the main looper
     * afterwards runs anything those steps posted.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen = activity;
        return activity;
    }

    /**
     * Throws ClassCastException if the id is not a TextView in the current screen.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the drawable was created from, so assertions compare R.drawable
     * constants and not pixels.
     */
    private int image(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void dashboardPanelOpensTheTwelveValuesWithClassBarsAndTrendMarks() {
        // The BMI panel already shows the later reading's 24.7 before anything is clicked.
        DashboardActivity dashboard = open(DashboardActivity.class, new Intent());
        assertEquals("24.7", ((TextView) dashboard.findViewById(R.id.value_layout_bmi)
                .findViewById(R.id.disp_data_ws_value_textview)).getText().toString());
        dashboard.findViewById(R.id.panel_bca).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(BcaPagerActivity.class.getName(), next.getComponent().getClassName());
        open(BcaPagerActivity.class, next);
        // The weight and muscle values are printed with two decimals, and body type "5" is printed
        // as "Standard". The last value, "(-2)", matches body age 38 against the profile age of
        // 40.
        assertEquals(Arrays.asList("71.50", "24.7", "22.5", "49.50", "1500", "8.0", "56.0", "2.8", "38", "Standard", "(-2)"),
                Arrays.asList(text(R.id.tv_weight), text(R.id.tv_bmi), text(R.id.bodyfatp_value), text(R.id.mmass_value),
                        text(R.id.basal_value), text(R.id.visceral_value), text(R.id.waterp_value), text(R.id.bonemass_value),
                        text(R.id.bodyage_value), text(R.id.bodytype_value), text(R.id.difference_value)));
        // bar: BMI band or class, colour: up / down / same against the previous reading
        assertEquals(R.drawable.weight_2_inc, image(R.id.weight_classbar));
        // Body fat went from 22.0 to 22.5, so the mark is _inc. Muscle went from 50.0 to 49.5, so
        // it is _dec. Visceral fat stayed at 8.0, so it is _same. Basal class 0 gives the empty
        // bar.
        assertEquals(R.drawable.bf_4_inc, image(R.id.bodyfatp_classbar));
        assertEquals(R.drawable.bf3_other34_dec, image(R.id.mmass_classbar));
        assertEquals(R.drawable.other_empty, image(R.id.basal_classbar));
        assertEquals(R.drawable.fatlv_12_same, image(R.id.visceral_classbar));
        // Water went from 55.0 to 56.0 and is marked up. Bone stayed at 2.8 and is marked with the
        // standing figure. Body age went from 40 to 38 and is marked down.
        assertEquals(R.drawable.increase_white, image(R.id.waterp_incr_decr));
        assertEquals(R.drawable.standperson_white, image(R.id.bonemass_incr_decr));
        assertEquals(R.drawable.decrease_white, image(R.id.difference_icon));
    }

    @Test
    public void quantitySpinnerAndRangesRedrawTheGraph() {
        open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class));
        ((Spinner) screen.findViewById(R.id.graph_data_spinner)).setSelection(1);
        // The spinner's selection listener runs only once the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        ChartView daily = screen.findViewById(R.id.daily_chart);
        // Position 1 of the data spinner is body fat. The day graph covers the latest reading's
        // day, so its first point is 22.5.
        assertEquals(22.5f, (Float) daily.getShinobiChart().getSeries().get(0).getDataAdapter().get(0).getY(), 0.001f);
        ((Spinner) screen.findViewById(R.id.date_range_change_spinner)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 of the range spinner is the month graph, whose x axis is labelled in days.
        assertEquals(screen.getString(R.string.graph_x_value_days), text(R.id.tv_graph_type1));
        ChartView monthly = screen.findViewById(R.id.monthly_chart);
        // Both readings fall in the same month, which gives two points.
        assertEquals(2, monthly.getShinobiChart().getSeries().get(0).getDataAdapter().size());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.left_arrow_layout).getVisibility()); // one month only
    }

    @Test
    public void historyDeleteAndCsvShare() throws Exception {
        open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class));
        ((Spinner) screen.findViewById(R.id.date_range_change_spinner)).setSelection(3);
        // Range position 3 shows the history list, and the share button then exports a CSV instead
        // of a picture.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.logo).performClick();
        // The CSV is read only after the share has started an activity, so the file has been
        // written by then.
        WeightScalePagerActivityTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The file is named after the signed-in user, followed by ".BCA.csv", in the cache
        // directory.
        String csv = new String(Files.readAllBytes(new File(screen.getCacheDir(), "Guest.BCA.csv").toPath()), "UTF-8");
        // The assertion message is the whole file, so a failure prints what was written.
        assertTrue(csv, csv.contains("\"71.50\",\"kg\",\"24.7\",\"22.5\",\"49.50\",\"1500\""));
        ListView list = screen.findViewById(R.id.listview_weight_scale_history);
        // Row 0 is the latest reading, as its body fat of 22.5 shows.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("22.5(%)", ((TextView) row.findViewById(R.id.tv_bodyfat)).getText().toString());
        row.findViewById(R.id.btn_delete).performClick();
        // The delete reaches both the database and the in-memory list of the shared manager.
        assertEquals(1, db.getAllWeightDetails().size());
        assertEquals(1, ((AndMedical_App_Global) ctx).getMeasuDataManager().getBcaDataList().size());
    }

    @Test
    public void informationOpensTheDetailWithTrendsAgainstThePreviousReading() {
        // The info button starts the detail screen, which is then opened with the exact intent
        // that was started.
        open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class)).findViewById(R.id.bca_info_button).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(uc421Detailbcadashboard.class.getName(), detail.getComponent().getClassName());
        open(uc421Detailbcadashboard.class, detail);
        // On the detail screen, weight and basal metabolism carry their units.
        assertEquals("71.50 kg", text(R.id.weight_value));
        assertEquals("1500 kcal", text(R.id.basalmetabolism_value));
        assertEquals("Standard", text(R.id.bodytype_value));
        // Weight rose, muscle fell and bone mass stayed the same compared with the earlier
        // reading.
        assertEquals(R.drawable.upperson, image(R.id.weight_diff));
        assertEquals(R.drawable.decrease_bl, image(R.id.musclemass_diff));
        assertEquals(R.drawable.standperson_bl, image(R.id.bonemass_diff));
        screen.findViewById(R.id.button_close).performClick();
        // Close sets RESULT_OK and finishes the detail activity.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void poundsSettingConvertsTheWeightAndItsGraph() {
        // The unit is read when the screen opens, so it has to be switched before open().
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("Weight_scale_unit", "lbs").commit();
        BcaPagerActivity bca = open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class));
        // Unlike the two decimals used in kilograms, the pound value here is shown with three
        // decimals.
        assertEquals("157.631", text(R.id.tv_weight)); // 71.5 / 0.45359
        ChartView daily = screen.findViewById(R.id.daily_chart);
        // 71.5 × 2.2046 = 157.6289, which lies outside the 0.001 tolerance of 157.6, so the
        // plotted value must be rounded to one decimal.
        assertEquals(157.6f, (Float) daily.getShinobiChart().getSeries().get(0).getDataAdapter().get(0).getY(), 0.001f); // 71.5 * 2.2046
        // Switched back to kilograms before calling fixWeightScaleValue directly, which converts a
        // pound value to kilograms: 150 × 0.45359 = 68.0385, within 0.01 of 68.04.
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("Weight_scale_unit", "kg").commit();
        assertEquals(68.04, bca.fixWeightScaleValue("150", "lbs"), 0.01); // 150 * 0.45359
    }

    @Test
    public void tappingAGraphPointShowsThatWholeReadingInPounds() {
        ctx.getSharedPreferences("ANDMEDICAL", 0).edit().putString("Weight_scale_unit", "lbs").commit();
        open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class));
        Spinner range = screen.findViewById(R.id.date_range_change_spinner);
        ((Spinner) screen.findViewById(R.id.graph_data_spinner)).setSelection(1); // body fat, month, back to day
        // These spinner changes only pass through other graphs; the tap below is made on the week
        // graph with weight data.
        range.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        range.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) screen.findViewById(R.id.graph_data_spinner)).setSelection(0); // weight on the week graph
        range.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // At 30 % of the chart width, the tap lands on the earlier reading.
        BloodPressurePagerActivityTest.tap(screen.findViewById(R.id.weekly_chart), 0.3f); // Tuesday's point
        // The earlier reading's 70.0 kg becomes 154.3 lb, printed with two decimals. Its BMI, body
        // fat and body age of 40 follow it.
        assertEquals(Arrays.asList("154.30", "24.2", "22.0", "40"),
                Arrays.asList(text(R.id.tv_weight), text(R.id.tv_bmi), text(R.id.bodyfatp_value), text(R.id.bodyage_value)));
    }

    @Test
    public void informationWithoutAReadingShowsErrForWeightAndBmi() {
        // The manager is rebuilt after the delete, so the screens see no reading at all.
        db.getWritableDatabase().delete("weight", null, null); // a user without any BCA reading
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
        open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class)).findViewById(R.id.bca_info_button).performClick();
        open(uc421Detailbcadashboard.class, shadowOf(screen).getNextStartedActivity());
        // With no reading, both weight and BMI show the value_error string.
        assertEquals(screen.getString(R.string.value_error), text(R.id.weight_value));
        assertEquals(screen.getString(R.string.value_error), text(R.id.bmi_value));
    }

    @Test
    public void readingWithoutBodyCompositionPartShowsZeroGraphsAndShares() throws Exception {
        // the scale sent weight and BMI, but no body composition packet: fat, muscle, basal and water mass stay null
        Lifetrack_infobean partial = bca("2026-12-05", "72.0", "24.9", null, null, null, "8.0", "55.0", "2.8", "40");
        // Body water mass is also cleared; this reading is stored after the two from setUp, so it
        // becomes the latest.
        partial.setBody_water_mass(null);
        db.weighttrackentry(Arrays.asList(partial));
        ((AndMedical_App_Global) ctx).setMeasuDataManager(new MeasuDataManager(ctx));
        open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class));
        // Each missing field is shown as zero in that field's own format: one decimal for fat, two
        // for muscle and none for basal.
        assertEquals(Arrays.asList("72.00", "0.0", "0.00", "0"),
                Arrays.asList(text(R.id.tv_weight), text(R.id.bodyfatp_value), text(R.id.mmass_value), text(R.id.basal_value)));
        ((Spinner) screen.findViewById(R.id.graph_data_spinner)).setSelection(1); // body fat on the week graph
        ((Spinner) screen.findViewById(R.id.date_range_change_spinner)).setSelection(1);
        // The week holds all three readings, but the reading without body fat adds no point to the
        // body fat series.
        shadowOf(Looper.getMainLooper()).idle();
        ChartView weekly = screen.findViewById(R.id.weekly_chart);
        assertEquals(2, weekly.getShinobiChart().getSeries().get(0).getDataAdapter().size()); // 12-01 and 12-03
        ((Spinner) screen.findViewById(R.id.date_range_change_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.listview_weight_scale_history);
        View row = list.getAdapter().getView(0, null, list);
        // Row 0 is the partial reading, and its missing body fat is shown as 0.0.
        assertEquals("0.0(%)", ((TextView) row.findViewById(R.id.tv_bodyfat)).getText().toString());
        screen.findViewById(R.id.logo).performClick();
        WeightScalePagerActivityTest.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        String csv = new String(Files.readAllBytes(new File(screen.getCacheDir(), "Guest.BCA.csv").toPath()), "UTF-8");
        // The CSV writes the same zeros where the values are missing.
        assertTrue(csv, csv.contains("\"72.00\",\"kg\",\"24.9\",\"0.0\",\"0.00\""));
    }

    @Test
    public void bodyFatGraphHasNoWeightGoalLine() {
        Goal_value_infobean goal = new Goal_value_infobean();
        goal.setGoalWeight("65");
        goal.setGoalWeightScaleUnit("kg");
        // Stored as the guest's goal, so the weight graph draws a second series at 65 kg.
        db.entryGuestGoalValues(goal);
        open(BcaPagerActivity.class, new Intent(ctx, BcaPagerActivity.class));
        ChartView daily = screen.findViewById(R.id.daily_chart);
        assertEquals(2, daily.getShinobiChart().getSeries().size()); // weight and its goal line
        ((Spinner) screen.findViewById(R.id.graph_data_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, daily.getShinobiChart().getSeries().size()); // body fat only
    }
}
