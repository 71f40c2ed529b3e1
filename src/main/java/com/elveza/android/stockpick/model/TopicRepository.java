package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.MyFocusedThemes;
import com.elveza.service.invest.InvestRequests;

import b.b_2;
import b.d;

/** The themes that the user follows. */
public class TopicRepository extends InvestListModel<MyFocusedThemes> {

    public TopicRepository(boolean paged, DataCallback callback) {
        super(paged, MyFocusedThemes.class, callback);
    }

    @Override
    protected b_2 call(int start, int count, d<InvestResp> callback) {
        return InvestRequests.getMyFocusedThemes(callback);
    }

    public java.util.List<MyFocusedThemes> getTopics() {
        return dataList;
    }

    public void load() {
        request();
    }
}
