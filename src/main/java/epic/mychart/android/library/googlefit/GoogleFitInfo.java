package epic.mychart.android.library.googlefit;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The current patient's Google Fit link, as the organization describes it: whether it offers
 * Google Fit, the types it takes and their units, how many days back a first sync reads, the
 * link's status and the patient's linked devices. Cleared when the patient changes.
 */
public class GoogleFitInfo {
    /**
     * Null until setCurrentInfo is called; setting it to null clears it.
     */
    private static GoogleFitInfo currentInfo;

    @SerializedName("Available") private boolean available;
    /**
     * Null when the answer omits the field.
     */
    @SerializedName("SyncEnabledTypes") private int[] syncEnabledTypes;
    /**
     * Gson keeps initializer values when a no-arg constructor exists, so an omitted field leaves
     * the empty map. An explicit JSON null still sets it to null.
     */
    @SerializedName("Units") private Map<Integer, String> units = new HashMap<>();
    /**
     * 0 when the answer omits the field.
     */
    @SerializedName("MaxSyncDays") private int maxSyncDays;
    @SerializedName("Status") private Status status = new Status();
    @SerializedName("LinkedDevices") private List<LinkedDevice> linkedDevices = new ArrayList<>();

    /** Whether this device's link is known to the organization and still connected. */
    public static class Status {
        @SerializedName("IsLinked") private boolean linked;
        @SerializedName("IsConnected") private boolean connected;

        public boolean isLinked() {
            return linked;
        }

        public void setLinked(boolean linked) {
            this.linked = linked;
        }

        public boolean isConnected() {
            return connected;
        }

        public void setConnected(boolean connected) {
            this.connected = connected;
        }
    }

    public static GoogleFitInfo getInstance() {
        return currentInfo;
    }

    public static void setCurrentInfo(GoogleFitInfo info) {
        currentInfo = info;
    }

    public boolean isAvailable() {
        return available;
    }

    public int[] getSyncEnabledTypes() {
        return syncEnabledTypes;
    }

    public Map<Integer, String> getUnits() {
        return units;
    }

    public int getMaxSyncDays() {
        return maxSyncDays;
    }

    public Status getStatus() {
        return status;
    }

    public List<LinkedDevice> getLinkedDevices() {
        return linkedDevices;
    }
}
