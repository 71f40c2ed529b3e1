/*
 * Fetches a user's Q&A record counts through QaApi inside a QaRequest; SingleRequestModel gets the
 * callback from the constructor and the sent request from createRequest.
 */
package com.elveza.android.gubainfo.adapter.homepage.qa.module;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.gubainfo.qa.module.QaRequest;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.bean.qa.DZ;
import com.elveza.service.guba.qa.QaApi;

import retrofit2.Call;
import retrofit2.Callback;

/** A user's Q&A record (questions, answers, best answers, likes). */
public class DZReqModel extends SingleRequestModel<DZ> {

    private final String userId;

    public DZReqModel(String userId, ResponseCallback<DZ> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    protected HttpRequest createRequest() {
        // Sends at once and returns the request, and only the user's id is sent.
        return new QaRequest<DZ>() {
            @Override
            protected Call<DZ> call(Callback<DZ> callback) {
                return QaApi.getDZ(userId, callback);
            }
        }.send();
    }
}
