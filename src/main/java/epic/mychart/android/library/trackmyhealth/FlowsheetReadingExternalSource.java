package epic.mychart.android.library.trackmyhealth;

/**
 * Where a reading that the patient did not type in comes from, by the organization's number for it.
 */
public enum FlowsheetReadingExternalSource {
    GOOGLE_FIT(2);

    private final int value;

    FlowsheetReadingExternalSource(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
