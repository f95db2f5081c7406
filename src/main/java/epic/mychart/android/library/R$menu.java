/*
 * Gives int IDs to named menu resources for code that identifies a menu by ID, as a static field
 * table with a private constructor.
 */
package epic.mychart.android.library;

public final class R$menu {
    /**
     * Numbering starts at 0x7f0f0000 and rises by one per field in name order with no gaps, so the
     * 27 fields end at 0x7f0f001a (26).
     */
    public static int wp_careteam_providerlist_filter_menu = 0x7f0f0000;
    public static int wp_compose = 0x7f0f0001;
    public static int wp_education_book_menu = 0x7f0f0002;
    public static int wp_education_web_menu = 0x7f0f0003;
    public static int wp_gft_sync = 0x7f0f0004;
    public static int wp_login_menu_options = 0x7f0f0005;
    public static int wp_main = 0x7f0f0006;
    public static int wp_medications = 0x7f0f0007;
    public static int wp_message_body = 0x7f0f0008;
    public static int wp_mychart_close = 0x7f0f0009;
    public static int wp_mychart_finishlater = 0x7f0f000a;
    public static int wp_mychart_now_close_menu = 0x7f0f000b;
    public static int wp_mychart_print = 0x7f0f000c;
    public static int wp_personalize = 0x7f0f000d;
    public static int wp_post_login = 0x7f0f000e;
    public static int wp_preferences = 0x7f0f000f;
    public static int wp_preferred_providers = 0x7f0f0010;
    public static int wp_save_option = 0x7f0f0011;
    public static int wp_switch_organizations = 0x7f0f0012;
    public static int wp_tmh_add_flowsheet_readings = 0x7f0f0013;
    public static int wp_todo_filter = 0x7f0f0014;
    public static int wp_web_server_list = 0x7f0f0015;
    /**
     * Each wp_web_view_ variant is a distinct resource with its own ID; the five run contiguously
     * from 0x7f0f0016 because the IDs follow name order, which keeps a shared prefix together.
     */
    public static int wp_web_view_back = 0x7f0f0016;
    public static int wp_web_view_close = 0x7f0f0017;
    public static int wp_web_view_finish_later = 0x7f0f0018;
    public static int wp_web_view_help = 0x7f0f0019;
    public static int wp_web_view_home = 0x7f0f001a;

    private R$menu() {}
}
