package hr.talravo.xspark;

/**
 * A side of the screen or of a view. Top and Bottom lie along a horizontal edge, Left and Right
 * along a vertical one.
 */
public enum XSide
{
	Left,
	Top,
	Right,
	Bottom;
	
	public boolean IsHorizontal()
	{
		return this == Top || this == Bottom;
	}
	
	public boolean IsVertical()
	{
		return this == Left || this == Right;
	}
}
