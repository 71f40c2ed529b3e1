/*
 * Drives the news list and article loaders against a StubServer and checks what they parse, along
 * with the read marks kept by NewsReadCache. The loaders report through callbacks that set the
 * shared answer or error field, and await runs the main looper until one of them is set. Each
 * loader test therefore calls request, then await, then asserts. ArticleFactory turns a fetched
 * NewsContentResp into an article whose HTML is checked.
 */
package com.elveza.android.news;

import android.app.Application;
import android.os.Looper;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.news.article.ArticleBase;
import com.elveza.android.news.article.ArticleFactory;
import com.elveza.android.news.list.NewsActionLoader;
import com.elveza.android.news.list.NewsListLoader;
import com.elveza.android.news.list.StockItemListLoader;
import com.elveza.stock.bean.Stock;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.AppContext;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.news.bean.NewsContentResp;
import com.elveza.service.news.bean.NewsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsListTest {

    private StubServer stub;
    /**
     * Both fields start as null on each test's new instance; await stops once either of them is
     * set.
     */
    private Object answer;
    private String error;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
    }

    @After
    public void stop() {
        stub.stop();
    }

    private void await() throws InterruptedException {
        // Runs at most 250 rounds of 20 ms shadow time and 10 ms of sleep, about 5 s of looper
        // time, before the test's assertions run either way.
        for (int i = 0; i < 250 && answer == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * Shared by the article tests: a success stores the data in answer, and an error stores only
     * its message in error, dropping the code.
     */
    private final ResponseCallback<Object> content = new ResponseCallback<Object>() {
        @Override
        public void onSuccess(Object data) {
            answer = data;
        }

        @Override
        public void onError(int code, String message) {
            error = message;
        }
    };

    @Test
    public void aColumnsNewsComeNewestFirstWithNoFurtherPage() throws Exception {
        // An array lets the anonymous callback write the flag; it starts true, so assertFalse
        // proves the loader reported no further page.
        final boolean[] more = {true};
        NewsListLoader loader = new NewsListLoader(true, new DataCallback() {
            @Override
            public void onNoData(String message) {
                error = "no data";
            }

            @Override
            public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
                more[0] = hasMore;
                // answer holds the refresh flag, so asserting TRUE shows that the first request
                // was handled as a refresh.
                answer = refresh;
            }

            @Override
            public void onError(int code, String message, boolean refresh) {
                error = message;
            }
        });
        loader.setCode("zhibo");
        loader.request();
        await();
        assertEquals(Boolean.TRUE, answer);
        assertEquals(4, loader.getDataList().size());
        // The first and fourth of the four titles are checked to show the newest-first order.
        assertEquals("快讯：两市成交额突破五千亿", loader.getDataList().get(0).getTitle());
        assertEquals("快讯：人民币中间价上调", loader.getDataList().get(3).getTitle());
        assertFalse(more[0]);
    }

    @Test
    public void anArticleIsFetchedAndShownAsItsPage() throws Exception {
        NewsActionLoader loader = new NewsActionLoader(content);
        // Asks for the article with id "00001" and type "1".
        loader.setParams(false, "00001", "1");
        loader.request();
        await();
        // The type passed to ArticleFactory matches the type requested, so the factory builds the
        // article that reads that response.
        ArticleBase article = ArticleFactory.create("1", (NewsContentResp) answer);
        assertEquals("00001", article.articleId);
        assertEquals("沪指震荡收涨 两市成交额超八千亿", article.shareTitle);
        assertTrue(article.buildHtml().contains("两市成交额较上一交易日有所放大"));
    }

    @Test
    public void aReportIsShownAsTheStocksReportPage() throws Exception {
        NewsActionLoader loader = new NewsActionLoader(content);
        loader.setParams(false, "00010", "2");
        loader.request();
        await();
        ArticleBase article = ArticleFactory.create("2", (NewsContentResp) answer);
        assertEquals("2", article.articleType);
        assertTrue(article.buildHtml().contains("维持买入评级"));
    }

    @Test
    public void aMissingArticleReportsTheServersMessage() throws Exception {
        NewsActionLoader loader = new NewsActionLoader(content);
        // The stub holds no article "99999", so onError receives the server's message.
        loader.setParams(false, "99999", "1");
        loader.request();
        await();
        assertEquals("资讯不存在", error);
    }

    @Test
    public void aNewsMarkedReadIsReadAfterTheIdsAreLoaded() {
        // The mark is checked before and after markRead and loadReadIds, and "00004" must stay
        // unread, so only the marked id is affected.
        assertFalse(NewsReadCache.isRead("00003"));
        NewsReadCache.markRead("00003");
        NewsReadCache.loadReadIds();
        assertTrue(NewsReadCache.isRead("00003"));
        assertFalse(NewsReadCache.isRead("00004"));
    }

    @Test
    public void aStocksNoticesAreAskedByItsCodeAndMarket() throws Exception {
        StockItemListLoader loader = new StockItemListLoader(true, new DataCallback() {
            @Override
            public void onNoData(String message) {
                error = "no data";
            }

            @Override
            public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
                // rows that an earlier test left in the news cache come first, not refreshed
                if (refresh) {
                    answer = true;
                }
            }

            @Override
            public void onError(int code, String message, boolean refresh) {
                error = message;
            }
        });
        loader.setQueryParams(new Stock("SH600000", "浦发银行"), "secuQuoteNotice", 2);
        // Each DataCallback only records what it is given, so the rows checked below are read from
        // loader.getDataList().
        loader.request();
        await();
        assertEquals(Boolean.TRUE, answer);
        // The stock's notice column holds exactly one item from the stub.
        assertEquals(1, loader.getDataList().size());
        assertEquals("关于召开年度股东大会的通知", loader.getDataList().get(0).getTitle());
    }
}
