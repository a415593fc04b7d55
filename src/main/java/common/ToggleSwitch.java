/*
 * A pill-shaped switch with a fixed 46 by 26 dp size, whose knob sits at the right when checked.
 * The flip happens in performClick, so taps and programmatic clicks both change checked, redraw
 * and call the listener with the new state before the normal click handling runs.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** An on/off switch; a tap flips it and tells the listener. */
public class ToggleSwitch extends View {

    public boolean checked;
    private ToggleListener listener;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToggleSwitch(Context context, boolean checked) {
        super(context);
        this.checked = checked;
        density = getResources().getDisplayMetrics().density;
        // Clickable, so that taps reach performClick.
        setClickable(true);
    }

    public final void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state changes before the listener runs, so the listener receives the new value.
        checked = !checked;
        invalidate();
        if (listener != null) listener.onToggle(checked);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // A fixed size whatever the parent allows: 92 by 52 px at density 2.
        setMeasuredDimension(Math.round(46 * density), Math.round(26 * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height gives fully round ends and is also the knob's centre line.
        float radius = getHeight() / 2f;
        paint.setColor(checked ? Theme.buttonCenter : 0x55ffffff);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, paint);
        paint.setColor(checked ? 0xffffffff : 0xffb8aca0);
        // The knob's radius is 3 dp less than the track's, leaving a rim, and its centre is one
        // track radius in from the chosen end.
        canvas.drawCircle(checked ? getWidth() - radius : radius, radius, radius - 3 * density, paint);
    }
}
