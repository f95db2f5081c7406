package epic.mychart.android.library.api.interfaces;

/**
 * A person in the signed-in session: the account holder or a patient the account may open.
 */
public interface IWPPerson {
    /**
     * The account this person belongs to; AlertsManager records it when it refreshes alerts.
     */
    String getAccountId();
}
