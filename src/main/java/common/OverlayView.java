/*
 * Animates short-lived rings of dots. burst records a position, a start time and an index. Each
 * draw moves the dots of every live burst outward and fades them over 600 ms, removing bursts that
 * have run their time. Drawing keeps requesting frames while any burst is left, so the animation
 * runs only while needed. The dot colour is read from the accent at draw time, so setAccent
 * affects bursts already running.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

/** Draws the short particle bursts ("jutsu") that a tapped option fires, over the whole screen. */
public class OverlayView extends View {

    /**
     * The lifetime of one burst, in milliseconds.
     */
    private static final float DURATION = 600f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Each burst: x, y, start time, index. */
    private final ArrayList<double[]> bursts = new ArrayList<double[]>();
    private int accent = Theme.themes[0].accent;

    public OverlayView(Context context) {
        super(context);
    }

    public final void setAccent(int color) {
        accent = color;
    }

    public final void burst(int index, float x, float y) {
        // Doubles hold the millisecond uptime exactly and let the coordinates and index share one
        // array.
        bursts.add(new double[] { x, y, SystemClock.uptimeMillis(), index });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        for (Iterator<double[]> it = bursts.iterator(); it.hasNext();) {
            double[] burst = it.next();
            // Age runs from 0 to 1 over the lifetime: 300 ms after the start it is 0.5.
            float age = (float) ((now - burst[2]) / DURATION);
            if (age >= 1f) {
                // Removing through the iterator is required because the list is being walked.
                it.remove();
                continue;
            }
            int index = (int) burst[3];
            // The index picks between 6 and 12 dots: index 8 gives 6 + 8 % 7 = 7.
            int count = 6 + index % 7;
            // The radius grows linearly to (30 + 2 × index) dp by the end, so higher indices
            // spread further.
            float radius = age * density * (30 + index * 2);
            paint.setColor(Theme.withAlpha(accent, 1f - age));
            for (int k = 0; k < count; k++) {
                // Dots are evenly spaced, and the whole ring is turned by index radians so that
                // bursts with different indices look different.
                double angle = 2 * Math.PI * k / count + index;
                canvas.drawCircle((float) (burst[0] + Math.cos(angle) * radius),
                    (float) (burst[1] + Math.sin(angle) * radius), density * 4 * (1f - age), paint);
            }
        }
        // Frames are requested only while bursts remain; the last removal ends the loop.
        if (!bursts.isEmpty()) postInvalidateOnAnimation();
    }
}
