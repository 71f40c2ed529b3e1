/*
 * Loads the themes related to one theme through InvestListModel, unpaged. setDate stores the
 * theme's code, and request sends only once a code has been set.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.RelevantTheme;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The themes related to a theme. */
public class RelevantThemeRepository extends InvestListModel<RelevantTheme> {

    private String categoryCode;

    public RelevantThemeRepository(DataCallback callback) {
        super(false, RelevantTheme.class, callback);
    }

    /** The theme whose related themes are asked for. */
    public void setDate(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    @Override
    public void request() {
        // Until setDate gives a code nothing is sent, so an earlier request does nothing.
        if (categoryCode != null) {
            super.request();
        }
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        // Start and count are ignored, so the whole list comes in one answer.
        return InvestRequests.getRelationThemes(categoryCode, callback);
    }
}
