/*
 * Pages through all of a user's Q&A activity as HotList rows. QaListModel calls request with the
 * page to load and rows to take the items out of each QAHotList answer; the constructor hands it
 * the answer class and the refresh behaviour.
 */
package com.elveza.android.gubainfo.adapter.homepage.qa.module;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.gubainfo.qa.module.QaListModel;
import com.elveza.android.gubainfo.qa.module.QaRequest;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.bean.qa.HotList;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.qa.QaApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/** Everything a user did in Q&A (questions asked and answers given), newest first, paged. */
public class AllMyQAListReqModel extends QaListModel<QAHotList, HotList> {

    private final String userId;
    private final String otherUserId;

    /**
     * The second argument to the parent is null, and clearOnRefresh and the callback are passed up
     * unchanged.
     */
    public AllMyQAListReqModel(String userId, String otherUserId, boolean clearOnRefresh, DataCallback callback) {
        super(QAHotList.class, null, clearOnRefresh, callback);
        this.userId = userId;
        this.otherUserId = otherUserId;
    }

    @Override
    protected HttpRequest request(final int page) {
        return new QaRequest<QAHotList>() {
            @Override
            protected Call<QAHotList> call(Callback<QAHotList> callback) {
                // Both the viewer's id and the viewed user's id go to the API; the trailing 0 is
                // passed as it stands.
                return QaApi.getHotListOfUser(userId, otherUserId, page, PAGE_SIZE, 0, callback);
            }
        }.send();
    }

    @Override
    protected List<HotList> rows(QAHotList response) {
        // The items of a page are the answer's data list exactly as returned.
        return response.getData();
    }
}
