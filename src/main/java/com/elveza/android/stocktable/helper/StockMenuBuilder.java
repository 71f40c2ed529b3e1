package com.elveza.android.stocktable.helper;

import com.elveza.stock.bean.Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of a stock in the self-stock table (a long press): pin or unpin in the default group,
 * delete, add to a group (signed in), manage, several charts at once (Shanghai and Shenzhen
 * stocks), buy and sell.
 */
public class StockMenuBuilder {

    public static List<Bean> buildMenu(boolean isDefaultGroup, boolean isHold, boolean isForeign, boolean isLogin) {
        List<Bean> items = new ArrayList<Bean>();
        if (isDefaultGroup) {
            items.add(isHold ? new Bean("取消置顶", "CANCEL_HOLD") : new Bean("置顶", "HOLD"));
        }
        items.add(new Bean("删除", "DELETE"));
        if (isLogin) {
            items.add(new Bean("添加到分组", "STOCK_GROUP"));
        }
        items.add(new Bean("管理自选", "STOCK_LIST"));
        if (!isForeign) {
            items.add(new Bean("多股同列", "MORE_STOCK_CHAT"));
        }
        items.add(new Bean("买入", "BUY"));
        items.add(new Bean("卖出", "SELL"));
        return items;
    }
}
