/*
 * Tests the two-factor step of a password login for organization 1002, against a local
 * organization server. logIn opens the login screen and submits the credentials, twoFactorScreen
 * builds the TwoFactorActivity from the intent that was started, and sendCodeTo and enter press
 * its destination button and verify button. The outcome is then checked on the login screen: home
 * opens, or a message is shown. The last test rewrites the server's data file so it has users with
 * other two-factor statuses.
 */
package com.brivitra.patientengagement.authentication.login.activities

import testing.chooseOrganization
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.opensHome
import testing.shownMessage
import testing.waitFor

import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.utilities.LoginHelper
import com.google.gson.JsonParser
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class TwoFactorActivityTest {
    /**
     * Declared var because the last test replaces the server with one started from modified data,
     * and stopServer then stops the replacement.
     */
    private var server = OrgServer.start()

    @After
    fun stopServer() = server.stop()

    private fun logIn(user: String, password: String): LoginActivity {
        server.chooseOrganization("1002")
        // Clearing earlier started activities makes twoFactorScreen read the intent from this
        // login and not one left over from an earlier call in the same test.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        val login = openLogin("Lakeside Clinics")
        login.logIn(user, password)
        return login
    }

    /** The two-factor screen LoginHelper opens. */
    private fun twoFactorScreen(): TwoFactorActivity {
        // Fails unless the next started activity is the two-factor screen; setup() creates its
        // views before the tests use them.
        val step = nextStartedActivity()
        assertEquals(TwoFactorActivity::class.java.name, step.component!!.className)
        return Robolectric.buildActivity(TwoFactorActivity::class.java, step).setup().get()
    }

    private fun TwoFactorActivity.sendCodeTo(contact: String) {
        requireViewById<LinearLayout>(R.id.wp_two_factor_destinations).let { buttons ->
            (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.single { it.text == "Send a code to $contact" }.performClick()
        }
        // Waiting for the confirmation text ensures the send has completed before the test reads
        // the code the server sent.
        waitFor { requireViewById<TextView>(R.id.wp_two_factor_status).text == "We sent a code to $contact." }
    }

    private fun TwoFactorActivity.enter(code: String) {
        requireViewById<EditText>(R.id.wp_two_factor_code).setText(code)
        requireViewById<Button>(R.id.wp_two_factor_verify).performClick()
        // Both a correct code and a wrong code finish this screen, so the result is checked on the
        // login screen.
        waitFor { isFinishing }
    }

    @Test
    fun theCodeTheServerSentPassesTwoFactorAndOpensHome() {
        val login = logIn("gil", "Gil#2024")
        val screen = twoFactorScreen()
        screen.sendCodeTo("***-***-0142")
        // The code is read back from the server, so the test works whatever code the server
        // generates.
        screen.enter(server.lastCodeSent())
        login.opensHome()
    }

    @Test
    fun aWrongCodeEndsTheLoginWithTheAppsMessage() {
        val login = logIn("gil", "Gil#2024")
        val screen = twoFactorScreen()
        screen.sendCodeTo("g***@lakeside.example")
        // Picks a code that differs from the one sent: 000001 only when the sent code is 000000,
        // and 000000 otherwise.
        screen.enter(if (server.lastCodeSent() == "000000") "000001" else "000000")
        waitFor { login.shownMessage() != null }
        assertEquals("Something went wrong while logging in. Try again later.", login.shownMessage())
        // After the failure the login screen stays open and no login is in progress, so the user
        // can try again.
        assertFalse(login.isFinishing || LoginHelper.alreadyLoggingIn())
    }

    @Test
    fun unknownWithDestinationsFailsUnknownWithoutPassesAndEnrollmentUsesTheScreenWhereBackCancels() {
        // Gil's copies at Lakeside: an Unknown status with and without destinations, and enrollment
        val data = JsonParser.parseString(File(OrgServer.DATA_FILE).readText()).asJsonObject
        // Takes the second organization in the data file with its users; the last user is the
        // template for the three copies.
        val users = data.getAsJsonArray("organizations")[1].asJsonObject.getAsJsonArray("users")
        val gil = users.last().asJsonObject
        mapOf("unknown" to "Unknown", "undecided" to "Unknown", "enrolling" to "EnrollmentRequired").forEach { (name, status) ->
            users.add(gil.deepCopy().apply {
                addProperty("username", name)
                getAsJsonObject("twoFactor").addProperty("TwoFactorStatus", status)
                if (name == "undecided") getAsJsonObject("twoFactor").remove("TwoFactorAllowedDestinations")
            })
        }
        // The first server is stopped before the replacement starts, and the modified data is
        // written to a temporary file that the replacement reads.
        server.stop()
        server = OrgServer.start(Files.createTempFile("orgserver", ".json").also { Files.writeString(it, data.toString()) })

        val unknown = logIn("unknown", "Gil#2024")
        waitFor { unknown.shownMessage() != null }
        assertEquals("Something went wrong while logging in. Try again later.", unknown.shownMessage())

        logIn("undecided", "Gil#2024").opensHome()

        val enrolling = logIn("enrolling", "Gil#2024")
        val screen = twoFactorScreen()
        // Enrollment lists the two destinations copied from the template user.
        assertEquals(2, screen.requireViewById<LinearLayout>(R.id.wp_two_factor_destinations).childCount)
        screen.onBackPressedDispatcher.onBackPressed()
        // Back cancels the login. The wait ends when no login is in progress, and the login screen
        // then shows no message and stays open.
        waitFor { !LoginHelper.alreadyLoggingIn() }
        assertNull(enrolling.shownMessage())
        assertFalse(enrolling.isFinishing)
    }
}
