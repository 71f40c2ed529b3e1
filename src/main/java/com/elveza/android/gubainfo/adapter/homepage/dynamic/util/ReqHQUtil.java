/*
 * Builds socket jobs that ask for quotes of a list of codes in one answer: offset 0 and a count
 * equal to the list size. Each job's callback reads the result list, parses it into StockInfo
 * through StockListUtil and turns that into HQData by code through toHQData before calling the
 * listener. The jobs are returned unstarted, so the caller chooses the builder by market, starts
 * the job and passes the owner that the job builder records.
 */
package com.elveza.android.gubainfo.adapter.homepage.dynamic.util;

import android.graphics.Color;

import com.elveza.android.data.DataBundle;
import com.elveza.android.gubainfo.adapter.homepage.dynamic.bean.HQData;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5502.ShQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5502.dto.RequestType;
import com.elveza.android.stocktable.helper.StockListUtil;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One-shot quote requests for the self-stock rows of a user's home page: codes of most markets go
 * by the self-stock protocol (P5059), those of the "Windows" markets (see
 * {@link StockCodeUtil#isWindowsMarket}) by the price-quote one (P5502). Each answer is handed
 * over as the rows' display data by code (name, price, colour, margin and halt flags).
 */
public final class ReqHQUtil {

    /** The quotes of an answer, by the code with market. */
    public interface OnPriceChangeResponseListener {
        /**
         * The map is empty when parsing gives null, and it is keyed by code with market.
         */
        void onResponse(Map<String, HQData> hqDataMap);
    }

    /**
     * Rising prices are shown in this red, falling ones in the green below and unchanged ones in
     * gray.
     */
    private static final int UP = Color.rgb(0xE5, 0x3A, 0x2F);
    private static final int DOWN = Color.rgb(0x2B, 0xA2, 0x45);
    private static final int FLAT = Color.GRAY;

    private ReqHQUtil() {
    }

    /** The job (not started) asking the self-stock protocol for the codes, with the fields that parseQuoteList reads. */
    public static Job createLinuxHqRequest(Object owner, List<String> codes, final OnPriceChangeResponseListener listener) {
        DataBundle params = new DataBundle();
        // The P5059 RequestType is written out in full because the imported RequestType is the
        // P5502 one.
        params.put(SelfStockQuoteRequest.requestType, com.elveza.android.sdk.net.socket.protocol.p5059.dto.RequestType.T3_SELF_STOCK);
        params.put(NatureFields.pushType, PushType.REQUEST);
        params.put(SelfStockQuoteRequest.fields, new SocketField<?, ?>[]{SelfStockQuoteRequest.CODE, SelfStockQuoteRequest.NAME,
                SelfStockQuoteRequest.DECIMAL, SelfStockQuoteRequest.LAST_SALE, SelfStockQuoteRequest.YESTERDAY_CLOSE,
                SelfStockQuoteRequest.RZRQ_FLAG, SelfStockQuoteRequest.STOCK_STATUS});
        params.put(SelfStockQuoteRequest.offset, 0);
        // Offset 0 with count equal to the number of codes covers every code in a single answer;
        // an empty list asks for none.
        params.put(SelfStockQuoteRequest.codes, codes.toArray(new String[codes.size()]));
        params.put(SelfStockQuoteRequest.count, codes.size());
        return SocketJobBuilder.create(new SelfStockQuoteRequest(), "UserHomeDynamic-P5059").params(params)
                .callback(new JobCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run(Job job) {
                        // The result's value is cast to a list of bundles without a check, hence
                        // the suppressed warning.
                        List<DataBundle> rows = job.getResult().get(SelfStockQuoteRequest.resultList);
                        // A new empty list is passed on each answer, so no quotes carry over from
                        // earlier answers.
                        listener.onResponse(toHQData(StockListUtil.parseQuoteList(rows, true, new ArrayList<StockInfo>())));
                    }
                }).owner(owner).build();
    }

    /** The job (not started) asking the price-quote protocol for the codes, with the fields that parseRealtimeList reads. */
    public static Job createWindowsHqRequest(Object owner, List<String> codes, final OnPriceChangeResponseListener listener) {
        DataBundle params = new DataBundle();
        params.put(ShQuoteRequest.requestType, RequestType.T1_ZI_XUAN);
        params.put(ShQuoteRequest.fields, new SocketField<?, ?>[]{ShQuoteFields.CODE, ShQuoteFields.EXCHANGE_CODE,
                ShQuoteFields.NAME, ShQuoteFields.DECIMAL, ShQuoteFields.LAST_SALE, ShQuoteFields.CHANGE,
                ShQuoteFields.CHANGE_PERCENT, ShQuoteFields.YESTERDAY_CLOSE, ShQuoteFields.marginTradingFlag});
        params.put(ShQuoteRequest.offset, 0);
        params.put(ShQuoteRequest.count, codes.size());
        // As in the P5059 job, count equals the number of codes and offset is 0, so one answer
        // holds all of them.
        params.put(ShQuoteRequest.codes, codes.toArray(new String[codes.size()]));
        return SocketJobBuilder.create(new ShQuoteRequest(), "UserHomeDynamic-P5502").params(params)
                .callback(new JobCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run(Job job) {
                        List<DataBundle> rows = job.getResult().get(ShQuoteRequest.resultList);
                        // This protocol's rows go through parseRealtimeList rather than
                        // parseQuoteList.
                        listener.onResponse(toHQData(StockListUtil.parseRealtimeList(rows, new ArrayList<StockInfo>())));
                    }
                }).owner(owner).build();
    }

    /**
     * Turns parsed stocks into display beans keyed by code with market; null input gives an empty
     * map.
     */
    static Map<String, HQData> toHQData(List<StockInfo> stocks) {
        Map<String, HQData> map = new HashMap<>();
        if (stocks == null) {
            return map;
        }
        for (StockInfo stock : stocks) {
            HQData data = new HQData();
            data.setDisplayStockCode(StockCodeUtil.getDisplayCode(stock.getCodeWithMarket()));
            data.setStockName(stock.getName());
            data.setRongFlag(stock.getRongZiRongQuanFlag());
            data.setHalt(stock.isTradingHalt());
            data.setDisplayCurrentPrice(stock.getDisplayLastSale());
            data.setDisplayYstClosePrice(stock.getDisplayYesterdayClosePrice());
            double delta = stock.getNetDelta();
            // The colour comes from the net change: 0.12 gives UP, -0.05 gives DOWN, and 0 or NaN,
            // for which both comparisons are false, gives FLAT.
            data.setCurrentPriceColor(delta > 0 ? UP : delta < 0 ? DOWN : FLAT);
            // If a code appears twice, the later stock replaces the earlier one in the map.
            map.put(stock.getCodeWithMarket(), data);
        }
        return map;
    }
}
