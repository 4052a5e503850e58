package com.evmeto.api.push;

public final class R {
	public static final class attr {
		public static final int font = 2130968853;
		public static final int fontProviderAuthority = 2130968855;
		public static final int fontProviderCerts = 2130968856;
		public static final int fontProviderFetchStrategy = 2130968857;
		public static final int fontProviderFetchTimeout = 2130968858;
		public static final int fontProviderPackage = 2130968859;
		public static final int fontProviderQuery = 2130968860;
		public static final int fontStyle = 2130968861;
		public static final int fontWeight = 2130968862;
	}
	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 2131034112;
	}
	public static final class color {
		public static final int notification_action_color_filter = 2131099990;
		public static final int notification_icon_bg_color = 2131099991;
		public static final int notification_material_background_media_default_color = 2131099992;
		public static final int primary_text_default_material_dark = 2131100006;
		public static final int ripple_material_light = 2131100021;
		public static final int secondary_text_default_material_dark = 2131100044;
		public static final int secondary_text_default_material_light = 2131100045;
	}
	public static final class dimen {
		public static final int compat_button_inset_horizontal_material = 2131165313;
		public static final int compat_button_inset_vertical_material = 2131165314;
		public static final int compat_button_padding_horizontal_material = 2131165315;
		public static final int compat_button_padding_vertical_material = 2131165316;
		public static final int compat_control_corner_material = 2131165317;
		public static final int notification_action_icon_size = 2131165405;
		public static final int notification_action_text_size = 2131165406;
		public static final int notification_big_circle_margin = 2131165407;
		public static final int notification_content_margin_start = 2131165408;
		public static final int notification_large_icon_height = 2131165409;
		public static final int notification_large_icon_width = 2131165410;
		public static final int notification_main_column_padding_top = 2131165411;
		public static final int notification_media_narrow_margin = 2131165412;
		public static final int notification_right_icon_size = 2131165413;
		public static final int notification_right_side_padding_top = 2131165414;
		public static final int notification_small_icon_background_padding = 2131165415;
		public static final int notification_small_icon_size_as_large = 2131165416;
		public static final int notification_subtext_size = 2131165417;
		public static final int notification_top_pad = 2131165418;
		public static final int notification_top_pad_large_text = 2131165419;
	}
	public static final class drawable {
		public static final int notification_action_background = 2131231314;
		public static final int notification_bg = 2131231315;
		public static final int notification_bg_low = 2131231316;
		public static final int notification_bg_low_normal = 2131231317;
		public static final int notification_bg_low_pressed = 2131231318;
		public static final int notification_bg_normal = 2131231319;
		public static final int notification_bg_normal_pressed = 2131231320;
		public static final int notification_icon_background = 2131231321;
		public static final int notification_template_icon_bg = 2131231322;
		public static final int notification_template_icon_low_bg = 2131231323;
		public static final int notification_tile_bg = 2131231324;
		public static final int notify_panel_notification_icon_bg = 2131231325;
	}
	public static final class id {
		public static final int action0 = 2131296298;
		public static final int action_container = 2131296306;
		public static final int action_divider = 2131296308;
		public static final int action_image = 2131296309;
		public static final int action_text = 2131296316;
		public static final int actions = 2131296317;
		public static final int async = 2131296330;
		public static final int blocking = 2131296357;
		public static final int cancel_action = 2131296391;
		public static final int chronometer = 2131296458;
		public static final int end_padder = 2131296601;
		public static final int forever = 2131296663;
		public static final int icon = 2131296758;
		public static final int icon_group = 2131296760;
		public static final int info = 2131296784;
		public static final int italic = 2131296791;
		public static final int line1 = 2131296871;
		public static final int line3 = 2131296872;
		public static final int media_actions = 2131296934;
		public static final int normal = 2131296971;
		public static final int notification_background = 2131296972;
		public static final int notification_main_column = 2131296973;
		public static final int notification_main_column_container = 2131296974;
		public static final int right_icon = 2131297151;
		public static final int right_side = 2131297152;
		public static final int status_bar_latest_event_content = 2131297274;
		public static final int text = 2131297293;
		public static final int text2 = 2131297294;
		public static final int time = 2131297308;
		public static final int title = 2131297311;
	}
	public static final class integer {
		public static final int cancel_button_image_alpha = 2131361796;
		public static final int status_bar_notification_info_maxnum = 2131361805;
	}
	public static final class layout {
		public static final int notification_action = 2131427610;
		public static final int notification_action_tombstone = 2131427611;
		public static final int notification_media_action = 2131427612;
		public static final int notification_media_cancel_action = 2131427613;
		public static final int notification_template_big_media = 2131427614;
		public static final int notification_template_big_media_custom = 2131427615;
		public static final int notification_template_big_media_narrow = 2131427616;
		public static final int notification_template_big_media_narrow_custom = 2131427617;
		public static final int notification_template_custom_big = 2131427618;
		public static final int notification_template_icon_group = 2131427619;
		public static final int notification_template_lines_media = 2131427620;
		public static final int notification_template_media = 2131427621;
		public static final int notification_template_media_custom = 2131427622;
		public static final int notification_template_part_chronometer = 2131427623;
		public static final int notification_template_part_time = 2131427624;
	}
	public static final class string {
		public static final int app_name = 2131623984;
		public static final int status_bar_notification_info_overflow = 2131624450;
	}
	public static final class style {
		public static final int TextAppearance_Compat_Notification = 2131689792;
		public static final int TextAppearance_Compat_Notification_Info = 2131689793;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131689794;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131689795;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689796;
		public static final int TextAppearance_Compat_Notification_Media = 2131689797;
		public static final int TextAppearance_Compat_Notification_Time = 2131689798;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131689799;
		public static final int TextAppearance_Compat_Notification_Title = 2131689800;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131689801;
		public static final int Widget_Compat_NotificationActionContainer = 2131689932;
		public static final int Widget_Compat_NotificationActionText = 2131689933;
	}
	public static final class styleable {
		public static final int[] FontFamily = {
			2130968855, 2130968856, 2130968857, 2130968858,
			2130968859, 2130968860
		};
		public static final int FontFamily_fontProviderAuthority = 0;
		public static final int FontFamily_fontProviderCerts = 1;
		public static final int FontFamily_fontProviderFetchStrategy = 2;
		public static final int FontFamily_fontProviderFetchTimeout = 3;
		public static final int FontFamily_fontProviderPackage = 4;
		public static final int FontFamily_fontProviderQuery = 5;
		public static final int[] FontFamilyFont = {
			2130968853, 2130968861, 2130968862
		};
		public static final int FontFamilyFont_font = 0;
		public static final int FontFamilyFont_fontStyle = 1;
		public static final int FontFamilyFont_fontWeight = 2;
	}
}
