/*
 * Builds and fills the view for each snippet in an article card's expandable list. createView
 * treats the view type as a layout resource ID and inflates it without attaching it, leaving the
 * caller to add it to the parent. bindView casts the node's data to NewsSnippet, so only snippet
 * nodes may be passed to it. It then sets the title, the attributed text and the image, which is
 * loaded through the shared resolver.
 */
package hr.talravo.velradex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xsparkles.SparkCard;

public class NewsSnippetComposer implements XViewCell.Composer<XViewData.Node<SparkCard>> {
    private final LayoutInflater inflater;
    private final DataResolver resolver;

    NewsSnippetComposer(LayoutInflater inflater, DataResolver resolver) {
        this.inflater = inflater;
        this.resolver = resolver;
    }

    @Override
    public View createView(ViewGroup parent, int type) {
        return this.inflater.inflate(type, parent, false);
    }

    @Override
    public void bindView(View view, XViewData.Node<SparkCard> data, Horizon.Performer<Horizon.Event> horizon) {
        NewsSnippet snippet = (NewsSnippet) data.data;
        XViewCell.loadText(view, R.id.spark_title, snippet.title);
        XViewCell.loadAttributedText(view, R.id.spark_text, snippet.text);
        XViewCell.loadImage(this.resolver, view, R.id.spark_image, snippet.image, 0);
    }

    /**
     * Binding holds nothing per view, so there is nothing to release here.
     */
    @Override
    public void recycleView(View view) {

    }
}
