/*
 * Checks two sides of the HK account's trade message center under Robolectric. First, it checks
 * how MessageSkipConfig turns a message type and timestamp into the title, login flag and page URL
 * that a message opens. Second, it checks how HkTradeMessageRequester returns the disk-cached list
 * at once and then reports the server's list as a TradeEvent on EventBus. The test subscribes
 * itself through onEvent and keeps the matching event in answer, which the second test polls.
 * Config has to be loaded (HomeConfig2, HomeConfigManager) before any URL or server address is
 * read.
 */
package com.elveza.android.berlin.home;

import android.app.Application;

import com.elveza.android.message.messagecenetr.contents.account.HkTradeMessageRequester;
import com.elveza.android.message.messagecenetr.contents.skip.MessageSkipConfig;
import com.elveza.service.trade.event.TradeEvent;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.HomeConfigManager;
import com.elveza.service.hk.trade.bean.HkUser;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;
import com.elveza.service.trade.api.TradeMessageApi;
import com.elveza.service.trade.bean.Message;
import com.elveza.storage.cache.DiskCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The trade message center's messages (HK account) and the pages a message opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeMessageTest extends HomeStubTest {

    /**
     * Stays null until a center-messages event is delivered; the second test waits on it turning
     * non-null.
     */
    private TradeEvent answer;

    /**
     * EventBus calls public onEvent methods by parameter type once this object is registered.
     * Other TradeEvent types are ignored, so only the center-messages reply ends the wait.
     */
    public void onEvent(TradeEvent event) {
        if (event.type == TradeMessageApi.TYPE_CENTER_MESSAGES) {
            answer = event;
        }
    }

    @Test
    public void aDealMessageOpensTodaysOrThatDaysDeals() {
        // The URL fields compared below are read from the loaded config, so loading comes first.
        HomeConfig2.ensureLoaded();
        // A timestamp of the current moment makes the message count as today's.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        MessageSkipConfig today = new MessageSkipConfig(MessageSkipConfig.CENTER_HISTORY_NEW, now);
        assertEquals("交易记录", today.title);
        assertEquals(1, today.loginFlag);
        assertEquals(HomeConfig2.dealRecordUrl, today.url);

        // A message from an earlier day goes to the by-date page instead, with its day appended as
        // aimdate in yyyyMMdd form: the date part with its dashes removed.
        MessageSkipConfig earlier = new MessageSkipConfig(MessageSkipConfig.CENTER_HISTORY_NEW, "2024-05-09 14:02:10");
        assertEquals(HomeConfig2.dealRecordByDateUrl + "?aimdate=20240509", earlier.url);

        // a subscription message of an earlier day opens nothing
        assertEquals("", new MessageSkipConfig(MessageSkipConfig.CENTER_BUY_FUND, "2024-05-09 09:00:00").url);
        // The same subscription type does open the subscribe page when its timestamp is today.
        assertEquals(HomeConfig2.subscribeUrl, new MessageSkipConfig(MessageSkipConfig.CENTER_BUY_FUND, now).url);
        // the points page is handed the user's session, so it is asked for over https
        assertTrue(new MessageSkipConfig(MessageSkipConfig.CENTER_INTEGRAL_POINTS_SEARCH, now).url.startsWith("https://"));
    }

    @Test
    public void theHkAccountsMessagesComeFromTheKeptListThenTheServer() throws Exception {
        // The id is repeated as the key because the cache entry written below is named with this
        // id appended.
        HkUser user = new HkUser();
        user.setUserId("880012345678");
        user.setmToken("token-880");
        user.setKey("880012345678");
        HkTradeAccountManager.getInstance().addUser(user);
        // Makes this user the account whose messages the requester asks for.
        HkTradeAccountManager.getInstance().setCurrentFundId(user.getKey());
        // One cached message with citemstatus 1, which the assertions below expect to come back
        // marked read.
        new DiskCache(RuntimeEnvironment.getApplication()).write("KEY_CENTER_MESSAGE_CACHE_880012345678",
                "[{\"ucid\":\"tm001\",\"ctype\":101,\"title\":\"交易记录\",\"citemstatus\":1}]");
        // a singleton: one that an earlier test loaded holds the address of that test's stand-in
        Field instance = HomeConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes load build a new instance that reads the current config.
        instance.set(null, null);
        HomeConfigManager.load();
        // Loading is asynchronous; requesting before the message server address is set would have
        // no server to ask.
        assertTrue(HomeTestSupport.await(() -> HomeConfigManager.getInstance().messageServerUrl != null));

        // Registered before the request so that the server's reply cannot arrive unseen.
        EventBus.getDefault().register(this);
        List<Message> kept = new HkTradeMessageRequester().getCenterMessages();
        assertEquals(1, kept.size());
        assertTrue(kept.get(0).isRead());
        assertTrue(HomeTestSupport.await(() -> answer != null));
        // Unregistered before the remaining asserts so later events cannot overwrite answer.
        EventBus.getDefault().unregister(this);
        assertEquals(0, answer.status);
        assertTrue(answer.content, answer.content.contains("立即申购") && answer.content.contains("修改密码"));
    }
}
