package com.elveza.service.bean;

import android.util.SparseArray;

import java.util.List;

/**
 * A stock related to a theme: its market prefix, code, name, price, rise (Pchg) and its main points, one per classification of the theme.
 */
public class RelevantStock {

    private String Market;
    private String SecuCode;
    private String SecuName;
    private String CurrentPrice;
    private String Pchg;
    private List<MainPoint> MainPoints;

    public String getMarket() {
        return Market;
    }

    public String getSecuCode() {
        return SecuCode;
    }

    public String getSecuName() {
        return SecuName;
    }

    public String getCurrentPrice() {
        return CurrentPrice;
    }

    public String getPchg() {
        return Pchg;
    }

    public String getCodeWithMarket() {
        return Market + SecuCode;
    }

    /** Whether the row names a stock whose quote can be asked for. */
    public boolean isSendHQStockDataValid() {
        return Market != null && !Market.isEmpty() && SecuCode != null && !SecuCode.isEmpty();
    }

    /** The main points by their classification's id. */
    public SparseArray<MainPoint> getMainPointMap() {
        SparseArray<MainPoint> map = new SparseArray<>();
        if (MainPoints != null) {
            for (MainPoint point : MainPoints) {
                map.put(point.ClassificationId, point);
            }
        }
        return map;
    }

    /** What a stock has to do with one classification of the theme. */
    public static class MainPoint {
        private int ClassificationId;
        private String ClassificationName;
        private String Content;

        public String getClassificationName() {
            return ClassificationName;
        }

        public String getContent() {
            return Content;
        }
    }
}
