/*
 * Dialog button handler that clears the activity's chosen GPU driver and then rewrites the config,
 * so the ini no longer points at the driver.
 */
package common;

import android.content.DialogInterface;

import com.solsarex.port.LauncherActivity;

/** Kind 1, "Use system driver" after the game closed while testing a driver. */
public class PositiveClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final LauncherActivity activity;

    public PositiveClickListener(int kind, LauncherActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The empty id is what the tests read back as the system driver; writeConfig must come
        // after it to carry the change into the ini.
        activity.setGpuDriver("");
        activity.writeConfig();
    }
}
