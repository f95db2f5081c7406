/*
 * Builds the XML body of an AddExternalReadingsRequest from values fixed at construction. Each
 * constructor copies the caller's readings into a private list, and toXml is the only method that
 * reads the fields. It writes one NewFlowsheetReading element per valid reading, and each element
 * repeats the shared metadata value, network setting and enabled rows. The link ID, platform and
 * manual-sync flag are written once around the readings. Free-text values pass through escapeXml
 * before they go into element content, while numbers, dates and enum values are appended as they
 * are.
 */
package epic.mychart.android.library.googlefit;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType;
import epic.mychart.android.library.trackmyhealth.FlowsheetReading;
import epic.mychart.android.library.trackmyhealth.FlowsheetReadingExternalSource;
import epic.mychart.android.library.utilities.DateUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Object to represent an external readings request. Produces the XML
 * AddExternalReadingsRequest to be sent to the server.
 */
public final class ExternalReadingsRequest {
    /**
     * Written under the fixed key in StrictMetadata for every reading. toXml produces nothing when
     * it is null or empty.
     */
    private final String metadataValue;
    private final String externalLinkId;
    private final FlowsheetDataType dataType;
    private final boolean wifiOnly;
    private final String enabledRows;
    private final boolean manualSync;
    /**
     * Raw list whose elements toXml casts to FlowsheetReading, so any other element type fails
     * with a ClassCastException during serialization.
     */
    private final List readings;

    /**
     * With empty strings and an empty list, toXml on this instance always returns "".
     */
    public ExternalReadingsRequest() {
        this("", "", FlowsheetDataType.UNKNOWN, new ArrayList(), true, "", false);
    }

    public ExternalReadingsRequest(String metadataValue, String externalLinkId, FlowsheetDataType dataType,
                                   List readings, boolean wifiOnly, String enabledRows, boolean manualSync) {
        this.readings = new ArrayList();
        this.metadataValue = metadataValue;
        this.externalLinkId = externalLinkId;
        this.dataType = dataType;
        this.readings.clear();
        // Copies the elements, so later changes to the caller's list do not change the request. A
        // null list throws here.
        this.readings.addAll(readings);
        this.wifiOnly = wifiOnly;
        this.enabledRows = enabledRows;
        this.manualSync = manualSync;
    }

    public ExternalReadingsRequest(String metadataValue, String externalLinkId, List readings,
                                   boolean wifiOnly, String enabledRows, boolean manualSync) {
        this.readings = new ArrayList();
        this.metadataValue = metadataValue;
        this.externalLinkId = externalLinkId;
        // Same as the full constructor, except the data type is fixed to UNKNOWN.
        this.dataType = FlowsheetDataType.UNKNOWN;
        this.readings.clear();
        this.readings.addAll(readings);
        this.wifiOnly = wifiOnly;
        this.enabledRows = enabledRows;
        this.manualSync = manualSync;
    }

    /**
     * Returns "" unless metadataValue and externalLinkId are non-empty and at least one reading is
     * present. If every reading is invalid, the envelope is still produced, with an empty Readings
     * element.
     */
    String toXml() {
        if (StringUtils.isNullOrEmpty(metadataValue) ||
                StringUtils.isNullOrEmpty(externalLinkId) ||
                readings.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<AddExternalReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\">");
        builder.append("<ExternalLinkID>");
        builder.append(escapeXml(externalLinkId));
        builder.append("</ExternalLinkID>");
        builder.append("<Readings>");
        Iterator iter = readings.iterator();
        while (iter.hasNext()) {
            FlowsheetReading reading = (FlowsheetReading) iter.next();
            // Invalid readings are dropped silently. The remaining readings are still sent.
            if (!reading.isValid()) {
                continue;
            }
            builder.append("<NewFlowsheetReading>");
            // Only STRING, NUMERIC and CUSTOM_LIST produce a value element. Any other value type
            // still gets the rest of the reading element, with no value.
            switch (reading.getValueType()) {
                case STRING:
                    builder.append("<StringValue>");
                    builder.append(escapeXml(reading.getStringValue()));
                    builder.append("</StringValue>");
                    break;
                case NUMERIC:
                    builder.append("<NumericValue>");
                    // Appended without escaping, because it is numeric text rather than free text.
                    builder.append(reading.getNumericValueString(false));
                    builder.append("</NumericValue>");
                    break;
                case CUSTOM_LIST:
                    builder.append("<CustomListValue>");
                    builder.append(escapeXml(reading.getStringValue()));
                    builder.append("</CustomListValue>");
                    break;
            }
            builder.append("<InstantTaken>");
            builder.append(DateUtil.formatDate(null, reading.getInstantTaken(),
                    DateUtil.DateFormatType.SERVER));
            builder.append("</InstantTaken>");
            builder.append("<IsEdited>");
            builder.append("false");
            builder.append("</IsEdited>");
            // Line is always sent as an explicit nil element, not left out.
            builder.append("<Line i:nil=\"true\"></Line>");
            builder.append("<StrictMetadata>");
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>1</Key>");
            builder.append("<Value>");
            builder.append(escapeXml(metadataValue));
            builder.append("</Value>");
            builder.append("</KeyValueOfstringstring>");
            builder.append("</StrictMetadata>");
            builder.append("<LooseMetadata>");
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>SourceName</Key><Value>Google Fit</Value>");
            builder.append("</KeyValueOfstringstring>");
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>NetworkType</Key><Value>");
            // For example, wifiOnly true gives "WiFi Only" and false gives "WiFi and Cellular".
            builder.append(wifiOnly ? "WiFi Only" : "WiFi and Cellular");
            builder.append("</Value>");
            builder.append("</KeyValueOfstringstring>");
            builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
            builder.append("<Key>EnabledRows</Key><Value>");
            // A null enabledRows passes through escapeXml as null, and StringBuilder then appends
            // the text "null".
            builder.append(escapeXml(enabledRows));
            builder.append("</Value>");
            builder.append("</KeyValueOfstringstring>");
            // The OriginalSource pair is added only when the reading carries a source.
            // GoogleFitSyncTask.createReading sets one only on readings that were not aggregated
            // and that had a data source id.
            if (!StringUtils.isNullOrEmpty(reading.getOriginalSource())) {
                builder.append("<KeyValueOfstringstring xmlns=\"http://schemas.microsoft.com/2003/10/Serialization/Arrays\">");
                builder.append("<Key>OriginalSource</Key><Value>");
                builder.append(escapeXml(reading.getOriginalSource()));
                builder.append("</Value>");
                builder.append("</KeyValueOfstringstring>");
            }
            builder.append("</LooseMetadata>");
            builder.append("<ExternalSource>");
            builder.append(FlowsheetReadingExternalSource.GOOGLE_FIT.getValue());
            builder.append("</ExternalSource>");
            builder.append("<DataType>");
            builder.append(reading.getDataType());
            builder.append("</DataType>");
            builder.append("</NewFlowsheetReading>");
        }
        builder.append("</Readings>");
        builder.append("<DevicePlatform>");
        builder.append("4");
        builder.append("</DevicePlatform>");
        builder.append("<IsManualSync>");
        // Boolean.toString gives lowercase "true" or "false".
        builder.append(Boolean.toString(manualSync));
        builder.append("</IsManualSync>");
        builder.append("</AddExternalReadingsRequest>");
        return builder.toString();
    }

    /**
     * Escapes XML special characters in a text value. A null value is passed through unchanged.
     */
    private static String escapeXml(String value) {
        // A null return keeps the caller's StringBuilder append working, which then writes the
        // literal text "null" rather than failing.
        if (value == null) {
            return null;
        }
        // Ampersand must be replaced first; otherwise the ampersands of the other entities would
        // be escaped again, e.g. "<" would become "&amp;lt;".
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
