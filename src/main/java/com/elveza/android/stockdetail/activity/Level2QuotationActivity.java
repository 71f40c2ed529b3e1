/*
 * Shows the level-2 order book one page at a time. onCreate first asks for the price decimals and
 * previous close. Only when that quote succeeds does it ask for page 1. Each scroll stop asks for
 * the page starting at the list's request position. requestPage cancels the previous live job
 * before it starts a keep-alive one. Every answer runs showPage, which builds a totals row and one
 * row per level, then swaps them into the shared items list on the UI thread.
 */
package com.elveza.android.stockdetail.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5064.Protocol5064Fields;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.BuyDealColorHelper;
import com.elveza.android.ui.Level2QuotationItem;
import com.elveza.android.ui.Level2QuotationList;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;

/**
 * The full level-2 order book of a stock (千档): the bid and ask levels side by side, a page of
 * them at a time from the level the list is scrolled to, under the totals of both sides.
 */
public class Level2QuotationActivity extends BaseActivity {

    /**
     * How many levels each side asks for per page.
     */
    private static final int PAGE = 50;

    private Stock stock;
    private Level2QuotationList list;
    private Level2QuotationList.QuotationAdapter adapter;
    private final ArrayList<Level2QuotationItem> items = new ArrayList<>();
    /**
     * Used until the quote answers, or if it has no decimals field.
     */
    private short decimals = 2;
    /**
     * The close that prices are compared with for colour. It stays 0 until the quote answers.
     */
    private long preClose;
    /**
     * The single live page request. It is kept so the next page can cancel it.
     */
    private Job pageJob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stock = (Stock) getIntent().getSerializableExtra("stock");
        if (stock == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_level2_quotation);
        ((TextView) findViewById(R.id.nav_title)).setText(stock.getStockName() + " 千档盘口");
        findViewById(R.id.nav_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list = (Level2QuotationList) findViewById(R.id.level2_list);
        list.setStock(stock);
        // The adapter shares items, so showPage only needs to refill that list and notify.
        adapter = list.new QuotationAdapter(getLayoutInflater(), items);
        list.setAdapter(adapter);
        list.setOnLevel2QuotationListScrollListener(new Level2QuotationList.OnScrollStateListener() {
            @Override
            public void onScrollStop() {
                // Level numbers start at 1, so a position of 0 or less still asks for page 1.
                requestPage(Math.max(1, list.getRequestPosition()));
            }
        });
        requestQuote();
    }

    /** The price decimals and the close that the prices are coloured against, then the first page. */
    private void requestQuote() {
        DataBundle request = new DataBundle();
        request.put(StockQuoteFields.STOCK_CODE, stock.getStockNum());
        request.put(StockQuoteFields.FIELD_LIST, new SocketField[]{StockQuoteFields.PRE_CLOSE, StockQuoteFields.PRICE_DECIMAL});
        SocketJobBuilder.create(new StockQuoteFields(), "Level2QuotationActivity-P5056")
                .request(request)
                .bindTo(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle quote = job.getResult() == null ? null : job.getResult().get(StockQuoteFields.RESULT_LIST);
                        if (quote != null) {
                            Short d = quote.get(StockQuoteFields.PRICE_DECIMAL);
                            Integer close = quote.get(StockQuoteFields.PRE_CLOSE);
                            decimals = d == null ? decimals : d;
                            preClose = close == null ? 0 : close;
                        }
                        // Asked for only after a successful quote, so the first page formats
                        // prices with the server's decimals.
                        requestPage(1);
                    }
                })
                .build()
                .start();
    }

    /** The levels from start on, both sides, kept up to date while shown. */
    private void requestPage(final int start) {
        if (pageJob != null) {
            // Without the cancel, the older keep-alive job would keep pushing its page over the
            // new one.
            pageJob.cancel();
        }
        DataBundle request = new DataBundle();
        request.put(Protocol5064Fields.STOCK_CODE, stock.getStockNum());
        request.put(Protocol5064Fields.REQUEST_FIELDS, new SocketField[]{Protocol5064Fields.LEVEL_INDEX,
                Protocol5064Fields.PRICE, Protocol5064Fields.VOLUME});
        // Both sides start at the same level and ask for the same count, so row i pairs buy and
        // sell levels start+i.
        request.put(Protocol5064Fields.BUY_START, start);
        request.put(Protocol5064Fields.BUY_COUNT, PAGE);
        request.put(Protocol5064Fields.SELL_START, start);
        request.put(Protocol5064Fields.SELL_COUNT, PAGE);
        pageJob = SocketJobBuilder.create(new Protocol5064Fields(), "Level2QuotationActivity-P5064")
                .request(request)
                .options(JobOptions.LEVEL2)
                .keepAlive()
                .bindTo(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        // start is captured per request, so each answer labels its rows with the
                        // start of its own page.
                        showPage(start, job.getResponse());
                    }
                })
                .build();
        pageJob.start();
    }

    private void showPage(final int start, DataBundle data) {
        DataBundle[] buys = data.get(Protocol5064Fields.BUY_TABLE);
        DataBundle[] sells = data.get(Protocol5064Fields.SELL_TABLE);
        Integer buyTotal = data.get(Protocol5064Fields.BUY_LEVEL_TOTAL);
        Integer sellTotal = data.get(Protocol5064Fields.SELL_LEVEL_TOTAL);
        final ArrayList<Level2QuotationItem> page = new ArrayList<>();
        // The totals row comes first. Its volumes are sums over this page only, for example
        // 100+200 gives 300. The level totals come from the server and are 0 when absent.
        page.add(Level2QuotationItem.totals(DataDefaults.formatVolume(sum(buys)), buyTotal == null ? 0 : buyTotal,
                DataDefaults.formatVolume(sum(sells)), sellTotal == null ? 0 : sellTotal));
        // The longer side sets the row count. With 50 buys and 30 sells there are 50 rows, and
        // sell rows 30 to 49 show placeholders.
        int rows = Math.max(length(buys), length(sells));
        for (int i = 0; i < rows; i++) {
            String[] buy = level(buys, i);
            String[] sell = level(sells, i);
            // Labels count from start. With start 51, row 0 reads "买51" and "卖51".
            page.add(new Level2QuotationItem("买" + (start + i), buy[0], buy[1], color(buys, i),
                    "卖" + (start + i), sell[0], sell[1], color(sells, i)));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page is built before this swap, so the adapter never sees a half-filled
                // list.
                items.clear();
                items.addAll(page);
                list.setVisiblePosition(start);
                adapter.notifyDataSetChanged();
            }
        });
    }

    private static int length(DataBundle[] rows) {
        return rows == null ? 0 : rows.length;
    }

    /**
     * Sums the page's volumes, treating a missing volume as 0. A null table sums to 0.
     */
    private static long sum(DataBundle[] rows) {
        long sum = 0;
        for (int i = 0; i < length(rows); i++) {
            Long volume = rows[i].get(Protocol5064Fields.VOLUME);
            sum += volume == null ? 0 : volume;
        }
        return sum;
    }

    /** Price and volume of a level of the page, or placeholders past its end. */
    private String[] level(DataBundle[] rows, int i) {
        // A row past the side's end, or one without a price, shows dashes.
        if (i >= length(rows) || rows[i].get(Protocol5064Fields.PRICE) == null) {
            return new String[]{"－", "－"};
        }
        Long volume = rows[i].get(Protocol5064Fields.VOLUME);
        return new String[]{DataDefaults.formatPrice(rows[i].get(Protocol5064Fields.PRICE), decimals),
                DataDefaults.formatVolume(volume == null ? 0 : volume)};
    }

    private int color(DataBundle[] rows, int i) {
        Integer price = i < length(rows) ? rows[i].get(Protocol5064Fields.PRICE) : null;
        // A missing price passes 0 to getPriceColor instead of a comparison with the previous
        // close.
        return BuyDealColorHelper.getPriceColor(price == null ? 0 : DataDefaults.comparePrice(price, preClose));
    }
}
