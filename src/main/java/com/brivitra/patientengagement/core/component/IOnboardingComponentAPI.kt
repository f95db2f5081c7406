package com.brivitra.patientengagement.core.component

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable

/**
 * Onboarding screens shown before and during login.
 */
interface IOnboardingComponentAPI : IComponentAPI {
    /**
     * These listeners report an outcome that arrives later. Only the terms request's onSucceeded
     * carries data.
     */
    interface IOnGetOrgTermsConditionsListener {
        fun onSucceeded(data: String)
        fun onFailed()
    }

    interface IOnEnableBiometricsListener {
        fun onSucceeded()
        fun onFailed()
    }

    interface IOnAcceptOrgTermsConditionsListener {
        fun onSucceeded()
        fun onFailed()
    }

    /**
     * In the order LoginHelper runs them; the ordinal is the step's number.
     */
    enum class MidLoginOnboardingSteps {
        /**
         * Keep this order. Ordinals are step numbers, so inserting or moving an entry renumbers
         * every later step.
         */
        TWO_FACTOR_ENROLLMENT,
        REQUIRED_PASSWORD_RESET,
        ORG_TERMS_CONDITIONS,
        /**
         * Comes after the terms, so passcode or biometric setup follows their acceptance.
         */
        SECONDARY_LOGIN_SETUP,
        HOME_PAGE_WELCOME
    }

    /** The steps the rest of the login will show, in order, for the progress shown by each step. */
    fun updateMidLoginOnboardingSteps(steps: ArrayList<MidLoginOnboardingSteps>)

    /** The screen that sets up passcode or biometric login during login. */
    fun getSecondaryLoginSetupActivityIntent(context: Context): Intent

    /** The screen that shows the organization's terms and conditions during login. */
    fun getOrgTermsConditionsActivityIntent(context: Context): Intent

    /** One page of the home page's onboarding: its header, art, title and text, and its buttons. */
    @Composable
    fun HomePageOnboardingStepView(
        stepNumber: Int, headerText: String, imageResId: Int, titleText: String, descriptionText: String,
        showVideoIcon: Boolean, showNextIcon: Boolean, onNextClickedFunction: () -> Unit, onPrevClickedFunction: () -> Unit,
        onVideoClickedFunction: () -> Unit, videoUrl: String?
    )
}
