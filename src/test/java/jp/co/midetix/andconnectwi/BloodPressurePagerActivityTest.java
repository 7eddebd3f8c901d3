/*
 * Robolectric tests of the blood pressure screen on a 360 × 640 dp display. setUp stores three
 * guest readings: one early reading and, nine days later, a morning and an evening reading, the
 * evening one flagged as an irregular beat. It then opens BloodPressurePagerActivity with the
 * intent that a click on the dashboard panel starts. The tests cover the latest value, range and
 * period paging, switching between the pressure and pulse graphs, deleting from history together
 * with the server copy, the month report, printing, PNG and CSV sharing, and readings stored while
 * the screen is open. The static helpers bp, store, idle, swipe, tap and sharedIntent are also
 * called from other test classes.
 */
package jp.co.midetix.andconnectwi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.ShinobiChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.ConnectionManager;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.report.GraphReportAdaptor;
import jp.co.midetix.andconnectwi.report.ReportView;
import jp.co.midetix.andconnectwi.report.printer.ReportPrintDocumentAdaptor;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.AndMedicalConstant;
import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

import org.json.JSONObject;

/**
 * The fixed screen size sets the view widths that swipe, tap and the report touch use to compute
 * coordinates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BloodPressurePagerActivityTest {

    /**
     * dateTimeStamp holds epoch milliseconds parsed from the date and time in the default time
     * zone; a malformed date or time makes parse throw.
     */
    public static Lifetrack_infobean bp(String date, String time, String sys, String dia, String pulse, String ihb) throws Exception {
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(date);
        b.setTime(time);
        b.setDateTimeStamp(String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date + " " + time).getTime()));
        b.setSystolic(sys);
        b.setDiastolic(dia);
        b.setPulse(pulse);
        b.setIrregularPulseDetection(ihb);
        return b;
    }

    /** Stores readings in the guest database as a device would. */
    public static void store(Lifetrack_infobean... readings) {
        // The guest user is written on every call, so a later DataBase(c) opens the guest's
        // database.
        Context c = RuntimeEnvironment.getApplication();
        c.getSharedPreferences("ANDMEDICAL", 0).edit().putString("login_username", "Guest").commit();
        DataBase db = new DataBase(c);
        // The varargs are copied into an ArrayList before being passed to bpEntry.
        db.bpEntry(new ArrayList<>(Arrays.asList(readings)));
        db.close();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick horizontal fling across the middle of the view. */
    static void swipe(View v, float fromRatio, float toRatio) {
        // A DOWN, two MOVEs at one third and two thirds of the way, and an UP, 10 ms apart. With a
        // width of 300 and ratios 0.7 to 0.2, x runs 210, 160, 110, 60 within 30 ms.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, from = v.getWidth() * fromRatio, to = v.getWidth() * toRatio;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (from * 2 + to) / 3, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to * 2) / 3, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, to, y, 0));
    }

    /**
     * DOWN and UP at the same point, 50 ms apart.
     */
    static void tap(View v, float xRatio) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() * xRatio, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    BloodPressurePagerActivity activity;

    @Before
    public void setUp() throws Exception {
        // The evening reading, 145/92 with pulse 72 and the flag "1", is the latest and is shown
        // first.
        store(bp("2026-11-30", "08:00", "118", "76", "64", "0"),
                bp("2026-12-09", "07:30", "128", "82", "70", "0"),
                bp("2026-12-09", "20:15", "145", "92", "72", "1"));
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.panel_bp).performClick();
        // Started from the intent the dashboard produced, so the activity gets whatever that
        // intent carries.
        activity = Robolectric.buildActivity(BloodPressurePagerActivity.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    ShinobiChart chart(int id) {
        return ((ChartView) activity.findViewById(id)).getShinobiChart();
    }

    void selectRange(int position) {
        ((Spinner) activity.findViewById(R.id.date_range_change_spinner)).setSelection(position);
        idle();
    }

    @Test
    public void showsLatestReading() {
        assertEquals("145", text(R.id.tv_sys_value));
        assertEquals("92", text(R.id.tv_dia_value));
        assertEquals("72", text(R.id.tv_pulse_value));
        // The irregular heartbeat mark is visible because the latest reading's flag is "1".
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disp_data_bpDash_ihb).getVisibility());
        ImageView bar = activity.findViewById(R.id.bp_division_bar_imageview);
        assertEquals(R.drawable.bp_bar_under_red, shadowOf(bar.getDrawable()).getCreatedFromResId());
        assertTrue(text(R.id.tv_graph_title).length() > 0);
        // The day graph covers the latest day, whose morning and evening readings give two points.
        assertEquals(2, chart(R.id.daily_Chart).getSeries().get(0).getDataAdapter().size());
    }

    @Test
    public void changesRangeAndStepsThroughPeriods() {
        View left = activity.findViewById(R.id.left_arrow_layout), right = activity.findViewById(R.id.right_arrow_layout);
        // An earlier day holds data, so only the left arrow shows.
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // Moves to the earlier day with data, whose only reading is 118. Nothing lies before it,
        // so the left arrow hides.
        left.performClick();
        assertEquals("118", text(R.id.tv_sys_value));
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // A right-to-left fling moves forward again, to the latest day.
        swipe(activity.findViewById(R.id.display_datetime_area), 0.7f, 0.2f);
        assertEquals("145", text(R.id.tv_sys_value));

        // At 30 % of the chart width, the tap selects the morning reading.
        tap(activity.findViewById(R.id.daily_Chart), 0.3f);
        assertEquals("128", text(R.id.tv_sys_value));

        selectRange(1);
        assertEquals(activity.getString(R.string.graph_x_value_weeks), text(R.id.tv_graph_type1));
        // This week holds only the later day, whose two readings give two points; the earlier week
        // still has data, so the left arrow shows.
        assertEquals(2, chart(R.id.weekly_Chart).getSeries().get(0).getDataAdapter().size());
        assertEquals(View.VISIBLE, left.getVisibility());

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Paging the ViewPager to the third page also moves the range spinner to the month graph.
        idle();
        assertEquals(activity.getString(R.string.graph_x_value_days), text(R.id.tv_graph_type1));
        assertEquals(2, ((Spinner) activity.findViewById(R.id.date_range_change_spinner)).getSelectedItemPosition());
        // The month graph shows one point for the day that holds both readings.
        assertEquals(1, chart(R.id.yearly_Chart).getSeries().get(0).getDataAdapter().size());

        ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0);
        idle();
        assertEquals(2, chart(R.id.daily_Chart).getSeries().get(0).getDataAdapter().size());
    }

    @Test
    public void weekTitleNamesSundayToSaturday() {
        selectRange(1);
        // Weeks run from Sunday to Saturday, and the left arrow steps back exactly seven days.
        assertEquals("Dec 06, 2026 - Dec 12, 2026", text(R.id.tv_graph_title));
        activity.findViewById(R.id.left_arrow_layout).performClick();
        assertEquals("Nov 29, 2026 - Dec 05, 2026", text(R.id.tv_graph_title));
    }

    @Test
    public void switchesBetweenPressureAndPulseGraph() {
        // Clicking the pulse area swaps the graph to a single pulse series.
        activity.findViewById(R.id.heartbeatrate_value_area).performClick();
        List<?> series = chart(R.id.daily_Chart).getSeries();
        assertEquals(1, series.size());
        // The second point is the evening pulse. assertEquals compares objects here, so getY must
        // return an Integer equal to 72.
        assertEquals(72, chart(R.id.daily_Chart).getSeries().get(0).getDataAdapter().get(1).getY());

        activity.findViewById(R.id.bloodpressure_value_area).performClick();
        // Back on pressure, the graph shows two series.
        assertEquals(2, chart(R.id.daily_Chart).getSeries().size());
    }

    @Test
    public void listsAndDeletesReadings() throws Exception {
        // Creates an account on WebServiceStandIn, logs in, stores the token and uploads the
        // latest reading with its timestamp, so the delete below has a server copy to remove.
        WebServiceStandIn server = new WebServiceStandIn().pointConstants();
        ConnectionManager connection = new ConnectionManager();
        connection.getJSONFromUrl(AndMedicalConstant.CREATE_PROFILE_URL, new JSONObject().put("emailAddress", "a@b.c").put("password", "pw"));
        String token = new JSONObject(connection.setUpHttpGet(AndMedicalConstant.LOGIN_URL + "a@b.c&password=pw", ""))
                .getJSONObject("entity").getString("authToken");
        ADSharedPreferences.putString("auth_token", token);
        // Index 2 is the latest of the three readings in the manager's list.
        Lifetrack_infobean latest = ((AndMedical_App_Global) activity.getApplication()).getMeasuDataManager().getBpDataList().get(2);
        connection.uploadReading(AndMedicalConstant.UPLAOD_BP_READING, token,
                new JSONObject().put("readingType", "bp").put("readingTakenTime", latest.getDateTimeStamp()).toString());
        // Taken from the one account's list of readings on the server; the test watches it empty.
        List<JSONObject> uploaded = server.readings.values().iterator().next();

        // Range position 5 swaps the graph area for the history list.
        selectRange(5);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.li_bp_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_graph).getVisibility());
        ListView list = activity.findViewById(R.id.listview_blood_pressure_history);
        assertEquals(3, list.getAdapter().getCount());

        View row = list.getAdapter().getView(0, null, list);
        // The row is measured and laid out at the list's width so that swipe gets real
        // coordinates; an unlaid row has width 0.
        row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        // The first row is the newest reading.
        assertEquals("145", ((TextView) row.findViewById(R.id.tv_systolic)).getText().toString());
        // A leftward fling on the row reveals its delete button.
        swipe(row.findViewById(R.id.ll_History), 0.8f, 0.1f);
        View delete = row.findViewById(R.id.btn_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // The server-side delete finishes on another thread, so this waits up to two seconds of
        // real time for the list to empty.
        for (int i = 0; i < 200 && !uploaded.isEmpty(); i++) {
            Thread.sleep(10);
        }
        idle();
        server.close();
        assertTrue(uploaded.isEmpty());

        DataBase db = new DataBase(activity);
        // The delete reaches the database, the shared manager and the list adapter.
        assertEquals(2, db.getbpDetails().size());
        db.close();
        assertEquals(2, ((AndMedical_App_Global) activity.getApplication()).getMeasuDataManager().getBpDataList().size());
        assertEquals(2, ((ListView) activity.findViewById(R.id.listview_blood_pressure_history)).getAdapter().getCount());

        // Back from history returns to the graph, which now shows 128, the latest reading left.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_graph).getVisibility());
        assertEquals("128", text(R.id.tv_sys_value));
    }

    @Test
    public void showsMonthReportAndPicksDayAverage() {
        // Range position 3 shows the month report in place of the graph.
        selectRange(3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.area_report).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.area_graph).getVisibility());
        ReportView report = activity.findViewById(R.id.layout_reportview);
        assertTrue(report.getAdaptor() instanceof GraphReportAdaptor);
        assertEquals("145", text(R.id.tv_sys_value));

        // The report is drawn once onto a bitmap of its own size before it is touched.
        report.draw(new Canvas(Bitmap.createBitmap(report.getWidth(), report.getHeight(), Bitmap.Config.ARGB_8888)));
        long t = SystemClock.uptimeMillis();
        // AM half of the last of the 30 day columns (x 30 + 29.25 * 12.74 of 430)
        float x = report.getWidth() * 0.935f, y = report.getHeight() / 2f;
        report.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only a DOWN is sent, and a second of looper time passes before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The AM half of the last day picks its morning reading.
        assertEquals("128", text(R.id.tv_sys_value));

        // Position 4 switches the report to DivisionReportAdaptor.
        selectRange(4);
        assertTrue(report.getAdaptor() instanceof jp.co.midetix.andconnectwi.report.DivisionReportAdaptor);
    }

    @Implements(PrintManager.class)
    public static class CapturingPrintManager {
        static PrintDocumentAdapter adapter;
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes printAttributes) {
            adapter = documentAdapter;
            attributes = printAttributes;
            return null;
        }
    }

    @Test
    @Config(shadows = CapturingPrintManager.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void printsA4Report() {
        activity.findViewById(R.id.logo_printer).performClick();
        // Printing asks for A4 paper.
        assertEquals(PrintAttributes.MediaSize.ISO_A4, CapturingPrintManager.attributes.getMediaSize());
        ReportPrintDocumentAdaptor adaptor = (ReportPrintDocumentAdaptor) CapturingPrintManager.adapter;
        adaptor.onStart();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // A first layout with no old attributes, at 300 dpi and with no margins; the callback only
        // captures the document info.
        adaptor.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                        .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(),
                new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
                    @Override
                    public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                        info[0] = i;
                    }
                }, null);
        assertEquals(1, info[0].getPageCount());
        // The page itself (PdfDocument has no native part here) is drawn on a bitmap.
        Bitmap page = Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888);
        adaptor.onDraw(new Canvas(page), page.getWidth(), page.getHeight());
        // The page must differ from a blank bitmap of the same size.
        assertFalse(page.sameAs(Bitmap.createBitmap(595, 842, Bitmap.Config.ARGB_8888)));
        adaptor.onFinish();
    }

    /**
     * Polls up to 200 times, 10 ms apart, idling each time until a started activity appears, then
     * returns the intent inside that chooser. If nothing starts, chooser stays null and the call
     * throws.
     */
    static Intent sharedIntent(android.app.Activity activity) throws InterruptedException {
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(10);
            idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharesGraphPictureAndReadingsCsv() throws Exception {
        // From the graph view, sharing writes a PNG in the cache directory and sends it through
        // the file provider.
        activity.findViewById(R.id.logo).performClick();
        Intent mail = sharedIntent(activity);
        assertEquals("image/png", mail.getType());
        assertEquals(Uri.parse("content://jp.co.midetix.andconnectwi.fileprovider/cache/Guest.BP.png"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(activity.getCacheDir(), "Guest.BP.png").length() > 0);

        // From the history list, the same button shares a CSV instead.
        selectRange(5);
        activity.findViewById(R.id.logo).performClick();
        mail = sharedIntent(activity);
        assertEquals(Uri.parse("content://jp.co.midetix.andconnectwi.fileprovider/cache/Guest.BP.csv"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
        List<String> lines = Files.readAllLines(new File(activity.getCacheDir(), "Guest.BP.csv").toPath());
        // The file starts with a byte order mark before the quoted header.
        assertEquals("\uFEFF\"Date\",\"SYS\",\"DIA\",\"Pulse\"", lines.get(0));
        // Rows are newest first, with dates in month/day/year form.
        assertEquals("\"12/09/2026 20:15\",\"145\",\"92\",\"72\"", lines.get(1));
        // One header line plus the three readings.
        assertEquals(4, lines.size());
    }

    @Test
    public void dashboardShowsLatestAfterCsvShare() throws Exception {
        selectRange(5);
        activity.findViewById(R.id.logo).performClick();
        sharedIntent(activity);
        // After the share finishes the screen, a new dashboard still shows the latest reading.
        activity.finish();
        View panel = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.panel_bp);
        assertEquals("2026-12-09 20:15", ThermometerPagerActivityTest.text(panel, R.id.dash_date));
        assertTrue(ThermometerPagerActivityTest.text(panel, R.id.dash_value).startsWith("145/92"));
    }

    @Test
    public void showsReadingStoredWhileOpen() throws Exception {
        store(bp("2026-12-10", "06:45", "122", "79", "66", "0"));
        ((AndMedical_App_Global) activity.getApplication()).getMeasuDataManager().syncMeasudata(1, true);
        // syncMeasudata reloads the manager, and idling lets the open screen redraw.
        idle();
        // The new reading becomes the latest, and its day has a single point.
        assertEquals("122", text(R.id.tv_sys_value));
        assertEquals(1, chart(R.id.daily_Chart).getSeries().get(0).getDataAdapter().size());
    }

    @Test
    public void monthGraphKeepsADayWhosePulseWasNotMeasured() throws Exception {
        store(bp("2026-12-10", "08:00", "131", "85", "-2048", "0")); // the monitor sends -2048 for a pulse it did not measure
        ((AndMedical_App_Global) activity.getApplication()).getMeasuDataManager().syncMeasudata(1, true);
        idle();
        selectRange(2);
        // Range position 2 is the month graph.
        DataAdapter<?, ?> sys = chart(R.id.yearly_Chart).getSeries().get(0).getDataAdapter();
        assertEquals(2, sys.size()); // 12-09 and 12-10
        // The day whose pulse is -2048 still has its systolic point, as an Integer.
        assertEquals(131, sys.get(1).getY());
    }

    /** Stands in for the native PDF library Robolectric lacks: the document and its pages get handles; nothing is written. */
    @Implements(PdfDocument.class)
    public static class NativePdfStandIn {
        @Implementation
        protected long nativeCreateDocument() {
            return 1;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
            return 1;
        }
    }

    @Test
    @Config(shadows = {CapturingPrintManager.class, NativePdfStandIn.class})
    public void cancelledPrintWriteIsReportedAndTheNextWriteFinishes() throws Exception {
        activity.findViewById(R.id.logo_printer).performClick();
        ReportPrintDocumentAdaptor adaptor = (ReportPrintDocumentAdaptor) CapturingPrintManager.adapter;
        // A4 at 300 dpi with no margins, used for both layouts.
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        // An empty callback that ignores layout results.
        PrintDocumentAdapter.LayoutResultCallback laidOut = new PrintDocumentAdapter.LayoutResultCallback() {
        };
        File out = File.createTempFile("report", ".pdf");
        out.deleteOnExit();
        // The write callbacks may arrive on another thread, so latches with a two-second wait
        // stand between each write and its assertion.
        CountDownLatch cancelled = new CountDownLatch(1), finished = new CountDownLatch(1);
        adaptor.onStart();
        adaptor.onLayout(null, a4, new CancellationSignal(), laidOut, null);
        // the user changes a print option while the preview is written: the framework cancels that write ...
        CancellationSignal cancel = new CancellationSignal();
        // The signal is cancelled before onWrite is called, so the write must report
        // onWriteCancelled.
        cancel.cancel();
        adaptor.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE), cancel,
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteCancelled() {
                        cancelled.countDown();
                    }
                });
        assertTrue(cancelled.await(2, TimeUnit.SECONDS));
        // ... then lays out and writes again
        adaptor.onLayout(a4, a4, new CancellationSignal(), laidOut, null);
        // A fresh, uncancelled signal lets this write reach onWriteFinished.
        adaptor.onWrite(new PageRange[]{PageRange.ALL_PAGES}, ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE), new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        finished.countDown();
                    }
                });
        assertTrue(finished.await(2, TimeUnit.SECONDS));
        adaptor.onFinish();
    }
}
