/*
 * Launches the app as a device would, after pointing its web URLs at a local server, and then
 * captures what the first screen renders. The server is opened first so that every URL the
 * launcher reads already points at it. Try-with-resources closes it once the picture and texts are
 * out. Drawing needs the native graphics mode and the fixed 360 by 640 dp window declared on the
 * class, and printTexts then walks the same view tree that was drawn.
 */
package jp.co.midetix.andconnectwi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import jp.co.midetix.andconnectwi.utilities.WebServiceStandIn;

/**
 * The start: runs the web-service stand-in, points AndMedicalConstant's URLs at it, launches the
 * manifest's launcher activity, saves its screen to target/screen.png and prints the texts shown.
 * Run with: mvn -B -q test -Dtest=StartProgram (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartProgram {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        try (WebServiceStandIn server = new WebServiceStandIn().pointConstants()) {
            System.out.println("Web service stand-in: " + server.baseUrl());
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The launcher class is found from the manifest at run time, so the cast to an
            // Activity class cannot be checked and the warning is suppressed.
            Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
            // Runs the work the activity posted during setup, so the drawn screen includes it.
            shadowOf(Looper.getMainLooper()).idle();
            View root = screen.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            // The path is relative to the working directory, so a target folder must exist there;
            // PNG is lossless, so the quality of 100 is ignored.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen of " + launcher.getSimpleName() + " saved to target/screen.png; it shows:");
            printTexts(root);
        }
    }

    private static void printTexts(View v) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, is skipped together with
        // everything under it.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field prints its hint instead, so input boxes still show what they ask for;
            // buttons are TextViews, so their labels print too.
            CharSequence text = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (text != null && text.length() > 0) System.out.println("  " + text);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
