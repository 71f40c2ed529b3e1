/*
 * Tests the third-market home's plate grid and the screens its plates open. plate builds a fresh
 * HomeActivity, finds its NewThirdMarketHomeFragment and clicks the grid item at a position,
 * returning the started intent. title waits for a text to appear, and tap climbs from that text to
 * its ListView row and clicks it. The first test follows the reading list through its read marks,
 * a column switch, a notice page and its bracketed text. The second test checks that a web plate
 * loads its url and leaves an unknown link to the page.
 */
package com.elveza.android.berlin.home;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.berlin.activity.HomeActivity;
import com.elveza.android.berlin.manager.ResourceInitManager;
import com.elveza.android.news.R;
import com.elveza.android.news.activity.NewsDetailActivity;
import com.elveza.android.news.thirdmarket.activity.NewThridWebConentActivity;
import com.elveza.android.news.thirdmarket.activity.TZBDActivity;
import com.elveza.android.news.thirdmarket.fragment.NewsFragmentThirdMarket;
import com.elveza.android.thirdmarket.activity.OtherWebViewActivity;
import com.elveza.android.thirdmarket.fragment.NewThirdMarketHomeFragment;
import com.elveza.service.news.event.NewsEventSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The third-market home's plates open the investor reading lists and the web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThirdMarketPagesTest extends HomeStubTest {

    /** Taps the home's plate at the position; the activity it starts. */
    private static Intent plate(int position) throws Exception {
        // Each call builds a new HomeActivity, so the plate always starts from the home's first
        // state.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeTestSupport.idle();
        // The loop keeps the last matching fragment in the manager's list.
        NewThirdMarketHomeFragment first = null;
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewThirdMarketHomeFragment) {
                first = (NewThirdMarketHomeFragment) fragment;
            }
        }
        AdapterView<?> plates = (AdapterView<?>) first.getView().findViewById(com.elveza.android.berlin.R.id.gvSelectType);
        // This clears any intent already started during the home's setup, so the next read returns
        // the plate's own intent.
        HomeTestSupport.nextStarted();
        // The click passes no view, and the position doubles as the item id.
        plates.performItemClick(null, position, position);
        return HomeTestSupport.nextStarted();
    }

    private static TextView title(View root, String text) throws InterruptedException {
        // Lists fill in asynchronously, so this waits for the text before returning its view.
        assertTrue(HomeTestSupport.await(() -> HomeTestSupport.findText(root, text) != null));
        return (TextView) HomeTestSupport.findText(root, text);
    }

    /** Taps the list row that shows the text; the activity it starts. */
    private static Intent tap(View root, String text) throws Exception {
        View row = title(root, text);
        // The loop climbs from the text view to the row that is a direct child of the ListView,
        // since the list only knows positions for its own children.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return HomeTestSupport.nextStarted();
    }

    @Test
    public void theReadingPlateListsItsColumnsMarksReadItemsAndOpensANotice() throws Exception {
        // the app's start sets up the caches, the read marks' among them
        ResourceInitManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Plate 6 opens the investor reading list, TZBDActivity.
        Intent reading = plate(6);
        ActivityController<TZBDActivity> page = Robolectric.buildActivity(TZBDActivity.class, reading).setup();
        View root = page.get().getWindow().getDecorView();
        // An unread title is drawn in black.
        assertEquals(Color.BLACK, title(root, "新三板投资者适当性管理要点").getCurrentTextColor());
        Intent detail = tap(root, "新三板投资者适当性管理要点");
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("XSB0001", detail.getStringExtra("news_id"));
        // back from the article the list shows it read (the list's resume, without the activity's
        // pause, which needs the trade module)
        for (Fragment fragment : page.get().getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragmentThirdMarket) {
                fragment.onResume();
            }
        }
        // A read title turns gray, 0xFFAAAAAA.
        assertTrue(HomeTestSupport.await(() -> ((TextView) HomeTestSupport.findText(root, "新三板投资者适当性管理要点")).getCurrentTextColor() == 0xFFAAAAAA));

        // Tapping the column title switches the list to that column before the notice row is
        // looked up.
        HomeTestSupport.findText(root, "股转发布").performClick();
        Intent notice = tap(root, "关于发布挂牌公司分层管理办法的公告");
        NewThridWebConentActivity article = Robolectric.buildActivity(NewThridWebConentActivity.class, notice).setup().get();
        WebView text = HomeTestSupport.viewsOf(article.getWindow().getDecorView(), WebView.class).get(0);
        // the notice's text from the article service, shown as the page's html
        assertTrue(HomeTestSupport.await(() -> shadowOf(text).getLastLoadDataWithBaseURL() != null
                && shadowOf(text).getLastLoadDataWithBaseURL().data.contains("正文为示例内容")));
        // a notice's text that holds brackets is shown whole
        article.onEvent((NewsEventSender) new NewsEventSender().setCategory(202).setData("jQueryContent({\"text\":\"见附件(一)。\"})"));
        // The event's data arrives wrapped in a jQueryContent(...) call. The check shows that only
        // the outer wrapper is removed, so "(一)" inside the text is kept.
        assertTrue(HomeTestSupport.await(() -> shadowOf(text).getLastLoadDataWithBaseURL().data.contains("见附件(一)。")));
    }

    @Test
    public void aPlateOpensItsWebPage() throws Exception {
        // Plate 2 opens OtherWebViewActivity with a url carrying "PrivateAdd".
        Intent web = plate(2);
        assertEquals(OtherWebViewActivity.class.getName(), web.getComponent().getClassName());
        OtherWebViewActivity page = Robolectric.buildActivity(OtherWebViewActivity.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.other_webView);
        // The WebView loads exactly the url passed in the intent.
        assertEquals(web.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertTrue(web.getStringExtra("url").contains("PrivateAdd"));
        // a stock-notice link of the page that carries no code is left to the page
        String link = web.getStringExtra("url").split("\\?")[0] + "/Sanban_Redirect?name=GGLX";
        // A false return from shouldOverrideUrlLoading means the WebView loads the link itself and
        // the app starts nothing.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
    }
}
