// Stand-in for the native engine, which is not part of this build. It runs where the engine would (the ":game"
// process), shows as plain text what the launcher gave it (the ini file and the prefs left for it) and appends a
// line to the engine's log file, so that Send log has a real file to send.
package com.solsarex.port;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Date;

public class GameActivity extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences("naruto", MODE_PRIVATE);
        File base = getExternalFilesDir(null);
        String ini;
        try {
            ini = new String(Files.readAllBytes(new File(base, "naruto.ini").toPath()));
        } catch (IOException noConfig) {
            ini = "(no naruto.ini)";
        }
        String render = "", rate = "";
        for (String line : ini.split("\n")) {
            if (line.startsWith("render_size = ")) render = line.substring(14);
            if (line.startsWith("frame_rate = ")) rate = line.substring(13);
        }
        int hz = LauncherActivity.SCREEN_HZ_VALUES[Math.max(0, Math.min(3, prefs.getInt("menu_screen_hz", 0)))];
        String summary = "Engine stand-in: render " + render + " at " + rate + " FPS, stretch " + prefs.getBoolean("stretch", false)
            + ", frame generation x" + prefs.getInt("framegen_playing", 1) + ", screen " + (hz == 0 ? "auto" : hz + " Hz");
        try (Writer log = new FileWriter(new File(base, LogProvider.LOG_FILES[0]), true)) {
            log.write(new Date() + " " + summary + "\n");
        } catch (IOException cannotLog) {
            Log.w("naruto", "engine log: " + cannotLog);
        }
        TextView text = new TextView(this);
        text.setText(summary + "\n\n" + ini);
        text.setTextColor(0xfff5ead6);
        text.setBackgroundColor(0xff000000);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
