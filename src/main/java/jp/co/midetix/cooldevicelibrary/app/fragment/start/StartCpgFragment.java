/*
 * Shows the start screen for a wrist-angle check and, while the fragment is resumed, updates it
 * from broadcasts sent by BleService. The receiver is registered in onResume and unregistered in
 * onPause, so nothing changes while paused. An acceleration broadcast hides the start controls and
 * sends its angle to setAccelerationValue. That method turns the angle into a level from -5 to 5,
 * counted from a base angle in the remote device settings, and shows a matching image and a high,
 * just or low message. A user-waiting broadcast brings back the wrist image and the start layout
 * through initCpg.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.midetix.cooldevicelibrary.R;
import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.ble.BleService;
import jp.co.midetix.cooldevicelibrary.ble.gatt.AndCustomService;
import jp.co.midetix.cooldevicelibrary.state.StateMachine;

public class StartCpgFragment extends StartBaseFragment {
    public static final String TAG = "StartCpgFragment";

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Handles two actions from the BleService filter and ignores any other. An acceleration
     * reading needs both the type extra and the values bundle, and returns early when the bundle
     * is missing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BleService.ACTION_RECEIVED_VALUES)){
                String type = intent.getStringExtra(BleService.EXTRA_TYPE);
                Bundle intentValues = intent.getBundleExtra(BleService.EXTRA_VALUES);
                if(intentValues == null){
                    return;
                }
                // Only the current-acceleration type is acted on; other value types in the same
                // action are dropped.
                if(type.equals(StateMachine.TYPE_CURRENT_ACCELERATION)){
                    // Angle
                    AndCustomService.AccelerationValueItem item = (AndCustomService.AccelerationValueItem)intentValues.getSerializable(StateMachine.KEY_CURRENT_ACCELERATION);
                    if(item != null){
                        setAccelerationValue(item);
                    }
                }
            } else if(action.equals(BleService.ACTION_USER_EVENT_WAITING)) {
                // Resets the screen so the user can start again after the angle feedback replaced
                // the start controls.
                initCpg();
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((ImageView) rootView.findViewById(R.id.cdl_start_measurement_image_view)).setImageResource(R.drawable.wrist);
        // The feedback message stays hidden until the first acceleration reading makes it visible.
        rootView.findViewById(R.id.cdl_inflate_message).setVisibility(View.INVISIBLE);
        // Only the presence of arguments matters; their contents are not read. With arguments the
        // init message is shown, otherwise the CPG start message.
        if(getArguments() != null){
            ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_message_start_init);
        } else {
            ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_message_start_cpg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must stay paired with the unregister in onPause, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        getActivity().registerReceiver(broadcastReceiver, BleService.getCdlBleServiceIntentFilter());
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void initCpg(){
        ((ImageView) rootView.findViewById(R.id.cdl_start_measurement_image_view)).setImageResource(R.drawable.wrist);
        // Shows the start controls again, undoing the hiding done in setAccelerationValue.
        rootView.findViewById(R.id.cdl_start_measurement_start_layout).setVisibility(View.VISIBLE);
    }

    private void setAccelerationValue(AndCustomService.AccelerationValueItem accelerationValueItem){
        if(accelerationValueItem == null){
            return;
        }
        // Every reading swaps the start controls for the feedback message, so the start button
        // stays hidden until a user-waiting broadcast arrives.
        rootView.findViewById(R.id.cdl_start_measurement_start_layout).setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.cdl_inflate_message).setVisibility(View.VISIBLE);
        if(rootView == null){
            return;
        }
        ImageView imageView = (ImageView)rootView.findViewById(R.id.cdl_start_measurement_image_view);
        int level = 0;
        int angle = accelerationValueItem.getAngle();
        // The cast needs the host activity to be MainActivity. The settings are read again on
        // every reading, so a change to the user's position takes effect on the next broadcast.
        AndCustomService.DeviceSettingsItem deviceSettings = ((MainActivity)getActivity()).getRemoteDeviceSettingsItem();
        // 基準角度（自分の位置が有効ならその角度、無効なら33）
        int comparisonBaseAngle = 33;
        if(deviceSettings.isMyPositionEnabled()) {
            comparisonBaseAngle = deviceSettings.getMyPositionAngle();
        }
        // Bands are checked from the top down, each offset by the base angle. For example, with
        // the default base 33 and an angle of 100, the first band runs from 91 to 180, so the
        // level is 5. An angle that falls in no band keeps level 0.
        if(58+comparisonBaseAngle <= angle && angle <= 147+comparisonBaseAngle){
            level = 5;
        } else if(34+comparisonBaseAngle <= angle && angle <= 57+comparisonBaseAngle){
            level = 4;
        } else if(24+comparisonBaseAngle <= angle && angle <= 33+comparisonBaseAngle){
            level = 3;
        } else if(14+comparisonBaseAngle <= angle && angle <= 23+comparisonBaseAngle){
            level = 2;
        } else if(9+comparisonBaseAngle <= angle && angle <= 13+comparisonBaseAngle){
            level = 1;
        } else if(-7+comparisonBaseAngle <= angle && angle <= 8){
            level = 0;
        } else if(-12+comparisonBaseAngle <= angle && angle <= -8+comparisonBaseAngle){
            level = -1;
        } else if(-17+comparisonBaseAngle <= angle && angle <= -13+comparisonBaseAngle){
            level = -2;
        } else if(-22+comparisonBaseAngle <= angle && angle <= -18+comparisonBaseAngle){
            level = -3;
        } else if(-27+comparisonBaseAngle <= angle && angle <= -23+comparisonBaseAngle){
            level = -4;
        } else if(148+comparisonBaseAngle <= angle && angle <= 327+comparisonBaseAngle){
            level = -5;
        } else if(-33+comparisonBaseAngle <= angle && angle <= comparisonBaseAngle-28){
            level = -5;
        }

        // 判定位置: 0 = 低い, 1 = ちょうど, 2 = 高い
        if(level == 0 && accelerationValueItem.getJudgePosition() == 1 ||
                level > 0 && accelerationValueItem.getJudgePosition() == 2 ||
                level < 0 && accelerationValueItem.getJudgePosition() == 0){
            // Reached only when the level's direction matches the device's judge position: level 0
            // with 1, a positive level with 2, or a negative level with 0. The image then shows
            // how far off the angle is, from 1 to 5 steps.
            if(level == 5) {
                imageView.setImageResource(R.drawable.cdl_cpg_h_5);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_high);
            } else if(level == 4) {
                imageView.setImageResource(R.drawable.cdl_cpg_h_4);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_high);
            } else if(level == 3) {
                imageView.setImageResource(R.drawable.cdl_cpg_h_3);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_high);
            } else if(level == 2) {
                imageView.setImageResource(R.drawable.cdl_cpg_h_2);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_high);
            } else if(level == 1) {
                imageView.setImageResource(R.drawable.cdl_cpg_h_1);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_high);
            } else if(level == 0) {
                imageView.setImageResource(R.drawable.cdl_cpg_m);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_just);
            } else if(level == -1) {
                imageView.setImageResource(R.drawable.cdl_cpg_l_1);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_low);
            } else if(level == -2) {
                imageView.setImageResource(R.drawable.cdl_cpg_l_2);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_low);
            } else if(level == -3) {
                imageView.setImageResource(R.drawable.cdl_cpg_l_3);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_low);
            } else if(level == -4) {
                imageView.setImageResource(R.drawable.cdl_cpg_l_4);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_low);
            } else {
                // The only level left here is -5.
                imageView.setImageResource(R.drawable.cdl_cpg_l_5);
                ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_low);
            }
        } else if(accelerationValueItem.getJudgePosition() == 0){
            // The level disagrees with the judge position, so only the device's verdict is shown
            // at its mildest step. For example, level 3 with judge position 0 shows the first low
            // image.
            imageView.setImageResource(R.drawable.cdl_cpg_l_1);
            ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_low);
        } else if(accelerationValueItem.getJudgePosition() == 2){
            imageView.setImageResource(R.drawable.cdl_cpg_h_1);
            ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_high);
        } else {
            // Reached for judge position 1 with a nonzero level, or any value other than 0, 1 or
            // 2.
            imageView.setImageResource(R.drawable.cdl_cpg_m);
            ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_cpg_just);
        }
    }
}
