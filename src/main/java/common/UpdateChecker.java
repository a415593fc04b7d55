package common;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Installs a downloaded update through the platform's package installer. Without the install
 * permission the file waits in pendingInstall while the settings screen asks for it.
 */
public class UpdateChecker {

    public final Context context;
    public File pendingInstall;
    public boolean resumed;

    public UpdateChecker(Context context, String repo) {
        this.context = context;
    }

    public final void install(File apk) {
        if (!context.getPackageManager().canRequestPackageInstalls()) {
            pendingInstall = apk;
            context.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + context.getPackageName())));
            return;
        }
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        try {
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id)) {
                try (OutputStream output = session.openWrite("update.apk", 0, apk.length())) {
                    Files.copy(apk.toPath(), output);
                }
                Intent done = new Intent(context, context.getClass());
                session.commit(PendingIntent.getActivity(context, id, done, PendingIntent.FLAG_IMMUTABLE).getIntentSender());
            }
        } catch (IOException e) {
            Log.w("naruto", "update install failed", e);
        }
    }
}
