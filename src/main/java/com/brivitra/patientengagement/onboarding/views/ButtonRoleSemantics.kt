/*
 * Sets the Button accessibility role on a semantics receiver; AccessButton passes applyButtonRole
 * as a function reference.
 */
package com.brivitra.patientengagement.onboarding.views

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.role

internal object ButtonRoleSemantics {
    fun applyButtonRole(receiver: SemanticsPropertyReceiver) {
        receiver.role = Role.Button
    }
}
