package epic.mychart.android.library.general;

/**
 * Whether the organization's terms and conditions are shown at login; the login answer's value,
 * upper-cased.
 */
public enum TermsConditionsEnum {
    /**
     * The constant names are the server's values upper-cased; renaming one stops it matching.
     */
    DONOTSHOW,
    SHOW
}
