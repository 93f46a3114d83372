// Stand-in for androidx.core's ResourcesCompat: the framework Resources calls under their compat names.
package androidx.core.content.res;

import android.content.res.Resources;

public final class ResourcesCompat {

    private ResourcesCompat() {
    }

    public static int getColor(Resources res, int id, Resources.Theme theme) {
        return res.getColor(id, theme);
    }
}
