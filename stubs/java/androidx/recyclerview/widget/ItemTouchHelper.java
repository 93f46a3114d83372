// Stand-in for androidx.recyclerview's ItemTouchHelper: long-press drag of RecyclerView rows, reported to a Callback (no swipe).
package androidx.recyclerview.widget;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A long press on a row whose Callback gives it drag flags selects it (onSelectedChanged with
 * ACTION_STATE_DRAG); while the finger moves, each row it passes over in an allowed direction is
 * offered to onMove(source, target); lifting the finger ends the drag (onSelectedChanged with
 * null and ACTION_STATE_IDLE, then clearView).
 */
public class ItemTouchHelper extends RecyclerView.ItemDecoration {

    public static final int UP = 1;
    public static final int DOWN = 1 << 1;
    public static final int LEFT = 1 << 2;
    public static final int RIGHT = 1 << 3;
    public static final int START = LEFT << 2;
    public static final int END = RIGHT << 2;

    public static final int ACTION_STATE_IDLE = 0;
    public static final int ACTION_STATE_SWIPE = 1;
    public static final int ACTION_STATE_DRAG = 2;

    private static final int DIRECTION_FLAG_COUNT = 8;

    private final Callback callback;
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;
    private RecyclerView.ViewHolder selected;
    private int actionState = ACTION_STATE_IDLE;
    private float initialX;
    private float initialY;
    private float dX;
    private float dY;
    private int selectedStartX;
    private int selectedStartY;

    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (selected != null || recyclerView == null || !callback.isLongPressDragEnabled()) {
                return;
            }
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child == null) {
                return;
            }
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
            if (holder != null && callback.dragDirections(recyclerView, holder) != 0) {
                initialX = e.getX();
                initialY = e.getY();
                dX = dY = 0;
                select(holder, ACTION_STATE_DRAG);
            }
        }
    };

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                initialX = e.getX();
                initialY = e.getY();
                return false;
            }
            if (selected == null) {
                return false;
            }
            handleDrag(e);
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            gestureDetector.onTouchEvent(e);
            if (selected != null) {
                handleDrag(e);
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            if (disallowIntercept && selected == null) {
                // a child (the list scrolling) took the gesture: no long press from it
                MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                gestureDetector.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
    };

    public ItemTouchHelper(Callback callback) {
        this.callback = callback;
    }

    public void attachToRecyclerView(RecyclerView rv) {
        // In this stub a null list just returns, and a new list is taken without leaving the old
        // one; androidx's attachToRecyclerView detaches from the current RecyclerView in both
        // cases.
        if (recyclerView == rv || rv == null) {
            return;
        }
        recyclerView = rv;
        gestureDetector = new GestureDetector(rv.getContext(), gestureListener);
        rv.addItemDecoration(this);
        rv.addOnItemTouchListener(touchListener);
    }

    /** Starts dragging the row as a long press would, from the last touch-down point. */
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (recyclerView == null || !recyclerView.isItemView(viewHolder.itemView)
                || callback.dragDirections(recyclerView, viewHolder) == 0) {
            return;
        }
        dX = dY = 0;
        select(viewHolder, ACTION_STATE_DRAG);
    }

    private void handleDrag(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dX = e.getX() - initialX;
                dY = e.getY() - initialY;
                // This stub never auto-scrolls the list when the row is dragged near its edges, as
                // androidx's ItemTouchHelper does while dragging.
                moveIfNecessary(e.getX(), e.getY());
                recyclerView.invalidateItemDecorations();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // In this stub release calls onSelectedChanged and then clearView at once;
                // androidx first animates the row back into place and only calls clearView when
                // that animation ends.
                select(null, ACTION_STATE_IDLE);
                break;
            default:
                break;
        }
    }

    private void moveIfNecessary(float x, float y) {
        // This stub offers a move as soon as the finger is over another row; androidx waits until
        // the dragged row has moved past getMoveThreshold (half its size by default) and then
        // picks the target with chooseDropTarget.
        View under = recyclerView.findChildViewUnder(x, y, selected.itemView);
        if (under == null) {
            return;
        }
        RecyclerView.ViewHolder target = recyclerView.getChildViewHolder(under);
        if (target == null || target.getAdapterPosition() == RecyclerView.NO_POSITION
                || selected.getAdapterPosition() == RecyclerView.NO_POSITION) {
            return;
        }
        View source = selected.itemView;
        int directions = callback.dragDirections(recyclerView, selected);
        int needed;
        if (under.getTop() < source.getTop()) {
            needed = UP;
        } else if (under.getTop() > source.getTop()) {
            needed = DOWN;
        } else {
            needed = under.getLeft() < source.getLeft() ? LEFT : RIGHT;
        }
        if ((directions & needed) == 0 || !callback.canDropOver(recyclerView, selected, target)) {
            return;
        }
        if (callback.onMove(recyclerView, selected, target)) {
            recyclerView.applyUpdatesNow();
        }
    }

    private void select(RecyclerView.ViewHolder holder, int state) {
        if (holder == selected && state == actionState) {
            return;
        }
        RecyclerView.ViewHolder previous = selected;
        selected = holder;
        actionState = holder == null ? ACTION_STATE_IDLE : state;
        if (holder != null) {
            selectedStartX = holder.itemView.getLeft();
            selectedStartY = holder.itemView.getTop();
            ViewParent parent = recyclerView.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        callback.onSelectedChanged(selected, actionState);
        if (previous != null && previous != holder) {
            callback.clearView(recyclerView, previous);
        }
        recyclerView.invalidateItemDecorations();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (selected != null) {
            float tx = selectedStartX + dX - selected.itemView.getLeft();
            float ty = selectedStartY + dY - selected.itemView.getTop();
            callback.onChildDraw(c, parent, selected, tx, ty, actionState, true);
        }
    }

    public abstract static class Callback {

        public static int makeMovementFlags(int dragFlags, int swipeFlags) {
            return makeFlag(ACTION_STATE_IDLE, swipeFlags | dragFlags)
                    | makeFlag(ACTION_STATE_SWIPE, swipeFlags)
                    | makeFlag(ACTION_STATE_DRAG, dragFlags);
        }

        public static int makeFlag(int actionState, int directions) {
            return directions << (actionState * DIRECTION_FLAG_COUNT);
        }

        public abstract int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

        public abstract boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                       RecyclerView.ViewHolder target);

        public abstract void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

        public boolean isLongPressDragEnabled() {
            return true;
        }

        /**
         * This stub never handles swipe: it never reads this flag and never calls onSwiped;
         * androidx swipes rows away when this returns true and swipe flags are set.
         */
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current,
                                   RecyclerView.ViewHolder target) {
            return true;
        }

        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        }

        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            viewHolder.itemView.setTranslationX(0f);
            viewHolder.itemView.setTranslationY(0f);
        }

        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // This stub only sets the translation; androidx's default also raises the row's
            // elevation above its siblings while the drag is active.
            viewHolder.itemView.setTranslationX(dX);
            viewHolder.itemView.setTranslationY(dY);
        }

        /** The drag directions, with START/END turned into LEFT/RIGHT for the list's layout direction. */
        final int dragDirections(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int flags = (getMovementFlags(recyclerView, viewHolder) >> (ACTION_STATE_DRAG * DIRECTION_FLAG_COUNT)) & 0xff;
            boolean rtl = recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
            if ((flags & START) != 0) {
                flags |= rtl ? RIGHT : LEFT;
            }
            if ((flags & END) != 0) {
                flags |= rtl ? LEFT : RIGHT;
            }
            return flags;
        }
    }
}
