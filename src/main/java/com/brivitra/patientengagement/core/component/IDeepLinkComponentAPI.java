package com.brivitra.patientengagement.core.component;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Deep link handling; links may arrive with or without the scheme, and null or empty links are not
 * opened.
 */
public interface IDeepLinkComponentAPI extends IComponentAPI {
    /**
     * Handle a deep link with the provided placeholder values. Placeholders serve to replace placeholder tokens of the format
     * %PLACEHOLDERNAME% with a string value, similar to the way the %FIRSTNAME% placeholder is handled currently.
     * @param context A context to help us display UI in certain situations
     * @param link The deep link, with or without the schema. If empty or null, no deep link will be opened
     * @param placeholders A map of keys (placeholder names) to string values (replacement values). Placeholder names should be
     *                     non-case sensitive, and should always be uppercase without the leading / trailing % symbols. Values
     *                     should be raw - do not encode them first
     * @param placeholderKeysToNotEncode A set containing the names of any placeholders that should not have URL encoding applied
     *                                   to them. If missing or null, URL encoding will be applied to all values in the
     *                                   placeholders map before the values are substituted in to the deep link.
     * @return True if the deeplink was processed and handled by the framework (whether it resulted in the correct action being opened or not).
     *          False if the deeplink was not processed and handled by the framework.
     */
    boolean handleDeepLinkWithParams(Context context, String link, Map<String, String> placeholders, Set<String> placeholderKeysToNotEncode);

    /**
     * Allows the deeplink to be nullified
     */
    void resetDeepLinkState();

    /**
     * Handle a deep link (usually from the app or an app notification). The deeplink can either be with or without the schema.
     * @param context A context to help us display UI in certain situations
     * @param link The deep link, with or without the schema. If empty or null, no deep link will be opened
     * @return True if the deeplink was processed and handled by the framework (whether it resulted in the correct action being opened or not).
     * False if the deeplink was not processed and handled by the framework.
     */
    boolean handleDeepLink(Context context, String link, Map<String, String> placeholders);

    /**
     * Opens the provided deep link.
     * @param activity The activity receiving the deeplink
     * @param link The deep link to open
     * @return True if the deeplink was processed and handled by the framework (whether it resulted in the correct action being opened or not).
     *          False if the deeplink was not processed and handled by the framework.
     */
    boolean openDeepLink(Context activity, IDeepLink link);

    /**
     * This is the same as createDeepLinkWithFlag but without the in-app flag.
     */
    IDeepLink createDeepLink(DeepLinkFeatureIdentifier featureIdentifier, HashMap<String, String> parameters);

    /**
     * Creates an IDeepLink object.
     * @param featureIdentifier The enum that represents the deep link for the feature. Only applicable for internal/in app links.
     * @param parameters Any deep link query params included in the url. Only applicable for internal/in app links.
     * @param isInApp True if in-app or false if external link.
     */
    IDeepLink createDeepLinkWithFlag(DeepLinkFeatureIdentifier featureIdentifier, HashMap<String, String> parameters, Boolean isInApp);

    /**
     * Gets the pending deep link
     */
    IDeepLink getPendingDeepLink();

    /**
     * clears the pending deep link
     */
    void clearPendingDeepLink();

    /**
     * Determine if the given url is a deeplink that the application should attempt to open
     * @param activity The activity receiving the deeplink
     * @param inputUrl A deeplink url.
     */
    boolean canOpenUrl(Context activity, String inputUrl);

    /**
     * Takes the inputUrl and creates an intent that should open up the page that the deeplink is pointing to.
     * @param inputUrl A deeplink url
     * @return Intent for the deeplink
     */
    Intent buildIntentForUrl(String inputUrl, Context context);

    /**
     * The custom deeplink scheme for the SDK
     */
    String getDeepLinkScheme();

    /**
     * Parses a URI into a deep link object; the result can be passed to openDeepLink.
     */
    IDeepLink parseDeepLink(Uri uri);

    /**
     * This prefix pairs with getDeepLinkScheme when building or recognizing links.
     */
    String getDeepLinkPrefix();
}
