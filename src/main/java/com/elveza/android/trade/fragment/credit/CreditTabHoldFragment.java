/*
 * Shows the credit account's holdings list and turns the held codes into a NearStockManager. Each
 * refresh clears the adapter and sends a holdings request with function id 1205. When a 1205
 * response arrives, the first 20 held codes are looked up in the local stock database to build the
 * manager. initViewLastChance reads the fragment arguments, which decide the adapter's currency
 * column, source type and header colours. The header row is shown while the adapter is empty and
 * hidden once it has rows, and other code can read a held code's cost price through
 * getCostPriceByCode.
 */
package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.view.View;

import com.elveza.android.common.adapter.CreditTradeListBaseAdapter;
import com.elveza.android.common.fragment.CreditTradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.adapter.CreditHoldAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.android.util.AppContext;
import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.bean.credit.CreditProduct;
import com.elveza.service.trade.response.TradeResponse;
import com.elveza.service.trade.response.credit.HoldingsResponse;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.HoldingsRequestBuilder;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;

public class CreditTabHoldFragment extends CreditTradeListBaseFragment<CreditProduct> {

    private ListHeadView headView;
    /**
     * An empty string means no currency filter. When arguments exist, initViewLastChance
     * overwrites any value set earlier through setCurrencyType.
     */
    private String currencyType = "";
    /**
     * Passed to the adapter and used to pick the header background colour; it stays false when the
     * argument is absent.
     */
    private boolean hasTitleDividerLine = false;

    /**
     * Kept as positionFragment unless the arguments carry a non-null "source_to_position" value.
     */
    private CreditTradeListBaseAdapter.SourceType sourceType = CreditTradeListBaseAdapter.SourceType.positionFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_credit_tab_my_holdings;
    }

    @Override
    protected void createAdapter() {
        ArrayList<CreditProduct> holderDataList = new ArrayList<CreditProduct>();
        // The adapter starts with an empty list; rows are added later.
        mAdapter = new CreditHoldAdapter(mActivity, holderDataList);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key yields "", which the check below treats as all currencies.
            currencyType = bundle.getString("BUNDLE_KEY_TYPE_CURRENCY", "");
            hasTitleDividerLine = getArguments().getBoolean("hasTitleDividerLine");
            // Checked for null so that a missing key keeps the default source type instead of
            // assigning null.
            if (bundle.getSerializable("source_to_position") != null) {
                sourceType = (CreditTradeListBaseAdapter.SourceType) bundle.getSerializable("source_to_position");
            }
        }

        // Example: with currencyType "" and holders in RMB and USD, isOnlyRmb is false and the
        // column is shown. Any non-empty currencyType hides the column whatever the holders are.
        if ("".equals(currencyType) && !isOnlyRmb()) { // 全部，并且其中包含非人民币资产
            ((CreditHoldAdapter) mAdapter).setShowCurrency(true);
        } else {
            ((CreditHoldAdapter) mAdapter).setShowCurrency(false);
        }

        ((CreditHoldAdapter) mAdapter).setShowMode(mShowMode);
        ((CreditHoldAdapter) mAdapter).setSourceType(sourceType);
        ((CreditHoldAdapter) mAdapter).setHasTitleDividerLine(hasTitleDividerLine);

        // headView must be bound here, because the show and hide callbacks below use it without a
        // null check.
        headView = (ListHeadView) mRootView.findViewById(R.id.head);
        headView.setTitles(new String[]{"股票/市值", "持仓/可用", "现价/成本",
                "盈亏"});

        // With the divider line the header takes skin colour 5, otherwise colour 6; the text
        // colour is the same in both cases.
        if (hasTitleDividerLine) {
            headView.setBackgroundColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_5));
        } else {
            headView.setBackgroundColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_6));
        }
        headView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_16));
    }

    @Override
    protected void onRefreshData() {
        // Clearing first means old rows do not stay on screen while the new request is in flight.
        if (mAdapter != null && mAdapter instanceof CreditHoldAdapter) {
            ((CreditHoldAdapter) mAdapter).clearData();
        }

        requestHoldings();
    }

    @Override
    protected int getFunctionId() {
        // This must match the case in onResponse, otherwise the near-stock manager is never
        // rebuilt.
        return 1205;
    }

    @Override
    protected void hideHeadView() {
        super.hideHeadView();
        headView.setVisibility(View.GONE);
    }

    @Override
    protected void showHeadWhenEmpty() {
        super.showHeadWhenEmpty();
        // The header is only made visible when the adapter has zero rows; with data present the
        // call leaves it as it is.
        if (mAdapter != null && mAdapter.getDataCount() <= 0) {
            headView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideHeadWhenNotEmpty() {
        super.hideHeadWhenNotEmpty();
        // This mirrors showHeadWhenEmpty: the header is hidden only when at least one row exists.
        if (mAdapter != null && mAdapter.getDataCount() > 0) {
            headView.setVisibility(View.GONE);
        }
    }

    @Override
    protected String getBottomText() {
        return mActivity.getResources().getString(R.string.query_list_bottom_my_holding);
    }

    @Override
    protected String getEmptyTips() {
        return mActivity.getResources().getString(R.string.tips_empty_my_holding);
    }

    @Override
    protected void onResponse(TradeResponse response) {
        super.onResponse(response);

        switch (response.getFunctionId()) {
            case 1205: // 持仓
                // The manager is replaced on every holdings response and becomes null when the
                // product list is null or building it throws.
                mNearStockManager = buildNearStockManager((HoldingsResponse) response);
                break;
            default:
                break;
        }
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    private void requestHoldings() {
        // The builder is given three empty strings and the request is sent with 0 and null, so no
        // filter values are passed.
        HoldingsRequestBuilder builder = new HoldingsRequestBuilder("", "", "");
        TradeRequest tradeRequest = builder.build();
        sendRequest(new TradeNetworkRequest(tradeRequest, 0, null));
    }

    /**
     * Returns true when there is no user or no holder list. Otherwise it collects the distinct
     * money types, skipping null holders, and returns true only if exactly one type exists and it
     * equals the RMB name. Example: holders RMB and RMB give one type, so true; RMB and HKD give
     * two types, so false. If every holder is null, the list is empty and the result is false.
     */
    public boolean isOnlyRmb() {
        User user = UserInfo.getInstance().getUser();
        if (user == null) {
            return true;
        }
        List<StockHolder> holder0Map = user.getmHolderList();
        if (holder0Map == null || holder0Map.isEmpty()) {
            return true;
        }
        List<String> currencyTypes = new ArrayList<String>();
        for (StockHolder map : holder0Map) {
            if (map != null) {
                if (!currencyTypes.contains(map.getMoneyType())) {
                    currencyTypes.add(map.getMoneyType());
                }
            }
        }
        if (currencyTypes.size() == 1 && currencyTypes.get(0).equals(TradeRule.BZ.RMB.name())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据ZQDM 获取成本价
     */
    public String getCostPriceByCode(String zqdm) {
        // A null code, a null data list or no match all return "".
        if (zqdm != null) {
            List<CreditProduct> list = mAdapter.getDataList();
            if (list != null) {
                for (CreditProduct creditProduct : list) {
                    // The first product whose code matches wins, and its cbjg is returned.
                    if (creditProduct != null && creditProduct.zqdm.equals(zqdm)) {
                        return creditProduct.cbjg;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Builds a quoted, comma-separated list of at most 20 codes, queries the stock database with
     * it, and adds each result under its market flag plus code. Any exception is printed and null
     * is returned.
     */
    private static NearStockManager buildNearStockManager(HoldingsResponse holdingsResponse) {
        try {
            ArrayList<CreditProduct> holds = holdingsResponse.getProductList();
            if (holds != null) {
                StringBuilder zqdmConditionBuilder = new StringBuilder();
                int size = holds.size();
                // Example: 3 holdings give 'A','B','C'; 25 holdings give only the first 20, with
                // no trailing comma.
                for (int i = 0; i < size && i < 20; i++) {
                    zqdmConditionBuilder.append("'");
                    zqdmConditionBuilder.append(holds.get(i).zqdm);
                    zqdmConditionBuilder.append("'");
                    // A comma is added unless this is the last holding or the 20th entry (index
                    // 19), so the list never ends in a comma.
                    if (i < (size - 1) && i < 19) {
                        zqdmConditionBuilder.append(",");
                    }
                }
                // 由持仓列表构造临近股票管理器
                NearStockManager nearStockManager = NearStockManager.newInstance();
                List<StockDataBaseHelper.StockRecord> stocks = StockDataBaseHelper.getInstance().fuzzyQueryStockList(zqdmConditionBuilder.toString());
                for (StockDataBaseHelper.StockRecord stockItem : stocks) {
                    // The key is the market flag prefix followed by the bare code, and the stock's
                    // name is stored against it.
                    String id = StockDataBaseHelper.getStockMarketFlagUseResult(AppContext.getContext(), stockItem) + stockItem.code;
                    nearStockManager.add(id, stockItem.name);
                }
                return nearStockManager;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
