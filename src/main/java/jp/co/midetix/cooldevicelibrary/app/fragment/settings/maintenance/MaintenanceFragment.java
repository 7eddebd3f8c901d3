/*
 * Runs the maintenance tab of the settings screen: a list with a firmware update row, an optional
 * display-order row and a send-all-stored-data row, each opening a confirmation or choice dialog.
 * Starting an action asks MainActivity to begin it over BLE and shows a non-cancelable
 * ProgressDialog. A BroadcastReceiver, registered between onResume and onPause, reacts to
 * BleService actions by closing that progress dialog and showing the next step. The progressDialog
 * field is the state the click handlers and the receiver share. The standalone settings from the
 * arguments are shared with the parent SettingsFragment, which is given each display-order change.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.maintenance;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.settings.SettingsFragment;
import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;

/**
 * メンテナンス
 */
public class MaintenanceFragment extends BaseFragment {
    public static final String TAG = "MaintenanceFragment";

    /**
     * Kept so that onActivityCreated and the receiver can find views after onCreateView returns.
     */
    private View rootView;
    private ListView maintenanceListView;
    private MaintenanceAdapter maintenanceAdapter;
    /**
     * Set when this fragment starts a BLE request and read by broadcastReceiver. Every receiver
     * branch acts only while this field is non-null, so broadcasts that arrive with no progress
     * dialog created are ignored.
     */
    private ProgressDialog progressDialog;
    /**
     * Null when the fragment has no arguments. createMaintenanceItemList then leaves out the
     * display-order row, so the click branch that dereferences this field cannot be reached.
     */
    private AndCustomService.StandaloneSettingsItem standaloneSettingsItem;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cdl_fragment_settings_reset, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The key is defined by SettingsFragment, which passes its current settings object in.
            standaloneSettingsItem = (AndCustomService.StandaloneSettingsItem)arguments.getSerializable(SettingsFragment.KEY_STANDALONE_SETTINGS);
        }

        maintenanceListView = (ListView) rootView.findViewById(R.id.cdl_settings_reset_list_view);
        maintenanceListView.setOnItemClickListener(onItemClickListener);

        ArrayList<MaintenanceItem> maintenanceItems = createMaintenanceItemList();
        // Must run before setAdapter. refreshMaintenanceListView creates maintenanceAdapter on its
        // first call, so the adapter is null until then.
        refreshMaintenanceListView(maintenanceItems);
        maintenanceListView.setAdapter(maintenanceAdapter);

        // 保存ボタンを非表示
        View view = getParentFragment().getView();
        // The save button is in the parent fragment's view, not in rootView, so the parent must
        // already have its view created.
        View saveButton = view.findViewById(R.id.cdl_title_bar_settings_save);
        saveButton.setVisibility(View.GONE);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause; BleService actions sent while the fragment is
        // paused do not reach this receiver.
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

        if (progressDialog != null) {
            // Dismissed here so that a progress dialog still open does not outlive the fragment.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Disabled before any dialog opens, so a second tap within the next 300 ms is ignored.
            maintenanceListView.setEnabled(false);

            // 二重クリック避け
            Handler handler = new Handler();
            // Item clicks arrive on the main thread, so this Handler posts there, and the list is
            // re-enabled on the UI thread.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    maintenanceListView.setEnabled(true);
                }
            }, 300);

            // id is the MaintenanceItem id from MaintenanceAdapter.getItemId, not the row
            // position. The branches therefore match the right row whether or not the
            // display-order row is present.
            if (id == MaintenanceItem.ID_FIRMWARE_UPDATE) { // ファームウェアアップデート
                // MainActivity decides whether an update is needed; false leads to the dialog that
                // says no update is available.
                boolean isNeedFirmwareUpdate = ((MainActivity) getActivity()).isNeedFirmwareUpdate();
                if (isNeedFirmwareUpdate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_settings_maintenance_firmware_update)
                            .setMessage(R.string.cdl_firmware_update_dialog_message_connect)
                            .setCancelable(false)
                            .setPositiveButton(R.string.cdl_update, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    ((MainActivity)getActivity()).requestModeChangeFirmwareUpdate();

                                    // This progress dialog is what the receiver waits for: the
                                    // ACTION_FINISH_MODE_CHANGE branch acts only while the field
                                    // is non-null.
                                    progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setCancelable(false);
                                    progressDialog.setTitle(R.string.cdl_firmware_update_dialog_title_mode_change);
                                    String message = getResources().getString(R.string.cdl_firmware_update_dialog_message_mode_change);
                                    progressDialog.setMessage(message);
                                    progressDialog.show();
                                }
                            })
                            .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // NOP
                                }
                            })
                            .create().show();
                } else {        // ファームウェアアップデートなし（最新）
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_settings_maintenance_firmware_update)
                            .setMessage(R.string.cdl_setting_maintenance_firmware_update_is_no)
                            .setCancelable(false)
                            .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    //NOP
                                }
                            })
                            .create().show();
                }

            } else if (id == MaintenanceItem.ID_DISPLAY_ORDER) { // 表示順
                // Converts the stored byte into the row to check; an unknown byte checks index 2,
                // the accumulated entry.
                int currentOrder = MaintenanceItem.DisplayOrder.getOrderIndexFromValue(standaloneSettingsItem.getDisplayOrder());

                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog))
                        .setTitle(R.string.cdl_settings_maintenance_display_order)
                        .setCancelable(false)
                        .setSingleChoiceItems(R.array.cdl_display_orders, currentOrder, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A tap applies at once: index 1, for example, becomes ORDER_USE,
                                // which is written into the shared settings object and handed to
                                // the parent SettingsFragment.
                                byte order = MaintenanceItem.DisplayOrder.getOrderFromIndex(which);
                                standaloneSettingsItem.setDisplayOrder(order);

                                SettingsFragment settingsFragment = (SettingsFragment) getParentFragment();
                                settingsFragment.setCurrentStandaloneSettingsItem(standaloneSettingsItem);

                                // Rebuilds the rows from the updated settings so that the
                                // display-order row shows the new label.
                                ArrayList<MaintenanceItem> maintenanceItems = createMaintenanceItemList();
                                refreshMaintenanceListView(maintenanceItems);

                                // Tapping a single-choice item does not close the dialog by
                                // itself, so it is dismissed here.
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cdl_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //NOP
                            }
                        })
                        .create().show();

            } else if (id == MaintenanceItem.ID_SEND_ALL_STORED_DATA) { // 全データ送信

                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog))
                        .setTitle(R.string.cdl_settings_maintenance_send_all_stored_data)
                        .setMessage(R.string.cdl_setting_maintenance_send_all_data_question)
                        .setCancelable(false)
                        .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                ((MainActivity) getActivity()).requestSendAllData();

                                // The ACTION_FINISH_RECEIVED_BLOOD_PRESSURE branch closes this
                                // dialog and clears the field.
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setCancelable(false);
                                progressDialog.setTitle(R.string.cdl_settings_maintenance_send_all_stored_data);
                                String message = getResources().getString(R.string.cdl_setting_maintenance_receiving);
                                progressDialog.setMessage(message);
                                progressDialog.show();
                            }
                        })
                        .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // NOP
                            }
                        })
                        .create().show();
            }
        }
    };


    /**
     * Drives the firmware update as a chain of steps: the mode change finishes, the start prompt
     * appears, then the update either finishes or fails. Each branch closes the current progress
     * dialog before it shows the next dialog.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(BleService.ACTION_FINISH_MODE_CHANGE)) {     // モード変更完了

                // Acts only while a progress dialog exists, which is after this fragment has
                // started a request.
                if (progressDialog != null) {
                    progressDialog.dismiss();

                    LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.cdl_layout_firmware_update_image, (ViewGroup)rootView.findViewById(R.id.cdl_firmware_update_root));

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_firmware_update_dialog_title_start)
                            .setView(view)
                            .setCancelable(false)
                            .setPositiveButton(R.string.cdl_start, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    ((MainActivity)getActivity()).requestStartFirmwareUpdate();

                                    // Replaces the progress dialog so that the finished, failure
                                    // and host-error branches have one to close.
                                    progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setCancelable(false);
                                    String title = getResources().getString(R.string.cdl_firmware_update_dialog_title_start);
                                    progressDialog.setTitle(title);
                                    String message = getResources().getString(R.string.cdl_firmware_update_dialog_message_update);
                                    progressDialog.setMessage(message);
                                    progressDialog.show();
                                }
                            })
                            .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                                // Declining the update after the mode change asks MainActivity to
                                // disconnect the device.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MainActivity)getActivity()).requestDisconnectDevice();
                                }
                            })
                            .create().show();
                }

            } else if (action.equals(BleService.ACTION_FINISH_FIRMWARE_UPDATE)) {   // アップデート完了

                // Reached after the Start progress dialog; the Finish button hands control to
                // MainActivity.activityFinish.
                if (progressDialog != null) {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_firmware_update_dialog_title_finish)
                            .setMessage(R.string.cdl_firmware_update_dialog_message_finished)
                            .setCancelable(false)
                            .setPositiveButton(R.string.cdl_finish, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MainActivity)getActivity()).activityFinish();
                                }
                            })
                            .create().show();
                }

            } else if (action.equals(BleService.ACTION_FIRMWARE_UPDATE_IS_FAILURE)) {   // アップデート失敗

                if (progressDialog != null) {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_firmware_update_dialog_title_failure)
                            .setMessage(R.string.cdl_firmware_update_dialog_message_failure)
                            .setCancelable(false)
                            .setPositiveButton(R.string.cdl_retry, new DialogInterface.OnClickListener() {
                                // Retry calls requestRestartFirmwareUpdate; Cancel disconnects the
                                // device instead.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MainActivity)getActivity()).requestRestartFirmwareUpdate();
                                }
                            })
                            .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MainActivity)getActivity()).requestDisconnectDevice();
                                }
                            })
                            .create().show();
                }
            } else if (action.equals(BleService.ACTION_HOST_FIRMWARE_UPDATE_ERROR)) {

                if (progressDialog != null) {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_firmware_update_dialog_title_connection_disconnected)
                            .setMessage(R.string.cdl_firmware_update_dialog_message_connection_disconnected_maintenance)
                            .setCancelable(false)
                            .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                                // The only button, OK, disconnects the device through
                                // MainActivity.
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ((MainActivity)getActivity()).requestDisconnectDevice();
                                }
                            })
                            .create().show();
                }
            } else if (action.equals(BleService.ACTION_FINISH_RECEIVED_BLOOD_PRESSURE)) { //　血圧データ受信完了
                // Ends the send-all flow: the dialog is closed and the field cleared, so later
                // broadcasts find it null and are ignored.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    };


    private ArrayList<MaintenanceItem> createMaintenanceItemList() {
        // Recomputes the rows from the current standaloneSettingsItem, so a display-order change
        // shows after a refresh.
        return MaintenanceItem.createMaintenanceItemList(standaloneSettingsItem);
    }

    private void refreshMaintenanceListView(ArrayList<MaintenanceItem> maintenanceItems) {
        // A null list leaves the adapter as it is.
        if (maintenanceItems != null) {
            if (maintenanceAdapter == null) {
                // The first call creates the adapter with these items. The refresh right after it
                // fills the adapter again with the same items.
                maintenanceAdapter = new MaintenanceAdapter(getActivity(), maintenanceItems);
            }
            maintenanceAdapter.refreshMaintenanceListArrayList(maintenanceItems);
            maintenanceAdapter.notifyDataSetChanged();
        }
    }


}
