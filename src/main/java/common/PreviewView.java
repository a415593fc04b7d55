/*
 * Paints fifteen touch controls as labelled circles at fixed fractional positions, so the layout
 * scales with the view. Touch and drawing share a StateHolder: onTouchEvent records which circle
 * the finger is in and invalidates, and onDraw highlights that index.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** Draws the touch controls over a game screenshot, each a labelled circle; a touched one shows pressed. */
public class PreviewView extends View {

    /**
     * Same order as SPOTS: entry i labels row i.
     */
    private static final String[] LABELS = { "STICK", "↑", "↓", "←", "→", "A", "B", "X", "Y", "LB", "RB", "LT", "RT", "BACK", "START" };
    /** Centre x and y as fractions of the screen, and radius as a fraction of its height, one row a control. */
    private static final float[][] SPOTS = {
        { 0.14f, 0.62f, 0.13f }, { 0.30f, 0.70f, 0.05f }, { 0.30f, 0.88f, 0.05f }, { 0.25f, 0.79f, 0.05f }, { 0.35f, 0.79f, 0.05f },
        { 0.86f, 0.78f, 0.06f }, { 0.93f, 0.62f, 0.06f }, { 0.79f, 0.62f, 0.06f }, { 0.86f, 0.46f, 0.06f },
        { 0.10f, 0.22f, 0.05f }, { 0.90f, 0.22f, 0.05f }, { 0.10f, 0.08f, 0.05f }, { 0.90f, 0.08f, 0.05f },
        { 0.44f, 0.08f, 0.04f }, { 0.56f, 0.08f, 0.04f }
    };

    /**
     * Shared with the owner, which can read or reset pressed.
     */
    private final StateHolder state;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PreviewView(Context context, StateHolder state) {
        super(context);
        this.state = state;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int index = 0; index < SPOTS.length; index++) {
            // The radius and y scale with the height, and x scales with the width: on a 2000 by
            // 1000 view the stick is at (280, 620) with a radius of 130.
            float radius = SPOTS[index][2] * getHeight();
            float x = SPOTS[index][0] * getWidth();
            float y = SPOTS[index][1] * getHeight();
            paint.setColor(index == state.pressed ? 0xccff8a1e : 0x66ffffff);
            canvas.drawCircle(x, y, radius, paint);
            paint.setColor(index == state.pressed ? 0xff2b1300 : 0xffffffff);
            // The label size is 60% of the radius, and the baseline drops by 20% of the radius to
            // centre the text roughly.
            paint.setTextSize(radius * 0.6f);
            canvas.drawText(LABELS[index], x, y + radius * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Cleared on every event, so a lift or cancel leaves nothing pressed.
        state.pressed = -1;
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            // Every circle is tested without stopping, so where circles overlap the highest index
            // wins.
            for (int index = 0; index < SPOTS.length; index++) {
                float radius = SPOTS[index][2] * getHeight();
                // hypot gives the distance from the touch to the centre; a touch exactly on the
                // edge counts as inside.
                if (Math.hypot(event.getX() - SPOTS[index][0] * getWidth(), event.getY() - SPOTS[index][1] * getHeight()) <= radius) {
                    state.pressed = index;
                }
            }
        }
        invalidate();
        // Claims the gesture so that move events keep updating the pressed control.
        return true;
    }
}
