/*
 * Drives the login screen under Robolectric against a local organization server, choosing
 * organization 1002 before each test and stopping the server after it. Each test opens the login
 * screen with the shared testing helpers, acts on its views, and uses waitFor to poll for
 * asynchronous results before asserting. The tests cover three paths: a correct password hands
 * over to the main activity and its home page, a wrong password or an empty field shows the app's
 * own message, and the help link builds a support email.
 */
package com.brivitra.patientengagement.authentication.login.activities

import testing.chooseOrganization
import testing.finishLoading
import testing.logIn
import testing.openLogin
import testing.shownMessage
import testing.waitFor

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import com.brivitra.patientengagement.core.utilities.AlertUtil
import epic.mychart.android.library.components.ComponentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * JUnit creates a new test instance for each test method, so each test starts its own server
     * here and stopServer shuts it down.
     */
    private val server = OrgServer.start()

    @Before
    fun chooseLakeside() {
        server.chooseOrganization("1002")
    }

    @After
    fun stopServer() = server.stop()


    @Test
    fun aGoodPasswordOpensTheHomePageTheServerGivesInTheMainActivity() {
        val activity = openLogin("Lakeside Clinics")
        activity.logIn("dana", "Dana#2024")
        // A successful login finishes the login screen and starts the main activity, so the
        // started intent is read only after the finish is seen.
        waitFor { activity.isFinishing }
        val main = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentActivity::class.java.name, main.component!!.className)

        // The intent is run through a full activity lifecycle with setup() so that the home
        // fragment exists in the component container before it is looked up.
        val host = Robolectric.buildActivity(ComponentActivity::class.java, main).setup().get()
        val home = host.supportFragmentManager.findFragmentById(epic.mychart.android.library.R.id.wp_component_container) as MyChartWebViewFragment
        waitFor { shadowOf(home.webView).lastLoadedUrl != null }
        // The token value is different on every login, so only the URL prefix up to the token
        // parameter is compared.
        assertTrue(shadowOf(home.webView).lastLoadedUrl.startsWith(server.url("lakeside/authentication/home?token=")))
        // the portal's home page, loaded to the end, stays as the main screen
        home.webView.finishLoading()
        assertFalse(host.isFinishing)
    }

    @Test
    fun aWrongPasswordAndAnEmptyFieldGetTheAppsMessage() {
        val activity = openLogin("Lakeside Clinics")
        val message = "Please enter a valid Username and Password."
        activity.logIn("dana", "not her password")
        waitFor { activity.shownMessage() != null }
        assertEquals(message, activity.shownMessage())
        assertFalse(activity.isFinishing)

        (activity.supportFragmentManager.fragments.first().childFragmentManager.fragments.first() as AlertUtil.AlertDialogFragment).dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.shownMessage())
        activity.logIn("dana", "")
        // An empty password is refused before any login starts, so no login is in progress; the
        // message only appears after the main looper runs.
        assertFalse(LoginHelper.alreadyLoggingIn())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(message, activity.shownMessage())
    }

    @Test
    fun helpOffersTheSupportEmailWithTheAppAndDeviceDetails() {
        val activity = openLogin("Lakeside Clinics")
        activity.requireViewById<TextView>(R.id.wp_login_help).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if there is not exactly one alert dialog fragment, so an extra dialog
        // also fails the test.
        val dialog = activity.supportFragmentManager.fragments.first().childFragmentManager.fragments
            .filterIsInstance<AlertUtil.AlertDialogFragment>().single().dialog as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val mail = shadowOf(activity).nextStartedActivity.data.toString()
        // The mail URI is passed as the assertion message, so a failure shows the whole URI.
        assertTrue(mail, mail.startsWith("mailto:helpdesk@support.example?subject=MyChart Android app help&body=Tell%20us%20what%20happened%3A"))
        // The body is URL-encoded, so spaces appear as %20 and colons as %3A; only the device
        // label is checked, not the device values.
        assertTrue(mail, mail.contains("Favorite%20organizations%3A%20none") && mail.contains("Device%3A%20"))
    }
}
