/*
 * Reports whether the licence agreement was accepted, from a stored preference flag. The flag
 * counts as false until it has been set.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;

import epic.mychart.android.library.utilities.AppPreferences;

/**
 * The end-user licence agreement.
 */
public class EulaActivity {
    public static boolean isEulaAccepted(Context context) {
        return AppPreferences.getBoolean("Preference_EULAAccepted_01", false);
    }
}
