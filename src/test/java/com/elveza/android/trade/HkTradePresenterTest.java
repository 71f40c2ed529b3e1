/*
 * Checks that HkBuySellPresenter.checkOrder rejects an HK order with an empty code, an empty, zero
 * or non-numeric price, or an empty quantity, and confirms a complete one. Both view callbacks
 * append to one list, so the list holds the presenter's answers in call order.
 */
package com.elveza.android.trade;

import com.elveza.android.common.presenter.HkBuySellPresenter;
import com.elveza.android.common.view.TradeBaseView;
import com.elveza.android.common.view.TradeView2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The checks of an HK order before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class HkTradePresenterTest {

    private final List<String> shown = new ArrayList<>();
    private final HkBuySellPresenter presenter = new HkBuySellPresenter(new TradeView2() {
        @Override
        public void showConfirmDialog() {
            shown.add("confirm");
        }

    }, new TradeBaseView() {
        @Override
        public void showToast(int messageId) {
            // The message id is turned into its string through the Robolectric application, so the
            // assertion below compares the shown texts and not resource ids.
            shown.add(org.robolectric.RuntimeEnvironment.getApplication().getString(messageId));
        }
    }, true);

    @After
    public void release() {
        // Runs after every test so the presenter's bus registration does not outlive the test.
        presenter.unregisterBus();
    }

    @Test
    public void anOrderIsConfirmedOnlyWithACodeAPositivePriceAndAQuantity() {
        // Each call breaks one field and adds exactly one entry: the code check comes first, then
        // the price, then the quantity. A price of "0" and a price of "2a" each get their own
        // message.
        presenter.checkOrder("", "296.4", "100", null);
        presenter.checkOrder("00700", "", "100", null);
        presenter.checkOrder("00700", "0", "100", null);
        presenter.checkOrder("00700", "2a", "100", null);
        presenter.checkOrder("00700", "296.4", "", null);
        presenter.checkOrder("00700", "296.4", "100", null);
        // Only the last six entries are compared, so entries added before these calls do not
        // affect the result.
        assertEquals(java.util.Arrays.asList("证券代码不能为空", "请输入委托价格", "委托价格须大于0", "委托价格无效",
                "请输入买入数量", "confirm"), shown.subList(shown.size() - 6, shown.size()));
    }
}
