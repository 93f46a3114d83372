// Stand-in for androidx.recyclerview's LinearLayoutManager: lays a RecyclerView's rows out one under another.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
