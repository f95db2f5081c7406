package com.brivitra.patientengagement.core.component

import java.util.HashMap

/**
 * Keeps track of Component APIs for various features in the overall app.
 *
 * Stores derived classes of IComponentAPI in a global retrievable store.
 */
class ComponentAPIProvider private constructor() {
    /**
     * The companion forwards to the single instance so callers can skip getSharedInstance.
     */
    companion object {
        private val instance = ComponentAPIProvider()

        /**
         * Gets the singleton instance of the ComponentAPIProvider class
         */
        @JvmStatic
        fun getSharedInstance() = instance

        @JvmStatic
        fun getInstance() = instance

        fun <T> getComponentAPI(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
            return instance.getComponentAPI(componentAPIKey, clazz)
        }
    }

    /**
     * Plain HashMap with no locking; registration and lookup are expected on one thread.
     */
    private val apiRegistry = HashMap<ComponentAPIKey, IComponentAPI>()

    /**
     * Returns null both for an unknown key and for an API registered under the key that is not an
     * instance of clazz.
     */
    fun <T> getComponentAPI(componentAPIKey: ComponentAPIKey, clazz: Class<T>): T? {
        return apiRegistry[componentAPIKey]?.let {
            if (clazz.isInstance(it)) clazz.cast(it) else null
        }
    }

    /**
     * Each key may be registered once; a second registration throws instead of replacing, so the
     * first registrant always wins.
     */
    @Throws(Exception::class)
    fun registerComponentAPI(componentAPIKey: ComponentAPIKey, componentAPI: IComponentAPI) {
        if (apiRegistry.containsKey(componentAPIKey))
            throw Exception("An object is already registered for key: $componentAPIKey")
        else
            apiRegistry[componentAPIKey] = componentAPI
    }

}
