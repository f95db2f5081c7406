package com.brivitra.patientengagement.core.deeplink

import com.brivitra.patientengagement.core.model.IOrganizationInfo
import java.io.Serializable

/**
 * Deep link contains parameters, URL and options
 * Parameters is needed for key-values such as orgId, context
 */
interface IDeepLink : Serializable {
    /**
     * Accepts null to clear the organization.
     */
    fun setOrganizationInfo(organizationInfo: IOrganizationInfo?)
    val options: Set<DeepLinkOption>
    /**
     * Values may be null even when the key is present.
     */
    fun getParameters(): Map<DeepLinkParam, Any?>
    fun getUrl(): String?
    fun withUrl(url: String): IDeepLink
}
