package com.elveza.stock.stockquery;

import android.app.Application;

import com.elveza.android.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockSearchTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static String first(List<StockDataBaseHelper.StockRecord> records) {
        assertTrue("no result", records != null && !records.isEmpty());
        return records.get(0).market + ":" + records.get(0).code + ":" + records.get(0).name;
    }

    @Test
    public void findsByCodePinyinInitialsAndName() {
        StockDataBaseHelper db = StockDataBaseHelper.getInstance();
        assertEquals("1:600000:浦发银行", first(db.queryStockList("600000")));
        assertEquals("1:600519:贵州茅台", first(db.queryStockList("gzmt")));
        assertEquals("1:600519:贵州茅台", first(db.queryStockList("茅台")));
        assertEquals("0:000002:万科Ａ", first(db.queryStockList("万科a")));
    }
}
