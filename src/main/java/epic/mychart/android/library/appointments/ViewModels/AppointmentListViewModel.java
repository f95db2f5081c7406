/*
 * Drives the appointment list screen. Three GetAppointments loads (future, wait list, past) each
 * replace their own list with the answer filtered through AppointmentDisplayManager.shouldDisplay.
 * After each answer, updateSections rebuilds the rows of all four sections and the empty item from
 * all three lists. Loads and wait-list changes share a pending count, so the loading state and a
 * single server-error message cover the whole batch rather than each call. Row taps and actions do
 * no work themselves; they only fire events for whoever observes them.
 */
package epic.mychart.android.library.appointments.ViewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.brivitra.patientengagement.core.mvvmObserver.PEChangeObservable;
import com.brivitra.patientengagement.core.mvvmObserver.PEEvent;
import com.brivitra.patientengagement.core.mvvmObserver.PEVoidEvent;
import com.brivitra.patientengagement.core.ui.CommunityDataSourceRefreshView;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.IWebService;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.appointments.Models.Appointment;
import epic.mychart.android.library.appointments.Models.AppointmentRequest;
import epic.mychart.android.library.appointments.Models.JustScheduledDetails;
import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.appointments.Models.WaitListEntry;
import epic.mychart.android.library.appointments.Services.AppointmentService;
import epic.mychart.android.library.appointments.Services.GetAppointmentsResponse;
import epic.mychart.android.library.customobjects.CustomObjectUpdate;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.location.AppointmentArrivalMonitoringManager;
import epic.mychart.android.library.springboard.BaseFeatureType;
import epic.mychart.android.library.utilities.CommunityUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The appointment list: its sections (just scheduled, wait-list offers, upcoming, past) loaded from
 * the server, and the events by which it asks its screen to open, confirm or show things.
 */
public class AppointmentListViewModel extends AndroidViewModel implements CommunityDataSourceRefreshView.Listener {
    /** A message for the user, such as a server error. */
    public static class DisplayMessage {
        public final String title;
        public final String message;

        public DisplayMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }
    }

    /** An upcoming appointment to open, with the wait-list offer it was chosen from (or null). */
    public static class FutureAppointmentSelection {
        public final Appointment appointment;
        public final WaitListEntry waitListEntry;

        public FutureAppointmentSelection(Appointment appointment, WaitListEntry waitListEntry) {
            this.appointment = appointment;
            this.waitListEntry = waitListEntry;
        }
    }

    /**
     * Each of these is a request to the observing screen. In this class, the row open runnables
     * and actions fire the appointment events, and endLoad fires displayMessageEvent.
     */
    public final PEEvent<FutureAppointmentSelection> futureAppointmentEvent = new PEEvent<>();
    public final PEEvent<Appointment> appointmentDetailEvent = new PEEvent<>();
    public final PEEvent<Appointment> pastAppointmentEvent = new PEEvent<>();
    public final PEEvent<Appointment> appointmentLinkEvent = new PEEvent<>();
    public final PEVoidEvent pendingRefreshEvent = new PEVoidEvent();
    public final PEEvent<Appointment> cancelAppointmentEvent = new PEEvent<>();
    public final PEEvent<Appointment> modifyAppointmentEvent = new PEEvent<>();
    public final PEEvent<Appointment> appointmentInfoEvent = new PEEvent<>();
    public final PEEvent<Appointment> eCheckInEvent = new PEEvent<>();
    public final PEEvent<Appointment> arrivalMonitoringEvent = new PEEvent<>();
    public final PEEvent<AppointmentRequest> customFeatureEvent = new PEEvent<>();
    public final PEVoidEvent schedulingEvent = new PEVoidEvent();
    public final PEEvent<Appointment> organizationInfoEvent = new PEEvent<>();
    public final PEEvent<Boolean> communityConnectionEvent = new PEEvent<>();
    public final PEVoidEvent manageAccountEvent = new PEVoidEvent();
    public final PEVoidEvent visitGuideLoadingEvent = new PEVoidEvent();
    public final PEEvent<WaitListEntry> acceptWaitListEvent = new PEEvent<>();
    public final PEEvent<WaitListEntry> removeWaitListEvent = new PEEvent<>();
    public final PEEvent<CustomObjectUpdate> customObjectEvent = new PEEvent<>();
    public final PEEvent<DisplayMessage> displayMessageEvent = new PEEvent<>();
    /** Whether the list is empty, and whether it is loading. */
    public final PEChangeObservable<Boolean, Boolean> loadingState = new PEChangeObservable<>(true, false);

    /**
     * The order is fixed: the empty message first, then just scheduled, wait list, upcoming and
     * past. Arrays.asList gives a fixed-size list, so sections hide by their visible flag instead
     * of leaving the list.
     */
    public final List<AppointmentListItemViewModel> items;
    /**
     * Read once, when the view model is built, from the current patient's security points. Being
     * final, it does not follow later changes of access.
     */
    public final boolean canSchedule = AppointmentService.getSchedulingType() != SchedulingType.NONE;

    private final AppointmentListItemViewModel emptyItem = new AppointmentListItemViewModel(new DisplayText.ResourceText(R.string.wp_appointments_empty));
    private final AppointmentListSectionViewModel justScheduledSection =
            new AppointmentListSectionViewModel(new DisplayText.ResourceText(R.string.wp_appointments_section_just_scheduled));
    private final AppointmentListSectionViewModel waitListSection =
            new AppointmentListSectionViewModel(new DisplayText.ResourceText(R.string.wp_appointments_section_wait_list));
    private final AppointmentListSectionViewModel upcomingSection =
            new AppointmentListSectionViewModel(new DisplayText.ResourceText(R.string.wp_appointments_section_upcoming));
    private final AppointmentListSectionViewModel pastSection =
            new AppointmentListSectionViewModel(new DisplayText.ResourceText(R.string.wp_appointments_section_past));

    /**
     * These start empty rather than null, so isEmpty works before any answer arrives. Each load
     * replaces its list with a new filtered list.
     */
    private List<Appointment> futureAppointments = Collections.emptyList();
    private List<Appointment> pastAppointments = Collections.emptyList();
    private List<Appointment> waitListAppointments = Collections.emptyList();
    /**
     * Matched in updateSections against the contact serial numbers of future appointments only.
     */
    private JustScheduledDetails justScheduledDetails;
    /**
     * Set as soon as loadInitialPage runs, before any answer arrives. It tells that the first load
     * has started, not that it has finished.
     */
    private boolean hasLoaded;
    /**
     * Number of calls started and not yet ended. startLoad and endLoad must pair one to one, on
     * errors too; otherwise the loading flag stays on and the error message never fires.
     */
    private int pendingLoads;
    /**
     * True once any call of the current batch has failed. It is cleared only when a new batch
     * starts from zero pending calls.
     */
    private boolean loadFailed;

    public AppointmentListViewModel(@NonNull Application application) {
        super(application);
        items = Arrays.asList(emptyItem, justScheduledSection, waitListSection, upcomingSection, pastSection);
    }

    public boolean hasLoaded() {
        return hasLoaded;
    }

    /**
     * Marks the page as loaded, starts the three loads, then tells the screen whether linked
     * accounts exist, without waiting for the loads.
     */
    public void loadInitialPage() {
        hasLoaded = true;
        reloadAll();
        communityConnectionEvent.fire(CommunityUtil.hasLinkedAccounts());
    }

    /**
     * Starts all three loads without waiting. They may finish in any order, and each finish
     * rebuilds every section from whichever lists are current at that moment.
     */
    public void reloadAll() {
        reloadFutureAppointments();
        reloadWaitList();
        load(AppointmentService.Kind.Past);
    }

    public void reloadFutureAppointments() {
        load(AppointmentService.Kind.Future);
    }

    /** The just-scheduled appointment is one of the upcoming ones, so they load again. */
    public void reloadJustScheduled() {
        load(AppointmentService.Kind.Future);
    }

    public void reloadWaitList() {
        load(AppointmentService.Kind.WaitList);
    }

    /**
     * Only stores the details; the rows are not rebuilt here. The change therefore shows after the
     * next load completes, such as the one reloadJustScheduled starts.
     */
    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    /** Moves the appointment to the offered time; the list then loads again. */
    public void acceptWaitListEntry(WaitListEntry entry) {
        // Passing true also fires customObjectEvent once the offer is accepted; removing an entry
        // does not.
        change(AppointmentService.acceptWaitListOffer(entry.getId()), true);
    }

    /** Takes the appointment off the wait list; the list then loads again. */
    public void removeWaitListEntry(WaitListEntry entry) {
        change(AppointmentService.removeWaitListEntry(entry.getId()), false);
    }

    @Override
    public void onManageAccount() {
        manageAccountEvent.fire();
    }

    /**
     * Counts the change as a load. On success it starts the future and wait-list loads before
     * ending its own, so the count goes 0→1, then 2, 3, then back to 2 and never touches zero in
     * between. That keeps loading on and holds any error message until the reloads end. On failure
     * nothing reloads, and the rows stay as they were.
     */
    private void change(IWebService<String> service, boolean confirm) {
        startLoad();
        service.setCompleteListener(answer -> {
            if (confirm) {
                customObjectEvent.fire(new CustomObjectUpdate());
            }
            pendingRefreshEvent.fire();
            reloadFutureAppointments();
            reloadWaitList();
            // Must stay after the two reloads; ending first could bring the count to zero and
            // close the batch too early.
            endLoad(false);
        }).setErrorListener(exception -> endLoad(true)).run();
    }

    private void load(AppointmentService.Kind kind) {
        startLoad();
        AppointmentService.getAppointments(kind).setCompleteListener((GetAppointmentsResponse response) -> {
            List<Appointment> appointments = new ArrayList<>();
            for (Appointment appointment : response.getAppointments()) {
                // Appointments that AppointmentDisplayManager rejects never reach any section or
                // the isEmpty check.
                if (AppointmentDisplayManager.shouldDisplay(appointment)) {
                    appointments.add(appointment);
                }
            }
            // The kind picks which list to replace; WaitList falls to the else branch.
            if (kind == AppointmentService.Kind.Future) {
                futureAppointments = appointments;
            } else if (kind == AppointmentService.Kind.Past) {
                pastAppointments = appointments;
            } else {
                waitListAppointments = appointments;
            }
            // Rebuilds every section, not just this kind's, because the just-scheduled and
            // upcoming sections both come from futureAppointments, and the empty item depends on
            // all three lists.
            updateSections();
            endLoad(false);
        }).setErrorListener(exception -> endLoad(true)).run();
    }

    private void startLoad() {
        // The post-increment tests the old count, so only a call that starts a new batch from zero
        // clears the last batch's failure. For example, reloadAll with nothing pending takes the
        // count 0→1 (and clears the failure), then 1→2 and 2→3.
        if (pendingLoads++ == 0) {
            loadFailed = false;
        }
        // Reports loading before the call runs, with the empty flag taken from the lists as they
        // stand.
        loadingState.set(isEmpty(), true);
    }

    /** Once nothing loads any more, a failure (told once) is the server error message. */
    private void endLoad(boolean failed) {
        // Failure sticks for the batch. If the past load fails and the other two succeed,
        // loadFailed stays true through the remaining endLoad calls.
        loadFailed |= failed;
        // The pre-decrement fires the message only on the call that brings the count to zero. A
        // batch of three with two failures therefore gives one message, not two.
        if (--pendingLoads == 0 && loadFailed) {
            displayMessageEvent.fire(new DisplayMessage(BaseFeatureType.APPOINTMENTS_LIST.getName(getApplication()),
                    getApplication().getString(R.string.wp_generic_servererror)));
        }
        // Loading stays true while any call is pending, and both values are refreshed after every
        // call ends.
        loadingState.set(isEmpty(), pendingLoads > 0);
    }

    /**
     * Includes the wait-list appointments, so a patient whose only appointments carry offers is
     * not shown as having none.
     */
    private boolean isEmpty() {
        return futureAppointments.isEmpty() && pastAppointments.isEmpty() && waitListAppointments.isEmpty();
    }

    private void updateSections() {
        List<AppointmentListSectionViewModel.Row> justScheduled = new ArrayList<>();
        List<AppointmentListSectionViewModel.Row> upcoming = new ArrayList<>();
        for (Appointment appointment : futureAppointments) {
            // A match puts the appointment in the just-scheduled section instead of upcoming, so
            // it never shows in both. With no details stored, every future appointment is
            // upcoming.
            boolean isJustScheduled = justScheduledDetails != null && justScheduledDetails.getCsn().equals(appointment.getContactSerialNumber());
            (isJustScheduled ? justScheduled : upcoming).add(upcomingRow(appointment));
        }
        List<AppointmentListSectionViewModel.Row> offers = new ArrayList<>();
        for (Appointment appointment : waitListAppointments) {
            WaitListEntry entry = appointment.getWaitListEntry();
            // Gives the entry the appointment's effective zone in place of the device default that
            // WaitListEntry starts with. This changes the entry object the appointment holds.
            entry.setTimeZone(appointment.getEffectiveTimeZone());
            // Tapping an offer row opens the appointment together with its entry. Accept and
            // remove only fire events, leaving the calls to acceptWaitListEntry or
            // removeWaitListEntry to whoever handles them.
            AppointmentListSectionViewModel.Row row = new AppointmentListSectionViewModel.Row(appointment, entry,
                    () -> futureAppointmentEvent.fire(new FutureAppointmentSelection(appointment, entry)));
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_accept_offer, () -> acceptWaitListEvent.fire(entry)));
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_remove_wait_list, () -> removeWaitListEvent.fire(entry)));
            offers.add(row);
        }
        List<AppointmentListSectionViewModel.Row> past = new ArrayList<>();
        for (Appointment appointment : pastAppointments) {
            past.add(pastRow(appointment));
        }
        // Each setRows fires its section's changedEvent. The empty item updates last, once every
        // section holds its new rows.
        justScheduledSection.setRows(justScheduled);
        waitListSection.setRows(offers);
        upcomingSection.setRows(upcoming);
        pastSection.setRows(past);
        emptyItem.update(isEmpty());
    }

    /**
     * Opens the appointment's details, or for a scheduling ticket the ticket's scheduling; offers
     * what the appointment allows (arrival where its arrival is watched).
     */
    private AppointmentListSectionViewModel.Row upcomingRow(Appointment appointment) {
        // Without a ticket ID, the row opens the appointment's details along with its wait-list
        // entry; with one, it fires schedulingEvent instead.
        AppointmentListSectionViewModel.Row row = new AppointmentListSectionViewModel.Row(appointment, null,
                StringUtils.isNullOrEmpty(appointment.getTicketId())
                        ? () -> futureAppointmentEvent.fire(new FutureAppointmentSelection(appointment, appointment.getWaitListEntry()))
                        : schedulingEvent::fire);
        // Direct cancellation wins. A cancellation request is offered only when direct
        // cancellation is not allowed and no request has been sent yet, so at most one cancel
        // action appears.
        if (appointment.canCancelDirect()) {
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_cancel, () -> cancelAppointmentEvent.fire(appointment)));
        } else if (appointment.canCancelRequest() && !appointment.isCancelRequestSent()) {
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_request_cancel, () -> modifyAppointmentEvent.fire(appointment)));
        }
        Appointment.ECheckInStatus eCheckIn = appointment.getECheckInStatus();
        // eCheck-In is offered only while it is NotStarted or InProgress; other statuses add no
        // action.
        if (eCheckIn == Appointment.ECheckInStatus.NotStarted || eCheckIn == Appointment.ECheckInStatus.InProgress) {
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_echeckin, () -> eCheckInEvent.fire(appointment)));
        }
        if (AppointmentArrivalMonitoringManager.shouldMonitor(appointment)) {
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_arrival, () -> arrivalMonitoringEvent.fire(appointment)));
        }
        if (appointment.hasPvg()) {
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_visit_guide, visitGuideLoadingEvent::fire));
        }
        addOrganizationAction(row);
        return row;
    }

    /**
     * A past admission opens its notes; a visit that took place its details; any other its
     * information. Feedback links are offered.
     */
    private AppointmentListSectionViewModel.Row pastRow(Appointment appointment) {
        Runnable open;
        // Checked in this order: a past admission fires pastAppointmentEvent even when its visit
        // details could open.
        if (appointment.getVisitCategory() == Appointment.VisitCategory.PastAdmission) {
            open = () -> pastAppointmentEvent.fire(appointment);
        } else if (AppointmentDisplayManager.canOpenVisitDetails(appointment)) {
            open = () -> appointmentDetailEvent.fire(appointment);
        } else {
            open = () -> appointmentInfoEvent.fire(appointment);
        }
        AppointmentListSectionViewModel.Row row = new AppointmentListSectionViewModel.Row(appointment, null, open);
        // A feedback action appears only when the appointment has at least one feedback
        // questionnaire link.
        if (!appointment.getFeedbackQuestionnaireLinks().isEmpty()) {
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_feedback, () -> appointmentLinkEvent.fire(appointment)));
        }
        addOrganizationAction(row);
        return row;
    }

    private void addOrganizationAction(AppointmentListSectionViewModel.Row row) {
        // Upcoming and past rows both call this last, so in them the organization action follows
        // all the others.
        if (row.appointment.isExternalOrganization()) {
            row.actions.add(new AppointmentListSectionViewModel.Action(R.string.wp_appointments_organization, () -> organizationInfoEvent.fire(row.appointment)));
        }
    }
}
