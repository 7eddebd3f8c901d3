/*
 * kPa variant of the table: every text getter loads one fixed string resource, and getJncBarType
 * classifies a kPa reading with cut-offs at 18.6/11.9 for red and 16.0/10.6 for green.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog;

import android.content.Context;

import jp.co.midetix.cooldevicelibrary.R;

public class JncKpaTableItem extends BaseTableItem {

    @Override
    public String getHypertensionSystolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_hypertension_systolic_kpa);
    }

    @Override
    public String getHypertensionDiastolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_hypertension_diastolic_kpa);
    }

    @Override
    public String getHypertensionConditions(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_conditions_or);
    }

    @Override
    public String getPrehypertensitonSystolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_prehypertension_systolic_kpa);
    }

    @Override
    public String getPrehypertensitonDiastolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_prehypertension_diastolic_kpa);
    }

    @Override
    public String getPrehypertensionConditions(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_conditions_or);
    }

    @Override
    public String getNormalSystolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_normal_systolic_kpa);
    }

    @Override
    public String getNormalDiastolic(Context context) {
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_normal_diastolic_kpa);
    }

    @Override
    public String getNormalConditions(Context context) {
        // The normal row uses the "and" text and the other rows use "or", which matches the
        // classifier below: green needs both values low, while one value is enough for red or
        // yellow.
        return context.getResources().getString(R.string.cdl_jnc_table_dialog_conditions_and);
    }

    @Override
    public byte getJncBarType(byte bloodPressureUnit, float systolic, float diastolic) {
        // Either value reaching its upper cut-off gives red; for example, 17.0/12.0 is red because
        // 12.0 >= 11.9, even though 17.0 < 18.6.
        if (systolic >= 18.6 || diastolic >= 11.9) {
            return BaseTableItem.TYPE_BAR_RED;
        } else if ((systolic < 18.6 &&  systolic >= 16.0) || (diastolic < 11.9 && diastolic >= 10.6)) {
            return BaseTableItem.TYPE_BAR_YELLOW;
        } else if (systolic < 16.0 && diastolic < 10.6) {
            return BaseTableItem.TYPE_BAR_GREEN;
        }
        // Reached only when every comparison fails, as it does for NaN input.
        return BaseTableItem.TYPE_BAR_DEFAULT;
    }
}
