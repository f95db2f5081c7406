/*
 * Checks that XmlParserHelper.parseResponse finds the named response element inside a namespaced
 * envelope, where it carries the prefix "a:", and fills an AddDeviceResponse from its child
 * elements. It returns null for a document without that element and for text that is not XML.
 */
package epic.mychart.android.library.utilities

import android.app.Application
import epic.mychart.android.library.accountsettings.AddDeviceResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// A plain Application: MyChartApplication would add its foreground observer to the process-wide lifecycle again.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class XmlParserHelperTest {
    @Test
    fun readsTheDeviceRegistrationAnswer() {
        val xml = """<s:Envelope xmlns:s="urn:s"><s:Body><a:AddDeviceResponse xmlns:a="urn:mychart">
            <a:Status>AddDeviceSucceeded</a:Status><a:Token>dev-42</a:Token></a:AddDeviceResponse></s:Body></s:Envelope>"""
        // The Status text AddDeviceSucceeded maps to the enum constant ADD_DEVICE_SUCCEEDED.
        val response = XmlParserHelper.parseResponse(xml, "AddDeviceResponse", AddDeviceResponse::class.java) as AddDeviceResponse
        assertEquals(AddDeviceResponse.Status.ADD_DEVICE_SUCCEEDED, response.status)
        assertEquals("dev-42", response.token)

        // Neither a missing element nor unparsable input throws; both give null.
        assertNull(XmlParserHelper.parseResponse("<Other/>", "AddDeviceResponse", AddDeviceResponse::class.java))
        assertNull(XmlParserHelper.parseResponse("not xml <", "AddDeviceResponse", AddDeviceResponse::class.java))
    }
}
