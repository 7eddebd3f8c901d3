package jp.co.midetix.andconnectwi.view.detected;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothDevice;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.gatt.BleReceivedService;
import jp.co.midetix.andconnectwi.utilities.ADSharedPreferences;

/**
 * <code>Fragment</code> class of detected bluetooth device.
 */
public class DetectedFragment extends Fragment {

    /**
     * To communicate with activity or other object.
     */
    public interface OnDetectedFragmentListener {

        /**
         * デバイスへの接続処理を開始する際に呼び出されます.
         * @return ユーザのメールアドレス、ニックネーム、デバイスのリスト.
         * @see #onSelectedDeviceName(String)
         */
        DetectedFragmentItem onShowDetectedDialog();

        /**
         * デバイスが選択された時に呼び出されます.
         * @param deviceName 選択されたデバイス名.
         */
        void onSelectedDeviceName(String deviceName);

        /**
         * The detected fragment is showing.
         */
        void onShowDetectedFragment();

        /**
         * The detected fragment is hiding.
         */
        void onHiddenDetectedFragment();
    }

    /**
     * Result of {@link OnDetectedFragmentListener#onShowDetectedDialog()}.
     */
    public static class DetectedFragmentItem implements Serializable{

        /** Device list */
        private ArrayList<BluetoothDevice> deviceArrayList;

        /** The mail address of user having logged in. */
        private String userMailAddress;

        /** The nick name of user having logged in. */
        private String userNickname;

        /** The nick name of user having logged in is update to database. */
        private boolean isUserNicknameUpdate;

        public ArrayList<BluetoothDevice> getDeviceArrayList() {
            return deviceArrayList;
        }

        public void setDeviceArrayList(ArrayList<BluetoothDevice> deviceArrayList) {
            this.deviceArrayList = deviceArrayList;
        }

        public String getUserMailAddress() {
            return userMailAddress;
        }

        public void setUserMailAddress(String userMailAddress) {
            this.userMailAddress = userMailAddress;
        }

        public String getUserNickname() {
            return userNickname;
        }

        public void setUserNickname(String userNickname) {
            this.userNickname = userNickname;
        }

        public boolean isUserNicknameUpdate() {
            return isUserNicknameUpdate;
        }

        public void setIsUserNicknameUpdate(boolean isUserNicknameUpdate) {
            this.isUserNicknameUpdate = isUserNicknameUpdate;
        }
    }

    /**
     * <code>Dialog</code> to select one of the detected devices.
     */
    public static class DetectedDialogFragment extends DialogFragment {

        /** {@value #TAG} */
        private static final String TAG = "DetectedDialogFragment";

        /**
         * The key of mail address.
         * <p>type : {@code String}</p>
         */
        private static final String KEY_USER_MAIL_ADDRESS = TAG + ".KEY_USER_MAIL_ADDRESS";

        /**
         * The key of nick name.
         * <p>type : {@code String}</p>
         */
        private static final String KEY_USER_NICKNAME = TAG + ".KEY_USER_NICKNAME";

        /**
         * To define whether <code>nick name</code> has updated or not.
         * <p>type : {@code Boolean}</p>
         */
        private static final String KEY_IS_USER_NICKNAME_UPDATE = TAG + ".KEY_IS_USER_NICKNAME_UPDATE";

        /**
         * To define whether stored data is read or a measurement is taken.
         * <p>type : {@code Boolean}</p>
         */
        private static final String KEY_IS_READ_STORED_DATA = TAG + ".KEY_IS_READ_STORED_DATA";

        /**
         * The key of categories bluetooth device list.
         * <p>type : {@code ArrayList<BluetoothDevice>}</p>
         */
        private static final String KEY_DEVICE_LIST = TAG + ".KEY_DEVICE_LIST";

        // Instance variables.
        /** To transmit event to activity or other object. */
        private OnDetectedDialogFragmentListener onDetectedDialogFragmentListener;

        /** OnDetectedDialogFragmentListener setter. */
        public void setOnDetectedDialogFragmentListener(OnDetectedDialogFragmentListener onDetectedDialogFragmentListener) {
            // The listener is kept only in this field, not in the arguments. A dialog recreated by
            // the framework has no listener, which is why the click handler checks for null.
            this.onDetectedDialogFragmentListener = onDetectedDialogFragmentListener;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Dialog init.
            Dialog dialog = new Dialog(getActivity());
            // requestFeature must run before setContentView, otherwise the platform throws.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.setContentView(R.layout.detected_dialog);
            // A transparent window background lets the layout's own shapes show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            ListView listView = (ListView) dialog.findViewById(R.id.detected_dialog_device_list);

            // Arguments.
            Bundle args = getArguments();
            // Without arguments the list gets no adapter and no click listener. Only the close
            // button works then.
            if(args != null){
                ArrayList<BluetoothDevice> deviceList = null;
                if (args.containsKey(KEY_DEVICE_LIST)) {
                    deviceList = args.getParcelableArrayList(KEY_DEVICE_LIST);
                }
                // Check mail address.
                if(!args.containsKey(KEY_USER_MAIL_ADDRESS)){
                    throw new IllegalArgumentException("user MailAddress not exist!");
                }
                String userMailAddress = args.getString(KEY_USER_MAIL_ADDRESS);

                // Check nick name.
                if(!args.containsKey(KEY_USER_NICKNAME)){
                    throw new IllegalArgumentException("user nickName not exist!");
                }
                String userNickName = args.getString(KEY_USER_NICKNAME);

                // Check device list.
                if(!args.containsKey(KEY_DEVICE_LIST)){
                    throw new IllegalArgumentException("isUserNicknameUpdate not exist!");
                }
                boolean isUserNicknameUpdate = args.getBoolean(KEY_IS_USER_NICKNAME_UPDATE);

                // Check isReadStoredData.
                if(!args.containsKey(KEY_IS_READ_STORED_DATA)){
                    throw new IllegalArgumentException("isReadStoredData not exist!");
                }
                final boolean isReadStoredData = args.getBoolean(KEY_IS_READ_STORED_DATA);

                // Set adapter.
                final DetectedDeviceAdapter detectedDeviceAdapter =
                        new DetectedDeviceAdapter(getActivity(), deviceList);

                listView.setAdapter(detectedDeviceAdapter);
                detectedDeviceAdapter.notifyDataSetChanged();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Close detected view.
                        if(getParentFragment() != null)((DetectedFragment)getParentFragment()).showDetectedView(false);

                        BluetoothDevice bluetoothDevice = (BluetoothDevice) detectedDeviceAdapter.getItem(i);
                        if (bluetoothDevice != null) {
                            // Callback selected device name.
                            if (onDetectedDialogFragmentListener != null) {
                                onDetectedDialogFragmentListener.onSelectedDeviceName(bluetoothDevice.getName());
                            }

                            // The mode flag is always set before connectDevice, so it is in place
                            // when the connection starts. The same order is used in both click
                            // listeners.
                            if (isReadStoredData) {
                                // Read stored data.
                                BleReceivedService.getInstance().setIsStoredReading(true);
                                BleReceivedService.getInstance().connectDevice(bluetoothDevice);
                            } else {
                                // Connect device.
                                if (bluetoothDevice != null) {
                                    // Take measurement.
                                    BleReceivedService.getInstance().setIsStoredReading(false);
                                    BleReceivedService.getInstance().connectDevice(bluetoothDevice);
                                }
                            }
                        }

                        // Close dialog.
                        dismiss();
                    }
                });
            }

            // Close.
            View closeBtn = dialog.findViewById(R.id.detected_dialog_close);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            return dialog;
        }

        /**
         * To communicate <code>DetectedDialogFragment</code> with activity or other object.
         */
        public interface OnDetectedDialogFragmentListener {
            /**
             * Callback for select device.
             * @param selectedDeviceName The name of selected device.
             */
            void onSelectedDeviceName(String selectedDeviceName);
        }

        /**
         * Show <code>DetectedDialogFragment</code>.
         * @param fragmentManager To show <code>DialogFragment</code>.
         */
        public static void showDetectedDialogFragment(FragmentManager fragmentManager,
                                String userMailAddress, String userNickname, boolean isUserNicknameUpdate, boolean isReadStoredData,
                                ArrayList<BluetoothDevice> deviceList,
                                OnDetectedDialogFragmentListener onDetectedDialogFragmentListener){
            // Create arguments.
            Bundle args = new Bundle();
            args.putString(KEY_USER_MAIL_ADDRESS, userMailAddress);
            args.putString(KEY_USER_NICKNAME, userNickname);
            args.putBoolean(KEY_IS_USER_NICKNAME_UPDATE, isUserNicknameUpdate);
            args.putBoolean(KEY_IS_READ_STORED_DATA, isReadStoredData);
            // The list is stored only in these arguments and read back in onCreateDialog.
            args.putParcelableArrayList(KEY_DEVICE_LIST, deviceList);

            // Create dialog.
            DetectedDialogFragment detectedDialogFragment = new DetectedDialogFragment();
            detectedDialogFragment.setArguments(args);
            detectedDialogFragment.setOnDetectedDialogFragmentListener(onDetectedDialogFragmentListener);

            // Show dialog.
            detectedDialogFragment.show(fragmentManager, TAG);
        }
    }

    /** To show or hide detected view. */
    private boolean isVisible = true;

    /** The y position of detected layout. */
    private int detectedLayoutY;

    /** The y position of detected animation layout. */
    private int detectedAnimationLayoutY;

    /** Arrow text view. */
    private TextView arrowTextView;

    /** Line layout. */
    private RelativeLayout detectedLayout;

    /** Animation layout. */
    private LinearLayout detectedAnimationLayout;

    /** Base root view. */
    private View detectedBaseView;

    /** <code>DetectedFragment</code> is ready or not. */
    private boolean isReady;

    /** To communicate with activity or other object. */
    private OnDetectedFragmentListener onDetectedFragmentListener;

    /**
     * Global layout listener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    detectedLayoutY = detectedLayout.getHeight();
                    detectedAnimationLayoutY = detectedAnimationLayout.getHeight();

                    // Both heights are 0 before layout, so they are read here. The panel starts
                    // pushed down by its own full height. The listener is removed from the same
                    // observer it was added to, so the measurement and this reset run only once.
                    detectedLayout.setTranslationY(detectedLayoutY);
                    detectedAnimationLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Close detected view as default.
                    isVisible = false;
                    // Ready is set only after both heights are known. Until then the show, hide
                    // and arrow animations use 0 as their target.
                    setIsReady(true);
                }
            };

    /**
     * To open process of take measurement the measurement data by bluetooth device.
     */
    private View.OnClickListener onTakeMeasurementClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(onDetectedFragmentListener != null){
                // Get data.
                DetectedFragmentItem detectedFragmentItem =
                        onDetectedFragmentListener.onShowDetectedDialog();

                // Connect device.
                if (detectedFragmentItem != null) {
                    // Get device array list.
                    ArrayList<BluetoothDevice> devices = detectedFragmentItem.getDeviceArrayList();
                    BluetoothDevice bluetoothDevice = null;
                    // With exactly one device the dialog is skipped and that device is connected
                    // directly. An empty list does nothing at all.
                    if (devices.size() == 1) {
                        // A device connect take measurement automatically.
                        bluetoothDevice = devices.get(0);
                        // A device with a null name is not connected. The callback below still
                        // runs and receives that null name.
                        if (bluetoothDevice.getName() != null) {
                            // Take measurement.
                            BleReceivedService.getInstance().setIsStoredReading(false);
                            BleReceivedService.getInstance().connectDevice(bluetoothDevice);
                        }

                        // Callback.
                        onDetectedFragmentListener.onSelectedDeviceName(bluetoothDevice.getName());

                    } else if (devices.size() > 1) {
                        // Select detected device from dialog.
                        DetectedDialogFragment.showDetectedDialogFragment
                                (getChildFragmentManager(),
                                        detectedFragmentItem.getUserMailAddress(),
                                        detectedFragmentItem.getUserNickname(),
                                        detectedFragmentItem.isUserNicknameUpdate(), false,
                                        detectedFragmentItem.getDeviceArrayList(),
                                        onDetectedDialogFragmentListener);
                    }
                }
            }
        }
    };

    /**
     * To open process of reading the stored measurement data.
     */
    private View.OnClickListener onReadStoredDataClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(onDetectedFragmentListener != null){
                DetectedFragmentItem detectedFragmentItem =
                        onDetectedFragmentListener.onShowDetectedDialog();

                // Connect device.
                if (detectedFragmentItem != null) {
                    ArrayList<BluetoothDevice> devices = detectedFragmentItem.getDeviceArrayList();
                    BluetoothDevice bluetoothDevice = null;
                    if (devices.size() == 1) {
                        // A single device is connected automatically.
                        bluetoothDevice = devices.get(0);
                        if (bluetoothDevice.getName() != null) {
                            // Read stored data.
                            BleReceivedService.getInstance().setIsStoredReading(true);
                            BleReceivedService.getInstance().connectDevice(bluetoothDevice);
                        }

                        // Callback.
                        onDetectedFragmentListener.onSelectedDeviceName(bluetoothDevice.getName());
                    } else if (devices.size() > 1) {
                        // Select detected device from dialog.
                        DetectedDialogFragment.showDetectedDialogFragment
                                (getChildFragmentManager(),
                                        detectedFragmentItem.getUserMailAddress(),
                                        detectedFragmentItem.getUserNickname(),
                                        detectedFragmentItem.isUserNicknameUpdate(), true,
                                        detectedFragmentItem.getDeviceArrayList(),
                                        onDetectedDialogFragmentListener);
                    }
                }

            }
        }
    };

    /**
     * To communicate <code>DetectedDialogFragment</code> with activity or other object.
     */
    private DetectedDialogFragment.OnDetectedDialogFragmentListener onDetectedDialogFragmentListener =
            new DetectedDialogFragment.OnDetectedDialogFragmentListener(){
                @Override
                public void onSelectedDeviceName(String selectedDeviceName) {
                    if(onDetectedFragmentListener != null){
                        onDetectedFragmentListener.onSelectedDeviceName(selectedDeviceName);
                    }
                }
            };

    /**
     * To show or hide detected view when the arrow view is clicked.
     */
    private View.OnClickListener onDetectedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each arrow click flips between the shown and hidden states.
            showDetectedView(!isVisible);
        }
    };

    /**
     * Consumes touch events on the background.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true marks the touch as handled, so views behind the dimmed background get
            // nothing.
            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        detectedBaseView = inflater.inflate(R.layout.fragment_detected, container, false);

        return detectedBaseView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This replaces the inflated root with a view found through the activity. Every id here is
        // looked up in the whole activity hierarchy, and the first match wins.
        detectedBaseView = getActivity().findViewById(R.id.detected_base_view);
        // The background starts fully transparent. showDetectedView(true) fades it to 0.4 and
        // hiding fades it back to 0.
        detectedBaseView.setAlpha(0.0f);
        detectedLayout = (RelativeLayout) getActivity().findViewById(R.id.cdl_detected_layout);
        detectedAnimationLayout = (LinearLayout) getActivity().findViewById(R.id.cdl_detected_animation_layout);

        LinearLayout takeMeasurementLayout = (LinearLayout) getActivity().findViewById(R.id.detected_take_measurement_layout);
        takeMeasurementLayout.setOnClickListener(onTakeMeasurementClickListener);

        LinearLayout readStoredDataLayout = (LinearLayout) getActivity().findViewById(R.id.detected_read_stored_data_layout);
        readStoredDataLayout.setOnClickListener(onReadStoredDataClickListener);

        arrowTextView = (TextView) getActivity().findViewById(R.id.cdl_arrow_text_view);
        // The arrow strings set in showDetectedView and showArrowView are drawn with this asset
        // font.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        arrowTextView.setTypeface(font);
        arrowTextView.setOnClickListener(onDetectedClickListener);

        // Heights are not known yet at this point. They are read in onGlobalLayoutListener after
        // the first layout pass.
        detectedAnimationLayout.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

        // Hide read stored data layout for guest user.
        String userName = ADSharedPreferences.getString("login_username", "");
        // The match ignores case. The empty default never matches. INVISIBLE hides the option but
        // keeps its space in the layout.
        if(userName.equalsIgnoreCase("Guest")){
            readStoredDataLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Show or hide detected view.
     * @param isShow Show or hide detected view.
     */
    public void showDetectedView(boolean isShow){
        if(isShow) {
            ObjectAnimator animation = ObjectAnimator.ofFloat(detectedLayout, "translationY", 0);
            animation.setDuration(250);
            animation.start();

            arrowTextView.setText(getResources().getString(R.string.arrow_down));
            isVisible = true;

            // Animation for background.
            ObjectAnimator backgroundAnimation = ObjectAnimator.ofFloat(detectedBaseView, "alpha", 0.4f);
            backgroundAnimation.setDuration(250);
            backgroundAnimation.start();
            // While the panel is shown, every touch on the dimmed background is consumed. The
            // listener is cleared on hide so touches pass through again.
            detectedBaseView.setOnTouchListener(onTouchListener);

            if(onDetectedFragmentListener != null){
                onDetectedFragmentListener.onShowDetectedFragment();
            }
        }else{
            // Hiding moves the panel down by the animation layout's height, not by the full height
            // used at start and in showArrowView(false). For example, heights of 400 and 100 give
            // 100 here but 400 there. The value stays 0 until the first layout pass, so calling
            // this before isReady() is true leaves the panel in place.
            ObjectAnimator animation = ObjectAnimator.ofFloat(detectedLayout, "translationY", detectedAnimationLayoutY);
            animation.setDuration(250);
            animation.start();

            arrowTextView.setText(getResources().getString(R.string.arrow_up));
            isVisible = false;

            // Animation for background.
            ObjectAnimator backgroundAnimation = ObjectAnimator.ofFloat(detectedBaseView, "alpha", 0.0f);
            backgroundAnimation.setDuration(250);
            backgroundAnimation.start();
            detectedBaseView.setOnTouchListener(null);

            if(onDetectedFragmentListener != null){
                onDetectedFragmentListener.onHiddenDetectedFragment();
            }
        }
    }

    /**
     * Show or hide arrow view of detected view.
     * @param isShow Show or hide detected view.
     */
    public void showArrowView(boolean isShow){
        if(isShow) {
            // This moves the panel to the same collapsed position as showDetectedView(false). It
            // leaves isVisible, the arrow text, the background and the listener callbacks
            // unchanged.
            ObjectAnimator animation = ObjectAnimator.ofFloat(detectedLayout, "translationY", detectedAnimationLayoutY);
            animation.setDuration(250);
            animation.start();
        }else{
            // This moves the panel fully off by its whole height. It also restores the panel's
            // alpha to 1.0 and drops the background touch blocker, but no hidden callback is sent.
            ObjectAnimator animation = ObjectAnimator.ofFloat(detectedLayout, "translationY", detectedLayoutY);
            animation.setDuration(250);
            animation.start();

            arrowTextView.setText(getResources().getString(R.string.arrow_up));
            isVisible = false;

            // Animation for detected layout.
            ObjectAnimator detectedLayoutAnimation = ObjectAnimator.ofFloat(detectedLayout, "alpha", 1.0f);
            detectedLayoutAnimation.setDuration(250);
            detectedLayoutAnimation.start();

            // Animation for background.
            ObjectAnimator backgroundAnimation = ObjectAnimator.ofFloat(detectedBaseView, "alpha", 0.0f);
            backgroundAnimation.setDuration(250);
            backgroundAnimation.start();
            detectedBaseView.setOnTouchListener(null);
        }
    }

    /**
     * OnDetectedFragmentListener setter.
     * @param onDetectedFragmentListener Activity to communicate with this fragment.
     */
    public void setOnDetectedFragmentListener(OnDetectedFragmentListener onDetectedFragmentListener){
        this.onDetectedFragmentListener = onDetectedFragmentListener;
    }

    /**
     * Checks whether <code>DetectedFragment</code> is ready.
     * @return {@code true } if <code>DetectedFragment</code> is ready.
     *         {@code false} if <code>DetectedFragment</code> isn't ready.
     */
    public synchronized boolean isReady() {
        return isReady;
    }

    /**
     * Set whether <code>DetectedFragment</code> is ready.
     * @param isReady <code>DetectedFragment</code> is ready or not.
     */
    public synchronized void setIsReady(boolean isReady) {
        this.isReady = isReady;
    }
}
