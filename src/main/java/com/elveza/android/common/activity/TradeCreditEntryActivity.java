/*
 * Adds a credit-account check to TradeAEntryActivity's entry and login flow, using credit-trade
 * URL prefixes. The check runs at each exit point: entry success, proceedEntry with islogin=1, and
 * a RESULT_OK login result. When credit info was never fetched, or the last fetch hit a business
 * exception, it starts a CreditInfoPresenter query and returns, and the CreditView callbacks
 * finish the flow. A user without credit opened gets a dialog, every way out of which returns
 * RESULT_OK; a user with credit goes on to the target page.
 */
package com.elveza.android.common.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elveza.android.common.presenter.AccountPresenter;
import com.elveza.android.common.presenter.CreditInfoPresenter;
import com.elveza.android.common.view.CreditView;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.quicktrade.entry.route.action.TradeRouteBuilder;
import com.elveza.android.trade.R;
import com.elveza.android.util.DialogUtils;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.service.trade.common.UserInfo;

public class TradeCreditEntryActivity extends TradeAEntryActivity implements CreditView {
    private AccountPresenter creditPresenter;
    /**
     * When false, onEntrySuccess and onLoginResult go straight to the target page and proceedEntry
     * goes straight to the base.
     */
    private boolean autoCheckCredit = true;

    @Override
    protected void initPresenters() {
        super.initPresenters();
        creditPresenter = new CreditInfoPresenter();
        creditPresenter.setView(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        creditPresenter.onStop();
    }

    @Override
    protected String getQuickTradeUrlPrefix() {
        return "dfcft://credittrade?";
    }

    @Override
    protected String getLoginUrlPrefix() {
        return "dfcft://credittradelogin?";
    }

    /**
     * With current credit info, a user without credit gets the unauthorized dialog, after checking
     * the home trade tab if requested. Otherwise the target page opens, RESULT_OK is returned and
     * the activity finishes.
     */
    @Override
    public void onEntrySuccess() {
        // Ignores a callback that arrives after the activity has begun finishing.
        if (isFinishing()) {
            return;
        }
        if (autoCheckCredit) {
            if (!UserInfo.getInstance().getUser().ismHasQueryCreditInfo()
                    || UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException()) {
                creditPresenter.requestCreditInfo();
                return;
            }
            if (!UserInfo.getInstance().isCurrentUserOpenCredit()) {
                if (homeTradeTabChecked) {
                    checkHomeTradeTab();
                }
                showUnauthorizedDialog();
                return;
            } else if (openTargetPage) {
                startTargetPage();
            }
        } else if (openTargetPage) {
            startTargetPage();
        }

        if (homeTradeTabChecked) {
            checkHomeTradeTab();
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    /**
     * Checks credit before the base entry only when a target page is opening with islogin equal to
     * 1. With a funcid, the check applies only if that fund is the logged-in current user; without
     * one, only if a user is available. For example, islogin=1 with no funcid, a user available
     * and credit not opened shows the dialog and skips super.proceedEntry.
     */
    @Override
    protected void proceedEntry() {
        Bundle bundle = getIntent().getExtras();
        if (autoCheckCredit && openTargetPage && bundle != null) {
            String paramIsLogin = bundle.getString("islogin");
            String funcId = bundle.getString("login_funcid");
            if (!TextUtils.isEmpty(paramIsLogin) && "1".equals(paramIsLogin)) {
                if (!TextUtils.isEmpty(funcId)) {
                    if (isLoginCurrentUser(funcId)) {
                        if (!UserInfo.getInstance().getUser().ismHasQueryCreditInfo()
                                || UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException()) {
                            creditPresenter.requestCreditInfo();
                            return;
                        }
                        if (!UserInfo.getInstance().isCurrentUserOpenCredit()) {
                            showUnauthorizedDialog();
                            return;
                        }
                    }
                } else if (UserInfo.getInstance().isUserAvailable()) {
                    if (!UserInfo.getInstance().getUser().ismHasQueryCreditInfo()
                            || UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException()) {
                        creditPresenter.requestCreditInfo();
                        return;
                    }
                    if (!UserInfo.getInstance().isCurrentUserOpenCredit()) {
                        showUnauthorizedDialog();
                        return;
                    }
                }
            }
        }
        super.proceedEntry();
    }

    /**
     * RESULT_OK runs the same credit check as onEntrySuccess. Any other code skips it, optionally
     * checks the home trade tab, and passes that code back unchanged before finishing.
     */
    @Override
    protected void onLoginResult(int resultCode) {
        if (resultCode == RESULT_OK) {
            if (autoCheckCredit) {
                if (!UserInfo.getInstance().getUser().ismHasQueryCreditInfo()
                        || UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException()) {
                    creditPresenter.requestCreditInfo();
                    return;
                }
                if (!UserInfo.getInstance().isCurrentUserOpenCredit()) {
                    if (homeTradeTabChecked) {
                        checkHomeTradeTab();
                    }
                    showUnauthorizedDialog();
                    return;
                } else if (openTargetPage) {
                    startTargetPage();
                }
            } else if (openTargetPage) {
                startTargetPage();
            }
        }
        if (homeTradeTabChecked) {
            checkHomeTradeTab();
        }
        setResult(resultCode, getIntent());
        finish();
    }

    /**
     * The query found credit opened, so the flow ends as a success.
     */
    @Override
    public void onCreditOpened() {
        if (openTargetPage) {
            startTargetPage();
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onCreditQueryStarted() {
    }

    @Override
    public void onCreditNotOpened() {
        showUnauthorizedDialog();
    }

    /**
     * Query failures, errors and exceptions are all reported through the base showErrorMessage
     * with the flag true.
     */
    @Override
    public void onCreditQueryFailed(String funcId) {
        showErrorMessage(funcId, true);
    }

    @Override
    public void onCreditQueryError(String errorMessage) {
        showErrorMessage(errorMessage, true);
    }

    @Override
    public void onCreditQueryException(String errorMessage) {
        showErrorMessage(errorMessage, true);
    }

    /**
     * Both buttons and a plain dismiss return RESULT_OK and finish, so the caller sees success
     * even without credit; the right button first dispatches the credit-privilege route. The
     * dismiss listener checks isFinishing, so it does not repeat setResult and finish after a
     * button already did. It also covers closing the dialog with the back key.
     */
    private void showUnauthorizedDialog() {
        final AlertDialog dialog = DialogUtils.createDialog(this, getResources().getString(R.string.credit_unauthorized_title),
                getResources().getString(R.string.credit_unauthorized_message),
                getResources().getString(R.string.credit_unauthorized_right_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showCreditPrivilegeDialog();
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                }, getResources().getString(R.string.credit_unauthorized_left_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!isFinishing()) {
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            }
        });
        // Outside taps no longer close the dialog, leaving only the buttons and the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds a route from TradeConfigManager's credit-privilege item and dispatches it from this
     * activity; a null route does nothing.
     */
    private void showCreditPrivilegeDialog() {
        TradeEntryCommonItem entryCommonItem = TradeConfigManager.getInstance().fetchCreditPriveldgeItem();
        TradeRoute route = new TradeRouteBuilder(entryCommonItem).prepare().build();
        if (route != null) {
            route.dispatch(this);
        }
    }
}
