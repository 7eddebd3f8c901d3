package jp.co.midetix.andconnectwi;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import java.util.List;

import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;
import jp.co.midetix.andconnectwi.view.BcaDisplayDataLayout;
import jp.co.midetix.andconnectwi.view.GlucoseReadingDisplayLayout;

/**
 * The screen after sign-in: one panel per kind of measurement with its latest reading from the
 * app's MeasuDataManager, and the slide menu.
 */
public class DashboardActivity extends ADBaseActivity {
    private SlideMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dashboard);
        findViewById(R.id.ibDashBoard).setVisibility(View.GONE);
        slideMenu = setUpScreen(this, R.string.dashboard_title);
    }

    /** Sets the header text and starts the slide menu with the signed-in user's names and flags. */
    static SlideMenu setUpScreen(ADBaseActivity act, int title) {
        ((TextView) act.findViewById(R.id.header)).setText(title);
        SharedPreferences prefs = act.getSharedPreferences("ANDMEDICAL", 0);
        String user = ADSharedPreferences.getString("login_username", "");
        final SlideMenu menu = (SlideMenu) act.findViewById(R.id.slideMenu);
        menu.init(act, act, 333, user, user, prefs.getString("addnewuservisiblity", ""),
                prefs.getString("manageuservisibility", ""), prefs.getString("frommanagevisibility", ""),
                ADSharedPreferences.getString("login_lastname", ""));
        menu.setHeaderImage(act.getResources().getDrawable(R.drawable.logo_small));
        menu.setOnClickListener(v -> menu.show());
        return menu;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndMedical_App_Global app = (AndMedical_App_Global) getApplication();
        MeasuDataManager data = app.getMeasuDataManager();
        Lifetrack_infobean bp = latest(data.getBpDataList());
        panel(R.id.panel_bp, R.string.blood_pressure, bp, bp == null ? null : bp.getSystolic() + "/"
                + bp.getDiastolic() + " " + getString(R.string.unit_mmhg) + "  " + bp.getPulse() + getString(R.string.unit_pulse));
        Lifetrack_infobean ws = latest(data.getWsDataList());
        panel(R.id.panel_ws, R.string.weight_scale, ws, ws == null ? null : ws.getWeight() + " " + ws.getWeightUnit());
        Lifetrack_infobean th = latest(data.getTmDataList());
        panel(R.id.panel_th, R.string.thermometer, th, th == null ? null : th.getThermometerValue() + " °");
        Lifetrack_infobean am = latest(data.getAmDataList());
        panel(R.id.panel_am, R.string.activity_monitor, am, am == null ? null : am.getSteps() + " " + getString(R.string.unit_steps));
        ((GlucoseReadingDisplayLayout) findViewById(R.id.panel_gm)).setData(latest(data.getGmDataList()));
        BcaDisplayDataLayout bca = (BcaDisplayDataLayout) findViewById(R.id.panel_bca);
        Lifetrack_infobean bcaData = latest(data.getBcaDataList());
        if (bcaData == null) {
            bca.setDataNull(true);
        } else {
            bca.setData(bcaData);
        }
    }

    /** The latest reading: the lists are oldest first. */
    private static Lifetrack_infobean latest(List<Lifetrack_infobean> list) {
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void panel(int id, int title, Lifetrack_infobean data, String value) {
        View panel = findViewById(id);
        ((TextView) panel.findViewById(R.id.dash_title)).setText(title);
        ((TextView) panel.findViewById(R.id.dash_date)).setText(data == null ? "" : data.getDate() + " " + data.getTime());
        ((TextView) panel.findViewById(R.id.dash_value)).setText(value == null ? getString(R.string.no_reading) : value);
    }

    @Override
    public SlideMenu getSlideMenu() {
        return slideMenu;
    }
}
