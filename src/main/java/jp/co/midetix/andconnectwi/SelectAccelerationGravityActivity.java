/*
 * Shows a title-less list of the 256 gravity values from 9.744 to 9.999 in steps of 0.001. Picking
 * one stores the weight-scale set-up mode, opens InstructionActivity in gravity scan mode with the
 * value as a float, and closes this screen.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

/**
 * Lists the gravity values a UC-421 accepts (9.744 to 9.999, gatt/AccelerationGravity). The
 * picked value goes to the set-up screen, which connects the scale and has BleConnectService
 * write it.
 */
public class SelectAccelerationGravityActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setTitle(R.string.acceleration_gravity_title);
		// Index 0 gives 9744/1000 = "9.744" and index 255 gives 9999/1000 = "9.999". Locale.US
		// keeps a dot as the decimal mark, so Float.parseFloat can read the text back.
		final String[] values = new String[256];
		for (int i = 0; i < values.length; i++)
			values[i] = String.format(java.util.Locale.US, "%.3f", (9744 + i) / 1000.0);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, values));
		list.setOnItemClickListener((p, v, pos, id) -> {
			ADSharedPreferences.putString("deviceSetupMode", "weightscale");
			startActivity(new Intent(this, InstructionActivity.class)
					.putExtra(InstructionActivity.EXTRA_SCAN_MODE, InstructionActivity.SCAN_MODE_GRAVITY)
					.putExtra(InstructionActivity.EXTRA_GRAVITY, Float.parseFloat(values[pos])));
			// The picker is finished, so going back from the instruction screen does not return
			// here.
			finish();
		});
		setContentView(list);
	}
}
