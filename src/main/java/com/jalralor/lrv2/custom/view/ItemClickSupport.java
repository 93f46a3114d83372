/*
 * addTo is the entry point: it returns the instance already stored in the RecyclerView's tag or
 * builds one, and building it registers a child-attach listener so rows that appear later also get
 * the shared click listener. A click looks up the row's ViewHolder and passes its position to
 * whichever OnItemClickListener was last set through the chained setter.
 */
package com.jalralor.lrv2.custom.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.R;

/**
 * Item clicks for a RecyclerView: every attached row gets a click listener that reports the row's
 * adapter position. One instance per RecyclerView, kept in the view's item_click_support tag.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * One listener shared by all rows; while no item listener is set, taps on rows are consumed
     * and do nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the row's data
                // changed before the click was handled, so receivers should check for it.
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is set before the attach listener is added, so a later addTo on the same view
        // finds this instance and no second attach listener is registered.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // Runs on each attach, so any click listener set earlier on the row's root view is
                // replaced by the shared one.
                view.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        // Passing null turns clicks off without removing the listeners on the rows.
        onItemClickListener = listener;
        return this;
    }
}
