package epic.mychart.android.library.springboard;

import java.util.ArrayList;
import java.util.List;

/**
 * The features the signed-in user's springboard shows; a new login starts with none.
 */
public class SpringboardHelper {
    private static final List<CustomFeature> features = new ArrayList<>();

    public static void reset() {
        // The list is static and outlives every screen; this call is what empties it.
        features.clear();
    }
}
