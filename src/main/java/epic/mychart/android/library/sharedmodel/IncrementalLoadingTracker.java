package epic.mychart.android.library.sharedmodel;

import com.google.gson.annotations.SerializedName;

/**
 * How far an organization's part of a list has loaded: the next item to ask for, and whether it is
 * done.
 */
public class IncrementalLoadingTracker {
    @SerializedName("Organization") private OrganizationInfo organization;
    @SerializedName("NextItemID") private String nextItemId;
    /**
     * False while the organization has more items to send; TestResultsLoadCallback lets another
     * load start when any tracker is not done.
     */
    @SerializedName("Done") private boolean done;

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public String getNextItemId() {
        return nextItemId;
    }

    public boolean isDone() {
        return done;
    }
}
