/*
 * Copies a picked save into the engine's save file and reports the outcome. Kind 1 reads the
 * picked document directly; kind 0 first maps the picked tree to a file path and searches there.
 * Every outcome, any exception included, becomes one message, shown as a toast on the UI thread
 * after the save info is refreshed.
 */
package common;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.util.Log;
import android.widget.Toast;

import com.solsarex.port.LauncherActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Imports a save: kind 1 copies the picked document over the save file; kind 0 looks in the picked
 * folder (a document tree) for a file named like the save file and copies that.
 */
public class ImportRunnable implements Runnable {

    public final LauncherActivity activity;
    public final Uri uri;
    public final int kind;

    public ImportRunnable(LauncherActivity activity, Uri uri, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public void run() {
        File save = GameStorage.getSaveFile(activity);
        String message;
        try {
            Uri source = kind == 1 ? uri : findSave(save.getName());
            // Only kind 0 can reach this with null, when the folder held no matching file.
            if (source == null) {
                message = "No " + save.getName() + " in that folder: the save was not changed.";
            } else {
                save.getParentFile().mkdirs();
                try (InputStream input = activity.getContentResolver().openInputStream(source)) {
                    Files.copy(input, save.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                message = "Save imported.";
            }
        } catch (Exception e) {
            Log.w("naruto", "importSave", e);
            message = "Could not import the save: " + e.getMessage();
        }
        // Copied to an effectively final local so the lambda can capture it.
        String result = message;
        activity.runOnUiThread(() -> {
            activity.refreshSaveInfo();
            Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
        });
    }

    /** The picked tree as a file system path, searched for the save's name in any case. */
    private Uri findSave(String name) {
        // A tree id has the form volume:path. E.g. primary:Download/saves maps to Download/saves
        // under the external storage directory, and ABCD-1234:saves maps to
        // /storage/ABCD-1234/saves.
        String id = DocumentsContract.getTreeDocumentId(uri);
        int separator = id.indexOf(':');
        String volume = id.substring(0, Math.max(0, separator));
        File folder = new File(volume.equalsIgnoreCase("primary")
            ? Environment.getExternalStorageDirectory().getPath()
            : "/storage/" + volume, id.substring(separator + 1));
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Matches the name ignoring case, only directly in the folder and not in
                // sub-folders; the first file found wins.
                if (file.isFile() && file.getName().equalsIgnoreCase(name)) return Uri.fromFile(file);
            }
        }
        return null;
    }
}
