package com.elveza.android.news;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.modules.launcher.config.ModuleConfig;
import com.elveza.android.news.activity.NewsColumnEditActivity;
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
import org.robolectric.annotation.Config;

import java.time.Duration;

import skin.lib.SkinManager;
import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news pages as the app's tab and message screens get them from the news module. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp")
public class NewsHomeTest {

    private static boolean modulesRegistered;
    private StubServer stub;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        DeviceInfo.setDefaultVersion("8.0.0", 8000000);
        DbCache.init(RuntimeEnvironment.getApplication(), 1);
        SkinManager.init(RuntimeEnvironment.getApplication());
        ModuleRouter.init(RuntimeEnvironment.getApplication());
        if (!modulesRegistered) {
            ModuleConfig.init(RuntimeEnvironment.getApplication());
            modulesRegistered = true;
        }
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
    }

    @After
    public void stop() {
        stub.stop();
        AccountManager.setLoginFlag(false);
    }

    static View show(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity.getWindow().getDecorView();
    }

    /** Runs the main looper until a shown text under root is the text (or 5 s pass); whether it was. */
    static boolean awaitText(View root, String text) throws InterruptedException {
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
        NewsPrefs.saveExtraColumns(new String[]{"个股"});
        NewsColumnEditActivity editor = Robolectric.buildActivity(NewsColumnEditActivity.class).setup().get();
        View screen = editor.getWindow().getDecorView();
        RecyclerView chosen = (RecyclerView) screen.findViewById(R.id.rv_selected_column);
        assertTrue(find(chosen, "个股") != null);

        // a tap on another column chooses it, a tap on a chosen one puts it back
        for (String column : new String[]{"港股要闻", "大盘分析"}) {
            ((View) find(screen, column).getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        chosen.measure(0, 0);
        chosen.layout(0, 0, 1000, 1000);
        ((View) find(chosen, "大盘分析").getParent()).performClick();
        // a drag moves 港股要闻 before 个股
        ((ColumnGridAdapter) chosen.getAdapter()).onItemMove(1, 0);
        find(screen, "完成").performClick();
        assertArrayEquals(new String[]{"港股要闻", "个股"}, shadowOf(editor).getResultIntent().getStringArrayExtra("NEW_COLUMN"));
    }

    @Test
    public void aSignedInUserSeesTheMessagesOfTheSelfStocksAndOfTheFollowedPortfolios() throws Exception {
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
}
