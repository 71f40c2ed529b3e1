/*
 * Lists GGTDailyEntrust records in four-column SimpleTabLayout rows, using the same column layout
 * and buy/sell coloring as the daily entrust list. Here, however, each row's button always
 * forwards its record to RevokeListener.onRevoke. Rows are recycled through RevokeViewHolder, tabs
 * pass through the inherited formatTabs before the column overrides, and the last row hides its
 * divider. RevokeListener is the callback type that GgtDailyEntrustAdapter also uses.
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

import java.util.List;

import skin.lib.SkinManager;

public class RevokeAdapter extends CommonListAdapter<GGTDailyEntrust> {

    /**
     * Stays null until setRevokeListener is called. While it is null, button taps are ignored.
     */
    private RevokeListener revokeListener;

    public void setRevokeListener(RevokeListener revokeListener) {
        this.revokeListener = revokeListener;
    }

    public RevokeAdapter(Context context, List<GGTDailyEntrust> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RevokeViewHolder holder;
        if (convertView == null) {
            holder = new RevokeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_revoke, null);
            holder.revokeButton = (Button) convertView.findViewById(R.id.btn_revoke);
            holder.tabLayout = (SimpleTabLayout) convertView.findViewById(R.id.simple_tab_layout);
            holder.divider = convertView.findViewById(R.id.divider_line);
            convertView.setTag(holder);
        } else {
            holder = (RevokeViewHolder) convertView.getTag();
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


        // The first array supplies the titles and the second the contents, matched by column index
        // 0 to 3.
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

        formatTabs(tabs);

        tabs.get(0).titleSize = context.getResources().getDimensionPixelSize(R.dimen.smallest_font_size);

        //按买卖类别设置颜色
        if (entrust.mMmlb16.toLowerCase().contains("b")) {
            // The check is case-insensitive and "b" wins over "s". For example, "S" lowercases to
            // "s" and gets em_skin_color_19_1. mMmlb16 must be non-null.
            tabs.get(3).titleColor = SkinManager.getInstance().getColor(R.color.em_skin_color_20);
        } else if (entrust.mMmlb16.toLowerCase().contains("s")) {
            tabs.get(3).titleColor = SkinManager.getInstance().getColor(R.color.em_skin_color_19_1);
        } else {
            // Types containing neither letter fall back to em_skin_color_15_1.
            tabs.get(3).titleColor = SkinManager.getInstance().getColor(R.color.em_skin_color_15_1);
        }

        holder.tabLayout.setTabList(tabs);

        // The button's enabled state and styling are not set here. A new listener capturing this
        // row's entrust replaces the old one on every bind.
        holder.revokeButton.setOnClickListener(new View.OnClickListener() {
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
     * Receives the record of the row whose button was tapped.
     */
    public interface RevokeListener {
        public void onRevoke(GGTDailyEntrust dailyEntrust);
    }

    public class RevokeViewHolder {
        public SimpleTabLayout tabLayout;

        public Button revokeButton;
        public View divider;

    }
}
