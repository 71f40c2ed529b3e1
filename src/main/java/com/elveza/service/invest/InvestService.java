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

import b.b.a_2;
import b.b.d;
import b.b.e;
import b.b.o;
import b.b.s;
import b.b_2;

/**
 * The theme, limit-up and Hong Kong stock-pick services. Each address is a whole URL; theme and
 * limit-up requests post a JSON body, the Hong Kong pools a form.
 */
public interface InvestService {

    @o(a = "{url}")
    b_2<InvestResp> post(@s(a = "url", b = true) String url, @a_2 String json);

    @o(a = "{url}")
    b_2<InvestNewsResp> post(@s(a = "url", b = true) String url, @a_2 InvestNewsReq request);

    @e
    @o(a = "{url}")
    b_2<StkPickHKResp<HKStockRate>> post(@s(a = "url", b = true) String url, @d Map<String, String> form);

    @e
    @o(a = "{url}")
    b_2<StkPickHKResp<HKIndustryLeader>> fetchIndustryLeaders(@s(a = "url", b = true) String url, @d Map<String, String> form);

    @e
    @o(a = "{url}")
    b_2<StkPickHKResp<HKValueGrowth>> fetchValueGrowth(@s(a = "url", b = true) String url, @d Map<String, String> form);

    @e
    @o(a = "{url}")
    b_2<StkPickHKResp<HKNewHighStage>> fetchHighestSection(@s(a = "url", b = true) String url, @d Map<String, String> form);

    @e
    @o(a = "{url}")
    b_2<StkPickHKResp<HKDKDecision>> fetchDkChoice(@s(a = "url", b = true) String url, @d Map<String, String> form);

    @e
    @o(a = "{url}")
    b_2<StkPickHKResp<HkActiveDeal>> fetchHsHkDealTop(@s(a = "url", b = true) String url, @d Map<String, String> form);

    @e
    @o(a = "{url}")
    b_2<StkPickHKResp<ConvertibleBond>> fetchBondList(@s(a = "url", b = true) String url, @d Map<String, String> form);
}
