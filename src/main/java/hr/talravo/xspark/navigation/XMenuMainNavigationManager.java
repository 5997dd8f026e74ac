/*
 * Switches between one menu view and a group of main views, showing the views of one key and
 * hiding the others through the base class's exclusive states.
 */
package hr.talravo.xspark.navigation;

import hr.talravo.xspark.IXVisibility;

public class XMenuMainNavigationManager extends XNavigationManager {

	// ===================================================================================================

	protected State stateMenu = new ExclusiveState(MENU);
	protected State stateMain = new ExclusiveState(MAIN);

	// ===================================================================================================

	public XMenuMainNavigationManager(IXVisibility menu, IXVisibility[] main) {
		addView(MENU, menu);
		// Every main view goes under the same MAIN key, so the MAIN state shows all of them
		// together.
		for(int i = 0; i < main.length; i++) addView(MAIN, main[i]);
		addState(stateMenu);
		addState(stateMain);
	}

	// ---------------------------------------------------------------------------------------------------

	public void showMenu() { applyState(stateMenu); }

	public void showMain() { applyState(stateMain); }

	/**
	 * Any state other than the menu, including the initial none state, leads to the menu; only the
	 * menu leads to main.
	 */
	public void toggle() {
		if(activeState != stateMenu) applyState(stateMenu);
		else applyState(stateMain);
	}

	// ===================================================================================================

}
