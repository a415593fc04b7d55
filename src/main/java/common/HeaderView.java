/*
 * Shows the logo drawable and lets the view's bounds follow the image's aspect ratio.
 */
package common;

import android.content.Context;
import android.widget.ImageView;

/** The game's logo above the PLAY button. */
public class HeaderView extends ImageView {

    public HeaderView(Context context) {
        super(context);
        setAdjustViewBounds(true);
        setImageResource(com.solsarex.storm4conn.R.drawable.logo);
    }
}
