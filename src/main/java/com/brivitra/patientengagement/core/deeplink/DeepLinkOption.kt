/*
 * Flags a deep link can carry in its option set to change how it is handled.
 */
package com.brivitra.patientengagement.core.deeplink

enum class DeepLinkOption {
    SwitchPersonContext,
    RetrieveExtraDataFromServer,
    PreventSwitchOrgsOnLoginPage,
    ShowAlertForMismatchedOrg,
    SuppressH2GUnsupportedAlert,
    ExternalDeepLink,
    FromFeatureAndCodeModule
}
