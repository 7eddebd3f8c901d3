/*
 * Shows the start screen for a measurement, picking the init or measurement message by whether
 * arguments were passed, and hides the feedback message.
 */
package jp.co.midetix.cooldevicelibrary.app.fragment.start;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jp.co.midetix.cooldevicelibrary.R;

public class StartMeasurementFragment extends StartBaseFragment {

    private static final String TAG = "StartMeasurementFragment";

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the presence of arguments is checked; their contents are not read.
        if(getArguments() != null){
            ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_message_start_init);
        } else {
            ((TextView) rootView.findViewById(R.id.cdl_start_measurement_message)).setText(R.string.cdl_message_start_measurement);
        }
        rootView.findViewById(R.id.cdl_inflate_message).setVisibility(View.INVISIBLE);
    }
}
