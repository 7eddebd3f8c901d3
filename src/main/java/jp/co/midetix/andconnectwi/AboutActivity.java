/*
 * Shows the About screen: it reads the signed-in user's details from the ANDMEDICAL preferences,
 * sets up the slide menu with them, and offers buttons for the legal statement and the dashboard.
 * Menu item clicks reach ADBaseActivity, which uses getSlideMenu to hide this screen's menu.
 */
package jp.co.midetix.andconnectwi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brarivan.SlideMenu;

import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

/**
 * This is About Screen Class
 */

public class AboutActivity extends ADBaseActivity {

    Context context;
    TextView header;
    Button btn_legal_statement;
    private SlideMenu slidemenu;
    SharedPreferences prefs;
    ImageButton ib_dashboard;
    String username = "";
    String userType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.and_about);
        prefs = getSharedPreferences("ANDMEDICAL", MODE_PRIVATE);
        context = this;
        // userType and username both end up holding the stored login name, so the same value is
        // passed twice to the menu's init; it is empty when nothing is stored.
        userType = prefs.getString("login_username", "");
        username = userType;
        header = (TextView) findViewById(R.id.header);
        header.setText(getString(R.string.about));
        slidemenu = (SlideMenu) findViewById(R.id.slideMenu);
        btn_legal_statement = (Button)findViewById(R.id.btn_legal_statement);
        slidemenu.setVisibility(View.VISIBLE);
        ib_dashboard = (ImageButton) findViewById(R.id.ib_dashboard);

        btn_legal_statement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The disclaimer opens without finishing this screen, so back returns here; the
                // slide-up animation replaces the default transition.
                Intent intent = new Intent(getApplicationContext(), DisclaimerActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down);
            }
        });

        ib_dashboard.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Unlike menu navigation, this button keeps the About screen open beneath the
                // dashboard.
                Intent intent1= new Intent(AboutActivity.this,DashboardActivity.class);
                startActivity(intent1);
            }
        });
        String addnewuservisiblity = prefs.getString("addnewuservisiblity", "");
        String manageuservisibility = prefs.getString("manageuservisibility", "");
        String frommanagevisibility = prefs.getString("frommanagevisibility", "");
        // The last name is read through the ADSharedPreferences helper, not through the prefs
        // object used for the other values.
        String  login_lastname = ADSharedPreferences.getString("login_lastname", "");
        // The three visibility values are preference strings that default to empty when unset; 333
        // is passed to init unchanged.
        this.slidemenu.init(this, this, 333,username
                ,userType,addnewuservisiblity,manageuservisibility,
                frommanagevisibility,login_lastname);
        this.slidemenu.setHeaderImage(getResources().getDrawable(R.drawable.logo_small));

        this.slidemenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidemenu.show();
            }
        });

    }

    @Override
    public SlideMenu getSlideMenu() {
        return slidemenu;
    }
}
