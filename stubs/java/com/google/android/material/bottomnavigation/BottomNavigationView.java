// Stand-in for material's BottomNavigationView: a row of buttons for the visible items of its app:menu.
package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final Menu menu;
    private OnNavigationItemSelectedListener listener;
    private final List<String> shown = new ArrayList<>();

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        PopupMenu popup = new PopupMenu(context, this);
        menu = popup.getMenu();
        int menuAttr = getResources().getIdentifier("menu", "attr", context.getPackageName());
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{menuAttr}, defStyleAttr, 0);
        int menuRes = a.getResourceId(0, 0);
        a.recycle();
        if (menuRes != 0) {
            // No cap on the item count here; the library rejects a menu of more than five items
            // with an exception.
            popup.inflate(menuRes);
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

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        return menu;
    }

    /** One button per visible item, with the item's id; rebuilt when a draw pass finds the visible items changed. */
    private boolean syncItems() {
        List<String> now = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                now.add(item.getItemId() + ":" + item.getTitle());
            }
        }
        if (now.equals(shown)) {
            return false;
        }
        shown.clear();
        shown.addAll(now);
        removeAllViews();
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Each item becomes a plain text button with no icon or checked-state styling; the
            // library draws the item's icon and highlights the checked item.
            Button button = new Button(getContext());
            button.setId(item.getItemId());
            button.setText(item.getTitle());
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> menu.performIdentifierAction(item.getItemId(), 0));
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        return true;
    }
}
