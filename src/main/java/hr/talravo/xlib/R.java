package hr.talravo.xlib;

public final class R {

    private R() {
    }
}
