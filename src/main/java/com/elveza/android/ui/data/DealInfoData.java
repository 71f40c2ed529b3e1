package com.elveza.android.ui.data;

import com.elveza.android.data.DataDefaults;

/**
 * The deals of a stock, one by one, as the deal lists show them.
 */
public class DealInfoData {

    /**
     * One deal: its time (hhmmss), price (in hundredths), volume and amount, its order within its
     * second (seq), and the stock's deal count, earliest index and the volume of the deal before
     * it, as the list had them when the deal came. Colours are the price's, set by its direction.
     */
    public static class DealInfoItem {
        private final int time;
        private final int price;
        private final int volume;
        private final int amount;
        private final int seq;
        private final int totalCount;
        private final byte startIndex;
        private final int previousVolume;
        private int color;

        public DealInfoItem(int time, int price, int volume, int amount, int seq, int totalCount,
                            byte startIndex, int previousVolume) {
            this.time = time;
            this.price = price;
            this.volume = volume;
            this.amount = amount;
            this.seq = seq;
            this.totalCount = totalCount;
            this.startIndex = startIndex;
            this.previousVolume = previousVolume;
        }

        public int getTime() {
            return time;
        }

        /** The time as "HH:mm:ss": 93015 gives "09:30:15". */
        public String getTimeText() {
            return String.format(java.util.Locale.US, "%02d:%02d:%02d", time / 10000, time / 100 % 100, time % 100);
        }

        public String getPrice() {
            return DataDefaults.formatPrice(price, 2);
        }

        public int getVolume() {
            return volume;
        }

        public int getSeq() {
            return seq;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getPriceColor() {
            return color;
        }

        public int getVolumeColor() {
            return color;
        }

        /** Deals carry no arrow of their own: the colour tells the direction. */
        public int getArrowResId() {
            return 0;
        }

        public boolean isArrowHidden() {
            return true;
        }

        /** Open interest columns of options; a stock's deal has none. */
        public String getWarehouse() {
            return "";
        }

        public int getWarehouseColor() {
            return color;
        }

        public String getProperty() {
            return "";
        }

        public int getPropertyColor() {
            return color;
        }

        /** The order count of a deal is not sent: shown empty where the column is. */
        public String getOrder() {
            return "";
        }
    }
}
