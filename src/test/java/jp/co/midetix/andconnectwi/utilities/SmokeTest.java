package jp.co.midetix.andconnectwi.utilities;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void appName() {
        Context c = RuntimeEnvironment.getApplication();
        assertEquals("A&D Connect", c.getString(jp.co.midetix.andconnectwi.R.string.app_name));
        assertEquals(com.brarivan.R.layout.slidemenu, jp.co.midetix.andconnectwi.R.layout.slidemenu);
    }
}
