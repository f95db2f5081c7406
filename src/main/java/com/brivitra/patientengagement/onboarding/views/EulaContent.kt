package com.brivitra.patientengagement.onboarding.views

import android.content.Context
import android.content.Intent
import android.webkit.WebView
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.brivitra.patientengagement.onboarding.R.string

/** Opens the EULA to read and accept (OnboardingEulaContentsView). */
fun showEulaDocument(context: Context) = showDocument(context, false)

/** Opens the privacy policy to read and accept. */
fun showPrivacyPolicyDocument(context: Context) = showDocument(context, true)

/**
 * Both documents open in the same screen. The USE_PRIVACY_URL extra picks which one, and the
 * screen must read that same key.
 */
private fun showDocument(context: Context, usePrivacyUrl: Boolean) =
    context.startActivity(Intent(context, OnboardingEulaContentsView::class.java).putExtra("USE_PRIVACY_URL", usePrivacyUrl))

/**
 * The document at url above an accept button; accepting calls the EULA's or the privacy policy's
 * action, back calls onBack. Each is given the screen's context.
 */
@Composable
fun eulaContent(
    usePrivacyUrl: Boolean,
    url: String?,
    onAcceptEula: (Context) -> Unit,
    onAcceptPrivacyPolicy: (Context) -> Unit,
    onBack: (Context) -> Unit
) {
    val context = LocalContext.current
    // Back goes to onBack instead of the default handling, so the caller decides what leaving the
    // document does.
    BackHandler { onBack(context) }
    Column(Modifier.fillMaxSize()) {
        // The factory runs once, so a later change of url does not reload the page. A null url
        // leaves the WebView blank.
        AndroidView(
            factory = { WebView(it).apply { url?.let(::loadUrl) } },
            modifier = Modifier.weight(1f).fillMaxWidth()
        )
        // One button serves both documents; usePrivacyUrl routes it to the matching accept action.
        Button(
            onClick = { if (usePrivacyUrl) onAcceptPrivacyPolicy(context) else onAcceptEula(context) },
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        ) {
            Text(stringResource(string.wp_onboarding_document_accept_button))
        }
    }
}
