package hr.talravo.xsparkles;

public final class R {
    private R() {
    }

//============================================================================================//
//-------------------------------------- NESTED TYPES ----------------------------------------//
//============================================================================================//

    public static final class id {
        private id() {
        }

        public static int app_bar = 2131296345;
        public static int card_view = 2131296377;
        public static int expander = 2131296477;
        public static int header = 2131296510;
        public static int panel = 2131296687;
        public static int toolbar_layout = 2131296888;
    }

    public static final class layout {
        private layout() {
        }

        public static int spark_layout_group_checked = 2131493046;
        public static int spark_slide_content = 2131493049;
        public static int spark_slide_image = 2131493050;
        public static int spark_slide_parallax_content = 2131493051;
        public static int spark_slide_web = 2131493052;
    }
}
