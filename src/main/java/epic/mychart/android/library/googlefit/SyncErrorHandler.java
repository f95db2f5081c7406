package epic.mychart.android.library.googlefit;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;

/**
 * Reports what goes wrong in a Google Fit sync to the log, under the sync's tag.
 */
public final class SyncErrorHandler {
    /**
     * All messages go under one tag, so filtering the log by "GoogleFitSync" shows every sync
     * report.
     */
    private static final String TAG = "GoogleFitSync";

    private SyncErrorHandler() {}

    public static void reportError(Context context, Exception e, String logTag) {
        // logTag only prefixes the message; the log tag stays TAG.
        Log.e(TAG, logTag + ": sync failed", e);
    }

    /** A failure the next sync may not have, such as a token Google refused once. */
    public static void reportRecoverableError(Context context, Exception e, String logTag) {
        // Logged as a warning, not an error, since the next sync may succeed.
        Log.w(TAG, logTag + ": sync failed, to be tried again", e);
    }

    public static void reportTokenStorageError(Context context) {
        Log.e(TAG, "The access token could not be stored");
    }

    public static void reportNetworkError(Context context, IOException e, String logTag) {
        Log.w(TAG, logTag + ": network error", e);
    }

    public static void reportDataTypeError(Context context, FlowsheetDataType type, Exception e, String logTag) {
        // type must be non-null, since its name goes into the message.
        Log.e(TAG, logTag + ": " + type.name() + " could not be read", e);
    }

    public static void reportNoReadings(Context context, String logTag) {
        Log.i(TAG, logTag + ": no readings");
    }

    public static void handleError(Context context) {
        // Reports only a token storage failure.
        reportTokenStorageError(context);
    }
}
