/*
 * Tests the pre-login web view screen that organization 1001 opens from its login screen, against
 * a local organization server. The first test follows the started intent into
 * PreloginInternalWebViewActivity, checks the page it loads, and follows the page's password-login
 * link, which must close the web view screen and move focus to the username field of the login
 * screen. The second test pushes history entries, recreates the activity, and checks that the page
 * and its back history are restored.
 */
package com.brivitra.patientengagement.authentication.login.activities

import testing.chooseOrganization
import testing.finishLoading
import testing.follow
import testing.openLogin

import android.webkit.WebView
import android.widget.EditText
import com.brivitra.patientengagement.authentication.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class PreloginInternalWebViewActivityTest {
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()


    @Test
    fun riverbendsPreLoginPageShowsAndItsLoginLinkStartsThePasswordLogin() {
        // No @Before chooses an organization, so each test selects 1001 itself; that
        // organization's login screen starts the pre-login page.
        server.chooseOrganization("1001")
        val login = openLogin("Riverbend Health")
        val intent = shadowOf(login).nextStartedActivity
        assertEquals(PreloginInternalWebViewActivity::class.java.name, intent.component!!.className)

        val prelogin = Robolectric.buildActivity(PreloginInternalWebViewActivity::class.java, intent).setup().get()
        val webView = prelogin.requireViewById<WebView>(R.id.wp_webview)
        val page = shadowOf(webView).lastLoadedUrl
        assertTrue(page, page.endsWith("/riverbend/"))
        webView.finishLoading()

        // The page URL ends in a slash, so appending the name gives a path under the same page,
        // for example /riverbend/userpasslogin.
        webView.follow(page + "userpasslogin")
        assertTrue(prelogin.isFinishing)
        assertTrue(login.requireViewById<EditText>(R.id.wp_login_username).hasFocus())
    }

    @Test
    fun aRecreatedPreLoginScreenKeepsItsPageAndHistory() {
        server.chooseOrganization("1001")
        val controller = Robolectric.buildActivity(PreloginInternalWebViewActivity::class.java, shadowOf(openLogin("Riverbend Health")).nextStartedActivity).setup()
        val webView = shadowOf(controller.get().requireViewById<WebView>(R.id.wp_webview))
        val page = webView.lastLoadedUrl
        listOf(page, page + "help").forEach(webView::pushEntryToHistory)  // the user has moved on to another of its pages
        // recreate() destroys the activity and builds a new one from its saved instance state, so
        // the restored web view must rebuild its page from that state.
        controller.recreate()
        val restored = controller.get().requireViewById<WebView>(R.id.wp_webview)
        assertEquals(page + "help", shadowOf(restored).lastLoadedUrl)
        // canGoBack is true only if the earlier history entry was restored along with the current
        // one.
        assertTrue(restored.canGoBack())
    }
}
