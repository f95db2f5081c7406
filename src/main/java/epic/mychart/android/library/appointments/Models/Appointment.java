/*
 * Models one appointment: parseXml fills its fields from a server XML element, writeToParcel and
 * the Parcel constructor carry it between Android components, and the getters derive display and
 * behavior answers from the parsed data. An appointment can hold component appointments of the
 * same class, and the visit title, eCheck-in status, additional actions and department-or-provider
 * name all recurse into them. Several getters fill a field on first call and keep the result: the
 * provider, the primary department, the organization info list and the time zone. Their answers
 * therefore depend on what was set before that first call. The Parcel constructor must read values
 * in exactly the order writeToParcel writes them.
 */
package epic.mychart.android.library.appointments.Models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brivitra.patientengagement.core.utilities.ListUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.todo.models.EVisit;
import com.google.android.gms.maps.model.LatLng;

import epic.mychart.android.library.R;
import epic.mychart.android.library.appointments.DisplayManagers.AppointmentDisplayManager;
import epic.mychart.android.library.custominterfaces.IParcelable;
import epic.mychart.android.library.customobjects.Category;
import epic.mychart.android.library.customobjects.DisplayText;
import epic.mychart.android.library.general.AuthenticateResponse;
import epic.mychart.android.library.general.CustomStrings;
import epic.mychart.android.library.messages.HistoryQuestionnaire;
import epic.mychart.android.library.sharedmodel.Department;
import epic.mychart.android.library.sharedmodel.OrganizationInfo;
import epic.mychart.android.library.sharedmodel.Provider;
import epic.mychart.android.library.sharedmodel.Questionnaire;
import epic.mychart.android.library.springboard.CustomFeature;
import epic.mychart.android.library.utilities.Base64Utils;
import epic.mychart.android.library.utilities.CustomAsyncTask;
import epic.mychart.android.library.utilities.DateUtil;
import epic.mychart.android.library.utilities.MetadataUtil;
import epic.mychart.android.library.utilities.SessionState;
import epic.mychart.android.library.utilities.XmlParserHelper;
import epic.mychart.android.library.utilities.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A MyChart Appointment model.
 */
public class Appointment implements IParcelable {
    /**
     * Used by the platform to rebuild an Appointment, and by the Parcel constructor itself to read
     * nested component appointments, so a parcel holding components passes through this creator
     * once per nesting level.
     */
    public static final Parcelable.Creator<Appointment> CREATOR = new Parcelable.Creator<Appointment>() {
        @Override
        public Appointment createFromParcel(Parcel source) {
            return new Appointment(source);
        }

        @Override
        public Appointment[] newArray(int size) {
            return new Appointment[size];
        }
    };

    /**
     * Created empty by the default constructor and filled in place by parseVisitType.
     * getVisitTitle uses a blank name as the signal to build the title from component appointments
     * instead of from this name.
     */
    private final Category visitType;
    /**
     * Nested appointments of this same class. When non-empty, getECheckInStatus,
     * getAdditionalActions, getDepartmentOrProviderName and getVisitTitle answer from these
     * children rather than from, or in addition to, this object's own fields. Either component tag
     * in parseXml replaces the whole list.
     */
    private final List componentAppointments = new ArrayList(0);
    /**
     * Fallback source for getProvider: while no single provider is set and the panel appointments
     * feature is off, the first element is copied into provider. The provider tag resets this list
     * to just that provider.
     */
    private final ArrayList providers = new ArrayList(1);
    private final ArrayList historyQuestionnaires = new ArrayList(0);
    private final ArrayList questionnaires = new ArrayList(0);
    private final ArrayList feedbackQuestionnaireLinks = new ArrayList(0);
    private final ArrayList eCheckInSteps = new ArrayList(0);
    private final ArrayList videoVisitInvitedGuests = new ArrayList();
    private final ArrayList additionalActions = new ArrayList();
    /**
     * Filled through setArrivalAdditionalActions during parsing, which also derives
     * contextualFeatures from it. The Parcel constructor reads this list directly.
     */
    private List arrivalAdditionalActions = new ArrayList();
    //Surgical appointment information
    private List surgicalCases = new ArrayList();
    private Department primaryDepartment;
    /**
     * Set by either the ISO 8601 datetime tag or the date tag, whichever appears later in the XML.
     * getDateTime may replace its hour for surgeries.
     */
    private Date startDate;
    private Date dischargeDate;
    /**
     * Derived list of CustomFeature objects, one per arrival additional action, rebuilt from
     * scratch each time setArrivalAdditionalActions runs. It is not written to the parcel.
     */
    private List contextualFeatures = new ArrayList();
    private boolean isTimeNull;
    private boolean shouldHideVisitTime;
    /**
     * Raw server flag. The isTimeTbd() getter reports false when a surgery time of day is present,
     * but isCheckInEligible reads this field directly.
     */
    private boolean isTimeTbd;
    private boolean isOnDemand;
    private Provider provider;
    /**
     * Defaults to Unknown, and Unknown makes isSurgeryVisit fall back to the separate isSurgery
     * flag.
     */
    private VisitCategory visitCategory = VisitCategory.Unknown;
    /**
     * Starts as an empty location so getTimeZone can ask for its time zone name on a freshly
     * parsed object without a null check.
     */
    private AppointmentLocation location = new AppointmentLocation();
    private AvsType avsType = AvsType.Unknown;
    private String hardwareTestFdiid;
    private int durationMinutes;
    private String surgeryTimeOfDay;
    private Copay copay;
    private int vendorId;   // -1 means undefined
    private boolean isHidden;
    private WaitListEntry waitListEntry;
    private String fdiid;
    private String waitingRoomFdiid;
    private String parceledText;

    //Telemedicine
    private boolean telemedicineFlag;
    private boolean canJoinVideoVisit;
    /**
     * Can become null when parseXml meets a mode number that VisitMode.valueOf does not list.
     * writeToParcel writes 0 for null, and 0 reads back as Unknown.
     */
    private VisitMode visitMode = VisitMode.Unknown;
    /**
     * UNDEFINED until set. Both parsing and unparceling map numbers the enum does not list to
     * UNDEFINED.
     */
    private TelemedicineCannotJoinReason cannotJoinReason = TelemedicineCannotJoinReason.UNDEFINED;
    private boolean canInviteVideoVisitGuests;

    //Flags
    private boolean isClinicalInformationAvailable;
    private boolean canReschedule;
    private boolean canAddToWaitlist;
    private boolean cancelRequestAllowed;
    private boolean cancelDirectAllowed;
    private boolean cancelRequestSent;
    private boolean hasPdfSnapshot;
    private String htmlPatientInstructions;
    private boolean leftWithoutSeen;
    private boolean isClinicalNoteAvailable;
    private String barcodeKey;
    /**
     * Image bytes decoded from the Base64 barcode tag and turned into a Bitmap by
     * getBarcodeBitmap. After unparceling this is never null, at most a zero-length array.
     */
    private byte[] barcode = null;
    private String referenceId;
    private String patientInstructions;
    private boolean hasMoPvd;
    private String departmentTimeZone;
    private boolean isOnWaitlist;
    /**
     * This appointment's own status. getECheckInStatus ignores it whenever component appointments
     * exist and aggregates theirs instead.
     */
    private ECheckInStatus eCheckInStatus = ECheckInStatus.Unknown;
    private boolean isNotesOnly;
    /**
     * Parsed from the arrivalstatus tag, with non-numeric or unlisted values mapped to DEFAULT. It
     * is not among the values written to the parcel.
     */
    private ArrivalStatus arrivalStatus = ArrivalStatus.DEFAULT;
    private Date arrivalDateTime;
    private String earlyArrivalReason;
    private boolean showOnlyArrivalTime;
    private boolean isUserInitiatedArrivalAllowed;
    private Date arrivalWindowStart;
    private Date arrivalWindowEnd;
    // Video Visit
    private Date queueJoinTime;
    /**
     * Comes from the primaryprocedurename tag, or is set by countProcedures when its running total
     * of procedures reaches exactly one. getVisitTitle shows it for a single-procedure upcoming
     * admission.
     */
    private String primaryProcedureName;
    private boolean hasMoAvs = false;
    private boolean isHovPreadmission;
    private boolean isDxrAppointment;
    private EVisit eVisit;
    private boolean isEVisit;
    private String patientNextStepInstructions;
    private int selfArrivalMechanism;
    private JustScheduledDetails justScheduledDetails;
    private int numberOfAvailableAppointments;
    private String appointmentName;
    private boolean canDisplayDuration;
    private String ticketId;
    private String dateString;
    private String contactSerialNumber;
    /**
     * Singular organization record. isExternalOrganization reads this field, while
     * getOrganizationInfo reads the first entry of organizationInfoList. That list is seeded from
     * this field only when it is empty.
     */
    private OrganizationInfo organizationInfo = new OrganizationInfo();
    /**
     * Filled by the orginfolist tag. When still empty, the first call to getOrganizationInfoList
     * adds the singular organizationInfo to it.
     */
    private List organizationInfoList = new ArrayList();
    private int earlyStartDuration; // early start duration in minutes
    private boolean hasNotificationBeenSent;
    private boolean isSurgery;
    private boolean areAdditionalStepsRequired;
    private boolean hasPvg;
    private boolean isNotViewed;
    private boolean isCanceled;
    private boolean isNoShow;
    private boolean isInfinite;
    private boolean isInProgress;

    private boolean isInHomeVisit;
    /**
     * Server-supplied count from the procedurecount tag. When above zero, countProcedures returns
     * it without walking the surgical cases.
     */
    private int procedureCount;
    private boolean isResidentialMed;

    /**
     * Cache for getTimeZone, filled on first call. setDepartmentTimeZone and later parsing do not
     * clear it.
     */
    private TimeZone timeZone;

    /**
     * Reads values in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a value on one side only shifts every later read and corrupts the rebuilt object. The final
     * visitType is assigned here from the parcel, not created empty.
     */
    public Appointment(Parcel parcel) {
        // Component appointments are read with this class's own CREATOR, so the nesting is rebuilt
        // recursively.
        parcel.readTypedList(componentAppointments, CREATOR);
        dateString = parcel.readString();
        contactSerialNumber = parcel.readString();
        visitType = parcel.readParcelable(Category.class.getClassLoader());
        parceledText = parcel.readString();
        provider = parcel.readParcelable(Provider.class.getClassLoader());
        primaryDepartment = parcel.readParcelable(Department.class.getClassLoader());
        parcel.readTypedList(historyQuestionnaires, HistoryQuestionnaire.CREATOR);
        parcel.readTypedList(questionnaires, Questionnaire.CREATOR);
        parcel.readStringList(feedbackQuestionnaireLinks);
        parcel.readTypedList(eCheckInSteps, ECheckInStep.CREATOR);
        // writeToParcel writes the constant name, or a value that is no constant name when the
        // status is null. Enum.valueOf then throws IllegalArgumentException, which is caught so a
        // null status comes back as null.
        try {
            confirmStatus = AppointmentConfirmStatus.valueOf(parcel.readString());
        } catch (IllegalArgumentException iae) {
            confirmStatus = null;
        }
        patientInstructions = parcel.readString();
        htmlPatientInstructions = parcel.readString();
        surgeryTimeOfDay = parcel.readString();
        // The length 38 must equal the array writeToParcel writes, because readBooleanArray
        // expects the written size. Each index here pairs with the same index in writeToParcel, so
        // a new flag needs a new slot on both sides and a larger array on both sides.
        boolean[] flags = new boolean[38];
        parcel.readBooleanArray(flags);
        isTimeNull = flags[0];
        cancelRequestAllowed = flags[1];
        cancelDirectAllowed = flags[2];
        cancelRequestSent = flags[3];
        isSurgery = flags[4];
        // flags[5] is an unused slot
        isClinicalInformationAvailable = flags[6];
        telemedicineFlag = flags[7];
        canJoinVideoVisit = flags[8];
        isTimeTbd = flags[9];
        canAddToWaitlist = flags[10];
        hasPdfSnapshot = flags[11];
        canDisplayDuration = flags[12];
        isOnWaitlist = flags[13];
        areAdditionalStepsRequired = flags[14];
        canReschedule = flags[15];
        isHidden = flags[16];
        hasPvg = flags[17];
        isInHomeVisit = flags[18];
        isOnDemand = flags[19];
        isNotViewed = flags[20];
        isCanceled = flags[21];
        isNoShow = flags[22];
        leftWithoutSeen = flags[23];
        hasMoAvs = flags[24];
        isDxrAppointment = flags[25];
        isClinicalNoteAvailable = flags[26];
        isEVisit = flags[27];
        showOnlyArrivalTime = flags[28];
        isUserInitiatedArrivalAllowed = flags[29];
        hasNotificationBeenSent = flags[30];
        isHovPreadmission = flags[31];
        shouldHideVisitTime = flags[32];
        isInfinite = flags[33];
        isInProgress = flags[34];
        isNotesOnly = flags[35];
        isResidentialMed = flags[36];
        hasMoPvd = flags[37];
        // writeToParcel writes -1 for a null date, so only positive values become a Date again. A
        // time at or before the epoch also comes back as null. The same rule holds for every date
        // read below.
        long startTime = parcel.readLong();
        if (startTime > 0L) {
            startDate = new Date(startTime);
        }
        long dischargeTime = parcel.readLong();
        if (dischargeTime > 0L) {
            dischargeDate = new Date(dischargeTime);
        }
        copay = parcel.readParcelable(Copay.class.getClassLoader());
        departmentTimeZone = parcel.readString();
        parcel.readTypedList(providers, Provider.CREATOR);
        waitListEntry = parcel.readParcelable(WaitListEntry.class.getClassLoader());
        // A number the enum does not list maps to ECheckInStatus.Unknown rather than failing.
        eCheckInStatus = ECheckInStatus.valueOf(parcel.readInt());
        long arrivalTime = parcel.readLong();
        if (arrivalTime > 0L) {
            arrivalDateTime = new Date(arrivalTime);
        }
        long windowStartTime = parcel.readLong();
        if (windowStartTime > 0L) {
            arrivalWindowStart = new Date(windowStartTime);
        }
        long windowEndTime = parcel.readLong();
        if (windowEndTime > 0L) {
            arrivalWindowEnd = new Date(windowEndTime);
        }
        long queueTime = parcel.readLong();
        if (queueTime > 0L) {
            queueJoinTime = new Date(queueTime);
        }
        // The length is read first because writeToParcel writes it before the bytes, and
        // readByteArray needs an array of exactly the written length. A null barcode was written
        // with length zero, so it returns as an empty array.
        barcode = new byte[parcel.readInt()];
        parcel.readByteArray(barcode);
        durationMinutes = parcel.readInt();
        earlyArrivalReason = parcel.readString();
        barcodeKey = parcel.readString();
        // Numbers the enum does not list become UNDEFINED.
        cannotJoinReason = TelemedicineCannotJoinReason.getEnum(parcel.readInt());
        vendorId = parcel.readInt();
        fdiid = parcel.readString();
        waitingRoomFdiid = parcel.readString();
        hardwareTestFdiid = parcel.readString();
        earlyStartDuration = parcel.readInt();
        organizationInfo = parcel.readParcelable(OrganizationInfo.class.getClassLoader());
        parcel.readTypedList(organizationInfoList, OrganizationInfo.CREATOR);
        referenceId = parcel.readString();
        // A null visit mode was written as 0, which maps to Unknown here rather than back to null.
        visitMode = VisitMode.valueOf(parcel.readInt());
        visitCategory = VisitCategory.valueOf(parcel.readInt());
        location = parcel.readParcelable(AppointmentLocation.class.getClassLoader());
        avsType = AvsType.valueOf(parcel.readInt());
        eVisit = parcel.readParcelable(EVisit.class.getClassLoader());
        patientNextStepInstructions = parcel.readString();
        parcel.readTypedList(arrivalAdditionalActions, FeatureDetails.CREATOR);
        selfArrivalMechanism = parcel.readInt();
        justScheduledDetails = parcel.readParcelable(JustScheduledDetails.class.getClassLoader());
        numberOfAvailableAppointments = parcel.readInt();
        appointmentName = parcel.readString();
        ticketId = parcel.readString();
    }

    /**
     * Used for XML parsing. visitType starts as an empty Category that parseVisitType fills in
     * place, and vendorId starts at -1 until a vendorid tag sets it.
     */
    public Appointment() {
        visitType = new Category();
        vendorId = -1;
    }

    /**
     * Returns the live list, so a caller's changes are seen by every method that aggregates over
     * components.
     */
    public List getComponentAppointments() {
        return componentAppointments;
    }


    public boolean hasComponentAppointments() {
        return componentAppointments.size() > 0;
    }

    /**
     * Returns a String describing a simple appointment.
     *
     * @return A String describing a simple appointment.
     */
    public DisplayText getVisitTitle() {
        // Admission categories and UpcomingLD get fixed titles before the visit type name is
        // consulted. Every other category falls through to the name-based logic below.
        switch (getVisitCategory()) {
            case UpcomingAdmission:
                // Residential med stays get the same title whether the admission is upcoming or
                // past.
                if (isResidentialMed()) {
                    return new DisplayText.ResourceText(R.string.wp_appointment_type_stay);
                }

                // countProcedures must run before primaryProcedureName is read, because walking
                // the surgical cases sets that name. With a server-supplied procedureCount it
                // returns early, and the name must then come from its own tag. Example: cases [A]
                // and [B, C] give 3, so the upcoming procedures title is used; one case [A] gives
                // 1 and shows A.
                int procedures = countProcedures();
                switch (procedures) {
                    case 0:
                        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                    case 1:
                        // A single procedure without a usable name falls back to the generic
                        // hospital visit title.
                        if (StringUtils.isNullOrWhiteSpace(primaryProcedureName)) {
                            return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
                        }
                        return new DisplayText.LiteralText(primaryProcedureName);
                    default:
                        return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_procedures);
                }
            case PastAdmission:
                if (isResidentialMed()) {
                    return new DisplayText.ResourceText(R.string.wp_appointment_type_stay);
                }
                return getHospitalVisitTitle();
            case UpcomingLD:
                return new DisplayText.ResourceText(R.string.wp_appointment_type_upcoming_delivery);
            default:
                break;
        }

        // A blank visit type name means the title is built from the component appointments if
        // there are any, or else is the default name.
        if (StringUtils.isNullOrWhiteSpace(visitType.getName())) {
            final int componentCount = getComponentAppointments().size();
            if (hasComponentAppointments() && componentCount > 0) {

                if (componentCount == 1) {
                    // With one component, the child's own title is returned unchanged, recursing
                    // if that child has components of its own.
                    return ((Appointment) getComponentAppointments().get(0)).getVisitTitle();
                } else {
                    // Component titles are resolved only when format runs with a Context, so the
                    // text reflects the components at display time. Example: four components give
                    // the first component's title plus the text 3 for the rest.
                    return new DisplayText.ComposedText(new DisplayText.ComposedText.Formatter() {
                        @Override
                        public String format(Context context) {
                            final String firstComponentDisplayName =
                                    ((Appointment) getComponentAppointments().get(0)).getDisplayTitle(context);

                            if (componentCount == 2) {
                                final String secondComponentDisplayName =
                                        ((Appointment) getComponentAppointments().get(1)).getDisplayTitle(context);
                                return context.getString(R.string.wp_appointment_panel_visit_title_two_component_appointments,
                                        firstComponentDisplayName,
                                        secondComponentDisplayName);
                            } else {
                                // The count excludes the first component, whose name is shown;
                                // three components yield 2.
                                return context.getString(R.string.wp_appointment_panel_visit_title_more_than_two_component_appointments,
                                        firstComponentDisplayName,
                                        Integer.toString(componentCount - 1));
                            }
                        }
                    });
                }
            }
            // Reached when the name is blank and there are no components.
            return new DisplayText.ResourceText(R.string.wp_appointment_visit_default_name);
        }

        // Checked only when the visit type name is non-blank. The E-Visit reason is captured now,
        // while the custom E-Visit title string is looked up when format runs.
        if (isEVisit()) {
            final String reasonForVisit = getEVisit().getReasonForVisit();
            return new DisplayText.ComposedText(new DisplayText.ComposedText.Formatter() {
                @Override
                public String format(Context context) {
                    String eVisitAliasTitle = CustomStrings.getCustomString(context, CustomStrings.StringType.EVISIT_TITLE);
                    return context.getString(R.string.wp_evisit_visit_type_display, eVisitAliasTitle, reasonForVisit);
                }
            });
        }
        return new DisplayText.LiteralText(visitType.getName());
    }

    /**
     * Resolves getVisitTitle against the context. For a parent with several components, the
     * formatter calls this on each shown child, so resolution recurses through the tree.
     */
    public String getDisplayTitle(Context context) {
        return getVisitTitle().getText(context);
    }

    /**
     * @return A DisplayText object for a hospital visit title.
     */
    public DisplayText getHospitalVisitTitle() {
        return new DisplayText.ResourceText(R.string.wp_appointment_type_hospital_visit);
    }

    /**
     * Checks whether the patient is eligible to check in. Patient is eligible for self arrival/check in only if arrival time is available.
     *
     * @return True if patient is eligible to self arrive/check in, and False if patient is not eligible.
     */
    public boolean isCheckInEligible() {
        // All four must hold: the show-only-arrival-time flag is set, an arrival time is present,
        // and neither the raw TBD flag nor the time-null flag is set. Because this reads the
        // isTimeTbd field, a surgery time of day does not lift the TBD block here as it does in
        // isTimeTbd().
        return showOnlyArrivalTime && arrivalDateTime != null && !isTimeTbd && !isTimeNull;
    }


    private void setHtmlPatientInstructions(final String htmlPatientInstructions) {
        this.htmlPatientInstructions = htmlPatientInstructions;

    }

    /**
     * Returns the HTML patient instructions values assigned to this <code>Appointment</code>.
     *
     * @return The HTML Patient Instructions.
     */
    public String getHtmlPatientInstructions() {
        return htmlPatientInstructions;
    }

    /**
     * Returns true if the patient left the appointment without being seen.
     *
     * @return True if the patient left the appointment without being seen.
     */
    public boolean isLeftWithoutSeen() {
        return leftWithoutSeen;
    }

    /**
     * Sets whether the patient left the appointment without being seen.
     */
    public void setLeftWithoutSeen(boolean leftWithoutSeen) {
        this.leftWithoutSeen = leftWithoutSeen;
    }

    /**
     * Returns the primary <code>Provider</code> assigned to this <code>Appointment</code>.
     *
     * @return The primary <code>Provider</code> for this <code>Appointment</code>.
     */
    public Provider getProvider() {
        // When no provider was set and the session lacks the panel appointments feature, the first
        // entry of providers is copied into provider and kept, so later calls return it even if
        // providers changes. With the feature present, a missing provider stays null.
        if (provider == null && !SessionState.hasFeature2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            if (providers.size() > 0) {
                provider = (Provider) providers.get(0);
            }
        }
        return provider;
    }

    public void setProvider(Provider provider) {
        this.provider = provider;
    }

    /**
     * @return True if a clinical note is available for this appointment.
     */
    public boolean isClinicalNoteAvailable() {
        return isClinicalNoteAvailable;
    }

    /**
     * Sets whether a clinical note exists for this appointment.
     */
    public void setClinicalNoteAvailable(boolean isClinicalNoteAvailable) {
        this.isClinicalNoteAvailable = isClinicalNoteAvailable;
    }

    /**
     * @return True if the patient is allowed to self arrive.
     */
    public boolean isUserInitiatedArrivalAllowed() {
        return isUserInitiatedArrivalAllowed;
    }

    /**
     * Sets whether the patient is allowed to self arrive.
     */
    public void setUserInitiatedArrivalAllowed(boolean isUserInitiatedArrivalAllowed) {
        this.isUserInitiatedArrivalAllowed = isUserInitiatedArrivalAllowed;
    }

    /**
     * Returns information about available copay options.
     *
     * @return Copay options.
     */
    public Copay getCopay() {
        return copay;
    }

    public VisitMode getVisitMode() {
        return visitMode;
    }

    public void setVisitMode(final VisitMode visitMode) {
        this.visitMode = visitMode;
    }

    public boolean isClinicalInformationAvailable() {
        return isClinicalInformationAvailable;
    }

    public void setClinicalInformationAvailable(boolean isClinicalInformationAvailable) {
        this.isClinicalInformationAvailable = isClinicalInformationAvailable;
    }

    public void setOnWaitlist(boolean isOnWaitlist) {
        this.isOnWaitlist = isOnWaitlist;
    }

    public void setShowOnlyArrivalTime(boolean showOnlyArrivalTime) {
        this.showOnlyArrivalTime = showOnlyArrivalTime;
    }

    public void setNotesOnly(boolean isNotesOnly) {
        this.isNotesOnly = isNotesOnly;
    }

    public void setHasMoAvs(boolean hasMoAvs) {
        this.hasMoAvs = hasMoAvs;
    }

    public void setPatientNextStepInstructions(String patientNextStepInstructions) {
        this.patientNextStepInstructions = patientNextStepInstructions;
    }

    public String getPatientNextStepInstructions() {
        return patientNextStepInstructions;
    }

    public void setSelfArrivalMechanism(int selfArrivalMechanism) {
        this.selfArrivalMechanism = selfArrivalMechanism;
    }

    public int getSelfArrivalMechanism() {
        return selfArrivalMechanism;
    }

    /**
     * A surgery time of day overrides a TBD time.
     *
     * @return True if time tbd.
     */
    public boolean isTimeTbd() {
        // Any non-empty surgery time of day, even whitespace only, overrides the flag here.
        // hasSurgeryTimeOfDay ignores whitespace-only values, so a single space makes this return
        // false while getDateTime leaves the start date unchanged.
        if (isTimeTbd && surgeryTimeOfDay != null && !surgeryTimeOfDay.isEmpty()) {
            return false;
        }
        return isTimeTbd;
    }

    /**
     * @return The reason for user initiated early arrival.
     */
    public String getEarlyArrivalReason() {
        return earlyArrivalReason;
    }

    /**
     * @return The end of the arrival window, if available.
     */
    public Date getArrivalWindowEnd() {
        return arrivalWindowEnd;
    }

    /**
     * @return The start of the arrival window, if available.
     */
    public Date getArrivalWindowStart() {
        return arrivalWindowStart;
    }

    /**
     * Copies the elements into the existing list instead of keeping the caller's list, then
     * rebuilds contextualFeatures from scratch. Every element must be a FeatureDetails or the
     * loop's cast fails. Each derived feature is linked by identifier and marked as a contextual
     * feature.
     */
    public void setArrivalAdditionalActions(List additionalActions) {
        arrivalAdditionalActions.clear();
        arrivalAdditionalActions.addAll(additionalActions);

        contextualFeatures.clear();
        for (FeatureDetails featuresDetails : (List<FeatureDetails>) getArrivalAdditionalActions()) {
            CustomFeature customFeature = CustomFeature.create(featuresDetails, /* shouldLinkByIdentifier: */true);
            customFeature.setFeatureType(CustomFeature.WPFeatureType.CONTEXTUAL_FDI);
            contextualFeatures.add(customFeature);

        }
    }

    public List getArrivalAdditionalActions() {
        return arrivalAdditionalActions;
    }

    /**
     * @return The state of self arrival if available.
     */
    public ArrivalStatus getArrivalStatus() {
        return arrivalStatus;
    }

    /**
     * Returns whether display of the start time should be hidden.
     *
     * @return True if the date/time should be hidden and false if not.
     */
    public boolean shouldHideVisitTime() {
        return shouldHideVisitTime;
    }

    /**
     * Returns whether this MyChart Appointment is an infinite hold appointment.
     *
     * @return True if the Appointment is infinite, and false if not.
     */
    public boolean isInfinite() {
        return isInfinite;
    }

    /**
     * States in which self arrival can be in.
     */
    public enum ArrivalStatus {
        DEFAULT(0),
        SIGNEDIN(1),
        CHECKEDIN(2);

        /**
         * Linear search by stored number. An unlisted number such as 7 becomes DEFAULT rather than
         * an error. This int overload sits beside the enum's built-in name-based valueOf.
         */
        public static ArrivalStatus valueOf(int intValue) {
            for (final ArrivalStatus aValue : values()) {
                if (aValue.getValue() == intValue) {
                    return aValue;
                }
            }
            return ArrivalStatus.DEFAULT;
        }

        private int _value;

        ArrivalStatus(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * @return The time of self arrival if set.
     */
    public Date getArrivalDateTime() {
        return arrivalDateTime;
    }

    /**
     * Returns the <code>List</code> of Questionnaires assigned to this <code>Appointment</code>.
     *
     * @return The <code>List</code> of Questionnaires for this <code>Appointment</code>.
     */
    public List getQuestionnaires() {
        return questionnaires;
    }

    /**
     * Returns the <code>List</code> of History Questionnaires assigned to this <code>Appointment</code>.
     *
     * @return The <code>List</code> of History Questionnaires for this <code>Appointment</code>.
     */
    public List getHistoryQuestionnaires() {
        return historyQuestionnaires;
    }

    public List getFeedbackQuestionnaireLinks() {
        return feedbackQuestionnaireLinks;
    }

    /**
     * Returns all eCheck-in steps this Appointment has.
     *
     * @return A list of individual eCheckInSteps for this Appointment
     */
    public List getECheckInSteps() {
        return eCheckInSteps;
    }

    /**
     * Returns the status of ECheckIn.
     *
     * @return an ECheckInStatus
     */
    public ECheckInStatus getECheckInStatus() {
        // Components that should not be shown in the upcoming schedule are filtered out first. If
        // none remain, the result is Unknown.
        if (hasComponentAppointments()) {
            List displayedComponentAppointments =
                    ListUtil.filter(getComponentAppointments(), new ListUtil.IConditionalPredicate() {
                        @Override
                        public boolean apply(Object item) {
                            // We don't want to display appointments that shouldn't be displayed in the Upcoming Schedule.
                            // So we wont take those appointments into account when determining eCheckInStatus
                            return AppointmentDisplayManager.shouldDisplay((Appointment) item);
                        }
                    });
            if (displayedComponentAppointments != null && displayedComponentAppointments.size() != 0) {
                // Precedence: all Completed gives Completed, otherwise any InProgress beats any
                // NotStarted. A mix of only Completed and statuses such as NotNeeded or NotOffered
                // gives Unknown. Example: [Completed, NotStarted, InProgress] yields InProgress,
                // and [Completed, NotNeeded] yields Unknown.
                boolean allElementsAreComplete = true;
                boolean anyElementInProgress = false;
                boolean anyElementNotStarted = false;
                for (Appointment child : (List<Appointment>) displayedComponentAppointments) {
                    // A child with components of its own aggregates them recursively before
                    // reporting here.
                    ECheckInStatus status = child.getECheckInStatus();
                    switch (status) {
                        case NotStarted:
                            anyElementNotStarted = true;
                            allElementsAreComplete = false;
                            break;
                        case InProgress:
                            anyElementInProgress = true;
                            allElementsAreComplete = false;
                            break;
                        case Completed:
                            break;
                        default:
                            allElementsAreComplete = false;
                    }
                }

                if (allElementsAreComplete) {
                    return ECheckInStatus.Completed;
                } else if (anyElementInProgress) {
                    return ECheckInStatus.InProgress;
                } else if (anyElementNotStarted) {
                    return ECheckInStatus.NotStarted;
                } else {
                    return ECheckInStatus.Unknown;
                }
            } else {
                return ECheckInStatus.Unknown;
            }
        } else {
            return eCheckInStatus;
        }

    }

    /**
     * Returns true if this Appointment is of a type that surgeons perform.
     *
     * @return True if this Appointment is a surgery appointment.
     */
    public boolean isSurgeryVisit() {
        // A known visit category takes priority over the isSurgery flag; only Unknown lets the
        // flag decide. Example: isSurgery true with category PastSurgery returns false, because
        // only UpcomingSurgery counts.
        if (visitCategory == VisitCategory.Unknown) {
            return this.isSurgery;
        } else {
            return visitCategory == VisitCategory.UpcomingSurgery;
        }
    }

    /**
     * Gets the date and time that the user has joined/would join the queue for this appointment.
     */
    public Date getQueueJoinTime() {
        return queueJoinTime;
    }

    public boolean isUpcomingEd() {
        return visitCategory == VisitCategory.UpcomingED;
    }

    /**
     * Gets the Contact Serial Number.
     *
     * @return The Contact Serial Number.
     */
    public String getContactSerialNumber() {
        return contactSerialNumber;
    }

    public void setContactSerialNumber(final String contactSerialNumber) {
        this.contactSerialNumber = contactSerialNumber;
    }

    /**
     * Returns whether this Appointment is actually a telehealth video visit.
     *
     * @return Whether this Appointment is actually a telehealth video visit.
     */
    public boolean isTelemedicine() {
        return telemedicineFlag;
    }

    public boolean canInviteVideoVisitGuests() {
        return canInviteVideoVisitGuests;
    }

    public ArrayList getVideoVisitInvitedGuests() {
        return videoVisitInvitedGuests;
    }

    public void setVisitCategory(VisitCategory visitCategory) {
        this.visitCategory = visitCategory;
    }

    public void setAvsType(AvsType avsType) {
        this.avsType = avsType;
    }

    /**
     * Null or whitespace-only identifiers come back as the empty string, never null. hasFdiid
     * applies the same blank test, and the waiting room and hardware test pairs below follow the
     * same pattern.
     */
    public String getFdiid() {
        if (hasFdiid()) {
            return fdiid;
        }
        return "";
    }

    public boolean hasFdiid() {
        return !StringUtils.isNullOrWhiteSpace(fdiid);
    }

    public String getWaitingRoomFdiid() {
        if (hasWaitingRoomFdiid()) {
            return waitingRoomFdiid;
        }
        return "";
    }

    public boolean hasWaitingRoomFdiid() {
        return !StringUtils.isNullOrWhiteSpace(waitingRoomFdiid);
    }

    public String getHardwareTestFdiid() {
        if (hasHardwareTestFdiid()) {
            return hardwareTestFdiid;
        }
        return "";
    }

    public boolean hasHardwareTestFdiid() {
        return !StringUtils.isNullOrWhiteSpace(hardwareTestFdiid);
    }
    /*
    Surgery appointment related methods.
     */

    /**
     * Returns the String value of the surgical case description(s) for upcoming admissions,
     * or the patient instructions string for anything else.
     *
     * @return The surgery case description(s) if upcoming and available, otherwise the patient instructions.
     */
    public String getSurgeryCaseText() {
        // For upcoming admissions, show the surgical case descriptions rather than the patient instructions.
        if (visitCategory == VisitCategory.UpcomingAdmission && surgicalCases != null && surgicalCases.size() > 0) {
            // Only non-empty case descriptions are kept, joined one per line. If every description
            // is empty, the joined result is empty and the patient instructions are not used.
            // Example: descriptions Knee, empty and Hip give Knee and Hip on two lines.
            List caseDescriptions = new ArrayList();
            for (SurgicalCase surgicalCase : (List<SurgicalCase>) surgicalCases) {
                String description = surgicalCase.getDescription();
                if (!MetadataUtil.isNullOrEmpty(description)) {
                    caseDescriptions.add(description);
                }
            }
            return TextUtils.join("\n", caseDescriptions);
        }

        return patientInstructions;
    }

    /**
     * Gets the number of procedure(s) associated with a surgical appointment.
     * Checks list of procedures or the appointment model for a procedure count.
     *
     * @return The number of procedure(s).
     */
    public int countProcedures() {
        // A server-supplied count above zero wins and skips the walk, which leaves
        // primaryProcedureName untouched.
        if (procedureCount > 0) {
            return procedureCount;
        }
        int procedures = 0;
        // getSurgicalCases replaces a null list with an empty one, so the loop can safely iterate
        // the field directly afterwards.
        if (!getSurgicalCases().isEmpty()) {
            for (SurgicalCase surgicalCase : (List<SurgicalCase>) surgicalCases) {
                List individualProcedures = surgicalCase.getProcedures();
                if (individualProcedures != null) {
                    procedures += individualProcedures.size();
                    // The name is captured when the running total equals one right after a case's
                    // procedures are added. Example: cases [[], [X]] set X; [[A, B]] jumps to 2
                    // and sets nothing; [[A], [B]] sets A and returns 2.
                    if ((procedures == 1) && !individualProcedures.isEmpty()) {
                        primaryProcedureName = ((SurgicalProcedure) individualProcedures.get(0)).getName();
                    }
                }
            }
            return procedures;
        }
        return procedures;
    }


    public List getSurgicalCases() {
        // The cases tag assigns whatever list the reader returns, so this guard keeps callers from
        // seeing null.
        if (surgicalCases == null) {
            surgicalCases = new ArrayList();
        }
        return surgicalCases;
    }


    /**
     * Gets the date and time of discharge for upcoming or past inpatient appointments.
     *
     * @return The discharge date, or null if this is not an inpatient appointment.
     */
    public Date getDischargeDate() {
        return dischargeDate;
    }

    public void setDischargeDate(Date dischargeDate) {
        this.dischargeDate = dischargeDate;
    }

    /**
     * Returns the Department assigned to this Appointment.
     * If no Department has been assigned and panel appointments are not available, then the Provider's
     * Department (if there is a Provider) is used.
     *
     * @return The Department for this Appointment.
     */
    public Department getPrimaryDepartment() {
        // With no department set and no panel appointments feature, the provider's department is
        // stored and kept, using getProvider's own fallback. If there is no provider or it has no
        // department, the field stays null and the lookup repeats on each call.
        if (primaryDepartment == null && !SessionState
                .hasFeature2019(AuthenticateResponse.Available2019Features.PANEL_APPOINTMENTS)) {
            Provider provider = getProvider();
            primaryDepartment = provider == null ? null : provider.getDepartment();
        }
        return primaryDepartment;
    }

    public boolean hasSurgeryTimeOfDay() {
        return !StringUtils.isNullOrWhiteSpace(surgeryTimeOfDay);
    }

    public String getSurgeryTimeOfDay() {
        return surgeryTimeOfDay;
    }

    public void setSurgeryTimeOfDay(final String surgeryTimeOfDay) {
        this.surgeryTimeOfDay = surgeryTimeOfDay;
    }

    public boolean isAdmission() {
        // Covers upcoming and past admissions plus UpcomingLD. It does not include surgery or ED
        // categories.
        return visitCategory == VisitCategory.UpcomingAdmission ||
                visitCategory == VisitCategory.UpcomingLD ||
                visitCategory == VisitCategory.PastAdmission;
    }

    /**
     * The visit category of the Appointment.
     */

    public VisitCategory getVisitCategory() {
        return visitCategory;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;

    }

    /**
     * Returns the date string provided via the "DAT" element if it was provided.
     *
     * @return The date string if provided, else null.
     */
    public String getDateString() {
        return dateString;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    public boolean isHidden() {
        return isHidden;
    }

    /**
     * Gets whether this is an appointment that the patient is allowed to reschedule.
     */
    public boolean isReschedulable() {
        return canReschedule;
    }

    /**
     * @return The duration of this appointment in minutes.
     */
    public Integer getDurationMinutes() {
        // Autoboxed from the int field, so never null. It is 0 when no duration was parsed or the
        // text was non-numeric.
        return durationMinutes;
    }

    /**
     * Gets the early start duration in minutes.
     */
    public int getEarlyStartDuration() {
        return earlyStartDuration;
    }

    public OrganizationInfo getOrganizationInfo() {
        // Reads the first list entry. getOrganizationInfoList seeds that entry from the singular
        // organizationInfo when the list is empty, so unless a list was parsed this returns the
        // same object as the field.
        return getOrganizationInfoList().size() > 0 ? (OrganizationInfo) organizationInfoList.get(0) : new OrganizationInfo();
    }

    /** The other organization the appointment is with, for its popup; null for the user's own. */
    public OrganizationInfo getOrganizationPopupInfo() {
        return isExternalOrganization() ? getOrganizationInfo() : null;
    }

    public String getOrganizationPopupTitle(Context context) {
        return getDisplayTitle(context);
    }

    public void setOrganizationInfo(OrganizationInfo organizationInfo) {
        this.organizationInfo = organizationInfo;

    }

    /**
     * Checks whether the organization linked to this appointment is external.
     *
     * @return True if the organization is external, false if not.
     */
    public boolean isExternalOrganization() {
        // Reads the singular organizationInfo field, not the first list entry that
        // getOrganizationInfo returns. The two can disagree when an org info list was parsed.
        return organizationInfo != null && organizationInfo.isExternal();
    }

    /**
     * Copies the given elements into the existing list. An empty argument leaves it empty until
     * getOrganizationInfoList seeds it again.
     */
    public void setOrganizationInfoList(List list) {
        organizationInfoList.clear();
        organizationInfoList.addAll(list);

    }

    /**
     * Gets the default list of associated orgInfo objects.
     */
    public List getOrganizationInfoList() {
        // If there is no org info list, then go with the singular org info object.
        if (organizationInfoList.size() == 0) {
            // Seeding changes the list during a getter call. Once added, the singular object stays
            // in the list even if setOrganizationInfo later replaces the field.
            if (organizationInfo == null) {
                organizationInfo = new OrganizationInfo();
            }
            organizationInfoList.add(organizationInfo);
        }
        return organizationInfoList;
    }

    /**
     * Calculates and returns the Time Zone for this Appointment.
     * If the Appointment has a Location and it has a Time Zone, then this method will return that Time Zone; if not it will return
     * its Department's Time Zone (if it has one); if not it will return the device's Default Time Zone.
     *
     * @return The Time Zone object for this Appointment.
     */
    public TimeZone getTimeZone() {
        // Resolved once and cached. The lookup order is the location's time zone name, then the
        // department time zone string, then the primary department's TimeZone (possibly derived
        // from the provider), then the device default.
        if (timeZone == null) {
            if (!MetadataUtil.isNullOrEmpty(location.getTimeZoneName())) {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so an unknown
                // name yields GMT rather than moving on to the next fallback.
                timeZone = TimeZone.getTimeZone(location.getTimeZoneName());
            } else if (!MetadataUtil.isNullOrEmpty(departmentTimeZone)) {
                timeZone = TimeZone.getTimeZone(departmentTimeZone);
            } else if (getPrimaryDepartment() != null && getPrimaryDepartment().getTimeZone() != null) {
                timeZone = getPrimaryDepartment().getTimeZone();
            } else {
                timeZone = TimeZone.getDefault();
            }
        }
        return timeZone;
    }

    /**
     * Gets the effective Time Zone for this appointment.
     * If this is a video visit, then this method will always return the device's default Time Zone,
     * and if it's not a video visit, then it will return the default behaviour provided in
     * <code>Appointment.getTimeZone<code>.
     *
     * @return The Time Zone object for this Appointment.
     */
    public TimeZone getEffectiveTimeZone() {
        // Video and in-home visits always use the device zone, whatever the location or department
        // says.
        if (isVideoVisit()) {
            return TimeZone.getDefault();
        }
        TimeZone tz = getTimeZone();
        return tz == null ? TimeZone.getDefault() : tz;
    }

    /**
     * Returns the date that the appointment is scheduled for, including any time of day information that we know.
     * It is up to the caller to know how to properly represent the time, as this method does not indicate if the
     * time is just an aggregation of all the time up to the start of the next day.
     * <p />
     * This is for rendering date/time info and does not have any information pertaining to the time zone.
     *
     * @return A Date representing the appointment day and surgery time of day if it exists.
     */
    public Date getDateTime() {

        // The start date is adjusted only when a non-blank surgery time of day exists, and the
        // adjustment happens in the effective time zone. Without one, the start date is returned
        // as stored.
        if (hasSurgeryTimeOfDay()) {

            Calendar c = Calendar.getInstance(getEffectiveTimeZone());
            c.setTime(startDate);

            // The text is matched case-insensitively, with am checked before pm, so a value
            // containing both counts as am. Only the hour field is set and minutes and seconds are
            // kept: a 09:45 start becomes 00:45 with AM and 12:45 with PM. Text with neither
            // marker returns the start date unchanged.
            if (surgeryTimeOfDay.toLowerCase().contains(("am"))) {
                c.set(Calendar.HOUR_OF_DAY, 0);
                return c.getTime();
            } else if (surgeryTimeOfDay.toLowerCase().contains("pm")) {
                c.set(Calendar.HOUR_OF_DAY, 12);
                return c.getTime();
            }
        }

        return startDate;
    }

    /**
     * @return Whether a video visit can be joined.
     */
    public boolean canJoinVideoVisit() {
        return canJoinVideoVisit;
    }

    /**
     * Returns a TelemedicineCannotJoinReason enum value to indicate the reason the video visit
     * cannot be joined.
     */
    public TelemedicineCannotJoinReason getCannotJoinReason() {
        return cannotJoinReason;
    }

    /**
     * @return True if the appointment is in progress.
     */
    public boolean isInProgress() {
        return isInProgress;
    }

    /**
     * Returns whether this is a telemedicine or in-home visit.
     *
     * @return True if this is a telemedicine or in-home visit.
     */
    public boolean isVideoVisit() {
        // True if either the telemedicine flag or the in-home flag is set. This choice drives
        // getEffectiveTimeZone.
        return (isTelemedicine() || isInHomeVisit);
    }

    /**
     * Get displayDuration, True means display duration to patient.
     */
    public Boolean getCanDisplayDuration() {
        return canDisplayDuration;
    }

    /**
     * Gets whether this is an appointment can be cancelled directly via the standard appointment cancel endpoint (no request allowed).
     *
     * @return True if allowed to cancel directly.
     */
    public boolean canCancelDirect() {
        // For an external organization, only the server flag decides. For the patient's own
        // organization, the current patient must also hold the named access right before the flag
        // is considered.
        if (isExternalOrganization() || SessionState.hasCurrentPatientAccess("APPTDIRCANCEL")) {
            return cancelDirectAllowed;
        }
        return false;
    }

    /**
     * Gets whether this is an appointment that can be cancelled (cancellation requests allowed).
     *
     * @return True if allowed to cancel by default.
     */
    public boolean canCancelRequest() {
        // Same gate as canCancelDirect, with the access right for cancellation requests.
        if (isExternalOrganization() || SessionState.hasCurrentPatientAccess("APPTCANCEL")) {
            return cancelRequestAllowed;
        }
        return false;
    }

    /**
     * Gets whether a cancellation request has been sent for this appointment.
     *
     * @return True if a request has been sent.
     */
    public boolean isCancelRequestSent() {
        return cancelRequestSent;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isCanceled() {
        return this.isCanceled;
    }

    /**
     * Gets whether this is an appointment that patient can be added to a waitlist for.
     *
     * @return True if this is an appointment that patient can be added to a waitlist for.
     */
    public boolean canAddToWaitlist() {
        return canAddToWaitlist;
    }

    public void setHasPdfSnapshot(boolean hasPdfSnapshot) {
        this.hasPdfSnapshot = hasPdfSnapshot;
    }

    /**
     * @return True if there is an avs for this appointment.
     */
    public boolean hasMoAvs() {
        return hasMoAvs;
    }

    /**
     * @return True if there is a "patient reported medications list" or "pre-visit details" for this appointment.
     */
    public boolean hasMoPvd() {
        return hasMoPvd;
    }

    public String getTicketId() {
        return ticketId;
    }

    /**
     * @return The wait list entry linked to this appointment.
     */
    public WaitListEntry getWaitListEntry() {
        return waitListEntry;
    }

    public void setWaitListEntry(WaitListEntry waitListEntry) {
        this.waitListEntry = waitListEntry;
    }

    /**
     * Returns whether this appointment is on the patient's waitlist.
     */
    public boolean isOnWaitlist() {
        return isOnWaitlist;
    }

    /**
     * @return True if this appointment has a PVG.
     */
    public boolean hasPvg() {
        return hasPvg;
    }

    /**
     * @return Whether additional steps are required.
     */
    public boolean areAdditionalStepsRequired() {
        return areAdditionalStepsRequired;
    }

    public void setConfirmStatus(AppointmentConfirmStatus confirmStatus) {
        this.confirmStatus = confirmStatus;
    }

    /**
     * Null means there is no confirmable status. getEnum returns null for unlisted codes, and the
     * parcel carries null back as null.
     */
    private AppointmentConfirmStatus confirmStatus;

    /**
     * Returns the AppointmentConfirmStatus of the object, or null if the server doesn't return the status or the patient can't confirm this appointment.
     *
     * @return The AppointmentConfirmStatus of the object, or null if the server doesn't return the status or the patient can't confirm this appointment.
     */
    public AppointmentConfirmStatus getConfirmStatus() {
        return confirmStatus;
    }

    /**
     * Returns an int value for the department limit.  If there is no provider or department, returns a ceiling of 100.
     */
    public int getDepartmentLimit() {
        // Requires both a provider and a department, so a department set without any provider
        // still yields the default of 100.
        if (getProvider() != null && getPrimaryDepartment() != null) {
            return getPrimaryDepartment().getLimit();
        }
        return 100;
    }

    public LatLng getLatLng() {
        // Same provider-and-department requirement as getDepartmentLimit. Otherwise it returns the
        // zero coordinate, not null.
        if (getProvider() != null && getPrimaryDepartment() != null) {
            return getPrimaryDepartment().getLatLng();
        }
        return new LatLng(0.0, 0.0);
    }

    public boolean isDepartmentHidden() {
        // With no department, the hidden, available and active checks all report true.
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isHidden();
    }

    public boolean isDepartmentAvailable() {
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isAvailable();
    }

    public boolean isDepartmentActive() {
        return getPrimaryDepartment() == null ? true : getPrimaryDepartment().isActive();
    }

    /**
     * Checks if this is a Residential Med appointment.
     *
     * @return True for Residential Med and false for Inpatient/Other.
     */
    public boolean isResidentialMed() {
        return isResidentialMed;
    }

    /**
     * @return True if time is null.
     */
    public boolean isTimeNull() {
        return isTimeNull;
    }

    public void setTimeNull(boolean isTimeNull) {
        this.isTimeNull = isTimeNull;
    }

    /**
     * Return Appointment notification status.
     */
    public boolean hasNotificationBeenSent() {
        return hasNotificationBeenSent;
    }

    /**
     * Sets whether the notification has been sent.
     */
    public void setHasNotificationBeenSent(boolean hasNotificationBeenSent) {
        this.hasNotificationBeenSent = hasNotificationBeenSent;
    }

    public void setSurgery(boolean surgery) {
        isSurgery = surgery;
    }

    public boolean isNoShow() {
        return isNoShow;
    }

    public void setNoShow(boolean noShow) {
        isNoShow = noShow;
    }

    /**
     * Returns the status text to show in the Appointments or Date summary pages.
     *
     * @return The status text.
     */
    public DisplayText getStatusDisplay() {
        // Checked in priority order, so an appointment flagged both no-show and canceled shows
        // no-show. Null means there is no status text.
        if (isNoShow()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_noshow);
        } else if (isCanceled()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_canceled);
        } else if (isLeftWithoutSeen()) {
            return new DisplayText.ResourceText(R.string.wp_appointment_status_leftwithoutseen);
        }

        return null;
    }

    public void setCancelRequestSent(boolean cancelRequestSent) {
        this.cancelRequestSent = cancelRequestSent;
    }

    public void setCancelRequestAllowed(boolean cancelRequestAllowed) {
        this.cancelRequestAllowed = cancelRequestAllowed;
    }

    public void setCancelDirectAllowed(boolean cancelDirectAllowed) {
        this.cancelDirectAllowed = cancelDirectAllowed;
    }

    public void setPatientInstructions(String patientInstructions) {
        this.patientInstructions = patientInstructions;
    }

    public String getDepartmentOrProviderName() {
        // For a parent, the name of the first component that has one is used, recursing into that
        // component. If no component has a name, the result is null and the parent's own
        // department is not consulted.
        if (hasComponentAppointments()) {
            String name = null;
            for (Appointment appt : (List<Appointment>) getComponentAppointments()) {
                if (appt.hasLocationName()) {
                    name = appt.getDepartmentOrProviderName();
                    break;
                }
            }
            return name;
        }

        // If there is a department name, use the department name.
        Department department = getPrimaryDepartment();
        Provider provider = getProvider();

        String name = null;

        // The department name wins over the provider name. Blank names are skipped, and null is
        // returned when neither is usable. getPrimaryDepartment may itself derive the department
        // from the provider.
        if (department != null && !StringUtils.isNullOrWhiteSpace(department.getName())) {
            name = department.getName();
        } else if (provider != null && !StringUtils.isNullOrWhiteSpace(provider.getName())) {
            name = provider.getName();
        }

        return name;
    }

    public boolean isDxrAppointment() {
        return isDxrAppointment;
    }

    public boolean isNotViewed() {
        return isNotViewed;
    }

    public boolean isOnDemand() {
        return isOnDemand;
    }

    public void setNotViewed(boolean notViewed) {
        isNotViewed = notViewed;
    }

    /**
     * @return True if this is a HOV pre-admission.
     */
    public boolean isHovPreadmission() {
        return isHovPreadmission;
    }


    /**
     * @return True if this appointment is linked to an E-Visit.
     */
    public boolean isEVisit() {
        return isEVisit;
    }

    /**
     * Returns a reference to the EVisit that is linked with this appointment.
     * Note that this is a reference to the same instance, not a copy.
     */
    public EVisit getEVisit() {
        return eVisit;
    }

    public AvsType getAvsType() {
        return avsType;
    }

    public AppointmentLocation getLocation() {
        return location;
    }

    public boolean hasMultipleComponents() {
        return getComponentAppointments().size() > 1;
    }

    public boolean hasLocationName() {
        // Runs the full name lookup, so for a parent this walks its components.
        // getDepartmentOrProviderName calls this on each child and then asks the chosen child
        // again for its name.
        return !StringUtils.isNullOrWhiteSpace(getDepartmentOrProviderName());
    }

    public List getContextualFeatures() {
        return contextualFeatures;
    }

    /**
     * Returns the additional actions of this appointment, merged with those of its component appointments.
     */
    public List getAdditionalActions() {
        // For a parent, its own actions come first, followed by each component's merged actions in
        // order. Duplicates are removed by string equality, so every element must be a String for
        // the detector's cast. Without components, the live internal list is returned.
        if (hasComponentAppointments()) {
            List actions = new ArrayList(additionalActions);
            for (Appointment appointment : (List<Appointment>) getComponentAppointments()) {
                actions.addAll(appointment.getAdditionalActions());
            }
            return ListUtil.removeDuplicates(actions, new ListUtil.IDuplicateDetector() {
                @Override
                public boolean isDuplicate(Object first, Object second) {
                    return ((String) first).equals((String) second);
                }
            });
        }
        return additionalActions;
    }

    public String getAppointmentName() {
        return appointmentName;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    /**
     * Returns the department time zone if set, otherwise the department's time zone or the device default.
     */
    public TimeZone getDepartmentTimeZone() {
        // Unlike getTimeZone, this ignores the location and is not cached. It reads the
        // primaryDepartment field directly, without the provider fallback of getPrimaryDepartment,
        // and returns whatever the department holds, which can be null.
        if (MetadataUtil.isNullOrEmpty(departmentTimeZone)) {
            Department department = this.primaryDepartment;
            if (department == null) {
                return TimeZone.getDefault();
            }
            return department.getTimeZone();
        }
        return TimeZone.getTimeZone(departmentTimeZone);
    }

    public void setDepartmentTimeZone(String departmentTimeZone) {
        this.departmentTimeZone = departmentTimeZone;
    }

    public String getBarcodeKey() {
        return barcodeKey;
    }

    /**
     * Decodes the stored bytes at their native size in RGB_565, without dithering or density
     * scaling. BitmapFactory returns null when the bytes are not a decodable image, including the
     * empty array an appointment without a barcode has after unparceling.
     */
    public Bitmap getBarcodeBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(barcode, 0, barcode.length, options);
    }

    public JustScheduledDetails getJustScheduledDetails() {
        return justScheduledDetails;
    }

    public void setJustScheduledDetails(JustScheduledDetails justScheduledDetails) {
        this.justScheduledDetails = justScheduledDetails;
    }

    public int getNumberOfAvailableAppointments() {
        return numberOfAvailableAppointments;
    }

    public boolean isNotesOnly() {
        return isNotesOnly;
    }

    @Override
    public boolean equals(Object obj) {
        // Organization IDs are compared first: if both sides have non-blank IDs that differ, the
        // result is false. This side uses the organizationInfo field, while the other side uses
        // getOrganizationInfo, which reads its list.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (obj instanceof Appointment) {
            Appointment appt = (Appointment) obj;
            String csn = appt.getContactSerialNumber();
            String dStr = appt.getDateString();

            // Account for multiple org IDs on appointments.
            String appointmentOrgId = null;
            if (appt.getOrganizationInfo() != null) {
                appointmentOrgId = appt.getOrganizationInfo().getOrganizationID();
            }
            if (organizationInfo != null && organizationInfo.getOrganizationID() != null) {
                if (!StringUtils.isNullOrWhiteSpace(organizationInfo.getOrganizationID()) && !StringUtils.isNullOrWhiteSpace(appointmentOrgId) &&
                        !organizationInfo.getOrganizationID().equals(appointmentOrgId)) {
                    return false;
                }
            }

            // Next, the contact serial number decides when both sides have one, whatever their
            // date strings. Otherwise the date strings decide when both have one, one date string
            // alone means different, and neither means equal. Example: CSN 5 on both with
            // different date strings is equal.
            if (csn != null && contactSerialNumber != null) {
                return csn.equals(contactSerialNumber);
            } else if (dStr != null && dateString != null) {
                return dStr.equals(dateString);
            } else if (dStr != null || dateString != null) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Only the date string feeds the hash. A null date string hashes to 31.
        return 31 + (dateString == null ? 0 : dateString.hashCode());
    }

    /**
     * NONE will indicate that there was no error/reason.
     * UNDEFINED will indicate an unrecognized value.
     */
    public enum TelemedicineCannotJoinReason {
        NONE(0),
        OUTSIDE_WINDOW(1),
        ECHECK_IN_INCOMPLETE(2),
        CONFERENCE_FULL(3),
        HAS_DENY_JOINING_VISIT_SECURITY_POINT(4),
        RULE_PREVENTING_JOINING_VIDEO_VISIT(5),
        UNDEFINED(-1);

        /**
         * Non-numeric text becomes UNDEFINED. Numeric text is matched by the int overload, so an
         * unlisted number such as 9 is UNDEFINED too.
         */
        public static TelemedicineCannotJoinReason getEnum(String strVal) {
            try {
                return getEnum(Integer.valueOf(strVal).intValue());
            } catch (NumberFormatException nfe) {
                return UNDEFINED;
            }
        }

        public static TelemedicineCannotJoinReason getEnum(int intVal) {
            for (TelemedicineCannotJoinReason val : TelemedicineCannotJoinReason.values()) {
                if (val.value == intVal) {
                    return val;
                }
            }
            return UNDEFINED;
        }

        private int value;

        TelemedicineCannotJoinReason(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VisitMode {
        Unknown(0),
        InPerson(1),
        Video(2),
        Telephone(3),
        ClinicToClinicVideo(4),
        EVisit(5),
        PatientNotPresent(6);

        /**
         * Unlike the other enums here, an unlisted number returns null instead of Unknown.
         * writeToParcel maps a null mode back to 0.
         */
        public static VisitMode valueOf(int intValue) {
            for (final VisitMode aValue : values()) {
                if (aValue.getValue() == intValue) {
                    return aValue;
                }
            }
            return null;
        }

        private int _value;

        VisitMode(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum ECheckInStatus {
        Unknown(-1),
        NotOffered(1),
        NotYetAvailable(2),
        NotStarted(3),
        InProgress(4),
        Completed(5),
        NotNeeded(6);

        /**
         * Unknown is -1 and no constant has 0, so an input of 0 maps to Unknown.
         */
        public static ECheckInStatus valueOf(int intValue) {
            for (final ECheckInStatus aValue : values()) {
                if (aValue.getValue() == intValue) {
                    return aValue;
                }
            }
            return ECheckInStatus.Unknown;
        }

        private int value;

        ECheckInStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VisitCategory {
        Unknown(0),
        UpcomingAppointment(1),
        UpcomingSurgery(2),
        PastAppointment(3),
        PastAdmission(4),
        PastED(5),
        PastSurgery(6),
        UpcomingAdmission(7),
        UpcomingLD(8),
        UpcomingED(9);

        /**
         * Unlisted numbers become Unknown, which isSurgeryVisit treats as the cue to use the
         * isSurgery flag.
         */
        public static VisitCategory valueOf(int intValue) {
            for (final VisitCategory aValue : values()) {
                if (aValue._value == intValue) {
                    return aValue;
                }
            }
            return Unknown;
        }

        private int _value;

        VisitCategory(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    public enum AvsType {
        Unknown(0),
        Native(1),
        MobileOptimized(2),
        SinglePDF(3),
        MultiplePDFs(4);

        /**
         * Unlisted numbers become Unknown rather than failing.
         */
        public static AvsType valueOf(int intValue) {
            for (final AvsType aValue : values()) {
                if (aValue._value == intValue) {
                    return aValue;
                }
            }
            return Unknown;
        }

        private int _value;

        AvsType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }
    }

    /**
     * Represents the AppointmentConfirmStatus options for an Appointment's confirm status.
     */
    public enum AppointmentConfirmStatus {
        /**
         * The Appointment can be confirmed by the patient
         */
        Unconfirmed(0),
        /**
         * The Appointment was confirmed by the patient
         */
        Confirmed(1),
        /**
         * The Appointment cannot be confirmed by the patient
         */
        CannotBeConfirmed(2);

        /**
         * The number is accepted but not stored. The parcel carries the constant name, and XML
         * codes are mapped by getEnum.
         */
        AppointmentConfirmStatus(int value) {
        }

        /**
         * Null, empty and 0 map to Unconfirmed, 1 to Confirmed and 2 to CannotBeConfirmed, while 3
         * also maps to Unconfirmed. Any other text returns null, which getConfirmStatus reports as
         * no confirmable status.
         */
        public static AppointmentConfirmStatus getEnum(String string) {
            if (MetadataUtil.isNullOrEmpty(string) || string.equals("0")) {
                return Unconfirmed;
            } else if (string.equals("1")) {
                return Confirmed;
            } else if (string.equals("2")) {
                return CannotBeConfirmed;
            } else if (string.equals("3")) {
                return Unconfirmed;
            } else {
                return null;
            }
        }
    }

    /**
     * Reads the visit type, either as a 2014 service element or as plain text.
     */
    void parseVisitType(XmlPullParser parser) throws IOException, XmlPullParserException {
        // If the namespace matches the 2014 service namespace (ignoring case), the element is
        // structured and the Category parses it itself. Any other namespace means the element's
        // text is the name.
        if (parser.getNamespace().equalsIgnoreCase(XmlParserHelper.getNamespaceUri(CustomAsyncTask.Namespace.MyChart_2014_Service))) {
            visitType.parseXml(parser, "VisitType");
        } else {
            visitType.setName(parser.nextText());
        }
    }

    @Override
    public void parseXml(XmlPullParser parser, String tag) throws IOException, XmlPullParserException {
        // Advances one event at a time until the closing tag named by tag. Each recognized start
        // tag consumes its own content through nextText or a nested reader. Unrecognized elements
        // are not skipped as a whole, so their children are visited and any child sharing a
        // handled name is processed.
        int eventType = parser.next();

        while (XmlUtil.isBeforeEndTag(parser, eventType, tag)) {
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // Tag names are normalized before matching, and every case label is written in
                    // lower case without separators.
                    switch (MetadataUtil.normalize(XmlUtil.getTagName(parser))) {
                        case "datetime":
                            setStartDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                            break;
                        case "isnotviewed":
                            setNotViewed(Boolean.valueOf(parser.nextText()));
                            break;
                        case "componentappointments":
                            // Both component tags replace the list entirely, so whichever appears
                            // last wins. Each child is parsed as an Appointment.
                            componentAppointments.clear();
                            componentAppointments.addAll(
                                    XmlParserHelper.read(parser,
                                            "Appointment", "ComponentAppointments", Appointment.class)
                                            .getItems());
                            break;
                        case "detailedcomponentappointments":
                            componentAppointments.clear();
                            componentAppointments.addAll(
                                    XmlParserHelper.read(parser,
                                            "DetailedAppointment", "DetailedComponentAppointments", Appointment.class)
                                            .getItems());
                            break;
                        case "isinprogress":
                            isInProgress = Boolean.valueOf(parser.nextText());
                            break;
                        case "patientinstruction":
                            setPatientInstructions(MetadataUtil.decode(parser.nextText()));
                            break;
                        case "echeckinstatus": {
                            try {
                                // Non-numeric text falls back to Unknown, and so do numbers the
                                // enum does not list.
                                eCheckInStatus = ECheckInStatus.valueOf(Integer.valueOf(parser.nextText()).intValue());
                            } catch (NumberFormatException nfe) {
                                eCheckInStatus = ECheckInStatus.Unknown;
                            }
                            break;
                        }
                        case "isnoshow":
                            setNoShow(Boolean.valueOf(parser.nextText()));
                            break;
                        case "telehealthmode":
                            // An unlisted number leaves visitMode null, because VisitMode.valueOf
                            // returns null for it.
                            setVisitMode(VisitMode.valueOf(Integer.valueOf(parser.nextText()).intValue()));
                            break;
                        case "showonlyarrivaltime":
                            setShowOnlyArrivalTime(Boolean.valueOf(parser.nextText()));
                            break;
                        case "arrivalstatus":
                            try {
                                arrivalStatus = ArrivalStatus.valueOf(Integer.parseInt(parser.nextText()));
                            } catch (NumberFormatException nfe) {
                                arrivalStatus = ArrivalStatus.DEFAULT;
                            }
                            break;
                        case "historyquestionnaires":
                            historyQuestionnaires.clear();
                            historyQuestionnaires.addAll(
                                    XmlParserHelper.read(parser,
                                            "HistoryQuestionnaire", "HistoryQuestionnaires", HistoryQuestionnaire.class)
                                            .getItems());
                            break;
                        case "arrivaldatetime":
                            arrivalDateTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                            break;
                        case "isinfinite":
                            isInfinite = Boolean.valueOf(parser.nextText());
                            break;
                        case "dischargedateiso":
                            setDischargeDate(DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601));
                            break;
                        case "isondemand":
                            isOnDemand = Boolean.valueOf(parser.nextText());
                            break;
                        case "cases":
                            // Assigns the reader's list itself rather than copying into the
                            // existing one.
                            surgicalCases = XmlParserHelper.read(parser,
                                    "SurgicalCase", "Cases", SurgicalCase.class).getItems();
                            break;
                        case "isdxrappointment":
                            isDxrAppointment = Boolean.valueOf(parser.nextText());
                            break;
                        case "evisit":
                            // An empty element leaves isEVisit false and eVisit unset. The two are
                            // set together, so getVisitTitle only reads the E-Visit when one was
                            // parsed.
                            if (!XmlParserHelper.isEmptyElement(parser)) {
                                isEVisit = true;
                                eVisit = EVisitXmlReader.parse(parser, "evisit");
                            }
                            break;
                        case "location":
                            // Parses into the existing location object in place.
                            location.parseXml(parser, "location");
                            break;
                        case "avstype":
                            setAvsType(AvsType.valueOf(Integer.parseInt(parser.nextText())));
                            break;
                        case "arrivalwindowenddatetime":
                            arrivalWindowEnd = DateUtil.parseDate(parser.nextText(),
                                    DateUtil.DateFormatType.ISO_8601);
                            break;
                        case "csn":
                            setContactSerialNumber(parser.nextText());
                            break;
                        case "dat":
                            setDateString(parser.nextText());
                            break;
                        case "date":
                            setStartDate(DateUtil.parseServerDate(parser.nextText()));
                            break;
                        case "copay": {
                            // An empty element keeps any previously parsed copay instead of
                            // clearing it. The waitlistentry tag behaves the same way.
                            if (!XmlParserHelper.isEmptyElement(parser)) {
                                Copay copay = new Copay();
                                copay.parseXml(parser, "copay");
                                this.copay = copay;
                            }
                            break;
                        }
                        case "additionalactions":
                            additionalActions.clear();
                            // Cleared first so a repeated tag replaces the list rather than
                            // appending to it.
                            XmlParserHelper.readList(parser, eventType, additionalActions, "AdditionalActions");
                            break;
                        case "arrivaladditionalactions":
                            // Goes through the setter so contextualFeatures is rebuilt from these
                            // items.
                            setArrivalAdditionalActions(XmlParserHelper.read(parser,
                                    "CustomFeature", "ArrivalAdditionalActions", FeatureDetails.class).getItems());
                            break;
                        case "numberofavailableappointments":
                            numberOfAvailableAppointments = Integer.valueOf(parser.nextText());
                            break;
                        case "isnotesonly":
                            setNotesOnly(Boolean.valueOf(parser.nextText()));
                            break;
                        case "isonwaitlist":
                            isOnWaitlist = Boolean.valueOf(parser.nextText());
                            break;
                        case "waitlistentry": {
                            if (!XmlParserHelper.isEmptyElement(parser)) {
                                WaitListEntry waitListEntry = new WaitListEntry();
                                waitListEntry.parseXml(parser, "WaitListEntry");
                                setWaitListEntry(waitListEntry);
                            }
                            break;
                        }
                        case "canreschedule":
                            canReschedule = Boolean.valueOf(parser.nextText());
                            break;
                        case "appointmentname":
                            appointmentName = parser.nextText();
                            break;
                        case "orginfolist":
                            setOrganizationInfoList(XmlParserHelper.read(parser,
                                    "OrganizationInfo", "orgInfoList", OrganizationInfo.class).getItems());
                            break;
                        case "orginfo":
                            // Parses into the current organizationInfo instance in place. If
                            // getOrganizationInfoList has already seeded the list with this
                            // instance, the list entry sees the same update.
                            organizationInfo.parseXml(parser, "orgInfo");
                            setOrganizationInfo(organizationInfo);
                            break;
                        case "hardwaretestfdiid":
                            hardwareTestFdiid = parser.nextText();
                            break;
                        case "referenceid":
                            setReferenceId(parser.nextText());
                            break;
                        case "istimetbd":
                            isTimeTbd = Boolean.valueOf(parser.nextText());
                            break;
                        case "canaddtowaitlist":
                            canAddToWaitlist = Boolean.valueOf(parser.nextText());
                            break;
                        case "surgerytimeofday":
                            setSurgeryTimeOfDay(parser.nextText());
                            break;
                        case "fdiid":
                            fdiid = parser.nextText();
                            break;
                        case "waitingroomfdiid":
                            waitingRoomFdiid = parser.nextText();
                            break;
                        case "istimenull":
                            setTimeNull(Boolean.valueOf(parser.nextText()));
                            break;
                        case "istelemedicine":
                            telemedicineFlag = Boolean.valueOf(parser.nextText());
                            break;
                        case "cannotjoinreason":
                            cannotJoinReason = TelemedicineCannotJoinReason.getEnum(Integer.valueOf(parser.nextText()).intValue());
                            break;
                        case "visitcategory":
                            setVisitCategory(VisitCategory.valueOf(Integer.parseInt(parser.nextText())));
                            break;
                        case "shouldhidevisittime":
                            shouldHideVisitTime = Boolean.valueOf(parser.nextText());
                            break;
                        case "candisplayduration":
                            canDisplayDuration = Boolean.valueOf(parser.nextText());
                            break;
                        case "ticketid":
                            ticketId = parser.nextText();
                            break;
                        case "cancelrequestsent":
                            setCancelRequestSent(Boolean.valueOf(parser.nextText()));
                            break;
                        case "canjoinvideovisit":
                            canJoinVideoVisit = Boolean.valueOf(parser.nextText());
                            break;
                        case "hasmoavs":
                            setHasMoAvs(Boolean.valueOf(parser.nextText()));
                            break;
                        case "hasmopvd":
                            hasMoPvd = Boolean.valueOf(parser.nextText());
                            break;
                        case "haspvg":
                            hasPvg = Boolean.valueOf(parser.nextText());
                            break;
                        case "haspdfsnapshot":
                            setHasPdfSnapshot(Boolean.valueOf(parser.nextText()));
                            break;
                        case "confirmstatus":
                            setConfirmStatus(AppointmentConfirmStatus.getEnum(parser.nextText()));
                            break;
                        case "primaryprovider":
                            // Sets only the single provider and leaves providers as it is.
                            Provider primaryProvider = new Provider(true);
                            primaryProvider.parseXml(parser, "PrimaryProvider");
                            setProvider(primaryProvider);
                            break;
                        case "provider":
                            // A later provider, primaryprovider or providers tag overrides what
                            // this one set, so tag order decides the final provider.
                            Provider provider = new Provider(true);
                            provider.parseXml(parser, "provider");
                            setProvider(provider);
                            // add this provider to providers, for compatibility with appt list
                            providers.clear();
                            providers.add(provider);
                            break;
                        case "providers":
                            // Replaces the list but does not touch provider. getProvider uses this
                            // list only while provider is still null.
                            providers.clear();
                            providers.addAll(
                                    XmlParserHelper.read(parser,
                                            "provider", "providers", Provider.class)
                                            .getItems());
                            // make sure at least one provider present (but stub), for getter to work properly
                            if (providers.size() == 0) {
                                providers.add(new Provider(true));
                            }
                            break;
                        case "issurgery":
                            setSurgery(Boolean.valueOf(parser.nextText()));
                            break;
                        case "leftwithoutseen":
                            setLeftWithoutSeen(Boolean.valueOf(parser.nextText()));
                            break;
                        case "primarydepartment":
                            // Assigned directly, which stops getPrimaryDepartment from deriving a
                            // department from the provider.
                            Department primaryDepartment = new Department();
                            primaryDepartment.parseXml(parser, "PrimaryDepartment");
                            this.primaryDepartment = primaryDepartment;
                            break;
                        case "isuserinitiatedarrivalallowed":
                            setUserInitiatedArrivalAllowed(Boolean.valueOf(parser.nextText()));
                            break;
                        case "caninvitevideovisitguests":
                            canInviteVideoVisitGuests = Boolean.valueOf(parser.nextText());
                            break;
                        case "areadditionalstepsrequired":
                            areAdditionalStepsRequired = Boolean.valueOf(parser.nextText());
                            break;
                        case "depttimezone":
                            setDepartmentTimeZone(parser.nextText());
                            break;
                        case "isclinicalnoteavailable":
                            setClinicalNoteAvailable(Boolean.valueOf(parser.nextText()));
                            break;
                        case "isclinicalinformationavailable":
                            setClinicalInformationAvailable(Boolean.valueOf(parser.nextText()));
                            break;
                        case "isresidentialmed":
                            isResidentialMed = Boolean.valueOf(parser.nextText());
                            break;
                        case "earlyarrivalreason":
                            earlyArrivalReason = MetadataUtil.nullIfEmpty(parser.nextText());
                            break;
                        case "questionnaires":
                            questionnaires.clear();
                            questionnaires.addAll(
                                    XmlParserHelper.read(parser,
                                            "Questionnaire", "Questionnaires", Questionnaire.class)
                                            .getItems());
                            break;
                        case "echeckinsteps":
                            eCheckInSteps.clear();
                            eCheckInSteps.addAll(
                                    XmlParserHelper.read(parser,
                                            "ECheckInStep", "ECheckInSteps", ECheckInStep.class)
                                            .getItems());
                            break;
                        case "videovisitinvitedguests":
                            videoVisitInvitedGuests.clear();
                            XmlParserHelper.readList(parser, eventType, videoVisitInvitedGuests,
                                    "VideoVisitInvitedGuests");
                            break;
                        case "feedbackquestionnairelinks":
                            feedbackQuestionnaireLinks.clear();
                            XmlParserHelper.readList(parser, eventType, feedbackQuestionnaireLinks,
                                    "FeedbackQuestionnaireLinks");
                            break;
                        case "queuejointimeiso":
                            queueJoinTime = DateUtil.parseDate(parser.nextText(), DateUtil.DateFormatType.ISO_8601);
                            break;
                        case "durationminutes":
                        case "duration":
                            try {
                                // Both tag names fill the same field, and non-numeric text gives
                                // 0.
                                durationMinutes = Integer.valueOf(parser.nextText());
                            } catch (NumberFormatException nfe) {
                                durationMinutes = 0;
                            }
                            break;
                        case "vendorid":
                            try {
                                // Non-numeric text gives 0, not the -1 that the default
                                // constructor uses for undefined.
                                vendorId = Integer.valueOf(parser.nextText());
                            } catch (NumberFormatException nfe) {
                                vendorId = 0;
                            }
                            break;
                        case "earlystartduration":
                            try {
                                earlyStartDuration = Integer.valueOf(parser.nextText());
                            } catch (NumberFormatException nfe) {
                                earlyStartDuration = 0;
                            }
                            break;
                        case "iscanceled":
                            setCanceled(Boolean.valueOf(parser.nextText()));
                            break;
                        case "hasnotificationbeensent":
                            setHasNotificationBeenSent(Boolean.valueOf(parser.nextText()));
                            break;
                        case "ishovpreadmission":
                            isHovPreadmission = Boolean.valueOf(parser.nextText());
                            break;
                        case "arrivalwindowstartdatetime":
                            arrivalWindowStart = DateUtil.parseDate(parser.nextText(),
                                    DateUtil.DateFormatType.ISO_8601);
                            break;
                        case "primaryprocedurename":
                            primaryProcedureName = parser.nextText();
                            break;
                        case "isinhomevisit":
                            isInHomeVisit = Boolean.valueOf(parser.nextText());
                            break;
                        case "procedurecount":
                            procedureCount = Integer.valueOf(parser.nextText());
                            break;
                        case "patientnextstepinstructions":
                            setPatientNextStepInstructions(parser.nextText());
                            break;
                        case "selfarrivalmechanism":
                            setSelfArrivalMechanism(Integer.valueOf(parser.nextText()));
                            break;
                        case "htmlpatientinstructions":
                            setHtmlPatientInstructions(parser.nextText());
                            break;
                        case "barcode":
                            // The text is Base64 and is decoded to the raw image bytes that
                            // getBarcodeBitmap reads.
                            barcode = Base64Utils.decode(parser.nextText());
                            break;
                        case "barcodekey":
                            barcodeKey = parser.nextText();
                            break;
                        case "canceldirectallowed":
                            setCancelDirectAllowed(Boolean.valueOf(parser.nextText()));
                            break;
                        case "cancelrequestallowed":
                            setCancelRequestAllowed(Boolean.valueOf(parser.nextText()));
                            break;
                        case "visittype":
                            parseVisitType(parser);
                            break;
                    }
                    break;
                }
            }
            eventType = parser.next();
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor: each value must be read
        // back there at the same position and as the same type. Fields not written here come back
        // with their initial values after unparceling. These include the surgical cases,
        // additional actions, invited guests, arrival status, procedure count, primary procedure
        // name and cached time zone.
        dest.writeTypedList(componentAppointments);
        dest.writeString(dateString);
        dest.writeString(contactSerialNumber);
        dest.writeParcelable(visitType, flags);
        dest.writeString(parceledText);
        dest.writeParcelable(provider, flags);
        dest.writeParcelable(primaryDepartment, flags);
        dest.writeTypedList(historyQuestionnaires);
        dest.writeTypedList(questionnaires);
        dest.writeStringList(feedbackQuestionnaireLinks);
        dest.writeTypedList(eCheckInSteps);
        // A null status is written as text that is no constant name, and the reader turns that
        // back into null.
        dest.writeString(confirmStatus == null ? "" : confirmStatus.name());
        dest.writeString(patientInstructions);
        dest.writeString(htmlPatientInstructions);
        dest.writeString(surgeryTimeOfDay);
        // All flags share one array, so indices here must stay aligned with the constructor's
        // reads.
        boolean[] booleanFlags = new boolean[38];
        booleanFlags[0] = isTimeNull;
        booleanFlags[1] = cancelRequestAllowed;
        booleanFlags[2] = cancelDirectAllowed;
        booleanFlags[3] = cancelRequestSent;
        booleanFlags[4] = isSurgery;
        booleanFlags[5] = false;
        booleanFlags[6] = isClinicalInformationAvailable;
        booleanFlags[7] = telemedicineFlag;
        booleanFlags[8] = canJoinVideoVisit;
        booleanFlags[9] = isTimeTbd;
        booleanFlags[10] = canAddToWaitlist;
        booleanFlags[11] = hasPdfSnapshot;
        booleanFlags[12] = canDisplayDuration;
        booleanFlags[13] = isOnWaitlist;
        booleanFlags[14] = areAdditionalStepsRequired;
        booleanFlags[15] = canReschedule;
        booleanFlags[16] = isHidden;
        booleanFlags[17] = hasPvg;
        booleanFlags[18] = isInHomeVisit;
        booleanFlags[19] = isOnDemand;
        booleanFlags[20] = isNotViewed;
        booleanFlags[21] = isCanceled;
        booleanFlags[22] = isNoShow;
        booleanFlags[23] = leftWithoutSeen;
        booleanFlags[24] = hasMoAvs;
        booleanFlags[25] = isDxrAppointment;
        booleanFlags[26] = isClinicalNoteAvailable;
        booleanFlags[27] = isEVisit;
        booleanFlags[28] = showOnlyArrivalTime;
        booleanFlags[29] = isUserInitiatedArrivalAllowed;
        booleanFlags[30] = hasNotificationBeenSent;
        booleanFlags[31] = isHovPreadmission;
        booleanFlags[32] = shouldHideVisitTime;
        booleanFlags[33] = isInfinite;
        booleanFlags[34] = isInProgress;
        booleanFlags[35] = isNotesOnly;
        booleanFlags[36] = isResidentialMed;
        booleanFlags[37] = hasMoPvd;
        dest.writeBooleanArray(booleanFlags);
        // Null dates are written as -1, which the reader treats as absent because it accepts only
        // positive times.
        dest.writeLong(startDate == null ? -1L : startDate.getTime());
        dest.writeLong(dischargeDate == null ? -1L : dischargeDate.getTime());
        dest.writeParcelable(copay, flags);
        dest.writeString(departmentTimeZone);
        dest.writeTypedList(providers);
        dest.writeParcelable(waitListEntry, flags);
        dest.writeInt(eCheckInStatus.getValue());
        dest.writeLong(arrivalDateTime == null ? -1L : arrivalDateTime.getTime());
        dest.writeLong(arrivalWindowStart == null ? -1L : arrivalWindowStart.getTime());
        dest.writeLong(arrivalWindowEnd == null ? -1L : arrivalWindowEnd.getTime());
        dest.writeLong(queueJoinTime == null ? -1L : queueJoinTime.getTime());
        // The length goes first so the reader can size its array. A null barcode becomes a
        // zero-length array.
        dest.writeInt(barcode == null ? 0 : barcode.length);
        dest.writeByteArray(barcode == null ? new byte[0] : barcode);
        dest.writeInt(durationMinutes);
        dest.writeString(earlyArrivalReason);
        dest.writeString(barcodeKey);
        dest.writeInt(cannotJoinReason.getValue());
        dest.writeInt(vendorId);
        dest.writeString(fdiid);
        dest.writeString(waitingRoomFdiid);
        dest.writeString(hardwareTestFdiid);
        dest.writeInt(earlyStartDuration);
        dest.writeParcelable(organizationInfo, flags);
        dest.writeTypedList(organizationInfoList);
        dest.writeString(referenceId);
        // A null visit mode is written as 0, the number for Unknown.
        dest.writeInt(visitMode != null ? visitMode.getValue() : 0);
        dest.writeInt(visitCategory.getValue());
        dest.writeParcelable(location, flags);
        dest.writeInt(avsType.getValue());
        dest.writeParcelable(eVisit, flags);
        dest.writeString(patientNextStepInstructions);
        dest.writeTypedList(arrivalAdditionalActions);
        dest.writeInt(selfArrivalMechanism);
        dest.writeParcelable(justScheduledDetails, flags);
        dest.writeInt(numberOfAvailableAppointments);
        dest.writeString(appointmentName);
        dest.writeString(ticketId);
    }

    @Override
    public int describeContents() {
        // Returns 0, reporting no special contents such as file descriptors.
        return 0;
    }

}
