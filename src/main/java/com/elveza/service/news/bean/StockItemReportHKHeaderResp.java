/*
 * Response wrapper that Gson fills from the Hong Kong report header answer: an int rc, a String me
 * and a DataBean. The DataBean holds a list of rating rows and an optional target price object.
 * Every nested type is static, so Gson can construct each one on its own.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class StockItemReportHKHeaderResp implements Serializable {

    private int rc;
    private String me;
    /**
     * Gson reads this from the key dataBean, after the field name; it stays null when that key is
     * absent.
     */
    private DataBean dataBean;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getMe() {
        return me;
    }

    public void setMe(String me) {
        this.me = me;
    }

    public DataBean getDataBean() {
        return dataBean;
    }

    public void setDataBean(DataBean dataBean) {
        this.dataBean = dataBean;
    }

    /**
     * Groups the rating rows and the target price. Either one can be null when its key is missing
     * from the JSON.
     */
    public static class DataBean implements Serializable {
        /**
         * One rating row: period and level as text, plus five int counts (buy, hold, stay, reduce,
         * sell) that are 0 when absent. Unlike StockItemReportHeaderResp.RankBean, it has a reduce
         * count but no count field, so a total is the sum of the five: buy 3, hold 2, stay 1,
         * reduce 0, sell 1 gives 7.
         */
        public static class RankListBean implements Serializable {
            private String period;
            private String level;
            private int buy;
            private int hold;
            private int stay;
            private int reduce;
            private int sell;

            public String getPeriod() {
                return period;
            }

            public void setPeriod(String period) {
                this.period = period;
            }

            public String getLevel() {
                return level;
            }

            public void setLevel(String level) {
                this.level = level;
            }

            public int getBuy() {
                return buy;
            }

            public void setBuy(int buy) {
                this.buy = buy;
            }

            public int getHold() {
                return hold;
            }

            public void setHold(int hold) {
                this.hold = hold;
            }

            public int getStay() {
                return stay;
            }

            public void setStay(int stay) {
                this.stay = stay;
            }

            public int getReduce() {
                return reduce;
            }

            public void setReduce(int reduce) {
                this.reduce = reduce;
            }

            public int getSell() {
                return sell;
            }

            public void setSell(int sell) {
                this.sell = sell;
            }
        }

        /**
         * The rows keep the order of the JSON array.
         */
        private ArrayList<StockItemReportHKHeaderResp.DataBean.RankListBean> rankList;
        /** The analysts' average target price. */
        public static class TargetPriceBean implements Serializable {
            /**
             * Only a getter exists, yet Gson still fills the field because it writes fields
             * directly by reflection. Code outside parsing cannot change it.
             */
            private String avgPrice;

            public String getAvgPrice() {
                return avgPrice;
            }
        }

        /**
         * Null when the answer has no targetPrice key, so getTargetPrice().getAvgPrice() needs a
         * null check first.
         */
        private TargetPriceBean targetPrice;

        public ArrayList<StockItemReportHKHeaderResp.DataBean.RankListBean> getRankList() {
            return rankList;
        }

        public void setRankList(ArrayList<StockItemReportHKHeaderResp.DataBean.RankListBean> rankList) {
            this.rankList = rankList;
        }

        public TargetPriceBean getTargetPrice() {
            return targetPrice;
        }

        public void setTargetPrice(TargetPriceBean targetPrice) {
            this.targetPrice = targetPrice;
        }
    }
}
