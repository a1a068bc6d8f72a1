/**
 * Stand-in for Fragmentation's SupportActivity (me.yokeyword:fragmentation 1.x, not served): loads
 * the root fragment of the stack; on back it asks the visible fragments (innermost first) through
 * onBackPressedSupport(), then pops the stack, and finishes once only the root is left.
 */
package me.yokeyword.fragmentation;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import java.util.List;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class SupportActivity extends AppCompatActivity {
    private int mContainerId;

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        mContainerId = containerId;
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName()).commit();
    }

    /** Fragment transition animations are not played, so nothing asks for the animator. */
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }

    @Override
    public void onBackPressed() {
        List<SupportFragment> stack = SupportFragment.stack(getSupportFragmentManager(), mContainerId);
        if (stack.isEmpty()) {
            super.onBackPressed();
            return;
        }
        if (dispatchBack(stack.get(stack.size() - 1))) {
            return;
        }
        if (stack.size() > 1) {
            SupportFragment.popTop(getSupportFragmentManager(), stack);
        } else {
            finish();
        }
    }

    private static boolean dispatchBack(SupportFragment fragment) {
        List<Fragment> children = fragment.getChildFragmentManager().getFragments();
        for (int i = children.size() - 1; i >= 0; i--) {
            Fragment child = children.get(i);
            if (child instanceof SupportFragment && ((SupportFragment) child).isSupportVisible()
                    && dispatchBack((SupportFragment) child)) {
                return true;
            }
        }
        return fragment.onBackPressedSupport();
    }
}
