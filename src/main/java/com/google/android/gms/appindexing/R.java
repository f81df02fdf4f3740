package com.google.android.gms.appindexing;

public final class R {

	public static final class attr{
		public static final int circleCrop = 0x7f02003f;
		public static final int imageAspectRatio = 0x7f020084;
		public static final int imageAspectRatioAdjust = 0x7f020085;
	}
    public static final class color {
        public static final int common_action_bar_splitter = 0x7f040020;
        public static final int common_signin_btn_dark_text_default = 0x7f040021;
        public static final int common_signin_btn_dark_text_disabled = 0x7f040022;
        public static final int common_signin_btn_dark_text_focused = 0x7f040023;
        public static final int common_signin_btn_dark_text_pressed = 0x7f040024;
        public static final int common_signin_btn_default_background = 0x7f040025;
        public static final int common_signin_btn_light_text_default = 0x7f040026;
        public static final int common_signin_btn_light_text_disabled = 0x7f040027;
        public static final int common_signin_btn_light_text_focused = 0x7f040028;
        public static final int common_signin_btn_light_text_pressed = 0x7f040029;
        public static final int common_signin_btn_text_dark = 0x7f04002a;
        public static final int common_signin_btn_text_light = 0x7f04002b;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f06004c;
        public static final int common_ic_googleplayservices = 0x7f06004d;
    }

    public static final class id {
        public static final int adjust_height = 0x7f070010;
        public static final int adjust_width = 0x7f070011;
        public static final int none = 0x7f070085;
        public static final int normal = 0x7f070086;
        public static final int wrap_content = 0x7f0700e4;
    }

    public static final class integer {
        public static final int google_play_services_version = 0x7f080005;
    }

    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 0x7f0c0016;
        public static final int auth_google_play_services_client_google_display_name = 0x7f0c0017;
        public static final int common_android_wear_notification_needs_update_text = 0x7f0c0020;
        public static final int common_android_wear_update_text = 0x7f0c0021;
        public static final int common_android_wear_update_title = 0x7f0c0022;
        public static final int common_google_play_services_api_unavailable_text = 0x7f0c0023;
        public static final int common_google_play_services_enable_button = 0x7f0c0024;
        public static final int common_google_play_services_enable_text = 0x7f0c0025;
        public static final int common_google_play_services_enable_title = 0x7f0c0026;
        public static final int common_google_play_services_error_notification_requested_by_msg = 0x7f0c0027;
        public static final int common_google_play_services_install_button = 0x7f0c0028;
        public static final int common_google_play_services_install_text_phone = 0x7f0c0029;
        public static final int common_google_play_services_install_text_tablet = 0x7f0c002a;
        public static final int common_google_play_services_install_title = 0x7f0c002b;
        public static final int common_google_play_services_invalid_account_text = 0x7f0c002c;
        public static final int common_google_play_services_invalid_account_title = 0x7f0c002d;
        public static final int common_google_play_services_needs_enabling_title = 0x7f0c002e;
        public static final int common_google_play_services_network_error_text = 0x7f0c002f;
        public static final int common_google_play_services_network_error_title = 0x7f0c0030;
        public static final int common_google_play_services_notification_needs_update_title = 0x7f0c0031;
        public static final int common_google_play_services_notification_ticker = 0x7f0c0032;
        public static final int common_google_play_services_sign_in_failed_text = 0x7f0c0033;
        public static final int common_google_play_services_sign_in_failed_title = 0x7f0c0034;
        public static final int common_google_play_services_unknown_issue = 0x7f0c0035;
        public static final int common_google_play_services_unsupported_text = 0x7f0c0036;
        public static final int common_google_play_services_unsupported_title = 0x7f0c0037;
        public static final int common_google_play_services_update_button = 0x7f0c0038;
        public static final int common_google_play_services_update_text = 0x7f0c0039;
        public static final int common_google_play_services_update_title = 0x7f0c003a;
        public static final int common_google_play_services_updating_text = 0x7f0c003b;
        public static final int common_google_play_services_updating_title = 0x7f0c003c;
        public static final int common_open_on_phone = 0x7f0c003d;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{0x7f02003f, 0x7f020084, 0x7f020085};
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
    }


}
