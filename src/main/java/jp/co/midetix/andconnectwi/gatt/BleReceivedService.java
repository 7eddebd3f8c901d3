/*
 * Runs as a bound Android service that owns one BluetoothGatt connection and reports what happens
 * on it as ACTION_BLE_SERVICE broadcasts whose EXTRA_TYPE names the event. GATT callbacks reach
 * _bluetoothGattCallback through a wrapper; most are reposted to the main thread, then dispatched
 * by device name and characteristic UUID. Generic measurements go through parseCharcteristicValue,
 * UC-421BLE devices walk a setup chain driven by the uc421Notification queue, and UW-302BLE
 * devices drive a paged bulk transfer whose records are merged per day, stored and broadcast. Each
 * chain step takes its next command from the head of a queue, so queue order must match callback
 * order.
 */
package jp.co.midetix.andconnectwi.gatt;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.co.midetix.andconnectwi.MeasuDataManager;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;
import jp.co.midetix.andconnectwi.firmwareupdate.FirmwareUpdater;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.Debug;
import jp.co.midetix.fwupdater.core.AndFwUpdater;
import jp.co.midetix.fwupdater.core.BluetoothGattCallbackWrapper;

import org.joda.time.DateMidnight;

/**
 * Ble service class
 */
public class BleReceivedService extends Service {

	private final static String TAG = "SN";
	/**
	 * Set true by onConnectionStateChange on STATE_CONNECTED and false on STATE_DISCONNECTED or in
	 * disconnectDevice; disconnectDevice checks it so that its own disconnected broadcast goes out
	 * at most once per connection.
	 */
	private boolean isConnectedDevice;
	/**
	 * True from onBind until onUnbind, exposed to callers through isBindService.
	 */
	private boolean isBindService;
	/**
	 * Chosen by callers through setIsStoredReading. When true, a successful authentication reply
	 * from a UC-421BLE device enables weight indication at once instead of sending date of birth,
	 * gender and height, and the delayed body composition and TanitaService tasks enable
	 * indication whatever command sits at the head of uc421Notification, as long as the queue is
	 * not empty.
	 */
	private boolean isStoredReading;
	/**
	 * Every broadcast built here uses this action; receivers filter on it and then read
	 * EXTRA_TYPE, whose values are the TYPE_ constants below and UC421_MEASUREMENT_STATUS.
	 */
	public static final String ACTION_BLE_SERVICE
        = "jp.co.midetix.andblelink.ble.BLE_SERVICE";
	public static final String EXTRA_TYPE
		= "EXTRA_TYPE";
	/**
	 * Connection events; TYPE_GATT_ERROR is sent in addition to, not instead of, the connected or
	 * disconnected event when a state change arrives with a non-success status.
	 */
	public static final String TYPE_GATT_CONNECTED
		= "Connected device";
	public static final String TYPE_GATT_DISCONNECTED
		= "Disconnected device";
	public static final String TYPE_GATT_SERVICES_DISCOVERED
		= "Discovered services";
	public static final String TYPE_GATT_ERROR
		= "Gatt Error";

	/**
	 * Raw read, write and descriptor results. The write and descriptor-write types are only sent
	 * for writes that the device-specific chains in the callbacks do not take over, so a receiver
	 * sees none of the UC-421BLE or UW-302BLE setup writes.
	 */
	public static final String TYPE_CHARACTERISTIC_READ
		= "Read characteristic";
	public static final String TYPE_CHARACTERISTIC_WRITE
		= "Write characteristic";
	public static final String TYPE_DESCRIPTOR_READ
		= "Read descriptor";
	public static final String TYPE_DESCRIPTOR_WRITE
		= "Write descriptor";

	public static final String TYPE_CHARACTERISTIC_CHANGED
		= "Characteristic changed";
	/**
	 * Keys of the intent extras; not every broadcast carries every key, and the sendBroadcast
	 * overloads below decide which ones each event fills in.
	 */
	public static final String EXTRA_ADDRESS
		= "EXTRA_ADDRESS";
	public static final String EXTRA_SERVICE_UUID
		= "EXTRA_SERVICE_UUID";
	public static final String EXTRA_CHARACTERISTIC_UUID
		= "EXTRA_CHARACTERISTIC_UUID";
	public static final String EXTRA_DESCRIPTR_UUID
		= "EXTRA_DESCRIPTOR_UUID";
	public static final String EXTRA_VALUE
		= "EXTRA_VALUE";
	public static final String EXTRA_STATUS
		= "EXTRA_STATUS";
	/**
	 * EXTRA_TYPE for decoded results: parsed measurement bundles, tracker transfer progress and
	 * the final tracker data set. EXTRA_CHARACTERISTIC_UUID then holds a UUID string that tells
	 * which kind of Bundle EXTRA_VALUE carries.
	 */
	public static final String TYPE_INDICATION_VALUE
		= "Indication Value";
    /**
     * Same role as TYPE_INDICATION_VALUE but for bundles from UC421BcaValues, so receivers can
     * keep that decoder's output apart from the generic one.
     */
    public static final String TYPE_INDICATION_VALUE_UC421
            = "Indication Value UC421";

    public static final String EXTRA_DEVICE_NAME
            = "DEVICE_NAME";

	public static final String UC421_MEASUREMENT_INDICATION
            = "jp.co.andd.andconnectwi.uc421.measurement.indication";

    /**
     * EXTRA_TYPE for measurement progress from a UC-421BLE device; EXTRA_STATUS then carries the
     * last status byte, 0 to 4, and for every status except 4 the LED color extra is added as
     * well.
     */
    public static final String UC421_MEASUREMENT_STATUS
            ="step on";

    /**
     * Used as an extra key, not as a value: the LED color itself comes from uc421_ledcolor.
     */
    public static final String EXTRA_UC421_LEDCOLOR
            ="254";

	/**
	 * The service instance published by onCreate and cleared by onDestroy; getInstance, getGatt
	 * and the binder all return through it, so they see null outside that window.
	 */
	private static BleReceivedService bleService;
    /**
     * enableBCA and enableTanita start false in onCreate; the first matching indication schedules
     * a delayed enable and later ones restart that delay, see the weight and body composition
     * branches of onCharacteristicChangedOnMainThread.
     */
    private boolean enableBCA;
    private boolean enableTanita;
    public static final String UC421_USER_ID = "UC421_USERID";
	/**
	 * Handed out by onBind; its getService returns the static instance rather than the enclosing
	 * object.
	 */
	private final IBinder binder = new BleReceivedBinder();
	/**
	 * The single active connection. connectDevice sets it, disconnectDevice and onDestroy close
	 * and null it, and most helpers that read it return early when it is null.
	 */
	private BluetoothGatt bluetoothGatt;
	/**
	 * Three-second timer armed by setUW302Notfication; when it fires, onFailReceiveNotification
	 * runs on the handler created by that caller. cancelTimer stops and drops it.
	 */
	private Timer mNotificationTimeOut;
    /**
     * Created in onCreate on the main looper. Both the body composition and the TanitaService
     * delayed enables are posted here, so removeCallbacksAndMessages(null) in either restart path
     * drops pending tasks of both kinds.
     */
    private Handler delayHandler;
    /**
     * LED color picked from the device's per-user color table for the current UC-421 user number;
     * starts at 254 in onCreate and is sent with each status broadcast except the final one.
     */
    private int uc421_ledcolor;

    /**
     * Collects the raw chunks of one 13-chunk page from the second tracker service's
     * characteristic. It is created only when a request-type 0 reply arrives, so that reply must
     * come before any chunk, and it is reset after each page is parsed.
     */
    ByteArrayOutputStream activity_sectordata;
    /**
     * Last date key added to dateListSet, kept so a run of same-day records skips the list search;
     * set to an empty string on each new transfer.
     */
    String currentDateString;
    /**
     * Per-user database chosen from the stored login name: a name equal to Guest, ignoring case,
     * opens the guest database, any other name that account's database. Reopened on every new
     * tracker transfer.
     */
    private DataBase mDataBase;
    /**
     * Profile read together with the database; its height and height unit feed the tracker
     * distance estimate, and a null profile selects the fixed divisor instead.
     */
    RegistrationInfoBean registerInfo;

    //array list for tracker
    ArrayList<String> uwtrackerNotification = new ArrayList<String>();

    //array of dashboard
    ArrayList<String> uc421Notification = new ArrayList<String>();


    /**
     * Every activity bean parsed in the current transfer, in arrival order; records whose time
     * field is zero are left out.
     */
    ArrayList<Lifetrack_infobean> activityCompleteDataSet = new ArrayList<Lifetrack_infobean>();

    /**
     * Blood pressure maps parsed from tracker pages. Like weightDataSet they are broadcast as they
     * stand with the final activity bundle and, unlike the activity lists, are not cleared by a
     * request-type 0 reply.
     */
    ArrayList<HashMap> bloodpressureDataSet = new ArrayList<HashMap>();
    ArrayList<HashMap> weightDataSet = new ArrayList<HashMap>();
    /**
     * Distinct date keys in first-seen order; optimizeActivityData walks them as its outer loop.
     */
    ArrayList<String> dateListSet = new ArrayList<String>();
    /**
     * Parsed activity beans grouped by their yyyy-MM-dd date key; optimizeActivityData1 builds at
     * most one stored entry per key from it.
     */
    HashMap<String,ArrayList<Lifetrack_infobean>> dataActivity = new HashMap<String, ArrayList<Lifetrack_infobean>>();
    ArrayList<Lifetrack_infobean> activityCompleteDataSetOpti = new ArrayList<Lifetrack_infobean>();


    /**
     * Chunks received in the current page: 10 triggers an early next-page request when that chunk
     * is 20 bytes, 13 triggers parsing. It goes back to 0 on a request-type 0 reply, or on a type
     * 1 reply once it has reached 13.
     */
    private int activityDataCount = 0;

    /**
     * Running byte total of the current page, reset together with activityDataCount.
     */
    private int totalactivityLength = 0;

    /**
     * Set by a request-type 1 reply whose remaining counter is exactly 1; once set, the page
     * parser sends the end command after the page it is parsing instead of asking for another.
     */
    private Boolean dataPacketEnd = false;

    /**
     * Page count announced by the request-type 0 reply, bytes 6 and 7 high byte first; the
     * progress percentage divides by it.
     */
    private int totalPakets = 0;

    /**
     * Created while the service object is constructed, which binds it to the main looper; the
     * reposted GATT callbacks run through it one at a time on that thread, in the order they were
     * posted.
     */
    private Handler mainThreadHandler = new Handler();

    /**
     * Helper whose logD is used only while padding the tracker time bit strings.
     */
    Debug debug = new Debug();
	/**
	 * Get instance
	 * @return Instance of BLE service class
	 */
	public static BleReceivedService getInstance() {
		// Returns the instance registered by onCreate, or null before creation and after
		// onDestroy.
		return bleService;
	}

	/**
	 * Get Bluetooth Gatt
	 * @return BluetoothGatt object
	 */
	public static BluetoothGatt getGatt() {
		// Reads the registered instance's connection; null when no service is registered or it
		// holds no gatt.
		if(bleService != null) {
			return bleService.bluetoothGatt;
		}
		return null;
	}

	/**
	 * Invokes a public no-argument method named refresh on the gatt object by reflection and
	 * returns its Boolean result. A null gatt, a missing method (getMethod throws
	 * NoSuchMethodException rather than returning null) or any failure during the call all end in
	 * false.
	 */
	public static boolean refresh(BluetoothGatt gatt) {
		if(gatt == null) {
			return false;
		}
		try {
			Method localMethod = gatt.getClass().getMethod("refresh", new Class[0]);
			if (localMethod != null) {
				Boolean bool = (Boolean) localMethod.invoke(gatt, new Object[0]);
				return bool.booleanValue();
			}
		}
		catch (Exception localException) {
            localException.printStackTrace();
		}
		return false;
	}

    /**
     * Renders bytes as uppercase hex with two digits per byte. BigInteger(1, data) reads the array
     * as one positive big-endian number, and the width 2 * length keeps leading zero bytes: {0x00,
     * 0x1A} becomes 001A rather than 1A.
     */
    public static String byte2hex(byte[] data) {
    	BigInteger bi = new BigInteger(1, data);

    	return String.format("%0" + (data.length << 1) + "X", bi);
    }

    /**
     * Converts a hex string to binary digits without leading zeros, so 0F gives 1111; the tracker
     * parser pads the result back to 32 digits itself.
     */
    public static String hexToBinary(String hex) {

        String result = new BigInteger(hex, 16).toString(2);
        return result;
    }



	/**
	 * Binder returned by onBind; getService hands back the static instance, which is this service
	 * as long as onCreate registered it.
	 */
	public class BleReceivedBinder extends Binder {
		public BleReceivedService getService() {
			return bleService;
		}
	}

	/**
	 * Only records the binding; clients reach the service through the returned binder's
	 * getService.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "BleReceivedService onBind");
		isBindService = true;
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "BleReceivedService onUnbind");
		isBindService = false;
		return super.onUnbind(intent);
	}


	/**
	 * Prepares per-service state and opens the user's database. delayHandler must exist before any
	 * UC-421 weight or body composition indication, and the wrapper must point at
	 * _bluetoothGattCallback before connectDevice, because the wrapper is what connectGatt
	 * receives.
	 */
	@Override
	public void onCreate() {
		Log.d(TAG, "BleReceivedService onCreate");
        delayHandler = new Handler();
        enableBCA = false;
        enableTanita = false;
        uc421_ledcolor = 254;
		bluetoothGattCallback.setCallback(_bluetoothGattCallback);
		// Only the first instance registers itself; a second onCreate while one is registered
		// leaves the older instance in place.
		if(bleService == null) {
			bleService = this;
		}

        // The stored login name selects the database: a name equal to Guest, ignoring case, opens
        // the guest database and reads the guest profile; any other name, including an empty one,
        // opens that account's database and looks the profile up by the stored login email.
        String accountname = ADSharedPreferences.getString("login_username", "");
        if (accountname.equalsIgnoreCase("Guest") == false) {
            //Normal User
            Log.d("AnD","creating the normal user database");
            mDataBase = new DataBase(getApplicationContext(), accountname);
            registerInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
        }
        // Guest user.
        else {
            //Guest User
            Log.d("AnD","creating the guest database");
            mDataBase = new DataBase(getApplicationContext());
            registerInfo = mDataBase.getGuestInfo();
        }
	}

	/**
	 * Tears down in order: stop the tracker timer so it cannot post onFailReceiveNotification
	 * afterwards, close and drop the gatt, then clear the static instance so getInstance and
	 * getGatt return null.
	 */
	@Override
	public void onDestroy() {
		Log.d(TAG, "BleReceivedService onDestroy");
		cancelTimer();
		if(bluetoothGatt != null){
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
		if(bleService != null){
			bleService = null;
		}
	}

	/**
	 * Check whether is connected device
	 * @return True : connected , False : not connected
	 */
	public boolean isConnectedDevice() {
		return isConnectedDevice;
	}

	/**
	 * Set Connected status
	 * @param status True : connected, False : not connected
	 */
	public void setConnectedDevice(boolean status) {
		isConnectedDevice = status;
	}

	/**
	 * Check whether is BLE service
	 * @return True : bind service is done, False : bind service does not exist
	 */
	public boolean isBindService() {
		return isBindService;
	}

	/**
	 * Get Bluetooth Manager
	 * @return Bluetooth Manager
	 */
	public BluetoothManager getBluetoothManager() {
		return (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	}

	/**
	 * Connect to Gatt Server
	 * @param device device to set up BLE connection
	 * @return True : bluetooth gatt object is generated, False : generation is failed.
	 */
	public boolean connectDevice(BluetoothDevice device) {
		// Opens a connection with autoConnect false and stores the resulting gatt, whose callbacks
		// go to the wrapper. True only means a gatt object was returned; the connection itself is
		// reported later in onConnectionStateChange. A null device gives false without touching
		// the stored gatt.
		Log.d(TAG, "connectDevice device " + device);
		if(device == null) {
			return false;
		}
		bluetoothGatt = device.connectGatt(this, false, bluetoothGattCallback);
		Log.d(TAG, "bluetoothGatt " + bluetoothGatt);
		if(bluetoothGatt == null) {
			return false;
		}
		return true;
	}

	/**
	 * Disconnect from Gatt server
	 */
	public void disconnectDevice() {
		if(bluetoothGatt == null) {
			return ;
		}
		// The device is captured before close so the disconnected broadcast can still carry its
		// address and name.
		BluetoothDevice device = bluetoothGatt.getDevice();
		bluetoothGatt.disconnect();
		bluetoothGatt.close();
		bluetoothGatt = null;
		// Broadcasts only when the flag was set, so a second call, or a call after
		// onConnectionStateChange already reported the disconnect, sends no further event.
		if(isConnectedDevice){
			isConnectedDevice = false;
			sendBroadcast(TYPE_GATT_DISCONNECTED, device, BluetoothGatt.GATT_SUCCESS);
		}
	}

    public boolean getIsStoredReading(){
        return isStoredReading;
    }

    /**
     * Must be set before the UC-421 sequence starts: it decides what the authentication reply and
     * the delayed body composition and TanitaService tasks do.
     */
    public void setIsStoredReading(boolean status){
        isStoredReading = status;
    }

	/**
	 * Passed to connectGatt and to the firmware updater; onCreate and firmwareUpdaterCallback both
	 * hand it _bluetoothGattCallback through setCallback.
	 */
	private final BluetoothGattCallbackWrapper bluetoothGattCallback = new BluetoothGattCallbackWrapper();

	/**
	 * Handles every GATT event for the connection. Connection and discovery events are handled on
	 * the thread that delivers them; read, write, change and descriptor events are reposted to
	 * mainThreadHandler and handled by the matching OnMainThread method.
	 */
	private final BluetoothGattCallback _bluetoothGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothDevice device = gatt.getDevice();
            Log.d("Sim", "is the onconnection state changed function entered");
            if(status != BluetoothGatt.GATT_SUCCESS){
            	sendBroadcast(TYPE_GATT_ERROR, device, status);
            }
            Log.d(TAG, "onConnectionStateChange()" + device.getAddress() + ", " + device.getName() + ", status=" + Integer.toString(status) + " newState=" + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
            	isConnectedDevice = true;
                Log.d(TAG, "Device Address : " + bluetoothGatt.getDevice().getAddress());
                Log.d(TAG, "Bond Status: " +bluetoothGatt.getDevice().getBondState());
                sendBroadcast(TYPE_GATT_CONNECTED, device, status);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	isConnectedDevice = false;
                sendBroadcast(TYPE_GATT_DISCONNECTED, device, status);
            }
        }

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothDevice device = gatt.getDevice();
            Log.d(TAG, "onServicesDiscovered()" + device.getAddress() + ", " + device.getName() + ", status=" + status);
            if(status == BluetoothGatt.GATT_SUCCESS){
                sendBroadcast(TYPE_GATT_SERVICES_DISCOVERED, device, status);
            }
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt gatt1 = gatt;
                    BluetoothGattCharacteristic characteristic1 = characteristic;
                    int status1 = status;
                    onCharacteristicReadOnMainThread(gatt1, characteristic1, status1);
                }
            });
		}
		// Always broadcasts the raw read first. A firmware revision read from a device whose name
		// contains UC-421BLE then starts a firmware check with that revision, a one-day checking
		// interval, no dialog when nothing newer exists, and no outer callback.
		public void onCharacteristicReadOnMainThread(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            BluetoothDevice device = gatt.getDevice();
            Log.d(TAG, "onCharacteristicRead()" + device.getAddress() + ", " + device.getName() + "characteristic=" + characteristic.getUuid().toString());
            sendBroadcast(TYPE_CHARACTERISTIC_READ, device, characteristic, status);
            if (ADGattUUID.FirmwareRevisionString.equals(characteristic.getUuid()) && device.getName().contains("UC-421BLE")) {
                startFirmwareUpdate(AndFwUpdater.DEVICE_NAME_UC421, characteristic.getValue(), 1, false, null);
            }
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt gatt1 = gatt;
                    BluetoothGattCharacteristic characteristic1 = characteristic;
                    int status1 = status;
                    onCharacteristicWriteOnMainThread(gatt1, characteristic1, status1);
                }
            });
		}
		// Continues the device setup chains after each completed write. For UW-302BLE a completed
		// date/time write leads to a command on the first tracker characteristic; for UC-421BLE
		// each completed write leads to the next step: current time, then the queued command, date
		// of birth, gender, height, then the LED request. The write status is not consulted here.
		// Writes from any other device are broadcast; writes from these two are not.
		public void onCharacteristicWriteOnMainThread(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			BluetoothDevice device = gatt.getDevice();
			Log.d(TAG, "onCharacteristicWrite()" + device.getAddress() + ", " + device.getName() + "characteristic=" + characteristic.getUuid().toString());

            if(gatt.getDevice().getName().contains("UW-302BLE")){

                Log.d("Sim", "received the oncharacteristic write for uw-302");

                if(characteristic.getUuid().toString().compareTo(ADGattUUID.DateTime.toString())== 0){
                    Log.d("Sim", "entered case of date time written successfully");

                    // Command bytes written as they stand to the first tracker characteristic;
                    // values that later arrive on that characteristic are handled by
                    // dataTransferUWTracker through parseCharcteristicValue.
                    byte[] txBuffer = { 0x04,0x01,0x58,0x00,0x00 };

                    BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
                    BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
                    if (mBluetoothService != null && characteristic1 != null) {
                        characteristic1.setValue(txBuffer);
                        gatt.writeCharacteristic(characteristic1);
                    }
                }
            }//end of check for uw-302
            else if(gatt.getDevice().getName().contains("UC-421BLE")){

                Log.d("Sim","enter case of uc-421 device");

                // After the current time is written, the queue head, setCustomNotification when
                // the queue was filled by setNotification421Start, goes to setNotification421. An
                // empty queue ends the chain here.
                if(characteristic.getUuid().toString().compareTo(ADGattUUID.CurrentTimeCharacteristic.toString())== 0){
                    if(uc421Notification != null && uc421Notification.size() > 0) {
                        String commandName = uc421Notification.remove(0);
                        Log.d("Sim","Date and time is set now set cccd for custom  " + commandName);
                        setNotification421(commandName, bluetoothGatt);
                    }
                }
                //user date of birth
                else if(characteristic.getUuid().toString().compareTo(ADGattUUID.UserDateofBirth.toString())== 0){
                    //sending out the user gender
                    Log.d("UC-421","sending out user gender");
                    // The profile lookup follows the same Guest rule as onCreate; without a
                    // profile the stored gender preference is used instead.
                    String sex = null;

                    RegistrationInfoBean registerInfo = null;
                    if(!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")){
                        registerInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email",""));
                    }else{
                        registerInfo = mDataBase.getGuestInfo();
                    }

                    if(registerInfo != null){
                        sex = registerInfo.getUserSex();
                    }else{
                        sex = ADSharedPreferences.getString("gender","");
                    }

                    int something =0;

                    // Only MALE, ignoring case, sends 0; any other text, an empty preference or a
                    // missing gender sends 1.
                    if(sex != null && sex.equalsIgnoreCase("MALE")){
                        something = 0;
                    }else{
                        something = 1;
                    }

                    Log.d("UC421","the gender value is " + something);

                    byte[] user_gender = { (byte) something};

                    // Gender goes to the user gender characteristic of the user data service; its
                    // completed write triggers the height step below.
                    BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.UserDataService);
                    BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.UserGender);
                    if (mBluetoothService != null && characteristic1 != null) {
                        characteristic1.setValue(user_gender);
                        gatt.writeCharacteristic(characteristic1);
                    }
                }//end of user gender
                else if(characteristic.getUuid().toString().compareTo(ADGattUUID.UserGender.toString())== 0){

                    Log.d("UC-421","sending out the user height information");

                    // Height falls back to 0 when neither the profile nor the preferences give
                    // one. Integer.valueOf accepts only whole numbers, so a stored value such as
                    // 170.5 throws here.
                    int height_value = 0;

                    String height = null;

                    String height_unit = null;

                    RegistrationInfoBean registerInfo = null;

                    if(!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")){
                        registerInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email",""));
                    }else{
                        registerInfo = mDataBase.getGuestInfo();
                    }
                    if(registerInfo != null){
                        height = registerInfo.getUserHeight();
                        height_unit = registerInfo.getUserHeightUnit();
                    }else{
                        height = ADSharedPreferences.getString("height","");
                        height_unit = ADSharedPreferences.getString("measuringUnit","");
                    }

                    if(height != null && !(height.length() == 0)){
                        height_value = Integer.valueOf(height);
                    }

                    // An empty or missing unit counts as cm. Any unit other than cm is multiplied
                    // by 2.54 and rounded: 70 gives 177.8, which rounds to 178.
                    if(height_unit == null || height_unit.length() == 0){
                        height_unit = "cm";
                    }

                    if(!height_unit.equals("cm")){
                        height_value = (int) Math.round((height_value) * 2.54);
                    }

                    Log.d("421","THE height value in received service is " + height_value);

                    // Two bytes, low byte first, with the second fixed at 0; the cast keeps only
                    // the low eight bits of height_value, so 178 goes out as 0xB2, 0x00.
                    byte[] user_height = { (byte) height_value,0};

                    // Height goes to the user height characteristic; its completed write triggers
                    // the LED request in the next branch.
                    BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.UserDataService);
                    BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.UserHeight);
                    if (mBluetoothService != null && characteristic1 != null) {
                        characteristic1.setValue(user_height);
                        gatt.writeCharacteristic(characteristic1);
                    }
                }//end of user height
                // now set the publish the LED information
                else if(characteristic.getUuid().toString().compareTo(ADGattUUID.UserHeight.toString())== 0){
                    Log.d("UC421","received the write for height now get LED");

                    Log.d("UC421","getting the current user led color");
                    // After the height write completes, this four-byte request goes to the first
                    // custom characteristic. A nine-byte value starting 8, 0, 65, 1 on custom
                    // characteristic 2 is then handled in onCharacteristicChangedOnMainThread,
                    // which picks the LED color and continues with startMeasurement.
                    byte[] txBuffer = { 0x03,0x01,0x41,0x01 };

                    BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
                    BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
                    if (mBluetoothService != null && characteristic1 != null) {
                        characteristic1.setValue(txBuffer);
                        gatt.writeCharacteristic(characteristic1);
                    }

                }

            }

            else {
			    // Writes from devices other than the two named above reach receivers unchanged.
			    sendBroadcast(TYPE_CHARACTERISTIC_WRITE, device, characteristic, status);
            }
		}


		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
			// The value is copied into a Value now, so the posted handler sees the bytes as they
			// were when this callback ran, even if the characteristic's value changes before the
			// Runnable executes.
			final BluetoothGatt gatt_copy = gatt;
			final Value value = new Value(characteristic.getValue());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt gatt1 = gatt_copy;
                    BluetoothGattCharacteristic characteristic1 = characteristic;
                    Value value1 = value;
                    onCharacteristicChangedOnMainThread(gatt1, characteristic1, value1);
                }
            });
		}
		// Dispatches changed values. For UC-421BLE the UUID picks the step: user control point
		// replies, custom characteristic 2 (LED colors and measurement status), weight, body
		// composition and TanitaService readings. Other devices get a raw
		// TYPE_CHARACTERISTIC_CHANGED broadcast followed by parseCharcteristicValue. Decoding uses
		// the copied value; the characteristic supplies its UUID and, in broadcasts, its current
		// value.
		public void onCharacteristicChangedOnMainThread(final BluetoothGatt gatt_copy, final BluetoothGattCharacteristic characteristic, Value value) {
            BluetoothDevice device = gatt_copy.getDevice();
            Log.d(TAG, "onCharacteristicChanged()" + device.getAddress() + ", " + device.getName() + "characteristic=" + characteristic.getUuid().toString());

            if(gatt_copy.getDevice().getName().contains("UC-421BLE")){

                Log.d("Sim","received onCharacteristic Changed for UC-421");

                if(characteristic.getUuid().toString().compareTo(ADGattUUID.UserControlPoint.toString())== 0){
                    Log.d("Sim","entered on characteristic changed for user control point");
                    // Only a three-byte value is examined; other lengths on the user control point
                    // are ignored.
                    if(value.getValue().length == 3){
                        int byte0 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        int byte1 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                        int byte2 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);

                        Log.d("Sim","the byte 0 in dashboard is " + byte0);
                        Log.d("Sim", "the byte 1 in dashboard " + byte1);
                        Log.d("Sim","the byte2 in dashboard is " + byte2);

                        // Only the bytes 32, 2, 1 continue the chain; any other three-byte value
                        // ends it here.
                        if(byte0 == 32 && byte1 == 2 && byte2 == 1) {//check for authentication
                            Log.d("UC421","Authentication is a success");
                            if(isStoredReading){ // Added for checking if stored reading or invasive reading

                                Log.d("UC-421","This is the case of stored reading enable CCCD for weight scale");

                                // Stored-reading mode skips the user data writes and goes straight
                                // to enabling indication on weight measurement, first through
                                // setCharacteristicNotification and then through the client
                                // configuration descriptor. A missing service, characteristic or
                                // descriptor, or a false result from
                                // setCharacteristicNotification, ends the chain without any
                                // broadcast.
                                BluetoothGattService mBluetoothService = gatt_copy.getService(ADGattUUID.WeightScaleService);
                                if (mBluetoothService != null) {
                                    BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.WeightScaleMeasurement);
                                    if (mBluetoothGattCharacteristic != null) {
                                        Log.d("Sim", "Dashboard Setting the notification for in read stored " + mBluetoothGattCharacteristic.getUuid().toString());
                                        if(gatt_copy.setCharacteristicNotification(mBluetoothGattCharacteristic, true)){
                                            Log.d("Sim", "Setting descriptor for weight scale measurement for UC421 in read stored");
                                            BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                                            if(mBluetoothGattDescriptor != null){
                                            Log.d("sim","setting the descriptor for weight scale measurement in read stored reading");
                                            mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                            gatt_copy.writeDescriptor(mBluetoothGattDescriptor);
                                            }
                                        }
                                    }
                                }

                            }//end of is stored reading
                            else{

                                // Otherwise the user's date of birth is written, which starts the
                                // write chain date of birth, gender, height, LED request in
                                // onCharacteristicWriteOnMainThread.
                                Log.d("UC421","sending date of birth");

                                RegistrationInfoBean registerInfo = null;

                                if(!ADSharedPreferences.getString("login_username", "").equalsIgnoreCase("Guest")){
                                    registerInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email",""));
                                }else{
                                    registerInfo = mDataBase.getGuestInfo();
                                }

                                // A usable stored birth date is needed here; with no profile or an
                                // empty birth date the fixed bytes in the else branch are sent
                                // instead.
                                if(registerInfo != null && registerInfo.getUserDateBirth() != null && !registerInfo.getUserDateBirth().isEmpty() && registerInfo.getUserDateBirth() != ""){

                                    String readingTakenTime = null;
                                    // A birth date without a T is read as epoch milliseconds, so
                                    // it must parse as a long, and converted by
                                    // ANDMedicalUtilities.convertmstodate; one with a T is used as
                                    // it stands. Either way only the part before T is kept and
                                    // split on dashes into year, month and day, so it must hold
                                    // three dash-separated numbers.
                                    if (!registerInfo.getUserDateBirth().contains("T")) {
                                        readingTakenTime = ANDMedicalUtilities.convertmstodate(Long.parseLong(registerInfo.getUserDateBirth()));
                                    } else {
                                        readingTakenTime = registerInfo.getUserDateBirth();
                                    }
                                    Log.d("UC421","Final readingTakenTime:" + readingTakenTime);
                                    String[] str_array = readingTakenTime.split("T");
                                    str_array = str_array[0].split("-");
                                    // Building a DateMidnight from the three parts throws when
                                    // they do not form a valid date, which stops the handler
                                    // before any bytes are sent; the object itself is not kept.
                                    new DateMidnight(str_array[0] + "-" + str_array[1] + "-" + str_array[2]);
                                    int year = Integer.valueOf(str_array[0]);
                                    int month = Integer.valueOf(str_array[1]);
                                    int date = Integer.valueOf(str_array[2]);


                                    // The year is split into two bytes, low byte first: a year
                                    // value of 0x07C6 gives year1 0xC6 and year2 0x07. Month and
                                    // day follow as single bytes.
                                    int year1 = year & 0xff;

                                    Log.d("UC-421", "the year1 is " + year1);

                                    int year2 = year >> 8;

                                    Log.d("UC-421","the year2 is " + year2);

                                    Log.d("UC-421","the month is " + month);

                                    Log.d("UC-421","the day is " + date);

                                    byte[] user_birth = { (byte) year1,(byte) year2, (byte) month, (byte) date };

                                    BluetoothGattService mBluetoothService = gatt_copy.getService(ADGattUUID.UserDataService);
                                    if (gatt_copy.getService(ADGattUUID.UserDataService) != null) {
                                        if (mBluetoothService.getCharacteristic(ADGattUUID.UserDateofBirth) != null) {
                                            BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.UserDateofBirth);
                                            characteristic1.setValue(user_birth);
                                            gatt_copy.writeCharacteristic(characteristic1);
                                        }
                                    }

                                }else{

                                    Log.d("UC-421","sending default date of birth values");

                                    byte[] user_birth2 = { (byte) 0xb9,(byte) 0x07, 5, 1 };//we are sending some default date of birth value of 01st May 1977


                                    // Same write path as above with fixed bytes; the completed
                                    // write continues the chain with gender exactly as a
                                    // profile-based birth date would.
                                    BluetoothGattService mBluetoothService = gatt_copy.getService(ADGattUUID.UserDataService);
                                    if (gatt_copy.getService(ADGattUUID.UserDataService) != null) {
                                        if (mBluetoothService.getCharacteristic(ADGattUUID.UserDateofBirth) != null) {
                                            BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.UserDateofBirth);
                                            characteristic1.setValue(user_birth2);
                                            gatt_copy.writeCharacteristic(characteristic1);
                                        }
                                    }

                                }
                            }
                        }

                    }
                }//end of user contorl point
                else if(characteristic.getUuid().toString().compareTo(ADGattUUID.AndCustomtrackerChar2.toString())== 0){
                    Log.d("Sim","entered on characteristic changed for custom characteristic 2");
                    // A nine-byte value is treated as the per-user LED color table; any other
                    // length falls into the status branch below, which reads five bytes.
                    if(value.getValue().length == 9){
                        Log.d("UC421","receiving LED setting from the scale");
                        int byte0 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        int byte1 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                        int byte2 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                        int byte3 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);

                        Log.d("UC421", "The byte0 is" + byte0);
                        Log.d("UC421","the byte1 is" +byte1);
                        Log.d("UC421", "the byte2 is" + byte2);
                        Log.d("UC421", "the byte 3 is " + byte3);

                        // Only the prefix 8, 0, 65, 1 is handled; bytes 4 to 8 then hold one color
                        // each for user numbers 1 to 5.
                        if(byte0 == 8 && byte1 == 0 && byte2 == 65 && byte3 == 1) {//check for LED color
                            Log.d("UC421","trying to get the led color for each user");

                            int color_user1 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                            int color_user2 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 5);
                            int color_user3 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                            int color_user4 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                            int color_user5 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 8);

                            // The user number comes from the database; a number outside 1 to 5
                            // leaves uc421_ledcolor unchanged, so the previous or initial color is
                            // reported with the status broadcasts.
                            int userid = mDataBase.getuc421UserNumber().getUC421UserNumber();

                            Log.d("Sim","the retrieved user id before start measurement is " + userid);

                            if(userid == 1){
                                uc421_ledcolor = color_user1;
                            }else if(userid == 2){
                                uc421_ledcolor = color_user2;
                            }else if(userid == 3){
                                uc421_ledcolor = color_user3;
                            }else if(userid == 4){
                                uc421_ledcolor = color_user4;
                            }else if(userid == 5){
                                uc421_ledcolor = color_user5;
                            }
                            Log.d("UC421","The led color set is  " + uc421_ledcolor);

                            // The queue head is consumed here whatever it is; only a head
                            // containing startMeasurement sends the five-byte start command, and
                            // any other head is dropped and the chain stops.
                            if(uc421Notification != null && uc421Notification.size() > 0) {
                                String commandName_check = uc421Notification.remove(0);
                                Log.d("UC421","sending out command to get inapp measurement " + commandName_check);
                                if(commandName_check.contains("startMeasurement")){
                                    Log.d("Sim","sending out start measurement check");
                                    // Written to the first custom characteristic; the status
                                    // values handled in the branch below arrive on custom
                                    // characteristic 2.
                                    byte[] txBuffer = { 0x04,0x01,0x05,0x0a,0x02 };

                                    BluetoothGattService mBluetoothService = gatt_copy.getService(ADGattUUID.AndCustomtrackerService);
                                    if (mBluetoothService != null) {
                                        BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
                                        if (characteristic1 != null) {
                                            characteristic1.setValue(txBuffer);
                                            gatt_copy.writeCharacteristic(characteristic1);
                                        }
                                    }

                                }
                            }
                        }//edn of LED color

                    }else{
                        // Status values must be at least five bytes; a shorter value makes
                        // getIntValue return null, and unboxing that into an int throws.
                        int byte0 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                        int byte1 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                        int byte2 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
                        int byte3 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                        int byte4 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);

                        Log.d("Sim","the byte0 in dashboard is " + byte0);
                        Log.d("Sim", "the byte1 in dashboard is " + byte1);
                        Log.d("Sim","the byte2 in dashboard is " + byte2);
                        Log.d("Sim","the byte3 in dashboard is" + byte3);
                        Log.d("Sim","the byte4 in dashboard is" + byte4);

                        // The prefix 4, 0, 84, 32 carries a measurement status in byte 4, passed
                        // on as EXTRA_STATUS 0 to 4; the value 4, 0, 5, 10, 0 is only logged, and
                        // anything else is ignored.
                        if(byte0 == 4 && byte1 == 0 && byte2 == 5 && byte3 == 10 && byte4 == 0) {
                            Log.d("Sim","received response for Start inapp measurement analyzer turn on led");
                        }else if(byte0 == 4 && byte1 == 0 && byte2 == 84 && byte3 == 32 && byte4 == 0) {
                            Log.d("Sim","Measurement status please stepon");
                            sendBroadcast(UC421_MEASUREMENT_STATUS, device, 0, uc421_ledcolor);
                        }else if(byte0 == 4 && byte1 == 0 && byte2 == 84 && byte3 == 32 && byte4 == 1) {
                            Log.d("Sim","Measurement status measuring");
                            sendBroadcast(UC421_MEASUREMENT_STATUS, device, 1, uc421_ledcolor);
                        }else if(byte0 == 4 && byte1 == 0 && byte2 == 84 && byte3 == 32 && byte4 == 2) {
                            Log.d("Sim","Measurement status please step off");
                            sendBroadcast(UC421_MEASUREMENT_STATUS, device, 2, uc421_ledcolor);
                        }else if(byte0 == 4 && byte1 == 0 && byte2 == 84 && byte3 == 32 && byte4 == 3) {
                            Log.d("Sim","Measurement status cancelled");
                            sendBroadcast(UC421_MEASUREMENT_STATUS, device, 3, uc421_ledcolor);
                        }else if(byte0 == 4 && byte1 == 0 && byte2 == 84 && byte3 == 32 && byte4 == 4) {
                            Log.d("Sim","Measurement status completed");
                            // Status 4 is broadcast without the LED color extra and then consumes
                            // the queue head; only a head containing setWeightMeasurement enables
                            // weight indication, in the same way as the stored-reading path.
                            sendBroadcast(UC421_MEASUREMENT_STATUS, device, 4);

                            if(uc421Notification != null && uc421Notification.size() > 0) {
                                String commandName_check = uc421Notification.remove(0);
                                Log.d("Sim","Measurement status finished measurement need to enabled cccd the command after the delay is " + commandName_check);
                                if(commandName_check.contains("setWeightMeasurement")){
                                    Log.d("sim", "enabling cccd for weight measurement");
                                    BluetoothGattService mBluetoothService = gatt_copy.getService(ADGattUUID.WeightScaleService);
                                    if (mBluetoothService != null) {
                                        BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.WeightScaleMeasurement);
                                        if (mBluetoothGattCharacteristic != null) {
                                            Log.d("Sim", "Dashboard Setting the notification for " + mBluetoothGattCharacteristic.getUuid().toString());
                                            if(gatt_copy.setCharacteristicNotification(mBluetoothGattCharacteristic, true)){
                                                Log.d("Sim", "Setting descriptor for weight scale measurement for UC421");
                                                BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                                                if(mBluetoothGattDescriptor != null){
                                                    Log.d("sim","setting the descriptor for weight scale measurement");
                                                    mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                                                    gatt_copy.writeDescriptor(mBluetoothGattDescriptor);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }//end of custom characteristic 2
                else if(characteristic.getUuid().toString().compareTo(ADGattUUID.WeightScaleMeasurement.toString())== 0){
                    // Each weight indication is decoded and broadcast first; an IOException from
                    // the decoder is printed and handling continues.
                    Log.d("Sim","received weight measurement update first");
                    try {
                        parseCharcteristicValueUC421(gatt_copy, characteristic, value);

                    }catch(IOException e){
                        e.printStackTrace();
                    }

                    // Looks up the body composition characteristic now so the delayed task can
                    // enable it later. This needs the device to expose the body composition
                    // service, because getCharacteristic is called directly on the getService
                    // result.
                    BluetoothGattCharacteristic mBluetoothGattCharacteristic1 = gatt_copy.getService(ADGattUUID.BodyCompositionService).getCharacteristic(ADGattUUID.BodyCompositionMeasurement);

                    // Debounce: the first weight indication schedules the enable two seconds
                    // later. A further indication while enableBCA is true cancels everything
                    // pending on delayHandler and schedules again, so the enable runs two seconds
                    // after the last indication of a burst. The restarted task sets enableBCA back
                    // to true, so later indications keep taking the restart path.
                    if(!enableBCA){
                        enableBCA = true;
                        delayHandler.postDelayed(new Runnable() {
                            // Consumes the queue head and enables body composition indication only
                            // when the head contains setBCAMeasurement or stored-reading mode is
                            // on; nothing happens when the queue is empty or the device name no
                            // longer matches.
                            public void run() {
                                BluetoothGattCharacteristic characteristic_copy = mBluetoothGattCharacteristic1;
                                if(gatt_copy.getDevice().getName().contains("UC-421BLE")){
                                    if(uc421Notification != null && uc421Notification.size() > 0) {
										String commandName = uc421Notification.remove(0);
										Log.d("Sim", "enabling indication for BCA with command " + commandName);
										if(commandName.contains("setBCAMeasurement") || isStoredReading){
											if (gatt_copy.getService(ADGattUUID.BodyCompositionService) != null) {
												if (characteristic_copy != null) {
													Log.d("Sim", "Setting the notification for BCA " + characteristic_copy.getUuid().toString());
													if(gatt_copy.setCharacteristicNotification(characteristic_copy, true)){
														Log.d("Sim", "Setting descriptor for BCA for UC421");
														BluetoothGattDescriptor mBluetoothGattDescriptor = characteristic_copy.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
														if(mBluetoothGattDescriptor != null){
															Log.d("sim","setting the descriptor for BCA for uc421");
															mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
															gatt_copy.writeDescriptor(mBluetoothGattDescriptor);
														}
													}
												}
											}
										}
                                    }
                                }//end of check for uc-421
                            }
                        }, 2000);
                    }else{
                        enableBCA = false;
                        // This also cancels a pending TanitaService enable, since both kinds of
                        // task share delayHandler.
                        delayHandler.removeCallbacksAndMessages(null);
                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                BluetoothGattCharacteristic characteristic_copy = mBluetoothGattCharacteristic1;
                                enableBCA = true;
                                if(gatt_copy.getDevice().getName().contains("UC-421BLE")){
                                    if(uc421Notification != null && uc421Notification.size() > 0) {
										String commandName = uc421Notification.remove(0);
										Log.d("Sim", "enabling indication for BCA with command " + commandName);
										if(commandName.contains("setBCAMeasurement") || isStoredReading){
											if (gatt_copy.getService(ADGattUUID.BodyCompositionService) != null) {
												if (characteristic_copy != null) {
													Log.d("Sim", "Setting the notification for BCA via false " + characteristic_copy.getUuid().toString());
													if(gatt_copy.setCharacteristicNotification(characteristic_copy, true)){
														Log.d("Sim", "Setting descriptor for BCA for UC421");
														BluetoothGattDescriptor mBluetoothGattDescriptor = characteristic_copy.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
														if(mBluetoothGattDescriptor != null){
															Log.d("sim","setting the descriptor for BCA for uc421");
															mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
															gatt_copy.writeDescriptor(mBluetoothGattDescriptor);
														}
													}
												}
											}
										}
                                    }
                                }//end of check for uc-421
                            }
                        }, 2000);
                    }
                }//end of weight indication
                else if(characteristic.getUuid().toString().compareTo(ADGattUUID.BodyCompositionMeasurement.toString())== 0){
                    Log.d("Sim","received readings for BCA");
                    try {
                        parseCharcteristicValueUC421(gatt_copy, characteristic, value);

                    }catch(IOException e){
                        e.printStackTrace();
                    }

                    // Same pattern one step later: body composition readings are decoded, then
                    // indication on the TanitaService characteristic is enabled two seconds after
                    // the last reading when the queue head contains setTanitaMeasurement or
                    // stored-reading mode is on. The TanitaService must exist for this lookup, for
                    // the same reason as the body composition lookup above.
                    BluetoothGattCharacteristic mBluetoothGattCharacteristic1 = gatt_copy.getService(ADGattUUID.TanitaService).getCharacteristic(ADGattUUID.TanitaCharacteristic);

                    if(!enableTanita){
                        enableTanita= true;
                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                BluetoothGattCharacteristic characteristic_copy = mBluetoothGattCharacteristic1;
                                if(gatt_copy.getDevice().getName().contains("UC-421BLE")){
                                    if(uc421Notification != null && uc421Notification.size() > 0) {
										String commandName = uc421Notification.remove(0);
										Log.d("Sim", "enabling indication for Tanita with command " + commandName);
										if(commandName.contains("setTanitaMeasurement") || isStoredReading){
											if (gatt_copy.getService(ADGattUUID.TanitaService) != null) {
												if (characteristic_copy != null) {
													Log.d("Sim", "Setting the notification for Tanita" + characteristic_copy.getUuid().toString());
													if(gatt_copy.setCharacteristicNotification(characteristic_copy, true)){
														Log.d("Sim", "Setting descriptor for Tanita for UC421");
														BluetoothGattDescriptor mBluetoothGattDescriptor = characteristic_copy.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
														if(mBluetoothGattDescriptor != null){
															Log.d("sim","setting the descriptor for Tanita for uc421");
															mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
															gatt_copy.writeDescriptor(mBluetoothGattDescriptor);
														}
													}
												}
											}
										}
                                    }
                                }//end of check for uc-421
                            }
                        }, 2000);

                    }else{
                        // Restart path, as for enableBCA: cancels any pending task on
                        // delayHandler, including a pending body composition enable, and schedules
                        // the enable again.
                        enableTanita = false;
                        delayHandler.removeCallbacksAndMessages(null);
                        delayHandler.postDelayed(new Runnable() {
                            public void run() {
                                BluetoothGattCharacteristic characteristic_copy = mBluetoothGattCharacteristic1;
                                enableTanita = true;
                                if(gatt_copy.getDevice().getName().contains("UC-421BLE")){
                                    if(uc421Notification != null && uc421Notification.size() > 0) {
										String commandName = uc421Notification.remove(0);
										Log.d("Sim", "enabling indication for Tanita with command via false " + commandName);
										if(commandName.contains("setTanitaMeasurement") || isStoredReading){
											if (gatt_copy.getService(ADGattUUID.TanitaService) != null) {
												if (characteristic_copy != null) {
													Log.d("Sim", "Setting the notification for Tanita" + characteristic_copy.getUuid().toString());
													if(gatt_copy.setCharacteristicNotification(characteristic_copy, true)){
														Log.d("Sim", "Setting descriptor for Tanita for UC421");
														BluetoothGattDescriptor mBluetoothGattDescriptor = characteristic_copy.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
														if(mBluetoothGattDescriptor != null){
															Log.d("sim","setting the descriptor for Tanita for uc421");
															mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
															gatt_copy.writeDescriptor(mBluetoothGattDescriptor);
														}
													}
												}
											}
										}
                                    }
                                }//end of check for uc-421
                            }
                        }, 2000);
                    }
                }//end of check for body composition
                else if(characteristic.getUuid().toString().compareTo(ADGattUUID.TanitaCharacteristic.toString())== 0){
                    // The last UC-421 reading of the chain; parseCharcteristicValueUC421 also
                    // requests the firmware revision, which leads through
                    // onCharacteristicReadOnMainThread to the firmware check.
                    Log.d("Tanita","received reading for Tanita measurement");
                    try {
                        parseCharcteristicValueUC421(gatt_copy, characteristic, value);

                    }catch(IOException e){
                        e.printStackTrace();
                    }
                }//end of check for Tanita


            }else{//end of check for uc-421
			    // Other devices: the raw value is broadcast first, always with status 0, and then
			    // decoded by UUID.
			    sendBroadcast(TYPE_CHARACTERISTIC_CHANGED, device, characteristic, 0);
                try {
                    parseCharcteristicValue(gatt_copy, characteristic, value);
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt gatt1 = gatt;
                    BluetoothGattDescriptor descriptor1 = descriptor;
                    int status1 = status;
                    onDescriptorReadOnMainThread(gatt1, descriptor1, status1);
                }
            });
		}

		public void onDescriptorReadOnMainThread(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			BluetoothDevice device = gatt.getDevice();
			Log.d(TAG, "onDescriptorRead()" + device.getAddress() + ", " + device.getName() + "characteristic=" + descriptor.getCharacteristic().getUuid().toString());
			sendBroadcast(TYPE_DESCRIPTOR_READ, device, descriptor, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    BluetoothGatt gatt1 = gatt;
                    BluetoothGattDescriptor descriptor1 = descriptor;
                    int status1 = status;
                    onDescriptorWriteOnMainThread(gatt1, descriptor1, status1);
                }
            });
		}
		// Continues notification chains after each descriptor write. A descriptor on the first
		// tracker characteristic pops the next tracker command; one on the second tracker
		// service's characteristic is only logged; one on the UC-421 user control point sends the
		// user id when the head is setAuthentication; one on UC-421 custom characteristic 2 passes
		// the head to setNotification421. Any other descriptor write is broadcast.
		public void onDescriptorWriteOnMainThread(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			BluetoothDevice device = gatt.getDevice();
			Log.d(TAG, "onDescriptorWrite() in BleReceivedService" + device.getAddress() + ", " + device.getName() + "characteristic=" + descriptor.getCharacteristic().getUuid().toString());
            if(descriptor.getCharacteristic().getUuid().toString().compareTo(ADGattUUID.AndCustomtrackerChar1.toString())== 0){
                // For the first tracker characteristic the next queued tracker command,
                // notification2 when queued by setUW302Notfication, goes to
                // setNotificationTracker. This branch does not check the device name.
                if(uwtrackerNotification != null && uwtrackerNotification.size() > 0) {
					String commandName = uwtrackerNotification.remove(0);
					Log.d("sim", "the command going out in onDescriptor write for the receivedservice is " + commandName);
					setNotificationTracker(commandName, gatt);
                }
            } else if(descriptor.getCharacteristic().getUuid().toString().compareTo(ADGattUUID.AndCustomtrackerService2Char2.toString())== 0){
                Log.d("Sim", "Notification set successfully for service 2 char1");
            } else if(gatt.getDevice().getName().contains("UC-421BLE") && descriptor.getCharacteristic().getUuid().toString().compareTo(ADGattUUID.UserControlPoint.toString())== 0){
                if(uc421Notification != null && uc421Notification.size() > 0) {
                    String commandName = uc421Notification.remove(0);
                    Log.d("sim","the command going out in dashboard after user control point is " + commandName);
                    // The head is consumed whatever it is; only setAuthentication writes the user
                    // id, and any other head ends the chain.
                    if(commandName.contains("setAuthentication")){//This is for intiating the user control point of uc421
                        //lets get the user number from the database
                        int userid =  mDataBase.getuc421UserNumber().getUC421UserNumber();
                        Log.i("UC421","UserNum:"+userid);
						Log.d("Sim","the retrieved user id is " + userid);
                        // The user number byte is the low eight bits of userid. Number 99 selects
                        // the second layout with its last two bytes set to 0x0f, 0x27; every other
                        // number sends zeros there.
                        byte[] user_id = { 0x02, (byte) userid,0x0, 0x0 };
                        byte[] guest_id = { 0x02, (byte) userid,(byte)0x0f, (byte)0x27 };//This is the case for the guest user hence send guest information
                        BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.UserDataService);
                        if(mBluetoothService != null){
                            BluetoothGattCharacteristic characteristic = mBluetoothService.getCharacteristic(ADGattUUID.UserControlPoint);
                            if(characteristic != null){
                                if(userid == 99){
                                    characteristic.setValue(guest_id);
                                }else{
                                    characteristic.setValue(user_id);
                                }
                                gatt.writeCharacteristic(characteristic);
                            }
                        }
                    }

                }
            }//end of check for user control point
            else if(gatt.getDevice().getName().contains("UC-421BLE") && descriptor.getCharacteristic().getUuid().toString().compareTo(ADGattUUID.AndCustomtrackerChar2.toString())== 0){
                // After custom characteristic 2 notification is enabled, the head,
                // setUserControlPoint when filled by setNotification421Start, goes to
                // setNotification421.
                if(uc421Notification != null && uc421Notification.size() > 0) {
                    String commandName = uc421Notification.remove(0);
                    Log.d("sim","the command going out in after custom char cccd is for control point " + commandName);
                    setNotification421(commandName, gatt);

                }
            }//end of check for custom characteristic
            else{
			    // Descriptor writes that none of the chains above take over reach receivers with
			    // the descriptor's value.
			    sendBroadcast(TYPE_DESCRIPTOR_WRITE, device, descriptor, status);
            }
		}

		// Only logged; RSSI is neither stored nor broadcast.
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			BluetoothDevice device = gatt.getDevice();
			Log.d(TAG, "onReadRemoteRssi()" + device.getAddress()+ ", " + device.getName() + "RSSI=" + rssi + "status=" + status);
		}

		// Only logged, under the same onReadRemoteRssi text as the RSSI callback.
		@Override
		public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
			BluetoothDevice device = gatt.getDevice();
			Log.d(TAG, "onReadRemoteRssi()" + device.getAddress()+ ", " + device.getName() + "status=" + status);
		}
	};

	/**
	 * Updater of the firmware check started last; firmwareUpdaterCallback drops it when the
	 * updater reports a state change.
	 */
	private FirmwareUpdater firmwareUpdater;
	/**
	 * Outer callback given to startFirmwareUpdate; may be null, as it is for the check started
	 * from onCharacteristicReadOnMainThread.
	 */
	private FirmwareUpdater.Callback originalCallback;

	/**
	 * On every state change the wrapper is pointed back at _bluetoothGattCallback and the updater
	 * is dropped, then the outer callback, if any, is told. A second state change from the same
	 * updater repeats the reset and still reaches the outer callback.
	 */
	private FirmwareUpdater.Callback firmwareUpdaterCallback = new FirmwareUpdater.Callback() {
		@Override
		public void onChangeState(FirmwareUpdater updater, int state) {
			bluetoothGattCallback.setCallback(_bluetoothGattCallback);
			firmwareUpdater = null;
			if (originalCallback != null) {
				originalCallback.onChangeState(updater, state);
			}
		}
	};

	/**
	 * Send information about taken measurement to upper layer
	 * @param type
	 * @param device
	 * @param status
	 * @param ledcolor
     */
	private void sendBroadcast(String type, BluetoothDevice device, int status,int ledcolor){
		// Carries address, device name, status and the LED color; used only for UC-421 measurement
		// status updates.
		Intent intent = new Intent(ACTION_BLE_SERVICE);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_DEVICE_NAME,device.getName());
        intent.putExtra(EXTRA_UC421_LEDCOLOR,ledcolor);
		sendBroadcast(intent);
	}

    /**
     * Send information about taken measurement to upper layer
     * @param type
     * @param device
     * @param status
     */
	private void sendBroadcast(String type, BluetoothDevice device, int status){
		// Carries address, device name and status; used for connection, error and
		// measurement-complete events.
		Intent intent = new Intent(ACTION_BLE_SERVICE);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_ADDRESS, device.getAddress());
		intent.putExtra(EXTRA_STATUS, status);
		intent.putExtra(EXTRA_DEVICE_NAME,device.getName());
		sendBroadcast(intent);
	}

    /**
     * Send information about taken measurement to upper layer
     * @param type
     * @param device
     * @param characteristic
     * @param status
     */
	private void sendBroadcast(String type, BluetoothDevice device, BluetoothGattCharacteristic characteristic, int status){
		// Carries service and characteristic UUIDs, the characteristic's value at call time and
		// the status, with no address or device name. For changed values this is the
		// characteristic's value when the handler runs, not the copied Value.
		Intent intent = new Intent(ACTION_BLE_SERVICE);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_SERVICE_UUID, characteristic.getService().getUuid().toString());
		intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristic.getUuid().toString());
		intent.putExtra(EXTRA_VALUE, characteristic.getValue());
		intent.putExtra(EXTRA_STATUS, status);
		sendBroadcast(intent);
	}

    /**
     * Send information about taken measurement to upper layer
     * @param type
     * @param device
     * @param descriptor
     * @param status
     */
	private void sendBroadcast(String type, BluetoothDevice device, BluetoothGattDescriptor descriptor, int status){
		// Like the characteristic form, but the UUIDs come from the descriptor's characteristic,
		// EXTRA_VALUE is the descriptor's own value, and the device name is added.
		String serviceUuid = descriptor.getCharacteristic().getService().getUuid().toString();
		String characteristicUuid = descriptor.getCharacteristic().getUuid().toString();
		Intent intent = new Intent(ACTION_BLE_SERVICE);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_SERVICE_UUID, serviceUuid);
		intent.putExtra(EXTRA_CHARACTERISTIC_UUID, characteristicUuid);
		intent.putExtra(EXTRA_VALUE, descriptor.getValue());
		intent.putExtra(EXTRA_STATUS, status);
		intent.putExtra(EXTRA_DEVICE_NAME,device.getName());
		sendBroadcast(intent);
	}

	/**
	 * Carries a decoded Bundle under EXTRA_VALUE and the UUID string that tells which decoder
	 * produced it; no device fields at all.
	 */
	private void sendBroadcast(String type, String uuid, Bundle extra){
		Intent intent = new Intent(ACTION_BLE_SERVICE);
		intent.putExtra(EXTRA_TYPE, type);
		intent.putExtra(EXTRA_CHARACTERISTIC_UUID, uuid);
		intent.putExtra(EXTRA_VALUE, extra);
		sendBroadcast(intent);
	}

	/**
	 * Get Bluetooth Gatt Service
	 * @param gatt Bluetooth Gatt
	 * @return Bluetooth Gatt Service
	 */
	public BluetoothGattService getGattSearvice(final BluetoothGatt gatt) {
		// Returns the first service from ADGattUUID.ServicesUUIDs that the gatt exposes, checking
		// in list order, or null when none is present; the order of that list decides which
		// service wins on a device that has several.
		BluetoothGattService bluetoothGattService = null;
		for (UUID service_uuid : ADGattUUID.ServicesUUIDs) {
			bluetoothGattService = gatt.getService(service_uuid);
			if(bluetoothGattService != null) {
				break;
			}
		}
		return bluetoothGattService;
	}

	/**
	 * Get Bluetooth Gatt Characteristic between Smart phone and Measurement Device
	 * @param bluetoothGattService bluetooth Gatt Service object
	 * @return bluetooth Gatt Characteristic object
	 */
	public BluetoothGattCharacteristic getGattMeasuCharacteristic(final BluetoothGattService bluetoothGattService) {
		// Same first-match search over ADGattUUID.MeasuCharacUUIDs inside the given service; null
		// when none matches.
		BluetoothGattCharacteristic bluetoothGattCharacteristic = null;
		for (UUID charac_uuid : ADGattUUID.MeasuCharacUUIDs) {
			bluetoothGattCharacteristic = bluetoothGattService.getCharacteristic(charac_uuid);
			if(bluetoothGattCharacteristic != null) {
				break;
			}
		}
		return bluetoothGattCharacteristic;
	}

	/**
	 * Turns indication on or off for the measurement characteristic found by the two searches
	 * above, which are reached through getInstance, so a service must be registered. The returned
	 * flag is only the setCharacteristicNotification result; the descriptor write is started, and
	 * its outcome arrives later in onDescriptorWrite. The characteristic must carry a client
	 * configuration descriptor.
	 */
	public boolean setIndication(final BluetoothGatt gatt, final boolean isSet) {
		boolean status = false;
		if(gatt != null) {
			BluetoothGattService bluetoothService = getInstance().getGattSearvice(gatt);
			if(bluetoothService != null) {
				BluetoothGattCharacteristic bluetoothCharacteristic = getInstance().getGattMeasuCharacteristic(bluetoothService);
				if (bluetoothCharacteristic != null) {
					status = gatt.setCharacteristicNotification(bluetoothCharacteristic, isSet);
					BluetoothGattDescriptor clientConfig = bluetoothCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
					if(isSet) {
						clientConfig.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
						gatt.writeDescriptor(clientConfig);
					} else {
						clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(clientConfig);
					}
				} else {
					Log.d(TAG, "Characteristic NULL");
				}
			} else {
				Log.d(TAG, "Service NULL");
			}
		}
		return status;
	}

    /**
     * Parse measurement data from connected measurement
     * @param gatt
     * @param characteristic
     * @param value
     * @throws IOException
     */
	public void parseCharcteristicValue(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Value value) throws IOException {
		// Picks a decoder by characteristic UUID and broadcasts its bundle under
		// TYPE_INDICATION_VALUE with that UUID as the tag. The two tracker characteristics instead
		// feed dataTransferUWTracker, which broadcasts on its own; unknown UUIDs are ignored.
		if(ADGattUUID.AndCustomWeightScaleMeasurement.equals(characteristic.getUuid())) {
			Bundle bundle = AndCustomWeightScaleMeasurement.readCharacteristic(characteristic, gatt, value);
			sendBroadcast(TYPE_INDICATION_VALUE, ADGattUUID.AndCustomWeightScaleMeasurement.toString(), bundle);

		} else if(ADGattUUID.BloodPressureMeasurement.equals(characteristic.getUuid())) {
			Bundle bundle = BloodPressureMeasurement.readCharacteristic(characteristic, gatt, value);
			sendBroadcast(TYPE_INDICATION_VALUE, ADGattUUID.BloodPressureMeasurement.toString(), bundle);

		} else if(ADGattUUID.WeightScaleMeasurement.equals(characteristic.getUuid())) {
			Bundle bundle = WeightMeasurement.readCharacteristic(characteristic, gatt, value);
			sendBroadcast(TYPE_INDICATION_VALUE, ADGattUUID.WeightScaleMeasurement.toString(), bundle);

		} else if(ADGattUUID.TemperatureMeasurement.equals(characteristic.getUuid())) {
			Bundle bundle = ThermometerMeasurement.readCharacteristic(characteristic, gatt, value);
			sendBroadcast(TYPE_INDICATION_VALUE, ADGattUUID.TemperatureMeasurement.toString(), bundle);

		}else if(ADGattUUID.AndCustomtrackerChar1.equals(characteristic.getUuid())) {

            dataTransferUWTracker(gatt,characteristic,value);

		}else if(ADGattUUID.AndCustomtrackerService2Char2.equals(characteristic.getUuid())) {

            dataTransferUWTracker(gatt,characteristic,value);

		}
	}

    /**
     * All three UC-421 UUIDs use the same UC421BcaValues decoder and are told apart only by the
     * UUID tag in the broadcast. The TanitaService reading, the last step of the chain, also
     * starts a firmware revision read.
     */
    public void parseCharcteristicValueUC421(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Value value) throws IOException {
        if (ADGattUUID.WeightScaleMeasurement.equals(characteristic.getUuid())) {
            Log.d("UC421","received weight reading in parseCharacteristic in UC421");
            Bundle bundle = UC421BcaValues.readCharacteristic(characteristic, gatt, value);
            sendBroadcast(TYPE_INDICATION_VALUE_UC421, ADGattUUID.WeightScaleMeasurement.toString(), bundle);

        }else if (ADGattUUID.BodyCompositionMeasurement.equals(characteristic.getUuid())) {
            Log.d("BCA","received bca reading in parseCharacteristic");
            Bundle bundle = UC421BcaValues.readCharacteristic(characteristic, gatt, value);
            sendBroadcast(TYPE_INDICATION_VALUE_UC421, ADGattUUID.BodyCompositionMeasurement.toString(), bundle);

        }else if (ADGattUUID.TanitaCharacteristic.equals(characteristic.getUuid())) {
            Log.d("Tanita","received bca reading in parseCharacteristic");
            Bundle bundle = UC421BcaValues.readCharacteristic(characteristic, gatt, value);
            sendBroadcast(TYPE_INDICATION_VALUE_UC421, ADGattUUID.TanitaCharacteristic.toString(), bundle);
            requestReadFirmwareRevision();

        }
    }

	/**
	 * Starts a read of the firmware revision string from the device information service on the
	 * stored gatt, doing nothing when the gatt, service or characteristic is missing; the result
	 * arrives in onCharacteristicRead.
	 */
	public void requestReadFirmRevision() {
		BluetoothGatt gatt = this.bluetoothGatt;
		if (gatt != null) {
			BluetoothGattService service = gatt.getService(ADGattUUID.DeviceInformationService);
			if (service != null) {
				BluetoothGattCharacteristic frC = service.getCharacteristic(ADGattUUID.FirmwareRevisionString);
				if (frC != null) {
					gatt.readCharacteristic(frC);
				}
			}
		}
	}

	/**
	 * Setup date time for measurement device
	 * @param gatt
	 * @return True : time setting is done. False : time setting is failed.
	 */
	public boolean setupDateTime(final BluetoothGatt gatt) {
		// Writes the phone's current time through setDateTimeSetting; a null gatt gives false.
		if (gatt != null) {
			return setDateTimeSetting(gatt, Calendar.getInstance());
		}
		return false;
	}

	/**
	 * Setup date time for measurement device
	 * @param gatt
	 * @param dateTime Date time to set up for measurement device
	 * @return True : Date time setting is done. False : Date time setting is failed.
	 */
	protected boolean setDateTimeSetting(final BluetoothGatt gatt, Calendar dateTime) {
		// Looks for the DateTime characteristic in the first known service found by
		// getGattSearvice, encodes the time with DateTime.writeCharacteristic and returns whether
		// the write was started; its completion is handled in onCharacteristicWriteOnMainThread.
		BluetoothGattService mBluetoothService = getGattSearvice(gatt);
		boolean result = false;
		if(mBluetoothService != null) {
			BluetoothGattCharacteristic gattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.DateTime);
			if (gattCharacteristic != null) {
				gattCharacteristic = DateTime.writeCharacteristic(gattCharacteristic, dateTime);
				result = gatt.writeCharacteristic(gattCharacteristic);
			}
		}
		Log.d(TAG, "setDateTimeSetting " + dateTime.getTime());
		return result;
	}

	/**
	 * Setup Current time for measurement device
	 * @param gatt
	 * @return True : Current time setting is done. False : Current time setting is failed.
	 */
	public boolean setupCurrentTime(final BluetoothGatt gatt) {
		// Writes the phone's current time through setCurrentTimeSetting; a null gatt gives false.
		if (gatt != null) {
			return setCurrentTimeSetting(gatt, Calendar.getInstance());
		}
		return false;
	}

	/**
	 * Setup Current time for measurement device
	 * @param gatt
	 * @param currentTime Current time to set up for measurement device
	 * @return True : Current time setting is done. False : Current time setting is failed.
	 */
	private boolean setCurrentTimeSetting(final BluetoothGatt gatt, Calendar currentTime) {
		// Uses the current time service directly rather than the service search; true means the
		// write was started, false also covers a missing service or characteristic.
		BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.CurrentTimeService);
		boolean result = false;
		if(mBluetoothService != null) {
			BluetoothGattCharacteristic gattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.CurrentTime);
			if (gattCharacteristic != null) {
				gattCharacteristic = CurrentTimeService.writeCharacteristic(gattCharacteristic, currentTime);
				result = gatt.writeCharacteristic(gattCharacteristic);
			}
		}
		Log.d(TAG, "setCurrentTimeSetting " + currentTime.getTime());
		return result;
	}


    /**
     * Starts the UW-302BLE notification setup: queues notification2 for the descriptor callback
     * and arms a three-second timer. In this class only onDestroy, another call of this method or
     * the timer's own handler cancel it, so onFailReceiveNotification runs three seconds later
     * unless the service is destroyed first.
     */
    public void setUW302Notfication(){

        Log.d("Sim","the setUW302Notification function called");

        if(bluetoothGatt != null){
            uwtrackerNotification.add("notification2");

            // The Handler binds to the calling thread's looper, so the caller needs one; the timer
            // thread uses it to get back onto that thread.
            final Handler handler = new Handler();
            cancelTimer();
            mNotificationTimeOut = new Timer();
            // The TimerTask runs on the timer's own thread and only posts
            // onFailReceiveNotification back through handler.
            mNotificationTimeOut.schedule(new TimerTask(){
                @Override
                public void run(){
                    handler.post(new Runnable() {
                        public void run() {
                            onFailReceiveNotification();
                        }
                    });
                }
            }, 3000);
        }

    }

    /**
     * Enables notification on the first tracker characteristic and, one second later, writes the
     * date and time to the second tracker service. The descriptor write for the first
     * characteristic then pops notification2, which enables the second service's characteristic,
     * and the completed date/time write leads to the five-byte command in
     * onCharacteristicWriteOnMainThread.
     */
    private void onFailReceiveNotification()
    {
        Log.d("Sim","timer expired after 3 seconds, this is a failed condition, do all operations here");
        cancelTimer();
        if(bluetoothGatt != null) {
            setNotificationTracker("notification1", bluetoothGatt);
            // If the connection is gone when the delay ends, the stored gatt is null and nothing
            // is written.
            mainThreadHandler.postDelayed(new Runnable(){
                @Override
                public void run(){
                    if(bluetoothGatt != null) {
                        setDateTimeSettingTracker(bluetoothGatt,Calendar.getInstance());
                    }
                }
            }, 1000);
        }
    }


    /**
     * Stops and forgets the timer; with no timer it only clears the field.
     */
    private void cancelTimer(){
        if (mNotificationTimeOut != null)
            mNotificationTimeOut.cancel();
        mNotificationTimeOut = null;
    }

    /**
     * Enables notification (not indication) on one of the two tracker characteristics, depending
     * on whether the command contains notification1 or notification2; any other command does
     * nothing. Each path stops at the first missing service, characteristic or descriptor, or when
     * setCharacteristicNotification returns false.
     */
    protected void setNotificationTracker(final String command, final BluetoothGatt gatt){
        Log.d("Sim","Entered the notification tracker function and command is " + command);
        if(command.contains("notification1")){
            final BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
            if (mBluetoothService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
                if (mBluetoothGattCharacteristic != null) {
                    Log.d("Sim", "Setting the notification for " + mBluetoothGattCharacteristic.getUuid().toString());
                    if(gatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true)){
                        Log.d("Sim", "setting descriptor character notify for uw302 in received service");
                        BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                        if(mBluetoothGattDescriptor != null){
                            Log.d("sim","setting the descriptor for the tracker");
                            mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(mBluetoothGattDescriptor);
                        }
                    }
                }
            }
        }else if(command.contains("notification2")){
            final BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService2);
            if (mBluetoothService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerService2Char2);
                if (mBluetoothGattCharacteristic != null) {
                    Log.d("Sim", "Setting the notification for " + mBluetoothGattCharacteristic.getUuid().toString());
                    if(gatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true)){
                        Log.d("Sim", "setting descriptor character notify2 in received for uw302");
                        BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                        if(mBluetoothGattDescriptor != null){
                            Log.d("sim","setting the descriptor for the tracker");
                            mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(mBluetoothGattDescriptor);
                        }
                    }
                }
            }

        }
    }

    /**
     * Drives the UW-302BLE bulk transfer. Values on the first tracker characteristic are control
     * replies told apart by byte 2 and, for 88, by the request type in byte 3: type 0 starts a
     * transfer and resets state, type 1 reports remaining pages, type 3 merges and stores the
     * result. Values on the second service's characteristic are data chunks; every 13 chunks make
     * a page that is parsed and answered with a request for the next page or the end command.
     */
    protected void dataTransferUWTracker(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, Value value) throws IOException{

        if(characteristic.getUuid().toString().compareTo(ADGattUUID.AndCustomtrackerChar1.toString())== 0){

            Log.d("Sim", "Entered case of char uw302 27001");

            // Replies with byte 2 equal to 64 are only logged; values of byte 2 other than 64 and
            // 88 are ignored.
            int byte2 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
            if(byte2 == 64){
                int byte4 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 4);
                Log.d("Sim","The status of the complete in received is " + byte4);
            }else if (byte2 == 88) {

                // Byte 2 equal to 88 is the same value written as the third byte of the request
                // commands on this characteristic; byte 3 then selects the reply type, and types
                // other than 0, 1 and 3 are only logged.
                int byte3 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3);
                Log.d("Sim","Received the response for request new data 0X58 and the request type is " + byte3);
                Log.d("Sim", "received the notification for 11127001 and data request is" + byte2hex(value.getValue()));
                if(byte3 == 0){
                    Log.d("Sim","This is the request type 0 place to reset all variables");
                    // The announced page count is big-endian: bytes 6 = 1 and 7 = 44 give 1 * 256
                    // + 44 = 300. The reply must be at least eight bytes, or the unboxing of a
                    // null getIntValue result throws.
                    int extra_byte6 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                    int extra_byte7 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);
                    totalPakets = extra_byte6*256 + extra_byte7;
                    activityDataCount = 0;
                    totalactivityLength = 0;
                    dataPacketEnd = false;
                    // All activity lists and counters of the previous transfer are cleared and a
                    // new chunk buffer created; the blood pressure and weight lists keep their
                    // earlier entries.
                    activityCompleteDataSet.clear();
                    activityCompleteDataSetOpti.clear();
                    dateListSet.clear();
                    dataActivity.clear();
                    currentDateString = "";
                    activity_sectordata = new ByteArrayOutputStream();

                    // Reopening the database and profile here picks up any login change since
                    // onCreate before this transfer's records are stored.
                    String accountname = ADSharedPreferences.getString("login_username", "");
                    if (accountname.equalsIgnoreCase("Guest") == false) {
                        //Normal User
                        Log.d("Sim", "creating the normal user database");
                        mDataBase = new DataBase(getApplicationContext(), accountname);
                        registerInfo = mDataBase.getUserDetailAccount(ADSharedPreferences.getString("login_email", ""));
                    }
                    // Guest user.
                    else {
                        //Guest User
                        Log.d("Sim", "creating the guest database");
                        mDataBase = new DataBase(getApplicationContext());
                        registerInfo = mDataBase.getGuestInfo();
                    }

                }else if(byte3 == 1){
                    Log.d("Sim", "entered case of request type is 1");

                    //send intent the remaining  packets
                    int extra_byte6 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 6);
                    int extra_byte7 = value.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 7);

                    // Progress is the share of pages already sent: with totalPakets 300 and a
                    // remaining counter of 75 the result is (300 - 75) / 300 * 100, formatted as
                    // 75.00 %. The difference is cast to float before the division, so the
                    // fraction is not cut to an integer.
                    String percent = String.format("%.2f %%", (float) ((float) (totalPakets - (extra_byte6 * 256 + extra_byte7)) / totalPakets) * 100);
                    Bundle bundle = new Bundle();
                    bundle.putString("remainPkt", percent);
                    sendBroadcast(TYPE_INDICATION_VALUE, ADGattUUID.AndCustomtrackerChar2.toString(), bundle);
                    // A remaining counter of exactly 1 marks the last page; the next page parse
                    // then sends the end command instead of another request.
                    if(extra_byte6 == 0 && extra_byte7 ==1){
                        Log.d("Sim", "setting the last packet to true");
                        dataPacketEnd = true;
                    }

                    // The chunk counters restart only here, after a full page, so the next page is
                    // counted from the first chunk after this reply.
                    if(activityDataCount >= 13){
                        Log.d("Sim","we received the 13 data packets hence we have to reset the count");
                        activityDataCount = 0;
                        totalactivityLength = 0;
                    }
                }else if(byte3 == 3){
                    Log.d("Sim", "size of the blood pressure data set is " + bloodpressureDataSet.size());
                    // Type 3 closes the transfer: the collected records are merged per day, stored
                    // and broadcast by optimizeActivityData1.
                    optimizeActivityData1(gatt);
                }
            }


        }
        else if(characteristic.getUuid().toString().compareTo(ADGattUUID.AndCustomtrackerService2Char2.toString())== 0){
            Log.d("Sim","receiving data in 1F341");

            // Every chunk is counted and appended to the page buffer; the chunk size is taken from
            // the value itself, so the buffer grows by whatever length arrives.
            activityDataCount++;

            byte[] inputData = value.getValue();

            Log.d("Sim", "received the notification for 13f1 and activity data is " + byte2hex(value.getValue()));

            int size_incoming = inputData.length;

            // activity_sectordata must already exist from a request-type 0 reply; without it this
            // write has no buffer to go to.
            activity_sectordata.write(inputData);

            Log.d("Sim","size of the incoming data is " + size_incoming);

            totalactivityLength += size_incoming;

            byte[] sector_data = new byte[size_incoming];

            // On the tenth chunk, when it is a full 20 bytes, the next-page request is sent ahead
            // of the page's end; a shorter tenth chunk sends nothing here.
            if(activityDataCount == 10 && size_incoming == 20){
                Log.d("Sim","case of receiving data count of 10 ");
                Log.d("Sim","Entered the case of tracker char 2 1A0934F1");
                byte[] txBuffer1 = { 0x03,0x01,0x58,0x01 };

                BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
                BluetoothGattCharacteristic characteristic1 = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
                if (mBluetoothService != null && characteristic1 != null) {
                    characteristic1.setValue(txBuffer1);
                    gatt.writeCharacteristic(characteristic1);
                }

            }else if(activityDataCount == 13) {
                Log.d("Sim","enter the condition of data count as 13");

                // The whole page becomes sector_data and the buffer is emptied for the next page.
                // Byte 0 must be 0x50, and byte 1 then selects one of the three parsers below:
                // 0x27, 0x28 or 0x29.
                sector_data = activity_sectordata.toByteArray();

                Log.d("Sim", "size of the aggregated data is " + sector_data.length);
                Log.d("Sim", "in packet 13 the total appended data is " + byte2hex(sector_data));
                activity_sectordata.reset();

                byte data_type1 = sector_data[0];
                byte data_type2 = sector_data[1];

                Log.d("Sim", "The data_type is " + data_type2);

                if (data_type1 == 0x50) {
                    if (data_type2 == 0x27) {
                        Log.d("Sim", "entered the case of parsing for data type 0x27");

                        // Pages of type 0x27 hold 20 records of 12 bytes; the sleep flag of record
                        // n sits at 12n, so this loop rewrites bytes 12, 24, up to 240, and needs
                        // a page of at least 241 bytes.
                        int current_pos = 12;
                        byte sleep_check;

                        for (int i = 1; i <= 20; i++) { //This loop is for correcting the data for light sleep and deep sleep to sleep as there is no difference
                            sleep_check = sector_data[current_pos];
                            Log.d("Sim", "The sleep status is " + sleep_check);
                            if (sleep_check == 2) {
                                sector_data[current_pos] = 1;
                            }
                            current_pos = current_pos + 12;
                        }

                        //adding sleep modification
                        Log.d("Sim", "in packet 13 the total appended data after sleep modification is " + byte2hex(sector_data));

                        // The first record is read outside the loop: time in bytes 3 to 6, steps
                        // in byte 8, calories in byte 11, sleep flag in 12, sleep hours and
                        // minutes in 13 and 14. Steps and calories are single unsigned bytes, so a
                        // record carries 0 to 255 of each.
                        int common_position = 3;
                        byte outputArray1[] = new byte[4];

                        outputArray1[0] = sector_data[common_position];
                        outputArray1[1] = sector_data[common_position + 1];
                        outputArray1[2] = sector_data[common_position + 2];
                        outputArray1[3] = sector_data[common_position + 3];

                        String activity_time_converted = byte2hex(outputArray1);

                        Log.d("Sim", "the converted time string is " + activity_time_converted);

                        int total_steps = sector_data[8] & 0xFF;

                        int total_calories = sector_data[11] & 0xFF;

                        Log.d("Sim", "the calories are outside the for loop " + total_calories);

                        byte sleep = sector_data[12];

                        Log.d("Sim", "the sleep value is " + sleep);

                        double distance;
                        String a;
                        double height_double;
                        // Distance divides steps by a per-mile step count built from the profile
                        // height. A blank height is taken as 70.078 with unit in, and any unit
                        // other than in, ignoring case, is scaled first; a null profile uses the
                        // fixed divisor below.
                        if (registerInfo != null) {
                            a = registerInfo.getUserHeightUnit();
                            String height;
                            height = registerInfo.getUserHeight();
                            Log.d("Sim", "the value of height in failure case is " + height);
                            if (height == null || height == "" || height == " " || height.trim().length() == 0) {
                                a = "in";
                                height_double = 70.078;
                            } else {
                                height_double = Double.valueOf(height);
                            }
                            if (!a.equalsIgnoreCase("in")) {
                                //need to convert back to in
                                Log.d("Sim", "the height unit hopefully in cm is " + a);
                                height_double = (double) (height_double * 0.393701);//Convert cm to in
                            } else {
                                //this means that it is in inches
                            }

                            // Worked example: a 65 in height gives 65 * 0.413 * 0.08333, about
                            // 2.237, and 5280 / 2.237 is about 2360, so 236 steps give about 0.1
                            // mi. The 5280 literal is an int, but the divisor is a double, so the
                            // division is done in floating point.
                            double distance_buildup = (double) (5280 / (height_double * 0.413 * 0.08333));

                            distance = total_steps / distance_buildup;
                            Log.d("Sim", "the calculated distance outside the forloop is " + distance);
                        } else {
                            distance = total_steps / 2189.2816;//This is set for 178 cm
                            Log.d("Sim", "the default distance considering the height of 178 cm is " + distance);
                        }

                        byte sleep_hour = sector_data[13];
                        byte sleep_min = sector_data[14];

                        Log.d("Sim", "the sleep hour outside the for loop is " + sleep_hour);
                        Log.d("Sim", "the sleep min outside the for loop is " + sleep_min);

                        // A time field of all zeros marks an empty record; no bean is created for
                        // it.
                        if (activity_time_converted.equalsIgnoreCase("00000000")) {
                            Log.d("Sim", "entered the case of invalid time hence ignore");
                        } else {
                            // The four time bytes, read as a big-endian number, become a string of
                            // 32 binary digits: hexToBinary drops leading zeros and the loop below
                            // puts them back, so 0000000F becomes 28 zeros followed by 1111.
                            String binary = hexToBinary(activity_time_converted);

                            int len = binary.length();

                            Log.d("Sim", "size of binary string is " + len);

                            if (len == 33) {
                                Log.d("Sim", "This has made it negative valye hence ignore the first digit");
                                binary = binary.substring(1);
                            }

                            if (len <= 32) {
                                while (len < 32) {
                                    binary = "0" + binary;
                                    len = binary.length();
                                    debug.logD("Added activity data is " + binary);
                                }
                            }

                            Log.d("Sim", "the converted binary string is " + binary);

                            // Positions in the bit string, counted from the left: year from
                            // positions 29 to 31 followed by 0 to 2, six bits plus 2005; month 3
                            // to 6 plus 1; day 7 to 11; hour 12 to 16; minute 17 to 22. A string
                            // starting 011 and ending 000 gives year bits 000011, which is 3.
                            String year = binary.substring(29) + binary.substring(0, 3);
                            int year1 = Integer.parseInt(year, 2);
                            Log.d("Sim", "the value of year is " + year1);
                            year1 = year1 + 2005;

                            int month = Integer.parseInt(binary.substring(3, 7), 2);
                            Log.d("Sim", "the month is " + month);
                            month = month + 1;

                            int date = Integer.parseInt(binary.substring(7, 12), 2);
                            Log.d("Sim", "the value of the day is " + date);


                            int hour = Integer.parseInt(binary.substring(12, 17), 2);
                            Log.d("Sim", "the value of hour is " + hour);


                            int min = Integer.parseInt(binary.substring(17, 23), 2);
                            Log.d("Sim", "the value of min is " + min);

                            // Three strings from the same fields: the day key used for grouping,
                            // the HH:mm time, and a full local timestamp turned into epoch
                            // milliseconds by convertDateintoMs, which is what the later merge
                            // compares with the database.
                            String Monthfinal = String.format(Locale.getDefault(), "%04d-%02d-%02d", year1, month, date);
                            String time = String.format(Locale.getDefault(), "%02d:%02d", hour, min);
                            String Dateinserted = String.format(Locale.getDefault(), "%04d-%02d-%02dT%02d:%02d:%02d", year1, month, date, hour, min, 0);
                            // Sleep minutes are hours * 60 + minutes from signed bytes, so 7 and
                            // 30 give 450.
                            int total_sleep = sleep_hour * 60 + sleep_min;

                            //creating a temp activity bean
                            Lifetrack_infobean tempActivityBean = new Lifetrack_infobean();
                            tempActivityBean.setDate(Monthfinal);
                            tempActivityBean.setTime(time);
                            long dateinMS = convertDateintoMs(Dateinserted);
                            tempActivityBean.setDateTimeStamp(String.valueOf(dateinMS));
                            tempActivityBean.setSleep(Integer.toString(total_sleep));
                            tempActivityBean.setSleepUnit("min");
                            tempActivityBean.setSteps(Integer.toString(total_steps));
                            tempActivityBean.setStepsUnits("steps");
                            tempActivityBean.setCal(Integer.toString(total_calories));
                            tempActivityBean.setCalorieUnits("kcal");
                            tempActivityBean.setDistance(Double.toString(distance));
                            tempActivityBean.setDistanceUnit("mi");
                            tempActivityBean.setDistanceInMiles(Double.toString(distance));
                            tempActivityBean.setHeartRate(Integer.toString(0));
                            tempActivityBean.setIsSynced("no");
                            tempActivityBean.setDeviceId("UW-302");


                            Log.d("Sim", "the value of steps outside the forloop is " + total_steps);
                            Log.d("Sim", "the value of total sleep is " + total_sleep);
                            Log.d("Sim", "the date time stamp outside the for loop is " + String.valueOf(dateinMS));
                            //we have data update this to array

                            Log.d("Sim", "the current date string is " + currentDateString);

                            // Records are grouped by day in dataActivity and each distinct day is
                            // listed once in dateListSet; currentDateString lets a run of same-day
                            // records skip the list search.
                            if (dataActivity.containsKey(Monthfinal)) {
                                Log.d("Sim", "this is case of appending outside");
                                ArrayList<Lifetrack_infobean> tempFetch = dataActivity.get(Monthfinal);
                                tempFetch.add(tempActivityBean);
                                dataActivity.put(Monthfinal, tempFetch);
                            } else {
                                Log.d("Sim", "this is case of adding outside");
                                ArrayList<Lifetrack_infobean> beanList = new ArrayList<Lifetrack_infobean>();
                                beanList.add(tempActivityBean);
                                dataActivity.put(Monthfinal, beanList);
                            }
                            Log.d("Sim", "the key added for the hashmap outside the forloop is " + Monthfinal);

                            if (Monthfinal.equalsIgnoreCase(currentDateString)) {
                                Log.d("Sim", "found a date match hence do nothing");
                            } else {
                                if (dateListSet.contains(Monthfinal)) {
                                    //do nothing
                                } else {
                                    Log.d("Sim", "it doesnt match");
                                    dateListSet.add(Monthfinal);
                                    currentDateString = Monthfinal;
                                }
                            }

                            //finish here
                            Log.d("Sim", "adding data outside the forloop here ");

                            // Only records with a non-zero time reach activityCompleteDataSet, so
                            // its size can be below 20 per page.
                            activityCompleteDataSet.add(tempActivityBean);
                        }// end of checking for invalid time

                        // steps of the first record sit at offset 8, each further record is 12 bytes on
                        current_pos = 8;
                        int total_packets = 20;
                        // Records 2 to 20 (k = 1 to 19) step 12 bytes at a time from the first
                        // record's steps at 8. For k = 1 steps are at 20, the time at 15 to 18,
                        // calories at 23, sleep hours and minutes at 25 and 26. The last record
                        // reads up to index 242, so the page must hold at least 243 bytes; 13
                        // chunks of 20 give 260.
                        for (int k = 1; k < total_packets; k++) {
                            int new_pos = current_pos + 12;
                            int calorie_pos = new_pos + 3;
                            int sleep_pos = new_pos + 4;
                            //lets extract the calorie and steps from this offset

                            Log.d("Sim", "the new position is inside the forloop " + new_pos);
                            Log.d("Sim", "the new calorie position inside for loop is " + calorie_pos);

                            byte[] outputArray;
                            outputArray = new byte[4];

                            outputArray[0] = sector_data[new_pos - 5];
                            outputArray[1] = sector_data[new_pos - 4];
                            outputArray[2] = sector_data[new_pos - 3];
                            outputArray[3] = sector_data[new_pos - 2];

                            activity_time_converted = byte2hex(outputArray);

                            Log.d("Sim", "the converted temp time string inside for loop is " + activity_time_converted);

                            // Same zero-time skip and bit decoding as for the first record.
                            if (activity_time_converted.equalsIgnoreCase("00000000")) {
                                Log.d("Sim", "This is future time inside for loop hence ignoring it ");
                            } else {
                                String binary = hexToBinary(activity_time_converted);

                                int len = binary.length();

                                Log.d("Sim", "size of binary string inside for loop " + len);

                                if (len == 33) {
                                    Log.d("Sim", "This has made it negative valye hence ignore the first digit inside");
                                    binary = binary.substring(1);
                                }

                                if (len <= 32) {
                                    while (len < 32) {
                                        binary = "0" + binary;
                                        len = binary.length();
                                        debug.logD("Added activity data is " + binary);
                                    }
                                }

                                Log.d("Sim", "the converted binary string inside for loop is " + binary);

                                String year = binary.substring(29) + binary.substring(0, 3);
                                int year1 = Integer.parseInt(year, 2);
                                Log.d("Sim", "the value of year inside for loop is " + year1);
                                year1 = year1 + 2005;

                                int month = Integer.parseInt(binary.substring(3, 7), 2);
                                Log.d("Sim", "the month is " + month);
                                month = month + 1;

                                int date = Integer.parseInt(binary.substring(7, 12), 2);
                                Log.d("Sim", "the value of the day inside for loop is " + date);

                                int hour = Integer.parseInt(binary.substring(12, 17), 2);
                                Log.d("Sim", "the value of hour inside for loop is " + hour);

                                int min = Integer.parseInt(binary.substring(17, 23), 2);
                                Log.d("Sim", "the value of min inside for loop is " + min);

                                Log.d("Sim", "the position just before steps in for loop is " + new_pos);
                                int temp_total_steps = sector_data[new_pos] & 0xFF;

                                double temp_distance;

                                if (registerInfo != null) {
                                    a = registerInfo.getUserHeightUnit();
                                    String height = registerInfo.getUserHeight();
                                    if (height == null || height == "" || height == " " || height.trim().length() == 0) {
                                        a = "in";
                                        height_double = 70.078;
                                    } else {
                                        height_double = Double.valueOf(height);
                                    }
                                    if (a.equalsIgnoreCase("in")) {
                                    } else {
                                        //need to convert back to in
                                        Log.d("Sim", "the height unit hopefully in cm is " + a);
                                        height_double = (double) (height_double * 0.393701);//Convert cm to in
                                    }
                                    double temp_distance_buildup = (double) (5280 / (height_double * 0.413 * 0.08333));

                                    temp_distance = temp_total_steps / temp_distance_buildup;
                                    Log.d("Sim", "the calculated distance inside the forloop is " + temp_distance);
                                } else {
                                    temp_distance = temp_total_steps / 2189.2816;//This is set for 178 cm
                                    Log.d("Sim", "the default distance inside for loop considering the height of 178 cm is " + temp_distance);
                                }

                                int temp_total_calories = sector_data[calorie_pos] & 0xFF;

                                Log.d("Sim", "the calorie inside the for loop is " + temp_total_calories);

                                // sleep_pos holds the sleep flag, hours and minutes follow it
                                byte hour_sleep = sector_data[sleep_pos + 1];
                                byte min_sleep = sector_data[sleep_pos + 2];

                                Log.d("Sim", "the sleep hours inside the for loop is " + hour_sleep);

                                Log.d("Sim", "the min inside the for loop is " + min_sleep);

                                // distance and total_steps add up over records only for the log
                                // lines after the loop; each bean gets just its own record's
                                // values.
                                distance = distance + temp_distance;

                                int total_sleep = hour_sleep * 60 + min_sleep;


                                Log.d("Sim", "In dashboard the total sleep in min is " + total_sleep);

                                String Monthfinal = String.format(Locale.getDefault(), "%04d-%02d-%02d", year1, month, date);
                                String time = String.format(Locale.getDefault(), "%02d:%02d", hour, min);
                                String Dateinserted = String.format(Locale.getDefault(), "%04d-%02d-%02dT%02d:%02d:%02d", year1, month, date, hour, min, 0);


                                Lifetrack_infobean tempActivityBean = new Lifetrack_infobean();
                                tempActivityBean.setDate(Monthfinal);
                                tempActivityBean.setTime(time);
                                long dateinMS = convertDateintoMs(Dateinserted);
                                tempActivityBean.setDateTimeStamp(String.valueOf(dateinMS));
                                tempActivityBean.setSleep(Integer.toString(total_sleep));
                                tempActivityBean.setSleepUnit("min");
                                tempActivityBean.setSteps(Integer.toString(temp_total_steps));
                                tempActivityBean.setStepsUnits("steps");
                                tempActivityBean.setCal(Integer.toString(temp_total_calories));
                                tempActivityBean.setCalorieUnits("kcal");
                                tempActivityBean.setDistance(Double.toString(temp_distance));
                                tempActivityBean.setDistanceUnit("mi");
                                tempActivityBean.setDistanceInMiles(Double.toString(temp_distance));
                                tempActivityBean.setHeartRate(Integer.toString(0));
                                tempActivityBean.setIsSynced("no");
                                tempActivityBean.setDeviceId("UW-302");

                                total_steps = total_steps + temp_total_steps;

                                Log.d("Sim", "the steps inside the for loop is " + temp_total_steps);
                                Log.d("Sim", "the date string being added inside the forloop is " + Monthfinal);
                                Log.d("Sim", "the date being added inside the forloop for time stamp is " + String.valueOf(dateinMS));

                                Log.d("Sim", "the current date string inside the for loop is " + currentDateString);

                                if (dataActivity.containsKey(Monthfinal)) {
                                    ArrayList<Lifetrack_infobean> tempFetch = dataActivity.get(Monthfinal);
                                    tempFetch.add(tempActivityBean);
                                    dataActivity.put(Monthfinal, tempFetch);
                                } else {
                                    ArrayList<Lifetrack_infobean> beanList = new ArrayList<Lifetrack_infobean>();
                                    beanList.add(tempActivityBean);
                                    dataActivity.put(Monthfinal, beanList);
                                }

                                Log.d("Sim", "the key added for the hashmap inside the forloop is " + Monthfinal);

                                if (Monthfinal.equalsIgnoreCase(currentDateString)) {
                                    Log.d("Sim", "found a date match inside the for loop hence do nothing");
                                } else {
                                    if (dateListSet.contains(Monthfinal)) {
                                        //do nothing
                                    } else {
                                        Log.d("Sim", "it doesnt match inside the forloop");
                                        dateListSet.add(Monthfinal);
                                        currentDateString = Monthfinal;
                                    }
                                }

                                //finish here
                                activityCompleteDataSet.add(tempActivityBean);
                            }
                            // The base advances for skipped records too, so the positions of later
                            // records never shift.
                            current_pos = new_pos;

                        }//end of for loop traversing
                        Log.d("Sim", "the total cumulative steps is " + total_steps);
                        Log.d("Sim", "the total cumulative distance is " + distance);

                        Log.d("Sim", "Total size of the array list is " + activityCompleteDataSet.size());

                    }//here we know it is completed
                    else if (data_type2 == 0x28) {
                        //this is case of BP
                        int common_position = 51;
                        // Blood pressure pages: byte 51 holds a length that shifts every later
                        // field. Fields are little-endian pairs or single bytes at fixed distances
                        // from it, one byte further out when the length is 5. A page of 51 bytes
                        // or fewer gives -1 here and the record is skipped.
                        byte fw_data_len = sector_data.length > common_position ? sector_data[common_position] : -1;

                        Log.d("Sim", "entered case of BP and fw data length is " + fw_data_len);
                        int systollic = 0;
                        int diastolic = 0;
                        int bp_year = 0;
                        byte bp_month;
                        byte bp_date;
                        byte bp_hour;
                        byte bp_min;
                        byte bp_sec;
                        byte pulseDataLowerByte;
                        int pulseupperByte = 0;
                        int pulse;
                        HashMap tempActivityBeanBP = new HashMap();
                        // The record is skipped unless its last byte fits: index fw_data_len + 97
                        // when the length is 5, fw_data_len + 96 otherwise. Example: with length 5
                        // the systolic low byte is at 88 and the high byte at 89, so 0x78, 0x00
                        // give 120.
                        if (fw_data_len < 0 || fw_data_len + (fw_data_len == 5 ? 98 : 97) > sector_data.length) {
                            Log.d("Sim", "blood pressure record does not fit in the received data, skipping it");
                        } else if (fw_data_len == 5) {
                            systollic = (sector_data[fw_data_len + 84] & 0xFF) << 8 | sector_data[fw_data_len + 83] & 0xFF;
                            diastolic = (sector_data[fw_data_len + 86] & 0xFF) << 8 | sector_data[fw_data_len + 85] & 0xFF;
                            bp_year = (sector_data[fw_data_len + 90] & 0xFF) << 8 | sector_data[fw_data_len + 89] & 0xFF;
                            bp_month = sector_data[fw_data_len + 91];
                            bp_date = sector_data[fw_data_len + 92];
                            bp_hour = sector_data[fw_data_len + 93];
                            bp_min = sector_data[fw_data_len + 94];
                            bp_sec = sector_data[fw_data_len + 95];
                            // Pulse combines two bytes as well, with the high byte shifted by 8
                            // and the low byte masked so its sign bit is not extended.
                            pulseupperByte = (sector_data[fw_data_len + 97] & 0xFF) << 8;
                            pulseDataLowerByte = sector_data[fw_data_len + 96];
                            pulse = pulseupperByte | pulseDataLowerByte & 0xFF;

                            Log.d("Sim", "the value of systolic is " + systollic);
                            Log.d("Sim", "the value of diastolic is " + diastolic);
                            Log.d("Sim", "the value of year is " + bp_year);
                            Log.d("Sim", "the value of month is " + bp_month);
                            Log.d("Sim", "the value of day is " + bp_date);
                            Log.d("Sim", "the value of the hour is " + bp_hour);
                            Log.d("Sim", "the value of min is " + bp_min);
                            Log.d("Sim", "the value of second is " + bp_sec);
                            Log.d("Sim", "the value of pul is " + pulse);
                            //creating the bp data set
                            tempActivityBeanBP.put("systolic", systollic);
                            tempActivityBeanBP.put("diastolic", diastolic);
                            tempActivityBeanBP.put("pulse", pulse);
                            tempActivityBeanBP.put("year", bp_year);
                            tempActivityBeanBP.put("month", (int) bp_month);
                            tempActivityBeanBP.put("day", (int) bp_date);
                            tempActivityBeanBP.put("hour", (int) bp_hour);
                            tempActivityBeanBP.put("minutes", (int) bp_min);
                            tempActivityBeanBP.put("seconds", (int) bp_sec);
                            tempActivityBeanBP.put("unit", "mmHg");
                            bloodpressureDataSet.add(tempActivityBeanBP);
                        } else {
                            // Any length other than 5 uses offsets one smaller than the branch
                            // above.
                            systollic = (sector_data[fw_data_len + 83] & 0xFF) << 8 | sector_data[fw_data_len + 82] & 0xFF;
                            diastolic = (sector_data[fw_data_len + 85] & 0xFF) << 8 | sector_data[fw_data_len + 84] & 0xFF;
                            bp_year = (sector_data[fw_data_len + 89] & 0xFF) << 8 | sector_data[fw_data_len + 88] & 0xFF;
                            bp_month = sector_data[fw_data_len + 90];
                            bp_date = sector_data[fw_data_len + 91];
                            bp_hour = sector_data[fw_data_len + 92];
                            bp_min = sector_data[fw_data_len + 93];
                            bp_sec = sector_data[fw_data_len + 94];
                            pulseupperByte = (sector_data[fw_data_len + 96] & 0xFF) << 8;
                            pulseDataLowerByte = sector_data[fw_data_len + 95];
                            pulse = pulseupperByte | pulseDataLowerByte & 0xFF;

                            Log.d("Sim", "the value of systolic is " + systollic);
                            Log.d("Sim", "the value of diastolic is " + diastolic);
                            Log.d("Sim", "the value of year is " + bp_year);
                            Log.d("Sim", "the value of month is " + bp_month);
                            Log.d("Sim", "the value of day is " + bp_date);
                            Log.d("Sim", "the value of the hour is " + bp_hour);
                            Log.d("Sim", "the value of min is " + bp_min);
                            Log.d("Sim", "the value of second is " + bp_sec);
                            Log.d("Sim", "the value of pul is " + pulse);
                            //creating the bp data set
                            tempActivityBeanBP.put("systolic", systollic);
                            tempActivityBeanBP.put("diastolic", diastolic);
                            tempActivityBeanBP.put("pulse", pulse);
                            tempActivityBeanBP.put("year", bp_year);
                            tempActivityBeanBP.put("month", (int) bp_month);
                            tempActivityBeanBP.put("day", (int) bp_date);
                            tempActivityBeanBP.put("hour", (int) bp_hour);
                            tempActivityBeanBP.put("minutes", (int) bp_min);
                            tempActivityBeanBP.put("seconds", (int) bp_sec);
                            tempActivityBeanBP.put("unit", "mmHg");
                            bloodpressureDataSet.add(tempActivityBeanBP);
                        }
                    } else if (data_type2 == 0x29) {
                        //this is case of weight
                        Log.d("Sim", "The case of weight data from activity");

                        int weight_common_position = 51;
                        // Weight pages: location is 51 + length byte + 1 + 29, so a length of 4
                        // puts the unit byte at 85, the raw weight in 86 (low) and 87 (high), and
                        // the year and time in 88 to 94.
                        byte fw_data_length = sector_data.length > weight_common_position ? sector_data[weight_common_position] : -1;

                        int location = weight_common_position + fw_data_length + 1;
                        location = location + 29;
                        Log.d("Sim", "the weight scale case index is " + location);

                        // A negative length byte, including the -1 used for short pages, or a
                        // record whose last byte does not fit, skips the record.
                        if (fw_data_length < 0 || location + 10 > sector_data.length) {
                            Log.d("Sim", "weight record does not fit in the received data, skipping it");
                        } else {
                            int weightRaw = (sector_data[location + 2] & 0xFF) << 8 | sector_data[location + 1] & 0xFF;
                            Log.d("Sim", "the weightValue received is " + weightRaw);

                            //get the unit type
                            double weight = 0;
                            String unit = "";
                            byte weightUnitByte = sector_data[location];
                            Log.d("Sim", "the unit  is " + weightUnitByte);
                            // Unit bytes 0 and 2 give kg as raw * 5 / 1000, so 14000 gives 70.0; 1
                            // and 3 give lbs as raw / 100, so 15432 gives 154.32. Any other unit
                            // byte leaves weight 0 and an empty unit, and the record is still
                            // added.
                            if (weightUnitByte == 0x00 || weightUnitByte == 0x02) {
                                //kg
                                weight = (weightRaw * 5) / 1000.0;
                                Log.d("Sim", "the value of the converted weight for unit kg is " + weight);
                                unit = "kg";
                            } else if (weightUnitByte == 0x01 || weightUnitByte == 0x03) {
                                //lb
                                weight = (weightRaw) / 100.0;
                                Log.d("Sim", "the value of the converted weight for unit lb is " + weight);
                                unit = "lbs";
                            }
                            Log.d("Sim", "the unitType is " + unit);

                            int year_weight = (sector_data[location + 4] & 0xFF) << 8 | sector_data[location + 3] & 0xFF;
                            byte month_weight = sector_data[location + 5];
                            byte date_weight = sector_data[location + 6];
                            byte hour_weight = sector_data[location + 7];
                            byte min_weight = sector_data[location + 8];
                            byte sec_weight = sector_data[location + 9];

                            Log.d("Sim", "weight scale received year " + year_weight);
                            Log.d("Sim", "weight scale received month " + month_weight);
                            Log.d("Sim", "weight scale received day " + date_weight);
                            Log.d("Sim", "weight scale received hour " + hour_weight);
                            Log.d("Sim", "weight scale received minutes " + min_weight);
                            Log.d("Sim", "weight scale seconds is " + sec_weight);

                            // Weight maps use the keys weight, year, month, day, hour, minutes,
                            // seconds and unit; blood pressure maps use the same time keys with
                            // systolic, diastolic, pulse and unit.
                            HashMap tempActivityBeanWeight = new HashMap();
                            tempActivityBeanWeight.put("weight", weight);
                            tempActivityBeanWeight.put("year", year_weight);
                            tempActivityBeanWeight.put("month", (int) month_weight);
                            tempActivityBeanWeight.put("day", (int) date_weight);
                            tempActivityBeanWeight.put("hour", (int) hour_weight);
                            tempActivityBeanWeight.put("minutes", (int) min_weight);
                            tempActivityBeanWeight.put("seconds", (int) sec_weight);
                            tempActivityBeanWeight.put("unit", unit);
                            weightDataSet.add(tempActivityBeanWeight);
                        }
                    }

                }//end of the first level checking


                // Every parsed page is answered on the first tracker characteristic: after the
                // marked last page with the end command, otherwise with another request for the
                // next page. This also happens when the page type matched none of the parsers.
                if (dataPacketEnd) {
                    Log.d("Sim", "last data packet coming in ,sending end now");
                    byte[] txBuffer2 = {0x03, 0x01, 0x58, 0x03};
                    BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
                    BluetoothGattCharacteristic characteristic2 = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
                    if (mBluetoothService != null && characteristic2 != null) {
                        characteristic2.setValue(txBuffer2);
                        gatt.writeCharacteristic(characteristic2);
                    }
                } else {
                    Log.d("Sim", "In count 13, not last packet hence requesting next packet");
                    byte[] txBuffer3 = {0x03, 0x01, 0x58, 0x01};
                    BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
                    BluetoothGattCharacteristic characteristic3 = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
                    if (mBluetoothService != null && characteristic3 != null) {
                        characteristic3.setValue(txBuffer3);
                        gatt.writeCharacteristic(characteristic3);
                    }
                }//end of else part


            }//end of count
        }//end of the second case

    }

    /**
     * Writes a date/time value to the DateTime characteristic of the second tracker service; the
     * encoded time is taken from Calendar.getInstance() when this runs.
     */
    protected void setDateTimeSettingTracker(final BluetoothGatt gatt, Calendar dateTime) {
        Log.d("Sim","setting the date and time setting");
        BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService2);
        BluetoothGattCharacteristic characteristic;
        if(mBluetoothService != null) {
            characteristic = mBluetoothService.getCharacteristic(ADGattUUID.DateTime);
            if(characteristic != null){
                characteristic= DateTime.writeCharacteristic(characteristic, Calendar.getInstance());
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * Turns off notification on both tracker characteristics and then writes the four-byte command
     * to the first one. Each disable step stops at a missing service, characteristic or descriptor
     * or a false setCharacteristicNotification result, and the command write does not depend on
     * either disable step.
     */
    protected void disconnectTrackerdevice(final BluetoothGatt gatt){
        Log.d("Sim","calling the disconnectTrackerdevice function in received function ");

        final BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
        if (mBluetoothService != null) {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
            if (mBluetoothGattCharacteristic != null) {
                Log.d("Sim", "Setting the notification for " + mBluetoothGattCharacteristic.getUuid().toString());
                if(gatt.setCharacteristicNotification(mBluetoothGattCharacteristic, false)){
                    Log.d("Sim", "setting descriptor character notify for uw302 in received service to disable");
                    BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                    if(mBluetoothGattDescriptor != null){
                        Log.d("sim","setting the descriptor for the tracker");
                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(mBluetoothGattDescriptor);
                    }
                }
            }
        }

        final BluetoothGattService mBluetoothService2 = gatt.getService(ADGattUUID.AndCustomtrackerService2);
        if (mBluetoothService2 != null) {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService2.getCharacteristic(ADGattUUID.AndCustomtrackerService2Char2);
            if (mBluetoothGattCharacteristic != null) {
                Log.d("Sim", "Setting the notification for diabling for " + mBluetoothGattCharacteristic.getUuid().toString());
                if(gatt.setCharacteristicNotification(mBluetoothGattCharacteristic, false)){
                    Log.d("Sim", "setting descriptor character notify for uw302 in received service to disable for service2");
                    BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                    if(mBluetoothGattDescriptor != null){
                        Log.d("sim","setting the descriptor for the tracker to disbale for service 2");
                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(mBluetoothGattDescriptor);
                    }
                }
            }
        }



        byte[] txBuffer = { 0x03,0x01,0x13,0x00 }; //End of the call now stop transferring data

        final BluetoothGattService mBluetoothService1 = gatt.getService(ADGattUUID.AndCustomtrackerService);
        if (mBluetoothService1 != null) {
            BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService1.getCharacteristic(ADGattUUID.AndCustomtrackerChar1);
            if (mBluetoothGattCharacteristic != null) {
                mBluetoothGattCharacteristic.setValue(txBuffer);
                gatt.writeCharacteristic(mBluetoothGattCharacteristic);
            }
        }

    }

    /**
     * Merges parsed records into one entry per date and stores them. Records are sorted with
     * MeasuDataManager.sortDate, leading ones whose timestamp is not later than the last stored
     * record's are dropped, and the rest are pulled out date by date in dateListSet order.
     */
    protected void optimizeActivityData(BluetoothGatt gatt) {
		Log.d("Sim","Inside the optimizeActivityData function and value of arraylist is " + activityCompleteDataSet.size());
		Log.d("Sim", "the total dateset received is " + dateListSet.size());
		for(String tempFetch:dateListSet){
			Log.d("Sim", "printing out the sample dates as " + tempFetch);
		}
		for(String tempFetch:dataActivity.keySet()){
			Log.d("Sim", "printing out the key is " + tempFetch);
			ArrayList<Lifetrack_infobean>temp1 = dataActivity.get(tempFetch);
			Log.d("Sim","size of the extracted hashmap is " + temp1.size());
		}
		for(Lifetrack_infobean temp_single:activityCompleteDataSet){
			Log.d("Sim","All the time stamps present are " + temp_single.getDateTimeStamp());
		}

		try {
			MeasuDataManager.sortDate(activityCompleteDataSet, true);
			ArrayList<Lifetrack_infobean> entero = MeasuDataManager.sortDate(mDataBase.getAllActivityDetails(), true);
			long lastrecordedDate; //This stores the most recently entered date in the database
			// An empty database gives 0, so every record with a positive timestamp counts as new.
			if (entero.size() == 0) {
				Log.d("Sim", "entered the case of no database");
				lastrecordedDate = 0;
			} else {
				lastrecordedDate = Long.valueOf(entero.get(entero.size() - 1).getDateTimeStamp());
				Log.d("Sim", "the last inserted date time stamp inside the database is " + entero.get(entero.size() - 1).getDateTimeStamp());
			}
			Log.d("Sim", "the last entered date time stamp is " + lastrecordedDate);
			// Only the leading run is trimmed: the loop stops at the first record newer than the
			// stored one, and everything after it is kept.
			while (activityCompleteDataSet.size() > 0) {
				String dateString = activityCompleteDataSet.get(0).getDateTimeStamp();
				long sortDate = Long.valueOf(dateString);
				Log.d("Sim", "the value of the date in millisecond inside the sorted list is " + sortDate);
				if (sortDate > lastrecordedDate) {//If it is more than then it means that we need to start from this position
					Log.d("Sim", "the position from which we need to start is " + 0);
					break;
				} else {//If it is less than we need to delete the data packet from the arraylist as it is already there in database
					Log.d("Sim", "this reading is already in database hence delete");
					activityCompleteDataSet.remove(0);
				}
			}
			Log.d("Sim", "the value of the complete set surprise " + activityCompleteDataSet.size());
			ArrayList<Lifetrack_infobean> testApp = new ArrayList<Lifetrack_infobean>();
			ArrayList<Lifetrack_infobean> sameDate = new ArrayList<Lifetrack_infobean>();
			Log.d("Sim", "The dateSet size is " + dateListSet.size());
			// steps, calories and distance keep adding up over all dates
			double totalDistance = 0;
			int cumulativeTotalSteps = 0;
			int cumulativeTotalCal = 0;

			//Now lets traverse the date set to get all data
			for (int i = 0; i < dateListSet.size(); i++) {
				Log.d("Sim", "the tempDate being received is " + dateListSet.get(i));
				String tempDate = dateListSet.get(i);
				sameDate.clear();//This will clear all the previous data
				// Matching records are removed from the list while scanning; j-- keeps the index
				// on the element that slid into the removed slot.
				for (int j = 0; j < activityCompleteDataSet.size(); j++) {
					String DateString = activityCompleteDataSet.get(j).getDate();
					Log.d("Sim", "the date and time stamp extracted is " + activityCompleteDataSet.get(j).getDateTimeStamp());
					Log.d("Sim", "the date extracted from the received list " + DateString);
					if (DateString.equalsIgnoreCase(tempDate)) {
						Log.d("Sim", "A match of the string is found");
						//we have a match
						Lifetrack_infobean tempActivityBean = new Lifetrack_infobean();
						tempActivityBean = activityCompleteDataSet.remove(j);
						sameDate.add(tempActivityBean);
						j--; //lets put back the position so as we have removed the element from the list
					} else {
						Log.d("Sim", "Match is not found means we have moved to next date String");
					}
				}
				Log.d("Sim", "Size of the arrayList with all same day string is " + sameDate.size());
				int pos = 0;
				Log.d("Sim", "the new value of pos is " + pos);
				int tempTotalSleep = 0;
				//now parse this sameDateArray and add steps, calories and distance; sleep keeps the largest value
				for (int m = 0; m < sameDate.size(); m++) {
					cumulativeTotalSteps = cumulativeTotalSteps + Integer.parseInt(sameDate.get(m).getSteps());
					cumulativeTotalCal = cumulativeTotalCal + Integer.parseInt(sameDate.get(m).getCal());
					totalDistance = totalDistance + Double.parseDouble(sameDate.get(m).getDistance());
					int tempSleep = Integer.parseInt(sameDate.get(m).getSleep());
					if (tempSleep > tempTotalSleep) {
						tempTotalSleep = tempSleep;
					} else {
						//do nothing ignore the case
					}
					Log.d("Sim", "the same date string is " + sameDate.get(m).getDate());
					Log.d("Sim", "the value of temp total sleep is " + "inside optimize " + tempTotalSleep);
				}
				Log.d("Sim", "the total steps in optimize is " + cumulativeTotalSteps);
				// we have aggregate values
				Lifetrack_infobean tempActivityBean = new Lifetrack_infobean();
				tempActivityBean.setDeviceId("UW-302");
				tempActivityBean.setIsSynced("no");
				tempActivityBean.setHeartRate(Integer.toString(0));
				tempActivityBean.setDistanceUnit("mi");
				tempActivityBean.setCalorieUnits("kcal");
				tempActivityBean.setStepsUnits("steps");
				tempActivityBean.setSleepUnit("min");
				// The entry takes date, time and timestamp from the last matching record. When
				// every record of a date was dropped above, sameDate is empty, get(-1) throws, and
				// the catch at the end stops the whole method before anything is stored or
				// broadcast.
				tempActivityBean.setDate(sameDate.get(sameDate.size() - 1).getDate());
				tempActivityBean.setTime(sameDate.get(sameDate.size() - 1).getTime());
				tempActivityBean.setDateTimeStamp(sameDate.get(sameDate.size() - 1).getDateTimeStamp());
				Log.d("Sim", "the final date time added is " + sameDate.get(sameDate.size() - 1).getDateTimeStamp());
				tempActivityBean.setSleep(Integer.toString(tempTotalSleep));
				tempActivityBean.setCal(Integer.toString(cumulativeTotalCal));
				tempActivityBean.setSteps(Integer.toString(cumulativeTotalSteps));
				Log.d("Sim", "the final steps added is " + Double.toString(totalDistance));
				tempActivityBean.setDistance(Double.toString(totalDistance));
				//Once finished we insert the activity data now this has to be sent out
				testApp.add(tempActivityBean);
			}//end of outer for loop

			//add to database at the end now
			mDataBase.lifetrackentry(testApp);
			//publish the data inside measuData Fetch
			((AndMedical_App_Global) getApplication()).getMeasuDataManager().syncMeasudata(0,true);

			// The bundle holds the merged entries plus the blood pressure and weight lists as
			// serializable extras under activity_data, bp_data and weight_data.
			Bundle bundle = new Bundle();
			bundle.putSerializable("activity_data", testApp);
			bundle.putSerializable("bp_data", bloodpressureDataSet);
			bundle.putSerializable("weight_data", weightDataSet);
			sendBroadcast(TYPE_INDICATION_VALUE, ADGattUUID.AndCustomtrackerService.toString(), bundle);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Stores only new activity, at most one entry per day. Each day's list in dataActivity is
     * sorted, records stamped at or before the newest stored one are ignored, and the rest are
     * summed for steps, calories and distance while sleep keeps the largest value. Entries go
     * through lifetrackentry and lifetrackentryUnsynced, the measurement manager is asked to sync,
     * and one broadcast carries activity, blood pressure and weight.
     */
    protected void optimizeActivityData1(BluetoothGatt gatt) {
		try {
			Log.d("Sim", "the total dateset received is " + dateListSet.size());
			for (String tempFetch : dateListSet) {
				Log.d("Sim", "printing out the sample dates as " + tempFetch);
			}
			for (String tempFetch : dataActivity.keySet()) {
				Log.d("Sim", "printing out the key is " + tempFetch);
				ArrayList<Lifetrack_infobean> temp1 = dataActivity.get(tempFetch);
				Log.d("Sim", "size of the extracted hashmap is " + temp1.size());
			}
			// The newest stored timestamp is taken from the last element of the sorted database
			// list; an empty database gives 0.
			ArrayList<Lifetrack_infobean> entero = MeasuDataManager.sortDate(mDataBase.getAllActivityDetails(), true);
			long lastrecordedDate; //This stores the most recently entered date in the database
			if (entero.size() == 0) {
				Log.d("Sim", "entered the case of no database");
				lastrecordedDate = 0;
			} else {
				lastrecordedDate = Long.valueOf(entero.get(entero.size() - 1).getDateTimeStamp());
				Log.d("Sim", "the last inserted date time stamp inside the database is " + entero.get(entero.size() - 1).getDateTimeStamp());
			}
			Log.d("Sim", "the last entered date time stamp is " + lastrecordedDate);

			ArrayList<Lifetrack_infobean> testApp_insert = new ArrayList<Lifetrack_infobean>();

			//traverse the data

			for (String key : dataActivity.keySet()) {
				Log.d("Sim", "getting data for day " + key);
				ArrayList<Lifetrack_infobean> dateEntry = dataActivity.get(key);
				// Sorting each day's list matters because the day's entry takes its date, time and
				// timestamp from the last element.
				MeasuDataManager.sortDate(dateEntry, true);
				int writeToBase = 0;
				int tempTotalSleep = 0;
				int tempTotalSteps = 0;
				int tempTotalCal = 0;
				double tempTotalDistance = 0;
				// Example: with a newest stored stamp of 150 and a day whose stamps are 100, 200,
				// 300 with 10, 20, 30 steps, the entry gets 50 steps and the timestamp 300.
				for (int i = 0; i < dateEntry.size(); i++) {
					String dateString = dateEntry.get(i).getDateTimeStamp();
					long sortDate = Long.valueOf(dateString);
					Log.d("Sim", "the value of the date in millisecond inside the sorted list is " + sortDate);
					if (sortDate <= lastrecordedDate) {//We dont need to insert in database
						Log.d("Sim", "data already present in the database");
					} else {
						int tempSteps = Integer.parseInt(dateEntry.get(i).getSteps());
						Log.d("Sim", "the temp steps is " + tempSteps);
						Log.d("Sim", "the date for which we are seeing is " + dateEntry.get(i).getDate());
						Log.d("Sim", "the date for which the time stamp we are adding is " + dateEntry.get(i).getDateTimeStamp());
						tempTotalSteps = tempTotalSteps + tempSteps;
						tempTotalCal = tempTotalCal + Integer.parseInt(dateEntry.get(i).getCal());
						tempTotalDistance = tempTotalDistance + Double.parseDouble(dateEntry.get(i).getDistance());
						int tempSleep = Integer.parseInt(dateEntry.get(i).getSleep());
						if (tempSleep > tempTotalSleep) {
							tempTotalSleep = tempSleep;
						} else {
							//do nothing ignore thecase
						}
						Log.d("Sim", "the value of temp total sleep is " + "inside optimize " + tempTotalSleep);
						writeToBase = 1;
					}
				}

				// A day whose records are all already stored produces no entry.
				if (writeToBase != 1) {
					//do nothing
				} else {
					//create the entry here
					Log.d("Sim", "the final date time added is " + dateEntry.get(dateEntry.size() - 1).getDateTimeStamp());
					Log.d("Sim", "the total steps per day is " + tempTotalSteps);
					Log.d("Sim", "the value of cumulative total sleep is " + "inside optimize " + tempTotalSleep);
					//creating the database entry now
					Lifetrack_infobean tempActivityBean = new Lifetrack_infobean();
					tempActivityBean.setDeviceId("UW-302");
					tempActivityBean.setIsSynced("no");
					tempActivityBean.setHeartRate(Integer.toString(0));
					tempActivityBean.setDistanceUnit("mi");
					tempActivityBean.setCalorieUnits("kcal");
					tempActivityBean.setStepsUnits("steps");
					tempActivityBean.setSleepUnit("min");
					tempActivityBean.setDate(dateEntry.get(dateEntry.size() - 1).getDate());
					tempActivityBean.setTime(dateEntry.get(dateEntry.size() - 1).getTime());
					tempActivityBean.setDateTimeStamp(dateEntry.get(dateEntry.size() - 1).getDateTimeStamp());
					tempActivityBean.setSleep(Integer.toString(tempTotalSleep));
					tempActivityBean.setCal(Integer.toString(tempTotalCal));
					tempActivityBean.setSteps(Integer.toString(tempTotalSteps));
					tempActivityBean.setDistance(Double.toString(tempTotalDistance));
					testApp_insert.add(tempActivityBean);
				}
			}

			for (int i = 0; i < testApp_insert.size(); i++) {
				Log.d("Sim", "the date for which we are inserting is " + testApp_insert.get(i).getDate());
				Log.d("Sim", "the exact time for which we are inserting is " + testApp_insert.get(i).getDateTimeStamp());
				Log.d("Sim", "the total sleep which we are inserting is " + testApp_insert.get(i).getSleep());
				Log.d("Sim", "the total steps which we are inserting is " + testApp_insert.get(i).getSteps());
			}
			// Any exception while summing or storing, for example a steps string that is not a
			// number, is caught below and printed, and then no broadcast is sent.
			mDataBase.lifetrackentry(testApp_insert);
			mDataBase.lifetrackentryUnsynced(testApp_insert);
			//publish the data inside measuData Fetch
			((AndMedical_App_Global) getApplication()).getMeasuDataManager().syncMeasudata(0, true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("activity_data", testApp_insert);
			bundle.putSerializable("bp_data", bloodpressureDataSet);
			bundle.putSerializable("weight_data", weightDataSet);
			sendBroadcast(TYPE_INDICATION_VALUE, ADGattUUID.AndCustomtrackerService.toString(), bundle);

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    /**
     * Parses yyyy-MM-ddTHH:mm:ss in the default time zone and returns epoch milliseconds. An
     * unparsable string gives 0, which the merge never treats as newer than a stored stamp or than
     * the 0 used for an empty database.
     */
    public long convertDateintoMs(final String dateString) {

		DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		long millisecond = 0;
		try {
			Date dateParse = originalFormat.parse(dateString);
			millisecond = dateParse.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millisecond;
	}


	/**
	 * Appends six commands to uc421Notification without clearing it and starts by enabling the
	 * user control point indication. The control point's descriptor callback then consumes the
	 * head, and only a head of setAuthentication makes it send the user id.
	 */
	public void setCommands421(){
		uc421Notification.add("setCustomNotification");
		uc421Notification.add("setDateTime");
		uc421Notification.add("setAuthentication");
		uc421Notification.add("startMeasurement");
		uc421Notification.add("setWeightMeasurement");
		uc421Notification.add("setBCAMeasurement");
		// The first step needs a connection; with no gatt the commands stay queued for a later
		// call.
		if(bluetoothGatt != null){
			setNotification421("setUserControlPoint", bluetoothGatt);
		}
	}

    /**
     * Resets the queue and starts the full UC-421 chain by writing the current time. Each later
     * step pops the head: the time write takes setCustomNotification, its descriptor write takes
     * setUserControlPoint, that descriptor write takes setAuthentication, the LED table takes
     * startMeasurement, status 4 takes setWeightMeasurement, and the two delayed tasks take
     * setBCAMeasurement and setTanitaMeasurement. Adding, removing or reordering entries shifts
     * every later step.
     */
    public void setNotification421Start(){
		uc421Notification.clear();
        uc421Notification.add("setCustomNotification");
        uc421Notification.add("setUserControlPoint");
        uc421Notification.add("setAuthentication");
        uc421Notification.add("startMeasurement");
        uc421Notification.add("setWeightMeasurement");
        uc421Notification.add("setBCAMeasurement");
		uc421Notification.add("setTanitaMeasurement");
        // Without a gatt the queue is still reset and filled, but nothing is sent.
        if(bluetoothGatt != null) {
            setNotification421("setDateTime", bluetoothGatt);
        }else {
            Log.d("AnD", "something wrong cannot do GATT connection");
        }
    }


    /**
     * Performs one UC-421 step chosen by command text: enable indication on the user control
     * point, enable notification on custom characteristic 2, or write the current time encoded by
     * DateTime.writeCharacteristic421. Matching uses contains, checked in that order, and any
     * other text does nothing. A missing service, characteristic or descriptor, or a false
     * setCharacteristicNotification, ends the step without a write.
     */
    protected void setNotification421(final String command, final BluetoothGatt gatt){
        if(command.contains("setUserControlPoint")){
            BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.UserDataService);
            if (mBluetoothService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.UserControlPoint);
                if (mBluetoothGattCharacteristic != null) {
                    Log.d("Sim", "Setting the notification in measurement for " + mBluetoothGattCharacteristic.getUuid().toString());
                    if(gatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true)){
                        Log.d("Sim", "Setting descriptor for user service in dashboard for UC421");
                        BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                        if(mBluetoothGattDescriptor != null){
                        Log.d("sim","setting the descriptor for user control for uc421 in dashboard");
                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        gatt.writeDescriptor(mBluetoothGattDescriptor);
                        }
                    }
                }
            }
        }else if(command.contains("setCustomNotification")){
            BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.AndCustomtrackerService);
            if (mBluetoothService != null) {
                BluetoothGattCharacteristic mBluetoothGattCharacteristic = mBluetoothService.getCharacteristic(ADGattUUID.AndCustomtrackerChar2);
                if (mBluetoothGattCharacteristic != null) {
                    Log.d("Sim", "Setting the notification for " + mBluetoothGattCharacteristic.getUuid().toString());
                    if(gatt.setCharacteristicNotification(mBluetoothGattCharacteristic, true)){
                        Log.d("Sim", "Setting descriptor for custom service for UC421");
                        BluetoothGattDescriptor mBluetoothGattDescriptor = mBluetoothGattCharacteristic.getDescriptor(ADGattUUID.ClientCharacteristicConfiguration);
                        if(mBluetoothGattDescriptor != null){
                        Log.d("sim","setting the descriptor for custom char for uc421");
                        mBluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(mBluetoothGattDescriptor);
                        }
                    }
                }
            }
        }else if(command.contains("setDateTime")){

            //we have to set the date time for the 421 over here
            Log.d("UC421","writing the date and time function");
            BluetoothGattService mBluetoothService = gatt.getService(ADGattUUID.TimeService);
            BluetoothGattCharacteristic characteristic;
            if(mBluetoothService != null) {
                characteristic = mBluetoothService.getCharacteristic(ADGattUUID.CurrentTimeCharacteristic);
                if(characteristic != null){
                    Log.d("Sim","writing the date time characteristic in dashboard");
                    characteristic= DateTime.writeCharacteristic421(characteristic, Calendar.getInstance());
                    gatt.writeCharacteristic(characteristic);
                }
            }
        }
    }

    /**
     * Same read as requestReadFirmRevision, but the gatt is reached through the static instance,
     * so nothing happens when no service is registered.
     */
    public void requestReadFirmwareRevision() {
        final BluetoothGatt gatt = getGatt();
        if (gatt != null) {
            final BluetoothGattService service = gatt.getService(ADGattUUID.DeviceInformationService);
            if (service != null) {
                final BluetoothGattCharacteristic frC = service.getCharacteristic(ADGattUUID.FirmwareRevisionString);
                if (frC != null) {
                    gatt.readCharacteristic(frC);
                }
            }
        }
    }

	/**
	 * Starts a firmware check on the current connection. The updater receives the shared callback
	 * wrapper, and firmwareUpdaterCallback points the wrapper back at _bluetoothGattCallback and
	 * forwards to the given callback when the updater changes state. Nothing starts when no
	 * service is registered or no gatt exists; a call while an updater is running replaces the
	 * stored updater and outer callback.
	 */
	public void startFirmwareUpdate(
			String deviceName,
			byte[] currentVersion,
			int checkingIntervalInDays,
			boolean showDialogIfNoNewVersion,
			FirmwareUpdater.Callback callback
	) {
		if (getInstance() == null) {
			return;
		}
		final BluetoothGatt gatt = getGatt();
		if (gatt == null) {
			return;
		}
		this.originalCallback = callback;
		this.firmwareUpdater = new FirmwareUpdater(getApplicationContext());
		this.firmwareUpdater.setCallback(firmwareUpdaterCallback);
		this.firmwareUpdater.setDeviceName(deviceName);
		this.firmwareUpdater.setCurrentVersion(currentVersion);
		this.firmwareUpdater.setShowDialogIfNoNewVersion(showDialogIfNoNewVersion);
		this.firmwareUpdater.setCheckingIntervalInDays(checkingIntervalInDays);
		this.firmwareUpdater.setBluetoothGatt(gatt);
		this.firmwareUpdater.setBluetoothDevice(gatt.getDevice());
		this.firmwareUpdater.setBluetoothGattCallbackWrapper(bluetoothGattCallback);
		this.firmwareUpdater.start();
	}


	/**
	 * Copy of a characteristic value with integer and float readers selected by the
	 * BluetoothGattCharacteristic FORMAT_ constants; multi-byte integers are read first byte
	 * lowest.
	 */
	public static class Value {
		private final byte[] mValue;

		/**
		 * Clones the array, so later changes to the source array do not reach this copy; a null
		 * source stays null, and every reader then throws on mValue.length.
		 */
		public Value(byte[] value) {
			if (value == null) {
				mValue = null;
			} else {
				mValue = value.clone();
			}
		}

		/**
		 * Returns the internal array itself, so a caller that changes it changes this Value too.
		 */
		public byte[] getValue() {
			return mValue;
		}

		/**
		 * Returns the number at offset in the given format, or null when the format's bytes do not
		 * fit or the format is not an integer one. Example: 0x34, 0x12 as FORMAT_UINT16 give
		 * 0x1234 = 4660, and 0xFF, 0xFF as FORMAT_SINT16 give -1. Callers that unbox the result
		 * into an int throw on that null.
		 */
		public Integer getIntValue(int formatType, int offset) {

			int intValue = 0;

			// The fit check uses the low four bits of the format constant as its byte size: 1, 2
			// or 4 for the integer formats.
			if (offset + getTypeLen(formatType) > mValue.length) {
				return null;
			}
			switch (formatType) {
			case BluetoothGattCharacteristic.FORMAT_UINT8:
				intValue = unsignedByteToInt(mValue[offset]);
				break;

			case BluetoothGattCharacteristic.FORMAT_UINT16:
				intValue = unsignedBytesToInt(mValue[offset], mValue[offset + 1]);
				break;

			case BluetoothGattCharacteristic.FORMAT_UINT32:
				intValue = unsignedBytesToInt(mValue[offset], mValue[offset + 1],
						mValue[offset + 2], mValue[offset + 3]);
				break;

			case BluetoothGattCharacteristic.FORMAT_SINT8:
				intValue = unsignedToSigned(unsignedByteToInt(mValue[offset]), 8);
				break;

			case BluetoothGattCharacteristic.FORMAT_SINT16:
				intValue = unsignedToSigned(
						unsignedBytesToInt(mValue[offset], mValue[offset + 1]), 16);
				break;

			case BluetoothGattCharacteristic.FORMAT_SINT32:
				intValue = unsignedToSigned(unsignedBytesToInt(mValue[offset],
						mValue[offset + 1], mValue[offset + 2], mValue[offset + 3]), 32);
				break;

			default:
				return null;
			}

			return intValue;
		}

		/**
		 * Reads a two-byte SFLOAT or four-byte FLOAT at offset; null for any other format or when
		 * the bytes do not fit.
		 */
		public Float getFloatValue(int formatType, int offset) {

			float floatValue = 0.0f;

			if (offset + getTypeLen(formatType) > mValue.length) {
				return null;
			}

			switch (formatType) {
			case BluetoothGattCharacteristic.FORMAT_SFLOAT:

				floatValue = bytesToFloat(mValue[offset], mValue[offset + 1]);
				break;

			case BluetoothGattCharacteristic.FORMAT_FLOAT:

				floatValue = bytesToFloat(mValue[offset], mValue[offset + 1],
						mValue[offset + 2], mValue[offset + 3]);
				break;

			default:
				return null;
			}

			return floatValue;
		}

		/**
		 * Masks away sign extension: the byte -1 becomes 255.
		 */
		private int unsignedByteToInt(byte unsignedByte) {
			return (int) unsignedByte & 0xff;
		}

		/**
		 * Two bytes, first one lowest: 0x34, 0x12 give 4660.
		 */
		private int unsignedBytesToInt(byte b0, byte b1) {
			return unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8);
		}

		/**
		 * Four bytes, first one lowest; a top byte of 0x80 or more already gives a negative int.
		 */
		private int unsignedBytesToInt(byte b0, byte b1, byte b2, byte b3) {
			return unsignedByteToInt(b0) + (unsignedByteToInt(b1) << 8)
					+ (unsignedByteToInt(b2) << 16) + (unsignedByteToInt(b3) << 24);
		}

		/**
		 * A 12-bit signed mantissa from the first byte and the low nibble of the second, times ten
		 * to a 4-bit signed exponent from the high nibble: 0x72, 0xF2 give mantissa 626 and
		 * exponent -1, so 62.6.
		 */
		private float bytesToFloat(byte b0, byte b1) {
			return (float) (unsignedToSigned(unsignedByteToInt(b0)
					+ ((unsignedByteToInt(b1) & 0x0F) << 8), 12)
					* Math.pow(10, unsignedToSigned(unsignedByteToInt(b1) >> 4, 4)));
		}

		/**
		 * A 24-bit signed mantissa from the first three bytes, times ten to the fourth byte, which
		 * Java already treats as signed: mantissa 550 with 0xFE gives 550 * 10^-2 = 5.5.
		 */
		private float bytesToFloat(byte b0, byte b1, byte b2, byte b3) {
			return (float) (unsignedToSigned(unsignedByteToInt(b0)
					+ (unsignedByteToInt(b1) << 8) + (unsignedByteToInt(b2) << 16), 24)
					* Math.pow(10, b3));
		}

		/**
		 * Encodes a negative value as a size-bit two's complement pattern: -1 with size 8 becomes
		 * 128 + 127 = 255; non-negative values pass through unchanged.
		 */
		private int intToSignedBits(int i, int size) {
			if (i < 0) {
				i = (1 << size - 1) + (i & ((1 << size - 1) - 1));
			}
			return i;
		}

		/**
		 * Reads the low size bits as two's complement: when the top bit is set the result is minus
		 * (2^(size-1) minus the lower bits), so 0xFF with size 8 gives -(128 - 127) = -1 and 0x80
		 * gives -128.
		 */
		private int unsignedToSigned(int unsigned, int size) {
			if ((unsigned & (1 << size - 1)) != 0) {
				unsigned = -1 * ((1 << size - 1) - (unsigned & ((1 << size - 1) - 1)));
			}
			return unsigned;
		}

		/**
		 * Byte size of a format taken from its low four bits: FORMAT_UINT8 (0x11) gives 1,
		 * FORMAT_SFLOAT (0x32) gives 2 and FORMAT_FLOAT (0x34) gives 4.
		 */
		private int getTypeLen(int formatType) {
			return formatType & 0xF;
		}
	}
}//end of class
