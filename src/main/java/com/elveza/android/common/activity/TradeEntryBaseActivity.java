package com.elveza.android.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.common.presenter.QuickLoginContract;
import com.elveza.android.common.view.QuickLoginView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.util.DialogUtils;
import com.elveza.service.trade.bean.User;

/**
 * The way into a trade (A shares, margin): opened by a link (the quick trade link with the page
 * and stock, or the trade login link) or by the router with extras, it logs an account in when
 * none is available (by its quick-login key when that is open, else on the login screen) and
 * then opens the trade page asked for ({@link #startTargetPage}), ending with the login's result.
 * Subclasses name the links, the screens and the accounts.
 */
public abstract class TradeEntryBaseActivity extends BaseActivity implements QuickLoginView {

    protected static final int REQUEST_LOGIN = 1001;

    protected QuickLoginContract quickLoginPresenter;
    /** Whether the link asked for a trade page (not only the login). */
    protected boolean openTargetPage;
    /** Whether the home page's trade tab should show once the entry is done. */
    protected boolean homeTradeTabChecked;
    private String quickLoginFuncId;
    private boolean loginStarted;
    private static int showing;

    protected abstract User getQuickLoginAccount();

    protected abstract Class<? extends android.app.Activity> getLoginActivityClass();

    protected abstract Class<? extends android.app.Activity> getFrameActivityClass();

    protected abstract void initPresenters();

    protected abstract boolean isQuickLoginOpen(String funcId);

    protected abstract boolean isUserAvailable();

    protected abstract boolean isLoginCurrentUser(String funcId);

    protected abstract boolean isLogin(String funcId);

    /** Reads what the intent's link says into its extras. */
    protected abstract void parseIntentData();

    /** The link of a trade page ("dfcft://quicktrade?"). */
    protected abstract String getQuickTradeUrlPrefix();

    /** The link of the login ("dfcft://tradelogin?"). */
    protected abstract String getLoginUrlPrefix();

    /** Whether a trade entry is on screen (a login is under way). */
    public static boolean isShowing() {
        return showing > 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showing++;
        readLink();
        parseIntentData();
        initPresenters();
        loginStarted = savedInstanceState != null && savedInstanceState.getBoolean("login_started");
        if (!loginStarted) {
            proceedEntry();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("login_started", loginStarted);
    }

    /** A trade page link becomes the extras of the page (tab, stock, flag) to open. */
    private void readLink() {
        Intent intent = getIntent();
        String link = intent.getDataString();
        if (link == null && intent.getExtras() != null) {
            link = intent.getExtras().getString("uri");
        }
        openTargetPage = !(link != null && link.startsWith(getLoginUrlPrefix()));
        if (link != null && link.startsWith(getQuickTradeUrlPrefix())) {
            Uri uri = Uri.parse(link);
            Bundle extras = new Bundle();
            for (String name : uri.getQueryParameterNames()) {
                extras.putString(name, uri.getQueryParameter(name));
            }
            for (String key : new String[]{"tab_position", "sub_tab_position"}) {
                String tab = uri.getQueryParameter(key);
                if (!TextUtils.isEmpty(tab) && TextUtils.isDigitsOnly(tab)) {
                    extras.putInt(key, Integer.parseInt(tab));
                }
            }
            intent.putExtras(extras);
            homeTradeTabChecked = getBooleanParam(uri, "APP_HOME_TRADE_TAB_CHECKED");
        }
    }

    /** Opens the page, or logs an account in first. */
    protected void proceedEntry() {
        String funcId = getIntent().getStringExtra("login_funcid");
        if (isUserAvailable() && (TextUtils.isEmpty(funcId) || isLoginCurrentUser(funcId))) {
            onEntrySuccess();
            return;
        }
        User quick = getQuickLoginAccount();
        if (quick != null && (TextUtils.isEmpty(funcId) || funcId.equals(quick.getUserId()))
                && isQuickLoginOpen(quick.getUserId()) && !shouldSkipQuickLogin()) {
            quickLoginFuncId = quick.getUserId();
            quickLoginPresenter.startQuickLogin(quickLoginFuncId);
            return;
        }
        startLogin(funcId);
    }

    /** Whether the quick-login key should not be used now (the password login is shown instead). */
    protected boolean shouldSkipQuickLogin() {
        return false;
    }

    /** Opens the login screen for an account (or any), for its result. */
    protected void startLogin(String funcId) {
        Intent login = new Intent(this, getLoginActivityClass());
        if (getIntent().getExtras() != null) {
            login.putExtras(getIntent().getExtras());
        }
        if (!TextUtils.isEmpty(funcId)) {
            login.putExtra("login_funcid", funcId);
        }
        loginStarted = true;
        startActivityForResult(login, REQUEST_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            onLoginResult(resultCode);
        }
    }

    /** The login screen ended: on success the page opens; the entry ends with the result. */
    protected void onLoginResult(int resultCode) {
        if (resultCode == RESULT_OK && openTargetPage) {
            startTargetPage();
        }
        if (homeTradeTabChecked) {
            checkHomeTradeTab();
        }
        setResult(resultCode, getIntent());
        finish();
    }

    /** An account is available: the page opens and the entry ends. */
    public void onEntrySuccess() {
        if (isFinishing()) {
            return;
        }
        if (openTargetPage) {
            startTargetPage();
        }
        if (homeTradeTabChecked) {
            checkHomeTradeTab();
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /** An account logged in (funcId): the entry goes on as {@link #onEntrySuccess}. */
    protected void continueLogin(String funcId) {
        onEntrySuccess();
    }

    /** Opens the trade page with the entry's extras and its link, which the page reads. */
    protected void startTargetPage() {
        Intent frame = new Intent(this, getFrameActivityClass());
        if (getIntent().getExtras() != null) {
            frame.putExtras(getIntent().getExtras());
        }
        String link = getIntent().getDataString() != null ? getIntent().getDataString() : frame.getStringExtra("uri");
        if (link != null) {
            frame.setData(Uri.parse(link));
        }
        startActivity(frame);
    }

    /** Shows the home page's trade tab. */
    protected void checkHomeTradeTab() {
        sendBroadcast(new Intent(TradeAction.ACTION_HOME_TRADE_TAB_CHECKED).setPackage(getPackageName()));
    }

    protected void showMessage(String message) {
        DialogUtils.showToast(TextUtils.isEmpty(message) ? getString(R.string.network_connect_error) : message);
    }

    /** Shows an error (or the network error when none is given); with finish the entry ends. */
    protected void showErrorMessage(String message, boolean finish) {
        showMessage(message);
        if (finish) {
            setResult(RESULT_CANCELED, getIntent());
            finish();
        }
    }

    protected String getStringParam(Uri uri, String name) {
        return uri == null ? null : uri.getQueryParameter(name);
    }

    protected boolean getBooleanParam(Uri uri, String name) {
        String value = getStringParam(uri, name);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    @Override
    public void showProgress() {
    }

    /** The quick login went through. */
    @Override
    public void onLoginSuccess() {
        continueLogin(quickLoginFuncId);
    }

    /** The quick login failed on the network: the password login is offered. */
    @Override
    public void onLoginError() {
        showMessage(null);
        startLogin(quickLoginFuncId);
    }

    /** The server wants the password of the account. */
    @Override
    public void onDataReady(String userId, String message) {
        if (!TextUtils.isEmpty(message)) {
            showMessage(message);
        }
        startLogin(userId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showing--;
        if (quickLoginPresenter != null) {
            quickLoginPresenter.unregister();
        }
    }
}
