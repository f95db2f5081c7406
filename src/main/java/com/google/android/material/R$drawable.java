/*
 * Maps 181 drawable names to int identifiers through public static fields, with a private
 * constructor so the class serves only as a namespace. Every value begins with 0x7f08, and the
 * values rise in declaration order, which matches the order of the names sorted character by
 * character. Many neighbouring values have gaps between them, so the 181 fields cover only part of
 * the span from 0x7f080030 to 0x7f0802c5. No field is final, so callers read the stored value at
 * run time, and any code that can see the class can reassign it.
 */
package com.google.android.material;

/**
 * The class is final so it cannot be subclassed, and the private constructor at the end stops
 * other code from creating instances, so the fields are reached only as R$drawable.name.
 */
public final class R$drawable {
  /**
   * This is the lowest value in the class. From here through abc_vector_test the values run
   * without a gap, 0x30 to 0x7e, one per field, giving 79 consecutive identifiers.
   */
  public static int abc_ab_share_pack_mtrl_alpha = 0x7f080030;

  /**
   * Like every field here, this one lacks final, so it is not a constant expression. It cannot
   * serve as a switch case label, the compiler does not copy its value into other classes, and an
   * assignment anywhere changes what every later reader sees.
   */
  public static int abc_action_bar_item_background_material = 0x7f080031;

  public static int abc_btn_borderless_material = 0x7f080032;

  public static int abc_btn_check_material = 0x7f080033;

  public static int abc_btn_check_material_anim = 0x7f080034;

  public static int abc_btn_check_to_on_mtrl_000 = 0x7f080035;

  public static int abc_btn_check_to_on_mtrl_015 = 0x7f080036;

  public static int abc_btn_colored_material = 0x7f080037;

  public static int abc_btn_default_mtrl_shape = 0x7f080038;

  public static int abc_btn_radio_material = 0x7f080039;

  public static int abc_btn_radio_material_anim = 0x7f08003a;

  public static int abc_btn_radio_to_on_mtrl_000 = 0x7f08003b;

  public static int abc_btn_radio_to_on_mtrl_015 = 0x7f08003c;

  public static int abc_btn_switch_to_on_mtrl_00001 = 0x7f08003d;

  public static int abc_btn_switch_to_on_mtrl_00012 = 0x7f08003e;

  public static int abc_cab_background_internal_bg = 0x7f08003f;

  public static int abc_cab_background_top_material = 0x7f080040;

  public static int abc_cab_background_top_mtrl_alpha = 0x7f080041;

  public static int abc_control_background_material = 0x7f080042;

  public static int abc_dialog_material_background = 0x7f080043;

  public static int abc_edit_text_material = 0x7f080044;

  public static int abc_ic_ab_back_material = 0x7f080045;

  public static int abc_ic_arrow_drop_right_black_24dp = 0x7f080046;

  public static int abc_ic_clear_material = 0x7f080047;

  public static int abc_ic_commit_search_api_mtrl_alpha = 0x7f080048;

  public static int abc_ic_go_search_api_material = 0x7f080049;

  public static int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08004a;

  public static int abc_ic_menu_cut_mtrl_alpha = 0x7f08004b;

  public static int abc_ic_menu_overflow_material = 0x7f08004c;

  public static int abc_ic_menu_paste_mtrl_am_alpha = 0x7f08004d;

  public static int abc_ic_menu_selectall_mtrl_alpha = 0x7f08004e;

  public static int abc_ic_menu_share_mtrl_alpha = 0x7f08004f;

  public static int abc_ic_search_api_material = 0x7f080050;

  public static int abc_ic_voice_search_api_material = 0x7f080051;

  public static int abc_item_background_holo_dark = 0x7f080052;

  public static int abc_item_background_holo_light = 0x7f080053;

  public static int abc_list_divider_material = 0x7f080054;

  public static int abc_list_divider_mtrl_alpha = 0x7f080055;

  public static int abc_list_focused_holo = 0x7f080056;

  public static int abc_list_longpressed_holo = 0x7f080057;

  public static int abc_list_pressed_holo_dark = 0x7f080058;

  public static int abc_list_pressed_holo_light = 0x7f080059;

  public static int abc_list_selector_background_transition_holo_dark = 0x7f08005a;

  public static int abc_list_selector_background_transition_holo_light = 0x7f08005b;

  public static int abc_list_selector_disabled_holo_dark = 0x7f08005c;

  public static int abc_list_selector_disabled_holo_light = 0x7f08005d;

  public static int abc_list_selector_holo_dark = 0x7f08005e;

  public static int abc_list_selector_holo_light = 0x7f08005f;

  public static int abc_menu_hardkey_panel_mtrl_mult = 0x7f080060;

  public static int abc_popup_background_mtrl_mult = 0x7f080061;

  public static int abc_ratingbar_indicator_material = 0x7f080062;

  public static int abc_ratingbar_material = 0x7f080063;

  public static int abc_ratingbar_small_material = 0x7f080064;

  public static int abc_scrubber_control_off_mtrl_alpha = 0x7f080065;

  public static int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080066;

  public static int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080067;

  public static int abc_scrubber_primary_mtrl_alpha = 0x7f080068;

  public static int abc_scrubber_track_mtrl_alpha = 0x7f080069;

  public static int abc_seekbar_thumb_material = 0x7f08006a;

  public static int abc_seekbar_tick_mark_material = 0x7f08006b;

  public static int abc_seekbar_track_material = 0x7f08006c;

  public static int abc_spinner_mtrl_am_alpha = 0x7f08006d;

  public static int abc_spinner_textfield_background_material = 0x7f08006e;

  public static int abc_star_black_48dp = 0x7f08006f;

  public static int abc_star_half_black_48dp = 0x7f080070;

  public static int abc_switch_thumb_material = 0x7f080071;

  public static int abc_switch_track_mtrl_alpha = 0x7f080072;

  public static int abc_tab_indicator_material = 0x7f080073;

  public static int abc_tab_indicator_mtrl_alpha = 0x7f080074;

  public static int abc_text_cursor_material = 0x7f080075;

  public static int abc_text_select_handle_left_mtrl = 0x7f080076;

  public static int abc_text_select_handle_middle_mtrl = 0x7f080077;

  public static int abc_text_select_handle_right_mtrl = 0x7f080078;

  public static int abc_textfield_activated_mtrl_alpha = 0x7f080079;

  public static int abc_textfield_default_mtrl_alpha = 0x7f08007a;

  public static int abc_textfield_search_activated_mtrl_alpha = 0x7f08007b;

  public static int abc_textfield_search_default_mtrl_alpha = 0x7f08007c;

  public static int abc_textfield_search_material = 0x7f08007d;

  public static int abc_vector_test = 0x7f08007e;

  /**
   * The consecutive run ends here. abc_vector_test holds 0x7f08007e and this field holds
   * 0x7f08008c, so the 13 values between them belong to no field of this class. One identifier
   * therefore cannot be derived from another by adding an offset.
   */
  public static int avd_hide_password = 0x7f08008c;

  public static int avd_show_password = 0x7f08008d;

  public static int btn_checkbox_checked_mtrl = 0x7f0800b6;

  public static int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f0800b7;

  public static int btn_checkbox_unchecked_mtrl = 0x7f0800b8;

  public static int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f0800b9;

  /**
   * The value 0x7f0800ba is skipped between btn_checkbox_unchecked_to_checked_mtrl_animation
   * (0x7f0800b9) and this field (0x7f0800bb), so fields that sit next to each other in the source
   * need not hold adjacent numbers.
   */
  public static int btn_radio_off_mtrl = 0x7f0800bb;

  public static int btn_radio_off_to_on_mtrl_animation = 0x7f0800bc;

  public static int btn_radio_on_mtrl = 0x7f0800bd;

  public static int btn_radio_on_to_off_mtrl_animation = 0x7f0800be;

  /**
   * The value jumps from 0x7f0800be on btn_radio_on_to_off_mtrl_animation to 0x7f08010f, leaving
   * 80 values unused between the two fields.
   */
  public static int design_fab_background = 0x7f08010f;

  public static int design_ic_visibility = 0x7f080110;

  public static int design_ic_visibility_off = 0x7f080111;

  public static int design_password_eye = 0x7f080112;

  public static int design_snackbar_background = 0x7f080113;

  /**
   * After design_snackbar_background at 0x7f080113 the next value is 0x7f080190, a gap of 124
   * unused values.
   */
  public static int ic_arrow_back_black_24 = 0x7f080190;

  public static int ic_clear_black_24 = 0x7f080199;

  public static int ic_clock_black_24dp = 0x7f08019a;

  /**
   * The value 0x7f08019b falls between ic_clock_black_24dp (0x7f08019a) and this field
   * (0x7f08019c), and two more values, 0x7f08019d and 0x7f08019e, are skipped before
   * ic_m3_chip_check.
   */
  public static int ic_keyboard_black_24dp = 0x7f08019c;

  public static int ic_m3_chip_check = 0x7f08019f;

  public static int ic_m3_chip_checked_circle = 0x7f0801a0;

  public static int ic_m3_chip_close = 0x7f0801a1;

  public static int ic_mtrl_checked_circle = 0x7f0801a2;

  public static int ic_mtrl_chip_checked_black = 0x7f0801a3;

  public static int ic_mtrl_chip_checked_circle = 0x7f0801a4;

  public static int ic_mtrl_chip_close_circle = 0x7f0801a5;

  /**
   * Three values, 0x7f0801a6 through 0x7f0801a8, lie between ic_mtrl_chip_close_circle and this
   * field.
   */
  public static int ic_search_black_24 = 0x7f0801a9;

  /**
   * The gap from 0x7f0801a9 to 0x7f0801b7 leaves 13 values unused. From here the twelve fields
   * through m3_tabs_transparent_background run consecutively to 0x7f0801c2.
   */
  public static int m3_appbar_background = 0x7f0801b7;

  public static int m3_avd_hide_password = 0x7f0801b8;

  public static int m3_avd_show_password = 0x7f0801b9;

  public static int m3_bottom_sheet_drag_handle = 0x7f0801ba;

  public static int m3_password_eye = 0x7f0801bb;

  public static int m3_popupmenu_background_overlay = 0x7f0801bc;

  public static int m3_radiobutton_ripple = 0x7f0801bd;

  public static int m3_selection_control_ripple = 0x7f0801be;

  public static int m3_tabs_background = 0x7f0801bf;

  public static int m3_tabs_line_indicator = 0x7f0801c0;

  public static int m3_tabs_rounded_line_indicator = 0x7f0801c1;

  public static int m3_tabs_transparent_background = 0x7f0801c2;

  /**
   * The value 0x7f0801c3 is skipped. This field and the nine after it then run consecutively to
   * 0x7f0801cd.
   */
  public static int material_cursor_drawable = 0x7f0801c4;

  public static int material_ic_calendar_black_24dp = 0x7f0801c5;

  public static int material_ic_clear_black_24dp = 0x7f0801c6;

  public static int material_ic_edit_black_24dp = 0x7f0801c7;

  public static int material_ic_keyboard_arrow_left_black_24dp = 0x7f0801c8;

  public static int material_ic_keyboard_arrow_next_black_24dp = 0x7f0801c9;

  public static int material_ic_keyboard_arrow_previous_black_24dp = 0x7f0801ca;

  public static int material_ic_keyboard_arrow_right_black_24dp = 0x7f0801cb;

  public static int material_ic_menu_arrow_down_black_24dp = 0x7f0801cc;

  public static int material_ic_menu_arrow_up_black_24dp = 0x7f0801cd;

  /**
   * The value jumps from 0x7f0801cd to 0x7f080225, skipping 87 values. From here through
   * mtrl_tabs_default_indicator the 37 fields run without a gap, 0x225 to 0x249 inclusive.
   */
  public static int mtrl_bottomsheet_drag_handle = 0x7f080225;

  public static int mtrl_checkbox_button = 0x7f080226;

  public static int mtrl_checkbox_button_checked_unchecked = 0x7f080227;

  public static int mtrl_checkbox_button_icon = 0x7f080228;

  public static int mtrl_checkbox_button_icon_checked_indeterminate = 0x7f080229;

  public static int mtrl_checkbox_button_icon_checked_unchecked = 0x7f08022a;

  public static int mtrl_checkbox_button_icon_indeterminate_checked = 0x7f08022b;

  public static int mtrl_checkbox_button_icon_indeterminate_unchecked = 0x7f08022c;

  public static int mtrl_checkbox_button_icon_unchecked_checked = 0x7f08022d;

  public static int mtrl_checkbox_button_icon_unchecked_indeterminate = 0x7f08022e;

  public static int mtrl_checkbox_button_unchecked_checked = 0x7f08022f;

  public static int mtrl_dialog_background = 0x7f080230;

  public static int mtrl_dropdown_arrow = 0x7f080231;

  public static int mtrl_ic_arrow_drop_down = 0x7f080232;

  public static int mtrl_ic_arrow_drop_up = 0x7f080233;

  public static int mtrl_ic_cancel = 0x7f080234;

  public static int mtrl_ic_check_mark = 0x7f080235;

  public static int mtrl_ic_checkbox_checked = 0x7f080236;

  public static int mtrl_ic_checkbox_unchecked = 0x7f080237;

  public static int mtrl_ic_error = 0x7f080238;

  public static int mtrl_ic_indeterminate = 0x7f080239;

  public static int mtrl_navigation_bar_item_background = 0x7f08023a;

  public static int mtrl_popupmenu_background = 0x7f08023b;

  public static int mtrl_popupmenu_background_overlay = 0x7f08023c;

  public static int mtrl_switch_thumb = 0x7f08023d;

  public static int mtrl_switch_thumb_checked = 0x7f08023e;

  public static int mtrl_switch_thumb_checked_pressed = 0x7f08023f;

  public static int mtrl_switch_thumb_checked_unchecked = 0x7f080240;

  public static int mtrl_switch_thumb_pressed = 0x7f080241;

  public static int mtrl_switch_thumb_pressed_checked = 0x7f080242;

  public static int mtrl_switch_thumb_pressed_unchecked = 0x7f080243;

  public static int mtrl_switch_thumb_unchecked = 0x7f080244;

  public static int mtrl_switch_thumb_unchecked_checked = 0x7f080245;

  public static int mtrl_switch_thumb_unchecked_pressed = 0x7f080246;

  public static int mtrl_switch_track = 0x7f080247;

  public static int mtrl_switch_track_decoration = 0x7f080248;

  public static int mtrl_tabs_default_indicator = 0x7f080249;

  /**
   * Six values, 0x7f08024a through 0x7f08024f, sit between mtrl_tabs_default_indicator and this
   * field.
   */
  public static int navigation_empty_icon = 0x7f080250;

  /**
   * Two values, 0x7f080251 and 0x7f080252, are skipped here, and the notification_bg fields that
   * follow then run consecutively to 0x7f08025a.
   */
  public static int notification_action_background = 0x7f080253;

  public static int notification_bg = 0x7f080254;

  public static int notification_bg_low = 0x7f080255;

  public static int notification_bg_low_normal = 0x7f080256;

  public static int notification_bg_low_pressed = 0x7f080257;

  public static int notification_bg_normal = 0x7f080258;

  public static int notification_bg_normal_pressed = 0x7f080259;

  public static int notification_icon_background = 0x7f08025a;

  /**
   * The value 0x7f08025b is skipped between notification_icon_background and this field.
   */
  public static int notification_template_icon_bg = 0x7f08025c;

  public static int notification_template_icon_low_bg = 0x7f08025d;

  public static int notification_tile_bg = 0x7f08025e;

  public static int notify_panel_notification_icon_bg = 0x7f08025f;

  /**
   * The value jumps from 0x7f08025f to 0x7f0802c0, skipping 96 values.
   */
  public static int test_level_drawable = 0x7f0802c0;

  /**
   * Three values, 0x7f0802c1 through 0x7f0802c3, lie between test_level_drawable and this field.
   */
  public static int tooltip_frame_dark = 0x7f0802c4;

  /**
   * This is the highest value in the class, so any identifier above 0x7f0802c5 matches no field
   * here.
   */
  public static int tooltip_frame_light = 0x7f0802c5;

  /**
   * The private constructor stops other classes from calling new R$drawable(), and nothing inside
   * the class calls it.
   */
  private R$drawable() {}
}
