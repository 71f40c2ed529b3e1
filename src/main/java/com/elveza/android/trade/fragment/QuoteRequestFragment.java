package com.elveza.android.trade.fragment;

import android.text.TextUtils;

import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.data.DataBundle;
import com.elveza.android.sdk.net.socket.job.SocketJob;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5066.P5066;
import com.elveza.android.sdk.net.socket.protocol.p5512.P5512;
import com.elveza.android.sdk.net.socket.protocol.p5513.P5513;
import com.elveza.android.trade.chart.FiveBSView;
import com.elveza.android.trade.chart.MinuteView;
import com.elveza.android.trade.controller.QuoteController;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.req.quote.P5056Request;
import com.elveza.service.trade.req.quote.P5066Request;
import com.elveza.service.trade.req.quote.P5512Request;
import com.elveza.service.trade.req.quote.P5513Request;
import com.elveza.service.trade.response.quote.P5056Response;
import com.elveza.service.trade.response.quote.P5066Response;
import com.elveza.service.trade.response.quote.P5512Response;
import com.elveza.service.trade.response.quote.P5513Response;

/**
 * A trade page that shows the quote of the stock being entrusted: it asks the quote servers for
 * the stock's prices and five levels, and its minutes, again every few seconds while the page
 * runs (A shares from the A-share servers by P5056 and P5066, HK stocks from the HK ones by
 * P5512 and P5513), keeps them in the {@link QuoteController} and tells the page by
 * {@link #postMessage}: 1 when the prices changed, 2 when the minutes did.
 */
public abstract class QuoteRequestFragment extends TradeBaseFragment {

    /** The minute chart's kinds: the plain A-share day, the HK day, its extra hours, the night. */
    public static final int TYPE_MINUTE_SIMPLE = 0;
    public static final int TYPE_DAY_SESSION = 1;
    public static final int TYPE_EXTRA_SESSION = 2;
    public static final int TYPE_NIGHT_SESSION = 3;

    protected int marketType = TYPE_MINUTE_SIMPLE;
    protected FiveBSView fiveBsView;
    protected MinuteView minuteView;
    protected QuoteController quoteController = new QuoteController();
    /** The prices last read, null until the first answer. */
    protected StockGroupPriceData quoteData;
    /** Set when a stock is asked for; the page takes the first answer's prices once. */
    protected boolean fivePending;

    private Job quoteJob;
    private Job minuteJob;
    private short requestId;
    private String quoteCode;
    private int answers;

    /** Tells the page on the main thread: 1 prices read, 2 minutes read, 3 chart cleared. */
    protected abstract void postMessage(int what, Object arg);

    /** Forgets the quote shown (a new stock, or none). */
    protected abstract void clearQuoteData();

    /** The code (with its market, "SH600000") being quoted, null when none. */
    protected String getQuoteCode() {
        return quoteCode;
    }

    /** Starts quoting a stock (its code with the market) from the A-share or the HK servers. */
    protected void startQuote(final String stockNum, final boolean hk) {
        stopQuote();
        if (TextUtils.isEmpty(stockNum)) {
            return;
        }
        quoteCode = stockNum;
        final short id = ++requestId;
        answers = 0;
        fivePending = true;
        JobOptions server = hk ? JobOptions.WINDOWS_SERVER : JobOptions.DEFAULT_SERVER;
        DataBundle quoteRequest = hk ? P5512Request.build(id, stockNum, PushType.REQUEST)
                : P5056Request.build(id, stockNum, PushType.REQUEST);
        quoteJob = SocketJobBuilder.create(hk ? new P5512() : new StockQuoteFields(), TAG + "-quote")
                .request(quoteRequest)
                .repeat(LoopJob.DEFAULT_LOOP)
                .options(server)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        if (id != requestId) {
                            return;
                        }
                        boolean read = hk
                                ? P5512Response.parse(job, quoteController.getPriceData(), quoteController.getFiveData(), id)
                                : P5056Response.parse(job, quoteController.getPriceData(), quoteController.getFiveData(), id);
                        if (read) {
                            quoteController.onPricesRead();
                            quoteData = quoteController.getPriceData();
                            quoteData.setPush(answers++ > 0);
                            postMessage(1, null);
                        }
                    }
                })
                .bindTo(this)
                .build();
        quoteJob.start();
        DataBundle minuteRequest = hk ? P5513Request.build(id, stockNum, PushType.REQUEST)
                : P5066Request.build(id, stockNum, 0L, PushType.REQUEST);
        SocketJobBuilder minutes = SocketJobBuilder.create(hk ? new P5513() : new P5066(), TAG + "-minutes")
                .request(minuteRequest)
                .repeat(LoopJob.DEFAULT_LOOP)
                .options(server)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        if (id != requestId) {
                            return;
                        }
                        quoteController.addMinutes(hk ? P5513Response.parse(job, id) : P5066Response.parse(job, id));
                        if (minuteView != null) {
                            minuteView.getMinView().setMinuteViewData(quoteController.getMinuteViewData());
                        }
                        postMessage(2, null);
                    }
                })
                .bindTo(this);
        if (!hk) {
            minutes.updater(new SocketJob.RequestUpdater() {
                @Override
                public void update(DataBundle data) {
                    data.put(P5066.LAST_SEQ, quoteController.getLastSeq());
                }
            });
        }
        minuteJob = minutes.build();
        minuteJob.start();
    }

    /** Stops quoting; the quote held stays until {@link #clearQuoteData}. */
    protected void stopQuote() {
        requestId++;
        quoteCode = null;
        if (quoteJob != null) {
            quoteJob.cancel();
            quoteJob = null;
        }
        if (minuteJob != null) {
            minuteJob.cancel();
            minuteJob = null;
        }
    }

    @Override
    public void onDestroy() {
        stopQuote();
        super.onDestroy();
    }
}
