/*
 * Holds a primary locale and a list of allowed locales, both fixed at construction, and returns
 * them through the locale-source interface. isAvailable tells callers whether both are usable.
 */
package epic.mychart.android.library.locales;

import android.content.Context;

import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;

import java.util.List;

/**
 * Locales given by the build's branding or by the server at login.
 */
public class BrandedLocaleSourceReader implements ServerLocaleSourceReader {
    private final PELocale primaryLocale;
    private final List<PELocale> allowedLocales;

    public BrandedLocaleSourceReader(PELocale primaryLocale, List<PELocale> allowedLocales) {
        this.primaryLocale = primaryLocale;
        this.allowedLocales = allowedLocales;
    }

    public boolean isAvailable(Context context) {
        // A null primary locale, a null list or an empty list each makes this source unavailable.
        // The entries inside the list are not checked.
        return primaryLocale != null && allowedLocales != null && !allowedLocales.isEmpty();
    }

    @Override
    public PELocale getPrimaryLocale(Context context) {
        return primaryLocale;
    }

    @Override
    public List<PELocale> getAllowedLocales(Context context) {
        // Returns the same list it was given, not a copy, so a change made by either side shows on
        // both.
        return allowedLocales;
    }
}
