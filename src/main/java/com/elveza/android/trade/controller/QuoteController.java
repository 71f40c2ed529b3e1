package com.elveza.android.trade.controller;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.network.data.MinuteData;
import com.elveza.service.trade.bean.quote.BuySellFiveRespData;
import com.elveza.service.trade.bean.quote.MinuteViewData;
import com.elveza.service.trade.bean.quote.StockGroupPriceData;

import java.math.BigDecimal;

/**
 * The quote of the stock a trade page shows: its prices, its five levels and its minutes, as the
 * quote answers bring them; the five-level view and the minute chart draw from it.
 */
public class QuoteController {

    private final StockGroupPriceData priceData = new StockGroupPriceData();
    private final BuySellFiveRespData fiveData = new BuySellFiveRespData();
    private final MinuteViewData minuteViewData = new MinuteViewData();
    private long lastSeq;

    public StockGroupPriceData getPriceData() {
        return priceData;
    }

    public BuySellFiveRespData getFiveData() {
        return fiveData;
    }

    public MinuteViewData getMinuteViewData() {
        return minuteViewData;
    }

    /** The sequence of the last minute held, which the next minute request asks after. */
    public long getLastSeq() {
        return lastSeq;
    }

    /** Takes the decimals and previous close of the prices just read. */
    public void onPricesRead() {
        minuteViewData.decLen = priceData.getDelLen();
        minuteViewData.yesterdayClose = toLong(priceData.getStrYesterdayClosePrice(), priceData.getDelLen());
    }

    /** Adds minutes after those held; a first answer (or one after a restart) replaces them. */
    public void addMinutes(MinuteData data) {
        if (data == null) {
            return;
        }
        for (long[] row : data.getRows()) {
            if (row[0] > lastSeq || minuteViewData.points.isEmpty()) {
                minuteViewData.points.add(row);
            }
        }
        lastSeq = Math.max(lastSeq, data.getLastSeq());
    }

    /** The last price as an integer of its decimals, 0 when unknown. */
    public long getNewPrice() {
        return toLong(priceData.getStrNewPrice(), priceData.getDelLen());
    }

    public long getYesterdayClosePrice() {
        return toLong(priceData.getStrYesterdayClosePrice(), priceData.getDelLen());
    }

    /** A shown price back to an integer of its decimals: ("6.66", 2) gives 666; 0 when none. */
    public static long toLong(String price, int decimals) {
        if (price == null || price.equals(DataDefaults.EMPTY_VALUE) || price.trim().isEmpty()) {
            return 0;
        }
        try {
            return new BigDecimal(price.trim()).movePointRight(decimals).longValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
