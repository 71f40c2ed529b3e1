package com.elveza.android.gubainfo.network.bean;

import com.elveza.stock.selfstock.bean.StockInfoPo;

/** A recognised stock as a row of the import list: the stock, and whether it is to be imported. */
public class RecognizeStockWrap {

    private StockInfoPo stockInfoPo;
    private boolean selected;

    public StockInfoPo getStockInfoPo() {
        return stockInfoPo;
    }

    public void setStockInfoPo(StockInfoPo stockInfoPo) {
        this.stockInfoPo = stockInfoPo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
