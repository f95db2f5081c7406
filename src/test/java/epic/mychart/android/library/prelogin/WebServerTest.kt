/*
 * Checks how WebServer classifies a custom URL and the order in which getServerUrl picks a server
 * URL. A URL override comes first. The stored custom URL comes next, but only when the switch is
 * on and the URL is not a phonebook. Otherwise this test environment yields an empty string.
 */
package epic.mychart.android.library.prelogin

import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer.CustomServerType
import epic.mychart.android.library.utilities.PreferenceUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebServerTest {
    @Test
    fun aCustomUrlEndingInXmlIsAPhonebookAnyOtherAServer() {
        // The suffix check ignores case, so an upper-case .XML still marks a phonebook.
        assertEquals(CustomServerType.CUSTOM_SERVER_PHONEBOOK, WebServer.getCustomServerTypeFromUrl("http://127.0.0.1:8080/books/Phonebook.XML"))
        assertEquals(CustomServerType.CUSTOM_SERVER_WEBSERVER, WebServer.getCustomServerTypeFromUrl("http://127.0.0.1:8080/MyChart/"))
        // A blank URL is neither a phonebook nor a server.
        assertEquals(CustomServerType.CUSTOM_SERVER_NONE, WebServer.getCustomServerTypeFromUrl(" "))
    }

    @Test
    fun serverUrlIsTheOverrideThenTheCustomServerThenTheBranding() {
        val context = MyChartManager.applicationContext
        PreferenceUtil.putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, true)
        PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, "http://127.0.0.1:8080/MyChart/")
        // The override wins even while the switch is on and a custom URL is stored.
        WebServer.setCustomServerUrlOverride("http://127.0.0.1:9090/Override/")
        assertEquals("http://127.0.0.1:9090/Override/", WebServer.getServerUrl(context))

        // Clearing the override with null falls back to the stored custom URL.
        WebServer.setCustomServerUrlOverride(null)
        assertEquals("http://127.0.0.1:8080/MyChart/", WebServer.getServerUrl(context))

        // a phonebook is no server, and neither is a custom server that is switched off
        PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, "http://127.0.0.1:8080/phonebook.xml")
        assertEquals("", WebServer.getServerUrl(context))
        PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, "http://127.0.0.1:8080/MyChart/")
        PreferenceUtil.putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, false)
        assertEquals("", WebServer.getServerUrl(context))
    }
}
