package hr.talravo.xspark.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * Fills a plain view group with one view per visible node, for short lists that need no
 * recycling.
 */
public class XViewGroupBuilder<T> {
    private final XViewCell.Composer<XViewData.Node<T>> composer;

    public XViewGroupBuilder(XViewCell.Composer<XViewData.Node<T>> composer) {
        this.composer = composer;
    }

    /**
     * Replaces the container's children with the views of the data.
     */
    public void build(ViewGroup container, XViewData<T> data) {
        container.removeAllViews();
        for (int i = 0; i < data.absoluteVisibleCount(); i++) {
            XViewData.Node<T> node = data.getAbsoluteVisible(i);
            View view = composer.createView(container, node.viewType);
            composer.bindView(view, node, null);
            container.addView(view);
        }
    }
}
