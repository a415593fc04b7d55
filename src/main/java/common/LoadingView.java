/*
 * Draws a spinner without a timer. Each frame strokes a 270-degree arc whose start angle follows
 * the uptime clock, then asks for the next frame while the view is visible. The colour starts as
 * the first theme's accent, and applyTheme swaps it for another theme's accent.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

/** The spinner shown while the game starts: an arc in the theme's accent that turns once a second. */
public class LoadingView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoadingView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Theme.themes[0].accent);
    }

    public final void applyTheme(int index, boolean animate) {
        paint.setColor(Theme.themes[index].accent);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 6% of the width, and the arc is inset by one stroke on every side so the
        // rounded ends stay inside the view.
        float stroke = getWidth() * 0.06f;
        paint.setStrokeWidth(stroke);
        // Milliseconds within the current second times 0.36 gives 0 to 359.64 degrees, so the arc
        // turns once a second; at 500 ms it starts at 180 degrees.
        float angle = SystemClock.uptimeMillis() % 1000 * 0.36f;
        canvas.drawArc(stroke, stroke, getWidth() - stroke, getHeight() - stroke, angle, 270, false, paint);
        // A new frame is requested only while visible, so a hidden spinner stops its own frame
        // loop.
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
