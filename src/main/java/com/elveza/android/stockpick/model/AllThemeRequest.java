package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.AllTheme;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Some rows of the theme list: from a 1-based position, so many of them (the top of the list, or
 * the rows on screen, to bring them up to date). The flag of the list models is not used: the
 * rows asked for replace the last ones.
 */
public class AllThemeRequest extends InvestListModel<AllTheme> {

    public AllThemeRequest(boolean clearOnRefresh, DataCallback callback) {
        super(false, AllTheme.class, callback);
    }

    /** Asks for the page (1-based) of the size. */
    public void setPage(int page, int pageSize) {
        setRange((page - 1) * pageSize + 1, pageSize);
    }

    public void setRange(int first, int count) {
        setStartIndex(first);
        setEndIndex(count);
    }

    public int getStartPosition() {
        return getStartIndex();
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        return InvestRequests.getAllThemes(start, count, callback);
    }
}
