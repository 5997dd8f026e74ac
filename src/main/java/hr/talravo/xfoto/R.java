package hr.talravo.xfoto;

public final class R {

    private R() {
    }
}
