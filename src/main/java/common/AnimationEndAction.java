/*
 * Restores a view's scale to 1 over 140 ms, whatever kind it was built with.
 */
package common;

import android.view.View;

/** Runs at the end of an animation; kind 1 (the end of pulse) scales the view back. */
public class AnimationEndAction implements Runnable {

    public final int kind;
    public final View view;

    public AnimationEndAction(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.animate().scaleX(1f).scaleY(1f).setDuration(140).start();
    }
}
