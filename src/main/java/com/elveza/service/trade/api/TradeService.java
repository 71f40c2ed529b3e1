package com.elveza.service.trade.api;

import java.util.Map;

/**
 * The trade service requests of the trade home (answered by a
 * {@link com.elveza.service.trade.event.TradeEvent} with the request's id).
 */
public interface TradeService {

    /** A request sent, known by its id. */
    class Call {
        public final int id;
        /** The same id, by the name the ad and asset callers use. */
        public final int requestId;

        public Call(int id) {
            this.id = id;
            this.requestId = id;
        }
    }

    /** The account's assets in detail (event type 131, data as JSON text). */
    Call queryAssetDetail(String qsId, Map<String, Object> userParams);
}
