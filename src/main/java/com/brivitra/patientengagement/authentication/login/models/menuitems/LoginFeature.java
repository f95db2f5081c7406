package com.brivitra.patientengagement.authentication.login.models.menuitems;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.brivitra.patientengagement.core.images.IImageDataSource;

/**
 * A link on an organization's login page: a phone number, text message, e-mail address or web page
 * (its FAQ), with its name and icon. The icon is either one of the app's drawables or an image data
 * source.
 */
public class LoginFeature {
    public enum AppUriType { Phone, SMS, Mail, FAQ, Other }

    /**
     * Name and icon are mutable so they can be filled in after construction.
     */
    private String name;
    private final String uri;
    /**
     * 0 means the feature has no drawable of its own.
     */
    private final int iconResId;
    private IImageDataSource icon;

    public LoginFeature(String name, String uri, int iconResId) {
        this.name = name;
        this.uri = uri;
        this.iconResId = iconResId;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUri() { return uri; }
    public IImageDataSource getIcon() { return icon; }
    public void setIcon(IImageDataSource icon) { this.icon = icon; }

    /** The feature's own drawable; null when it has none. */
    public Drawable getIcon(Context context) {
        return iconResId == 0 ? null : ContextCompat.getDrawable(context, iconResId);
    }

    /** By the URI's scheme: tel, sms/smsto, mailto, or a web page. */
    public AppUriType getAppUriType() {
        // The scheme is compared without case, so "TEL:" is a phone link. A URI with no scheme,
        // such as "faq.html", gives Other.
        String scheme = Uri.parse(uri).getScheme();
        if ("tel".equalsIgnoreCase(scheme)) return AppUriType.Phone;
        if ("sms".equalsIgnoreCase(scheme) || "smsto".equalsIgnoreCase(scheme)) return AppUriType.SMS;
        if ("mailto".equalsIgnoreCase(scheme)) return AppUriType.Mail;
        // Any http or https link counts as FAQ.
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) return AppUriType.FAQ;
        return AppUriType.Other;
    }

    /** What the app the URI opens acts on: the number or address ("tel:555-0100" gives "555-0100"). */
    public String getNativeAppUriTarget() {
        // For "mailto:x?body=y" the scheme-specific part is "x?body=y", and only "x" is returned.
        String target = Uri.parse(uri).getSchemeSpecificPart();
        int query = target.indexOf('?');
        return query < 0 ? target : target.substring(0, query);
    }
}
