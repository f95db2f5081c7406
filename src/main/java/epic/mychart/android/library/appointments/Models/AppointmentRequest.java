package epic.mychart.android.library.appointments.Models;

/**
 * A way to ask for an appointment that the organization offers as its own feature: a named page.
 */
public class AppointmentRequest {
    /**
     * Final, so a request does not change once built.
     */
    private final String featureName;
    private final String featureUrl;

    public AppointmentRequest(String featureName, String featureUrl) {
        this.featureName = featureName;
        this.featureUrl = featureUrl;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getFeatureUrl() {
        return featureUrl;
    }
}
