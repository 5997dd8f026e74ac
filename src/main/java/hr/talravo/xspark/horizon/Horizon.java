/*
 * Routes named events to registered performers through one static map that all threads share under
 * the class lock. registerEvent stores a Performer under a plain name or under a key made from a
 * Context's class name, its identity hash and the name. dispatch looks the key up, lets the
 * performer's check reject unsuitable event objects, and returns whatever perform reports. Event
 * carries an int id, a string sid and a map of named values for performers to read.
 */
package hr.talravo.xspark.horizon;

import android.content.Context;

import hr.talravo.xspark.XApp;

import java.util.HashMap;
import java.util.Map;

public class Horizon {

	// ====================================================================================================

	public static class Event {
		/**
		 * Event fields start as 0, "" and an empty map, so a performer never has to check them for
		 * null.
		 */
		public int id = 0; // int event
		public String sid = ""; // string event (arbitrary string)
		public Map<String, Object> values = new HashMap<String, Object>();
		public Event() { }
		public Object getValue(String key) { return values.get(key); }
		/**
		 * A missing key and a value of another type both give "", so callers cannot tell these
		 * cases from a stored empty string.
		 */
		public String getString(String key) {
			Object value = values.get(key);
			if(value instanceof String) return (String)value;
			return "";
		}
		/**
		 * Only a boxed Integer matches; a Long or a String such as "5" gives -1, the same as a
		 * missing key.
		 */
		public int getInteger(String key) {
			Object value = values.get(key);
			if(value instanceof Integer) return (Integer)value;
			return -1;
		}
	}

	// ====================================================================================================
	// Event performer

    public interface Performer<T> {
        /**
         * dispatch calls perform only when this returns true for the event object.
         */
        boolean check(Object object);
        /**
         * The return value becomes dispatch's result; false also makes the context form of
         * dispatch try the name-only registration.
         */
        boolean perform(android.content.Context context, Object target, T event);
    }

    public static abstract class EventPerformer implements Performer<Event> {
        public boolean check(Object object) { return (object instanceof Event); }
    }

	/**
	 * A second registration under the same name replaces the first, because the map holds one
	 * performer per key.
	 */
	public static synchronized void registerEvent(String name, Performer performer) {
		events.put(name, performer);
	}
	
	public static synchronized void registerEvent(android.content.Context context, String name, Performer performer) {
		// The key joins the context's class name, its identity hash and the name, so two instances
		// of one Activity class register separately. The same Context must be passed to unregister
		// or dispatch to rebuild the key.
		int cid = System.identityHashCode(context);
		String key = context.getClass().getCanonicalName() + "_" + String.valueOf(cid) + "_" + name;
		events.put(key, performer);
	}
	
    public static synchronized void unregisterEvent(String name) {
		events.remove(name);
	}

    public static synchronized void unregisterEvent(android.content.Context context, String name) {
		int cid = System.identityHashCode(context);
		String key = context.getClass().getCanonicalName() + "_" + String.valueOf(cid) + "_" + name;
		events.remove(key);
	}

	/**
	 * Performers reached this way get the application-wide context from XApp, not a caller's
	 * context.
	 */
	public static synchronized boolean dispatch(String name, Object target, Object event) {
		Performer performer = events.get(name);
        boolean dispatched = false;
        if(performer != null && performer.check(event)) dispatched = performer.perform(XApp.context(), target, event);
        return dispatched;
	}
	
	/**
	 * Tries the context-specific key first; the caller's context is passed to perform in both
	 * lookups.
	 */
	public static synchronized boolean dispatch(android.content.Context context, String name, Object target, Object event) {
		int cid = System.identityHashCode(context);
		String key = context.getClass().getCanonicalName() + "_" + String.valueOf(cid) + "_" + name;
		Performer performer = events.get(key);
        boolean dispatched = false;
        if(performer != null && performer.check(event)) dispatched = performer.perform(context, target, event);
        // fall back to the context-independent registration
        if(!dispatched) {
            performer = events.get(name);
            if(performer != null && performer.check(event)) dispatched = performer.perform(context, target, event);
        }
        return dispatched;
	}

	// ---------------------------------------------------------------------------------------------------
	
	private static Map<String, Performer> events = new HashMap<String, Performer>();

	// ====================================================================================================
	
	public interface Listener {
		void onEvent();
	}

	// ====================================================================================================
}
