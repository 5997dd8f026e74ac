package hr.talravo.fluxepix;

public final class R {
    private R() {}
}
