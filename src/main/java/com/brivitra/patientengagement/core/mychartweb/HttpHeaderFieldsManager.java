/*
 * Builds the extra request headers for portal pages from the app's current locale. One shared
 * instance exists, and each getHeaders call looks up the application component again, so a locale
 * change shows up on the next call without any cached state.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.HashMap;
import java.util.Map;

/**
 * The extra HTTP headers portal pages are loaded with: the app's language, so pages come in the
 * language the app shows.
 */
public class HttpHeaderFieldsManager {
    private static final HttpHeaderFieldsManager instance = new HttpHeaderFieldsManager();

    public static HttpHeaderFieldsManager getInstance() {
        return instance;
    }

    public Map<String, String> getHeaders() {
        IApplicationComponentAPI api = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // Falls back to the default locale when the application component is not registered or
        // reports no locale, so the Accept-Language entry is put in either way.
        PELocale locale = api != null && api.getCurrentLocale() != null ? api.getCurrentLocale() : PELocale.getDefault();
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Language", locale.getIdentifier());
        return headers;
    }
}
