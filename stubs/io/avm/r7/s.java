// Stand-in for the update-check library that Entry calls: there is no update service here, so it only logs.
package io.avm.r7;

import android.app.Activity;
import android.util.Log;

public final class s {

    public static void g(Activity activity) {
        Log.i("AV-PORT-135231", "Update check: no update service in this build");
    }
}
