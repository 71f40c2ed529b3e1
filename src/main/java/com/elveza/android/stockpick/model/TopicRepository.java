/*
 * Loads the followed themes as one list through InvestListModel. load only starts a request, and
 * getTopics returns the model's list.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.MyFocusedThemes;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The themes that the user follows. */
public class TopicRepository extends InvestListModel<MyFocusedThemes> {

    public TopicRepository(boolean paged, DataCallback callback) {
        super(paged, MyFocusedThemes.class, callback);
    }

    @Override
    protected Call call(int start, int count, Callback<InvestResp> callback) {
        // No paging or user argument is passed, so start and count are ignored.
        return InvestRequests.getMyFocusedThemes(callback);
    }

    public java.util.List<MyFocusedThemes> getTopics() {
        return dataList;
    }

    public void load() {
        request();
    }
}
