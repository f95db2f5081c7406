package epic.mychart.android.library.utilities;

import android.content.Context;
import android.text.format.DateFormat;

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
        /** An instant in the server's XML, local time without offset. */
        SERVER("yyyy-MM-dd'T'HH:mm:ss"),
        /** An instant with its UTC offset, such as 2024-05-01T08:30:00-05:00 or ...Z. */
        ISO_8601("yyyy-MM-dd'T'HH:mm:ssXXX"),
        /** Date and time in the user's format; display only. */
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
        if (MetadataUtil.isNullOrEmpty(text) || type.pattern == null) {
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

    /**
     * DATETIME uses the context's date and time formats; the other types write the server's
     * pattern, and need no context.
     */
    public static String formatDate(Context context, Date date, DateFormatType type) {
        if (date == null) {
            return "";
        }
        if (type == DateFormatType.DATETIME) {
            return DateFormat.getMediumDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
        }
        return new SimpleDateFormat(type.pattern, Locale.US).format(date);
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startOfDay(date));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    public static boolean isSameDay(Date first, Date second) {
        return first != null && second != null && startOfDay(first).equals(startOfDay(second));
    }
}
