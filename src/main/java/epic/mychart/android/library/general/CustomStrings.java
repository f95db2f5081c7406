package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPEOrganization;

import epic.mychart.android.library.R;

import java.util.Map;

/**
 * An organization's own wording of some of the app's texts, by type. The types come with the
 * screens that show them; until an organization's strings are loaded it has none: the type's default
 * text, or null.
 */
public final class CustomStrings {
    public enum StringType {
        /** The organization's name for an e-visit. */
        EVISIT_TITLE(R.string.wp_evisit_title),
        /** The organization's name for eCheck-In. */
        ECHECKIN(R.string.wp_appointments_echeckin);

        private final int defaultText;

        StringType(int defaultText) {
            this.defaultText = defaultText;
        }

        public static StringType getStringType(IPEOrganization.OrganizationCustomString key) {
            // valueOf throws IllegalArgumentException unless a constant has exactly the key's
            // name.
            return valueOf(key.name());
        }
    }

    /**
     * Static, so there is one value for the whole process. It stays null until setOrgId is called.
     */
    private static String orgId;

    private CustomStrings() {
    }

    /** The organization whose strings these are: the signed-in one. */
    public static void setOrgId(String id) {
        orgId = id;
    }

    public static String getOrgId() {
        return orgId;
    }

    public static String getCustomString(Context context, StringType type) {
        return getCustomStringWithValues(context, type, null);
    }

    public static String getCustomStringWithValues(Context context, StringType type, Map keyValuePairs) {
        // Null when the type has no default text (0) or context is null.
        return type.defaultText != 0 && context != null ? context.getString(type.defaultText) : null;
    }
}
