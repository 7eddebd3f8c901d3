package jp.co.midetix.andconnectwi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.uw204nfc.UW204NFCReaderActivity;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;
import jp.co.midetix.andconnectwi.view.BcaDisplayDataLayout;
import jp.co.midetix.andconnectwi.view.GlucoseReadingDisplayLayout;

/**
 * The screen after sign-in: one panel per kind of measurement with its latest reading from the
 * app's MeasuDataManager, and the slide menu.
 */
public class DashboardActivity extends ADBaseActivity {
    private SlideMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.ibDashBoard).setVisibility(View.GONE);
        slideMenu = setUpScreen(this, R.string.dashboard_title);
        findViewById(R.id.uw204_sync).setOnClickListener(v -> UW204NFCReaderActivity.startActivityToSync(this));
        findViewById(R.id.button_plus).setOnClickListener(v -> manualEntry("glucose"));
        findViewById(R.id.panel_bp).findViewById(R.id.dash_plus).setOnClickListener(v -> manualEntry("bp"));
        findViewById(R.id.panel_ws).findViewById(R.id.dash_plus).setOnClickListener(v -> manualEntry("ws"));
        findViewById(R.id.panel_th).findViewById(R.id.dash_plus).setOnClickListener(v -> manualEntry("th"));
    }

    private static final int REQUEST_MANUAL_ENTRY = 2;

    private void manualEntry(String kind) {
        startActivityForResult(new Intent(this, GlucoseMeterInputActivity.class).putExtra("InputType", kind), REQUEST_MANUAL_ENTRY);
    }

    /** Stores a blood pressure, weight or temperature entered by hand into the user's database (glucose stores itself). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode != REQUEST_MANUAL_ENTRY || resultCode != RESULT_OK) return;
        String user = ADSharedPreferences.getString("login_username", "");
        DataBase db = user.equalsIgnoreCase("Guest") ? new DataBase(this) : new DataBase(this, user);
        Date now = new Date();
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        b.setTime(new SimpleDateFormat("HH:mm", Locale.US).format(now));
        b.setDateTimeStamp(String.valueOf(now.getTime()));
        b.setDeviceId("manual");
        b.setIsSynced("no");
        List<Lifetrack_infobean> list = Collections.singletonList(b);
        Bundle bp = result == null ? null : result.getBundleExtra("manual_bp");
        Bundle ws = result == null ? null : result.getBundleExtra("manual_ws");
        Bundle th = result == null ? null : result.getBundleExtra("manual_th");
        if (bp != null) {
            b.setSystolic(bp.getString("systolic"));
            b.setDiastolic(bp.getString("diastolic"));
            b.setPulse(bp.getString("pulseRate"));
            db.bpEntry(list);
            db.bpEntry_unsync(list);
        } else if (ws != null) {
            b.setWeight(String.valueOf(ws.getDouble("weight")));
            b.setWeightUnit(ws.getString("unit"));
            db.weighttrackentry(list);
            db.weightTrackEntryUnsynced(list);
        } else if (th != null) {
            b.setThermometerValue(String.valueOf(th.getDouble("temperatureValue")));
            b.setThermometerUnit(th.getString("temperatureUnit"));
            b.setThermometerDeviceName(th.getString("modelName"));
            db.entryThermometerInfo(list);
        }
        db.close();
        ((AndMedical_App_Global) getApplication()).getMeasuDataManager().initDatabase();
    }

    /** Sets the header text and starts the slide menu with the signed-in user's names and flags. */
    static SlideMenu setUpScreen(ADBaseActivity act, int title) {
        ((TextView) act.findViewById(R.id.header)).setText(title);
        SharedPreferences prefs = act.getSharedPreferences("ANDMEDICAL", 0);
        String user = ADSharedPreferences.getString("login_username", "");
        final SlideMenu menu = (SlideMenu) act.findViewById(R.id.slideMenu);
        menu.init(act, act, 333, user, user, prefs.getString("addnewuservisiblity", ""),
                prefs.getString("manageuservisibility", ""), prefs.getString("frommanagevisibility", ""),
                ADSharedPreferences.getString("login_lastname", ""));
        menu.setHeaderImage(act.getResources().getDrawable(R.drawable.logo_small));
        menu.setOnClickListener(v -> menu.show());
        return menu;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndMedical_App_Global app = (AndMedical_App_Global) getApplication();
        MeasuDataManager data = app.getMeasuDataManager();
        if (getIntent().getBooleanExtra(UW204NFCReaderActivity.UW204_DATA_SYNC, false)) data.syncMeasudata(0, true);
        Lifetrack_infobean bp = latest(data.getBpDataList());
        panel(R.id.panel_bp, R.string.blood_pressure, bp, bp == null ? null : bp.getSystolic() + "/"
                + bp.getDiastolic() + " " + getString(R.string.unit_mmhg) + "  " + bp.getPulse() + getString(R.string.unit_pulse));
        Lifetrack_infobean ws = latest(data.getWsDataList());
        panel(R.id.panel_ws, R.string.weight_scale, ws, ws == null ? null : ws.getWeight() + " " + ws.getWeightUnit());
        Lifetrack_infobean th = latest(data.getTmDataList());
        panel(R.id.panel_th, R.string.thermometer, th, th == null ? null : th.getThermometerValue() + " °");
        plus(R.id.panel_bp, GlucoseUtilities.getUsersBpEnable(this));
        plus(R.id.panel_ws, GlucoseUtilities.getUsersWsEnable(this));
        plus(R.id.panel_th, GlucoseUtilities.getUsersThEnable(this));
        Lifetrack_infobean am = latest(data.getAmDataList());
        panel(R.id.panel_am, R.string.activity_monitor, am, am == null ? null : am.getSteps() + " " + getString(R.string.unit_steps));
        ((GlucoseReadingDisplayLayout) findViewById(R.id.panel_gm)).setData(latest(data.getGmDataList()));
        BcaDisplayDataLayout bca = (BcaDisplayDataLayout) findViewById(R.id.panel_bca);
        Lifetrack_infobean bcaData = latest(data.getBcaDataList());
        if (bcaData == null) {
            bca.setDataNull(true);
        } else {
            bca.setData(bcaData);
        }
    }

    /** The latest reading: the lists are oldest first. */
    private static Lifetrack_infobean latest(List<Lifetrack_infobean> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void panel(int id, int title, Lifetrack_infobean data, String value) {
        View panel = findViewById(id);
        ((TextView) panel.findViewById(R.id.dash_title)).setText(title);
        ((TextView) panel.findViewById(R.id.dash_date)).setText(data == null ? "" : data.getDate() + " " + data.getTime());
        ((TextView) panel.findViewById(R.id.dash_value)).setText(value == null ? getString(R.string.no_reading) : value);
    }

    /** Offers manual entry on a panel when its setting is "yes". */
    private void plus(int panel, String enabled) {
        findViewById(panel).findViewById(R.id.dash_plus).setVisibility("yes".equals(enabled) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public SlideMenu getSlideMenu() {
        return slideMenu;
    }
}
