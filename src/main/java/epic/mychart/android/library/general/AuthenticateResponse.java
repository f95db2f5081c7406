package epic.mychart.android.library.general;

/**
 * The server's answer to a login. For now only the feature sets: each year's features are bits of
 * one number the server sends, in declaration order (the first constant is bit 0).
 */
public class AuthenticateResponse {
    public enum Available2014Features {
        PatientEnteredFlowsheets;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2015Features {
        MobileOptimizedWeb;
        public long getValue() { return 1L << ordinal(); }
    }

    public enum Available2016Features {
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
        HomePage, UseHomePage, TwoFactorOptIn, HMScheduling, Patient_Created_Task, TODO_PROGRESS, MYC3_TASK_TYPE_NOTIFICATIONS,
        TREATMENT_TEAM, PANEL_APPOINTMENTS, MO_MY_DOCUMENTS;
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
