package com.elveza.android.news.adapter;

import com.elveza.android.display.adapter.base.BaseViewHolder;
import com.elveza.service.news.bean.StockItemReportHKHeaderResp;
import com.elveza.service.news.bean.StockItemReportHeaderResp;

/**
 * A stock's reports page: the section titles, the analysts' ratings (A share or HK) and profit
 * forecasts as table rows, each table led by its placeholder row (values -1) that shows the column
 * names, the HK average target price, and the reports, shown and tapped as the notices page does.
 */
public class ReportListAdapter extends NoticeListAdapter {

    @Override
    protected void onBindItem(BaseViewHolder holder, Object item, int position) {
        Object row = item;
        if (item instanceof StockItemReportHeaderResp.DataBean.RankBean) {
            StockItemReportHeaderResp.DataBean.RankBean rank = (StockItemReportHeaderResp.DataBean.RankBean) item;
            row = rank.getCount() == -1 ? "周期  评级  买入  增持  中性  卖出  家数"
                    : row(rank.getPeriod(), rank.getLevel(), rank.getBuy(), rank.getHold(), rank.getStay(),
                    rank.getSell(), rank.getCount());
        } else if (item instanceof StockItemReportHeaderResp.DataBean.ProfitBean) {
            StockItemReportHeaderResp.DataBean.ProfitBean profit = (StockItemReportHeaderResp.DataBean.ProfitBean) item;
            row = profit.getYear() == -1 ? "年度  每股收益  市盈率"
                    : row(profit.getYear(), String.format("%.2f", profit.getEPS()), String.format("%.2f", profit.getPE()));
        } else if (item instanceof StockItemReportHKHeaderResp.DataBean.RankListBean) {
            StockItemReportHKHeaderResp.DataBean.RankListBean rank = (StockItemReportHKHeaderResp.DataBean.RankListBean) item;
            row = rank.getBuy() == -1 ? "周期  评级  买入  增持  中性  减持  卖出"
                    : row(rank.getPeriod(), rank.getLevel(), rank.getBuy(), rank.getHold(), rank.getStay(),
                    rank.getReduce(), rank.getSell());
        } else if (item instanceof StockItemReportHKHeaderResp.DataBean.TargetPriceBean) {
            row = ((StockItemReportHKHeaderResp.DataBean.TargetPriceBean) item).getAvgPrice();
        }
        super.onBindItem(holder, row, position);
    }

    private static String row(Object... cells) {
        StringBuilder row = new StringBuilder();
        for (Object cell : cells) {
            row.append(row.length() == 0 ? "" : "  ").append(cell);
        }
        return row.toString();
    }
}
