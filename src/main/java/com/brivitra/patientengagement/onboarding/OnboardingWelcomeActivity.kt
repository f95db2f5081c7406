package com.brivitra.patientengagement.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.brivitra.patientengagement.onboarding.views.OnboardingWelcomeView
import epic.mychart.android.library.utilities.AppPreferences

/**
 * The welcome screen: the user accepts the EULA and the privacy policy, the acceptance is stored
 * where MyChartRefComponentAPI reads it, and the screen closes.
 */
class OnboardingWelcomeActivity : ComponentActivity() {
    companion object {
        /**
         * Must match the key MyChartRefComponentAPI reads. A new value would leave acceptances
         * already stored under the old key unread.
         */
        const val PREF_KEY_EULA_ACCEPTED = "Preference_EULAAccepted_01"

        @JvmStatic
        fun createIntent(context: Context) = Intent(context, OnboardingWelcomeActivity::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            OnboardingWelcomeView {
                // The acceptance is stored before finish(), so it is in place when this screen
                // closes.
                AppPreferences.putBoolean(PREF_KEY_EULA_ACCEPTED, true)
                finish()
            }
        }
    }
}
