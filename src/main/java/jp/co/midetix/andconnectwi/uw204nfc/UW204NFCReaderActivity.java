/*
 * Runs one NFC exchange with the device in one of two modes chosen by the launching Intent:
 * writing user parameters or reading activity data. onCreate shows a waiting screen and prepares
 * foreground dispatch, which is on while the activity is resumed. A discovered NfcF tag arrives in
 * onNewIntent and starts a UW204 operation. Its callback turns dispatch off, then shows a
 * completed or error screen. On error, the retry button turns dispatch back on; on success, a
 * delayed runnable opens the dashboard two seconds later. Sync results are saved to the current
 * user's database before the screen changes.
 */
package jp.co.midetix.andconnectwi.uw204nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.midetix.andconnectwi.DashboardActivity;
import jp.co.midetix.andconnectwi.R;
import jp.co.midetix.andconnectwi.entities.DataBase;
import jp.co.midetix.andconnectwi.entities.RegistrationInfoBean;

public class UW204NFCReaderActivity extends Activity {

    /**
     * Extra key, set to true on the intent handed to the dashboard after a successful sync.
     */
    public static final String UW204_DATA_SYNC = UW204NFCReaderActivity.class.getName() + "data.sync";

    private static final int
        MODE_SET_PARAM = 1,
        MODE_SYNC      = 2;

    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private IntentFilter[] filters;
    private String[][] techLists;
    private int mode;
    private UW204 uw204;
    private DataBase db;
    /**
     * Non-null only while a delayed move to the dashboard is pending; onResume and onPause check
     * it to re-post or cancel that move.
     */
    private Handler finishHandler;
    private FinishRunnable finishRunnable = new FinishRunnable();

    private UW204.Callback setParamCallback = new UW204.Callback() {
        @Override
        public void callback(UW204 uw204, final int error) {
            // runOnUiThread keeps view changes on the main thread whichever thread the library
            // calls back on.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableNfc();
                    if (error == 0) {
                        setupViews(ViewType.settingsCompleted);
                        // Stores a per-user flag showing that parameters were written;
                        // UW204NFCSettingsActivity keeps it in SharedPreferences.
                        UW204NFCSettingsActivity.setReady(UW204NFCReaderActivity.this, true);
                        // 成功時はすぐDashboardには行かず、完了メッセージを表示する。
                        gotoDashboard(null);
                    } else {
                        setupViews(ViewType.settingsError);
                    }
                }
            });
        }
    };

    private UW204.Callback syncCallback = new UW204.Callback() {
        @Override
        public void callback(UW204 uw204, final int error) {
            if (error == 0) {
                Log.d("UW-204NFC", "did read activity data.");
                // Records go to the database through both entry calls and are then cleared from
                // the wrapper, so a later callback on the same wrapper finds null and stores
                // nothing.
                if (uw204.activities != null && db != null) {
                    db.uw204Entry(uw204.activities);
                    db.uw204EntryUnsynced(uw204.activities);
                    Log.d("UW-204NFC", "did update activity database.");
                    uw204.activities = null;
                }
            }
            // Releases the database only when the reporting wrapper is the one started last, so a
            // late callback from an earlier tag does not drop the database that a newer sync is
            // using.
            if (uw204 == UW204NFCReaderActivity.this.uw204) db = null;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disableNfc();
                    if (error == 0) {
                        setupViews(ViewType.syncCompleted);
                        Intent intent = new Intent();
                        intent.putExtra(UW204_DATA_SYNC, true);
                        // 成功時はすぐDashboardには行かず、完了メッセージを表示する。
                        gotoDashboard(intent);
                    } else {
                        setupViews(ViewType.syncError);
                    }
                }
            });
        }
    };

    /**
     * startToSetParam reads the param back with getSerializableExtra, which is why UW204Param
     * implements Serializable.
     */
    public static void startActivityToSetParam(UW204.UW204Param param, Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("mode", MODE_SET_PARAM);
        intent.putExtra("param", param);
        intent.setClass(activity, UW204NFCReaderActivity.class);
        activity.startActivity(intent);
    }

    public static void startActivityToSync(Activity activity) {
        Intent intent = new Intent();
        intent.putExtra("mode", MODE_SYNC);
        intent.setClass(activity, UW204NFCReaderActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uw204nfc_reader);
        initNfcReader();
        // Stays 0 when the extra is missing; then no waiting screen is set and onNewIntent ignores
        // every tag.
        mode = getIntent().getIntExtra("mode", 0);
        if (mode == MODE_SET_PARAM) {
            setupViews(ViewType.settingsWaiting);
        } else if (mode == MODE_SYNC) {
            setupViews(ViewType.syncWaiting);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each tag delivered by foreground dispatch starts a new UW204, which replaces the one in
        // the uw204 field.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            if (mode == MODE_SET_PARAM) {
                startToSetParam(tag);
            } else if (mode == MODE_SYNC) {
                startToSync(tag);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch has to be turned on again on every resume because onPause turns it off.
        enableNfc();
        // onPause cancelled the pending move; posting it again gives a fresh two-second delay, so
        // a completed screen still leads to the dashboard after returning.
        if (finishHandler != null) {
            finishHandler.removeCallbacks(finishRunnable);
            finishHandler.postDelayed(finishRunnable, 2 * 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        disableNfc();
        // 完了メッセージ表示後のDashboardへの遷移をキャンセルする。
        if (finishHandler != null) finishHandler.removeCallbacks(finishRunnable);
    }

    /**
     * Maps each state to an icon, title, message and button visibility, then rebinds both buttons.
     * Cancel finishes the activity. Retry shows retryState, the waiting screen of the same mode,
     * and turns dispatch back on because the callback turned it off. none and syncProgress match
     * no branch and return before any view changes.
     */
    private void setupViews(ViewType viewType) {
        int iconResourceId = R.drawable.nmark_box,
            titleResourceId = 0,
            messageResourceId = 0,
            cancelButtonVisibility = View.INVISIBLE,
            retryButtonVisibility = View.INVISIBLE;
        final ViewType retryState;
        if (viewType == ViewType.settingsWaiting) {
            retryState = ViewType.none;
            titleResourceId = R.string.uw204_settings_waiting_title;
            messageResourceId = R.string.uw204_settings_waiting_message;
            cancelButtonVisibility = View.VISIBLE;
        } else if (viewType == ViewType.settingsCompleted) {
            retryState = ViewType.none;
            titleResourceId = R.string.uw204_settings_completed_title;
            messageResourceId = R.string.uw204_settings_completed_message;
            iconResourceId = R.drawable.nfc_success;
        } else if (viewType == ViewType.settingsError) {
            retryState = ViewType.settingsWaiting;
            iconResourceId = R.drawable.nfc_fail;
            titleResourceId = R.string.uw204_settings_error_title;
            messageResourceId = R.string.uw204_settings_error_message;
            cancelButtonVisibility = View.VISIBLE;
            retryButtonVisibility = View.VISIBLE;
        } else if (viewType == ViewType.syncWaiting) {
            retryState = ViewType.none;
            titleResourceId = R.string.uw204_sync_waiting_title;
            messageResourceId = R.string.uw204_sync_waiting_message;
            cancelButtonVisibility = View.VISIBLE;
        } else if (viewType == ViewType.syncCompleted) {
            retryState = ViewType.none;
            iconResourceId = R.drawable.nfc_success;
            titleResourceId = R.string.uw204_sync_completed_title;
            messageResourceId = R.string.uw204_sync_completed_message;
        } else if (viewType == ViewType.syncError) {
            retryState = ViewType.syncWaiting;
            iconResourceId = R.drawable.nfc_fail;
            titleResourceId = R.string.uw204_sync_error_title;
            messageResourceId = R.string.uw204_sync_error_message;
            cancelButtonVisibility = View.VISIBLE;
            retryButtonVisibility = View.VISIBLE;
        } else {
            return;
        }
        ((TextView)findViewById(R.id.title_text)).setText(titleResourceId);
        ((TextView)findViewById(R.id.message_text)).setText(messageResourceId);
        TextView cancelButtonTextView = (TextView)findViewById(R.id.cancel_button);
        cancelButtonTextView.setVisibility(cancelButtonVisibility);
        cancelButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView retryButtonTextView = (TextView)findViewById(R.id.retry_button);
        retryButtonTextView.setVisibility(retryButtonVisibility);
        retryButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupViews(retryState);
                enableNfc();
            }
        });
        ((ImageView)findViewById(R.id.status_icon)).setImageResource(iconResourceId);
    }

    private enum ViewType {
        none,
        settingsWaiting,
        settingsCompleted,
        settingsError,
        syncWaiting,
        syncProgress,
        syncCompleted,
        syncError,
    }

    /**
     * Uses the stored intent, or an empty one when none was given (the settings case). It clears
     * finishHandler so a later onResume does not post the move again.
     */
    private class FinishRunnable implements Runnable {

        private Intent intent;

        @Override
        public void run() {
            Intent intent = this.intent;
            if (intent == null) intent = new Intent();
            intent.setClass(UW204NFCReaderActivity.this, DashboardActivity.class);
            startActivity(intent);
            finishHandler = null;
            finish();
        }
    }

    /**
     * The new Handler binds to the calling thread, which is the main thread here because both
     * callers run inside runOnUiThread.
     */
    private void gotoDashboard(Intent intent) {
        finishRunnable.intent = intent;
        finishHandler = new Handler();
        finishHandler.postDelayed(finishRunnable, 2 * 1000);
    }

    private void startToSetParam(Tag tag) {
        UW204.UW204Param param = (UW204.UW204Param)getIntent().getSerializableExtra("param");

        uw204 = new UW204(this, setParamCallback, tag);
        uw204.setParam(param);
    }

    private void startToSync(Tag tag) {
        Log.d("UW-204NFC", "will start to read activity data.");
        // Database and user are picked as on the settings screen: the default database for Guest,
        // otherwise one named after the login user name.
        db = UW204NFCSettingsActivity.createCurrentUserDatabase(this);
        RegistrationInfoBean currentUserInfo = UW204NFCSettingsActivity.getCurrentUserInfo(db);
        // Inch heights become centimetres by floating-point division: 70 / 0.3937 = 177.8, rounded
        // to 178.
        int height = Integer.parseInt(currentUserInfo.getUserHeight());
        if (currentUserInfo.getUserHeightUnit().equalsIgnoreCase("in")) {
            height = (int)Math.round(height / 0.3937);
        }
        // The latest date already in the database is handed to syncFrom as its starting date.
        String date = db.uw204LatestDate();
        UW204.UW204Param param = (UW204.UW204Param)getIntent().getSerializableExtra("param");

        uw204 = new UW204(this, syncCallback, tag);
        uw204.syncFrom(date, height);
    }

    private void initNfcReader() {
        Context context = getApplicationContext();

        nfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // The PendingIntent points back at this activity so discovered tags return to it;
        // FLAG_MUTABLE lets the system add the tag extras.
        pendingIntent = PendingIntent.getActivity(
            this,
            0,
            new Intent(context, getClass()),
            PendingIntent.FLAG_MUTABLE
        );
        IntentFilter filter = new IntentFilter();
        filter.addAction(NfcAdapter.ACTION_TECH_DISCOVERED);
        filters = new IntentFilter[] {
            filter
        };
        // Only tags that expose NfcF technology are dispatched to this activity while it is in the
        // foreground.
        techLists = new String[][] {
            new String[] {
                NfcF.class.getName()
            }
        };
    }

    /**
     * nfcAdapter is null on devices without NFC, and then both helpers do nothing.
     */
    private void enableNfc() {
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techLists);
        }
    }

    private void disableNfc() {
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
        }
    }

}
