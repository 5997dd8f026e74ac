package hr.talravo.xsparks;

public final class R
{
    private R()
    {
    }
}
