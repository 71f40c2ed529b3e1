/*
 * Shows the logged-in user's account screen, covering avatar, nickname, introduction, V status,
 * password change, phone binding and logout. A tap on the avatar, nickname or introduction row is
 * kept in pendingView. When real-name auth is required, auth info is requested first, and the row
 * opens later through selfEventListener. Other rows open web pages or ModifyNickNameActivity for a
 * result, and onActivityResult updates the screen from what comes back. The avatar path runs
 * through several screens in turn: camera or album, then CropActivity, then upload. All account
 * requests share one requestId, so onEventMainThread acts only on the reply to the latest request.
 * onCreate registers with EventBus only when a user is logged in, and onDestroy unregisters.
 */
package com.elveza.android.account.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.account.LoginManager;
import com.elveza.account.api.AccountApi;
import com.elveza.account.callback.AccountCallback;
import com.elveza.account.event.AccountEvent;
import com.elveza.account.response.PhoneBindChecker;
import com.elveza.account.response.ResponseHelper;
import com.elveza.android.account.R;
import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.AppSession;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.ui.MoreListItemView;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.AvatarLoader;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ToastUtils;
import com.elveza.config.AccountConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.passport.PassportConfigManager;

import de.greenrobot.event.EventBus;

import java.io.File;

public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {

    private EMTitleBar titleBar;
    private TextView nickNameView;
    private TextView introView;
    private TextView vStatusView;
    /**
     * Holds the bitmap decoded from the last crop result; it is shown as the preview and passed to
     * uploadAvatar.
     */
    public Bitmap photoBitmap;
    private ImageView avatarView;

    // 跳转请求码
    private static final int REQ_AVATAR_ALBUM = 0x02;
    /**
     * These codes are matched in onActivityResult and handleCropResult, so each value must differ
     * from the others. REQ_AVATAR_CAMERA also tells handleCropResult to read the fixed temp file
     * rather than the result intent.
     */
    private static final int REQ_AVATAR_CAMERA = 0x01;
    private static final int REQ_NICK_NAME = 0x03;
    private static final int REQ_INTRODUCTION = 0x04;
    private static final int REQ_CROP_PHOTO = 0x05;
    private static final int REQ_PHONE_BIND = 0x06;
    private static final int REQ_USER_ADDV = 0x07;
    private static final int REQ_CHANGE_PASSWORD = 0x08;

    /**
     * Created on the first showProgress call and reused afterwards; it stays null until then,
     * which hideProgress checks.
     */
    protected ProgressDialog progressDialog;
    /**
     * Id of the most recent AccountApi request. Each new request overwrites it, so replies to
     * earlier requests are ignored by onEventMainThread.
     */
    private int requestId;
    /**
     * The order is relied on elsewhere: index 0 is the password item, hidden when the password
     * cannot be modified, and index 2 is the phone item written by refreshPhoneText. itemViews is
     * the parallel array filled in initViews.
     */
    private int[] itemIds = {R.id.change_password_item, R.id.quit_login_item, R.id.change_phone_item};
    private MoreListItemView[] itemViews = new MoreListItemView[itemIds.length];
    /**
     * Recomputed on every onResume by refreshNewTags.
     */
    private boolean normalScreen = true;
    private RelativeLayout userNameLayout;
    private View nickNameDivider;
    private RelativeLayout introLayout;
    private View introDivider;
    /**
     * The avatar, nickname or introduction row whose action waits for the auth check; null when
     * nothing is pending.
     */
    private View pendingView;

    /**
     * Runs the pending row action and then clears it. It is called directly when no auth is
     * needed, after a successful code-1018 reply, or through RealNameAuthHelper.handleAuthResult
     * in onActivityResult.
     */
    RealNameAuthHelper.SelfEventListener selfEventListener = new RealNameAuthHelper.SelfEventListener() {
        @Override
        public void dealSelfEvent() {
            // With pendingView null, dispatchPendingClick does nothing, so a second call after
            // clearing has no effect.
            dispatchPendingClick(pendingView);
            pendingView = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the screen finishes before any layout is set, because the rest
        // of the setup reads AccountManager.currentUser.
        if (!AccountManager.isLoggedIn()) {
            DialogUtils.showToastWithGravity("账号尚未登录，请先尝试登录账号", Gravity.CENTER, 0);
            finish();
        } else {
            // The handler is a field initializer, so it already exists here before being passed to
            // the base class.
            setPermissinCameraHandler(handler);
            setContentView(R.layout.account_activity_account_manager);
            initViews();

            // Loads the server avatar with switchuser as the placeholder; refreshVStatus repeats
            // this on every resume.
            AvatarLoader.loadAvatar(avatarView, 0, R.drawable.switchuser, AccountManager.currentUser.getUID(),
                    AvatarLoader.getAvatarSize(), 0);

            EventBus.getDefault().register(this);
        }
    }

    /**
     * A message with what == 0 starts takePhoto; all other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    takePhoto();
                    break;
                default:
                    break;
            }
        }
    };

    private void initViews() {
        titleBar = (EMTitleBar) findViewById(R.id.titleBar);
        titleBar.setTitleText(ResourceUtil.getString(R.string.account_manager_title));
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nickNameView = (TextView) findViewById(R.id.nick_name_tv);
        introView = (TextView) findViewById(R.id.introduction_tv);

        // Each item gets the same title size and this activity as its click listener. The phone
        // item and its divider are hidden when binding is turned off in AccountConfig.
        for (int i = 0; i < itemIds.length; i++) {
            itemViews[i] = (MoreListItemView) findViewById(itemIds[i]);
            itemViews[i].setTitleTextSize(16, 2);
            if (!AccountConfig.isShowBindMobile.get() && itemIds[i] == R.id.change_phone_item) {
                itemViews[i].setVisibility(View.GONE);
                findViewById(R.id.bindphone_divider).setVisibility(View.GONE);
            }
            itemViews[i].setOnClickListener(this);
        }

        if (!PhoneBindChecker.canModifyPassword()) {
            // Index 0 is change_password_item because of the itemIds order.
            itemViews[0].setVisibility(View.GONE);
        }

        // Runs here and again in onResume, so the number is current after returning from the
        // phone-change page.
        refreshPhoneText();

        avatarView = (ImageView) findViewById(R.id.photo_iv);

        if (AccountManager.isLoggedIn()) {
            nickNameView.setText(AccountManager.currentUser.getNickName());
            introView.setText(AccountManager.currentUser.getIntro());
        }

        userNameLayout = (RelativeLayout) findViewById(R.id.user_nick_name_r1);
        nickNameDivider = findViewById(R.id.nick_name_divider);
        introLayout = (RelativeLayout) findViewById(R.id.user_introduction_r1);
        introDivider = findViewById(R.id.introduce_divider);
        vStatusView = (TextView) findViewById(R.id.add_v_status_tv);
        // These three rows share onClick, which sends them through the network and auth checks.
        findViewById(R.id.user_photo_r1).setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);

        findViewById(R.id.apply_add_v_r1).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing first ensures a row left pending by an earlier, unfinished auth attempt cannot
        // open later.
        pendingView = null;
        if (id == R.id.apply_add_v_r1) {
            EMLogEvent.w(v, "zh.sqjv");
            openWebPage(PassportConfigManager.getInstance().getUrlForKey("AddV", null), REQ_USER_ADDV);
        } else if (id == R.id.change_password_item) {
            EMLogEvent.w(AccountManagerActivity.this, "manage.password");
            openWebPage(PassportConfigManager.getInstance().getUrlForKey("UpdatePwd", null),
                    REQ_CHANGE_PASSWORD);
        } else if (id == R.id.quit_login_item) {
            showLogoutDialog();
        } else if (v.getId() == R.id.change_phone_item) {
            openWebPage(AccountConfig.changePhone.get(), REQ_PHONE_BIND);
        } else if (id == R.id.user_photo_r1 || id == R.id.user_nick_name_r1 || id == R.id.user_introduction_r1) {
            // Only the three profile rows need the network check; the other items open web pages
            // or dialogs without it.
            if (!NetworkUtil.isNetworkAvailable(AccountManagerActivity.this)) {
                // 网络不可用给提示
                ToastUtils.showToastResDefault(R.string.network_error_hint);
            } else {
                pendingView = v;
                // When auth is required, the row is only remembered and auth info is requested.
                // The code-1018 branch of onEventMainThread later continues with pendingView.
                // Otherwise the row opens at once.
                boolean needAuth = RealNameAuthHelper.needsAuth(AccountConfig.changeNickNameOrIntroRealNameOptType.
                        getCurrentConfig());
                if (needAuth) {
                    showProgress(ResourceUtil.getString(R.string.get_user_info_hint));
                    requestId = AccountApi.getInstance().requestAuthInfo().requestId;
                } else {
                    selfEventListener.dealSelfEvent();
                }
            }
        }
    }

    /**
     * 执行头像、昵称或简介条目的点击
     */
    private void dispatchPendingClick(View view) {
        // modifyType is 1 for the nickname and 2 for the introduction. The page is prefilled with
        // the text currently shown in the matching TextView.
        if (view != null) {
            if (view.getId() == R.id.user_photo_r1) {
                showAvatarDialog(view);
            } else if (view.getId() == R.id.user_nick_name_r1) {
                EMLogEvent.w(view, "manage.nickname");
                openModifyPage(ResourceUtil.getString(R.string.modify_alias_title), 1,
                        nickNameView.getText().toString(), REQ_NICK_NAME);
            } else if (view.getId() == R.id.user_introduction_r1) {
                EMLogEvent.w(view, "manage.jianjie");
                openModifyPage(ResourceUtil.getString(R.string.modify_intro_title), 2,
                        introView.getText().toString(), REQ_INTRODUCTION);
            }
        }
    }

    /**
     * Opens the H5 module page with the given url; its result returns to onActivityResult under
     * requestCode.
     */
    private void openWebPage(String url, int requestCode) {
        Intent intent = ModuleRouter.getModule(H5Module.class).createIntent(this);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the title, type and current text under the keys titleName, modifyType and
     * modifyContent.
     */
    private void openModifyPage(String title, int modifyType, String content, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, ModifyNickNameActivity.class);
        intent.putExtra("titleName", title);
        intent.putExtra("modifyType", modifyType);
        intent.putExtra("modifyContent", content);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes run on each resume so that changes made on web pages show up without
        // restarting the screen.
        refreshNewTags();
        refreshVStatus();
        refreshPhoneText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void refreshPhoneText() {
        // Shows the bound number, or the text 未绑定 when the current user's number is empty.
        if (itemViews[2] != null && !TextUtils.isEmpty(AccountManager.currentUser.getuMobPhone())) {
            itemViews[2].setRightText(AccountManager.currentUser.getuMobPhone());
        } else {
            itemViews[2].setRightText("未绑定");
        }
    }

    /**
     * Chooses new_tag1 on normal screens and new_tag on 240x320 or 320x480 screens for every item.
     */
    private void refreshNewTags() {
        normalScreen = isNormalScreen();
        for (int i = 0; i < itemViews.length; i++) {
            if (normalScreen) {
                itemViews[i].setNewImageResource(R.drawable.new_tag1);
            } else {
                itemViews[i].setNewImageResource(R.drawable.new_tag);
            }
        }
    }

    /**
     * 非 240x320、320x480 的屏幕返回 true
     */
    private boolean isNormalScreen() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float vheight = dm.heightPixels;
        float vwidth = dm.widthPixels;
        // The width and height are compared exactly and in order. For example, 320 wide by 480
        // high returns false, while 480 by 320 in landscape returns true.
        if ((vwidth == 240 && vheight == 320) || (vwidth == 320 && vheight == 480)) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs first for every result, so an auth result reaches selfEventListener whatever its
        // resultCode.
        RealNameAuthHelper.handleAuthResult(requestCode, selfEventListener);
        // A resultCode of 4096 is handled apart from RESULT_OK; for any request other than
        // REQ_USER_ADDV it is ignored.
        if (resultCode == 4096) {
            // 加V页面登录成功后刷新用户信息
            if (requestCode == REQ_USER_ADDV) {
                requestUserInfo();
            }
        } else {
            // Runs for every other result. It acts only on RESULT_OK with an avatar or crop code,
            // so the other codes pass through to the switch below.
            handleCropResult(requestCode, resultCode, data);
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQ_NICK_NAME:
                        // The returned text replaces the shown value directly, without reloading
                        // the user.
                        nickNameView.setText(data.getStringExtra("nickname"));
                        break;
                    case REQ_INTRODUCTION:
                        introView.setText(data.getStringExtra("intro"));
                        break;
                    case REQ_CHANGE_PASSWORD:
                        if (data != null) {
                            // A valid apiContext triggers a login with it. The reply is matched by
                            // requestId and closes the progress dialog in the code-1015/1018/1019
                            // branch of onEventMainThread.
                            String context = data.getStringExtra("apiContext");
                            if (StringUtils.isValid(context)) {
                                ToastUtils.showToastResDefault(R.string.modify_password_success_hint);
                                showProgress(ResourceUtil.getString(R.string.get_user_info_hint));
                                requestId = AccountApi.getInstance().loginWithApiContext(context).requestId;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the activity is finishing, every key is consumed. Otherwise only back is handled
        // here, and it simply finishes.
        if (!isFinishing()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return true;
    }

    private void showLogoutDialog() {
        EMLogEvent.w(AccountManagerActivity.this, "manage.logout");

        // Confirming logs out through LoginManager, clears the AppSession login state and closes
        // this screen; cancelling only dismisses the dialog.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginManager.getInstance().logout();
                AppSession.exitLoginStatus();
                finish();
            }
        };

        DialogUtils
                .showTwoButtonDialog(this, ResourceUtil.getString(R.string.warm_hint),
                        ResourceUtil.getString(R.string.exit_account_hint), ResourceUtil.getString(R.string.sure),
                        ResourceUtil.getString(R.string.cancel), listener,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                );
    }

    /**
     * 主线程回调
     */
    public void onEventMainThread(AccountEvent event) {
        // Stale replies are dropped. For example, if requestId is 5, an upload reply carrying id 4
        // is ignored.
        if (event != null && event.getRequestId() == requestId) {
            final int code = event.getType();
            // 提交用户头像的请求，隐藏进度条标识
            if (code == 1020) {
                hideProgress();
                // On a network error the server avatar is reloaded, replacing the local preview
                // set in handleCropResult.
                if (event.isNetworkError()) {
                    ToastUtils.showToastResDefault(R.string.network_error_hint);
                    AvatarLoader.loadAvatar(avatarView, 0, R.drawable.switchuser, AccountManager.currentUser.getUID(),
                            AvatarLoader.getAvatarSize(), 0);
                } else {
                    try {
                        // The data is expected to be a String array. Unless element 0 equals "0",
                        // the server avatar is reloaded over the preview, and a non-empty element
                        // 1 is shown as a toast. An exception from the cast or indexing is caught
                        // and ignored, which leaves the preview in place.
                        String[] strArr = (String[]) event.getData();
                        if (strArr[0] == null || !strArr[0].equals("0")) {
                            AvatarLoader.loadAvatar(avatarView, 0, R.drawable.switchuser,
                                    AccountManager.currentUser.getUID(), AvatarLoader.getAvatarSize(), 0);
                        }
                        String message = strArr[1];
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtils.showToastDefault(message);
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // These three codes go through ResponseHelper.handleLoginResult, and every callback
            // path hides the progress dialog.
            if (code == 1015 || code == 1018 || code == 1019) {
                ResponseHelper.handleLoginResult(event, new AccountCallback() {
                    @Override
                    public void fail(String COM_RET_CODE, String COM_RET_MEMO) {
                        hideProgress();
                    }

                    @Override
                    public void success() {
                        hideProgress();
                        // Code 1015 refreshes the V status label and row visibility from the
                        // updated user.
                        if (code == 1015) {
                            refreshVStatus();
                        }
                        if (code == 1018) {
                            // If beginAuthFlow returns false, the row is opened now. If it
                            // returns true, opening is left to selfEventListener, which the auth
                            // result later reaches through onActivityResult.
                            if (pendingView != null && !RealNameAuthHelper.beginAuthFlow(AccountManagerActivity.this,
                                    AccountConfig.changeNickNameOrIntroRealNameOptType.getCurrentConfig(),
                                    RemoteConfigManager.getInstance().getUserNameText(), selfEventListener)) {
                                selfEventListener.dealSelfEvent();
                            }
                        }
                    }

                    @Override
                    public void dealNetworkError() {
                        hideProgress();
                        ToastUtils.showToastResDefault(R.string.network_error_hint);
                    }
                });
            }
        }
    }

    /**
     * 请求用户信息数据
     */
    public void requestUserInfo() {
        requestId = AccountApi.getInstance().requestUserInfo(AccountManager.currentUser.getCToken(),
                AccountManager.currentUser.getUToken(), AccountManager.currentUser.getPI()).requestId;
    }

    /**
     * 刷新V用户审核信息
     */
    private void refreshVStatus() {
        // All four views are made visible first, so a status that moves away from 2 or 3 shows the
        // rows again. For example, "3" sets the v_pass_audit label and hides the nickname and
        // introduction rows. Any other number leaves the label empty. A non-numeric value such as
        // "abc" throws NumberFormatException, which is caught, leaving the label empty and the
        // rows visible.
        String str = "";
        String vStatus = AccountManager.currentUser.getvTypeStatus();
        userNameLayout.setVisibility(View.VISIBLE);
        nickNameDivider.setVisibility(View.VISIBLE);
        introLayout.setVisibility(View.VISIBLE);
        introDivider.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(vStatus)) {
            try {
                switch (Integer.parseInt(vStatus)) {
                    case 0:
                        str = ResourceUtil.getString(R.string.v_certified);
                        break;
                    case 1:
                        str = ResourceUtil.getString(R.string.v_not_audit);
                        break;
                    case 2:
                        str = ResourceUtil.getString(R.string.v_in_audit);
                        userNameLayout.setVisibility(View.GONE);
                        nickNameDivider.setVisibility(View.GONE);
                        introLayout.setVisibility(View.GONE);
                        introDivider.setVisibility(View.GONE);
                        break;
                    case 3:
                        str = ResourceUtil.getString(R.string.v_pass_audit);
                        userNameLayout.setVisibility(View.GONE);
                        nickNameDivider.setVisibility(View.GONE);
                        introLayout.setVisibility(View.GONE);
                        introDivider.setVisibility(View.GONE);
                        break;
                    case 9:
                        str = ResourceUtil.getString(R.string.v_cancel);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        vStatusView.setText(str);
        // Reloads the server avatar on every call, including each onResume.
        AvatarLoader.loadAvatar(avatarView, 0, R.drawable.switchuser, AccountManager.currentUser.getUID(),
                AvatarLoader.getAvatarSize(), 0);
    }

    /**
     * 显示加载进度条
     *
     * @param message 提示文字
     */
    protected void showProgress(final String message) {
        // Safe to call off the main thread because the work is posted to the UI thread. A single
        // dialog is reused, and its message is updated on every call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isFinishing()) {
                        // The dialog is built only once. setCancelable(false) stops the default
                        // back handling, so the key listener below dismisses it on the first,
                        // non-repeated back press.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(AccountManagerActivity.this);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                            progressDialog.setTitle(ResourceUtil.getString(R.string.app_name));
                            progressDialog.setMessage(message);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setCancelable(false);
                            // set key listener
                            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // 返回键关闭进度条
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && event.getRepeatCount() == 0) {
                                        progressDialog.dismiss();
                                    }
                                    return false;
                                }
                            });
                        }
                        // Updating the message on each call lets one dialog show a new hint for
                        // each request.
                        progressDialog.setMessage(message);
                        if (!progressDialog.isShowing()) {
                            progressDialog.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 隐藏加载进度条
     */
    protected void hideProgress() {
        // If no dialog was ever created nothing is posted. The null and isShowing checks are
        // repeated inside the Runnable because it runs later on the UI thread.
        if (progressDialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 摄像头权限校验并拍照
     */
    private void takePhotoWithPermission() {

        // On API 23 and later the camera path goes through insertCameraPermissionWrapper, which
        // receives the handler set in onCreate. Earlier versions grant permissions at install
        // time, so the photo is taken directly.
        if (Build.VERSION.SDK_INT >= 23) {
            insertCameraPermissionWrapper();
        } else {
            takePhoto();
        }
    }

    /**
     * 由 URI 获取文件路径
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {

            String scheme = uri.getScheme();
            if (scheme == null)
                path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    private void takePhoto() {
        try {
            // A stale file is deleted first, so the exists check in handleCropResult only finds an
            // image written by this capture.
            File temp = new File(Environment.getExternalStorageDirectory(), "em_temp.jpg");
            if (temp.exists()) {
                temp.delete();
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to the temp file, and the REQ_AVATAR_CAMERA branch
            // reads it back from there instead of from the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
            startActivityForResult(intent, REQ_AVATAR_CAMERA);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pickPhoto() {
        try {
            // If no activity can handle the pick intent, startActivityForResult throws, and a
            // toast reports that no album was found.
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQ_AVATAR_ALBUM);
        } catch (Exception e) {
            ToastUtils.showToastResDefault(R.string.not_find_photo_album_hint);
        }
    }

    private void cropPhoto(Uri uri) {
        Intent intent = new Intent(this, CropActivity.class);
        // CropActivity receives a file path rather than a Uri; the path is null when
        // getPathFromUri cannot resolve the Uri.
        intent.putExtra("cropFilePath", AccountManagerActivity.getPathFromUri(this, uri));
        startActivityForResult(intent, REQ_CROP_PHOTO);
    }

    /**
     * 选择头像来源：相册或拍照
     */
    private void showAvatarDialog(View v) {
        EMLogEvent.w(v, "manage.touxiang");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values of which follow the array order below: 0 is the album and 1 is the
                // camera.
                switch (which) {
                    case 0:
                        pickPhoto();
                        break;
                    case 1:
                        // The camera needs mounted external storage because the temp file is
                        // written there.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            takePhotoWithPermission();
                        } else {
                            ToastUtils.showToastResDefault(R.string.not_find_sd_card_hint);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        DialogUtils
                .showListDialogWithCancel(this, "", new String[]{
                        ResourceUtil.getString(R.string.get_photo_from_album),
                        ResourceUtil.getString(R.string.get_photo_from_take)
                }, listener);
    }

    /**
     * 处理拍照、相册与裁剪的返回结果
     */
    private void handleCropResult(int requestCode, int resultCode, Intent data) {
        // This is the middle of the avatar chain. Album and camera results go to cropPhoto, and a
        // successful crop is decoded, previewed and uploaded.
        if (resultCode == RESULT_OK) {
            // 原图、相册、裁剪
            switch (requestCode) {
                case REQ_CROP_PHOTO: {
                    if (data != null) {
                        // CropActivity reports success in CROP_RESULT_FLAG and the saved file in
                        // CROP_SAVE_PATH_FLAG; an empty path is skipped with no message.
                        boolean result = data.getBooleanExtra("CROP_RESULT_FLAG", false);
                        try {
                            if (result) {
                                String cropPath = data.getStringExtra("CROP_SAVE_PATH_FLAG");
                                if (cropPath != null && !cropPath.equals("")) {
                                    Uri temp = Uri.fromFile(new File(cropPath));
                                    photoBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), temp);

                                    if (photoBitmap != null) {
                                        // The rounded preview is shown before the upload finishes;
                                        // the code-1020 branch of onEventMainThread reloads the
                                        // server avatar when the upload fails.
                                        avatarView.setBackgroundResource(0);
                                        avatarView.setImageBitmap(BitmapUtils
                                                .toRoundBitmap(photoBitmap, 4));
                                        avatarView.setVisibility(View.VISIBLE);
                                        showProgress(ResourceUtil.getString(R.string.submitting_hint));
                                        requestId = AccountApi.getInstance().uploadAvatar(photoBitmap).requestId;
                                    }
                                }
                            } else {
                                ToastUtils.showToastResDefault(R.string.crop_photo_error_hint);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Hides the dialog in case showProgress had already run before the
                            // exception.
                            hideProgress();
                        }
                    } else {
                        ToastUtils.showToastResDefault(R.string.crop_photo_error_hint);
                    }
                    break;
                }
                case REQ_AVATAR_ALBUM: {
                    if (data != null) {
                        // The album returns a content Uri, which cropPhoto turns into a file path.
                        cropPhoto(data.getData());
                    }
                    break;
                }
                case REQ_AVATAR_CAMERA: {
                    // The camera result does not use data; the temp file's existence decides
                    // whether cropping starts.
                    File temp = new File(Environment.getExternalStorageDirectory(), "em_temp.jpg");
                    if (temp.exists()) {
                        // 裁剪
                        cropPhoto(Uri.fromFile(temp));
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

}
