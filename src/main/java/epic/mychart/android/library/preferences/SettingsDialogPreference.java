package epic.mychart.android.library.preferences;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * A settings entry that stores nothing: a click goes to SettingsFragment.onDisplayPreferenceDialog,
 * which opens the dialog or runs the action of its key.
 */
public class SettingsDialogPreference extends DialogPreference {
    /**
     * Preference XML inflation calls this two-argument constructor, and the key and title come
     * from the attributes.
     */
    public SettingsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
