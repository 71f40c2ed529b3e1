/*
 * Pages through the questions a user asked, giving QuestionUserV2 rows from MyQuestionList
 * answers. QaListModel calls request with the page number and rows to take a page's items out of
 * its answer; the constructor passes the answer class and refresh behaviour to it.
 */
package com.elveza.android.gubainfo.adapter.homepage.qa.module;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.gubainfo.qa.module.QaListModel;
import com.elveza.android.gubainfo.qa.module.QaRequest;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.bean.qa.MyQuestionList;
import com.elveza.service.guba.bean.qa.V2.QuestionUserV2;
import com.elveza.service.guba.qa.QaApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/** The questions that a user asked, newest first, paged. */
public class MyQuestionListReqModel extends QaListModel<MyQuestionList, QuestionUserV2> {

    private final String userId;
    private final String otherUserId;

    /**
     * The parent gets null as its second argument, and clearOnRefresh and the callback go up as
     * given.
     */
    public MyQuestionListReqModel(String userId, String otherUserId, boolean clearOnRefresh, DataCallback callback) {
        super(MyQuestionList.class, null, clearOnRefresh, callback);
        this.userId = userId;
        this.otherUserId = otherUserId;
    }

    @Override
    protected HttpRequest request(final int page) {
        return new QaRequest<MyQuestionList>() {
            @Override
            protected Call<MyQuestionList> call(Callback<MyQuestionList> callback) {
                // Sends both the viewer's id and the viewed user's id, with the trailing 0 as it
                // stands.
                return QaApi.getMyQuestionList(userId, otherUserId, page, PAGE_SIZE, 0, callback);
            }
        }.send();
    }

    @Override
    protected List<QuestionUserV2> rows(MyQuestionList response) {
        // A page's items are the answer's data list as returned.
        return response.getData();
    }
}
