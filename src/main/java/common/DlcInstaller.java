/*
 * Copies every plain file from a fixed sub-path of the saved game folder into the app's DLC
 * folder, replacing same-named files. It then posts to the UI thread, where it refreshes the DLC
 * card and runs andThen. The UI work goes through runOnUiThread so that run itself can execute off
 * the UI thread.
 */
package common;

import android.util.Log;

import com.solsarex.port.LauncherActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Kind 1: copies the DLC packages from the game folder into the app's storage, then refreshes the card and goes on. */
public class DlcInstaller implements Runnable {

    public final LauncherActivity activity;
    public final Runnable andThen;
    public final int kind;

    public DlcInstaller(LauncherActivity activity, Runnable andThen, int kind) {
        this.activity = activity;
        this.andThen = andThen;
        this.kind = kind;
    }

    @Override
    public void run() {
        File source = new File(activity.prefs.getString("gameDirectory", ""), "Content/0000000000000000/4E4D0868/00000002");
        File target = GameStorage.getDlcDir(activity);
        target.mkdirs();
        try {
            // A failure stops the copying but not the follow-up; files copied before it stay in
            // place.
            for (File file : source.listFiles(File::isFile)) {
                Files.copy(file.toPath(), new File(target, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException | RuntimeException e) {
            Log.w("naruto", "DLC install failed", e);
        }
        // andThen runs even when the copy failed, so a caller such as PLAY still goes on.
        activity.runOnUiThread(() -> {
            activity.updateDlcStatus();
            andThen.run();
        });
    }
}
