package hr.talravo.xspark;

import android.content.Context;

/**
 * Shows and hides a view, with or without an animation toward a side.
 */
public interface IXVisibility
{
	void updateDevice(Context context);
	boolean isVisible();
	void show(int duration);
	void show();
	void show(XSide side);
	void hide(int duration);
	void hide();
	void hide(XSide side);
	void gone();
	void toggle();
	void showOrToggle();
}
