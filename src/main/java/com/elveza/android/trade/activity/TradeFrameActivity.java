/*
 * Hosts the trade screens in one container: at creation it merges the launching intent, a scheme
 * link or a message jump into one argument bundle, picks a fragment class from the tradeflag map
 * or an intent extra, and shows either that native fragment or an H5 trade page, depending on
 * whether the device is set up for native trading. Login runs through activity results: request
 * 100 is the plain or timeout login, 101 marks the page for refresh after a nested trade page
 * returns, and 102 returns a url to load after a login the page asked for. The connectivity
 * receiver lives from onCreate to onDestroy, while the local action receiver is registered in
 * onResume and removed in onPause, and it turns logout broadcasts into at most one login launch
 * per resume. When an H5 page is shown and a resume does not reload it, a logged-in user's status
 * is checked with the server, and an expired status reopens login. User data and results reach H5
 * pages through the TradeWebPresenter's callJs and loadUrl.
 */
package com.elveza.android.trade.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.fragment.TradeAloginSettingFragment;
import com.elveza.android.common.presenter.AccountPresenter;
import com.elveza.android.common.presenter.CreditInfoPresenter;
import com.elveza.android.common.view.PasswordLoginView;
import com.elveza.android.decode.DesUtils;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.EastmoenyBaseH5Fragment;
import com.elveza.android.lib.h5.presenter.WebPresenter;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.message.messagecenetr.contents.skip.MessageSkip;
import com.elveza.android.message.messagecenetr.fragments.TradeMessageCenterFragment;
import com.elveza.android.message.messagecenetr.fragments.TradeMessageDetailFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.ProgressDialogFragment;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.fragment.TradeBillFragment;
import com.elveza.android.trade.fragment.TradeFrameFragment;
import com.elveza.android.trade.fragment.TradeHandOfficeFragment;
import com.elveza.android.trade.fragment.bank.BankFrameFragment;
import com.elveza.android.trade.fragment.credit.CreditAccountAssetsFragment;
import com.elveza.android.trade.fragment.credit.CreditBankFrameFrag;
import com.elveza.android.trade.fragment.credit.CreditBillFragment;
import com.elveza.android.trade.fragment.credit.CreditFrameFragment;
import com.elveza.android.trade.fragment.credit.CreditHomeEntryFragment;
import com.elveza.android.trade.fragment.credit.CreditRepayFrameFrag;
import com.elveza.android.trade.fragment.credit.CreditTradeHandOfficeFragment;
import com.elveza.android.trade.fragment.ggt.GGTBillFragment;
import com.elveza.android.trade.fragment.ggt.GGTExchangeRateFragment;
import com.elveza.android.trade.fragment.ggt.GGTFrameFragment;
import com.elveza.android.trade.fragment.ggt.GGTHomeEntryFragment;
import com.elveza.android.trade.fragment.ggt.GGTQueryFragment;
import com.elveza.android.trade.fragment.ggt.GGTUnsettledDetailsFragment;
import com.elveza.android.trade.h5.TradeWebContract;
import com.elveza.android.trade.h5.TradeWebPresenter;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceUtils;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.UrlUtils;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.CommonEntrust;
import com.elveza.service.trade.codec.encoder.ByteEncoder;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.holder.TradeTimeResult;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.time.TradeTimeRequest;
import com.elveza.stock.util.StockCodeUtil;
import com.elveza.trade.PlatformChannel;
import com.elveza.trade.TradeConfigStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class TradeFrameActivity extends BaseActivity implements PasswordLoginView, TradeResponseListener {


    // Maps a "tradeflag" value to the fragment class shown for it
    private static HashMap<String, String> fragmentClassNames;

    /**
     * The fragment now in R.id.trade_container; back keys, activity results and broadcasts all
     * branch on its runtime type. onCreate, showTradeFragment and loadH5Page reassign it.
     */
    private Fragment contentFragment;
    /**
     * Resolved in onCreate; it stays null when the tradeflag is not in the map and no class-name
     * extra is given, and every instantiation then falls back to TradeFrameFragment.
     */
    private String fragmentClassName;

    /**
     * Handed to the trade, GGT and credit frame fragments through setContainer before they are
     * committed.
     */
    private LinearLayout keyboardLayout;
    /**
     * The dialog most recently opened by showProgressDialog; hideProgressDialog dismisses this one
     * only.
     */
    protected ProgressDialogFragment progressDialog;
    /**
     * Set when a request-101 child page returns; onResume clears it and reloads the H5 page once,
     * but only while tempUrl is empty.
     */
    private boolean needRefresh = false;
    /**
     * Becomes false when the login page is cancelled; while false, timeout broadcasts that did not
     * come from the web page do not relaunch login.
     */
    private boolean loginValid = true;

    /**
     * Counts logout broadcasts since the last onResume; only the broadcast that finds it at 0
     * acts, so a burst of three timeouts opens login once.
     */
    private AtomicInteger loginOutCount = new AtomicInteger(0);

    /**
     * The url handed back by a request-102 login; once it is non-empty, onResume no longer does
     * the needRefresh reload.
     */
    private String tempUrl;

    /**
     * Built in onCreate and registered on every onResume, so the three trade actions are handled
     * only while the activity is in the foreground.
     */
    private IntentFilter actionFilter;

    /**
     * A CreditInfoPresenter with this activity as its view, so its progress callbacks arrive at
     * showLoading and the onRequest methods below; it is detached in onDestroy.
     */
    private AccountPresenter presenter;

    static {
        fragmentClassNames = new HashMap<String, String>();
        fragmentClassNames.put("onlineBusiness", TradeHandOfficeFragment.class.getCanonicalName());
        fragmentClassNames.put("yzzz", BankFrameFragment.class.getCanonicalName());
        // This entry is resolved when the class is first loaded, so the H5 module has to be
        // reachable through ModuleRouter by then or the class fails to initialize.
        fragmentClassNames.put("webh5", ModuleRouter.getModule(H5Module.class).getFragmentClass().getCanonicalName());
        fragmentClassNames.put("jgd", TradeBillFragment.class.getCanonicalName());
        fragmentClassNames.put("quickloginsetting", TradeAloginSettingFragment.class.getCanonicalName());
        fragmentClassNames.put("ggt", GGTFrameFragment.class.getCanonicalName());
        fragmentClassNames.put("ggthome", GGTHomeEntryFragment.class.getCanonicalName());
        fragmentClassNames.put("ggtExchangeRate", GGTExchangeRateFragment.class.getCanonicalName());
        fragmentClassNames.put("ggtTradeQuery", GGTQueryFragment.class.getCanonicalName());
        fragmentClassNames.put("ggtTradeBill", GGTBillFragment.class.getCanonicalName());
        fragmentClassNames.put("ggtUnsettledDetails", GGTUnsettledDetailsFragment.class.getCanonicalName());
        fragmentClassNames.put("credithome", CreditHomeEntryFragment.class.getCanonicalName());
        fragmentClassNames.put("credit", CreditFrameFragment.class.getCanonicalName());
        fragmentClassNames.put("credityzzz", CreditBankFrameFrag.class.getCanonicalName());
        fragmentClassNames.put("creditonlineBusiness", CreditTradeHandOfficeFragment.class.getCanonicalName());
        fragmentClassNames.put("creditrepay", CreditRepayFrameFrag.class.getCanonicalName());
        fragmentClassNames.put("creditBill", CreditBillFragment.class.getCanonicalName());
        fragmentClassNames.put("creditassets", CreditAccountAssetsFragment.class.getCanonicalName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; the login status request sent from onResume reports
        // back through this registration.
        NetworkManager.getInstance().register(this);
        presenter = new CreditInfoPresenter();
        presenter.attachView(this);
        // The filter is only built here; actionReceiver is registered with it in onResume.
        actionFilter = new IntentFilter();
        actionFilter.addAction(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT);
        actionFilter.addAction(TradeAction.ACTION_OPEN_TRADE_LOGIN_FRAGMENT);
        actionFilter.addAction(TradeAction.ACTION_OPEN_TRADE_TITLEBAR_REFRESH);
        // Uses the global registerReceiver, not the local broadcast helper, and stays registered
        // until onDestroy.
        registerNetworkReceiver();
        setContentView(R.layout.activity_trade_frame);
        keyboardLayout = (LinearLayout)findViewById(R.id.linear_keyboard);
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction tran;
        // This transaction is committed only on the native-fragment path; showTradeFragment and
        // loadH5Page start their own.
        tran = fm.beginTransaction();
        try {
            // Never null: getLaunchBundle falls back to an empty Bundle.
            Bundle bundle = getLaunchBundle();
            String funcid = bundle.getString("funcid");
            String islogin = bundle.getString("islogin");
            // A messagetype of -1 means no message jump, so the launch bundle is used as it is.
            int messageType = bundle.getInt("messagetype", -1);
            if (messageType != -1) {
                bundle = resolveMessageBundle(bundle, islogin, funcid, messageType);
            }

            // A flag such as "ggt" selects GGTFrameFragment from the map; with no flag, the
            // class-name extra set by openGGTFragment or refreshTradeFragment is used instead.
            String frameflag = bundle.getString("tradeflag");
            boolean tradeOther = bundle.getBoolean("trade_other");
            if (TextUtils.isEmpty(frameflag)) {
                fragmentClassName = getIntent().getStringExtra("KEY_CONTENT_FRAGMENT_CLASS_NAME");
            } else {
                fragmentClassName = fragmentClassNames.get(frameflag);
            }

            // Copied so the login page can target the same function id.
            if (!TextUtils.isEmpty(funcid)) {
                bundle.putString("login_funcid", funcid);
            }

            // trade_other skips the native-device check; showTradeFragment builds a fresh bundle
            // from the intent rather than using this one.
            if (tradeOther) {
                showTradeFragment();
            } else {
                // The device id is encoded with ByteEncoder before the check, so the config
                // compares encoded ids.
                String deviceId = ByteEncoder.encode(DeviceIdProvider.getDeviceId(AppContext.getContext()).getBytes());
                if (!HomeConfig2.getInstance().isNativeTradeDevice(deviceId)) { // falls back to the H5 trade page
                    // Devices not set up for native trade get the quick-sell H5 page instead of
                    // the mapped fragment.
                    loadH5Page(bundle);
                } else {
                    // With a null class name the plain TradeFrameFragment is shown.
                    contentFragment = Fragment.instantiate(this, fragmentClassName == null ? TradeFrameFragment.class.getCanonicalName() : fragmentClassName);
                    if (contentFragment instanceof EastmoenyBaseH5Fragment) {
                        bundle.putString("rightbtn", "\u5237\u65b0");
                        bundle.putString("trade_uesrinfo", TradeRequestHelper.buildUserJson());
                        // A list_zqhd page gets the session params appended directly, without a
                        // domain check; otherwise, only when islogin is "1", appendTradeParams
                        // adds the user query for trade-domain urls.
                        if (bundle.containsKey("list_zqhd") && bundle.getBoolean("list_zqhd", false)) {
                            bundle.putString("url", bundle.getString("url") + TradeRequestHelper.buildSessionParams());
                        } else if (!TextUtils.isEmpty(islogin) && "1".equals(islogin)) {
                            bundle.putString("url", appendTradeParams(bundle.getString("url")));
                        }
                    } else if (contentFragment instanceof TradeFrameFragment) {
                        ((TradeFrameFragment)contentFragment).setContainer(keyboardLayout);
                    } else if (contentFragment instanceof GGTFrameFragment) {
                        ((GGTFrameFragment)contentFragment).setContainer(keyboardLayout);
                    } else if (contentFragment instanceof CreditFrameFragment) {
                        ((CreditFrameFragment)contentFragment).setContainer(keyboardLayout);
                    }
                    // Arguments are set only after every branch above has finished changing the
                    // bundle.
                    contentFragment.setArguments(bundle);
                    tran.replace(R.id.trade_container, contentFragment);
                    tran.commit();
                }
            }
        } catch (Exception e) {
            // Any failure while building or committing the first fragment closes the activity, so
            // it never stays open with an empty container.
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onStart() {
        try {
            // An exception from the base onStart is logged and ends the activity instead of
            // crashing.
            super.onStart();
        } catch (Exception e) {
            Logger.error("TradeFrameActivity", e.getMessage());
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Registers the receiver for connectivity changes.
     */
    public void registerNetworkReceiver() {
        // Called once from onCreate, and onDestroy unregisters the same networkReceiver instance.
        Logger.debug("", "ConnectReceiver registed!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Builds the launch bundle for a message of the given type.
     */
    private Bundle resolveMessageBundle(Bundle bundle, String islogin, String funcid, int messageType) throws UnsupportedEncodingException {
        // The message type alone decides the jump: MessageSkip supplies the url, the target kind
        // and extra params.
        MessageSkip skip = new MessageSkip(messageType, "");
        String url = skip.url;
        int target = skip.target;
        Bundle bundle1 = skip.getParams();
        try {
            if (target == 0) {
                // Target 0 is an H5 page: the url is prepared and the message params are merged
                // over the launch bundle.
                bundle = prepareH5Bundle(bundle, islogin, funcid, url);
                bundle.putAll(bundle1);
            } else {
                Uri uri = Uri.parse(url);
                // Any other target treats the url as a link: it becomes the intent data, so
                // getLaunchBundle parses it like a scheme launch, and the message params are
                // nested under target_params_data.
                getIntent().setData(uri);
                bundle = getLaunchBundle();
                bundle.putBundle("target_params_data", bundle1);
            }
        } catch (Exception e) {
            // keep the bundle built so far
        }
        // If either branch throws, the bundle variable still holds its last assigned value, which
        // can be the caller's original bundle.
        return bundle;
    }

    /**
     * Puts the H5 page url and its extras into the bundle and the intent.
     */
    private Bundle prepareH5Bundle(Bundle bundle, String islogin, String funcid, String url) throws UnsupportedEncodingException {
        // When the page needs a login that is not yet satisfied, the url is left unprocessed; it
        // is run through processUrl only for a login page whose user is already in place.
        if (!needUrlResolve(islogin, funcid)) {
            if (!TextUtils.isEmpty(islogin) && "1".equals(islogin)) {
                url = HomeConfig2.getInstance().processUrl(url);
            }
        }
        // The url is decoded once for the bundle and again for the intent, so a later
        // getLaunchBundle reading the intent extras sees the same values.
        bundle.putString("url", URLDecoder.decode(url, "UTF-8"));
        bundle.putString("rightbtn", "\u5237\u65b0");
        bundle.putString("trade_uesrinfo", TradeRequestHelper.buildUserJson());
        getIntent().putExtra("url", URLDecoder.decode(url, "UTF-8"));
        getIntent().putExtra("rightbtn", "\u5237\u65b0");
        getIntent().putExtra("trade_uesrinfo", TradeRequestHelper.buildUserJson());
        return bundle;
    }

    /**
     * True when the page requires login and no matching user is logged in.
     */
    private boolean needUrlResolve(String islogin, String funcid) {
        // True only for islogin "1". With funcid "A", it is true when A is not the logged-in
        // current user; with an empty funcid, it is true when no user is available at all.
        return !TextUtils.isEmpty(islogin) && "1".equals(islogin)
                && (TextUtils.isEmpty(funcid) || !UserInfo.getInstance().isLoginCurrentUser(funcid))
                && (!TextUtils.isEmpty(funcid) || !UserInfo.getInstance().isUserAvailable());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // The isjf flag makes a restarted H5 page receive the session query again through
            // sendQueryToH5.
            boolean bool = intent.getExtras().getBoolean("isjf", false);
            if (contentFragment instanceof EastmoenyBaseH5Fragment) {
                if (bool) {
                    sendQueryToH5();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.info("TradeFrameActivity", "onresume....");
        // Reset on every resume so the next logout broadcast can again launch login.
        loginOutCount.set(0);
        // Removed again in onPause, so broadcasts sent while paused are not seen.
        LocalBroadcastUtil.registerReceiver(getApplicationContext(), actionReceiver, actionFilter);

        // Only H5 content is reloaded or checked here; native fragments are left alone.
        if (contentFragment == null || !(contentFragment instanceof EastmoenyBaseH5Fragment)) {
        } else if (needRefresh && TextUtils.isEmpty(tempUrl)) {
            // Cleared before reloading so a later resume does not reload again.
            needRefresh = false;
            ((EastmoenyBaseH5Fragment)contentFragment).reload();
        } else if (UserInfo.getInstance().isLogin(UserInfo.getInstance().getKeyFunc())) {
            // Sends TradeTimeRequest; the answer is handled in onTradeResponse, where an expired
            // status opens login.
            requestLoginStatus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration made in onResume.
        if (actionReceiver != null) {
            LocalBroadcastUtil.unregisterReceiver(getApplicationContext(), actionReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            LocalBroadcastUtil.unregisterReceiver(getApplicationContext(), actionReceiver);
        }

        if(networkReceiver != null){
            // Matches registerNetworkReceiver in onCreate; this receiver was registered for the
            // whole life of the activity.
            unregisterReceiver(networkReceiver);
        }

        // Stops NetworkManager delivering responses to an activity that is being destroyed.
        NetworkManager.getInstance().unregister(this);
        presenter.detachView();
    }

    /**
     * Loads the url returned by the login page in the H5 fragment.
     */
    private void loadTempUrl(String tempurl) {
        // Runs only for a non-empty url and while the key function is logged in; otherwise the
        // current page stays.
        if (!TextUtils.isEmpty(tempurl) && UserInfo.getInstance().isLogin(UserInfo.getInstance().getKeyFunc())) {
            Logger.info("TradeFrameActivity", appendTradeParams(tempurl));
            // The caller has already checked that contentFragment is an H5 fragment, so this cast
            // holds.
            WebPresenter presenter = ((EastmoenyBaseH5Fragment) contentFragment).getPresenterManager().getPresenter(TradeWebContract.class);
            if (presenter != null && presenter instanceof TradeWebPresenter) {
                Bundle bundle = new Bundle();
                // The presenter receives fresh user JSON before the url is loaded, so the page
                // sees the user who just logged in.
                bundle.putString("trade_uesrinfo", TradeRequestHelper.buildUserJson());
                presenter.setBundle(bundle);
                ((TradeWebPresenter) presenter).loadUrl(appendTradeParams(tempurl));
            }
        }
    }

    /**
     * Builds the arguments from the launching intent.
     */
    private Bundle getLaunchBundle() {
        Bundle bundle;
        // Launched through a quick trade or credit trade scheme link
        if (getIntent().getDataString() != null && (getIntent().getDataString().startsWith("dfcft://quicktrade?") || getIntent().getDataString().startsWith("dfcft://credittrade?"))) {
            // Scheme launch: query parameters are read one by one, each falling back to "", 0 or
            // false when it is absent or malformed.
            Uri uri = getIntent().getData();
            String code = getQueryParam(uri, "stock_code");
            String name = getDecodedQueryParam(uri, "stock_name");
            String marketCode = getDecodedQueryParam(uri, "stock_market");
            String tradeflag = getQueryParam(uri, "tradeflag");
            String url = getDecodedQueryParam(uri, "url");
            // Marks a trade shortcut; it is used below to default islogin to "1".
            boolean bln = getBooleanQueryParam(uri, "is_trade_shortcut");
            String from = getQueryParam(uri, "from");
            int tabposition = getIntQueryParam(uri, "tab_position");
            int subTabposition = getIntQueryParam(uri, "sub_tab_position");
            int typeoforder = getIntQueryParam(uri, "KEY_QUERY_TYPE");
            bundle = new Bundle();
            // Intent extras are copied first, so the query values written afterwards replace
            // extras that have the same key.
            Bundle externalData = getIntent().getExtras();
            if (externalData != null) {
                bundle.putAll(externalData);
            }
            // An explicit islogin extra is kept; a shortcut link without one is treated as needing
            // login.
            if (!bundle.containsKey("islogin") && bln) {
                bundle.putString("islogin", "1");
            }
            if (bundle.containsKey("funcid")) {
                bundle.putString("login_funcid", bundle.getString("funcid"));
            }
            if (TextUtils.isEmpty(marketCode) && !TextUtils.isEmpty(code)) { // derive the market from the code
                // The market is derived from the code, and the code is then reduced with
                // getPureCode, so both keys agree.
                marketCode = StockCodeUtil.getMarketFromCode(code);
                code = StockCodeUtil.getPureCode(code);
            }
            if (!TextUtils.isEmpty(from)) {
                bundle.putString("jffrom", from);
            }
            bundle.putString("stock_code", code);
            bundle.putString("stock_name", name);
            bundle.putString("stock_market", marketCode);
            bundle.putInt("tab_position", tabposition);
            bundle.putInt("sub_tab_position", subTabposition);
            bundle.putString("tradeflag", tradeflag);
            // An absent url arrives here as "" from getDecodedQueryParam, so processUrl never gets
            // null from this path.
            bundle.putString("url", HomeConfig2.getInstance().processUrl(url));
            bundle.putInt("KEY_QUERY_TYPE", typeoforder);
            bundle.putString("rightbtn", "\u5237\u65b0");
            bundle.putInt("webview_cachemode", -1);
            bundle.putString("trade_uesrinfo", TradeRequestHelper.buildUserJson());
            Logger.info("TradeFrameActivity", "url=" + url);
            Logger.info("TradeFrameActivity", "tabposition=" + tabposition + ",stockmarket=" + marketCode  + ">>>stockcode=" + code + ">>>>>trade_flag=" + tradeflag);
        } else {
            // Plain launch: the intent extras are used, with the same cache mode and user JSON
            // added.
            bundle = getIntent().getExtras();
            if (bundle != null) {
                bundle.putInt("webview_cachemode", -1);
                bundle.putString("trade_uesrinfo", TradeRequestHelper.buildUserJson());
                if (bundle != null && bundle.containsKey("target_params_data")) {
                    // Params nested by a message jump are flattened into the top level so
                    // fragments can read them directly.
                    bundle.putAll(bundle.getBundle("target_params_data"));
                }

            }
            if (bundle == null) {
                // An intent without extras still yields an empty bundle, so callers never check
                // for null.
                bundle = new Bundle();
            }
        }
        return bundle;
    }

    /**
     * Returns the URL-decoded query parameter, or "" on failure.
     */
    private String getDecodedQueryParam(Uri uri, String propertyName) {
        // An absent parameter comes back as "" rather than null, because a null raw value is never
        // assigned.
        String value = "";
        try {
            String raw = getQueryParam(uri, propertyName);
            if (raw != null) {
                value = raw;
            }
        } catch (Exception e) {

        }

        return value;
    }

    /**
     * Returns the query parameter as an int, or 0 on failure.
     */
    private int getIntQueryParam(Uri uri, String propertyName) {
        int result = 0;
        try {
            // parseInt on a missing (null) or non-numeric value throws and leaves 0; "2" gives 2,
            // "x" gives 0.
            result = Integer.parseInt(getQueryParam(uri, propertyName));
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns the raw query parameter, or "" on failure.
     */
    private String getQueryParam(Uri uri, String propertyName) {
        String result = "";
        try {
            // getQueryParameter returns null for an absent key, so the result can be null; "" is
            // kept only when the call throws.
            result = uri.getQueryParameter(propertyName);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Returns the query parameter as a boolean, or false on failure.
     */
    protected boolean getBooleanQueryParam(Uri uri, String propertyName) {
        boolean result = false;
        try {
            // By Uri rules an absent key gives the default false, "false" or "0" give false, and
            // any other value gives true.
            result = uri.getBooleanQueryParameter(propertyName, false);
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Shows the resolved native fragment for a trade_other launch, with its own bundle from
     * getLaunchBundle; the url is given trade params only when a user is in place and the page
     * asks for login.
     */
    public void showTradeFragment() {
        try {
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            contentFragment = Fragment.instantiate(this, fragmentClassName == null ? TradeFrameFragment.class.getCanonicalName() : fragmentClassName);
            Bundle bundle = getLaunchBundle();
            if (bundle != null && bundle.containsKey("url")) {
                String url = bundle.getString("url", "");
                String funcid = bundle.getString("funcid", "");
                // Parsed as (funcid set and its user logged in) or any user available, so an
                // available user is enough even when the funcid does not match.
                if (!TextUtils.isEmpty(funcid) && UserInfo.getInstance().isLoginCurrentUser(funcid) || UserInfo.getInstance().isUserAvailable()) {
                    String islogin = bundle.getString("islogin", "");
                    if (!TextUtils.isEmpty(islogin) && "1".equals(islogin)) {
                        // A login page opened from emeventbonus calls finish instead of getting
                        // trade params.
                        if (bundle.containsKey("jffrom") && "emeventbonus".equalsIgnoreCase(bundle.getString("jffrom"))) {
                            finish();
                        } else {
                            url = appendTradeParams(url);
                        }
                    }
                } else {
                    // Without a usable login the url is only run through processUrl, without the
                    // user query.
                    url = HomeConfig2.getInstance().processUrl(url);
                }
                bundle.putString("url", url);
            }
            contentFragment.setArguments(bundle);
            // The container is set before commit for the trade and credit frames.
            if (contentFragment instanceof TradeFrameFragment) {
                ((TradeFrameFragment)contentFragment).setContainer(keyboardLayout);
            } else if (contentFragment instanceof CreditFrameFragment) {
                ((CreditFrameFragment)contentFragment).setContainer(keyboardLayout);
            }
            tran.replace(R.id.trade_container, contentFragment);
            tran.commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Builds the quick-sell H5 url from stored config and the launch stock, then replaces the
     * container with a fresh H5 module fragment.
     */
    private void loadH5Page(Bundle bundle) {
        try {
            String secret = TradeConfigStore.getTradeMobileSecret(AppContext.getContext());
            String code = "";
            String marketCode = "";
            int type = 0;
            // getInt returns 0 for a missing key, so a bundle without tab_position takes the type
            // 2 branch.
            if (bundle.getInt("tab_position") == 1) {
                code = bundle.getString("stock_code");
                marketCode = bundle.getString("stock_market");
                type = 1;
            } else if (bundle.getInt("tab_position") == 0) {
                code = bundle.getString("stock_code");
                marketCode = bundle.getString("stock_market");
                type = 2;
            }
            String url = TradeConfigStore.getQuickSellUrl(AppContext.getContext());
            // With no stored quick-sell url, the bundle's url is left as it was.
            if (!TextUtils.isEmpty(url)) {
                if (type != 0 && !TextUtils.isEmpty(code) && !TextUtils.isEmpty(marketCode)) {
                    // With tab_position 0, code C and market M, the url becomes
                    // base#secret/time/2/C/M; with no stock it ends after the timestamp.
                    url = url + "" + "#" + secret + "/" + System.currentTimeMillis() + "/" + type + "/" + code + "/" + marketCode;
                } else {
                    url = url + "" + "#" + secret + "/" + System.currentTimeMillis();
                }
                bundle.putString("url", url);
                Logger.info("TradeFrameActivity", url + "#" + secret + "/" + System.currentTimeMillis() + "/" + type + "/" + code + "/" + marketCode);
            }
            bundle.putString("trade_uesrinfo", TradeRequestHelper.buildUserJson());
            bundle.putString("rightbtn", "\u5237\u65b0");
            bundle.putInt("webview_cachemode", -1);
            Logger.info("TradeFrameActivity", "url:" + url);
            FragmentManager fm = this.getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            // The fragment comes from H5Module itself, not from fragmentClassName.
            contentFragment = ModuleRouter.getModule(H5Module.class).createFragment();
            contentFragment.setArguments(bundle);
            tran.replace(R.id.trade_container, contentFragment);
            tran.commit();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Switches the current trade fragment to the given stock, or opens a new trade page.
     */
    public void refreshTradeFragment(Bundle bundle) {
        // Updates the shown frame in place; entrust data is read from style_modify_entrust_data
        // only when the style_modify_entrust key is present, otherwise null is passed.
        if (contentFragment instanceof TradeFrameFragment && bundle != null) {
            ((TradeFrameFragment)contentFragment).switchToStyleModifyEntrust(bundle.getInt("tab_position"),
                    bundle.getString("stock_market"), bundle.getString("stock_code"),
                    bundle.getString("stock_name"), bundle.getBoolean("style_modify_entrust", false),
                    bundle.containsKey("style_modify_entrust") ? (CommonEntrust)bundle.getSerializable("style_modify_entrust_data") : null,
                    bundle.getString("MIDGATE_MARKET"), bundle.getString("MIDGATE_GDDM"));
        } else if (contentFragment instanceof CreditFrameFragment && bundle != null) {
            ((CreditFrameFragment)contentFragment).switchToStyleModifyEntrust(bundle.getInt("tab_position"), bundle.getInt("sub_tab_position"),
                    bundle.getString("stock_market"), bundle.getString("stock_code"),
                    bundle.getString("stock_name"), bundle.getBoolean("style_modify_entrust", false),
                    bundle.containsKey("style_modify_entrust") ? (CommonEntrust)bundle.getSerializable("style_modify_entrust_data") : null,
                    bundle.getString("MIDGATE_MARKET"), bundle.getString("MIDGATE_GDDM"));
        } else {
            // With no matching frame shown, a new trade page opens with request 101, so on return
            // needRefresh is set.
            Bundle param = new Bundle();
            param.putAll(bundle);
            param.putString("KEY_CONTENT_FRAGMENT_CLASS_NAME", TradeFrameFragment.class.getCanonicalName());
            ModuleRouter.openForResult(this, AppModuleConstants.TRADE_MODULE, param, 101);
        }
    }

    /**
     * Switches the current GGT fragment to the given stock, or opens a new GGT page.
     */
    public void openGGTFragment(Bundle bundle) {
        // A GGT frame already shown just switches to the stock; anything else opens a new page.
        if (contentFragment instanceof GGTFrameFragment && bundle != null) {
            ((GGTFrameFragment)contentFragment).switchToStock(bundle.getInt("tab_position"),
                    bundle.getString("stock_market"), bundle.getString("stock_code"),
                    bundle.getString("stock_name"));
        } else {
            // A new instance of this activity, pointed at GGTFrameFragment through the class-name
            // extra and started with request 101.
            Intent intent = new Intent();
            intent.setClass(this, TradeFrameActivity.class);
            intent.putExtras(bundle);
            intent.putExtra("KEY_CONTENT_FRAGMENT_CLASS_NAME", GGTFrameFragment.class.getCanonicalName());
            startActivityForResult(intent, 101);
        }
    }

    private void startLogin(Bundle bundle) {
        // Request 100 is the login whose result sets loginValid, or ends the activity on cancel.
        startLoginForResult(bundle, 100);
    }

    private void startLoginForResult(Bundle bundle, int resultCode) {
        // The number given is the request code that onActivityResult later receives.
        ModuleRouter.openActionForResult(this, AppModuleConstants.TRADE_MODULE, "login", bundle, resultCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("TradeFrameActivity", "onActivityResult....requestCode=" + requestCode);
        // 101 means a nested trade page has returned; onResume does the reload.
        if (requestCode == 101) {
            needRefresh = true;
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful login re-enables automatic login launches and, for H5 pages, pushes
                // the new user and credit info.
                loginValid = true;
                Logger.info("TradeFrameActivity", "Login Success!!!");
                if (contentFragment instanceof EastmoenyBaseH5Fragment) {
                    sendUserInfoToH5();
                    if (UserInfo.getInstance().isCurrentUserOpenCredit()) {
                        presenter.queryCreditInfo();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) { // login cancelled: log out and close this page
                // A cancelled login closes the page: message pages are told through the global
                // message_login_timeout broadcast, all functions are logged out and the stored
                // user is deleted.
                loginValid = false;
                if (contentFragment instanceof TradeMessageCenterFragment || contentFragment instanceof TradeMessageDetailFragment) {
                    sendBroadcast(new Intent("message_login_timeout"));
                }
                UserInfo.getInstance().loginOutAllFunc();
                TradeLocalManager.delTradeUserInfo(AppContext.getContext());
                finish();
                // Returns early, so the fragment does not receive this result.
                return;
            }
        } else if (requestCode == 102) {
            // The login page asked for by the web page may return a url to open next.
            tempUrl = data != null ? data.getStringExtra("tempurl") : null;
            Logger.info("TradeFrameActivity", "Login Success!!!!" + tempUrl);
            if (contentFragment instanceof EastmoenyBaseH5Fragment) {
                loadTempUrl(tempUrl);
            }
        }

        // Every other result, and non-cancel login results, also reach the content fragment.
        if (contentFragment != null) {
            contentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A finishing activity consumes every key so nothing acts on a half-closed page.
        if (isFinishing()) {
            return true;
        }

        // D-pad left, right, menu and search are always consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The H5 fragment handles back itself and the key is always consumed, so the activity
            // never closes directly from here.
            if (contentFragment != null && contentFragment instanceof EastmoenyBaseH5Fragment) {
                ((EastmoenyBaseH5Fragment)contentFragment).onBackKeyPressed();
                return true;
            } else if (contentFragment != null && contentFragment instanceof TradeBaseFragment) {
                // A native fragment that returns false lets the default back handling close the
                // activity.
                if (((TradeBaseFragment)contentFragment).onBackPressed()) {
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the session query parameters to the H5 page.
     */
    private void sendQueryToH5() {
        try {
            // Sends {"query": session params} to the page's JavaScript.
            JSONObject object = new JSONObject();
            object.put("query", TradeRequestHelper.buildSessionParams());
            // Reached only from onRestart after it checks for an H5 fragment.
            WebPresenter presenter = ((EastmoenyBaseH5Fragment) contentFragment).getPresenterManager().getPresenter(TradeWebContract.class);
            if (presenter != null && presenter instanceof TradeWebPresenter) {
                ((TradeWebPresenter) presenter).callJs(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TradeFrameActivity", e.toString());
        }
    }

    /**
     * Sends the logged-in user's info to the H5 page.
     */
    private void sendUserInfoToH5() {
        try {
            JSONObject object = new JSONObject();
            String key = UserInfo.getInstance().getKeyFunc();
            if (!TextUtils.isEmpty(key)) {
                // Ids are DES-encrypted with getAppointKey and then ByteEncoder-encoded; an empty
                // key sends "".
                object.put("userId", ByteEncoder.encode(DesUtils.encrypt(key.getBytes("UTF-8"), DesUtils.getAppointKey())));
            } else {
                object.put("userId", "");
            }

            // The credit account is encrypted the same way and is "" when missing.
            String creditKey = UserInfo.getInstance().getUser().getMainCreditAccount();

            if (!TextUtils.isEmpty(creditKey)) {
                object.put("xyzjzh", ByteEncoder.encode(DesUtils.encrypt(creditKey.getBytes("UTF-8"), DesUtils.getAppointKey())));
            } else {
                object.put("xyzjzh", "");
            }

            object.put("userName", UserInfo.getInstance().getUser().getKhmc());
            object.put("token", UserInfo.getInstance().getUser().getmToken());
            object.put("yybdm", UserInfo.getInstance().getUser().getYybdm());
            object.put("mobileimei", ByteEncoder.encode(DeviceIdProvider.getDeviceId(this).getBytes()));
            object.put("appversion", DeviceInfo.getVersionName());
            object.put("androidosv", PlatformChannel.getPlatformCode());
            object.put("mobilemac", DeviceUtils.getMacAddress());
            object.put("isCurrent", "1");
            // Nothing is sent unless the page's presenter is a TradeWebPresenter.
            WebPresenter presenter = ((EastmoenyBaseH5Fragment) contentFragment).getPresenterManager().getPresenter(TradeWebContract.class);
            if (presenter != null && presenter instanceof TradeWebPresenter) {
                ((TradeWebPresenter) presenter).callJs(object.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("TradeFrameActivity", e.toString());
        }
    }

    /**
     * Appends the trade user query to the url, if it is a page of the trade site.
     */
    private String appendTradeParams(String url) {
        // processUrl runs before the domain check, so the check sees the final url.
        url = HomeConfig2.getInstance().processUrl(url);
        if (!UrlUtils.isInDomains(url, new String[] {HomeConfig2.tradeDomain})) {
            return url;
        }
        String params = TradeRequestHelper.buildUserQuery();
        // "page" becomes "page?" plus params, while "page?a=1" becomes "page?a=1&" plus params.
        if (!url.contains("?")) {
            url += "?";
        } else {
            url += "&";
        }
        url += params;
        // The result is run through processUrl again after the params are appended.
        return HomeConfig2.getInstance().processUrl(url);
    }

    /**
     * Asks the server whether the trade login is still valid.
     */
    private void requestLoginStatus() {
        TradeTimeRequest r = new TradeTimeRequest();
        TradeRequest info = r.build();
        TradeNetworkRequest request1 = new TradeNetworkRequest(info, 0, null, false);
        // Passing this as listener routes the reply to onTradeResponse.
        NetworkManager.getInstance().send(request1, false, this);
    }

    @Override
    public void onTradeResponse(TradeResponse response) {
        if (response instanceof TradeNetworkResponse) {
            final TradeNetworkResponse tradeResponse = (TradeNetworkResponse)response;
            // Only responses whose header message id is 112 are parsed as trade-time results; all
            // others are ignored.
            if (tradeResponse.getHeader().getmMsgId() == 112) {
                TradeTimeResult timeResult = new TradeTimeResult(tradeResponse);
                // A successful reply with status "N" counts as an expired login.
                if (timeResult.isSuccess() && "N".equals(timeResult.getStatus())) { // login expired
                    // Posted to the UI thread because it starts the login activity.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            UserInfo.getInstance().loginTimeoutCurrrentFunc();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("istimeout", true);
                            // The login page is pointed at the current user's id and flagged as a
                            // timeout.
                            bundle.putString("login_funcid", UserInfo.getInstance().getUser().getUserId());
                            startLogin(bundle);
                        }

                    });
                }
            }
        }
    }

    /**
     * Network errors from the status check are ignored; the next resume sends it again.
     */
    @Override
    public void onNetworkError(Exception e, HttpHandler handler) {

    }

    @Override
    public boolean acceptResponse(ResponseInterceptor interceptor) {
        // Accepts every response regardless of interceptor.
        return true;
    }

    @Override
    public void showLoading() {
        // Called by the credit presenter while its query runs; each onRequest callback below hides
        // the dialog.
        showProgressDialog(R.string.dlg_progress_loading);
    }

    @Override
    public void onRequestComplete() {
        hideProgressDialog();
    }

    @Override
    public void onRequestCancel() {
        hideProgressDialog();
    }

    @Override
    public void onRequestError(String msg) {
        hideProgressDialog();
    }

    @Override
    public void onRequestFailed(String msg) {
        hideProgressDialog();
    }

    @Override
    public void onRequestTimeout(String msg) {
        hideProgressDialog();
    }

    public void showProgressDialog(int msgId) {
        try {
            // No dialog is shown on a finishing activity; any failure to show it is swallowed.
            if (!isFinishing()) {
                progressDialog = ProgressDialogFragment.newInstance("default", getResources().getString(msgId));
                Logger.info("TradeFrameActivity", "showProgressDialog " + getFragmentManager() + ",child=" + this.getSupportFragmentManager());
                progressDialog.show(getSupportFragmentManager(), null);
            }
        } catch (Exception e) {

        }
    }

    public void hideProgressDialog() {
        Logger.info("TradeFrameActivity", "hideProgressDialog " + progressDialog);
        if (progressDialog != null) {
            // dismissAllowingStateLoss lets a callback arriving after onSaveInstanceState hide the
            // dialog without throwing.
            progressDialog.dismissAllowingStateLoss();
        }

    }

    /**
     * Created with the activity and registered in onCreate.
     */
    private ConnectReceiver networkReceiver = new ConnectReceiver();

    private class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                // Only connectivity changes are handled; a connected active network refreshes a
                // bank page, and other cases do nothing.
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo netinfo = cm.getActiveNetworkInfo();
                    String netName = "";
                    boolean isConnected;
                    // A null active network means no connection, so nothing is refreshed.
                    if (netinfo != null) {
                        isConnected = netinfo.isConnected();
                        if (isConnected) {
                            netName = netinfo.getTypeName().toLowerCase();
                            Logger.debug("TradeFrameActivity", "Network connected:name=" + netName);
                            if (contentFragment instanceof BankFrameFragment) {
                                ((BankFrameFragment)contentFragment).refreshBlocked();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handles the three TradeAction broadcasts only while registered between onResume and onPause.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Logger.info("TradeFrameActivity", "onReceive " + action);
                if (action.equals(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT)) {
                    // The first logout broadcast since resume acts; a broadcast without istimeout
                    // still uses up the counter.
                    if (loginOutCount.getAndIncrement() == 0) {
                        Bundle bundle = intent.getExtras();
                        boolean istimeout = bundle != null ? bundle.getBoolean("istimeout") : false;
                        boolean isfromeweb = bundle != null ? bundle.getBoolean("isfromeweb") : false;
                        boolean iscredittimeout = bundle != null ? bundle.getBoolean("iscredittimeout") : false;
                        // A native timeout relaunches login only when login was not cancelled and
                        // the entry screen is not showing; credit timeouts use creditLogin with
                        // request 100.
                        if (istimeout && !isfromeweb) {
                            UserInfo.getInstance().loginTimeoutCurrrentFunc();
                            if (loginValid && !TradeAEntryActivity.isShowing()) {
                                if (iscredittimeout) {
                                    ModuleRouter.openActionForResult(TradeFrameActivity.this, AppModuleConstants.TRADE_MODULE, "creditLogin", bundle, 100);
                                } else {
                                    startLogin(bundle);
                                }
                            }
                        } else if (istimeout && isfromeweb) {
                            // A timeout reported by the web page always reopens login.
                            UserInfo.getInstance().loginTimeoutCurrrentFunc();
                            startLogin(bundle);
                        }
                    }
                } else if (action.equals(TradeAction.ACTION_OPEN_TRADE_LOGIN_FRAGMENT)) {
                    Bundle bundle = intent.getExtras();
                    // Request 102 brings back a tempurl that is loaded once login succeeds.
                    startLoginForResult(bundle, 102);
                } else if (action.equals(TradeAction.ACTION_OPEN_TRADE_TITLEBAR_REFRESH)) {
                    // Ends the title-bar refresh on whichever frame fragment is shown.
                    if (contentFragment instanceof TradeFrameFragment) {
                        ((TradeFrameFragment)contentFragment).stopRefreshing();
                    } else if (contentFragment instanceof GGTFrameFragment) {
                        ((GGTFrameFragment)contentFragment).stopRefreshing();
                    } else if (contentFragment instanceof CreditFrameFragment) {
                        ((CreditFrameFragment)contentFragment).stopRefreshing();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
}
