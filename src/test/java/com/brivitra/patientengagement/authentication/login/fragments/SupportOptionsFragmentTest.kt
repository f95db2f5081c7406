/*
 * Tests that a login failing at the web service offers support options whose email describes the
 * error. After the login screen for organization 1001 opens, the organization server is replaced
 * by a bare HttpServer on the same port that answers every request with HTTP 500. The login's
 * error alert then has a neutral button that opens SupportOptionsFragment. Its rows give a
 * heading, a phone number and an email address, and the email row starts a mailto intent whose
 * body describes the issue.
 */
package com.brivitra.patientengagement.authentication.login.fragments

import testing.chooseOrganization
import testing.logIn
import testing.openLogin
import testing.waitFor

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.OrgServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder

@RunWith(RobolectricTestRunner::class)
class SupportOptionsFragmentTest {
    @Test
    fun aWebServiceLoginErrorOffersTheSupportOptionsWhoseEmailCarriesTheIssue() {
        // detached, the fragment has no issue info
        assertEquals("", SupportOptionsFragment().issueInfoMnemonic())
        val server = OrgServer.start()
        server.chooseOrganization("1001")
        val login = openLogin("Riverbend Health")
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity // the pre-login page
        // The organization's server fails: its address answers every call with HTTP 500.
        val port = URL(server.phonebookUrl()).port
        server.stop()
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            .apply { createContext("/") { it.sendResponseHeaders(500, -1); it.close() }; start() }
        // The finally block stops the failing server even when an assertion fails, because no
        // @After method knows about it.
        try {
            login.logIn("alice", "Rivers#2024")
            val loginFragment = login.supportFragmentManager.fragments.first()
            var alert: AlertUtil.AlertDialogFragment? = null
            // The lambda stores the most recent alert in the outer variable, so after the wait,
            // alert holds the error dialog.
            waitFor { alert = loginFragment.childFragmentManager.fragments.filterIsInstance<AlertUtil.AlertDialogFragment>().lastOrNull(); alert != null }
            (alert!!.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val options = loginFragment.childFragmentManager.fragments.filterIsInstance<SupportOptionsFragment>().single()
            val rows = (options.view as ViewGroup).children.map { it as TextView }.toList()
            // There are three rows in order: the heading, then the phone number, then the email
            // address.
            assertEquals(listOf("Contact Riverbend Health", "555-0100", "help@riverbend.example"), rows.map { it.text.toString() })
            rows[2].performClick()
            val mail = shadowOf(login).nextStartedActivity.data.toString()
            // No '+' in the URI means spaces are percent-encoded, so the later URLDecoder pass
            // cannot mistake a literal '+' for a space.
            assertTrue(mail, mail.startsWith("mailto:help@riverbend.example?body=") && !mail.contains("+"))
            val body = URLDecoder.decode(mail.substringAfter("body="), "UTF-8")
            // The body begins with a newline before the Organization line, and it must include the
            // HTTP 500 error and the App and Device lines.
            assertTrue(body, body.startsWith("\nOrganization: ") && body.contains("Error: HTTP 500 from") && body.contains("\nApp: ") && body.contains("\nDevice: "))
        } finally {
            failing.stop(0)
        }
    }
}
