/*
 * Robolectric tests of passcode and biometric sign-in against a local organization server, with
 * each test starting from alice's password login. setUp signs in with the password and completes
 * the secondary-login screen, choosing biometrics or a passcode depending on what the biometric
 * manager reports. The tests then reopen the login screen and check that sign-in goes home, that
 * wrong passcodes count down, that the fifth wrong passcode turns passcode sign-in off, and that a
 * device saved through account settings loses passcode sign-in.
 */
package com.brivitra.patientengagement.authentication.login

import testing.chooseOrganization
import testing.logIn
import testing.nextStartedActivity
import testing.openLogin
import testing.opensHome
import testing.shownMessage
import testing.waitFor

import android.content.Intent
import android.hardware.biometrics.BiometricManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.brivitra.patientengagement.authentication.R
import com.brivitra.patientengagement.authentication.login.activities.LoginActivity
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.onboarding.views.SecondaryLoginSetupView
import device.AndroidKeyStoreStandIn
import epic.mychart.android.library.accountsettings.AccountSettings
import epic.mychart.android.library.customobjects.WebServiceError
import epic.mychart.android.library.passcode.PasscodeSettingActivity
import epic.mychart.android.library.utilities.CurrentUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import server.OrgServer

@RunWith(RobolectricTestRunner::class)
class DeviceTokenLoginTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * JUnit creates a new instance for every test, so each test gets its own server, and
     * stopServer shuts it down afterwards.
     */
    private val server = OrgServer.start()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stopServer() = server.stop()

    /** Riverbend's login screen, past its pre-login page. */
    private fun openLogin(): LoginActivity {
        server.chooseOrganization("1001")
        val login = openLogin("Riverbend Health")
        // The screens that choosing the organization started are cleared, so nextStartedActivity
        // later returns only what the login itself starts.
        shadowOf(app).clearNextStartedActivities()
        return login
    }

    /**
     * A login screen extension that fills an EditText by its id.
     */
    private fun LoginActivity.type(id: Int, text: String) = requireViewById<EditText>(id).setText(text)

    /** alice's password login, whose secondary-login step sets up biometric or (without biometrics) passcode sign-in. */
    private fun setUp(biometric: Boolean) {
        // The branch taken on the setup screen must agree with this flag: "Use biometrics" when it
        // is true, "Set passcode" when it is false.
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(biometric)
        val login = openLogin()
        login.logIn("alice", "Rivers#2024")
        // The secondary-login screen is built from the intent that the password login started.
        val controller = Robolectric.buildActivity(SecondaryLoginSetupView::class.java, nextStartedActivity()).setup()
        val setup = controller.get()
        if (biometric) {
            compose.onNodeWithText("Use biometrics").performClick()
            // Idling the main looper lets the alert fragment attach; single() fails unless exactly
            // one such dialog is showing.
            shadowOf(Looper.getMainLooper()).idle()
            (setup.supportFragmentManager.fragments.filterIsInstance<AlertUtil.AlertDialogFragment>().single().dialog as AlertDialog)
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        } else {
            compose.onNodeWithText("Set passcode").performClick()
            // The passcode screen is built from the intent that the "Set passcode" tap started,
            // and is saved with 2468, the value passcodeLogin uses by default.
            val passcode = Robolectric.buildActivity(PasscodeSettingActivity::class.java, nextStartedActivity()).setup().get()
            passcode.requireViewById<EditText>(epic.mychart.android.library.R.id.wp_passcode_entry).setText("2468")
            passcode.requireViewById<View>(epic.mychart.android.library.R.id.wp_passcode_save).performClick()
            waitFor { passcode.isFinishing }
        }
        waitFor { setup.isFinishing }
        // The setup screen is taken through its remaining lifecycle before the login screen is
        // checked for opening home.
        controller.pause().stop().destroy()
        login.opensHome()
    }

    /**
     * Each call opens a new login screen, so attempts do not share one screen's state.
     */
    private fun passcodeLogin(passcode: String = "2468"): LoginActivity = openLogin().apply {
        type(R.id.wp_login_username, "alice")
        type(R.id.wp_login_passcode, passcode)
        requireViewById<View>(R.id.wp_login_passcode_button).performClick()
    }

    @Test
    fun aPasscodeSetUpInTheSecondaryLoginStepSignsInToHome() {
        setUp(biometric = false)
        passcodeLogin().opensHome()
    }

    @Test
    fun aWrongPasscodeShowsTheAttemptsLeftAndTheLastOneTurnsPasscodeSignInOff() {
        setUp(biometric = false)
        // "2486" swaps two digits of 2468. Four wrong tries show 4, 3, 2 and 1 attempts left, and
        // the last one uses the singular form.
        for (left in 4 downTo 1) {
            val login = passcodeLogin("2486")
            waitFor { login.shownMessage() != null }
            assertEquals(if (left == 1) "Wrong passcode. 1 attempt left." else "Wrong passcode. $left attempts left.", login.shownMessage())
        }
        // The fifth wrong try turns passcode sign-in off and hides its button.
        val login = passcodeLogin("2486")
        waitFor { login.shownMessage() != null }
        assertEquals("Wrong passcode. Passcode login is now turned off; log in with your password.", login.shownMessage())
        assertFalse(login.requireViewById<View>(R.id.wp_login_passcode_button).isShown)
    }

    @Test
    fun biometricSignInSetUpInTheSecondaryLoginStepSignsInToHome() {
        // Installed before setUp, so the key store is in place both when biometric sign-in is set
        // up and when it is used.
        AndroidKeyStoreStandIn.install()
        setUp(biometric = true)
        // the pre-login page's biometric link starts the prompt for the user named on the login screen
        val login = openLogin()
        login.type(R.id.wp_login_username, "alice")
        // Broadcasting the start-login action for organization 1001 with the biometric flag does
        // what the link's tap would do; idling the looper delivers it and shows the prompt.
        app.sendBroadcast(Intent("com.brivitra.patientengagement.authentication.broadcast.OrgFragment#ACTION_START_LOGIN")
            .putExtra("OrgFragment#EXTRA_ORG_ID", "1001").putExtra("OrgFragment#EXTRA_LAUNCH_BIOMETRIC", true))
        shadowOf(Looper.getMainLooper()).idle()
        // Completing the prompt successfully is what sends the login on to the secondary-login
        // step.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // no passcode yet, so the login offers the secondary-login step again
        Robolectric.buildActivity(SecondaryLoginSetupView::class.java, nextStartedActivity()).setup()
        // Skipping the offer lets the biometric sign-in finish at home.
        compose.onNodeWithText("Skip").performClick()
        login.opensHome()
    }

    @Test
    fun aRevokedDeviceGetsTheAppsMessageAndLosesPasscodeSignIn() {
        setUp(biometric = false)
        var removed = false
        // Only onSave sets removed, so an error or a failed save leaves the flag false and waitFor
        // never succeeds.
        AccountSettings.saveDevice(CurrentUser.getCurrentUserKey(), true, object : AccountSettings.SaveListener {
            override fun onServerError(error: WebServiceError) {}
            override fun onFailSave() {}
            override fun onSave() { removed = true }
        })
        waitFor { removed }
        val login = passcodeLogin()
        waitFor { login.shownMessage() != null }
        // The passcode here is the correct 2468, yet sign-in fails with the general message and
        // the passcode button is hidden.
        assertEquals("Passcode login failed. Log in with your password.", login.shownMessage())
        assertFalse(login.requireViewById<View>(R.id.wp_login_passcode_button).isShown)
    }
}
