/*
 * Exposes a fixed set of files from the app's external files folder through a content provider.
 * fileFor maps a URI's last segment to a file only when that name is in LOG_FILES; openFile hands
 * the file out read only, and query reports its name and size to the receiving app. Inserts,
 * deletes and updates are all refused by returning null or 0.
 */
package com.solsarex.port;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

/** Serves the log files of the external files folder, read only, to the app that Send log shares them with. */
public class LogProvider extends ContentProvider {

    /**
     * The only names fileFor will serve; List.contains matches them exactly, case included.
     */
    public static final String[] LOG_FILES = {
        "naruto.log", "naruto_previous.log", "crash.log", "vulkan.log",
        "naruto.ini", "shadowzero.txt", "gpu_caps.txt", "pipeline_stats.txt"
    };

    private File fileFor(Uri uri) throws FileNotFoundException {
        String name = uri.getLastPathSegment();
        File base = getContext().getExternalFilesDir(null);
        // A missing external folder, such as when storage is not mounted, and a name outside the
        // list both end as FileNotFoundException.
        if (base == null || !Arrays.asList(LOG_FILES).contains(name)) throw new FileNotFoundException("Not a log file: " + uri);
        return new File(base, name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The requested mode is not consulted: the file is always opened read only.
        return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = fileFor(uri);
        } catch (FileNotFoundException notALog) {
            // An unknown name yields no cursor rather than an exception.
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
        // The size comes from File.length, which is 0 for a listed file that does not exist yet.
        cursor.addRow(new Object[] { file.getName(), file.length() });
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
