package epic.mychart.android.library.springboard;

/**
 * A feature the organization adds to the app, such as a link shown with upcoming appointments.
 */
public class CustomFeature {
    private String upcomingApptLinkKey;

    public String getUpcomingApptLinkKey() {
        return upcomingApptLinkKey;
    }
}
