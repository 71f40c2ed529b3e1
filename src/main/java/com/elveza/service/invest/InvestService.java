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
import retrofit2.http.Path;
import retrofit2.Call;

/**
 * The theme, limit-up and Hong Kong stock-pick services. Each address is a whole URL; theme and
 * limit-up requests post a JSON body, the Hong Kong pools a form.
 */
public interface InvestService {

    @POST("{url}")
    Call<InvestResp> post(@Path(value = "url", encoded = true) String url, @Body String json);

    @POST("{url}")
    Call<InvestNewsResp> post(@Path(value = "url", encoded = true) String url, @Body InvestNewsReq request);

    @FormUrlEncoded
    @POST("{url}")
    Call<StkPickHKResp<HKStockRate>> post(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST("{url}")
    Call<StkPickHKResp<HKIndustryLeader>> fetchIndustryLeaders(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST("{url}")
    Call<StkPickHKResp<HKValueGrowth>> fetchValueGrowth(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST("{url}")
    Call<StkPickHKResp<HKNewHighStage>> fetchHighestSection(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST("{url}")
    Call<StkPickHKResp<HKDKDecision>> fetchDkChoice(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST("{url}")
    Call<StkPickHKResp<HkActiveDeal>> fetchHsHkDealTop(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> form);

    @FormUrlEncoded
    @POST("{url}")
    Call<StkPickHKResp<ConvertibleBond>> fetchBondList(@Path(value = "url", encoded = true) String url, @FieldMap Map<String, String> form);
}
