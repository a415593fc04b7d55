/*
 * Starts LauncherActivity under Robolectric on a landscape 1280x800 dp mdpi screen, where one dp
 * is one pixel, and saves what it draws as a PNG. System properties set the chip maker and the
 * launch intent's extras. The activity runs through setup, then the main looper is idled before
 * its decor view is drawn into a bitmap.
 */
package com.solsarex.port;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command. Starts the launcher under Robolectric with file access granted,
 * the intent extras of -Dextras=name=value,... and the chip maker of -Dsoc, and writes its screen to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowBuild.setSystemOnChipManufacturer(System.getProperty("soc", "unknown"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class);
        // An unset -Dextras splits to one empty string, which is skipped; "stretch=true,mode=a=b"
        // gives boolean stretch true and string mode "a=b", since the name ends at the first '='.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int equals = pair.indexOf('=');
            // Skips pairs with no '=' (-1) or an empty name (0).
            if (equals <= 0) continue;
            String value = pair.substring(equals + 1);
            // Only lowercase "true" and "false" become booleans; "TRUE" stays a string.
            if (value.equals("true") || value.equals("false")) {
                intent.putExtra(pair.substring(0, equals), Boolean.parseBoolean(value));
            } else {
                intent.putExtra(pair.substring(0, equals), value);
            }
        }
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // Runs work the launcher posted within two seconds of looper time, so it shows in the
        // capture.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream output = new FileOutputStream(System.getProperty("png", "launcher.png"))) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
    }
}
