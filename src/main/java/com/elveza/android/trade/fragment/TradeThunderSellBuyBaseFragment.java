/*
 * Implements the shared half of a quick-order panel for buying or selling one stock; concrete
 * subclasses supply the layout hooks, data loading, listeners and order submission. Arguments set
 * the stock fields, and presenter callbacks arrive through the TradeView/TradeInfoView methods,
 * which post numbered messages to a main-looper handler that updates the views. The viewState
 * field, set from the user's accounts, decides what the bottom buttons do. A local broadcast
 * receiver, live only between onResume and onPause, turns a login timeout into a re-login dialog
 * whose cancelled result logs all users out.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.base.stock.TradePanel;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.presenter.TradeOrderPresenter;
import com.elveza.android.common.presenter.TradePresenter;
import com.elveza.android.common.view.TradeInfoView;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.popws.NoticePopup;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.ViewUtils;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.NoticEntity;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skin.lib.SkinManager;

/**
 * Description: 闪电委托页面基类, 包括了买入和卖出
 */
public abstract class TradeThunderSellBuyBaseFragment extends TradeBaseFragment implements View.OnClickListener, StockInputListener, TradeView, TradeInfoView, EditTextWithDel.KeyBoardStateCallback {

    /**
     * Runtime subclass name, used as the log tag, so each concrete buy or sell page logs under its
     * own name.
     */
    private final String className = this.getClass().getSimpleName();
    private AlertDialog alertDialog;
    private TradeLogoutDialogFragment logoutDialog;

    /**
     * Maps a view id to its log event; getFieldText reads it in onCreateView and on every click,
     * so a subclass must assign it before the view is created or those calls throw.
     */
    protected HashMap<Integer, LogEventButton> fieldMap;

    /**
     * Registered in onResume and unregistered in onPause, so a timeout broadcast only reaches a
     * panel that is on screen.
     */
    private BroadcastReceiver loginOutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginTimeout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are parsed before the presenters are set up and before loadData, so both
        // subclass hooks can already read the stock code, market and prices.
        super.onCreate(savedInstanceState);
        Logger.log(className, "onCreate " + this);
        parseIntent();
        initPresenter();
        if (dictPresenter != null) {
            // Starts the order-type dictionary on the type named xjwt; this is skipped when
            // initPresenter left dictPresenter null.
            dictPresenter.setEntrustType(EntrustTypeDialog.EntrustTypeDict.xjwt);
        }
        loadData();
        bindListeners();
    }

    private void parseIntent() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Every field stays null when its key is missing; onCreateView and the limit-price
            // checks run with those nulls.
            stockCode = bundle.getString("stock_code");
            stockName = bundle.getString("stock_name");
            stockMarket = bundle.getString("stock_market");
            latestPrice = bundle.getString("KEY_STOCK_LATEST_PRICE");
            // Price precision is taken from the latest price string only, before the limit prices
            // are read.
            calculateDecimal(latestPrice);
            limitUpPrice = bundle.getString("KEY_STOCK_LIMIT_UP_PRICE");
            limitDownPrice = bundle.getString("KEY_STOCK_LIMIT_DOWN_PRICE");

            Logger.log(className, "parseIntent:" + ">>>" + stockCode + ">>>" + stockName + ">>>" + stockMarket + ">>>" + latestPrice + ">>>" + limitUpPrice + ">>>" + limitDownPrice + ">>>");
        }
    }

    // 计算价格的小数位数
    protected void calculateDecimal(String price) {
        // A null or empty price leaves decimalPlaces at its previous value, which starts at 0.
        if (TextUtils.isEmpty(price)) {
            return;
        }
        // Accepts only digits with at most one dot, so a signed or otherwise formatted price is
        // ignored and the old precision is kept.
        Pattern pattern = Pattern.compile("[0-9]*(\\.?)[0-9]*");
        Matcher matcher = pattern.matcher(price);
        if (matcher.matches()) {
            // Counts the characters after the last dot: "12.345" gives 6 - 2 - 1 = 3, "10" gives 0
            // and "12." gives 3 - 2 - 1 = 0.
            decimalPlaces = price.lastIndexOf('.') < 0 ? 0 : price.length() - price.lastIndexOf('.') - 1;
            Logger.log(className, "caculateDecimal mDec=" + decimalPlaces);
        }
    }

    /**
     * Digits after the decimal point in the latest price, as set by calculateDecimal.
     */
    protected int decimalPlaces;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 100 is the one showTimeoutDialog starts the login screen with; backing
            // out of that screen logs every account out instead of leaving a stale session.
            case 100: // 超时后重新登录的请求
                if (resultCode == Activity.RESULT_CANCELED) {
                    UserInfo.getInstance().loginOutAllFunc();
                    // 把已有的用户数据删除
                    TradeLocalManager.delTradeUserInfo(AppContext.getContext());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.log(className, "onAttach");
        mActivity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_thunder_sell_buy_backup;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log(className, "onCreateView");
        // Inflated with no parent, so the host decides where the root view goes and how it is
        // sized.
        mRootView = inflater.inflate(getLayoutId(), null);
        closeButton = (Button) mRootView.findViewById(R.id.close);
        stockCodeView = (TextView) mRootView.findViewById(R.id.stock_code);
        stockCodeView.setText(stockCode);
        stockNameView = (TextView) mRootView.findViewById(R.id.stock_name);
        stockNameView.setText(stockName);
        accountView = (TradePopupAccountViewV3) mRootView.findViewById(R.id.account);
        // Progress requests from the account popup reuse this fragment's progress dialog, and a
        // switch of account reruns refreshView so the panel matches the new user.
        accountView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener() {
            @Override
            public void onHideProgress() {
                hideProgressDialog();
            }

            @Override
            public void onShowProgress(int messageId) {
                showProgressDialog(messageId);
            }

            @Override
            public void onAccountSwitched() {
                refreshView();
            }
        });
        accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> getUsers() {
                // The popup's list is read on demand from the user cache.
                return UserInfo.getInstance().fetchCacheDataForPopWin();
            }
        });
        accountView.setAvaterImageVisible(false);
        accountView.initPopup();
        accountView.setCancelButton(mActivity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountView.dismissPopup();
            }
        });
        accountView.setHideDeleteView(true);
        // The switch-account click is logged under the name fieldMap holds for the account view.
        accountView.setmClickSwitchUserLogEvent(new LogEventButton(getFieldText(R.id.account)));
        viewMyTradeView = (TextView) mRootView.findViewById(R.id.view_my_trade);
        keyboardContainer = (LinearLayout) mRootView.findViewById(R.id.keyboard_container);
        limitDownView = (TextView) mRootView.findViewById(R.id.limit_down);
        limitUpView = (TextView) mRootView.findViewById(R.id.limit_up);
        // 港股不显示跌停价和涨停价
        if (stockMarket != null && stockMarket.startsWith("HK")) {
            limitDownView.setVisibility(View.INVISIBLE);
            limitUpView.setVisibility(View.INVISIBLE);
        } else {
            if (TradeRule.isZeroValue(limitDownPrice)) {
                limitDownView.setVisibility(View.INVISIBLE);
            } else {
                Spanned limitDownText = Html.fromHtml(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_limit_down_fromat,
                        AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_13))),
                        AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))), limitDownPrice));
                limitDownView.setText(limitDownText);
                limitDownView.setOnClickListener(this);
            }

            if (TradeRule.isZeroValue(limitUpPrice)) {
                limitUpView.setVisibility(View.INVISIBLE);
            } else {
                Spanned limitUpText = Html.fromHtml(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_limit_up_fromat,
                        AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_17))),
                        AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))), limitUpPrice));
                limitUpView.setText(limitUpText);
                limitUpView.setOnClickListener(this);
            }
        }

        availableAmountView = (TextView) mRootView.findViewById(R.id.available_amount);
        payAllButton = (Button) mRootView.findViewById(R.id.button_entrust_pay_all);
        pay12Button = (Button) mRootView.findViewById(R.id.button_entrust_pay_1_2);
        pay13Button = (Button) mRootView.findViewById(R.id.button_entrust_pay_1_3);
        pay14Button = (Button) mRootView.findViewById(R.id.button_entrust_pay_1_4);
        availableAssetsView = (TextView) mRootView.findViewById(R.id.available_assets);
        buySellTotalView = (TextView) mRootView.findViewById(R.id.buy_sell_total);
        cancelButton = (Button) mRootView.findViewById(R.id.button_entrust_cancel);
        buyButton = (Button) mRootView.findViewById(R.id.button_entrust_buy);
        viewMyTradeView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        payAllButton.setOnClickListener(this);
        pay12Button.setOnClickListener(this);
        pay13Button.setOnClickListener(this);
        pay14Button.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        assetsLayout = (LinearLayout) mRootView.findViewById(R.id.layout_assets);
        tipsView = (TextView) mRootView.findViewById(R.id.tv_tips);
        accountLayout = (LinearLayout) mRootView.findViewById(R.id.layout_account);
        noAccountTitleView = (TextView) mRootView.findViewById(R.id.title_no_account);
        accountPrefixView = (TextView) mRootView.findViewById(R.id.account_prefix);
        // Subclass hook, run after every shared view is found and wired, so subclasses may use
        // those fields.
        initViews();
        Logger.log(className, "onCreateView mRootView=" + mRootView);
        return mRootView;
    }

    /**
     * 子类初始化view
     */
    public void initViews() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up logins, logouts or account changes made while the
        // panel was hidden.
        registerLoginOutReceiver();
        refreshView();
    }

    private void registerLoginOutReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT);
        LocalBroadcastUtil.registerReceiver(mActivity, loginOutReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastUtil.unregisterReceiver(mActivity, loginOutReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (tradePresenter != null) {
            tradePresenter.destroy();
        }
        if (accountView != null) {
            accountView.dismissPopup();
            accountView.release();
        }
        if (noticePopup != null) {
            noticePopup.dismissNotice();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        Logger.log(className, "onDestroy " + this);
    }

    /**
     * Clear hook for the subclass's inputs, called after each refresh in a usable state and when
     * the result dialog's right button is chosen.
     */
    protected void resetInputs() {

    }

    // 登录超时
    private void onLoginTimeout() {
        // 超时后清空登录状态
        UserInfo.getInstance().loginTimeoutCurrrentFunc();
        // Goes through the main-looper handler as code 4, so the dialog is shown on the UI thread.
        sendMessage(4, "");
    }

    public void showTimeoutDialog() {
        // Dismisses a dialog left from an earlier timeout, so repeated broadcasts never stack up
        // dialogs.
        if (logoutDialog != null) {
            logoutDialog.dismiss();
        }

        try {
            logoutDialog = TradeLogoutDialogFragment.newInstance("1", "", "会话已超时，请重新登录!", new TradeLogoutDialogFragment.LogoutClickListener() {
                @Override
                public void onClick() {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("istimeout", true);
                    // Passes the current user's id and a timeout flag to the login screen, and the
                    // result returns to onActivityResult as code 100.
                    bundle.putString("login_funcid", UserInfo.getInstance().getUser().getUserId());
                    Intent intent = new Intent();
                    intent.setClass(mActivity, TradeAEntryActivity.class);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 100);
                }
            });
            // Any exception while creating or showing the dialog is caught and dropped, and then
            // no dialog appears.
            logoutDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {

        }
    }

    private String pendingMessage = "";

    /**
     * Presenter callbacks can run on any thread; each is posted here as a numbered message so that
     * view updates run on the main thread. Codes 1, 5, 6 and 7 set or clear the amount and asset
     * texts, 2 shows the order result, 3 shows a message, 4 shows the timeout dialog and 8
     * switches to the no-Ggt-privilege state.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // 此处是重写handleMessage（）方法
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 可买卖数量
                    try {
                        // An empty or null amount clears the label instead of formatting it;
                        // errors from the subclass formatter are only printed.
                        if (msg.obj != null && !msg.obj.equals("")) {
                            availableAmountView.setText(formatAvailableAmount((String) msg.obj));
                        } else {
                            availableAmountView.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: // 委托结果回调
                    if (msg.obj != null && !msg.obj.equals("")) {
                        showResultDialog((String) msg.obj);
                    }
                    break;
                case 3: // 闪电委托确定框 && 未开通分级基金合格投资者权限
                    if (msg.obj != null && !msg.obj.equals("")) {
                        // A message that carries the Fjjj-permission text, for a user not yet
                        // cleared by TradeRule, opens a notice whose link comes from
                        // TradeRequestHelper; any other message goes to a plain dialog.
                        if (msg.obj.toString().contains("未开通分级基金合格投资者权限") && !TradeRule.hasFjjjAuthenticated(userId)) {
                            NoticEntity baseInfoEntity = new NoticEntity();
                            baseInfoEntity.setTitle("温馨提示");
                            baseInfoEntity.setShowType(0);
                            baseInfoEntity.setContent(getContext().getResources().getString(R.string.trade_fjjj_link, TradeRequestHelper.appendUserQuery("/StructuredFund/Index_App")));
                            baseInfoEntity.setBtnText("确定");
                            // Kept in a field so onDestroy can dismiss the notice if it is still
                            // open.
                            noticePopup = new NoticePopup(getContext(), baseInfoEntity);
                            noticePopup.showNotice();
                        } else {
                            showToastDialog((String) msg.obj);
                        }
                    }
                    break;
                case 4: // token 超时的广播消息
                    showTimeoutDialog();
                    break;
                case 5: // 可用资金
                    // The assets text fills an HTML format string, so the value is shown with the
                    // format's markup.
                    if (null != msg.obj) {
                        availableAssetsView.setText(Html.fromHtml(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_available_assets_fromat,
                                msg.obj)));
                    }
                    break;
                case 6:
                    availableAssetsView.setText("");
                    break;
                case 7:
                    availableAmountView.setText("");
                    break;
                case 8: // 无港股通权限
                    updateNoGgtPrivilegeView();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Subclass turns the raw sellable or buyable amount into the styled text for the amount label.
     */
    protected abstract Spanned formatAvailableAmount(String availableAmount);

    @Override
    public void onPanelShown() {

    }

    @Override
    public void onPanelHidden() {

    }

    @Override
    public void onStockInfoReceived(String stockInfo) {

    }

    /**
     * The dialog cannot be cancelled, so only its single button closes it. It dismisses itself
     * before calling the given listener, and that listener may be null.
     */
    public void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = DialogUtils.createConfirmDialog(mActivity, "", message, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (null != onClickListener) {
                    onClickListener.onClick(dialogInterface, i);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Every UI update from a callback goes through here; the handler runs the message later on the
     * main looper, not at once.
     */
    protected void sendMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    protected void onMessageReceived(String message) {

    }

    @Override
    public void onClick(final View view) {
        // Every click is logged first with the name from fieldMap, which is empty for ids it
        // lacks.
        EMLogEvent.log(mActivity, getFieldText(view.getId()));
        if (view.getId() == R.id.button_entrust_buy) {
            // In NoAccount the buy button opens the login screen. Normal and every other state
            // submit the order.
            switch (viewState) {
                case Normal:
                    submitOrder();
                    break;
                case NoAccount:
                    jumpToLogin();
                    break;
                default:
                    submitOrder();

            }
            // Briefly disables the buy button after the tap, so a quick second tap cannot start
            // another submit or login.
            ViewUtils.disableViewTemporarily(view, 1000);
        } else if (view.getId() == R.id.close) {
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (view.getId() == R.id.button_entrust_cancel) {
            switch (viewState) {
                case Normal:
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    break;
                case NoAccount:
                    // Without an account the left button opens the configured account-opening
                    // link, or a fixed fallback link when config gives none.
                    String entryUrl = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                    if (TextUtils.isEmpty(entryUrl)) {
                        entryUrl = "dfcft://kaihu?url=http%3A%2F%2Fopen-account.example%2F11071";
                    }
                    AccountCipher.openUrl(entryUrl);
                    break;
                case NoGgtPrivilege:
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    break;
                default:
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    break;
            }
        } else if (view.getId() == R.id.view_my_trade) {//我的委托
            openQuickTradePage();
        } else if (view.getId() == R.id.button_entrust_pay_all) {//全部
            // The argument is the denominator of the share: 1 for all, 2 for a half, 3 for a third
            // and 4 for a quarter.
            tradePresenter.selectPositionRatio(1);
        } else if (view.getId() == R.id.button_entrust_pay_1_2) {//二分之一
            tradePresenter.selectPositionRatio(2);
        } else if (view.getId() == R.id.button_entrust_pay_1_3) {//三分之一
            tradePresenter.selectPositionRatio(3);
        } else if (view.getId() == R.id.button_entrust_pay_1_4) {//四分之一
            tradePresenter.selectPositionRatio(4);
        }

        // Runs for every click, after the shared handling, including ids this method does not
        // handle, such as the limit-price labels.
        onButtonClicked(view.getId());
    }

    protected void onButtonClicked(int id) {

    }

    /**
     * 弹出是否去我的委托查看对话框
     */
    private void showResultDialog(String message) {
        DialogUtils.createChoiceDialog(mActivity, "",
                message, mActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_left_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Left button: logs the event, then opens the quick-trade page on tab
                        // position 3. Right button: logs the event and clears the inputs.
                        EMLogEvent.log(mActivity, "fx.btn.jiaoyi.jrwdcc");
                        dialog.dismiss();
                        openQuickTradeFromResult();
                    }
                },
                mActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_right_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.log(mActivity, "fx.btn.jiaoyi.jrquxiao");
                        dialog.dismiss();
                        resetInputs();
                    }
                }).show();
    }

    /**
     * Handles the custom keyboard's negative key codes. -27 and -28 submit and then hide the
     * keyboard, -9 to -12 pick the same ratios as the share buttons, and -8 only hides the
     * keyboard.
     */
    protected Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int messageId = msg.what;
            switch (messageId) {
                case -28:
                case -27: // 委托下单处理消息
                    submitOrder();
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                case -12: // 四分之一
                    tradePresenter.selectPositionRatio(4);
                    break;
                case -11: // 三分之一
                    tradePresenter.selectPositionRatio(3);
                    break;
                case -10: // 二分之一
                    tradePresenter.selectPositionRatio(2);
                    break;
                case -9: // 全部
                    tradePresenter.selectPositionRatio(1);
                    break;
                case -8: // 用于隐藏键盘的消息
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                default:
                    break;
            }
            // Every code, known or not, is then passed to the subclass hook.
            onResultCode(messageId);
        }
    };

    protected void onResultCode(int code) {

    }

    /**
     * 处理委托下单
     */
    protected abstract void submitOrder();

    @Override
    public void onKeyboardAttached(EditTextWithDel mEditTextDel) {
        // Attaching the keyboard to a field also sets its key states at once, not only after the
        // first edit.
        onInputChanged(mEditTextDel);
    }

    /**
     * Subclasses calling this on each edit keep the keyboard keys in step with the input.
     */
    protected void onInputChanged(EditTextWithDel mEditTextDel) {
        updateKeyboardEnableKeys(mEditTextDel);
    }

    /** Enables the keyboard's keys (its confirm key) by what the inputs hold. */
    protected void updateKeyboardEnableKeys(EditTextWithDel editText) {
    }

    private void openQuickTradeFromResult() {
        // Opens only when a handler for the route is registered; otherwise the tap has no effect.
        if (CustomURL.canHandle("dfcft://quicktrade?tab_position=3")) {
            CustomURL.handle("dfcft://quicktrade?tab_position=3");
        }
    }

    /**
     * Same route as the result dialog's left button, used by the view-my-trade link.
     */
    private void openQuickTradePage() {
        if (CustomURL.canHandle("dfcft://quicktrade?tab_position=3")) {
            CustomURL.handle("dfcft://quicktrade?tab_position=3");
        }
    }

    @Override
    public void onStockInfoChanged(String stockInfo) {

    }

    @Override
    public boolean onBackPressed() {
        // A subclass may handle back first; after that a present close listener closes the panel,
        // and returning false lets the host handle back.
        if (interceptBack()) {
            return true;
        }
        if (closeListener != null) {
            closeListener.onClose();
            return true;
        }
        return false;
    }

    protected boolean interceptBack() {
        return false;
    }

    @Override
    public void setCloseListener(TradePanel.CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void showProgressDialog(int resId) {
        try {
            // Does nothing when there is no activity or it is finishing, because showing a
            // fragment dialog there would fail.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Each call makes a new dialog and replaces the stored one, so hideProgressDialog
            // dismisses only the latest.
            progressDialog = ProgressDialogFragment.newInstance("default", getResources().getString(resId));
            Logger.log(className, "showProgressDialog " + getFragmentManager() + ",child=" + getChildFragmentManager());
            progressDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgressDialog() {
        Logger.log(className, "hideProgressDialog " + progressDialog);
        if (progressDialog != null) {
            // Allows state loss, so hiding still works after the activity has saved its state.
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private ProgressDialogFragment progressDialog;
    // 分级基金权限提示
    private NoticePopup noticePopup;

    /**
     * 跳转到登录界面
     */
    public void jumpToLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTradeAccount", true);
        // Flags that the login screen was opened from the trade-account flow.
        ModuleRouter.open(mActivity, AppModuleConstants.TRADE_MODULE, "login", bundle);
    }

    public void refreshView() {
        // Callers such as the account popup may not be on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Accounts that exist but whose current user is not available close the panel
                // instead of showing stale data.
                if (hasAccount() && !isAccountAvailable()) {
                    if (null != closeListener) {
                        closeListener.onClose();
                    }
                } else {
                    updateAccountView();
                    resetInputs();
                }
            }
        });
    }

    /**
     * Sets viewState, which decides what the buy and cancel buttons do, and shows either the
     * no-account prompt or the account and asset rows.
     */
    private void updateAccountView() {
        if (!hasAccount()) { // 无可用的交易账户
            viewState = ViewState.NoAccount;
            noAccountTitleView.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            setTradeControlsEnabled(false);
            assetsLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(mActivity.getResources().getString(R.string.trade_thunder_tips_no_account));
            cancelButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_open_account));
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_right_login));
        } else {
            viewState = ViewState.Normal;
            noAccountTitleView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountView.setUser(UserInfo.getInstance().getUser());
            setTradeControlsEnabled(true);
            assetsLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            cancelButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));
        }
    }

    private void updateNoGgtPrivilegeView() {
        // Changes the panel only for HK markets where the user id is known and TradeRule has not
        // cleared the user for Ggt; otherwise the code-8 message leaves it as it is.
        if (isGgtPrivilegeMissing()) { // 无港股通权限
            viewState = ViewState.NoGgtPrivilege;
            noAccountTitleView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountView.setUser(UserInfo.getInstance().getUser());
            setTradeControlsEnabled(false);
            assetsLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(mActivity.getResources().getString(R.string.trade_thunder_tips_account_ggt_privilege_acquired));
            cancelButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_right_open_privilege));
        }
    }

    private void setTradeControlsEnabled(boolean enabled) {
        // The prefix shows the stock type from TradeRule for the market, whether controls are
        // enabled or not.
        accountPrefixView.setText(TradeRule.getStockType(stockMarket));
        if (!enabled) {
            viewMyTradeView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
        } else {
            viewMyTradeView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
        }
        viewMyTradeView.setEnabled(enabled);
        // Disabling clears the sellable amount, so an old figure is not shown beside disabled
        // controls.
        if (!enabled) {
            availableAmountView.setText("");
        }
        limitDownView.setEnabled(enabled);
        limitUpView.setEnabled(enabled);
        limitDownView.setClickable(enabled);
        limitUpView.setClickable(enabled);
        // Only disabling recolours the share buttons; restoring them on enable is left to
        // onEnableChanged.
        if (!enabled) {
            payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            pay12Button.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            pay13Button.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            pay14Button.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
        }
        payAllButton.setEnabled(enabled);
        pay12Button.setEnabled(enabled);
        pay13Button.setEnabled(enabled);
        pay14Button.setEnabled(enabled);
        // Subclass hook, run last so it can override any enable or colour set above.
        onEnableChanged(enabled);
    }

    private boolean isGgtPrivilegeMissing() {
        return stockMarket != null && stockMarket.startsWith("HK") && userId != null && !TradeRule.isGgtAuthenticated(userId);
    }

    /**
     * True when the user map holds at least one account; null and empty maps both count as no
     * account.
     */
    protected boolean hasAccount() {
        LinkedHashMap<String, User> users = UserInfo.getInstance().getUserHashMap();
        return users != null && !users.isEmpty();
    }

    private boolean isAccountAvailable() {
        return UserInfo.getInstance().isUserAvailable();
    }

    protected void onEnableChanged(boolean enabled) {

    }

    /**
     * NoAccount: login and open-account prompts; NoGgtPrivilege: HK trading not allowed; Normal:
     * ordinary trading.
     */
    enum ViewState {
        NoAccount, NoGgtPrivilege, Normal
    }

    /**
     * Starts as Normal until updateAccountView runs on the first resume.
     */
    protected ViewState viewState = ViewState.Normal;
    protected String stockCode;
    protected String stockName;
    protected String stockMarket;
    protected String latestPrice;
    protected String limitUpPrice;
    protected String limitDownPrice;
    protected TextView stockNameView;
    protected Button cancelButton;
    protected Button buyButton;
    protected Button closeButton;
    protected TextView buySellTotalView;
    protected TextView availableAssetsView;
    protected LinearLayout keyboardContainer;
    protected Button payAllButton;
    protected Button pay12Button;
    protected Button pay13Button;
    protected Button pay14Button;

    private TextView availableAmountView;
    private TextView stockCodeView;
    private TextView viewMyTradeView;
    private TextView limitDownView;
    private TextView limitUpView;
    private TextView tipsView;
    private LinearLayout assetsLayout;
    private LinearLayout accountLayout;
    private TextView noAccountTitleView;
    private TextView accountPrefixView;
    private String userId;

    protected TradeOrderPresenter dictPresenter;

    protected TradePresenter tradePresenter;

    private TradePopupAccountViewV3 accountView;

    private TradePanel.CloseListener closeListener;

    protected String getFieldText(int key) {
        String result = "";
        // Returns an empty string when the id is not mapped or is mapped to null.
        if (fieldMap.containsKey(key)) {
            LogEventButton logEventButton = fieldMap.get(key);
            result = logEventButton == null ? "" : logEventButton.getEventName();
        }
        return result;
    }

    /**
     * Called from onCreate after the presenters exist.
     */
    abstract void loadData();

    abstract void bindListeners();

    protected abstract int getTradeMode();

    @Override
    public void showTip(int messageId) {
        AccountCipher.showMessage(mActivity, messageId);
    }

    @Override
    public void onAvailableAmountLoaded(String amount) {
        sendMessage(1, amount);
        // Each loaded amount also asks the dictionary presenter for the stock's info, so
        // dictPresenter must be set by then.
        dictPresenter.queryStockInfo(stockCode);
    }

    @Override
    public void onAvailableAmountEmpty(String availableEvp) {
        // Clears the amount label; the passed text is not shown.
        sendMessage(7, availableEvp);
    }

    @Override
    public void onEntrustResult(String message) {
        sendMessage(2, message);
    }

    @Override
    public void onAvailableAssetsLoaded(String message) {
        sendMessage(5, message);
    }

    @Override
    public void onAvailableAssetsEmpty(String message) {
        // Clears the assets label; the message itself is not shown.
        sendMessage(6, message);
    }

    @Override
    public void onLoadFailed(String message) {
    }

    @Override
    public void onShowMessageBox(String message) {
        // Shown as a dialog or the Fjjj notice by handler code 3, and only when the message is not
        // empty.
        sendMessage(3, message);
    }
}
