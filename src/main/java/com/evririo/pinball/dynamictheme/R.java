package com.evririo.pinball.dynamictheme;

public final class R {
    public static final class attr {
        public static final int cb_color = 0x7f010000;
        public static final int cb_pressedRingWidth = 0x7f010001;
        public static final int fontStyle = 0x7f010002;
    }
    public static final class bool {
        public static final int is_theme_free = 0x7f050000;
        public static final int theme_use_white_icons = 0x7f050001;
        public static final int disable_icon = 0x7f050002;
    }
    public static final class color {
        public static final int theme_icon_color = 0x7f060000;
        public static final int theme_text_color = 0x7f060001;
        public static final int theme_slider_main_color = 0x7f060002;
        public static final int theme_slider_font_color = 0x7f060003;
        public static final int calllog_font_color = 0x7f060004;
        public static final int clock_font_color = 0x7f060005;
        public static final int game_text_color = 0x7f060006;
        public static final int game_shadow_color = 0x7f060007;
        public static final int start_brand_color_dark = 0x7f060008;
        public static final int start_brand_color_light = 0x7f060009;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f070000;
        public static final int activity_vertical_margin = 0x7f070001;
        public static final int activate_button_text_size = 0x7f070002;
        public static final int game_text_size = 0x7f070003;
    }
    public static final class drawable {
        public static final int active_button = 0x7f020000;
        public static final int active_button_background = 0x7f020001;
        public static final int active_button_black_frame = 0x7f020002;
        public static final int background = 0x7f020003;
        public static final int ball = 0x7f020004;
        public static final int ball_fall = 0x7f020005;
        public static final int ball_lines = 0x7f020006;
        public static final int blast = 0x7f020007;
        public static final int bomb = 0x7f020008;
        public static final int bomb_lines = 0x7f020009;
        public static final int button_bg = 0x7f02000a;
        public static final int button_bg_focused = 0x7f02000b;
        public static final int button_bg_selected = 0x7f02000c;
        public static final int buttonshape = 0x7f02000d;
        public static final int eight = 0x7f02000e;
        public static final int expand_button = 0x7f02000f;
        public static final int five = 0x7f020010;
        public static final int flame = 0x7f020011;
        public static final int four = 0x7f020012;
        public static final int hall_of_fame_button = 0x7f020013;
        public static final int hole = 0x7f020014;
        public static final int hole_close = 0x7f020015;
        public static final int ic_action_tick = 0x7f020016;
        public static final int ic_launcher = 0x7f020017;
        public static final int install_background = 0x7f020018;
        public static final int install_background2 = 0x7f020019;
        public static final int nine = 0x7f02001a;
        public static final int one = 0x7f02001b;
        public static final int payment_gp = 0x7f02001c;
        public static final int payment_ss = 0x7f02001d;
        public static final int pinball_background = 0x7f02001e;
        public static final int pinball_empty_background = 0x7f02001f;
        public static final int pit = 0x7f020020;
        public static final int play = 0x7f020021;
        public static final int seven = 0x7f020022;
        public static final int share_button = 0x7f020023;
        public static final int six = 0x7f020024;
        public static final int stars_green = 0x7f020025;
        public static final int stars_red = 0x7f020026;
        public static final int stop = 0x7f020027;
        public static final int theme_thumbnail = 0x7f020028;
        public static final int three = 0x7f020029;
        public static final int to_normal_button = 0x7f02002a;
        public static final int two = 0x7f02002b;
        public static final int x_button = 0x7f02002c;
        public static final int zero = 0x7f02002d;
    }
    public static final class id {
        public static final int bold = 0x7f090000;
        public static final int bold_italic = 0x7f090001;
        public static final int book = 0x7f090002;
        public static final int light = 0x7f090003;
        public static final int light_italic = 0x7f090004;
        public static final int medium = 0x7f090005;
        public static final int semibold = 0x7f090006;
        public static final int root = 0x7f090007;
        public static final int button_layout = 0x7f090008;
        public static final int button = 0x7f090009;
        public static final int LinearLayout1 = 0x7f09000a;
        public static final int text = 0x7f09000b;
        public static final int choices_dialog_root = 0x7f09000c;
        public static final int choices_dialog_title = 0x7f09000d;
        public static final int choicesList = 0x7f09000e;
        public static final int go_to_gp_dialog_title = 0x7f09000f;
        public static final int go_to_gp_dialog_btn_yes = 0x7f090010;
    }
    public static final class layout {
        public static final int activity_install = 0x7f030000;
        public static final int choices_dialog_item = 0x7f030001;
        public static final int choices_dialog_layout = 0x7f030002;
        public static final int go_to_gp_dialog_layout = 0x7f030003;
    }
    public static final class string {
        public static final int theme_name = 0x7f040000;
        public static final int supersonic_application_key = 0x7f040001;
        public static final int download_url = 0x7f040002;
        public static final int theme_icon = 0x7f040003;
        public static final int clock_font_name = 0x7f040004;
        public static final int calendar_font_name = 0x7f040005;
        public static final int theme_reporting_server = 0x7f040006;
        public static final int go_to_gp_dialog_message = 0x7f040007;
        public static final int go_to_gp_dialog_yes = 0x7f040008;
        public static final int payment_method_gp = 0x7f040009;
        public static final int payment_method_ss = 0x7f04000a;
        public static final int theme_acquire_completed = 0x7f04000b;
        public static final int onerror_message = 0x7f04000c;
        public static final int share_text = 0x7f04000d;
        public static final int activate_button_string = 0x7f04000e;
        public static final int permission_reports_description = 0x7f040010;
        public static final int permission_reports_label = 0x7f04000f;
        public static final int game_over = 0x7f040011;
        public static final int new_record = 0x7f040012;
        public static final int video_no_more_offers = 0x7f040013;
        public static final int video_failure_message = 0x7f040014;
        public static final int select_payment_dialog_title = 0x7f040015;
    }
    public static final class style {
        public static final int AppDialog = 0x7f080000;
        public static final int Theme_Preference_NoTitlebar = 0x7f080001;
        public static final int AppBaseTheme = 0x7f080002;
    }
    public static final class styleable {
        public static final int[] CircleButton = {
            0x7f010000, 0x7f010001
        };
        public static final int CircleButton_cb_color = 0;
        public static final int CircleButton_cb_pressedRingWidth = 1;
        public static final int[] StyledTextView = {
            0x7f010002
        };
        public static final int StyledTextView_fontStyle = 0;
    }
}
