/*
 * Builds the HTTP request for a user's dynamic page; SingleRequestModel receives the callback in
 * the constructor and the request from createRequest.
 */
package com.elveza.android.gubainfo.adapter.homepage.dynamic.module;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.guba.bean.Dynamic;
import com.elveza.service.guba.manager.GubaRequestManager;

/** A user's dynamic page, as the logged-in user sees it. */
public class DynamicListReqModel extends SingleRequestModel<Dynamic> {

    private final String loginUid;
    private final String otherUserId;

    public DynamicListReqModel(String loginUid, String otherUserId, ResponseCallback<Dynamic> callback) {
        super(callback);
        this.loginUid = loginUid;
        this.otherUserId = otherUserId;
    }

    @Override
    protected HttpRequest createRequest() {
        // The request is built from the viewed user's id alone.
        return GubaRequestManager.getInstance().requestUserDynamic(otherUserId);
    }
}
