/*
 * Shows one finished blood pressure reading. onActivityCreated reads the reading from the fragment
 * arguments, setResultValue fills in the date, pressures, pulse, classification bar and status
 * icons, and then any error held by MainActivity is shown in a modal alert. Tapping a status icon
 * opens ResultInformationDialogFragment with a type byte, and tapping the bar opens a table dialog
 * built from the table item picked in setResultValue. The two footer views ask MainActivity to
 * restart the measurement or disconnect the device. While the fragment is resumed, a broadcast
 * receiver listens for measurement errors from the device and shows the same alert.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.result;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;
import jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog.BaseTableItem;
import jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog.JncKpaTableItem;
import jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog.JncMmhgTableItem;
import jp.co.midetix.cooldevicelibrary.app.fragment.result.dialog.JncTableDialogFragment;
import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.BloodPressureService;
import jp.co.midetix.cooldevicelibrary.state.StateMachine;
import jp.co.midetix.cooldevicelibrary.state.model.MeasurementError;

/**
 *    Class    : ResultFragment
 *
 *    Function : -- Display the latest measured result
 *
 ********************************************************************************/
public class ResultFragment extends BaseFragment {
    private static final String TAG = "ResultFragment";
    /**
     * Systolic, diastolic and pulse are each compared exactly against this value; on a match the
     * view shows the measurement-error string instead of a number.
     */
    private static final float ERROR_VALUE = 2047f;
    /**
     * This second sentinel is checked only for the pulse value, and a match also shows the
     * measurement-error string.
     */
    private static final float PUL_NRES_VALUE = -2048f;

    /**
     * Holds the layout inflated in onCreateView; every later findViewById call goes through it, so
     * it must be set before onActivityCreated runs.
     */
    private View rootView;
    /**
     * The five listeners below differ only in the byte stored under KEY_DIALOG_TYPE, which
     * ResultInformationDialogFragment reads to pick its icon and texts; all five show their dialog
     * under the same tag in the child fragment manager.
     */
    private View.OnClickListener onPositionDetectionProperListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultInformationDialogFragment newFragment = new ResultInformationDialogFragment();
            Bundle args = new Bundle();
            args.putByte(ResultInformationDialogFragment.KEY_DIALOG_TYPE, ResultInformationDialogFragment.TYPE_CPG_SUCCESS);
            newFragment.setArguments(args);
            newFragment.show(getChildFragmentManager(), ResultInformationDialogFragment.TAG);
        }
    };
    private View.OnClickListener onPositionDetectionImproperListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultInformationDialogFragment newFragment = new ResultInformationDialogFragment();
            Bundle args = new Bundle();
            args.putByte(ResultInformationDialogFragment.KEY_DIALOG_TYPE, ResultInformationDialogFragment.TYPE_CPG_FAILURE);
            newFragment.setArguments(args);
            newFragment.show(getChildFragmentManager(), ResultInformationDialogFragment.TAG);
        }
    };
    private View.OnClickListener onIhbViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultInformationDialogFragment newFragment = new ResultInformationDialogFragment();
            Bundle args = new Bundle();
            args.putByte(ResultInformationDialogFragment.KEY_DIALOG_TYPE, ResultInformationDialogFragment.TYPE_IHB);
            newFragment.setArguments(args);
            newFragment.show(getChildFragmentManager(), ResultInformationDialogFragment.TAG);
        }
    };
    private View.OnClickListener onCuffErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultInformationDialogFragment newFragment = new ResultInformationDialogFragment();
            Bundle args = new Bundle();
            args.putByte(ResultInformationDialogFragment.KEY_DIALOG_TYPE, ResultInformationDialogFragment.TYPE_CUFF_ERROR);
            newFragment.setArguments(args);
            newFragment.show(getChildFragmentManager(), ResultInformationDialogFragment.TAG);
        }
    };
    private View.OnClickListener onMotionErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ResultInformationDialogFragment newFragment = new ResultInformationDialogFragment();
            Bundle args = new Bundle();
            args.putByte(ResultInformationDialogFragment.KEY_DIALOG_TYPE, ResultInformationDialogFragment.TYPE_MOTION_ERROR);
            newFragment.setArguments(args);
            newFragment.show(getChildFragmentManager(), ResultInformationDialogFragment.TAG);
        }
    };
    /**
     * The cast to MainActivity works only while the fragment is hosted by that activity, and the
     * same holds for every other MainActivity cast in this class.
     */
    private View.OnClickListener onDoneViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).requestDisconnectDevice();
        }
    };

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        rootView = inflater.inflate(R.layout.cdl_fragment_result, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView) rootView.findViewById(R.id.cdl_header_text_view)).
                setText(getResources().getString(R.string.cdl_header_title_result));

        // The take-again listener is a field declared further down; field initializers run when
        // the object is constructed, so it is already set here.
        rootView.findViewById(R.id.cdl_result_take_again_view).setOnClickListener(onTakeAgainViewClickListener);
        rootView.findViewById(R.id.cdl_result_done_view).setOnClickListener(onDoneViewClickListener);

        Bundle args = getArguments();
        // With no arguments, no values are filled in and the views keep their layout defaults.
        if (args != null) {
            BloodPressureService.BloodPressureItem item =
                    (BloodPressureService.BloodPressureItem) args.getSerializable(
                            StateMachine.KEY_BlOOD_PRESSURE);
            // setResultValue also returns early when the argument holds no reading.
            setResultValue(item);
        }

        // The bar dialog uses baseTableItem, which is assigned only in setResultValue.
        rootView.findViewById(R.id.cdl_result_jnc_bar_image_view).setOnClickListener(onJncBarClickListener);

        // An error stored on the activity before this view existed is shown once the result is on
        // screen; it stays stored until the user confirms the alert, which calls
        // resetMeasurementError.
        if (getActivity() != null) {
            MeasurementError error = ((MainActivity) getActivity()).getMeasurementError();
            if (error != null) {
                showMeasurementErrorDialog(error);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only between onResume and onPause, so errors broadcast while
        // the fragment is paused are not shown here.
        getActivity().registerReceiver(broadcastReceiver, BleService.getCdlBleServiceIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Fills the views from one reading, or returns without changes when it is null. Values are
     * shown in the unit the device reports: unit 0 is mmHg shown as whole numbers, and any other
     * unit is kPa with one decimal. For example, 120.0 shows as "120" in mmHg and 16.04 shows as
     * "16.0" in kPa.
     */
    private void setResultValue(BloodPressureService.BloodPressureItem ite) {
        if (ite == null) {
            return;
        }

        final TextView dateTextView = (TextView) rootView.findViewById(R.id.cdl_result_date_text_view);
        final TextView systolicTextView = (TextView) rootView.findViewById(R.id.cdl_result_systolic_text_view);
        final TextView diastolicTextView = (TextView) rootView.findViewById(R.id.cdl_result_diastolic_text_view);
        final TextView pulseTextView = (TextView) rootView.findViewById(R.id.cdl_result_pulse_text_view);
        final TextView systolicUnitTextView = (TextView) rootView.findViewById(R.id.cdl_result_systolic_unit_view);
        final TextView diastolicUnitTextView = (TextView) rootView.findViewById(R.id.cdl_result_diastolic_unit_view);
        final ImageView jncView = (ImageView) rootView.findViewById(R.id.cdl_result_jnc_bar_image_view);

        DecimalFormat df;
        // get timestamp of Bloodpressure rec
        final BloodPressureService.TimeStampItem timeStampItem = ite.getTimeStamp();
        if (timeStampItem != null) {
            int year = timeStampItem.getYear();
            int month = timeStampItem.getMonth();
            int day = timeStampItem.getDay();
            int hour = timeStampItem.getHours();
            int minute = timeStampItem.getMinutes();
            int second = timeStampItem.getSeconds();

            // create calendar, and set timestamp
            Calendar cal = Calendar.getInstance();
            // clear drops the current time, including its milliseconds, so only the device
            // timestamp fields are set.
            cal.clear();
            // The month is reduced by one because Calendar months start at 0; for example, a
            // timestamp month of 3 becomes index 2, which is March.
            cal.set(year, month - 1, day, hour, minute, second);

            // get date format and time format
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(getActivity());
            // Both formats follow the device locale, and the time format also follows the user's
            // 12- or 24-hour setting.
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());

            // calendar to Date
            Date date = cal.getTime();

            // Date to Date in String
            final String displaydate = dateFormat.format(date) +" "+timeFormat.format(date);

            dateTextView.setText(displaydate);
        }

        String unitString;
        byte unit = ite.getUnit();
        // The same unit byte later chooses the matching classification table.
        if (unit == 0) {
            unitString = getResources().getString(R.string.cdl_unit_mmhg);
            df = new DecimalFormat("##0");
        } else {
            unitString = getResources().getString(R.string.cdl_unit_kpa);
            df = new DecimalFormat("0.0");
        }
        float systolic = ite.getSystolic();
        // The unit label is set in both branches, even when the value is replaced by the error
        // string.
        if (systolic == ERROR_VALUE) {
            systolicTextView.setText(R.string.cdl_result_measurement_error);
        } else {
            systolicTextView.setText(df.format(systolic));
        }
        systolicUnitTextView.setText(unitString);

        float diastolic = ite.getDiastolic();
        if (diastolic == ERROR_VALUE) {
            diastolicTextView.setText(R.string.cdl_result_measurement_error);
        } else {
            diastolicTextView.setText(df.format(diastolic));
        }
        diastolicUnitTextView.setText(unitString);

        BloodPressureService.PulseRateItem pulseRateItem = ite.getPulseRate();
        // When the reading has no pulse item, the pulse view keeps its layout text.
        if (pulseRateItem != null) {
            float pulseRateValue = pulseRateItem.getPulseRate();
            if (pulseRateValue == ERROR_VALUE) {
                pulseTextView.setText(R.string.cdl_result_measurement_error);
            } else if (pulseRateValue == PUL_NRES_VALUE) {
                pulseTextView.setText(R.string.cdl_result_measurement_error);
            } else {
                // The cast truncates toward zero, so 72.9 is shown as "72".
                pulseTextView.setText(String.valueOf((int) pulseRateValue));
            }
        }

        // The table item is kept in a field so that onJncBarClickListener opens the table matching
        // this reading's unit.
        if (unit == 0) {
            baseTableItem = new JncMmhgTableItem();
        } else {
            baseTableItem = new JncKpaTableItem();
        }

        // 1: red, 2: yellow, 3: green
        byte jnc = baseTableItem.getJncBarType(unit, systolic, diastolic);
        // getJncBarType receives the raw values, including sentinel values; any code other than 1,
        // 2 or 3 leaves the bar image unchanged.
        if (jnc == 1) {
            jncView.setImageResource(R.drawable.cdl_jnc_bar_red);
        } else if (jnc == 2) {
            jncView.setImageResource(R.drawable.cdl_jnc_bar_yellow);
        } else if (jnc == 3) {
            jncView.setImageResource(R.drawable.cdl_jnc_bar_green);
        }

        BloodPressureService.MeasurementStatusFlagItem measurementStatus = ite.getMeasurementStatusFlag();
        if (measurementStatus != null) {
            int positionDetection = measurementStatus.getMeasurementPositionDetection();
            // The position check appears only when MainActivity reports device type 2 and the
            // remote settings have CPG enabled. A flag value of 0 shows the success icon and
            // listener, and any other value shows the failure ones.
            if (((MainActivity) getActivity()).getDeviceType() == 2 &&
                    ((MainActivity) getActivity()).getRemoteDeviceSettingsItem().isCpgEnabled()) {
                rootView.findViewById(R.id.cdl_result_check_layout).setVisibility(View.VISIBLE);
                if (positionDetection == 0) {
                    rootView.findViewById(R.id.cdl_result_check_layout)
                            .setOnClickListener(onPositionDetectionProperListener);
                    ((ImageView) rootView.findViewById(R.id.cdl_result_check_view))
                            .setImageResource(R.drawable.cdl_cpg_success);
                } else {
                    rootView.findViewById(R.id.cdl_result_check_layout)
                            .setOnClickListener(onPositionDetectionImproperListener);
                    ((ImageView) rootView.findViewById(R.id.cdl_result_check_view))
                            .setImageResource(R.drawable.cdl_cpg_failure);
                }
            }

            // Each of the remaining flags is shown only when it equals 1; otherwise its layout
            // keeps the visibility it was inflated with.
            int irb = measurementStatus.getIrregularPulseDetection();
            if (irb == 1) {
                rootView.findViewById(R.id.cdl_result_irb_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cdl_result_irb_view).setOnClickListener(onIhbViewClickListener);
            }

            int cuff = measurementStatus.getCuffFitDetection();
            if (cuff == 1) {
                rootView.findViewById(R.id.cdl_result_cuff_error_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cdl_result_cuff_error_view).setOnClickListener(onCuffErrorClickListener);
            }

            int motion = measurementStatus.getBodyMovementDetection();
            if (motion == 1) {
                rootView.findViewById(R.id.cdl_result_motion_error_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.cdl_result_motion_error_view)
                        .setOnClickListener(onMotionErrorClickListener);
            }
        }
    }

    /**
     * Stays null until setResultValue runs, and is read only when the bar is tapped.
     */
    private BaseTableItem baseTableItem;
    private View.OnClickListener onJncBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            JncTableDialogFragment.showJncTableDialog(getChildFragmentManager(), baseTableItem);
        }
    };
    private View.OnClickListener onTakeAgainViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).requestRestartMeasurement();
        }
    };

    /**
     * Maps each of the three known error codes to a message and hides the position-check layout.
     * Any other code throws IllegalArgumentException before a dialog is built.
     */
    private void showMeasurementErrorDialog(MeasurementError error) {
        int errorStatus = error.getErrorStatus();
        String message;
        if (errorStatus == MeasurementError.ERROR_1) {
            message = getString(R.string.cdl_error_err1);
            rootView.findViewById(R.id.cdl_result_check_layout).setVisibility(View.INVISIBLE);
        } else if (errorStatus == MeasurementError.ERROR_2) {
            message = getString(R.string.cdl_error_err2);
            rootView.findViewById(R.id.cdl_result_check_layout).setVisibility(View.INVISIBLE);
        } else if (errorStatus == MeasurementError.ERROR_3) {
            message = getString(R.string.cdl_error_err3);
            rootView.findViewById(R.id.cdl_result_check_layout).setVisibility(View.INVISIBLE);
        } else {
            throw new IllegalArgumentException("Unknown Error Status: " + errorStatus);
        }
        // The themed context wrapper gives the alert the library's dialog style.
        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(new ContextThemeWrapper(this.getActivity(), R.style.CdlTheme_Dialog));
        // Because the alert can't be cancelled, OK is the only way to close it; OK clears the
        // stored error on MainActivity so a later onActivityCreated does not show it again.
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.cdl_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ((MainActivity) getActivity()).resetMeasurementError();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Registered with BleService's intent filter but acts only on the measurement-error action;
     * when the intent carries no bundle of values, it is ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BleService.ACTION_DEVICE_ERROR_MEASUREMENT)) {
                Bundle bundle = intent.getBundleExtra(BleService.EXTRA_VALUES);
                if (bundle == null) {
                    return;
                }
                MeasurementError error =
                        (MeasurementError) bundle.getSerializable(
                                StateMachine.KEY_DEVICE_ERROR_MEASUREMENT);

                // The error read from the bundle is passed to the alert unchanged, so an unknown
                // code throws there.
                showMeasurementErrorDialog(error);
            }
        }
    };
}
