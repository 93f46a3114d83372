/*
 * Drives RecyclerView drag-and-drop through ItemTouchHelper, with vertical long-press drags only
 * and no swipes. isDraggable is checked twice: when a drag starts (getMovementFlags) and whenever
 * the dragged row passes over another (onMove). Because of that, a locked SurveyViewHolder can
 * neither be picked up nor displaced, while holders of any other type always count as draggable.
 * Each move goes to the adapter. Holders that implement ItemTouchHelperViewHolder are told when
 * they are picked up and dropped, and after each drop adapter.onClearView is called.
 */
package com.jalralor.lrv2.qualifier;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralor.lrv2.custom.view.ItemTouchHelperAdapter;
import com.jalralor.lrv2.custom.view.ItemTouchHelperViewHolder;

/**
 * Long-press drag up and down, no swipe. Rows whose SurveyViewHolder is not draggable neither move
 * nor let others take their place. The adapter is told of each move and of the end of the drag.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    private static boolean isDraggable(RecyclerView.ViewHolder viewHolder) {
        return !(viewHolder instanceof SurveyViewHolder) || ((SurveyViewHolder) viewHolder).isDraggable();
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = isDraggable(viewHolder) ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Refusing a non-draggable target keeps it in place; returning false reports that no swap
        // happened.
        if (!isDraggable(target)) {
            return false;
        }
        // Positions are read at the moment of the swap, and the adapter's answer decides whether
        // ItemTouchHelper treats the rows as moved.
        return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // IDLE is skipped because the end of a selection arrives through clearView, which calls
        // onItemClear.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        // Runs after every onItemMove of the finished drag, so the adapter sees the final order.
        adapter.onClearView();
    }
}
