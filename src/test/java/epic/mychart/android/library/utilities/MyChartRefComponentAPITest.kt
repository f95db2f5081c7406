/*
 * Checks MyChartRefComponentAPI through ComponentAPIProvider. One object answers for all twelve
 * keys listed. loadOrganizations reads either a phonebook of organizations or a single custom
 * server, and it gives null when the server is down. The helper writes the custom server setting,
 * starts the load, and polls with waitFor until the callback has run, so the callback has to
 * arrive within waitFor's time limit.
 */
package epic.mychart.android.library.utilities

import testing.waitFor

import com.brivitra.patientengagement.core.component.*
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.prelogin.WebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class MyChartRefComponentAPITest {
    /**
     * Each test gets its own server, stopped after it; the down-server test also stops it early.
     */
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    @Test
    fun theApplicationRegistersItUnderEveryKeyItsCallersUse() {
        val keys = mapOf(
            ComponentAPIKey.MyChartRef to IMyChartRefComponentAPI::class.java,
            ComponentAPIKey.Application to IApplicationComponentAPI::class.java,
            ComponentAPIKey.QuestionnairesBridging to IQuestionnairesBridgingComponentAPI::class.java,
            ComponentAPIKey.Appointment to IAppointmentComponentAPI::class.java,
            ComponentAPIKey.TrackMyHealth to ITrackMyHealthComponentAPI::class.java,
            ComponentAPIKey.HealthSummaryBridging to IHealthSummaryBridgingComponentAPI::class.java,
            ComponentAPIKey.TestResultDetail to ITestResultDetailComponentAPI::class.java,
            ComponentAPIKey.MedicationsBridging to IMedicationsBridgingComponentAPI::class.java,
            ComponentAPIKey.HappyTogether to IH2GManageMyAccountComponentAPI::class.java,
            ComponentAPIKey.HappyTogetherOrgPopup to IH2GOrgPopupComponentAPI::class.java,
            ComponentAPIKey.NativeMessages to INativeMessagesComponentAPI::class.java,
            ComponentAPIKey.Billing to IBillingComponentAPI::class.java,
        )
        // A null answer for any key fails the next check too, since null is no
        // MyChartRefComponentAPI.
        val apis = keys.map { (key, type) -> ComponentAPIProvider.getInstance().getComponentAPI(key, type) }
        assertTrue(apis.all { it is MyChartRefComponentAPI })
        // A set of size one shows that all twelve lookups returned the same instance.
        assertEquals(1, apis.toSet().size)
    }

    private fun loadOrganizations(customUrl: String): List<*>? {
        // The switch and URL are written before the API is asked, so the load uses customUrl.
        PreferenceUtil.putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, true)
        PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, customUrl)
        val api = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)!!
        var result: List<*>? = null
        var done = false
        // The callback receives the list as Any?, and done records that it ran even when the list
        // is null.
        api.loadOrganizations(MyChartManager.applicationContext) { entries: Any? -> result = entries as List<*>?; done = true }
        waitFor { done }
        return result
    }

    @Test
    fun loadsTheServersOrganizations() {
        val orgs = loadOrganizations(server.phonebookUrl())!!.map { it as WebServer }
        // The phonebook lists two organizations, 1001 then 1002, in that order.
        assertEquals(listOf("1001", "1002"), orgs.map { it.orgId })
        assertEquals(server.url("./riverbend/"), orgs[0].url)
    }

    @Test
    fun aCustomWebServerIsListedAsItsOwnEntry() {
        // An organization's own address, rather than a phonebook, gives a single entry named
        // Custom Server.
        val orgs = loadOrganizations(server.url("./riverbend/"))!!
        assertEquals(listOf("Custom Server"), orgs.map { (it as WebServer).organizationName })
    }

    @Test
    fun aServerThatIsDownGivesNoList() {
        // Stopping the server before the request makes the load fail, so the callback receives
        // null.
        server.stop()
        assertNull(loadOrganizations(server.phonebookUrl()))
    }
}
