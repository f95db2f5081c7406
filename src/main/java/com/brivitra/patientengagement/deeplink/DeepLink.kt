package com.brivitra.patientengagement.deeplink

import com.brivitra.patientengagement.core.deeplink.DeepLinkOption
import com.brivitra.patientengagement.core.deeplink.DeepLinkParam
import com.brivitra.patientengagement.core.deeplink.IDeepLink
import com.brivitra.patientengagement.core.model.IOrganizationInfo

/**
 * A deep link: its URL, the options that change how it is opened (callers add to them), its
 * parameters and the organization it opens in. Its text is its URL.
 */
class DeepLink @JvmOverloads constructor(
    private val url: String,
    override val options: HashSet<DeepLinkOption> = HashSet(),
    private val parameters: HashMap<DeepLinkParam, Any?> = HashMap()
) : IDeepLink {
    private var organizationInfo: IOrganizationInfo? = null

    override fun setOrganizationInfo(organizationInfo: IOrganizationInfo?) {
        this.organizationInfo = organizationInfo
    }

    /**
     * The live map, read-only only through its type.
     */
    override fun getParameters(): Map<DeepLinkParam, Any?> = parameters

    override fun getUrl(): String = url

    override fun withUrl(url: String): IDeepLink =
        DeepLink(url, HashSet(options), HashMap(parameters)).also { it.organizationInfo = organizationInfo }

    override fun toString(): String = url
}
