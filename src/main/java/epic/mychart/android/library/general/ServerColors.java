package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.prelogin.WebServer;

/**
 * The bar colours of an organization's screens, from its THEMECOLOR option: the bar in the theme
 * colour, the status bar a shade darker and text in black or white, whichever reads on the bar;
 * and the palette persons' colours are chosen from (array wp_person_colors), by index.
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
        // Each RGB channel keeps 80% of its value, so a channel of 200 becomes 160; an opaque
        // colour stays opaque.
        return ColorUtils.blendARGB(barTintColor, Color.BLACK, 0.2f);
    }

    public Theme getTheme() {
        // The theme follows the text colour: black text means the LIGHT theme.
        return getTextColor() == Color.BLACK ? Theme.LIGHT : Theme.DARK;
    }

    /** The palette's colour at the index (wrapping round), or 0 for a negative index. */
    public int getColor(Context context, int index) {
        int[] palette = context.getResources().getIntArray(R.array.wp_person_colors);
        // With 8 colours, index 9 gives colour 1. A negative index gives 0, transparent black. An
        // empty palette throws ArithmeticException.
        return index < 0 ? 0 : palette[index % palette.length];
    }

    /** The index of the colour in the palette, or -1. */
    public int getColorIndex(Context context, int color) {
        int[] palette = context.getResources().getIntArray(R.array.wp_person_colors);
        for (int i = 0; i < palette.length; i++) {
            // When the palette repeats a colour, the first place wins.
            if (palette[i] == color) return i;
        }
        return -1;
    }

    public int getTextColor() {
        // Luminance runs from 0 to 1. White (1.0) gets black text; pure red (about 0.21) gets
        // white text.
        return ColorUtils.calculateLuminance(barTintColor) > 0.5 ? Color.BLACK : Color.WHITE;
    }
}
