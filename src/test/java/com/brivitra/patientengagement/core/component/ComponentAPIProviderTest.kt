/*
 * Checks the component API registry. A registered API is found by its key only when the requested
 * interface matches it, a key with no registration gives null, and a second registration under the
 * same key throws while the first registration stays in place.
 */
package com.brivitra.patientengagement.core.component

import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test

class ComponentAPIProviderTest {
    @Test
    fun lookupIsTypedAndKeysRegisterOnce() {
        // The instance and the static getComponentAPI used next read the same registrations.
        val provider = ComponentAPIProvider.getInstance()
        val api = object : IComponentAPI {}
        provider.registerComponentAPI(ComponentAPIKey.WorkflowStep, api)

        val found: IComponentAPI? = ComponentAPIProvider.getComponentAPI(ComponentAPIKey.WorkflowStep, IComponentAPI::class.java)
        assertSame(api, found)
        // The registered object implements only IComponentAPI, so asking for
        // IApplicationComponentAPI under the same key gives null and not a cast error.
        assertNull(provider.getComponentAPI(ComponentAPIKey.WorkflowStep, IApplicationComponentAPI::class.java))
        assertNull(provider.getComponentAPI(ComponentAPIKey.Requests, IComponentAPI::class.java))
        assertThrows(Exception::class.java) {
            provider.registerComponentAPI(ComponentAPIKey.WorkflowStep, object : IComponentAPI {})
        }
        // The registration that was refused did not replace the first one.
        assertSame(api, provider.getComponentAPI(ComponentAPIKey.WorkflowStep, IComponentAPI::class.java))
    }
}
