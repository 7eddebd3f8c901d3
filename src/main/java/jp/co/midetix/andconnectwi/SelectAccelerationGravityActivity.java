package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the gravity values a UC-421 accepts (9.744 to 9.999, gatt/AccelerationGravity). Writing
 * the picked value to the device joins with BleConnectService (Bluetooth set-up); until then a
 * pick only closes the list.
 */
public class SelectAccelerationGravityActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle(R.string.acceleration_gravity_title);
		String[] values = new String[256];
		for (int i = 0; i < values.length; i++)
			values[i] = String.format(java.util.Locale.US, "%.3f", (9744 + i) / 1000.0);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values));
		list.setOnItemClickListener((p, v, pos, id) -> finish());
		setContentView(list);
	}
}
