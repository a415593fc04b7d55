/*
 * Handles a flipped toggle by kind. Kind 2 swaps the save through GameStorage and refreshes the
 * save info; the other kinds store the new state under their KEYS preference. Every kind then
 * pulses the card, places an effect near the toggle and rewrites the config.
 */
package common;

import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

import java.io.IOException;

/**
 * A toggle was flipped: 0 PT-BR, 1 FPS overlay, 2 the 100% save, 3 Performance. Stores the pref
 * (or swaps the save), pulses the card, fires a burst and rewrites the config.
 */
public class ToggleListener {

    /**
     * Indexed by kind; kind 2 has no key because it changes the save file instead.
     */
    public static final String[] KEYS = { "menu_ptbr", "menu_stats", null, "menu_performance" };

    public final LauncherActivity activity;
    public final ToggleSwitch toggle;
    public final LinearLayout card;
    public final int kind;

    public ToggleListener(LauncherActivity activity, ToggleSwitch toggle, LinearLayout card, int kind) {
        this.activity = activity;
        this.toggle = toggle;
        this.card = card;
        this.kind = kind;
    }

    public final void onToggle(boolean on) {
        if (kind == 2) {
            try {
                if (on) {
                    GameStorage.enableSave100(activity);
                } else {
                    GameStorage.disableSave100(activity);
                }
            } catch (IOException e) {
                // A failed swap shows a warning and still falls through to the refresh, so the
                // save info shows whatever the file now holds.
                activity.showWarning("Could not change the save: " + e.getMessage());
            }
            activity.refreshSaveInfo();
        } else {
            activity.prefs.edit().putBoolean(KEYS[kind], on).apply();
        }
        LauncherActivity.pulse(card);
        // Passes 7 + kind as the third argument, giving each toggle its own value.
        activity.positionNear(toggle, 0.5f, 7 + kind);
        // Comes last, so the config reflects the preference just stored or the swapped save.
        activity.writeConfig();
    }
}
