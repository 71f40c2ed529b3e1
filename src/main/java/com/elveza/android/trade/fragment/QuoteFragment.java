/*
 * Sits between trade screens and quote requests. It receives quote events through postMessage,
 * handles them on the main thread, and redraws the five-level buy/sell panel and the minute chart.
 * Subclasses are notified through empty hook methods they override, such as onQuoteUpdate,
 * onQuoteFiveUpdated, onQuoteCleared, onQuoteMessage, onFiveBuy and onFiveSell. The chart's time
 * range is chosen from marketType. The bid and ask prices offered to subclasses fall back to the
 * latest price and then the previous close.
 */
package com.elveza.android.trade.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.trade.R;
import com.elveza.android.trade.chart.FiveBSView;
import com.elveza.android.trade.chart.MinuteView;
import com.elveza.android.trade.controller.QuoteController;
import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.service.trade.bean.quote.MinuteViewData;

/**
 * 
 * Title: QuoteFragment
 * 
 * @Package com.elveza.android.trade.fragment
 * @Description tradeBase有关于行情的又一中间层
 */
public class QuoteFragment extends QuoteRequestFragment {
    /**
     * Latest price string copied from quoteData on every what 1 update.
     */
    protected String latestPrice = "";
    /**
     * Decimal places from the controller's minute data. getSalePrice and getBuyPrice format with
     * it, and it stays 0 until the first update.
     */
    protected int decimalDigits;
    protected FrameLayout minuteContainer;
    protected boolean flagF = false;
    protected boolean flagG = false;

    /**
     * Main-looper handler for postMessage. what 1 applies a quote update and what 3 resets and
     * redraws the minute chart.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    handleQuoteUpdate();
                    break;
                case 3:
                    // Posted by clearQuoteData after the chart has been given empty data. It
                    // relies on minuteView already existing.
                    minuteView.getMinView().reset();
                    minuteView.getMinView().invalidate();
                    break;
            }
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps an activity the base class may already have stored, and falls back to getActivity
        // otherwise.
        mActivity = mActivity == null ? getActivity() : mActivity;
    }

    protected void onInputBound(EditTextWithDel inputCode) {
    }

    protected void onQuoteUpdate(String salePrice, String buyPrice) {
    }

    protected void onQuoteFiveUpdated() {
    }

    protected void onQuoteCleared() {
    }

    protected void onQuoteMessage(String message) {
    }

    /**
     * init minute view
     */
    protected void initMinuteView() {
        if (minuteContainer != null) {
            Logger.i(TAG, "add minute view!");
            if (marketType == TYPE_MINUTE_SIMPLE) {
                minuteView = new MinuteView(mActivity.getApplicationContext());
            } else {
                MinuteViewData minuteViewData = new MinuteViewData();
                fillMinuteTimeRange(minuteViewData);
                minuteView = new MinuteView(mActivity.getApplicationContext(), minuteViewData);
            }
            minuteContainer.removeAllViews();
            minuteContainer.addView(minuteView);
        }
    }

    /**
     * Day and extra sessions get 09:00 to 16:00. The night session uses the configured start and
     * end, defaults empty values to 22:30 and 05:00, and blanks middleTime. Any other market type
     * leaves the data untouched.
     */
    private void fillMinuteTimeRange(MinuteViewData minuteViewData) {
        if (marketType == TYPE_DAY_SESSION
                || marketType == TYPE_EXTRA_SESSION) {
            minuteViewData.startTime = "09:00";
            minuteViewData.endTime = "16:00";
        } else if (marketType == TYPE_NIGHT_SESSION) {
            String start = HkTradeDictHelper.getStartTime();
            String end = HkTradeDictHelper.getEndTime();
            minuteViewData.startTime = TextUtils.isEmpty(start) ? "22:30" : start;
            minuteViewData.middleTime = "";
            minuteViewData.endTime = TextUtils.isEmpty(end) ? "05:00" : end;
        }
    }

    /**
     * Tapping a level calls onFiveBuy if isBuy is set, otherwise onFiveSell if isSale is set. The
     * price is always passed on to onQuoteMessage, even when neither flag is set.
     */
    protected void initBsView(View v) {
        fiveBsView = (FiveBSView) v.findViewById(R.id.bsview);
        fiveBsView.setFiveBuySellValueListener(new FiveBSView.FiveBuySellValueListener() {
            @Override
            public void onValueChanged(boolean isBuy, boolean isSale, String price) {

                if (isBuy) {
                    onFiveBuy();
                } else if (isSale) {
                    onFiveSell();
                }
                onQuoteMessage(price);
            }
        });
    }

    protected void onFiveBuy() {

    }

    protected void onFiveSell() {

    }

    /**
     * Routes quote events from the base class onto this main-thread handler, so views are only
     * touched on the UI thread.
     */
    @Override
    protected void postMessage(int what, Object arg) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = arg;
        handler.sendMessage(msg);
    }

    /**
     * Reads the decimal places and the latest price, then redraws the five-level panel.
     * onQuoteFiveUpdated runs on every update, even with no controller.
     */
    private void handleQuoteUpdate() {
        if (quoteController != null) {
            decimalDigits = quoteController.getMinuteViewData().decLen;

            if (quoteData != null) {
                latestPrice = quoteData.getStrNewPrice();
            }
            if (fiveBsView != null) {
                fiveBsView.updateView();
                fiveBsView.invalidate();
            }

            // 非推送数据时通知子类当前卖一、买一价
            Logger.e(TAG, "initQuoteFiveData() push=" + (quoteData != null && quoteData.isPush()));
            // fivePending is cleared on the first non-push quote. Subclasses therefore get the
            // opening ask and bid once per pending request, not on every pushed tick.
            if (fivePending && quoteData != null && !quoteData.isPush()) {
                fivePending = false;
                onQuoteUpdate(getSalePrice(), getBuyPrice());
            }
        }
        onQuoteFiveUpdated();
    }

    /**
     * Uses the first ask level. If it is 0 or below, it falls back to the latest price and then to
     * the previous close. For example, sale1 = 0 with newPrice = 1234 formats 1234 with
     * decimalDigits. It returns an empty string when the panel or its data is missing, or when all
     * three values are 0 or below.
     */
    protected String getSalePrice() {
        if (fiveBsView == null || fiveBsView.getFivePriceData() == null)
            return "";
        long newPrice = fiveBsView.getFivePriceData().sale1;
        if (newPrice <= 0)
            newPrice = fiveBsView.getNewPrice();
        if (newPrice <= 0)
            newPrice = fiveBsView.getYesterdayClosePrice();
        if (newPrice > 0) {
            return DataDefaults.formatPrice(newPrice, decimalDigits);
        }
        return "";
    }

    /**
     * Same fallback chain as getSalePrice, starting from the first bid level buy1.
     */
    protected String getBuyPrice() {
        if (fiveBsView == null || fiveBsView.getFivePriceData() == null)
            return "";
        long newPrice = fiveBsView.getFivePriceData().buy1;
        if (newPrice <= 0)
            newPrice = fiveBsView.getNewPrice();
        if (newPrice <= 0)
            newPrice = fiveBsView.getYesterdayClosePrice();
        if (newPrice > 0) {
            return DataDefaults.formatPrice(newPrice, decimalDigits);
        }
        return "";
    }

    @Override
    protected void clearQuoteData() {
        Logger.i(TAG, "clearQuoteData!" + fiveBsView);
        // 清空行情控制器中的数据
        quoteController = new QuoteController();
        fillMinuteTimeRange(quoteController.getMinuteViewData());
        // 清空五档盘口的数据和界面
        if (fiveBsView != null) {
            fiveBsView.setData(quoteController, null);
            fiveBsView.updateView();
            fiveBsView.invalidate();
        }

        // 清空分时线的数据和界面
        MinuteViewData minuteViewData = new MinuteViewData();
        fillMinuteTimeRange(minuteViewData);
        minuteView.getMinView().setMinuteViewData(minuteViewData);
        postMessage(3, 0);
        onQuoteCleared();
    }

    /**
     * 过滤掉非数字开头的股票代码
     */
    protected String filterDigits(String contractCode) {
        boolean leadingDigit = !TextUtils.isEmpty(contractCode) && contractCode.length() > 0
                && Character.isDigit(contractCode.charAt(0));
        return leadingDigit ? contractCode : "";
    }
}
