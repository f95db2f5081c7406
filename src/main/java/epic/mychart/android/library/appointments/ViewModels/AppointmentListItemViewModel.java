package epic.mychart.android.library.appointments.ViewModels;

import com.brivitra.patientengagement.core.mvvmObserver.PEVoidEvent;

import epic.mychart.android.library.customobjects.DisplayText;

/**
 * One entry of the appointment list: a line of text (such as the empty list's message) that shows
 * while it is visible. Its view follows changedEvent.
 */
public class AppointmentListItemViewModel {
    public final PEVoidEvent changedEvent = new PEVoidEvent();
    private final DisplayText text;
    /**
     * Starts false, so an item shows only after update(true).
     */
    private boolean visible;

    public AppointmentListItemViewModel(DisplayText text) {
        this.text = text;
    }

    public DisplayText getText() {
        return text;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Package-private, so only the list's view models set visibility. It fires even when the value
     * is unchanged.
     */
    void update(boolean visible) {
        this.visible = visible;
        changedEvent.fire();
    }
}
