package epic.mychart.android.library.testresults;

import com.google.gson.annotations.SerializedName;

import epic.mychart.android.library.sharedmodel.OrganizationInfo;

/**
 * One test result in the list: its id, name, date and organization, and whether it was opened.
 */
public class TestResultHeader {
    @SerializedName("ID") private String id;
    @SerializedName("Name") private String name;
    @SerializedName("Date") private String date;
    @SerializedName("Organization") private OrganizationInfo organization;
    /**
     * False when the JSON omits it; it picks between bold and normal text in TestResultsAdapter.
     */
    @SerializedName("Viewed") private boolean viewed;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public OrganizationInfo getOrganization() {
        return organization;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
