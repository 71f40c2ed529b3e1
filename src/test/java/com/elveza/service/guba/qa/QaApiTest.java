/*
 * Tests the Q&A API against a local stub server. Each test starts the server, points the app at it
 * and sets user id 1002, and tear-down stops the server. The await helper turns Retrofit's
 * callback-style calls into blocking ones by idling the Robolectric main looper until a callback
 * has run. The test sends a blank question and expects the empty-content message. It then sends a
 * real question and checks that it heads the first hot-list page, and that page 3 holds one item
 * and an end-of-list message.
 */
package com.elveza.service.guba.qa;

import android.app.Application;
import android.os.Looper;

import com.elveza.account.AccountManager;
import com.elveza.android.util.AppContext;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.QAHotList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QaApiTest {

    private StubServer stub;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        // The uid set here is the same one passed to askQuestion in the test.
        AccountManager.AccountInfo.setUID("1002");
    }

    @After
    public void stop() {
        stub.stop();
    }

    /** Waits (running the main looper) for the call's answer; null when it failed. */
    static <T> T await(Caller<T> caller) throws InterruptedException {
        // Slot 0 holds the body, and slot 1 becomes non-null once either callback has run. This
        // way a response with a null body can still be told apart from no answer yet.
        final Object[] result = new Object[2];
        caller.call(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result[0] = response.body();
                result[1] = true;
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A failure leaves slot 0 null, so await returns null for a failed call.
                result[1] = true;
            }
        });
        // Runs at most 200 rounds, each advancing the main looper 20 ms and sleeping 10 ms of real
        // time, so callbacks posted to the main thread get delivered. On timeout the loop just
        // ends, and await returns whatever slot 0 holds, often null.
        for (int i = 0; i < 200 && result[1] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    interface Caller<T> {
        void call(Callback<T> callback);
    }

    @Test
    public void anAskedQuestionIsFirstOnTheHotListAndAnEmptyOneIsRefused() throws Exception {
        String refused = await(new Caller<String>() {
            @Override
            public void call(Callback<String> callback) {
                // The content is whitespace only. The call must still deliver a body, because a
                // null refused would make the contains check below throw.
                QaApi.askQuestion("  ", "", "", 0, "", "1002", callback);
            }
        });
        assertTrue(refused, refused.contains("问题内容不能为空"));
        String asked = await(new Caller<String>() {
            @Override
            public void call(Callback<String> callback) {
                QaApi.askQuestion("什么是市盈率？", "", "", 5, "", "1002", callback);
            }
        });
        assertTrue(asked, asked.contains("\"status\":0"));
        QAHotList page1 = await(new Caller<QAHotList>() {
            @Override
            public void call(Callback<QAHotList> callback) {
                // Asks for page 1 at page size 2. The question just asked must come first,
                // carrying the reward of 5 passed above.
                QaApi.getHotList(1, 2, 0, callback);
            }
        });
        assertNotNull(page1);
        assertEquals(2, page1.getData().size());
        HotList first = page1.getData().get(0);
        assertEquals("什么是市盈率？", first.getQContent());
        assertEquals("短线猎手", first.getAskerName());
        assertEquals(5, first.getMoney());
        QAHotList page3 = await(new Caller<QAHotList>() {
            @Override
            public void call(Callback<QAHotList> callback) {
                // At page size 2, page 3 holding a single item shows the list ends partway through
                // that page, where the server also sets its end message.
                QaApi.getHotList(3, 2, 0, callback);
            }
        });
        assertEquals(1, page3.getData().size());
        assertEquals("没有更多问答了", page3.getMsg());
    }
}
