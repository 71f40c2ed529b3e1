package com.elveza.android.stocktable.ui.fragment.decision.hot.bean;

/**
 * A notable event of a stock's trading day, shown as a mark on its minute chart.
 */
public class HotMessage {

    /** The minute of the event, as HHmm. */
    private final int time;
    private final String title;

    public HotMessage(int time, String title) {
        this.time = time;
        this.title = title;
    }

    public int getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }
}
