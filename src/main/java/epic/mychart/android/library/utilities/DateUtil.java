package epic.mychart.android.library.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them.
 */
public final class DateUtil {
    public enum DateFormatType {
        /** A date without time, "yyyy-MM-dd". */
        SERVER_DATE("yyyy-MM-dd");

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }
    }

    private DateUtil() {}

    /**
     * Null when the text is empty or does not match.
     */
    public static Date parseDate(String text, DateFormatType type) {
        if (MetadataUtil.isNullOrEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(type.pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date parseDateOnly(String text) {
        return parseDate(text, DateFormatType.SERVER_DATE);
    }
}
