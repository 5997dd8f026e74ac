package hr.talravo.xspark.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import hr.talravo.xspark.horizon.Horizon;

/**
 * Renders the visible nodes of an XViewData through a Composer and tracks at most one selected
 * position.
 */
public class XRecyclerViewAdapter<T> extends RecyclerView.Adapter<XRecyclerViewAdapter.ViewHolder> {

    private XViewData<T> dataset;
    private XViewCell.Composer<XViewData.Node<T>> viewComposer;
    public Horizon.Performer<Horizon.Event> eventPerformer;
    private XRecyclerViewAdapter.OnCardActionListener actionListener;
    /**
     * -1 means nothing is selected.
     */
    private int selectedItem = -1;  //remember selected
    public boolean spannable = false;

    /**
     * implement this interface to handle the card actions.
     */
    public interface OnCardActionListener {
        void onViewSelected(View cardView);
        void onViewDeselected(View cardView);
        void onSingleTap(View cardView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Horizon.Performer<Horizon.Event> {

        public ViewHolder(View cardCell) {
            super(cardCell);
            // setup interaction
            cardCell.setClickable(true);
            cardCell.setOnClickListener(this);
        }

        public void onClick(View cardCell) { // the click listener sets the new selection
            final int position = getAdapterPosition();
            // the current tapped view
            XViewData.Node<T> card = dataset.getAbsoluteVisible(position);
            // handle the click
            if(actionListener != null) {
                actionListener.onSingleTap(cardCell);
            }
            // set selection
            if(card != null && card.selectable && selectedItem != position) {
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
     * @param viewComposer: the view composer which crates (Composes) the elements into view
     * @param actionListener: listens for actions
     */
    public XRecyclerViewAdapter(XViewData<T> dataset, XViewCell.Composer<XViewData.Node<T>> viewComposer, XRecyclerViewAdapter.OnCardActionListener actionListener) {
        // Data Set
        this.dataset = dataset;
        // Composer
        this.viewComposer = viewComposer;
        // Listener
        this.actionListener = actionListener;
    }

    @Override
    public int getItemCount() {
        return dataset.absoluteVisibleCount();
    }

    @Override
    public long getItemId(int position) {
        XViewData.Node<T> cardData = dataset.getAbsoluteVisible(position);
        // A missing node reports id 0 and view type 0.
        return (cardData == null)? 0:cardData.id;
    }

    @Override
    public int getItemViewType(int position) {
        XViewData.Node<T> cardData = dataset.getAbsoluteVisible(position);
        return (cardData == null)? 0:cardData.viewType;
    }

    @Override
    public XRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View holderView = viewComposer.createView(parent, viewType);
        // build the view holder
        return new ViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(XRecyclerViewAdapter.ViewHolder holder, int position) {
        XViewData.Node<T> cardData = dataset.getAbsoluteVisible(position);
        // bind data to view if exist
        if (cardData != null) {
            // attach meta-data and performer
            holder.itemView.setTag(cardData);
            // check if the card is allowed to span in StaggeredGrid
            if(spannable) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                // Full span applies only under StaggeredGridLayoutManager; other layout managers'
                // params are left untouched.
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(cardData.fullSpan);
                }
            }
            // bind data to view
            viewComposer.bindView(holder.itemView, cardData, holder);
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

    @Override
    public void onViewRecycled(XRecyclerViewAdapter.ViewHolder holder) { // free resources
        // Lets the composer free what it attached to the view before the view is reused.
        viewComposer.recycleView(holder.itemView);
    }

    public void clearSelection() {
        // clear old selection
        if(selectedItem >= 0) { // unselect old selected item
            int oldItem = selectedItem;
            // The field is reset before the lookup, so the selection clears even when the old node
            // no longer exists. A missing node forces a full refresh instead of one item.
            selectedItem = -1; // clears the current selection status
            XViewData.Node<T> selectedCard = dataset.getAbsoluteVisible(oldItem);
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
            XViewData.Node<T> selectedCard = dataset.getAbsoluteVisible(item);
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
        return dataset.getAbsoluteVisible(selectedItem);
    }

    public void removeAt(int position) {
        int count = dataset.absoluteVisibleCount();
        dataset.removeAbsoluteVisible(position);
        // The selection follows its node: it moves up past the removed rows, or clears with them.
        count -= dataset.absoluteVisibleCount();
        if (selectedItem >= position + count)
            selectedItem -= count;
        else if (selectedItem >= position)
            selectedItem = -1;
        notifyItemRemoved(position);
        // Rebinds the items after the removed one so their views pick up the shifted positions.
        notifyItemRangeChanged(position, dataset.absoluteCount());
    }
}
