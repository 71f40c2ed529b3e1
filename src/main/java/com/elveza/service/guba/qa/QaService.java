/*
 * Declares Retrofit calls for a Q&A service; a method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it. Four calls take a whole address through @Url, and the
 * other eight put the url argument, unencoded, in front of a fixed api/qa path. The declared
 * return type picks the converter that reads each answer.
 */
package com.elveza.service.guba.qa;

import com.elveza.service.guba.bean.MyAnswerTotal;
import com.elveza.service.guba.bean.qa.DZ;
import com.elveza.service.guba.bean.qa.MyQuestionList;
import com.elveza.service.guba.bean.qa.QAGetRedDot;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.bean.qa.QANativeList;
import com.elveza.service.guba.bean.qa.V2.QANativeListV2;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import retrofit2.Call;

/**
 * The Q&A service's calls: each posts its fields as a form to the given address (a whole URL for
 * the writes, the service's base address for the lists, which the call's path tells apart), with
 * the given headers and query.
 */
public interface QaService {

    /**
     * The answer body is handed back as a String for the caller to parse; a relative url is
     * resolved against Retrofit's base URL.
     */
    @FormUrlEncoded
    @POST
    Call<String> addQuestion(@Url String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST
    Call<String> addPrivateQuestion(@Url String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST
    Call<String> addAnswer(@Url String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST
    Call<MyAnswerTotal> fetchMyAnswerTotal(@Url String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    /**
     * With encoded set, the url text goes into the path as given, so it must end with a slash: a
     * base of host/ becomes host/api/qa/reddot.
     */
    @FormUrlEncoded
    @POST("{url}api/qa/reddot")
    Call<QAGetRedDot> fetchRedDot(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("{url}api/qa/home")
    Call<QANativeListV2> fetchNativeListV2(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("{url}api/qa/dz")
    Call<DZ> fetchDZ(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    /**
     * This call, fetchHotListOfUser and fetchOtherHotList all read their answers as QAHotList,
     * each from its own path.
     */
    @FormUrlEncoded
    @POST("{url}api/qa/hotlist")
    Call<QAHotList> fetchHotList(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("{url}api/qa/userlist")
    Call<QAHotList> fetchHotListOfUser(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("{url}api/qa/userquestions")
    Call<MyQuestionList> fetchMyQuestionList(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    @FormUrlEncoded
    @POST("{url}api/qa/useranswers")
    Call<QAHotList> fetchOtherHotList(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);

    /**
     * A null header, query or field map, or a null key or value in one, makes Retrofit fail when
     * it builds the request, here as in every call above.
     */
    @FormUrlEncoded
    @POST("{url}api/qa/nativelist")
    Call<QANativeList> fetchNativeList(@Path(value = "url", encoded = true) String url, @HeaderMap Map<String, Object> headers, @QueryMap Map<String, Object> query, @FieldMap Map<String, Object> fields);
}
