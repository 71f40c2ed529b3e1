/*
 * Reuses the day's entrust list for past days by overriding the query's message id and its date
 * range. The dates are worked out from the device clock each time the list refreshes.
 */
package com.elveza.android.trade.fragment.ggt;

import com.elveza.android.trade.R;
import com.elveza.service.trade.req.ggt.GgtEntrustQueryRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The HK connect entrusts of past days (5013): from the argument "time" (yyyyMMdd), else from a
 * month ago, to yesterday.
 */
public class GGTHistoryEntrustFragment extends GGTDailyEntrustFragment {

    @Override
    protected int getMsgId() {
        return GgtEntrustQueryRequest.HISTORY_ENTRUSTS;
    }

    @Override
    protected String getBeginDate() {
        String time = getArguments() == null ? null : getArguments().getString("time");
        // A null or empty "time" argument falls back to thirty days before today, so the default
        // range runs from thirty days back to one day back.
        return time != null && time.length() > 0 ? time : day(-30);
    }

    @Override
    protected String getEndDate() {
        return day(-1);
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year ends, so an offset of -30 taken early in a
        // month lands in the previous month.
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        // Locale.US keeps the yyyyMMdd output in ASCII digits whatever the device's locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
    }

    @Override
    protected String getEmptyTipText() {
        return getString(R.string.tips_empty_history_entrust);
    }
}
