/*
 * Exposes a bound Android service for a blood-pressure device. Clients bind, call getService on
 * the returned binder to reach this instance, then register Handlers and call its command methods
 * directly. Each command method that takes arguments writes them into the shared nCommandParam
 * fields and then passes a fixed command code to sendCommandToDevice, returning that method's
 * result unchanged. The parameters therefore travel through instance state rather than through
 * arguments, so a parameter must be written before its command is sent.
 */
package jp.co.midetix.andconnectwi;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.UUID;

public class SALService_BPmachine extends Service {
	
	static final String TAG = "SALBLEService";
	protected static final UUID BP_SERVICE = UUID.fromString("1810-0000-1000-8000-00805f9b34fb");
	protected static UUID BP_CHAR = UUID.fromString("2A35-0000-1000-8000-00805f9b34fb");
	protected static UUID BP_FEATURE = UUID.fromString("2a49-0000-1000-8000-00805f9b34fb");
	
	protected static UUID DATE_TIME_CHAR = UUID.fromString("00002A08-0000-1000-8000-00805f9b34fb"); 
	
	protected static final UUID SAL_SERVICE_UUID = UUID.fromString("0000FFA0-0000-1000-8000-00805f9b34fb");
	protected static final UUID SAL_DEV_COMMAND_UUID = UUID.fromString("0000FFA1-0000-1000-8000-00805f9b34fb");
	protected static final UUID SAL_DEV_DAaTA_UUID = UUID.fromString("0000FFA3-0000-1000-8000-00805f9b34fb");
	protected static final UUID SAL_DEV_DATA_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	protected static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString( "0000180A-0000-1000-8000-00805f9b34fb"); 

	public BluetoothDevice  mDevice = null;
	
	
	protected Handler objDevListHandler = null;
	protected Handler objDevDataHandler = null;
	
	/**
	 * Created once per service instance and returned from every onBind, so all bound clients
	 * receive the same Binder and reach the same service object through getService.
	 */
	public final IBinder mbinder = new SALServiceBinderBP();
	
	public class SALServiceBinderBP extends Binder{
    	public SALService_BPmachine getService() {
            return SALService_BPmachine.this;
        }
    }
	
	/**
	 * nCommandParam1 to nCommandParam3 are shared slots that the command methods fill before
	 * calling sendCommandToDevice, and they are never cleared. A method that sets only
	 * nCommandParam1 leaves the other two holding earlier values: after getDataPointsBlock(1, 5,
	 * 3) and then getDataPointsOfSelectedDateStamp(7), nCommandParam2 is still 5.
	 */
	protected int nCurrentCommand;
	protected int nCommandParam1 = 0;
	protected int nCommandParam2 = 0;
	protected int nCommandParam3 = 0;
	
	protected int nTotalSize;
	protected int nUploadSize;
	protected boolean bPacketReplyRcvd = (boolean)false;
	protected byte[] bytDevData = null;
	
	protected int nDevInfoType;
	
		
	
	public IBinder onBind(Intent intent) {
		
		Log.d(TAG, "onBind - child");
		
		return mbinder;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.d(TAG, "onStartCommand - child");
		
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Stores the handler as given with no null check, so passing null replaces any earlier handler
	 * with null.
	 */
	public void registerDevListHandler(Handler objHandler){
		
		Log.d(TAG, "Device List Handler set");
		this.objDevListHandler = objHandler;
		
	}
	
	public void registerDevDataHandler(Handler objHandler){
		
		Log.d(TAG, "Device List Handler set");
		this.objDevDataHandler = objHandler;
		
	}
	
	public int connectToDevice(String strDevAddress){
		
		return 0;
	}

	public int disconnectFromDevice(){
		
		return 0;
	}
	
	public BluetoothDevice getConnectedDevice(){
		
		// Returns null unless mDevice has been assigned.
		return mDevice;
		
	}

	public int startScan(){
		
		return 0;
	}
	
	public int stopScan(){
		
		return 0;
	}

	
	public int getUserProfile(){
		
		return sendCommandToDevice(0x00C0); }
	public int getCurrentTimeAndDate(){ 
		
		return sendCommandToDevice(0x00D0); }
	public int getStepGoal(){ return sendCommandToDevice(0x00C6); }
	public int updateStepGoal(long lStepGoal) {
		// The long-to-int cast keeps only the low 32 bits, so 4294967301L becomes 5 and
		// 3000000000L becomes -1294967296 before it reaches nCommandParam1.
		nCommandParam1 = (int)lStepGoal; return sendCommandToDevice(0x00C7); }
	public int getCalorieGoal(){ return sendCommandToDevice(0x00C4); }
	public int updateCalorieGoal(long lCalorieGoal){ nCommandParam1 = (int)lCalorieGoal; return sendCommandToDevice(0x00C5); }
	public int getDistanceGoal(){ return sendCommandToDevice(0x00C2); }
	public int updateDistanceGoal(long lDistGoal){ nCommandParam1 = (int)lDistGoal; return sendCommandToDevice(0x00C3); }
	public int getSleepSetting(){ return sendCommandToDevice(0x00C8); }
	public int getCalibrationData(int nPaired){ nCommandParam1 = nPaired; return sendCommandToDevice(0x00CE); }
	public int getStatisticalDataHeaders(){ return sendCommandToDevice(0x00A0); }
	public int getDataPointsOfSelectedDateStamp( int nDateStampId ){ 
		
		nCommandParam1 = nDateStampId;
		return sendCommandToDevice(0x00A1); 
	}
	/**
	 * The two-argument overload sends a different command code from the one-argument form, and it
	 * also fills nCommandParam2 with the time zone.
	 */
	public int getDataPointsOfSelectedDateStamp( int nDateStampId, int nTimeZone ){ 
		
		nCommandParam1 = nDateStampId;
		nCommandParam2 = nTimeZone;
		return sendCommandToDevice(0x00A2); 
	}
	public int getDataPointsBlock(int nYear, int nMonth, int nDay) { 
		
		// Year, month and day must land in slots 1, 2 and 3 in that order, because the command
		// reads them only from these fields.
		nCommandParam1 = nYear;
		nCommandParam2 = nMonth;
		nCommandParam3 = nDay;
		return sendCommandToDevice(0x00A3); 
	}
	public int getWeightTrackDatabase(){ return sendCommandToDevice(0x00B0); }
	public int getSleepDatabase(){ return sendCommandToDevice(0x00B5); }
	public int getWorkoutDatabase(){ return sendCommandToDevice(0x00D8); }
	public int getAllAllocationBlocks() { return sendCommandToDevice(0x00E0); }
	public int getSingleAllocationBlock(int nBlockID){ nCommandParam1 = nBlockID; return sendCommandToDevice(0x00E1); }
	public int getAllocationBlockData( int nBlockID ){ 
		
		nCommandParam1 = nBlockID;
		return sendCommandToDevice(0x00E5); 
	}

	
	public int sendCustomCommand(byte[] data){         
	
		return 2;
	}

	// ------------------------------------------------------------------------------------
	// internal functions
	// ------------------------------------------------------------------------------------
	protected int sendCommandToDevice( int nCommand ){
		
		// Every public command wrapper passes this value straight back to its caller, so as
		// written each of them reports 2.
		return 2;
	}

}
