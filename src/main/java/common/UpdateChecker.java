/*
 * Installs an update file through the package installer. Without install permission, it parks the
 * file in pendingInstall and opens the settings page for granting that permission; calling install
 * again is left to its owner. With permission, it copies the file into an installer session,
 * registers itself for the status broadcast and commits with a broadcast intent aimed at this
 * package. When the status asks for user action, onReceive starts the confirmation screen that the
 * installer supplied.
 */
package common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * permission the file waits in pendingInstall while the settings screen asks for it. As a receiver it hears
 * the installer's status and shows the confirmation that the platform asks the user for.
 */
public class UpdateChecker extends BroadcastReceiver {

    /**
     * The receiver's filter and the commit intent must both use this action.
     */
    public static final String ACTION_STATUS = "com.solsarex.storm4conn.INSTALL_STATUS";

    public final Context context;
    /**
     * Set only when the permission is missing; this class never clears it.
     */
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
                // Opens the write with the file's exact length.
                try (OutputStream output = session.openWrite("update.apk", 0, apk.length())) {
                    Files.copy(apk.toPath(), output);
                }
                // Registered on the application context and not exported, before the commit, so
                // the first status is not missed and only this app's broadcasts reach it.
                context.getApplicationContext().registerReceiver(this, new IntentFilter(ACTION_STATUS), Context.RECEIVER_NOT_EXPORTED);
                Intent status = new Intent(ACTION_STATUS).setPackage(context.getPackageName());
                // The session id is the request code, so each session gets its own pending intent;
                // FLAG_MUTABLE lets the installer add its status extras.
                session.commit(PendingIntent.getBroadcast(context, id, status, PendingIntent.FLAG_MUTABLE).getIntentSender());
            }
        } catch (IOException e) {
            // Copy or session failures are only logged; nothing is retried.
            Log.w("naruto", "update install failed", e);
        }
    }

    @Override
    public void onReceive(Context receiver, Intent intent) {
        // Any other status is ignored, and a missing status reads as 0.
        if (intent.getIntExtra(PackageInstaller.EXTRA_STATUS, 0) == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            Intent confirm = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            // NEW_TASK is added because the stored context may not be an activity.
            context.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
