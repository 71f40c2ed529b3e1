/*
 * Sends an answer to a question through QaApi.answerQuestion, a Retrofit call, and passes the
 * outcome to a handler as a message with what 0. The factory sets the fields once, and only send
 * reads them. A reply body reaches the handler as a Bundle. No body and a failed call both reach
 * it with no obj, so the handler must treat a null obj as a failure.
 */
package com.elveza.android.gubainfo.manager;

import android.os.Bundle;
import android.os.Handler;

import com.elveza.service.guba.qa.QaApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answers a question through the Q&A service (the answer address given): the handler's bundle
 * holds the service's answer text ("respJson"), or the handler gets no bundle when none came.
 */
public class WenDaReplyManager {

    private final String api;
    private final String stockCode;
    private final String atUserIds;
    private final int forwardType;
    private final String userId;
    private final String questionId;
    private final String content;

    private WenDaReplyManager(String api, String stockCode, String atUserIds, int forwardType, String userId,
                              String questionId, String content) {
        this.api = api;
        this.stockCode = stockCode;
        this.atUserIds = atUserIds;
        this.forwardType = forwardType;
        this.userId = userId;
        this.questionId = questionId;
        this.content = content;
    }

    public static WenDaReplyManager getInatance(String api, String stockCode, String atUserIds, int forwardType,
                                                String userId, String questionId, String content) {
        return new WenDaReplyManager(api, stockCode, atUserIds, forwardType, userId, questionId, content);
    }

    public void send(final Handler handler) {
        // A null stock code is sent as an empty string; atUserIds and the other fields are passed
        // unchanged.
        QaApi.answerQuestion(api, questionId, content, stockCode == null ? "" : stockCode, atUserIds, forwardType, userId,
                new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Stays null when the body is null, as Retrofit gives for an error
                        // response, so the message then has a null obj, just as on failure.
                        Bundle bundle = null;
                        if (response.body() != null) {
                            bundle = new Bundle();
                            bundle.putString("respJson", response.body());
                        }
                        handler.sendMessage(handler.obtainMessage(0, bundle));
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A network or conversion error sends what 0 with no obj, the same as an
                        // empty response.
                        handler.sendEmptyMessage(0);
                    }
                });
    }
}
