/*
 * Keeps the home-page feed for the current person in a LiveData and reloads it from a web service.
 * getFeedLiveData registers a receiver for feed-invalidation broadcasts and, on its first call,
 * creates the FeedLiveData and runs loadFeed. loadFeed clears the feed, asks a FeedRequester
 * (ItemFeedLoader by default) for it, drops null entries and hands the subjects to publishFeed.
 * publishFeed orders subjects by the account holders given to setPerson, with the current person
 * first, and after a successful load audits the first subject's explore-more items. The shared
 * _loadingStatus field gates every callback: a canceled load publishes nothing, a failure
 * publishes a one-item error feed, and invalidations that arrive with no active observers wait for
 * reloadIfPending.
 */
package com.brivitra.patientengagement.homepage.itemfeed.webservice;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.ComponentAccessResult;
import com.brivitra.patientengagement.core.component.IApplicationComponentAPI;
import com.brivitra.patientengagement.core.component.IMessagingComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartNowComponentAPI;
import com.brivitra.patientengagement.core.component.IMyChartRefComponentAPI;
import com.brivitra.patientengagement.core.model.LiveModel;
import com.brivitra.patientengagement.core.model.PEOrganizationInfo;
import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.IPEPatient;
import com.brivitra.patientengagement.core.session.IPEPerson;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.session.UserContext;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.utilities.broadcast.BroadcastManager;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreAuditFactory;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreGroupItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.exploremore.ExploreMoreItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.ErrorFeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.FeedItem;
import com.brivitra.patientengagement.homepage.itemfeed.webservice.items.NotificationPreferencesFeedItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * LiveModel that holds data about the viewed HomeFeed.
 */
public class HomeFeedViewModel extends LiveModel implements FeedLiveData.Refreshable {
    /**
     * removeFeedItem reaches these observers through weak references from the FeedLiveData and
     * calls onFeedItemRemoved on each one still alive, passing the whole subject list and the
     * removed item.
     */
    public interface FeedChangeObserver extends Observer {
        void onFeedItemRemoved(@NonNull Object list, @NonNull final Object item);
    }

    /**
     * Created lazily by createFeedLiveData or publishFeed and then kept; loadFeed writes to it
     * directly, so it must exist before a load starts.
     */
    private FeedLiveData feedData;
    /**
     * Set through setPerson; its identifier picks the subject moved to the front of the feed, and
     * it is the person whose explore-more items are audited.
     */
    private IPEPerson person;
    /**
     * Account holders in display order, used by sortSubjects to order feed subjects; while it is
     * null the server order is kept.
     */
    private List subjects;
    /**
     * Holds a user context only while the invalidation receiver has deferred a refresh; loadFeed
     * clears it and reloadIfPending reads it.
     */
    private UserContext userContext;
    /**
     * Set by callers; the organization callback in loadFeed resets it to false on a first load or
     * when a new organization appears.
     */
    private boolean refreshing = false;
    /**
     * Despite its name this holds the PEOrganizationInfo list last delivered to FeedLoadCallback,
     * not feed items; loadFeed compares new organization IDs against it.
     */
    private List feedItems;
    /**
     * True when an invalidation broadcast arrived while nobody was observing the feed.
     */
    private boolean pendingRefresh;

    /**
     * Non-null from its creation in getFeedLiveData until unregisterReceiver clears it.
     */
    private BroadcastReceiver invalidationReceiver;

    /**
     * Constructs a new HomeFeedViewModel.
     */
    public HomeFeedViewModel(@NonNull final Application application) {
        super(application);
    }

    public void setRefreshing(boolean val) {
        refreshing = val;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Returns the organization list described on the field, which stays null until the first
     * organization callback.
     */
    public List getFeedItems() {
        return feedItems;
    }

    @Override
    protected void onCleared() {
        super.onCleared();


        // Unregistering here means invalidation broadcasts no longer reach a cleared model.
        unregisterReceiver();
    }

    public IPEPerson getPerson(){
        return person;
    }

    /**
     * Synchronized with getInvalidationReceiver; nulling the field lets a later getFeedLiveData
     * register a fresh receiver.
     */
    private synchronized void unregisterReceiver() {
        if (invalidationReceiver != null) {
            BroadcastManager.unregisterReceiver(getApplication(), invalidationReceiver);
            invalidationReceiver = null;
        }
    }

    /**
     * Returns a LiveData within a ViewModel that holds the data for the viewed HomeFeed. This will
     * create the LiveData the first time it is called, and any subsequent times will just return that
     * cached LiveData.
     *
     * @return LiveData within a FeedViewModel that holds and caches the data for the viewed HomeFeed.
     */
    public LiveData getFeedLiveData(Context context, UserContext userContext) {
        // Registration happens only while no receiver exists, so the user context passed on the
        // first call is the one the receiver keeps using for its reloads.
        if (invalidationReceiver == null) {
            BroadcastManager.registerReceiver(getApplication(),
                    getInvalidationReceiver(userContext), "com.brivitra.patientengagement.homepage.broadcast.FeedLiveModel#ACTION_HOME_PAGE_FEED_INVALIDATED");
        }
        // createFeedLiveData starts a load only when the LiveData does not exist yet, so later
        // calls just return the cached object.
        return createFeedLiveData(context, userContext, new ItemFeedLoader());
    }

    private synchronized BroadcastReceiver getInvalidationReceiver (final UserContext userContext) {
        if (invalidationReceiver == null) {
            invalidationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Reload at once only if someone is watching; otherwise the work is deferred
                    // so an unseen feed is not fetched.
                    if (feedData != null && feedData.hasActiveObservers()) {
                        loadFeed(context, userContext, new ItemFeedLoader());

                    } else {
                        // otherwise set flag for a later reload
                        pendingRefresh = true;
                        // The context is saved so that reloadIfPending can run the deferred load
                        // with it.
                        HomeFeedViewModel.this.userContext = userContext;

                    }
                }
            };
        }
        return invalidationReceiver;
    }

    /**
     * Constructs the LiveData object and starts loading the data, if not done yet.
     */
    public LiveData createFeedLiveData(Context context, UserContext userContext, FeedRequester requester) {
        // The first call creates the LiveData and starts the load with the supplied requester; a
        // different requester on a later call is ignored.
        if (feedData == null) {
            feedData = new FeedLiveData(this);
            loadFeed(context, userContext, requester);
        }
        return feedData;
    }

    /**
     * Fetch the feed through the given requester.
     * When the feed has been fetched, publish it to the feed data LiveData.
     */
    private void loadFeed(Context context, UserContext userContext, FeedRequester requester) {
        // A load requested during LOADING is dropped, so an invalidation mid-load does not start a
        // parallel request; after SUCCESS, FAILURE or CANCELED a new load may start.
        if (_loadingStatus == LoadingStatus.LOADING) {
            // If already loading, don't load again.
            return;
        }
        // This load satisfies any deferred refresh, so the flag and the saved context are cleared.
        pendingRefresh = false;
        this.userContext = null;
        _loadingStatus = LoadingStatus.LOADING;
        // Setting an empty list directly, bypassing publishFeed, clears the shown feed without
        // sorting or auditing while the request runs.
        feedData.setValue(new LinkedList());
        requester.fetchFeed(
                userContext, buildFeedRequest(context, userContext),
                new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {

                    @Override
                    public void onWebServiceComplete(final GetMixedItemFeedResponse response) {
                        // Every callback checks CANCELED first because cancelLoading may already
                        // have published the error feed.
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            // The loading operation was canceled; don't attempt to publish anything.
                            return;
                        }
                        // The status must be SUCCESS before publishFeed runs, because publishFeed
                        // audits explore-more items only in that state.
                        _loadingStatus = LoadingStatus.SUCCESS;
                        // Publish the returned feed to the LiveData object.
                        List subjectList = response.getSubjects();
                        if (subjectList != null) {


                            // Walking backwards lets remove drop null subjects and null items
                            // without shifting entries not yet visited; for example subjects [s0,
                            // null, s2] are visited as s2, null, s0 and end as [s0, s2].
                            for (int j = subjectList.size() - 1; j >= 0; j--) {
                                if (subjectList.get(j) == null) {
                                    subjectList.remove(j);
                                } else {
                                    for (int k = ((Subject) subjectList.get(j)).getFeedItems().size() - 1; k >= 0; k--) {
                                        if (((Subject) subjectList.get(j)).getFeedItems().get(k) == null) {
                                            ((Subject) subjectList.get(j)).getFeedItems().remove(k);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A missing subject list is published as an empty feed rather than
                            // null.
                            subjectList = new ArrayList<>();
                        }
                        publishFeed(subjectList);
                    }
                },
                new OnWebServiceErrorListener() {

                    @Override
                    public void onWebServiceError(final WebServiceFailedException e) {
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            // The loading operation was canceled; don't attempt to publish anything.
                            return;
                        }
                        _loadingStatus = LoadingStatus.FAILURE;
                        // The exception is null, for example, when ItemFeedLoader finds the
                        // HOME_PAGE feature unavailable, so a stack trace is printed only for a
                        // real exception; the error feed is shown either way.
                        if (e != null && e.getException() != null) {
                            e.getException().printStackTrace();
                        }
                        showErrorFeed();
                    }
                }, new FeedLoadCallback() {
                    @Override
                    public void onFeedLoaded(List organizations) {
                        if (_loadingStatus == LoadingStatus.CANCELED) {
                            // The loading operation was canceled; don't attempt to publish anything.
                            return;
                        }
                        // Compares the new organization IDs with those stored from the previous
                        // load. If every incoming ID is already known, e.g. known [1, 2] and
                        // incoming [2], the list is replaced and refreshing is left as it is; an
                        // unknown ID such as 3, or no previous list, falls through and resets
                        // refreshing to false.
                        if (organizations != null && feedItems != null) {
                            boolean hasNewOrganization = false;
                            for (PEOrganizationInfo info : (List<PEOrganizationInfo>) organizations) {
                                // check if new org
                                boolean found = false;
                                for (PEOrganizationInfo knownInfo : (List<PEOrganizationInfo>) feedItems) {
                                    if (knownInfo.getOrganizationID().equals(info.getOrganizationID())) {
                                        found = true;
                                    }
                                }
                                if (!found) {
                                    hasNewOrganization = true;
                                    break;
                                }
                            }
                            if (!hasNewOrganization) {
                                feedItems = organizations;
                                return;
                            }
                        }
                        refreshing = false;
                        feedItems = organizations;

                    }
                }
        );
    }

    @Override
    public void reloadIfPending() {
        // Runs the deferred load with the application as Context and the user context the receiver
        // saved.
        if (pendingRefresh) {
            loadFeed(getApplication(), userContext,
                    new ItemFeedLoader());
        }
    }

    /**
     * Cancel any loading operation, and publish an "error feed" to the LiveData object.
     */
    public void cancelLoading() {
        // Setting CANCELED first makes any response still in flight return without publishing, and
        // leaves loadFeed free to start again.
        _loadingStatus = LoadingStatus.CANCELED;
        // Because the status is CANCELED, publishFeed skips the explore-more audit for this error
        // feed.
        showErrorFeed();
    }

    /**
     * Changing the person re-sorts the feed already shown; it does not fetch a new one.
     */
    public void setPerson(IPEPerson person, List subjects) {

        // The same person again (by identifier) leaves the feed as it is.
        if (this.person != null && person != null && Objects.equals(this.person.getIdentifier(), person.getIdentifier())) {
            return;
        }
        this.person = person;
        this.subjects = subjects;
        // Republishing through publishFeed re-sorts with the new person and subjects, and audits
        // again if the last load succeeded.
        if (feedData != null && feedData.getValue() != null)
            publishFeed(feedData.getValue());

    }


    public void removeFeedItem(@NonNull FeedItem feedItem, @Nullable String linkUrl) {
        // Only the first subject whose list holds an equal item loses it. The removal happens in
        // place on the published list without calling setValue, so change observers learn of it
        // only through onFeedItemRemoved.
        if (feedItem != null) {
            if (feedData != null && feedData.getValue() != null) {
                for (Subject subject : feedData.getValue()) {
                    if (subject.getFeedItems() != null && subject.getFeedItems().remove(feedItem)) {
                        for (final WeakReference<FeedChangeObserver> ref : feedData.getFeedChangeObservers()) {
                            FeedChangeObserver observer = ref.get();
                            if (observer != null) {
                                observer.onFeedItemRemoved(feedData.getValue(),
                                        feedItem);
                            }
                        }
                        // With a link, the follow-up action runs for the person this subject maps
                        // to under the first user of the organization context.
                        if (!StringUtils.isNullOrEmpty(linkUrl)) {
                            IPEPerson person = subject.getPersonForAccount(ContextProvider.get().getUserContext(ContextProvider.get().getOrganizationContext().getOrganization(), ContextProvider.get().getOrganizationContext().getUsers().get(0)));
                            routeFeedItemAction(person, feedItem, linkUrl, new ItemFeedLoader());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Routes by topic ID: three IDs go to the component API registered under
     * ComponentAPIKey.MyChartRef, and each is skipped when that API is not registered; every other
     * ID fetches item details through the requester.
     */
    private void routeFeedItemAction(@NonNull final IPEPerson person, @NonNull final FeedItem feedItem, @NonNull final String url,
                                     @NonNull FeedRequester feedRequester) {
        switch (feedItem.getTopicId()) {
            case 15:
                IMyChartRefComponentAPI api = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI.class);
                // Sign-in starts only for a NotificationPreferencesFeedItem whose link is exactly
                // the confirm-action URL, using that item's email and phone.
                if (api != null && feedItem instanceof NotificationPreferencesFeedItem &&
                        url.equals("epichttp://notificationPreferences/confirmAction")) {
                    NotificationPreferencesFeedItem item = (NotificationPreferencesFeedItem) feedItem;
                    api.startSignInTask(item.getEmail(), item.getPhone());
                }
                break;
            case 43:
                IMyChartRefComponentAPI api2 = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI.class);
                if (api2 != null) {
                    api2.setSessionActive(true);
                }
                break;
            case 701:
                IMyChartRefComponentAPI api3 = ComponentAPIProvider.getSharedInstance().getComponentAPI(ComponentAPIKey.MyChartRef,
                        IMyChartRefComponentAPI.class);
                if (api3 != null) {
                    api3.cleanUp();
                }
                break;
            default:
                // Both listeners are empty, so the detail response and any error are discarded.
                feedRequester.fetchFeedItemDetails(person, url, new OnWebServiceCompleteListener<FeedItemDetailsResponse>() {

                    @Override
                    public void onWebServiceComplete(final FeedItemDetailsResponse response) {

                    }
                }, new OnWebServiceErrorListener() {

                    @Override
                    public void onWebServiceError(final WebServiceFailedException e) {

                    }
                }, feedItem);
                break;
        }
    }


    /**
     * Houses logic for how to load home page feed response objects.
     */
    public interface FeedRequester {
        /**
         * Load feed response
         *
         * @param onSuccess callback for successful load
         * @param onError callback for failure/exception
         */
        void fetchFeed(@Nullable UserContext context, GetItemFeedRequest request,
                             @NonNull OnWebServiceCompleteListener<GetMixedItemFeedResponse> onSuccess,
                             @Nullable OnWebServiceErrorListener onError, @Nullable FeedLoadCallback feedLoadCallback);

        /**
         * Load feed item response
         *
         * @param onSuccess callback for successful load
         * @param onError callback for failure/exception
         */
        void fetchFeedItemDetails(@Nullable IPEPerson person, @NonNull String url, @NonNull OnWebServiceCompleteListener<FeedItemDetailsResponse> onSuccess,
                                  @Nullable OnWebServiceErrorListener onError, @NonNull FeedItem feedItem);
    }

    /**
     * Called when a new feed is loaded, prior to notifying observers of the new object, with the
     * organizations (PEOrganizationInfo) the feed comes from.
     */
    public interface FeedLoadCallback {
        void onFeedLoaded(List organizations);
    }

    /**
     * Default FeedRequester backed by FeedWebServiceFactory; it also sends the explore-more audit
     * that publishFeed triggers.
     */
    private class ItemFeedLoader implements FeedRequester {
        @Override
        public void fetchFeed(@Nullable UserContext context, final GetItemFeedRequest request,
                              @NonNull final OnWebServiceCompleteListener<GetMixedItemFeedResponse> onSuccess,
                              @Nullable final OnWebServiceErrorListener onError, @Nullable final FeedLoadCallback feedLoadCallback) {
            // Without an organization that offers HOME_PAGE no request is made and onError
            // receives null, which loadFeed turns into the error feed.
            if (context.getOrganization() != null && context.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                final WebService<GetMixedItemFeedResponse, GetItemFeedRequest> webService =
                        FeedWebServiceFactory.getInstance().getItemFeed(context, request);
                webService.setCompleteListener(new OnWebServiceCompleteListener<GetMixedItemFeedResponse>() {
                            @Override
                            public void onWebServiceComplete(GetMixedItemFeedResponse response) {
                                // The organization callback runs before onSuccess, so feedItems
                                // already holds the new organization list when loadFeed publishes
                                // the feed.
                                feedLoadCallback.onFeedLoaded(webService.getOrganizationInfoList());
                                onSuccess.onWebServiceComplete(response);
                            }
                        })
                        .setErrorListener(onError)
                        .run();
            } else {
                onError.onWebServiceError(null);
            }


        }

        @Override
        public void fetchFeedItemDetails(@Nullable final IPEPerson person, @NonNull final String url,
                                         @NonNull final OnWebServiceCompleteListener<FeedItemDetailsResponse> onSuccess,
                                         @Nullable final OnWebServiceErrorListener onError, @NonNull final FeedItem feedItem) {
            // Details are requested for the first user of the organization context; when the
            // person is a patient, that patient's context is used instead.
            OrganizationContext organizationContext = ContextProvider.get().getOrganizationContext();
            if (organizationContext != null && organizationContext.getUsers() != null) {
                UserContext firstUserContext = ContextProvider.get().getUserContext(
                        ContextProvider.get().getOrganizationContext().getOrganization(),
                        ContextProvider.get().getOrganizationContext().getUsers().get(0));
                // When HOME_PAGE is unavailable nothing is sent and neither listener is called.
                if (firstUserContext.getOrganization() != null && firstUserContext.getOrganization().isFeatureAvailable(SupportedFeature.HOME_PAGE)) {
                    UserContext userContext = firstUserContext;
                    if (person instanceof IPEPatient) {
                        userContext = ContextProvider.get().getPatientContext(firstUserContext.getOrganization(), firstUserContext.getUser(), (IPEPatient) person);
                    }
                    // strip the "epichttp://" scheme
                    final String relativeUrl = url.startsWith("epichttp://") ? url.substring(11) : "";
                    // Care-everywhere data decides whether details come from an external
                    // organization; without it the item is treated as local and the organization
                    // ID is empty.
                    boolean isExternal = feedItem.getCareEverywhereInformation() != null &&
                            feedItem.getCareEverywhereInformation().isExternal();
                    String externalOrg = feedItem.getCareEverywhereInformation() != null ?
                            feedItem.getCareEverywhereInformation().getOrganizationID() : "";
                    final WebService<FeedItemDetailsResponse, ?> webService =
                            FeedWebServiceFactory.getInstance().getFeedItemDetails(userContext, relativeUrl, isExternal,externalOrg);
                    webService
                            .setCompleteListener(onSuccess)
                            .setErrorListener(onError)
                            .run();
                }
            }
        }

        /**
         * Make web service request to audit explore more GroupItems that have been displayed to user.
         *
         * @param person person for which to audit
         * @param groupItem contains the explore more items to audit
         */
        public void auditExploreMore(@Nullable IPEPerson person, @Nullable ExploreMoreGroupItem groupItem) {
            // Each guard returns silently: a missing person or group, no organization or users, or
            // no EXPLORE_MORE_AUDITING feature means no audit.
            if (person == null || groupItem == null) {
                return;
            }
            OrganizationContext organizationContext = ContextProvider.get().getOrganizationContext();
            if (organizationContext == null || organizationContext.getOrganization() == null ||
                    organizationContext.getUsers() == null || organizationContext.getUsers().size() <= 0) {
                return;
            }
            UserContext userContext = ContextProvider.get().getUserContext(organizationContext.getOrganization(),
                    ContextProvider.get().getOrganizationContext().getUsers().get(0));
            if (userContext == null || userContext.getOrganization() == null ||
                    !userContext.getOrganization().isFeatureAvailable(SupportedFeature.EXPLORE_MORE_AUDITING)) {
                return;
            }

            // Only non-empty identifiers are sent; a group where no item has an identifier still
            // sends a request with an empty list.
            ArrayList<String> identifiers = new ArrayList<>();
            for (ExploreMoreItem item : groupItem.getItems()) {
                if (!StringUtils.isNullOrEmpty(item.getIdentifier())) {
                    identifiers.add(item.getIdentifier());
                }
            }

            AuditExploreMoreViewRequest request = new AuditExploreMoreViewRequest(identifiers);
            // A user is audited under the user context; any other person is cast to IPEPatient and
            // audited under that patient's context, so non-user persons must be patients.
            if (person instanceof IPEUser) {
                ExploreMoreAuditFactory.getInstance().auditExploreMoreView(userContext, request).run();
            } else {
                PatientContext patientContext = ContextProvider.get().getPatientContext(
                        ContextProvider.get().getOrganizationContext().getOrganization(),
                        userContext.getUser(),
                        (IPEPatient) person);
                ExploreMoreAuditFactory.getInstance().auditPatientExploreMoreView(patientContext, request).run();
            }
        }
    }

    /**
     * Orders feed subjects and returns the result; a null person or null subjects returns
     * sortedSubjects unchanged. Matched subjects are removed from sortedSubjects, so the caller's
     * list is modified.
     */
    public static List sortSubjects(IPEPerson person, List subjects, List sortedSubjects) {
        if (person != null && subjects != null) {
            List sorted = new ArrayList();
            // Each account holder takes the first subject whose account ID matches its identifier,
            // ignoring case; the break right after remove stops the inner loop from continuing
            // over the changed list.
            for (IPEPerson accountHolder : (List<IPEPerson>) subjects) {
                for (Subject subject : (List<Subject>) sortedSubjects) {
                    if (subject.getAccountId() != null && subject.getAccountId().equalsIgnoreCase(accountHolder.getIdentifier())) {
                        sorted.add(subject);
                        sortedSubjects.remove(subject);
                        break;
                    }
                }
            }
            // Subjects with no matching holder keep their incoming order at the end.
            if (sortedSubjects.size() > 0) {
                sorted.addAll(sortedSubjects);
            }
            // The current person's subject then moves to the front. Example: holders [A, B],
            // incoming [b, x, a] and person B give [a, b] plus [x], and then [b, a, x].
            int personIndex = -1;
            for (int i = 0; i < sorted.size(); i++) {
                if (((Subject) sorted.get(i)).getAccountId() != null &&
                        ((Subject) sorted.get(i)).getAccountId().equalsIgnoreCase(person.getIdentifier())) {
                    personIndex = i;
                    break;
                }
            }
            // Index 0 needs no move, and -1 means the person has no subject.
            if (personIndex > 0) {
                Subject personSubject = (Subject) sorted.get(personIndex);
                sorted.remove(personIndex);
                sorted.add(0, personSubject);
            }
            return sorted;
        }
        return sortedSubjects;
    }

    /**
     * Creates the LiveData if no load has done so yet, so publishing works even before
     * createFeedLiveData.
     */
    public void publishFeed(List subjectList) {
        if (feedData == null) {
            feedData = new FeedLiveData(this);
        }
        // Sorting uses the person and subjects from setPerson; with none set the list keeps its
        // server order.
        subjectList = sortSubjects(person, subjects, subjectList);
        feedData.setValue(subjectList);

        // Audit the Explore More items of the first displayed subject
        if (feedData.getValue().size() > 0 && _loadingStatus == LoadingStatus.SUCCESS) {
            ItemFeedLoader loader = new ItemFeedLoader();
            loader.auditExploreMore(person, feedData.getValue().get(0).getExploreMoreItem());
        }
    }

    private void showErrorFeed() {
        List<FeedItem> feedItemList = new ArrayList<>();
        feedItemList.add(new ErrorFeedItem());
        // A subject with a null account never matches in sortSubjects, so the error feed is
        // published as this single subject.
        Subject errorSubject = new Subject(null, feedItemList);
        List errorSubjects = new ArrayList();
        errorSubjects.add(errorSubject);
        publishFeed(errorSubjects);
    }

    /**
     * Builds the feed request from optional component APIs, each falling back to a default when
     * its API is not registered.
     */
    private GetItemFeedRequest buildFeedRequest(final Context context, final UserContext userContext) {
        final List<IMyChartRefComponentAPI.SecondaryLoginMethod> secondaryLoginMethods;

        String monitoredCsn = null;
        boolean hasPendingInviteeAcctSwitch = false;

        IMyChartRefComponentAPI myChartRefAPI = ComponentAPIProvider.getSharedInstance().
                getComponentAPI(ComponentAPIKey.MyChartRef, IMyChartRefComponentAPI.class);

        // Without that API there are no secondary login methods, no monitored CSN and no pending
        // account switch.
        if (myChartRefAPI != null) {
            secondaryLoginMethods = myChartRefAPI.getAvailableSecondaryLoginMethods(context);
            monitoredCsn = myChartRefAPI.getMonitoredAppointmentCsn(context);
            hasPendingInviteeAcctSwitch = myChartRefAPI.hasPendingLogin();
        } else {
            secondaryLoginMethods = new ArrayList<>();
        }

        String appDisplayName = "";
        IApplicationComponentAPI application = ComponentAPIProvider.getSharedInstance().
                getComponentAPI(ComponentAPIKey.Application, IApplicationComponentAPI.class);
        if (application != null) {
            appDisplayName = application.getAppDisplayName(context);
        }

        IMyChartNowComponentAPI myChartNowComponentAPI = ComponentAPIProvider.getSharedInstance().
                getComponentAPI(ComponentAPIKey.MyChartNow, IMyChartNowComponentAPI.class);
        // The items are joined with commas, e.g. [a, b] becomes a,b; a missing API gives an empty
        // string.
        String myChartNowItems = myChartNowComponentAPI == null ? "" : TextUtils.join(",", myChartNowComponentAPI.getMyChartNowItems());
        String websiteName = "";
        if (userContext != null && userContext.getOrganization() != null) {
            websiteName = userContext.getOrganization().getWebsiteName();
        }

        IMessagingComponentAPI messagingComponentAPI = ComponentAPIProvider.getSharedInstance()
                .getComponentAPI(ComponentAPIKey.Messages, IMessagingComponentAPI.class);
        boolean isMessagingRestricted = false;
        PatientContext patientContext = null;
        // Messaging access is checked for the first patient of the user context only; with no
        // patients or no messaging API, messaging stays unrestricted.
        if ((userContext != null) && (userContext.getPatients() != null) && (userContext.getPatients().size() > 0)){
            IPEPatient patient = userContext.getPatients().get(0);
            patientContext = ContextProvider.get().getPatientContext(userContext.getOrganization(), userContext.getUser(), patient);
        }
        if (messagingComponentAPI != null && patientContext != null &&
                messagingComponentAPI.checkMessagingAccess(patientContext) != ComponentAccessResult.ACCESS_ALLOWED) {
            isMessagingRestricted = true;
        }
        // The passcode and biometric flags record whether each method appears among the available
        // secondary login methods.
        return new GetItemFeedRequest(context, secondaryLoginMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.PASSCODE),
                secondaryLoginMethods.contains(IMyChartRefComponentAPI.SecondaryLoginMethod.BIOMETRIC),
                myChartNowItems, websiteName, monitoredCsn, hasPendingInviteeAcctSwitch, isMessagingRestricted, appDisplayName);
    }
}
