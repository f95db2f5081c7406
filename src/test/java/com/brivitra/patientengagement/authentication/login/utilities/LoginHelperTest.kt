/*
 * Tests LoginHelper's username and password login directly, without a login screen, by recording
 * the broadcasts it sends. A receiver registered before each test records each login event by its
 * code name, with the result code added for errors, and records each post-login task broadcast by
 * its action plus the current patient access count. organization() loads an organization from the
 * local server through LoginModel. logIn starts a login, waits until no login is in progress,
 * drains the main looper, and returns the last recorded event. The tests cover the order of
 * events, refusal of a second login while one is running, server refusals including the attempt
 * limit, and the mapping from every server status to a result code.
 */
package com.brivitra.patientengagement.authentication.login.utilities

import testing.chooseOrganization
import testing.waitFor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.LoginStatus
import com.brivitra.patientengagement.authentication.login.models.LoginModel
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin
import epic.mychart.android.library.customobjects.MyChartManager
import epic.mychart.android.library.utilities.SessionState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class LoginHelperTest {
    private val context: Context = MyChartManager.applicationContext
    private val server = OrgServer.start()
    private val events = mutableListOf<String>()
    /**
     * Every recorded action shares one prefix and differs after '#'; substringAfter keeps only the
     * suffix, so the action for a login event becomes ACTION_LOGIN_EVENT.
     */
    private val recorder = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            events += when (val action = intent.action!!.substringAfter('#')) {
                "ACTION_LOGIN_EVENT" -> LoginHelper.getEventCode(intent).name +
                    (if (LoginHelper.getEventCode(intent) == LoginHelper.LoginEventCode.LOGIN_ERROR) " " + LoginHelper.getResultCode(intent) else "")
                else -> "$action patients=${SessionState.getPatientAccessList().size}"
            }
        }
    }

    @Before
    fun listen() {
        val filter = IntentFilter()
        listOf("ACTION_LOGIN_EVENT", "ACTION_BRANDING_SETTINGS_TASKS_COMPLETE", "ACTION_MY_CHART_REF_TASKS_COMPLETE")
            .forEach { filter.addAction("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#$it") }
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from within the app.
        context.registerReceiver(recorder, filter, Context.RECEIVER_NOT_EXPORTED)
    }

    @After
    fun stopServer() = server.stop()


    private fun organization(orgId: String): OrganizationLogin {
        server.chooseOrganization(orgId)
        var organization: OrganizationLogin? = null
        // loadOrganization reports its result through a callback, so the result is polled until
        // the callback has run.
        LoginModel().loadOrganization(context) { organization = it }
        waitFor { organization != null }
        return organization!!
    }

    /** Logs in and waits for the login's last event. */
    private fun logIn(organization: OrganizationLogin, user: String, password: String): String {
        events.clear()
        LoginHelper.performUsernamePasswordLogin(organization, user, password, false)
        waitFor { !LoginHelper.alreadyLoggingIn() }
        // Idling the main looper delivers broadcasts still queued when the login ends, so
        // events.last() is the final event.
        shadowOf(Looper.getMainLooper()).idle()
        return events.last()
    }

    @Test
    fun thePostLoginStepsRunInOrderThenTheUserIsSignedIn() {
        logIn(organization("1002"), "dana", "Dana#2024")
        // The proxy patient is loaded (PROXYACCESS) between the branding and the application's tasks
        assertEquals(listOf("START_LOGIN", "ACTION_BRANDING_SETTINGS_TASKS_COMPLETE patients=0",
            "ACTION_MY_CHART_REF_TASKS_COMPLETE patients=2", "LOGIN_SUCCESS"), events)
        assertTrue(SessionState.getAuthenticateResponse().isFlagEnabled)
        assertEquals("1002", LoginHelper.getLastLoginOrg(context))
    }

    @Test
    fun aSecondLoginWhileOneIsInProgressIsRefusedAndTheFirstGoesOn() {
        val lakeside = organization("1002")
        events.clear()
        LoginHelper.performUsernamePasswordLogin(lakeside, "dana", "Dana#2024", false)
        // This second call arrives while the first login is still running. It fails at once with
        // GENERIC_ERROR and sends no START_LOGIN of its own, while the first login goes on to
        // LOGIN_SUCCESS.
        LoginHelper.performUsernamePasswordLogin(lakeside, "dana", "Dana#2024", false)
        waitFor { events.lastOrNull() == "LOGIN_SUCCESS" }
        // The filter keeps only start and error events, so the success and task broadcasts do not
        // affect the comparison.
        assertEquals(listOf("START_LOGIN", "LOGIN_ERROR GENERIC_ERROR"), events.filter { it.startsWith("START") || it.startsWith("LOGIN_ERROR") })
    }

    @Test
    fun theServersRefusalsEndTheLoginWithTheirCodes() {
        val riverbend = organization("1001")
        // The first MAX_TRIES - 1 wrong passwords are reported as failed credentials, and the next
        // one reaches the limit; with a limit of 3, tries 1 and 2 fail normally and try 3 is
        // refused.
        repeat(OrgServer.MAX_TRIES - 1) { assertEquals("LOGIN_ERROR USERNAME_PASSWORD_FAILED", logIn(riverbend, "alice", "wrong")) }
        assertEquals("LOGIN_ERROR MAX_ATTEMPTS_EXCEEDED", logIn(riverbend, "alice", "wrong"))
        // Once the attempt limit is reached, even the correct password is refused with the same
        // code.
        assertEquals("LOGIN_ERROR MAX_ATTEMPTS_EXCEEDED", logIn(riverbend, "alice", "Rivers#2024"))
        assertEquals("LOGIN_ERROR LOGIN_INACTIVE", logIn(riverbend, "bob", "Bob#2024"))
    }

    @Test
    fun eachServerStatusHasItsResultCodeAndTheFailuresTheirMessage() {
        // Lists every status: 10 map one to one, 10 fall back to LOGIN_SERVER_ERROR, and 4 fall
        // back to SECONDARY_LOGIN_INVALID_AUTH_TOKEN, for 24 in all.
        val expected = mapOf(
            LoginStatus.Success to LoginResultCode.SUCCESS,
            LoginStatus.Failed to LoginResultCode.USERNAME_PASSWORD_FAILED,
            LoginStatus.PasswordExpired to LoginResultCode.PASSWORD_EXPIRED,
            LoginStatus.LoginInactive to LoginResultCode.LOGIN_INACTIVE,
            LoginStatus.LoginDeleted to LoginResultCode.LOGIN_DELETED,
            LoginStatus.LoginExpired to LoginResultCode.LOGIN_EXPIRED,
            LoginStatus.ProxyOnly to LoginResultCode.PROXY_ONLY,
            LoginStatus.MaxAttemptsExceeded to LoginResultCode.MAX_ATTEMPTS_EXCEEDED,
            LoginStatus.AppVersionTooLow to LoginResultCode.APP_VERSION_TOO_LOW,
            LoginStatus.SecondaryLoginPasswordChanged to LoginResultCode.SECONDARY_LOGIN_PASSWORD_CHANGED,
        ) + listOf(LoginStatus.UnauthorizedWebsite, LoginStatus.NonHomeAccess, LoginStatus.ReHomeOrMergeInProgress,
            LoginStatus.RemotelyAuthorized, LoginStatus.RemoteAuthorizationFailed, LoginStatus.RemoteProxyLogin,
            LoginStatus.RemoteProxySelfLogin, LoginStatus.PointerMisMatch, LoginStatus.RedirectToHome, LoginStatus.LoginServerError,
        ).associateWith { LoginResultCode.LOGIN_SERVER_ERROR } + listOf(LoginStatus.SecondaryLoginUnknownError,
            LoginStatus.SecondaryLoginInvalidAuthToken, LoginStatus.SecondaryLoginDeviceInActive, LoginStatus.SecondaryLoginDeviceNotFound,
        ).associateWith { LoginResultCode.SECONDARY_LOGIN_INVALID_AUTH_TOKEN }
        // Comparing the key set with values() makes the test fail if a status is added without an
        // entry here.
        assertEquals(LoginStatus.values().toSet(), expected.keys)
        // The status name is the assertion message, so a failure names the status whose code is
        // wrong.
        expected.forEach { (status, code) -> assertEquals(status.name, code, LoginResultCode.getCodeForStatus(status)) }
        // A missing status gives GENERIC_ERROR.
        assertEquals(LoginResultCode.GENERIC_ERROR, LoginResultCode.getCodeForStatus(null))

        val riverbend = organization("1001")
        (expected.values - LoginResultCode.SUCCESS).forEach { assertNotNull(it.name, it.getErrorMessage(context, riverbend, null)) }
        assertEquals("Please enter a valid MyChart Username and MyChart Password.",
            LoginResultCode.USERNAME_PASSWORD_FAILED.getErrorMessage(context, riverbend, null))
        assertEquals("Your password has expired. Log in to the riverbend website to change it.",
            LoginResultCode.PASSWORD_EXPIRED.getErrorMessage(context, riverbend, null))
    }
}
