/*
 * Lists the Google Fit read-only OAuth scopes, each constant holding the scope URL that getScope
 * returns; getEnabledScopes returns every constant in declaration order.
 */
package epic.mychart.android.library.googlefit;

import java.util.Arrays;
import java.util.List;

/**
 * The Google Fit read scopes the user is asked to grant, one for each kind of data the app syncs.
 */
public enum GoogleFitScope {
    ACTIVITY("https://www.googleapis.com/auth/fitness.activity.read"),
    LOCATION("https://www.googleapis.com/auth/fitness.location.read"),
    BODY("https://www.googleapis.com/auth/fitness.body.read"),
    HEART_RATE("https://www.googleapis.com/auth/fitness.heart_rate.read"),
    BLOOD_PRESSURE("https://www.googleapis.com/auth/fitness.blood_pressure.read"),
    BLOOD_GLUCOSE("https://www.googleapis.com/auth/fitness.blood_glucose.read"),
    OXYGEN_SATURATION("https://www.googleapis.com/auth/fitness.oxygen_saturation.read"),
    BODY_TEMPERATURE("https://www.googleapis.com/auth/fitness.body_temperature.read");

    private final String scope;

    GoogleFitScope(String scope) {
        this.scope = scope;
    }

    /**
     * Arrays.asList gives a fixed-size view of the values array, so callers cannot add or remove
     * scopes, and every constant counts as enabled.
     */
    public static List<GoogleFitScope> getEnabledScopes() {
        return Arrays.asList(values());
    }

    public String getScope() {
        return scope;
    }
}
