/*
 * Drives the A-share message center page against the stub server. It logs in, loads the home
 * config until it names a message server, then adds the center page and waits for its kinds and
 * unread count. A refused center reply posted on the event bus must leave both as they were.
 * Tapping the first kind must swap in the detail page, whose messages are awaited and whose second
 * message must already be read.
 */
package com.elveza.android.trade;

import android.app.Application;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.message.messagecenetr.contents.manager.MessageCenterManager;
import com.elveza.android.message.messagecenetr.fragments.TradeMessageCenterFragment;
import com.elveza.android.message.messagecenetr.fragments.TradeMessageDetailFragment;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.event.TradeEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The A-share account's message center shows the latest message of each kind and the unread
 * count, and a kind's messages on a tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeMessageCenterTest {

    /**
     * Assigned inside the test rather than before it, and stopped after each test.
     */
    private StubServer stub;

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void theCenterShowsTheKindsAndAKindItsMessages() throws Exception {
        stub = TradeTestSupport.startStub();
        // The login helper gives null when the login completes and the refusal text otherwise.
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        HomeConfigManager.load();
        // The page needs the message server's address, so the test waits for the config load;
        // waitUntil checks up to a thousand times, idling the main looper 20 ms between checks.
        assertTrue("home config", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return HomeConfigManager.getInstance().messageServerUrl != null;
            }
        }));
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final TradeMessageCenterFragment center = new TradeMessageCenterFragment();
        // commitNow attaches the page at once, so its view exists for the lookups below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, center).commitNow();
        assertTrue("the kinds", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return center.getKinds().size() == 3;
            }
        }));
        assertEquals("交易记录", center.getKinds().get(0).title);
        // The unread count is read from the manager kept for the A market, not from the page.
        assertEquals(2, MessageCenterManager.getInstance(MessageConst.MessageMarketType.A).getUnreadCount());
        // A refused answer keeps the kinds and their unread count.
        TradeEvent refused = new TradeEvent(0, TradeMessageApi.TYPE_CENTER_MESSAGES);
        // A status of -1 makes the reply a refusal; the assertions below run straight after the
        // post, with no waiting.
        refused.data = "{\"Status\":-1}";
        EventBus.getDefault().post(refused);
        assertEquals(3, center.getKinds().size());
        assertEquals(2, MessageCenterManager.getInstance(MessageConst.MessageMarketType.A).getUnreadCount());

        ListView list = (ListView) center.getView().findViewById(R.id.trade_message_list);
        list.performItemClick(null, 0, 0);
        // Runs the transaction the click queued, so the content container already holds the detail
        // page when it is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof TradeMessageDetailFragment);
        final TradeMessageDetailFragment detail = (TradeMessageDetailFragment) shown;
        assertTrue("the kind's messages", TradeTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.getMessages().size() == 2;
            }
        }));
        assertTrue(detail.getMessages().get(1).isRead());
    }
}
