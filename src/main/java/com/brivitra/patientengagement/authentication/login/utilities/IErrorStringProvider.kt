package com.brivitra.patientengagement.authentication.login.utilities

import android.content.Context
import android.content.Intent
import com.brivitra.patientengagement.authentication.login.models.OrganizationLogin

/** Builds a login failure's text for the organization, from the login event's intent if needed. */
fun interface IErrorStringProvider {
    /**
     * The intent may be null, and the text must then come from the context and organization alone.
     */
    fun getErrorString(context: Context, org: OrganizationLogin, intent: Intent?): String
}
