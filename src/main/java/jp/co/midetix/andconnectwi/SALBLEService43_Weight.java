/*
 * Runs a Bluetooth LE service for a weight scale. It connects by address, turns on indications for
 * the weight measurement characteristic and broadcasts each decoded reading with its unit and
 * timestamp. The callback runs the setup one step at a time, each started when the previous one
 * completes: connection, service discovery, descriptor write and one read. connectToDevice and the
 * delayed close in disconnectFromDevice both lock on the service to update the shared
 * mBluetoothGatt. A scan callback filters advertisements by two little-endian fields and passes
 * matching devices to objDevListHandler. readDeviceInfoString reads device information
 * characteristics over the same link.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

public class SALBLEService43_Weight extends SALService_Weight
{
    static final String TAG = "SALBLEService43";
    /**
     * Action of the weight broadcast. It is not final, so other code can reassign it before
     * receivers register.
     */
    public static String ACTION_DATA_AVAILABLE_WEIGHT = "weight";
    /**
     * Read and written under the service's monitor in connectToDevice and in the disconnect
     * thread.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Assigned only in onServicesDiscovered, so it stays null until the weight service has been
     * found.
     */
    private BluetoothGattService mGattService;
    private BluetoothAdapter mBtAdapter = null;
    private Activity mParent = null;

    DataBase db;
    Button btnsave;
    TextView header,txt1,txt2;
    String formattedDate;
    LinearLayout background;
    Dialog dialog;
    ArrayList<Lifetrack_infobean> Lifetrackitems;

    Lifetrack_infobean lt_info= new Lifetrack_infobean();
    public byte[] bytes = new byte[7];

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.d("SALBLEService43 weight","onCreate");
        getSharedPreferences("ANDMEDICAL", MODE_PRIVATE).getString("login_username", "");
        db= new DataBase(getApplicationContext());

        Lifetrackitems=new ArrayList<Lifetrack_infobean>();
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
        // Holds the creation day as a two-digit day, month and year joined by hyphens.
        formattedDate = df.format(c.getTime());

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mGattService == null)
        {
            Log.e("SALBLEService43 weight", "SAL Service not found!");
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d("SALBLEService43", "onUnbind");
        if (mBluetoothGatt != null)
            mBluetoothGatt.close();

        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.d("SALBLEService43", "onDestroy");
    }
    @Override
    public int connectToDevice(String devAddress)
    {

        // Locking on the service keeps the close-and-replace steps from interleaving with the
        // disconnect thread's check and clear.
        synchronized (this)
        {
            if (mBluetoothGatt != null)
                mBluetoothGatt.close();
            mDevice = mBtAdapter.getRemoteDevice(devAddress);
            // autoConnect is false. The connection result arrives later in mBleCallback, so a
            // return of 0 only means the request was made.
            mBluetoothGatt = mDevice.connectGatt(mParent, false, mBleCallback);
        }
        return 0;
    }

    @Override
    public int disconnectFromDevice()
    {
        if (mBluetoothGatt == null)
            return 8;

        // Unlike connect, the field stays set until the worker thread closes it, so commands
        // issued during the 100 ms delay still see the old connection.
        final BluetoothGatt gatt = mBluetoothGatt;
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    // The close is delayed by 100 ms and sits in finally, so it still happens if
                    // the sleep is interrupted.
                    sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    gatt.close();
                    synchronized (SALBLEService43_Weight.this)
                    {
                        // The field is cleared only if it still holds this connection. A
                        // connectToDevice that ran during the delay therefore keeps its new link.
                        if (mBluetoothGatt == gatt)
                            mBluetoothGatt = null;
                    }
                }
            }

        };
        t.start();

        return 0;
    }

    @Override
    public int sendCustomCommand(byte [] Command)
    {
        int nRetVal;

        if (mGattService == null)
            return 8;

        BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(SAL_DEV_COMMAND_UUID);
        if (characteristic == null)
        {
            Log.e("SALBLEService43", "Salutron Dev Command Characteristic not supported");
            return 7;
        }

        // 0xFFF is recorded as the current command for raw byte writes, and the reply flag is
        // reset before writing.
        nCurrentCommand = 0xFFF;
        bPacketReplyRcvd = false;

        Log.i("SALBLEService43", "Send custom command to device");
        characteristic.setValue(Command);

        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.writeCharacteristic(characteristic);
            nRetVal = 0;
        }
        else
            nRetVal = 8;

        return nRetVal;
    }

    /**
     * Left-pads values below 10 with a zero: 5 gives "05". Negative input is also prefixed, so -3
     * gives "0-3".
     */
    private static String pad(int c)
    {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    // Callback for scanning devices
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback()
    {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            // Records shorter than 17 bytes are dropped, because bytes 9 and 10 and bytes 15 and
            // 16 are read.
            if (scanRecord == null || scanRecord.length < 17)
                return;

            // Both fields are 16-bit little-endian. For example, bytes 9 and 10 holding 0xA0 and
            // 0xFF give 0xFFA0. A device passes only if that ID matches and the second field is at
            // least 0x190.
            int nManufacturerID = (int) (scanRecord[10] & 0xFF) * 256 + (int) (scanRecord[9] & 0xFF);
            int nServiceFilter = (int) (scanRecord[16] & 0xFF) * 256 + (int) (scanRecord[15] & 0xFF);

            if (nManufacturerID == 0xFFA0 && nServiceFilter >= 0x190)
            {
                Bundle bundle = new Bundle();
                // Hands the matching device to objDevListHandler under message code 5.
                Message msg = Message.obtain(objDevListHandler, 5);

                bundle.putParcelable(BluetoothDevice.EXTRA_DEVICE, device);
                msg.setData(bundle);
                msg.sendToTarget();
            }
        }
    };

    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            final int status,
                                            final int newState)
        {
            if( newState ==  BluetoothGatt.STATE_CONNECTED   )
            {
                // Checks the field rather than the gatt argument, so a link already released does
                // not start discovery.
                if(mBluetoothGatt != null)
                    mBluetoothGatt.discoverServices();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status)
        {
            Log.v("","");

            // Runs after the indication descriptor write, whatever the status, and issues one read
            // of the weight characteristic. The result goes to onCharacteristicRead.
            BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(WEIGHT_CHAR);
            mBluetoothGatt.readCharacteristic(characteristic);
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
        {
            if( status == BluetoothGatt.GATT_SUCCESS    )
            {
                //Retrieve the target service information
                if (mBluetoothGatt != null)
                {
                    // Stored in the field so onDescriptorWrite and the command methods can reach
                    // the weight characteristics later.
                    mGattService = mBluetoothGatt.getService(WEIGHT_SERVICE);
                    if (mGattService == null)
                    {
                        Log.e(TAG, "SAL Service not found!");
                        return;
                    }
                    final BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(WEIGHT_CHAR);
                    if (characteristic == null)
                    {
                        Log.e(TAG, "SAL Data charateristic not found!");
                        return;
                    }

                    // Local enabling alone does not deliver values. The device's configuration
                    // descriptor is written next.
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);

                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(SAL_DEV_DATA_CONFIG_UUID);
                    if( descriptor != null )
                    {
                        // Indication is requested. If the descriptor is missing, nothing is
                        // written and onDescriptorWrite never runs.
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status)
        {
            if( status == BluetoothGatt.GATT_SUCCESS )
            {
                Log.i(TAG, "onCharacteristicRead");
                Bundle bundle       = new Bundle();
                // Sends message code 7 to objDevDataHandler with the current nDevInfoType and the
                // value read as a string from offset 0.
                Message msg = Message.obtain(objDevDataHandler, 7);

                bundle.putInt("com.salutron.blesdk.devinfotype", nDevInfoType);
                bundle.putString("com.salutron.blesdk.devinfo", characteristic.getStringValue(0));

                msg.setData(bundle);
                msg.sendToTarget();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic)
        {
            Log.i(TAG, "onCharacteristicChanged");

            byte[] b = characteristic.getValue();

            // Packets under 9 bytes are rejected, because the timestamp reads bytes up to index 8.
            if (b == null || b.length < 9)
            {
                Log.e(TAG, "Weight measurement too short");
                return;
            }

            Log.v("bytes values is",""+b[5]);
            Log.v("bytes values is",""+b[6]);

            lt_info= new Lifetrack_infobean();
            // The raw weight is little-endian in bytes 1 and 2. For example, 0x34 and 0x12 give
            // 0x1234 = 4660, sent unscaled as the integer "state" extra.
            int Int_wt_stat = (int) (b[2] & 0xFF) * 256 + (int) (b[1] & 0xFF);
            int bYear;
            String units = "lbs";
            Intent I = new Intent(ACTION_DATA_AVAILABLE_WEIGHT);

            if(b.length>3){
                // The year is little-endian in bytes 3 and 4. For example, 0x10 and 0x02 give 528.
                bYear = (int) (b[4] & 0xFF) * 256 + (int) (b[3] & 0xFF);

                try {
                    // Bit 0 of the first byte picks the unit: clear means kg and set means lbs, so
                    // 0x02 gives kg and 0x03 gives lbs.
                    units = (b[0] & 0x01) == 0 ? "kg" : "lbs";
                } catch (Exception e){
                }

                I.putExtra("state", Int_wt_stat);
                I.putExtra("units", units);
                // Month, day, hour and minute are passed to pad without masking, so only byte
                // values 0 to 127 print as plain numbers.
                I.putExtra("date", bYear + "-" + pad(b[5]) + "-" + pad(b[6]));
                I.putExtra("time", pad(b[7]) + ":" + pad(b[8]));
                Log.v("Piaring","Weight "+Int_wt_stat);
                Log.v("Piaring","Units "+units);
            }
            else{
                bYear = (int) (b[4] & 0xFF) * 256 + (int) (b[3] & 0xFF);
                try {
                    // Here the whole first byte is compared, so any nonzero value gives lbs.
                    units = b[0] == 0 ? "kg" : "lbs";
                } catch (Exception e){
                }

                I.putExtra("state", Int_wt_stat);
                I.putExtra("units", units);
                I.putExtra("date", bYear + "-" + pad(b[5]) + "-" + pad(b[6]));
                I.putExtra("time", pad(b[7]) + ":" + pad(b[8]));
                Log.v("Piaring","Weight "+Int_wt_stat);
                Log.v("Piaring","Units "+units);
            }

            // One broadcast is sent per accepted packet, carrying state, units, date and time.
            sendBroadcast(I);
        }
    };

    /**
     * Writes the weight feature characteristic for the given command.
     *
     * @param Command command code stored as the current command
     * @return 0 on success, 7 if the characteristic is missing, 8 if not connected
     */
    @Override
    protected int sendCommandToDevice(int Command)
    {
        int nRetVal;

        // Returns 8 until service discovery has found the weight service.
        if (mGattService == null)
            return 8;

        BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(WEIGHT_FEATURE);
        if (characteristic == null)
        {
            Log.e("SALBLEService43", "Salutron Dev Command Characteristic not supported");
            return 7;
        }

        // Only the command code is recorded. Without setValue, the write sends the
        // characteristic's current value.
        this.nCurrentCommand = Command;
        bPacketReplyRcvd = false;

        Log.i("SALBLEService43", "Send command to device");

        if (mBluetoothGatt != null)
        {
            mBluetoothGatt.writeCharacteristic(characteristic);
            nRetVal = 0;
        }
        else
            nRetVal = 8;

        return nRetVal;
    }

    /**
     * Reads a characteristic of the device information service.
     * The result is delivered through onCharacteristicRead.
     *
     * @param uuid characteristic to read
     * @return 0 on success, 7 if the service or characteristic is missing, 8 if not connected
     */
    @Override
    protected int readDeviceInfoString(UUID uuid)
    {
        // Reads on the live connection, not through mGattService. It needs completed discovery,
        // but not the weight service.
        if (mBluetoothGatt == null)
            return 8;

        BluetoothGattService deviceInfoService = mBluetoothGatt.getService(DEVICE_INFO_SERVICE_UUID);
        if (deviceInfoService == null)
        {
            Log.e("SALBLEService43", "Device Info Service not supported");
            return 7;
        }

        BluetoothGattCharacteristic characteristic = deviceInfoService.getCharacteristic(uuid);
        if (characteristic == null)
        {
            Log.e("SALBLEService43", "Device Info Characteristic not supported");
            return 7;
        }

        if (mBluetoothGatt != null)
        {
            Log.i("SALBLEService43", "Reading device info");
            // The read completes in onCharacteristicRead, which forwards the string with
            // nDevInfoType to objDevDataHandler.
            mBluetoothGatt.readCharacteristic(characteristic);
            return 0;
        }
        else
            return 8;
    }
}
