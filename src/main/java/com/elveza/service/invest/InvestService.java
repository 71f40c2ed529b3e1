/*
 * Declares Retrofit calls that each post to the full address passed at call time through @Url, so
 * no base path is joined; every method returns a Call the caller runs with execute or enqueue.
 */
package com.elveza.service.invest;

import com.elveza.service.bean.ConvertibleBond;
import com.elveza.service.bean.HKDKDecision;
import com.elveza.service.bean.HKIndustryLeader;
import com.elveza.service.bean.HKNewHighStage;
import com.elveza.service.bean.HKStockRate;
import com.elveza.service.bean.HKValueGrowth;
import com.elveza.service.bean.HkActiveDeal;
import com.elveza.service.bean.InvestNewsReq;
import com.elveza.service.bean.InvestNewsResp;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.StkPickHKResp;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;
import retrofit2.Call;

/**
 * The theme, limit-up and Hong Kong stock-pick services. Each address is a whole URL; theme and
 * limit-up requests post a JSON body, the Hong Kong pools a form.
 */
public interface InvestService {

    /**
     * Sends the string as the body; how it is written depends on the converter the Retrofit
     * instance is built with.
     */
    @POST
    Call<InvestResp> post(@Url String url, @Body String json);

    /**
     * Takes a request object for the converter to serialize; Java picks this overload over the
     * string one by the static type of the body argument.
     */
    @POST
    Call<InvestNewsResp> post(@Url String url, @Body InvestNewsReq request);

    @FormUrlEncoded
    @POST
    Call<StkPickHKResp<HKStockRate>> post(@Url String url, @FieldMap Map<String, String> form);

    /**
     * The methods from here differ only in the item type of the StkPickHKResp they parse, so each
     * pool's address must be paired with its method or the answer is parsed into the wrong bean.
     */
    @FormUrlEncoded
    @POST
    Call<StkPickHKResp<HKIndustryLeader>> fetchIndustryLeaders(@Url String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST
    Call<StkPickHKResp<HKValueGrowth>> fetchValueGrowth(@Url String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST
    Call<StkPickHKResp<HKNewHighStage>> fetchHighestSection(@Url String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST
    Call<StkPickHKResp<HKDKDecision>> fetchDkChoice(@Url String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST
    Call<StkPickHKResp<HkActiveDeal>> fetchHsHkDealTop(@Url String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST
    Call<StkPickHKResp<ConvertibleBond>> fetchBondList(@Url String url, @FieldMap Map<String, String> form);
}
