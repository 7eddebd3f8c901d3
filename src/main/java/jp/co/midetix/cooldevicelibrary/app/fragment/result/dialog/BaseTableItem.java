/*
 * Abstract source of the text for a three-row blood-pressure reference table (hypertension,
 * prehypertension, normal). Each row has a systolic, diastolic and conditions string resolved
 * through a Context. getJncBarType maps a systolic/diastolic pair to one of the bar-type bytes,
 * and the type is Serializable so an instance can travel in a dialog's argument Bundle.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog;

import android.content.Context;

import java.io.Serializable;

public abstract  class BaseTableItem implements Serializable {

    /**
     * Bar colour codes returned by getJncBarType; TYPE_BAR_DEFAULT is the result when no band
     * matches.
     */
    public static final byte TYPE_BAR_DEFAULT = 0;
    public static final byte TYPE_BAR_RED = 1;
    public static final byte TYPE_BAR_YELLOW = 2;
    public static final byte TYPE_BAR_GREEN = 3;

    public abstract String getHypertensionSystolic(Context context);

    public abstract String getHypertensionDiastolic(Context context);

    public abstract String getHypertensionConditions(Context context);

    public abstract String getPrehypertensitonSystolic(Context context);

    public abstract String getPrehypertensitonDiastolic(Context context);

    public abstract String getPrehypertensionConditions(Context context);

    public abstract String getNormalSystolic(Context context);

    public abstract String getNormalDiastolic(Context context);

    public abstract String getNormalConditions(Context context);

    /**
     * Neither JncKpaTableItem nor JncMmhgTableItem reads the first argument; each applies
     * thresholds for its own unit.
     */
    public abstract byte getJncBarType(byte type,float value1, float value2);

}
