package com.brivitra.patientengagement.core.model

import android.content.Context
import android.os.Build
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import java.io.Serializable
import java.util.Date

/**
 * What support needs to know of a failure: the organization, the error and, once collected, when
 * it happened and where. Serializable, so it travels in an intent.
 */
class ReportableIssue() : Serializable {
    /**
     * The setters are private, so values come only from the constructors and collectDetails.
     */
    var organizationId: String? = null
        private set
    var organizationName: String? = null
        private set
    var errorMessage: String? = null
        private set
    var details: String? = null
        private set
    /**
     * Not serialized, because an exception need not be serializable. Its trace survives only
     * through details.
     */
    @Transient
    private var exception: Exception? = null

    @Suppress("UNUSED_PARAMETER")
    constructor(entry: IAuthenticationComponentAPI.IPhonebookEntry?, exception: Exception?, context: Context) : this() {
        organizationId = entry?.orgId
        organizationName = entry?.organizationName
        // Null for a null exception or one without a message. getUserInfo then shows an empty
        // error.
        errorMessage = exception?.message
        this.exception = exception
    }

    /** An issue with no error, for the given organization. */
    constructor(context: Context, entry: IAuthenticationComponentAPI.IPhonebookEntry?) : this(entry, null, context)

    /** Records when the issue happened and the failure's stack trace. */
    fun collectDetails() {
        // Call this before the issue travels in an intent, since after deserialization the
        // exception is gone and only the date would remain. Calling again replaces details with a
        // new time.
        details = Date().toString() + (exception?.let { "\n" + it.stackTraceToString() } ?: "")
    }
}

/** The app's name and version. */
fun ReportableIssue.getAppInfo(context: Context): String =
    "App: ${context.applicationInfo.loadLabel(context.packageManager)} " +
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

/** The device's maker, model and Android version. */
fun ReportableIssue.getDeviceInfo(context: Context): String =
    "Device: ${Build.MANUFACTURER} ${Build.MODEL}, Android ${Build.VERSION.RELEASE}"

/** The organization and the error the user met. */
@Suppress("UNUSED_PARAMETER")
fun ReportableIssue.getUserInfo(context: Context, localize: Boolean = false): String =
    "Organization: ${organizationName.orEmpty()} (${organizationId.orEmpty()})\nError: ${errorMessage.orEmpty()}"

/** The app, the device and the collected details. */
@Suppress("UNUSED_PARAMETER")
fun ReportableIssue.getSystemInfo(context: Context, localize: Boolean = false): String =
    "${getAppInfo(context)}\n${getDeviceInfo(context)}" + (details?.let { "\n$it" } ?: "")
