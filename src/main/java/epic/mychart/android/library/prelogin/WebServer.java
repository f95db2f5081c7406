/*
 * Holds one organization's connection, login and branding data, and answers the organization,
 * theme, phonebook-entry and search interfaces from it. An instance is filled in one of three
 * ways: by parseXml from a server or phonebook XML entry, by getBrandedServer from the app's
 * branding resources (kept in a static cache), or by createCustomServer. Parcel round trips carry
 * only a subset of fields. Most option-driven getters read the options map lazily and cache their
 * answer in a field on first call, so options must be in place before that first read. Static
 * overrides and the custom server preference decide the server URL, and "./" URLs are resolved
 * against a phonebook's host. Saved usernames and secondary-login state live in preferences keyed
 * by org id.
 */
package epic.mychart.android.library.prelogin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivitra.patientengagement.authentication.login.utilities.BiometricUtils;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.images.ImageLoader;
import com.brivitra.patientengagement.core.locales.AndroidDeviceLocaleSettings;
import com.brivitra.patientengagement.core.locales.Language;
import com.brivitra.patientengagement.core.locales.LocaleSettings;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.locales.ServerLocaleSourceReader;
import com.brivitra.patientengagement.core.search.ISearchable;
import com.brivitra.patientengagement.core.session.IPEOrganization;
import com.brivitra.patientengagement.core.session.IPETheme;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.api.classes.WPAPIUserManager;
import epic.mychart.android.library.api.enums.WPAPIAuthenticationStatus;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.DefaultTheme;
import epic.mychart.android.library.general.MyChartBrandingConfiguration;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.locales.BrandedLocaleSourceReader;
import epic.mychart.android.library.locales.ServerLocaleReader;
import epic.mychart.android.library.utilities.ColorUtil;
import epic.mychart.android.library.utilities.PreferenceUtil;
import epic.mychart.android.library.utilities.ResourceUtil;
import epic.mychart.android.library.utilities.SecondaryLoginUtil;
import epic.mychart.android.library.utilities.SessionUtil;
import epic.mychart.android.library.utilities.TextUtil;
import epic.mychart.android.library.utilities.UrlUtil;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to handle parsing and storing all information about a customer
 */
public class WebServer implements IParcelable, IPEOrganization, IPETheme, IAuthenticationComponentAPI.IPhonebookEntry, ISearchable{
    /**
     * Identity of the organization. equals and hashCode compare only this, and the username and
     * save-username preference keys and the secondary-login calls are all keyed by it. A null id
     * still builds keys, because string concatenation turns it into the text "null".
     */
    private String orgId;
    private String organizationName;
    private String websiteName;
    private String myChartBrandName;
    /**
     * Raw comma-separated locations text as given, or "" when blank. searchRank and the Parcel use
     * this form, while locationList holds the trimmed, sorted pieces.
     */
    private String locations;
    private String url;
    private String imageHandle;
    private String loginIdLabel;
    private String loginPwLabel;
    private String loginConfigUrl;
    private String websiteBrandingUrl;
    private Bitmap loginBanner;
    private Bitmap actionBarBanner;
    private Bitmap actionBarLogo;
    private Bitmap headerBackground;
    /**
     * Null when no locations were given; getLocationList turns that into an empty array for
     * callers.
     */
    private String[] locationList;
    /**
     * Lazily split from the MNEMONICS option on the first getMnemonics call; null means not read
     * yet. Later changes to options do not reset it.
     */
    private String[] mnemonics = null;
    private String[] fkMnemonics = null;
    /**
     * Server option key/value pairs. parseXml adds into this map and setOptions replaces it. Many
     * getters cache the first value they read from it, so changing the map after those reads does
     * not change their answers.
     */
    private HashMap<String, String> options = new HashMap<>();
    private boolean useNewHomepage = false; //Defaults to false
    private String loginImageUrl = null; //LOGINIMAGEURL option, or the image handle if it is not set
    private int loginBackgroundColor = 0; //0 until first read, then the LOGINBGCOLOR option (-1 if it is not set)
    /**
     * Same sentinel scheme as loginBackgroundColor: 0 means not read yet, and Color.WHITE, which
     * is -1 as an int, is cached when THEMECOLOR is absent.
     */
    private int themeColor = 0;
    private String country;
    private ArrayList<String> loginCookieList = new ArrayList<>();
    /**
     * Final, so callers always receive this same list. An empty list means not parsed yet, so when
     * the option yields no cookies it is read again on every call.
     */
    private final ArrayList<String> samlLoginCookiesToPersist = new ArrayList<>();
    private boolean loadHomepageMenus = true; //Defaults to true
    private PELocale primaryLocale;
    private PELocale formatterLocale;
    private LocaleSettings localeSettings;
    private boolean turnOffMobileAppReviewCard = false; //Defaults to false
    private boolean turnOffOnboardingSecondaryLogin = false;
    /**
     * Starts as a default configuration, so the theme getters that dereference it work before
     * setBrandingConfiguration is called. The Parcel carries it through Java serialization.
     */
    private MyChartBrandingConfiguration brandingConfiguration = new MyChartBrandingConfiguration();
    private boolean hasPreloginBuild;
    /**
     * Null until getAllowedHosts builds it from PRELOGINALLOWEDHOSTS; getBrandedServer assigns it
     * directly instead, so no parsing happens for branded servers.
     */
    private ArrayList allowedHosts;
    private String dxoId;
    //The following variables are used to cache settings set in options
    private Integer defaultColor; //DEFAULTCOLOR option
    /**
     * Cache for BRANDLOGOURL. getBrandLogoUrl may overwrite it on any call with a path built from
     * the branding configuration.
     */
    private String brandLogoUrl;

    /**
     * Reads DEFAULTCOLOR once and parses it as a decimal integer with Integer.valueOf. A value
     * such as "16711680" works, while text like "#FF0000" throws NumberFormatException. An absent
     * option gives 0. The boxed result is cached, so later option changes are not seen.
     */
    public Integer getDefaultColor() {
        if(defaultColor == null){
            defaultColor = getOptions().containsKey("DEFAULTCOLOR") ? Integer.valueOf((String) getOptions().get("DEFAULTCOLOR")) : Integer.valueOf(0);
        }
        return defaultColor;
    }

    /**
     * Same split as getMnemonics but from FKAMNEMONICS: "A|B" becomes ["A", "B"]. The pipe is
     * escaped because split takes a regex. An absent option gives a one-element array holding "",
     * not an empty array.
     */
    public String[] getFkMnemonics() {
        if(fkMnemonics == null){
            fkMnemonics = getOptions().containsKey("FKAMNEMONICS") ? ((String) getOptions().get("FKAMNEMONICS")).split("\\|") : new String[]{""};
        }
        return fkMnemonics;
    }

    /**
     * Chosen by getCustomServerTypeFromUrl from the custom server preference. A URL whose last
     * path segment ends in ".xml" is a phonebook, and any other non-blank URL is a web server.
     */
    public enum CustomServerType {
        CUSTOM_SERVER_NONE, //No custom server; use branding string
        CUSTOM_SERVER_WEBSERVER, //Use custom WPAPI server url
        CUSTOM_SERVER_PHONEBOOK //Use custom phonebook url
    }

    ///How closely a search matches a field
    public enum CustomerSearchRank {
        /**
         * searchRank never compares these ranks with each other; it returns the first one that is
         * not NO_MATCH, in the order it checks fields.
         */
        NO_MATCH,
        EXACT_MATCH, //e.g. entire phrase matches the search completely
        FULL_WORD_MATCH, //e.g. A single word in the search matches a single word in the field
        PARTIAL_WORD_MATCH //e.g. A single word in the search matches part of a word in the field
    }
    /**
     * Each of these caches one option string on first read. Null means not read yet, and the
     * defaults ("" or "false") are cached as well.
     */
    private String disableSecondaryLogin;
    private String disableUsernamePasswordLogin;
    private String samlLoginIsSecondaryMethod;
    private String samlLoginDomain;
    private String usernameRecoveryUrl;
    private String passwordRecoveryUrl;
    private String signupUrl;
    private String loginUrl;
    private String faqUrl;
    private String supportPhoneNumber;
    private String supportEmailAddress;
    /**
     * Reads PASSWORDRECOVERYURL once, defaulting to "", and resolves a "./" path against a
     * phonebook host before caching. The cached value wins over any later change to options.
     */
    public String getPasswordRecoveryUrl() {
        if (passwordRecoveryUrl == null) {
            passwordRecoveryUrl = options.getOrDefault("PASSWORDRECOVERYURL", "");
            passwordRecoveryUrl = resolveRelativeUrl(passwordRecoveryUrl);
        }
        return passwordRecoveryUrl;
    }
    /**
     * Same lazy read and "./" resolution as getPasswordRecoveryUrl, for USERNAMERECOVERYURL.
     */
    public String getUsernameRecoveryUrl() {
        if (usernameRecoveryUrl == null) {
            usernameRecoveryUrl = options.getOrDefault("USERNAMERECOVERYURL", "");
            usernameRecoveryUrl = resolveRelativeUrl(usernameRecoveryUrl);
        }
        return usernameRecoveryUrl;
    }
    /**
     * Same lazy read and "./" resolution, for SIGNUPURL; getBrandedServer puts this key in options
     * only when the branding resource is non-empty.
     */
    public String getSignupUrl() {
        if (signupUrl == null) {
            signupUrl = options.getOrDefault("SIGNUPURL", "");
            signupUrl = resolveRelativeUrl(signupUrl);
        }
        return signupUrl;
    }
    /**
     * Treats "1", or "true" in any case, as disabled; any other text leaves secondary login on.
     * isBiometricLoginAvailable and isPasscodeLoginAvailable both check this first.
     */
    public boolean isSecondaryLoginDisabled()
    {
        if (disableSecondaryLogin == null) {
            disableSecondaryLogin = options.getOrDefault("DISABLESECONDARYLOGIN", "false");
        }
        return disableSecondaryLogin.equals("1") || disableSecondaryLogin.equalsIgnoreCase("true");
    }
    /**
     * Besides "1" and "true", it also accepts "android" and "both", case-insensitively; any other
     * text leaves username and password login allowed. The null check covers a key that is present
     * with a null value, which getOrDefault returns as null.
     */
    public boolean isUsernamePasswordLoginDisabled()
    {
        if (disableUsernamePasswordLogin == null) {
            disableUsernamePasswordLogin = options.getOrDefault("DISABLEUSERNAMEPASSWORDLOGIN", "false");
        }
        if (disableUsernamePasswordLogin == null) {
            return false;
        }
        return disableUsernamePasswordLogin.equals("1") || disableUsernamePasswordLogin.equalsIgnoreCase("true")
                || disableUsernamePasswordLogin.equalsIgnoreCase("android") || disableUsernamePasswordLogin.equalsIgnoreCase("both");
    }
    /**
     * Accepts the same values as isUsernamePasswordLoginDisabled: "1" exactly, or "true",
     * "android" or "both" in any case. The first read is cached.
     */
    @Override
    public boolean isSamlLoginSecondaryMethod() {
        if (samlLoginIsSecondaryMethod == null) {
            samlLoginIsSecondaryMethod = options.getOrDefault("SAMLLOGINISSECONDARYMETHOD", "false");
        }
        return (samlLoginIsSecondaryMethod != null && samlLoginIsSecondaryMethod.equals("1")) || samlLoginIsSecondaryMethod.equalsIgnoreCase("true")
                || samlLoginIsSecondaryMethod.equalsIgnoreCase("android") || samlLoginIsSecondaryMethod.equalsIgnoreCase("both");
    }
    /**
     * Splits SAMLLOGINCOOKIESTOPERSIST on commas and trims each piece, so " a, b" yields ["a",
     * "b"]. Empty pieces such as the middle one in "a,,b" are kept as "". Callers receive the
     * cached list itself.
     */
    @Override
    public ArrayList<String> getSamlLoginCookiesToPersist() {
        if (samlLoginCookiesToPersist.isEmpty()) {
            String cookies = options.getOrDefault("SAMLLOGINCOOKIESTOPERSIST", "");
            if (!StringUtils.isNullOrWhiteSpace(cookies)) {
                ArrayList<String> cookiesArray = new ArrayList<>(Arrays.asList(cookies.split(",")));
                for (String cookie : cookiesArray) {
                    samlLoginCookiesToPersist.add(cookie.trim());
                }
            }
        }
        return samlLoginCookiesToPersist;
    }
    /**
     * Cached on first read with "" as the default. A blank result is cached too and is not read
     * again.
     */
    @Override
    public String getSamlLoginDomainToUseForCookiesToPersist() {
        if (samlLoginDomain == null) {
            samlLoginDomain = options.getOrDefault("SAMLLOGINDOMAINTOUSEFORCOOKIESTOPERSIST", "");
        }
        return samlLoginDomain;
    }

    /**
     * Set from SUPPORTPHONENUMBER in parseXml or from the branding resource in getBrandedServer;
     * null otherwise. hasSupportContact tests it.
     */
    @Override
    public String getSupportPhone()
    {
        return supportPhoneNumber;
    }
    @Override
    public String getImageUrl()
    {
        // Goes through getLoginImageUrl, so the LOGINIMAGEURL option wins over the image handle.
        return getLoginImageUrl();
    }
    @Override
    public String getLoginUrl()
    {
        // Only getBrandedServer sets this, from the branding login URL resource; servers read from
        // XML return null.
        return loginUrl;
    }
    public PELocale getPrimaryLocale()
    {
        return primaryLocale;
    }

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor, which must read
     * fields in the same order writeToParcel writes them.
     */
    public static final Parcelable.Creator<WebServer> CREATOR = new Parcelable.Creator<WebServer>() {
        public WebServer createFromParcel(Parcel in) {
            return new WebServer(in);
        }

        public WebServer[] newArray(int size) {
            return new WebServer[size];
        }
    };

    /**
     * Resolves phonebook-relative URLs ("./...") against the custom server URL.
     */
    private String resolveRelativeUrl(String inputUrl)
    {
        //Resolve relative URLs for phonebooks
        if(inputUrl!=null && inputUrl.startsWith("./"))
        {
            // Only a phonebook custom server gets the rewrite. The scheme and authority of the
            // stored custom server URL are copied onto the "./" path, so the path sits under that
            // host's root rather than being joined to the phonebook's own path. For other server
            // types the "./" text is returned unchanged.
            if(getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK)
            {
                Uri customUri = Uri.parse(PreferenceUtil.getString(MyChartManager.sPrefKeyCustomServerUrl));
                Uri.Builder ub = Uri.parse(inputUrl).buildUpon();
                ub.scheme(customUri.getScheme());
                ub.encodedAuthority(customUri.getEncodedAuthority());
                inputUrl = ub.build().toString();
            }
        }
        return inputUrl;
    }

    /**
     * Determines what type of custom server is being used.
     */
    public static CustomServerType getCustomServerType() {
        // Any exception while fetching the manager singleton counts as no custom server, and so
        // does a disabled custom server. Only after both checks is the stored URL classified.
        MyChartManager cm;
        try
        {
            cm = MyChartManager.getMyChartManager();
        } catch (Exception e)
        {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }
        if (!cm.isCustomServerEnabled())
        {
            return CustomServerType.CUSTOM_SERVER_NONE;
        }

        return getCustomServerTypeFromUrl(PreferenceUtil.getString(MyChartManager.sPrefKeyCustomServerUrl));
    }

    public static CustomServerType getCustomServerTypeFromUrl(String url)
    {
        // Examples: a URL whose last segment is "book.XML" gives CUSTOM_SERVER_PHONEBOOK, since
        // the test lowercases first. One ending in "app" gives CUSTOM_SERVER_WEBSERVER. A URL with
        // no path segment also gives web server. A blank URL gives NONE.
        CustomServerType csType = CustomServerType.CUSTOM_SERVER_NONE;
        if(StringUtils.isNullOrWhiteSpace(url))
            return csType;

        Uri uri = Uri.parse(url);
        String lastPath = uri.getLastPathSegment();
        if(!StringUtils.isNullOrWhiteSpace(lastPath) && lastPath.toLowerCase(Locale.US).endsWith(".xml"))
        {
            csType = CustomServerType.CUSTOM_SERVER_PHONEBOOK;
        }
        else
        {
            csType = CustomServerType.CUSTOM_SERVER_WEBSERVER;
        }
        return csType;
    }

    /**
     * Resolves custom server url overrides.
     * @return The custom server override (if it exists), the custom server url, or the branded URL.
     */
    public static String resolveServerUrl(Context ctx)
    {
        // Precedence: a non-blank static override comes first. Next is the stored custom URL, used
        // only for a web-server custom type. Otherwise the trimmed branding resource URL is used,
        // so a phonebook custom server still gets the branding URL here.
        if(!StringUtils.isNullOrWhiteSpace(customServerUrlOverride))
            return customServerUrlOverride;

        if(getCustomServerType() == CustomServerType.CUSTOM_SERVER_WEBSERVER)
        {
            return PreferenceUtil.getString(MyChartManager.sPrefKeyCustomServerUrl);
        }
        else
        {
            return ctx.getString(R.string.Branding_URL).trim();
        }
    }

    public static String getServerUrl(Context ctx) {
        // Same result as resolveServerUrl, including the static override.
        return resolveServerUrl(ctx);
    }

    /**
     * Leaves every field at its default: an empty options map, no org id and a default branding
     * configuration.
     */
    public WebServer() {
    }

    public WebServer(Parcel in) {
        orgId = in.readString();
        organizationName = in.readString();
        websiteName = in.readString();
        myChartBrandName = in.readString();
        url = in.readString();
        imageHandle = in.readString();
        loginIdLabel = in.readString();
        loginPwLabel = in.readString();
        // Goes through setLocations, so locationList is rebuilt from the raw text that was
        // written.
        setLocations(in.readString());
        // Unchecked cast of the serialized map back to HashMap. The cached option values, such as
        // colors, URLs and mnemonics, start unread in the copy and are recomputed from this map.
        options = (HashMap<String, String>)in.readSerializable();
        in.readStringList(loginCookieList);

        // The three flags come back in the order they were written. The array length must match
        // the writer's three-element array, or readBooleanArray throws.
        boolean[] boolArr = new boolean[3];
        in.readBooleanArray(boolArr);
        useNewHomepage = boolArr[0];
        turnOffMobileAppReviewCard = boolArr[1];
        turnOffOnboardingSecondaryLogin = boolArr[2];
        loginConfigUrl = in.readString();
        websiteBrandingUrl = in.readString();
        brandingConfiguration = (MyChartBrandingConfiguration)in.readSerializable();
    }

    /**
     * Writes fields in exactly the order the Parcel constructor reads them, so a field added on
     * one side must be added at the same position on the other. Fields not written here include
     * country, dxoId, the bitmaps, the locales and the support contacts, so they are not carried.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(orgId);
        out.writeString(organizationName);
        out.writeString(websiteName);
        out.writeString(myChartBrandName);
        out.writeString(url);
        out.writeString(imageHandle);
        out.writeString(loginIdLabel);
        out.writeString(loginPwLabel);
        out.writeString(locations);
        out.writeSerializable(options);
        out.writeStringList(loginCookieList);

        out.writeBooleanArray(new boolean[]{useNewHomepage, turnOffMobileAppReviewCard, turnOffOnboardingSecondaryLogin});

        out.writeString(loginConfigUrl);
        out.writeString(websiteBrandingUrl);
        out.writeSerializable(brandingConfiguration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two servers are equal exactly when their org ids are equal or both null. Names, URLs and
     * options are ignored, so different entries that share an org id count as the same in sets and
     * maps.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        WebServer other = (WebServer) o;
        if (getOrgId() == null) {
            if (other.getOrgId() != null) {
                return false;
            }
        } else if (!getOrgId().equals(other.getOrgId())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only orgId; a null id hashes to 31.
        return 31 + (orgId == null ? 0 : orgId.hashCode());
    }

    private void setHasPreloginBuild(boolean hasPreloginBuild) {
        this.hasPreloginBuild = hasPreloginBuild;
    }

    @Override
    public boolean hasPreloginBuild() {
        return hasPreloginBuild;
    }

    /**
     * Pushes this server's theme color into the new configuration. getThemeColor caches on its
     * first read, so if options lack THEMECOLOR at this point, white is cached and later options
     * do not change it. The argument must not be null, since it is dereferenced.
     */
    public void setBrandingConfiguration(MyChartBrandingConfiguration brandingConfiguration) {
        this.brandingConfiguration = brandingConfiguration;
        this.brandingConfiguration.setThemeColor(getThemeColor());
    }

    public MyChartBrandingConfiguration getBrandingConfiguration() {
        return this.brandingConfiguration;
    }

    private void setImageHandle(String imageHandle) {
        // Stored after "./" resolution, so getLoginImageUrl and getImageHandle see an absolute URL
        // on phonebook custom servers.
        this.imageHandle = resolveRelativeUrl(imageHandle);
    }

    public String getImageHandle() {
        return imageHandle;
    }

    @Override
    public String getLoginConfigUrl() {
        return loginConfigUrl;
    }

    /**
     * Branded server built by getBrandedServer. The three override setters clear it, so the next
     * getBrandedServer call rebuilds with the new values.
     */
    private static WebServer cachedInstance;

    /**
     * Returns null until getBrandedServer has run in a branded app, and again after any override
     * setter has cleared it.
     */
    public static WebServer getCachedInstance()  {return cachedInstance;}

    /**
     * Read only by getBrandedServer, where a non-blank value replaces the org id from the branding
     * resources.
     */
    private static String orgIdOverride;

    /**
     * Stores the given orgId as an override for the branded orgId and clears the cached branded server.
     * Does nothing while authenticated.
     * @param orgIdOverride
     */
    public static void setOrgIdOverride(String orgIdOverride) {
        // Overrides can change only while signed out. While authenticated the call is ignored and
        // the cached server is kept.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        WebServer.orgIdOverride = orgIdOverride;
        cachedInstance = null;
    }

    /**
     * Checked first by resolveServerUrl, ahead of both the custom server preference and the
     * branding URL.
     */
    private static String customServerUrlOverride;

    /**
     * Stores the given url as an override for the server url and clears the cached branded server.
     * Does nothing while authenticated.
     *
     * @param customServerUrlOverride
     */
    public static void setCustomServerUrlOverride(String customServerUrlOverride) {
        // Same signed-out rule; clearing the cache makes the next getBrandedServer call pick up
        // the new URL through resolveServerUrl.
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        WebServer.customServerUrlOverride = customServerUrlOverride;
        cachedInstance = null;
    }

    /**
     * Read only by getBrandedServer, where a non-blank value wins over the branding website name
     * resource.
     */
    private static String websiteNameOverride;

    /**
     * Stores the given website name as an override for the branded website name and clears the cached branded server.
     * Does nothing while authenticated.
     * @param websiteNameOverride
     */
    public static void setWebsiteNameOverride(String websiteNameOverride) {
        if (WPAPIUserManager.getAuthenticationStatus() != WPAPIAuthenticationStatus.NOT_AUTHENTICATED) {
            return;
        }
        WebServer.websiteNameOverride = websiteNameOverride;
        cachedInstance = null;
    }

    /**
     * Without a current server the answer is false. With one, a null or empty orgId matches any
     * org; otherwise the two org ids are compared for equality.
     */
    public static boolean isCurrentOrg(String orgId) {
        if (SessionUtil.getCurrentWebServer() == null) return false;
        else if (TextUtil.isNullOrEmpty(orgId)) return true;
        return StringUtils.areEqual(SessionUtil.getCurrentWebServer().getOrgId(), orgId);
    }

    public void setTurnOffMobileAppReviewCard(boolean turnOffMobileAppReviewCard) {
        this.turnOffMobileAppReviewCard = turnOffMobileAppReviewCard;
    }

    /**
     * Blank text keeps the current value. Otherwise Boolean.parseBoolean applies, so only "true"
     * in any case turns the card off, and "1" counts as false.
     */
    public void setTurnOffMobileAppReviewCardFromString(String str) {
        if (StringUtils.isNullOrWhiteSpace(str)) return;
        setTurnOffMobileAppReviewCard(Boolean.parseBoolean(str));
    }

    public boolean isTurnOffMobileAppReviewCard() {
        return turnOffMobileAppReviewCard;
    }

    public void setTurnOffOnboardingSecondaryLogin(boolean turnOffOnboardingSecondaryLogin) {
        this.turnOffOnboardingSecondaryLogin = turnOffOnboardingSecondaryLogin;
    }

    public boolean isTurnOffOnboardingSecondaryLogin() {
        return this.turnOffOnboardingSecondaryLogin;
    }

    public boolean isLoadHomepageMenus() {
        return loadHomepageMenus;
    }

    private void setLoadHomepageMenus(boolean loadHomepageMenus) {
        this.loadHomepageMenus = loadHomepageMenus;
    }

    public ArrayList getLoginCookieList() {
        return loginCookieList;
    }

    public void setLoginCookieList(ArrayList loginCookieList) {
        this.loginCookieList = loginCookieList;
    }

    /**
     * Set from USENEWHOMEPAGE in parseXml or from a branding resource.
     * isFeatureAvailable(HOME_PAGE) and isSelfSubmittedHomepage both read it.
     */
    public boolean isUseNewHomepage() {
        return useNewHomepage;
    }

    private void setUseNewHomepage(boolean useNewHomepage) {
        this.useNewHomepage = useNewHomepage;
    }

    /**
     * Same rule as setTurnOffMobileAppReviewCardFromString: blank keeps the value, and only "true"
     * in any case enables it.
     */
    private void setUseNewHomepageFromString(String str) {
        if (StringUtils.isNullOrWhiteSpace(str)) return;
        setUseNewHomepage(Boolean.parseBoolean(str));
    }

    /**
     * 0 is the unread marker. A present LOGINBGCOLOR is parsed by ColorUtil.parseHexColor; a
     * parsed 0 (fully transparent black) looks unread, so it is parsed again on the next call.
     * When the option is absent, Color.WHITE is cached. Branded and custom servers assign the
     * field directly, so no parsing happens for them.
     */
    public int getLoginBackgroundColor() {
        if (loginBackgroundColor == 0) {
            if (getOptions().containsKey("LOGINBGCOLOR")) {
                loginBackgroundColor = ColorUtil.parseHexColor((String) getOptions().get("LOGINBGCOLOR"));
            }
            else {
                loginBackgroundColor = Color.WHITE;
            }
        }

        return loginBackgroundColor;
    }

    public HashMap getOptions() {
        return options;
    }

    private void setOptions(HashMap options) {
        this.options = options;
    }

    /**
     * Same lazy pattern as getLoginBackgroundColor, reading THEMECOLOR. getBrandedServer assigns
     * the field directly with full alpha, so it is never 0 there.
     */
    public int getThemeColor() {
        if (themeColor == 0) {
            if (getOptions().containsKey("THEMECOLOR")) {
                themeColor = ColorUtil.parseHexColor((String) getOptions().get("THEMECOLOR"));
            }
            else {
                themeColor = Color.WHITE;
            }
        }
        return themeColor;
    }

    private void setCountry(String country) {
        this.country = country;
    }

    /**
     * Falls back to "US" when country is null or blank. Only parseXml and createCustomServer set
     * it, and the Parcel does not carry it.
     */
    public String getCountryCode() {
        if (!StringUtils.isNullOrWhiteSpace(this.country)) {
            return this.country;
        }

        return "US";
    }

    /**
     * Prefers LOGINIMAGEURL, then the image handle, and resolves "./" paths. The image handle is
     * already resolved, and a resolved URL no longer starts with "./", so it passes through
     * unchanged. When both sources are null, nothing is cached and the lookup repeats on each
     * call.
     */
    public String getLoginImageUrl() {
        if (loginImageUrl == null) {
            loginImageUrl = getOptions().containsKey("LOGINIMAGEURL") ? (String) getOptions().get("LOGINIMAGEURL") : getImageHandle();
            loginImageUrl = resolveRelativeUrl(loginImageUrl);
        }
        return loginImageUrl;
    }

    public PELocale getFormatterLocale() {
        return formatterLocale;
    }

    public Bitmap getLoginBanner() {
        return loginBanner;
    }

    @Override
    public Bitmap getBannerImage() {
        return getLoginBanner();
    }

    public void setLoginBanner(Bitmap loginBanner) {
        this.loginBanner = loginBanner;
    }

    void setActionBarBanner(Bitmap actionBarBanner) {
        this.actionBarBanner = actionBarBanner;
    }

    /**
     * Splits MNEMONICS on "|" (escaped for the regex) and caches the result. An absent option
     * gives [""], which matches nothing in matchSearchRank.
     */
    public String[] getMnemonics() {
        if(mnemonics == null){
            mnemonics = getOptions().containsKey("MNEMONICS") ? ((String) getOptions().get("MNEMONICS")).split("\\|") : new String[]{""};
        }
        return mnemonics;
    }

    @Override
    public String getMyChartBrandName() {
        return myChartBrandName;
    }

    private void setMyChartBrandName(String myChartBrandName) {
        this.myChartBrandName = myChartBrandName;
    }

    /**
     * Ranks how closely the given searchText matches this organization
     * @param searchText The text to match against the org name, brand name, locations and mnemonics
     * @return The first match found that is better than NO_MATCH, or NO_MATCH
     */
    public CustomerSearchRank searchRank(String searchText)
    {
        // Fields are tried in a fixed order: org name, brand name, raw locations, then mnemonics.
        // The first hit returns, so a partial match on the org name beats an exact match on the
        // brand name.
        CustomerSearchRank csr;

        csr = matchSearchRank(searchText, getOrganizationName());
        if(csr != CustomerSearchRank.NO_MATCH)
            return csr;

        csr = matchSearchRank(searchText, getMyChartBrandName());
        if(csr != CustomerSearchRank.NO_MATCH)
            return csr;

        csr = matchSearchRank(searchText, getLocations());
        if(csr != CustomerSearchRank.NO_MATCH)
            return csr;

        // FKAMNEMONICS are not searched here, though getSearchableStrings includes them.
        for (String mnemonic: getMnemonics()) {
            csr = matchSearchRank(searchText, mnemonic);
            if(csr != CustomerSearchRank.NO_MATCH)
                return csr;
        }

        // Reached only when every field has failed, so csr is NO_MATCH here.
        return csr;
    }

    /**
     * Helper for searchRank, checks data from a specific field against the searchText and assigns a categorical
     * weight based on how close the match is
     * @param searchText The text to match against the org name and location
     * @param value The data being matched against
     * @return The best match type the searchText has with the given value
     */
    private static CustomerSearchRank matchSearchRank(String searchText, String value)
    {
        // Null or empty text on either side is NO_MATCH, which also covers the "" placeholder from
        // absent mnemonics.
        if(TextUtil.isNullOrEmpty(searchText) || TextUtil.isNullOrEmpty(value))
        {
            return CustomerSearchRank.NO_MATCH;
        }

        //Skip the exact match test if the search text is only one word
        // and go straight to the full word search.
        if(searchText.split(" ").length != 1)
        {
            //Matches exact phrase
            if(value.toUpperCase(Locale.US).contains(searchText.toUpperCase(Locale.US)))
            {
                // Multi-word searches are first matched as a whole phrase, ignoring case: "north
                // clinic" against "North Clinic Hospital" returns here. A single-word search never
                // reaches EXACT_MATCH, even when it equals the whole field.
                return CustomerSearchRank.EXACT_MATCH;
            }
        }

        //Matches a word
        for (String word : searchText.toUpperCase(Locale.US).split(" "))
        {
            // Extra spaces give empty words, which match nothing.
            if (word.isEmpty()) {
                // Consecutive spaces, as in "a  b", split into an empty word between them; an
                // empty quoted pattern would match at any boundary, so the word is skipped.
                continue;
            }
            // The word is uppercased, but the "(?i)" flag makes the boundary match
            // case-insensitive. "\\b" requires whole-word boundaries on both sides, and the word
            // is matched as it is typed, signs included.
            Pattern p = Pattern.compile("(?i)\\b" + Pattern.quote(word) + "\\b");
            // Words are tried in typed order, and the first word with any hit decides. Example:
            // "north side" against "Northgate Side" fails the phrase test, then returns
            // PARTIAL_WORD_MATCH from "NORTH" inside "Northgate" before "SIDE" is ever tried.
            Matcher m = p.matcher(value);
            if(m.find())
            {
                return CustomerSearchRank.FULL_WORD_MATCH;
            }

            // Plain substring test. The value is uppercased in Locale.US to line up with the word,
            // which was uppercased the same way.
            if(value.toUpperCase(Locale.US).contains(word))
            {
                return CustomerSearchRank.PARTIAL_WORD_MATCH;
            }
        }

        // No word matched as a whole word or as a substring.
        return CustomerSearchRank.NO_MATCH;
    }

    private String getLocations() {
        return locations;
    }

    /**
     * Keeps the raw text and also a trimmed, sorted copy split on commas; a null or blank input
     * resets both.
     */
    private void setLocations(String locations) {
        if (!StringUtils.isNullOrWhiteSpace(locations)) {
            this.locations = locations;
            locationList = locations.split(",");
            // Trimming happens before sorting, so leading spaces do not affect the order. For
            // example, "b, a" becomes ["a", "b"].
            for (int idx = 0, len = locationList.length; idx < len; ++idx) {
                locationList[idx] = locationList[idx].trim();
            }
            Arrays.sort(locationList);
        }
        else {
            this.locations = "";
            locationList = null;
        }
    }

    /**
     * Returns the cached sorted array itself, not a copy, so callers should not modify it.
     */
    public String[] getLocationList() {
        return locationList == null ? new String[0] : locationList;
    }

    @Override
    public String getOrganizationName() {
        return organizationName;
    }

    private void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    @Override
    public String getUrl() {
        // Returns UrlUtil.formatUrl of the stored value on each call, and "" when no URL was set.
        if (url != null) {
            return UrlUtil.formatUrl(url);
        }
        else {
            return "";
        }
    }

    private void setUrl(String url) {
        // Resolves a "./" path against a phonebook host before storing.
        this.url = resolveRelativeUrl(url);
    }

    public String getLoginUsernameLabel(Context context) {
        // Blank or missing server labels fall back to the localized resource; getLoginIdLabel
        // returns the raw value instead.
        if(StringUtils.isNullOrWhiteSpace(loginIdLabel))
        {
            return context.getString(R.string.wp_login_username);
        }
        return loginIdLabel;
    }

    @Override
    public String getLoginIdLabel() {
        return loginIdLabel;
    }

    private void setLoginIdLabel(String loginIdLabel) {
        this.loginIdLabel = loginIdLabel;
    }

    public String getLoginPasswordLabel(Context context) {
        // Same fallback as getLoginUsernameLabel, using the password resource.
        if(StringUtils.isNullOrWhiteSpace(loginPwLabel))
        {
            return context.getString(R.string.wp_login_password);
        }
        return loginPwLabel;
    }

    private void setLoginPwLabel(String loginPwLabel) {
        this.loginPwLabel = loginPwLabel;
    }

    @Override
    public String getWebsiteName() {
        return websiteName;
    }

    private void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    @Override
    public String getAllowedLanguages() {
        // Falls back to the default language code when ALLOWEDLANGUAGES is absent. The stored
        // value is returned as it is, without splitting.
        String languages = (String) getOptions().get("ALLOWEDLANGUAGES");
        if(languages == null) {
            languages = Language.getDefault().getCode();
        }
        return languages;
    }

    @Override
    public String getFormatterLocaleIdentifier() {
        // FORMATTERLOCALE supplies only the identifier text. The PELocale from
        // FORMATTERLOCALEOVERRIDE is kept separately in formatterLocale.
        String locale = (String) getOptions().get("FORMATTERLOCALE");
        if(locale == null) {
            locale = PELocale.getDefault().getIdentifier();
        }
        return locale;
    }

    public boolean hasLocaleSettings() {
        return localeSettings != null;
    }

    @Override
    public boolean isBiometricLoginAvailable(Context context) {
        // The && chain short-circuits left to right, so a null context returns false before
        // BiometricUtils sees it, and the per-org biometric enrollment is checked last.
        return !isSecondaryLoginDisabled() && context != null && BiometricUtils.isBiometricAvailable(context) && SecondaryLoginUtil.isBiometricLoginEnabled(getOrgId());
    }

    @Override
    public boolean isPasscodeLoginAvailable() {
        // Passcode login needs secondary login allowed by options and passcode enrollment stored
        // for this org id.
        return !isSecondaryLoginDisabled() && SecondaryLoginUtil.isPasscodeLoginEnabled(getOrgId());
    }

    @Override
    public String getIdentifier() {
        // Same value as getOrgId; the search interface uses this as its identifier.
        return orgId;
    }

    @Override
    public String getDxoId() {
        return dxoId;
    }

    @Override
    public String getSupportEmail() {
        return supportEmailAddress;
    }

    @Override
    public String getDefaultLanguage() {
        // Falls back to the default language code when DEFAULTLANGUAGE is absent.
        String lang = (String) getOptions().get("DEFAULTLANGUAGE");
        if(lang == null) {
            lang = Language.getDefault().getCode();
        }
        return lang;
    }

    @Override
    public String getLoginPasswordLabel() {
        return loginPwLabel;
    }

    @Override
    public boolean hasSupportContact() {
        // True when any one of email, phone or FAQ URL is non-blank.
        return !StringUtils.isNullOrWhiteSpace(getSupportEmail()) || !StringUtils.isNullOrWhiteSpace(getSupportPhone()) || !StringUtils.isNullOrWhiteSpace(getFaqUrl());
    }

    @Override
    public String getCustomString(Context context, IPEOrganization.OrganizationCustomString key) {
        // Maps the interface key onto the string type and delegates the lookup to CustomStrings.
        return CustomStrings.getCustomString(context, CustomStrings.StringType.getStringType(key));
    }

    @Override
    public String getCustomString(Context context, IPEOrganization.OrganizationCustomString key, Map keyValuePairs) {
        return CustomStrings.getCustomStringWithValues(context, CustomStrings.StringType.getStringType(key), keyValuePairs);
    }

    @Override
    public String getSavedUsername() {
        // Reads from a per-org key, "Preference_UserName" plus the org id, and returns "" when
        // nothing is stored.
        return PreferenceUtil.getStringWithDefault(getUsernamePreferenceKey(), "");
    }

    @Override
    public void clearPasscodeLogin(Context context) {
        SecondaryLoginUtil.clearPasscodeLogin(context, getOrgId());
    }
    @Override
    public void clearSecondaryLogins(Context context) {
        // Clears both kinds of secondary login for this org id, biometric first and passcode
        // second.
        SecondaryLoginUtil.clearBiometricLogin(context, getOrgId());
        SecondaryLoginUtil.clearPasscodeLogin(context, getOrgId());
    }

    @Override
    public boolean isUsernamePasswordLoginAllowed() {
        // Inverse of isUsernamePasswordLoginDisabled, so the same four option values turn it off.
        return !isUsernamePasswordLoginDisabled();
    }

    private String getUsernamePreferenceKey() {
        return "Preference_UserName" + getOrgId();
    }

    public void setLocaleSettings(LocaleSettings settings) {
        localeSettings = settings;
    }

    @Override
    public int getNeutralButtonColor(Context context) {
        // Comes from DefaultTheme, not from this server's branding configuration.
        return DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_COLOR);
    }

    @Override
    public int getStatusBarTintColor(Context context) {
        // A color from the branding configuration wins when it has one; otherwise ServerColors
        // derives it from this server.
        Integer brandedColor = getBrandingConfiguration().findBrandedColor(context, IPETheme.BrandedColor.STATUS_BAR_TINT_COLOR);
        if (brandedColor != null) {
            return brandedColor;
        }

        return new ServerColors(context, this).getStatusBarTintColor();
    }

    @Override
    public int getBarButtonColor(Context context) {
        return getBrandingConfiguration().getBrandedColor(context, IPETheme.BrandedColor.BAR_BUTTON_COLOR);
    }

    @Override
    public boolean shouldSuppressHomepageOnboarding(Context context) {
        if (MyChartManager.isSelfSubmittedApp()) {
            // Only self-submitted apps read the suppression flag from resources; every other app
            // returns false.
            return context.getResources().getBoolean(R.bool.Branding_Suppress_Homepage_Onboarding);
        }
        return false;
    }

    @Override
    public boolean shouldTurnOffToDoTheme(Context context) {
        if (!MyChartManager.isBrandedApp()) {
            return false;
        }
        // Looks the bool up by name, so a build without this resource gets id 0 and returns false
        // instead of throwing Resources.NotFoundException.
        int resId = context.getResources().getIdentifier("Branding_Turn_Off_Todo_Theme", "bool", context.getPackageName());
        if (resId == 0) { // Resource cannot be found
            return false;
        }
        return context.getResources().getBoolean(resId); // Resource at the identifier
    }

    @Override
    public void getBrandLogo(Context context, IImageLoaderListener listener, boolean isLogoDark) {
        // With a blank logo URL, the local bitmap is wrapped and handed to the listener at once,
        // on the calling thread, with null as the second argument. Otherwise the image loads
        // through ImageLoader.
        if (StringUtils.isNullOrWhiteSpace(getBrandLogoUrl())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getBrandLogoBitmap(context, isLogoDark)), null);
        } else {
            // getBrandLogoUrl can return a different value on each call, so it is read once into a
            // local for the loader's supplier.
            String logoUrl = getBrandLogoUrl();
            ImageLoader.loadImage(context, () -> logoUrl, listener);
        }
    }

    @Override
    public void getBrandHeader(Context context, IImageLoaderListener listener) {
        // Same split as getBrandLogo: a blank background URL delivers the bundled header bitmap
        // right away, and any other value loads from the network URL.
        if (StringUtils.isNullOrWhiteSpace(getBackgroundImageUrlRaw())) {
            listener.onImageLoaded(new BitmapDrawable(context.getResources(), getHeaderBackground(context)), null);
        } else {
            String backgroundUrl = getBackgroundImageUrlRaw();
            ImageLoader.loadImage(context,
                    () -> backgroundUrl,
                    listener);
        }
    }

    @Override
    public int getBarTextColor(Context context) {
        return getBrandingConfiguration().getBrandedColor(context, IPETheme.BrandedColor.BAR_TEXT_COLOR);
    }

    @Override
    public int getBarTintColor(Context context) {
        // Same precedence as getStatusBarTintColor: branding configuration first, then a color
        // derived by ServerColors.
        Integer brandedColor = getBrandingConfiguration().findBrandedColor(context, IPETheme.BrandedColor.BAR_TINT_COLOR);
        if (brandedColor != null) {
            return brandedColor;
        }

        return new ServerColors(context, this).getBarTintColor();
    }

    @Override
    public int getBrandedColor(Context context, IPETheme.BrandedColor brandedColor) {
        return getBrandingConfiguration().getBrandedColor(context, brandedColor);
    }

    @Override
    public boolean getHasAcordexLicense() {
        // A null configuration reports false rather than throwing.
        if (getBrandingConfiguration() == null) {
            return false;
        }
        return getBrandingConfiguration().hasAcordexLicense();
    }

    @Override
    public IPETheme getTheme() {
        // This object carries its own theme colors, so it returns itself.
        return this;
    }

    @Override
    public int getTextColor(Context context) {
        // A new ServerColors is built on each call; nothing is cached.
        return (new ServerColors(context, this)).getTextColor();
    }

    @Override
    public String getWebsiteBrandingUrl() {
        return websiteBrandingUrl;
    }

    @Override
    public boolean isSaveUsernameEnabled() {
        // Per-org flag stored under "Preference_SaveUsername" plus the org id; off by default.
        return PreferenceUtil.getBoolean(getSaveUsernamePreferenceKey(), false);
    }
    @Override
    public void setSaveUsernameEnabled(boolean enabled) {
        PreferenceUtil.putBoolean(getSaveUsernamePreferenceKey(), enabled);
    }
    @Override
    public void setSavedUsername(String username) {
        // Writes only while saving is enabled. When saving is disabled, the call neither stores
        // nor removes an earlier saved name.
        if (isSaveUsernameEnabled()) {
            PreferenceUtil.putString(getUsernamePreferenceKey(), username);
        }
    }
    @Override
    public void removeSavedUsername() {
        // Removes the stored name but leaves the save-username flag as it is.
        PreferenceUtil.remove(getUsernamePreferenceKey());
    }

    public void setDxoId(String dxoId) {
        this.dxoId = dxoId;
    }

    @Override
    public int getNeutralButtonTextColor(Context context) {
        return DefaultTheme.getInstance().getBrandedColor(context, IPETheme.BrandedColor.NEUTRAL_BUTTON_TEXT_COLOR);
    }

    private String getSaveUsernamePreferenceKey() {
        // Built from the org id on each call, so changing orgId later points at a different key.
        return "Preference_SaveUsername" + getOrgId();
    }

    /** The organization asks every user of the app to set a passcode (option PASSCODEREQUIRED). */
    public boolean isPasscodeRequired() {
        // Checked through isOptionOn, so only "1" or "true" in any case count.
        return isOptionOn("PASSCODEREQUIRED");
    }

    /** The same, only in a branded app the organization submits itself (option PASSCODEREQUIREDSELFSUBMITTED). */
    public boolean isPasscodeRequiredForSelfSubmittedApp() {
        return isOptionOn("PASSCODEREQUIREDSELFSUBMITTED");
    }

    /**
     * Only "1", or "true" in any case, counts as on; a missing key or any other text is off.
     */
    private boolean isOptionOn(String option) {
        String value = (String) getOptions().get(option);
        return value != null && (value.equals("1") || value.equalsIgnoreCase("true"));
    }

    /** Forgets how the user signs in here: the saved user name and the device sign-ins. */
    public void clearServerSession() {
        // clearSaveUsername removes only the save-username flag, not the name stored under the
        // username key. Both secondary logins are then cleared using the static application
        // context, which must already be set.
        clearSaveUsername();
        clearSecondaryLogins(MyChartManager.applicationContext);
    }

    /** Forgets the images and locales loaded for the organization, so they load again. */
    public void clearCache() {
        // getBrandLogoBitmap and getHeaderBackground reload their bitmaps on their next call. The
        // login banner stays null until setLoginBanner, and localeSettings stays null until set
        // again, so getCurrentLocale falls back to the default.
        loginBanner = null;
        actionBarBanner = null;
        actionBarLogo = null;
        headerBackground = null;
        localeSettings = null;
    }

    public void clearSaveUsername() {
        // Removes only the flag key; the saved name itself stays under its own key.
        PreferenceUtil.remove(getSaveUsernamePreferenceKey());
    }

    public LocaleSettings getLocaleSettings() {
        return localeSettings;
    }

    public PELocale getCurrentLocale() {
        // Without locale settings, for example before setUnauthenticatedLocales or after
        // clearCache, the default locale is returned.
        if (localeSettings == null) {
            return PELocale.getDefault();
        }
        return localeSettings.getCurrentLocale();
    }

    public List getAvailableLocales(Context context) {
        // Returns a fresh empty list when no locale settings exist.
        return localeSettings == null ? new ArrayList() : localeSettings.getAvailableLocales(context);
    }

    public boolean isSelfSubmittedHomepage() {
        // All three must hold: a self-submitted app, HOME_PAGE available (which also reads
        // useNewHomepage) and useNewHomepage set, so the last check repeats part of the second.
        return MyChartManager.isSelfSubmittedApp()
                && isFeatureAvailable(SupportedFeature.HOME_PAGE)
                && isUseNewHomepage();
    }

    @Override
    public boolean isFeatureAvailable(SupportedFeature feature) {
        // Each feature maps to one server-reported availability flag checked through SessionUtil.
        // Features without a case fall to default and report false.
        switch (feature) {
            case SHARE_EVERYWHERE:
                return SessionUtil.is2017FeatureAvailable(AuthenticateResponse.Available2017Features.SHARE_EVERYWHERE);
            case MYC3_NOTIFICATION_SETTINGS:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.MYC3_NOTIFICATION_SETTINGS);
            case PATIENT_FRIENDLY_NAME:
                return SessionUtil.is2016FeatureAvailable(AuthenticateResponse.Available2016Features.PATIENT_FRIENDLY_NAME);
            case PATIENT_ENTERED_FLOWSHEETS:
                return SessionUtil.is2014FeatureAvailable(AuthenticateResponse.Available2014Features.PatientEnteredFlowsheets);
            case TO_DO:
                return SessionUtil.is2017FeatureAvailable(AuthenticateResponse.Available2017Features.TODO);
            case MYC3_PERSONALIZATION:
                return SessionUtil.is2017FeatureAvailable(AuthenticateResponse.Available2017Features.MYC3_PERSONALIZATION);
            case MARK_HMTOPIC_COMPLETE:
                return SessionUtil.is2017FeatureAvailable(AuthenticateResponse.Available2017Features.MARK_HMTOPIC_COMPLETE);
            case MOBILE_OPTIMIZED_WEB:
                return SessionUtil.is2015FeatureAvailable(AuthenticateResponse.Available2015Features.MobileOptimizedWeb);
            case MYC3_TIMEZONE_CUSTOMIZATION:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.MYCVC_TIMEZONE_CUSTOMIZATION);
            case HOME_PAGE:
                {
                    // HOME_PAGE needs the server's HomePage flag plus either its UseHomePage flag
                    // or this server's own useNewHomepage setting. The local variable shadows the
                    // field of the same name.
                    boolean homePage = SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.HomePage);
                    boolean useHomePage = SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.UseHomePage);
                    boolean useNewHomepage = isUseNewHomepage();
                    return homePage && (useHomePage || useNewHomepage);
                }
            case PROBLEM_LIST:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.ENCOUNTER_PROBLEM_LIST);
            case ENCOUNTERSPECIFIC_MEDICATIONS:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.ENCOUNTERSPECIFIC_MEDICATIONS);
            case EDUCATION:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.EDUCATION);
            case PROVIDER_PHOTOS:
                return SessionUtil.is2016FeatureAvailable(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
            case HAPPY_TOGETHER:
                return SessionUtil.is2017FeatureAvailable(AuthenticateResponse.Available2017Features.H2G_ENABLED);
            case HAPPENING_SOON:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.HAPPENING_SOON);
            case TEST_RESULTS:
                return SessionUtil.is2016FeatureAvailable(AuthenticateResponse.Available2016Features.TEST_RESULTS_LIST);
            case CLINICAL_INFO:
                return SessionUtil.is2016FeatureAvailable(AuthenticateResponse.Available2016Features.CLINICAL_INFO);
            case TREATMENT_TEAM:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.TREATMENT_TEAM);
            case CARETEAM_SCHEDULING:
                return SessionUtil.is2017FeatureAvailable(AuthenticateResponse.Available2017Features.CARETEAM_SCHEDULING);
            case MO_DIRECT_URL:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.MO_DIRECT_URL);
            case NPP_MOBILE_OPTIMIZED_WEB:
                return SessionUtil.is2018FeatureAvailable(AuthenticateResponse.Available2018Features.NPP_MOBILE_OPTIMIZED_JUMP);
            case TWO_FACTOR_OPT_IN:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.TwoFactorOptIn);
            case HM_SCHEDULING:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.HMScheduling);
            case PATIENT_CREATED_TASK:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.Patient_Created_Task);
            case TO_DO_PROGRESS:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.TODO_PROGRESS);
            case H2G_ACTIONS:
                // The one case not tied to a single release flag; SessionUtil decides it.
                return SessionUtil.isH2GActionsAvailable();
            case MYC3_TASK_TYPE_NOTIFICATIONS:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.MYC3_TASK_TYPE_NOTIFICATIONS);
            case TREATMENT_TEAM_2019:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.TREATMENT_TEAM);
            case PANEL_APPOINTMENTS:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS);
            case MO_MESSAGES:
                return SessionUtil.is2020FeatureAvailable(AuthenticateResponse.Available2020Features.MO_MESSAGES);
            case MO_SHORTCUT_PERSONALIZATION:
                return SessionUtil.is2020FeatureAvailable(AuthenticateResponse.Available2020Features.MO_SHORTCUT_PERSONALIZATION);
            case EXPLORE_MORE_AUDITING:
                return SessionUtil.is2020FeatureAvailable(AuthenticateResponse.Available2020Features.EXPLORE_MORE_AUDITING);
            case COVID_STATUS:
                return SessionUtil.is2020FeatureAvailable(AuthenticateResponse.Available2020Features.COVID_STATUS);
            case MO_TO_DO_CHANGE_DETAILS:
                return SessionUtil.is2020FeatureAvailable(AuthenticateResponse.Available2020Features.MO_TO_DO_CHANGE_DETAILS);
            case BRANDING_PATHS_LOOKUP:
                return SessionUtil.is2020FeatureAvailable(AuthenticateResponse.Available2020Features.BRANDING_PATHS_LOOKUP);
            case TO_DO_PERSISTENT_QUESTIONNAIRES:
                return SessionUtil.is2020FeatureAvailable(AuthenticateResponse.Available2020Features.TO_DO_PERSISTENT_QUESTIONNAIRES);
            case TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS);
            case UPCOMING_ORDERS:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.UPCOMING_ORDERS);
            case HP_REMOVE_FUN_ICONS:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.HP_REMOVE_FUN_ICONS);
            case HOW_TO_VIDEOS:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.HOW_TO_VIDEOS);
            case MO_PERSONAL_INFORMATION:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.MO_PERSONAL_INFORMATION);
            case LAUNCH_PREVENTIVE_CARE_FOR_HEALTH_MAINT:
                // Keyed to the same HomePage flag as HOME_PAGE, but without the UseHomePage or
                // new-homepage condition.
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.HomePage);
            case MO_TO_DO:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.MO_TO_DO);
            case MO_EDUCATION:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.MO_EDUCATION);
            case MO_EDUCATION_IP:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.MO_EDUCATION_IP);
            case COVID_PDF:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.COVID_PDF);
            case MO_IMMUNIZATIONS:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.MO_IMMUNIZATIONS);
            case PRELOGIN_COVID_STATUS:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.PRELOGIN_COVID);
            case EMMI_EDUCATION:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.EMMI_EDUCATION);
            case HOME_PAGE_MENU_AUDIT:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.HOME_PAGE_MENU_AUDIT);
            case COVID_REGISTRY_QUERY:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.COVID_REGISTRY_QUERY);
            case COVID_VACCINE_RECONCILIATION:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.COVID_VACCINE_RECONCILIATION);
            case COVID_STATUS_ALWAYS_ON:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.COVID_STATUS_ALWAYS_ON);
            case COVID_TEST_RESULTS:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.COVID_TEST_RESULTS);
            case COVID_CREDENTIALS_HOW_TO_VIDEO:
                return SessionUtil.is2021FeatureAvailable(AuthenticateResponse.Available2021Features.COVID_CREDENTIALS_HOW_TO_VIDEO);
            case ENCOUNTER_SUMMARY_PDF_DOWNLOAD:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.ENCOUNTER_SUMMARY_PDF_DOWNLOAD);
            case H2G_COVID_VACCINE_SYNC:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.H2G_COVID_VACCINE_SYNC);
            case MO_COMMUNICATION_PREFERENCES:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.MO_COMMUNICATION_PREFERENCES);
            case NEW_BDSD_QNR_SECURITY:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.NEW_BDSD_QNR_SECURITY);
            case ACCOUNT_DEACTIVATION:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.ACCOUNT_DEACTIVATION);
            case FEATURE_LIBRARY:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.FEATURE_LIBRARY);
            case ARRIVAL_EVENT_AUDIT:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.ARRIVAL_EVENT_AUDIT);
            case MO_APPOINTMENT_ARRIVAL:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.MO_APPOINTMENT_ARRIVAL);
            case FEATURE_USAGE_LOGGING:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.FEATURE_USAGE_LOGGING);
            case PATIENT_ESTIMATES:
                return SessionUtil.is2017FeatureAvailable(AuthenticateResponse.Available2017Features.PATIENT_ESTIMATES);
            case MO_TEST_RESULTS:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.MO_TEST_RESULTS);
            case BDSD_MO_TEST_RESULTS:
                return SessionUtil.is2023FeatureAvailable(AuthenticateResponse.Available2023Features.BDSD_MO_TEST_RESULTS);
            case MO_PROVIDER_DETAILS:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.MO_PROVIDER_DETAILS);
            case TWO_FACTOR_INFO_FOR_LOGIN:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.TWO_FACTOR_INFO_FOR_LOGIN);
            case MO_MY_DOCUMENTS:
                return SessionUtil.is2019FeatureAvailable(AuthenticateResponse.Available2019Features.MO_MY_DOCUMENTS);
            case SELF_REPORTED_CLINICAL_UPDATES:
                return SessionUtil.is2022FeatureAvailable(AuthenticateResponse.Available2022Features.SELF_REPORTED_CLINICAL_UPDATES);
            case MO_APPOINTMENT_TICKET_DECLINE:
                return SessionUtil.is2023FeatureAvailable(AuthenticateResponse.Available2023Features.MO_APPOINTMENT_TICKET_DECLINE);
            case MO_PROVIDER_FINDER:
                return SessionUtil.is2023FeatureAvailable(AuthenticateResponse.Available2023Features.MO_PROVIDER_FINDER);
            case PERSONAL_NOTES:
                return SessionUtil.is2023FeatureAvailable(AuthenticateResponse.Available2023Features.PERSONAL_NOTES);
            case NPP_FDI_LINK:
                return SessionUtil.is2023FeatureAvailable(AuthenticateResponse.Available2023Features.NPP_FDI_LINK);
            case MO_PAPERLESS_SETTINGS:
                return SessionUtil.is2024FeatureAvailable(AuthenticateResponse.Available2024Features.MO_PAPERLESS_SETTINGS);
            case MO_PAST_VISIT_DETAILS:
                return SessionUtil.is2024FeatureAvailable(AuthenticateResponse.Available2024Features.PAST_VISIT_DETAILS);
            case EXPANDED_HOMEPAGE_SHORTCUTS:
                return SessionUtil.is2024FeatureAvailable(AuthenticateResponse.Available2024Features.EXPANDED_HOMEPAGE_SHORTCUTS);
            default:
                return false;
        }
    }

    @Override
    public ArrayList getSearchableStrings() {
        // Order: org name, brand name, mnemonics, then FKAMNEMONICS. Absent mnemonic options each
        // add a "" entry.
        ArrayList<String> searchableStrings = new ArrayList<>();
        searchableStrings.add(getOrganizationName());
        // The brand name is skipped when it equals the standard app-name resource, ignoring case.
        // The static application context must already be set.
        if (!MyChartManager.applicationContext.getString(R.string.wp_standard_app_name_name)
                .equalsIgnoreCase(getMyChartBrandName())) {
            searchableStrings.add(getMyChartBrandName());
        }
        searchableStrings.addAll(Arrays.asList(getMnemonics()));
        searchableStrings.addAll(Arrays.asList(getFkMnemonics()));
        return searchableStrings;
    }

    public Bitmap getBrandLogoBitmap(Context ctx, boolean isLogoDark) {
        if (actionBarLogo == null) {
            // The first call's isLogoDark picks the cached bitmap, and later calls with the other
            // value get the same one until clearCache. Each drawable must be a BitmapDrawable, or
            // the cast throws.
            if (MyChartManager.isBrandedApp()) {
                //noinspection ConstantConditions
                actionBarLogo = ((BitmapDrawable)ctx.getDrawable(R.drawable.branding_actionbar_logo)).getBitmap();
            } else {
                //noinspection ConstantConditions
                actionBarLogo = ((BitmapDrawable)ctx.getDrawable(isLogoDark ? R.drawable.wp_actionbar_logo_dark : R.drawable.wp_actionbar_logo_light)).getBitmap();
            }
        }
       return actionBarLogo;
    }
    public String getBrandLogoUrl() {
        if (brandLogoUrl == null) {
            // BRANDLOGOURL is read once and cached, with "" as the default.
            brandLogoUrl = (String) getOptions().getOrDefault("BRANDLOGOURL", "");
        }
        // Whenever both branding paths are non-blank, the cache is replaced on this call by plain
        // concatenation: base "X/" and logo "y.png" give "X/y.png", with no separator added.
        if (!StringUtils.isNullOrWhiteSpace(getBrandingConfiguration().getBaseImageUrlPath()) && !StringUtils.isNullOrWhiteSpace(SessionUtil.getBrandingInfo().getLogoPath())) {
            brandLogoUrl = getBrandingConfiguration().getBaseImageUrlPath() + SessionUtil.getBrandingInfo().getLogoPath();
        }
        return brandLogoUrl;
    }

    public String getBackgroundImageUrlRaw() {
        // Read from the branding configuration on each call; a blank value makes getBrandHeader
        // use the bundled bitmap.
        return getBrandingConfiguration().getBackgroundImageUrl();
    }
    @Override
    public String getBaseImageUrlPath() {
        return getBrandingConfiguration().getBaseImageUrlPath();
    }

    public Bitmap getHeaderBackground(Context ctx) {
        // Loaded once from resources and cached until clearCache; the drawable must be a
        // BitmapDrawable.
        if (headerBackground == null) {
            //noinspection ConstantConditions
            headerBackground = ((BitmapDrawable)ResourceUtil.getDrawable(ctx, R.drawable.branding_header_background)).getBitmap();
        }
        return headerBackground;
    }

    public void setPrimaryLocale(PELocale primaryLocale) {
        this.primaryLocale = primaryLocale;
    }

    public void setUnauthenticatedLocales(Context context, PELocale primaryLocale, List allowedLocales) {
        try {
            // With the allow-all-locales preference on, the passed list is replaced by every
            // locale plus the test locale. Any exception in this block keeps the list that was
            // passed in.
            if (PreferenceUtil.isEnabled(MyChartManager.sPrefKeyAllowAllLocales)) {
                List locales = PELocale.getAllLocales();
                //noinspection unchecked
                locales.add(PELocale.getTestLocale());
                allowedLocales = locales;
            }
        } catch (Exception e) {
            // Keep the given allowed locales
        }
        BrandedLocaleSourceReader brandedLocaleSourceReader = new BrandedLocaleSourceReader(
                primaryLocale,
                allowedLocales
        );

        // The branded reader is used when it reports itself available for this context. Otherwise
        // locales come from this server through ServerLocaleReader, which is not given
        // primaryLocale or allowedLocales.
        ServerLocaleSourceReader localeSourceReader = brandedLocaleSourceReader;
        if (!brandedLocaleSourceReader.isAvailable(context)) {
            localeSourceReader = new ServerLocaleReader(this);
        }

        // Replaces any earlier settings; refreshLocaleSettings and findLocale work against this
        // object.
        setLocaleSettings(new LocaleSettings(context, localeSourceReader, new AndroidDeviceLocaleSettings()));
    }

    @Override
    public String getFaqUrl() {
        return faqUrl;
    }

    public void refreshLocaleSettings(Context context) {
        if(localeSettings != null) {
            // Does nothing when no settings exist.
            localeSettings.refresh(context);
        }
    }

    public PELocale findLocale(Context context, List tags) {
        // Returns null when no settings exist, so callers must handle null.
        return localeSettings == null ? null : localeSettings.findLocale(context, tags);
    }

    @Override
    public String getBackgroundImageUrl() {
        return getBackgroundImageUrlRaw();
    }

    @Override
    public void clearBiometricLogin(Context context) {
        SecondaryLoginUtil.clearBiometricLogin(context, getOrgId());
    }

    public List getAllowedLocales(Context context) {
        // Splits the trimmed comma list without trimming each item, so "en, es" keeps " es". An
        // empty resource splits to [""], which is replaced by a one-item list holding the default
        // locale's identifier. Both results are immutable.
        List allowedLocales = List.of(context.getString(R.string.Branding_AllowedLocales).trim().split(","));
        return allowedLocales.size() == 1 && ((String) allowedLocales.get(0)).isEmpty() ?
                List.of(PELocale.getDefault().getIdentifier()) :
                allowedLocales;
    }

    public String getDefaultLocale(Context context) {
        String defaultLocale =  context.getString(R.string.Branding_DefaultLocale).trim();

        // A blank branding default locale falls back to the default identifier.
        return TextUtil.isNullOrEmpty(defaultLocale) ?
                PELocale.getDefault().getIdentifier() :
                defaultLocale;
    }

    public String getServerPrimaryLocale(Context ctx) {
        String primaryLocale = ctx.getString(R.string.Branding_ServerPrimaryLocale).trim();
        // A blank resource falls back to the default identifier; getBrandedServer turns the result
        // into the primary locale.
        return TextUtil.isNullOrEmpty(primaryLocale) ?
                PELocale.getDefault().getIdentifier() : primaryLocale;
    }

    public String getFormatterLocaleOverride(Context ctx) {
        String formatterLocaleOverride = null;
        // Only branded apps read the resource, and blank text becomes null, so callers need to
        // test only for null.
        if(MyChartManager.isBrandedApp()) {
            formatterLocaleOverride = ctx.getString(R.string.Branding_FormatterLocaleOverride).trim();
            if(TextUtil.isNullOrEmpty(formatterLocaleOverride)) {
                formatterLocaleOverride = null;
            }
        }

        return formatterLocaleOverride;
    }

    @Override
    public Collection getAllowedHosts() {
        // Built once from PRELOGINALLOWEDHOSTS: the value is split on commas, each piece is
        // trimmed, and blank pieces are skipped. Example: "a.org, ., " gives ["a.org", phonebook
        // host] on a phonebook custom server. On any other server the "." stays as a literal host.
        // The list is cached after the first call.
        if (allowedHosts == null) {
            allowedHosts = new ArrayList(0);
            String hosts = (String) getOptions().getOrDefault("PRELOGINALLOWEDHOSTS", "");
            if (!StringUtils.isNullOrWhiteSpace(hosts)) {
                String[] hostList = hosts.split(",");
                allowedHosts.ensureCapacity(hostList.length);
                for (String s : hostList) {
                    if (!StringUtils.isNullOrWhiteSpace(s)) {
                        String host = s.trim();
                        //Phonebooks support wildcard that refers to the host url
                        if (host.equals(".") && getCustomServerType() == CustomServerType.CUSTOM_SERVER_PHONEBOOK) {
                            // The "." entry is replaced with the host part of the stored custom
                            // server URL.
                            Uri customUri = Uri.parse(PreferenceUtil.getString(MyChartManager.sPrefKeyCustomServerUrl));
                            host = customUri.getHost().trim();
                        }
                        allowedHosts.add(host);
                    }
                }
            }
        }
        return allowedHosts;
    }

    @Override
    public void parseXml(XmlPullParser xpp, String endTag) throws IOException, XmlPullParserException
    {
        // Starts at the event after the current one and walks every event until XmlUtil reports
        // endTag closing. Every start tag inside, even within unrecognised elements, is checked
        // case-insensitively against the names below.
        int eventType = xpp.next();
        while(XmlUtil.isBeforeEndTag(xpp, eventType, endTag))
        {
            if (eventType == XmlPullParser.START_TAG)
            {
                String tagName = XmlUtil.getTagName(xpp);
                // OrgID and DxoID use separate if statements, and the else-if chain starts at
                // country. Since a tag name matches at most one of these, each tag still triggers
                // at most one setter.
                if(tagName.equalsIgnoreCase("OrgID")) {
                    // nextText consumes the element's text and leaves the parser on its end tag,
                    // so the xpp.next at the bottom moves past it.
                    setOrgId(xpp.nextText());
                }
                if(tagName.equalsIgnoreCase("DxoID")) {
                    setDxoId(xpp.nextText());
                }
                if(tagName.equalsIgnoreCase("country")) {
                    setCountry(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("name"))
                {
                    setOrganizationName(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("MyChartBrandName"))
                {
                    setMyChartBrandName(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("locations"))
                {
                    setLocations(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("url"))
                {
                    setUrl(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("imageHandle"))
                {
                    setImageHandle(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("loginIDlabel"))
                {
                    setLoginIdLabel(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("loginPWlabel"))
                {
                    setLoginPwLabel(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("ArrayOfOptions"))
                {
                    // Option pairs are merged into the existing options map, so earlier keys
                    // survive unless overwritten. Values already cached by the lazy getters are
                    // not refreshed by new options.
                    XmlUtil.readKeyValuePairs("ArrayOfOptions", "key", "value",xpp,options);
                    if(options.containsKey("USENEWHOMEPAGE")) {
                        // The flags below are copied out right away, unlike the lazily cached
                        // options.
                        setUseNewHomepageFromString(options.get("USENEWHOMEPAGE"));
                    }
                    if (options.containsKey("TURNOFFARCARD")) {
                        setTurnOffMobileAppReviewCardFromString(options.get("TURNOFFARCARD"));
                    }
                    if (options.containsKey("TURNOFFONBOARDINGSECONDARYLOGIN")) {
                        String turnOffOnboarding = options.get("TURNOFFONBOARDINGSECONDARYLOGIN");
                        if (!StringUtils.isNullOrWhiteSpace(turnOffOnboarding)) {
                            // Blank text keeps the current flag; otherwise only "true" in any case
                            // turns it on.
                            setTurnOffOnboardingSecondaryLogin(Boolean.parseBoolean(turnOffOnboarding));
                        }
                    }
                    if (options.containsKey("SUPPORTPHONENUMBER")) {
                        setSupportPhoneNumber(options.get("SUPPORTPHONENUMBER"));
                    }
                    if (options.containsKey("SUPPORTEMAILADDRESS")) {
                        setSupportEmailAddress(options.get("SUPPORTEMAILADDRESS"));
                    }
                    if (options.containsKey("FAQURL")) {
                        setFaqUrl(options.get("FAQURL"));
                    }
                    // An empty override is ignored, so formatterLocale keeps its earlier value.
                    if (options.containsKey("FORMATTERLOCALEOVERRIDE") && !TextUtil.isNullOrEmpty(options.get("FORMATTERLOCALEOVERRIDE"))) {
                        setFormatterLocale(PELocale.fromString(options.get("FORMATTERLOCALEOVERRIDE")));
                    }
                }
                else if(tagName.equalsIgnoreCase("WebsiteName"))
                {
                    setWebsiteName(xpp.nextText());
                }
                else if(tagName.equalsIgnoreCase("loginConfigUrl"))
                {
                    setLoginConfigUrl(xpp.nextText());
                }
                else if (tagName.equalsIgnoreCase("hasPreloginBuild")) {
                    // Boolean.parseBoolean, so only "true" in any case counts as true.
                    setHasPreloginBuild(Boolean.parseBoolean(xpp.nextText()));
                }
                else if (tagName.equalsIgnoreCase("websiteBrandingUrl")) {
                    setWebsiteBrandingUrl(xpp.nextText());
                }
            }
            eventType = xpp.next();
        }
    }

    public void setFormatterLocale(PELocale formatterLocale) {
        this.formatterLocale = formatterLocale;
    }

    private void setLoginConfigUrl(String loginConfigUrl) {
        this.loginConfigUrl = loginConfigUrl;
    }

    private void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    private void setSupportPhoneNumber(String supportPhoneNumber) {
        this.supportPhoneNumber = supportPhoneNumber;
    }

    private void setSupportEmailAddress(String supportEmailAddress) {
        this.supportEmailAddress = supportEmailAddress;
    }

    private void setWebsiteBrandingUrl(String websiteBrandingUrl) {
        this.websiteBrandingUrl = websiteBrandingUrl;
    }

    /**
     * Creates a pre-determined custom server
     * @return A WebServer object with customer data & the orgId CUSTOMSERVERORGID
     */
    public static WebServer createCustomServer(Context ctx, String orgName, String loginName, String passwordName)  {
        // Custom endpoints are not supported for branded apps.
        if (MyChartManager.isBrandedApp()) return null;
        // Builds a fresh server for a non-branded app from the custom server preference. It is not
        // cached, so each call makes a new instance.
        WebServer ws = new WebServer();

        // Every custom server shares this fixed org id, so equals treats any two of them as the
        // same, and their saved-username keys coincide.
        ws.setOrgId("CUSTOMSERVERORGID");

        //Set up branding.

        Bitmap loginBanner = ((BitmapDrawable) ResourceUtil.getDrawable(ctx, R.drawable.branding_login_banner)).getBitmap();
        // One banner bitmap serves both the login and action bar banners.
        ws.setLoginBanner(loginBanner);
        ws.setActionBarBanner(loginBanner);
        // An empty handle does not start with "./", so it is stored as "" and getLoginImageUrl
        // falls back to it.
        ws.setImageHandle("");
        ws.setOrganizationName(orgName);
        ws.setMyChartBrandName(orgName);

        ws.setLoginIdLabel(loginName);
        ws.setLoginPwLabel(passwordName);
        // setUrl resolves "./" paths; a stored custom URL is normally absolute and passes through
        // unchanged.
        ws.setUrl(PreferenceUtil.getString(MyChartManager.sPrefKeyCustomServerUrl));
        ws.setCountry("US");
        // Locations are set to the formatted URL, so searchRank can match the custom server by its
        // address, and getLocationList splits that URL on commas.
        ws.setLocations(ws.getUrl());

        HashMap<String, String> options = new HashMap<>();
        // Assigned directly, so getLoginBackgroundColor returns it without parsing. parseColor
        // gives full alpha, so the hex text stored under LOGINBGCOLOR has eight digits.
        ws.loginBackgroundColor = Color.parseColor("#F5EDEF");
        options.put("LOGINBGCOLOR", Integer.toHexString(ws.loginBackgroundColor));
        // These options replace the empty default map. They hold only LOGINBGCOLOR, so every other
        // option getter returns its default.
        ws.setOptions(options);

        return ws;
    }

    public static WebServer getBrandedServer(Context ctx) {
        // A cached server is returned before the branded check, and it is the same object each
        // time, so changes made to it persist for later callers.
        if (cachedInstance != null) return cachedInstance;

        WebServer ws;
        Resources res = ctx.getResources();

        // Non-branded apps get null and cache nothing.
        if(!MyChartManager.isBrandedApp() )
        {
            return null;
        }

        ws = new WebServer();
        // Trimmed, so a whitespace-only resource counts as empty and takes the self-submitted id
        // below.
        String localOrgID = ctx.getString(R.string.Branding_OrganizationID).trim();
        if(!StringUtils.isNullOrWhiteSpace(orgIdOverride)) {
            ws.setOrgId(orgIdOverride);
        } else {
            //Self-submitted builds have a blank orgId, so this returns self-submitted
            ws.setOrgId(localOrgID.isEmpty() ? "self-submitted" : localOrgID);
        }

        ws.setOrganizationName(ctx.getString(R.string.Branding_OrganizationName).trim());
        ws.setMyChartBrandName(ctx.getString(R.string.Branding_MyChartBrandName).trim());


        Bitmap loginBanner = ((BitmapDrawable) ResourceUtil.getDrawable(ctx, R.drawable.branding_login_banner)).getBitmap();
        ws.setLoginBanner(loginBanner);
        ws.setActionBarBanner(loginBanner);
        ws.setImageHandle("");

        ws.setLoginIdLabel(ctx.getString(R.string.Branding_Login_UsernameHint).trim());
        ws.setLoginPwLabel(ctx.getString(R.string.Branding_Login_PasswordHint).trim());
        // Goes through resolveServerUrl, so a custom server URL override beats the branding URL;
        // setUrl then resolves any "./" path.
        ws.setUrl(resolveServerUrl(ctx));

        String websiteName = ctx.getString(R.string.Branding_WebsiteName).trim();
        // A non-blank override wins. When both the override and the resource are blank,
        // websiteName stays null.
        if(!StringUtils.isNullOrWhiteSpace(websiteNameOverride)) {
            ws.setWebsiteName(websiteNameOverride);
        } else if(!TextUtil.isNullOrEmpty(websiteName)) {
            ws.setWebsiteName(websiteName);
        }

        HashMap<String, String> options = new HashMap<>();
        // The login URL is kept both in the field and as the ANDROIDCUSTOMLOGIN option.
        ws.loginUrl = ctx.getString(R.string.Branding_Login_URL).trim();
        options.put("ANDROIDCUSTOMLOGIN", ws.loginUrl);
        String[] allowedHostArr = res.getStringArray(R.array.Branding_Login_AllowedHosts);
        ArrayList<String> allowedHostsList = new ArrayList<>(allowedHostArr.length);
        Collections.addAll(allowedHostsList, allowedHostArr);
        // The allowed hosts list is set directly, so getAllowedHosts returns it as-is. The
        // PRELOGINALLOWEDHOSTS text built below is not re-parsed, and the "." wildcard is not
        // expanded for branded servers.
        ws.allowedHosts = allowedHostsList;
        if (allowedHostsList.size() > 0) {
            // Rejoins the hosts with commas so PRELOGINALLOWEDHOSTS mirrors the list: ["a.org",
            // "b.org"] becomes "a.org,b.org". An empty resource array adds no key.
            StringBuilder builder = new StringBuilder(allowedHostsList.get(0));
            for (int i = 1; i < allowedHostsList.size(); ++i) {
                builder.append(",");
                builder.append(allowedHostsList.get(i));
            }
            options.put("PRELOGINALLOWEDHOSTS", builder.toString());
        }
        // Resource flags become "true" options, so the option-reading login getters behave the
        // same for branded servers and server-supplied entries.
        if (ctx.getResources().getBoolean(R.bool.Branding_Disable_Secondary_Login)) {
            options.put("DISABLESECONDARYLOGIN", "true");
        }
        if (ctx.getResources().getBoolean(R.bool.Branding_Disable_Username_Password_Login)) {
            options.put("DISABLEUSERNAMEPASSWORDLOGIN", "true");
        }
        if (ctx.getResources().getBoolean(R.bool.Branding_SAML_Login_Is_Secondary_Method)) {
            options.put("SAMLLOGINISSECONDARYMETHOD", "true");
        }
        String signupUrl = ctx.getString(R.string.Branding_Signup_URL).trim();
        // Empty recovery and signup URLs add no key, so their getters fall back to "".
        if (signupUrl.length() > 0) {
            options.put("SIGNUPURL", signupUrl);
        }
        String passwordRecoveryUrl = ctx.getString(R.string.Branding_Recover_Password_URL).trim();
        if (passwordRecoveryUrl.length() > 0) {
            options.put("PASSWORDRECOVERYURL", passwordRecoveryUrl);
        }
        String usernameRecoveryUrl = ctx.getString(R.string.Branding_Recover_Username_URL).trim();
        if (usernameRecoveryUrl.length() > 0) {
            options.put("USERNAMERECOVERYURL", usernameRecoveryUrl);
        }

        try {
            ws.loginBackgroundColor = res.getColor(R.color.Branding_LoginBackground);
            // Forces full opacity: a resource color 0x00336699 becomes 0xFF336699 and is stored as
            // "ff336699". The result is never 0, so the unread marker does not apply.
            ws.loginBackgroundColor |= 0xFF000000;
        } catch (Resources.NotFoundException e) {
            // A missing color resource falls back to white, the same default the getter uses.
            ws.loginBackgroundColor = Color.WHITE;
        }
        options.put("LOGINBGCOLOR", Integer.toHexString(ws.loginBackgroundColor));

        try {
            ws.themeColor = res.getColor(R.color.Branding_ThemeColor);
            // Same full-alpha step as the login background color.
            ws.themeColor |= 0xFF000000;
        } catch (Resources.NotFoundException e) {
            ws.themeColor = Color.WHITE;
        }
        options.put("THEMECOLOR", Integer.toHexString(ws.themeColor));

        // Options are set only after the colors are assigned directly, so the color getters return
        // those fields instead of parsing the hex text.
        ws.setOptions(options);

        // A blank branding primary locale resolves to the default identifier first.
        ws.setPrimaryLocale(PELocale.fromString(ws.getServerPrimaryLocale(ctx)));

        //Update formatter locale if there's an override
        String formatterLocaleOverride = ws.getFormatterLocaleOverride(ctx);
        // Set only when the branded app supplies a non-blank override; formatterLocale stays null
        // otherwise.
        if(formatterLocaleOverride != null) {
            ws.setFormatterLocale(PELocale.fromString(formatterLocaleOverride));
        }

        PELocale defaultLocale = PELocale.fromString(ws.getDefaultLocale(ctx));
        List allowedLocales = PELocale.fromStrings(ws.getAllowedLocales(ctx));
        // Locale settings are built only when a default identifier and at least one allowed locale
        // exist. Otherwise localeSettings stays null and getCurrentLocale returns the default.
        if (!StringUtils.isNullOrWhiteSpace(defaultLocale.getIdentifier()) && !allowedLocales.isEmpty()) {
            ws.setUnauthenticatedLocales(ctx, defaultLocale, allowedLocales);
        }

        // Branding resources set these flags directly; no options are involved.
        ws.setUseNewHomepage(ctx.getResources().getBoolean(R.bool.Branding_Use_New_Homepage));
        ws.setLoadHomepageMenus(ctx.getResources().getBoolean(R.bool.Branding_Load_Homepage_Menus));

        ws.setTurnOffMobileAppReviewCard(ctx.getResources().getBoolean(R.bool.Branding_Turn_Off_Mobile_App_Review_Card));
        ws.setTurnOffOnboardingSecondaryLogin(ctx.getResources().getBoolean(R.bool.Branding_Turn_Off_Onboarding_Secondary_Login));


        String loginConfigFileUrl = ctx.getResources().getString(R.string.Branding_Login_Config_File_Url);
        // The URL is not trimmed, but a blank value leaves loginConfigUrl null.
        if (!StringUtils.isNullOrWhiteSpace(loginConfigFileUrl)) {
            ws.setLoginConfigUrl(loginConfigFileUrl);
        }
        ws.setHasPreloginBuild(ctx.getResources().getBoolean(R.bool.Branding_Has_Prelogin_Build));

        String websiteBrandingUrl = ctx.getResources().getString(R.string.Branding_Login_Website_Branding_Url);
        if (!StringUtils.isNullOrWhiteSpace(websiteBrandingUrl)) {
            ws.setWebsiteBrandingUrl(websiteBrandingUrl);
        }


        // Trimmed before the blank check, so whitespace-only text leaves the phone number null.
        String supportPhoneNumber = StringUtils.getString(ctx, R.string.Branding_Support_Phone_Number).trim();
        if (!StringUtils.isNullOrWhiteSpace(supportPhoneNumber)) {
            ws.setSupportPhoneNumber(supportPhoneNumber);
        }

        String supportEmailAddress = ctx.getResources().getString(R.string.Branding_Support_Email_Address).trim();
        if (!StringUtils.isNullOrWhiteSpace(supportEmailAddress)) {
            ws.setSupportEmailAddress(supportEmailAddress);
        }

        String faqUrl = ctx.getResources().getString(R.string.Branding_FAQ_URL);
        // Not trimmed, but a blank value leaves faqUrl null, which hasSupportContact treats as
        // absent.
        if (!StringUtils.isNullOrWhiteSpace(faqUrl)) {
            ws.setFaqUrl(faqUrl);
        }


        // Cached only after every field is set. The override setters clear it so the next call
        // rebuilds.
        WebServer.cachedInstance = ws;
        return ws;
    }
}
