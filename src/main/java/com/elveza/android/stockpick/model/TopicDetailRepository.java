/*
 * Loads the head of one theme's page through InvestListModel. load stores the theme code and
 * requests at once, refresh repeats the request for the stored code, and getDetails returns the
 * rows the model holds.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.DeepestThemeDetailTop;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The head of a theme's page (its introduction, topic, leading stock, whether it is followed). */
public class TopicDetailRepository extends InvestListModel<DeepestThemeDetailTop> {

    private String categoryCode;

    public TopicDetailRepository(boolean paged, DataCallback callback) {
        super(paged, DeepestThemeDetailTop.class, callback);
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        // Start and count are ignored; the code stored by load is the only argument.
        return InvestRequests.getDeepestThemeDetail(categoryCode, callback);
    }

    public java.util.List<DeepestThemeDetailTop> getDetails() {
        return dataList;
    }

    /** Loads the theme's head. */
    public void load(String categoryCode) {
        this.categoryCode = categoryCode;
        request();
    }

    public void refresh() {
        // Before any load there is no code, so refresh sends nothing.
        if (categoryCode != null) {
            request();
        }
    }
}
