package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import epic.mychart.android.library.prelogin.WebServer;

/**
 * The bar colours of an organization's screens, from its THEMECOLOR option: the bar in the theme
 * colour, the status bar a shade darker and text in black or white, whichever reads on the bar.
 */
public class ServerColors {
    private final int barTintColor;

    public ServerColors(Context context, WebServer server) {
        barTintColor = server.getThemeColor();
    }

    public int getBarTintColor() {
        return barTintColor;
    }

    public int getStatusBarTintColor() {
        return ColorUtils.blendARGB(barTintColor, Color.BLACK, 0.2f);
    }

    public int getTextColor() {
        return ColorUtils.calculateLuminance(barTintColor) > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
