package hr.talravo.velradex;

public final class R {
    private R() {}

    public static final class color {
        public static int accent_selection = 2131099675;

        public static int epix_selection = 2131099861;

        private color() {}
    }

    public static final class dimen {
        public static int indigo_card_corner_small = 2131165343;

        public static int indigo_card_horizontal_margin = 2131165344;

        public static int indigo_card_vertical_margin = 2131165345;

        private dimen() {}
    }

    public static final class drawable {
        public static int list_selector = 2131231123;

        public static int working = 2131231208;

        private drawable() {}
    }

    public static final class id {
        public static int bottom_container = 2131296362;

        public static int bottom_content = 2131296363;

        public static int bottom_navigation = 2131296364;

        public static int cards_view = 2131296378;

        public static int content_container = 2131296405;

        public static int description_layout = 2131296429;

        public static int expander_title = 2131296936;

        public static int icon_facebook = 2131296520;

        public static int icon_web = 2131296524;

        public static int icon_wiki = 2131296525;

        public static int image = 2131296529;

        public static int landscape_icon_layout = 2131296545;

        public static int menu_navigation = 2131296608;

        public static int menu_strip_close = 2131296609;

        public static int menu_strip_open = 2131296610;

        public static int outer_layout = 2131296682;

        public static int panel_title = 2131296937;

        public static int root = 2131296735;

        public static int scroll_navigation = 2131296755;

        public static int snippets = 2131296938;

        public static int spark_datetime = 2131296795;

        public static int spark_image = 2131296799;

        public static int spark_round_image = 2131296800;

        public static int spark_subtitle = 2131296802;

        public static int spark_summary = 2131296803;

        public static int spark_text = 2131296804;

        public static int spark_title = 2131296805;

        public static int summary_panel = 2131296939;

        public static int text = 2131296857;

        public static int title = 2131296878;

        public static int title_layout = 2131296882;

        public static int toolbar = 2131296886;

        public static int top_navigation = 2131296892;

        public static int working = 2131296929;

        public static int zoom_navigation = 2131296935;

        private id() {}
    }

    public static final class layout {
        public static int activity_velradex_foto = 2131492893;

        public static int activity_velradex_pages = 2131492897;

        public static int spark_card_news_item_01 = 2131493057;

        public static int spark_card_news_snippet_01 = 2131493058;

        public static int velradex_landscape_content = 2131492935;

        public static int velradex_news_activity = 2131493059;

        public static int velradex_portrait_content = 2131492936;

        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131886110;

        private string() {}
    }
}
