package com.elveza.android.trade;

import org.junit.After;
import org.junit.Before;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

/** A trade test with the trade stand-in and the quote stand-in running. */
abstract class TradeQuoteStubTest {

    protected StubServer stub;
    protected QuoteServer quotes;

    @Before
    public void startStubs() throws Exception {
        stub = TradeTestSupport.startStub();
        quotes = QuoteServer.start(stub);
    }

    @After
    public void stopStubs() throws Exception {
        quotes.stop();
        stub.stop();
    }
}
