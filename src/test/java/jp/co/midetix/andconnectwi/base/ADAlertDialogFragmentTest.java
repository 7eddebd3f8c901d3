/*
 * Shows an alert dialog fragment built from title, message and button texts, recreates the host
 * activity, and checks that the dialog restored under the same tag still carries the message.
 */
package jp.co.midetix.andconnectwi.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ADAlertDialogFragmentTest {

    @Test
    public void keepsItsTextsWhenTheScreenIsRecreated() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        new ADAlertDialogFragment("Title", "Message", "OK", null).show(screen.get().getFragmentManager(), "dialog");
        // Runs the show transaction now, so the fragment is attached before recreation and is part
        // of the saved state.
        screen.get().getFragmentManager().executePendingTransactions();
        screen.recreate();
        DialogFragment dialog = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag("dialog");
        assertEquals("Message", shadowOf((AlertDialog) dialog.getDialog()).getMessage());
    }
}
