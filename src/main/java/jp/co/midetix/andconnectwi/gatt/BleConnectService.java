package jp.co.midetix.andconnectwi.gatt;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.firmwareupdate.FirmwareUpdater;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.Debug;
import jp.co.midetix.andconnectwi.utilities.ScanRecordParser;
import jp.co.midetix.fwupdater.core.BluetoothGattCallbackWrapper;

import org.joda.time.DateMidnight;

/**
 * All state below is per service instance except UC421_ADD_USER, which is static and therefore
 * shared by every instance and every caller that sets it.
 */
public class BleConnectService extends Service {

	/**
	 * Set when a scan was asked for while the adapter was off; the state receiver reads it on
	 * STATE_ON to start the postponed scan, and a successful startLeScan clears it.
	 */
	protected boolean mIsReserveScan = false;
	private DataBase mDataBase;
	/**
	 * FIFO of command strings for the tracker chain; setUW302Pairing fills it and each matching
	 * descriptor-write completion in onDescriptorWrite removes the head and passes it to
	 * setNotificationTracker.
	 */
	ArrayList<String> uwtrackerNotification = new ArrayList<String>();
	/**
	 * FIFO of command strings for the uc421 chain; setupUC421Pairing and setupUC421GuestPairing
	 * clear and refill it, and write, notification and descriptor callbacks each remove the head
	 * to decide the next step, so the order of entries is the order of the exchange.
	 */
	ArrayList<String> uc421Notification = new ArrayList<String>();
	/**
	 * The one device being set up; connectDevice refuses a second device while this is non-null,
	 * and disConnectDevice is the only place that closes and clears it.
	 */
	protected SetupDevice mSetupDevice;
	public static final String KEY_RESULT = "com.andmedical.gatt.ResultKey";
	public static final String KEY_UUID_STRING = "com.andmedical.gatt.UUIDStringKey";
	public static final String KEY_VALUE_ARRAY = "com.andmedical.gatt.ValueArray";
	public static final String KEY_DEVICE_ADDRES = "com.andmedical.gatt.DeviceAddressKey";
	public static final String KEY_DEVICE_NAME = "com.andmedical.gatt.DeviceName";
	public static final String KEY_SELECT_LED = "com.andmedical.select.led";
	public static final String KEY_BLUEOOTH_DEVICE = "com.andmedical.gatt.BluetoothDevice";
	public static final String KEY_BLUETOOH_DEVICE_LIST = "com.andmedical.bluetooth.device.list";
	public static final int REQUEST_ENABLE_BT = 200;
	public static final String ACTION_DEVICE_SCAN = "com.andmedical.gatt.action.device_scan";
	public static final String ACTION_DEVICE_SCAN_UC421 = "com.andmedical.gatt.action.device_scan.uc421";
	public static final String ACTION_DEVICE_SETUP = "com.andmedical.gatt.action.device_setup";
	public static final String ACTION_DEVICE_CONNECT = "com.andmedical.gatt.action.device_connect";
	public static final String ACTION_DEVICE_DISCONNECT = "com.andmedical.gatt.action.device_disconnect";
	public static final String ACTION_DEVICE_REQUEST_PAIRING = "com.andmedical.gatt.action.device_request_pairing";
	public static final String ACTION_READ_CHARACTER = "com.andmedical.gatt.action.read_character";
	public static final String ACTION_WRITE_CHARACTER = "com.andmedical.gatt.action.write_character";
	public static final String ACTION_DISCOVERED_SERVICES = "com.andmedical.gatt.action.discovered_services";
	public static final String ACTION_SELECT_LED = "com.andmedical.gatt.action.select.led";
	public static final String ACTION_SET_GRAVITY_ACCELERATION = "com.andmedical.gatt.action.gravity.acceleration.uc421";
	public static final String ACTION_REMOVE_USER_FAILED = "com.andmedical.gatt.action.remove.user";
	/**
	 * Mode flag read by onDescriptorWrite, onCharacteristicChanged and uc421RemoveUser: 0 follows
	 * the registration path, 1 to 3 are removal-style commands and 4 to 8 are gravity-area
	 * settings, as the log messages in uc421RemoveUser name them. It is static, so a value left by
	 * one flow stays in force for the next.
	 */
	public static int UC421_ADD_USER;
	/**
	 * Matches every action this service broadcasts, so a receiver registered with it hears scan
	 * results, setup results, pairing requests and characteristic traffic alike and must switch on
	 * the action.
	 */
	public static final IntentFilter BleConnectionFilter = new IntentFilter() {
		{
			addAction(ACTION_DEVICE_SCAN);
			addAction(ACTION_DEVICE_SETUP);
			addAction(ACTION_DEVICE_CONNECT);
			addAction(ACTION_DEVICE_DISCONNECT);
			addAction(ACTION_DEVICE_REQUEST_PAIRING);
			addAction(ACTION_READ_CHARACTER);
			addAction(ACTION_WRITE_CHARACTER);
			addAction(ACTION_DISCOVERED_SERVICES);
			addAction(ACTION_SELECT_LED);
			addAction(ACTION_REMOVE_USER_FAILED);
			addAction(ACTION_DEVICE_SCAN_UC421);
			addAction(ACTION_SET_GRAVITY_ACCELERATION);
		}
	};
	private DataBase db;
	/**
	 * Created in onCreate, so it posts to the looper of the thread that created the service;
	 * reTrackerServiceDiscovery uses it for its delayed rediscovery.
	 */
	private Handler delayHandler;

	private final IBinder mBinder = new BleConnectionBinder();

	/**
	 * Cached lazily by getBluetoothAdapter; it stays null until that method first runs.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	Debug debug = new Debug();
	/**
	 * Returned from onBind so a bound client can call the public methods directly on this
	 * instance.
	 */
	public class BleConnectionBinder extends Binder {
		public BleConnectService getService() {
			return BleConnectService.this;
		}
	}

	/**
	 * Only the STATE_ON transition matters here; it completes a scan that startScanDevices
	 * postponed by calling enable(). Other states fall through and leave mIsReserveScan unchanged.
	 */
	private final BroadcastReceiver mBluetoothStateChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {

				case BluetoothAdapter.STATE_ON:
					// Start the scan that was postponed until Bluetooth came on
					if (mIsReserveScan) {
						startScanDevices();
					}
					break;
				default:
				}
			}
		}
	};

	/**
	 * Every advertising device passes through ableToScanDevice first, so a device with no name is
	 * never reported; matches are broadcast one per advertisement, so the same device can be
	 * reported many times while the scan runs.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			Bundle bundle;
			if (ableToScanDevice(device)) {
				if (device.getName().contains("")) {
					Log.d("sim","entered the case of pairing with uw-302");
					// The first branch reports the device only when the scan record's
					// manufacturer-specific data is exactly 2 bytes long; a missing block or any
					// other length drops that advertisement silently.
					byte[] manufacturerData = ScanRecordParser.getParser().parseString(scanRecord).getManufacturerSpecificData();
					Log.d("Sim", "Manufacture specific data for uw-302 in scan record is "+(manufacturerData != null ? byte2hex(manufacturerData) : null));
					if (manufacturerData != null && manufacturerData.length == 2 ) {
						bundle = new Bundle();
						bundle.putString(KEY_DEVICE_ADDRES, device.getAddress());
						bundle.putString(KEY_DEVICE_NAME, device.getName());
						sendMessage(ACTION_DEVICE_SCAN, bundle);
					}
				}
				else if (device.getName().contains("")) {
					Log.d("","Found the uc421 device in device setup scan");
					// This branch also puts the BluetoothDevice itself into the bundle under
					// KEY_BLUEOOTH_DEVICE, unlike the other two branches, and uses the separate
					// ACTION_DEVICE_SCAN_UC421 action.
					bundle = new Bundle();
					bundle.putString(KEY_DEVICE_NAME, device.getName());
					bundle.putString(KEY_DEVICE_ADDRES, device.getAddress());
					bundle.putParcelable(KEY_BLUEOOTH_DEVICE, device);
					sendMessage(ACTION_DEVICE_SCAN_UC421, bundle);
				}
				else {
					bundle = new Bundle();
					bundle.putString(KEY_DEVICE_ADDRES, device.getAddress());
					bundle.putString(KEY_DEVICE_NAME, device.getName());
					sendMessage(ACTION_DEVICE_SCAN, bundle);
				}
			}
		}
	};

	/**
	 * Sets up the delay handler, attaches the service's own GATT callback to the wrapper and
	 * starts listening for adapter state before any scan or connection can be requested.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		delayHandler = new Handler();
		// The wrapper must carry _mBleCallback before connectDevice passes mBleCallback to
		// connectGatt; the firmware callback below restores this same pairing after an update.
		mBleCallback.setCallback(_mBleCallback);
		final IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBluetoothStateChangeReceiver, filter);
		// When the language check passes, the database is opened per user: the guest store for a
		// login named Guest (compared ignoring case), otherwise the store for that user name, and
		// the profile lookup result is only logged. Otherwise the default guest-style database is
		// opened.
		if (ANDMedicalUtilities.isLanguageJa()) {
			
			String mUserName=	ADSharedPreferences.getString("login_username", "");

			RegistrationInfoBean obj_RegisterInfo;

			if(mUserName.equalsIgnoreCase("Guest")) {
				mDataBase =new DataBase(getApplicationContext());
				obj_RegisterInfo = mDataBase.getGuestInfo();
			}
			else {
				mDataBase = new DataBase(getApplicationContext(), mUserName);
				obj_RegisterInfo = mDataBase
						.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
			}
			if (obj_RegisterInfo == null)
				Log.d("", "the result is null");
			} else {
				mDataBase = new DataBase(
						getApplicationContext());
			}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBluetoothStateChangeReceiver);
		if (mSetupDevice != null) {
			mSetupDevice.disconnect();
			mSetupDevice = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Returns quietly when the phone has no Bluetooth adapter. With the adapter off it asks the
	 * system to enable it and sets mIsReserveScan so the state receiver starts the scan once
	 * STATE_ON arrives.
	 */
	public void startScanDevices() {
		if (isEnableBluetoothFunction(this) == false)
			return;

		final BluetoothAdapter adapter = getBluetoothAdapter();
		Log.d("Sim","Inside the start scan devices function");
		if (adapter.isEnabled()) {
			adapter.startLeScan(mLeScanCallback);
			mIsReserveScan = false;
		} else {
			mIsReserveScan = true;
			adapter.enable();
		}
	}

	/**
	 * Stops the LE scan started with the same callback instance and also cancels classic
	 * discovery; it is safe to call when no scan is running.
	 */
	public void stopScanDevice() {
		if (isEnableBluetoothFunction(this) == true) {
			final BluetoothAdapter adapter = getBluetoothAdapter();
			adapter.stopLeScan(mLeScanCallback);
			adapter.cancelDiscovery();
		}
	}

	/**
	 * A null bundle sends the action with no extras, which is how disconnect and pairing-request
	 * events are reported.
	 */
	protected void sendMessage(String action, Bundle bundle) {
		final Intent intent = new Intent();
		intent.setAction(action);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		sendBroadcast(intent);
	}

	/**
	 * Looks the adapter up once through BluetoothManager and reuses it; on hardware without
	 * Bluetooth getAdapter returns null and callers must check.
	 */
	protected BluetoothAdapter getBluetoothAdapter() {
		if (mBluetoothAdapter == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		}
		return mBluetoothAdapter;
	}

	/**
	 * Filters scan results by device name; a null device or a null name is rejected before any
	 * name check, and names that match none of the three checks return false.
	 */
	protected boolean ableToScanDevice(BluetoothDevice device) {
		if (device == null) {
			return false;
		}
		String name = device.getName();
		if (name == null) {
			return false;
		} else if (name.contains("")) {
			Log.d("Sim","Found case of UW-302");
			return true;
		} else if (name.contains("")) {
			Log.d("Sim","Found case of UC-421BLE");
			return true;
		} else if (name.contains("")) {
			return true;
		}
		return false;
	}

	public BluetoothDevice getSetupDevice() {
		if (mSetupDevice != null){
			return mSetupDevice.device;
		}
		return null;
	}

	/**
	 * Only starts a connection when no setup device exists, so a second call while one is active
	 * is ignored rather than replacing it. The remote device is created from the address string
	 * without any scan result being needed.
	 */
	public void connectDevice(String address) {
		if (getBluetoothAdapter() != null && mSetupDevice == null) {
			final BluetoothDevice device = getBluetoothAdapter().getRemoteDevice(address);
			if (device != null) {
				mSetupDevice = new SetupDevice(device);
				mSetupDevice.connect(this);
			}
		}
	}

	/**
	 * Reuses the existing BluetoothGatt through connect() and requests discovery straight away;
	 * with no setup device it does nothing, and the address argument is not used.
	 */
	public void reConnectDevice(String address) {

		if (getBluetoothAdapter() != null) {
			if(mSetupDevice != null)
			{
				mSetupDevice.reConnect();
				mSetupDevice.discoverServices();
			}

		}
	}

	/**
	 * Waits 1600 ms on delayHandler before rediscovering services; mSetupDevice is read again when
	 * the runnable runs, so it must still be set then. The address argument is not used.
	 */
	public void reTrackerServiceDiscovery(String address){
		if (getBluetoothAdapter() != null) {
			if(mSetupDevice != null)
			{
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSetupDevice.discoverServices();
					}
				}, 1600);

			}

		}

	}
	/**
	 * Broadcasts ACTION_DEVICE_SETUP with KEY_RESULT taken from isSetupFinish, so a call before
	 * setupSuccess reports false and a call from setupSuccess reports true, and then closes and
	 * forgets the connection.
	 */
	public void disConnectDevice() {

		if (mSetupDevice != null) {
			boolean setupFinish = mSetupDevice.isSetupFinish;
			Bundle bundle = new Bundle();
			bundle.putBoolean(KEY_RESULT, setupFinish);
			bundle.putString(KEY_DEVICE_NAME, mSetupDevice.device.getName());
			sendMessage(ACTION_DEVICE_SETUP, bundle);

			if (mSetupDevice != null) {
				mSetupDevice.disconnect();
				mSetupDevice = null;
			}
		}


}


	/**
	 * Runs on the GATT callback thread, not reposted to mainThreadHandler like the other
	 * callbacks. Events arriving after mSetupDevice was cleared are ignored.
	 */
	protected void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		Log.d("Sim", "enter the on connection state changed function");
		Log.d("", "Connection status:" + status + ",new:" + newState);
		if (mSetupDevice == null) {
			return;
		}

		// A failing status is only logged; the newState checks below still run, so a failed
		// connect that reports DISCONNECTED still broadcasts ACTION_DEVICE_DISCONNECT.
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.d("", "GATT Connect Failed : " + status);

		}
		if (newState == BluetoothGatt.STATE_DISCONNECTED) {
			Log.d("", "Disconnec Gatt");
			gatt.getDevice().getName();
			sendMessage(ACTION_DEVICE_DISCONNECT, null);
		} else if (newState == BluetoothGatt.STATE_CONNECTED) {
			Log.d("Sim","enetered condition of state connected");
			BluetoothDevice device = gatt.getDevice();
			int bondstate = device.getBondState();
			if (device.getName().contains("")) {
				debug.logD("Request low connection interval");
				gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
			}
			// An unbonded device only triggers a pairing request broadcast and no discovery, so
			// another call such as reConnectDevice must start discovery after bonding.
			if (bondstate != BluetoothDevice.BOND_BONDED) {
				Log.d("Sim", "requesting for pairing");
				sendMessage(ACTION_DEVICE_REQUEST_PAIRING, null);
			} else {
				Log.d("", "BONDED");
				// Discovery starts 500 ms after a bonded connection, on the main looper;
				// mSetupDevice is checked again inside because it may have been cleared during the
				// wait.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mSetupDevice != null) {
							Log.d("", "request service discover");
							mSetupDevice.discoverServices();
						}
					}
				}, 500);
			}
		}
	}

	/**
	 * Reports discovery only on GATT_SUCCESS, with the device name as the only extra; a failed
	 * discovery sends nothing, so the UI waits until some other event arrives.
	 */
	protected void onServicesDiscovered(BluetoothGatt gatt, int status) {
		Log.d("", "Discovered");
		Bundle bundle = new Bundle();
		bundle.putString(KEY_DEVICE_NAME, gatt.getDevice().getName());
		if (status == BluetoothGatt.GATT_SUCCESS) {
			sendMessage(ACTION_DISCOVERED_SERVICES, bundle);
		}

	}

	/**
	 * For devices matching the name checks the read value is parsed as a command reply instead of
	 * being broadcast: byte 0 must exceed 1, byte 1 picks the branch and byte 2 is compared
	 * against command codes. For example bytes 2, 2, 0xD6 with byte 3 equal to 1 lead to
	 * setupDateTime.
	 */
	protected void onCharacteristicRead(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		String tempnodeName = gatt.getDevice().getName();
		if(tempnodeName.contains("")|| tempnodeName.contains("") || tempnodeName.contains("")){
			int firstval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			int secondval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
			int thirdval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
			// getIntValue reads one unsigned byte per offset; a value shorter than the offset
			// makes it return null, which then fails when unboxed into the int.
			if(firstval > 1)
			{
				if(secondval == 2) {
					if(thirdval==0xD6)
					{
						debug.logD("Command 0xD6 receive");
						int fourth = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
						if (fourth == 0)
						{
							debug.logD("Memory disabled");
							sendBleWriteRequest(gatt, ADGattUUID.AndCustomService, ADGattUUID.AndCustomCharacteristic, new byte[]{});
						}
						else if (fourth == 1)
						{
							debug.logD("Memory enabled");
							setupDateTime();
						}
					}
				}
				else if(secondval==1)
				{
					if (thirdval==166) //val 0xA6
					{
						setupDateTime();
					}
					else if(thirdval == 177) //val 0xB1
					{
						checkMemorySize();
					}
				}
				else if (secondval == 0)
				{
					if(thirdval==214)
					{
						debug.logD("Retry send Read Request");
						// A reply with byte 1 equal to 0 and byte 2 equal to 214 repeats the read
						// of the custom characteristic, so the device is polled until it answers
						// with another code.
						sendReadRequest(gatt, ADGattUUID.AndCustomService, ADGattUUID.AndCustomCharacteristic);
					}
				}
			}
		}
		else {
			// Every other device gets the raw value broadcast with its UUID and a success flag,
			// leaving the interpretation to whoever receives ACTION_READ_CHARACTER.
			Log.d("", "Read");
			Bundle bundle = new Bundle();
			bundle.putBoolean(KEY_RESULT, status == BluetoothGatt.GATT_SUCCESS);
			bundle.putString(KEY_UUID_STRING, characteristic.getUuid()
					.toString());
			bundle.putByteArray(KEY_VALUE_ARRAY, characteristic.getValue());
			sendMessage(ACTION_READ_CHARACTER, bundle);
		}
	}

	/**
	 * For devices matching the first name check every write completion returns after one branch,
	 * each branch issuing the next write of the uc421 chain: current time, then date of birth,
	 * then gender, then height, then the queued LED or disconnect step. The status argument is not
	 * checked on this path.
	 */
	protected void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		Log.d("", "Write");
		BluetoothDevice device = gatt.getDevice();
		if (device.getName().contains("")) {

			// After the current-time write the next queued command is expected to be
			// setCustomNotification; any other head is still removed from the queue and dropped.
			if (characteristic.getUuid().toString().compareTo(ADGattUUID.CurrentTimeCharacteristic.toString()) == 0) {

				if (uc421Notification != null && uc421Notification.size() > 0) {
					String val = uc421Notification.remove(0);
					Log.d("sim", "the command going out after current time characteristic is  "+val);
					if (val.contains("setCustomNotification")) {
						// Write the code for enabling the notification of custom characteristic
						setNotification421(val, gatt);
					}
				}

			}

			else  if (characteristic.getUuid().toString().compareTo(ADGattUUID.UserDateofBirth.toString()) == 0) {
				// The date-of-birth write completing triggers the gender write; the profile comes
				// from the registered account or the guest record, with the gender preference as a
				// fallback when no record is found.
				Log.d("", "sending out user gender");
				RegistrationInfoBean obj_RegisterInfo=null;
				String strGender = "";
				if(!(ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")))
				{
					obj_RegisterInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
				}
				else
				{
					obj_RegisterInfo = mDataBase.getGuestInfo();
				}
				if(obj_RegisterInfo !=null)
				{
					strGender = obj_RegisterInfo.getUserSex();
				}
				else
				{
					strGender = ADSharedPreferences.getString("gender", "");
				}
				int value = 0;
				// Only a gender equal to MALE, ignoring case, sends 0; null or any other text,
				// including an empty preference, sends 1.
				if ((strGender == null) || !strGender.equalsIgnoreCase("MALE")) {
					value = 1;
				}
				else {
					value = 0;
				}
				Log.d("", "the gender value is "+value);
				byte[] sendngdata = { (byte) value};
				BluetoothGattService service, sercharac;
				// getCharacteristic is called on the service before the null test below, so the
				// UserDataService must exist here for the chain to continue.
				service = gatt.getService(ADGattUUID.UserDataService);
				sercharac = service;
				BluetoothGattCharacteristic charac = sercharac.getCharacteristic(ADGattUUID.UserGender);
				if (service != null && charac != null) {
					charac.setValue(sendngdata);
					gatt.writeCharacteristic(charac);
				}
			}
			else if (characteristic.getUuid().toString().compareTo(ADGattUUID.UserGender.toString()) == 0) {
				Log.d("", "sending out the user height information");
				RegistrationInfoBean obj_RegisterInfo=null;
				String height = "";
				String heightunit = "";
				if(!(ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")))
				{
					obj_RegisterInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
				}
				else
				{
					obj_RegisterInfo = mDataBase.getGuestInfo();
				}
				if(obj_RegisterInfo !=null)
				{
					height = obj_RegisterInfo.getUserHeight();
					heightunit = obj_RegisterInfo.getUserHeightUnit();
				}
				else
				{
					height = ADSharedPreferences.getString("height", "");
					heightunit = ADSharedPreferences.getString("measuringUnit", "");
				}

				// The stored height is parsed as a whole number; non-numeric text such as a
				// decimal makes Integer.valueOf throw, while an empty or null value sends 0.
				int heightfinalvalue = 0;
				if((height != null) && (height.length() != 0))
				{
					heightfinalvalue = Integer.valueOf(height);
				}
				else
				{
					heightfinalvalue = 0;
				}
				String heightfinalunit = "";
				if((heightunit != null) && (heightunit.length() != 0))
				{
					heightfinalunit= heightunit;
				}
				else
				{
					heightfinalunit="";
				}
				// Any non-empty unit triggers the inch-to-centimetre conversion with rounding, for
				// example 70 gives 70 times 2.54, which is 177.8, rounded to 178.
				if (heightfinalunit.equals("")) {
					heightfinalvalue = heightfinalvalue;
				}
				else {
					double temproundoff = heightfinalvalue * 2.54;
					heightfinalvalue = (int) Math.round(temproundoff);
				}
				Log.d("421", "THE height value is "+heightfinalvalue);
				// The cast keeps only the low 8 bits, so heights above 255 wrap, for example 300
				// would be sent as 44; the second byte is always 0.
				byte[] sendngdata = { (byte) heightfinalvalue, 0x00};
				BluetoothGattService service, sercharac;
				service = gatt.getService(ADGattUUID.UserDataService);
				sercharac = service;
				BluetoothGattCharacteristic charac = sercharac.getCharacteristic(ADGattUUID.UserHeight);
				if (service != null && charac != null) {
					charac.setValue(sendngdata);
					gatt.writeCharacteristic(charac);
				}
			}
			else if (characteristic.getUuid().toString().compareTo(ADGattUUID.UserHeight.toString()) == 0) {
				Log.d("", "received the write for height now get LED");
				// The queue must still hold an entry here; remove(0) on an empty list throws. The
				// registered-user queue has getLedColor at this point and the guest queue has
				// disconnect.
				String val = uc421Notification.remove(0);
				if (val.contains("getLedColor")) {
					Log.d("Sim", "Authentication done now need to get LED Color");
					byte[] sendngdata = {};
					BluetoothGattService service;
					BluetoothGattCharacteristic sercharac;
					service = gatt.getService(ADGattUUID.AndCustomtrackerService);
					if ((gatt.getService(ADGattUUID.AndCustomtrackerService) != null) && (service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1) != null)) {
						sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
						BluetoothGattCharacteristic charac = sercharac;
						charac.setValue(sendngdata);
						gatt.writeCharacteristic(charac);
					}
				}
				else if (val.contains("disconnect")) {
					Log.d("Sim", "time to issue the disconnect");
					Bundle bundle = new Bundle();
					bundle.putBoolean(KEY_RESULT, true);
					bundle.putString(KEY_DEVICE_NAME, device.getName());
					// In the guest chain this is the end of setup: a positive ACTION_DEVICE_SETUP
					// is broadcast while the connection stays open for the receiver to close.
					sendMessage(ACTION_DEVICE_SETUP, bundle);
				}

			}
			else if (characteristic.getUuid().toString().compareTo(ADGattUUID.UserControlPoint.toString()) == 0) {
				Log.d("Sim", "receiving the write response on user control point");

			}
			return;
		}

		// For other devices a completed write to the custom characteristic is followed by a read
		// of the same characteristic, whose reply onCharacteristicRead then parses as a command
		// response.
		if (characteristic.getUuid().toString().compareTo(ADGattUUID.AndCustomCharacteristic.toString()) == 0) {
			//This is for trigger read for the custom characteristics in reg user

			BluetoothGattService service;
			BluetoothGattCharacteristic sercharac;
			service = gatt.getService(ADGattUUID.AndCustomService);
			if (service != null) {
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomCharacteristic);
				if (sercharac != null) {
					BluetoothGattCharacteristic charac = sercharac;
					gatt.readCharacteristic(charac);
				}
			}
		}
		else {
			// Every other write completion is reported with the success flag, UUID and device name
			// under ACTION_WRITE_CHARACTER.
			Bundle bundle = new Bundle();
			bundle.putBoolean(KEY_RESULT, status == BluetoothGatt.GATT_SUCCESS);
			bundle.putString(KEY_UUID_STRING, characteristic.getUuid().toString());
			bundle.putString(KEY_DEVICE_NAME, device.getName());
			sendMessage(ACTION_WRITE_CHARACTER, bundle);
		}
	}

	/**
	 * Notifications from devices matching the first name check are handled entirely inside that
	 * branch and always end at its return; other devices reach pairUWTracker only when the change
	 * is on AndCustomtrackerChar1.
	 */
	protected void onCharacteristicChanged(final BluetoothGatt gatt,
			final BluetoothGattCharacteristic characteristic) {
		Log.d("", "Change :");
		if (gatt.getDevice().getName().contains("")) {
			if (characteristic.getUuid().toString().compareTo(ADGattUUID.AndCustomtrackerChar2.toString()) == 0) {
				Log.d("Sim","received the characteristicChanged for UC421");
				if (characteristic != null) {
					int firstparam = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					int secondparam = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
					int thirdparam = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
					int fourthparam = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
					Log.d("Sim", "the first value returned is "+firstparam);
					Log.d("Sim", "the second value returned is "+secondparam);
					Log.d("Sim", "the third value is "+thirdparam);
					Log.d("Sim", "the fourth value is "+fourthparam);
					// Replies are told apart by total length and then by their first four bytes;
					// replies of other lengths, or a five-byte reply with no matching prefix, are
					// ignored.
					int lenifcharacteristic = characteristic.getValue().length;
					if (lenifcharacteristic == 5) { //all cases uptil 5 number of values
						// The fifth byte reports LED availability; it is turned into a binary
						// string, for example 5 becomes 101, and broadcast under KEY_SELECT_LED so
						// the UI can answer through uc421selectLed.
						if ((firstparam == 0x04) && (secondparam == 0x00) && (thirdparam == 0x41) && (fourthparam == 0x02)) {
							int ledcolor = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
							Log.d("Sim", "the ledcolor availablity is "+ledcolor);

							String ledcolor1 = Integer.toBinaryString(ledcolor);
							String ledcolor2 = String.format("", ledcolor1).replace(' ', '0');

							Log.d("", "the led color availability in string is "+ledcolor2);

							Bundle bundle = new Bundle();
							bundle.putString(KEY_SELECT_LED, ledcolor2);

							sendMessage(ACTION_SELECT_LED, bundle);
							return;
						}
						else if ((firstparam == 0x04) && (secondparam == 0x00) && (thirdparam == 0x41) && (fourthparam == 0x00)) {
							// This reply acknowledges the LED choice; the next queue entry,
							// disconnect in the registered-user chain, ends setup with a positive
							// ACTION_DEVICE_SETUP broadcast.
							characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
							String cmd = uc421Notification.remove(0);
							if (cmd.contains("disconnect")) {
								Log.d("Sim", "time to issue the disconnect");
								Bundle bundle = new Bundle();
								bundle.putBoolean(KEY_RESULT, true);
								bundle.putString(KEY_DEVICE_NAME, mSetupDevice.device.getName());
								sendMessage(ACTION_DEVICE_SETUP, bundle);
							}
							return;
						}
						else if ((firstparam == 0x04) && (secondparam == 0x00) && (thirdparam == 0x05) && (fourthparam == 0x04)) {
							// A status other than 0 or 1 leaves KEY_RESULT out of the bundle, so a
							// receiver reading it with a default gets that default.
							int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
							Log.d("","the status to set gravity command is "+status);
							Bundle bundle = new Bundle();
							if (status == 0) {
								// Settting for the gravity accel to uc421 was successful
								bundle.putBoolean(KEY_RESULT, true);
							}
							else if (status == 1) {
								bundle.putBoolean(KEY_RESULT, false);
							}
							sendMessage(ACTION_SET_GRAVITY_ACCELERATION, bundle);
							return;
						}
						else if ((firstparam == 0x04) && (secondparam == 0x00) && (thirdparam == 0x05) && (fourthparam == 0x0a)) {
							// all information for the gravity accel to uc421 is received succesfully
							Log.d("", "received response for setting for gravity acceleration");
							// On status 0 the gravity value for the area in UC421_ADD_USER is
							// written as the fifth byte of the follow-up command; a failing status
							// is broadcast as false and nothing more is written.
							int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
							if (status == 0) {
								// Settting for the gravity accel to uc421 was successful
								Log.d("", "received success for setting for gravity acc with value "+UC421_ADD_USER);
								// new byte[5] starts zero-filled, so an area outside 4 to 8 leaves
								// the fifth byte at 0.
								byte[] sendngdata = new byte[5];
								sendngdata[0] = 0x04;
								sendngdata[1] = 0x01;
								sendngdata[2] = 0x05;
								sendngdata[3] = 0x04;
								// Gravity value for the selected area
								if (UC421_ADD_USER == 4) {
									sendngdata[4] = 0x3d;
								}
								else if (UC421_ADD_USER == 5) {
									sendngdata[4] = 0x39;
								}
								else if (UC421_ADD_USER == 6) {
									sendngdata[4] = 0x36;
								}
								else if (UC421_ADD_USER == 7) {
									sendngdata[4] = 0x33;
								}
								else if (UC421_ADD_USER == 8) {
									sendngdata[4] = 0x2f;
								}
								BluetoothGattService service;
								BluetoothGattCharacteristic sercharac;
								service = gatt.getService(ADGattUUID.AndCustomtrackerService);
								if ((gatt.getService(ADGattUUID.AndCustomtrackerService) != null) && (service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1) != null)) {
									sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
									BluetoothGattCharacteristic charac = sercharac;
									charac.setValue(sendngdata);
									gatt.writeCharacteristic(charac);
								}
							}
							else {
								Bundle bundle = new Bundle();
								bundle.putBoolean(KEY_RESULT, false);
								sendMessage(ACTION_SET_GRAVITY_ACCELERATION, bundle);
								return;
							}
							return;
						}
					}
					else if (lenifcharacteristic == 6) {
						Log.d("", "response received for remove user");
						if ((firstparam == 0x05) && (secondparam == 0x00) && (thirdparam == 0x14) && (fourthparam == 0x13)) {

							int removestatus = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
							Log.d("","response received for remove user and value of 6th flag is "+removestatus);
							// In mode 0 a failed removal is broadcast and then, whatever the
							// result, a write to UserControlPoint is issued so the registration
							// exchange can continue.
							if (UC421_ADD_USER == 0) {
								if (removestatus == 1) {
									Bundle bundle = new Bundle();
									bundle.putBoolean(KEY_RESULT, false);
									sendMessage(ACTION_REMOVE_USER_FAILED, bundle);
								}
								Log.d("RegUserUDS", "Call from Receive 0x05 00 14 13");
								byte[] sendngdata = {};
								BluetoothGattService service;
								BluetoothGattCharacteristic sercharac;
								service = gatt.getService(ADGattUUID.UserDataService);
								if (service != null) {
									sercharac = service.getCharacteristic(ADGattUUID.UserControlPoint);
									if (sercharac != null) {
										BluetoothGattCharacteristic charac = sercharac;
										charac.setValue(sendngdata);
										gatt.writeCharacteristic(charac);
									}
								}
							}
							else {
								// In the other modes only the removal outcome is broadcast, under
								// ACTION_REMOVE_USER_FAILED for both success and failure, with
								// KEY_RESULT telling them apart.
								Log.d("", "entered case of remove user");
								Bundle bundle = new Bundle();
								if (removestatus == 1) {
									bundle.putBoolean(KEY_RESULT, false);
								}
								else {
									bundle.putBoolean(KEY_RESULT, true);
								}
								sendMessage(ACTION_REMOVE_USER_FAILED, bundle);
							}
						}
					}
				}
			}
			else  if (characteristic.getUuid().toString().compareTo(ADGattUUID.UserControlPoint.toString()) == 0) {

				// User control point indications are handled only while the uc421 queue is
				// non-empty; once the queue is drained they are ignored.
				if (uc421Notification != null && uc421Notification.size() > 0) {
					Log.d("", "length of data in user control point notification is "+characteristic.getValue().length);
					int firstparam = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
					int secondparam = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
					int thirdparam = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
					Log.d("Sim", "the byte 0 is "+firstparam);
					Log.d("Sim", "the byte 1 is "+secondparam);
					Log.d("Sim", "the byte2 is "+thirdparam);
					// A four-byte reply starting 0x20 0x01 0x01 confirms registration and carries
					// the new user number in byte 3.
					if (characteristic.getValue().length == 4) {
						if ((firstparam == 0x20) && (secondparam == 0x01) && (thirdparam == 0x01)) {
							// User was registered, the last byte is the user id
							int userid = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
							Log.d("", "the user id is "+userid);

							// The user number is stored against the login email, or against an
							// empty email for the guest login, so later removal in uc421RemoveUser
							// can look it up.
							Lifetrack_infobean user = new Lifetrack_infobean();
							String emailid = ADSharedPreferences.getString("login_email", "");
							Log.d("", "the email id for which the user id is getting added is "+emailid);
							if (!(ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest"))) {
								Log.d("", "Adding userid for normal user");
								user.setUC421_usernumber(userid);
								user.setuc421EmailId(emailid);
								mDataBase.uc421UserEntry(user, emailid);
							}
							else {
								Log.d("", "Adding userid for guest user");
								user.setUC421_usernumber(userid);
								user.setuc421EmailId("");
								mDataBase.uc421UserEntry(user, "");
							}

							// The queue head here should be setAuthentication; the authentication
							// command reuses the control-point characteristic that delivered this
							// indication, with the user number as its second byte.
							String cmd = uc421Notification.remove(0);
							if (cmd.contains("setAuthentication")) {
								Log.d("Sim", "setting the authentication now for userid "+userid);
								byte[] sendngdata = {0x02, (byte) userid, 0x00, 0x00};
								if ((gatt.getService(ADGattUUID.UserDataService) != null) && (characteristic != null)) {
									characteristic.setValue(sendngdata);
									gatt.writeCharacteristic(characteristic);
								}
								return;
							}
							return;
						}
					}
					else {
						// Other lengths are matched on three bytes only: 0x20 0x01 0x04 is handled
						// as a failed operation and answered with a write to
						// AndCustomtrackerChar1, as the log message says, to remove the oldest
						// user.
						if ((firstparam == 0x20) && (secondparam == 0x01) && (thirdparam == 0x04)) {
							// command for operation was not successful
							Log.d("", "removing the oldest user");
							byte[] sendngdata = {};
							BluetoothGattService service;
							BluetoothGattCharacteristic sercharac;
							service = gatt.getService(ADGattUUID.AndCustomtrackerService);
							if (service != null) {
								sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
								if (sercharac != null) {
									BluetoothGattCharacteristic charac = sercharac;
									charac.setValue(sendngdata);
									gatt.writeCharacteristic(charac);
								}
							}
							return;
						}
						else if ((firstparam == 0x20) && (secondparam == 0x02) && (thirdparam == 0x01)) {
							// 0x20 0x02 0x01 means authentication succeeded; the date of birth is
							// sent next, and its write completion continues the chain in
							// onCharacteristicWrite.
							Log.d("Sim", "Authentication is a success");
							Log.d("", "sending date of birth");
							RegistrationInfoBean obj_RegisterInfo = null;
							if(!(ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest"))) {
								obj_RegisterInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
							}
							else {
								obj_RegisterInfo = mDataBase.getGuestInfo();
							}
							// A profile with a non-empty date of birth is sent as real bytes; a
							// missing profile or blank date takes the default branch below.
							if ((obj_RegisterInfo != null) && (obj_RegisterInfo.getUserDateBirth() != null) && !(obj_RegisterInfo.getUserDateBirth().isEmpty()) && (obj_RegisterInfo.getUserDateBirth() != "")) {
								String strdate_of_birth = obj_RegisterInfo.getUserDateBirth();
								Log.d("", ""+obj_RegisterInfo.getUserDateBirth());
								String temptime = obj_RegisterInfo.getUserDateBirth();
								String readingTakenTime = "";
								if (!temptime.contains("")) { // a value in milliseconds is converted to a date first
									String tempord = temptime;
									readingTakenTime = ANDMedicalUtilities.convertmstodate(Long.parseLong(tempord));
								}
								else {
									readingTakenTime = temptime;
								}
								Log.d("","Final readingTakenTime:"+readingTakenTime);
								String[] datesplit = readingTakenTime.split("");
								String date = datesplit[0];
								String[] dateset = date.split("-");
								DateMidnight date1 = new DateMidnight(dateset[0]+"-"+dateset[1]+"-"+dateset[2]);
								// The year is split little-endian into two bytes, for example 1985
								// is 0x07C1, giving 193 and then 7, followed by month and day as
								// single bytes.
								int firstbyte = Integer.valueOf(dateset[0]);
								int firstval = firstbyte & 0x000000ff;
								Log.d("", "the year1 is "+firstval);

								firstbyte = firstbyte >> 8;
								int secondval = firstbyte & 0x000000ff;
								Log.d("", "the year2 is "+secondval);
								int third =  Integer.valueOf(dateset[1]);
								Log.d("", "the month is "+third);
								int fourth =  Integer.valueOf(dateset[2]);
								Log.d("", "the day is "+fourth);
								byte[] sendngdata = {(byte) firstval, (byte) secondval, (byte) third, (byte) fourth};
								BluetoothGattService service;
								BluetoothGattCharacteristic sercharac;
								service = gatt.getService(ADGattUUID.UserDataService);
								if ((gatt.getService(ADGattUUID.UserDataService) != null) && (service.getCharacteristic(ADGattUUID.UserDateofBirth) != null)) {
									sercharac = service.getCharacteristic(ADGattUUID.UserDateofBirth);
									BluetoothGattCharacteristic charac = sercharac;
									charac.setValue(sendngdata);
									gatt.writeCharacteristic(charac);
								}
							}
							else {
								// With no stored date a default payload is still written so the
								// write completion keeps the chain moving.
								Log.d("", "sending default date of birth values");
								byte[] sendngdata = {};
								BluetoothGattService service;
								BluetoothGattCharacteristic sercharac;
								service = gatt.getService(ADGattUUID.UserDataService);
								if ((gatt.getService(ADGattUUID.UserDataService) != null) && (service.getCharacteristic(ADGattUUID.UserDateofBirth) != null)) {
									sercharac = service.getCharacteristic(ADGattUUID.UserDateofBirth);
									BluetoothGattCharacteristic charac = sercharac;
									charac.setValue(sendngdata);
									gatt.writeCharacteristic(charac);
								}
								return;
							}
							return;
						}
					}
				}
			}
			// Devices matching the first name check never fall through to the tracker handling
			// below.
			return;
		} //end uc421
		else if (characteristic.getUuid().toString()
				.compareTo(ADGattUUID.AndCustomtrackerChar1.toString()) == 0) {
			Log.d("Sim", "This is the case of the custom tracker");
			pairUWTracker(gatt, characteristic);
		}

	}

	/**
	 * Descriptor reads are only logged.
	 */
	protected void onDescriptorRead(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		Log.d("", "Read Desc :");
	}

	/**
	 * Descriptor-write completions drive the notification setup chains; the result status is not
	 * checked, so the next step runs even if the write failed.
	 */
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		Log.d("", "Write Desc :");
		// Now receiving trigger here for the setting the notification on uw302
		if (descriptor.getCharacteristic().getUuid().toString()
				.compareTo(ADGattUUID.AndCustomtrackerChar1.toString()) == 0) {
			// Completing the first tracker descriptor write pops the next tracker command,
			// normally notification2.
			if (uwtrackerNotification != null && uwtrackerNotification.size() > 0) {
				String val = uwtrackerNotification.remove(0);
				Log.d("sim", "the command going out in 1 is "+val);
				setNotificationTracker(val, gatt);
			}
		}
		else if (descriptor.getCharacteristic().getUuid().toString()
				.compareTo(ADGattUUID.AndCustomtrackerService2Char2.toString()) == 0) {
			// Completing the second tracker descriptor write pops the next command, normally
			// writeProfile, which starts the characteristic-write phase.
			if (uwtrackerNotification != null && uwtrackerNotification.size() > 0) {
				String val = uwtrackerNotification.remove(0);
				Log.d("sim", "the command going out in 2 is "+val);
				setNotificationTracker(val, gatt);
			}
		}
		else if (descriptor.getCharacteristic().getUuid().toString()
				.compareTo(ADGattUUID.UserControlPoint.toString()) == 0) {
			if (uc421Notification != null && uc421Notification.size() > 0) {
				String val = uc421Notification.remove(0);
				Log.d("sim", "the command going out in user control point is "+val);
				// Only setRegisterUser or setAuthentication at the head continue the chain here;
				// any other head is removed and nothing more happens.
				if (val.contains("setRegisterUser") || val.contains("setAuthentication")) {
					setWriteCommand421(val, gatt);
				}
			}
		}
		else if (descriptor.getCharacteristic().getUuid().toString()
				.compareTo(ADGattUUID.AndCustomtrackerChar2.toString()) == 0) {
			// In mode 0 the custom notification being enabled leads to control-point indications;
			// in any other mode the same event starts the user-removal or gravity command instead.
			if (UC421_ADD_USER == 0) {
				if (uc421Notification != null && uc421Notification.size() > 0) {
					String val = uc421Notification.remove(0);
					Log.d("sim", "the command going out in after custom char cccd is "+val);
					if (val.contains("setControlNotification")) {
						Log.d("Sim", "calling the setNotifcation for 421 for control point");
						setNotification421(val, gatt);
					}
				}
			}
			else {
				Log.d("", "Set the notification command now remove user");
				uc421RemoveUser(gatt);
			}
		}
	}


	/**
	 * Writes the current time to the device when a connection exists; it is a no-op while the gatt
	 * is still being created.
	 */
	public void setupDateTime() {
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				setDateTimeSetting(mSetupDevice.gatt, Calendar.getInstance());
			}
		}
	}

	/**
	 * Reads the firmware revision from the device information service; mSetupDevice must be
	 * non-null, since it is dereferenced without a check, and the reply arrives through
	 * onCharacteristicRead.
	 */
	public void requestReadFirmwareRevision() {

		if (mSetupDevice.gatt != null) {
			BluetoothGattService service = mSetupDevice.gatt
					.getService(ADGattUUID.DeviceInformationService);
			if (service != null) {
				BluetoothGattCharacteristic characteristic = service
						.getCharacteristic(ADGattUUID.FirmwareRevisionString);
				if (characteristic != null) {
					mSetupDevice.gatt.readCharacteristic(characteristic);
				}
			}
		}
	}
	/**
	 * Silently does nothing when the gatt, the service or the characteristic is missing, so
	 * callers get no error for an unsupported device.
	 */
	protected void sendReadRequest(BluetoothGatt gatt, UUID serial,
								  UUID characteristic) {
		if (gatt != null) {
			BluetoothGattService service = gatt.getService(serial);
			if (service != null) {
				BluetoothGattCharacteristic charac = service.getCharacteristic(characteristic);
				if (charac != null) {
					gatt.readCharacteristic(charac);
				}
			}
		}
	}
	/**
	 * The time written comes from a fresh Calendar.getInstance at write time; the calendar
	 * argument is not used. The service is the first match in ADGattUUID.ServicesUUIDs.
	 */
	protected void setDateTimeSetting(BluetoothGatt gatt, Calendar calendar) {
		// Set date time on device.

		// First, get service.

		BluetoothGattService service = getGattSearvice(gatt);
		if (service != null) {
			// The get characteristic next.
			BluetoothGattCharacteristic characteristic = service
					.getCharacteristic(ADGattUUID.DateTime);
			if (characteristic != null) {
				// Write the current time.
				gatt.writeCharacteristic(DateTime.writeCharacteristic(
						characteristic, Calendar.getInstance()));
			}
		}
	}

	/**
	 * Same as setDateTimeSetting but fixed to AndCustomtrackerService2; pairUWTracker calls it
	 * after the profile reply.
	 */
	protected void setDateTimeSettingTracker(BluetoothGatt gatt, Calendar calendar) {
		// Set date time on device.

		// First, get service.

		BluetoothGattService service = gatt.getService(ADGattUUID.AndCustomtrackerService2);
		if (service != null) {
			// The get characteristic next.
			BluetoothGattCharacteristic characteristic = service
					.getCharacteristic(ADGattUUID.DateTime);
			if (characteristic != null) {
				// Write the current time.
				gatt.writeCharacteristic(DateTime.writeCharacteristic(
						characteristic, Calendar.getInstance()));
			}
		}
	}

	/**
	 * Acts only while the uc421 queue still has entries, so the setup methods fill the queue
	 * before calling this with setDateTime. The command string passed in is matched by substring,
	 * not taken from the queue.
	 */
	protected void setWriteCommand421(String val, BluetoothGatt gatt) {
		if (uc421Notification != null && uc421Notification.size() > 0) {
			if (val.contains("setDateTime")) {
				Log.d("Sim", "setting the date and time");
				BluetoothGattService service = gatt.getService(ADGattUUID.TimeService);
				if (service != null) {
					BluetoothGattCharacteristic characteristic = service.getCharacteristic(ADGattUUID.CurrentTimeCharacteristic);
					if (characteristic != null) {
						gatt.writeCharacteristic(DateTime.writeCharacteristic421(characteristic, Calendar.getInstance()));
					}
				}
			}
			else if (val.contains("setRegisterUser")) {
				Log.d("Sim", "Write code to register user");
				Log.d("UDS Reg User", "Call from setWriteCommand421");
				byte[] sendngdata = {};
				BluetoothGattService service;
				BluetoothGattCharacteristic sercharac;
				service = gatt.getService(ADGattUUID.UserDataService);
				if (service != null) {
					sercharac = service.getCharacteristic(ADGattUUID.UserControlPoint);
					if (sercharac != null) {
						BluetoothGattCharacteristic charac = sercharac;
						charac.setValue(sendngdata);
						gatt.writeCharacteristic(charac);
					}
				}
			}
			else if (val.contains("setAuthentication")) {
				Log.d("", "Guest case command auth");
				byte[] sendngdata = {};
				BluetoothGattService service;
				BluetoothGattCharacteristic sercharac;
				service = gatt.getService(ADGattUUID.UserDataService);
				if (service != null) {
					sercharac = service.getCharacteristic(ADGattUUID.UserControlPoint);
					if (sercharac != null) {
						BluetoothGattCharacteristic charac = sercharac;
						charac.setValue(sendngdata);
						gatt.writeCharacteristic(charac);
					}
				}
			}
		}
	}


	/**
	 * Starts the tracker shutdown sequence in disconnectTrackerdevice when a connection exists.
	 */
	public void disconnectTracker() {
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				disconnectTrackerdevice(mSetupDevice.gatt);
			}
		}

	}

	/**
	 * Waits 500 ms before starting the tracker chain; the Handler uses the calling thread's
	 * looper, and mSetupDevice must still be set when the runnable runs.
	 */
	public void setupUW302Pairing() {
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setUW302Pairing(mSetupDevice.gatt);
					}
				}, 500);
			}
		}
	}

	/**
	 * Queue order matters: each entry is consumed by a specific callback, from the current-time
	 * write completion through to the final LED reply, and the chain starts with the date-time
	 * write issued here.
	 */
	public void setupUC421Pairing() {
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				uc421Notification.clear();
				uc421Notification.add("setCustomNotification");
				uc421Notification.add("setControlNotification");
				uc421Notification.add("setRegisterUser");
				uc421Notification.add("setAuthentication");
				uc421Notification.add("getLedColor");
				uc421Notification.add("setLedColor");
				uc421Notification.add("disconnect");
				setWriteCommand421("setDateTime", mSetupDevice.gatt);
			}
		}
	}

	/**
	 * Writes the prepared command to AndCustomtrackerChar1; any reply arrives through
	 * onCharacteristicChanged, and the connection itself is not closed here.
	 */
	public void disConnectUC421Device() {
		Log.d("", "calling the disconnect on custom characteristic");
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				BluetoothGattService service;
				BluetoothGattCharacteristic sercharac;
				service = mSetupDevice.gatt.getService(ADGattUUID.AndCustomtrackerService);
				if (service != null) {
					sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
					if (sercharac != null) {
						byte[] sendngdata = {};
						BluetoothGattCharacteristic charac = sercharac;
						charac.setValue(sendngdata);
						mSetupDevice.gatt.writeCharacteristic(charac);
					}
				}
			}
		}
	}

	/**
	 * The guest chain skips registration and LED selection: after the notifications it
	 * authenticates, writes the profile values and ends with disconnect.
	 */
	public void setupUC421GuestPairing() {
		Log.d("", "Called UC-421 Guest Pairing");
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				uc421Notification.clear();

				uc421Notification.add("setCustomNotification");
				uc421Notification.add("setControlNotification");
				uc421Notification.add("setAuthentication");
				uc421Notification.add("disconnect");
				setWriteCommand421("setDateTime", mSetupDevice.gatt);
			}
		}
	}

	/**
	 * Enables notifications on AndCustomtrackerChar2; with UC421_ADD_USER non-zero the resulting
	 * descriptor write leads to uc421RemoveUser.
	 */
	public void setNotificationRemoveUser421() {
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				Log.d("", "enable notification for custom tracker with setup not null");
				BluetoothGattService service;
				BluetoothGattCharacteristic sercharac;
				service = mSetupDevice.gatt.getService(ADGattUUID.AndCustomtrackerService);
				if (service != null) {
					sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar2);
					if (sercharac != null) {
						BluetoothGattCharacteristic charac = sercharac;
						boolean flag = mSetupDevice.gatt.setCharacteristicNotification(charac, true);
						if (flag) {
							BluetoothGattDescriptor ddd = charac.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
							if (ddd != null) {
								Log.d("Sim", "enabling notification value for tracker not null");
								ddd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
								mSetupDevice.gatt.writeDescriptor(ddd);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Called by the UI after ACTION_SELECT_LED; it removes the next queue entry and writes the LED
	 * command only if that entry is setLedColor, so a call at any other point drops a queue entry.
	 */
	public void uc421selectLed(int ledavailable) {
		Log.d("", "calling the select led function with number "+ledavailable);
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				if (uc421Notification != null && uc421Notification.size() > 0) {
					String command = uc421Notification.remove(0);
					if (command.contains("setLedColor")) {
						Log.d("", "Get LED Color done now need to set LED Color with number "+ledavailable);
						byte[] sendngdata = {};
						BluetoothGattService service;
						BluetoothGattCharacteristic sercharac;
						service = mSetupDevice.gatt.getService(ADGattUUID.AndCustomtrackerService);
						if ((mSetupDevice.gatt.getService(ADGattUUID.AndCustomtrackerService) != null) && (service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1) != null)) {
							Log.d("", "sending out the write led command with the chosen color");
							sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
							BluetoothGattCharacteristic charac = sercharac;
							charac.setValue(sendngdata);
							mSetupDevice.gatt.writeCharacteristic(charac);
						}
					}
				}
			}
		}
	}
	/**
	 * Entry point for the memory query; it needs an open gatt.
	 */
	public void checkMemorySize()
	{
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				checkMemory(mSetupDevice.gatt);
			}
		}
	}
	protected void checkMemory(BluetoothGatt gatt)
	{
		sendBleWriteRequest(gatt, ADGattUUID.AndCustomService, ADGattUUID.AndCustomCharacteristic, new byte[]{});
	}

	/**
	 * Sends the same write as checkMemory through factoryCommand; any reply comes back through
	 * onCharacteristicWrite and the following read.
	 */
	public void checkMemoryWithB1cmd()
	{
		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				factoryCommand(mSetupDevice.gatt);
			}
		}
	}

	protected void factoryCommand(BluetoothGatt gatt)
	{
		sendBleWriteRequest(gatt, ADGattUUID.AndCustomService, ADGattUUID.AndCustomCharacteristic, new byte[]{});
	}

	/**
	 * Issues one command on AndCustomtrackerChar1 chosen by UC421_ADD_USER; values outside 1 to 8
	 * send nothing, and the reply is handled in onCharacteristicChanged.
	 */
	protected void uc421RemoveUser(BluetoothGatt gatt) {
		Log.d("", "enter use case of removing user for UC421_ADD_USER "+UC421_ADD_USER);
		if (UC421_ADD_USER == 1) {
			// Mode 1 looks up the stored user number first; getuc421UserNumber must return a
			// record, since its result is dereferenced without a check.
			Lifetrack_infobean lifetrack = mDataBase.getuc421UserNumber();
			int existingid = lifetrack.getUC421UserNumber();

			byte[] sendngdata = {};
			Log.d("", "Performing the write characteristics with user id "+existingid);
			BluetoothGattService service;
			BluetoothGattCharacteristic sercharac;
			service = gatt.getService(ADGattUUID.AndCustomtrackerService);
			if ((gatt.getService(ADGattUUID.AndCustomtrackerService) != null) && (service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1) != null)) {
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				BluetoothGattCharacteristic charac = sercharac;
				charac.setValue(sendngdata);
				gatt.writeCharacteristic(charac);
			}
		}
		else if (UC421_ADD_USER == 2) {
			Log.d("", "enter case of remove all user ");
			byte[] sendngdata = {};
			BluetoothGattService service;
			BluetoothGattCharacteristic sercharac;
			service = gatt.getService(ADGattUUID.AndCustomtrackerService);
			if ((gatt.getService(ADGattUUID.AndCustomtrackerService) != null) && (service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1) != null)) {
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				BluetoothGattCharacteristic charac = sercharac;
				charac.setValue(sendngdata);
				gatt.writeCharacteristic(charac);
			}
		}
		else if (UC421_ADD_USER == 3) {
			Log.d("", "case of unpair user");
			byte[] sendngdata = {};
			BluetoothGattService service;
			BluetoothGattCharacteristic sercharac;
			service = gatt.getService(ADGattUUID.AndCustomtrackerService);
			if ((gatt.getService(ADGattUUID.AndCustomtrackerService) != null) && (service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1) != null)) {
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				BluetoothGattCharacteristic charac = sercharac;
				charac.setValue(sendngdata);
				gatt.writeCharacteristic(charac);
			}
		}
		else if ((UC421_ADD_USER >= 4) && (UC421_ADD_USER <= 8)) {
			//call the command for setting the gravitational acceleration in this case.
			Log.d("", "Set the setting mode for gravitational accelration for area "+UC421_ADD_USER);
			byte[] sendngdata = {};
			BluetoothGattService service;
			BluetoothGattCharacteristic sercharac;
			service = gatt.getService(ADGattUUID.AndCustomtrackerService);
			if ((gatt.getService(ADGattUUID.AndCustomtrackerService) != null) && (service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1) != null)) {
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1); // Whatever charcaeristic just for the successfull write trigger
				BluetoothGattCharacteristic charac = sercharac;
				charac.setValue(sendngdata);
				gatt.writeCharacteristic(charac);
			}
		}
	}
	/**
	 * Each command enables local notification delivery and then writes the configuration
	 * descriptor; the descriptor write completion is what moves the chain forward in
	 * onDescriptorWrite.
	 */
	protected void setNotification421(String str, BluetoothGatt gatt) {
		BluetoothGattService service;
		BluetoothGattCharacteristic sercharac;
		Log.d("Sim", "inside the set notification command "+str);
		if (str.contains("setControlNotification")) {
			Log.d("Sim", "entered case of set user control point");
			service = gatt.getService(ADGattUUID.UserDataService);
			if (service != null) {
				sercharac = service.getCharacteristic(ADGattUUID.UserControlPoint);
				if (sercharac != null) {
					BluetoothGattCharacteristic charac = sercharac;
					Log.d("Sim", "Setting the notification for " + charac.getUuid().toString());
					boolean flag = gatt.setCharacteristicNotification(charac, true);
					if (flag) {
						Log.d("Sim", "Setting descriptor for user service for UC421");
						BluetoothGattDescriptor ddd = charac.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
						if (ddd != null) {
							Log.d("sim", "setting the descriptor for user control for uc421");
							// The control point is set to indications, while the custom
							// characteristic below uses plain notifications.
							ddd.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
							gatt.writeDescriptor(ddd);
						}
					}
				}
			}
		}
		else if (str.contains("setCustomNotification")) {
			service = gatt.getService(ADGattUUID.AndCustomtrackerService);
			if (service != null) {
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar2);
				if (sercharac != null) {
					BluetoothGattCharacteristic charac = sercharac;
					Log.d("Sim", "Setting the notification for " + charac.getUuid().toString());
					boolean flag = gatt.setCharacteristicNotification(charac, true);
					if (flag) {
						Log.d("Sim", "Setting descriptor for custom service for UC421");
						BluetoothGattDescriptor ddd = charac.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
						if (ddd != null) {
							Log.d("sim", "setting the descriptor for custom char for uc421");
							ddd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(ddd);
						}
					}
				}
			}
		}
	}
	/**
	 * Turns off tracker notifications on both services; only the first service's descriptor is
	 * written, the second only has local delivery turned off.
	 */
	protected void disconnectTrackerdevice(BluetoothGatt gatt)
	{
		Log.d("Sim", "calling the disconnectTrackerdevice function also disabling CCCD here during pairing");
		BluetoothGattService service;
		BluetoothGattCharacteristic sercharac;
		service = gatt.getService(ADGattUUID.AndCustomtrackerService);
		if(service != null)
		{
			sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
			if(sercharac != null)
			{
				BluetoothGattCharacteristic charac = sercharac;
				Log.d("Sim", "Setting the notification for " + charac.getUuid().toString());
				boolean flag = gatt.setCharacteristicNotification(charac, false);
				if(flag)
				{
					Log.d("Sim", "setting descriptor character notify for uw302 in received service to disable");
					BluetoothGattDescriptor ddd = charac.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
					if(ddd != null)
					{
						Log.d("sim", "setting the descriptor for the tracker");
						ddd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(ddd);
					}
				}
			}
		}
		service = gatt.getService(ADGattUUID.AndCustomtrackerService2);
		if(service != null)
		{
			sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerService2Char2);
			if(sercharac != null)
			{
				BluetoothGattCharacteristic charac = sercharac;
				Log.d("Sim", "Setting the notification for diabling for " + charac.getUuid().toString());
				boolean flag = gatt.setCharacteristicNotification(charac, false);
				if(flag)
				{
					Log.d("Sim", "setting descriptor character notify for uw302 in received service to disable for service2");
					BluetoothGattDescriptor ddd = charac.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
					if(ddd != null)
					{
						Log.d("sim", "setting the descriptor for the tracker to disbale for service 2");
					}
				}
			}
		}
		// setupSuccess marks setup finished, broadcasts a positive ACTION_DEVICE_SETUP and closes
		// the connection, clearing mSetupDevice.
		setupSuccess();
		byte[] sendngdata = {};
		service = gatt.getService(ADGattUUID.AndCustomtrackerService);
		if(service != null)
		{
			sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
			if(sercharac != null)
			{
				BluetoothGattCharacteristic charac = sercharac;
				charac.setValue(sendngdata);
				gatt.writeCharacteristic(charac);
			}
		}
	}
	/**
	 * The two queued commands are consumed by successive descriptor-write completions, after this
	 * call enables the first notification.
	 */
	protected void setUW302Pairing(BluetoothGatt gatt)
	{
		Log.d("Sim", "entered case of uw302 pairing");
		// Queue the follow-up commands, then enable the notification for the AndCustomtrackerService
		uwtrackerNotification.add("notification2");
		uwtrackerNotification.add("writeProfile");
		setNotificationTracker("notification1", gatt);
	}
	/**
	 * Commands are matched by substring; a string matching none of the three does nothing and
	 * stops the chain.
	 */
	protected void setNotificationTracker(String str, BluetoothGatt gatt)
	{
		BluetoothGattService service;
		BluetoothGattCharacteristic sercharac;
		Log.d("Sim", "Entered the notification tracker function and command is "+str);
		if(str.contains("notification1"))
		{
			service = gatt.getService(ADGattUUID.AndCustomtrackerService);
			if(service != null)
			{
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
				if(sercharac != null)
				{
					BluetoothGattCharacteristic charac = sercharac;
					Log.d("Sim", "Setting the notification for " + charac.getUuid().toString());
					boolean flag = gatt.setCharacteristicNotification(charac, true);
					if(flag)
					{
						Log.d("Sim", "Fsetting descriptor character notify for uw302");
						BluetoothGattDescriptor ddd = charac.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
						if(ddd != null)
						{
							Log.d("sim", "setting the descriptor for the tracker");
							ddd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(ddd);
						}
					}
				}
			}
		}
		else if(str.contains("notification2"))
		{
			service = gatt.getService(ADGattUUID.AndCustomtrackerService2);
			if(service != null)
			{
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerService2Char2);
				if(sercharac != null)
				{
					BluetoothGattCharacteristic charac = sercharac;
					Log.d("Sim", "Setting the notification for " + charac.getUuid().toString());
					boolean flag = gatt.setCharacteristicNotification(charac, true);
					if(flag)
					{
						Log.d("Sim", "setting descriptor character notify for uw302");
						BluetoothGattDescriptor ddd = charac.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
						if(ddd != null)
						{
							Log.d("sim", "setting the descriptor for the tracker");
							ddd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
							gatt.writeDescriptor(ddd);
						}
					}
				}
			}
		}
		else if(str.contains("writeProfile"))
		{
			//write to profile
			byte[] sendngdata = {};
			service = gatt.getService(ADGattUUID.AndCustomtrackerService);
			if(service != null)
			{
				sercharac = service.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
				if(sercharac != null)
				{
					BluetoothGattCharacteristic charac = sercharac;
					charac.setValue(sendngdata);
					gatt.writeCharacteristic(charac);
				}
			}

		}
	}
	/**
	 * Byte 2 of the notification selects the reply being answered; other values are ignored.
	 */
	void pairUWTracker(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
		Log.d("Sim", "Received the characteristic Changed for pairUWTracker");
		int byte2 = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
		if (byte2 == 0x40) {
			Log.d("Sim", "Entered the case of 0x40 setup complete");
			int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
			Log.d("Sim", "The status of the complete is "+status);
			// On the completion reply the device name is saved as the tracker name of the current
			// profile; this also replaces mDataBase with a newly opened instance.
			if (ANDMedicalUtilities.isLanguageJa()) {
				String mUserName=	ADSharedPreferences.getString("login_username", "");
				if(mUserName.equalsIgnoreCase("Guest"))
					mDataBase =new DataBase(getApplicationContext());
				else
					mDataBase = new DataBase(getApplicationContext(), mUserName);
				RegistrationInfoBean obj_RegisterInfo;
				if (mUserName.equalsIgnoreCase("Guest") ) {
					obj_RegisterInfo = mDataBase.getGuestInfo();
				}
				else{
				obj_RegisterInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
				}
				Log.d("Sim", "updating the tracker name here with "+gatt.getDevice().getName());
				if (mUserName.equalsIgnoreCase("Guest"))
				mDataBase.updateTrackerName(mDataBase.getGuestInfo(),gatt.getDevice().getName() );
				else
				mDataBase.updateTrackerName(mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", "")), gatt.getDevice().getName());
			}
			else {
				mDataBase = new DataBase(
						getApplicationContext());
				mDataBase.updateTrackerName(mDataBase.getGuestInfo(),gatt.getDevice().getName() );
			}

			// Status 1 is answered with a further write on the same characteristic; other statuses
			// end the exchange here.
			if (status == 1) {
				byte[] sendngdata = {};
				if ((getGattSearvice(gatt) != null) && (characteristic != null)) {
					BluetoothGattCharacteristic charac = characteristic;
					charac.setValue(sendngdata);
					gatt.writeCharacteristic(charac);
				}
			}
		}
		else if (byte2 == 0x19) {
			Log.d("Sim", "Entered condition of set device type successful");

			byte[] sendngdata = {};
			if ((getGattSearvice(gatt) != null) && (characteristic != null)) {
				BluetoothGattCharacteristic charac = characteristic;
				charac.setValue(sendngdata);
				gatt.writeCharacteristic(charac);
			}
		}
		else if (byte2 == 0x20) { //Process set profile command
			// The profile reply leads to setting the date and time on the second tracker service.
			Log.d("Sim", "received response to set profile");
			setDateTimeSettingTracker(gatt, Calendar.getInstance());
		}
	}
	/**
	 * Returns false when no connection or gatt exists.
	 */
	public boolean setupAccelerationGravity(float acceleration) {

		if(mSetupDevice != null)
		{
			if(mSetupDevice.gatt != null)
			{
				return setDateAccelerationGravitySetting(mSetupDevice.gatt, acceleration);
			}
		}
		return false;
	}
	/**
	 * True only means the characteristic was found and a write was requested, not that the device
	 * accepted the value; the outcome arrives later through onCharacteristicWrite.
	 */
	protected boolean setDateAccelerationGravitySetting(BluetoothGatt gatt, float acceleration) {

		BluetoothGattService service = gatt.getService(ADGattUUID.AndCustomService);
		if (service != null) {
			// The get characteristic next.
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(ADGattUUID.AndCustomCharacteristic);
			if (characteristic != null) {
				gatt.writeCharacteristic(AccelerationGravity.convertCommandFromFloatValue(
						characteristic, acceleration));
				return true;
			}
		}
		return false;
	}
	/**
	 * Requires mSetupDevice to be set; the flag makes disConnectDevice report success.
	 */
	public void setupSuccess() {
		mSetupDevice.isSetupFinish = true;
		disConnectDevice();
	}


	/**
	 * Holds the device and its BluetoothGatt; gatt stays null until connectGatt returns, which for
	 * the delayed branches is 500 ms after connect.
	 */
	protected class SetupDevice {
		public boolean isSetupFinish;
		public BluetoothGatt gatt;
		private final BluetoothDevice device;

		public SetupDevice(BluetoothDevice device) {
			this.isSetupFinish = false;
			this.device = device;
		}

		/**
		 * Returns false when no gatt exists yet instead of throwing.
		 */
		public boolean discoverServices() {
			Log.d("", "Called gatt.discoverService");
			return gatt != null ? gatt.discoverServices() : false;
		}

		/**
		 * Closes any previous gatt first, then connects with autoConnect set to true; callbacks go
		 * to mBleCallback and the gatt field is assigned when connectGatt returns.
		 */
		public void connect(final Context context) {
			if (gatt!= null) {
				disconnect();
			}
			String strdevicename = device.getName();
			// The delayed branches post to a Handler on the calling thread, so that thread needs a
			// looper.
			if (strdevicename.contains("")) {
				Log.d("Sim", "doing the gatt connect for the uw-302");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gatt = device.connectGatt(context, true, mBleCallback);
					}
				}, 500);
			}
			else if (strdevicename.contains("")) {
				gatt = device.connectGatt(context, true, mBleCallback);
			}
			else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						gatt = device.connectGatt(context, true, mBleCallback);
					}
				}, 500);
			}
		}

		/**
		 * Re-establishes a link on the existing gatt object; it does nothing when no gatt exists.
		 */
		public void reConnect() {

			if (gatt != null) {
				gatt.connect();
			}
		}

		/**
		 * Disconnects, closes and drops the gatt so a later connect starts fresh; this is required
		 * before another connectGatt on the same device.
		 */
		public void disconnect() {
			if (gatt != null) {
				gatt.disconnect();
				gatt.close();
				gatt = null;
			}
		}
	}

	/**
	 * Passed to connectGatt and to the firmware updater; which callback it forwards to is set with
	 * setCallback.
	 */
	protected final BluetoothGattCallbackWrapper mBleCallback = new BluetoothGattCallbackWrapper();
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the service.
	 */
	private Handler mainThreadHandler = new Handler();

	/**
	 * Forwards each GATT event to the service method of the same name, so the service handlers see
	 * one stream of events whichever path delivered them.
	 */
	final protected BluetoothGattCallback _mBleCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			// Connection and discovery events are handled directly on the callback thread.
			BleConnectService.this.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			super.onServicesDiscovered(gatt, status);
			BleConnectService.this.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic, final int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			// Reads, writes, changes and descriptor events are reposted, so the queue handling in
			// those methods runs on mainThreadHandler's thread one event at a time.
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					BleConnectService.this.onCharacteristicRead(gatt, characteristic, status);
				}
			});
		}

		@Override
		public void onCharacteristicWrite(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic, final int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					BleConnectService.this.onCharacteristicWrite(gatt, characteristic, status);
				}
			});
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt,
				final BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					BleConnectService.this.onCharacteristicChanged(gatt, characteristic);
				}
			});
		}

		@Override
		public void onDescriptorRead(final BluetoothGatt gatt,
				final BluetoothGattDescriptor descriptor, final int status) {
			super.onDescriptorRead(gatt, descriptor, status);
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					BleConnectService.this.onDescriptorRead(gatt, descriptor, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt gatt,
				final BluetoothGattDescriptor descriptor, final int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					BleConnectService.this.onDescriptorWrite(gatt, descriptor, status);
				}
			});
		}

	};

	/**
	 * The enable flag only goes to setCharacteristicNotification; the descriptor is written with
	 * ENABLE_INDICATION_VALUE in both cases.
	 */
	protected static void setNotificationSetting(BluetoothGatt gatt,
			boolean enable) {
		BluetoothGattService service = getGattSearvice(gatt);
		if (service != null) {
			BluetoothGattCharacteristic charac = getGattMeasuCharacteristic(service);
			if (charac != null) {
				gatt.setCharacteristicNotification(charac, enable);
				BluetoothGattDescriptor ddd = charac
						.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
				ddd.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				gatt.writeDescriptor(ddd);
			}
		}
	}

	/**
	 * Returns the first service in ADGattUUID.ServicesUUIDs that the device offers, so list order
	 * sets priority; null when none is present.
	 */
	protected static BluetoothGattService getGattSearvice(BluetoothGatt gatt) {
		BluetoothGattService ret = null;
		for (UUID serviceUuid : ADGattUUID.ServicesUUIDs) {
			ret = gatt.getService(serviceUuid);
			if (ret != null) {
				break;
			}
		}
		return ret;
	}

	/**
	 * Returns the first characteristic in ADGattUUID.MeasuCharacUUIDs found on the service, or
	 * null.
	 */
	protected static BluetoothGattCharacteristic getGattMeasuCharacteristic(
			BluetoothGattService service) {
		BluetoothGattCharacteristic ret = null;
		for (UUID uuid : ADGattUUID.MeasuCharacUUIDs) {
			ret = service.getCharacteristic(uuid);
			if (ret != null) {
				break;
			}
		}
		return ret;
	}

	/**
	 * Reports whether the adapter is switched on, unlike isEnableBluetoothFunction.
	 */
	public static boolean isEnableBluetooth(Context context) {
		final BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		return manager.getAdapter().isEnabled();
	}

	/**
	 * Returns false only when the phone has no Bluetooth adapter; an adapter that is switched off
	 * still returns true.
	 */
	public static boolean isEnableBluetoothFunction(Context context) {
		final BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager.getAdapter() == null) {
			return false; // Bluetooth未サポートモデル
		}

		return true;
	}
	/**
	 * Returns null when there is no adapter; otherwise the device is created from the address
	 * without any scan.
	 */
	public static BluetoothDevice getBluetoothDevice(Context context, String address){
		if (isEnableBluetoothFunction(context) == false)
			return null;
		final BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
		return device;
	}

	/**
	 * BluetoothDevice equality compares addresses, so a device built from the address is found in
	 * the bonded set.
	 */
	public static boolean isPairingDevice(Context context, String address){
		if (isEnableBluetoothFunction(context) == false)
			return false;
		final BluetoothManager manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		Set<BluetoothDevice> pairibgDevices = manager.getAdapter().getBondedDevices();
		BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
		if (pairibgDevices != null && device != null){
			return pairibgDevices.contains(device);
		}
		return false;
	}



	/**
	 * The format width is twice the byte count, for example 2 bytes give width 4, and the bytes
	 * are read as one unsigned number.
	 */
	public static String byte2hex(byte[] b) {
		return String.format("%0" + (b.length << 1) + "",
				new BigInteger(1, b));
	}

	/**
	 * Silently skips the write when the gatt, service or characteristic is missing.
	 */
	protected void sendBleWriteRequest(BluetoothGatt gatt, UUID serial,
								  UUID characteristic, byte[] data) {
		if (gatt != null) {
			BluetoothGattService service = gatt.getService(serial);
			if (service != null) {
				BluetoothGattCharacteristic charac = service.getCharacteristic(characteristic);
				if (charac != null) {
					charac.setValue(data);
					gatt.writeCharacteristic(charac);
				}
			}
		}
	}

	/**
	 * The caller's firmware callback, called after the service's own callback has restored the
	 * GATT routing.
	 */
	private FirmwareUpdater.Callback originalCallback;

	/**
	 * Requires an open connection, since mSetupDevice is read without a check; the updater gets
	 * the live gatt, device and callback wrapper.
	 */
	public void startFirmwareUpdateSequence(String deviceName, byte[] bytesCurrentVersion,
											int checkingIntervalInDays,
											boolean showDialogIfNoNewVersion,
											FirmwareUpdater.Callback originalCallback) {
		this.originalCallback = originalCallback;
		firmwareUpdater = new FirmwareUpdater(getApplicationContext());
		firmwareUpdater.setCallback(firmwareUpdaterCallback);
		firmwareUpdater.setDeviceName(deviceName);
		firmwareUpdater.setCurrentVersion(bytesCurrentVersion);
		firmwareUpdater.setShowDialogIfNoNewVersion(showDialogIfNoNewVersion);
		firmwareUpdater.setCheckingIntervalInDays(checkingIntervalInDays);
		firmwareUpdater.setBluetoothGatt(mSetupDevice.gatt);
		firmwareUpdater.setBluetoothDevice(mSetupDevice.device);
		firmwareUpdater.setBluetoothGattCallbackWrapper(mBleCallback);  // trap BluetoothGattCallback
		firmwareUpdater.start();
	}

	private FirmwareUpdater firmwareUpdater;

	/**
	 * Every state change from the updater reattaches _mBleCallback and drops the updater, then
	 * passes the state on to the caller.
	 */
	private FirmwareUpdater.Callback firmwareUpdaterCallback = new FirmwareUpdater.Callback() {
		@Override
		public void onChangeState(FirmwareUpdater updater, int state) {
			mBleCallback.setCallback(_mBleCallback);  // release  BluetoothGattCallback
			firmwareUpdater = null;
			if (originalCallback != null) {
				originalCallback.onChangeState(updater, state);
			}
		}
	};

}
