package com.brivitra.patientengagement.core.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.Locale;

/**
 * Contexts whose resources are read in a given locale.
 */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    /** The context in the app's current locale (the application component's, else the device's). */
    public static Context getLocalizedContext(Context context) {
        // If no application component API is registered, the default locale is used.
        IApplicationComponentAPI api = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        return getLocalizedContext(context, api != null ? api.getCurrentLocale() : PELocale.getDefault());
    }

    public static Context getLocalizedContext(Context context, PELocale locale) {
        // The configuration is copied, so the given context's own configuration is left unchanged.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(locale.getIdentifier()));
        // This returns a new context; the given context and its resources keep their locale.
        return context.createConfigurationContext(configuration);
    }

    /** Whether the context's layout runs right to left (its locale's script). */
    public static boolean isRightToLeft(Context context) {
        // This reads the given context's configuration, so pass a localized context to check a
        // chosen locale.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
