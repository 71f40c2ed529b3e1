package com.elveza.android.thirdmarket.net;

import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.network.connect.http.client.HttpClientProvider;
import com.elveza.android.thirdmarket.bean.SBData;

import java.io.IOException;

import de.greenrobot.event.EventBus;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The third market's report requests. Each returns at once; its answer is posted as an
 * {@link SBData} with the request's id: code 0 and the body text as data, or code -1 and the
 * error as msg.
 */
public class ThirdmarketNetApi {

    private static final ThirdmarketNetApi instance = new ThirdmarketNetApi();

    public static ThirdmarketNetApi getInstance() {
        return instance;
    }

    /** Reads a report of the market-making transfer (做市转让) statistics at the given address. */
    public HttpRequest getZuoshiZhuanRang(String url) {
        final HttpRequest request = new HttpRequest();
        HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EventBus.getDefault().post(new SBData().id(request.requestId).code(-1).msg(String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                SBData data = new SBData().id(request.requestId);
                EventBus.getDefault().post(response.isSuccessful()
                        ? data.success().code(0).data(body) : data.code(response.code()).msg(body));
            }
        });
        return request;
    }
}
