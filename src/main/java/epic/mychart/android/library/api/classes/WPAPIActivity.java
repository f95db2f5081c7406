package epic.mychart.android.library.api.classes;

import android.content.Context;
import android.content.Intent;

import com.brivitra.patientengagement.core.component.ComponentAPIKey;
import com.brivitra.patientengagement.core.component.ComponentAPIProvider;
import com.brivitra.patientengagement.core.component.IDeepLinkComponentAPI;

import epic.mychart.android.library.api.enums.WPAPIActivityIdentifier;
import epic.mychart.android.library.appointments.AppointmentAfterVisitSummaryActivity;
import epic.mychart.android.library.general.DeepLinkBuilder;
import epic.mychart.android.library.messages.MessagesActivity;

import java.util.HashMap;

/**
 * WPActivity constants and helper methods for MyChart Android's deep links.  To deep link to an activity, use the
 * corresponding constant or method and append it to your MyChart app's URL scheme to launch MyChart at that
 * specific deep link.
 */
public class WPAPIActivity {


    public static final String WPAPIActivityAppointmentList = "epichttp://appointments";
    public static final String WPAPIActivityTestResults = "epichttp://labs";
    public static final String WPAPIActivityMedications = "epichttp://medslist";
    public static final String WPAPIActivityHealthMaintenance = "epichttp://healthmaint";
    public static final String WPAPIActivityMessages = "epichttp://messages";
    public static final String WPAPIActivityMedicalAdvice = "epichttp://medadvice";
    public static final String WPAPIActivityToDo = "epichttp://todo" ;
    /**
     * The overdue variant reuses the To Do host and adds a query flag, so renaming the To Do link
     * also renames this one.
     */
    public static final String WPAPIActivityToDoOverdue = WPAPIActivityToDo + "?overdue=true";
    public static final String WPAPIActivityToDoChanges = "epichttp://todochanges";
    public static final String WPAPIActivityAskAQuestion = "epichttp://askquestion" ;
    public static final String WPAPIActivityCareTeam = "epichttp://careteam";
    public static final String WPAPIActivityEvisit = "epichttp://evisit" ;
    public static final String WPAPIActivityTelehealth = "epichttp://telehealth" ;
    public static final String WPAPIActivityPatientEstimates = "epichttp://patientestimates";
    /**
     * Links with a path segment, such as billing/summary, target a sub-screen under the same host
     * as other links, here billing/paperless.
     */
    public static final String WPAPIActivityBillingSummary = "epichttp://billing/summary";

    public static final String WPAPIActivityCustomerService = "epichttp://custsvc" ;

    public static final String WPAPIActivityHealthSummary = "epichttp://healthsummary";

    public static final String WPAPIActivityPreventiveCare = "epichttp://healthadvisories";
    public static final String WPAPIActivityQuestionnaires = "epichttp://questionnaires";
    public static final String WPAPIActivityLetters = "epichttp://letters";

    public static final String WPAPIActivityOnMyWay = "epichttp://onmyway" ;
    public static final String WPAPIActivityInsurance = "epichttp://insurance";
    /**
     * Shares the insurance host with the plain insurance link and opens the coverage card
     * sub-screen.
     */
    public static final String WPAPIActivityInsuranceIDCards = "epichttp://insurance/coveragecard";

    /**
     * Activity link for CommunityManage
     */
    public static final String WPAPIActivityCommunityManage = "epichttp://communitymanage";

    public static final String WPAPIActivityDocumentHub = "epichttp://documents";
    /**
     * This is a sub-path of account management, not a host of its own like the other hubs.
     */
    public static final String WPAPIActivitySharingHub = "epichttp://accountmanagement/sharemyrecord";

    public static final String WPAPIActivityTapestryCoverage = "epichttp://coveragedetails" ;

    public static final String WPAPIActivityAccountSettings = "epichttp://accountsettings";

    public static final String WPAPIActivityChangeShortcuts = "epichttp://menu/changeshortcuts";

    public static final String WPAPIActivityMyChartNowHome = "epichttp://mychartnowhome";

    public static final String WPAPIActivityPaperlessBilling = "epichttp://billing/paperless";

    public static final String WPAPIActivityClaims = "epichttp://claims";

    public static final String WPAPIActivityTrackMyHealth = "epichttp://trackmyhealth";

    public static final String WPAPIActivityMyDocuments = "epichttp://mydocs";

    public static final String WPAPIActivityEducation = "epichttp://education";

    public static final String WPAPIActivityScheduling = "epichttp://scheduling";

    public static final String WPAPIActivityPremiumBilling = "epichttp://premiumbilling";

    public static final String WPAPIActivityChangePassword = "epichttp://security/changepassword";

    public static final String WPAPIActivityPersonalize = "epichttp://mobilepersonalize";

    public static final String WPAPIActivityShareEverywhere = "epichttp://shareeverywhere";
    public static final String WPAPIActivitySymptomChecker = "epichttp://symptomchecker";

    /**
     * Return a string for linking to the details activity of a certain test result.  this string should
     * be added to the end of the MyChart app's URL scheme to launch the details in MyChart.
     * @param result The order ID of the test result
     * @return A string for deep linking to its details activity in MyChart.
     */
    public static String TestResultDetails(String result) {
        // The parameter names built here are what the lab detail screen reads back from the link,
        // so they must match what that screen expects.
        HashMap<String, String> params = new HashMap<>();
        params.put("orderid", result);
        // Always marks the ID as plain text; passing an encrypted order ID here would mislabel it.
        params.put("isOrderIdEncrypted", "false");
        // The host is "labdetail", not the "labs" host used for the list link.
        return DeepLinkBuilder.build("labdetail", params);
    }

    /**
     * Return a string for linking to the details activity of a certain appointment.  this string should
     * be added to the end of the MyChart app's URL scheme to launch the details in MyChart.
     * @param appointment The CSN of the appointment.
     * @return A string for deep linking to its details activity in MyChart.
     */
    public static String FutureAppointmentDetails(String appointment) {
        // Same key pair as ECheckIn, but with encryption always off, so this method is only for
        // raw CSNs.
        HashMap<String, String> params = new HashMap<>();
        params.put("csn", appointment);
        params.put("isCsnEncrypted", "false");
        return DeepLinkBuilder.build("visitdetails", params);
    }

    /**
     * Return a string for linking to the details activity of a certain message.  this string should
     * be added to the end of the MyChart app's URL scheme to launch the details in MyChart.
     * @param thread The identifier of the message.
     * @return A string for deep linking to its details activity in MyChart.
     */
    public static String MessageDetails(String thread) {
        HashMap<String, String> params = new HashMap<>();
        // Uses the key constant owned by MessagesActivity so the link stays in step with the key
        // that screen reads.
        params.put(MessagesActivity.MESSAGE_ID_KEY, thread);
        return DeepLinkBuilder.build("messagedetail", params);
    }

    /**
     * Return a string for linking to the AVS activity of a certain appointment.  this string should
     * be added to the end of the MyChart app's URL scheme to launch the details in MyChart.
     * @param appointment The identifier of the appointment.
     * @return A string for deep linking to the AVS activity.
     */
    public static String AppointmentAVS(String appointment) {
        HashMap<String, String> params = new HashMap<>();
        // The key comes from the summary activity itself, so renaming it there changes the link
        // format too.
        params.put(AppointmentAfterVisitSummaryActivity.APPOINTMENT_ID_KEY, appointment);
        return DeepLinkBuilder.build("visitsummary", params);
    }

    /**
     * Return a string for linking to the eCheckIn activity of a certain appointment.  this string should
     * be added to the end of the MyChart app's URL scheme to launch the details in MyChart.
     * @param appointment The CSN of the appointment.
     * @param isCsnEncrypted Whether the CSN is encrypted.
     * @return A string for deep linking to the eCheckIn activity.
     */
    public static String ECheckIn(String appointment, boolean isCsnEncrypted) {
        HashMap<String, String> params = new HashMap<>();
        params.put("csn", appointment);
        // Written as "true" or "false", the same text the detail link hard codes.
        params.put("isCsnEncrypted", Boolean.toString(isCsnEncrypted));
        return DeepLinkBuilder.build("echeckin", params);
    }

    /**
     * Return an Intent that opens the given activity in MyChart, or null when deep links cannot be
     * opened.
     * @param activity The activity to open.
     * @param context The context that starts the Intent.
     * @return An Intent for the activity's deep link.
     */
    public static Intent makeIntentForActivity(WPAPIActivityIdentifier activity, Context context) {
        IDeepLinkComponentAPI deepLinks = ComponentAPIProvider.getSharedInstance()
                .getComponentAPI(ComponentAPIKey.DeepLinkManager, IDeepLinkComponentAPI.class);
        return deepLinks == null ? null : deepLinks.buildIntentForUrl(activity.deepLinkUrl(), context);
    }
}
