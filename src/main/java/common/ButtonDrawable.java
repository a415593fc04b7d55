/*
 * Draws in three passes over its bounds: a translucent accent rounded rectangle as the glow, then
 * a vertical three-colour gradient face and a one-dp outline. The face and outline are drawn over
 * the glow, inset by inset on every side.
 */
package common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/** The PLAY button: a glow of width inset around a gradient face; glow (0 to 1) sets how bright it is. */
public class ButtonDrawable extends Drawable {

    public final float inset;
    public float glow;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ButtonDrawable(float density) {
        this.density = density;
        // inset is 6 dp in pixels, e.g. 12 px at density 2.0.
        inset = 6 * density;
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // Cleared so that the glow pass does not paint with the previous draw's gradient.
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        // The alpha factor runs from 0.15 at glow 0 to 0.55 at glow 1, e.g. glow 0.5 gives 0.35.
        paint.setColor(Theme.withAlpha(Theme.themes[0].accent, 0.15f + 0.4f * glow));
        canvas.drawRoundRect(rect, 12 * density, 12 * density, paint);
        // Shrinks the rectangle in place; the face and outline below both use this smaller one.
        rect.inset(inset, inset);
        paint.setColor(0xff000000);
        paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom,
            new int[] { Theme.buttonTop, Theme.buttonCenter, Theme.buttonBottom }, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rect, 8 * density, 8 * density, paint);
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setColor(Theme.outlineColor);
        canvas.drawRoundRect(rect, 8 * density, 8 * density, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
