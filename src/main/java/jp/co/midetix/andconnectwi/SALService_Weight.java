package jp.co.midetix.andconnectwi;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.UUID;

public class SALService_Weight extends Service {
	
	static final String TAG = "SALBLEService ";
	
	// service UUID on Weight Scale
	protected static UUID WEIGHT_SERVICE = UUID.fromString("23434100-1FE4-1EFF-80CB-00FF78297D8B");
	
	// characteristics in Weigth Service
	protected static UUID WEIGHT_CHAR = UUID.fromString("23434101-1FE4-1EFF-80CB-00FF78297D8B");
	protected static UUID WEIGHT_FEATURE = UUID.fromString("23434102-1FE4-1EFF-80CB-00FF78297D8B");

	// date time characteristic UUID
	protected static UUID DATE_TIME_CHAR = UUID.fromString("00002A08-0000-1000-8000-00805f9b34fb"); 
	
	// SAL service specific UUIDs
	protected static final UUID SAL_SERVICE_UUID = UUID.fromString("0000FFA0-0000-1000-8000-00805f9b34fb");
	protected static final UUID SAL_DEV_COMMAND_UUID = UUID.fromString("0000FFA1-0000-1000-8000-00805f9b34fb");
	protected static final UUID SAL_DEV_DATA_UUID = UUID.fromString("0000FFA3-0000-1000-8000-00805f9b34fb");
	protected static final UUID SAL_DEV_DATA_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// device info service
	protected static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString( "0000180A-0000-1000-8000-00805f9b34fb"); 
	protected static final UUID MODEL_NUMBER_STRING_UUID = UUID.fromString( "00002A24-0000-1000-8000-00805f9b34fb"); 
	protected static final UUID FIRMWARE_REV_STRING_UUID = UUID.fromString( "00002A26-0000-1000-8000-00805f9b34fb"); 
	protected static final UUID SOFTWARE_REV_STRING_UUID = UUID.fromString( "00002A28-0000-1000-8000-00805f9b34fb"); 

	// connected device object
	public BluetoothDevice  mDevice = null;
	
	// Device List Handler
	protected Handler objDevListHandler = null;
	protected Handler objDevDataHandler = null;
	
	// binder
	public final IBinder mbinder = new SALServiceBinderWeight();

	// SAL device Binder
	public class SALServiceBinderWeight extends Binder{
    	/**
    	 * Returns the outer service object, so a client in the same process calls its methods
    	 * directly after casting the binder.
    	 */
    	public SALService_Weight getService() {
            return SALService_Weight.this;
        }
    }
	
	// current command
	protected int nCurrentCommand;
	
	// command parameter
	protected int nCommandParam1 = 0;
	/**
	 * As with nCommandParam1, these are set by the request methods just before sendCommandToDevice
	 * and keep their values between commands.
	 */
	protected int nCommandParam2 = 0;
	protected int nCommandParam3 = 0;
	
	// upload total size
	protected int nTotalSize;
	
	// upload size so far
	protected int nUploadSize;
	
	// packet reply received flag
	protected boolean bPacketReplyRcvd = (boolean)false;
	
	// data buffer
	protected byte[] bytDevData = null;
	
	// type of device info data
	protected int nDevInfoType;
	
		
	
	public IBinder onBind(Intent intent) {
		
		Log.d("SALBLEService", "onBind - child");
		
		return mbinder;
	}
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.d("SALBLEService", "onStartCommand - child");
		
		return super.onStartCommand(intent, flags, startId);
	}

	public void registerDevListHandler(Handler objHandler){
		
		Log.d("SALBLEService", "Device List Handler set");
		this.objDevListHandler = objHandler;
		
	}
	
	public void registerDevDataHandler(Handler objHandler){
		
		Log.d("SALBLEService", "Device List Handler set");
		this.objDevDataHandler = objHandler;
		
	}
	
	public int connectToDevice(String strDevAddress){
		
		return 0;
	}

	public int disconnectFromDevice(){
		
		return 0;
	}
	
	public BluetoothDevice getConnectedDevice(){
		
		return mDevice;
		
	}

	public int startScan(){
		
		return 0;
	}
	
	public int stopScan(){
		
		return 0;
	}

	// user profile get command
	public int getUserProfile(){
		
		return sendCommandToDevice(0x00C0); }
	
	// get current time from devive
	public int getCurrentTimeAndDate(){ 
		
		return sendCommandToDevice(0x00D0); }
	
	// get daily step goal
	public int getStepGoal(){ return sendCommandToDevice(0x00C6); }
	
	// get daily calorie goal
	public int getCalorieGoal(){ return sendCommandToDevice(0x00C4); }
	
	// get daily distance goal
	public int getDistanceGoal(){ return sendCommandToDevice(0x00C2); }
	
	// get sleep settings from device
	public int getSleepSetting(){ return sendCommandToDevice(0x00C8); }

	// get calibration data from the device
	public int getCalibrationData(int nPaired){ nCommandParam1 = nPaired; return sendCommandToDevice(0x00CE); }
	
	// get statistical headers data
	public int getStatisticalDataHeaders(){ return sendCommandToDevice(0x00A0); }
	
	// upload data points of selected date stamp
	public int getDataPointsOfSelectedDateStamp( int nDateStampId ){ 
		
		nCommandParam1 = nDateStampId;
		return sendCommandToDevice(0x00A1); 
	}
	
	// upload data points of selected date stamp
	public int getDataPointsOfSelectedDateStamp( int nDateStampId, int nTimeZone ){ 
		
		nCommandParam1 = nDateStampId;
		nCommandParam2 = nTimeZone;
		return sendCommandToDevice(0x00A2); 
	}
	
	// upload data points block
	public int getDataPointsBlock(int nYear, int nMonth, int nDay) { 
		
		nCommandParam1 = nYear;
		nCommandParam2 = nMonth;
		nCommandParam3 = nDay;
		return sendCommandToDevice(0x00A3); 
	}
	
	// get weight track available datapoints
	public int getWeightTrackDatabase(){ return sendCommandToDevice(0x00B0); }
	
	// upload all sleep databse
	public int getSleepDatabase(){ return sendCommandToDevice(0x00B5); }
	
	// get workout database
	public int getWorkoutDatabase(){ return sendCommandToDevice(0x00D8); }
	
	// get workout databse datapoints
	public int getAllAllocationBlocks() { return sendCommandToDevice(0x00E0); }
	
	// get available datapoints for selected type of databse
	public int getSingleAllocationBlock(int nBlockID){ nCommandParam1 = nBlockID; return sendCommandToDevice(0x00E1); }
	
	// upload selected datapoints
	public int getAllocationBlockData( int nBlockID ){ 
		
		nCommandParam1 = nBlockID;
		return sendCommandToDevice(0x00E5); 
	}
	
	// Generate Fletcher sum for the input data
	// Parameters: nDataSize - size of data without checksum
	// byDataArr - byte arry containing the data.
	protected int getFletcherSumForBuffer( int nDataSize, byte[] byDataArr ){
		
		// nSumB is the running byte sum and nSumA the sum of those sums, both kept in 0..254 by
		// the mod 255. Bytes are read unsigned. nDataSize must not exceed byDataArr.length, and 0
		// or negative gives 0. Example {0x01, 0x02}: B=1, A=1, then B=3, A=4, result 0x0403.
		int nSumA = 0;
		int nSumB = 0;
		
		for(int cnt = 0; cnt < nDataSize; cnt++){
			
			nSumB += (int)(byDataArr[cnt] & 0xff);
			nSumB %= (int)255;
			nSumB &= (int)0xff;
			
			nSumA += (int)nSumB;
			nSumA %= (int)255;
			nSumA &= (int)0xff;
			
		}
		
		// The sum of sums goes in the high byte and the plain sum in the low byte.
		return ((nSumA << 8) + nSumB);
		
	}
	
	// Generate Fletcher checksum for the input data
	// Parameters: nData - 2 byte data 
	protected int getFletcherChecksum( int nData ){
		
		// Turns a 16-bit sum from getFletcherSumForBuffer into two check bytes. Expects 0..0xFFFF,
		// since anything above bit 15 stays in nCheckHigh.
		int nCheckLow = 0;
		int nCheckHigh = 0;
		
		nCheckLow = ((int)nData)&0xff;
		nCheckHigh = ((int)(nData >> 8));
		
		// Example nData 0x0403: low 3, high 4. High becomes 255 - (7 % 255) = 0xF8, and low
		// becomes 255 - ((3 + 0xF8) % 255) = 4, giving 0x04F8.
		nCheckHigh += (int)nCheckLow;
		nCheckHigh %= (int)255;
		nCheckHigh = (int)255 - nCheckHigh;
		nCheckHigh &= (int)0xff;
		
		nCheckLow += (int)nCheckHigh;
		nCheckLow %= (int) 255;
		nCheckLow = (int)255 - nCheckLow;
		nCheckLow &= (int)0xff;
		
		// The byte derived second (nCheckLow) lands in the high byte of the result.
		return ((nCheckLow << 8) + nCheckHigh);
		
	}
	
	// get Model String from the device
	public int getModel(){ 
		
		// The type code is stored before the read starts, so it is already set when
		// readDeviceInfoString runs. Codes 3 to 5 stay apart from the 1 and 2 used for name and
		// address.
		nDevInfoType = 3;
		return readDeviceInfoString(MODEL_NUMBER_STRING_UUID);
		
	}
	
	// get Firmware Revision String from the device
	public int getFirmwareRevision(){ 
		
		nDevInfoType = 5;
		return readDeviceInfoString(FIRMWARE_REV_STRING_UUID);
		
	}
	
	// get Software Revision String from the device
	public int getSoftwareRevision(){ 
		
		nDevInfoType = 4;
		return readDeviceInfoString(SOFTWARE_REV_STRING_UUID);
		
	}
	
	// get device name
	public int getDeviceName(){ 
		
		// Name and address come from the cached BluetoothDevice, with no read on the device.
		// Returns 2 when no device is set and 0 once the message is posted.
		if(mDevice != null){
			
			sendInfoRequest(mDevice.getName(), 1);
			return 0;
		}
		
		return 2;
		
	}
	
	// get device address
	public int getDeviceAddress(){ 
		
		if(mDevice != null){
			
			sendInfoRequest(mDevice.getAddress(), 2);
			return 0;
			
		}
		
		return 2;
		
	}
	
	// send device info upload to UI activity
	public void sendInfoRequest(String strDevInfo, int nInfoType){
		
		Bundle args = new Bundle();
		// objDevDataHandler must be registered first, because a message with no target makes
		// sendToTarget throw. The 7 and both bundle keys must match what the data handler reads.
		Message rspMsg = Message.obtain(objDevDataHandler, 7);
		args.putInt("com.salutron.blesdk.devinfotype", nInfoType);
		args.putString("com.salutron.blesdk.devinfo", strDevInfo);
		rspMsg.setData(args);
		rspMsg.sendToTarget();
		
	}
	
	// send custom command to the device
	public int sendCustomCommand(byte[] data){         
	
		return 2;
	}

	// ------------------------------------------------------------------------------------
	// internal functions
	// ------------------------------------------------------------------------------------
	
	// send command to the device
	protected int sendCommandToDevice( int nCommand ){
		
		return 2;
	}
	
	protected int readDeviceInfoString( UUID bleCharUUID ){
		
		return 0;
	}
}
