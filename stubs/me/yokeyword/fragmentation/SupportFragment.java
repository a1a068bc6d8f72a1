/**
 * Stand-in for Fragmentation's SupportFragment (me.yokeyword:fragmentation 1.x, not served). All
 * fragments started with start()/startForResult()/startWithPop() — from any fragment, also a page
 * inside a ViewPager — go onto one stack: the activity's fragments in the container of the root
 * fragment (loadRootFragment). The new fragment is added over the old one, which is hidden; pop()
 * removes the top one, shows the one below and hands it the result set with setFragmentResult().
 * onLazyInitView() is called once per view, the first time the fragment is visible to the user:
 * resumed, not hidden, its user-visible hint set (pages of a ViewPager) and its parent visible too.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

public class SupportFragment extends Fragment {
    public static final int STANDARD = 0;
    public static final int SINGLETOP = 1;

    public static final int RESULT_CANCELED = 0;
    public static final int RESULT_OK = -1;

    protected FragmentActivity _mActivity;

    private boolean mSupportVisible;
    private boolean mLazyInitDone;

    /** Who asked for a result with startForResult, and what to hand back when this one is popped. */
    private SupportFragment mResultTarget;
    private int mRequestCode;
    private int mResultCode = RESULT_CANCELED;
    private Bundle mResultData;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    // ---------- visibility ----------

    @Override
    public void onResume() {
        super.onResume();
        updateSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        updateSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateSupportVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view made again is initialised lazily again.
        mLazyInitDone = false;
    }

    boolean isSupportVisible() {
        return mSupportVisible;
    }

    private void updateSupportVisible() {
        Fragment parent = getParentFragment();
        boolean visible = isResumed() && !isHidden() && getUserVisibleHint()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).mSupportVisible);
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible && !mLazyInitDone) {
            mLazyInitDone = true;
            // Fragmentation passes the saved state to onLazyInitView; this stub always passes
            // null.
            onLazyInitView(null);
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).updateSupportVisible();
                }
            }
        }
    }

    /** Called once, when the fragment is first visible to the user. */
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    /** Back pressed while this fragment is the visible one; true when it handled it. */
    public boolean onBackPressedSupport() {
        return false;
    }

    // ---------- the stack ----------

    /** The fragment of the activity that holds this one (itself when it is not a child). */
    private Fragment rootAncestor() {
        Fragment f = this;
        while (f.getParentFragment() != null) {
            f = f.getParentFragment();
        }
        return f;
    }

    private FragmentManager stackManager() {
        return _mActivity.getSupportFragmentManager();
    }

    private int stackContainer() {
        return rootAncestor().getId();
    }

    /** The added SupportFragments in the given container of the manager, bottom first. */
    static List<SupportFragment> stack(FragmentManager fm, int containerId) {
        List<SupportFragment> list = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SupportFragment && f.getId() == containerId) {
                list.add((SupportFragment) f);
            }
        }
        return list;
    }

    public void start(SupportFragment toFragment) {
        start(toFragment, STANDARD);
    }

    /** STANDARD always pushes; SINGLETOP does nothing when the top is of the same class. */
    public void start(SupportFragment toFragment, int launchMode) {
        FragmentManager fm = stackManager();
        int container = stackContainer();
        List<SupportFragment> stack = stack(fm, container);
        SupportFragment top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // In Fragmentation a SINGLETOP start onto a top of the same class calls onNewBundle on
        // that top; this stub just drops the start.
        if (launchMode == SINGLETOP && top != null && top.getClass() == toFragment.getClass()) {
            return;
        }
        if (top != null) {
            fm.beginTransaction().add(container, toFragment, toFragment.getClass().getName()).hide(top).commit();
        } else {
            fm.beginTransaction().add(container, toFragment, toFragment.getClass().getName()).commit();
        }
    }

    public void startForResult(SupportFragment toFragment, int requestCode) {
        toFragment.mResultTarget = this;
        toFragment.mRequestCode = requestCode;
        start(toFragment);
    }

    /** Starts the new fragment and removes the top one, without showing the one below. */
    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = stackManager();
        int container = stackContainer();
        List<SupportFragment> stack = stack(fm, container);
        SupportFragment top = stack.isEmpty() ? this : stack.get(stack.size() - 1);
        fm.beginTransaction().add(container, toFragment, toFragment.getClass().getName()).remove(top).commit();
    }

    /** The result handed to the fragment that called startForResult when this one is popped. */
    public void setFragmentResult(int resultCode, Bundle bundle) {
        mResultCode = resultCode;
        mResultData = bundle;
    }

    /** Called on the fragment that used startForResult when the started one is popped. */
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
    }

    /** Removes the top fragment of the stack and shows the one below; the root stays. */
    public void pop() {
        FragmentManager fm = stackManager();
        List<SupportFragment> stack = stack(fm, stackContainer());
        if (stack.size() > 1) {
            popTop(fm, stack);
        }
    }

    /** Removes the top fragment of a stack of two or more, shows the one below, delivers the top one's result. */
    static void popTop(FragmentManager fm, List<SupportFragment> stack) {
        SupportFragment popped = stack.get(stack.size() - 1);
        fm.beginTransaction().remove(popped).show(stack.get(stack.size() - 2)).commit();
        SupportFragment target = popped.mResultTarget;
        if (target != null && target.isAdded()) {
            target.onFragmentResult(popped.mRequestCode, popped.mResultCode, popped.mResultData);
        }
    }

    // ---------- keyboard ----------

    public void hideSoftInput() {
        if (_mActivity == null) {
            return;
        }
        View view = _mActivity.getCurrentFocus();
        if (view == null) {
            view = getView() != null ? getView() : _mActivity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showSoftInput(View view) {
        if (view == null || _mActivity == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) _mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
