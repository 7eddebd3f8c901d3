/*
 * Modal dialog that shows the three-row blood-pressure reference table and fills its nine text
 * cells from a BaseTableItem. showJncTableDialog stores the item as a Serializable argument.
 * onCreateDialog reads the item back, inflates the table layout, copies each row's strings into
 * its views and wires the close control to dismiss. Because the item travels in the arguments, a
 * fragment the framework recreates gets the same table.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.midetix.cooldevicelibrary.R;

public class JncTableDialogFragment extends DialogFragment {

    /**
     * Fragment-manager tag used when showing, so the dialog can be looked up by it.
     */
    public static final String TAG = JncTableDialogFragment.class.getSimpleName();

    /**
     * Argument key under which the BaseTableItem is stored and read back.
     */
    public static final String KEY_ITEM = "JncTableDialogFragment.KEY_ITEM";

    /**
     * Creates a new instance for each call and passes the item through setArguments rather than a
     * field, because the framework recreates fragments through the no-arg constructor and only the
     * arguments survive that.
     */
    public static void showJncTableDialog(FragmentManager fragmentManager, BaseTableItem item) {
        JncTableDialogFragment dialog = new JncTableDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ITEM, item);
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Stays null when no arguments are set; the cells then keep whatever text the layout gives
        // them.
        BaseTableItem item = null;

        Bundle bundle = getArguments();
        if (bundle != null) {
            item = (BaseTableItem) bundle.getSerializable(KEY_ITEM);
        }

        // The themed wrapper makes the builder use the dialog style from the library's resources.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));

        View dialogView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cdl_layout_jnc_table_dialog, (ViewGroup) getActivity().findViewById(R.id.cdl_jnc_table_dialog_root));

        builder.setView(dialogView);

        // Cells are grouped by row, and each row has a systolic, a diastolic and a conditions
        // view.
        TextView textViewSystolicHypertension = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_systolic_text_view_hypertension);
        TextView textViewDiastolicHypertension = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_diastolic_text_view_hypertension);
        TextView textViewConditionsHypertension = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_conditions_text_view_hypertension);

        TextView textViewSystolicPrehypertension = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_systolic_text_view_prehypertension);
        TextView textViewDiastolicPrehypertension = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_diastolic_text_view_prehypertension);
        TextView textViewConditionsPrehypertension = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_conditions_text_view_prehypertension);

        TextView textViewSystolicNormal = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_systolic_text_view_normal);
        TextView textViewDiastolicNormal = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_diastolic_text_view_normal);
        TextView textViewConditionsNormal = (TextView) dialogView.findViewById(R.id.cdl_jnc_table_dialog_conditions_text_view_normal);

        // The activity is passed as the Context so that each getter resolves its string against
        // the activity's resources.
        if (item != null) {
            textViewSystolicHypertension.setText(item.getHypertensionSystolic(getActivity()));
            textViewDiastolicHypertension.setText(item.getHypertensionDiastolic(getActivity()));
            textViewConditionsHypertension.setText(item.getHypertensionConditions(getActivity()));

            textViewSystolicPrehypertension.setText(item.getPrehypertensitonSystolic(getActivity()));
            textViewDiastolicPrehypertension.setText(item.getPrehypertensitonDiastolic(getActivity()));
            textViewConditionsPrehypertension.setText(item.getPrehypertensionConditions(getActivity()));

            textViewSystolicNormal.setText(item.getNormalSystolic(getActivity()));
            textViewDiastolicNormal.setText(item.getNormalDiastolic(getActivity()));
            textViewConditionsNormal.setText(item.getNormalConditions(getActivity()));
        }

        // This control is how the user closes the dialog, because the back key and outside touches
        // are disabled below.
        dialogView.findViewById(R.id.cdl_jnc_table_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // DialogFragment applies this flag to the dialog it creates from the return value, so
        // setting it before returning still takes effect.
        setCancelable(false);

        return builder.create();
    }
}
