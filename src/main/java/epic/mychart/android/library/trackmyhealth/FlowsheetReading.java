package epic.mychart.android.library.trackmyhealth;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * One reading for a flowsheet row: its value (text, a number or a list choice), when it was taken,
 * and for a reading from outside the app, its source.
 */
public class FlowsheetReading {
    private FlowsheetRowValueType valueType;
    private String stringValue;
    private double numericValue = Double.NaN;
    private Date instantTaken;
    private int dataType = FlowsheetDataType.UNKNOWN.getValue();
    private String originalSource;
    private FlowsheetReadingExternalSource externalSource;

    /** A reading is valid with a known type, a time and a value of its value type. */
    public boolean isValid() {
        if (valueType == null || instantTaken == null || FlowsheetDataType.toDataType(dataType) == FlowsheetDataType.UNKNOWN) {
            return false;
        }
        return valueType == FlowsheetRowValueType.NUMERIC ? !Double.isNaN(numericValue) : !StringUtils.isNullOrEmpty(stringValue);
    }

    public FlowsheetRowValueType getValueType() {
        return valueType;
    }

    public void setValueType(FlowsheetRowValueType valueType) {
        this.valueType = valueType;
    }

    public String getStringValue() {
        return stringValue;
    }

    /** The numeric value as the server reads it (a '.' before any decimals, no grouping, no trailing zeros). */
    public String getNumericValueString(boolean localized) {
        return new BigDecimal(Double.toString(numericValue)).stripTrailingZeros().toPlainString();
    }

    public double getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(double numericValue) {
        this.numericValue = numericValue;
    }

    public Date getInstantTaken() {
        return instantTaken;
    }

    public void setInstantTaken(Date instantTaken) {
        this.instantTaken = instantTaken;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getOriginalSource() {
        return originalSource;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    public void setExternalSource(FlowsheetReadingExternalSource externalSource) {
        this.externalSource = externalSource;
    }
}
