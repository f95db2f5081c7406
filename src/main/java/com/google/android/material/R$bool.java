/*
 * Exposes three mutable int identifiers as static fields of a class that nothing outside it can
 * instantiate.
 */
package com.google.android.material;

public final class R$bool {
  public static int abc_action_bar_embed_tabs = 0x7f050012;

  public static int abc_config_actionMenuItemAllCaps = 0x7f050013;

  public static int mtrl_btn_textappearance_all_caps = 0x7f050015;

  private R$bool() {}
}
