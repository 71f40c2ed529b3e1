/*
 * Supplies the tabs of a user's home page to a fragment pager: a fixed list of anchor and title
 * pairs, picked once by whether QA is on, where each anchor is turned into a new child fragment by
 * getFragment. Each child gets a copy of the constructor bundle, any one-shot bundle from
 * setOnceBundle, the resolved uid and a wrapped refresh parent. Each child is also held weakly by
 * anchor for getFragmentByAnchorExist. setPrimaryItem records the visible child as a
 * RefreshListener, which callers read through getCurrentChildFragment.
 */
package com.elveza.android.gubainfo.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.elveza.account.AccountManager;
import com.elveza.android.provider.CombinationFragmentProvider;
import com.elveza.android.gubainfo.fragment.UserHomeDynamicFragment;
import com.elveza.android.gubainfo.fragment.UserHomeGubaFragment;
import com.elveza.android.gubainfo.fragment.UserHomeQAFragment;
import com.elveza.android.gubainfo.util.UserHomeHelper;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.pages.NewsPageProvider;
import com.elveza.config.QAConfig;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * 用户个人主页的页面Adapter
 */

public class UserHomePageAdapter extends FragmentPagerAdapter {

    /**
     * Pairs the anchor key that getFragment switches on with the tab title; the page index is the
     * item's place in mItems, not the anchor, so with QA off anchor 5 sits at position 3.
     */
    private static class Item {
        private int anchor;
        private String name;

        public Item(int anchor, String name) {
            this.anchor = anchor;
            this.name = name;
        }
    }

    private Item[] mItems;
    private String mUid;
    private Context mContext;
    private Bundle mBundle;
    /**
     * Extra arguments for the next fragment created only; getFragment clears it after one use.
     */
    private Bundle mOnceBundle;
    private RefreshListener mCurrentChildFragment;

    private RefreshParent mUserHomeParent;

    /**
     * Weak references keyed by anchor, so this map does not keep pager fragments alive after the
     * FragmentManager drops them.
     */
    private SparseArrayCompat<WeakReference<Fragment>> mChildFragmentWfMap = new SparseArrayCompat<>(
            5);

    public UserHomePageAdapter(Context context, FragmentManager fm,
                               Bundle bundle, RefreshParent parent) {
        super(fm);
        this.mBundle = bundle;
        this.mContext = context;
        mUserHomeParent = new UserHomeParentWrap(parent);
        // Read once here, so the tab list does not change during the adapter's life even if the
        // flag does.
        if (QAConfig.isQAOn.get()) {
            mItems = new Item[] { newItem(0, "动态"),
                    newItem(1, "股吧"),
                    newItem(3, "组合"),
                    newItem(4, "问答"),
                    newItem(5, "财富号") };
        } else {
            mItems = new Item[] { newItem(0, "动态"),
                    newItem(1, "股吧"),
                    newItem(3, "组合"),
                    newItem(5, "财富号") };
        }

        if (this.mBundle != null) {
            mUid = mBundle.getString("uid");
        }

        // Falls back to the logged-in account when the bundle is null or carries no uid.
        if (TextUtils.isEmpty(mUid)) {
            mUid = AccountManager.AccountInfo.getUID();
        }
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when it finds no existing fragment for the
        // position, so a new fragment is built per page, not per swipe.
        return getFragment(mItems[position].anchor);
    }

    @Override
    public int getCount() {
        return mItems.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems[position].name;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Acts only when the primary page changes, so the reflective write below runs once per
        // switch.
        if (object != mCurrentChildFragment) {
            if (object instanceof RefreshListener) {
                RefreshListener listener = (RefreshListener) object;
                Fragment fragment = listener.getFragment();
                if (fragment != null) {
                    // mark the saved state as visible so a restored fragment starts visible
                    try {
                        // Reads a private Fragment field by reflection; any failure is only
                        // printed, and the listener below is still recorded.
                        Field field = Fragment.class
                                .getDeclaredField("mSavedFragmentState");
                        field.setAccessible(true);
                        Bundle bundle = (Bundle) field.get(fragment);
                        if (bundle != null) {
                            bundle.putBoolean("android:user_visible_hint", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mCurrentChildFragment = listener;
            } else {
                mCurrentChildFragment = null;
            }
        }
    }

    private Fragment getFragment(int fragmentKey) {
        Fragment fragment = null;
        Bundle b = new Bundle();
        if (mBundle != null) {
            b.putAll(mBundle);
        }

        if (mOnceBundle != null) {
            // Merged after the base bundle, so one-shot keys override keys of the same name.
            b.putAll(mOnceBundle);
            mOnceBundle = null;
        }

        switch (fragmentKey) {
        case 1:
            EMLogEvent.w(mContext, UserHomeHelper.isMe(mUid) ? "wdtl.dhl.guba"
                    : "trzy.dhl.guba");
            fragment = initFragment(new UserHomeGubaFragment());
            // Put after both merges, so the resolved uid always wins over any uid from the
            // bundles.
            b.putString("uid", mUid);
            break;

        case 3:
            EMLogEvent.w(mContext, UserHomeHelper.isMe(mUid) ? "wdtl.dhl.zh"
                    : "trzy.dhl.zh");
            // The provider's listener is cast to RefreshListener so it can get the same refresh
            // parent as the built-in tabs.
            fragment = initFragment((RefreshListener) ModuleRouter.getProvider(CombinationFragmentProvider.class).getRefreshListener());
            b.putString("uid", mUid);
            break;
        case 4:
            EMLogEvent.w(mContext, UserHomeHelper.isMe(mUid) ? "wdtl.dhl.wd"
                    : "trzy.dhl.wd");
            fragment = initFragment(new UserHomeQAFragment());
            b.putString("uid", mUid);
            break;

        case 0:
            EMLogEvent.w(mContext, UserHomeHelper.isMe(mUid) ? "wdtl.dhl.dt"
                    : "trzy.dhl.dt");
            fragment = initFragment(new UserHomeDynamicFragment());
            b.putString("uid", mUid);
            break;

        case 5:
            EMLogEvent.w(mContext, UserHomeHelper.isMe(mUid) ? "wdtl.dhl.cfh"
                    : "trzy.dhl.cfh");
            fragment = initFragment((RefreshListener) ModuleRouter.getProvider(NewsPageProvider.class).getRefreshListener());
            // This tab takes the user under "author_id"; any "uid" copied from the bundles stays
            // as it was.
            b.putString("author_id", mUid);
            break;
        // An unknown anchor yields null and is neither given arguments nor stored in the weak map.
        default:
            break;
        }
        if (fragment != null) {
            fragment.setArguments(b);
            mChildFragmentWfMap.put(fragmentKey, new WeakReference<>(fragment));
        }

        return fragment;
    }

    /**
     * Maps an anchor to its page index by linear scan; an anchor not in the list, such as 4 with
     * QA off, gives 0, the first tab.
     */
    public int getPosition(int fragmentKey) {
        for (int i = 0, length = mItems.length; i < length; ++i) {
            if (fragmentKey == mItems[i].anchor) {
                return i;
            }
        }
        return 0;
    }

    public RefreshListener getCurrentChildFragment() {
        return mCurrentChildFragment;
    }

    public Fragment getFragmentByAnchorExist(int anchor){
        WeakReference<Fragment> wf = mChildFragmentWfMap.get(anchor);
        return wf != null ? wf.get() : null;
    }

    public void setOnceBundle(Bundle bundle) {
        this.mOnceBundle = bundle;
    }

    /**
     * Hands the child the wrapped parent before returning its fragment, so the parent is set
     * before the pager adds the page.
     */
    private Fragment initFragment(RefreshListener refreshListener) {
        refreshListener.onSetRefreshParent(mUserHomeParent);
        return refreshListener.getFragment();
    }

    private static Item newItem(int anchor, String name) {
        return new Item(anchor, name);
    }

}
