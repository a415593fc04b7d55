/*
 * Paints a full-height vertical gradient from the chosen theme's background colour at the top to
 * black at the bottom; applyTheme swaps the colour and requests a redraw.
 */
package common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/** The launcher's backdrop: the theme's background fading to black. */
public class BackgroundView extends View {

    private final Paint paint = new Paint();
    private int color = Theme.themes[0].background;

    public BackgroundView(Context context) {
        super(context);
    }

    public final void applyTheme(int index, boolean animate) {
        color = Theme.themes[index].background;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shader is rebuilt on every draw because it is sized to the view's current height.
        paint.setShader(new LinearGradient(0, 0, 0, getHeight(), color, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
