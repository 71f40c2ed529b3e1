package com.elveza.stock.selfstock;

import com.elveza.android.util.ToastUtils;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.StockInfoPo;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Imports a list of stocks into a self-stock group. A code that the stock table does not hold is
 * left out and named in a message.
 */
public class SelfStockWriter {

    /**
     * Returns the number of stocks the group took; stocks already in it are not counted.
     */
    public static int importStocks(List<StockInfoPo> stocks, String groupId) {
        SelfStockGroupPo group = SelfStockManager.getInstance().getGroupPo(groupId);
        if (stocks == null || group == null) {
            return 0;
        }
        List<SelfStockGroupPo> groups = new ArrayList<SelfStockGroupPo>(1);
        groups.add(group);
        int added = 0;
        StringBuilder unknown = new StringBuilder();
        for (StockInfoPo stock : stocks) {
            if (stock == null || stock.getCodeWithMarket() == null) {
                continue;
            }
            StockDataBaseHelper.StockRecord record = StockDataBaseHelper.getInstance().queryStockByCode(stock.getCodeWithMarket());
            if (record == null) {
                if (unknown.length() > 0) {
                    unknown.append("、");
                }
                unknown.append(stock.getCodeWithMarket());
                continue;
            }
            if (SelfStockManager.isInvalidName(stock.getName())) {
                stock.setName(record.name);
            }
            if (SelfStockManager.getInstance().actionStockOnGroups(stock, groups, null)) {
                added++;
            }
        }
        if (unknown.length() > 0) {
            ToastUtils.showToastDefault("无法识别的股票代码：" + unknown);
        }
        return added;
    }
}
