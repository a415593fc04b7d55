/*
 * Dispatches the launcher's taps by kind, most of them straight to an activity method or to a VIEW
 * intent. PLAY is the one with a sequence. It checks storage access and the game folder, rewrites
 * the config and shows the spinner. It then asks the activity to ensure the DLC, passing this
 * object so that run later starts the game activity and hides the spinner.
 */
package common;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.solsarex.port.GameActivity;
import com.solsarex.port.LauncherActivity;

/**
 * The launcher's taps: 0 PLAY, 1 the status line, 2 Licenses, 3 Send log, 4 the "Created by" link,
 * 5 the group link. As a Runnable it starts the game once PLAY's DLC check is done.
 */
public class ClickListener implements View.OnClickListener, Runnable {

    /**
     * Opened by kind 5 with a VIEW intent; CHANNEL_URL is opened the same way by kind 4.
     */
    public static final String GROUP_URL = "https://group.example/hayato_ports";
    public static final String CHANNEL_URL = "https://youtube.example/@hayato";
    /**
     * Shown whole as the message of the kind 2 dialog.
     */
    public static final String LICENSES = "AMD FidelityFX Super Resolution and Frame Generation\n"
        + "Copyright (c) Advanced Micro Devices, Inc. All rights reserved.\n\n"
        + "MIT License\n\n"
        + "Permission is hereby granted, free of charge, to any person obtaining a copy of this software and associated "
        + "documentation files (the \"Software\"), to deal in the Software without restriction, including without limitation "
        + "the rights to use, copy, modify, merge, publish, distribute, sublicense, and/or sell copies of the Software, and "
        + "to permit persons to whom the Software is furnished to do so, subject to the following conditions:\n\n"
        + "The above copyright notice and this permission notice shall be included in all copies or substantial portions "
        + "of the Software.\n\n"
        + "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED "
        + "TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE "
        + "AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF "
        + "CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER "
        + "DEALINGS IN THE SOFTWARE.\n\n"
        + "Game data is not included: it comes from your own copy of the game.";

    public final LauncherActivity activity;
    public final int kind;

    public ClickListener(LauncherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Needs both all-files access and a game folder whose xexSizeClass is 0; when
                // either fails, PLAY only requests storage access and stops there.
                if (!Environment.isExternalStorageManager()
                    || LauncherActivity.xexSizeClass(activity.prefs.getString("gameDirectory", null)) != 0) {
                    activity.requestStorageAccess();
                    return;
                }
                // Written before the DLC step, so it is in place before the game can start.
                activity.writeConfig();
                // Stays visible until run hides it after starting the game.
                activity.spinnerView.setVisibility(View.VISIBLE);
                activity.ensureDlcInstalled(this);
                break;
            case 1:
                activity.requestStorageAccess();
                break;
            case 2:
                activity.createDialogBuilder().setTitle("Licenses").setMessage(LICENSES).setPositiveButton("OK", null).show();
                break;
            case 3:
                // Passes false here, while the unsupported-phone dialog's action passes true.
                activity.sendLog(false);
                break;
            case 4:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CHANNEL_URL)));
                break;
            case 5:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GROUP_URL)));
                break;
        }
    }

    @Override
    public void run() {
        // Runs as the follow-up handed to ensureDlcInstalled, so only once the DLC step has
        // finished.
        activity.startActivity(new Intent(activity, GameActivity.class));
        activity.spinnerView.setVisibility(View.INVISIBLE);
    }
}
