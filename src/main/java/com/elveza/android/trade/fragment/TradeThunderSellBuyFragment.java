/*
 * A bottom-panel order form for buying or selling one stock: it reads the stock and its prices
 * from the fragment arguments, edits price and quantity on a custom keyboard, and sends an entrust
 * check, asset query and order submit through sendRequest. Replies arrive in completed, which
 * turns them into numbered messages for uiHandler; uiHandler updates the views on the main looper.
 * viewState (NoAccount, NoGgtPrivilege, Normal) is set by refreshViewState and
 * showGgtPrivilegeState and decides what the two bottom buttons do. An order passes from
 * validateAndSubmit through an optional risk dialog and a confirm dialog to sendOrder.
 */
package com.elveza.android.trade.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.base.stock.StockInputListener;
import com.elveza.android.base.stock.StockInputListener.CloseListener;
import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.layerednotic.popws.NoticePopup;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.AccountListAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.ui.TradeLogoutDialogFragment;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.util.TradeDeviceUtil;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.trade.widget.TradePopupAccountViewV3;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.ViewUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.bean.NoticEntity;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.fund.AccountInfoResponse;
import com.elveza.service.trade.fund.AssetsResponse;
import com.elveza.service.trade.fund.EntrustResponse;
import com.elveza.service.trade.req.stock.AssetsRequest;
import com.elveza.service.trade.req.stock.EntrustCheckRequest;
import com.elveza.service.trade.req.stock.EntrustSubmitRequest;
import com.elveza.service.trade.common.EntrustMode;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import skin.lib.SkinManager;

/**
 * Also acts as the StockInputListener for its host, which pushes prices in through
 * onStockPriceSelected, routes back presses to onBackPressed and installs the close callback. As
 * KeyBoardStateCallback it hears when either input attaches the custom keyboard.
 */
public class TradeThunderSellBuyFragment extends TradeBaseFragment implements View.OnClickListener, StockInputListener, EditTextWithDel.KeyBoardStateCallback {
    private final String TAG = TradeThunderSellBuyFragment.class.getSimpleName();
    private Activity activity;
    private View rootView;
    private LinearLayout accountLayout, assetsLayout;

    private TextView stockCodeView, stockNameView, myTradeButton, accountPrefixView, limitDownView, limitUpView, availableAmountView, availableAssetsView, totalAmountView, tipsView, noAccountTitleView;
    private Button closeButton, payAllButton, payHalfButton, payThirdButton, payQuarterButton, cancelButton, entrustButton;
    private ImageButton priceMinusButton, pricePlusButton, amountMinusButton, amountPlusButton;
    private TradePopupAccountViewV3 accountView;
    private EditTextWithDel priceInput, amountInput;
    private LinearLayout keyboardContainer;


    /**
     * Read from the "KEY_TRADE_TYPE" argument, default 0. The value 0 picks buy strings, log
     * events, colours and keyboard types; any other value takes the sell branch everywhere except
     * updateKeyboardKeys, which enables a submit key only for 0 or 1.
     */
    private int tradeType = 0;
    /**
     * onClick reads this to decide what the entrust and cancel buttons do. refreshViewState resets
     * it to NoAccount or Normal, and message 8 may then move it to NoGgtPrivilege.
     */
    private ViewState viewState = ViewState.Normal;
    private String stockCode;
    private String stockName;
    private String stockMarket;
    // 最新价做键盘的小数位
    private int decimalDigits;
    private String latestPrice;
    private String limitUpPrice;
    private String limitDownPrice;
    /**
     * Filled from the account-info reply in completed. isGgtNotAuthorized, the message-3 popup
     * check and queryCurrency use it; sendOrder falls back to
     * TradeRule.getMarketWithCode(stockCode) when it is still null or empty.
     */
    private String marketCode;
    /**
     * Starts empty, so AccountCipher.isNumeric fails and the amount watcher shows no over-limit
     * tip until an account-info reply fills it.
     */
    private String availableQuantity = "";
    /**
     * Raw rate from the account-info reply; getFeeRateText and calculateFee parse it through
     * AccountCipher.parseFeeRate and return "" while it is empty.
     */
    private String feeRate;
    /**
     * Starts as "0", so getMaxQuantity returns "0" and the quantity helpers take their "100" or
     * device-id branches until the account-info reply sets a numeric limit.
     */
    private String entrustLimit = "0";
    /**
     * Only the value "Z", together with a non-empty riskMessage, makes validateAndSubmit show the
     * extra risk dialog before the order confirmation.
     */
    private String riskLevel;
    private String riskMessage;
    // 是否为债券
    private boolean isBonds;

    /**
     * When this equals "1" and a fee rate text exists, showOrderConfirm adds the fee rate and
     * computed fee lines.
     */
    private String feeFlag;

    /**
     * Kept in a field so its own button listeners can dismiss it and onDestroy can close it if it
     * is still showing.
     */
    private AlertDialog confirmDialog;
    private CloseListener closeListener;
    private TradeLogoutDialogFragment logoutDialog;
    private NoticePopup noticePopup;


    /**
     * Bound to the main looper, so every postMessage from completed ends up on the main thread
     * whatever thread delivered the reply. Codes: 1 available quantity, 2 order accepted, 3 order
     * failed, 4 session timeout, 5 available funds, 6 funds cleared, 7 both cleared, 8 re-check
     * the HK privilege state.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 可用数量
                case 1:
                    // Builds coloured HTML from a buy or sell format string using two skin colours
                    // and the quantity; a null object empties the view. Any exception from
                    // resources or formatting is only printed, leaving the previous text.
                    try {
                        if (msg.obj != null) {
                            Spanned availableAmount;
                            if (tradeType == 0) {
                                availableAmount = Html.fromHtml(activity.getResources().getString(R.string.trade_thunder_sell_buy_amount_available_buy_fromat,
                                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_13))),
                                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))),
                                        msg.obj));
                            } else {
                                availableAmount = Html.fromHtml(activity.getResources().getString(R.string.trade_thunder_sell_buy_amount_available_sell_fromat,
                                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_13))),
                                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))),
                                        msg.obj));
                            }
                            availableAmountView.setText(availableAmount);
                        } else {
                            availableAmountView.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 下单结果
                case 2:
                    // Empty or null messages are dropped, so an accepted order with no message
                    // text shows no result dialog.
                    if (msg.obj != null && !msg.obj.equals("")) {
                        showOrderResult((String) msg.obj);
                    }
                    break;
                //下单失败
                case 3:
                    if (msg.obj != null && !msg.obj.equals("")) {
                        // A failure whose text contains the specific permission phrase, with
                        // TradeRule.hasFjjjAuthenticated(marketCode) false, gets a NoticePopup
                        // with a link built by TradeRequestHelper.appendUserQuery. The popup is
                        // kept in noticePopup so onDestroy can dismiss it; every other failure
                        // text goes to showToastDialog.
                        if (msg.obj.toString().contains("未开通分级基金合格投资者权限") && !TradeRule.hasFjjjAuthenticated(marketCode)) {
                            NoticEntity noticeEntity = new NoticEntity();
                            noticeEntity.setTitle("温馨提示");
                            noticeEntity.setShowType(0);
                            String fjjfApplyUrl = TradeRequestHelper.appendUserQuery("/StructuredFund/Index_App");
                            noticeEntity.setContent(getContext().getResources().getString(R.string.trade_fjjj_link, fjjfApplyUrl));
                            noticeEntity.setBtnText("确定");

                            noticePopup = new NoticePopup(getContext(), noticeEntity);
                            noticePopup.show();
                        } else {
                            showToastDialog((String) msg.obj);
                        }
                    }
                    break;
                // 登录会话过期
                case 4:
                    // Posted by handleLoginTimeout after the current login has been marked as
                    // timed out.
                    showTimeoutDialog();
                    break;
                // 显示可用资金
                case 5:
                    // Carries the first data row's getKyzj value from the asset reply; a null
                    // object leaves the old text.
                    if (msg.obj != null) {
                        availableAssetsView.setText(activity.getResources().getString(R.string.trade_thunder_sell_buy_available_assets_fromat, msg.obj));
                    }
                    break;
                case 6:
                    // Ignores msg.obj, so a failure message sent with code 6 is never shown; the
                    // funds text is only cleared.
                    availableAssetsView.setText("");
                    break;

                case 7:
                    // 查询失败时清空可用数量和资金
                    availableAmountView.setText("");
                    availableAssetsView.setText("");
                    break;
                case 8:
                    // Posted after every account-info reply except a session timeout, once
                    // marketCode is known, so the HK privilege check runs against fresh data.
                    showGgtPrivilegeState();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Receives keys from the custom keyboards of both inputs (set through setLeftKeyHandler). Key
     * codes act on whichever input has focus, and also on both if both did.
     */
    private Handler keyHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Both submit codes go through the same validation and then hide the keyboard;
                // updateKeyboardKeys enables -27 only when tradeType is 0 and -28 only when it is
                // 1.
                case -28:
                case -27:
                    validateAndSubmit();
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                case -23:
                    // Steps the price by the number of decimals in decimalDigits when the price
                    // field is focused, and changes the amount the same way as the minus button
                    // when the amount field is focused; the cursor is moved to the end after each
                    // set.
                    if (priceInput.hasFocus()) {
                        priceInput.setText(AccountCipher.stepDownPrice(priceInput.getRealText().toString().trim(), decimalDigits));
                        priceInput.setSelection(priceInput.length());
                    }
                    if (amountInput.hasFocus()) {
                        decreaseAmount();
                    }
                    break;
                case -22:
                    if (priceInput.hasFocus()) {
                        priceInput.setText(AccountCipher.stepUpPrice(priceInput.getRealText().toString().trim(), decimalDigits));
                        priceInput.setSelection(priceInput.length());
                    }
                    if (amountInput.hasFocus()) {
                        increaseAmount();
                    }
                    break;
                // Codes -9 to -12 map to ratios 1 to 4, the same indexes the all, half, third and
                // quarter buttons pass in onClick.
                case -12:
                    applyAmountRatio(4);
                    break;
                case -11:
                    applyAmountRatio(3);
                    break;
                case -10:
                    applyAmountRatio(2);
                    break;
                case -9:
                    applyAmountRatio(1);
                    break;
                case -8:
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                // Dismisses the inline tips of both inputs before hiding the keyboard, so a tip
                // does not stay visible without its keyboard.
                case -3:
                    hideKeyboards();
                    KeyboardManager.getInstance().hideKeyboard();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Null checks matter because the keyboard handler may fire before onCreateView has assigned
     * both inputs.
     */
    private void hideKeyboards() {
        if (amountInput != null) {
            amountInput.dismissTips();
        }
        if (priceInput != null) {
            priceInput.dismissTips();
        }
    }

    /**
     * Sets the amount to a share of availableQuantity computed by AccountCipher, buy or sell
     * variant by tradeType. The third argument is the entrust limit from getMaxQuantity, or the
     * literal "100" when that returns "0". Indexes other than 1 to 4 change nothing.
     */
    private void applyAmountRatio(int ratioIndex) {
        if (ratioIndex == 1 || ratioIndex == 2 || ratioIndex == 3 || ratioIndex == 4) {
            if (tradeType == 0) {
                if ("0".equals(getMaxQuantity())) {
                    amountInput.setText(AccountCipher.buyQuantityByRatio(availableQuantity, ratioIndex, "100"));
                } else {
                    amountInput.setText(AccountCipher.buyQuantityByRatio(availableQuantity, ratioIndex, getMaxQuantity()));
                }
            } else {
                if ("0".equals(getMaxQuantity())) {
                    amountInput.setText(AccountCipher.sellQuantityByRatio(availableQuantity, ratioIndex, "100"));
                } else {
                    amountInput.setText(AccountCipher.sellQuantityByRatio(availableQuantity, ratioIndex, getMaxQuantity()));
                }
            }
            amountInput.setSelection(amountInput.length());
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "onCreate " + this);
        // Arguments are read here, before onCreateView, because onCreateView fills the code, name,
        // price and limit views from these fields.
        parseArguments();
    }

    /**
     * A missing bundle leaves all stock fields null and tradeType 0; decimalDigits then stays 0
     * because calculateDecimals ignores empty input.
     */
    private void parseArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            tradeType = bundle.getInt("KEY_TRADE_TYPE", 0);
            stockCode = bundle.getString("stock_code");
            stockName = bundle.getString("stock_name");
            stockMarket = bundle.getString("stock_market");
            latestPrice = bundle.getString("KEY_STOCK_LATEST_PRICE");
            calculateDecimals(latestPrice);
            limitUpPrice = bundle.getString("KEY_STOCK_LIMIT_UP_PRICE");
            limitDownPrice = bundle.getString("KEY_STOCK_LIMIT_DOWN_PRICE");
            isBonds = bundle.getBoolean("isBonds");
            Logger.info(TAG, "parseIntent:" + tradeType + ">>>" + stockCode + ">>>" + stockName + ">>>" + stockMarket + ">>>" + latestPrice + ">>>" + limitUpPrice + ">>>" + limitDownPrice + ">>>");

        }
    }

    /**
     * Counts digits after the last dot, but only when the text matches digits, an optional dot,
     * digits. "12.345" gives 3, "10" gives 0, "5." gives 0, ".5" gives 1. Empty or null text, or
     * text such as "-1.2" or "1,000", leaves decimalDigits unchanged.
     */
    private void calculateDecimals(String str) {
        if (!TextUtils.isEmpty(str)) {
            Pattern pattern = Pattern.compile("[0-9]*(\\.?)[0-9]*");
            if (pattern.matcher(str).matches()) {
                decimalDigits = str.lastIndexOf('.') < 0 ? 0 : str.length() - str.lastIndexOf('.') - 1;
                Logger.info(TAG, "caculateDecimal mDec=" + decimalDigits);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the login screen started from the timeout dialog. Backing out of it
        // with RESULT_CANCELED logs out every function and deletes the stored trade user info.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Logger.info(TAG, "onAttach");
        // Held for resources, dialogs and log events in the rest of the class; it is set here,
        // before onCreateView and the handlers use it.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        // Every view field below is assigned only here, so code that touches them before
        // onCreateView, or after a failed inflate, would meet nulls.
        rootView = inflater.inflate(R.layout.fragment_thunder_sell_buy, null);
        closeButton = (Button) rootView.findViewById(R.id.close);

        stockCodeView = (TextView) rootView.findViewById(R.id.stock_code);
        stockCodeView.setText(stockCode);
        stockNameView = (TextView) rootView.findViewById(R.id.stock_name);
        stockNameView.setText(stockName);


        accountView = (TradePopupAccountViewV3) rootView.findViewById(R.id.account);
        // The account picker drives this fragment's progress dialog, and its refresh request
        // re-runs the account and state check through refreshOnUiThread.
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
            public void onRefreshRequested() {
                refreshOnUiThread();
            }
        });

        // The picker's list comes from UserInfo's cached users each time it asks, not from a copy
        // held here.
        accountView.setmDataSourceListener(new AccountListAdapter.AccountDataSource() {
            @Override
            public ArrayList<? extends User> fetchUsers() {
                return UserInfo.getInstance().fetchCacheDataForPopWin();
            }
        });

        accountView.setAvaterImageVisible(false);

        accountView.init();
        accountView.setCancelButton(activity.getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountView.dismissPopup();
            }
        });
        accountView.setHideDeleteView(true);

        // 查看我的持仓
        myTradeButton = (TextView) rootView.findViewById(R.id.view_my_trade);
        keyboardContainer = (LinearLayout) rootView.findViewById(R.id.keyboard_container);

        priceInput = (EditTextWithDel) rootView.findViewById(R.id.buy_sell_price);
        priceInput.setupKeyboardViewContainer(keyboardContainer);

        priceInput.setTag(R.id.tag_kd_nocover_view, (View) rootView.getParent());

        // Attached before the initial setText below, so the starting price already runs the total,
        // keyboard-key and limit checks.
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the user types in a focused field no check request is sent per keystroke;
                // the focus listener sends it when focus leaves. Prices set from code (limit taps,
                // step buttons, host updates) while the field is unfocused trigger the check at
                // once.
                if (!priceInput.isFocused()) {
                    checkEntrust();
                }
                updateTotalAmount();
                updateKeyboardKeys(priceInput);
                // Bond prices skip the limit tips. Each limit counts only if it is numeric and
                // positive. Example: with limitUpPrice "11.00", a price of 11.5 shows the
                // above-limit tip; 10.9 with limitDownPrice "10.00" dismisses any tip.
                if (!isBonds) {
                    String priceText = priceInput.getRealText().toString().trim();
                    if (AccountCipher.isNumeric(priceText)) {
                        double price2 = Double.parseDouble(priceText);
                        if (AccountCipher.isNumeric(limitUpPrice) && AccountCipher.isPositive(limitUpPrice) && price2 > Double.parseDouble(limitUpPrice)) {
                            if (tradeType == 0) {
                                priceInput.showTips(getString(R.string.trade_buy_price_big_limit_up));
                            } else {
                                priceInput.showTips(getString(R.string.trade_sell_price_big_limit_up));
                            }
                        } else if (AccountCipher.isNumeric(limitDownPrice) && AccountCipher.isPositive(limitDownPrice) && price2 < Double.parseDouble(limitDownPrice)) {
                            if (tradeType == 0) {
                                priceInput.showTips(getString(R.string.trade_buy_price_small_limit_down));
                            } else {
                                priceInput.showTips(getString(R.string.trade_sell_price_small_limit_down));
                            }
                        } else {
                            priceInput.dismissTips();
                        }
                    } else {
                        priceInput.dismissTips();
                    }
                }
            }
        });

        // Pairs with the watcher's focus test: the entrust check runs once when the user leaves
        // the price field.
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkEntrust();
                }
            }
        });

        // This setText fires the watcher while amountInput is still null, which is why
        // updateTotalAmount and updateKeyboardKeys check for null inputs; checkEntrust also runs
        // here if an account exists.
        if (!TradeRule.PRICE_UNKNOWN.equals(latestPrice)) {
            priceInput.setText(latestPrice);
        }

        // Both inputs share keyHandler, so keyboard actions from either field land in the same
        // switch.
        priceInput.setLeftKeyHandler(keyHandler);

        amountInput = (EditTextWithDel) rootView.findViewById(R.id.buy_sell_amount);

        amountInput.setupKeyboardViewContainer(keyboardContainer);
        amountInput.setLeftKeyHandler(keyHandler);

        amountInput.setTag(R.id.tag_kd_nocover_view, (View) rootView.getParent());

        // The amount watcher shows the buy or sell over-limit tip when the typed quantity exceeds
        // availableQuantity. Example: availableQuantity "500" and input "600" gives the tip; "400"
        // dismisses it. Non-numeric input, including an empty field, only dismisses the tip.
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateTotalAmount();
                updateKeyboardKeys(amountInput);
                String amountText = amountInput.getRealText().toString().trim();
                if (AccountCipher.isNumeric(amountText)) {
                    double amount2 = Double.parseDouble(amountText);
                    if (tradeType == 0 && AccountCipher.isNumeric(availableQuantity) && amount2 > Double.parseDouble(availableQuantity)) {
                        amountInput.showTips(getString(R.string.trade_stocknum_exceed_max_message));
                    } else if (tradeType != 0 && AccountCipher.isNumeric(availableQuantity) && amount2 > Double.parseDouble(availableQuantity)) {
                        amountInput.showTips(getString(R.string.trade_stocknum_sell_exceed_max_message));
                    } else {
                        amountInput.dismissTips();
                    }
                } else {
                    amountInput.dismissTips();
                }
            }
        });
        limitDownView = (TextView) rootView.findViewById(R.id.limit_down);
        limitUpView = (TextView) rootView.findViewById(R.id.limit_up);


        // A market code starting with "HK" hides both limit views; otherwise each limit is shown,
        // and made tappable to copy its price into priceInput, unless TradeRule.isZeroValue says
        // it is zero.
        if (stockMarket != null && stockMarket.startsWith("HK")) {
            limitDownView.setVisibility(View.INVISIBLE);
            limitUpView.setVisibility(View.INVISIBLE);
        } else {
            if (TradeRule.isZeroValue(limitDownPrice)) {
                limitDownView.setVisibility(View.INVISIBLE);
            } else {
                Spanned downStr = Html.fromHtml(activity.getResources().getString(R.string.trade_thunder_sell_buy_limit_down_fromat,
                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_17))),
                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_19_1))),
                        limitDownPrice));
                limitDownView.setText(downStr);
                limitDownView.setOnClickListener(this);
            }
            if (TradeRule.isZeroValue(limitUpPrice)) {
                limitUpView.setVisibility(View.INVISIBLE);
            } else {
                Spanned upStr = Html.fromHtml(activity.getResources().getString(R.string.trade_thunder_sell_buy_limit_up_fromat,
                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_17))),
                        AccountCipher.formatColor(activity.getResources().getString(SkinManager.getInstance().getId(R.color.em_skin_color_20))),
                        limitUpPrice));
                limitUpView.setText(upStr);
                limitUpView.setOnClickListener(this);
            }
        }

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
        totalAmountView = (TextView) rootView.findViewById(R.id.buy_sell_total);
        cancelButton = (Button) rootView.findViewById(R.id.button_entrust_cancel);
        entrustButton = (Button) rootView.findViewById(R.id.button_entrust_buy);

        // The keyboard type numbers are handed straight to EditTextWithDel; only the buy or sell
        // choice here selects between them.
        if (tradeType == 0) {
            priceInput.setmKeyboardType(42);
            amountInput.setmKeyboardType(22);
        } else {
            priceInput.setmKeyboardType(45);
            amountInput.setmKeyboardType(25);
        }

        // One map instance is shared by both inputs, so a later change to it would affect both
        // keyboards.
        HashMap<Integer, Boolean> interceptMap = new HashMap<>();
        interceptMap.put(-3, true);

        priceInput.setKeyboardInterceptMap(interceptMap);
        amountInput.setKeyboardInterceptMap(interceptMap);

        // Both inputs report keyboard attachment here, so onKeyboardAttached can refresh that
        // keyboard's submit key.
        priceInput.setKeyBoardStateCallback(this);
        amountInput.setKeyBoardStateCallback(this);

        // All buttons route to the single onClick below, which switches on view id.
        myTradeButton.setOnClickListener(this);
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
        entrustButton.setOnClickListener(this);

        assetsLayout = (LinearLayout) rootView.findViewById(R.id.layout_assets);
        tipsView = (TextView) rootView.findViewById(R.id.tv_tips);

        accountLayout = (LinearLayout) rootView.findViewById(R.id.layout_account);
        noAccountTitleView = (TextView) rootView.findViewById(R.id.title_no_account);
        accountPrefixView = (TextView) rootView.findViewById(R.id.account_prefix);
        Logger.info(TAG, "onCreateView mRootView=" + rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the account check on every resume, so a login or logout made elsewhere updates the
        // panel or closes it.
        refreshOnUiThread();
    }


    @Override
    public void onDestroy() {
        // Closes the account popup, notice popup and confirm dialog so none outlives the fragment.
        super.onDestroy();
        if (accountView != null) {
            accountView.dismissPopup();
            accountView.release();
        }
        if (noticePopup != null) {
            noticePopup.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        Logger.info(TAG, "onDestroy " + this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info(TAG, "onDetach " + this);
    }

    /**
     * Clears the total when either field is empty; otherwise multiplies amount by price with
     * BigDecimalUtils and shows the result rounded with roundDown to 2 decimals. A multiply or
     * format failure is swallowed and the old total text stays.
     */
    private void updateTotalAmount() {
        if (amountInput != null && amountInput.getRealText() != null && priceInput != null && priceInput.getRealText() != null) {
            if (TextUtils.isEmpty(priceInput.getRealText()) || TextUtils.isEmpty(amountInput.getRealText())) {
                totalAmountView.setText("");
            } else {
                String amount = amountInput.getRealText().toString();
                String price = priceInput.getRealText().toString();
                try {
                    String total = BigDecimalUtils.roundDown(BigDecimalUtils.multiply2(amount, price), 2);
                    if (tradeType == 0) {
                        totalAmountView.setText(activity.getResources().getString(R.string.trade_thunder_sell_buy_buy_total_fromat, total));
                    } else {
                        totalAmountView.setText(activity.getResources().getString(R.string.trade_thunder_sell_buy_sell_total_fromat, total));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Asks for assets with message id 2001 in the currency that TradeRule maps from marketCode;
     * completed matches the reply by that request id.
     */
    private void queryCurrency() {
        AssetsRequest request = new AssetsRequest((short) 2001, TradeRule.marketToCurrency(marketCode));
        TradeRequest tradeRequest = request.build();
        sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
    }

    /**
     * Sends nothing without a stored account or when the price is empty, zero or negative. A price
     * that does not parse, such as "1.2.3", ends in the caught NumberFormatException and sends
     * nothing either.
     */
    private void checkEntrust() {
        if (hasAccount()) {
            String price = priceInput.getRealText().toString().trim();
            try {
                if (!TextUtils.isEmpty(price) && Double.parseDouble(price) > 0) {
                    String action;
                    if (stockMarket != null && stockMarket.startsWith("HK")) {
                        action = tradeType == 0 ? EntrustMode.HK_B.getText() : EntrustMode.HK_S.getText();
                    } else {
                        action = tradeType == 0 ? EntrustMode.B.getText() : EntrustMode.S.getText();
                    }
                    // hklx is 1 for markets whose code starts with "HK" and 0 otherwise; sendOrder
                    // derives it the same way, and the action switches between the HK and non-HK
                    // entrust modes the same way.
                    int hklx = stockMarket != null && stockMarket.startsWith("HK") ? 1 : 0;
                    EntrustCheckRequest request = new EntrustCheckRequest(stockCode, stockName, action, price, hklx);
                    TradeRequest tradeRequest = request.build();
                    sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, true));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only TradeNetworkResponse replies are handled. The first two branches match the reply's
     * message id (2003 account info, 201 order result); the third matches the id of the request
     * that produced it (2001 assets). All UI work is deferred through postMessage.
     */
    @Override
    protected void completed(TradeResponse resp) {
        super.completed(resp);
        if (resp instanceof TradeNetworkResponse) {
            TradeNetworkResponse netResp = (TradeNetworkResponse) resp;
            if (netResp.getMsgId() == 2003) {
                AccountInfoResponse accountInfoResponse = new AccountInfoResponse(netResp);
                marketCode = accountInfoResponse.getMarket();
                riskLevel = accountInfoResponse.getRiskLevel();
                riskMessage = accountInfoResponse.getRiskMessage();
                feeRate = accountInfoResponse.getFeeRate();
                entrustLimit = accountInfoResponse.getEntrustLimit();
                feeFlag = accountInfoResponse.getFeeFlag();

                // 查询成功时显示可用数量并查询资金
                if (accountInfoResponse.isSuccess()) {
                    // On success the quantity is stored before it is posted, so the amount watcher
                    // and ratio helpers see it; the asset query then follows.
                    availableQuantity = accountInfoResponse.getAvailableQuantity();
                    if (!TextUtils.isEmpty(availableQuantity)) {
                        postMessage(1, availableQuantity);
                    } else {
                        postMessage(1, null);
                    }

                    queryCurrency();
                } else {
                    // A session timeout returns early, so message 8 is not posted and the timeout
                    // dialog takes over.
                    if (accountInfoResponse.isSessionTimeout()) {
                        handleLoginTimeout();
                        return;
                    } else {
                        postMessage(7, accountInfoResponse.getMessage());
                    }
                }
                // Reached after both the success and the non-timeout failure paths.
                postMessage(8, null);
            } else if (netResp.getMsgId() == 201) {
                // An accepted order posts its message text for the result dialog; a session
                // timeout triggers the relogin path; any other failure posts the message for the
                // failure handler.
                EntrustResponse entrustResponse = new EntrustResponse(netResp);
                if (entrustResponse.isSuccess()) {
                    postMessage(2, entrustResponse.getMessage());
                } else {
                    if (entrustResponse.isSessionTimeout()) {
                        handleLoginTimeout();
                        return;
                    } else {
                        postMessage(3, entrustResponse.getMessage());
                    }
                }
            } else if (netResp.getRequest().getmMsgId() == 2001) {
                // Only the first data row is read; an empty or missing list clears the funds text
                // through message 6.
                AssetsResponse assetsResponse = new AssetsResponse(netResp);
                if (assetsResponse.isSuccess()) {
                    if (assetsResponse.getDataList() != null && assetsResponse.getDataList().size() > 0) {
                        postMessage(5, assetsResponse.getDataList().get(0).getKyzj());
                    } else {
                        postMessage(6, null);
                    }
                } else {
                    if (assetsResponse.isSessionTimeout()) {
                        handleLoginTimeout();
                    } else {
                        postMessage(6, assetsResponse.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Marks the current login as timed out before posting message 4, so the dialog appears after
     * the state change.
     */
    private void handleLoginTimeout() {
        UserInfo.getInstance().loginTimeoutCurrrentFunc();
        postMessage(4, "");
    }

    /**
     * Creates a new dialog only when none exists or the existing one is not showing, so repeated
     * timeouts do not stack dialogs. Any exception during creation or show is swallowed.
     */
    public void showTimeoutDialog() {
        try {
            if (logoutDialog == null || logoutDialog.getDialog() == null || !logoutDialog.getDialog().isShowing()) {
                logoutDialog = TradeLogoutDialogFragment.newInstance("1", "", "会话已超时，请重新登录!",
                        new TradeLogoutDialogFragment.LogoutClickListener() {
                            @Override
                            public void onClick() {
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("istimeout", true);
                                // Passes the current user id to the login screen and waits for it
                                // under request code 100, which onActivityResult handles.
                                bundle.putString("login_funcid", UserInfo.getInstance().getUser().getUserId());
                                Intent intent = new Intent();
                                intent.setClass(activity, TradeAEntryActivity.class);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 100);
                            }
                        });
                logoutDialog.show(getChildFragmentManager(), null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A fresh Message per call; what and obj follow the codes listed on uiHandler.
     */
    private void postMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        uiHandler.sendMessage(msg);
    }

    /**
     * Logs the buy or sell event first, then requires a price and then an amount, showing a hint
     * for the first one missing. Only with both present does it go on to the optional risk dialog
     * and the order confirmation.
     */
    private void validateAndSubmit() {
        if (tradeType == 0) {
            EMLogEvent.logEvent(activity, "fx.btn.buy.button");
        } else {
            EMLogEvent.logEvent(activity, "fx.btn.sell.button");
        }
        if (TextUtils.isEmpty(priceInput.getRealText().toString().trim())) {
            if (tradeType == 0) {
                AccountCipher.showHint(getActivity(), R.string.trade_input_buy_price);
            } else {
                AccountCipher.showHint(getActivity(), R.string.trade_input_sell_price);
            }
        } else if (TextUtils.isEmpty(amountInput.getRealText().toString().trim())) {
            if (tradeType == 0) {
                AccountCipher.showHint(getActivity(), R.string.trade_input_buy_amount);
            } else {
                AccountCipher.showHint(getActivity(), R.string.trade_input_sell_amount);
            }
        } else {
            // A risk level of "Z" with text routes through showConfirmDialog, whose OK button then
            // opens the same order confirmation.
            if ("Z".equals(riskLevel) && !TextUtils.isEmpty(riskMessage)) {
                showConfirmDialog(riskMessage);
            } else {
                showOrderConfirm();
            }
        }
    }

    /**
     * A single handler for every button, dispatched on view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_entrust_buy) {
            // With no account, the entrust button opens login; in every other state,
            // NoGgtPrivilege included, it runs validateAndSubmit. setEntrustEnabled does not
            // disable this button, and it has cleared both inputs, so in NoGgtPrivilege validation
            // stops at the price hint.
            switch (viewState) {
                case NoAccount:
                    openLogin();
                    break;
                default:
                    validateAndSubmit();
                    break;
            }
            // Applied after the action in every state.
            ViewUtils.disableViewTemporarily(v, 1000);
        } else if (v.getId() == R.id.close) {
            if (tradeType == 0) {
                EMLogEvent.logViewEvent(closeButton, "fx.btn.buy.close");
            } else {
                EMLogEvent.logViewEvent(closeButton, "fx.btn.sell.close");
            }
            if (closeListener != null) {
                closeListener.onClose();
            }
        } else if (v.getId() == R.id.button_entrust_cancel) {
            // With no account the cancel button opens the configured entry URL, or the fixed
            // default when TradeConfigManager returns none. In NoGgtPrivilege it only closes;
            // otherwise it logs the cancel event and closes.
            switch (viewState) {
                case NoAccount:
                    String entryUrl = TradeConfigManager.getInstance().fetchListMenuEntryUrl();
                    if (TextUtils.isEmpty(entryUrl)) {
                        AccountCipher.openUrl("dfcft://kaihu?url=http%3A%2F%2Ftracking.example%2F11071");
                    } else {
                        AccountCipher.openUrl(entryUrl);
                    }
                    break;
                case NoGgtPrivilege:
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    break;
                default:
                    if (tradeType == 0) {
                        EMLogEvent.logEvent(activity, "fx.btn.buy.cancel");
                    } else {
                        EMLogEvent.logEvent(activity, "fx.btn.sell.cancel");
                    }
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    break;
            }
        } else if (v.getId() == R.id.view_my_trade) {
            EMLogEvent.logEvent(activity, "fx.btn.jiaoyi.ckwdcc");
            openMyTrade();
        } else if (v.getId() == R.id.button_entrust_pay_all) {
            if (tradeType == 0) {
                EMLogEvent.logEvent(activity, "fx.btn.buy.all");
            } else {
                EMLogEvent.logEvent(activity, "fx.btn.sell.all");
            }
            applyAmountRatio(1);
        } else if (v.getId() == R.id.button_entrust_pay_1_2) {
            if (tradeType == 0) {
                EMLogEvent.logEvent(activity, "fx.btn.buy.half");
            } else {
                EMLogEvent.logEvent(activity, "fx.btn.sell.half");
            }
            applyAmountRatio(2);
        } else if (v.getId() == R.id.button_entrust_pay_1_3) {
            if (tradeType == 0) {
                EMLogEvent.logEvent(activity, "fx.btn.buy.third");
            } else {
                EMLogEvent.logEvent(activity, "fx.btn.sell.third");
            }
            applyAmountRatio(3);
        } else if (v.getId() == R.id.button_entrust_pay_1_4) {
            if (tradeType == 0) {
                EMLogEvent.logEvent(activity, "fx.btn.buy.quarter");
            } else {
                EMLogEvent.logEvent(activity, "fx.btn.sell.quarter");
            }
            applyAmountRatio(4);
        } else if (v.getId() == R.id.button_price_minus) {
            // The step buttons pass true as the third argument to the button variants of
            // AccountCipher, while the keyboard keys call the non-button variants.
            priceInput.setText(AccountCipher.stepDownPriceByButton(priceInput.getRealText().toString().trim(), decimalDigits, true));
            priceInput.setSelection(priceInput.length());
        } else if (v.getId() == R.id.button_price_plus) {
            priceInput.setText(AccountCipher.stepUpPriceByButton(priceInput.getRealText().toString().trim(), decimalDigits, true));
            priceInput.setSelection(priceInput.length());
        } else if (v.getId() == R.id.button_amount_minus) {
            decreaseAmount();
        } else if (v.getId() == R.id.button_amount_plus) {
            increaseAmount();
        } else if (v.getId() == R.id.limit_down) {
            // Taps are ignored when the limit equals TradeRule.PRICE_UNKNOWN; otherwise the limit
            // becomes the price, which fires the watcher and, when unfocused, the entrust check.
            if (!TradeRule.PRICE_UNKNOWN.equals(limitDownPrice)) {
                priceInput.setText(limitDownPrice);
                priceInput.setSelection(priceInput.length());
            }
        } else if (v.getId() == R.id.limit_up) {
            if (!TradeRule.PRICE_UNKNOWN.equals(limitUpPrice)) {
                priceInput.setText(limitUpPrice);
                priceInput.setSelection(priceInput.length());
            }
        }
    }

    /**
     * Subtracts one step through AccountCipher.subtractQuantity; the step is the entrust limit
     * from getMaxQuantity when that is not "0".
     */
    private void decreaseAmount() {
        String current = amountInput.getRealText().toString().trim();
        String after;
        if ("0".equals(getMaxQuantity())) {
            after = AccountCipher.subtractQuantity(current, String.valueOf(TradeDeviceUtil.getNumericId(AppContext.getContext())));
        } else {
            after = AccountCipher.subtractQuantity(current, getMaxQuantity());
        }
        amountInput.setText(after);
        amountInput.setSelection(amountInput.length());
    }

    /**
     * Computes the full-ratio quantity as a cap, then the stepped quantity. If the new value is
     * above the cap, the over-limit tip is shown and the text is left as it was; otherwise the new
     * value is set. Any exception leaves the field unchanged.
     */
    private void increaseAmount() {
        try {
            String current = amountInput.getRealText().toString().trim();
            String availableStr = "";
            if (tradeType == 0) {
                if ("0".equals(getMaxQuantity())) {
                    availableStr = AccountCipher.buyQuantityByRatio(availableQuantity, 1, "100");
                } else {
                    availableStr = AccountCipher.buyQuantityByRatio(availableQuantity, 1, getMaxQuantity());
                }
            } else {
                if ("0".equals(getMaxQuantity())) {
                    availableStr = AccountCipher.sellQuantityByRatio(availableQuantity, 1, "100");
                } else {
                    availableStr = AccountCipher.sellQuantityByRatio(availableQuantity, 1, getMaxQuantity());
                }
            }

            String after = "";
            if ("0".equals(getMaxQuantity())) {
                after = AccountCipher.addQuantity(current, String.valueOf(TradeDeviceUtil.getNumericId(AppContext.getContext())));
            } else {
                after = AccountCipher.addQuantity(current, getMaxQuantity());
            }
            Logger.info(TAG, current + ">>>>>>" + availableStr + ">>>>>>" + after + ">>>>>>");

            // The cap applies only when both strings are non-empty and the cap is not "0", unless
            // availableQuantity is itself "0". Example: cap "1000", after "1100" shows the tip;
            // cap "0" with availableQuantity "50" skips the cap and sets after.
            if (TextUtils.isEmpty(after) == false
                    && TextUtils.isEmpty(availableStr) == false && (!"0".equals(availableStr) || "0".equals(availableQuantity))
                    && BigDecimalUtils.compare(after, availableStr) > 0) {
                int tipResId = tradeType == 0 ? R.string.trade_stocknum_exceed_max_message : R.string.trade_stocknum_sell_exceed_max_message;
                amountInput.showTips(getString(tipResId));
            } else {
                amountInput.setText(after);
                amountInput.setSelection(amountInput.length());
            }

        } catch (Exception e) {
        }
    }

    private void showMessageDialog(int messageResId) {
        AlertDialog dialog = DialogUtils
                .createAlertDialogByResId(activity, "", messageResId, "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }

    /**
     * The left button opens the trade page through openQuickTrade; the right button only re-runs
     * checkEntrust.
     */
    private void showOrderResult(String orderId) {
        AlertDialog dialog = DialogUtils
                .createAlertDialogTwoButtons(activity, "", orderId,
                        activity.getResources().getString(R.string.trade_thunder_sell_buy_result_left_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EMLogEvent.logEvent(activity, "fx.btn.jiaoyi.jrwdcc");
                                dialog.dismiss();
                                openQuickTrade();
                            }
                        },
                        activity.getResources().getString(R.string.trade_thunder_sell_buy_result_right_btn),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                EMLogEvent.logEvent(activity, "fx.btn.jiaoyi.jrquxiao");
                                dialog.dismiss();
                                checkEntrust();
                            }
                        });
        dialog.show();
    }

    /**
     * Only OK continues to showOrderConfirm; cancel dismisses and nothing is sent.
     */
    private void showConfirmDialog(String msg) {
        AlertDialog dialog = DialogUtils
                .createAlertDialogTwoButtons(
                        activity,
                        "系统提示",
                        msg,
                        "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                showOrderConfirm();
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        dialog.show();
    }

    /**
     * Both this and openMyTrade open the same quicktrade link, and only when CustomURL reports
     * that it can handle it.
     */
    private void openQuickTrade() {
        if (CustomURL.canHandle("dfcft://quicktrade?tab_position=3")) {
            CustomURL.handle("dfcft://quicktrade?tab_position=3");
        }
    }

    private void openMyTrade() {
        if (CustomURL.canHandle("dfcft://quicktrade?tab_position=3")) {
            CustomURL.handle("dfcft://quicktrade?tab_position=3");
        }
    }


    /**
     * Builds HTML lines joined by "<br/>": account name and id, code, name, limit text, price,
     * optional fee lines, amount. Price, fee and amount are passed "#FF0000" for the format
     * strings. Title and button texts switch to the sell set when tradeType is not 0.
     */
    private void showOrderConfirm() {
        StringBuilder content = new StringBuilder();
        content.append(activity.getResources().getString(R.string.trade_common_dialog_content_trade_account, UserInfo.getInstance().getUser().getKhmc(), UserInfo.getInstance().getUser().getUserId()));
        content.append("<br/>");
        content.append(activity.getResources().getString(R.string.trade_common_dialog_content_stock_code, stockCode));
        content.append("<br/>");
        content.append(activity.getResources().getString(R.string.trade_common_dialog_content_stock_name, stockName));
        content.append("<br/>");
        content.append(activity.getResources().getString(R.string.trade_common_dialog_content_entrust_limit));
        content.append("<br/>");
        if (tradeType != 0) {
            content.append(activity.getResources().getString(R.string.trade_common_dialog_content_sell_price, "#FF0000", priceInput.getRealText().toString().trim()));
        } else {
            content.append(activity.getResources().getString(R.string.trade_common_dialog_content_buy_price, "#FF0000", priceInput.getRealText().toString().trim()));
        }
        content.append("<br/>");

        // Both conditions are needed: feeFlag "1" with an empty rate would otherwise print empty
        // fee lines.
        if ("1".equals(getFeeFlag()) && !TextUtils.isEmpty(getFeeRateText())) {
            content.append(activity.getResources().getString(R.string.trade_common_dialog_content_yjlx, "#FF0000", getFeeRateText()));
            content.append("<br/>");
            content.append(activity.getResources().getString(R.string.trade_common_dialog_content_jsjg, "#FF0000", calculateFee(priceInput.getRealText().toString().trim())));
            content.append("<br/>");
        }

        if (tradeType != 0) {
            content.append(activity.getResources().getString(R.string.trade_common_dialog_content_sell_amount, "#FF0000", amountInput.getRealText().toString().trim()));
        } else {
            content.append(activity.getResources().getString(R.string.trade_common_dialog_content_buy_amount, "#FF0000", amountInput.getRealText().toString().trim()));
        }

        String title = activity.getResources().getString(R.string.trade_buy_dialog_title);
        String postiveButtonText = activity.getResources().getString(R.string.trade_buy_dialog_right_btn_text);
        String negativeButtonText = activity.getResources().getString(R.string.trade_buy_dialog_left_btn_text);

        if (tradeType != 0) {
            title = activity.getResources().getString(R.string.trade_sell_dialog_title);
            postiveButtonText = activity.getResources().getString(R.string.trade_sell_dialog_right_btn_text);
            negativeButtonText = activity.getResources().getString(R.string.trade_sell_dialog_left_btn_text);
        }
        // The positive button rechecks the network before sending, so a dropped connection shows a
        // message dialog instead of a request; sendOrder runs only from here.
        confirmDialog = DialogUtils.createAlertDialogWithGravityTwoButtons(
                activity,
                title,
                content.toString(),
                Gravity.LEFT,
                postiveButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (tradeType == 0) {
                            EMLogEvent.logEvent(activity, "fx.btn.buy.confirm");
                        } else {
                            EMLogEvent.logEvent(activity, "fx.btn.sell.confirm");
                        }
                        confirmDialog.dismiss();
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showMessageDialog(R.string.network_connect_check);
                        } else {
                            sendOrder();
                        }
                    }
                },
                negativeButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (tradeType == 0) {
                            EMLogEvent.logEvent(activity, "fx.btn.buy.abort");
                        } else {
                            EMLogEvent.logEvent(activity, "fx.btn.sell.abort");
                        }
                        confirmDialog.dismiss();
                    }
                });
        confirmDialog.show();
    }

    /**
     * Reads price and amount from the inputs at the moment of sending, untrimmed; the trimmed
     * checks in validateAndSubmit only tested that they were not empty.
     */
    private void sendOrder() {
        // The resolved marketCode is written back to the field, so later checks also see it, and
        // it serves both as qsid and as the key for the stockholder code.
        marketCode = (marketCode == null || marketCode.equals("")) ? TradeRule.getMarketWithCode(stockCode) : marketCode;
        String qsid = marketCode;
        String action;
        if (stockMarket != null && stockMarket.startsWith("HK")) {
            action = tradeType == 0 ? EntrustMode.HK_B.getText() : EntrustMode.HK_S.getText();
        } else {
            action = tradeType == 0 ? EntrustMode.B.getText() : EntrustMode.S.getText();
        }
        String stockHolderCode = TradeRule.getStockHolderWithMarket(marketCode);
        String price = priceInput.getRealText().toString();
        String amount = amountInput.getRealText().toString();
        int hklx = stockMarket != null && stockMarket.startsWith("HK") ? 1 : 0;
        EntrustSubmitRequest request = new EntrustSubmitRequest(action, qsid, stockHolderCode, stockCode, price, amount, hklx);
        TradeRequest tradeRequest = request.build();
        sendRequest(new TradeNetworkRequest(tradeRequest, 0, null, false));
    }


    /**
     * The host pushes a new price here; the decimal count is re-derived from it so later step keys
     * use the new precision. Failures are printed and leave the field as it was.
     */
    @Override
    public void onStockPriceSelected(String newPrice) {
        try {
            priceInput.setTextWithAnimation(String.valueOf(newPrice), true);
            priceInput.setSelection(priceInput.length());
            calculateDecimals(String.valueOf(newPrice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the price keyboard first, then the amount keyboard, then the panel; returns false
     * only when none of these applies and no close listener is set.
     */
    @Override
    public boolean onBackPressed() {
        if (priceInput != null && priceInput.isCustomKeyboardShowing()) {
            priceInput.detachKeyboard();
            return true;
        } else if (amountInput != null && amountInput.isCustomKeyboardShowing()) {
            amountInput.detachKeyboard();
            return true;
        } else if (closeListener != null) {
            closeListener.onClose();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Opens the login module with a flag marking the request as coming from a trade account.
     */
    public void openLogin() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromTradeAccount", true);
        ModuleRouter.open(activity, AppModuleConstants.LOGIN_MODULE, "login", bundle);
    }

    /**
     * Posts to the UI thread. With no stored account, or with an available user, it refreshes the
     * state and sends the entrust check. Accounts that exist without an available user close the
     * panel instead.
     */
    public void refreshOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasAccount() || hasAvailableUser()) {
                    refreshViewState();
                    checkEntrust();
                } else {
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            }
        });
    }

    @Override
    public void onKeyboardAttached(EditTextWithDel v) {
        updateKeyboardKeys(v);
    }

    /**
     * Enables the buy (-27) or sell (-28) submit key only when both fields have text; the amount
     * is not read when the price is already empty. Example: price "10" and amount "" give false.
     * Only the passed input's keyboard gets the map.
     */
    protected void updateKeyboardKeys(EditTextWithDel editText) {
        boolean priceOK = true;
        boolean quanitityOK = true;
        if (priceInput != null) {
            priceOK = !TextUtils.isEmpty(priceInput.getRealText().toString());
        }

        if (priceOK && amountInput != null) {
            quanitityOK = !TextUtils.isEmpty(amountInput.getRealText().toString());
        }
        boolean state = priceOK & quanitityOK;
        HashMap<Integer, Boolean> enableMap = new HashMap<>();
        if (tradeType == 0) {
            enableMap.put(-27, state);
        } else if (tradeType == 1) {
            enableMap.put(-28, state);
        }
        editText.setKeyboardEnableKeysMap(enableMap);
    }

    /**
     * The no-account branch also clears both inputs through setEntrustEnabled(false). The account
     * branch resets viewState to Normal, so a NoGgtPrivilege state holds only until message 8
     * re-checks it.
     */
    private void refreshViewState() {
        if (!hasAccount()) {
            viewState = ViewState.NoAccount;
            noAccountTitleView.setVisibility(View.VISIBLE);
            accountLayout.setVisibility(View.GONE);
            setEntrustEnabled(false);

            assetsLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(activity.getResources().getString(R.string.trade_thunder_tips_no_account));

            cancelButton.setText(activity.getResources().getString(R.string.trade_thunder_bottom_btn_left_open_account));
            entrustButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            entrustButton.setText(activity.getResources().getString(R.string.trade_thunder_bottom_btn_right_login));
        } else {
            viewState = ViewState.Normal;
            noAccountTitleView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            // Shows the current user in the account picker whenever an account exists.
            accountView.setUser(UserInfo.getInstance().getUser());

            setEntrustEnabled(true);

            assetsLayout.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.GONE);

            cancelButton.setText(activity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));

            if (tradeType == 0) {
                entrustButton.setText(activity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_buy_btn));
                entrustButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_red_btn));
            } else {
                entrustButton.setText(activity.getResources().getString(R.string.trade_thunder_sell_buy_entrust_bottom_right_sell_btn));
                entrustButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_green_btn));
            }
        }
    }

    /**
     * Runs only from message 8. When the check passes it keeps the account row but disables entry,
     * hides the assets and switches the tip and button texts; otherwise the current state is left
     * alone.
     */
    private void showGgtPrivilegeState() {
        if (isGgtNotAuthorized()) {
            viewState = ViewState.NoGgtPrivilege;
            noAccountTitleView.setVisibility(View.GONE);
            accountLayout.setVisibility(View.VISIBLE);
            accountView.setUser(UserInfo.getInstance().getUser());
            setEntrustEnabled(false);

            assetsLayout.setVisibility(View.GONE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(activity.getResources().getString(R.string.trade_thunder_tips_account_ggt_privilege_acquired));

            cancelButton.setText(activity.getResources().getString(R.string.trade_thunder_bottom_btn_left_cancel));
            entrustButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.shape_trade_thunder_sell_buy_no_account_btn));
            entrustButton.setText(activity.getResources().getString(R.string.trade_thunder_bottom_btn_right_open_privilege));
        }
    }

    /**
     * The account prefix is set from the stock market in both states. Disabling greys the
     * controls, swaps the step icons and clears both inputs and the quantity text; enabling picks
     * red or alternate icons and colours by tradeType.
     */
    private void setEntrustEnabled(boolean status) {
        accountPrefixView.setText(TradeRule.getStockType(stockMarket));
        if (!status) {
            myTradeButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
        } else {
            myTradeButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
        }
        myTradeButton.setEnabled(status);

        if (!status) {
            priceMinusButton.setImageResource(R.drawable.trade_minus_disable);
            pricePlusButton.setImageResource(R.drawable.trade_add_disable);
            amountMinusButton.setImageResource(R.drawable.trade_minus_disable);
            amountPlusButton.setImageResource(R.drawable.trade_add_disable);
            // Clearing the inputs fires both watchers, so totals, tips and keyboard keys update to
            // empty.
            priceInput.setText("");
            amountInput.setText("");
        } else {
            if (tradeType == 0) {
                priceMinusButton.setImageResource(R.drawable.trade_minus_red);
                pricePlusButton.setImageResource(R.drawable.trade_add_red);
                amountMinusButton.setImageResource(R.drawable.trade_minus_red);
                amountPlusButton.setImageResource(R.drawable.trade_add_red);
            } else {
                priceMinusButton.setImageResource(R.drawable.trade_minus_new);
                pricePlusButton.setImageResource(R.drawable.trade_add_new);
                amountMinusButton.setImageResource(R.drawable.trade_minus_new);
                amountPlusButton.setImageResource(R.drawable.trade_add_new);
            }
        }

        priceMinusButton.setEnabled(status);
        pricePlusButton.setEnabled(status);
        amountMinusButton.setEnabled(status);
        amountPlusButton.setEnabled(status);
        priceInput.setEnabled(status);
        priceInput.setClickable(status);

        amountInput.setEnabled(status);
        amountInput.setClickable(status);

        if (!status) {
            availableAmountView.setText("");
        }
        limitDownView.setEnabled(status);
        limitUpView.setEnabled(status);
        limitDownView.setClickable(status);
        limitUpView.setClickable(status);

        if (status) {
            if (tradeType == 0) {
                payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
                payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
                payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
                payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_20));
            } else {
                payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
                payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
                payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
                payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            }
        } else {
            payAllButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payHalfButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payThirdButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
            payQuarterButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_17));
        }
        payAllButton.setEnabled(status);
        payHalfButton.setEnabled(status);
        payThirdButton.setEnabled(status);
        payQuarterButton.setEnabled(status);
    }

    /**
     * True only for a market code starting with "HK" once marketCode is known and
     * TradeRule.isGgtAuthenticated rejects it. Example: an "HK" stock before any account-info
     * reply has a null marketCode and gives false.
     */
    private boolean isGgtNotAuthorized() {
        return stockMarket != null && stockMarket.startsWith("HK") && marketCode != null && !TradeRule.isGgtAuthenticated(marketCode);
    }

    /**
     * A null or empty user map counts as no account.
     */
    private boolean hasAccount() {
        LinkedHashMap<String, User> userMap = UserInfo.getInstance().getUserHashMap();
        return !(userMap == null || userMap.isEmpty());
    }

    private boolean hasAvailableUser() {
        return UserInfo.getInstance().isUserAvailable();
    }

    /**
     * Only the three states used by onClick and the refresh methods.
     */
    enum ViewState {
        NoAccount,
        NoGgtPrivilege,
        Normal
    }

    /**
     * Rounds the parsed rate half-up to 3 decimals; returns "" when no rate was received.
     */
    public String getFeeRateText() {
        if (!TextUtils.isEmpty(feeRate)) {
            return BigDecimalUtils.roundHalfUp(AccountCipher.parseFeeRate(feeRate), 3);
        }
        return "";
    }

    /**
     * Delegates the fee amount to AccountCipher with the parsed rate and the given price; returns
     * "" without a rate.
     */
    public String calculateFee(@NonNull String mPrice) {
        if (!TextUtils.isEmpty(feeRate)) {
            return AccountCipher.calculateFeeAmount(AccountCipher.parseFeeRate(feeRate), mPrice);
        }
        return "";
    }

    public String getFeeFlag() {
        return feeFlag;
    }


    /**
     * Returns entrustLimit only when it parses as an int. Examples: "500" returns "500", while
     * "1.5", "abc", a value beyond int range such as "99999999999", null or "" all return "0".
     */
    public String getMaxQuantity() {
        String maxQty = "0";
        if (!TextUtils.isEmpty(entrustLimit)) {
            try {
                Integer.valueOf(entrustLimit);
                maxQty = entrustLimit;
            } catch (NumberFormatException e) {
                maxQty = "0";
            }
        }
        return maxQty;
    }
}
