package com.brivitra.patientengagement.core.session;

import android.content.Context;

import com.brivitra.patientengagement.core.images.IImageLoaderListener;

import java.util.List;
import java.util.Map;

/**
 * ContextProvider matches organizations by identity when looking contexts up and by equals when
 * clearing them, so keep one object per organization.
 */
public interface IPEOrganization {
    String getMyChartBrandName();

    String getOrganizationName();

    /**
     * The organization's server; web services are reached under it.
     */
    String getUrl();

    /** The name of the organization's website, which its web services are told. */
    String getWebsiteName();

    /**
     * Texts an organization words its own way.
     */
    enum OrganizationCustomString {
    }

    String getIdentifier();
    boolean isFeatureAvailable(SupportedFeature feature);
    IPETheme getTheme();
    String getCustomString(Context context, OrganizationCustomString key);
    String getCustomString(Context context, OrganizationCustomString key, Map keyValuePairs);
    String getLoginConfigUrl();
    String getAllowedLanguages();
    /**
     * The SAML login cookies to keep, and the domain they are kept under.
     */
    List<String> getSamlLoginCookiesToPersist();
    String getSamlLoginDomainToUseForCookiesToPersist();
    String getBackgroundImageUrl();
    /**
     * The image arrives through the listener, not as a return value.
     */
    void getBrandLogo(Context context, IImageLoaderListener listener, boolean isLogoDark);
    void getBrandHeader(Context context, IImageLoaderListener listener);
    boolean getHasAcordexLicense();
    boolean shouldSuppressHomepageOnboarding(Context context);
    boolean shouldTurnOffToDoTheme(Context context);
}
