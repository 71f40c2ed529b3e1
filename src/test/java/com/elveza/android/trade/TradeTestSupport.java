package com.elveza.android.trade;

import android.content.Intent;
import android.os.Looper;

import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.presenter.PasswordLoginPresenter;
import com.elveza.android.common.view.PasswordLoginView;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.CustomURL;
import com.elveza.service.trade.common.UserInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import skin.lib.SkinManager;
import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the trade tests share: waiting on the main looper, logging in, sending a trade packet. */
final class TradeTestSupport {

    private TradeTestSupport() {
    }

    /**
     * Starts the stand-in server for a test and points the app at it, with the app context and
     * skins the trade pages need and no trade connection or login left from before.
     */
    static StubServer startStub() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        SkinManager.init(RuntimeEnvironment.getApplication());
        StubServer stub = StubServer.start();
        StubConfig.pointAppAt(stub);
        NetworkManager.getInstance().clear();
        UserInfo.getInstance().loginOutAllFunc(); // a new server knows no session of an earlier test
        return stub;
    }

    /** Runs the main looper until the condition holds (about twenty seconds at most). */
    static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        return condition.call();
    }

    static void waitFor(final Object[] done) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0] != null;
            }
        });
    }

    /**
     * Opens a trade link as the app does (the router starts the A-share entry, which opens the
     * trade frame for the logged in account) and gives the frame, set up.
     */
    static TradeFrameActivity openTradeLink(String link) {
        assertTrue(CustomURL.handle(link));
        Intent entry = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TradeAEntryActivity.class.getName(), entry.getComponent().getClassName());
        TradeAEntryActivity entryActivity = Robolectric.buildActivity(TradeAEntryActivity.class, entry).setup().get();
        Intent frame = next(entryActivity);
        assertEquals(TradeFrameActivity.class.getName(), frame.getComponent().getClassName());
        return Robolectric.buildActivity(TradeFrameActivity.class, frame).setup().get();
    }

    /** The next screen an activity started, past the permission requests of the app's screens. */
    static Intent next(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Logs in as the password view of the login page would see it; null on success, else why. */
    static String login(String account, String password) throws Exception {
        final Object[] done = new Object[1];
        PasswordLoginPresenter presenter = new PasswordLoginPresenter();
        presenter.setView(new PasswordLoginView() {
            @Override
            public void showLoading() {
            }

            @Override
            public void onLoginCompleted() {
                done[0] = "";
            }

            @Override
            public void onLoginFailed(String content) {
                done[0] = content == null ? "failed" : content;
            }
        });
        presenter.login(account, password);
        waitFor(done);
        presenter.unregister();
        return done[0] == null ? "no answer" : ((String) done[0]).isEmpty() ? null : (String) done[0];
    }

    /** Sends a trade packet and returns its reply frame. */
    static TradeNetworkResponse send(TradeRequest request) throws Exception {
        final Object[] done = new Object[1];
        NetworkManager.getInstance().send(new TradeNetworkRequest(request, 0, null), false, new TradeResponseListener() {
            @Override
            public boolean accept(ResponseInterceptor r) {
                return true;
            }

            @Override
            public void onResponse(TradeResponse response) {
                done[0] = response;
            }

            @Override
            public void onError(Exception exception, HttpHandler handler) {
                done[0] = exception;
            }
        });
        waitFor(done);
        assertTrue("trade reply: " + done[0], done[0] instanceof TradeNetworkResponse);
        return (TradeNetworkResponse) done[0];
    }

    /** The texts of a view and of all its children, in order. */
    static String texts(android.view.View v) {
        StringBuilder b = new StringBuilder(v instanceof android.widget.TextView ? ((android.widget.TextView) v).getText() : "");
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
