package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.mychartweb.GetLoginTokenResponse;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebArgs;
import com.brivitra.patientengagement.core.utilities.StringUtils;

/**
 * Jumps from one organization's portal to another's: when a login-token answer names the
 * organization its page belongs to, that page is opened with single sign-on.
 */
public class MyChartOrgToOrgJumpManager {
    public interface OnOrgJumpHandledListener {
        /**
         * @param orgIdFound whether an organization took over the page
         */
        void onOrgJumpHandled(boolean orgIdFound);
    }

    public static void handleOrgJump(Context context, GetLoginTokenResponse response, MyChartWebArgs webArgs, OnOrgJumpHandledListener listener) {
        IApplicationComponentAPI api = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Every part must be there: a context, the application component, and a response naming an
        // organization ID and a URL. Otherwise nothing opens.
        boolean orgIdFound = context != null && api != null && response != null && response.getOrganization() != null
                && !StringUtils.isNullOrEmpty(response.getOrganization().getOrganizationID()) && !StringUtils.isNullOrEmpty(response.getUrl());
        if (orgIdFound) {
            api.openUrl(context, response.getUrl(), true, false);
        }
        // Called whether or not an organization was found, so the caller can go on with its own
        // page when false.
        listener.onOrgJumpHandled(orgIdFound);
    }
}
