package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.midetix.andconnectwi.gatt.BleConnectService;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

/**
 * Device set-up: binds BleConnectService, scans, lists the devices its broadcasts report, connects
 * the chosen one and follows the set-up broadcasts to the end. Kind of device: extra
 * DeviceScanModeKey (10 = UC-421 user registration) and preference deviceSetupMode.
 */
public class InstructionActivity extends Activity {
    public static final String DEVICE_SCAN_MODE_KEY = "DeviceScanModeKey";
    public static final int SCAN_MODE_UC421 = 10;
    /** deviceSetupMode of each row of the device set-up list (row 2, the UC-421, has its own screen). */
    private static final String[] SETUP_MODES = {"bloodpressure", "weightscale", "weightscale", "thermometer", "glucose", "activity"};
    private BleConnectService service;
    private TextView status;
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<String> addresses = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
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
            onSetupEvent(intent);
        }
    };

    /** Opens the set-up of the device kind in row {@code row} of the device set-up list. */
    static void startForRow(Activity from, int row) {
        if (row == 2) {
            from.startActivity(new Intent(from, uc421pairing.class));
        } else {
            ADSharedPreferences.putString("deviceSetupMode", SETUP_MODES[row]);
            from.startActivity(new Intent(from, InstructionActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        status.setText(R.string.instruction_scanning);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener((p, v, pos, id) -> {
            service.stopScanDevice();
            service.connectDevice(addresses.get(pos));
            status.setText(R.string.instruction_connecting);
        });
        root.addView(status);
        root.addView(list);
        setContentView(root);
        IntentFilter filter = new IntentFilter(BleConnectService.BleConnectionFilter);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
        else registerReceiver(receiver, filter);
        bindService(new Intent(this, BleConnectService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        if (service != null) service.stopScanDevice();
        unbindService(connection);
        super.onDestroy();
    }

    private void onSetupEvent(Intent intent) {
        String action = intent.getAction();
        if (service == null || action == null) return;
        if (action.equals(BleConnectService.ACTION_DEVICE_SCAN) || action.equals(BleConnectService.ACTION_DEVICE_SCAN_UC421)) {
            String address = intent.getStringExtra(BleConnectService.KEY_DEVICE_ADDRES);
            if (address != null && !addresses.contains(address)) {
                addresses.add(address);
                names.add(intent.getStringExtra(BleConnectService.KEY_DEVICE_NAME));
                adapter.notifyDataSetChanged();
            }
        } else if (action.equals(BleConnectService.ACTION_DEVICE_REQUEST_PAIRING)) {
            status.setText(R.string.instruction_pairing);
            service.getSetupDevice().createBond();
        } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.equals(service.getSetupDevice()) && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                service.reConnectDevice(device.getAddress());
            }
        } else if (action.equals(BleConnectService.ACTION_DISCOVERED_SERVICES)) {
            status.setText(R.string.instruction_setting_up);
            String mode = ADSharedPreferences.getString("deviceSetupMode", "");
            if (getIntent().getIntExtra(DEVICE_SCAN_MODE_KEY, 0) == SCAN_MODE_UC421) {
                if (ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")) service.setupUC421GuestPairing();
                else service.setupUC421Pairing();
            } else if (mode.equals("activity")) {
                service.setupUW302Pairing();
            } else {
                service.setupDateTime();
                new Handler().postDelayed(() -> {
                    if (service != null && service.getSetupDevice() != null) service.setupSuccess();
                }, 1000);
            }
        } else if (action.equals(BleConnectService.ACTION_SELECT_LED)) {
            String[] colours = getResources().getStringArray(R.array.instruction_led_colours);
            new AlertDialog.Builder(this).setTitle(R.string.instruction_select_led)
                    .setItems(colours, (d, which) -> service.uc421selectLed(which + 1)).show();
        } else if (action.equals(BleConnectService.ACTION_DEVICE_SETUP)) {
            boolean ok = intent.getBooleanExtra(BleConnectService.KEY_RESULT, false);
            status.setText(ok ? R.string.instruction_setup_done : R.string.instruction_setup_failed);
        } else if (action.equals(BleConnectService.ACTION_DEVICE_DISCONNECT)) {
            status.setText(R.string.instruction_disconnected);
        }
    }
}
