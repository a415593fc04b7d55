/*
 * Plays the card's pulse and opens the controller mapping screen; the mapping is read and saved
 * there, not here.
 */
package common;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.solsarex.port.ControllerMapActivity;
import com.solsarex.port.LauncherActivity;

/** MAP: pulses the controller card and opens the button mapping. */
public class ExpandListener implements View.OnClickListener {

    public final LauncherActivity activity;
    public final View button;
    public final LinearLayout card;

    public ExpandListener(LauncherActivity activity, View button, LinearLayout card) {
        this.activity = activity;
        this.button = button;
        this.card = card;
    }

    @Override
    public void onClick(View view) {
        LauncherActivity.pulse(card);
        activity.startActivity(new Intent(activity, ControllerMapActivity.class));
    }
}
