package epic.mychart.android.library.general;

/**
 * The audit trail of one signed-in session; the session keeps it from login on.
 */
public class AuditLog {
}
