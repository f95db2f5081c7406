/*
 * Holds the signed-in session in one static map and wraps it in typed getters and setters for the
 * user, the list of patients the user can act for, the selected patient index, yearly feature bit
 * sets, server settings and per-patient flowsheet caches. Every key is upper-cased with Locale.US
 * before use, and each value is wrapped in a SessionValue. storeLoginSession fills the map after a
 * login, setPatientAccessList then stores the patient list and resets the selected index, and
 * setPatientAccessIndex switches between patients. Keys starting with KEEP_ last until
 * clearSessionValues, while all other keys, such as the selected index, flowsheet caches and
 * medication list, are dropped on each patient switch. Many getters fall back to false, 0, -1, an
 * empty string or an empty list when a key is missing.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IAuthenticationComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.locales.PELocale;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.AuditUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.file.FileUtil;

import epic.mychart.android.library.R;
import epic.mychart.android.library.accountsettings.AccountSettings;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.api.interfaces.IWPPatient;
import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.AuditEntry;
import epic.mychart.android.library.general.AuditLog;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.general.ServerColors;
import epic.mychart.android.library.general.TermsConditionsEnum;
import epic.mychart.android.library.googlefit.GoogleFitHelper;
import epic.mychart.android.library.googlefit.GoogleFitInfo;
import epic.mychart.android.library.prelogin.PreloginHelper;
import epic.mychart.android.library.prelogin.WebServer;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.springboard.SpringboardHelper;
import epic.mychart.android.library.timer.ExpirationTimer;
import epic.mychart.android.library.timer.InactivityTimer;
import epic.mychart.android.library.trackmyhealth.FlowsheetRowWithReadings;
import epic.mychart.android.library.webapp.WebAppNavigator;
import epic.mychart.android.library.webapp.WebAppSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

public final class SessionState {
    /**
     * Maps each upper-cased key to its SessionValue wrapper. Because every access upper-cases the
     * key, "Keep_allowRxRefill" and "KEEP_ALLOWRXREFILL" name the same entry, and the KEEP_ prefix
     * test also matches lower-case keep_ keys.
     */
    private static final Map sessionValues = new HashMap();

    private SessionState() {}

    /**
     * Returns the live per-patient map, so callers fill it in place. The outer map and the
     * patient's entry are both created on first use. The outer key has no keep_ prefix, so a
     * patient switch or clearFlowsheetData discards it.
     */
    public static Map getFlowsheetLastReadings(String patientContextId) {
        Map idToReadings = (Map) getSessionValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS");
        if (idToReadings == null) {
            idToReadings = new HashMap();
            putSessionValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS", idToReadings);
        }
        //noinspection unchecked
        return (Map) idToReadings.computeIfAbsent(patientContextId, (Function<String, Map>) SessionState::createEmptyMap);
    }

    /**
     * Unlike the other flowsheet getters, this one creates nothing. It returns null until
     * setFlowsheetReadings has stored a list for the patient, and also null for a patient with no
     * entry.
     */
    public static List getFlowsheetReadings(String patientContextId) {
        Map idToReadings = (Map) getSessionValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        return idToReadings == null ? null : (List) idToReadings.get(patientContextId);
    }

    /**
     * Works the same way as getFlowsheetLastReadings but under its own key, so the two maps never
     * share entries.
     */
    public static Map getFlowsheetReadingsFullMap(String patientContextId) {
        Map idToReadings = (Map) getSessionValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP");
        if (idToReadings == null) {
            idToReadings = new HashMap();
            putSessionValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP", idToReadings);
        }
        //noinspection unchecked
        return (Map) idToReadings.computeIfAbsent(patientContextId, (Function<String, Map>) SessionState::createEmptyReadingsMap);
    }

    private static Object getSessionValue(String key) {
        Object value = null;
        // A missing key and a key stored with a null value both read as null, so callers cannot
        // tell the two apart.
        if (containsSessionKey(key)) {
            SessionValue sessionValue = (SessionValue) sessionValues.get(key
                    .toUpperCase(Locale.US));
            if (sessionValue != null) {
                value = sessionValue.getValue();
            }
        }
        return value;
    }

    /**
     * Always wraps the value, even null, so the key counts as present for containsSessionKey
     * afterwards. Returns true when an earlier entry under the same upper-cased key was replaced.
     */
    public static boolean putSessionValue(String key, Object value) {
        SessionValue sessionValue = new SessionValue(value);
        return sessionValues.put(key.toUpperCase(Locale.US), sessionValue) != null;
    }

    public static boolean containsSessionKey(String key) {
        return sessionValues.containsKey(key.toUpperCase(Locale.US));
    }

    /**
     * Returns true only if the key had an entry to remove.
     */
    public static boolean removeSessionValue(String key) {
        return sessionValues.remove(key.toUpperCase(Locale.US)) != null;
    }

    /**
     * Set by storeLoginSession. Null before any login and after removeUser.
     */
    public static AuthenticateResponse getAuthenticateResponse() {
        return (AuthenticateResponse) getSessionValue("keep_user");
    }

    /**
     * Serves as a computeIfAbsent mapping function and ignores the id it receives. createEmptyMap
     * and createEmptyReadingsMap below work the same way.
     */
    private static List createEmptyList(String patientContextId) {
        return new ArrayList();
    }

    /**
     * The instanceof check makes a missing key or a non-Boolean value read as false. The other
     * flag getters below use the same pattern.
     */
    public static boolean isTrusted() {
        Object oVal = getSessionValue("keep_trusted");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    public static boolean isAllowRxRefill() {
        Object oVal = getSessionValue("Keep_allowRxRefill");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    /**
     * Returns the stored list itself, so changes to it persist. When nothing is stored, the new
     * empty list is not saved. The key is transient, so a patient switch drops the list.
     */
    public static ArrayList getMedicationList() {
        Object oVal = getSessionValue(".utilities.Session#KEY_MEDICATIONLIST");
        if (oVal != null) {
            return (ArrayList) oVal;
        }
        return new ArrayList();
    }

    public static void clearMedicationList() {
        removeSessionValue(".utilities.Session#KEY_MEDICATIONLIST");
    }

    /**
     * Index -1 stands for the signed-in user, whose account id comes from the authentication
     * response. Any other index is looked up in the patient list. A missing response or an
     * out-of-range index gives an empty string.
     */
    public static String getAccountIdAt(int iPatientNumber) {
        if (iPatientNumber == -1) {
            AuthenticateResponse authenticateResponse = getAuthenticateResponse();
            return authenticateResponse != null ? authenticateResponse.getAccountId() : "";
        }

        PatientAccess patientAccess = getPatientAccessAt(iPatientNumber);
        return patientAccess != null ? patientAccess.getAccountId() : "";
    }

    /**
     * A feature counts as present only if all of its bits are set in the stored value. For
     * example, a mask of 6 against a stored 7 gives 6 & 7 = 6, which is true, while a stored 5
     * gives 4, which is false. The stored value must be a Long or absent.
     */
    public static boolean hasFeature2024(AuthenticateResponse.Available2024Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2024");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    /**
     * This method and the others down to hasFeature2014 repeat the bit test of hasFeature2024,
     * each against its own key. storeLoginSession fills each key from the matching getFeatures
     * value of the response.
     */
    public static boolean hasFeature2023(AuthenticateResponse.Available2023Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2023");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2022(AuthenticateResponse.Available2022Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2022");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2021(AuthenticateResponse.Available2021Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2021");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2020(AuthenticateResponse.Available2020Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2020");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2019(
            AuthenticateResponse.Available2019Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2019");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2018(
            AuthenticateResponse.Available2018Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2018");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2017(
            AuthenticateResponse.Available2017Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2017");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2016(
            AuthenticateResponse.Available2016Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2016");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2015(
            AuthenticateResponse.Available2015Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2015");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    public static boolean hasFeature2014(AuthenticateResponse.Available2014Features features) {
        Long featureBits = (Long) getSessionValue("keep_features2014");
        return featureBits != null && (featureBits.longValue() & features.getValue()) == features.getValue();
    }

    /**
     * Returns -1 when no index is stored; getPatientAccessAt treats -1 as no patient and
     * getAccountIdAt as the signed-in user. The key lacks the keep_ prefix, so
     * clearTransientSessionValues removes it and setPatientAccessIndex must store it again
     * afterwards.
     */
    public static int getLocalUserIndex() {
        Object oUserIndex = getSessionValue("iLocalUserIndex");

        if (oUserIndex != null) {
            return (Integer) oUserIndex;
        }

        return -1;
    }

    /**
     * Returns 0 when no list is stored.
     */
    public static int getPatientAccessCount() {
        Object oPatientAccess = getSessionValue("keep_sPatientAccess");

        if (oPatientAccess instanceof List) {
            return ((List) oPatientAccess).size();
        }

        return 0;
    }

    /**
     * True for any patient when the user is a proxy user. Otherwise it is true only for a patient
     * found at position 1 or later in the list, since position 0 and -1 (not found) fail the test.
     */
    public static boolean isPatientUnconditionallyTrusted(IWPPerson person) {
        if (!(person instanceof IWPPatient)) {
            return false;
        }
        IWPPatient patient = (IWPPatient) person;

        return isProxyUser() || indexOfPatientAccess(patient) > 0;
    }

    /**
     * The index must lie in 0..size-1. Index -1 or anything past the end gives null instead of an
     * exception.
     */
    public static PatientAccess getPatientAccessAt(int index) {
        List patientAccessList = getPatientAccessList();
        @SuppressWarnings("ConstantConditions")
        PatientAccess patientAccess = null;
        if (patientAccessList.size() > index && index >= 0) {
            try {
                patientAccess = (PatientAccess) patientAccessList.get(index);
            } catch (Exception e) {
                // will return the null object if invalid index.
            }
        }

        return patientAccess;
    }

    /**
     * Only passes whether the user is a proxy user; the restriction rule itself is decided by
     * WebAppSupport.
     */
    public static boolean isWebAppRestricted() {
        return WebAppSupport.isRestricted(isProxyUser());
    }

    /**
     * In the local user context (no other patient chosen) the patient is the user's own record.
     */
    public static PatientContext getPatientContext() {
        // Uses the selected patient when the stored index points into the list. Otherwise it uses
        // the self record from getSelfPatientAccess, so index -1 or an empty list gives the user's
        // own context.
        return ContextProvider.getInstance().getPatientContext(
                getWebServer(),
                getAuthenticateResponse(),
                getCurrentPatientAccess() != null ? getCurrentPatientAccess() : (PatientAccess) getSelfPatientAccess());
    }

    public static UserContext getUserContext() {
        return ContextProvider.getInstance().getUserContext(
                getWebServer(),
                getAuthenticateResponse());
    }

    public static boolean hasAccessForCurrentPatient(Set<String> securityFeatures) {
        return hasAccessForPatient(securityFeatures, getCurrentPatientAccess());
    }

    public static boolean hasAccessForPatientIndex(Set<String> securityFeatures, int index) {
        PatientAccess patient = getPatientAccessAt(index);
        return hasAccessForPatient(securityFeatures, patient);
    }

    /**
     * A null set means no feature is required, so access is granted. An empty set grants nothing.
     * Otherwise one matching feature is enough. A null patient, or one that is not a
     * PatientAccess, fails every check.
     */
    private static boolean hasAccessForPatient(Set<String> securityFeatures, IWPPatient patient) {
        if (securityFeatures == null) {
            return true;
        }

        for (String securityFeature : securityFeatures) {
            if (hasPatientPermission(securityFeature, patient)) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasPatientAccess(String permission, int index) {
        PatientAccess patient = getPatientAccessAt(index);
        return hasPatientPermission(permission, patient);
    }

    public static boolean hasCurrentPatientAccess(String permission) {
        PatientAccess patient = getCurrentPatientAccess();
        return hasPatientPermission(permission, patient);
    }

    /**
     * Accepts both patient records and the authentication response. The match uses contains on the
     * security points, so it is exact and case-sensitive, while hasPatientPermission below ignores
     * case.
     */
    public static boolean hasPersonPermission(String permission, IWPPerson person) {
        if (person == null) {
            return false;
        }

        if (person instanceof PatientAccess) {
            PatientAccess patientAccess = ((PatientAccess) person);
            return patientAccess.getSecurityPoints().contains(permission);
        } else if (person instanceof AuthenticateResponse) {
            AuthenticateResponse authenticateResponse = ((AuthenticateResponse) person);
            return authenticateResponse.getSecurityPoints().contains(permission);
        }

        return false;
    }

    /**
     * Compares each security point ignoring case, so "abc" matches "ABC". A patient that is not a
     * PatientAccess, or has no security points, gets false.
     */
    public static boolean hasPatientPermission(String permission, IWPPatient patient) {
        if (!(patient instanceof PatientAccess)) return false;
        PatientAccess access = ((PatientAccess) patient);

        if (access.getSecurityPoints() == null) {
            return false;
        }

        for (String feature : access.getSecurityPoints()) {
            if (feature.equalsIgnoreCase(permission)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses List.indexOf, so the result depends on how PatientAccess defines equals. Returns -1 for
     * anything that is not in the list or is not a PatientAccess.
     */
    public static int indexOfPatientAccess(IWPPatient patient) {
        if (!(patient instanceof PatientAccess)) {
            return -1;
        }

        return getPatientAccessList().indexOf(patient);
    }

    /**
     * Returns 0 when nothing, or a non-Integer, is stored.
     */
    static int getDefaultColor() {
        Object oDefaultColor = getSessionValue("keep_defaultcolor");
        if (oDefaultColor instanceof Integer) {
            return (Integer) oDefaultColor;
        }
        return 0;
    }

    public static boolean isUserLoggedInWithSaml() {
        Object oVal = getSessionValue("keep_userloggedinwithsaml");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    public static boolean isSecondaryLoginDisabled() {
        // A SAML sign-in makes the answer true unless account settings allow secondary login for
        // SAML. Otherwise the flag stored at login from the web server decides.
        boolean isSecondaryLoginDisabledForSAML = isUserLoggedInWithSaml() && !AccountSettings.isSecondaryLoginAllowedForSaml();
        if (isSecondaryLoginDisabledForSAML) {
            return true;
        }
        Object oVal = getSessionValue("keep_secondarylogindisabled");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    public static boolean isValidPatientIndex(int iPatientIndex) {
        // Accepts -1 for the signed-in user. With three patients, the valid range is -1 to 2.
        return iPatientIndex >= -1 && iPatientIndex < getPatientAccessList().size();
    }

    public static PatientAccess getCurrentPatientAccess() {
        return getPatientAccessAt(getLocalUserIndex());
    }

    public static void setFlowsheetReadings(String patientContextId, List readings) {
        // Replaces any list already stored for the patient. The outer map is created on first use,
        // like the other flowsheet maps.
        Map idToReadings = (Map) getSessionValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        if (idToReadings == null) {
            idToReadings = new HashMap();
            putSessionValue(".utilities.Session#KEY_FLOWSHEET_READINGS", idToReadings);
        }

        idToReadings.remove(patientContextId);
        idToReadings.put(patientContextId, readings);
    }

    public static List getFlowsheetAdjustedRows(String patientContextId) {
        // Returns the live list and creates it on first use, so addFlowsheetAdjustedRow appends
        // straight into session state.
        Map idToRows = (Map) getSessionValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
        if (idToRows == null) {
            idToRows = new HashMap();
            putSessionValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS", idToRows);
        }
        //noinspection unchecked
        return (List) idToRows.computeIfAbsent(patientContextId, (Function<String, List>) SessionState::createEmptyList);
    }

    public static void addFlowsheetAdjustedRow(String patientContextId, FlowsheetRowWithReadings row) {
        getFlowsheetAdjustedRows(patientContextId).add(row);
    }

    private static Map createEmptyMap(String patientContextId) {
        return new HashMap();
    }

    private static Map createEmptyReadingsMap(String patientContextId) {
        return new HashMap();
    }

    public static boolean requiresCopyrightLink() {
        Object oVal = getSessionValue("keep_requiresCopyrightLink");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    /**
     * Removes all four flowsheet keys. The getters recreate empty maps and lists the next time
     * they are called, while getFlowsheetReadings returns null until readings are set again.
     */
    public static void clearFlowsheetData() {
        removeSessionValue(".utilities.Session#KEY_FLOWSHEET_READINGS");
        removeSessionValue(".utilities.Session#KEY_FLOWSHEET_READINGS_FULL_MAP");
        removeSessionValue(".utilities.Session#KEY_FLOWSHEET_LAST_READINGS");
        removeSessionValue(".utilities.Session#KEY_FLOWSHEET_ADJUSTED_ROWS");
    }

    public static ServerColors getServerColors() {
        // Returns null until setServer has run.
        return (ServerColors) getSessionValue("keep_.utilities.Session#KEY_SERVERCOLORS");
    }

    /**
     * Builds the colors from the server when the server is stored, so both keys stay in step. Both
     * keys carry the keep_ prefix and survive patient switches.
     */
    public static void setServer(Context context, WebServer server) {
        putSessionValue("keep_.utilities.Session#KEY_SERVER", server);
        putSessionValue("keep_.utilities.Session#KEY_SERVERCOLORS", new ServerColors(context, server));
    }

    public static WebServer getWebServer() {
        return (WebServer) getSessionValue("keep_.utilities.Session#KEY_SERVER");
    }

    public static boolean isFinlandEnv() {
        Object oVal = getSessionValue("keep_finlandEnv");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    public static boolean hasH2GActions() {
        return hasFeature2019(AuthenticateResponse.Available2019Features.H2GActions);
    }

    public static boolean isUsingBluetoothBeacons() {
        Object oVal = getSessionValue("keep_isUsingBluetoothBeacons");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    public static boolean hasProviderPhotos() {
        return hasFeature2016(AuthenticateResponse.Available2016Features.PROVIDER_PHOTOS);
    }

    public static String getWebsiteName() {
        // Returns an empty string when no name is stored.
        String sResult = (String) getSessionValue("keep_websitename");
        return sResult == null ? "" : sResult;
    }

    public static boolean isNonProductionWarningShown() {
        Object oVal = getSessionValue("keep_showNonProductionWarning");
        return oVal instanceof Boolean && (Boolean) oVal;
    }

    public static boolean isRefreshAllHomeAlerts() {
        // A missing key reads as false; a stored value is cast to Boolean.
        boolean isRefreshAllHomeAlerts = false;
        Object oVal = getSessionValue("keep_Refresh_All_Home_Alerts");
        if( oVal != null )
        isRefreshAllHomeAlerts = (Boolean)oVal;
        return isRefreshAllHomeAlerts;
    }

    static AuditLog getAuditLog() {
        // Each storeLoginSession call stores a new AuditLog here.
        return (AuditLog) getSessionValue("keep_auditLog");
    }

    public static int getServerThemeResource() {
        // Falls back to the light theme style when no server colors are stored.
        ServerColors serverColors = getServerColors();
        return serverColors == null ? R.style.MyChartTheme_Light : serverColors.getTheme().getThemeResource();
    }

    public static void setRefreshAllHomeAlerts(boolean bVal) {
        putSessionValue("keep_Refresh_All_Home_Alerts", bVal);
    }

    public static void clearSessionValues() {
        // Removes everything, keep_ values included, such as the user, feature bits, server and
        // patient list.
        sessionValues.clear();
    }

    // Values whose key starts with "KEEP_" survive a patient switch.
    private static boolean isTransientEntry(Map.Entry entry) {
        return !((String) entry.getKey()).toUpperCase(Locale.US).startsWith("KEEP_");
    }

    public static void clearTransientSessionValues() {
        // Removes the selected index, the flowsheet caches and the medication list, and keeps
        // every keep_ entry.
        sessionValues.entrySet().removeIf(entry -> isTransientEntry((Map.Entry) entry));
    }

    public static void storeLoginSession(final Context context, final com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse externalResponse, final IAuthenticationComponentAPI.IPhonebookEntry server, final IAuthenticationComponentAPI.LoginRequest.AuthType authType) {
        // Wraps the external response in this library's AuthenticateResponse, which is the type
        // every getter here reads.
        final AuthenticateResponse response = new AuthenticateResponse(externalResponse);
        MyChartManager.setServerUrl(server.getUrl());

        final WebServer webServer;
        // Only a WebServer entry carries locale, cookie and color settings. For any other entry
        // type webServer stays null, and those steps are skipped below.
        if (server instanceof WebServer) {
            webServer = (WebServer) server;
        } else {
            webServer = null;
        }
        if (webServer != null) {
            MyChartManager.setOrganization(webServer);
        }
        MyChartManager.setLoginIdLabel(server.getLoginIdLabel());
        MyChartManager.setLoginPasswordLabel(server.getLoginPasswordLabel());
        CustomStrings.setOrgId(server.getOrgId());

        if (webServer != null) {
            // Applies the primary locale only when the response names one and grants the
            // MOBILESERVERLOCALESETTINGS security point.
            if (!StringUtils.isNullOrEmpty(response.getPrimaryLocaleId()) && response.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
                webServer.setPrimaryLocale(PELocale.fromLocaleId(response.getPrimaryLocaleId()));
            }

            String unauthenticatedLocaleId = response.getUnauthenticatedLocaleId();
            List<String> unauthenticatedThreeLetterLangCodes = response.getUnauthenticatedLanguageCodes();
            // Resets unauthenticated locales to null unless the response has a locale id, a
            // non-empty list of three-letter language codes and the same security point.
            if (StringUtils.isNullOrEmpty(unauthenticatedLocaleId) || unauthenticatedThreeLetterLangCodes == null || unauthenticatedThreeLetterLangCodes.isEmpty()
                    || !response.hasSecurityPoint("MOBILESERVERLOCALESETTINGS")) {
                webServer.setUnauthenticatedLocales(context, null, null);
            } else {
                webServer.setUnauthenticatedLocales(context, PELocale.fromLocaleId(unauthenticatedLocaleId), PELocale.Converter.fromThreeLetterCodes(unauthenticatedThreeLetterLangCodes));
            }

            // Runs after both locale settings above have been set on the server.
            LocaleUtil.applyServerLocale(context);
        }

        MyChartManager.setRedirectToHomeUrl(response.getRedirectToHomeUrl());
        // Everything stored before this line is wiped here. Values needed after login must be put
        // after this call.
        clearSessionValues();
        // Stored after the wipe; the server and its colors follow through setServer.
        putSessionValue("keep_websitename", server.getWebsiteName());
        if (webServer != null) {
            setServer(context, webServer);
        }

        // Turns the login flag off before the response is stored as the session user.
        response.setLoginFlag(false);
        putSessionValue("keep_user", response);
        // The signed-in user's context, which the rest of the login looks the user up in.
        ContextProvider.getInstance().setUserContexts(webServer, Collections.singletonList(response));
        putSessionValue("keep_auditLog", new AuditLog());
        if (!StringUtils.isNullOrEmpty(response.getPatientUsername())) {
            putSessionValue("keep_sPatientUsername", response.getPatientUsername());
        }

        putSessionValue("keep_communityconsentstatus", response.getCommunityConsentStatus());
        // Only the TOKEN auth type counts as a SAML login, and isSecondaryLoginDisabled reads this
        // flag.
        putSessionValue("keep_userloggedinwithsaml", authType == IAuthenticationComponentAPI.LoginRequest.AuthType.TOKEN);
        putSessionValue("keep_secondarylogindisabled", webServer != null && webServer.isSecondaryLoginDisabled());
        putSessionValue("keep_sTicket", response.getSessionTicket());
        // The response's terms value must match a TermsConditionsEnum constant name, ignoring
        // case. Otherwise valueOf throws, and none of the values after this line are stored.
        putSessionValue("keep_login_termsconditions", TermsConditionsEnum.valueOf(response.getTermsConditions().toUpperCase(Locale.US)));
        putSessionValue("Keep_allowRxRefill", response.getAllowRxRefill());
        // Stores each yearly feature bit set under its own key for the hasFeature methods to read
        // back.
        putSessionValue("keep_features2011", response.getFeatures2011());
        putSessionValue("keep_features2012", response.getFeatures2012());
        putSessionValue("keep_features2013", response.getFeatures2013());
        putSessionValue("keep_features2014", response.getFeatures2014());
        putSessionValue("keep_features2015", response.getFeatures2015());
        putSessionValue("keep_features2016", response.getFeatures2016());
        putSessionValue("keep_features2017", response.getFeatures2017());
        putSessionValue("keep_features2018", response.getFeatures2018());
        putSessionValue("keep_features2019", response.getFeatures2019());
        putSessionValue("keep_features2020", response.getFeatures2020());
        putSessionValue("keep_features2021", response.getFeatures2021());
        putSessionValue("keep_features2022", response.getFeatures2022());
        putSessionValue("keep_features2023", response.getFeatures2023());
        putSessionValue("keep_features2024", response.getFeatures2024());
        putSessionValue("keep_showNonProductionWarning", response.getShowNonProductionWarning());
        putSessionValue("keep_finlandEnv", response.getFinlandEnv());
        putSessionValue("keep_isUsingBluetoothBeacons", response.getUsingBluetoothBeacons());
        putSessionValue("keep_requiresCopyrightLink", response.getRequiresCopyrightLink());
        // Status, allowed and trusted are stored only when the response has a status. Masked email
        // and phone are skipped when null or empty, so they stay absent after the wipe above.
        if (response.getStatus() != null) {
            putSessionValue("keep_status", response.getStatus());
            putSessionValue("keep_allowed", response.getAllowed());
            putSessionValue("keep_trusted", response.getTrusted());
            if (!StringUtils.isNullOrEmpty(response.getMaskedEmail())) {
                putSessionValue("keep_maskedemail", response.getMaskedEmail());
            }
            if (!StringUtils.isNullOrEmpty(response.getMaskedPhone())) {
                putSessionValue("keep_maskedphone", response.getMaskedPhone());
            }
        }

        // Timeouts come from the response. ExpirationTimer and InactivityTimer keep their own
        // state outside this map.
        ExpirationTimer.setTimeout(response.getSessionTimeout());
        InactivityTimer.setTimeout(response.getInactivityTimeout());

        SpringboardHelper.reset();
        AlertsManager.getInstance().reset();

        // Clears cache and temp files through FileUtil for the given context.
        FileUtil.clearCacheFiles(context);
        FileUtil.clearTempFiles(context);

        // Reads back the response just stored under keep_user, so the login cookies come from that
        // stored copy.
        AuthenticateResponse authenticateResponse = SessionState.getAuthenticateResponse();
        if (authenticateResponse != null && webServer != null) {
            webServer.setLoginCookieList(authenticateResponse.getLoginCookieList());
        }

        // These prelogin calls receive webServer even when it is null.
        PreloginHelper.saveLastServer(context, webServer);
        PreloginHelper.updateServerInfo(webServer, authenticateResponse);
        PreloginHelper.refresh();

        // Affiliate branding loads only when the stored 2019 bits include H2GAffiliateBranding, so
        // this must follow the feature puts above.
        if (hasFeature2019(AuthenticateResponse.Available2019Features.H2GAffiliateBranding)) {
            PreloginHelper.loadAffiliateBranding();
        }

        // Uses the org id set from the phonebook entry earlier in this method.
        GoogleFitHelper.initialize(context, CustomStrings.getOrgId(), MyChartManager.getUrlForWebServices());
    }

    /**
     * One record for the session (null when nobody is signed in), so the patient's context stays the same.
     */
    public static IWPPatient getSelfPatientAccess() {
        // Builds the record lazily from the stored user. The keep_ prefix lets it survive patient
        // switches, while clearSessionValues at the next login drops it, so it is rebuilt for the
        // new user.
        if (getAuthenticateResponse() != null && getSessionValue("keep_SelfPatientAccess") == null) {
            putSessionValue("keep_SelfPatientAccess", new PatientAccess(SessionState.getAuthenticateResponse()));
        }
        return (IWPPatient) getSessionValue("keep_SelfPatientAccess");
    }

    public static boolean isNonProxyMedicationsEnabled() {
        // Needs the web app to be unrestricted, the opposite of isProxyMedicationsEnabled. Both
        // also need MO_MEDICATIONS, so at most one of the two is true.
        return !isWebAppRestricted() && hasMoMedications();
    }

    public static boolean isCurrentPatientProxy() {
        return isProxyIndex(getLocalUserIndex());
    }

    public static boolean isProxyIndex(int index) {
        // Any index other than 0 counts as proxy, including -1, while index 0 counts only for a
        // proxy user. For a patient-only account, 0 gives false and 2 gives true.
        return index != 0 || isProxyUser();
    }

    public static boolean isProxyUser() {
        // Returns false when no user is stored; otherwise true whenever the account is not marked
        // patient-only.
        AuthenticateResponse authenticateResponse = getAuthenticateResponse();
        return authenticateResponse != null && !authenticateResponse.isPatientOnlyAccount();
    }

    public static ArrayList getPatientAccessList() {
        // Returns the stored list itself. When none is stored, the empty list returned is not
        // saved, so adding to it changes nothing.
        Object patientAccessList = getSessionValue("keep_sPatientAccess");
        if (patientAccessList != null) return (ArrayList) patientAccessList;
        return new ArrayList();
    }

    public static void setPatientAccessList(List<com.brivitra.patientengagement.authentication.login.models.PatientAccess> externalPatients) {
        // Wraps each external record together with its position, starting at 0. The selected index
        // is then reset to -1 for a proxy user and 0 otherwise, before the list is stored.
        List<PatientAccess> patients = new ArrayList<>();
        int i = 0;
        for (com.brivitra.patientengagement.authentication.login.models.PatientAccess patientAccess : externalPatients) {
            patients.add(new PatientAccess(patientAccess, i));
            i++;
        }
        putSessionValue("iLocalUserIndex", isProxyUser() ? -1 : 0);
        putSessionValue("keep_sPatientAccess", patients);

        // Rebuilds this server's contexts from scratch: one user context from the stored response
        // and one patient context per record. storeLoginSession must therefore have stored the
        // user first.
        ContextProvider.getInstance().clearContexts(getWebServer());
        ArrayList<AuthenticateResponse> authenticateResponseList = new ArrayList<>();
        authenticateResponseList.add(getAuthenticateResponse());
        ContextProvider.getInstance().setUserContexts(getWebServer(), authenticateResponseList);
        ArrayList<PatientAccess> patientAccessList = new ArrayList<>();
        patientAccessList.addAll(patients);
        ContextProvider.getInstance().setPatientContexts(getWebServer(), getAuthenticateResponse(), patientAccessList);
    }

    public static String getCurrentAccountId() {
        AuthenticateResponse authenticateResponse = getAuthenticateResponse();
        return authenticateResponse != null ? authenticateResponse.getAccountId() : "";
    }

    public static String getCurrentPatientName() {
        return getPatientName(getLocalUserIndex());
    }

    private static String getPatientName(int atIndex) {
        // Index -1 gives an empty string, as does an index past the end or a null entry.
        String patientName = "";
        if (atIndex == -1) {
            return patientName;
        }

        List patients = (List) getSessionValue("keep_sPatientAccess");
        if (patients != null && patients.size() > atIndex && patients.get(atIndex) != null) {
            patientName = ((PatientAccess) patients.get(atIndex)).getName();
        }

        return patientName;
    }

    public static String getCurrentPatientNickname() {
        return getPatientNickname(getLocalUserIndex());
    }

    public static String getPatientNickname(int iIndex) {
        // Negative or out-of-range indices, null entries, and null or empty nicknames all give an
        // empty string.
        String sResult = "";

        List oList = (List) getSessionValue("keep_sPatientAccess");
        if (oList != null && iIndex >= 0 && oList.size() > iIndex && oList.get(iIndex) != null) {
            sResult = ((PatientAccess) oList.get(iIndex)).getNickname();

            if (StringUtils.isNullOrEmpty(sResult)) {
                sResult = "";
            }
        }

        return sResult;
    }

    public static String getCurrentPatientAccountId() {
        return getAccountIdAt(getLocalUserIndex());
    }

    public static SessionTicket getSessionTicket() {

        // Returns null both when nothing is stored and when the stored value is not a
        // SessionTicket.
        if (getSessionValue("keep_sTicket") instanceof  SessionTicket) {
            return (SessionTicket) getSessionValue("keep_sTicket");
        }

        return null;
    }

    public static String getPatientUsername() {
        String sResult = (String) getSessionValue("keep_sPatientUsername");

        return sResult == null ? "" : sResult;
    }

    static void setPatientPhotoUri(int index, Uri uri) {
        // Changes the PatientAccess object held in the session list, so every reader of that list
        // sees the new URI. An invalid index does nothing.
        PatientAccess patientAccess = getPatientAccessAt(index);
        if (patientAccess != null) {
            patientAccess.setPhotoUri(uri);
        }
    }

    public static void clearPatientPhotoUri(int index) {
        setPatientPhotoUri(index, null);
    }

    public static CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        // Falls back to NoStatus when no status is stored.
        Object communityConsentStatus = getSessionValue("keep_communityconsentstatus");
        return communityConsentStatus != null ?
                (CommunityUtil.CommunityConsentStatus) communityConsentStatus :
                CommunityUtil.CommunityConsentStatus.NoStatus;
    }

    public static void setCommunityConsentStatus(CommunityUtil.CommunityConsentStatus consentStatus) {
        putSessionValue("keep_communityconsentstatus", consentStatus);
    }

    public static IWPPerson getPersonByAccountId(String accountId) {
        // The string "-1", or the user's own account id, maps to the authentication response.
        // Otherwise the first patient with an equal account id wins, and null means no match.
        if ("-1".equals(accountId) || getCurrentAccountId().equals(accountId)) {
            return getAuthenticateResponse();
        }

        for (PatientAccess patientAccess : (ArrayList<PatientAccess>) getPatientAccessList()) {
            if (patientAccess.getAccountId().equals(accountId)) {
                return patientAccess;
            }
        }

        return null;
    }

    public static boolean hasMoMedications() {
        return SessionState.hasFeature2019(epic.mychart.android.library.general.AuthenticateResponse.Available2019Features.MO_MEDICATIONS);
    }

    public static boolean isProxyMedicationsEnabled() {
        return isWebAppRestricted() && hasMoMedications();
    }

    public static Bitmap getPatientPhoto(Context context, int iPatientIndex) {
        // Returns null for an invalid index; otherwise the photo comes from the patient record's
        // getPhoto.
        PatientAccess patientAccess = getPatientAccessAt(iPatientIndex);

        if (patientAccess != null) {
            return patientAccess.getPhoto(context, false, null);
        }

        return null;
    }

    public static IWPPerson getCurrentPerson() {
        // Falls back to the user's response when the stored index gives no patient, for example -1
        // or an empty list.
        return getCurrentPatientAccess() == null ? getAuthenticateResponse() : getCurrentPatientAccess();
    }

    public static boolean isResponseFlagEnabled() {
        AuthenticateResponse authenticateResponse = getAuthenticateResponse();
        // Returns false when no user is stored.
        return Optional.ofNullable(authenticateResponse).map(AuthenticateResponse::isFlagEnabled).orElse(Boolean.FALSE);
    }

    public static void removeUser() {
        // Removes only the user; the feature bits, patient list and other keep_ values remain.
        removeSessionValue("keep_user");
    }

    public static void setMedicationList(List list) {
        putSessionValue(".utilities.Session#KEY_MEDICATIONLIST", list);
    }

    public static void setPatientAccessIndex(Context context, int index) {
        int currentIndex = getLocalUserIndex();
        // Does nothing when the index is unchanged, so no audit entries, notifications or
        // navigation are repeated.
        if (currentIndex != index) {
            // Logs leaving only when the old index is a real patient position that counts as
            // proxy.
            if (currentIndex > -1 && isProxyIndex(currentIndex)) {
                AuditLogger.logEntry(new AuditEntry(AuditUtil.LogType.ProxyExit, AuditUtil.CommandActionType.Get, "Leaving proxy context"));
            }
            // Drops the flowsheet caches, the medication list and iLocalUserIndex before the new
            // index is stored. Swapping these two lines would erase the new index.
            clearTransientSessionValues();
            putSessionValue("iLocalUserIndex", index);
            // Entry events are logged only for a real patient index; -1 logs none.
            if (index > -1) {
                AuditLogger.logEntry(new AuditEntry(AuditUtil.LogType.SwitchContext, AuditUtil.CommandActionType.Get, String.format("Child WPR ID: %s", getCurrentPatientAccountId()), true));
                if (isProxyIndex(index)) {
                    AuditLogger.logEntry(new AuditEntry(AuditUtil.LogType.ProxyEnter, AuditUtil.CommandActionType.Get, "Entering proxy context"));
                }
            }

            // The MyChartNow component may be absent, in which case nothing is notified.
            IMyChartNowComponentAPI myChartNowApi = ComponentAPIProvider.getInstance()
                    .getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
            if (myChartNowApi != null) {
                myChartNowApi.onPatientContextChanged();
            }
            GoogleFitInfo.setCurrentInfo(null);
            // Navigation reads the index just stored. Users restricted to proxy-subject access go
            // through the restricted switch.
            if (getAuthenticateResponse() != null && getAuthenticateResponse().isRestrictedToProxySubjectAccess()) {
                WebAppNavigator.switchToRestrictedPatient(context, getLocalUserIndex());
            } else {
                WebAppNavigator.switchToPatient(context, getLocalUserIndex());
            }
        }
    }

    public static String getMyChartBrandName() {
        String brandName = (String) getSessionValue("keep_mychartbrandname");
        if (brandName == null) {
            brandName = "";
        }
        return brandName;
    }

    public static HashMap getUpcomingApptLinks() {
        // Returns null until setUpcomingApptLinks runs; the key survives patient switches.
        return (HashMap) getSessionValue("keep_upcomingApptLinks");
    }

    public static void setUpcomingApptLinks(List<CustomFeature> linkFeatures) {
        // Leaves out features with a null or empty link key. When two features share a key, the
        // later one in the list wins, since HashMap.put replaces the earlier entry.
        HashMap<String, CustomFeature> upcomingApptLinks = new HashMap<String, CustomFeature>();
        for (CustomFeature feature: linkFeatures) {
            if (feature.getUpcomingApptLinkKey() != null && !"".equals(feature.getUpcomingApptLinkKey())) {
                upcomingApptLinks.put(feature.getUpcomingApptLinkKey(), feature);
            }
        }
        putSessionValue("keep_upcomingApptLinks", upcomingApptLinks);
    }
}
