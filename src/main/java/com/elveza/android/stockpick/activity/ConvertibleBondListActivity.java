/*
 * Shows convertible bonds in a sortable table that can scroll sideways, with pull-to-refresh
 * started from the title bar. The activity builds a RefreshableTitleBar and an inner page based on
 * BaseStockPickList. The page makes two ConvertibleBondModel instances, with flags true and false;
 * both are registered with the request model manager and both start sorted by "PurchaseDate" with
 * order -1. A header tap writes the same sort into both models and requests the first. Success
 * saves the header's sort state, and no-data or error puts the last saved state back. Each row
 * reports taps on the whole row or on its security part, and these open the bond or the security
 * detail.
 */
package com.elveza.android.stockpick.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.BaseItemAdapter;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.model.ConvertibleBondModel;
import com.elveza.android.stockpick.list.BaseStockPickList;
import com.elveza.android.stockpick.table.PriceUtil;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.SortBarUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar.SortItem;
import com.elveza.android.stockpick.ui.SortableTitleBar.SortTabClickListener;
import com.elveza.android.util.StringUtils;
import com.elveza.service.bean.ConvertibleBond;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.util.List;

/**
 * The page's load callbacks call titleBar.finishRefresh, so titleBar is assigned before the page
 * is built.
 */
public class ConvertibleBondListActivity extends StockPickDsyActivity {

    private RefreshableTitleBar titleBar;
    private ConvertibleBondPage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_hk_list);

        titleBar = (RefreshableTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitleText("可转债");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setOnRefreshListener(new RefreshableTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A reload is only started when the list is idle; during a fling or drag the
                // refresh is ended at once with no request.
                if (page.getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    page.updateVisibleItems(true);
                } else {
                    titleBar.finishRefresh();
                }
            }
        });

        // The refresh listener above reads this field, but it only runs after user action, by
        // which time page is set. initWithView must come before refresh so the header and list
        // exist when the first load completes.
        page = new ConvertibleBondPage();
        page.initWithView(findViewById(R.id.rl_content));
        page.refresh();
    }

    private class ConvertibleBondPage extends BaseStockPickList implements SortTabClickListener {

        private SortableTitleBar sortableTitleBar;
        private List<SortItem> headerItems;

        /**
         * The request model is the one built with flag true; createModel below supplies the
         * flag-false one.
         */
        @Override
        public DataModel createRequestModel(DataCallback callBack) {
            return createModel2(callBack);
        }

        @Override
        protected DataModel createModel(DataCallback callBack) {
            return createAltModel(callBack);
        }

        @Override
        public ListAdapter2 createAdapter() {
            return createConvertibleBondAdapter();
        }

        @Override
        public void initWithView(View view) {
            super.initWithView(view);
            // super.initWithView runs first, and only then is the sortable header looked up from
            // the same root view.
            sortableTitleBar = (SortableTitleBar) view.findViewById(R.id.tb_sortable);
            // headerItems is kept so that onTabItemClick can map a tapped tab back to its server
            // sort field.
            headerItems = SortBarUtil.initConvertibleBondTabs(sortableTitleBar);
            sortableTitleBar.setOnTabItemClickListener(this);
        }

        @Override
        public void onTabItemClick(SortItem sortItem, int sortIndex) {
            String sort = SortBarUtil.getSortField(headerItems, sortItem);
            // When the tapped tab maps to no field (null or empty), the click is ignored: neither
            // the models nor the scroll position change.
            if (!TextUtils.isEmpty(sort)) {
                // Header state STATE_DESC maps to order -1; every other state maps to 1.
                int order = (sortIndex == SortableTitleBar.STATE_DESC) ? -1 : 1;

                // Both models get the same field and order so that they stay consistent. For
                // example, a tab in state STATE_DESC sets order -1 on each of them.
                ConvertibleBondModel model1 = (ConvertibleBondModel) getModel();
                model1.setSortField(sort);
                model1.setSortOrder(order);

                ConvertibleBondModel model2 = (ConvertibleBondModel) getModel2();
                model2.setSortField(sort);
                model2.setSortOrder(order);

                // The list jumps to the first row before the reload, so the newly sorted results
                // are seen from the top. An empty adapter is left alone.
                scrollToTopIfNotEmpty();
                // Only the first model issues a request here; the second keeps the new sort for
                // its own next request.
                model1.request();
            }
        }

        @Override
        public void bindRecyclerView(RecyclerView recyclerView) {
            super.bindRecyclerView(recyclerView);
            // The header container is scrolled to the same x offset as the rows, so the columns
            // stay aligned. For example, rows scrolled by 120 px move the header by scrollTo(120,
            // 0).
            TableScrollHelper scrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
                @Override
                public void onScroll(int scrollX) {
                    sortableTitleBar.getHeaderContainer().scrollTo(scrollX, 0);
                }
            });
            scrollHelper.attachToRecyclerView(recyclerView);
            scrollHelper.setParentView(ptrLayout);
        }

        /**
         * Reapplies the item and indicator state stored by the last onSuccess, undoing a header
         * change whose request gave nothing.
         */
        private void restoreLastSortState() {
            sortableTitleBar.restoreState(sortableTitleBar.getLastSuccessItem(), sortableTitleBar.getLastSuccessIndicatorState());
        }

        public ConvertibleBondAdapter createConvertibleBondAdapter() {
            ConvertibleBondAdapter adapter = new ConvertibleBondAdapter();
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap on the row opens the bond; a tap on the security part (the stock
                    // listener below) opens the security.
                    openStockDetail(view.getContext(), false, position);
                }
            });
            adapter.setStockClickListener(new ConvertibleBondAdapter.StockClickListener() {
                @Override
                public void onStockClick(View view, int position) {
                    openStockDetail(view.getContext(), true, position);
                }
            });
            return adapter;
        }

        /**
         * Both factories start with the same default sort, "PurchaseDate" with order -1, and
         * differ only in the constructor flag.
         */
        public ConvertibleBondModel createModel2(DataCallback callBack) {
            ConvertibleBondModel model = new ConvertibleBondModel(true, callBack);
            model.setSortField("PurchaseDate");
            model.setSortOrder(-1);
            getReqModelManager().add(model);
            return model;
        }

        protected ConvertibleBondModel createAltModel(DataCallback callBack) {
            ConvertibleBondModel model = new ConvertibleBondModel(false, callBack);
            model.setSortField("PurchaseDate");
            model.setSortOrder(-1);
            getReqModelManager().add(model);
            return model;
        }

        /**
         * The visible range is stored on model2 and read back by getHeaderOffset. For example,
         * visible rows 20 to 35 store start 20 and end 35, and the header offset then becomes 20.
         */
        @Override
        protected void onVisibleRangeChanged(int startIndex, int endscrollPosition) {
            ((ConvertibleBondModel) model2).setStartIndex(startIndex);
            ((ConvertibleBondModel) model2).setEndIndex(endscrollPosition);
        }

        @Override
        protected int getHeaderOffset() {
            return ((ConvertibleBondModel) model2).getStartIndex();
        }

        /**
         * Stores the header's current item and state as the last successful sort, which onNoData
         * and onError restore. So if the user taps a new tab and the request fails, the header
         * goes back to the tab that last loaded.
         */
        @Override
        public void onSuccess(boolean success, boolean empty, boolean noRefresh) {
            sortableTitleBar.saveSuccessState(sortableTitleBar.getCurrentItem(), sortableTitleBar.getCurrentState());
        }

        @Override
        public void onNoData() {
            restoreLastSortState();
        }

        @Override
        public void onError(int code, String msg, boolean isEmpty) {
            restoreLastSortState();
        }

        @Override
        protected void onLoadedExtra(boolean success, boolean empty, boolean noRefresh) {
            // The three extra callbacks each end the title bar refresh, so every outcome (loaded,
            // no data, error) stops it.
            titleBar.finishRefresh();
        }

        @Override
        protected void onNoData5() {
            titleBar.finishRefresh();
        }

        @Override
        protected void onErrorExtra(int code, String msg, boolean isEmpty) {
            titleBar.finishRefresh();
        }

        private void scrollToTopIfNotEmpty() {
            if (!((ConvertibleBondAdapter) adapter).isEmpty()) {
                recyclerView.scrollToPosition(0);
            }
        }

        /**
         * Fills a NearStockManager with every row in adapter order, using security or bond code
         * and name as isSecurity chooses. It marks the tapped position and opens that row's entry.
         * For example, with 3 rows and a tap on row 1's security part, the manager holds 3
         * security entries, current position is 1, and row 1's security opens. position must lie
         * within the data list, or get throws.
         */
        private void openStockDetail(Context context, boolean isSecurity, int position) {
            NearStockManager stockManager = NearStockManager.newInstance();
            List<ConvertibleBond> dataArr = ((ConvertibleBondAdapter) adapter).getDataList();
            int size = dataArr.size();
            for (int i = 0; i < size; i++) {
                ConvertibleBond data = dataArr.get(i);
                if (isSecurity) {
                    stockManager.add(data.getSecurityCode(), data.getSecurityName());
                } else {
                    stockManager.add(data.getBondCode(), data.getBondName());
                }
            }
            stockManager.setCurrentPosition(position);

            ConvertibleBond data = dataArr.get(position);
            StockNavigator.openStock(context, stockManager, isSecurity ?
                    new Stock(data.getSecurityCode(), data.getSecurityName()) :
                    new Stock(data.getBondCode(), data.getBondName())
            );
        }
    }

    /**
     * Binds one ConvertibleBond per row into the stkpick_item_convertible_bond layout and adds a
     * second click target for the security part.
     */
    private static class ConvertibleBondAdapter extends BaseItemAdapter<ConvertibleBond> {

        private ConvertibleBondAdapter.StockClickListener stockClickListener;

        public void setStockClickListener(ConvertibleBondAdapter.StockClickListener stockClickListener) {
            this.stockClickListener = stockClickListener;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.stkpick_item_convertible_bond;
        }

        @Override
        protected void bindItem(final BaseViewHolder holder, ConvertibleBond bond, final int position) {
            // normalColor is used for neutral fields and for every placeholder.
            int normalColor = RiseColorUtil.getNormalColor();

            // 债券信息
            SimpleScaleTextView tvBondName = (SimpleScaleTextView) holder.getView(R.id.tv_bond_name);
            tvBondName.setText(bond.getBondName());
            SimpleScaleTextView tvBondCode = (SimpleScaleTextView) holder.getView(R.id.tv_bond_code);
            tvBondCode.setText(StockCodeUtil.getDisplayCode(bond.getBondCode()));
            // The bond price and the bond rise share a color taken from the bond's rise value.
            // Further down, the security price and rise share one from getRisePercentValue, and
            // the premium rate is colored by its own value.
            int color = RiseColorUtil.getColor(bond.getBondRisePercentValue());
            SimpleScaleTextView tvBondBjValue = (SimpleScaleTextView) holder.getView(R.id.tv_bj_value);
            // The bond price is kept in a local because it is compared again with the swap value
            // below.
            String bondNewPrice = bond.getBondNewPrice();
            setTextOrPlaceholder(tvBondBjValue, bondNewPrice, color, normalColor);
            SimpleScaleTextView tvBondBjRate = (SimpleScaleTextView) holder.getView(R.id.tv_bj_rate);
            setTextOrPlaceholder(tvBondBjRate, bond.getBondRisePercent(), color, normalColor);
            color = RiseColorUtil.getColor(bond.getRisePercentValue());
            SimpleScaleTextView tvBondZgbjValue = (SimpleScaleTextView) holder.getView(R.id.tv_zgbj_value);
            setTextOrPlaceholder(tvBondZgbjValue, bond.getNewPrice(), color, normalColor);
            SimpleScaleTextView tvBondZgbjRate = (SimpleScaleTextView) holder.getView(R.id.tv_zgbj_rate);
            setTextOrPlaceholder(tvBondZgbjRate, bond.getRisePercent(), color, normalColor);
            color = RiseColorUtil.getColor(bond.getPremiumRateValue());
            SimpleScaleTextView tvBondYjlRate = (SimpleScaleTextView) holder.getView(R.id.tv_yjl_rate);
            setTextOrPlaceholder(tvBondYjlRate, bond.getPremiumRate(), color, normalColor);

            SimpleScaleTextView tvStockZgjValue = (SimpleScaleTextView) holder.getView(R.id.tv_zgj_value);
            setTextOrPlaceholder(tvStockZgjValue, bond.getSharePrice(), normalColor, normalColor);

            String swapValue = bond.getSwapValue();
            SimpleScaleTextView tvStockZgjzValue = (SimpleScaleTextView) holder.getView(R.id.tv_zgjz_value);
            // The swap value gets the rise color only when PriceUtil.compare(swapValue,
            // bondNewPrice) returns exactly 1. Any other result leaves normalColor, and so does
            // any exception, which is swallowed.
            color = normalColor;
            try {
                if (1 == PriceUtil.compare(swapValue, bondNewPrice)) {
                    color = RiseColorUtil.getRiseColor();
                }
            } catch (Exception e) {

            }
            setTextOrPlaceholder(tvStockZgjzValue, swapValue, color, normalColor);

            SimpleScaleTextView tvStockHscfjValue = (SimpleScaleTextView) holder.getView(R.id.tv_hscfj_value);
            setTextOrPlaceholder(tvStockHscfjValue, bond.getHSCFJ(), normalColor, normalColor);

            SimpleScaleTextView tvStockQscfjValue = (SimpleScaleTextView) holder.getView(R.id.tv_qscfj_value);
            setTextOrPlaceholder(tvStockQscfjValue, bond.getQSCFJ(), normalColor, normalColor);

            // 正股信息
            SimpleScaleTextView tvStockName = (SimpleScaleTextView) holder.getView(R.id.tv_stock_name);
            tvStockName.setText(bond.getSecurityName());
            SimpleScaleTextView tvStockCode = (SimpleScaleTextView) holder.getView(R.id.tv_stock_code);
            tvStockCode.setText(StockCodeUtil.getDisplayCode(bond.getSecurityCode()));

            SimpleScaleTextView tvStockPurchaseDate = (SimpleScaleTextView) holder.getView(R.id.tv_purchase_date);
            setTextOrPlaceholder(tvStockPurchaseDate, bond.getPurchaseDate(), normalColor, normalColor);

            SimpleScaleTextView tvStockListDate = (SimpleScaleTextView) holder.getView(R.id.tv_list_date);
            setTextOrPlaceholder(tvStockListDate, bond.getListDate(), normalColor, normalColor);

            // Both listeners are set again on every bind, so a recycled holder always reports the
            // position it is showing now, not an older one.
            View llStock = holder.getView(R.id.ll_stock);
            llStock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (stockClickListener != null) {
                        stockClickListener.onStockClick(v, position);
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }

        /**
         * Empty text shows DataDefaults.PLACEHOLDER in normalColor whatever textColor is, so an
         * empty cell never carries a rise color.
         */
        private static void setTextOrPlaceholder(SimpleScaleTextView textView, String text,
                                                 int textColor, int normalColor) {
            if (StringUtils.isEmpty(text)) {
                textView.setText(DataDefaults.PLACEHOLDER);
                textView.setTextColor(normalColor);
            } else {
                textView.setText(text);
                textView.setTextColor(textColor);
            }
        }

        /**
         * Lets the page tell taps on the security part apart from taps on the whole row.
         */
        public interface StockClickListener {
            void onStockClick(View view, int position);
        }
    }
}
