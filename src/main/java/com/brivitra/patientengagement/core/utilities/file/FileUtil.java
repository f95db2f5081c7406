package com.brivitra.patientengagement.core.utilities.file;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.session.UserContext;

import java.io.File;

public class FileUtil {
    public interface FileChooserTypeSelectionListener {
        void onUserCanceledTypeSelection();

        void onUserChoseType(@NonNull FileChooserType type);
    }

    /**
     * Answers the permission request made for a chooser type (its value is the request code):
     * with every permission granted the type is chosen, otherwise the selection is cancelled.
     * Other request codes are ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, FileChooserTypeSelectionListener listener, UserContext userContext) {
        FileChooserType type = FileChooserType.fromValue(requestCode);
        if (type == null) return;
        // An empty result means the request was interrupted, and it counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // A single denied permission cancels the selection.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) listener.onUserChoseType(type);
        else listener.onUserCanceledTypeSelection();
    }

    /** Deletes the files a session left in the app's cache (downloaded documents, uploads). */
    public static void clearCacheFiles(Context context) {
        // The cache directory itself stays; only its contents are removed.
        deleteContents(context.getCacheDir());
    }

    /** Deletes the files a session left in the app's external cache. */
    public static void clearTempFiles(Context context) {
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        // A null directory, such as when external storage is unavailable, or one that cannot be
        // listed is left alone.
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) return;
        for (File file : files) {
            // Contents go first, since a directory is deleted only once it is empty. A plain file
            // lists as null and stops the recursion.
            deleteContents(file);
            // A file that cannot be deleted stays, and no error is raised.
            file.delete();
        }
    }
}
