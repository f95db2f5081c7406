/*
 * Gives int IDs to raw resource files, which are read as byte streams instead of being parsed into
 * typed values. The 24 static fields and the private constructor make the class a lookup table
 * only.
 */
package epic.mychart.android.library;

public final class R$raw {
    /**
     * Numbering starts at 0x7f120000 and rises by one per field in name order with no gaps, ending
     * at 0x7f120017 (23) for 24 fields.
     */
    public static int care_team_tutorial = 0x7f120000;
    public static int companion_day_complete_animation_intro = 0x7f120001;
    public static int companion_day_complete_animation_loop = 0x7f120002;
    public static int companion_footer_feature_animation = 0x7f120003;
    public static int companion_midday_header_base_animation = 0x7f120004;
    public static int companion_midday_header_feature_animation = 0x7f120005;
    public static int companion_morning_header_base_animation = 0x7f120006;
    public static int companion_morning_header_feature_animation = 0x7f120007;
    public static int companion_night_header_base_animation = 0x7f120008;
    public static int companion_night_header_feature_animation = 0x7f120009;
    public static int continuingcare_tutorial = 0x7f12000a;
    public static int education_tutorial = 0x7f12000b;
    public static int firebase_common_keep = 0x7f12000c;
    /**
     * Each time-of-day header is a separate resource, so code picks the afternoon, evening or
     * morning file by field; the welcome reveal sorts after them at 0x7f120010.
     */
    public static int inpatient_header_animation_afternoon = 0x7f12000d;
    public static int inpatient_header_animation_evening = 0x7f12000e;
    public static int inpatient_header_animation_morning = 0x7f12000f;
    public static int inpatient_welcome_header_reveal_animation = 0x7f120010;
    public static int messages_tutorial = 0x7f120011;
    public static int mydocuments_tutorial = 0x7f120012;
    public static int questionnaires_tutorial = 0x7f120013;
    public static int requests_tutorial = 0x7f120014;
    /**
     * The three two-factor icon states are distinct IDs, and failure sorts before success and
     * initial_state, which gives 0x7f120015 to 0x7f120017.
     */
    public static int wp_two_factor_icon_animated_failure = 0x7f120015;
    public static int wp_two_factor_icon_animated_success = 0x7f120016;
    public static int wp_two_factor_icon_initial_state = 0x7f120017;

    private R$raw() {}
}
