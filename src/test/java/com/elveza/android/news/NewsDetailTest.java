/*
 * Opens the app's news screens against local servers started through StockDetailTestSupport and
 * checks what they load. A stock's news tab leads into NewsDetailActivity, whose web body, share
 * count, comments and collect menu are checked. Custom-URL links open the topic, live-topic and
 * wealth-article screens, a topic whose server answer fails shows its loading layout's failure
 * state, and a school article loads its body. Each test opens screens with servers.open, finds
 * views with find, and waits with waitFor for content that arrives asynchronously.
 */
package com.elveza.android.news;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.fallground.FallGroundManager;
import com.elveza.android.activity.StockActivity;
import com.elveza.android.news.activity.NewsCFHDetailActivity;
import com.elveza.android.news.activity.NewsCFHTopicActivity;
import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.activity.NewsLiveTopicActivity;
import com.elveza.android.news.activity.NewsTopicActivity;
import com.elveza.android.news.activity.school.ArticleContentActivity;
import com.elveza.android.news.ui.NewsLoadingLayout;
import com.elveza.android.stockdetail.StockDetailTestSupport;
import com.elveza.android.util.CustomURL;
import com.elveza.config.NewsConfig;
import com.elveza.library.cache.db.DbCache;
import com.elveza.service.gmxx.bean.GmxxArticleList;
import com.elveza.service.gmxx.bean.GmxxMenu;
import com.elveza.stock.bean.Stock;

import com.google.gson.Gson;

import skin.lib.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;

import static com.elveza.android.stockdetail.StockDetailTestSupport.shows;
import static com.elveza.android.stockdetail.StockDetailTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News as the app opens it: a stock's news as its article (body, counts, comments, collecting it), topic links, and the school's articles. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsDetailTest {

    /**
     * The servers are started anew before each test and stopped after it.
     */
    private StockDetailTestSupport servers;

    @Before
    public void startServers() throws Exception {
        // This runs before every test, so each screen opens with the database cache, skins and a
        // signed-in user "u100" already set up.
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        SkinManager.init(RuntimeEnvironment.getApplication());
        servers = StockDetailTestSupport.start();
        AccountManager.currentUser.setUID("u100");
        AccountManager.currentUser.setPI("pi-u100");
        AccountManager.setLoginFlag(true);
    }

    @After
    public void stopServers() throws Exception {
        // AccountManager holds the login as static state, so it is reset here and does not carry
        // over into later tests.
        AccountManager.setLoginFlag(false);
        servers.stop();
    }

    /**
     * Searches depth-first, checking a view before its children, and returns the first view of the
     * type or null. With a null text any view of the type matches; with a text, the view is cast
     * to TextView, so a text is only given with TextView types.
     */
    private static View find(View root, Class<?> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aStocksNewsOpensAsItsArticleThatASignedInUserCollects() throws Exception {
        StockActivity stock = servers.open(StockActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                StockActivity.class).putExtra("stock", new Stock("SH600000", "浦发银行")));
        stock.getCurrentStockItem().selectBottomTab("新闻");
        View page = stock.getCurrentStockItem().getBottomView();
        // The test waits for the headline first, because find would return null before the news
        // list has loaded.
        assertTrue(waitFor(() -> shows(page, "沪指震荡收涨 两市成交额超八千亿")));
        View title = find(page, TextView.class, "沪指震荡收涨 两市成交额超八千亿");
        ((View) title.getParent().getParent()).performClick();

        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow application and built with servers.open.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
        final NewsDetailActivity article = servers.open(NewsDetailActivity.class, open);
        final View root = article.getWindow().getDecorView();
        // With a null text, find returns the first WebView in the screen, the article's body.
        final ShadowWebView web = shadowOf((WebView) find(root, WebView.class, null));
        assertTrue(waitFor(() -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("市场人士认为，后续走势仍需关注成交量的变化。")));
        // a link in the body to another news opens that news, and no web page of it after it
        web.getWebViewClient().shouldOverrideUrlLoading(null, "https://news.example/a.html?newsid=N2");
        // shouldOverrideUrlLoading is called directly with a null view, and the link's newsid
        // leads to another NewsDetailActivity start being recorded.
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The share count arrives after the body, so it is waited for separately.
        assertTrue(waitFor(() -> shows(root, "分享 49")));
        // its comments: the forum's replies to the article
        assertTrue(waitFor(() -> shows(root, "成交量放大是好事。")));

        // collect, from the bottom bar's more menu
        article.findViewById(R.id.tv_collect).performClick();
        // The collect tap opens a popup, and its content view is searched for the menu item.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(menu, TextView.class, "收藏").performClick();
        // The same menu's item changes its label once collecting succeeds, so the menu view is
        // polled rather than searched once.
        assertTrue(waitFor(() -> find(menu, TextView.class, "取消收藏") != null));
    }

    @Test
    public void topicAndWealthArticleLinksOpenTheirPages() throws Exception {
        String page = "https://cfhapi.quotes.example/topic/12";
        // The page URL is URL-encoded into the link's url parameter, and the opened web view must
        // load exactly the decoded URL.
        CustomURL.handle("dfcft://newscfhtopic?url=" + URLEncoder.encode(page, "UTF-8"));
        Intent cfh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsCFHTopicActivity.class.getName(), cfh.getComponent().getClassName());
        NewsCFHTopicActivity wealth = servers.open(NewsCFHTopicActivity.class, cfh);
        assertEquals(page, shadowOf((WebView) find(wealth.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());

        // the topic's answer is read under keys that the code leaves empty: the screen shows its load error
        CustomURL.handle("dfcft://newstopic?topicname=gsdt");
        Intent topic = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The link's topicname query parameter becomes the topicName extra of the started intent.
        assertEquals("gsdt", topic.getStringExtra("topicName"));
        final NewsTopicActivity news = servers.open(NewsTopicActivity.class, topic);
        final NewsLoadingLayout loading = (NewsLoadingLayout) news.findViewById(R.id.news_loading_layout);
        // The loading layout reaching status 1 is the state that the test waits for.
        assertTrue(waitFor(() -> loading.getStatus() == 1));

        // a live topic shows the landing page that the app's config names for news topics
        FallGroundManager.update();
        // The live topic's page address comes from the news-topic module info, so the test waits
        // until that module reports it is ready before following the link.
        assertTrue(waitFor(() -> FallGroundManager.getModuleInfo(FallGroundManager.MODULE_NEWS_TOPIC) != null
                && FallGroundManager.getModuleInfo(FallGroundManager.MODULE_NEWS_TOPIC).isFallGroundReady()));
        CustomURL.handle("dfcft://newslivetopic?topicname=lh&title=" + URLEncoder.encode("两会", "UTF-8"));
        NewsLiveTopicActivity live = servers.open(NewsLiveTopicActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final ShadowWebView landing = shadowOf((WebView) find(live.getWindow().getDecorView(), WebView.class, null));
        // Only the landing page's path part, news_topic, is checked, not the whole URL.
        assertTrue(waitFor(() -> landing.getLastLoadedUrl() != null && landing.getLastLoadedUrl().contains("news_topic")));

        // a wealth account's article shows on its landing page, with the article's code
        assertTrue(waitFor(() -> FallGroundManager.getModuleInfo(FallGroundManager.MODULE_CFH_ARTICLE) != null
                && FallGroundManager.getModuleInfo(FallGroundManager.MODULE_CFH_ARTICLE).isFallGroundReady()));
        CustomURL.handle("dfcft://newscfhdetail?artcode=C0001");
        NewsCFHDetailActivity cfhArticle = servers.open(NewsCFHDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final ShadowWebView article = shadowOf((WebView) find(cfhArticle.getWindow().getDecorView(), WebView.class, null));
        // The loaded URL must name the wealth-article landing page and carry the artcode from the
        // link.
        assertTrue(waitFor(() -> article.getLastLoadedUrl() != null && article.getLastLoadedUrl().contains("cfh_article")
                && article.getLastLoadedUrl().contains("artcode=C0001")));
    }

    @Test
    public void aTopicAnsweredWithNoBodyShowsTheLoadError() throws Exception {
        // The configured base URL is saved so that the finally block can restore it; otherwise
        // later tests would keep the broken address.
        String base = NewsConfig.baseNewsURL.get();
        // the server answers the topic with an HTTP error, which carries no body
        NewsConfig.baseNewsURL.updateCurrentConfig(base + "/gone");
        try {
            NewsTopicActivity news = servers.open(NewsTopicActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), NewsTopicActivity.class).putExtra("topicName", "gsdt"));
            final NewsLoadingLayout loading = (NewsLoadingLayout) news.findViewById(R.id.news_loading_layout);
            assertTrue(waitFor(() -> loading.getStatus() == 1));
        } finally {
            NewsConfig.baseNewsURL.updateCurrentConfig(base);
        }
    }

    @Test
    public void aSchoolArticleOfAShortCategoryIdLoadsItsBody() throws Exception {
        Gson gson = new Gson();
        // Gson builds both extras from JSON: a category with the short id 7 and an article with id
        // 200101 and its title.
        ArticleContentActivity article = servers.open(ArticleContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ArticleContentActivity.class)
                        .putExtra("ARTICLE_CATEGORY_DATA", gson.fromJson("{\"id\": 7}", GmxxMenu.GmxxMenuItem.class))
                        .putExtra("ARTICLE_LIST_DATA", gson.fromJson("{\"id\": 200101, \"title\": \"什么是基金定投\"}", GmxxArticleList.GmxxArticleItem.class)));
        final ShadowWebView web = shadowOf((WebView) find(article.getWindow().getDecorView(), WebView.class, null));
        // The body is loaded with loadDataWithBaseURL, so its HTML data is checked rather than a
        // URL.
        assertTrue(waitFor(() -> web.getLastLoadDataWithBaseURL() != null
                && web.getLastLoadDataWithBaseURL().data.contains("它可以平摊成本、分散风险。")));
    }
}
