/*
 * rememberSaveable initializer for the EULA checkbox state, which always starts unchecked (false).
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object EulaStateInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
