// Stand-in for androidx.fragment's FragmentActivity: a framework Activity that owns a FragmentManager and takes its fragments through its own lifecycle.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {

    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentActivity() {
    }

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // the content view exists by now, so fragment views can go into their containers
        fragmentManager.dispatchState(Fragment.VIEW_CREATED);
        fragmentManager.executePendingTransactions();
        fragmentManager.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragmentManager.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragmentManager.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragmentManager.dispatchState(Fragment.VIEW_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragmentManager.executePendingTransactions();
        fragmentManager.dispatchState(Fragment.INITIALIZING);
    }
}
