package epic.mychart.android.library.utilities;

/**
 * Mutable holder around one session entry; the value may be null.
 */
@SuppressWarnings({"ConstantConditions"})
public class SessionValue {
	private Object value;

    /**
     * Constructor
     *
     * @param value Object
     */
	public SessionValue(Object value) {
		setValue(value);
	}

    /**
     * Returns the value
     *
     * @return Object
     */
	public Object getValue() {
		return value;
	}

    /**
     * Sets the value
     *
     * @param value Object
     */
	public void setValue(Object value) {
		this.value = value;
	}

}
