/*
 * Adapts a list of Bluetooth devices to a list view by inflating the platform simple_list_item_1
 * row, whose root is a TextView, and by reusing recycled rows.
 */
package jp.co.midetix.andconnectwi.view.detected;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the detected devices in <code>detected_dialog</code>: one device name per row.
 */
public class DetectedDeviceAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<BluetoothDevice> devices;

    public DetectedDeviceAdapter(Context context, ArrayList<BluetoothDevice> devices) {
        this.context = context;
        // The list is kept, not copied, so devices the caller adds show up after
        // notifyDataSetChanged; a null list becomes an empty one, so getCount returns 0.
        this.devices = devices != null ? devices : new ArrayList<BluetoothDevice>();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(devices.get(position).getName());
        return row;
    }
}
