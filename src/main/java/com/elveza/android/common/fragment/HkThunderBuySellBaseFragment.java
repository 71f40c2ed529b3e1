/*
 * Drives a buy/sell order panel for one Hong Kong or US stock. The stock code, name, market and
 * latest price come from the fragment arguments, and a market string starting with "HK" selects
 * the Hong Kong defaults. An account state object, chosen by whether the account manager holds any
 * user, decides what the views show and what the confirm and cancel buttons do. Price and amount
 * edits recompute the used money and the keyboard key state, while the presenters do the price and
 * amount steps, position fills and the entrust check. An order reaches the subclass's placeOrder
 * only through a confirmation dialog, and a session timeout event logs the user out and offers a
 * way back to the market's entry screen.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.base.stock.StockPanel;
import com.elveza.android.common.activity.TradeHKEntryActivity;
import com.elveza.android.common.activity.TradeUSAEntryActivity;
import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.common.presenter.TradePresenter;
import com.elveza.android.common.view.BuySellView;
import com.elveza.android.common.view.HkTradeLogoutDialogFragment;
import com.elveza.android.common.view.HkTradePopupAccountView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.hk.trade.widget.OrderTypePopupWindow;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.ConfigManager;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.hk.trade.event.SessionTimeoutEvent;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.stock.bean.Stock;
import skin.lib.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Many paths use presenter, tradePresenter, orderCallback and accountState without null checks, so
 * the subclass must assign the first three before input, clicks or lifecycle callbacks reach them.
 * accountState is created by updateAccountState in initViews, in onResume and when the account
 * changes.
 */
public abstract class HkThunderBuySellBaseFragment extends HkTradeBaseFragment
        implements View.OnClickListener, StockInputListener, BuySellView,
        TradeView2, EditTextWithDel.KeyBoardStateCallback {
    protected String stockName;
    protected String stockCode;
    private String stockMarket;
    private String latestPrice;

    /**
     * Fraction digits passed to the presenter's price step. They are counted from the latest or
     * selected price, or default to 3 for HK and 2 otherwise when no price is given.
     */
    private int decimalPlaces;

    private Button closeButton;

    protected ImageButton priceMinusButton;
    protected ImageButton pricePlusButton;
    protected ImageButton amountMinusButton;
    protected ImageButton amountPlusButton;

    protected TextView rzrqTipsView;//融资融券的部分标识
    protected TextView rzrqAvailableAmountView;//融资融券的可用金额

    protected EditTextWithDel priceInput;
    protected EditTextWithDel amountInput;
    protected TextView availableAmountView;
    protected TextView purchasePowerView;
    protected TextView usedMoneyView;

    protected Button buyAllButton;
    protected Button payOneHalfButton;
    protected Button payOneThirdButton;
    protected Button payOneQuarterButton;

    protected Button cancelButton;
    protected Button buyButton;

    private TextView stockNameView;
    private TextView stockCodeView;
    protected HkTradePopupAccountView accountPopupView;
    /**
     * Market code from HkTradeDict, chosen in onCreate by market and returned by getMarketCode.
     */
    private String marketCode;

    private TextView myEntrustText;
    private TextView accountPrefixView;

    protected TextView tipsView;

    private RelativeLayout tradeTypeLayout;//委托方式
    private TextView orderAttrText;//委托方式 显示的文本

    /**
     * Current order type. Its default depends on the market, the order type popup replaces it, and
     * its value is passed to placeOrder when the order is confirmed.
     */
    protected HkTradeDict tradeDict;//委托方式 出参

    private TextView noAccountTitle;//没有账户的情况下的标题的显示
    private LinearLayout amountShowLayout;//可用金额 、 购买力， 已用金额 展示的layout
    /**
     * Set when LoggedInState.refresh starts an available-amount query so that further refreshes
     * are dropped. In this class only onOrderCancelled and a session timeout clear it, and while
     * it stays true refresh does nothing.
     */
    protected boolean requesting = false;

    protected LandTradePresenter presenter;
    protected TradePresenter tradePresenter;

    /**
     * Supplied by the host panel. Its onClose dismisses the panel and is called from close,
     * cancel, back and login-return paths.
     */
    private StockPanel.CloseListener stockSelectListener;
    private HkTradeLogoutDialogFragment logoutDialog;

    /**
     * Logged-in or logged-out behaviour for the visible views and for the buy and cancel buttons.
     * It is replaced as a new object on each updateAccountState call.
     */
    private AccountState accountState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(logTag, "onCreate " + this);
        // parseArguments must run first, because isHkTrade reads the stockMarket it sets.
        parseArguments();
        if (isHkTrade()) {
            marketCode = HkTradeDict.scdm_hk.getValue();
            tradeDict = HkTradeDictHelper.getDefaultOrderType();
        } else {
            marketCode = HkTradeDict.scdm_usa.getValue();
            tradeDict = HkTradeDict.wtsx_usa_xjp;
        }
    }

    //判断是不是 港股交易
    protected boolean isHkTrade() {
        // A null market counts as not HK, so onCreate falls back to the US market code and order
        // type.
        return stockMarket == null ? false : stockMarket.startsWith("HK");
    }

    private void parseArguments() {
        Bundle extras = getArguments();
        if (extras != null) {
            stockCode = extras.getString("stock_code");
            stockName = extras.getString("stock_name");
            stockMarket = extras.getString("stock_market");
            latestPrice = extras.getString("KEY_STOCK_LATEST_PRICE");

            // stockMarket is assigned on the line above, so the empty-price default inside
            // calculateDecimal already sees the right market.
            calculateDecimal(latestPrice);//初始化 小数位数

            Logger.info(logTag, "parseIntent:" + stockCode + ">>>" + stockName + ">>>" + stockMarket + ">>>" + latestPrice + ">>>");
        }
    }

    //初始化小数位数
    private void calculateDecimal(String price) {
        // A null or empty price takes the market default: 3 digits for HK and 2 for others.
        if (price == null || price.length() == 0) {
            if (isHkTrade()) {//港股
                decimalPlaces = 3;
            } else {
                decimalPlaces = 2;
            }
            Logger.info(logTag, "calculateDecimal mDec=" + decimalPlaces);
        } else {
            // The pattern accepts only digits with at most one dot. Text with a sign, letters or a
            // second dot leaves decimalPlaces unchanged.
            Pattern pattern = Pattern.compile("[0-9]*(\\.?)[0-9]*");
            Matcher matcher = pattern.matcher(price);
            if (matcher.matches()) {
                // Counts the characters after the last dot. For example, "12.345" has length 6 and
                // its dot is at index 2, so 6 - 2 - 1 = 3; "100" gives 0 and "5." gives 0.
                decimalPlaces = price.lastIndexOf('.') < 0 ? 0 : price.length() - price.lastIndexOf('.') - 1;
                Logger.info(logTag, "calculateDecimal mDec=" + decimalPlaces);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_thunder_buy_sell;
    }


    @Override
    protected void initViews() {
        // Runs in this order: base views, subclass components, then the account state, then the
        // views. accountState must exist before initView, because the price prefill there already
        // fires priceWatcher.
        initBaseView();
        initComponents();
        updateAccountState();//判断账号的登录情况 设置当前的状态
        initView();

    }

    /**
     * 初始化view
     */
    public void initView() {
        closeButton = rootView.findViewById(R.id.close);
        stockNameView = rootView.findViewById(R.id.stock_name);
        stockCodeView = rootView.findViewById(R.id.stock_code);

        stockNameView.setText(stockName);
        stockCodeView.setText(stockCode);

        accountPopupView = rootView.findViewById(R.id.account);
        accountPopupView.setHideDeleteView(true);//不显示 删除用户的开关
        accountPopupView.init();
        accountPopupView.setCancelButton(appContext.getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountPopupView.dismissPopup();
            }
        });

        // On an account switch the state is rebuilt from the manager's user map, then shown and
        // refreshed, so the panel flips between logged-in and logged-out layouts.
        accountPopupView.setAccountListener(new TradePopupAccountViewV3.AccountListener() {
            @Override
            public void onAccountChanged() {
                updateAccountState();
                accountState.show();
                accountState.refresh();
            }

            @Override
            public void onHideProgress() {
                hideProgressDialog();
            }

            @Override
            public void onShowProgress(int flag) {
                showProgressDialog(flag);
            }
        });
        accountPopupView.setmDataSourceListener(new AccountListAdapter.DataSourceListener() {

            @Override
            public ArrayList<? extends User> getUsers() {
                // The popup's account list is read from the manager's cached data each time the
                // adapter asks for it.
                return HkTradeAccountManager.getInstance().fetchCacheDataForPopWin();
            }
        });
        accountPopupView.setAvaterImageVisible(false);

        accountPrefixView = rootView.findViewById(R.id.account_prefix);

        myEntrustText = rootView.findViewById(R.id.view_my_entrust);
        LinearLayout keyboardContainer = rootView.findViewById(R.id.keyboard_container);

        amountInput = rootView.findViewById(R.id.buy_sell_amount);
        priceInput = rootView.findViewById(R.id.buy_sell_price);

        // Price and amount share one keyboard container and one key handler, so keys act on
        // whichever input has focus.
        priceInput.setupKeyboardViewContainer(keyboardContainer);
        // The watcher is attached before the prefill below, so setting the latest price already
        // runs priceWatcher. That needs tradePresenter and accountState to exist at this point.
        priceInput.addTextChangedListener(priceWatcher);
        priceInput.setLeftKeyHandler(keyHandler);
        // The input is prefilled unless the price equals TradeRule.PRICE_UNKNOWN. A null latest
        // price is not equal either, so it is passed to setText.
        if (!TradeRule.PRICE_UNKNOWN.equals(latestPrice)) {
            priceInput.setText(latestPrice);
        }

        amountInput.setupKeyboardViewContainer(keyboardContainer);
        amountInput.setLeftKeyHandler(keyHandler);
        amountInput.addTextChangedListener(amountWatcher);

        availableAmountView = rootView.findViewById(R.id.available_amount);
        rzrqAvailableAmountView = rootView.findViewById(R.id.rzrq_available_amount);

        priceMinusButton = rootView.findViewById(R.id.button_price_minus);
        pricePlusButton = rootView.findViewById(R.id.button_price_plus);
        amountMinusButton = rootView.findViewById(R.id.button_amount_minus);
        amountPlusButton = rootView.findViewById(R.id.button_amount_plus);

        buyAllButton = rootView.findViewById(R.id.button_entrust_pay_all);
        payOneHalfButton = rootView.findViewById(R.id.button_entrust_pay_1_2);
        payOneThirdButton = rootView.findViewById(R.id.button_entrust_pay_1_3);
        payOneQuarterButton = rootView.findViewById(R.id.button_entrust_pay_1_4);

        cancelButton = rootView.findViewById(R.id.button_entrust_cancel);
        buyButton = rootView.findViewById(R.id.button_entrust_buy);

        priceInput.setKeyBoardStateCallback(this);
        amountInput.setKeyBoardStateCallback(this);


        tradeTypeLayout = rootView.findViewById(R.id.trade_type_layout);
        orderAttrText = rootView.findViewById(R.id.order_attr_text_view);
        orderAttrText.setText(tradeDict.getLabel());

        purchasePowerView = rootView.findViewById(R.id.purchase_power);
        usedMoneyView = rootView.findViewById(R.id.used_money);

        tipsView = rootView.findViewById(R.id.tv_tips);
        amountShowLayout = rootView.findViewById(R.id.purchase_usedmoney_layout);

        rzrqTipsView = rootView.findViewById(R.id.rzrq_tips);

        noAccountTitle = rootView.findViewById(R.id.title_no_account);
        myEntrustText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        buyAllButton.setOnClickListener(this);
        payOneHalfButton.setOnClickListener(this);
        payOneThirdButton.setOnClickListener(this);
        payOneQuarterButton.setOnClickListener(this);
        priceMinusButton.setOnClickListener(this);
        pricePlusButton.setOnClickListener(this);
        amountMinusButton.setOnClickListener(this);
        amountPlusButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        // Only HK panels make the order type row clickable. US panels keep the order type set in
        // onCreate.
        if (isHkTrade()) {
            tradeTypeLayout.setOnClickListener(this);
        }

        //增加初始化键盘的处理
        initKeyboard();

        //键盘 更多限制条件
        Map<Integer, Boolean> interceptMap = new HashMap<>();
        // Both inputs share one map that marks key code -3 for interception. The key handler
        // handles -3 by dismissing the tips and hiding the keyboard.
        interceptMap.put(-3, true);
        priceInput.setKeyboardInterceptMap(interceptMap);
        amountInput.setKeyboardInterceptMap(interceptMap);
    }


    protected abstract void initKeyboard();


    @Override
    public void onResume() {
        super.onResume();
        // Shows the current user, then rebuilds, shows and refreshes the state. Returning from
        // login or from account opening therefore switches the layout here.
        accountPopupView.showUser(HkTradeAccountManager.getInstance().getUser());
        updateAccountState();
        accountState.show();
        accountState.refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(logTag, "onDetach " + this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(logTag, "onDestroy " + this);
        if (accountPopupView != null) {
            accountPopupView.release();
        }

        //取消订阅的轮询
        presenter.cancelPolling();
    }


    /**
     * 价格，数量 文本监听器
     */
    TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // When tradePresenter reports that this stock needs a query, the refresh goes through
            // accountState: it does nothing when logged out and is guarded by requesting when
            // logged in. Otherwise the subclass recomputes the available amount locally.
            if (tradePresenter.needQuery(stockCode)) {//刷新可用金额
                accountState.refresh();
            } else {
                refreshAvailableAmount();
            }
            updateUsedMoney();
            updateKeyEnabled(priceInput); //根据价格和数量是否为空，改变键盘内部的按钮
        }
    };


    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateUsedMoney();
            updateKeyEnabled(amountInput); //根据价格和数量是否为空，改变键盘内部的按钮
            // Forwards every amount change, including ones the presenter itself writes through
            // setAmountText, back to presenter.onAmountTextChanged.
            presenter.onAmountTextChanged(s.toString());
        }
    };


    /**
     * 自定义键盘按键的处理
     */
    private Handler keyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -28:
                case -27:
                    requestEntrust();
                    KeyboardManager.getInstance().hideKeyboard();
                    dismissInputTips();
                    break;
                case -23:
                    // Step keys act on whichever input has focus. Price steps use decimalPlaces,
                    // amount steps use the presenter's own rule.
                    if (priceInput.hasFocus()) {
                        presenter.minusPrice(priceInput.getRealText().toString().trim(), decimalPlaces);
                    }
                    if (amountInput.hasFocus()) {
                        presenter.minusAmount(amountInput.getRealText().toString().trim());
                    }
                    break;
                case -22:
                    if (priceInput.hasFocus()) {
                        presenter.addPrice(priceInput.getRealText().toString().trim(), decimalPlaces);
                    }
                    if (amountInput.hasFocus()) {
                        presenter.addAmount(amountInput.getRealText().toString().trim());
                    }
                    break;
                case -12:
                    // Codes -12 to -9 fill 4 to 1, which are quarter, third, half and full
                    // position.
                    fillPosition(4);
                    break;
                case -11:
                    fillPosition(3);
                    break;
                case -10:
                    fillPosition(2);
                    break;
                case -9:
                    fillPosition(1);
                    break;
                case -8:
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                case -3:
                    dismissInputTips();
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 已使用金额计算
     */
    private void updateUsedMoney() {
        // Either input being null or empty blanks the used money rather than showing zero.
        if (amountInput.getRealText() == null || amountInput.getRealText().length() <= 0
                || priceInput.getRealText() == null || priceInput.getRealText().length() <= 0) {
            if (usedMoneyView != null) {
                usedMoneyView.setText("");
            }
        } else {
            String number = amountInput.getRealText().toString();
            String price = priceInput.getRealText().toString();
            try {
                // For example, an amount of 3 at price 1.235 gives 3.705, which is rounded down to
                // two places as 3.70 and handed to the subclass. If multiplying or rounding
                // throws, the shown value is left as it was.
                String result = BigDecimalUtils.multiply2(number, price);
                result = BigDecimalUtils.roundDown(result, 2);
                showAmountResult(result);
            } catch (Exception e) {
            }
        }


    }


    /**
     * Clears the request guard and logs out the current fund id at once. The dialog is shown only
     * when the fragment is active, using the event's message or a default timeout text.
     */
    public void onEvent(SessionTimeoutEvent event) {
        requesting = false;
        //会话已经超时立刻注销
        HkTradeAccountManager.getInstance().loginOutFunc(HkTradeAccountManager.getInstance().getCurrentFundId());

        if (isActive()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("istimeout", true);
            if (!TextUtils.isEmpty(event.message)) {
                showLogoutDialog(event.message, bundle);//跳转到 登录页面
            } else {
                showLogoutDialog("会话已超时，请重新登录!", bundle);//跳转到 登录页面
            }
        }

    }

    @Override
    public void onKeyboardShown() {

    }

    @Override
    public void onKeyboardHidden() {

    }

    /**
     * Presenter callback. setText fires amountWatcher, so used money, keys and
     * presenter.onAmountTextChanged all follow, and the cursor is then moved to the end.
     */
    @Override
    public void setAmountText(String text) {
        amountInput.setText(text);
        amountInput.setSelection(amountInput.length());
    }

    @Override
    public void setPriceText(String text) {
        // Fires priceWatcher, which may start an available-amount refresh as well as updating the
        // used money.
        priceInput.setText(text);
        priceInput.setSelection(priceInput.length());
    }

    @Override
    public void showPositionAmount(String text) {
        // Same effect as setAmountText, used for the result of a position fill.
        amountInput.setText(text);
        amountInput.setSelection(amountInput.length());
    }

    @Override
    public void onKeyboardRefresh() {
        // Goes through accountState, so it does nothing while logged out and respects the
        // requesting guard while logged in.
        accountState.refresh();
    }

    @Override
    public void onOrderCancelled() {
        // Releases the guard so that the next refresh can query again.
        requesting = false;
    }

    @Override
    public void showConfirmDialog() {
        // Price and amount are captured when the dialog is built, so confirming places exactly the
        // values shown even if the inputs change later.
        String price = priceInput.getRealText().toString().trim();
        String amount = amountInput.getRealText().toString().trim();
        StringBuilder sb = new StringBuilder();

        String entrustLabel = getEntrustLabel();
        sb.append("交易账户：");
        HkUser user = HkTradeAccountManager.getInstance().getUser();
        // The account line names the account only when the manager has a current user; otherwise
        // only its label appears.
        if (user != null) {
            sb.append(user.getKhmc())
                    .append("(").append(user.getUserId())
                    .append(")");
        }

        // The message uses br and font tags, with price and amount coloured red. The subclass's
        // entrust label fills the title, the field names and the confirm button.
        sb.append("<br/>")
                .append("证券代码：").append(stockCode)
                .append("<br/>")
                .append("证券名称：").append(stockName)
                .append("<br/>")
                .append(String.format("委托方式：委托%s<br/>", entrustLabel))
                .append(String.format("%s价格：<font color=\"#FF0000\">", entrustLabel)).append(price).append("</font>")
                .append("<br/>")
                .append(String.format("%s数量：<font color=\"#FF0000\">", entrustLabel)).append(amount).append("</font>");

        DialogUtils.createAlertDialogWithGravityTwoButtons(
                hostActivity,
                String.format("%s委托", entrustLabel),
                sb.toString(), 3, String.format("确定%s", entrustLabel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderCallback.onConfirmClick();
                        dialog.dismiss();
                        // Connectivity is checked at the moment of confirming. With no network an
                        // alert is shown and no order is sent.
                        if (!NetworkUtil.isAvailable()) {
                            showDialog(getResources().getString(R.string.network_connect_check), null);
                        } else {
                            // This is the only place an order is placed; the order type value is
                            // read when confirm is tapped.
                            placeOrder(price, amount, stockCode, tradeDict.getValue());
                        }
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderCallback.onConfirmCancelClick();
                        dialog.dismiss();
                    }
                }).show();
    }

    protected abstract void placeOrder(String price, String amount, String stockCode, String tradeType);

    public void showDialog(String msg, final DialogInterface.OnClickListener listener) {
        // Not cancelable, so only the button closes it. The optional listener runs after the
        // dismiss.
        AlertDialog dialog = DialogUtils.createAlertDialog(hostActivity, "", msg, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(dialog, which);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


    public void showLogoutDialog(String msg, final Bundle bundle) {
        try {
            // Any earlier logout dialog is dismissed first so that only one is shown. An exception
            // from building or showing it is caught and nothing is shown.
            if (logoutDialog != null) {
                logoutDialog.dismiss();
            }
            logoutDialog = HkTradeLogoutDialogFragment.newInstance("1", "", msg, new TradeLogoutDialogFragment.LogoutClickListener() {
                @Override
                public void onClick() {
                    // The click builds its own bundle with the timeout flag and the current user's
                    // id, then opens the HK or US entry activity with request code 100, which
                    // onActivityResult handles.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("istimeout", true);
                    bundle.putString("login_funcid", HkTradeAccountManager.getInstance().getUser().getUserId());

                    if (isHkTrade()) {
                        Intent intent = new Intent(getActivity(), TradeHKEntryActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    } else {
                        Intent intent = new Intent(getActivity(), TradeUSAEntryActivity.class);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 100);
                    }
                }
            });
            logoutDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 100 with result code 0, the manager switches to another user. If none is
        // logged in afterwards, the panel closes.
        if (requestCode == 100 && resultCode == 0) {
            HkTradeAccountManager.getInstance().switchToNewUser();
            if (!HkTradeAccountManager.getInstance().isCurrentHasLoginUser()) {
                stockSelectListener.onClose();
            }
        }
    }


    /**
     * 发起委托
     */
    protected void requestEntrust() {
        // The callback is notified first, then the untrimmed price and amount go to
        // tradePresenter.checkEntrust.
        orderCallback.onEntrustClick();
        tradePresenter.checkEntrust(stockCode, priceInput.getRealText().toString(), amountInput.getRealText().toString(), null);
    }


    /**
     * onclick 处理函数
     */
    @Override
    public void onClick(View v) {
        //买入
        if (v.getId() == R.id.button_entrust_buy) {
            // When logged in, confirm sends the entrust request; when logged out, it opens login.
            // The button is disabled for 1000 ms to stop double taps.
            accountState.confirm();
            ViewUtils.disableViewTemporarily(v, 1000);//点击后快速按钮禁用
        }
        //关闭画面
        else if (v.getId() == R.id.close) {
            orderCallback.onCloseClick(closeButton);
            if (stockSelectListener != null) {
                stockSelectListener.onClose();
            }
        }
        //取消
        else if (v.getId() == R.id.button_entrust_cancel) {
            // When logged in, cancel closes the panel; when logged out, it opens account opening.
            accountState.cancel();
        }
        //查看我的委托
        else if (v.getId() == R.id.view_my_entrust) {
            EMLogEvent.logClick(hostActivity, "fx.btn.jiaoyi.ckwdcc");
            openMyEntrust();//跳转到 委托单
        }
        //全仓：
        else if (v.getId() == R.id.button_entrust_pay_all) {
            // Each position button notifies orderCallback, then fills with its divisor: 1 for all,
            // 2 for half, 3 for a third and 4 for a quarter.
            orderCallback.onPayAllClick();
            //填充仓位
            fillPosition(1);
        }
        //1/2仓
        else if (v.getId() == R.id.button_entrust_pay_1_2) {
            orderCallback.onPayHalfClick();
            fillPosition(2);
        }
        //1/3仓
        else if (v.getId() == R.id.button_entrust_pay_1_3) {
            orderCallback.onPayThirdClick();
            fillPosition(3);
        }
        //1/4仓
        else if (v.getId() == R.id.button_entrust_pay_1_4) {
            orderCallback.onPayQuarterClick();
            fillPosition(4);
        }
        //价格减
        else if (v.getId() == R.id.button_price_minus) {
            presenter.minusPrice(priceInput.getRealText().toString().trim(), decimalPlaces);
        }
        //价格加
        else if (v.getId() == R.id.button_price_plus) {
            presenter.addPrice(priceInput.getRealText().toString().trim(), decimalPlaces);
        }
        //数量减
        else if (v.getId() == R.id.button_amount_minus) {
            presenter.minusAmount(amountInput.getRealText().toString().trim());
        }
        //数量加
        else if (v.getId() == R.id.button_amount_plus) {
            presenter.addAmount(amountInput.getRealText().toString().trim());
        }
        //委托方式
        else if (v.getId() == R.id.trade_type_layout) {
            // The cast picks the Stock overload of showOrderType for a null argument.
            presenter.showOrderType((Stock) null);//跳转到 委托方式的 弹出框处理
        }
    }

    /**
     * Hook run at the end of LoggedInState.show, after controls are re-enabled; empty by default.
     */
    protected void onAccountViewsUpdated() {
    }

    /**
     * @param lotNumber 仓位：1 全仓，2 为 1/2 仓，3 为 1/3 仓，4 为 1/4 仓
     */
    protected void fillPosition(int lotNumber) {
        // The presenter computes the amount for 1/lotNumber of the position. For example, 3 asks
        // for a third, and the result comes back through showPositionAmount.
        presenter.calculatePositionAmount(lotNumber);
    }

    public void hideKeyboard() {
        KeyboardManager.getInstance().hideKeyboard();
    }

    //弹出 委托方式
    private void showOrderTypePopup() {
        // The popup is as wide as the order type row. setSelected marks the current type, and a
        // pick replaces tradeDict and its label for later orders.
        OrderTypePopupWindow typePopupWindow = new OrderTypePopupWindow(
                getContext().getApplicationContext(), tradeTypeLayout.getWidth());
        typePopupWindow.setOnSelectListener(new OrderTypePopupWindow.OnSelectListener() {

            @Override
            public void onSelected(HkTradeDict option) {
                tradeDict = option;
                orderAttrText.setText(tradeDict.getLabel());
            }

        });
        typePopupWindow.setSelected(tradeDict);
        typePopupWindow.showAt(tradeTypeLayout, 0, 0);
    }


    @Override
    public void showResultCode(int mWtbh) {
        AccountCipher.showCode(hostActivity, mWtbh);
    }


    @Override
    public void onOrderAttrClick(String label) {
        //点击委托属性时关闭键盘
        hideKeyboard();
        showOrderTypePopup();
    }

    @Override
    public void onEntrustSuccess(BuySellEntrust entrust) {
        // The presenter is told the entrust finished even when entrust is null; the result dialog
        // is shown only for a non-null entrust.
        presenter.onEntrustFinished();

        if (entrust != null) {
            showOrderResult(entrust.getmWtbh());
        }
    }

    @Override
    public void showMessage(String message) {
        showDialog(message, null);
    }


    public void showOrderResult(String wtbh) {
        // The left button logs a click and opens the entrust list; the right button logs a click
        // and just closes.
        DialogUtils.createAlertDialogTwoButtons(hostActivity,
                "",
                hostActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_content_fromat, wtbh),
                hostActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_left_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.logClick(hostActivity, "fx.btn.jiaoyi.jrwdcc");
                        dialog.dismiss();
                        openMyEntrust();
                    }
                },
                hostActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_right_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.logClick(hostActivity, "fx.btn.jiaoyi.jrquxiao");
                        dialog.dismiss();
                    }
                }).show();
    }

    //查看委托
    private void openMyEntrust() {
        // Opens the market's trade page on tab position 3 only when CustomURL reports it can
        // handle that URL; otherwise the tap does nothing.
        if (isHkTrade()) {
            if (CustomURL.canHandle("dfcft://hktrade?tab_position=3")) {
                CustomURL.handle("dfcft://hktrade?tab_position=3");
            }
        } else {
            if (CustomURL.canHandle("dfcft://usatrade?tab_position=3")) {
                CustomURL.handle("dfcft://usatrade?tab_position=3");
            }
        }
    }


    @Override
    public void updateKeyboardKeys(EditTextWithDel editText) {
        updateKeyEnabled(editText);
    }

    /**
     * 根据价格和数量是否为空，改变键盘内部的按钮
     */
    protected void updateKeyEnabled(EditTextWithDel editText) {
        // The subclass's key is enabled only when both inputs have text. For example, price "1.2"
        // with an empty amount disables it. A null input is skipped rather than counted as empty,
        // and only the given input's keyboard is updated.
        boolean keyEnabled = true;
        if (priceInput != null) {
            keyEnabled = !TextUtils.isEmpty(priceInput.getRealText().toString());
        }

        if (keyEnabled && amountInput != null) {
            keyEnabled = !TextUtils.isEmpty(amountInput.getRealText().toString());
        }

        Map<Integer, Boolean> enabledMap = new HashMap<>();
        enabledMap.put(getKeyCode(), keyEnabled);
        editText.setKeyboardEnableKeysMap(enabledMap);
    }

    /**
     * @param enable true  则相关按钮可以使用，false则相关按钮禁用
     */
    private void setControlsEnabled(boolean enable) {

        // The buy and cancel buttons are left alone, so they stay usable when logged out for login
        // and account opening.
        myEntrustText.setEnabled(enable);

        priceMinusButton.setEnabled(enable);
        pricePlusButton.setEnabled(enable);
        amountMinusButton.setEnabled(enable);
        amountPlusButton.setEnabled(enable);

        priceInput.setEnabled(enable);
        priceInput.setClickable(enable);

        amountInput.setEnabled(enable);
        amountInput.setClickable(enable);

        buyAllButton.setEnabled(enable);
        payOneHalfButton.setEnabled(enable);
        payOneThirdButton.setEnabled(enable);
        payOneQuarterButton.setEnabled(enable);
    }

    @Override
    public void showToastRes(int resourceID) {
        // Resource messages are always shown as tips on the amount input.
        amountInput.showTips(getResources().getString(resourceID));
    }

    @Override
    public void onStatusCode(int code) {

    }


    @Override
    public void onPriceSelected(String price) {
        try {
            // A quote tap sets the price with animation and recomputes decimalPlaces from it, so
            // later steps follow that price's precision. A null price becomes the text "null",
            // which the pattern rejects, leaving decimalPlaces as it was.
            priceInput.setTextWithAnimation(String.valueOf(price), true);
            priceInput.setSelection(priceInput.length());
            calculateDecimal(String.valueOf(price));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean onBackPressed() {
        // Back closes the custom keyboard on price, then on amount, then the panel. It returns
        // false only when none of these applied, leaving back to the host.
        boolean ret = true;
        dismissInputTips();
        if (priceInput != null && priceInput.isCustomKeyboardShowing()) {
            priceInput.detachKeyboard();
        } else if (amountInput != null && amountInput.isCustomKeyboardShowing()) {
            amountInput.detachKeyboard();
        } else if (stockSelectListener != null) {
            stockSelectListener.onClose();
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    protected String getMarketCode() {
        return marketCode;
    }


    @Override
    public void setStockSelectListener(
            StockPanel.CloseListener stockSelectListener) {
        // May stay null; every caller except onActivityResult checks for that.
        this.stockSelectListener = stockSelectListener;
    }


    private void dismissInputTips() {

        // Null checks let this run before initView has bound the inputs, for example from
        // onBackPressed.
        if (amountInput != null) {
            amountInput.dismissTips();
        }
        if (priceInput != null) {
            priceInput.dismissTips();
        }
    }

    @Override
    public void onKeyboardReset() {


    }

    @Override
    public void onKeyboardClosed() {
        // Only the amount tips are dismissed here, since showToastRes puts its messages there.
        amountInput.dismissTips();
    }

    @Override
    public void onTextEntered(String text) {

    }


    /**
     * Notified just before each user action runs. It is used without null checks, so a subclass
     * must assign it.
     */
    protected OrderCallback orderCallback;

    interface OrderCallback {
        void onEntrustClick();

        void onCancelClick();

        void onPayAllClick();

        void onPayHalfClick();

        void onPayThirdClick();

        void onPayQuarterClick();

        void onConfirmClick();

        void onConfirmCancelClick();

        void onCloseClick(View closeButton);
    }

    //+++++++++++++++++++++++ 账户状态的管理  登录 未登录 ++++++++++++++++

    private void updateAccountState() {
        // Uses whether any user is stored in the manager's map, not whether the current one is
        // logged in. Callers show and refresh the new state themselves.
        if (hasAccount()) {
            accountState = new LoggedInState();
        } else {
            accountState = new LoggedOutState();
        }
    }


    private boolean hasAccount() {
        // A null or empty map means no account.
        LinkedHashMap<String, HkUser> hashMap = HkTradeAccountManager.getInstance().getUserHashMap();
        if (hashMap == null || hashMap.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * 状态管理
     */
    protected interface AccountState {

        void show();

        void refresh();

        void confirm();

        void cancel();
    }

    /**
     * 有账户状态
     */
    protected class LoggedInState implements AccountState {


        @Override
        public void show() {
            // Restores the account views and re-enables the controls. It does not reset the buy
            // button's background or the step icons that LoggedOutState changed.
            noAccountTitle.setVisibility(View.GONE);
            accountPrefixView.setVisibility(View.VISIBLE);
            accountPopupView.setVisibility(View.VISIBLE);
            //更新账户名
            accountPopupView.showUser(HkTradeAccountManager.getInstance().getUser());

            tipsView.setVisibility(View.GONE);
            amountShowLayout.setVisibility(View.VISIBLE);

            cancelButton.setText(hostActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));

            myEntrustText.setTextColor(hostActivity.getResources().getColor(R.color.trade_blue));

            // Runs on every show, so each onResume and each account change; the subclass's
            // initPresenter must tolerate repeat calls.
            initPresenter();
            cancelButton.setTextColor(hostActivity.getResources().getColor(R.color.general_gray2));
            setControlsEnabled(true);
            onAccountViewsUpdated();
        }

        @Override
        public void refresh() {
            // Drops the call while a query is pending. requesting is set before the query starts
            // and is not cleared in this method.
            if (requesting) {
                return;
            }
            requesting = true;
            // Only the stock code is passed; the other query fields are empty strings.
            tradePresenter.queryAvailable("", stockCode, "", "", "");
        }

        @Override
        public void confirm() {
            requestEntrust();

        }

        @Override
        public void cancel() {
            // Notifies the callback, then closes the panel if a close listener is set.
            orderCallback.onCancelClick();
            if (stockSelectListener != null) {
                stockSelectListener.onClose();
            }

        }
    }

    /**
     * 没账户状态
     */
    protected class LoggedOutState implements AccountState {


        @Override
        public void show() {
            // Hides the account views and the amount layout, shows the no-account tips, relabels
            // the cancel button for account opening and the buy button for login, and greys the
            // icons and position buttons.
            noAccountTitle.setVisibility(View.VISIBLE);
            accountPrefixView.setVisibility(View.GONE);
            accountPopupView.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(hostActivity.getResources().getString(R.string.trade_thunder_tips_no_account));
            tipsView.setTextColor(hostActivity.getResources().getColor(R.color.em_skin_color_22));
            amountShowLayout.setVisibility(View.GONE);

            cancelButton.setText(hostActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_open_account));
            buyButton.setBackgroundResource(SkinManager.getSkinTheme().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            buyButton.setText(hostActivity.getResources().getString(R.string.trade_thunder_bottom_btn_right_login));

            //我的委托
            myEntrustText.setTextColor(hostActivity.getResources().getColor(R.color.trade_thunder_ui_disabled));

            //价格 + - 号
            priceMinusButton.setImageResource(R.drawable.trade_minus_disable);
            pricePlusButton.setImageResource(R.drawable.trade_add_disable);

            //数量 + -
            amountMinusButton.setImageResource(R.drawable.trade_minus_disable);
            amountPlusButton.setImageResource(R.drawable.trade_add_disable);

            // Clearing the inputs fires both watchers, so tradePresenter and presenter are still
            // called in this state.
            priceInput.setText("");
            amountInput.setText("");

            //仓位的按钮
            buyAllButton.setTextColor(hostActivity.getResources().getColor(R.color.trade_thunder_ui_disabled));
            payOneHalfButton.setTextColor(hostActivity.getResources().getColor(R.color.trade_thunder_ui_disabled));
            payOneThirdButton.setTextColor(hostActivity.getResources().getColor(R.color.trade_thunder_ui_disabled));
            payOneQuarterButton.setTextColor(hostActivity.getResources().getColor(R.color.trade_thunder_ui_disabled));

            //取消 开户按钮
            cancelButton.setTextColor(hostActivity.getResources().getColor(R.color.general_gray2));

            setControlsEnabled(false);

        }

        /**
         * Nothing to load without an account, so the price watcher and onResume refreshes have no
         * effect here.
         */
        @Override
        public void refresh() {


        }

        @Override
        public void confirm() {//登录
            // Opens the trade module's hkLogin route with a flag marking the call as coming from a
            // trade account.
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromTradeAccount", true);
            ModuleRouter.open(hostActivity, AppModuleConstants.TRADE_MODULE, "hkLogin", bundle);
        }

        @Override
        public void cancel() {//开户
            // Uses the configured account-opening URL when there is one; otherwise a built-in
            // custom-scheme URL.
            String customURL = ConfigManager.getInstance().getOpenAccountUrl();
            if (TextUtils.isEmpty(customURL)) {
                AccountCipher.openUrl("dfcft://kaihu?url=http%3A%2F%2Fopen-account.example%2F11071");
            } else {
                AccountCipher.openUrl(customURL);
            }
        }
    }

    /**
     * Called from LoggedInState.show and so possibly many times.
     */
    protected abstract void initPresenter();

    /**
     * Fills the confirm dialog's title, field names and button text.
     */
    protected abstract String getEntrustLabel();

    /**
     * Key whose enabled state follows whether both inputs hold text.
     */
    protected abstract int getKeyCode();

    /**
     * Receives the used money, already rounded down to two places.
     */
    protected abstract void showAmountResult(String result);

    /**
     * Called by the price watcher when tradePresenter reports that no query is needed.
     */
    protected abstract void refreshAvailableAmount();

    /**
     * Called from initViews after the base views and before the account state and the views are
     * set up.
     */
    protected abstract void initComponents();
}
