/*
 * Empty activity marked deprecated that adds nothing to Activity.
 */
package jp.co.midetix.andconnectwi.utilities;

import android.app.Activity;

@Deprecated
public class NotificationActivity extends Activity {
}
