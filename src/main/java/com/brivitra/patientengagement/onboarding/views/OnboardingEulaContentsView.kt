/*
 * Shows either the privacy policy or the bundled EULA on a Compose screen. onCreate reads a
 * USE_PRIVACY_URL flag from the launching intent, then passes the flag, the chosen URL and three
 * callbacks to eulaContent inside a full-size Surface.
 */
package com.brivitra.patientengagement.onboarding.views

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.ui.Modifier

import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * Onboarding activity that displays the EULA or privacy policy content.
 */
internal class OnboardingEulaContentsView : ComponentActivity() {
    private var usePrivacyUrl: Boolean = false
    /**
     * Resolved during construction, before onCreate runs; the lookup can yield null, which leaves
     * url null.
     */
    private val applicationApi =
            ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
    val url = applicationApi?.privacyPolicyUrl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extras, or extras without this key, the flag stays false, so the EULA asset is
        // shown.
        intent.extras?.let { usePrivacyUrl = it.getBoolean("USE_PRIVACY_URL") }

        setContent {
            Surface(
                modifier = Modifier.fillMaxSize(),
                color = MaterialTheme.colors.background
            ) {
                eulaContent(usePrivacyUrl, if (usePrivacyUrl) url else "file:///android_asset/branding_EULA.html", ::acceptEula, ::acceptPrivacyPolicy, ::finishActivity)
            }
        }
    }

}
