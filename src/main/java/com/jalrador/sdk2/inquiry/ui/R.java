package com.jalrador.sdk2.inquiry.ui;

public final class R {
  private R() {}

  public static final class dimen {
    public static int ui_spinner_dropdown_item_padding = 0x7f070377;

    private dimen() {}
  }

  public static final class drawable {
    public static int pi2_bottom_sheet = 0x7f080287;

    public static int pi2_footer_sheet = 0x7f08029c;

    public static int pi2_inquiry_persona_branding = 0x7f0802b5;

    public static int pi2_material_ic_calendar = 0x7f0802b8;

    public static int pi2_material_ic_visibility_off = 0x7f0802b9;

    public static int pi2_material_ic_visibility_on = 0x7f0802ba;

    public static int pi2_ui_loading_spinner = 0x7f0802c4;

    private drawable() {}
  }

  public static final class id {
    public static int bottom_sheet = 0x7f0a009c;

    public static int clear_button = 0x7f0a00d8;

    public static int close_signature_sheet_button = 0x7f0a00de;

    public static int container = 0x7f0a00e9;

    public static int flow_layout = 0x7f0a0186;

    public static int footer_container = 0x7f0a018e;

    public static int footer_divider = 0x7f0a0190;

    public static int footer_sheet = 0x7f0a0192;

    public static int footer_sheet_coordinator_layout = 0x7f0a0193;

    public static int footer_sheet_grabber = 0x7f0a0194;

    public static int footer_sheet_rectangle = 0x7f0a0195;

    public static int footer_sheet_scroll_view = 0x7f0a0196;

    public static int list_content = 0x7f0a02e7;

    public static int list_content_separator = 0x7f0a02e8;

    public static int navigation_bar = 0x7f0a034f;

    public static int nestedScroll = 0x7f0a0359;

    public static int recyclerview_inquiry_select_list = 0x7f0a0409;

    public static int root_layout = 0x7f0a0427;

    public static int save_button = 0x7f0a042b;

    public static int search_bar_edit_text = 0x7f0a043c;

    public static int search_bar_text_input = 0x7f0a043d;

    public static int shadow = 0x7f0a0461;

    public static int signature_canvas = 0x7f0a0468;

    public static int signature_description = 0x7f0a046a;

    public static int signature_label = 0x7f0a046b;

    public static int signature_sheet = 0x7f0a046d;

    public static int textview_input_select_sheet_title = 0x7f0a04ca;

    public static int top_app_bar = 0x7f0a04dd;

    public static int ui_step_container = 0x7f0a04ee;

    private id() {}
  }

  public static final class layout {
    public static int pi2_input_select_bottom_sheet = 0x7f0d00fd;

    public static int pi2_inquiry_ui = 0x7f0d00ff;

    public static int pi2_signature_bottom_sheet = 0x7f0d0109;

    private layout() {}
  }
}
