package hr.talravo.xsparkom;

public final class R
{
	private R() { }
}
