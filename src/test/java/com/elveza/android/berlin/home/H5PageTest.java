/*
 * Opens WebH5Activity pages the way the app's links do: CustomURL.handle starts an intent, and
 * that intent builds the activity. The tests then check how the page's JavaScript calls reach the
 * app and how the app answers. Calls are made directly on the bridge objects that Robolectric's
 * WebView shadow holds under "emH5" and "emH5Core", or through onJsCall. The reply is read back as
 * the last JavaScript the WebView evaluated, after the main looper has run. Other tests cover link
 * handling: the WebViewClient's override, the transit page and pay-center links that filter
 * addresses, and the configured tab page.
 */
package com.elveza.android.berlin.home;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elveza.android.berlin.R;
import com.elveza.android.berlin.h5.H5TabActivity;
import com.elveza.android.berlin.h5.WebH5Activity;
import com.elveza.android.berlin.h5.WebH5Fragment;
import com.elveza.android.berlin.h5.WebH5TransitPageActivity;
import com.elveza.android.berlin.h5.jsbridge.H5JsBridge;
import com.elveza.android.berlin.h5.jsbridge.H5WebClient;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.CustomURL;
import com.elveza.config.WebpagePayConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's web page, its JS bridges (the page's calls reach the app) and the transit page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class H5PageTest extends HomeStubTest {

    /**
     * The transit test expects this host to be accepted once the app config is loaded, unlike
     * elsewhere.example.
     */
    private static final String PAGE = "https://h5.quotes.example/activity/page";

    /** The next screen the app started (the permission asks of the app's base activity aside). */
    private static Intent nextStarted() {
        // Permission-request intents are skipped and null comes back when nothing else was
        // started, so callers can assertNull to mean "nothing opened".
        return HomeTestSupport.nextStarted();
    }

    /** Opens the page as the app's links do (dfcft://webh5). */
    private static WebH5Fragment open(String url) throws Exception {
        // The address is URL-encoded so its own "/" and ":" stay inside the url parameter. handle
        // returns true only for a link it took.
        assertTrue(CustomURL.handle("dfcft://webh5?url=" + URLEncoder.encode(url, "UTF-8")));
        Intent started = nextStarted();
        assertEquals(WebH5Activity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent gives the activity the url extra the link put there.
        return Robolectric.buildActivity(WebH5Activity.class, started).setup().get().getPage();
    }

    /** What the page got back last. */
    private static String answer(WebH5Fragment page) throws InterruptedException {
        // Idling first lets a reply posted to the main looper be evaluated. The result is null
        // when nothing has been evaluated yet.
        HomeTestSupport.idle();
        return shadowOf(page.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void thePageLoadsItsAddressWithTheAppsBridges() throws Exception {
        WebH5Fragment page = open(PAGE);
        WebView web = page.getWebView();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("emH5") instanceof H5JsBridge);
        assertTrue(shadowOf(web).getJavascriptInterface("emH5Core") instanceof H5WebClient);
    }

    @Test
    public void aPromptCallGetsTodaysPointsBack() throws Exception {
        IH5IntegralManager points = ModuleRouter.getModule(H5Module.class).getIntegralManager();
        // Two OPEN_NEWS calls for "n1" and one for "n2", then one SHARE. The assertions below
        // expect zixun 2, share 1 and mystock 0, so the repeated "n1" adds nothing.
        points.addIntegral(IH5IntegralManager.TYPE.OPEN_NEWS, "n1");
        points.addIntegral(IH5IntegralManager.TYPE.OPEN_NEWS, "n1");
        points.addIntegral(IH5IntegralManager.TYPE.OPEN_NEWS, "n2");
        points.addIntegral(IH5IntegralManager.TYPE.SHARE);
        WebH5Fragment page = open(PAGE);
        // the page's prompt: the method's name, and its argument as the default value
        assertTrue(page.onJsCall("emh5integral", "{\"type\":\"zixun,share,mystock\",\"callbackname\":\"onPoints\"}"));
        String js = answer(page);
        assertTrue(js, js.startsWith("onPoints("));
        // The counts arrive as a JSON string passed as the callback's argument, so its quotes show
        // escaped as \" in the evaluated script.
        assertTrue(js, js.contains("\\\"zixun\\\":2") && js.contains("\\\"share\\\":1") && js.contains("\\\"mystock\\\":0"));
        // An unknown method name is not handled: onJsCall returns false.
        assertTrue(!page.onJsCall("notAMethod", "{}"));
    }

    @Test
    public void thePagesTitleButtonAndRemindBarShowAndCallItBack() throws Exception {
        WebH5Fragment page = open(PAGE);
        H5JsBridge bridge = (H5JsBridge) shadowOf(page.getWebView()).getJavascriptInterface("emH5");
        // A refresh button, enabled by 1, whose click calls the page's onRefresh.
        bridge.emSetTitleRightBtn("{\"type\":\"refresh\",\"enable\":1,\"callbackname\":\"onRefresh\"}");
        TextView right = ((EMTitleBar) page.getView().findViewById(R.id.web_h5_title_bar)).getRightCtv();
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        // The button's callback is called with no arguments.
        assertEquals("onRefresh()", answer(page));

        // isShow 1 shows the bar; content becomes its text.
        bridge.emH5DisplayRemindBar("{\"isShow\":1,\"content\":\"系统维护通知\"}");
        TextView remind = (TextView) page.getView().findViewById(R.id.web_h5_remind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        assertEquals("系统维护通知", remind.getText().toString());
    }

    @Test
    public void anHttpRequestOfThePageIsMadeByTheApp() throws Exception {
        WebH5Fragment page = open(PAGE);
        H5WebClient core = (H5WebClient) shadowOf(page.getWebView()).getJavascriptInterface("emH5Core");
        // The address is the stub's base followed by the host and path of the home config, so the
        // app's HTTP client fetches it from the stub server.
        core.emHttpRequest("{\"url\":\"" + stub.baseUrl() + "/homecdn.quotes.example/api/config/home\","
                + "\"method\":\"get\",\"callbackname\":\"onData\"}");
        // String.valueOf guards the null seen before any script has run; the wait ends once
        // onData( is called.
        assertTrue(HomeTestSupport.await(() -> String.valueOf(shadowOf(page.getWebView()).getLastEvaluatedJavascript()).startsWith("onData(")));
        String js = shadowOf(page.getWebView()).getLastEvaluatedJavascript();
        // Unlike the points answer, this body is passed as a plain object, so its quotes are not
        // escaped.
        assertTrue(js, js.contains("\"success\":true"));
    }

    @Test
    public void aShareOfThePageAnswersWithItsResult() throws Exception {
        WebH5Fragment page = open(PAGE);
        H5WebClient core = (H5WebClient) shadowOf(page.getWebView()).getJavascriptInterface("emH5Core");
        core.emShare("{\"type\":\"platforms\",\"channels\":\"weixin,weibo\",\"title\":\"活动\",\"link\":\"" + PAGE
                + "\",\"callbackname\":\"onShared\"}");
        // The wait's result is not checked here; the assertNotNull below fails if no dialog
        // appeared.
        HomeTestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // WeChat is not on this device: the page hears 2
        shadowOf(dialog).clickOnItem(0);
        // The answer is the callback with a result object, evaluated after the looper has run.
        assertEquals("onShared({\"result\":2})", answer(page));
    }

    @Test
    public void appLinksInThePageOpenTheirScreens() throws Exception {
        WebH5Fragment page = open(PAGE);
        String next = "https://h5.quotes.example/next";
        // A dfcft link is taken by the app (true), and it starts a page for the inner address.
        assertTrue(shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(),
                "dfcft://webh5?url=" + URLEncoder.encode(next, "UTF-8")));
        Intent started = nextStarted();
        assertEquals(next, started.getStringExtra("url"));
        // A plain https address is left to the WebView (false), so nothing is started for it.
        assertTrue(!shadowOf(page.getWebView()).getWebViewClient().shouldOverrideUrlLoading(page.getWebView(), next));
    }

    @Test
    public void theTransitPageOpensTrustedAddressesOnly() throws Exception {
        // The config must be loaded first: the transit page checks the address against it.
        assertTrue(HomeTestSupport.loadAppConfig());
        Robolectric.buildActivity(WebH5TransitPageActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("dfcft://transith5?url=" + URLEncoder.encode(PAGE, "UTF-8")))).setup();
        assertEquals(PAGE, nextStarted().getStringExtra("url"));

        Robolectric.buildActivity(WebH5TransitPageActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("dfcft://transith5?url=" + URLEncoder.encode("https://elsewhere.example/", "UTF-8")))).setup();
        // A foreign host opens nothing and shows the parse-error toast instead.
        assertNull(nextStarted());
        assertEquals("参数解析错误［1］", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePayCenterLinkOpensAPageOfThePaySiteOnly() throws Exception {
        // An address on the pay site: the default pay URL plus "vip".
        String own = WebpagePayConfig.defaultUrl.get() + "vip";
        assertTrue(CustomURL.handle("dfcft://paycenter?url=" + URLEncoder.encode(own, "UTF-8")));
        String url = nextStarted().getStringExtra("url");
        // startsWith rather than equals, since the opened address may carry more after the given
        // one.
        assertTrue(url, url.startsWith(own));
        // The foreign link is still handled (true), but the page opened is on the pay site, not
        // the given host.
        assertTrue(CustomURL.handle("dfcft://paycenter?url=" + URLEncoder.encode("https://elsewhere.example/", "UTF-8")));
        url = nextStarted().getStringExtra("url");
        assertTrue(url, url.startsWith(WebpagePayConfig.defaultUrl.get()) && !url.contains("elsewhere"));
    }

    @Test
    public void theTabPageShowsTheConfiguredPages() throws Exception {
        // The link has no parameters; the tabs come from configuration.
        assertTrue(CustomURL.handle("dfcft://tabH5"));
        H5TabActivity tabs = Robolectric.buildActivity(H5TabActivity.class, nextStarted()).setup().get();
        assertEquals(2, tabs.getTabCount());
        // Tabs are tagged by index, "tab0" being the first.
        WebH5Fragment first = (WebH5Fragment) tabs.getSupportFragmentManager().findFragmentByTag("tab0");
        assertEquals("https://h5.quotes.example/tab/featured", shadowOf(first.getWebView()).getLastLoadedUrl());
        tabs.select(1);
        assertEquals(1, tabs.getCurrentTab());
        // Selecting another tab hides the first fragment rather than removing it.
        assertTrue(first.isHidden());
    }
}
