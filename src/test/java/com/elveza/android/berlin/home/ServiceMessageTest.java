/*
 * Tests the service-message list and the flow API behind it. Before each test, start sets the
 * account UID that both paths use. The first test attaches ServiceMessageFragment to a bare
 * activity, waits for its first page, and checks that a tap marks the item read in
 * HomeMessageManager and opens its url. The second test registers itself on the EventBus, whose
 * onEvent keeps the last HomeEvent, asks fetchFlowList for page 2 and checks the reply against its
 * request id.
 */
package com.elveza.android.berlin.home;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.elveza.account.AccountManager;
import com.elveza.android.berlin.R;
import com.elveza.android.berlin.fragment.ServiceMessageFragment;
import com.elveza.android.berlin.ui.home.HomeMessageManager;
import com.elveza.sdk.home.HomeEvent;
import com.elveza.sdk.home.bean.old.ServiceMessageReply;
import com.elveza.sdk.home.flow.FlowApiImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceMessageTest extends HomeStubTest {

    /**
     * onEvent sets this and the await poll reads it; it stays null until a reply is posted.
     */
    private HomeEvent reply;

    @Before
    public void start() {
        AccountManager.AccountInfo.setUID("7001000000000001");
    }

    /**
     * This EventBus version finds subscriber methods by the name onEvent and the parameter type,
     * so this method receives every posted HomeEvent while the test is registered.
     */
    public void onEvent(HomeEvent event) {
        reply = event;
    }

    private static int messages(ListView list) {
        // Counts message rows only, leaving out header and footer rows, and gives zero before an
        // adapter is set. For example, 20 items plus one footer make an adapter count of 21, which
        // gives 20.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount();
    }

    @Test
    public void theFirstPageShowsTwentyMessagesAndATapOpensOneAndMarksItRead() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ServiceMessageFragment fragment = new ServiceMessageFragment();
        // commitNow attaches the fragment synchronously, so getView is ready on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        final ListView list = (ListView) fragment.getView().findViewById(R.id.list_view);
        assertTrue(HomeTestSupport.await(() -> messages(list) == 20));
        ServiceMessageReply.Item first = (ServiceMessageReply.Item) list.getAdapter().getItem(0);
        assertEquals("交易时间调整通知", first.getTitle());

        assertFalse(HomeMessageManager.isRead(first.getThirdMsgID()));
        // getView builds row 0 for the click, with position and id both 0; the read mark must flip
        // from false to true across this call.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(HomeMessageManager.isRead(first.getThirdMsgID()));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals("https://h5.quotes.example/message/svc001", opened.getStringExtra("url"));
    }

    @Test
    public void theSecondPageHoldsTheRestAndNoNextToken() throws Exception {
        EventBus.getDefault().register(this);
        // The page size of 20 and the total of 25 fit the asserts below: page 2 holds 25 − 20 = 5
        // messages and has no further page.
        int requestId = FlowApiImpl.getInstance().fetchFlowList("7001000000000001", "8000000", "8.0.0", 2, 20, "2").requestId;
        assertTrue(HomeTestSupport.await(() -> reply != null));
        EventBus.getDefault().unregister(this);
        // Matching requestId shows the reply belongs to this call, not to some other event on the
        // bus.
        assertEquals(requestId, reply.requestId);
        assertEquals(605, reply.type);
        ServiceMessageReply.Data page = ((ServiceMessageReply) reply.data).getData();
        assertEquals(5, page.getMsgList().size());
        assertEquals(25, page.getTotalNumber());
        // An empty next token marks the last page.
        assertEquals("", page.getNextToken());
    }
}
