/*
 * Base for the HK asset-overview page. initViews binds the summary views and the bottom entry row,
 * then calls the subclass's requestData. requestFundInfo sends a fund-info request to the HK
 * server and keeps its request id. onEvent takes only the reply of event type 13 that carries that
 * id, stores its list and has refreshFundInfo write total assets and buying power before handing
 * each entry to the subclass's updateSummary. refreshBlocked repeats the request and also
 * refreshes the optional bottom fragment. Taps on four summary blocks open a tip dialog with text
 * from the subclass.
 */
package com.elveza.android.common.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elveza.android.hk.trade.util.HkTradeDictHelper;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.module.trade.entry.route.TradeRouteBuilder;
import com.elveza.android.trade.R;
import com.elveza.android.trade.widget.TradeScrollViewV2;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.DialogUtils;
import com.elveza.home.config.AppConfig;
import com.elveza.home.config.HomeConfig2;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryListItem;
import com.elveza.service.hk.trade.api.HkTradeService;
import com.elveza.service.hk.trade.event.HkTradeEvent;
import com.elveza.service.hk.trade.bean.TotalFundInfo;
import com.elveza.service.hk.trade.request.HkFundInfoRequest;
import com.elveza.service.hk.trade.request.HkTradeRequest;
import com.elveza.service.hk.trade.manager.HkTradeAccountManager;

import java.util.ArrayList;
import java.util.List;

import skin.lib.SkinManager;

abstract public class HkTradePositionSwitchBaseFragment extends HkTradeBaseFragment {

    /**
     * 对话框
     **/
    private AlertDialog tipDialog;


    /**
     * 资产概览的资产数据
     **/
    protected TextView cashAvailableView;
    protected TextView positionProfitView;
    protected TextView todayProfitView;
    protected TextView marketValueView;
    private TextView buyingPowerView;
    private TextView totalAssetView;
    protected ScrollView scrollContainer;
    protected LinearLayout cashLayout;
    /**
     * Optional; when set, refreshBlocked also calls its refresh2.
     */
    protected HkTradeTabBottomBaseFragment bottomFragment;

    /**
     * 请求基本资产信息的请求id
     **/
    private int requestId;

    /**
     * The last successful reply's payload, read by refreshFundInfo.
     */
    private ArrayList<TotalFundInfo> fundInfoList;

    /**
     * Maps each of the four summary block ids to the tip text that the matching abstract getter
     * returns.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.drckyk_layout) {
                showTip(getTodayProfitParam(), Gravity.LEFT);
            } else if (v.getId() == R.id.gml_layout) {
                showTip(getBuyingPowerParam(), Gravity.LEFT);
            } else if (v.getId() == R.id.total_fund_layout) {
                showTip(getTotalFundParam(), Gravity.LEFT);
            } else if (v.getId() == R.id.kqzj_layout) {
                showTip(getCashParam(), Gravity.LEFT);
            }
        }
    };

    @Override
    protected void refreshBlocked() {
        // 请求资产数据
        requestFundInfo();
        if (bottomFragment != null) {
            bottomFragment.refresh2();
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_hk_trade_position_switch;
    }

    @Override
    protected void initViews() {
        bindViews();
        // requestData runs after bindViews, so subclasses can use the bound views. The cast needs
        // the layout's scroll_container to be a TradeScrollViewV2.
        requestData();
        ((TradeScrollViewV2) scrollContainer).setBottomView(rootView.findViewById(R.id.bottom_layout));
    }


    /**
     * 绑定控件
     */
    private void bindViews() {
        // 总资产
        totalAssetView = (TextView) rootView.findViewById(R.id.hk_account_zzc);
        // 总市值
        marketValueView = (TextView) rootView.findViewById(R.id.hk_account_zsz);
        // 可用购买力
        buyingPowerView = (TextView) rootView.findViewById(R.id.hk_gml);
        // 盈亏额
        todayProfitView = (TextView) rootView.findViewById(R.id.hk_account_drckyk);
        positionProfitView = (TextView) rootView.findViewById(R.id.hk_account_ccyk);
        scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);
        cashAvailableView = (TextView) rootView.findViewById(R.id.hk_account_kqgb);
        cashLayout = (LinearLayout) rootView.findViewById(R.id.kqzj_layout);

        LinearLayout totalFundLayout = (LinearLayout) rootView.findViewById(R.id.total_fund_layout);
        LinearLayout todayProfitLayout = (LinearLayout) rootView.findViewById(R.id.drckyk_layout);
        LinearLayout buyingPowerLayout = (LinearLayout) rootView.findViewById(R.id.gml_layout);
        totalFundLayout.setOnClickListener(clickListener);
        todayProfitLayout.setOnClickListener(clickListener);
        buyingPowerLayout.setOnClickListener(clickListener);
        cashLayout.setOnClickListener(clickListener);

        RelativeLayout yzzzParentLayout;
        RelativeLayout zhfxParentLayout;
        RelativeLayout cfdParentLayout;
        TextView yzzzTextView;
        TextView zhfxTextView;
        TextView cfdTextView;
        ImageView yzzzImageView;
        ImageView zhfxImageView;
        ImageView cfdImageView;

        yzzzParentLayout = (RelativeLayout) rootView.findViewById(R.id.fdyk_parent_ll);
        zhfxParentLayout = (RelativeLayout) rootView.findViewById(R.id.zhfx_parent_ll);
        cfdParentLayout = (RelativeLayout) rootView.findViewById(R.id.cfd_parent_ll);

        yzzzTextView = (TextView) rootView.findViewById(R.id.yzzztext);
        zhfxTextView = (TextView) rootView.findViewById(R.id.zhfxtext);
        cfdTextView = (TextView) rootView.findViewById(R.id.cfdtext);

        yzzzImageView = (ImageView) rootView.findViewById(R.id.icon1);
        zhfxImageView = (ImageView) rootView.findViewById(R.id.icon2);
        cfdImageView = (ImageView) rootView.findViewById(R.id.icon3);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.bottom_config_layout);
        List<List<TradeEntryListItem>> groups = getEntryItems();
        // Only the first group is used, and its first three items fill the three fixed slots by
        // index. A null or empty group list, or an empty first group, hides the whole row.
        if (groups != null && !groups.isEmpty()) {
            List<TradeEntryListItem> items = groups.get(0);
            if (items != null && !items.isEmpty()) {
                layout.setVisibility(View.VISIBLE);
                // Items past index 2 are skipped. With two items, only the first two slots are
                // bound and the third keeps its layout defaults.
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0) {
                        // 银证转账
                        bindEntry(yzzzParentLayout, yzzzTextView, yzzzImageView, items.get(0),
                                R.drawable.icon_bank_transfer, R.drawable.icon_bank_transfer,
                                "jy.hs.zjcc.yzzz");
                    } else if (i == 1) {
                        // 账户分析
                        bindEntry(zhfxParentLayout, zhfxTextView, zhfxImageView, items.get(1),
                                R.drawable.icon_trade_zhanhufenxi, R.drawable.icon_trade_zhanhufenxi,
                                "jy.hs.zjcc.zhfx");
                    } else if (i == 2) {
                        // 财富贷
                        bindEntry(cfdParentLayout, cfdTextView, cfdImageView, items.get(2),
                                R.drawable.icon_trade_caifudai, R.drawable.icon_trade_caifudai,
                                "jy.hs.zjcc.cfd");
                    }
                }
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

    }

    /**
     * 绑定入口
     */
    private void bindEntry(RelativeLayout parentLayout, TextView title, ImageView iconIv,
                           final TradeEntryListItem item, int iconId, int errorIconId, final String eventName) {
        if (parentLayout != null) {
            // Only mHide equal to "0" shows the slot; any other value, null included, makes it
            // INVISIBLE, so it still takes up its space.
            parentLayout.setVisibility("0".equals(item.getmHide()) ? View.VISIBLE : View.INVISIBLE);
            title.setText(item.getmText());
            // The icon URL is IMAGE_HOST plus the item's relative path, loaded at 20×20 with the
            // local drawable as placeholder and error image.
            BitmapUtils.loadImage(HomeConfig2.IMAGE_HOST + item.getmIconUrl(), iconIv, 20, 20, iconId, errorIconId);
            parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is logged before routing; a null route makes the tap do nothing
                    // more.
                    EMLogEvent.logClick(v, eventName);
                    TradeRoute route = createEntryAction(item);
                    if (route != null) {
                        route.dispatch(hostActivity);
                    }
                }
            });
        }
    }

    /**
     * Overridable so subclasses can build a different route for an entry.
     */
    protected TradeRoute createEntryAction(TradeEntryCommonItem item) {
        return new TradeRouteBuilder(item).prepare().build();
    }

    /**
     * 请求基本资产信息
     */
    private void requestFundInfo() {
        // The request combines the account manager's current fund id with the subclass's account
        // id and market code, and is sent to the HK server URL.
        HkTradeRequest r = new HkFundInfoRequest(
                HkTradeAccountManager.getInstance().getCurrentFundId(), getAccountId());
        r.setMarketCode(getMarketCode());
        requestId = HkTradeService.getInstance().sendRequest(
                AppConfig.getInstance().getHkServerUrl(), r).requestId;
    }

    @Override
    public void onEvent(HkTradeEvent event) {
        // Any other event type, another request's reply or a failed reply leaves the shown values
        // as they are.
        if (event.eventType == 13) {
            if (requestId == event.requestId) {
                if (event.isSuccess()) {
                    // The payload is cast without a check, so it must be an ArrayList of
                    // TotalFundInfo.
                    fundInfoList = (ArrayList<TotalFundInfo>) event.payload;
                    refreshFundInfo();
                }
            }
        }
    }


    /**
     * 更新资产数据
     */
    private void refreshFundInfo() {
        if (fundInfoList != null && fundInfoList.size() > 0) {
            // Each entry writes over the same two views and is passed to updateSummary, so the
            // last entry's totals are the ones left showing.
            for (int i = 0; i < fundInfoList.size(); i++) {
                TotalFundInfo fundInfo = fundInfoList.get(i);
                //总资产
                String TotalFundInfo_zzc = fundInfo.getZzc();
                totalAssetView.setText(HkTradeDictHelper.formatNumber(formatAmount(TotalFundInfo_zzc)));
                //可用购买力 kygml
                String TotalFundInfo_kqgml = fundInfo.getKygml();
                buyingPowerView.setText(HkTradeDictHelper.formatNumber(formatAmount(TotalFundInfo_kqgml)));

                //更新概览相关
                updateSummary(fundInfo);
            }
        }
    }

    protected String formatAmount(String value) {
        // Null or blank gives "0.00". A value that parses to zero, such as "0" or "-0.0", also
        // gives "0.00". A nonzero value such as "12.5" is returned unchanged, and text that does
        // not parse, such as "--", is returned as it is.
        String temp_value = "0.00";
        try {
            if (value == null || value.trim().length() == 0)
                return temp_value;

            float temp_float = Float.parseFloat(value);

            if (temp_float == 0)
                return temp_value;
            else
                return value;
        } catch (Exception e) {
            return value;
        }

    }

    /**
     * 设置不同的颜色
     *
     * @param textView
     * @param value
     */
    protected void setColoredAmount(TextView textView, String value) {
        //设置颜色
        try {
            // Positive gives color_20, negative gives color_19_1 and zero gives color_13. A value
            // that does not parse keeps the old color, but the text is still set below.
            float currRise = Float.parseFloat(value);
            if (currRise > 0)
                textView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
            else if (currRise < 0)
                textView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_19_1));
            else
                textView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_13));
        } catch (Exception ex) {
        }

        textView.setText(HkTradeDictHelper.formatNumber(formatAmount(value)));
    }

    /**
     * 显示提示信息对话框
     */
    public void showTip(String msg, int msgGv) {
        if (tipDialog != null)
            tipDialog.dismiss();
        // The dialog's button only dismisses it.
        tipDialog = DialogUtils.createAlertDialogWithGravity(getActivity(), "温馨提示", msg, Gravity.LEFT, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        tipDialog.show();
    }


    /**
     * Called from initViews after the views are bound.
     */
    protected abstract void requestData();

    /**
     * Called once for every entry of a successful fund-info reply, in list order.
     */
    protected abstract void updateSummary(TotalFundInfo info);

    /**
     * Tip text for the available-cash block.
     */
    protected abstract String getCashParam();

    /**
     * Account id sent in the fund-info request.
     */
    protected abstract String getAccountId();

    /**
     * Tip text for the today's-profit block.
     */
    protected abstract String getTodayProfitParam();

    /**
     * Tip text for the buying-power block.
     */
    protected abstract String getBuyingPowerParam();

    /**
     * Tip text for the total-fund block.
     */
    protected abstract String getTotalFundParam();


    /**
     * Read once in bindViews; only the first group's first three items are shown.
     */
    protected abstract List<List<TradeEntryListItem>> getEntryItems();
}
