/*
 * Holds one audit event as four final values, each set only by a constructor, so an entry never
 * changes once it is made.
 */
package epic.mychart.android.library.general;

import com.brivitra.patientengagement.core.utilities.AuditUtil;

/**
 * One event for the organization's audit trail.
 */
public class AuditEntry {
    private final AuditUtil.LogType type;
    private final AuditUtil.CommandActionType action;
    private final String description;
    private final boolean userInitiated;

    /**
     * userInitiated marks an event the user caused; the shorter constructor below always passes
     * false.
     */
    public AuditEntry(AuditUtil.LogType type, AuditUtil.CommandActionType action, String description, boolean userInitiated) {
        this.type = type;
        this.action = action;
        this.description = description;
        this.userInitiated = userInitiated;
    }

    /** An event the app caused, not the user. */
    public AuditEntry(AuditUtil.LogType type, AuditUtil.CommandActionType action, String description) {
        this(type, action, description, false);
    }
}
