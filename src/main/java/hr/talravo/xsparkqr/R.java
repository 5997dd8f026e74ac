package hr.talravo.xsparkqr;

public final class R {
    private R() { }
    public static final class id {
        private id() { }
        public static int capture_button = 0x7f090077;
        public static int cards_view = 0x7f09007a;
        public static int delete_all_button = 0x7f0900aa;
        public static int graphicOverlay = 0x7f0900fa;
        public static int preview = 0x7f0901cd;
        public static int titleBox = 0x7f09026f;
        public static int toolbar = 0x7f090276;
        public static int topLayout = 0x7f09027a;
        public static int use_flash = 0x7f09028f;
    }
    public static final class layout {
        private layout() { }
        public static int activity_qrcode = 0x7f0c0023;
        public static int barcode_capture = 0x7f0c0024;
        public static int spark_card_qr_code = 0x7f0c00ae;
    }
    public static final class string {
        private string() { }
        public static int app_name = 0x7f12001e;
        public static int barcode_instructions_automatic = 0x7f120020;
        public static int barcode_instructions_manual = 0x7f120021;
        public static int barcode_privacy_policy = 0x7f120022;
        public static int cannot_open_code = 0x7f120031;
        public static int cannot_parse_code = 0x7f120033;
        public static int cannot_read_code = 0x7f120034;
        public static int capture_qr_code = 0x7f120035;
        public static int delete_all_codes = 0x7f120054;
        public static int low_storage_error = 0x7f12006e;
        public static int opening_qr_code = 0x7f1200e5;
        public static int parsing_code = 0x7f1200e6;
        public static int permission_camera_rationale = 0x7f1200ec;
        public static int query_delete_all_codes = 0x7f120110;
        public static int query_delete_code = 0x7f120111;
        public static int query_open_code = 0x7f120115;
        public static int scan_qr_codes = 0x7f12011c;
        public static int title_activity_qrcodes = 0x7f12012f;
        public static int use_flash = 0x7f120137;
    }
}
