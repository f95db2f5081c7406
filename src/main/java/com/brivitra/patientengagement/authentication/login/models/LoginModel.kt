package com.brivitra.patientengagement.authentication.login.models

import android.content.Context
import com.brivitra.patientengagement.core.component.ComponentAPIKey
import com.brivitra.patientengagement.core.component.ComponentAPIProvider
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI
import epic.mychart.android.library.customobjects.PhonebookInfo
import epic.mychart.android.library.customobjects.WebServiceError
import epic.mychart.android.library.prelogin.phonebook.PhonebookHelper
import epic.mychart.android.library.utilities.CurrentUser

/**
 * What the login screen works on: the organization chosen on the organization selection screen,
 * found in the phonebook, and the user's favorite organizations.
 */
class LoginModel {
    /**
     * Null until loadOrganization finds a match; only its success callback sets it.
     */
    var organization: OrganizationLogin? = null
        private set

    /** Finds the chosen organization in the phonebook (loading it if needed); null when it is not there. */
    fun loadOrganization(context: Context, onLoaded: (OrganizationLogin?) -> Unit) {
        PhonebookHelper.loadPhonebook(context, object : PhonebookHelper.PhonebookCallback {
            override fun onSuccess(phonebookInfo: PhonebookInfo, isCacheHit: Boolean) {
                // The selected org id is read when the phonebook arrives. The first server with
                // that id wins, and no match sets null.
                organization = phonebookInfo.servers.firstOrNull { it.orgId == CurrentUser.getSelectedOrgId() }
                    ?.let { OrganizationLogin(context, it) }
                onLoaded(organization)
            }

            // On error the previous organization is kept while the listener gets null.
            override fun onError(error: WebServiceError) = onLoaded(null)
        })
    }

    /** The favorite organizations the authentication component keeps. */
    fun getFavoritedOrgs(context: Context): List<OrganizationLogin> =
        ComponentAPIProvider.getComponentAPI(ComponentAPIKey.Authentication, IAuthenticationComponentAPI::class.java)
            ?.favoritedOrgs.orEmpty().map { OrganizationLogin(context, it) }
}
