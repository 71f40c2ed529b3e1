package com.elveza.service.stock;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import b.b_2;
import b.d;

import com.elveza.account.AccountManager;
import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.network.connect.BaseService;
import com.elveza.android.network.connect.EMCallback;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.appconfig.Md5;
import com.elveza.config.StockNewsListConfig;
import com.elveza.service.bean.BullishBearishResp;
import com.elveza.service.bean.BullishBearishWriteResp;
import com.elveza.service.bean.ImportantEventResp;
import com.elveza.service.bean.MarketDataListResp;
import com.elveza.service.bean.QuanXiResp;
import com.elveza.service.bean.RZRQInfo;

import java.util.HashMap;

public class StockService extends BaseService {

    private static StockApi api;

    private static StockApi getApi() {
        if (api == null)
            api = com.elveza.android.network.connect.http.retrofit.RetrofitManager.Holder.INSTANCE.create(StockApi.class);
        return api;
    }

    public static b_2<QuanXiResp> getQuanXi(@NonNull String url, String code, String startDate, String endDate, EMCallback<QuanXiResp> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("securityCode", code);
        if (!TextUtils.isEmpty(startDate))
            params.put("startDate", startDate);
        if (!TextUtils.isEmpty(endDate))
            params.put("endDate", endDate);

        // Drop the query part of the url, the parameters are sent separately
        Uri uri = Uri.parse(NumberFormatUtil.formatUrl(url));
        String formattedUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        b_2<QuanXiResp> call = getApi().requestQuanXi(formattedUrl, params);
        call.a(callback);
        return call;
    }

    public static b_2<ImportantEventResp> getImportantEvents(String code, long beginTime, d<ImportantEventResp> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("securityCode", code);
        if (beginTime != -1) params.put("time", beginTime);
        b_2<ImportantEventResp> call = getApi().requestImportantEvents(NumberFormatUtil.formatUrl(StockNewsListConfig.stockItemImportantNoticeURL.get()), params);
        call.a(callback);
        return call;
    }

    public static b_2<BullishBearishResp> getBullishBearish(@NonNull String url, @NonNull String code, EMCallback<BullishBearishResp> callback) {


        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        putParam(params, "", AccountManager.AccountInfo.getUID());

        String hashedEqid;
        try {
            hashedEqid = Md5.md5(PhoneInfoHelper.getDeviceId(AppContext.getContext()));
        } catch (Exception e) {
            hashedEqid = Md5.md5("unknown");
        }
        params.put("Eqid", hashedEqid);

        String formatedUrl = NumberFormatUtil.formatUrl(url);
        b_2<BullishBearishResp> call = getApi().requestBullishBearish(formatedUrl, params);
        call.a(callback);
        return call;
    }

    public static b_2<BullishBearishWriteResp> writeBullishBearish(@NonNull String url, @NonNull String code, int tapeType, EMCallback<BullishBearishWriteResp> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        params.put("TapeType", tapeType);
        putParam(params, "", AccountManager.AccountInfo.getUID());

        String hashedEqid;
        try {
            hashedEqid = Md5.md5(PhoneInfoHelper.getDeviceId(AppContext.getContext()));
        } catch (Exception e) {
            hashedEqid = Md5.md5("unknown");
        }
        params.put("Eqid", hashedEqid);

        String formatedUrl = NumberFormatUtil.formatUrl(url);
        b_2<BullishBearishWriteResp> call = getApi().requestBullishBearishWrite(formatedUrl, params);
        call.a(callback);
        return call;
    }

    public static b_2<MarketDataListResp<RZRQInfo>> getRzrqInfo(@NonNull String url, String securityCode, String startDate, String endDate, EMCallback<MarketDataListResp<RZRQInfo>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("securityCode", securityCode);
        if (!TextUtils.isEmpty(startDate)) {
            params.put("startDate", startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            params.put("endDate", endDate);
        }


        b_2<MarketDataListResp<RZRQInfo>> call = getApi().requestRzrqInfo(url, params);
        call.a(callback);
        return call;
    }

}
