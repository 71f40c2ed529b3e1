/*
 * Parses holdings replies into Position rows. The constructor calls parse, readBody delegates to
 * readPositions, and POSITION decodes one row. PositionDetailResponse overrides readBody to read
 * an assets row first and then calls readPositions. POSITION is public and static, so it can be
 * used without an instance.
 */
package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.Position;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The holdings (303). After the common header: count (int), then per holding code 32, name 32,
 * quantity 32, available 32, cost 32, last price 32, market value 32, floating profit 32, profit
 * ratio 32, market 4, holder 32, currency 4.
 */
public class PositionListResponse extends CommonResponse {

    /**
     * Subclasses fill this one list through readPositions, and getPositions and getList both
     * return it.
     */
    protected final ArrayList<Position> positions = new ArrayList<Position>();

    /**
     * parse runs inside this constructor, so any subclass readBody it reaches runs before that
     * subclass's own field initializers. A subclass field set there must have no initializer, as
     * PositionDetailResponse's assets has none, or it is reset afterwards.
     */
    public PositionListResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readPositions(dr);
    }

    protected void readPositions(TradeDataReader dr) {
        readRows(dr, positions, POSITION);
    }

    /** One holding's row. */
    public static final RowReader<Position> POSITION = new RowReader<Position>() {
        @Override
        public Position read(TradeDataReader dr) {
            Position p = new Position();
            p.mZqdm = dr.readText(32);
            p.mZqmc = dr.readText(32);
            p.mZqsl = dr.readText(32);
            p.mKysl = dr.readText(32);
            p.mCbjg = dr.readText(32);
            p.mZxjg = dr.readText(32);
            p.mZxsz = dr.readText(32);
            p.mFdyk = dr.readText(32);
            p.mYkbl = dr.readText(32);
            p.mMarket = dr.readText(4);
            p.mGddm = dr.readText(32);
            p.mMoneyType = dr.readText(4);
            return p;
        }
    };

    public ArrayList<Position> getPositions() {
        return positions;
    }

    @Override
    public List getList() {
        return positions;
    }
}
