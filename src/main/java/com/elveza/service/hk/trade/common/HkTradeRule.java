package com.elveza.service.hk.trade.common;

/**
 * Rules of the HK/US trade: the currencies (币种) an account's assets are shown in, by the id the
 * trade server takes and the label the page shows.
 */
public class HkTradeRule {

    public enum BZ {
        HKD("HKD", "港币"), USD("USD", "美元"), RMB("RMB", "人民币");

        private final String id;
        private final String label;

        BZ(String id, String label) {
            this.id = id;
            this.label = label;
        }

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }
}
