/*
 * Serializable loader that turns a deep link into a loaded one, either returned or passed to a
 * callback.
 */
package com.brivitra.patientengagement.core.deeplink

import java.io.Serializable

interface IDeepLinkLoader : Serializable {
    fun loadDeepLink(deepLink: IDeepLink): IDeepLink
    fun loadDeepLinkAsync(deepLink: IDeepLink, callback:Function1<IDeepLink, Unit>)
}
