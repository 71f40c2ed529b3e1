/*
 * Abstract base for a compact buy panel that takes a price and an amount for one stock, shows the
 * available assets and purchasable amount, and places an order. onCreate parses the arguments,
 * creates the presenters and calls the subclass hooks. onCreateView then builds the views and
 * works out an AccountState from the stored accounts, the two authentication flags and ggtFlag.
 * That state chooses the layout and decides what the two bottom buttons do. Presenter callbacks
 * post numbered messages to a main-looper handler that updates the views, and key presses on the
 * custom keyboard reach a second handler.
 */
package com.elveza.android.trade.fragment.ggt;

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
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.base.stock.StockTradeHost;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.common.presenter.TradePresenter;
import com.elveza.android.common.view.KeyboardInputView;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.util.TradeAction;
import com.elveza.android.trade.util.TradeUtil;
import com.elveza.android.trade.widget.DictPickerDialog;
import com.elveza.android.trade.widget.TouchChangeAlphaButton;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.android.util.ViewUtils;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.bean.StockInfo;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.holder.HolderListResult;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.fund.GgtPrivilegeRequestBuilder;
import com.elveza.stock.bean.Stock;
import skin.lib.SkinManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the view for the presenters (TradeView2, KeyboardInputView) and as the keyboard-state
 * callback for both inputs. Subclasses supply initViews, initListeners, getPriceKey,
 * getClickLogEventType, setKeyboardVisible and getHkTradeDicts.
 */
public abstract class GGTTradeThunderSellBuyBaseFragment extends TradeBaseFragment implements View.OnClickListener,
        StockInputListener, KeyboardInputView, TradeView2, EditTextWithDel.KeyBoardStateCallback {
    private TextView myTradeView;
    private Button closeButton;
    private TextView stockCodeView;
    private TextView stockNameView;
    private LinearLayout keyboardContainer;
    private TextView availableAmountView;
    private TextView availableAssetsView;
    private TextView buySellTotalView;
    private Button cancelButton;
    private LinearLayout assetsLayout;
    private TextView tipsView;
    private LinearLayout accountLayout;
    private TextView noAccountTitleView;
    private TextView accountPrefixView;
    private RelativeLayout tradeTypeLayout;
    /**
     * Number of digits after the decimal point in the last price given to calculateDecimal; it is
     * passed to the presenter's price step calls. Example: "3.450" gives 3.
     */
    private int priceDecimals;
    /**
     * Price taken from the arguments; it prefills the price input in onCreateView unless it equals
     * TradeRule.PRICE_UNKNOWN.
     */
    private String latestPrice;
    private String limitUpPrice;
    private String limitDownPrice;
    /**
     * Set by resolveAccountState when a privilege check fails, and shown in tipsView by
     * refreshAccountView for the privilege states.
     */
    private String privilegeTips;
    /**
     * Read with Bundle.getInt, so a missing key gives 0. In resolveAccountState, 1 checks only
     * hgtAuthenticated, 2 checks only sgtAuthenticated, 3 accepts either, and 0 asks the host to
     * close.
     */
    private int ggtFlag;

    private String lastMessage = "";
    /**
     * Host close listener set through setCloseListener. Every use is null-checked, and
     * notifyAccountStateChanged pops the back stack instead when it is absent.
     */
    private StockTradeHost.CloseListener accountCallback;
    private TradeLogoutDialogFragment logoutDialog;
    /**
     * Cached copies of the TradeRule authentication checks. They are re-read in onCreateView,
     * refreshAccountState and after a successful privilege response, always before
     * refreshAccountView uses them.
     */
    private boolean hgtAuthenticated = false;
    private boolean sgtAuthenticated = false;
    /**
     * Set by openQuickTrade. The next refreshAccountState, reached through onResume after
     * returning, clears it and sends a privilege query instead of reading the cached flags.
     */
    private boolean openingQuickTrade = false;

    protected View rootView;
    protected EditTextWithDel priceInput;
    protected EditTextWithDel amountInput;
    protected ImageButton priceMinusButton;
    protected ImageButton pricePlusButton;
    protected ImageButton amountMinusButton;
    protected ImageButton amountPlusButton;
    protected Button payAllButton;
    protected Button payHalfButton;
    protected Button payThirdButton;
    protected Button payQuarterButton;
    protected TouchChangeAlphaButton buyButton;
    protected TextView orderAttrText;
    protected ImageView orderAttrIcon;
    protected AlertDialog alertDialog;
    protected String stockCode;
    protected String stockName;
    protected String stockMarket;
    protected String marketType;
    protected TradePopupAccountViewV3 accountView;
    protected LandTradePresenter tradePresenter;
    protected TradePresenter entrustPresenter;
    protected HkTradeDict hkTradeDict;
    /**
     * Maps from view id to log event name, read by getClickLogEvent and getFocusLogEvent. They
     * must be assigned before the first click or focus event, because the getters call containsKey
     * on them directly.
     */
    protected Map<Integer, String> clickLogEvents;
    protected Map<Integer, String> focusLogEvents;
    /**
     * Starts as Normal until onCreateView runs resolveAccountState. Afterwards it decides the
     * visible layout, what the buy, close and cancel buttons do, and whether available-amount
     * updates are shown.
     */
    protected AccountState accountState = AccountState.Normal;

    enum AccountState {
        NoAccount, NoGgtPrivilege, NoHgtPrivilege, NoSgtPrivilege, Normal
    }

    /**
     * Runs on the main looper, so presenter callbacks can call sendUiMessage from any thread.
     * Codes: 1 shows the purchasable amount, 2 shows the result dialog with an entrust number, 3
     * shows an error alert, 4 shows the timeout dialog, 5 shows assets, 6 clears assets, 7 clears
     * both amount and assets.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // A null or empty value clears the text instead of formatting it. Any
                        // failure while building the HTML text is caught and only printed.
                        if (msg.obj != null && !msg.obj.equals("")) {
                            availableAmountView.setText(buildAvailableBuyText((String) msg.obj));
                        } else {
                            availableAmountView.setText("");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 2:
                    if (msg.obj != null && !msg.obj.equals("")) showResultDialog((String) msg.obj);
                    break;
                case 3:
                    if (msg.obj != null && !msg.obj.equals("")) {
                        showAlert((String) msg.obj, null);
                    }
                    break;
                case 4:
                    showTimeoutDialog();
                    break;
                case 5:
                    // A null value leaves the old assets text in place; code 6 is the way to clear
                    // it.
                    if (msg.obj != null) {
                        availableAssetsView.setText(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_available_assets_fromat, msg.obj));
                    }
                    break;
                case 6:
                    availableAssetsView.setText("");
                    break;
                case 7:
                    availableAmountView.setText("");
                    availableAssetsView.setText("");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Installed on both inputs with setLeftKeyHandler, so keyboard key codes arrive here. -27 and
     * -28 submit, -3 dismisses tips and hides the keyboard, -8 only hides it, -9 to -12 set ratios
     * 1 to 4 like the pay buttons, and -22 and -23 step the focused field.
     */
    private Handler keyHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -27:
                case -28:
                    // The order is sent first, using the current input text. clearInputs only
                    // dismisses tips, so the entered values stay after submission.
                    submitOrder();
                    KeyboardManager.getInstance().hideKeyboard();
                    clearInputs();
                    break;
                case -3:
                    clearInputs();
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                case -8:
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                case -9:
                    tradePresenter.setPositionRatio(1);
                    break;
                case -10:
                    tradePresenter.setPositionRatio(2);
                    break;
                case -11:
                    tradePresenter.setPositionRatio(3);
                    break;
                case -12:
                    tradePresenter.setPositionRatio(4);
                    break;
                case -22:
                    // Only the focused field is stepped. When neither input has focus, the key
                    // does nothing.
                    if (priceInput.hasFocus()) {
                        tradePresenter.increasePrice(priceInput.getRealText().toString().trim(), priceDecimals);
                    }
                    if (amountInput.hasFocus()) {
                        tradePresenter.increaseAmount(amountInput.getRealText().toString().trim());
                    }
                    break;
                case -23:
                    if (priceInput.hasFocus()) {
                        tradePresenter.decreasePrice(priceInput.getRealText().toString().trim(), priceDecimals);
                    }
                    if (amountInput.hasFocus()) {
                        tradePresenter.decreaseAmount(amountInput.getRealText().toString().trim());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dismisses the tips of both inputs.
     */
    private void clearInputs() {
        // Null checks allow calls from onBackPressed before onCreateView has created the inputs.
        if (amountInput != null) {
            amountInput.dismissTips();
        }
        if (priceInput != null) {
            priceInput.dismissTips();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so a session-timeout broadcast is
     * handled only while the fragment is resumed.
     */
    private BroadcastReceiver loginTimeoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginTimeout();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "onCreate " + this);
        parseArguments();
        initData();
        initViews();
        initListeners();
    }

    /**
     * Without arguments, every stock field stays null and ggtFlag stays 0.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            stockCode = bundle.getString("stock_code");
            stockName = bundle.getString("stock_name");
            stockMarket = bundle.getString("stock_market");
            latestPrice = bundle.getString("KEY_STOCK_LATEST_PRICE");
            calculateDecimal(latestPrice);
            limitUpPrice = bundle.getString("KEY_STOCK_LIMIT_UP_PRICE");
            limitDownPrice = bundle.getString("KEY_STOCK_LIMIT_DOWN_PRICE");
            ggtFlag = bundle.getInt("GGT_FLAG");
            Logger.i(TAG, "parseIntent:" + stockCode + ">>>" + stockName + ">>>" + stockMarket + ">>>" + latestPrice + ">>>" + limitUpPrice + ">>>" + limitDownPrice + ">>>");
        }
    }

    /**
     * The pattern accepts only digits with at most one dot. For a match, the decimals are the
     * characters after the last dot: "12.345" gives 3, "12" gives 0, "12." gives 0. Empty or
     * non-matching text such as "-1" leaves priceDecimals unchanged.
     */
    private void calculateDecimal(String latestPrice) {
        if (!TextUtils.isEmpty(latestPrice)) {
            Pattern pNumeric = Pattern.compile("[0-9]*(\\.?)[0-9]*");
            Matcher m = pNumeric.matcher(latestPrice);
            if (m.matches()) {
                priceDecimals = latestPrice.lastIndexOf('.') < 0 ? 0 : latestPrice.length() - latestPrice.lastIndexOf('.') - 1;
                Logger.i(TAG, "caculateDecimal mDec=" + priceDecimals);
            }
        }
    }

    @Override
    public void initData() {
        createPresenter();
    }

    /**
     * Request 100 is the re-login started from the timeout dialog. If it is cancelled, every
     * function is logged out and the stored trade user info is deleted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100: {
                if (resultCode == Activity.RESULT_CANCELED) {
                    UserInfo.getInstance().loginOutAllFunc();
                    TradeLocalManager.delTradeUserInfo(AppContext.getContext());
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.i(TAG, "onAttach");
        // Kept in mActivity because resources, dialogs, logging and runOnUiThread calls throughout
        // this class go through it.
        this.mActivity = activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView");
        rootView = inflater.inflate(R.layout.fragment_ggt_thunder_sell_buy, null);

        closeButton = (Button) rootView.findViewById(R.id.close);

        stockCodeView = (TextView) rootView.findViewById(R.id.stock_code);
        stockCodeView.setText(stockCode);
        stockNameView = (TextView) rootView.findViewById(R.id.stock_name);
        stockNameView.setText(stockName);
        accountView = (TradePopupAccountViewV3) rootView.findViewById(R.id.account);
        // Switching accounts in the popup re-runs the full state check through
        // notifyAccountStateChanged. The progress callbacks map to the base fragment's progress
        // dialog.
        accountView.setAccountListener(new TradePopupAccountViewV3.AccountViewListener() {
            @Override
            public void onShowProgress(int eventType) {
                showProgressDialog(eventType);
            }

            @Override
            public void onHideProgress() {
                hideProgressDialog();
            }

            @Override
            public void onAccountChanged() {
                notifyAccountStateChanged();
            }
        });
        // The popup's account list comes from the cached users that UserInfo prepares for the
        // popup window.
        accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> getUsers() {
                return UserInfo.getInstance().fetchCacheDataForPopWin();
            }
        });
        accountView.setAvaterImageVisible(false);
        accountView.initPopup();
        accountView.setCancelButton(mActivity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountView.dismissPopup();
            }
        });
        accountView.setHideDeleteView(true);

        myTradeView = (TextView) rootView.findViewById(R.id.view_my_trade);
        keyboardContainer = (LinearLayout) rootView.findViewById(R.id.keyboard_container);
        priceInput = (EditTextWithDel) rootView.findViewById(R.id.buy_sell_price);
        priceInput.setupKeyboardViewContainer(keyboardContainer);
        priceInput.setTag(R.id.tag_kd_nocover_view, (View) rootView.getParent());
        priceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // A price change made without focus, such as one set by the presenter, calls the
                // setAccountLoading hook in Normal state. Every change then refreshes the total
                // and the enabled state of the keyboard key.
                if (!priceInput.isFocused() && accountState == AccountState.Normal) {
                    setAccountLoading(false);
                }
                updateTotal();
                updateKeyboardKeys(priceInput);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        // Losing focus in Normal state calls setAccountLoading(false); gaining focus only logs the
        // focus event for this view id.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (accountState == AccountState.Normal) {
                        setAccountLoading(false);
                    }
                } else {
                    EMLogEvent.w(mActivity, getFocusLogEvent(v.getId()));
                }
            }
        });
        priceInput.setLeftKeyHandler(keyHandler);

        amountInput = (EditTextWithDel) rootView.findViewById(R.id.buy_sell_amount);
        amountInput.setupKeyboardViewContainer(keyboardContainer);
        amountInput.setLeftKeyHandler(keyHandler);
        amountInput.setTag(R.id.tag_kd_nocover_view, (View) rootView.getParent());
        amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                updateTotal();
                updateKeyboardKeys(amountInput);
                // Each amount change also goes to the presenter, after the total and keyboard key
                // have been refreshed.
                tradePresenter.onAmountChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    EMLogEvent.w(mActivity, getFocusLogEvent(v.getId()));
                }
            }
        });
        availableAmountView = (TextView) rootView.findViewById(R.id.available_amount);

        priceMinusButton = (ImageButton) rootView.findViewById(R.id.button_price_minus);
        pricePlusButton = (ImageButton) rootView.findViewById(R.id.button_price_plus);
        amountMinusButton = (ImageButton) rootView.findViewById(R.id.button_amount_minus);
        amountPlusButton = (ImageButton) rootView.findViewById(R.id.button_amount_plus);

        payAllButton = (Button) rootView.findViewById(R.id.button_entrust_pay_all);
        payHalfButton = (Button) rootView.findViewById(R.id.button_entrust_pay_1_2);
        payThirdButton = (Button) rootView.findViewById(R.id.button_entrust_pay_1_3);
        payQuarterButton = (Button) rootView.findViewById(R.id.button_entrust_pay_1_4);

        availableAssetsView = (TextView) rootView.findViewById(R.id.available_assets);
        buySellTotalView = (TextView) rootView.findViewById(R.id.buy_sell_total);

        cancelButton = (Button) rootView.findViewById(R.id.button_entrust_cancel);
        buyButton = (TouchChangeAlphaButton) rootView.findViewById(R.id.button_entrust_buy);
        buyButton.setTouchedAlpha(0.5f);

        // Both inputs report keyboard attachment to onKeyboardAttached, which refreshes the
        // enabled key.
        priceInput.setKeyBoardStateCallback(this);
        amountInput.setKeyBoardStateCallback(this);

        myTradeView.setOnClickListener(this);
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

        assetsLayout = (LinearLayout) rootView.findViewById(R.id.layout_assets);
        tipsView = (TextView) rootView.findViewById(R.id.tv_tips);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.layout_account);
        noAccountTitleView = (TextView) rootView.findViewById(R.id.title_no_account);
        accountPrefixView = (TextView) rootView.findViewById(R.id.account_prefix);

        tradeTypeLayout = (RelativeLayout) rootView.findViewById(R.id.trade_type_layout);
        tradeTypeLayout.setOnClickListener(this);
        orderAttrText = (TextView) rootView.findViewById(R.id.order_attr_text_view);
        orderAttrIcon = (ImageView) rootView.findViewById(R.id.order_attr_icon);

        // The authentication flags are read before refreshAccountView, because resolveAccountState
        // decides the state from these cached values.
        refreshTradeSettings();
        hgtAuthenticated = TradeRule.isHgtAuthenticated();
        sgtAuthenticated = TradeRule.isSgtAuthenticated();
        refreshAccountView();

        // This runs after refreshAccountView, so even a disabled panel, whose inputs were just
        // cleared, receives the latest price. Setting it fires the price watcher and updates the
        // total.
        if (!TradeRule.PRICE_UNKNOWN.equals(latestPrice)) {
            priceInput.setText(latestPrice);
        }

        Logger.i(TAG, "onCreateView mRootView=" + rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registering and recomputing on every resume is how a return from login, account opening
        // or the privilege page updates the panel.
        registerAccountReceiver();
        notifyAccountStateChanged();
    }

    private void registerAccountReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(TradeAction.ACTION_OPEN_TRADE_LOGIN_OUT_FRAGMENT);
        LocalBroadcastUtil.registerReceiver(mActivity, loginTimeoutReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastUtil.unregisterReceiver(mActivity, loginTimeoutReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The popup and presenter are released and a still-showing alert is dismissed so they do
        // not outlive the fragment.
        if (accountView != null) {
            accountView.dismissPopup();
            accountView.release();
        }
        if (tradePresenter != null) {
            tradePresenter.destroy();
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        Logger.i(TAG, "onDestroy " + this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.i(TAG, "onDetach " + this);
    }

    private void updateTotal() {
        // Returns early if called before the inputs exist; the price watcher can fire during
        // onCreateView.
        if (amountInput == null || amountInput.getRealText() == null || priceInput == null || priceInput.getRealText() == null) {
            return;
        }
        if (TextUtils.isEmpty(priceInput.getRealText()) || TextUtils.isEmpty(amountInput.getRealText())) {
            buySellTotalView.setText("");
        } else {
            String amount = amountInput.getRealText().toString();
            String price = priceInput.getRealText().toString();
            try {
                // Amount times price is cut to two decimals, not rounded: 100 × 0.12345 = 12.345
                // shows as 12.34. If parsing fails, the total is cleared.
                String total = BigDecimalUtils.roundDown(BigDecimalUtils.multiply2(amount, price), 2);
                buySellTotalView.setText(formatBuyTotal(total));
            } catch (Exception e) {
                buySellTotalView.setText("");
            }
        }
    }

    @Override
    protected void completed(TradeResponse response) {
        super.completed(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse httpResponse = (TradeNetworkResponse) response;
            if (httpResponse.getHeader().getmMsgId() == 2014) {
                HolderListResult result = new HolderListResult(httpResponse);
                if (result.isSuccess()) {
                    UserInfo.getInstance().updateGgtPreviledge(result.getGgtPrivilege());
                    // 刷新权限
                    hgtAuthenticated = TradeRule.isHgtAuthenticated();
                    sgtAuthenticated = TradeRule.isSgtAuthenticated();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshAccountView();
                            if (accountState == AccountState.Normal) {
                                setAccountLoading(false);
                                entrustPresenter.loadStock(stockCode);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * 登陆超时
     */
    private void onLoginTimeout() {

        // The current function is marked as timed out and then code 4 is posted, so the dialog is
        // built on the main looper.
        UserInfo.getInstance().loginTimeoutCurrrentFunc();

        sendUiMessage(4, "");
    }

    /**
     * 登陆超时显示弹窗
     */
    public void showTimeoutDialog() {

        // Any earlier timeout dialog is dismissed first, so only one is shown. Its button starts
        // the entry activity with request code 100 and flags it as a timeout for the current user
        // id. Any exception while showing it is ignored, leaving no dialog.
        try {

            if (logoutDialog != null)
                logoutDialog.dismiss();

            logoutDialog = TradeLogoutDialogFragment.newInstance("1", "",
                    "会话已超时，请重新登录!", new TradeLogoutDialogFragment.LogoutClickListener() {

                        @Override
                        public void onClick() {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("istimeout", true);
                            bundle.putString("login_funcid",
                                    UserInfo.getInstance().getUser().getUserId());
                            Intent intent = new Intent();
                            intent.setClass(mActivity, TradeAEntryActivity.class);
                            intent.putExtras(bundle);
                            startActivityForResult(intent, 100);
                        }
                    });

            logoutDialog.show(getChildFragmentManager(), null);
        } catch (Exception e) {

        }
    }

    /**
     * A new Message is created for each call. Messages are handled in the order they are sent.
     */
    protected void sendUiMessage(int what, Object object) {

        Message msg = new Message();
        msg.what = what;
        msg.obj = object;
        uiHandler.sendMessage(msg);

    }

    /**
     * 股票交易委托
     */
    private void submitOrder() {
        // The raw input text, trimmed, goes to the entrust presenter with a null last argument.
        // This method does not validate the values.
        String price = priceInput.getRealText().toString().trim();
        String amount = amountInput.getRealText().toString().trim();
        entrustPresenter.entrust(stockCode, price, amount, null);
    }

    private void openQuickTrade() {
        // The flag is set before the deep link is handled and stays set even when no handler
        // exists. The next resume therefore always sends a privilege query.
        openingQuickTrade = true;
        Uri url = Uri.parse("dfcft://quicktrade").buildUpon()
                .appendQueryParameter("tradeflag", "webh5")
                .appendQueryParameter("is_trade_shortcut", "1")
                .appendQueryParameter("url", "/GGT/Step1_App").build();
        if (CustomURL.canHandle(url.toString())) {
            CustomURL.handle(url.toString());
        }
    }

    /**
     * Normally the cached flags are re-read and the view rebuilt, and in Normal state the stock is
     * loaded. After the privilege page, a privilege request is sent instead, and its answer
     * arrives in completed, which does the same refresh.
     */
    private void refreshAccountState() {
        if (!openingQuickTrade) {
            hgtAuthenticated = TradeRule.isHgtAuthenticated();
            sgtAuthenticated = TradeRule.isSgtAuthenticated();
            refreshAccountView();
            if (accountState == AccountState.Normal) {
                setAccountLoading(false);
                entrustPresenter.loadStock(stockCode);
            }
        } else {
            // back from the privilege page: query the privileges again
            openingQuickTrade = false;
            TradeRequest request = new GgtPrivilegeRequestBuilder().build();
            sendRequest(new TradeNetworkRequest(request, 0, null));
        }
    }

    @Override
    public void onClick(View view) {
        // In NoAccount the buy button opens login, in any privilege state it opens the privilege
        // page, and only in Normal does it place an order. After any branch it is disabled for
        // 1000 ms to absorb repeated taps.
        if (view.getId() == R.id.button_entrust_buy) {
            switch (accountState) {
                case NoAccount:
                    EMLogEvent.w(mActivity, "fx.btn.ggtnotlogged.login");
                    openLogin();
                    break;
                case NoGgtPrivilege:
                case NoHgtPrivilege:
                case NoSgtPrivilege:
                    EMLogEvent.w(mActivity, "fx.btn.ggtnotregister.register");
                    openQuickTrade();
                    break;
                default:
                    EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
                    submitOrder();
                    break;
            }
            ViewUtils.disableViewTemporarily(view, 1000);
        } else if (view.getId() == R.id.close) {
            switch (accountState) {
                case NoAccount:
                    EMLogEvent.w(mActivity, "fx.btn.ggtnotlogged.close");
                    break;
                case NoGgtPrivilege:
                case NoHgtPrivilege:
                case NoSgtPrivilege:
                    EMLogEvent.w(mActivity, "fx.btn.ggtnotregister.close");
                    break;
                default:
                    EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
                    break;
            }
            // Closing is the same in every state; only the logged event differs.
            if (accountCallback != null) {
                accountCallback.onClose();
            }
        } else if (view.getId() == R.id.button_entrust_cancel) {
            switch (accountState) {
                case NoAccount:
                    EMLogEvent.w(mActivity, "fx.btn.ggtnotlogged.kaihu");
                    // When no account exists, the cancel button becomes an account-opening entry.
                    // It uses the configured menu URL, or a fixed deep link if none is configured.
                    // In the other states it closes the panel.
                    String url = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                    if (TextUtils.isEmpty(url)) {
                        AccountCipher.openUrl("dfcft://kaihu?url=http%3A%2F%2Fstat.example%2F11071");
                    } else {
                        AccountCipher.openUrl(url);
                    }
                    break;
                case NoGgtPrivilege:
                case NoHgtPrivilege:
                case NoSgtPrivilege:
                    EMLogEvent.w(mActivity, "fx.btn.ggtnotregister.cancel");
                    if (accountCallback != null) {
                        accountCallback.onClose();
                    }
                    break;
                default:
                    EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
                    if (accountCallback != null) {
                        accountCallback.onClose();
                    }
                    break;
            }

        } else if (view.getId() == R.id.view_my_trade) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            openMyTrade();
        } else if (view.getId() == R.id.button_entrust_pay_all) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            // Ratios 1 to 4 match the four pay buttons; the keyboard keys -9 to -12 send the same
            // calls.
            tradePresenter.setPositionRatio(1);
        } else if (view.getId() == R.id.button_entrust_pay_1_2) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            tradePresenter.setPositionRatio(2);
        } else if (view.getId() == R.id.button_entrust_pay_1_3) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            tradePresenter.setPositionRatio(3);
        } else if (view.getId() == R.id.button_entrust_pay_1_4) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            tradePresenter.setPositionRatio(4);
        } else if (view.getId() == R.id.button_price_minus) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            tradePresenter.decreasePrice(priceInput.getRealText().toString().trim(), priceDecimals);
        } else if (view.getId() == R.id.button_price_plus) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            tradePresenter.increasePrice(priceInput.getRealText().toString().trim(), priceDecimals);
        } else if (view.getId() == R.id.button_amount_minus) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            tradePresenter.decreaseAmount(amountInput.getRealText().toString().trim());
        } else if (view.getId() == R.id.button_amount_plus) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            tradePresenter.increaseAmount(amountInput.getRealText().toString().trim());
        } else if (view.getId() == R.id.trade_type_layout) {
            EMLogEvent.w(mActivity, getClickLogEvent(view.getId()));
            // Order-type selection goes to the presenter with no Stock argument.
            tradePresenter.selectOrderType((Stock) null);
        }
    }

    @Override
    public void onTradeReady() {

    }

    @Override
    public void refreshTradeSettings() {
    }

    /**
     * The alert cannot be cancelled and is stored in alertDialog so onDestroy can dismiss it. Only
     * the latest alert is tracked. Its button dismisses it first, then runs the optional listener.
     */
    public void showAlert(String message, final DialogInterface.OnClickListener listener) {
        AlertDialog dialog = DialogUtils.createAlertDialog(mActivity, "", message, "确定",
                new DialogInterface.OnClickListener() {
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
        alertDialog = dialog;
    }

    @Override
    public void showToast(int pwdState) {
        AccountCipher.showToast(mActivity, pwdState);
    }

    /**
     * Shows the returned entrust number. The left button opens today's orders. The right button
     * dismisses the dialog and reloads the stock so the panel can take another order.
     */
    private void showResultDialog(String wtbh) {
        DialogUtils.createAlertDialogTwoButtons(mActivity, "", mActivity.getResources()
                        .getString(R.string.trade_thunder_sell_buy_result_content_fromat, wtbh),
                mActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_left_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.w(mActivity, "fx.btn.jiaoyi.jrwdcc");
                        dialog.dismiss();
                        openTodayOrders();
                    }
                }, mActivity.getResources().getString(R.string.trade_thunder_sell_buy_result_right_btn),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EMLogEvent.w(mActivity, "fx.btn.jiaoyi.jrquxiao");
                        dialog.dismiss();
                        setAccountLoading(false);
                        entrustPresenter.loadStock(stockCode);
                    }
                }).show();
    }

    private void openTodayOrders() {
        if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=ggt&tab_position=3")) {
            CustomURL.handle("dfcft://quicktrade?tradeflag=ggt&tab_position=3");
        }
    }

    private void openMyTrade() {
        if (CustomURL.canHandle("dfcft://quicktrade?tradeflag=ggt&tab_position=3")) {
            CustomURL.handle("dfcft://quicktrade?tradeflag=ggt&tab_position=3");
        }
    }

    /**
     * A null price input counts as filled, and a null amount input leaves the price result
     * unchanged. The map has one entry, for the key chosen by getPriceKey, and it is applied to
     * the field passed in.
     */
    protected void updateKeyboardKeys(EditTextWithDel editText) {
        boolean priceEnabled = false;
        // the key is enabled only when both price and amount are filled in
        if (priceInput != null) {
            priceEnabled = !TextUtils.isEmpty(priceInput.getRealText().toString());
        } else {
            priceEnabled = true;
        }
        if (priceEnabled) {
            if (amountInput != null) {
                priceEnabled = !TextUtils.isEmpty(amountInput.getRealText().toString());
            }
        }
        Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
        map.put(getPriceKey(), priceEnabled);
        editText.setKeyboardEnableKeysMap(map);
    }

    protected abstract List<HkTradeDict> getHkTradeDicts();

    @Override
    public void onLatestPrice(String price) {
        try {
            priceInput.setRealText(String.valueOf(price), true);
            priceInput.setSelection(priceInput.length());
            calculateDecimal(String.valueOf(price));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        clearInputs();
        if (priceInput != null && priceInput.isKeyboardShowing()) {
            priceInput.hideKeyboard();
            return true;
        }
        if (amountInput != null && amountInput.isKeyboardShowing()) {
            amountInput.hideKeyboard();
            return true;
        }
        if (accountCallback != null) {
            accountCallback.onClose();
            return true;
        }
        return false;
    }

    @Override
    public void setCloseListener(StockTradeHost.CloseListener callback) {
        this.accountCallback = callback;
    }

    public void openLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTradeAccount", true);
        ModuleRouter.open(mActivity, AppModuleConstants.ACCOUNT, "login", bundle);
    }

    /**
     * If no trade account exists, or the current user is available, the state is refreshed. If
     * accounts exist but the current user is unavailable, the panel closes through the listener or
     * pops the back stack.
     */
    public void notifyAccountStateChanged() {
        Logger.e(TAG, "notifyAccountStateChanged mCallback " + accountCallback + ",hasAnyTradeAccount()=" + hasAnyTradeAccount2() + ",isTradeUserAvailable()=" + isTradeUserAvailable2());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAnyTradeAccount2() || isTradeUserAvailable2()) {
                    refreshAccountState();
                } else {
                    if (accountCallback != null) {
                        accountCallback.onClose();
                    } else {
                        try {
                            if (getFragmentManager().getBackStackEntryCount() > 0) {
                                getFragmentManager().popBackStackImmediate();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onKeyboardAttached(EditTextWithDel editText) {
        updateKeyboardKeys(editText);
    }

    /**
     * In NoAccount the account row is hidden and the buttons read open-account and login. In
     * Normal the controls are enabled and the selected user is shown. In the privilege states the
     * controls are disabled, privilegeTips is shown and the right button offers privilege opening.
     */
    private void refreshAccountView() {
        resolveAccountState();
        if (accountState == AccountState.NoAccount) {
            noAccountTitleView.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            setTradeControlsEnabled(false);
            assetsLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(mActivity.getResources().getString(R.string.trade_thunder_tips_no_account));
            cancelButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_open_account));
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_right_login));
        } else if (accountState == AccountState.Normal) {
            noAccountTitleView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountView.setUser(UserInfo.getInstance().getUser());
            accountView.setmClickSwitchUserLogEvent(getClickLogEventType());
            setTradeControlsEnabled(true);
            assetsLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);
            cancelButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));
        } else {
            noAccountTitleView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountView.setUser(UserInfo.getInstance().getUser());
            accountView.setmClickSwitchUserLogEvent(new LogEventButton("fx.btn.ggtnotregister.switch"));
            setTradeControlsEnabled(false);
            assetsLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(privilegeTips);
            cancelButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));
            buyButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            buyButton.setText(mActivity.getResources().getString(R.string.trade_thunder_bottom_btn_right_open_privilege));
        }
    }

    /**
     * Returns early for a missing privilege, so only passing checks reach Normal. Case 0 asks the
     * host to close but still falls through to Normal. In case 3 with both flags, marketType
     * follows the current market name and stays as before if the name matches neither text.
     * Example: ggtFlag 2 with sgtAuthenticated false gives NoSgtPrivilege and marketType "S".
     */
    private void resolveAccountState() {
        if (!hasAnyTradeAccount2()) {
            accountState = AccountState.NoAccount;
        } else {
            switch (ggtFlag) {
                case 0:
                    if (accountCallback != null) {
                        accountCallback.onClose();
                    }
                    break;
                case 1:
                    marketType = "HG";
                    if (!hgtAuthenticated) {
                        accountState = AccountState.NoHgtPrivilege;
                        privilegeTips = mActivity.getResources().getString(R.string.trade_thunder_tips_account_hgt_privilege_acquired);
                        return;
                    }
                    break;
                case 2:
                    marketType = "S";
                    if (!sgtAuthenticated) {
                        accountState = AccountState.NoSgtPrivilege;
                        privilegeTips = mActivity.getResources().getString(R.string.trade_thunder_tips_account_sgt_privilege_acquired);
                        return;
                    }
                    break;
                case 3:
                    if (hgtAuthenticated && sgtAuthenticated) {
                        String type = TradeUtil.getGgtMarketName(getContext());
                        if ("沪港通".equals(type)) {
                            marketType = "HG";
                        } else if ("深港通".equals(type)) {
                            marketType = "S";
                        }
                        break;
                    } else if (hgtAuthenticated) {
                        marketType = "HG";
                        break;
                    } else if (sgtAuthenticated) {
                        marketType = "S";
                        break;
                    } else {
                        accountState = AccountState.NoGgtPrivilege;
                        privilegeTips = mActivity.getResources().getString(R.string.trade_thunder_tips_account_ggt_privilege_acquired);
                        return;
                    }
                default:
                    break;
            }
            accountState = AccountState.Normal;
        }
    }

    /**
     * Called at the end of setTradeControlsEnabled with the enabled value.
     */
    abstract void setKeyboardVisible(boolean visible);

    /**
     * Runs in onCreate, before onCreateView assigns rootView or any view field.
     */
    abstract void initViews();

    abstract void initListeners();

    /**
     * Supplies the event attached to the account popup's switch-user click in Normal state.
     */
    abstract LogEventButton getClickLogEventType();

    private void setTradeControlsEnabled(boolean enabled) {
        // The account prefix is updated from stockMarket whichever way the controls are switched.
        accountPrefixView.setText(TradeRule.getStockType(stockMarket));
        if (!enabled) {
            myTradeView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
        } else {
            myTradeView.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
        }
        myTradeView.setEnabled(enabled);

        // Disabling swaps in the grey drawables and clears both inputs. Enabling only changes the
        // enabled flags and the my-trade color; the drawables and pay-button colors set here are
        // not switched back by this method.
        if (!enabled) {
            priceMinusButton.setImageResource(R.drawable.trade_minus_disable);
            pricePlusButton.setImageResource(R.drawable.trade_add_disable);
            amountMinusButton.setImageResource(R.drawable.trade_minus_disable);
            amountPlusButton.setImageResource(R.drawable.trade_add_disable);
            priceInput.setText("");
            amountInput.setText("");
            amountInput.setHint(R.string.trade_please_input_vol);
        }
        priceMinusButton.setEnabled(enabled);
        pricePlusButton.setEnabled(enabled);
        amountMinusButton.setEnabled(enabled);
        amountPlusButton.setEnabled(enabled);
        priceInput.setEnabled(enabled);
        // A keyboard left open on the price input is hidden whether the controls are being enabled
        // or disabled.
        if (priceInput != null && priceInput.isKeyboardShowing()) {
            priceInput.hideKeyboard();
        }
        priceInput.setClickable(enabled);
        amountInput.setEnabled(enabled);
        amountInput.setClickable(enabled);
        if (!enabled) {
            availableAmountView.setText("");
        }

        tradeTypeLayout.setEnabled(enabled);
        if (!enabled) {
            orderAttrIcon.setImageResource(R.drawable.arrow_gray_down);
        }

        if (!enabled) {
            payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
        }
        payAllButton.setEnabled(enabled);
        payHalfButton.setEnabled(enabled);
        payThirdButton.setEnabled(enabled);
        payQuarterButton.setEnabled(enabled);

        setKeyboardVisible(enabled);
    }

    @Override
    public void setAmountText(String amount) {
        // The cursor is moved to the end after setting text. setAmountInput below does the same
        // thing.
        amountInput.setText(amount);
        amountInput.setSelection(amountInput.length());
    }

    @Override
    public void setPriceText(String price) {
        priceInput.setText(price);
        priceInput.setSelection(priceInput.length());
    }

    /**
     * Does nothing in this class, yet it is called after price changes, focus loss, state
     * refreshes and order-type changes.
     */
    public void setAccountLoading(boolean loading) {

    }

    @Override
    public void setAmountHint(int hintId) {
        // The presenter's hints are shown as tips on the input; clearPriceInput and
        // clearAmountInput dismiss them and leave the text as it is.
        amountInput.showTips(getResources().getString(hintId));
    }

    @Override
    public void setPriceHint(int hintId) {
        priceInput.showTips(getResources().getString(hintId));
    }

    @Override
    public void clearPriceInput() {
        priceInput.dismissTips();
    }

    @Override
    public void clearAmountInput() {
        amountInput.dismissTips();
    }

    @Override
    public void setAmountInput(String amount) {
        amountInput.setText(amount);
        amountInput.setSelection(amountInput.length());
    }

    protected String getClickLogEvent(int id) {
        // An id with no entry gives an empty event name.
        return clickLogEvents.containsKey(id) ? clickLogEvents.get(id) : "";
    }

    protected String getFocusLogEvent(int id) {
        return focusLogEvents.containsKey(id) ? focusLogEvents.get(id) : "";
    }

    protected String formatBuyTotal(String total) {
        return mActivity.getResources().getString(R.string.trade_thunder_sell_buy_buy_total_fromat, total);
    }

    /**
     * Two skin colors are formatted through AccountCipher.formatColor and placed with the number
     * into an HTML format string, which Html.fromHtml turns into styled text.
     */
    protected Spanned buildAvailableBuyText(String number) {
        String color = mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_13));
        String value = AccountCipher.formatColor(color);
        String bigSize = AccountCipher.formatColor(mActivity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20)));
        return Html.fromHtml(mActivity.getResources().getString(R.string.trade_thunder_sell_buy_amount_available_buy_fromat, value, bigSize, number));
    }

    private boolean hasAnyTradeAccount2() {
        // A null or empty account map counts as no account.
        LinkedHashMap<String, User> accounts = UserInfo.getInstance().getUserHashMap();
        return accounts != null && !accounts.isEmpty();
    }

    private boolean isTradeUserAvailable2() {
        return UserInfo.getInstance().isUserAvailable();
    }

    abstract int getPriceKey();

    /**
     * The picker starts on the current hkTradeDict, with the subclass list. A choice is compared
     * by reference; only a different object replaces the field and its label. The keyboard is
     * hidden either way, and the title argument is not used here.
     */
    protected void showHkDictPicker(String title) {
        DictPickerDialog dictPicker = new DictPickerDialog(mActivity);
        dictPicker.setMode(8);
        dictPicker.setData(hkTradeDict, getHkTradeDicts());
        dictPicker.setSelectListener(new DictPickerDialog.DictSelectListener() {
            @Override
            public void onSelected(HkTradeDict dict) {
                if (hkTradeDict != dict) {
                    hkTradeDict = dict;
                    orderAttrText.setText(hkTradeDict.getLabel());
                    setAccountLoading(false);
                }
                KeyboardManager.getInstance().hideKeyboard();
            }

            @Override
            public void onCancel() {

            }
        });
        dictPicker.show();
    }

    @Override
    public void onAmountKeyboardEnter(String pin) {
        KeyboardManager.getInstance().hideKeyboard();
        showHkDictPicker(pin);
    }

    @Override
    public void showRiskDialog() {
        // Confirm dismisses the dialog and then calls onRiskConfirmed; cancel only dismisses.
        DialogUtils.createAlertDialogTwoButtons(mActivity, getString(R.string.hk_trade_dialog_title_prompt),
                getString(R.string.hk_trade_buy_risk_tips),
                getString(R.string.hk_trade_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onRiskConfirmed();
                    }
                }, getString(R.string.hk_trade_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void showUnsupportedStock() {
        // Posted with runOnUiThread because the alert needs the main thread. Its button calls
        // refreshTradeSettings, which does nothing in this class.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAlert("暂不支持购买该股票", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        refreshTradeSettings();
                    }
                });
            }
        });
    }

    @Override
    public void onStockInfo(StockInfo stockInfo) {

    }

    @Override
    public void showEntrustSuccess() {
        // Code 7 clears both the purchasable amount and the assets after a successful order.
        sendUiMessage(7, "");
    }

    @Override
    public void onAvailableAssets(String amount, String currency) {
        sendUiMessage(5, amount);
    }


    @Override
    public void clearAvailableAssets() {
        sendUiMessage(6, null);
    }

    @Override
    public void onAvailableAmount(String availableAmount, String direction, String amount) {
        // Amounts arriving while the panel is in any no-account or no-privilege state are dropped,
        // so the disabled layout stays empty.
        if (accountState == AccountState.Normal) {
            sendUiMessage(1, availableAmount);
        }
    }

    @Override
    public void onEntrustResult(BuySellEntrust buySellEntrust) {
        // The entrust number goes to the result dialog through code 2; a null or empty number
        // shows nothing.
        sendUiMessage(2, buySellEntrust.getmWtbh());
    }

    @Override
    public void onEntrustError(String errMsg) {
        sendUiMessage(3, errMsg);
    }

    @Override
    public void showTip(String tip) {

    }
}
