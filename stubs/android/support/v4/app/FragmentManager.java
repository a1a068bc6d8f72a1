/**
 * Stand-in for the Android support library's FragmentManager (support-v4, not served). One per
 * FragmentActivity and one per fragment (its child manager). It keeps the fragments added to it,
 * moves each to the manager's state (which follows the activity or the parent fragment), puts
 * fragment views into their container views, and runs transactions at once when committed.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final FragmentActivity mActivity;
    private final Fragment mParent;
    /** Fragments added here, detached ones included, in the order they were added. */
    final ArrayList<Fragment> mActive = new ArrayList<>();
    int mCurState = Fragment.INITIALIZING;
    /** Set when the activity or the parent fragment is destroyed; a commit then throws, as the real one does. */
    boolean mDestroyed;

    FragmentManager(FragmentActivity activity, Fragment parent) {
        mActivity = activity;
        mParent = parent;
    }

    private FragmentActivity host() {
        return mParent != null ? mParent.mHost : mActivity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    /** The added (not detached) fragments, in the order they were added. */
    public List<Fragment> getFragments() {
        ArrayList<Fragment> list = new ArrayList<>();
        for (Fragment f : mActive) {
            if (f.mAdded && !f.mDetached) {
                list.add(f);
            }
        }
        return list;
    }

    // ---------- operations run by FragmentTransaction ----------

    void add(Fragment f, int containerId, ViewGroup container, String tag) {
        if (f.mAdded) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        f.mFragmentId = containerId;
        f.mContainer = container;
        if (tag != null) {
            f.mTag = tag;
        }
        f.mAdded = true;
        f.mDetached = false;
        mActive.add(f);
        moveToState(f, mCurState);
    }

    void remove(Fragment f) {
        if (!mActive.remove(f)) {
            return;
        }
        f.mAdded = false;
        moveToState(f, Fragment.INITIALIZING);
    }

    void hide(Fragment f) {
        if (!f.mHidden) {
            f.mHidden = true;
            if (f.mView != null) {
                f.mView.setVisibility(View.GONE);
            }
            f.onHiddenChanged(true);
        }
    }

    void show(Fragment f) {
        if (f.mHidden) {
            f.mHidden = false;
            if (f.mView != null) {
                f.mView.setVisibility(View.VISIBLE);
            }
            f.onHiddenChanged(false);
        }
    }

    void detach(Fragment f) {
        if (!f.mDetached) {
            f.mDetached = true;
            moveToState(f, Math.min(mCurState, Fragment.CREATED));
        }
    }

    void attach(Fragment f) {
        if (f.mDetached) {
            f.mDetached = false;
            moveToState(f, mCurState);
        }
    }

    // ---------- state ----------

    /** Moves every fragment here to the given state (called by the activity or the parent fragment). */
    void dispatchState(int state) {
        mCurState = state;
        mDestroyed = state == Fragment.INITIALIZING;
        for (Fragment f : new ArrayList<>(mActive)) {
            if (mActive.contains(f)) {
                moveToState(f, state);
            }
        }
    }

    private void moveToState(Fragment f, int newState) {
        if (f.mDetached && newState > Fragment.CREATED) {
            newState = Fragment.CREATED;
        }
        while (f.mState < newState) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = host();
                    f.mParentFragment = mParent;
                    f.mState = Fragment.CREATED;
                    f.onAttach(f.mHost);
                    // Saved state is always null, so nothing is restored; the library passes the
                    // fragment's saved state here.
                    f.onCreate(null);
                    dispatchChild(f, Fragment.CREATED);
                    break;
                case Fragment.CREATED:
                    if (!f.mFromLayout) {
                        createView(f);
                    }
                    f.mState = Fragment.ACTIVITY_CREATED;
                    f.onActivityCreated(null);
                    dispatchChild(f, Fragment.ACTIVITY_CREATED);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    // No fragment callback runs on this step, while the library calls onStart here
                    // and onStop on the way back down.
                    f.mState = Fragment.STARTED;
                    dispatchChild(f, Fragment.STARTED);
                    break;
                default:
                    f.mState = Fragment.RESUMED;
                    f.onResume();
                    dispatchChild(f, Fragment.RESUMED);
                    break;
            }
        }
        while (f.mState > newState) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    dispatchChild(f, Fragment.STARTED);
                    f.mState = Fragment.STARTED;
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    dispatchChild(f, Fragment.ACTIVITY_CREATED);
                    f.mState = Fragment.ACTIVITY_CREATED;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    dispatchChild(f, Fragment.CREATED);
                    f.mState = Fragment.CREATED;
                    f.onDestroyView();
                    if (f.mView != null && !f.mFromLayout && f.mView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    }
                    f.mView = null;
                    break;
                default:
                    dispatchChild(f, Fragment.INITIALIZING);
                    f.mState = Fragment.INITIALIZING;
                    // The library calls onDetach after onDestroy, and this stub has no such hook.
                    f.onDestroy();
                    f.mHost = null;
                    f.mParentFragment = null;
                    f.mChildFragmentManager = null;
                    break;
            }
        }
    }

    private static void dispatchChild(Fragment f, int state) {
        if (f.mChildFragmentManager != null) {
            f.mChildFragmentManager.dispatchState(state);
        }
    }

    private void createView(Fragment f) {
        ViewGroup container = f.mContainer;
        if (container == null && f.mFragmentId != 0) {
            View found = mParent != null
                    ? (mParent.mView != null ? mParent.mView.findViewById(f.mFragmentId) : null)
                    : mActivity.findViewById(f.mFragmentId);
            if (!(found instanceof ViewGroup)) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.mFragmentId) + " for fragment " + f);
            }
            container = (ViewGroup) found;
        }
        // The library calls onViewCreated once onCreateView returns a view; this stub does not.
        View view = f.onCreateView(LayoutInflater.from(f.mHost), container, null);
        f.mView = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            if (f.mHidden) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles a &lt;fragment&gt; tag met while the activity's layout is inflated: creates the fragment
     * named by android:name, registers it under android:id, creates its view at once and returns it
     * for the inflater to put in place.
     */
    View inflateFragment(View parent, Context context, AttributeSet attrs) {
        // Sorted by attribute id, as obtainStyledAttributes needs: name, id.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.name, android.R.attr.id});
        // Only android:name and android:id are read, and a new fragment is always made. The
        // library also accepts class and android:tag, reuses a fragment already registered under
        // the same id or tag, and throws when no id, tag or parent id is given.
        String fname = a.getString(0);
        int id = a.getResourceId(1, View.NO_ID);
        a.recycle();

        Fragment f = Fragment.instantiate(context, fname, null);
        f.mFromLayout = true;
        f.mFragmentId = id;
        f.mAdded = true;
        mActive.add(f);
        moveToState(f, Fragment.CREATED);
        View view = f.onCreateView(LayoutInflater.from(context),
                parent instanceof ViewGroup ? (ViewGroup) parent : null, null);
        if (view == null) {
            throw new IllegalStateException("Fragment " + fname + " did not create a view.");
        }
        f.mView = view;
        view.setId(id);
        moveToState(f, mCurState);
        return view;
    }
}
