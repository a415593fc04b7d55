/*
 * Touch listener that shrinks a view to 95% over 80 ms on press and brings it back to full size
 * over 120 ms on lift or cancel.
 */
package common;

import android.view.MotionEvent;
import android.view.View;

import com.solsarex.port.LauncherActivity;

/** PLAY sinks a little while pressed; the click itself goes on to its click listener. */
public class PressListener implements View.OnTouchListener {

    public final LauncherActivity activity;

    public PressListener(LauncherActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Uses the masked action so that pointer index bits do not hide the action.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(80).start();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
        }
        // Returning false leaves the event to the view, so its click listener still fires.
        return false;
    }
}
