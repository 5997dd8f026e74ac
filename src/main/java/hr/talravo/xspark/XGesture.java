/*
 * Names the swipe directions and tap kinds a gesture can be.
 */
package hr.talravo.xspark;

public enum XGesture
{
	SwipeLeft,
	SwipeRight,
	SwipeUp,
	SwipeDown,
	SingleTap,
	DoubleTap
}
