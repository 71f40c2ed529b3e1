/*
 * Tests the self-stock manager's groups in two modes. Signed out, the groups live only on the
 * device; signed in, they sync with a stub server. Each test starts the server and points
 * SelfStockServerConfig.selfStockUrl at it, and tear-down signs out and stops the server. The
 * manager is a singleton whose groups carry over from test to test, so signed-out tests first
 * empty them through SelfStockTestSupport. Saves and syncs run off the test thread, so tests
 * sleep, or idle the main looper until RefreshScheduler stops running, before checking results.
 */
package com.elveza.stock.selfstock;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elveza.account.AccountManager;
import com.elveza.android.util.AppContext;
import com.elveza.config.SelfStockServerConfig;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.StockInfoPo;
import com.elveza.stock.selfstock.manager.RefreshScheduler;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.selfstock.net.SelfStockRequester;
import com.elveza.stock.ui.SelfStockImporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The self-stock groups: kept on the device while signed out, synced with the stand-in after sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelfStockManagerTest {

    /** The host and path of SelfStockServerConfig.selfStockUrl, as the stand-in serves it. */
    private static final String SELF_STOCK_PATH = "selfstock.quotes.example/api";

    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        stub = StubServer.start();
        // The URL is the server's base address followed by the fixed path, so the app's requests
        // reach the route the server answers.
        SelfStockServerConfig.selfStockUrl.updateCurrentConfig(stub.baseUrl() + "/" + SELF_STOCK_PATH);
    }

    @After
    public void tearDown() {
        // Signing out here keeps later tests from inheriting the signed-in state that one test
        // sets up.
        AccountManager.setLoginFlag(false);
        stub.stop();
    }

    /**
     * Polls for up to 200 rounds, each advancing the main looper 50 ms and sleeping 20 ms. It
     * returns silently on timeout, leaving the assertions that follow to fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void signedOutStocksAreAddedPinnedAndRemovedInTheDefaultGroup() throws Exception {
        SelfStockTestSupport.emptySignedOut();
        SelfStockManager manager = SelfStockManager.getInstance();
        // Once emptied and signed out, the current group is the default one.
        SelfStockGroupPo group = manager.getGroup(true);
        assertEquals(SelfStockGroupPo.DEFAULT_GROUP_NAME, group.getGroupName());

        assertTrue(manager.addSelfStock("SH600000", "浦发银行", true));
        assertTrue(manager.addSelfStock("SZ000001", "平安银行", true));
        // a new stock goes after the pinned ones, here to the top
        assertEquals("[SZ000001, SH600000]", manager.getSelfStockCodes(true).toString());
        // Pinning moves SH600000 above the unpinned SZ000001, reversing the order the two adds
        // produced.
        manager.setHold("SH600000", true);
        assertEquals("[SH600000, SZ000001]", manager.getSelfStockCodes(true).toString());
        assertTrue(manager.isHold("SH600000"));

        assertTrue(manager.removeSelfStock("SH600000", true));
        assertFalse(manager.isHaveSelfStock("SH600000", true));
        // After the removal SZ000001 is the only stock left, and its name is still found in the
        // group.
        assertEquals("平安银行", manager.getStockName("SZ000001", true, true));
    }

    @Test
    public void aStockPinnedWhileSignedOutStaysPinnedAfterAReload() throws Exception {
        SelfStockTestSupport.emptySignedOut();
        SelfStockManager manager = SelfStockManager.getInstance();
        manager.addSelfStock("SH600000", "浦发银行", true);
        manager.addSelfStock("SZ000001", "平安银行", true);
        // each change is saved on a thread of its own
        Thread.sleep(200);
        // The pin is set after the adds have had time to save, so the reload sees both stocks as
        // well as the pin.
        manager.setHold("SH600000", true);
        Thread.sleep(200);
        // Reloading from the device shows that both the order and the pin were written to storage,
        // not just kept in memory.
        SelfStockTestSupport.load();
        assertEquals("[SH600000, SZ000001]", manager.getSelfStockCodes(true).toString());
        assertTrue(manager.isHold("SH600000"));
    }

    @Test
    public void signedInGroupsComeFromTheServerAndChangesGoBack() throws Exception {
        // The uid matches the u1001 prefix of the group ids queried from the server below.
        AccountManager.AccountInfo.setUID("u1001");
        AccountManager.setLoginFlag(true);
        SelfStockManager manager = SelfStockManager.getInstance();
        // The sync is called directly on the requester. It returns true on success and fills the
        // manager with the server's two groups.
        assertTrue(SelfStockRequester.getInstance().syncGroups());
        List<SelfStockGroupPo> groups = manager.getGroupList(true);
        assertEquals(2, groups.size());
        assertEquals("自选股", groups.get(0).getGroupName());
        assertEquals("[SH601398, SZ000858, SZ300750]", manager.getSelfStockCodes(true).toString());

        // the version the server gives back is one above the group's
        assertTrue(manager.addSelfStock("SH600519", "贵州茅台", true));
        // The add is sent to the server in the background. Waiting until the scheduler stops lets
        // the new version and the server's list be checked afterwards.
        idleUntil(() -> !RefreshScheduler.getInstance().isRunning());
        assertEquals("2", manager.getGroup(true).getGroupVersion());
        // Reads the default group's stocks back from the server. The new stock comes first, ahead
        // of the earlier three, with codes in the server's code.market form.
        String order = SelfStockRequester.getInstance().get("getstocks", "gid", "u1001g1");
        assertTrue(order, order.contains("\"600519.sh,601398.sh,000858.sz,300750.sz\""));

        // moving a stock between groups: into 银行, out of the default group
        manager.actionStockOnGroups(manager.getSelfStock("SZ000858", true).getStockInfoPo(),
                java.util.Collections.singletonList(manager.getGroupPo("u1001g2")),
                java.util.Collections.singletonList(manager.getGroup(true)));
        // The move sends an add and a removal to the server. Both must have finished before each
        // group is read back.
        idleUntil(() -> !RefreshScheduler.getInstance().isRunning());
        assertTrue(SelfStockRequester.getInstance().get("getstocks", "gid", "u1001g2").contains("000858.sz"));
        assertFalse(SelfStockRequester.getInstance().get("getstocks", "gid", "u1001g1").contains("000858.sz"));
    }

    @Test
    public void importerAddsTheKnownCodesOfAListAndNamesTheUnknownOnes() throws Exception {
        SelfStockTestSupport.emptySignedOut();
        // The importer gets a real, set-up activity. Its handler records each message's what, so
        // the messages sent can be compared as a list.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> messages = new ArrayList<>();
        new SelfStockImporter(activity, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        }).addStocks(Arrays.asList(new StockInfoPo("SH600519", ""), new StockInfoPo("SH699999", "")), true);
        // Idling the main looper delivers the posted message and the toast before they are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // Only one message arrives, add-done, even though one of the two codes is unknown.
        assertEquals("[" + SelfStockImporter.MSG_ADD_DONE + "]", messages.toString());
        assertEquals("[SH600519]", SelfStockManager.getInstance().getSelfStockCodes(true).toString());
        // The blank name passed for SH600519 is filled in with the stock's own name.
        assertEquals("贵州茅台", SelfStockManager.getInstance().getStockName("SH600519", true, true));
        assertEquals("无法识别的股票代码：SH699999", ShadowToast.getTextOfLatestToast());
    }
}
