/*
 * Runs a live stock lookup: every edit of the input, and the keyboard's query message, calls
 * search(). search() queries the local stock table within the market range from the intent and
 * fills one adapter. An empty input switches to the hot-stock list instead. That list is held in
 * static fields, so it outlives the screen and is shared by every instance. It is refetched on a
 * background thread only when the remote switch is on and the cached copy is missing or older than
 * the configured lifetime. Subclasses change what a tap does and the empty-result text through
 * onStockChosen and getNoResultText.
 */
package com.elveza.android.berlin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.berlin.R;
import com.elveza.android.ui.keyboard.LeftKeyBoardView;
import com.elveza.android.ui.keyboard.StockQueryKeyBoardView;
import com.elveza.android.util.http.HttpText;
import com.elveza.config.SearchConfig;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索：按代码、拼音或名称查本地股票代码表（StockDataBaseHelper），边输入边查，"query_range_flag" 限定市场范围
 * （StockDataBaseHelper.ONLY_SH_OR_SZ_STOCK 等）；点一行打开该股的行情页，查无结果时给出提示。输入框用股票代码键盘
 * （StockQueryKeyBoardView，左侧是常用代码头 LeftKeyBoardView）。输入框为空时列出热门股票：SearchConfig 的开关、
 * 地址（答 {"data":[{"code":"SH600519","name":".."}]}）与过期时间（秒，期内不再取）。
 */
public class SearchActivity extends BaseActivity {

    /**
     * Shared by all instances; null until the first successful download, and written only on the
     * UI thread.
     */
    private static List<Stock> hotStocks;
    /**
     * Wall-clock milliseconds of the last successful download, compared with the expiry in
     * showHotStocks.
     */
    private static long hotStocksTime;

    private EditText input;
    private TextView header;
    private TextView message;
    /**
     * The list view and both search paths use this one adapter; its list is swapped, never edited.
     */
    private final StockAdapter adapter = new StockAdapter();
    private int marketType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Without a range in the intent the whole market is searched.
        marketType = getIntent().getIntExtra("query_range_flag", StockDataBaseHelper.ALL_MARKET);
        header = (TextView) findViewById(R.id.search_header);
        message = (TextView) findViewById(R.id.search_message);
        findViewById(R.id.search_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.search_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's current list, which is whatever the list view
                // shows: hot stocks or results.
                onStockChosen(adapter.stocks.get(position));
            }
        });
        input = (EditText) findViewById(R.id.search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the local query at once; there is no delay between keystrokes.
                search();
            }
        });
        final StockQueryKeyBoardView keyboard = (StockQueryKeyBoardView) findViewById(R.id.search_keyboard);
        keyboard.setEditText(input);
        // The keyboard caps input at six characters.
        keyboard.setMaxLength(6);
        keyboard.setLeftKeyBoardView((LeftKeyBoardView) findViewById(R.id.search_keyboard_left));
        // The keyboard's query key posts here; any message hides the keyboard and reruns the
        // search, whatever it carries.
        keyboard.setQueryHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                keyboard.hideKeyboard();
                search();
            }
        });
        keyboard.showKeyboard();
        input.requestFocus();
        // Runs once at start so the empty input already shows the hot stocks.
        search();
    }

    /** Shows the stocks found for the input, or the hot stocks while it is empty. */
    private void search() {
        // Trimmed, so input of only spaces counts as empty and shows the hot stocks.
        String word = input.getText().toString().trim();
        if (word.isEmpty()) {
            showHotStocks();
            return;
        }
        header.setVisibility(View.GONE);
        List<Stock> found = new ArrayList<Stock>();
        // A null record list counts as no results, and a record that getStockUseQueryResult cannot
        // turn into a Stock is skipped.
        List<StockDataBaseHelper.StockRecord> records = StockDataBaseHelper.getInstance().queryStockList(word, marketType);
        if (records != null) {
            for (StockDataBaseHelper.StockRecord record : records) {
                Stock stock = StockDataBaseHelper.getStockUseQueryResult(this, record);
                if (stock != null) {
                    found.add(stock);
                }
            }
        }
        adapter.show(found);
        // The text is set every time but shown only when nothing was found.
        message.setText(getNoResultText());
        message.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showHotStocks() {
        message.setVisibility(View.GONE);
        boolean on = SearchConfig.isHotStockOn.get();
        header.setVisibility(on ? View.VISIBLE : View.GONE);
        // Shows the cache at once, or an empty list when the switch is off or nothing has been
        // fetched, before any refresh starts.
        adapter.show(on && hotStocks != null ? hotStocks : new ArrayList<Stock>());
        long expire;
        // The expiry is configured in seconds, so "300" gives 300000 ms. A value that does not
        // parse gives 0, which makes the cache always stale, so every empty search refetches.
        try {
            expire = Long.parseLong(SearchConfig.sHotStockExpireTime.get()) * 1000;
        } catch (NumberFormatException e) {
            expire = 0;
        }
        // No fetch when the switch is off, or when a cached list is younger than the expiry.
        if (!on || (hotStocks != null && System.currentTimeMillis() - hotStocksTime < expire)) {
            return;
        }
        final String url = SearchConfig.sHotStockUrl.get();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The download and parsing run off the UI thread; only the result is posted back.
                final List<Stock> got = parseHotStocks(HttpText.get(url));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed download or parse leaves the old cache and its time untouched.
                        if (got != null) {
                            hotStocks = got;
                            hotStocksTime = System.currentTimeMillis();
                            // The user may have typed meanwhile, so the fresh list is always
                            // stored but shown only if the input is still empty.
                            if (input.getText().toString().trim().isEmpty()) {
                                adapter.show(got);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Expects an object whose "data" array holds objects with "code" and "name". Null text, a
     * missing key or malformed JSON gives null, so one bad item drops the whole list. An empty
     * array gives an empty list.
     */
    private static List<Stock> parseHotStocks(String text) {
        if (text == null) {
            return null;
        }
        try {
            JSONArray data = new JSONObject(text).getJSONArray("data");
            List<Stock> stocks = new ArrayList<Stock>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                stocks.add(new Stock(item.getString("code"), item.getString("name")));
            }
            return stocks;
        } catch (Exception e) {
            return null;
        }
    }

    /** What a search that finds nothing shows. */
    protected String getNoResultText() {
        return getString(R.string.search_no_stock);
    }

    /** A tapped stock opens its quote screen. */
    protected void onStockChosen(Stock stock) {
        Intent intent = new Intent();
        // The quote screen is named by a class-name string and resolved at runtime.
        intent.setClassName(this, "com.elveza.android.activity.StockActivity");
        intent.putExtra("stock", stock);
        startActivity(intent);
    }

    private class StockAdapter extends BaseAdapter {
        private List<Stock> stocks = new ArrayList<Stock>();

        /**
         * Replaces the list reference outright; the static hot list can be passed in as is, so the
         * adapter must not modify what it holds.
         */
        void show(List<Stock> stocks) {
            this.stocks = stocks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return stocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search_stock, parent, false);
            // Rows are recycled, so all three texts are set on every bind and no old values
            // remain.
            Stock stock = stocks.get(position);
            ((TextView) row.findViewById(R.id.search_stock_name)).setText(stock.getStockName());
            ((TextView) row.findViewById(R.id.search_stock_code)).setText(stock.getCode());
            ((TextView) row.findViewById(R.id.search_stock_type)).setText(
                    StockCodeUtil.getTypeName(stock.getMarketType(), stock.getType(), stock.getPriority()));
            return row;
        }
    }
}
