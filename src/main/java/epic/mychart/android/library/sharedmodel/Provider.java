package epic.mychart.android.library.sharedmodel;

/**
 * A care provider as the provider card shows them.
 */
public class Provider {
    private final String providerId;
    private final String name;
    private final String title;
    private final String photoUrl;
    private final String orgId;
    private final boolean isPcp;
    private final boolean isExternal;
    private final boolean canMessage;
    private final boolean canSchedule;
    private final String department;
    private final boolean isDxr;
    private final String location;
    private final String phone;
    private final boolean isVisitProvider;

    public Provider(String providerId, String name, String title, String photoUrl, String orgId, boolean isPcp, boolean isExternal,
                    boolean canMessage, boolean canSchedule, String department, boolean isDxr, String location, String phone,
                    boolean isVisitProvider) {
        this.providerId = providerId;
        this.name = name;
        this.title = title;
        this.photoUrl = photoUrl;
        this.orgId = orgId;
        this.isPcp = isPcp;
        this.isExternal = isExternal;
        this.canMessage = canMessage;
        this.canSchedule = canSchedule;
        this.department = department;
        this.isDxr = isDxr;
        this.location = location;
        this.phone = phone;
        this.isVisitProvider = isVisitProvider;
    }

    public String getName() {
        return name;
    }
}
