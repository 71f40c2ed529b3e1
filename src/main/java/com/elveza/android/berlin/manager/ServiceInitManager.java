package com.elveza.android.berlin.manager;

import android.app.Application;

import com.elveza.android.speedmeasure.SpeedMeasureScheduler;
import com.elveza.config.SpeedMeasureConfig;

/**
 * Start-up of the app's background services: the quote servers' speed measurement.
 */
public final class ServiceInitManager {

    private static final ServiceInitManager INSTANCE = new ServiceInitManager();

    private ServiceInitManager() {
    }

    public static ServiceInitManager getInstance() {
        return INSTANCE;
    }

    /** The speed measurement of the quote servers starts when the config asks for it. */
    public void init(Application application) {
        if (SpeedMeasureConfig.isGetControlMsg.get()) {
            SpeedMeasureScheduler.scheduleControlMsg(SpeedMeasureConfig.ctrlInterval.get() * 60 * 1000L, true);
        }
    }
}
