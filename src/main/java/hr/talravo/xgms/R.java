package hr.talravo.xgms;

public final class R {

    public static final class id {
        public static int imageView = 2131296530;
        public static int tv_title = 2131296905;
        private id(){}
    }

    public static final class layout {
        public static int map_info_title_thn = 2131492952;
        private layout(){}
    }

    private R() {
    }
}
