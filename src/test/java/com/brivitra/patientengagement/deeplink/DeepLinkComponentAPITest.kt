/*
 * Exercises the deep-link API taken from ComponentAPIProvider. A signed-in user's link opens its
 * screen at once. A link followed while signed out is held as pending until the login tasks hand
 * it to the main screen. Links that are built, parsed and checked keep only the app's own schemes.
 * signIn fakes a session with a server and a stored authenticate response. signOut runs after each
 * test and clears both the session and any pending link, because the API instance comes from a
 * shared provider.
 */
package com.brivitra.patientengagement.deeplink

import android.net.Uri
import androidx.fragment.app.Fragment
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.mychartweb.Parameter
import epic.mychart.android.library.R
import epic.mychart.android.library.components.ComponentActivity
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.general.AuthenticateResponse
import epic.mychart.android.library.preferences.PreferencesFragmentActivity
import epic.mychart.android.library.prelogin.PreloginHelper
import epic.mychart.android.library.prelogin.WebServer
import epic.mychart.android.library.utilities.SessionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse as LoginResponse

@RunWith(RobolectricTestRunner::class)
class DeepLinkComponentAPITest {
    private val context = MyChartManager.applicationContext
    /**
     * The !! fails construction of the test when no deep-link API is registered.
     */
    private val deepLinks = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)!!

    private fun signIn() {
        SessionState.setServer(context, WebServer())
        // Stores an empty login response, wrapped, under keep_user; with the server set,
        // handleDeepLink treats the user as signed in.
        SessionState.putSessionValue("keep_user", AuthenticateResponse(LoginResponse()))
    }

    @After
    fun signOut() {
        SessionState.clearSessionValues()
        deepLinks.clearPendingDeepLink()
    }

    @Test
    fun aLinkToANativeScreenOpensIt() {
        signIn()
        // True means the link was handled; the next started activity shows where it went.
        assertTrue(deepLinks.handleDeepLink(context, "epichttp://apppreferences", null))
        assertEquals(PreferencesFragmentActivity::class.java.name, shadowOf(MyChartManager.application).nextStartedActivity.component!!.className)
    }

    @Test
    fun anotherFeatureOpensItsPortalPageWithTheLinksParameters() {
        signIn()
        // A path with no scheme is a portal feature. Its query becomes context parameters in their
        // order, and h2g_org_id also marks the intent as carrying an organization.
        assertTrue(deepLinks.handleDeepLink(context, "billing/details?account=12&h2g_org_id=7", null))
        val intent = shadowOf(MyChartManager.application).nextStartedActivity
        // Building the activity from the started intent lets the fragment inside it be read back.
        val page = Robolectric.buildActivity(ComponentActivity::class.java, intent).create().start().get()
            .supportFragmentManager.findFragmentById(R.id.wp_component_container) as MyChartWebViewFragment
        assertEquals("billing/details", page.webArguments.feature)
        assertEquals(listOf(Parameter("account", "12"), Parameter("h2g_org_id", "7")), page.webArguments.contextParameters)
        assertTrue(page.hasOrgIdInIntent())
    }

    @Test
    fun aLinkWhileNobodyIsSignedInWaitsForTheLoginAndOpensOnTheMainScreen() {
        // Signed out, the link is still reported as handled, yet no activity starts and the URL
        // waits as the pending deep link.
        assertTrue(deepLinks.handleDeepLink(context, "epichttp://apppreferences", null))
        assertNull(shadowOf(MyChartManager.application).nextStartedActivity)
        assertEquals("epichttp://apppreferences", deepLinks.pendingDeepLink.getUrl())

        signIn()
        // The login tasks broadcast the pending link in an extra and clear it.
        PreloginHelper.performAsyncLoginTasks(context)
        val handedOn = shadowOf(MyChartManager.application).broadcastIntents.last().getSerializableExtra("DeepLinkMainActivity_launchDeepLink") as IDeepLink
        assertNull(deepLinks.pendingDeepLink)

        // Putting the handed-on link in a main-screen intent under EXTRA_DEEP_LINK makes the
        // created activity start the preferences screen.
        val main = ComponentActivity.createIntent(context, Fragment()).putExtra(MyChartManager.EXTRA_DEEP_LINK, handedOn)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java, main).create().get()
        assertEquals(PreferencesFragmentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun linksRoundTripAndOnlyTheAppsSchemesOpen() {
        val link = deepLinks.createDeepLink(DeepLinkFeatureIdentifier.DRIVING_DIRECTIONS, hashMapOf("address" to "1 Main St"))
        // Spaces in parameters are percent-encoded as %20, and parsing the URL back yields the
        // same URL.
        assertEquals("epichttp://directions?address=1%20Main%20St", link.getUrl())
        assertEquals(link.getUrl(), deepLinks.parseDeepLink(Uri.parse(link.getUrl()))!!.getUrl())
        assertTrue(deepLinks.canOpenUrl(context, "mychart://todo?overdue=true"))
        // An https link, a tel link and an epichttp link to an unknown feature all fail canOpenUrl
        // and parse to null, while the mychart scheme above is accepted.
        for (foreign in listOf("https://example.org/apppreferences", "tel:5551234", "epichttp://nosuchfeature")) {
            assertFalse(foreign, deepLinks.canOpenUrl(context, foreign))
            assertNull(deepLinks.parseDeepLink(Uri.parse(foreign)))
        }
    }
}
