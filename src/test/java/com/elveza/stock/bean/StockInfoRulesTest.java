/*
 * Checks how StockInfo turns scaled integer quote numbers into display strings. Rows built as
 * DataBundle maps are parsed by StockListUtil and shown with each stock's own decimal count. They
 * are then written to and read back from the self-stock cache, which must return the same strings.
 * A second test builds StockInfo directly, checking the change, percent and P/E derived from price
 * and previous close, and the placeholders when both are zero.
 */
package com.elveza.stock.bean;

import android.app.Application;

import com.elveza.android.data.DataBundle;
import com.elveza.android.stocktable.cache.StockListCache;
import com.elveza.android.stocktable.helper.StockListUtil;
import com.elveza.android.util.AppContext;
import com.elveza.library.cache.db.DbCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** A quote row's prices shown with the stock's decimals, the change and P/E rules of StockInfo, and the cached self-stock list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockInfoRulesTest {

    /**
     * Prices and changes are integers scaled by 10^decimal, and CHANGE_RATE is in hundredths of a
     * percent. For example, with decimal 2, preClose 650 shows as 6.50 and changeRate 246 as
     * 2.46%.
     */
    private static DataBundle row(String code, String exchangeCode, int decimal, int preClose, long price, int changeRate, int change) {
        Map<String, Object> raw = new HashMap<>();
        raw.put("CODE", code);
        raw.put("EXCHANGE_CODE", exchangeCode);
        raw.put("NAME", exchangeCode);
        raw.put("DECIMAL", decimal);
        raw.put("PRE_CLOSE", preClose);
        raw.put("PRICE", price);
        raw.put("CHANGE_RATE", changeRate);
        raw.put("CHANGE", change);
        return new DataBundle(raw);
    }

    private static String shown(StockInfo stock) {
        return stock.getDisplayCode() + " " + stock.getDisplayLastSale() + " " + stock.getDisplayNetDelta() + " "
                + stock.getDisplayParentChg() + " " + stock.getDisplayYesterdayClosePrice();
    }

    @Test
    public void realtimeRowsShowTheStocksDecimalsAndAreCached() {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The database cache is set up as well, since the self-stock cache is written and read in
        // the second half of this test.
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        List<StockInfo> stocks = StockListUtil.parseRealtimeList(Arrays.asList(
                row("HK|00700", "00700", 3, 380000, 385000, 132, 5000),
                row("SH600000", "600000", 2, 650, 666, 246, 16)), null);
        // The code HK|00700 shows as 00700. At three decimals 385000 becomes 385.000, 5000 becomes
        // 5.000 and 380000 becomes 380.000.
        assertEquals("00700 385.000 5.000 1.32% 380.000", shown(stocks.get(0)));
        assertEquals("600000 6.66 0.16 2.46% 6.50", shown(stocks.get(1)));

        StockListCache.SelfStockCache.setSelfStockList(stocks);
        List<StockInfo> cached = StockListCache.SelfStockCache.getSelfStockList();
        // Comparing display strings checks that the cache keeps code, decimals, price, change and
        // close for each row.
        assertEquals(shown(stocks.get(0)), shown(cached.get(0)));
        assertEquals(shown(stocks.get(1)), shown(cached.get(1)));
    }

    @Test
    public void changeComesFromTheCloseAndPeFromTheEarnings() {
        // Price 1050 and close 1000 at two decimals give 10.50 and 10.00. The change is 50, shown
        // as 0.50, and the rate is 50 / 1000, shown as 5.00%.
        StockInfo stock = new StockInfo("SZ000001", "平安银行", 2, 1050, 1000);
        assertEquals("000001 10.50 0.50 5.00% 10.00", shown(stock));
        // P/E = price x 250000000 x season / eps
        stock.setPE(250000000L, 2, 0);
        // With eps 250000000 and season 2, 10.50 × 250000000 × 2 / 250000000 gives 21.00.
        assertEquals("21.00", stock.getDisplayPE());

        // no price and no close: placeholders, no percent sign
        StockInfo none = new StockInfo("SZ000002", "万科A", 2, 0, 0);
        // A zero price and a zero close both show as --, the change percent included.
        assertEquals("--", none.getDisplayLastSale());
        assertEquals("--", none.getDisplayParentChg());
    }
}
