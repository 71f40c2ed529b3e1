package com.elveza.emlive.sdk.statistics;

import com.elveza.emlive.sdk.SdkEvent;

/**
 * Outcome of a statistics request of the live SDK.
 */
public class StatisticsEvent extends SdkEvent {
    public StatisticsEvent(int type) {
        super(type);
    }
}
