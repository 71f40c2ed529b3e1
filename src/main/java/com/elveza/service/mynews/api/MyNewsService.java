package com.elveza.service.mynews.api;

import com.elveza.service.mynews.bean.selfmsg.SelfMsgData;
import com.elveza.service.news.bean.PortfolioResult;

import java.util.Map;

import b.b.f;
import b.b.o;
import b.b.s;
import b.b.u;
import b.b_2;

/**
 * The user's news service: the news columns kept for the user (read and changed), and the
 * messages of the self-selected stocks and of the followed portfolios. Each address is a whole
 * URL.
 */
interface MyNewsService {

    @f(a = "{address}")
    b_2<String> fetchColumns(@s(a = "address", b = true) String address, @u Map<String, Object> params);

    @o(a = "{address}")
    b_2<String> updateColumns(@s(a = "address", b = true) String address, @u Map<String, Object> params);

    @f(a = "{address}")
    b_2<SelfMsgData> fetchSelfMessages(@s(a = "address", b = true) String address, @u Map<String, Object> params);

    @f(a = "{address}")
    b_2<PortfolioResult> fetchPortfolio(@s(a = "address", b = true) String address, @u Map<String, Object> params);
}
