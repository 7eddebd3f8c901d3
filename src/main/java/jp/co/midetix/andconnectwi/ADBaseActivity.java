/*
 * Base for screens that host a slide menu: a menu item click is routed through sliderScreens,
 * which either starts the chosen screen and closes the current one, or only hides the menu when
 * the current screen already is the chosen one. Subclasses supply their menu through getSlideMenu,
 * and the hide path casts the activity to its concrete class to reach it. The account action, item
 * 8 and any unknown item all lead to LoginActivity and finish the current screen.
 */
package jp.co.midetix.andconnectwi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarivan.SlideMenu;
import com.brarivan.SlideMenuInterface;

public abstract class ADBaseActivity extends Activity
    implements SlideMenuInterface.OnSlideMenuItemClickListener {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
  }

  @Override
  public void onSlideMenuItemClick(int itemId) {
      // Ids from 1 to 8 are passed on unchanged; any other id is treated as item 8, so an unknown
      // id sends the user to the login screen.
      switch (itemId) {
          case 1:
              sliderScreens(1, this);
              break;

          case 2:
              sliderScreens(2, this);
              break;

          case 3:
              sliderScreens(3, this);
              break;

          case 4:
              sliderScreens(4, this);
              break;

          case 5:
              sliderScreens(5, this);
              break;

          case 6:
              sliderScreens(6, this);
              break;

          case 7:
              sliderScreens(7, this);
              break;

          case 8:
              sliderScreens(8, this);
              break;

          default:
              sliderScreens(8, this);
              break;
      }
  }

  @Override
  public void onAccount() {
      // Unlike item 8, no task-clearing flags are set here, so other activities already in the
      // task are left in place beneath the login screen.
      Intent loginintent = new Intent(ADBaseActivity.this, LoginActivity.class);
      startActivity(loginintent);
      finish();
  }

  /**
   * The check compares the exact runtime class, so a subclass of a target screen counts as a
   * different screen and starts a new instance. finish() acts on this activity; every call site
   * passes this as act, so the started-from and finished activity are the same.
   */
  private void sliderScreens(int pos, Activity act) {
      switch (pos) {
          case 1:
              if (act.getClass() != ManageSection.class) {
                  Intent manageintent = new Intent(act, ManageSection.class);
                  act.startActivity(manageintent);
                  finish();
              } else {
                  // The cast holds because the class check above just proved act is this exact
                  // type.
                  SlideMenu slideMenu = ((ManageSection) act).getSlideMenu();
                  slideMenu.hide();
              }
              break;
          case 2:
              if (act.getClass() != DashboardActivity.class) {
                  Intent dashboardintent = new Intent(act, DashboardActivity.class);
                  act.startActivity(dashboardintent);
                  finish();
              } else {
                  SlideMenu slideMenu = ((DashboardActivity) act).getSlideMenu();
                  slideMenu.hide();
              }
              break;
          case 3:
              if (act.getClass() != DeviceSetUpActivityListDesign.class) {
                  Intent devicesetupintent = new Intent(act, DeviceSetUpActivityListDesign.class);
                  act.startActivity(devicesetupintent);
                  finish();
              } else {
                  SlideMenu slideMenu = ((DeviceSetUpActivityListDesign) act).getSlideMenu();
                  slideMenu.hide();
              }
              break;
          case 4:
              if (act.getClass() != Set_Goals_Activity.class) {
                  Intent setgoalsintent = new Intent(act, Set_Goals_Activity.class);
                  act.startActivity(setgoalsintent);
                  finish();
              } else {
                  SlideMenu slideMenu = ((Set_Goals_Activity) act).getSlideMenu();
                  slideMenu.hide();
              }
              break;
          case 6:
              if (act.getClass() != SettingActivity.class) {
                  Intent setgoalsintent = new Intent(act, SettingActivity.class);
                  act.startActivity(setgoalsintent);
                  finish();
              } else {
                  SlideMenu slideMenu = ((SettingActivity) act).getSlideMenu();
                  slideMenu.hide();
              }
              break;
          case 7:
              if (act.getClass() != HelpActivity.class) {
                  Intent setgoalsintent = new Intent(act, HelpActivity.class);
                  act.startActivity(setgoalsintent);
                  finish();
              } else {
                  SlideMenu slideMenu = ((HelpActivity) act).getSlideMenu();
                  slideMenu.hide();
              }
              break;
          case 8:
              Intent loginintent = new Intent(act, LoginActivity.class);
              // Clearing the task together with the new-task flag empties the back stack before
              // login starts, so back cannot return to an earlier screen.
              loginintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                      | Intent.FLAG_ACTIVITY_CLEAR_TASK);
              act.startActivity(loginintent);
              finish();
              break;
      }

  }

  /**
   * Subclasses return the menu from their own layout; sliderScreens calls it to hide the menu when
   * the chosen item is the screen already shown.
   */
  public abstract SlideMenu getSlideMenu();
}
