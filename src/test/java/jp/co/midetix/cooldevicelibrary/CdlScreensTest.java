/*
 * Drives the library screens reached from a connected monitor's start screen: the settings list,
 * reset, maintenance, help, and a firmware update offered at start. open() starts the library
 * against a fresh monitor object, and ready() also waits until the settings icon can be clicked.
 * The cases then walk the lists and dialogs with click and press, and check the values the monitor
 * object received or the text the screen shows. Dialogs are looked up as ShadowDialog's latest
 * dialog, so each press acts on whichever dialog opened last.
 */
package jp.co.midetix.cooldevicelibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Calendar;

import jp.co.midetix.cooldevicelibrary.app.activity.MainActivity;
import jp.co.midetix.cooldevicelibrary.data.database.CdlDatabaseOpenHelper;
import jp.co.midetix.cooldevicelibrary.standin.BpMonitorStandIn;

/** Settings, reset, maintenance and help, from the start screen of a connected monitor. */
@RunWith(RobolectricTestRunner.class)
public class CdlScreensTest {
    /**
     * This is set by open() or by the closing test, and the assertions read it after the screens
     * have written to it.
     */
    private BpMonitorStandIn monitor;

    private Activity open() {
        BpMonitorStandIn.provideBleService();
        monitor = new BpMonitorStandIn("UA-651BLE", "00:11:22:33:44:77");
        monitor.knowsEveryUser = true;
        Activity caller = CdlExampleTest.caller();
        MainActivity.startCdlActivity(caller, monitor.device, "taro@example.com", "Taro", false);
        return CdlExampleTest.start(CdlExampleTest.started(caller));
    }

    private Activity ready() {
        Activity activity = open();
        // The settings icon gets its click listener only once the start screen is ready.
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_header_image_view_settings).hasOnClickListeners(), 20000);
        return activity;
    }

    private static ListView list(Activity a, int id) {
        // Waits until the list exists and has laid out at least one row, because item clicks and
        // message() need child views.
        BpMonitorStandIn.runUntil(() -> a.findViewById(id) != null && ((ListView) a.findViewById(id)).getChildCount() > 0, 3000);
        return a.findViewById(id);
    }

    private static void click(ListView list, int position) {
        // The click goes through the list's item-click handling, as if a row were tapped.
        shadowOf(list).performItemClick(position);
        BpMonitorStandIn.runUntil(() -> true, 0);
    }

    /** Presses a button of the newest dialog once it is shown. */
    private static void press(int which) {
        // ProgressDialog is also an AlertDialog, so it is ruled out here. The wait also requires
        // the dialog to be showing, so a press never lands on a progress dialog or a dismissed
        // one.
        BpMonitorStandIn.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing(), 5000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        BpMonitorStandIn.runUntil(() -> true, 0);
    }

    /**
     * Searches depth-first and returns the first view of the given type at or under v, or null if
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String message(ListView list, int position) {
        // getChildAt counts only laid-out rows, so the position must be one of them.
        return ((TextView) list.getChildAt(position).findViewById(R.id.cdl_settings_list_item_message)).getText().toString();
    }

    @Test
    public void settingsAreSavedToTheMonitorAndReadBack() {
        Activity activity = ready();
        activity.findViewById(R.id.cdl_header_image_view_settings).performClick();
        ListView settings = list(activity, R.id.cdl_settings_list_view);
        click(settings, 0);
        Dialog nickname = ShadowDialog.getLatestDialog();
        // Row 0 opens the nickname dialog, and its text field is found by type inside the dialog's
        // window.
        find(nickname.getWindow().getDecorView(), EditText.class).setText("Jiro Yamada-san");
        press(DialogInterface.BUTTON_POSITIVE);
        // The entered name is cut to its first ten characters.
        assertEquals("Jiro Yamad", message(settings, 0));
        click(settings, 1);
        // Row 1 opens a choice list, and item 1 is the unit that later reads back as kPa and
        // reaches the monitor as 1.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        click(settings, 2);
        // Item 4 in row 2's list is the time that reads back as 5 seconds.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(4);
        click(settings, 3); // CPG off
        click(settings, 4); // My Position: enabled, Next, the monitor's wrist angle, Set
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        // Saving asks for confirmation and then reports that it saved, and both dialogs are
        // pressed.
        activity.findViewById(R.id.cdl_title_bar_settings_save).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE); // "Saved"
        assertEquals(1, monitor.unit);
        assertEquals(5, monitor.standaloneTime);
        assertEquals(2, monitor.deviceFlags);
        assertEquals(30, monitor.myPositionAngle);
        // At one bit per pixel, 16 × 19 = 304 bits = 38 bytes per character, which makes 380 bytes
        // for the ten characters of the nickname.
        assertEquals(10 + 380 + 24 + 1, monitor.oledImage.size()); // header, 10 x 16x19 px in 24 chunks with a sequence byte, end
        // Before settings is reopened, the icon is awaited again until it is back and clickable.
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_header_image_view_settings) != null
                && activity.findViewById(R.id.cdl_header_image_view_settings).hasOnClickListeners(), 5000);
        activity.findViewById(R.id.cdl_header_image_view_settings).performClick();
        settings = list(activity, R.id.cdl_settings_list_view);
        // The reopened list shows the saved values again.
        assertEquals("Jiro Yamad", message(settings, 0));
        assertEquals("kPa", message(settings, 1));
        assertEquals("5 seconds", message(settings, 2));
    }

    @Test
    public void resetUnpairsAndDisconnects() {
        Activity activity = ready();
        activity.findViewById(R.id.cdl_header_image_view_settings).performClick();
        // Opens the reset section's first row, then the first row of the reset list it opens, and
        // then confirms.
        click(list(activity, R.id.cdl_settings_list_view_reset), 0);
        click(list(activity, R.id.cdl_settings_reset_list_view), 0);
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE); // "Unpaired"
        // The screen finishes after unpairing.
        BpMonitorStandIn.runUntil(activity::isFinishing, 15000);
        assertTrue(monitor.unpaired);
    }

    @Test
    public void maintenanceSendsAllStoredDataAndChecksFirmware() {
        Activity activity = ready();
        // A stored reading already marked as sent is added after the start screen is ready.
        monitor.stored.add(new BpMonitorStandIn.Reading(131, 85, 72, Calendar.getInstance()));
        monitor.stored.get(0).sent = true;
        activity.findViewById(R.id.cdl_header_image_view_settings).performClick();
        click(list(activity, R.id.cdl_settings_list_view_maintenance), 0);
        ListView maintenance = list(activity, R.id.cdl_settings_reset_list_view);
        // The last maintenance row copies the stored readings, and the reading marked as sent
        // still arrives as one row for this monitor.
        click(maintenance, maintenance.getCount() - 1);
        press(DialogInterface.BUTTON_POSITIVE);
        // The dialog going away marks the end of the copy.
        BpMonitorStandIn.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        try (android.database.Cursor c = new CdlDatabaseOpenHelper(activity).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM measurement_result WHERE device_name = 'UA-651BLE'", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        // Row 0 checks the firmware, and the dialog shows the no-update message.
        click(maintenance, 0);
        assertEquals(activity.getString(R.string.cdl_setting_maintenance_firmware_update_is_no),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void closingWhileTheMonitorIsStillAnsweringDoesNotCrash() {
        BpMonitorStandIn.provideBleService();
        monitor = new BpMonitorStandIn("UA-651BLE", "00:11:22:33:44:88") {
            @Override
            protected void answer(BluetoothGattCharacteristic c) {
                byte[] v = c.getValue();
                // The length check keeps short values from failing on v[2].
                if (v.length > 2 && v[1] == 1 && v[2] == 0x21) {
                    commands.add(v.clone()); // busy: the standalone settings are not ready, each read gets the command back
                    return;
                }
                super.answer(c);
            }
        };
        monitor.knowsEveryUser = true;
        Activity caller = CdlExampleTest.caller();
        MainActivity.startCdlActivity(caller, monitor.device, "taro@example.com", "Taro", false);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, CdlExampleTest.started(caller)).setup();
        // Waits until the unanswered command has been sent at least once before closing the
        // screen.
        BpMonitorStandIn.runUntil(() -> monitor.commands.stream().anyMatch(c -> c[2] == 0x21), 20000);
        screen.pause().stop().destroy(); // the user leaves the screen while the monitor is still busy
        // The case asserts nothing; it passes as long as no exception is thrown while the looper
        // runs after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the pending 50 ms read retry runs here
    }

    @Test
    public void helpShowsTheHelpPageAndGoesBack() {
        Activity activity = ready();
        activity.findViewById(R.id.cdl_header_image_view_help).performClick();
        // The help page opens in a web view inside the same activity.
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_help_web_view) != null, 3000);
        assertEquals("http://help.vendor.example/support/",
                shadowOf((WebView) activity.findViewById(R.id.cdl_help_web_view)).getLastLoadedUrl());
        // Back returns to the start screen, whose help icon gets its listener again.
        activity.findViewById(R.id.cdl_title_bar_settings_back).performClick();
        BpMonitorStandIn.runUntil(() -> activity.findViewById(R.id.cdl_header_image_view_help) != null
                && activity.findViewById(R.id.cdl_header_image_view_help).hasOnClickListeners(), 3000);
    }

    @Test
    public void firmwareUpdateFromTheStartPrompt() throws Exception {
        // FirmwareInformationFileHelper reads "sdcard/midetix/" relative to the working directory.
        File dir = new File("sdcard/midetix");
        // Makes a 40-byte image holding the values 0 to 39, and its MD5 written as 32 lowercase
        // hex digits, two per byte via %02x.
        byte[] image = new byte[40];
        for (int i = 0; i < image.length; i++) image[i] = (byte) i;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(image);
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02x", b));
        try {
            dir.mkdirs();
            Files.write(new File(dir, "ble.bin").toPath(), image);
            // Writes one firmware entry for the "UA" device that names ble.bin and gives its
            // digest.
            Files.write(new File(dir, "and.json").toPath(), ("{\"FirmwareInformation\":[{\"Type\":\"ble\",\"Device\":\"UA\","
                    + "\"Version\":\"2.00\",\"FileName\":\"ble.bin\",\"Md5\":\"" + hex + "\"}]}").getBytes());
            // open() is used rather than ready(), because the update prompt is answered on the
            // start screen.
            Activity activity = open();
            press(DialogInterface.BUTTON_POSITIVE); // Update
            press(DialogInterface.BUTTON_POSITIVE); // Start, after the reconnect in update mode
            press(DialogInterface.BUTTON_POSITIVE); // Finish
            // The monitor received the image byte for byte and the raw 16-byte digest.
            assertArrayEquals(image, monitor.firmware.toByteArray());
            assertArrayEquals(md5, monitor.firmwareMd5);
            // After Finish, the library screen is closing.
            assertTrue(activity.isFinishing());
        } finally {
            // The files, the folder and its parent sdcard folder are removed even if the case
            // fails. Deleting a folder works only once it is empty, so the order matters.
            for (File f : dir.listFiles()) f.delete();
            dir.delete();
            dir.getParentFile().delete();
        }
    }
}
