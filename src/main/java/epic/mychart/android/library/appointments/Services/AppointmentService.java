package epic.mychart.android.library.appointments.Services;

import com.brivitra.patientengagement.authentication.login.utilities.GeneratedLoginWebServiceAPI;
import com.brivitra.patientengagement.core.webservice.IWebService;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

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
        return xml(call("GetAppointments", "Kind", kind.name()), "GetAppointmentsResponse", GetAppointmentsResponse.class);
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
        return xml(GeneratedLoginWebServiceAPI.signedIn(SessionState.getUserContext(), "GetVisitGuide", patientRequest(), String.class),
                "GetVisitGuideResponse", GetVisitGuideResponse.class);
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

    /** The XML answer of the call read as the model of its root element; an unreadable one fails. */
    private static <T extends IParcelable> IWebService<T> xml(IWebService<String> service, String rootTag, Class<T> modelClass) {
        return new IWebService<T>() {
            private OnWebServiceCompleteListener<T> completeListener;
            private OnWebServiceErrorListener errorListener;

            @Override
            public IWebService<T> setCompleteListener(OnWebServiceCompleteListener<T> listener) {
                completeListener = listener;
                return this;
            }

            @Override
            public IWebService<T> setErrorListener(OnWebServiceErrorListener listener) {
                errorListener = listener;
                return this;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                service.setCompleteListener(text -> {
                    T model = (T) XmlParserHelper.parseResponse(text, rootTag, modelClass);
                    if (model != null) {
                        completeListener.onWebServiceComplete(model);
                    } else {
                        errorListener.onWebServiceError(new WebServiceFailedException(WebServiceFailedException.ErrorType.UnknownError,
                                "No " + rootTag + " in the answer", null));
                    }
                }).setErrorListener(exception -> errorListener.onWebServiceError(exception)).run();
            }
        };
    }
}
