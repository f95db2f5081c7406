/*
 * Enum of where a deep link comes from; each constant holds a mutable id shared by every user of
 * that constant.
 */
package com.brivitra.patientengagement.core.deeplink

enum class DeepLinkContext {
    PushNotification {
        override var id: String? = null

        override fun withId(id: String): DeepLinkContext {
            this.id = id
            return PushNotification
        }
    },
    PreloginInternalDeeplink {
        override var id: String? = null

        // Ignores the given id, so id keeps whatever value it already had.
        override fun withId(id: String): DeepLinkContext {
            return PreloginInternalDeeplink
        }
    };

    abstract var id: String?

    abstract fun withId(id: String): DeepLinkContext
}
