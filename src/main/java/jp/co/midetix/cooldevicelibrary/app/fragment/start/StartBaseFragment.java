/*
 * Runs the start screen of the measurement flow. It fills the header with the title and the remote
 * user's nickname, and switches the start button between an enabled state and a "connecting"
 * state. Taps on the views go straight to MainActivity request methods. While the fragment is
 * resumed, a broadcast receiver reacts to BleService actions: it toggles the start button, warns
 * about battery level, runs the chain of firmware update dialogs, prompts for adding a user and
 * shows a progress dialog while blood pressure data arrives. The progressDialog field is shared by
 * these steps: one action creates it, and a later action checks it before dismissing it.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.start;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;
import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.state.StateMachine;

/**
 * Start screen fragment, identified by TAG through getFragmentTag.
 */
public class StartBaseFragment extends BaseFragment {


  /**
   * TAG
   */
  public static final String TAG = StartBaseFragment.class.getSimpleName();

  /**
   * Root view
   */
  protected View rootView;

  /**
   * Starts a measurement, then disables the start view. The start layout is hidden separately
   * because enabledStartView(false) only clears listeners and never changes visibility, so without
   * the hide the button would stay on screen until the next enable.
   */
  private View.OnClickListener onStartClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ((MainActivity)getActivity()).requestStartMeasurement();
      enabledStartView(false);
      rootView.findViewById(R.id.cdl_start_measurement_start_layout).setVisibility(View.INVISIBLE);
    }
  };

  /**
   * Attached only by enabledStartView(true), so settings cannot be opened while the screen shows
   * "connecting".
   */
  private View.OnClickListener onSettingsClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ((MainActivity)getActivity()).requestStartSettings();
    }
  };

  /**
   * Like the settings listener, attached only while the start view is enabled.
   */
  private View.OnClickListener onHelpClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ((MainActivity)getActivity()).requestStartHelp();
    }
  };

  /**
   * Attached once in onActivityCreated and never cleared, so cancel works in both the enabled and
   * the connecting state.
   */
  private View.OnClickListener onCancelClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      ((MainActivity)getActivity()).requestStopMeasurement();
    }
  };

  /**
   * Fragmentのタグを返す。
   *
   * @return TAG
   */
  @Override
  public String getFragmentTag() {
    return TAG;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager attaches the returned view itself. Every
    // later lookup goes through rootView, so it must be set before any other method runs.
    rootView = inflater.inflate(R.layout.cdl_fragment_start, container, false);
    return rootView;
  }

  /**
   * Shared by the receiver branches and onDestroy; a non-null value marks that a firmware update
   * or data-receiving step is in progress.
   */
  private ProgressDialog progressDialog;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    ((TextView)rootView.findViewById(R.id.cdl_header_text_view)).setText(getResources().getString(R.string.cdl_header_title_cpg));
    ((TextView)rootView.findViewById(R.id.cdl_measurement_user_nickname)).setText(((MainActivity) getActivity()).getRemoteUserNickname());

    // The arguments decide the initial state. Bundle.getBoolean returns false for a missing key,
    // so arguments without TYPE_VALUE start in the connecting state.
    Bundle arg = getArguments();
    if(arg != null) {
      boolean isInit = arg.getBoolean("jp.co.midetix.cooldevicelibrary.app.fragment.TYPE_VALUE");
      enabledStartView(isInit);
      // The battery icon is set from the activity's cached level only when arguments exist;
      // otherwise it keeps the layout's default image until a battery broadcast arrives.
      setBatteryLevel(((MainActivity) getActivity()).getRemoteBatteryLevel());
    } else {
      enabledStartView(false);
    }

    // The cancel view is looked up through the activity rather than through rootView.
    getActivity().findViewById(R.id.cdl_start_measurement_cancel).setOnClickListener(
        onCancelClickListener);

  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and unregistered in onPause, so broadcasts are handled only while the screen
    // is in the foreground; the two calls must stay paired because unregistering a receiver that
    // was never registered throws IllegalArgumentException.
    getActivity().registerReceiver(broadcastReceiver, BleService.getCdlBleServiceIntentFilter());
  }

  @Override
  public void onPause() {
    super.onPause();
    getActivity().unregisterReceiver(broadcastReceiver);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Dismisses a dialog that is still showing so it does not outlive the fragment's window.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  /**
   * The rootView null check makes calls made before onCreateView do nothing. Enabling also sets
   * the container visible and the initial message; disabling leaves visibility and message as they
   * are and only swaps the image, shows the connecting text and removes the three listeners.
   */
  private void enabledStartView(boolean isEnabled) {
    if(rootView != null) {
      ImageView startView = (ImageView) rootView.findViewById(R.id.cdl_start_measurement_start_view);

      RelativeLayout startcontainer = (RelativeLayout) rootView.findViewById(R.id.cdl_start_measurement_start_layout);
      ImageView rightImage = (ImageView) rootView.findViewById(R.id.cdl_header_image_view_settings);
      ImageView leftImage = (ImageView) rootView.findViewById(R.id.cdl_header_image_view_help);
      TextView startText = (TextView) rootView.findViewById(R.id.cdl_start_measurement_button);

      if (isEnabled) {
        startView.setImageResource(R.drawable.cdl_start_button);
        startText.setText(R.string.cdl_start);
        startcontainer.setVisibility(View.VISIBLE);
        startcontainer.setOnClickListener(onStartClickListener);
        rightImage.setOnClickListener(onSettingsClickListener);
        leftImage.setOnClickListener(onHelpClickListener);

        ((TextView)rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_message_start_init);
      } else {
        startView.setImageResource(R.drawable.cdl_start_button_disabled);
        startText.setText(getString(R.string.cdl_connecting));
        startcontainer.setOnClickListener(null);
        rightImage.setOnClickListener(null);
        leftImage.setOnClickListener(null);
      }
    }
  }

  /**
   * Maps level to four icons: 100 or more gives battery_4, 66 to 99 gives battery_3, 33 to 65
   * gives battery_2, and 0 to 32 gives battery_1. For example, 70 fails the first test and passes
   * the second, giving battery_3. A negative level leaves the icon unchanged. There is no rootView
   * check, so this method must run after onCreateView.
   */
  private void setBatteryLevel(int level) {
    ImageView battery = (ImageView)rootView.findViewById(R.id.cdl_header_image_view_battery);
    if (level >= 100) {
      battery.setImageResource(R.drawable.cdl_battery_4);
    } else if (level < 100 && level >= 66) {
      battery.setImageResource(R.drawable.cdl_battery_3);
    } else if (level < 66 && level >= 33) {
      battery.setImageResource(R.drawable.cdl_battery_2);
    } else if (level < 33 && level >= 0) {
      battery.setImageResource(R.drawable.cdl_battery_1);
    }
  }

  /**
   * Back stops the measurement through the activity.
   */
  @Override
  public void onBackKeyDown() {
    ((MainActivity) getActivity()).requestStopMeasurement();
  }

  private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Actions are matched against BleService's constants, the ones it broadcasts and includes in
      // its intent filter.
      if (action.equals(BleService.ACTION_USER_EVENT_WAITING)) {
        enabledStartView(true);
      } else if (action.equals(BleService.ACTION_HARDWARE_SWITCH_ON)) {
        enabledStartView(false);
      } else if (action.equals(BleService.ACTION_RECEIVED_VALUES)) {
        String type = intent.getStringExtra(BleService.EXTRA_TYPE);
        final Bundle values = intent.getBundleExtra(BleService.EXTRA_VALUES);
        // A broadcast without a values bundle is ignored.
        if (values == null) return;

        // From 33 to 65 a short toast appears, below 33 a blocking alert appears, and 66 or more
        // shows nothing. The icon is updated in every case; for example, 40 gives the toast and
        // battery_2, and 20 gives the alert and battery_1.
        if (type.equals(StateMachine.TYPE_BATTERY_INFORMATION)) {
          int batteryLevel = values.getInt(StateMachine.KEY_BATTERY_INFORMATION);
          if (batteryLevel >= 33 && batteryLevel < 66) {
            Toast.makeText(getActivity(), "Battery Level is Low", Toast.LENGTH_SHORT).show();
          } else if(batteryLevel < 33) {
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cdl_error_title)
                .setMessage(R.string.cdl_error_lb)
                .setCancelable(false)
                .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                }).create().show();
          }
          setBatteryLevel(batteryLevel);
        }
      } else if (action.equals(BleService.ACTION_FIRMWARE_UPDATE_IS_NEED)) {
        // Update asks for a mode change and shows a non-cancelable progress dialog that stays
        // until ACTION_FINISH_MODE_CHANGE; Skip hands the choice to the activity.
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.cdl_firmware_update_dialog_title_start)
            .setMessage(R.string.cdl_firmware_update_dialog_message_connect)
            .setCancelable(false)
            .setPositiveButton(R.string.cdl_update, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ((MainActivity)getActivity()).requestModeChangeFirmwareUpdate();
                // Setting this field is what lets the later firmware actions act, since each of
                // them checks it first.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setTitle(getResources().getString(R.string.cdl_firmware_update_dialog_title_mode_change));
                progressDialog.setMessage(getResources().getString(R.string.cdl_firmware_update_dialog_message_mode_change));
                progressDialog.setCancelable(false);
                progressDialog.show();
              }
            }).setNegativeButton(R.string.cdl_skip, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            ((MainActivity)getActivity()).requestSkipFirmwareUpdate();
          }
        }).create().show();
      } else if (action.equals(BleService.ACTION_FINISH_MODE_CHANGE)) {
        // Acts only if a progress dialog exists, which happens when Update was chosen. It then
        // replaces the progress dialog with a prompt built from an image layout: Start begins the
        // update with a new progress dialog, and Cancel disconnects.
        if (progressDialog != null) {
          progressDialog.dismiss();
          LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View view = inflater.inflate(R.layout.cdl_layout_firmware_update_image, (ViewGroup) rootView.findViewById(R.id.cdl_firmware_update_root));

          new AlertDialog.Builder(getActivity())
              .setTitle(R.string.cdl_firmware_update_dialog_title_start)
              .setView(view)
              .setCancelable(false)
              .setPositiveButton(R.string.cdl_start, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  ((MainActivity)getActivity()).requestStartFirmwareUpdate();
                  progressDialog = new ProgressDialog(getActivity());
                  progressDialog
                      .setTitle(getResources().getString(R.string.cdl_firmware_update_dialog_title_start));
                  progressDialog.setMessage(getResources().getString(
                      R.string.cdl_firmware_update_dialog_message_update));
                  progressDialog.setCancelable(false);
                  progressDialog.show();
                }
              }).setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              ((MainActivity)getActivity()).requestDisconnectDevice();
            }
          }).create().show();
        }
      } else if (action.equals(BleService.ACTION_FINISH_FIRMWARE_UPDATE)) {
        // The update finished; Finish closes the activity through MainActivity.
        if (progressDialog != null) {
          progressDialog.dismiss();
          new AlertDialog.Builder(getActivity())
              .setTitle(R.string.cdl_firmware_update_dialog_title_finish)
              .setMessage(R.string.cdl_firmware_update_dialog_message_finished)
              .setCancelable(false)
              .setPositiveButton(R.string.cdl_finish, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // 完了ボタン
                  ((MainActivity)getActivity()).activityFinish();
                }
              }).create().show();
        }
      } else if (action.equals(BleService.ACTION_FIRMWARE_UPDATE_IS_FAILURE)) {
        // The update failed; Retry asks the activity to restart it, and Cancel disconnects.
        if (progressDialog != null) {
          progressDialog.dismiss();
          new AlertDialog.Builder(getActivity())
              .setTitle(R.string.cdl_firmware_update_dialog_title_failure)
              .setMessage(R.string.cdl_firmware_update_dialog_message_failure)
              .setCancelable(false)
              .setPositiveButton(R.string.cdl_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  ((MainActivity)getActivity()).requestRestartFirmwareUpdate();
                }
              }).setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Cancelボタン
              ((MainActivity)getActivity()).requestDisconnectDevice();
            }
          }).create().show();
        }
      } else if (action.equals(BleService.ACTION_HOST_FIRMWARE_UPDATE_ERROR)) {
        // The host-side update error is shown only while a progress dialog exists; OK disconnects.
        if (progressDialog != null) {
          progressDialog.dismiss();
          new AlertDialog.Builder(getActivity())
              .setTitle(R.string.cdl_firmware_update_dialog_title_connection_disconnected)
              .setMessage(
                  R.string.cdl_firmware_update_dialog_message_connection_disconnected_measurement)
              .setCancelable(false)
              .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  ((MainActivity)getActivity()).requestDisconnectDevice();
                }
              }).create().show();
        }
      } else if (action.equals(BleService.ACTION_RECEIVED_ADD_USER_REQUEST)) {
        // The device asks to add a user: OK requests it, and Cancel disconnects.
        new AlertDialog.Builder(getActivity())
            .setTitle(R.string.cdl_start_user_add_title)
            .setMessage(R.string.cdl_start_user_add_message)
            .setCancelable(false)
            .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ((MainActivity)getActivity()).requestAddUser();
              }
            })
            .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ((MainActivity)getActivity()).requestDisconnectDevice();
              }
            })
            .create()
            .show();

      } else if (action.equals(BleService.ACTION_START_RECEIVED_BLOOD_PRESSURE)) {
        // A new dialog is created only when none is held, so repeated start broadcasts do not
        // stack dialogs; it uses the CdlTheme_Dialog style through a themed context.
        if (progressDialog == null) {
          progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
          progressDialog.setCancelable(false);
          progressDialog.setTitle(R.string.cdl_measurement_received_data_title);
          progressDialog.setMessage(getResources().getString(R.string.cdl_measurement_received_data_message));
          progressDialog.show();
        }
      } else if (action.equals(BleService.ACTION_FINISH_RECEIVED_BLOOD_PRESSURE)) {
        // The field is cleared after dismissing, so the next start-of-data broadcast can create a
        // fresh dialog.
        if (progressDialog != null) {
          progressDialog.dismiss();
          progressDialog = null;
        }
      }
    }
  };
}
