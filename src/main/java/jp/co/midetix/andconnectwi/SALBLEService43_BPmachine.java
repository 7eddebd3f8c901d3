/*
 * Runs a Bluetooth LE service that connects to a blood-pressure device by address, turns on
 * indications for its measurement characteristic and broadcasts each decoded reading.
 * connectToDevice opens the GATT link. The callback then runs the setup one step at a time, each
 * started when the previous one completes: connection, service discovery, descriptor write and one
 * characteristic read. mBluetoothGatt and mGattService are shared by the public methods and the
 * callback, so the command methods return 8 until service discovery has stored the service.
 * Readings go out as an Intent carrying systolic, diastolic, pulse, date and time as strings.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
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

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;

public class SALBLEService43_BPmachine extends SALService_BPmachine
{
    static final String TAG = "SALBLEService43";
    /**
     * Action of the broadcast sent for each decoded measurement, so receivers register a filter on
     * this value.
     */
    public static final String ACTION_DATA_AVAILABLE_BP = "BP";
    /**
     * Current GATT connection. It is replaced on each connect and cleared by disconnectFromDevice,
     * and every command path treats null as not connected.
     */
    private BluetoothGatt mBluetoothGatt = null;
    /**
     * Assigned only in onServicesDiscovered, so it stays null until discovery finds the
     * blood-pressure service.
     */
    private BluetoothGattService mGattService;
    private BluetoothAdapter mBtAdapter = null;
    private Activity                mParent = null;
    Button btnsave;
    TextView header,txt1,txt2;
    String formattedDate;
    LinearLayout background;
    Dialog dialog;
    DataBase db;

    ArrayList<Lifetrack_infobean> Lifetrackitems;

    Lifetrack_infobean lt_info= new Lifetrack_infobean();
    public byte[] bytes = new byte[7];

    @Override
    public void onCreate()
    {
        super.onCreate();

        Log.d("SALBLEService43 bp","onCreate");
        getSharedPreferences("ANDMEDICAL", MODE_PRIVATE).getString("login_username", "");
        db= new DataBase(getApplicationContext());

        Lifetrackitems=new ArrayList<Lifetrack_infobean>();
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy");
        // Holds the creation day as a two-digit day, month and year joined by hyphens.
        formattedDate = df.format(c.getTime());


        // Default adapter that connectToDevice uses to turn an address string into a remote
        // device.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mGattService == null) {
            Log.e("SALBLEService43 bp", "SAL Service not found!");
        }
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d("SALBLEService43", "onUnbind");
        // Closes the GATT client when a client unbinds, so the connection does not outlive the
        // binding.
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
        // Any earlier link is closed first, so at most one GATT client is open from this path at a
        // time.
        if (mBluetoothGatt != null)
            mBluetoothGatt.close();
        mDevice = mBtAdapter.getRemoteDevice(devAddress);

        // autoConnect is false, which requests a direct connection. The outcome arrives later in
        // mBleCallback, so a return of 0 only means the request was made.
        mBluetoothGatt = mDevice.connectGatt(mParent, false, mBleCallback);
        return 0;
    }

    @Override
    public int disconnectFromDevice()
    {
        if (mBluetoothGatt == null)
            return 8;

        // The field is cleared at once so callbacks and commands see no connection, while the
        // local copy lets the delayed thread close the right object.
        final BluetoothGatt gattToClose = mBluetoothGatt;
        mBluetoothGatt = null;
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    // Closing waits 100 ms on a worker thread so the caller does not block. close
                    // sits in finally, so it runs even if the sleep is interrupted.
                    sleep(100);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    gattToClose.close();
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
        // reset before the new write goes out.
        nCurrentCommand = 0xFFF;
        bPacketReplyRcvd = false;

        Log.i("SALBLEService43", "Send custom command to device");
        characteristic.setValue(Command);

        if (mBluetoothGatt != null)
        {
            // The write finishes asynchronously in onCharacteristicWrite, which takes no action
            // here.
            mBluetoothGatt.writeCharacteristic(characteristic);
            nRetVal = 0;
        }
        else
            nRetVal = 8;

        return nRetVal;
    }

    /**
     * Left-pads values below 10 with a zero: 7 gives "07" and 12 gives "12". Negative input is
     * also prefixed, so -3 gives "0-3".
     */
    private static String pad(int c)
    {
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Runs the setup chain. Connected starts discovery, discovery enables indications, and the
     * descriptor write triggers a read. Indicated measurements then arrive in
     * onCharacteristicChanged.
     */
    private final BluetoothGattCallback mBleCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            final int status,
                                            final int newState)
        {
            Log.v("Piaring","on service descovered new satate"+newState);
            Log.v("Piaring","on service descovered mDevice  is"+mDevice.getBondState());
            Log.v("Piaring","on service descovered status  is"+status);

            switch (newState)
            {
                case BluetoothGatt.STATE_CONNECTED:
                    // Checks the field rather than the gatt argument, so a connection already
                    // dropped by disconnectFromDevice does not start discovery.
                    if(mBluetoothGatt != null)
                        mBluetoothGatt.discoverServices();
                    break;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic,
                                          int status)
        {
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor,
                                      int status)
        {
            Log.v("","");

            // Runs after the indication descriptor is written, whatever the status, and issues one
            // read of the measurement characteristic. The result is handled by
            // onCharacteristicRead.
            BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(BP_CHAR);
            mBluetoothGatt.readCharacteristic(characteristic);

        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status)
        {
            Log.v("Piaring","Status in onServicesDisc bfr if"+status);
            if( status == BluetoothGatt.GATT_SUCCESS    )
            {

                Log.v("Piaring","Service Discovered Status Value is"+status);
                //Retrieve the target service information
                if (mBluetoothGatt != null)
                {
                    Log.v("Piaring","BPmachine.this.mBluetoothGatt != null - True");
                    // Stored in the field so the command methods and onDescriptorWrite can reach
                    // its characteristics later.
                    mGattService = mBluetoothGatt.getService(BP_SERVICE);
                    if (mGattService == null)
                    {
                        Log.e(TAG, "SAL Service not found!");
                        return;
                    }

                    final BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(BP_CHAR);
                    if (characteristic == null)
                    {
                        Log.e(TAG, "SAL Data charateristic not found!");
                        return;
                    }

                    // This only enables delivery on the local side. The device also needs its
                    // client configuration descriptor written, which the next steps do.
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);

                    final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(SAL_DEV_DATA_CONFIG_UUID);
                    if( descriptor != null )
                    {
                        // Indication is requested rather than notification. If the descriptor is
                        // missing, no write happens and onDescriptorWrite never runs.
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
                // value decoded as a string from offset 0.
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
            Log.v("Piaring","characteristic ChangedGetting value");
            Log.i(TAG, "onCharacteristicChanged");

            byte[] b = characteristic.getValue();

            // Packets shorter than 15 bytes are ignored, because index 14 is the highest byte
            // read.
            if( b != null && b.length > 14)
            {
                int bYear;

                lt_info = new Lifetrack_infobean();

                // The year is little-endian in bytes 7 and 8. For example, b[7]=0x10 and b[8]=0x02
                // give 2*256+16 = 528.
                bYear = (int) (b[8] & 0xFF) * 256 + (int) (b[7] & 0xFF);

                Intent dataIntent = new Intent(ACTION_DATA_AVAILABLE_BP);
                Log.i("sys",""+b[1]);
                Log.i("dia",""+b[3]);
                Log.i("pul",""+b[14]);

                // Masking with 0xFF reads each byte as unsigned 0 to 255, so 0xA0 becomes 160
                // rather than -96.
                int Int_Sys_tolic_value=b[1] & 0xFF;
                int Int_Dia_stolic_value= b[3] & 0xFF;
                int Int_pul_value= b[14] & 0xFF;

                Log.i("Int sys",""+Int_Sys_tolic_value);
                Log.i("Int dia",""+Int_Dia_stolic_value);
                Log.i("Int pul",""+Int_pul_value);

                Log.v("Piaring","Systolic value "+Int_Sys_tolic_value);
                Log.v("Piaring","Dialostic "+Int_Dia_stolic_value);
                Log.v("Piaring","Pulse value "+Int_pul_value);

                dataIntent.putExtra("sys", ""+Int_Sys_tolic_value);
                dataIntent.putExtra("dia", ""+Int_Dia_stolic_value);
                dataIntent.putExtra("pul", ""+Int_pul_value);
                // Month, day, hour and minute bytes go to pad without masking, so only byte values
                // 0 to 127 print as plain numbers.
                dataIntent.putExtra("date", bYear + "-"+pad(b[9]) + "-"+pad(b[10]));
                dataIntent.putExtra("time", ""+pad(b[11])+":"+pad(b[12]));
                sendBroadcast(dataIntent);

                Log.v("Piaring","Date "+bYear + "-"+pad(b[9]) + "-"+pad(b[10]));
                Log.v("Piaring","time "+""+pad(b[11])+":"+pad(b[12]));
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
        {
        }

    };

    /**
     * Writes the blood pressure feature characteristic for the given command.
     *
     * @param Command command code stored as the current command
     * @return 0 on success, 7 if the characteristic is missing, 8 if not connected
     */
    @Override
    protected int sendCommandToDevice(int Command)
    {
        int nRetVal;

        if (mGattService == null)
            return 8;

        BluetoothGattCharacteristic characteristic = mGattService.getCharacteristic(BP_FEATURE);
        if (characteristic == null)
        {
            Log.e("SALBLEService43", "Salutron Dev Command Characteristic not supported");
            return 7;
        }

        // Only the command code is recorded. No setValue is done, so the write sends whatever
        // value the characteristic already holds.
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
     * Cuts text into pieces of chunkSize characters, with a shorter last piece. partCount rounds
     * up: a length of 10 with chunkSize 4 gives 3 parts of 4, 4 and 2. Empty text gives an empty
     * array, and a chunkSize of 0 throws ArithmeticException.
     */
    public String[] splitInParts(String text, int chunkSize){
        int length = text.length();
        int partCount = (length + chunkSize - 1) / chunkSize;

        String[] fractions = new String[partCount];

        for(int i=0, j=0; i<partCount; i++, j+=chunkSize)
            fractions[i] = text.substring(j, Math.min(j+chunkSize, length));

        return fractions;
    }
}
