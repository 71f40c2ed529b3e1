/*
 * Lists the account's positions and passes along the asset summary that comes in the same query
 * reply. `requestData` clears the adapter and sends a holding request; replies with function id
 * 5033 reach `onQueryData`, which forwards the assets to the registered `AssetsListener`.
 * Arguments select the adapter's source type and the header background. Tapping a position opens a
 * detail screen in a new activity with the whole list and the chosen index.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elveza.android.common.activity.TradeAEntryActivity;
import com.elveza.android.common.fragment.TradeListBaseFragment;
import com.elveza.android.trade.R;
import com.elveza.android.trade.activity.TradeFrameActivity;
import com.elveza.android.trade.adapter.ggt.GGTTabMyHoldingAdapter;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.widget.ListHeadView;
import com.elveza.service.trade.bean.ggt.GGTAssets;
import com.elveza.service.trade.bean.ggt.GGTPosition;
import com.elveza.service.trade.response.holding.AssetsResponse;
import com.elveza.service.trade.req.holding.HoldingRequestBuilder;
import com.elveza.service.trade.response.BaseResponse;

import java.util.ArrayList;

import skin.lib.SkinManager;

public class GGTTradeTabMyHoldingFragment extends TradeListBaseFragment<GGTPosition> {

    private ListHeadView headView;

    /**
     * Set by the hosting fragment; while null, loaded assets are not forwarded anywhere.
     */
    private AssetsListener assetsListener;

    // 来源页面
    private GGTTabMyHoldingAdapter.SourceType sourceType = GGTTabMyHoldingAdapter.SourceType.positionFragment;
    private boolean hasTitleDivider = false;

    public void setAssetsListener(AssetsListener listener) {
        assetsListener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_my_holdings;
    }

    @Override
    protected void initAdapter() {
        ArrayList<GGTPosition> data = new ArrayList<>();
        this.adapter = new GGTTabMyHoldingAdapter(mActivity, data);
    }

    @Override
    protected void initViewLastChance() {
        super.initViewLastChance();
        // 取出来源页面
        if (getArguments() != null) {
            // If the arguments lack this key, `sourceType` becomes null; no branch below matches,
            // and the adapter keeps whatever source type it already has.
            sourceType = (GGTTabMyHoldingAdapter.SourceType) getArguments().getSerializable("source_to_position");
            hasTitleDivider = getArguments().getBoolean("hasTitleDividerLine");
        }

        this.adapter.setListView(listView);
        this.adapter.setClickCallback(clickCallback);
        // 设置来源页面 用于功能开放控制
        if (sourceType == GGTTabMyHoldingAdapter.SourceType.positionFragment) {
            ((GGTTabMyHoldingAdapter) adapter).setSourceType(GGTTabMyHoldingAdapter.SourceType.positionFragment);
        } else if (sourceType == GGTTabMyHoldingAdapter.SourceType.sellFragment) {
            ((GGTTabMyHoldingAdapter) adapter).setSourceType(GGTTabMyHoldingAdapter.SourceType.sellFragment);
        } else if (sourceType == GGTTabMyHoldingAdapter.SourceType.buyFragment) {
            ((GGTTabMyHoldingAdapter) adapter).setSourceType(GGTTabMyHoldingAdapter.SourceType.buyFragment);
        }
        ((GGTTabMyHoldingAdapter) adapter).setHasTitleDivider(hasTitleDivider);
        headView = (ListHeadView) rootView.findViewById(R.id.head);
        // Four column titles; the header is hidden while the list is empty and shown again with
        // the list.
        headView.setTitles(new String[]{"股票/市值", "持仓/可用", "现价/成本", "盈亏"});

        // The divider flag picks between two skin background colours for the header.
        if (hasTitleDivider) {
            headView.setBackgroundColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_5));
        } else {
            headView.setBackgroundColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_6));
        }
        headView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_16));
    }

    @Override
    protected void requestData() {
        // Clears old rows before the new query, so a reload does not append to stale data.
        if (adapter != null && adapter instanceof GGTTabMyHoldingAdapter) {
            ((GGTTabMyHoldingAdapter) adapter).resetData();
        }
        requestHoldings();
    }

    @Override
    protected int getQueryFuncId() {
        // The same id is checked in `onQueryData` to decide that a reply also carries assets.
        return 5033;
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();

        headView.setVisibility(View.GONE);
    }

    @Override
    protected void showList() {
        super.showList();

        headView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getListBottomText() {
        return mActivity.getResources().getString(R.string.query_list_bottom_my_holding);
    }

    @Override
    protected String getEmptyTips() {
        return mActivity.getResources().getString(R.string.tips_empty_my_holding);
    }

    @Override
    protected void onQueryData(BaseResponse resp) {
        super.onQueryData(resp);
        // A reply with this id is assumed to be an `AssetsResponse`; the cast would fail for any
        // other type.
        if (resp.getFuncId() == 5033) {
            if (assetsListener != null) {
                assetsListener.onAssetsLoaded(((AssetsResponse) resp).getAssets());
            }
        }
    }


    private void requestHoldings() {
        // Every filter argument is empty and the numeric argument is 0.
        TradeRequest request = new HoldingRequestBuilder("", "", "", "", "", "", 0)
                .createRequest();
        sendRequest(new TradeNetworkRequest(request, 0, null));
    }

    /**
     * Requires the host activity to be a `TradeFrameActivity`; any other host makes the cast
     * throw.
     */
    @Override
    protected void dispatchToFrame(Bundle bundle) {
        ((TradeFrameActivity) getActivity()).openGGTFragment(bundle);
    }

    @Override
    protected void openHoldingDetail(ArrayList<GGTPosition> holdings, int curPos) {
        // The bundle names the detail fragment class, passes the full holdings list with the
        // tapped index, and marks the login flag as already passed.
        Bundle bundle = new Bundle();
        // 内容fragment
        bundle.putString("KEY_CONTENT_FRAGMENT_CLASS_NAME", GGTTradeHoldingDetailFragment.class.getName());
        // 持仓列表
        bundle.putSerializable("BUNDLE_KEY_POSITION_LIST", holdings);
        // 当前选中的持仓位置
        bundle.putInt("BUNDLE_KEY_POSITION", curPos);
        // 经历过登录界面
        bundle.putBoolean("LOGIN_TO_FRAME_PAGE", true);
        // 启动activity
        Intent intent = new Intent();
        intent.setClassName(mActivity, TradeAEntryActivity.class.getName());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public interface AssetsListener {
        void onAssetsLoaded(GGTAssets assets);
    }
}
