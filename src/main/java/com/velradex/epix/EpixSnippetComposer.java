/*
 * Binds snippet nodes into list cells. createView inflates the requested layout, and bindView
 * fills its title, attributed text and image views from the node's EpixSnippet. The image loads
 * through the DataResolver supplied at construction.
 */
package com.velradex.epix;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hr.talravo.xspark.adapter.XViewCell;
import hr.talravo.xspark.adapter.XViewData;
import hr.talravo.xspark.horizon.Horizon;
import hr.talravo.xspark.provider.DataResolver;
import hr.talravo.xsparkles.SparkCard;

@SuppressWarnings({"NotNullFieldNotInitialized", "unchecked"})

public class EpixSnippetComposer implements XViewCell.Composer<XViewData.Node<SparkCard>>{

    private final DataResolver resolver;
    private final LayoutInflater inflater;

    EpixSnippetComposer(LayoutInflater _inflater, DataResolver _resolver) {
        inflater = _inflater;
        resolver = _resolver;
    }

    @Override
    public View createView(ViewGroup parent, int layout) {
        // Passing parent resolves the layout's params against it, while false leaves attaching the
        // view to the caller.
        return inflater.inflate(layout, parent, false);
    }

    @Override
    public void bindView(View view, XViewData.Node<SparkCard> node, Horizon.Performer<Horizon.Event> action) {
        // The cast assumes every node bound here holds an EpixSnippet; any other SparkCard throws
        // ClassCastException.
        EpixSnippet snippet = ((EpixSnippet) node.data);
        XViewCell.loadText(view, hr.talravo.xspark.R.id.spark_title, snippet.title);
        XViewCell.loadAttributedText(view, hr.talravo.xspark.R.id.spark_text, snippet.text);
        XViewCell.loadImage(resolver, view, hr.talravo.xspark.R.id.spark_image, snippet.image, 0);
    }

    @Override
    public void recycleView(View view) {

    }
}
