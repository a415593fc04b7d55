/*
 * Static helpers that compute the app's storage paths and move files in and out of them. The save
 * lives in the external files folder. Turning the bundled 100% save on moves the player's save
 * aside once, guarded by a marker file, and turning it off puts it back. Custom GPU drivers are
 * unpacked from zip packages into one internal sub-folder each. A folder counts as a driver only
 * when loadDriver can read its meta.json and find the library it names.
 */
package common;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** Where the engine's save, the 100% save, the DLC and the custom GPU drivers are kept. */
public final class GameStorage {

    public static File getSaveFile(Context context) {
        return new File(context.getExternalFilesDir(null), "save/savedata.bin");
    }

    /** The save kept aside while the 100% save is in place. */
    private static File getKeptSave(Context context) {
        return new File(getSaveFile(context).getPath() + ".before100");
    }

    /**
     * Probes the asset by opening it; an IOException is taken to mean the package has no such
     * asset.
     */
    public static boolean hasSave100(Context context) {
        try (InputStream asset = context.getAssets().open("save100.bin")) {
            return true;
        } catch (IOException missing) {
            return false;
        }
    }

    public static File getSave100Marker(Context context) {
        return new File(context.getExternalFilesDir(null), "save100_enabled");
    }

    public static void enableSave100(Context context) throws IOException {
        File save = getSaveFile(context);
        save.getParentFile().mkdirs();
        // Only an enable made while the marker is absent moves the save aside. While the marker
        // exists, a second enable only recopies the 100% save, so the kept save is never
        // overwritten by it.
        if (save.isFile() && !getSave100Marker(context).isFile()) {
            Files.move(save.toPath(), getKeptSave(context).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try (InputStream asset = context.getAssets().open("save100.bin")) {
            Files.copy(asset, save.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The marker is created only after the copy succeeds.
        getSave100Marker(context).createNewFile();
    }

    /** Brings back the save that was in place before the 100% save, and removes the marker. */
    public static void disableSave100(Context context) throws IOException {
        File save = getSaveFile(context);
        File kept = getKeptSave(context);
        // With no kept save, the save file is deleted rather than left as the 100% copy.
        if (kept.isFile()) {
            Files.move(kept.toPath(), save.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } else {
            Files.deleteIfExists(save.toPath());
        }
        getSave100Marker(context).delete();
    }

    /** Custom Vulkan drivers load on Qualcomm (Adreno) chips only. */
    public static boolean supportsCustomDrivers() {
        // Compares Build.SOC_MANUFACTURER with two manufacturer spellings, ignoring case; that
        // field exists from API 31.
        return "QTI".equalsIgnoreCase(Build.SOC_MANUFACTURER) || "Qualcomm".equalsIgnoreCase(Build.SOC_MANUFACTURER);
    }

    /** One sub-folder per imported driver; internal storage, where native libraries may be loaded from. */
    public static File getDriverDir(Context context) {
        return new File(context.getFilesDir(), "gpu_drivers");
    }

    /** Reads a driver folder's meta.json; null when it is missing or unreadable, or its library is missing. */
    public static GpuDriver loadDriver(File folder) {
        try {
            // meta.json must be UTF-8 JSON with a libraryName string. name falls back to the
            // folder name and driverVersion to an empty string.
            JSONObject meta = new JSONObject(new String(Files.readAllBytes(new File(folder, "meta.json").toPath()), StandardCharsets.UTF_8));
            String library = meta.getString("libraryName");
            if (!new File(folder, library).isFile()) return null;
            return new GpuDriver(folder.getName(), meta.optString("name", folder.getName()), meta.optString("driverVersion"), library);
        } catch (IOException | JSONException unreadable) {
            return null;
        }
    }

    /** Unpacks a driver package (a zip with meta.json and the library it names) into a new sub-folder. */
    public static GpuDriver importDriver(Context context, InputStream input) throws IOException {
        // A fresh random folder per import means two imports of the same package stay separate
        // drivers.
        File folder = new File(getDriverDir(context), UUID.randomUUID().toString());
        folder.mkdirs();
        GpuDriver driver = null;
        try {
            ZipInputStream zip = new ZipInputStream(input);
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                if (!entry.isDirectory()) {
                    // Only the last path component of each entry is kept, so nested entries are
                    // flattened into the folder and a later entry with the same name replaces an
                    // earlier one.
                    Files.copy(zip, new File(folder, new File(entry.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            driver = loadDriver(folder);
            if (driver == null) {
                // The message tells the two failures apart by whether a meta.json was unpacked.
                throw new IOException(new File(folder, "meta.json").isFile()
                    ? "The package lacks the library that meta.json names"
                    : "The package has no meta.json");
            }
            return driver;
        } finally {
            // driver is still null after any exception or failed check, so the partly filled
            // folder is emptied and removed; folder.delete succeeds only once it is empty.
            if (driver == null) {
                for (File file : folder.listFiles()) file.delete();
                folder.delete();
            }
        }
    }

    /** The app's own copy of the DLC packages. */
    public static File getDlcDir(Context context) {
        return new File(context.getFilesDir(), "dlc");
    }

    public static List<File> listInstalledDlc(Context context) {
        File[] files = getDlcDir(context).listFiles(File::isFile);
        // A missing or unreadable DLC folder yields an empty list instead of null.
        return files == null ? new ArrayList<File>() : Arrays.asList(files);
    }
}
