package hr.talravo.xluna;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable(){}

        public static int kockica28 = 0x7f080191;
        public static int kockica42 = 0x7f080192;
    }

    public static final class id {
        private id(){}

        public static int bottom_navigation = 0x7f09006c;
        public static int discard = 0x7f0900bb;
        public static int image = 0x7f090111;
        public static int interface_container = 0x7f090117;
        public static int rotateLeft = 0x7f0901e1;
        public static int rotateRight = 0x7f0901e2;
        public static int save = 0x7f0901e7;
    }

    public static final class layout {
        private layout(){}

        public static int cropimage = 0x7f0c002d;
    }

    public static final class string {
        private string(){}

        public static int app_name = 0x7f12001e;
        public static int get_image = 0x7f120063;
        public static int cancel = 0x7f120030;
        public static int multiface_crop = 0x7f1200d9;
        public static int no_permissions = 0x7f1200dd;
        public static int no_storage_card = 0x7f1200de;
        public static int not_enough_space = 0x7f1200df;
        public static int preparing_card = 0x7f12010c;
        public static int save = 0x7f12011a;
        public static int saving_image = 0x7f12011b;
        public static int warn_no_camera_permission = 0x7f12013c;
    }
}
