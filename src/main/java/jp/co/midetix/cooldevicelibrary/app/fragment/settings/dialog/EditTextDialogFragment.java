/*
 * Shows a dialog with a single-line text field filled with a nickname, and reports the edited text
 * back with the list position it belongs to. Callers go through showEditTextDialog, which puts the
 * title, nickname and position in the arguments Bundle and keeps the listener in a field.
 * onCreateDialog then reads that Bundle back to build the AlertDialog. OK hands the text to the
 * listener. Cancel only closes the dialog.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.settings.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import jp.co.midetix.cooldevicelibrary.R;

public class EditTextDialogFragment extends DialogFragment {
    /**
     * Serves as the FragmentManager tag in show and as the prefix of every argument key, so each
     * key carries this class's name.
     */
    public static final String TAG = "EditTextDialogFragment";

    public static final String KEY_TITLE = TAG + ".KEY_TITLE";
    public static final String KEY_NICKNAME = TAG + ".KEY_NICKNAME";
    public static final String KEY_POSITION = TAG + ".KEY_POSITION";

    public interface OnEditTextDialogListener {
        void onEditText(int position, String editText);
    }
    private OnEditTextDialogListener onEditTextDialogListener;

    /**
     * Held only in this field and not in the arguments Bundle. It is lost when the system recreates
     * the fragment, in which case OK only closes the dialog. Set it before the dialog is shown, as
     * showEditTextDialog does.
     */
    public void setOnEditTextDialogListener(OnEditTextDialogListener listener) {
        onEditTextDialogListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Expects the Bundle that showEditTextDialog builds; a fragment created without arguments
        // gets null here.
        Bundle arguments = getArguments();
        String dialogTitle = arguments.getString(KEY_TITLE);
        String nickname = arguments.getString(KEY_NICKNAME);
        // The dialog itself does not use position. It is final so the OK handler can return it
        // unchanged, which tells the caller which row was edited.
        final int position = arguments.getInt(KEY_POSITION);


        final EditText editText = new EditText(getActivity());
        // LengthFilter also runs on setText. A prefilled 12-character nickname therefore appears
        // as its first 10 characters, and typing stops at 10.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        editText.setText(nickname);
        editText.setSingleLine();

        // The back key and touches outside the dialog do not close it; only OK or Cancel do.
        setCancelable(false);

        return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog))
                .setTitle(dialogTitle)
                .setView(editText)
                .setPositiveButton(getString(R.string.cdl_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                if (onEditTextDialogListener != null) {
                                    // AlertDialog closes itself after this button handler returns,
                                    // so the listener does not need to dismiss anything.
                                    onEditTextDialogListener.onEditText(position, editText.getText().toString());
                                }
                            }
                        }
                )
                .setNegativeButton(getString(R.string.cdl_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //NOP
                            }
                        }
                )
                .create();
    }

    public static void showEditTextDialog(FragmentManager fragmentManager, int position, String title, String
            nickname, OnEditTextDialogListener listener) {
        EditTextDialogFragment editTextDialogFragment = new EditTextDialogFragment();
        editTextDialogFragment.setOnEditTextDialogListener(listener);

        Bundle arguments = new Bundle();
        arguments.putString(KEY_TITLE, title);
        arguments.putString(KEY_NICKNAME, nickname);
        arguments.putInt(KEY_POSITION, position);

        editTextDialogFragment.setArguments(arguments);
        editTextDialogFragment.show(fragmentManager, TAG);
    }
}
