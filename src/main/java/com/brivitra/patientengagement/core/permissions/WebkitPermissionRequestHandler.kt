/*
 * Connects a web page's camera or microphone request to Android runtime permissions. The
 * permissions property maps each requested resource to its Android permission, and PermissionUtil
 * launches those through an activity-result launcher. After the result arrives,
 * onPermissionsResult grants the page only the resources whose permission is now held, or denies
 * the whole request.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/** A page's camera/microphone request: the Android permissions it needs, then the page gets what was allowed. */
class WebkitPermissionRequestHandler(private val activity: Activity, private val request: PermissionRequest) {
    /**
     * Resources other than video and audio capture map to null, so they are never asked for and
     * never granted.
     */
    private fun permissionOf(resource: String) = when (resource) {
        PermissionRequest.RESOURCE_VIDEO_CAPTURE -> Manifest.permission.CAMERA
        PermissionRequest.RESOURCE_AUDIO_CAPTURE -> Manifest.permission.RECORD_AUDIO
        else -> null
    }

    val permissions: Array<String> get() = request.resources.mapNotNull(::permissionOf).toTypedArray()

    fun onPermissionsResult() {
        // Checks the permissions currently held, not the launcher's result map, so a permission
        // granted earlier also counts.
        val allowed = request.resources.filter { resource ->
            permissionOf(resource)?.let { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED } == true
        }
        // For example, if video and audio are asked for and only CAMERA is held, just the video
        // resource is granted; if nothing is held, the request is denied.
        if (allowed.isEmpty()) request.deny() else request.grant(allowed.toTypedArray())
    }
}

object PermissionUtil {
    /** Asks for the request's permissions through the launcher, whose callback calls the handler's onPermissionsResult. */
    @JvmStatic
    fun requestWebkitPermissions(activity: AppCompatActivity, request: PermissionRequest, launcher: ActivityResultLauncher<Array<String>>) =
        WebkitPermissionRequestHandler(activity, request).also { launcher.launch(it.permissions) }
}
