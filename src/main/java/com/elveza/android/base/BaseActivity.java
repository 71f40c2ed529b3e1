/*
 * Base activity for the app's screens, holding the setup and teardown they share. onCreate records
 * the portrait screen size, enables a shared network-error notifier, registers an
 * auto-login-failure receiver and crash handling, and joins an exit list; onDestroy undoes this.
 * Loading feedback is either a spinning icon in a subclass's title bar or a small spinner window,
 * shown and hidden through main-thread Handlers and gated by an integer flag. On API 23+ each
 * resume first requests storage and phone-state permissions, and only once they are granted does
 * it register the push receiver and signal a subclass handler.
 */
package com.elveza.android.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.callback.LoginCallback;
import com.elveza.android.constants.ActivityNames;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.dialog.ProgressDialog2;
import com.elveza.android.logevent.PageEventTracker;
import com.elveza.android.logevent.LogEventSession;
import com.elveza.android.logevent.bean.EMLogeventUserInfo;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.network.notify.NetErrorHandler;
import com.elveza.android.network.speedmeasurement.NetworkSpeedMeasurement;
import com.elveza.android.push.EmNotification;
import com.elveza.android.push.util.PushUtils;
import com.elveza.android.push.bean.EmUpdateMessage;
import com.elveza.android.push.interfaces.IPushMessage;
import com.elveza.android.thirdmarket.crash.CrashHandler;
import com.elveza.android.thirdmarket.crash.CrashLogDirs;
import com.elveza.android.thirdmarket.crash.ExitApplication;
import com.elveza.android.trade.entry.TradeEntry;
import com.elveza.android.ui.titlebar.EMBaseTitleBar;
import com.elveza.android.util.ActivityStackUtil;
import com.elveza.android.util.AlertDialogUtils;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.config.ZhiShuBaoConfig;
import com.elveza.stock.selfstock.manager.SelfStockManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.lib.BaseSkinActivity;
import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * Subclasses customize behavior mainly by overriding getTitleBar, onSetStatusBar and onReceivePM,
 * and by passing Handlers to the setPermissin* setters before triggering a permission flow.
 */
public class BaseActivity extends BaseSkinActivity {

    /**
     * 请求权限失败
     */
    public static final int REQUEST_PERMISSION_FAIL = -1;
    /**
     * 请求权限成功
     */
    public static final int REQUEST_PERMISSION_SUCCESS = 0;

    /**
     * Translucent-support flag shared by every instance: -1 means not read yet, otherwise the int
     * stored in the app's shared preferences under isTranslucentSupport (default 1), read once per
     * process.
     */
    private static int sIsTranslucentSupport = -1;

    /**
     * True while pmReceiver is registered; registerPMReceiver and unRegisterPMReceiver both check
     * it, so each registration is undone exactly once.
     */
    protected boolean isPushRegistered;
    protected BroadcastReceiver pmReceiver;
    /**
     * Last push-message dialog; showNotifyDialog dismisses it before building a new one, so at
     * most one of these stays on screen.
     */
    private AlertDialog msgDialog;


    /**
     * Spinner window created lazily by startDialogProgressHandler. Its tag is a String holding the
     * flag of the latest start request, which closeProgress(int) compares against. It is nulled
     * only by removeProgressBar.
     */
    protected ProgressBar progressBar;
    /**
     * Pixel width and height for the spinner window's layout params; they only take effect if
     * setProgressbarInch runs before the first start, because an already added view keeps its
     * params.
     */
    private int progressbarweight = 40;
    private int progressbarheight = 40;

    /**
     * Bound to the main looper through the application context, so posts from any thread run on
     * the UI thread.
     */
    protected Handler uiHandler = new Handler(AppContext.getContext().getMainLooper());

    /**
     * Page-view tracker driven by onResume and onPause; when it decides to send, it calls
     * sendLogEvent, which refreshes the log session with the current user info.
     */
    protected PageEventTracker pageEvent =new PageEventTracker(this,new PageEventTracker.OnSendListener(){
        @Override
        public void onSend() {
            sendLogEvent();
        }
    });

    /**
     * Shared network-error notifier for this activity; enabled in onCreate and
     * doNormalResumeThings, disabled in onPause.
     */
    private NetErrorHandler netWorkNtfyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, so AppSession's screen size is already filled when code
        // after the super call in a subclass's onCreate reads it.
        initMyAPPScreenSize();

        // Enabled here so network errors can show while the activity is created, even before the
        // permission-gated resume work has run.
        netWorkNtfyManager = NetErrorHandler.getInstance(BaseActivity.this);
        netWorkNtfyManager.setEnabled(true);

        // 注册自动登录失败广播
        registerAutoLoginErrorReceiver();

        super.onCreate(savedInstanceState);

        //创建日志目录
        CrashLogDirs cld = new CrashLogDirs();
        // Crash-log directories are created before the crash handler is registered, so they exist
        // by the time a crash is recorded.
        cld.createAppDirs(this);

        //注册异常捕捉实例
        CrashHandler crashwatch = CrashHandler.getInstance();
        crashwatch.register(this);

        // onDestroy removes the activity again, so this list holds only activities that are still
        // alive.
        ExitApplication.getInstance().addActivity(this);

    }

    @Override
    public void setContentView(int layoutResID) {
        // Status-bar tinting runs after every content view is set, and any Throwable is swallowed,
        // so a failure there never stops the layout from showing.
        super.setContentView(layoutResID);
        try{
            onSetStatusBar(this);
        }catch(Throwable e){
            // 状态栏设置失败时忽略
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Low memory clears the whole bitmap memory cache, while onTrimMemory passes the level so
        // BitmapUtils can trim by severity.
        BitmapUtils.clearMemoryCache();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        BitmapUtils.trimMemory(level);
    }



    /**
     * 设置状态栏颜色，子类可重写
     */
    protected void onSetStatusBar(Activity activity) {
        // Tints only when isTranslucentSupport holds; otherwise the status bar keeps the system
        // default.
        if(isTranslucentSupport()) {
            StatusBarUtil.setColor(activity, SkinManager.getInstance().getColor(R.color.title_bar_bg));
        }
    }

    /**
     * Reads the preference once into the static cache, then checks the flag, API level 19+ and the
     * current orientation on every call. The same activity can therefore return true in portrait
     * and false after rotating to landscape.
     */
    public boolean isTranslucentSupport() {
        if (sIsTranslucentSupport < 0) {
            sIsTranslucentSupport = AppContext.getContext().getSharedPreferences("eastmoney", Context.MODE_PRIVATE)
                    .getInt("isTranslucentSupport", 1);
        }

        if (sIsTranslucentSupport == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * get current APP screen size
     */
    private void initMyAPPScreenSize() {

        //获得当前窗体对象
        DisplayMetrics metrics = new DisplayMetrics();
        //获取Display
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The shorter side is stored as portrait width and the longer as height, so the values
        // match whichever way the activity starts; e.g. 1920x1080 metrics in landscape give width
        // 1080 and height 1920.
        if(metrics.widthPixels < metrics.heightPixels) {
            AppSession.portraitScreenWidth = metrics.widthPixels;
            AppSession.portraitScreenHeight = metrics.heightPixels;
        }else{
            AppSession.portraitScreenWidth = metrics.heightPixels;
            AppSession.portraitScreenHeight = metrics.widthPixels;
        }

        // 添加到deviceinfo中
        DeviceInfoUtil.updateScreenInfo(this);
    }


    /**
     * 子类返回标题栏，默认没有
     * @return
     */
    protected EMBaseTitleBar getTitleBar() {
        // Subclasses with a title bar return it here. A non-null result makes startProgress and
        // closeProgress drive the title bar's spinning icon instead of the spinner window.
        return null;
    }

    /**
     * 设置进度条宽高
     * @param progressbarweight 宽度
     * @param progressbarheight 高度
     */
    public void setProgressbarInch(int progressbarweight, int progressbarheight) {
        this.progressbarweight = progressbarweight;
        this.progressbarheight = progressbarheight;
    }

    /**
     * 显示加载进度条
     */
    public void startProgress() {
        // Flag 0 is the lowest level: closeProgress(int) with any flag of 0 or more can close it.
        startProgress(0);
    }

    /**
     * Picks the indicator by whether a title bar exists; the flag matters only for the spinner
     * window, and the title-bar path ignores it.
     */
    public void startProgress(int flag) {
        if (getTitleBar() != null) {
            startNotificationProgress();
        }
        else {
            startDialogProgress(flag);
        }
    }

    private void startDialogProgress(int flag) {

        // If the spinner is already visible, only its tag is overwritten, so the latest start
        // decides which close flag may hide it; e.g. startProgress(5) then startProgress(2) leaves
        // tag "2".
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setTag(String.valueOf(flag));
        }
        else {
            // Otherwise the flag travels as the message's what and is written into the tag on the
            // handler's thread.
            startDialogProgressHandler.sendEmptyMessage(flag);
        }
    }

    /**
     * A no-argument Handler binds to the looper of the thread constructing the activity, so title
     * animations start there even if startProgress is called from another thread.
     */
    private Handler startTitleProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EMBaseTitleBar tb = getTitleBar();
            if (tb == null)
                return;

            // Without a secondary right view, the primary right view spins. With one, it spins
            // only when it is visible and has no text, i.e. is used as an icon; otherwise nothing
            // animates.
            AppCompatCheckedTextView rightCtv2 = tb.getRightSecondaryCtv();

            if (rightCtv2 == null) {
                startTitleProgress(tb.getRightCtv());
            }else if (rightCtv2.getVisibility() == View.VISIBLE &&
                    (rightCtv2.getText() == null || rightCtv2.getText().equals(""))) {
                    startTitleProgress(tb.getRightSecondaryCtv());
            }
        }
    };

    /**
     * 开始title progress 基本逻辑
     */
    private void startNotificationProgress() {
        // The message content is unused; the handler looks up the title bar itself when it runs.
        startTitleProgressHandler.sendEmptyMessage(0);
    }

    private Handler startDialogProgressHandler = new Handler() {
        public void handleMessage(Message msg) {

            Activity activity = BaseActivity.this;
            // The spinner is added only once, and only while the activity isn't finishing, as its
            // own small application window; later starts reuse it.
            if (progressBar == null && !isFinishing()) {
                progressBar = new ProgressBar(activity);
                progressBar.setBackgroundColor(Color.TRANSPARENT);
                progressBar.setIndeterminate(true);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
                params.format = PixelFormat.RGBA_8888;
                // A non-focusable window leaves key input and focus with the activity's main
                // window.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                params.width = progressbarweight;
                params.height = progressbarheight;

                WindowManager wm = activity.getWindowManager();
                wm.addView(progressBar, params);
            }
            if (progressBar != null) {

                progressBar.setVisibility(View.VISIBLE);
                // The start flag is stored as a String so that closeProgress(int) can parse it
                // back.
                progressBar.setTag(String.valueOf(msg.what));
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 关闭进度条
     */
    public boolean closeProgress() {
        // In the title-bar path the result is false only when titleBarRefreshFinished finds an
        // animation not yet started. In the spinner path it is the result of
        // closeProgress(Integer.MAX_VALUE).
        boolean hasClosed = true;

        closeProgressHandler.sendEmptyMessage(0);
        if (getTitleBar() != null) {
            // With no network the title icon is stopped at once. With network it is stopped unless
            // titleBarRefreshFinished reports a rotation whose start time is still negative, in
            // which case it keeps spinning and false is returned.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                //没有网了 直接关闭进度条
                closeTitleProgressHandler.sendEmptyMessage(0);
            } else {
                if (titleBarRefreshFinished(getTitleBar())) {
                    hasClosed = false;
                    Log.v("WCHWCH", "titleBarRefreshFinished");
                } else {
                    closeTitleProgressHandler.sendEmptyMessage(0);
                }
            }
        }
        else {
            // Integer.MAX_VALUE is at least any stored tag, so this passes the flag check whatever
            // start flag was used.
            hasClosed = closeProgress(Integer.MAX_VALUE);
        }

        return hasClosed;
    }

    /**
     * Checks the secondary right view first, then the primary. Returns true when a visible one
     * carries a RotateAnimation whose start time is negative, meaning it has not been given a
     * start time yet; startNow sets one.
     */
    protected boolean titleBarRefreshFinished(EMBaseTitleBar emBaseTitleBar) {
        //如果发现指定view在动画中，返回true
        if (emBaseTitleBar != null) {
            if (emBaseTitleBar.getRightSecondaryCtv() != null) {
                if (emBaseTitleBar.getRightSecondaryCtv().getVisibility() == View.VISIBLE) {
                    if (emBaseTitleBar.getRightSecondaryCtv().getAnimation() instanceof RotateAnimation) {
                        if (emBaseTitleBar.getRightSecondaryCtv().getAnimation().getStartTime() < 0) {
                            return true;
                        }
                    }
                }
            }

            if (emBaseTitleBar.getRightCtv() != null) {
                if (emBaseTitleBar.getRightCtv().getVisibility() == View.VISIBLE) {
                    if (emBaseTitleBar.getRightCtv().getAnimation() instanceof RotateAnimation) {
                        if (emBaseTitleBar.getRightCtv().getAnimation().getStartTime() < 0) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Hides the spinner only when flag is at least the stored start flag. E.g. with tag "3",
     * closeProgress(2) returns false and leaves it, while closeProgress(3) or higher hides it and
     * returns true. Returns false when there is no spinner or it isn't visible.
     */
    public boolean closeProgress(int flag) {
        boolean hasClosed = true;

        if (progressBar == null) {
            hasClosed = false;
        }
        else {
            String tag = (String) progressBar.getTag();
            // A missing tag counts as Integer.MAX_VALUE, so then only that exact flag passes; tags
            // written by this class come from String.valueOf(int), which parseInt accepts.
            int tagValue = tag != null ? Integer.parseInt(tag) : Integer.MAX_VALUE;
            if (flag < tagValue) {
                hasClosed = false;
            }
            else if (progressBar.getVisibility() == View.VISIBLE) {

                // Hiding is posted, so the spinner is still visible at the moment this returns
                // true.
                closeProgressHandler.sendEmptyMessage(0);
            }
            else {
                hasClosed = false;
            }
        }

        return hasClosed;
    }

    private Handler closeTitleProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            EMBaseTitleBar emBaseTitleBar = getTitleBar();

            if (emBaseTitleBar == null)
                return;

            // Mirrors the start handler's choice of view, so the same view that was spun is the
            // one stopped.
            AppCompatCheckedTextView rightCtv2 = emBaseTitleBar.getRightSecondaryCtv();

            if (rightCtv2 == null) {
                closeTitleProgress(emBaseTitleBar.getRightCtv());
            }else if (rightCtv2.getVisibility() == View.VISIBLE
                    && (rightCtv2.getText() == null || rightCtv2.getText().equals(""))) {
                closeTitleProgress(emBaseTitleBar.getRightSecondaryCtv());
            }
        }
    };

    /**
     * Only hides the spinner; it stays attached to the window until removeProgressBar runs in
     * onDestroy.
     */
    private Handler closeProgressHandler = new Handler() {
        public void handleMessage(Message msg) {

            if(progressBar != null) {
                progressBar.setVisibility(View.INVISIBLE);
            }

            super.handleMessage(msg);
        }
    };



    @Override
    protected void onPause() {
        // Undoes the resume-time setup: tracker pause, speed-measurement pause, keyboard hidden,
        // error notifier disabled and push receiver removed, so push dialogs appear only while the
        // activity is resumed.
        super.onPause();

        pageEvent.onPause();
        NetworkSpeedMeasurement.getInstance().pause();

        //隐藏软键盘
        if (getCurrentFocus() != null) {
            // Hiding the keyboard needs the focused view's window token, which is why focus is
            // checked first.
            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (netWorkNtfyManager != null)
            netWorkNtfyManager.setEnabled(false);

        unRegisterPMReceiver();
    }

    /**
     * An anonymous user gets an empty UID; the user info from getUserInfo is wrapped and passed
     * along with it into the session update.
     */
    private void sendLogEvent() {
        EMLogeventUserInfo info = getUserInfo();
        LogEventSession.updateSession(AccountManager.isLoggedIn() ? AccountManager.accountInfo.getUID() : "",
                new MyApplogSessionInfo(info));
    }

    /**
     * 收集交易账号，登录状态等信息
     * @return
     */
    private EMLogeventUserInfo getUserInfo() {
        // Starts as a visitor with an empty cid. A logged-in account with both password and user
        // name counts as a normal login; otherwise the stored login-type string picks a
        // third-party login constant, and an empty or unknown string leaves it as visitor.
        String cid = "";
        int loginType = EMLogeventUserInfo.LOGIN_VISITOR;
        String mTradeID = getCurrentTradeCustomID();
        // Trade type is stock whenever a current trade customer ID exists, and normal when it is
        // empty or null.
        int tradeType = TextUtils.isEmpty(mTradeID) ? EMLogeventUserInfo.TRADE_NORMAL
                : EMLogeventUserInfo.TRADE_STOCK;

        if (AccountManager.isLoggedIn()) {
            cid = AccountManager.accountInfo.getCID();

            if (TextUtils.isEmpty(AccountManager.accountInfo.getUserPswd())
                    || TextUtils.isEmpty(AccountManager.accountInfo.getUserName())) {
                String loginTypeTag = "loginType";
                // Read from the app's shared preferences under key loginType, with an empty
                // default, so equals never sees null.
                String type = AppContext.getContext().getSharedPreferences("eastmoney", MODE_PRIVATE)
                        .getString(loginTypeTag, "");
                if (type.equals("tencent"))
                    loginType = EMLogeventUserInfo.LOGIN_LOGIN_QQ;
                else if (type.equals("sina"))
                    loginType = EMLogeventUserInfo.LOGIN_LOGIN_WEIBO;
                else if (type.equals("weixin"))
                    loginType = EMLogeventUserInfo.LOGIN_LOGIN_WEIXIN;
            } else {
                loginType = EMLogeventUserInfo.LOGIN_LOGIN_NORMAL;
            }
        }

        EMLogeventUserInfo info = new EMLogeventUserInfo();
        info.setUserid(cid);
        info.setLogintype(loginType);
        info.setTradeID(mTradeID);
        info.setTradeType(tradeType);
        info.setNum(SelfStockManager.getInstance().getStockCount(true));// 自选股信息

        return info;
    }

    @Override
    protected void onResume() {

        //记录Event Log 的onResume事件
        pageEvent.onResume();

        // pageEvent.onResume runs before super.onResume, and the permission-gated work runs after
        // it.
        super.onResume();


        doOnResume();
    }

    @TargetApi(23)
    private final void doOnResume() {
        // Below API 23 permissions are granted at install, so the resume work runs directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doNormalResumeThings();  // 低版本直接做
        } else {
            // While the settings-redirect dialog is up, nothing is requested again, so repeated
            // resumes don't stack requests; that dialog's button clears the flag.
            if (!ifPermissionDialogIsShowing) {  // 有对话框显示的时候就不再判断了
                insertDummyPermissionWrapper();   // 先检查权限
            }
        }
    }

    @Override
    public void reSkin(SkinTheme theme) {
        // After a skin change the status bar is tinted again with the new theme's title-bar color;
        // failures are swallowed as in setContentView.
        super.reSkin(theme);
        try{
            onSetStatusBar(this);
        }catch(Throwable e){
            // 状态栏设置失败时忽略
        }
    }

    /**
     * Runs only once storage and phone-state are granted, or below API 23. It re-enables the
     * notifier, resumes speed measurement, registers the push receiver and sends an empty message
     * to permissinsHandler as the resume callback.
     */
    protected void doNormalResumeThings() {
        netWorkNtfyManager = NetErrorHandler.getInstance(BaseActivity.this);

        netWorkNtfyManager.setEnabled(true);

        NetworkSpeedMeasurement.getInstance().resume(false);

        registerPMReceiver();

        if (permissinsHandler != null)
            permissinsHandler.sendEmptyMessage(0);  // 此处相当于做了回调
    }

    /**
     * 从窗口中移除加载进度条
     */
    private void removeProgressBar() {
        // removeViewImmediate detaches the spinner window synchronously; any exception, such as
        // the view not being attached, is only logged.
        try {
            if(progressBar != null){
                getWindowManager().removeViewImmediate(progressBar);
                progressBar = null;
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }


    @Override
    protected void onDestroy() {
        Logger.log("BaseActivity", "remove AC <<<<<<=========" + getClass().toString());

        // closeProgress only posts hide messages, and removeProgressBar then nulls the field, so
        // the posted hide later finds progressBar null and does nothing.
        closeProgress();
        removeProgressBar();
        unRegisterPMReceiver();
        // The auto-login receiver was registered on the application context, so it has to be
        // unregistered there too, or the context would keep this activity reachable through it.
        unregisterAutoLoginErrorReceiver();
        ExitApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }


    /**
     * 关于进度圈的操作特封装了一层,加载圈在此设定--限定本文件内
     */
    ProgressDialog2 mypDialog;

    /**
     * 关于当前屏幕是否处于加载中，是个标识
     */
    public boolean processDialogIsShowing = false;
    // 展示(初始化加载以及手动刷新)
    public void setProgressDialog() {
        // A new dialog is built only when none is showing, so repeated calls don't stack dialogs;
        // it cannot be cancelled by the user.
        if (mypDialog == null || !mypDialog.isShowing()) {
            mypDialog = new ProgressDialog2(BaseActivity.this);
            mypDialog.setDialogStyle(0);
            mypDialog.setTitle(getResources().getString(R.string.app_name));
            mypDialog.setMessage("登录中,请稍候");
            mypDialog.setShowCancel(false);
            mypDialog.setCancelable(false);
            mypDialog.show();
            processDialogIsShowing = true;
        }
    }

    /**
     * Shows the error through the network-error notifier, skipped once the activity is finishing.
     */
    private final Handler failHandler = new Handler() {
        public void handleMessage(Message msg) {

            if (!isFinishing()) {
                NetErrorHandler.getInstance(BaseActivity.this).showError((String) msg.obj);
            }
        }
    };

    /**
     * The error shows only when closeProgress reports the indicator was closed, so a pending title
     * refresh or an already hidden spinner suppresses it; null or empty text becomes a default
     * "data is empty" message.
     */
    protected final void failProgress(String text) {

        if (closeProgress()) {
            text = text == null || text.equals("") ? "数据为空" : text;

            Message message = new Message();
            message.obj = text;

            failHandler.sendMessage(message);
        }
    }

    /**
     * Listens for the local auto-login-error action, tells AppSession, then hands the tip text to
     * autoLoginErrorHandler, which shows the dialog using fixed string resources.
     */
    private BroadcastReceiver autoLoginErrorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("com.elveza.autologin.erroraction")) {
                AppSession.onAutoLoginError();
                String tipMsg = intent.getStringExtra("tipMsg");
                Message msg = autoLoginErrorHandler.obtainMessage();
                msg.obj = tipMsg;
                msg.sendToTarget();
            }
        }

    };
    private Handler autoLoginErrorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Skipped when finishing, since a dialog can't be attached to a finishing window; the
            // positive button routes to the account module's login page and cancel just closes.
            if (!isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(BaseActivity.this);
                dialog.setTitle(R.string.passport_auto_login_error_title);
                dialog.setMessage(R.string.passport_auto_login_error_msg_hint);
                dialog.setCancelable(false);
                dialog.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        ModuleRouter.open(BaseActivity.this,
                                AppModuleConstants.ACCOUNT, "login");
                    }

                }).setNegativeButton("取消", null).show();

                super.handleMessage(msg);
            }
        }

    };

    protected void onReceivePM(IPushMessage pm, int counts) {
        showNotifyDialog(pm, counts);
    }

    /**
     * A fresh receiver is built on each registration, and the flag keeps repeated resumes to one
     * registration. A broadcast without a push_message extra is ignored, and a missing number
     * extra counts as 1.
     */
    protected void registerPMReceiver() {
        if (!isPushRegistered) {

            Logger.debug("registerPMReceiver");

            pmReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    IPushMessage pm = (IPushMessage) intent.getSerializableExtra("push_message");

                    if (pm != null) {
                        int counts = intent.getIntExtra("number", 1);
                        onReceivePM(pm, counts);
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.elveza.android.berlin.pm");
            LocalBroadcastUtil.registerReceiver(this, pmReceiver, filter);

            isPushRegistered = true;
        }
    }

    /**
     * Called from both onPause and onDestroy; the flag makes the second call a no-op, and an
     * exception from unregistering is only printed.
     */
    protected void unRegisterPMReceiver() {

        Logger.debug("unRegisterPMReceiver");

        if (pmReceiver != null) {
            try {
                if (isPushRegistered) {
                    LocalBroadcastUtil.unregisterReceiver(this, pmReceiver);
                    isPushRegistered = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers a login/register chooser when not logged in; "register" opens the same login page
     * with a register=true extra. Returns the login state at call time, so the caller gets false
     * at once while the chooser is still up.
     */
    protected boolean checkLoginState(final Activity activity) {
        if (!AccountManager.isLoggedIn()) {
            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle("")
                    .setItems(new String[]{"登录", "注册"},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    switch (which) {
                                        case 0: // 登录
                                            ModuleRouter.open(activity,
                                                    AppModuleConstants.ACCOUNT, "login");
                                            break;
                                        case 1: // 注册
                                            Bundle b = new Bundle();
                                            b.putBoolean("register", true);
                                            ModuleRouter.openWithExtras(activity,
                                                    AppModuleConstants.ACCOUNT, "login", b);
                                            break;
                                    }
                                    dialog.dismiss();
                                }
                            }).setCancelable(true).create().show();
        }

        return AccountManager.isLoggedIn();
    }

    /**
     * The launcher activity never shows push dialogs; the push becomes a system notification
     * instead.
     */
    private void showNotifyDialog(final IPushMessage pm, int counts) {
        if (pm == null)
            return;

        if (getClass().getName().equals(ActivityNames.LAUNCHER)) {
            EmNotification.getInstance().notifyPM(pm);
            return;
        }

        // Any earlier push dialog is dismissed first, so a burst of pushes shows only the latest.
        if (msgDialog != null && msgDialog.isShowing())
            msgDialog.dismiss();

        String content = pm.getShowDetail(false);
        final String title = pm.getPushTitle(this);

        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(content);
        b.setTitle(title);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PushUtils.handlePushMessage(BaseActivity.this, pm);

                pm.logEvent(BaseActivity.this);

                dialog.dismiss();
            }

        };

        // The positive button reads "upgrade" for update messages and "view" otherwise; either way
        // it hands the push to PushUtils and logs the event.
        b.setPositiveButton(pm instanceof EmUpdateMessage ? "升级" : "查看",
                onClickListener);

        b.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        b.setCancelable(false);

        msgDialog = b.create();
        // If showing the dialog throws, the text falls back to DialogUtils.showMessage as "[title]
        // content".
        try {
            msgDialog.show();
        } catch (Exception e) {
            String msg = '[' + title + "] " + content;
            DialogUtils.showMessage(msg);
        }
    }

    @Override
    public void finish() {
        // When a non-home, non-launcher activity is the last one on the stack, the home activity
        // comes back before finishing. Its existing task is moved to the front if found; otherwise
        // home is started in a new task.
        if (!getClass().getName().equals(ActivityNames.HOME)
                && !getClass().getName().equals(ActivityNames.LAUNCHER)
                && ActivityStackUtil.isLastActivity()) {
            int taskId = getHomeTaskId();
            if (taskId != -1) {
                ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
                am.moveTaskToFront(taskId, 0);
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName(getApplicationContext(), ActivityNames.HOME);
                startActivity(intent);
            }
        }

        super.finish();
    }

    /**
     * Finishes without the return-to-home check, for callers that must close even when this is the
     * last activity.
     */
    public void superFinish() {
        super.finish();
    }

    /**
     * Scans running tasks for one whose root activity is this package's home activity and returns
     * its id, or -1 when none matches or the list is empty.
     */
    private static int getHomeTaskId() {
        ActivityManager manager = (ActivityManager) AppContext.getContext().getSystemService(
                Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(Integer.MAX_VALUE);

        if (tasks != null && tasks.size() > 0) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                if (task.baseActivity != null
                        && task.baseActivity.getPackageName().equals(AppContext.getContext().getPackageName())
                        && task.baseActivity.getClassName().equals(ActivityNames.HOME)) {
                    return task.id;
                }
            }
        }

        return -1;
    }

    public void clearNewsCategory() {
        // Sets both news sync flags in news_sp and writes them with a synchronous commit.
        SharedPreferences saved = getSharedPreferences("news_sp", Context.MODE_PRIVATE);
        saved.edit().putBoolean("issynccollectnews", true)
                .putBoolean("issyncnewschannels", true).commit();
    }

    public boolean openLoginDialog() {
        // Uses back-to flag 2 and no target URI.
        return openLoginDialog(this, 2);
    }

    public static boolean openLoginDialog(Activity activity, int flag) {
        return openLoginDialog(activity, flag, null);
    }

    public static boolean openLoginDialog(Activity activity, int flag, String uri) {
        // Fills in the default title and prompt text, which asks the user to log in first.
        return openLoginDialog(activity, "温馨提示", "此操作需要您先账号登录，立即登录？",
                flag, uri);
    }

    public static boolean openLoginDialog(Activity activity, String title, String message, int flag) {
        return openLoginDialog(activity, title, message, flag, null);
    }

    /**
     * 未登录时弹出登录提示框
     * @param activity 跳转activity
     * @param title    标题
     * @param message  文字
     * @param flag     登录后返回的标志
     * @param uri      登录后跳转的地址
     * @return 是否弹出了登录提示框
     */
    public static boolean openLoginDialog(final Activity activity, String title, String message, final int flag, final String uri) {

        // Returns false without a dialog when isLogin holds; otherwise it always shows the dialog
        // and returns true.
        if (isLogin())
            return false;

        return openLoginDialogOnly(activity, title, message, flag, uri);
    }

    public static boolean openLoginDialogOnly(final Activity activity, String title, String message, final int backToFlag, final String uri){

        return openLoginDialogOnly(activity, title, message, backToFlag, uri, null);
    }

    /**
     * Only the login button acts. It opens the account module's login page with BACK_TO_FLAG, with
     * EXTRA_URI when the URI is non-empty, and with a Messenger wrapping the callback so the login
     * screen can report back. The "later" button has no listener, and a null title falls back to
     * the default.
     */
    public static boolean openLoginDialogOnly(final Activity activity, String title, String message, final int backToFlag, final String uri, final LoginCallback callback) {
        AlertDialogUtils.showDialog(activity, null,
                title == null ? "温馨提示" : title,
                message,
                "登录",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle b = new Bundle();
                        b.putInt("BACK_TO_FLAG", backToFlag);
                        if(!TextUtils.isEmpty(uri)){
                            b.putString("EXTRA_URI", uri);
                        }
                        if (callback != null) {
                            b.putParcelable("EXTRA_MESSAGER", new Messenger(new LoginCallback.CallbackHandler(callback)));
                        }
                        ModuleRouter.openWithExtras(activity,
                                AppModuleConstants.ACCOUNT, "login", b);
                    }
                }, null, null, "下次再说", null);

        return true;
    }

    /**
     * Unlike the static overloads, this calls callback.onFinish right away when already logged in,
     * so callers get one path for both states; it returns whether the dialog was shown.
     */
    public boolean openLoginDialog(LoginCallback callback) {
        boolean isShowing = false;
        if (!isLogin()){
            isShowing = openLoginDialogOnly(this, "温馨提示",
                    "此操作需要您先账号登录，立即登录？",
                    2, null, callback);
        } else if (callback != null) {
            callback.onFinish();
        }
        return isShowing;
    }

    public static boolean isLogin() {
        // Being logged in is not enough: the account's PI must also be non-empty.
        return AccountManager.isLoggedIn() ? StringUtils.isNotEmpty(AccountManager.accountInfo.getPI()) : false;
    }

    /**
     * 登录态和绑定手机号校验
     *
     * @return 直接返回false
     */
    public boolean openAuthDialog() {

        return false;
    }

    /**
     * 当前是否用帐户
     *
     * @return
     */
    public boolean isTradeUserAvailable() {
        // All trade queries delegate to the TradeEntry module, which ModuleRouter looks up on
        // every call.
        return ModuleRouter.getModule(TradeEntry.class).isTradeUserAvailable();
    }

    public boolean hasAnyTradeAccount() {
        return ModuleRouter.getModule(TradeEntry.class).hasAnyTradeAccount();
    }

    public String getCurrentTradeCustomID() {
        return ModuleRouter.getModule(TradeEntry.class).getCurrentTradeCustomID();
    }

    public boolean isHKUSATradeUserAvailable() {
        return ModuleRouter.getModule(TradeEntry.class).isHKUSATradeUserAvailable();
    }

    public boolean hasAnyHKUSATradeAccount() {
        return ModuleRouter.getModule(TradeEntry.class).hasAnyHKUSATradeAccount();
    }

    /**
     * Prefixes the given path with the configured base URL and opens it in the web module with
     * isfund=true.
     */
    public static void openShortcutForZhiShuBao(Context context, String url) {
        Bundle b = new Bundle();
        url = ZhiShuBaoConfig.zhiShuBaoUrl.get() + url;
        b.putString("url", url);
        b.putBoolean("isfund", true);
        ModuleRouter.openModule(context, AppModuleConstants.WEB, b);
    }


    /**
     * Registered on the application context rather than the activity, which is why onDestroy has
     * to pair it with an unregister.
     */
    public void registerAutoLoginErrorReceiver() {
        IntentFilter filter = new IntentFilter("com.elveza.autologin.erroraction");

        LocalBroadcastUtil.registerReceiver(getApplicationContext(), autoLoginErrorReceiver, filter);
    }

    private void unregisterAutoLoginErrorReceiver() {
        // Any exception from unregistering is swallowed.
        try {
            if (autoLoginErrorReceiver != null) {
                LocalBroadcastUtil.unregisterReceiver(getApplicationContext(), autoLoginErrorReceiver);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Request codes that tell the permission flows apart in onRequestPermissionsResult, one case
     * per code; any other code goes to super.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private final int REQUEST_CODE_ASK_CAMERA_PERMISSIONS = 125;
    private final int REQUEST_CODE_ASK_CONTACT_PERMISSIONS = 126;
    private final int REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS = 127;
    private final int REQUEST_CODE_ASK_RECORD_VEDIO_PERMISSIONS = 128;


    /**
     * Optional callbacks set by subclasses. The feature handlers receive an empty message whose
     * what is REQUEST_PERMISSION_SUCCESS (0) or REQUEST_PERMISSION_FAIL (-1); permissinsHandler
     * only marks the end of the resume permission check.
     */
    private Handler permissinsHandler = null;
    private Handler permissinCameraHandler = null;
    private Handler permissinContactHandler = null;
    private Handler permissinAudioHandler = null;
    private Handler permissinVedioHandler = null;

    private boolean ifPermissionDialogIsShowing = false; // 在resume中要判断，所以用这个变量记录对话框的状态

    @TargetApi(23)
    public void insertContactPermissionWrapper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doNotifyReadContact();
            return;
        }

        List<String> permissions = new ArrayList<>();

        addPermission(permissions, Manifest.permission.READ_CONTACTS);

        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_CONTACT_PERMISSIONS);
        } else {
            doNotifyReadContact();
        }
    }

    /**
     * Below API 23 the camera is probed by opening and releasing it; a failed or null open reports
     * failure through doNotifyCameraOpened(false).
     */
    public void checkCameraPermissionUnderSdk23() {
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            doNotifyCameraOpened(false);
            return;
        }

        if (mCamera != null) {
            mCamera.release();
        } else
            doNotifyCameraOpened(false);
    }

    @TargetApi(23)
    public void insertCameraPermissionWrapper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doNotifyCameraOpened(true);
            return;
        }

        List<String> permissions = new ArrayList<>();

        addPermission(permissions, Manifest.permission.CAMERA);

        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_CAMERA_PERMISSIONS);
        } else {
            doNotifyCameraOpened(true);
        }
    }


    @TargetApi(23)
    public void insertAudioPermissionWrapper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doNotifyAudioRecord();
            return;
        }

        List<String> permissions = new ArrayList<>();

        addPermission(permissions, Manifest.permission.RECORD_AUDIO);

        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS);
        } else {
            doNotifyAudioRecord();
        }
    }

    @TargetApi(23)
    public void insertVedioPermissionWrapper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doNotifyVedioRecord(true);
            return;
        }

        List<String> permissions = new ArrayList<>();

        // Camera and audio are requested together under one code, and success requires both.
        addPermission(permissions, Manifest.permission.CAMERA);  // 查看是否有相机权限
        addPermission(permissions, Manifest.permission.RECORD_AUDIO); // 是否有录音权限

        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_RECORD_VEDIO_PERMISSIONS);
        } else {
            doNotifyVedioRecord(true);
        }
    }

    protected void doNotifyReadContact() {
        if (permissinContactHandler != null)
            permissinContactHandler.sendEmptyMessage(REQUEST_PERMISSION_SUCCESS);
    }

    protected void doNotifyCameraOpened(boolean isSuccess) {
        // A failure also shows a camera-permission toast before the handler is told.
        if (!isSuccess)
            Toast.makeText(BaseActivity.this, "获得摄像头权限失败", Toast.LENGTH_SHORT).show();
        if (permissinCameraHandler != null)
            permissinCameraHandler.sendEmptyMessage(isSuccess ? REQUEST_PERMISSION_SUCCESS : REQUEST_PERMISSION_FAIL);
    }

    protected void doNotifyAudioRecord() {
        if (permissinAudioHandler != null)
            permissinAudioHandler.sendEmptyMessage(REQUEST_PERMISSION_SUCCESS);
    }

    protected void doNotifyVedioRecord(boolean isSuccess) {
        if (permissinVedioHandler != null)
            permissinVedioHandler.sendEmptyMessage(isSuccess ? REQUEST_PERMISSION_SUCCESS : REQUEST_PERMISSION_FAIL);
    }

    @TargetApi(23)
    private void insertDummyPermissionWrapper() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doNormalResumeThings();
            return;
        }

        List<String> permissions = new ArrayList<String>();
        addPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermission(permissions, Manifest.permission.READ_PHONE_STATE);


        if (permissions.size() > 0) {
            requestPermissions(permissions.toArray(new String[permissions.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            doNormalResumeThings();
        }
    }

    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

            return true;
        }

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Both entries start as granted and the real results overwrite them, so a
                // permission left out of the request because it was already granted counts as
                // granted; an empty result array therefore also leads to a re-check.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    insertDummyPermissionWrapper();
                } else {
                    // A denial shows a dialog that can't be cancelled, whose only button opens
                    // this app's settings page; the flag keeps doOnResume from requesting again
                    // while it is up.
                    if (!ifPermissionDialogIsShowing) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                                .setTitle(ResourceUtil.getString(R.string.app_name))
                                .setMessage("为保证" + ResourceUtil.getString(R.string.app_name) + "正常使用，请在应用权限设置中打开'存储'和'电话'权限")
                                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri packageURI = Uri.parse("package:" + getPackageName());
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                                        startActivity(intent);
                                        ifPermissionDialogIsShowing = false;
                                    }
                                });
                        builder.setCancelable(false);
                        builder.show();

                        ifPermissionDialogIsShowing = true;
                    }
                }
                break;
            case REQUEST_CODE_ASK_CAMERA_PERMISSIONS:
                // Single-permission cases accept only a first entry that matches the expected
                // permission and is granted; anything else, including empty arrays, counts as
                // failure.
                if (null == permissions || null == grantResults || grantResults.length < 1 || permissions.length < 1
                        || !Manifest.permission.CAMERA.equals(permissions[0]) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    doNotifyCameraOpened(false);
                } else {
                    insertCameraPermissionWrapper();
                }
                break;

            case REQUEST_CODE_ASK_CONTACT_PERMISSIONS:
                if (null == permissions || null == grantResults || grantResults.length < 1 || permissions.length < 1
                        || !Manifest.permission.READ_CONTACTS.equals(permissions[0]) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BaseActivity.this, "获得通讯录权限失败", Toast.LENGTH_SHORT).show();
                } else {
                    insertContactPermissionWrapper();
                }
                break;

            case REQUEST_CODE_ASK_RECORD_AUDIO_PERMISSIONS:
                if (null == permissions || null == grantResults || grantResults.length < 1 || permissions.length < 1
                        || !Manifest.permission.RECORD_AUDIO.equals(permissions[0]) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(BaseActivity.this, "获得录音权限失败", Toast.LENGTH_SHORT).show();
                } else {
                    insertAudioPermissionWrapper();
                }
                break;

            case REQUEST_CODE_ASK_RECORD_VEDIO_PERMISSIONS:
                perms = new HashMap<>();
                perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

                for (int i = 0; i < permissions.length; i++) {
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    insertVedioPermissionWrapper();
                } else {
                    Toast.makeText(BaseActivity.this, "获得视频必要权限失败", Toast.LENGTH_SHORT).show();
                    doNotifyVedioRecord(false);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Shows at most one dialog at a time through the shared flag; its cancel button ends the whole
     * process with System.exit(0).
     */
    private void showPermissionMessageOKCancel(String message, final String okString, final String cancelString, DialogInterface.OnClickListener okOnClickListener) {
        if (!ifPermissionDialogIsShowing) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                    .setMessage(message)
                    .setTitle(ResourceUtil.getString(R.string.app_name))
                    .setPositiveButton(okString, okOnClickListener)
                    .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ifPermissionDialogIsShowing = false;
                            System.exit(0);
                        }
                    });
            builder.setCancelable(false);
            builder.show();
            ifPermissionDialogIsShowing = true;
        }
    }

    /**
     * The cancel button only closes the dialog, and the dialog can't be dismissed any other way.
     */
    private void showMessageOKCancel(String message, String okString, String cancelString, DialogInterface.OnClickListener okOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                .setMessage(message)
                .setPositiveButton(okString, okOnClickListener)
                .setNegativeButton(cancelString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    private void showMessageOKCancel(String message, String okString, String cancelString, DialogInterface.OnClickListener okOnClickListener, DialogInterface.OnClickListener cancelOnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this)
                .setMessage(message)
                .setPositiveButton(okString, okOnClickListener)
                .setNegativeButton(cancelString, cancelOnClickListener);
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Set a handler before starting the flow that should report to it; while a handler is null,
     * its results are dropped.
     */
    public void setPermissinsHandler(Handler permissinsHandler) {
        this.permissinsHandler = permissinsHandler;
    }

    public void setPermissinCameraHandler(Handler permissinCameraHandler) {
        this.permissinCameraHandler = permissinCameraHandler;
    }

    public void setPermissinContactHandler(Handler permissinContactHandler) {
        this.permissinContactHandler = permissinContactHandler;
    }

    public void setPermissinAudioHandler(Handler permissinAudioHandler) {
        this.permissinAudioHandler = permissinAudioHandler;
    }

    public void setPermissinVedioHandler(Handler permissinVedioHandler) {
        this.permissinVedioHandler = permissinVedioHandler;
    }

    /**
     * An existing animation is restarted with startNow. Otherwise an endless linear rotation from
     * 0 to 360 degrees, 700 ms per turn, is attached, with its pivot given as fractions of the
     * view's size.
     */
    protected void startTitleProgress(View view) {
        if (null != view) {
            if (view.getAnimation() != null) {
                view.getAnimation().startNow();
            } else {
                RotateAnimation tempRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .4596354f,
                        Animation.RELATIVE_TO_SELF, .5f);
                tempRotateAnimation.setRepeatCount(-1);
                tempRotateAnimation.setRepeatMode(Animation.RESTART);
                tempRotateAnimation.setInterpolator(new LinearInterpolator());
                tempRotateAnimation.setDuration(700);
                view.startAnimation(tempRotateAnimation);
            }
        }
    }

    /**
     * Cancels the animation but leaves it attached, so the next startTitleProgress restarts it
     * instead of creating a new one.
     */
    protected void closeTitleProgress(View view) {
        if (null != view) {
            Animation animation = view.getAnimation();
            if (null != animation) {
                animation.cancel();
            }
        }
    }

}
