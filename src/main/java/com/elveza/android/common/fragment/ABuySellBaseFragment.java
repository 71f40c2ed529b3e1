/*
 * Provides the common base for buy/sell order screens on top of BuySellBaseFragment, holding the
 * order presenter, the selected entrust type, the bottom tab fragment and a notice popup.
 * Presenter callbacks for max amounts and failures are turned into messages with codes 1 (show max
 * amount), 2 (show error) and 3 (clear amount). A handler on the main looper applies them to the
 * views. Subclasses supply the recent-stock list, amount formatting, max-amount text and buy
 * ratio. Calls to loadStockData or cancelQuery made before the presenter exists are recorded in
 * needsQuery and the pending fields. setEntrustType keeps the field, its label and the presenter
 * in step.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.elveza.android.common.presenter.TradeOrderPresenter;
import com.elveza.android.common.view.TradeView;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.message.layerednotic.popws.NoticePopup;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeFrameFragment;
import com.elveza.android.trade.fragment.TradeTabBottomFragment;
import com.elveza.android.trade.fragment.ggt.GGTFrameFragment;
import com.elveza.android.trade.util.TradeDeviceUtil;
import com.elveza.android.trade.util.TradeRequestHelper;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.widget.EditTextStockQueryNew;
import com.elveza.android.trade.widget.EntrustTypeDialog;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.keyboard.base.KeyboardManager;
import com.elveza.service.trade.bean.NoticEntity;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.lib.SkinManager;

public abstract class ABuySellBaseFragment extends BuySellBaseFragment implements View.OnFocusChangeListener, TradeView {
    /**
     * Set by the subclass in initPresenter; requestQuote, cancelQuery and loadStockData check it
     * for null, while most other methods use it directly.
     */
    protected TradeOrderPresenter presenter;
    //委托方式
    protected EntrustTypeDialog.EntrustTypeDict entrustType;
    protected TradeTabBottomFragment tabBottomFragment;
    /**
     * Kept so onDestroy can dismiss a popup that is still showing.
     */
    private NoticePopup noticePopup;//公告

    /**
     * 当界面完全显示时，是否要去请求查询行情，
     * 此时presenter可能未初始化完成，再保存这个变量
     */
    protected boolean needsQuery = true;

    /**
     * Filled by loadStockData only while the presenter is still null.
     */
    protected String pendingCode;
    protected String pendingName;
    protected String pendingPrice;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_buy;
    }

    /**
     * 自定义操作事件
     */
    @Override
    protected void setupViews() {
        // Subclasses call this first and then add their own input setup.
        priceInput.setOnFocusChangeListener(this);
    }

    @Override
    protected boolean hasEntrustTypeSelector() {
        return true;
    }

    /**
     * 查询最大可买
     * 可卖
     */
    @Override
    protected void queryMaxAmount() {
        // Uses the code input's raw text rather than its current-code value, and sends the trimmed
        // price and amount along with it.
        String stockCode = stockCodeInput.getText().toString().trim();
        String stockPrase = priceInput.getRealText().toString().trim();
        String count = amountInput.getRealText().toString().trim();

        presenter.queryMaxAmount(stockCode, stockPrase, count);

    }

    /**
     * 弹出委托方式窗口
     */
    @Override
    protected void showEntrustTypeDialog(String entrustType) {
        EntrustTypeDialog dialog = new EntrustTypeDialog(mActivity);
        // The current type is passed as the selection, and the offered types are parsed from the
        // string argument.
        dialog.setTypes(this.entrustType, EntrustTypeDialog.parseTypes(entrustType));

        dialog.setOnTypeSelectListener(new EntrustTypeDialog.OnTypeSelectListener() {
            @Override
            public void onHelpClick() {
                Intent intent = ModuleRouter.get(H5Module.class).createIntent(mActivity);
                // HomeConfig2.load runs before tradeBaseUrl is read so that the help URL is built
                // from loaded config.
                HomeConfig2.load();
                intent.putExtra("url", HomeConfig2.tradeBaseUrl + "/TradeHelp/Index");
                intent.putExtra("TRADE_TITLE", mActivity.getResources().getString(R.string.trade_entrust_desc_title));
                intent.putExtra("isdisplayfuncid", false);
                mActivity.startActivity(intent);
            }

            @Override
            public void onTypeSelected(EntrustTypeDialog.EntrustTypeDict type) {
                // setEntrustType runs first so the presenter already holds the new type when
                // isLimitPrice is asked below.
                setEntrustType(type);
                //修改委托方式文字颜色
                entrustTypeText.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_16_1));

                //如果是限价单，启用买入价格输入框
                if (presenter.isLimitPrice()) {
                    priceInput.setEnabled(true);
                    priceInput.setClickable(true);
                    priceInput.setText("");
                    // These flags make the following applyPrice call run its body and keep the
                    // current amount, since clearAmountOnUpdate is false.
                    needsPriceUpdate = true;
                    priceInputReset = true;
                    clearAmountOnUpdate = false;
                    postMessage(1, Integer.valueOf(0));
                    applyPrice(getAvailableAmount(), getMaxAvailable());
                } else {//如果不是限价单，禁用买入价格输入框
                    // For non-limit types the price cannot be typed and shows the entrust-mode
                    // text instead of a number.
                    priceInput.setEnabled(false);
                    priceInput.setClickable(false);
                    priceInput.setText(mActivity.getResources().getString(R.string.trade_entrust_mode_text));
                }
                KeyboardManager.getInstance().hideKeyboard();
            }
        });
        dialog.show();
    }

    @Override
    public void requestQuote(boolean showLoading) {
        // Before the presenter exists this does nothing. Otherwise it passes the latest price and
        // yesterday's close, or "" when there is no quote yet.
        if (presenter != null) {
            presenter.queryQuote(stockCodeInput.getmCurrentCode(), stockCodeInput.getmCurrentName(), priceInput.getRealText().toString().trim()
                    , stockCodeInput.getmMarket(), latestPrice, quote != null ? quote.getStrYesterdayClosePrice() : "");
        }
    }

    @Override
    public void showGGTDialog(String msg) {
        // Acts only for Hong Kong Stock Connect stocks. Once the user has confirmed, the saved
        // flag makes later calls open the trade directly without the dialog.
        if (currentStock != null && currentStock.isGangGu()) {//如果是港股通
            if (TradeLocalManager.isShowGGTTradeDialog(mActivity)) {
                openGGTTrade();
            } else {
                DialogUtils.createAlertDialogTwoButtons(mActivity, "", msg, mActivity.getString(R.string.trade_ggt_button_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TradeLocalManager.saveGGTTradeDialog(mActivity);
                        openGGTTrade();
                    }
                }, "取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        }
    }

    @Override
    public void showConfirmDialog(String msg) {
        // Confirming this system prompt leads into the subclass's entrust confirmation dialog;
        // cancel only closes it.
        DialogUtils.createAlertDialogTwoButtons(mActivity, "系统提示", msg, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showEntrustConfirmDialog();
            }
        }, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * 买入价失去焦点,重新查询行情
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the price field re-queries the quote without a loading indicator.
        if (v.getId() == R.id.buy_sell_price) {//买入价
            if (!hasFocus) {
                requestQuote(false);
            }
        }
    }

    /**
     * Bound to the main looper so presenter callbacks from any thread touch views on the UI
     * thread; each case catches and prints its own exceptions.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    try {
                        // A null or empty payload, or no current stock, clears the max text.
                        if (!TextUtils.isEmpty((String) msg.obj) && currentStock != null) {
                            showMaxNumber((String) msg.obj);//展示买入最大数量
                            String buyNum = amountInput.getRealText().toString().trim();

                            // Example: ratio -1, the user typed 200 and the max is 1000; the
                            // amount stays 200. For a limit order with a set ratio, the formatted
                            // max replaces whatever was typed.
                            if (entrustType != null && presenter.isLimitPrice() && getMaxBuyNumber() != -1) {//限价买入，根据设置获取买入最大数量比例
                                amountInput.setText(formatPrice(msg.obj.toString()));//默认数量
                            } else {//否则只在数量为空时填入默认数量
                                if (TextUtils.isEmpty(buyNum)) {
                                    amountInput.setText(formatPrice(msg.obj.toString()));//默认数量
                                }
                            }

                        } else {//如果查询不到最大买入，清除
                            maxAmountText.setText("");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 2:
                    try {
                        if (msg.obj != null && !msg.obj.equals("")) {
                            String result = msg.obj.toString();
                            // A failure mentioning missing structured-fund qualified-investor
                            // permission shows a notice popup with a link unless the presenter
                            // suppresses notices; every other failure, or a suppressed one, shows
                            // a dialog whose button refreshes and re-queries the quote.
                            if (result.contains("未开通分级基金合格投资者权限")) {//用于交易失败弹出的界面
                                if (!presenter.isNoticeSuppressed()) {
                                    NoticEntity data = new NoticEntity();
                                    data.setTitle("温馨提示");
                                    data.setShowType(0);//文字展示
                                    // The link target is the structured-fund page path with the
                                    // user query appended by TradeRequestHelper.
                                    data.setContent(getContext().getResources().getString(R.string.trade_fjjj_link, TradeRequestHelper.appendUserQuery("/StructuredFund/Index_App")));
                                    data.setBtnText("确定");
                                    noticePopup = new NoticePopup(getContext(), data);//这里传入当前的页面
                                    noticePopup.show();
                                } else {
                                    showMessageDialog((String) msg.obj, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            //刷新数据
                                            refresh();
                                            requestQuote(false);
                                        }
                                    });
                                }
                            } else {
                                showMessageDialog((String) msg.obj, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        //刷新数据
                                        refresh();
                                        requestQuote(false);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    amountInput.setText("");
                    break;
            }
        }
    };

    /**
     * 发送交易消息
     *
     * @param type
     * @param obj
     */
    public void sendHandlerMessage(int type, Object obj) {
        // Messages go to the main-thread queue in send order, which onEntrustFailed relies on.
        Message message = new Message();
        message.what = type;
        message.obj = obj;
        messageHandler.sendMessage(message);
    }

    /**
     * 处理最大买入数量
     */
    @Override
    public void onMaxBuyAmount(String amount) {
        // Max-buy and max-sell both use code 1, so the subclass's showMaxNumber and formatPrice
        // decide how each is shown.
        sendHandlerMessage(1, amount);
    }


    /**
     * 处理最大卖出数量
     */
    @Override
    public void onMaxSellAmount(String amount) {
        sendHandlerMessage(1, amount);
    }


    /**
     * 清除买入数量并提示
     */
    @Override
    public void onEntrustFailed(String message) {
        // Code 3 is sent before code 2, so the amount is already cleared when the error dialog
        // appears.
        sendHandlerMessage(3, message);//清除当前买入数量
        sendHandlerMessage(2, message);
    }

    /**
     * 交易失败提示
     */
    @Override
    public void onTradeFailed(String message) {
        sendHandlerMessage(2, message);
    }

    @Override
    protected boolean isLimitPriceEntrust() {
        return presenter.isLimitPrice();
    }


    @Override
    protected boolean isQuoteRefreshEnabled() {
        return true;
    }

    @Override
    protected void refreshBlocked() {
        // Refreshes the bottom tabs if they have been created, then runs the normal refresh path,
        // which also re-queries the quote with loading shown.
        if (null != tabBottomFragment) {
            tabBottomFragment.refresh();
        }
        handleRefresh(true);
    }

    @Override
    public void clearData() {
        // After the base clear, the tabs are refreshed only when the parent is a
        // TradeFrameFragment; other parents are left alone.
        super.clearData();
        //刷新母页面的tab数据
        if (getParentFragment() != null) {
            if (getParentFragment() instanceof TradeFrameFragment) {
                ((TradeFrameFragment) getParentFragment()).refreshTabs();
            }
        }
    }

    /**
     * 重置委托方式状态
     */
    @Override
    protected void resetEntrustType() {
        // Clears both the text and the tag of the max label, re-enables price entry and returns to
        // the limit type, using a different label colour than the one set after an explicit
        // selection.
        maxAmountText.setText("");
        maxAmountText.setTag(null);
        priceInput.setEnabled(true);
        priceInput.setClickable(true);
        //重置委托为限价委托
        setEntrustType(EntrustTypeDialog.EntrustTypeDict.xjwt);
        entrustTypeText.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_18_1));
    }

    @Override
    protected void dismissPriceKeyboard() {
        priceInput.hideKeyboard();
    }


    /**
     * Returns "" when the bottom tabs have not been created yet.
     */
    public String getTabBottomText(String buttonName) {
        if (tabBottomFragment != null) {
            return tabBottomFragment.getTabText(buttonName);
        } else {
            return "";
        }

    }

    @Override
    protected LinearLayout getBottomLayout() {
        // Requires the parent to be a GGTFrameFragment or a TradeFrameFragment; any other parent
        // makes the cast throw.
        return getParentFragment() instanceof GGTFrameFragment ? ((GGTFrameFragment) getParentFragment()).getBottomLayout()
                : ((TradeFrameFragment) getParentFragment()).getBottomLayout();
    }

    /**
     * 更新价格键盘上的快捷价格
     */
    @Override
    protected void updateKeyboardSubData() {
        // The keys stored here are the ones onKeyboardKey handles: the bottom-tab price for the
        // current code and the quote's top and down prices, each normalized before being shown.
        if (quote != null && currentStock != null) {
            Map<Integer, String> map = new HashMap<>();
            String tabPrice = normalizePrice(getTabBottomText(currentStock.getCode()));
            map.put(-26, tabPrice);
            map.put(-20, normalizePrice(quote.getStrTopPrice()));
            map.put(-21, normalizePrice(quote.getStrDownPrice()));
            if (priceInput != null) {
                priceInput.setKeyboardSubData(map);
            }
        }
    }

    @Override
    protected void onKeyboardKey(int keyCode) {
        // The tab-price key fills the raw tab text only when its normalized form is non-empty. The
        // top and down keys need both a quote and a current stock. The last handled key asks
        // basePresenter to query the current stock.
        switch (keyCode) {
            case -26:
                if (currentStock != null) {
                    String tabPrice = getTabBottomText(currentStock.getCode());
                    if (!TextUtils.isEmpty(normalizePrice(tabPrice))) {
                        fillPrice(tabPrice);
                    }
                }
                break;
            case -21:
                if (quote != null && currentStock != null) {
                    fillPrice(quote.getStrDownPrice());
                }
                break;
            case -20:
                if (quote != null && currentStock != null) {
                    fillPrice(quote.getStrTopPrice());
                }
                break;
            case -19:
                basePresenter.queryStock(currentStock);
                break;
            default:
                break;
        }
    }

    @Override
    protected List<EditTextStockQueryNew.StockSearchResult> getRecommendData() {
        Logger.i(TAG, "getRecommendData start");
        // Builds the code dropdown from the subclass's recent stocks, converting each record to a
        // search result.
        List<StockDataBaseHelper.StockRecord> sr = getRecentStocks();

        List<EditTextStockQueryNew.StockSearchResult> recommendList = new ArrayList<EditTextStockQueryNew.StockSearchResult>();
        for (StockDataBaseHelper.StockRecord tempItem : sr) {
            Logger.i(TAG, "getRecommendData start tempItem=" + tempItem);
            EditTextStockQueryNew.StockSearchResult item = new EditTextStockQueryNew.StockSearchResult();
            item.code = tempItem.code;
            item.pinyin = tempItem.pinyin;
            // Strips all whitespace from the name, so "AB C" becomes "ABC"; a null name stays
            // null.
            item.name = (tempItem.name != null) ? tempItem.name.replaceAll("\\s*", "") : tempItem.name;
            item.marketTypeName = StockDataBaseHelper.getMarketTypeName(tempItem);
            item.marketFlag = StockDataBaseHelper.getStockMarketFlagUseResult(mActivity, tempItem);
            // Records whose market flag cannot be resolved are dropped from the list.
            if (item.marketFlag != null) {
                recommendList.add(item);
            }
            Logger.i(TAG, "getRecommendData end tempItem=" + tempItem);
        }
        Logger.i(TAG, "getRecommendData end");
        return recommendList;
    }

    protected abstract List<StockDataBaseHelper.StockRecord> getRecentStocks();

    @Override
    public void handleRefresh(boolean ok) {
        super.handleRefresh(ok);
        // A successful refresh is followed by a quote request with the loading indicator shown.
        if (ok) {
            requestQuote(true);
        }
    }

    /**
     * 校验代码输入
     *
     * @param text
     * @return
     */
    @Override
    protected boolean isValidStockCode(String text) {
        // Accepts only six-character numeric text: "600000" passes, "60000" and "60000A" fail.
        return !TextUtils.isEmpty(text) && AccountCipher.isNumeric(text) && text.length() == 6;
    }

    protected abstract String formatPrice(String maxNumber);

    protected abstract void showMaxNumber(String maxNumber);

    protected abstract int getMaxBuyNumber();

    public void setNeedsPriceUpdate(boolean flag_tag_b2) {
        needsPriceUpdate = flag_tag_b2;
    }

    protected void setEntrustType(EntrustTypeDialog.EntrustTypeDict entrustType) {
        // The field, the on-screen label and the presenter's type are updated together, so every
        // change of type must go through here.
        this.entrustType = entrustType;
        entrustTypeText.setText(this.entrustType.getLabel());
        presenter.setEntrustType(this.entrustType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (noticePopup != null) {//避免Window leak错误
            noticePopup.dismiss();
        }
    }

    /**
     * 获取可用资金字符串
     *
     * @return
     */
    @Override
    protected String getAvailableAmount() {
        // TradeDeviceUtil returns -2 when no value is available, which becomes ""; any other value
        // is formatted with decimalDigits.
        return TradeDeviceUtil.getAvailableFunds(mActivity, accountKey) == -2L ? "" :
                DataDefaults.formatAmount(TradeDeviceUtil.getAvailableFunds(mActivity, accountKey), decimalDigits);
    }

    @Override
    protected String getMaxAvailable() {
        return TradeDeviceUtil.getMaxAvailableFunds(mActivity, accountKey) == -2L ? "" :
                DataDefaults.formatAmount(TradeDeviceUtil.getMaxAvailableFunds(mActivity, accountKey), decimalDigits);
    }

    public void cancelQuery() {
        // Without a presenter it records that no query should run later.
        if (presenter != null) {
            presenter.cancelQuery();
        } else {
            needsQuery = false;
        }
    }

    public void loadStockData(String code, String name, String price) {
        // Without a presenter the request is kept in the pending fields and needsQuery is set for
        // later.
        if (presenter != null) {
            presenter.loadStockData(code, name, price);
        } else {
            needsQuery = true;
            pendingCode = code;
            pendingName = name;
            pendingPrice = price;
        }
    }

    @Override
    public void onHoldingInfo(String info) {
    }

    @Override
    public void onCreditInfo(String info) {
    }
}
