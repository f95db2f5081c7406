/*
 * Supplies the user agent text by asking ComponentAPIProvider for the application component on
 * each call rather than caching it; one shared instance serves all callers.
 */
package com.brivitra.patientengagement.core.webservice;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

/**
 * The user agent the app's web services name, the application component's.
 */
public class UserAgentProvider {
    private static final UserAgentProvider instance = new UserAgentProvider();

    public static UserAgentProvider getInstance() {
        return instance;
    }

    public String getUserAgent() {
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Without an application component this is empty text, which WebService.addHeader still
        // sends, since it drops only null values.
        return application != null ? application.getUserAgent() : "";
    }
}
