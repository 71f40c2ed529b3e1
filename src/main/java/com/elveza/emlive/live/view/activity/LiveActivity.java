/*
 * Hosts a single LivePlayFragment in content_layout and settles the login state handed in through
 * intent extras before that fragment is built. restoreLoginState reads the channel, source and
 * token extras and compares the incoming uid, in encrypted form, with the one kept in SharedPrefs.
 * Depending on the result, it reuses the current session, clears it, or starts an SDK auto-login
 * whose outcome returns through onEvent(AccountEvent). applyAccount saves a resolved account, logs
 * it into AccountSession and passes it to the fragment. Back presses, touch events and some
 * activity results are forwarded to the fragment.
 */
package com.elveza.emlive.live.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elveza.android.im.ImClientFactory;
import com.elveza.android.im.event.ImLogEvent;
import com.elveza.emlive.R;
import com.elveza.emlive.common.util.LoginStore;
import com.elveza.emlive.home.manager.im.ImServiceManager;
import com.elveza.emlive.home.request.SuggestUploadRequest;
import com.elveza.emlive.live.view.fragment.LivePlayFragment;
import com.elveza.emlive.sdk.EmliveSdk;
import com.elveza.emlive.sdk.SdkConfig;
import com.elveza.emlive.sdk.account.AccountEvent;
import com.elveza.emlive.sdk.account.AccountSession;
import com.elveza.emlive.sdk.account.model.Account;
import com.elveza.emlive.sdk.account.model.LoginResponse;
import com.elveza.emlive.sdk.channel.model.RecordEntity;
import com.elveza.emlive.user.view.activity.BaseQQShareActivity;
import com.elveza.live.ui.ToastUtil;
import com.langke.android.util.SharedPrefs;
import com.langke.android.util.crypto.CryptoUtils;
import com.elveza.android.util.log.Logger;

import de.greenrobot.event.EventBus;

public class LiveActivity extends BaseQQShareActivity {

    private static final String TAG = LiveActivity.class.getSimpleName();

    /**
     * Filled from the "channelId" extra, or -1 when it is absent; onNewIntent replaces it.
     */
    private int channelId;

    private RecordEntity channelRecord;

    /* 进入直播间的来源 */
    private int fromSource = 0;

    private LivePlayFragment livePlayFragment;

    // 直播间横滑是否有效
    private boolean isNotScroll;

    /**
     * Static, so every instance shares one real-name flag. It is refreshed from the launch intent
     * and from the results of requests 1001 and 1002.
     */
    public static boolean isRealNameCertified = false;

    @Override
    protected void setupStatusBar() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prepareWindow();
        super.onCreate(savedInstanceState);
        // Must run before setupPlayFragment, because it fills channelId, channelRecord and
        // fromSource, which become the fragment's arguments.
        if (!restoreLoginState()) {
            finish();
        }
        isNotScroll = getIntent().getBooleanExtra("is_not_scroll", true);
        setContentView(R.layout.activity_live);

        // Keeps the screen on while the room is open; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setupPlayFragment();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, "onNewIntent");
        // Only the channel id is re-read here; fromSource keeps the value from the intent that
        // created the activity.
        channelId = intent.getIntExtra("channelId", -1);
        livePlayFragment.switchChannelFrom(channelId, fromSource);
    }

    @Override
    protected void initTitleBar() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // IM服务未运行时重启服务，已运行但未连接时重新连接
        if (!ImClientFactory.isServiceRunning()) {
            Logger.error("em_im service not running");
            ImServiceManager.startService();
        } else {
            if (!ImClientFactory.isConnected()) {
                Logger.error("em_im service is running but not connected");
                ImClientFactory.reconnect();
            } else {
                Logger.error("em_im service running and connected");
            }
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initSwipeBack() {
        setSwipeBackEnable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back handling is left to the fragment; super.onBackPressed is not called here.
        livePlayFragment.handleBackPressed();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event first goes to the window's views. The returned value comes only from
        // onTouchEvent, so it is the fragment's answer while the fragment is resumed, and false
        // otherwise.
        getWindow().superDispatchTouchEvent(ev);
        return onTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (livePlayFragment != null && livePlayFragment.isResumed()) {
            return livePlayFragment.handleTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Requests 10 and 996 are passed to the fragment unchanged.
                dispatchActivityResult(requestCode, resultCode, data, livePlayFragment);
                break;
            case 996:
                dispatchActivityResult(requestCode, resultCode, data, livePlayFragment);
                break;
            case 1001:
                // Result of showLoginDialog's request. The returned tokens start an auto-login,
                // and the uid is stored encrypted under EMUId, so the next restoreLoginState
                // compares against it. Both AccountEvent handlers call hideLoadingDialog first.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String emcToken = data.getStringExtra("EMCToken");
                    String emuToken = data.getStringExtra("EMUToken");
                    isRealNameCertified = data.getBooleanExtra("EMRealNameCertificated", false);

                    // 设置uid
                    String uid = data.getStringExtra("EMUId");
                    String encryptUid = CryptoUtils.Encryptor.encrypt(uid);
                    SharedPrefs.putString("EMUId", encryptUid);

                    // 自动登录
                    EmliveSdk.getInstance().autoLogin(emcToken, emuToken);
                    showLoadingDialog("登录中", true);
                }
                break;
            case 1002:
                // Result of showRealNameDialog; only the certification flag is updated.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    isRealNameCertified = data.getBooleanExtra("EMRealNameCertificated", false);
                }
                break;
        }
    }

    @Override
    public void finish() {
        // Every finish call goes through exitActivity instead of the default finish.
        exitActivity();
    }

    private void dispatchActivityResult(int requestCode, int resultCode, Intent data, Fragment... fragments) {
        for (Fragment fragment : fragments) {
            // Fragments that are null or not added are skipped, so a result that arrives while the
            // fragment is not attached is dropped.
            if (fragment != null && fragment.isAdded()) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void setupPlayFragment() {
        Bundle bundle = new Bundle();

        livePlayFragment = new LivePlayFragment();
        bundle.putInt("channelId", channelId);
        bundle.putInt("from", fromSource);
        bundle.putSerializable("channel", channelRecord);
        bundle.putBoolean("is_not_scroll", isNotScroll);
        livePlayFragment.setArguments(bundle);

        attachFragment();
    }

    private void attachFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_layout, livePlayFragment);
        // commit is asynchronous, so the fragment is attached after this call returns, not inside
        // it.
        fragmentTransaction.commit();
    }

    private boolean restoreLoginState() {
        channelId = getIntent().getIntExtra("channelId", -1);
        channelRecord = (RecordEntity) getIntent().getSerializableExtra("channel");
        fromSource = getIntent().getIntExtra("from", 0);
        String emcToken = getIntent().getStringExtra("EMCToken");
        String emuToken = getIntent().getStringExtra("EMUToken");
        String uid = getIntent().getStringExtra("EMUId");
        isRealNameCertified = getIntent().getBooleanExtra("EMRealNameCertificated", false);
        // An empty or missing uid becomes null, which the branches below treat as a guest entry.
        // Any other uid is compared only in encrypted form.
        String encryptedUid = TextUtils.isEmpty(uid) ? null : CryptoUtils.Encryptor.encrypt(uid);

        String storedUid = SharedPrefs.getString("EMUId", null);

        // 关于uid
        // <1> 如果本地为空，则把拿到的uid混淆后存入本地
        // <2> 如果拿到的uid为空，则以游客方式登录
        // <3> 如果本地和拿到的uid相同，则以已登录方式登录
        // <4> 如果本地和拿到的uid不同，则保存新的uid并以新的uid登录

        if (TextUtils.isEmpty(storedUid)) { // <1>
            // clear local cache
            clearLoginCache();
            // applyAccount(null) clears LoginStore only.
            applyAccount(null);

            // With no stored uid and a non-empty incoming one, the encrypted uid is stored and an
            // auto-login starts with the intent tokens.
            if (!TextUtils.isEmpty(encryptedUid)) {
                SharedPrefs.putString("EMUId", encryptedUid);
                //自动登录
                EmliveSdk.getInstance().autoLogin(emcToken, emuToken);
                showLoadingDialog(getResources().getString(R.string.auto_logining), true);
            }
        } else {
            if (TextUtils.isEmpty(encryptedUid)) { // <2>
                // clear local cache
                clearLoginCache();
                applyAccount(null);
            } else if (encryptedUid.equals(storedUid) && AccountSession.isLoggedIn()) { // <3>
                // Case <3> needs both a matching uid and an active session; a matching uid with no
                // session falls through to <4> and logs in again. The fragment is not created yet
                // at this point, so applyAccount skips the reconnect.
                applyAccount(AccountSession.getAccount());
            } else { // <4>
                // clear local cache
                clearLoginCache();
                applyAccount(null);

                SharedPrefs.putString("EMUId", encryptedUid);
                //自动登录
                EmliveSdk.getInstance().autoLogin(emcToken, emuToken);
                showLoadingDialog(getResources().getString(R.string.auto_logining), true);
            }
        }
        return true;
    }

    @SuppressWarnings("unused")
    public void onEvent(AccountEvent event) {
        // Type 9 is handled as an auto-login result and type 21 as a login result; other types are
        // ignored.
        switch (event.type) {
            case 9:
                handleAutoLoginResult(event);
                break;
            case 21:
                handleLoginResult(event);
                break;
        }
    }

    private void handleLoginResult(AccountEvent event) {
        hideLoadingDialog();
        if (event.success) {
            LoginResponse response = (LoginResponse) event.data;
            // Code 0 is treated as success; any other code shows the response message as a toast.
            if (response.getCode() == 0) {
                Account account = response.getData();
                // Accounts flagged as needing init are not applied here. Their data goes to
                // initUserInfo instead, with a null nickname sent as empty and any gender other
                // than 2 sent as 1 (for example, 0 becomes 1).
                if (account.isNeedInit() && getIntent() != null) {
                    String nickName = account.getDisplayName();
                    int gender = account.getGender();
                    String apiContext = account.getApiContext();
                    String registerTime = account.getRegisterTime();
                    nickName = nickName == null ? "" : nickName;
                    gender = gender == 2 ? 2 : 1;
                    EmliveSdk.getInstance().initUserInfo(nickName, gender, apiContext, registerTime);
                } else {
                    applyAccount(account);
                }
            } else {
                ToastUtil.show(response.getMsg());
            }
        } else {
            ToastUtil.showNetworkError();
        }
    }

    private void handleAutoLoginResult(AccountEvent event) {
        hideLoadingDialog();
        if (event.success) {
            LoginResponse response = (LoginResponse) event.data;
            if (response.getCode() == 0) {
                // Unlike handleLoginResult, no init check is made: every successful auto-login
                // account is applied directly.
                applyAccount(response.getData());
            } else {
                ToastUtil.show(response.getMsg());
            }
        } else {
            ToastUtil.showNetworkError();
        }
    }

    //注意线上日志输出level
    public void onEvent(ImLogEvent messageReceivedEvent) {
        // Each ImLogEvent is logged at error level and triggers an upload request to the SDK API
        // host.
        Logger.error("em_log receive:" + messageReceivedEvent);
        SuggestUploadRequest request = new SuggestUploadRequest("IM日志", 1);
        request.execute(SdkConfig.API_HOST + "/lvbpages/Api/ApiSuggest/SuggestUpload");
    }

    public void showLoginDialog() {
        // The positive button starts the account screen for request 1001, whose result
        // onActivityResult handles.
        final MaterialDialog dialog = new MaterialDialog.Builder(this).content("您还未登录，请先登录").positiveText("去登录").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent("com.elveza.live.to.get.dfcft.account");
                startActivityForResult(intent, 1001);
            }
        }).build();
        dialog.show();
    }

    public void showRealNameDialog() {
        // The positive button starts the certification screen for request 1002, whose result only
        // updates isRealNameCertified.
        final MaterialDialog dialog = new MaterialDialog.Builder(this).content("请先实名认证").positiveText("去实名").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Intent intent = new Intent("com.elveza.live.to.get.dfcft.account.realname.certification");
                startActivityForResult(intent, 1002);
            }
        }).build();
        dialog.show();
    }

    private void applyAccount(Account account) {
        LoginStore loginStore = new LoginStore();
        // A non-null account is saved, set as the session account and, once the fragment exists,
        // passed to it by uid for reconnection. Null only clears LoginStore and does not call
        // AccountSession here.
        if (account != null) {
            loginStore.save(account);
            AccountSession.login(account);

            if (livePlayFragment != null) {
                livePlayFragment.reconnectWithToken(account.getUid());
            }
        } else {
            loginStore.clear();
        }
    }
}
