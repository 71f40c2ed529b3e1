/*
 * Issues asynchronous stock data requests through a lazily created StockApi. Each method fills a
 * parameter map, works out the request URL, enqueues the Call with the caller's callback and
 * returns it for cancelling. Optional dates and times are sent only when given. The two
 * bullish/bearish calls also attach the account UID and an MD5 of the device id, falling back to
 * an MD5 of a fixed string when reading or hashing the id fails.
 */
package com.elveza.service.stock;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;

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

    /**
     * Created on first use and reused by every later request.
     */
    private static StockApi getApi() {
        if (api == null)
            api = com.elveza.android.network.connect.http.retrofit.RetrofitManager.Holder.INSTANCE.create(StockApi.class);
        return api;
    }

    /**
     * Date arguments that are null or empty are left out of the map rather than sent empty.
     */
    public static Call<QuanXiResp> getQuanXi(@NonNull String url, String code, String startDate, String endDate, EMCallback<QuanXiResp> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("securityCode", code);
        if (!TextUtils.isEmpty(startDate))
            params.put("startDate", startDate);
        if (!TextUtils.isEmpty(endDate))
            params.put("endDate", endDate);

        // Drop the query part of the url, the parameters are sent separately
        Uri uri = Uri.parse(NumberFormatUtil.formatUrl(url));
        String formattedUrl = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
        Call<QuanXiResp> call = getApi().requestQuanXi(formattedUrl, params);
        call.enqueue(callback);
        return call;
    }

    public static Call<ImportantEventResp> getImportantEvents(String code, long beginTime, Callback<ImportantEventResp> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("securityCode", code);
        // A beginTime of -1 means no start time, and the time parameter is then omitted.
        if (beginTime != -1) params.put("time", beginTime);
        Call<ImportantEventResp> call = getApi().requestImportantEvents(NumberFormatUtil.formatUrl(StockNewsListConfig.stockItemImportantNoticeURL.get()), params);
        call.enqueue(callback);
        return call;
    }

    public static Call<BullishBearishResp> getBullishBearish(@NonNull String url, @NonNull String code, EMCallback<BullishBearishResp> callback) {


        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        putParam(params, "", AccountManager.AccountInfo.getUID());

        String hashedEqid;
        try {
            // An exception while reading or hashing the device id switches to the fixed fallback,
            // so a failure to read the id does not stop the request.
            hashedEqid = Md5.md5(PhoneInfoHelper.getDeviceId(AppContext.getContext()));
        } catch (Exception e) {
            hashedEqid = Md5.md5("unknown");
        }
        params.put("Eqid", hashedEqid);

        // The formatted URL is used whole, query included, unlike in getQuanXi.
        String formatedUrl = NumberFormatUtil.formatUrl(url);
        Call<BullishBearishResp> call = getApi().requestBullishBearish(formatedUrl, params);
        call.enqueue(callback);
        return call;
    }

    public static Call<BullishBearishWriteResp> writeBullishBearish(@NonNull String url, @NonNull String code, int tapeType, EMCallback<BullishBearishWriteResp> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        // The caller's tapeType goes out unchanged, with no range check made here.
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
        Call<BullishBearishWriteResp> call = getApi().requestBullishBearishWrite(formatedUrl, params);
        call.enqueue(callback);
        return call;
    }

    public static Call<MarketDataListResp<RZRQInfo>> getRzrqInfo(@NonNull String url, String securityCode, String startDate, String endDate, EMCallback<MarketDataListResp<RZRQInfo>> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("securityCode", securityCode);
        if (!TextUtils.isEmpty(startDate)) {
            params.put("startDate", startDate);
        }
        if (!TextUtils.isEmpty(endDate)) {
            params.put("endDate", endDate);
        }


        // Unlike the other methods, the url is passed on unchanged, without formatUrl.
        Call<MarketDataListResp<RZRQInfo>> call = getApi().requestRzrqInfo(url, params);
        call.enqueue(callback);
        return call;
    }

}
