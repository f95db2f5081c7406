/*
 * Shows one onboarding step that offers biometric sign-in when the Authentication API reports
 * biometrics available, and passcode setup otherwise. Every path out goes through
 * finishWithResult, which broadcasts a setup-complete intent, sets result 10000 and finishes the
 * activity. The passcode path waits for a passcode-changed broadcast: the receiver is registered
 * in onCreate and unregistered in onDestroy, and passcodeReceiver() hands both calls the same
 * instance. The biometric path first shows a confirmation alert and keeps a loading indicator up
 * until that alert is dismissed.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.brivitra.patientengagement.authentication.IAuthenticationComponentHostingApplication
import com.brivitra.patientengagement.core.compat.getSerializableExtraCompat
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI
import com.brivitra.patientengagement.core.component.IOnboardingComponentAPI
import com.brivitra.patientengagement.core.midlogin.MidLoginActivity
import com.brivitra.patientengagement.core.session.ContextProvider
import com.brivitra.patientengagement.core.utilities.AlertUtil
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager
import com.brivitra.patientengagement.onboarding.R
import com.brivitra.patientengagement.onboarding.models.OnboardingStepModel
import com.brivitra.patientengagement.onboarding.util.OnboardingLoadingIndicatorBroadcasts

internal class SecondaryLoginSetupView : MidLoginActivity() {
    /**
     * May be null. enableBiometrics and startPasscodeSetup both check it first and end the step as
     * failed rather than skipped.
     */
    private val myChartRefApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI::class.java)
    private var progressDots: List<IMidLoginProgressDot>? = null
    /**
     * Every call to passcodeReceiver() reads this same lazy value, so the object unregistered in
     * onDestroy is the one registered in onCreate.
     */
    private val passcodeReceiver = lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Any broadcast on the passcode-changed action counts as success, and the intent's
                // extras are not read.
                finishWithResult(true, false)
            }
        }
    }
    /**
     * Read once when the activity object is built. The biometric failure alert reads the
     * organization context again instead.
     */
    private val organization = ContextProvider.get().getOrganizationContext()?.organization

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The progress dots extra is cast without a check, so a wrong element type only fails when
        // the list's elements are used. A missing extra leaves the dots null.
        progressDots = intent.getSerializableExtraCompat("IOnboardingComponentAPI#EXTRA_MID_LOGIN_PROGRESS_DOTS", java.io.Serializable::class.java) as List<IMidLoginProgressDot>?

        BroadcastManager.registerReceiver(this, passcodeReceiver(), "epic.mychart.android.library.broadcast.IMyChartRefComponentAPI#ACTION_ONBOARDING_PASSCODE_CHANGED")

        // The whole screen is the single composable below, filling a Surface.
        setContent {
            Surface(modifier = Modifier.fillMaxSize()) {
                SecondaryLoginSetupComposeView()
            }
        }
    }

    override fun onDestroy() {
        BroadcastManager.unregisterReceiver(this, passcodeReceiver())

        super.onDestroy()
    }

    @Composable
    private fun SecondaryLoginSetupComposeView() {
        val context = LocalContext.current

        // Fetched on every recomposition. If the API is missing, the null-safe comparison below is
        // false and the passcode screen is shown.
        val biometricApi = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
        // An empty name is formatted into the content strings when there is no organization
        // context.
        val organizationName = organization?.organizationName ?: ""
        // Both branches build the same step index and close behaviour, and differ only in texts,
        // image and the primary button action.
        if (biometricApi?.isBiometricAvailable(context) == true) {
            OnboardingWelcomeInternal(
                    model = OnboardingStepModel(
                            currentStep = IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP.ordinal,
                            buttonAccessibilityText = context.getString(R.string.wp_onboarding_secondary_biometrics),
                            imageResource = R.drawable.fingerprint_on_b,
                            title = context.getString(R.string.wp_onboarding_secondary_biometrics_title),
                            content = context.getString(R.string.wp_onboarding_secondary_biometrics_content, organizationName),
                            skipButtonText = context.getString(R.string.wp_onboarding_secondary_biometrics_positive_button),
                            closeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                            progressDots = progressDots,
                            closeButtonVisible = true,
                            onSkipButtonClick = {
                                showBiometricDialog(context)
                            },
                            onCloseButtonClick = {
                                finishSetupSkipped()
                            }))
        } else {
            // Here the primary button opens the passcode screen, and the close button ends the
            // step as skipped.
            OnboardingWelcomeInternal(
                    model = OnboardingStepModel(
                            currentStep = IOnboardingComponentAPI.MidLoginOnboardingSteps.SECONDARY_LOGIN_SETUP.ordinal,
                            buttonAccessibilityText = context.getString(R.string.wp_onboarding_secondary_passcode),
                            imageResource = R.drawable.phone_with_lock,
                            title = context.getString(R.string.wp_onboarding_secondary_passcode_title),
                            content = context.getString(R.string.wp_onboarding_secondary_passcode_content, organizationName),
                            skipButtonText = context.getString(R.string.wp_onboarding_secondary_passcode_positive_button),
                            closeButtonText = context.getString(R.string.wp_onboarding_skip_button),
                            progressDots = progressDots,
                            closeButtonVisible = true,
                            onSkipButtonClick = {
                                startPasscodeSetup(context)
                            },
                            onCloseButtonClick = {
                                finishSetupSkipped()
                            }))
        }
    }

    /**
     * Reads the lazy value so that registration and unregistration share one receiver.
     */
    private fun passcodeReceiver(): BroadcastReceiver {
        return passcodeReceiver.value
    }

    fun finishWithResult(result: Boolean, skipped: Boolean) {
        // The extra collapses success and skip: (true, false) gives true, (false, true) gives
        // true, and only (false, false) gives false. Listeners of the broadcast therefore cannot
        // tell a skip from a completed setup.
        val resultWithSkipped = result || skipped
        val resultIntent = Intent("com.brivitra.patientengagement.authentication.broadcast.IAuthenticationComponentAPI#ACTION_SECONDARY_LOGIN_SETUP_COMPLETE")
        resultIntent.putExtra("IAuthenticationComponentAPI#EXTRA_SECONDARY_LOGIN_SETUP_WORKFLOW_COMPLETE", resultWithSkipped)
        BroadcastManager.sendBroadcast(this, resultIntent)
        // Returns the activity's own starting intent as the result data, under result code 10000,
        // whatever the outcome.
        setResult(10000, intent)
        // Runs after the broadcast is sent, so listeners are notified before the activity goes
        // away.
        finish()
    }

    private fun finishSetupSkipped() {
        // Secondary sign in setup was finished but options were skipped
        finishWithResult(false, true)
    }

    /**
     * Reached only from the positive button of the confirmation alert.
     */
    private fun enableBiometrics() {
        if (myChartRefApi == null) {
            finishWithResult(false, false)
            return
        }

        // On failure an error alert is shown and the activity stays open, so the user can still
        // choose another button. Only success finishes the activity.
        myChartRefApi.enableBiometrics(object : IOnboardingComponentAPI.IOnEnableBiometricsListener {
            override fun onFailed() {
                // we failed to set biometric
                val activityContext: Context = this@SecondaryLoginSetupView
                val organizationContext = ContextProvider.get().getOrganizationContext()
                val organization = organizationContext?.organization
                val theme = organization?.theme
                // Uses the theme of the current organization, which may be null when there is no
                // organization context.
                val alert = AlertUtil.makeAlert(activityContext, theme, null, activityContext.getString(R.string.wp_onboarding_secondary_biometrics_error), true)
                if (activityContext is AppCompatActivity) {
                    alert.show(activityContext.supportFragmentManager, "BIO_ERROR_MSG")
                }
            }

            override fun onSucceeded() {
                finishWithResult(true, false)
            }
        })
    }

    /**
     * With no MyChartRef API, setup ends as failed and not skipped. Otherwise the passcode screen
     * is started and this activity stays open until the passcode broadcast arrives.
     */
    private fun startPasscodeSetup(context: Context) {
        // Without the MyChartRef API, setup ends as failed and not skipped. With it, the user is
        // sent to the hosting application's (the same SDK's) passcode setting screen, and
        // completion arrives through the passcode broadcast.
        if (myChartRefApi == null) {
            finishWithResult(false, false)
            return
        }

        // The !! throws a NullPointerException if no hosting application instance is available.
        context.startActivity(IAuthenticationComponentHostingApplication.getInstance()!!.getPasscodeSettingIntent(context))
    }

    private fun showBiometricDialog(context: Context) {
        // Shown before the alert, and hidden only by the dismiss listener below, so the indicator
        // stays visible for as long as the alert is open.
        OnboardingLoadingIndicatorBroadcasts.showLoadingIndicator(context)

        val title = context.getString(R.string.wp_biometric_onboarding_add_title)
        val message = getString(R.string.wp_biometric_onboarding_add_message)
        val alert = AlertUtil.makeAlert(this, ContextProvider.getCurrentTheme(), title, message, true)
        // The positive button starts biometric enrolment, and the negative button ends the step as
        // skipped.
        alert.setPositiveButton(getString(R.string.wp_biometric_onboarding_new_title)) { _, _ -> enableBiometrics() }
        alert.setNegativeButton(getString(R.string.wp_biometric_onboarding_cancel_title)) { _, _ -> finishSetupSkipped() }
        // Runs on every way the alert closes, including after either button. This keeps the
        // indicator from staying on screen.
        alert.setOnDismissListener { _ -> OnboardingLoadingIndicatorBroadcasts.hideLoadingIndicator(context) }
        alert.show(supportFragmentManager, null)
    }
}
