/*
 * Shows three Hong Kong indexes in one IndexBlockView whose blocks are drawn from the blocks array
 * of DataBundles. setActive stops any running P5068 socket job and, when active and added, starts
 * one for these codes. show writes the formatted fields back into the same bundles and then
 * redraws. CODES and NAMES are parallel arrays indexed like the blocks. A tap turns the pressed
 * block index into a NearStockManager holding all three indexes.
 */
package com.elveza.android.stocktable.ui.fragment.quote.quote.tabs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.elveza.android.stocktable.ui.view.IndexBlockView;
import com.elveza.android.util.ColorUtil;
import com.elveza.stock.bean.NearStockManager;

import java.util.List;

/**
 * 港股行情首页的指数栏：恒生指数、国企指数、红筹指数的最新价、涨跌和涨跌幅，活动时请求（P5068）并定时刷新；点击一个指数打开其行情页。
 */
public class QuoteHKIndexFragment extends QuoteTabBaseFragment {

    /**
     * Order matters: block i, NAMES[i] and the manager's position i all refer to CODES[i].
     */
    private static final String[] CODES = {"HK|HSI", "HK|HSCEI", "HK|HSCCI"};
    private static final String[] NAMES = {"恒生指数", "国企指数", "红筹指数"};

    private final DataBundle[] blocks = new DataBundle[CODES.length];
    private IndexBlockView blockView;
    private Job job;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bundles are rebuilt on each view creation with only a name and a placeholder price,
        // so a recreated view shows placeholders until a response arrives.
        for (int i = 0; i < CODES.length; i++) {
            blocks[i] = new DataBundle();
            blocks[i].put(IndexBlockView.LINE1_TEXT, NAMES[i]);
            blocks[i].put(IndexBlockView.LINE2_LEFT_TEXT, DataDefaults.EMPTY);
        }
        blockView = new IndexBlockView(inflater.getContext());
        blockView.setData(blocks);
        blockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = blockView.getWhichBlockPressedIndex();
                // Opens a page only when the press was not already consumed and the block index is
                // within CODES.
                if (!blockView.isPressConsumed() && position > -1 && position < CODES.length) {
                    NearStockManager manager = NearStockManager.newInstance();
                    for (int i = 0; i < CODES.length; i++) {
                        manager.add(CODES[i], NAMES[i]);
                    }
                    // The manager holds all three indexes, so the stock page can step between
                    // them, starting at the tapped one.
                    manager.setCurrentPosition(position);
                    Intent intent = new Intent();
                    intent.setClassName(v.getContext(), "com.elveza.android.activity.StockActivity");
                    intent.putExtra("stock", manager.getStockAt(position));
                    intent.putExtra("KEY_NEAR_STOCK_MANAGER", manager);
                    startActivity(intent);
                }
                // The pressed state is cleared after every tap, whether or not a page was opened.
                blockView.clearPressedState();
            }
        });
        return blockView;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // The running job is stopped first, so repeated setActive calls never leave two requests
        // alive.
        if (job != null) {
            job.stop();
            job = null;
        }
        // isAdded keeps a request from starting while the fragment is not attached to an activity.
        if (active && isAdded()) {
            request();
        }
    }

    private void request() {
        DataBundle request = new DataBundle();
        request.put(StockListRequest.REQUEST_STOCK_TYPE, StockType.T0_ZI_XUAN);
        request.put(StockListRequest.REQUEST_SORT_FIELD, (short) 0);
        request.put(StockListRequest.REQUEST_SORT_TYPE, SortType.DESC);
        request.put(StockListRequest.REQUEST_START_INDEX, (short) 0);
        // Asks for as many rows as there are codes.
        request.put(StockListRequest.REQUEST_COUNT, (short) CODES.length);
        request.put(StockListRequest.REQUEST_FIELDS, new SocketField[]{StockListRequest.STOCK_CODE, StockListRequest.STOCK_NAME,
                StockListRequest.PRICE, StockListRequest.CHANGE, StockListRequest.CHANGE_RATE, StockListRequest.DECIMAL});
        request.put(StockListRequest.STOCK_CODES, CODES);
        job = SocketJobBuilder.create(new StockListRequest(), "QuoteHKIndexFragment_P5068")
                .withRequest(request).withOwner(this).withBinder(new ActivityBinder(this))
                .withOption(JobOptions.QUOTE_SERVER).withOption(JobOptions.STANDARD)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle response = job.getResponse();
                        // A missing response or list leaves the blocks as they were.
                        List<DataBundle> list = response == null ? null : response.get(StockListRequest.RESPONSE_STOCK_LIST);
                        if (list != null) {
                            show(list);
                        }
                    }
                }).build();
        job.start();
    }

    private void show(List<DataBundle> list) {
        for (DataBundle row : list) {
            // Each row is matched to its block by code, so the order of the reply does not matter
            // and codes not in CODES are ignored.
            for (int i = 0; i < CODES.length; i++) {
                if (!CODES[i].equals(row.get(StockListRequest.STOCK_CODE))) {
                    continue;
                }
                Integer price = row.get(StockListRequest.PRICE);
                Integer change = row.get(StockListRequest.CHANGE);
                Integer rate = row.get(StockListRequest.CHANGE_RATE);
                Short decimal = row.get(StockListRequest.DECIMAL);
                // Without a DECIMAL field, the price and change are formatted with 2 places.
                int d = decimal == null ? 2 : decimal;
                // A zero or missing price, or a missing change or rate, puts the placeholder in
                // all three text lines. The colors and the arrow are still set from the change.
                boolean empty = price == null || price == 0 || change == null || rate == null;
                // Only the sign of the change picks the style. A change of -350 gives sign -1, the
                // fall color and the green down arrow. Zero or a missing change gives the flat
                // color and arrow resource 0.
                int sign = change == null ? 0 : Integer.signum(change);
                int color = ColorUtil.getColor(sign > 0 ? R.color.quote_rise : sign < 0 ? R.color.quote_fall : R.color.quote_flat);
                blocks[i].put(IndexBlockView.LINE2_LEFT_TEXT, empty ? DataDefaults.EMPTY : DataDefaults.formatDecimal(price, d));
                blocks[i].put(IndexBlockView.LINE2_RIGHT_TEXT, empty ? DataDefaults.EMPTY : DataDefaults.formatDecimal(change, d));
                // The rate always uses 2 places, whatever DECIMAL says.
                blocks[i].put(IndexBlockView.LINE3_TEXT, empty ? DataDefaults.EMPTY : DataDefaults.formatDecimal(rate, 2) + "%");
                blocks[i].put(IndexBlockView.LINE2_LEFT_COLOR, color);
                blocks[i].put(IndexBlockView.LINE2_RIGHT_COLOR, color);
                blocks[i].put(IndexBlockView.LINE3_COLOR, color);
                blocks[i].put(IndexBlockView.ARROW_RES, sign > 0 ? R.drawable.arrow_red_up : sign < 0 ? R.drawable.arrow_green_down : 0);
            }
        }
        if (blockView != null) {
            // postInvalidate can be called from any thread, and this code does not fix which
            // thread the success callback runs on.
            blockView.postInvalidate();
        }
    }
}
