/*
 * A semantics block that sets no properties; OnboardingWelcomeView passes it to the checkbox
 * column's semantics modifier.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.SemanticsPropertyReceiver

internal object EmptySemantics : (SemanticsPropertyReceiver) -> Unit {
    override fun invoke(receiver: SemanticsPropertyReceiver) {
        // Sets no semantics properties.
    }
}
