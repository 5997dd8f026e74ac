package hr.talravo.xspark.provider;

import hr.talravo.xspark.horizon.Horizon;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilesLoader implements DataResolver.FileCallback {

	// ===================================================================================================

	public FilesLoader(DataResolver resolver) { this.resolver = resolver; }

	// ---------------------------------------------------------------------------------------------------

	public FilesLoader add(String key) {
		// Empty keys are dropped here, so they never reach the resolver.
		if(!key.equals("")) files.add(key);
		return this;
	}

	public FilesLoader add(List<String> keys) {
		for(String key: keys) if(!key.equals("")) files.add(key);
		return this;
	}
	
	public FilesLoader eventFile(String eventKey) { fileKey = eventKey; return this; }

	public FilesLoader eventSuccess(String eventKey) { successKey = eventKey; return this; }

	public FilesLoader eventFailure(String eventKey) { failureKey = eventKey; return this; }

	public FilesLoader listenerSuccess(Horizon.Listener listener) { successListener = listener; return this; }

	public FilesLoader listenerFailure(Horizon.Listener listener) { failureListener = listener; return this; }
	
	public FilesLoader load() {
		// Works on a copy, so files stays intact and load can run again over the same keys.
		processing = new ArrayList<String>(files);
		processNext();
		return this;
	}

	// ---------------------------------------------------------------------------------------------------

	private void processNext() {
		if(processing.size() == 0) { // no more files to process
			finished(true); // successfully
		}
		else { // more files to get
			// Takes the last element of the copy; its order comes from the HashSet and is not the
			// order of add.
			String key = processing.get(processing.size() - 1);
			if(key.startsWith("app://")) { // on device
				processing.remove(key);
				processFileEvent(key);
				processNext();
			}
			else { // ask the resolver for it
				// The loop continues when the resolver calls updateFile for this key; without that
				// call the run does not finish.
				resolver.getFile(key, "", "", callback);
			}
		}
	}

	// ---------------------------------------------------------------------------------------------------

	private void processFileEvent(String key) {
		// With no file event name set, files are processed but nothing is dispatched for each one.
		if(fileKey.equals("")) return;
		Horizon.Event event = new Horizon.Event();
		event.sid = key;
		Horizon.dispatch(fileKey, this, event);
	}

	// ---------------------------------------------------------------------------------------------------

	private void finished(boolean success) {
		if(success) {
			if(successListener != null) successListener.onEvent();
			// The success and failure events both use the shared event field, an Event with no
			// values set.
			if(!"".equals(successKey)) Horizon.dispatch(successKey, this, event);
		}
		else {
			if(failureListener != null) failureListener.onEvent();
			if(!"".equals(failureKey)) Horizon.dispatch(failureKey, this, event);
		}
	}

	// ---------------------------------------------------------------------------------------------------

	// FileCallback
	@Override public void updateFile(String key, File file) {
		// Removes by value, so the key leaves the list whichever position it held.
		processing.remove(key);
		// One missing file ends the run as a failure; the keys still in processing are dropped,
		// not requested.
		if((file == null) || (!file.exists())) { processing.clear(); finished(false); }
		else {
			processFileEvent(key);
			processNext();
		}
	}
	
	// ---------------------------------------------------------------------------------------------------

	public boolean isProcessing() { return (processing.size() > 0 ? true : false); }
	
	// ===================================================================================================

	protected DataResolver resolver = null;

	protected String fileKey = "";
	protected String successKey = "";
	protected String failureKey = "";

	protected Horizon.Listener successListener = null;
	protected Horizon.Listener failureListener = null;

	protected Horizon.Event event = new Horizon.Event();
	
	// NOTE: processing is cancelled as soon as a single resource could not be found.
	
	protected ArrayList<String> processing = new ArrayList<String>();
	/**
	 * The resolver receives this loader only through a weak reference.
	 */
	protected WeakReference<DataResolver.FileCallback> callback = new WeakReference<DataResolver.FileCallback>(this);

	// NOTE: a Set filters out duplicate keys automatically
	protected Set<String> files = new HashSet<String>();
	
	// ===================================================================================================
}
