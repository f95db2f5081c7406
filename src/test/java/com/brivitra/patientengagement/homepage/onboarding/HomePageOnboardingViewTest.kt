/*
 * Checks the onboarding welcome on the home page against a local organization server. On the first
 * login, a welcome covers home until Get started is tapped, and then the web page fragment loads.
 * A second login skips the welcome. chooseOrganization picks the organization on the server before
 * logInToHome runs the login.
 */
package com.brivitra.patientengagement.homepage.onboarding

import testing.chooseOrganization
import testing.finishLoading
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.waitFor

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class HomePageOnboardingViewTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    /** Logs dana in and opens the main screen the login starts. */
    private fun logInToHome(): ComponentActivity {
        // Logging in starts the main screen as an intent, and setup then drives that activity
        // through create, start and resume.
        openLogin("Lakeside Clinics").logIn("dana", "Dana#2024")
        return Robolectric.buildActivity(ComponentActivity::class.java, nextStartedActivity()).setup().get()
    }

    @Test
    fun theWelcomeCoversHomeAfterLoginUntilFinishedAndOnlyOnce() {
        server.chooseOrganization("1002")
        val home = logInToHome()
        compose.onNodeWithText("Welcome to Lakeside Clinics").assertExists()
        compose.onNodeWithText("Hi, Dana Shore!").assertExists()
        compose.onNodeWithText("Get started").performClick()
        // Tapping hides the welcome, and the page beneath is the only fragment left.
        compose.onNodeWithText("Get started").assertDoesNotExist()
        val page = home.supportFragmentManager.fragments.single() as MyChartWebViewFragment
        // The web view starts loading asynchronously, so the test waits for a URL before finishing
        // the load by hand.
        waitFor { shadowOf(page.webView).lastLoadedUrl != null }
        page.webView.finishLoading()
        // home must still be running after the page has finished loading.
        assertTrue(!home.isFinishing)

        val again = logInToHome()
        // waitForIdle gives any welcome time to compose before the check that it is absent.
        compose.waitForIdle()
        compose.onNodeWithText("Get started").assertDoesNotExist()
        // Without the welcome, the web page fragment is the only one on the second main screen.
        assertTrue(again.supportFragmentManager.fragments.single() is MyChartWebViewFragment)
    }
}
