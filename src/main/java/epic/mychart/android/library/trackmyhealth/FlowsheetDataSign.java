package epic.mychart.android.library.trackmyhealth;

/**
 * Which signs a flowsheet data type's values may have.
 */
public enum FlowsheetDataSign {
    /**
     * This is the only constant, so any switch over the enum has just this case.
     */
    POSITIVE_ONLY
}
