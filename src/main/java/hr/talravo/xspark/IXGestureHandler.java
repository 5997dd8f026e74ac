package hr.talravo.xspark;

/**
 * Receives the gestures XGestureListener recognises.
 */
public interface IXGestureHandler
{
	void SwipeLeft();
	void SwipeRight();
	void SwipeUp();
	void SwipeDown();
	void SingleTap();
	void DoubleTap();
}
