/*
 * Binds GGTDailyEntrust records from the inherited dataList into rows of a four-column
 * SimpleTabLayout, each with a revoke button. The columns show name and code over time, the two
 * prices cut to 3 decimals, the two quantities, and the type over mWtzt10. The type title is
 * colored by whether mMmlb16 contains "b" or "s". The button is styled and enabled only when
 * TradeRule.isGGTRevokeable accepts mWtztbz4. Taps go to the RevokeAdapter.RevokeListener given to
 * setRevokeListener. The last row hides its divider.
 */
package com.elveza.android.trade.adapter.ggt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elveza.android.common.adapter.CommonListAdapter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.util.TradeFormatUtil;
import com.elveza.android.trade.widget.SimpleTabLayout;
import com.elveza.service.trade.bean.ggt.GGTDailyEntrust;
import com.elveza.service.trade.common.TradeRule;

import java.util.List;

import skin.lib.SkinManager;

/**
 * 类说明:港股通当日委托成交适配器
 */
public class GgtDailyEntrustAdapter extends CommonListAdapter<GGTDailyEntrust> {

    /**
     * Stays null until setRevokeListener is called. While it is null, taps do nothing.
     */
    private RevokeAdapter.RevokeListener revokeListener;

    public GgtDailyEntrustAdapter(Context context, List<GGTDailyEntrust> dataList) {
        super(context, dataList);
    }

    public void setRevokeListener(RevokeAdapter.RevokeListener revokeListener) {
        this.revokeListener = revokeListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DailyEntrustViewHolder holder;
        if (convertView == null) {
            holder = new DailyEntrustViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_ggt_dailyentrust, null);
            // revokeClickButton and revokeButton are both looked up from R.id.btn_revoke, so they
            // are the same Button. The styling and the click listener therefore land on one view.
            holder.revokeClickButton = (Button) convertView.findViewById(R.id.btn_revoke);
            holder.tabLayout = (SimpleTabLayout) convertView.findViewById(R.id.simple_tab_layout);
            holder.revokeButton = (Button) convertView.findViewById(R.id.btn_revoke);
            holder.divider = convertView.findViewById(R.id.divider_line);
            convertView.setTag(holder);
        } else {
            holder = (DailyEntrustViewHolder) convertView.getTag();
        }

        // dataList and context come from CommonListAdapter.
        final GGTDailyEntrust entrust = dataList.get(position);//最新状态委托查询项

        String entrustPrice;
        String strDealPrice;
        // Both prices go through BigDecimalUtils.roundDown at scale 3.
        entrustPrice = BigDecimalUtils.roundDown(entrust.mWtjg32, 3); //委托价格
        strDealPrice = BigDecimalUtils.roundDown(entrust.mCjjg32, 3); //成交价格

        String stockNameAndCode = TradeFormatUtil.formatStockName(entrust.mMarket4, entrust.mZqmc9);
        String entrustAmount = entrust.mWtsl32;
        String entrustType = TradeFormatUtil.formatTradeType(entrust.mMmlb16);
        String entrustTime = TradeFormatUtil.formatTime(entrust.mWtsj32);
        String dealAmount = entrust.mCjsl32;
        String entrustStatus = entrust.mWtzt10;

        List<SimpleTabLayout.TabItem> tabs = SimpleTabLayout.TabListBuilder.buildTabs(
                new String[]{
                        stockNameAndCode,
                        entrustPrice,
                        entrustAmount,
                        entrustType,
                },
                new String[]{
                        entrustTime,
                        strDealPrice,
                        dealAmount,
                        entrustStatus
                }
        );

        // The inherited formatTabs runs before the overrides below, so those overrides take
        // precedence.
        formatTabs(tabs);

        tabs.get(0).titleSize = context.getResources().getDimensionPixelSize(R.dimen.smallest_font_size);

        //按买卖类别设置颜色
        if (entrust.mMmlb16.toLowerCase().contains("b")) {
            // The check is case-insensitive and "b" is tested first. For example, "B" lowercases
            // to "b" and gets em_skin_color_20, and a value containing both letters also takes
            // this color. mMmlb16 must be non-null.
            tabs.get(3).titleColor = SkinManager.getInstance().getColor(R.color.em_skin_color_20);
        } else if (entrust.mMmlb16.toLowerCase().contains("s")) {
            tabs.get(3).titleColor = SkinManager.getInstance().getColor(R.color.em_skin_color_19_1);
        } else {
            // Any type containing neither letter gets em_skin_color_13.
            tabs.get(3).titleColor = SkinManager.getInstance().getColor(R.color.em_skin_color_13);
        }

        holder.tabLayout.setTabList(tabs);

        // Background, text color and enabled state are all set in both branches, because a
        // recycled button keeps its previous state.
        if (TradeRule.isGGTRevokeable(entrust.mWtztbz4)) {
            holder.revokeButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.trade_entrust_renok_button_shape));
            holder.revokeButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_23));
            holder.revokeButton.setEnabled(true);
        } else {
            holder.revokeButton.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.trade_entrust_unable_renok_button_shape));
            holder.revokeButton.setTextColor(SkinManager.getInstance().getColor(R.color.em_skin_color_12_1));
            holder.revokeButton.setEnabled(false);
        }

        // The listener captures this row's entrust. Because a disabled Button does not deliver
        // clicks, only revokable entries reach the listener.
        holder.revokeClickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (revokeListener != null) {
                    revokeListener.onRevoke(entrust);
                }
            }
        });

        //最后一项的分割线不显示
        if (position == dataList.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Cached in the row's tag so that recycled rows skip the view lookups.
     */
    public class DailyEntrustViewHolder {
        public SimpleTabLayout tabLayout;

        public Button revokeButton;
        public Button revokeClickButton;
        public View divider;
    }
}
