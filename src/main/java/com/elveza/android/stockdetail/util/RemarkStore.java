package com.elveza.android.stockdetail.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.TextView;

import com.elveza.android.util.AppContext;

/**
 * The notes that the user keeps on stocks, one per stock code. Saving an empty note removes it.
 */
public class RemarkStore {

    private static final String PREFS = "stock_remark";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getRemark(String stockCode) {
        return prefs().getString(stockCode, "");
    }

    public static void saveRemark(String stockCode, String remark) {
        if (TextUtils.isEmpty(remark == null ? null : remark.trim())) {
            prefs().edit().remove(stockCode).apply();
        } else {
            prefs().edit().putString(stockCode, remark).apply();
        }
    }

    public static boolean hasRemark(String stockCode) {
        return !TextUtils.isEmpty(getRemark(stockCode));
    }

    /** Makes the title's tag say that the stock has a note. */
    public static void attachRemarkTag(TextView tag) {
        tag.setText("备注");
    }
}
