/*
 * Shows the firmware check and update UI as a screen driven by intents from FirmwareUpdater.
 * startActivity opens it with no data. setNewIntent sends an AndFwUpdater.Param with
 * FLAG_ACTIVITY_SINGLE_TOP, so the running instance gets it in onNewIntent. onNewIntent routes on
 * param.state: it opens a result dialog, moves or closes the progress dialog, or acts on a local
 * command to show progress or finish. A tap on a result dialog button goes back to FirmwareUpdater
 * as an ACTION_RESULT local broadcast carrying the param and a yes/no flag. The
 * progressDialogFragment field is the only state that progress, completion and failure messages
 * share.
 */
package jp.co.midetix.andconnectwi.firmwareupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.fwupdater.core.AndFwUpdater;

public class FirmwareUpdateActivity extends Activity {
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the launch goes through the application context,
     * not an Activity. The intent carries no param, and onCreate only sets up the layout.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), FirmwareUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * With FLAG_ACTIVITY_SINGLE_TOP, an instance already at the top of its task gets this intent
     * through onNewIntent rather than a new instance being made. A fresh instance would get it in
     * onCreate, which does not read NAME_PARAM.
     */
    public static void setNewIntent(Context context, AndFwUpdater.Param param) {
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), FirmwareUpdateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FirmwareUpdateActivity.NAME_PARAM, param);
        context.getApplicationContext().startActivity(intent);
    }

    public static final String NAME_PARAM = "param";
    public static final String NAME_RESULT = "result";
    public static final String ACTION_RESULT = "jp.co.midetix.andconnectwi.firmwareupdate.RESULT";

    /**
     * A state that FirmwareUpdater uses for its own commands rather than an update step. Being
     * positive, it is not caught by the param.state < 0 branch. intParam then holds
     * LOCAL_STATE_START or LOCAL_STATE_FINISH.
     */
    public static final int LOCAL_STATE = 2000;

    public static final int LOCAL_STATE_START = 1;
    public static final int LOCAL_STATE_FINISH = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_update);
        // Keeps the screen on while this activity is showing, for the whole check and update.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        AndFwUpdater.Param param = (AndFwUpdater.Param)intent.getSerializableExtra(NAME_PARAM);
        // NEW_FW_NOT_AVAILABLE and NEW_FW_AVAILABLE pick the "no new version" and "new version found"
        // dialogs.
        if (param.state == AndFwUpdater.State.NEW_FW_NOT_AVAILABLE) {
            showDialog(param);
        }

        else if (param.state == AndFwUpdater.State.NEW_FW_AVAILABLE) {
            showDialog(param);
        }

        else if (param.state == AndFwUpdater.State.UPDATE_IN_PROGRESS) {
            // intParam carries the percentage for a bar whose max is 100. Progress that arrives
            // before showProgress has run finds the field null and is dropped.
            if (progressDialogFragment != null) {
                progressDialogFragment.setProgress(param.intParam);
            }
        }

        else if (param.state == AndFwUpdater.State.UPDATE_COMPLETED) {
            // The progress dialog is closed and the field cleared before the result dialog opens,
            // so any later progress message is ignored.
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
                progressDialogFragment = null;
            }
            showDialog(param);
        }

        else if (param.state < 0) {
            // Negative states are failures. They close the progress dialog the same way and open
            // the failure dialog.
            if (progressDialogFragment != null) {
                progressDialogFragment.dismiss();
                progressDialogFragment = null;
            }
            showDialog(param);
        }

        else if (param.state == FirmwareUpdateActivity.LOCAL_STATE) {
            if (param.intParam == FirmwareUpdateActivity.LOCAL_STATE_START) {
                showProgress();
            }
            else if (param.intParam == FirmwareUpdateActivity.LOCAL_STATE_FINISH) {
                // LOCAL_STATE_FINISH is sent by FirmwareUpdater.finish, which ends every run,
                // including cancels.
                finish();
            }
        }
    }

    /**
     * A new fragment is made for each call. param goes into the arguments bundle, so
     * onCreateDialog reads it from there, also when the fragment is recreated.
     */
    private void showDialog(AndFwUpdater.Param param) {
        FirmwareUpdateDialogFragment fragment = new FirmwareUpdateDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(NAME_PARAM, param);
        fragment.setArguments(args);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Non-null only from showProgress until the completion or failure that dismisses it. The
     * progress branch uses it as the sign that a progress dialog is up.
     */
    private ProgressDialogFragment progressDialogFragment;
    private void showProgress() {
        progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(getFragmentManager(), null);
    }

    public static class ProgressDialogFragment extends DialogFragment
    {
        private ProgressBar progressBar;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Not cancelable, so it stays up until onNewIntent dismisses it on completion or
            // failure.
            setCancelable(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.fw_update_title);

            View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_progress, null);
            progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
            // A max of 100 makes setProgress take a percentage from 0 to 100.
            progressBar.setMax(100);
            progressBar.setProgress(0);
            builder.setView(view);
            return builder.create();
        }

        protected void setProgress(int percentage) {
            // progressBar is assigned in onCreateDialog, so this needs the dialog to have been
            // created.
            progressBar.setProgress(percentage);
        }
    }

    public static class FirmwareUpdateDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Not cancelable, so the only way out is a button, and every button sends a result
            // back to FirmwareUpdater.
            setCancelable(false);

            final AndFwUpdater.Param param = (AndFwUpdater.Param) getArguments().getSerializable(NAME_PARAM);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            int title = R.string.update_firmware;
            int message;
            int okLabel = R.string.uc421_close;
            // 0 means no negative button. Only NEW_FW_AVAILABLE sets one.
            int cancelLabel = 0;
            if (param.state == AndFwUpdater.State.NEW_FW_NOT_AVAILABLE) {
                message = R.string.fw_update_not_new_version;
            }
            else if (param.state == AndFwUpdater.State.NEW_FW_AVAILABLE) {
                message = R.string.fw_update_found_new_version;
                okLabel = R.string.text_yes;
                cancelLabel = R.string.text_no;
            }
            else if (param.state == AndFwUpdater.State.UPDATE_COMPLETED) {
                title = R.string.fw_update_completed_title;
                message = R.string.fw_update_completed;
            }
            else if (param.state < 0) {
                title = R.string.fw_update_failed_title;
                message = R.string.fw_update_failed;
            }
            else {
                // Only NEW_FW_NOT_AVAILABLE, NEW_FW_AVAILABLE, UPDATE_COMPLETED and negatives are
                // passed to showDialog, so any other state here is a caller error.
                throw new RuntimeException("Invalid update state.");
            }

            builder.setTitle(title);
            builder.setMessage(message);

            // The positive button sends true in every state. FirmwareUpdater treats it as consent
            // only for NEW_FW_AVAILABLE and as an acknowledgement otherwise.
            builder.setPositiveButton(okLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendResult(param, true);
                }
            });

            if (cancelLabel != 0) {
                builder.setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(param, false);
                    }
                });
            }

            return builder.create();
        }

        /**
         * FirmwareUpdater's receiver listens for ACTION_RESULT. The param is sent back unchanged
         * so the receiver can tell which dialog was answered.
         */
        private void sendResult(AndFwUpdater.Param param, boolean result) {
            Intent intent = new Intent();
            intent.setAction(ACTION_RESULT);
            intent.putExtra(NAME_PARAM, param);
            intent.putExtra(NAME_RESULT, result);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }
}
