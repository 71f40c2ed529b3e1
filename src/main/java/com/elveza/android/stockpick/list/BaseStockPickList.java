/*
 * Base presenter for a stock-pick list that pairs the main model with a second model, model2,
 * whose rows overwrite rows already in the list. When scrolling goes idle for 600 ms, or when
 * updateVisibleItems is called, the visible adapter range goes to the subclass through
 * onVisibleRangeChanged and model2 is requested. dataCallback then copies model2's rows over the
 * matching slots of the main model's list and notifies loadMoreAdapter of that range. model2
 * exists only after initWithView, so updateVisibleItems must not run before it.
 */
package com.elveza.android.stockpick.list;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.PtrListPresenter;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.table.StockPickReporter;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;

import java.util.List;

/**
 * 选股列表抽象父类
 */

public abstract class BaseStockPickList<M extends DataModel, A extends ListAdapter2> extends PtrListPresenter<M, A> implements EmptyStateView<M, A> {
    
    /**
     * Built in initWithView with dataCallback; its results replace rows in the main model's list
     * instead of adding rows.
     */
    protected M model2;
    
    /**
     * Last reported visible range. NO_POSITION (-1) is filtered out before the comparison, so the
     * first valid range always counts as a change and sends a request.
     */
    private int firstVisiblePosition = -1;
    private int lastVisiblePosition = -1;
    
    /**
     * 停止scroll 0.6s后，代表scroll到listview中数据正确的位置 更新此时可见的item
     */
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());
    /**
     * Posted on a main-looper handler, so onScrollIdle runs on the UI thread.
     */
    private final Runnable scrollIdleRunnable = new Runnable() {
        @Override
        public void run() {
            onScrollIdle();
        }
    };
    
    /**
     * Receives model2 results only; this class's own onSuccess, onNoData and onError overrides are
     * separate and empty.
     */
    private final DataCallback dataCallback = new DataCallback() {
        
        @Override
        public void onNoData(String msg) {
            onNoData5();
        }
        
        @Override
        public void onSuccess(boolean success, boolean hasMore, boolean refresh) {
            List origin = BaseStockPickList.this.model.getDataList();
            // Turns the header offset into the first index of the main list to overwrite.
            int offset = getHeaderOffset() - 1;
            
            List extra = BaseStockPickList.this.model2.getDataList();
            int extraCount = extra.size();
            // Last index to overwrite, clamped to the main list's end. Example: header offset 5
            // gives offset 4; with 7 extra rows and 20 main rows, end = min(10, 19) = 10, so
            // indices 4 to 10 take extra rows 0 to 6. With 8 main rows, end = 7 and only 4 rows
            // are copied. With no extra rows, end = offset - 1, so nothing is copied and the
            // notified count is 0.
            int end = Math.min(extraCount + offset - 1, origin.size() - 1);
            
            for (int i = offset; i <= end; i++) {
                origin.set(i, extra.get(i - offset));
            }
            // Only the replaced range is rebound, not the whole list.
            loadMoreAdapter.notifyItemRangeChanged(offset, end - offset + 1);
            onLoadedExtra(success, hasMore, refresh);
        }
        
        @Override
        public void onError(int code, String msg, boolean refresh) {
            onErrorExtra(code, msg, refresh);
        }
    };
    
    public BaseStockPickList() {
        setOwner(this);
    }
    
    @Override
    public void initWithView(View root) {
        super.initWithView(root);
        
        // model2 is created only here, after the base setup; updateVisibleItems and dataCallback
        // both dereference it.
        model2 = createModel(dataCallback);
    }
    
    @Override
    public String getEmptyText() {
        return "暂无相关个股";
    }
    
    @Override
    public void bindRecyclerView(RecyclerView view) {
        // Dividers between rows: none above the first row, one after the last, with 10 dp and 0
        // passed to setPadding.
        DividerDecoration decoration = new DividerDecoration(1);
        decoration.setColorRes(R.color.em_skin_color_10_1);
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(true);
        decoration.setPadding(DensityUtil.dp2px(10f), 0);
        view.addItemDecoration(decoration);
        view.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        
        // Fixed size lets the list skip re-measuring itself when adapter contents change.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                //滚动时不更新最低层数据
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A new drag cancels any pending idle update, so no request fires while the
                    // list is being dragged.
                    cancelScrollIdle();
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Idle starts the 600 ms timer again. If two idle posts both fire, the
                    // unchanged-range check in updateVisibleItems turns the later one into a
                    // no-op.
                    scheduleScrollIdle();
                }
            }
        });
        StockPickReporter.attach(recyclerView);
    }
    
    /**
     * 触发计时
     */
    private void scheduleScrollIdle() {
        handler.postDelayed(scrollIdleRunnable, 600);
    }
    
    /**
     * 停止scroll后的计时
     */
    public void cancelScrollIdle() {
        handler.removeCallbacks(scrollIdleRunnable);
    }
    
    public M getModel2() {
        return model2;
    }
    
    public void onScrollIdle() {
        updateVisibleItems(false);
    }
    
    /**
     * With force false, nothing happens when the range is unchanged; force true reports the range
     * and requests even then.
     */
    public void updateVisibleItems(boolean force) {
        if (recyclerView != null) {
            LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPos = lm.findFirstVisibleItemPosition();
            int lastPos = lm.findLastVisibleItemPosition();
    
            if (firstPos != RecyclerView.NO_POSITION && lastPos != RecyclerView.NO_POSITION) {
                // 当列表滑动到底部时，判断最后项是否为LoadMoreItem
                if (loadMoreAdapter.getItemViewType(lastPos) == Integer.MIN_VALUE) {
                    // Integer.MIN_VALUE is treated as the load-more footer's view type, so the
                    // footer is kept out of the reported range.
                    lastPos = lastPos - 1;
                }
                if (force || firstPos != firstVisiblePosition || lastPos != lastVisiblePosition) {
                    firstVisiblePosition = firstPos;
                    lastVisiblePosition = lastPos;
                    // Example: first 3 and last 10, where 10 is the footer, give last 9, count 7
                    // and onVisibleRangeChanged(4, 7).
                    int visibleCount = lastPos - firstPos + 1;

                    onVisibleRangeChanged(firstPos + 1, visibleCount);
                    // Runs after the range hook, so any parameters the hook sets on model2 apply
                    // to this request.
                    model2.request();
                }
            }
        }
    }
    
    /**
     * Makes model2, with dataCallback; the main model comes from createRequestModel.
     */
    protected abstract M createModel(DataCallback dataCallback);
    
    /**
     * dataCallback starts overwriting the main list at this value minus one.
     */
    protected abstract int getHeaderOffset();
    
    /**
     * Gets the first visible adapter position plus one, and the number of visible rows with the
     * footer excluded.
     */
    protected abstract void onVisibleRangeChanged(int first, int count);
    
    @Override
    protected String getErrorMessage(int code, String message) {
        return NetworkErrors.getMessage(code, message);
    }
    
    @Override
    public void onSuccess(boolean success, boolean hasMore, boolean refresh) {}
    
    @Override
    public void onNoData() {}
    
    @Override
    public void onError(int code, String msg, boolean refresh) {}
    
    /**
     * Runs after model2 rows have been copied into the main list and the adapter notified.
     */
    protected void onLoadedExtra(boolean success, boolean hasMore, boolean refresh) {}
    
    /**
     * Runs when model2 reports no data; the main list is left as it is.
     */
    protected void onNoData5() {}
    
    /**
     * Runs when model2 reports an error; the main list is not touched.
     */
    protected void onErrorExtra(int code, String msg, boolean refresh) {}
    
}
