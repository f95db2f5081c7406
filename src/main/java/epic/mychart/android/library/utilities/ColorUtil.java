package epic.mychart.android.library.utilities;

import android.graphics.Color;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** A colour written in hex as the server sends it: "RRGGBB" or "AARRGGBB", with or without "#". */
    public static int parseHexColor(String hex) {
        String digits = hex.trim();
        return Color.parseColor(digits.startsWith("#") ? digits : "#" + digits);
    }
}
