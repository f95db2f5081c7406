/*
 * Holds int IDs for quantity strings, where one ID names a text whose wording can change with a
 * count. Each wording variant, such as the _pt, _2010, _today or _no_provider forms, is its own
 * field with its own ID, so code picks a variant by picking the field, not by passing a flag. The
 * fields are public, static and not final, so code reads them at run time but cannot use them as
 * switch case labels. No method reads or changes them, and the private constructor keeps the class
 * from being instantiated.
 */
package epic.mychart.android.library;

public final class R$plurals {
    /**
     * Numbering starts here at 0x7f110000 and rises by one per field in name order, so the 121
     * fields run to 0x7f110078 (120).
     */
    public static int mtrl_badge_content_description = 0x7f110000;
    public static int wp_alert_billingautopayerror = 0x7f110001;
    public static int wp_alert_billingbalancedue = 0x7f110002;
    public static int wp_alert_billingbalancedue_overdue = 0x7f110003;
    /**
     * A name and its suffixed forms sit next to each other because a prefix sorts before its
     * longer forms: wp_alert_healthadvisory (0x7f110004) comes just before
     * wp_alert_healthadvisory_2010 (0x7f110005).
     */
    public static int wp_alert_healthadvisory = 0x7f110004;
    public static int wp_alert_healthadvisory_2010 = 0x7f110005;
    public static int wp_alert_healthadvisory_pt = 0x7f110006;
    public static int wp_alert_healthadvisory_pt_2010 = 0x7f110007;
    public static int wp_alert_inpatientlabs = 0x7f110008;
    public static int wp_alert_inpatientlabs_pt = 0x7f110009;
    /**
     * Worked index: wp_alert_labs is 0x7f11000a, zero-based entry 10, after the ten fields from
     * mtrl_badge_content_description (0) through wp_alert_inpatientlabs_pt (9).
     */
    public static int wp_alert_labs = 0x7f11000a;
    public static int wp_alert_labs_2010 = 0x7f11000b;
    public static int wp_alert_labs_pt = 0x7f11000c;
    public static int wp_alert_labs_pt_2010 = 0x7f11000d;
    public static int wp_alert_newbillingletter = 0x7f11000e;
    public static int wp_alert_newfaletter = 0x7f11000f;
    public static int wp_alert_newfaletter_pt = 0x7f110010;
    public static int wp_alert_newinsuranceinvoice = 0x7f110011;
    public static int wp_alert_newletter = 0x7f110012;
    public static int wp_alert_newletter_pt = 0x7f110013;
    public static int wp_alert_questionnaire = 0x7f110014;
    public static int wp_alert_questionnaire_pt = 0x7f110015;
    public static int wp_alert_rxrefilldelivered = 0x7f110016;
    public static int wp_alert_rxrefilldelivered_pt = 0x7f110017;
    public static int wp_alert_rxrefillpickup = 0x7f110018;
    public static int wp_alert_rxrefillpickup_pt = 0x7f110019;
    /**
     * Order is by character code, so _proxy comes before _pt ('r' before 't'), giving
     * wp_alert_todo_change_proxy 0x7f11001a and wp_alert_todo_change_pt 0x7f11001b.
     */
    public static int wp_alert_todo_change_proxy = 0x7f11001a;
    public static int wp_alert_todo_change_pt = 0x7f11001b;
    public static int wp_alert_todo_proxy = 0x7f11001c;
    public static int wp_alert_todo_pt = 0x7f11001d;
    /**
     * The ten wp_alert_upcomingappointment fields are contiguous from 0x7f11001e to 0x7f110027;
     * within them, the digit-led _2010 form sorts before _no_provider, then the _pt forms, then
     * _today.
     */
    public static int wp_alert_upcomingappointment = 0x7f11001e;
    public static int wp_alert_upcomingappointment_2010 = 0x7f11001f;
    public static int wp_alert_upcomingappointment_no_provider = 0x7f110020;
    public static int wp_alert_upcomingappointment_pt = 0x7f110021;
    public static int wp_alert_upcomingappointment_pt_2010 = 0x7f110022;
    public static int wp_alert_upcomingappointment_pt_no_provider = 0x7f110023;
    public static int wp_alert_upcomingappointment_pt_today = 0x7f110024;
    public static int wp_alert_upcomingappointment_pt_today_no_provider = 0x7f110025;
    public static int wp_alert_upcomingappointment_today = 0x7f110026;
    public static int wp_alert_upcomingappointment_today_no_provider = 0x7f110027;
    public static int wp_alert_webonly_pt = 0x7f110028;
    public static int wp_alert_webonly_pt_jump = 0x7f110029;
    /**
     * Underscore (0x5f) sorts before 's' (0x73), so every wp_alert_ name precedes every wp_alerts_
     * name, and this run starts at 0x7f11002a right after wp_alert_webonly_pt_jump (0x7f110029).
     */
    public static int wp_alerts_estimates = 0x7f11002a;
    public static int wp_alerts_estimates_pt = 0x7f11002b;
    public static int wp_alerts_newmessage = 0x7f11002c;
    public static int wp_alerts_newmessage_2010 = 0x7f11002d;
    public static int wp_alerts_newmessage_pt = 0x7f11002e;
    public static int wp_alerts_newmessage_pt_2010 = 0x7f11002f;
    public static int wp_alerts_newstatement = 0x7f110030;
    public static int wp_alerts_researchstudy = 0x7f110031;
    /**
     * The wp_appointment_ entries come before
     * wp_appointments_list_appointment_requests_schedule_text (0x7f110045) by the same
     * underscore-before-letter rule.
     */
    public static int wp_appointment_acc_cancel_appointment_button = 0x7f110032;
    public static int wp_appointment_available_appointments_header = 0x7f110033;
    public static int wp_appointment_available_appointments_with_name_header = 0x7f110034;
    public static int wp_appointment_cancel_appointment_button_title = 0x7f110035;
    public static int wp_appointment_direct_cancellation_succeeded_alert_message = 0x7f110036;
    public static int wp_appointment_direct_scheduled_success_alert_message = 0x7f110037;
    public static int wp_appointment_direct_scheduled_success_message = 0x7f110038;
    public static int wp_appointment_direct_scheduled_success_title = 0x7f110039;
    /**
     * The hours-only and minutes-and-hours durations are separate entries, 0x7f11003a and
     * 0x7f11003b, so code chooses the one that matches the parts it has.
     */
    public static int wp_appointment_duration_hours = 0x7f11003a;
    public static int wp_appointment_duration_minutes_hours = 0x7f11003b;
    public static int wp_appointment_number_upcoming_procedures = 0x7f11003c;
    public static int wp_appointment_request_scheduled_success_message = 0x7f11003d;
    public static int wp_appointment_request_scheduled_success_title = 0x7f11003e;
    public static int wp_appointment_surgical_details_title_time_full = 0x7f11003f;
    /**
     * The four fuzzy entries differ only in 12Hour or 24Hour and AM or PM, so each combination
     * gets its own ID from 0x7f110040 to 0x7f110043, between time_full (0x7f11003f) and time_none
     * (0x7f110044).
     */
    public static int wp_appointment_surgical_details_title_time_fuzzy_12Hour_AM = 0x7f110040;
    public static int wp_appointment_surgical_details_title_time_fuzzy_12Hour_PM = 0x7f110041;
    public static int wp_appointment_surgical_details_title_time_fuzzy_24Hour_AM = 0x7f110042;
    public static int wp_appointment_surgical_details_title_time_fuzzy_24Hour_PM = 0x7f110043;
    public static int wp_appointment_surgical_details_title_time_none = 0x7f110044;
    public static int wp_appointments_list_appointment_requests_schedule_text = 0x7f110045;
    public static int wp_future_appointment_change_appointment_button_title_cancel = 0x7f110046;
    /**
     * The ten wp_happening_soon_timespan fields run from 0x7f110047 to 0x7f110050: the nearby case
     * and the four time-of-day names each have an _hours and a _minutes entry, so 5 × 2 = 10.
     */
    public static int wp_happening_soon_timespan_nearby_hours = 0x7f110047;
    public static int wp_happening_soon_timespan_nearby_minutes = 0x7f110048;
    public static int wp_happening_soon_timespan_timeofday_afternoon_hours = 0x7f110049;
    public static int wp_happening_soon_timespan_timeofday_afternoon_minutes = 0x7f11004a;
    public static int wp_happening_soon_timespan_timeofday_evening_hours = 0x7f11004b;
    public static int wp_happening_soon_timespan_timeofday_evening_minutes = 0x7f11004c;
    public static int wp_happening_soon_timespan_timeofday_morning_hours = 0x7f11004d;
    public static int wp_happening_soon_timespan_timeofday_morning_minutes = 0x7f11004e;
    public static int wp_happening_soon_timespan_timeofday_night_hours = 0x7f11004f;
    public static int wp_happening_soon_timespan_timeofday_night_minutes = 0x7f110050;
    public static int wp_home_feed_h2g_error = 0x7f110051;
    public static int wp_home_feed_h2g_error_title = 0x7f110052;
    public static int wp_home_feed_todo_appointmenttask_label = 0x7f110053;
    public static int wp_home_feed_todo_educationtask_label = 0x7f110054;
    public static int wp_home_feed_todo_flowsheettask_label = 0x7f110055;
    public static int wp_home_feed_todo_genpattask_label = 0x7f110056;
    public static int wp_home_feed_todo_medicationtask_label = 0x7f110057;
    public static int wp_home_feed_todo_questionnairetask_label = 0x7f110058;
    public static int wp_home_menu_search_results_found = 0x7f110059;
    public static int wp_homepage_accessibility_feed_header_text = 0x7f11005a;
    public static int wp_homepage_accessibility_feed_header_text_self = 0x7f11005b;
    /**
     * The eleven wp_infection_control_ fields are contiguous from 0x7f11005c to 0x7f110066, and
     * the _prelogin vaccine form is its own entry next to its base name.
     */
    public static int wp_infection_control_covid_screening_status_screened_hours_ago = 0x7f11005c;
    public static int wp_infection_control_covid_status_h2g_error = 0x7f11005d;
    public static int wp_infection_control_covid_status_h2g_error_title = 0x7f11005e;
    public static int wp_infection_control_covid_test_status_daysago = 0x7f11005f;
    public static int wp_infection_control_covid_test_status_hoursago = 0x7f110060;
    public static int wp_infection_control_covid_test_status_tested_but_old = 0x7f110061;
    public static int wp_infection_control_covid_vaccine_status_completed_doses = 0x7f110062;
    public static int wp_infection_control_covid_vaccine_status_completed_doses_prelogin = 0x7f110063;
    public static int wp_infection_control_covid_vaccine_status_in_progress_no_req_doses = 0x7f110064;
    public static int wp_infection_control_qr_display_intro_text_with_personal_data_disclaimer = 0x7f110065;
    public static int wp_infection_control_qr_display_vaccination_skew_status = 0x7f110066;
    public static int wp_login_wrong_passcode_attempts = 0x7f110067;
    public static int wp_now_ed_many_problem_label = 0x7f110068;
    public static int wp_now_problem_label_multiple_problems = 0x7f110069;
    public static int wp_past_appointment_qnr_button_text = 0x7f11006a;
    public static int wp_pastappointment_diagnosis = 0x7f11006b;
    public static int wp_pastappointment_medications = 0x7f11006c;
    public static int wp_pastappointment_reasons = 0x7f11006d;
    public static int wp_pastappointment_vitals = 0x7f11006e;
    public static int wp_permissions_prominent_disclosures_title = 0x7f11006f;
    public static int wp_springboard_new_notifications_accessibility_text = 0x7f110070;
    /**
     * Test-named entries take IDs from the same sequence as the rest (0x7f110071 to 0x7f110073),
     * and nothing in the numbering sets them apart.
     */
    public static int wp_test_plural_testing = 0x7f110071;
    public static int wp_test_plural_testing_fallback = 0x7f110072;
    public static int wp_test_string_with_plurals = 0x7f110073;
    /**
     * The days and weeks recurrence texts, for both the create and selection forms, are four
     * separate IDs from 0x7f110074 to 0x7f110077.
     */
    public static int wp_todo_patientcreatedtask_create_recurrence_days = 0x7f110074;
    public static int wp_todo_patientcreatedtask_create_recurrence_selection_days = 0x7f110075;
    public static int wp_todo_patientcreatedtask_create_recurrence_selection_weeks = 0x7f110076;
    public static int wp_todo_patientcreatedtask_create_recurrence_weeks = 0x7f110077;
    /**
     * This is the last entry: 0x7f110078 is zero-based index 120, which gives the 121 fields
     * counted from 0x7f110000.
     */
    public static int wp_todo_personalize_schedule_bucket_description = 0x7f110078;

    private R$plurals() {}
}
