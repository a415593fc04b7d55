/*
 * Offers one static call that passes an Activity to s.g, so a RuntimeException from it never
 * reaches the caller.
 */
package org.lorvolin.port135231;

import android.app.Activity;
import android.util.Log;

import io.avm.r7.s;

public final class Entry {

    public static void show(Activity activity) {
        // Runs the update check; runtime failures are only logged.
        try {
            s.g(activity);
        } catch (RuntimeException e) {
            Log.w("AV-PORT-135231", "Update check unavailable", e);
        }
    }
}
