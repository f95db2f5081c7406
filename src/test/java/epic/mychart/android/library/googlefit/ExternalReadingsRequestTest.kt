/*
 * Builds an ExternalReadingsRequest from three numeric readings and checks the XML that toXml
 * writes. The checks cover the namespaced root, the link id, which readings are kept, the
 * timestamp format, the escaped metadata values and the fixed trailing fields. A second request
 * with an empty link id is expected to produce an empty string.
 */
package epic.mychart.android.library.googlefit

import epic.mychart.android.library.trackmyhealth.FlowsheetReading
import epic.mychart.android.library.trackmyhealth.FlowsheetRowValueType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class ExternalReadingsRequestTest {
    /**
     * Builds a numeric reading at a fixed instant; a null value leaves numericValue unset, and the
     * request is expected to leave such a reading out.
     */
    private fun reading(type: Int, value: Double?, source: String? = null) = FlowsheetReading().apply {
        dataType = type
        valueType = FlowsheetRowValueType.NUMERIC
        value?.let { numericValue = it }
        // GregorianCalendar months are zero-based, so 2 here is written as month 03 in
        // InstantTaken.
        instantTaken = GregorianCalendar(2024, 2, 5, 7, 30).time
        originalSource = source
    }

    @Test
    fun theRequestCarriesTheValidReadingsWithTheLinksMetadataEscaped() {
        val xml = ExternalReadingsRequest("device&1", "LK-1",
            listOf(reading(32018, 4600.0), reading(32001, null), reading(32001, 69.85, "com.withings<scale>")), true, "STEP_COUNT, WEIGHT", false).toXml()
        assertTrue(xml.startsWith("<AddExternalReadingsRequest xmlns=\"urn:Epic-com:MyChartMobile.2014.Services\""))
        assertTrue(xml.contains("<ExternalLinkID>LK-1</ExternalLinkID>"))
        // Splitting on the reading tag gives one more piece than there are tags, so 2 means the
        // one reading without a value was dropped from the three.
        assertEquals(2, xml.split("<NewFlowsheetReading>").size - 1)
        assertTrue(xml.contains("<NumericValue>4600</NumericValue><InstantTaken>2024-03-05T07:30:00</InstantTaken>"))
        // The first constructor argument appears as the value for key 1, with & escaped as &amp;.
        assertTrue(xml.contains("<Key>1</Key><Value>device&amp;1</Value>"))
        // The true fourth argument is expected to show up as the NetworkType value WiFi Only.
        assertTrue(xml.contains("<Key>NetworkType</Key><Value>WiFi Only</Value>"))
        // The reading's original source is escaped too, so < and > become &lt; and &gt;.
        assertTrue(xml.contains("<Key>OriginalSource</Key><Value>com.withings&lt;scale&gt;</Value>"))
        assertTrue(xml.contains("<ExternalSource>2</ExternalSource><DataType>32001</DataType>"))
        assertTrue(xml.endsWith("<DevicePlatform>4</DevicePlatform><IsManualSync>false</IsManualSync></AddExternalReadingsRequest>"))
        // With an empty link id the whole request is expected to be empty, even though it holds a
        // valid reading.
        assertEquals("", ExternalReadingsRequest("device", "", listOf(reading(32018, 1.0)), false, "", true).toXml())
    }
}
