/*
 * Checks PermissionProminentDisclosure: a group's disclosure is returned until that group is
 * marked accepted, and accepting one group leaves another group's disclosure in place.
 * findByPermission maps Android permissions to their group, or to null.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionProminentDisclosureTest {
    @Test
    fun disclosureIsShownUntilAcceptedForItsGroupOnly() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        assertNotNull(PermissionProminentDisclosure.CAMERA.getProminentDisclosure(context))

        // Acceptance is recorded through the context, so later lookups with the same context see
        // it.
        PermissionProminentDisclosure.CAMERA.markProminentDisclosureAccepted(context)

        assertNull(PermissionProminentDisclosure.CAMERA.getProminentDisclosure(context))
        // MICROPHONE is a separate group, so it still has its disclosure.
        assertNotNull(PermissionProminentDisclosure.MICROPHONE.getProminentDisclosure(context))
    }

    @Test
    fun permissionsMapToTheirDisclosure() {
        // Coarse location maps to LOCATION, BLUETOOTH_CONNECT to BLUETOOTH and POST_NOTIFICATIONS
        // to NOTIFICATION. READ_CONTACTS belongs to no group.
        assertEquals(PermissionProminentDisclosure.LOCATION, PermissionProminentDisclosure.findByPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
        assertEquals(PermissionProminentDisclosure.BLUETOOTH, PermissionProminentDisclosure.findByPermission(Manifest.permission.BLUETOOTH_CONNECT))
        assertEquals(PermissionProminentDisclosure.NOTIFICATION, PermissionProminentDisclosure.findByPermission(Manifest.permission.POST_NOTIFICATIONS))
        assertNull(PermissionProminentDisclosure.findByPermission(Manifest.permission.READ_CONTACTS))
    }
}
