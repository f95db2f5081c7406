/*
 * Draws one mid-login onboarding page from an OnboardingStepModel as a centred column. Progress
 * dots come from the size of the model's dot list and its currentStep. Both buttons call the
 * model's own callbacks, so the page holds no state of its own.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.brivitra.patientengagement.onboarding.models.OnboardingStepModel

/**
 * A mid-login onboarding page: the model's art, title and text, the progress dots (when the login
 * has more than one step), the main button and the close button.
 */
@Composable
fun OnboardingWelcomeInternal(model: OnboardingStepModel) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)
    ) {
        Image(painter = painterResource(model.imageResource), contentDescription = null, modifier = Modifier.size(96.dp))
        Text(text = model.title, style = MaterialTheme.typography.h5)
        Text(text = model.content)
        // A null dot list counts as zero dots.
        val dots = model.progressDots?.size ?: 0
        // With zero dots or one dot, no dot row is drawn at all.
        if (dots > 1) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (index in 0 until dots) {
                    // Every dot up to and including currentStep is dark. For example, with 4 dots
                    // and currentStep 1, dots 0 and 1 are dark and dots 2 and 3 are light. This
                    // means currentStep counts from zero here.
                    Box(Modifier.size(8.dp).background(if (index <= model.currentStep) Color.DarkGray else Color.LightGray, CircleShape))
                }
            }
        }
        // The semantics modifier gives accessibility services buttonAccessibilityText for this
        // button, instead of only the visible skipButtonText.
        Button(onClick = model.onSkipButtonClick, modifier = Modifier.semantics { contentDescription = model.buttonAccessibilityText }) {
            Text(model.skipButtonText)
        }
        // When closeButtonVisible is false, the close button is left out of the column entirely
        // and takes up no space.
        if (model.closeButtonVisible) {
            TextButton(onClick = model.onCloseButtonClick) { Text(model.closeButtonText) }
        }
    }
}
