package com.elveza.service.guba.qa;

import com.elveza.service.guba.bean.MyAnswerTotal;
import com.elveza.service.guba.bean.qa.DZ;
import com.elveza.service.guba.bean.qa.MyQuestionList;
import com.elveza.service.guba.bean.qa.QAGetRedDot;
import com.elveza.service.guba.bean.qa.QAHotList;
import com.elveza.service.guba.bean.qa.QANativeList;
import com.elveza.service.guba.bean.qa.V2.QANativeListV2;

import java.util.Map;

import b.b.d;
import b.b.e;
import b.b.j;
import b.b.o;
import b.b.s;
import b.b.u;
import b.b_2;

/**
 * The Q&A service's calls: each posts its fields as a form to the given address (a whole URL for
 * the writes, the service's base address for the lists, which the call's path tells apart), with
 * the given headers and query.
 */
public interface QaService {

    @e
    @o(a = "{url}")
    b_2<String> addQuestion(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}")
    b_2<String> addPrivateQuestion(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}")
    b_2<String> addAnswer(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}")
    b_2<MyAnswerTotal> fetchMyAnswerTotal(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/reddot")
    b_2<QAGetRedDot> fetchRedDot(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/home")
    b_2<QANativeListV2> fetchNativeListV2(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/dz")
    b_2<DZ> fetchDZ(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/hotlist")
    b_2<QAHotList> fetchHotList(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/userlist")
    b_2<QAHotList> fetchHotListOfUser(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/userquestions")
    b_2<MyQuestionList> fetchMyQuestionList(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/useranswers")
    b_2<QAHotList> fetchOtherHotList(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);

    @e
    @o(a = "{url}api/qa/nativelist")
    b_2<QANativeList> fetchNativeList(@s(a = "url", b = true) String url, @j Map<String, Object> headers, @u Map<String, Object> query, @d Map<String, Object> fields);
}
