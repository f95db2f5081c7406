package com.brivitra.patientengagement.onboarding

import testing.chooseOrganization
import testing.finishLoading
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.opensHome
import testing.shownMessage
import testing.waitFor

import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI.MidLoginOnboardingSteps
import com.brivitra.patientengagement.onboarding.views.OrgTermsConditionsView
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import epic.mychart.android.library.components.ComponentActivity
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment
import java.net.HttpURLConnection
import java.net.URL
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class MidLoginStepsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = OrgServer.start()

    @After
    fun stopServer() = server.stop()


    /** Logs in on the login screen and returns it with the step screen LoginHelper opens. */
    private fun logIn(orgId: String, user: String, password: String): Pair<LoginActivity, Intent> {
        server.chooseOrganization(orgId)
        // Maps the organization id to the name chosen on the login screen. The `!!` fails for any
        // other id.
        val login = openLogin(mapOf("1001" to "Riverbend Health", "1002" to "Lakeside Clinics")[orgId]!!)
        // Riverbend's pre-login page opens first; the user goes past it to the login screen.
        if (orgId == "1001") shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        login.logIn(user, password)
        // Returns the login screen and the intent of the step screen started after it.
        return login to nextStartedActivity()
    }

    /** The view and all views under it (the step screens' Android views). */
    private fun View.tree(): Sequence<View> =
        sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).tree() } } ?: emptySequence())

    @Test
    fun riverbendOffersSecondaryLoginSetupAndSkippingItOpensHome() {
        val (login, step) = logIn("1001", "alice", "Rivers#2024")
        assertEquals(SecondaryLoginSetupView::class.java.name, step.component!!.className)
        // The progress dots list only this one step.
        assertEquals(listOf(MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP), step.getSerializableExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS"))
        val setup = Robolectric.buildActivity(SecondaryLoginSetupView::class.java, step).setup().get()
        // Robolectric's device offers biometrics
        compose.onNodeWithText("Use your fingerprint or face to sign in to Riverbend Health.").assertExists()
        compose.onNodeWithText("Skip").performClick()
        // Skipping finishes the setup screen, and the login then goes on to home.
        assertTrue(setup.isFinishing)
        login.opensHome()
    }

    @Test
    fun theTermsAreShownAndAcceptingThemOpensHomeWithoutAskingAgain() {
        val (login, step) = logIn("1002", "erin", "Erin#2024")
        assertEquals(OrgTermsConditionsView::class.java.name, step.component!!.className)
        assertEquals(listOf(MidLoginOnboardingSteps.ORG_TERMS_CONDITIONS), step.getSerializableExtra("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS"))
        val terms = Robolectric.buildActivity(OrgTermsConditionsView::class.java, step).setup().get()
        // as accessibility does: the whole text loads the terms
        compose.onNodeWithContentDescription("Read the Terms and Conditions of Lakeside Clinics").performSemanticsAction(SemanticsActions.OnClick)
        var page: WebView? = null
        // The terms page appears only after Compose settles, so each try idles first and searches
        // the view tree for a `WebView`.
        waitFor { compose.waitForIdle(); page = terms.window.decorView.tree().filterIsInstance<WebView>().firstOrNull(); page != null }
        // The terms are loaded as Base64 data. Flag 0 is `Base64.DEFAULT`.
        assertTrue(String(Base64.decode(shadowOf(page).lastLoadData.data, 0)).contains("Lakeside Clinics terms of use"))
        terms.window.decorView.tree().filterIsInstance<Button>().first { it.text == "Accept" }.performClick()
        waitFor { terms.isFinishing }
        login.opensHome()
        // Erin's next login opens home directly, because the acceptance was kept.
        assertEquals(ComponentActivity::class.java.name, logIn("1002", "erin", "Erin#2024").second.component!!.className)
    }

    @Test
    fun decliningTheTermsEndsTheLoginOnTheLoginScreen() {
        val (login, step) = logIn("1002", "erin", "Erin#2024")
        decline(step)
        // Declining keeps the login screen open, and nothing is stored, so the next login asks
        // again.
        assertFalse(login.isFinishing)
        val again = logIn("1002", "erin", "Erin#2024").second
        assertEquals(OrgTermsConditionsView::class.java.name, again.component!!.className)
        decline(again)
    }

    private fun decline(step: Intent) {
        val terms = Robolectric.buildActivity(OrgTermsConditionsView::class.java, step).setup().get()
        compose.waitForIdle()
        terms.window.decorView.tree().filterIsInstance<Button>().first { it.text == "Decline" }.performClick()
        assertTrue(terms.isFinishing)
        // Lets the decline reach the login screen before the next login starts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun anExpiredPasswordIsChangedOnThePortalPageAndTheLoginGoesOn() {
        val (login, step) = logIn("1001", "carol", "Carol#2024")
        val host = Robolectric.buildActivity(ComponentActivity::class.java, step).setup().get()
        val page = host.supportFragmentManager.findFragmentById(epic.mychart.android.library.R.id.wp_component_container) as MyChartWebViewFragment
        waitFor { shadowOf(page.webView).lastLoadedUrl != null }
        val url = shadowOf(page.webView).lastLoadedUrl
        assertTrue(url.startsWith(server.url("riverbend/authentication/security/changepassword?token=")))
        page.webView.finishLoading()
        // the page's part: it posts old and new password signed in with its token, and completes on success
        fun post(old: String) = (URL(server.url("riverbend/ChangePassword")).openConnection() as HttpURLConnection).run {
            doOutput = true
            setRequestProperty("Authorization", "MyChart " + url.substringAfter("token="))
            outputStream.use { it.write("""{"OldPassword": "$old", "NewPassword": "Carol#2025"}""".toByteArray()) }
            responseCode
        }
        // A wrong old password gets 403 and leaves the page open.
        assertEquals(403, post("wrong"))
        assertFalse(host.isFinishing)
        assertEquals(200, post("Carol#2024"))
        // The page signals completion with `moworkflow=completeandclose`. That closes the host and
        // starts the next step.
        shadowOf(page.webView).webViewClient.shouldOverrideUrlLoading(page.webView, "$url&moworkflow=completeandclose")
        assertTrue(host.isFinishing)
        val next = nextStartedActivity()
        assertEquals(SecondaryLoginSetupView::class.java.name, next.component!!.className)
        Robolectric.buildActivity(SecondaryLoginSetupView::class.java, next).setup()
        compose.onNodeWithText("Skip").performClick()
        login.opensHome()
    }

    @Test
    fun closingTheChangePasswordPageBeforeItCompletesEndsTheLoginWithTheAppsMessage() {
        val (login, step) = logIn("1001", "carol", "Carol#2024")
        // Destroying the host before completion ends the login with the generic message, and the
        // login screen stays open.
        Robolectric.buildActivity(ComponentActivity::class.java, step).setup().pause().stop().destroy()
        waitFor { login.shownMessage() != null }
        assertEquals("Something went wrong while logging in. Try again later.", login.shownMessage())
        assertFalse(login.isFinishing)
    }
}
