package epic.mychart.android.library.sharedmodel;

/**
 * A care provider as the provider card shows them.
 */
public class Provider {
    private final String name;

    public Provider(String providerId, String name, String title, String photoUrl, String orgId, boolean isPcp, boolean isExternal,
                    boolean canMessage, boolean canSchedule, String department, boolean isDxr, String location, String phone,
                    boolean isVisitProvider) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
