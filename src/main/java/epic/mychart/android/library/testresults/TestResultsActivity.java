package epic.mychart.android.library.testresults;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivitra.patientengagement.core.utilities.StringUtils;

import epic.mychart.android.library.R;
import epic.mychart.android.library.alerts.AlertsManager;
import epic.mychart.android.library.customactivities.TitledMyChartActivity;
import epic.mychart.android.library.custominterfaces.PagedLoader;
import epic.mychart.android.library.customobjects.ErrorInfo;
import epic.mychart.android.library.customviews.GrowableListView;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.ContentTextProvider;
import epic.mychart.android.library.organizations.OrganizationPopupFragment;
import epic.mychart.android.library.sharedmodel.IncrementalLoadingTracker;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.TestResultsResponse;
import epic.mychart.android.library.springboard.SpringboardDestination;
import epic.mychart.android.library.utilities.AppConfig;
import epic.mychart.android.library.utilities.InfiniteScrollListener;
import epic.mychart.android.library.utilities.ServiceRequest;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.XmlRequestBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Pages through test results either with per-organization trackers when H2G is on, or with a
 * single nextItemId cursor when it is off.
 */
public class TestResultsActivity extends TitledMyChartActivity implements PagedLoader {

    //The list view used to display the test results
    private GrowableListView listView;
    //Adapter used to display the test results in the listview
    private TestResultsAdapter adapter;
    //Whether or not a load has started - ensures that only one load is in progress at a time
    final AtomicBoolean loadStarted = new AtomicBoolean(false);
    //A view that gets shown while testResults are loading
    private View loadingView;
    //The ordered list of test result headers
    ArrayList<TestResultHeader> headers;
    //The server ID of the next item to load
    String nextItemId = "-1";
    //a text view for any disclaimers that the client wants at the beginning of the list
    private TextView pretextView;
    //a text view for any disclaimers that the client wants at the end of the list
    private TextView posttextView;

    //First visible position, if restored
    private int firstVisiblePosition;
    //First visible offset, if restored
    private int firstVisibleOffset;

    //A boolean indicating if the state of the activity was restored (saves time if we don't have to reload from the server)
    private boolean restored;
    //a boolean for if the data needs to be refreshed.
    boolean forceReload;
    //Indicates whether H2G is enabled.
    private boolean h2gEnabled;
    //Community test results being tracked.
    List<IncrementalLoadingTracker> trackers;
    //List of external organizations whose test results failed to load.
    List<OrganizationInfo> organizations = new ArrayList<>();

    /**
     * Calls the server to get the next batch of test results
     */
    @Override
    public void loadNextPage() {
        // The H2G path posts an XML body carrying every tracker, while the other path sends only
        // nextItemId as a list argument.
        if (h2gEnabled) {
            ServiceRequest<TestResultsResponse> request = new ServiceRequest(new TestResultsLoadCallback(this));
            request.setService(ServiceRequest.Service.MyChart_2017_Service);
            try {
                request.setShowLoading(false);
                request.setResponseClass(TestResultsResponse.class);
                // Always asks for external results; buildRequest is only ever called with true
                // here.
                request.post("TestResults/List", buildRequest(true), SessionState.getWebServer());
            } catch (IOException e) {
                ErrorInfo errorInfo = new ErrorInfo();
                errorInfo.setException(e);
                // A failure to build the request goes to the shared error handler instead of
                // sending a partial body.
                handleError(errorInfo, true);
            }

        }
        else {
            ServiceRequest request = new ServiceRequest<>(this, new TestResultsListCallback(this));
            request.setShowLoading(false);
            request.fetchList("testList", new String[] {nextItemId}, TestResultHeader.class, "Test");
        }
    }

    /**
     * Generates and returns the string for the request.
     * @param useExternal a boolean representing whether to include external providers.
     * @return the generated string
     * @throws IOException if the request could not be built.
     */
    private String buildRequest(boolean useExternal) throws IOException {
        XmlRequestBuilder request = new XmlRequestBuilder(ServiceRequest.Service.MyChart_2017_Service);
        request.startDocument();
        request.startTag("GetTestResultsRequest");
        request.startTag("nextLabMaps");
        // On the first H2G load trackers is null, so nextLabMaps goes out empty and the server
        // starts every organization from the beginning.
        if (trackers != null) {
            for (IncrementalLoadingTracker tracker: trackers) {
                request.startTag("IncrementalLoadingTracker");
                request.startTag("Organization");
                request.addElement("OrganizationID", tracker.getOrganization().getOrganizationID());
                request.addElement("OrganizationName", tracker.getOrganization().getOrganizationName());
                request.addElement("IsExternal", String.valueOf(tracker.getOrganization().isExternal()));
                request.endTag("Organization");
                // Echoes each tracker's cursor and done flag back so the server resumes each
                // organization where it stopped.
                request.addElement("NextItemID", tracker.getNextItemId());
                request.addElement("Done", String.valueOf(tracker.isDone()));
                request.endTag("IncrementalLoadingTracker");
            }
        }
        request.endTag("nextLabMaps");
        request.addElement("showExternal", Boolean.toString(useExternal));
        request.endTag("GetTestResultsRequest");
        request.endDocument();
        return(request.toString());
    }

    /**
     * Updates the view of the activity as needed
     */
    protected void updateView() {
        adapter.notifyDataSetChanged();
        showContent();
    }

    /**
     * Shows the error banner, the loaded results and the final list state once a load is done
     */
    @Override
    protected void onLoadComplete() {
        // The banner is shown before the list refresh so a failed organization shows up together
        // with the new page.
        showH2GErrorBanner();
        updateView();
        // Runs last so the footer decision sees the trackers or nextItemId set by the load that
        // just finished.
        refreshListState();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.wp_tes_test_results;
    }

    /**
     * Hide the loading dialog and show the content
     */
    private void showContent() {
        loadingView.setVisibility(View.GONE);

        //now show the what was hidden to the user at page load
        View parentLayout = findViewById(R.id.wp_testresults_parent);
        if (parentLayout != null) {
            parentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //headers may already have been restored
        if (headers == null) {
            // Restored headers are kept; only a fresh start gets an empty list, sized for an
            // initial batch of 25.
            headers = new ArrayList<>(25);
        }

        h2gEnabled = SessionState.hasFeature2017(AuthenticateResponse.Available2017Features.H2G_ENABLED);
    }

    @Override
    @SuppressLint("NewApi")
    protected void setupViews() {
        setTitle(SpringboardDestination.TEST_RESULTS_LIST.getName(this));

        //show the loading dialog
        ViewGroup parent = findViewById(R.id.wp_testresults_root);
        LayoutInflater inflater = getLayoutInflater();
        // The loading dialog is inflated into the root, and the returned view is its container so
        // showContent can hide it.
        loadingView = inflater.inflate(R.layout.wp_loading_dialog, parent).findViewById(R.id.Loading_Container);

        parent.setBackgroundColor(AppConfig.getBackgroundColor());

        String preText = ContentTextProvider.getText(this, ContentTextProvider.TextKey.TestResultsPreText);
        if (!StringUtils.isNullOrWhiteSpace(preText)) {
            pretextView = findViewById(R.id.wp_testresults_pretext_view);
            pretextView.setText(preText);
            pretextView.setVisibility(View.VISIBLE);
        }

        //create the list view
        adapter = new TestResultsAdapter(this, headers);
        listView = findViewById(R.id.wp_testresults_results_list);
        listView.setEmptyView(findViewById(R.id.wp_testresults_empty_view));

        listView.setOnItemClickListener((adapterView, v, position, id) -> {
            // Position indexes headers directly, which holds only while the list has no header
            // views.
            TestResultHeader header = headers.get(position);
            //Only open details when lab details are enabled or the result comes from an external organization.
            if (canOpenDetails(header))
            {
                Intent intent = new Intent(TestResultsActivity.this, TestResultDetailActivity.class);
                header.setViewed(true);
                AlertsManager.getInstance().refreshAlerts(TestResultsActivity.this, SessionState.getCurrentPatientAccess());
                intent.putExtra("id", header.getId());
                intent.putExtra("fromOrganization", header.getOrganization());
                intent.putExtra("testResultName", header.getName());
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new InfiniteScrollListener(this));
        listView.setAdapter(adapter);
        // Clicks are enabled only with LABDETAILS, yet canOpenDetails also lets external results
        // through, so the listener carries the real rule.
        listView.setClickable(AppConfig.hasFeature("LABDETAILS"));
        // Puts back the scroll position saved by saveState; on a fresh start both values are 0 and
        // the list opens at the top.
        listView.setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);

        //if we're done loading, refresh the list (to show some text if no test results and add the text if there is)
        refreshListState();
    }

    @Override
    protected void restoreAttributes(Bundle extras) {
        //getting a new test result doesn't need any information
    }

    @Override
    protected void saveAttributes(Bundle extras) {
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean shouldShowContentOnRestore() {
        //if we have test results to display, show the content now
        return (restored || forceReload);
    }

    @Override
    public AtomicBoolean getLoadingFlag() {
        return loadStarted;
    }

    /**
     * Adds the posttext to the footer, if there is any and it hasn't already been placed.
     */
    private void addPostTextFooter() {
        String postText = ContentTextProvider.getText(this, ContentTextProvider.TextKey.TestResultsPostText);
        // The footer-count check stops a second post-text footer on later loads, and the getCount
        // check keeps it off an empty list.
        if(!StringUtils.isNullOrWhiteSpace(postText) && listView.getCount() > 0 && listView.getFooterViewsCount() == 0) {
            View footer = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.wp_tes_test_results_post_text_footer, listView, false);
            posttextView = footer.findViewById(R.id.wp_testresults_posttext_view);
            posttextView.setText(postText);
            posttextView.setVisibility(View.VISIBLE);
            // Not selectable, as the loading footer is: a tap on it opens no result.
            listView.addFooterView(footer, null, false);
        }
    }

    @Override
    public void loadMore() {
        //only start a load if one isn't already in progress
        if (loadStarted.compareAndSet(false, true)) {
            loadNextPage();
        }
    }

    /**
     * Shows the H2G error banner for the organizations whose test results could not be fully retrieved.
     */
    private void showH2GErrorBanner() {
        // Only organizations still unfinished in the trackers stay in the banner; with no trackers
        // every failed organization is listed.
        List<OrganizationInfo> failedOrganizations = this.excludeTrackedOrganizations(organizations);
        if (failedOrganizations.size() == 0) {
            return;
        }
        LinearLayout container = findViewById(R.id.wp_tr_h2g_error_banner_container);
        TextView errorBanner = findViewById(R.id.wp_tr_h2g_error_banner);
        container.setVisibility(View.VISIBLE);
        errorBanner.setText(getString(R.string.wp_community_tr_error));
        container.setOnClickListener(v -> {
            OrganizationPopupFragment.newInstance(failedOrganizations, getString(R.string.wp_community_tr_popup_title))
                    .show(getSupportFragmentManager(), "OrganizationInfoPopup");
        });
        // In right-to-left layouts the text is aligned by its gravity, so the banner reads from
        // the right edge.
        if (getResources().getBoolean(R.bool.wp_is_right_to_left)) {
            errorBanner.setGravity(Gravity.RIGHT);
            errorBanner.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        }
    }

    @Override
    public void onLoadFailed() {
    }

    /**
     * An inner class to hold the state of the test results
     *
     */
    private class SavedState {
        ArrayList<TestResultHeader> headers;
        String nextItemId;
        int firstPosition;
        int firstOffset;
        List<IncrementalLoadingTracker> trackers;
    }

    @Override
    protected boolean handleRetainedObject(Object savedState) {
        if (savedState instanceof SavedState) {
            SavedState saved = (SavedState) savedState;
            // Headers are copied before the null check, so a saved state with null headers leaves
            // headers null and restored false, and onCreate then makes a fresh list.
            this.headers = saved.headers;

            //if there are no headers, then just reload
            if (headers != null) {
                this.nextItemId = saved.nextItemId;
                this.firstVisiblePosition = saved.firstPosition;
                this.firstVisibleOffset = saved.firstOffset;
                this.restored = true;
                this.trackers = saved.trackers;
            }
        }
        // Returns the restored flag, which a state without headers never sets, so the caller goes
        // on to a normal load.
        return restored;
    }

    @Override
    protected Object getRetainedObject() {
        SavedState saved = new SavedState();
        saved.headers = this.headers;
        saved.nextItemId = this.nextItemId;
        saved.trackers = this.trackers;
        saved.firstPosition = (listView != null) ? listView.getFirstVisiblePosition() : 0;
        // The top of the first child is the pixel offset that setSelectionFromTop needs; with no
        // children it is 0.
        saved.firstOffset = (listView != null && listView.getChildAt(0) != null) ? listView.getChildAt(0).getTop() : 0;
        return saved;
    }

    /**
     * Checks if test result can be clicked to navigate to the details screen.
     * @param header the header for the test result.
     * @return true if the details screen can be opened, or false if not.
     */
    private boolean canOpenDetails(TestResultHeader header) {
        if (AppConfig.hasFeature("LABDETAILS")) {
            return true;
        }
        return header.getOrganization() != null && header.getOrganization().isExternal();
    }

    /**
     * Checks whether there are more test results to load.
     * @return true if there are more test results to be loaded, or false if not.
     */
    private boolean isLoadIncomplete() {
        // No trackers means the first H2G response has not arrived, so there is still more to
        // load.
        if (trackers == null) {
            return true;
        }

        for (IncrementalLoadingTracker tracker: trackers) {
            if (!tracker.isDone()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Updates the list state after a load
     */
    private void refreshListState() {
        if (h2gEnabled)
        {
            //If there are no more trackers to load from, this is the last load.
            if (!isLoadIncomplete()) {
                listView.hideLoadingFooter();
                addPostTextFooter();
            }
        }
        else {
            //If nextId is invalid, then this is the last load.
            if (nextItemId == null || nextItemId.length() == 0) {
                listView.hideLoadingFooter();
                addPostTextFooter();
            }
        }
    }

    /**
     * Removes the organizations that have completed loading from the list.
     * @param organizations the organizations to remove from.
     * @return the organizations remaining.
     */
    private List<OrganizationInfo> excludeTrackedOrganizations(List<OrganizationInfo> organizations) {
        List<OrganizationInfo> returnOrganizations = new ArrayList<>();
        List<String> loadedOrganizationIds = new ArrayList<>();
        if (organizations == null || organizations.size() == 0) {
            return returnOrganizations;
        }
        // With no tracker data nothing can be excluded, so the input list itself comes back, not a
        // copy.
        if (trackers == null || trackers.size() == 0) {
            return organizations;
        }
        //Compile a list of organizations that have fully loaded.
        for (IncrementalLoadingTracker incrementalLoadingTracker: trackers) {
            if (incrementalLoadingTracker.isDone()) {
                loadedOrganizationIds.add(incrementalLoadingTracker.getOrganization().getOrganizationID());
            }
        }
        for (OrganizationInfo organizationInfo: organizations) {
            // Matching is by organization ID, so an organization with a done tracker is dropped
            // whatever its name.
            if (!loadedOrganizationIds.contains(organizationInfo.getOrganizationID())) {
                returnOrganizations.add(organizationInfo);
            }
        }
        return returnOrganizations;
    }
}
