// Stand-in for material's NavigationView: its app:headerLayout above a scrolling list of the visible items of its app:menu.
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends FrameLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private final LinearLayout content;
    private final LinearLayout itemsLayout;
    private final List<View> headers = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ScrollView scroll = new ScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(itemsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scroll.addView(content, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        PopupMenu popup = new PopupMenu(context, this);
        menu = popup.getMenu();
        int menuAttr = getResources().getIdentifier("menu", "attr", context.getPackageName());
        int headerAttr = getResources().getIdentifier("headerLayout", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{menuAttr}, defStyleAttr, 0);
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        a = context.obtainStyledAttributes(attrs, new int[]{headerAttr}, defStyleAttr, 0);
        int headerRes = a.getResourceId(0, 0);
        a.recycle();
        if (menuRes != 0) {
            popup.inflate(menuRes);
        }
        if (headerRes != 0) {
            View header = LayoutInflater.from(context).inflate(headerRes, content, false);
            content.addView(header, headers.size());
            headers.add(header);
        }
        // Every item, whether tapped or reached through menu.performIdentifierAction, ends here.
        popup.setOnMenuItemClickListener(item -> {
            boolean selected = listener != null && listener.onNavigationItemSelected(item);
            if (selected && item.isCheckable()) {
                item.setChecked(true);
            }
            return selected;
        });
        syncItems();
        // A draw pass that finds the visible items changed rebuilds the rows and lays out again first.
        getViewTreeObserver().addOnPreDrawListener(() -> !syncItems());
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        return menu;
    }

    public View getHeaderView(int index) {
        return headers.get(index);
    }

    /** One row per visible item (sub-menu titles as plain headings), with the item's id; rebuilt when a draw pass finds the visible items changed. */
    private boolean syncItems() {
        List<MenuItem> visible = new ArrayList<>();
        collectVisible(menu, visible);
        List<String> now = new ArrayList<>();
        for (MenuItem item : visible) {
            now.add(item.getItemId() + ":" + item.getTitle());
        }
        if (now.equals(shown)) {
            return false;
        }
        shown.clear();
        shown.addAll(now);
        itemsLayout.removeAllViews();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (final MenuItem item : visible) {
            // Rows are bare text with no icon and no highlight for the checked item; the library
            // shows item icons and marks the checked one.
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setPadding(pad, pad, pad, pad);
            if (!item.hasSubMenu()) {
                row.setId(item.getItemId());
                row.setClickable(true);
                row.setOnClickListener(v -> menu.performIdentifierAction(item.getItemId(), 0));
            }
            itemsLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return true;
    }

    private static void collectVisible(Menu m, List<MenuItem> out) {
        for (int i = 0; i < m.size(); i++) {
            MenuItem item = m.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            out.add(item);
            if (item.hasSubMenu()) {
                collectVisible(item.getSubMenu(), out);
            }
        }
    }
}
