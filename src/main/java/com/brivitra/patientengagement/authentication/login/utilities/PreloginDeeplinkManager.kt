package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import epic.mychart.android.library.utilities.CurrentUser

/** Deep links met on a pre-login page, handed to the deep-link component. */
object PreloginDeeplinkManager {
    @JvmStatic
    fun handleDeeplink(context: Context?, params: Map<String, String>?, url: String) {
        // With no context the link is not handled at all.
        context ?: return
        // With no deep-link component registered, the link is dropped.
        ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)
            ?.handleDeepLink(context, url, params)
    }

    /** A link into the organization's MyChart: the organization becomes the chosen one first. */
    @JvmStatic
    fun handlePreloginMyChartDeepLink(context: Context?, orgId: String, uri: Uri) {
        // The organization is saved before the link is handed on, so the handler sees it as
        // selected. An empty orgId keeps the current selection, but the link is still handled.
        if (context != null && orgId.isNotEmpty()) CurrentUser.saveSelectedOrg(context, orgId)
        handleDeeplink(context, null, uri.toString())
    }
}
