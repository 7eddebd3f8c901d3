/*
 * Shows a full-screen information dialog with a transparent background, whose icon, title and
 * message are picked from a type byte in the arguments under KEY_DIALOG_TYPE. ResultFragment
 * creates it from its status icons, passing one of the TYPE_ constants. The back key and touches
 * outside do not close it; only the close view does.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.result;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.midetix.cooldevicelibrary.R;

/********************************************************************************
 * Class    : ResultInformationDialogFragment
 *
 * Function : -- Information according to dialog type
 ********************************************************************************/
public class ResultInformationDialogFragment extends DialogFragment {

    public static final String TAG = "ResultInformationDialogFragment";

    public static final String KEY_DIALOG_TYPE = TAG + ".KEY_DIALOG_TYPE";

    /**
     * These are the values read from KEY_DIALOG_TYPE; a byte matching none of them leaves the
     * layout's default icon and texts.
     */
    public static final byte TYPE_CUFF_ERROR = 0;
    public static final byte TYPE_MOTION_ERROR = 1;
    public static final byte TYPE_IHB = 2;
    public static final byte TYPE_CPG_SUCCESS = 3;
    public static final byte TYPE_CPG_FAILURE = 4;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());

        // requestFeature must be called before setContentView, because the window throws once
        // content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.cdl_fragment_result_information_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Since the dialog is not cancelable, the close view wired below is the only way to end
        // it.
        dialog.setCancelable(false);

        Bundle args = getArguments();
        if (args != null) {
            // getByte returns 0 when the key is missing, and 0 equals TYPE_CUFF_ERROR.
            byte type = args.getByte(ResultInformationDialogFragment.KEY_DIALOG_TYPE);
            ImageView image = (ImageView) dialog.findViewById(R.id.cdl_result_icon_image);
            TextView title = (TextView) dialog.findViewById(R.id.cdl_result_icon_title);
            TextView message = (TextView) dialog.findViewById(R.id.cdl_result_icon_message);
            if (type == ResultInformationDialogFragment.TYPE_CUFF_ERROR) {
                image.setImageResource(R.drawable.cdl_cuff_error);
                title.setText(R.string.cdl_result_icon_title_cuff_error);
                message.setText(R.string.cdl_result_icon_message_cuff_error);
            } else if (type == ResultInformationDialogFragment.TYPE_MOTION_ERROR) {
                image.setImageResource(R.drawable.cdl_motion_error);
                title.setText(R.string.cdl_result_icon_title_motion_error);
                message.setText(R.string.cdl_result_icon_message_motion_error);
            } else if (type == ResultInformationDialogFragment.TYPE_IHB) {
                image.setImageResource(R.drawable.cdl_ihb);
                title.setText(R.string.cdl_result_icon_title_ihb);
                message.setText(R.string.cdl_result_icon_message_ihb);
            } else if (type == ResultInformationDialogFragment.TYPE_CPG_SUCCESS) {
                image.setImageResource(R.drawable.cdl_cpg_success);
                title.setText(R.string.cdl_result_icon_title_position_success);
                message.setText(R.string.cdl_result_icon_message_position_success);
            } else if (type == ResultInformationDialogFragment.TYPE_CPG_FAILURE) {
                image.setImageResource(R.drawable.cdl_cpg_failure);
                title.setText(R.string.cdl_result_icon_title_position_success);
                message.setText(R.string.cdl_result_icon_message_position_failure);
            }
        }

        // The listener is a field, and field initializers run before onCreateDialog, so it is
        // already set here.
        dialog.findViewById(R.id.cdl_result_information_dialog_close)
                .setOnClickListener(onCloseViewClickListEvent);

        return dialog;
    }

    /**
     * Events when click on close button
     */
    private View.OnClickListener onCloseViewClickListEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
