/**
 * Stand-in for the Android support library's FragmentTransaction (support-v4, not served): records
 * add/remove/hide/show/attach/detach and runs them in order, at once, on commit.
 */
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentTransaction {
    private final FragmentManager mManager;
    private final ArrayList<Runnable> mOps = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(final int containerViewId, final Fragment fragment, final String tag) {
        mOps.add(() -> mManager.add(fragment, containerViewId, null, tag));
        return this;
    }

    /** Adds into the given container view itself (used by FragmentPagerAdapter). */
    FragmentTransaction add(final ViewGroup container, final Fragment fragment, final String tag) {
        mOps.add(() -> mManager.add(fragment, container.getId(), container, tag));
        return this;
    }

    public FragmentTransaction remove(final Fragment fragment) {
        mOps.add(() -> mManager.remove(fragment));
        return this;
    }

    public FragmentTransaction hide(final Fragment fragment) {
        mOps.add(() -> mManager.hide(fragment));
        return this;
    }

    public FragmentTransaction show(final Fragment fragment) {
        mOps.add(() -> mManager.show(fragment));
        return this;
    }

    public FragmentTransaction detach(final Fragment fragment) {
        mOps.add(() -> mManager.detach(fragment));
        return this;
    }

    public FragmentTransaction attach(final Fragment fragment) {
        mOps.add(() -> mManager.attach(fragment));
        return this;
    }

    /**
     * This checks only mDestroyed, and a second call just runs nothing because mOps has been
     * cleared. The library's commit instead throws on a second commit or after
     * onSaveInstanceState.
     */
    public int commit() {
        if (mManager.mDestroyed) {
            throw new IllegalStateException("Activity has been destroyed");
        }
        for (Runnable op : mOps) {
            op.run();
        }
        mOps.clear();
        return -1;
    }
}
