/*
 * Serves as the shared base of the HK connect buy and sell pages. It binds the page's views and
 * keeps the chosen channel (tradeChannel) and order type (currentDict). It also decides which
 * channel radio is enabled and checked, based on the account's HG and S authentication and the
 * stock's two flags. Checking a radio goes through ChannelCheckListener to switchChannel, which
 * shows the unauthorized tip or dialog, resets the volume and, when allowed, queries the most that
 * may be entrusted. After the user leaves to open the authority, quickTradePending makes the next
 * visible state send a privilege request, and completed re-reads the authentication before the
 * channels are refreshed.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elveza.android.common.presenter.TradePresenter;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.common.view.TradeView2;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.HuGangTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5501.dto.ShenGuTongFlag;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.ggt.GGTTradeTabBottomFragment;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.TradeUtil;
import com.elveza.android.trade.widget.DictPickerDialog;
import com.elveza.android.trade.widget.ReferenceRateView;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.hk.trade.bean.BuySellEntrust;
import com.elveza.service.hk.trade.common.HkTradeDict;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.holder.HolderListResult;
import com.elveza.service.trade.req.fund.GgtPrivilegeRequestBuilder;

import java.util.List;

public abstract class GGTBuySellBaseFragment
        extends BuySellBaseFragment implements TradeView2 {

    /**
     * This is the same object the subclass's createPresenter sets. It serves the max-volume
     * queries, prepareEntrust and submitEntrust.
     */
    protected TradePresenter tradePresenter;
    protected GGTTradeTabBottomFragment bottomFragment;
    private RadioGroup tradeRadioGroup;
    /**
     * The dialog is kept so that a new request arriving while it is showing is ignored.
     */
    private AlertDialog unauthorizedDialog;
    protected TextView usableMoneyView;
    protected RadioButton hgtRadioButton;
    protected RadioButton sgtRadioButton;
    // 委托通道："HG" 沪港通，"S" 深港通
    protected String tradeChannel = "HG";
    protected HkTradeDict currentDict;
    protected HuGangTongFlag huGangTongFlag;
    protected ShenGuTongFlag shenGuTongFlag;
    /**
     * These are read from TradeRule in initViews and checkAuthorization, and again after a
     * successful privilege reply in completed.
     */
    protected boolean hgtAuthenticated = false;
    protected boolean sgtAuthenticated = false;
    /**
     * Set when the authority page is opened. While it is set, flag changes do not refresh the
     * channels, and the next visible state asks the server instead of reading TradeRule.
     */
    private boolean quickTradePending = false;
    /**
     * Holds the last visibility passed to onVisibilityChanged. Flag changes refresh the channels
     * only while it is true.
     */
    protected boolean visibleToUser = true;
    /**
     * True when the checked channel, or both channels, lack authentication. The buy page skips its
     * queries while it holds.
     */
    protected boolean notAuthorized = false;
    // The views of the page under the HK connect pages' names, bound in initViews.
    protected EditTextWithDel priceView;
    protected EditTextWithDel volumeView;
    protected TextView submitButton;
    protected TextView entrustTypeView;
    /** The tip under the channels (the channel not opened, the most that may be bought). */
    protected TextView tipsView;
    protected TextView usableAmountView;
    protected ReferenceRateView referenceRateView;
    /** The market code the buy page's query of the most that may be bought names. */
    protected String marketCode = "";
    /** Where the buy and sell pages keep a value, and its decimals. */
    protected String buyValueKey = "ggt_buy_value";
    protected String sellValueKey = "ggt_sell_value";
    protected int precision = 0;
    protected int valueScale = 0;

    /** The order type is set before the views show it. */
    @Override
    protected void setupViews() {
        initHkTradeDict();
        super.setupViews();
    }

    /** The order type the page starts with. */
    public void initHkTradeDict() {
        currentDict = HkTradeDictHelper.getDefaultDict();
    }

    @Override
    protected void initViews() {
        // These alias the parent's inputs under the names the HK connect pages use, so nothing may
        // read priceView or volumeView before initViews runs.
        priceView = priceInput;
        volumeView = amountInput;
        submitButton = entrustButton;
        entrustTypeView = entrustTypeText;
        tipsView = (TextView) mRootView.findViewById(R.id.ggt_trade_tips);
        usableAmountView = (TextView) mRootView.findViewById(R.id.ggt_usable_amount);
        referenceRateView = (ReferenceRateView) mRootView.findViewById(R.id.ggt_reference_rate);
        stockCodeView.init();
        usableMoneyView = (TextView) mRootView
                .findViewById(R.id.buy_usable_money);
        entrustTypeView.setText(currentDict.getLabel());
        tradeRadioGroup = (RadioGroup) mRootView
                .findViewById(R.id.trade_ggt_layout);
        hgtRadioButton = (RadioButton) mRootView
                .findViewById(R.id.hgt_radio_button);
        sgtRadioButton = (RadioButton) mRootView
                .findViewById(R.id.sgt_radio_button);
        // The listener is attached before any channel is chosen, so later setChecked calls in
        // selectHgt and selectSgt reach switchChannel through it.
        tradeRadioGroup.setOnCheckedChangeListener(new ChannelCheckListener());
        // Authentication comes from TradeRule here. No radio is checked yet, so on the buy page
        // updateButtonText shows the generic label.
        hgtAuthenticated = TradeRule.isHgtAuthenticated();
        sgtAuthenticated = TradeRule.isSgtAuthenticated();
        updateButtonText();
    }

    private boolean isNotAuthorized(boolean isHgt) {
        // Only the asked channel's own flag counts. For example, isHgt true with hgtAuthenticated
        // false gives true whatever sgtAuthenticated holds.
        return (isHgt && !hgtAuthenticated)
                || (!isHgt && !sgtAuthenticated);
    }

    /**
     * 切换通道
     */
    private void switchChannel(boolean isHgt, boolean reCalculateVolume) {
        // Callers set notAuthorized for the channel being switched to before calling, so the tip
        // and the dialog type (0 or 1) match isHgt.
        if (notAuthorized) {
            if (isHgt) {
                showUnauthorizedDialog(0);
                tipsView.setText(getResources()
                        .getString(
                                R.string.ggt_unauthorized_title_hgt_frame));
                tipsView.setTextColor(getResources()
                        .getColor(R.color.color_orange7));
                tipsView.setVisibility(View.VISIBLE);
            } else {
                showUnauthorizedDialog(1);
                tipsView.setText(getResources()
                        .getString(
                                R.string.ggt_unauthorized_title_sgt_frame));
                tipsView.setTextColor(getResources()
                        .getColor(R.color.color_orange7));
                tipsView.setVisibility(View.VISIBLE);
            }
        } else {
            tipsView.setVisibility(View.INVISIBLE);
        }
        // Every switch resets the volume hint and clears the volume, so no volume from the earlier
        // channel carries over.
        volumeView.setHint(R.string.trade_please_input_vol);
        volumeView.setText("");
        updateButtonText();
        // tradeChannel is set after updateButtonText, because the label reads the radios rather
        // than this field.
        if (isHgt) {
            tradeChannel = "HG";
        } else {
            tradeChannel = "S";
        }
        // Queries run only when the channel is authorized and a recalculation was asked for.
        // submitBuyOrder(true) forces the query, and then refreshMaxVolume runs.
        if (!notAuthorized && reCalculateVolume) {
            submitBuyOrder(true);
            refreshMaxVolume();
        }
    }

    protected abstract void refreshMaxVolume();

    /** Asks what may be entrusted again (the buy page: what may be bought, of a holding or not). */
    public void submitBuyOrder(boolean force) {
        // By default this goes to requestMaxNumber. The buy page overrides it with its holding and
        // max-buy queries.
        requestMaxNumber(force);
    }

    /** The HK connect buy page's name of the key that confirms the order ({@link #getTradeType}). */
    protected int getTradeCode() {
        return super.getTradeType();
    }

    @Override
    protected int getTradeType() {
        // getTradeType is answered through getTradeCode. The default getTradeCode calls the
        // parent's getTradeType, not this one, so the two never loop.
        return getTradeCode();
    }

    /** The HK connect buy page's name of onPriceUpdated: a quote's price came. */
    @Override
    protected void onPriceUpdated(String price, String extra) {
        onPriceResult(price, extra);
    }

    protected void onPriceResult(String price, String change) {
    }

    /** The buy page's confirmation of the order. */
    @Override
    public void confirmSell() {
        showBuyConfirmDialog();
    }

    /** The input the buy page kept, "" for none. */
    protected String getSavedInput() {
        return "";
    }

    /** The input the sell page kept, "" for none. */
    protected String getStoredSellValue() {
        return "";
    }

    protected abstract void updateButtonText();

    /**
     * type : 0 沪港通未权限 1 深港通未权限 2 港股通未权限
     */
    protected void showUnauthorizedDialog(final int type) {
        // Only one unauthorized dialog shows at a time, and a request of another type while one is
        // showing is dropped.
        if (unauthorizedDialog == null
                || !unauthorizedDialog.isShowing()) {
            String title = "", message = "";
            // Any type other than 0, 1 or 2 leaves the title and message empty.
            switch (type) {
            case 0:
                title = mActivity.getResources().getString(
                        R.string.ggt_unauthorized_title_hgt);
                message = mActivity.getResources().getString(
                        R.string.ggt_unauthorized_message_hgt);
                break;
            case 1:
                title = mActivity.getResources().getString(
                        R.string.ggt_unauthorized_title_sgt);
                message = mActivity.getResources().getString(
                        R.string.ggt_unauthorized_message_sgt);
                break;
            case 2:
                title = mActivity.getResources().getString(
                        R.string.ggt_unauthorized_title);
                message = mActivity.getResources().getString(
                        R.string.ggt_unauthorized_message);
                break;
            }

            String rightButtonText = mActivity.getResources()
                    .getString(R.string.ggt_unauthorized_right_btn);
            String leftButtonText = mActivity.getResources()
                    .getString(R.string.ggt_unauthorized_left_btn);
            unauthorizedDialog = DialogUtils.createAlertDialogTwoButtons(
                    mActivity, title, message, rightButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            // The confirm button dismisses the dialog and goes to the authority
                            // page.
                            unauthorizedDialog.dismiss();
                            openQuickTrade();
                        }
                    }, leftButtonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            unauthorizedDialog.dismiss();
                            // Type 2 means neither channel is authenticated, so the page cannot be
                            // used. This button, a back-key cancel, or either one closes the
                            // activity, and touches outside do not cancel the dialog.
                            if (type == 2) {
                                mActivity.finish();
                            }
                        }
                    });
            if (type == 2) {
                unauthorizedDialog.setCanceledOnTouchOutside(false);
            }
            unauthorizedDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (type == 2) {
                                mActivity.finish();
                            }
                        }
                    });
            unauthorizedDialog.show();
        }

    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser) {
        super.onVisibilityChanged(visibleToUser);
        this.visibleToUser = visibleToUser;
        if (visibleToUser) {
            // Authentication is checked each time the page becomes visible, including on return
            // from the authority page.
            checkAuthorization();
        }
    }

    // 跳转开通港股通权限页面，返回后重新查询权限
    private void openQuickTrade() {
        // The flag is set before leaving, so the return visit asks the server for privileges
        // instead of reading TradeRule directly.
        quickTradePending = true;
        Uri uri = Uri.parse("dfcft://quicktrade").buildUpon()
                .appendQueryParameter("tradeflag", "webh5")
                .appendQueryParameter("is_trade_shortcut", "1")
                .appendQueryParameter("url", "/GGT/Step1_App").build();
        // The URI is opened only when CustomURL accepts it. If it does not, nothing opens and
        // quickTradePending stays set.
        if (CustomURL.canHandle(uri.toString())) {
            CustomURL.handle(uri.toString());
        }
    }

    private void checkAuthorization() {
        // Without a pending authority visit, the TradeRule values are read and the channels are
        // refreshed at once.
        if (!quickTradePending) {
            hgtAuthenticated = TradeRule.isHgtAuthenticated();
            sgtAuthenticated = TradeRule.isSgtAuthenticated();
            refreshChannelState();
            return;
        }
        // With a visit pending, a privilege request is sent, and its reply arrives in completed.
        TradeRequest request = new GgtPrivilegeRequestBuilder().build();
        sendRequest(new TradeNetworkRequest(request, 0, null));
    }

    @Override
    protected void completed(TradeResponse result) {
        if (result instanceof TradeNetworkResponse) {
            TradeNetworkResponse responseResult = (TradeNetworkResponse) result;
            // Only replies with message id 2014 are handled, and any other reply is ignored here.
            if (responseResult.getHeader().getmMsgId() == 2014) {
                final HolderListResult response = new HolderListResult(
                        responseResult);
                if (response.isSuccess()) {
                    // UserInfo is updated with the holder list first, and then TradeRule is read
                    // again for both channels.
                    UserInfo.getInstance()
                            .updateGgtPreviledge(response.getHolderList());
                    hgtAuthenticated = TradeRule.isHgtAuthenticated();
                    sgtAuthenticated = TradeRule.isSgtAuthenticated();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The pending flag is cleared on the UI thread together with the
                            // refresh. A failed reply leaves it set, so the next visible state
                            // sends the request again.
                            quickTradePending = false;
                            refreshChannelState();
                        }
                    });
                }
            }
        }
    }

    private void refreshChannelState() {
        // Nothing is done once the activity is gone or finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        // With no stock chosen, the account's authentication alone decides, and no volume is
        // queried.
        if (currentStock == null) {
            selectDefaultChannel(false);
            return;
        }

        // With a stock, the account and the stock's flags decide together. If neither channel is
        // authenticated, the type 2 dialog shows. A stock marked for both channels uses the
        // default choice, a stock marked for one enables and checks only that radio, and a stock
        // marked for neither disables both radios.
        if (!hgtAuthenticated && !sgtAuthenticated) {
            showUnauthorizedDialog(2);
            notAuthorized = true;
        } else if (huGangTongFlag == HuGangTongFlag.HGT) {
            if (shenGuTongFlag == ShenGuTongFlag.SGT) {
                selectDefaultChannel(true);
            } else {
                hgtRadioButton.setEnabled(true);
                sgtRadioButton.setEnabled(false);
                chooseChannel(true, true);
            }
        } else {
            if (shenGuTongFlag == ShenGuTongFlag.SGT) {
                hgtRadioButton.setEnabled(false);
                sgtRadioButton.setEnabled(true);
                chooseChannel(false, true);
            } else {
                hgtRadioButton.setEnabled(false);
                sgtRadioButton.setEnabled(false);
                // clearCheck fires the listener with an id that matches neither radio, so
                // switchChannel is not called and tradeChannel keeps its last value.
                tradeRadioGroup.clearCheck();
            }
        }
    }

    private void selectDefaultChannel(boolean reCalculateVolume) {
        // Both radios are enabled here, and the account decides which one is checked.
        sgtRadioButton.setEnabled(true);
        hgtRadioButton.setEnabled(true);
        if (hgtAuthenticated) {
            if (sgtAuthenticated) {
                // When both channels are authenticated, the stored default channel decides, and a
                // value matching neither label checks no radio.
                String channelType = TradeUtil.getDefaultChannel(getContext());
                if ("沪港通".equals(channelType)) {
                    chooseChannel(true, reCalculateVolume);
                } else if ("深港通".equals(channelType)) {
                    chooseChannel(false, reCalculateVolume);
                }
            } else {
                chooseChannel(true, reCalculateVolume);
            }

        } else {
            if (sgtAuthenticated) {
                chooseChannel(false, reCalculateVolume);
            } else {
                // Here notAuthorized is set only when neither channel is authenticated. In the
                // other cases selectHgt, selectSgt or the listener sets it.
                showUnauthorizedDialog(2);
                notAuthorized = true;
            }
        }
    }

    private void chooseChannel(boolean isHgt, boolean reCalculateVolume) {
        if (isHgt) {
            selectHgt(reCalculateVolume);
        } else {
            selectSgt(reCalculateVolume);
        }
    }

    private void selectHgt(boolean needCalculateVolume) {
        // An already checked radio fires no change event, so switchChannel is called directly with
        // the given flag. An unchecked radio is checked, and ChannelCheckListener then runs
        // switchChannel with recalculation on.
        if (hgtRadioButton.isChecked()) {
            notAuthorized = isNotAuthorized(true);
            switchChannel(true, needCalculateVolume);
        } else {
            hgtRadioButton.setChecked(true);
        }
    }

    private void selectSgt(boolean needCalculateVolume) {
        if (sgtRadioButton.isChecked()) {
            notAuthorized = isNotAuthorized(false);
            switchChannel(false, needCalculateVolume);
        } else {
            sgtRadioButton.setChecked(true);
        }
    }

    @Override
    protected void onAccountChanged() {
        super.onAccountChanged();
        // The channels are checked again with the stored authentication and flags.
        refreshChannelState();
    }

    @Override
    protected void onFlagsChanged(HuGangTongFlag huGangTongFlag,
            ShenGuTongFlag shenGuTongFlag) {
        // The flags are always stored. The refresh waits while an authority visit is pending or
        // the page is hidden, and onVisibilityChanged catches up later.
        this.huGangTongFlag = huGangTongFlag;
        this.shenGuTongFlag = shenGuTongFlag;
        if (!quickTradePending && visibleToUser) {
            refreshChannelState();
        }
    }

    @Override
    public void onQuoteUpdate(String zxjg, String strZdf) {

    }

    @Override
    public void onOrderReset() {

    }

    @Override
    public void onRefreshDone() {

    }

    @Override
    public void onDataReset() {

    }

    @Override
    public void onEntrustSuccess(final BuySellEntrust wtData) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only an entrust with a non-empty getmWtbh gets a success message, and any other
                // entrust passes without one.
                if (wtData != null
                        && !TextUtils.isEmpty(wtData.getmWtbh())) {
                    String message = getContext().getResources()
                            .getString(
                                    R.string.ggt_trade_entrust_success,
                                    wtData.getmWtbh());
                    showEntrustMessage(message);
                }
            }
        });

    }

    @Override
    public void onEntrustError(final String message) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showEntrustMessage(message);
            }
        });
    }

    @Override
    protected void refreshBlocked() {
        // bottomFragment may be unset, hence the check. The page is then treated as shown again,
        // so authentication is rechecked.
        if (bottomFragment != null) {
            bottomFragment.refresh();
        }
        onVisibilityChanged(true);
    }

    @Override
    public void onReferenceRate(final String rate) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The rate is set first, and then update and invalidate redraw the view, all on
                // the UI thread.
                referenceRateView.setReferenceRate(rate);
                referenceRateView.update();
                referenceRateView.invalidate();
            }
        });
    }

    @Override
    protected void showDictPicker(String title) {
        DictPickerDialog dictPickerDialog = new DictPickerDialog(
                mActivity);
        dictPickerDialog.setType(8);
        dictPickerDialog.setData(currentDict, getHkTradeDicts());
        dictPickerDialog.setOnDictSelectListener(new DictPickerDialog.DictSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSelected(HkTradeDict dict) {
                // Picking the current type again only hides the keyboard. A new type relabels the
                // text and queries again without forcing.
                if (currentDict != dict) {
                    currentDict = dict;
                    entrustTypeView.setText(currentDict.getLabel());
                    submitBuyOrder(false);
                }

                KeyboardManager.getInstance().hideKeyboard();
            }
        });
        dictPickerDialog.show();
    }

    protected abstract List<HkTradeDict> getHkTradeDicts();

    public void showEntrustMessage(String tips) {
        // Null or empty text shows nothing. When the dialog button is pressed, the volume is
        // cleared, the bottom list is refreshed and the max is queried again.
        if (tips != null && tips.length() > 0) {
            showMessageDialog(tips,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    volumeView.setText("");
                                    bottomFragment.refresh();
                                    submitBuyOrder(false);
                                }
                            });
        }
    }

    @Override
    protected void submitOrder() {
        // The checked radio's authentication is tested first, and a missing one shows that
        // channel's dialog. With neither radio checked, the order goes straight to prepareEntrust.
        if (sgtRadioButton.isChecked() && !sgtAuthenticated) {
            showUnauthorizedDialog(1);
        } else if (hgtRadioButton.isChecked() && !hgtAuthenticated) {
            showUnauthorizedDialog(0);
        } else {
            tradePresenter.prepareEntrust(
                    stockCodeView.getText().toString().trim(),
                    priceView.getRealText().toString().trim(),
                    volumeView.getRealText().toString().trim(),
                    quote);
        }
    }

    /**
     * Every check change recalculates the volume. notAuthorized is set for the newly checked
     * channel before switchChannel reads it.
     */
    private class ChannelCheckListener
            implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group,
                @IdRes int checkedId) {
            LogHelper.Logger.e(TAG ,"onCheckedChanged!!!!!");
            if (checkedId == hgtRadioButton.getId()) {
                notAuthorized = isNotAuthorized(true);
                switchChannel(true, true);
            } else if (checkedId == sgtRadioButton.getId()) {
                notAuthorized = isNotAuthorized(false);
                switchChannel(false, true);
            }
        }
    }
}
