package com.dalbelio.CubeiqImpl;

public final class R {
	private R() {
	}

	public static final class attr {

		public static final int buttonSize = 2130903119;

		public static final int circleCrop = 2130903133;

		public static final int colorScheme = 2130903150;

		public static final int font = 2130903232;

		public static final int fontProviderAuthority = 2130903234;

		public static final int fontProviderCerts = 2130903235;

		public static final int fontProviderFetchStrategy = 2130903236;

		public static final int fontProviderFetchTimeout = 2130903237;

		public static final int fontProviderPackage = 2130903238;

		public static final int fontProviderQuery = 2130903239;

		public static final int fontStyle = 2130903240;

		public static final int fontWeight = 2130903241;

		public static final int imageAspectRatio = 2130903259;

		public static final int imageAspectRatioAdjust = 2130903260;

		public static final int scopeUris = 2130903358;

		private attr() {
		}
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs = 2130968576;

		private bool() {
		}
	}

	public static final class color {

		public static final int common_google_signin_btn_text_dark = 2131034179;

		public static final int common_google_signin_btn_text_dark_default = 2131034180;

		public static final int common_google_signin_btn_text_dark_disabled = 2131034181;

		public static final int common_google_signin_btn_text_dark_focused = 2131034182;

		public static final int common_google_signin_btn_text_dark_pressed = 2131034183;

		public static final int common_google_signin_btn_text_light = 2131034184;

		public static final int common_google_signin_btn_text_light_default = 2131034185;

		public static final int common_google_signin_btn_text_light_disabled = 2131034186;

		public static final int common_google_signin_btn_text_light_focused = 2131034187;

		public static final int common_google_signin_btn_text_light_pressed = 2131034188;

		public static final int common_google_signin_btn_tint = 2131034189;

		public static final int notification_action_color_filter = 2131034224;

		public static final int notification_icon_bg_color = 2131034225;

		public static final int notification_material_background_media_default_color = 2131034226;

		public static final int primary_text_default_material_dark = 2131034242;

		public static final int ripple_material_light = 2131034250;

		public static final int secondary_text_default_material_dark = 2131034251;

		public static final int secondary_text_default_material_light = 2131034252;

		private color() {
		}
	}

	public static final class dimen {

		public static final int compat_button_inset_horizontal_material = 2131099747;

		public static final int compat_button_inset_vertical_material = 2131099748;

		public static final int compat_button_padding_horizontal_material = 2131099749;

		public static final int compat_button_padding_vertical_material = 2131099750;

		public static final int compat_control_corner_material = 2131099751;

		public static final int notification_action_icon_size = 2131099805;

		public static final int notification_action_text_size = 2131099806;

		public static final int notification_big_circle_margin = 2131099807;

		public static final int notification_content_margin_start = 2131099808;

		public static final int notification_large_icon_height = 2131099809;

		public static final int notification_large_icon_width = 2131099810;

		public static final int notification_main_column_padding_top = 2131099811;

		public static final int notification_media_narrow_margin = 2131099812;

		public static final int notification_right_icon_size = 2131099813;

		public static final int notification_right_side_padding_top = 2131099814;

		public static final int notification_small_icon_background_padding = 2131099815;

		public static final int notification_small_icon_size_as_large = 2131099816;

		public static final int notification_subtext_size = 2131099817;

		public static final int notification_top_pad = 2131099818;

		public static final int notification_top_pad_large_text = 2131099819;

		private dimen() {
		}
	}

	public static final class drawable {

		public static final int common_full_open_on_phone = 2131165311;

		public static final int common_google_signin_btn_icon_dark = 2131165312;

		public static final int common_google_signin_btn_icon_dark_focused = 2131165313;

		public static final int common_google_signin_btn_icon_dark_normal = 2131165314;

		public static final int common_google_signin_btn_icon_dark_normal_background = 2131165315;

		public static final int common_google_signin_btn_icon_disabled = 2131165316;

		public static final int common_google_signin_btn_icon_light = 2131165317;

		public static final int common_google_signin_btn_icon_light_focused = 2131165318;

		public static final int common_google_signin_btn_icon_light_normal = 2131165319;

		public static final int common_google_signin_btn_icon_light_normal_background = 2131165320;

		public static final int common_google_signin_btn_text_dark = 2131165321;

		public static final int common_google_signin_btn_text_dark_focused = 2131165322;

		public static final int common_google_signin_btn_text_dark_normal = 2131165323;

		public static final int common_google_signin_btn_text_dark_normal_background = 2131165324;

		public static final int common_google_signin_btn_text_disabled = 2131165325;

		public static final int common_google_signin_btn_text_light = 2131165326;

		public static final int common_google_signin_btn_text_light_focused = 2131165327;

		public static final int common_google_signin_btn_text_light_normal = 2131165328;

		public static final int common_google_signin_btn_text_light_normal_background = 2131165329;

		public static final int googleg_disabled_color_18 = 2131165336;

		public static final int googleg_standard_color_18 = 2131165337;

		public static final int notification_action_background = 2131165354;

		public static final int notification_bg = 2131165355;

		public static final int notification_bg_low = 2131165356;

		public static final int notification_bg_low_normal = 2131165357;

		public static final int notification_bg_low_pressed = 2131165358;

		public static final int notification_bg_normal = 2131165359;

		public static final int notification_bg_normal_pressed = 2131165360;

		public static final int notification_icon_background = 2131165361;

		public static final int notification_template_icon_bg = 2131165362;

		public static final int notification_template_icon_low_bg = 2131165363;

		public static final int notification_tile_bg = 2131165364;

		public static final int notify_panel_notification_icon_bg = 2131165365;

		private drawable() {
		}
	}

	public static final class id {
		public static final int action0 = 2131230729;

		public static final int action_container = 2131230737;

		public static final int action_divider = 2131230739;

		public static final int action_image = 2131230740;

		public static final int action_text = 2131230746;

		public static final int actions = 2131230747;

		public static final int adjust_height = 2131230750;

		public static final int adjust_width = 2131230751;

		public static final int async = 2131230757;

		public static final int auto = 2131230759;

		public static final int blocking = 2131230762;

		public static final int cancel_action = 2131230774;

		public static final int chronometer = 2131230780;

		public static final int dark = 2131230806;

		public static final int end_padder = 2131230824;

		public static final int forever = 2131230837;

		public static final int icon = 2131230846;

		public static final int icon_group = 2131230848;

		public static final int icon_only = 2131230849;

		public static final int info = 2131230852;

		public static final int italic = 2131230854;

		public static final int light = 2131230859;

		public static final int line1 = 2131230860;

		public static final int line3 = 2131230861;

		public static final int media_actions = 2131230867;

		public static final int none = 2131230879;

		public static final int normal = 2131230880;

		public static final int notification_background = 2131230881;

		public static final int notification_main_column = 2131230882;

		public static final int notification_main_column_container = 2131230883;

		public static final int right_icon = 2131230901;

		public static final int right_side = 2131230902;

		public static final int standard = 2131230949;

		public static final int status_bar_latest_event_content = 2131230951;

		public static final int text = 2131230959;

		public static final int text2 = 2131230960;

		public static final int time = 2131230966;

		public static final int title = 2131230968;

		public static final int wide = 2131230991;

		private id() {
		}
	}

	public static final class integer {

		public static final int cancel_button_image_alpha = 2131296260;

		public static final int google_play_services_version = 2131296263;

		public static final int status_bar_notification_info_maxnum = 2131296267;

		private integer() {
		}
	}

	public static final class layout {

		public static final int notification_action = 2131361855;

		public static final int notification_action_tombstone = 2131361856;

		public static final int notification_media_action = 2131361857;

		public static final int notification_media_cancel_action = 2131361858;

		public static final int notification_template_big_media = 2131361859;

		public static final int notification_template_big_media_custom = 2131361860;

		public static final int notification_template_big_media_narrow = 2131361861;

		public static final int notification_template_big_media_narrow_custom = 2131361862;

		public static final int notification_template_custom_big = 2131361863;

		public static final int notification_template_icon_group = 2131361864;

		public static final int notification_template_lines_media = 2131361865;

		public static final int notification_template_media = 2131361866;

		public static final int notification_template_media_custom = 2131361867;

		public static final int notification_template_part_chronometer = 2131361868;

		public static final int notification_template_part_time = 2131361869;

		private layout() {
		}
	}

	public static final class string {

		public static final int common_google_play_services_enable_button = 2131427400;

		public static final int common_google_play_services_enable_text = 2131427401;

		public static final int common_google_play_services_enable_title = 2131427402;

		public static final int common_google_play_services_install_button = 2131427403;

		public static final int common_google_play_services_install_text = 2131427404;

		public static final int common_google_play_services_install_title = 2131427405;

		public static final int common_google_play_services_notification_channel_name = 2131427406;

		public static final int common_google_play_services_notification_ticker = 2131427407;

		public static final int common_google_play_services_unknown_issue = 2131427408;

		public static final int common_google_play_services_unsupported_text = 2131427409;

		public static final int common_google_play_services_update_button = 2131427410;

		public static final int common_google_play_services_update_text = 2131427411;

		public static final int common_google_play_services_update_title = 2131427412;

		public static final int common_google_play_services_updating_text = 2131427413;

		public static final int common_google_play_services_wear_update_text = 2131427414;

		public static final int common_open_on_phone = 2131427415;

		public static final int common_signin_button_text = 2131427416;

		public static final int common_signin_button_text_long = 2131427417;

		public static final int cuebiq_appkey = 2131427419;

		public static final int status_bar_notification_info_overflow = 2131427515;

		private string() {
		}
	}

	public static final class style {

		public static final int TextAppearance_Compat_Notification = 2131493153;

		public static final int TextAppearance_Compat_Notification_Info = 2131493154;

		public static final int TextAppearance_Compat_Notification_Info_Media = 2131493155;

		public static final int TextAppearance_Compat_Notification_Line2 = 2131493156;

		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131493157;

		public static final int TextAppearance_Compat_Notification_Media = 2131493158;

		public static final int TextAppearance_Compat_Notification_Time = 2131493159;

		public static final int TextAppearance_Compat_Notification_Time_Media = 2131493160;

		public static final int TextAppearance_Compat_Notification_Title = 2131493161;

		public static final int TextAppearance_Compat_Notification_Title_Media = 2131493162;

		public static final int Widget_Compat_NotificationActionContainer = 2131493280;

		public static final int Widget_Compat_NotificationActionText = 2131493281;

		private style() {
		}
	}

	public static final class styleable {

		public static final int[] FontFamily = new int[]{
				2130903234, 2130903235, 2130903236, 2130903237, 2130903238, 2130903239};

		public static final int[] FontFamilyFont = new int[]{
				16844082, 16844083, 16844095, 2130903232, 2130903240, 2130903241};

		public static final int FontFamilyFont_android_font = 0;

		public static final int FontFamilyFont_android_fontStyle = 2;

		public static final int FontFamilyFont_android_fontWeight = 1;

		public static final int FontFamilyFont_font = 3;

		public static final int FontFamilyFont_fontStyle = 4;

		public static final int FontFamilyFont_fontWeight = 5;

		public static final int FontFamily_fontProviderAuthority = 0;

		public static final int FontFamily_fontProviderCerts = 1;

		public static final int FontFamily_fontProviderFetchStrategy = 2;

		public static final int FontFamily_fontProviderFetchTimeout = 3;

		public static final int FontFamily_fontProviderPackage = 4;

		public static final int FontFamily_fontProviderQuery = 5;

		public static final int[] LoadingImageView = new int[]{
				2130903133, 2130903259, 2130903260};

		public static final int[] SignInButton = new int[]{
				2130903119, 2130903150, 2130903358};

		public static final int SignInButton_buttonSize = 0;

		public static final int SignInButton_colorScheme = 1;

		public static final int SignInButton_scopeUris = 2;

		public static final int LoadingImageView_circleCrop = 0;

		public static final int LoadingImageView_imageAspectRatio = 1;

		public static final int LoadingImageView_imageAspectRatioAdjust = 2;

		private styleable() {
		}
	}
}
