/**
 * Stand-in for the Android support library's FragmentPagerAdapter (support-v4, not served): each
 * page is a fragment from getItem, added to the given FragmentManager inside the ViewPager (so the
 * pager needs an id); pages leaving the pager's range are detached and re-attached when they come
 * back. The primary page gets the user-visible hint, the others lose it.
 */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mFragmentManager;
    private Fragment mCurrentPrimaryItem;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            // The pager may be a new view (the parent's view was made again): pages go into this one.
            fragment.mContainer = container;
            mFragmentManager.beginTransaction().attach(fragment).commit();
        } else {
            fragment = getItem(position);
            if (fragment != mCurrentPrimaryItem) {
                fragment.setUserVisibleHint(false);
            }
            // Each page is committed at once, unlike the support library, which batches them until
            // finishUpdate.
            mFragmentManager.beginTransaction().add(container, fragment, name).commit();
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragmentManager.beginTransaction().detach((Fragment) object).commit();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
