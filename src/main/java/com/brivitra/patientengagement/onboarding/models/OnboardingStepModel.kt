package com.brivitra.patientengagement.onboarding.models

import com.brivitra.patientengagement.onboarding.views.IMidLoginProgressDot

/**
 * One mid-login onboarding page: its art, title and text, the main button (skipButtonText) and the
 * close button, and the progress dots of the login's steps.
 */
data class OnboardingStepModel(
    val currentStep: Int,
    val buttonAccessibilityText: String,
    val imageResource: Int,
    val title: String,
    val content: String,
    val skipButtonText: String,
    val closeButtonText: String,
    val progressDots: List<IMidLoginProgressDot>?,
    val closeButtonVisible: Boolean,
    val onSkipButtonClick: () -> Unit,
    val onCloseButtonClick: () -> Unit
)
