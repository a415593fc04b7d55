/*
 * Handles the three card buttons by kind. Change builds a driver list and Import offers a single
 * file or a folder; both are shown as dialogs whose pick returns to the dialog onClick. Install
 * asks the activity to make sure the DLC is installed, passing this object as the follow-up whose
 * run refreshes the DLC card. driverIds, refilled on every Change tap, maps a picked row back to a
 * driver id.
 */
package common;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.solsarex.port.LauncherActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The card buttons: 0 Change (GPU driver), 1 Install (DLC), 2 Import (save). Kinds 0 and 2 open a list;
 * its pick comes back to onClick(dialog, which). As a Runnable it refreshes the DLC card.
 */
public class ActionClickListener implements View.OnClickListener, DialogInterface.OnClickListener, Runnable {

    public final LauncherActivity activity;
    public final View button;
    public final int kind;
    /** The driver ids offered by Change, "" first for the system driver. */
    private final ArrayList<String> driverIds = new ArrayList<String>();

    public ActionClickListener(LauncherActivity activity, View button, int kind) {
        this.activity = activity;
        this.button = button;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Rebuilt on every tap so that the dialog rows and driverIds stay index for index,
                // with row 0 always the system entry.
                driverIds.clear();
                driverIds.add("");
                ArrayList<String> names = new ArrayList<String>();
                names.add("System (phone default)");
                File[] folders = GameStorage.getDriverDir(activity).listFiles();
                // listFiles returns null when the folder is missing or unreadable; the list then
                // holds only the system entry.
                if (folders != null) {
                    for (File folder : folders) {
                        GpuDriver driver = GameStorage.loadDriver(folder);
                        // Folders that fail to load are left out of both lists, which keeps the
                        // indexes aligned.
                        if (driver != null) {
                            driverIds.add(driver.id);
                            names.add(driver.displayName());
                        }
                    }
                }
                activity.createDialogBuilder().setTitle("GPU driver").setItems(names.toArray(new String[0]), this).show();
                break;
            case 1:
                activity.ensureDlcInstalled(this);
                break;
            case 2:
                activity.createDialogBuilder().setTitle("Import save")
                    .setItems(new String[] { "Save file", "Folder with the save" }, this).show();
                break;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            // which is the row index in the list built by the last Change tap.
            activity.setGpuDriver(driverIds.get(which));
            activity.writeConfig();
        } else if (which == 0) {
            // Row 0 (a single file) returns with request code 3 and row 1 (a folder tree) with 2;
            // those codes are all that tells the two results apart.
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                .addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 3);
        } else {
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 2);
        }
    }

    @Override
    public void run() {
        activity.updateDlcStatus();
    }
}
