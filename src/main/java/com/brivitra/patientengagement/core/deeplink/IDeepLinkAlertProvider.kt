/*
 * Serializable callback that shows an alert for a deep link.
 */
package com.brivitra.patientengagement.core.deeplink

import android.content.Context
import java.io.Serializable

interface IDeepLinkAlertProvider : Serializable {
    fun showAlert(activity: Context, deeplink: IDeepLink)
}
