/*
 * Sends A-share trade packets straight through the app's network manager to the stub server and
 * checks the replies. It covers a wrong password refusing the login, buys refused for cash or
 * price, one buy placed and held, a waiting order listed and cancelled, and a bank transfer
 * raising the available cash. One stub serves the whole class: the first @Before starts it and it
 * is stopped after the last test. Each test clears the network manager first and logs in again
 * itself. Replies are decoded with the response classes or TradeResponseFactory.
 */
package com.elveza.android.trade;

import android.app.Application;

import com.elveza.service.trade.fund.EntrustResponse;
import com.elveza.service.trade.req.stock.EntrustSubmitRequest;
import com.elveza.android.trade.network.NetworkManager;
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
import java.util.List;

import stubserver.StubConfig;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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
        // Only the first test starts the stub and points the app's servers at it; later tests
        // reuse both.
        if (stub == null) {
            stub = StubServer.start();
            StubConfig.pointAppAt(stub);
        }
        // Clears the network manager before every test, since the stub is shared across them.
        NetworkManager.getInstance().clear();
    }

    @AfterClass
    public static void stop() {
        stub.stop();
        // Nulled so the check in start creates a new stub next time rather than reusing this
        // stopped one.
        stub = null;
    }

    @Test
    public void theAccountItHoldsLogsInAndAWrongPasswordIsRefused() throws Exception {
        assertEquals("交易密码错误", TradeTestSupport.login("540012345678", "000000"));
        assertFalse(UserInfo.getInstance().isUserAvailable());
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        assertTrue(UserInfo.getInstance().isUserAvailable());
        // The login fills the user's holder list; the account of its first holder is what buy
        // sends with each entrust.
        assertEquals("A123456789", UserInfo.getInstance().getUser().getmHolderList().get(0).getGddm());
    }

    /** Places a buy of the first holder's account on the wire; null when placed, else the refusal. */
    private static String buy(String code, String price, String amount) throws Exception {
        // Every buy uses the first holder of the logged in user, so a login must come first.
        String gddm = UserInfo.getInstance().getUser().getmHolderList().get(0).getGddm();
        EntrustResponse answer = new EntrustResponse(TradeTestSupport.send(
                new EntrustSubmitRequest("B", "HA", gddm, code, price, amount, 0).build()));
        // The message is the refusal text from the reply, which the tests compare exactly.
        return answer.isSuccess() ? null : answer.getMessage();
    }

    @Test
    public void anEntrustOverTheCashOrTheHoldingsIsRefusedAndOneWithinDeals() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        assertEquals("可用资金不足", buy("600519", "1651.00", "100"));
        assertEquals("委托价格超出涨跌停限制", buy("600000", "12.00", "100"));
        // Within both the cash and the price range, this 500-share buy is placed and then counted
        // in the holdings below.
        assertEquals(null, buy("600000", "6.70", "500"));

        // The factory's answer is cast to the position list this holdings reply is expected to be.
        PositionListResponse holdings = (PositionListResponse) TradeResponseFactory.create(
                TradeTestSupport.send(new HoldingsRequest((short) 303, "", "", "", 0, "").build()));
        Position pf = null;
        // Keeps the last position with code 600000; the quantity is compared as the text the reply
        // carries.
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
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        assertEquals(null, buy("600000", "6.60", "100"));
        // The order list is read raw and must hold exactly the one waiting buy just placed.
        List list = TradeResponseFactory.create(TradeTestSupport.send(new OrderListRequest("", "").build())).getList();
        assertEquals(1, list.size());
        DailyEntrustC entrust = (DailyEntrustC) list.get(0);
        assertEquals("已报", entrust.mWtzt);

        // The whole listed entrusts go into the cancel request; a status of 0 in its first result
        // is expected, and the list must then be empty.
        RevokeResponse revoked = new RevokeResponse(TradeTestSupport.send(new RevokeRequest(list).build()));
        assertEquals(0, revoked.getRevokeResults().get(0).mStatus);
        assertEquals(0, TradeResponseFactory.create(TradeTestSupport.send(new OrderListRequest("", "").build())).getList().size());
    }

    @Test
    public void aTransferFromTheBankAddsToTheCashAndAWrongBankPasswordIsRefused() throws Exception {
        assertEquals(null, TradeTestSupport.login("540012345678", "123456"));
        BankTransferResponse wrong = new BankTransferResponse(TradeTestSupport.send(new BankBalanceRequest((short) 402,
                "0", "0002", "RMB", "1000", "", "111111").build()));
        assertEquals("银行密码错误", wrong.getMessage());
        BigDecimal before = cash();
        BankTransferResponse done = new BankTransferResponse(TradeTestSupport.send(new BankBalanceRequest((short) 402,
                "0", "0002", "RMB", "1000", "", "888888").build()));
        assertTrue(done.isSuccess());
        // BigDecimal equality also compares scale: before.add keeps the scale of before, so
        // 5000.00 plus 1000 gives 6000.00, and the reply must again carry two decimals to match.
        assertEquals(before.add(new BigDecimal("1000")), cash());
    }

    /**
     * The available cash of the first asset entry in the reply, parsed as a BigDecimal.
     */
    private static BigDecimal cash() throws Exception {
        Assets cash = new AssetsResponse(TradeTestSupport.send(new AssetsRequest((short) 2001, "RMB").build())).getAssetsList().get(0);
        return new BigDecimal(cash.getKyzj());
    }
}
