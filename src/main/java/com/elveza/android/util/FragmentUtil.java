package com.elveza.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts fragments in containers: the fragment under a tag is found, or made and added, at once.
 */
public class FragmentUtil {

    public static Fragment addFragment(FragmentManager fm, int containerViewId, Class<? extends Fragment> clazz, String tag) {
        return addFragment(fm, containerViewId, clazz, tag, -1, -1, false);
    }

    public static Fragment addFragment(FragmentManager fm, int containerViewId, Class<? extends Fragment> clazz, String tag,
            int enterAnim, int exitAnim, boolean addToBackStack) {
        return obtainFragment(fm, containerViewId, clazz, tag, enterAnim, exitAnim, addToBackStack, false);
    }

    public static Fragment findOrAddFragment(FragmentManager fm, int containerViewId, Class<? extends Fragment> clazz, String tag) {
        return addFragment(fm, containerViewId, clazz, tag);
    }

    /** The fragment is shown and the container's other fragments are hidden. */
    public static Fragment showOrCreateFragment(FragmentManager fm, int containerViewId, Class<? extends Fragment> clazz, String tag) {
        return obtainFragment(fm, containerViewId, clazz, tag, -1, -1, false, true);
    }

    public static Fragment showFragment(FragmentManager fm, int containerViewId, Class<? extends Fragment> clazz, String tag) {
        return showOrCreateFragment(fm, containerViewId, clazz, tag);
    }

    /**
     * The fragment under the tag, or a new one of the class added to the container. Animations of
     * -1 are none; hideOthers hides the other fragments of the same container.
     */
    public static Fragment obtainFragment(FragmentManager fm, int containerViewId, Class<? extends Fragment> clazz, String tag,
            int enterAnim, int exitAnim, boolean addToBackStack, boolean hideOthers) {
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction transaction = fm.beginTransaction();
        if (enterAnim != -1 || exitAnim != -1) {
            transaction.setCustomAnimations(Math.max(0, enterAnim), Math.max(0, exitAnim));
        }
        if (hideOthers && fm.getFragments() != null) {
            for (Fragment other : fm.getFragments()) {
                if (other != null && other != fragment && other.getId() == containerViewId) {
                    transaction.hide(other);
                }
            }
        }
        if (fragment == null) {
            try {
                fragment = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot make " + clazz, e);
            }
            transaction.add(containerViewId, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        if (addToBackStack) {
            transaction.addToBackStack(tag);
            transaction.commitAllowingStateLoss();
            fm.executePendingTransactions();
        } else {
            transaction.commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
