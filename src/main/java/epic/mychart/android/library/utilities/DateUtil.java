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
        SERVER_DATE("yyyy-MM-dd"),
        /** An instant in the server's XML, local time without offset. */
        SERVER("yyyy-MM-dd'T'HH:mm:ss"),
        /** An instant with its UTC offset, such as 2024-05-01T08:30:00-05:00 or ...Z. */
        ISO_8601("yyyy-MM-dd'T'HH:mm:ssXXX");

        private final String pattern;

        DateFormatType(String pattern) {
            this.pattern = pattern;
        }
    }

    private DateUtil() {}

    /**
     * Null when the text is empty or does not match. ISO_8601 text without an offset is read as
     * local time.
     */
    public static Date parseDate(String text, DateFormatType type) {
        if (MetadataUtil.isNullOrEmpty(text)) {
            return null;
        }
        try {
            return new SimpleDateFormat(type.pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            return type == DateFormatType.ISO_8601 ? parseDate(text, DateFormatType.SERVER) : null;
        }
    }

    public static Date parseDateOnly(String text) {
        return parseDate(text, DateFormatType.SERVER_DATE);
    }

    public static Date parseServerDate(String text) {
        return parseDate(text, DateFormatType.SERVER);
    }
}
