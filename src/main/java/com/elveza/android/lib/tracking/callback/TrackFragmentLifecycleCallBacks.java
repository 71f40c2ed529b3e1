/*
 * Follows the innermost resumed, visible fragment of an activity through the fragment-resume
 * callback. Each resume searches the activity's support fragments depth-first. When the fragment
 * found differs from the remembered one, it is remembered weakly. With fragment tracking on, the
 * module name is then set to the configured page name, or the fragment's own name when none is
 * configured, and a page event is reported.
 */
package com.elveza.android.lib.tracking.callback;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.elveza.android.lib.tracking.TrackBuilder;
import com.elveza.android.lib.tracking.utils.CommonUtils;
import com.elveza.android.lib.tracking.utils.TrackEventCache;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Follows which fragment of a page the user sees (the innermost one shown), and with fragment
 * tracking on records a page event each time it changes, under the page's configured name.
 */
public class TrackFragmentLifecycleCallBacks extends FragmentManager.FragmentLifecycleCallbacks {
    /**
     * Maps a fragment's name to its page name. setPageNames replaces the whole map, which must not
     * be null because updateActivity reads it.
     */
    private HashMap<String, String> pageNames = new HashMap<>();
    /**
     * Held weakly so that a gone fragment is not kept alive; once it is collected, get returns
     * null and the next fragment found counts as a change.
     */
    private WeakReference<Fragment> currentFragment = new WeakReference<>(null);

    public void setPageNames(HashMap<String, String> pageNames) {
        this.pageNames = pageNames;
    }

    public Fragment getCurrentFragment() {
        return currentFragment.get();
    }

    public void setCurrentFragment(Fragment fragment) {
        currentFragment = new WeakReference<>(fragment);
    }

    @Override
    public void onFragmentResumed(FragmentManager fm, Fragment f) {
        updateActivity(f.getActivity());
    }

    /** the page's layout changed: the fragment shown may be another one */
    public void updateActivity(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Fragment shown = shownFragment(((FragmentActivity) activity).getSupportFragmentManager().getFragments());
        // The comparison is by identity, so the same fragment resuming again reports nothing.
        if (shown != null && shown != getCurrentFragment()) {
            setCurrentFragment(shown);
            if (TrackBuilder.getInstance().isFragmentTrack()) {
                String name = CommonUtils.getName(shown);
                String pageName = pageNames.get(name);
                // A missing or empty configured name falls back to the fragment's own name.
                TrackBuilder.getInstance().setModuleName(CommonUtils.isEmpty(pageName) ? name : pageName);
                TrackEventCache.reportPageEvent(TrackBuilder.getApplication(), TrackEventCache.createPageEvent());
            }
        }
    }

    /**
     * Takes the first qualifying fragment at each level, then descends into it. If shown A holds
     * shown child B, B is returned; if A has no shown child, A is returned.
     */
    private static Fragment shownFragment(List<Fragment> fragments) {
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isResumed() && fragment.isVisible() && fragment.getUserVisibleHint()) {
                    Fragment inner = shownFragment(fragment.getChildFragmentManager().getFragments());
                    return inner != null ? inner : fragment;
                }
            }
        }
        return null;
    }
}
