/*
 * Checks that BrandingExpiry reports no expiry in a fresh preference store, and that
 * DateUtil.parseDateOnly reads a yyyy-MM-dd date as midnight of that day while rejecting other
 * forms.
 */
package epic.mychart.android.library.utilities

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import epic.mychart.android.library.customobjects.MyChartManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Calendar

// A plain Application: MyChartApplication would add its foreground observer to the process-wide lifecycle again.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BrandingExpiryTest {
    @Test
    fun unsetExpiryIsNotInForceAndASetDateReadsAsItsDay() {
        MyChartManager.applicationContext = ApplicationProvider.getApplicationContext()
        assertFalse(BrandingExpiry.isExpirySet())
        // An unset expiry reads as an empty string, not null.
        assertEquals("", BrandingExpiry.getExpiryDate())

        val expiry = Calendar.getInstance().apply { time = DateUtil.parseDateOnly("2024-05-01")!! }
        // Calendar months count from zero, so May is Calendar.MAY, and the hour 0 shows that no
        // time of day was added.
        assertEquals(listOf(2024, Calendar.MAY, 1, 0), listOf(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY).map(expiry::get))
        // A month-first date with slashes gives null.
        assertNull(DateUtil.parseDateOnly("05/01/2024"))
    }
}
