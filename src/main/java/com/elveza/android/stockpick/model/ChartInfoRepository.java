/*
 * Loads one LimitUpChartInfo for the date given to setDate and holds it as a one-row list, with no
 * further pages.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.LimitUpChartInfo;
import com.elveza.service.invest.InvestRequests;

import retrofit2.Call;
import retrofit2.Callback;

/** The limit-up overview of a day (the service answers for the last trading day up to it). */
public class ChartInfoRepository extends DataModel<InvestResp, LimitUpChartInfo> {

    /**
     * Sent to the service exactly as set, null included, when the refresh request is built.
     */
    private String date;

    public ChartInfoRepository(DataCallback callback) {
        super(true, callback);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    @Override
    protected HttpRequest buildRefreshRequest() {
        return new ServiceRequest<InvestResp>() {
            @Override
            protected Call call(Callback<InvestResp> callback) {
                return InvestRequests.getLimitUpMerge(date, callback);
            }
        }.send();
    }

    @Override
    protected HttpRequest buildLoadMoreRequest() {
        // There is no load more, since the answer is a single object.
        return null;
    }

    @Override
    protected boolean handleResponse(InvestResp response, boolean refresh) {
        LimitUpChartInfo info = response.getData(LimitUpChartInfo.class);
        // When the answer has no data the list stays empty instead of holding null.
        if (info != null) {
            dataList.add(info);
        }
        // Always false: there is never a next page.
        return false;
    }
}
