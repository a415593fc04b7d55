/*
 * Copies each animated value into the PLAY drawable's glow and invalidates the drawable, so the
 * new brightness is drawn on the next frame.
 */
package common;

import android.animation.ValueAnimator;

import com.solsarex.port.LauncherActivity;

/** Kind 0: the PLAY button's glow follows the animator. */
public class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public final LauncherActivity activity;
    public final int kind;

    public AnimationUpdateListener(LauncherActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator has to produce Float values, or this cast fails.
        activity.playButtonBackground.glow = (Float) animation.getAnimatedValue();
        activity.playButtonBackground.invalidateSelf();
    }
}
