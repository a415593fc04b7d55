/*
 * Dims a view to 70% opacity while a finger is down and restores full opacity on lift or cancel.
 */
package common;

import android.view.MotionEvent;
import android.view.View;

/** Kind 1, the card buttons: dimmed while pressed; the click goes on to its click listener. */
public class TouchFeedbackListener implements View.OnTouchListener {

    public final int kind;

    public TouchFeedbackListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            view.setAlpha(0.7f);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.setAlpha(1f);
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
