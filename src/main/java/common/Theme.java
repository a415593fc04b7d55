/*
 * Holds colour sets, plus static fields with the colours of the active set. select copies a set's
 * seven colours into those fields. The static block selects the first set when the class loads, so
 * the fields are filled before any view reads them. withAlpha scales the alpha of a colour.
 */
package common;

import android.graphics.Color;

/** The launcher's colour sets; select() copies one into the static colours that the views read. */
public final class Theme {

    public static final Theme[] themes = {
        // accent, background, then title, button text, button top, centre, bottom, outline, status
        new Theme(0xffff7a1a, 0xff2a1208,
            0xffffd27a, 0xff2b1300, 0xffffc44d, 0xffff8a1e, 0xffd9480f, 0xff3a1604, 0xfff5ead6)
    };

    public static int titleColor;
    public static int buttonTextColor;
    public static int buttonTop;
    public static int buttonCenter;
    public static int buttonBottom;
    public static int outlineColor;
    public static int statusColor;

    static {
        select(0);
    }

    public final int accent;
    public final int background;
    public final int[] colors;

    /**
     * colors needs at least seven entries, in the order that select reads them.
     */
    public Theme(int accent, int background, int... colors) {
        this.accent = accent;
        this.background = background;
        this.colors = colors;
    }

    /**
     * index must be within themes; views read the statics on their next draw, so they need
     * invalidating to show a new set.
     */
    public static void select(int index) {
        int[] c = themes[index].colors;
        titleColor = c[0];
        buttonTextColor = c[1];
        buttonTop = c[2];
        buttonCenter = c[3];
        buttonBottom = c[4];
        outlineColor = c[5];
        statusColor = c[6];
    }

    public static int withAlpha(int color, float alpha) {
        // Scales the existing alpha instead of replacing it: an opaque colour at 0.5 gets alpha
        // 128 (255 × 0.5 = 127.5, rounded). The mask keeps the three colour channels.
        return (Math.round(Color.alpha(color) * alpha) << 24) | (color & 0xffffff);
    }
}
