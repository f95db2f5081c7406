/*
 * Flips a Boolean state via negate; OnboardingWelcomeView uses it for the play/pause button's
 * isAnimating.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState

internal class ToggleCheckboxAction(private val toggle: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        toggle.value = toggle.value.negate()
    }
}
