package com.elveza.android.gubainfo.manager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Switches the fragments of a container by index: the shown one is replaced by a new one made by
 * {@link #getFragment}, under the index's tag.
 */
public abstract class ChangeFragmentManager {

    private FragmentManager fragmentManager;
    private String[] tags;
    private int containerId;
    private int mCurrent = -1;

    /** A new fragment for the index. */
    public abstract Fragment getFragment(int index);

    public void init(FragmentManager fragmentManager, String[] tags, int containerId) {
        this.fragmentManager = fragmentManager;
        this.tags = tags;
        this.containerId = containerId;
    }

    /** Shows a new fragment of the index in place of the shown one. */
    public void replaceFragment(int index) {
        if (fragmentManager == null || index < 0 || index >= tags.length) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containerId, getFragment(index), tags[index]);
        transaction.commitAllowingStateLoss();
        mCurrent = index;
    }

    /** The index shown, or -1. */
    public int getmCurrent() {
        return mCurrent;
    }

    /** The fragment of the index that is in the container now, or null. */
    public Fragment getFragmentHasAdd(int index) {
        if (fragmentManager == null || index < 0 || index >= tags.length) {
            return null;
        }
        return fragmentManager.findFragmentByTag(tags[index]);
    }
}
