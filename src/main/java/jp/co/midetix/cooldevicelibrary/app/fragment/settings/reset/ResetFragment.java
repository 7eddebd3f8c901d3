/*
 * Shows the reset menu and runs the unpair and remove-user operations through the hosting
 * MainActivity. A tap opens a confirmation dialog; OK calls the matching MainActivity request and
 * shows a non-cancelable progress dialog held in a field. A receiver registered with BleService's
 * intent filter waits for the matching finish action, replaces the progress dialog with a
 * completion dialog, and on OK asks MainActivity to disconnect the device. The fragment must be
 * hosted by MainActivity and nested in a parent fragment whose view holds the settings save
 * button.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.reset;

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
import jp.co.midetix.cooldevicelibrary.ble.BleService;

/**
 * リセット画面
 */
public class ResetFragment extends BaseFragment {

    public static final String TAG = "ResetFragment";

    // region OVERRIDE

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    // endregion

    // region FIELD

    private View rootView;

    /**
     * リセットList のViewです。
     */
    private ListView resetListView;

    /**
     * リセットList のAdapterです。
     */
    private ResetAdapter resetAdapter;

    /**
     * リセットアイテムリスト
     */
    private ArrayList<ResetItem> resetItemList;

    /**
     * 共通のプログレスダイアログ
     */
    private ProgressDialog progressDialog;

    // endregion

    // region フラグメント

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false so the container attaches the view itself; rootView is kept
        // because onActivityCreated looks up the list inside it.
        rootView = inflater.inflate(R.layout.cdl_fragment_settings_reset, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ListViewインスタンス取得
        resetListView = (ListView) rootView.findViewById(R.id.cdl_settings_reset_list_view);
        // Because ResetAdapter reports each item's id as the row id, this listener's id argument
        // is ID_UNPAIR or ID_REMOVE_USER.
        resetListView.setOnItemClickListener(onItemClickListener);

        resetItemList = ResetItem.createResetItemList();
        // getActivity() serves as the adapter's Context for inflating rows; the adapter copies
        // resetItemList instead of sharing it.
        resetAdapter = new ResetAdapter(getActivity(), resetItemList);
        resetListView.setAdapter(resetAdapter);

        // 親画面の保存ボタンを非表示にする
        View parentView = getParentFragment().getView();
        // Depends on being nested in a parent fragment whose view contains the title bar save
        // button; a null parent fragment, parent view or button would throw here.
        View saveView = parentView.findViewById(R.id.cdl_title_bar_settings_save);
        saveView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed. Finish broadcasts sent while paused are never received;
        // a pause ends the session, and onDestroy closes the non-cancelable progress dialog.
        getActivity().registerReceiver(broadcastReceiver, BleService.getCdlBleServiceIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Balances the registration in onResume; unregistering a receiver that is not registered
        // throws, so these two calls must stay paired.
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes a progress dialog that is still showing, so its window is not left open once the
        // fragment is destroyed.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // endregion

    // region PRIVATE メソッド

    /**
     * アイテムをTapした時の処理です。
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
                AdapterView<?> parent,
                View view,
                int position,
                long id) {

            // Disabling the list stops a quick second tap from opening another dialog; the Handler
            // is bound to the main thread's looper, so the posted runnable re-enables the list
            // there after 300 ms.
            resetListView.setEnabled(false);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 0.3秒後にタップできるようにする
                    resetListView.setEnabled(true);
                }
            }, 300);

            if (id == ResetItem.ID_UNPAIR) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                builder.setTitle(R.string.cdl_settings_reset_unpair_title);
                builder.setMessage(R.string.cdl_settings_reset_unpair_message);
                // Non-cancelable: back or an outside touch cannot close it, so the user must
                // choose OK or Cancel.
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity activity = (MainActivity) getActivity();
                        // The request is sent before the progress dialog is shown; the receiver
                        // later treats a non-null progressDialog as proof that an operation was
                        // started here.
                        activity.requestUnpair();

                        // The field is overwritten each time OK is pressed; onDestroy and the
                        // receiver both act on whichever dialog it holds last.
                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle(R.string.cdl_settings_reset_unpairing_title);
                        progressDialog.setMessage(getResources().getString(R.string.cdl_settings_reset_unpairing_message));
                        progressDialog.setCancelable(false);
                        progressDialog.show();

                    }
                });

                // Cancel needs no handler body, because an AlertDialog button click already
                // dismisses the dialog.
                builder.setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                // Built and shown from the click callback, which runs on the main thread.
                AlertDialog dialog = builder.create();
                dialog.show();
            } else if (id == ResetItem.ID_REMOVE_USER) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                builder.setTitle(R.string.cdl_settings_reset_remove_user_title);
                builder.setMessage(R.string.cdl_settings_reset_remove_user_message);
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity activity = (MainActivity) getActivity();
                        // Same flow as unpair, but completion arrives as
                        // ACTION_FINISH_REMOVE_USER.
                        activity.requestRemoveUser();

                        progressDialog = new ProgressDialog(getActivity());
                        progressDialog.setTitle(R.string.cdl_settings_reset_removing_user_title);
                        progressDialog.setMessage(getResources().getString(R.string.cdl_settings_reset_removing_user_message));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    }
                });

                builder.setNegativeButton(R.string.cdl_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }

        }
    };


    /**
     * BroadcastReceiver
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(
                Context context,
                Intent intent) {
            // Only the two finish actions are handled; any other action that passes BleService's
            // filter falls through with no effect.
            String action = intent.getAction();

            if (action.equals(BleService.ACTION_FINISH_UNPAIR)) {
                // A null progressDialog means no operation has been started from this fragment
                // yet, so the broadcast is ignored.
                if (progressDialog != null) {
                    progressDialog.dismiss();

                    // The completion dialog is also non-cancelable and has only OK, so the
                    // disconnect request is always reached through that button.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_settings_reset_unpair_finish_title);
                    builder.setMessage(getResources().getString(R.string.cdl_settings_reset_unpair_finish_message));
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity activity = (MainActivity) getActivity();
                            // The device is disconnected only after the user acknowledges the
                            // result.
                            activity.requestDisconnectDevice();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else if (action.equals(BleService.ACTION_FINISH_REMOVE_USER)) {
                // Mirrors the unpair branch with the remove-user texts, and ends with the same
                // disconnect request.
                if (progressDialog != null) {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    builder.setTitle(R.string.cdl_settings_reset_remove_user_finish_title);
                    builder.setMessage(getResources().getString(R.string.cdl_settings_reset_remove_user_finish_message));
                    builder.setCancelable(false);

                    builder.setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity activity = (MainActivity) getActivity();
                            activity.requestDisconnectDevice();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    };

    // endregion
}
