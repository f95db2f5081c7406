package epic.mychart.android.library.utilities;

import android.graphics.Color;

/**
 * What the signed-in session offers beyond SessionState: the server's features by name and the
 * screens' background.
 */
public final class AppConfig {
    private AppConfig() {}

    /** Whether the server enables the feature (its EnabledFeatures) for the signed-in user. */
    public static boolean hasFeature(String feature) {
        return SessionState.getAuthenticateResponse() != null
                && SessionState.getAuthenticateResponse().getFeatureInformation().getEnabledFeatures().contains(feature);
    }

    /** The background of the app's list screens; organizations set no other. */
    public static int getBackgroundColor() {
        return Color.WHITE;
    }
}
