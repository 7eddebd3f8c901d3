/*
 * Runs the home screen, where each panel shows the newest reading of one measurement type from the
 * app's MeasuDataManager and opens that type's pager. Readings entered by hand come back through
 * onActivityResult. Readings from Bluetooth devices come as broadcasts from BleReceivedService,
 * which onCreate starts and binds while an LE scan runs. onBleEvent moves a connected device
 * through discovery and setup, and storeReading writes each finished reading to the signed-in
 * user's DataBase, asks the manager to sync and repaints the panels. onDestroy stops the scan and
 * releases the receiver and binding.
 */
package jp.co.midetix.andconnectwi;

import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.gatt.ADGattUUID;
import jp.co.midetix.andconnectwi.gatt.BleReceivedService;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.uw204nfc.UW204NFCReaderActivity;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;
import jp.co.midetix.andconnectwi.utilities.ThermometerUtilites;
import jp.co.midetix.andconnectwi.view.BcaDisplayDataLayout;
import jp.co.midetix.andconnectwi.view.GlucoseReadingDisplayLayout;
import jp.co.midetix.andconnectwi.view.detected.DetectedFragment;

/**
 * The screen after sign-in: one panel per kind of measurement with its latest reading from the
 * app's MeasuDataManager, and the slide menu.
 */
public class DashboardActivity extends ADBaseActivity {
    private SlideMenu slideMenu;
    private Lifetrack_infobean shownGlucose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.ibDashBoard).setVisibility(View.GONE);
        slideMenu = setUpScreen(this, R.string.dashboard_title);
        findViewById(R.id.panel_bp).setOnClickListener(v -> startActivity(new Intent(this, BloodPressurePagerActivity.class)));
        findViewById(R.id.panel_th).setOnClickListener(v -> startActivity(new Intent(this, ThermometerPagerActivity.class)));
        findViewById(R.id.panel_am).setOnClickListener(v -> startActivity(new Intent(this, ActivityMonitorPagerActivity.class)));
        findViewById(R.id.panel_gm).setOnClickListener(v -> startActivity(new Intent(this, GlucoseMeterPagerActivity.class)));
        findViewById(R.id.image_left_arrow).setOnClickListener(v -> stepGlucose(-1));
        findViewById(R.id.image_right_arrow).setOnClickListener(v -> stepGlucose(1));
        findViewById(R.id.panel_ws).setOnClickListener(v -> startActivity(new Intent(this, WeightScalePagerActivity.class)));
        findViewById(R.id.panel_bca).setOnClickListener(v -> startActivity(new Intent(this, BcaPagerActivity.class)));
        findViewById(R.id.uw204_sync).setOnClickListener(v -> UW204NFCReaderActivity.startActivityToSync(this));
        // The blood pressure, weight and thermometer panels each hold a view with the same id
        // dash_plus, so each is found inside its own panel rather than from the activity.
        findViewById(R.id.button_plus).setOnClickListener(v -> manualEntry("glucose"));
        findViewById(R.id.panel_bp).findViewById(R.id.dash_plus).setOnClickListener(v -> manualEntry("bp"));
        findViewById(R.id.panel_ws).findViewById(R.id.dash_plus).setOnClickListener(v -> manualEntry("ws"));
        findViewById(R.id.panel_th).findViewById(R.id.dash_plus).setOnClickListener(v -> manualEntry("th"));
        startBleMeasurements();
    }

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int REQUEST_MANUAL_ENTRY = 2;

    private void manualEntry(String kind) {
        startActivityForResult(new Intent(this, GlucoseMeterInputActivity.class).putExtra("InputType", kind), REQUEST_MANUAL_ENTRY);
    }

    /** Stores a blood pressure, weight or temperature entered by hand into the user's database (glucose stores itself). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // "Guest", in any letter case, uses the DataBase constructor without a user name, and
        // every other login uses the per-user one.
        if (requestCode != REQUEST_MANUAL_ENTRY || resultCode != RESULT_OK) return;
        String user = ADSharedPreferences.getString("login_username", "");
        DataBase db = user.equalsIgnoreCase("Guest") ? new DataBase(this) : new DataBase(this, user);
        // Entries made by hand are dated with the time the result arrives.
        Date now = new Date();
        Lifetrack_infobean b = new Lifetrack_infobean();
        b.setDate(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        b.setTime(new SimpleDateFormat("HH:mm", Locale.US).format(now));
        b.setDateTimeStamp(String.valueOf(now.getTime()));
        b.setDeviceId("manual");
        b.setIsSynced("no");
        // b is wrapped before its measurement fields are set. The list holds the same object, so
        // the fields set below are the ones written.
        List<Lifetrack_infobean> list = Collections.singletonList(b);
        Bundle bp = result == null ? null : result.getBundleExtra("manual_bp");
        Bundle ws = result == null ? null : result.getBundleExtra("manual_ws");
        Bundle th = result == null ? null : result.getBundleExtra("manual_th");
        // Only the first bundle present, in the order blood pressure, weight, temperature, is
        // stored. With none present nothing is written, but the database is still closed and the
        // manager initialised again.
        if (bp != null) {
            b.setSystolic(bp.getString("systolic"));
            b.setDiastolic(bp.getString("diastolic"));
            b.setPulse(bp.getString("pulseRate"));
            db.bpEntry(list);
            // Blood pressure and weight are each written through two entry calls, temperature
            // through one.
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
        // The menu flags come from the "ANDMEDICAL" preferences, while the user names come through
        // ADSharedPreferences.
        SharedPreferences prefs = act.getSharedPreferences("ANDMEDICAL", Context.MODE_PRIVATE);
        String user = ADSharedPreferences.getString("login_username", "");
        final SlideMenu menu = (SlideMenu) act.findViewById(R.id.slideMenu);
        // The login user name is passed for both name arguments, and the last name is passed
        // separately.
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
        MeasuDataManager data = ((AndMedical_App_Global) getApplication()).getMeasuDataManager();
        // The sync extra stays on the starting intent, so each resume of that instance syncs with
        // kind 0 again before the panels are painted.
        if (getIntent().getBooleanExtra(UW204NFCReaderActivity.UW204_DATA_SYNC, false)) data.syncMeasudata(0, true);
        showReadings();
    }

    private void showReadings() {
        AndMedical_App_Global app = (AndMedical_App_Global) getApplication();
        MeasuDataManager data = app.getMeasuDataManager();
        Lifetrack_infobean bp = latest(data.getBpDataList());
        // A missing reading passes a null value, which panel() shows as no_reading with an empty
        // date.
        panel(R.id.panel_bp, R.string.blood_pressure, bp, bp == null ? null : bp.getSystolic() + "/"
                + bp.getDiastolic() + " " + getString(R.string.unit_mmhg) + "  " + bp.getPulse() + getString(R.string.unit_pulse));
        Lifetrack_infobean ws = latest(data.getWsDataList());
        panel(R.id.panel_ws, R.string.weight_scale, ws, ws == null ? null : ws.getWeight() + " " + ws.getWeightUnit());
        Lifetrack_infobean th = latest(data.getTmDataList());
        // The number is formatted by the degree unit read from the device name, while the suffix
        // is the unit currently chosen in the settings.
        panel(R.id.panel_th, R.string.thermometer, th, th == null ? null : ThermometerUtilites.getDegreeUnitFromThermometerName(th)
                .format(ThermometerUtilites.convertValueFromDegreeUnit(th)) + " " + ThermometerUtilites.getCurrentUnit(this));
        // A panel whose setting is anything but "yes" becomes INVISIBLE, so its plus button keeps
        // its place in the layout.
        plus(R.id.panel_bp, GlucoseUtilities.getUsersBpEnable(this));
        plus(R.id.panel_ws, GlucoseUtilities.getUsersWsEnable(this));
        plus(R.id.panel_th, GlucoseUtilities.getUsersThEnable(this));
        Lifetrack_infobean am = latest(data.getAmDataList());
        panel(R.id.panel_am, R.string.activity_monitor, am, am == null ? null : am.getSteps() + " " + getString(R.string.unit_steps));
        ((GlucoseReadingDisplayLayout) findViewById(R.id.panel_gm)).setData(shownGlucose = latest(data.getGmDataList()));
        // The body composition panel is told explicitly when there is no reading, rather than
        // being given null.
        BcaDisplayDataLayout bca = (BcaDisplayDataLayout) findViewById(R.id.panel_bca);
        Lifetrack_infobean bcaData = latest(data.getBcaDataList());
        if (bcaData == null) {
            bca.setDataNull(true);
        } else {
            bca.setData(bcaData);
        }
    }

    /** Shows the glucose reading before (-1) or after (1) the one shown; the panel shows an arrow only where one exists. */
    private void stepGlucose(int by) {
        List<Lifetrack_infobean> list = ((AndMedical_App_Global) getApplication()).getMeasuDataManager().getGmDataList();
        // Steps from the index of the reading shown now. Showing index 3 in a list of 5, the left
        // arrow moves to 2 and the right arrow to 4.
        shownGlucose = list.get(list.indexOf(shownGlucose) + by);
        ((GlucoseReadingDisplayLayout) findViewById(R.id.panel_gm)).setData(shownGlucose);
    }

    /** The latest reading: the lists are oldest first. */
    private static Lifetrack_infobean latest(List<Lifetrack_infobean> list) {
        // A null or empty list gives null, which the panels show as no reading.
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void panel(int id, int title, Lifetrack_infobean data, String value) {
        // The title, date and value views are found inside the panel, because each panel layout
        // uses the same ids.
        View panel = findViewById(id);
        ((TextView) panel.findViewById(R.id.dash_title)).setText(title);
        ((TextView) panel.findViewById(R.id.dash_date)).setText(data == null ? "" : data.getDate() + " " + data.getTime());
        ((TextView) panel.findViewById(R.id.dash_value)).setText(value == null ? getString(R.string.no_reading) : value);
    }

    /** Offers manual entry on a panel when its setting is "yes". */
    private void plus(int panel, String enabled) {
        // Only the exact lower-case string "yes" shows the button.
        findViewById(panel).findViewById(R.id.dash_plus).setVisibility("yes".equals(enabled) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public SlideMenu getSlideMenu() {
        return slideMenu;
    }

    // ---- Bluetooth measurements (area gatt): host of BleReceivedService and DetectedFragment ----
    private DetectedFragment detectedFragment;
    /**
     * Entries are only ever added while the activity lives. contains uses BluetoothDevice
     * equality, which compares hardware addresses, so a device that is seen again is not added
     * twice.
     */
    private final ArrayList<BluetoothDevice> detectedDevices = new ArrayList<>();
    /** The UC-421 reading being put together from its weight, body composition and extra parts. */
    private Lifetrack_infobean uc421Reading;

    /**
     * Both callbacks do nothing. onBleEvent reaches the service through
     * BleReceivedService.getInstance() instead of the binder.
     */
    private final ServiceConnection bleConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** A paired device seen by the scan joins the list and the detected panel opens. */
    private final BluetoothAdapter.LeScanCallback leScan = (device, rssi, record) -> runOnUiThread(() -> {
        if (device.getBondState() == BluetoothDevice.BOND_BONDED && !detectedDevices.contains(device)) {
            detectedDevices.add(device);
            // When the fragment is not ready, the device still joins the list and is offered the
            // next time the dialog asks for items.
            if (detectedFragment.isReady()) detectedFragment.showDetectedView(true);
        }
    });

    private final DetectedFragment.OnDetectedFragmentListener detectedListener = new DetectedFragment.OnDetectedFragmentListener() {
        @Override
        public DetectedFragment.DetectedFragmentItem onShowDetectedDialog() {
            DetectedFragment.DetectedFragmentItem item = new DetectedFragment.DetectedFragmentItem();
            // A copy is given, so devices found later do not change the list already handed to the
            // dialog.
            item.setDeviceArrayList(new ArrayList<>(detectedDevices));
            item.setUserMailAddress(ADSharedPreferences.getString("login_email", ""));
            item.setUserNickname(ADSharedPreferences.getString("login_username", ""));
            return item;
        }

        @Override
        public void onSelectedDeviceName(String deviceName) {
        }

        @Override
        public void onShowDetectedFragment() {
        }

        @Override
        public void onHiddenDetectedFragment() {
        }
    };

    private final BroadcastReceiver bleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBleEvent(intent);
        }
    };

    private void startBleMeasurements() {
        Intent service = new Intent(this, BleReceivedService.class);
        startService(service);
        bindService(service, bleConnection, BIND_AUTO_CREATE);
        IntentFilter filter = new IntentFilter(BleReceivedService.ACTION_BLE_SERVICE);
        // From API 33 the receiver is registered as not exported, so broadcasts of this action
        // from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(bleReceiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(bleReceiver, filter);
        // Looking up by tag first lets a recreated activity reuse the fragment the FragmentManager
        // restored, instead of adding a second one.
        detectedFragment = (DetectedFragment) getFragmentManager().findFragmentByTag("detected");
        if (detectedFragment == null) {
            detectedFragment = new DetectedFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, detectedFragment, "detected").commit();
        }
        detectedFragment.setOnDetectedFragmentListener(detectedListener);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter is null on hardware without Bluetooth, and then no scan starts. The scan has
        // no filter, so every advertising device reaches leScan.
        if (adapter != null) adapter.startLeScan(leScan);
    }

    @Override
    protected void onDestroy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Undoes each step of startBleMeasurements before super.onDestroy().
        if (adapter != null) adapter.stopLeScan(leScan);
        unregisterReceiver(bleReceiver);
        unbindService(bleConnection);
        super.onDestroy();
    }

    /** Drives the connected device through the calls the service offers, and stores its readings. */
    private void onBleEvent(Intent intent) {
        BleReceivedService service = BleReceivedService.getInstance();
        BluetoothGatt gatt = BleReceivedService.getGatt();
        String type = intent.getStringExtra(BleReceivedService.EXTRA_TYPE);
        // String.valueOf turns a missing name into "null", so the contains checks below never see
        // null.
        String name = String.valueOf(intent.getStringExtra(BleReceivedService.EXTRA_DEVICE_NAME));
        String uuid = intent.getStringExtra(BleReceivedService.EXTRA_CHARACTERISTIC_UUID);
        // Broadcasts that come before the service and its GATT exist, or that have no type, are
        // dropped.
        if (service == null || gatt == null || type == null) return;
        if (type.equals(BleReceivedService.TYPE_GATT_CONNECTED)) {
            gatt.discoverServices();
        } else if (type.equals(BleReceivedService.TYPE_GATT_SERVICES_DISCOVERED)) {
            // After discovery, UC-421BLE and UW-302BLE devices get their own setup calls. Others
            // first have their clock set through setupDateTime, and indications start when the
            // DateTime write is reported below. If setupDateTime returns false, indications start
            // right away.
            if (name.contains("UC-421BLE")) service.setNotification421Start();
            else if (name.contains("UW-302BLE")) service.setUW302Notfication();
            else if (!service.setupDateTime(gatt)) service.setIndication(gatt, true);
        } else if (type.equals(BleReceivedService.TYPE_CHARACTERISTIC_WRITE) && ADGattUUID.DateTime.toString().equals(uuid)) {
            service.setIndication(gatt, true);
        } else if (type.equals(BleReceivedService.TYPE_INDICATION_VALUE) || type.equals(BleReceivedService.TYPE_INDICATION_VALUE_UC421)) {
            Bundle b = intent.getBundleExtra(BleReceivedService.EXTRA_VALUE);
            // Custom tracker indications only repaint the panels. A bundle with "remainPkt" puts
            // that text straight into the activity monitor panel, and any other bundle is stored
            // as a reading.
            if (ADGattUUID.AndCustomtrackerService.toString().equals(uuid)) showReadings();
            else if (b != null && b.containsKey("remainPkt")) ((TextView) findViewById(R.id.panel_am).findViewById(R.id.dash_value)).setText(b.getString("remainPkt"));
            else if (b != null) storeReading(type.equals(BleReceivedService.TYPE_INDICATION_VALUE_UC421), uuid, b);
        }
    }

    /** Stores a reading in the signed-in user's database, then refreshes that kind and the panels. */
    private void storeReading(boolean uc421, String uuid, Bundle b) {
        // kind marks the type for the write and for syncMeasudata: 1 blood pressure, 2 weight, 3
        // temperature, 6 a finished UC-421 reading. -1 marks a UC-421 reading still waiting for
        // its other parts.
        Lifetrack_infobean r = new Lifetrack_infobean();
        int kind;
        if (ADGattUUID.BloodPressureMeasurement.toString().equals(uuid)) {
            // kPa is turned into mmHg before rounding. 16.0 kPa gives 16.0 * 7.50062 = 120.01,
            // stored as "120".
            double toMmHg = "kPa".equals(b.getString("unit")) ? 7.50062 : 1;
            r.setSystolic(String.valueOf(Math.round(b.getFloat("systolic") * toMmHg)));
            r.setDiastolic(String.valueOf(Math.round(b.getFloat("diastolic") * toMmHg)));
            r.setPulse(String.valueOf(Math.round(b.getFloat("pulseRate"))));
            r.setIrregularPulseDetection(String.valueOf(b.getInt("irregularPulseDetection")));
            kind = 1;
        } else if (uc421 && ADGattUUID.WeightScaleMeasurement.toString().equals(uuid)) {
            // A UC-421 weight starts a new pending reading and is not stored yet. A new weight
            // replaces any pending reading that was never finished.
            uc421Reading = r;
            r.setWeight(String.format(Locale.US, "%.1f", b.getDouble("weight")));
            r.setWeightUnit(b.getString("unit"));
            r.setBmi(String.format(Locale.US, "%.1f", b.getDouble("bca_bmi")));
            kind = -1;
        } else if (ADGattUUID.WeightScaleMeasurement.toString().equals(uuid) || ADGattUUID.AndCustomWeightScaleMeasurement.toString().equals(uuid)) {
            r.setWeight(String.format(Locale.US, "%.1f", b.getDouble("weight")));
            r.setWeightUnit(b.getString("unit"));
            kind = 2;
        } else if (ADGattUUID.TemperatureMeasurement.toString().equals(uuid)) {
            r.setThermometerValue(String.format(Locale.US, "%.1f", b.getFloat("temperatureValue")));
            r.setThermometerUnit(b.getString("temperatureUnit"));
            r.setThermometerDeviceName(b.getString("modelName"));
            kind = 3;
        } else if (uc421Reading != null && ADGattUUID.BodyCompositionMeasurement.toString().equals(uuid)) {
            uc421Reading.setBody_fat_percentage(String.format(Locale.US, "%.1f", b.getDouble("body_fat_perc")));
            uc421Reading.setMuscle_mass(String.format(Locale.US, "%.1f", b.getDouble("muscle_mass")));
            uc421Reading.setBasal_metabolism(String.valueOf(Math.round(b.getDouble("basal_metabolism"))));
            uc421Reading.setBody_water_mass(String.format(Locale.US, "%.1f", b.getDouble("body_water_mass")));
            return;
        } else if (uc421Reading != null && ADGattUUID.TanitaCharacteristic.toString().equals(uuid)) {
            // This part completes the reading and clears the pending slot, so a repeated part
            // cannot store the same reading twice. Date and time were already set from the weight
            // part's bundle.
            r = uc421Reading;
            uc421Reading = null;
            r.setBone_mass(String.format(Locale.US, "%.1f", b.getDouble("bone_mass")));
            r.setWater_percent(String.format(Locale.US, "%.1f", b.getDouble("water_percent")));
            r.setVisceral_fat_level(String.format(Locale.US, "%.1f", b.getDouble("visceral_fat")));
            r.setBody_age(String.valueOf(b.getInt("body_age")));
            r.setBody_type(String.valueOf(b.getInt("body_type")));
            kind = 6;
        } else {
            return;
        }
        if (kind != 6) {
            Calendar c = Calendar.getInstance();
            // The device sends months from 1 and Calendar counts from 0, hence the - 1. The date
            // text below uses the month as sent. Milliseconds are cleared so the same measurement
            // always gives the same stamp.
            c.set(b.getInt("year"), b.getInt("month") - 1, b.getInt("day"), b.getInt("hours"), b.getInt("minutes"), b.getInt("seconds"));
            c.set(Calendar.MILLISECOND, 0);
            r.setDate(String.format(Locale.US, "%04d-%02d-%02d", b.getInt("year"), b.getInt("month"), b.getInt("day")));
            r.setTime(String.format(Locale.US, "%02d:%02d", b.getInt("hours"), b.getInt("minutes")));
            r.setDateTimeStamp(String.valueOf(c.getTimeInMillis()));
            r.setDeviceId(b.getString("modelName"));
            r.setIsSynced("no");
        }
        // A pending UC-421 reading returns here, already stamped, and stays in uc421Reading.
        if (kind < 0) return;
        String user = ADSharedPreferences.getString("login_username", "");
        DataBase db = user.equalsIgnoreCase("Guest") ? new DataBase(this) : new DataBase(this, user);
        ArrayList<Lifetrack_infobean> list = new ArrayList<>();
        list.add(r);
        if (kind == 1) {
            db.bpEntry(list);
            db.bpEntry_unsync(list);
        } else if (kind == 3) {
            db.entryThermometerInfo(list);
        } else {
            db.weighttrackentry(list);
            db.weightTrackEntryUnsynced(list);
        }
        db.close();
        ((AndMedical_App_Global) getApplication()).getMeasuDataManager().syncMeasudata(kind, true);
        // Repaints all panels from the manager after the sync request.
        showReadings();
    }

}
