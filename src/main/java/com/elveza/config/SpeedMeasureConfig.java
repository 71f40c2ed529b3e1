/*
 * Holds the quote-server speed-measurement settings as static ConfigurableItem fields: a sampling
 * switch, control-message retrieval, upload and log locations, size limits, intervals and a time
 * server. All defaults are literals except the log directory, which is built from the app's
 * private files directory by defaultLogPath.
 */
package com.elveza.config;

import com.elveza.android.util.AppContext;
import java.io.File;
import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 行情服务器测速：采样开关、控制信息、日志上传与间隔。
 */
@ConfigDomain("测速配置")
public class SpeedMeasureConfig {

    /**
     * The sampling switch is an Integer and defaults to 0, whereas the control-message switch
     * below is a Boolean.
     */
    public static ConfigurableItem<Integer> isOpenSampling = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "测速采样开关";
            defaultConfig = 0;
        }
    };

    /**
     * Defaults to true, so control messages are fetched even while sampling is at its default.
     */
    public static ConfigurableItem<Boolean> isGetControlMsg = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "获取测速控制信息";
            defaultConfig = true;
        }
    };

    public static ConfigurableItem<String> ctrlUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "测速控制接口";
            defaultConfig = "https://speedmeasure.quotes.example/control";
        }
    };

    public static ConfigurableItem<String> uploadLogFileUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "测速日志上传接口";
            defaultConfig = "https://speedmeasure.quotes.example/upload";
        }
    };

    /**
     * This is only a file name prefix, not a full name; its default ends in an underscore.
     */
    public static ConfigurableItem<String> ctrlFileName = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "控制信息文件名前缀";
            defaultConfig = "ctrl_";
        }
    };

    /**
     * Unlike the other defaults, this one is computed by calling defaultLogPath whenever this
     * item's define() runs.
     */
    public static ConfigurableItem<String> logFilePath = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "测速日志目录";
            defaultConfig = defaultLogPath();
        }
    };

    /**
     * Per its display name, the unit is KB, so the default of 512 is 512 × 1024 = 524288 bytes.
     */
    public static ConfigurableItem<Integer> uploadMaxSize = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "上传大小上限（KB）";
            defaultConfig = 512;
        }
    };

    /**
     * Per the display names, the control and time-sync intervals are in minutes (30 and 60), while
     * the post interval below is in seconds.
     */
    public static ConfigurableItem<Integer> ctrlInterval = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "控制信息获取间隔（分钟）";
            defaultConfig = 30;
        }
    };

    public static ConfigurableItem<Integer> ntpInterval = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "对时间隔（分钟）";
            defaultConfig = 60;
        }
    };

    /**
     * Defaults to 60 seconds, which is one minute and shorter than either minute-based interval
     * above.
     */
    public static ConfigurableItem<Integer> postInterval = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "上报间隔（秒）";
            defaultConfig = 60;
        }
    };

    /**
     * Holds a host name rather than a URL, unlike the address items above.
     */
    public static ConfigurableItem<String> ntps = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "对时服务器";
            defaultConfig = "ntp.quotes.example";
        }
    };

    /**
     * Returns the absolute path of a "speedmeasure" subdirectory under the context's files
     * directory. It relies on AppContext.getContext() being usable when define() runs. Only the
     * path is built; no directory is created here.
     */
    private static String defaultLogPath() {
        return new File(AppContext.getContext().getFilesDir(), "speedmeasure").getAbsolutePath();
    }
}
