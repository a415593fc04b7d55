/*
 * Ensures the driver folder exists and clears the gpu_driver pref when getSelectedDriver cannot
 * return the driver it names. It then posts updateGpuDriverStatus to the UI thread.
 */
package common;

import com.solsarex.port.LauncherActivity;

/**
 * Kind 0 at start, kind 1 at every resume: makes sure the driver folder exists, drops a selected
 * driver that no longer loads and refreshes the driver card.
 */
public class DriverInitTask implements Runnable {

    public final LauncherActivity activity;
    public final int kind;

    public DriverInitTask(LauncherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        GameStorage.getDriverDir(activity).mkdirs();
        // An empty pref stands for the system driver and is left alone.
        if (!activity.prefs.getString("gpu_driver", "").isEmpty() && activity.getSelectedDriver() == null) {
            activity.prefs.edit().putString("gpu_driver", "").apply();
        }
        activity.runOnUiThread(activity::updateGpuDriverStatus);
    }
}
