/*
 * Runs a trading screen where the user enters a yield rate and a lend amount, each in an add/minus
 * field with its own keyboard, and sees the expected return and commission update as they type. A
 * single TreasuryLendPresenter fills the dictPresenter, tradePresenter and entrustPresenter roles,
 * so all requests and callbacks go through one object. Text changes post messages to
 * messageHandler2, which recalculates the two result views from both fields and from the rate
 * parameters delivered by onRateParamsLoaded. The buy button leads through submitOrder to
 * presenter validation, and the order is sent only from the confirm button of the dialog built in
 * showConfirmDialog. initPresenter must run before initViews, because the yield field is given
 * amountParser, which exists only after initPresenter.
 */
package com.elveza.android.trade.fragment;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.common.presenter.AccountPresenter2;
import com.elveza.android.common.presenter.TreasuryLendPresenter;
import com.elveza.android.common.view.KeyboardStateListener;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.trade.R;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.AmountValueParser;
import com.elveza.android.trade.util.LogEventButton;
import com.elveza.android.trade.util.RateValueParser;
import com.elveza.android.trade.util.ValueParser;
import com.elveza.android.trade.widget.AddMinusEditText;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.NetworkUtil;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.TradeValueUtil;
import com.elveza.service.trade.common.UserInfo;

import java.util.HashMap;
import java.util.Map;

import skin.lib.SkinManager;

/**
 * 逆回购转让 - 迅雷版
 */
public class TreasuryBondsAntiRepoTradeThunderFragment extends TradeThunderSellBuyBaseFragment implements KeyboardStateListener {

    /**
     * Result views that messageHandler2 rewrites after each text change and that showConfirmDialog
     * copies into the dialog body.
     */
    private TextView expectedReturnView, commisionChargeView;
    private AddMinusEditText yieldInput, lendMoneyInput;

    /**
     * Assigned only in onRateParamsLoaded, so they stay null until that callback arrives; rateBase
     * feeds the expected-return calculation, commissionRate the fee, and tradeDay the confirmation
     * dialog.
     */
    private String rateBase, tradeDay, commissionRate;
    /**
     * Both are built in initPresenter from the market: rateParser splits parsed rate values in
     * onRateParsed, and amountParser is attached to the yield field.
     */
    private ValueParser rateParser, amountParser;
    /**
     * Refers to the same presenter object as dictPresenter and tradePresenter, and is used here
     * for the account check and clear in onMaxAmountRequested.
     */
    private AccountPresenter2 entrustPresenter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_treasury_bonds_thunder_sell_buy;
    }

    @Override
    public void initViews() {

        expectedReturnView = (TextView) mRootView.findViewById(R.id.expected_return);
        // The placeholder texts shown here are the same ones messageHandler2 restores whenever a
        // required field is empty.
        expectedReturnView.setText(mActivity.getResources().getString(R.string.treasury_bonds_trade_thunder_sell_expect_return_default));

        commisionChargeView = (TextView) mRootView.findViewById(R.id.commision_charge);
        commisionChargeView.setText(mActivity.getResources().getString(R.string.treasury_bonds_trade_thunder_sell_commision_charge_default));

        yieldInput = (AddMinusEditText) mRootView.findViewById(R.id.nhsyl);
        yieldInput.getmETMiddle().setHint(mActivity.getResources().getString(R.string.treasury_bonds_trade_hint_nhsyl));
        yieldInput.getmETMiddle().setupKeyboardViewContainer(keyboardContainer);
        yieldInput.getmETMiddle().setTag(R.id.tag_kd_nocover_view, (View) mRootView.getParent()); // 设置透出父容器
        // A yield edit updates only the expected return (message 0), because the commission
        // depends on the amount alone.
        yieldInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateKeyboardEnableKeys(yieldInput.getmETMiddle());
                messageHandler2.obtainMessage(0).sendToTarget();
            }
        });
        yieldInput.getmETMiddle().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onYieldFocusChanged(hasFocus);
            }
        });

        yieldInput.getmETMiddle().setLeftKeyHandler(resultHandler);
        yieldInput.getmETMiddle().setKeyBoardStateCallback(this);
        // The minus and plus buttons log a click and then ask the presenter for the adjusted
        // value; onResultCode sends the same calls for keyboard codes -23 and -22.
        yieldInput.setmAddMinusListener(new AddMinusEditText.AddMinusListener() {
            @Override
            public void onMinusClick() {
                logYieldFall();
                tradePresenter.showBuyAmount(yieldInput.getEditTextValue(), decimalPlaces);
            }

            @Override
            public void onPlusClick() {
                logYieldRaise();
                tradePresenter.showSellAmount(yieldInput.getEditTextValue(), decimalPlaces);
            }
        });
        // The yield field gets amountParser while the lend field gets a market-dependent
        // RateValueParser, so each field's step and format follow the parser set here.
        yieldInput.setmValueParser(amountParser);
        yieldInput.getmETMiddle().setmKeyboardType(45);

        lendMoneyInput = (AddMinusEditText) mRootView.findViewById(R.id.lend_money);
        lendMoneyInput.getmETMiddle().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                onLendMoneyFocusChanged(hasFocus);
            }
        });
        lendMoneyInput.getmETMiddle().setHint(mActivity.getResources().getString(R.string.treasury_bonds_trade_hint_lend_money));
        lendMoneyInput.getmETMiddle().setupKeyboardViewContainer(keyboardContainer);
        lendMoneyInput.getmETMiddle().setTag(R.id.tag_kd_nocover_view, (View) mRootView.getParent()); // 设置透出父容器
        // An amount edit affects both results, so it posts message 0 (expected return) and message
        // 1 (commission), then asks the presenter to check the new amount.
        lendMoneyInput.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                onMessageReceived(s.toString());
                updateKeyboardEnableKeys(lendMoneyInput.getmETMiddle());
                messageHandler2.obtainMessage(0).sendToTarget();
                // Both messages are queued on the Handler and run after this callback returns, so
                // each one reads the field values as they stand at that moment.
                messageHandler2.obtainMessage(1).sendToTarget();
                tradePresenter.checkAmount(lendMoneyInput.getEditTextValue());
            }
        });
        lendMoneyInput.getmETMiddle().setLeftKeyHandler(resultHandler);
        lendMoneyInput.getmETMiddle().setKeyBoardStateCallback(this);
        lendMoneyInput.setmAddMinusListener(new AddMinusEditText.AddMinusListener() {
            @Override
            public void onMinusClick() {
                logMoneyFall();
                tradePresenter.calcAmount(lendMoneyInput.getEditTextValue());
            }

            @Override
            public void onPlusClick() {
                logMoneyRaise();
                tradePresenter.checkMaxAmount(lendMoneyInput.getEditTextValue());
            }
        });
        lendMoneyInput.getmETMiddle().setmKeyboardType(25);

        // Market "SH" selects the SG amount type; any other market, including a null stockMarket,
        // selects HG.
        if (isShanghaiMarket()) {
            lendMoneyInput.setmValueParser(new RateValueParser(RateValueParser.AMOUNT_TYPE_SG));
        } else {
            lendMoneyInput.setmValueParser(new RateValueParser(RateValueParser.AMOUNT_TYPE_HG));
        }


        // 最新价格若取到，自动填充到利率行方便输入
        if (!TradeRule.PRICE_UNKNOWN.equals(latestPrice)) {
            yieldInput.setEditTextNumValue(latestPrice);
        }

        // 两个输入框的键盘都拦截 -3 键
        HashMap<Integer, Boolean> keyboardInterceptMap = new HashMap<>();
        // One map instance is given to both fields, so both keyboards intercept key -3, which
        // onResultCode handles by dismissing the keyboards.
        keyboardInterceptMap.put(-3, true);
        yieldInput.getmETMiddle().setKeyboardInterceptMap(keyboardInterceptMap);
        lendMoneyInput.getmETMiddle().setKeyboardInterceptMap(keyboardInterceptMap);
    }

    @Override
    protected int getTradeMode() {
        // The same code serves as the key of the confirm-key enable map in
        // updateKeyboardEnableKeys and as one of the result codes that close the keyboards in
        // onResultCode.
        return -28;
    }

    @Override
    protected void onEnableChanged(boolean enable) {
        // Enabling restores the active minus/plus icons, the skin colour of the four fraction
        // buttons and the sell-style buy button; disabling switches to disabled icons and empties
        // both inputs.
        yieldInput.setEnabled(enable);
        lendMoneyInput.setEnabled(enable);
        if (enable) {
            yieldInput.getmIBMinus().setImageResource(R.drawable.trade_minus_new);
            yieldInput.getmIBPlus().setImageResource(R.drawable.trade_add_new);
            lendMoneyInput.getmIBMinus().setImageResource(R.drawable.trade_minus_new);
            lendMoneyInput.getmIBPlus().setImageResource(R.drawable.trade_add_new);
            payAllButton.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_23));
            pay12Button.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_23));
            pay13Button.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_23));
            pay14Button.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_23));
            buyButton.setText(mActivity.getResources().getString(R.string.treasury_bonds_trade_entrust_bottom_right_sell_btn));
            buyButton.setBackgroundResource(SkinManager.getSkin().getId(R.drawable.shape_trade_thunder_sell_buy_green_btn));
        } else {
            yieldInput.getmIBMinus().setImageResource(R.drawable.trade_minus_disable);
            yieldInput.getmIBPlus().setImageResource(R.drawable.trade_add_disable);
            lendMoneyInput.getmIBMinus().setImageResource(R.drawable.trade_minus_disable);
            lendMoneyInput.getmIBPlus().setImageResource(R.drawable.trade_add_disable);
            yieldInput.setEditTextNumValue("");
            lendMoneyInput.setEditTextNumValue("");
        }
    }

    @Override
    public void initPresenter() {
        // One instance is cast into three presenter roles, and each role gets setView(this) so
        // callbacks from any of them reach this fragment.
        TreasuryLendPresenter presenter = new TreasuryLendPresenter();
        dictPresenter = presenter;
        tradePresenter = presenter;
        entrustPresenter = presenter;

        dictPresenter.setView(this);
        tradePresenter.setView(this);
        entrustPresenter.setView(this);

        if (isShanghaiMarket()) {
            rateParser = new RateValueParser(RateValueParser.AMOUNT_TYPE_SG);
        } else {
            rateParser = new RateValueParser(RateValueParser.AMOUNT_TYPE_HG);
        }
        // The amount parser does not depend on the market, unlike rateParser above.
        amountParser = new AmountValueParser(AmountValueParser.AMOUNTTYPE_NHG);
    }

    @Override
    public void showConfirmDialog() {
        // The yield is read as a numeric value for submission, while the dialog shows the simple
        // display values of both fields.
        final String rateValue = yieldInput.getEditTextNumValue();
        String moneyValue = lendMoneyInput.getEditTextValue();
        if (!TextUtils.isEmpty(moneyValue)) {
            try {
                // The amount is divided by 100 with integer division, so "1000" becomes "10" and
                // "150" becomes "1"; non-integer text such as "12.5" throws, and the raw string is
                // then kept unchanged, as is an empty string.
                moneyValue = String.valueOf(Integer.valueOf(moneyValue) / 100);
            } catch (NumberFormatException e) {
            }
        }
        // Copied into a final local so the confirm listener below can capture it.
        final String moneyValueInt = moneyValue;
        StringBuilder dialogContent = new StringBuilder(mActivity.getResources().getString(R.string.trade_common_dialog_content_trade_account, UserInfo.getInstance().getUser().getKhmc(), UserInfo.getInstance().getUser().getUserId()));
        dialogContent.append("<br/>").append(mActivity.getResources().getString(R.string.trade_common_dialog_content_day, tradeDay))
                .append("<br/>")
                .append(mActivity.getResources().getString(R.string.trade_common_dialog_content_nhsyl, AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getSkin().getId(R.color.em_skin_color_20))), yieldInput.getEditTextSimpleValue()))
                .append("<br/>")
                .append(mActivity.getResources().getString(R.string.trade_common_dialog_content_lend_money, AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getSkin().getId(R.color.em_skin_color_20))), lendMoneyInput.getEditTextSimpleValue()))
                .append("<br/>").append(expectedReturnView.getText()).append("<br/>").append(commisionChargeView.getText()).append("<br/>");

        // The body is built with "<br/>" separators and includes the account name and id, the
        // trade day, both inputs coloured with skin colour 20, and the current texts of the return
        // and commission views.
        DialogUtils.createDialog(mActivity, mActivity.getResources().getString(R.string.treasury_bonds_trade_lend_dialog_title), dialogContent.toString(),
                3, mActivity.getResources().getString(R.string.treasury_bonds_trade_lend_dialog_right_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!NetworkUtil.isNetworkAvailable()) {
                            showAlertDialog(mActivity.getString(R.string.network_connect_check), null);
                        } else {
                            try {
                                // The network check runs after the dialog is dismissed; with no
                                // connection an alert is shown and nothing is submitted, and
                                // exceptions from the submit call are caught and printed.
                                dictPresenter.submitEntrust(stockCode, rateValue, moneyValueInt, stockMarket);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, mActivity.getResources().getString(R.string.treasury_bonds_trade_lend_dialog_left_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    protected Spanned formatAvailableAmount(String value) {
        // Two skin colours are converted to HTML colour strings and, together with the value, fill
        // the format resource; the result is then parsed as HTML.
        return Html.fromHtml(mActivity.getResources().getString(R.string.treasury_bonds_trade_thunder_sell_max_number_fromat, AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getSkin().getId(R.color.em_skin_color_13))), AccountCipher.toHtmlColor(mActivity.getResources().getString(SkinManager.getSkin().getId(R.color.em_skin_color_20))), value));
    }

    @Override
    public void onMaxAmountRequested(String value) {
        // When the presenter's account check passes for this code, its state is cleared instead of
        // requesting the maximum amount.
        if (entrustPresenter.checkAccount(stockCode)) {
            entrustPresenter.clear();
        } else {
            dictPresenter.requestMaxAmount(stockCode);
        }
    }

    @Override
    public void onErrorMessage(String code) {
        sendMessage(7, code);
    }

    @Override
    public void onRateParsed(String value) {
        // Only a split into exactly two parts is used; for example parts "2" and ".35" are joined
        // into "2.35" and sent as message 1, and any other result is ignored.
        String rate[] = rateParser.splitValue(value);
        if (rate == null || rate.length != 2) {
            return;
        }
        String showRate = rate[0] + rate[1];
        if (showRate != null) {
            sendMessage(1, showRate);
        }
    }

    @Override
    public void onValueCleared(String value) {
    }

    @Override
    protected void submitOrder() {
        // The raw field texts go to the presenter for validation only; submitEntrust is called
        // only from the confirmation dialog.
        String rate = yieldInput.getEditTextValue();
        String money = lendMoneyInput.getEditTextValue();

        dictPresenter.validateInput(stockCode, rate, money);
    }

    @Override
    protected void onResultCode(int resultCode) {
        // The base class handles the code first, and the cases below add this screen's behaviour.
        super.onResultCode(resultCode);
        switch (resultCode) {
            // Both codes, -28 being this screen's trade mode, only close the keyboards of the two
            // fields.
            case -28:
            case -27:
                openQuickTradePage();
                break;
            // Repeats the minus-button action on whichever field has focus; both fields are
            // checked separately, so each focused field gets its own presenter call.
            case -23:
                if (yieldInput.getmETMiddle().hasFocus()) {
                    tradePresenter.showBuyAmount(yieldInput.getEditTextValue(), decimalPlaces);
                }

                if (lendMoneyInput.getmETMiddle().hasFocus()) {
                    tradePresenter.calcAmount(lendMoneyInput.getEditTextValue());
                }
                break;
            // Repeats the plus-button action on the focused field, mirroring the -23 case.
            case -22:
                if (yieldInput.getmETMiddle().hasFocus()) {
                    tradePresenter.showSellAmount(yieldInput.getEditTextValue(), decimalPlaces);
                }

                if (lendMoneyInput.getmETMiddle().hasFocus()) {
                    tradePresenter.checkMaxAmount(lendMoneyInput.getEditTextValue());
                }
                break;
            // Besides closing both field keyboards, this also hides the global keyboard through
            // KeyboardManager.
            case -3:
                openQuickTradePage();
                KeyboardManager.getInstance().hideKeyboard();
                break;
        }
    }

    @Override
    protected boolean interceptBack() {
        boolean shouldIntercept = false;
        // The method returns true only if a field reports its keyboard as showing. The yield field
        // is checked first, and at most one field is hidden; both keyboards are dismissed after the
        // checks.
        if (yieldInput != null && yieldInput.getmETMiddle().isKeyboardShowing()) {
            yieldInput.getmETMiddle().hideKeyboard();
            shouldIntercept = true;
        } else if (lendMoneyInput != null && lendMoneyInput.getmETMiddle().isKeyboardShowing()) {
            lendMoneyInput.getmETMiddle().hideKeyboard();
            shouldIntercept = true;
        }
        openQuickTradePage();

        return shouldIntercept;
    }

    /**
     * The null checks let this run before initViews has assigned the fields, for example from
     * interceptBack.
     */
    private void openQuickTradePage() {
        if (yieldInput != null) {
            yieldInput.dismissKeyboard();
        }
        if (lendMoneyInput != null) {
            lendMoneyInput.dismissKeyboard();
        }
    }

    @Override
    public void setAmountText(String str) {
        try {
            // The value is written with the numeric setter, and any exception from it is caught
            // and printed so a bad value does not leave this call.
            yieldInput.setEditTextNumValue(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void resetInputs() {
        // Reloads trade info using the current numeric yield, with empty strings for the last two
        // arguments.
        dictPresenter.loadTradeInfo(stockCode, stockName, yieldInput.getEditTextNumValue(), stockMarket, "", "");
    }

    @Override
    public void setLendMoneyText(String str) {
        // setMoneyText below writes to the same lend field.
        lendMoneyInput.setEditTextValue(str);
    }

    @Override
    public void setYieldText(String str) {
        yieldInput.setEditTextValue(str);
    }

    @Override
    public void setMoneyText(String str) {
        lendMoneyInput.setEditTextValue(str);
    }

    // 利率和金额都已输入时才启用键盘确认键
    @Override
    protected void updateKeyboardEnableKeys(EditTextWithDel editText) {
        // A missing yield field counts as filled; a missing lend field leaves the result equal to
        // yieldFilled. For example, yield "2.5" with an empty amount gives false, and both filled
        // gives true.
        boolean yieldFilled = yieldInput == null || !TextUtils.isEmpty(yieldInput.getEditTextNumValue());
        boolean enabled;
        if (yieldFilled && lendMoneyInput != null) {
            enabled = !TextUtils.isEmpty(lendMoneyInput.getEditTextNumValue());
        } else {
            enabled = yieldFilled;
        }
        // Only the field passed in receives the new map, so the other field's keyboard keeps its
        // last map until its own text changes.
        Map<Integer, Boolean> enableKeysMap = new HashMap<>();
        enableKeysMap.put(getTradeMode(), enabled);
        editText.setKeyboardEnableKeysMap(enableKeysMap);
    }

    /**
     * Message 0 recalculates the expected return and message 1 the commission; both read the
     * fields when the message is handled, not when it is posted.
     */
    private Handler messageHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // An empty yield or amount restores the placeholder text instead of
                    // calculating.
                    if (TextUtils.isEmpty(lendMoneyInput.getEditTextValue()) || TextUtils.isEmpty(yieldInput.getEditTextValue())) {
                        expectedReturnView.setText(mActivity.getResources().getString(R.string.treasury_bonds_trade_thunder_sell_expect_return_default));
                    } else {
                        // The interest is computed from amount, yield and rateBase; when the
                        // utility returns null the view keeps its previous text.
                        String returnResult = TradeValueUtil.calcInterest(lendMoneyInput.getEditTextValue(), yieldInput.getEditTextValue(), rateBase);
                        if (returnResult != null) {
                            expectedReturnView.setText(mActivity.getResources().getString(R.string.treasury_bonds_trade_thunder_sell_expect_return_fromat, returnResult));
                        }
                    }
                    break;
                case 1:
                    if (TextUtils.isEmpty(lendMoneyInput.getEditTextValue())) {
                        commisionChargeView.setText(mActivity.getResources().getString(R.string.treasury_bonds_trade_thunder_sell_commision_charge_default));
                    } else {
                        // The fee depends only on the amount and commissionRate; a null result
                        // leaves the previous text in place.
                        String tradeFee = TradeValueUtil.calcAmount(lendMoneyInput.getEditTextValue(), commissionRate);
                        if (tradeFee != null) {
                            commisionChargeView.setText(mActivity.getResources().getString(R.string.treasury_bonds_trade_thunder_sell_commision_charge_fromat, tradeFee));
                        }
                    }
                    break;
            }
        }
    };

    private boolean isShanghaiMarket() {
        // Comparing from the literal avoids a NullPointerException when stockMarket is null and
        // returns false for it.
        return "SH".equals(stockMarket);
    }

    @Override
    public void onRateParamsLoaded(String rateBase, String tradeDay, String commissionRate) {
        // These values feed messageHandler2 and the confirmation dialog; results computed before
        // this call used null parameters.
        this.rateBase = rateBase;
        this.tradeDay = tradeDay;
        this.commissionRate = commissionRate;
        // The maximum amount is requested only after the rate parameters have arrived.
        dictPresenter.requestMaxAmount(stockCode);
    }

    @Override
    public void showResultDialog(String content) {
    }

    @Override
    public void setLendHint(int resId) {
        // The tip text is taken from the resource id the presenter supplies.
        lendMoneyInput.showTip(getResources().getString(resId));
    }

    @Override
    public void onPlaceholderInt(int trade) {
    }

    @Override
    public void onPlaceholderG() {
    }

    @Override
    public void hideLendKeyboard() {
        lendMoneyInput.dismissKeyboard();
    }

    /**
     * 设置日志点击事件相关数据
     */
    @Override
    void loadData() {
        // fieldMap maps view ids to click-log entries; the first three entries compute their key
        // when the click is logged, so the key follows the current viewState.
        fieldMap = new HashMap<>();
        fieldMap.put(R.id.close, new LogEventButton(new LogEventButton.ButtonLogKeyProvider() {
            @Override
            public String getLogKey() {
                // Only the NoAccount and Normal states have a key; any other state yields an empty
                // string.
                if (viewState == ViewState.NoAccount) {
                    return "fx.btn.gznhgnotlogged.close";
                } else if (viewState == ViewState.Normal) {
                    return "fx.btn.gznhglend.close";
                }
                return "";
            }
        }));
        fieldMap.put(R.id.button_entrust_cancel, new LogEventButton(new LogEventButton.ButtonLogKeyProvider() {
            @Override
            public String getLogKey() {
                if (viewState == ViewState.NoAccount) {
                    return "fx.btn.gznhgnotlogged.kaihu";
                } else if (viewState == ViewState.Normal) {
                    return "fx.btn.gznhglendy.cancel";
                }
                return "";
            }
        }));
        fieldMap.put(R.id.button_entrust_buy, new LogEventButton(new LogEventButton.ButtonLogKeyProvider() {
            @Override
            public String getLogKey() {
                if (viewState == ViewState.NoAccount) {
                    return "fx.btn.gznhgnotlogged.login";
                } else if (viewState == ViewState.Normal) {
                    return "fx.btn.gznhglendy.lend";
                }
                return "";
            }
        }));
        // The remaining entries use fixed keys that do not depend on viewState.
        fieldMap.put(R.id.view_my_trade, new LogEventButton("fx.btn.gznhglend.ckwt"));
        fieldMap.put(R.id.button_entrust_pay_all, new LogEventButton("fx.btn.gznhglendy.all"));
        fieldMap.put(R.id.button_entrust_pay_1_2, new LogEventButton("fx.btn.gznhglendy.half"));
        fieldMap.put(R.id.button_entrust_pay_1_3, new LogEventButton("fx.btn.gznhglendy.third"));
        fieldMap.put(R.id.button_entrust_pay_1_4, new LogEventButton("fx.btn.gznhglendy.quarter"));
        fieldMap.put(R.id.account, new LogEventButton("fx.btn.gznhglend.switch"));
    }

    @Override
    void bindListeners() {

    }

    protected void onYieldFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // A click is logged only when the yield field gains focus, not when it loses it.
            EMLogEvent.logClick(mActivity, "fx.btn.gznhglend.rate");
        }
    }

    protected void onLendMoneyFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            EMLogEvent.logClick(mActivity, "fx.btn.gznhglendy.money");
        }
    }

    protected void logYieldRaise() {
        // These four methods are protected, so a subclass may override them to change the logged
        // keys; each is called just before the matching presenter request in the add/minus
        // listeners.
        EMLogEvent.logClick(mActivity, "fx.btn.gznhglend.rateraise");
    }

    protected void logYieldFall() {
        EMLogEvent.logClick(mActivity, "fx.btn.gznhglend.ratefall");
    }

    protected void logMoneyRaise() {
        EMLogEvent.logClick(mActivity, "fx.btn.gznhglend.moneyraise");
    }

    protected void logMoneyFall() {
        EMLogEvent.logClick(mActivity, "fx.btn.gznhglend.moneyfall");
    }
}
