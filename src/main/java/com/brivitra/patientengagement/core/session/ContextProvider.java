package com.brivitra.patientengagement.core.session;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;

public class ContextProvider {
    /**
     * The theme of the application component, or null when none is registered.
     */
    public static IPETheme getCurrentTheme() {
        IApplicationComponentAPI api = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return api != null ? api.getTheme() : null;
    }
}
