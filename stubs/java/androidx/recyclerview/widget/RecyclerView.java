// Stand-in for androidx.recyclerview's RecyclerView: a scrolling list (or grid) that shows one bound ViewHolder row per adapter position.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows are kept in a plain ViewGroup inside a ScrollView: every adapter position has its own
 * ViewHolder (no recycling). notify* calls are applied on the next main-looper turn or layout pass,
 * as the real one applies them on its next layout.
 */
public class RecyclerView extends FrameLayout {

    public static final int NO_POSITION = -1;

    // pending adapter changes
    private static final int OP_ALL = 0;
    private static final int OP_CHANGE = 1;
    private static final int OP_INSERT = 2;
    private static final int OP_REMOVE = 3;
    private static final int OP_MOVE = 4;

    private final ScrollView scroller;
    private final Items items;
    private final State state = new State();
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private boolean hasFixedSize;

    /** One holder per adapter position, in order; null where one must still be created. */
    private final ArrayList<ViewHolder> holders = new ArrayList<>();
    private final HashMap<View, ViewHolder> holderByView = new HashMap<>();
    private final ArrayList<int[]> pendingOps = new ArrayList<>();
    private boolean dirty;
    private boolean rebindAll;
    private boolean consuming;
    private final Runnable updater = this::consumePendingUpdates;

    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final ArrayList<OnChildAttachStateChangeListener> attachListeners = new ArrayList<>();
    private final ArrayList<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            addOp(OP_ALL, 0, 0, 0);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            addOp(OP_CHANGE, positionStart, 0, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            addOp(OP_INSERT, positionStart, 0, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            addOp(OP_REMOVE, positionStart, 0, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            addOp(OP_MOVE, fromPosition, toPosition, itemCount);
        }
    };

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new ScrollView(context);
        scroller.setVerticalScrollBarEnabled(isVerticalScrollBarEnabled());
        items = new Items(context);
        scroller.addView(items, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This ScrollView is the only direct child, so the RecyclerView's own getChildCount and
        // getChildAt give 1 and the scroller in this stub, where androidx gives the row views; the
        // rows are reached here through the LayoutManager.
        super.addView(scroller, -1, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---- adapter and layout manager ----

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        holders.clear();
        pendingOps.clear();
        rebindAll = true;
        scheduleUpdate();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layout == layoutManager) {
            return;
        }
        if (layout != null && layout.recyclerView != null) {
            throw new IllegalArgumentException("LayoutManager " + layout + " is already attached to a RecyclerView");
        }
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        items.requestLayout();
        scheduleUpdate();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        // This stub stores the flag but never reads it; androidx uses it to skip relayout of the
        // whole RecyclerView when only adapter contents change.
        this.hasFixedSize = hasFixedSize;
    }

    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        invalidateItemDecorations();
    }

    public void invalidateItemDecorations() {
        items.requestLayout();
        items.invalidate();
    }

    public void addOnChildAttachStateChangeListener(OnChildAttachStateChangeListener listener) {
        attachListeners.add(listener);
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    // ---- rows ----

    public ViewHolder getChildViewHolder(View child) {
        if (child.getParent() != items) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        return holderByView.get(child);
    }

    public ViewHolder findViewHolderForAdapterPosition(int position) {
        if (position < 0 || position >= holders.size()) {
            return null;
        }
        // Any bound position gives its holder here, on screen or not, where androidx gives null
        // for positions whose rows are not laid out.
        ViewHolder holder = holders.get(position);
        return holder != null && holder.itemView.getParent() == items ? holder : null;
    }

    /** The row under (x, y), given in this view's coordinates, or null. */
    public View findChildViewUnder(float x, float y) {
        return findChildViewUnder(x, y, null);
    }

    View findChildViewUnder(float x, float y, View exclude) {
        float ix = x - scroller.getLeft() + scroller.getScrollX() - items.getLeft();
        float iy = y - scroller.getTop() + scroller.getScrollY() - items.getTop();
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            View child = items.getChildAt(i);
            if (child == exclude) {
                continue;
            }
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (ix >= child.getLeft() + tx && ix <= child.getRight() + tx
                    && iy >= child.getTop() + ty && iy <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    public void getDecoratedBoundsWithMargins(View view, Rect outBounds) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        outBounds.set(view.getLeft() - lp.decorInsets.left - lp.leftMargin,
                view.getTop() - lp.decorInsets.top - lp.topMargin,
                view.getRight() + lp.decorInsets.right + lp.rightMargin,
                view.getBottom() + lp.decorInsets.bottom + lp.bottomMargin);
    }

    boolean isItemView(View view) {
        return view.getParent() == items;
    }

    int itemsWidth() {
        return items.getWidth();
    }

    int itemChildCount() {
        return items.getChildCount();
    }

    View itemChildAt(int index) {
        return items.getChildAt(index);
    }

    // ---- applying adapter changes ----

    private void addOp(int type, int a, int b, int count) {
        pendingOps.add(new int[]{type, a, b, count});
        scheduleUpdate();
    }

    private void scheduleUpdate() {
        dirty = true;
        removeCallbacks(updater);
        post(updater);
        requestLayout();
    }

    /** Applies pending adapter changes now and lays the rows out at once (used while dragging). */
    void applyUpdatesNow() {
        consumePendingUpdates();
        int width = items.getWidth();
        if (width > 0) {
            items.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            items.layout(items.getLeft(), items.getTop(), items.getLeft() + width, items.getTop() + items.getMeasuredHeight());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    void consumePendingUpdates() {
        removeCallbacks(updater);
        if (!dirty || consuming) {
            return;
        }
        if (adapter != null && layoutManager == null) {
            return; // nothing is laid out without a layout manager
        }
        dirty = false;
        consuming = true;
        try {
            // In this stub changes show at once, without the fade and move animations that
            // androidx's default DefaultItemAnimator runs.
            for (int[] op : pendingOps) {
                applyOp(op);
            }
            pendingOps.clear();
            int count = adapter == null ? 0 : adapter.getItemCount();
            while (holders.size() > count) {
                holders.remove(holders.size() - 1);
            }
            while (holders.size() < count) {
                holders.add(null);
            }
            Adapter a = adapter;
            for (int p = 0; p < count; p++) {
                ViewHolder holder = holders.get(p);
                int type = a.getItemViewType(p);
                if (holder == null || holder.itemViewType != type) {
                    holder = a.onCreateViewHolder(items, type);
                    if (holder.itemView.getParent() != null) {
                        throw new IllegalStateException("ViewHolder views must not be attached when created.");
                    }
                    holder.itemViewType = type;
                    holder.needsBind = true;
                    holders.set(p, holder);
                }
                holder.position = p;
                if (holder.needsBind || rebindAll) {
                    holder.needsBind = false;
                    a.onBindViewHolder(holder, p);
                }
            }
            rebindAll = false;
            syncChildren();
        } finally {
            consuming = false;
        }
    }

    private void applyOp(int[] op) {
        int start = op[1];
        int count = op[3];
        switch (op[0]) {
            case OP_ALL:
                rebindAll = true;
                break;
            case OP_CHANGE:
                for (int p = start; p < start + count && p < holders.size(); p++) {
                    if (p >= 0 && holders.get(p) != null) {
                        holders.get(p).needsBind = true;
                    }
                }
                break;
            case OP_INSERT:
                start = Math.max(0, Math.min(start, holders.size()));
                for (int i = 0; i < count; i++) {
                    holders.add(start, null);
                }
                break;
            case OP_REMOVE:
                for (int i = 0; i < count && start >= 0 && start < holders.size(); i++) {
                    holders.remove(start);
                }
                break;
            case OP_MOVE:
                int to = op[2];
                if (start >= 0 && start < holders.size() && to >= 0 && to < holders.size()) {
                    holders.add(to, holders.remove(start));
                } else {
                    rebindAll = true;
                }
                break;
        }
    }

    /** Makes the row views the children of the item layout, in adapter order. */
    private void syncChildren() {
        Set<View> wanted = new HashSet<>();
        for (ViewHolder holder : holders) {
            wanted.add(holder.itemView);
        }
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            View child = items.getChildAt(i);
            if (!wanted.contains(child)) {
                items.removeViewAt(i);
                ViewHolder gone = holderByView.remove(child);
                if (gone != null) {
                    gone.position = NO_POSITION;
                }
                for (OnChildAttachStateChangeListener l : new ArrayList<>(attachListeners)) {
                    l.onChildViewDetachedFromWindow(child);
                }
            }
        }
        for (int p = 0; p < holders.size(); p++) {
            View view = holders.get(p).itemView;
            int index = items.indexOfChild(view);
            if (index == p) {
                continue;
            }
            if (index < 0) {
                holderByView.put(view, holders.get(p));
                items.addItemView(view, p);
                for (OnChildAttachStateChangeListener l : new ArrayList<>(attachListeners)) {
                    // This stub calls it once, when a row's view is first added, since rows never
                    // leave while scrolling; androidx calls it each time a row is attached as it
                    // scrolls into view.
                    l.onChildViewAttachedToWindow(view);
                }
            } else {
                items.moveItemView(index, p);
            }
        }
        items.requestLayout();
        items.invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        consumePendingUpdates();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // ---- touch, shared with OnItemTouchListeners such as ItemTouchHelper ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            activeTouchListener = null;
        }
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && action != MotionEvent.ACTION_CANCEL) {
                activeTouchListener = listener;
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (activeTouchListener != null) {
            OnItemTouchListener listener = activeTouchListener;
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            listener.onTouchEvent(this, e);
            return true;
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    // ---- the item layout: rows of LayoutManager spans, top to bottom ----

    private final class Items extends ViewGroup {

        private final Rect tmp = new Rect();

        Items(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void addItemView(View view, int index) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (!checkLayoutParams(lp)) {
                lp = lp == null ? generateDefaultLayoutParams() : generateLayoutParams(lp);
            }
            addView(view, index, lp);
        }

        void moveItemView(int from, int to) {
            View view = getChildAt(from);
            detachViewFromParent(from);
            attachViewToParent(view, to, view.getLayoutParams());
        }

        private int spans() {
            return layoutManager == null ? 1 : Math.max(1, layoutManager.spans());
        }

        private void computeInsets(View child, RecyclerView.LayoutParams lp) {
            lp.decorInsets.set(0, 0, 0, 0);
            for (ItemDecoration decor : decorations) {
                tmp.set(0, 0, 0, 0);
                decor.getItemOffsets(tmp, child, RecyclerView.this, state);
                lp.decorInsets.left += tmp.left;
                lp.decorInsets.top += tmp.top;
                lp.decorInsets.right += tmp.right;
                lp.decorInsets.bottom += tmp.bottom;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int span = spans();
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int inner = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            int cell = inner / span;
            int cellMode = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;
            int y = 0;
            int rowHeight = 0;
            int rowWidth = 0;
            int maxRowWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (i % span == 0) {
                    y += rowHeight;
                    rowHeight = 0;
                    rowWidth = 0;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                computeInsets(child, lp);
                int hMargins = lp.leftMargin + lp.rightMargin + lp.decorInsets.left + lp.decorInsets.right;
                int vMargins = lp.topMargin + lp.bottomMargin + lp.decorInsets.top + lp.decorInsets.bottom;
                child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, cellMode), hMargins, lp.width),
                        getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), vMargins, lp.height));
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + vMargins);
                rowWidth += child.getMeasuredWidth() + hMargins;
                maxRowWidth = Math.max(maxRowWidth, rowWidth);
            }
            y += rowHeight;
            int width = widthMode == MeasureSpec.UNSPECIFIED
                    ? maxRowWidth + getPaddingLeft() + getPaddingRight()
                    : MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, resolveSize(y + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int span = spans();
            int cell = Math.max(0, (r - l) - getPaddingLeft() - getPaddingRight()) / span;
            int y = getPaddingTop();
            int rowHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int column = i % span;
                if (column == 0) {
                    y += rowHeight;
                    rowHeight = 0;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
                int left = getPaddingLeft() + column * cell + lp.leftMargin + lp.decorInsets.left;
                int top = y + lp.topMargin + lp.decorInsets.top;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin
                        + lp.decorInsets.top + lp.decorInsets.bottom);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            for (ItemDecoration decor : new ArrayList<>(decorations)) {
                // In this stub decorations draw on the item layout's canvas, which scrolls with
                // the rows, not on the RecyclerView's own canvas as in androidx.
                decor.onDraw(canvas, RecyclerView.this, state);
            }
        }

        @Override
        protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
            return p instanceof RecyclerView.LayoutParams;
        }

        @Override
        protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
            return new RecyclerView.LayoutParams(getContext(), attrs);
        }

        @Override
        protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            return p instanceof MarginLayoutParams ? new RecyclerView.LayoutParams((MarginLayoutParams) p) : new RecyclerView.LayoutParams(p);
        }
    }

    // ---- nested types ----

    public static class LayoutParams extends MarginLayoutParams {
        final Rect decorInsets = new Rect();

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public static class State {
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        int spans() {
            return 1;
        }

        /** Number of row views currently laid out. */
        public int getChildCount() {
            // This stub counts every bound row, on screen or not, where androidx's LayoutManager
            // counts only the rows laid out for the visible area.
            return recyclerView == null ? 0 : recyclerView.itemChildCount();
        }

        public View getChildAt(int index) {
            return recyclerView == null ? null : recyclerView.itemChildAt(index);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;
        boolean needsBind = true;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        @Deprecated
        public final int getAdapterPosition() {
            // This stub gives the position from the last applied update; androidx's
            // getAdapterPosition also accounts for pending notify calls and gives NO_POSITION
            // after a pending notifyDataSetChanged.
            return position;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final ArrayList<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        private List<AdapterDataObserver> observers() {
            return new ArrayList<>(observers);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : observers()) {
                o.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeChanged(position, 1);
            }
        }

        public final void notifyItemInserted(int position) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeInserted(position, 1);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        }
    }

    public abstract static class ItemDecoration {
        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }

        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public interface OnChildAttachStateChangeListener {
        void onChildViewAttachedToWindow(View view);

        void onChildViewDetachedFromWindow(View view);
    }

    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
