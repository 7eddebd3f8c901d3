/*
 * Runs one Bluetooth LE set-up session through BleConnectService. onCreate registers a receiver
 * for the service's broadcasts and bond changes, then binds the service, and scanning starts once
 * the binding connects. Scan results fill the list, and a tap connects the picked device. The
 * first discovered-services broadcast runs setUp, which chooses a service call from the mode extra
 * and the kind pref. Later write, read, gravity or remove-user broadcasts call finishSetup, which
 * reports success or disconnects.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.midetix.andconnectwi.gatt.ADGattUUID;
import jp.co.midetix.andconnectwi.gatt.BleConnectService;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

/**
 * Device set-up: binds BleConnectService, scans, lists the devices its broadcasts report, connects
 * the one picked and runs the set-up that the pref "deviceSetupMode" (kind) and the int extra
 * "DeviceScanModeKey" (operation) ask for, following the service's broadcasts to "device_setup".
 */
public class InstructionActivity extends Activity {
    /**
     * When the extra is absent, onCreate falls back to SCAN_MODE_SETUP.
     */
    public static final String EXTRA_SCAN_MODE = "DeviceScanModeKey";
    /** Extra of SCAN_MODE_GRAVITY: the gravity value (float) to write. */
    public static final String EXTRA_GRAVITY = "AccelerationGravity";
    /** Set the device up: the tracker pairs, other devices get their clock set. */
    public static final int SCAN_MODE_SETUP = 0;
    /** UC-421: register the signed-in user (or the guest). 11..13: remove user, all users, unpair. */
    public static final int SCAN_MODE_UC421_ADD_USER = 10;
    /**
     * Write the float from EXTRA_GRAVITY to the device; setUp reads 0f if the extra is missing.
     */
    public static final int SCAN_MODE_GRAVITY = 20;

    /**
     * Null until the binding connects and again after it drops; connect and onServiceMessage do
     * nothing while it is null.
     */
    private BleConnectService service;
    private int mode;
    private String kind;
    /**
     * Set on the first discovered-services broadcast, so later ones do not start the set-up again.
     */
    private boolean started;
    /**
     * Kept in step with names: index i of both lists is the same device, so a tapped list position
     * picks its address.
     */
    private final List<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> names;
    private TextView status;
    private LinearLayout ledChoice;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A binder of any other type is ignored, and service stays null.
            if (!(binder instanceof BleConnectService.BleConnectionBinder)) return;
            service = ((BleConnectService.BleConnectionBinder) binder).getService();
            service.startScanDevices();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An empty Bundle stands in for missing extras, so the handler reads defaults (false,
            // null, "") instead of failing on null.
            onServiceMessage(intent.getAction(), intent.getExtras() != null ? intent.getExtras() : new Bundle());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.instruction);
        mode = getIntent().getIntExtra(EXTRA_SCAN_MODE, SCAN_MODE_SETUP);
        // An unset pref gives "", which is not "activitymonitor", so mode 0 ends in setupDateTime.
        kind = ADSharedPreferences.getString("deviceSetupMode", "");
        status = (TextView) findViewById(R.id.instruction_status);
        status.setText(R.string.instruction_scanning);
        ledChoice = (LinearLayout) findViewById(R.id.instruction_led_choice);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.instruction_device_list);
        list.setAdapter(names);
        list.setOnItemClickListener((p, v, pos, id) -> connect(pos));
        IntentFilter filter = new IntentFilter(BleConnectService.BleConnectionFilter);
        // Bond changes are broadcast by the system; the handler uses them to reconnect after
        // pairing.
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // From Android 13 (API 33) a runtime receiver takes an explicit export flag.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter);
        // The receiver is registered before binding, and scanning only starts in
        // onServiceConnected, so no scan result arrives unheard. BIND_AUTO_CREATE creates the
        // service if it is not running.
        bindService(new Intent(this, BleConnectService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // The receiver comes off first so no broadcast reaches a dying activity. The scan is
        // stopped while the service reference is still usable, before unbinding.
        unregisterReceiver(receiver);
        if (service != null) service.stopScanDevice();
        unbindService(connection);
        super.onDestroy();
    }

    private void connect(int pos) {
        if (service == null) return;
        service.stopScanDevice();
        status.setText(getString(R.string.instruction_connecting, names.getItem(pos)));
        // The position indexes addresses, which lines up with the names shown.
        service.connectDevice(addresses.get(pos));
    }

    private void onServiceMessage(String action, Bundle extras) {
        if (service == null) return;
        // Broadcasts without KEY_RESULT count as failure.
        boolean result = extras.getBoolean(BleConnectService.KEY_RESULT, false);
        if (BleConnectService.ACTION_DEVICE_SCAN.equals(action) || BleConnectService.ACTION_DEVICE_SCAN_UC421.equals(action)) {
            String address = extras.getString(BleConnectService.KEY_DEVICE_ADDRES);
            // A device reported again is listed once. A null address adds nothing to either list,
            // so the two lists stay aligned.
            if (address != null && !addresses.contains(address)) {
                addresses.add(address);
                names.add(extras.getString(BleConnectService.KEY_DEVICE_NAME));
            }
        } else if (BleConnectService.ACTION_DEVICE_REQUEST_PAIRING.equals(action)) {
            status.setText(R.string.instruction_pairing);
            if (service.getSetupDevice() != null) service.getSetupDevice().createBond();
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            BluetoothDevice device = extras.getParcelable(BluetoothDevice.EXTRA_DEVICE);
            // Only the set-up device reaching BOND_BONDED triggers a reconnect; other devices and
            // other bond states are ignored.
            if (device != null && device.equals(service.getSetupDevice())
                    && extras.getInt(BluetoothDevice.EXTRA_BOND_STATE) == BluetoothDevice.BOND_BONDED) {
                service.reConnectDevice(device.getAddress());
            }
        } else if (BleConnectService.ACTION_DISCOVERED_SERVICES.equals(action)) {
            if (!started) setUp();
        } else if (BleConnectService.ACTION_SELECT_LED.equals(action)) {
            showLedChoice(extras.getString(BleConnectService.KEY_SELECT_LED, ""));
        } else if (BleConnectService.ACTION_WRITE_CHARACTER.equals(action) || BleConnectService.ACTION_READ_CHARACTER.equals(action)) {
            // the clock write, or the read-back that follows a custom-characteristic write
            String uuid = extras.getString(BleConnectService.KEY_UUID_STRING, "");
            // For the tracker, the clock write ends with disconnectTracker instead of finishSetup.
            if ("activitymonitor".equals(kind) && uuid.equals(ADGattUUID.DateTime.toString())) {
                service.disconnectTracker(); // the tracker's set-up ends with its clock
            } else if (uuid.equals(ADGattUUID.DateTime.toString()) || uuid.equals(ADGattUUID.AndCustomCharacteristic.toString())) {
                finishSetup(result);
            }
        } else if (BleConnectService.ACTION_SET_GRAVITY_ACCELERATION.equals(action)
                || (BleConnectService.ACTION_REMOVE_USER_FAILED.equals(action) && mode != SCAN_MODE_UC421_ADD_USER)) {
            finishSetup(result);
        } else if (BleConnectService.ACTION_DEVICE_SETUP.equals(action)) {
            // A device_setup broadcast only updates the text with the result the service reports.
            status.setText(result ? R.string.instruction_done : R.string.instruction_failed);
        } else if (BleConnectService.ACTION_DEVICE_DISCONNECT.equals(action)) {
            status.setText(R.string.instruction_disconnected);
        }
    }

    /** The services are known: run the set-up the mode and kind ask for. */
    private void setUp() {
        started = true;
        status.setText(R.string.instruction_setting_up);
        // The mode decides first; kind is only consulted for modes that are neither UC-421 nor
        // gravity.
        if (mode == SCAN_MODE_UC421_ADD_USER) {
            // The static field is set before the call; 0 means add a user.
            BleConnectService.UC421_ADD_USER = 0;
            if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) service.setupUC421GuestPairing();
            else service.setupUC421Pairing();
        } else if (mode > SCAN_MODE_UC421_ADD_USER && mode <= SCAN_MODE_UC421_ADD_USER + 3) {
            // Modes 11..13 map to 1..3; for example, mode 12 sets UC421_ADD_USER to 2 before the
            // remove-user notification is enabled.
            BleConnectService.UC421_ADD_USER = mode - SCAN_MODE_UC421_ADD_USER;
            service.setNotificationRemoveUser421();
        } else if (mode == SCAN_MODE_GRAVITY) {
            // If the service refuses the gravity write, the session ends as a failure right away.
            if (!service.setupAccelerationGravity(getIntent().getFloatExtra(EXTRA_GRAVITY, 0f))) finishSetup(false);
        } else if ("activitymonitor".equals(kind)) {
            service.setupUW302Pairing();
        } else {
            service.setupDateTime();
        }
    }

    /** The device answered the last set-up step: the service reports device_setup and disconnects. */
    private void finishSetup(boolean ok) {
        // Without a set-up device there is nothing to report on, so a late broadcast does nothing.
        if (service.getSetupDevice() == null) return;
        if (ok) service.setupSuccess();
        else service.disConnectDevice();
    }

    /** One button per colour the scale offers: bit k of the reported mask (binary string) is colour k+1. */
    private void showLedChoice(String mask) {
        status.setText(R.string.instruction_select_led);
        ledChoice.removeAllViews();
        int[] colours = {R.color.uc421ledgreen, R.color.uc421ledblue, R.color.uc421ledyellow, R.color.uc421ledorange, R.color.uc421ledpurple};
        // The mask is read from its rightmost character. For "101", k=0 reads '1' (button 1,
        // green), k=1 reads '0' (skipped) and k=2 reads '1' (button 3, yellow). At most five
        // buttons appear, and an empty mask gives none.
        for (int k = 0; k < mask.length() && k < colours.length; k++) {
            if (mask.charAt(mask.length() - 1 - k) != '1') continue;
            final int colour = k + 1;
            Button b = new Button(this);
            b.setText(String.valueOf(colour));
            b.setBackgroundColor(getResources().getColor(colours[k]));
            // A tap clears the buttons and sends the 1-based colour number, so it cannot be sent
            // twice from the same set.
            b.setOnClickListener(v -> {
                ledChoice.removeAllViews();
                status.setText(R.string.instruction_setting_up);
                service.uc421selectLed(colour);
            });
            ledChoice.addView(b);
        }
    }
}
