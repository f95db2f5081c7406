package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The bar colours of an organization's screens, from its THEMECOLOR option: the bar in the theme
 * colour, the status bar a shade darker and text in black or white, whichever reads on the bar.
 */
public class ServerColors {
    /** The app theme whose bar suits the colours: a light bar, or a dark one with white text. */
    public enum Theme {
        LIGHT(R.style.MyChartTheme_Light),
        DARK(R.style.MyChartTheme_Dark);

        private final int themeResource;

        Theme(int themeResource) {
            this.themeResource = themeResource;
        }

        public int getThemeResource() {
            return themeResource;
        }
    }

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

    public Theme getTheme() {
        return getTextColor() == Color.BLACK ? Theme.LIGHT : Theme.DARK;
    }

    public int getTextColor() {
        return ColorUtils.calculateLuminance(barTintColor) > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
