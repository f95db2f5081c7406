package com.brivitra.patientengagement.core.permissions

/**
 * Runtime permissions requested together; each group asks for the permissions of its prominent
 * disclosure.
 */
enum class PermissionGroup(private val disclosure: PermissionProminentDisclosure) {
    AUDIO(PermissionProminentDisclosure.MICROPHONE),
    LOCATION(PermissionProminentDisclosure.LOCATION),
    NOTIFICATION(PermissionProminentDisclosure.NOTIFICATION);

    /**
     * Read from the disclosure on each call, so a group never lists permissions of its own.
     */
    fun getPermissions(): Array<String> = disclosure.getPermissions()
}
