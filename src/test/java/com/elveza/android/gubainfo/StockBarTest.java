/*
 * A Robolectric test that opens a stock's screen through its link at anchor 0 and waits until the
 * forum tab shows the number of posts in that stock's bar. The stock detail test support starts
 * and stops the servers it needs around the test.
 */
package com.elveza.android.gubainfo;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.gubalib.R;
import com.elveza.android.stockdetail.StockDetailTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** From a stock's screen: its forum tab (opened by the stock's link at anchor 0) lists the stock's bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StockBarTest {

    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        servers = StockDetailTestSupport.start();
    }

    @After
    public void stopServers() throws Exception {
        servers.stop();
    }

    @Test
    public void aStocksForumTabCountsThePostsOfItsBar() throws Exception {
        // The stock name goes in URL-encoded. The class is set explicitly so the intent starts
        // StockActivity directly.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dfcft://stock?stockcode=SH600000&stockname=%E6%B5%A6%E5%8F%91%E9%93%B6%E8%A1%8C&anchor=0"))
                .setClass(RuntimeEnvironment.getApplication(), StockActivity.class);
        final StockActivity stock = servers.open(StockActivity.class, link);
        // The count view may not exist until the forum tab has inflated, so it is checked for null
        // before its text is compared.
        assertTrue(StockDetailTestSupport.waitFor(() -> stock.findViewById(R.id.txtPostCount) != null
                && "共有4条帖子".contentEquals(((TextView) stock.findViewById(R.id.txtPostCount)).getText())));
    }
}
