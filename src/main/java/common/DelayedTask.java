/*
 * Hides the system bars through the window's insets controller, regardless of kind.
 */
package common;

import android.view.WindowInsets;
import android.view.WindowInsetsController;

import com.solsarex.port.LauncherActivity;

/** Kind 0, what scheduleHide schedules: hide the system bars again. */
public class DelayedTask implements Runnable {

    public final LauncherActivity activity;
    public final int kind;

    public DelayedTask(LauncherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        WindowInsetsController controller = activity.getWindow().getInsetsController();
        // When the window gives no controller, nothing is hidden and no error is raised.
        if (controller != null) controller.hide(WindowInsets.Type.systemBars());
    }
}
