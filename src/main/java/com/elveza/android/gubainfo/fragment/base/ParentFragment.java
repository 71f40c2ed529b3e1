package com.elveza.android.gubainfo.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.news.fragment.NewsBaseFragment;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.service.guba.event.GubaEvent;

import de.greenrobot.event.EventBus;

/**
 * Base of the forum's fragments: gets the forum's answers ({@link GubaEvent}) and the home's events
 * while it lives, tells {@link #onCustomResumed()} and {@link #onCustomPaused()} when it comes into
 * view and goes, and asks for a login through its activity.
 */
public class ParentFragment extends NewsBaseFragment {

    /** The fragment's log tag: its class's name. */
    protected final String TAG = getClass().getSimpleName();
    public Activity mActivity;
    protected final Handler uiHandler = new Handler(Looper.getMainLooper());
    /** The same main-thread handler, under the name the writing screens use. */
    protected final Handler uiThreadHandler = uiHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(GubaEvent event) {
    }

    public void onEvent(HomeEvent event) {
    }

    protected boolean isLogin() {
        return BaseActivity.isLogin();
    }

    /**
     * Runs the callback once the user is logged in: at once when they are, after the login screen
     * otherwise (the callback checks). Returns whether the login dialog was shown.
     */
    public boolean openLoginDialog(LoginCallback callback) {
        if (isLogin()) {
            callback.onFinish();
            return false;
        }
        return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).openLoginDialog(callback);
    }

    /** Asks a guest to log in; true when it asked (the action then waits for the login). */
    public boolean openLoginDialog() {
        return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).openLoginDialog();
    }

    /** Closes the activity's progress dialog, when it shows one. */
    public boolean closeProgress() {
        return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).closeProgress();
    }

    /** Asks a guest to log in (and a user without a bound phone to bind one); true when it asked. */
    public boolean openAuthDialog() {
        return getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).openAuthDialog();
    }

    protected void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            uiHandler.post(runnable);
        }
    }

    /** The activity the fragment is in. */
    protected Activity getBaseActivity() {
        return getActivity();
    }

    protected String getStrResoure(int id) {
        return getResources().getString(id);
    }
}
