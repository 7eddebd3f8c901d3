/*
 * Shows live cuff pressure during a measurement and lets the user stop it. BLE broadcasts received
 * while the fragment is resumed store the latest pressure in a shared field; motion or cuff error
 * types also flash an error icon once. A Timer task reads that field every 500 ms and posts to the
 * main thread to push it into the donut view, together with the current unit from MainActivity. A
 * start-of-result broadcast shows a non-cancelable progress dialog. onPause dismisses that dialog,
 * stops the timer and unregisters the receiver, so it must stay paired with onResume, which
 * creates both the timer and the registration.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.measurement;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.app.fragment.BaseFragment;
import jp.co.midetix.cooldevicelibrary.ble.BleService;

public class MeasurementFragment extends BaseFragment {

    public static final String TAG = "MeasurementFragment";
    private static final long REFRESH_TIME = 500;
    /**
     * This flag is public, so other classes can read it. It is set true when a motion error
     * arrives, alone or together with a cuff error, and this class never resets it.
     */
    public boolean isBodyMovement;
    private View rootView;
    /**
     * These flags, with isCuffErrorFlashed, make each error icon flash only on its first report;
     * later error broadcasts only update the pressure.
     */
    private boolean isMotionErrorFlashed;
    private boolean isCuffErrorFlashed;
    private Handler uiHandler;
    /**
     * The receiver writes this through setPressureValue, and the timer's posted runnable reads it
     * on the main thread. Only the last value written before a tick is drawn.
     */
    private float pressure;
    private MeasurementDonutView measurementDonutView;
    private Timer donutViewRefreshTimer;
    private DonutViewRefreshTimerTask donutViewRefreshTimerTask;
    private ProgressDialog progressDialog;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.cdl_fragment_measurement, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Timer ticks run on a background thread, so view updates are posted through this
        // main-looper handler.
        uiHandler = new Handler(Looper.getMainLooper());

        // get unit
        MainActivity mainActivity = ((MainActivity) getActivity());
        // The unit is set on the view once here; each later tick also passes the current unit to
        // setProgress.
        byte unit = mainActivity.getRemoteBloodPressureUnitSettingsItem().getUnit();
        measurementDonutView = (MeasurementDonutView) rootView.findViewById(R.id.cdl_measurement_pressure_value);
        measurementDonutView.setUnit(unit);

        // button
        rootView.findViewById(R.id.cdl_measurement_stop_button).setOnClickListener(onStopButtonClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // timer
        donutViewRefreshTimerTask = new DonutViewRefreshTimerTask();
        donutViewRefreshTimer = new Timer();
        // The first tick comes after 500 ms and then every 500 ms. A fresh Timer is needed on
        // every resume because a cancelled Timer cannot schedule again.
        donutViewRefreshTimer.scheduleAtFixedRate(donutViewRefreshTimerTask, REFRESH_TIME, REFRESH_TIME);

        // register broadcast receiver
        getActivity().registerReceiver(broadcastReceiver, BleService.getCdlBleServiceIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        // donut timer
        donutViewRefreshTimer.cancel();
        donutViewRefreshTimer = null;
        donutViewRefreshTimerTask = null;
        // Dismissing here keeps the dialog from outliving the paused screen. progressDialog stays
        // non-null, so a later start broadcast will not create another one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // unregister broadcast receiver
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * The receiver calls this for each pressure broadcast; the gauge shows the value only on the
     * next timer tick, not immediately.
     */
    public synchronized void setPressureValue(float pressure) {
        this.pressure = pressure;
    }

    private View.OnClickListener onStopButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((MainActivity) getActivity()).requestStopMeasurement();
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Two actions are handled: received values, which are dispatched by type string, and
            // the start of receiving a blood pressure result. Other actions are ignored.
            if (action.equals(BleService.ACTION_RECEIVED_VALUES)) {
                String type = intent.getStringExtra(BleService.EXTRA_TYPE);
                Bundle values = intent.getBundleExtra(BleService.EXTRA_VALUES);

                // A broadcast without a values bundle is dropped and the stored pressure stays
                // unchanged.
                if (values == null) {
                    return;
                }

                // Each type carries its pressure under its own key. All four branches store the
                // pressure, so the gauge keeps moving while errors are reported.
                if (type.equals("jp.co.midetix.cooldevicelibrary.state.StateMachine.TYPE_CURRENT_PRESSURE")) {
                    float currentValue = values.getFloat("jp.co.midetix.cooldevicelibrary.state.StateMachine.KEY_CURRENT_PRESSURE");
                    setPressureValue(currentValue);
                } else if (type.equals("jp.co.midetix.cooldevicelibrary.state.StateMachine.TYPE_CURRENT_PRESSURE_MOTION_ERROR")) {
                    float currentValue = values.getFloat("jp.co.midetix.cooldevicelibrary.state.StateMachine.KEY_CURRENT_PRESSURE_MOTION_ERROR");
                    setPressureValue(currentValue);
                    if (!isMotionErrorFlashed) {
                        // The icon is made visible first because flashView only animates alpha;
                        // the final fade-in leaves it shown.
                        rootView.findViewById(R.id.cdl_measurement_motion_error_image_view).setVisibility(View.VISIBLE);
                        flashView(rootView.findViewById(R.id.cdl_measurement_motion_error_image_view));
                        isMotionErrorFlashed = true;
                        isBodyMovement = true;
                    }
                } else if (type.equals("jp.co.midetix.cooldevicelibrary.state.StateMachine.TYPE_CURRENT_PRESSURE_CUFF_ERROR")) {
                    float currentValue = values.getFloat("jp.co.midetix.cooldevicelibrary.state.StateMachine.KEY_CURRENT_PRESSURE_CUFF_ERROR");
                    setPressureValue(currentValue);
                    if (!isCuffErrorFlashed) {
                        rootView.findViewById(R.id.cdl_measurement_cuff_error_image_view).setVisibility(View.VISIBLE);
                        flashView(rootView.findViewById(R.id.cdl_measurement_cuff_error_image_view));
                        isCuffErrorFlashed = true;
                    }
                } else if (type.equals("jp.co.midetix.cooldevicelibrary.state.StateMachine.TYPE_CURRENT_PRESSURE_MOTION_AND_CUFF_ERROR")) {
                    float currentValue = values.getFloat("jp.co.midetix.cooldevicelibrary.state.StateMachine.KEY_CURRENT_PRESSURE_MOTION_AND_CUFF_ERROR");
                    setPressureValue(currentValue);
                    if (!isMotionErrorFlashed) {
                        rootView.findViewById(R.id.cdl_measurement_motion_error_image_view).setVisibility(View.VISIBLE);
                        flashView(rootView.findViewById(R.id.cdl_measurement_motion_error_image_view));
                        isMotionErrorFlashed = true;
                        isBodyMovement = true;
                    }
                    if (!isCuffErrorFlashed) {
                        rootView.findViewById(R.id.cdl_measurement_cuff_error_image_view).setVisibility(View.VISIBLE);
                        flashView(rootView.findViewById(R.id.cdl_measurement_cuff_error_image_view));
                        isCuffErrorFlashed = true;
                    }
                }
            } else if (action.equals(BleService.ACTION_START_RECEIVED_BLOOD_PRESSURE)) {
                // The dialog is created at most once per fragment instance, and
                // setCancelable(false) keeps back from dismissing it.
                if (progressDialog == null) {
                    // The ContextThemeWrapper applies the library's dialog style to the dialog.
                    progressDialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.CdlTheme_Dialog));
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle(R.string.cdl_measurement_received_data_title);
                    progressDialog.setMessage(getResources().getString(R.string.cdl_measurement_received_data_message));
                    progressDialog.show();
                }
            }
        }
    };

    private class DonutViewRefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // set donut chart data
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted work can run after the fragment has left its activity; getActivity is
                    // then null, and the tick is skipped.
                    if (rootView == null || MeasurementFragment.this.getActivity() == null) {
                        return;
                    }
                    MainActivity mainActivity = ((MainActivity) MeasurementFragment.this.getActivity());
                    byte unit = mainActivity.getRemoteBloodPressureUnitSettingsItem().getUnit();

                    // setProgress caps the value and invalidates the view, so the redraw happens
                    // on the main thread.
                    measurementDonutView.setProgress(pressure, unit);
                }
            });
        }
    }

    /**
     * flash imageview
     * @param view flash view
     */
    private void flashView(View view) {
        // Five 500 ms alpha steps, played one after another, blink the view twice and leave it
        // fully opaque after 2.5 seconds.
        List<Animator> animatorList = new ArrayList<>();
        // fadeIn
        ObjectAnimator fadeIn1 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fadeIn1.setDuration(500);
        // fadeOut
        ObjectAnimator fadeOut1 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        fadeOut1.setDuration(500);
        // fadeIn
        ObjectAnimator fadeIn2 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fadeIn2.setDuration(500);
        // fadeOut
        ObjectAnimator fadeOut2 = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        fadeOut2.setDuration(500);
        // fadeIn
        ObjectAnimator fadeIn3 = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        fadeIn3.setDuration(500);
        // order
        animatorList.add(fadeIn1);
        animatorList.add(fadeOut1);
        animatorList.add(fadeIn2);
        animatorList.add(fadeOut2);
        animatorList.add(fadeIn3);
        AnimatorSet animatorSet = new AnimatorSet();
        // playSequentially starts each animator in list order once the previous one ends.
        animatorSet.playSequentially(animatorList);
        animatorSet.start();
    }
}
