package epic.mychart.android.library.googlefit;

/**
 * How a Google Fit data point carries its value: the key of the value in the point's "value" entries.
 */
public enum GoogleFitValueType {
    INTEGER_VALUE("intVal"),
    FLOAT_POINT_VALUE("fpVal");

    private final String valueTypeString;

    GoogleFitValueType(String valueTypeString) {
        this.valueTypeString = valueTypeString;
    }

    /**
     * For example, "fpVal" for a point that carries a floating-point number.
     */
    public String getValueTypeString() {
        return valueTypeString;
    }
}
