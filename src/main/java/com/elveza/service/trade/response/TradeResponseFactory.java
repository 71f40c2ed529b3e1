/*
 * Chooses the response class for an incoming packet by the message id in its header and builds it
 * from the whole TradeNetworkResponse. The ids fall into groups by package: 12xx query responses,
 * 2016 and 3xx fund responses, 50xx service responses, and 5033 for the holding assets response.
 * Any id without a case leaves result null, so callers must check for null before using the
 * result.
 */
package com.elveza.service.trade.response;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.fund.Msg2016Response;
import com.elveza.service.trade.response.fund.Msg303Response;
import com.elveza.service.trade.response.fund.Msg304Response;
import com.elveza.service.trade.response.fund.Msg305Response;
import com.elveza.service.trade.response.fund.Msg306Response;
import com.elveza.service.trade.response.fund.Msg307Response;
import com.elveza.service.trade.response.fund.Msg308Response;
import com.elveza.service.trade.response.fund.Msg311Response;
import com.elveza.service.trade.response.query.HyQueryResponse;
import com.elveza.service.trade.response.query.Msg1205Response;
import com.elveza.service.trade.response.query.Msg1206Response;
import com.elveza.service.trade.response.query.Msg1208Response;
import com.elveza.service.trade.response.query.Msg1209Response;
import com.elveza.service.trade.response.query.Msg1210Response;
import com.elveza.service.trade.response.query.Msg1217Response;
import com.elveza.service.trade.response.query.Msg1221Response;
import com.elveza.service.trade.response.query.Msg1222Response;
import com.elveza.service.trade.response.service.Msg5000Response;
import com.elveza.service.trade.response.service.Msg5001Response;
import com.elveza.service.trade.response.service.Msg5002Response;
import com.elveza.service.trade.response.service.Msg5011Response;
import com.elveza.service.trade.response.service.Msg5012Response;
import com.elveza.service.trade.response.service.Msg5013Response;
import com.elveza.service.trade.response.service.Msg5015Response;
import com.elveza.service.trade.response.service.Msg5016Response;
import com.elveza.service.trade.response.service.Msg5017Response;

/**
 * 交易响应包的工厂类，根据消息号构造相应的响应对象
 */
public class TradeResponseFactory {
    /**
     * Dispatches on the header's message id, not on the function id that TradeResponse.parse later
     * reads from the body.
     */
    public static TradeResponse create(TradeNetworkResponse response) {
        TradeResponse result = null;
        // Case order has no effect, and each id can appear only once because Java rejects
        // duplicate labels. Each case ends in break; without it control would run into the next
        // case's constructor and keep that object instead. A new response type needs an import and
        // its own case.
        switch (response.getHeader().getmMsgId()) {
            case 1205:
                result = new Msg1205Response(response);
                break;

            case 1206:
                result = new Msg1206Response(response);
                break;

            case 1208:
                result = new Msg1208Response(response);
                break;

            case 1209:
                result = new Msg1209Response(response);
                break;

            case 1210:
                result = new Msg1210Response(response);
                break;

            case 1217:
                result = new Msg1217Response(response);
                break;

            case 1221:
                result = new Msg1221Response(response);
                break;

            case 1222:
                result = new Msg1222Response(response);
                break;

            // 1212 sits among the query ids but builds HyQueryResponse rather than a numbered Msg
            // class.
            case 1212:
                result = new HyQueryResponse(response);
                break;

            case 2016:
                result = new Msg2016Response(response);
                break;

            // The fund ids run from 303 to 308, plus 311. 309 and 310 have no case, so they reach
            // default and give null.
            case 303:
                result = new Msg303Response(response);
                break;
            case 304:
                result = new Msg304Response(response);
                break;
            case 305:
                result = new Msg305Response(response);
                break;
            case 306:
                result = new Msg306Response(response);
                break;
            case 307:
                result = new Msg307Response(response);
                break;
            case 308:
                result = new Msg308Response(response);
                break;
            case 311:
                result = new Msg311Response(response);
                break;

            // The service ids are 5000 to 5002, 5011 to 5013 and 5015 to 5017. Gaps such as 5003
            // or 5014 give null.
            case 5000:
                result = new Msg5000Response(response);
                break;

            case 5001:
                result = new Msg5001Response(response);
                break;

            case 5002:
                result = new Msg5002Response(response);
                break;

            case 5011:
                result = new Msg5011Response(response);
                break;

            case 5012:
                result = new Msg5012Response(response);
                break;

            case 5013:
                result = new Msg5013Response(response);
                break;

            case 5015:
                result = new Msg5015Response(response);
                break;

            case 5016:
                result = new Msg5016Response(response);
                break;

            case 5017:
                result = new Msg5017Response(response);
                break;

            // AssetsResponse is written with its full package name because it is not among the
            // imports.
            case 5033:
                result = new com.elveza.service.trade.response.holding.AssetsResponse(response);
                break;

            default:
                // Unknown ids, for example 1207, leave result at its initial null.
                break;
        }
        return result;
    }
}
