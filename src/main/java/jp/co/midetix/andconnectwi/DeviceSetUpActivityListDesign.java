package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarivan.SlideMenu;

/** Lists the kinds of device that can be set up, with the slide menu. */
public class DeviceSetUpActivityListDesign extends ADBaseActivity {
    private SlideMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.device_setup_list);
        slideMenu = DashboardActivity.setUpScreen(this, com.brarivan.R.string.side_menu_device_setup);
        findViewById(R.id.ibDashBoard).setOnClickListener(v -> onSlideMenuItemClick(2));
        ((ListView) findViewById(R.id.device_list)).setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.device_setup_kinds)));
    }

    @Override
    public SlideMenu getSlideMenu() {
        return slideMenu;
    }
}
