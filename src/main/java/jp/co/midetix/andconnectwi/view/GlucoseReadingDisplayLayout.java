/*
 * Shows one glucose reading on the dashboard. init binds the date, arrow, plus-sign and value,
 * unit and meal child views, and setData or setDataNull then fills them. setData converts the
 * stored value into the user's current glucose unit before formatting it, and shows the meal
 * label. It shows the plus sign only when the user's glucose setting is "yes", and shows each
 * arrow from the reading's position in the MeasuDataManager list for kind 4. init must run before
 * either fill method because both use the fields it sets; setDataNull calls it itself.
 */
package jp.co.midetix.andconnectwi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.midetix.andconnectwi.DashboardActivity;
import jp.co.midetix.andconnectwi.MeasuDataManager;
import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.base.ADDisplayDataLinearLayout;
import jp.co.midetix.andconnectwi.entities.AndMedical_App_Global;
import jp.co.midetix.andconnectwi.entities.Lifetrack_infobean;
import jp.co.midetix.andconnectwi.utilities.ANDMedicalUtilities;
import jp.co.midetix.andconnectwi.utilities.GlucoseUtilities;

public class GlucoseReadingDisplayLayout extends ADDisplayDataLinearLayout {

    private ImageView leftArrowImageView, rightArrowImageView, plusSign;
    private TextView text_date, text_value, text_unit, text_meal;
    /**
     * Kept so the settings lookups and the cast to DashboardActivity in setData use the context
     * passed at construction.
     */
    private Context mContext;

    public GlucoseReadingDisplayLayout(Context context) {
        super(context);
        mContext = context;
    }

    public GlucoseReadingDisplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public GlucoseReadingDisplayLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void init() {
        super.init();
        // The value, unit and meal views are looked up inside value_layout_glucose, so those ids
        // resolve within that sub-layout rather than the whole view.
        LinearLayout mBloodHg = (LinearLayout) this.findViewById(R.id.value_layout_glucose);
        text_date = (TextView) findViewById(R.id.text_date);
        leftArrowImageView = (ImageView)findViewById(R.id.image_left_arrow);
        rightArrowImageView = (ImageView)findViewById(R.id.image_right_arrow);
        plusSign = (ImageView)findViewById(R.id.button_plus);
        text_value = (TextView) mBloodHg.findViewById(R.id.disp_data_gm_value_textview);
        text_unit = (TextView) mBloodHg.findViewById(R.id.disp_data_gm_unit_textview);
        text_meal = (TextView) mBloodHg.findViewById(R.id.disp_data_gm_meal_textview);
    }

    @Override
    public void setData(Lifetrack_infobean data) {
        super.setData(data);
        String mGl_Enable = GlucoseUtilities.getUsersGlucoseEnable(mContext);
        Log.d("Sim","the value of gl_enable is " + mGl_Enable);
        // A null or any value other than exactly "yes" hides the plus sign; INVISIBLE keeps its
        // space in the layout.
        if(mGl_Enable != null && mGl_Enable.equals("yes")) {
            plusSign.setVisibility(View.VISIBLE);
        }else{
            plusSign.setVisibility(View.INVISIBLE);
        }

        String currentUnit = GlucoseUtilities.getUsersGlucoseUnit(mContext);

        // With no reading the date and value are blanked, but the unit still shows the user's unit
        // and the meal label falls back to the one for "0".
        if(data == null){
            text_date.setText("");
            text_value.setText("");
            if(currentUnit != null){
                text_unit.setText(currentUnit);
            }else{
                text_unit.setText("");
            }
            text_meal.setText(String.valueOf(GlucoseUtilities.getMealString(getContext(),"0")));
        }else{
            // If building or formatting the date throws, the exception is dropped and text_date
            // keeps whatever it showed before.
            try {
                String dateToParse = data.getDate() + "T" + data.getTime();
                text_date.setText(ANDMedicalUtilities.FormatDashboardDispDate(mContext, dateToParse));
            }catch (Exception e){}

            // get the unit, as well as the value...
            float mDataFloat = GlucoseUtilities.fixUnitValue(mContext,currentUnit,data.getGlucoseUnit(),data.getGlucoseValue());
            Log.d("Sim","the value of the data is "+ mDataFloat);
            // The stored value is first converted from the reading's own unit to currentUnit, then
            // formatted with the decimal count getUnitDecimal gives for currentUnit.
            String fixedValueString = GlucoseUtilities.floatToString(mDataFloat, GlucoseUtilities.getUnitDecimal(getContext(),currentUnit));
            text_value.setText(fixedValueString);
            text_unit.setText(currentUnit);
            String meal = data.getGlucoseMealTime();
            text_meal.setText(GlucoseUtilities.getMealString(mContext, meal).toUpperCase());
        }

        // mContext must be a DashboardActivity; any other context makes this cast throw
        // ClassCastException.
        AndMedical_App_Global andMedical_app_global = 
            (AndMedical_App_Global)((DashboardActivity)mContext).getApplication();
        
        // Arrowボタンの表示
        MeasuDataManager datamanager = andMedical_app_global.getMeasuDataManager();
        int curIndex = datamanager.getCurrentIndex(data, 4);
        int lastIndex = datamanager.getCountList(4) - 1;
        
        // left button
        if (curIndex > 0 && curIndex <= lastIndex) {
            leftArrowImageView.setVisibility(View.VISIBLE);
        } else {
            leftArrowImageView.setVisibility(View.INVISIBLE);
        }
        
        // right button
        if (curIndex >= 0 && curIndex < lastIndex) {
            rightArrowImageView.setVisibility(View.VISIBLE);
        } else {
            rightArrowImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the display without consulting MeasuDataManager. Re-running init rebinds the child
     * views first, and the meal label is left as it was.
     */
    public void setDataNull(Boolean enable_glucose) {
        init();
        if (enable_glucose) {
            plusSign.setVisibility(View.VISIBLE);
        } else {
            plusSign.setVisibility(View.INVISIBLE);
        }
        text_date.setText("");
        text_value.setText("");
        text_unit.setText("");
        leftArrowImageView.setVisibility(View.INVISIBLE);
        rightArrowImageView.setVisibility(View.INVISIBLE);
    }
}
