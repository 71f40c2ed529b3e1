/*
 * Wraps the question-and-answer HTTP endpoints as static helpers. Each helper starts from a new
 * map of device and app fields, adds its own request fields, picks a URL and passes both to a
 * Retrofit service that is created on first use. Every public helper enqueues the call with the
 * caller's callback before returning it, so the result arrives asynchronously and the returned
 * Call is useful only for cancelling or checking state. The four posting and summary calls send an
 * Authorization header built from the account's two tokens and use their own URLs. The remaining
 * reads send an empty header map to the shared base URL.
 */
package com.elveza.service.guba.qa;

import retrofit2.Call;
import retrofit2.Callback;

import com.elveza.account.AccountManager;
import com.elveza.android.logevent.helper.PhoneInfoHelper;
import com.elveza.android.network.connect.http.client.ApiClient;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.CryptoUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.config.QAConfig;
import com.elveza.service.guba.bean.MyAnswerTotal;
import com.elveza.service.guba.bean.qa.DZ;
import com.elveza.service.guba.bean.qa.MyQuestionList;
import com.elveza.service.guba.bean.qa.QAGetRedDot;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.bean.qa.QANativeList;
import com.elveza.service.guba.bean.qa.V2.QANativeListV2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class QaApi {

    /**
     * Retrofit service that getApi builds on first use and every request in this class then
     * reuses.
     */
    private static QaService api;

    /**
     * 提交问题
     */
    public static Call<String> askQuestion(String questContent, String stockCode, String stockName, int Money, String stockCodeStr, String userId, Callback<String> callback) {
        // A new common-parameter map per request, so fields added for one request never appear in
        // another.
        Map params = buildCommonParams();
        params.put("QuestContent", questContent);
        params.put("StockCodeStr", stockCode);
        params.put("UserListStr", stockName);
        params.put("Money", Money);
        params.put("StockCode", stockCodeStr);
        params.put("UserId", userId);

        Map headers = new HashMap();
        // The header value is the client token and the user token joined by a comma, read from the
        // account on each call rather than kept here.
        headers.put("Authorization", AccountManager.AccountInfo.getCToken() + "," + AccountManager.AccountInfo.getUToken());
        Call<String> call = getApi().addQuestion(withHttpPrefix(QAConfig.addQuestionUrl.get()), headers, newEmptyMap(params), params);
        // Retrofit allows a Call to be enqueued or executed only once, so callers must not run the
        // returned call again; they can still cancel it.
        call.enqueue(callback);
        return call;
    }

    /**
     * 私有问题提问
     */
    public static Call askPrivateQuestion(String questContent, String stockCode, String stockName, int Money, String answererId, String stockCodeStr, String userId, Callback<String> callback) {
        Map params = buildCommonParams();
        params.put("QuestContent", questContent);
        params.put("StockCodeStr", stockCode);
        params.put("UserListStr", stockName);
        params.put("Money", Money);
        // Apart from AnswererID carrying the chosen answerer, the fields match askQuestion; the
        // request goes to the private-question URL instead.
        params.put("AnswererID", answererId);
        params.put("StockCode", stockCodeStr);
        params.put("UserId", userId);

        Map headers = new HashMap();
        headers.put("Authorization", AccountManager.AccountInfo.getCToken() + "," + AccountManager.AccountInfo.getUToken());
        Call<String> call = getApi().addPrivateQuestion(withHttpPrefix(QAConfig.addPrivateQuestionUrl.get()), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 回答问题（追问）接口
     */
    public static Call<String> answerQuestion(String url, String qId, String answerContent, String StockCodeStr, String StockName, int ForwardType, String userId, Callback<String> callback) {

        Map params = buildCommonParams();
        params.put("QId", qId);
        params.put("AnswerContent", answerContent);
        params.put("StockCodeStr", StockCodeStr);
        params.put("UserListStr", StockName);
        params.put("ForwardType", ForwardType);
        params.put("UserId", userId);

        Map headers = new HashMap();
        headers.put("Authorization", AccountManager.AccountInfo.getCToken() + "," + AccountManager.AccountInfo.getUToken());
        Call<String> call = getApi().addAnswer(url, headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取数据总览
     */
    public static Call<MyAnswerTotal> getMyAnswerTotal(String userId, String otherUserId, Callback<MyAnswerTotal> callback) {
        Map params = buildCommonParams();
        params.put("UserId", userId);
        params.put("OtherUserId", otherUserId);

        Map headers = new HashMap();
        headers.put("Authorization", AccountManager.AccountInfo.getCToken() + "," + AccountManager.AccountInfo.getUToken());
        Call<MyAnswerTotal> call = getApi().fetchMyAnswerTotal(withHttpPrefix(QAConfig.getMyAnswerTotalUrl.get()), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取首页红点
     */
    public static Call<QAGetRedDot> getRedDot(Callback<QAGetRedDot> callback) {
        Map params = buildCommonParams();
        // The user ID is taken from the signed-in account rather than from a parameter, and this
        // read sends no Authorization header.
        params.put("UserId", AccountManager.AccountInfo.getUID());

        HashMap headers = new HashMap();
        // Every read below passes the same getBaseUrl value, so which endpoint is reached depends
        // on the QaService method called.
        Call<QAGetRedDot> call = getApi().fetchRedDot(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取首页列表
     */
    public static Call<QANativeListV2> getNativeListV2(String userId, Callback<QANativeListV2> callback) {
        Map params = buildCommonParams();
        params.put("UserId", userId);

        HashMap headers = new HashMap();
        Call<QANativeListV2> call = getApi().fetchNativeListV2(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }


    /**
     * 获取点赞状态
     */
    public static Call<DZ> getDZ(String userId, Callback<DZ> callback) {
        Map params = buildCommonParams();
        params.put("UserId", userId);

        HashMap headers = new HashMap();
        Call<DZ> call = getApi().fetchDZ(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取本地首页列表
     */
    public static Call<QAHotList> getHotList(int PageIndex, int PageSize, int sortType, Callback<QAHotList> callback) {
        Map params = buildCommonParams();
        // The page index goes out under the key PageNo, so PageIndex 2 with PageSize 20 is sent as
        // PageNo=2 and PageSize=20.
        params.put("PageNo", PageIndex);
        params.put("PageSize", PageSize);
        params.put("SortType", sortType);

        HashMap headers = new HashMap();
        Call<QAHotList> call = getApi().fetchHotList(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取用户对应的最新问答,最佳,追问列表
     */
    public static Call<QAHotList> getHotListOfUser(String uid, String otherUserId, int PageIndex, int PageSize, int sortType, Callback<QAHotList> callback) {
        Map params = buildCommonParams();
        params.put("UserId", uid);
        params.put("OtherUserId", otherUserId);
        params.put("PageNo", PageIndex);
        params.put("PageSize", PageSize);
        params.put("SortType", sortType);

        HashMap headers = new HashMap();
        Call<QAHotList> call = getApi().fetchHotListOfUser(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }


    /**
     * 获取用户/他人 专属问答列表
     */
    public static Call<MyQuestionList> getMyQuestionList(String  uid,String otherUserId, int PageIndex, int PageSize, int sortType, Callback<MyQuestionList> callback) {
        Map params = buildCommonParams();
        params.put("UserId", uid);
        params.put("OtherUserId", otherUserId);
        params.put("PageNo", PageIndex);
        params.put("PageSize", PageSize);
        params.put("SortType", sortType);

        HashMap headers = new HashMap();
        Call<MyQuestionList> call = getApi().fetchMyQuestionList(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取他人最新问答
     */
    public static Call<QAHotList> getOtherHotList(String userId, String otherUserId, int PageIndex, int PageSize, int sortType, Callback<QAHotList> callback) {
        Map params = buildCommonParams();
        params.put("UserId", userId);
        params.put("OtherUserId", otherUserId);
        params.put("PageNo", PageIndex);
        params.put("PageSize", PageSize);
        params.put("SortType", sortType);

        HashMap headers = new HashMap();
        Call<QAHotList> call = getApi().fetchOtherHotList(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 该接口已废弃
     * 获取本地首页列表
     *
     * @deprecated
     */
    @Deprecated
    public static Call<QANativeList> getNativeList(Callback<QANativeList> callback) {
        Map params = buildCommonParams();

        HashMap headers = new HashMap();
        Call<QANativeList> call = getApi().fetchNativeList(getBaseUrl(), headers, newEmptyMap(params), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 公共参数
     */
    private static Map<String, Object> buildCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("AppId", "EMAPPAndroid");
        // OSN is a new random UUID for each map built, so its value differs from request to
        // request even on one device.
        params.put("OSN", UUID.randomUUID().toString());
        params.put("OSName", "Android");
        // Prefixing with an empty string turns each value into a String, and a null result is sent
        // as the text "null" rather than as a null entry.
        params.put("OSVersion", "" + DeviceInfoUtil.getOsVersion());
        params.put("AppType", "" + DeviceInfo.getFlavorName());
        params.put("AppVersion", "" + DeviceInfo.getVersionCode());
        params.put("DeviceModel", DeviceInfoUtil.getDeviceModel());
        // The raw device ID is passed through CryptoUtil.encode before it is sent.
        params.put("DeviceId", CryptoUtil.encode(PhoneInfoHelper.getDeviceId(AppContext.getContext())));
        return params;
    }

    /**
     * Returns a new empty HashMap with initial capacity 1; nothing from the argument is copied
     * into it.
     */
    private static HashMap<String, Object> newEmptyMap(Map<String, Object> map) {
        return new HashMap(1);
    }

    private static String withHttpPrefix(String baseUrl) {
        if (null != baseUrl && !baseUrl.startsWith("http")) {
            baseUrl = "http://" + baseUrl;
        }
        return baseUrl;
    }

    private static String getBaseUrl() {
        String baseUrl = QAConfig.qaBaseUrl.get();
        baseUrl = withHttpPrefix(baseUrl);
        return baseUrl;
    }

    private static QaService getApi() {
        // Created from the shared ApiClient holder when first needed, then kept in the static
        // field.
        if (api == null) {
            api = ApiClient.Holder.INSTANCE.create(QaService.class);
        }
        return api;
    }


}
