package com.elveza.sdk.home.api;

import android.text.TextUtils;

import b.b_2;
import b.d;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.config.ADConfig;
import com.elveza.config.HomeConfig;
import com.elveza.config.MeConfig;
import com.elveza.config.PushConfig;
import com.elveza.sdk.home.bean.FlowRequestBody;
import com.elveza.sdk.home.bean.me.SignedReply;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.sdk.home.bean.old.ServiceMessageReply;

import java.util.HashMap;
import java.util.Map;

public class HomeRequests {

    private final static HomeApi api = com.elveza.android.network.connect.http.retrofit.RetrofitManager.Holder.INSTANCE.create(HomeApi.class);

    public static b_2<String> getByUrl(String url, d<String> callback) {
        b_2<String> call = api.getByUrl(url);
        call.a(callback);
        return call;
    }

    public static b_2<String> getPlainByUrl(String url, d<String> callback) {
        b_2<String> call = api.getPlainByUrl(url);
        call.a(callback);
        return call;
    }

    public static b_2<String> getRawByUrl(String url, d<String> callback) {
        b_2<String> call = api.getRawByUrl(url);
        call.a(callback);
        return call;
    }

    public static b_2<String> postFlow(FlowRequestBody body, d<String> callback) {
        b_2<String> call = api.postFlow(buildUrl(HomeConfig.flowEndpoint.get(), true), body);
        call.a(callback);
        return call;
    }

    public static b_2<MarketAdResponse> postMarketAd(MarketAdRequest request, d<MarketAdResponse> callback) {
        b_2<MarketAdResponse> apiCall = api.postMarketAd(buildUrl(ADConfig.adUrl.get(), true), request);
        apiCall.a(callback);
        return apiCall;
    }

    public static b_2<ServiceMessageReply> getServiceMessages(String uid, String appType, String version, int pageNo, int pageSize, String nexttoken, d<ServiceMessageReply> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appType", appType);
        params.put("clientVersion", version);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("nexttoken", nexttoken);
        b_2<ServiceMessageReply> apiCall = api.getServiceMessages(buildUrl(PushConfig.serviceMessagePoint.get(), true), params);
        apiCall.a(callback);
        return apiCall;
    }

    public static b_2<SignedReply> signIn(String sToken, String accountId, String userId, String username, String version, d<SignedReply> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("", accountId);
        params.put("", userId);
        params.put("", username);
        params.put("", "android");
        params.put("ProductType", sToken);
        params.put("Version", version);
        params.put("DeviceType", DeviceInfoUtil.getDeviceType());
        params.put("DeviceModel", DeviceInfoUtil.getDeviceModel());
        params.put("UniqueID", DeviceIds.getDeviceId(AppContext.getContext()));
        b_2<SignedReply> apiCall = api.signIn(buildUrl(MeConfig.signedServer.get(), true), params);
        apiCall.a(callback);
        return apiCall;
    }

    public static b_2<SignedReply> getSignInfo(String sToken, String accountId, String userId, String username, String version, d<SignedReply> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("", accountId);
        params.put("", userId);
        params.put("", username);
        params.put("", "android");
        params.put("ProductType", sToken);
        params.put("Version", version);
        params.put("DeviceType", DeviceInfoUtil.getDeviceType());
        params.put("DeviceModel", DeviceInfoUtil.getDeviceModel());
        params.put("UniqueID", DeviceIds.getDeviceId(AppContext.getContext()));
        b_2<SignedReply> apiCall = api.getSignInfo(buildUrl(MeConfig.signedServer.get(), true), params);
        apiCall.a(callback);
        return apiCall;
    }

    public static b_2<String> getCdnContent(Map<String, Object> params, d<String> callback) {
        b_2<String> call = api.getMarketInfo(buildUrl(HomeConfig.cdnEndPoint.get(), true), params);
        call.a(callback);
        return call;
    }

    // Prepends a scheme when the address has none
    private static String buildUrl(String url, boolean isSsl) {
        return (TextUtils.isEmpty(url) || url.startsWith("http")) ? url : (isSsl ? "https://" : "http://") + url;
    }
}
