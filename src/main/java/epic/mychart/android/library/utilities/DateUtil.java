package epic.mychart.android.library.utilities;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them, and as the app shows them.
 */
public final class DateUtil {
    public enum DateFormatType {
        /** A date without time, "yyyy-MM-dd". */
        SERVER_DATE("yyyy-MM-dd"),
        /** A local date and time as the server takes it and writes it in its XML, "yyyy-MM-dd'T'HH:mm:ss". */
        SERVER("yyyy-MM-dd'T'HH:mm:ss"),
        /** An instant with its UTC offset, such as 2024-05-01T08:30:00-05:00 or ...Z. */
        ISO_8601("yyyy-MM-dd'T'HH:mm:ssXXX"),
        /** A date and time to show, in the app's locale (e.g. "Mar 5, 2024, 8:30 AM"). */
        DATETIME(null);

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
            // A new formatter per call, so calls on different threads never share one. Locale.US
            // keeps digits and separators fixed whatever the app's language. The formatter is
            // lenient, so 2024-02-30 rolls over to 2024-03-01 instead of failing.
            return new SimpleDateFormat(type.pattern, Locale.US).parse(text.trim());
        } catch (ParseException e) {
            // Text with no offset fails the XXX pattern and is read once more as SERVER, in the
            // default time zone. If that also fails, the result is null; the retry never recurses
            // further.
            return type == DateFormatType.ISO_8601 ? parseDate(text, DateFormatType.SERVER) : null;
        }
    }

    public static Date parseDateOnly(String text) {
        return parseDate(text, DateFormatType.SERVER_DATE);
    }

    /** The date in the format; the context is not needed for any format. */
    public static String formatDate(Context context, Date date, DateFormatType type) {
        // Fixed patterns use Locale.US so server text always has ASCII digits; only DATETIME
        // follows the app's language.
        Locale locale = type.pattern == null ? LocaleUtil.getLocale() : Locale.US;
        // The "j" in the skeleton gives 12- or 24-hour time, as the locale prefers.
        String pattern = type.pattern != null ? type.pattern : android.text.format.DateFormat.getBestDateTimePattern(locale, "yMMMdjmm");
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /** Midnight at the start of the date's day. */
    public static Date startOfDay(Date date) {
        // The default time zone, so the day's bounds are local midnights.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The last millisecond of the date's day. */
    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(date));
        // Adds a calendar day, not 24 hours, so a day with a clock change still ends at
        // 23:59:59.999. For example, 2024-03-05 08:30 gives 2024-03-05 23:59:59.999.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date first, Date second) {
        // True for any two times on the same local calendar day.
        return startOfDay(first).equals(startOfDay(second));
    }

    public static Date parseServerDate(String text) {
        return parseDate(text, DateFormatType.SERVER);
    }
}
