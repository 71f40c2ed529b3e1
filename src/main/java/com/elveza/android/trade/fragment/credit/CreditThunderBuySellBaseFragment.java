/*
 * Drives a quick buy/sell panel for a margin (credit) trading account that takes a price and an
 * amount for one stock and submits the order through presenters. The stock and its price limits
 * come from the fragment arguments, and an account check picks one of four CreditState objects
 * (not logged in, logged in without credit, logged in, or logged in but the stock cannot be traded
 * on credit). Each state decides how the panel looks and what the two bottom buttons do. Clicks,
 * key codes from the custom keyboard and text changes go to the presenters. Presenter callbacks
 * come back as numbered messages on a main-thread Handler, which then updates the views and shows
 * dialogs.
 */
package com.elveza.android.trade.fragment.credit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.base.stock.StockCallbacks;
import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.presenter.AccountPresenter;
import com.elveza.android.common.presenter.CreditInfoPresenter;
import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.common.presenter.OrderPresenter;
import com.elveza.android.common.view.OrderView;
import com.elveza.android.common.view.RequestView;
import com.elveza.android.common.view.TradeInputView;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.popws.NoticePopup;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.LogHelper;
import com.elveza.home.config.HomeConfig;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.NoticEntity;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import skin.lib.SkinManager;

/**
 * Subclasses must supply the key id, the available-amount and estimated-amount views, and the
 * rendered-state hook, and must set orderPresenter, entrustPresenter and logger before the
 * watchers and clicks use them; this class only reads those three fields.
 */
public abstract class CreditThunderBuySellBaseFragment extends TradeBaseFragment
        implements View.OnClickListener, StockInputListener, TradeInputView,
        RequestView, OrderView, EditTextWithDel.KeyBoardStateCallback {

    /**
     * Starts as NotRegisteredState, so clicks behave as "credit not opened" until
     * refreshAccountState or a request callback replaces it through updateLoginState. The price
     * watcher also null-checks it before use.
     */
    protected CreditState state = new NotRegisteredState();
    protected boolean autoRefresh = true;

    private TextView accountPrefixView;
    private TextView viewEntrustView;
    private Button closeButton;
    protected Button cancelButton, buyButton;

    // 价格编辑
    protected EditTextWithDel priceEdit;

    // 可买数
    protected EditTextWithDel amountEdit;

    /**
     * Raw latest-price argument; it fills the price box only when it is not
     * TradeRule.PRICE_UNKNOWN, and it sets the first priceDecimals value.
     */
    private String latestPrice;

    // 是否为债券
    private boolean isBonds = false;

    // 是否是可融资融券股票
    private boolean isRzrqStock = true;

    /**
     * Handles quote, stock-info, account, borrow and submit queries; this class never assigns it,
     * so it must be set before a LoggedInState or the keyboard submit path uses it.
     */
    protected OrderPresenter orderPresenter;
    protected LandTradePresenter entrustPresenter;
    private AccountPresenter accountPresenter;
    private TextView stockNameView, stockCodeView, tipsView, noAccountTitleView;
    protected String placeholderText;

    /**
     * Receives one call per user action (clicks, focus, buy, cancel); onClick and both focus
     * listeners call it without a null check.
     */
    protected TradeActionLogger logger;
    // View组
    protected TradePopupAccountViewV3 accountView;
    protected TextView purchasePowerView, usedMoneyView, availableAmountView, otherInfoView;
    protected Button payAllButton, payHalfButton, payThirdButton, payQuarterButton;
    protected ImageButton priceMinusButton, pricePlusButton;
    protected ImageButton amountMinusButton, amountPlusButton;
    private TextView limitDownView, limitUpView;

    protected Activity activity;

    // 股票数据
    protected String stockCode;
    protected String stockName;
    protected String stockMarket;
    protected String secondaryCode;
    private String limitUpPrice;
    private String limitDownPrice;
    // 限价交易
    protected EntrustTypeDialog.EntrustTypeDict entrustType;
    // 对外回调接口
    private StockCallbacks.CloseListener closeCallback;

    private NoticePopup noticePopup;
    private TradeLogoutDialogFragment logoutDialog;
    /**
     * Number of digits after the decimal point in the last parsed price, passed to
     * increasePrice/decreasePrice; it stays 0 until a parsable price is seen.
     */
    private int priceDecimals;
    protected String reserveText;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_credit_thunder_buy_sell;
    }


    /**
     * Reads the arguments first so the stock data and priceDecimals exist before anything else
     * runs. It then attaches a CreditInfoPresenter whose RequestView callbacks drive
     * updateLoginState, and defaults the entrust type to limit orders (xjwt).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadArguments();
        initTradeBase();
        accountPresenter = new CreditInfoPresenter();
        accountPresenter.attachView(this);
        entrustType = EntrustTypeDialog.EntrustTypeDict.xjwt;
        // The null check lets onCreate finish when no order presenter has been set yet; in that
        // case the entrust type is not forwarded here.
        if (orderPresenter != null) {
            orderPresenter.setEntrustType(entrustType);
        }
        // Subclass hook, called last so it can rely on the arguments, accountPresenter and
        // entrustType being set.
        setupSubclassViews();
    }

    /**
     * Copies the stock code, name, market, latest price and price limits out of the Bundle.
     * isRzrqStock defaults to true and isBonds to false when the keys are absent, and with no
     * Bundle every field keeps its initial value.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            stockCode = bundle.getString("stock_code");
            stockName = bundle.getString("stock_name");
            stockMarket = bundle.getString("stock_market");
            latestPrice = bundle.getString("KEY_STOCK_LATEST_PRICE");
            parseDecimalDigits(latestPrice);
            limitUpPrice = bundle.getString("KEY_STOCK_LIMIT_UP_PRICE");
            limitDownPrice = bundle.getString("KEY_STOCK_LIMIT_DOWN_PRICE");
            isRzrqStock = bundle.getBoolean("isRzrqStock", true);
            isBonds = bundle.getBoolean("isBonds", false);
            LogHelper.Logger.info(TAG, "parseIntent:" + stockCode + ">>>" + stockName + ">>>" + stockMarket + ">>>"
                    + latestPrice + ">>>");
        }
    }

    /**
     * Counts the decimals of a plain numeric price and leaves priceDecimals unchanged for empty or
     * non-numeric text. For example, "12.345" gives lastIndexOf('.') = 2 and length 6, so 6 − 2 −
     * 1 = 3 decimals, while "10" has no dot and gives 0.
     */
    private void parseDecimalDigits(String price) {
        if (!TextUtils.isEmpty(price)) {
            // The pattern accepts digits with at most one dot, so "1.2.3", "-1" or "--" leave
            // priceDecimals as it was.
            if (Pattern.compile("[0-9]*(\\.?)[0-9]*").matcher(price).matches()) {
                priceDecimals = price.lastIndexOf('.') < 0 ? 0 : price.length() - price.lastIndexOf('.') - 1;
                LogHelper.Logger.info(TAG, "caculateDecimal mDec=" + priceDecimals);
            }
        }
    }

    /**
     * Keeps the Activity because every dialog, resource lookup and broadcast registration in this
     * class goes through it.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogHelper.Logger.info(TAG, "onAttach");
        this.activity = activity;
    }

    /**
     * Registers the timeout receiver (undone in onPause) and refreshes the account view and state
     * each time the panel comes back, so a login made elsewhere is picked up.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerLoginReceiver();
        accountView.updateUser(UserInfo.getInstance().getUser());
        // 刷新账号（包括融资融券登入状态）状态
        refreshAccountState();
    }

    // 接收登录超时事件
    private void registerLoginReceiver() {
        // Listens for the local broadcast that asks for the trade logout screen, and treats it as
        // a session timeout for this panel.
        IntentFilter filter = new IntentFilter();
        filter.addAction(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT);
        LocalBroadcastUtil.registerReceiver(activity, loginTimeoutReceiver, filter);
    }

    private BroadcastReceiver loginTimeoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleLoginTimeout();
        }
    };

    /**
     * Runs the shared timeout handling first, then posts message 5 so the timeout dialog is shown
     * on the main thread by messageHandler.
     */
    private void handleLoginTimeout() {
        // 触发登录超时相关逻辑
        UserInfo.getInstance().loginTimeoutCurrrentFunc();
        // 发送通知
        postMessage(5, "");
    }

    /**
     * Pairs with registerReceiver in onResume, so the receiver is only live while the fragment is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastUtil.unregisterReceiver(activity, loginTimeoutReceiver);
    }

    /**
     * Releases the account view and any open notice popup. entrustPresenter.destroy() is called
     * without a null check, so it must have been set by now.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.Logger.info(TAG, "onDestroy " + this);
        if (accountView != null) {
            accountView.destroy();
        }
        if (noticePopup != null) {
            noticePopup.dismiss();
        }

        entrustPresenter.destroy();
        accountPresenter.detachView();
    }

    /**
     * Binds every view, wires the account popup and both keyboard-backed edit boxes, and fills the
     * price box and limit labels. It runs before any state is rendered, so all views here must
     * exist in the layout.
     */
    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        closeButton = (Button) mRootView.findViewById(R.id.close);
        stockNameView = (TextView) mRootView.findViewById(R.id.stock_name);
        stockCodeView = (TextView) mRootView.findViewById(R.id.stock_code);
        stockNameView.setText(stockName);
        stockCodeView.setText(stockCode);
        accountView = (TradePopupAccountViewV3) mRootView.findViewById(R.id.account);
        accountView.setHideDeleteView(true);
        accountView.initPopupWindow();
        accountView.setBottomButton(activity.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                accountView.dismissPopup();
            }
        });
        // Switching account in the popup re-runs refreshAccountState, which may query credit info
        // again before the state is rebuilt.
        accountView.setAccountListener(new TradePopupAccountViewV3.AccountListener() {
            @Override
            public void onSwitchUser() {
                CreditThunderBuySellBaseFragment.this.refreshAccountState();
            }

            @Override
            public void onShowProgress(int messageId) {
                showProgressDialog(messageId);

            }

            @Override
            public void onHideProgress() {
                hideProgressDialog();
            }
        });
        // The popup's account list comes from the cached users held by UserInfo.
        accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> getAccounts() {
                return UserInfo.getInstance().fetchCacheDataForPopWin();
            }
        });
        accountView.setAvaterImageVisible(false);
        accountView.setmClickSwitchUserLogEvent(new LogEventButton(new LogEventButton.LogEventProvider() {

            @Override
            public String getLogEventId() {
                return CreditThunderBuySellBaseFragment.this.getLogEventId();

            }
        }));
        accountPrefixView = (TextView) mRootView.findViewById(R.id.account_prefix);

        viewEntrustView = (TextView) mRootView.findViewById(R.id.view_my_entrust);
        LinearLayout keyboardContainer = (LinearLayout) mRootView.findViewById(R.id.keyboard_container);
        amountEdit = (EditTextWithDel) mRootView.findViewById(R.id.buy_sell_amount);
        priceEdit = (EditTextWithDel) mRootView.findViewById(R.id.buy_sell_price);
        priceEdit.setupKeyboardViewContainer(keyboardContainer);
        // The watcher is attached before the latest price is written further down, so that setText
        // already triggers priceWatcher, which calls entrustPresenter.checkPrice.
        priceEdit.addTextChangedListener(priceWatcher);
        priceEdit.setLeftKeyHandler(keyHandler);

        amountEdit.setupKeyboardViewContainer(keyboardContainer);
        amountEdit.setLeftKeyHandler(keyHandler);
        amountEdit.addTextChangedListener(amountWatcher);

        otherInfoView = (TextView) mRootView.findViewById(R.id.other_info);
        availableAmountView = (TextView) mRootView.findViewById(R.id.available_amount);

        priceMinusButton = (ImageButton) mRootView.findViewById(R.id.button_price_minus);
        pricePlusButton = (ImageButton) mRootView.findViewById(R.id.button_price_plus);
        amountMinusButton = (ImageButton) mRootView.findViewById(R.id.button_amount_minus);
        amountPlusButton = (ImageButton) mRootView.findViewById(R.id.button_amount_plus);

        payAllButton = (Button) mRootView.findViewById(R.id.button_entrust_pay_all);
        payHalfButton = (Button) mRootView.findViewById(R.id.button_entrust_pay_1_2);
        payThirdButton = (Button) mRootView.findViewById(R.id.button_entrust_pay_1_3);
        payQuarterButton = (Button) mRootView.findViewById(R.id.button_entrust_pay_1_4);
        cancelButton = (Button) mRootView.findViewById(R.id.button_entrust_cancel);
        buyButton = (Button) mRootView.findViewById(R.id.button_entrust_buy);
        priceEdit.setKeyBoardStateCallback(this);
        amountEdit.setKeyBoardStateCallback(this);

        purchasePowerView = (TextView) mRootView.findViewById(R.id.purchase_power);
        usedMoneyView = (TextView) mRootView.findViewById(R.id.used_money);

        // Leaves the box empty when the price is unknown; LoggedInState.renderState applies the
        // same rule later for an empty box.
        if (!TradeRule.PRICE_UNKNOWN.equals(latestPrice)) {
            priceEdit.setText(latestPrice);
        }
        tipsView = (TextView) mRootView.findViewById(R.id.tv_tips);

        noAccountTitleView = (TextView) mRootView.findViewById(R.id.title_no_account);
        limitDownView = (TextView) mRootView.findViewById(R.id.limit_down);
        limitUpView = (TextView) mRootView.findViewById(R.id.limit_up);
        // Each limit label is filled and made clickable only for a non-zero limit; it is shown as
        // HTML with two skin colours and the price.
        if (!TradeRule.isZeroValue(limitDownPrice)) {
            Spanned str = Html.fromHtml(activity.getResources().getString(
                    R.string.trade_thunder_sell_buy_limit_down_fromat,
                    AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_17))),
                    AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_19_1))),
                    limitDownPrice));
            limitDownView.setText(str);
            limitDownView.setOnClickListener(this);
        }
        if (!TradeRule.isZeroValue(limitUpPrice)) {
            Spanned str = Html.fromHtml(activity.getResources().getString(
                    R.string.trade_thunder_sell_buy_limit_up_fromat,
                    AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_17))),
                    AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))), limitUpPrice));
            limitUpView.setText(str);
            limitUpView.setOnClickListener(this);
        }

        viewEntrustView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        payAllButton.setOnClickListener(this);
        payHalfButton.setOnClickListener(this);
        payThirdButton.setOnClickListener(this);
        payQuarterButton.setOnClickListener(this);
        priceMinusButton.setOnClickListener(this);
        pricePlusButton.setOnClickListener(this);
        amountMinusButton.setOnClickListener(this);
        amountPlusButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        setupExtraViews();
        // Key code -3 is the one keyHandler treats as "hide keyboard"; both edit boxes get the
        // same intercept map.
        HashMap<Integer, Boolean> intercept = new HashMap<>();
        intercept.put(-3, true);
        priceEdit.setKeyboardInterceptMap(intercept);
        amountEdit.setKeyboardInterceptMap(intercept);

        // Focus listeners only log when a box gains focus; losing focus does nothing.
        priceEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    logger.logPriceFocus();
                }
            }
        });
        amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    logger.logAmountFocus();
                }
            }
        });
    }

    /**
     * Called at the end of onCreate so a subclass can prepare its own views and presenters.
     */
    protected abstract void setupSubclassViews();

    /**
     * Empty hook called near the end of initViewLastChance, after the shared buttons have their
     * click listeners.
     */
    protected void setupExtraViews() {

    }

    /**
     * The not-registered state has its own fixed event id; every other state defers to the
     * subclass logger.
     */
    protected String getLogEventId() {
        return state instanceof NotRegisteredState ? "fx.btn.rzrqnotregister.switch" : logger.getLogEventId();
    }

    /**
     * One listener for all buttons, dispatched by view id. Only the two bottom buttons depend on
     * the state; the rest go straight to entrustPresenter.
     */
    @Override
    public void onClick(View v) {
        // The bottom-right button does whatever the current state defines: login, open credit, or
        // submit the order.
        if (v.getId() == R.id.button_entrust_buy) {
            state.onPrimaryClick();
        } else if (v.getId() == R.id.close) {
            // The close event name depends on the state, and closeCallback is then invoked
            // whatever the state was.
            if (state instanceof NotRegisteredState) {
                EMLogEvent.w(activity, "fx.btn.rzrqnotregister.close");
            } else if (state instanceof NotLoggedInState) {
                EMLogEvent.w(activity, "fx.btn.rzrqnotlogged.close");
            } else {
                logger.logCloseClick();
            }
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        } else if (v.getId() == R.id.button_entrust_cancel) {
            state.onSecondaryClick();
        } else if (v.getId() == R.id.view_my_entrust) {
            logger.logViewEntrustClick();
            openQuickTrade();
        } else if (v.getId() == R.id.button_entrust_pay_all) {
            logger.logPayAllClick();
            entrustPresenter.calculateAmount(1);
        } else if (v.getId() == R.id.button_entrust_pay_1_2) {
            logger.logPayHalfClick();
            entrustPresenter.calculateAmount(2);
        } else if (v.getId() == R.id.button_entrust_pay_1_3) {
            logger.logPayThirdClick();
            entrustPresenter.calculateAmount(3);
        } else if (v.getId() == R.id.button_entrust_pay_1_4) {
            logger.logPayQuarterClick();
            entrustPresenter.calculateAmount(4);
        } else if (v.getId() == R.id.button_price_minus) {
            logger.logPriceDownClick();
            entrustPresenter.decreasePrice(priceEdit.getRealText().toString().trim(), priceDecimals);
        } else if (v.getId() == R.id.button_price_plus) {
            logger.logPriceUpClick();
            entrustPresenter.increasePrice(priceEdit.getRealText().toString().trim(), priceDecimals);
        } else if (v.getId() == R.id.button_amount_minus) {
            logger.logAmountDownClick();
            entrustPresenter.decreaseAmount(amountEdit.getRealText().toString().trim());
        } else if (v.getId() == R.id.button_amount_plus) {
            logger.logAmountUpClick();
            entrustPresenter.increaseAmount(amountEdit.getRealText().toString().trim());
        } else if (v.getId() == R.id.trade_type_layout) {
            entrustPresenter.showTradeTypeDialog((Stock) null);
        } else if (v.getId() == R.id.limit_down) {
            // Tapping a limit label copies that limit into the price box only when the box is
            // enabled, so in the logged-out states (inputs disabled) the tap does nothing. The
            // cursor is then moved to the end.
            if (!TradeRule.isZeroValue(limitDownPrice) && priceEdit.isEnabled() && !TradeRule.PRICE_UNKNOWN.equals(limitDownPrice)) {
                priceEdit.setText(limitDownPrice);
                priceEdit.setSelection(priceEdit.length());
            }
        } else if (v.getId() == R.id.limit_up) {
            if (!TradeRule.isZeroValue(limitUpPrice) && priceEdit.isEnabled() && !TradeRule.PRICE_UNKNOWN.equals(limitUpPrice)) {
                priceEdit.setText(limitUpPrice);
                priceEdit.setSelection(priceEdit.length());
            }
        }
    }

    /**
     * Only dismisses the tip popups of both boxes; the text in them is not cleared.
     */
    private void clearKeyboardInputs() {
        if (amountEdit != null) {
            amountEdit.dismissTips();
        }
        if (priceEdit != null) {
            priceEdit.dismissTips();
        }
    }

    /**
     * Shows amount × price as the estimated cost only when both boxes have text. For example, 100
     * × 12.345 = 1234.5 is passed to roundDown with scale 2. With either box empty, the used-money
     * text is cleared instead.
     */
    private void refreshAmountEstimate() {
        if (amountEdit.getRealText() != null
                && amountEdit.getRealText().length() > 0
                && priceEdit.getRealText() != null
                && priceEdit.getRealText().length() > 0) {
            String amountText = amountEdit.getRealText().toString();
            String priceText = priceEdit.getRealText().toString();
            try {
                // A parse or arithmetic exception from non-numeric text is caught, and the
                // previous estimate stays on screen.
                String thundrMoney = BigDecimalUtils
                        .roundDown(BigDecimalUtils.multiply2(amountText, priceText), 2);
                showEstimatedAmount(thundrMoney);
            } catch (Exception e) {
            }
        } else {
            if (usedMoneyView != null) {
                usedMoneyView.setText("");
            }
        }
    }

    /**
     * Opens the credit quick-trade entry on tab position 3 via the fixed link, but only when
     * CustomURL reports it can handle it.
     */
    private void openQuickTrade() {
        String url = "dfcft://quicktrade?tradeflag=credit&tab_position=3&is_trade_shortcut=1";
        if (CustomURL.canHandle(url)) {
            CustomURL.handle(url);
        }
    }

    // 响应返回按键
    @Override
    public boolean onBackPressed() {
        // Back first dismisses tips, then closes the price keyboard, then the amount keyboard,
        // then the panel. It returns false only when no keyboard is showing and no close listener
        // is set, so the host handles back itself.
        clearKeyboardInputs();
        if (priceEdit != null && priceEdit.isCustomKeyboardShowing()) {
            priceEdit.detachKeyboard();
        } else if (amountEdit != null && amountEdit.isCustomKeyboardShowing()) {
            amountEdit.detachKeyboard();
        } else {
            if (closeCallback != null) {
                closeCallback.onClose();
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setCloseListener(StockCallbacks.CloseListener listener) {
        closeCallback = listener;
    }

    /**
     * The keyboard's price-key id is enabled only while both price and amount hold text. For
     * example, price "10.5" with an empty amount gives false. A box that is null is skipped rather
     * than counted as empty.
     */
    protected void updateKeyboardEnableKeys(final EditTextWithDel editText) {
        // 动态设置键盘快捷按键有效性
        boolean enabled = true;
        if (priceEdit != null) {
            boolean priceHasValue = !TextUtils.isEmpty(priceEdit.getRealText().toString());
            enabled = priceHasValue && enabled;
        }
        if (amountEdit != null) {
            boolean amountHasValue = !TextUtils.isEmpty(amountEdit.getRealText().toString());
            enabled = amountHasValue && enabled;
        }
        // Only the key chosen by the subclass via getPriceKeyId is updated, and only on the edit
        // box passed in.
        Map<Integer, Boolean> mapPrice = new HashMap<>();
        mapPrice.put(getPriceKeyId(), enabled);
        editText.setKeyboardEnableKeysMap(mapPrice);
    }

    // 系统提示框
    @Override
    public void showErrorDialog(String dialogInfo) {
        // Confirming calls state.requestBorrow. Only LoggedInState and its subclass send a borrow
        // query; the not-logged-in states do nothing.
        DialogUtils.createAlertDialogTwoButtons(activity, "系统提示", dialogInfo, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                state.requestBorrow();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Builds a new timeout dialog only when none exists or the last one is not showing, so
     * repeated timeouts do not stack dialogs; any exception while showing it is swallowed.
     */
    public void showLoginTimeoutDialog() {
        try {
            if (logoutDialog == null || logoutDialog.getDialog() == null
                    || !logoutDialog.getDialog().isShowing()) {
                logoutDialog = TradeLogoutDialogFragment.newInstance("1", "",
                        "会话已超时，请重新登录!", new TradeLogoutDialogFragment.LogoutClickListener() {
                            @Override
                            public void onClick() {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("istimeout", true);
                                bundle.putString("login_funcid", UserInfo.getInstance().getUser().getUserId());
                                Intent intent = new Intent();
                                intent.setClass(activity, TradeAEntryActivity.class);
                                intent.putExtras(bundle);
                                // Request code 100 is matched in onActivityResult to learn whether
                                // the user logged in again.
                                startActivityForResult(intent, 100);
                            }
                        });
                logoutDialog.show(getChildFragmentManager(), null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A cancelled re-login (request 100) logs out every function and deletes the locally stored
     * trade user info; other results do nothing here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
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

    // 委托结果 dialog
    public void showOrderResultDialog(String warningInfo) {
        // The left button opens the quick-trade entry to view the order; the right one only closes
        // the dialog.
        DialogUtils.createAlertDialogTwoButtons(activity, "",
                warningInfo, activity.getResources().getString(R.string.trade_thunder_sell_buy_result_left_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        openQuickTrade();
                    }
                },
                activity.getResources().getString(R.string.trade_thunder_sell_buy_result_right_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    // 各动作通知 方法
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so postMessage may be called from any thread and every case
        // below runs on the UI thread. Cases: 1 shows or hides the available amount, 2 shows the
        // order result, 3 clears the available amount, 4 shows a warning, 5 shows the login
        // timeout dialog.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: // 可用金额
                    try {
                        // An empty or null amount hides the view instead of calling the subclass's
                        // showAvailableAmount.
                        if (!TextUtils.isEmpty((String) msg.obj)) {
                            showAvailableAmount((String) msg.obj);
                        } else {
                            availableAmountView.setText("");
                            availableAmountView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2: // 委托结果
                    try {
                        if (msg.obj != null && !msg.obj.equals("")) {
                            showOrderResultDialog((String) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3: // 清空可用金额
                    availableAmountView.setText("");
                    availableAmountView.setVisibility(View.GONE);
                    break;
                case 4:
                    try {
                        if (msg.obj != null && !msg.obj.equals("")) {
                            // A warning about a missing structured-fund investor qualification,
                            // when the presenter also reports the user unqualified, gets a notice
                            // popup with a link to the qualification page; any other warning gets
                            // a plain alert.
                            if (msg.obj.toString().contains("未开通分级基金合格投资者权限")
                                    && !orderPresenter.isStructuredFundQualified()) {
                                NoticEntity notic1 = new NoticEntity();
                                notic1.setTitle("温馨提示");
                                notic1.setShowType(0);
                                notic1.setContent(getContext().getResources().getString(R.string.trade_fjjj_link, TradeRequestHelper.buildUrl("/StructuredFund/Index_App")));
                                notic1.setBtnText("确定");
                                noticePopup = new NoticePopup(getContext(), notic1);
                                noticePopup.show();
                            } else {
                                showAlertDialog((String) msg.obj, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Reached from handleLoginTimeout through postMessage(5, "").
                case 5:
                    showLoginTimeoutDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call allocates a new Message and queues it, so messages are handled in the order they
     * were posted.
     */
    public void postMessage(int what, Object obj) {
        Message message = new Message();
        message.what = what;
        message.obj = obj;
        messageHandler.sendMessage(message);
    }


    /**
     * Handles special key codes from the custom keyboard on both edit boxes. The step keys act on
     * whichever box has focus, and the position keys use the same divisors as the on-screen
     * buttons.
     */
    private Handler keyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 减少价格或数量
                case -23:
                    // Both focus checks are tested separately, but at most one box holds focus at
                    // a time, so at most one value changes.
                    if (priceEdit.hasFocus()) {
                        entrustPresenter.decreasePrice(priceEdit.getRealText().toString().trim(),
                                priceDecimals);
                    }
                    if (amountEdit.hasFocus()) {
                        entrustPresenter.decreaseAmount(amountEdit.getRealText().toString().trim());
                    }
                    break;
                // 增加价格或数量
                case -22:
                    if (priceEdit.hasFocus()) {
                        entrustPresenter.increasePrice(priceEdit.getRealText().toString().trim(),
                                priceDecimals);
                    }
                    if (amountEdit.hasFocus()) {
                        entrustPresenter.increaseAmount(amountEdit.getRealText().toString().trim());
                    }
                    break;
                // Codes -12, -11, -10 and -9 map to divisors 4, 3, 2 and 1.
                case -12: // 1/4仓
                    entrustPresenter.calculateAmount(4);
                    break;
                case -11: // 1/3仓
                    entrustPresenter.calculateAmount(3);
                    break;
                case -10: // 1/2仓
                    entrustPresenter.calculateAmount(2);
                    break;
                case -9: // 全仓
                    entrustPresenter.calculateAmount(1);
                    break;
                // Hides the keyboard after dismissing the tips, matching the code that
                // setKeyboardInterceptMap registered.
                case -3: // 键盘隐藏
                    clearKeyboardInputs();
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                // Submits first, then hides the keyboard and dismisses tips. Unlike the buy
                // button, this path bypasses state.onPrimaryClick, but it does not submit in the
                // restricted state.
                case -28: // 委托买卖
                case -27:
                    if (!(state instanceof RestrictedLoggedInState)) {
                        submitOrder();
                    }
                    KeyboardManager.getInstance().hideKeyboard(); // 隐藏键盘
                    clearKeyboardInputs();
                    break;
                // Only hides the keyboard; unlike -3, the tips stay open.
                case -8: // 隐藏键盘
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only afterTextChanged does any work. It re-runs state.placeOrder (a stock-info query for the
     * new price when logged in), then refreshes the estimate and the key state, and then has the
     * presenter check the price against the limit prices.
     */
    TextWatcher priceWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // During the first setText in initViewLastChance the state is still
            // NotRegisteredState, whose placeOrder does nothing.
            if (state != null) {
                state.placeOrder();
            }
            refreshAmountEstimate();
            updateKeyboardEnableKeys(priceEdit);
            String priceStr = priceEdit.getRealText().toString().trim();
            entrustPresenter.checkPrice(priceStr, limitUpPrice, limitDownPrice);
        }
    };

    /**
     * Amount changes skip placeOrder; they only refresh the estimate and the key state, then
     * validate the amount.
     */
    TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshAmountEstimate();
            updateKeyboardEnableKeys(amountEdit);
            String amountStr = amountEdit.getRealText().toString().trim();
            entrustPresenter.checkAmount(amountStr);
        }
    };

    /**
     * Always posts the available amount and overwrites secondaryCode with whatever code came back,
     * even an empty one.
     */
    @Override
    public void onQuoteUpdate(String message, String xmlCode, String availableAmount) {
        postMessage(1, availableAmount);
        secondaryCode = xmlCode;
    }

    /**
     * Same as onQuoteUpdate, except that secondaryCode is kept unless AccountCipher accepts the
     * new code.
     */
    @Override
    public void onQuoteUpdateChecked(String message, String xmlCode, String availableAmount) {
        postMessage(1, availableAmount);
        if (AccountCipher.isValidCode(xmlCode)) {
            secondaryCode = xmlCode;
        }
    }

    @Override
    public void onErrorCode(int code) {
        AccountCipher.handleErrorCode(activity, code);
    }

    /**
     * setAmountText and updateAmountText do the same thing: replace the amount and move the cursor
     * to the end. Each replacement also fires amountWatcher.
     */
    @Override
    public void setAmountText(String amount) {
        amountEdit.setText(amount);
        amountEdit.setSelection(amountEdit.length());
    }

    @Override
    public void setPriceText(String price) {
        priceEdit.setText(price);
        priceEdit.setSelection(priceEdit.length());
    }

    @Override
    public void updateAmountText(String amount) {
        amountEdit.setText(amount);
        amountEdit.setSelection(amountEdit.length());
    }

    @Override
    public void onDataEmpty() {

    }

    /**
     * After a successful order it re-queries stock info and the account, then posts 3 before 2, so
     * the available amount is cleared before the result dialog opens.
     */
    @Override
    public void onOrderSuccess(String warningInfo) {
        state.placeOrder();
        onStateChanged();
        state.refreshAccount();
        postMessage(3, warningInfo);
        postMessage(2, warningInfo);
    }

    protected void onStateChanged() {}

    /**
     * Forwarded as message 4, so the structured-fund special case in messageHandler applies.
     */
    @Override
    public void onOrderWarning(String warningInfo) {
        postMessage(4, warningInfo);
    }

    /**
     * Uses runOnUiThread rather than messageHandler, but it likewise hides the purchase-power view
     * on the main thread.
     */
    @Override
    public void onPurchasePowerCleared(String message) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CreditThunderBuySellBaseFragment.this.purchasePowerView.setText("");
                CreditThunderBuySellBaseFragment.this.purchasePowerView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears the four info texts without hiding their views; this runs directly on the calling
     * thread.
     */
    @Override
    public void clearAccountInfo() {
        availableAmountView.setText("");
        otherInfoView.setText("");
        purchasePowerView.setText("");
        usedMoneyView.setText("");
    }

    @Override
    public void onQuoteReceived(String quote) {
    }

    /**
     * Writes the new price with animation and then recomputes priceDecimals from it, so later step
     * buttons use the decimal count of this price. Errors are only printed.
     */
    @Override
    public void setLatestPrice(String fPrice) {
        try {
            priceEdit.setTextWithAnimation(String.valueOf(fPrice), true);
            priceEdit.setSelection(priceEdit.length());
            parseDecimalDigits(String.valueOf(fPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its one button; the optional
     * listener runs after the dismiss.
     */
    public void showAlertDialog(String str, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog dialog = DialogUtils.createAlertDialog(activity, "", str, "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, which);
                        }
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Called by LoggedInState.renderState (and so by RestrictedLoggedInState) before the inputs
     * are enabled.
     */
    protected abstract void onStateRendered();

    /**
     * 当前状态
     */
    protected interface CreditState {
        /**
         * Contract for each state: renderState sets up the views, placeOrder queries stock info
         * for the current price, onPrimaryClick and onSecondaryClick serve the two bottom buttons,
         * refreshAccount re-queries the account, cancelOrder re-queries the quote, and
         * requestBorrow sends the borrow query.
         */
        void renderState();
        void placeOrder();
        void onPrimaryClick();
        void onSecondaryClick();
        void refreshAccount();
        void cancelOrder();
        void requestBorrow();
    }

    /**
     * 未登录
     */
    protected class NotLoggedInState implements CreditState {

        /**
         * Hides the account info and shows the no-account title and tips. It relabels the buttons
         * for opening an account and logging in, empties both boxes and disables every input. The
         * emptied boxes fire both watchers.
         */
        @Override
        public void renderState() {

            purchasePowerView.setVisibility(View.INVISIBLE);
            usedMoneyView.setVisibility(View.INVISIBLE);
            availableAmountView.setVisibility(View.INVISIBLE);
            otherInfoView.setVisibility(View.INVISIBLE);
            noAccountTitleView.setVisibility(View.VISIBLE);
            accountPrefixView.setVisibility(View.GONE);
            accountView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);

            tipsView.setText(activity.getResources().getString(R.string.trade_thunder_tips_no_account));
            cancelButton.setText(activity.getResources().getString(
                    R.string.trade_thunder_bottom_btn_left_open_account));
            buyButton.setBackgroundResource(
                    SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            buyButton.setText(activity.getResources().getString(
                    R.string.trade_thunder_bottom_btn_right_login));
            viewEntrustView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));

            priceMinusButton.setImageResource(R.drawable.trade_minus_disable);
            pricePlusButton.setImageResource(R.drawable.trade_add_disable);
            amountMinusButton.setImageResource(R.drawable.trade_minus_disable);
            amountPlusButton.setImageResource(R.drawable.trade_add_disable);
            priceEdit.setText("");
            amountEdit.setText("");
            payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));

            // Runs after the boxes are cleared so that the cleared text goes through the watchers
            // before input is disabled.
            setInputEnabled(false);
        }

        /**
         * The right button opens the trade login module, flagged as coming from a trade account.
         */
        @Override
        public void onPrimaryClick() {
            EMLogEvent.w(activity, "fx.btn.rzrqnotlogged.login");
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromTradeAccount", true);
            ModuleRouter.open(activity,
                    AppModuleConstants.TRADE_MODULE, "login", bundle);
        }

        /**
         * The left button opens the account-opening entry from the home config, or a fixed opening
         * link when the config returns an empty string.
         */
        @Override
        public void onSecondaryClick() {
            EMLogEvent.w(activity, "fx.btn.rzrqnotlogged.kaihu");
            String uri = HomeConfig.getInstance().fetchListMenuEntryUrl();

            if (TextUtils.isEmpty(uri)) {
                AccountCipher.openUrl("dfcft://kaihu?url=http%3A%2F%2Fstat.example%2F11071");
            } else {
                AccountCipher.openUrl(uri);
            }
        }

        /**
         * With no account, the account, order, quote and borrow actions are all no-ops;
         * NotRegisteredState inherits this.
         */
        @Override
        public void refreshAccount() {}


        @Override
        public void placeOrder() {}

        @Override
        public void cancelOrder() {}

        @Override
        public void requestBorrow() {}
    }

    /**
     * 用户已登录并开通融资融券
     */
    protected class LoggedInState implements CreditState {

        /**
         * Shows the account and hides the tips, then fills the price box with the latest price
         * only when it is known and the box is still empty, so a price the user typed is kept. It
         * then calls the subclass hook and enables input.
         */
        @Override
        public void renderState() {
            noAccountTitleView.setVisibility(View.GONE);
            accountPrefixView.setVisibility(View.VISIBLE);
            accountView.setVisibility(View.VISIBLE);
            accountView.updateUser(UserInfo.getInstance().getUser());

            tipsView.setVisibility(View.GONE);
            cancelButton.setText(activity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));
            viewEntrustView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));

            if (!TextUtils.isEmpty(latestPrice)
                    && !TradeRule.PRICE_UNKNOWN.equals(latestPrice)) {
                if (TextUtils.isEmpty(priceEdit.getRealText())) {
                    priceEdit.setText(latestPrice);
                    priceEdit.setSelection(priceEdit.length());
                }
            }

            onStateRendered();
            setInputEnabled(true);
        }

        /**
         * Queries stock info with the current trimmed price; the two empty strings are passed as
         * they stand.
         */
        @Override
        public void placeOrder() {
            orderPresenter.queryStockInfo(stockCode, stockName, priceEdit
                            .getRealText().toString().trim(), stockMarket, "", "");
        }

        /**
         * Logs the buy tap and then submits the current price and amount.
         */
        @Override
        public void onPrimaryClick() {
            logger.logBuyClick();
            submitOrder();
        }

        @Override
        public void onSecondaryClick() {
            logger.logCancelClick();
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        }

        /**
         * The account query, expected to report its results back through the OrderView callbacks
         * such as onQuoteUpdate.
         */
        @Override
        public void refreshAccount() {
            orderPresenter.queryAccountInfo();
        }

        /**
         * Uses the secondaryCode stored by the last quote callback, which can still be null if no
         * quote has arrived.
         */
        @Override
        public void cancelOrder() {
            orderPresenter.queryQuote(stockCode, secondaryCode);
        }

        /**
         * Reads the current user's main credit account, so getUser() must not be null when this
         * state is active.
         */
        @Override
        public void requestBorrow() {
            UserInfo userInfo = UserInfo.getInstance();
            User user = userInfo.getUser();
            orderPresenter.queryBorrowInfo("1", "0", user.getMainCreditAccount(), stockCode, "", "", "");
        }
    }

    /**
     * 用户已登录并开通融资融券，但该股票不可融资融券
     */
    protected class RestrictedLoggedInState extends LoggedInState {
        /**
         * Same layout as LoggedInState, but the buy button is disabled; the keyboard submit codes
         * in keyHandler also skip this state.
         */
        @Override
        public void renderState() {
            super.renderState();
            // Placed after super.renderState so the parent's rendering does not override it.
            buyButton.setEnabled(false);
        }
    }

    /**
     * 用户登录了但是没有开通融资融券
     */
    protected class NotRegisteredState extends NotLoggedInState {

        /**
         * Reuses the logged-out layout and disabled inputs, then shows the account view again. It
         * also sets the tips text and the cancel and open-privilege labels.
         */
        @Override
        public void renderState() {
            super.renderState();
            tipsView.setText("该账户暂未开通融资融券账户，请开通后再进行交易");
            cancelButton.setText(activity.getResources().getString(
                    R.string.trade_thunder_bottom_btn_left_cancel));
            buyButton.setText(activity.getResources().getString(
                    R.string.trade_thunder_bottom_btn_right_open_privilege));
            // Undoes the parent's hiding of the account views, since a user is logged in here.
            noAccountTitleView.setVisibility(View.GONE);
            accountView.setVisibility(View.VISIBLE);
            accountPrefixView.setVisibility(View.VISIBLE);
            accountView.updateUser(UserInfo.getInstance().getUser());
        }

        /**
         * Opens the margin-account opening page inside quick trade as an H5 page, if CustomURL can
         * handle the built link.
         */
        @Override
        public void onPrimaryClick() {
            EMLogEvent.w(activity, "fx.btn.rzrqnotregister.register");

            Uri uri;

            // Uri.Builder percent-encodes the query values, so the relative page path is passed
            // safely as the url parameter.
            Uri.Builder builder = Uri
                    .parse("dfcft://quicktrade")
                    .buildUpon()
                    .appendQueryParameter("tradeflag", "webh5")
                    .appendQueryParameter("is_trade_shortcut", "1")
                    .appendQueryParameter("url",
                            "/MarginAccountNew/Index_App");

            uri = builder.build();
            if (CustomURL.canHandle(uri.toString())) {
                CustomURL.handle(uri.toString());
            }
        }

        /**
         * The left button only logs and closes the panel, unlike the account-opening action
         * inherited from NotLoggedInState.
         */
        @Override
        public void onSecondaryClick() {
            EMLogEvent.w(activity, "fx.btn.rzrqnotregister.cancel");
            if (closeCallback != null) {
                closeCallback.onClose();
            }
        }
    }

    /**
     * The id of the keyboard key that updateKeyboardEnableKeys turns on or off.
     */
    protected abstract int getPriceKeyId();

    /**
     * Called by messageHandler case 1 only with non-empty text.
     */
    protected abstract void showAvailableAmount(String availableAmountText);

    /**
     * Names one method for each tracked user action; the fragment calls them from onClick, the
     * focus listeners and LoggedInState.
     */
    interface TradeActionLogger {
        String getLogEventId();

        void logCloseClick();

        void logViewEntrustClick();

        void logPriceUpClick();

        void logPriceDownClick();

        void logPriceFocus();

        void logAmountUpClick();

        void logAmountDownClick();

        void logAmountFocus();

        void logPayAllClick();

        void logPayHalfClick();

        void logPayThirdClick();

        void logPayQuarterClick();

        void logCancelClick();

        void logBuyClick();
    }

    /* 状态方法 */
    private void setInputEnabled(boolean enabled) {
        // Toggles every input and the "view my entrust" link together; the two bottom buttons are
        // not touched here.
        viewEntrustView.setEnabled(enabled);
        priceMinusButton.setEnabled(enabled);
        pricePlusButton.setEnabled(enabled);
        amountMinusButton.setEnabled(enabled);
        amountPlusButton.setEnabled(enabled);
        priceEdit.setEnabled(enabled);
        priceEdit.setClickable(enabled);
        amountEdit.setEnabled(enabled);
        amountEdit.setClickable(enabled);
        payAllButton.setEnabled(enabled);
        payHalfButton.setEnabled(enabled);
        payThirdButton.setEnabled(enabled);
        payQuarterButton.setEnabled(enabled);
    }

    /**
     * Picks the state: no cached user gives NotLoggedInState, a user without credit gives
     * NotRegisteredState, and a credit user gets LoggedInState or, for a stock flagged as not
     * tradable on credit, RestrictedLoggedInState. A new state object is made on every call, and
     * the view is then rebuilt.
     */
    private void updateLoginState() {
        // 更新登录状态 （未登录、登录、还没开通融资融券 等状态s）
        if (hasLoggedInAccount()) {
            if (UserInfo.getInstance().isCurrentUserOpenCredit()) {
                if (isRzrqStock()) {
                    state = new LoggedInState();
                } else {
                    state = new RestrictedLoggedInState();
                }
            } else {
                state = new NotRegisteredState();
            }
        } else {
            state = new NotLoggedInState();
        }
        refreshView();
    }

    /**
     * 更新账号状态 (是否存在其他不可用状态，是否具有融资融券非法账号需要处理)
     */
    private void refreshAccountState() {
        // With no users at all, this goes straight to updateLoginState and picks NotLoggedInState.
        if (hasLoggedInAccount()) {
            // An unavailable user closes the panel and returns without building a new state.
            if (!UserInfo.getInstance().isUserAvailable()) {
                if (closeCallback != null) {
                    closeCallback.onClose();
                }
                return;
            }
            User user = UserInfo.getInstance().getUser();
            // If credit info was never fetched or the last fetch hit a business exception, it is
            // queried first. The RequestView callbacks below then call updateLoginState, so the
            // state is built only after the answer.
            if (!user.ismHasQueryCreditInfo() || user.ismQueryCreditInfoBusinessException()) {
                accountPresenter.queryCreditInfo();
                return;
            }
        }
        updateLoginState();
    }

    private boolean isRzrqStock() {
        return isRzrqStock;
    }

    /* Request Interface */
    @Override
    public void onRequestStart() {
        // Every request callback except start and warning hides the progress dialog and rebuilds
        // the state, so a failed credit query still leaves a rendered panel.
        showProgressDialog(R.string.dlg_progress_loading);
    }

    @Override
    public void onRequestSuccess() {
        hideProgressDialog();
        updateLoginState();
    }

    @Override
    public void onRequestComplete() {
        hideProgressDialog();
        updateLoginState();
    }

    @Override
    public void onRequestError(String errorMsg) {
        hideProgressDialog();
        updateLoginState();
        showToastDialog(errorMsg);
    }

    @Override
    public void onRequestFailed(String errorMsg) {
        hideProgressDialog();
        updateLoginState();
    }

    /**
     * A warning only hides the progress dialog and shows a toast; the state stays as it was.
     */
    @Override
    public void onRequestWarning(String warnningMessage) {
        hideProgressDialog();
        showToastDialog(warnningMessage);
    }

    /**
     * The order matters: render first, then query stock info for the price now shown, run the
     * subclass hook, and finally re-query the account.
     */
    protected void refreshView() {
        state.renderState();
        state.placeOrder();
        onStateChanged();
        state.refreshAccount();
    }

    protected boolean isBondsStock() {
        return isBonds;
    }

    /**
     * Any cached user counts as logged in; a null or empty map means logged out.
     */
    private boolean hasLoggedInAccount() {
        LinkedHashMap<String, User> userHashMap = UserInfo.getInstance().getUserHashMap();
        return userHashMap != null && !userHashMap.isEmpty();
    }

    // 下单
    protected void submitOrder() {
        // Sends the trimmed current texts unchecked; validation is left to
        // orderPresenter.submitEntrust.
        String price = priceEdit.getRealText().toString().trim();
        String amount = amountEdit.getRealText().toString().trim();
        orderPresenter.submitEntrust(stockCode, price, amount);
    }

    /**
     * Refreshes the price key as soon as a keyboard attaches, so it matches the current box
     * contents.
     */
    @Override
    public void onKeyboardAttached(EditTextWithDel editText) {
        updateKeyboardEnableKeys(editText);
    }

    @Override
    public void onOrderStatus(String info) {}

    @Override
    public void onEntrustEmpty() {}

    @Override
    public void onPositionStatus(String info) {}

    @Override
    public void onDealStatus(String info) {}

    @Override
    public void onCancelStatus(String info) {}

    @Override
    public void onTradeStatus(String info) {}

    /**
     * The tip methods turn presenter string ids into popups on the matching edit box.
     */
    @Override
    public void showAmountTips(int stringId) {
        amountEdit.showTips(getResources().getString(stringId));
    }

    @Override
    public void showPriceTips(int stringId) {
        priceEdit.showTips(getResources().getString(stringId));
    }

    @Override
    public void dismissPriceTips() {
        priceEdit.dismissTips();
    }

    @Override
    public void dismissAmountTips() {
        amountEdit.dismissTips();
    }

    /**
     * Receives the roundDown result from refreshAmountEstimate; it is not called when either box
     * is empty.
     */
    protected abstract void showEstimatedAmount(String thundrMoney);
}
