/*
 * Shows the accounts that share the signed-in user's group as a plain list, each row a user name
 * above an email, on a screen with the slide menu. The group is found from the email saved under
 * "login_email", then that group's users are read from the "Allaccount.db" database, which is
 * closed before the rows are built.
 */
package jp.co.midetix.andconnectwi;

import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarivan.SlideMenu;

import java.util.ArrayList;

import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.GroupInfoBean;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

/** The accounts of the signed-in user's group, with the slide menu. */
public class ManageSection extends ADBaseActivity {
    private SlideMenu slideMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manage_section);
        // getSlideMenu hands back the menu kept here.
        slideMenu = DashboardActivity.setUpScreen(this, com.brarivan.R.string.side_menu_manage_user);
        // The dashboard button goes through the same handler as slide menu item 2.
        findViewById(R.id.ibDashBoard).setOnClickListener(v -> onSlideMenuItemClick(2));
        ArrayList<String> names = new ArrayList<>();
        DataBase accounts = new DataBase(this, "Allaccount.db");
        ArrayList<GroupInfoBean> users = accounts.getUserbyGroup(
                accounts.getGroupbyuser(ADSharedPreferences.getString("login_email", "")));
        accounts.close();
        // A null result leaves names empty, so the list shows no rows.
        if (users != null) {
            for (GroupInfoBean u : users) {
                // Each row is two lines: the user name, then the email.
                names.add(u.getUsername() + "\n" + u.getEmail());
            }
        }
        ((ListView) findViewById(R.id.user_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public SlideMenu getSlideMenu() {
        return slideMenu;
    }
}
