package hr.talravo.xspark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import hr.talravo.xspark.horizon.Horizon;

/**
 * Like XRecyclerViewAdapter, but each view holder gets its own XViewWrapper built for its view
 * type. The spannable setting is fixed at construction.
 */
public class XSparkRecyclerViewAdapter<T> extends RecyclerView.Adapter<XSparkRecyclerViewAdapter.ViewHolder> {

    private boolean spannable;
    private XViewData<T> dataset;
    public Horizon.Performer<Horizon.Event> eventPerformer;
    private XSparkRecyclerViewAdapter.OnCardActionListener actionListener;
    private int selectedItem = -1;  //remember selected
    private XViewWrapper.Builder<XViewData.Node<T>> viewBuilder;

    /**
     * implement this interface to handle the card actions.
     */
    public interface OnCardActionListener {
        void onViewSelected(View cardView);
        void onViewDeselected(View cardView);
        void onSingleTap(View cardView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Horizon.Performer<Horizon.Event> {

        /**
         * Built for this holder's view type and used for every bind of this holder.
         */
        private XViewWrapper<XViewData.Node<T>> wrapper;

        public ViewHolder(View itemView, XViewWrapper<XViewData.Node<T>> cellWrapper) {
            super(itemView);
            // setup view wrapper
            this.wrapper = cellWrapper;
            // setup interaction
            itemView.setClickable(true);
            itemView.setOnClickListener(this);
        }

        public void onClick(View cardView) { // the click listener sets the new selection
            final int position = getAdapterPosition();
            // the current tapped view
            XViewData.Node<T> cardNode = dataset.getAbsolute(position);
            // handle the click
            if(actionListener != null) {
                // Fires on every tap, even when the node cannot be selected or is already
                // selected.
                actionListener.onSingleTap(cardView);
            }
            // set selection
            if(cardNode != null && cardNode.selectable && selectedItem != position) {
                selectItem(position);
            }
        }

        @Override
        public boolean check(Object data) {
            return (data instanceof Horizon.Event);
        }

        @Override
        public boolean perform(Context context, Object data, Horizon.Event options) {
            // Adds the holder's adapter position under "adapter_pos" before forwarding. Returns
            // false when no event performer is set.
            options.values.put("adapter_pos", getAdapterPosition());
            return (eventPerformer != null && eventPerformer.perform(context, data, options));
        }
    }

    /**
     * Creates the adapter.
     *
     * @param dataset: the dataset from which to create views
     * @param viewBuilder: the view composer factory to build view composers
     * @param actionListener: listens for actions
     */
    public XSparkRecyclerViewAdapter(boolean spannable, XViewData<T> dataset, XViewWrapper.Builder<XViewData.Node<T>> viewBuilder, XSparkRecyclerViewAdapter.OnCardActionListener actionListener) {
        // Is spannable?
        this.spannable = spannable;
        // Data Set
        this.dataset = dataset;
        // View Builder
        this.viewBuilder = viewBuilder;
        // Listener
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        // Counts every node with absoluteCount, the same indexing used by getAbsolute in binding,
        // clicks and selection.
        return dataset.absoluteCount();
    }

    @Override
    public long getItemId(int position) {
        XViewData.Node<T> cardData = dataset.getAbsolute(position);
        // A missing node reports id 0 and view type 0.
        return (cardData == null)? 0:cardData.id;
    }

    @Override
    public int getItemViewType(int position) {
        XViewData.Node<T> cardData = dataset.getAbsolute(position);
        return (cardData == null)? 0:cardData.viewType;
    }

    @Override
    public XSparkRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // build the view wrapper
        XViewWrapper<XViewData.Node<T>> cellWrapper = this.viewBuilder.build(viewType);
        // create a new view
        View cellView = cellWrapper.createView(parent, viewType);
        // return the view holder
        return new ViewHolder(cellView, cellWrapper);
    }

    @Override
    public void onBindViewHolder(XSparkRecyclerViewAdapter.ViewHolder holder, int position) {
        XViewData.Node<T> cardData = dataset.getAbsolute(position);
        // bind data to view if exist
        if (cardData != null) {
            // check if the card is allowed to span in StaggeredGrid
            if(spannable) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Full span applies only under StaggeredGridLayoutManager; other layout managers'
                // params are left untouched.
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(cardData.fullSpan);
                }
            }
            // attach meta-data and performer
            holder.itemView.setTag(cardData);
            // bind data to view wrapper
            holder.wrapper.bindView(holder.itemView, cardData, holder);
            // bind selection
            if(actionListener != null) {
                // Recycled views keep their old look, so every bind tells the listener either
                // selected or deselected to reset it.
                if (cardData.selected) {
                    actionListener.onViewSelected(holder.itemView);
                } else {
                    actionListener.onViewDeselected(holder.itemView);
                }
            }
        }
    }

    public void clearSelection() {
        // clear old selection
        if(selectedItem >= 0) { // unselect old selected item
            int oldItem = selectedItem;
            // The field is reset before the lookup, so the selection clears even when the old node
            // is gone. A missing node forces a full refresh.
            selectedItem = -1; // clears the current selection status
            XViewData.Node<T> selectedCard = dataset.getAbsolute(oldItem);
            // if selected item does not exist then reset dataset, or else refresh the view item
            if(selectedCard == null) {
                notifyDataSetChanged();
            } else {
                selectedCard.selected = false;
                notifyItemChanged(oldItem);
            }
        }
    }

    public void selectItem(int item) {
        // check if duplicate selection
        if(selectedItem != item) {
            // clear old selection
            if(selectedItem >= 0) { // unselect old selected item
                // Clearing first keeps at most one node flagged as selected.
                clearSelection();
            }
            // new selection
            XViewData.Node<T> selectedCard = dataset.getAbsolute(item);
            // If no node exists at the position, the selection stays cleared at -1.
            if(selectedCard != null) {
                selectedCard.selected = true;
                selectedItem = item;
                notifyItemChanged(item);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedItem;
    }

    public XViewData.Node<T> getSelectedItem() {
        // With no selection, this asks the dataset for position -1.
        return dataset.getAbsolute(selectedItem);
    }

    public void removeAt(int position) {
        int count = dataset.absoluteCount();
        dataset.removeAbsolute(position);
        // The selection follows its node: it moves up past the removed rows, or clears with them.
        count -= dataset.absoluteCount();
        if (selectedItem >= position + count)
            selectedItem -= count;
        else if (selectedItem >= position)
            selectedItem = -1;
        notifyItemRemoved(position);
        // Rebinds the items after the removed one so their views pick up the shifted positions.
        notifyItemRangeChanged(position, dataset.absoluteCount());
    }
}
