package epic.mychart.android.library.sharedmodel;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.testresults.TestResultHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of test results (TestResults/List, JSON): its headers, each organization's tracker, and
 * the organizations whose results could not be loaded.
 */
public class TestResultsResponse {
    /**
     * Gson runs the default constructor, so a missing key leaves an empty list. An explicit JSON
     * null still sets null.
     */
    @SerializedName("Headers") private List<TestResultHeader> headers = new ArrayList<>();
    @SerializedName("Trackers") private List<IncrementalLoadingTracker> trackers = new ArrayList<>();
    @SerializedName("FailedOrganizations") private List<OrganizationInfo> failedOrganizations = new ArrayList<>();

    public List<TestResultHeader> getHeaders() {
        return headers;
    }

    public List<IncrementalLoadingTracker> getTrackers() {
        return trackers;
    }

    public List<OrganizationInfo> getFailedOrganizations() {
        return failedOrganizations;
    }
}
