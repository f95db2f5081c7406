package epic.mychart.android.library.appointments;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collections of fixed values for the appointment screens.
 */
final class CollectionUtils {
    private CollectionUtils() {}

    /** The values as an unmodifiable set, in their order. */
    static Set<String> setOf(String... values) {
        // LinkedHashSet keeps the given order and drops later duplicates; the returned set refuses
        // any change.
        return Collections.unmodifiableSet(new LinkedHashSet<>(Arrays.asList(values)));
    }
}
