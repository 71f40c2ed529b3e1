/*
 * Base fragment that gives subclasses shared UI helpers. These cover a small overlay progress
 * spinner, a blocking progress dialog, network error messages, a rate-limited toast-style dialog,
 * back-stack navigation and an on-screen check. Spinner, error and toast work goes through
 * Handlers bound to the looper of the thread that constructs the fragment, so work from other
 * threads is posted rather than touching views directly. Lifecycle callbacks forward resume, pause
 * and hidden changes to a page event tracker and close the toast dialog on pause and destroy. The
 * spinner's tag holds the level it was shown with, which closeProgress compares before hiding it.
 */
package com.elveza.android.base.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveza.android.base.R;
import com.elveza.android.logevent.PageEventTracker;
import com.elveza.android.network.common.NetErrorHandler;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.LogHelper.Logger;

import skin.lib.BaseSkinFragment;

public abstract class AbsFragment extends BaseSkinFragment {

    /**
     * Set in onAttach and read by the toast handler; null until the fragment is attached.
     */
    public Activity mActivity;
    protected AlertDialog alertDialog;
    private PageEventTracker pageEvent = new PageEventTracker(this, null);

    //UI线程handler
    protected Handler uiHandler = new Handler(AppContext.getInstance().getMainLooper());

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    /**
     * Lazily adds a 40 by 40 spinner straight to the activity's window manager, marked not
     * focusable so it does not take input focus. It then shows the spinner and stores msg.what as
     * its level for closeProgress(int).
     */
    private Handler startDialogProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final Activity activity = getActivity();
            if (progressBar == null) {
                progressBar = new ProgressBar(activity);
                progressBar.setBackgroundColor(Color.TRANSPARENT);
                progressBar.setIndeterminate(true);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                lp.format = PixelFormat.RGBA_8888;
                lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                lp.width = 40;
                lp.height = 40;
                activity.getWindowManager().addView(progressBar, lp);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setTag(String.valueOf(msg.what));
            }
            return false;
        }
    });


    /**
     * Shows the text carried in msg.obj, which must be a String.
     */
    private final Handler failHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            NetErrorHandler.with(getActivity()).showMessage((String) msg.obj);
            return false;
        }
    });

    private Handler closeProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }
            return false;
        }
    });

    /**
     * Takes the spinner window off the window manager and clears the field, so the next show
     * creates a new one; any failure is only logged.
     */
    private Handler removeProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (progressBar != null) {
                    Activity activity = getActivity();
                    if (progressBar.isShown()) {
                        activity.getWindowManager().removeViewImmediate(progressBar);
                    } else {
                        activity.getWindowManager().removeView(progressBar);
                    }
                    progressBar = null;
                }
            } catch (Exception e) {
                Logger.error(e.toString());
            }
            return false;
        }
    });

    // 读取进度框
    protected ProgressBar progressBar;
    ProgressDialog mypDialog;
    // 登陆处理进度框是否显示
    public boolean processDialogIsShowing = false;

    /**
     * Static, so the one-minute cooldown on toast dialogs is shared by every fragment instance in
     * the process.
     */
    private static boolean restriction = false;

    public void startProgress() {
        startProgress(0);
    }

    public void startProgress(int arg) {
        startDialogProgress(arg);
    }

    private void startDialogProgress(int arg) {
    }

    /**
     * Posts a hide, then delegates with the highest level so the level check always passes. The
     * result is true only when a spinner exists and is still visible, because the posted hide has
     * not run yet at that point.
     */
    public boolean closeProgress() {
        closeProgressHandler.sendEmptyMessage(0);
        return closeProgress(Integer.MAX_VALUE);
    }

    public boolean closeProgress(int arg) {
        if (progressBar == null) {
            return false;
        }
        String s = (String) progressBar.getTag();
        // A spinner with no tag counts as level Integer.MAX_VALUE, so only that level can close
        // it. Example: shown with level 5, closeProgress(3) leaves it and closeProgress(7) hides
        // it.
        int progressArg = (s != null) ? Integer.parseInt(s) : Integer.MAX_VALUE;

        if (arg < progressArg) {
            return false;
        }
        if (progressBar.getVisibility() == View.VISIBLE) {
            closeProgressHandler.sendEmptyMessage(0);
            return true;
        }
        return false;
    }

    /**
     * 设置进度框
     */
    public void setProgressDialog() {

        // Returns early while a dialog is showing, so repeated calls never stack dialogs. The
        // dialog is not cancelable, so the back key does not close it.
        if ((mypDialog != null && mypDialog.isShowing())) {
            return;
        }
        mypDialog = new ProgressDialog(getActivity());
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mypDialog.setTitle(getStrResoure(R.string.app_name));
        mypDialog.setMessage(getStrResoure(R.string.login_waiting));
        mypDialog.setIndeterminate(false);
        mypDialog.setCancelable(false);
        mypDialog.show();
        processDialogIsShowing = true;
    }

    public void setProgressDialog(String msg) {
        if ((mypDialog != null && mypDialog.isShowing())) {
            return;
        }
        mypDialog = new ProgressDialog(getActivity());
        mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mypDialog.setTitle(getResources().getString(R.string.app_name));
        mypDialog.setMessage(msg);
        mypDialog.setIndeterminate(false);
        mypDialog.setCancelable(false);
        mypDialog.show();
        processDialogIsShowing = true;
    }

    public boolean closeProgressDialog() {
        // Driven by the flag rather than the dialog: it returns true whenever a dialog was last
        // marked open, even if that dialog is already gone.
        if (processDialogIsShowing) {
            processDialogIsShowing = false;
            if (mypDialog != null && mypDialog.isShowing()) {
                mypDialog.cancel();
            }
            return true;
        }
        return false;
    }

    protected final void failProgress(String error) {
        // The error appears only when closeProgress found a visible spinner, so a failure with no
        // spinner on screen shows nothing.
        if (closeProgress()) {
            // 对于任何为empty的提示都以无数据错误提示
            String str = (TextUtils.isEmpty(error) ? getStrResoure(R.string.data_empty) : error);
            Message msg = new Message();
            msg.obj = str;
            failHandler.sendMessage(msg);

        }
    }

    protected String getStrResoure(int id) {
        return getResources().getString(id);
    }

    protected String[] getArrayResoure(int id) {
        return getResources().getStringArray(id);
    }

    public void gobackFragment() {
        try {
            // Pops only when the back stack has entries; exceptions from the fragment manager are
            // printed rather than thrown.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用场景：fragment嵌套fragment
     */
    public void gobackChildFragment() {
        // Unlike gobackFragment, exceptions from the child fragment manager propagate to the
        // caller.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
        }
    }

    public int gobackFragmentCount() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    @Override
    public void onResume() {
        super.onResume();

        pageEvent.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closing the toast dialog here keeps it from staying up once the page is no longer in
        // front.
        closeToastDialog();
        pageEvent.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeToastDialog();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }

    /**
     * 该view是否显示给用户
     */
    public boolean isActive() {
        // Each check rules out one way of being off screen. The final visible-rect test is false
        // when the view is laid out but fully clipped or scrolled away.
        if (isDetached()) {
            return false;
        }
        if (isHidden()) {
            return false;
        }
        if (!isVisible()) {
            return false;
        }
        if (!isResumed()) {
            return false;
        }

        View v = getView();
        if (v == null || !v.isShown()) {
            return false;
        }
        return v.getGlobalVisibleRect(new Rect());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        pageEvent.onHiddenChanged(hidden);
    }


    private final int WHAT_SHOW_DIALOG = 1;
    private final int WHAT_CLOSE_DIALOG = 2;
    private final int WHAT_CANCEL_RESTRICTION = 3;
    private final long CLOSE_DIALOG_DELAY = 2000l;
    private final long CANCEL_RESTRICTION_DELAY = 60000l;
    private Dialog dialog;

    /**
     * A show request is honored at most once per 60 s across all fragments, and a dialog it shows
     * closes itself after 2 s. The cooldown starts even when a dialog is already open; in that
     * case the new text is dropped.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SHOW_DIALOG:
                    if (restriction == false) {
                        restriction = true;
                        mHandler.sendEmptyMessageDelayed(WHAT_CANCEL_RESTRICTION, CANCEL_RESTRICTION_DELAY);
                        if (dialog != null && dialog.isShowing()) {
                        } else {
                            String content = (String) msg.obj;
                            showToastDialog(mActivity, content);
                            mHandler.sendEmptyMessageDelayed(WHAT_CLOSE_DIALOG, CLOSE_DIALOG_DELAY);
                        }
                    }
                    break;
                case WHAT_CLOSE_DIALOG:
                    closeToastDialog();
                    break;
                case WHAT_CANCEL_RESTRICTION:
                    restriction = false;
                    break;
                default:


            }
        }

        ;
    };

    /**
     * Each call stores a new dialog in the field. Empty content keeps the layout's default text,
     * and inflation or show failures are printed and ignored.
     */
    public void showToastDialog(Context context, String content) {
        if (context == null) {
            return;
        }
        try {
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_default_view, null);
            TextView tv_content = (TextView) view.findViewById(R.id.dailog_content_tv);
            if (!TextUtils.isEmpty(content)) {
                tv_content.setText(content);
            }
            dialog = new Dialog(context, R.style.Theme_CustomDialog2);
            dialog.setContentView(view);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeToastDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
