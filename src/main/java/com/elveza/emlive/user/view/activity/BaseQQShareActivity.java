package com.elveza.emlive.user.view.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.elveza.emlive.sdk.account.AccountSession;

/**
 * The base of the live screens: the status bar and swipe-back set-up, the view set-up steps after
 * the content is set (views, title bar, listeners), a loading dialog, and leaving through
 * {@link #exitActivity()}. Shares to QQ report back to it like any other screen result.
 */
public class BaseQQShareActivity extends FragmentActivity {

    private ProgressDialog loadingDialog;
    private boolean swipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        initSwipeBack();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
        initTitleBar();
        initListeners();
    }

    /** Before the window is shown: no title. */
    protected void prepareWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void setupStatusBar() {
    }

    protected void initTitleBar() {
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    public void initSwipeBack() {
    }

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }

    public boolean isSwipeBackEnable() {
        return swipeBackEnable;
    }

    public void showLoadingDialog(String message, boolean cancelable) {
        hideLoadingDialog();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    /** Forgets the live account signed in before (the screen goes on as a guest). */
    protected void clearLoginCache() {
        AccountSession.logout();
    }

    /** Leaves the screen. */
    public void exitActivity() {
        hideLoadingDialog();
        super.finish();
    }
}
