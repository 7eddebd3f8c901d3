/*
 * mmHg variant of the table: every text getter loads one fixed string resource, and getJncBarType
 * classifies an mmHg reading with red at 140/90 and above, yellow from 120/80, and green below
 * both.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog;

import android.content.Context;

import jp.co.midetix.cooldevicelibrary.R;

public class JncMmhgTableItem extends BaseTableItem {

    @Override
    public String getHypertensionSystolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_hypertension_systolic_mmhg);
    }

    @Override
    public String getHypertensionDiastolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_hypertension_diastolic_mmhg);
    }

    @Override
    public String getHypertensionConditions(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_conditions_or);
    }

    @Override
    public String getPrehypertensitonSystolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_prehypertension_systolic_mmhg);
    }

    @Override
    public String getPrehypertensitonDiastolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_prehypertension_diastolic_mmhg);
    }

    @Override
    public String getPrehypertensionConditions(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_conditions_or);
    }

    @Override
    public String getNormalSystolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_normal_systolic_mmhg);
    }

    @Override
    public String getNormalDiastolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_normal_diastolic_mmhg);
    }

    @Override
    public String getNormalConditions(Context context) {
        // "And" for the normal row because green requires both values under their limits, while
        // the other rows need only one value.
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_conditions_and);
    }

    @Override
    public byte getJncBarType(byte bloodPressureUnit, float systolic, float diastolic) {
        // For example, 150/70 is red because 150 >= 140, even though the diastolic value is low.
        if (systolic >= 140 || diastolic >= 90) {
            return BaseTableItem.TYPE_BAR_RED;
        }else if ((systolic <= 139 && systolic >= 120) || (diastolic <= 89 && diastolic >= 80)) {
            return BaseTableItem.TYPE_BAR_YELLOW;
        } else if (systolic < 120 && diastolic < 80) {
            return BaseTableItem.TYPE_BAR_GREEN;
        }
        // Also reached for NaN input, since every comparison with NaN is false.
        return BaseTableItem.TYPE_BAR_DEFAULT;
    }
}
