/*
 * Dismisses its dialog before calling sendLog(true), so the dialog is already gone when the log is
 * shared.
 */
package common;

import android.app.Dialog;
import android.view.View;

import com.solsarex.port.LauncherActivity;

/** Kind 1, SEND LOG of the unsupported-phone dialog: closes it and sends the log, Telegram first. */
public class DialogAction implements View.OnClickListener {

    public final LauncherActivity activity;
    public final Dialog dialog;
    public final int kind;

    public DialogAction(LauncherActivity activity, Dialog dialog, int kind) {
        this.activity = activity;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        activity.sendLog(true);
    }
}
