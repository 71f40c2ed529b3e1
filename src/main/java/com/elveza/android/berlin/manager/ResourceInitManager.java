package com.elveza.android.berlin.manager;

import android.app.Application;

import com.elveza.android.news.thirdmarket.bean.CommonCache;
import com.elveza.android.util.log.LogUtils;

import java.io.File;

/**
 * Start-up of the app's files: the log folder is made when it is missing, the record cache's
 * database is opened.
 */
public final class ResourceInitManager {

    private static final ResourceInitManager INSTANCE = new ResourceInitManager();

    private ResourceInitManager() {
    }

    public static ResourceInitManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (LogUtils.logDirectory == null) {
            LogUtils.init(application);
        }
        File logs = new File(LogUtils.logDirectory);
        if (!logs.exists()) {
            logs.mkdirs();
        }
        CommonCache.init(application);
    }
}
