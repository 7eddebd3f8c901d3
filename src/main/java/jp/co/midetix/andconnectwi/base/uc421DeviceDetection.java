/*
 * Shows the Bluetooth devices passed in the fragment's arguments as a list in a dialog. Tapping a
 * non-null device hands it to the host activity through onInputListener, and every tap closes the
 * dialog. The listener comes from casting the host activity in onAttach, and the close icon
 * dismisses without a choice.
 */
package jp.co.midetix.andconnectwi.base;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.view.detected.DetectedDeviceAdapter;

public class uc421DeviceDetection extends AppCompatDialogFragment {
    private static final String TAG = "uc421DeviceDetection";
    ListView listview;
    ImageView closeButton;
    /**
     * Callback that the host activity implements to receive the chosen device.
     */
    public interface  onInputListener {
        public void sendInput(BluetoothDevice device);
    }
    /**
     * Stays null when the host activity does not implement the interface, because the failed cast
     * in onAttach is only logged.
     */
    public onInputListener mOnInputListener;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detected_dialog, container, false);
        listview = (ListView) view.findViewById(R.id.detected_dialog_device_list);
        closeButton = (ImageView) view.findViewById(R.id.detected_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG,"closing dialog");
                getDialog().dismiss();
            }
        });
        // Arguments must be set before the view is created, since containsKey is called on them
        // directly; a missing key leaves the list null when it is given to the adapter.
        Bundle bundle = getArguments();
        ArrayList<BluetoothDevice> list = null;
        if(bundle.containsKey("com.andmedical.bluetooth.device.list")) {
             list =( ArrayList<BluetoothDevice>)bundle.getSerializable("com.andmedical.bluetooth.device.list");
        }
        if (list != null) Log.d(TAG, "the size of the bluetooth list is " +list.size());

        final DetectedDeviceAdapter detectedDeviceAdapter =new DetectedDeviceAdapter(getActivity(),list);
        listview.setAdapter(detectedDeviceAdapter);
        detectedDeviceAdapter.notifyDataSetChanged();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The dialog dismisses whether or not a device was found at that position.
                BluetoothDevice device = (BluetoothDevice) detectedDeviceAdapter.getItem(position);
                if(device != null) {
                    mOnInputListener.sendInput(device);
                }
                dismiss();
            }
        });
        return view;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The listener is taken from the hosting activity, not from the context argument.
            mOnInputListener= (onInputListener) getActivity();
        }catch (ClassCastException e) {
            Log.e(TAG,"onAttach:ClassCastException: "+e.getMessage());
        }
    }
}
