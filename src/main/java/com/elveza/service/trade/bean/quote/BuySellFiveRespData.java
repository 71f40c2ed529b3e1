package com.elveza.service.trade.bean.quote;

/**
 * The five best bids (buy) and asks (sale) of a stock, prices as integers of the stock's decimals
 * and quantities in shares; 0 where the level is empty.
 */
public class BuySellFiveRespData implements java.io.Serializable {

    public long buy1;
    public long buy2;
    public long buy3;
    public long buy4;
    public long buy5;
    public long buy1_count;
    public long buy2_count;
    public long buy3_count;
    public long buy4_count;
    public long buy5_count;
    public long sale1;
    public long sale2;
    public long sale3;
    public long sale4;
    public long sale5;
    public long sale1_count;
    public long sale2_count;
    public long sale3_count;
    public long sale4_count;
    public long sale5_count;

    /** The bid price of a level (1 the best). */
    public long buyPrice(int level) {
        return pick(level, buy1, buy2, buy3, buy4, buy5);
    }

    public long buyCount(int level) {
        return pick(level, buy1_count, buy2_count, buy3_count, buy4_count, buy5_count);
    }

    /** The ask price of a level (1 the best). */
    public long salePrice(int level) {
        return pick(level, sale1, sale2, sale3, sale4, sale5);
    }

    public long saleCount(int level) {
        return pick(level, sale1_count, sale2_count, sale3_count, sale4_count, sale5_count);
    }

    /** Sets a level: side true for a bid, false for an ask. */
    public void set(boolean buy, int level, long price, long count) {
        switch (level) {
            case 1:
                if (buy) { buy1 = price; buy1_count = count; } else { sale1 = price; sale1_count = count; }
                break;
            case 2:
                if (buy) { buy2 = price; buy2_count = count; } else { sale2 = price; sale2_count = count; }
                break;
            case 3:
                if (buy) { buy3 = price; buy3_count = count; } else { sale3 = price; sale3_count = count; }
                break;
            case 4:
                if (buy) { buy4 = price; buy4_count = count; } else { sale4 = price; sale4_count = count; }
                break;
            case 5:
                if (buy) { buy5 = price; buy5_count = count; } else { sale5 = price; sale5_count = count; }
                break;
            default:
                break;
        }
    }

    private static long pick(int level, long l1, long l2, long l3, long l4, long l5) {
        switch (level) {
            case 1:
                return l1;
            case 2:
                return l2;
            case 3:
                return l3;
            case 4:
                return l4;
            case 5:
                return l5;
            default:
                return 0;
        }
    }
}
