/*
 * Reuses ChoiceListener with kind shifted by 7, so kinds 0 and 1 land on the anti-aliasing and
 * scaling entries of KEYS and DESCRIPTIONS; each burst comes from bursts[index].
 */
package common;

import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

/** A ChoiceListener for kind 0 anti-aliasing and 1 screen scaling, whose bursts come from its own table. */
public class CycleListener extends ChoiceListener {

    public final int[] bursts;

    public CycleListener(LauncherActivity activity, OptionSelector selector, int[] bursts, LinearLayout card, int kind) {
        super(activity, selector, card, kind + 7);
        this.bursts = bursts;
    }

    @Override
    public int burstFor(int index) {
        return bursts[index];
    }
}
