/*
 * Fills and strokes a rounded box. highlighted changes the fill and raises the edge's alpha factor
 * from 0.35 to 0.8, and the stroke is never thinner than 1 px.
 */
package common;

import android.graphics.drawable.GradientDrawable;

/** A card's background: a dark translucent rounded box with a thin accent edge, lighter when highlighted. */
public class CardDrawable extends GradientDrawable {

    public CardDrawable(float density, boolean highlighted) {
        setColor(highlighted ? 0xcc3a1c0c : 0xb3140c0a);
        setCornerRadius(10 * density);
        setStroke(Math.max(1, Math.round(density)), Theme.withAlpha(Theme.themes[0].accent, highlighted ? 0.8f : 0.35f));
    }
}
