package com.brivitra.patientengagement.authentication.login.fragments

import testing.chooseOrganization
import testing.waitFor

import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.FragmentActivity
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.model.ReportableIssue
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
    fun theIssueInfoIsTheUsersAndTheSystemsInfoUrlEncodedAndEmptyWhenDetached() {
        val fragment = SupportOptionsFragment()
        assertEquals("", fragment.issueInfoMnemonic())
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.reportableIssue = ReportableIssue(null, Exception("timed out"), activity)
        val info = URLDecoder.decode(fragment.issueInfoMnemonic(), "UTF-8")
        assertTrue(info, info.startsWith("\nOrganization:") && info.contains("Error: timed out\nApp: ") && info.contains("\nDevice: "))
    }

    @Test
    fun aWebServiceLoginErrorOffersTheSupportOptionsWhoseEmailCarriesTheIssue() {
        val server = OrgServer.start()
        server.chooseOrganization("1001")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitFor { login.title == "Riverbend Health" }
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity // the pre-login page
        // The organization's server fails: its address answers every call with HTTP 500.
        val port = URL(server.phonebookUrl()).port
        server.stop()
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            .apply { createContext("/") { it.sendResponseHeaders(500, -1); it.close() }; start() }
        try {
            login.requireViewById<EditText>(R.id.wp_login_username).setText("alice")
            login.requireViewById<EditText>(R.id.wp_login_password).setText("Rivers#2024")
            login.requireViewById<TextView>(R.id.wp_login_button).performClick()
            val loginFragment = login.supportFragmentManager.fragments.first()
            var alert: AlertUtil.AlertDialogFragment? = null
            waitFor { alert = loginFragment.childFragmentManager.fragments.filterIsInstance<AlertUtil.AlertDialogFragment>().lastOrNull(); alert != null }
            (alert!!.dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val options = loginFragment.childFragmentManager.fragments.filterIsInstance<SupportOptionsFragment>().single()
            val rows = (options.view as ViewGroup).children.map { it as TextView }.toList()
            assertEquals(listOf("Contact Riverbend Health", "555-0100", "help@riverbend.example"), rows.map { it.text.toString() })
            rows[2].performClick()
            val mail = shadowOf(login).nextStartedActivity.data.toString()
            assertTrue(mail, mail.startsWith("mailto:help@riverbend.example?body=") && !mail.contains("+"))
            val body = URLDecoder.decode(mail.substringAfter("body="), "UTF-8")
            assertTrue(body, body.startsWith("\nOrganization: ") && body.contains("Error: HTTP 500 from") && body.contains("\nDevice: "))
        } finally {
            failing.stop(0)
        }
    }
}
