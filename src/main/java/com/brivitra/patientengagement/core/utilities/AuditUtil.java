/*
 * Makes audit entries stamped with the current wall-clock time and writes them to the device log
 * under the tag "AuditUtil". The other enums only name categories and carry no behaviour here.
 */
package com.brivitra.patientengagement.core.utilities;

import android.util.Log;

public class AuditUtil {
    public enum E1MEntryType {
        ACTIVITY_OPENED_IN_BROWSER
    }

    /**
     * One audited user action and when it happened.
     */
    public static final class Entry {
        public final E1MEntryType type;
        public final long time;

        Entry(E1MEntryType type, long time) {
            this.type = type;
            this.time = time;
        }
    }

    public static Entry createEntry(E1MEntryType type) {
        // The time is milliseconds since the epoch, read when the entry is created, not when it is
        // logged.
        return new Entry(type, System.currentTimeMillis());
    }

    /**
     * Writes the entry to the device log.
     */
    public static void logEntry(Entry entry) {
        Log.i("AuditUtil", entry.type + " at " + entry.time);
    }

    public enum LogType {
        DeclineTermsAndConditions,
        ProxyEnter,
        ProxyExit,
        SwitchContext,
        ViewDocument
    }

    public enum CommandActionType {
        Get,
        Put
    }
}
