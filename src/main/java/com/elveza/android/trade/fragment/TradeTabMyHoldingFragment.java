/*
 * Lists the user's holdings and configures itself from fragment arguments read in
 * initViewLastChance. The showNewDetail flag chooses between a detail request (function id 2016)
 * and a plain holdings request (303). getMsgId returns the same id so the base class matches the
 * reply. onQueryData sorts the positions by currency when all currencies are shown. It then either
 * hands the assets to AssetsCallback and builds a NearStockManager from up to twenty position
 * codes, or saves the position codes through TradeLocalManager. getCostPrice and the header's
 * fourth-column toggle work on the adapter data and header after loading.
 */
package com.elveza.android.trade.fragment;

import android.view.View;

import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter;
import com.elveza.android.trade.adapter.TabMyHoldingsAdapter.SourceType;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.bean.Position;
import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.manager.TradeLocalManager;
import com.elveza.service.trade.req.fund.HoldingsDetailRequest;
import com.elveza.service.trade.req.fund.HoldingsRequest;
import com.elveza.service.trade.response.TradeResponse;
import com.elveza.service.trade.response.fund.PositionDetailResponse;
import com.elveza.service.trade.response.fund.PositionListResponse;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.stockquery.StockDataBaseHelper.StockRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import skin.lib.SkinManager;

/**
 * 持仓列表
 */
public class TradeTabMyHoldingFragment extends TradeListBaseFragment<Position> {
    /**
     * Fragment提供持仓资产的回调
     */
    public interface AssetsCallback {
        /**
         * Called from onQueryData only for 2016 replies, and only if a callback has been set.
         */
        void onAssetsReceived(Assets assets);
    }

    private ListHeadView headView;
    /**
     * An empty string means all currencies. In that case positions are sorted by currency, and the
     * adapter may be set to mixed-currency mode.
     */
    private String currencyType = ""; // 币种类型
    private String stockCode = "";
    private boolean showTitleDivider = false; // 动态设置标题的 分割线
    private boolean showNewDetail = false; // 是否使用新版本的持仓信息

    private AssetsCallback assetsCallback;
    /**
     * Replaced by the argument value in initViewLastChance. If the arguments lack that key, it
     * becomes null, no source type is passed to the adapter, and the header uses the four-column
     * layout without the toggle.
     */
    private SourceType sourceType = SourceType.positionFragment;

    public void setAssetsCallback(AssetsCallback callback) {
        this.assetsCallback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_my_holdings;
    }

    @Override
    protected void initAdapter() {
        ArrayList<Position> listData = new ArrayList<Position>();
        adapter = new TabMyHoldingsAdapter(mActivity, listData);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        if (getArguments() != null) {
            currencyType = getArguments().getString("BUNDLE_KEY_TYPE_CURRENCY", "");
            showNewDetail = getArguments().getBoolean("BUNDLE_KEY_REQ_STOCK_DETAIAL_NEW", false);
            sourceType = (SourceType)getArguments().getSerializable("source_to_position");
            showTitleDivider = getArguments().getBoolean("hasTitleDividerLine");
        }
        // Mixed currency requires both conditions. For example, with currencyType "" and holders
        // in RMB and HKD, isRmbOnly is false, so mixed is true. A specific currency always gives
        // false.
        if ("".equals(currencyType) && !isRmbOnly()) {// 全部币种且存在非人民币
            ((TabMyHoldingsAdapter)adapter).setMixedCurrency(true);
        } else {
            ((TabMyHoldingsAdapter)adapter).setMixedCurrency(false);
        }
        ((TabMyHoldingsAdapter)adapter).setShowTitleDivider(showTitleDivider);
        // clickCallback comes from the base class.
        adapter.setClickCallback(clickCallback);

        // 此处设置来源功能的标记
        if (sourceType == SourceType.positionFragment) {
            ((TabMyHoldingsAdapter)adapter).setSourceType(SourceType.positionFragment);
        } else if (sourceType == SourceType.sellFragment) {
            ((TabMyHoldingsAdapter)adapter).setSourceType(SourceType.sellFragment);
        } else if (sourceType == SourceType.buyFragment) {
            ((TabMyHoldingsAdapter)adapter).setSourceType(SourceType.buyFragment);
        }

        headView = (ListHeadView)rootView.findViewById(R.id.head);
        // The divider flag also picks the header's background skin colour.
        if (showTitleDivider) {
            headView.setBackgroundColor(SkinManager.getSkin().getColor(R.color.em_skin_color_5));
        } else {
            headView.setBackgroundColor(SkinManager.getSkin().getColor(R.color.em_skin_color_6));
        }
        headView.setTextColor(SkinManager.getSkin().getColor(R.color.em_skin_color_16));
        updateHeadView();
    }

    /**
     * 表头第四列的切换开关
     */
    private boolean profitLossSwitch = true;

    /**
     * 设置列表表头
     */
    private void updateHeadView() {
        List<ListHeadView.HeadItem> headDatas = null;
        if (sourceType == SourceType.positionFragment) {
            // The header has four columns, and index 3 gets the switch icon and click listener.
            // The ternary chooses that column's title by profitLossSwitch.
            String t[] = {"", "", "",profitLossSwitch ? "" :  ""};
            headDatas = ListHeadView.HeadItemBuilder.build(t);
            headDatas.get(3).iconId = SkinManager.getSkin().getId(R.drawable.ic_dryk_switch);
            headDatas.get(3).onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the switch and rebuilds every header item. A new listener is attached
                    // each time.
                    profitLossSwitch = !profitLossSwitch;
                    updateHeadView();
                }
            };
        } else {
            String t[] = {"", "", "", ""};
            headDatas = ListHeadView.HeadItemBuilder.build(t);
        }
        headView.setHeadItems(headDatas);
    }

    @Override
    protected void onRefresh() {
        // Old rows are cleared before the new request, so a refresh never shows stale positions
        // alongside the new reply.
        if (adapter != null && adapter instanceof TabMyHoldingsAdapter) {
            ((TabMyHoldingsAdapter)adapter).clearData();
        }
        requestHoldings();
    }

    @Override
    protected int getMsgId() {
        // Must agree with the request type that requestHoldings picks from the same flag.
        return showNewDetail ? 2016 : 303;
    }

    @Override
    protected void onLoadStart() {
        super.onLoadStart();
        // The header is hidden while loading and shown again in onLoadEnd.
        headView.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadEnd() {
        super.onLoadEnd();
        headView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getBottomTipText() {
        return mActivity.getResources().getString(R.string.query_list_bottom_my_holding);
    }

    @Override
    protected String getEmptyTipText() {
        return mActivity.getResources().getString(R.string.tips_empty_my_holding);
    }

    /**
     * 查询完成,刷新界面
     * 
     * @param response
     */
    @Override
    protected void onQueryData(TradeResponse response) {
        // The base class runs first. The branches below then cast by function id, so each id must
        // match its response class.
        super.onQueryData(response);

        // 查询持仓信息
        if (response.getFuncId() == 2016) {
            // 回调返回的总资产数据
            if (assetsCallback != null) {
                // Hands the assets from the detail reply to the host. The sort result below is not
                // used; the sort acts on the list that getPositions returns.
                assetsCallback.onAssetsReceived(((PositionDetailResponse)response).getAssets());
            }

            // 按币种排序
            sortByMoneyType(((PositionDetailResponse)response));

            // 构建本地关键字搜索结构体
            nearStockManager = buildNearStockManager(((PositionDetailResponse)response));
        }
        // 查询普通持仓信息
        else if (response.getFuncId() == 303) {
            // Plain holdings are sorted, and then every position code is saved for the sell
            // screen.
            sortByMoneyType(((PositionListResponse)response));
            saveSellStockInfo((PositionListResponse)response);
        }
    }

    /**
     * 设置币种选择, 默认全部
     * 
     * @param moneyType
     */
    public void setCurrencyType(String moneyType) {
        // When the fragment has arguments, initViewLastChance overwrites this value with the
        // argument value (default "").
        this.currencyType = moneyType;
    }

    /**
     * 发送 查询持仓 请求
     */
    private void requestHoldings() {
        // Sends the 2016 detail request or the 303 holdings request. The short 303 passed below
        // matches the getMsgId value.
        if (showNewDetail) {
            // 查询个股持仓详情
            HoldingsDetailRequest holdingsPositionRequest =
                new HoldingsDetailRequest("", "", currencyType);
            TradeRequest request_t = holdingsPositionRequest.build();

            TradeNetworkRequest networkRequest = new TradeNetworkRequest(request_t, 0, null);
            sendRequest(networkRequest);
        } else {
            // 查询持仓信息
            HoldingsRequest holdingsRequest =
                new HoldingsRequest((short)303, "", stockCode,
                    "", 0, currencyType);
            TradeRequest request_t = holdingsRequest.build();

            TradeNetworkRequest networkRequest = new TradeNetworkRequest(request_t, 0, null);
            sendRequest(networkRequest);
        }

    }

    /**
     * 判断用户是否只存在人民币
     * 
     * @return
     */
    public boolean isRmbOnly() {
        // Starts true, so a missing user or an empty holder list counts as RMB only.
        boolean rmbHolder = true;
        User user = UserInfo.getInstance().getUser();
        if (user != null) {
            List<StockHolder> holders = user.getmHolderList();// 用户账号信息列表
            if (holders != null && !holders.isEmpty()) {
                List<String> moneyList = new ArrayList<String>(); // 币种, 人民币, 港币, 其他
                for (StockHolder holder : holders) {
                    // Collects each distinct money type once and skips null holders.
                    if (holder != null && !moneyList.contains(holder.getMoneyType())) {
                        moneyList.add(holder.getMoneyType());
                    }
                }
                // 只有人民币一个币种
                if (moneyList.size() == 1 && moneyList.get(0).equals(TradeRule.BZ.RMB.name())) {
                    // Holders in RMB, RMB give the single entry RMB, so the result is true.
                    // Holders in RMB and HKD give two entries, so it is false.
                    rmbHolder = true;
                } else {
                    rmbHolder = false;
                }
            }
        }
        return rmbHolder;
    }

    /**
     * 对获取的持仓信息数据进行排序，排序规则：人民币、美元、港币
     * 
     * @param response 服务器返回的数据
     * @return list 排序后的list
     */
    private ArrayList<Position> sortByMoneyType(PositionListResponse response) {

        ArrayList<Position> list = response.getPositions();
        // Sorted only when all currencies are shown. With a specific currency, the list keeps
        // server order.
        if ("".equals(currencyType)) {
            long start = System.currentTimeMillis();
            Logger.info(TAG, "filterRMBHoldings start ");
            // Timed and logged, so the cost of sorting is visible in logs.
            Collections.sort(list, new MoneyTypeComparator());
            Logger.info(TAG, "filterRMBHoldings end,cost=" + (System.currentTimeMillis() - start));
        }
        return list;
    }

    /**
     * Same as the overload above, for the detail reply.
     */
    private ArrayList<Position> sortByMoneyType(PositionDetailResponse response) {
        ArrayList<Position> list = response.getPositions();
        if ("".equals(currencyType)) {
            long start = System.currentTimeMillis();
            Logger.info(TAG, "new filterRMBHoldings start ");
            Collections.sort(list, new MoneyTypeComparator());
            Logger.info(TAG, "new filterRMBHoldings end,cost=" + (System.currentTimeMillis() - start));
        }
        return list;
    }

    /**
     * 把持仓的股票代码保存到缓存里面
     * 
     * @param response
     */
    private void saveSellStockInfo(PositionListResponse response) {
        if (response != null) {
            ArrayList<Position> list = response.getPositions();
            if (list != null) {
                List<String> sellInfoList = new ArrayList<String>();
                for (int i = 0; i < list.size(); i++) {
                    Position position = list.get(i);
                    // Codes are collected in list order, one per position.
                    sellInfoList.add(position.mZqdm);
                }
                // 保存可卖出的股票的代码
                TradeLocalManager.saveTradeEntrustSellStockInfo(mActivity, sellInfoList);
            }
        }
    }

    // 比较器
    private static class MoneyTypeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            // Raw Comparator. Any element that is not a Position throws ClassCastException here.
            return compareMoneyType((Position)lhs, (Position)rhs);
        }

        // 人民币、美元、港币
        public int compareMoneyType(Position position1, Position position2) {
            // Traced case by case, the resulting order is: currencies other than the three, then
            // RMB, then USD, then HKD. Two positions with the same currency, or two "other"
            // currencies, compare equal. For example, HKD, X, RMB (X being a fourth currency)
            // sorts to X, RMB, HKD.
            int compareResult = 0;
            if (position1.getMoneyType().equals(TradeRule.BZ.RMB.name())) {
                if (position2.getMoneyType().equals(TradeRule.BZ.USD.name())
                    || position2.getMoneyType().equals(TradeRule.BZ.HKD.name())) {
                    compareResult = -1;
                } else if (!position2.getMoneyType().equals(TradeRule.BZ.RMB.name())) {
                    compareResult = 1;
                }
            } else if (position1.getMoneyType().equals(TradeRule.BZ.USD.name())) {
                if (position2.getMoneyType().equals(TradeRule.BZ.HKD.name())) {
                    compareResult = -1;
                } else if (!position2.getMoneyType().equals(TradeRule.BZ.USD.name())) {
                    compareResult = 1;
                }
            } else if (position1.getMoneyType().equals(TradeRule.BZ.HKD.name())) {
                if (!position2.getMoneyType().equals(TradeRule.BZ.HKD.name())) {
                    compareResult = 1;
                }
            } else if (position2.getMoneyType().equals(TradeRule.BZ.RMB.name())
                || position2.getMoneyType().equals(TradeRule.BZ.USD.name())
                || position2.getMoneyType().equals(TradeRule.BZ.HKD.name())) {
                compareResult = -1;
            }
            return compareResult;
        }

        @Override
        public boolean equals(Object other) {
            // Affects only comparator equality, not the sort order.
            return false;
        }
    }

    /**
     * 根据对应的股票代码 返回持仓列表中对应的成本价
     *
     * @param stockCode
     * @return
     */
    public String getCostPrice(String stockCode) {
        // Returns "" for a null code, null adapter data or no match. Otherwise it returns the cost
        // price of the first position whose code matches.
        if (stockCode == null) {
            return "";
        }

        List<Position> list = adapter.getData();
        if (list == null) {
            return "";
        }

        for (Position position : list) {
            if (position != null && position.mZqdm.equals(stockCode)) {
                return position.getCbjg();
            }
        }
        return "";
    }

    /**
     * 新版本的持仓搜索控件构建方法
     *
     * @param response
     * @return
     */
    private NearStockManager buildNearStockManager(PositionDetailResponse response) {
        // Any exception is printed and yields null, as does a null position list. onQueryData
        // stores that null in nearStockManager.
        try {
            ArrayList<Position> positionList = response.getPositions();

            if (positionList != null) {
                StringBuilder codes = new StringBuilder();
                int size = positionList.size();
                // Quotes at most the first twenty codes and puts commas between them. Positions A,
                // B, C give 'A','B','C'. With twenty-five positions, the twentieth code gets no
                // trailing comma.
                for (int i = 0; i < size && i < 20; i++) {
                    codes.append("'");
                    codes.append(positionList.get(i).mZqdm);
                    codes.append("'");
                    if (i < size - 1 && i < 19) {
                        codes.append(",");
                    }
                }

                NearStockManager nearStockManager = NearStockManager.newInstance();
                // Each record found by fuzzyQueryStockList is added, keyed by its market flag
                // followed by its code, with its name.
                for (StockRecord record : StockDataBaseHelper.getInstance().fuzzyQueryStockList(codes.toString())) {
                    nearStockManager.add(StockDataBaseHelper.getStockMarketFlagUseResult(mActivity, record)
                        + record.code, record.name);
                }
                return nearStockManager;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
