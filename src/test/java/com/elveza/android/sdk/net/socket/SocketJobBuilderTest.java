/*
 * Sends socket requests built with SocketJobBuilder to a QuoteServer running on a StubServer and
 * checks the parsed responses. Each test fills a DataBundle, runs it through the shared run
 * helper, which starts the job and polls the main looper until the success or failure callback
 * fires, then reads fields from job.getResponse(). The cases are a single-code quote, a code the
 * server does not hold, and a sorted, paged list request. The stub starts before the quote server
 * and stops after it, so the quote server never outlives the server it was started on.
 */
package com.elveza.android.sdk.net.socket;

import android.app.Application;
import android.os.Looper;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5056.dto.HuGuTongFlag;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.SortType;
import com.elveza.android.util.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import stubserver.StubServer;
import stubserver.quote.QuoteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Requests through SocketJobBuilder to the quote stand-in, as the quote screens send them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocketJobBuilderTest {

    private StubServer stub;
    private QuoteServer quotes;

    @Before
    public void startServers() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        stub = StubServer.start();
        // QuoteServer.start takes the running stub, so the stub has to be started first.
        quotes = QuoteServer.start(stub);
    }

    @After
    public void stopServers() throws Exception {
        quotes.stop();
        stub.stop();
    }

    /**
     * Two-argument form for callers with nothing to do between starting the job and waiting.
     */
    static Job run(SocketJobBuilder builder, final boolean[] outcome) throws InterruptedException {
        return run(builder, outcome, null);
    }

    /** Starts the job, then does {@code after} (to the caller's request, say), then waits for the outcome. */
    static Job run(SocketJobBuilder builder, final boolean[] outcome, Runnable after) throws InterruptedException {
        // outcome is a two-slot array shared with the callbacks: slot 0 is set on success, slot 1
        // on failure, and both stay false until a callback fires.
        Job job = builder.onSuccess(j -> outcome[0] = true).onFail(j -> outcome[1] = true).build();
        job.start();
        if (after != null) {
            after.run();
        }
        // Stops after 100 rounds (about 2 s of real sleeping plus 5 s of looper time) and returns
        // the job either way, leaving the caller's assertion on outcome to report a timeout.
        for (int i = 0; i < 100 && !outcome[0] && !outcome[1]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return job;
    }

    @Test
    public void quoteOfACodeComesInTheGroupOfTheAskedFields() throws Exception {
        DataBundle request = new DataBundle()
                .put(StockQuoteFields.STOCK_CODE, "SH600000")
                .put(StockQuoteFields.FIELD_LIST, new SocketField[]{StockQuoteFields.CURRENT_PRICE,
                        StockQuoteFields.PRE_CLOSE, StockQuoteFields.PRICE_DECIMAL, StockQuoteFields.HU_GU_FLAG});
        boolean[] outcome = new boolean[2];
        // the caller may reuse its bundle at once (QuoteHSFragment does): the job keeps what it started with
        Job job = run(SocketJobBuilder.create(new StockQuoteFields(), "test-P5056").request(request), outcome,
                () -> request.put(StockQuoteFields.STOCK_CODE, "SH999999"));

        assertTrue(outcome[0]);
        // The asked fields come back grouped under RESPONSE_FIELDS, while the stock code sits at
        // the top level of the response.
        DataBundle group = job.getResponse().get(StockQuoteFields.RESPONSE_FIELDS);
        assertEquals(666, group.get(StockQuoteFields.CURRENT_PRICE).intValue());
        assertEquals(662, group.get(StockQuoteFields.PRE_CLOSE).intValue());
        assertEquals(2, group.get(StockQuoteFields.PRICE_DECIMAL).shortValue());
        assertEquals(HuGuTongFlag.HGT, group.get(StockQuoteFields.HU_GU_FLAG));
        // The response carries SH600000 although the bundle was changed to SH999999 right after
        // start, which shows the job sent the request as it stood when started.
        assertEquals("SH600000", job.getResponse().get(StockQuoteFields.STOCK_CODE));
    }

    @Test
    public void codeThatTheServerDoesNotHoldFails() throws Exception {
        DataBundle request = new DataBundle().put(StockQuoteFields.STOCK_CODE, "SH999999");
        boolean[] outcome = new boolean[2];
        Job job = run(SocketJobBuilder.create(new StockQuoteFields(), "test-unknown").request(request), outcome);

        // For a code the server lacks, the failure callback fires and the response carries code 1
        // with no field group.
        assertTrue(outcome[1]);
        assertEquals(1, job.getResponse().get(ResponseFieldKeys.RESPONSE).code);
        assertNull(job.getResponse().get(StockQuoteFields.RESPONSE_FIELDS));
    }

    @Test
    public void listIsSortedAndPagedByTheRequest() throws Exception {
        DataBundle request = new DataBundle()
                .put(SelfStockQuoteRequest.CODES, new String[]{"SH600000", "SZ000001", "SH600519", "SH999999"})
                .put(SelfStockQuoteRequest.FIELDS, new SocketField[]{SelfStockQuoteRequest.CODE, SelfStockQuoteRequest.CHANGE_RATE})
                .put(SelfStockQuoteRequest.SORT_FIELD, SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.CHANGE_RATE))
                .put(SelfStockQuoteRequest.SORT_TYPE, SortType.DESC)
                .put(SelfStockQuoteRequest.OFFSET, 1)
                .put(SelfStockQuoteRequest.COUNT, 5)
                .put(SelfStockQuoteRequest.PUSH_KEY, 7);
        boolean[] outcome = new boolean[2];
        // With SH999999 not held by the server, as the test above shows, at most three codes can
        // be sorted; offset 1 skips the top one, leaving the two rows asserted below, fewer than
        // the count of 5.
        Job job = run(SocketJobBuilder.create(new SelfStockQuoteRequest(), "test-P5059").params(request), outcome);

        List<DataBundle> rows = job.getResponse().get(SelfStockQuoteRequest.RESULT_LIST);
        assertEquals(2, rows.size());
        assertEquals("SZ000001", rows.get(0).get(SelfStockQuoteRequest.CODE));
        assertEquals("SH600519", rows.get(1).get(SelfStockQuoteRequest.CODE));
        // The push key given in the request comes back in the response, and the response status
        // reports ready.
        assertEquals(7, job.getResponse().get(SelfStockQuoteRequest.PUSH_KEY).intValue());
        assertTrue(job.getResponse().get(ResponseFieldKeys.RESPONSE).isReady());
    }
}
