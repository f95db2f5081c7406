package epic.mychart.android.library.utilities;

public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isNullOrEmpty(String text) {
        // Blank text is not empty here: " " gives false.
        return text == null || text.isEmpty();
    }
}
