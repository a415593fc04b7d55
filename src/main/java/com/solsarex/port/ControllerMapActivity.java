/*
 * Builds a scrolling list in code, with a player picker on top and one tappable row per BUTTONS
 * entry; each row shows the button's labels and the Android key name currently stored for it.
 * Tapping a row sets waiting. The next key press is then written to the prefs under the current
 * player's prefix, and waiting is cleared. refresh redraws every row from the prefs after each of
 * these changes. Switching player also clears waiting, so a pending capture never lands in the
 * other player's keys.
 */
package com.solsarex.port;

import common.OptionSelector;
import common.Theme;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Maps the console pad's buttons to a controller's keys, for player 1 (prefs pad_<key>) or player 2
 * (pad2_<key>), each stored as an Android key code: tap a row, then press the controller's button.
 */
public class ControllerMapActivity extends Activity implements View.OnClickListener, OptionSelector.Listener {

    /** One row a console button: the key writeConfig writes, its Xbox 360 label, its PS3 label, its default Android key code. */
    public static final String[][] BUTTONS = {
        { "a", "A", "✕", String.valueOf(KeyEvent.KEYCODE_BUTTON_A) },
        { "b", "B", "○", String.valueOf(KeyEvent.KEYCODE_BUTTON_B) },
        { "x", "X", "□", String.valueOf(KeyEvent.KEYCODE_BUTTON_X) },
        { "y", "Y", "△", String.valueOf(KeyEvent.KEYCODE_BUTTON_Y) },
        { "lb", "LB", "L1", String.valueOf(KeyEvent.KEYCODE_BUTTON_L1) },
        { "rb", "RB", "R1", String.valueOf(KeyEvent.KEYCODE_BUTTON_R1) },
        { "lt", "LT", "L2", String.valueOf(KeyEvent.KEYCODE_BUTTON_L2) },
        { "rt", "RT", "R2", String.valueOf(KeyEvent.KEYCODE_BUTTON_R2) },
        { "back", "Back", "Select", String.valueOf(KeyEvent.KEYCODE_BUTTON_SELECT) },
        { "start", "Start", "Start", String.valueOf(KeyEvent.KEYCODE_BUTTON_START) },
        { "ls", "Left stick", "L3", String.valueOf(KeyEvent.KEYCODE_BUTTON_THUMBL) },
        { "rs", "Right stick", "R3", String.valueOf(KeyEvent.KEYCODE_BUTTON_THUMBR) },
        { "dpad_up", "D-pad up", "↑", String.valueOf(KeyEvent.KEYCODE_DPAD_UP) },
        { "dpad_down", "D-pad down", "↓", String.valueOf(KeyEvent.KEYCODE_DPAD_DOWN) },
        { "dpad_left", "D-pad left", "←", String.valueOf(KeyEvent.KEYCODE_DPAD_LEFT) },
        { "dpad_right", "D-pad right", "→", String.valueOf(KeyEvent.KEYCODE_DPAD_RIGHT) }
    };

    /**
     * Opened once in onCreate; every read in refresh and every write in onKeyDown goes through it.
     */
    public SharedPreferences prefs;
    /**
     * 0 for player 1 and 1 for player 2, the index the player selector reports; prefix turns it
     * into the pref prefix.
     */
    public int player;
    /** The row waiting for a key, or -1. */
    public int waiting = -1;
    /**
     * One TextView per BUTTONS row, in the same order, so a single index names both the row and
     * its button.
     */
    public final TextView[] rows = new TextView[BUTTONS.length];

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("naruto", MODE_PRIVATE);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        // Paddings are given in dp and scaled by density, e.g. 24 dp at density 2.0 becomes 48 px.
        list.setPadding(Math.round(24 * density), Math.round(12 * density), Math.round(24 * density), Math.round(12 * density));
        // Starts on index 0, matching player's default value of 0.
        OptionSelector players = new OptionSelector(this, new String[] { "Player 1", "Player 2" }, null, 0);
        players.setListener(this);
        list.addView(players);
        for (int index = 0; index < BUTTONS.length; index++) {
            TextView row = new TextView(this);
            // The row's BUTTONS index rides on its tag, which onClick reads back to know which
            // button to capture.
            row.setTag(index);
            row.setTextColor(Theme.statusColor);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            row.setPadding(0, Math.round(10 * density), 0, Math.round(10 * density));
            row.setOnClickListener(this);
            rows[index] = row;
            list.addView(row);
        }
        // Fills the row texts before the list is shown; the rows have no text until then.
        refresh();
        ScrollView scroll = new ScrollView(this);
        scroll.setBackgroundColor(Theme.themes[0].background);
        scroll.addView(list);
        setContentView(scroll);
    }

    @Override
    public void onSelected(int index) {
        player = index;
        waiting = -1;
        refresh();
    }

    @Override
    public void onClick(View row) {
        waiting = (Integer) row.getTag();
        refresh();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no row waiting, keys keep their normal handling. Once a row waits, any key, Back
        // included, is stored and consumed by returning true.
        if (waiting < 0) return super.onKeyDown(keyCode, event);
        // Stores the raw key code as a string, e.g. waiting 0 for player 2 writes pad2_a = "96"
        // for KEYCODE_BUTTON_A.
        prefs.edit().putString(prefix() + BUTTONS[waiting][0], String.valueOf(keyCode)).apply();
        waiting = -1;
        refresh();
        return true;
    }

    private String prefix() {
        return player == 0 ? "pad_" : "pad2_";
    }

    private void refresh() {
        for (int index = 0; index < BUTTONS.length; index++) {
            // Falls back to the row's default key code when the player has never mapped that
            // button.
            String key = prefs.getString(prefix() + BUTTONS[index][0], BUTTONS[index][3]);
            // E.g. an unmapped A row reads "A · ✕   →   BUTTON_A", since keyCodeToString gives
            // KEYCODE_BUTTON_A and the prefix is cut off.
            rows[index].setText(BUTTONS[index][1] + " · " + BUTTONS[index][2] + "   →   "
                + (index == waiting ? "press a button…" : KeyEvent.keyCodeToString(Integer.parseInt(key)).replace("KEYCODE_", "")));
        }
    }
}
