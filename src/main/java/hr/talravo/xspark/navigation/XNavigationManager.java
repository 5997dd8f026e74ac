/*
 * Shows and hides groups of views by named state. Views are registered under keys, and each State
 * decides in updateViews which of them to show. applyState records the previous state so
 * restoreState can return to it, while changeState switches without touching that history. The
 * none state, which hides every view, is the starting state.
 */
package hr.talravo.xspark.navigation;

import hr.talravo.xlib.collection.XPairs;
import hr.talravo.xspark.IXVisibility;

import java.util.HashMap;
import java.util.Map;

public class XNavigationManager {

	// ===================================================================================================

	public static String NONE = "";

	public static String CONTENT = "content";
	public static String MENU = "menu";
	public static String MAIN = "main";

	// ---------------------------------------------------------------------------------------------------

	protected Map<String, State> states = new HashMap<>();

	// view collections
	protected XPairs<String, IXVisibility> views = new XPairs<>();

	/**
	 * stateNone is not put in states, so string lookups of NONE find nothing unless it is added
	 * with addState.
	 */
	protected State stateNone = new NoneState();

	protected State oldState = stateNone;
	protected State activeState = stateNone;

	// ===================================================================================================

	public class State {

		protected String key = NONE;

		public State(String key) { this.key = key; }

		public void updateViews() {}
	}

	public class NoneState extends State {

		public NoneState() { super(""); }

		@Override public void updateViews() {
			for(int i = 0; i < views.size(); i++) views.get(i).value.hide();
		}
	}

	// ---------------------------------------------------------------------------------------------------

	public class ExclusiveState extends State {

		public ExclusiveState(String key) { super(key); }

		/**
		 * All other views are hidden before the matching ones are shown, so for a moment no two
		 * groups are visible together.
		 */
		@Override public void updateViews() {
			for(int i = 0; i < views.size(); i++) {
				XPairs.Pair<String, IXVisibility> pair = views.get(i);
				if(!pair.key.equals(key)) pair.value.hide();
			}
			for(int i = 0; i < views.size(); i++) {
				XPairs.Pair<String, IXVisibility> pair = views.get(i);
				if(pair.key.equals(key)) pair.value.show();
			}
		}
	}

	// ===================================================================================================

	public void addState(State state) { states.put(state.key, state); }

	public void addView(String key, IXVisibility view) { views.add(key, view); }

	/**
	 * Does not update oldState, so restoreState after this returns to the state before the last
	 * applyState.
	 */
	public void changeState(State state) {
		activeState = state;
		state.updateViews();
	}
	
	/**
	 * Unknown keys are ignored and the active state stays as it was.
	 */
	public void changeState(String stateKey) {
		State state = states.get(stateKey);
		if(state != null) changeState(state);
	}
	
	public void applyState(State state) {
		// Re-applying the active state keeps the saved previous state. From none, applyState(menu)
		// then restoreState gives none; a second restoreState goes back to menu, since each call
		// saves the state it leaves.
		if(activeState != state) oldState = activeState;
		changeState(state);
	}

	public void applyState(String key) {
		State state = states.get(key);
		if(state != null) applyState(state);
	}

	public void restoreState() { applyState(oldState); }
	
	public boolean isActive(String key) { return key.equals(activeState.key); }

	// ===================================================================================================

}
