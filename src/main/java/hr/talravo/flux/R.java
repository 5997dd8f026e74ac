package hr.talravo.flux;

public final class R {
    private R() {}
}
