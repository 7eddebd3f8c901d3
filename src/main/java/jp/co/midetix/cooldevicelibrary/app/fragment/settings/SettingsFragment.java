/*
 * Hosts the settings screen. It keeps working copies of the user nickname and three
 * device-settings items, shows one of three child screens in a container, and drives the save
 * flow. Save, which acts only on the standard screen, asks for confirmation, hands all four values
 * to MainActivity, requests a save and shows a progress dialog. When the BLE service broadcasts
 * ACTION_FINISH_SETTINGS, the progress dialog closes and a completion dialog appears, whose OK
 * broadcasts the nickname and ends settings. The working values come from the arguments or the
 * saved state, and public setters replace them.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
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

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.settings.maintenance.MaintenanceFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.settings.reset.ResetFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.settings.standard.StandardFragment;
import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService.BloodPressureUnitSettingsItem;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService.DeviceSettingsItem;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService.StandaloneSettingsItem;

public class SettingsFragment extends BaseFragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Child-screen ids; currentChildFragmentId holds one of them and decides both what back does
     * and whether Save acts.
     */
    public static final int ID_STANDARD = 0;
    public static final int ID_RESET = 1;
    public static final int ID_MAINTENANCE = 2;

    /**
     * Bundle keys shared by this fragment's arguments, its saved state and the arguments it gives
     * the standard and maintenance child screens.
     */
    public static final String KEY_USER_NICKNAME = "KEY_USER_NICKNAME";
    public static final String KEY_DEVICE_SETTINGS = "KEY_DEVICE_SETTINGS";
    public static final String KEY_STANDALONE_SETTINGS = "KEY_STANDALONE_SETTINGS";
    public static final String KEY_BLOOD_PRESSURE_UNIT_SETTINGS = "KEY_BLOOD_PRESSURE_UNIT_SETTINGS";

    private View rootView;

    private int currentChildFragmentId = ID_STANDARD;

    /**
     * Created when the user confirms a save and dismissed by the finish broadcast or onDestroy; it
     * is null before the first save.
     */
    private ProgressDialog progressDialog;

    private DeviceSettingsItem deviceSettingsItem;

    private StandaloneSettingsItem standaloneSettingsItem;

    private BloodPressureUnitSettingsItem bloodPressureUnitSettingsItem;

    private String userNickname;

    /**
     * Registered only between onResume and onPause, so only broadcasts delivered while this
     * fragment is resumed reach it.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Any other action is ignored.
            if (action.equals(BleService.ACTION_FINISH_SETTINGS)) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // 保存完了ダイアログ表示
                new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog))
                                .setTitle(R.string.cdl_settings_save_complete_title)
                                .setMessage(getResources().getString(R.string.cdl_settings_save_complete_message))
                                .setCancelable(false)
                                .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                                    // Broadcasts the nickname this fragment holds at the moment OK
                                    // is pressed, then asks MainActivity to leave settings.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        ((MainActivity) getActivity()).sendBroadcastNicknameChanged(userNickname);
                                        ((MainActivity) getActivity()).requestEndSettings();
                                    }
                                })
                                .create()
                                .show();
            }
        }
    };

    /**
     * Title-bar back runs the same logic as the hardware back key.
     */
    private View.OnClickListener exitTextViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackKeyDown();
        }
    };

    private View.OnClickListener saveTextViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // On the reset and maintenance screens Save does nothing.
            if (currentChildFragmentId == ID_STANDARD) {
                // 保存確認ダイアログ表示
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.cdl_settings_title)
                        .setMessage(R.string.cdl_settings_check_save)
                        .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                            // The four working values are handed to MainActivity first, and only
                            // then is the save requested.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((MainActivity) getActivity()).setCurrentUserNickname(userNickname);
                                ((MainActivity) getActivity()).setCurrentDeviceSettingsItem(deviceSettingsItem);
                                ((MainActivity) getActivity()).setCurrentStandaloneSettingsItem(standaloneSettingsItem);
                                ((MainActivity) getActivity()).setCurrentBloodPressureUnitSettingsItem(bloodPressureUnitSettingsItem);

                                ((MainActivity) getActivity()).requestSaveSettings();

                                // Non-cancelable, so it stays up until the finish broadcast or
                                // onDestroy dismisses it.
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setCancelable(false);
                                progressDialog.setTitle(R.string.cdl_settings_saving_title);
                                progressDialog.setMessage(getResources().getString(R.string.cdl_settings_saving_message));
                                progressDialog.show();
                            }
                        })
                        .setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                            // Empty on purpose: Cancel only closes the confirmation and leaves
                            // every value unchanged.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .create()
                        .show();
            }
        }
    };

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field so that onActivityCreated can find the title-bar controls after the view
        // is built.
        rootView = inflater.inflate(R.layout.cdl_fragment_settings, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        // Saved state takes precedence. Arguments are read only when there is no saved state, so
        // values kept by onSaveInstanceState are restored after recreation.
        if (bundle != null && savedInstanceState == null) {
            deviceSettingsItem = (DeviceSettingsItem) bundle.getSerializable(KEY_DEVICE_SETTINGS);
            standaloneSettingsItem = (StandaloneSettingsItem) bundle.getSerializable(KEY_STANDALONE_SETTINGS);
            bloodPressureUnitSettingsItem = (BloodPressureUnitSettingsItem) bundle.getSerializable(KEY_BLOOD_PRESSURE_UNIT_SETTINGS);
            userNickname = bundle.getString(KEY_USER_NICKNAME);
        } else {
            // With neither arguments nor saved state, all four values stay null and are passed to
            // the standard screen as null.
            if (savedInstanceState != null) {
                deviceSettingsItem    = (DeviceSettingsItem)savedInstanceState.getSerializable(KEY_DEVICE_SETTINGS);
                standaloneSettingsItem   = (StandaloneSettingsItem)savedInstanceState.getSerializable(KEY_STANDALONE_SETTINGS);
                bloodPressureUnitSettingsItem = (BloodPressureUnitSettingsItem) savedInstanceState.getSerializable(KEY_BLOOD_PRESSURE_UNIT_SETTINGS);
                userNickname  = savedInstanceState.getString(KEY_USER_NICKNAME);
            }
        }

        rootView.findViewById(R.id.cdl_title_bar_settings_back).setOnClickListener(exitTextViewOnClickListener);
        rootView.findViewById(R.id.cdl_title_bar_settings_save).setOnClickListener(saveTextViewOnClickListener);

        // Always opens on the standard screen; currentChildFragmentId is not saved, so a recreated
        // fragment also starts there.
        handleChildFragment(ID_STANDARD);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister call in onPause; the action filter comes from BleService.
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

        // Dismissed here so the progress dialog does not stay on screen after the fragment is
        // gone.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The four working values saved here are read back by onActivityCreated in preference to
        // the arguments.
        super.onSaveInstanceState(outState);

        outState.putString(KEY_USER_NICKNAME, userNickname);
        outState.putSerializable(KEY_DEVICE_SETTINGS, deviceSettingsItem);
        outState.putSerializable(KEY_STANDALONE_SETTINGS, standaloneSettingsItem);
        outState.putSerializable(KEY_BLOOD_PRESSURE_UNIT_SETTINGS, bloodPressureUnitSettingsItem);
    }

    @Override
    public void onBackKeyDown() {
        // From the standard screen, back leaves settings; from reset or maintenance it returns to
        // the standard screen; any other id does nothing.
        switch (currentChildFragmentId) {
            case ID_STANDARD:
                ((MainActivity) getActivity()).requestEndSettings();
                break;
            case ID_RESET:
                handleChildFragment(ID_STANDARD);
                break;
            case ID_MAINTENANCE:
                handleChildFragment(ID_STANDARD);
                break;
        }
    }

    /**
     * Sets currentChildFragmentId before replacing the child, and an unknown id changes nothing.
     * The standard screen gets a fresh Bundle with all four current values, so edits stored
     * through the setters reach a rebuilt standard screen. Maintenance gets only the standalone
     * item, and reset gets no arguments.
     */
    public void handleChildFragment(int id) {
        switch(id) {
            case ID_STANDARD:
                currentChildFragmentId = id;
                BaseFragment fragment = new StandardFragment();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_USER_NICKNAME, userNickname);
                bundle.putSerializable(KEY_DEVICE_SETTINGS, deviceSettingsItem);
                bundle.putSerializable(KEY_STANDALONE_SETTINGS, standaloneSettingsItem);
                bundle.putSerializable(KEY_BLOOD_PRESSURE_UNIT_SETTINGS, bloodPressureUnitSettingsItem);
                fragment.setArguments(bundle);
                replaceChildFragment(fragment);
                break;
            case ID_RESET:
                currentChildFragmentId = id;
                replaceChildFragment(new ResetFragment());
                break;
            case ID_MAINTENANCE:
                currentChildFragmentId = id;
                fragment = new MaintenanceFragment();
                bundle = new Bundle();
                bundle.putSerializable(KEY_STANDALONE_SETTINGS, standaloneSettingsItem);
                fragment.setArguments(bundle);
                replaceChildFragment(fragment);
                break;
        }
    }

    /**
     * Replaces whatever child is in the container, tagged with the child's own tag; commit is
     * asynchronous, so the new child appears after the current call returns.
     */
    private void replaceChildFragment(BaseFragment fragment) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.cdl_settings_container, fragment, fragment.getFragmentTag());
        fragmentTransaction.commit();
    }

    /**
     * These setters only replace the working values that Save hands to MainActivity and that later
     * standard screens receive; a child screen already on display is not updated.
     */
    public void setCurrentDeviceSettingsItem(DeviceSettingsItem item) {
        deviceSettingsItem = item;
    }

    public void setCurrentUserNickname(String nickname) {
        userNickname = nickname;
    }

    public void setCurrentStandaloneSettingsItem(StandaloneSettingsItem item) {
        standaloneSettingsItem = item;
    }

    public void setCurrentBloodPressureUnitSettings(BloodPressureUnitSettingsItem item) {
        bloodPressureUnitSettingsItem = item;
    }
}
