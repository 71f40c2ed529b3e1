/*
 * Gets the news pages from the NewsPageProvider module through ModuleRouter, hosts them in plain
 * FragmentActivity screens, and checks what they show against a StubServer that the app is pointed
 * at before each test. show hosts a fragment, awaitText runs the main looper until a text is
 * shown, and find, shows, tap, open, webView and page walk view trees and follow taps into
 * NewsDetailActivity. The tests cover the tab's column bar and first column, the column editor's
 * saved result, a signed-in user's messages, a lead-in article with its similar news, a missing
 * article, a notice with its PDF link, and the notice list after the screen is recreated.
 */
package com.elveza.android.news;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.news.activity.NewsColumnEditActivity;
import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.adapter.ColumnGridAdapter;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.pages.NewsPageProvider;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.library.cache.db.DbCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import skin.lib.SkinManager;
import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news pages as the app's tab and message screens get them from the news module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class NewsHomeTest {

    /**
     * The flag is static, so ModuleConfig.init runs only the first time start finds it false, not
     * before every test.
     */
    private static boolean modulesRegistered;
    private StubServer stub;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        // The device version and the caches are set before modules and screens are initialised.
        DeviceInfo.setDefaultVersion("8.0.0", 8000000);
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        SkinManager.init(RuntimeEnvironment.getApplication());
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        if (!modulesRegistered) {
            ModuleConfig.init(RuntimeEnvironment.getApplication());
            modulesRegistered = true;
        }
        // Each test gets its own stub server, and StubConfig points the app's addresses at it.
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
    }

    @After
    public void stop() {
        stub.stop();
        // The login flag is cleared because one test signs in and AccountManager keeps that state
        // statically.
        AccountManager.setLoginFlag(false);
    }

    /**
     * Builds a new activity on each call and adds the fragment with commitNow, so the returned
     * decor view already holds the fragment's views.
     */
    static View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity.getWindow().getDecorView();
    }

    /** Runs the main looper until a shown text under root is the text (or 5 s pass); whether it was. */
    static boolean awaitText(View root, String text) throws InterruptedException {
        // The deadline is 5000 ms of real time; each pass idles the looper by 50 ms of shadow time
        // and sleeps 10 ms.
        long deadline = System.currentTimeMillis() + 5000;
        while (!shows(root, text)) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return true;
    }

    /**
     * Unlike shows, find ignores visibility; it returns the first TextView whose text is exactly
     * the text, searched depth-first.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Requires isShown, so text in hidden columns or pages does not count as shown.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theNewsTabOpensOnItsColumnBarWithTheFirstColumnsNews() throws Exception {
        NewsPageProvider pages = ModuleRouter.getModule(NewsPageProvider.class);
        View root = show(pages.createPlugin(false).getFragment());
        assertTrue(awaitText(root, "资讯"));
        assertTrue(awaitText(root, "导读"));
        assertTrue(awaitText(root, "新三板本周成交回暖 创新层公司表现活跃"));
    }

    /** The column editor (which no screen of the app opens: the tab bar's more button is hidden). */
    @Test
    public void theColumnEditorAddsRemovesAndReordersTheSavedColumns() throws Exception {
        // Saving one extra column first makes the editor open with "个股" already among the chosen
        // columns.
        NewsPrefs.saveExtraColumns(new String[]{"个股"});
        NewsColumnEditActivity editor = Robolectric.buildActivity(NewsColumnEditActivity.class).setup().get();
        View screen = editor.getWindow().getDecorView();
        RecyclerView chosen = (RecyclerView) screen.findViewById(R.id.rv_selected_column);
        assertTrue(find(chosen, "个股") != null);

        // a tap on another column chooses it, a tap on a chosen one puts it back
        for (String column : new String[]{"港股要闻", "大盘分析"}) {
            ((View) find(screen, column).getParent()).performClick();
            // The looper is idled for 400 ms after each tap so that the change settles before the
            // next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // Measuring and laying out the chosen list makes the RecyclerView create views for its
        // items, which find needs to reach the newly chosen column.
        chosen.measure(0, 0);
        chosen.layout(0, 0, 1000, 1000);
        ((View) find(chosen, "大盘分析").getParent()).performClick();
        // a drag moves 港股要闻 before 个股
        ((ColumnGridAdapter) chosen.getAdapter()).onItemMove(1, 0);
        // The chosen columns go from [个股] to [个股, 港股要闻, 大盘分析] after the two taps, to [个股, 港股要闻]
        // when 大盘分析 is tapped again, and to [港股要闻, 个股] after onItemMove(1, 0); 完成 puts that order
        // in the result's NEW_COLUMN extra.
        find(screen, "完成").performClick();
        assertArrayEquals(new String[]{"港股要闻", "个股"}, shadowOf(editor).getResultIntent().getStringArrayExtra("NEW_COLUMN"));
    }

    @Test
    public void aSignedInUserSeesTheMessagesOfTheSelfStocksAndOfTheFollowedPortfolios() throws Exception {
        // The user is signed in before the message fragments are created.
        AccountManager.currentUser.setUID("u100");
        AccountManager.setLoginFlag(true);
        NewsPageProvider pages = ModuleRouter.getModule(NewsPageProvider.class);
        View self = show(pages.createSelfSelectMessageFragment());
        assertTrue(awaitText(self, "浦发银行发布公告：关于召开年度股东大会的通知"));
        assertTrue(awaitText(self, "10:00"));
        View portfolios = show(pages.createPortfolioMessageFragment());
        assertTrue(awaitText(portfolios, "关注的组合 稳健组合"));
        assertTrue(awaitText(portfolios, "买入"));
    }

    /** Taps the view that shows the text (or its tappable parent), as a user would. */
    private static void tap(View root, String text) {
        View item = find(root, text);
        // Climbs from the text view to its nearest ancestor with a click listener, the row that a
        // user would tap.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    /** Taps the list item that shows the text; the screen it opens. */
    private static NewsDetailActivity open(View root, String text) {
        tap(root, text);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the started activity from the recorded intent as a NewsDetailActivity.
        return Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
    }

    private static WebView webView(View view) {
        // Searches children before the view itself and returns the first WebView found, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** The page that the article's web view shows (waiting up to 5 s for it). */
    private static String page(NewsDetailActivity article) throws InterruptedException {
        ShadowWebView web = shadowOf(webView(article.getWindow().getDecorView()));
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for a loadDataWithBaseURL call; if none comes, an empty string is
        // returned, so the caller's contains assertion fails instead of throwing.
        while (web.getLastLoadDataWithBaseURL() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return web.getLastLoadDataWithBaseURL() == null ? "" : web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aLeadInArticleOpensWithItsTextAndTheColumnsOtherNewsAsSimilar() throws Exception {
        View tab = show(ModuleRouter.getModule(NewsPageProvider.class).createPlugin(false).getFragment());
        assertTrue(awaitText(tab, "精选层与创新层分层调整结果公布"));
        NewsDetailActivity article = open(tab, "精选层与创新层分层调整结果公布");
        assertTrue(page(article).contains("精选层与创新层分层调整结果公布。以上内容为示例资讯正文。"));
        // similar news: the column's other article, not the article itself
        View screen = article.getWindow().getDecorView();
        assertTrue(awaitText(screen, "新三板本周成交回暖 创新层公司表现活跃"));
        // The article's own title must be absent from the screen's text views, so the similar list
        // holds only the column's other news.
        assertNull(find(screen, "精选层与创新层分层调整结果公布"));

        // an id that the news server doesn't hold: the page's load error
        NewsDetailActivity missing = Robolectric.buildActivity(NewsDetailActivity.class, new Intent()
                .putExtra("news_id", "SB0099").putExtra("news_type", "1")).setup().get();
        assertTrue(awaitText(missing.getWindow().getDecorView(), "资讯不存在"));
    }

    @Test
    public void aNoticeOpensWithALinkToItsPdf() throws Exception {
        View tab = show(ModuleRouter.getModule(NewsPageProvider.class).createPlugin(false).getFragment());
        assertTrue(awaitText(tab, "公告"));
        // Tapping the 公告 column switches the tab to the notice list.
        tap(tab, "公告");
        assertTrue(awaitText(tab, "艾融软件：关于召开2024年第一次临时股东大会的公告"));
        String page = page(open(tab, "艾融软件：关于召开2024年第一次临时股东大会的公告"));
        assertTrue(page.contains("艾融软件董事会决定召开临时股东大会。"));
        // Takes the first single-quoted href ending in .pdf from the article's HTML.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href='([^']+\\.pdf)'").matcher(page);
        assertTrue(link.find());
        try (java.io.InputStream pdf = new java.net.URL(link.group(1)).openStream()) {
            // The link is opened straight from the stub server; the file's first four bytes must
            // read "%PDF".
            assertEquals("%PDF", new String(new byte[]{(byte) pdf.read(), (byte) pdf.read(), (byte) pdf.read(), (byte) pdf.read()}, "US-ASCII"));
        }
    }

    @Test
    public void theNoticeListComesBackWhenItsScreenIsRecreated() throws Exception {
        // The controller is kept, not only its activity, so that the screen can be recreated
        // later.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                ModuleRouter.getModule(NewsPageProvider.class).createPlugin(false).getFragment()).commitNow();
        assertTrue(awaitText(screen.get().getWindow().getDecorView(), "公告"));
        tap(screen.get().getWindow().getDecorView(), "公告");
        assertTrue(awaitText(screen.get().getWindow().getDecorView(), "艾融软件：关于召开2024年第一次临时股东大会的公告"));
        // a configuration change: the system builds the screen's fragments again
        screen.recreate();
        // The recreated screen rebuilds its fragments, and the notice column's list must show
        // again without another tap.
        assertTrue(awaitText(screen.get().getWindow().getDecorView(), "艾融软件：关于召开2024年第一次临时股东大会的公告"));
    }
}
