package epic.mychart.android.library.appointments.Services;

import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.WebService;

import epic.mychart.android.library.appointments.Models.SchedulingType;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.general.PatientAccess;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.XmlParserHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The current patient's appointment web services at the signed-in user's organization. Requests
 * are JSON naming the patient (AccountID); the answers are XML.
 */
public final class AppointmentService {
    /** The kinds of appointments GetAppointments lists. */
    public enum Kind {
        /** Upcoming appointments. */
        Future,
        /** Past visits. */
        Past,
        /** Upcoming appointments with an earlier time offered from the wait list. */
        WaitList
    }

    private AppointmentService() {}

    /**
     * From the patient's security points: APPTDIRSCHED schedules in the app, APPTREQUEST on the
     * organization's page.
     */
    public static SchedulingType getSchedulingType() {
        if (SessionState.hasCurrentPatientAccess("APPTDIRSCHED")) {
            return SchedulingType.NATIVE;
        }
        return SessionState.hasCurrentPatientAccess("APPTREQUEST") ? SchedulingType.WEB : SchedulingType.NONE;
    }

    public static IWebService<GetAppointmentsResponse> getAppointments(Kind kind) {
        Map<String, Object> request = patientRequest();
        request.put("Kind", kind.name());
        return xml("GetAppointments", request, "GetAppointmentsResponse", GetAppointmentsResponse.class);
    }

    /** CancelAppointment: a direct cancel removes the appointment; otherwise its cancellation is requested. */
    public static IWebService<String> cancelAppointment(String csn, boolean isDirect) {
        Map<String, Object> request = patientRequest();
        request.put("Csn", csn);
        request.put("Direct", isDirect);
        return GeneratedLoginWebServiceAPI.signedIn(SessionState.getUserContext(), "CancelAppointment", request, String.class);
    }

    /** AcceptWaitListOffer: the appointment moves to the entry's offered time. */
    public static IWebService<String> acceptWaitListOffer(String entryId) {
        return call("AcceptWaitListOffer", "ID", entryId);
    }

    /** RemoveWaitListEntry: the patient leaves the wait list; the appointment keeps its time. */
    public static IWebService<String> removeWaitListEntry(String entryId) {
        return call("RemoveWaitListEntry", "ID", entryId);
    }

    public static IWebService<GetVisitGuideResponse> getVisitGuide() {
        return xml("GetVisitGuide", patientRequest(), "GetVisitGuideResponse", GetVisitGuideResponse.class);
    }

    private static Map<String, Object> patientRequest() {
        Map<String, Object> request = new HashMap<>();
        PatientAccess patient = SessionState.getCurrentPatientAccess();
        request.put("AccountID", patient != null ? patient.getAccountId() : SessionState.getCurrentAccountId());
        return request;
    }

    private static IWebService<String> call(String call, String key, String value) {
        Map<String, Object> request = patientRequest();
        request.put(key, value);
        return GeneratedLoginWebServiceAPI.signedIn(SessionState.getUserContext(), call, request, String.class);
    }

    /** The call whose XML answer is read as the model of its root element; an unreadable one fails. */
    private static <T extends IParcelable> IWebService<T> xml(String call, Map<String, Object> request, String rootTag, Class<T> modelClass) {
        WebService<T, Map<String, Object>> service = GeneratedLoginWebServiceAPI.signedIn(SessionState.getUserContext(), call, request, modelClass);
        service.setResponseProcessor(answer -> {
            IParcelable model = XmlParserHelper.parseResponse(answer, rootTag, modelClass);
            if (model == null) {
                throw new IllegalStateException("No " + rootTag + " in the answer");
            }
            return model;
        });
        return service;
    }
}
