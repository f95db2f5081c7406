package com.brivitra.patientengagement.core.component

/**
 * Onboarding screens shown before and during login.
 */
interface IOnboardingComponentAPI : IComponentAPI {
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
        TWO_FACTOR_ENROLLMENT,
        REQUIRED_PASSWORD_RESET,
        ORG_TERMS_CONDITIONS,
        SECONDARY_LOGIN_SETUP,
        HOME_PAGE_WELCOME
    }
}
