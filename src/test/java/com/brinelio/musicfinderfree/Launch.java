/*
 * Renders the launcher screen under native graphics for inspection, not assertion: it grants the
 * microphone and adds the data extra only when the matching system properties are set, resolves
 * the launcher activity class from the package's launch intent, and runs it for five seconds of
 * looper time. It then walks the window's views to print visible texts and draws the decor view
 * into a PNG.
 */
package com.brinelio.musicfinderfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android does, from its launcher activity: mvn -q test -Dtest=Launch, with
 * -Dgrant=true to grant the microphone first and -Ddata='json' for the Edge panel's "data" extra.
 * Prints the texts on screen and writes the window to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        // The listen button pulses for ever: frames wait for the clock instead of running at once.
        ShadowChoreographer.setPaused(true);
        Application application = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean is true only when the grant property equals true, ignoring case.
        if (Boolean.getBoolean("grant")) {
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = application.getPackageManager()
                .getLaunchIntentForPackage(application.getPackageName());
        String data = System.getProperty("data");
        // An empty -Ddata= is skipped, so no empty extra reaches the activity.
        if (data != null && !data.isEmpty()) {
            intent.putExtra("data", data);
        }
        // The class comes from the launch intent's component, so the run follows whichever
        // activity the manifest launches; asSubclass throws if it is not an Activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // Five seconds covers the four-second wait the permission button can have when no ad
        // fills.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // Measured at the window's own size and laid out again so drawing uses current bounds.
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist or opening
        // the file fails.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/launch.png");
    }

    /**
     * Depth-first walk that prints every non-empty TextView, Buttons included, and skips an
     * invisible or gone view with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
