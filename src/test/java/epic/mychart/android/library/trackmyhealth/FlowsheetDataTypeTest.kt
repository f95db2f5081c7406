/*
 * Checks FlowsheetDataType's Google Fit side: the REST URL a type builds when it has a page token,
 * and the conversion of a Fit value from its given unit to the unit the cache keeps.
 */
package epic.mychart.android.library.trackmyhealth

import epic.mychart.android.library.trackmyhealth.FlowsheetDataType.BASAL_ENERGY_BURNED
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType.BLOOD_GLUCOSE
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType.BODY_TEMPERATURE
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType.DIASTOLIC
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType.DISTANCE_WALKING_RUNNING
import epic.mychart.android.library.trackmyhealth.FlowsheetDataType.HEIGHT
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FlowsheetDataTypeTest {
    @Test
    fun theFitRequestIsATimeRangeOrTheChangesAfterAPageToken() {
        val start = Date(1_700_000_000_000)
        // The two dates are 86,400,000 ms, one day, apart.
        val end = Date(1_700_086_400_000)
        val sources = "https://www.googleapis.com/fitness/v1/users/me/dataSources/"
        // With a page token, the URL asks for the merged blood-pressure source's changes after
        // that token and carries neither date. The token is percent-encoded, so "a/b c" becomes
        // a%2Fb%20c.
        assertEquals(sources + "derived:com.google.blood_pressure:com.google.android.gms:merged/dataPointChanges?pageToken=a%2Fb%20c",
            DIASTOLIC.getGoogleFitRestRequestUrl(start, end, "a/b c"))
        // BASAL_ENERGY_BURNED gives an empty URL here.
        assertEquals("", BASAL_ENERGY_BURNED.getGoogleFitRestRequestUrl(start, end, null))
        assertEquals(FlowsheetDataType.UNKNOWN, FlowsheetDataType.toDataType(12))
    }

    @Test
    fun fitValuesAreConvertedFromTheirUnitToTheKeptOneAndAMissingUnitIsTheImperialOne() {
        // The unit is matched regardless of case and surrounding spaces: " CM " counts as
        // centimetres, so 180 becomes 1.8.
        assertEquals(1.8, HEIGHT.googleFitToCache(180.0, " CM "), 1e-9)
        assertEquals(1.8288, HEIGHT.googleFitToCache(6.0, "ft"), 1e-9)
        // A missing unit is treated as inches: 72 × 0.0254 = 1.8288, the same as 6 ft.
        assertEquals(1.8288, HEIGHT.googleFitToCache(72.0, null), 1e-9)
        // (98.6 − 32) × 5/9 = 37.0. A Celsius value passes through exactly, which is why the next
        // check has zero tolerance.
        assertEquals(37.0, BODY_TEMPERATURE.googleFitToCache(98.6, "°F"), 1e-9)
        assertEquals(37.0, BODY_TEMPERATURE.googleFitToCache(37.0, "celsius"), 0.0)
        // Dividing by about 18 turns 100 into about 5.55, within 0.01.
        assertEquals(5.55, BLOOD_GLUCOSE.googleFitToCache(100.0, "mg/dL"), 0.01)
        assertEquals(1609.344, DISTANCE_WALKING_RUNNING.googleFitToCache(1.0, "mile"), 1e-9)
    }
}
