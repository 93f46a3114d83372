// Stand-in for androidx.core's ViewCompat: the framework View calls under their compat names (as CircleIndicator uses them).
package androidx.core.view;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ViewCompat {

    protected ViewCompat() {
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
