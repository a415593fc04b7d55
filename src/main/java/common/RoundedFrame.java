/*
 * Clips its children to a rectangle with 14 dp corners by giving the view a rounded outline and
 * turning on clipping to that outline.
 */
package common;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/** A frame that clips what it holds to rounded corners. */
public class RoundedFrame extends FrameLayout {

    public RoundedFrame(Context context) {
        super(context);
        final float radius = 14 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses the view's size at the moment the outline is requested, so the radius is
                // the only value fixed at construction.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
