// Stand-in for androidx.fragment's FragmentManager: keeps a FragmentActivity's fragments, runs their transactions and moves them with the activity's lifecycle.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class FragmentManager {

    private final FragmentActivity host;
    private final ArrayList<Fragment> added = new ArrayList<>();
    private final ArrayList<FragmentTransaction> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable execute = this::executePendingTransactions;
    private boolean executing;
    private int hostState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = added.size() - 1; i >= 0; i--) {
            if (tag.equals(added.get(i).tag)) {
                return added.get(i);
            }
        }
        return null;
    }

    /** Runs every committed transaction now; a call made while they run leaves the rest to the running loop. */
    public boolean executePendingTransactions() {
        // A nested call just returns false here and lets the running loop finish the queue,
        // whereas the library throws an IllegalStateException when transactions are executed while
        // it is already executing.
        if (executing) {
            return false;
        }
        handler.removeCallbacks(execute);
        boolean didSomething = false;
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
                didSomething = true;
            }
        } finally {
            executing = false;
        }
        return didSomething;
    }

    void enqueue(FragmentTransaction transaction, boolean now) {
        pending.add(transaction);
        if (now) {
            executePendingTransactions();
        } else if (!executing) {
            handler.removeCallbacks(execute);
            handler.post(execute);
        }
    }

    // ---- operations, run from FragmentTransaction ----

    void addFragment(Fragment fragment) {
        if (!added.contains(fragment)) {
            added.add(fragment);
        }
        fragment.added = true;
        fragment.fragmentManager = this;
        moveToState(fragment);
    }

    void removeFragment(Fragment fragment) {
        added.remove(fragment);
        fragment.added = false;
        moveToState(fragment);
    }

    void replaceIn(int containerId, Fragment fragment) {
        for (Fragment old : new ArrayList<>(added)) {
            if (old != fragment && old.containerId == containerId) {
                removeFragment(old);
            }
        }
    }

    void detachFragment(Fragment fragment) {
        fragment.detached = true;
        moveToState(fragment);
    }

    void attachFragment(Fragment fragment) {
        fragment.detached = false;
        moveToState(fragment);
    }

    // ---- lifecycle, driven by FragmentActivity ----

    void dispatchState(int state) {
        hostState = state;
        for (Fragment fragment : new ArrayList<>(added)) {
            moveToState(fragment);
        }
    }

    private void moveToState(Fragment f) {
        int target = f.added ? hostState : Fragment.INITIALIZING;
        if (f.detached && target > Fragment.CREATED) {
            target = Fragment.CREATED;
        }
        while (f.state < target) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    f.performAttachAndCreate(host);
                    break;
                case Fragment.CREATED:
                    f.performCreateView();
                    break;
                case Fragment.VIEW_CREATED:
                    f.performStart();
                    break;
                case Fragment.STARTED:
                    f.performResume();
                    break;
            }
            f.state++;
        }
        while (f.state > target) {
            switch (f.state) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.VIEW_CREATED:
                    f.performDestroyView();
                    break;
                case Fragment.CREATED:
                    f.performDestroyAndDetach();
                    break;
            }
            f.state--;
        }
        if (!f.added && f.state == Fragment.INITIALIZING) {
            f.fragmentManager = null;
        }
    }
}
