/*
 * A horizontal strip split into equal cells, one per label, drawn as rounded boxes with the
 * selected cell in the current theme's button colours. The height comes from rowHeight plus room
 * for hints, in dp times density. The cell width is recomputed on every size change and shared by
 * drawing and touch. A finger lifted over a cell selects it, redraws the strip and calls the
 * listener. The owner can also set the public selected field directly.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/** A row of options, each with an optional hint below its label; a tap selects one and tells the listener. */
public class OptionSelector extends View {

    public interface Listener {
        /**
         * Called after selected already holds the index of the cell the finger was lifted over.
         */
        void onSelected(int index);
    }

    public final String[] labels;
    /**
     * May be null; when present it needs at least as many entries as labels, because drawing
     * indexes it by label index.
     */
    public final String[] hints;
    public int selected;
    /**
     * These sizes are in dp; measuring and drawing multiply them by density.
     */
    public float rowHeight = 40f;
    public float labelSize = 12.5f;
    public float hintSize = 9f;
    private Listener listener;
    private final float density;
    /**
     * Stays zero until the first size change, and touches are ignored while it is zero.
     */
    private float cellWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();

    public OptionSelector(Context context, String[] labels, String[] hints, int selected) {
        super(context);
        this.labels = labels;
        this.hints = hints;
        this.selected = selected;
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public final void setCompact(boolean compact) {
        // Switches between 28 and 40 dp rows; requestLayout is needed because the height is only
        // worked out in onMeasure.
        rowHeight = compact ? 28f : 40f;
        requestLayout();
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // With hints, the row grows by the hint size plus 2 dp: 40 + 9 + 2 = 51 dp, which is 102
        // px at density 2. The width is whatever the parent offers.
        float height = rowHeight + (hints != null ? hintSize + 2 : 0);
        setMeasuredDimension(getDefaultSize(0, widthSpec), Math.round(height * density));
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Equal shares of the width: four labels across 800 px give 200 px cells.
        cellWidth = width / (float) labels.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int index = 0; index < labels.length; index++) {
            boolean chosen = index == selected;
            // Each cell is inset by 1 dp on all sides, which leaves a 2 dp gap between neighbours.
            cell.set(index * cellWidth + density, density, (index + 1) * cellWidth - density, getHeight() - density);
            paint.setColor(chosen ? Theme.buttonCenter : 0x33ffffff);
            canvas.drawRoundRect(cell, 6 * density, 6 * density, paint);
            paint.setColor(chosen ? Theme.buttonTextColor : 0xfff5ead6);
            paint.setTextSize(labelSize * density);
            // The baseline sits 0.35 of the label size below the cell's centre to centre the label
            // vertically; with hints, the label moves up by half a hint size to make room.
            float baseline = cell.centerY() + labelSize * density * 0.35f - (hints != null ? hintSize * density * 0.5f : 0);
            canvas.drawText(labels[index], cell.centerX(), baseline, paint);
            if (hints != null) {
                paint.setTextSize(hintSize * density);
                // The hint sits 1.2 hint sizes below the label's baseline.
                canvas.drawText(hints[index], cell.centerX(), baseline + hintSize * density * 1.2f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift selects, so a drag that ends on another cell picks that cell.
        if (event.getAction() == MotionEvent.ACTION_UP && cellWidth > 0) {
            // The x position divided by the cell width, clamped to the valid range: x 650 with 200
            // px cells gives 3, and a lift past either edge clamps to the first or last cell.
            selected = Math.max(0, Math.min(labels.length - 1, (int) (event.getX() / cellWidth)));
            invalidate();
            if (listener != null) listener.onSelected(selected);
        }
        // Returning true claims the whole gesture, so the ACTION_UP reaches this view.
        return true;
    }
}
