/*
 * Turns a selector pick into effects in order: the index is saved under KEYS[kind], and the tip
 * line shows DESCRIPTIONS[kind][index] or a built label. Then the card pulses, the activity places
 * a burst along the selector, and the config is rewritten. KEYS and DESCRIPTIONS are both indexed
 * by kind, so the two tables must keep the same nine entries in the same order.
 */
package common;

import android.widget.LinearLayout;

import com.solsarex.port.LauncherActivity;

/**
 * A graphics option was chosen: 0 resolution, 1 sharpness, 2 frame generation, 3 AMD FG mode,
 * 4 screen Hz, 5 FPS, 6 screen mode (CycleListener adds 7 anti-aliasing and 8 screen scaling).
 * Stores the pref the screen reads, shows the option's description, pulses the card, fires a burst
 * at the option and rewrites the config.
 */
public class ChoiceListener implements OptionSelector.Listener {

    public static final String[] KEYS = { "menu_resolution_v4", "menu_sharpness", "menu_framegen", "menu_framegen_mode",
        "menu_screen_hz", "menu_fps", "menu_screen_v3", "menu_antialiasing", "menu_upscaling" };
    public static final String[][] DESCRIPTIONS = { LauncherActivity.RESOLUTION_DESCRIPTIONS, null,
        LauncherActivity.FRAMEGEN_DESCRIPTIONS, LauncherActivity.FRAMEGEN_MODE_DESCRIPTIONS,
        LauncherActivity.SCREEN_HZ_DESCRIPTIONS, null, LauncherActivity.SCREEN_LABELS,
        LauncherActivity.ANTIALIASING_DESCRIPTIONS, LauncherActivity.SCALING_DESCRIPTIONS };

    public final LauncherActivity activity;
    public final OptionSelector selector;
    public final LinearLayout card;
    public final int kind;

    public ChoiceListener(LauncherActivity activity, OptionSelector selector, LinearLayout card, int kind) {
        this.activity = activity;
        this.selector = selector;
        this.card = card;
        this.kind = kind;
    }

    public int burstFor(int index) {
        // Kind 0 maps the index through FPS_LIMITS; every other kind uses the index itself, which
        // CycleListener overrides.
        return kind == 0 ? LauncherActivity.FPS_LIMITS[index] : index;
    }

    @Override
    public void onSelected(int index) {
        activity.prefs.edit().putInt(KEYS[kind], index).apply();
        String[] descriptions = DESCRIPTIONS[kind];
        // Kinds 1 and 5 are the only ones without a description table; a null for any other kind
        // would be labelled as an FPS limit.
        activity.tipText.setText(descriptions != null
            ? descriptions[index]
            : (kind == 1 ? "Sharpness: " : "FPS limit: ") + selector.labels[index]);
        LauncherActivity.pulse(card);
        // The fraction is the picked option's centre along the selector, e.g. index 1 of 4 labels
        // gives 1.5 / 4 = 0.375.
        activity.positionNear(selector, (index + 0.5f) / selector.labels.length, burstFor(index));
        activity.writeConfig();
    }
}
