// Stand-in for androidx.fragment's FragmentTransaction: a list of add/replace/remove/attach/detach steps run by its FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final ArrayList<Runnable> ops = new ArrayList<>();
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragment.containerId = containerViewId;
        fragment.tag = tag;
        ops.add(() -> manager.addFragment(fragment));
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        fragment.containerId = containerViewId;
        fragment.tag = tag;
        ops.add(() -> {
            manager.replaceIn(containerViewId, fragment);
            manager.addFragment(fragment);
        });
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(() -> manager.removeFragment(fragment));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        ops.add(() -> manager.detachFragment(fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        ops.add(() -> manager.attachFragment(fragment));
        return this;
    }

    /** Queues the steps; they run on the main looper, or when the activity starts, whichever comes first. */
    public int commit() {
        schedule(false);
        // Returns 0 in this stub, unlike androidx, whose commit gives a negative number when
        // addToBackStack was not called and a back stack id when it was.
        return 0;
    }

    public int commitAllowingStateLoss() {
        schedule(false);
        return 0;
    }

    public void commitNowAllowingStateLoss() {
        schedule(true);
    }

    private void schedule(boolean now) {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        manager.enqueue(this, now);
    }

    void run() {
        for (Runnable op : ops) {
            op.run();
        }
    }
}
