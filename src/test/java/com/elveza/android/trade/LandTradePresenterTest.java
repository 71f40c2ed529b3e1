/*
 * Drives the quick panel's presenter through two fake views that only record what it does: the
 * trade view keeps the last price and amount filled, and the tips view keeps the last tip id
 * shown. Each test calls the presenter and then reads those records. JUnit builds a fresh instance
 * per test, so the records start at null and 0.
 */
package com.elveza.android.trade;

import android.app.Application;

import com.elveza.android.common.presenter.LandTradePresenter;
import com.elveza.android.common.view.InputTipsView;
import com.elveza.android.common.view.TradeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** The quick panel's inputs: price and amount steps, parts of what may be entrusted, limit tips. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandTradePresenterTest {

    /**
     * Slot 0 holds the last price filled and slot 1 the last amount; a later fill overwrites its
     * slot, and a call that fills nothing leaves the old value.
     */
    private final String[] shown = new String[2];
    /**
     * Price and amount tips share this field, so only the most recent show or dismiss counts; any
     * dismiss resets it to 0.
     */
    private int tip;

    private final TradeView view = new TradeView() {
        @Override
        public void fillPrice(String price) {
            shown[0] = price;
        }

        @Override
        public void fillAmount(String amount) {
            shown[1] = amount;
        }
    };

    private final InputTipsView tips = new InputTipsView() {
        @Override
        public void showPriceTips(int messageId) {
            tip = messageId;
        }

        @Override
        public void showAmountTips(int messageId) {
            tip = messageId;
        }

        @Override
        public void dismissPriceTips() {
            tip = 0;
        }

        @Override
        public void dismissAmountTips() {
            tip = 0;
        }
    };

    @Test
    public void pricesStepByTheirLastDecimalAndAmountsByLots() {
        LandTradePresenter buy = new LandTradePresenter(view, tips, true);
        // With 2 decimals the step is 0.01, so 6.66 becomes 6.67.
        buy.increasePrice("6.66", 2);
        assertEquals("6.67", shown[0]);
        // One step of 0.001 down from 0.001 would reach zero; the price slot is expected to keep
        // 6.67 from the step before, so no price is filled here.
        buy.decreasePrice("0.001", 3);
        assertEquals("6.67", shown[0]);
        // Amounts move to whole lots of 100: 150 goes up to 200 and down to 100.
        buy.increaseAmount("150");
        assertEquals("200", shown[1]);
        buy.decreaseAmount("150");
        assertEquals("100", shown[1]);
    }

    @Test
    public void partsOfWhatMayBeEntrustedAreWholeLotsAndASellOfAllKeepsOddLots() {
        LandTradePresenter buy = new LandTradePresenter(view, tips, true);
        buy.setAvailableAmount("14900");
        // A third of 14900 is 4966.67, which falls to the whole lot 4900.
        buy.fillAmountByRatio(3);
        assertEquals("4900", shown[1]);
        LandTradePresenter sell = new LandTradePresenter(view, tips, false);
        sell.setAvailableAmount("1050");
        // Selling all of 1050 keeps the odd 50, while half of it, 525, falls to the lot 500.
        sell.fillAmountByRatio(1);
        assertEquals("1050", shown[1]);
        sell.fillAmountByRatio(2);
        assertEquals("500", shown[1]);
    }

    @Test
    public void aPriceOutsideTheLimitsAndTooLargeAnAmountGetTips() {
        LandTradePresenter buy = new LandTradePresenter(view, tips, true);
        // 7.50 is above the upper limit of 7.28, so the buy tip for that limit shows; 6.70 lies
        // between the limits and dismisses it.
        buy.checkPriceRange("7.50", "7.28", "5.96");
        assertEquals(R.string.trade_buy_price_big_limit_up, tip);
        buy.checkPriceRange("6.70", "7.28", "5.96");
        assertEquals(0, tip);
        buy.setAvailableAmount("1000");
        // 1100 is more than the 1000 available, so the exceed tip shows.
        buy.onAmountInput("1100");
        assertEquals(R.string.trade_stocknum_buy_exceed_max_message, tip);
    }
}
