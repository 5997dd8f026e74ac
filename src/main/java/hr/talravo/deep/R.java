package hr.talravo.deep;

public final class R {

    private R() {
    }

}
