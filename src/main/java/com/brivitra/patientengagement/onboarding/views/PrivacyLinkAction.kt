/*
 * Click action that calls showPrivacyPolicyDocument with the context it was built with.
 */
package com.brivitra.patientengagement.onboarding.views

import android.content.Context

internal class PrivacyLinkAction(private val context: Context) : () -> Unit {
    override fun invoke() {
        showPrivacyPolicyDocument(context)
    }
}
