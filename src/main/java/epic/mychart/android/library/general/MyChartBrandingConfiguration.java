package epic.mychart.android.library.general;

import android.content.Context;

import com.brivitra.patientengagement.core.session.IPETheme;

import java.io.Serializable;

/**
 * An organization's branding once loaded from its server: theme colour, image paths and licences.
 * A new one has none of them, so the organization's server colours and the app's defaults apply.
 */
public class MyChartBrandingConfiguration implements Serializable {
    /**
     * Boxed so that an unset colour stays null and the fallbacks apply. Only setThemeColor sets
     * it.
     */
    private Integer themeColor;
    private String baseImageUrlPath;
    private String backgroundImageUrl;
    private String logoPath;
    private boolean hasAcordexLicense;

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    /** The branding's own colour for brandedColor, or null when it has none. */
    public Integer findBrandedColor(Context context, IPETheme.BrandedColor brandedColor) {
        // Only the bar tint and header background take the branding's colour. Every other colour,
        // and these two while the colour is unset, gives null.
        return brandedColor == IPETheme.BrandedColor.BAR_TINT_COLOR || brandedColor == IPETheme.BrandedColor.HEADER_BACKGROUND_COLOR ? themeColor : null;
    }

    public int getBrandedColor(Context context, IPETheme.BrandedColor brandedColor) {
        Integer color = findBrandedColor(context, brandedColor);
        // The fallback is the app theme's colour, not the organization's server colours.
        return color != null ? color : DefaultTheme.getInstance().getBrandedColor(context, brandedColor);
    }

    public boolean hasAcordexLicense() {
        return hasAcordexLicense;
    }

    public String getBaseImageUrlPath() {
        return baseImageUrlPath;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public String getLogoPath() {
        return logoPath;
    }
}
