/*
 * Loads the phonebook through PhonebookHelper, pointed at the local server by the custom-server
 * preferences. It checks each organization's parsed fields, that a second load is a cache hit
 * returning the same instance, and that a missing file yields an error. load turns the callback
 * into a returned pair by polling until either callback has fired.
 */
package epic.mychart.android.library.prelogin.phonebook

import testing.waitFor

import android.graphics.Color
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.customobjects.PhonebookInfo
import epic.mychart.android.library.customobjects.WebServiceError
import epic.mychart.android.library.utilities.PreferenceUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class PhonebookHelperTest {
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    /**
     * Returns the phonebook and its cache-hit flag, or the error paired with false, which is why
     * the first element is typed Any.
     */
    private fun load(url: String): Pair<Any, Boolean> {
        PreferenceUtil.putBoolean(MyChartManager.sPrefKeyCustomServerSwitch, true)
        PreferenceUtil.putString(MyChartManager.sPrefKeyCustomServerUrl, url)
        var result: Pair<Any, Boolean>? = null
        PhonebookHelper.loadPhonebook(MyChartManager.applicationContext, object : PhonebookHelper.PhonebookCallback {
            override fun onSuccess(phonebookInfo: PhonebookInfo, isCacheHit: Boolean) { result = phonebookInfo to isCacheHit }
            override fun onError(error: WebServiceError) { result = error to false }
        })
        waitFor { result != null }
        return result!!
    }

    @Test
    fun loadsTheOrganizationsAndTheirOptionsFromTheCustomPhonebook() {
        val phonebook = load(server.phonebookUrl()).first as PhonebookInfo
        // Destructuring takes the first two servers in phonebook order.
        val (riverbend, lakeside) = phonebook.servers

        assertEquals(listOf("Riverbend Health", "Lakeside Clinics"), phonebook.servers.map { it.organizationName })
        // URLs are compared with paths resolved against the local server's base URL.
        assertEquals(server.url("./riverbend/"), riverbend.url)
        assertEquals(server.url("./riverbend/signup"), riverbend.signupUrl)
        assertEquals(listOf("127.0.0.1", "help.riverbend.example"), riverbend.allowedHosts.toList())
        assertEquals(listOf("Oak Hill", "Riverbend", "Springfield"), riverbend.locationList.toList())
        // Color.rgb packs the three channels into an opaque ARGB int.
        assertEquals(Color.rgb(0x1F, 0x6F, 0x8B), riverbend.themeColor)
        assertTrue(riverbend.hasPreloginBuild() && riverbend.isUseNewHomepage && !riverbend.isSecondaryLoginDisabled)
        assertEquals("555-0100", riverbend.supportPhone)

        assertTrue(lakeside.isSecondaryLoginDisabled)
        assertEquals(listOf("session", "device"), lakeside.samlLoginCookiesToPersist)
        assertEquals("fr-CA", lakeside.formatterLocale.identifier)
        assertEquals("CA", lakeside.countryCode)

        // getPhonebook returns the same instance that was handed to the callback.
        assertSame(phonebook, PhonebookHelper.getPhonebook())
        // Loading the same URL again yields an equal pair: the same phonebook with the cache-hit
        // flag true.
        assertEquals(phonebook to true, load(server.phonebookUrl()))
    }

    @Test
    fun aPhonebookTheServerDoesNotHaveIsAnError() {
        // A URL the server has no file for is reported through onError.
        assertTrue(load(server.url("missing.xml")).first is WebServiceError)
    }
}
