/*
 * Computes a twelve-month window from the device calendar, sends one market-scale data request on
 * each onCreate, and parses the response into parallel lists that chart subclasses read through
 * getters. onCreate fixes the start date and stores the request id. onEventSuccess later
 * overwrites every list field from the response, so subclasses must call super first and read the
 * getters afterwards. The fields stay null until a non-empty response is parsed, and a failed
 * request leaves them as they were. axisMax sizes the value axis and extractMonth labels the date
 * axis for the subclasses.
 */
package com.elveza.android.news.thirdmarket.data.fragment;

import com.elveza.config.url.BlockUrlConfig;
import android.os.Bundle;
import android.text.TextUtils;

import com.elveza.android.network.connect.NetworkEvent;
import com.elveza.android.news.fragment.NewsEventBaseFragment;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.thirdmarket.b.a.JsonUtils;
import com.elveza.service.news.api.NewsApiImpl;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class BaseChartFragment extends NewsEventBaseFragment {
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private int lastYear;
    /**
     * One-based month on which the request window starts.
     */
    private int startMonth;

    /**
     * Start of the window as year-month-1 with unpadded numbers; this is the value sent as
     * STARTDATE.
     */
    private String startDate;
    private String currentDate;

    /**
     * Subclasses read every float series with the same index they use for endDates, so position i
     * in each list is taken to belong to the date at position i.
     */
    private List<String> endDates;
    private List<Float> companySums;
    private List<Float> stockSums;
    private List<Float> stockSumsCx;
    private List<Float> stockSumsJc;
    private List<Float> tradeAmtSums;
    private List<Float> tradeAmtSumsCx;
    private List<Float> tradeAmtSumsJc;
    private List<Float> tradeNumSums;
    private List<Float> tradeNumSumsCx;
    private List<Float> tradeNumSumsJc;

    public BaseChartFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //逆向推算
        Calendar cal = Calendar.getInstance();
        currentYear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January is 0 and December is 11.
        currentMonth = cal.get(Calendar.MONTH);
        currentDay = cal.get(Calendar.DAY_OF_MONTH);
        lastYear = currentYear - 1;
        // The else branch's +2 would give month 13 here, so December is handled on its own.
        if(currentMonth == 11) {
            // 12月时起始日期为本年1月
            lastYear = currentYear;
            startMonth = 1;
        } else {
            // Adding 2 turns the zero-based month into the one-based month after the current one,
            // a year back. In May (MONTH 4) the window starts on the first of June of last year,
            // so it covers twelve months ending with the current one.
            startMonth = currentMonth + 2;
        }
        startDate = lastYear + "-" + startMonth + "-" + "1";
        currentDate = currentYear + "-" + currentMonth + "-" + currentDay;

        // Only the start date is sent and ENDDATE is left empty; the id returned for the call is
        // kept in the inherited requestId field.
        String req = BlockUrlConfig.blockUrl.get() + "RPT_NTSAPP_MARKETSCALE/STARTDATE=" + startDate + ",ENDDATE=,PERIOD=3";
        requestId = NewsApiImpl.getInstance().getLiveUrl(req).requestId;
    }

    @Override
    protected void onEventSuccess(NetworkEvent event, boolean isLoadData) {

        String data = (String) event.data;

        if(!TextUtils.isEmpty(data)) {
            // Expects a dataset array whose entries each carry a data field that is itself a JSON
            // array of row maps.
            List<Map<String, Object>> o = JsonUtils.parseMapList(data, "dataset");
            if (o != null && o.size() > 0) {
                for (Map<String, Object> map : o) {
                    List<Map<String, Object>> oo = JsonUtils.parseMapArray(ThirdMarketUtils.toSafeString(map.get("data")));
                    if (oo != null && oo.size() > 0) {
                        for (Map<String, Object> mm : oo) {
                            // Each row replaces every list field, so when several rows arrive only
                            // the columns of the last one remain.
                            endDates = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mm.get("ENDDATE")));
                            companySums = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("COMP_SUM")));
                            stockSums = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("STOCK_SUM")));
                            stockSumsCx = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("STOCK_SUMCX")));
                            stockSumsJc = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("STOCK_SUMJC")));
                            tradeAmtSums = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("TRADEAMT_SUM")));
                            tradeAmtSumsCx = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("TRADEAMT_SUMCX")));
                            tradeAmtSumsJc = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("TRADEAMT_SUMJC")));
                            tradeNumSums = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("TRADENUM_SUM")));
                            tradeNumSumsCx = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("TRADENUM_SUMCX")));
                            tradeNumSumsJc = JsonUtils.parseFloatList(ThirdMarketUtils.toSafeString(mm.get("TRADENUM_SUMJC")));
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onEventFailed(NetworkEvent event, boolean isLoadData) {

    }

    /**
     * Returns the stored field itself, which is null until a response has been parsed.
     */
    public List<String> getEndDates() {
        return endDates;
    }

    public List<Float> getCompanySums() {
        return companySums;
    }

    public List<Float> getStockSums() {
        return stockSums;
    }

    public List<Float> getStockSumsCx() {
        return stockSumsCx;
    }

    public List<Float> getStockSumsJc() {
        return stockSumsJc;
    }

    public List<Float> getTradeAmtSums() {
        return tradeAmtSums;
    }

    public List<Float> getTradeAmtSumsCx() {
        return tradeAmtSumsCx;
    }

    public List<Float> getTradeAmtSumsJc() {
        return tradeAmtSumsJc;
    }

    public List<Float> getTradeNumSums() {
        return tradeNumSums;
    }

    public List<Float> getTradeNumSumsCx() {
        return tradeNumSumsCx;
    }

    public List<Float> getTradeNumSumsJc() {
        return tradeNumSumsJc;
    }

    /**
     * Decodes the text and takes characters 5 and 6. For text in yyyy-MM-dd form this is the
     * two-digit month, and text shorter than seven characters throws
     * StringIndexOutOfBoundsException.
     */
    public String extractMonth(String str) {
        return ThirdMarketUtils.decodeText(str).substring(5, 7);
    }
    //取其中最大的一个数
    private float maxValue(List<Float> stockSums, List<Float> stockSumsCx, List<Float> stockSumsJc) {
        float max1 = 0;
        float max2 = 0;
        float max3 = 0;

        // A null list adds 0 to the result, so callers may pass one real series and two nulls. A
        // non-null list needs at least one element, because get(0) seeds its maximum.
        if (stockSums != null) {
            max1 = stockSums.get(0);
            for (int i = 1; i < stockSums.size(); i++) {
                if (stockSums.get(i) > max1) {
                    max1 = stockSums.get(i);
                }
            }
        }

        if (stockSumsCx != null) {
            max2 = stockSumsCx.get(0);
            for (int i = 0; i < stockSumsCx.size(); i++) {
                if (stockSumsCx.get(i) > max2) {
                    max2 = stockSumsCx.get(i);
                }
            }
        }

        if (stockSumsJc != null) {
            max3 = stockSumsJc.get(0);
            for (int i = 0; i < stockSumsJc.size(); i++) {
                max3 = stockSumsJc.get(i) > max3 ? stockSumsJc.get(i) : max3;
            }
        }

        // Keeps the largest of the three per-list maxima.
        float a = max1 < max2 ? max2 : max1;
        return a < max3 ? max3 : a;
    }
    //坐标轴最大值设定
    public float axisMax(List<Float> s1, List<Float> s2, List<Float> s3) {
        int count = 0;
        float max = maxValue(s1, s2, s3);

        // Divides by ten and rounds up until the value is at most 100, counting the steps, then
        // scales back by that power of ten. 1234 becomes 124 and then 13 after two steps, giving
        // 1300, while 95 is returned unchanged. Rounding up keeps the result at or above the data
        // maximum, so every point fits under the axis.
        while (max / 10 > 10) {
            max = (float) Math.ceil(max/10);
            count++;
        }

        return (float)(max * Math.pow(10,count));

    }
}
