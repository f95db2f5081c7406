package com.brivitra.patientengagement.core.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.brivitra.patientengagement.core.R;
import com.brivitra.patientengagement.core.session.IPETheme;

import java.util.List;
import java.util.Locale;

public class WebUtil {
    /**
     * Schemes of links that only hand an address to a device app (dialler, mail, messages), so
     * they are opened without asking.
     */
    private static final String[] trustedExternalAppSchemes = {"tel", "mailto", "sms"};

    /**
     * True for an absolute URI with a scheme.
     */
    public static boolean checkUri(Uri uri) {
        // Any scheme passes, not just http. Relative paths and addresses without a scheme fail.
        return uri != null && uri.isAbsolute();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected means a network is up, not that a server can be reached.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void openInBrowser(Activity activity, String url) {
        if (activity == null || StringUtils.isNullOrEmpty(url)) return;
        try {
            // If no app can open the URL, a toast is shown instead of throwing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The address to open for a link: as it is when it has a scheme, else taken as an https address.
     */
    public static String buildUrl(Context context, String url) {
        if (StringUtils.isNullOrWhiteSpace(url)) return url;
        return Uri.parse(url.trim()).getScheme() != null ? url.trim() : "https://" + url.trim();
    }

    /**
     * Opens the URL in the browser, as a custom tab whose toolbar takes the theme's bar colour where
     * the browser offers custom tabs.
     */
    public static void openUrl(Context context, String url, IPETheme theme) {
        if (context == null || StringUtils.isNullOrEmpty(url)) return;
        // NEW_TASK is needed because the context may not be an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle session = new Bundle();
        // The session extra, even when null, marks this as a custom-tab request. A browser without
        // custom tabs opens it as a plain view.
        session.putBinder("android.support.customtabs.extra.SESSION", null);
        intent.putExtras(session);
        if (theme != null) {
            // The colour is passed as an ARGB int.
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", theme.getBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.wp_generic_missingapplicationbrowser, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isTrustedExternalAppUrl(String url) {
        // A URL without a scheme is never treated as trusted.
        String scheme = url == null ? null : Uri.parse(url).getScheme();
        if (scheme == null) return false;
        for (String trusted : trustedExternalAppSchemes) {
            if (trusted.equalsIgnoreCase(scheme)) return true;
        }
        return false;
    }

    /**
     * True when the URL starts with one of the listed URLs, or when its host is listed; case is
     * ignored.
     */
    public static boolean isUrlInList(String url, List allowedUrls) {
        if (url == null || allowedUrls == null) return false;
        // Locale.ROOT keeps the lowercasing independent of the device locale.
        String lowerUrl = url.toLowerCase(Locale.ROOT);
        String host = Uri.parse(url).getHost();
        for (Object allowed : allowedUrls) {
            // A null entry becomes the text "null".
            String entry = String.valueOf(allowed).toLowerCase(Locale.ROOT);
            // An empty entry would be a prefix of every URL, so it is skipped.
            if (entry.isEmpty()) continue;
            if (lowerUrl.startsWith(entry) || entry.equalsIgnoreCase(host)) return true;
        }
        return false;
    }

    /** A web page outside the allowed hosts. */
    public static boolean isExternalUrl(String url, List allowedHosts) {
        // A null URL or a null list counts as external.
        return !isUrlInList(url, allowedHosts);
    }

    /** An in-app action link: epichttp://action or a page URL whose last path part is the action (case ignored). */
    public static boolean isUrlForAction(String url, String action) {
        Uri uri = Uri.parse(url);
        // A null action throws. A URL with neither a host nor a path matches nothing.
        return action.equalsIgnoreCase(uri.getHost()) || action.equalsIgnoreCase(uri.getLastPathSegment());
    }

    public static java.util.Map<String, String> queryParametersAsDictionary(String url) {
        java.util.Map<String, String> params = new java.util.LinkedHashMap<>();
        Uri uri = Uri.parse(url);
        // Opaque URIs such as mailto: have no query, and asking for names would throw, so they
        // give an empty map. A repeated name keeps its first value.
        if (!uri.isOpaque()) for (String key : uri.getQueryParameterNames()) params.put(key, uri.getQueryParameter(key));
        return params;
    }

    public static String removeQueryParameter(String url, String name) {
        if (url == null) return null;
        Uri uri = Uri.parse(url);
        // The URL comes back unchanged, with its original encoding, when the parameter is absent.
        // An empty value counts as present.
        if (uri.isOpaque() || uri.getQueryParameter(name) == null) return url;
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String key : uri.getQueryParameterNames()) {
            if (key.equals(name)) continue;
            // Every value of a repeated parameter is kept, in order. The rebuilt query is
            // re-encoded.
            for (String value : uri.getQueryParameters(key)) builder.appendQueryParameter(key, value);
        }
        return builder.build().toString();
    }
}
