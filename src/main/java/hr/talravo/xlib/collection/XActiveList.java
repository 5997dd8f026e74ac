/*
 * Keeps a list with one active index that can be set directly or stepped forward and back with
 * wrap-around. The public position listener is notified only when the index actually changes.
 */
package hr.talravo.xlib.collection;

import hr.talravo.xlib.IXOnPositionListener;

import java.util.ArrayList;
import java.util.List;

public class XActiveList<E> implements IXActiveList<E> {
	protected List<E> items = new ArrayList<E>();
	protected int activeIndex = 0;
	
	public Iterable<E> iterable() {
		return items;
	}

	@Override
	public int count() {
		return items.size();
	}
	
	@Override
	public E get(int index) {
		// An index at or past the end yields null rather than an exception.
		if (items.size() == 0 || items.size() <= index) return null;
		return items.get(index);
	}
	
	@Override
	public int getActive() {
		return activeIndex;
	}
	
	@Override
	public void setActive(int active) {
		int lastActiveIndex = activeIndex;
		activeIndex = active;
		// Any negative value selects the last item, so setActive(-1) on three items gives 2.
		if (activeIndex < 0) activeIndex = items.size()-1;

		if (lastActiveIndex != activeIndex && positionListener != null) {
			positionListener.onPositionChanged(activeIndex);
		}
	}
	
	@Override
	public E activeItem() {
		if (items.size() == 0) return null;
		return items.get(activeIndex);
	}
	
	@Override
	public int nextActive() {
		int lastActiveIndex = activeIndex;
		activeIndex ++;
		// Stepping past the end wraps to the start: with 3 items, index 2 becomes 0.
		if (activeIndex >= items.size()) {
			activeIndex = 0;
		}
		if (lastActiveIndex != activeIndex && positionListener != null) {
			positionListener.onPositionChanged(activeIndex);
		}
		return activeIndex;
	}

	@Override
	public int prevActive() {
		int lastActiveIndex = activeIndex;
		activeIndex --;
		// Stepping before the start wraps to the end: with 3 items, index 0 becomes 2.
		if (activeIndex < 0) {
			activeIndex = items.size()-1;
		}
		
		if (lastActiveIndex != activeIndex && positionListener != null) {
			positionListener.onPositionChanged(activeIndex);
		}
		return activeIndex;
	}

	public IXOnPositionListener positionListener;
}
