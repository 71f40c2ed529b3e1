/*
 * Loads the hot themes through InvestListModel. Paging is left to it: call only forwards the start
 * and count it is given to the service.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.AllTheme;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The hot themes, a page at a time. */
public class ThemeListRequest extends InvestListModel<AllTheme> {

    /**
     * Whether the list pages is handed unchanged to the list model.
     */
    public ThemeListRequest(boolean paged, DataCallback callback) {
        super(paged, AllTheme.class, callback);
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        return InvestRequests.getAllThemes(start, count, callback);
    }
}
