/*
 * rememberSaveable initializer for the background scroll offset in dp, which starts at 0.0.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ProgressStateInitializer : () -> MutableState<Double> {
    override fun invoke(): MutableState<Double> = mutableStateOf(0.0)
}
