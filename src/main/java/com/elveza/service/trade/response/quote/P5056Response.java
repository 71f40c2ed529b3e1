package com.elveza.service.trade.response.quote;

import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.service.trade.bean.quote.BuySellFiveRespData;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;
import com.elveza.service.trade.req.quote.P5056Request;

/**
 * Reads the answer of a {@link P5056Request} into the trade pages' prices and order book.
 */
public final class P5056Response {

    private P5056Response() {
    }

    /**
     * Fills the prices and the five levels from the job's answer; false when it holds no quote.
     * The request id is that of the request the job answers (kept by the caller).
     */
    public static boolean parse(Job job, StockGroupPriceData priceData, BuySellFiveRespData five, short requestId) {
        DataBundle answer = job == null ? null : job.getResponse();
        if (answer == null || answer.get(StockQuoteFields.CURRENT_PRICE) == null && answer.get(StockQuoteFields.PRE_CLOSE) == null) {
            return false;
        }
        Short decimals = answer.get(StockQuoteFields.PRICE_DECIMAL);
        int dec = decimals == null ? 2 : decimals;
        priceData.setDelLen(dec);
        priceData.setStrYesterdayClosePrice(price(answer, StockQuoteFields.PRE_CLOSE, dec));
        priceData.setStrNewPrice(price(answer, StockQuoteFields.CURRENT_PRICE, dec));
        priceData.setStrOpenPrice(price(answer, StockQuoteFields.OPEN_PRICE, dec));
        priceData.setStrHighPrice(price(answer, StockQuoteFields.HIGH_PRICE, dec));
        priceData.setStrLowPrice(price(answer, StockQuoteFields.LOW_PRICE, dec));
        priceData.setStrTopPrice(price(answer, P5056Request.LIMIT_UP, dec));
        priceData.setStrDownPrice(price(answer, P5056Request.LIMIT_DOWN, dec));
        Integer last = answer.get(StockQuoteFields.CURRENT_PRICE);
        Integer pre = answer.get(StockQuoteFields.PRE_CLOSE);
        if (last != null && pre != null && pre != 0 && last != 0) {
            priceData.setStrDeltaRate(DataDefaults.formatDecimal((last - pre) * 10000L / pre, 2) + "%");
        } else {
            priceData.setStrDeltaRate(DataDefaults.EMPTY_VALUE);
        }
        readBook(answer.get(StockQuoteFields.BUY_SELL), five);
        priceData.setBuyOne(five.buy1 > 0 ? DataDefaults.formatPrice(five.buy1, dec) : DataDefaults.EMPTY_VALUE);
        priceData.setSellOne(five.sale1 > 0 ? DataDefaults.formatPrice(five.sale1, dec) : DataDefaults.EMPTY_VALUE);
        return true;
    }

    /**
     * The order book group: prices and volumes of ten asks (the tenth first, the best at 9) then
     * ten bids (the best at 10).
     */
    static void readBook(DataBundle book, BuySellFiveRespData five) {
        long[] prices = book == null ? null : book.get(StockQuoteFields.BUY_SELL_PRICES);
        long[] volumes = book == null ? null : book.get(StockQuoteFields.BUY_SELL_VOLUMES);
        for (int level = 1; level <= 5; level++) {
            int ask = 10 - level;
            int bid = 9 + level;
            five.set(false, level, at(prices, ask), at(volumes, ask));
            five.set(true, level, at(prices, bid), at(volumes, bid));
        }
    }

    private static long at(long[] values, int index) {
        return values != null && index < values.length ? values[index] : 0;
    }

    static String price(DataBundle answer, SocketField<Integer, Integer> field, int decimals) {
        Integer value = answer.get(field);
        return value == null || value == 0 ? DataDefaults.EMPTY_VALUE : DataDefaults.formatPrice(value, decimals);
    }
}
