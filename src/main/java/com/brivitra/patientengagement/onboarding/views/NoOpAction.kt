/*
 * Action that does nothing; OnboardingWelcomeView's back handler uses it.
 */
package com.brivitra.patientengagement.onboarding.views

internal object NoOpAction : () -> Unit {
    override fun invoke() {
        // No operation.
    }
}
