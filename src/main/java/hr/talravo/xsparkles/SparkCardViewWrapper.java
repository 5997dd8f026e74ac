/*
 * Turns one data node holding a SparkCard into a filled card view for an adapter. createView
 * inflates the layout and keeps it in itemView, and bindView then looks up each known child id in
 * that stored itemView, so createView must come first. A Binder maps each view id to the data key
 * read for it, and every shown image slot gets a loader that is added to loaderCache. At creation,
 * binding and after the children are filled, the class's own protected hook runs first and then
 * the optional Decorator, so subclasses and decorators can both adjust the view.
 */
package hr.talravo.xsparkles;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hr.talravo.xspark.XView;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.adapter.XViewWrapper;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xspark.provider.ImageViewDataLoader;
import hr.talravo.xspark.provider.RoundImageViewDataLoader;

public class SparkCardViewWrapper implements XViewWrapper<XViewData.Node<SparkCard>> {

    protected Binder binder;
    protected DataResolver manager;
    protected Decorator decorator;
    /**
     * Holds the image loaders added by the latest bind; bindView and clearCallbacks both call its
     * clear.
     */
    public final DataResolver.CallbackCache loaderCache = new DataResolver.CallbackCache();
    /**
     * Set by createView and used by every child lookup in bindView and the image loaders, instead
     * of the root passed to bindView.
     */
    public View itemView;

    public static class Binder {
        SparseArray<String> map = new SparseArray<String>();

        /**
         * put replaces any key already mapped to this id; returning this allows chained calls.
         */
        public Binder add(int key, String value) {
            map.put(key, value);
            return this;
        }

        public Binder remove(int key) {
            map.remove(key);
            return this;
        }

        /**
         * Gives the empty string, not null, for an id with no mapping.
         */
        public String key(int id) {
            return map.get(id, "");
        }
    }

    public static interface Decorator {
        void decorateCreation(SparkCardViewWrapper wrapper, View itemView, ViewGroup parent, int layoutId);

        void decorateBinding(SparkCardViewWrapper wrapper, View itemView, XViewData.Node<SparkCard> data);

        void decorateChildren(SparkCardViewWrapper wrapper, View itemView, XViewData.Node<SparkCard> data);
    }

    public static class BaseDecorator implements Decorator {

        @Override
        public void decorateCreation(SparkCardViewWrapper wrapper, View itemView, ViewGroup parent, int layoutId) {
        }

        @Override
        public void decorateBinding(SparkCardViewWrapper wrapper, View itemView, XViewData.Node<SparkCard> data) {
        }

        @Override
        public void decorateChildren(SparkCardViewWrapper wrapper, View itemView, XViewData.Node<SparkCard> data) {
        }

    }

    /**
     * decorator may be null; every use of it checks for that first.
     */
    public SparkCardViewWrapper(DataResolver manager, Binder binder, Decorator decorator) {
        this.manager = manager;
        this.binder = binder;
        this.decorator = decorator;
    }

    public void clearCallbacks() {
        loaderCache.clear();
    }

    @Override
    public View createView(ViewGroup parent, int layoutId) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        itemView = inflater.inflate(layoutId, parent, false);
        decorateCreation(itemView, parent, layoutId);
        if (decorator != null) {
            decorator.decorateCreation(this, itemView, parent, layoutId);
        }
        return itemView;
    }

    @Override
    public void bindView(View root, XViewData.Node<SparkCard> data, Horizon.Performer<Horizon.Event> dispatcher) {
        // Runs before the image loads below add their loaders to the cache.
        loaderCache.clear();

        decorateBinding(root, data);
        if (decorator != null) {
            decorator.decorateBinding(this, root, data);
        }

        //---------------------------------------------------
        View view;
        view = itemView.findViewById(hr.talravo.xspark.R.id.spark_title);
        // The instanceof test skips ids the layout lacks, where findViewById gives null, and views
        // of another type. The title is set but never hidden, unlike the fields below.
        if (view instanceof TextView) {
            ((TextView) view).setText(data.data.getString(binder.key(hr.talravo.xspark.R.id.spark_title)));
        }
        view = itemView.findViewById(hr.talravo.xspark.R.id.spark_subtitle);
        if (view instanceof TextView) {
            String value = data.data.getString(binder.key(hr.talravo.xspark.R.id.spark_subtitle));
            ((TextView) view).setText(value);
            // The view is hidden when the bound value is empty, so a card with no subtitle drops
            // that row.
            XView.updateVisibility(view, !value.equals(""));
        }
        view = itemView.findViewById(hr.talravo.xspark.R.id.spark_datetime);
        if (view instanceof TextView) {
            String value = data.data.getString(binder.key(hr.talravo.xspark.R.id.spark_datetime));
            ((TextView) view).setText(value);
            XView.updateVisibility(view, !value.equals(""));
        }
        view = itemView.findViewById(hr.talravo.xspark.R.id.spark_summary);
        // The summary is parsed as HTML, and LinkMovementMethod makes its links clickable.
        if (view instanceof TextView) {
            String value = data.data.getString(binder.key(hr.talravo.xspark.R.id.spark_summary));
            ((TextView) view).setText(Html.fromHtml(value, null, null));
            ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
            XView.updateVisibility(view, !value.equals(""));
        }
        view = itemView.findViewById(hr.talravo.xspark.R.id.spark_text);
        if (view instanceof TextView) {
            String value = data.data.getString(binder.key(hr.talravo.xspark.R.id.spark_text));
            ((TextView) view).setText(Html.fromHtml(value, null, null));
            ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
            XView.updateVisibility(view, !value.equals(""));
        }
        // Each image slot is filled or hidden on its own; only the round slot uses
        // RoundImageViewDataLoader.
        loadImageView(hr.talravo.xspark.R.id.spark_background, data);
        loadImageView(hr.talravo.xspark.R.id.spark_image, data);
        loadImageView(hr.talravo.xspark.R.id.spark_icon, data);
        loadRoundImageView(hr.talravo.xspark.R.id.spark_round_image, data);

        //---------------------------------------------------
        decorateChildren(root, data);
        if (decorator != null) {
            decorator.decorateChildren(this, root, data);
        }
    }

    protected void loadImageView(int id, XViewData.Node<SparkCard> data) {
        View view = itemView.findViewById(id);
        if (view instanceof ImageView) {
            String value = data.data.getString(binder.key(id));
            if (!"".equals(value)) {
                int size = 0;
                // The node's width value sets the request width. For example, "120" gives
                // size(120, 0), while "", "abc", "0" or "-5" all leave size at 0 and fall back to
                // autoSize.
                String cellSize = data.data.getString("width");
                if (!"".equals(cellSize)) {
                    try {
                        size = Integer.parseInt(cellSize);
                    } catch (NumberFormatException noValue) {
                        size = 0;
                    }
                }
                ImageViewDataLoader loader = new ImageViewDataLoader((ImageView) view, manager);
                // Registered in loaderCache, which the next bind or clearCallbacks clears.
                loaderCache.add(loader);
                if (size > 0) {
                    loader.usePlaceholder().size(size, 0).load(value);
                } else {
                    loader.usePlaceholder().autoSize().load(value);
                }
                view.setVisibility(View.VISIBLE);
            } else {
                // Clearing the bitmap stops a reused view from keeping the previous card's image.
                view.setVisibility(View.GONE);
                ((ImageView) view).setImageBitmap(null);
            }
        }
    }

    /**
     * Works like loadImageView, but builds a RoundImageViewDataLoader for the slot.
     */
    protected void loadRoundImageView(int id, XViewData.Node<SparkCard> data) {
        View view = itemView.findViewById(id);
        if (view instanceof ImageView) {
            String value = data.data.getString(binder.key(id));
            if (!"".equals(value)) {
                int size = 0;
                String cellSize = data.data.getString("width");
                if (!"".equals(cellSize)) {
                    try {
                        size = Integer.parseInt(cellSize);
                    } catch (NumberFormatException noValue) {
                        size = 0;
                    }
                }
                RoundImageViewDataLoader loader = new RoundImageViewDataLoader((ImageView) view, manager);
                loaderCache.add(loader);
                if (size > 0) {
                    loader.usePlaceholder().size(size, 0).load(value);
                } else {
                    loader.usePlaceholder().autoSize().load(value);
                }
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
                ((ImageView) view).setImageBitmap(null);
            }
        }
    }

    /**
     * Subclass hook called before the Decorator's matching method; it is empty here.
     */
    protected void decorateCreation(View itemView, ViewGroup parent, int layoutId) {
        // Do nothing
    }

    protected void decorateBinding(View itemView, XViewData.Node<SparkCard> data) {
        // Do nothing
    }

    protected void decorateChildren(View itemView, XViewData.Node<SparkCard> data) {
        // Do nothing
    }

    /**
     * Collects the resolver, the binder and an optional decorator, and gives each build call a new
     * wrapper that shares them.
     */
    public static class Builder implements XViewWrapper.Builder<XViewData.Node<SparkCard>> {

        protected Binder binder;
        protected DataResolver manager;
        protected Decorator decorator;

        public Builder(DataResolver manager, Binder binder) {
            this.manager = manager;
            this.binder = binder;
        }

        public Builder decorated(Decorator decorator) {
            this.decorator = decorator;
            return this;
        }

        /**
         * layoutId is not used here; the layout arrives later through createView.
         */
        public XViewWrapper<XViewData.Node<SparkCard>> build(int layoutId) {
            return new SparkCardViewWrapper(manager, binder, decorator);
        }
    }
}
