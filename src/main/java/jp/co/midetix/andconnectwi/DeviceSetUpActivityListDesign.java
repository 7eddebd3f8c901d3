/*
 * Shows the device kinds from R.array.device_setup_kinds plus one extra UW-204 row, and sends a
 * tapped row to its screen. The last row opens the NFC settings and row 2 opens the UC-421 pairing
 * screen. Any other row stores its mode in the pref "deviceSetupMode" and then starts
 * InstructionActivity in set-up scan mode, which reads that pref back.
 */
package jp.co.midetix.andconnectwi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarivan.SlideMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.uw204nfc.UW204NFCSettingsActivity;

/** Lists the kinds of device that can be set up, with the slide menu. */
public class DeviceSetUpActivityListDesign extends ADBaseActivity {
    private SlideMenu slideMenu;
    /** "deviceSetupMode" of each row of R.array.device_setup_kinds (row 2, the UC-421, has its own screen). */
    static final String[] SETUP_MODES = {"bloodpressure", "weightscale", "weightscale", "thermometer", "glucose", "activitymonitor"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_setup_list);
        slideMenu = DashboardActivity.setUpScreen(this, com.brarivan.R.string.side_menu_device_setup);
        findViewById(R.id.ibDashBoard).setOnClickListener(v -> onSlideMenuItemClick(2));
        List<String> kinds = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.device_setup_kinds)));
        // The row is appended after the resource rows, so it is always the last one, and the click
        // handler finds it as kinds.size() - 1.
        kinds.add(getString(R.string.uw204_device_setup_row)); // last row: UW-204 set-up over NFC
        ListView list = (ListView) findViewById(R.id.device_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, kinds));
        list.setOnItemClickListener((parent, view, pos, id) -> {
            // The last-row test runs first, so with a two-row array the UW-204 row (index 2) would
            // still open NFC set-up rather than the UC-421 screen.
            if (pos == kinds.size() - 1) startActivity(new Intent(this, UW204NFCSettingsActivity.class));
            else if (pos == 2) startActivity(new Intent(this, uc421pairing.class));
            else {
                // The pref must be written before the activity starts, because InstructionActivity
                // reads it in onCreate.
                ADSharedPreferences.putString("deviceSetupMode", SETUP_MODES[pos]);
                startActivity(new Intent(this, InstructionActivity.class)
                        .putExtra(InstructionActivity.EXTRA_SCAN_MODE, InstructionActivity.SCAN_MODE_SETUP));
            }
        });
    }

    @Override
    public SlideMenu getSlideMenu() {
        return slideMenu;
    }
}
