/*
 * Shows a fixed header row and up to ROW_COUNT ranked stocks in three equal columns, built by hand
 * from nested LinearLayouts. Fetching happens only while the page is active: setActive stops any
 * running job and, if the fragment is added, builds a new one from listJob. Its success callback
 * posts the returned list to the rows view, where the list replaces data and showRows rebuilds the
 * rows. Subclasses change what is asked for by overriding listJob, stockType or valueField, and
 * change the third column's text by overriding formatValue. A tap turns data into the list the
 * stock page steps through.
 */
package com.elveza.android.stocktable.ui.fragment.quotelist.toplist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.List;

/**
 * 沪深排行榜的一页：按一个字段（涨幅、净流入、换手率……）排序的前几只沪深 A 股，每行是名称和代码、最新价、该字段的值。
 * 只在活动时请求（P5068）并定时刷新；点击一行打开该股的行情页。
 */
public class HSTopStockListFragment extends QuoteTabBaseFragment {
    /**
     * Both listJob versions ask for exactly this many rows, starting at index 0.
     */
    protected static final int ROW_COUNT = 6;

    protected String title;
    protected SocketField sortField;
    protected HeaderCell.SortType sortType;
    private LinearLayout rows;
    /**
     * This list is only changed inside the posted runnable, and it is read by showRows and
     * openStock.
     */
    private final List<DataBundle> data = new ArrayList<>();
    private Job job;

    public static HSTopStockListFragment newInstance(String title, SocketField sortField, HeaderCell.SortType sortType) {
        return init(new HSTopStockListFragment(), title, sortField, sortType);
    }

    /**
     * The method is generic, so each subclass factory gets its own type back without a cast.
     */
    protected static <T extends HSTopStockListFragment> T init(T fragment, String title, SocketField sortField,
                                                               HeaderCell.SortType sortType) {
        fragment.title = title;
        fragment.sortField = sortField;
        fragment.sortType = sortType;
        return fragment;
    }

    /** The field the list is sorted by and whose value the third column shows. */
    protected SocketField valueField() {
        return sortField;
    }

    protected StockType stockType() {
        return StockType.T1_HU_SHEN_A;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The header row holds fixed name and price labels and uses the title as the third column
        // heading, all in the flat colour at 12sp.
        root.addView(row(context, getString(R.string.quote_top_list_name), getString(R.string.quote_top_list_price),
                title, R.color.quote_flat, R.color.quote_flat, 12));
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        root.addView(rows);
        // This draws whatever data already holds, so a recreated view is not blank while it waits
        // for the next response.
        showRows();
        return root;
    }

    private LinearLayout row(Context context, String name, String price, String value, int nameColor, int valueColor, float sp) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp is converted to pixels: the full 12 goes on the sides and half of it, 6, above and
        // below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(padding, padding / 2, padding, padding / 2);
        String[] texts = {name, price, value};
        for (int i = 0; i < texts.length; i++) {
            TextView text = new TextView(context);
            text.setText(texts[i]);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            text.setTextColor(getResources().getColor(i == 0 ? nameColor : valueColor));
            text.setGravity(i == 0 ? Gravity.LEFT : Gravity.RIGHT);
            // Width 0 with weight 1 gives each of the three texts a third of the row; the name is
            // left-aligned, and price and value are right-aligned.
            row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }

    private void showRows() {
        // This returns early when called before the view exists or after the fragment has lost its
        // context; data is kept for the next draw.
        if (rows == null || getContext() == null) {
            return;
        }
        rows.removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            DataBundle stock = data.get(i);
            Integer change = stock.get(StockListRequest.CHANGE_RATE);
            // Price and value take the change colour: null or 0 is flat, 152 is rise and -8 is
            // fall. The name always uses the block name colour.
            int color = change == null || change == 0 ? R.color.quote_flat : change > 0 ? R.color.quote_rise : R.color.quote_fall;
            String code = stock.get(StockListRequest.STOCK_CODE);
            LinearLayout row = row(getContext(), stock.get(StockListRequest.STOCK_NAME) + "\n" + code,
                    formatPrice(stock), formatValue(stock), R.color.quote_block_name, color, 15);
            // The index is copied to a final variable for the listener; it matches the order of
            // data, from which openStock rebuilds the list.
            final int position = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStock(position);
                }
            });
            rows.addView(row);
        }
    }

    private static String formatPrice(DataBundle stock) {
        Integer price = stock.get(StockListRequest.PRICE);
        Short decimal = stock.get(StockListRequest.DECIMAL);
        // A missing or zero price shows the placeholder, and a missing DECIMAL falls back to 2
        // places.
        return price == null || price == 0 ? DataDefaults.PLACEHOLDER
                : DataDefaults.formatDecimal(price, decimal == null ? 2 : decimal);
    }

    /**
     * Rates (hundredths of a percent) get a sign and "%", money gets 万 or 亿, the volume ratio two
     * decimals.
     */
    protected String formatValue(DataBundle stock) {
        SocketField field = valueField();
        Object value = field == null ? null : stock.get(field);
        if (!(value instanceof Number)) {
            return DataDefaults.PLACEHOLDER;
        }
        // Any Number is widened to long, so Integer and Short fields go through the same branches.
        long v = ((Number) value).longValue();
        if (field == StockListRequest.NET_INFLOW || field == StockListRequest.NET_INFLOW_SPEED
                || field == StockListRequest.AMOUNT) {
            return DataDefaults.formatWithUnit(v);
        }
        if (field == StockListRequest.VOLUME_RATIO) {
            return DataDefaults.formatDecimal(v, 2);
        }
        // Every other field is treated as a rate. A positive value gets "+", except turnover rate,
        // which is never signed. For example, a change rate of 123 becomes "+", then
        // formatDecimal(123, 2), then "%"; -45 gets no added sign.
        return (v > 0 && field != StockListRequest.TURNOVER_RATE ? "+" : "") + DataDefaults.formatDecimal(v, 2) + "%";
    }

    private void openStock(int position) {
        // The near-stock list holds every loaded row in order, so the stock page can step to
        // neighbours; position picks the row that was tapped.
        NearStockManager nsm = NearStockManager.newInstance();
        for (DataBundle stock : data) {
            nsm.add(stock.get(StockListRequest.STOCK_CODE), stock.get(StockListRequest.STOCK_NAME));
        }
        nsm.setCurrentPosition(position);
        Stock stock = nsm.getStockAt(position);
        // Nothing opens when no stock sits at position or when the fragment has no activity.
        if (stock != null && getActivity() != null) {
            Intent intent = new Intent();
            intent.setClassName(getActivity(), "com.elveza.android.activity.StockActivity");
            intent.putExtra("stock", stock);
            intent.putExtra("KEY_NEAR_STOCK_MANAGER", nsm);
            startActivity(intent);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Stopping first keeps at most one job per fragment, and leaving the page stops its
        // refreshing.
        if (job != null) {
            job.stop();
            job = null;
        }
        // isAdded guards calls made before the fragment is attached. The view need not exist yet,
        // because the callback checks rows.
        if (active && isAdded()) {
            request();
        }
    }

    private void request() {
        job = listJob().withOwner(this).withBinder(new ActivityBinder(this))
                .withOption(JobOptions.QUOTE_SERVER).withOption(JobOptions.STANDARD)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle response = job.getResponse();
                        final List<DataBundle> list = response == null ? null : response.get(StockListRequest.RESPONSE_STOCK_LIST);
                        // A null response or missing list leaves the old rows in place.
                        if (list != null && rows != null) {
                            // The update is posted to the rows view, so clearing data, refilling
                            // it and redrawing run together on the view's thread rather than
                            // inside the callback.
                            rows.post(new Runnable() {
                                @Override
                                public void run() {
                                    data.clear();
                                    data.addAll(list);
                                    showRows();
                                }
                            });
                        }
                    }
                }).build();
        job.start();
    }

    /** The request of the list: the first rows of the stock type (P5068) by the sort field. */
    protected SocketJobBuilder listJob() {
        SocketField field = valueField();
        DataBundle request = new DataBundle();
        request.put(StockListRequest.REQUEST_MARKET, 0);
        request.put(StockListRequest.REQUEST_SUB_TYPE, 0);
        request.put(StockListRequest.REQUEST_STOCK_TYPE, stockType());
        // With no sort field, 0 is sent as the sort field; otherwise the field is mapped to its
        // protocol sort id.
        request.put(StockListRequest.REQUEST_SORT_FIELD, field == null ? (short) 0
                : StockListRequest.SORT_FIELD_MAPPER.toSortField(field));
        request.put(StockListRequest.REQUEST_SORT_TYPE, sortType == HeaderCell.SortType.ASC ? SortType.ASC : SortType.DESC);
        request.put(StockListRequest.REQUEST_START_INDEX, (short) 0);
        request.put(StockListRequest.REQUEST_COUNT, (short) ROW_COUNT);
        List<SocketField> fields = new ArrayList<>();
        fields.add(StockListRequest.STOCK_NAME);
        fields.add(StockListRequest.STOCK_CODE);
        fields.add(StockListRequest.PRICE);
        fields.add(StockListRequest.CHANGE_RATE);
        fields.add(StockListRequest.DECIMAL);
        // The sort field is added only when it is not already among the five base fields, so
        // CHANGE_RATE, for example, is not asked for twice.
        if (field != null && !fields.contains(field)) {
            fields.add(field);
        }
        request.put(StockListRequest.REQUEST_FIELDS, fields.toArray(new SocketField[0]));
        // The job name is the runtime class name plus the title, so subclasses and titles give
        // distinct job names.
        return SocketJobBuilder.create(new StockListRequest(), getClass().getSimpleName() + "_P5068_" + title)
                .withRequest(request);
    }
}
