/*
 * Response wrapper that Gson fills from the report header answer: an int rc, a String me and a
 * DataBean. The DataBean holds two lists: rating rows by period, and yearly EPS and PE figures.
 * Every nested type is static, so Gson can build it without an outer instance.
 */
package com.elveza.service.news.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bean of the news service, filled from its JSON answer by Gson.
 */
public class StockItemReportHeaderResp implements Serializable {

    private int rc;
    private String me;
    /**
     * Read from the key data, unlike the dataBean key in StockItemReportHKHeaderResp; it is null
     * when the key is absent.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds the rank and profit lists, each filled independently and each null when its key is
     * missing.
     */
    public static class DataBean implements Serializable {
        /**
         * One rating row: period and level as text, plus int counts buy, hold, stay and sell. It
         * has no reduce count, unlike the HK RankListBean. count is read from its own key and is
         * not derived from the four counts, and nothing here checks that they add up to it.
         */
        public static class RankBean implements Serializable {
            private String period;
            private String level;
            private int buy;
            private int hold;
            private int stay;
            private int sell;
            private int count;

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

            public int getSell() {
                return sell;
            }

            public void setSell(int sell) {
                this.sell = sell;
            }

            public int getCount() {
                return count;
            }

            public void setCount(int count) {
                this.count = count;
            }
        }

        /**
         * One year's figures. The field names EPS and PE are uppercase, so Gson matches JSON keys
         * with exactly that case.
         */
        public static class ProfitBean implements Serializable {
            private int year;
            /**
             * Doubles default to 0.0 when the key is missing, so an absent value reads the same as
             * a real zero; year likewise defaults to 0.
             */
            private double EPS;
            private double PE;

            public int getYear() {
                return year;
            }

            public void setYear(int year) {
                this.year = year;
            }

            public double getEPS() {
                return EPS;
            }

            public void setEPS(double EPS) {
                this.EPS = EPS;
            }

            public double getPE() {
                return PE;
            }

            public void setPE(double PE) {
                this.PE = PE;
            }
        }

        /**
         * Both lists keep the order of their JSON arrays.
         */
        private ArrayList<StockItemReportHeaderResp.DataBean.RankBean> rank;
        private ArrayList<StockItemReportHeaderResp.DataBean.ProfitBean> profit;

        public ArrayList<StockItemReportHeaderResp.DataBean.RankBean> getRank() {
            return rank;
        }

        public void setRank(ArrayList<StockItemReportHeaderResp.DataBean.RankBean> rank) {
            this.rank = rank;
        }

        public ArrayList<StockItemReportHeaderResp.DataBean.ProfitBean> getProfit() {
            return profit;
        }

        public void setProfit(ArrayList<StockItemReportHeaderResp.DataBean.ProfitBean> profit) {
            this.profit = profit;
        }
    }
}
