package epic.mychart.android.library.general

import android.content.Context
import android.net.Uri
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI
import com.brivitra.patientengagement.core.deeplink.DeepLinkContext
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.session.IPEUser
import epic.mychart.android.library.customobjects.MyChartManager

/**
 * Builds the app's deep links and hands them to the deep-link component, which opens them.
 */
object DeepLinkLauncher {
    /**
     * Looked up again on every read. While it is null, nothing is pending, both launches return
     * false and checkAccess gives a signed-in user FEATURE_NOT_AVAILABLE.
     */
    private val deepLinks: IDeepLinkComponentAPI?
        get() = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI::class.java)

    /** The deep link that waits to be opened (after sign-in, for example). */
    object State {
        /** Where the pending link came from; null when none waits or it does not say. */
        @JvmStatic
        fun getContext(): DeepLinkContext? = deepLinks?.pendingDeepLink?.getParameters()?.get(DeepLinkParam.Context) as? DeepLinkContext
    }

    /**
     * True only when the deep-link component is present and holds a pending link.
     */
    @JvmStatic
    fun isDeepLinkPending(): Boolean = deepLinks?.pendingDeepLink != null

    /** scheme + the feature's path, with the parameters as an encoded query in the map's order. */
    @JvmStatic
    fun buildDeepLink(scheme: String, feature: DeepLinkFeatureIdentifier, params: Map<String, String>?): String {
        // Keys and values are percent-encoded, so { "q" to "a b", "x" to "1&2" } gives
        // "q=a%20b&x=1%262". A null or empty map gives an empty query.
        val query = params.orEmpty().entries.joinToString("&") { (key, value) -> Uri.encode(key) + "=" + Uri.encode(value) }
        // The '?' is added only when there is a query, so a link without parameters is scheme plus
        // path alone.
        return scheme + feature.featureString + if (query.isEmpty()) "" else "?$query"
    }

    /** Opens the link; false when it was not handled. */
    @JvmStatic
    fun launchDeepLink(context: Context, url: String): Boolean = deepLinks?.handleDeepLink(context, url, null) ?: false

    /** Opens the builder's link; false when it was not handled. */
    @JvmStatic
    fun launchDeepLink(context: Context, builder: DeepLinkBuilder): Boolean = launchDeepLink(context, builder.url)

    /** A signed-in user may open a link that the deep-link component can open. */
    @JvmStatic
    fun checkAccess(url: String, user: IPEUser?): AccessResult = when {
        // This is checked first, so a signed-out user gets NOT_AUTHENTICATED even for a link the
        // component could open.
        user == null -> AccessResult.NOT_AUTHENTICATED
        // The application context is used, not a caller's. If the component is absent, the
        // comparison with true fails and the link counts as not available.
        deepLinks?.canOpenUrl(MyChartManager.applicationContext, url) == true -> AccessResult.ACCESS_ALLOWED
        else -> AccessResult.FEATURE_NOT_AVAILABLE
    }
}
