/*
 * Reuses the search screen as a picker. A tapped stock goes back to the caller as the "stock"
 * result and the screen closes. A non-empty caller hint replaces the empty-result text.
 */
package com.elveza.android.berlin.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.elveza.stock.bean.Stock;

/**
 * 选股：同一个搜索，选中的股票作为 "stock" 交回调用方（个股页自选的对比、叠加品种，问答的 $股票$）。
 * "not_add_hint" 是范围内查无结果时的提示（如叠加只能选沪深品种）。
 */
public class SearchStockActivity extends SearchActivity {

    @Override
    protected String getNoResultText() {
        String hint = getIntent().getStringExtra("not_add_hint");
        return TextUtils.isEmpty(hint) ? super.getNoResultText() : hint;
    }

    @Override
    protected void onStockChosen(Stock stock) {
        setResult(RESULT_OK, new Intent().putExtra("stock", stock));
        finish();
    }
}
