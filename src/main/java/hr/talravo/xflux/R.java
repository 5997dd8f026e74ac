package hr.talravo.xflux;

/**
 * Resource ids
 */

public final class R {
    private R() {}

    public static final class layout {
        public static int flux_page_layout = 0x7f0c004a;
        private layout() {}
    }
}
