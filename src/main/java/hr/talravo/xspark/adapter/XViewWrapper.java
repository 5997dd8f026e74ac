package hr.talravo.xspark.adapter;

import android.view.View;
import android.view.ViewGroup;

import hr.talravo.xspark.horizon.Horizon;

/**
 * Creates and binds the views of one layout; XSparkRecyclerViewAdapter keeps one per view holder.
 */
public interface XViewWrapper<T> {

    View createView(ViewGroup parent, int layoutId);

    void bindView(View root, T data, Horizon.Performer<Horizon.Event> dispatcher);

    /**
     * Builds a wrapper for a layout id, the view type of the node.
     */
    interface Builder<T> {
        XViewWrapper<T> build(int layoutId);
    }
}
