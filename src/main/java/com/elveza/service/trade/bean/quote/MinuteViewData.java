package com.elveza.service.trade.bean.quote;

import java.util.ArrayList;
import java.util.List;

/**
 * What the trade pages' minute chart draws: the session's times (start, a middle break, end, as
 * "HH:mm"), the previous close the chart is centred on, the decimals of the prices and the
 * minutes so far (time HHmm, price, average price, volume).
 */
public class MinuteViewData implements java.io.Serializable {

    public String startTime = "09:30";
    public String middleTime = "11:30/13:00";
    public String endTime = "15:00";
    public int decLen = 2;
    public long yesterdayClose;
    public final List<long[]> points = new ArrayList<long[]>();

    /** Minutes from the start to the end, without the middle break. */
    public int getTotalMinutes() {
        int total = minutes(endTime) - minutes(startTime);
        if (total <= 0) {
            total += 24 * 60;
        }
        if (middleTime != null && middleTime.contains("/")) {
            String[] parts = middleTime.split("/");
            total -= Math.max(0, minutes(parts[1]) - minutes(parts[0]));
        }
        return Math.max(total, 1);
    }

    /** The place of a time (HHmm) on the axis, in minutes from the start. */
    public int indexOf(int hhmm) {
        int m = (hhmm / 100) * 60 + hhmm % 100;
        int index = m - minutes(startTime);
        if (index < 0) {
            index += 24 * 60;
        }
        if (middleTime != null && middleTime.contains("/")) {
            String[] parts = middleTime.split("/");
            int breakStart = minutes(parts[0]) - minutes(startTime);
            int breakLength = minutes(parts[1]) - minutes(parts[0]);
            if (index > breakStart) {
                index = Math.max(breakStart, index - breakLength);
            }
        }
        return index;
    }

    private static int minutes(String hhmm) {
        if (hhmm == null || !hhmm.contains(":")) {
            return 0;
        }
        String[] parts = hhmm.split(":");
        try {
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
