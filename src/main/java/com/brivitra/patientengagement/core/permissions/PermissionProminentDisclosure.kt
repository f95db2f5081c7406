/*
 * Maps each kind of sensitive runtime permission to the Android permission strings it covers, some
 * of which vary with the API level. It also maps each kind to the localized disclosure text shown
 * before the system prompt, filled with the app's display name. Acceptance is stored per entry as
 * a boolean in private SharedPreferences, under Group_ plus the entry name. getProminentDisclosure
 * returns null once markProminentDisclosureAccepted has run for that entry. findByPermission maps
 * a single permission string back to its entry.
 */
package com.brivitra.patientengagement.core.permissions

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.brivitra.patientengagement.core.R
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI

/**
 * Prominent Disclosure:
 * - If any permission listed below is requested, the user needs to be shown prominent disclosure
 *  before prompted for the Android runtime permission
 */
enum class PermissionProminentDisclosure {
    LOCATION {
        override fun getPermissions(): Array<String> {
            // Background location is requested only on API level 29 exactly; on every other level
            // this entry covers only fine and coarse location.
            return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                arrayOf(
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            } else {
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            }
        }

        override fun getProminentDisclosureString(context: Context): String {
            // The display name comes from the registered application component; if none is
            // registered, the format argument is null.
            val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_location,
                applicationComponentAPI?.getAppDisplayName(context)
            )
        }
    },
    CAMERA {
        override fun getPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CAMERA)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_camera,
                applicationComponentAPI?.getAppDisplayName(context)
            )
        }
    },
    MICROPHONE {
        override fun getPermissions(): Array<String> {
            return arrayOf(Manifest.permission.RECORD_AUDIO)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_microphone,
                applicationComponentAPI?.getAppDisplayName(context)
            )
        }
    },
    STORAGE {
        override fun getPermissions(): Array<String> {
            return arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_storage,
                applicationComponentAPI?.getAppDisplayName(context)
            )
        }
    },
    PHONE {
        override fun getPermissions(): Array<String> {
            return arrayOf(Manifest.permission.CALL_PHONE)
        }

        override fun getProminentDisclosureString(context: Context): String {
            val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_call_phone,
                applicationComponentAPI?.getAppDisplayName(context)
            )
        }
    },
    BLUETOOTH {
        override fun getPermissions(): Array<String> {
            // From API 31 (above 30), Bluetooth uses the scan and connect permissions; earlier
            // levels use the single BLUETOOTH permission.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                arrayOf(Manifest.permission.BLUETOOTH)
            }
        }

        override fun getProminentDisclosureString(context: Context): String {
            val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_bluetooth,
                applicationComponentAPI?.getAppDisplayName(context)
            )
        }
    },
    NOTIFICATION {
        override fun getPermissions(): Array<String> {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                // Before API 33 the empty array means findByPermission can never return this
                // entry.
                arrayOf()
            }
        }

        override fun getProminentDisclosureString(context: Context): String {
            val applicationComponentAPI: IApplicationComponentAPI? = ComponentAPIProvider.getSharedInstance().getComponentAPI(
                ComponentAPIKey.Application, IApplicationComponentAPI::class.java)
            return context.resources.getString(
                R.string.wp_permissions_prominent_disclosures_notifications,
                applicationComponentAPI?.getAppDisplayName(context)
            )
        }
    };

    abstract fun getPermissions(): Array<String>

    fun getProminentDisclosure(context: Context): String? {
        val prefs: SharedPreferences = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE)
        // The key is Group_ plus the enum name, for example Group_CAMERA, so each entry is
        // accepted separately; a null result means no disclosure is due.
        if (prefs.getBoolean(PD_PREFS_GROUP_KEY + this, false)) {
            return null
        }
        return getProminentDisclosureString(context)
    }

    /**
     * Builds the text whether or not it was accepted; getProminentDisclosure is the path that
     * checks acceptance.
     */
    abstract fun getProminentDisclosureString(context: Context): String

    fun markProminentDisclosureAccepted(context: Context) {
        val prefs = context.getSharedPreferences(PD_PREFS_KEY, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putBoolean(PD_PREFS_GROUP_KEY + this, true)
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getProminentDisclosure already sees the flag.
        editor.apply()
    }

    companion object {
        private const val PD_PREFS_KEY = ""
        private const val PD_PREFS_GROUP_KEY = "Group_"

        fun findByPermission(permissionString: String): PermissionProminentDisclosure? {
            // Entries are searched in declaration order, the first one holding the exact string
            // wins, and an unknown permission gives null. Since the lists are built at call time,
            // the result follows the running API level.
            return entries.find {
                disclosure -> disclosure.getPermissions().contains(permissionString)
            }
        }
    }
}
