package com.elveza.android.logevent;

import com.elveza.android.logevent.bean.EmAppBootEventInfo;

/**
 * Reports single events, such as how long the app took to start, to the detail URL.
 */
public final class EventReporter {

    private EventReporter() {
    }

    public static void report(EmAppBootEventInfo info) {
        LogEventManager.send(LogEventConfig.detailUrl, LogEventManager.stamp("boot", info.toJson()));
    }
}
