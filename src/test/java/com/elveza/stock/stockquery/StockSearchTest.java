/*
 * Tests StockDataBaseHelper's search over the stock-code table and its update from a quote server
 * started on a stub server. Before each test the singleton's private instance field is cleared by
 * reflection, so getInstance builds a fresh helper on the shipped table. Searches are checked
 * through their first record, in market:code:name form, by code, pinyin initials, name and a Hong
 * Kong code. A one-digit query must also list index 399006. The update test waits for the table's
 * increment id to move from 100 to 102, then searches the updated table.
 */
package com.elveza.stock.stockquery;

import android.app.Application;
import android.os.Looper;

import com.elveza.android.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Stock search on the shipped stock-code database, and its update from the quote stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockSearchTest {

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // the helper is a singleton: an earlier test's stock screen or home may have updated it
        // from its quote stand-in; this test's code table is the shipped one, in its own files
        Field instance = StockDataBaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null target is allowed because the field is static. Setting it to null makes the
        // next getInstance create the helper again.
        instance.set(null, null);
    }

    private static String first(List<StockDataBaseHelper.StockRecord> records) {
        // Fails with a clear message, not an index or null error, when a query returns null or
        // nothing.
        assertTrue("no result", records != null && !records.isEmpty());
        // The market comes first: 1 for the Shanghai codes below, 116 for the Hong Kong one and 0
        // for the Shenzhen ones.
        return records.get(0).market + ":" + records.get(0).code + ":" + records.get(0).name;
    }

    @Test
    public void findsByCodePinyinInitialsAndName() {
        StockDataBaseHelper db = StockDataBaseHelper.getInstance();
        assertEquals("1:600000:浦发银行", first(db.queryStockList("600000")));
        assertEquals("1:600519:贵州茅台", first(db.queryStockList("gzmt")));
        assertEquals("1:600519:贵州茅台", first(db.queryStockList("茅台")));
        assertEquals("116:00700:腾讯控股", first(db.queryStockList("00700")));
    }

    @Test
    public void oneDigitAlsoFindsTheShanghaiAndShenzhenIndexesHoldingIt() {
        List<StockDataBaseHelper.StockRecord> found = StockDataBaseHelper.getInstance().queryStockList("6");
        StringBuilder codes = new StringBuilder();
        for (StockDataBaseHelper.StockRecord record : found) {
            codes.append(record.market).append(':').append(record.code).append(' ');
        }
        // Market 0 with code 399006 must be among the results for "6". The trailing space keeps a
        // longer code that begins with 399006 from matching.
        assertTrue(codes.toString(), codes.toString().contains("0:399006 "));
    }

    @Test
    public void codeTableTakesTheChangesOfTheQuoteServer() throws Exception {
        StubServer stub = StubServer.start();
        QuoteServer quotes = QuoteServer.start(stub);
        try {
            StockDataBaseHelper db = StockDataBaseHelper.getInstance();
            // The shipped table starts at increment id 100, so the update has to move it up by
            // two.
            assertEquals(100, db.getStockIncrementId());
            // The update has not finished when this returns, so the loop below polls the increment
            // id.
            db.updateStockTableData(null);
            // Runs up to 200 rounds of 50 ms looper time plus 20 ms sleep, and stops as soon as
            // the id reaches 102.
            for (int i = 0; i < 200 && db.getStockIncrementId() < 102; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            assertEquals(102, db.getStockIncrementId());
            // A pinyin-initials search on the updated table returns 002594 in market 0 as its
            // first record.
            assertEquals("0:002594:比亚迪", first(db.queryStockList("byd")));
        } finally {
            // The servers are stopped in finally, so a failed assertion does not leave them
            // running into later tests.
            quotes.stop();
            stub.stop();
        }
    }
}
