/*
 * Maps named boolean resources to int IDs, so callers pass an ID to a resource lookup instead of
 * holding the flag value. The fields are public, static and not final, so they are not constant
 * expressions and cannot serve as switch case labels.
 */
package epic.mychart.android.library;

public final class R$bool {
    /**
     * IDs rise by one per field in name order, with uppercase sorting before lowercase, so this
     * first Branding_ entry gets 0x7f050000.
     */
    public static int Branding_Disable_Secondary_Login = 0x7f050000;
    public static int Branding_Disable_Username_Password_Login = 0x7f050001;
    public static int Branding_Enable_App_Preferences = 0x7f050002;
    public static int Branding_Enable_Idle_Timer = 0x7f050003;
    public static int Branding_Enable_Logout_Button = 0x7f050004;
    public static int Branding_Has_Prelogin_Build = 0x7f050005;
    public static int Branding_Load_Homepage_Menus = 0x7f050006;
    public static int Branding_New_Login_Page_Skip_EULA = 0x7f050007;
    public static int Branding_SAML_Login_Is_Secondary_Method = 0x7f050008;
    public static int Branding_ShowEpicLogo = 0x7f050009;
    public static int Branding_Show_Language_Picker = 0x7f05000a;
    public static int Branding_Supports_Push_Notifications = 0x7f05000b;
    public static int Branding_Suppress_Homepage_Onboarding = 0x7f05000c;
    public static int Branding_Turn_Off_Mobile_App_Review_Card = 0x7f05000d;
    public static int Branding_Turn_Off_Onboarding_Secondary_Login = 0x7f05000e;
    public static int Branding_Turn_Off_Todo_Theme = 0x7f05000f;
    public static int Branding_Use_New_Homepage = 0x7f050010;
    /**
     * No field holds 0x7f050011, so numbering resumes here at 0x7f050012 after
     * Branding_Use_New_Homepage at 0x7f050010; the 23 fields span 24 values.
     */
    public static int abc_action_bar_embed_tabs = 0x7f050012;
    public static int abc_config_actionMenuItemAllCaps = 0x7f050013;
    public static int config_materialPreferenceIconSpaceReserved = 0x7f050014;
    public static int mtrl_btn_textappearance_all_caps = 0x7f050015;
    public static int wp_is_right_to_left = 0x7f050016;
    public static int wp_is_tablet = 0x7f050017;

    private R$bool() {}
}
