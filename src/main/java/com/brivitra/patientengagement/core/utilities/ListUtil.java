package com.brivitra.patientengagement.core.utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters and de-duplicates lists into new lists.
 */
public final class ListUtil {
    public interface IConditionalPredicate {
        boolean apply(Object item);
    }

    public interface IDuplicateDetector {
        boolean isDuplicate(Object first, Object second);
    }

    private ListUtil() {}

    /** The items for which the predicate holds, in order. */
    public static List filter(List list, IConditionalPredicate predicate) {
        // The result holds the same item references as the input list.
        List result = new ArrayList();
        for (Object item : list) {
            if (predicate.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    /** Each item once: the first of those the detector calls duplicates. */
    public static List removeDuplicates(List list, IDuplicateDetector detector) {
        List result = new ArrayList();
        for (Object item : list) {
            boolean seen = false;
            for (Object kept : result) {
                // The kept item is passed first. Once a match is found the detector is no longer
                // called, but the worst case is still quadratic.
                seen = seen || detector.isDuplicate(kept, item);
            }
            if (!seen) {
                result.add(item);
            }
        }
        return result;
    }
}
