/*
 * Shows the standard settings screen as three lists (editable settings, a reset entry and a
 * maintenance entry) and changes settings in place when a row is tapped. onActivityCreated reads
 * the nickname and three settings objects from the fragment arguments, builds the rows through
 * StandardItem, and makes the parent's save button visible. One shared click listener routes each
 * tap by row id: an edit changes the held settings object, hands it to the parent SettingsFragment
 * through a setCurrent call, then rebuilds the settings rows and refreshes the adapter. The reset
 * and maintenance rows pass control back to the parent with handleChildFragment. The parent must
 * be a SettingsFragment and the activity a MainActivity, because both are cast directly.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.standard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;

import java.util.ArrayList;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.settings.SettingsFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.settings.dialog.EditTextDialogFragment;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;

/**
 * 設定（標準設定画面）のフラグメント
 */
public class StandardFragment extends BaseFragment {
    /**
     * Log tag, also returned by getFragmentTag.
     */
    public static final String TAG = StandardFragment.class.getSimpleName();

    /**
     * Kept from onCreateView so that onActivityCreated can look up the three list views, which
     * means those lookups depend on onCreateView having run first.
     */
    private View rootView;

    /**
     * All three lists share one click listener, and each tap disables all of them together for a
     * short time.
     */
    private ListView settingsListView;
    private ListView resetListView;
    private ListView maintenanceListView;
    /**
     * Adapter of the settings list only. refreshSettingsListView pushes rebuilt rows through this
     * field.
     */
    private StandardAdapter standardAdapter;

    /**
     * Current nickname. When it is null, no nickname row is built.
     */
    private String userNickname;
    /**
     * Settings objects taken from the arguments. The dialogs change them in place and then pass
     * them to the parent. A null object means its rows are left out of the settings list.
     */
    private AndCustomService.DeviceSettingsItem deviceSettingsItem;
    private AndCustomService.StandaloneSettingsItem standaloneSettingsItem;
    private AndCustomService.BloodPressureUnitSettingsItem bloodPressureUnitSettingsItem;

    /**
     * Dispatches on the id argument, compared with StandardItem's ID constants rather than with
     * the position, so the same listener can serve the settings, reset and maintenance lists.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // All three lists are disabled together, not just the tapped one. This stops a fast
            // second tap on any list from opening a second dialog or toggling CPG twice before the
            // 300 ms re-enable below.
            settingsListView.setEnabled(false);
            resetListView.setEnabled(false);       // clickが複数回された時などに対応
            maintenanceListView.setEnabled(false);       // clickが複数回された時などに対応
            // The Handler is bound to the thread that delivers the click (the UI thread), so the
            // re-enable runnable also runs there.
            Handler handler = new Handler(); // 0.3秒後にリストを有効に戻す
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingsListView.setEnabled(true);
                    resetListView.setEnabled(true);
                    maintenanceListView.setEnabled(true);
                }
            }, 300);

            long requestId = id;
            // The dialog opens with the current nickname as its text. On confirm the new value is
            // stored, sent to the parent, and the rows are rebuilt so the nickname row shows it.
            if (requestId == StandardItem.ID_NICKNAME) {
                EditTextDialogFragment.showEditTextDialog(getChildFragmentManager(), position, getResources().getString(R.string.cdl_settings_nickname),
                        userNickname, new EditTextDialogFragment.OnEditTextDialogListener() {
                            @Override
                            public void onEditText(int position, String nickname) {
                                userNickname = nickname;
                                ((SettingsFragment)getParentFragment()).setCurrentUserNickname(userNickname);
                                ArrayList<StandardItem> settingsItemList = createSettingsArrayList();
                                refreshSettingsListView(settingsItemList);
                            }
                        });
            } else if (requestId == StandardItem.ID_UNIT) {
                // Maps the stored unit byte to the checked dialog row: mmHg gives 0 and any other
                // byte gives 1. The cdl_units array must list its entries in that same order,
                // because the chosen row is mapped back the same way.
                int selectedUnit = StandardItem.Unit.getUnitIndexFromValue(bloodPressureUnitSettingsItem.getUnit());       // 血圧単位
                // The dialog is not cancelable, so only a row choice or Cancel closes it. Cancel
                // does nothing, which leaves the settings untouched.
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.CdlTheme_Dialog))
                        .setTitle(R.string.cdl_settings_unit)
                        .setCancelable(false)

                        // アイテムを選択
                        .setSingleChoiceItems(R.array.cdl_units, selectedUnit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Picking a row saves at once; there is no OK step. For example,
                                // picking row 1 stores UNIT_KPA and the parent receives the
                                // updated object.
                                bloodPressureUnitSettingsItem.setUnit(StandardItem.Unit.getUnitValueFromIndex(which));
                                ((SettingsFragment)getParentFragment()).setCurrentBloodPressureUnitSettings(bloodPressureUnitSettingsItem);

                                // 設定リストの再表示
                                ArrayList<StandardItem> settingsItemList = createSettingsArrayList();
                                refreshSettingsListView(settingsItemList);

                                // Single-choice rows do not close an AlertDialog by themselves, so
                                // the dialog is dismissed here after saving.
                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cdl_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            } else if (requestId == StandardItem.ID_START_TIME) {
                // Stored bytes 0x01 to 0x05 become rows 0 to 4. Any other byte falls back to row
                // 0, so an unknown value shows the first option as checked.
                int selectedStandaloneTime = StandardItem.StartTime.getStartTimeIndexFromValue(standaloneSettingsItem.getStandaloneTime());       // 自動録画時間
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),R.style.CdlTheme_Dialog))
                        .setTitle(R.string.cdl_settings_start_time)
                        .setCancelable(false)

                        // アイテムを選択
                        .setSingleChoiceItems(R.array.cdl_start_time, selectedStandaloneTime, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The chosen row is turned back into a byte, for example row 2
                                // becomes TIME_THREE (0x03). The cdl_start_time array must list
                                // its five entries in that order.
                                standaloneSettingsItem.setStandaloneTime(StandardItem.StartTime.getStartTimeValueFromIndex(which));
                                ((SettingsFragment)getParentFragment()).setCurrentStandaloneSettingsItem(standaloneSettingsItem);

                                // 設定リストの再表示
                                ArrayList<StandardItem> settingsItemList = createSettingsArrayList();
                                refreshSettingsListView(settingsItemList);

                                dialogInterface.dismiss();
                            }
                        })
                        .setNegativeButton(getString(R.string.cdl_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            } else if (requestId == StandardItem.ID_CPG) {
                Log.d(TAG, "ID_CPG");

                // CPG toggles without a dialog. The switch inside the tapped row view is flipped
                // for immediate feedback, and the setting receives the same new value. The rebuild
                // below then redraws the rows from the setting.
                Switch mSwitch = (Switch) view.findViewById(R.id.cdl_settings_list_item_switch);
                boolean isChecked = mSwitch.isChecked();
                mSwitch.setChecked(!isChecked);
                deviceSettingsItem.setCpgEnabled(!isChecked);
                ((SettingsFragment)getParentFragment()).setCurrentDeviceSettingsItem(deviceSettingsItem);

                // 設定リストの再表示
                ArrayList<StandardItem> settingsItemList = createSettingsArrayList();
                refreshSettingsListView(settingsItemList);
            } else if (requestId == StandardItem.ID_MY_POSITION) {
                // Dialog row 0 means off and row 1 means on, which matches how the which value is
                // read below.
                int selectedMyPosition = deviceSettingsItem.isMyPositionEnabled() ? 1 : 0;

                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog))
                        .setTitle(R.string.cdl_settings_my_position)
                        .setCancelable(false)

                        // アイテムを選択
                        .setSingleChoiceItems(R.array.cdl_my_position, selectedMyPosition, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Choosing on does not save yet. It opens an explanation dialog;
                                // Next then starts acceleration sending and waits for the user to
                                // press Set. Choosing off saves immediately.
                                if (which == 1) {
                                    // マイポジションを設定する
                                    dialogInterface.dismiss();

                                    // The single-choice dialog is dismissed first, so only the
                                    // explanation dialog stays on screen. Cancelling this dialog
                                    // leaves the setting as it was.
                                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog))
                                            .setTitle(R.string.cdl_settings_my_position)
                                            .setMessage(R.string.cdl_my_position_prior_explanation)
                                            .setCancelable(false)

                                            // 「次へ」
                                            .setPositiveButton(R.string.cdl_next, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    ((MainActivity)getActivity()).requestStartSendAcceleration();

                                                    // This dialog stays open while the activity receives
                                                    // acceleration. Both of its buttons stop the
                                                    // sending, so every way out of it ends the request
                                                    // started just above.
                                                    new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog))
                                                            .setTitle(R.string.cdl_settings_my_position)
                                                            .setMessage(R.string.cdl_my_position_received_acceleration_message)
                                                            .setCancelable(false)

                                                            // 「設定」
                                                            .setPositiveButton(R.string.cdl_set, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    ((MainActivity)getActivity()).requestStopSendAcceleration();

                                                                    // 一時的に保存してある角度情報を取得
                                                                    AndCustomService.AccelerationValueItem accelerationValueItem = ((MainActivity)getActivity()).getTempAccelerationValueItem();
                                                                    // Only a captured angle from 1 to 360 is saved. A
                                                                    // null item, 0, a negative value or anything above
                                                                    // 360 leaves my position unchanged, and the dialog
                                                                    // just closes. For example, an angle of 90 enables
                                                                    // my position with angle 90 and refreshes the row.
                                                                    if (accelerationValueItem != null) {
                                                                        int angle = accelerationValueItem.getAngle();
                                                                        if (angle > 0 && angle <= 360) {
                                                                            // マイポジションの保存
                                                                            deviceSettingsItem.setMyPositionEnabled(true);
                                                                            deviceSettingsItem.setMyPositionAngle(angle);

                                                                            ((SettingsFragment)getParentFragment()).setCurrentDeviceSettingsItem(deviceSettingsItem);

                                                                            // 設定リストの再表示
                                                                            ArrayList<StandardItem> settingsItemList = createSettingsArrayList();
                                                                            refreshSettingsListView(settingsItemList);
                                                                        }
                                                                    }
                                                                }
                                                            })
                                                            .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    ((MainActivity)getActivity()).requestStopSendAcceleration();
                                                                }
                                                            })
                                                            .create()
                                                            .show();
                                                }
                                            })

                                            .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                }
                                            })
                                            .create()
                                            .show();
                                } else {
                                    // マイポジションを無効にする
                                    deviceSettingsItem.setMyPositionEnabled(false);
                                    ((SettingsFragment)getParentFragment()).setCurrentDeviceSettingsItem(deviceSettingsItem);

                                    // 設定リストの再表示
                                    ArrayList<StandardItem> settingsItemList = createSettingsArrayList();
                                    // Turning off changes only the enabled flag and keeps the
                                    // stored angle, so the rebuilt row still carries the old angle
                                    // in its MyPosition.
                                    refreshSettingsListView(settingsItemList);

                                    dialogInterface.dismiss();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cdl_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create()
                        .show();
            } else if (requestId == StandardItem.ID_RESET) {
                // 親フラグメントのハンドル
                ((SettingsFragment) getParentFragment()).handleChildFragment(1);


            } else if (requestId == StandardItem.ID_MAINTENANCE) {
                // 親フラグメントのハンドル
                ((SettingsFragment) getParentFragment()).handleChildFragment(2);
            }
        }
    };

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot set to false, because the fragment framework attaches the
        // returned view to the container itself.
        rootView = inflater.inflate(R.layout.cdl_fragment_settings_standard, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is set. The parent fragment's view must also exist
        // already, because the save button lookup at the end depends on it.
        super.onActivityCreated(savedInstanceState);

        // 設定情報の取得
        Bundle bundle = getArguments();
        // Without arguments every setting stays null and createSettingsArrayList returns an empty
        // list. The settings list is then blank, while the reset and maintenance rows still
        // appear.
        if (bundle != null) {
            deviceSettingsItem             = (AndCustomService.DeviceSettingsItem) bundle.getSerializable(SettingsFragment.KEY_DEVICE_SETTINGS);
            standaloneSettingsItem         = (AndCustomService.StandaloneSettingsItem) bundle.getSerializable(SettingsFragment.KEY_STANDALONE_SETTINGS);
            bloodPressureUnitSettingsItem  = (AndCustomService.BloodPressureUnitSettingsItem) bundle.getSerializable(SettingsFragment.KEY_BLOOD_PRESSURE_UNIT_SETTINGS);
            userNickname                   = bundle.getString(SettingsFragment.KEY_USER_NICKNAME);
        }

        // リスト成形
        settingsListView = (ListView) rootView.findViewById(R.id.cdl_settings_list_view);
        settingsListView.setOnItemClickListener(onItemClickListener);
        // The field adapter created here is the one that refreshSettingsListView later feeds with
        // rebuilt rows.
        ArrayList<StandardItem> settingsItemList = createSettingsArrayList();
        standardAdapter = new StandardAdapter(getActivity(), settingsItemList);
        settingsListView.setAdapter(standardAdapter);

        resetListView = (ListView) rootView.findViewById(R.id.cdl_settings_list_view_reset);
        resetListView.setOnItemClickListener(onItemClickListener);
        ArrayList<StandardItem> resetItemList = StandardItem.createSettingsItemListReset();
        // A local adapter for the reset list, separate from the field. The field keeps pointing at
        // the settings list's adapter.
        StandardAdapter standardAdapter = new StandardAdapter(getActivity(), resetItemList);
        resetListView.setAdapter(standardAdapter);

        maintenanceListView = (ListView) rootView.findViewById(R.id.cdl_settings_list_view_maintenance);
        maintenanceListView.setOnItemClickListener(onItemClickListener);
        ArrayList<StandardItem> maintenanceItemList = StandardItem.createSettingsItemListMaintenance();
        StandardAdapter maintenanceAdapter = new StandardAdapter(getActivity(), maintenanceItemList);
        maintenanceListView.setAdapter(maintenanceAdapter);

        // save button
        View menuView = getParentFragment().getView();
        View cdl_title_bar_settings_save = menuView.findViewById(R.id.cdl_title_bar_settings_save);
        cdl_title_bar_settings_save.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rows are rebuilt from the current field values on every call, so after any edit the list
     * reflects the latest settings.
     */
    private ArrayList<StandardItem> createSettingsArrayList() {
        // 現在の設定情報から設定リストを作成する
        return StandardItem.createSettingsItemList(userNickname, deviceSettingsItem, standaloneSettingsItem, bloodPressureUnitSettingsItem);
    }

    /**
     * 設定リストの再表示をする
     * @param settingsItemList: 設定リスト
     */
    private void refreshSettingsListView(ArrayList<StandardItem> settingsItemList) {

        // A null list is ignored. Otherwise the adapter receives the new rows, and
        // notifyDataSetChanged makes the list view redraw them.
        if (settingsItemList != null) {
            if (standardAdapter == null) {
                standardAdapter = new StandardAdapter(getActivity(), settingsItemList);
            }
            standardAdapter.refreshStandardItemListArrayList(settingsItemList);
            standardAdapter.notifyDataSetChanged();
        }
    }
}
