package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

// Empty content for a BoxWithConstraints
val OnboardingWelcomeBoxContent: @Composable BoxWithConstraintsScope.() -> Unit = {}
