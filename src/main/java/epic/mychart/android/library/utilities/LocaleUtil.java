package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;

import java.util.Locale;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The language the app shows: a locale chosen in the settings, else the device's. The chosen one
 * is kept in the app preferences, so it holds from one launch to the next.
 */
public final class LocaleUtil {
    /**
     * Saved choices are stored under this key; renaming it forgets them.
     */
    private static final String KEY_CUSTOM_LOCALE = "Preference_CustomLocale";
    /** The language of the app's default resources. */
    private static final PELocale DEFAULT_LOCALE = new PELocale("en-US");

    private static PELocale customLocale;
    /** The organization's locale, for the time the app works with it. */
    private static PELocale sessionLocale;
    private static boolean localeLoaded;

    private LocaleUtil() {}

    /** At launch: takes up the locale chosen before, and applies the current one. */
    public static void initLocale(Context context) {
        // Null when nothing was chosen before, so the organization's or the device's locale
        // applies.
        String identifier = AppPreferences.getString(KEY_CUSTOM_LOCALE, null);
        customLocale = identifier == null ? null : new PELocale(identifier);
        applyLocale(context);
    }

    /**
     * Saves the choice only; the resources change at the next applyLocale.
     */
    public static void setCustomLocale(PELocale locale) {
        customLocale = locale;
        if (locale == null) {
            AppPreferences.remove(KEY_CUSTOM_LOCALE);
        } else {
            AppPreferences.putString(KEY_CUSTOM_LOCALE, locale.getIdentifier());
        }
    }

    /** Null when no locale was chosen. */
    public static PELocale getSelectedLocale() {
        return customLocale;
    }

    public static PELocale getCurrentLocale() {
        // The order is: a chosen locale, then the organization's for this session, then the
        // device's.
        return customLocale != null ? customLocale : sessionLocale != null ? sessionLocale : getDeviceLocale();
    }

    /** The current locale as a java.util.Locale. */
    public static Locale getLocale() {
        return Locale.forLanguageTag(getCurrentLocale().getIdentifier());
    }

    public static PELocale getDeviceLocale() {
        // Read from the system resources, whose configuration applyLocale never changes, so the
        // app's own override cannot come back as the device locale.
        return new PELocale(Resources.getSystem().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    public static PELocale getDefaultLocale() {
        return DEFAULT_LOCALE;
    }

    /** Sets the current locale as the default and on the context's and the application's resources. */
    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Locale locale = Locale.forLanguageTag(getCurrentLocale().getIdentifier());
        // Also the default for formatting that takes no explicit locale.
        Locale.setDefault(locale);
        // The screen's and the application's resources are separate objects; updating one leaves
        // strings from the other in the old language.
        for (Resources resources : new Resources[] {context.getResources(), context.getApplicationContext().getResources()}) {
            // A copy, so the existing configuration object is not changed in place.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        localeLoaded = true;
    }

    public static boolean isLocaleLoaded() {
        return localeLoaded;
    }

    /** The signed-in organization's locale settings; null when there are none. */
    public static LocaleSettings getLocaleSettings() {
        WebServer server = SessionState.getWebServer();
        return server != null ? server.getLocaleSettings() : null;
    }

    /** After login: the organization's locale becomes the current one unless one was chosen. */
    public static void applyServerLocale(Context context) {
        LocaleSettings settings = getLocaleSettings();
        // A locale the user chose always outranks the organization's. Without settings, the
        // session locale stays as it was.
        if (customLocale == null && settings != null) {
            setCustomLocaleForSession(context, settings.getCurrentLocale());
        }
    }

    /** On choosing an organization: the device locale it offers, else its primary one. */
    public static void applyOrgLocale(Context context, IAuthenticationComponentAPI.IPhonebookEntry entry) {
        // Entries that are not a WebServer leave the locale unchanged.
        if (customLocale == null && entry instanceof WebServer && ((WebServer) entry).hasLocaleSettings()) {
            setCustomLocaleForSession(context, ((WebServer) entry).getLocaleSettings().getCurrentLocale());
        }
    }

    /** Whether the signed-in organization offers the current locale; true without settings. */
    public static Boolean isLocaleSupported(Context context) {
        LocaleSettings settings = getLocaleSettings();
        return settings == null || settings.findLocale(context, java.util.Collections.singletonList(getCurrentLocale().getIdentifier())) != null;
    }

    private static void setCustomLocaleForSession(Context context, PELocale locale) {
        // Kept in memory only and never saved, so it lasts only as long as the process.
        sessionLocale = locale;
        applyLocale(context);
    }
}
