package com.elveza.android.trade;

import android.app.Application;
import android.os.Looper;

import com.elveza.android.common.presenter.PasswordLoginPresenter;
import com.elveza.android.common.view.PasswordLoginView;
import com.elveza.service.trade.fund.EntrustResponse;
import com.elveza.service.trade.req.stock.EntrustSubmitRequest;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.ResponseInterceptor;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeResponseListener;
import com.elveza.android.trade.network.NetworkManager;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.util.AppContext;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.bean.Position;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.fund.AssetsResponse;
import com.elveza.service.trade.req.bank.BankBalanceRequest;
import com.elveza.service.trade.req.fund.HoldingsRequest;
import com.elveza.service.trade.req.stock.AssetsRequest;
import com.elveza.service.trade.req.stock.OrderListRequest;
import com.elveza.service.trade.req.stock.RevokeRequest;
import com.elveza.service.trade.response.TradeResponseFactory;
import com.elveza.service.trade.response.bank.BankTransferResponse;
import com.elveza.service.trade.response.fund.PositionListResponse;
import com.elveza.service.trade.response.stock.RevokeResponse;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The A-share trade jobs through the app's presenters and trade packets against the trade
 * server stand-in: login, entrusts checked against cash and holdings, cancelling, the lists, and
 * bank transfers moving cash.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TradeServerTest {

    /** One stand-in for the class: the app's configured servers are pointed at it once. */
    private static StubServer stub;

    @Before
    public void start() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        if (stub == null) {
            stub = StubServer.start();
            StubConfig.pointAppAt(stub);
        }
        NetworkManager.getInstance().clear();
    }

    @AfterClass
    public static void stop() {
        stub.stop();
        stub = null;
    }

    private static void waitFor(Object[] done) throws InterruptedException {
        for (int i = 0; i < 300 && done[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Logs in as the password view of the login page would see it; null on success, else why. */
    private static String login(String account, String password) throws InterruptedException {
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
    private static TradeNetworkResponse send(com.elveza.android.trade.model.TradeRequest request) throws InterruptedException {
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

    @Test
    public void theAccountItHoldsLogsInAndAWrongPasswordIsRefused() throws Exception {
        assertEquals("交易密码错误", login("540012345678", "000000"));
        assertFalse(UserInfo.getInstance().isUserAvailable());
        assertEquals(null, login("540012345678", "123456"));
        assertTrue(UserInfo.getInstance().isUserAvailable());
        assertEquals("A123456789", UserInfo.getInstance().getUser().getmHolderList().get(0).getGddm());
    }

    /** Places a buy of the first holder's account on the wire; null when placed, else the refusal. */
    private static String buy(String code, String price, String amount) throws InterruptedException {
        String gddm = UserInfo.getInstance().getUser().getmHolderList().get(0).getGddm();
        EntrustResponse answer = new EntrustResponse(send(
                new EntrustSubmitRequest("B", "HA", gddm, code, price, amount, 0).build()));
        return answer.isSuccess() ? null : answer.getMessage();
    }

    @Test
    public void anEntrustOverTheCashOrTheHoldingsIsRefusedAndOneWithinDeals() throws Exception {
        assertEquals(null, login("540012345678", "123456"));
        assertEquals("可用资金不足", buy("600519", "1651.00", "100"));
        assertEquals("委托价格超出涨跌停限制", buy("600000", "12.00", "100"));
        assertEquals(null, buy("600000", "6.70", "500"));

        PositionListResponse holdings = (PositionListResponse) TradeResponseFactory.create(
                send(new HoldingsRequest((short) 303, "", "", "", 0, "").build()));
        Position pf = null;
        for (Position p : holdings.getPositions()) {
            if ("600000".equals(p.mZqdm)) {
                pf = p;
            }
        }
        assertNotNull(pf);
        assertEquals("1500", pf.mZqsl);
    }

    @Test
    public void aWaitingEntrustIsListedAndCancelled() throws Exception {
        assertEquals(null, login("540012345678", "123456"));
        assertEquals(null, buy("600000", "6.60", "100"));
        List list = TradeResponseFactory.create(send(new OrderListRequest("", "").build())).getList();
        assertEquals(1, list.size());
        DailyEntrustC entrust = (DailyEntrustC) list.get(0);
        assertEquals("已报", entrust.mWtzt);

        RevokeResponse revoked = new RevokeResponse(send(new RevokeRequest(list).build()));
        assertEquals(0, revoked.getRevokeResults().get(0).mStatus);
        assertEquals(0, TradeResponseFactory.create(send(new OrderListRequest("", "").build())).getList().size());
    }

    @Test
    public void aTransferFromTheBankAddsToTheCashAndAWrongBankPasswordIsRefused() throws Exception {
        assertEquals(null, login("540012345678", "123456"));
        BankTransferResponse wrong = new BankTransferResponse(send(new BankBalanceRequest((short) 402,
                "0", "0002", "RMB", "1000", "", "111111").build()));
        assertEquals("银行密码错误", wrong.getMessage());
        BigDecimal before = cash();
        BankTransferResponse done = new BankTransferResponse(send(new BankBalanceRequest((short) 402,
                "0", "0002", "RMB", "1000", "", "888888").build()));
        assertTrue(done.isSuccess());
        assertEquals(before.add(new BigDecimal("1000")), cash());
    }

    private static BigDecimal cash() throws InterruptedException {
        Assets cash = new AssetsResponse(send(new AssetsRequest((short) 2001, "RMB").build())).getAssetsList().get(0);
        return new BigDecimal(cash.getKyzj());
    }
}
