/*
 * Wraps a Handler and a Runnable so a delayed run can be rescheduled or cancelled, keeping at most
 * one pending post of that runnable.
 */
package hr.talravo.xspark.horizon;

import android.os.Handler;

public class Runner {
	
	public Runner(Handler handler, Runnable runnable) {
		this.handler = handler;
		this.runnable = runnable;
	}
	
	// ---------------------------------------------------------------------------------------------------
	
	public void reset() {
		handler.removeCallbacks(runnable);
	}

	/**
	 * Any pending post is removed first, so calling again restarts the delay. A delay of 0 runs
	 * the runnable at once on the calling thread instead of posting it.
	 */
	public void runAfter(long delayMillis) {
		handler.removeCallbacks(runnable);
		if(delayMillis == 0) runnable.run();
		else handler.postDelayed(runnable, delayMillis);
	}

	// ---------------------------------------------------------------------------------------------------

	private final Handler handler;
	private final Runnable runnable;

	// ---------------------------------------------------------------------------------------------------

}
