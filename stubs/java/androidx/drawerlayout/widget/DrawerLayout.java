// Stand-in for androidx.drawerlayout's DrawerLayout: content plus side drawers (children with a start/end layout_gravity) that open over it.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed drawer is INVISIBLE; an open one is VISIBLE over the content, which is dimmed. A tap on
 * the dimmed content closes the open drawers. Opening and closing are immediate.
 */
public class DrawerLayout extends FrameLayout {

    public static final int STATE_IDLE = 0;

    private static final int SCRIM_COLOR = 0x99000000;

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    private final List<DrawerListener> listeners = new ArrayList<>();
    private final List<View> openDrawers = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addDrawerListener(DrawerListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    private int absoluteSide(int gravity) {
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawerView(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        int side = absoluteSide(gravity);
        return gravity != LayoutParams.UNSPECIFIED_GRAVITY && (side == Gravity.LEFT || side == Gravity.RIGHT);
    }

    private View findDrawerWithGravity(int gravity) {
        int side = absoluteSide(gravity);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && absoluteSide(((LayoutParams) child.getLayoutParams()).gravity) == side) {
                return child;
            }
        }
        return null;
    }

    private View requireDrawer(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        return drawer;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawerView(child) && !openDrawers.contains(child)) {
            child.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        openDrawers.remove(child);
    }

    public void openDrawer(int gravity) {
        openDrawer(requireDrawer(gravity));
    }

    /**
     * Opens at once and reports a single slide offset of 1 followed by idle; the library's
     * DrawerLayout animates the drawer, reports intermediate offsets and passes through dragging
     * or settling states first.
     */
    public void openDrawer(View drawerView) {
        if (openDrawers.contains(drawerView)) {
            return;
        }
        openDrawers.add(drawerView);
        drawerView.setVisibility(VISIBLE);
        invalidate();
        for (DrawerListener l : new ArrayList<>(listeners)) {
            l.onDrawerSlide(drawerView, 1f);
            l.onDrawerOpened(drawerView);
            l.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawer(int gravity) {
        closeDrawer(requireDrawer(gravity));
    }

    /**
     * The animate flag is ignored and the drawer always closes at once, whereas the library closes
     * without animation only when it is false and animates otherwise.
     */
    public void closeDrawer(int gravity, boolean animate) {
        closeDrawer(requireDrawer(gravity));
    }

    public void closeDrawer(View drawerView) {
        if (!openDrawers.remove(drawerView)) {
            return;
        }
        drawerView.setVisibility(INVISIBLE);
        invalidate();
        for (DrawerListener l : new ArrayList<>(listeners)) {
            l.onDrawerSlide(drawerView, 0f);
            l.onDrawerClosed(drawerView);
            l.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawers() {
        for (View drawer : new ArrayList<>(openDrawers)) {
            closeDrawer(drawer);
        }
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawerWithGravity(gravity);
        return drawer != null && openDrawers.contains(drawer);
    }

    private boolean isOutsideOpenDrawers(MotionEvent ev) {
        for (View drawer : openDrawers) {
            if (ev.getX() >= drawer.getLeft() && ev.getX() < drawer.getRight()
                    && ev.getY() >= drawer.getTop() && ev.getY() < drawer.getBottom()) {
                return false;
            }
        }
        return true;
    }

    /**
     * No edge swipe or drag can open or close a drawer here; the library tracks such drags on both
     * edges and moves the drawer with the finger.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // while a drawer is open the dimmed content takes no touches
        if (!openDrawers.isEmpty() && ev.getActionMasked() == MotionEvent.ACTION_DOWN && isOutsideOpenDrawers(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!openDrawers.isEmpty()) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP && isOutsideOpenDrawers(ev)) {
                closeDrawers();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!openDrawers.isEmpty() && !isDrawerView(child)) {
            canvas.save();
            canvas.clipRect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            canvas.drawColor(SCRIM_COLOR);
            canvas.restore();
        }
        return result;
    }
}
