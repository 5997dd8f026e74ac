package com.velradex.epix;

public final class R {
    private R() {
    }

    public static final class array {
        public static int pref_lg_titles = 2130903040;
        public static int pref_lg_values = 2130903041;
        public static int pref_mg_players_titles = 2130903042;
        public static int pref_mg_players_values = 2130903043;
        public static int pref_wallpaper_interval_titles = 2130903044;
        public static int pref_wallpaper_interval_values = 2130903045;

        private array() {
        }
    }

    public static final class color {
        public static int colorAccent = 2131099750;
        public static int colorAccentDark = 2131099751;
        public static int colorAccentLight = 2131099752;
        public static int colorPrimary = 2131099753;
        public static int colorPrimaryDark = 2131099754;
        public static int colorPrimaryLight = 2131099755;
        public static int color_dark_background = 2131099756;
        public static int color_dark_background_overlay = 2131099757;
        public static int color_dark_background_overlay_extra_strong = 2131099758;
        public static int color_dark_background_overlay_soft = 2131099759;
        public static int color_dark_background_overlay_strong = 2131099760;
        public static int color_light_background = 2131099761;
        public static int color_light_background_overlay = 2131099762;
        public static int color_light_background_overlay_extra_strong = 2131099763;
        public static int color_light_background_overlay_soft = 2131099764;
        public static int color_light_background_overlay_strong = 2131099765;
        public static int preference_fallback_accent_color = 2131100636;

        private color() {
        }
    }

    public static final class dimen {
        public static int app_bar_height = 2131165267;
        public static int fab_margin = 2131165332;
        public static int indigo_card_corner_small = 2131165343;
        public static int indigo_card_horizontal_margin = 2131165344;
        public static int indigo_card_vertical_margin = 2131165345;
        public static int text_margin = 2131165994;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ad_placeholder = 2131230839;
        public static int ad_shadow = 2131230840;
        public static int alocation = 2131230841;
        public static int bg_epix = 2131230844;
        public static int bg_epix_dark = 2131230845;
        public static int button_1 = 2131230855;
        public static int button_gray = 2131230856;
        public static int epix_editions_title2 = 2131230881;
        public static int location = 2131231125;
        public static int vs_1 = 2131231206;
        public static int vs_2 = 2131231207;
        public static int yellow = 2131231209;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_delete = 2131296317;
        public static int action_open = 2131296325;
        public static int action_settings = 2131296326;
        public static int action_wallpaper = 2131296328;
        public static int background_image = 2131296353;
        public static int button = 2131296370;
        public static int card_container = 2131296376;
        public static int card_view = 2131296377;
        public static int cards_view = 2131296378;
        public static int discard = 2131296443;
        public static int download_button = 2131296445;
        public static int favorite_button = 2131296481;
        public static int footer = 2131296495;
        public static int header = 2131296510;
        public static int interface_container = 2131296535;
        public static int logo_ref = 2131296579;
        public static int navbar = 2131296646;
        public static int preferences_wrapper = 2131296715;
        public static int progressBar = 2131296718;
        public static int qrcodes_button = 2131296721;
        public static int qrcodes_wrapper = 2131296722;
        public static int resultText = 2131296728;
        public static int root_scroll = 2131296736;
        public static int save = 2131296743;
        public static int scoreText = 2131296748;
        public static int spark_image = 2131296799;
        public static int spark_subtitle = 2131296802;
        public static int spark_title = 2131296805;
        public static int surface = 2131296831;
        public static int title_image = 2131296881;
        public static int toolbar = 2131296886;
        public static int toolbarParent = 2131296887;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_download = 2131492892;
        public static int code_generator_activity = 2131492905;
        public static int content_activity = 2131492906;
        public static int content_content = 2131492907;
        public static int cover_activity = 2131492908;
        public static int epix_activity_qrcode = 2131492928;
        public static int epix_activity_settings = 2131492929;
        public static int pref_about = 2131493005;
        public static int pref_content = 2131493006;
        public static int pref_legal = 2131493007;
        public static int pref_qrcode = 2131493008;
        public static int pref_wallpaper = 2131493009;
        public static int score = 2131493026;
        public static int spark_card_content_item_01 = 2131493036;
        public static int spark_card_menu_item = 2131493037;
        public static int splash_activity = 2131493054;

        private layout() {
        }
    }

    public static final class menu {
        public static int main_menu = 2131623936;

        private menu() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_bg = 2131689473;
        public static int ic_launcher_fg = 2131689474;
        public static int ic_launcher_round = 2131689475;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int new_bad = 2131820544;
        public static int new_good = 2131820545;
        public static int servers = 2131820546;

        private raw() {
        }
    }

    public static final class string {
        public static int action_settings = 2131886107;
        public static int app_name = 2131886110;
        public static int cancel = 2131886128;
        public static int cannot_open_ref = 2131886130;
        public static int create_custom_ad = 2131886158;
        public static int create_qr_code_question = 2131886159;
        public static int custom_logo_prompt = 2131886160;
        public static int customize_wallpaper = 2131886161;
        public static int default_web_client_id = 2131886162;
        public static int delete = 2131886163;
        public static int failed_to_download_que = 2131886175;
        public static int failed_to_open_que = 2131886176;
        public static int firebase_database_url = 2131886177;
        public static int gcm_defaultSenderId = 2131886178;
        public static int google_api_key = 2131886180;
        public static int google_app_id = 2131886181;
        public static int google_crash_reporting_api_key = 2131886182;
        public static int google_maps_key = 2131886183;
        public static int google_storage_bucket = 2131886184;
        public static int initializing = 2131886187;
        public static int open = 2131886306;
        public static int open_ref_prompt = 2131886307;
        public static int opening_content = 2131886308;
        public static int pref_content_about_1 = 2131886317;
        public static int pref_content_legal = 2131886318;
        public static int pref_content_privacy = 2131886319;
        public static int pref_content_third = 2131886320;
        public static int pref_default_mg_player1 = 2131886321;
        public static int pref_default_mg_player2 = 2131886322;
        public static int pref_description_language = 2131886323;
        public static int pref_header_about = 2131886324;
        public static int pref_header_content = 2131886325;
        public static int pref_header_general = 2131886326;
        public static int pref_header_language = 2131886327;
        public static int pref_header_legal = 2131886328;
        public static int pref_header_mg_game = 2131886329;
        public static int pref_header_mg_players = 2131886330;
        public static int pref_header_mg_sound = 2131886331;
        public static int pref_header_qr = 2131886332;
        public static int pref_header_third = 2131886333;
        public static int pref_summary_lg_default = 2131886334;
        public static int pref_summary_mg_sound = 2131886335;
        public static int pref_title_legal = 2131886336;
        public static int pref_title_lg_custom = 2131886337;
        public static int pref_title_lg_default = 2131886338;
        public static int pref_title_live_wallpaper = 2131886339;
        public static int pref_title_mg_player1 = 2131886340;
        public static int pref_title_mg_player2 = 2131886341;
        public static int pref_title_mg_players = 2131886342;
        public static int pref_title_mg_sound = 2131886343;
        public static int pref_title_privacy = 2131886344;
        public static int pref_title_third = 2131886345;
        public static int pref_title_wallpaper_interval = 2131886346;
        public static int project_id = 2131886349;
        public static int qr_upload_failed = 2131886350;
        public static int qr_upload_success = 2131886351;
        public static int query_delete_pack = 2131886354;
        public static int query_favorite = 2131886356;
        public static int query_open_web = 2131886358;
        public static int query_unfavorite = 2131886359;
        public static int select_pack = 2131886369;
        public static int title_activity_cloud = 2131886378;
        public static int title_activity_content = 2131886379;
        public static int title_activity_editions = 2131886380;
        public static int title_activity_favorites = 2131886381;
        public static int title_activity_maps = 2131886382;
        public static int title_activity_settings = 2131886384;
        public static int title_activity_wallpaper_select = 2131886385;
        public static int title_button_1 = 2131886386;
        public static int title_button_2 = 2131886387;
        public static int title_button_3 = 2131886388;
        public static int title_button_4 = 2131886389;
        public static int wallpaper = 2131886394;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 2131951627;
        public static int AppThemeDark = 2131951634;
        public static int AppThemeDark_Dialog = 2131951635;
        public static int AppThemeDark_Dialog_Alert = 2131951636;
        public static int AppThemeDark_FullScreen = 2131951637;
        public static int AppThemeDark_FullScreen_Black = 2131951638;
        public static int AppThemeDark_FullScreen_Translucent = 2131951639;
        public static int AppThemeLight = 2131951640;
        public static int AppThemeLight_Dialog = 2131951641;
        public static int AppThemeLight_Dialog_Alert = 2131951642;
        public static int AppThemeLight_FullScreen = 2131951643;
        public static int AppThemeLight_FullScreen_Black = 2131951644;
        public static int AppThemeLight_FullScreen_Primary = 2131951645;
        public static int AppThemeLight_FullScreen_PrimaryLight = 2131951646;
        public static int AppThemeLight_FullScreen_Translucent = 2131951647;
        public static int AppTheme_AppBarOverlay = 2131951628;
        public static int AppTheme_Button_Colored = 2131951629;
        public static int AppTheme_FullScreen = 2131951630;
        public static int AppTheme_FullScreen_Black = 2131951631;
        public static int AppTheme_FullScreen_Translucent = 2131951632;
        public static int AppTheme_PopupOverlay = 2131951633;
        public static int BaseThemeDark = 2131951926;
        public static int BaseThemeLight = 2131951927;
        public static int Base_Theme_VelraDex = 2131951726;
        public static int Preference_TextAppearanceMaterialBody2 = 2131951996;
        public static int Theme_VelraDex = 2131952224;
        public static int Theme_FixPreference = 2131952225;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;
        public static int pref = 2132082690;
        public static int wpaper = 2132082691;

        private xml() {
        }
    }
}
