package epic.mychart.android.library.springboard;

import android.content.Context;

import epic.mychart.android.library.R;

/**
 * The app's native screens, by the name they go by.
 */
public enum SpringboardDestination {
    TEST_RESULTS_LIST(R.string.wp_testresults_title);

    private final int nameResource;

    SpringboardDestination(int nameResource) {
        this.nameResource = nameResource;
    }

    public String getName(Context context) {
        // Looked up on every call, so the name follows the context's locale.
        return context.getString(nameResource);
    }
}
