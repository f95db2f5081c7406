/*
 * Turns the login's answer into the session's user: the constructor copies the base model's
 * instance fields into this subclass, and the IPEUser and IWPPerson methods answer from those
 * fields or from session state read at call time. Photo, colour and personalization calls go to
 * the patient at place 0 of the session's patient list, and only when the user is not proxy-only;
 * otherwise they return null or 0, or do nothing. Feature getters pass their year to the base
 * model's getFeatures, and each year's enum gives a feature's single-bit mask within that year's
 * number.
 */
package epic.mychart.android.library.general;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivitra.patientengagement.authentication.models.SessionTicket;
import com.brivitra.patientengagement.core.images.IImageLoaderListener;
import com.brivitra.patientengagement.core.session.IPEUser;
import com.brivitra.patientengagement.core.webservice.annotation.TokenType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.List;

import epic.mychart.android.library.api.interfaces.IWPPerson;
import epic.mychart.android.library.utilities.CommunityUtil;
import epic.mychart.android.library.utilities.CurrentUser;
import epic.mychart.android.library.utilities.LocaleUtil;
import epic.mychart.android.library.utilities.SessionState;

/**
 * The signed-in user: the server's answer to the login, kept for the session. Each year's features
 * are bits of one number the server sends, in declaration order (the first constant is bit 0).
 */
public class AuthenticateResponse extends com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse
        implements IPEUser, IWPPerson {
    /**
     * Declared in this subclass, so the constructor's copy leaves it false until setLoginFlag is
     * called.
     */
    private boolean loginFlag;

    /**
     * The session's copy of the login's answer.
     */
    public AuthenticateResponse(com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse response) {
        // Only fields declared by the base model class itself are copied, not those of its own
        // superclasses. Static fields are skipped because they belong to the class, not to either
        // object, and setAccessible lets private fields be read and written.
        for (Field field : com.brivitra.patientengagement.authentication.login.models.AuthenticateResponse.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                try {
                    // Assigns the reference, so objects such as lists are shared with response
                    // rather than duplicated.
                    field.set(this, field.get(response));
                } catch (IllegalAccessException e) {
                    // Wrapping in an unchecked exception keeps the constructor free of a throws
                    // clause; a failure stops construction.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** True once the application has marked the user as signed in. */
    public boolean isFlagEnabled() {
        return loginFlag;
    }

    public void setLoginFlag(boolean loginFlag) {
        this.loginFlag = loginFlag;
    }

    @Override
    public String getIdentifier() {
        return getAccountId();
    }

    @Override
    public String getCommandLocaleString() {
        // Read on each call rather than stored at login, so it gives the locale current when the
        // command is made.
        return LocaleUtil.getCurrentLocale().getIdentifier();
    }

    @Override
    public String getDeviceID() {
        return CurrentUser.getDeviceId();
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        // Needs no null check, because getSecurityPoints below turns a missing list into an empty
        // one, which contains nothing.
        return getSecurityPoints().contains(securityPoint);
    }

    @Override
    public List<String> getSecurityPoints() {
        List<String> securityPoints = super.getSecurityPoints();
        return securityPoints != null ? securityPoints : Collections.emptyList();
    }

    @Override
    public String getToken(TokenType tokenType) {
        // tokenType is ignored: every token type gets the same login token.
        return getToken();
    }

    /** The photo of the user's own patient record; a user who is only a proxy has none. */
    @Override
    public Bitmap getPhoto(Context context, boolean reload, IImageLoaderListener listener) {
        // Place 0 is taken as the user's own record; a proxy-only user never reaches the list and
        // gets null.
        PatientAccess self = isPatientUser() ? SessionState.getPatientAccessAt(0) : null;
        return self != null ? self.getPhoto(context, reload, listener) : null;
    }

    @Override
    public String getFullname() {
        return getPatientUsername();
    }

    /** The colour of the user's own patient record; a user who is only a proxy has none. */
    @Override
    public int getColor(Context context) {
        PatientAccess self = isPatientUser() ? SessionState.getPatientAccessAt(0) : null;
        // 0 is returned as the colour when there is no own record.
        return self != null ? self.getColor(context) : 0;
    }

    /** Personalizing the user personalizes the user's own patient record, where there is one. */
    @Override
    public void updateNickname(String nickname) {
        PatientAccess self = isPatientUser() ? SessionState.getPatientAccessAt(0) : null;
        // With no own record, the nickname is dropped without an error; updateColorIndex and
        // updatePhoto below behave the same way.
        if (self != null) self.updateNickname(nickname);
    }

    @Override
    public void updateColorIndex(Integer colorIndex) {
        PatientAccess self = isPatientUser() ? SessionState.getPatientAccessAt(0) : null;
        if (self != null) self.updateColorIndex(colorIndex);
    }

    @Override
    public void updatePhoto(Bitmap photo) {
        PatientAccess self = isPatientUser() ? SessionState.getPatientAccessAt(0) : null;
        if (self != null) self.updatePhoto(photo);
    }

    /** A user who is a patient, not only a proxy for others. */
    public boolean isPatientUser() {
        return !isProxyOnly();
    }

    /** The terms' status by name, as TermsConditionsEnum names it. */
    public String getTermsConditions() {
        return getShowTerms() == null ? null : getShowTerms().name();
    }

    public SessionTicket getSessionTicket() {
        // A new SessionTicket wraps the stored value on each call; with no stored value the result
        // is null.
        return getSessionTicketValue() == null ? null : new SessionTicket(getSessionTicketValue());
    }

    public CommunityUtil.CommunityConsentStatus getCommunityConsentStatus() {
        // Always NoStatus; nothing in the login's answer affects it.
        return CommunityUtil.CommunityConsentStatus.NoStatus;
    }

    /**
     * Each year's getter passes its year to the base model's getFeatures. A feature is tested with
     * (year's number & feature.getValue()) != 0, using the same year on both sides.
     */
    public Long getFeatures2011() { return getFeatures(2011); }
    public Long getFeatures2012() { return getFeatures(2012); }
    public Long getFeatures2013() { return getFeatures(2013); }
    public Long getFeatures2014() { return getFeatures(2014); }
    public Long getFeatures2015() { return getFeatures(2015); }
    public Long getFeatures2016() { return getFeatures(2016); }
    public Long getFeatures2017() { return getFeatures(2017); }
    public Long getFeatures2018() { return getFeatures(2018); }
    public Long getFeatures2019() { return getFeatures(2019); }
    public Long getFeatures2020() { return getFeatures(2020); }
    public Long getFeatures2021() { return getFeatures(2021); }
    public Long getFeatures2022() { return getFeatures(2022); }
    public Long getFeatures2023() { return getFeatures(2023); }
    public Long getFeatures2024() { return getFeatures(2024); }

    /**
     * getValue is 1 shifted left by the ordinal, so the order of the constants fixes each bit.
     * Adding or moving a constant anywhere but the end changes the masks of every constant after
     * it. Only 64 constants fit in a long: a 65th would shift by 64, which Java reduces to a shift
     * of 0, giving 1 again.
     */
    public enum Available2014Features {
        PatientEnteredFlowsheets;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2015Features {
        MobileOptimizedWeb;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2016Features {
        /**
         * Example: TEST_RESULTS_LIST has ordinal 2, so its mask is 4. A 2016 number of 6 (binary
         * 110) has PROVIDER_PHOTOS (2) and TEST_RESULTS_LIST (4), but not PATIENT_FRIENDLY_NAME
         * (1).
         */
        PATIENT_FRIENDLY_NAME, PROVIDER_PHOTOS, TEST_RESULTS_LIST, CLINICAL_INFO;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2017Features {
        SHARE_EVERYWHERE, TODO, MYC3_PERSONALIZATION, MARK_HMTOPIC_COMPLETE, H2G_ENABLED, CARETEAM_SCHEDULING, PATIENT_ESTIMATES;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2018Features {
        MYC3_NOTIFICATION_SETTINGS, MYCVC_TIMEZONE_CUSTOMIZATION, ENCOUNTER_PROBLEM_LIST, ENCOUNTERSPECIFIC_MEDICATIONS, EDUCATION,
        HAPPENING_SOON, TREATMENT_TEAM, MO_DIRECT_URL, NPP_MOBILE_OPTIMIZED_JUMP;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2019Features {
        /**
         * TREATMENT_TEAM is bit 7 (mask 128) here but bit 6 (mask 64) in the 2018 enum, so a mask
         * means something only against its own year's number.
         */
        HomePage, UseHomePage, TwoFactorOptIn, HMScheduling, Patient_Created_Task, TODO_PROGRESS, MYC3_TASK_TYPE_NOTIFICATIONS,
        TREATMENT_TEAM, PANEL_APPOINTMENTS, MO_MY_DOCUMENTS, H2GActions, H2GAffiliateBranding, MO_MEDICATIONS;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2020Features {
        MO_MESSAGES, MO_SHORTCUT_PERSONALIZATION, EXPLORE_MORE_AUDITING, COVID_STATUS, MO_TO_DO_CHANGE_DETAILS, BRANDING_PATHS_LOOKUP,
        TO_DO_PERSISTENT_QUESTIONNAIRES;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2021Features {
        TO_DO_PATIENT_CREATED_TASK_SECURITY_POINTS, UPCOMING_ORDERS, HP_REMOVE_FUN_ICONS, HOW_TO_VIDEOS, MO_PERSONAL_INFORMATION, MO_TO_DO,
        MO_EDUCATION, COVID_PDF, MO_IMMUNIZATIONS, PRELOGIN_COVID, EMMI_EDUCATION, HOME_PAGE_MENU_AUDIT, COVID_REGISTRY_QUERY,
        COVID_VACCINE_RECONCILIATION, COVID_STATUS_ALWAYS_ON, COVID_TEST_RESULTS, COVID_CREDENTIALS_HOW_TO_VIDEO;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2022Features {
        MO_EDUCATION_IP, ENCOUNTER_SUMMARY_PDF_DOWNLOAD, H2G_COVID_VACCINE_SYNC, MO_COMMUNICATION_PREFERENCES, NEW_BDSD_QNR_SECURITY,
        ACCOUNT_DEACTIVATION, FEATURE_LIBRARY, ARRIVAL_EVENT_AUDIT, MO_APPOINTMENT_ARRIVAL, FEATURE_USAGE_LOGGING, MO_TEST_RESULTS,
        MO_PROVIDER_DETAILS, TWO_FACTOR_INFO_FOR_LOGIN, SELF_REPORTED_CLINICAL_UPDATES;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2023Features {
        BDSD_MO_TEST_RESULTS, MO_APPOINTMENT_TICKET_DECLINE, MO_PROVIDER_FINDER, PERSONAL_NOTES, NPP_FDI_LINK;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2024Features {
        MO_PAPERLESS_SETTINGS, PAST_VISIT_DETAILS, EXPANDED_HOMEPAGE_SHORTCUTS;
        public long getValue() { return 1L << ordinal(); }
    }
}
