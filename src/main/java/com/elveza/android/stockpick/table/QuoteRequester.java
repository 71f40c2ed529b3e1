/*
 * Builds a socket job whose callback turns each returned row into an HQData and puts it in a map
 * keyed by code before calling the QuoteCallback. request fills a DataBundle with the protocol
 * parameters and returns the job unstarted. The other static methods delegate to request with the
 * same arguments. The QuoteCallback methods chain onQuotes to onQuotesLoaded to onQuotesReceived,
 * so a subclass may override any one of them.
 */
package com.elveza.android.stockpick.table;

import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.RequestType;
import com.elveza.service.bean.HQData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One-shot quotes of the stocks that the stock-pick rows name (codes with market, such as
 * SH600000), from the quote server's self-stock protocol (P5059): the returned job (start it; cancel it when the page goes)
 * hands the quotes by code to the callback, its price as text and its rise.
 */
public final class QuoteRequester {

    /** Told of the quotes of a request, by code; a subclass listens under one of the names. */
    public abstract static class QuoteCallback {
        /**
         * Overriding onQuotes or onQuotesLoaded without calling super ends the chain there.
         */
        public void onQuotes(Map<String, HQData> quotes) {
            onQuotesLoaded(quotes);
        }

        public void onQuotesLoaded(Map<String, HQData> quotes) {
            onQuotesReceived(quotes);
        }

        public void onQuotesReceived(Map<String, HQData> quotes) {
        }
    }

    private QuoteRequester() {
    }

    /** The job (not started), tied to the owner's life (a fragment or an activity). */
    public static Job request(Object owner, String tag, String[] codes, final QuoteCallback callback) {
        DataBundle params = new DataBundle();
        // Asks once, as a request rather than a push, for four fields of the codes from offset 0.
        // Count is the array's length, so a null codes array throws here.
        params.put(SelfStockQuoteRequest.requestType, RequestType.T3_SELF_STOCK);
        params.put(NatureFields.pushType, PushType.REQUEST);
        params.put(SelfStockQuoteRequest.fields, new SocketField<?, ?>[]{SelfStockQuoteRequest.CODE,
                SelfStockQuoteRequest.DECIMAL, SelfStockQuoteRequest.LAST_SALE, SelfStockQuoteRequest.YESTERDAY_CLOSE});
        params.put(SelfStockQuoteRequest.offset, 0);
        params.put(SelfStockQuoteRequest.codes, codes);
        params.put(SelfStockQuoteRequest.count, codes.length);
        return SocketJobBuilder.create(new SelfStockQuoteRequest(), tag + "-P5059").params(params)
                .callback(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        Map<String, HQData> byCode = new HashMap<>();
                        List<DataBundle> rows = job.getResult().get(SelfStockQuoteRequest.resultList);
                        // A missing result list is handled as an empty one, so the callback still
                        // runs with an empty map.
                        for (DataBundle row : rows == null ? new ArrayList<DataBundle>() : rows) {
                            Object code = row.get(SelfStockQuoteRequest.CODE);
                            Object decimal = row.get(SelfStockQuoteRequest.DECIMAL);
                            Object price = row.get(SelfStockQuoteRequest.LAST_SALE);
                            Object close = row.get(SelfStockQuoteRequest.YESTERDAY_CLOSE);
                            // Rows without a code, or with a non-numeric price or close, are
                            // skipped, so the map may hold fewer codes than were asked for. A
                            // repeated code keeps its last row.
                            if (code != null && price instanceof Number && close instanceof Number) {
                                // With no decimal count in the row, 2 places are used to format
                                // the price.
                                int places = decimal instanceof Number ? ((Number) decimal).intValue() : 2;
                                long last = ((Number) price).longValue();
                                long base = ((Number) close).longValue();
                                // The rise is the change in ten-thousandths of the close, rounded;
                                // the decimal places cancel out. For example, last 1050 and close
                                // 1000 give 50 × 10000 / 1000 = 500, that is 5.00%. A zero close
                                // gives 0 rather than dividing by zero.
                                byCode.put(code.toString(), new HQData(DataDefaults.formatDecimal(last, places),
                                        base == 0 ? 0 : Math.round((last - base) * 10000.0 / base)));
                            }
                        }
                        // Runs once per result, even when no row qualified.
                        callback.onQuotes(byCode);
                    }
                }).owner(owner).build();
    }

    public static Job requestQuotes(Object owner, String tag, String[] codes, QuoteCallback callback) {
        return request(owner, tag, codes, callback);
    }

    public static Job requestInFragment(Object owner, String tag, String[] codes, QuoteCallback callback) {
        return request(owner, tag, codes, callback);
    }

    public static Job requestInActivity(Object owner, String tag, String[] codes, QuoteCallback callback) {
        return request(owner, tag, codes, callback);
    }

    /**
     * Like request, this only builds the job; the caller still has to start it.
     */
    public static Job start(Object owner, String tag, String[] codes, QuoteCallback callback) {
        return request(owner, tag, codes, callback);
    }
}
