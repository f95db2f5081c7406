/*
 * Serves MyChart Now data and UI to the rest of the app. It fetches a patient's NowInfo through
 * the web service factory and keeps each result per PatientContext for one minute, so repeat
 * requests within that window answer at once without a network call. It also builds deep link URLs
 * and intents, checks access before creating fragments, sends badge invalidation broadcasts, and
 * holds the current activity string and the auto refresh flag. The cache and the current activity
 * are instance state: refreshMyChartNow empties the cache and clears the activity, while
 * onPatientContextChanged clears only the activity.
 */
package com.brivitra.patientengagement.mychartnow;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.deeplink.DeepLinkFeatureIdentifier;
import com.brivitra.patientengagement.core.session.BedsideContext;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.EncounterContext;
import com.brivitra.patientengagement.core.session.IPEEncounter;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.mychartnow.fragments.ActivitySwitcherFragment;
import com.brivitra.patientengagement.mychartnow.fragments.FeedFragment;
import com.brivitra.patientengagement.mychartnow.fragments.ActivitiesFragment;
import com.brivitra.patientengagement.mychartnow.fragments.ActivityDetailFragment;
import com.brivitra.patientengagement.mychartnow.models.EncounterReason;
import com.brivitra.patientengagement.mychartnow.models.Feature;
import com.brivitra.patientengagement.mychartnow.models.MyChartNowFeatureType;
import com.brivitra.patientengagement.mychartnow.models.NowContextID;
import com.brivitra.patientengagement.mychartnow.models.NowEncounter;
import com.brivitra.patientengagement.mychartnow.models.NowInfo;
import com.brivitra.patientengagement.mychartnow.models.NowItemFeedTheme;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class MyChartNowComponentAPI implements IMyChartNowComponentAPI {
    /**
     * Maps a PatientContext to a CachedNowInfo. fetchNowInfo and needsRefresh read it, cacheInfo
     * writes it, getCachedInfo removes stale entries, and refreshMyChartNow clears it.
     */
    private HashMap cachedInfo = new HashMap();
    
    /**
     * The flag set by setMyChartNowAutoRefresh, which isMyChartNowAutoRefreshEnabled returns.
     */
    private boolean autoRefreshEnabled = false;

    /**
     * Starts empty and is reset to empty by onPatientContextChanged and refreshMyChartNow;
     * openMyChartNowEncounter sets it.
     */
    private String currentActivity = "";

    /**
     * Pairs a NowInfo with the wall clock time it was stored, so freshness can be judged on later
     * reads.
     */
    private class CachedNowInfo {
        private NowInfo info;
        private Long loadedAt;

        CachedNowInfo(NowInfo now) {
            info = now;
            loadedAt = System.currentTimeMillis();
        }

        NowInfo getInfo() {
            return info;
        }

        /**
         * An entry is stale only once more than 60000 ms have passed. For example, stored at 1000
         * ms and checked at 61000 ms gives a difference of 60000, which is still fresh; checked at
         * 61001 ms, it is stale.
         */
        boolean isStale() {
            long now = System.currentTimeMillis();
            if (now - loadedAt > 60000) {
                return true;
            }
            return false;
        }
    }

    /**
     * Fetch MyChartNow information for the current patient context. Caches results
     * for 60 seconds (stale time)
     *
     * @param context Patient context to fetch for
     * @param onComplete Invoked when the web service completes with NowInfo
     * @param onError Invoked when the web service completes with error
     */
    public void fetchNowInfo(final PatientContext context, final OnWebServiceCompleteListener onComplete,
                             OnWebServiceErrorListener onError) {
        // On a fresh cache hit, onComplete is called synchronously before this method returns, and
        // onError is never used.
        NowInfo existing = getCachedInfo(context);

        if (existing != null) {
            onComplete.onWebServiceComplete(existing);
            return;
        }

        // On a miss, a current context request is run with filterDisabledFeatures set to true. The
        // result is stored before onComplete sees it, so a call made from inside onComplete finds
        // the cache already filled.
        NowWebServiceLocator.getInstance().createCurrentContextService(context, true).setOnCompleteListener(new OnWebServiceCompleteListener() {
            public void onNowInfoLoaded(NowInfo info) {
                storeCachedInfo(MyChartNowComponentAPI.this, context, info);
                onComplete.onWebServiceComplete(info);
            }
            @Override
            public void onWebServiceComplete(Object response) {
                // The response is cast to NowInfo, so the response processor must produce that
                // type.
                onNowInfoLoaded((NowInfo)response);
            }
        }).setOnErrorListener(onError).run();
    }

    private NowInfo getCachedInfo(PatientContext context) {
        if (context == null) {
            return null;
        }

        // Returns null both for a missing entry and for a stale one; a stale entry is also removed
        // here, so the next store starts clean.
        CachedNowInfo cached = (CachedNowInfo) cachedInfo.get(context);
        if (cached == null) {
            return null;
        }
        if (cached.isStale()) {
            cachedInfo.remove(context);
            return null;
        }
        return cached.getInfo();
    }

    private void cacheInfo(PatientContext context, NowInfo info) {
        CachedNowInfo existing = (CachedNowInfo) cachedInfo.get(context);
        if (existing != null) {
            cachedInfo.remove(context);
        }

        // Any earlier entry for the context is replaced, and the new one gets a fresh load time,
        // restarting the 60 second window.
        cachedInfo.put(context, new CachedNowInfo(info));
    }

    @Override
    public IMyChartNowSwitcher createMyChartNowSwitcher(EncounterContext context, String activity) {
        // The activity string is turned into a feature type before the switcher fragment is
        // created.
        return ActivitySwitcherFragment.newInstance(context, MyChartNowFeatureType.enumFromActivity(activity));
    }
    @Override
    public boolean isMyChartNowAutoRefreshEnabled() {
        return autoRefreshEnabled;
    }

    @Override
    public IMyChartNowItemFeedTheme createMyChartNowItemFeedTheme(String theme) {
        return new NowItemFeedTheme(theme);
    }

    /**
     * Modes for which a MyChartNow deep link is supported. A missing mode is allowed.
     */
    private static Boolean isSupportedMode(String mode) {
        boolean supported = false;
        // A null or empty mode counts as supported, so links that carry no mode pass this check.
        if (StringUtils.isNullOrEmpty(mode)) {
            supported = true;
        } else {
            // The match ignores case: for example, "Telehealth" becomes "telehealth" and matches.
            // Any mode not listed here is rejected.
            switch (mode.toLowerCase()) {
                case "wb_continuingcare":
                case "telehealth":
                case "wb_messages":
                case "wb_questionnaires":
                case "wb_education":
                    supported = true;
                    break;
                default:
                    supported = false;
            }
        }
        return supported;
    }

    /**
     * Build a MyChartNow deep link URL from deep link parameters
     *
     * @param deepLinkParms Deep link parameters
     * @return Generated URL from parameters, or null if not supported
     */
    @Override
    public String buildMyChartNowUrl(Map deepLinkParms) {
        if (deepLinkParms == null) {
            return null;
        }
        // A redirect URI, when present, is used as the URL without building anything; the mode
        // check at the end still applies to it.
        String url = (String)deepLinkParms.get("redirecturi");
        if (StringUtils.isNullOrEmpty(url)) {
            // The copy lets "mode" be removed from the parameters passed to createDeepLink while
            // the caller's map stays unchanged and the mode check below can still read it.
            HashMap parmsToBuildUrlWith = new HashMap(deepLinkParms);
            // Without a redirect URI the URL is built here, only for the telehealth mode
            String mode = (String)parmsToBuildUrlWith.get("mode");
            parmsToBuildUrlWith.remove("mode");

            DeepLinkFeatureIdentifier fdi;
            // Any mode other than telehealth, including a missing one, leaves fdi null and returns
            // null.
            if ("telehealth".equalsIgnoreCase(mode)) {
                fdi = DeepLinkFeatureIdentifier.FDI;
            } else {
                fdi = null;
            }
            if (fdi == null) {
                return null;
            }

            // Returns null when no deep link component is registered with the provider.
            IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
            if (deepLinkAPI == null) {
                return null;
            }
            url = deepLinkAPI.createDeepLink(fdi, parmsToBuildUrlWith).getUrl();
        }
        // For example, {redirecturi: U, mode: "wb_messages"} returns U, but {redirecturi: U, mode:
        // "other"} returns null. A built telehealth URL always passes, since telehealth is in the
        // list.
        if (isSupportedMode((String)deepLinkParms.get("mode"))) {
            return url;
        }
        return null;
    }

    @Override
    public Intent createMyChartNowIntent(Context context, Map deepLinkParms) {
        if (context == null) {
            return null;
        }
        String url = buildMyChartNowUrl(deepLinkParms);
        if (url == null) {
            return null;
        }

        // The deep link component is looked up again here because it is needed to turn the URL
        // into an intent; if it is missing, the result is null.
        IDeepLinkComponentAPI deepLinkAPI = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        if (deepLinkAPI == null) {
            return null;
        }
        return deepLinkAPI.buildIntentForUrl(url, context);
    }
    /**
     * Load MyChartNow data for a context and activity
     * @param context             Context to load from
     * @param onCompleteListener  Notifications on Complete
     */
    @Override
    public void loadMyChartNowData(final Context theContext, PatientContext context, String activity, final OnWebServiceCompleteListener onCompleteListener) {
        // When either argument is null, the method returns without calling onCompleteListener at
        // all.
        if (context == null || activity == null) {
            return;
        }
        // An EncounterContext is replaced by the plain patient context of the same patient
        if (context instanceof EncounterContext) {
            // The replacement makes the fetch and its cache key the patient level context, shared
            // with loadMyChartNowActivities.
            context = ContextProvider.getInstance().getPatientContext(context.getOrganization(), context.getUser(), context.getPatient());
        }

        final PatientContext targetContext = context;
        final MyChartNowFeatureType target = MyChartNowFeatureType.enumFromActivity(activity);

        // Fetch Now Data
        fetchNowInfo(context, new OnWebServiceCompleteListener() {
            // Got Now Info
            public void onNowInfoLoaded(final NowInfo now) {
                if (now == null || now.getEncounter() == null) {
                    onCompleteListener.onWebServiceComplete(null);
                    return;
                }
                // Only the first feature whose type matches the activity reports its URL. If no
                // feature matches, onCompleteListener is never called.
                for (Feature feature : now.getEncounter().getFeatures()) {
                    if (feature.getFeatureType() == target) {
                        String url = feature.getUrl(theContext, targetContext);
                        onCompleteListener.onWebServiceComplete(url);
                        break;
                    }
                }
            }

            // Fetch now data complete
            @Override
            public void onWebServiceComplete(Object response) {
                this.onNowInfoLoaded((NowInfo)response);
            }
        }, new OnWebServiceErrorListener() {
            // A failed fetch is reported as a completion with a null result, the same as a missing
            // encounter.
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // Nothing to load
                onCompleteListener.onWebServiceComplete(null);
            }
        });
        return;
    }

    /**
     * Returns the value stored by setCurrentActivity.
     */
    @Override
    public String getCurrentMyChartNowActivity() {
        return currentActivity;
    }

    @Override
    public Fragment createMyChartNowFragment(PatientContext context) {
        // Each of the four fragment factories returns null unless access is ACCESS_ALLOWED, so
        // callers must handle a null fragment.
        if (checkMyChartNowAccess(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return ActivitiesFragment.getInstance(context);
    }
    @Override
    public Fragment createMyChartNowActivitiesFragment(PatientContext context) {
        if (checkMyChartNowAccess(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return FeedFragment.getInstance(context);
    }
    @Override
    public Fragment createMyChartNowSummaryFragment(PatientContext context) {
        if (checkMyChartNowAccess(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return ActivityDetailFragment.getInstance(context);
    }

    @Override
    public Fragment createMyChartNowTabFragment(PatientContext context, String activity, boolean pushed) {
        if (checkMyChartNowAccess(context) != ComponentAccessResult.ACCESS_ALLOWED) {
            return null;
        }
        return ActivityDetailFragment.newInstance(context, activity, pushed);
    }

    /**
     * Returns true for a null context, for a missing entry, or for a stale one. Unlike
     * getCachedInfo, it does not remove a stale entry.
     */
    public Boolean needsRefresh(PatientContext context) {
        if (context == null) {
            return true;
        }
        CachedNowInfo cached = (CachedNowInfo) cachedInfo.get(context);
        if (cached != null && !cached.isStale()) {
            return false;
        }
        return true;
    }

    @Override
    public int getMyChartNowIconResId(String activityName) {
        // The activity name is mapped to a NowContextID, whose icon resource is returned.
        NowContextID myChartNowActivity = NowContextID.getValueFromString(activityName);
        if (myChartNowActivity == null) {
            return 0;
        }
        // An unknown name gives 0.
        return myChartNowActivity.getIcon();
    }

    @Override
    public void loadMyChartNowActivities(final PatientContext context, final OnMyChartNowActivitiesLoaded onCompleteListener) {
        // A missing context, patient or user is reported synchronously as a successful load with a
        // null list, not as an error.
        if ((context == null) || (context.getPatient() == null) || (context.getUser() == null))
        {
            onCompleteListener.myChartNowActivitiesLoaded(null);
            return;
        }

        fetchNowInfo(context, new OnWebServiceCompleteListener() {
            public void onNowInfoLoaded(final NowInfo now) {
                // A null NowInfo gives an empty list rather than null, because
                // collectFeatureActivities checks for it.
                onCompleteListener.myChartNowActivitiesLoaded(buildActivityList(MyChartNowComponentAPI.this, now, context));
            }

            @Override
            public void onWebServiceComplete(Object response) {
                this.onNowInfoLoaded((NowInfo)response);
            }
        }, new OnWebServiceErrorListener() {
            @Override
            public void onWebServiceError(WebServiceFailedException e) {
                // The error message id comes from the patient's now context id. It is 0 when that
                // id is empty or when NowContextID does not recognise it.
                String nowContextId = context.getPatient().getNowContextId();

                NowContextID id = null;
                if (!StringUtils.isNullOrEmpty(nowContextId)) {
                    id = NowContextID.getValueFromString(nowContextId);
                }
                int errId = id != null ? id.getGenericErrorMessage() : 0;
                onCompleteListener.myChartNowActivitiesError(errId);
            }
        });
    }

    @Override
    public ArrayList getMyChartNowEncounterReasons(IPEEncounter epicEncounter) {
        // Reason names of a NowEncounter; any other encounter has none
        Collection reasons = new ArrayList();

        // Any encounter that is not a NowEncounter, including null, leaves the list empty, so an
        // empty ArrayList is returned.
        if (epicEncounter instanceof NowEncounter) {
            NowEncounter epicNowEncounter = (NowEncounter)epicEncounter;
            reasons = epicNowEncounter.getReasons();
        }


        // Each reason is mapped to its name, in the order the collection iterates.
        return (ArrayList)reasons.stream()
                .map(reason -> getReasonName((EncounterReason) reason))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    private static String getReasonName(EncounterReason encounterReason) {
        return encounterReason.getName();
    }

    /**
     * Static bridges that let the anonymous listeners reach the private instance methods through
     * an explicit instance.
     */
    static ArrayList buildActivityList(MyChartNowComponentAPI that, NowInfo now, PatientContext context) {
        return that.collectFeatureActivities(now, context);
    }

    static void storeCachedInfo(MyChartNowComponentAPI that, PatientContext context, NowInfo now) {
        that.cacheInfo(context, now);
    }

    // Activity descriptors of the encounter's features that the bedside context has security for
    private ArrayList collectFeatureActivities(NowInfo now, PatientContext context) {
        ArrayList items = new ArrayList();

        // Each null along the chain (info, encounter, bedside context, feature list, feature,
        // feature type, descriptor) skips that branch, so the result is never null but may be
        // empty.
        if (now != null) {
            NowEncounter encounter = now.getEncounter();
            if (encounter != null) {
                // Each successful load registers the encounter with ContextProvider, and the
                // bedside context is then requested for that same encounter.
                ContextProvider.getInstance().registerEncounters(context.getOrganization(), context.getUser(), context.getPatient(), Collections.singletonList(encounter));
                BedsideContext bedsideContext = ContextProvider.getInstance().getBedsideContext(context.getOrganization(), context.getUser(), context.getPatient(), encounter);
                if (bedsideContext != null) {
                    ArrayList<Feature> features = encounter.getFeatures();
                    if (features != null) {
                        for (Feature feature : features) {
                            if (feature != null) {
                                MyChartNowFeatureType featureType = feature.getFeatureType();
                                // A feature is listed only when its type has security for the
                                // bedside context.
                                if ((featureType != null) && (featureType.hasSecurityForEncounter(bedsideContext))) {
                                    String activity = MyChartNowFeatureType.getFeatureActivityDescriptor(feature.getFeatureType());
                                    if (activity != null) {
                                        items.add(activity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return items;
    }

    /**
     * Access requires a patient with a now context id.
     */
    @Override
    public ComponentAccessResult checkMyChartNowAccess(PatientContext context) {
        // The checks run in order: a missing context or patient gives NOT_AUTHENTICATED before any
        // security check, and an empty now context id gives MISSING_SECURITY.
        if ((context == null) || (context.getPatient() == null)) {
            return ComponentAccessResult.NOT_AUTHENTICATED;
        }
        String contextString = context.getPatient().getNowContextId();

        if (StringUtils.isNullOrEmpty(contextString)) {
            return ComponentAccessResult.MISSING_SECURITY;
        }
        return ComponentAccessResult.ACCESS_ALLOWED;
    }

    @Override
    public void setMyChartNowAutoRefresh(boolean enabled) {
        // The flag is only stored here and read back by isMyChartNowAutoRefreshEnabled.
        autoRefreshEnabled = enabled;
    }

    /** The current activity was the other patient's; cached info is kept per patient. */
    @Override
    public void onPatientContextChanged() {
        setCurrentActivity("");
    }

    /**
     * Tells MyChart Now that the encounter's activity is open: it becomes the current activity and
     * the activity's badge is invalidated.
     */
    @Override
    public void openMyChartNowEncounter(Context context, EncounterContext encounterContext, String activity) {
        setCurrentActivity(activity);
        invalidateMyChartNowBadge(context, encounterContext, activity);
    }

    @Override
    public synchronized void invalidateMyChartNowBadge(Context context, EncounterContext encounterContext, String activity) {
        // Receivers must use these exact action and extra key strings. The broadcast is local, so
        // it reaches only receivers registered through BroadcastManager inside this app.
        Intent intent = new Intent("com.brivitra.patientengagement.mychartnow.broadcast.IMyChartNowComponentAPI#ACTION_BADGE_INVALIDATED");
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ENCOUNTER_CONTEXT", encounterContext);
        intent.putExtra("IMyChartNowComponentAPI#EXTRA_BADGE_INVALIDATED_ACTIVITY", activity);
        BroadcastManager.sendLocalBroadcast(context, intent);
    }

    @Override
    public void refreshMyChartNow() {
        // After this, every patient's next fetch goes to the network, whatever its age.
        cachedInfo.clear();
        setCurrentActivity("");
    }


    public void setCurrentActivity(String activityIdentifier) {
        currentActivity = activityIdentifier;
    }

    @Override
    public List getMyChartNowItems() {
        ArrayList values = new ArrayList();

        // The string value of every NowContextID except None
        for (NowContextID contextId : NowContextID.values()) {
            // Items follow the declaration order of NowContextID.values().
            if (contextId == NowContextID.None) {
                continue;
            }
            String display = NowContextID.getStringFromValue(contextId);
            values.add(display);
        }
        return values;
    }

    @Override
    public CharSequence getMyChartNowTitle(Context context, String activityName) {
        // An unrecognised activity name gives null instead of a title.
        NowContextID myChartNowActivity = NowContextID.getValueFromString(activityName);
        if (myChartNowActivity == null) {
            return null;
        }
        return myChartNowActivity.getOtherActivityListTitle(context);
    }


}
