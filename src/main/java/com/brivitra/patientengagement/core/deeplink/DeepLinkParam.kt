/*
 * Keys for the values in a deep link's parameter map.
 */
package com.brivitra.patientengagement.core.deeplink

enum class DeepLinkParam {
    Context,
    OrgId,
    RemoteOrgId,
    RemoteOrgName,
    RemoteOrgImageUrl,
    WprId,
    DataLoader,
    AlertProvider,
}
