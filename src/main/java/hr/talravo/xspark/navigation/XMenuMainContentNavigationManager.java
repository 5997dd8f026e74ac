package hr.talravo.xspark.navigation;

import hr.talravo.xspark.IXVisibility;

public class XMenuMainContentNavigationManager extends XMenuMainNavigationManager {

	// ===================================================================================================

	protected State stateContent = new ExclusiveState(CONTENT);

	// ===================================================================================================

	/**
	 * The content view is shown alone in the content state; restoreState goes back from it.
	 */
	public XMenuMainContentNavigationManager(IXVisibility menu, IXVisibility content, IXVisibility[] main) {
		super(menu, main);
		addView(CONTENT, content);
		addState(stateContent);
	}

	// ===================================================================================================

}
