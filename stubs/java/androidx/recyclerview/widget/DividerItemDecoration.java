// Stand-in for androidx.recyclerview's DividerItemDecoration: draws the theme's list divider under each row of a vertical list.
package androidx.recyclerview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int VERTICAL = LinearLayout.VERTICAL;

    private final Drawable divider;
    private final int orientation;
    private final Rect bounds = new Rect();

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
        this.orientation = orientation;
    }

    private int dividerHeight() {
        return divider == null ? 0 : Math.max(0, divider.getIntrinsicHeight());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, orientation == VERTICAL ? dividerHeight() : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Any orientation but VERTICAL draws nothing and adds no offset in this stub, while
        // androidx draws HORIZONTAL dividers to the right of each item.
        if (divider == null || orientation != VERTICAL || parent.getLayoutManager() == null) {
            return;
        }
        RecyclerView.LayoutManager layout = parent.getLayoutManager();
        int right = parent.itemsWidth();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int bottom = bounds.bottom + Math.round(child.getTranslationY());
            divider.setBounds(0, bottom - dividerHeight(), right, bottom);
            divider.draw(c);
        }
    }
}
