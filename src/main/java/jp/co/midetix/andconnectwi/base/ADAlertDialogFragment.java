package jp.co.midetix.andconnectwi.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 共通に使うダイアログ
 */
public class ADAlertDialogFragment extends DialogFragment {

    private DialogInterface.OnClickListener onPositiveListener;
    private DialogInterface.OnClickListener onNegativeListener;

    /** The framework re-creates the dialog through this after a rotation; the texts come back from the arguments. */
    public ADAlertDialogFragment() {
    }

    public ADAlertDialogFragment(String title, String message, String positive, String negative) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positive);
        args.putString("negative", negative);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        String positive = getArguments().getString("positive");
        String negative = getArguments().getString("negative");

        // A null text leaves that part out of the dialog, so passing a null button label removes
        // that button.
        if (title != null) builder.setTitle(title);
        if (message != null) builder.setMessage(message);
        // The listeners are read only when the dialog is built, so set them before it is shown. A
        // null listener still lets the button close the dialog.
        if (positive != null) builder.setPositiveButton(positive, onPositiveListener);
        if (negative != null) builder.setNegativeButton(negative, onNegativeListener);

        return builder.create();
    }

    /*
     * OKボタンをクリックしたときのリスナー
     */
    public void setOnPositiveListener(DialogInterface.OnClickListener l) {
        onPositiveListener = l;
    }

    /*
     * キャンセルボタンをクリックしたときのリスナー
     */
    public void setOnNegativeListener(DialogInterface.OnClickListener l) {
        onNegativeListener = l;
    }
}
