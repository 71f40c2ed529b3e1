package com.elveza.android.stockpick.table;

import com.elveza.android.gubainfo.adapter.homepage.dynamic.util.ReqHQUtil;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.service.bean.HQData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * One-shot quotes of the stocks that the stock-pick rows name (codes with market, such as
 * SH600000), from the quote server: the returned job (start it; cancel it when the page goes)
 * hands the quotes by code to the callback, its price as text and its rise.
 */
public final class QuoteRequester {

    /** Told of the quotes of a request, by code; a subclass listens under one of the names. */
    public abstract static class QuoteCallback {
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
        return ReqHQUtil.createLinuxHqRequest(owner, Arrays.asList(codes), new ReqHQUtil.OnPriceChangeResponseListener() {
            @Override
            public void onResponse(Map<String, com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.HQData> quotes) {
                Map<String, HQData> byCode = new HashMap<>();
                for (Map.Entry<String, com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.HQData> quote : quotes.entrySet()) {
                    byCode.put(quote.getKey(), new HQData(quote.getValue().getDisplayCurrentPrice(),
                            change(quote.getValue().getDisplayCurrentPrice(), quote.getValue().getDisplayYstClosePrice())));
                }
                callback.onQuotes(byCode);
            }
        }).setTag(tag);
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

    public static Job start(Object owner, String tag, String[] codes, QuoteCallback callback) {
        return request(owner, tag, codes, callback);
    }

    /** The rise from the close to the price, in hundredths of a percent; 0 without both. */
    static long change(String price, String close) {
        try {
            BigDecimal last = new BigDecimal(price);
            BigDecimal base = new BigDecimal(close);
            if (base.signum() == 0) {
                return 0;
            }
            return last.subtract(base).multiply(BigDecimal.valueOf(10000)).divide(base, 0, RoundingMode.HALF_UP).longValue();
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
