/*
 * Tests token login from the pre-login web view of organization 1001. openPreloginPage clears any
 * session, opens the login screen, pauses it, and opens the pre-login screen from the intent it
 * started. submit posts credentials straight to the server and returns the redirect link that a
 * web view would follow. Following that token link in the web view and resuming the login screen
 * runs the login. opensHome then skips the secondary login setup screen and checks that the home
 * page opens.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import testing.chooseOrganization
import testing.finishLoading
import testing.follow
import testing.nextStartedActivity
import testing.opensHome
import testing.shownMessage
import testing.waitFor

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.authentication.login.activities.PreloginInternalWebViewActivity
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import epic.mychart.android.library.utilities.SessionState
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import server.OrgServer

/** Riverbend's login pages in the pre-login web view hand the app a token that signs the user in. */
@RunWith(RobolectricTestRunner::class)
class TokenLoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OrgServer.start()
    private lateinit var login: ActivityController<LoginActivity>
    /**
     * Holds the intent that started the pre-login screen, so a test can read its extras later.
     */
    private var prelogin: Intent? = null

    @After
    fun stopServer() = server.stop()

    private fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Nobody signed in (an earlier test's user is signed out): Riverbend's login screen, left for its pre-login page; returns the page's web view. */
    private fun openPreloginPage(): WebView {
        // Clears the session so that a user signed in by an earlier test does not change how the
        // login screen behaves.
        SessionState.clearSessionValues()
        server.chooseOrganization("1001")
        login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // Waits until the title shows the organization name before reading the activity it
        // started.
        waitFor { login.get().title == "Riverbend Health" }
        // Pauses the login screen while the pre-login page is in front; opensHome and the last
        // test resume it.
        login.pause()
        prelogin = nextStarted()
        return open(prelogin!!)
    }

    private fun open(intent: Intent): WebView {
        assertEquals(PreloginInternalWebViewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PreloginInternalWebViewActivity::class.java, intent).setup().get()
            .requireViewById<WebView>(R.id.wp_webview).apply { finishLoading() }
    }

    /** The login page's form sent as the web view would: the server's redirect. */
    private fun submit(page: String, user: String, password: String): String = (URL(page).openConnection() as HttpURLConnection).run {
        // Redirects are not followed, so the Location header, which holds the link the web view
        // would be sent to, can be read.
        instanceFollowRedirects = false
        doOutput = true
        // Only the password is form-encoded; for example, the '#' in a password becomes %23, which
        // would otherwise end the value.
        outputStream.use { it.write("username=$user&password=${URLEncoder.encode(password, "UTF-8")}".toByteArray()) }
        // Any status other than 302 fails the test before the header is read.
        assertEquals(302, responseCode)
        getHeaderField("Location")
    }

    /** Back on the login screen, the login runs; Riverbend offers the secondary login setup, skipped. */
    private fun opensHome() {
        login.resume()
        // After the login, organization 1001 starts the secondary login setup screen, and pressing
        // Skip lets the login go on to home.
        Robolectric.buildActivity(SecondaryLoginSetupView::class.java, nextStartedActivity()).setup()
        compose.onNodeWithText("Skip").performClick()
        login.get().opensHome()
    }

    @Test
    fun theSamlLoginPagesTokenLinkLogsInToHome() {
        val page = openPreloginPage()
        val link = submit(server.url("riverbend/samllogin"), "alice", "Rivers#2024")
        assertTrue(link, link.startsWith("epichttp://tokenlogin?authtoken="))
        page.follow(link)
        opensHome()
    }

    @Test
    fun theCustomLoginLinkOpensTheOAuthPageWhoseTokenLogsInToHome() {
        val page = openPreloginPage()
        // PRELOGINALLOWEDHOSTS: "." is the server's host
        assertEquals(listOf("127.0.0.1", "help.riverbend.example", shadowOf(page).lastLoadedUrl),
            prelogin!!.getStringArrayExtra("ALLOWED_HOSTS_KEY")!!.toList())
        val authorize = server.url("riverbend/oauth/authorize")
        // methoduri is encoded so that the slashes and colon of the authorize URL stay inside the
        // query value.
        page.follow(shadowOf(page).lastLoadedUrl + "customloginmethod?methoduri=" + Uri.encode(authorize))
        // The custom login method opens a second pre-login screen for the OAuth page, and open()
        // checks its class.
        val oauthPage = open(nextStarted()!!)
        assertEquals(authorize, shadowOf(oauthPage).lastLoadedUrl)
        oauthPage.follow(submit(authorize, "alice", "Rivers#2024"))
        opensHome()
    }

    @Test
    fun aTokenTheServerRefusesEndsInTheAppsMessage() {
        // The token was never issued by the server, so the login that runs on resume fails.
        openPreloginPage().follow("epichttp://tokenlogin?authtoken=not-issued")
        login.resume()
        waitFor { login.get().shownMessage() != null }
        assertEquals("Please enter a valid MyChart Username and MyChart Password.", login.get().shownMessage())
    }
}
