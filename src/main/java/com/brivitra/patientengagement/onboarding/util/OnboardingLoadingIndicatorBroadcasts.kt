/*
 * Toggles the onboarding loading indicator by broadcasting one shared action through
 * BroadcastManager; showing adds a boolean state extra set to true, while hiding sends the action
 * alone.
 */
package com.brivitra.patientengagement.onboarding.util

import android.content.Context
import android.content.Intent

import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager

internal object OnboardingLoadingIndicatorBroadcasts {

    /**
     * Public so receivers can register for it; show and hide both use this action.
     */
    const val ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR = "com.brivitra.patientengagement.onboarding.broadcast.OnboardingLoadingIndicatorBroadcastReceiver#ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR"

    private const val EXTRA_LOADING_INDICATOR_STATE = "OnboardingLoadingIndicatorBroadcastReceiver#EXTRA_LOADING_INDICATOR_STATE"

    fun showLoadingIndicator(context: Context) {
        val intent = Intent(ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR)
        intent.putExtra(EXTRA_LOADING_INDICATOR_STATE, true)
        // The show path sends an explicit true state; hide relies on the plain action send, not on
        // this extra.
        BroadcastManager.sendBroadcast(context, intent)
    }

    fun hideLoadingIndicator(context: Context) {
        // A hide is told apart from a show only by the state extra being absent.
        BroadcastManager.sendBroadcast(context, ACTION_TOGGLE_ONBOARDING_LOADING_INDICATOR)
    }

}
