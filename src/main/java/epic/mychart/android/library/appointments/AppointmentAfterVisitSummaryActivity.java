package epic.mychart.android.library.appointments;

/**
 * The after-visit summary screen's link keys; the summary itself is the portal's visit summary
 * page, which links open through the deep-link component.
 */
public final class AppointmentAfterVisitSummaryActivity {
    /** The appointment whose summary a visit-summary link opens. */
    public static final String APPOINTMENT_ID_KEY = "csn";

    /**
     * No instances; the class only holds the link key.
     */
    private AppointmentAfterVisitSummaryActivity() {}
}
