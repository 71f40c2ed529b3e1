/*
 * Lists the margin-account orders that can still be revoked and lets the user revoke one after
 * confirming it in a dialog. loadData sends the revocable-order query. completed inspects every
 * network reply by message id: a revoke reply (1202) goes to the main-looper handler, which shows
 * the result and refreshes the list. A timeout on either reply starts the login-timeout flow.
 * refreshAccountState runs on each resume; it binds the current user to the account picker and
 * then either refreshes the list or first asks the CreditInfoPresenter for credit info, whose
 * ListStateView callbacks then refresh or show the empty view.
 */
package com.elveza.android.trade.fragment.credit;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elveza.android.base.stock.StockCloseable;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.common.presenter.AccountPresenter;
import com.elveza.android.common.presenter.CreditInfoPresenter;
import com.elveza.android.common.view.ListStateView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.adapter.RevocableListAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DialogUtils;
import com.elveza.service.trade.bean.MGDailyEntrustC;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.bean.credit.CreditRevokeResult;
import com.elveza.service.trade.response.credit.QueryRevocableResponse;
import com.elveza.service.trade.response.credit.RevokeResponse;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.credit.QueryRevocableRequest;
import com.elveza.service.trade.req.credit.RevokeRequest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 融资融券撤单页
 */
public class CreditThunderRevokeFragment extends TradeListBaseFragment<MGDailyEntrustC> implements
                                                                                       View.OnClickListener, StockCloseable, ListStateView {
    private Button closeButton;
    private TextView accountPrefix;
    private TradePopupAccountViewV3 accountView;
    private TextView noRevocableView;
    /**
     * Set through setCloseListener. When present, both the close button and the back key go to it,
     * and refreshAccountState calls it when the current user is unavailable.
     */
    private StockCloseable.CloseListener backListener;

    /**
     * 登录超时对话框
     */

    private TradeLogoutDialogFragment logoutDialog;

    /**
     * Handler消息类型
     */
    private final int msgLogout = 1;
    /**
     * handleMessage switches on msgLogout and this code. For a revoke result, Message.obj carries
     * the RevokeResponse.
     */
    private final int msgRevokeResult = 2;
    // 查询信用账户信息
    private AccountPresenter presenter;
    /**
     * Taken from the "stock_market" argument and stays null when there are no arguments.
     * TradeRule.getStockType turns it into the account prefix label.
     */
    private String stockMarket; // 页面参数中的市场

    /**
     * True only when the shared UserInfo map exists and holds at least one user.
     * refreshAccountState does nothing beyond resetState without one.
     */
    private boolean hasUsers() {
        LinkedHashMap<String, User> userHashMap = UserInfo.getInstance().getUserHashMap();
        return !(userHashMap == null || userHashMap.isEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads stockMarket, which initViewLastChance later uses for the account prefix text.
        readArguments();

        presenter = new CreditInfoPresenter();
        // Registers this fragment, a ListStateView, with the presenter. The ListStateView methods
        // at the end of the class hide the progress dialog and then refresh, toast or show the
        // empty view.
        presenter.acceptsResponse(this);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            stockMarket = bundle.getString("stock_market");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-checks the account on every resume, so the page follows the current state of
        // UserInfo.
        refreshAccountState();
    }

    /**
     * Marks the current function as timed out in UserInfo, then posts msgLogout so the main-looper
     * handler shows the timeout dialog.
     */
    private void handleLoginTimeout() {
        UserInfo.getInstance().loginTimeoutCurrrentFunc();
        postMessage(msgLogout, "");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // accountView is only assigned in initViewLastChance, so it is null if the fragment is
        // destroyed before its views were built.
        if (accountView != null) {
            accountView.dismissPopup();
            accountView.release();
        }
        presenter.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 is the one showTimeoutDialog uses to start the login entry screen.
            // If that screen returns RESULT_CANCELED, all functions are logged out and the stored
            // trade user info is deleted.
            case 100:
                if (resultCode == Activity.RESULT_CANCELED) {
                    UserInfo.getInstance().loginOutAllFunc();
                    TradeLocalManager.delTradeUserInfo(AppContext.getContext());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_thunder_revoke;
    }

    @Override
    protected void setupAdapter() {
        ArrayList<MGDailyEntrustC> list = new ArrayList<>();
        // The adapter starts with an empty list. Each row's revoke action is routed to
        // revokeListener, which opens the confirmation dialog.
        adapter = new RevocableListAdapter(mActivity, list);
        ((RevocableListAdapter) adapter).setRevokeClickListener(revokeListener);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();

        closeButton = (Button) rootView.findViewById(R.id.close);
        noRevocableView = (TextView) rootView.findViewById(R.id.no_revocable_entrust);
        closeButton.setOnClickListener(this);
        accountPrefix = (TextView) rootView.findViewById(R.id.account_prefix);
        // The prefix label depends on the market passed in the arguments.
        accountPrefix.setText(TradeRule.getStockType(stockMarket));

        accountView = (TradePopupAccountViewV3) rootView.findViewById(R.id.account);
        accountView.setHideDeleteView(true);
        accountView.setup();
        // The popup's bottom button only dismisses the popup.
        accountView.setBottomButton(mActivity.getString(R.string.cancel), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                accountView.dismissPopup();
            }
        });
        // The account view drives this fragment's progress dialog and, when it asks for a refresh,
        // reruns the full account check in refreshAccountState.
        accountView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener() {
            @Override
            public void onHideLoading() {
                hideProgressDialog();
            }

            @Override
            public void onShowLoading(int title) {
                showProgressDialog(title);
            }

            @Override
            public void onRefresh() {
                refreshAccountState();
            }
        });
        // The popup's account list is read from the UserInfo popup cache.
        accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {

            @Override
            public ArrayList<? extends User> getAccounts() {
                return UserInfo.getInstance().fetchCacheDataForPopWin();
            }
        });
        accountView.setAvaterImageVisible(false);
    }

    @Override
    public void onClick(View v) {
        // The close button does nothing unless a close listener has been supplied.
        if (v.getId() == R.id.close && backListener != null) {
            backListener.onClose();
        }
    }

    @Override
    public void setCloseListener(StockCloseable.CloseListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press. Without a listener the base class decides.
        if (backListener != null) {
            backListener.onClose();
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    protected void loadData() {
        // Loading the list means sending the revocable-order query.
        requestRevocableList();
    }

    @Override
    protected int getMsgId() {
        // The same id that completed recognises as the revocable-order query reply.
        return 1221;
    }

    @Override
    protected String getEmptyTips() {
        return mActivity.getResources().getString(R.string.tips_empty_revoke);
    }

    private void requestRevocableList() {
        // The query is built with a zero and two empty strings. Its reply returns through
        // completed with message id 1221.
        TradeRequest request = new QueryRevocableRequest(0, "", "").build();
        sendRequest(new TradeNetworkRequest(request, 0, null));
    }

    /**
     * Builds the confirmation text for the tapped order. On confirm it shows a progress dialog and
     * sends a revoke request that holds only that order.
     */
    private RevocableListAdapter.RevokeClickListener revokeListener = new RevocableListAdapter.RevokeClickListener() {

        @Override
        public void onRevokeClick(final MGDailyEntrustC entrust) {
            // 拼接撤单确认信息
            StringBuilder message = new StringBuilder();
            // The first line shows the account name (getKhmc) with the user id in parentheses.
            // Lines are separated with "<br/>" markup.
            message.append("\u4ea4\u6613\u8d26\u6237\uff1a").append(UserInfo.getInstance().getUser().getKhmc()).append("(")
                    .append(UserInfo.getInstance().getUser().getUserId()).append(")").append("<br/>");
            message.append(String.format("\u8bc1\u5238\u4ee3\u7801: %s", entrust.mZqdm));
            message.append("<br/>");
            message.append(String.format("\u8bc1\u5238\u540d\u79f0: %s", entrust.mZqmc));
            message.append("<br/>");
            // 买入红色，卖出绿色
            if (entrust.mMmsm.equals(
                    getActivity().getResources().getString(R.string.direction_entrust_buy))) {
                message.append(mActivity.getResources().getString(
                        R.string.trade_common_dialog_content_buy_price,
                        "#FF0000",
                        BigDecimalUtils.roundDown(entrust.mWtjg, 3)));
                message.append("<br/>");
                message.append(mActivity.getResources().getString(
                        R.string.trade_common_dialog_content_buy_amount,
                        "#FF0000", entrust.mWtsl));
            } else if (entrust.mMmsm.equals(
                    getActivity().getResources().getString(R.string.direction_entrust_sell))) {
                message.append(mActivity.getResources().getString(
                        R.string.trade_common_dialog_content_sell_price,
                        "#56a924",
                        BigDecimalUtils.roundDown(entrust.mWtjg, 3)));
                message.append("<br/>");
                message.append(mActivity.getResources().getString(
                        R.string.trade_common_dialog_content_sell_amount,
                        "#56a924", entrust.mWtsl));
            } else {
                message.append(mActivity.getResources().getString(
                        R.string.trade_common_dialog_content_price,
                        BigDecimalUtils.roundDown(entrust.mWtjg, 3)));
                message.append("<br/>");
                message.append(mActivity.getResources().getString(
                        R.string.trade_common_dialog_content_amount, entrust.mWtsl));
            }
            // Builds a left-aligned two-button dialog: the first button revokes, the second only
            // dismisses.
            Dialog dlg = DialogUtils
                    .createAlertDialogWithGravityTwoButtons(
                            mActivity,
                            mActivity.getString(R.string.dlg_title_revoke_confirm),
                            message.toString(),
                            Gravity.LEFT,
                            mActivity
                                    .getString(R.string.trade_revoke_dialog_right_btn_text),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // 显示Loading
                                    showProgressDialog(R.string.dlg_progress_revoking);
                                    // The single order is wrapped in a list because revokeEntrusts
                                    // and RevokeRequest take a list.
                                    List<MGDailyEntrustC> list = new ArrayList<MGDailyEntrustC>();
                                    list.add(entrust);
                                    revokeEntrusts(list);
                                }
                            },
                            mActivity.getString(R.string.dialog_right_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            dlg.show();
        }
    };

    @Override
    protected void showEmptyView() {
        // Does not call super. The list is hidden and the dedicated no-revocable text view is
        // shown instead.
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        noRevocableView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showListView() {
        super.showListView();
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
        }
        // Keeps exactly one of the list and the no-revocable view visible.
        noRevocableView.setVisibility(View.GONE);
    }

    @Override
    protected void resetView() {
        super.resetView();
        // Also hides the no-revocable view, so an earlier empty state does not linger after a
        // reset.
        noRevocableView.setVisibility(View.GONE);
    }

    /**
     * Queues a message with the given code and payload on the main-looper handler, so the work
     * runs on the main thread.
     */
    public void postMessage(int msg, Object object) {
        Message message = new Message();
        message.what = msg;
        message.obj = object;
        handler.sendMessage(message);
    }

    public void showTimeoutDialog() {
        try {
            // Dismisses any earlier timeout dialog so only one is shown. Any exception while
            // dismissing, building or showing it is caught and ignored.
            if (logoutDialog != null) {
                logoutDialog.dismiss();
            }
            logoutDialog = TradeLogoutDialogFragment.newInstance("1", "",
                    "\u4f1a\u8bdd\u5df2\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55!",
                    new TradeLogoutDialogFragment.LogoutClickListener() {

                        @Override
                        public void onClick() {
                            // Starts the login entry screen with istimeout set to true and the
                            // current user id under login_funcid. Request code 100 lets
                            // onActivityResult react when the user cancels.
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("istimeout", true);
                            bundle.putString("login_funcid",
                                    UserInfo.getInstance().getUser().getUserId());
                            Intent tradeIntent = new Intent();
                            tradeIntent.setClass(mActivity, TradeAEntryActivity.class);
                            tradeIntent.putExtras(bundle);
                            startActivityForResult(tradeIntent, 100);
                        }

                    });
            logoutDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {
        }

    }

    /**
     * Bound to the main looper, so the dialogs and view refreshes below run on the main thread
     * whichever thread posts the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLogout:
                    showTimeoutDialog();
                    break;

                case msgRevokeResult:
                    // The result dialog is shown, and then the view refreshes at once. The
                    // dialog's button later calls refresh again.
                    showRevokeResult((RevokeResponse) msg.obj);
                    refreshView();
                    break;


                default:
                    break;

            }

            super.handleMessage(msg);
        }

    };

    /**
     * 刷新账户状态
     */
    public void refreshAccountState() {
        // Runs on the UI thread because it touches accountView and may be called from account-view
        // callbacks.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                resetState();

                if (hasUsers()) {
                    if (UserInfo.getInstance().isUserAvailable()) {
                        accountView.setAccount(UserInfo.getInstance().getUser());

                        // If credit info was already queried without a business exception, the
                        // list is refreshed directly. Otherwise credit info is requested first,
                        // and onRequestSuccess refreshes once it arrives.
                        if ((UserInfo.getInstance().getUser().ismHasQueryCreditInfo())
                                && (UserInfo.getInstance().getUser().ismQueryCreditInfoBusinessException() == false)) {
                            refresh();
                        } else {
                            presenter.requestCreditInfo();
                        }

                    } else if (backListener != null) {
                        // A user exists but is not available, so the page is closed through the
                        // listener, if there is one.
                        backListener.onClose();
                    }
                }
            }
        });
    }

    private void revokeEntrusts(List<MGDailyEntrustC> list) {
        TradeRequest request = new RevokeRequest(list).build();
        sendRequest(new TradeNetworkRequest(request, 0, null));
    }

    @Override
    protected void completed(TradeResponse response) {
        // The base class handles the reply first; this method then reacts by message id.
        super.completed(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse networkResponse = (TradeNetworkResponse) response;

            // A revoke reply either starts the login-timeout flow or is posted as msgRevokeResult
            // for the handler to display.
            if (networkResponse.getBody().getmMsgId() == 1202) {
                RevokeResponse revokeResponse = new RevokeResponse(networkResponse);
                if (revokeResponse.isTimeout()) {
                    // 如果是登录超时，那么显示登录超时框
                    handleLoginTimeout();
                } else {
                    Message message = Message.obtain();
                    message.obj = revokeResponse; // 返回的撤单信息
                    message.what = msgRevokeResult;
                    handler.sendMessage(message);
                }
            } else if (networkResponse.getBody().getmMsgId() == 1221) {
                QueryRevocableResponse queryResponse = new QueryRevocableResponse(networkResponse);
                // For the query reply, only a timeout with no error flag is acted on here, by
                // starting the login flow.
                if (!queryResponse.hasError() && queryResponse.isTimeout()) {
                    handleLoginTimeout();
                }
            }
        }
    }

    private void showRevokeResult(RevokeResponse revokeResponse) {

        ArrayList<CreditRevokeResult> resultList = revokeResponse.getResultList();
        // A null or empty result list shows no dialog at all.
        if (resultList == null || resultList.size() == 0) {
            return;
        }
        String msg;
        // Only the first result is shown. With mStatus 0 the text is mCdsm, unless mCdsm is "-",
        // in which case mMessage is used; any other status shows mMessage. For example, status 0
        // with mCdsm "-" shows mMessage.
        if (resultList.get(0).mStatus == 0) {
            msg = resultList.get(0).mCdsm;
            if ("-".equals(msg)) { // 撤单说明为"-"时改用返回消息
                msg = resultList.get(0).mMessage;
            }
        } else {
            msg = resultList.get(0).mMessage;
        }

        DialogUtils.createAlertDialog(getActivity(), "",
                msg, getActivity().getString(R.string.dialog_left_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the result dismisses the dialog and reloads the list.
                        refresh();
                    }
                }).show();

    }

    // =========================================================================
    // 以下为ListStateView接口实现
    // =========================================================================

    @Override
    public void showLoading() {
        showProgressDialog(R.string.dlg_progress_loading);
    }

    @Override
    public void onRequestSuccess() {
        hideProgressDialog();
        // Credit info arrived, so the list can now be loaded.
        refresh();
    }

    @Override
    public void onEmpty() {
        hideProgressDialog();
        showEmptyView();
    }

    @Override
    public void onErrorToast(String toast) {
        hideProgressDialog();
        showToastDialog(toast);
        showEmptyView();
    }

    @Override
    public void onEmptyWithMessage(String message) {
        hideProgressDialog();
        // The message is not shown; this behaves like onEmpty.
        showEmptyView();
    }

    @Override
    public void onError(String error) {
        hideProgressDialog();
        // Unlike onEmptyWithMessage, the error text is shown before the empty view.
        showToastDialog(error);
        showEmptyView();
    }

}
