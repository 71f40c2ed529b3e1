package com.elveza.android.stockdetail.bean;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * One trading day of a minute chart: its rows as the quote server sends them, the ranges that
 * the layers scale by, and what the sub-charts show. Prices are scaled integers, priceDecimals
 * places.
 */
public class OneDayData implements Cloneable {

    /** A mark of the main-chart indicator at a minute. */
    public enum MainQuota {
        JI, TU, PAO, XI
    }

    /** Minute rows as received: time, price, average price, volume, amount, ... */
    public long[][] rawRows = new long[0][];
    /** The rows drawn: the received rows, accumulated where the chart needs it. */
    public long[][] minuteRows = new long[0][];
    /** Rows of the interval quote (such as ticks per interval). */
    public int[][] intervalRows = new int[0][];
    /** Tick volume rows: time, tick, direction. */
    public long[][] tickRows = new long[0][];
    /** Rows of a finished day: time, price, average price, volume. */
    public long[][] minuteData = new long[0][];
    /** Money-flow rows, as fractions of flowBase. */
    public double[][] flowRows = new double[0][];
    public long[][] mainFlowRows = new long[0][];
    public long[][] secondFlowRows = new long[0][];
    public long[][] thirdFlowRows = new long[0][];
    public long[][] fourthFlowRows = new long[0][];

    public long preClose;
    public long closePrice;
    /** The price range; empty (the low above the high) until rows or resetRanges set it. */
    public long maxPrice;
    public long minPrice = Long.MAX_VALUE;
    public long maxVolume;
    public long minVolume;
    public long maxAmount;
    public long minAmount;
    public long maxReference;
    public long minReference;
    public long maxPosition;
    public long minPosition;
    public long maxPositionDiff;
    public long minPositionDiff;
    public long maxTick;
    public long minTick;
    public double maxFlow;
    public double minFlow;
    public double maxNetFlow;
    public double minNetFlow;
    public double flowBase;
    public long volume;
    public long amount;

    public int priceDecimals = 2;
    public int avgPriceDecimals = 2;
    public int priceDecimal = 2;
    public int displayDecimal = 2;
    public int pointCount;
    public int preMarketCount;
    public int postMarketCount;
    public int displayCount;
    public int totalCount = 241;
    public int subChartCount = 1;
    public int quotaCount = 1;
    public int dataType;

    /** Times shown under the chart, as "HH:mm". */
    public String startTime = "09:30";
    public String endTime = "15:00";
    public String tradeStartTime;
    public String tradeEndTime;
    public String axisStartTime;
    public String axisEndTime;

    public boolean isLoaded;
    public boolean navChanged;
    public boolean realtime = true;
    public boolean showAuction;
    public boolean extendedHoursHidden;
    public boolean includeAvgPrice = true;

    /** The indicator shown in each sub-chart. */
    public SparseArray<String> quotaArray = new SparseArray<>();
    public SparseArray<String> labels = new SparseArray<>();
    public SparseArray<String> subChartNames = new SparseArray<>();
    public Map<Long, MainQuota> mainQuotaMarks = new HashMap<>();

    /**
     * Sets every range back to empty, so that the next rows define it. The price range starts at
     * the close price, around which it is drawn; 0 stands for an unknown value.
     */
    public void resetRanges() {
        maxPrice = closePrice;
        minPrice = closePrice;
        maxVolume = 0;
        minVolume = 0;
        maxAmount = 0;
        minAmount = 0;
        maxReference = 0;
        minReference = 0;
        maxPosition = 0;
        minPosition = 0;
        maxPositionDiff = 0;
        minPositionDiff = 0;
        maxTick = 0;
        minTick = 0;
        maxFlow = 0;
        minFlow = 0;
        maxNetFlow = 0;
        minNetFlow = 0;
    }

    /** A copy whose rows and maps can be read while this one goes on changing. */
    public OneDayData copy() {
        try {
            OneDayData data = (OneDayData) super.clone();
            data.rawRows = rawRows.clone();
            data.minuteRows = minuteRows.clone();
            data.intervalRows = intervalRows.clone();
            data.tickRows = tickRows.clone();
            data.minuteData = minuteData.clone();
            data.flowRows = flowRows.clone();
            data.mainFlowRows = mainFlowRows.clone();
            data.secondFlowRows = secondFlowRows.clone();
            data.thirdFlowRows = thirdFlowRows.clone();
            data.fourthFlowRows = fourthFlowRows.clone();
            data.quotaArray = quotaArray.clone();
            data.labels = labels.clone();
            data.subChartNames = subChartNames.clone();
            data.mainQuotaMarks = new HashMap<>(mainQuotaMarks);
            return data;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public OneDayData snapshot() {
        return copy();
    }
}
