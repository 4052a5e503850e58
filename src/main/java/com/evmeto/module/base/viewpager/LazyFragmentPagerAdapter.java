/*
 * Fragment pager adapter that holds back fragments marked Laziable from the FragmentManager until
 * their page is about to show. instantiateItem parks such fragments in a SparseArray keyed by
 * position and adds all others at once, each under a tag built from the container id and item id.
 * restoreFragment moves a parked fragment into the open transaction; setPrimaryItem calls it, and
 * LazyViewPager calls it during a drag. All changes collect in one shared transaction that
 * finishUpdate commits, so calls belong between startUpdate and finishUpdate.
 */
package com.evmeto.module.base.viewpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.evmeto.lib.base.DYEnvConfig;
import com.evmeto.lib.dylog.log.StepLog;

import java.lang.reflect.Field;

public abstract class LazyFragmentPagerAdapter extends PagerAdapter {
	private static final String TAG = "LazyFragmentPager";
	private static final boolean DEBUG = false;

    /**
     * Marks a fragment that is added only when its page is about to be shown.
     */
    public interface Laziable {
    }

    /**
     * Parked fragments by page position; an entry exists while a fragment has been created but not
     * yet added.
     */
    protected SparseArray<Fragment> fragments = new SparseArray<Fragment>();

    private final FragmentManager fragmentManager;
    /**
     * Shared by every add, attach and remove until finishUpdate commits it; null means no
     * transaction is open.
     */
    private FragmentTransaction curTransaction = null;
    private Fragment currentPrimaryItem;

    public LazyFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    protected abstract Fragment createFragment(ViewGroup container, int position);

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        // A fragment the manager already holds under this tag is reattached rather than created
        // again.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            if (DEBUG) { Log.d(TAG, "Attaching item #" + itemId + ": f=" + fragment); }
            curTransaction.attach(fragment);
        } else {
            fragment = createFragment(container, position);
            if (DEBUG) { Log.d(TAG, "Adding item #" + itemId + ": f=" + fragment); }
            // lazy fragments are kept aside and added once they are about to be shown
            if (fragment instanceof Laziable) {
                // Not added yet, so the fragment has no view, and isViewFromObject stays false for
                // this page until restoreFragment adds it.
                fragments.put(position, fragment);
            } else {
                curTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
            }
        }

        // Pages other than the primary start hidden from menus with a false user-visible hint;
        // setPrimaryItem turns these on.
        if (fragment != getCurrentPrimaryItem()) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        final long itemId = getItemId(position);
        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // Removes only when a tagged fragment exists, so a parked fragment that was never added is
        // not removed and stays in fragments.
        if (fragment != null) {
            curTransaction.remove((Fragment) object);
        }
    }

    public Fragment restoreFragment(ViewGroup container, int position, Object object) {
        Fragment fragment = fragments.get(position);
        // With nothing parked at this position, the object from ViewPager is the page's fragment.
        if (fragment == null) {
            fragment = (Fragment)object;
        } else {
            final long itemId = getItemId(position);
            // Do we already have this fragment?
            String name = makeFragmentName(container.getId(), itemId);
            Fragment f = fragmentManager.findFragmentByTag(name);
            // Adds the parked fragment only when nothing is registered under its tag, then drops
            // it from fragments so it is added once. If a tagged fragment already exists, the
            // parked one is returned and stays parked.
            if (f == null) {
                if (curTransaction == null) {
                    curTransaction = fragmentManager.beginTransaction();
                }
                curTransaction.add(container.getId(), fragment, makeFragmentName(container.getId(), itemId));
                fragments.remove(position);
            }
        }
        return fragment;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try{
            if (curTransaction != null) {
                curTransaction.commitAllowingStateLoss();
                // We need to execute pending transactions ASAP
                // to ensure that new findFragmentByTag() request find newly added fragments.
                curTransaction = null;
                fragmentManager.executePendingTransactions();
            }
        } catch (Exception e) {
            // Failures are logged and swallowed, so a paging update does not crash the caller.
            StepLog.log("LazyFragmentPagerAdapter", Log.getStackTraceString(e));
          if(DYEnvConfig.DEBUG) {
            e.printStackTrace();
          }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * The id feeds the fragment tag, so if a position's id changes, the page no longer finds its
     * old fragment.
     */
    public long getItemId(int position) {
        // default implementation assumes that items never change position
        return position;
    }

    private static String makeFragmentName(int viewId, long id) {
        // E.g. container id 100 and item 2 give "android:switcher:100:2"; every lookup and add
        // must build the same tag.
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Adds the pending lazy fragment if needed and makes it the visible one.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this before finishUpdate, so an add made here is committed in the same
        // update.
        Fragment fragment = restoreFragment(container, position, object);
        // Visibility flips only when the primary item changes: the old one is hidden and the new
        // one shown.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                if (DEBUG) Log.e(TAG, "set current fragment menu invisible:" + currentPrimaryItem);
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                if (DEBUG) Log.e(TAG, "set current item menu visible:" + fragment);
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentPrimaryItem = fragment;
        }
    }

    public boolean hasLazyFragment(int position) {
        return fragments.get(position) != null;
    }

    public Fragment getCurrentPrimaryItem() {
        return currentPrimaryItem;
    }

    /**
     * instant change mCurItem value of ViewPager, make ViewPager consist with adapter
     * {@link PagerAdapter#notifyDataSetChanged()} do not invoke {@link ViewPager#setCurrentItem(int, boolean)}
     */
    public void setCurrentItem(ViewPager viewPager, int position) {
        // Writes the pager's current index first, so the data change that follows sees the new
        // position without a scroll.
        setViewPagerCurItem(viewPager, position);
        super.notifyDataSetChanged();
    }

    private void setViewPagerCurItem(ViewPager viewPager, int position) {
        try {
            // Relies on the support ViewPager keeping a private field named mCurItem. If the
            // lookup fails, the exception is printed and only the data change notification
            // happens.
            Field field = Class.forName("android.support.v4.view.ViewPager").getDeclaredField("mCurItem");
            if (!field.isAccessible()) {
                field.setAccessible(true);
            }
            field.set(viewPager, position);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
