/*
 * Reads the locale settings of one web server entry. The primary locale falls back to parsing the
 * default language, and the allowed list is parsed from a comma-separated string.
 */
package epic.mychart.android.library.locales;

import android.content.Context;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;

import java.util.Arrays;
import java.util.List;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * Locales from an organization's phonebook options: ALLOWEDLANGUAGES (comma-separated) and its
 * primary locale, else DEFAULTLANGUAGE.
 */
public class ServerLocaleReader implements ServerLocaleSourceReader {
    private final WebServer server;

    public ServerLocaleReader(WebServer server) {
        this.server = server;
    }

    @Override
    public PELocale getPrimaryLocale(Context context) {
        // A non-null primary locale from the server wins. Only when it is null is the default
        // language string parsed.
        return server.getPrimaryLocale() != null ? server.getPrimaryLocale() : PELocale.fromString(server.getDefaultLanguage());
    }

    @Override
    public List<PELocale> getAllowedLocales(Context context) {
        // The string is split on commas with no trimming. For example, "en, es" gives "en" and "
        // es", and each is then parsed by PELocale.fromStrings.
        return PELocale.fromStrings(Arrays.asList(server.getAllowedLanguages().split(",")));
    }
}
