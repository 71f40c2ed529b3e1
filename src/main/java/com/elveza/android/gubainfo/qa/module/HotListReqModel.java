/*
 * Pages through the hot questions of the Q&A home. QaListModel keeps the page number and fills the
 * list. This class only names the call for a page and where an answer's rows are. The cache key
 * "qa_home_hot_list" makes the first page kept for the next start.
 */
package com.elveza.android.gubainfo.qa.module;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.qa.QaApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/** The hot questions of the Q&A home, newest first, paged; the first page is kept. */
public class HotListReqModel extends QaListModel<QAHotList, HotList> {

    public HotListReqModel(boolean clearOnRefresh, DataCallback callback) {
        super(QAHotList.class, "qa_home_hot_list", clearOnRefresh, callback);
    }

    @Override
    protected HttpRequest request(final int page) {
        return new QaRequest<QAHotList>() {
            @Override
            protected Call<QAHotList> call(Callback<QAHotList> callback) {
                // The page is 1 on refresh and one past the last loaded page on load-more. Each
                // page asks for PAGE_SIZE (20) rows.
                return QaApi.getHotList(page, PAGE_SIZE, 0, callback);
            }
        }.send();
    }

    @Override
    protected List<HotList> rows(QAHotList response) {
        // Null data counts as no rows in QaListModel and ends the paging.
        return response.getData();
    }
}
