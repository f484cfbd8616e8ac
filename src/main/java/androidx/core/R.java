package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130903079;
        public static final int font = 2130903162;
        public static final int fontProviderAuthority = 2130903164;
        public static final int fontProviderCerts = 2130903165;
        public static final int fontProviderFetchStrategy = 2130903166;
        public static final int fontProviderFetchTimeout = 2130903167;
        public static final int fontProviderPackage = 2130903168;
        public static final int fontProviderQuery = 2130903169;
        public static final int fontStyle = 2130903170;
        public static final int fontVariationSettings = 2130903171;
        public static final int fontWeight = 2130903172;
        public static final int ttcIndex = 2130903356;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131034312;
        public static final int notification_icon_bg_color = 2131034313;
        public static final int ripple_material_light = 2131034324;
        public static final int secondary_text_default_material_light = 2131034326;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099723;
        public static final int compat_button_inset_vertical_material = 2131099724;
        public static final int compat_button_padding_horizontal_material = 2131099725;
        public static final int compat_button_padding_vertical_material = 2131099726;
        public static final int compat_control_corner_material = 2131099727;
        public static final int compat_notification_large_icon_max_height = 2131099728;
        public static final int compat_notification_large_icon_max_width = 2131099729;
        public static final int notification_action_icon_size = 2131099739;
        public static final int notification_action_text_size = 2131099740;
        public static final int notification_big_circle_margin = 2131099741;
        public static final int notification_content_margin_start = 2131099742;
        public static final int notification_large_icon_height = 2131099743;
        public static final int notification_large_icon_width = 2131099744;
        public static final int notification_main_column_padding_top = 2131099745;
        public static final int notification_media_narrow_margin = 2131099746;
        public static final int notification_right_icon_size = 2131099747;
        public static final int notification_right_side_padding_top = 2131099748;
        public static final int notification_small_icon_background_padding = 2131099749;
        public static final int notification_small_icon_size_as_large = 2131099750;
        public static final int notification_subtext_size = 2131099751;
        public static final int notification_top_pad = 2131099752;
        public static final int notification_top_pad_large_text = 2131099753;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131165331;
        public static final int notification_bg = 2131165332;
        public static final int notification_bg_low = 2131165333;
        public static final int notification_bg_low_normal = 2131165334;
        public static final int notification_bg_low_pressed = 2131165335;
        public static final int notification_bg_normal = 2131165336;
        public static final int notification_bg_normal_pressed = 2131165337;
        public static final int notification_icon_background = 2131165338;
        public static final int notification_template_icon_bg = 2131165339;
        public static final int notification_template_icon_low_bg = 2131165340;
        public static final int notification_tile_bg = 2131165341;
        public static final int notify_panel_notification_icon_bg = 2131165342;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131230813;
        public static final int action_divider = 2131230815;
        public static final int action_image = 2131230816;
        public static final int action_text = 2131230822;
        public static final int actions = 2131230823;
        public static final int async = 2131230832;
        public static final int blocking = 2131230835;
        public static final int chronometer = 2131230850;
        public static final int forever = 2131230912;
        public static final int icon = 2131230922;
        public static final int icon_group = 2131230923;
        public static final int info = 2131230926;
        public static final int italic = 2131230928;
        public static final int line1 = 2131230930;
        public static final int line3 = 2131230931;
        public static final int normal = 2131230971;
        public static final int notification_background = 2131230972;
        public static final int notification_main_column = 2131230973;
        public static final int notification_main_column_container = 2131230974;
        public static final int right_icon = 2131230996;
        public static final int right_side = 2131230997;
        public static final int tag_transition_group = 2131231088;
        public static final int tag_unhandled_key_event_manager = 2131231089;
        public static final int tag_unhandled_key_listeners = 2131231090;
        public static final int text = 2131231091;
        public static final int text2 = 2131231092;
        public static final int time = 2131231161;
        public static final int title = 2131231162;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131296260;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131361829;
        public static final int notification_action_tombstone = 2131361830;
        public static final int notification_template_custom_big = 2131361837;
        public static final int notification_template_icon_group = 2131361838;
        public static final int notification_template_part_chronometer = 2131361842;
        public static final int notification_template_part_time = 2131361843;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131427440;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131493107;
        public static final int TextAppearance_Compat_Notification_Info = 2131493108;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131493110;
        public static final int TextAppearance_Compat_Notification_Time = 2131493113;
        public static final int TextAppearance_Compat_Notification_Title = 2131493115;
        public static final int Widget_Compat_NotificationActionContainer = 2131493220;
        public static final int Widget_Compat_NotificationActionText = 2131493221;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130903079};
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int[] FontFamily = new int[]{2130903164, 2130903165, 2130903166, 2130903167, 2130903168, 2130903169};
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903162, 2130903170, 2130903171, 2130903172, 2130903356};
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        private styleable() {
        }
    }
}
