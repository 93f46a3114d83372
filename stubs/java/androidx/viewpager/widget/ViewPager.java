// Stand-in for androidx.viewpager's ViewPager: pages from a PagerAdapter side by side, one shown at a time, changed by setCurrentItem or a horizontal swipe.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the current page and at most one neighbour on each side instantiated through the adapter,
 * and lays the pages out one page width apart. It scrolls to curItem and hears adapter changes
 * through the observer that setAdapter hands to the adapter.
 */
public class ViewPager extends ViewGroup {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final class ItemInfo {
        final Object object;
        int position;

        ItemInfo(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };
    private PagerAdapter adapter;
    private int curItem;

    private final int touchSlop;
    private final int flingDistance;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.setViewPagerObserver(null);
            adapter.startUpdate(this);
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position, ii.object);
            }
            adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        curItem = 0;
        if (adapter != null) {
            adapter.setViewPagerObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item);
    }

    /**
     * smoothScroll is ignored here, so the page always jumps at once, whereas the library animates
     * the move when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item);
    }

    public int getCurrentItem() {
        return curItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    private void setCurrentItemInternal(int item) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean selected = item != curItem;
        curItem = item;
        populate();
        if (selected) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(item);
            }
        }
        scrollToCurrent();
    }

    /** Keeps the current page and its neighbours instantiated and the rest destroyed. */
    private void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        // The window is fixed at one page on each side; the library lets setOffscreenPageLimit
        // widen it.
        int start = Math.max(0, curItem - 1);
        int end = Math.min(count - 1, curItem + 1);
        adapter.startUpdate(this);
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < start || ii.position > end) {
                items.remove(i);
                adapter.destroyItem(this, ii.position, ii.object);
            }
        }
        for (int p = start; p <= end; p++) {
            if (infoForPosition(p) == null) {
                items.add(new ItemInfo(adapter.instantiateItem(this, p), p));
            }
        }
        ItemInfo cur = infoForPosition(curItem);
        if (cur != null) {
            adapter.setPrimaryItem(this, curItem, cur.object);
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    private void dataSetChanged() {
        int count = adapter.getCount();
        int newCurr = curItem;
        boolean updating = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            int newPos = adapter.getItemPosition(ii.object);
            if (newPos == PagerAdapter.POSITION_UNCHANGED) {
                continue;
            }
            if (newPos == PagerAdapter.POSITION_NONE) {
                items.remove(i);
                if (!updating) {
                    adapter.startUpdate(this);
                    updating = true;
                }
                adapter.destroyItem(this, ii.position, ii.object);
                if (curItem == ii.position) {
                    newCurr = Math.max(0, Math.min(curItem, count - 1));
                }
                continue;
            }
            if (ii.position == curItem) {
                newCurr = newPos;
            }
            ii.position = newPos;
        }
        if (updating) {
            adapter.finishUpdate(this);
        }
        newCurr = Math.max(0, Math.min(newCurr, count - 1));
        boolean selected = count > 0 && newCurr != curItem;
        curItem = newCurr;
        populate();
        if (selected) {
            for (OnPageChangeListener l : new ArrayList<>(listeners)) {
                l.onPageSelected(curItem);
            }
        }
        scrollToCurrent();
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private void scrollToCurrent() {
        int width = pageWidth();
        if (width > 0) {
            scrollTo(curItem * width, 0);
            dispatchScrolled(getScrollX());
        }
    }

    private void dispatchScrolled(int scrollX) {
        int width = pageWidth();
        if (width <= 0) {
            return;
        }
        int position = scrollX / width;
        int offsetPixels = scrollX - position * width;
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
        }
    }

    private void dispatchState(int state) {
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            if (ii == null || child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + ii.position * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (!dragging) {
            scrollTo(curItem * width, 0);
        }
    }

    private boolean canSwipe(float dx) {
        if (adapter == null) {
            return false;
        }
        return dx < 0 ? curItem < adapter.getCount() - 1 : curItem > 0;
    }

    private void startDrag() {
        dragging = true;
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        dispatchState(SCROLL_STATE_DRAGGING);
    }

    private boolean checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && canSwipe(dx)) {
            startDrag();
            lastX = ev.getX();
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                return checkStartDrag(ev);
            default:
                return dragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (checkStartDrag(ev)) {
                    int max = Math.max(0, (adapter.getCount() - 1) * pageWidth());
                    int x = (int) Math.max(0, Math.min(max, getScrollX() + lastX - ev.getX()));
                    lastX = ev.getX();
                    scrollTo(x, 0);
                    dispatchScrolled(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int target = curItem;
                    float total = ev.getX() - downX;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        // The target page is chosen only by whether the total drag passes the 25dp
                        // fling distance. The library also weighs the release velocity and how far
                        // the current page is scrolled.
                        if (total < -flingDistance) {
                            target = curItem + 1;
                        } else if (total > flingDistance) {
                            target = curItem - 1;
                        }
                    }
                    // SETTLING and IDLE are sent back to back with no animation between them,
                    // while the library stays settling until the scroll ends.
                    dispatchState(SCROLL_STATE_SETTLING);
                    setCurrentItemInternal(target);
                    dispatchState(SCROLL_STATE_IDLE);
                }
                return true;
            default:
                return true;
        }
    }
}
