package epic.mychart.android.library.general;

import java.util.ArrayList;
import java.util.List;

/**
 * The audit trail of one signed-in session; the session keeps it from login on. Entries wait here
 * until they are sent to the organization.
 */
public class AuditLog {
    private final List<AuditEntry> entries = new ArrayList<>();

    /**
     * Synchronized with takeEntries. An entry added during a take lands either in that batch or in
     * the next, and is never dropped.
     */
    public synchronized void add(AuditEntry entry) {
        entries.add(entry);
    }

    /** The entries not sent yet; the log is empty afterwards. */
    public synchronized List<AuditEntry> takeEntries() {
        // The entries are copied before the log is cleared, so the caller owns the returned list.
        List<AuditEntry> taken = new ArrayList<>(entries);
        entries.clear();
        return taken;
    }
}
