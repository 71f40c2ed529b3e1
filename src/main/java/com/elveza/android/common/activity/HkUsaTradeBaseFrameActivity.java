/*
 * Hosts the trade screens in one activity. Subclasses build and swap the content fragment through
 * initFragment and loadFragment, while this base class turns a deep-link URI or intent extras into
 * a fragment Bundle, watches for session timeouts and routes back keys and activity results to
 * currentFragment. Timeouts arrive two ways: a local broadcast, registered between onResume and
 * onPause, and an EventBus event, registered between onCreate and onDestroy. Both can log out the
 * current fund and show a single logout dialog whose button calls loadFragment.
 */
package com.elveza.android.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.common.fragment.HkTradeBaseFragment;
import com.elveza.android.common.fragment.TradeHkLoginSettingFragment;
import com.elveza.android.common.view.HkTradeLogoutDialogFragment;
import com.elveza.android.decode.DesUtils;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.EastmoenyBaseH5Fragment;
import com.elveza.android.hk.trade.fragment.HkQueryHandlingFragment;
import com.elveza.android.hk.trade.fragment.HkTradeFrameFragment;
import com.elveza.android.lib.h5.presenter.WebPresenter;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.message.messagecenetr.fragments.TradeMessageCenterFragment;
import com.elveza.android.message.messagecenetr.fragments.TradeMessageDetailFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.h5.TradeWebContract;
import com.elveza.android.trade.h5.TradeWebPresenter;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.usa.trade.fragment.UsaTradeFrameFragment;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.hk.trade.event.HkTradeTimeoutEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.codec.TextEncoder;
import com.elveza.stock.util.StockCodeUtil;

import de.greenrobot.event.EventBus;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class HkUsaTradeBaseFrameActivity extends BaseActivity {
    protected static String logTag;
    /**
     * Maps short page keys to fragment class canonical names, filled once when the class loads;
     * the webh5 entry is whatever fragment class ModuleRouter's H5Module reports at that moment.
     */
    protected static HashMap<String, String> pageClassNames = new HashMap<>();
    static {
        pageClassNames.put("webh5", ModuleRouter.getModule(H5Module.class).getFragmentClass().getCanonicalName());
        pageClassNames.put("queryHandle", HkQueryHandlingFragment.class.getCanonicalName());
        pageClassNames.put("quickloginsetting", TradeHkLoginSettingFragment.class.getCanonicalName());
    }
    /**
     * Read by the back-key, activity-result, broadcast and H5 user-info paths to pick a
     * fragment-specific call. It may be null: each use either null-checks it or relies on
     * instanceof being false for null.
     */
    protected Fragment currentFragment;
    protected LinearLayout keyboardLayout;
    protected String pendingUrl;
    /**
     * At most one logout dialog is held, because showLogoutDialog dismisses the previous one
     * before replacing it.
     */
    private HkTradeLogoutDialogFragment logoutDialog;
    private IntentFilter receiverFilter;

    /**
     * 从请求码101返回后置为true，onResume时重新加载H5页面
     */
    private boolean needsRefresh = false;

    /**
     * Called once from onCreate after the layout and receiver filter are set up; any exception it
     * throws finishes the activity.
     */
    protected abstract void initFragment();

    /**
     * Receives the Bundle from a logout broadcast or from the logout dialog's button; a broadcast
     * without extras passes null.
     */
    protected abstract void loadFragment(Bundle bundle);

    /**
     * A deep-link data string must start with this prefix for parseIntentBundle to read its query
     * parameters.
     */
    protected abstract String getUrlPrefix();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_frame);
        logTag = getClass().getSimpleName();
        // Paired with the unregister in onDestroy, so onEvent receives timeouts even while the
        // activity is paused.
        EventBus.getDefault().register(this);
        keyboardLayout = (LinearLayout) findViewById(R.id.linear_keyboard);
        receiverFilter = new IntentFilter();
        receiverFilter.addAction(TradeAction.ACTION_OPEN_TRADE_TITLEBAR_REFRESH);
        receiverFilter.addAction(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT);

        try {
            initFragment();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug(logTag, "onresume....");
        // Registered on every resume and removed in onPause, so titlebar and logout broadcasts
        // reach the activity only while it is resumed.
        LocalBroadcastUtil.registerReceiver(getApplicationContext(), tradeReceiver, receiverFilter);
        // onActivityResult runs before onResume when another activity returns, so the flag set
        // there for request code 101 is already true here. Clearing it first makes the page reload
        // once per return.
        if (currentFragment != null && currentFragment instanceof EastmoenyBaseH5Fragment && needsRefresh){
            needsRefresh = false;
            ((EastmoenyBaseH5Fragment) currentFragment).reload();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (tradeReceiver != null) {
            LocalBroadcastUtil.unregisterReceiver(getApplicationContext(), tradeReceiver);
        }
    }

    /**
     * Builds the Bundle for the first fragment and never returns null. For a deep link, the extras
     * are copied first and the URI parameters then overwrite the same keys, except islogin, where
     * an existing extra wins. Otherwise the intent extras are used as they are.
     */
    protected Bundle parseIntentBundle() {
        Bundle bundle;
        if (getIntent().getDataString() != null
                && getIntent().getDataString().startsWith(getUrlPrefix())) {
            Uri uri = getIntent().getData();
            String stockCode = getUriParam(uri, "stock_code");
            // Uri.getQueryParameter returns null for a missing key. The decoded and int helpers
            // turn that into "" and 0, but stock_code, tradeflag, islogin and funcid stay null.
            String stockName = getDecodedUriParam(uri, "stock_name");
            String stockMarket = getDecodedUriParam(uri, "stock_market");
            String tradeFlag = getUriParam(uri, "tradeflag");
            String url = getDecodedUriParam(uri, "url");
            String param = getUriParam(uri, "islogin");
            String funcId = getUriParam(uri, "funcid");
            int tabPosition = getIntUriParam(uri, "tab_position");
            int subTabPosition = getIntUriParam(uri, "sub_tab_position");
            int queryType = getIntUriParam(uri, "KEY_QUERY_TYPE");

            bundle = new Bundle();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                bundle.putAll(extras);
            }
            if (!bundle.containsKey("islogin") && !TextUtils.isEmpty(param)) {
                bundle.putString("islogin", param);
            }
            // When only a code is given, the market is taken from it and the code is replaced by
            // StockCodeUtil's form without the market.
            if (TextUtils.isEmpty(stockMarket) && !TextUtils.isEmpty(stockCode)) {
                stockMarket = StockCodeUtil.getMarket(stockCode);
                stockCode = StockCodeUtil.getCodeWithoutMarket(stockCode);
            }
            // These puts run even when a parameter was absent, so a null or 0 replaces any value
            // of the same key copied from the extras.
            bundle.putString("login_funcid", funcId);
            bundle.putString("stock_code", stockCode);
            bundle.putString("stock_name", stockName);
            bundle.putString("stock_market", stockMarket);
            bundle.putInt("tab_position", tabPosition);
            bundle.putInt("sub_tab_position", subTabPosition);
            bundle.putString("tradeflag", tradeFlag);
            bundle.putString("url", HomeConfig2.getInstance().formatUrl(url));
            bundle.putInt("KEY_QUERY_TYPE", queryType);
            bundle.putString("rightbtn", "刷新");
            bundle.putString("trade_uesrinfo",
                    TradeRequestHelper.buildHkUserJson());

            Logger.debug(logTag, "url=" + url);
            Logger.debug(logTag, "tabposition=" + tabPosition + ",stockmarket=" + stockMarket
                    + ">>>stockcode=" + stockCode + ">>>>>trade_flag=" + tradeFlag);
        } else {
            // Without extras the result is an empty Bundle with no trade_uesrinfo.
            bundle = getIntent().getExtras();
            if (bundle != null) {
                bundle.putString("trade_uesrinfo",
                        TradeRequestHelper.buildHkUserJson());
            }
            if (bundle == null) {
                bundle = new Bundle();
            }
        }
        return bundle;
    }

    /**
     * Returns the UTF-8 decoded value, for example a%20b becomes "a b". A missing key makes decode
     * throw on null, which is caught and gives "".
     */
    private String getDecodedUriParam(Uri uri, String key) {
        String val = "";
        try {
            val = URLDecoder.decode(getUriParam(uri, key), "UTF-8");
        } catch (Exception e) {
            //忽略
        }

        return val;
    }

    /**
     * tab_position=2 gives 2, while a missing, empty or non-numeric value such as abc makes
     * parseInt throw and gives 0.
     */
    private int getIntUriParam(Uri uri, String key) {
        int val = 0;
        try {
            val = Integer.parseInt(getUriParam(uri, key));
        } catch (Exception e) {
            //忽略
        }

        return val;
    }

    /**
     * The "" default survives only if getQueryParameter throws, as it does for a non-hierarchical
     * URI; an absent key returns null.
     */
    private String getUriParam(Uri uri, String key) {
        String val = "";
        try {
            val = uri.getQueryParameter(key);
        } catch (Exception e) {
            //忽略
        }

        return val;
    }

    /**
     * The new dialog's button reloads the content through loadFragment with the given Bundle.
     * commitAllowingStateLoss lets a timeout add the dialog after the state was saved, where
     * commit would throw IllegalStateException.
     */
    public void showLogoutDialog(String message, final Bundle bundle) {
        if (logoutDialog != null) {
            logoutDialog.dismissAllowingStateLoss();
        }
        logoutDialog = HkTradeLogoutDialogFragment.newInstance("1", "", message, new TradeLogoutDialogFragment.LogoutClickListener() {
            @Override
            public void onClick() {
                loadFragment(bundle);
            }
        });
        getSupportFragmentManager().beginTransaction().add(logoutDialog, null).commitAllowingStateLoss();
    }

    /**
     * A dialog that was just committed, but whose Dialog is not yet created, counts as not
     * showing.
     */
    private boolean isLogoutDialogShowing() {
        return logoutDialog != null && logoutDialog.getDialog() != null
                && logoutDialog.getDialog().isShowing();
    }

    /**
     * For request code 100, resultCode 0 (RESULT_CANCELED) switches to a new user and finishes
     * without forwarding the result, and RESULT_OK pushes user info into an H5 fragment. Every
     * result that does not end the activity is then passed to currentFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(logTag, "onActivityResult....requestCode=" + requestCode);
        if (requestCode == 101) {
            needsRefresh = true;
        } else if (requestCode == 100) {
            if (resultCode == 0) {
                if (currentFragment instanceof TradeMessageCenterFragment
                        || currentFragment instanceof TradeMessageDetailFragment) {
                    sendBroadcast(new Intent("message_login_timeout"));
                }
                HkTradeAccountManager.getInstance().switchToNewUser();
                finish();
                return;
            } else if (resultCode == Activity.RESULT_OK) {
                Logger.debug(logTag, "Login Success!!!");
                if (currentFragment instanceof EastmoenyBaseH5Fragment) {
                    sendUserInfoToH5();
                }
            }
        }


        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A titlebar refresh reaches only HkTradeFrameFragment or UsaTradeFrameFragment. For the
     * logout action: istimeout without isfromeweb logs out and shows the dialog, but only if none
     * is showing, so repeats are dropped. istimeout with isfromeweb marks a timeout and reloads at
     * once. Anything else reloads at once. Exceptions, including a null action, are caught.
     */
    private BroadcastReceiver tradeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Logger.debug(logTag, "onReceive " + action);
                if (action.equals(TradeAction.ACTION_OPEN_TRADE_TITLEBAR_REFRESH)) {
                    if (currentFragment instanceof HkTradeFrameFragment) {
                        ((HkTradeFrameFragment) currentFragment).refreshTitleBar();
                    } else if (currentFragment instanceof UsaTradeFrameFragment) {
                        ((UsaTradeFrameFragment) currentFragment).refreshTitleBar();
                    }
                } else if (action.equals(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT)) {
                    Bundle bundle = null;
                    boolean isTimeout = false;
                    boolean isFromWeb = false;
                    bundle = intent.getExtras();
                    if (bundle != null && bundle.getBoolean("istimeout")) {
                        isTimeout = true;
                    }
                    if (bundle != null && bundle.getBoolean("isfromeweb")) {
                        isFromWeb = true;
                    }
                    if (isTimeout && !isFromWeb) {
                        if (!isLogoutDialogShowing()) {
                            HkTradeAccountManager.getInstance().loginOutFunc(HkTradeAccountManager.getInstance().getCurrentFundId());
                            showLogoutDialog("会话已超时，请重新登录!", bundle);
                        }
                    } else if (isTimeout && isFromWeb) {
                        HkTradeAccountManager.getInstance().loginTimeoutCurrentFunc();
                        loadFragment(bundle);
                    } else {
                        // Reached when istimeout is absent or false; a null bundle is passed on as
                        // is.
                        loadFragment(bundle);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * While finishing, every key is consumed. DPAD left/right, menu and search are always
     * swallowed. Back on an H5 fragment calls goBack and is always consumed. An
     * HkTradeBaseFragment consumes back only when its onBackPressed returns true. All other cases
     * get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isFinishing()) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null && currentFragment instanceof EastmoenyBaseH5Fragment) {
                ((EastmoenyBaseH5Fragment) currentFragment).goBack();
                return true;
            } else if (currentFragment != null && currentFragment instanceof HkTradeBaseFragment) {
                if (((HkTradeBaseFragment) currentFragment).onBackPressed()) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers HkTradeTimeoutEvent here by the onEvent naming convention. The fund is
     * logged out even while finishing, and the dialog appears only otherwise, replacing any open
     * one. It carries istimeout=true into loadFragment and shows the event's text, or the default
     * text when that text is empty.
     */
    public void onEvent(HkTradeTimeoutEvent event) {
        HkTradeAccountManager.getInstance().loginOutFunc(HkTradeAccountManager.getInstance().getCurrentFundId());
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("istimeout", true);
            if (!TextUtils.isEmpty(event.message)) {
                showLogoutDialog(event.message, bundle);
            } else {
                showLogoutDialog("会话已超时，请重新登录!", bundle);
            }
        }
    }


    /**
     * The cast below is unchecked, so callers must first check that currentFragment is an
     * EastmoenyBaseH5Fragment.
     */
    private void sendUserInfoToH5() {
        try {
            JSONObject userInfo = new JSONObject();
            String userId =
                    HkTradeAccountManager.getInstance().getUser().getUserId();
            // userid and HSUserid are DES-encrypted over their UTF-8 bytes with
            // DesUtils.getAppointKey() and then text-encoded. An empty id is sent as "", so the
            // key is always present; mobilemac, by contrast, is left out when empty.
            if (!TextUtils.isEmpty(userId)) {
                userInfo.put("userid", TextEncoder.ByteEncoder.encode(DesUtils.encrypt(userId.getBytes(
                        "UTF-8"),
                        DesUtils.getAppointKey())));
            } else {
                userInfo.put("userid", "");
            }
            String hsUserId =
                    HkTradeAccountManager.getInstance().getUser().getHsUserId();
            if (!TextUtils.isEmpty(hsUserId)) {
                userInfo.put("HSUserid", TextEncoder.ByteEncoder.encode(DesUtils.encrypt(hsUserId.getBytes(
                        "UTF-8"),
                        DesUtils.getAppointKey())));
            } else {
                userInfo.put("HSUserid", "");
            }
            userInfo.put("username",
                    HkTradeAccountManager.getInstance().getUser().getKhmc());
            userInfo.put("token",
                    HkTradeAccountManager.getInstance().getUser().getmToken());
            userInfo.put("mobileimei",
                    HkTradeAccountManager.getInstance().getUser().getHardwareinfo());

            String mac = DeviceInfoUtil.getMacAddress();
            if (!TextUtils.isEmpty(mac)) {
                userInfo.put("mobilemac", mac);
            }
            userInfo.put("appversion", HkTradeAccountManager.getInstance()
                    .getUser().getVersioncode());
            userInfo.put("osversion", DeviceInfo.getVersionName());

            userInfo.put("ggkrz", HkTradeAccountManager.getInstance().getUser().getGgkrz());
            userInfo.put("mgkrz", HkTradeAccountManager.getInstance().getUser().getMgkrz());

            WebPresenter contract = ((EastmoenyBaseH5Fragment) currentFragment).getPresenterManager().getPresenter(TradeWebContract.class);
            // The JSON goes only to a TradeWebContract presenter that is a TradeWebPresenter;
            // otherwise nothing is sent.
            if(contract != null && contract instanceof TradeWebPresenter){
                ((TradeWebPresenter)contract).setUserInfo(userInfo.toString());
            }
            LogUtil.e(logTag, ">>>current=" + HkTradeAccountManager.getInstance().getCurrentFundId());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(logTag, e.toString());
        }
    }
}
