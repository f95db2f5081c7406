package com.brivitra.patientengagement.core.utilities;

import android.content.Intent;
import android.net.Uri;

public class IntentUtil {
    /**
     * An intent that opens the URL in the browser (or the app that handles its scheme).
     */
    public static Intent getBrowserIntent(String url) {
        // No flags are added, so the target starts in the caller's task.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
