/*
 * Turns link text into deep links and opens them as screens. handleDeepLinkWithParams fills %key%
 * placeholders, gives scheme-less text the EPIC_HTTP_SCHEME prefix and passes the parsed link to
 * openDeepLink. Every entry point first asks findFeature which DeepLinkFeatureIdentifier the
 * link's host, path and query name, and refuses a link with none. openDeepLink either parks the
 * link in pendingDeepLink while no user context exists, or starts the Intent from
 * buildIntentForUrl. That method tries the visits component first, then a per-feature screen, then
 * the feature's web page.
 */
package com.brivitra.patientengagement.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.ITrackMyHealthComponentAPI;
import com.brivitra.patientengagement.core.component.IVisitsComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.deeplink.DeepLinkOption;
import com.brivitra.patientengagement.core.deeplink.IDeepLink;
import com.brivitra.patientengagement.core.mychartweb.MyChartWebViewFragment;
import com.brivitra.patientengagement.core.mychartweb.Parameter;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.AppointmentListFragment;
import epic.mychart.android.library.components.ComponentActivity;
import epic.mychart.android.library.customobjects.MyChartManager;
import epic.mychart.android.library.general.DeepLinkLauncher;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.location.AppointmentLocationManager;
import epic.mychart.android.library.location.activities.AppointmentArrivalSetupActivity;
import epic.mychart.android.library.location.activities.AppointmentMonitoringDebugActivity;
import epic.mychart.android.library.location.models.MonitoredForArrivalAppointment;
import epic.mychart.android.library.personalize.LegacyPersonalizeActivity;
import epic.mychart.android.library.testresults.TestResultsActivity;
import epic.mychart.android.library.todo.EducationWebViewActivity;
import epic.mychart.android.library.preferences.PreferencesFragmentActivity;
import epic.mychart.android.library.springboard.ExternalJumpPromptActivity;
import epic.mychart.android.library.utilities.SessionState;

/**
 * The deep-link component. epichttp://&lt;feature path&gt; links, and links in the app's own scheme,
 * open the feature's native screen where the app has one, else the feature's portal page with the
 * link's query parameters. A link opened while nobody is signed in waits as the pending link until
 * the login hands it on to the main screen.
 */
public class DeepLinkComponentAPI implements IDeepLinkComponentAPI {
    /**
     * Prefix for links built by createDeepLinkWithFlag and for scheme-less text; findFeature
     * accepts it alongside the branding scheme, ignoring case.
     */
    private static final String EPIC_HTTP_SCHEME = "epichttp";
    /**
     * The one link waiting for sign-in. openDeepLink overwrites it with each link opened while no
     * user context exists, and only clearPendingDeepLink or resetDeepLinkState set it back to
     * null. This class only stores it and never opens it.
     */
    private IDeepLink pendingDeepLink;

    /**
     * Returns true when the link names a feature and was opened or parked; returns false for empty
     * text or a link no feature matches. Placeholders are filled in the raw text before parsing,
     * so they may stand anywhere, even in the scheme or host.
     */
    @Override
    public boolean handleDeepLinkWithParams(Context context, String link, Map<String, String> placeholders, Set<String> placeholderKeysToNotEncode) {
        if (StringUtils.isNullOrEmpty(link)) {
            return false;
        }
        // With no placeholders the link is used as given, and any %key% in it stays literal text.
        if (placeholders != null) {
            for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
                // A null exclusion set means every value is encoded. With {name: "A&B"} and no
                // exclusions, %NAME% becomes A%26B; listing name keeps A&B, which then splits the
                // query.
                boolean encode = placeholderKeysToNotEncode == null || !placeholderKeysToNotEncode.contains(placeholder.getKey());
                String value = encode ? Uri.encode(placeholder.getValue()) : placeholder.getValue();
                // The key is quoted so characters such as . or * match literally. The replacement
                // is quoted so $ or \ in the value is not read as a group reference. Matching
                // ignores case, and every occurrence is replaced.
                link = Pattern.compile("%" + Pattern.quote(placeholder.getKey()) + "%", Pattern.CASE_INSENSITIVE)
                        .matcher(link).replaceAll(Matcher.quoteReplacement(value));
            }
        }
        Uri uri = Uri.parse(link);
        IDeepLink deepLink = parseDeepLink(uri.getScheme() != null ? uri : Uri.parse(EPIC_HTTP_SCHEME + "://" + link));
        // openDeepLink checks the feature again on the same URL text, so here only a null context
        // can make it return false.
        return deepLink != null && openDeepLink(context, deepLink);
    }

    /**
     * Same effect as clearPendingDeepLink: only the parked link is dropped.
     */
    @Override
    public void resetDeepLinkState() {
        pendingDeepLink = null;
    }

    /**
     * Like handleDeepLinkWithParams with every placeholder value URI-encoded.
     */
    @Override
    public boolean handleDeepLink(Context context, String link, Map<String, String> placeholders) {
        return handleDeepLinkWithParams(context, link, placeholders, null);
    }

    /**
     * The context may be any Context, not only an Activity. Returns true once the link names a
     * feature, whether the link was parked, started, or got no Intent at all.
     */
    @Override
    public boolean openDeepLink(Context activity, IDeepLink link) {
        if (activity == null || link == null || !canOpenUrl(activity, link.getUrl())) {
            return false;
        }
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        // A missing application component or user context counts as signed out. The link replaces
        // any earlier pending one, and nothing is started.
        if (application == null || application.getUserContext() == null) {
            pendingDeepLink = link;
            return true;
        }
        Intent intent = buildIntentForUrl(link.getUrl(), activity);
        if (intent != null) {
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as the application context.
            if (!(activity instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            activity.startActivity(intent);
        }
        return true;
    }

    /**
     * Builds an in-app link, so the ExternalDeepLink option is not set.
     */
    @Override
    public IDeepLink createDeepLink(DeepLinkFeatureIdentifier featureIdentifier, HashMap<String, String> parameters) {
        return createDeepLinkWithFlag(featureIdentifier, parameters, true);
    }

    @Override
    public IDeepLink createDeepLinkWithFlag(DeepLinkFeatureIdentifier featureIdentifier, HashMap<String, String> parameters, Boolean isInApp) {
        DeepLink deepLink = new DeepLink(DeepLinkLauncher.buildDeepLink(EPIC_HTTP_SCHEME + "://", featureIdentifier, parameters));
        // Only an explicit false marks the link external; null is treated like true. The options
        // set belongs to this DeepLink, so adding to it changes only this link.
        if (Boolean.FALSE.equals(isInApp)) {
            deepLink.getOptions().add(DeepLinkOption.ExternalDeepLink);
        }
        return deepLink;
    }

    @Override
    public IDeepLink getPendingDeepLink() {
        return pendingDeepLink;
    }

    @Override
    public void clearPendingDeepLink() {
        pendingDeepLink = null;
    }

    /**
     * The context is not used; a URL can be opened exactly when findFeature maps it to a feature.
     */
    @Override
    public boolean canOpenUrl(Context activity, String inputUrl) {
        return findFeature(inputUrl) != null;
    }

    /**
     * Returns null when no feature matches or the chosen screen gives no Intent. The visits
     * component is asked first for every feature; only when it declines does the feature pick the
     * screen, and unlisted features get their web page.
     */
    @Override
    public Intent buildIntentForUrl(String inputUrl, Context context) {
        DeepLinkFeatureIdentifier feature = findFeature(inputUrl);
        if (feature == null) {
            return null;
        }
        Uri uri = Uri.parse(inputUrl);
        Intent visit = visitIntent(feature, uri, context);
        // The visits screen gets the link's query parameters under the queryparameters extra, as
        // the appointment list and web page below do.
        if (visit != null) {
            return visit.putParcelableArrayListExtra("queryparameters", queryParameters(uri));
        }
        switch (feature) {
            case APP_PREFERENCES:
                return new Intent(context, PreferencesFragmentActivity.class);
            case OPEN_URL:
                // The target is the link's url query parameter, decoded by getQueryParameter, or
                // null when the link has none.
                return ExternalJumpPromptActivity.Companion.createIntent(context, uri.getQueryParameter("url"));
            case TRACK_MY_HEALTH:
            case TRACK_MY_HEALTH2:
                // Both track-my-health identifiers open one screen, built by that component for
                // the current patient context.
                IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
                return ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.TrackMyHealth, ITrackMyHealthComponentAPI.class)
                        .createTrackMyHealthIntent(application.getPatientContext(), context);
            case APPOINTMENT_ARRIVAL_SETUP:
            case APPOINTMENT_ARRIVAL_CHECKIN:
            case APPOINTMENT_ARRIVAL_CHECKIN2:
            case DEBUG_APPOINTMENT_MONITORING:
                return arrivalIntent(feature, uri, context);
            case APPOINTMENTS:
                Intent appointments = AppointmentListFragment.createIntent(context);
                // A null list Intent gives null, with no fallback to the web page.
                return appointments == null ? null : appointments.putParcelableArrayListExtra("queryparameters", queryParameters(uri));
            case PERSONALIZE:
                return LegacyPersonalizeActivity.createIntent(context);
            case TEST_RESULTS:
            case TEST_RESULTS2:
                return new Intent(context, TestResultsActivity.class);
            case EDUCATION:
            case EDUCATION_POINT:
                // All four values are read from the query as given; any that are absent are passed
                // as null.
                Intent education = EducationWebViewActivity.createIntent(context, uri.getQueryParameter("iedID"), uri.getQueryParameter("taskID"),
                        uri.getQueryParameter("taskInstant"), uri.getQueryParameter("title"));
                if (education != null) {
                    return education;
                }
                // A link without its education item shows the feature's page.
            default:
                ArrayList<Parameter> parameters = queryParameters(uri);
                Intent intent = ComponentActivity.createWebIntent(context, featurePath(uri), null, parameters.toArray(new Parameter[0]));
                return intent == null ? null : intent.putParcelableArrayListExtra("queryparameters", parameters);
        }
    }

    @Override
    public String getDeepLinkScheme() {
        // Read through the static application context, which must be set before any link is
        // checked.
        return MyChartManager.applicationContext.getString(R.string.Branding_Launch_Scheme);
    }

    /**
     * The DeepLink keeps the full URL text with empty options and parameters, and no organization.
     */
    @Override
    public IDeepLink parseDeepLink(Uri uri) {
        return uri == null || findFeature(uri.toString()) == null ? null : new DeepLink(uri.toString());
    }

    @Override
    public String getDeepLinkPrefix() {
        return getDeepLinkScheme() + "://";
    }

    /**
     * The feature a link in the epichttp or the app's scheme opens: the one whose string is the
     * link's path with its query, else its path alone. Null for any other link.
     */
    private DeepLinkFeatureIdentifier findFeature(String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        // Text without a host, such as scheme:path, is refused, as is any scheme other than the
        // two, compared without case.
        if (uri == null || uri.getHost() == null
                || !(EPIC_HTTP_SCHEME.equalsIgnoreCase(uri.getScheme()) || getDeepLinkScheme().equalsIgnoreCase(uri.getScheme()))) {
            return null;
        }
        String path = featurePath(uri);
        String pathAndQuery = uri.getQuery() == null ? path : path + "?" + uri.getQuery();
        DeepLinkFeatureIdentifier pathMatch = null;
        // Identifiers are scanned in declaration order. A match on path plus query returns at
        // once, so it beats a bare-path match; among several path-only matches the last one
        // declared is kept.
        for (DeepLinkFeatureIdentifier feature : DeepLinkFeatureIdentifier.values()) {
            if (feature.getFeatureString().equalsIgnoreCase(pathAndQuery)) {
                return feature;
            }
            if (feature.getFeatureString().equalsIgnoreCase(path)) {
                pathMatch = feature;
            }
        }
        return pathMatch;
    }

    /**
     * The visits component's screen for a past visit's link, when it takes the link: the visit's
     * details (visits/visitdetails, by csn), its summary (visitsummary, with the link's parameters)
     * or its after-visit summary PDF (avs-pdf, by id). Null for other links.
     */
    private static Intent visitIntent(DeepLinkFeatureIdentifier feature, Uri uri, Context context) {
        // Without a visits component or patient context no visit screen is made, and
        // buildIntentForUrl goes on to the feature's own case.
        IVisitsComponentAPI visits = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Visits, IVisitsComponentAPI.class);
        IApplicationComponentAPI application = ComponentAPIProvider.getInstance().getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        PatientContext patient = application == null ? null : application.getPatientContext();
        if (visits == null || patient == null) {
            return null;
        }
        String csn = uri.getQueryParameter("csn");
        // The PDF needs only its id, and eorgid may be null. Unlike the other two branches, this
        // one does not ask canHandleDeepLink.
        if (feature == DeepLinkFeatureIdentifier.AVS_PDF && uri.getQueryParameter("id") != null) {
            return ComponentActivity.createIntent(context, visits.createDcsFragment(patient, uri.getQueryParameter("id"), uri.getQueryParameter("eorgid")));
        } else if (feature == DeepLinkFeatureIdentifier.PAST_APPOINTMENT3 && csn != null && visits.canHandleDeepLink(patient, uri.toString())) {
            // The encounter reuses the patient context's organization, user and patient, and the
            // lambda supplies the link's csn.
            EncounterContext encounter = new EncounterContext(patient.getOrganization(), patient.getUser(), patient.getPatient(), () -> csn);
            return ComponentActivity.createIntent(context, visits.createEncounterFragmentWithHeader(encounter, true, null));
        } else if (feature == DeepLinkFeatureIdentifier.PAST_APPOINTMENT && visits.canHandleDeepLink(patient, uri.toString())) {
            MyChartWebViewFragment summary = new MyChartWebViewFragment();
            // The summary page gets launch arguments built from the link's query parameters.
            summary.setArguments(visits.createLaunchArguments(patient, context, null, queryParameters(uri)));
            return ComponentActivity.createIntent(context, summary);
        }
        return null;
    }

    /**
     * Arrival at appointments: its setup (when the app may watch arrivals), the check-in for the
     * current patient's appointment the link's csn names, and the list of watched appointments.
     */
    private static Intent arrivalIntent(DeepLinkFeatureIdentifier feature, Uri uri, Context context) {
        switch (feature) {
            case APPOINTMENT_ARRIVAL_SETUP:
                // The setup screen uses the session's user context, not a caller's.
                return AppointmentArrivalSetupActivity.createSetupIntent(context, SessionState.getUserContext());
            case DEBUG_APPOINTMENT_MONITORING:
                return new Intent(context, AppointmentMonitoringDebugActivity.class);
            default:
                // Both check-in identifiers land in this branch.
                String csn = uri.getQueryParameter("csn");
                MonitoredForArrivalAppointment monitored = null;
                // The loop keeps the last watched appointment whose csn equals the link's. If none
                // matches, monitored stays null and the arrival Intent is still built.
                for (MonitoredForArrivalAppointment appointment : AppointmentArrivalMonitoringManager.getMonitoredAppointments(context)) {
                    monitored = appointment.getCsn().equals(csn) ? appointment : monitored;
                }
                // A link without a csn gives null, even after the scan.
                return csn == null ? null : AppointmentLocationManager.createArrivalIntent(context, csn, monitored,
                        SessionState.getCurrentPatientAccess(), false, false);
        }
    }

    /**
     * One Parameter per distinct name, holding its first decoded value. For example,
     * ?a=1&a=2&b=x%20y gives (a, 1) and (b, x y).
     */
    private static ArrayList<Parameter> queryParameters(Uri uri) {
        ArrayList<Parameter> parameters = new ArrayList<>();
        for (String name : uri.getQueryParameterNames()) {
            parameters.add(new Parameter(name, uri.getQueryParameter(name)));
        }
        return parameters;
    }

    private static String featurePath(Uri uri) {
        String path = uri.getHost() + (uri.getPath() == null ? "" : uri.getPath());
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }
}
