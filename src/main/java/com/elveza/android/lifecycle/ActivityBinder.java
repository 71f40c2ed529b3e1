package com.elveza.android.lifecycle;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.elveza.android.lib.job.jobs.LoopJob;

/**
 * Binds a job's loop to a screen: dead once the activity finishes or the fragment leaves it,
 * asleep while the fragment is not resumed or not shown, alive otherwise.
 */
public class ActivityBinder extends LoopJob.Life {

    private final Activity activity;
    private final Fragment fragment;
    private boolean added;

    public ActivityBinder(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public ActivityBinder(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** The life of a screen object: an activity, a fragment, or a life as it is. */
    public static LoopJob.Life of(Object owner) {
        if (owner instanceof LoopJob.Life) {
            return (LoopJob.Life) owner;
        } else if (owner instanceof Activity) {
            return new ActivityBinder((Activity) owner);
        } else if (owner instanceof Fragment) {
            return new ActivityBinder((Fragment) owner);
        }
        return null;
    }

    @Override
    public State getState(LoopJob job) {
        if (activity != null) {
            return activity.isFinishing() || activity.isDestroyed() ? State.STATE_DEAD : State.STATE_ALIVE;
        }
        Activity host = fragment.getActivity();
        if (fragment.isAdded()) {
            added = true;
        } else if (added || fragment.isRemoving()) {
            return State.STATE_DEAD;
        }
        if (host != null && (host.isFinishing() || host.isDestroyed()) || fragment.isDetached()) {
            return State.STATE_DEAD;
        }
        return fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint()
                ? State.STATE_ALIVE : State.STATE_SLEEPING;
    }
}
